/*
 * Shows the chat background chooser only for setting_index 10 and returns null for every other
 * value.
 */
package com.dorbelor.pm.activity;

import android.support.v4.app.Fragment;

import com.pelnodor.mcrp_student.R;
import com.dorbelor.pm.fragment.ChatBackgroundFragment;

/**
 * 更多设置详情：setting_index 10 选聊天背景（contactGroupId、kid 为哪个会话，都没有时为全局背景）
 */
public class SettingDetailMoreActivity extends SingleActivity {

	@Override
	public Fragment createFragment() {
		if (getIntent().getIntExtra("setting_index", 0) != 10) {
			return null;
		}
		showTopBar(getString(R.string.setting_chatbackground));
		// Missing extras arrive as contactGroupId 0 and kid null.
		return ChatBackgroundFragment.newInstance(getIntent().getIntExtra("contactGroupId", 0),
				getIntent().getStringExtra("kid"));
	}
}
