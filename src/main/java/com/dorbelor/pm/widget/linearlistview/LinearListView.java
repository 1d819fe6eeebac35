/*
 * A linear layout that creates a view for every adapter item, for use where a scrolling list can't
 * go. Any adapter change or invalidation, a new adapter or a new empty view triggers
 * setupChildren, which removes all children and builds them again. The empty view's visibility
 * follows whether there is data.
 */
package com.dorbelor.pm.widget.linearlistview;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListAdapter;

/**
 * 用LinearLayout平铺适配器全部条目的列表（可放入ScrollView），数据变化时重建，无数据时显示emptyView
 */
public class LinearListView extends LinearLayout {

	public interface OnItemClickListener {
		void onItemClick(LinearListView parent, View view, int position, long id);
	}

	private ListAdapter adapter;
	private View emptyView;
	private OnItemClickListener onItemClickListener;

	/**
	 * Both change and invalidation rebuild everything, since no per-item updates are made.
	 */
	private final DataSetObserver observer = new DataSetObserver() {
		@Override
		public void onChanged() {
			setupChildren();
		}

		@Override
		public void onInvalidated() {
			setupChildren();
		}
	};

	public LinearListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setAdapter(ListAdapter adapter) {
		if (this.adapter != null) {
			this.adapter.unregisterDataSetObserver(observer);
		}
		this.adapter = adapter;
		// A null adapter is allowed and shows the empty state.
		if (adapter != null) {
			adapter.registerDataSetObserver(observer);
		}
		setupChildren();
	}

	public void setOnItemClickListener(OnItemClickListener listener) {
		this.onItemClickListener = listener;
	}

	public void setEmptyView(View emptyView) {
		this.emptyView = emptyView;
		setupChildren();
	}

	private void setupChildren() {
		removeAllViews();
		// Counts as empty when there is no adapter at all or the adapter reports no items.
		boolean empty = adapter == null || adapter.isEmpty();
		if (emptyView != null) {
			// The empty view is never added as a child; only its visibility is toggled, so it must
			// sit elsewhere in the layout.
			emptyView.setVisibility(empty ? VISIBLE : GONE);
		}
		// The !empty guard also keeps a null adapter from being used.
		for (int i = 0; !empty && i < adapter.getCount(); i++) {
			final int position = i;
			View child = adapter.getView(i, null, this);
			child.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (onItemClickListener != null) {
						// Passes the adapter's own item id alongside the position.
						onItemClickListener.onItemClick(LinearListView.this, v, position, adapter.getItemId(position));
					}
				}
			});
			addView(child);
		}
	}
}
