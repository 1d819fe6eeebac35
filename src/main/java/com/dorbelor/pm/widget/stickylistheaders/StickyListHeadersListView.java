/*
 * Wraps a ListView in a FrameLayout and lays a separate header view over its top, built from the
 * adapter for the first visible position's group. Each scroll callback calls updateStickyHeader,
 * which swaps that view when the group changes and slides it up as the next group's first row
 * arrives. HeaderRowAdapter puts the wrapped adapter into the list, stacking a group header above
 * each group's first item. Both paths share startsSection, and a data change drops the overlay so
 * the next update builds it again. setAdapter must be called before the list shows anything.
 */
package com.dorbelor.pm.widget.stickylistheaders;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;

/**
 * 分组列表：每组第一个条目上方显示组头，列表顶部悬停当前组的组头（被下一组的组头顶出）
 */
public class StickyListHeadersListView extends FrameLayout {

	public interface OnHeaderClickListener {
		void onHeaderClick(StickyListHeadersListView l, View header, int itemPosition, long headerId,
				boolean currentlySticky);
	}

	public interface OnStickyHeaderChangedListener {
		void onStickyHeaderChanged(StickyListHeadersListView l, View header, int itemPosition, long headerId);
	}

	public interface OnStickyHeaderOffsetChangedListener {
		void onStickyHeaderOffsetChanged(StickyListHeadersListView l, View header, int offset);
	}

	/**
	 * Added first, so the sticky header added later is drawn over it.
	 */
	private final ListView list;
	private StickyListHeadersAdapter adapter;
	/**
	 * stickyHeader, stickyId, stickyPosition and stickyOffset describe the overlay now shown;
	 * stickyOffset is how far it has been pushed up, for change detection only.
	 */
	private View stickyHeader;
	private long stickyId;
	private int stickyPosition;
	private int stickyOffset;
	private boolean areHeadersSticky = true;
	private boolean drawingListUnderStickyHeader = true;
	private int stickyHeaderTopOffset;
	private OnHeaderClickListener headerClickListener;
	private OnStickyHeaderChangedListener headerChangedListener;
	private OnStickyHeaderOffsetChangedListener headerOffsetListener;
	private AbsListView.OnScrollListener scrollListener;

	/**
	 * Drops the overlay on any data change; it is rebuilt on the next scroll or setter call, since
	 * headers may now differ.
	 */
	private final DataSetObserver observer = new DataSetObserver() {
		@Override
		public void onChanged() {
			if (stickyHeader != null) {
				removeView(stickyHeader);
				stickyHeader = null;
			}
		}
	};

	public StickyListHeadersListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		list = new ListView(context);
		addView(list);
		// The client's scroll listener is kept separately and forwarded, because this listener
		// must stay installed to drive the sticky header.
		list.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				if (scrollListener != null) {
					scrollListener.onScrollStateChanged(view, scrollState);
				}
			}

			@Override
			public void onScroll(AbsListView view, int first, int visibleCount, int totalCount) {
				if (scrollListener != null) {
					scrollListener.onScroll(view, first, visibleCount, totalCount);
				}
				// Runs after the client's callback, on every scroll event, with the first visible
				// adapter position.
				updateStickyHeader(first);
			}
		});
	}

	public void setAdapter(StickyListHeadersAdapter adapter) {
		if (this.adapter != null) {
			this.adapter.unregisterDataSetObserver(observer);
		}
		this.adapter = adapter;
		// The new adapter must not be null. Registering here means any change also clears the
		// overlay through observer.
		adapter.registerDataSetObserver(observer);
		// Forces the overlay from the old adapter off before the new rows are shown.
		observer.onChanged();
		list.setAdapter(new HeaderRowAdapter());
	}

	public void setEmptyView(View emptyView) {
		// The empty view must lie in this frame to be drawn; one already placed elsewhere is left
		// where it is.
		if (emptyView.getParent() == null) {
			addView(emptyView);
		}
		list.setEmptyView(emptyView);
	}

	public void setSelection(int position) {
		list.setSelection(position);
	}

	public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
		list.setOnItemClickListener(listener);
	}

	public void setOnItemLongClickListener(AdapterView.OnItemLongClickListener listener) {
		list.setOnItemLongClickListener(listener);
	}

	public void setOnScrollListener(AbsListView.OnScrollListener listener) {
		this.scrollListener = listener;
	}

	public void setOnHeaderClickListener(OnHeaderClickListener listener) {
		this.headerClickListener = listener;
	}

	public void setOnStickyHeaderChangedListener(OnStickyHeaderChangedListener listener) {
		this.headerChangedListener = listener;
	}

	public void setOnStickyHeaderOffsetChangedListener(OnStickyHeaderOffsetChangedListener listener) {
		this.headerOffsetListener = listener;
	}

	/**
	 * These setters reapply at once with the current first visible position, rather than waiting
	 * for a scroll.
	 */
	public void setAreHeadersSticky(boolean areHeadersSticky) {
		this.areHeadersSticky = areHeadersSticky;
		updateStickyHeader(list.getFirstVisiblePosition());
	}

	/** false 时列表从悬停组头下方开始绘制 */
	public void setDrawingListUnderStickyHeader(boolean drawingListUnderStickyHeader) {
		this.drawingListUnderStickyHeader = drawingListUnderStickyHeader;
		updateStickyHeader(list.getFirstVisiblePosition());
	}

	public void setStickyHeaderTopOffset(int stickyHeaderTopOffset) {
		this.stickyHeaderTopOffset = stickyHeaderTopOffset;
		updateStickyHeader(list.getFirstVisiblePosition());
	}

	/**
	 * Rows start a group when their header id differs from the previous row's; equal ids that are
	 * not adjacent therefore form two groups.
	 */
	private boolean startsSection(int position) {
		return position == 0 || adapter.getHeaderId(position) != adapter.getHeaderId(position - 1);
	}

	private void updateStickyHeader(int first) {
		// Covers no adapter, stickiness off, an empty list and first of -1. The overlay is hidden,
		// not removed, so it can be shown again later.
		if (adapter == null || !areHeadersSticky || first < 0 || first >= adapter.getCount()) {
			if (stickyHeader != null) {
				stickyHeader.setVisibility(GONE);
			}
			return;
		}
		long headerId = adapter.getHeaderId(first);
		// Within one group only the offset below is recomputed; a new view is asked for only when
		// the group id changes.
		if (stickyHeader == null || headerId != stickyId) {
			View old = stickyHeader;
			// The old view goes in as the view to reuse. If the adapter hands back that same view,
			// it is neither removed nor measured again.
			stickyHeader = adapter.getHeaderView(first, old, this);
			if (old != stickyHeader) {
				removeView(old);
				// 组头高度按其内容量出（空的组头高 0），不占满列表
				stickyHeader.measure(getWidth() > 0 ? MeasureSpec.makeMeasureSpec(getWidth(), MeasureSpec.EXACTLY) : MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
						MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
				// The height is fixed to the measured one at this moment; width matches the frame.
				addView(stickyHeader, new LayoutParams(LayoutParams.MATCH_PARENT, stickyHeader.getMeasuredHeight()));
				// 列表布局其行时加入：组头在下一次布局里量出大小
				post(new Runnable() {
					@Override
					public void run() {
						requestLayout();
					}
				});
			}
			// Reads stickyPosition and stickyId at click time. That position is the first visible
			// row when the group was installed, not necessarily the group's first row.
			stickyHeader.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (headerClickListener != null) {
						headerClickListener.onHeaderClick(StickyListHeadersListView.this, v, stickyPosition, stickyId, true);
					}
				}
			});
			stickyId = headerId;
			stickyPosition = first;
			if (headerChangedListener != null) {
				headerChangedListener.onStickyHeaderChanged(this, stickyHeader, first, headerId);
			}
		}
		stickyHeader.setVisibility(VISIBLE);
		// Zero until the overlay has been laid out, so the first pass uses no height; the posted
		// requestLayout brings a later pass with the real value.
		int height = stickyHeader.getHeight();
		int offset = 0;
		// Child i is taken to hold position first + i. Only the nearest following group start
		// counts.
		for (int i = 1; i < list.getChildCount() && first + i < adapter.getCount(); i++) {
			if (startsSection(first + i)) {
				// With height 40, top offset 0 and the next group's row at top 25, offset = max(0,
				// 40 - 25) = 15, so the header moves up 15 px; with that row at 60, offset is 0.
				offset = Math.max(0, height + stickyHeaderTopOffset - list.getChildAt(i).getTop());
				break;
			}
		}
		stickyHeader.setTranslationY(stickyHeaderTopOffset - offset);
		// Also sets left, right and bottom padding to 0. When drawing under the overlay is off,
		// the list starts below its height plus top offset.
		list.setPadding(0, drawingListUnderStickyHeader ? 0 : height + stickyHeaderTopOffset, 0, 0);
		// Notifies only on change; starting from 0, no callback fires while the header is not
		// pushed.
		if (offset != stickyOffset) {
			stickyOffset = offset;
			if (headerOffsetListener != null) {
				headerOffsetListener.onStickyHeaderOffsetChanged(this, stickyHeader, offset);
			}
		}
	}

	/** 列表行：组内第一个条目的行在条目上方放组头 */
	private static class HeaderRow extends LinearLayout {
		/**
		 * Both views are kept even after removeAllViews, so the next binding can hand them back to
		 * the adapter for reuse.
		 */
		View header;
		View item;

		HeaderRow(Context context) {
			super(context);
			setOrientation(VERTICAL);
		}
	}

	private class HeaderRowAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return adapter.getCount();
		}

		@Override
		public Object getItem(int position) {
			return adapter.getItem(position);
		}

		@Override
		public long getItemId(int position) {
			return adapter.getItemId(position);
		}

		@Override
		public boolean hasStableIds() {
			return adapter.hasStableIds();
		}

		@Override
		public int getViewTypeCount() {
			return adapter.getViewTypeCount();
		}

		@Override
		public int getItemViewType(int position) {
			return adapter.getItemViewType(position);
		}

		@Override
		public boolean isEnabled(int position) {
			return adapter.isEnabled(position);
		}

		/**
		 * Observers from the ListView go straight to the wrapped adapter, so the list hears its
		 * changes directly.
		 */
		@Override
		public void registerDataSetObserver(DataSetObserver observer) {
			adapter.registerDataSetObserver(observer);
		}

		@Override
		public void unregisterDataSetObserver(DataSetObserver observer) {
			adapter.unregisterDataSetObserver(observer);
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			// Every row is a HeaderRow, so the view types passed through only decide reuse among
			// rows.
			HeaderRow row = convertView instanceof HeaderRow ? (HeaderRow) convertView : new HeaderRow(getContext());
			// Clears the previous binding; a reused row that carried a header loses it when its
			// new position does not start a group.
			row.removeAllViews();
			if (startsSection(position)) {
				row.header = adapter.getHeaderView(position, row.header, row);
				// Position is captured per binding; clicks here report the header as not sticky.
				row.header.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						if (headerClickListener != null) {
							headerClickListener.onHeaderClick(StickyListHeadersListView.this, v, position,
									adapter.getHeaderId(position), false);
						}
					}
				});
				row.addView(row.header);
			}
			// The item sits below the header when there is one, or alone.
			row.item = adapter.getView(position, row.item, row);
			row.addView(row.item);
			return row;
		}
	}
}
