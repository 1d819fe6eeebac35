/*
 * Shows a paged, pull-to-refresh list of circles requested with a fixed type of 1, and opens a
 * detail screen when a row is tapped. Pull gestures call loadCircles. Its callback appends results
 * to circles, replaces pageNumber with the server's page and turns off pull-up at the last page.
 * The adapter and row click listener are created on the first call to refreshCircleList, and later
 * calls only notify the adapter.
 */
package com.dorbelor.pm.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.alibaba.fastjson.JSON;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.pelnodor.mcrp_student.R;
import com.dorbelor.pm.activity.SchoolClubDetailActivity;
import com.dorbelor.pm.activity.SchoolClubNewSearchActivity;
import com.dorbelor.pm.adapter.SchoolClubAdapter;
import com.dorbelor.pm.main.MCRPStudentApplication;
import com.dorbelor.pm.models.Circle;
import com.dorbelor.pm.models.JsonCircleList;
import com.dorbelor.pm.models.JsonResultCircleList;
import com.dorbelor.pm.util.ApiClient;
import com.dorbelor.pm.util.LoadingDialog;
import com.dorbelor.pm.util.QrScanHelper;
import cn.zenlatra.media.ToastUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 校园社团列表
 *
 */
public class SchoolClubSearchFragment extends BaseFragment implements View.OnClickListener {
    @Bind(R.id.pull_refresh_listview)
    PullToRefreshListView listView;

    private BaseAdapter listAdapter;
    private List<Circle> circles = new ArrayList<Circle>();
    /**
     * One-based page index. Pull-up advances it before the request, success replaces it with the
     * server's page, and failure steps it back.
     */
    private int pageNumber = 1;
    private int type = 1;

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = View.inflate(activity, R.layout.activity_club_search2, null);
        ButterKnife.bind(this, view);
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> pullToRefreshBase) {
                // onSuccess always appends, so a pull-down empties circles and redraws the list
                // before it requests page 1. Setting both modes undoes the pull-down-only mode set
                // at the last page.
                pageNumber = 1;
                circles.clear();
                refreshCircleList();
                listView.setMode(PullToRefreshBase.Mode.BOTH);
                loadCircles(pageNumber, type, 10);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> pullToRefreshBase) {
                pageNumber++;
                loadCircles(pageNumber, type, 10);
            }
        });
        // The first page is requested at once; the adapter does not exist until refreshCircleList
        // runs.
        loadCircles(pageNumber, type, 10);
    }

    @OnClick(R.id.tv_search)
    public void goSearch(View view) {
        startActivity(new Intent(activity, SchoolClubNewSearchActivity.class));
        MCRPStudentApplication.getInstance().applyLeftTransition(activity);
    }

    /**
     * pageNumber is the one-based page and type the circle type; page carries the page size, 10
     * from every caller. Inside the callback, pageNumber means the requested page and
     * SchoolClubSearchFragment.this.pageNumber means the field.
     */
    private void loadCircles(int pageNumber, int type, int page) {
        ApiClient.getInstance().listCirclesByCreateTime(MCRPStudentApplication.getCurrentUserId(),
                MCRPStudentApplication.getInstance().getSessionKey(), MCRPStudentApplication.getInstance().getDcode(),
                pageNumber, type, page, new com.lidroid.xutils.http.callback.RequestCallBack<String>() {
                    @Override
                    public void onStart() {
                        // The loading dialog is shown for every request, including pull-ups on a
                        // filled list.
                        LoadingDialog.show(activity, "正在加载数据...");
                    }

                    @Override
                    public void onCancelled() {
                        super.onCancelled();
                        LoadingDialog.dismissDialog();
                        rollbackPage();
                    }

                    @Override
                    public void onFailure(com.lidroid.xutils.exception.HttpException error, String msg) {
                        com.lidroid.xutils.util.LogUtils.i("ExceptionCode : " + error.getExceptionCode() + "; msg : " + msg);
                        LoadingDialog.dismissDialog();
                        rollbackPage();
                    }

                    /**
                     * 回滚页码
                     */
                    public void rollbackPage() {
                        // A failed request for page 4 sets the field back to 3, and a failed
                        // page-1 request leaves it at 1. The refresh indicator is stopped either
                        // way.
                        if (pageNumber > 1) {
                            SchoolClubSearchFragment.this.pageNumber = pageNumber - 1;
                        }
                        listView.onRefreshComplete();
                    }

                    @Override
                    public void onSuccess(com.lidroid.xutils.http.ResponseInfo<String> responseinfo) {
                        com.lidroid.xutils.util.LogUtils.i("requestCircleOfNewData : " + responseinfo.result);
                        if (responseinfo != null && !TextUtils.isEmpty(responseinfo.result)) {
                            JsonResultCircleList jsonResultCircleList = JSON.parseObject(responseinfo.result, JsonResultCircleList.class);

                            // A status of "1" means the body carries a data block. Any other
                            // parsed status shows the server's message and rolls the page back.
                            if (jsonResultCircleList != null && jsonResultCircleList.getStatus().equals("1")) {//状态为1时解析数据
                                JsonCircleList mJsonCircleList = jsonResultCircleList.getData();
                                if (mJsonCircleList != null) {
                                    ArrayList<Circle> mCircleList = mJsonCircleList.getData();
                                    SchoolClubSearchFragment.this.pageNumber = mJsonCircleList.getPage();
                                    int Pagecount = mJsonCircleList.getPagecount();

                                    // Rows are appended only when the page is non-empty; an empty
                                    // page leaves the list unchanged.
                                    if (mCircleList != null && mCircleList.size() > 0) {
                                        circles.addAll(mCircleList);
                                        refreshCircleList();
                                        listView.onRefreshComplete();
                                    }

                                    // Reaching the server's page count, or getting no data block
                                    // at all, shows the end-of-data toast and turns off pull-up
                                    // until the next pull-down.
                                    if (SchoolClubSearchFragment.this.pageNumber >= Pagecount) {
                                        ToastUtil.showDefaultToast(activity, "已加载完全部数据", Toast.LENGTH_SHORT);
                                        listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                                        listView.onRefreshComplete();
                                    }
                                } else {
                                    ToastUtil.showDefaultToast(activity, "已加载完全部数据", Toast.LENGTH_SHORT);
                                    listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                                    listView.onRefreshComplete();
                                }
                            } else if (jsonResultCircleList != null) {
                                ToastUtil.showDefaultToast(activity, jsonResultCircleList.getMessage(), Toast.LENGTH_SHORT);
                                rollbackPage();
                            }
                        }
                        // The indicator and the dialog are cleared on every path, including an
                        // empty body.
                        listView.onRefreshComplete();
                        LoadingDialog.dismissDialog();
                    }
                });
    }

    /**
     * 刷新列表
     */
    private void refreshCircleList() {
        // The first call creates the adapter over circles and registers the row click listener;
        // later calls only notify the adapter.
        if (listAdapter != null) {
            listAdapter.notifyDataSetChanged();
        } else {
            listAdapter = new SchoolClubAdapter(activity, circles);
            listView.setAdapter(listAdapter);
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                    Intent intent = new Intent(activity, SchoolClubDetailActivity.class);
                    // The position counts the list's header views, so it is shifted back into
                    // circles. With one header, position 1 opens circles.get(0).
                    intent.putExtra("Circle_Id", circles.get(i - ((ListView) adapterView).getHeaderViewsCount()).getId());
                    startActivity(intent);
                    MCRPStudentApplication.getInstance().applyLeftTransition(activity);
                }
            });
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // A tap on rightImg opens the QR capture screen through QrScanHelper, with the app's
            // left transition.
            case R.id.rightImg:
                QrScanHelper.openCaptureActivity(activity);
                MCRPStudentApplication.getInstance().applyLeftTransition(activity);
                break;
        }
    }
}
