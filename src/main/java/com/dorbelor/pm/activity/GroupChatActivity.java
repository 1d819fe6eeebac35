/*
 * Lists the chat groups of one type, taken from the "type" extra, and lets the user search them by
 * name. onCreate reads the cached groups of that type from the local user database, then asks
 * ApiClient for the group list. The response carries groups to update and groups to delete; these
 * are merged into the Group table, and the list is then reread and shown. onResume reloads from
 * the database each time the screen comes back. The in-memory groups field is replaced by
 * onCreate, onResume and the network callback, and the search box filters it. The empty view or
 * the list is shown depending on whether any group is held.
 */
package com.dorbelor.pm.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.pelnodor.mcrp_student.R;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.util.LogUtils;
import com.dorbelor.pm.adapter.GroupChatListAdapter;
import com.dorbelor.pm.main.MCRPStudentApplication;
import com.dorbelor.pm.models.Group;
import com.dorbelor.pm.models.JsonGroup;
import com.dorbelor.pm.models.JsonGroupList;
import com.dorbelor.pm.models.JsonResultGroupList;
import com.dorbelor.pm.util.ApiClient;
import com.dorbelor.pm.util.CharacterParser;
import com.dorbelor.pm.util.LoadingDialog;
import cn.zenlatra.media.ToastUtil;
import com.dorbelor.pm.widget.ClearEditText;

import java.util.ArrayList;
import java.util.List;

public class GroupChatActivity extends BaseActivity implements View.OnClickListener {

    private Button      leftButton;
    private TextView    titleView;
    private ClearEditText searchEdit;
    private PullToRefreshListView listView;
    private TextView emptyView;
    private GroupChatListAdapter adapter;

    /**
     * A value of 0 is labelled group chat, 2 activity group chat, and any other value working
     * group. The same value selects which rows are read from the Group table.
     */
    private int chatType = 0;
    /**
     * Passed unchanged to the Chat screen opened from a row.
     */
    private boolean fromActivityGroup;

    /**
     * Current list of groups of chatType; filterGroups searches it.
     */
    private List<Group> groups;

    private com.lidroid.xutils.http.HttpHandler<String> requestHandle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_group_chat_layout);

        leftButton = (Button)this.findViewById(R.id.leftButton);
        titleView = (TextView)this.findViewById(R.id.topbar_title);
        emptyView = (TextView) this.findViewById(R.id.groupchat_emptyview);
        listView = (PullToRefreshListView) this.findViewById(R.id.groupchat_pull_refresh_listview);
        final ListView groupchatListView = listView.getRefreshableView();

        Intent intent  = getIntent();
        Bundle extras   = intent.getExtras();

        if(extras!=null){
            chatType = extras.getInt("type",0);
            fromActivityGroup = extras.getBoolean("ActivityGroup",false);
        }

        // The cache is read before loadGroups so that it can show the loading dialog only when no
        // group is cached.
        try {
            groups = MCRPStudentApplication.getUserDb().findAll(Selector.from(Group.class).where("type", "=", chatType));

        } catch (com.lidroid.xutils.exception.DbException e) {
            e.printStackTrace();
        }
        loadGroups(chatType);

        if (chatType == 0) {
            titleView.setText(R.string.contacts_group_chat);
        } else if (chatType == 2){
        	titleView.setText("活动群聊");
        } else {
            titleView.setText(R.string.contacts_working_group);
            emptyView.setText(R.string.contacts_working_group_empty);
        }

        // The adapter starts empty here; onResume, which always follows onCreate, fills it from
        // the database.
        adapter = new GroupChatListAdapter(this);
        groupchatListView.setAdapter(adapter);
        groupchatListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            	Intent intent = new Intent(GroupChatActivity.this, Chat.class);
                intent.putExtra("type", chatType);
                intent.putExtra("ActivityGroup",fromActivityGroup);
                // Each row passes the group's server id and name to Chat, together with the type
                // and the flag.
                intent.putExtra("groupId",((Group)adapter.getItem(position)).getId());
                intent.putExtra("userName", ((Group)adapter.getItem(position)).getName());
            	startActivity(intent);
                MCRPStudentApplication.getInstance().applyLeftTransition(GroupChatActivity.this);
            }
        });

        searchEdit = (ClearEditText)this.findViewById(R.id.groupchat_search_edittext);
        searchEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                LogUtils.e(s.toString());
                // The key is lower-cased, but filterGroups compares it with the names and their
                // spellings exactly as stored.
                filterGroups(s.toString().toLowerCase());
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        searchEdit.setOnKeyListener(new View.OnKeyListener() {

            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Enter only hides the keyboard; returning false lets the key event carry on to
                // the field.
                if ((keyCode == KeyEvent.KEYCODE_ENTER) && (event.getAction() == KeyEvent.ACTION_DOWN)) {
                    //关闭键盘
                    InputMethodManager inputMgr = (InputMethodManager) GroupChatActivity.this.getSystemService(Context.INPUT_METHOD_SERVICE);
                    inputMgr.hideSoftInputFromWindow(GroupChatActivity.this.getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                }
                return false;
            }
        });

        leftButton.setOnClickListener(this);
    }


    @Override
    protected void onResume() {
        super.onResume();

        try {
            // The rows are reread every time the screen is shown, so changes made while it was
            // hidden appear on return.
            groups = MCRPStudentApplication.getUserDb().findAll(Selector.from(Group.class).where("type", "=", chatType));

            // On a null result the adapter keeps its old data, while the empty view below is still
            // shown.
            if(groups!=null){
                adapter.setGroups(groups);
                adapter.notifyDataSetChanged();
            }

            if(groups==null||groups.size()==0){
                emptyView.setVisibility(View.VISIBLE);
                listView.setVisibility(View.GONE);
            } else {
                emptyView.setVisibility(View.GONE);
                listView.setVisibility(View.VISIBLE);
            }

        } catch (com.lidroid.xutils.exception.DbException e) {
            e.printStackTrace();
        }
    }

    /**
     * 加载群聊信息
     * @param type 群类型
     */

    private void loadGroups(int type) {
        LogUtils.e("群聊 ："+type);
        // With cached groups there is no dialog and the list stays usable while the request runs.
        // The message shown depends on whether type is 1.
        if(groups==null||groups.size()<1){
            LoadingDialog.show(GroupChatActivity.this, type == 1 ? "正在为你获取群聊列表..." : "正在为你获取工作组列表...");
        }

        // The request carries the current user id, the session key and the group type.
        ApiClient.getInstance().getGroupList(MCRPStudentApplication.getCurrentUserId(),
                MCRPStudentApplication.getInstance().getSessionKey(), type, new com.lidroid.xutils.http.callback.RequestCallBack<String>() {

            @Override
            public void onCancelled() {
                super.onCancelled();
                LoadingDialog.dismissDialog();
            }

            @Override
            public void onFailure(HttpException error, String message) {
                LogUtils.i(error.getExceptionCode() +" : "+ message);
                LoadingDialog.dismissDialog();
            }

            @Override
            public void onSuccess(com.lidroid.xutils.http.ResponseInfo<String> responseinfo) {
                LogUtils.e(responseinfo.result);
                LoadingDialog.dismissDialog();


                // A null or blank body leaves the list and its visibility unchanged.
                if(responseinfo!=null&&!TextUtils.isEmpty(responseinfo.result)){

                    JsonResultGroupList groupList = com.alibaba.fastjson.JSON.parseObject(responseinfo.result, JsonResultGroupList.class);

                    // Status "1" means success; any other status shows the server's message in a
                    // toast.
                    if(groupList!=null&&groupList.getStatus().equals("1")){

                        JsonGroupList groupListData = groupList.getData();

                        if(groupListData!=null){

                            // The response's status, message and timestamp are handed to
                            // ApiClient.saveStatus.
                            ApiClient.getInstance().saveStatus(this,groupList.getStatus(),groupList.getMessage(),groupListData.getTimestamp());

                            JsonGroup groupInfo = groupListData.getData();

                            if(groupInfo!=null){

                                ArrayList<Group> mUpdateList = groupInfo.getUpdate();
                                ArrayList<Group> mDeleteList = groupInfo.getDel();

                                if(mUpdateList!=null&&mUpdateList.size()>0){

                                    try {
                                        //Group表为空，直接添加
                                        if(MCRPStudentApplication.getUserDb().count(Group.class)==0){

                                            MCRPStudentApplication.getUserDb().saveBindingIdAll(mUpdateList);
                                        }else{

                                            for(Group tempGroup : mUpdateList){

                                                // The match is on the server "id" column. Copying
                                                // the local _id lets saveOrUpdate replace the
                                                // existing row, and groups not found are inserted as
                                                // new rows.
                                                Group mDBUpdateGroup = MCRPStudentApplication.getUserDb().findFirst(Selector.from(Group.class).where("id", "=", tempGroup.getId()));

                                                if(mDBUpdateGroup!=null){
                                                    tempGroup.set_id(mDBUpdateGroup.get_id());
                                                }
                                                MCRPStudentApplication.getUserDb().saveOrUpdate(tempGroup);
                                            }
                                        }
                                    } catch (com.lidroid.xutils.exception.DbException e) {
                                        // A failure stops the remaining updates, but the delete
                                        // step below still runs.
                                        e.printStackTrace();
                                    }
                                }

                                if(mDeleteList!=null&&mDeleteList.size()>0){
                                    try {

                                        for(Group tempGroup : mDeleteList){

                                            // Each delete removes the local row found for that
                                            // server id; ids not present locally are skipped.
                                            Group mDBDeleteGroup = MCRPStudentApplication.getUserDb().findFirst(Selector.from(Group.class).where("id", "=", tempGroup.getId()));

                                            if(mDBDeleteGroup!=null) {
                                                MCRPStudentApplication.getUserDb().delete(mDBDeleteGroup);
                                            }
                                        }
                                    } catch (com.lidroid.xutils.exception.DbException e) {
                                        e.printStackTrace();
                                    }
                                }

                                // The list is reread only when something changed. setGroups then
                                // replaces whatever list, filtered or not, the adapter was
                                // showing.
                                if((mUpdateList!=null&&mUpdateList.size()>0)||(mDeleteList!=null&&mDeleteList.size()>0)){
                                    try {
                                        groups = MCRPStudentApplication.getUserDb().findAll(Selector.from(Group.class).where("type", "=", chatType));
                                    } catch (com.lidroid.xutils.exception.DbException e) {
                                        e.printStackTrace();
                                    }
                                    adapter.setGroups(groups);
                                    adapter.notifyDataSetChanged();
                                }
                            }
                        }

                    } else if (groupList != null){
                        ToastUtil.showDefaultToast(GroupChatActivity.this, groupList.getMessage(), Toast.LENGTH_SHORT);
                    }

                    // When nothing changed, this checks the groups that were already held, such as
                    // those read from the cache.
                    if (groups != null && groups.size() > 0) {
                        listView.setVisibility(View.VISIBLE);
                        emptyView.setVisibility(View.GONE);
                    } else {
                        listView.setVisibility(View.GONE);
                        emptyView.setVisibility(View.VISIBLE);
                    }
                }
            }
        });
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (requestHandle != null) {
            requestHandle.cancel();
        }
    }

	@Override
	public void onClick(View v) {
        if(v == leftButton) {
            finish();
            MCRPStudentApplication.getInstance().applyRightTransition(this);
		}
	}

    /*
     * 重写返回键事件
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first Back press, not auto-repeats, closes the screen, using the same right
        // transition as the top-left button. Other keys return false without reaching the
        // superclass handler.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            this.finish();
            MCRPStudentApplication.getInstance().applyRightTransition(this);
            return true;
        }
        return false;
    }

    /**
     * Builds the list to show from groups. An empty key shows groups as it is. Otherwise a group
     * is kept when its name contains the key, or when its spelling from CharacterParser starts
     * with it. For example, the key "ab" keeps a group whose spelling begins with "ab". The
     * adapter then gets both the list and the key.
     */
    private void filterGroups(String filterStr) {
        List<Group> filterDateList = new ArrayList<Group>();

        if (TextUtils.isEmpty(filterStr)) {
            // The adapter receives the groups list itself, not a copy.
            filterDateList = groups;
        } else if(groups!=null){
            filterDateList.clear();
            for (Group sortModel : groups) {
                String name = sortModel.getName();
                // indexOf matches the key anywhere in the name, while the spelling only matches
                // from its start.
                if (name.indexOf(filterStr.toString()) != -1 || CharacterParser.getInstance().getSpelling(name).startsWith(filterStr.toString())) {
                    filterDateList.add(sortModel);
                }
            }
        }
        adapter.setGroups(filterDateList);
        adapter.setSearchKey(filterStr);
        adapter.notifyDataSetChanged();
    }
}
