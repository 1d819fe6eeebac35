/*
 * Shows a paged, pull-to-refresh list of campus activities loaded from the server and filtered by
 * a type id and a time id picked from a dropdown grid. loadActivities sends the request, and its
 * callback updates the shared activities list and pageNumber, then posts codes to uiHandler. Those
 * codes end the refresh animation, redraw the adapter, or stop pull-up once the last page arrives.
 * Pull-down reloads page 1, pull-up asks for the next page, and picking a filter clears the list
 * and reloads page 1. The popup and its grid are built once and reused, and TypeFilterTask or
 * TimeFilterTask fills the grid with items whose section says which filter they set.
 */
package com.dorbelor.pm.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.pelnodor.mcrp_student.R;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.dorbelor.pm.adapter.IconGridAdapter;
import com.dorbelor.pm.adapter.SchoolActAdapter;
import com.dorbelor.pm.main.MCRPStudentApplication;
import com.dorbelor.pm.models.ActDetailInfo;
import com.dorbelor.pm.models.ToolsTypeIconItem;
import com.dorbelor.pm.models.JsonActDetailList;
import com.dorbelor.pm.models.JsonResultActDetailList;
import com.dorbelor.pm.util.ApiClient;
import com.dorbelor.pm.util.AppConstants;
import com.dorbelor.pm.util.LoadingDialog;
import cn.zenlatra.media.ToastUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 校园活动界面
 */
public class SchoolActActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {

    /**
     * Created on the first filter tap and reused after that; its content is always filterView.
     */
    private PopupWindow popupWindow;
    private GridView filterGridView;
    /**
     * Holds the item set of whichever filter task finished last, and onItemClick reads the tapped
     * item from it.
     */
    private IconGridAdapter filterAdapter;
    private View filterView;

    @Bind(R.id.topbar_title)
    TextView topbarTitle;
    @Bind(R.id.leftButton)
    Button leftButton;
    @Bind(R.id.rightButton)
    Button rightButton;
    @Bind(R.id.search)
    ImageView searchIv;

    @Bind(R.id.pull_refresh_listview)
    PullToRefreshListView mPullRefreshListview;

    private SchoolActAdapter activityAdapter;
    /**
     * The same list instance is handed to the adapter in initAdapter, so it must be changed in
     * place with clear and addAll; a new list assigned here would leave the adapter showing the
     * old one.
     */
    private List<ActDetailInfo> activities = new ArrayList<>();

    /**
     * Page last requested: pull-up raises it before the request, finishRequest steps it back for
     * pages above 1, and a successful response overwrites it with the server's page.
     */
    private int pageNumber = 1;
    /**
     * True for pull-down and filter reloads and false for pull-up; message 2 redraws the adapter
     * only when it is true.
     */
    private boolean refreshing = false;

    //时间和类型的默认
    private int selectedTypeId = 400;
    /**
     * Both defaults are the last entries of typeIds and timeIds, which pair with the "全部" labels.
     */
    private int selectedTimeId = 4;
    @Bind(R.id.type)
    TextView mType;
    @Bind(R.id.time)
    TextView mTime;
    @Bind(R.id.type_icon)
    ImageView mTypeIcon;
    @Bind(R.id.time_icon)
    ImageView mTimeIcon;
    /**
     * Labels and ids are parallel arrays read with the same index by the filter tasks, so their
     * lengths must match: 7 and 7 for type, 4 and 4 for time.
     */
    private String[] typeLabels = {"比赛", "表演", "讲座", "学习", "公益", "其他", "全部"};
    private String[] timeLabels = {"今天", "明天", "周末", "全部"};
    private Integer[] typeIds = {401, 402, 403, 404, 405, 406, 400};
    private Integer[] timeIds = {1, 2, 3, 4};

    /**
     * Message codes: 0 only ends the refresh animation, 1 ends it and redraws the list, 2 reports
     * that no pages are left.
     */
    public Handler uiHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    mPullRefreshListview.onRefreshComplete();
                    break;
                case 1:
                    mPullRefreshListview.onRefreshComplete();
                    activityAdapter.notifyDataSetChanged();
                    break;
                case 2:// 已全部加载完成
                    if (refreshing) {
                        activityAdapter.notifyDataSetChanged();
                    }
                    ToastUtil.showDefaultToast(SchoolActActivity.this, "已加载完全部数据", Toast.LENGTH_SHORT);
                    // PULL_FROM_START turns off pull-up so no further page can be asked for;
                    // pull-down and a filter pick set BOTH again.
                    mPullRefreshListview.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                    mPullRefreshListview.onRefreshComplete();
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_school_act);
        ButterKnife.bind(this);

        rightButton.setVisibility(View.VISIBLE);
        rightButton.setBackgroundResource(R.drawable.ic_lost_me);
        rightButton.setText("我的");
        rightButton.setOnClickListener(this);
        topbarTitle.setText("校园活动");
        leftButton.setOnClickListener(this);
        searchIv.setOnClickListener(this);
        // OnRefreshListener2 gives separate callbacks for each pull direction, which lets the two
        // paging cases differ.
        mPullRefreshListview.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                pageNumber = 1;
                refreshing = true;
                mPullRefreshListview.setMode(PullToRefreshBase.Mode.BOTH);
                // Every request uses a page size of 10.
                loadActivities(selectedTypeId, selectedTimeId, pageNumber, 10);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                pageNumber += 1;
                refreshing = false;
                loadActivities(selectedTypeId, selectedTimeId, pageNumber, 10);
            }
        });
        // Runs before the first load because handler codes 1 and 2 call
        // activityAdapter.notifyDataSetChanged.
        initAdapter();
        loadActivities(selectedTypeId, selectedTimeId, pageNumber, 10);
    }

    /**
     * 加载活动列表
     *
     * @param type 活动的类别
     * @param time 活动的时间
     */
    private void loadActivities(final int type, final int time, final int page, final int number) {
        // Sends the current user id, session key and dcode with the filter and paging values; page
        // is captured as final so each callback works with the page it asked for, not the changing
        // field.
        ApiClient apiClient = ApiClient.getInstance();
        MCRPStudentApplication.getInstance();
        apiClient.listHotActivities(MCRPStudentApplication.getCurrentUserId(), MCRPStudentApplication.getInstance().getSessionKey(), MCRPStudentApplication.getInstance().getDcode(), type, time, page, number, new RequestCallBack<String>() {

            @Override
            public void onStart() {
                super.onStart();
                if (SchoolActActivity.this != null && !SchoolActActivity.this.isFinishing()) {
                    // The dialog appears only while the list is empty, as on the first load or
                    // after a filter pick clears it; pulls keep the current rows visible.
                    if (activities == null || activities.size() < 1) {
                        LoadingDialog.show(SchoolActActivity.this, "正在加载数据...");
                    }
                }

            }

            @Override
            public void onCancelled() {
                super.onCancelled();
                LoadingDialog.dismissDialog();
                finishRequest();
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                com.lidroid.xutils.util.LogUtils.i("ExceptionCode : " + error.getExceptionCode() + "; msg : " + msg);

                LoadingDialog.dismissDialog();
                finishRequest();
            }

            // Ends a request that brought no rows and steps pageNumber back one page, so the next
            // pull-up asks for the same page again; for example, a failed pull-up from 2 to 3
            // leaves 2, and the next pull-up asks for 3 again. Page 1 is left as it is.
            public void finishRequest(){
                if (page > 1) {
                    pageNumber = page - 1;
                }
                uiHandler.sendEmptyMessage(0);
            }

            @Override
            public void onSuccess(com.lidroid.xutils.http.ResponseInfo<String> responseinfo) {
                com.lidroid.xutils.util.LogUtils.i("requestlistHotTimeActivityData : " + responseinfo.result);
                if (responseinfo != null && !TextUtils.isEmpty(responseinfo.result)) {
                    JsonResultActDetailList jsonResultActDetailList = com.alibaba.fastjson.JSON.parseObject(responseinfo.result, JsonResultActDetailList.class);
                    // Status "1" marks success; any other status shows the server's message and
                    // ends the refresh through finishRequest.
                    if (jsonResultActDetailList != null && jsonResultActDetailList.getStatus().equals("1")) {
                        JsonActDetailList mJsonActDetailList = jsonResultActDetailList.getData();
                        if (mJsonActDetailList != null) {

                            ArrayList<ActDetailInfo> mActList = mJsonActDetailList.getData();

                            // The page number is taken from the response, replacing the local
                            // counter.
                            pageNumber = mJsonActDetailList.getPage();
                            int Pagecount = mJsonActDetailList.getPagecount();

                            if (mActList != null
                                    && mActList.size() > 0) {
                                // Page 1 replaces the rows and later pages append: page 1 with 10
                                // rows followed by page 2 with 4 rows gives 14 rows.
                                if (page == 1) {
                                    activities.clear();
                                }
                                activities.addAll(mActList);
                                // An empty page still ends the refresh through code 0; whether
                                // more pages remain is decided below from the page count.
                                uiHandler.sendEmptyMessage(1);
                            } else {
                                uiHandler.sendEmptyMessage(0);
                            }
                            try {
                                // Only for page 1 with both filters on their "全部" defaults, the
                                // stored ActDetailInfo rows in the user database are deleted; a
                                // DbException is printed and the list update goes on.
                                if (page == 1 && type == 400 && time == 4){
                                    MCRPStudentApplication.getUserDb().deleteAll(ActDetailInfo.class);

                                    if (mActList != null)
                                        mActList.size();
                                }
                            } catch (com.lidroid.xutils.exception.DbException e) {
                                e.printStackTrace();
                            }

                            // When the returned page reaches the page count, code 2 follows code
                            // 1: page 3 of 3 stops pull-up, and so does page 1 when the count is
                            // 0.
                            if (pageNumber >= Pagecount) {
                                uiHandler.sendEmptyMessage(2);
                            }
                        } else {
                            // A response without a data object is treated as having no more data.
                            uiHandler.sendEmptyMessage(2);
                        }
                    } else if (jsonResultActDetailList != null) {
                        ToastUtil.showDefaultToast(SchoolActActivity.this, jsonResultActDetailList.getMessage(), Toast.LENGTH_SHORT);
                        finishRequest();
                    }
                }
                // Runs on every success path, whatever the status.
                LoadingDialog.dismissDialog();
            }
        });
    }

    private void initAdapter() {
        // Later calls only redraw; the adapter, header and click listener are set up once.
        if (activityAdapter != null) {
            activityAdapter.notifyDataSetChanged();
        } else {
            activityAdapter = new SchoolActAdapter(SchoolActActivity.this, activities);
            // The empty header takes row 0 of the ListView, so activity rows start at position 1.
            ViewStub viewStub = new ViewStub(this);
            ((ListView) mPullRefreshListview.getRefreshableView()).addHeaderView(viewStub);
            mPullRefreshListview.setAdapter(activityAdapter);
            mPullRefreshListview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Subtracts the header row: tapping the first activity gives position 1, which
                    // is index 0.
                    ActDetailInfo actDetailInfo = activities.get(position - 1);
                    Intent intent = new Intent(SchoolActActivity.this, ActDetailActivity.class);
                    // ActDetailActivity receives the tapped activity's id under the "actid" key.
                    intent.putExtra("actid", actDetailInfo.getId());
                    startActivity(intent);
                    MCRPStudentApplication.getInstance().applyLeftTransition(SchoolActActivity.this);
                }
            });
        }
    }

    @Override
    public void onClick(View v) {
        // One listener serves the three top-bar views wired in onCreate, told apart by view id.
        switch (v.getId()) {
            case R.id.leftButton:
                finish();
                MCRPStudentApplication.getInstance().applyRightTransition(this);
                break;
            case R.id.search:
                startActivity(new Intent(this, SearchDialogActivity.class));
                MCRPStudentApplication.getInstance().applyLeftTransition(this);
                break;
            case R.id.rightButton:
                Intent intent = new Intent(this, ActWallActivity.class);
                // The "type" extra is set to AppConstants.SCHOOL_ACT_WALL.
                intent.putExtra("type", AppConstants.SCHOOL_ACT_WALL);
                startActivity(intent);
                MCRPStudentApplication.getInstance().applyLeftTransition(this);
                break;
        }
    }

    @OnClick(R.id.any_time)
    public void anyTime(View view) {
        // Both filters are reset first so that only the tapped one is highlighted; the popup's
        // dismiss listener resets them again when it closes.
        resetFilterColors();
        mTime.setTextColor(getResources().getColor(R.color.newest_any_pressed));
        mTimeIcon.setBackgroundResource(R.drawable.ic_select_down_click);
        showFilterPopup(view);
    }

    @OnClick(R.id.any_type)
    public void anyType(View view) {
        resetFilterColors();//清空颜色
        mType.setTextColor(getResources().getColor(R.color.newest_any_pressed));
        mTypeIcon.setBackgroundResource(R.drawable.ic_select_down_click);
        showFilterPopup(view);
    }


    private void showFilterPopup(View view) {

        if (popupWindow == null) {
            popupWindow = new PopupWindow(this);
            // The popup spans the full display width, and its height wraps the grid.
            int width = getWindowManager().getDefaultDisplay().getWidth();
            popupWindow.setBackgroundDrawable(getResources().getDrawable(R.color.background_color_bg));
            popupWindow.setWidth(width);
            popupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
            // With a background drawable set, focusable and outside-touchable let a tap outside
            // close the popup, and that runs onDismiss.
            popupWindow.setFocusable(true);
            popupWindow.setOutsideTouchable(true);
            popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    com.lidroid.xutils.util.LogUtils.i("我要消失了");
                    resetFilterColors();
                }
            });
        }
        if (filterView == null) {
            filterView = View.inflate(SchoolActActivity.this, R.layout.fragment_newest_any_time_layout, null);
            filterGridView = (GridView) filterView.findViewById(R.id.newest_any_gridview);
            filterGridView.setOnItemClickListener(SchoolActActivity.this);
        }

        // Each tap starts a new task because an AsyncTask runs only once; the popup is shown at
        // once, and the grid gets its new adapter only when the task's onPostExecute runs.
        switch (view.getId()) {

            case R.id.any_type://全部分类
                TypeFilterTask typeFilterTask = new TypeFilterTask();
                typeFilterTask.execute();

                break;
            case R.id.any_time://全部时间
                TimeFilterTask timeFilterTask = new TimeFilterTask();
                timeFilterTask.execute();

                break;
        }
        popupWindow.setContentView(filterView);
        popupWindow.showAsDropDown(view);
    }

    private void dismissPopup() {
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
    }


    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // filterAdapter stays null until a filter task has finished, so taps before then do
        // nothing.
        if (filterAdapter != null) {
            ToolsTypeIconItem mIconDataItem = (ToolsTypeIconItem) filterAdapter.getItem(position);
            if (mIconDataItem != null) {
                //section为0——分类
                if (mIconDataItem.getSection() == 0) {
                    mType.setText(mIconDataItem.getName());
                    // Section 0 sets the type id; any other section sets the time id.
                    selectedTypeId = mIconDataItem.getId();

                } else {
                    mTime.setText(mIconDataItem.getName());
                    selectedTimeId = mIconDataItem.getId();
                }
                // Clearing and redrawing first removes results of the old filter, and it makes the
                // loading dialog show because the list is empty; refreshing is true so code 2
                // still redraws.
                refreshing = true;
                activities.clear();
                uiHandler.sendEmptyMessage(1);
                mPullRefreshListview.onRefreshComplete();
                mPullRefreshListview.setMode(PullToRefreshBase.Mode.BOTH);
                // Page 1 is passed directly, and the pageNumber field is then set from the
                // response.
                loadActivities(selectedTypeId, selectedTimeId, 1, 10);
                dismissPopup();

                com.lidroid.xutils.util.LogUtils.i("mIconDataItem =    " + mIconDataItem.getName() + ", id = " + mIconDataItem.getId());
            }
        }
    }

    /**
     * 重置点击箭头和TextView的颜色
     */
    private void resetFilterColors() {
        mType.setTextColor(getResources().getColor(R.color.newest_any_normol));
        mTypeIcon.setBackgroundResource(R.drawable.ic_select_down_normol);
        mTime.setTextColor(getResources().getColor(R.color.newest_any_normol));
        mTimeIcon.setBackgroundResource(R.drawable.ic_select_down_normol);
    }

    /**
     * Builds one type item per label, with section 0 so onItemClick updates the type filter.
     */
    private class TypeFilterTask extends AsyncTask<String, String, String> {

        private List<ToolsTypeIconItem> items = new ArrayList<ToolsTypeIconItem>();

        @Override
        protected String doInBackground(String... params) {
            ToolsTypeIconItem mDataItem = null;
            for (int i = 0; i < typeLabels.length; i++) {
                mDataItem = new ToolsTypeIconItem();
                mDataItem.setName(typeLabels[i]);
                mDataItem.setId(typeIds[i]);
                mDataItem.setSection(0);
                items.add(mDataItem);
            }
            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            //执行完之后，调用的方法
            com.lidroid.xutils.util.LogUtils.i("异步操作执行结束");

            // The new adapter replaces the grid contents and becomes the one onItemClick reads.
            filterAdapter = new IconGridAdapter(SchoolActActivity.this, items);
            filterGridView.setAdapter(filterAdapter);

        }
    }

    /**
     * Same as TypeFilterTask but for time labels, with section 1 so onItemClick updates the time
     * filter.
     */
    private class TimeFilterTask extends AsyncTask<String, String, String> {

        private List<ToolsTypeIconItem> items = new ArrayList<ToolsTypeIconItem>();

        @Override
        protected String doInBackground(String... params) {
            ToolsTypeIconItem mDataItem = null;
            for (int i = 0; i < timeLabels.length; i++) {
                mDataItem = new ToolsTypeIconItem();
                mDataItem.setName(timeLabels[i]);
                mDataItem.setId(timeIds[i]);
                mDataItem.setSection(1);
                items.add(mDataItem);
            }
            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            //执行完之后，调用的方法
            com.lidroid.xutils.util.LogUtils.i("异步操作执行结束");

            // Replaces the grid contents with the time items, and onItemClick then reads from this
            // adapter.
            filterAdapter = new IconGridAdapter(SchoolActActivity.this, items);
            filterGridView.setAdapter(filterAdapter);

        }
    }
}
