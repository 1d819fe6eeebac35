/*
 * Question board with two tabs, each a QuestionListFragment: type 0 for newest and type 1 for
 * unresolved. The fragments are created on first visit and then switched by hiding and showing
 * them in one frame layout. Each fragment gets this activity's handler and can send it messages 0
 * and 1 to show or hide the floating ask button. onStart applies changes left in AppCache's static
 * fields by other screens and then clears them. onActivityResult removes deleted questions or
 * reloads both lists after a new post.
 */
package com.dorbelor.pm.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.pelnodor.mcrp_student.R;
import com.dorbelor.pm.common.AppCache;
import com.dorbelor.pm.fragment.QuestionListFragment;
import com.dorbelor.pm.main.MCRPStudentApplication;

public class CampusQuestionActivity extends BaseActivity implements
        View.OnClickListener, RadioGroup.OnCheckedChangeListener {
    private RadioGroup tabGroup;

    private LinearLayout searchLayout;
    private ImageView askButton;

    /**
     * Both fragments stay null until their tab is first selected, which is why every use below
     * checks for null.
     */
    private QuestionListFragment newestFragment;
    private QuestionListFragment unresolvedFragment;

    private FragmentManager fragmentManager;
    /**
     * Index of the visible tab, 0 for newest and 1 for unresolved; onStart uses it to choose which
     * lists to patch.
     */
    private int currentTab = 0;

    /**
     * Message 0 slides the ask button in; message 1 starts the slide-out animation and schedules
     * message 2 after 100 ms to make the button invisible once the animation has had time to play.
     */
    public Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    // The visibility check stops repeated show messages from restarting the
                    // slide-in animation.
                    if(askButton != null && askButton.getVisibility() != View.VISIBLE) {
                        askButton.startAnimation(AnimationUtils.loadAnimation(CampusQuestionActivity.this, R.anim.from_bottom_in));
                        askButton.setVisibility(View.VISIBLE);
                    }
                    break;
                case 1:
                    if(askButton != null && askButton.getVisibility() == View.VISIBLE) {
                        askButton.startAnimation(AnimationUtils.loadAnimation(CampusQuestionActivity.this, R.anim.from_bottom_out));
                        // Dropping any pending hide before queuing a new one leaves at most one
                        // delayed message 2 waiting.
                        this.removeMessages(2);
                        this.sendEmptyMessageDelayed(2, 100);
                    }
                    break;
                case 2:
                    askButton.setVisibility(View.INVISIBLE);
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_campus_qa);

        this.tabGroup = (RadioGroup) this.findViewById(R.id.tabbar_radiogroup);
        RadioButton mTabbar_left = (RadioButton) this.findViewById(R.id.tabbar_left);
        RadioButton mTabbar_center = (RadioButton) this.findViewById(R.id.tabbar_center);
        RadioButton mTabbar_right = (RadioButton) this.findViewById(R.id.tabbar_right);
        mTabbar_left.setText(R.string.newest);
        // The center tab is hidden, leaving only the newest and unresolved tabs that
        // onCheckedChanged handles.
        mTabbar_center.setVisibility(View.GONE);
        mTabbar_right.setText(R.string.unresolved);

        this.findViewById(R.id.tabbar_leftButton).setOnClickListener(this);

        this.tabGroup.setOnCheckedChangeListener(this);

        Button rightButton = (Button) this.findViewById(R.id.tabbar_rightButton);
        rightButton.setVisibility(View.VISIBLE);
        // The old background is cleared before the drawable resource is applied.
        rightButton.setBackgroundDrawable(null);
        rightButton.setBackgroundResource(R.drawable.ic_daily_me);
        rightButton.setText("我的");
        rightButton.setOnClickListener(this);

        searchLayout = (LinearLayout) this.findViewById(R.id.llyt_search);
        searchLayout.setOnClickListener(this);

        askButton = (ImageView) this.findViewById(R.id.iv_ask_question);
        askButton.setOnClickListener(this);

        fragmentManager = this.getSupportFragmentManager();
        // Shows the newest tab first, because currentTab starts at 0.
        this.switchTab(currentTab);
    }

    @Override
    protected void onStart() {
        super.onStart();

        // Only runs when another screen has left both a nonzero question id and a question object
        // in the cache.
        if (AppCache.updatedQuestionId != 0 && AppCache.updatedQuestion != null) {
            // On the newest tab, only the newest list receives the updated question.
            if (currentTab == 0) {
                if (newestFragment != null) {
                    newestFragment.replaceQuestion(AppCache.updatedQuestionId, AppCache.updatedQuestion);
                }
            } else if (currentTab == 1) {
                // On the unresolved tab, the newest list is also patched when getStatu() returns
                // 1, and the unresolved list is always patched.
                if (AppCache.updatedQuestion.getStatu() == 1) {
                    if (newestFragment != null) {
                        newestFragment.replaceQuestion(AppCache.updatedQuestionId, AppCache.updatedQuestion);
                    }
                }

                if (unresolvedFragment != null) {
                    unresolvedFragment.replaceQuestion(AppCache.updatedQuestionId, AppCache.updatedQuestion);
                }
            }

            // needRefresh pushes the update into both existing fragments whatever the current tab,
            // then resets the flag.
            if (AppCache.needRefresh) {
                if (newestFragment != null) {
                    newestFragment.replaceQuestion(AppCache.updatedQuestionId, AppCache.updatedQuestion);
                }

                if (unresolvedFragment != null) {
                    unresolvedFragment.replaceQuestion(AppCache.updatedQuestionId, AppCache.updatedQuestion);
                }
                AppCache.needRefresh = false;
            }

            // Clearing the cached id and question makes each update apply only once, not on every
            // later onStart.
            AppCache.updatedQuestionId = 0;
            AppCache.updatedQuestion = null;
        }

        // questionAction is compared with equals, so it must be non-null here; it is reset to
        // empty after use. An update or delete of the user's own question reloads both lists
        // through search with an empty query.
        if (AppCache.questionAction.equals("Update_My_Question")
                || AppCache.questionAction.equals("Del_My_Question")) {
            if (newestFragment != null) {
                newestFragment.search("");
            }

            if (unresolvedFragment != null) {
                unresolvedFragment.search("");
            }

            AppCache.questionAction = "";
        }
    }

    /**
     * Hides every existing fragment, then either adds the chosen one on its first visit or shows
     * it again. Showing instead of re-adding keeps each list's loaded state across tab switches.
     * An index other than 0 or 1 commits a transaction that only hides.
     */
    public void switchTab(int index) {
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        hideFragments(transaction);

        switch (index) {
            case 0:
                if (newestFragment == null) {
                    newestFragment = new QuestionListFragment();
                    newestFragment.setOuterHandler(handler);
                    newestFragment.setQuestionType(0);
                    transaction.add(R.id.frame_layout, newestFragment);
                } else {
                    transaction.show(newestFragment);
                }
                break;
            case 1:
                if (unresolvedFragment == null) {
                    unresolvedFragment = new QuestionListFragment();
                    unresolvedFragment.setOuterHandler(handler);
                    unresolvedFragment.setQuestionType(1);
                    transaction.add(R.id.frame_layout, unresolvedFragment);
                } else {
                    transaction.show(unresolvedFragment);
                }
                break;
        }

        transaction.commit();
    }

    public void hideFragments(FragmentTransaction transaction) {
        if (newestFragment != null) {
            transaction.hide(newestFragment);
        }
        if (unresolvedFragment != null) {
            transaction.hide(unresolvedFragment);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.llyt_search:
                Intent searchIntent = new Intent(this, CampusQuestionSearchActivity.class);
                this.startActivity(searchIntent);
                MCRPStudentApplication.getInstance().applyLeftTransition(this);
                break;
            case R.id.iv_ask_question:
                Intent postNoticeIntent = new Intent(this, PostQuestionActivity.class);
                // The false flag opens the post screen for a new question instead of editing one.
                postNoticeIntent.putExtra("Edit_Question", false);
                // Request code 2 is what onActivityResult matches to reload both lists after
                // posting.
                this.startActivityForResult(postNoticeIntent, 2);
                MCRPStudentApplication.getInstance().applyLeftTransition(this);
                break;
            case R.id.tabbar_rightButton:
                Intent myPostNoticeListIntent = new Intent(this, MyQuestionListActivity.class);
                this.startActivity(myPostNoticeListIntent);
                MCRPStudentApplication.getInstance().applyLeftTransition(this);
                break;
            case R.id.tabbar_leftButton:
                // The back button on the tab bar closes this screen with the slide-right
                // transition.
                finish();
                MCRPStudentApplication.getInstance().applyRightTransition(this);
                break;
        }
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // Records the tab before switching so onStart knows which lists are visible.
        switch (checkedId) {
            case R.id.tabbar_left:
                currentTab = 0;
                switchTab(currentTab);
                break;
            case R.id.tabbar_right:
                currentTab = 1;
                switchTab(currentTab);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Canceled or failed results change nothing.
        if (resultCode == RESULT_OK) {
            // Request code 1 with Del_Type "Del_Question" removes the question whose id is in the
            // "Question_Id" long extra from both existing lists; a missing id reads as 0.
            if (requestCode == 1 && data != null) {
                String delType = data.getStringExtra("Del_Type");
                if ("Del_Question".equals(delType)) {
                    if (newestFragment != null) {
                        newestFragment.removeQuestion(data.getLongExtra(
                                "Question_Id", 0));
                    }

                    if (unresolvedFragment != null) {
                        unresolvedFragment.removeQuestion(data.getLongExtra(
                                "Question_Id", 0));
                    }
                }
            } else if (requestCode == 2) {
                if (newestFragment != null) {
                    newestFragment.search("");
                }
                if (unresolvedFragment != null) {
                    unresolvedFragment.search("");
                }
            }
        }
    }
}
