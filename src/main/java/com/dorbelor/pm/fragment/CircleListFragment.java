/*
 * Shows the current user's joined circles in a pull-to-refresh list, with a search box that
 * narrows the list as the user types. Once the views exist, onActivityCreated wires up the add
 * button, the empty view, item clicks and the text watcher. It then fetches the joined circles
 * from the server through ApiClient and hands them to CircleAdapter. Filtering rebuilds a created
 * list and a joined list from the search text and passes both to the adapter. shownCircles always
 * points at the joined list last given to setCircles, so item clicks index into that same list.
 */
package com.dorbelor.pm.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.pelnodor.mcrp_student.R;
import com.dorbelor.pm.activity.SchoolClubDetailActivity;
import com.dorbelor.pm.activity.SchoolClubSearchActivity;
import com.dorbelor.pm.adapter.CircleAdapter;
import com.dorbelor.pm.main.MCRPStudentApplication;
import com.dorbelor.pm.models.Circle;
import com.dorbelor.pm.models.JsonResultCircle;
import com.dorbelor.pm.util.ApiClient;
import com.dorbelor.pm.util.CharacterParser;
import com.dorbelor.pm.util.LoadingDialog;
import com.dorbelor.pm.widget.ClearEditText;

import java.util.ArrayList;
import java.util.List;

public class CircleListFragment extends BaseFragment {
    private PullToRefreshListView listView;
    private CircleAdapter adapter;
    private ClearEditText searchEdit;
    private Button addButton;

    /**
     * Host activity captured in onAttach. It is the context for both intents, the adapter and the
     * loading dialog.
     */
    private Activity activity3 = null;

    private List<Circle> joinedCircles = new ArrayList<Circle>();
    private List<Circle> createdCircles = new ArrayList<Circle>();
    /**
     * Starts as the same object as joinedCircles. It is later reassigned to whichever joined list
     * was last passed to adapter.setCircles, so click positions resolve against that list.
     */
    private List<Circle> shownCircles = joinedCircles;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        activity3 = activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    	com.lidroid.xutils.util.LogUtils.d("onCreateView");
        return inflater.inflate(R.layout.fragment_contacts_circle_layout, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // listView is assigned here because onActivityCreated, which runs after onViewCreated,
        // uses it without a null check.
        listView = (PullToRefreshListView) view.findViewById(R.id.pull_refresh_listview);
    }

    /**
     * The request is skipped unless the stored user id is greater than zero. In that case the list
     * stays empty and the empty view is shown.
     */
    private void refreshCircles(boolean isShowLoadDialog) {
        if (MCRPStudentApplication.getCurrentUserId() > 0) {
            requestCircleList(isShowLoadDialog);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
    	super.onActivityCreated(savedInstanceState); 
    	com.lidroid.xutils.util.LogUtils.d("onActivityCreated");
    	View emptyView = getView().findViewById(R.id.circlelist_emptyview);
        addButton = (Button)getView().findViewById(R.id.btn_add_circle);
        addButton.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        // loadImageSync decodes the bitmap on the calling thread, here the main thread, before the
        // empty view gets its background.
        Bitmap emptyBmp = ImageLoader.getInstance().loadImageSync("assets://image_club_nothing_bg.png");
        emptyView.setBackgroundDrawable(new BitmapDrawable(emptyBmp));
        addButton.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(activity3, SchoolClubSearchActivity.class);
				startActivity(intent);
				MCRPStudentApplication.getInstance().applyLeftTransition(getActivity());
			}
		});
        // The list shows emptyView in place of rows while the adapter reports no items.
        listView.setEmptyView(emptyView);
        adapter = new CircleAdapter(activity3);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position counts the header row that the pull-to-refresh list places above the
                // items. The first circle therefore arrives as 1 and maps to index 0 of
                // shownCircles.
                Circle circle = shownCircles.get(position - 1);
                Intent intent = new Intent(activity3, SchoolClubDetailActivity.class);
                intent.putExtra("Circle_Id", circle.getId());
                startActivity(intent);
                MCRPStudentApplication.getInstance().applyLeftTransition(activity3);
            }
        });
        adapter.setEmptyView(getView().findViewById(R.id.contacts_search_layout));

        searchEdit = (ClearEditText) getView().findViewById(R.id.contacts_search_edittext);
        searchEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                com.lidroid.xutils.util.LogUtils.i(s.toString());
                // The filter receives the text lowercased on every change, including when the box
                // is cleared to an empty string.
                filterCircles(s.toString().toLowerCase());
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        // Runs last so the adapter that the success callback writes into already exists. The
        // initial load shows no loading dialog.
        refreshCircles(false);
    }

    private void requestCircleList(final boolean isShowLoadDialog) {
        ApiClient.getInstance().getMyJoinedCircles(MCRPStudentApplication.getCurrentUserId(), MCRPStudentApplication.getInstance().getSessionKey(),
                new com.lidroid.xutils.http.callback.RequestCallBack<String>() {

                    @Override
                    public void onStart() {
                        super.onStart();
                        // The dialog appears only when the caller asked for it. dismissDialog is
                        // still called on every completion path.
                        if (isShowLoadDialog) {
                            LoadingDialog.show(activity3, "正在加载...");
                        }
                    }

                    @Override
                    public void onFailure(com.lidroid.xutils.exception.HttpException error, String msg) {
                        com.lidroid.xutils.util.LogUtils.i("ExceptionCode : " + error.getExceptionCode() + "; msg : " + msg);
                        // On failure the dialog is dismissed and joinedCircles and the adapter are
                        // left as they were.
                        LoadingDialog.dismissDialog();
                    }

                    @Override
                    public void onSuccess(com.lidroid.xutils.http.ResponseInfo<String> responseInfo) {
                        com.lidroid.xutils.util.LogUtils.i(responseInfo.result);
                        // An empty body skips parsing but still reaches dismissDialog below.
                        if (responseInfo != null && !TextUtils.isEmpty(responseInfo.result)) {
                            try {
                                JsonResultCircle jsonCircleList = com.alibaba.fastjson.JSON.parseObject(responseInfo.result,
                                        JsonResultCircle.class);
                                // Status "1" marks success. Any other status, a null data list or
                                // an empty one leaves the adapter untouched.
                                if (jsonCircleList.getStatus().equals("1")) {
                                    ArrayList<Circle> mCircleList = jsonCircleList.getData();
                                    if (mCircleList != null && mCircleList.size() > 0) {
                                        // Adds the results to joinedCircles without clearing it
                                        // first. It then points both shownCircles and the adapter
                                        // at that list, so the rows and the click lookups share
                                        // it.
                                        joinedCircles.addAll(mCircleList);
                                        shownCircles = joinedCircles;
                                        adapter.setCircles(joinedCircles);
                                        adapter.refresh();
                                    }
                                }
                            } catch (Exception e) {
                                // Parse errors are caught here so that dismissDialog below still
                                // runs.
                                e.printStackTrace();
                            }
                        }
                        LoadingDialog.dismissDialog();
                    }
                });
    }

    public void filterCircles(String search) {
        applyFilter(search);
    }

    /**
     * Builds a created list and a joined list by the same rule. A circle is kept when the filter
     * occurs anywhere in its name, or when CharacterParser's spelling of the name starts with the
     * filter. For example, filter "ab" keeps a circle named "lab" because indexOf returns 1. An
     * empty filter skips matching and reuses the field lists themselves.
     */
    private void applyFilter(String filterStr) {
        // 社团创建=创建， 社团加入=加入
        List<Circle> filterMyCreateCircleList = new ArrayList<Circle>();
        if (TextUtils.isEmpty(filterStr)) {
            // Assigns the field's own list, not a new one, so the adapter ends up holding the same
            // object as createdCircles.
            filterMyCreateCircleList = createdCircles;
        } else {
            filterMyCreateCircleList.clear();
            if (createdCircles != null) {
                for (Circle sortModel : createdCircles) {
                    String name = sortModel.getName();
                    if (name.indexOf(filterStr.toString()) != -1
                            || CharacterParser.getInstance().getSpelling(name).startsWith(filterStr.toString())) {
                        filterMyCreateCircleList.add(sortModel);
                    }
                }
            }
        }

        List<Circle> filterMyJoinCircleList = new ArrayList<Circle>();
        if (TextUtils.isEmpty(filterStr)) {
            // As above: with no filter, the adapter and shownCircles receive joinedCircles itself.
            filterMyJoinCircleList = joinedCircles;
        } else {
            filterMyJoinCircleList.clear();
            if (joinedCircles != null) {
                for (Circle sortModel : joinedCircles) {
                    String name = sortModel.getName();
                    if (name.indexOf(filterStr.toString()) != -1
                            || CharacterParser.getInstance().getSpelling(name).startsWith(filterStr.toString())) {
                        filterMyJoinCircleList.add(sortModel);
                    }
                }
            }
        }
        // Created matches go to setFilteredCircles and joined matches to setCircles. shownCircles
        // then takes the joined result so click positions line up with it.
        adapter.setFilteredCircles(filterMyCreateCircleList);
        adapter.setCircles(filterMyJoinCircleList);
        shownCircles = filterMyJoinCircleList;
        adapter.setFilter(filterStr);
        adapter.refresh();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        com.lidroid.xutils.util.LogUtils.i("onDestroy");
    }
}
