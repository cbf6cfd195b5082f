/*
 * Each layout pass rebuilds the row of children from two values, ilk and ilkSol, which dragging,
 * setSelection and data changes alter before calling requestLayout. All current children go into
 * atik first, and satir hands them back to the adapter as convertViews, so a view is never lost
 * between passes. Taps are matched against the children's horizontal bounds only, and positions
 * are counted from ilk.
 */
package tr.brirovex.extras;

import java.util.ArrayList;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;

/**
 * A list laying its adapter's rows side by side, left to right, scrolled by dragging. Only the
 * visible rows are children; rows scrolled out are handed back to the adapter for reuse. A tap
 * on a row goes to the item click listener.
 */
public class HorizontalListView extends AdapterView<ListAdapter> {

	private ListAdapter adapter;
	private int ilk;	// first visible position
	private int ilkSol;	// left edge of that row
	/**
	 * Views taken out of the layout, waiting for reuse; satir takes the last one added first.
	 */
	private final ArrayList<View> atik = new ArrayList<View>();
	private final GestureDetector jest;

	private final DataSetObserver gozcu = new DataSetObserver() {
		@Override
		public void onChanged() {
			// Setting the same empty view again makes AdapterView check whether the adapter is now
			// empty.
			setEmptyView(getEmptyView());
			requestLayout();
		}

		@Override
		public void onInvalidated() {
			ilk = 0;
			ilkSol = 0;
			onChanged();
		}
	};

	public HorizontalListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		jest = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDown(MotionEvent e) {
				return true;
			}

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) {
				// Dragging the finger left gives a positive dx, so ilkSol falls and the rows move
				// left; onLayout then moves ilk on and keeps the edges in range.
				ilkSol -= (int) dx;
				requestLayout();
				return true;
			}

			@Override
			public boolean onSingleTapUp(MotionEvent e) {
				for (int i = 0; i < getChildCount(); i++) {
					View v = getChildAt(i);
					if (e.getX() >= v.getLeft() && e.getX() < v.getRight()) {
						// Children are laid out in position order starting at ilk, so child i is
						// adapter position ilk + i.
						performItemClick(v, ilk + i, adapter.getItemId(ilk + i));
						return true;
					}
				}
				return false;
			}
		});
	}

	@Override
	public ListAdapter getAdapter() {
		return adapter;
	}

	@Override
	public void setAdapter(ListAdapter a) {
		if (adapter != null)
			adapter.unregisterDataSetObserver(gozcu);
		adapter = a;
		if (adapter != null)
			adapter.registerDataSetObserver(gozcu);
		atik.clear();
		removeAllViewsInLayout();
		gozcu.onInvalidated();
	}

	@Override
	public View getSelectedView() {
		return null;
	}

	@Override
	public void setSelection(int position) {
		ilk = position;
		ilkSol = 0;
		requestLayout();
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		boolean cocuk = super.dispatchTouchEvent(ev);
		// The gesture detector sees every event, even one a child already handled, so drags that
		// start on a clickable row still scroll.
		return jest.onTouchEvent(ev) || cocuk;
	}

	private View satir(int position) {
		View v = adapter.getView(position, atik.isEmpty() ? null : atik.remove(atik.size() - 1), this);
		LayoutParams lp = v.getLayoutParams();
		// The height is exact when the row asks for a fixed size or MATCH_PARENT, and otherwise at
		// most the list's height. The width is unspecified unless fixed, so each row takes its
		// natural width.
		int hSpec = (lp != null && lp.height >= 0)
				? MeasureSpec.makeMeasureSpec(lp.height, MeasureSpec.EXACTLY)
				: MeasureSpec.makeMeasureSpec(getHeight(), lp != null && lp.height == LayoutParams.MATCH_PARENT ? MeasureSpec.EXACTLY : MeasureSpec.AT_MOST);
		int wSpec = (lp != null && lp.width >= 0)
				? MeasureSpec.makeMeasureSpec(lp.width, MeasureSpec.EXACTLY)
				: MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
		v.measure(wSpec, hSpec);
		return v;
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		for (int i = 0; i < getChildCount(); i++)
			atik.add(getChildAt(i));
		removeAllViewsInLayout();
		int n = adapter == null ? 0 : adapter.getCount();
		if (n == 0)
			return;
		int w = getWidth();
		if (ilk >= n) {
			ilk = n - 1;
			ilkSol = 0;
		}
		// Two passes: when the first one leaves a gap after the last row, the rows move right.
		for (int tur = 0; tur < 2; tur++) {
			// A gap before the first row is filled with earlier rows, measured one by one until
			// the gap closes or position 0 is reached.
			while (ilkSol > 0 && ilk > 0) {
				View v = satir(--ilk);
				ilkSol -= v.getMeasuredWidth();
				atik.add(v);
			}
			if (ilk == 0 && ilkSol > 0)
				ilkSol = 0;
			int x = ilkSol, pos = ilk;
			while (pos < n && x < w) {
				View v = satir(pos);
				int vw = v.getMeasuredWidth();
				// A row lying wholly left of the view is skipped and the next one becomes first,
				// but the last row is always kept.
				if (x + vw <= 0 && pos < n - 1) {
					ilk = pos + 1;
					ilkSol = x + vw;
					atik.add(v);
				} else {
					addViewInLayout(v, -1, v.getLayoutParams() != null ? v.getLayoutParams()
							: new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT), true);
					v.layout(x, 0, x + vw, v.getMeasuredHeight());
				}
				x += vw;
				pos++;
			}
			// The second pass runs only when all rows fit before the right edge while earlier
			// content is hidden. For example, rows ending at x = 300 in a width of 480 add 180 to
			// ilkSol, and the next pass pulls earlier rows in from the left.
			if (pos < n || x >= w || (ilk == 0 && ilkSol == 0) || tur == 1)
				break;
			ilkSol += w - x;
			for (int i = 0; i < getChildCount(); i++)
				atik.add(getChildAt(i));
			removeAllViewsInLayout();
		}
		invalidate();
	}
}
