/*
 * Lets the user rename a group chat. onActivityCreated reads the group row from the user database
 * using the id given to newInstance and pre-fills the edit box. saveGroupName sends the edited
 * name to the server. On a success status it writes the new name into the group, stores it through
 * ContactStore and the user database, and closes the host activity; otherwise it shows the
 * server's message as a toast. saveGroupName relies on onActivityCreated having found the group.
 */
package com.dorbelor.pm.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Toast;

import cn.zenlatra.media.ToastUtil;

import com.pelnodor.mcrp_student.R;
import com.dorbelor.pm.main.MCRPStudentApplication;
import com.dorbelor.pm.models.Group;
import com.dorbelor.pm.models.JsonStatus;
import com.dorbelor.pm.util.ApiClient;
import com.dorbelor.pm.util.ContactStore;
import com.dorbelor.pm.util.LoadingDialog;

public class EditGroupNameFragment extends Fragment {
    private EditText nameEdit;
    private static int groupId;
    private Group group;
    /**
     * Host activity from onAttach. It shows the dialog and toast and is finished after a
     * successful save.
     */
    private Activity activity;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = activity;
    }

    /**
     * Records the id for the database lookup that onActivityCreated performs.
     */
    public static EditGroupNameFragment newInstance(int groupId) {
        EditGroupNameFragment fragment = new EditGroupNameFragment();
        EditGroupNameFragment.groupId = groupId;
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_edit_groupchatname_layout, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        nameEdit = (EditText) getView().findViewById(R.id.edit_groupname);

        // An id of 0 skips the lookup, leaving group null and the edit box empty.
        if (groupId != 0) {
            try {
                // findFirst yields the first row whose id column equals groupId. A null result
                // leaves the box empty.
                group = (Group) MCRPStudentApplication.getUserDb().findFirst(
                        com.lidroid.xutils.db.sqlite.Selector.from(Group.class).where("id", "=", groupId));
                if (group != null) {
                    nameEdit.setText(group.getName());
                }
            } catch (com.lidroid.xutils.exception.DbException e) {
                // Database errors are only logged, and group stays as it was.
                e.printStackTrace();
            }
        }
    }

    /**
     * Requires group to be non-null, because group.getId() is read while building the request. The
     * name is sent exactly as it appears in the box.
     */
    public void saveGroupName() {
        final String groupChatName = nameEdit.getText().toString();
        com.lidroid.xutils.util.LogUtils.i(groupChatName);
        ApiClient.getInstance().updateGroupName(MCRPStudentApplication.getCurrentUserId(),
                MCRPStudentApplication.getInstance().getSessionKey(), group.getId(), groupChatName, "", new com.lidroid.xutils.http.callback.RequestCallBack<String>() {

                    @Override
                    public void onStart() {
                        super.onStart();
                        // Shown when the request starts and dismissed at the end of both the
                        // failure and success paths.
                        LoadingDialog.show(activity, "正在提交数据...");
                    }

                    @Override
                    public void onFailure(com.lidroid.xutils.exception.HttpException error, String message) {
                        com.lidroid.xutils.util.LogUtils.i(message);
                        LoadingDialog.dismissDialog();
                    }

                    @Override
                    public void onSuccess(com.lidroid.xutils.http.ResponseInfo<String> responseinfo) {
                        com.lidroid.xutils.util.LogUtils.i(responseinfo.result);
                        if (responseinfo != null && !TextUtils.isEmpty(responseinfo.result)) {

                            JsonStatus jsonStatus = com.alibaba.fastjson.JSON.parseObject(responseinfo.result,
                                    JsonStatus.class);

                            // Success means a parsed status equal to "1". A null parse result
                            // falls through to dismissDialog without any message.
                            if (jsonStatus != null
                                    && jsonStatus.getStatus().equals("1")) {
                                // The in-memory group is updated first so that both stores below
                                // receive the new name.
                                group.setName(groupChatName);
                                try {
                                    ContactStore.saveGroup(group);
                                    MCRPStudentApplication.getUserDb().saveOrUpdate(group);
                                } catch (com.lidroid.xutils.exception.DbException e) {
                                    e.printStackTrace();
                                }
                                // Closes the host activity before the dialog is dismissed below,
                                // and plays the right-hand transition.
                                activity.finish();
                                MCRPStudentApplication.getInstance().applyRightTransition(activity);
                            } else if (jsonStatus != null) {
                                // On a non-"1" status the server's message is toasted and the
                                // screen stays open for another attempt.
                                ToastUtil.showDefaultToast(activity, jsonStatus.getMessage(),
                                        Toast.LENGTH_SHORT);
                            }

                        }
                        LoadingDialog.dismissDialog();
                    }
                });
    }

}
