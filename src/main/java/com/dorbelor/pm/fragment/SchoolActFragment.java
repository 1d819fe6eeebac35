/*
 * Shows a paged, pull-to-refresh list of activities filtered by a type id and a time id, and opens
 * a detail screen when a row is tapped. Pull gestures and filter picks all call loadActivities.
 * Its callback updates the shared page field and actList, then posts a message code to handler.
 * The handler stops the refresh indicator, rebinds the adapter or turns off pull-up at the last
 * page. The filter popup is built on first use, and its grid items come from LoadFilterTask.
 */
package com.dorbelor.pm.fragment;

import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.alibaba.fastjson.JSON;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.pelnodor.mcrp_student.R;
import com.tonicartos.widget.stickygridheaders.StickyGridHeadersGridView;
import com.dorbelor.pm.activity.ActDetailActivity;
import com.dorbelor.pm.activity.SearchDialogActivity;
import com.dorbelor.pm.adapter.IconGridAdapter;
import com.dorbelor.pm.adapter.SchoolActAdapter;
import com.dorbelor.pm.main.MCRPStudentApplication;
import com.dorbelor.pm.models.ActDetailInfo;
import com.dorbelor.pm.models.ToolsTypeIconItem;
import com.dorbelor.pm.models.JsonActDetailList;
import com.dorbelor.pm.models.JsonResultActDetailList;
import com.dorbelor.pm.util.ApiClient;
import com.dorbelor.pm.util.LoadingDialog;
import cn.zenlatra.media.DisplayUtils;
import com.dorbelor.pm.util.DrawableUtil;
import cn.zenlatra.media.ToastUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 校园活动列表
 *
 */
public class SchoolActFragment extends BaseFragment implements View.OnClickListener, AdapterView.OnItemClickListener {
    @Bind(R.id.search)
    RelativeLayout searchIv;
    @Bind(R.id.pull_refresh_listview)
    PullToRefreshListView mPullRefreshListview;
    @Bind(R.id.btn_select)
    TextView tv_select;

    private SchoolActAdapter adapter;
    /**
     * These are the current filter ids sent with every request. The defaults 400 and 4 are paired
     * with the first and last entries of filterNames, and loadActivities treats exactly this pair
     * as the unfiltered query.
     */
    private int type = 400, time = 4;
    private List<ActDetailInfo> actList = new ArrayList<ActDetailInfo>();
    /**
     * One-based page index. Pull-up increments it before the request, success replaces it with the
     * server's page, and rollbackPage steps it back on failure.
     */
    private int page = 1;

    private String[] typeNames = new String[]{"比赛", "表演", "讲座", "学习", "公益", "其他", "全部"};
    private String[] timeNames = new String[]{"今天", "明天", "周末", "全部"};
    /**
     * filterNames and filterIds are read by the same index in LoadFilterTask, so they must stay
     * the same length. The first typeNames.length (7) entries form the type section and the last
     * four form the time section.
     */
    private String[] filterNames = new String[]{"全部", "比赛", "表演", "讲座", "学习", "公益", "其他", "今天", "明天", "周末", "全部"};
    private Integer[] filterIds = new Integer[]{400, 401, 402, 403, 404, 405, 406, 1, 2, 3, 4};
    private Integer[] timeIds = new Integer[]{1, 2, 3, 4};
    /**
     * True when the current load started from page 1 (a pull-down or a filter pick) and false
     * after a pull-up. Handler message 2 reads it.
     */
    private boolean refreshing = false;

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = View.inflate(activity, R.layout.fragment_school_act, null);
        // This fills the @Bind fields, which onActivityCreated uses right away.
        ButterKnife.bind(this, view);
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        searchIv.setOnClickListener(this);
        tv_select.setBackgroundDrawable(DrawableUtil.getRoundRectDrawable(Color.parseColor("#00AAFF"), DisplayUtils.dpToPx(activity, 5)));

        mPullRefreshListview.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> pullToRefreshBase) {
                page = 1;
                refreshing = true;
                // Restores pull-up, which message 2 switches off at the last page, so a fresh list
                // can page again.
                mPullRefreshListview.setMode(PullToRefreshBase.Mode.BOTH);
                loadActivities(type, time, page, 10);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> pullToRefreshBase) {
                page++;
                refreshing = false;
                loadActivities(type, time, page, 10);
            }
        });
        adapter = new SchoolActAdapter(activity, actList);
        mPullRefreshListview.setAdapter(adapter);
        mPullRefreshListview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // The position counts the list's header views, so it is shifted back into actList.
                // With one header, position 1 maps to actList index 0.
                ActDetailInfo actDetailInfo = actList.get(i - ((ListView) adapterView).getHeaderViewsCount());
                Intent intent = new Intent(activity, ActDetailActivity.class);
                intent.putExtra("actid", actDetailInfo.getId());
                startActivity(intent);
                MCRPStudentApplication.getInstance().applyLeftTransition(activity);
            }
        });
        loadActivities(type, time, page, 10);
    }

    /**
     * Fetches one page: stype and time are filter ids, page is the one-based page and pageNumber
     * is the page size. Inside the callback, page means this requested page, while
     * SchoolActFragment.this.page is the field.
     */
    private void loadActivities(int stype, int time, int page, int pageNumber) {
        ApiClient.getInstance().listHotActivities(MCRPStudentApplication.getInstance().getCurrentUserId(), MCRPStudentApplication.getInstance().getSessionKey(),
                MCRPStudentApplication.getInstance().getDcode(), stype, time, page, pageNumber, new com.lidroid.xutils.http.callback.RequestCallBack<String>() {
                    @Override
                    public void onStart() {
                        super.onStart();
                        // The blocking dialog appears only while the list is empty, so a pull-up
                        // on a filled list shows just the pull indicator.
                        if (activity != null && !activity.isFinishing() && (actList == null || actList.size() < 1)) {
                            LoadingDialog.show(activity, "正在加载数据...");
                        }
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
                        // Works from the requested page: a failed request for page 3 sets the
                        // field to 2, and a failed page-1 request leaves it unchanged. Message 0
                        // then stops the indicator.
                        if (page > 1) {
                            SchoolActFragment.this.page = (page - 1);
                        }
                        handler.sendEmptyMessage(0);
                    }

                    @Override
                    public void onSuccess(com.lidroid.xutils.http.ResponseInfo<String> responseinfo) {
                        com.lidroid.xutils.util.LogUtils.i("requestlistHotTimeActivityData : " + responseinfo.result);
                        if (responseinfo != null && !TextUtils.isEmpty(responseinfo.result)) {
                            // A status of "1" marks a usable result. Any other parsed status shows
                            // the server's message and rolls the page back.
                            JsonResultActDetailList jsonResultActDetailList = JSON.parseObject(responseinfo.result, JsonResultActDetailList.class);
                            if (jsonResultActDetailList != null && jsonResultActDetailList.getStatus().equals("1")) {//状态为1时解析数据
                                JsonActDetailList mJsonActDetailList = jsonResultActDetailList.getData();//获得活动信息
                                if (mJsonActDetailList != null) {
                                    ArrayList<ActDetailInfo> mActList = mJsonActDetailList.getData();
                                    SchoolActFragment.this.page = mJsonActDetailList.getPage();
                                    int Pagecount = mJsonActDetailList.getPagecount();

                                    if (mActList != null && mActList.size() > 0) {
                                        // Only a page-1 response replaces the rows; later pages
                                        // are appended. An empty page just stops the indicator
                                        // with message 0.
                                        if (page == 1) {
                                            actList.clear();
                                        }
                                        actList.addAll(mActList);
                                        handler.sendEmptyMessage(1);
                                    } else {
                                        handler.sendEmptyMessage(0);
                                    }

                                    try {
                                        // Only on page 1 of the unfiltered query is every stored
                                        // ActDetailInfo row deleted from the user database. A
                                        // DbException here is only printed and does not stop the
                                        // list update.
                                        if (page == 1 && stype == 400 && time == 4) {
                                            MCRPStudentApplication.getUserDb().deleteAll(ActDetailInfo.class);
                                            if (mActList != null) {
                                                mActList.size();
                                            }
                                        }
                                    } catch (com.lidroid.xutils.exception.DbException e) {
                                        e.printStackTrace();
                                    }

                                    // Message 2 is queued after any message 1, so the rows are
                                    // shown before pull-up is turned off. A missing data block is
                                    // handled the same way.
                                    if (SchoolActFragment.this.page >= Pagecount) {
                                        handler.sendEmptyMessage(2);
                                    }
                                } else {
                                    handler.sendEmptyMessage(2);
                                }
                            } else if (jsonResultActDetailList != null) {
                                ToastUtil.showDefaultToast(activity, jsonResultActDetailList.getMessage(), Toast.LENGTH_SHORT);
                                rollbackPage();
                            }
                        }
                        // Reached on every path, including an empty body or a non-"1" status.
                        LoadingDialog.dismissDialog();
                    }
                });
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.search:
                startActivity(new Intent(activity, SearchDialogActivity.class));
                MCRPStudentApplication.getInstance().applyLeftTransition(activity);
                break;
            default:
                break;
        }
    }

    @OnClick(R.id.btn_select)
    public void btn_select(View v) {
        // Shows the up arrow while the popup is open; the popup's dismiss listener puts back the
        // down arrow.
        tv_select.setCompoundDrawablesWithIntrinsicBounds(null, null, activity.getResources().getDrawable(R.drawable.ic_club_up), null);
        showFilterPopup(v);
    }

    /**
     * 显示过滤弹出层
     *
     * @param anchorView 弹出层锚点
     */
    private void showFilterPopup(View anchorView) {
        // The popup is created once and reused. Because it is focusable and outside-touchable, a
        // tap outside closes it and fires onDismiss.
        if (popupWindow == null) {
            popupWindow = new PopupWindow(activity);
            int w = getResources().getDisplayMetrics().widthPixels;
            popupWindow.setBackgroundDrawable(getResources().getDrawable(R.color.background_color_bg));
            popupWindow.setWidth(w);
            popupWindow.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
            popupWindow.setFocusable(true);
            popupWindow.setOutsideTouchable(true);

            popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    com.lidroid.xutils.util.LogUtils.i("我要消失了");
                    resetSelectArrow();
                }
            });
        }

        // The filter view is inflated once. Grid taps go to this fragment's onItemClick, and the
        // grid has no adapter until LoadFilterTask finishes.
        if (filterView == null) {
            filterView = View.inflate(activity, R.layout.fragment_newest_any_time_layout, null);
            gridView = (StickyGridHeadersGridView) filterView.findViewById(R.id.newest_any_gridview);
            gridView.setOnItemClickListener(this);
            new LoadFilterTask().execute(new String[0]);
        }
        popupWindow.setContentView(filterView);
        popupWindow.showAsDropDown(anchorView, 0, DisplayUtils.dpToPx(activity, 10.0f));
    }


    private StickyGridHeadersGridView gridView;
    private IconGridAdapter filterAdapter;
    private View filterView;
    private PopupWindow popupWindow;

    private void dismissFilterPopup() {
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
    }

    // 筛选条件点击事件
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // filterAdapter is null until LoadFilterTask has run, so earlier taps are ignored. Section
        // 0 items set the type id, other items set the time id, and the other filter keeps its
        // value.
        if (filterAdapter != null) {
            ToolsTypeIconItem mIconDataItem = (ToolsTypeIconItem) filterAdapter.getItem(position);
            if (mIconDataItem != null) {
                if (mIconDataItem.getSection() == 0) {
                    type = mIconDataItem.getId();
                } else {
                    time = mIconDataItem.getId();
                }
                refreshing = true;
                // Clearing actList and posting message 1 empties the shown list at once. Ending
                // any running refresh and restoring both pull directions prepares the list for the
                // new page-1 load.
                actList.clear();
                filterAdapter.setSelectedIds(type, time);
                handler.sendEmptyMessage(1);
                mPullRefreshListview.onRefreshComplete();
                mPullRefreshListview.setMode(PullToRefreshBase.Mode.BOTH);
                // Page 1 is passed directly and the page field is not reset here; the field
                // changes only when the server responds successfully.
                loadActivities(type, time, 1, 10);
                dismissFilterPopup();
                com.lidroid.xutils.util.LogUtils.i("mIconDataItem =    " + mIconDataItem.getName() + ", id = " + mIconDataItem.getId());
            }
        }
    }

    /**
     * Builds the filter items in the background and attaches the adapter in onPostExecute. It is
     * started once, from showFilterPopup, with an empty String array.
     */
    private class LoadFilterTask extends AsyncTask {
        private List<ToolsTypeIconItem> filterItems = new ArrayList<ToolsTypeIconItem>();
        private int categoryIndex = 0;
        private String[] categoryNames = new String[]{"类型", "时间"};

        @Override
        protected Object doInBackground(Object[] objects) {
            return buildFilterItems((String[]) objects);
        }

        protected String buildFilterItems(String... args) {
            // After index typeNames.length - 1 (6) the section index moves from 0 to 1. Items 0-6
            // get header categoryNames[0] and items 7-10 get categoryNames[1].
            for (int i = 0; i < filterNames.length; i++) {
                ToolsTypeIconItem mDataItem = new ToolsTypeIconItem(categoryNames[categoryIndex], filterNames[i], filterIds[i], categoryIndex);
                filterItems.add(mDataItem);
                if (i == typeNames.length - 1) {
                    categoryIndex++;
                }
            }
            // The result is null; bindFilterAdapter ignores it and reads filterItems instead.
            return null;
        }

        @Override
        protected void onPostExecute(Object o) {
            bindFilterAdapter((String) o);
        }

        protected void bindFilterAdapter(String result) {
            com.lidroid.xutils.util.LogUtils.i("异步操作执行结束");

            // AsyncTask runs onPostExecute on the main thread after doInBackground returns, so
            // filterItems is complete here.
            filterAdapter = new IconGridAdapter(activity, filterItems);
            gridView.setAdapter(filterAdapter);
        }
    }

    /**
     * Built when the fragment is constructed, so it uses that thread's looper. Message 0 stops the
     * indicator, 1 also rebinds actList, and 2 marks the end of the data.
     */
    public Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    mPullRefreshListview.onRefreshComplete();
                    break;
                case 1://刷新列表
                    mPullRefreshListview.onRefreshComplete();
                    adapter.setItems(actList);
                    adapter.notifyDataSetChanged();
                    break;
                case 2://加载完全部数据
                    // After a page-1 load the adapter gets actList again, even when no message 1
                    // came first; a pull-up that reaches the end skips this.
                    if (refreshing) {
                        adapter.setItems(actList);
                        adapter.notifyDataSetChanged();
                    }
                    ToastUtil.showDefaultToast(activity, "已加载完全部数据", Toast.LENGTH_SHORT);
                    // Pull-up stays off until a pull-down or a filter pick sets the mode back to
                    // BOTH.
                    mPullRefreshListview.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                    mPullRefreshListview.onRefreshComplete();
                    break;
                default:
                    break;
            }
        }

    };

    private void resetSelectArrow() {
        tv_select.setCompoundDrawablesWithIntrinsicBounds(null, null, activity.getResources().getDrawable(R.drawable.ic_club_down), null);
    }
}
