/*
 * Supplies this activity's fragment from an integer extra on the launching intent: 1 builds a
 * MemberListFragment and 2 builds a CircleUserFragment.
 */
package com.dorbelor.pm.activity;

import android.content.Intent;
import android.support.v4.app.Fragment;

import com.dorbelor.pm.fragment.CircleUserFragment;
import com.dorbelor.pm.fragment.MemberListFragment;

public class MemberApproveActivity extends SingleActivity {
    @Override
    public Fragment createFragment() {
        Intent intent = getIntent();
        if (intent == null) {
            return null;
        }
        // A missing extra reads as 0, so, like any value other than 1 or 2, it reaches the default
        // branch and returns null, as a null intent does.
        int memeberKind = intent.getIntExtra("MemberList_Index", 0);
        switch (memeberKind) {
            case 1:
                return new MemberListFragment();
            case 2:
                return new CircleUserFragment();
            default:
                return null;
        }
    }
}
