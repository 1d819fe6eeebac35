/*
 * Hosts a two-step forgotten-password flow in one frame layout, where index 0 shows
 * BindPhoneFragment and index 1 shows ForgetPwdFragment. showFragment hides whichever fragments
 * exist, then adds the requested one the first time or shows it again later, so each fragment is
 * created once and kept. Both the top-left button and the hardware back key return from step 1 to
 * step 0 and finish the activity from step 0. Phone and code strings are held on the activity
 * through plain setters and getters.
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
import com.dorbelor.pm.fragment.ForgetPwdFragment;
import com.dorbelor.pm.main.MCRPStudentApplication;

public class ForgetPwdActivity extends BaseActivity{

    @Bind(R.id.topbar_title)
    TextView topbarTitle;
    @Bind(R.id.leftButton)
    Button leftButton;
    @Bind(R.id.rightButton)
    Button rightButton;
    
    private FragmentManager fragmentManager;

    private BindPhoneFragment                           bindPhoneFragment;
    private ForgetPwdFragment                            forgetPwdFragment;
    /**
     * Back handling reads this to choose between stepping back to step 0 and finishing.
     */
    private int currentIndex = 0; //当前index

    private String phone;
    private String code;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_for_fragment);
        ButterKnife.bind(this);
        topbarTitle.setText("忘记密码");
        fragmentManager = this.getSupportFragmentManager();
        showFragment(0);
    }

    /**
     * 显示fragment
     * 
     * @param index
     */
    public void showFragment(int index) {
        currentIndex = index;
        Bundle      args = new Bundle();
        // Both fragments get the same argument, ForgetPwdFragment.maxRetry under "type", and it is
        // set only when a fragment is first created.
        args.putInt("type", ForgetPwdFragment.maxRetry);
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        // Hiding every existing fragment first leaves only the requested one visible after commit;
        // an index other than 0 or 1 hides both and shows nothing.
        hideFragments(transaction);
        switch (index) {
            case 0:
                if (bindPhoneFragment == null) { // 如果之前没有添加过
                    bindPhoneFragment = new BindPhoneFragment();
                    bindPhoneFragment.setArguments(args);
                    transaction.add(R.id.frame_layout, bindPhoneFragment);
                } else {
                    // Returning to step 0 resets the phone fragment's code input before it is
                    // shown again.
                    bindPhoneFragment.resetCodeInput();
                    transaction.show(bindPhoneFragment);
                }
                break;
            case 1:
                if (forgetPwdFragment == null) { // 如果之前没有添加过
                    forgetPwdFragment = new ForgetPwdFragment();
                    forgetPwdFragment.setArguments(args);
                    transaction.add(R.id.frame_layout, forgetPwdFragment);
                } else {
                    transaction.show(forgetPwdFragment);
                }
                break;
        }
        transaction.commit();
    }

    private void hideFragments(FragmentTransaction transaction) {
        if (forgetPwdFragment != null) {
            transaction.hide(forgetPwdFragment);
        }
        if (bindPhoneFragment != null) {
            transaction.hide(bindPhoneFragment);
        }
    }

    @OnClick(R.id.leftButton)
    public void back(){
        if(currentIndex > 0){
            currentIndex = 0;
            showFragment(currentIndex);
        } else {
            finish();
            MCRPStudentApplication.getInstance().applyRightTransition(this);
        }
    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if(currentIndex > 0){
                currentIndex = 0;
                showFragment(currentIndex);
            } else {
                finish();
                MCRPStudentApplication.getInstance().applyRightTransition(this);
            }
            // The back key is always consumed here, so the default back behaviour never runs.
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getPhone() {
        return phone;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }
    
}
