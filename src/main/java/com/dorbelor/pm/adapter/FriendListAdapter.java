/*
 * Shows a plain list of friends with avatar and name, one row per Friend in the list given to the
 * constructor or setFriends. The list is held by reference, so changes appear after
 * notifyDataSetChanged, and each row's confirm button is hidden on every bind.
 */
package com.dorbelor.pm.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.pelnodor.mcrp_student.R;
import com.dorbelor.pm.main.MCRPStudentApplication;
import com.dorbelor.pm.models.Friend;
import com.dorbelor.pm.util.ApiClient;
import com.dorbelor.pm.util.UrlUtils;

import java.util.ArrayList;
import java.util.List;

public class FriendListAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	private List<Friend> friends;
	private Context context;
	
	
	public FriendListAdapter(Context context){
		this.context = context;
		inflater = LayoutInflater.from(context);
	}
	
	public FriendListAdapter(Context context, ArrayList<Friend> friends){
		this(context);
		setFriends(friends);
		
	}
	
	
	
	public void setFriends(List<Friend> friend){
		this.friends = friend;
	}
	
	
	@Override
	public int getCount() {
		// Reports 0 for a null or empty list, so getView is only asked for positions inside the
		// list.
		return (friends != null && friends.size() > 0) ? friends.size() : 0 ;
	}

	@Override
	public Object getItem(int position) {
		// Returns null for a null or empty list; any other position must be in range.
		return (friends != null && friends.size() > 0) ? friends.get(position) : null ;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		// A new row's child views are looked up once and kept in the tag for reuse by recycled
		// rows.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.conacts_new_friends_list_item_layout, parent, false);
			holder.headIcon = (ImageView) convertView.findViewById(R.id.newfriends_headIcon);
			
			holder.name = (TextView) convertView.findViewById(R.id.newfriends_name);
			holder.signature = (TextView) convertView.findViewById(R.id.newfriends_signature);
			holder.confirm = (Button) convertView.findViewById(R.id.newfriends_confirm);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		holder.name.setText(friends.get(position).getName());
		String imgURL = friends.get(position).getIcon();
		// Relative icon paths are prefixed with ApiClient.getBaseUrl(), so the image loader
		// receives a full URL.
		if(!UrlUtils.isAbsoluteUrl(imgURL)){
			imgURL = ApiClient.getBaseUrl() + imgURL;
		}
		ImageLoader.getInstance().displayImage(imgURL,holder.headIcon,
				MCRPStudentApplication.getInstance().getHeadBgOptions());
		
		// The row layout's confirm button is hidden on every bind, recycled rows included.
		holder.confirm.setVisibility(View.GONE);
		
		return convertView;
	}
	
	class ViewHolder {
        ImageView headIcon;
        
        TextView name;

        TextView signature;
        
        Button confirm;
    }

	
}
