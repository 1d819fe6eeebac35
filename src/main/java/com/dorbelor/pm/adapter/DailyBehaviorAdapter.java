/*
 * Shows each DailyInfo as an expandable group with exactly one child: the group line carries the
 * title and score, the child line the creation time and content. Groups and children are both
 * looked up by group position in the same list, and twoLines fills either layout.
 */
package com.dorbelor.pm.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.dorbelor.pm.models.DailyInfo;

import java.util.List;

/**
 * 日常行为记录：每条记录一组（标题和得分），展开后显示时间和内容
 */
public class DailyBehaviorAdapter extends BaseExpandableListAdapter {

	private final Context context;
	private final List<DailyInfo> items;

	public DailyBehaviorAdapter(Context context, List<DailyInfo> items) {
		this.context = context;
		this.items = items;
	}

	@Override
	public int getGroupCount() {
		return items.size();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// getChild returns the group's own record whatever childPosition is, so the single child
		// always mirrors its group.
		return 1;
	}

	@Override
	public Object getGroup(int groupPosition) {
		return items.get(groupPosition);
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return items.get(groupPosition);
	}

	@Override
	public long getGroupId(int groupPosition) {
		// Ids are plain positions and hasStableIds is false, so an id follows the position, not
		// the record, if items are reordered.
		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return false;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		DailyInfo info = items.get(groupPosition);
		// The score is joined with 分, so a score of 5 shows as 5分.
		return twoLines(convertView, parent, android.R.layout.simple_expandable_list_item_2, info.getTitle(),
				info.getScore() + "分");
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView,
			ViewGroup parent) {
		DailyInfo info = items.get(groupPosition);
		return twoLines(convertView, parent, android.R.layout.simple_list_item_2, info.getCreatetime(), info.getContent());
	}

	/**
	 * A recycled view is reused without inflating; both layouts used here provide text1 and text2,
	 * which the lookups below rely on.
	 */
	private View twoLines(View convertView, ViewGroup parent, int layout, String first, String second) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(layout, parent, false);
		}
		((TextView) convertView.findViewById(android.R.id.text1)).setText(first);
		((TextView) convertView.findViewById(android.R.id.text2)).setText(second);
		return convertView;
	}
}
