/*
 * Shows one activity's detail screen: a pull-to-refresh list whose first row is a header view
 * bound to the activity record, followed by one row per notice posted in the activity. onCreate
 * reads the activity id from the launching intent and uses any copy cached in the user database.
 * It then requests the detail, the notices and the member list from the server, and each callback
 * writes into the shared fields actInfo, notices and noticeCount before refreshing the header or
 * the adapter. The header is created lazily by the adapter, so firstView stays null until row 0 is
 * first drawn. Results from posting, check-in, check-out and notice screens come back through
 * onActivityResult or onNewIntent and patch those same fields, while a broadcast receiver
 * registered in onCreate is released in onDestroy.
 */
package com.dorbelor.pm.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.pelnodor.mcrp_student.R;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.social.share.ShareHelper;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.sso.UMSsoHandler;
import com.dorbelor.pm.main.MCRPStudentApplication;
import com.dorbelor.pm.models.ActDetailInfo;
import com.dorbelor.pm.models.ActMember;
import com.dorbelor.pm.models.CricleNotice;
import com.dorbelor.pm.models.JsonActivityNotice;
import com.dorbelor.pm.models.JsonResultActDetailInfo;
import com.dorbelor.pm.models.JsonResultActMember;
import com.dorbelor.pm.util.ApiClient;
import com.dorbelor.pm.util.LoadingDialog;
import com.dorbelor.pm.util.PostLauncher;
import cn.zenlatra.media.ToastUtil;
import com.dorbelor.pm.widget.ActDetailFirstView;
import com.dorbelor.pm.widget.TopicView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ActDetailActivity extends BaseActivity implements View.OnClickListener {
	/** 页面顶部区域 */
	private TextView titleText;
	private Button leftButton;
	private Button rightButton;
	/**
	 * Whole content area; made visible when the detail request returns status "1" and hidden when
	 * it returns any other status.
	 */
	private LinearLayout rootLayout;

	PullToRefreshListView refreshListView;
	ListView listView;
	NoticeAdapter adapter;
	/**
	 * Header widget inside headerView; it is null until the adapter first renders position 0.
	 */
	ActDetailFirstView firstView;
	View headerView;

	/** 添加话题区域 **/
	// 普通成员
	LinearLayout normalMemberLayout;
	Button applyButton;
	LinearLayout addTopicLayoutNormal;

	// 邀请好友
	LinearLayout inviteFriendsLayout;
	ImageView headerImage;
	TextView inviteFriendsText;

	// Owner
	LinearLayout addTopicLayout;
	Button addTopicButton;

	ActDetailInfo actInfo;
	/**
	 * Rows after the header; filled from the database cache, then replaced or extended by server
	 * pages, and patched in place by activity results and broadcasts.
	 */
	List<CricleNotice> notices;
	AttentionReceiver attentionReceiver;

	private final int pageSize = 10;
	/**
	 * Number of server pages already loaded; loadNotices asks for page pageIndex + 1, so 0 means
	 * the next request fetches page 1 and replaces the list.
	 */
	private int pageIndex = 0;
	private boolean loading = false;

	/**
	 * Value of the "from" extra; when it is 1, leaving the screen hands actInfo back through
	 * ActManageActivity.updatedActInfo. It stays 1 only if reading the extras throws before it is
	 * assigned; a missing "from" key yields 0.
	 */
	int fromPage = 1;
	/**
	 * Set once a notice page has been received from the server; until then the header's empty-text
	 * and line views are left untouched.
	 */
	boolean noticeLoaded = false;

	/**
	 * Stays 0 if the "actid" extra is missing or not numeric, and then 0 is used for the detail,
	 * notice and member requests alike.
	 */
	long actId = 0;

	/**
	 * Total notice count reported by the server; kept here so a header created after the response
	 * can still be given it.
	 */
	int noticeCount;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_detail_page);

		titleText = (TextView) findViewById(R.id.topbar_title);
		leftButton = (Button) findViewById(R.id.leftButton);
		rightButton = (Button) findViewById(R.id.rightButton);

		titleText.setText("活动详情");
		leftButton.setVisibility(View.VISIBLE);
		rightButton.setVisibility(View.INVISIBLE);
		rightButton.setBackgroundResource(R.drawable.ic_club_share);
		rightButton.setText("分享");

		rootLayout = (LinearLayout) findViewById(R.id.root_layout);
		refreshListView = (PullToRefreshListView) findViewById(R.id.pull_refresh_listview);
		listView = (ListView) refreshListView.getRefreshableView();
		listView.setOnTouchListener(touchListener);

		addTopicLayout = (LinearLayout) findViewById(R.id.addTopicLinearLayout);
		addTopicButton = (Button) findViewById(R.id.addTopic);

		normalMemberLayout = (LinearLayout) findViewById(R.id.normalMemberLinearLayout);
		applyButton = (Button) findViewById(R.id.applyButton);
		addTopicLayoutNormal = (LinearLayout) findViewById(R.id.addTopicLinearLayout_NormalMember);
		inviteFriendsLayout = (LinearLayout) findViewById(R.id.inviteFriendsLinearLayout);
		headerImage = (ImageView) findViewById(R.id.imageView2);
		inviteFriendsText = (TextView) findViewById(R.id.inviteFriendsTextView);

		leftButton.setOnClickListener(this);
		rightButton.setOnClickListener(this);
		addTopicButton.setOnClickListener(this);
		applyButton.setOnClickListener(this);
		addTopicLayoutNormal.setOnClickListener(this);
		inviteFriendsLayout.setOnClickListener(this);

		noticeLoaded = false;
		notices = new ArrayList<CricleNotice>();
		adapter = new NoticeAdapter(this);
		listView.setAdapter(adapter);

		try {
			Intent intent = getIntent();
			// The extra is read as Object and parsed from its string form, so a long, an int or a
			// numeric string all work; any failure leaves actId at 0.
			Object obj = intent.getExtras().get("actid");
			fromPage = intent.getExtras().getInt("from");
			actId = Long.parseLong(obj.toString());

		} catch (Exception e) {
			e.printStackTrace();
		}

		// 先从本地DB获取活动详情
		try {
			// The cached detail only decides whether a loading dialog is shown: with no cached row
			// the request runs with the dialog, otherwise silently. The cached copy is kept in
			// actInfo so the header can bind it as soon as it is created.
			ActDetailInfo item = (ActDetailInfo) MCRPStudentApplication.getUserDb().findFirst(
					Selector.from(ActDetailInfo.class).where("id", "=", actId));
			if (item != null)
				actInfo = item;
		} catch (com.lidroid.xutils.exception.DbException e) {
			e.printStackTrace();
		}
		if (actInfo == null) {
			loadDetail(actId, true);
		} else {
			loadDetail(actId, false);
		}

		// 从本地DB获取活动Topic列表,然后请求最新的服务器
		loadCachedNotices(actId);

		// 加载成员
		loadMembers(actId);

		// 下拉刷新
		refreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			// Resetting pageIndex before loadNotices makes the request ask for page 1, whose
			// successful, non-empty reply clears and replaces the list.
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				// 刷新，重载活动详情
				loadDetail(actId, false);

				// 刷新，重载Topic列表
				pageIndex = 0;
				loadNotices(actId);

				// 刷新，重载成员
				loadMembers(actId);
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				// 上拉加载更多
				if (actInfo != null) {
					// Pull-up asks for the page after those already loaded; with no detail known
					// yet nothing is requested.
					loadNotices(actInfo.getId());
				}
			}
		});
		// Image loading is paused while the list is dragged and while it flings.
		listView.setOnScrollListener(new com.nostra13.universalimageloader.core.listener.PauseOnScrollListener(ImageLoader.getInstance(), true, true));

		// 更新用户身份视图
		updateOwnerView();

		// This receiver keeps notice rows in step with follow changes; it must be unregistered in
		// onDestroy.
		attentionReceiver = new AttentionReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction("AttentionUserAction");
		registerReceiver(attentionReceiver, filter);

		// The share helper is tied to this activity and limited to three share platforms before
		// any share dialog is opened.
		ShareHelper.getInstance().register(this);
		ShareHelper.getInstance().getController().getConfig()
				.setPlatforms(SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE, SHARE_MEDIA.QQ);
	}

	/**
	 * Chooses the bottom bars by comparing the activity owner with the current user. Non-owners
	 * keep the normal member bar and lose the touch listener, so swipes no longer animate the
	 * topic bar; owners get the touch listener and an animation chosen by vstatus (1 slides in,
	 * any other value slides out). With actInfo null both branches are skipped, and in every case
	 * the final statement leaves addTopicLayout GONE.
	 */
	public void updateOwnerView() {
		if (firstView != null) {
			firstView.setRightButton(rightButton);
		}
		if (actInfo != null) {
			if (actInfo.getOwnerid() != MCRPStudentApplication.getInstance().getCurrentUserId()) {
				// 不是Owner
				addTopicLayout.setVisibility(View.GONE);
				normalMemberLayout.setVisibility(View.VISIBLE);

				// 去掉监听
				listView.setOnTouchListener(null);
			} else {
				addTopicLayout.setVisibility(View.VISIBLE);
				normalMemberLayout.setVisibility(View.VISIBLE);

				// 是Owner
				listView.setOnTouchListener(touchListener);
				if (actInfo.getVstatus() == 1) {
					addTopicLayout.startAnimation(AnimationUtils.loadAnimation(this,
							R.anim.from_bottom_in));
					addTopicLayout.setVisibility(View.VISIBLE);
				} else {
					addTopicLayout.startAnimation(AnimationUtils.loadAnimation(this,
							R.anim.from_bottom_out));
					addTopicLayout.setVisibility(View.GONE);
				}
			}
		}

		addTopicLayout.setVisibility(View.GONE);
	}

	/**
	 * Reads cached notices for this activity only when the list is empty, so rows already on
	 * screen are not duplicated. The server request runs in every case and, on a non-empty page 1,
	 * replaces what the cache supplied. Callers wanting a full reload clear notices and reset
	 * pageIndex first, as the posting result does.
	 */
	private void loadCachedNotices(long actId) {
		if (notices.size() == 0) {
			try {
				List<CricleNotice> items = MCRPStudentApplication.getUserDb().findAll(
						Selector.from(CricleNotice.class).where("circleid", "=", actId));
				if (items != null && items.size() > 0) {
					notices.addAll(items);
					adapter.notifyDataSetChanged();
					// Stops the refresh indicator as soon as cached rows are shown, before the
					// network reply arrives.
					refreshListView.onRefreshComplete();
				}
			} catch (com.lidroid.xutils.exception.DbException e) {
				e.printStackTrace();
			}
		}

		// 从服务器获取最新Notices
		loadNotices(actId);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		// Unregisters the receiver registered in onCreate; firstView has its own receiver and is
		// released only if the header was ever created.
		unregisterReceiver(attentionReceiver);

		if (firstView != null)
			firstView.unregisterAttentionReceiver();
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		/** Topbar区域. */
		case R.id.leftButton: // 返回
		{
			// From page 1 the current record, including local changes such as rating or check-out
			// status, is handed back through a static field before finishing; onKeyDown and
			// onBackPressed repeat the same hand-off.
			if (fromPage == 1)
				ActManageActivity.updatedActInfo = actInfo;
			else if (fromPage == 2) {
			}
			finish();
			MCRPStudentApplication.getInstance().applyRightTransition(ActDetailActivity.this);
			break;
		}
		case R.id.rightButton: // 分享
		{
			if (actInfo != null) {
				JSONObject obj = new JSONObject();
				try {
					obj.put("title", actInfo.getActname());
					obj.put("desc", actInfo.getActdetails());

					String url = "";
					String[] pics = null;
					// actpic holds comma-separated picture URLs and only the first is shared.
					// Example: "a.jpg,b.jpg" gives imgUrl "a.jpg"; an empty actpic gives an empty
					// imgUrl.
					if (!TextUtils.isEmpty(actInfo.getActpic())) {
						pics = actInfo.getActpic().split(",");
					}

					if (pics != null && pics.length > 0) {
						url = pics[0];
						obj.put("imgUrl", url);
					} else {
						obj.put("imgUrl", "");
					}

					// The link is built by dropping the last 20 characters of ApiClient.serverUrl
					// and appending the servlet path with this activity's id.
					url = ApiClient.serverUrl.substring(0, ApiClient.serverUrl.length() - 20);
					obj.put("link", url + "/imec/ActivityServlet?method=getActById&coco=" + actId);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				ShareHelper.getInstance().shareContent(this, obj);
				ShareHelper.getInstance().getController().openShare(this, false);
			}
			break;
		}

		/** 添加话题区域. */
		case R.id.addTopic:
			if (actInfo != null) {
				if (actInfo.getVstatus() == 1) {
					// Owners can post only while vstatus is 1; the 2 and 1 are the same index and
					// status values that the member path below puts into its intent extras.
					PostLauncher.startPostActivity(ActDetailActivity.this, actInfo.getId() + "", 2, 1);
				}
			}
			break;

		/** 普通成员加入活动. */
		case R.id.applyButton:
			if (actInfo != null) {
				// Enrollment is delegated to the header widget, which received this button through
				// setApplyButton.
				firstView.handleEnrollment();
			}
			break;
		case R.id.addTopicLinearLayout_NormalMember: {
			if (actInfo != null) {
				if (actInfo.getVstatus() == 1) {
					Intent intent = new Intent(this, PostActivity.class);

					intent.putExtra("fromAct", true);
					intent.putExtra("Post_Index", 2);
					intent.putExtra("Post_Id", actInfo.getId() + "");
					intent.putExtra("Post_Status", 1);

					// Request code 10 brings the result back to onActivityResult, which reloads
					// the notice list from page 1.
					startActivityForResult(intent, 10);
					MCRPStudentApplication.getInstance().applyLeftTransition(this);
				}
			}

			break;
		}
		case R.id.inviteFriendsLinearLayout:
			if (actInfo != null) {
				// Inviting friends is delegated to the header widget's share flow.
				firstView.share();
			}
			break;

		default:
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Returns true for every key: the back key runs the same hand-off as the top-bar back
		// button, and all other keys are consumed here.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (fromPage == 1)
				ActManageActivity.updatedActInfo = actInfo;
			else if (fromPage == 2) {
			}
			finish();
			MCRPStudentApplication.getInstance().applyRightTransition(ActDetailActivity.this);
		}

		return true;

	}

	@Override
	public void onBackPressed() {
		if (fromPage == 1)
			ActManageActivity.updatedActInfo = actInfo;
		else if (fromPage == 2) {

		}
		finish();
		MCRPStudentApplication.getInstance().applyRightTransition(ActDetailActivity.this);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);

		// Each extra is optional and handled on its own: a new detail object, a rating result, a
		// member-list update and a check-out flag can all arrive in one intent.
		Bundle extras = intent.getExtras();
		if (extras != null) {
			// 更新活动详情
			ActDetailInfo item = (ActDetailInfo) extras.get("actinfo");
			if (item != null) {
				actInfo = item;
				firstView.bindActDetail(actInfo);
			}

			// 评论成功后,修改评分状态
			boolean isScoring = extras.getBoolean("isComment", false);
			int myScorce = extras.getInt("myScore", 0);
			if (isScoring) {
				actInfo.setFlagscore(1);
				actInfo.setTotalscore(actInfo.getTotalscore() + myScorce);
				actInfo.setScoreusernum(actInfo.getScoreusernum() + 1);

				firstView.setRightButton(rightButton);
				firstView.bindActDetail(actInfo);
			}

			// 用户有新状态，更新UI
			String act = extras.getString("page");
			// When returning from the member list, the detail is fetched again and the member list
			// passed back is shown at once.
			if ("ActMemberListActivity".equals(act)) {
				// 更新详情
				loadDetail(actInfo.getId(), false);

				// 更新成员
				List<ActMember> members = (List<ActMember>) extras.getSerializable("listPassState");
				if (members != null && firstView != null) {
					firstView.showMembers(members);
				}
			}

			// check out状态
			boolean checkedOut = extras.getBoolean("isCheckOut", false);
			if (checkedOut) {
				// Check-out is reflected locally by setting actstatus to 2 and rebinding the
				// header.
				actInfo.setActstatus(2);
				firstView.bindActDetail(actInfo);
			}

		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Share sign-in callbacks are forwarded first, whatever the request code, so authorisation
		// started from the share dialog can complete.
		UMSsoHandler ssoHandler = ShareHelper.getInstance().getController().getConfig()
				.getSsoHandler(requestCode);
		if (ssoHandler != null) {
			ssoHandler.authorizeCallBack(requestCode, resultCode, data);
		}

		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			// Codes 2 and 3 carry a "result" string that the header uses to check in to or check
			// out of this activity.
			case 2: {
				if (data != null && data.getExtras() != null) {
					String result = data.getExtras().getString("result");
					firstView.checkIn(actInfo.getId(), result);
				}
				break;
			}
			case 3: {
				if (data != null && data.getExtras() != null) {
					String result = data.getExtras().getString("result");
					firstView.checkOut(actInfo.getId(), result);
				}
				break;
			}
			case 10: {
				// Code 10 follows a new post: clearing the list and resetting the page makes
				// loadCachedNotices re-read the cache and then fetch page 1.
				if (actInfo != null) {
					pageIndex = 0;
					notices.clear();
					loadCachedNotices(actInfo.getId());
				}

				break;
			}
			case 300: {
				if (data != null) {
					// Code 300 returns an updated notice; only its comment count, praise flag and
					// praise count are copied onto the entry with the same id, and the loop stops
					// at the first match.
					CricleNotice notice = (CricleNotice) data.getExtras().getSerializable(
							"Notice_Key");
					if (notice != null && notices != null) {
						for (CricleNotice p : notices) {
							if (notice.getId() == p.getId()) {
								p.setCommsum(notice.getCommsum());
								p.setFlagpraise(notice.getFlagpraise());
								p.setPraisesum(notice.getPraisesum());
								break;
							}
						}

						if (adapter != null) {
							adapter.notifyDataSetChanged();
						}
					}
				}
				break;
			}
			}
		}
	}

	/**
	 * 监听器.
	 */
	TouchListener touchListener;

	/**
	 * Shows or hides the owner's topic bar from vertical swipes without consuming them, because
	 * onTouch returns false and the list still scrolls. A move counts only beyond 5 pixels from
	 * lastTouchY. After a pause canHandleScroll is true, and the first qualifying move only clears
	 * it and records y; later moves each reschedule message 0 for 100 ms, so the flag re-arms only
	 * after 100 ms without a qualifying move. Example: with lastTouchY 200, a move to 207 is
	 * downward and a move to 203 is ignored.
	 */
	class TouchListener implements View.OnTouchListener {
		ActDetailActivity activity;

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			int action = event.getAction();
			switch (action & MotionEvent.ACTION_MASK) {
			case MotionEvent.ACTION_DOWN: {
				activity.lastTouchY = event.getY();
				break;
			}

			case MotionEvent.ACTION_MOVE: {
				float y = event.getY();
				if (y > activity.lastTouchY + 5) {
					// 向下滑动
					if (activity.canHandleScroll) {
						activity.canHandleScroll = false;
						activity.lastTouchY = y;
					} else {
						activity.handler.removeMessages(0);
						activity.handler.sendEmptyMessageDelayed(0, 100);

						if (activity.actInfo != null) {
							// Downward swipes show the bar only while vstatus is 1 and hide it
							// otherwise; upward swipes always hide it. The visibility checks keep
							// the animation from replaying on every move.
							if (activity.actInfo.getVstatus() == 1) {
								if (activity.addTopicLayout.getVisibility() != View.VISIBLE) {
									Animation anim = AnimationUtils.loadAnimation(activity,
											R.anim.from_bottom_in);
									activity.addTopicLayout.startAnimation(anim);
									activity.addTopicLayout.setVisibility(View.VISIBLE);
								}
							} else {
								if (activity.addTopicLayout.getVisibility() != View.GONE) {
									Animation anim = AnimationUtils.loadAnimation(activity,
											R.anim.from_bottom_out);

									activity.addTopicLayout.startAnimation(anim);
									activity.addTopicLayout.setVisibility(View.GONE);
								}
							}
						}

						activity.lastTouchY = y;
					}

				} else if (y + 5 < activity.lastTouchY) {
					// 向上滑动
					if (activity.canHandleScroll) {
						activity.canHandleScroll = false;
						activity.lastTouchY = y;
					} else {
						activity.handler.removeMessages(0);
						activity.handler.sendEmptyMessageDelayed(0, 100);

						if (activity.actInfo != null) {
							if (activity.addTopicLayout.getVisibility() != View.GONE) {
								Animation anim = AnimationUtils.loadAnimation(activity,
										R.anim.from_bottom_out);

								activity.addTopicLayout.startAnimation(anim);
								activity.addTopicLayout.setVisibility(View.GONE);
							}
						}

						activity.lastTouchY = y;
					}
				}

				break;
			}
			default:
				break;
			}

			return false;
		}
	}

	/**
	 * Y of the last touch-down or handled move; it is the baseline for the 5-pixel threshold.
	 */
	private float lastTouchY = 0;
	boolean canHandleScroll = true;
	/**
	 * Message 0 re-arms canHandleScroll; TouchListener posts it only with a 100 ms delay and
	 * removes earlier copies first.
	 */
	Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0: {
				canHandleScroll = true;
				break;
			}
			}
		};
	};

	class NoticeViewHolder {
		TextView titleView;
		TopicView topicView;
		View separatorView;
	}

	/**
	 * Position 0 is always the header, so the count is notices.size() + 1 and row n shows
	 * notices[n - 1]; 3 notices give 4 rows and row 2 shows notices[1]. getView reads notices
	 * directly rather than through getItem or getItemId.
	 */
	class NoticeAdapter extends BaseAdapter {
		Context context;
		private LayoutInflater inflater;

		public NoticeAdapter(Context context) {
			this.context = context;
			this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		@Override
		public int getCount() {
			return notices.size() + 1;
		}

		@Override
		public Object getItem(int arg0) {
			return null;
		}

		@Override
		public long getItemId(int arg0) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = null;
			if (position == 0) {
				// The header is inflated once and reused for every position-0 request, because
				// convertView there may be a recycled notice row. It is bound only if a detail is
				// already known; otherwise loadDetail binds it after the response.
				if (headerView == null) {
					headerView = inflater.inflate(R.layout.act_detail_item0_layout, parent, false);
					firstView = (ActDetailFirstView) headerView.findViewById(R.id.firstView);
					if (actInfo != null) {
						firstView.setInviteFriendsViews(inviteFriendsLayout, inviteFriendsText,
								headerImage);
						firstView.setApplyButton(applyButton);
						firstView.setRightButton(rightButton);
						firstView.bindActDetail(actInfo);
						if (firstView != null)
							firstView.setnoticeCount(noticeCount);
					}

					view = headerView;
				} else {
					view = headerView;
				}

				// The empty-state text and line are shown only once a server page has arrived and
				// the list is empty, so an empty list before the first reply shows no message.
				if (noticeLoaded) {
					if (notices != null && notices.size() != 0) {
						headerView.findViewById(R.id.emptyText).setVisibility(View.GONE);
						headerView.findViewById(R.id.line).setVisibility(View.GONE);
					} else {
						headerView.findViewById(R.id.emptyText).setVisibility(View.VISIBLE);
						headerView.findViewById(R.id.line).setVisibility(View.VISIBLE);
					}
				}
			} else {
				final CricleNotice notice = notices.get(position - 1);

				NoticeViewHolder holder = null;
				// Only notice rows carry a NoticeViewHolder tag, so a recycled header view without
				// a tag is never reused as a notice row.
				if (convertView != null && convertView.getTag() != null) {
					holder = (NoticeViewHolder) convertView.getTag();
					view = convertView;
				} else {
					view = inflater.inflate(R.layout.my_activity_fragment_topic_view, parent, false);

					holder = new NoticeViewHolder();
					holder.titleView = (TextView) view.findViewById(R.id.topLine);
					holder.topicView = (TopicView) view.findViewById(R.id.topicView);
					holder.separatorView = view.findViewById(R.id.separatorLine);
					view.setTag(holder);
				}

				holder.titleView.setVisibility(View.VISIBLE);
				holder.topicView.setShowUserOperations(false);
				holder.topicView.setShowFromLinearLayout(false);
				holder.topicView.setCricleNotice(notice);

				// 设置删除状态
				if (notice.getOwnerid() == MCRPStudentApplication.getCurrentUserId()) {
					// 自己发的Topic,自己可以删除
					holder.topicView.setCanDelete(true);
				} else {
					if (actInfo != null
							&& MCRPStudentApplication.getCurrentUserId() == actInfo.getOwnerid()) {
						// 组织者可以删除
						holder.topicView.setCanDelete(true);
					} else {
						holder.topicView.setCanDelete(false);
					}
				}

				// 设置删除回调
				holder.topicView.setDeleteCallBack(new TopicView.DeleteCallBack() {
					@Override
					public void onDelete(long id) {
						notices.remove(notice);
						NoticeAdapter.this.notifyDataSetChanged();
					}
				});
			}

			return view;
		}
	}

	/** 获取活动详情 */
	public void loadDetail(long actId, final boolean isShowDialog) {
		// Fetches the detail for actId. The loading dialog is shown only when isShowDialog is
		// true, but the cancel, failure and success paths all dismiss it and stop the
		// pull-to-refresh indicator.
		ApiClient.getInstance().getActivityInfo(MCRPStudentApplication.getCurrentUserId(),
				MCRPStudentApplication.getInstance().getSessionKey(), actId,
				new com.lidroid.xutils.http.callback.RequestCallBack<String>() {

					@Override
					public void onStart() {
						super.onStart();
						if (isShowDialog)
							LoadingDialog.show(ActDetailActivity.this, "正在获取活动详情...");
					}

					@Override
					public void onCancelled() {
						super.onCancelled();
						LoadingDialog.dismissDialog();
						refreshListView.onRefreshComplete();
					}

					@Override
					public void onFailure(com.lidroid.xutils.exception.HttpException error, String msg) {
						com.lidroid.xutils.util.LogUtils.i("ExceptionCode : " + error.getExceptionCode() + "; msg : " + msg);
						LoadingDialog.dismissDialog();
						refreshListView.onRefreshComplete();
					}

					@Override
					public void onSuccess(com.lidroid.xutils.http.ResponseInfo<String> responseinfo) {
						com.lidroid.xutils.util.LogUtils.i("reqActDetail : " + responseinfo.result);
						if (responseinfo != null && !TextUtils.isEmpty(responseinfo.result)) {
							JsonResultActDetailInfo result = com.alibaba.fastjson.JSON.parseObject(responseinfo.result,
									JsonResultActDetailInfo.class);
							// Status "1" means the activity exists; any other status is treated as
							// deleted, hiding the whole content area and the share button.
							if (result.getStatus().equals("1")) {
								ActDetailActivity.this.rootLayout.setVisibility(View.VISIBLE);

								actInfo = result.getData();
								// The fresh record takes the local row's database id, so
								// saveOrUpdate overwrites the cached row for this activity instead
								// of adding a second one.
								try {
									// 查询旧活动数据，设置它的数据库id,然后更新到本地DB
									ActDetailInfo item = (ActDetailInfo) MCRPStudentApplication.getUserDb().findFirst(
											Selector.from(ActDetailInfo.class).where("id", "=", actInfo.getId()));
									if (item != null)
										actInfo.setDatabaseId(item.getDatabaseId());
									MCRPStudentApplication.getUserDb().saveOrUpdate(actInfo);
								} catch (com.lidroid.xutils.exception.DbException e) {
									e.printStackTrace();
								}

								// 初始化界面
								if (firstView != null) {
									firstView.setInviteFriendsViews(inviteFriendsLayout,
											inviteFriendsText, headerImage);
									firstView.setApplyButton(applyButton);
									firstView.setRightButton(rightButton);
									firstView.bindActDetail(actInfo);
								}

								// Re-run after each successful fetch so the bars follow the
								// current owner and vstatus.
								updateOwnerView();
							} else {
								ToastUtil.showDefaultToast(ActDetailActivity.this, "该活动已被删除", Toast.LENGTH_SHORT);

								rightButton.setVisibility(View.INVISIBLE);

								// 如果已被删除,把主界面都全隐藏
								ActDetailActivity.this.rootLayout.setVisibility(View.INVISIBLE);

								if (firstView != null)
									firstView.hideOperations();
							}
						}

						refreshListView.onRefreshComplete();
						LoadingDialog.dismissDialog();
					}
				});
	}

	/**
	 * 加载成员
	 * */
	private void loadMembers(long actId) {
		// Requests only the first page of 10 members with state 1; the list is shown in the header
		// when it exists, and failures are only logged.
		int pageid = 1;
		final int pagesize = 10;
		int state = 1;

		ApiClient.getInstance().listActivityUsers(MCRPStudentApplication.getCurrentUserId(),
				MCRPStudentApplication.getInstance().getSessionKey(), actId, state, pageid,
				pagesize, new com.lidroid.xutils.http.callback.RequestCallBack<String>() {

					@Override
					public void onStart() {
						super.onStart();
					}

					@Override
					public void onCancelled() {
						super.onCancelled();
					}

					@Override
					public void onFailure(com.lidroid.xutils.exception.HttpException error, String msg) {
						com.lidroid.xutils.util.LogUtils.i("ExceptionCode : " + error.getExceptionCode() + "; msg : " + msg);
					}

					@Override
					public void onSuccess(com.lidroid.xutils.http.ResponseInfo<String> responseinfo) {
						com.lidroid.xutils.util.LogUtils.i("getlistActUser : " + responseinfo.result);
						if (responseinfo == null || TextUtils.isEmpty(responseinfo.result))
							return;

						JsonResultActMember result = com.alibaba.fastjson.JSON.parseObject(responseinfo.result,
								JsonResultActMember.class);
						if (result.getStatus().equals("1")) {
							List<ActMember> members = result.getData().getData();

							// 显示活动成员
							if (firstView != null) {
								firstView.showMembers(members);
							}

						}
					}
				});
	}

	/** 获取Notices列表 */
	public void loadNotices(long actId) {
		// pageid is fixed when the request is made, so the reply handler knows whether it answered
		// page 1 even if pageIndex has moved since.
		int pageid = pageIndex + 1;
		final int pagesize = 10;

		ApiClient.getInstance().listActivityNotices(MCRPStudentApplication.getCurrentUserId(),
				MCRPStudentApplication.getInstance().getSessionKey(), actId, pageid, pagesize,
				new com.lidroid.xutils.http.callback.RequestCallBack<String>() {

					@Override
					public void onStart() {
						super.onStart();
					}

					@Override
					public void onCancelled() {
						super.onCancelled();
						LoadingDialog.dismissDialog();
						refreshListView.onRefreshComplete();
					}

					@Override
					public void onFailure(com.lidroid.xutils.exception.HttpException error, String msg) {
						LoadingDialog.dismissDialog();
						refreshListView.onRefreshComplete();
					}

					@Override
					public void onSuccess(com.lidroid.xutils.http.ResponseInfo<String> responseinfo) {
						com.lidroid.xutils.util.LogUtils.i("listActNotice : " + responseinfo.result);
						if (responseinfo == null || TextUtils.isEmpty(responseinfo.result))
							return;

						JsonActivityNotice result = com.alibaba.fastjson.JSON.parseObject(responseinfo.result,
								JsonActivityNotice.class);
						if (result.getStatus().equals("1")) {
							noticeLoaded = true;
							noticeCount = result.getData().getNoticecount();
							if (firstView != null)
								firstView.setnoticeCount(noticeCount);

							ArrayList<CricleNotice> items = result.getData().getData();
							// An empty page leaves the list unchanged, even for page 1, so a
							// refresh that returns nothing keeps the old rows.
							if (items.size() > 0) {
								if (pageid == 1)
									notices.clear();
								notices.addAll(items);
							}

							// 保存到数据DB
							if (pageid == 1 && items.size() > 0) {
								try {
									MCRPStudentApplication.getUserDb().delete(CricleNotice.class,
											WhereBuilder.b("circleid", "=", actId));
									MCRPStudentApplication.getUserDb().saveAll(notices);
								} catch (com.lidroid.xutils.exception.DbException e) {
									e.printStackTrace();
								}
							}

							adapter.notifyDataSetChanged();
							// pageIndex advances after every successful reply, including an empty
							// one; after pages 1 and 2 it is 2 and the next pull-up asks for page
							// 3.
							pageIndex++;

							refreshListView.onRefreshComplete();
						} else if (result.getStatus().equals("0")) {
							ToastUtil.showDefaultToast(ActDetailActivity.this, result.getMessage(), Toast.LENGTH_SHORT);
						}
					}
				});
	}

	/**
	 * 关注广播接收.
	 * */
	private class AttentionReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Applies a follow change to every notice written by the given user, so all rows by
			// that author carry the same follow flag and follower count; missing extras default to
			// 0.
			if (intent.getAction().equals("AttentionUserAction")) {
				try {

					long userId = intent.getLongExtra("userId", 0);
					int attentionShe = intent.getIntExtra("attentionShe", 0);
					int attentionNum = intent.getIntExtra("attentionNum", 0);

					for (int i = 0; i < notices.size(); i++) {
						if (notices.get(i).getOwnerid() == userId) {
							notices.get(i).setFlagatten(attentionShe);
							notices.get(i).setVerattensum(attentionNum);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}
}
