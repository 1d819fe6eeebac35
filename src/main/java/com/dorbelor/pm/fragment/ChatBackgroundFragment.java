/*
 * Lets the user pick a chat background from the fixed ChatConfig.chatBackgrounds list, either as
 * the global default or for one contact or group. newInstance packs the target into arguments.
 * onActivityCreated unpacks them, reads the saved choice from shared preferences, ticks it in the
 * grid and saves a new choice on each tap. An empty contact with group 0 uses the per-user global
 * key; any other target uses the per-conversation key from the application.
 */
package com.dorbelor.pm.fragment;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.pelnodor.mcrp_student.R;
import com.dorbelor.pm.main.MCRPStudentApplication;

import cn.zenlatra.config.ChatConfig;

/**
 * 聊天背景Fragment
 *
 */
public class ChatBackgroundFragment extends Fragment {
	
	private int groupId;
	private String contactKid;
	
	/**
	 * Passing a null or empty contactKid together with groupId 0 selects the global background
	 * rather than a conversation.
	 */
	public static Fragment newInstance(int groupId, String contactKid) {
		ChatBackgroundFragment fragment = new ChatBackgroundFragment();
		Bundle args = new Bundle();
		args.putInt("groupId", groupId);
		args.putString("contactKid", contactKid);
		fragment.setArguments(args);
		return fragment;
	}
	
	/**
	 * grid view图片显示配置
	 */
	private DisplayImageOptions displayOptions;
	private SharedPreferences preferences;
	private GridView gridView;
	private String selectedBackground;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_edit_settingchatbackground_layout, container,false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		Bundle args = getArguments();
		if (args != null) {
			groupId = args.getInt("groupId");
			contactKid = args.getString("contactKid");
		}
		// The options are built once per fragment instance and reused if onActivityCreated runs
		// again.
		if (displayOptions == null) {
			displayOptions = new DisplayImageOptions.Builder()
			.cacheInMemory(true)
			.cacheOnDisk(true)
			.considerExifParams(true)
			.build();
		}
		// The grid sits inside a pull-to-refresh wrapper; only its inner GridView gets the adapter
		// and click listener.
		PullToRefreshGridView mPullRefreshGridView = (PullToRefreshGridView)getView().findViewById(R.id.pull_refresh_grid);
		gridView = mPullRefreshGridView.getRefreshableView();
		ChatBackgroundAdapter adapter = new ChatBackgroundAdapter();
		
		preferences = MCRPStudentApplication.getInstance().getPreferences();
		
		//找到当前选择的背景
		if (TextUtils.isEmpty(contactKid) && groupId == 0) {
			//全局背景
			selectedBackground = preferences.getString(MCRPStudentApplication.getInstance().chatBackgroundKeyPrefix(MCRPStudentApplication.getInstance().getCurrentUserId()), ChatConfig.chatBackgrounds[0]);
		}else {
			//个人所在群或个人所在个人背景
			selectedBackground = preferences.getString(MCRPStudentApplication.getInstance().chatBackgroundKey(MCRPStudentApplication.getInstance().getCurrentUserId(),contactKid,groupId), ChatConfig.chatBackgrounds[0]);
		}
				
		// The saved value is matched against the list by equality; if nothing matches, the adapter
		// keeps position -1 and no tile is ticked. When nothing has been saved the default is
		// entry 0, so the first tile is ticked.
		if(!TextUtils.isEmpty(selectedBackground)){
			for(int i = 0; i < ChatConfig.chatBackgrounds.length; ++i){
				if(ChatConfig.chatBackgrounds[i].equals(selectedBackground)){
					adapter.setSelectedPosition(i);
					break;
				}
			}
		}
		
		gridView.setAdapter(adapter);
		// Each tap updates the tick at once, then writes the chosen entry with commit, which
		// stores it synchronously.
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View arg1, int position,
					long arg3) {
				((ChatBackgroundAdapter)parent.getAdapter()).setSelectedPosition(position);
				((ChatBackgroundAdapter)parent.getAdapter()).notifyDataSetChanged();
				// This uses the same target test as loading, so the value is written under the key
				// it is later read from.
				if (TextUtils.isEmpty(contactKid) && groupId == 0) {
					//全局背景
					preferences.edit().putString(MCRPStudentApplication.getInstance().chatBackgroundKeyPrefix(MCRPStudentApplication.getInstance().getCurrentUserId()), ChatConfig.chatBackgrounds[position]).commit();
				}else {
					//个人所在群或个人所在个人背景
					MCRPStudentApplication.getInstance().saveChatBackgroundKey(MCRPStudentApplication.getInstance().getCurrentUserId(),contactKid,groupId);
					preferences.edit().putString(MCRPStudentApplication.getInstance().chatBackgroundKey(MCRPStudentApplication.getInstance().getCurrentUserId(),contactKid,groupId), ChatConfig.chatBackgrounds[position]).commit();
				}
			}
			
		});
		
	}
	
	/**
	 * Adapter over the background list. It holds only the ticked position, and each tile shows the
	 * list entry at its index.
	 */
	public class ChatBackgroundAdapter extends BaseAdapter{

		/**
		 * -1 means no tile is ticked.
		 */
		private int selectedPosition = -1;
		
		public void setSelectedPosition(int position){
			selectedPosition = position;
		}
		
		@Override
		public int getCount() {
			return ChatConfig.chatBackgrounds.length;
		}

		@Override
		public Object getItem(int position) {
			return ChatConfig.chatBackgrounds[position];
		}

		@Override
		public long getItemId(int position) {
			return position;
		}
		
		
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// Rows are recycled through a ViewHolder kept in the view's tag, so each row looks up
			// its two image views only once.
			if(convertView == null){
				holder = new ViewHolder();
				convertView = getActivity().getLayoutInflater().inflate(R.layout.fragment_setting_chatbackground_item, parent, false);
				holder.image = (ImageView)convertView.findViewById(R.id.chatbackground_image);
				holder.selectIcon = (ImageView)convertView.findViewById(R.id.chatbackground_select);
				convertView.setTag(holder);
			}else{
				holder = (ViewHolder)convertView.getTag();
			}
			
			// Images load through the shared ImageLoader with the memory and disk caching set in
			// displayOptions.
			ImageLoader.getInstance().displayImage(ChatConfig.chatBackgrounds[position], holder.image, displayOptions);
			
			// Both branches are needed because a recycled row may still show the tick from the
			// position it last displayed.
			if(selectedPosition == position){
				holder.selectIcon.setVisibility(View.VISIBLE);
			}else{
				holder.selectIcon.setVisibility(View.GONE);
			}
			return convertView;
		}
		
		
		class ViewHolder{
			ImageView image;
			ImageView selectIcon;
		}
		
	}
}
