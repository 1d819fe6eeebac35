/*
 * Picks the settings fragment and top bar title from the setting_index extra.
 */
package com.dorbelor.pm.activity;

import android.support.v4.app.Fragment;

import com.pelnodor.mcrp_student.R;
import com.dorbelor.pm.fragment.AboutFragment;
import com.dorbelor.pm.fragment.BindMobileFragment;
import com.dorbelor.pm.fragment.NotificationSettingFragment;

/**
 * 设置详情：setting_index 1 消息设置，5 绑定/更换手机，6 关于我们
 */
public class SettingDetailActivity extends SingleActivity {

	@Override
	public Fragment createFragment() {
		switch (getIntent().getIntExtra("setting_index", 0)) {
		case 1:
			showTopBar("消息设置");
			return new NotificationSettingFragment();
		case 5:
			showTopBar(getString(R.string.setting_bindmobile));
			return new BindMobileFragment();
		case 6:
			showTopBar("关于我们");
			return new AboutFragment();
		// Any other index, including 0 when the extra is missing, sets no title and returns null.
		default:
			return null;
		}
	}
}
