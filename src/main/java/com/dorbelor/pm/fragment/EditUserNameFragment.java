/*
 * Edits the user's display name, reusing the nickname layout and its edit and counter views with a
 * name hint and a 12-character cap. Setup follows the fragment lifecycle: onAttach keeps the
 * activity, onViewCreated finds the views, and onActivityCreated fills the field from cached user
 * info and installs the length watcher. updateName refuses an empty field and sends anything else
 * as "name" through ApiClient. On status "1", the name is written to the cached user info and to
 * the matching Friend row in the local user database before the screen closes.
 */
package com.dorbelor.pm.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import cn.zenlatra.media.ToastUtil;

import com.alibaba.fastjson.JSON;
import com.pelnodor.mcrp_student.R;
import com.dorbelor.pm.main.MCRPStudentApplication;
import com.dorbelor.pm.models.Friend;
import com.dorbelor.pm.models.JsonStatus;
import com.dorbelor.pm.models.NewUserInfo;
import com.dorbelor.pm.util.ApiClient;
import com.dorbelor.pm.util.LoadingDialog;

import java.util.HashMap;
import java.util.Map;

@SuppressWarnings("deprecation")
public class EditUserNameFragment extends Fragment {
	private EditText nameEdit;
	private TextView countView;
	private NewUserInfo userInfo;
	private int maxLength = 12;
	private Activity activity;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Same layout as the nickname screen, so the view ids below are the nickname ones.
		return inflater.inflate(R.layout.fragment_edit_userinfonickname_layout,
				container, false);
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		nameEdit = (EditText) view.findViewById(R.id.nickname_edit);
		nameEdit.setHint("请输入名字");
		countView = (TextView) view.findViewById(R.id.textCount);
	}
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		this.activity = activity;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		userInfo = MCRPStudentApplication.getInstance().getUserInfo();
		String name = "";
		if(userInfo != null){
			// Unlike the nickname, the stored name is not trimmed, so its full length counts
			// toward the cap: "Sam" leaves 9.
			name = userInfo.getName();
		}
		nameEdit.setText(name);
		nameEdit.requestFocus();
		nameEdit.setSelection(name.length());
		countView.setText(String.valueOf((maxLength - name.length())));
		
		nameEdit.addTextChangedListener(new TextWatcher() { 
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}
			@Override
			public void afterTextChanged(Editable s) {
				int count = nameEdit.getText().toString().length();
				if (count > maxLength) { 
					ToastUtil.showToastWithResource(activity, 0, R.string.prompt_edit_signature_again,
							0);
					// Pasting 15 characters keeps the first 12, toasts and moves the caret to 12.
					// The label shows 0 because both the nested watcher pass and this pass end at
					// or above the cap.
					nameEdit.setText(nameEdit.getText().toString().subSequence(0, maxLength));
					nameEdit.setSelection(maxLength);
				} 
				countView.setText(count > maxLength ? "0" : "" + (maxLength - count));
			}
		} );
	}
	
	public void updateName() {
		// Only an entirely empty field is refused, so a name of spaces is sent.
		if (nameEdit.getText().toString().equals("")) {
			Toast.makeText(activity, "名字不能为空!!!", Toast.LENGTH_SHORT).show();
		} else {
			Map<String, String> map = new HashMap<String, String>();
			map.put("name", nameEdit.getText().toString());
			sendUpdate(map);
		}
	}
	
	private void sendUpdate(Map<String, String> map) {
		ApiClient
				.getInstance()
				.updateMyInfo(MCRPStudentApplication.getCurrentUserId(),
						MCRPStudentApplication.getInstance().getSessionKey(),
						map, new com.lidroid.xutils.http.callback.RequestCallBack<String>() {
							@Override
							public void onStart() {
								super.onStart();
								if (activity != null
										&& !activity.isFinishing()) {
									LoadingDialog.show(getActivity(),
											"正在更新用户名字...");
								}
							}

							@Override
							public void onCancelled() {
								super.onCancelled();
								LoadingDialog.dismissDialog();
							}

							@Override
							public void onFailure(com.lidroid.xutils.exception.HttpException error, String msg) {
								com.lidroid.xutils.util.LogUtils.i("ExceptionCode : "
										+ error.getExceptionCode() + "; msg : "
										+ msg);
								LoadingDialog.dismissDialog();
							}

							@Override
							public void onSuccess(com.lidroid.xutils.http.ResponseInfo<String> responseinfo) {
								com.lidroid.xutils.util.LogUtils.i("updatename : " + responseinfo.result);
								if(responseinfo != null && !TextUtils.isEmpty(responseinfo.result)){
									JsonStatus jsonStatus = JSON.parseObject(responseinfo.result, JsonStatus.class);
									if (jsonStatus != null && jsonStatus.getStatus().equals("1")) {//Status 1
										userInfo.setName(nameEdit.getText().toString());
										MCRPStudentApplication.getInstance().setUserInfo(userInfo);
										try {
											// Finds the first Friend row whose ownerid equals the
											// user's ownerid, converted with Long.valueOf, and
											// renames it. When no row matches, nothing is written.
											Friend mDBUpdateFriend =(Friend) MCRPStudentApplication.getUserDb().findFirst(com.lidroid.xutils.db.sqlite.Selector.from(Friend.class).where("ownerid", "=", Long.valueOf(userInfo.getOwnerid())));
											if(mDBUpdateFriend != null){
												mDBUpdateFriend.setName(userInfo.getName());
												MCRPStudentApplication.getUserDb().saveOrUpdate(mDBUpdateFriend);
											}
										} catch (com.lidroid.xutils.exception.DbException e) {
											// A database error is only printed, and the toast and
											// finish below still run. The server and the cached
											// info then hold the new name while the row keeps the
											// old one.
											e.printStackTrace();
										}
										ToastUtil.showDefaultToast(activity,jsonStatus.getMessage(), Toast.LENGTH_SHORT);
										// Here the transition is applied before finish.
										MCRPStudentApplication.getInstance().applyRightTransition(getActivity());
										activity.finish();
									} else if (jsonStatus.getStatus().equals("0")) {//Status 0
										ToastUtil.showDefaultToast(activity,jsonStatus.getMessage(), Toast.LENGTH_SHORT);
									} else if (jsonStatus.getStatus().equals("3")) {//Status 3
										ToastUtil.showDefaultToast(activity,jsonStatus.getMessage(), Toast.LENGTH_SHORT);
									}
								}
								// Reached on every success path, including empty bodies and
								// statuses other than "1".
								LoadingDialog.dismissDialog();
							}
						});
	}
}
