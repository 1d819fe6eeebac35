/*
 * Builds the campus home screen: a pager of tool shortcuts the user picked, a banner of campus
 * activities, a short school news list, two advertisement slots and fixed web links. Three
 * asynchronous ApiClient requests start in onActivityCreated. Their callbacks fill the shared
 * lists actList and schoolNewsList, then refresh the banner (through the handler) or the news
 * adapter. The tool pager is rebuilt from two saved preference lists each time loadTools runs: on
 * setup and on a "freshTools" EventBus string. Pull-down refresh clears both lists and reissues
 * the notice, activity and news requests.
 */
package com.dorbelor.pm.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.flyco.banner.widget.Banner.base.BaseBanner;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.pelnodor.mcrp_student.R;
import com.dorbelor.pm.activity.ActDetailActivity;
import com.dorbelor.pm.activity.CampusNotificationActivity;
import com.dorbelor.pm.activity.CampusQuestionActivity;
import com.dorbelor.pm.activity.CamputTelActivity;
import com.dorbelor.pm.activity.CreateNoteActivity;
import com.dorbelor.pm.activity.FreshmanGuideActivity;
import com.dorbelor.pm.activity.LostFindListActivity;
import com.dorbelor.pm.activity.NewsActivity;
import com.dorbelor.pm.activity.WebViewActivity;
import com.dorbelor.pm.activity.SchoolActActivity;
import com.dorbelor.pm.activity.ToolsMoreTypeActivity;
import com.dorbelor.pm.activity.WebViewStandardActivity;
import com.dorbelor.pm.adapter.SchoolNewsAdapter;
import com.dorbelor.pm.util.ActTypeFormatter;
import com.dorbelor.pm.util.ApiClient;
import com.dorbelor.pm.util.DisplayUtils;
import com.dorbelor.pm.util.PreferenceHelper;
import com.dorbelor.pm.util.ToolRegistry;
import com.dorbelor.pm.main.MCRPStudentApplication;
import com.dorbelor.pm.main.MCRPStudentMainActivity;
import com.dorbelor.pm.models.ActDetailInfo;
import com.dorbelor.pm.models.Advertisement;
import com.dorbelor.pm.models.AppTool;
import com.dorbelor.pm.models.JsonActDetailList;
import com.dorbelor.pm.models.JsonAdvertisement;
import com.dorbelor.pm.models.JsonResultActDetailList;
import com.dorbelor.pm.models.JsonResultSchoolNews;
import com.dorbelor.pm.models.SchoolMessage;
import com.dorbelor.pm.models.SchoolNews;
import com.dorbelor.pm.models.SchoolNewsList;
import com.dorbelor.pm.widget.SimpleActBanner;
import com.dorbelor.pm.widget.SimpleListView;
import cn.zenlatra.media.ImageConfigs;
import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Fragment of campus home
 *
 */
public class SchoolFragment extends Fragment implements OnClickListener {
	/**
	 * Set in onAttach and used as the context for every intent, inflation and size calculation in
	 * this fragment.
	 */
	private Activity hostActivity;
	private ViewPager toolViewPager;
	/**
	 * Tools that passed the icon lookup in loadTools, kept in saved order; pager page p shows
	 * entries 4p to 4p+3.
	 */
	private List<AppTool> tools = new ArrayList<AppTool>();
	/**
	 * One inflated page layout per page counted in toolPageCount, reused by
	 * ToolPagerAdapter.instantiateItem.
	 */
	private List<View> toolViews = new ArrayList<View>();
	/**
	 * Number of tool pages, reported directly as the pager's count.
	 */
	private int toolPageCount;
	/**
	 * Its child at index 1 is resized and handed to the banner as the position marker.
	 */
	RelativeLayout actIndicator;
	private SimpleListView newsListView;
	private TextView homeNoticeText;
	/**
	 * Banner source list; loadActs appends to it and only pull-down refresh empties it.
	 */
	private List<ActDetailInfo> actList = new ArrayList<ActDetailInfo>();
	/**
	 * newsAdapter is built over this same list, so it is changed in place and the adapter is then
	 * notified.
	 */
	private List<SchoolNews> schoolNewsList = new ArrayList<SchoolNews>();
	private SchoolNewsAdapter newsAdapter;
	private PullToRefreshScrollView refreshScrollView;
	private TextView noActText;
	private ImageView actMoreIcon;
	/**
	 * Last non-empty advertisement list from the server, null until one arrives; onClick reads
	 * entries 0 and 1.
	 */
	private List<Advertisement> advertisements;  //商配advertisements
	private LinearLayout advertLayout;
	private ImageView advertIcon1,advertIcon2;
	private TextView advertTitle1, advertTitle2;
	private TextView advertDesc1, advertDesc2;
	private LinearLayout campusActMore;
	/*
	 * 工具项id和图标对应
	 */
	private HashMap<String, Integer> toolIconResources = new HashMap<String, Integer>();
	private HashMap<String, Integer> toolTitleResources = new HashMap<String, Integer>();
	/**
	 * Keyed by tool name, while loadTools looks up icons by tool code.
	 */
	private HashMap<String, Class> toolActivities = new HashMap<String, Class>();
	public SimpleActBanner actBanner;
	/**
	 * Messages with what == 0 come from the success path of loadActs; the banner is then shown in
	 * a later handler turn, not inside the callback.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			if (msg.what == 0) {
				showActBanner();
			}
		}
	};
	/**
	 * Base tool icon size in pixels, computed in onCreateView and scaled by the pager adapter.
	 */
	int toolIconWidth;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		hostActivity = activity;
		EventBus.getDefault().register(this);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		float padding = getResources().getDimension(R.dimen.padding10);
		// Example: a 1080 px wide screen with 20 px padding gives (1080 - 40) / 4.8 - 20 = 196.67,
		// truncated to 196 px.
		toolIconWidth = (int) ((DisplayUtils.getScreenWidth(hostActivity) - padding * 2) / 4.8 - padding);
		return inflater.inflate(R.layout.fragment_school, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// INVISIBLE, not GONE, so the top bar keeps the button's space.
		view.findViewById(R.id.leftButton).setVisibility(View.INVISIBLE);
		TextView title = (TextView) view.findViewById(R.id.topbar_title);
		title.setText(MCRPStudentApplication.getInstance().getSchoolName());
		homeNoticeText = (TextView) view.findViewById(R.id.home_notice);
		noActText = (TextView) view.findViewById(R.id.no_act);
		actMoreIcon = (ImageView) view.findViewById(R.id.act_more);
		advertLayout = (LinearLayout) view.findViewById(R.id.ll_advertise);
		advertIcon1 = (ImageView) view.findViewById(R.id.iv_advertise_icon1);
		advertTitle1 = (TextView) view
				.findViewById(R.id.tv_advertise_title1);
		advertDesc1 = (TextView) view.findViewById(R.id.tv_advertise_desc1);
		advertIcon2 = (ImageView) view.findViewById(R.id.iv_advertise_icon2);
		advertTitle2 = (TextView) view
				.findViewById(R.id.tv_advertise_title2);
		advertDesc2 = (TextView) view.findViewById(R.id.tv_advertise_desc2);
		campusActMore = (LinearLayout) view
				.findViewById(R.id.ll_campus_act_more);
		view.findViewById(R.id.freshman_register).setOnClickListener(
				new ActivityLauncher(FreshmanGuideActivity.class));
		view.findViewById(R.id.home_notice_more).setOnClickListener(
				new ActivityLauncher(CampusNotificationActivity.class));
		// The cast requires the host activity to be MCRPStudentMainActivity; any other host throws
		// ClassCastException on tap.
		actMoreIcon.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
					((MCRPStudentMainActivity)hostActivity).showSchoolInOut();
			}
		});
		view.findViewById(R.id.tools_lost).setOnClickListener(
				new ActivityLauncher(LostFindListActivity.class));
		view.findViewById(R.id.tools_note).setOnClickListener(
				new ActivityLauncher(CreateNoteActivity.class));
		view.findViewById(R.id.tools_question).setOnClickListener(
				new ActivityLauncher(CampusQuestionActivity.class));
		view.findViewById(R.id.tools_phone).setOnClickListener(
				new ActivityLauncher(CamputTelActivity.class));
		view.findViewById(R.id.tools_more).setOnClickListener(
				new ActivityLauncher(ToolsMoreTypeActivity.class));
		view.findViewById(R.id.rl_advertise1).setOnClickListener(this);
		view.findViewById(R.id.rl_advertise2).setOnClickListener(this);
		view.findViewById(R.id.ll_fixed_item1).setOnClickListener(this);
		view.findViewById(R.id.ll_fixed_item2).setOnClickListener(this);
		view.findViewById(R.id.ll_fixed_item3).setOnClickListener(this);
		toolViewPager = (ViewPager) view.findViewById(R.id.viewpager);
		actIndicator = (RelativeLayout) view.findViewById(R.id.act_indicator);
		newsListView = (SimpleListView) view.findViewById(R.id.news_listview);
		newsListView.setDividerView(R.layout.line_layout);
		refreshScrollView = (PullToRefreshScrollView) view
				.findViewById(R.id.pull_refresh_scrollview);
		refreshScrollView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ScrollView>() {
					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<ScrollView> refreshView) {
						// Both lists are emptied first so the reloaded first pages replace the old
						// items instead of following them. newsAdapter is created in
						// onActivityCreated, so this assumes that step has run.
						actList.clear();
						schoolNewsList.clear();
						newsAdapter.notifyDataSetChanged();
						MCRPStudentApplication.getInstance().requestRecentNotices();
						// Same page sizes as the first load: up to 6 activities and 2 news items.
						loadActs(1, 6);
						loadSchoolNews(1, 2);

					}

					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<ScrollView> refreshView) {
					}
				});
	}

	/**
	 * Reads two preference lists, names and codes, and pairs them by index, so toolCodes must be
	 * at least as long as toolNames or get(i) throws. Tools whose code has no icon are dropped.
	 * Then one page view is inflated for each group of four.
	 */
	private void loadTools() {
		ToolRegistry.fillToolMaps(toolIconResources,toolTitleResources, toolActivities, true);
		tools.clear();
		toolViews.clear();
		toolPageCount = 0;
		List<String> toolNames = new ArrayList<String>();
		PreferenceHelper.getStringList(
				MCRPStudentApplication.getInstance().getPreferences(),
				"selected_tool_names", toolNames);
		List<String> toolCodes = new ArrayList<String>();
		PreferenceHelper
				.getStringList(
						MCRPStudentApplication.getInstance()
								.getPreferences(),
						"selected_tool_codes",
						toolCodes);
		// With nothing saved, tools stays empty and toolPageCount stays 0, so the pager shows no
		// pages.
		if (toolNames.isEmpty()) {
			updateToolPager();
		} else {
			for (int i = 0; i < toolNames.size(); i++) {
				AppTool tool = new AppTool();
				if (toolIconResources.get(toolCodes.get(i)) != null) {
					tool.setIcon(toolIconResources.get(toolCodes.get(i)));
					tool.setActivity(toolActivities.get(toolNames.get(i)));
					tool.setName(toolNames.get(i));
					tools.add(tool);
				}
			}
			// Rounds up to whole pages of four: 4 tools give 1 page, 5 or 8 give 2. If every saved
			// code was dropped, (0 - 1) / 4 truncates to 0, so one empty page still appears.
			toolPageCount = (tools.size() - 1) / 4 + 1;
			for (int i = 0; i < toolPageCount; i++) {
				View view = View.inflate(hostActivity,
						R.layout.activity_tool_viewpager_item, null);
				// These checks use the total tool count, not the count on this page, so slots are
				// hidden only when everything fits on one page. Example: 3 tools hide slot 4; with
				// 5 tools, page two keeps all slots visible and binds only slot 1.
				if (tools.size() <= 3) {
					view.findViewById(R.id.ll_tool4).setVisibility(View.GONE);
				}
				if (tools.size() <= 2) {
					view.findViewById(R.id.ll_tool3).setVisibility(View.GONE);
				}
				if (tools.size() <= 1) {
					view.findViewById(R.id.ll_tool2).setVisibility(View.GONE);
				}
				toolViews.add(view);
			}
			updateToolPager();
		}
	}

	/**
	 * Created on the first updateToolPager call and reused after that.
	 */
	private ToolPagerAdapter toolAdapter;

	// update viewpager ui or notify data set change，refresh pager
	public void updateToolPager() {
		// Later calls only notify the adapter. Because getItemPosition returns POSITION_NONE,
		// every page is then rebuilt from the new tools and toolViews.
		if (toolAdapter == null) {
			toolAdapter = new ToolPagerAdapter();
			toolViewPager.setAdapter(toolAdapter);
		} else {
			toolAdapter.notifyDataSetChanged();
		}
	}

	// 显示活动推荐
	public void showActBanner() {
		// Reached through the handler once activities are in actList; it swaps the empty-state
		// text for the banner.
		noActText.setVisibility(View.GONE);
		actMoreIcon.setVisibility(View.VISIBLE);
		// The first call finds the banner in the host activity's views, sizes it, binds actList
		// and installs the click listener. Later calls only show it again, refit the indicator and
		// pause scrolling, without calling setSource again.
		if (actBanner == null) {
			actBanner = (SimpleActBanner) hostActivity.findViewById(R.id.act_view_pager);
			actBanner.setVisibility(View.VISIBLE);
			View actView = View.inflate(hostActivity,
					R.layout.fragment_school_listview_act_item, null);
			// measure(0, 0) passes UNSPECIFIED specs, so the height is the item layout's natural
			// height, and the banner is fixed to that height.
			actView.measure(0, 0);
			int actHeight = actView.getMeasuredHeight();
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT, actHeight);

			actBanner.setLayoutParams(params);
			updateActIndicator();
			actBanner.setAutoScrollEnable(false);
			actBanner.setSource(actList).startScroll();

			actBanner.setOnItemClickL(new BaseBanner.OnItemClickL() {

				@Override
				public void onItemClick(int position) {
					// The banner position is used directly as an index into actList.
					ActDetailInfo actDetailInfo = actList.get(position);
					Intent intent = new Intent(hostActivity,
							ActDetailActivity.class);
					intent.putExtra("actid", actDetailInfo.getId());
					startActivity(intent);
				}
			});
		} else {
			actBanner.setVisibility(View.VISIBLE);
			updateActIndicator();
			actBanner.pauseScroll();
		}
	}

	/**
	 * Only called after actBanner is assigned. With two or more activities, 40 dp is split evenly
	 * across them; at density 3 that is 120 px, and 6 activities give 20 px by 4 dp. Zero or one
	 * activity hides the indicator, so the division never sees zero.
	 */
	private void updateActIndicator() {
		if (actList != null && actList.size() > 1) {
			actIndicator.setVisibility(View.VISIBLE);
			int perSpan = cn.zenlatra.media.DisplayUtils.dpToPx(hostActivity, 40)
					/ actList.size();
			View curView = actIndicator.getChildAt(1);
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
					perSpan, cn.zenlatra.media.DisplayUtils.dpToPx(hostActivity, 4));
			curView.setLayoutParams(params);
			actBanner.setActIndicator(curView);
		} else {
			actIndicator.setVisibility(View.INVISIBLE);
			actBanner.setActIndicator(null);
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The adapter wraps the field list itself, so later addAll calls show after
		// notifyDataSetChanged.
		newsAdapter = new SchoolNewsAdapter(hostActivity,
				schoolNewsList);

		// 校内活动头部view
		View headerView2 = getLayoutInflater(savedInstanceState).inflate(
				R.layout.fragment_school_listview_headerview, null);
		((TextView) headerView2.findViewById(R.id.name_text)).setText("校内活动");
		headerView2.findViewById(R.id.tools).setOnClickListener(
				new ActivityLauncher(SchoolActActivity.class));
		// measure(0, 0) gives this header its natural size before it is added to the list.
		View headerView3 = getLayoutInflater(savedInstanceState).inflate(
				R.layout.fragment_school_listview_headerview, null);
		headerView3.measure(0, 0);
		((TextView) headerView3.findViewById(R.id.name_text)).setText("校内新闻");
		headerView3.findViewById(R.id.tools).setOnClickListener(
				new ActivityLauncher(NewsActivity.class));

		// Only this news header is added to the list view, above the adapter rows.
		newsListView.addHeaderView(headerView3, true);
		newsListView.setAdapter(newsAdapter);
		newsListView.setOnItemClickListener(new SimpleListView.OnItemClickListener() {
			@Override
			public void onItemClick(Object item, View view, int position) {
				// The page address carries a JSON parameter holding the tapped item's id, taken
				// from schoolNewsList at the given position.
				String baseUrl = ApiClient.otherUrl;
				String url = baseUrl + "toNewsPage?para={\"id\":"
						+ schoolNewsList.get(position).getId() + "}";
				com.lidroid.xutils.util.LogUtils.i("url" + url);
				Intent intent = new Intent(hostActivity,
						WebViewActivity.class);
				intent.putExtra("url", url);
				startActivity(intent);
				MCRPStudentApplication.getInstance().applyLeftTransition(
						hostActivity);
			}
		});
		// Requests start only after the adapter exists. loadTools needs toolViewPager, which
		// onViewCreated set.
		loadActs(1, 6);
		loadSchoolNews(1, 2);
		loadAdvertisements();
		loadTools();
	}

	/**
	 * EventBus delivers onEventMainThread on the main thread; strings other than "freshTools" are
	 * ignored.
	 */
	public void onEventMainThread(String cmd) {
		if ("freshTools".equals(cmd)) {
			loadTools();
		}
	}

	/**
	 * Each SchoolMessage received replaces the notice line with its title after a fixed prefix.
	 */
	public void onEventMainThread(SchoolMessage cmd) {
		homeNoticeText.setText("通知:" + cmd.getTitle());
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Registration happens in onAttach; unregistering here stops events to this fragment once
		// its views are torn down.
		EventBus.getDefault().unregister(this);
	}

	/**
	 * Put tool data to controls
	 *
	 * @param view
	 * @param ivId
	 * @param tvId
	 * @param index
	 * @param width
	 */
	private void bindToolItem(View view, int ivId, int tvId, int index,
			int width) {
		// Makes the icon a square of width pixels, shows the icon and name of tools[index], and a
		// tap launches that tool's activity. This assumes the icon sits in a LinearLayout, or the
		// cast fails.
		ImageView icon = (ImageView) view.findViewById(ivId);
		LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) icon
				.getLayoutParams();
		params.width = width;
		params.height = width;
		icon.setLayoutParams(params);
		TextView desc = (TextView) view.findViewById(tvId);
		icon.setImageResource(tools.get(index).getIcon());
		desc.setText(tools.get(index).getName());
		icon.setOnClickListener(new ActivityLauncher(tools.get(index)
				.getActivity()));
	}

	/**
	 * Starts the given activity on click
	 */
	class ActivityLauncher implements OnClickListener {
		/**
		 * Raw Class target, fixed at construction; each click starts a fresh intent for it.
		 */
		private Class activityClass;

		public ActivityLauncher(Class clazz) {
			activityClass = clazz;
		}

		@Override
		public void onClick(View v) {
			// The left transition is applied right after the start request, for the activity being
			// opened.
			startActivity(new Intent(hostActivity, activityClass));
			MCRPStudentApplication.getInstance().applyLeftTransition(
					hostActivity);
		}
	}

	/**
	 * tools pager adapter
	 *
	 */
	class ToolPagerAdapter extends PagerAdapter {
		@Override
		public int getCount() {
			// Zero until loadTools builds pages, so the pager starts empty.
			return toolPageCount;
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			// Each page object is its view itself, as returned by instantiateItem.
			return arg0 == arg1;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// Removing the view lets instantiateItem add the same cached view again later.
			container.removeView((View) object);
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// Page p binds tools starting at 4p into slots 1 to 4. Example: 6 tools, page 1 starts
			// at 4, fills slots 1 and 2 with tools 4 and 5, and leaves slots 3 and 4 unbound.
			View view = toolViews.get(position);
			int within = position * 4;
			int cur = within;
			if (within < tools.size()) {
				// Slot 1 gets 1.2 times the base size only when there are at most three tools in
				// total. Slots 2 and 3 always get 1.2 times and slot 4 gets the base size; a 196
				// px base gives 235 px.
				if (tools.size() <= 3) {
					bindToolItem(view, R.id.iv_tool1, R.id.desc1, within,
							(int) (toolIconWidth * 1.2));
				} else {
					bindToolItem(view, R.id.iv_tool1, R.id.desc1, within,
							toolIconWidth);
				}
				cur++;
			}
			if (cur < tools.size()) {
				bindToolItem(view, R.id.iv_tool2, R.id.desc2, cur,
						(int) (toolIconWidth * 1.2));
				cur++;
			}
			if (cur < tools.size()) {
				bindToolItem(view, R.id.iv_tool3, R.id.desc3, cur,
						(int) (toolIconWidth * 1.2));
				cur++;
			}
			if (cur < tools.size()) {
				bindToolItem(view, R.id.iv_tool4, R.id.desc4, cur,
						toolIconWidth);
			}
			// The cached page view is attached as is; destroyItem must have detached it before it
			// can be added again.
			container.addView(view);
			return view;
		}

		@Override
		public int getItemPosition(Object object) {
			// POSITION_NONE makes notifyDataSetChanged drop and recreate every page, which is how
			// a new tool selection appears.
			return POSITION_NONE;
		}
	}

	/**
	 * Requests one page of campus activities with an empty search name, using the current user,
	 * session key and dcode. On success or failure the pull-to-refresh indicator is ended.
	 */
	private void loadActs(int pageNo, int pageSize) {
				ApiClient
						.getInstance()
						.searchActivityByName(MCRPStudentApplication
										.getCurrentUserId(),
								MCRPStudentApplication.getInstance()
										.getSessionKey(),MCRPStudentApplication.getInstance()
										.getDcode(),
								"", pageNo,
								pageSize, new com.lidroid.xutils.http.callback.RequestCallBack<String>() {
									@Override
									public void onFailure(
											com.lidroid.xutils.exception.HttpException error, String msg) {
										refreshScrollView.onRefreshComplete();
									}

									// Empty state: hides the banner if it exists, shows the
									// no-activity text and hides the more icon.
									private void showNoActivities() {
										if (actBanner != null) {
											actBanner.setVisibility(View.GONE);
										}
										noActText.setVisibility(View.VISIBLE);
										actMoreIcon.setVisibility(View.INVISIBLE);
									}

									@Override
									public void onSuccess(
											com.lidroid.xutils.http.ResponseInfo<String> responseinfo) {
										com.lidroid.xutils.util.LogUtils.i("getActListByName : "
												+ responseinfo.result);
										// An empty body changes nothing on screen; only the
										// refresh indicator is ended below.
										if (responseinfo == null
												|| TextUtils
														.isEmpty(responseinfo.result)) {
										} else {
											JsonResultActDetailList jsonResultActDetailList = JSON
													.parseObject(responseinfo.result,
															JsonResultActDetailList.class);
											// Only the status string "1" counts as success; a null
											// parse result or any other status shows the empty
											// state.
											if (jsonResultActDetailList == null
													|| !jsonResultActDetailList
															.getStatus()
															.equals("1")) {
												showNoActivities();
											} else {
												JsonActDetailList jsonActDetailList = jsonResultActDetailList
														.getData();
												// A null data wrapper leaves the current screen as
												// it is.
												if (jsonActDetailList != null) {
													ArrayList<ActDetailInfo> tempActList = jsonActDetailList
															.getData();
													if (tempActList == null
															|| tempActList.size() <= 0) {
														showNoActivities();
													} else {
														// New items are appended to actList, and showing the
														// banner is handed to the handler as message 0.
														campusActMore.setVisibility(View.VISIBLE);
														actList.addAll(tempActList);
														handler.sendEmptyMessage(0);
													}
												}
											}
										}
										refreshScrollView.onRefreshComplete();
									}
								});
	}

	/**
	 * Entry 0 fills slot one and entry 1 fills slot two; further entries are ignored. A
	 * placeholder drawable shows while each image loads.
	 */
	private void showAdvertisements(List<Advertisement> list) {
		if (list.size() > 0) {
			ImageLoader.getInstance().displayImage(list.get(0).getImg(),
					advertIcon1,
					ImageConfigs
							.getDisplayOptions(R.drawable.image_common_default_pics_bg));
			advertTitle1.setText(list.get(0).getTitle());
			advertDesc1.setText(list.get(0).getDesc());
		}
		if (list.size() > 1) {
			ImageLoader.getInstance().displayImage(list.get(1).getImg(),
					advertIcon2,
					ImageConfigs
							.getDisplayOptions(R.drawable.image_common_default_pics_bg));
			advertTitle2.setText(list.get(1).getTitle());
			advertDesc2.setText(list.get(1).getDesc());
		}
	}

	/**
	 * Requests one page of school news for the current user, session and school. Both outcomes end
	 * the refresh indicator.
	 */
	private void loadSchoolNews(int pageNo, int pageSize) {
		ApiClient
				.getInstance()
				.getNewsList(MCRPStudentApplication.getCurrentUserId(),
						MCRPStudentApplication.getInstance().getSessionKey(),
						MCRPStudentApplication.getInstance().getSchoolId(),
						pageNo, pageSize, new com.lidroid.xutils.http.callback.RequestCallBack<String>() {
							@Override
							public void onFailure(com.lidroid.xutils.exception.HttpException arg0,
									String arg1) {
								refreshScrollView.onRefreshComplete();
							}

							@Override
							public void onSuccess(
									com.lidroid.xutils.http.ResponseInfo<String> responseinfo) {
								com.lidroid.xutils.util.LogUtils.i(responseinfo.result);
								if (responseinfo == null
										|| TextUtils
												.isEmpty(responseinfo.result)) {
								} else {
									JsonResultSchoolNews jsonResultSchoolNews = JSON
											.parseObject(responseinfo.result,
													JsonResultSchoolNews.class);
									if (jsonResultSchoolNews != null
											&& jsonResultSchoolNews
													.getStatus().equals("1")) {
										// This local name hides the field of the same name, which
										// is why the field is reached through SchoolFragment.this
										// below.
										SchoolNewsList schoolNewsList = jsonResultSchoolNews
												.getData();
										if (schoolNewsList != null) {
											List<SchoolNews> tempNewsList = schoolNewsList
													.getList();
											if (tempNewsList != null
													&& tempNewsList.size() > 0) {
												// The list view is made visible only when at least
												// one news item arrives.
												newsListView
														.setVisibility(View.VISIBLE);
												SchoolFragment.this.schoolNewsList
														.addAll(tempNewsList);
												newsAdapter
														.notifyDataSetChanged();
											}
										}
									}
								}
								refreshScrollView.onRefreshComplete();
							}
						});
	}

	/**
	 * Requests the advertisement list with the fixed argument 1L. A failure is ignored, and this
	 * request does not touch the refresh indicator.
	 */
	private void loadAdvertisements() {
		ApiClient
				.getInstance()
				.getAds(MCRPStudentApplication.getCurrentUserId(),
						MCRPStudentApplication.getInstance().getSessionKey(),
						MCRPStudentApplication.getInstance().getSchoolId(), 1L,
						new com.lidroid.xutils.http.callback.RequestCallBack<String>() {
							@Override
							public void onFailure(com.lidroid.xutils.exception.HttpException arg0,
									String arg1) {

							}

							@Override
							public void onSuccess(
									com.lidroid.xutils.http.ResponseInfo<String> responseInfo) {
								if (responseInfo == null
										|| TextUtils
												.isEmpty(responseInfo.result)) {
								} else {
									String result = responseInfo.result;
									Log.i("getAds", result);
									JsonAdvertisement jsonAdvertisement = JSON
											.parseObject(result,
													JsonAdvertisement.class);
									// Comparing from the literal "1" keeps a null status from
									// throwing; only "1" shows the ads.
									if ("1".equals(jsonAdvertisement
											.getStatus())) {
										List<Advertisement> tempAdvList = jsonAdvertisement
												.getData();
										if (tempAdvList != null
												&& tempAdvList.size() > 0) {
											advertLayout
													.setVisibility(View.VISIBLE);
											// Stored so onClick can open the same entries that
											// were displayed.
											advertisements = tempAdvList;
											showAdvertisements(advertisements);
										}
									}
								}
							}
						});
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onClick(View v) {
		// Ad taps check the list length, so a tap before the ads load, or on a second slot with
		// one ad, does nothing.
		switch (v.getId()) {
			case R.id.rl_advertise1: // advertise1
				if(advertisements != null&&advertisements.size()>0) {
					ActTypeFormatter.openAdvertisement(advertisements.get(0), hostActivity);
				}
				break;
			case R.id.rl_advertise2: // advertise2
				if(advertisements != null&&advertisements.size()>1) {
					ActTypeFormatter.openAdvertisement(advertisements.get(1), hostActivity);
				}
				break;
			// The fixed items open fixed external pages, each with its own label as the title.
			case R.id.ll_fixed_item1: // 职业培训
				openWebPage("http://m.ke.qq.com/courseList.html?_bid=167&_wv=1025&mt=1001#from=index_1001",
						"职业培训");
				break;
			case R.id.ll_fixed_item2: // 驾照培训
				openWebPage("http://m.dianping.com/shoplist/4/r/1555/c/179/s/s_-1",
						"驾照培训");
				break;
			case R.id.ll_fixed_item3: // 学生兼职
				openWebPage("http://m.jianzhimao.com/job?prov=%E5%B9%BF%E4%B8%9C&c=%E5%B9%BF%E5%B7%9E&a=&type=",
						"学生兼职");
				break;
			default:
				break;
		}
	}

	/**
	 * Opens the url in WebViewStandardActivity with the given title, then applies the same left
	 * transition as the other launches.
	 */
	private void openWebPage(String url, String title){
		Intent intent = new Intent(
				hostActivity,
				WebViewStandardActivity.class);
		intent.putExtra("title", title);
		intent.putExtra("url", url);
		startActivity(intent);
		MCRPStudentApplication.getInstance()
				.applyLeftTransition(hostActivity);
	}
}
