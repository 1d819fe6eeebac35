/*
 * Fills a two-line row per exam reminder, reusing recycled rows instead of inflating new ones.
 */
package com.dorbelor.pm.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dorbelor.pm.models.ExamRemind;

import java.util.List;

/**
 * 考试提醒列表条目：提醒内容，时间和地点
 */
public class SchoolExamRemindAdapter extends GenericListAdapter<ExamRemind> {

	public SchoolExamRemindAdapter(Context context, List<ExamRemind> items) {
		super(context, items);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_2, parent, false);
		}
		ExamRemind remind = items.get(position);
		((TextView) convertView.findViewById(android.R.id.text1)).setText(remind.remindContent);
		((TextView) convertView.findViewById(android.R.id.text2)).setText(remind.remindDate + "  " + remind.remindWhere);
		return convertView;
	}
}
