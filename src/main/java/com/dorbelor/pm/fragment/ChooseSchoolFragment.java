/*
 * Lets the user pick a school from a list fetched from the server and narrow it by typing. The
 * first successful response fills a master list. Typed text filters that master list locally into
 * the adapter, and clearing the text removes the filter and fetches again. Tapping a row posts the
 * chosen school on the default event bus and closes the host activity, so the result reaches other
 * screens through an event rather than a return value.
 */
package com.dorbelor.pm.fragment;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnItemClick;

import com.alibaba.fastjson.JSON;
import com.pelnodor.mcrp_student.R;
import com.dorbelor.pm.adapter.SchoolAdapter;
import com.dorbelor.pm.models.JsonSchoolList;
import com.dorbelor.pm.models.SchoolInfo;
import com.dorbelor.pm.util.ApiClient;
import com.dorbelor.pm.widget.ClearEditText;

import java.util.ArrayList;
import java.util.List;

public class ChooseSchoolFragment extends BaseFragment {

    private SchoolAdapter adapter;
    /**
     * Master list kept for filtering; it is filled only once, by the first successful load, and
     * never replaced afterwards.
     */
    private List<SchoolInfo> schools = new ArrayList<SchoolInfo>();

    @Bind(R.id.contacts_search_edittext)
    ClearEditText contacts_search_edittext;
    @Bind(R.id.tv_info)
    TextView tv_info;
    @Bind(R.id.listview)
    ListView listview;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = View.inflate(activity, R.layout.fragment_choose_school, null);
        ButterKnife.bind(this, view);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        contacts_search_edittext.addTextChangedListener(new TextWatcher() {
            @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Non-empty text filters locally with no network call; empty text clears the
                // highlight filter and asks the server again.
                if (!TextUtils.isEmpty(s)) {
                    filterSchools(s.toString());
                } else {
                    adapter.setFilter((String)null);
                    loadSchools();
                }
            }

            @Override public void afterTextChanged(Editable s) {
            }
        });
        adapter = new SchoolAdapter(activity, schools);
        listview.setAdapter(adapter);

        loadSchools();
    }

    /**
     * Matching is a plain case-sensitive substring test on the name, so "Tech" keeps "Tech
     * College" but not "tech college". Before the first load the master list is empty and the
     * result is empty.
     */
    protected void filterSchools(String str) {
        List<SchoolInfo> fliterList = new ArrayList<SchoolInfo>();
        for (SchoolInfo school : schools) {
            if (school.getName().contains(str)) {
                fliterList.add(school);
            }
        }
        // Only the adapter's items are swapped; the master list stays whole so a later, shorter
        // query can still match every school.
        adapter.items = fliterList;
        adapter.setFilter(str);
        adapter.notifyDataSetChanged();
    }

    @OnItemClick(R.id.listview)
    public void listItemClick(int pos) {
        // The position indexes the adapter's current items, which may be a filtered list, so the
        // school is read from the adapter and not from the master list.
        SchoolInfo schoolInfo = (SchoolInfo) adapter.getItem(pos);
        de.greenrobot.event.EventBus.getDefault().post(schoolInfo);
        activity.finish();
    }

    private void loadSchools() {
        ApiClient.getInstance().getSchoolList("70", new com.lidroid.xutils.http.callback.RequestCallBack<String>() {
            @Override
            public void onFailure(com.lidroid.xutils.exception.HttpException error, String msg) {

            }

            @Override
            public void onSuccess(com.lidroid.xutils.http.ResponseInfo<String> res) {
                String ret = res.result;
                JsonSchoolList retJson = JSON.parseObject(ret, JsonSchoolList.class);
                if ("1".equals(retJson.getStatus())) {
                    // Only the first successful response fills the master list; later reloads
                    // refresh what the adapter shows without changing it.
                    if (schools.size() == 0) {
                        schools.addAll(retJson.getData());
                    }
                    System.out.println(schools.size());
                    adapter.items = retJson.getData();
                    adapter.notifyDataSetChanged();
                } else {
                    // Any status other than "1" shows the server's message and leaves the list
                    // unchanged.
                    Toast.makeText(activity, retJson.getMessage(), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        ButterKnife.unbind(this);
    }
}
