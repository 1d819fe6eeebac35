/*
 * Shows a paged, pull-to-refresh list of notices for one school module, and offers buttons to
 * start a vote, open a post dialog or open a post screen. onCreateView reads the module id from
 * the host activity's intent and the hide flag from the arguments, and registers for EventBus
 * events; onActivityCreated then wires the list and loads page 1. loadNotices appends each fetched
 * page to notices and posts message 1 or 2 to handler, which pushes the list to the adapter and
 * decides whether pulling up may load more. EventBus events either update counts on listed notices
 * or reload everything from page 1.
 */
package com.dorbelor.pm.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.alibaba.fastjson.JSON;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.pelnodor.mcrp_student.R;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;
import com.dorbelor.pm.activity.AddVoteThemeActivity;
import com.dorbelor.pm.activity.CircleNoticeDetail;
import com.dorbelor.pm.adapter.CircleNoticeAdapter;
import com.dorbelor.pm.main.MCRPStudentApplication;
import com.dorbelor.pm.models.Circle;
import com.dorbelor.pm.models.CricleNotice;
import com.dorbelor.pm.models.JsonCircleNoticeList;
import com.dorbelor.pm.models.JsonResultCircleNotice;
import com.dorbelor.pm.models.SchoolModuleInfo;
import com.dorbelor.pm.models.Theme;
import com.dorbelor.pm.util.ApiClient;
import com.dorbelor.pm.util.AppConstants;
import com.dorbelor.pm.util.PostLauncher;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

public class SchoolInFragment extends BaseFragment implements View.OnClickListener {
	private Activity hostActivity;
	@Bind(R.id.pull_refresh_listview) PullToRefreshListView pullListView;
	private ListView listView;
	private CircleNoticeAdapter adapter;
	private ArrayList<CricleNotice> notices = new ArrayList<CricleNotice>();// 通告
	/**
	 * Page most recently requested, starting at 1; a pull-up raises it before the request is sent,
	 * and a failed request lowers it again.
	 */
	private int pageNumber = 1;
	/**
	 * Current page and total page count as reported by the server; comparing them decides whether
	 * pull-up stays enabled.
	 */
	private int page;
	private int pageCount;
	private int pageSize = 10;
	@Bind(R.id.btn_club_publish) Button btnMenu;
	@Bind(R.id.btn_club_tie) Button btnTie;
	@Bind(R.id.btn_club_ticket) Button btnTicket;
	private boolean loaded = false;
	private Circle circle;
	private int moduleId;
	private HttpHandler<String> request;
	/**
	 * Taken from the "isHide" argument; when true, handler marks the adapter as school social each
	 * time it shows a page.
	 */
	private boolean hidden;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		hostActivity = getActivity();
	}

	@Override
	public View onCreateView(LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState) {
		final View view = View.inflate(hostActivity, R.layout.fragment_school_in, null);
		ButterKnife.bind(this, view);
		// Registration here is paired with unregistering in onDestroyView, so each created view
		// registers exactly once.
		EventBus.getDefault().register(this);
		Intent intent = activity.getIntent();
		if (intent != null) {
			// If the intent carries no module, moduleId stays 0, and that value is still sent with
			// every notice request and post action.
			SchoolModuleInfo module = (SchoolModuleInfo) intent.getSerializableExtra("module");
			if (module != null) {
				moduleId = module.getModuleId();
			}
		}
		Bundle args = getArguments();
		if (args != null) {
			hidden = args.getBoolean("isHide");
		}
		return view;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		EventBus.getDefault().unregister(this);
	}

	/**
	 * Called on the main thread; when a post is published, the list is reloaded from page 1 so the
	 * new post appears.
	 */
	public void onEventMainThread(String msg) {
		if (AppConstants.EVENT_POST_PUBLISHED.equals(msg)) {
			refresh();
		}
	}

	public void onEventMainThread(CricleNotice notice) {
		if (notice == null || notice == null || notices == null) {
			return;
		}
		// Only the first notice with the same id is updated, with its comment count, praise flag
		// and praise count; a notice not in the list changes nothing but still triggers an adapter
		// refresh.
		for (CricleNotice tmp : notices) {
			if (notice.getId() == tmp.getId()) {
				tmp.setCommsum(notice.getCommsum());
				tmp.setFlagpraise(notice.getFlagpraise());
				tmp.setPraisesum(notice.getPraisesum());
				break;
			}
		}
		if (adapter != null) {
			adapter.setNotices(notices);
			adapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// pullListView is bound by ButterKnife in onCreateView, so this setup relies on that
		// having run first.
		listView = pullListView.getRefreshableView();
		adapter = new CircleNoticeAdapter(hostActivity);
		adapter.setShowHeader(true);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view,
					int position, long id) {
				if (adapter != null) {
					CricleNotice notice = (CricleNotice) adapter.getItem(position);
					if (notice != null) {
						// Opens the detail screen with the notice id, the adapter's belong value
						// and a nick flag set to true.
						Intent intent = new Intent(activity, CircleNoticeDetail.class);
						intent.putExtra("Notice_Id", notice.getId());
						intent.putExtra("Notice_Belong", adapter.getBelong());	
						intent.putExtra("Notice_Nick", true);	
						startActivityForResult(intent, 300);
						MCRPStudentApplication.getInstance().applyLeftTransition(activity);
					}
				}
			}
		});
		pullListView.setOnRefreshListener(
				new PullToRefreshBase.OnRefreshListener2<ListView>() {
					@Override
					public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
						refresh();
					}

					@Override
					public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
						// The page number is raised before the request; onLoadFailed undoes this
						// if the request fails.
						pageNumber++;
						loadNotices(pageNumber, pageSize);
					}
				}
				);
		listView.setOnScrollListener(new PauseOnScrollListener(ImageLoader
				.getInstance(), true, true));
		setupClickListeners();
		loadNotices(pageNumber, pageSize);
	}

	protected void refresh() {
		// Clearing the list before loading keeps page 1 from being appended after old items, and
		// Mode.BOTH re-enables pull-up in case the last page had disabled it.
		pageNumber = 1;
		pullListView.setMode(PullToRefreshBase.Mode.BOTH);
		notices.clear();
		adapter.notifyDataSetChanged();
		loadNotices(pageNumber, pageSize);
	}

	//点击事件
	private void setupClickListeners() {

		// 发布点击事件
		btnMenu.setOnClickListener(this);
		// 贴点击事件
		btnTie.setOnClickListener(this);
		// 投票点击事件
		btnTicket.setOnClickListener(this);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		//新建投票
		case R.id.btn_club_ticket:
			// Request code 1001 is the only one onActivityResult handles, so the new vote is
			// published when this screen returns OK.
			Intent intentAddVoteTheme = new Intent(hostActivity, AddVoteThemeActivity.class);
			startActivityForResult(intentAddVoteTheme, 1001);
			MCRPStudentApplication.getInstance().applyLeftTransition(hostActivity);
			break;
		case R.id.btn_club_tie:
			PostLauncher.showPostDialog(activity,String.valueOf(moduleId), 2);
			break;
		case R.id.btn_club_publish:
			PostLauncher.startPostActivity(activity,String.valueOf(moduleId), 2, 2);
			break;
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == Activity.RESULT_OK && requestCode == 1001) { // 新建的投票
			// The vote screen must return its Theme under "Vote_Theme"; that theme is handed
			// straight to PostLauncher.publishVote.
			PostLauncher.publishVote(activity, (Theme) data.getSerializableExtra("Vote_Theme"));
		}
	}

	private void loadNotices(final int pageNotice, int numberNotice) {
		request = ApiClient.getInstance().getSocialNotices(MCRPStudentApplication.getCurrentUserId(), MCRPStudentApplication.getInstance().getSessionKey(), MCRPStudentApplication.getInstance().getDcode(), moduleId, pageNotice, numberNotice, new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException exception, String msg) {
				com.lidroid.xutils.util.LogUtils.i("ExceptionCode : " + exception.getExceptionCode() + "; msg : " + msg);
				onLoadFailed();
			}

			// Example: if page 3 fails, pageNumber goes back to 2, so the next pull-up asks for
			// page 3 again; a failed page 1 leaves pageNumber at 1.
			public void onLoadFailed() {
				if (pageNotice > 1) {
					pageNumber = pageNotice - 1;
				}
				pullListView.onRefreshComplete();
			}

			@Override
			public void onSuccess(ResponseInfo<String> respInfo) {
				com.lidroid.xutils.util.LogUtils.i(respInfo.result);
				if (respInfo != null && !TextUtils.isEmpty(respInfo.result)) {
					JsonResultCircleNotice jsonResultCircleNotice = JSON.parseObject(respInfo.result, JsonResultCircleNotice.class);
					// Only status "1" counts as success; any other status is handled like a
					// network failure.
					if (jsonResultCircleNotice != null && jsonResultCircleNotice.getStatus().equals("1")) {
						JsonCircleNoticeList jsonCircleNoticeList = jsonResultCircleNotice.getData();
						if (jsonCircleNoticeList != null) {
							ArrayList<CricleNotice> mCricleNoticeList = jsonCircleNoticeList.getData();
							// An empty page adds nothing, but the page counts are still read so
							// the list mode is updated.
							if (mCricleNoticeList != null && mCricleNoticeList.size() > 0) {
								notices.addAll(mCricleNoticeList);
							}
							page = jsonCircleNoticeList.getPage();
							pageCount = jsonCircleNoticeList.getPagecount();
							// Example: page 2 of 2 sends message 2 and pull-up is turned off; page
							// 1 of 3 sends message 1 and pull-up stays available.
							if (page >= pageCount) {
								handler.sendEmptyMessage(2);
							} else {
								handler.sendEmptyMessage(1);
							}
						}
					} else {
						onLoadFailed();
					}
				}
			}
		});
	}

	/**
	 * 响应
	 */
	public Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Both cases end the refresh animation and push notices to the adapter; they differ
			// only in mode, where BOTH allows loading the next page and PULL_FROM_START allows
			// only refreshing.
			switch (msg.what) {
			case 1:// 还有下一页
				if (circle != null) {
					adapter.setBelong(circle.getBelong());
				}
				pullListView.setMode(PullToRefreshBase.Mode.BOTH);
				pullListView.onRefreshComplete();
				if (hidden) {
					adapter.setSchoolSocial(true);
				}
				adapter.setNotices(notices);
				adapter.notifyDataSetChanged();
				break;
			case 2:// 刷新到底
				if (circle != null) {
					adapter.setBelong(circle.getBelong());
				}
				pullListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
				pullListView.onRefreshComplete();
				if (hidden) {
					adapter.setSchoolSocial(true);
				}
				adapter.setNotices(notices);
				adapter.notifyDataSetChanged();
				break;
			}
		}
	};

}
