/*
 * Shows a fixed menu of nine campus guide topics in a pull-to-refresh list, with a rolling banner
 * header above them. onCreate builds the topic list, adds the header and then binds the adapter.
 * Tapping a row opens SchoolCultureDetailActivity with the row's index. The banner rolls while the
 * screen is resumed and stops in onStop.
 */
package com.dorbelor.pm.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.pelnodor.mcrp_student.R;
import com.dorbelor.pm.adapter.SchoolCultureAdapter;
import com.dorbelor.pm.main.MCRPStudentApplication;
import com.dorbelor.pm.models.SchoolCultureInfo;
import com.dorbelor.pm.widget.RollViewPager;

import java.util.ArrayList;
import java.util.List;

public class SchoolCultureActivity extends BaseActivity implements View.OnClickListener {

    @Bind(R.id.topbar_title)
    TextView topbarTitle;
    @Bind(R.id.leftButton)
    Button leftButton;

    @Bind(R.id.listview_school_culture)
    PullToRefreshListView listView;

    /**
     * The plain ListView inside the pull-to-refresh wrapper; it receives the header, the adapter
     * and the click listener.
     */
    private ListView contentList;
    private BaseAdapter cultureAdapter;
    /**
     * Built once in onCreate; the adapter shows these entries in insertion order.
     */
    private List<SchoolCultureInfo> cultureInfos = new ArrayList<>();

    private RollViewPager bannerPager;
    private LinearLayout pointGroup;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_school_culture);
        ButterKnife.bind(this);
        topbarTitle.setText("校园助手");
        leftButton.setOnClickListener(this);

        cultureInfos.add(new SchoolCultureInfo("学校概况", R.drawable.ic_school_history));
        cultureInfos.add(new SchoolCultureInfo("校园历史", R.drawable.ic_school_history));
        cultureInfos.add(new SchoolCultureInfo("新生入学准备", R.drawable.ic_school_history));
        cultureInfos.add(new SchoolCultureInfo("校园生活指南", R.drawable.ic_school_history));
        cultureInfos.add(new SchoolCultureInfo("专业相关信息", R.drawable.ic_school_history));
        cultureInfos.add(new SchoolCultureInfo("助学贷款须知", R.drawable.ic_school_history));
        cultureInfos.add(new SchoolCultureInfo("校园美景", R.drawable.ic_school_land));
        cultureInfos.add(new SchoolCultureInfo("荣誉展示", R.drawable.ic_school_honour));
        cultureInfos.add(new SchoolCultureInfo("校园黄页", R.drawable.ic_school_yellow));

        // The header is added before bindAdapter sets the adapter, because older platform versions
        // reject addHeaderView after setAdapter.
        contentList = listView.getRefreshableView();
        addBannerHeader();
        bindAdapter();
    }

    private void bindAdapter() {
        // On a later call the existing adapter is only refreshed, so the click listener is
        // installed just once.
        if (cultureAdapter != null) {
            cultureAdapter.notifyDataSetChanged();
        } else {
            cultureAdapter = new SchoolCultureAdapter(this, cultureInfos);
            contentList.setAdapter(cultureAdapter);

            contentList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    Intent intent = new Intent(SchoolCultureActivity.this, SchoolCultureDetailActivity.class);
                    // The clicked position is shifted down by one for the header row above the
                    // entries, so the first topic (position 1) is sent as 0.
                    intent.putExtra("position", position-1);
                    startActivity(intent);
                    MCRPStudentApplication.getInstance().applyLeftTransition(SchoolCultureActivity.this);
                }
            });
        }
    }

    private void addBannerHeader() {
        View headView = View.inflate(this, R.layout.activity_school_culture_headview, null);
        bannerPager = (RollViewPager) ButterKnife.findById(headView, R.id.viewpager);
        pointGroup = (LinearLayout) ButterKnife.findById(headView, R.id.point_group);
        contentList.addHeaderView(headView);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.leftButton:
                finish();
                MCRPStudentApplication.getInstance().applyRightTransition(this);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Paired with startRoll in onResume; bannerPager is set in onCreate, so it exists for both
        // calls.
        bannerPager.stopRoll();//取消轮播图循环
    }

    @Override
    protected void onResume() {
        super.onResume();
        bannerPager.startRoll();//开启轮播图循环
    }
}
