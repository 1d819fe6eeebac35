/*
 * Binds LostFindComent records to comment rows showing an avatar, name, sex icon, date and time,
 * and the comment text. Rows are recycled through a view holder stored in the view's tag. The
 * avatar loads through ImageLoader with the application's head options. Tapping the avatar opens
 * MyBasicInfoActivity for the commenter and then applies a transition that needs mContext to be an
 * Activity.
 */
package com.dorbelor.pm.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.pelnodor.mcrp_student.R;
import com.dorbelor.pm.activity.MyBasicInfoActivity;
import com.dorbelor.pm.main.MCRPStudentApplication;
import com.dorbelor.pm.models.LostFindComent;
import com.dorbelor.pm.util.DateUtils;

import java.util.ArrayList;

public class LostFindCommentAdapter extends BaseAdapter {
	private Context mContext;

	private LayoutInflater mInflater;

	private ArrayList<LostFindComent> mCommentList;

	
	public LostFindCommentAdapter(Context context, ArrayList<LostFindComent> list) {
		this.mContext = context;
		this.mCommentList = list;

		mInflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		// A null or empty list gives a count of 0.
		if (this.mCommentList != null && this.mCommentList.size() > 0) { 
			return this.mCommentList.size();
		} else {
			return 0;
		}
	}

	@Override
	public Object getItem(int position) {
		// Returns null for a null list or a position past the end.
		if (this.mCommentList != null && position < this.mCommentList.size()) {
			return (LostFindComent) this.mCommentList.get(position);
		} else {
			return null;
		}
	}

	@Override
	public long getItemId(int position) {
		// The id is the row index.
		return position;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		CommentViewHolder holder = null;

		// The child views are looked up only when a row is first inflated; a recycled row reads
		// its holder from the tag.
		if (view == null) {
			holder = new CommentViewHolder();
			view = mInflater.inflate(R.layout.activity_lost_notice_detail_listview_item, parent, false);
			
			holder.headIcon = (ImageView) view.findViewById(R.id.iv_head_icon);
			holder.nameView = (TextView) view.findViewById(R.id.tv_name);
			holder.ellipsisView = (TextView) view.findViewById(R.id.tv_ellipsis);
			holder.sexView = (ImageView) view.findViewById(R.id.iv_sex);
			holder.contentView = (TextView) view.findViewById(R.id.tv_content);
			holder.dateView = (TextView) view.findViewById(R.id.tv_date);
			holder.timeView = (TextView) view.findViewById(R.id.tv_time);

			view.setTag(holder);
		} else {
			holder = (CommentViewHolder) view.getTag();
		}

		// Reads the list directly, relying on getCount to keep position in range.
		final LostFindComent itemData = this.mCommentList.get(position);
		
		/**
		 * Head Icon
		 */
		ImageLoader.getInstance().displayImage(itemData.getIcon(), holder.headIcon, MCRPStudentApplication.getInstance().getHeadFilletOptions());
		
		/**
		 * Clicking the head icon opens the commenter's profile
		 */
		holder.headIcon.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Passes the commenter's owner id as "User_Id". The (Activity) cast below throws a
				// ClassCastException if the adapter was built with a context that is not an
				// Activity.
				Intent intent = new Intent(mContext, MyBasicInfoActivity.class);
				intent.putExtra("User_Id", itemData.getOwnerid());
				mContext.startActivity(intent);
				MCRPStudentApplication.getInstance().applyLeftTransition((Activity)mContext);
			}
		});
		
		/**
		 * Name
		 */
		if (!TextUtils.isEmpty(itemData.getNickName().trim())) {
			// Prefers the nickname when it is not blank after trimming, otherwise the real name.
			holder.nameView.setText(itemData.getNickName());
			
			// Shows the ellipsis marker only when the trimmed nickname is longer than 10
			// characters. For example, 12 characters shows it and 10 hides it.
			if (itemData.getNickName().trim().length() > 10) {
				holder.ellipsisView.setVisibility(View.VISIBLE);
			} else {
				holder.ellipsisView.setVisibility(View.GONE);
			}
			
		} else {
			holder.nameView.setText(itemData.getName());
		}
		
		/**
		 * Sex
		 */
		if (itemData.getSex() == 0) {
			// Sex 0 gets the female icon and 1 the male icon; any other value leaves the recycled
			// icon unchanged.
			holder.sexView.setImageResource(R.drawable.ic_member_female);
		} else if (itemData.getSex() == 1) {
			holder.sexView.setImageResource(R.drawable.ic_member_male);
		}

		/**
		 * date & time
		 */
		if (!TextUtils.isEmpty(itemData.getCreateTime())) {
			// The date and time are set only when the create time is non-empty; otherwise the
			// recycled row keeps its previous text.
			holder.dateView.setText(DateUtils.formatDate(itemData.getCreateTime())); 
			holder.timeView.setText(DateUtils.formatTime(itemData.getCreateTime())); 
		}
	
		/**
		 * Content
		 */
		holder.contentView.setText(itemData.getContent());

		return view;
	}


	/**
	 * Caches the comment row's child views between binds.
	 */
	static class CommentViewHolder {
		ImageView headIcon; 
		TextView nameView; 
		TextView ellipsisView; 
		ImageView sexView; 
		TextView dateView; 
		TextView timeView; 
		TextView contentView; 
	}

}
