/*
 * Shows a fixed directory of campus phone contacts in a list under a header view. onCreateView
 * inflates the layout and binds listview, then onActivityCreated fills campusTels, adds the header
 * and attaches the adapter, in that order. onDestroyView releases the binding.
 */
package com.dorbelor.pm.fragment;

import android.os.Bundle;
import android.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.pelnodor.mcrp_student.R;
import com.dorbelor.pm.adapter.CampusTelAdapter;
import com.dorbelor.pm.models.CampusTel;

import java.util.ArrayList;
import java.util.List;

/**
 * 校园常用电话
 *
 */
public class CampusTelephoneFragment extends BaseFragment {

    private CampusTelAdapter adapter;
    /**
     * Filled in memory by loadTelephones; each entry holds a name and one or more numbers.
     */
    private List<CampusTel> campusTels = new ArrayList<CampusTel>();
    @Bind(R.id.listview)
    ListView listview;

    @Override @Nullable
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Uses the activity field inherited from BaseFragment; the bind call that follows is what
        // assigns listview, so it must run before any method touches it.
        View view = View.inflate(activity, R.layout.fragment_campus_tel, null);
        ButterKnife.bind(this, view);
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        loadTelephones();
        // The header goes in before bindAdapter calls setAdapter, since older ListView versions
        // reject headers added after an adapter is set.
        addHeaderView();
        bindAdapter();
    }

    private void loadTelephones() {
        // Clearing first keeps a repeated call from duplicating every entry.
        campusTels.clear();
        CampusTel campusTel = new CampusTel();
        campusTel.setName("校园110");
        // One contact can carry several numbers, as this first entry does with two.
        campusTel.getTelList().add("500110");
        campusTel.getTelList().add("500220");
        campusTels.add(campusTel);

        campusTel = new CampusTel();
        campusTel.setName("(普通)宿管员室");
        campusTel.getTelList().add("55500001");
        campusTels.add(campusTel);

        campusTel = new CampusTel();
        campusTel.setName("(综合)宿管员室");
        campusTel.getTelList().add("55500002");
        campusTels.add(campusTel);

        campusTel = new CampusTel();
        campusTel.setName("一卡通充值处");
        campusTel.getTelList().add("55500003");
        campusTels.add(campusTel);

        campusTel = new CampusTel();
        campusTel.setName("学生新闻中心");
        campusTel.getTelList().add("55500004");
        campusTels.add(campusTel);

        campusTel = new CampusTel();
        campusTel.setName("校园网宽带专线");
        campusTel.getTelList().add("55500005");
        campusTels.add(campusTel);

        campusTel = new CampusTel();
        campusTel.setName("心理辅导室");
        campusTel.getTelList().add("55500006");
        campusTels.add(campusTel);
    }

    private void addHeaderView() {
        View headerView = View.inflate(activity, R.layout.fragment_campus_tel_header, null);
        listview.addHeaderView(headerView);
    }

    private void bindAdapter() {
        // The adapter outlives a recreated view, so later calls only refresh it and attach it to
        // the new ListView.
        if (null == adapter) {
            adapter = new CampusTelAdapter(activity, campusTels);
        } else {
            adapter.notifyDataSetChanged();
        }
        listview.setAdapter(adapter);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Releases the view bindings so the destroyed view is no longer held through listview.
        ButterKnife.unbind(this);
    }
}
