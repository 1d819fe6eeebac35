/*
 * Base adapter that holds a list of items and answers count, item and id queries from it, treating
 * a null list as empty; each subclass supplies getView.
 */
package com.dorbelor.pm.adapter;

import android.content.Context;
import android.widget.BaseAdapter;

import java.util.List;

/**
 * 列表基本适配器
 */
public abstract class GenericListAdapter<T> extends BaseAdapter {
	public Context context;
	public List<T> items;

	public GenericListAdapter(Context context, List<T> items) {
		this.context = context;
		this.items = items;
	}

	@Override
	public int getCount() {
		return items == null ? 0 : items.size();
	}
	
	/**
	 * Swaps the list reference only; callers must call notifyDataSetChanged afterwards for the
	 * view to redraw.
	 */
	public void setItems(List<T> items){
		this.items = items;
	}

	@Override
	public Object getItem(int position) {
		return items == null ? null : items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
}
