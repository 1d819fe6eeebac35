/*
 * Lets the user write a verification message and send a friend request to the person passed in the
 * host activity's intent. onActivityCreated reads that friend, prefills the message with the
 * user's nickname or name, and adds a watcher that cuts the text to maxLength characters. onClick
 * checks the text and the network, hands the request to AddFriendManager, then closes the host
 * activity.
 */
package com.dorbelor.pm.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.Selection;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.pelnodor.mcrp_student.R;
import com.dorbelor.pm.main.AddFriendManager;
import com.dorbelor.pm.main.MCRPStudentApplication;
import com.dorbelor.pm.models.Friend;
import com.dorbelor.pm.models.NewUserInfo;
import com.dorbelor.pm.util.NetworkUtils;
import cn.zenlatra.media.ToastUtil;

/**
 * 
 * ClassName: AddFriendFragment Function: 发送好友验证请求Fragment
 *
 */
public class AddFriendFragment extends Fragment implements View.OnClickListener {

	private EditText requestText;
	private Button sendButton;
	private Friend friend;

	//edittext最大长度
	private int maxLength = 10;
	
	/**
	 * Host activity saved in onAttach; onClick uses it as the context for the network check.
	 */
	private Activity activity;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(
				R.layout.fragment_edit_userinfoaddfriend_layout, container,
				false);
	}
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		this.activity = activity;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		requestText = (EditText) view.findViewById(R.id.edtTxt_request_text);
		sendButton = (Button) view.findViewById(R.id.btn_send_add_request);
		sendButton.setOnClickListener(this);
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		if(getActivity().getIntent() != null){
			// This friend's owner id becomes the request target in onClick; the field stays null
			// if the intent is missing.
			friend = (Friend) getActivity().getIntent().getSerializableExtra("friendinfo_key");
		}
		
		NewUserInfo mUserInfo = MCRPStudentApplication.getInstance().getUserInfo();
		if(mUserInfo != null){
			String name = "";
			// A nickname that is blank after trimming falls back to the real name, so the greeting
			// uses whichever of the two is set.
			if(TextUtils.isEmpty(mUserInfo.getNickname().trim())){
				name = mUserInfo.getName();
			}else{
				name = mUserInfo.getNickname();
			}
			// The greeting is set before the watcher below is added, so a greeting longer than
			// maxLength stays whole until the next edit triggers truncation.
			requestText.setText("我是" + name);
		}
		
		//添加文本改变监听
		requestText.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				Editable editable =requestText.getText();
				int len = editable.length();
				
				// Example with maxLength 10: pasting so the text reaches 14 characters with the
				// cursor at 14 keeps the first 10 and moves the cursor to 10, while a cursor at 3
				// stays at 3. setText runs this callback again, but the new length equals
				// maxLength, so this branch is not entered a second time.
				if(len > maxLength){
					int selEndIndex = Selection.getSelectionEnd(editable);
					String str = editable.toString();
					//截取新字符串
					String newStr = str.substring(0, maxLength);
					requestText.setText(newStr);
					// setText replaces the Editable, so the new one is fetched before the cursor
					// is placed on it.
					editable = requestText.getText();
					
					//新字符串的长度
					int newLen = editable.length();
					//旧光标位置超过字符串长短
					if(selEndIndex > newLen){
						selEndIndex = editable.length();
					}
					//设置新光标所在的位置
					Selection.setSelection(editable, selEndIndex);
				}
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				
			}
		});
		
	}

	// 处理点击事件
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.btn_send_add_request:
			// Only a completely empty message is rejected; text made only of spaces is sent.
			if (TextUtils.isEmpty(requestText.getText().toString())) {
				ToastUtil.showDefaultToast(getActivity(), "请填写验证信息...", Toast.LENGTH_SHORT);
			} else {
				// 判断网络是否正常
				if (!NetworkUtils.isNetworkAvailable(activity)) {
					ToastUtil.showDefaultToast(getActivity(), "请检查网络设置",
							Toast.LENGTH_SHORT);
					return;
				}
				// 发送好友验证请求
				AddFriendManager.getInstance()
						.sendAddFriendRequest(MCRPStudentApplication.getInstance().getCommunicationId(),friend.getOwnerid(), MCRPStudentApplication
								.getInstance().getSessionKey(), requestText.getText().toString());
				
				// This toast is shown as soon as the request is handed off; nothing returned by
				// sendAddFriendRequest is checked here.
				ToastUtil.showDefaultToast(getActivity(), "已成功发送验证消息...", Toast.LENGTH_SHORT);
				
				//发送完跳转界面
				getActivity().finish();
				// The transition is applied right after finish, on the same activity.
				MCRPStudentApplication.getInstance().applyRightTransition(getActivity());
				
			}
			break;
		default:
			break;
		}
	}
}
