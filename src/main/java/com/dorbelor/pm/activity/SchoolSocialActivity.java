/*
 * Sets a fixed top bar title and supplies a SchoolOutFragment as the screen's content.
 */
package com.dorbelor.pm.activity;

import android.support.v4.app.Fragment;

import com.dorbelor.pm.fragment.SchoolOutFragment;

/** 校外交友:各校外版块的列表(SchoolOutFragment),点版块进 SchoolOutDetailActivity */
public class SchoolSocialActivity extends SingleActivity {
    @Override
    public Fragment createFragment() {
        showTopBar("校外交友");
        return new SchoolOutFragment();
    }
}
