/*
 * Lets the signed-in user change their password. The three fields are read when the submit button
 * is pressed and checked in a fixed order. The old and new passwords go out through ApiClient,
 * with the current user id and session key, only when every check passes. The request callback
 * shows and hides a loading dialog. A server status of "1" saves the account, logs out and opens
 * the number login screen, while other statuses only show the server's message.
 */
package com.dorbelor.pm.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import cn.zenlatra.util.AccountUtil;
import cn.zenlatra.media.ToastUtil;

import com.alibaba.fastjson.JSON;
import com.pelnodor.mcrp_student.R;
import com.dorbelor.pm.activity.LoginByNumberActivity;
import com.dorbelor.pm.main.MCRPStudentApplication;
import com.dorbelor.pm.models.JsonStatus;
import com.dorbelor.pm.util.ApiClient;
import com.dorbelor.pm.util.LoadingDialog;
import com.dorbelor.pm.util.RegexUtils;

@SuppressWarnings("deprecation")
public class ChangePasswordFragment extends Fragment {
	private EditText oldPasswordEdit;
	private EditText newPasswordEdit;
	private EditText confirmPasswordEdit;
	private Button submitButton;
	private Handler handler;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflates without attaching to the container, because the fragment manager adds the
		// returned view itself.
		return inflater.inflate(R.layout.fragment_edit_userinfopassword_layout,
				container, false);
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Views are looked up here rather than in onCreateView because getView() returns the
		// inflated layout only after onCreateView has returned.
		oldPasswordEdit = (EditText) getView().findViewById(R.id.old_password);
		newPasswordEdit = (EditText) getView().findViewById(R.id.new_password);
		confirmPasswordEdit = (EditText) getView().findViewById(R.id.confirm_password);
		submitButton = (Button) getView().findViewById(R.id.submit_password);
		handler = new Handler();
		
		submitButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				submitPassword();
			}
		});
	}
	
	public void submitPassword() {
		// Does nothing once the fragment is detached, since getString below needs a host activity.
		if(getActivity() != null){
			String oldPass = oldPasswordEdit.getText().toString();
			String newPass = newPasswordEdit.getText().toString();
			String confirmPass = confirmPasswordEdit.getText().toString();
			// 验证旧密码不为空
			if (TextUtils.isEmpty(oldPass)) {
				// Each failed check marks only its own field, moves focus there and returns. The
				// user therefore sees one error at a time, in the order old, new, format, confirm,
				// match. The message is wrapped in a black font tag and rendered through
				// Html.fromHtml.
				oldPasswordEdit.setError(Html.fromHtml("<font color=#000000>" + getString(R.string.old_password_isnull) + "</font>"));
				oldPasswordEdit.requestFocus();
				return;
			}
			// 验证新密码不为空
			if (TextUtils.isEmpty(newPass)) {
				newPasswordEdit.setError(Html.fromHtml("<font color=#000000>" + getString(R.string.new_password_isnull) + "</font>"));
				newPasswordEdit.requestFocus();
				return;
			}
			// Only 6 to 12 ASCII letters or digits pass: "abc123" is accepted, "abc12" is too
			// short and "abc_123" fails on the underscore. This check runs before the confirm
			// field is looked at.
			if (!RegexUtils.matchesRegex(newPass, "^[A-Za-z0-9]{6,12}$")){
				newPasswordEdit.setError(Html.fromHtml("<font color=#000000>密码为6-12位数字、字母组合！</font>"));
				newPasswordEdit.requestFocus();
				return;
			}
			// 验证确认密码不为空
			if (TextUtils.isEmpty(confirmPass)) {
				confirmPasswordEdit.setError(Html.fromHtml("<font color=#000000>" + getString(R.string.confirm_password_isnull) + "</font>"));
				confirmPasswordEdit.requestFocus();
				return;
			}
			// The comparison is case-sensitive, so "Abc123" against "abc123" is rejected as a
			// mismatch.
			if (!newPass.equals(confirmPass)) {// 两次新密码不相同
				confirmPasswordEdit.setError(Html.fromHtml("<font color=#000000>" + getString(R.string.confirm_password_error) + "</font>"));
				confirmPasswordEdit.requestFocus();
				return;
			}
			sendPasswordChange(oldPass, newPass);
		}
	}
	
	/**
	 * The request runs asynchronously and its results arrive in the callback methods below. Every
	 * callback except onStart ends by dismissing the loading dialog that onStart opens.
	 */
	public void sendPasswordChange(String oldPass, String newPass) {
		ApiClient.getInstance().changePassword(
				MCRPStudentApplication.getCurrentUserId(),
				MCRPStudentApplication.getInstance().getSessionKey(),
				oldPass, newPass, new com.lidroid.xutils.http.callback.RequestCallBack<String>() {
					@Override
					public void onStart() {
						super.onStart();
						// The dialog needs a live window, so it is skipped when the fragment is
						// detached or its activity is finishing.
						if (getActivity() != null
								&& !getActivity().isFinishing()) {
							LoadingDialog.show(getActivity(),
									"系统正在处理您的请求...");
						}
					}

					@Override
					public void onCancelled() {
						super.onCancelled();
						LoadingDialog.dismissDialog();
					}

					@Override
					public void onFailure(com.lidroid.xutils.exception.HttpException error, String msg) {
						// Failures are only logged, and the user sees nothing beyond the dialog
						// closing.
						com.lidroid.xutils.util.LogUtils.i("ExceptionCode : "
								+ error.getExceptionCode() + "; msg : "
								+ msg);
						LoadingDialog.dismissDialog();
					}

					@Override
					public void onSuccess(com.lidroid.xutils.http.ResponseInfo<String> responseinfo) {
						com.lidroid.xutils.util.LogUtils.i("repass : " + responseinfo.result);
						// An empty or missing body skips all handling but still reaches the
						// dismiss at the end.
						if(responseinfo != null && !TextUtils.isEmpty(responseinfo.result)){
							JsonStatus jsonStatus = JSON.parseObject(responseinfo.result, JsonStatus.class);
							if (jsonStatus != null && "1".equals(jsonStatus.getStatus())) {//Status 1
								// The account is saved first and logout(true) runs next. Both
								// happen even when the fragment is detached, because only the
								// screen change below depends on getActivity().
								AccountUtil.saveAccount(MCRPStudentApplication.getInstance(), MCRPStudentApplication.getInstance().getStudentIdAccount());
								MCRPStudentApplication.getInstance().logout(true);
								if (getActivity() != null) {
								ToastUtil.showDefaultToast(getActivity(),jsonStatus.getMessage(), Toast.LENGTH_SHORT);
								// The login screen is started before the current activity is
								// finished, and the transition is applied last.
								Intent intent = new Intent(getActivity(),LoginByNumberActivity.class);
								intent.putExtra("userinfo_isOnceLogin", true);
								startActivity(intent);
								getActivity().finish();
								MCRPStudentApplication.getInstance().applyRightTransition(getActivity());
								}
							} else if (getActivity() == null) {//detached: no toast
							} else if (jsonStatus != null && "0".equals(jsonStatus.getStatus())) {//Status 0
								// Status "0" uses the default toast, while "3" and "2" use
								// showToast with a 0 argument. Any other status shows nothing.
								ToastUtil.showDefaultToast(getActivity(),jsonStatus.getMessage(), Toast.LENGTH_SHORT);
							} else if (jsonStatus != null && "3".equals(jsonStatus.getStatus())) {//Status 3
								ToastUtil.showToast(getActivity(), 0,jsonStatus.getMessage(), Toast.LENGTH_SHORT);
							} else if (jsonStatus != null && "2".equals(jsonStatus.getStatus())) {//Status 2
								ToastUtil.showToast(getActivity(), 0,jsonStatus.getMessage(), Toast.LENGTH_SHORT);
							}
						}
						// Reached on every success path, including empty bodies and unknown
						// statuses.
						LoadingDialog.dismissDialog();
					}
				});
	}
}
