// Stands in for com.faradaj.blurbehind.BlurBehind: blurs a capture of an activity's window and puts it behind the next screen.
package com.faradaj.blurbehind;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

public class BlurBehind {

	private static final int SCALE = 8, RADIUS = 3;
	private static final BlurBehind instance = new BlurBehind();

	private Bitmap blurred;
	private int alpha = 255, filterColor = Color.TRANSPARENT;

	public static BlurBehind getInstance() {
		return instance;
	}

	/** Captures the activity's window at 1/SCALE size, box-blurs it, then calls the listener on the main thread. */
	public void execute(Activity activity, final OnBlurCompleteListener listener) {
		View decor = activity.getWindow().getDecorView();
		int w = Math.max(1, decor.getWidth() / SCALE), h = Math.max(1, decor.getHeight() / SCALE);
		Bitmap small = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(small);
		canvas.scale(1f / SCALE, 1f / SCALE);
		decor.draw(canvas);
		blurred = boxBlur(small);
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				listener.onBlurComplete();
			}
		});
	}

	private static Bitmap boxBlur(Bitmap src) {
		int w = src.getWidth(), h = src.getHeight();
		int[] in = new int[w * h], out = new int[w * h];
		src.getPixels(in, 0, w, 0, 0, w, h);
		for (int y = 0; y < h; y++)
			for (int x = 0; x < w; x++) {
				int a = 0, r = 0, g = 0, b = 0, n = 0;
				for (int yy = Math.max(0, y - RADIUS); yy <= Math.min(h - 1, y + RADIUS); yy++)
					for (int xx = Math.max(0, x - RADIUS); xx <= Math.min(w - 1, x + RADIUS); xx++) {
						int c = in[yy * w + xx];
						a += Color.alpha(c); r += Color.red(c); g += Color.green(c); b += Color.blue(c); n++;
					}
				out[y * w + x] = Color.argb(a / n, r / n, g / n, b / n);
			}
		return Bitmap.createBitmap(out, w, h, Bitmap.Config.ARGB_8888);
	}

	/** Opacity (0-255) of the filter colour laid over the blurred capture. */
	public BlurBehind withAlpha(int alpha) {
		this.alpha = alpha;
		return this;
	}

	public BlurBehind withFilterColor(int color) {
		this.filterColor = color;
		return this;
	}

	/** Makes the last blurred capture, under the filter colour, the activity's window background. */
	public void setBackground(Activity activity) {
		if (blurred == null)
			return;
		ColorDrawable filter = new ColorDrawable(filterColor);
		filter.setAlpha(alpha);
		activity.getWindow().setBackgroundDrawable(new LayerDrawable(new Drawable[] {
				new BitmapDrawable(activity.getResources(), blurred), filter }));
	}
}
