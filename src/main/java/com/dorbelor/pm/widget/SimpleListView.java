/*
 * A vertical layout that lays out header views, then every adapter item, with optional divider
 * views in between. Every change rebuilds all children through setupChildren: a new divider, a new
 * header, a new adapter, or the adapter's change notice via the observer. Click handlers report
 * item positions counted from the first adapter item.
 */
package com.dorbelor.pm.widget;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * 竖直平铺的简单列表（可放入ScrollView）：头部视图、条目间的分隔视图，点击条目回调条目数据和序号（不含头部）
 */
public class SimpleListView extends LinearLayout {

	public interface OnItemClickListener {
		void onItemClick(Object item, View view, int position);
	}

	private BaseAdapter adapter;
	private int dividerLayout;
	/**
	 * headers and headerDividers are parallel lists, so index i in one matches index i in the
	 * other.
	 */
	private final List<View> headers = new ArrayList<View>();
	private final List<Boolean> headerDividers = new ArrayList<Boolean>();
	private OnItemClickListener onItemClickListener;

	private final DataSetObserver observer = new DataSetObserver() {
		@Override
		public void onChanged() {
			setupChildren();
		}
	};

	public SimpleListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
	}

	/** 条目之间的分隔视图的布局 */
	public void setDividerView(int layoutId) {
		// A layout id of 0 means no dividers at all, since addDivider skips it.
		this.dividerLayout = layoutId;
		setupChildren();
	}

	/** 添加头部视图，withDivider 为 true 时其后加分隔视图 */
	public void addHeaderView(View header, boolean withDivider) {
		headers.add(header);
		headerDividers.add(withDivider);
		setupChildren();
	}

	public void setAdapter(BaseAdapter adapter) {
		// Unregistering stops the old adapter's changes from rebuilding this list.
		if (this.adapter != null) {
			this.adapter.unregisterDataSetObserver(observer);
		}
		this.adapter = adapter;
		// The adapter must not be null here, because it is registered without a check.
		adapter.registerDataSetObserver(observer);
		setupChildren();
	}

	public void setOnItemClickListener(OnItemClickListener listener) {
		this.onItemClickListener = listener;
	}

	private void setupChildren() {
		// Rebuilding from scratch re-adds the headers and asks the adapter for fresh item views,
		// passing null as convertView each time.
		removeAllViews();
		for (int i = 0; i < headers.size(); i++) {
			addView(headers.get(i));
			if (headerDividers.get(i)) {
				addDivider();
			}
		}
		int count = adapter == null ? 0 : adapter.getCount();
		for (int i = 0; i < count; i++) {
			// Dividers go only between items, never before the first or after the last. Example: 3
			// items give 2 dividers.
			if (i > 0) {
				addDivider();
			}
			final int position = i;
			View child = adapter.getView(i, null, this);
			child.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (onItemClickListener != null) {
						// The position excludes headers, so the first adapter item is 0.
						onItemClickListener.onItemClick(adapter.getItem(position), v, position);
					}
				}
			});
			addView(child);
		}
	}

	private void addDivider() {
		if (dividerLayout != 0) {
			// Inflating against this parent gives the divider proper layout params. attachToRoot
			// is false so addView attaches it exactly once.
			addView(LayoutInflater.from(getContext()).inflate(dividerLayout, this, false));
		}
	}
}
