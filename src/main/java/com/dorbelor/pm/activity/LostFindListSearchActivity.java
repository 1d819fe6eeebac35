/*
 * Runs a search screen over a LostFindFragment put in search mode, focusing the field and opening
 * the soft keyboard 500 ms after onCreate. A search runs on Enter or when the button labelled 搜索
 * is tapped. The button's text, set by the TextWatcher, is what onClick uses to choose between
 * searching and closing the screen. onStart applies and clears an edit parked in AppCache, and a
 * deletion result removes that entry from the fragment.
 */
package com.dorbelor.pm.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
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
import com.dorbelor.pm.common.AppCache;
import com.dorbelor.pm.fragment.LostFindFragment;
import com.dorbelor.pm.main.MCRPStudentApplication;
import com.dorbelor.pm.widget.ClearEditText;

public class LostFindListSearchActivity extends BaseActivity implements View.OnClickListener {

    private ClearEditText searchEdit;
    private Button cancelSearchButton;

    /**
     * Last submitted search text; set on Enter or by the search button and reset to an empty
     * string when the field is emptied.
     */
    private String keyword;

    private LostFindFragment listFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lost_and_found_search);

        // 返回按钮
        findViewById(R.id.leftButton).setOnClickListener(this);

        searchEdit = (ClearEditText) findViewById(R.id.edtTxt_search);
        cancelSearchButton = (Button) findViewById(R.id.btn_cancel_search);

        // 获得焦点
        searchEdit.setFocusable(true);
        searchEdit.setFocusableInTouchMode(true);
        searchEdit.requestFocus();

        // 回车监听事件
        searchEdit.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Only the ACTION_DOWN half of Enter triggers a search, so one key press searches
                // once; returning false leaves the event unconsumed so the field still handles it.
                if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN) {
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(getCurrentFocus()
                                    .getWindowToken(),
                            InputMethodManager.HIDE_NOT_ALWAYS);
                    keyword = searchEdit.getText().toString();
                    listFragment.search(keyword);
                }
                return false;
            }
        });

        // 输入框监听事件
        searchEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The label doubles as the button's mode for onClick. Any text makes it 搜索, while
                // an empty field hides it, labels it 取消, clears keyword and turns off the
                // fragment's pull refresh.
                if (s.length() > 0) {
                    cancelSearchButton.setVisibility(View.VISIBLE);
                    cancelSearchButton.setText("搜索");
                } else {
                    cancelSearchButton.setVisibility(View.GONE);
                    cancelSearchButton.setText("取消");
                    keyword = "";
                    listFragment.disablePullRefresh();
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        cancelSearchButton.setOnClickListener(this);

        // 设置中间层
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        listFragment = new LostFindFragment();
        // Search mode is set on the fragment before the transaction commits.
        listFragment.setSearch(true);
        ft.add(R.id.flyt_content, listFragment);
        ft.commit();

        // 打开软键盘
        new Handler().postDelayed(new Runnable() {
            public void run() {
                InputMethodManager imm = (InputMethodManager) searchEdit.getContext()
                        .getSystemService(Context.INPUT_METHOD_SERVICE);

                // 打开软键盘
                imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);

            }

        }, 500);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // 发布新贴后列表更新
        if (AppCache.updatedLostFindId != 0 && AppCache.updatedLostFind != null) {
            listFragment.updateLostFind(AppCache.updatedLostFindId, AppCache.updatedLostFind);
            AppCache.updatedLostFindId = 0L;
            AppCache.updatedLostFind = null;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.leftButton: { // 返回按钮
                finish();
                MCRPStudentApplication.getInstance().applyRightTransition(this);
                break;
            }
            case R.id.btn_cancel_search: {
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(getCurrentFocus()
                                .getWindowToken(),
                        InputMethodManager.HIDE_NOT_ALWAYS);
                // The label written by the TextWatcher decides the action: 搜索 runs the fragment
                // search with the field's current text, 取消 closes the screen with the right
                // transition.
                if (cancelSearchButton.getText().equals("搜索")) {
                    keyword = searchEdit.getText().toString();
                    listFragment.search(keyword);
                } else if (cancelSearchButton.getText().equals("取消")) {
                    finish();
                    MCRPStudentApplication.getInstance().applyRightTransition(this);
                }
                break;
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // No request code is checked: any RESULT_OK result carrying Del_Type Del_Lost_Find removes
        // that entry, using id 0 if Lost_Find_Id is missing.
        if (resultCode == Activity.RESULT_OK && data != null) {
            String delType = data.getStringExtra("Del_Type");
            if ("Del_Lost_Find".equals(delType)) {
                listFragment.removeLostFind(data.getLongExtra("Lost_Find_Id", 0L));
            }
        }
    }
}
