/*
 * Shows the current user's joined activities in a pull-to-refresh expandable list whose groups are
 * years, newest first. Each call to loadMyActs fetches one page, and a successful response appends
 * its items to joinedActs and posts handler messages. The handler then regroups the acts by the
 * four-character year prefix of their create time and redraws the adapter. The fields page and
 * totalCount and the act lists are shared between the refresh listener, the network callback and
 * the handler. onActivityCreated relies on the views found in onViewCreated and starts the first
 * load.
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
import com.handmark.pulltorefresh.library.PullToRefreshExpandableListView;
import com.pelnodor.mcrp_student.R;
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
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

/**
 * @Desc 参加的活动列表，按年份分组显示
 */
public class ActListFragment extends Fragment {

    /**
     * The pull-to-refresh wrapper; its refreshable view is stored in listView, and calling
     * onRefreshComplete on it ends the loading indicator after a request.
     */
    private PullToRefreshExpandableListView refreshListView;

    private ExpandableListView listView;

    /**
     * Built from yearLabels and the three act lists, so filling or clearing those same list
     * objects changes what it shows after notifyDataSetChanged.
     */
    private ActYearExpandableAdapter adapter;

    /**
     * Acts returned by the server; each successful page is appended here, and pull-down clears it
     * before reloading page 1.
     */
    private ArrayList<ActSimpleInfo> joinedActs = new ArrayList<ActSimpleInfo>();
    /**
     * Handed to the adapter and merged into the year groups together with joinedActs; pull-down
     * clears it.
     */
    private ArrayList<ActSimpleInfo> signedActs = new ArrayList<ActSimpleInfo>();
    private ArrayList<ActSimpleInfo> finishedActs = new ArrayList<ActSimpleInfo>();

    /**
     * One label per key of actsByYear, rebuilt by groupByYear in the map's key order; the adapter
     * uses it for its groups.
     */
    private ArrayList<ActYearLabel> yearLabels = new ArrayList<ActYearLabel>();
    /**
     * Year key to the acts of that year; YearComparator keeps keys in descending numeric order,
     * with the empty key for acts lacking a usable create time last.
     */
    private Map<String, ArrayList<ActSimpleInfo>> actsByYear = new TreeMap<String, ArrayList<ActSimpleInfo>>(new YearComparator());

    /**
     * Current page, starting at 1. Pull-up increments it before the request, a failed request
     * rolls it back, and a successful response overwrites it with the page the server reports.
     */
    private int page = 1;
    private int pageSize = 10;
    private int offset = 0;

    private int loadedCount = 0;
    /**
     * Each successful response adds its actcount; pull-down does not reset it, and the handler
     * writes it to sumView only while that view is blank.
     */
    private int totalCount = 0;

    private Activity activity;

    private TextView emptyView;
    private TextView sumView;

    private long circleId;
    private int screenHeight;

    /**
     * Keeps the activity for onActivityCreated, which reads its intent and passes it to the
     * adapter.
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
        // emptyView gets a fixed prompt; the handler shows it instead of the list when there are
        // no year groups.
        refreshListView = (PullToRefreshExpandableListView) view.findViewById(R.id.expandable_listview);
        emptyView = (TextView) view.findViewById(R.id.empty);
        emptyView.setText("您还没有参加活动哦！先去逛逛!");
        sumView = (TextView) view.findViewById(R.id.sum);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // circleId becomes -1 when the extra is absent and stays 0 when the intent is null.
        Intent intent = activity.getIntent();
        if (intent != null) {
            circleId = intent.getLongExtra("circleid", -1);
        }

        DisplayMetrics dm = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
        screenHeight = dm.heightPixels;

        listView = refreshListView.getRefreshableView();
        // The adapter holds yearLabels and the act lists themselves, so later changes made by
        // groupByYear reach it without creating a new adapter.
        adapter = new ActYearExpandableAdapter(activity, yearLabels);
        adapter.setJoinedNewActs(joinedActs);
        adapter.setJoinedNotActs(signedActs);
        adapter.setJoinedOldActs(finishedActs);
        listView.setAdapter(adapter);
        // Expands the groups present now; after each load the handler expands the groups again
        // once new ones are added.
        int groupCount = listView.getCount();
        for (int i = 0; i < groupCount; i++) {
            listView.expandGroup(i);
        }

        refreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ExpandableListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ExpandableListView> refreshView) {
                // Pull-down restarts from page 1 and empties the act lists so the fresh page
                // replaces old data; the year groups are rebuilt from these lists on the next
                // successful response.
                page = 1;

                joinedActs.clear();
                signedActs.clear();
                finishedActs.clear();

                loadMyActs(page, pageSize);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ExpandableListView> refreshView) {
                // Pull-up asks for the next page; if the request fails, resetPage steps the field
                // back.
                page++;
                loadMyActs(page, pageSize);
            }
        });

        // Initial load of page 1, after the adapter and listener are in place.
        loadMyActs(page, pageSize);

    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    /**
     * Returns the first four characters, e.g. "2021-03-02 10:00" gives "2021"; null or strings
     * shorter than four characters give "", which puts those acts under the empty key.
     */
    public String extractYear(String createTime) {
        if (createTime == null || createTime.length() < 4) return "";
        return createTime.substring(0, 4);
    }

    /**
     * Rebuilds actsByYear and yearLabels from scratch out of the three act lists, and the handler
     * calls it after each successful page. Within a year, acts keep their list order: joinedActs
     * first, then signedActs, then finishedActs.
     */
    public void groupByYear() {
        Calendar calendar = Calendar.getInstance();
        int currentYear = calendar.get(Calendar.YEAR);

        actsByYear.clear();

        //==============处理joinedActs
        Iterator<ActSimpleInfo> iter = joinedActs.iterator();
        while (iter.hasNext()) {
            ActSimpleInfo itemData = iter.next();
            String createTime = itemData.getCreatetime();
            String tempYear = extractYear(createTime);
            // The first act seen for a year creates that year's list; later acts of the same year
            // are appended to it.
            if (!actsByYear.containsKey(tempYear) || actsByYear.get(tempYear) == null) {
                ArrayList<ActSimpleInfo> actInfoList = new ArrayList<>();
                actInfoList.add(itemData);
                actsByYear.put(tempYear, actInfoList);
            } else {
                actsByYear.get(tempYear).add(itemData);
            }
        }

        //==============处理signedActs
        iter = signedActs.iterator();
        while (iter.hasNext()) {
            ActSimpleInfo itemData = iter.next();
            String createTime = itemData.getCreatetime();
            String tempYear = extractYear(createTime);
            if (!actsByYear.containsKey(tempYear) || actsByYear.get(tempYear) == null) {
                ArrayList<ActSimpleInfo> actInfoList = new ArrayList<>();
                actInfoList.add(itemData);
                actsByYear.put(tempYear, actInfoList);
            } else {
                actsByYear.get(tempYear).add(itemData);
            }
        }

        //==============处理finishedActs
        iter = finishedActs.iterator();
        while (iter.hasNext()) {
            ActSimpleInfo itemData = iter.next();
            String createTime = itemData.getCreatetime();
            String tempYear = extractYear(createTime);
            if (!actsByYear.containsKey(tempYear) || actsByYear.get(tempYear) == null) {
                ArrayList<ActSimpleInfo> actInfoList = new ArrayList<>();
                actInfoList.add(itemData);
                actsByYear.put(tempYear, actInfoList);
            } else {
                actsByYear.get(tempYear).add(itemData);
            }
        }

        // yearLabels is emptied and refilled, each label getting the list held in actsByYear for
        // its year. Example: create times "2019-05-01", "2021-03-02" and "" give keys "2021",
        // "2019", "" and labels in that order.
        yearLabels.clear();
        Set<String> yearsSet = actsByYear.keySet();
        // The TreeMap's key set iterates in comparator order, so yearsStr runs from the newest
        // year to the empty key.
        String[] yearsStr = new String[yearsSet.size()];
        yearsSet.toArray(yearsStr);
        for (int i = 0; i < yearsStr.length; i++) {
            if (yearLabels != null && yearLabels.size() > i && yearLabels.get(i).getYear().equals(yearsStr[i])) {
                yearLabels.get(i).getActInfoList().addAll(actsByYear.get(yearsStr[i]));
            } else {
                ActYearLabel itemData = new ActYearLabel();
                itemData.setYear(yearsStr[i]);
                itemData.setActInfoList(actsByYear.get(yearsStr[i]));
                yearLabels.add(itemData);
            }
        }
    }

    /**
     * 查询活动
     */
    private void loadMyActs(final int page, final int number) {
        // Requests one page, passing the user id twice, the session key, 0, the page and the page
        // size. Inside the callback, page means this call's parameter and
        // ActListFragment.this.page means the field.
        ApiClient.getInstance().listMyJoinedActivities(MCRPStudentApplication.getCurrentUserId(),
                MCRPStudentApplication.getInstance().getSessionKey(),
                MCRPStudentApplication.getCurrentUserId(),
                0, page,
                number,
                new com.lidroid.xutils.http.callback.RequestCallBack<String>() {

                    @Override
                    public void onStart() {
                        super.onStart();
                        // The dialog appears only while a live activity is attached and joinedActs
                        // is still empty, so first loads show it and later pages rely on the
                        // pull-to-refresh indicator.
                        if (getActivity() != null && !getActivity().isFinishing()) {
                            if (joinedActs == null || joinedActs.size() < 1) {
                                LoadingDialog.show(getActivity(), "正在加载数据...");
                            }
                        }
                    }

                    @Override
                    public void onCancelled() {
                        super.onCancelled();
                        LoadingDialog.dismissDialog();
                        resetPage();
                    }

                    @Override
                    public void onFailure(com.lidroid.xutils.exception.HttpException error, String msg) {
                        com.lidroid.xutils.util.LogUtils.i("ExceptionCode : " + error.getExceptionCode() + "; msg : " + msg);
                        LoadingDialog.dismissDialog();
                        resetPage();
                    }

                    // Undoes a pull-up increment: after a request for page 3 the field goes back
                    // to 2, so the next pull-up asks for 3 again; page 1 is left as is. Message 0
                    // then ends the refresh indicator.
                    public void resetPage() {
                        if (page > 1) {
                            ActListFragment.this.page = page - 1;
                        }
                        ActListFragment.this.handler.sendEmptyMessage(0);
                    }

                    @Override
                    public void onSuccess(com.lidroid.xutils.http.ResponseInfo<String> responseinfo) {
                        com.lidroid.xutils.util.LogUtils.e("listMyJoinActivity : " + responseinfo.result);
                        // When the body is empty or parses to null, no handler message is sent and
                        // only the dialog is dismissed.
                        if (responseinfo != null && !TextUtils.isEmpty(responseinfo.result)) {
                            JsonResultMyClubActInfo jsonResultMyActInfo = JSON.parseObject(responseinfo.result, JsonResultMyClubActInfo.class);
                            // Status "1" means success; any other status shows the server's
                            // message in a toast and rolls the page back.
                            if (jsonResultMyActInfo != null && jsonResultMyActInfo.getStatus().equals("1")) {
                                JsonMyClubActInfoData jsonMyActInfoData = jsonResultMyActInfo.getData();
                                if (jsonMyActInfoData != null) {
                                    totalCount += jsonMyActInfoData.getActcount();
                                }

                                if (jsonMyActInfoData != null) {
                                    if (jsonMyActInfoData.getData() != null) {
                                        ArrayList<ActSimpleInfo> jsonMyActInfoList = jsonMyActInfoData.getData();
                                        if (jsonMyActInfoList != null && jsonMyActInfoList.size() > 0) {
                                            joinedActs.addAll(jsonMyActInfoList);
                                        }
                                    }
                                    // The server's page number replaces the value set by the
                                    // refresh listener.
                                    ActListFragment.this.page = jsonMyActInfoData.getPage();

                                    int pageCount = jsonMyActInfoData.getPagecount();
                                    // Message 1 regroups and redraws whenever any act list has
                                    // items, including items kept from earlier pages.
                                    if ((joinedActs != null && joinedActs.size() > 0)
                                            || (signedActs != null && signedActs.size() > 0)
                                            || (finishedActs != null && finishedActs.size() > 0)) {
                                        handler.sendEmptyMessage(1);
                                    }

                                    // When the reported page reaches pagecount, message 2 is sent
                                    // after message 1 and both are handled in order; e.g. page 3
                                    // with pagecount 3 sends 1 then 2.
                                    if (ActListFragment.this.page >= pageCount) {
                                        handler.sendEmptyMessage(2);
                                    }
                                } else {
                                    // A success status without a data object is treated like a
                                    // failure: the page steps back and the refresh ends.
                                    if (page > 1)
                                        ActListFragment.this.page = page - 1;
                                    handler.sendEmptyMessage(0);
                                }
                            } else if (jsonResultMyActInfo != null) {
                                ToastUtil.showDefaultToast(getActivity(), jsonResultMyActInfo.getMessage(), Toast.LENGTH_SHORT);
                                resetPage();
                            }
                        }
                        LoadingDialog.dismissDialog();
                    }
                }
        );
    }

    /**
     * Bound to the looper of the thread that constructs the fragment. Message 0 ends the refresh
     * indicator, 1 regroups and redraws, 2 re-expands without regrouping, and 4 loads the page
     * held in the field again.
     */
    public Handler handler = new Handler() {

        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    refreshListView.onRefreshComplete();
                    break;
                case 1:
                    // totalCount is written only while sumView is blank, so once a response fills
                    // it, later responses leave it unchanged.
                    if (TextUtils.isEmpty(sumView.getText().toString().trim())) {
                        sumView.setText("" + totalCount);
                    }
                    groupByYear();
                    if (yearLabels != null && yearLabels.size() != 0) {
                        emptyView.setVisibility(View.GONE);
                        refreshListView.setVisibility(View.VISIBLE);
                        // Groups are collapsed before the adapter changes and expanded again after
                        // notifyDataSetChanged, so every year group, newly added ones included,
                        // ends up expanded.
                        int groupCnt = listView.getCount();
                        for (int i = 0; i < groupCnt; i++) {
                            listView.collapseGroup(i);
                        }
                        adapter.setYearLabels(yearLabels);
                        adapter.notifyDataSetChanged();
                        groupCnt = listView.getCount();
                        for (int i = 0; i < groupCnt; i++) {
                            listView.expandGroup(i);
                        }
                        refreshListView.onRefreshComplete();
                    } else {
                        // With no year labels the list is hidden and the empty prompt shown;
                        // onRefreshComplete is not called on this path.
                        refreshListView.setVisibility(View.GONE);
                        emptyView.setVisibility(View.VISIBLE);
                    }
                    break;
                case 2:
                    // Repeats case 1's visibility and expansion steps for the current yearLabels
                    // without regrouping or updating the adapter.
                    if (yearLabels != null && yearLabels.size() != 0) {
                        emptyView.setVisibility(View.GONE);
                        refreshListView.setVisibility(View.VISIBLE);
                        int groupCnt = listView.getCount();
                        for (int i = 0; i < groupCnt; i++) {
                            listView.collapseGroup(i);
                        }
                        groupCnt = listView.getCount();
                        for (int i = 0; i < groupCnt; i++) {
                            listView.expandGroup(i);
                        }
                        refreshListView.onRefreshComplete();
                    } else {
                        refreshListView.setVisibility(View.GONE);
                        emptyView.setVisibility(View.VISIBLE);
                    }
                    break;
                case 4:
                    loadMyActs(page, pageSize);
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Orders year keys for actsByYear, newest first and the empty key last.
     */
    class YearComparator implements Comparator {

        @Override
        public int compare(Object o, Object o1) {
            return compareYears((String) o, (String) o1);
        }

        /**
         * Compares the years as integers and returns 1 when lhs is the earlier one, so "2020"
         * against "2022" gives 1 and "2022" sorts first. An empty string sorts after any year, and
         * two empty strings are equal. A non-empty key that is not a number makes parseInt throw
         * NumberFormatException.
         */
        public int compareYears(String lhs, String rhs) {
            if (lhs.isEmpty() || rhs.isEmpty()) {
                return lhs.isEmpty() == rhs.isEmpty() ? 0 : lhs.isEmpty() ? 1 : -1;
            }
            int a1 = Integer.parseInt(lhs);
            int a2 = Integer.parseInt(rhs);
            return a1 < a2 ? 1 : a1 == a2 ? 0 : -1;
        }

    }

}
