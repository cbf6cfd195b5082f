package tr.brirovex.extras;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * An ImageView whose picture fits the view and can be pinched up to 4x and dragged, never leaving
 * a gap at an edge it could fill. The listener hears every change. Touch handling and the fitting
 * work only while the scale type is MATRIX (set at creation).
 */
public class TouchImageView extends ImageView {

	public interface OnTouchImageViewListener {
		void onMove();
	}

	private static final float MAX_ZOOM = 4f;

	private Matrix matris;
	private float zoom = 1f;
	private ScaleGestureDetector olcekci;
	private final PointF son = new PointF();
	private OnTouchImageViewListener listener;

	public TouchImageView(Context context) {
		this(context, null);
	}

	public TouchImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		matris = new Matrix();
		setScaleType(ScaleType.MATRIX);
		olcekci = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
			@Override
			public boolean onScale(ScaleGestureDetector d) {
				float yeni = Math.max(1f, Math.min(zoom * d.getScaleFactor(), MAX_ZOOM));
				matris.postScale(yeni / zoom, yeni / zoom, d.getFocusX(), d.getFocusY());
				zoom = yeni;
				uygula();
				return true;
			}
		});
		sigdir();
	}

	public void setOnTouchImageViewListener(OnTouchImageViewListener l) {
		listener = l;
	}

	@Override
	public void setImageDrawable(Drawable drawable) {
		super.setImageDrawable(drawable);
		sigdir();
	}

	@Override
	public void setImageResource(int resId) {
		super.setImageResource(resId);
		sigdir();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		sigdir();
	}

	/** Shows the whole picture centred, at zoom 1. */
	private void sigdir() {
		Drawable d = getDrawable();
		// matris is still null while ImageView's constructor sets a picture from the layout.
		if (matris == null || d == null || getScaleType() != ScaleType.MATRIX || getWidth() == 0
				|| d.getIntrinsicWidth() <= 0 || d.getIntrinsicHeight() <= 0)
			return;
		float dw = d.getIntrinsicWidth(), dh = d.getIntrinsicHeight();
		float s = Math.min(getWidth() / dw, getHeight() / dh);
		matris.setScale(s, s);
		matris.postTranslate((getWidth() - dw * s) / 2, (getHeight() - dh * s) / 2);
		zoom = 1f;
		setImageMatrix(matris);
	}

	@Override
	public boolean onTouchEvent(MotionEvent e) {
		if (getScaleType() != ScaleType.MATRIX || getDrawable() == null)
			return super.onTouchEvent(e);
		olcekci.onTouchEvent(e);
		switch (e.getActionMasked()) {
		case MotionEvent.ACTION_MOVE:
			if (!olcekci.isInProgress() && e.getPointerCount() == 1) {
				matris.postTranslate(e.getX() - son.x, e.getY() - son.y);
				uygula();
			}
			son.set(e.getX(), e.getY());
			break;
		case MotionEvent.ACTION_POINTER_UP:
			// Go on from the finger that stays down.
			int kalan = e.getActionIndex() == 0 ? 1 : 0;
			son.set(e.getX(kalan), e.getY(kalan));
			break;
		default:
			son.set(e.getX(), e.getY());
		}
		return true;
	}

	/** Keeps the picture centred where it is smaller than the view, else against the edges. */
	private void uygula() {
		Drawable d = getDrawable();
		RectF r = new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
		matris.mapRect(r);
		matris.postTranslate(duzelt(r.left, r.right, getWidth()), duzelt(r.top, r.bottom, getHeight()));
		setImageMatrix(matris);
		if (listener != null)
			listener.onMove();
	}

	private static float duzelt(float bas, float bit, float alan) {
		if (bit - bas <= alan)
			return (alan - (bit - bas)) / 2 - bas;
		if (bas > 0)
			return -bas;
		if (bit < alan)
			return alan - bit;
		return 0;
	}

	public float getCurrentZoom() {
		return zoom;
	}

	public boolean isZoomed() {
		return zoom != 1f;
	}

	/** The visible part of the picture, in fractions (0..1) of its width and height. */
	public RectF getZoomedRect() {
		Drawable d = getDrawable();
		Matrix ters = new Matrix();
		matris.invert(ters);
		RectF r = new RectF(0, 0, getWidth(), getHeight());
		ters.mapRect(r);
		float dw = d.getIntrinsicWidth(), dh = d.getIntrinsicHeight();
		return new RectF(Math.max(0, r.left / dw), Math.max(0, r.top / dh),
				Math.min(1, r.right / dw), Math.min(1, r.bottom / dh));
	}

	/** The centre of the visible part, in fractions of the picture's width and height. */
	public PointF getScrollPosition() {
		RectF r = getZoomedRect();
		return new PointF(r.centerX(), r.centerY());
	}
}
