package tr.brirovex.extras;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * A ViewPager drawing one background picture behind its pages that slides slower than the
 * pages: across maxPages pages it moves from its left edge to its right edge.
 */
public class DynamicViewPager extends ViewPager {

	private Drawable arkaPlan;
	private int maxPages = 1;

	public DynamicViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setMaxPages(int maxPages) {
		this.maxPages = maxPages;
	}

	public void setBackgroundAsset(int resId) {
		arkaPlan = getResources().getDrawable(resId);
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int w = getWidth(), h = getHeight();
		if (arkaPlan != null && w > 0 && h > 0) {
			// Scaled to the pager's height (at least its width); the part shown follows the
			// scroll position between the first and the last page.
			int iw = arkaPlan.getIntrinsicWidth(), ih = arkaPlan.getIntrinsicHeight();
			int bw = (iw > 0 && ih > 0) ? Math.max(w, iw * h / ih) : w;
			float oran = maxPages > 1 ? (float) getScrollX() / (w * (maxPages - 1)) : 0f;
			int sol = getScrollX() - Math.round((bw - w) * Math.max(0f, Math.min(1f, oran)));
			arkaPlan.setBounds(sol, 0, sol + bw, h);
			arkaPlan.draw(canvas);
		}
		super.onDraw(canvas);
	}
}
