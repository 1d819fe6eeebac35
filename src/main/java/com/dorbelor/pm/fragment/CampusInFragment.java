/*
 * The "校内" tab host. onCreateView sets up the top bar with a scan icon on the right.
 * onActivityCreated builds three child fragments and a FragmentTabSwitcher that swaps them into
 * the container in response to tabGroup. selectTab relies on onActivityCreated having run, because
 * pagerAdapter is only assigned there. Tapping the scan icon opens QR capture.
 */
package com.dorbelor.pm.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.pelnodor.mcrp_student.R;
import com.dorbelor.pm.util.FragmentTabSwitcher;
import com.dorbelor.pm.util.QrScanHelper;
import com.dorbelor.pm.main.MCRPStudentApplication;

import java.util.ArrayList;
import java.util.List;

/**
 * @功能说明:校内fragment包含各种fragment的切换
 */
public class CampusInFragment extends BaseFragment implements
        View.OnClickListener {
    @Bind(R.id.topbar_title)
    TextView topbarTitle;
    @Bind(R.id.leftButton)
    Button leftButton;
    @Bind(R.id.rightButton)
    Button rightButton;
    @Bind(R.id.rightImg)
    ImageView rightImg;
    @Bind(R.id.container)
    FrameLayout container;
    @Bind(R.id.tabGroup)
    LinearLayout tabGroup;
    private FragmentTabSwitcher pagerAdapter;
    /**
     * List order sets the tab indices: 0 is SchoolInFragment, 1 is SchoolClubSearchFragment and 2
     * is SchoolActFragment.
     */
    private List<Fragment> fragmentList = new ArrayList<Fragment>();

    public CampusInFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = View.inflate(activity, R.layout.fragment_campus_in, null);
        ButterKnife.bind(this, view);
        // 初始化标题栏
        topbarTitle.setText("校内");
        // INVISIBLE keeps the left button's space in the layout, while GONE on the right button
        // removes its space.
        leftButton.setVisibility(View.INVISIBLE);// 左边不可见

        rightButton.setVisibility(View.GONE);
        rightImg.setVisibility(View.VISIBLE); // 右边是扫描
        rightImg.setOnClickListener(this);
        rightImg.setImageResource(R.drawable.ic_club_scanning);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        fragmentList.add(new SchoolInFragment());
        fragmentList.add(new SchoolClubSearchFragment());
        fragmentList.add(new SchoolActFragment());
        // Uses the fragment manager this fragment belongs to, not its child fragment manager, and
        // places tabs into R.id.container.
        pagerAdapter = new FragmentTabSwitcher(this.getFragmentManager(),
                fragmentList, R.id.container);
        pagerAdapter.setTabGroup(tabGroup);
        pagerAdapter.init();
        // The listener is empty, so switching is left entirely to FragmentTabSwitcher.
        pagerAdapter.setOnTabClickListener(new FragmentTabSwitcher.OnTabClickListener() {

            @Override
            public void onTabClick(View tab, int index) {
            }
        });

    }

    // 选择标签页
    public void selectTab(int index) {
        // The index follows fragmentList order.
        pagerAdapter.selectTab(index);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rightImg:
                // Opens the capture screen, then applies the application's left transition to the
                // same activity.
                QrScanHelper.openCaptureActivity(activity);
                MCRPStudentApplication.getInstance().applyLeftTransition(activity);
                break;

            default:
                break;
        }
    }

}
