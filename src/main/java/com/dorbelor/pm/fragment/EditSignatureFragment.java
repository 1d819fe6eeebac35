/*
 * Edits the cached user's personal signature, kept in the user info "info" property, under a
 * 20-character cap with a live remaining count. The views found in onViewCreated are filled in
 * onActivityCreated, after onAttach has stored the host activity. updateSignature sends whatever
 * the field holds, empty text included, through ApiClient. Any non-empty server reply closes the
 * screen, and only status "1" also writes the new text into the application's cached user info.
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

import com.alibaba.fastjson.JSON;
import com.pelnodor.mcrp_student.R;
import com.dorbelor.pm.util.ApiClient;
import com.dorbelor.pm.util.LoadingDialog;
import cn.zenlatra.media.ToastUtil;
import com.dorbelor.pm.main.MCRPStudentApplication;
import com.dorbelor.pm.models.JsonStatus;
import com.dorbelor.pm.models.NewUserInfo;

import java.util.HashMap;
import java.util.Map;

@SuppressWarnings("deprecation")
public class EditSignatureFragment extends Fragment {
	private EditText signatureEdit;
	private TextView countView;
	private NewUserInfo userInfo;
	/**
	 * Cap on the signature length; longer input is cut back and the label stops at 0.
	 */
	private int maxLength = 20;
	private Activity activity;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(
				R.layout.fragment_edit_userinfosignature_layout, container,
				false);
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		signatureEdit = (EditText) view.findViewById(R.id.signature_edit);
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
		// Without cached user info, the field starts empty and the counter keeps its layout text
		// until the first edit.
		if (userInfo != null) {
			String signature = userInfo.getInfo().trim();
			signatureEdit.setText(signature);
			signatureEdit.requestFocus();
			signatureEdit.setSelection(signature.length());
			countView.setText("" + (maxLength - signature.length()));
		}
		
		signatureEdit.addTextChangedListener(new TextWatcher() { 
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
				int count = signatureEdit.getText().toString().length();
				if (count > maxLength) { 
					ToastUtil.showToastWithResource(activity, 0, R.string.prompt_edit_signature_again,
							0);
					// Re-triggers this watcher on the shortened text. For example, 23 characters
					// are cut to 20, the caret moves to the end and the label shows 0.
					signatureEdit.setText(signatureEdit.getText().toString().subSequence(0, maxLength));
					signatureEdit.setSelection(maxLength);
				} 
				countView.setText(count > maxLength ? "0" : "" + (maxLength - count));
			}
		} );
	}
	
	public void updateSignature() {
		// There is no empty check here, so an empty signature is sent as is.
		Map<String, String> map = new HashMap<String, String>();
		map.put("info", signatureEdit.getText().toString());
		sendUpdate(map);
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
									LoadingDialog.show(activity,
											"正在更新个性签名...");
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
								com.lidroid.xutils.util.LogUtils.i("updateSignature : " + responseinfo.result);
								if(responseinfo != null && !TextUtils.isEmpty(responseinfo.result)){
									JsonStatus jsonStatus = JSON.parseObject(responseinfo.result, JsonStatus.class);
									if (jsonStatus != null && jsonStatus.getStatus().equals("1")) {//Status 1
										// The cached info changes only on status "1", using the
										// field text at response time.
										userInfo.setInfo(signatureEdit.getText().toString());
										MCRPStudentApplication.getInstance().setUserInfo(userInfo);
										ToastUtil.showDefaultToast(activity,jsonStatus.getMessage(), Toast.LENGTH_SHORT);
									} else if (jsonStatus.getStatus().equals("0")) {//Status 0
										ToastUtil.showDefaultToast(activity,jsonStatus.getMessage(), Toast.LENGTH_SHORT);
									} else if (jsonStatus.getStatus().equals("3")) {//Status 3
										ToastUtil.showDefaultToast(activity,jsonStatus.getMessage(), Toast.LENGTH_SHORT);
									}
									// Runs for every parsed non-empty reply whatever its status,
									// after any toast has been shown.
									activity.finish();
									MCRPStudentApplication.getInstance().applyRightTransition(getActivity());
								}
								// Dismissed after finish, on every success path.
								LoadingDialog.dismissDialog();
							}
						});
	}
}
