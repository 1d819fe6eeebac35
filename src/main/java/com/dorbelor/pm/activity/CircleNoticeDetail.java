/*
 * Shows one circle notice, loaded by id, with its comments in a pull-to-refresh list, and lets the
 * user praise or unpraise it, comment on it, report it and open a commenter's profile. onCreate
 * reads the id and flags from the launching intent and calls loadNoticeDetail. Its success
 * callback stores the notice, refills the shared comments list and notifies CommentAdapter, which
 * draws row 0 as a TopicView2 header and the later rows as comments. Comment text goes through
 * commentHandler to submitComment and postComment, and a successful post reloads the detail.
 * Leaving by the left button or Back returns the loaded notice as the result and posts it on
 * EventBus.
 */
package com.dorbelor.pm.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.pelnodor.mcrp_student.R;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.dorbelor.pm.util.ApiClient;
import cn.zenlatra.media.ToastUtil;
import com.dorbelor.pm.util.CommentInputHelper;
import com.dorbelor.pm.util.DateUtils;
import com.dorbelor.pm.util.LoadingDialog;
import com.dorbelor.pm.main.MCRPStudentApplication;
import com.dorbelor.pm.models.CricleNotice;
import com.dorbelor.pm.models.NewsComment;
import com.dorbelor.pm.models.JsonCircleNoticeDetail;
import com.dorbelor.pm.models.JsonStatus;
import com.dorbelor.pm.widget.MorePopupWindow;
import com.dorbelor.pm.widget.TopicView2;

import java.util.ArrayList;
import java.util.List;

/**
 * Most state here is read by both click handlers and network callbacks, so null checks on notice
 * and topicView guard every path that can run before the first load finishes.
 */
public class CircleNoticeDetail extends BaseActivity implements OnClickListener {

	/**
	 * 正在评论
	 */
	private boolean commenting = false;
	/**
	 * listview
	 */
	ListView listView;
	/**
	 * 评论适配器
	 */
	CommentAdapter adapter;
	/**
	 * 评论集合
	 */
	List<NewsComment> comments;

	/**
	 * Stays null until loadNoticeDetail succeeds; the adapter reports zero rows and the praise,
	 * report and exit handlers skip notice work while it is null.
	 */
	private CricleNotice notice;
	/**
	 * Read from the "Notice_Id" extra and reused for every reload, both after a successful comment
	 * and after result code 10.
	 */
	private long noticeId;
	/**
	 * Read from "Notice_Nick" with default false; only forwarded as "Hide_Name" when a commenter's
	 * profile is opened.
	 */
	private boolean hideNick;
	/**
	 * 添加头布局
	 */
	private View headerView;
	/**
	 * 广播接收器
	 */
	NoticeReceiver receiver;
	/**
	 * 上拉刷新控件
	 */
	private PullToRefreshListView pullRefreshListView;

	private Button leftButton, rightButton;
	private TextView titleTextView;
	/**
	 * 根布局
	 */
	private LinearLayout rootLayout;
	/**
	 * 点赞布局
	 */
	private LinearLayout praiseLayout;
	/**
	 * 评论布局
	 */
	private LinearLayout commentLayout;
	/**
	 * 点赞文本控件
	 */
	private TextView praiseTextView;
	/**
	 * 评论编辑框
	 */
	private EditText chatInput;
	/**
	 * 评论草稿
	 */
	private String commentDraft = "";
	/**
	 * 点击
	 */
	private boolean pendingClick = false;
	/**
	 * more ppw
	 */
	private MorePopupWindow popupMenu;
	/**
	 * 举报  pppView
	 */
	private View popupView;
	/**
	 * Assigned only when the adapter binds row 0, so it is null until the header has been drawn
	 * once; onDestroy and the praise success path check for that.
	 */
	private TopicView2 topicView;
	/**
	 * Message 0 carries text to submit; message 1 carries the text still being typed, so the next
	 * comment dialog can reopen prefilled with it.
	 */
	public Handler commentHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 0:
				String commentContent = (String) msg.obj;
				submitComment(commentContent);
				break;
			case 1:
				// Storing the draft here is what lets showCommentDialog receive it again on the
				// next open.
				commentDraft = (String) msg.obj;
				break;
			}
		}
	};

	Handler refreshHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				// pendingClick comes from the "click" extra; because refreshHandler is signalled
				// only after a successful load, the comment dialog opens once the notice is shown,
				// and clearing the flag stops later reloads from reopening it.
				if (pendingClick) {
					CommentInputHelper.showCommentDialog(CircleNoticeDetail.this, commentHandler, commentDraft);
					pendingClick = false;
				}
				break;
			}
		};
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.circle_notice_detail);

		titleTextView = (TextView) findViewById(R.id.topbar_title);
		leftButton = (Button) findViewById(R.id.leftButton);
		rightButton = (Button) findViewById(R.id.rightButton);
		pullRefreshListView = (PullToRefreshListView) findViewById(R.id.pull_refresh_listview);
		listView = pullRefreshListView.getRefreshableView();
		rootLayout = (LinearLayout) findViewById(R.id.root_layout);
		praiseLayout = (LinearLayout) findViewById(R.id.praiseLinearLayout);
		commentLayout = (LinearLayout) findViewById(R.id.commentLinearLayout);
		praiseTextView = (TextView) findViewById(R.id.parise);

		titleTextView.setText("详情");
		leftButton.setVisibility(View.VISIBLE);
		rightButton.setVisibility(View.VISIBLE);
		rightButton.setBackgroundResource(R.drawable.ic_inout_more);
		rightButton.setText("更多");

		rightButton.setOnClickListener(this);
		leftButton.setOnClickListener(this);
		praiseLayout.setOnClickListener(this);
		commentLayout.setOnClickListener(this);

		chatInput = (EditText) findViewById(R.id.chat_input);
		// The inline send button posts message 0 like the dialog does, so both inputs pass through
		// the same empty and in-flight checks in submitComment.
		findViewById(R.id.chat_send_message).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Message msg = commentHandler.obtainMessage();
				msg.what = 0;
				msg.obj = chatInput.getText().toString();
				commentHandler.sendMessage(msg);
			}
		});

		popupView = View.inflate(this, R.layout.dialog_popup_noticecomment, null);
		// The report entry needs the loaded notice for its id, so it does nothing before the first
		// successful load; it sends Report_Type 1 with that id.
		popupView.findViewById(R.id.report_notice).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (notice == null) {
					return;
				}
				Intent intent = new Intent(CircleNoticeDetail.this, ReportActivity.class);
				intent.putExtra("Report_Type", 1);
				intent.putExtra("Notice_Id", notice.getId());
				startActivity(intent);
				popupMenu.dismiss();
			}
		});
		
		// The adapter keeps this same list instance, so loadNoticeDetail must clear and refill it
		// in place rather than assign a new list, or the adapter would stop seeing updates.
		comments = new ArrayList<NewsComment>();
		adapter = new CommentAdapter(comments);
		listView.setAdapter(adapter);

		Intent intent = getIntent();
		// Without extras no request is made and the list stays empty, since notice remains null.
		if (intent != null && intent.getExtras() != null) {
			noticeId = intent.getExtras().getLong("Notice_Id");
			hideNick = intent.getExtras().getBoolean("Notice_Nick", false);
			pendingClick = intent.getExtras().getBoolean("click");
			loadNoticeDetail(noticeId, true);
		}

		//条目滚动时暂停加载图片，手指滑动的时候和飞着的时候暂停缓存
		com.nostra13.universalimageloader.core.listener.PauseOnScrollListener listener = new com.nostra13.universalimageloader.core.listener.PauseOnScrollListener(ImageLoader.getInstance(), true, true);
		// The two true flags pause image loading both while the finger drags the list and while it
		// flings.
		listView.setOnScrollListener(listener);

		// Registered here and unregistered in onDestroy; the two calls must stay paired.
		receiver = new NoticeReceiver();
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("AttentionUserAction");
		registerReceiver(receiver, intentFilter);

	}

	/**
	 * 提交评论
	 * 
	 * @param commentContent
	 */
	public void submitComment(String commentContent) {

		// The keyboard is hidden before any check, so it closes even when the input is rejected.
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		if (getCurrentFocus() != null) {
			imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		}

		// commenting is true between postComment's onStart and its failure or success callback, so
		// a send during that window is dropped without a toast.
		if (!commenting) {
			// isEmpty is true for null or "", but text of only spaces is still posted.
			if (TextUtils.isEmpty(commentContent)) {
				ToastUtil.showDefaultToast(this, "不能发送空评论", Toast.LENGTH_SHORT);
			} else {
				postComment(noticeId, commentContent);
			}
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(receiver);
		if (topicView != null) {
			topicView.unregisterAttentionReceiver();
		}
	}

	/**
	 * 更新点赞文本
	 * 
	 * @param flagpraise
	 */
	private void updatePraiseText(int flagpraise) {
		// 1 means the current user has already praised, so the label offers to cancel.
		if (flagpraise == 1) {
			praiseTextView.setText("取消点赞");
		} else {
			praiseTextView.setText("点赞");
		}
	}

	@Override
	public void onClick(View v) {
		if (v == leftButton) {
			// The result and the EventBus post happen only once the notice is loaded, but finish
			// runs either way.
			if (notice != null) {
				Intent intent = new Intent();
				intent.putExtra("Notice_Key", notice);
				setResult(RESULT_OK, intent);
				de.greenrobot.event.EventBus.getDefault().post(notice);
			}
			finish();
			MCRPStudentApplication.getInstance().applyRightTransition(this);
		} else if (v == praiseLayout) {
			if (notice != null) {
				// Asks for the opposite of the current state: flag 1 sends 0 to cancel, any other
				// value sends 1 to praise.
				int toggle = notice.getFlagpraise() == 1 ? 0 : 1;
				togglePraise(toggle);
			}
		} else if (v == commentLayout) {
			if (notice != null && topicView != null) {
			}
		} else if (v == rightButton) {
			// A new popup is built on each tap around the shared popupView, and the report handler
			// dismisses whichever popup was built last.
			popupMenu = new MorePopupWindow(this);
			popupMenu.setContentView(popupView);
			popupMenu.toggle(rightButton);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// A repeat count of 0 ignores auto-repeats from a held key; Back is consumed here, and
		// every other key returns false without calling the superclass.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			if (notice != null) {
				Intent intent = new Intent();
				intent.putExtra("Notice_Key", notice);
				setResult(RESULT_OK, intent);
				de.greenrobot.event.EventBus.getDefault().post(notice);
			}
			finish();
			MCRPStudentApplication.getInstance().applyRightTransition(this);
			return true;
		}

		return false;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only RESULT_OK with request code 10 reloads; the list is cleared first and the reload
		// runs without a loading dialog.
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
			case 10:
				comments.clear();
				loadNoticeDetail(noticeId, false);
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Row 0 is the notice header and rows 1..n are comments, so with 3 comments getCount returns 4
	 * and row 3 shows comments.get(2).
	 */
	class CommentAdapter extends BaseAdapter {

		private LayoutInflater inflater;

		List<NewsComment> comments;

		public CommentAdapter(List<NewsComment> list) {
			this.comments = list;
			inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		@Override
		public int getCount() {
			return notice == null ? 0 : comments.size() + 1;
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {

			// The header view is inflated once and kept in headerView, but it is reconfigured with
			// the current notice and callbacks on every bind.
			if (position == 0) {
				if (headerView == null) {
					headerView = inflater.inflate(R.layout.my_activity_fragment_topic_view2, parent, false);
					convertView = headerView;
				} else {
					convertView = headerView;
				}
				topicView = (TopicView2) headerView.findViewById(R.id.topicView);
				View line = headerView.findViewById(R.id.line);
				LinearLayout fromLinearLayout = (LinearLayout) headerView.findViewById(R.id.fromLinearLayout);
				fromLinearLayout.setVisibility(View.GONE);
				line.setVisibility(View.VISIBLE);
				topicView.setCricleNoticeDetail(true);
				topicView.setCanCopy(false);
				topicView.setShowUserOperations(false);
				topicView.setCricleNotice(notice);
				topicView.setShowNick(true);
				// Keeps the bottom bar's praise label matching a praise toggled from inside the
				// header.
				topicView.setPraiseCallBack(new TopicView2.PraiseCallBack() {
					@Override
					public void onPraise(int flagpraise) {
						if (flagpraise == 1) {
							praiseTextView.setText("取消点赞");
						} else {
							praiseTextView.setText("点赞");
						}
					}
				});
				// Opening the dialog through commentHandler with the saved draft means any text
				// typed there comes back through messages 0 and 1.
				topicView.setCommentCallBack(new TopicView2.CommentCallBack() {
					@Override
					public void onComment() {
						CommentInputHelper.showCommentDialog(CircleNoticeDetail.this, commentHandler, commentDraft);
					}
				});
			} else {
				// Subtracting 1 skips the header row, which has no entry in comments.
				final NewsComment cricleNoticeComment = comments.get(position - 1);
				CommentViewHolder holder = null;
				// A recycled view without a tag is replaced by a freshly inflated comment row
				// instead of being cast to a holder.
				if (convertView == null || convertView.getTag() == null) {
					convertView = inflater.inflate(R.layout.circle_notice_reply_item, parent, false);
					holder = new CommentViewHolder();
					holder.headImage = (ImageView) convertView.findViewById(R.id.headImage);
					holder.nameTextView = (TextView) convertView.findViewById(R.id.nameTextView);
					holder.sexImageView = (ImageView) convertView.findViewById(R.id.sexImageView);
					holder.timeTextView = (TextView) convertView.findViewById(R.id.timeTextView);
					holder.commentTextView = (TextView) convertView.findViewById(R.id.commentTextView);
					holder.ellipsisTextView = (TextView) convertView.findViewById(R.id.ellipsis);
					convertView.setTag(holder);
				} else {
					holder = (CommentViewHolder) convertView.getTag();
				}
				
				loadHeadImage(holder.headImage, cricleNoticeComment.icon);

				String name;
				// A nickname that is blank after trimming falls back to username; the untrimmed
				// nickname is what is shown.
				if (!TextUtils.isEmpty(cricleNoticeComment.nickname.trim())) {
					name = cricleNoticeComment.nickname;
					holder.nameTextView.setText(name);
				} else {
					name = cricleNoticeComment.username;
					holder.nameTextView.setText(name);
				}
				
				// More than 10 characters shows the ellipsis view: a 12-character name shows it,
				// and a name of exactly 10 hides it.
				if(name.length() > 10){
					holder.ellipsisTextView.setVisibility(View.VISIBLE);
				}else{
					holder.ellipsisTextView.setVisibility(View.GONE);
				}

				// 0 shows the female icon and 1 the male icon; any other value uses INVISIBLE, so
				// the icon's space is kept and the row layout does not shift.
				if (cricleNoticeComment.sex == 0) {
					holder.sexImageView.setVisibility(View.VISIBLE);
					holder.sexImageView.setBackgroundResource(R.drawable.ic_member_female);
				} else if (cricleNoticeComment.sex == 1) {
					holder.sexImageView.setVisibility(View.VISIBLE);
					holder.sexImageView.setBackgroundResource(R.drawable.ic_member_male);
				} else {
					holder.sexImageView.setVisibility(View.INVISIBLE);
				}
				
				// The server time in "yyyy-MM-dd HH:mm:ss" form is shown as month/day and
				// hour:minute only.
				holder.timeTextView.setText(DateUtils.convertFormat(cricleNoticeComment.createtime, "yyyy-MM-dd HH:mm:ss", "MM/dd HH:mm"));
				holder.commentTextView.setText(cricleNoticeComment.content);
				
				// 点击头像查看评论者资料
				holder.headImage.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(CircleNoticeDetail.this, MyBasicInfoActivity.class);
						intent.putExtra("User_Id", cricleNoticeComment.userid);
						if (hideNick) {
							intent.putExtra("Hide_Name", true);
						}
						startActivity(intent);
						MCRPStudentApplication.getInstance().applyLeftTransition(CircleNoticeDetail.this);
					}
				});
			}
			return convertView;
		}

	}

	/**
	 * 点赞或取消点赞
	 * 
	 * @param flagpraise
	 *            1:点赞;0:取消点赞
	 */
	private void togglePraise(final int flagpraise) {

		// On status "1" the local notice is updated to match the request: with praisesum 5,
		// praising sets flag 1 and count 6, and cancelling sets flag 0 and count 4; the header and
		// bottom label then follow.
		ApiClient.getInstance().praiseCircleNotice(MCRPStudentApplication.getCurrentUserId(), MCRPStudentApplication.getInstance().getSessionKey(), notice.getId(), flagpraise,
				new RequestCallBack<String>() {

					@Override
					public void onStart() {
						super.onStart();

						if (flagpraise == 1) {
							LoadingDialog.show(CircleNoticeDetail.this, "正在点赞...");
						} else {
							LoadingDialog.show(CircleNoticeDetail.this, "正在取消点赞...");
						}
					}

					@Override
					public void onFailure(com.lidroid.xutils.exception.HttpException error, String msg) {
						// Only the loading dialog is dismissed and the error logged; the flag,
						// count and label are left as they were.
						LoadingDialog.dismissDialog();
						com.lidroid.xutils.util.LogUtils.i("ExceptionCode : " + error.getExceptionCode() + "; msg : " + msg);
						
					}

					@Override
					public void onSuccess(com.lidroid.xutils.http.ResponseInfo<String> responseinfo) {
						com.lidroid.xutils.util.LogUtils.i(responseinfo.result);
						if (responseinfo != null && !TextUtils.isEmpty(responseinfo.result)) {
							JsonStatus status = com.alibaba.fastjson.JSON.parseObject(responseinfo.result, JsonStatus.class);
							// Any other status only shows the server's message and leaves the
							// notice unchanged.
							if (status != null && status.getStatus().equals("1")) {
								ToastUtil.showDefaultToast(CircleNoticeDetail.this, status.getMessage(), Toast.LENGTH_SHORT);
								notice.setFlagpraise(flagpraise);
								notice.setPraisesum(notice.getPraisesum() + (flagpraise == 1 ? 1 : -1));
								if (topicView != null) {
									topicView.setPraisesum(notice.getPraisesum());
									topicView.setPraiseBackgroundResource(flagpraise);
								}
								if (flagpraise == 1) {
									praiseTextView.setText("取消点赞");
								} else {
									praiseTextView.setText("点赞");
								}
							} else if (status != null) {
								ToastUtil.showDefaultToast(CircleNoticeDetail.this, status.getMessage(), Toast.LENGTH_SHORT);
							}
						}
						// Dismissed after either branch, and also when the response body is empty.
						LoadingDialog.dismissDialog();
					}
				});
	}

	/**
	 * 获取帖子详情
	 * 
	 * @param id
	 *            帖子ID
	 * @param dialog
	 *            是否显示加载框
	 */
	public void loadNoticeDetail(final long id, final boolean dialog) {
		
		// dialog is true for the first load and reloads after a comment, and false for the reload
		// from onActivityResult.
		if(dialog){
			LoadingDialog.show(CircleNoticeDetail.this, "正在获取帖子详情...");
		}

		ApiClient.getInstance().getCircleNotice(MCRPStudentApplication.getCurrentUserId(), MCRPStudentApplication.getInstance().getSessionKey(), id,
				new RequestCallBack<String>() {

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
					public void onFailure(com.lidroid.xutils.exception.HttpException error, String msg) {
						com.lidroid.xutils.util.LogUtils.i("ExceptionCode : " + error.getExceptionCode() + "; msg : " + msg);
						LoadingDialog.dismissDialog();
					}

					@Override
					public void onSuccess(com.lidroid.xutils.http.ResponseInfo<String> responseinfo) {
						com.lidroid.xutils.util.LogUtils.i("reqActDetail : " + responseinfo.result);
						if (responseinfo != null && !TextUtils.isEmpty(responseinfo.result)) {
							JsonCircleNoticeDetail status = com.alibaba.fastjson.JSON.parseObject(responseinfo.result, JsonCircleNoticeDetail.class);
							// Any status other than "1" is treated as a deleted notice: a toast is
							// shown and the whole root layout is hidden.
							if (status.getStatus().equals("1")) {
								notice = status.getData();
								updatePraiseText(notice.getFlagpraise());
								comments.clear();
								// Comments are replaced rather than appended, so repeated reloads
								// do not duplicate rows.
								comments.addAll(notice.getComments());
								adapter.notifyDataSetChanged();
								// Lets refreshHandler open the comment dialog once the data is in
								// place if the launching intent asked for it.
								refreshHandler.sendEmptyMessage(1);
							} else if (status != null) {
								ToastUtil.showDefaultToast(CircleNoticeDetail.this, "该帖子已被删除", Toast.LENGTH_SHORT);
								rootLayout.setVisibility(View.INVISIBLE);
							}
						}
						LoadingDialog.dismissDialog();
					}
				});
	}

	/**
	 * 发布评论
	 * 
	 * @param noticeid
	 *            帖子ID
	 * @param content
	 *            评论内容
	 */
	private void postComment(long noticeid, String content) {

		ApiClient.getInstance().commentCircleNotice(MCRPStudentApplication.getCurrentUserId(), MCRPStudentApplication.getInstance().getSessionKey(), noticeid, content,
				new RequestCallBack<String>() {

					@Override
					public void onStart() {
						super.onStart();
						// Set in onStart rather than before the call, so the guard in
						// submitComment depends on this callback running.
						commenting = true;
						LoadingDialog.show(CircleNoticeDetail.this, "正在评论中...");
					}

					@Override
					public void onFailure(com.lidroid.xutils.exception.HttpException error, String msg) {
						com.lidroid.xutils.util.LogUtils.i("ExceptionCode : " + error.getExceptionCode() + "; msg : " + msg);
						commenting = false;
						LoadingDialog.dismissDialog();
						ToastUtil.showDefaultToast(CircleNoticeDetail.this, "发布评论失败，请重新操作！", Toast.LENGTH_SHORT);
					}

					@Override
					public void onSuccess(com.lidroid.xutils.http.ResponseInfo<String> responseInfo) {
						com.lidroid.xutils.util.LogUtils.i(responseInfo.result);
						commenting = false;
						if (responseInfo != null && !TextUtils.isEmpty(responseInfo.result)) {
							JsonStatus status = com.alibaba.fastjson.JSON.parseObject(responseInfo.result, JsonStatus.class);
							if (status != null && status.getStatus().equals("1")) {
								ToastUtil.showDefaultToast(CircleNoticeDetail.this, status.getMessage(), Toast.LENGTH_SHORT);
								// The draft and input are cleared only on success; a failed post
								// keeps the typed text for another try.
								commentDraft = "";
								chatInput.setText(null);
								// Reloading the full detail is how the new comment and its server
								// fields appear in the list.
								loadNoticeDetail(noticeId, true);
							} else {
								ToastUtil.showDefaultToast(CircleNoticeDetail.this, "发布评论失败，请重新操作！", Toast.LENGTH_SHORT);
							}
						}
						LoadingDialog.dismissDialog();
					}
				});
	}

	/**
	 * 加载头像图片
	 * 
	 * @param headImage
	 * @param headicon
	 */

	public void loadHeadImage(View headImage, String headicon) {
		// A null or empty icon leaves the image view as it is and starts no load.
		if (!TextUtils.isEmpty(headicon)) {
			ImageLoader.getInstance().displayImage(headicon, //头像地址
					(ImageView) headImage, MCRPStudentApplication.getInstance().getHeadFilletOptions());
		}
	}

	/**
	 * 接受关注的用户变化消息
	 * 
	 */
	private class NoticeReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("AttentionUserAction")) {
			}
		}

	}

	/**
	 * Caches a comment row's child views in the row's tag so a recycled row is rebound without
	 * repeated findViewById calls.
	 */
	class CommentViewHolder {
		TextView ellipsisTextView;
		ImageView headImage;
		TextView nameTextView;
		ImageView sexImageView;
		TextView timeTextView;
		TextView commentTextView;
	}
}
