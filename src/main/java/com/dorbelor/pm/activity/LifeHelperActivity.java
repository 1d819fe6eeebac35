/*
 * Shows a screen with a titled top bar and a content area holding a FriendListFragment, which is
 * added in onCreate. The left button closes the screen. The right button, shown with a search
 * icon, opens LifeHelperSearchActivity.
 */
package com.dorbelor.pm.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.pelnodor.mcrp_student.R;
import com.dorbelor.pm.fragment.FriendListFragment;
import com.dorbelor.pm.main.MCRPStudentApplication;

public class LifeHelperActivity extends BaseActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lifehelper);
        TextView textView_Title = (TextView)this.findViewById(R.id.topbar_title);
        Button btn_LeftButton = (Button)this.findViewById(R.id.leftButton);
        Button btn_RightButton = (Button)this.findViewById(R.id.rightButton);

        btn_RightButton.setVisibility(View.VISIBLE);
        textView_Title.setText("生活小贴士");
        // Clearing the background before setting the search icon replaces the button's default
        // look; the text is then drawn over the icon.
        btn_RightButton.setBackgroundDrawable(null);
        btn_RightButton.setBackgroundResource(R.drawable.ic_search);
        btn_RightButton.setText("搜索");

        btn_LeftButton.setOnClickListener(this);
        btn_RightButton.setOnClickListener(this);

        FragmentManager fragmentManager = this.getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        FriendListFragment mLifeHelperFragment = new FriendListFragment();
        // The fragment goes into the flyt_content container, and commit schedules the transaction
        // rather than running it at once.
        fragmentTransaction.add(R.id.flyt_content,mLifeHelperFragment);
        fragmentTransaction.commit();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onClick(View v) {
        // Both buttons registered this listener in onCreate and are told apart by view id; any
        // other id does nothing.
        switch (v.getId()) {
            case R.id.leftButton:
                finish();
                MCRPStudentApplication.getInstance().applyRightTransition(this);
                break;

            case R.id.rightButton:
                Intent intent = new Intent(this, LifeHelperSearchActivity.class);
                startActivity(intent);
                // Opening the search screen uses the left transition, while closing this screen
                // uses the right one.
                MCRPStudentApplication.getInstance().applyLeftTransition(this);
                break;
        }
    }
}
