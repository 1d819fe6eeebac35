/*
 * Fills each row of a friend list by reusing or inflating a comment-row layout, finding its child
 * views with ViewFinder, loading the friend's icon through the shared ImageLoader and setting the
 * name, time and content text.
 */
package com.dorbelor.pm.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelnodor.mcrp_student.R;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.dorbelor.pm.models.Friend;
import com.dorbelor.pm.util.ImageOptions;

import java.util.List;

public class FriendAdapter extends GenericListAdapter<Friend> {

	public FriendAdapter(Context mContext, List<Friend> friends) {
		super(mContext, friends);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A new row is inflated only when the list passes no recycled view to reuse.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.adapter_comment_listview_item, parent, false);
		}
		
		ImageView image = (ImageView) ViewFinder.get(convertView, R.id.iv_comment_image);
		ImageView sex = (ImageView) ViewFinder.get(convertView, R.id.iv_comment_sex);
		TextView name = (TextView) ViewFinder.get(convertView, R.id.tv_comment_name);
		TextView time = (TextView) ViewFinder.get(convertView, R.id.tv_comment_time);
		TextView content = (TextView) ViewFinder.get(convertView, R.id.tv_comment_content);
		
		String nameStr = "AIDL接口文件，和普通的接口内容没有什么特别，只是它的扩展名为.aidl。保存在src目录下。";
		// The ic_empty drawable goes to ImageLoader through ImageOptions.layoutOptions.
		ImageLoader.getInstance().displayImage(items.get(position).getIcon(), image, ImageOptions.layoutOptions(R.drawable.ic_empty));
		
		// A name longer than 15 characters is cut to its first 14 plus "...", so a 20-character
		// name shows as 17 characters.
		if (nameStr.length() > 15) {
			nameStr = nameStr.substring(0, 14) + "...";
		}
		name.setText(nameStr);
		time.setText("2015/05/05 08:30");
		content.setText(items.get(position).getIcon());
		return convertView;
	}
}
