/*
 * Shows one question with its answers in a pull-to-refresh list, and lets the question's owner
 * edit it, mark it resolved or delete it. onCreate reads the question id, questioner and owner id
 * from the intent, then loadQuestionDetail fetches the question with its first page of answers,
 * and each pull-up calls loadAnswerPage for the next page. The network callbacks parse the JSON
 * with fastjson and copy user profiles onto the question and its answers. They append the results
 * to the shared users and answers lists, then post codes to messageHandler, which creates the
 * adapter once and refreshes the list. Editing the question or posting an answer returns through
 * onActivityResult with request code 3, which clears the lists and reloads from page one.
 */
package com.dorbelor.pm.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.pelnodor.mcrp_student.R;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.dorbelor.pm.common.AppCache;
import com.dorbelor.pm.adapter.QaNoticeDetailAdapter;
import com.dorbelor.pm.util.ApiClient;
import com.dorbelor.pm.util.LoadingDialog;
import cn.zenlatra.media.ToastUtil;
import com.dorbelor.pm.main.MCRPStudentApplication;
import com.dorbelor.pm.models.Answer;
import com.dorbelor.pm.models.CommentUser;
import com.dorbelor.pm.models.JsonAnswerByPageData;
import com.dorbelor.pm.models.JsonQuestionAndAnswerData;
import com.dorbelor.pm.models.JsonResultAnswerByPage;
import com.dorbelor.pm.models.JsonResultQuestionAndAnswer;
import com.dorbelor.pm.models.JsonStatus;
import com.dorbelor.pm.models.Question;
import com.dorbelor.pm.widget.MorePopupWindow;

import java.util.ArrayList;

/**
 * Acts as its own click listener for the back button, the owner-only more button and the floating
 * answer button, and onClick tells them apart by view id.
 */
public class QuestionDetailActivity extends BaseActivity implements View.OnClickListener {

    private PullToRefreshListView pullRefreshList;
    private ListView listView;
    private Question question;
    private QaNoticeDetailAdapter answerAdapter;
    /**
     * Every profile received so far, across all pages. It is cleared together with answers on
     * pull-down and after a result with code 3, so the two lists stay in step.
     */
    private ArrayList<CommentUser> users = new ArrayList<CommentUser>();
    /**
     * The same list object that is passed to the adapter constructor, so clear and addAll change
     * what the list shows once notifyDataSetChanged runs.
     */
    private ArrayList<Answer> answers = new ArrayList<Answer>();
    private long questionId;
    private int offset = 0;
    /**
     * Page of answers last requested. loadQuestionDetail brings page 1, each pull-up raises it
     * before the request, and loadAnswerPage steps it back when that request fails.
     */
    private int pageNo = 1;
    /**
     * Number of answers per page, sent with both the detail request and the page request.
     */
    private int pageSize = 10;
    /**
     * Makes sure messageHandler builds answerAdapter and sets it on the list only once, on the
     * first code 1 message.
     */
    private boolean adapterCreated = false;
    /**
     * Total answer count reported by the server. It is compared with answers.size() to detect the
     * last page.
     */
    private int totalCount = 0;
    private MorePopupWindow popupMenu;
    private Button moreButton;
    private String questioner;
    /**
     * School user id of the question's owner. It decides whether the more button is shown, and
     * which returned profile is copied onto the question.
     */
    private long schoolUserId;
    private ImageView answerButton;

    /**
     * Applies list and button updates through the message queue. Code 0 ends the refresh spinner.
     * Code 1 creates the adapter on first use, hands it the current question and refreshes. Code 2
     * shows the all-loaded toast. Code 3 slides the answer button in and code 4 slides it out.
     * Code 5, posted 100 ms after code 4, hides the button once the out animation has had time to
     * play.
     */
    public Handler messageHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
            case 0:
                pullRefreshList.onRefreshComplete();
                break;
            case 1:
                if (!adapterCreated) {
                    answerAdapter = new QaNoticeDetailAdapter(QuestionDetailActivity.this, question, answers);
                    listView.setAdapter(answerAdapter);
                    adapterCreated = true;
                }
                // Called on every code 1 because loadQuestionDetail replaces question with a newly
                // parsed object on each reload; without this the adapter would keep showing the
                // old object.
                answerAdapter.setQuestion(question);
                pullRefreshList.onRefreshComplete();
                answerAdapter.notifyDataSetChanged();
                break;
            case 2:
                ToastUtil.showDefaultToast(QuestionDetailActivity.this, "已加载完全部数据", Toast.LENGTH_SHORT);
                pullRefreshList.onRefreshComplete();
                break;
            case 3:
                // Animates only when the button is not already visible, so the repeated code 3
                // messages from one drag do not restart the slide-in.
                if (answerButton != null && answerButton.getVisibility() != View.VISIBLE) {
                    answerButton.startAnimation(AnimationUtils.loadAnimation(QuestionDetailActivity.this,
                            R.anim.from_bottom_in));
                    answerButton.setVisibility(View.VISIBLE);
                }
                break;
            case 4:
                if (answerButton != null && answerButton.getVisibility() == View.VISIBLE) {
                    answerButton.startAnimation(AnimationUtils.loadAnimation(QuestionDetailActivity.this,
                            R.anim.from_bottom_out));
                    // Drops any pending code 5 first, so a quick series of hide requests leaves
                    // just one delayed hide.
                    removeMessages(5);
                    sendEmptyMessageDelayed(5, 100);
                }
                break;
            case 5:
                // The button stays VISIBLE until this point, so a code 3 that arrives during the
                // 100 ms wait does nothing and the button still ends up hidden.
                answerButton.setVisibility(View.INVISIBLE);
                break;
            default:
                break;
            }
        }
    };

    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_qa_notice_detail);
        Intent intent = getIntent();
        if (intent != null) {
            // A missing extra defaults to 0, and a questionId of 0 is sent to the server as it is.
            questionId = intent.getLongExtra("Question_Id", 0);
            questioner = intent.getStringExtra("Questioner");
            schoolUserId = intent.getLongExtra("School_User_Id", 0);
        }
        findViewById(R.id.leftButton).setOnClickListener(this);
        if (TextUtils.isEmpty(questioner)) {
            questioner = "";
        }
        ((TextView) findViewById(R.id.topbar_title)).setText("问题详情");
        // Only the owner gets the more button. For anyone else moreButton stays null and no click
        // listener is set on it.
        if (MCRPStudentApplication.getInstance().getSchoolUserId() == schoolUserId) {
            moreButton = (Button) findViewById(R.id.rightButton);
            moreButton.setVisibility(View.VISIBLE);
            moreButton.setBackgroundDrawable(null);
            moreButton.setBackgroundResource(R.drawable.ic_inout_more);
            moreButton.setText("更多");
            moreButton.setOnClickListener(this);
        }
        pullRefreshList = (PullToRefreshListView) findViewById(R.id.listview_notice_detail);
        pullRefreshList = (PullToRefreshListView) findViewById(R.id.listview_notice_detail);
        pullRefreshList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase refreshView) {

                // Clears the lists and notifies the adapter before the request, so the list shows
                // empty rather than stale rows while the reload runs.
                users.clear();
                answers.clear();
                if (answerAdapter != null) {
                    answerAdapter.notifyDataSetChanged();
                }
                pageNo = 1;
                loadQuestionDetail();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase refreshView) {

                // Raised before the request. If the request fails, loadAnswerPage steps it back,
                // so the next pull-up retries the same page.
                pageNo++;
                loadAnswerPage(pageNo);
            }
        });
        answerButton = (ImageView) findViewById(R.id.iv_answer_question);
        answerButton.setOnClickListener(this);
        listView = pullRefreshList.getRefreshableView();
        // The touch listener drives the answer button. PauseOnScrollListener pauses image loading
        // while the list scrolls or flings.
        listView.setOnTouchListener(new ScrollTouchListener());
        listView.setOnScrollListener(new com.nostra13.universalimageloader.core.listener.PauseOnScrollListener(ImageLoader.getInstance(), true, true));
        loadQuestionDetail();
    }

    /**
     * Does nothing until the detail has loaded, because every menu action needs question. A new
     * popup and a new layout are built on each call.
     */
    private void showMorePopup(View v) {
        if (question == null) {
            return;
        }
        popupMenu = new MorePopupWindow(this);
        LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        View contentView = inflater.inflate(R.layout.dialog_popup_more_notice_detail, null);
        ((TextView) contentView.findViewById(R.id.tv_edit_notice)).setText(R.string.edit_notice);
        ((TextView) contentView.findViewById(R.id.tv_mark)).setText(R.string.mark_as_resolved);
        contentView.findViewById(R.id.ll_edit_notice).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                popupMenu.dismiss();
                Intent intent = new Intent(QuestionDetailActivity.this, PostQuestionActivity.class);
                intent.putExtra("Edit_Question", true);
                intent.putExtra("Question_Key", question); // PostQuestionActivity 按此键取出要编辑的问题
                QuestionDetailActivity.this.startActivityForResult(intent, 3); // 编辑后同回答一样重新加载
                MCRPStudentApplication.getInstance().applyLeftTransition(QuestionDetailActivity.this);
            }
        });
        // markResolved sets statu to 1 on success, so when statu is already 1 the mark row and its
        // separator are hidden and no mark handler is attached.
        if (question.getStatu() == 1) {
            contentView.findViewById(R.id.ll_mark).setVisibility(View.GONE);
            contentView.findViewById(R.id.line).setVisibility(View.GONE);
        } else {
            contentView.findViewById(R.id.ll_mark).setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    popupMenu.dismiss();
                    markResolved();
                }
            });
        }
        contentView.findViewById(R.id.ll_delete_notice).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                popupMenu.dismiss();
                deleteQuestion();
            }
        });
        popupMenu.setContentView(contentView);
        popupMenu.toggle(v);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.leftButton: {
            finish();
            MCRPStudentApplication.getInstance().applyRightTransition(this);
        }
            break;
        case R.id.rightButton: {
            showMorePopup(moreButton);
        }
            break;
        // Ignores taps before the detail has loaded. It uses request code 3, the same as editing,
        // so a posted answer also causes a full reload.
        case R.id.iv_answer_question: {
            if (question == null) {
                break;
            }
            Intent intent = new Intent(this, PostQuestionActivity.class);
            intent.putExtra("Question_Id", question.getId());
            startActivityForResult(intent, 3);
            MCRPStudentApplication.getInstance().applyLeftTransition(this);
        }
            break;
        default:
            break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent result) {
        super.onActivityResult(requestCode, resultCode, result);
        // Both the answer flow and the edit flow use request code 3. On RESULT_OK the state is
        // cleared and needRefresh is set, so the reload stores the fresh question into AppCache,
        // and loading restarts from page one.
        if (resultCode == RESULT_OK && requestCode == 3) {
            users.clear();
            answers.clear();
            pageNo = 1;
            AppCache.needRefresh = true;
            loadQuestionDetail();
        }
    }

    /**
     * Scans users for the first one whose school user id equals the owner's, copies icon, nick
     * name, user id, name and sex onto question, and stops. A null or empty list leaves question
     * unchanged. question must already be set, which loadQuestionDetail does before calling this.
     */
    public void applyQuestionUser(ArrayList<CommentUser> users) {
        if (users != null && users.size() > 0) {
            for (int i = 0; i < users.size(); i++) {
                CommentUser mCommentUser = users.get(i);
                if (mCommentUser.getSchoolUserId() == schoolUserId) {
                    question.setIcon(mCommentUser.getIcon());
                    question.setNickName(mCommentUser.getNickName());
                    question.setOwnerid(mCommentUser.getUserId());
                    question.setName(mCommentUser.getName());
                    question.setSex(mCommentUser.getSex());
                    return;
                }
            }
        }
    }

    /**
     * Compares every user with every answer, so 3 users and 10 answers make 30 comparisons. Each
     * match copies the profile onto the answer, and if two users share a school user id the later
     * one wins. Answers with no matching user keep their existing fields. Both lists must be
     * non-null, which both callers check first.
     */
    public void applyUsersToAnswers(ArrayList<CommentUser> users, ArrayList<Answer> list) {
        for (int i = 0; i < users.size(); i++) {
            CommentUser mCommentUser = users.get(i);
            for (int j = 0; j < list.size(); j++) {
                if (mCommentUser.getSchoolUserId() == list.get(j).getSchoolUserId()) {
                    list.get(j).setIcon(mCommentUser.getIcon());
                    list.get(j).setOwnerid(mCommentUser.getUserId());
                    list.get(j).setNickName(mCommentUser.getNickName());
                    list.get(j).setName(mCommentUser.getName());
                    list.get(j).setSex(mCommentUser.getSex());
                }
            }
        }
    }

    /**
     * 加载答疑详情及第一页回答列表
     */
    public void loadQuestionDetail() {
        ApiClient apiClient = ApiClient.getInstance();
        // Requests the question with pageSize answers but no page number, which matches callers
        // resetting pageNo to 1 beforehand.
        apiClient.getQuestionAndAnswers(MCRPStudentApplication.getInstance().getCurrentUserId(), MCRPStudentApplication
                .getInstance().getSessionKey(), MCRPStudentApplication.getInstance().getPendingCount(), questionId, pageSize, new RequestCallBack<String>() {
            @Override
            public void onStart() {
                super.onStart();
                LoadingDialog.show(QuestionDetailActivity.this, "正在获取问题详情列表...");
            }

            @Override
            public void onFailure(com.lidroid.xutils.exception.HttpException error, String msg) {
                com.lidroid.xutils.util.LogUtils.e(msg);
                LoadingDialog.dismissDialog();
                finishRefresh();
            }

            // Only ends the pull-to-refresh spinner, through code 0.
            public void finishRefresh() {
                messageHandler.sendEmptyMessage(0);
            }

            @Override
            public void onSuccess(com.lidroid.xutils.http.ResponseInfo<String> responseInfo) {
                com.lidroid.xutils.util.LogUtils.i(responseInfo.result);
                if (responseInfo != null && !TextUtils.isEmpty(responseInfo.toString())) {
                    JsonResultQuestionAndAnswer mJsonResultQuestionAndAnswer = JSON.parseObject(responseInfo.result,
                            JsonResultQuestionAndAnswer.class);
                    // A status of "1" means success. Any other status shows the server's message
                    // and ends the refresh.
                    if (mJsonResultQuestionAndAnswer != null && mJsonResultQuestionAndAnswer.getStatus().equals("1")) {
                        JsonQuestionAndAnswerData mJsonQuestionAndAnswerData = mJsonResultQuestionAndAnswer.getData();
                        if (mJsonQuestionAndAnswerData != null) {
                            ArrayList<CommentUser> users = mJsonQuestionAndAnswerData.getUsers();
                            question = mJsonQuestionAndAnswerData.getQuestion();
                            totalCount = mJsonQuestionAndAnswerData.getTotal();
                            ArrayList<Answer> list = mJsonQuestionAndAnswerData.getAnswers();
                            // Runs before the null check on the lists, so the owner's profile is
                            // applied even when no answers came back.
                            applyQuestionUser(users);
                            if (users != null && list != null) {
                                // The fresh question is recorded in AppCache only when needRefresh
                                // is set, as onActivityResult does. The flag is not cleared here,
                                // so later reloads record it too.
                                if (AppCache.needRefresh) {
                                    AppCache.updatedQuestionId = question.getId();
                                    AppCache.updatedQuestion = question;
                                }
                                // Stores the server total on the question for the adapter to show.
                                question.setCounts(totalCount);
                                applyUsersToAnswers(users, list);
                                // Appends rather than replaces, so callers must clear both lists
                                // first, as the pull-down and result paths do.
                                QuestionDetailActivity.this.users.addAll(users);
                                QuestionDetailActivity.this.answers.addAll(list);
                            }
                            // Code 1 is sent even when the lists were null, so the adapter still
                            // receives the new question and the spinner stops.
                            messageHandler.sendEmptyMessage(1);
                        } else {
                            finishRefresh();
                        }
                    } else {
                        if (mJsonResultQuestionAndAnswer != null) {
                            ToastUtil.showDefaultToast(QuestionDetailActivity.this, mJsonResultQuestionAndAnswer.getMessage(),
                                    Toast.LENGTH_SHORT);
                            finishRefresh();
                        }
                    }
                }
                // Runs after every branch of onSuccess, including a null parse result, so the
                // loading dialog always closes.
                LoadingDialog.dismissDialog();
            }
        });
    }

    /**
     * 加载答疑回答列表
     */
    public void loadAnswerPage(final int pageNo) {
        ApiClient apiClient = ApiClient.getInstance();
        apiClient.getAnswers(MCRPStudentApplication.getInstance().getCurrentUserId(),
                MCRPStudentApplication.getInstance().getSessionKey(), MCRPStudentApplication.getInstance().getPendingCount(),
                questionId, pageNo, pageSize, new RequestCallBack<String>() {
                    @Override
                    public void onStart() {
                        super.onStart();
                        LoadingDialog.show(QuestionDetailActivity.this, "正在加载评论...");
                    }

                    @Override
                    public void onFailure(com.lidroid.xutils.exception.HttpException error, String msg) {
                        com.lidroid.xutils.util.LogUtils.e(msg);
                        LoadingDialog.dismissDialog();
                        finishRefresh();
                    }

                    public void finishRefresh() {
                        // Sets the shared pageNo to one less than the failed page, so a failure on
                        // page 3 leaves pageNo at 2 and the next pull-up asks for page 3 again.
                        // Page 1 is never rolled back.
                        if (pageNo > 1) {
                            QuestionDetailActivity.this.pageNo = pageNo - 1;
                        }
                        messageHandler.sendEmptyMessage(0);
                    }

                    @Override
                    public void onSuccess(com.lidroid.xutils.http.ResponseInfo<String> responseInfo) {
                        com.lidroid.xutils.util.LogUtils.i(responseInfo.result);
                        if (responseInfo != null && !TextUtils.isEmpty(responseInfo.toString())) {
                            JsonResultAnswerByPage mJsonResultAnswerByPage = JSON
                                    .parseObject(responseInfo.result,
                                            JsonResultAnswerByPage.class);
                            if (mJsonResultAnswerByPage != null && mJsonResultAnswerByPage.getStatus().equals("1")) {
                                JsonAnswerByPageData data = mJsonResultAnswerByPage
                                        .getData();
                                if (data != null) {
                                    ArrayList<CommentUser> users = data.getUsers();
                                    ArrayList<Answer> list = data.getList();
                                    totalCount = data.getTotal();
                                    if (users != null && list != null) {
                                        applyUsersToAnswers(users, list);
                                        // Relies on question having been set by an earlier
                                        // loadQuestionDetail.
                                        question.setCounts(totalCount);
                                        QuestionDetailActivity.this.users.addAll(users);
                                        QuestionDetailActivity.this.answers.addAll(list);
                                        messageHandler.sendEmptyMessage(1);
                                    }
                                    // Once the appended count reaches the server total, code 2
                                    // tells the user that everything is loaded. With a total of 23
                                    // and pageSize 10, that happens after page 3. This check also
                                    // runs when the page's lists were null.
                                    if (answers.size() == totalCount) {
                                        messageHandler.sendEmptyMessage(2);
                                    }
                                } else {
                                    finishRefresh();
                                }
                            } else {
                                if (mJsonResultAnswerByPage != null) {
                                    ToastUtil.showDefaultToast(QuestionDetailActivity.this, mJsonResultAnswerByPage.getMessage(),
                                            Toast.LENGTH_SHORT);
                                    finishRefresh();
                                }
                            }
                        }
                        LoadingDialog.dismissDialog();
                    }
                });
    }

    /**
     * 标记为已解决
     */
    public void markResolved() {
        ApiClient apiClient = ApiClient.getInstance();
        apiClient.updateQuestionStatus(MCRPStudentApplication.getInstance().getCurrentUserId(), MCRPStudentApplication
                .getInstance().getSessionKey(), MCRPStudentApplication.getInstance().getPendingCount(), (long) (int) question.getId(), 1,
                new RequestCallBack<String>() {
            @Override
            public void onStart() {
                super.onStart();
                LoadingDialog.show(QuestionDetailActivity.this, "正在更新失物招领详情...");
            }

            @Override
            public void onFailure(com.lidroid.xutils.exception.HttpException error, String msg) {
                com.lidroid.xutils.util.LogUtils.e(msg);
                LoadingDialog.dismissDialog();
            }

            // Used only after the server rejects the request, to stop any running refresh spinner.
            public void finishRefresh() {
                messageHandler.sendEmptyMessage(0);
            }

            @Override
            public void onSuccess(com.lidroid.xutils.http.ResponseInfo<String> responseInfo) {
                com.lidroid.xutils.util.LogUtils.i(responseInfo.result);
                if (responseInfo != null && !TextUtils.isEmpty(responseInfo.toString())) {
                    JsonStatus mJsonStatus = JSON.parseObject(responseInfo.result, JsonStatus.class);
                    if (mJsonStatus != null && mJsonStatus.getStatus().equals("1")) {
                        question.setStatu(1);
                        answerAdapter.notifyDataSetChanged();
                        AppCache.updatedQuestionId = question.getId();
                        AppCache.updatedQuestion = question;
                    } else {
                        if (mJsonStatus != null) {
                            ToastUtil.showDefaultToast(QuestionDetailActivity.this, mJsonStatus.getMessage(),
                                    Toast.LENGTH_SHORT);
                            finishRefresh();
                        }
                    }
                }
                LoadingDialog.dismissDialog();
            }
        });
    }


    /**
     * 删除问题详情
     */
    public void deleteQuestion() {
        ApiClient apiClient = ApiClient.getInstance();
        apiClient.deleteQuestion(MCRPStudentApplication.getInstance().getCurrentUserId(), MCRPStudentApplication
                .getInstance().getSessionKey(), MCRPStudentApplication.getInstance().getPendingCount(), question.getId(),
                new RequestCallBack<String>() {
                    @Override
                    public void onStart() {
                        super.onStart();
                        LoadingDialog.show(QuestionDetailActivity.this, "正在删除问题详情...");
                    }

                    @Override
                    public void onFailure(com.lidroid.xutils.exception.HttpException error, String msg) {
                        com.lidroid.xutils.util.LogUtils.e(msg);
                        LoadingDialog.dismissDialog();
                    }

                    public void finishRefresh() {
                        messageHandler.sendEmptyMessage(0);
                    }

                    @Override
                    public void onSuccess(com.lidroid.xutils.http.ResponseInfo<String> responseInfo) {
                        com.lidroid.xutils.util.LogUtils.i(responseInfo.result);
                        if (responseInfo != null && !TextUtils.isEmpty(responseInfo.toString())) {
                            JsonStatus mJsonStatus = JSON.parseObject(responseInfo.result, JsonStatus.class);
                            if (mJsonStatus != null && mJsonStatus.getStatus().equals("1")) {
                                Intent intent = new Intent();
                                intent.putExtra("Del_Type", "Del_Question");
                                intent.putExtra("Question_Id", question.getId());
                                // setResult must come before finish so that the caller's
                                // onActivityResult receives the id.
                                setResult(Activity.RESULT_OK, intent);
                                QuestionDetailActivity.this.finish();
                                MCRPStudentApplication.getInstance().applyRightTransition(QuestionDetailActivity.this);
                            } else {
                                if (mJsonStatus != null) {
                                    ToastUtil.showDefaultToast(QuestionDetailActivity.this, mJsonStatus.getMessage(),
                                            Toast.LENGTH_SHORT);
                                    finishRefresh();
                                }
                            }
                        }
                        LoadingDialog.dismissDialog();
                    }
                });
    }

    /**
     * Y position of the last touch down, or of the last move that crossed the 5 pixel threshold.
     * It is shared with ScrollTouchListener.
     */
    private float lastTouchY = 0;

    /**
     * Shows the answer button when the finger moves down and hides it when it moves up.
     */
    class ScrollTouchListener implements View.OnTouchListener {

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            int action = event.getAction();
            // Masking strips the pointer index bits, so multi-touch actions still match the plain
            // cases.
            switch (action & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                lastTouchY = event.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                float y = event.getY();
                // A move must exceed 5 pixels from the reference point, and the reference moves
                // only when a message fires, so slow drags add up. Down at 100 and a move to 103
                // post nothing; a further move to 106 posts code 3 and sets the reference to 106.
                if (y > lastTouchY + 5) {
                    messageHandler.sendEmptyMessage(3);
                    lastTouchY = y;
                } else if (y + 5 < lastTouchY) {
                    messageHandler.sendEmptyMessage(4);
                    lastTouchY = y;
                }
                break;
            default:
                break;
            }
            // Returning false leaves the event unconsumed, so the list still scrolls and
            // pull-to-refresh still works.
            return false;
        }
    }

    boolean needRefresh = true;
}
