/*
 * Searches users by the name typed into the search box and opens the new-friends screen with the
 * results. search() reads the box, rejects empty input and calls ApiClient.searchUserByName. Its
 * callback shows a loading dialog while the request runs and a toast on failure or a non-success
 * status. On success it starts ContactsNewFriendsActivity with the results and the query in its
 * extras.
 */
package com.dorbelor.pm.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.pelnodor.mcrp_student.R;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.dorbelor.pm.activity.ContactsNewFriendsActivity;
import com.dorbelor.pm.main.MCRPStudentApplication;
import com.dorbelor.pm.models.Friend;
import com.dorbelor.pm.models.JsonResultFriendList;
import com.dorbelor.pm.util.ApiClient;
import com.dorbelor.pm.util.LoadingDialog;
import cn.zenlatra.media.ToastUtil;

import java.util.ArrayList;

public class SearchFriendsFragment extends Fragment {

	private EditText searchEdit;
	/**
	 * Host activity saved in onAttach; the search callbacks use it for toasts, the loading dialog
	 * and starting the next screen.
	 */
	private Activity activity;
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		this.activity = activity;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_edit_userinfoaddfriends_layout, container,false);
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// search() reads this field, so it must be called only after this lookup.
		searchEdit = (EditText)getView().findViewById(R.id.userinfo_addfriends_search_edittext);
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == Activity.RESULT_OK) {
			data.getExtras();
		}
	}


	/*
	 * 搜索用户
	 */
	public void search() {
		final String search = searchEdit.getText().toString();
		
		// Only a completely empty query is rejected.
		if(TextUtils.isEmpty(search)){
			ToastUtil.showDefaultToast(activity, "请输入搜索内容！！！", Toast.LENGTH_SHORT);
		}else {
			ApiClient.getInstance().searchUserByName(MCRPStudentApplication.getCurrentUserId(), MCRPStudentApplication.getInstance().getSessionKey(), search,
					new RequestCallBack<String>() {
						
						@Override
						public void onStart() {
							super.onStart();
							// The dialog opened here is dismissed on the failure path and at the
							// end of every success path.
							LoadingDialog.show(activity,"正在提交请求...");
						}
						
						@Override
						public void onFailure(HttpException error, String message) {
							com.lidroid.xutils.util.LogUtils.i(message);
							ToastUtil.showDefaultToast(activity, "请求失败，请重试...", Toast.LENGTH_SHORT);
							LoadingDialog.dismissDialog();
						}
						
						@Override
						public void onSuccess(ResponseInfo<String> responseinfo) {
							com.lidroid.xutils.util.LogUtils.i(responseinfo.result);
							
							// An empty or missing body skips parsing and shows no message; only
							// the dialog is dismissed.
							if(responseinfo != null && !TextUtils.isEmpty(responseinfo.result)){
								JsonResultFriendList jsonResultFriendList = JSON.parseObject(responseinfo.result, JsonResultFriendList.class);

								// 判断请求是否成功
								if (jsonResultFriendList != null && jsonResultFriendList.getStatus().equals("1")) {
									// Status "1" means the search succeeded; if the data list is
									// null, the callback ends without opening the next screen.
									ArrayList<Friend> jsonFriendList = jsonResultFriendList.getData();
									// 查找到了结果
									if (jsonFriendList != null) {
										Intent intent = new Intent(activity,
												ContactsNewFriendsActivity.class);
										Bundle bundle = new Bundle();
										ArrayList userLis = new ArrayList();
										userLis.add(jsonFriendList);
										// The query and the index 1 are sent along with the
										// results in the same bundle.
										bundle.putParcelableArrayList(
												"friendinfo_list", userLis);
										bundle.putSerializable(
												"friendinfo_index_one_stranger_search",
												search);
										bundle.putSerializable(
												"friendinfo_index", 1);
										intent.putExtras(bundle);
										startActivity(intent);
										MCRPStudentApplication.getInstance().applyLeftTransition(activity);
									}
								} else {
									// A non-success reply shows the server's message, or a generic
									// retry message when the body could not be parsed into a
									// result.
									if(jsonResultFriendList != null){
										ToastUtil.showDefaultToast(activity, jsonResultFriendList.getMessage(), Toast.LENGTH_SHORT);
									}else{
										ToastUtil.showDefaultToast(activity, "请求失败，请重试...", Toast.LENGTH_SHORT);
									}
								}
							}
							LoadingDialog.dismissDialog();
						}
					});
		}
	}
}
