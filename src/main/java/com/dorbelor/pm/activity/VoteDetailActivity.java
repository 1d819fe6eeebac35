/*
 * Shows one vote, chosen by the Vote_Id extra, with its themes, options and comments, and lets the
 * user vote, praise, comment, report or delete it. onCreate builds the views and then starts the
 * detail and comment requests. Each HTTP callback parses the JSON reply with fastjson, checks for
 * status "1", updates shared fields such as vote and themes, and posts to uiHandler to end the
 * pull-to-refresh spinner. The option buttons write the user's picks back into the Option objects
 * held in themes, and castVote reads them from there, so showVote must run before a vote is cast.
 * Comment text comes back from a dialog as commentHandler messages.
 */
package com.dorbelor.pm.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.pelnodor.mcrp_student.R;
import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import cn.zenlatra.util.ActivityStackManager;
import com.dorbelor.pm.util.ApiClient;
import com.dorbelor.pm.common.AppCache;
import com.dorbelor.pm.util.CommentInputHelper;
import com.dorbelor.pm.util.LoadingDialog;
import cn.zenlatra.media.ToastUtil;
import com.dorbelor.pm.main.MCRPStudentApplication;
import com.dorbelor.pm.models.ActSimpleInfo;
import com.dorbelor.pm.models.JsonStatus;
import com.dorbelor.pm.models.NewsComment;
import com.dorbelor.pm.models.Option;
import com.dorbelor.pm.models.Theme;
import com.dorbelor.pm.models.Vote;
import com.dorbelor.pm.widget.ActionSheetDialog;
import com.dorbelor.pm.widget.linearlistview.LinearListView;

import java.util.ArrayList;

/**
 * @Description 投票详情页面
 */
public class VoteDetailActivity extends BaseActivity implements View.OnClickListener {
	// top bar
	private Button rightButton;

	/**
	 * Pulling down reloads the vote and its comments; pulling up adds one to pageIndex and reloads
	 * the comments.
	 */
	private PullToRefreshScrollView scrollView;
	private LinearListView commentListView;
	/**
	 * Built once in ensureEmptyView and added beside the comment list.
	 */
	private TextView emptyView;

	private LinearLayout rootLayout;
	private TextView titleView;
	private ImageView iconView;
	private TextView usernameView;
	private TextView createTimeView;
	private TextView endTimeView;
	private TextView depictView;
	private LinearLayout themeLayout;
	private Button voteButton;
	private LinearLayout commentLayout;
	private LinearLayout postVoteLayout;
	// 点赞按钮
	private ImageButton praiseButton;
	// 点赞数
	private TextView praiseNumView;
	// 分享
	private ImageButton shareButton;
	// 评论数
	private TextView commentNumView;
	// 评论按钮
	private ImageButton commentButton;

	/**
	 * Holds only the handle of the latest vote-detail request, which onDestroy cancels; the
	 * comment, vote, praise and delete requests are not kept.
	 */
	private HttpHandler<String> httpHandle;
	/**
	 * Stays null until the first successful loadVote, so the vote, praise and share clicks check
	 * it first.
	 */
	private Vote vote;
	/**
	 * Stays 0 when the intent has no extras bundle.
	 */
	private long voteId;
	private JSONObject paramJson = new JSONObject();
	/**
	 * Starts empty and is replaced by the vote's own list in showVote. castVote walks this same
	 * list, so a vote cast before loading sends an empty id string.
	 */
	private ArrayList<Theme> themes = new ArrayList<Theme>();
	/**
	 * Reset to 1 on pull-down and on result code 10, and raised by one on each pull-up.
	 */
	private int pageIndex = 1;
	private int pageSize = 10;
	/**
	 * Holds unsent text from the comment dialog so the dialog reopens with it. A successful post
	 * clears it.
	 */
	private String commentDraft = "";
	/**
	 * Set true in postComment's onStart and false when the post succeeds or fails; sendComment
	 * drops new text while it is true.
	 */
	private boolean submitting = false;

	/**
	 * Message 0 only ends the refresh. Message 1 ends it and allows both pull directions. Message
	 * 2 allows pull-from-start only, then ends it. Only 0 is sent from this class.
	 */
	public Handler uiHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				scrollView.onRefreshComplete();
				break;
			case 1:
				scrollView.onRefreshComplete();

				scrollView.setMode(PullToRefreshBase.Mode.BOTH);
				break;
			case 2:
				scrollView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);

				scrollView.onRefreshComplete();
				break;
			}
		};
	};

	/**
	 * Receives the comment dialog's results: what 0 carries text to post now, and what 1 carries a
	 * draft to keep for the next time the dialog opens.
	 */
	public Handler commentHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				// 发送评论
				String commentContent = (String) msg.obj;
				sendComment(commentContent);
				break;
			case 1:
				commentDraft = (String) msg.obj;
				break;
			}
		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_votedetail_layout);

		Intent intent = getIntent();

		Bundle bundle = intent.getExtras();
		if (bundle != null) {
			// getLong gives 0 when the key is missing.
			voteId = bundle.getLong("Vote_Id");
		}

		// The views must be bound first, because the load callbacks write straight into them.
		initViews();
		loadVote();
		loadComments();
	}

	private void initViews() {
		Button leftButton = (Button) findViewById(R.id.leftButton);
		TextView topbarTitle = (TextView) findViewById(R.id.topbar_title);
		rightButton = (Button) findViewById(R.id.rightButton);

		topbarTitle.setText("投票详情");
		rightButton.setVisibility(View.VISIBLE);
		rightButton.setText("更多");

		rootLayout = (LinearLayout) findViewById(R.id.root_layout);
		titleView = (TextView) findViewById(R.id.votedetail_title);
		iconView = (ImageView) findViewById(R.id.votedetail_icon);
		usernameView = (TextView) findViewById(R.id.votedetail_username);
		createTimeView = (TextView) findViewById(R.id.votedetail_createtime);

		depictView = (TextView) findViewById(R.id.votedetail_depict);
		endTimeView = (TextView) findViewById(R.id.votedetail_endtime);
		themeLayout = (LinearLayout) findViewById(R.id.votedetail_theme_layout);

		commentLayout = (LinearLayout) findViewById(R.id.votedetail_commentlayout);
		postVoteLayout = (LinearLayout) findViewById(R.id.votedetail_postvotelayout);
		voteButton = (Button) findViewById(R.id.btn_vote);

		praiseButton = (ImageButton) findViewById(R.id.votedetail_praise);
		praiseNumView = (TextView) findViewById(R.id.votedetail_praisenum);
		shareButton = (ImageButton) findViewById(R.id.votedetail_share);
		commentNumView = (TextView) findViewById(R.id.votedetail_commentnum);
		commentButton = (ImageButton) findViewById(R.id.votedetail_comment);
		commentListView = (LinearListView) findViewById(R.id.votedetail_commentlistview);

		praiseButton.setOnClickListener(this);
		shareButton.setOnClickListener(this);
		commentButton.setOnClickListener(this);

		leftButton.setOnClickListener(this);
		rightButton.setOnClickListener(this);
		voteButton.setOnClickListener(this);

		scrollView = (PullToRefreshScrollView) findViewById(R.id.pull_refresh_scrollview);
		scrollView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ScrollView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ScrollView> refreshView) {
			}

		});

		// Pull-down resets paging and reloads both the vote and its comments, while pull-up only
		// moves to the next page and reloads the comments.
		scrollView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ScrollView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase refreshView) {
				com.lidroid.xutils.util.LogUtils.e("onPullDownToRefresh");
				// Allows both pull directions again after a mode-2 message has limited the view to
				// pull-from-start.
				scrollView.setMode(PullToRefreshBase.Mode.BOTH);
				pageIndex = 1;
				loadVote();
				loadComments();
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase refreshView) {

				com.lidroid.xutils.util.LogUtils.e("onPullUpToRefresh");
				pageIndex++;
				loadComments();
			}
		});

		ensureEmptyView();
	}

	/**
	 * Guarded by the null check, so repeat calls never add a second view. The view is added to the
	 * list's parent so the two sit side by side. If there is no parent, it is still registered as
	 * the empty view but never attached.
	 */
	private void ensureEmptyView() {
		if (emptyView == null) {
			emptyView = new TextView(this);
			emptyView.setTag("emptyView");
			emptyView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
			emptyView.setText("还没有人评论哦亲，快去第一个评论吧！");
			emptyView.setTextColor(Color.GRAY);
			emptyView.setVisibility(View.GONE);
			emptyView.setPadding(20, 20, 20, 20);
			emptyView.setGravity(Gravity.CENTER);
			emptyView.setBackgroundResource(android.R.color.white);
			final ViewGroup vg = (ViewGroup) commentListView.getParent();
			if (vg != null) {
				vg.addView(emptyView);
			}
			commentListView.setEmptyView(emptyView);
		}
	}

	/**
	 * Hides the keyboard first, whatever happens next. It then ignores the text while a post is
	 * running and shows a toast for null or empty text. Text of spaces only has length, so it
	 * passes TextUtils.isEmpty and is posted.
	 */
	public void sendComment(String commentContent) {
		InputMethodManager im = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
		if (this.getCurrentFocus() != null) {
			im.hideSoftInputFromWindow(this.getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		}

		if (!submitting) {
			if (TextUtils.isEmpty(commentContent)) {
				ToastUtil.showDefaultToast(this, "不能发送空评论", Toast.LENGTH_SHORT);
			} else {
				postComment(voteId, commentContent);
			}
		}
	}

	/**
	 * Handles only the first back press (repeat count 0). It hands the current vote to
	 * AppCache.currentVote, finishes, and removes this activity from the stack. Other keys return
	 * false without calling super.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean flag = false;
		if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)) {
			AppCache.currentVote = vote;
			finish();
			ActivityStackManager.getInstance().removeActivity(this);
			flag = true;
		}
		return flag;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Only the latest vote-detail request can be cancelled here; the other callbacks may still
		// run after destroy.
		if (httpHandle != null && !httpHandle.isCancelled()) {
			httpHandle.cancel();
		}
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.leftButton) {
			// Same exit path as the back key: the caller finds the possibly changed vote in
			// AppCache.
			AppCache.currentVote = vote;
			finish();
			ActivityStackManager.getInstance().removeActivity(this);
		} else if (id == R.id.rightButton) {
			showMoreMenu();
		} else if (id == R.id.btn_vote) {
			if (vote != null) {
				castVote();
			}
		} else if (id == R.id.votedetail_praise) {
			// Acts only when vstatus is 1. A flagpraise of 1 sends 0 (withdraw), and any other
			// value sends 1; for example, 0 becomes a praise request.
			if (vote != null && vote.getVstatus() == 1) {
				int flag = vote.getFlagpraise();

				int p = flag == 1 ? 0 : 1;
				togglePraise(p);
			}
		} else if (id == R.id.votedetail_share) {
			if (vote != null && vote.getVstatus() == 1) {
				JSONObject json = new JSONObject();
				json.put("type", "vote");
				json.put("id", vote.getId());
				json.put("name", vote.getName());
				json.put("description", vote.getDepict());
			}
		} else if (id == R.id.votedetail_comment) {
			// 评论
			com.lidroid.xutils.util.LogUtils.e("评论");
			// Opens the dialog prefilled with the saved draft; the dialog answers through
			// commentHandler.
			CommentInputHelper.showCommentDialog(this, commentHandler, commentDraft);
		}
	}

	/**
	 * 获取投票详情
	 */
	private void loadVote() {
		// Overwrites httpHandle, so only the newest detail request can be cancelled.
		httpHandle = ApiClient.getInstance().getVoteInfo(MCRPStudentApplication.getCurrentUserId(), MCRPStudentApplication.getInstance().getSessionKey(), voteId, new RequestCallBack<String>() {
			@Override
			public void onFailure(HttpException error, String msg) {
				com.lidroid.xutils.util.LogUtils.e(msg);
				uiHandler.sendEmptyMessage(0);
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				JSONObject json = JSON.parseObject(responseInfo.result);
				// The status is compared as the string "1". Any other status shows the server
				// message, and the spinner stops in both cases.
				if ("1".equals(json.getString("status"))) {
					// The whole vote is replaced, so praise counts updated locally are overwritten
					// by the server's values.
					vote = json.getObject("data", Vote.class);
					showVote();
				} else {
					ToastUtil.showDefaultToast(VoteDetailActivity.this, json.getString("message"), Toast.LENGTH_SHORT);
				}
				uiHandler.sendEmptyMessage(0);
			}
		});
	}

	/**
	 * 显示投票：主题、选项及其票数，单选题的选项互斥
	 */
	private void showVote() {
		titleView.setText(vote.getName());
		usernameView.setText(vote.getUsername());
		createTimeView.setText(vote.getCreatetime());
		endTimeView.setText(vote.getEndtime());
		depictView.setText(vote.getDepict());
		praiseNumView.setText(String.valueOf(vote.getPraisesum()));
		// themes now shares the vote's list. The layout is cleared first so a reload doesn't
		// append a second copy of every theme.
		themes = vote.getTheme();
		themeLayout.removeAllViews();
		for (Theme theme : themes) {
			TextView themeName = new TextView(this);
			themeName.setText(theme.getName());
			themeLayout.addView(themeName);
			// Type 0 gets a RadioGroup, so its RadioButtons exclude each other; other types get a
			// plain LinearLayout of CheckBoxes that allows several picks. RadioGroup extends
			// LinearLayout, so one variable holds either.
			LinearLayout group = theme.getType() == 0 ? new RadioGroup(this) : new LinearLayout(this);
			group.setOrientation(LinearLayout.VERTICAL);
			for (final Option option : theme.getOptions()) {
				CompoundButton optionButton = theme.getType() == 0 ? new RadioButton(this) : new CheckBox(this);
				// The label shows the content and its vote count; for example, content "A" with
				// sum 12 reads "A (12)".
				optionButton.setText(option.getContent() + " (" + option.getSum() + ")");
				// In a RadioGroup, checking one button unchecks the previous one, which fires this
				// listener with false. That sets the old option back to Flag_Vote_NO, so a type-0
				// theme keeps at most one option marked OK.
				optionButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton button, boolean checked) {
						option.setFlag(checked ? Option.Flag_Vote_OK : Option.Flag_Vote_NO);
					}
				});
				group.addView(optionButton);
			}
			themeLayout.addView(group);
		}
	}

	/**
	 * 获取投票评论
	 */
	private void loadComments() {
		// Replaces the whole comment list with the reply's items, one line each; pageIndex and
		// pageSize are not passed to this call.
		ApiClient.getInstance().getVoteComments(MCRPStudentApplication.getCurrentUserId(), MCRPStudentApplication.getInstance().getSessionKey(), voteId, new RequestCallBack<String>() {
			@Override
			public void onFailure(HttpException error, String msg) {
				com.lidroid.xutils.util.LogUtils.e(msg);
				uiHandler.sendEmptyMessage(0);
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				// The spinner is stopped before parsing, so it stops even if parsing throws.
				uiHandler.sendEmptyMessage(0);
				JSONObject json = JSON.parseObject(responseInfo.result);
				if ("1".equals(json.getString("status"))) {
					ArrayList<String> texts = new ArrayList<String>();
					// Comments sit at data.data.update, and each is shown as "username：content".
					for (NewsComment comment : json.getJSONObject("data").getJSONObject("data").getJSONArray("update").toJavaList(NewsComment.class)) {
						texts.add(comment.username + "：" + comment.content);
					}
					commentListView.setAdapter(new ArrayAdapter<String>(VoteDetailActivity.this, android.R.layout.simple_list_item_1, texts));
					// The count shown is the number of comments in this reply.
					commentNumView.setText(String.valueOf(texts.size()));
				}
			}
		});
	}

	/**
	 * 投所选的选项
	 */
	private void castVote() {
		// Collects the ids of all options marked Flag_Vote_OK across every theme into a comma
		// list. replaceFirst then drops the leading comma; for example, ids 4 and 9 give ",4,9"
		// and then "4,9". With no picks the empty string is sent.
		String optionIds = "";
		for (Theme theme : themes) {
			for (Option option : theme.getOptions()) {
				if (option.getFlag() == Option.Flag_Vote_OK) {
					optionIds += "," + option.getId();
				}
			}
		}
		ApiClient.getInstance().castVote(MCRPStudentApplication.getCurrentUserId(), MCRPStudentApplication.getInstance().getSessionKey(), voteId, optionIds.replaceFirst(",", ""), new RequestCallBack<String>() {
			@Override
			public void onFailure(HttpException error, String msg) {
				com.lidroid.xutils.util.LogUtils.e(msg);
				ToastUtil.showDefaultToast(VoteDetailActivity.this, "提交失败,请重试...", Toast.LENGTH_SHORT);
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				JsonStatus status = JSON.parseObject(responseInfo.result, JsonStatus.class);
				ToastUtil.showDefaultToast(VoteDetailActivity.this, status.getMessage(), Toast.LENGTH_SHORT);
				// On success the vote is reloaded so the labels show the server's new sums.
				if (status.getStatus().equals("1")) {
					loadVote();
				}
			}
		});
	}

	private void postComment(long voteid, String content) {
		ApiClient.getInstance().createVoteComment(MCRPStudentApplication.getCurrentUserId(), MCRPStudentApplication.getInstance().getSessionKey(), voteid, content, new RequestCallBack<String>() {
			@Override
			public void onStart() {
				super.onStart();
				submitting = true;
				LoadingDialog.show(VoteDetailActivity.this, "正在提交...");
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				com.lidroid.xutils.util.LogUtils.i("ExceptionCode : " + error.getExceptionCode() + "; msg : " + msg);
				submitting = false;
				LoadingDialog.dismissDialog();
				ToastUtil.showDefaultToast(VoteDetailActivity.this, "发布评论失败，请重新操作！", Toast.LENGTH_SHORT);
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				com.lidroid.xutils.util.LogUtils.i(responseInfo.result);
				submitting = false;
				// A null or empty reply shows no toast, but the loading dialog is still dismissed
				// below.
				if (responseInfo != null && !TextUtils.isEmpty(responseInfo.result)) {
					JsonStatus status = JSON.parseObject(responseInfo.result, JsonStatus.class);
					if (status != null && status.getStatus().equals("1")) {
						ToastUtil.showDefaultToast(VoteDetailActivity.this, status.getMessage(),
								Toast.LENGTH_SHORT);
						// The draft is cleared so the next dialog opens empty, then the list is
						// reloaded to include the new comment.
						commentDraft = "";
						loadComments();
					} else {
						ToastUtil.showDefaultToast(VoteDetailActivity.this, "发布评论失败，请重新操作！",
								Toast.LENGTH_SHORT);
					}
				}
				LoadingDialog.dismissDialog();
			}
		});
	}

	/**
	 * flag 1 adds a praise and 0 withdraws it; onClick picks the value from the current
	 * flagpraise.
	 */
	private void togglePraise(final int flag) {
		ApiClient.getInstance().praiseVote(MCRPStudentApplication.getCurrentUserId(), MCRPStudentApplication.getInstance().getSessionKey(), voteId, flag, new RequestCallBack<String>() {
			@Override
			public void onStart() {
				super.onStart();
				LoadingDialog.show(VoteDetailActivity.this, "正在提交...");
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				com.lidroid.xutils.util.LogUtils.e(msg);
				LoadingDialog.dismissDialog();
				ToastUtil.showDefaultToast(VoteDetailActivity.this, "提交失败,请重试...", Toast.LENGTH_SHORT);
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {

				com.lidroid.xutils.util.LogUtils.i(responseInfo.result);
				if (responseInfo != null && !TextUtils.isEmpty(responseInfo.toString())) {

					JsonStatus status = JSON.parseObject(responseInfo.result, JsonStatus.class);
					if (status != null && status.getStatus().equals("1")) {
						if (vote != null) {
							vote.setFlagpraise(flag);
							// Updated locally instead of reloading; for example, praisesum 5
							// becomes 6 with flag 1 and 4 with flag 0.
							vote.setPraisesum(vote.getPraisesum() + (flag == 1 ? 1 : -1));
							praiseNumView.setText(String.valueOf(vote.getPraisesum()));
						}
						// Only a withdrawal changes the button image here.
						if (flag != 1) {
							praiseButton.setImageResource(R.drawable.parse_before);
						}

						ToastUtil.showDefaultToast(VoteDetailActivity.this, status.getMessage(),
								Toast.LENGTH_SHORT);
					} else {
						if (status != null) {
							ToastUtil.showDefaultToast(VoteDetailActivity.this, status.getMessage(),
									Toast.LENGTH_SHORT);
						}
					}
				}

				// Runs on every success path, including a null status.
				LoadingDialog.dismissDialog();

			}
		});
	}

	/**
	 * Delete is offered only when the vote's userid equals the current user; Report is always
	 * offered. The callback matches the chosen item by its text, not its index.
	 */
	private void showMoreMenu() {
		ArrayList<String> menuList = new ArrayList<String>();
		if (vote != null && vote.getUserid() == MCRPStudentApplication.getCurrentUserId())
			menuList.add("删除");

		menuList.add("举报");
		final String[] items = menuList.toArray(new String[menuList.size()]);
		ActionSheetDialog.showActionSheet(VoteDetailActivity.this, getString(R.string.dialog_tips), items,
				new ActionSheetDialog.ActionSheetListener() {

					@Override
					public void onItemClick(String result, int which) {
						if (result.equalsIgnoreCase("删除")) {
							// A vstatus of 0 is refused with a toast instead of the confirm
							// dialog.
							if (vote.getVstatus() != 0) {
								confirmDelete();
							} else {
								ToastUtil.showDefaultToast(VoteDetailActivity.this, "待审核状态不能删除！",
										Toast.LENGTH_SHORT);
							}
						} else if (result.equalsIgnoreCase("举报")) {
							Intent intent = new Intent(VoteDetailActivity.this, ReportActivity.class);
							// Passes report type 3 and the vote id on to ReportActivity.
							intent.putExtra("Report_Type", 3);
							intent.putExtra("Vote_Id", voteId);
							startActivity(intent);
						}
					}

					@Override
					public void onCancel() {

					}
				});
	}

	/**
	 * The delete request is sent only on confirm; cancel does nothing.
	 */
	private void confirmDelete() {
		ActionSheetDialog.showConfirmDialog(this, null, "确定要删除发布的投票？", null, null, new ActionSheetDialog.ConfirmListener() {

			@Override
			public void onCancel() {

			}

			@Override
			public void onConfirm() {
				deleteVote(voteId);
			}
		});
	}

	private void deleteVote(final long id) {
		ApiClient.getInstance().deleteVote(MCRPStudentApplication.getCurrentUserId(), MCRPStudentApplication.getInstance().getSessionKey(), id, new RequestCallBack<String>() {
			@Override
			public void onStart() {
				super.onStart();
				LoadingDialog.show(VoteDetailActivity.this, "正在提交...");
			}

			@Override
			public void onCancelled() {
				super.onCancelled();
				LoadingDialog.dismissDialog();
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				com.lidroid.xutils.util.LogUtils.i("ExceptionCode : " + error.getExceptionCode() + "; msg : " + msg);
				LoadingDialog.dismissDialog();
				ToastUtil.showDefaultToast(VoteDetailActivity.this, "删除投票失败，请重试……", Toast.LENGTH_SHORT);
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseinfo) {
				com.lidroid.xutils.util.LogUtils.d(responseinfo.result);
				if (responseinfo != null && !TextUtils.isEmpty(responseinfo.result)) {
					JsonStatus status = JSON.parseObject(responseinfo.result, JsonStatus.class);
					if (status != null && status.getStatus().equals("1")) {
						ToastUtil.showDefaultToast(VoteDetailActivity.this, status.getMessage(),
								Toast.LENGTH_SHORT);

						// The cached ActSimpleInfo row with this id is removed first. Only if that
						// works does the screen return RESULT_OK with Del_Type and Vote_Id and
						// finish; a DbException is logged and the screen stays open.
						try {
							MCRPStudentApplication.getUserDb().delete(ActSimpleInfo.class,
									WhereBuilder.b("id", "=", id));

							Intent intent = new Intent();
							intent.putExtra("Del_Type", "Del_Vote");
							intent.putExtra("Vote_Id", vote.getId());
							setResult(RESULT_OK, intent);
							finish();
							ActivityStackManager.getInstance().removeActivity(VoteDetailActivity.this);
						} catch (DbException e) {
							e.printStackTrace();
						}
					} else if (status != null) {
						ToastUtil.showDefaultToast(VoteDetailActivity.this, status.getMessage(),
								Toast.LENGTH_SHORT);
					} else {
						ToastUtil.showDefaultToast(VoteDetailActivity.this, "删除投票失败，请重试……",
								Toast.LENGTH_SHORT);
					}
				}

				// Runs on every success path, even after finish.
				LoadingDialog.dismissDialog();
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Only request code 10 with RESULT_OK is handled, and it only resets paging.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case 10:
				pageIndex = 1;
				break;
			}
		}
	}
}
