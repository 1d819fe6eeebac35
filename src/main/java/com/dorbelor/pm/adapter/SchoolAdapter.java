/*
 * Lists school names and, when a filter string is set, marks each match of it in red inside the
 * name. getView reuses recycled rows through the tagged holder and chooses plain or HTML text for
 * each row.
 */
package com.dorbelor.pm.adapter;

import android.content.Context;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.pelnodor.mcrp_student.R;
import com.dorbelor.pm.models.SchoolInfo;

import java.util.List;

public class SchoolAdapter extends GenericListAdapter<SchoolInfo> {
	
	private String filter;

	public void setFilter(String filter) {
		this.filter = filter;
	}

	public SchoolAdapter(Context context, List<SchoolInfo> items) {
		super(context, items);
	}

	@SuppressWarnings("deprecation")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.fragment_school_item,
					null);
			holder = new ViewHolder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		String showName = items.get(position).getName();
        // A null or empty filter, or a name without it, shows the plain name. Otherwise every
        // occurrence is wrapped: with filter "Lake", "North Lake College" turns into "North <font
        // color='red'>Lake</font> College" before Html.fromHtml renders it.
        if(TextUtils.isEmpty(filter) || !showName.contains(filter)){
        	holder.schoolName.setText(showName);
        }else{
        	String tempName = showName.replace(filter, "<font color='red'>"+filter+"</font>");
        	holder.schoolName.setText(Html.fromHtml(tempName));
        }
		return convertView;
	}

	/** A simple ViewHolder */
	static class ViewHolder {
		@Bind(R.id.tv_shool_name) TextView schoolName;
		
		public ViewHolder(View view){
			ButterKnife.bind(this, view);
		}
	}
}
