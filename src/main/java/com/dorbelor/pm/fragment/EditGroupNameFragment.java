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
    private Activity activity;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = activity;
    }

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

        if (groupId != 0) {
            try {
                group = (Group) MCRPStudentApplication.getDbUtils().a(
                        com.lidroid.xutils.db.b.f.a(Group.class).a("id", "=", groupId));
                if (group != null) {
                    nameEdit.setText(group.getName());
                }
            } catch (com.lidroid.xutils.b.b_2 e) {
                e.printStackTrace();
            }
        }
    }

    public void saveGroupName() {
        final String groupChatName = nameEdit.getText().toString();
        com.lidroid.xutils.e.d.c(groupChatName);
        ApiClient.getInstance().updateGroupName(MCRPStudentApplication.getUserId(),
                MCRPStudentApplication.getInstance().getToken(), group.getId(), groupChatName, "", new com.lidroid.xutils.c.a.d<String>() {

                    @Override
                    public void c() {
                        super.c();
                        LoadingDialog.show(activity, "正在提交数据...");
                    }

                    @Override
                    public void a(com.lidroid.xutils.b.c error, String message) {
                        com.lidroid.xutils.e.d.c(message);
                        LoadingDialog.dismissDialog();
                    }

                    @Override
                    public void a(com.lidroid.xutils.c.d<String> responseinfo) {
                        com.lidroid.xutils.e.d.c(responseinfo.a);
                        if (responseinfo != null && !TextUtils.isEmpty(responseinfo.a)) {

                            JsonStatus jsonStatus = com.alibaba.fastjson.a_2.a(responseinfo.a,
                                    JsonStatus.class);

                            if (jsonStatus != null
                                    && jsonStatus.getStatus().equals("1")) {
                                group.setName(groupChatName);
                                try {
                                    ContactStore.saveGroup(group);
                                    MCRPStudentApplication.getDbUtils().a(group);
                                } catch (com.lidroid.xutils.b.b_2 e) {
                                    e.printStackTrace();
                                }
                                activity.finish();
                                MCRPStudentApplication.getInstance().playTransition(activity);
                            } else if (jsonStatus != null) {
                                ToastUtil.showDefaultToast(activity, jsonStatus.getMessage(),
                                        Toast.LENGTH_SHORT);
                            }

                        }
                        LoadingDialog.dismissDialog();
                    }
                });
    }

}
