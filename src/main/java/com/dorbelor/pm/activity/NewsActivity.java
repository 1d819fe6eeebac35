/*
 * Pages through school news from getNewsList, PAGE_SIZE items per page, into a list the adapter
 * reads directly. A pull-down loads page 1 and replaces the list. A pull-up asks for the page
 * after page and appends it, and page then records the last page that loaded. Tapping an item
 * opens that news page in WebViewActivity.
 */
package com.dorbelor.pm.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.pelnodor.mcrp_student.R;
import com.dorbelor.pm.adapter.SchoolNewsAdapter;
import com.dorbelor.pm.main.MCRPStudentApplication;
import com.dorbelor.pm.models.JsonResultSchoolNews;
import com.dorbelor.pm.models.SchoolNews;
import com.dorbelor.pm.util.ApiClient;

import cn.zenlatra.media.ToastUtil;

import java.util.ArrayList;
import java.util.List;

/** 校内新闻列表:下拉刷新、上拉加载下一页,点击打开新闻网页 */
public class NewsActivity extends BaseActivity {
    private static final int PAGE_SIZE = 10;
    private PullToRefreshListView listView;
    private SchoolNewsAdapter adapter;
    /**
     * The adapter holds this same list, so it is only changed in place and never reassigned.
     */
    private final List<SchoolNews> news = new ArrayList<SchoolNews>();
    /**
     * Advances only when a page loads, so a failed or empty pull-up asks for the same next page
     * again.
     */
    private int page = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notification);
        ((TextView) findViewById(R.id.topbar_title)).setText("校内新闻");
        findViewById(R.id.leftButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                MCRPStudentApplication.getInstance().applyRightTransition(NewsActivity.this);
            }
        });
        listView = (PullToRefreshListView) findViewById(R.id.pull_refresh_listview);
        adapter = new SchoolNewsAdapter(this, news);
        listView.setAdapter(adapter);
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                loadNews(1);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // With page at 3, a pull-up requests page 4.
                loadNews(page + 1);
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The pull-to-refresh list counts its header views in position, so they are
                // subtracted. With one header, position 1 maps to news index 0.
                int index = position - listView.getRefreshableView().getHeaderViewsCount();
                Intent intent = new Intent(NewsActivity.this, WebViewActivity.class);
                // The id goes into a JSON para argument. For example, id 42 gives
                // toNewsPage?para={"id":42}.
                intent.putExtra("url", ApiClient.otherUrl + "toNewsPage?para={\"id\":" + news.get(index).getId() + "}");
                startActivity(intent);
                MCRPStudentApplication.getInstance().applyLeftTransition(NewsActivity.this);
            }
        });
        loadNews(1);
    }

    private void loadNews(final int pageNo) {
        MCRPStudentApplication app = MCRPStudentApplication.getInstance();
        ApiClient.getInstance().getNewsList(MCRPStudentApplication.getCurrentUserId(), app.getSessionKey(), app.getSchoolId(),
                pageNo, PAGE_SIZE, new RequestCallBack<String>() {
                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        // The refresh indicator is stopped first so that it stops in every
                        // outcome, including the early returns.
                        listView.onRefreshComplete();
                        JsonResultSchoolNews result = JSON.parseObject(responseInfo.result, JsonResultSchoolNews.class);
                        if (result == null || !"1".equals(result.getStatus()) || result.getData() == null) {
                            ToastUtil.showDefaultToast(NewsActivity.this, "获取新闻失败", Toast.LENGTH_SHORT);
                            return;
                        }
                        List<SchoolNews> list = result.getData().getList();
                        // An empty later page marks the end. The list and page stay as they were.
                        if (pageNo > 1 && (list == null || list.isEmpty())) {
                            ToastUtil.showDefaultToast(NewsActivity.this, "已加载完全部数据", Toast.LENGTH_SHORT);
                            return;
                        }
                        // Clearing only on page 1 makes a pull-down replace the list and a pull-up
                        // append to it. An empty page 1 leaves the list empty.
                        if (pageNo == 1) {
                            news.clear();
                        }
                        if (list != null) {
                            news.addAll(list);
                        }
                        page = pageNo;
                        adapter.notifyDataSetChanged();
                    }

                    @Override
                    public void onFailure(HttpException error, String msg) {
                        // The indicator must stop on failure too, or it keeps spinning.
                        listView.onRefreshComplete();
                        ToastUtil.showDefaultToast(NewsActivity.this, "网络异常,请稍后重试", Toast.LENGTH_SHORT);
                    }
                });
    }
}
