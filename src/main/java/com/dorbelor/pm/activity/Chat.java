/*
 * Runs the chat screen for one contact or one group. It binds to the messaging service through
 * ChatConnection, loads stored messages into the `messages` list that MessageAdapter draws in an
 * XListView, and sends text, emoji, voice, photo, video and location messages. The start-up path
 * is onResume → openChat → the connect callback → loadContactInfo → refreshMessageList. Incoming
 * messages, offline group batches and delivery-state changes arrive through listener callbacks and
 * reach the list through runOnUiThread or the handlers mainHandler, messageHandler and uiHandler.
 * Contacts with user ids 20201641, 20201642 and 20201643 keep the list newest-first and page with
 * pull-up load-more, while all others page older messages with pull-down refresh.
 */
package com.dorbelor.pm.activity;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.RemoteException;
import android.provider.MediaStore;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ImageSpan;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SimpleAdapter;
import android.widget.TableLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.zenlatra.base.ChatConnection;
import cn.zenlatra.media.FileDownloader;
import cn.zenlatra.media.LocationHelper;
import cn.zenlatra.media.ToastUtil;
import cn.zenlatra.message.DoneCallback;
import cn.zenlatra.kmsg.data.KID;
import cn.zenlatra.kmsg.service.GroupMsgList;
import cn.zenlatra.kmsg.service.KMessage;
import cn.zenlatra.kmsg.utils.AudioRecorder;
import cn.zenlatra.kmsg.utils.ZLog;

import com.alibaba.fastjson.JSON;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.pelnodor.mcrp_student.R;
import com.message.data.AudioMessage;
import com.message.data.BaseMessage;
import com.message.data.ImageMessage;
import com.message.data.MapMessage;
import com.message.data.TextMessage;
import com.message.data.VideoMessage;
import com.message.kmsg.ConnectKMsgObject;
import com.message.kmsg.KMsgBroadcastReceiver;
import com.message.net.GroupMsgListener;
import com.message.service.Contact;
import com.message.service.IntHash;
import com.message.service.aidl.IChat;
import com.message.service.aidl.IMessageListener;
import com.message.storage.ChatMessageStorage;
import com.message.ui.XListView.XListView;
import com.dorbelor.pm.adapter.MessageAdapter;
import cn.zenlatra.config.ChatConfig;
import com.dorbelor.pm.util.ApiClient;
import com.dorbelor.pm.util.ChatSessionStore;
import com.dorbelor.pm.util.ContactDisplayer;
import com.dorbelor.pm.util.ContactStore;
import com.dorbelor.pm.util.EmojiUtils;
import com.dorbelor.pm.util.ExpressionData;
import com.dorbelor.pm.util.FileTypeUtils;
import com.dorbelor.pm.util.FileUtils;
import com.dorbelor.pm.util.ImageCompressor;
import com.dorbelor.pm.util.LoadingDialog;
import com.dorbelor.pm.main.MCRPStudentApplication;
import com.dorbelor.pm.models.BlackListFriend;
import com.dorbelor.pm.models.ContactCache;
import com.dorbelor.pm.models.JsonStatus;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Vector;

public class Chat extends BaseActivity implements
		SensorEventListener, TextView.OnEditorActionListener,
		XListView.IXListViewListener {

	private static final File storageDir = new File(
			Environment.getExternalStorageDirectory() + "/my");

	/**
	 * Maximum recording length in seconds, checked by recordRunnable. The value 0 turns the limit
	 * off, so a recording then runs until the voice button is released.
	 */
	private static int recordLimit = 0;
	/**
	 * On release, a recording shorter than this many seconds is not sent and its file is deleted.
	 */
	private static int minRecordTime = 1;

	/**
	 * These are the values recordState takes: idle, recording, stopped. recordState and these
	 * values are static, so one recording state is shared by every Chat instance in the process.
	 */
	private static int recordStateIdle = 0;
	private static int recordStateRecording = 1;
	private static int recordStateStopped = 2;

	private static int recordState = 0;
	/**
	 * Elapsed recording time in seconds. recordRunnable resets it to 0 at the start of each run
	 * and adds 0.2 every 200 ms; the release handler compares it with minRecordTime.
	 */
	private static float recordSeconds = 0f;
	/**
	 * The latest input level, written by the recording thread and read by updateRecordIcon on the
	 * UI thread to pick an animation frame. It is set back to 0 after the recorder stops.
	 */
	private static double recordAmplitude = 0;
	/**
	 * Set when a ConnectedAction broadcast arrives, and cleared by loadContactInfo or by
	 * GroupLeaveListener. While it is true, the next offline group batch rebuilds the whole list
	 * from the chat instead of prepending a page.
	 */
	private static boolean isReconnecting = false;

	// 表情、文本相关控件
	private LinearLayout inputArea;
	private Button imageButton, cameraButton, videoButton, locationButton,
			modeButton, voiceButton;
	private TableLayout menuTable;

	private Button nextMenuButton;
	private Dialog recordDialog;
	private AudioRecorder audioRecorder;
	private Thread recordThread;
	private ImageView recordAnimView;

	private LinearLayout deleteBar;
	private Button deleteButton;

	/* 表情图片Id */
	private GridView expressionGrid3;
	private ArrayList<GridView> expressionGrids;
	private int[] expressionImages1;
	private String[] expressionNames1;
	private int[] expressionImages2;
	private String[] expressionNames2;
	private int[] expressionImages3;
	private String[] expressionNames3;
	/**
	 * Group id of the open conversation, or 0 for a one-to-one chat. It decides the paging rules,
	 * the settings button and whether offline group messages are requested.
	 */
	private int listMode;
	/**
	 * The oldest message in the list, used as the anchor for pull-down paging. onRefresh loads
	 * messages older than this one and then moves the anchor to the new head of the list.
	 */
	private BaseMessage lastMessage;
	private AudioManager audioManager;
	private SensorManager sensorManager;
	private Sensor proximitySensor;
	private SharedPreferences prefs;
	/**
	 * Comes from the isHandset preference. When it is true, onCreate looks up the proximity sensor
	 * and routes playback to the earpiece.
	 */
	private boolean isHandset;
	private DisplayImageOptions imageOptions;
	/**
	 * Comes from the ActivityGroup extra. Together with a non-zero group id it shows
	 * activityGroupLayout, and it is passed on to EditGroupActivity.
	 */
	private boolean isActivityGroup;
	private TextView selectCountText;
	private XListView messageList;
	private LinearLayout activityGroupLayout;
	private LinearLayout inputLayout;
	private EditText inputEdit;
	private Button sendButton;
	private LinearLayout attentionLayout;
	private TextView attentionText;
	private TextView attentionHint;
	private Button attentionButton;
	private MessageAdapter chatAdapter;
	private TextView titleText;
	private LinearLayout titleNormalLayout;
	private ChatActionReceiver actionReceiver;
	private ViewPager expressionPager;
	// 以下是底部表情选中情况
	private ImageView pageDot0;
	private ImageView pageDot1;
	private ImageView pageDot2;

	/* 三页表情图片控件 */
	private GridView expressionGrid1;
	private GridView expressionGrid2;
	public Button leftButton;
	public Button rightButton;
	NotificationManager notificationManager;
	/**
	 * Kid of the signed-in user, read again from the chat manager after each list change. Storage
	 * paging queries and MessageAdapter need it.
	 */
	public String userKid;
	/**
	 * Switched by modeButton. It is true while the keyboard input row shows and false while the
	 * hold-to-talk button shows.
	 */
	public boolean isTextInput;
	public LinearLayout expressionLayout;
	/**
	 * Connection to the chat service. It is null until openChat runs, and it is reset to null when
	 * onNewIntent switches to a different conversation.
	 */
	ChatConnection chatService;
	private Button expressionButton;
	ChatMessageStorage storage = null;
	private Handler handler = new Handler();
	private String recordPath = "";
	// 0: forward selected messages, 1: delete selected messages
	private int selectMode = 1;

	private final Map<Integer, Bitmap> expressionBitmaps = new HashMap<Integer, Bitmap>();
	/**
	 * The backing list that MessageAdapter shares by reference. Any add or remove must be followed
	 * by a redraw on the UI thread. It is ordered oldest-first, except for user ids
	 * 20201641–20201643, where index 0 is the newest message.
	 */
	private final List<BaseMessage> messages = new ArrayList<BaseMessage>();
	private final IMessageListener messageListener = new MessageStateListener();
	private final GroupMsgListener groupListener = new GroupLeaveListener();
	// 定义广播接受断开连接的广播通道
	private final KMsgBroadcastReceiver kmsgReceiver = new KMsgBroadcastReceiver();
	/**
	 * Kid of the other party. It stays empty until loadContactInfo copies it from the resolved
	 * contact.
	 */
	private String contactKid = "";
	boolean isPublic = false;
	boolean isGroupChat = false;
	public final int pageSize = 20;

	@Override
	protected void onCreate(Bundle savedBundle) {
		super.onCreate(savedBundle);
		// Registered before anything else and unregistered in onDestroy, so connection-closed
		// broadcasts reach this screen for its whole life.
		registerReceiver(kmsgReceiver,
				new IntentFilter("KMessageConnectionClosed"));
		// In landscape the window pans instead of resizing, so the input row stays visible above
		// the soft keyboard.
		if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			this.getWindow().setSoftInputMode(
					WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
		}
		setContentView(R.layout.kmsg_chat);

		prefs = MCRPStudentApplication.getInstance().getPreferences();

		titleText = (TextView) findViewById(R.id.topbar_title);

		activityGroupLayout = (LinearLayout) findViewById(R.id.activityGroup_LinearLayout);

		if (MCRPStudentApplication.getInstance().getCurrentUserId() > 0L) {
			if (MCRPStudentApplication.getInstance().isConnected()) {
				updateTabbarVisibility();
			} else {
				updateTabbarVisibility();
			}
		} else {
			updateTabbarVisibility();
		}

		// Handles network-error, reconnect and close-chat broadcasts; see ChatActionReceiver. It
		// is unregistered in onDestroy.
		actionReceiver = new ChatActionReceiver();
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("NetWorkErrorAction");
		intentFilter.addAction("ConnectedAction");
		intentFilter.addAction("CloseChatAction");
		registerReceiver(actionReceiver, intentFilter);

		notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

		attentionLayout = (LinearLayout) findViewById(R.id.attLinearLayout);
		attentionText = (TextView) findViewById(R.id.attTextView1);
		attentionHint = (TextView) findViewById(R.id.attTextView2);
		attentionButton = (Button) findViewById(R.id.attButton);

		leftButton = (Button) findViewById(R.id.topbar_leftButton);
		leftButton.setVisibility(View.VISIBLE);
		// Top-left back button. It hides the keyboard and leaves multi-select through
		// exitSelectMode(false). It then runs deleteSelectedMessages over whatever ids remain in
		// the adapter's selection tables before finishing with the right-hand transition.
		leftButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(modeButton.getWindowToken(), 0);
				if (MessageAdapter.multiSelectMode) {
					chatAdapter.exitSelectMode(false);
				}
				deleteSelectedMessages();
				finish();
				MCRPStudentApplication.getInstance()
						.applyRightTransition(Chat.this);
			}
		});
		rightButton = (Button) findViewById(R.id.topbar_rightButton);
		rightButton.setVisibility(View.VISIBLE);
		rightButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// For user ids 20201642 and 20201641 this button works as a delete toggle: the
				// first tap enters delete selection, and a second tap deletes through
				// deleteButton. For everyone else it opens EditGroupActivity for the conversation.
				if (new KID(contactKid).getUserId() == 20201642L
						|| new KID(contactKid).getUserId() == 20201641L) {

					if (!MessageAdapter.multiSelectMode) {
						chatAdapter.enterSelectMode(1);
					} else {
						deleteButton.performClick();
					}
				} else {
					// The contact exists only after the service connection's DoneCallback has run;
					// until then the tap does nothing.
					if (chatService.getContact() == null)
						return;
					listMode = chatService.getContact().getGroupId();
					contactKid = chatService.getContact().getKID();
					KID kid = new KID(contactKid);
					Intent intent = new Intent(Chat.this,
							EditGroupActivity.class);
					intent.putExtra("chat_groupId", listMode);
					intent.putExtra("chat_otherUserTxId", kid.getUserId());
					intent.putExtra("chat_contactKid", contactKid);
					intent.putExtra("chat_isTop",
							chatService.getContact().isTop());
					intent.putExtra("ActivityGroup", isActivityGroup);
					startActivity(intent);

					MCRPStudentApplication.getInstance().applyLeftTransition(
							Chat.this);
					deleteSelectedMessages();
				}
			}
		});

		isTextInput = true;
		messageList = (XListView) findViewById(R.id.chat_messages);
		messageList.setXListViewListener(this);

		inputArea = (LinearLayout) findViewById(R.id.chat_input_area);
		inputLayout = (LinearLayout) findViewById(R.id.input_LinearLayout);
		inputEdit = (EditText) findViewById(R.id.chat_input);
		inputEdit.setOnEditorActionListener(this);

		inputEdit.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Saves where the caret belongs after the edit: the end of the inserted text, or
				// the edit start when text was only removed. Example: typing 2 characters at
				// position 5 gives 7, and deleting at position 5 gives 5.
				if (count == 0) {
					inputCursor = start;
				} else {
					inputCursor = start + count;
				}

			}

			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1,
					int arg2, int arg3) {
			}

			@Override
			public void afterTextChanged(Editable arg0) {
				// An empty field shows the attachment-menu button in place of the send button, and
				// any text swaps them back.
				int count = inputEdit.getText().toString().length();
				if (count == 0) {
					sendButton.setVisibility(View.GONE);
					nextMenuButton.setVisibility(View.VISIBLE);
				} else {
					sendButton.setVisibility(View.VISIBLE);
					nextMenuButton.setVisibility(View.GONE);
				}
				// emoji
				String thisInputString = inputEdit.getText().toString();

				// The setText below fires this watcher again. Because that new text equals
				// lastInputText, the second pass skips rebuilding the spans, which would otherwise
				// loop forever.
				if (!thisInputString.equals(lastInputText)) {
					try {
						lastInputText = inputEdit.getText().toString();

						int thisInputSelection = inputCursor;

						SpannableString spannableString = EmojiUtils
								.buildEmojiSpannable(Chat.this, inputEdit
										.getText().toString());
						// Replacing the whole text moves the caret, so it is put back at the
						// position saved by onTextChanged.
						inputEdit.setText(spannableString);
						inputEdit.setSelection(thisInputSelection);

					} catch (Exception e) {
						e.printStackTrace();
					}
				}

			}
		});

		// Tapping or focusing the text field closes the emoji panel and the attachment table, so
		// only the keyboard occupies the bottom area.
		inputEdit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if (expressionLayout.getVisibility() == View.VISIBLE) {
					expressionLayout.setVisibility(View.GONE);
				}
				if (menuTable.getVisibility() == View.VISIBLE) {
					menuTable.setVisibility(View.GONE);
				}
			}
		});

		inputEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					if (expressionLayout.getVisibility() == View.VISIBLE) {
						expressionLayout.setVisibility(View.GONE);
					}
					if (menuTable.getVisibility() == View.VISIBLE) {
						menuTable.setVisibility(View.GONE);
					}
				}

			}
		});
		setTitleColor(0xFF000000);

		storage = ChatMessageStorage.getInstance(this);

		setTitleColor(0x222222);

		sendButton = (Button) findViewById(R.id.chat_send_message);
		sendButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				expressionLayout.setVisibility(View.GONE);
				sendTextMessage(inputEdit.getText().toString());
			}
		});
		expressionButton = (Button) findViewById(R.id.btexpression);
		expressionButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				menuTable.setVisibility(View.GONE);
				expressionLayout.setVisibility(View.VISIBLE);

				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

				imm.hideSoftInputFromWindow(inputEdit.getWindowToken(), 0);
			}
		});

		imageButton = (Button) findViewById(R.id.btimage);
		imageButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {

				// Photo, camera, video and voice all write to or read from external storage.
				// Without an SD card they show a toast and stop.
				if (!FileUtils.isSdCardAvailable()) {
					ToastUtil.showDefaultToast(Chat.this, "内存卡已经拔出，此功能不可用",
							Toast.LENGTH_SHORT);
					return;
				}

				// Opens the gallery picker for images. The result comes back to onActivityResult
				// with request code 6.
				Intent intent = new Intent("android.intent.action.PICK", null);
				intent.setDataAndType(
						MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
						"image/*");
				startActivityForResult(intent, 6);

			}
		});

		cameraButton = (Button) findViewById(R.id.btcameraImage);
		cameraButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {

				if (!FileUtils.isSdCardAvailable()) {
					ToastUtil.showDefaultToast(Chat.this, "内存卡已经拔出，此功能不可用",
							Toast.LENGTH_SHORT);
					return;
				}

				// The camera app writes the photo to this path through EXTRA_OUTPUT.
				// onActivityResult reads it back under request code 5, so the field must still
				// hold the path when the result arrives.
				cameraFile = new File(FileUtils
						.getImageDir(MCRPStudentApplication.getCurrentUserId())
						+ "/" + FileUtils.generateFileName());
				Intent intent = new Intent(
						MediaStore.ACTION_IMAGE_CAPTURE);
				intent.putExtra(MediaStore.EXTRA_OUTPUT,
						Uri.fromFile(cameraFile));
				startActivityForResult(intent, 5);

			}
		});

		locationButton = (Button) findViewById(R.id.btlocation);
		locationButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {

				menuTable.setVisibility(View.GONE);

				// Starts location updates. A worker thread then re-reads the location_lat and
				// location_lng preferences until both are non-zero and sends the location from the
				// UI thread.
				LocationHelper.init(Chat.this);
				LocationHelper.start();

				new Thread(new Runnable() {
					@Override
					public void run() {

						double mLat = Double.parseDouble(MCRPStudentApplication
								.getInstance().getPreferences()
								.getString("location_lat", "0"));
						double mLng = Double.parseDouble(MCRPStudentApplication
								.getInstance().getPreferences()
								.getString("location_lng", "0"));

						// The preferences default to "0" when unset, so the loop keeps reading
						// until the location helper has stored real coordinates.
						while (mLat == 0 || mLng == 0) {
							mLat = Double.parseDouble(MCRPStudentApplication
									.getInstance()
									.getPreferences()
									.getString("location_lat", "0"));
							mLng = Double
									.parseDouble(MCRPStudentApplication
											.getInstance()
											.getPreferences()
											.getString("location_lng",
													"0"));

							if (Math.abs(mLat) > 0 && Math.abs(mLng) > 0) {
								break;
							}
						}

						final double lat = mLat;
						final double lng = mLng;
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								sendLocationMessage(lat, lng);
							}
						});
					}
				}).start();

			}
		});

		videoButton = (Button) findViewById(R.id.btvideo);
		videoButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if (!FileUtils.isSdCardAvailable()) {
					ToastUtil.showDefaultToast(Chat.this, "内存卡已经拔出，此功能不可用",
							Toast.LENGTH_SHORT);
					return;
				}

				// Records a video in RecordVideoActivity. The result comes back with request code
				// 9 and the action Recording_Finish or Recording_Cancel.
				Intent intent = new Intent(Chat.this, RecordVideoActivity.class);
				startActivityForResult(intent, 9);

			}
		});

		nextMenuButton = (Button) findViewById(R.id.changeNext);
		menuTable = (TableLayout) findViewById(R.id.tableMeun);

		// Hides the keyboard and shows the attachment table (image, camera, video, location) in
		// place of the emoji panel.
		nextMenuButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {

				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(modeButton.getWindowToken(), 0);

				menuTable.setVisibility(View.VISIBLE);
				expressionLayout.setVisibility(View.GONE);

			}
		});

		modeButton = (Button) findViewById(R.id.change);
		voiceButton = (Button) findViewById(R.id.ly);
		// Hold-to-talk. ACTION_DOWN creates a new audio file and starts the recorder and its timer
		// thread. ACTION_UP stops the recorder, then either discards a too-short clip or sends it
		// as an audio message.
		voiceButton.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {

				switch (event.getAction()) {

				case MotionEvent.ACTION_DOWN:

					voiceButton.setText("松开结束");

					if (!FileUtils.isSdCardAvailable()) {
						ToastUtil.showDefaultToast(Chat.this, "内存卡已经拔出，此功能不可用",
								Toast.LENGTH_SHORT);
						break;
					}

					voiceButton
							.setBackgroundResource(R.drawable.recording_pressed);
					// A second ACTION_DOWN while recording is ignored, so a second recorder is not
					// started on top of the first.
					if (recordState != recordStateRecording) {

						// 创建语音文件
						FileUtils fu = new FileUtils();
						recordPath = FileUtils.getMediaDir(MCRPStudentApplication.getCurrentUserId()) + "/"
								+ FileUtils.generateAudioFileName();
						audioRecorder = new AudioRecorder(recordPath);

						// The state is set before startRecording, because recordRunnable loops
						// only while recordState equals recordStateRecording and would otherwise
						// exit at once.
						recordState = recordStateRecording;
						showRecordDialog();
						try {
							audioRecorder.start();
						} catch (IOException e) {
							e.printStackTrace();
						}

						startRecording();
					}

					break;

				case MotionEvent.ACTION_UP:

					voiceButton.setText("按住开始");

					if (!FileUtils.isSdCardAvailable()) {
						ToastUtil.showDefaultToast(Chat.this, "内存卡已经拔出，此功能不可用",
								Toast.LENGTH_SHORT);
						break;
					}
					KMessage.createKMsg(3);

					voiceButton
							.setBackgroundResource(R.drawable.recording_normal);
					// Only a press that actually started a recording is finished here. Setting the
					// stopped state also ends the timer thread's loop.
					if (recordState == recordStateRecording) {
						recordState = recordStateStopped;
						if (recordDialog.isShowing()) {
							recordDialog.dismiss();
						}
						try {
							audioRecorder.stop();
							recordAmplitude = 0;
						} catch (IOException e) {
							e.printStackTrace();
						}

						// Example: a release after four 0.2 s ticks gives recordSeconds 0.8, which
						// is under 1, so the file is deleted and nothing is sent. Longer clips go
						// to sendFileMessage as type 3, the type addMessageToList maps to
						// AudioMessage.
						if (recordSeconds < minRecordTime) {
							showShortRecordToast();
							recordState = recordStateIdle;
							File file = new File(recordPath);
							file.delete();

						} else {
							sendFileMessage(recordPath, 3);
						}
					}

					break;
				}

				// Returning false passes the event on to the button's own touch handling, so its
				// normal pressed behaviour still runs.
				return false;
			}
		});
		sendButton.setVisibility(View.GONE);
		modeButton.setVisibility(View.VISIBLE);
		// Switches between typing and hold-to-talk. Going to voice hides the text row, the panels
		// and the keyboard; going back shows the text row, focuses it and opens the keyboard.
		modeButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				menuTable.setVisibility(View.GONE);

				com.lidroid.xutils.util.LogUtils.i("isTextInput=" + isTextInput);
				if (isTextInput) {
					inputLayout.setVisibility(View.GONE);
					sendButton.setVisibility(View.GONE);
					voiceButton.setVisibility(View.VISIBLE);

					if (expressionLayout.getVisibility() == View.VISIBLE) {
						expressionLayout.setVisibility(View.GONE);
					}
					if (menuTable.getVisibility() == View.VISIBLE) {
						menuTable.setVisibility(View.GONE);
					}

					// 隐藏键盘
					InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

					imm.hideSoftInputFromWindow(modeButton.getWindowToken(), 0);
					modeButton
							.setBackgroundResource(R.drawable.chatting_setmode_keyboard_btn_bg);
					modeButton.setText("键盘");

					isTextInput = false;
				} else {
					inputLayout.setVisibility(View.VISIBLE);
					sendButton.setVisibility(View.GONE);
					voiceButton.setVisibility(View.GONE);
					modeButton
							.setBackgroundResource(R.drawable.chatting_setmode_voice_btn_bg);
					modeButton.setText("语音");

					isTextInput = true;

					inputEdit.requestFocus();
					InputMethodManager inputManager = (InputMethodManager) inputEdit
							.getContext().getSystemService(
									Context.INPUT_METHOD_SERVICE);
					inputManager.showSoftInput(inputEdit, 0);
				}

			}
		});

		expressionImages1 = ExpressionData.images1;
		expressionNames1 = ExpressionData.names1;

		expressionImages2 = ExpressionData.images2;
		expressionNames2 = ExpressionData.names2;

		expressionImages3 = ExpressionData.images3;
		expressionNames3 = ExpressionData.names3;

		expressionLayout = (LinearLayout) findViewById(R.id.linearLayout_expression);
		expressionPager = (ViewPager) findViewById(R.id.viewpager);
		pageDot0 = (ImageView) findViewById(R.id.page0_select);
		pageDot1 = (ImageView) findViewById(R.id.page1_select);
		pageDot2 = (ImageView) findViewById(R.id.page2_select);
		initExpressionPager(this);

		titleNormalLayout = (LinearLayout) findViewById(R.id.title_normal);
		selectCountText = (TextView) findViewById(R.id.selectCount);

		deleteBar = (LinearLayout) findViewById(R.id.table_delete);
		deleteButton = (Button) findViewById(R.id.btn_delete);
		// In forward mode (selectMode 0) the selected messages are collected in list order and
		// handed to CreateChatActivity. In delete mode (1) they are deleted, the bottom bar is
		// laid out again and paging is re-enabled.
		deleteButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Hashtable<Integer, Integer> hashMap = MessageAdapter.selectedIds;
				if (selectMode == 0) {
					List<Integer> list = new ArrayList<Integer>();
					int length = messages.size();
					int i;
					for (i = 0; i < length; i++) {
						// MessageAdapter.selectedIds is keyed by each message's mUIId, so a
						// non-null lookup means the message at index i is selected.
						Object uiid = hashMap.get(messages.get(i).mUIId);
						if (uiid != null) {
							list.add(Integer.valueOf(i));
						}
					}
					boolean canAllForward = true;
					final List<BaseMessage> messageForwardList = new ArrayList<BaseMessage>();
					for (i = 0; i < list.size(); i++) {
						BaseMessage msg = messages.get(list.get(i).intValue());

						// Only types 1 (text) and 5 (map) can be forwarded; other selected
						// messages make canAllForward false and are left out of the forward list.
						if (msg.type == 1 || msg.type == 5) {
							messageForwardList.add(msg);
						} else {
							canAllForward = false;
						}
					}
					// The messages travel through ChatSessionStore; the chat that opens next sends
					// them in resendForwardMessages. When some selected messages cannot be
					// forwarded, the dialog asks before the rest are forwarded.
					if (canAllForward) {
						chatAdapter.exitSelectMode(false);

						ChatSessionStore.getInstance().setForwardMessages(
								messageForwardList);
						Intent intent = new Intent(Chat.this,
								CreateChatActivity.class);

						startActivity(intent);
						finish();
					} else {
						new AlertDialog.Builder(Chat.this)
								.setMessage("只有文本，表情，位置消息能转发,是否继续？")
								.setPositiveButton("是",
										new DialogInterface.OnClickListener() {
											@Override
											public void onClick(
													DialogInterface arg0,
													int arg1) {
												chatAdapter.exitSelectMode(false);

												ChatSessionStore
														.getInstance()
														.setForwardMessages(
																messageForwardList);
												Intent intent = new Intent(Chat.this, CreateChatActivity.class);

												startActivity(intent);
												finish();
											}
										})
								.setNegativeButton("否",
										new DialogInterface.OnClickListener() {
											@Override
											public void onClick(
													DialogInterface arg0,
													int arg1) {

											}

										}).show();

					}

				} else if (selectMode == 1) {
					deleteSelectedMessages();
					updateBlackListState(new KID(contactKid).getUserId());
					chatAdapter.exitSelectMode(true);
					// One-to-one paging stays off once firstLoadDone is set, which happens after a
					// load returned fewer than 20 messages. Ids 20201641–20201643 page with
					// load-more, others with refresh, and groups always keep refresh on.
					if (listMode == 0) {
						if (firstLoadDone) {
							long contactUid = new KID(contactKid).getUserId();
							if (contactUid == 20201642L
									|| contactUid == 20201641L
									|| contactUid == 20201643L) {
								messageList.setPullLoadEnable(false);
							} else {
								messageList.setPullRefreshEnable(false);
							}
						} else {
							long contactUid = new KID(contactKid).getUserId();
							if (contactUid == 20201642L
									|| contactUid == 20201641L
									|| contactUid == 20201643L) {
								messageList.setPullLoadEnable(true);
							} else {
								messageList.setPullRefreshEnable(true);
							}
						}
					} else {
						messageList.setPullRefreshEnable(true);
					}

					chatAdapter.notifyDataSetChanged();
				}

			}
		});

		audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);

		int maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_VOICE_CALL);
		int currentVolume = audioManager.getStreamVolume(AudioManager.STREAM_VOICE_CALL);
		int currentSystemVolume = audioManager.getStreamVolume(AudioManager.STREAM_SYSTEM);

		com.lidroid.xutils.util.LogUtils.d("currentVolume = " + currentVolume + "; maxVolume = "
				+ maxVolume + "; currentSystemVolume = " + currentSystemVolume);

		sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
		// In handset mode the voice-call stream is raised to its maximum and
		// setSpeakerphone(false) switches to in-call mode, so audio plays through the earpiece.
		isHandset = prefs.getBoolean("isHandset", false);
		if (isHandset) {
			proximitySensor = sensorManager
					.getDefaultSensor(Sensor.TYPE_PROXIMITY);
			audioManager.setStreamVolume(AudioManager.STREAM_VOICE_CALL,
					audioManager.getStreamMaxVolume(AudioManager.STREAM_VOICE_CALL),
					AudioManager.FLAG_PLAY_SOUND);
			setSpeakerphone(!isHandset);
		}
	}

	/**
	 * Deletes every message whose mUIId is in either of the adapter's tables, selectedIds or
	 * autoDeleteIds. It removes them first in the chat service, then from the local list, and then
	 * updates or removes the stored last message of the conversation.
	 */
	private void deleteSelectedMessages() {
		Hashtable<Integer, Integer> hashMap = MessageAdapter.selectedIds;
		Hashtable<Integer, Integer> hashMap2 = MessageAdapter.autoDeleteIds;
		IntHash inhash1 = new IntHash(hashMap);
		IntHash inhash2 = new IntHash(hashMap2);
		// A failure of the service call is only logged; the local list is still pruned below.
		try {
			chatService.getChat().deleteMsgs(inhash1);
			chatService.getChat().deleteMsgs(inhash2);
		} catch (Exception e1) {

			e1.printStackTrace();
		}
		List<Integer> list = new ArrayList<Integer>();
		int length = messages.size();
		int i;
		for (i = 0; i < length; i++) {
			Object uiid1 = hashMap.get(messages.get(i).mUIId);
			Object uiid2 = hashMap2.get(messages.get(i).mUIId);
			if (uiid1 != null || uiid2 != null) {
				list.add(Integer.valueOf(i));
			}
		}
		// Indices are removed from the highest to the lowest so that earlier removals do not shift
		// the ones still waiting. Example: selected indices [1, 3] remove 3 first, then 1.
		// intValue() selects remove(int), not remove(Object).
		for (i = list.size() - 1; i >= 0; i--) {
			messages.remove(list.get(i).intValue());
		}

		try {
			// The newest remaining message becomes the conversation's stored last message: index 0
			// for ids 20201641–20201643, the list end otherwise. from and to are swapped for
			// received messages, so the first argument is the local user in both cases.
			if (messages.size() > 0
					&& chatService.getChat().getMessages().size() > 0) {

				long contactUid = new KID(contactKid).getUserId();
				if (contactUid == 20201642L || contactUid == 20201641L
						|| contactUid == 20201643L) {
					BaseMessage msg = messages.get(0);

					if (msg.bSendOut) {
						storage.updateLastMsg(msg.from, msg.to, msg.mUIId,
								msg.groupId, 0, msg.time.getTime(), msg.type);
					} else {
						storage.updateLastMsg(msg.to, msg.from, msg.mUIId,
								msg.groupId, 0, msg.time.getTime(), msg.type);
					}
				} else {
					BaseMessage msg = messages.get(messages.size() - 1);
					if (msg.bSendOut) {
						storage.updateLastMsg(msg.from, msg.to, msg.mUIId,
								msg.groupId, 0, msg.time.getTime(), msg.type);
					} else {
						storage.updateLastMsg(msg.to, msg.from, msg.mUIId,
								msg.groupId, 0, msg.time.getTime(), msg.type);
					}
				}
			} else {
				// When no messages remain, the conversation's last-message record is deleted
				// instead.
				MCRPStudentApplication.getInstance()
						.getChatMessageStorage()
						.deleteLastMessage(MCRPStudentApplication.getInstance().getStoreKid(),
								contactKid, listMode);
			}
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}

	/**
	 * true plays through the loudspeaker in normal mode. false switches to in-call mode so
	 * playback uses the earpiece. onPause calls this with true.
	 */
	public void setSpeakerphone(boolean isSpeakerphoneOn) {
		com.lidroid.xutils.util.LogUtils.e("isSpeakerphoneOn : " + isSpeakerphoneOn);
		audioManager.setSpeakerphoneOn(isSpeakerphoneOn);
		if (isSpeakerphoneOn) {
			audioManager.setMode(AudioManager.MODE_NORMAL);
		} else {
			audioManager.setMode(AudioManager.MODE_IN_CALL);
		}
	}

	@Override
	public void onBackPressed() {
		exitChat(true);
	}

	/**
	 * The back key is consumed and sent to exitChat. Other keys return false without calling
	 * super.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		boolean handled = true;
		if ((keyCode == KeyEvent.KEYCODE_BACK)) {
			exitChat(true);
		} else {
			handled = false;
		}
		return handled;
	}

	/**
	 * Back closes one layer per press: the emoji panel, then the attachment table, then
	 * multi-select, and only then the screen. deleteMsg is false when a CloseChatAction broadcast
	 * closes the chat, so selected messages are then not deleted.
	 */
	private void exitChat(boolean deleteMsg) {
		if (expressionLayout.getVisibility() == View.VISIBLE) {
			expressionLayout.setVisibility(View.GONE);
		} else if (menuTable.getVisibility() == View.VISIBLE) {
			menuTable.setVisibility(View.GONE);
		} else if (MessageAdapter.multiSelectMode) {
			if (new KID(contactKid).getUserId() == 20201642L
					|| new KID(contactKid).getUserId() == 20201641L) {
				deleteBar.setVisibility(View.GONE);
				expressionLayout.setVisibility(View.GONE);
				menuTable.setVisibility(View.GONE);
				inputArea.setVisibility(View.GONE);

			} else {
				deleteBar.setVisibility(View.GONE);
				inputArea.setVisibility(View.VISIBLE);
				titleNormalLayout.setVisibility(View.VISIBLE);
			}
			chatAdapter.exitSelectMode(true);
			updateBlackListState(new KID(contactKid).getUserId());
			// A one-to-one list shorter than one 20-message page has nothing older to load, so
			// paging is switched off; with 20 or more it is switched back on.
			if (listMode == 0) {
				if (messages.size() < 20) {
					long contactUid = new KID(contactKid).getUserId();
					if (contactUid == 20201642L || contactUid == 20201641L
							|| contactUid == 20201643L) {
						messageList.setPullLoadEnable(false);
					} else {
						messageList.setPullRefreshEnable(false);
					}
				} else {
					long contactUid = new KID(contactKid).getUserId();
					if (contactUid == 20201642L || contactUid == 20201641L
							|| contactUid == 20201643L) {
						messageList.setPullLoadEnable(true);
					} else {
						messageList.setPullRefreshEnable(true);
					}
				}
			} else {
				messageList.setPullRefreshEnable(true);
			}
			chatAdapter.notifyDataSetChanged();
		} else {
			if (deleteMsg)
				deleteSelectedMessages();
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(modeButton.getWindowToken(), 0);
			finish();
			MCRPStudentApplication.getInstance().applyRightTransition(Chat.this);

		}
	}

	/**
	 * A full-screen dialog shown while recording. updateRecordIcon animates its image, and it is
	 * dismissed on release or when the time limit is hit.
	 */
	private void showRecordDialog() {
		recordDialog = new Dialog(this, R.style.DialogStyle);
		recordDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		recordDialog.getWindow().setFlags(
				WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		recordDialog.setContentView(R.layout.my_dialog);
		recordAnimView = (ImageView) recordDialog.findViewById(R.id.dialog_img);
		recordDialog.show();
	}

	private void showShortRecordToast() {
		Toast toast = new Toast(this);
		LinearLayout linearLayout = new LinearLayout(this);
		linearLayout.setOrientation(LinearLayout.VERTICAL);
		linearLayout.setPadding(20, 20, 20, 20);
		// 定义一个ImageView
		ImageView imageView = new ImageView(this);
		imageView.setImageResource(R.drawable.voice_to_short);
		TextView mTv = new TextView(this);
		mTv.setText("时间太短   录音失败");
		mTv.setTextSize(14);
		mTv.setTextColor(Color.WHITE);
		// 将ImageView和ToastView合并到Layout中
		linearLayout.addView(imageView);
		linearLayout.addView(mTv);
		linearLayout.setGravity(Gravity.CENTER);
		linearLayout.setBackgroundResource(R.drawable.record_bg);
		toast.setView(linearLayout);
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.show();
	}

	private void startRecording() {
		recordThread = new Thread(recordRunnable);
		recordThread.start();
	}

	/**
	 * Timer loop for a recording. Every 200 ms it adds 0.2 s, samples the amplitude and posts
	 * message 1 to redraw the level icon. Once recordLimit is reached it posts message 0, which
	 * stops the recording on the UI thread.
	 */
	private Runnable recordRunnable = new Runnable() {

		// This handler is created during field initialisation on the UI thread, so its messages
		// run where the dialog and the recorder can be touched.
		private Handler recordHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 0:
					if (recordState == recordStateRecording) {
						recordState = recordStateStopped;
						if (recordDialog.isShowing()) {
							recordDialog.dismiss();
						}
						try {
							audioRecorder.stop();
							recordAmplitude = 0;
						} catch (IOException e) {
							e.printStackTrace();
						}

						if (recordSeconds < 1) {
							showShortRecordToast();

							recordState = recordStateIdle;
						}
					}
					break;
				case 1:
					updateRecordIcon();
					break;
				default:
					break;
				}
			}
		};

		@Override
		public void run() {
			recordSeconds = 0;

			while (recordState == recordStateRecording) {
				// With recordLimit 0 this test is false, so only the sleeping branch runs. With a
				// limit, message 0 is posted until the UI thread moves recordState away from
				// recording, which ends the loop.
				if (recordSeconds >= recordLimit && recordLimit != 0) {
					recordHandler.sendEmptyMessage(0);
				} else {
					try {
						Thread.sleep(200);
						recordSeconds += 0.2;
						// Checked again after the sleep, because the button may have been released
						// in the meantime and the recorder stopped.
						if (recordState == recordStateRecording) {
							recordAmplitude = audioRecorder.getAmplitude();
							recordHandler.sendEmptyMessage(1);
						}
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}
		}
	};

	/**
	 * Maps the amplitude to frames 01–14 in rising bands. Example: 1000 lies between 800 and 1600
	 * and shows frame 04. A value exactly on a band edge, such as 200 or 400, matches no branch
	 * and leaves the current frame in place.
	 */
	private void updateRecordIcon() {
		if (recordAmplitude < 200.0) {
			recordAnimView.setImageResource(R.drawable.record_animate_01);
		} else if (recordAmplitude > 200.0 && recordAmplitude < 400) {
			recordAnimView.setImageResource(R.drawable.record_animate_02);
		} else if (recordAmplitude > 400.0 && recordAmplitude < 800) {
			recordAnimView.setImageResource(R.drawable.record_animate_03);
		} else if (recordAmplitude > 800.0 && recordAmplitude < 1600) {
			recordAnimView.setImageResource(R.drawable.record_animate_04);
		} else if (recordAmplitude > 1600.0 && recordAmplitude < 3200) {
			recordAnimView.setImageResource(R.drawable.record_animate_05);
		} else if (recordAmplitude > 3200.0 && recordAmplitude < 5000) {
			recordAnimView.setImageResource(R.drawable.record_animate_06);
		} else if (recordAmplitude > 5000.0 && recordAmplitude < 7000) {
			recordAnimView.setImageResource(R.drawable.record_animate_07);
		} else if (recordAmplitude > 7000.0 && recordAmplitude < 10000.0) {
			recordAnimView.setImageResource(R.drawable.record_animate_08);
		} else if (recordAmplitude > 10000.0 && recordAmplitude < 14000) {
			recordAnimView.setImageResource(R.drawable.record_animate_09);
		} else if (recordAmplitude > 14000.0 && recordAmplitude < 17000) {
			recordAnimView.setImageResource(R.drawable.record_animate_10);
		} else if (recordAmplitude > 17000.0 && recordAmplitude < 20000) {
			recordAnimView.setImageResource(R.drawable.record_animate_11);
		} else if (recordAmplitude > 20000.0 && recordAmplitude < 24000) {
			recordAnimView.setImageResource(R.drawable.record_animate_12);
		} else if (recordAmplitude > 24000.0 && recordAmplitude < 28000) {
			recordAnimView.setImageResource(R.drawable.record_animate_13);
		} else if (recordAmplitude > 28000.0) {
			recordAnimView.setImageResource(R.drawable.record_animate_14);
		}
	}

	/**
	 * Each resume reads the launch extras again and calls openChat, which connects only when no
	 * bound connection exists. A group title is then refreshed from the ContactCache row of type
	 * 2, and the messaging connection is checked before the sensor and background are set up.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		com.lidroid.xutils.util.LogUtils.d("onResume ");
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {

			int groupId = bundle.getInt("groupId");
			String kidString = bundle.getString("kid");
			Contact mContact = bundle.getParcelable("contact");
			if (mContact == null) {
				openChat(groupId, kidString);
			} else {
				openChat(mContact.getGroupId(), mContact.getKID());
			}

		}

		if (chatService != null && chatService.getContact() != null
				&& chatService.getContact().getGroupId() != 0) {
			try {
				ContactCache contactCache = (ContactCache) MCRPStudentApplication
						.getUserDb()
						.findFirst(com.lidroid.xutils.db.sqlite.Selector
								.from(ContactCache.class)
								.where("id", "=",
										Integer.valueOf(chatService.getContact().getGroupId()))
								.and("type", "=", Integer.valueOf(2)));
				if (contactCache != null)
					titleText.setText(contactCache.getName());
			} catch (com.lidroid.xutils.exception.DbException e) {
				e.printStackTrace();
			}
		}

		// 判断kmsg是否可用,不可用则重新登陆
		ConnectKMsgObject kmsgObject = ConnectKMsgObject.getInstance(null);
		// With no connection object, any running task whose base activity belongs to this package
		// is restarted from that activity (up to 10 tasks are checked), and this screen finishes.
		if (kmsgObject == null) {
			ActivityManager am = (ActivityManager) this.getSystemService(ACTIVITY_SERVICE);
			List<ActivityManager.RunningTaskInfo> list = am.getRunningTasks(10);

			for (ActivityManager.RunningTaskInfo info : list) {
				if (info.baseActivity.getPackageName().equalsIgnoreCase(getPackageName())) {
					try {
						com.lidroid.xutils.util.LogUtils.d("onStart startActivity " + String.valueOf(info.baseActivity.getClass()));
						startActivity(new Intent().setComponent(info.baseActivity));
						finish();
						com.lidroid.xutils.util.LogUtils.d("onStart finish MessageList ");
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
			finish();
		} else {
			com.lidroid.xutils.util.LogUtils.d("onResume kmsgObject = " + kmsgObject.hashCode()
					+ ",kmsgObject.userCacheCanUse()=" + kmsgObject.userCacheCanUse());
			// An unusable user cache leads to the same restart followed by reLogin, and this
			// screen finishes.
			if (!kmsgObject.userCacheCanUse()) {
				ActivityManager am = (ActivityManager) this.getSystemService(ACTIVITY_SERVICE);
				List<ActivityManager.RunningTaskInfo> list = am.getRunningTasks(10);

				for (ActivityManager.RunningTaskInfo info : list) {
					if (info.baseActivity.getPackageName().equalsIgnoreCase(getPackageName())) {
						try {
							com.lidroid.xutils.util.LogUtils.d("onStart startActivity = " + String.valueOf(info.baseActivity.getClass()));
							startActivity(new Intent().setComponent(info.baseActivity));
							finish();
							com.lidroid.xutils.util.LogUtils.d("onStart finish MessageList ");
						} catch (Exception e) {
						}
					}
				}
				MCRPStudentApplication.getInstance().reLogin();
				finish();
			} else {
				// The proximity sensor exists only in handset mode. The listener is removed again
				// in onPause.
				if (proximitySensor != null) {
					sensorManager.registerListener(this, proximitySensor,
							SensorManager.SENSOR_DELAY_NORMAL);
				}

				if (!TextUtils.isEmpty(contactKid) || listMode != 0) {
					updateBackground();
				}

				// For ids 20201641–20201643 the list is redrawn and scrolled to the top, where the
				// newest message sits. The scroll is posted so it runs after the pending redraw.
				if (chatAdapter != null) {
					long contactUid = new KID(contactKid).getUserId();
					if (contactUid == 20201642L || contactUid == 20201641L
							|| contactUid == 20201643L) {
						chatAdapter.notifyDataSetChanged();
						new Handler().post(new Runnable() {
							@Override
							public void run() {
								messageList.setSelection(0);
							}
						});
					}
				}
			}

		}
	}

	/**
	 * Contacts with user id 20000000 or more get the plain background colour. Others read a
	 * background from preferences: the user's global key while no per-contact background is set,
	 * otherwise the per-contact key. ChatConfig.chatBackgrounds[0] is the default for both.
	 */
	private void updateBackground() {

		if (new KID(contactKid).getUserId() >= 20000000L) {
			getWindow().setBackgroundDrawableResource(
					R.color.background_color_bg);
			return;
		}
		String background;

		if (ChatSessionStore.getInstance().isBackgroundUnset(
				MCRPStudentApplication.getInstance().getCurrentUserId(), contactKid, listMode)) {
			background = prefs.getString(ChatSessionStore.getInstance()
					.getBackgroundKey(MCRPStudentApplication.getInstance().getCurrentUserId()),
					ChatConfig.chatBackgrounds[0]);
		} else {
			background = prefs.getString(ChatSessionStore.getInstance()
					.getContactBackgroundKey(MCRPStudentApplication.getInstance().getCurrentUserId(),
							contactKid, (long) listMode), ChatConfig.chatBackgrounds[0]);
		}

		if (!TextUtils.isEmpty(background) && !background.contains("drawable://")
				&& !background.contains("http://") && !background.contains("assets://")) {
			background = "file://" + background;
		}

		// Built once per activity. The same placeholder image is used while loading, for an empty
		// URI and on failure, and results are cached in memory and on disk.
		if (imageOptions == null) {
			imageOptions = new DisplayImageOptions.Builder()
					.showImageOnLoading(R.drawable.image_chatbackground_1)
					.showImageForEmptyUri(R.drawable.image_chatbackground_1)
					.showImageOnFail(R.drawable.image_chatbackground_1)
					.cacheInMemory(true).cacheOnDisk(true)
					.considerExifParams(true).build();
		}

		// The image loads asynchronously. The window shows the plain colour from the start of
		// loading and switches to the bitmap when it arrives.
		ImageLoader.getInstance().loadImage(background, imageOptions, new com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener() {
			@Override
			public void onLoadingStarted(String imageUri, View view) {
				if (getWindow() != null) {
					getWindow().setBackgroundDrawableResource(R.color.background_color_bg);
				}
			}

			@Override
			public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
				com.lidroid.xutils.util.LogUtils.e(imageUri);
				if (getWindow() != null) {
					getWindow().setBackgroundDrawable(new BitmapDrawable(loadedImage));
				}
			}
		});
	}

	/**
	 * Releases what onCreate and openChat set up: the connection-closed receiver, adapter playback
	 * and cache, the service connection and the action receiver.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		com.lidroid.xutils.util.LogUtils.i("---------onDestroy");
		// 注销接受断开连接的广播接收器
		unregisterReceiver(kmsgReceiver);
		if (chatAdapter != null) {
			chatAdapter.stopPlayback();
			chatAdapter.clearCache();
		}

		if (chatService != null) {
			chatService.disconnect();
		}
		if (actionReceiver != null) {
			unregisterReceiver(actionReceiver);
		}
	}

	/**
	 * Stops proximity events, restores loudspeaker mode and stops location updates. The location
	 * stop is wrapped because it may run before LocationHelper was ever started.
	 */
	@Override
	protected void onPause() {
		com.lidroid.xutils.util.LogUtils.i("---------onPause");
		sensorManager.unregisterListener(this);

		if (audioManager != null) {
			setSpeakerphone(true);
		}

		super.onPause();

		try {
			LocationHelper.stop();
		} catch (Exception e) {
			com.lidroid.xutils.util.LogUtils.e("" + e.getMessage());
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		com.lidroid.xutils.util.LogUtils.i("---------onStop");
	}

	/**
	 * An isDeleteGroup extra closes the chat. Otherwise the new intent replaces the old one: the
	 * same conversation reloads its contact info on the open connection, while a different one
	 * drops the connection so the next onResume connects to the new conversation.
	 */
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);

		Bundle bundle = intent.getExtras();
		if (bundle != null) {
			boolean isDeleteGroup = bundle.getBoolean("isDeleteGroup", false);
			int groupId = bundle.getInt("groupId");
			String kidString = bundle.getString("kid");
			if (isDeleteGroup) {
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(modeButton.getWindowToken(), 0);
				finish();
			} else {
				setIntent(intent);
				// listMode and contactKid still describe the conversation on screen here, so the
				// comparison tells whether the new intent points to the same chat.
				if (listMode == groupId && contactKid.equals(kidString)) {
					loadContactInfo();
				} else {
					if (chatService != null) {
						chatService.disconnect();
						chatService = null;
					}
				}
			}
		} else {
			setIntent(intent);
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle savedInstanceState) {
		super.onSaveInstanceState(savedInstanceState);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
	}

	/**
	 * connect is asynchronous. The listeners are attached and loadContactInfo runs only in the
	 * DoneCallback, so code that reads chatService.getContact() must run after that callback.
	 */
	private void openChat(int groupId, String kid) {
		if ((chatService == null || !chatService.isBound())) {
			chatService = new ChatConnection(this);
			chatService.connect(groupId, kid, new DoneCallback() {

				@Override
				public void onDone() {
					chatService.setGroupMsgListener(groupListener);
					chatService.setMessageListener(messageListener);
					loadContactInfo();
				}
			});
		}
	}

	// The system accounts 20201641, 20201642 and 20201643 list the newest message first
	protected void refreshMessageList() throws RemoteException {
		// The list is rebuilt from the chat's messages held in the service. Clearing it first
		// keeps repeated calls from duplicating entries.
		messages.clear();
		if (chatService.getChat() != null) {
			List<BaseMessage> msgList = convertToChatMessages(chatService
					.getChat().getMessages());
			long contactUid = new KID(contactKid).getUserId();
			if (contactUid == 20201642L || contactUid == 20201641L
					|| contactUid == 20201643L) {
				// Each message is inserted at index 0, so the list ends newest-first. The oldest
				// message, the paging anchor, is then at index msgList.size() - 1.
				for (int i = 0; i < msgList.size(); i++) {
					messages.add(0, msgList.get(i));
				}
				if (messages != null && messages.size() != 0) {
					lastMessage = messages.get(msgList.size() - 1);
				}
			} else {
				messages.addAll(msgList);
				if (messages != null && messages.size() != 0) {
					lastMessage = messages.get(0);
				}
			}

			try {
				userKid = chatService.getChatManager().getUserKid();
			} catch (RemoteException e) {
				e.printStackTrace();
			}
			// For one-to-one chats, fewer than 20 messages means one page already holds
			// everything, so paging is turned off. Groups keep pull-down on and, when the list is
			// empty, ask the server for offline group messages starting from time 0.
			if (listMode == 0) {
				if (messages.size() < 20) {
					messageList.setPullRefreshEnable(false);
					if (contactUid == 20201642L || contactUid == 20201641L
							|| contactUid == 20201643L) {
						messageList.setPullLoadEnable(false);
					} else {
						messageList.setPullRefreshEnable(false);
					}
				} else {
					if (contactUid == 20201642L || contactUid == 20201641L
							|| contactUid == 20201643L) {
						messageList.setPullLoadEnable(true);
					} else {
						messageList.setPullRefreshEnable(true);
					}
				}

			} else {
				messageList.setPullRefreshEnable(true);
				if (messages == null || messages.size() == 0) {
					ConnectKMsgObject kmsgObject = MCRPStudentApplication
							.getInstance().getConnectKMsgObject();
					// 获取离线消息
					kmsgObject.getGroupLeaveMsg(listMode, 0L);
				}
			}
			// A new adapter is made on each refresh. It shares messages, sendingMessages and
			// menuHandler with this activity; menuHandler is how it reports select-mode changes,
			// scroll requests and deletions back.
			chatAdapter = new MessageAdapter(this, chatService.getContact(),
					chatService.getChat(), chatService.getChatManager(),
					storage, messages, userKid, sendingMessages, menuHandler, selectCountText);
			messageList.setAdapter(chatAdapter);
			chatAdapter.notifyDataSetChanged();

			// Scrolls to the newest message: the top for ids 20201641–20201643, the last row for
			// everyone else.
			if (contactUid == 20201642L || contactUid == 20201641L
					|| contactUid == 20201643L) {
				messageList.setSelection(0);

			} else {
				messageList.setSelection(messageList.getCount() - 1);
			}
			messageList.setSelected(true);
		}
	}

	/**
	 * Builds the BaseMessage subclass for each KMessage type by reflection, fills it with
	 * parseKMessage and decides whether it shows a time header. A message whose class cannot be
	 * built is skipped and produces no entry.
	 */
	private List<BaseMessage> convertToChatMessages(
			List<KMessage> chatMessages) {

		int size = chatMessages.size();
		List<BaseMessage> result = new ArrayList<BaseMessage>(size);
		long lastTime = 0;

		for (KMessage msg : chatMessages) {
			String messageClassName = BaseMessage
					.getMessageClassName(msg.getMsgType());
			try {
				Class<?> clazz = Class.forName(messageClassName);
				Constructor<?> ct = clazz.getConstructor();
				BaseMessage newMessage = (BaseMessage) ct.newInstance();
				newMessage.parseKMessage(msg);
				BaseMessage lastMessage = null;
				lastMessage = newMessage;
				// Message times are in microseconds: dividing by 1000 gives the milliseconds Date
				// needs, and 60 * 1000000 below is one minute. The first message shows a header
				// because lastTime starts at 0.
				newMessage.time = new Date(msg.getMsgTime() / 1000);
				result.add(newMessage);
				long msgDate = (long) (msg.getMsgTime());

				if ((msgDate - lastTime) > 60 * 1000000) {
					lastMessage.setShowTime(true);
				} else {
					lastMessage.setShowTime(false);
				}
				lastTime = msgDate;
			} catch (Exception e) {

			}
		}
		// For ids 20201641–20201643 the headers are recomputed against the next message rather
		// than the previous one, and the last message always shows one. Example: times 0 s, 30 s
		// and 200 s give index 2 true, index 1 true (170 s gap) and index 0 false (30 s gap).
		KID kid = new KID(chatService.getContact().getKID());
		long msgUserId = kid.getUserId();
		if (msgUserId == 20201642L
				|| msgUserId == 20201641L
				|| msgUserId == 20201643L) {
			for (int i = result.size() - 1; i >= 0; i--) {
				BaseMessage newMessage = result.get(i);
				if (i == result.size() - 1) {
					newMessage.setShowTime(true);
				} else {
					long msgDate = (long) (chatMessages.get(i).getMsgTime());
					if (chatMessages.get(i + 1).getMsgTime() - msgDate > 60 * 1000000) {
						newMessage.setShowTime(true);
					} else {
						newMessage.setShowTime(false);
					}
				}
			}
		}
		return result;

	}

	/**
	 * The keyboard's Send action sends the field like the send button does; other actions are left
	 * to the default handling.
	 */
	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		boolean handled = false;
		if (v == inputEdit && actionId == EditorInfo.IME_ACTION_SEND) {
			sendTextMessage(inputEdit.getText().toString());
			handled = true;
		}
		return handled;
	}

	/**
	 * Media messages created through uiHandler, keyed by UI message id. The table is handed to
	 * MessageAdapter by reference.
	 */
	private Hashtable<Integer, KMessage> sendingMessages = new Hashtable<Integer, KMessage>();

	/**
	 * Created on the UI thread. Message 0 turns a file path and type into a media KMessage through
	 * the connection, records it in sendingMessages and appends it to the list.
	 */
	Handler uiHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				Bundle bundle = msg.getData();
				if (bundle != null) {
					int type = bundle.getInt("type");
					String filepath = bundle.getString("filepath");
					KMessage msgToSend = chatService.createMediaMessage(type,
							filepath);
					sendingMessages.put(msgToSend.getUIMsgId(), msgToSend);
					addMessageToList(msgToSend);
				}
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Passes the path and type to uiHandler instead of working directly, so the video paths can
	 * call this from worker threads while the message is still created on the UI thread.
	 */
	private void sendFileMessage(final String filepath, final int type) {
		Message msgMessage = uiHandler.obtainMessage();
		msgMessage.what = 0;
		Bundle bundle = new Bundle();
		bundle.putString("filepath", filepath);
		bundle.putInt("type", type);
		msgMessage.setData(bundle);
		msgMessage.sendToTarget();
	}

	/**
	 * Empty input is ignored. The field is cleared before sending, which also resets the send and
	 * menu buttons through the text watcher.
	 */
	private void sendTextMessage(String inputContent) {
		if (TextUtils.isEmpty(inputContent)) {
			return;
		}
		inputEdit.setText(null);
		KMessage kMessage = chatService.createTextMessage(inputContent);
		chatService.sendMessage(kMessage);
		addMessageToList(kMessage);
	}

	/**
	 * A coordinate equal to 0 is treated as no location, and nothing is sent.
	 */
	private void sendLocationMessage(double mLat, double mLng) {

		if (mLat != 0 && mLng != 0) {
			KMessage kMessage = chatService.createLocationMessage(mLat, mLng);
			chatService.sendMessage(kMessage);
			addMessageToList(kMessage);
		}
	}

	/**
	 * Sends the messages ChatSessionStore holds for forwarding, in order. Type 1 goes out as text
	 * when it is a TextMessage, and type 5 as a location; other types are ignored.
	 */
	private void resendForwardMessages() {
		List<BaseMessage> list = ChatSessionStore.getInstance()
				.getForwardMessages();
		for (int i = 0; i < list.size(); i++) {
			BaseMessage msg = list.get(i);
			if (msg.type == 1) {
				if (msg instanceof TextMessage) {
					TextMessage textMessage = (TextMessage) msg;
					sendTextMessage(textMessage.text);
				}
			} else if (msg.type == 5) {
				MapMessage mapMessage = (MapMessage) msg;
				sendLocationMessage(mapMessage.coordinate.latitude,
						mapMessage.coordinate.longitude);
			}
		}
	}

	/**
	 * Resolves the conversation from the intent extras and sets the title, background, attention
	 * bar, bottom layout and paging direction before rebuilding the list. It runs after each
	 * service connection and from onNewIntent for the same chat. Errors in the inner block are
	 * logged, and forwarded messages are still sent afterwards.
	 */
	private void loadContactInfo() {
		try {
			try {
				int groupId = 0;
				String kidString = null;
				String uName = null;
				isActivityGroup = false;
				Contact mContact = null;
				Bundle bundle = getIntent().getExtras();
				if (bundle != null) {
					groupId = bundle.getInt("groupId");
					kidString = bundle.getString("kid");
					uName = bundle.getString("userName");
					isActivityGroup = bundle.getBoolean("ActivityGroup", false);
					mContact = bundle.getParcelable("contact");
				}
				if (mContact != null && kidString == null) { // 从会话列表或通知打开时只带来 contact
					kidString = mContact.getKID();
					groupId = mContact.getGroupId();
				}
				if (mContact == null) {
					mContact = chatService.getChatManager().getContact(kidString,
							groupId);
					int id = 0;
					if (mContact.getGroupId() > 0) {
						id = mContact.getGroupId();
					} else {
						id = mContact.getID();
					}
					notificationManager.cancel(id);
				}

				// When ContactDisplayer has no name, bindNameView is given the title view to fill.
				// When it has one, a userName extra, if present, takes its place.
				String userName = ContactDisplayer.getContactName(this, kidString,
						groupId);
				if (TextUtils.isEmpty(userName)) {
					ContactDisplayer kidGetUserInfoUtil = new ContactDisplayer();
					try {
						kidGetUserInfoUtil.bindNameView(kidString, groupId, titleText);
					} catch (Exception e) {
						e.printStackTrace();
					}
				} else if (uName != null) { // 没带名字时用查到的名字
					userName = uName;
				}

				if (userName != null && !userName.equals("")) {
					titleText.setText(userName);
				}
				if (isActivityGroup && groupId != 0) {

					activityGroupLayout.setVisibility(View.VISIBLE);
				} else {
					activityGroupLayout.setVisibility(View.GONE);
				}
				isPublic = this.getIntent().getExtras().getBoolean("isPublic");

				// From here on the activity uses the resolved contact's kid and group id rather
				// than the raw intent extras.
				contactKid = mContact.getKID();
				listMode = mContact.getGroupId();

				updateBackground();
				updateAttentionBar();
				updateBlackListState(new KID(contactKid).getUserId());

				// Ids 20201641–20201643 load more messages by pulling up; everyone else loads
				// older messages by pulling down.
				long contactUid = new KID(contactKid).getUserId();
				if (contactUid == 20201642L || contactUid == 20201641L
						|| contactUid == 20201643L) {
					messageList.setPullRefreshEnable(false);
					messageList.setPullLoadEnable(true);
				} else {
					messageList.setPullRefreshEnable(true);
					messageList.setPullLoadEnable(false);
				}

				// This reload already reflects the current connection, so a pending reconnect flag
				// must not make the next group batch rebuild the list again.
				isReconnecting = false;
				refreshMessageList();
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Runs after the history is loaded, so forwarded messages are added after the existing
			// ones.
			resendForwardMessages();
		} catch (Exception e) {
			com.lidroid.xutils.util.LogUtils.e("" + e.getMessage());
		}
	}

	/**
	 * Adds one incoming message on the UI thread and picks its time header by comparing with the
	 * last list element. Example: the previous message from A at 10:00:00 and a new one from A at
	 * 10:00:40 hide the header; the same gap from B shows it, and so does any gap of a minute or
	 * more.
	 */
	private void addReceivedMessage(final KMessage msg, final String fromKid) {

		int type = msg.getMsgType();
		String messageClassName = BaseMessage.getMessageClassName(type);
		try {
			Class<?> clazz = Class.forName(messageClassName);
			Constructor<?> ct = clazz.getConstructor();
			BaseMessage newMessage = (BaseMessage) ct.newInstance();
			newMessage.parseKMessage(msg);
			BaseMessage lastMessage = null;
			if (messages.size() != 0) {
				lastMessage = messages.get(messages.size() - 1);
			}
			if (lastMessage != null) {
				newMessage.time = new Date(msg.getMsgTime() / 1000);
				Date lastDate = lastMessage.time;
				Date nowDate = newMessage.time;
				long lastTime = lastDate.getTime();
				long nowTime = nowDate.getTime();
				long Time = nowTime - lastTime;
				if (Time < 1 * 60 * 1000) {
					if (lastMessage != null && lastMessage.from.equals(fromKid)) {
						newMessage.setShowTime(false);
					} else {
						newMessage.setShowTime(true);
					}
				} else {
					newMessage.setShowTime(true);
				}
			} else {
				newMessage.time = new Date(msg.getMsgTime() / 1000);
				newMessage.setShowTime(true);
			}
			// Ids 20201641–20201643 keep the newest message at the top, so the new one goes to
			// index 0; all others append it.
			long contactUid = new KID(contactKid).getUserId();
			if (contactUid == 20201642L || contactUid == 20201641L
					|| contactUid == 20201643L) {
				messages.add(0, newMessage);

			} else {
				messages.add(newMessage);

			}
			try {
				userKid = chatService.getChatManager().getUserKid();
			} catch (RemoteException e) {
				e.printStackTrace();
			}
			mainHandler.sendEmptyMessage(4);
		} catch (Exception e) {

		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK) {
			switch (requestCode) { // 判断来源
			// Camera photo. A file under 4194304 bytes (4 MiB) is recompressed at quality 80 into
			// a new file in the user's image folder and sent as type 2, an image. Larger files
			// only show a toast.
			case 5:
				if (cameraFile != null) {
					if (cameraFile.length() < 4194304L) {
						String newFilePath = FileUtils.getImageDir(MCRPStudentApplication.getCurrentUserId())
								+ "/" + FileUtils.generateFileName();
						boolean success = ImageCompressor.compressWithQuality(80, cameraFile.getPath(), newFilePath);
						if (success) {
							sendFileMessage(newFilePath, 2);
						}
					} else {
						Toast.makeText(Chat.this, "拍照图片过大", Toast.LENGTH_LONG)
								.show();
					}
					menuTable.setVisibility(View.GONE);
				}
				break;
			case 6:// 访问相册完成回调
				try {
					Uri originalUri = data.getData(); // 获得图片的uri
					String path = originalUri.getEncodedPath();// 路径
					// The URI path is first tried as a file. Content URIs fall back to the media
					// store's DATA column. If neither gives an existing file, the break leaves the
					// switch without hiding the menu.
					File f = new File(path);
					if (!f.exists()) {
						String[] proj = { MediaStore.MediaColumns.DATA };
						Cursor actualimagecursor = managedQuery(originalUri,
								proj, null, null, null);
						int actual_image_column_index = actualimagecursor
								.getColumnIndexOrThrow(MediaStore.MediaColumns.DATA);
						actualimagecursor.moveToFirst();
						path = actualimagecursor
								.getString(actual_image_column_index);
						f = new File(path);
						if (!f.exists()) {
							break;
						}
					}
					boolean isImage = FileTypeUtils.isImage(path);
					if (isImage) {
						if (f.length() < 4194304L) {
							String newFilePath = FileUtils.getImageDir(MCRPStudentApplication.getCurrentUserId())
									+ "/" + FileUtils.generateFileName();
							boolean success = ImageCompressor.compressWithQuality(80, path,
									newFilePath);
							if (success) {
								sendFileMessage(newFilePath, 2);
							}
						} else {
							Toast.makeText(Chat.this, "选择图片过大",
									Toast.LENGTH_LONG).show();
						}
					} else {
						Toast.makeText(Chat.this, "选择文件不是图片",
								Toast.LENGTH_LONG).show();
					}
				} catch (Exception e) {
					com.lidroid.xutils.util.LogUtils.e(e.toString());
				}

				menuTable.setVisibility(View.GONE);
				break;

			// The recorder returns its action and file path. A finished video under 4 MiB is sent
			// as type 4 from a worker thread, which sendFileMessage routes back through uiHandler.
			case 9:
				String action = data.getAction();
				final String path = data.getStringExtra("filePath");
				if (action.equals("Recording_Finish")) {
					File f = new File(path);
					if (f.length() < 4194304L) {

						new Thread(new Runnable() {
							@Override
							public void run() {
								sendFileMessage(path, 4);
							}
						}).start();
					} else {
						Toast.makeText(Chat.this, "拍摄视频过大", Toast.LENGTH_LONG)
								.show();
					}

					menuTable.setVisibility(View.GONE);

				} else if (action.equals("Recording_Cancel")) {
				}
				break;
			case 10:// 访问相册完成回调
				try {
					Uri originalUri = data.getData();
					String path1 = originalUri.getEncodedPath();// 路径
					File f = new File(path1);
					if (!f.exists()) {
						String[] proj = { MediaStore.MediaColumns.DATA };
						Cursor actualimagecursor = managedQuery(originalUri,
								proj, null, null, null);
						int actual_image_column_index = actualimagecursor
								.getColumnIndexOrThrow(MediaStore.MediaColumns.DATA);
						actualimagecursor.moveToFirst();
						path1 = actualimagecursor
								.getString(actual_image_column_index);
						f = new File(path1);
						if (!f.exists()) {
							break;
						}
					}
					boolean isVideo = FileTypeUtils.isVideo(path1);
					if (isVideo) {

						final String path2 = path1;
						if (f.length() < 4194304L) {
							new Thread(new Runnable() {
								@Override
								public void run() {
									sendFileMessage(path2, 4);
								}
							}).start();
						} else {
							Toast.makeText(Chat.this, "选择视频过大",
									Toast.LENGTH_LONG).show();
						}
					} else {
						Toast.makeText(Chat.this, "选择文件不是视频",
								Toast.LENGTH_LONG).show();
					}
				} catch (Exception e) {
					com.lidroid.xutils.util.LogUtils.e(e.toString());
				}

				menuTable.setVisibility(View.GONE);
				break;
			default:
				break;

			}
		}
	}

	/**
	 * Wraps the KMessage in the class for its type (1 text, 2 image, 3 audio, 4 video, 5 map) and
	 * appends it. The header is hidden when less than a minute of wall-clock time has passed since
	 * the last element's time; the first message of an empty list always shows one.
	 */
	public void addMessageToList(final KMessage kmsg) {
		com.lidroid.xutils.util.LogUtils.i("AddMagToList----------------");
		BaseMessage lastMessage = null;
		if (messages.size() != 0) {
			lastMessage = messages.get(messages.size() - 1);
		}
		if (lastMessage != null) {
			Date lastT = lastMessage.time;// 获取上次的时间
			Date nowT = new Date();// 获取当前时间
			long div = nowT.getTime() - lastT.getTime();
			BaseMessage newMessage = null;
			if (kmsg.getMsgType() == 2) {
				newMessage = new ImageMessage();
				newMessage.parseKMessage(kmsg);
			} else if (kmsg.getMsgType() == 1) {
				newMessage = new TextMessage();
				newMessage.parseKMessage(kmsg);
			} else if (kmsg.getMsgType() == 4) {
				newMessage = new VideoMessage();
				newMessage.parseKMessage(kmsg);
			} else if (kmsg.getMsgType() == 5) {
				newMessage = new MapMessage();
				newMessage.parseKMessage(kmsg);
			} else if (kmsg.getMsgType() == 3) {
				newMessage = new AudioMessage();
				newMessage.parseKMessage(kmsg);
			}
			// The message time is in microseconds and is divided by 1000 for Date. The header
			// decision above uses the current clock instead.
			newMessage.time = new Date(kmsg.getMsgTime() / 1000);
			messages.add(newMessage);
			if (div < 1 * 60 * 1000) {
				newMessage.setShowTime(false);
			} else {
				newMessage.setShowTime(true);
			}

		} else {
			BaseMessage newMessage = null;
			if (kmsg.getMsgType() == 2) {
				newMessage = new ImageMessage();
				newMessage.parseKMessage(kmsg);
			} else if (kmsg.getMsgType() == 1) {
				newMessage = new TextMessage();
				newMessage.parseKMessage(kmsg);
			} else if (kmsg.getMsgType() == 4) {
				newMessage = new VideoMessage();
				newMessage.parseKMessage(kmsg);
			} else if (kmsg.getMsgType() == 5) {
				newMessage = new MapMessage();
				newMessage.parseKMessage(kmsg);
			} else if (kmsg.getMsgType() == 3) {
				newMessage = new AudioMessage();
				newMessage.parseKMessage(kmsg);
			}
			newMessage.time = new Date(kmsg.getMsgTime() / 1000);
			messages.add(newMessage);
			newMessage.setShowTime(true);

		}
		try {
			userKid = chatService.getChatManager().getUserKid();
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		com.lidroid.xutils.util.LogUtils.i("AddMagToList----------------3");
		com.lidroid.xutils.util.LogUtils.i("AddMagToList----------------4");
		mainHandler.sendEmptyMessage(4);
		com.lidroid.xutils.util.LogUtils.i("AddMagToList----------------5");
	}

	/**
	 * UI-thread steps posted by the paging code and GroupLeaveListener. 0 turns one-to-one paging
	 * off. 1 and 3 set the transcript mode to disabled (0) and always-scroll (2). 2 ends the
	 * refresh and keeps the view in place. 4 recomputes paging and redraws after a single message
	 * was added.
	 */
	Handler mainHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				if (listMode == 0) {
					long contactUid = new KID(contactKid).getUserId();
					if (contactUid == 20201642L || contactUid == 20201641L
							|| contactUid == 20201643L) {
						messageList.setPullLoadEnable(false);
					} else {
						messageList.setPullRefreshEnable(false);
					}
				}
				break;
			case 1:
				messageList.setTranscriptMode(0);
				break;
			case 2:
				messageList.stopRefresh();
				chatAdapter.notifyDataSetChanged();

				Bundle data = msg.getData();
				if (data != null) {
					final int size = data.getInt("size");
					post(new Runnable() {
						@Override
						public void run() {
							// Selecting position size keeps the previously top message in view
							// after size older ones were inserted above it. Example: after 20 are
							// loaded, the old top message is at index 20.
							messageList.setSelection(size);
						}
					});
				}
				break;
			case 3:
				messageList.setTranscriptMode(2);
				break;
			case 4:

				{
					long contactUid;
					if (listMode == 0) {
						contactUid = new KID(contactKid).getUserId();
						if (messages.size() < 20) {
							if (contactUid == 20201642L || contactUid == 20201641L
									|| contactUid == 20201643L) {
								messageList.setPullLoadEnable(false);
							} else {
								messageList.setPullRefreshEnable(false);
							}
						} else {
							if (contactUid == 20201642L || contactUid == 20201641L
									|| contactUid == 20201643L) {
								messageList.setPullLoadEnable(true);
							} else {
								messageList.setPullRefreshEnable(true);
							}
						}
					} else {
						messageList.setPullRefreshEnable(true);
					}
					chatAdapter.notifyDataSetChanged();
					contactUid = new KID(contactKid).getUserId();
					if (contactUid == 20201642L || contactUid == 20201641L
							|| contactUid == 20201643L) {
						messageList.setSelection(0);
					}
					break;
				}
			default:
				break;
			}
		}

	};

	/**
	 * Runs state updates from MessageStateListener on the UI thread. It first recomputes paging
	 * like mainHandler case 4. When obj holds a list index, only that row is redrawn; without obj
	 * it only refreshes the paging flags.
	 */
	private Handler messageHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {

			switch (msg.what) {
			case 0:
				if (listMode == 0) {
					if (messages.size() < 20) {
						long contactUid = new KID(contactKid).getUserId();
						if (contactUid == 20201642L || contactUid == 20201641L
								|| contactUid == 20201643L) {
							messageList.setPullLoadEnable(false);
						} else {
							messageList.setPullRefreshEnable(false);
						}
					} else {
						long contactUid = new KID(contactKid).getUserId();
						if (contactUid == 20201642L || contactUid == 20201641L
								|| contactUid == 20201643L) {
							messageList.setPullLoadEnable(true);
						} else {
							messageList.setPullRefreshEnable(true);
						}
					}
				} else {
					messageList.setPullRefreshEnable(true);
				}
				// obj carries the Integer index found by MessageStateListener and is turned back
				// into an int through its text form.
				if (msg != null && msg.obj != null) {
					int position = Integer.parseInt(msg.obj.toString());
					chatAdapter.updateMessageView(position);
				}
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Messages from MessageAdapter. 0 and 1 choose forward or delete mode and lay out the bottom
	 * bar again. 2 scrolls to the selectIndex extra. 3 deletes the selected messages.
	 */
	public Handler menuHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				selectMode = 0;
				updateBlackListState(new KID(contactKid).getUserId());
				break;
			case 1:
				selectMode = 1;
				updateBlackListState(new KID(contactKid).getUserId());
				break;
			case 2:
				int selectIndex = msg.getData().getInt("selectIndex", 0);
				messageList.setSelection(selectIndex);
				break;
			case 3:
				deleteSelectedMessages();
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Pull-down loads up to 20 messages older than lastMessage and puts them at the front. Groups
	 * find the anchor by server msgId and load older than its time, and an empty page asks the
	 * server for offline messages, which arrive through GroupLeaveListener.
	 */
	@Override
	public void onRefresh() {
		try {
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("contactGroupId", "" + listMode);
			map.put("contactKid", contactKid);
		} catch (Exception e) {
			e.printStackTrace();
		}

		// With nothing loaded, only the spinner is closed. Transcript mode is disabled and then
		// set back to always-scroll 100 ms later, the same pattern the load paths use.
		if (lastMessage == null || messages == null) {
			messageList.setTranscriptMode(0);

			new Handler().postDelayed(new Runnable() {

				@Override
				public void run() {
					messageList.stopRefresh();
				}
			}, 100);

			new Handler().postDelayed(new Runnable() {

				@Override
				public void run() {
					messageList.setTranscriptMode(2);
				}
			}, 200);
		} else {
			// One-to-one chats page by the anchor's UI id, while groups page by the time of the
			// stored copy of the anchor. A group anchor with no stored copy yields an empty page.
			List<KMessage> getMoreMsg = null;
			if (listMode > 0) {
				com.lidroid.xutils.util.LogUtils.i("onRefresh,loadMessageByServerMsgid,firstKmsg.msgId="
						+ lastMessage.msgId);
				KMessage kmsg = null;
				kmsg = storage.loadMessageByServerMsgid(lastMessage.msgId);
				if (kmsg != null) {
					getMoreMsg = storage.loadMessages(
							userKid,
							contactKid,
							listMode,
							kmsg.m_msgTime,
							20);
				}
			} else {
				if (messages != null) {
					getMoreMsg = storage.loadMessages(userKid,
							contactKid, listMode, lastMessage.mUIId, 20);
				}

			}
			if (getMoreMsg == null) {
				getMoreMsg = new ArrayList<KMessage>();
			}
			// The page size saved here becomes the selection index that keeps the view on the old
			// top message after the insert.
			final int SelectionIndex = getMoreMsg.size();
			List<BaseMessage> msgList = convertToChatMessages(getMoreMsg);
			// Inserting from last to first at index 0 places the page, in its own order, in front
			// of the existing messages. Example: page [a, b, c] before [d] gives [a, b, c, d].
			for (int i = msgList.size() - 1; i >= 0; i--) {
				messages.add(0, msgList.get(i));
			}
			// For groups, an empty local page falls back to the server, starting from before the
			// time of the group's first stored message.
			if (listMode > 0) {
				if (msgList.size() == 0) {
					Application app = getApplication();
					// 获取离线消息
					ConnectKMsgObject kmsgObject = ConnectKMsgObject
							.getInstance(app);
					KMessage kmsg = null;
					kmsg = storage.loadGroupFirstMessage(userKid,
							lastMessage.groupId);
					if (kmsg != null) {
						kmsgObject.getGroupLeaveMsg(listMode, kmsg.m_msgTime);
					}
				} else {
					if (messages != null && messages.size() != 0) {
						lastMessage = messages.get(0);
					}
					messageList.setTranscriptMode(0);

					// After 100 ms the spinner stops, and mainHandler steps 1, 2 and 3 run at 1,
					// 100 and 200 ms. The transcript mode is off while the selection is restored
					// and on again afterwards, so the insert does not jump the list to its bottom.
					new Handler().postDelayed(new Runnable() {

						@Override
						public void run() {
							messageList.stopRefresh();
							mainHandler.sendEmptyMessageDelayed(1, 1);
							Message msg = mainHandler.obtainMessage();
							msg.what = 2;
							Bundle data = new Bundle();
							data.putInt("size", SelectionIndex);
							msg.setData(data);
							mainHandler.sendMessageDelayed(msg, 100);
							mainHandler.sendEmptyMessageDelayed(3, 200);
						}
					}, 100);

					new Handler().postDelayed(new Runnable() {

						@Override
						public void run() {
							messageList.setTranscriptMode(2);
						}
					}, 200);
				}
			} else {
				if (messages != null && messages.size() != 0) {
					lastMessage = messages.get(0);
				}
				// A page shorter than 20 is the last one. firstLoadDone is set and paging is
				// switched off in the direction this contact uses.
				if (msgList.size() < 20) {
					firstLoadDone = true;
					long contactUid = new KID(contactKid).getUserId();
					if (contactUid == 20201642L || contactUid == 20201641L
							|| contactUid == 20201643L) {
						messageList.setPullLoadEnable(false);
					} else {
						messageList.setPullRefreshEnable(false);
					}
				}
				messageList.setTranscriptMode(0);

				new Handler().postDelayed(new Runnable() {

					@Override
					public void run() {
						messageList.stopRefresh();
						mainHandler.sendEmptyMessageDelayed(1, 1);
						Message msg = mainHandler.obtainMessage();
						msg.what = 2;
						Bundle data = new Bundle();
						data.putInt("size", SelectionIndex);
						msg.setData(data);
						mainHandler.sendMessageDelayed(msg, 100);
						mainHandler.sendEmptyMessageDelayed(3, 200);
					}
				}, 100);

				new Handler().postDelayed(new Runnable() {

					@Override
					public void run() {
						messageList.setTranscriptMode(2);
					}
				}, 200);
			}
		}
	}

	/**
	 * Pull-up paging for ids 20201641–20201643. It loads up to 20 messages from storage, keyed by
	 * the last element's UI id, and appends them.
	 */
	@Override
	public void onLoadMore() {
		try {
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("contactGroupId", "" + listMode);
			map.put("contactKid", contactKid);
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (messages == null) {
			messageList.setTranscriptMode(0);

			new Handler().postDelayed(new Runnable() {

				@Override
				public void run() {
					messageList.stopLoadMore();
				}
			}, 100);

			new Handler().postDelayed(new Runnable() {

				@Override
				public void run() {
					messageList.setTranscriptMode(2);
				}
			}, 200);
		} else {
			List<KMessage> getMoreMsg = null;

			getMoreMsg = storage.loadMessages(
					userKid, contactKid, listMode, messages.get(messages.size() - 1).mUIId, 20);

			if (getMoreMsg == null) {
				getMoreMsg = new ArrayList<KMessage>();
			}
			final int lastIndex = messages.size() - 1;
			List<BaseMessage> msgList = convertToChatMessages(getMoreMsg);
			// The page is appended in the reverse of the order storage returned it. Example: page
			// [a, b, c] after [x] gives [x, c, b, a].
			for (int i = msgList.size() - 1; i >= 0; i--) {
				messages.add(msgList.get(i));
			}
			if (messages != null && messages.size() != 0) {
				lastMessage = messages.get(messages.size() - 1);
			}

			// As in onRefresh, a short page means nothing is left, so load-more or refresh is
			// switched off for good via firstLoadDone.
			if (msgList.size() < 20) {
				firstLoadDone = true;
				long contactUid = new KID(contactKid).getUserId();
				if (contactUid == 20201642L || contactUid == 20201641L
						|| contactUid == 20201643L) {
					messageList.setPullLoadEnable(false);
				} else {
					messageList.setPullRefreshEnable(false);
				}
			}
			messageList.setTranscriptMode(0);

			new Handler().postDelayed(new Runnable() {

				@Override
				public void run() {
					messageList.stopLoadMore();
				}
			}, 100);

			new Handler().postDelayed(new Runnable() {

				@Override
				public void run() {
					messageList.setTranscriptMode(2);
				}
			}, 200);
		}
	}

	/**
	 * State for the emoji text watcher: the last text already converted to spans, and the caret
	 * position from the most recent edit.
	 */
	private String lastInputText = null;
	private int inputCursor = 0;

	/**
	 * Sets up the three emoji pages in a ViewPager. Page one is filled here; pages two and three
	 * get their adapters and click handlers in ExpressionPageListener each time they are selected.
	 */
	private void initExpressionPager(final Context context) {

		LayoutInflater inflater = LayoutInflater.from(this);
		expressionGrids = new ArrayList<GridView>();

		expressionGrid1 = (GridView) inflater.inflate(R.layout.grid1, null);
		List<Map<String, Object>> listItems = new ArrayList<Map<String, Object>>();
		// Each page shows the first 24 images of its ExpressionData array.
		for (int i = 0; i < 24; i++) {
			Map<String, Object> listItem = new HashMap<String, Object>();
			listItem.put("image", expressionImages1[i]);
			listItems.add(listItem);
		}

		SimpleAdapter simpleAdapter = new SimpleAdapter(context, listItems,
				R.layout.singleexpression, new String[] { "image" },
				new int[] { R.id.image });
		expressionGrid1.setAdapter(simpleAdapter);
		expressionGrid1.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// A tap inserts the emoji name without its first and last characters, covered by
				// an ImageSpan of the icon, so the text holds the name while the field shows the
				// image. Example: a 6-character name becomes 4 characters, with the span over 0–4.
				Bitmap bmp = BitmapFactory.decodeResource(getResources(),
						expressionImages1[arg2 % expressionImages1.length]);
				ImageSpan span = new ImageSpan(context, bmp);
				SpannableString spannableString = new SpannableString(
						expressionNames1[arg2].substring(1,
								expressionNames1[arg2].length() - 1));
				spannableString.setSpan(span, 0,
						expressionNames1[arg2].length() - 2,
						Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				inputEdit.append(spannableString);

			}
		});
		expressionGrids.add(expressionGrid1);

		expressionGrid2 = (GridView) inflater.inflate(R.layout.grid2, null);
		expressionGrids.add(expressionGrid2);

		expressionGrid3 = (GridView) inflater.inflate(R.layout.grid3, null);
		expressionGrids.add(expressionGrid3);

		// The grid views serve both as pages and as the key objects, which is why isViewFromObject
		// compares them by identity.
		PagerAdapter mPagerAdapter = new PagerAdapter() {
			@Override
			public boolean isViewFromObject(View arg0, Object arg1) {

				return arg0 == arg1;
			}

			@Override
			public int getCount() {
				return expressionGrids.size();
			}

			@Override
			public void destroyItem(View container, int position, Object object) {
				((ViewPager) container).removeView(expressionGrids
						.get(position));
			}

			@Override
			public Object instantiateItem(View container, int position) {

				((ViewPager) container).addView(expressionGrids.get(position));
				return expressionGrids.get(position);
			}

		};
		expressionPager.setAdapter(mPagerAdapter);
		expressionPager.setOnPageChangeListener(new ExpressionPageListener(
				context));
	}

	// 表情页切换时，底部小圆点
	class ExpressionPageListener implements ViewPager.OnPageChangeListener {

		public Context context;

		public ExpressionPageListener(Context context) {
			this.context = context;
		}

		@Override
		public void onPageScrollStateChanged(int arg0) {

		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {

		}

		/**
		 * Moves the focus dot to the selected page. For pages 1 and 2 it builds a new 24-item
		 * adapter and click handler each time, in the same way as page one.
		 */
		@Override
		public void onPageSelected(int arg0) {
			switch (arg0) {
			case 0:
				pageDot0.setImageDrawable(getResources().getDrawable(
						R.drawable.page_focused));
				pageDot1.setImageDrawable(getResources().getDrawable(
						R.drawable.page_unfocused));
				break;

			case 1:
				pageDot1.setImageDrawable(getResources().getDrawable(
						R.drawable.page_focused));
				pageDot0.setImageDrawable(getResources().getDrawable(
						R.drawable.page_unfocused));
				pageDot2.setImageDrawable(getResources().getDrawable(
						R.drawable.page_unfocused));

				// 更新表情的GridView
				List<Map<String, Object>> listItems2 = new ArrayList<Map<String, Object>>();
				for (int i = 0; i < 24; i++) {
					Map<String, Object> listItem = new HashMap<String, Object>();
					listItem.put("image", expressionImages2[i]);
					listItems2.add(listItem);
				}
				SimpleAdapter simpleAdapter2 = new SimpleAdapter(context,
						listItems2, R.layout.singleexpression,
						new String[] { "image" }, new int[] { R.id.image });
				expressionGrid2.setAdapter(simpleAdapter2);

				expressionGrid2.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> arg0, View arg1,
							int arg2, long arg3) {
						Bitmap bmp = BitmapFactory
								.decodeResource(
										getResources(),
										expressionImages2[arg2
												% expressionImages2.length]);
						ImageSpan span = new ImageSpan(context, bmp);
						SpannableString spannableString = new SpannableString(
								expressionNames2[arg2].substring(1,
										expressionNames2[arg2].length() - 1));
						spannableString.setSpan(span, 0,
								expressionNames2[arg2].length() - 2,
								Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
						inputEdit.append(spannableString);
					}

				});
				break;

			case 2:
				pageDot2.setImageDrawable(getResources().getDrawable(
						R.drawable.page_focused));
				pageDot1.setImageDrawable(getResources().getDrawable(
						R.drawable.page_unfocused));
				pageDot0.setImageDrawable(getResources().getDrawable(
						R.drawable.page_unfocused));

				// 更新表情的GridView
				List<Map<String, Object>> listItems3 = new ArrayList<Map<String, Object>>();
				for (int i = 0; i < 24; i++) {
					Map<String, Object> listItem = new HashMap<String, Object>();
					listItem.put("image", expressionImages3[i]);
					listItems3.add(listItem);
				}
				SimpleAdapter simpleAdapter3 = new SimpleAdapter(context,
						listItems3, R.layout.singleexpression,
						new String[] { "image" }, new int[] { R.id.image });
				expressionGrid3.setAdapter(simpleAdapter3);
				expressionGrid3.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> arg0, View arg1,
							int arg2, long arg3) {
						Bitmap bmp = BitmapFactory
								.decodeResource(
										getResources(),
										expressionImages3[arg2
												% expressionImages3.length]);
						ImageSpan span = new ImageSpan(context, bmp);
						SpannableString spannableString = new SpannableString(
								expressionNames3[arg2].substring(1,
										expressionNames3[arg2].length() - 1));
						spannableString.setSpan(span, 0,
								expressionNames3[arg2].length() - 2,
								Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
						inputEdit.append(spannableString);

					}

				});
				break;
			default:
				break;
			}

		}

	}

	/**
	 * Path the camera writes to; it is set by cameraButton and read under request code 5.
	 */
	private File cameraFile = null;

	/**
	 * Proximity readings are received in handset mode but cause no action.
	 */
	@Override
	public void onSensorChanged(SensorEvent event) {
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {

	}

	/**
	 * Group chats and contacts with user id above 20000000 hide the follow bar. Others call
	 * updateAttentionState with both flags 1, which also hides it.
	 */
	private void updateAttentionBar() {
		if (isGroupChat) {
			attentionLayout.setVisibility(View.GONE);
		} else {
			KID kid = new KID(contactKid);
			long contactUid = kid.getUserId();
			if (contactUid > 20000000L) {
				attentionLayout.setVisibility(View.GONE);
			} else {
				updateAttentionState(contactUid, 1, 1);
			}
		}
	}

	/**
	 * The bar with its follow button shows only when flagatten is 0; sheflagatten then chooses
	 * which prompt is shown. With flagatten 1 the bar is hidden, and values other than 0 and 1
	 * leave it unchanged.
	 */
	private void updateAttentionState(long contactUid, int flagatten,
			int sheflagatten) {
		if (flagatten == 0 && sheflagatten == 0) {
			attentionText.setText("是否关注对方");
			attentionLayout.setVisibility(View.VISIBLE);

			attentionButton
					.setOnClickListener(new AttentionClickListener(contactUid));
		} else if (flagatten == 0 && sheflagatten == 1) {
			attentionText.setText("对方已关注你，是否关注对方");
			attentionLayout.setVisibility(View.VISIBLE);

			attentionButton
					.setOnClickListener(new AttentionClickListener(contactUid));
		} else if (flagatten == 1 && sheflagatten == 0) {
			attentionLayout.setVisibility(View.GONE);
		} else if (flagatten == 1 && sheflagatten == 1) {
			attentionLayout.setVisibility(View.GONE);
		}
	}

	/**
	 * Lays out the bottom area again. A BlackListFriend row whose ownerid equals the contact hides
	 * all input. Otherwise multi-select shows the forward or delete bar, and normal mode shows the
	 * group or personal settings button and hides input for user ids above 20000000.
	 */
	private void updateBlackListState(long contactUid) {
		BlackListFriend blackListFriend = null;
		boolean isBlack = false;
		try {
			blackListFriend = (BlackListFriend) MCRPStudentApplication
					.getUserDb()
					.findFirst(com.lidroid.xutils.db.sqlite.Selector.from(BlackListFriend.class)
							.where("ownerid", "=", Long.valueOf(contactUid)));
			if (blackListFriend != null) {
				isBlack = true;
			}
		} catch (com.lidroid.xutils.exception.DbException e) {
			e.printStackTrace();
		}
		if (isBlack) {
			deleteBar.setVisibility(View.GONE);
			expressionLayout.setVisibility(View.GONE);
			menuTable.setVisibility(View.GONE);
			inputArea.setVisibility(View.GONE);
		} else {
			// MessageAdapter.multiSelectMode is static and shared, and it decides whether the
			// selection bars or the normal input are shown.
			if (MessageAdapter.multiSelectMode) {
				switch (selectMode) {
				case 0:
					selectMode = 0;
					if (expressionLayout.getVisibility() == View.VISIBLE) {
						expressionLayout.setVisibility(View.GONE);
					}
					if (menuTable.getVisibility() == View.VISIBLE) {
						menuTable.setVisibility(View.GONE);
					}

					inputArea.setVisibility(View.GONE);
					deleteBar.setVisibility(View.VISIBLE);
					deleteButton.setBackgroundResource(R.drawable.forwarding);
					deleteButton.setText("转发");
					break;
				case 1:
					selectMode = 1;
					if (expressionLayout.getVisibility() == View.VISIBLE) {
						expressionLayout.setVisibility(View.GONE);
					}
					if (menuTable.getVisibility() == View.VISIBLE) {
						menuTable.setVisibility(View.GONE);
					}
					if (new KID(contactKid).getUserId() == 20201642L
							|| new KID(contactKid).getUserId() == 20201641L) {
						deleteBar.setVisibility(View.VISIBLE);
						deleteButton
								.setBackgroundResource(R.drawable.mm_title_btn_delete);
						deleteButton.setText("删除");
					} else {
						deleteBar.setVisibility(View.VISIBLE);
						deleteButton
								.setBackgroundResource(R.drawable.mm_title_btn_delete);
						deleteButton.setText("删除");
					}
					// Delete mode toggles: a visible input row is swapped for the delete bar, and
					// otherwise the delete bar is swapped back for the input row.
					if (inputArea.getVisibility() == View.VISIBLE) {
						inputArea.setVisibility(View.GONE);
						deleteBar.setVisibility(View.VISIBLE);
					} else {
						inputArea.setVisibility(View.VISIBLE);
						deleteBar.setVisibility(View.GONE);
					}
					break;
				default:
					break;
				}
			} else {
				// isGroupChat is assigned only here. updateAttentionBar reads it to hide the
				// follow bar in groups.
				if (listMode != 0) {
					isGroupChat = true;
					rightButton
							.setBackgroundResource(R.drawable.btn_chat_group_setting);
					if (rightButton.getVisibility() == View.GONE
							|| rightButton.getVisibility() == View.INVISIBLE) {
						rightButton.setVisibility(View.VISIBLE);
					}
					deleteBar.setVisibility(View.GONE);
					titleNormalLayout.setVisibility(View.VISIBLE);

					if (inputArea.getVisibility() == View.GONE
							|| inputArea.getVisibility() == View.INVISIBLE) {
						inputArea.setVisibility(View.VISIBLE);
					}
				} else {
					isGroupChat = false;
					rightButton
							.setBackgroundResource(R.drawable.btn_chat_personal_setting);

					if (new KID(contactKid).getUserId() > 20000000L) {
						if (new KID(contactKid).getUserId() == 20201642L
								|| new KID(contactKid).getUserId() == 20201641L) {
							rightButton.setVisibility(View.INVISIBLE);
						} else if (new KID(contactKid).getUserId() == 20201643L) {
							rightButton.setVisibility(View.INVISIBLE);
							// For id 20201643 the list padding is cleared as well as the input
							// being hidden.
							messageList.setPadding(0, 0, 0, 0);
						} else {
							rightButton.setVisibility(View.INVISIBLE);
						}

						deleteBar.setVisibility(View.GONE);
						expressionLayout.setVisibility(View.GONE);
						menuTable.setVisibility(View.GONE);
						inputArea.setVisibility(View.GONE);
					} else {
						deleteBar.setVisibility(View.GONE);
						if (rightButton.getVisibility() == View.GONE
								|| rightButton.getVisibility() == View.INVISIBLE) {
							rightButton.setVisibility(View.VISIBLE);
						}

						if (inputArea.getVisibility() == View.GONE
								|| inputArea.getVisibility() == View.INVISIBLE) {
							inputArea.setVisibility(View.VISIBLE);
						}

						if (titleNormalLayout.getVisibility() == View.GONE
								|| titleNormalLayout.getVisibility() == View.INVISIBLE) {
							titleNormalLayout.setVisibility(View.VISIBLE);
						}
					}
				}
			}
		}
	}

	/**
	 * Sends a follow request for contactUid with the session key. On status "1" it hides the bar,
	 * saves the state in ContactStore and broadcasts AttentionUserAction with userId and
	 * attentionShe 1. The server's message is toasted whatever the status.
	 */
	class AttentionClickListener implements View.OnClickListener {
		long contactUid;

		public AttentionClickListener(long contactUid) {
			this.contactUid = contactUid;
		}

		@Override
		public void onClick(View v) {
			LoadingDialog.show(Chat.this, "正在关注...");

			ApiClient.getInstance().setAttention(MCRPStudentApplication.getCurrentUserId(),
					MCRPStudentApplication.getInstance().getSessionKey(), contactUid, 1L,
					new com.lidroid.xutils.http.callback.RequestCallBack<String>() {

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
						public void onFailure(com.lidroid.xutils.exception.HttpException arg0, String arg1) {
							com.lidroid.xutils.util.LogUtils.i("ExceptionCode : " + arg0.getExceptionCode()
									+ "; msg : " + arg1);
							LoadingDialog.dismissDialog();
						}

						@Override
						public void onSuccess(com.lidroid.xutils.http.ResponseInfo<String> arg0) {
							com.lidroid.xutils.util.LogUtils.i("attention : " + arg0.result);
							// An empty response skips parsing, but the loading dialog is still
							// dismissed below. Failure and cancel dismiss it too.
							if (arg0 != null && !TextUtils.isEmpty(arg0.result)) {
								JsonStatus jsonStatus = JSON.parseObject(
										arg0.result,
										JsonStatus.class);
								if (jsonStatus.getStatus().equals("1")) {
									ToastUtil.showDefaultToast(Chat.this,
											jsonStatus.getMessage(),
											Toast.LENGTH_SHORT);
									attentionLayout.setVisibility(View.GONE);
									ContactStore.saveAttentionState(contactUid,
											1);
									Intent intent = new Intent();
									intent.setAction("AttentionUserAction");
									intent.putExtra("userId", contactUid);
									intent.putExtra("attentionShe", 1);
									sendBroadcast(intent);
								} else {
									ToastUtil.showDefaultToast(Chat.this,
											jsonStatus.getMessage(),
											Toast.LENGTH_SHORT);
								}
							}

							LoadingDialog.dismissDialog();
						}

					});

		}
	}

	/**
	 * NetWorkErrorAction and ConnectedAction update the tab bar, and ConnectedAction also marks a
	 * reconnect. CloseChatAction closes this chat when its non-zero groupId matches the open
	 * group, or else when its kid matches the open contact.
	 */
	private class ChatActionReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			if ("NetWorkErrorAction".equals(intent.getAction())) {
				updateTabbarVisibility();
			} else if ("ConnectedAction".equals(intent.getAction())) {
				updateTabbarVisibility();
				isReconnecting = true;
			} else if ("CloseChatAction".equals(intent.getAction())) {
				Bundle bundle;
				if ((bundle = intent.getExtras()) != null) {
					int groupId = bundle.getInt("groupId");
					String kidString = bundle.getString("kid");
					if (groupId != 0
							&& groupId == chatService.getContact().getGroupId()) {
						exitChat(false);
					} else if (kidString != null && kidString.equals(chatService.getContact().getKID())) {
						exitChat(false);
					}
				}
			}
		}
	}

	/**
	 * AIDL callbacks from the chat service. They run on binder threads, so list changes are handed
	 * to the UI thread through messageHandler or runOnUiThread.
	 */
	private class MessageStateListener extends IMessageListener.Stub {
		public MessageStateListener() {
		}

		@Override
		public void MsgStateChange(IChat chat, final long realMsgId,
				final int msgId, final int state) {

			// Finds the message by UI id with a linear search, stores the new state and server
			// msgId, and asks messageHandler to redraw that row. An id not in the list is only
			// logged.
			int i = 0;
			while (i < messages.size()) {
				final BaseMessage baseMessage = messages.get(i);
				if (baseMessage.mUIId == msgId) {
					baseMessage.status = state;
					baseMessage.msgId = realMsgId;
					break;
				}
				i++;
			}
			if (i < messages.size()) {
				Message message = messageHandler.obtainMessage(0);
				message.obj = i;
				message.sendToTarget();

				com.lidroid.xutils.util.LogUtils.i("--MsgStateChange----------msgId=" + msgId + "-------state=" + state);
			} else {
				com.lidroid.xutils.util.LogUtils.i("--MsgStateChange----------msgId=" + msgId + "-------state=" + state
						+ ",i=" + i + ",mListMessages.size()=" + messages.size());
			}
		}

		@Override
		public void BindMsgId(int uiid, long msgid, long msgtime) {
			int i = 0;
			while (i < messages.size()) {
				BaseMessage baseMessage = messages.get(i);
				if (baseMessage.mUIId == uiid) {
					baseMessage.msgId = msgid;
					break;
				}
				i++;
			}
			if (i < messages.size()) {
				Message message = messageHandler.obtainMessage(0);
				message.obj = i;
				message.sendToTarget();

				com.lidroid.xutils.util.LogUtils.i("BindMsgId--------------uiId=" + uiid
						+ "-----msgId=" + msgid);
			} else {
				com.lidroid.xutils.util.LogUtils.i("BindMsgId--------------uiId=" + uiid
						+ "-----msgId=" + msgid + ",i=" + i
						+ ",mListMessages.size()=" + messages.size());
			}
			// Once the first message of an empty chat receives its server id, it becomes the
			// anchor for pull-down paging.
			if (lastMessage == null && messages != null && messages.size() == 1) {
				lastMessage = messages.get(0);
			}
		}

		@Override
		public void AttachUpLoad(int uiid, int ver, String upUrl, String fileCrypt) {

		}

		/**
		 * Accepts a message for the open group (matching non-zero group id) or for the open
		 * one-to-one contact (group id 0 and matching sender). Audio is downloaded before it is
		 * listed; other types go straight to addReceivedMessage on the UI thread. The method
		 * returns true whether or not the message matched.
		 */
		@Override
		public boolean processMessage(IChat chat, final KMessage msg)
				throws RemoteException {

			final String fromKid = msg.getSrcKid();
			com.lidroid.xutils.util.LogUtils.i("processMessage-------------------");
			boolean isGroup = false;
			boolean isContact = false;
			if (msg.getGroupId() != 0
					&& msg.getGroupId() == chatService.getContact()
							.getGroupId()) {
				isGroup = true;
			}
			if (msg.getGroupId() == 0
					&& chatService.getContact().getKID().equals(fromKid)) {
				isContact = true;
			}
			if (isGroup || isContact) {
				if (msg.m_Type == 3) {

					new Thread(new Runnable() {
						@Override
						public void run() {
							// Looper.prepare lets this worker host the AudioDownloadHandler
							// created below, which binds to this thread's Looper. Looper.loop
							// keeps the thread alive until that handler quits it.
							Looper.prepare();
							try {
								String messageClassName = BaseMessage
										.getMessageClassName(3);

								Class<?> clazz = Class
										.forName(messageClassName);
								Constructor<?> ct = clazz.getConstructor();
								BaseMessage newMessage = (BaseMessage) ct
										.newInstance();
								newMessage.parseKMessage(msg);
								final AudioMessage audioMessage = (AudioMessage) newMessage;
								final AudioDownloadHandler audioHandler = new AudioDownloadHandler(
										msg, fromKid);
								new Thread(new Runnable() {
									@Override
									public void run() {
										Looper.prepare();
										FileUtils fu = new FileUtils();
										String path = FileUtils
												.getMediaDir(MCRPStudentApplication.getCurrentUserId()) + "/";
										String urlStr = audioMessage.mUrl;
										String fileName = "";
										// The file name is the part of the URL after its last '-',
										// reduced to its final path segment, with .amr added when
										// absent. Example: "x-y-clip" gives "clip.amr".
										String[] fileNameList = urlStr
												.split("-");
										fileName = new File(
												fileNameList[fileNameList.length - 1])
												.getName();

										if (fileName.indexOf(".amr") < 0) {
											fileName = fileName + ".amr";
										}
										FileDownloader audioDownloader = new FileDownloader(
												Chat.this, urlStr, path,
												fileName, audioHandler);
										audioDownloader.start();
										Looper.myLooper().quit(); // 下载由外层线程的 Looper 处理
										Looper.loop();
									}
								}).start();
							} catch (Exception e) {
								e.printStackTrace();
							}
							Looper.loop();
						}
					}).start();
				} else {
					runOnUiThread(new Runnable() { // 在主线程更新列表数据
						@Override
						public void run() {
							addReceivedMessage(msg, fromKid);
						}
					});
				}
			}
			return true;
		}
	}

	/**
	 * Created on the download worker's Looper. Result 0 or 1 adds the audio message on the UI
	 * thread and quits that Looper.
	 */
	class AudioDownloadHandler extends Handler {

		private KMessage kmsg;
		private String fromKid;

		public AudioDownloadHandler(KMessage msg, String fromKid) {
			this.kmsg = msg;
			this.fromKid = fromKid;
		}

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
			case 1:
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						addReceivedMessage(kmsg, fromKid);
					}
				});
				getLooper().quit(); // 下载结束，结束下载线程
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Receives offline group batches requested through getGroupLeaveMsg. A batch for the open
	 * group is put in front of the list like a refresh page, or, right after a reconnect, the list
	 * is rebuilt from the chat. In either case the unread count is reset and the stored last
	 * message updated.
	 */
	private class GroupLeaveListener implements GroupMsgListener {
		@Override
		public boolean GroupLeaveMsgIn(GroupMsgList gmsgs, boolean isPush,
				int unreadCount) {

			ZLog.getDefaultLog(getApplication()).writeLog(
					"Chat",
					"GroupLeaveMsgIn,gmsgs.getMsgList()="
							+ (gmsgs.getMsgList() == null));

			try {

				// An empty batch only runs the mainHandler 0–3 steps, which close the pull-down
				// spinner and turn one-to-one paging off, and then returns.
				if (gmsgs.getMsgList() == null
						|| gmsgs.getMsgList().size() <= 0) {
					mainHandler.sendEmptyMessageDelayed(0, 100);
					mainHandler.sendEmptyMessageDelayed(1, 1);
					Message msg = mainHandler.obtainMessage();
					msg.what = 2;
					Bundle data = new Bundle();
					data.putInt("size", 0);
					msg.setData(data);
					mainHandler.sendMessageDelayed(msg, 100);
					mainHandler.sendEmptyMessageDelayed(3, 200);
					return false;
				}

				final Vector<KMessage> msgListKMessages = gmsgs.getMsgList();
				// The group id of the first message decides whether the batch belongs to this
				// chat. Batches for other groups leave the list untouched.
				if (listMode == msgListKMessages.get(0).m_nGroupId) {
					final List<BaseMessage> msgList;
					if (!isReconnecting) {
						msgList = convertToChatMessages(msgListKMessages);
						// On an empty list the batch is appended in reverse order. Otherwise each
						// message goes to index 0 from last to first, which keeps the batch order
						// in front. Example: batch [a, b] before [c] gives [a, b, c].
						if (messages.size() == 0) {
							for (int i = msgList.size() - 1; i >= 0; i--) {
								messages.add(msgList.get(i));
							}
						} else {
							for (int i = msgList.size() - 1; i >= 0; i--) {
								messages.add(0, msgList.get(i));
							}
						}
						if (messages != null && messages.size() != 0) {
							lastMessage = messages.get(0);
						}
						if (msgList.size() < 20) {
							mainHandler.sendEmptyMessageDelayed(0, 100);
						}

						mainHandler.sendEmptyMessageDelayed(1, 1);
						Message msg = mainHandler.obtainMessage();
						msg.what = 2;
						Bundle data = new Bundle();
						data.putInt("size", msgList.size());
						msg.setData(data);
						mainHandler.sendMessageDelayed(msg, 100);
						mainHandler.sendEmptyMessageDelayed(3, 200);
					} else {
						isReconnecting = false;
						messages.clear();
						chatService.getChat().clearMsg();
						msgList = convertToChatMessages(chatService.getChat()
								.getMessages());

						for (int i = msgList.size() - 1; i >= 0; i--) {
							messages.add(0, msgList.get(i));
						}

						if (messages != null && messages.size() != 0) {
							lastMessage = messages.get(0);
						}
						messageHandler.sendEmptyMessage(0);
					}
				}

			} catch (RemoteException e) {
				e.printStackTrace();
			}

			// Sets the group's unread count to 0 for the local user, with an empty message kid.
			String mykid = MCRPStudentApplication.getInstance().getStoreKid();
			String msgkid = "";
			int groupid = listMode;
			int count = 0;
			MCRPStudentApplication.getInstance().getChatMessageStorage()
					.updateUnreadCount(mykid, msgkid, groupid, count);

			if (messages != null && messages.size() > 0) {
				int Len = messages.size();
				BaseMessage msg = messages.get(Len - 1);
				if (msg.bSendOut) {
					storage.updateLastMsg(msg.from, msg.to, msg.mUIId,
							msg.groupId, 0, msg.time.getTime(), msg.type);
				} else {
					storage.updateLastMsg(msg.to, msg.from, msg.mUIId,
							msg.groupId, 0, msg.time.getTime(), msg.type);
				}
			}
			return false;
		}
	}

	/**
	 * Set once a paging load returns fewer than 20 messages. After that, the delete button keeps
	 * one-to-one paging switched off.
	 */
	private boolean firstLoadDone = false;

}
