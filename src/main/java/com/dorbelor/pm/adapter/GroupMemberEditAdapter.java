/*
 * Fills a member grid for a group chat: member cells first, then an add slot, a remove slot and
 * blank padding cells. setMembers sizes extraItemCount from chatType and groupCreatorFlag so that
 * the total cell count is a multiple of four, so setChatType and setGroupCreatorFlag must be
 * called before setMembers. Delete mode shows a delete badge on members, and tapping a blank cell
 * in that mode turns it off. An empty member list shows no cells at all.
 */
package com.dorbelor.pm.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.pelnodor.mcrp_student.R;
import com.lidroid.xutils.util.LogUtils;
import com.dorbelor.pm.main.MCRPStudentApplication;
import com.dorbelor.pm.models.Friend;
import com.dorbelor.pm.util.ApiClient;
import com.dorbelor.pm.util.ImageOptions;
import com.dorbelor.pm.util.UrlUtils;

import java.util.List;

public class GroupMemberEditAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	private List<Object> members;
	
	private Context context;
	/**
	 * Number of cells after the members, recomputed only in setMembers.
	 */
	private int extraItemCount = 2;
	/**
	 * When this is 1, getView hides the remove slot and setMembers needs just one free cell after
	 * the members; when it is 0, setMembers reserves at least two.
	 */
	private int groupCreatorFlag = 1;
	private boolean deleteMode = false;
	
	/**
	 * When this is 0, the add and remove slots and padding are in use. When it is 1, getView
	 * blanks them, and any non-zero value makes setMembers add no extra cells.
	 */
	private int chatType = 0;
	
	private DisplayImageOptions defaultOptions;
	
	public GroupMemberEditAdapter(Context context){
		this.context = context;
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		defaultOptions = ImageOptions.cachedLayoutOptions(R.drawable.ic_default_userhead, R.drawable.ic_default_userhead, 0, false);
		
	}
	
	public void setMembers(List<Object> userSimpleInfos){
		// Stops pending image loads before swapping the list and always leaves delete mode.
		ImageLoader.getInstance().stop();
		members = userSimpleInfos;
		this.deleteMode = false;
		if(getChatType() != 0){
			this.extraItemCount = 0;
		}else{
			 int Count = userSimpleInfos!=null?userSimpleInfos.size():0;
			 // Pads the count to a multiple of four. With 7 members, k is 3 and nu is 1: if
			 // groupCreatorFlag is 0, nu is below 2, so a spare row gives 5 extras (12 cells),
			 // while flag 1 keeps 1 extra (8 cells). A full last row gets 4 extras.
			 int k = Count % 4  ;
			 if(k==0){
				 extraItemCount = 4;
			 }else{
				 int nu = 4-k;
				 if(nu < 2- groupCreatorFlag){
					 extraItemCount = nu+4;
				 }else {
					 extraItemCount =4-k ;
				}
			 }
		}
	}
	
	public int getExtraItemCount(){
		LogUtils.e("SystemServiceCount = " + extraItemCount);
		return extraItemCount;
	}
	
	public int getGroupCreatorFlag() {
		return groupCreatorFlag;
	}

	public void setGroupCreatorFlag(int isGroupCreater) {
		this.groupCreatorFlag = isGroupCreater;
	}

	@Override
	public int getCount() {
		LogUtils.e("getCount = "+  ((members != null) ? (members.size() + getExtraItemCount()) : 0));
		// Extras only appear when at least one member exists; a null or empty list gives zero
		// cells.
		return  ((members != null && members.size() > 0) ? (members.size() + getExtraItemCount()) : 0);
	}

	@Override
	public Object getItem(int position) {
		// The add, remove and padding cells return null.
		return (members != null && members.size() > 0 && position < members.size()) ? members.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		LogUtils.i("getView:" + position);
		ViewHolder holder = null;
		if(convertView == null){			
			convertView = inflater.inflate(R.layout.activity_edit_group_item, null);
			holder = new ViewHolder();
			holder.headIcon = (ImageView) convertView.findViewById(R.id.head); 
			holder.name = (TextView) convertView.findViewById(R.id.name); 
			holder.deleteButton = (ImageView) convertView.findViewById(R.id.deleteButton); 
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder) convertView.getTag();
			// Only padding cells in delete mode install a click listener, so a recycled view is
			// cleared first to keep the listener from carrying over to other cells.
			convertView.setOnClickListener(null);
			convertView.setClickable(false);
		}
		
		// Visibility is reset because an earlier bind may have hidden these views on a recycled
		// row.
		holder.headIcon.setVisibility(View.VISIBLE);
		holder.name.setVisibility(View.VISIBLE);
		holder.deleteButton.setVisibility(View.VISIBLE);
		
		if(members == null){
			holder.headIcon.setVisibility(View.INVISIBLE);
			holder.name.setVisibility(View.INVISIBLE);
			holder.deleteButton.setVisibility(View.INVISIBLE);
		}else if(members != null && position < members.size()){
			// Members are cast to Friend, so the list must hold only Friend objects.
			Friend userSimpleInfo = (Friend) members.get(position);
			if(userSimpleInfo != null){
				holder.name.setText(userSimpleInfo.getName());
				String imgURL = userSimpleInfo.getIcon();
				if(!UrlUtils.isAbsoluteUrl(imgURL)){
					imgURL = ApiClient.getBaseUrl() + imgURL;
				}
				ImageLoader.getInstance().displayImage(imgURL,holder.headIcon,defaultOptions);
				// The current user never gets a delete badge, even in delete mode.
				if(deleteMode && userSimpleInfo.getOwnerid() != MCRPStudentApplication.getInstance().getCurrentUserId()){
					holder.deleteButton.setVisibility(View.VISIBLE);
				}else{
					holder.deleteButton.setVisibility(View.GONE);
				}
			}		
			
		}else{
			//add/delete buttons or empty placeholders
			if(chatType == 1 || members == null || (position != members.size() && position != members.size() + 1)){
				// Cells other than the add slot (size) and the remove slot (size + 1), and every
				// extra cell when chatType is 1, are drawn as blank placeholders.
				holder.headIcon.setVisibility(View.INVISIBLE);
				holder.name.setVisibility(View.INVISIBLE);
				holder.deleteButton.setVisibility(View.INVISIBLE);
				if(deleteMode){
					// Tapping a blank cell while deleting leaves delete mode and redraws the grid.
					convertView.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							deleteMode = false;
							notifyDataSetChanged();
						}
					});
				}
			}else{
				// In delete mode both slots stay hidden; their icon and text are still set below
				// but not shown.
				if(deleteMode){
					holder.name.setVisibility(View.GONE);
					holder.headIcon.setVisibility(View.GONE);
				}
				if(position == members.size()){
					LogUtils.d("加号");
					holder.deleteButton.setVisibility(View.GONE);
					holder.headIcon.setImageResource(R.drawable.btn_plus_sign_normal);
					holder.name.setText(R.string.add);
				}else if(position == members.size() + 1){
					LogUtils.d("减号");
					holder.name.setText(R.string.delete);
					holder.deleteButton.setVisibility(View.GONE);
					holder.headIcon.setImageResource(R.drawable.btn_minus_sign_normal);
					// The remove slot is hidden in delete mode, when groupCreatorFlag is 1, or
					// when the only member is someone other than the current user.
					if((members.size() == 1 && ((Friend) members.get(0)).getOwnerid() != MCRPStudentApplication.getCurrentUserId()) || deleteMode || groupCreatorFlag == 1){
						holder.name.setVisibility(View.GONE);
						holder.headIcon.setVisibility(View.GONE);
					}else{
						holder.name.setVisibility(View.VISIBLE);
						holder.headIcon.setVisibility(View.VISIBLE);
					}
				}	
			
			}
		}
		

		return convertView;
	}
	
	public boolean isDeleteMode(){
		return deleteMode;
	}
	
	/**
	 * Does not redraw; the caller must call notifyDataSetChanged for the change to show.
	 */
	public void setDeleteMode(boolean isDeleting){
		deleteMode = isDeleting;
	}

	public int getChatType() {
		return chatType;
	}

	public void setChatType(int groupChatType) {
		this.chatType = groupChatType;
	}
	
	
	private class ViewHolder {
		public ImageView headIcon;
		public TextView name;
		public ImageView deleteButton;
	}

}
