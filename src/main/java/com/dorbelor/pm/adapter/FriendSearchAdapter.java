/*
 * Renders each Friend in the adapter's list as a row showing an image loaded from the friend's
 * icon value, the friend's name as the title, and the icon value again as the content text.
 */
package com.dorbelor.pm.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.pelnodor.mcrp_student.R;
import com.dorbelor.pm.models.Friend;
import com.dorbelor.pm.util.ImageOptions;

import java.util.List;

public class FriendSearchAdapter extends GenericListAdapter<Friend> {

	private String searchKey;
	public FriendSearchAdapter(Context context, List<Friend> list) {
		super(context, list);
	}
	
	public void setSearchKey(String mSearchKey) {
		this.searchKey = mSearchKey;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Inflate a row only when the list has no recycled view to reuse. Passing false keeps the
		// new row from being attached to parent, because the list view adds it itself.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.adapter_lifehelper_listview_item, parent, false);
		}
		ImageView image = ViewFinder.findView(convertView,
				R.id.iv_lifehelper_image);
		TextView title = ViewFinder.findView(convertView,
				R.id.tv_lifehelper_title);
		TextView content = ViewFinder.findView(convertView,
				R.id.tv_lifehelper_content);

		// ImageLoader fetches the icon asynchronously into this ImageView, with display options
		// built around the ic_empty drawable.
		ImageLoader.getInstance().displayImage(items.get(position).getIcon(), image,
				ImageOptions.layoutOptions(R.drawable.ic_empty));
		title.setText(items.get(position).getName());
		content.setText(items.get(position).getIcon());

		return convertView;
	}

}
