/*
 * Renders each entry as a one-line text row with its icon drawn to the left of the title.
 */
package com.dorbelor.pm.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dorbelor.pm.models.SchoolCultureInfo;

import java.util.List;

/**
 * 校园文化/新生指南条目：图标和标题
 */
public class SchoolCultureAdapter extends GenericListAdapter<SchoolCultureInfo> {

	public SchoolCultureAdapter(Context context, List<SchoolCultureInfo> items) {
		super(context, items);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TextView view = (TextView) (convertView != null ? convertView
				: LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_1, parent, false));
		SchoolCultureInfo info = items.get(position);
		view.setText(info.title);
		// icon is a drawable resource id; the zeros leave top, right and bottom without drawables,
		// and an icon of 0 shows none.
		view.setCompoundDrawablesWithIntrinsicBounds(info.icon, 0, 0, 0);
		// 20 is in raw pixels, so the gap looks smaller on denser screens.
		view.setCompoundDrawablePadding(20);
		return view;
	}
}
