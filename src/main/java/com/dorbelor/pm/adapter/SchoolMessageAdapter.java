/*
 * Shows each notice's title over its publish time, reformatted for display through DateUtils,
 * reusing recycled rows.
 */
package com.dorbelor.pm.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dorbelor.pm.models.SchoolMessage;
import com.dorbelor.pm.util.DateUtils;

import java.util.List;

/**
 * 校园通知列表条目：标题和发布时间
 */
public class SchoolMessageAdapter extends GenericListAdapter<SchoolMessage> {

	public SchoolMessageAdapter(Context context, List<SchoolMessage> items) {
		super(context, items);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_2, parent, false);
		}
		SchoolMessage message = items.get(position);
		((TextView) convertView.findViewById(android.R.id.text1)).setText(message.getTitle());
		((TextView) convertView.findViewById(android.R.id.text2)).setText(DateUtils.convertFormat(message.getPublishTime(),
				"yyyy-MM-dd HH:mm:ss", "yyyy/MM/dd HH:mm"));
		return convertView;
	}
}
