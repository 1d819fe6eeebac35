/*
 * Lets the user send a friend request, with a verification message, to the Friend passed in the
 * intent extras. onCreate reads that Friend, prefills the message with the current user's name and
 * wires up the top-bar buttons. When the right button is pressed with a non-empty message, onClick
 * stores the Friend in the local user database, reusing the local id of an existing row with the
 * same ownerid. It then sends the request through AddFriendManager and closes the screen.
 */
package com.dorbelor.pm.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.pelnodor.mcrp_student.R;
import com.lidroid.xutils.db.sqlite.Selector;
import com.dorbelor.pm.main.AddFriendManager;
import com.dorbelor.pm.main.MCRPStudentApplication;
import com.dorbelor.pm.models.Friend;
import com.dorbelor.pm.models.NewUserInfo;
import cn.zenlatra.media.ToastUtil;

public class FriendVerifiedActivity extends BaseActivity implements View.OnClickListener{
	/**
	 * Read from the "friendinfo_key" extra in onCreate; onClick dereferences it when the right
	 * button is pressed.
	 */
	private Friend friend;
    private EditText verifyEdit;
    private Button leftButton, rightButton;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_friend_verified_layout);

        verifyEdit = (EditText) findViewById(R.id.friendverified_edit);

		((TextView)findViewById(R.id.topbar_title)).setText(R.string.friendinfo);
		leftButton = (Button)findViewById(R.id.leftButton);
		rightButton = (Button)findViewById(R.id.rightButton);
		// The right button is shown as a transparent text button, and both buttons are routed
		// through onClick.
		rightButton.setBackgroundColor(getResources().getColor(android.R.color.transparent));
		rightButton.setText("下一步");
		rightButton.setVisibility(View.VISIBLE);
		leftButton.setOnClickListener(this);
		rightButton.setOnClickListener(this);

		Intent intent = getIntent();
		Bundle extra  = intent.getExtras();
		if(extra!=null)
		{
		    friend = (Friend)extra.getSerializable("friendinfo_key");
        }

        NewUserInfo mUserInfo = MCRPStudentApplication.getInstance().getUserInfo();
        // If no user info is loaded, the field stays blank and the user has to type a message
        // before anything is sent.
        if(mUserInfo!=null)
        {
            verifyEdit.setText("我是"+mUserInfo.getName());
        }
	}

	@Override
	public void onClick(View v) {
		if(v == leftButton) {
			finish();
			MCRPStudentApplication.getInstance().applyRightTransition(this);
		} else if (v == rightButton) {

            // An empty message only shows a toast and keeps the screen open; nothing is saved or
            // sent.
            if(TextUtils.isEmpty(verifyEdit.getText().toString()))
            {
                ToastUtil.showDefaultToast(getApplicationContext(),"请填写验证信息...",Toast.LENGTH_SHORT);
            } else {

                try {
                    //判断该用户是否存在于本地数据库,若是则将id=0的改为本地信息表中对应的id
                    Friend mDBUserSimpleInfo = MCRPStudentApplication.getUserDb().findFirst(Selector.from(Friend.class).where("ownerid", "=", friend.getOwnerid()));

                    if(mDBUserSimpleInfo!=null){

                        // Copying the matched row's local _id makes saveOrUpdate overwrite that
                        // row rather than insert a second row for the same ownerid.
                        friend.set_id(mDBUserSimpleInfo.get_id());
                    }
                    MCRPStudentApplication.getUserDb().saveOrUpdate(friend);

                } catch (com.lidroid.xutils.exception.DbException e) {
                    // A database failure is only printed; the request below is still sent.
                    e.printStackTrace();
                }

                AddFriendManager.getInstance().sendAddFriendRequest(MCRPStudentApplication.getInstance().getCommunicationId(),
                        friend.getOwnerid(), MCRPStudentApplication.getInstance().getSessionKey(),verifyEdit.getText().toString());

                // The toast is shown straight after the call, without waiting for any result from
                // sendAddFriendRequest.
                ToastUtil.showDefaultToast(getApplicationContext(),"已成功发送验证消息...",Toast.LENGTH_SHORT);
                
                finish();
                MCRPStudentApplication.getInstance().applyRightTransition(this);
            }
		}
	}
}
