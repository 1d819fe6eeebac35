/*
 * Shows the scanned text and offers one action, picked by the first match in this order: a user
 * number found by QrCodeUtils, a positive "circleid" in a JSON object, a positive group number
 * from an "nhva#" code with t 4, and an absolute URL. When nothing matches, the button is hidden.
 * onCreate fills nhvaId, circleId and groupId, and onClick tests them in the same order, so the
 * button label and its action agree. Users are looked up by number before their profile opens. For
 * groups, the local table is checked before the user is added, and then the chat opens.
 */
package com.dorbelor.pm.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.pelnodor.mcrp_student.R;
import com.dorbelor.pm.main.MCRPStudentApplication;
import com.dorbelor.pm.models.Group;
import com.dorbelor.pm.models.JsonResultFriendList;
import com.dorbelor.pm.models.JsonStatus;
import com.dorbelor.pm.util.ApiClient;
import com.dorbelor.pm.util.QrCodeUtils;
import com.dorbelor.pm.util.UrlUtils;

import cn.zenlatra.media.ToastUtil;

/**
 * 扫码结果:显示扫到的内容;个人二维码("nhva#{t:1,v:号码}")可查看该用户,
 * 社团二维码({"circleid":..})可查看该社团,群组二维码("nhva#{t:4,v:群号}")可加入该群聊,网址可打开
 */
public class QRCodeResultActivity extends BaseActivity implements View.OnClickListener {
    private String result, nhvaId;
    private long circleId;
    private int groupId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_qrcode_result);
        ((TextView) findViewById(R.id.topbar_title)).setText("扫描结果");
        findViewById(R.id.leftButton).setOnClickListener(this);
        result = getIntent().getStringExtra("result");
        // A missing result is treated as empty text so that setText and startsWith still work.
        if (result == null) {
            result = "";
        }
        ((TextView) findViewById(R.id.tv_result)).setText(result);
        nhvaId = QrCodeUtils.parseQrContent(result);
        try {
            // Text that is not a JSON object makes this throw, and the catch leaves circleId at 0.
            // For example, {"circleid":12} gives 12.
            circleId = JSON.parseObject(result).getLongValue("circleid");
        } catch (Exception e) { // 不是社团二维码
        }
        if (result.startsWith("nhva#")) {
            try {
                // Drops the five-character "nhva#" prefix. For example, nhva#{t:4,v:88} gives
                // groupId 88, while t 1 leaves groupId at 0.
                JSONObject code = JSON.parseObject(result.substring(5));
                if (code.getIntValue("t") == 4) {
                    groupId = code.getIntValue("v");
                }
            } catch (Exception e) { // 不是群组二维码
            }
        }
        Button openButton = (Button) findViewById(R.id.btn_open);
        openButton.setOnClickListener(this);
        // A code that yields a user number wins even if it also parsed as another kind.
        if (nhvaId != null) {
            openButton.setText("查看用户");
        } else if (circleId > 0) {
            openButton.setText("查看社团");
        } else if (groupId > 0) {
            openButton.setText("加入群聊");
        } else if (UrlUtils.isAbsoluteUrl(result)) {
            openButton.setText("打开链接");
        } else {
            openButton.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.leftButton) {
            finish();
            MCRPStudentApplication.getInstance().applyRightTransition(this);
        } else if (nhvaId != null) {
            openUser();
        } else if (circleId > 0) {
            open(new Intent(this, SchoolClubDetailActivity.class).putExtra("Circle_Id", circleId));
        } else if (groupId > 0) {
            joinGroup();
        } else {
            // Reached only for an absolute URL, because the button is hidden when nothing matched.
            open(new Intent(this, WebViewActivity.class).putExtra("url", result));
        }
    }

    private void open(Intent intent) {
        startActivity(intent);
        MCRPStudentApplication.getInstance().applyLeftTransition(this);
    }

    /** 按号码找到该用户,打开其资料页 */
    private void openUser() {
        ApiClient.getInstance().searchUserByName(MCRPStudentApplication.getCurrentUserId(),
                MCRPStudentApplication.getInstance().getSessionKey(), nhvaId, new RequestCallBack<String>() {
                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        JsonResultFriendList users = JSON.parseObject(responseInfo.result, JsonResultFriendList.class);
                        // Opens the profile of the first user in the results.
                        if (users != null && "1".equals(users.getStatus()) && users.getData() != null && !users.getData().isEmpty()) {
                            open(new Intent(QRCodeResultActivity.this, MyBasicInfoActivity.class)
                                    .putExtra("User_Id", users.getData().get(0).getOwnerid()));
                        } else {
                            ToastUtil.showDefaultToast(QRCodeResultActivity.this, "没有找到该用户", Toast.LENGTH_SHORT);
                        }
                    }

                    @Override
                    public void onFailure(HttpException error, String msg) {
                        ToastUtil.showDefaultToast(QRCodeResultActivity.this, "网络异常,请稍后重试", Toast.LENGTH_SHORT);
                    }
                });
    }

    /** 已在群中则直接进入群聊,否则先加入该群再进入 */
    private void joinGroup() {
        Group group = null;
        try {
            // Finding the group locally means the user is already a member, so no join request is
            // needed.
            group = (Group) MCRPStudentApplication.getUserDb().findFirst(Selector.from(Group.class).where("id", "=", groupId));
        } catch (DbException e) {
            e.printStackTrace();
        }
        if (group != null) {
            openGroupChat(group.getName());
            return;
        }
        // The current user's id is sent as a string member entry for the group.
        ApiClient.getInstance().addGroupUser(MCRPStudentApplication.getCurrentUserId(), MCRPStudentApplication.getInstance().getSessionKey(),
                groupId, String.valueOf(MCRPStudentApplication.getCurrentUserId()), new RequestCallBack<String>() {
                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        JsonStatus status = JSON.parseObject(responseInfo.result, JsonStatus.class);
                        if (status != null && "1".equals(status.getStatus())) {
                            openGroupChat(null);
                        } else if (status != null) {
                            ToastUtil.showDefaultToast(QRCodeResultActivity.this, status.getMessage(), Toast.LENGTH_SHORT);
                        }
                    }

                    @Override
                    public void onFailure(HttpException error, String msg) {
                        ToastUtil.showDefaultToast(QRCodeResultActivity.this, "网络异常,请稍后重试", Toast.LENGTH_SHORT);
                    }
                });
    }

    /** 打开该群的聊天(群名为空时由聊天页自己取) */
    private void openGroupChat(String name) {
        open(new Intent(this, Chat.class).putExtra("groupId", groupId).putExtra("userName", name));
    }
}
