/*
 * Hosts the lost-and-found list screen. onCreate wires the top bar, a search entry and a post
 * button with two hidden option buttons plus cancel, then adds a LostFindFragment into
 * flyt_content and hands it uiHandler. Pressing post fans the options out with 100 ms animations.
 * Choosing one opens PostLostFindActivity with type 1 or 0 under request code 2, and a result from
 * it reruns the fragment's empty search. The expanded flag, shared by onClick, uiHandler and the
 * show/hide helpers, records whether the options are out, and onStart applies edits parked in
 * AppCache, then clears them so each is applied once.
 */
package com.dorbelor.pm.activity;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelnodor.mcrp_student.R;
import com.dorbelor.pm.common.AppCache;
import com.dorbelor.pm.fragment.LostFindFragment;
import com.dorbelor.pm.main.MCRPStudentApplication;
import cn.zenlatra.media.DisplayUtils;

/**
 * 失/拾物广场
 */
public class LostFindListActivity extends BaseActivity implements View.OnClickListener {

    private LinearLayout searchLayout;

    private Button postButton;
    private Button cancelButton;
    private Button loseButton;
    private Button receiveButton;

    // 是否已经展开发布选项Button
    private boolean expanded = false;

    /**
     * Created in onCreate and used by onStart and onActivityResult, which rely on it being
     * non-null by then.
     */
    private LostFindFragment listFragment;

    /**
     * Public and passed to listFragment through setOuterHandler, so messages can arrive from
     * outside this class. Codes: 0 shows the post button, 1 animates it out, 2 finishes collapsing
     * the option buttons, 3 hides the post button once the out animation has started.
     */
    public Handler uiHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            Animation anim;
            switch (msg.what) {
                case 0: {
                    // Acts only when the button is not already visible; while the options are
                    // expanded the post button is kept GONE rather than shown over them.
                    if (postButton != null && postButton.getVisibility() != View.VISIBLE) {
                        if (expanded) {
                            postButton.setVisibility(View.GONE);
                        } else {
                            postButton.setVisibility(View.VISIBLE);

                            anim = AnimationUtils.loadAnimation(LostFindListActivity.this, R.anim.from_bottom_in);
                            postButton.startAnimation(anim);
                        }
                    }
                    break;
                }
                case 1: {
                    if (postButton != null && postButton.getVisibility() == View.VISIBLE) {
                        anim = AnimationUtils.loadAnimation(LostFindListActivity.this, R.anim.from_bottom_out);
                        postButton.startAnimation(anim);

                        // Dropping any pending 3 first means repeated 1 messages restart a single
                        // 100 ms timer instead of queueing several hides.
                        removeMessages(3);
                        sendEmptyMessageDelayed(3, 100);
                    }
                    break;
                }
                case 2: {
                    // Sent 100 ms after hidePostOptions starts, so the options disappear only
                    // after their slide-back and fade animations have had time to run.
                    receiveButton.setVisibility(View.GONE);
                    loseButton.setVisibility(View.GONE);
                    cancelButton.setVisibility(View.GONE);
                    postButton.setVisibility(View.VISIBLE);
                    expanded = false;
                    break;
                }
                case 3: {
                    // A view Animation does not change visibility by itself, so the button is set
                    // GONE here, 100 ms after the out animation began.
                    expanded = false;
                    postButton.setVisibility(View.GONE);
                    break;
                }
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lost_and_found);

        // 左 返回
        findViewById(R.id.leftButton).setOnClickListener(this);
        // 中 标题
        ((TextView)findViewById(R.id.topbar_title)).setText(R.string.lost_and_found);
        // 右 我的发布
        Button rightButton = (Button)findViewById(R.id.rightButton);
        rightButton.setVisibility(View.VISIBLE);
        rightButton.setBackgroundDrawable(null);
        rightButton.setBackgroundResource(R.drawable.ic_daily_me);
        rightButton.setText("我的");
        rightButton.setOnClickListener(this);

        searchLayout = (LinearLayout) findViewById(R.id.llyt_search);
        postButton = (Button) findViewById(R.id.btn_post);
        cancelButton = (Button) findViewById(R.id.btn_cancel);
        loseButton = (Button) findViewById(R.id.btn_lost_lose);
        receiveButton = (Button) findViewById(R.id.btn_lost_receive);

        searchLayout.setOnClickListener(this);
        postButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
        loseButton.setOnClickListener(this);
        receiveButton.setOnClickListener(this);

        // 设置中间层
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        listFragment = new LostFindFragment();
        // Handing over uiHandler before ft.commit lets the fragment send the codes handled above.
        listFragment.setOuterHandler(uiHandler);
        ft.add(R.id.flyt_content, listFragment);
        ft.commit();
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
        // lostFindAction is compared with equals on the field itself, so it must not be null here;
        // it is reset to an empty string afterwards so the reload runs once per action.
        if (AppCache.lostFindAction.equals("Update_My_LostFind") ||
                AppCache.lostFindAction.equals("Del_Lost_Find")) {
            // 从我的发布页面退回可能已被删除
            // 重新搜索
            if (listFragment != null) {
                // An empty keyword asks the fragment to search again from scratch, refreshing
                // entries that may have changed elsewhere.
                listFragment.search("");
            }
            AppCache.lostFindAction = "";
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.leftButton: {
                finish();
                MCRPStudentApplication.getInstance().applyRightTransition(this);
                break;
            }
            case R.id.rightButton: { // 我的发布
                Intent myLostNoticeListIntent = new Intent(this, MyPostLostFindListActivity.class);
                startActivity(myLostNoticeListIntent);
                MCRPStudentApplication.getInstance().applyLeftTransition(this);
                break;
            }
            case R.id.btn_post: {
                // The flag stops the fan-out animation from replaying if post is pressed while the
                // options are already open.
                if (!expanded) {
                    showPostOptions();
                    expanded = true;
                }
                break;
            }
            // Both post choices collapse the options first; expanded is cleared only 100 ms later
            // by message 2. This button sends type 1 and btn_lost_lose sends type 0, both under
            // request code 2 so onActivityResult refreshes the list.
            case R.id.btn_lost_receive: {
                hidePostOptions();
                Intent intent = new Intent(this, PostLostFindActivity.class);
                intent.putExtra("Post_LostFind_Type", 1);
                startActivityForResult(intent, 2);
                MCRPStudentApplication.getInstance().applyLeftTransition(this);
                break;
            }
            case R.id.btn_lost_lose: {
                hidePostOptions();
                Intent intent = new Intent(this, PostLostFindActivity.class);
                intent.putExtra("Post_LostFind_Type", 0);
                startActivityForResult(intent, 2);
                MCRPStudentApplication.getInstance().applyLeftTransition(this);
                break;
            }
            // Cancel clears expanded at once, and message 2 clears it again when the collapse
            // finishes.
            case R.id.btn_cancel: {
                if (expanded) {
                    hidePostOptions();
                    expanded = false;
                }
                break;
            }
            case R.id.llyt_search: {
                Intent searchIntent = new Intent(this, LostFindListSearchActivity.class);
                startActivity(searchIntent);
                MCRPStudentApplication.getInstance().applyLeftTransition(this);
                break;
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results other than RESULT_OK are ignored. Request code 1 removes one entry by the
        // returned Lost_Find_Id (0 if absent) when Del_Type is Del_Lost_Find, and request code 2,
        // used by both post choices, reruns an empty search.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == 1 && data != null) {
                String delType = data.getStringExtra("Del_Type");
                if ("Del_Lost_Find".equals(delType)) {
                    listFragment.removeLostFind(data.getLongExtra("Lost_Find_Id", 0L));
                }
            } else if (requestCode == 2) {
                // 发布新帖
                listFragment.search("");
            }
        }
    }

    /**
     * 显示发布选项
     */
    private void showPostOptions() {
        // Visibility is set first so the option buttons are drawn while they animate; post goes
        // GONE at once even though its fade is still started below.
        receiveButton.setVisibility(View.VISIBLE);
        loseButton.setVisibility(View.VISIBLE);
        cancelButton.setVisibility(View.VISIBLE);
        postButton.setVisibility(View.GONE);

        // Each option slides left by a multiple of this offset: with an offset of 210 px, receive
        // ends at -210 and lose at -420.
        int offset = DisplayUtils.dpToPx(this, 70.0F);
        ObjectAnimator.ofFloat(receiveButton, "translationX", 0, -offset).setDuration(100).start();
        ObjectAnimator.ofFloat(loseButton, "translationX", 0, -offset * 2).setDuration(100).start();
        ObjectAnimator.ofFloat(cancelButton, "alpha", 0, 1).setDuration(100).start();
        ObjectAnimator.ofFloat(postButton, "alpha", 1, 0).setDuration(100).start();
    }

    /**
     * 隐藏发布选项
     */
    private void hidePostOptions() {
        // Mirrors showPostOptions with start and end values swapped; visibility is left alone here
        // and reset by message 2 once the 100 ms animations end.
        int offset = DisplayUtils.dpToPx(this, 70.0F);
        ObjectAnimator.ofFloat(receiveButton, "translationX", -offset, 0).setDuration(100).start();
        ObjectAnimator.ofFloat(loseButton, "translationX", -offset * 2, 0).setDuration(100).start();
        ObjectAnimator.ofFloat(cancelButton, "alpha", 1, 0).setDuration(100).start();
        ObjectAnimator.ofFloat(postButton, "alpha", 0, 1).setDuration(100).start();
        uiHandler.sendEmptyMessageDelayed(2, 100);
    }
}
