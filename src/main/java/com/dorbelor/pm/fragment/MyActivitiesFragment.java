/*
 * Shows the current user's created activities in a pull-to-refresh expandable list, grouped into
 * year sections. loadPage requests one page through ApiClient. Its callback appends the returned
 * newacts, notacts and oldacts lists to the three fragment lists, which keep growing across pages.
 * It then posts messages to uiHandler: message 1 regroups everything through groupByYear into
 * yearLabels and redraws, message 2 is sent once the last page is reached, and message 0 only ends
 * the refresh spinner. A pull at the bottom increments currentPage before loading, and failures
 * step it back so the same page is requested again.
 */
package com.dorbelor.pm.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshExpandableListView;
import com.pelnodor.mcrp_student.R;
import com.dorbelor.pm.adapter.ActYearExpandableAdapter;
import com.dorbelor.pm.util.ApiClient;
import com.dorbelor.pm.util.LoadingDialog;
import cn.zenlatra.media.ToastUtil;
import com.dorbelor.pm.main.MCRPStudentApplication;
import com.dorbelor.pm.models.ActSimpleInfo;
import com.dorbelor.pm.models.ActYearLabel;
import com.dorbelor.pm.models.JsonMyActInfoData;
import com.dorbelor.pm.models.JsonMyActInfoList;
import com.dorbelor.pm.models.JsonResultMyActInfo;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Set;

public class MyActivitiesFragment extends Fragment {

	/**
	 * Pull-to-refresh wrapper; the real list inside it is taken out with getRefreshableView in
	 * onActivityCreated.
	 */
	private PullToRefreshExpandableListView refreshListView;
	private ExpandableListView expandableListView;

	// 分别保存三种类型的活动数据
	private ArrayList<ActSimpleInfo> newActs = new ArrayList<ActSimpleInfo>();
	/**
	 * Not cleared anywhere here, so each successful page adds to what earlier pages added;
	 * groupByYear always regroups the full contents.
	 */
	private ArrayList<ActSimpleInfo> notStartedActs = new ArrayList<ActSimpleInfo>();
	private ArrayList<ActSimpleInfo> endedActs = new ArrayList<ActSimpleInfo>();

	/**
	 * Built in onActivityCreated over yearLabels, which groupByYear clears and refills in place.
	 */
	private ActYearExpandableAdapter adapter;

	// 存放五个年份组节点
	private ArrayList<ActYearLabel> yearLabels = new ArrayList<ActYearLabel>();

	// 根据不同年份对数据进行分类
	private HashMap<String, ArrayList<ActSimpleInfo>> actsByYear = new HashMap<String, ArrayList<ActSimpleInfo>>();

	/**
	 * 1-based page number: raised by a pull before loading, replaced by the server's page on
	 * success, and lowered by one on failure when above 1.
	 */
	private int currentPage = 1;

	/**
	 * Fixed page size passed to the server as the number of items per page.
	 */
	private int pageSize = 10;

	/**
	 * Shown in place of the list whenever no year groups were built.
	 */
	private TextView emptyView;

	/**
	 * Receives a blank filler view each time the group-expand check finds the list shorter than
	 * the screen.
	 */
	private LinearLayout lineContainer;

	/**
	 * Screen height in pixels, filled in onActivityCreated and compared with the list's measured
	 * height on group expand.
	 */
	private int screenHeight = 0;
	private int headHeight = 0;

	
	/**
	 * Read only once, in onActivityCreated, where it is handed to the adapter as its list mode;
	 * later calls to setDisplayMode do not reach an existing adapter.
	 */
	private int tabFlag = 0;

	/**
	 * setter of tabFlag
	 * 
	 */
	public void setDisplayMode(int flag) {
		this.tabFlag = flag;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		com.lidroid.xutils.util.LogUtils.e("onAttach");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// attachToRoot is false because the fragment manager adds the returned view to the
		// container itself.
		return inflater.inflate(R.layout.fragment_act_list, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		com.lidroid.xutils.util.LogUtils.e("onViewCreated");
		super.onViewCreated(view, savedInstanceState);
		refreshListView = (PullToRefreshExpandableListView) view
				.findViewById(R.id.expandable_listview);
		emptyView = (TextView) view.findViewById(R.id.empty);
		lineContainer = (LinearLayout) view.findViewById(R.id.ll_line);
		// Sets the placeholder text shown when there are no activities.
		emptyView.setText("\u60a8\u8fd8\u6ca1\u6709\u53d1\u5e03\u6d3b\u52a8\u54e6\uff01\u5feb\u53bb\u53d1\u4e2a\u6d3b\u52a8\u5427!");
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// Reads the display metrics so screenHeight is known before any group can be expanded.
		DisplayMetrics dm = new DisplayMetrics();
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
		screenHeight = dm.heightPixels;

		expandableListView = refreshListView.getRefreshableView();
		expandableListView.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {

			@SuppressWarnings("deprecation")
			@Override
			public void onGroupExpand(int groupPosition) {
				// Runs only when groupPosition equals the list's item count minus one.
				if (groupPosition == expandableListView.getCount() - 1) {
					int w = View.MeasureSpec
							.makeMeasureSpec(0,
									View.MeasureSpec.UNSPECIFIED);
					int h = View.MeasureSpec
							.makeMeasureSpec(0,
									View.MeasureSpec.UNSPECIFIED);
					// Measuring with UNSPECIFIED specs gives the height the list wants with no
					// limit: if that is below the screen height, a 100 by 100 pixel blank view is
					// added, otherwise the container is hidden.
					expandableListView.measure(w, h);
					int height = expandableListView
							.getMeasuredHeight();
					if (height < screenHeight) {
						View view = new View(getActivity());
						LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(100, 100);
						view.setLayoutParams(params);
						lineContainer.addView(view);
					} else {
						com.lidroid.xutils.util.LogUtils.i("height" + height);
						lineContainer.setVisibility(View.GONE);
					}
				}

			}
		});
		adapter = new ActYearExpandableAdapter(getActivity(), yearLabels);

		adapter.setListMode(tabFlag);
		// The adapter is given the same three lists that onSuccess appends to, plus yearLabels.
		adapter.setCreatedNewActs(newActs);

		adapter.setCreatedNotActs(notStartedActs); // 未开始活动
		adapter.setCreatedOldActs(endedActs);
		
		expandableListView.setAdapter(adapter);
		// Image loading pauses while the list is scrolled and while it flings, the two true
		// arguments.
		expandableListView.setOnScrollListener(new com.nostra13.universalimageloader.core.listener.PauseOnScrollListener(ImageLoader
				.getInstance(), true, true));
		// 获取父节点的全部数量
		int groupCount = expandableListView.getCount();

		// 展开所有的父节点
		for (int i = 0; i < groupCount; i++) {
			// Before the first load yearLabels is empty, so this loop has little to open;
			// uiHandler repeats it after data arrives.
			expandableListView.expandGroup(i);
		}

		// Only a pull at the end loads more, and the labels are set on the end proxy alone (false,
		// true).
		refreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
		refreshListView.getLoadingLayoutProxy(false, true)
				.setPullLabel(getString(R.string.pull_to_refresh_pull_label));
		refreshListView.getLoadingLayoutProxy(false, true)
				.setRefreshingLabel(
						getString(R.string.pull_to_refresh_refreshing_label));
		refreshListView.getLoadingLayoutProxy(false, true)
				.setReleaseLabel(getString(R.string.pull_to_refresh_release_label));
		refreshListView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ExpandableListView>() {
					@Override
					public void onRefresh(
							PullToRefreshBase<ExpandableListView> refreshView) {
						// Increments first; resetPageAndRefresh or the missing-data branches undo
						// this if the load fails.
						currentPage++;
						loadPage(currentPage, pageSize);
					}
				});
		// First request, for page 1, made once the adapter and listeners exist.
		loadPage(currentPage, pageSize);
	}

	/**
	 * Removes an activity through the adapter, passing the adapter's selected group and selected
	 * child values from getNewCount and getNotStartedCount, then redraws.
	 */
	public void refreshItem(long actId) {
		adapter.removeAct(actId, getNewCount(), getNotStartedCount());
		adapter.notifyDataSetChanged();
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}

	/**
	 * Returns the first four characters of the creation time. Null or empty input gives "", which
	 * matches no year in groupByYear, so that item is left out. A non-empty string shorter than
	 * four characters makes substring throw.
	 */
	public String extractYear(String createTime) {
		if (createTime == null || createTime.isEmpty()) {
			return "";
		}
		return createTime.substring(0, 4);
	}

	
	/**
	 * Regroups all three lists by year, keeping only the current year and the four before it. For
	 * current year Y, the inner loop tests Y, Y-1 down to Y-4. At most one of these can match an
	 * item, so it lands in one bucket, or in none when it is older or has no year. Buckets fill in
	 * list order: new activities first, then not started, then ended. actsByYear is cleared first
	 * so repeated calls do not count items twice.
	 */
	public void groupByYear() {
		// 只显示近五年的数据
		int curYear = Calendar.getInstance().get(Calendar.YEAR);
		actsByYear.clear();
		for (ActSimpleInfo itemData : newActs) {
			String createTime = itemData.getCreatetime();
			String tempYear = extractYear(createTime);
			for (int i = 0; i < 5; i++) {
				if (tempYear.equals("" + (curYear - i))) {
					String yearStr = "" + (curYear - i);
					if (actsByYear.size() > 0) {
						// A bucket that is missing or empty is replaced by a fresh one-item list;
						// otherwise the item is appended.
						if (actsByYear.containsKey(yearStr)
								&& actsByYear.get(yearStr) != null
								&& actsByYear.get(yearStr).size() > 0) {
							actsByYear.get(yearStr).add(itemData);
						} else {
							ArrayList<ActSimpleInfo> actInfoList = new ArrayList<ActSimpleInfo>();
							actInfoList.add(itemData);
							actsByYear.put(yearStr, actInfoList);
						}
					} else {
						ArrayList<ActSimpleInfo> actInfoList = new ArrayList<ActSimpleInfo>();
						actInfoList.add(itemData);
						actsByYear.put(yearStr, actInfoList);
					}
				}
			}
		}

		for (ActSimpleInfo itemData : notStartedActs) {
			String createTime = itemData.getCreatetime();
			String tempYear = extractYear(createTime);
			for (int i = 0; i < 5; i++) {
				if (tempYear.equals("" + (curYear - i))) {
					String yearStr = "" + (curYear - i);
					if (actsByYear.size() > 0) {
						if (actsByYear.containsKey(yearStr)
								&& actsByYear.get(yearStr) != null
								&& actsByYear.get(yearStr).size() > 0) {
							actsByYear.get(yearStr).add(itemData);
						} else {
							ArrayList<ActSimpleInfo> actInfoList = new ArrayList<ActSimpleInfo>();
							actInfoList.add(itemData);
							actsByYear.put(yearStr, actInfoList);
						}
					} else {
						ArrayList<ActSimpleInfo> actInfoList = new ArrayList<ActSimpleInfo>();
						actInfoList.add(itemData);
						actsByYear.put(yearStr, actInfoList);
					}
				}
			}
		}
		
		for (ActSimpleInfo itemData : endedActs) {
			String createTime = itemData.getCreatetime();
			String tempYear = extractYear(createTime);
			for (int i = 0; i < 5; i++) {
				if (tempYear.equals("" + (curYear - i))) {
					String yearStr = "" + (curYear - i);
					if (actsByYear.size() > 0) {
						if (actsByYear.containsKey(yearStr)
								&& actsByYear.get(yearStr) != null
								&& actsByYear.get(yearStr).size() > 0) {
							actsByYear.get(yearStr).add(itemData);
						} else {
							ArrayList<ActSimpleInfo> actInfoList = new ArrayList<ActSimpleInfo>();
							actInfoList.add(itemData);
							actsByYear.put(yearStr, actInfoList);
						}
					} else {
						ArrayList<ActSimpleInfo> actInfoList = new ArrayList<ActSimpleInfo>();
						actInfoList.add(itemData);
						actsByYear.put(yearStr, actInfoList);
					}
				}
			}
		}

		// Rebuilds the group list from the map keys; HashMap key order is unspecified, so the
		// order of year groups follows that iteration, walked from the last key to the first.
		yearLabels.clear();
		Set<String> yearsSet = actsByYear.keySet();
		String[] yearsStr = new String[yearsSet.size()];
		yearsSet.toArray(yearsStr);
		for (int i = yearsStr.length - 1; i >= 0; i--) {
			if (yearLabels != null && yearLabels.size() > i
					&& yearLabels.get(i).getYear().equals(yearsStr[i])) {
				yearLabels.get(i).getActInfoList()
						.addAll(actsByYear.get(yearsStr[i]));
			} else {
				// Each distinct year key ends up as one ActYearLabel that holds that year's bucket
				// list.
				ActYearLabel itemData = new ActYearLabel();
				itemData.setYear(yearsStr[i]);
				itemData.setActInfoList(actsByYear.get(yearsStr[i]));
				yearLabels.add(itemData);
			}
		}
	}

	/**
	 * Requests one page of the user's created activities with the session key and page size; the
	 * callback below writes into the three lists and currentPage and signals uiHandler.
	 */
	private void loadPage(final int page, int number) {
		ApiClient.getInstance().listMyCreatedActivities(MCRPStudentApplication.getCurrentUserId(),
				MCRPStudentApplication.getInstance().getSessionKey(), 0, page, number,
				new com.lidroid.xutils.http.callback.RequestCallBack<String>() {

					@Override
					public void onStart() {
						super.onStart();
						// The blocking loading dialog appears only while all three lists are
						// empty, that is, on the first load; later pages rely on the pull
						// indicator.
						if (getActivity() != null
								&& !getActivity().isFinishing()) {
							if ((newActs == null || newActs.size() < 1)
									&& (notStartedActs == null || notStartedActs
											.size() < 1)
									&& (endedActs == null || endedActs.size() < 1)) {
								LoadingDialog.show(getActivity(), "\u6b63\u5728\u52a0\u8f7d\u6570\u636e...");
							}
						}
					}

					@Override
					public void onCancelled() {
						super.onCancelled();
						LoadingDialog.dismissDialog();
						resetPageAndRefresh();
					}

					@Override
					public void onFailure(com.lidroid.xutils.exception.HttpException error, String msg) {
						com.lidroid.xutils.util.LogUtils.i("ExceptionCode : " + error.getExceptionCode()
								+ "; msg : " + msg);
						LoadingDialog.dismissDialog();
						resetPageAndRefresh();
					}

					// Lowers currentPage by one, but never below 1, so the next pull asks for the
					// same page again, then sends message 0 to stop the spinner.
					public void resetPageAndRefresh() {
						if (page > 1) {
							currentPage = page - 1;
						}
						uiHandler.sendEmptyMessage(0);
					}

					@Override
					public void onSuccess(com.lidroid.xutils.http.ResponseInfo<String> responseinfo) {
						com.lidroid.xutils.util.LogUtils.i("listMyCreateActivity : "
								+ responseinfo.result);
						// An empty body skips parsing entirely; the dialog is still dismissed at
						// the end.
						if (responseinfo != null
								&& !TextUtils.isEmpty(responseinfo.result)) {
							JsonResultMyActInfo jsonResultMyActInfo = com.alibaba.fastjson.JSON.parseObject(
									responseinfo.result,
									JsonResultMyActInfo.class);
							// Status "1" is the data path; status "0" shows the server message and
							// rolls back the page; any other status only dismisses the dialog.
							if (jsonResultMyActInfo != null
									&& jsonResultMyActInfo.getStatus().equals(
											"1")) {
								JsonMyActInfoData jsonMyActInfoData = jsonResultMyActInfo.getData();
								if (jsonMyActInfoData != null) {
									if (jsonMyActInfoData.getData() != null) {
										JsonMyActInfoList jsonMyActInfoList = jsonMyActInfoData
												.getData();
										// Each list is appended only when the response holds a
										// non-empty list for it.
										if (jsonMyActInfoList.getNewacts() != null
												&& jsonMyActInfoList.getNewacts()
														.size() > 0) {
											newActs.addAll(jsonMyActInfoList
													.getNewacts());
										}
										if (jsonMyActInfoList.getNotacts() != null
												&& jsonMyActInfoList.getNotacts()
														.size() > 0) {
											notStartedActs
													.addAll(jsonMyActInfoList
															.getNotacts());
										}
										if (jsonMyActInfoList.getOldacts() != null
												&& jsonMyActInfoList.getOldacts()
														.size() > 0) {
											endedActs
													.addAll(jsonMyActInfoList
															.getOldacts());
										}
										// The page number comes from the server, not from the
										// value requested.
										currentPage = jsonMyActInfoData
												.getPage();
										int pageCount = jsonMyActInfoData
												.getPagecount();
										// Message 1 is sent only when some list has data. If page
										// 3 of pagecount 3 arrives, messages 1 and 2 are both sent
										// and handled in that order.
										if ((newActs != null && newActs.size() > 0)
												|| (notStartedActs != null && notStartedActs
														.size() > 0)
												|| (endedActs != null && endedActs
														.size() > 0)) {
											uiHandler.sendEmptyMessage(1);
										}
										if (currentPage >= pageCount) {
											uiHandler.sendEmptyMessage(2);
										}
									} else {
										// Response without a data list: same rollback as
										// resetPageAndRefresh.
										if (page > 1) {
											currentPage = page - 1;
										}
										uiHandler.sendEmptyMessage(0);
									}
								} else {
									if (page > 1) {
										currentPage = page - 1;
									}
									uiHandler.sendEmptyMessage(0);
								}
							} else if (jsonResultMyActInfo.getStatus().equals("0")) {
								ToastUtil.showDefaultToast(getActivity(),
										jsonResultMyActInfo.getMessage(),
										Toast.LENGTH_SHORT);
								resetPageAndRefresh();
							}
						}
						// Reached on every onSuccess path, so the dialog from onStart never stays
						// open after a response.
						LoadingDialog.dismissDialog();
					}
				});
	}

	/**
	 * A Handler built without a Looper uses the thread that creates the fragment, so each list and
	 * view change below runs there.
	 */
	public Handler uiHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			// Stops the refresh spinner without touching the data.
			case 0:
				refreshListView.onRefreshComplete();
				break;
			case 1:
				// Regroups, switches between the empty text and the list, and collapses every
				// group. It hands the new labels to the adapter and expands every group again so
				// new years show open.
				groupByYear();
				if (yearLabels == null || yearLabels.size() == 0) {
					refreshListView.setVisibility(View.GONE);
					emptyView.setVisibility(View.VISIBLE);
				} else {
					emptyView.setVisibility(View.GONE);
					refreshListView.setVisibility(View.VISIBLE);
					int count = expandableListView.getCount();
					for (int i = 0; i < count; i++) {
						expandableListView.collapseGroup(i);
					}
					adapter.setYearLabels(yearLabels);
					adapter.notifyDataSetChanged();
					// 获取父节点的全部数量
					int groupCount = expandableListView.getCount();

					// 展开所有的父节点
					for (int i = 0; i < groupCount; i++) {
						expandableListView.expandGroup(i);
					}
					refreshListView.onRefreshComplete();
				}
				break;
			case 2:
				// Repeats the visibility switch and the collapse and expand pass without
				// regrouping.
				if (yearLabels == null || yearLabels.size() == 0) {
					refreshListView.setVisibility(View.GONE);
					emptyView.setVisibility(View.VISIBLE);
				} else {
					emptyView.setVisibility(View.GONE);
					refreshListView.setVisibility(View.VISIBLE);
					int count = expandableListView.getCount();
					for (int i = 0; i < count; i++) {
						expandableListView.collapseGroup(i);
					}
					// 获取父节点的全部数量
					int groupCount = expandableListView.getCount();

					// 展开所有的父节点
					for (int i = 0; i < groupCount; i++) {
						expandableListView.expandGroup(i);
					}
					refreshListView.onRefreshComplete();
				}

			default:
				break;
			}
		}
	};

	/**
	 * Returns the adapter's selected group value; refreshItem passes it to removeAct.
	 */
	public int getNewCount() {
		return adapter.getSelectedGroup();
	}

	/**
	 * Returns the adapter's selected child value, the third argument refreshItem passes to
	 * removeAct.
	 */
	public int getNotStartedCount() {
		return adapter.getSelectedChild();
	}
}
