package tr.brirovex.extras;

import java.util.ArrayList;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ListAdapter;

/**
 * A GridView with header views above its cells, each header filling a whole row. The item click
 * listener gets positions with the header cells taken off (-1 for a header cell), so they index
 * the caller's own list.
 */
public class GridViewWithHeaderAndFooter extends GridView {

	private final ArrayList<FrameLayout> basliklar = new ArrayList<FrameLayout>();

	public GridViewWithHeaderAndFooter(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void addHeaderView(View v) {
		// Measured to the grid's full width, though it sits in the first cell of its row.
		FrameLayout kutu = new FrameLayout(getContext()) {
			@Override
			protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
				int w = GridViewWithHeaderAndFooter.this.getMeasuredWidth() - GridViewWithHeaderAndFooter.this.getPaddingLeft()
						- GridViewWithHeaderAndFooter.this.getPaddingRight();
				super.onMeasure(w > 0 ? MeasureSpec.makeMeasureSpec(w, MeasureSpec.EXACTLY) : widthMeasureSpec, heightMeasureSpec);
			}
		};
		kutu.addView(v, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		basliklar.add(kutu);
	}

	private int sutun() {
		return Math.max(1, getNumColumns());
	}

	private int baslikHucre() {
		return basliklar.size() * sutun();
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		super.setAdapter(new Sarici(adapter));
	}

	@Override
	public void setOnItemClickListener(final OnItemClickListener l) {
		super.setOnItemClickListener(l == null ? null : new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				int p = position - baslikHucre();
				l.onItemClick(parent, view, p < 0 ? -1 : p, id);
			}
		});
	}

	/** The caller's adapter behind one row of cells per header: the header, then empty cells. */
	private class Sarici extends BaseAdapter {

		private final ListAdapter ic;

		Sarici(ListAdapter ic) {
			this.ic = ic;
			ic.registerDataSetObserver(new DataSetObserver() {
				@Override
				public void onChanged() {
					notifyDataSetChanged();
				}

				@Override
				public void onInvalidated() {
					notifyDataSetInvalidated();
				}
			});
		}

		@Override
		public int getCount() {
			return baslikHucre() + ic.getCount();
		}

		@Override
		public Object getItem(int position) {
			return position < baslikHucre() ? null : ic.getItem(position - baslikHucre());
		}

		@Override
		public long getItemId(int position) {
			return position < baslikHucre() ? -1 : ic.getItemId(position - baslikHucre());
		}

		@Override
		public boolean isEmpty() {
			return ic.isEmpty();
		}

		@Override
		public boolean areAllItemsEnabled() {
			return basliklar.isEmpty() && ic.areAllItemsEnabled();
		}

		@Override
		public boolean isEnabled(int position) {
			return position >= baslikHucre() && ic.isEnabled(position - baslikHucre());
		}

		@Override
		public int getViewTypeCount() {
			return ic.getViewTypeCount();
		}

		@Override
		public int getItemViewType(int position) {
			if (position >= baslikHucre())
				return ic.getItemViewType(position - baslikHucre());
			// A header stays the same view; the empty cells are made anew each time.
			return position % sutun() == 0 ? AdapterView.ITEM_VIEW_TYPE_HEADER_OR_FOOTER : AdapterView.ITEM_VIEW_TYPE_IGNORE;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (position >= baslikHucre())
				return ic.getView(position - baslikHucre(), convertView, parent);
			final FrameLayout kutu = basliklar.get(position / sutun());
			if (position % sutun() == 0)
				return kutu;
			// The other cells of a header row keep the row as tall as the header.
			return new View(getContext()) {
				@Override
				protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
					setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), kutu.getMeasuredHeight());
				}
			};
		}
	}
}
