/*
 * Lets the user pick one of three genders using check boxes that behave as a single choice, and
 * sends the choice to the server on each click. onActivityCreated reads the cached user info and
 * pre-checks the box matching its sex value (0, 1 or 2). onClick clears all boxes, checks the
 * tapped one and stores its value in sex. It then calls updateGender, which posts that value as
 * the "sex" field through postGender. Only a status "1" reply writes the new value back into the
 * cached user info; any non-empty reply finishes the host activity.
 */
package com.dorbelor.pm.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.Toast;

import com.pelnodor.mcrp_student.R;
import com.dorbelor.pm.main.MCRPStudentApplication;
import com.dorbelor.pm.models.JsonStatus;
import com.dorbelor.pm.models.NewUserInfo;
import com.dorbelor.pm.util.ApiClient;
import com.dorbelor.pm.util.LoadingDialog;
import cn.zenlatra.media.ToastUtil;

import java.util.HashMap;
import java.util.Map;

public class GenderFragment extends Fragment implements OnClickListener {
	/**
	 * Taken from onAttach; used for the dialog check, the toasts and finishing the screen.
	 */
	private Activity activity;
	
	private CheckBox femaleBox, maleBox, secretBox;
	/**
	 * Holds the pending selection; userInfo keeps the confirmed value until the server accepts the
	 * change.
	 */
	private int sex; // 性别

	private NewUserInfo userInfo;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_edit_userinfogender_layout,
				container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		femaleBox = (CheckBox) view.findViewById(R.id.cb_female);
		maleBox = (CheckBox) view.findViewById(R.id.cb_male);
		secretBox = (CheckBox) view.findViewById(R.id.cb_secret);
		femaleBox.setOnClickListener(this);
		maleBox.setOnClickListener(this);
		secretBox.setOnClickListener(this);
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

		sex = userInfo.getSex(); // 性别
		com.lidroid.xutils.util.LogUtils.i("" + sex);
		// Any value other than 0, 1 or 2 leaves every box unchecked.
		if (sex == 0)
			femaleBox.setChecked(true);
		else if (sex == 1)
			maleBox.setChecked(true);
		else if (sex == 2)
			secretBox.setChecked(true);
	}

	/**
	 * Tapping a CheckBox toggles it before onClick runs. Clearing all three and re-checking the
	 * tapped one leaves exactly one checked, even when the user taps the box that was already
	 * checked.
	 */
	public void clearChecks() {
		femaleBox.setChecked(false);
		maleBox.setChecked(false);
		secretBox.setChecked(false);
	}
	
	public void updateGender() {
		Map<String, String> map = new HashMap<String, String>();
		// The body carries only sex, as a string such as "1".
		map.put("sex", "" + sex);
		postGender(map);
	}
	
	
	private void postGender(final Map<String, String> map) {
		ApiClient.getInstance().updateMyInfo(MCRPStudentApplication.getCurrentUserId(), MCRPStudentApplication.getInstance().getSessionKey(), map, new com.lidroid.xutils.http.callback.RequestCallBack<String>() {
			@Override
			public void onStart() {
				super.onStart();
				
				if (activity != null && !activity.isFinishing()) {
					LoadingDialog.show(getActivity(), "正在更新用户性别...");
				}
			}

			@Override
			public void onCancelled() {
				super.onCancelled();
				LoadingDialog.dismissDialog();
			}

			@Override
			public void onFailure(com.lidroid.xutils.exception.HttpException error, String msg) {
				com.lidroid.xutils.util.LogUtils.i("ExceptionCode : " + error.getExceptionCode() + "; msg : " + msg);
				LoadingDialog.dismissDialog();
			}

			@Override
			public void onSuccess(com.lidroid.xutils.http.ResponseInfo<String> responseinfo) {
				com.lidroid.xutils.util.LogUtils.i("updateGender : " + responseinfo.result); 
				if (responseinfo != null && !TextUtils.isEmpty(responseinfo.result)) {
					JsonStatus jsonStatus = com.alibaba.fastjson.JSON.parseObject(responseinfo.result, JsonStatus.class);
					if (jsonStatus != null && jsonStatus.getStatus().equals("1")) {
						// The cached profile changes only after the server confirms, so a rejected
						// update keeps the old value.
						userInfo.setSex(sex);
						MCRPStudentApplication.getInstance().setUserInfo(userInfo);
						ToastUtil.showDefaultToast(activity, jsonStatus.getMessage(), Toast.LENGTH_SHORT);
					} else if (jsonStatus.getStatus().equals("0")) {
						ToastUtil.showDefaultToast(activity, jsonStatus.getMessage(), Toast.LENGTH_SHORT);
					} else if (jsonStatus.getStatus().equals("3")) {
						ToastUtil.showDefaultToast(activity, jsonStatus.getMessage(), Toast.LENGTH_SHORT);
					}

					// Runs for any non-empty reply, whatever its status, so a rejected update also
					// closes the screen after its toast.
					activity.finish();
					MCRPStudentApplication.getInstance().applyRightTransition(getActivity());
				}
				
				LoadingDialog.dismissDialog();
			}	
		});
	}

	@Override
	public void onClick(View v) {
		if (v == femaleBox) {
			clearChecks();
			femaleBox.setChecked(true);
			sex=0;
		} else if (v == maleBox) {
			clearChecks();
			maleBox.setChecked(true);
			sex=1;
		} else if (v == secretBox) {
			clearChecks();
			secretBox.setChecked(true);
			sex=2;
		}
	
		// Every tap sends a request, even when the chosen value is unchanged.
		updateGender();
	}
}
