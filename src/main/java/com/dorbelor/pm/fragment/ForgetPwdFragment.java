/*
 * Lets the user enter a new password twice, checks it, and submits it with the phone number and
 * verification code held by the hosting ForgetPwdActivity. The click handler finish does the
 * checks and then calls resetPassword. The request callback shows a loading dialog while the
 * request runs and parses the JSON reply. On status "1" it opens LoginByNumberActivity and closes
 * the host; on "3" it reports a bad code; any other outcome shows a generic failure toast.
 */
package com.dorbelor.pm.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.alibaba.fastjson.JSON;
import com.pelnodor.mcrp_student.R;
import com.dorbelor.pm.activity.ForgetPwdActivity;
import com.dorbelor.pm.activity.LoginByNumberActivity;
import com.dorbelor.pm.models.JsonStatus;
import com.dorbelor.pm.util.ApiClient;
import com.dorbelor.pm.util.LoadingDialog;
import com.dorbelor.pm.util.RegexUtils;
import cn.zenlatra.media.ToastUtil;

/**
 * Description:设置密码
 */
public class ForgetPwdFragment extends BaseFragment {

	/**
	 * Despite its id, this field holds the first entry of the new password.
	 */
	@Bind(R.id.et_phonenumber)
	EditText et_phonenumber;
	/**
	 * Holds the repeated password, which must equal the first entry after trimming.
	 */
	@Bind(R.id.et_phonenumber_again)
	EditText et_phonenumber_again;

	public static int maxRetry = 3;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		// Inflated without a parent, so the layout's root layout parameters are not applied
		// against the container.
		View rootView = View.inflate(activity, R.layout.fragment_forget_pwd,
				null);
		ButterKnife.bind(ForgetPwdFragment.this, rootView);
		return rootView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Unbinding clears the bound views once the view is destroyed; the fields must not be used
		// after this.
		ButterKnife.unbind(this);
	}

	/**
	 * Posts the reset request and reacts to the reply; the only caller is finish, after the input
	 * has been validated.
	 */
	public void resetPassword(String mobile, String sendcode, String password) {
		ApiClient.getInstance().resetPassword(mobile, sendcode, password,
				new com.lidroid.xutils.http.callback.RequestCallBack<String>() {

					@Override
					public void onStart() {
						super.onStart();
						// Skips the dialog when the fragment has no activity or the activity is
						// already closing.
						if (activity != null && !activity.isFinishing())
							LoadingDialog.show(activity, "正在提交数据...");
					}

					@Override
					public void onCancelled() {
						super.onCancelled();
						LoadingDialog.dismissDialog();

					}

					@Override
					public void onFailure(com.lidroid.xutils.exception.HttpException error, String msg) {
						com.lidroid.xutils.util.LogUtils.e(msg);
						LoadingDialog.dismissDialog();
						ToastUtil.showDefaultToast(activity, "设置密码失败，请稍后重试...",
								Toast.LENGTH_SHORT);
					}

					@Override
					public void onSuccess(com.lidroid.xutils.http.ResponseInfo<String> responseInfo) {
						com.lidroid.xutils.util.LogUtils.e(responseInfo.result);
						LoadingDialog.dismissDialog();
						if (responseInfo != null
								&& !TextUtils.isEmpty(responseInfo.result)) {
							// The reply is parsed into JsonStatus and its status string is
							// compared case-insensitively. An empty body, a null status object or
							// any status other than "1" or "3" falls through to the generic
							// failure toast below.
							JsonStatus status = JSON
									.parseObject(responseInfo.result,
											JsonStatus.class);
							if (status != null
									&& status.getStatus().equalsIgnoreCase("1")) {
								// 设置密码成功
								ToastUtil.showDefaultToast(activity, "设置密码成功",
										Toast.LENGTH_SHORT);
								Intent intent = new Intent(activity,
										LoginByNumberActivity.class);
								// Finishing the host after starting the login screen keeps Back
								// from returning to the reset flow; the return stops the failure
								// toast.
								activity.startActivity(intent);
								activity.finish();
								return;
							}
							if (status != null
									&& status.getStatus().equalsIgnoreCase("3")) {
								// 验证码有误，请稍后重试...
								ToastUtil.showDefaultToast(activity,
										"验证码有误，请稍后重试...",
										Toast.LENGTH_SHORT);
								return;
							}

						}
						// 设置密码失败
						ToastUtil.showDefaultToast(activity, "设置密码失败，请稍后重试...",
								Toast.LENGTH_SHORT);
					}

				});
	}

	@OnClick(R.id.btn_bind_finish)
	public void finish(View v) {
		// Both entries are trimmed, so leading and trailing spaces never count toward length or
		// the match.
		String pwd = et_phonenumber.getEditableText().toString().trim();
		String pwd_again = et_phonenumber_again.getEditableText().toString()
				.trim();

		if (TextUtils.isEmpty(pwd)) {
			et_phonenumber.setError("密码要填上哦！");
			et_phonenumber.requestFocus();
			return;
		}

		// Example: "abc123" passes, while "abc12" (5 characters) and "abc_1234" (underscore) are
		// both rejected.
		if (!RegexUtils.matchesRegex(pwd, "^[A-Za-z0-9]{6,12}$")) {
			et_phonenumber.setError("密码为6-12位数字、字母组合！");
			et_phonenumber.requestFocus();
			return;
		}

		if (!pwd_again.equals(pwd)) {
			et_phonenumber_again.setError("两次输入密码不一致！");
			et_phonenumber_again.requestFocus();
			return;
		}
		// The host must be a ForgetPwdActivity, because the phone and code come from it; any other
		// host makes this cast fail.
		resetPassword(((ForgetPwdActivity) activity).getPhone(),
				((ForgetPwdActivity) activity).getCode(), pwd);

	}
}
