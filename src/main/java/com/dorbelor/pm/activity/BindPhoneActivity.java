/*
 * Hosts two fragments in one frame, the number login and the phone binding, with only one visible
 * at a time. showFragment creates each fragment on first use with a type argument of 1, then only
 * hides and shows them afterwards. currentIndex records the shown fragment, and both the top-bar
 * back button and the back key return from index 1 to 0 before they finish the screen.
 */
package com.dorbelor.pm.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.widget.Button;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.pelnodor.mcrp_student.R;
import com.dorbelor.pm.fragment.BindPhoneFragment;
import com.dorbelor.pm.fragment.LoginByNumberFragment;
import com.dorbelor.pm.main.MCRPStudentApplication;

public class BindPhoneActivity extends BaseActivity {

    private FragmentManager fragmentManager;
    /**
     * Index of the visible fragment; back() and onKeyDown read it to choose between returning to 0
     * and finishing.
     */
    private int currentIndex = 0;
    private LoginByNumberFragment loginFragment;
    private BindPhoneFragment bindPhoneFragment;
    @Bind(R.id.topbar_title)
    TextView topbarTitle;
    @Bind(R.id.leftButton)
     Button leftButton;
    @Bind(R.id.rightButton)
     Button rightButton;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_for_fragment);
        ButterKnife.bind(this);
        topbarTitle.setText("绑定手机");
        fragmentManager = getSupportFragmentManager();
        showFragment(0);
    }


    /**
     * @param index 0：按号码登录，1：绑定手机
     */
    public void showFragment(int index) {
        currentIndex = index;
        //传参
        Bundle mBundle = new Bundle();
        mBundle.putInt("type",1);

        // Hides every existing fragment first so that after commit only the selected one is
        // visible; an index other than 0 or 1 leaves all of them hidden.
        FragmentTransaction transaction =fragmentManager.beginTransaction();
        // 先隐藏已添加的Fragment
        hideFragments(transaction);
        switch (index) {
            case 0:
                if (loginFragment == null) {
                    loginFragment = new LoginByNumberFragment();
                    loginFragment.setArguments(mBundle);
                    transaction.add( R.id.frame_layout, loginFragment);
                } else {
                    transaction.show(loginFragment);
                }
                break;

            case 1:
                if (bindPhoneFragment == null) {
                    bindPhoneFragment = new BindPhoneFragment();
                    bindPhoneFragment.setArguments(mBundle);
                    transaction.add( R.id.frame_layout, bindPhoneFragment);
                } else {
                    // Reopening the binding fragment clears its code input before it is shown
                    // again; the login fragment keeps its state.
                    bindPhoneFragment.resetCodeInput();
                    transaction.show(bindPhoneFragment);
                }
                break;
        }
        transaction.commit();
    }

    private void hideFragments(FragmentTransaction transaction) {
        if (loginFragment != null) {
            transaction.hide(loginFragment);
        }
        if (bindPhoneFragment != null) {
            transaction.hide(bindPhoneFragment);
        }
    }

    @OnClick(R.id.leftButton)
    public void back() {
        if(currentIndex>0){
            currentIndex = 0;
            showFragment(currentIndex);
        }else {
            finish();
            MCRPStudentApplication.getInstance().applyRightTransition(this);
        }
    }

    // 返回键：不在首个Fragment时回到首个，否则关闭页面
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (currentIndex > 0) {
                currentIndex = 0;
                showFragment(currentIndex);
            }else {
                finish();
                MCRPStudentApplication.getInstance().applyRightTransition(this);
            }
            // Consumes every back event, repeats included, and never sets RESULT_OK, unlike
            // BaseActivity.onKeyDown.
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
