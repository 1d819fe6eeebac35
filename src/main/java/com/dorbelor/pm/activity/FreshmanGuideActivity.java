/*
 * Shows a pull-to-refresh list of nine culture topics under a header that holds a registration
 * button, with the header's advert area hidden. The registration button opens FreshManWizard1, and
 * a tap on any list row opens SchoolCultureDetailActivity with the row position; the back button
 * finishes this screen. onCreate fills cultureItems, then fetches the inner ListView, which
 * setupHeader needs before setupAdapter attaches the adapter.
 */
package com.dorbelor.pm.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.pelnodor.mcrp_student.R;
import com.dorbelor.pm.adapter.SchoolCultureAdapter;
import com.dorbelor.pm.main.MCRPStudentApplication;
import com.dorbelor.pm.models.SchoolCultureInfo;

import java.util.ArrayList;
import java.util.List;

public class FreshmanGuideActivity extends BaseActivity implements View.OnClickListener {

    @Bind(R.id.topbar_title)TextView topbarTitle;
    @Bind(R.id.leftButton) Button leftButton;
    @Bind(R.id.listview_school_culture) PullToRefreshListView listView;

    private BaseAdapter adapter;
    /**
     * Topic list passed to SchoolCultureAdapter; its order decides the position each topic
     * reports.
     */
    private List<SchoolCultureInfo> cultureItems = new ArrayList<SchoolCultureInfo>();

    //header view instance
    Button freshmanRegButton;
    /**
     * Both header views are found in setupHeader from the inflated header, not bound by
     * ButterKnife.bind, since the header is outside the activity layout.
     */
    RelativeLayout headerAdvLayout;

    private ListView refreshableListView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_freshman_guide);
        ButterKnife.bind(this);

        topbarTitle.setText("新生指南");

        leftButton.setOnClickListener(this);

        cultureItems.add(new SchoolCultureInfo("学校概况", R.drawable.ic_school_history));
        cultureItems.add(new SchoolCultureInfo("校园历史", R.drawable.ic_school_history));
        cultureItems.add(new SchoolCultureInfo("新生入学准备", R.drawable.ic_school_history));
        cultureItems.add(new SchoolCultureInfo("校园生活指南", R.drawable.ic_school_history));
        cultureItems.add(new SchoolCultureInfo("专业相关信息", R.drawable.ic_school_history));
        cultureItems.add(new SchoolCultureInfo("助学贷款须知", R.drawable.ic_school_history));
        cultureItems.add(new SchoolCultureInfo("校园美景", R.drawable.ic_school_land));
        cultureItems.add(new SchoolCultureInfo("荣誉展示", R.drawable.ic_school_honour));
        cultureItems.add(new SchoolCultureInfo("校园黄页", R.drawable.ic_school_yellow));

        // The header goes on the inner ListView, so this has to run before setupHeader.
        refreshableListView = listView.getRefreshableView();
        setupHeader();
        setupAdapter();
    }

    private void setupHeader(){
        //get header
        View headView = View.inflate(this, R.layout.activity_school_culture_headview, null);
        freshmanRegButton = ButterKnife.findById(headView, R.id.freshman_reg);
        headerAdvLayout = ButterKnife.findById(headView,R.id.rl_adv);

        freshmanRegButton.setVisibility(View.VISIBLE);
        freshmanRegButton.setOnClickListener(this);
        // The header layout holds both views; this screen shows only the registration button and
        // removes the advert area from layout with GONE.
        headerAdvLayout.setVisibility(View.GONE);

        //set header
        refreshableListView.addHeaderView(headView);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId())
        {
            case R.id.leftButton:{
                finish();
                MCRPStudentApplication.getInstance().applyRightTransition(this);
                break;
            }

            case R.id.freshman_reg: {
                Intent intent = new Intent(this,FreshManWizard1.class);
                // This screen is not finished, so going back from the wizard returns here.
                startActivity(intent);
                MCRPStudentApplication.getInstance().applyLeftTransition(this);

                break;
            }
        }
    }

    private void setupAdapter() {
        // Only the first call builds the adapter and click listener; later calls just refresh the
        // rows.
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        } else {
            adapter = new SchoolCultureAdapter(this, cultureItems);
            listView.setAdapter(adapter);
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                    Intent intent = new Intent(FreshmanGuideActivity.this, SchoolCultureDetailActivity.class);
                    // Position i is the list's row position, which counts header rows such as the
                    // one added in setupHeader, so it is not a direct index into cultureItems.
                    intent.putExtra("position", i);
                    startActivity(intent);
                    MCRPStudentApplication.getInstance().applyLeftTransition(FreshmanGuideActivity.this);
                }
            });
        }
    }
}
