/*
 * Shows a student's daily behavior records for one school year in a pull-to-refresh expandable
 * list, with tabs for the years before, at and after the base school year. The base year comes
 * from a server-time string. Picking a tab resets paging and loads page one, pulling down reloads,
 * and pulling up fetches the next page of ten. Each response is parsed with fastjson, appended to
 * the list the adapter displays, and sets the total score label. A sequence counter drops stale
 * responses, and a failure undoes the page increment.
 */
package com.dorbelor.pm.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.alibaba.fastjson.JSON;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshExpandableListView;
import com.pelnodor.mcrp_student.R;
import com.dorbelor.pm.adapter.DailyBehaviorAdapter;
import com.dorbelor.pm.main.MCRPStudentApplication;
import com.dorbelor.pm.models.DailyInfo;
import com.dorbelor.pm.models.DailyListInfo;
import com.dorbelor.pm.models.JsonDaily;
import com.dorbelor.pm.util.ApiClient;
import com.dorbelor.pm.util.DateUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * 日行为
 *
 */
public class DailyBehaviorFragment extends BaseFragment {

    private ExpandableListView listView;
    @Bind(R.id.expandable_listview) PullToRefreshExpandableListView expandable_listview;
    @Bind(R.id.tabbar_radiogroup) RadioGroup tabbar_radiogroup;
    @Bind(R.id.tabbar_first) RadioButton tabbar_first;
    @Bind(R.id.tabbar_second) RadioButton tabbar_second;
    @Bind(R.id.tabbar_third) RadioButton tabbar_third;
    @Bind(R.id.tv_total_score) TextView tv_total_score;

    /**
     * Set once by initSchoolYear; the three tabs are labelled and loaded as baseYear - 1, baseYear
     * and baseYear + 1.
     */
    private int baseYear;//基准学年

    private DailyBehaviorAdapter adapter;
    /**
     * One-based page number, reset to 1 on reload or tab change and lowered again by fail when a
     * later page does not load.
     */
    private int pageIndex = 1;
    private int schoolYear;//选中学年
    /**
     * Each request takes the next value, and its callbacks act only while it is still the latest,
     * so a reply for a tab left mid-request is ignored.
     */
    private int requestSeq;//最新请求序号

    /**
     * Holds the string returned by getServerTime(), which initSchoolYear parses as a date.
     */
    private String userId = "";

    /**
     * This list is passed to the adapter; every change to it is followed by notifyDataSetChanged.
     */
    private List<DailyInfo> dailyList = new ArrayList<DailyInfo>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = View.inflate(activity, R.layout.fragment_daily_behavior, null);
        ButterKnife.bind(this, view);
        // Must be read before onActivityCreated, which derives baseYear from this value.
        userId = MCRPStudentApplication.getInstance().getServerTime();
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        initSchoolYear();
        tabbar_first.setText((baseYear - 1) + "");
        tabbar_second.setText(baseYear + "");
        tabbar_third.setText((baseYear + 1) + "");

        listView = expandable_listview.getRefreshableView();

        expandable_listview.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ExpandableListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ExpandableListView> refreshView) {
                // Clearing before the request makes page one replace the list instead of being
                // appended to the old rows.
                pageIndex = 1;
                dailyList.clear();
                requestDailyList(schoolYear, pageIndex, 10);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ExpandableListView> refreshView) {
                // If this page fails, fail lowers pageIndex again so the next pull-up asks for the
                // same page.
                pageIndex++;
                requestDailyList(schoolYear, pageIndex, 10);
            }
        });

        tabbar_radiogroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {
                    case R.id.tabbar_first:
                        loadYear(baseYear - 1);
                        break;

                    case R.id.tabbar_second:
                        loadYear(baseYear);
                        break;

                    case R.id.tabbar_third:
                        loadYear(baseYear + 1);
                        break;

                    default:
                        break;
                }
            }
        });

        // The adapter is attached before the default tab is checked, because checking it fires the
        // listener, which loads data and notifies this adapter.
        adapter = new DailyBehaviorAdapter(activity, dailyList);
        listView.setAdapter(adapter);

        //默认获取本学年
        tabbar_second.setChecked(true);
    }

    /**
     * Collapses each group after new data so the list shows only headers; runs on every successful
     * page.
     */
    private void collapseAllGroups() {
        for (int i = 0; i < dailyList.size(); i++) {
            listView.collapseGroup(i);
        }
    }

    private void initSchoolYear() {
        Date dateTime = DateUtils.parseDate(userId);
        Calendar calendar  = Calendar.getInstance();
        calendar.setTime(dateTime);
        // Calendar.MONTH counts from 0, so 7 is August: month index 2 of year Y gives baseYear Y -
        // 1, month index 9 gives Y.
        if (calendar.get(Calendar.MONTH) <= 7) {   //九月之前仍属上一学年
            baseYear = calendar.get(Calendar.YEAR) - 1;
        } else {
            baseYear = calendar.get(Calendar.YEAR);
        }
    }

    public void loadYear(int year) {
        pageIndex = 1;
        schoolYear = year;
        dailyList.clear();
        // Restores pull-up, which a year with no further pages had turned off.
        expandable_listview.setMode(PullToRefreshBase.Mode.BOTH);
        requestDailyList(year, pageIndex, 10);
    }

    private void requestDailyList(int year, int page, int pageSize) {
        final int seq = ++requestSeq;
        ApiClient.getInstance().getDailyActions(MCRPStudentApplication.getCurrentUserId(),
                MCRPStudentApplication.getInstance().getSessionKey(), year, pageIndex, 10,
                new com.lidroid.xutils.http.callback.RequestCallBack<String>() {
            @Override
            public void onFailure(com.lidroid.xutils.exception.HttpException error, String msg) {
                if (seq != requestSeq) {
                    return;
                }
                fail();
            }

            @Override
            public void onSuccess(com.lidroid.xutils.http.ResponseInfo<String> res) {
                if (seq != requestSeq) {
                    return;
                }
                com.lidroid.xutils.util.LogUtils.i(res.result);
                JsonDaily jsonDaily = JSON.parseObject(res.result, JsonDaily.class);
                // Only status "1" counts as success; any other status, or a null data block, goes
                // to fail.
                if ("1".equals(jsonDaily.getStatus())) {
                    DailyListInfo listInfo = jsonDaily.getData();
                    if (listInfo != null) {
                        if (listInfo.getList().size() > 0) {
                            dailyList.addAll(listInfo.getList());
                        }
                        // With 10 rows a page and a total of 23, page 2 gives 20 < 23 so paging
                        // stays on, while page 3 gives 30 >= 23 and pull-up is turned off.
                        if (pageIndex * 10 >= listInfo.getTotal()) {
                            expandable_listview.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                        }
                        tv_total_score.setText(listInfo.getTotalScore() + "");
                        adapter.notifyDataSetChanged();
                        collapseAllGroups();
                        // Ends the spinner started by the pull gesture.
                        expandable_listview.onRefreshComplete();
                    } else {
                        fail();
                    }
                } else {
                    fail();
                }
            }
        });
    }

    private void fail() {
        // Never drops below 1, so a failed first page leaves paging at its start.
        if (pageIndex > 1) {
            pageIndex--;
        }
        adapter.notifyDataSetChanged();
        expandable_listview.onRefreshComplete();
    }
}
