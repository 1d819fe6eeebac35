/*
 * Runs a search screen that puts a FriendListFragment in search mode into flyt_content and sends
 * it the typed keyword. Typing updates one button: any text shows it labelled "搜索", and empty text
 * hides it, sets the label to "取消", clears the keyword and turns off pull-refresh on the fragment.
 * A search is started by the Enter key or by a click while the label reads "搜索". onClick reads the
 * button's label text as its only state to choose between searching and leaving. The back button,
 * or a click while the label reads "取消", finishes with the right-slide transition.
 */
package com.dorbelor.pm.activity;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;

import com.pelnodor.mcrp_student.R;
import com.dorbelor.pm.fragment.FriendListFragment;
import com.dorbelor.pm.main.MCRPStudentApplication;
import com.dorbelor.pm.widget.ClearEditText;

/**
 * 生活助手搜索界面
 */
public class LifeHelperSearchActivity extends BaseActivity implements View.OnClickListener {

    private ClearEditText searchInput;
    private Button searchButton;
    private FriendListFragment resultFragment;

    /**
     * Last text sent to the fragment's search; set to the empty string when the input is cleared.
     */
    private String keyword;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lifehelper_search);

        findViewById(R.id.leftButton).setOnClickListener(this);
        searchInput = (ClearEditText) findViewById(R.id.edtTxt_search);
        searchButton = (Button) findViewById(R.id.btn_cancel_search);

        searchInput.setFocusable(true);
        searchInput.setFocusableInTouchMode(true);
        searchInput.requestFocus();

        searchInput.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Only the ACTION_DOWN half of Enter is handled, so one press searches once rather
                // than on both down and up.
                if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN) {
                    InputMethodManager manager = ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE));
                    manager.hideSoftInputFromWindow(getCurrentFocus()
                            .getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);

                    keyword = searchInput.getText().toString();
                    // resultFragment is assigned later in onCreate, but key events only arrive
                    // after onCreate returns, so it is set by then.
                    resultFragment.search(keyword);
                }
                // Returning false lets the key event go on to the view's default handling.
                return false;
            }
        });

        searchInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // The label set here is exactly what onClick compares, so these two strings must
                // stay in step with that check.
                if (charSequence.length() > 0) {
                    searchButton.setVisibility(View.VISIBLE);
                    searchButton.setText("搜索");
                } else {
                    searchButton.setVisibility(View.GONE);
                    searchButton.setText("取消");
                    keyword = "";
                    resultFragment.disablePullRefresh();
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        searchButton.setOnClickListener(this);

        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();

        resultFragment = new FriendListFragment();
        // Search mode is set before the fragment is added and committed, so it is in place before
        // the fragment's lifecycle starts.
        resultFragment.setSearch(true);
        ft.add(R.id.flyt_content, resultFragment);

        ft.commit();

        // After 500 ms the soft keyboard is toggled, which opens it if it is hidden then, once the
        // focused input has been laid out.
        new Handler().postDelayed(new Runnable() {
            public void run() {
                InputMethodManager imm = (InputMethodManager) searchInput.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
            }

        }, 500);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.leftButton:
                finish();
                MCRPStudentApplication.getInstance().applyRightTransition(LifeHelperSearchActivity.this);
                break;
            case R.id.btn_cancel_search:
                InputMethodManager manager = ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE));
                manager.hideSoftInputFromWindow(getCurrentFocus()
                        .getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);

                // The label decides the action: "搜索" searches with the current text, and "取消"
                // leaves the screen.
                if (searchButton.getText().equals("搜索")) {
                    keyword = searchInput.getText().toString();
                    resultFragment.search(keyword);
                } else if (searchButton.getText().equals("取消")) {
                    finish();
                    MCRPStudentApplication.getInstance().applyRightTransition(LifeHelperSearchActivity.this);
                }
                break;
        }
    }
}
