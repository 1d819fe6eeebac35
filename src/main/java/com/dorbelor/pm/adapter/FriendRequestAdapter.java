/*
 * Lists incoming friend requests, each with the sender's name, message, avatar and an accept
 * button. Accepting sends result 1 through AddFriendManager and records the friendship. It then
 * deletes the request from the user database, removes it from the list and broadcasts clear_notice
 * so listeners can drop the new-friend notice. The list given to setRequests is stored and later
 * modified directly.
 */
package com.dorbelor.pm.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.pelnodor.mcrp_student.R;
import com.lidroid.xutils.exception.DbException;
import com.dorbelor.pm.main.AddFriendManager;
import com.dorbelor.pm.main.MCRPStudentApplication;
import com.dorbelor.pm.models.AddFriendRequest;
import com.dorbelor.pm.models.Friend;
import com.dorbelor.pm.util.ApiClient;
import com.message.util.tools.AppUtils;

import java.util.List;

/**
 * 
 * 好友请求Adapter
 *
 */
public class FriendRequestAdapter extends BaseAdapter {

	private List<AddFriendRequest> requests;
	private Context context;
	private LayoutInflater inflater;
	
	public FriendRequestAdapter(Context mcontext) {
		this.context = mcontext;
		inflater = LayoutInflater.from(mcontext);
		
	}
	
	public FriendRequestAdapter(Context mcontext,List<AddFriendRequest> addFriendRequestList) {
		this(mcontext);
		this.setRequests(addFriendRequestList);
	}
	
	public void setRequests(List<AddFriendRequest> addFriendRequestList){
		this.requests = addFriendRequestList;
	}
	
	@Override
	public int getCount() {
		// A null or empty list gives no rows, so getView only runs when requests holds items.
		return (requests != null && requests.size() > 0) ? requests.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return (requests != null && requests.size() > 0) ? requests.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		RequestViewHolder holder;
		if (convertView == null) {
            holder = new RequestViewHolder();
            convertView = inflater.inflate(R.layout.conacts_new_friends_list_item_layout, parent, false);
            holder.avatarView = (ImageView) convertView.findViewById(R.id.newfriends_headIcon);
            holder.nameView = (TextView) convertView.findViewById(R.id.newfriends_name);
            holder.signatureView = (TextView) convertView.findViewById(R.id.newfriends_signature);
            holder.confirmButton = (Button) convertView.findViewById(R.id.newfriends_confirm);
            convertView.setTag(holder);
        } else {
            holder = (RequestViewHolder) convertView.getTag();
        }
		
		//这里正式绑定
		final AddFriendRequest mAddFriendRequest = requests.get(position);
        // A missing sender falls back to the placeholder name string, and an empty auth message
        // falls back to the placeholder message string.
        if (mAddFriendRequest != null) {
            Friend mUserSimpleInfo = mAddFriendRequest.getUserSimpleInfo();

            // name
            holder.nameView.setText(mUserSimpleInfo != null ? mUserSimpleInfo.getName() 
				: context.getResources().getString(R.string.friendinfo_request_name_empty));

            // signature
            holder.signatureView.setText(TextUtils.isEmpty(mAddFriendRequest.getAuthInfo()) ? 
				context.getResources().getString(R.string.friendinfo_request_message_empty) : mAddFriendRequest.getAuthInfo());

            // avatar
            String mImgURL = mUserSimpleInfo != null ? mUserSimpleInfo.getIcon() : "";
            // A non-empty icon path gets the API base URL prepended; an empty path stays empty and
            // the loader's options decide what is shown.
            if(!AppUtils.isNullOrEmpty(mImgURL)) {
            	mImgURL = ApiClient.getBaseUrl() + mImgURL;
            }
            ImageLoader.getInstance().displayImage(mImgURL,holder.avatarView, MCRPStudentApplication.getInstance().getHeadBgOptions());
        }
        
        //confirm button
        holder.confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
				 // Result 1 marks the request as accepted, matching the check that styles the
				 // button below.
				 AddFriendManager.getInstance().sendAddFriendResult(mAddFriendRequest.getMsgId(),
                         "1",
                         mAddFriendRequest.getOperationId(),
                         mAddFriendRequest.getSendUserId(),
                         mAddFriendRequest.getReceiveUserId());
                 
                 AddFriendManager.getInstance().markFriendship(mAddFriendRequest.getSendUserId(),mAddFriendRequest.getReceiveUserId());
                 mAddFriendRequest.setResult("1");
                 // A DbException is only printed, so the request still leaves the list.
                 try {
                     MCRPStudentApplication.getUserDb().delete(mAddFriendRequest);
                 } catch (DbException e) {
                     e.printStackTrace();
                 }

                // Removing from the shared list and redrawing makes the accepted row disappear at
                // once.
                requests.remove(mAddFriendRequest);
                notifyDataSetChanged();

                // clear the friend request notice
                FriendRequestAdapter.this.context.sendBroadcast(new Intent("clear_notice"));
            }
        });

        // "1" means the request has been accepted
        if(mAddFriendRequest.getResult().equals("1")){
            // setOnClickListener above makes the button clickable, so setClickable(false) must
            // come after it. getResult must be non-null. Accepted rows are removed right away, so
            // this styling applies to requests that already carry result 1 when bound.
            holder.confirmButton.setClickable(false);
            holder.confirmButton.setBackgroundResource(R.color.transparent);
            holder.confirmButton.setText(R.string.friendinfo_request_accepted);
        }else {
            // Reset explicitly because the button may be recycled from an accepted row.
            holder.confirmButton.setClickable(true);
            holder.confirmButton.setBackgroundResource(R.drawable.confirm_button);
            holder.confirmButton.setText(R.string.friendinfo_request_accept);
        }
		
		return convertView;
	}

	class RequestViewHolder {
        ImageView avatarView;
        TextView nameView;
        TextView signatureView;
        Button confirmButton;
    }

}
