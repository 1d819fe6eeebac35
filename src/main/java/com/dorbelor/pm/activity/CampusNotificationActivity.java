/*
 * Shows a paged list of campus notices fetched 10 at a time from the API. Pull-down resets to page
 * 1 and reloads, and pull-up requests the next page. Parsed results are appended to the shared
 * notices list, which the lazily created adapter displays. Tapping a row opens the detail screen
 * with that notice's id. Leaving by the top-left button or the back key compares the first
 * notice's id with a stored per-user id; if it is newer, event-bus events are posted and the
 * stored id is updated.
 */
package com.dorbelor.pm.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;

import cn.zenlatra.media.PreferenceHelper;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.pelnodor.mcrp_student.R;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.dorbelor.pm.adapter.SchoolMessageAdapter;
import com.dorbelor.pm.util.ApiClient;
import cn.zenlatra.media.ToastUtil;
import com.dorbelor.pm.main.MCRPStudentApplication;
import com.dorbelor.pm.models.JsonResultSchoolMessage;
import com.dorbelor.pm.models.SchoolMessage;

import java.util.ArrayList;
import java.util.List;

public class CampusNotificationActivity extends BaseActivity implements View.OnClickListener {
    @Bind(R.id.topbar_title)
    TextView topbarTitle;

    @Bind(R.id.leftButton)
    Button leftButton;

    @Bind(R.id.pull_refresh_listview)
    PullToRefreshListView listView;

    private BaseAdapter adapter;

    /**
     * One-based page number sent with each request; pull-up raises it before loading and a failed
     * request lowers it again.
     */
    private int page = 1;

    /**
     * The same list instance is handed to the adapter and indexed by the item click listener, so
     * it is cleared and appended in place rather than replaced.
     */
    private List<SchoolMessage> notices = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_notification);
        ButterKnife.bind(this);

        topbarTitle.setText("校园通知");

        leftButton.setOnClickListener(this);
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Clearing and notifying the adapter before the request removes stale rows at
                // once, so the reloaded first page is not appended after old data.
                page = 1;
                notices.clear();
                refreshAdapter();
                loadNotices();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Incremented before the request; if page 3 fails, onFailure returns it to 2 so
                // the next pull-up asks for page 3 again.
                page++;
                loadNotices();
            }
        });

        // Initial load of page 1; the adapter is created on the first successful non-empty
        // response.
        loadNotices();
    }

    private void loadNotices() {
        // The fixed page size of 10 is what makes the page counter line up with the server's
        // paging.
        ApiClient.getInstance().getMessageList(MCRPStudentApplication.getInstance().getCurrentUserId(),
                MCRPStudentApplication.getInstance().getSessionKey(), MCRPStudentApplication.getInstance().getSchoolId(),
                page, 10, new RequestCallBack<String>() {
                    @Override
                    public void onFailure(HttpException exception, String s) {
                        // Page 1 is never rolled back below 1, so a failed first load keeps page
                        // at 1.
                        if (page > 1) {
                            page--;
                        }
                        // Ends the pull-to-refresh indicator; without this the list would stay in
                        // its refreshing state after an error.
                        listView.onRefreshComplete();
                    }

                    @Override
                    public void onSuccess(com.lidroid.xutils.http.ResponseInfo<String> responseinfo) {
                        com.lidroid.xutils.util.LogUtils.i(responseinfo.result);
                        try {
                            JsonResultSchoolMessage result = com.alibaba.fastjson.JSON.parseObject(
                                    responseinfo.result, JsonResultSchoolMessage.class);
                            // Total number of notices on the server, compared below with how many
                            // have been accumulated.
                            int total = result.getData().getTotal();
                            if (result.getStatus().equals("1")) {
                                List<SchoolMessage> temp = result.getData().getList();
                                // An empty or null page adds nothing and shows no message, so
                                // pulling up past the end only ends the refresh.
                                if(temp != null && temp.size() > 0) {
                                    notices.addAll(result.getData().getList());
                                    refreshAdapter();
                                    // Shows the all-loaded message when the accumulated count
                                    // equals total, e.g. total 23 after pages of 10, 10 and 3.
                                    if (CampusNotificationActivity.this.notices != null
                                            && CampusNotificationActivity.this.notices.size() == total) {
                                        ToastUtil.showDefaultToast(CampusNotificationActivity.this, "已加载完全部数据", Toast.LENGTH_SHORT);
                                    }
                                }
                            } else {
                                // A status other than "1" shows the server's message text instead
                                // of touching the list.
                                ToastUtil.showDefaultToast(CampusNotificationActivity.this, result.getMessage(),
                                        Toast.LENGTH_SHORT);
                            }
                        } catch (Exception e) {
                            // Parse or field errors are only printed; control still reaches
                            // onRefreshComplete below.
                            e.printStackTrace();
                        }

                        listView.onRefreshComplete();
                    }
                });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.leftButton:
                // The list's first item is the one passed to saveRecentNotice, so the top notice
                // marks what the user has seen.
                finish();
                MCRPStudentApplication.getInstance().applyRightTransition(this);
                if(notices != null && notices.size() > 0) {
                    saveRecentNotice(notices.get(0));
                }
                break;
        }
    }

    /**
     * Reads the last recorded notice id under a key built from a fixed prefix plus the current
     * user id. The code treats -1 as no id stored yet. When there is none, or the given id is
     * larger, it posts the notice and a "newnotice" string to the default EventBus, then stores
     * the new id. Example: stored 40 and notice 42 posts and stores 42; notice 40 does nothing.
     */
    public void saveRecentNotice(SchoolMessage schoolMessage) {
        if(schoolMessage != null) {
            int recentId = PreferenceHelper.getInt(getApplicationContext(), "recent_notice_id" +
                    MCRPStudentApplication.getCurrentUserId());
            int id = schoolMessage.getId();
            if(recentId == -1 || id > recentId) {
                de.greenrobot.event.EventBus.getDefault().post(schoolMessage);
                de.greenrobot.event.EventBus.getDefault().post("newnotice");
                PreferenceHelper.putInt(getApplicationContext(), "recent_notice_id" +
                        MCRPStudentApplication.getCurrentUserId(), id);
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is handled here as well as by the top-left button, so both ways of leaving record
        // the top notice.
        if(keyCode == KeyEvent.KEYCODE_BACK) {
            if(notices != null && notices.size() > 0) {
                saveRecentNotice(notices.get(0));
            }
        }

        // Returning the superclass result keeps the default back behaviour of finishing the
        // activity.
        return super.onKeyDown(keyCode, event);
    }

    /**
     * First call builds the adapter over the notices list and attaches it with the click listener;
     * later calls only notify it of changes.
     */
    private void refreshAdapter() {
        if (this.adapter != null) {
            this.adapter.notifyDataSetChanged();
        } else {
            this.adapter = new SchoolMessageAdapter(this, notices);
            listView.setAdapter(this.adapter);
            listView.setOnItemClickListener(new MessageOnItemClickListener());
        }
    }

    private class MessageOnItemClickListener implements AdapterView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            Intent intent = new Intent(CampusNotificationActivity.this, CampusNotificationDetailActivity.class);
            // The clicked position indexes notices directly, and its id goes in the "id" extra
            // that the detail screen reads.
            intent.putExtra("id", notices.get(position).getId());
            CampusNotificationActivity.this.startActivity(intent);
            MCRPStudentApplication.getInstance().applyLeftTransition(CampusNotificationActivity.this);
        }
    }
}
