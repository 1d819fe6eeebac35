/*
 * Feedback screen: a text box capped at 400 characters with a live counter of characters left, and
 * a submit method that sends non-empty text to the server as a report of type 6. The field and
 * counter are looked up in onActivityCreated, so submit relies on that having run. A status "1"
 * reply finishes the host activity with a right transition, while a network failure or any other
 * status shows a retry toast.
 */
package com.dorbelor.pm.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.Selection;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.pelnodor.mcrp_student.R;
import com.dorbelor.pm.main.MCRPStudentApplication;
import com.dorbelor.pm.models.JsonStatus;
import com.dorbelor.pm.util.ApiClient;
import com.dorbelor.pm.util.LoadingDialog;
import cn.zenlatra.media.ToastUtil;

/**
 * 意见反馈界面
 * 
 */
public class FeedbackFragment extends Fragment {
	private EditText feedbackEdit;
	private TextView sizeText;
	
	/**
	 * Drives both the truncation in the text watcher and the remaining count shown in sizeText.
	 */
	private int maxLength=400;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_edit_settingfeedback_layout,
				container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		feedbackEdit =(EditText)getView().findViewById(R.id.edit_userinfofeedback);
		sizeText = (TextView)getView().findViewById(R.id.edit_userinfofeedback_size);

		// Before any typing, the cursor sits at position 0 and the counter shows the full 400.
		feedbackEdit.requestFocus();
		feedbackEdit.setSelection(0);
		sizeText.setText(String.valueOf(maxLength));
		
		feedbackEdit.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

				// Reads the field itself, so len is the length after the change.
				Editable editable = feedbackEdit.getText();
				int len = editable.length();

				// For example, pasting up to 410 characters keeps the first 400. setText re-enters
				// this listener with length 400, and its else branch sets the counter to 0. The
				// cursor then returns to its old end, clamped to 400.
				if (len > maxLength) {
					int selEndIndex = Selection.getSelectionEnd(editable);
					String str = editable.toString();
					// 截取新字符串
					String newStr = str.substring(0, maxLength);
					feedbackEdit.setText(newStr);
					editable = feedbackEdit.getText();

					// 新字符串的长度
					int newLen = editable.length();
					// 旧光标位置超过字符串长度
					if (selEndIndex > newLen) {
						selEndIndex = editable.length();
					}
					// 设置新光标所在的位置
					Selection.setSelection(editable, selEndIndex);

				}else{
					// For example, 150 characters typed leaves 250 shown.
					sizeText.setText(String.valueOf(maxLength-len));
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



	public void submit() {
		// Returns quietly when detached, because getResources and the toast need an attached
		// activity.
		if (getActivity() == null)
			return;

		String feedback = feedbackEdit.getText().toString();
		if (!TextUtils.isEmpty(feedback)) {
			sendFeedback(6, feedback);
		} else {
			Toast.makeText(getActivity(),
					getResources().getString(R.string.userinfo_feedback_label),
					Toast.LENGTH_SHORT).show();
		}
	}


	private void sendFeedback(int type, String content) {
		// The current user ID is passed twice: with the session key, and again as the third
		// argument to sendReport.
		ApiClient.getInstance().sendReport(MCRPStudentApplication.getInstance().getCurrentUserId(),MCRPStudentApplication.getInstance().getSessionKey(),
				MCRPStudentApplication.getInstance().getCurrentUserId(), type, content, new com.lidroid.xutils.http.callback.RequestCallBack<String>() {

					@Override
					public void onStart() {
						super.onStart();

						if(getActivity()!=null&&!getActivity().isFinishing()) {
							LoadingDialog.show(getActivity(), "正在努力提交...");
						}
					}

					@Override
					public void onCancelled() {
						super.onCancelled();
						LoadingDialog.dismissDialog();
					}

					@Override
					public void onFailure(com.lidroid.xutils.exception.HttpException exception, String msg) {
						// The dialog is dismissed before the activity check so it closes even if
						// the fragment has detached.
						LoadingDialog.dismissDialog();
						if (getActivity() == null)
							return;
						ToastUtil.showDefaultToast(getActivity(), "网络不给力，重新试试！", Toast.LENGTH_SHORT);
					}

					@Override
					public void onSuccess(com.lidroid.xutils.http.ResponseInfo<String> ResponseInfo) {
						LoadingDialog.dismissDialog();
						if (getActivity() == null)
							return;
						com.lidroid.xutils.util.LogUtils.e(ResponseInfo.result);
						// An empty body shows no message at all; only a parsed status "1" counts
						// as success.
						if(!TextUtils.isEmpty(ResponseInfo.result)){
							JsonStatus jsonstatus = com.alibaba.fastjson.JSON.parseObject(ResponseInfo.result, JsonStatus.class);
							if(jsonstatus!=null&&jsonstatus.getStatus().equals("1")){
								ToastUtil.showDefaultToast(getActivity(), "反馈成功!", Toast.LENGTH_SHORT);
								// The activity is finished first, then the right transition is
								// applied to it.
								getActivity().finish();
								MCRPStudentApplication.getInstance().applyRightTransition(getActivity());
							}else{
								ToastUtil.showDefaultToast(getActivity(), "网络不给力，重新试试！", Toast.LENGTH_SHORT);
							}
						}
					}
				});
	}


}
