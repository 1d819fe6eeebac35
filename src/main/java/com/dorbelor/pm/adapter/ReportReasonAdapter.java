/*
 * Lists the fixed report reasons as single-choice rows and checks the row at selectedPosition,
 * which starts at 0 so the first reason is preselected.
 */
package com.dorbelor.pm.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckedTextView;

/**
 * 举报原因单选列表（上报的类型为序号+1）
 */
public class ReportReasonAdapter extends BaseAdapter {

	private static final String[] REASONS = { "色情低俗", "广告骚扰", "政治敏感", "欺诈骗钱", "违法信息" };

	private final Context context;
	private int selectedPosition = 0;

	public ReportReasonAdapter(Context context) {
		this.context = context;
	}

	/**
	 * Redraws the list so the old check mark clears and the new one appears.
	 */
	public void setSelectedPosition(int selectedPosition) {
		this.selectedPosition = selectedPosition;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return REASONS.length;
	}

	@Override
	public Object getItem(int position) {
		return REASONS[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// The single-choice layout's root is a CheckedTextView, so a recycled view can be cast
		// directly.
		CheckedTextView view = (CheckedTextView) (convertView != null ? convertView
				: LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_single_choice, parent, false));
		view.setText(REASONS[position]);
		// At most one row matches selectedPosition; a value outside 0 to 4 leaves every row
		// unchecked.
		view.setChecked(position == selectedPosition);
		return view;
	}
}
