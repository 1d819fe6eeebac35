/*
 * Lists groups with icon and name, and colours the first match of a search key inside each name.
 * setGroups stores the list by reference and setSearchKey changes the highlight; both take effect
 * on the next redraw, which the caller triggers with notifyDataSetChanged.
 */
package com.dorbelor.pm.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.pelnodor.mcrp_student.R;
import com.dorbelor.pm.models.Group;
import com.dorbelor.pm.util.ApiClient;
import com.dorbelor.pm.util.ImageOptions;
import com.dorbelor.pm.util.UrlUtils;

import java.util.List;

public class GroupChatListAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	private List<Group> groups;
	
	private Context context;

	public GroupChatListAdapter(Context context){
		this.context = context;
		inflater = LayoutInflater.from(context);		
	}

	public void setGroups(List<Group> groups) {
		this.groups = groups;
	}

	@Override
	public int getCount() {
		// A null list yields zero rows, so getView is not called before setGroups supplies one.
		return (groups != null) ? groups.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return (groups != null) ? groups.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		Group group = groups.get(position);
		if(convertView == null){
			// Inflated without a parent, so the layout parameters on the XML root are not applied
			// to the row.
			convertView = inflater.inflate(R.layout.activity_groupchat_item, null);
			holder = new ViewHolder();
			holder.headIcon = (ImageView) convertView.findViewById(R.id.groupchat_item_imageview);
			holder.name = (TextView) convertView.findViewById(R.id.groupchat_item_name);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder) convertView.getTag();
		}
		
		// A null group leaves the row showing whatever a recycled view held before.
		if(group != null){
			SpannableString spanString = new SpannableString(group.getName());
			// Only the first occurrence is coloured. For example, "Study Group" with key "Group"
			// gives index 6, and the span covers characters 6 to 10.
			int index = group.getName().indexOf(searchKey);
			if(!TextUtils.isEmpty(searchKey) && index != -1){
				ForegroundColorSpan span = new ForegroundColorSpan(Color.parseColor("#0091ff"));
				spanString.setSpan(span, index, index+searchKey.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
			holder.name.setText(spanString);
			String imgURL = group.getIcon();
			if(!UrlUtils.isAbsoluteUrl(imgURL)){
				imgURL = ApiClient.getBaseUrl() + imgURL;
			}
			// Relative icons get the base URL, and the default group-chat drawable is passed in
			// the display options.
			ImageLoader.getInstance().displayImage(imgURL,holder.headIcon,ImageOptions.layoutOptions(R.drawable.ic_default_groupchat));
		}
		

		return convertView;
	}
	/**
	 * The default disables highlighting, because the isEmpty check in getView skips the span.
	 */
	private String searchKey ="";
	public void setSearchKey(String key) {
		this.searchKey = key;
	}
	private class ViewHolder {
		ImageView headIcon;
		TextView name;
	}

}
