/*
 * Shows the current user's joined activities in a pull-to-refresh expandable list grouped by year,
 * loading them from the server page by page. onActivityCreated gives the adapter three shared
 * lists (new, not started, ended) and requests the first page. Each pull from the bottom requests
 * the next page. The network callback appends each page to those lists and posts codes to
 * uiHandler, which regroups everything loaded so far through groupByYear and either redraws the
 * list or shows the empty view. On failure the page counter is moved back so the same page is
 * requested again.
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

/**
 * 用户参加的活动
 *
 */
public class MyJoinedActFragment extends Fragment {

    /**
     * Set in onAttach and used as the adapter's context in onActivityCreated.
     */
    private Activity activity;

    private PullToRefreshExpandableListView refreshList;
    private TextView emptyView;

    private ExpandableListView expandableList;
    private ActYearExpandableAdapter adapter;

    /**
     * These three lists are given to the adapter once in onActivityCreated and afterwards only
     * appended to by onSuccess, never replaced, so they hold every page loaded so far.
     */
    private ArrayList<ActSimpleInfo> newActs = new ArrayList<>();
    private ArrayList<ActSimpleInfo> notStartedActs = new ArrayList<>();
    private ArrayList<ActSimpleInfo> endedActs = new ArrayList<>();
    /**
     * Rebuilt from scratch by each groupByYear call and then handed to the adapter by uiHandler.
     */
    private ArrayList<ActYearLabel> yearLabels = new ArrayList<>();

    /**
     * Maps a four-character year string to the activities created in that year; cleared and
     * refilled on each groupByYear call.
     */
    private HashMap<String, ArrayList<ActSimpleInfo>> actsByYear = new HashMap<>();

    /**
     * One-based. onRefresh advances it before a request, onSuccess overwrites it with the page the
     * server reports, and resetPageAndStop moves it back after a failed request.
     */
    private int currentPage = 1;
    private int pageSize = 10;
    /**
     * Read only in onActivityCreated, where it is passed to the adapter, so setDisplayMode must be
     * called before then to have any effect.
     */
    private int displayMode = 0;
    private int screenHeight;


    private int extraCount = 0;

    public MyJoinedActFragment() {}

    public void setDisplayMode(int flag) {
        this.displayMode = flag;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        com.lidroid.xutils.util.LogUtils.e("onAttach");
        this.activity = activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View rootView = inflater.inflate(R.layout.fragment_act_list, container, false);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        com.lidroid.xutils.util.LogUtils.e("onViewCreated");
        super.onViewCreated(view, savedInstanceState);
        refreshList = (PullToRefreshExpandableListView)view.findViewById(R.id.expandable_listview);
        emptyView = (TextView)view.findViewById(R.id.empty);
        emptyView.setText("您还没有参加活动哦！先去逛逛!");
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        DisplayMetrics dm = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
        screenHeight = dm.heightPixels;

        // init listview
        expandableList = (ExpandableListView) refreshList.getRefreshableView();
        adapter = new ActYearExpandableAdapter(activity, yearLabels);
        adapter.setListMode(displayMode);
        adapter.setJoinedNewActs(newActs);
        adapter.setJoinedNotActs(notStartedActs);
        adapter.setJoinedOldActs(endedActs);
        expandableList.setAdapter(adapter);

        expandableList.setOnScrollListener(new com.nostra13.universalimageloader.core.listener.PauseOnScrollListener(ImageLoader.getInstance(), true, true));
        // Expands whatever groups the adapter holds at this point, before any data has been
        // loaded.
        int groupCount = expandableList.getCount();
        for (int i = 0; i < groupCount; i++) {
            expandableList.expandGroup(i);
        }

        // Only pulling up at the end of the list triggers onRefresh, and the labels below are set
        // on the end loading layout only (start false, end true).
        this.refreshList.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
        this.refreshList.getLoadingLayoutProxy(false, true).setPullLabel(getString(R.string.pull_to_refresh_pull_label));
        this.refreshList.getLoadingLayoutProxy(false, true).setRefreshingLabel(getString(R.string.pull_to_refresh_refreshing_label));
        this.refreshList.getLoadingLayoutProxy(false, true).setReleaseLabel(getString(R.string.pull_to_refresh_release_label));
        this.refreshList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ExpandableListView>() {

            @Override
            public void onRefresh(PullToRefreshBase<ExpandableListView> refreshView) {
                // The page is advanced before the request; if that request fails, resetPageAndStop
                // undoes the advance.
                currentPage = currentPage + 1;
                loadActivities(currentPage, pageSize);
            }
        });

        // First load, page 1 with 10 items per page.
        loadActivities(currentPage, pageSize);
    }

    /**
     * Passes the activity id with the adapter's selected group and child indexes to removeAct,
     * then redraws the list.
     */
    public void refreshItem(long id) {
        adapter.removeAct(id, getFirstVisibleIndex(), getLastVisibleIndex());
        adapter.notifyDataSetChanged();
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    /**
     * Returns the first four characters of the creation time. A null or empty value gives "",
     * which matches no year in groupByYear, so that activity is left out. A non-empty value
     * shorter than four characters makes substring throw StringIndexOutOfBoundsException.
     */
    public String extractYear(String createTime) {
        String tempYear = "";
        if (createTime != null && !"".equals(createTime)) {
            tempYear = createTime.substring(0, 4);
        }
        return tempYear;
    }

    /**
     * Rebuilds actsByYear and yearLabels from all three lists in the order new, not started,
     * ended. Only the current year and the four before it are kept: if the clock reads year N, a
     * createtime starting with N-5 matches no value of i and is dropped.
     */
    public void groupByYear() {
        Calendar c = Calendar.getInstance();
        int yearInt = c.get(Calendar.YEAR);
        actsByYear.clear();
        for (ActSimpleInfo itemData : newActs) {
            String createTime = itemData.getCreatetime();
            String tempYear = extractYear(createTime);
            // Compares against the current year minus 0 to 4. At most one i can match, so each
            // activity is added to at most one year.
            for (int i=0; i<5; i++) {
                if (tempYear.equals("" + (yearInt - i))) {
                    String yearStr = "" + (yearInt - i);
                    // Whether or not the map is empty, an absent key gets a new one-element list,
                    // so both branches end in the same state.
                    if (actsByYear.size() > 0) {
                        if (actsByYear.containsKey(yearStr) && actsByYear.get(yearStr) != null) {
                            actsByYear.get(yearStr).add(itemData);
                        } else {
                            ArrayList<ActSimpleInfo> actInfoList = new ArrayList<>();
                            actInfoList.add(itemData);
                            actsByYear.put(yearStr, actInfoList);
                        }
                    } else {
                        ArrayList<ActSimpleInfo> actInfoList = new ArrayList<>();
                        actInfoList.add(itemData);
                        actsByYear.put(yearStr, actInfoList);
                    }
                }
            }
        }

        for (ActSimpleInfo itemData : notStartedActs) {
            String createTime = itemData.getCreatetime();
            String tempYear = extractYear(createTime);
            for (int i=0; i<5; i++) {
                if (tempYear.equals("" + (yearInt - i))) {
                    String yearStr = "" + (yearInt - i);
                    if (actsByYear.size() > 0) {
                        if (actsByYear.containsKey(yearStr) && actsByYear.get(yearStr) != null) {
                            actsByYear.get(yearStr).add(itemData);
                        } else {
                            ArrayList<ActSimpleInfo> actInfoList = new ArrayList<>();
                            actInfoList.add(itemData);
                            actsByYear.put(yearStr, actInfoList);
                        }
                    } else {
                        ArrayList<ActSimpleInfo> actInfoList = new ArrayList<>();
                        actInfoList.add(itemData);
                        actsByYear.put(yearStr, actInfoList);
                    }
                }
            }
        }

        for (ActSimpleInfo itemData : endedActs) {
            String createTime = itemData.getCreatetime();
            String tempYear = extractYear(createTime);
            for (int i=0; i<5; i++) {
                if (tempYear.equals("" + (yearInt - i))) {
                    String yearStr = "" + (yearInt - i);
                    if (actsByYear.size() > 0) {
                        if (actsByYear.containsKey(yearStr) && actsByYear.get(yearStr) != null) {
                            actsByYear.get(yearStr).add(itemData);
                        } else {
                            ArrayList<ActSimpleInfo> actInfoList = new ArrayList<>();
                            actInfoList.add(itemData);
                            actsByYear.put(yearStr, actInfoList);
                        }
                    } else {
                        ArrayList<ActSimpleInfo> actInfoList = new ArrayList<>();
                        actInfoList.add(itemData);
                        actsByYear.put(yearStr, actInfoList);
                    }
                }
            }
        }

        yearLabels.clear();
        Set<String> yearsSet = actsByYear.keySet();
        // The years come in HashMap key order, which is not sorted by year. The loop below walks
        // that array from its last element to its first.
        String[] yearsStr = new String[yearsSet.size()];
        yearsSet.toArray(yearsStr);

        for (int i=yearsStr.length-1; i>=0; i--) {
            if (yearLabels != null && yearLabels.size() > 0 && i < yearLabels.size()
                    && yearLabels.get(i).getYear().equals(yearsStr[i])) {
                yearLabels.get(i).getActInfoList().addAll(actsByYear.get(yearsStr[i]));
            } else {
                // Each distinct year key becomes one label whose activity list is the one taken
                // from actsByYear.
                ActYearLabel itemData = new ActYearLabel();
                itemData.setYear(yearsStr[i]);
                itemData.setActInfoList(actsByYear.get(yearsStr[i]));
                yearLabels.add(itemData);
            }
        }
    }


    /**
     * page is final so the callback can move currentPage back relative to the page that was
     * actually requested.
     */
    private void loadActivities(final int page, int number) {
        ApiClient.getInstance().listMyJoinedActivities(
                MCRPStudentApplication.getCurrentUserId(),
                MCRPStudentApplication.getInstance().getSessionKey(),
                MCRPStudentApplication.getCurrentUserId(), 1, page, number,
                new com.lidroid.xutils.http.callback.RequestCallBack<String>() {

                    @Override
                    public void onStart() {
                        super.onStart();
                        // Shows the blocking loading dialog only on the first load, when all three
                        // lists are still empty and the activity is alive. Later pages show only
                        // the pull indicator.
                        if (getActivity() != null && !getActivity().isFinishing()
                                && (newActs == null || newActs.size() < 1)
                                && (notStartedActs == null || notStartedActs.size() < 1)
                                && (endedActs == null || endedActs.size() < 1)) {
                            LoadingDialog.show(getActivity(), "正在加载数据...");
                        }
                    }

                    @Override
                    public void onCancelled() {
                        super.onCancelled();
                        LoadingDialog.dismissDialog();
                        resetPageAndStop();
                    }

                    @Override
                    public void onFailure(com.lidroid.xutils.exception.HttpException error, String msg) {
                        com.lidroid.xutils.util.LogUtils.i("ExceptionCode : " + error.getExceptionCode() + "; msg : "
                                + msg);
                        LoadingDialog.dismissDialog();
                        resetPageAndStop();
                    }

                    // Moves the counter back and stops the refresh indicator. If page 3 fails,
                    // currentPage becomes 2 and the next pull asks for 3 again. A failed page 1
                    // leaves currentPage at 1.
                    public void resetPageAndStop() {
                        if (page > 1) {
                            currentPage = page - 1;
                        }
                        uiHandler.sendEmptyMessage(0);
                    }

                    @Override
                    public void onSuccess(com.lidroid.xutils.http.ResponseInfo<String> responseInfo) {
                        com.lidroid.xutils.util.LogUtils.i("listMyJoinActivity : " + responseInfo.result);
                        if (responseInfo != null
                                && !TextUtils.isEmpty(responseInfo.result)) {
                            JsonResultMyActInfo jsonResultMyActInfo = com.alibaba.fastjson.JSON
                                    .parseObject(responseInfo.result,
                                            JsonResultMyActInfo.class);

                            // A status of "1" is the only success case. Any other non-null result
                            // takes the toast branch below.
                            if (jsonResultMyActInfo != null
                                    && jsonResultMyActInfo.getStatus().equals("1")) {
                                JsonMyActInfoData jsonMyActInfoData = jsonResultMyActInfo.getData();
                                if (jsonMyActInfoData != null) {
                                    if (jsonMyActInfoData.getData() != null) {
                                        JsonMyActInfoList jsonMyActInfoList = jsonMyActInfoData.getData();
                                        // Each category is appended only when the page carries
                                        // items for it, so earlier pages stay in the lists.
                                        if (jsonMyActInfoList.getNewacts() != null
                                                && jsonMyActInfoList.getNewacts().size() > 0) {
                                            newActs.addAll(jsonMyActInfoList.getNewacts());
                                        }

                                        if (jsonMyActInfoList.getNotacts() != null
                                                && jsonMyActInfoList.getNotacts().size() > 0) {
                                            notStartedActs.addAll(jsonMyActInfoList.getNotacts());
                                        }

                                        if (jsonMyActInfoList.getOldacts() != null
                                                && jsonMyActInfoList.getOldacts().size() > 0) {
                                            endedActs.addAll(jsonMyActInfoList.getOldacts());
                                        }

                                        // The server's page number replaces the local counter, and
                                        // pagecount decides whether more pages remain.
                                        currentPage = jsonMyActInfoData.getPage();
                                        int pageCount = jsonMyActInfoData.getPagecount();

                                        // Code 1 is sent only when at least one list holds data,
                                        // counting earlier pages. For example, a first page with
                                        // no activities and a pagecount of 1 sends only code 2,
                                        // and that shows the empty view.
                                        if ((newActs != null && newActs.size() > 0) || (notStartedActs != null && notStartedActs.size() > 0) || (endedActs != null && endedActs.size() > 0)) {
                                            uiHandler.sendEmptyMessage(1);
                                        }

                                        // Codes 1 and 2 can both be sent for one response. The
                                        // handler processes them in the order sent, so code 2 runs
                                        // after the regrouping done by code 1.
                                        if (currentPage >= pageCount) {
                                            uiHandler.sendEmptyMessage(2);
                                        }

                                    } else {
                                        // A success status without a data list is handled like a
                                        // failure: the page is moved back and refreshing stops.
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
                            } else if (jsonResultMyActInfo != null) {
                                // Shows the server's message, then moves the page back so the next
                                // pull retries it.
                                ToastUtil.showDefaultToast(getActivity(),
                                        jsonResultMyActInfo.getMessage(), Toast.LENGTH_SHORT);
                                resetPageAndStop();
                            }

                        }

                        // Reached on every onSuccess path, including an empty or unparsable
                        // response, so the first-load dialog is closed.
                        LoadingDialog.dismissDialog();
                    }
                });
    }

    /**
     * Handles load results: 0 stops refreshing, 1 regroups and shows the data,
     * 2 shows the data after the last page.
     */
    public Handler uiHandler = new Handler(){
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            // Code 0 only stops the indicator. Code 1 regroups the data before redrawing. Code 2
            // does not regroup and reuses the yearLabels already built by an earlier code 1.
            switch(msg.what) {
                case 0:
                    refreshList.onRefreshComplete();
                    break;
                case 1:
                    groupByYear();

                    if(yearLabels == null || yearLabels.size()==0) {
                        refreshList.setVisibility(View.GONE);
                        emptyView.setVisibility(View.VISIBLE);
                        break;
                    } else {
                        emptyView.setVisibility(View.GONE);
                        refreshList.setVisibility(View.VISIBLE);
                        // Groups are collapsed before the adapter gets the new labels and expanded
                        // again afterwards, so every year group, including new ones, ends up
                        // expanded.
                        int groupCount = expandableList.getCount();
                        for (int i = 0; i < groupCount; i++) {
                            expandableList.collapseGroup(i);
                        }

                        // Handing over yearLabels and notifying makes the adapter redraw with the
                        // groups that groupByYear just rebuilt.
                        adapter.setYearLabels(yearLabels);
                        adapter.notifyDataSetChanged();

                        groupCount = expandableList.getCount();
                        for (int i = 0; i < groupCount; i++) {
                            expandableList.expandGroup(i);
                        }
                        refreshList.onRefreshComplete();
                    }
                    break;
                case 2:
                    if(yearLabels == null || yearLabels.size()==0) {
                        refreshList.setVisibility(View.GONE);
                        emptyView.setVisibility(View.VISIBLE);
                        break;
                    } else {
                        emptyView.setVisibility(View.GONE);
                        refreshList.setVisibility(View.VISIBLE);
                        // The collapse and expand pass has the same effect as in code 1, but it
                        // uses the labels already in the adapter.
                        int groupCount = expandableList.getCount();
                        for (int i = 0; i < groupCount; i++) {
                            expandableList.collapseGroup(i);
                        }

                        groupCount = expandableList.getCount();
                        for (int i = 0; i < groupCount; i++) {
                            expandableList.expandGroup(i);
                        }
                        refreshList.onRefreshComplete();
                    }
                    break;
                default:
                    break;

            }
        }
    };

    /**
     * Returns the adapter's selected group. refreshItem passes it to removeAct as the first index.
     */
    public int getFirstVisibleIndex() {
        return adapter.getSelectedGroup();
    }

    /**
     * Returns the adapter's selected child. refreshItem passes it to removeAct as the second
     * index.
     */
    public int getLastVisibleIndex() {
        return adapter.getSelectedChild();
    }
}
