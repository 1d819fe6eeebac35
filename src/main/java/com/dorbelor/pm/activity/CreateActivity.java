/*
 * Lets a user fill in an activity form (name, registration and activity times, place, details,
 * pictures, review flag) and send it to the server, either as a new activity or as an update of an
 * existing one. onCreate picks one of three starting records from the intent: an ActDetailInfo
 * passed in for editing, a draft row loaded from the local database, or a blank record. initData
 * then copies that record into the views. Pictures from the gallery, from the camera-then-crop
 * flow or from a local broadcast all reach the grid through showPicList. Submitting runs
 * validateInput, which also copies the views back into actDetailInfo, then uploads local files
 * through ImageUploader and finishes in uploadHandler with submitCreate or submitUpdate; settings
 * edited on other screens come back through onNewIntent.
 */
package com.dorbelor.pm.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.support.v4.content.LocalBroadcastManager;

import com.alibaba.fastjson.JSON;
import com.pelnodor.mcrp_student.R;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.dorbelor.pm.adapter.MediaGridAdapter2;
import com.dorbelor.pm.util.CameraHelper;
import com.dorbelor.pm.util.NetworkUtils;
import com.dorbelor.pm.util.ApiClient;
import cn.zenlatra.media.ToastUtil;
import com.dorbelor.pm.util.KeyboardUtils;
import com.dorbelor.pm.util.ImageUploader;
import com.dorbelor.pm.util.DateUtils;
import com.dorbelor.pm.util.FileUtils;
import com.dorbelor.pm.util.LoadingDialog;
import com.dorbelor.pm.main.MCRPStudentApplication;
import com.dorbelor.pm.models.ActDetailInfo;
import com.dorbelor.pm.models.JsonStatus;
import com.dorbelor.pm.widget.ActionSheetDialog;
import com.dorbelor.pm.widget.time.DateFormatChecker;
import com.dorbelor.pm.util.DisplayUtils;
import com.dorbelor.pm.widget.time.TimePicker;

import java.io.File;
import java.net.URI;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class CreateActivity extends BaseActivity implements View.OnClickListener {

	Button leftButton;
	Button rightButton;
	TextView titleText;

	Button typeIcon;
	EditText actNameEdit;
	ImageButton reviewButton;
	TextView regBeginText;
	TextView regEndText;
	TextView actBeginText;
	TextView actEndText;
	EditText placeEdit;
	EditText detailEdit;
	ActDetailInfo actDetailInfo;

	LinearLayout regTimeLayout;
	LinearLayout costLayout;
	LinearLayout signUpReviewLayout;
	LinearLayout isPrivateLayout;
	TextView costText;
	TextView signUpReviewText;
	TextView privateRequirementsText;

	/**
	 * Set only in the blank-record branch of onCreate; it stays 0 for edits and drafts, so the
	 * registration-time checks in validateInput, which need 0 < actType < 200, are skipped there.
	 */
	int actType = 0;
	/**
	 * Read from the intent only when no record is passed for editing, and sent only by
	 * submitCreate.
	 */
	long circleId;
	/**
	 * Chooses submitUpdate over submitCreate, the http/local split of pictures in onClick, and the
	 * greyed, locked fields in initData and refreshFields.
	 */
	boolean isEditMode = false;
	/**
	 * Kept equal to actDetailInfo's regcheckstatus (1 when true) by initData and onClick.
	 */
	boolean reviewOpen;// 报名需要审核按钮

	/**
	 * Timestamp name given to the crop in startCrop and used again in handleCameraResult to find
	 * the cropped file, so both calls must see the same value.
	 */
	private String photoName;
	private GridView gridView;
	private MediaGridAdapter2 picAdapter;
	/**
	 * Saved in onSaveInstanceState and restored in onCreate, so the camera result can still be
	 * cropped if the activity was recreated while the camera app was open.
	 */
	private Uri cameraUri;
	private Uri cropResultUri;
	private TimePicker timePicker;

	private ArrayList<File> compressedFiles;
	/**
	 * Replaced by the adapter's list on each submit; initData fills it by splitting the stored
	 * comma-separated actpic string.
	 */
	private ArrayList<String> picPaths = new ArrayList<String>();
	/**
	 * Comma-joined paths that already begin with "http", rebuilt on each edit-mode submit;
	 * uploadHandler appends the uploader's result to it.
	 */
	private String uploadedPics = "";

	/**
	 * Appends the paths in the "list" extra to the grid; registered in onCreate and unregistered
	 * in onDestroy.
	 */
	BroadcastReceiver imageSelectedReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			showPicList(intent.getStringArrayListExtra("list"));
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Restored before the views are set up, so a camera result that arrives after recreation
		// still has the file to crop.
		if (savedInstanceState != null) {
			cameraUri = savedInstanceState.getParcelable("camera_uri");
		}
		setContentView(R.layout.screen_create_activity);

		leftButton = (Button) findViewById(R.id.leftButton);
		rightButton = (Button) findViewById(R.id.rightButton);
		titleText = (TextView) findViewById(R.id.topbar_title);

		titleText.setText("发布活动");
		rightButton.setVisibility(View.VISIBLE);
		rightButton.setBackgroundDrawable(null);
		rightButton.setText("提交");

		typeIcon = (Button) findViewById(R.id.act_name_icon);
		actNameEdit = (EditText) findViewById(R.id.act_name);
		regBeginText = (TextView) findViewById(R.id.reg_begin_time);
		regEndText = (TextView) findViewById(R.id.reg_end_time);
		actBeginText = (TextView) findViewById(R.id.act_begin_time);
		actEndText = (TextView) findViewById(R.id.act_end_time);
		placeEdit = (EditText) findViewById(R.id.act_place);
		detailEdit = (EditText) findViewById(R.id.act_detail);
		gridView = (GridView) findViewById(R.id.gridview);
		reviewButton = (ImageButton) findViewById(R.id.apply_review);
		reviewButton.setOnClickListener(this);

		IntentFilter imageIntentFilter = new IntentFilter(
				"kmsg_imageSelectedAction"); // 过滤器
		// This local registration must be matched by the unregister call in onDestroy.
		LocalBroadcastManager.getInstance(this).registerReceiver(imageSelectedReceiver, imageIntentFilter);// 注册广播

		// While a finger is down on the detail box, the parent is told not to intercept, so the
		// multi-line box can scroll inside the scrolling form; ACTION_UP hands control back.
		// Returning false lets the EditText still handle the touch normally.
		detailEdit.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (v.getId()) {
				case R.id.act_detail:
					v.getParent().requestDisallowInterceptTouchEvent(true);
					switch (event.getAction() & MotionEvent.ACTION_MASK) {
					case MotionEvent.ACTION_UP:
						v.getParent().requestDisallowInterceptTouchEvent(false);
						break;
					}
					break;
				}
				return false;
			}
		});
		regTimeLayout = (LinearLayout) findViewById(R.id.reg_time_LinearLayout);
		costLayout = (LinearLayout) findViewById(R.id.actCostLinearLayout);
		signUpReviewLayout = (LinearLayout) findViewById(R.id.signUpReviewLinearLayout);
		isPrivateLayout = (LinearLayout) findViewById(R.id.isPrivateLinearLayout);
		costText = (TextView) findViewById(R.id.actCostRequirements);
		signUpReviewText = (TextView) findViewById(R.id.signUpReviewRequirements);
		privateRequirementsText = (TextView) findViewById(R.id.isPrivateRequirements);

		leftButton.setOnClickListener(this);
		rightButton.setOnClickListener(this);
		regBeginText.setOnClickListener(this);
		regEndText.setOnClickListener(this);
		actBeginText.setOnClickListener(this);
		actEndText.setOnClickListener(this);
		costLayout.setOnClickListener(this);
		signUpReviewLayout.setOnClickListener(this);
		isPrivateLayout.setOnClickListener(this);

		picAdapter = new MediaGridAdapter2(this);
		gridView.setAdapter(picAdapter);
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
									int position, long id) {
				MediaGridAdapter2 adapter = (MediaGridAdapter2) parent
						.getAdapter();
				// A null item is the adapter's add cell; tapping it offers the gallery (index 0)
				// or the camera (index 1).
				if (adapter.getItem(position) == null) {// Add new media item
					ActionSheetDialog
							.showActionSheet(
									CreateActivity.this,
									"提示",
									new String[] { "本地图片",
											"拍照上传" },
									new ActionSheetDialog.ActionSheetListener() {

										@Override
										public void onItemClick(String result, int which) {
											com.lidroid.xutils.util.LogUtils.e(which + " : "
													+ result);
											switch (which) {
												case 0:
													CameraHelper.pickImageFromGallery(CreateActivity.this);
													break;
												case 1:
													// The output file is chosen and kept before launch
													// because the camera result brings no data;
													// onActivityResult crops the file at cameraUri.
													cameraUri = Uri.fromFile(new File(FileUtils.getCameraFilePath()));
													CameraHelper.takePhoto(CreateActivity.this, cameraUri);
													break;
											}
										}

										@Override
										public void onCancel() {

										}

									});

				}
			}
		});

		detailEdit.setMaxLines(5);
		Intent intent = getIntent();
		// Three starting states: a passed record (edit mode), a stored draft, or a blank record of
		// the given type.
		if (intent != null && intent.getExtras() != null) {
			actDetailInfo = (ActDetailInfo) intent.getSerializableExtra("actDetailInfo");
			if (actDetailInfo != null) {
				titleText.setText("修改活动");
				isEditMode = true;
				initData(false);
			}else {
				// Bundle.getInt returns 0 when the key is missing, so 0 means no draft.
				int draft_id = intent.getExtras().getInt("draft_id");
				circleId = intent.getExtras().getLong("circleid");
				if (draft_id != 0) {
					// If the lookup throws, actDetailInfo stays null and initData is not run.
					try {
						actDetailInfo = MCRPStudentApplication
								.getInstance()
								.getUserDb()
								.findFirst(
								Selector.from(ActDetailInfo.class)
										.where("databaseId",
												"=", draft_id));
						initData(false);
					} catch (DbException e) {
						e.printStackTrace();
					}
				} else {
					actNameEdit.requestFocus();
					KeyboardUtils.showKeyboard(actNameEdit);
					actDetailInfo = new ActDetailInfo();
					actType = intent.getExtras().getInt("typeId");
					actDetailInfo.setActtype(actType);
					isEditMode = false;
					// Types 1 to 199 start with review on and others with review off; the same
					// range makes registration times mandatory in validateInput.
					if (actType > 0 && actType < 200) {
						actDetailInfo.setRegcheckstatus(1);
					}else {
						actDetailInfo.setRegcheckstatus(0);
					}
					initData(true);
				}
			}
		}
	}

	/**
	 * 显示选中的图片
	 *
	 */
	private void showPicList(List<String> filePathList) {
		// The adapter is created in onCreate, so normally the else branch runs and new paths are
		// appended to the grid, not swapped in.
		if (picAdapter == null) {
			picAdapter = new MediaGridAdapter2(this, filePathList, false);
			gridView.setAdapter(picAdapter);
		} else {
			picAdapter.addMediaFiles(filePathList);
			picAdapter.notifyDataSetChanged();
		}

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		LocalBroadcastManager.getInstance(this).unregisterReceiver(imageSelectedReceiver);// 反注册广播
	}

	@Override
	protected void onNewIntent(Intent intent) {
		// Bundle.getInt gives 0 for a missing SettingType, so such intents change nothing. Case 1
		// sets the fee, case 2 the review flag and fill fields, case 3 the privacy flag, and each
		// redraws through refreshFields. actDetailInfo must already be set.
		super.onNewIntent(intent);
		if (intent != null && intent.getExtras() != null) {
			Bundle bundle = intent.getExtras();
			int settingType = bundle.getInt("SettingType");
			switch (settingType) {
				case 1: {
					int feeNumber = bundle.getInt("feeNumber");
					String feeNote = bundle.getString("feeNote");
					actDetailInfo.setCost(feeNumber);
					actDetailInfo.setCostdetail(feeNote);
					refreshFields();
				}
				break;
				case 2: {
					boolean isOpen = bundle.getBoolean("isOpen");
					String fillcontent = bundle.getString("fillcontent");
					String allFillcontent = bundle.getString("allFillcontent");// 要填写的字段的全部内容
					actDetailInfo.setRegcheckstatus(isOpen ? 1 : 0);
					actDetailInfo.setFillcontent(fillcontent);
					actDetailInfo.setAllFillcontent(allFillcontent);
					refreshFields();
				}
				break;
				case 3: {
					boolean isOpen = bundle.getBoolean("isOpen");
					actDetailInfo.setPrivatesettings(isOpen ? 1 : 0);
					refreshFields();
				}
				break;
			}
		}
	}

	/**
	 * Redraws the cost, review and privacy labels from actDetailInfo; for example, a cost of 30
	 * shows "30元/人", while 0 or less shows the placeholder. The review label text is the same
	 * whatever the review state. In edit mode the review and privacy labels are greyed.
	 */
	private void refreshFields() {
		if (actDetailInfo.getCost() > 0) {
			costText.setText(actDetailInfo.getCost() + "元/人");
			costText.setTextColor(Color.BLACK);
		} else {
			costText.setText("活动费用");
			costText.setTextColor(Color.BLACK);
		}
		String htmlSpan = "需要审核" + "<font color='#9D9D9D'>(需要发布者审核通过)</font>";
		signUpReviewText.setText(Html.fromHtml(htmlSpan));
		signUpReviewText.setTextColor(Color.BLACK);
		if (actDetailInfo.getPrivatesettings() == 1) {
			privateRequirementsText.setText("私密活动（该活动不会出现在平台上）");
			privateRequirementsText.setTextColor(Color.BLACK);
		} else {
			privateRequirementsText.setText("公开");
			privateRequirementsText.setTextColor(Color.BLACK);
		}
		if (isEditMode) {
			signUpReviewText.setTextColor(getResources().getColor(
					R.color.gray));
			privateRequirementsText.setTextColor(getResources().getColor(
					R.color.gray));
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (actNameEdit.hasFocus()) {
			actNameEdit.clearFocus();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.leftButton:
				finish();
				MCRPStudentApplication.getInstance().applyRightTransition(this);
				break;
			case R.id.reg_begin_time:
				showTimePicker(regBeginText);
				break;
			case R.id.reg_end_time:
				showTimePicker(regEndText);
				break;
			case R.id.act_begin_time:
				showTimePicker(actBeginText);
				break;
			case R.id.act_end_time:
				showTimePicker(actEndText);
				break;
			case R.id.apply_review:
			case R.id.isPrivateLinearLayout:
				reviewOpen = !reviewOpen;
				if (reviewOpen) {
					reviewButton.setBackgroundResource(R.drawable.btn_open);
				} else {
					reviewButton.setBackgroundResource(R.drawable.btn_close);
				}
				actDetailInfo.setRegcheckstatus(reviewOpen ? 1 : 0);
				refreshFields();
				break;
			case R.id.rightButton:
				// validateInput also fills actDetailInfo from the views, so it must pass before
				// the picture list is read and the record is sent.
				if (validateInput()) {
					uploadedPics = "";
					picPaths = (ArrayList<String>) picAdapter.getMediaFiles();
					if (isEditMode) {//修改模式
						if (picPaths != null && picPaths.size() != 0) {
							ArrayList<File> files = new ArrayList<File>();
							for (int i = 0; i < picPaths.size(); i++) {
								// A path whose trimmed, lower-cased text starts with "http" is
								// kept by reference; any other path is uploaded if the file
								// exists. For a remote path R and a local file L, uploadedPics
								// becomes "R," and files holds L.
								if (!(picPaths.get(i).trim().toLowerCase().startsWith("http"))) {
									File file = new File(picPaths.get(i));
									if (file.exists()) {
										files.add(file);
									}
								} else {//将已经添加过的图片判断出来
									uploadedPics += picPaths.get(i);
									uploadedPics += ",";
								}
							}
							if (files == null || files.size() <= 0) {
								// With nothing to upload, the trailing comma is cut, so "R1,R2,"
								// becomes "R1,R2" and an empty list becomes "".
								actDetailInfo.setActpic(uploadedPics.isEmpty() ? "" : uploadedPics.substring(0, uploadedPics.length() - 1));
								submitUpdate();
								break;
							}
							// Submission resumes in uploadHandler once the upload reports back;
							// uploadedPics keeps its trailing comma so the new paths join after
							// it.
							uploadFiles(files);
						} else {
							actDetailInfo.setActpic("");
							submitUpdate();
						}
					} else {
						// In create mode every path is treated as a local file, and paths whose
						// files are missing are dropped.
						if (picPaths != null && picPaths.size() != 0) {
							ArrayList<File> files = new ArrayList<File>();
							for (int i = 0; i < picPaths.size(); i++) {
								File file = new File(picPaths.get(i));
								if (file.exists()) {
									files.add(file);
								}
							}
							uploadFiles(files);
						} else {
							submitCreate();
						}

					}
				}
				break;
		}
	}

	/**
	 * Does nothing for a null or empty list; without a network it shows a toast and sends nothing.
	 * ImageUploader reports back through uploadHandler.
	 */
	public void uploadFiles(ArrayList<File> files) {
		if (files != null && files.size() > 0) {
			if (NetworkUtils.isNetworkAvailable(getApplicationContext())) {
				ImageUploader.uploadFiles(this, files, uploadHandler);
			} else {
				Toast.makeText(this, "网络连接中断", Toast.LENGTH_LONG).show();
			}
		}
	}

	/**
	 * Created while the activity is being built, so it runs on that thread's looper. Only message
	 * 10 is handled: its string is appended to uploadedPics, stored as actpic, and the record is
	 * sent by mode.
	 */
	public Handler uploadHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
				case 10: {

					uploadedPics += (String) msg.obj;
					FileUtils.deleteFiles(compressedFiles);
					actDetailInfo.setActpic(uploadedPics);
					if (isEditMode) {
						submitUpdate();
					}else {
						submitCreate();
					}
				}
				break;
			}

		}
	};

	/**
	 * privatesettings is forced to 0 before the record is serialised, so a privacy choice made
	 * through onNewIntent is not sent. Every callback path except onStart dismisses the loading
	 * dialog.
	 */
	public void submitCreate() {
		actDetailInfo.setPrivatesettings(0);// 所有活动现在都是公开的
		String jsonString = JSON.toJSONString(actDetailInfo);
		LoadingDialog.show(this, "正在发起活动...");
		ApiClient.getInstance().createActivity(
				MCRPStudentApplication.getCurrentUserId(),
				MCRPStudentApplication.getInstance().getSessionKey(),
				MCRPStudentApplication.getInstance().getDcode(), circleId,
				jsonString, new RequestCallBack<String>() {

					@Override
					public void onStart() {
						super.onStart();
					}

					@Override
					public void onCancelled() {
						super.onCancelled();
						LoadingDialog.dismissDialog();
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						com.lidroid.xutils.util.LogUtils.i("ExceptionCode : " + error.getExceptionCode()
								+ "; msg : " + msg);
						LoadingDialog.dismissDialog();
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseinfo) {
						com.lidroid.xutils.util.LogUtils.i("createActivity : "
								+ responseinfo.result);
						// Status "1" shows the message and goes on to close the screen; any other
						// status shows the message and leaves the form open. An empty body skips
						// this check and goes straight to the closing steps.
						if (responseinfo != null
								&& !TextUtils.isEmpty(responseinfo.result)) {
							JsonStatus jsonStatus = JSON.parseObject(
									responseinfo.result, JsonStatus.class);
							if (jsonStatus.getStatus().equals("1")) {
								ToastUtil.showDefaultToast(
										CreateActivity.this,
										jsonStatus.getMessage(), Toast.LENGTH_SHORT);

							} else {
								ToastUtil.showDefaultToast(
										CreateActivity.this,
										jsonStatus.getMessage(), Toast.LENGTH_SHORT);
								LoadingDialog.dismissDialog();
								return;
							}
						}

						LoadingDialog.dismissDialog();
						// The keyboard is hidden before finishing so it does not stay over the
						// previous screen.
						InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
						View focusView = getCurrentFocus();
						if (focusView != null) {
							imm.hideSoftInputFromWindow(focusView
									.getWindowToken(),
									InputMethodManager.HIDE_NOT_ALWAYS);
						}
						// A global broadcast, not a LocalBroadcastManager one, tells other screens
						// that an activity was created or changed.
						Intent intent = new Intent();
						intent.setAction("NewCreateActAction");
						CreateActivity.this.sendBroadcast(intent);
						finish();
						MCRPStudentApplication.getInstance().applyRightTransition(
								CreateActivity.this);

					}
				});
	}

	/**
	 * Same flow as submitCreate, but the server record is addressed by actDetailInfo.getId(), and
	 * on success the updated record is opened in ActDetailActivity.
	 */
	public void submitUpdate() {
		actDetailInfo.setPrivatesettings(0); // 所有活动现在都是公开的
		String jsonString = JSON.toJSONString(actDetailInfo);
		LoadingDialog.show(this, "正在修改活动...");

		ApiClient.getInstance().updateActivity(
				MCRPStudentApplication.getCurrentUserId(),
				MCRPStudentApplication.getInstance().getSessionKey(),
				MCRPStudentApplication.getInstance().getDcode(), actDetailInfo.getId(),
				jsonString, new RequestCallBack<String>() {

					@Override
					public void onStart() {
						super.onStart();
					}

					@Override
					public void onCancelled() {
						super.onCancelled();
						LoadingDialog.dismissDialog();
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						com.lidroid.xutils.util.LogUtils.i("ExceptionCode : " + error.getExceptionCode()
								+ "; msg : " + msg);
						LoadingDialog.dismissDialog();
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseinfo) {
						com.lidroid.xutils.util.LogUtils.i("createActivity : "
								+ responseinfo.result);
						if (responseinfo != null
								&& !TextUtils.isEmpty(responseinfo.result)) {
							JsonStatus jsonStatus = JSON.parseObject(
									responseinfo.result, JsonStatus.class);
							if (jsonStatus.getStatus().equals("1")) {
								ToastUtil.showDefaultToast(
										CreateActivity.this,
										jsonStatus.getMessage(), Toast.LENGTH_SHORT);

							} else {
								ToastUtil.showDefaultToast(
										CreateActivity.this,
										jsonStatus.getMessage(), Toast.LENGTH_SHORT);
								LoadingDialog.dismissDialog();
								return;
							}
						}

						LoadingDialog.dismissDialog();
						Intent intent1 = new Intent();

						intent1.setAction("NewCreateActAction");

						CreateActivity.this.sendBroadcast(intent1);
						Intent intent2 = new Intent(CreateActivity.this, ActDetailActivity.class);
						intent2.putExtra("actinfo", actDetailInfo);
						startActivity(intent2);
						finish();
						MCRPStudentApplication.getInstance().applyRightTransition(CreateActivity.this);

					}
				});

	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getRepeatCount() == 0) {
			leftButton.performClick();
			return true;
		}
		super.onKeyDown(keyCode, event);
		return false;
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Pairs with the restore in onCreate.
		outState.putParcelable("camera_uri", cameraUri);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent result) {
		super.onActivityResult(requestCode, resultCode, result);
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
				case 9162: //选择本地照片
					List<String> imageUris = new ArrayList<String>();
					imageUris.add(CameraHelper.getImagePath(CreateActivity.this, result.getData()));
					showPicList(imageUris);
					break;
				case 9163://拍照完成回调
					startCrop(cameraUri.getPath());
					break;
				case 6709://裁剪完成回调
					handleCameraResult(resultCode,result);
					break;
			}
		}
	}


	/**
	 * The name is the current time down to milliseconds (17 digits), so each crop gets its own
	 * file; the crop size is 500 by 500.
	 */
	private void startCrop(String path){

		Date date = new Date();
		SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmssSSS");
		photoName = format.format(date);
		CameraHelper.startCropImageWithTime(CreateActivity.this, path, photoName, 500, 500);
	}

	/**
	 * The cropped file is found from photoName, turned into a File through java.net.URI, and added
	 * to the grid only if it exists; any exception is printed and nothing is added.
	 */
	private void handleCameraResult(int resultCode, Intent result) {
		if (resultCode == Activity.RESULT_OK) {  //拍照剪切完成后传过来
			cropResultUri = CameraHelper.getTimedImageUri(photoName);
			com.lidroid.xutils.util.LogUtils.e(cropResultUri.toString());

			try {
				File file = new File(new URI(cropResultUri.toString()));
				if (file.exists()) {
					ArrayList<String> imageUriList = new ArrayList<>();
					imageUriList.add(file.getPath());
					showPicList(imageUriList);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else if (resultCode == 404) { //剪切失败时提示错误信息

			Toast.makeText(this, CameraHelper.getErrorMessage(), Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * 显示时间选择器
	 */
	private void showTimePicker(final TextView textView) {
		// An empty field starts the picker at the current time; text that passes the "yyyy-MM-dd
		// HH:mm" check starts it at that time, and anything else also falls back to now.
		String time = textView.getText().toString();
		if (time.isEmpty()) {
			Calendar c = Calendar.getInstance();
			SimpleDateFormat sdf = new SimpleDateFormat(
					"yyyy-MM-dd HH:mm");
			time = sdf.format(c.getTime());
		}
		Calendar calendar = Calendar.getInstance();
		View timepickerview = LayoutInflater.from(this).inflate(
				R.layout.timepicker, null);
		timePicker = new TimePicker(timepickerview, true);
		if (DateFormatChecker.isValidDate(time,
				"yyyy-MM-dd HH:mm")) {
			try {
				SimpleDateFormat dateFormat = new SimpleDateFormat(
						"yyyy-MM-dd HH:mm", Locale.CHINA);
				calendar.setTime(dateFormat.parse(time));
			} catch (ParseException e1) {
				e1.printStackTrace();
			}
		}
		timePicker.screenHeight = DisplayUtils.getScreenHeight(CreateActivity.this);
		int year = calendar.get(Calendar.YEAR);
		int month = calendar.get(Calendar.MONTH);
		int day = calendar.get(Calendar.DATE);
		int mHour = calendar.get(Calendar.HOUR_OF_DAY);
		int mMinute = calendar.get(Calendar.MINUTE);
		// Calendar.MONTH is zero-based and is passed to the picker unchanged.
		timePicker.setDateTime(year, month, day, mHour, mMinute);
		final Dialog dialog = ActionSheetDialog.showViewDialog(CreateActivity.this,
				timepickerview, Gravity.BOTTOM);
		timepickerview.findViewById(R.id.timePicker_confirm)
				.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View arg0) {
						dialog.dismiss();
						com.lidroid.xutils.util.LogUtils.i(timePicker.getTime());
						// The picker returns "yyyy-MM-dd HH:mm" and the field shows "yyyy/MM/dd
						// HH:mm", which is the format fillActDetail and validateInput expect.
						textView.setText(DateUtils.convertFormat(timePicker.getTime(),
								"yyyy-MM-dd HH:mm", "yyyy/MM/dd HH:mm"));
					}
				});
	}

	/**
	 * 输入信息校验
	 */
	private boolean validateInput() {
		// Checks run in order, and the first failure shows its toast and returns false. Lengths
		// are counted in Java chars, so a 50-character name passes and 51 fails.
		boolean isOk = false;
		if (actNameEdit.getText().toString().equals("")) {
			Toast.makeText(CreateActivity.this, "活动名称不能忘记写上哦！",
					Toast.LENGTH_SHORT).show();
		} else if (actNameEdit.getText().toString().length() > 50) {
			Toast.makeText(CreateActivity.this, "活动名称不能超过50个汉字！",
					Toast.LENGTH_SHORT).show();
		} else if (actType > 0 && actType < 200
				&& (regBeginText.getText().toString().equals(""))) {
			Toast.makeText(CreateActivity.this, "报名开始时间不能忘记写上哦！！",
					Toast.LENGTH_SHORT).show();
		} else if (actType > 0 && actType < 200
				&& (regEndText.getText().toString().equals(""))) {
			Toast.makeText(CreateActivity.this, "报名截止时间不能忘记写上哦！！",
					Toast.LENGTH_SHORT).show();
		} else if (actBeginText.getText().toString().equals("")) {
			Toast.makeText(CreateActivity.this, "活动开始时间不能忘记写上哦！",
					Toast.LENGTH_SHORT).show();
		} else if (actEndText.getText().toString().equals("")) {
			Toast.makeText(CreateActivity.this, "活动结束时间不能忘记写上哦！！",
					Toast.LENGTH_SHORT).show();
		} else if (placeEdit.getText().toString().equals("")) {
			Toast.makeText(CreateActivity.this, "活动地点不能忘记写上哦！！",
					Toast.LENGTH_SHORT).show();
		} else if (placeEdit.getText().toString().length() > 50) {
			Toast.makeText(CreateActivity.this, "活动地点不能超过50个汉字！",
					Toast.LENGTH_SHORT).show();
		} else if (detailEdit.getText().toString().length() > 2000) {
			Toast.makeText(CreateActivity.this, "详情描述不能超过2000个汉字！",
					Toast.LENGTH_SHORT).show();
		} else {
			// Display text "yyyy/MM/dd HH:mm" becomes "yyyy-MM-dd HH:mm:00" before parsing, so
			// each time is compared in milliseconds.
			long actStartTime = DateUtils.parseDate(actBeginText.getText().toString().replaceAll("/","-") + ":00").getTime();
			long actEndTime = DateUtils.parseDate(actEndText.getText().toString().replaceAll("/","-") + ":00").getTime();
			long actRegStartTime = DateUtils.parseDate(regBeginText.getText().toString().replaceAll("/","-") + ":00").getTime();
			long actRegEndTime = DateUtils.parseDate(regEndText.getText().toString().replaceAll("/","-") + ":00").getTime();
			Date date = Calendar.getInstance().getTime();
			long currentTime = date.getTime();
			// Times must run registration start ≤ registration end ≤ activity start ≤ activity
			// end, with the end not before now; equal times pass.
			if (actRegStartTime > actRegEndTime) {
				Toast.makeText(CreateActivity.this, "报名截止时间不能早于报名开始时间！",
						Toast.LENGTH_SHORT).show();
			} else if (actStartTime > actEndTime) {
				Toast.makeText(CreateActivity.this, "活动结束时间不能早于活动开始时间！",
						Toast.LENGTH_SHORT).show();
			} else if (actStartTime < actRegEndTime) {
				Toast.makeText(CreateActivity.this, "活动开始时间不能早于报名截止时间！",
						Toast.LENGTH_SHORT).show();
			} else if (actEndTime < currentTime) {
				Toast.makeText(CreateActivity.this, "活动结束时间不能早于当前时间！",
						Toast.LENGTH_SHORT).show();
			} else {
				fillActDetail();
				isOk = true;
			}
		}

		return isOk;
	}

	/**
	 * Copies the views into actDetailInfo, converting each time from "yyyy/MM/dd HH:mm" to
	 * "yyyy-MM-dd HH:mm:ss".
	 */
	private void fillActDetail() {
		actDetailInfo.setActname(actNameEdit.getText().toString());
		actDetailInfo.setRegstime(DateUtils.convertFormat(regBeginText.getText().toString(), "yyyy/MM/dd HH:mm", "yyyy-MM-dd HH:mm:ss"));
		actDetailInfo.setRegetime(DateUtils.convertFormat(regEndText.getText().toString(), "yyyy/MM/dd HH:mm", "yyyy-MM-dd HH:mm:ss"));
		actDetailInfo.setActstarttime(DateUtils.convertFormat(actBeginText.getText().toString(), "yyyy/MM/dd HH:mm", "yyyy-MM-dd HH:mm:ss"));
		actDetailInfo.setActendtime(DateUtils.convertFormat(actEndText.getText().toString(), "yyyy/MM/dd HH:mm", "yyyy-MM-dd HH:mm:ss"));
		actDetailInfo.setActplace(placeEdit.getText().toString());
		actDetailInfo.setActdetails(detailEdit.getText().toString());
		picPaths = (ArrayList<String>) picAdapter.getMediaFiles();
		// The check in the loop holds for every index, so each path is followed by a comma: ["a",
		// "b"] gives "a,b,". With no pictures, actpic is left as it was.
		if (picPaths != null && picPaths.size() > 0) {
			String tempPicPath = "";
			for (int i = 0; i < picPaths.size(); i++) {
				tempPicPath += picPaths.get(i);
				if (i <= picPaths.size() - 1) {
					tempPicPath += ",";
				}
			}
			actDetailInfo.setActpic(tempPicPath);
		}
		// Coordinates come from stored preferences, defaulting to "0"; if parsing throws, the
		// earlier lat and lng are kept.
		try {
			double lat = Double.parseDouble(MCRPStudentApplication.getInstance()
					.getPreferences().getString("location_lat", "0"));
			double lng = Double.parseDouble(MCRPStudentApplication.getInstance()
					.getPreferences().getString("location_lng", "0"));
			actDetailInfo.setLat(lat);
			actDetailInfo.setLng(lng);
		} catch (Exception e) {
			// Do nothing.
		}
	}

	/**
	 * The registration-time row is always hidden. The type button shows the first character of the
	 * name whose id in CreateActivityType matches the record's type.
	 */
	private void initData(boolean isFirst) {
		regTimeLayout.setVisibility(View.GONE);
		for (int i = 0; i < CreateActivityType.typeIds.length; i++) {
			if (actDetailInfo.getActtype() == CreateActivityType.typeIds[i]) {
				String typeName = CreateActivityType.typeNames[i];
				typeIcon.setText(typeName.substring(0, 1));
				break;
			}
		}
		// Restores the review toggle and reviewOpen from the record, so a later tap flips the
		// stored state.
		if (actDetailInfo.getRegcheckstatus() == 1) {
			reviewButton.setBackgroundResource(R.drawable.btn_open);
			reviewOpen = true;
		} else {
			reviewButton.setBackgroundResource(R.drawable.btn_close);
			reviewOpen = false;
		}
		if (!TextUtils.isEmpty(actDetailInfo.getActname())) {
			actNameEdit.setText(actDetailInfo.getActname());
			actNameEdit.setSelection(actDetailInfo.getActname().length());
		}
		// A stored time is shown only if it has at least 16 characters, the length of "yyyy-MM-dd
		// HH:mm".
		if (actDetailInfo.getRegstime()!= null && actDetailInfo.getRegstime().length() >= 16) {
			regBeginText.setText(DateUtils.convertFormat(actDetailInfo.getRegstime(),
					"yyyy-MM-dd HH:mm:ss", "yyyy/MM/dd HH:mm"));
		}
		if (actDetailInfo.getRegetime() != null && actDetailInfo.getRegetime().length() >= 16) {
			regEndText.setText(DateUtils.convertFormat(actDetailInfo.getRegetime(),
					"yyyy-MM-dd HH:mm:ss", "yyyy/MM/dd HH:mm"));
		}
		if (actDetailInfo.getActstarttime()!= null && actDetailInfo.getActstarttime().length() >= 16) {
			actBeginText.setText(DateUtils.convertFormat(actDetailInfo.getActstarttime(),
					"yyyy-MM-dd HH:mm:ss", "yyyy/MM/dd HH:mm"));
		}
		if (actDetailInfo.getActendtime() != null && actDetailInfo.getActendtime().length() >= 16) {
			actEndText.setText(DateUtils.convertFormat(actDetailInfo.getActendtime(),
					"yyyy-MM-dd HH:mm:ss", "yyyy/MM/dd HH:mm"));
		}
		placeEdit.setText(actDetailInfo.getActplace());
		detailEdit.setText(actDetailInfo.getActdetails());
		// In edit mode the name cannot be changed, and the review and privacy rows are disabled
		// and greyed.
		if (isEditMode) {
			actNameEdit.setEnabled(false);
			actNameEdit.setTextColor(getResources().getColor(R.color.Gray));
			signUpReviewText.setTextColor(getResources().getColor(
					R.color.Gray));
			privateRequirementsText.setTextColor(getResources().getColor(
					R.color.Gray));
			signUpReviewLayout.setEnabled(false);
			isPrivateLayout.setEnabled(false);
		}
		refreshFields();
		// Only stored records (edits and drafts) carry pictures; their comma-separated actpic is
		// split back into paths and shown in the grid.
		if (!isFirst) {
			if (!TextUtils.isEmpty(actDetailInfo.getActpic())) {
				picPaths.clear();
				String tempPicPathList[] = actDetailInfo.getActpic().split(",");
				for (int i = 0; i < tempPicPathList.length; i++) {
					picPaths.add(tempPicPathList[i]);
				}
				showPicList(picPaths);
			}
		}
	}

}
