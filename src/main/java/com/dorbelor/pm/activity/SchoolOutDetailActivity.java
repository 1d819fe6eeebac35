/*
 * Titles the screen with the module passed in the module extra and shows a SchoolInFragment; a
 * missing extra leaves the title empty.
 */
package com.dorbelor.pm.activity;

import android.support.v4.app.Fragment;

import com.dorbelor.pm.fragment.SchoolInFragment;
import com.dorbelor.pm.models.SchoolModuleInfo;

/** 一个校外版块(extra "module")的帖子,由 SchoolInFragment 按版块读取和发帖 */
public class SchoolOutDetailActivity extends SingleActivity {
    @Override
    public Fragment createFragment() {
        SchoolModuleInfo module = (SchoolModuleInfo) getIntent().getSerializableExtra("module");
        showTopBar(module == null ? "" : module.getName());
        return new SchoolInFragment();
    }
}
