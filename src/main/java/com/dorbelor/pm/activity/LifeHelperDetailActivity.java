/*
 * Builds a detail screen with a titled top bar whose left button closes it, and a pull-to-refresh
 * list. The list has a header showing a colored count, a blank footer, and Friend rows drawn by
 * FriendAdapter. onCreate assembles everything in order, and clicks are routed through onClick by
 * view id.
 */
package com.dorbelor.pm.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.pelnodor.mcrp_student.R;
import com.dorbelor.pm.adapter.FriendAdapter;
import com.dorbelor.pm.models.Friend;

import java.util.ArrayList;
import java.util.List;

public class LifeHelperDetailActivity extends BaseActivity implements View.OnClickListener {

    private ListView listView;
    private FriendAdapter friendAdapter;
    private View headerView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lifehelperdetail);
        TextView textView_Title = (TextView)this.findViewById(R.id.topbar_title);
        Button btn_LeftButton = (Button)this.findViewById(R.id.leftButton);

        textView_Title.setText("详情");
        btn_LeftButton.setOnClickListener(this);

        PullToRefreshListView mNotePullToRefreshListView = (PullToRefreshListView)this.findViewById(R.id.listview_lifehelperdetail);
        // The header, footer and adapter are attached to this inner ListView, not to the
        // PullToRefreshListView that wraps it.
        listView = mNotePullToRefreshListView.getRefreshableView();

        headerView = getLayoutInflater().inflate(R.layout.activity_lifehelperdetail_headerview, null);
        TextView mNumbersTextView = (TextView)headerView.findViewById(R.id.tv_detail_numbers);
        String sNumbersFormat = getResources().getString(R.string.lifehelper_detail_numbers);
        // The placeholder in the format string gets the number wrapped in a font tag, so
        // Html.fromHtml shows 26 in blue inside the surrounding text.
        String sNumbersInfo = String.format(sNumbersFormat, "<font color=#0091FF>"+26+"</font>");
        mNumbersTextView.setText(Html.fromHtml(sNumbersInfo));

        // A blank 150 by 150 pixel view is used as the footer to leave empty space after the last
        // row.
        View footerView = new View(this);
        AbsListView.LayoutParams params = new AbsListView.LayoutParams(150, 150);
        footerView.setLayoutParams(params);

        // The header and footer are added before setAdapter, which older Android versions require
        // for addHeaderView.
        listView.addHeaderView(headerView);
        listView.addFooterView(footerView);

        //测试
        List<Friend> friends = new ArrayList<Friend>();
        for(int i=0;i<10;i++){
            Friend friend = new Friend();
            friend.setName(String.valueOf(i));
            // Even indices get the first icon and odd indices the second, so rows alternate
            // between two images.
            friend.setIcon(i%2==0?"http://a.hiphotos.baidu.com/image/pic/item/f2deb48f8c5494eee89940182ff5e0fe99257e73.jpg":
                    "http://img0.bdstatic.com/img/image/6446027056db8afa73b23eaf953dadde1410240902.jpg");
            friends.add(friend);
        }

        friendAdapter = new FriendAdapter(this,friends);
        listView.setAdapter(friendAdapter);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // In onCreate, only leftButton is given this listener.
            case R.id.leftButton:
                finish();
                break;

            // Opens SignInMemberListActivity when a view with this id sends its click here.
            case R.id.rightButton:
                Intent intent = new Intent(this,SignInMemberListActivity.class);
                startActivity(intent);
                break;
        }
    }
}
