/*
 * Shows the campus telephone list fragment inside SingleActivity, first making the top bar visible
 * with a title and a back button that closes the screen with the right-slide transition.
 */
package com.dorbelor.pm.activity;

import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.TextView;

import com.pelnodor.mcrp_student.R;
import com.dorbelor.pm.fragment.CampusTelephoneFragment;
import com.dorbelor.pm.main.MCRPStudentApplication;

public class CamputTelActivity extends SingleActivity
{

    @Override
    public Fragment createFragment()
    {
        // The top bar views are looked up here, so the layout holding them must already be set
        // when createFragment is called.
        setupTopBar();
        return new CampusTelephoneFragment();
    }

    private void setupTopBar()
    {
        findViewById(R.id.topbar).setVisibility(View.VISIBLE);
        ((TextView)findViewById(R.id.topbar_title)).setText("\u6821\u56ED\u7535\u8BDD\u7C3F");
        findViewById(R.id.leftButton).setOnClickListener(new android.view.View.OnClickListener() {

            public void onClick(View v)
            {
                finish();
                MCRPStudentApplication.getInstance().applyRightTransition(CamputTelActivity.this);
            }
        });
    }
}
