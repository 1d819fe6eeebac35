/*
 * Lets the user report one of four kinds of target by choosing a reason from a list and typing a
 * message of up to 50 characters. onCreate reads the report kind and target id from the intent
 * extras, caps the message length with a text watcher, and records the tapped reason row. The
 * submit button sends the message and the reason code (row plus one) through the matching
 * ApiClient call. Every call uses the same callback pattern: a loading dialog while the request
 * runs, a toast with the outcome, and closing the screen when the reply status is "1".
 */
package com.dorbelor.pm.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.Selection;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.pelnodor.mcrp_student.R;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.dorbelor.pm.adapter.ReportReasonAdapter;
import com.dorbelor.pm.util.ApiClient;
import cn.zenlatra.media.ToastUtil;
import com.dorbelor.pm.util.LoadingDialog;
import com.dorbelor.pm.main.MCRPStudentApplication;
import com.dorbelor.pm.models.JsonStatus;

public class ReportActivity extends BaseActivity implements
		View.OnClickListener {

	/**
	 * Free-text part of the report; its text is read only when submit is pressed.
	 */
	private EditText messageEdit;
	/**
	 * Shows how many characters are left, as maxMessageLength minus the current length.
	 */
	private TextView remainingCountView;

	/**
	 * Zero-based row of the chosen reason; it starts at 0, so the first reason is sent if the user
	 * never taps a row.
	 */
	private int selectedPosition = 0;
	/**
	 * Hard cap on the message; longer text is cut back to this length by the watcher.
	 */
	private int maxMessageLength = 50;

	/**
	 * Report kind, 0 to 3; -1 marks a missing kind, and with -1 or any other value the submit
	 * button does nothing.
	 */
	private int reportType = -1;
	/**
	 * Id of the reported item; it stays 0 when there are no extras or the key for the kind is
	 * absent.
	 */
	private long targetId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The layout must be set before any findViewById call below.
		setContentView(R.layout.activity_report_layout);

		((TextView)findViewById(R.id.topbar_title)).setText(R.string.report);

		// The top bar's left and right buttons are reused as cancel and submit.
		Button backButton = (Button) findViewById(R.id.leftButton);
		Button doneButton = (Button) findViewById(R.id.rightButton);
		backButton.setBackgroundResource(android.R.color.transparent);
		doneButton.setBackgroundResource(android.R.color.transparent);

		doneButton.setVisibility(View.VISIBLE);
		doneButton.setText(R.string.submit);
		backButton.setText(R.string.cancel);

		// Both buttons are told apart by view id in onClick.
		backButton.setOnClickListener(this);
		doneButton.setOnClickListener(this);


		// 获取IntentActivity传递的参数
		Intent intent = this.getIntent();
		// getExtras returns null when the activity was started without extras; reportType then
		// stays -1.
		Bundle bundle = intent.getExtras();
		if(bundle != null){
			// Each kind reads its id under a different key: 0 Act_Id, 1 Notice_Id, 2 User_Id, 3
			// Vote_Id.
			reportType = bundle.getInt("Report_Type",-1);

			if(reportType == 0){
				targetId = bundle.getLong("Act_Id",0);
			}else if(reportType == 1){
				targetId = bundle.getLong("Notice_Id",0);
			}else if(reportType == 2){
				targetId = bundle.getLong("User_Id",0);
			}else if(reportType == 3){
				targetId = bundle.getLong("Vote_Id",0);
			}
		}


		messageEdit = (EditText) this
				.findViewById(R.id.report_instruction_edit_message);
		remainingCountView = (TextView) this
				.findViewById(R.id.report_instruction_edit_message_size);

		messageEdit.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
									  int count) {

				// Reads the field's live text rather than s, so the check still works after
				// setText below replaces the text.
				Editable editable = messageEdit.getText();
				int len = editable.length();

				// Example: pasting to 53 characters cuts the text to the first 50; that setText
				// fires this watcher again with length 50, which takes the else branch and shows
				// 0.
				if (len > maxMessageLength) {
					// The cursor end is saved before setText, because setText resets the
					// selection.
					int selEndIndex = Selection.getSelectionEnd(editable);
					String str = editable.toString();
					// 截取新字符串
					String newStr = str.substring(0, maxMessageLength);
					messageEdit.setText(newStr);
					editable = messageEdit.getText();

					// 新字符串的长度
					int newLen = editable.length();
					// 旧光标位置超过字符串长度
					if (selEndIndex > newLen) {
						// Example: a cursor at 53 is clamped to 50, the end of the cut text.
						selEndIndex = editable.length();
					}
					// 设置新光标所在的位置
					Selection.setSelection(editable, selEndIndex);
				}else{
					// Example: 12 characters shows 38.
					remainingCountView.setText(String.valueOf(maxMessageLength-len));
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


		ListView mListView = (ListView)findViewById(R.id.mReportListView);
		// The adapter keeps its own copy of the selected row, set through setSelectedPosition.
		ReportReasonAdapter mAdapter = new ReportReasonAdapter(this);
		mListView.setAdapter(mAdapter);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

				ReportReasonAdapter adapter = (ReportReasonAdapter) parent.getAdapter();
				adapter.setSelectedPosition(position);
				// This copy is the one read at submit time.
				selectedPosition = position;
			}
		});
	}

	@Override
	public void onClick(View v) {

		// Cancel closes the screen without sending anything.
		if (v.getId() == R.id.leftButton) {
			this.finish();
			// The transition is applied right after finish.
			MCRPStudentApplication.getInstance().applyRightTransition(this);
		} else if (v.getId() == R.id.rightButton) {
			// The message may be empty; the reason code is the row plus one, so the first row
			// sends 1.
			if(reportType == 0){
				submitActReport(messageEdit.getEditableText().toString(), selectedPosition+1);
			}else if(reportType == 1){
				submitNoticeReport(messageEdit.getEditableText().toString(), selectedPosition+1);
			}else if(reportType == 2){
				submitUserReport(messageEdit.getEditableText().toString(), selectedPosition+1);
			}else if(reportType == 3){
				submitVoteReport(messageEdit.getEditableText().toString(), selectedPosition+1);
			}
		}
	}

	/**
	 * 提交活动举报信息
	 * @param content
	 * @param type
	 */
	private void submitActReport(String content,final int type){

		// Activity reports pass the reason code cast to long; the other three calls pass the int.
		ApiClient.getInstance().createActivityReport(
				MCRPStudentApplication.getInstance().getCurrentUserId(),
				MCRPStudentApplication.getInstance().getSessionKey(),
				targetId,
				(long) type,
				content,
				new RequestCallBack<String>() {
					@Override
					public void onStart() {
						super.onStart();
						// The dialog is shown only while the activity is not finishing.
						if (ReportActivity.this != null
								&& ReportActivity.this.isFinishing() == false) {
							LoadingDialog.show(ReportActivity.this, "正在努力提交...");
						}
					}

					@Override
					public void onCancelled() {
						super.onCancelled();
						// The dialog is dismissed on cancel as well, so it does not stay on
						// screen.
						LoadingDialog.dismissDialog();
					}
					@Override
					public void onFailure(HttpException exception, String msg) {

						LoadingDialog.dismissDialog();

						ToastUtil.showDefaultToast(
								getApplicationContext(), "网络不给力，重新试试！",
								Toast.LENGTH_SHORT);
					}

					// The dialog is dismissed first in every success path.
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {

						LoadingDialog.dismissDialog();

						com.lidroid.xutils.util.LogUtils.e(responseInfo.result);
						// An empty body dismisses the dialog but shows no toast and leaves the
						// screen open.
						if (!TextUtils.isEmpty(responseInfo.result)) {

							JsonStatus jsonstatus = JSON.parseObject(
									responseInfo.result, JsonStatus.class);

							// Only status "1" counts as success; the screen then closes with the
							// same transition as cancel.
							if((jsonstatus!=null)&&(jsonstatus.getStatus().equals("1")))
							{
								ToastUtil.showDefaultToast(
										getApplicationContext(),
										"举报成功！客服人员将尽快处理。",
										Toast.LENGTH_SHORT);
								ReportActivity.this.finish();
								MCRPStudentApplication.getInstance().applyRightTransition(ReportActivity.this);
							}
							else
							{
								// A null parse result or any other status shows the same message
								// as a network failure, and the screen stays open for a retry.
								ToastUtil.showDefaultToast(
										getApplicationContext(), "网络不给力，重新试试！",
										Toast.LENGTH_SHORT);
							}
						}
					}
				});

	}


	/**
	 * 提交通知举报信息
	 * @param content
	 * @param type
	 */
	private void submitNoticeReport(String content,int type){

		// Same flow as the activity report, sent through reportCircleNotice.
		ApiClient.getInstance().reportCircleNotice(
				MCRPStudentApplication.getInstance().getCurrentUserId(),
				MCRPStudentApplication.getInstance().getSessionKey(),
				targetId,
				type,
				content,
				new RequestCallBack<String>() {
					@Override
					public void onStart() {
						super.onStart();
						if (ReportActivity.this != null
								&& ReportActivity.this.isFinishing() == false) {
							LoadingDialog.show(ReportActivity.this, "正在努力提交...");
						}
					}

					@Override
					public void onCancelled() {
						super.onCancelled();
						LoadingDialog.dismissDialog();
					}
					@Override
					public void onFailure(HttpException exception, String msg) {

						LoadingDialog.dismissDialog();

						ToastUtil.showDefaultToast(
								getApplicationContext(), "网络不给力，重新试试！",
								Toast.LENGTH_SHORT);
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {

						LoadingDialog.dismissDialog();

						com.lidroid.xutils.util.LogUtils.e(responseInfo.result);
						if (!TextUtils.isEmpty(responseInfo.result)) {

							JsonStatus jsonstatus = JSON.parseObject(
									responseInfo.result, JsonStatus.class);

							if((jsonstatus!=null)&&(jsonstatus.getStatus().equals("1")))
							{
								ToastUtil.showDefaultToast(
										getApplicationContext(),
										"举报成功！客服人员将尽快处理。",
										Toast.LENGTH_SHORT);
								ReportActivity.this.finish();
								MCRPStudentApplication.getInstance().applyRightTransition(ReportActivity.this);
							}
							else
							{
								ToastUtil.showDefaultToast(
										getApplicationContext(), "网络不给力，重新试试！",
										Toast.LENGTH_SHORT);
							}
						}
					}
				});

	}


	/**
	 * 用户举报信息
	 * @param content
	 * @param type
	 */
	private void submitUserReport(String content,int type){
		// Same flow, used for reports of kind 2, sent through sendReport.
		ApiClient.getInstance().sendReport(
				MCRPStudentApplication.getInstance().getCurrentUserId(),
				MCRPStudentApplication.getInstance().getSessionKey(),
				targetId,
				type,
				content,
				new RequestCallBack<String>() {
					@Override
					public void onStart() {
						super.onStart();
						if (ReportActivity.this != null
								&& ReportActivity.this.isFinishing() == false) {
							LoadingDialog.show(ReportActivity.this, "正在努力提交...");
						}
					}

					@Override
					public void onCancelled() {
						super.onCancelled();
						LoadingDialog.dismissDialog();
					}
					@Override
					public void onFailure(HttpException exception, String msg) {

						LoadingDialog.dismissDialog();

						ToastUtil.showDefaultToast(
								getApplicationContext(), "网络不给力，重新试试！",
								Toast.LENGTH_SHORT);
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {

						LoadingDialog.dismissDialog();

						com.lidroid.xutils.util.LogUtils.e(responseInfo.result);
						if (!TextUtils.isEmpty(responseInfo.result)) {

							JsonStatus jsonstatus = JSON.parseObject(
									responseInfo.result, JsonStatus.class);

							if((jsonstatus!=null)&&(jsonstatus.getStatus().equals("1")))
							{
								ToastUtil.showDefaultToast(
										getApplicationContext(),
										"举报成功！客服人员将尽快处理。",
										Toast.LENGTH_SHORT);
								ReportActivity.this.finish();
								MCRPStudentApplication.getInstance().applyRightTransition(ReportActivity.this);
							}
							else
							{
								ToastUtil.showDefaultToast(
										getApplicationContext(), "网络不给力，重新试试！",
										Toast.LENGTH_SHORT);
							}
						}
					}
				});

	}


	/**
	 * 提交投票举报信息
	 * @param content
	 * @param type
	 */
	private void submitVoteReport(String content,int type){

		// Same flow, sent through createVoteReport.
		ApiClient.getInstance().createVoteReport(
				MCRPStudentApplication.getInstance().getCurrentUserId(),
				MCRPStudentApplication.getInstance().getSessionKey(),
				targetId,
				type,
				content,
				new RequestCallBack<String>() {
					@Override
					public void onStart() {
						super.onStart();
						if (ReportActivity.this != null
								&& ReportActivity.this.isFinishing() == false) {
							LoadingDialog.show(ReportActivity.this, "正在努力提交...");
						}
					}

					@Override
					public void onCancelled() {
						super.onCancelled();
						LoadingDialog.dismissDialog();
					}
					@Override
					public void onFailure(HttpException exception, String msg) {

						LoadingDialog.dismissDialog();

						ToastUtil.showDefaultToast(
								getApplicationContext(), "网络不给力，重新试试！",
								Toast.LENGTH_SHORT);
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {

						LoadingDialog.dismissDialog();

						com.lidroid.xutils.util.LogUtils.e(responseInfo.result);
						if (!TextUtils.isEmpty(responseInfo.result)) {

							JsonStatus jsonstatus = JSON.parseObject(
									responseInfo.result, JsonStatus.class);

							if((jsonstatus!=null)&&(jsonstatus.getStatus().equals("1")))
							{
								ToastUtil.showDefaultToast(
										getApplicationContext(),
										"举报成功！客服人员将尽快处理。",
										Toast.LENGTH_SHORT);
								ReportActivity.this.finish();
								MCRPStudentApplication.getInstance().applyRightTransition(ReportActivity.this);
							}
							else
							{
								ToastUtil.showDefaultToast(
										getApplicationContext(), "网络不给力，重新试试！",
										Toast.LENGTH_SHORT);
							}
						}
					}
				});

	}

	@Override
	public boolean onKeyDown(int KeyCode, KeyEvent keyEvent) {

		// Returning true marks the key as handled.
		boolean result = true;
		switch (KeyCode) {
			case KeyEvent.KEYCODE_BACK:
				// Only the first back press closes the screen; repeats from a held key are
				// reported as unhandled.
				if (keyEvent.getRepeatCount() == 0) {
					this.finish();
					MCRPStudentApplication.getInstance().applyRightTransition(this);
				} else {
					result = false;
				}
				break;
			default:
				// Other keys are reported as unhandled without calling the superclass.
				result = false;
				break;
		}
		return result;
	}

}
