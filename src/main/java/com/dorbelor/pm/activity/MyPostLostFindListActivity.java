/*
 * Hosts a LostFindFragment limited to the user's own posts and keeps it in step with edits and
 * deletions made on detail screens. Edits arrive through static AppCache fields, which onStart
 * applies to the fragment and then clears, so each edit is applied once. Deletions arrive as an
 * activity result that carries a Del_Type and the item id.
 */
package com.dorbelor.pm.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.TextView;

import com.pelnodor.mcrp_student.R;
import com.dorbelor.pm.common.AppCache;
import com.dorbelor.pm.fragment.LostFindFragment;
import com.dorbelor.pm.main.MCRPStudentApplication;

public class MyPostLostFindListActivity extends BaseActivity implements View.OnClickListener {
	private LostFindFragment lostFindFragment;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_post_lost_notice_list);
		findViewById(R.id.leftButton).setOnClickListener(this);
		((TextView) findViewById(R.id.topbar_title)).setText("我的");
		
		FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		lostFindFragment = new LostFindFragment();
		// Own-post mode is set before the fragment is added, so it is already in place when the
		// fragment is created.
		lostFindFragment.setMyPost(true);
		ft.add(R.id.flyt_content, lostFindFragment);
		ft.commit();
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		// The update is applied only when both a nonzero id and an object are pending. Both fields
		// are then reset so the next onStart skips it.
		if (AppCache.updatedLostFindId != 0 && AppCache.updatedLostFind != null) {
			AppCache.lostFindAction = "Update_My_LostFind";
			lostFindFragment.updateLostFind(AppCache.updatedLostFindId, AppCache.updatedLostFind);
			AppCache.updatedLostFindId = 0;
			AppCache.updatedLostFind = null;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.leftButton:
			finish();
			MCRPStudentApplication.getInstance().applyRightTransition(this);
			break;
		default:
			break;
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == Activity.RESULT_OK && data != null) {
			// 获取删除类型
			String delType = data.getStringExtra("Del_Type");
			if ("Del_Lost_Find".equals(delType)) {
				AppCache.lostFindAction = "Del_Lost_Find";
				// A result without Lost_Find_Id passes 0 to the fragment.
				lostFindFragment.removeLostFind(data.getLongExtra("Lost_Find_Id", 0));
			}
		}
	}
}
