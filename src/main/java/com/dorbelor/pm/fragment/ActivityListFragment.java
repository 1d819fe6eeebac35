/*
 * Shows one circle's activities in an expandable list grouped by year, newest year first, and
 * loads them from the server one page at a time. onActivityCreated reads the circle id from the
 * host intent, gives the adapter the activity lists and yearLabels, registers the pull listeners
 * and requests page 1. Each successful response appends to circleActs and posts handler messages,
 * and the handler then rebuilds yearLabels through groupActsByYear and refreshes the list. The
 * page field is advanced by a pull-up, overwritten with the server's page on success and stepped
 * back on failure.
 */
package com.dorbelor.pm.fragment;

import android.app.Activity;
import android.content.Intent;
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
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshExpandableListView;
import com.pelnodor.mcrp_student.R;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.dorbelor.pm.adapter.ActYearExpandableAdapter;
import com.dorbelor.pm.main.MCRPStudentApplication;
import com.dorbelor.pm.models.ActSimpleInfo;
import com.dorbelor.pm.models.ActYearLabel;
import com.dorbelor.pm.models.JsonMyClubActInfoData;
import com.dorbelor.pm.models.JsonResultMyClubActInfo;
import com.dorbelor.pm.util.ApiClient;
import com.dorbelor.pm.util.LoadingDialog;
import cn.zenlatra.media.ToastUtil;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Comparator;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

public class ActivityListFragment extends Fragment {
	private Activity activity;
	private PullToRefreshExpandableListView refreshListView;
	private ExpandableListView listView;
	private ActYearExpandableAdapter adapter;
	private TextView emptyView;
	private TextView sumView;
	private int screenHeight;
	
	/**
	 * Read from the "circleid" intent extra, or -1 when the extra is absent, and sent with every
	 * page request.
	 */
	private long circleId;

	/**
	 * Only circleActs is appended by onSuccess; all three lists are cleared on pull-down and
	 * merged into the year groups by groupActsByYear.
	 */
	private ArrayList<ActSimpleInfo> circleActs = new ArrayList<ActSimpleInfo>();
	private ArrayList<ActSimpleInfo> extraActs = new ArrayList<ActSimpleInfo>();
	private ArrayList<ActSimpleInfo> otherActs = new ArrayList<ActSimpleInfo>();
	private ArrayList<ActYearLabel> yearLabels = new ArrayList<ActYearLabel>();
	/**
	 * Keys are four-character year prefixes, kept newest first by YearComparator, with the empty
	 * key for undated acts sorted last.
	 */
	private Map<String, ArrayList<ActSimpleInfo>> actsByYear = new TreeMap<String, ArrayList<ActSimpleInfo>>(new YearComparator());
	
	/**
	 * Current 1-based page; loadActivities captures the requested value, so callbacks can roll the
	 * field back to it minus one.
	 */
	private int page = 1;
	private int pageSize = 10;
	private int emptyCount = 0;
	private int errorCount = 0;

	private int totalActCount = 0;

	/**
	 * Keeps the host activity, which later supplies the intent extras and the adapter's context.
	 */
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		com.lidroid.xutils.util.LogUtils.e("onAttach");
		this.activity = activity;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_act_list, container, false);
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		com.lidroid.xutils.util.LogUtils.e("onViewCreated");
		super.onViewCreated(view, savedInstanceState);
		refreshListView = (PullToRefreshExpandableListView) view.findViewById(R.id.expandable_listview);
		emptyView = (TextView) view.findViewById(R.id.empty);
		emptyView.setText("您还没有参加活动哦！先去逛逛!");
		sumView = (TextView) view.findViewById(R.id.sum);
	}

	/**
	 * Runs after onViewCreated, so refreshListView is already bound when the adapter and listeners
	 * are set up here.
	 */
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		Intent intent = activity.getIntent();
        if(intent != null) {
        	circleId = intent.getLongExtra("circleid", -1l);
        }
        
		DisplayMetrics dm = new DisplayMetrics();
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
		screenHeight = dm.heightPixels;

        listView = refreshListView.getRefreshableView();

		adapter = new ActYearExpandableAdapter(activity, yearLabels);
		adapter.setClubMode(true);
		adapter.setJoinedNewActs(circleActs);
		adapter.setJoinedNotActs(extraActs);
		adapter.setJoinedOldActs(otherActs);
		listView.setAdapter(adapter);
        int groupCount = listView.getCount();
        for(int i=0; i<groupCount; i++) {
        	listView.expandGroup(i);
        }
        // Enables pulling from the end of the list only, so the gesture acts as load-more through
        // onPullUpToRefresh.
        refreshListView.setMode(Mode.PULL_FROM_END);
        refreshListView.getLoadingLayoutProxy(false, true).setPullLabel(getString(R.string.pull_to_refresh_pull_label));
        refreshListView.getLoadingLayoutProxy(false, true).setRefreshingLabel(getString(R.string.pull_to_refresh_refreshing_label));
        refreshListView.getLoadingLayoutProxy(false, true).setReleaseLabel(getString(R.string.pull_to_refresh_release_label));
        refreshListView.setOnRefreshListener(new OnRefreshListener2<ExpandableListView>() {

			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<ExpandableListView> refreshView) {
				// Restarts from page 1 and empties the lists so that the response replaces the old
				// data instead of being appended to it.
				page = 1;
				circleActs.clear();
				extraActs.clear();
				otherActs.clear();
				loadActivities(page, pageSize);
			}

			@Override
			public void onPullUpToRefresh(
					PullToRefreshBase<ExpandableListView> refreshView) {
				// Incremented before the request; resetPageAndStop and the null-data branch step
				// it back if the request fails, so the same page is retried.
				page++;
				loadActivities(page, pageSize);
			}
		});

        loadActivities(page, pageSize);
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}

	/**
	 * Posts UI work to the looper of the thread that builds the fragment. 0 only stops the refresh
	 * spinner, 1 regroups and redraws after new data, and 2 marks the last page. onSuccess sends 1
	 * before 2, so when both come, the regrouping runs first.
	 */
	public Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
            case 0:
            	refreshListView.onRefreshComplete();
            	break;
            case 1:

            	// The total is written only while the view is still blank. totalActCount grows by
            	// each page's actcount, but later pages do not overwrite the number shown.
            	if (TextUtils.isEmpty(sumView.getText().toString().trim())) {
            		sumView.setText((""+ totalActCount));
				}
				groupActsByYear();
				if(yearLabels == null || yearLabels.size() == 0) {
    				refreshListView.setVisibility(View.GONE);
    				emptyView.setVisibility(View.VISIBLE);
    			} else {
    				emptyView.setVisibility(View.GONE);
    				refreshListView.setVisibility(View.VISIBLE);
	                // Collapsing all groups, swapping the labels, notifying and then expanding the
	                // new group count leaves every year group open, including groups added by this
	                // page.
	                int groupCount = listView.getCount();
	                for(int i=0; i<groupCount; i++) {
	                	listView.collapseGroup(i);
	                }
	                adapter.setYearLabels(yearLabels);
	        		adapter.notifyDataSetChanged();
	                groupCount = listView.getCount();
	                for(int i=0; i<groupCount; i++) {
	                	listView.expandGroup(i);
	                }
    				refreshListView.onRefreshComplete();
    			}
        		break;
            case 2:
    			// Unlike case 1, this does not regroup. It relies on the message 1 sent just
    			// before it, or on the current labels.
    			if(yearLabels == null || yearLabels.size() == 0) {
    				refreshListView.setVisibility(View.GONE);
    				emptyView.setVisibility(View.VISIBLE);
    			} else {
    				emptyView.setVisibility(View.GONE);
    				refreshListView.setVisibility(View.VISIBLE);
	                int groupCount = listView.getCount();
	                for(int i=0; i<groupCount; i++) {
	                	listView.collapseGroup(i);
	                }
	                groupCount = listView.getCount();
	                for(int i=0; i<groupCount; i++) {
	                	listView.expandGroup(i);
	                }
    				refreshListView.onRefreshComplete();
    			}
				break;
            }
        }
	};

	/**
	 * Takes the first four characters as the year, e.g. "2021-05-03" gives "2021". Null or shorter
	 * strings give "", which sorts last.
	 */
	public String extractYear(String createTime) {
		String year = "";
		if (createTime != null && createTime.length() >= 4) {
			year = createTime.substring(0, 4);
		}
		return year;
	}
	
	/**
	 * Rebuilds the map from all three lists on each call instead of adding only the new page, so
	 * repeated calls never duplicate entries.
	 */
	public void groupActsByYear() {
		Calendar.getInstance().get(Calendar.YEAR);

		actsByYear.clear();
		for (ActSimpleInfo itemData : circleActs) {
			String createTime = itemData.getCreatetime();
			String tempYear = extractYear(createTime);
			// Acts with the same year prefix share one list, in list order: circleActs first, then
			// extraActs, then otherActs.
			if (!actsByYear.containsKey(tempYear) || actsByYear.get(tempYear) == null) {
				ArrayList<ActSimpleInfo> actInfoList = new ArrayList<ActSimpleInfo>();
				actInfoList.add(itemData);
				actsByYear.put(tempYear, actInfoList);
			} else {
				actsByYear.get(tempYear).add(itemData);
			}
		}
		for (ActSimpleInfo itemData : extraActs) {
			String createTime = itemData.getCreatetime();
			String tempYear = extractYear(createTime);
			if (!actsByYear.containsKey(tempYear) || actsByYear.get(tempYear) == null) {
				ArrayList<ActSimpleInfo> actInfoList = new ArrayList<ActSimpleInfo>();
				actInfoList.add(itemData);
				actsByYear.put(tempYear, actInfoList);
			} else {
				actsByYear.get(tempYear).add(itemData);
			}
		}
		for (ActSimpleInfo itemData : otherActs) {
			String createTime = itemData.getCreatetime();
			String tempYear = extractYear(createTime);
			if (!actsByYear.containsKey(tempYear) || actsByYear.get(tempYear) == null) {
				ArrayList<ActSimpleInfo> actInfoList = new ArrayList<ActSimpleInfo>();
				actInfoList.add(itemData);
				actsByYear.put(tempYear, actInfoList);
			} else {
				actsByYear.get(tempYear).add(itemData);
			}
		}
		
		// Labels are rebuilt from scratch, so a year whose acts have all gone since the last call
		// gets no group.
		yearLabels.clear();
		Set<String> yearsSet = actsByYear.keySet();
		String[] yearsStr = new String[yearsSet.size()];
		yearsSet.toArray(yearsStr);
		for (int i=0; i<yearsStr.length; i++) {
			if (yearLabels != null && yearLabels.size() > i && yearLabels.get(i).getYear().equals(yearsStr[i])) {
				yearLabels.get(i).getActInfoList().addAll(actsByYear.get(yearsStr[i]));
			} else {
				// Each label is given the map's own list for its year, in the map's newest-first
				// order, so group order follows YearComparator.
				ActYearLabel itemData = new ActYearLabel();
				itemData.setYear(yearsStr[i]);
				itemData.setActInfoList(actsByYear.get(yearsStr[i]));
				yearLabels.add(itemData);
			}
		}
	}
	
	/**
	 * Sends the user id, session key, circle id, page and page size. All callbacks dismiss the
	 * loading dialog, and failures go through resetPageAndStop.
	 */
	private void loadActivities(final int page, int number) {
		ApiClient.getInstance().getCircleActivities(MCRPStudentApplication.getCurrentUserId(), MCRPStudentApplication.getInstance().getSessionKey(), circleId, page, number, new RequestCallBack<String>() {
			@Override
			public void onStart() {
				super.onStart();
				// Skips the dialog once the fragment is detached or its activity is finishing,
				// since a dialog then has no live window.
				if (getActivity() != null && !getActivity().isFinishing()) {
					if ((circleActs == null || circleActs.size() < 1) && (extraActs == null || extraActs.size() < 1) && (otherActs == null || otherActs.size() < 1)) {
						// only show dialog when loading for the first time
						LoadingDialog.show(getActivity(), "正在加载数据...");					
					}
				}
			}

			@Override
			public void onCancelled() {
				super.onCancelled();
				LoadingDialog.dismissDialog();
				resetPageAndStop();
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				com.lidroid.xutils.util.LogUtils.i("ExceptionCode : " + error.getExceptionCode() + "; msg : "
						+ msg);
				LoadingDialog.dismissDialog();
				resetPageAndStop();
			}
			
			// Uses the captured requested page, not the field. A failed request for page 3 sets
			// the field to 2, so the next pull-up asks for page 3 again, and page 1 is never
			// rolled back below 1.
			public void resetPageAndStop() {
				if(page > 1)
					ActivityListFragment.this.page = page-1;
				handler.sendEmptyMessage(0);
			}
			
			@Override
			public void onSuccess(ResponseInfo<String> responseinfo) {
				com.lidroid.xutils.util.LogUtils.e("getCircleActivityList : " + responseinfo.result);
				if (responseinfo != null && !TextUtils.isEmpty(responseinfo.result)) {

					JsonResultMyClubActInfo jsonResultMyActInfo = JSON.parseObject(responseinfo.result, JsonResultMyClubActInfo.class);
					// Status "1" marks success. Any other status shows the server's message as a
					// toast and rolls back the page.
					if (jsonResultMyActInfo != null
							&& jsonResultMyActInfo.getStatus().equals("1")) {
						JsonMyClubActInfoData jsonMyActInfoData = jsonResultMyActInfo
								.getData();
						
						totalActCount += jsonMyActInfoData != null ? jsonMyActInfoData.getActcount() : 0;

						if (jsonMyActInfoData != null) {
							if (jsonMyActInfoData.getData() != null) {
								ArrayList<ActSimpleInfo> jsonMyActInfoList = jsonMyActInfoData
										.getData();
								
								if (jsonMyActInfoList != null && jsonMyActInfoList.size() > 0) {
									circleActs.addAll(jsonMyActInfoList);
								}
							}
							// The server's page number becomes authoritative, replacing the value
							// set locally by the pull gesture.
							ActivityListFragment.this.page = jsonMyActInfoData.getPage();
							int pageCount = jsonMyActInfoData.getPagecount();

							if (circleActs != null && circleActs.size() > 0 || extraActs != null && extraActs.size() > 0 || otherActs != null && otherActs.size() > 0) {
			    				handler.sendEmptyMessage(1);
			    			}
							// With the page set to 3 and a pagecount of 3, message 2 is posted; a
							// pagecount of 0 also triggers it.
							if (ActivityListFragment.this.page >= pageCount) {
				    			handler.sendEmptyMessage(2);
				    		}
						} else {
							// A success status without a data object is treated like a failure:
							// the page is stepped back and the spinner stopped.
							if (page > 1)
								ActivityListFragment.this.page = page - 1;
							handler.sendEmptyMessage(0);
						}
					} else if (jsonResultMyActInfo != null){
						ToastUtil.showDefaultToast(getActivity(),
								jsonResultMyActInfo.getMessage(),
								Toast.LENGTH_SHORT);
						resetPageAndStop();
					}
				}
				LoadingDialog.dismissDialog();
			}
		});
	}
	
	/**
	 * Raw Comparator for the TreeMap keys; every key is a String from extractYear, so the casts in
	 * compare hold.
	 */
	class YearComparator implements Comparator {

		@Override
        public int compare(Object lhs, Object rhs) {
	        return compareYears((String)lhs, (String)rhs);
        }

		// sorts years in descending order
		public int compareYears(String lhs, String rhs) {
			// Empty keys sort after non-empty ones: ("", "2020") returns 1, ("2020", "") returns
			// -1 and ("", "") returns 0.
			if (TextUtils.isEmpty(lhs) || TextUtils.isEmpty(rhs)) {
				return TextUtils.isEmpty(lhs) ? (TextUtils.isEmpty(rhs) ? 0 : 1) : -1;
			}
	        // Non-empty keys must be numeric. A prefix such as "20-1" would throw
	        // NumberFormatException here while the map is being filled.
	        int a1 = Integer.parseInt(lhs);
	        int a2 = Integer.parseInt(rhs);
			// The order is reversed: ("2019", "2021") returns 1, so 2021 comes before 2019.
			return a1 < a2 ? 1 : a1 == a2 ? 0 : -1;
        }
	}
}
