/*
 * Wraps another list adapter and inserts a header row wherever the title of an item differs from
 * the title of the item before it. The constructor subscribes to the wrapped adapter's changes and
 * builds the rows list. Each change rebuilds that list. Every position-based method then reads the
 * rows list to decide whether a position is a header string or an index into the wrapped adapter.
 * Header rows get one extra view type, placed after the wrapped adapter's own types.
 */
package com.dorbelor.pm.adapter.section;

import android.content.Context;
import android.database.DataSetObserver;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * 分组适配器：包装一个适配器，在标题（由 SectionTitleProvider 给出）变化处插入一行组标题
 */
public class SectionAdapter<T> extends BaseAdapter {

	private final Context context;
	private final BaseAdapter adapter;
	private final int headerLayoutId;
	private final int titleTextViewId;
	private final SectionTitleProvider<T> titleProvider;
	/** 每一行：组标题（String）或被包装适配器中的位置（Integer） */
	private final List<Object> rows = new ArrayList<Object>();

	public SectionAdapter(Context context, BaseAdapter adapter, int headerLayoutId, int titleTextViewId,
			SectionTitleProvider<T> titleProvider) {
		this.context = context;
		this.adapter = adapter;
		this.headerLayoutId = headerLayoutId;
		this.titleTextViewId = titleTextViewId;
		this.titleProvider = titleProvider;
		// Forwarding the wrapped adapter's change notice makes this adapter rebuild its rows, so
		// positions never point at items that have moved or gone.
		adapter.registerDataSetObserver(new DataSetObserver() {
			@Override
			public void onChanged() {
				notifyDataSetChanged();
			}
		});
		// Rows must exist before the list first asks for a count; without this call the adapter
		// would look empty until the first change.
		buildRows();
	}

	@SuppressWarnings("unchecked")
	private void buildRows() {
		rows.clear();
		String lastTitle = null;
		for (int i = 0; i < adapter.getCount(); i++) {
			String title = titleProvider.format((T) adapter.getItem(i));
			// The i == 0 test forces a header before the first item, whatever lastTitle holds.
			if (i == 0 || !title.equals(lastTitle)) {
				rows.add(title);
			}
			lastTitle = title;
			rows.add(i);
		}
	}

	@Override
	public void notifyDataSetChanged() {
		// Rows are rebuilt before super notifies, so observers that call getCount or getView see
		// the new layout.
		buildRows();
		super.notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return rows.size();
	}

	@Override
	public Object getItem(int position) {
		Object row = rows.get(position);
		return row instanceof Integer ? adapter.getItem((Integer) row) : row;
	}

	@Override
	public long getItemId(int position) {
		// The id is the row position, headers included, so it changes whenever a header is added
		// or removed above a row.
		return position;
	}

	@Override
	public int getViewTypeCount() {
		return adapter.getViewTypeCount() + 1;
	}

	@Override
	public int getItemViewType(int position) {
		Object row = rows.get(position);
		// Headers use a type equal to the wrapped adapter's type count, one past its types 0 to
		// n-1. That is why getViewTypeCount adds one, and why a recycled header view only comes
		// back to a header row.
		return row instanceof Integer ? adapter.getItemViewType((Integer) row) : adapter.getViewTypeCount();
	}

	@Override
	public boolean areAllItemsEnabled() {
		return false;
	}

	@Override
	public boolean isEnabled(int position) {
		Object row = rows.get(position);
		// Headers are never enabled, so they cannot be clicked. Any item row follows the wrapped
		// adapter's own rule, which is why areAllItemsEnabled returns false.
		return row instanceof Integer && adapter.isEnabled((Integer) row);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Object row = rows.get(position);
		if (row instanceof Integer) {
			return adapter.getView((Integer) row, convertView, parent);
		}
		// Because header rows have their own view type, a non-null convertView here is always an
		// earlier header layout and can be reused directly.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(headerLayoutId, parent, false);
		}
		((TextView) convertView.findViewById(titleTextViewId)).setText((String) row);
		return convertView;
	}
}
