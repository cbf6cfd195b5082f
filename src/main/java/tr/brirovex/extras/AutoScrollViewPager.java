package tr.brirovex.extras;

import java.lang.reflect.Field;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.animation.DecelerateInterpolator;
import android.widget.Scroller;

/**
 * A ViewPager that, once started, moves to the next page every interval (back to the first after
 * the last), drawing each change at a chosen multiple of the normal scroll duration.
 */
public class AutoScrollViewPager extends ViewPager {

	private long interval = 5000;
	private double durationFactor = 1;
	private boolean calisiyor;

	private final Runnable ilerle = new Runnable() {
		@Override
		public void run() {
			if (!calisiyor)
				return;
			int n = getAdapter() == null ? 0 : getAdapter().getCount();
			if (n > 1)
				setCurrentItem((getCurrentItem() + 1) % n, true);
			postDelayed(this, interval);
		}
	};

	public AutoScrollViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
		try {
			// ViewPager keeps its page-change Scroller private; this one stretches its durations.
			Field f = ViewPager.class.getDeclaredField("mScroller");
			f.setAccessible(true);
			f.set(this, new Scroller(context, new DecelerateInterpolator()) {
				@Override
				public void startScroll(int x, int y, int dx, int dy, int duration) {
					super.startScroll(x, y, dx, dy, (int) (duration * durationFactor));
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/** Starts advancing; the first page change comes after delayTimeInMills. */
	public void startAutoScroll(int delayTimeInMills) {
		calisiyor = true;
		removeCallbacks(ilerle);
		postDelayed(ilerle, delayTimeInMills);
	}

	public void setInterval(long interval) {
		this.interval = interval;
	}

	public void setScrollDurationFactor(double factor) {
		durationFactor = factor;
	}
}
