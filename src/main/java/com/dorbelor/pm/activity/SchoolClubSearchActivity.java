/*
 * Shows a paged, pull-to-refresh list of clubs fetched from the server, plus top-bar entries for
 * going back, scanning a QR code and opening a search screen. onCreate binds the views, installs
 * the refresh listener and requests page 1, and each later pull calls loadCircles, whose callback
 * appends results to the shared circles list and refreshes a lazily created adapter. currentPage
 * is shared state: pull-down resets it to 1, pull-up increments it, a successful response
 * overwrites it with the server's page, and a failure rolls it back. Scan results return through
 * onActivityResult and are forwarded to a result screen.
 */
package com.dorbelor.pm.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.alibaba.fastjson.JSON;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.pelnodor.mcrp_student.R;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.dorbelor.pm.adapter.SchoolClubAdapter;
import com.dorbelor.pm.util.ApiClient;
import com.dorbelor.pm.util.LoadingDialog;
import com.dorbelor.pm.util.QrScanHelper;
import cn.zenlatra.media.ToastUtil;
import com.dorbelor.pm.main.MCRPStudentApplication;
import com.dorbelor.pm.models.Circle;
import com.dorbelor.pm.models.JsonCircleList;
import com.dorbelor.pm.models.JsonResultCircleList;

import java.util.ArrayList;
import java.util.List;

public class SchoolClubSearchActivity extends BaseActivity implements View.OnClickListener{
    @Bind(R.id.topbar_title)
    TextView topbarTitle;

    @Bind(R.id.leftButton)
    Button leftButton;
    @Bind(R.id.rightButton)
    Button rightButton;

    @Bind(R.id.rightImg)
    ImageView rightImg;

    @Bind(R.id.tv_title)
    TextView titleTv;

    @Bind(R.id.pull_refresh_listview)
    PullToRefreshListView listView;

    /**
     * Backing list for the adapter; it is appended to page by page and cleared only on pull-down,
     * so the adapter must keep this same instance.
     */
    private List<Circle> circles = new ArrayList<>();
    private BaseAdapter adapter;
    /**
     * Page to request next; the server's reply can overwrite it, and a failed request steps it
     * back.
     */
    private int currentPage = 1;
    /**
     * Circle type sent with every request; nothing in this class changes it from 1.
     */
    private int circleType = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_club_search);

        ButterKnife.bind(this);

        rightButton.setVisibility(View.GONE);
        rightImg.setVisibility(View.VISIBLE);
        rightImg.setOnClickListener(this);
        rightImg.setImageResource(R.drawable.ic_club_scanning);

        topbarTitle.setText("社团联盟");
        leftButton.setOnClickListener(this);

        titleTv.setText("全部社团");

        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Pull-down restarts from page 1 and empties the list first, so the reloaded first
                // page is not appended after stale rows.
                currentPage = 1;
                circles.clear();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
                // Re-enables pull-up, which reaching the last page turned off.
                listView.setMode(PullToRefreshBase.Mode.BOTH);
                loadCircles(currentPage, circleType, 10);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Advances before requesting; if the request fails, finishRefresh steps it back so
                // the same page is retried on the next pull.
                currentPage++;
                loadCircles(currentPage, circleType, 10);
            }
        });

        // Initial load of the first page, 10 items per page.
        loadCircles(currentPage, circleType, 10);
    }

    /**
     * Opens the separate search screen with the same left slide transition used elsewhere.
     */
    @OnClick(R.id.tv_search)
    public void goSearch(View v) {
        startActivity(new Intent(SchoolClubSearchActivity.this, SchoolClubNewSearchActivity.class));
        MCRPStudentApplication.getInstance().applyLeftTransition(this);
    }

    /**
     * 分页加载社团列表
     *
     * @param page 当前页数
     */
    private void loadCircles(final int page, int type, final int number) {
        // The user id, session key and dcode come from the application object, so they must be set
        // before this screen loads.
        ApiClient.getInstance().listCirclesByCreateTime(
                MCRPStudentApplication.getCurrentUserId(),
                MCRPStudentApplication.getInstance().getSessionKey(),
                MCRPStudentApplication.getInstance().getDcode(),
                page,
                type,
                number,
                new RequestCallBack<String>() {

                    @Override
                    public void onStart() {
                        LoadingDialog.show(SchoolClubSearchActivity.this, "正在加载数据...");
                    }

                    @Override
                    public void onCancelled() {
                        super.onCancelled();
                        LoadingDialog.dismissDialog();
                        finishRefresh();
                    }

                    @Override
                    public void onFailure(HttpException error, String msg) {
                        com.lidroid.xutils.util.LogUtils.i("ExceptionCode : " + error.getExceptionCode() + "; msg : " + msg);
                        LoadingDialog.dismissDialog();
                        finishRefresh();
                    }

                    // Restores the page counter after a failed or rejected request, e.g. a failed
                    // request for page 3 sets currentPage back to 2, while a failed page 1 leaves
                    // it unchanged.
                    public void finishRefresh() {
                        if (page > 1) {
                            currentPage = page - 1;
                        }
                        listView.onRefreshComplete();
                    }

                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        com.lidroid.xutils.util.LogUtils.i("requestCircleOfNewData : " + responseInfo.result);
                        if (responseInfo != null && !TextUtils.isEmpty(responseInfo.result)) {
                            JsonResultCircleList jsonResultCircleList = JSON.parseObject(responseInfo.result, JsonResultCircleList.class);
                            // Only a status of "1" counts as success; any other parsed status
                            // shows the server's message and rolls the page back.
                            if (jsonResultCircleList != null && jsonResultCircleList.getStatus().equals("1")) {
                                JsonCircleList mJsonCircleList = jsonResultCircleList.getData();
                                if (mJsonCircleList != null) {
                                    ArrayList<Circle> mCircleList = mJsonCircleList.getData();
                                    // Trusts the page number in the response rather than the
                                    // requested one.
                                    currentPage = mJsonCircleList.getPage();
                                    int Pagecount = mJsonCircleList.getPagecount();
                                    if (mCircleList != null && mCircleList.size() > 0) {
                                        circles.addAll(mCircleList);
                                        updateAdapter();

                                        listView.onRefreshComplete();
                                    }
                                    // On the last page pull-up is disabled, e.g. page 2 of
                                    // pagecount 2 shows the toast and leaves only pull-down, which
                                    // restores both directions.
                                    if (currentPage >= Pagecount) {
                                        ToastUtil.showDefaultToast(getBaseContext(), "已加载完全部数据", Toast.LENGTH_SHORT);
                                        listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                                        listView.onRefreshComplete();
                                    }
                                } else {
                                    ToastUtil.showDefaultToast(getBaseContext(), "已加载完全部数据", Toast.LENGTH_SHORT);
                                    listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                                    listView.onRefreshComplete();
                                }
                            } else if (jsonResultCircleList != null) {
                                ToastUtil.showDefaultToast(getBaseContext(), jsonResultCircleList.getMessage(), Toast.LENGTH_SHORT);
                                finishRefresh();
                            }
                        }

                        // Dismisses the loading dialog on every path, including an empty body.
                        LoadingDialog.dismissDialog();
                    }
                }
        );
    }

    /**
     * Creates the adapter on the first non-empty page and only notifies it afterwards, so the item
     * click listener is installed once.
     */
    private void updateAdapter() {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        } else {
            // The adapter is given the circles list itself, so later addAll and clear calls show
            // up after notifyDataSetChanged.
            adapter = new SchoolClubAdapter(this, circles);
            listView.setAdapter(adapter);
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    Intent intent = new Intent(SchoolClubSearchActivity.this, SchoolClubDetailActivity.class);
                    // Click positions include the list's header views, so their count is
                    // subtracted, e.g. with one header, position 1 maps to circles index 0.
                    intent.putExtra("Circle_Id", circles.get(position - listView.getRefreshableView().getHeaderViewsCount()).getId());
                    startActivity(intent);
                    MCRPStudentApplication.getInstance().applyLeftTransition(SchoolClubSearchActivity.this);
                }
            });
        }
    }

    /**
     * Handles the back button and the scan icon, the two views registered with this listener in
     * onCreate.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.leftButton:
                finish();
                MCRPStudentApplication.getInstance().applyRightTransition(this);
                break;
            // Starts the QR capture screen; its result arrives in onActivityResult.
            case R.id.rightImg:
                QrScanHelper.openCaptureActivity(this);
                MCRPStudentApplication.getInstance().applyLeftTransition(this);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only results with request code 0 and RESULT_OK are forwarded, reading the scanned text
        // from the "result" extra.
        if (requestCode == 0 && resultCode == RESULT_OK) {
            String scanResult = data.getExtras().getString("result");
            Intent intent = new Intent(SchoolClubSearchActivity.this, QRCodeResultActivity.class);
            intent.putExtra("result", scanResult);
            startActivity(intent);
        }

        // Calls the superclass afterwards so BaseActivity still receives every result.
        super.onActivityResult(requestCode,resultCode,data);
    }
}
