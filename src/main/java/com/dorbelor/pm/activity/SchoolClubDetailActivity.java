/*
 * Shows one club's detail screen: a list header with the club's icon, name, member count,
 * announcement, member avatars and up to two recent activities, and below it a paged list of
 * notices. onCreate starts four ApiClient requests. Each one parses its JSON with fastjson, acts
 * only on status "1", and updates either the header views or noticeList. The circle field holds
 * the club. It comes from the launching intent or from loadClubDetail, and its belong code decides
 * which buttons show and what the join button does. Results from child screens come back through
 * onActivityResult and refresh the matching part of the screen.
 */
package com.dorbelor.pm.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.alibaba.fastjson.JSON;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.pelnodor.mcrp_student.R;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.util.LogUtils;
import com.dorbelor.pm.adapter.CircleNoticeAdapter;
import com.dorbelor.pm.util.PostLauncher;
import com.dorbelor.pm.util.ApiClient;
import cn.zenlatra.media.ToastUtil;
import com.dorbelor.pm.util.DateUtils;
import com.dorbelor.pm.util.ImageOptions;
import com.dorbelor.pm.util.LoadingDialog;
import com.dorbelor.pm.main.MCRPStudentApplication;
import com.dorbelor.pm.models.ActSimpleInfo;
import com.dorbelor.pm.models.Circle;
import com.dorbelor.pm.models.CircleUser;
import com.dorbelor.pm.models.CricleNotice;
import com.dorbelor.pm.models.JsonCircle;
import com.dorbelor.pm.models.JsonCircleNoticeList;
import com.dorbelor.pm.models.JsonMyClubActInfoData;
import com.dorbelor.pm.models.JsonResultCircleNotice;
import com.dorbelor.pm.models.JsonResultCircleUser;
import com.dorbelor.pm.models.JsonResultCircleUserList;
import com.dorbelor.pm.models.JsonResultMyClubActInfo;
import com.dorbelor.pm.models.JsonStatus;
import com.dorbelor.pm.models.Theme;
import com.dorbelor.pm.view.RoundedBitmapDrawable;
import com.dorbelor.pm.widget.ActionSheetDialog;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * One onClick switch, chosen by view id, handles the top bar, the two bottom buttons and the
 * clickable views inside the inflated header.
 */
public class SchoolClubDetailActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Bound by ButterKnife in onCreate. Its inner ListView holds the header view and the notice
     * rows.
     */
    @Bind(R.id.pull_refresh_listview)
    PullToRefreshListView pullListView;

    @Bind(R.id.leftButton)
    Button              leftButton;
    @Bind(R.id.rightButton)
    Button              rightButton;
    /**
     * Opens the vote-theme screen with request code 1001. onActivityResult publishes the returned
     * theme.
     */
    @Bind(R.id.btn_club_ticket)
    Button              btnTicket;
    /**
     * Opens the post dialog for this club's circleId.
     */
    @Bind(R.id.btn_club_tie)
    Button              btnTie;
    @Bind(R.id.topbar_title)
    TextView            topbarTitle;

    private TextView    clubSizeView;
    private TextView    clubNameView;
    private TextView    clubNoticeView;
    private ImageView   clubIconView;
    private Button      joinButton;
    /**
     * Handle returned by getCircleDetail in loadClubDetail.
     */
    private com.lidroid.xutils.http.HttpHandler<String> memberRequest;
    /**
     * Handle returned by getCircleUsers in loadMembers.
     */
    private com.lidroid.xutils.http.HttpHandler<String> memberListRequest;
    /**
     * Handle returned by getCircleNotices in loadNotices.
     */
    private com.lidroid.xutils.http.HttpHandler<String> noticeRequest;
    private LinearLayout memberAvatarLayout;
    private TextView                         viewMoreView;
    private TextView    publishActView;
    private LinearLayout activityLayout1;
    private TextView    activityTitle1;
    private TextView    activityTime1;
    private LinearLayout activityLayout2;
    private TextView    activityTitle2;
    private TextView    activityTime2;
    private TextView    moreActivityView;
    private TextView    replyNumView;
    private TextView    addNoteView;

    private CircleNoticeAdapter             adapter;
    private ListView    listView;
    /**
     * Next notice page to request. It starts at 1, pull-up raises it by one, pull-down resets it
     * to 1, and a failed page above 1 steps it back by one.
     */
    private int         noticePage      = 1;
    /**
     * Number of notices asked for per page.
     */
    private int         pageSize        = 10;
    /**
     * Number of member avatars asked for; only page 1 is ever requested for the header.
     */
    private int         headerPageSize  = 5;
    /**
     * Page number the server reported for the latest notice response. It is compared with
     * noticePageCount to decide whether pull-up stays enabled.
     */
    private int         noticeCurrentPage;
    private int         noticePageCount;
    /**
     * Sent with every request. Example: extras holding a Circle with id 42 plus Circle_Id 7 give
     * 42; Circle_Id 7 alone gives 7; no extras leave 0.
     */
    private long        circleId        = 0;
    private LinearLayout activityListLayout;
    private TextView    noActivityView;

    /**
     * Null until the intent supplies it or loadClubDetail succeeds. Join, settings and member-list
     * clicks check it first.
     */
    private Circle                          circle;
    /**
     * Accumulates every loaded page in order. The same list instance is handed to the adapter each
     * time the handler runs.
     */
    private ArrayList<CricleNotice>         noticeList      = new ArrayList<CricleNotice>();
    private List<String> tagList = new ArrayList<String>();

    /**
     * Created on the main thread, so messages posted from loadNotices are handled there. Message 1
     * means more pages remain and keeps both pull directions. Message 2 means the last page was
     * reached and limits the list to pull-from-start, which disables pull-up. Both stop the
     * refresh spinner and push noticeList and the current belong code to the adapter.
     */
    public Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    if (circle != null) {
                        adapter.setBelong(circle.getBelong());
                    }
                    pullListView.setMode(PullToRefreshBase.Mode.BOTH);
                    pullListView.onRefreshComplete();
                    adapter.setNotices(noticeList);
                    adapter.notifyDataSetChanged();
                    break;
                case 2:
                    if (circle != null) {
                        adapter.setBelong(circle.getBelong());
                    }
                    pullListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                    pullListView.onRefreshComplete();
                    adapter.setNotices(noticeList);
                    adapter.notifyDataSetChanged();
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before ButterKnife.bind, because the @Bind fields are looked up
        // in it.
        setContentView(R.layout.activity_club_detail);
        ButterKnife.bind(this);
        topbarTitle.setText("社团详情");
        leftButton.setOnClickListener(this);
        rightButton.setOnClickListener(this);
        rightButton.setBackgroundResource(R.drawable.ic_curriculum_setting);
        rightButton.setText("设置");
        // Fetched before initHeaderView, since that method adds the header to this ListView.
        listView = pullListView.getRefreshableView();

        Intent intent = getIntent();
        Bundle bundle = intent.getExtras();
        if (bundle != null) {
            circle = (Circle) bundle.getSerializable("Circle_Key");
            circleId = bundle.getLong("Circle_Id", 0);
            // An id from the serialized Circle takes precedence over the Circle_Id extra.
            if (circle != null) {
                circleId = circle.getId();
            }
        }
        // 列表头
        initHeaderView();
        adapter = new CircleNoticeAdapter(this);
        adapter.setShowHeader(true);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (adapter != null) {
                    // The list position is shifted by one before lookup to skip the row ahead of
                    // the adapter's items. A null item opens nothing.
                    CricleNotice itemCricleNotice = (CricleNotice) adapter.getItem(position - 1);
                    if (itemCricleNotice != null) {
                        Intent intent = new Intent(SchoolClubDetailActivity.this, CircleNoticeDetail.class);
                        intent.putExtra("Notice_Id", itemCricleNotice.getId());
                        intent.putExtra("Notice_Belong", adapter.getBelong());
                        // Request code 300 lets onActivityResult copy the notice's updated comment
                        // and praise counts back into noticeList.
                        startActivityForResult(intent, 300);
                        MCRPStudentApplication.getInstance().applyLeftTransition(SchoolClubDetailActivity.this);
                    }
                }
            }
        });

        // OnRefreshListener2 gives separate callbacks for pull-down, which restarts from page 1,
        // and pull-up, which appends the next page.
        pullListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Reloads notice page 1, then refreshes members and club detail. Activities are
                // not reloaded here.
                resetNoticesAndReload();
                reloadAll();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // The page is raised before the request. loadNotices rolls it back if the request
                // fails, so the same page is retried next time.
                noticePage++;
                loadNotices(noticePage, pageSize);
            }
        });
        // Pauses ImageLoader while the list scrolls and flings, so avatars and images load only
        // once scrolling stops.
        listView.setOnScrollListener(new PauseOnScrollListener(ImageLoader.getInstance(), true, true));

        setupTicketAndTieButtons();
        // With no Circle from the intent, showClubInfo fetches it through loadClubDetail, which
        // calls showClubInfo again on success.
        showClubInfo();
        // Asks for page 1 with two activities, matching the header's two activity slots.
        loadClubActivities(1, 2);
        loadMembers(1, headerPageSize);
        loadNotices(noticePage, pageSize);
    }

    /**
     * 初始化列表头
     */
    private void initHeaderView() {
        // Inflated with no parent. Every header view below is looked up inside this view, not the
        // activity layout.
        View headerView = View.inflate(this, R.layout.activity_clubdetail_headerview, null);
        clubIconView = (ImageView) ButterKnife.findById(headerView ,R.id.club_icon);
        clubNameView = (TextView) ButterKnife.findById(headerView ,R.id.club_name);
        clubSizeView = (TextView) ButterKnife.findById(headerView ,R.id.club_size);
        clubNoticeView = (TextView) ButterKnife.findById(headerView ,R.id.club_notice);

        memberAvatarLayout = (LinearLayout) ButterKnife.findById(headerView ,R.id.club_member_layout);
        joinButton = (Button) ButterKnife.findById(headerView ,R.id.club_join);
        viewMoreView = (TextView) ButterKnife.findById(headerView ,R.id.btn_view_more);
        publishActView = (TextView) ButterKnife.findById(headerView ,R.id.tv_pubact);

        activityLayout1 = (LinearLayout) ButterKnife.findById(headerView ,R.id.ll_clubact1);
        activityLayout2 = (LinearLayout) ButterKnife.findById(headerView ,R.id.ll_clubact2);
        activityTitle1 = (TextView) ButterKnife.findById(headerView ,R.id.tv_clubact_title1);
        activityTitle2 = (TextView) ButterKnife.findById(headerView ,R.id.tv_clubact_title2);
        activityTime1 = (TextView) ButterKnife.findById(headerView ,R.id.tv_clubact_time1);
        activityTime2 = (TextView) ButterKnife.findById(headerView ,R.id.tv_clubact_time2);
        moreActivityView = (TextView) ButterKnife.findById(headerView ,R.id.tv_clubact_more);
        replyNumView = (TextView) ButterKnife.findById(headerView ,R.id.tv_reply_num);
        activityListLayout = (LinearLayout) ButterKnife.findById(headerView ,R.id.ll_allact);
        noActivityView = (TextView) ButterKnife.findById(headerView ,R.id.tv_noact);
        addNoteView = (TextView) ButterKnife.findById(headerView ,R.id.addnote);
        addNoteView.setOnClickListener(this);
        moreActivityView.setOnClickListener(this);
        viewMoreView.setOnClickListener(this);
        publishActView.setOnClickListener(this);
        joinButton.setOnClickListener(this);
        // From here on the header is the ListView's first row, which is why item clicks adjust the
        // position.
        listView.addHeaderView(headerView);
    }

    private void setupTicketAndTieButtons() {
        btnTie.setOnClickListener(this);
        btnTicket.setOnClickListener(this);
    }

    /**
     * 清空数据，重新加载 下拉刷新加载数据
     */
    public void resetNoticesAndReload() {
        // Back to page 1 and Mode.BOTH, which turns pull-up back on after handler case 2 turned it
        // off. The list is cleared and the adapter notified first, so old rows vanish before the
        // new page arrives.
        noticePage = 1;
        pullListView.setMode(PullToRefreshBase.Mode.BOTH);
        noticeList.clear();
        adapter.notifyDataSetChanged();
        loadNotices(noticePage, pageSize);
    }

    /**
     * Refreshes member avatars and club detail together. Notices and activities are left as they
     * are.
     */
    private void reloadAll() {
        loadMembers(1, headerPageSize);
        loadClubDetail();
    }

    /**
     * 显示社团成员头像
     * 
     * @param circleUserList
     */
    private void showMemberAvatars(final ArrayList<CircleUser> circleUserList) {
        LogUtils.i("addHeaderImageView");
        // Old avatars are removed first, so each load replaces the row instead of appending to it.
        // A null list leaves the row empty.
        memberAvatarLayout.removeAllViews();
        for (int i = 0; circleUserList != null && i < circleUserList.size(); i++) {
            ImageView headImageView = new ImageView(this.getApplicationContext());
            headImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            // Each avatar is a square sized from the default_imagesize40 dimension, with 5-pixel
            // top and bottom margins and padding10 on the right.
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams((int) this.getResources().getDimension(R.dimen.default_imagesize40),
                    (int) this.getResources().getDimension(R.dimen.default_imagesize40));
            layoutParams.setMargins(0, 5, (int) this.getResources().getDimension(R.dimen.padding10), 5);
            headImageView.setLayoutParams(layoutParams);
            ImageLoader.getInstance().displayImage(circleUserList.get(i).getIcon(),headImageView,MCRPStudentApplication.getInstance().getHeadFilletOptions());
            // The index is copied into a final local so the anonymous listener can read it. A
            // click opens that member's profile with ownerid parsed to a long.
            final int finalId = i;
            headImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    CircleUser circleUser = circleUserList.get(finalId);
                    if (circleUser != null) {
                        Intent intent = new Intent(SchoolClubDetailActivity.this, MyBasicInfoActivity.class);
                        intent.putExtra("User_Id", Long.parseLong(circleUser.getOwnerid()));
                        startActivity(intent);
                        MCRPStudentApplication.getInstance().applyLeftTransition(SchoolClubDetailActivity.this);
                    }
                }
            });
            memberAvatarLayout.addView(headImageView);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.leftButton:
                finish();
                MCRPStudentApplication.getInstance().applyRightTransition(this);
                break;
            // Request code 1001 routes the created Theme to PostLauncher.publishVote in
            // onActivityResult.
            case R.id.btn_club_ticket:
                Intent intentAddVoteTheme = new Intent(this, AddVoteThemeActivity.class);
                startActivityForResult(intentAddVoteTheme, 1001);
                MCRPStudentApplication.getInstance().applyLeftTransition(this);
                break;
            case R.id.btn_club_tie:
                PostLauncher.showPostDialog(this, String.valueOf(circleId), 0);
                break;
            case R.id.btn_club_publish:
                PostLauncher.startPostActivity(this, String.valueOf(circle.getId()), 2, 0);
                break;
            case R.id.club_join:
                if (circle != null) {
                    // Belong code 3 asks for confirmation, then calls applyToJoinClub. Codes 0, 1
                    // and 2 open Chat with the group id cast to int and the club name. Any other
                    // code does nothing.
                    if (circle.getBelong() == 3) {
                        ActionSheetDialog.showConfirmDialog(this, null, "确定加入该社团？加入后将收到该社团的所有信息", null, null, new ActionSheetDialog.ConfirmListener() {
                            @Override
                            public void onConfirm() {
                                applyToJoinClub();
                            }

                            @Override
                            public void onCancel() {
                            }
                        });
                    } else if (circle.getBelong() == 0 || circle.getBelong() == 1 || circle.getBelong() == 2) {// 进入聊天室
                        LogUtils.i("进入群聊groupId : " + circle.getGroupid());
                        Intent intent = new Intent(this,Chat.class);
                        intent.putExtra("groupId",(int)circle.getGroupid());
                        intent.putExtra("userName",circle.getName());
                        startActivity(intent);
                    }
                }
                break;
            // Braces scope each case's own intent variable. Request code 200 makes
            // onActivityResult run reloadAll.
            case R.id.btn_view_more: {
                if (circle == null) break;
                Intent intent = new Intent(SchoolClubDetailActivity.this, MemberListActivity.class);
                intent.putExtra("Circle_Key", circle);
                intent.putExtra("MemberList_Index", 2);
                intent.putExtra("type", 1);
                startActivityForResult(intent, 200);
                MCRPStudentApplication.getInstance().applyLeftTransition(this);
                break;
            }
            case R.id.tv_pubact: {
                Intent intent = new Intent(this, CreateActivityType.class);
                // Passes the long circleId under the key "circleid"; the same key is used for the
                // activity wall below.
                intent.putExtra("circleid", circleId);
                startActivity(intent);
                break;
            }
            case R.id.tv_clubact_more: {
                Intent intent = new Intent(this, ActWallActivity.class);
                intent.putExtra("circleid", circleId);
                startActivity(intent);
                break;
            }
            case R.id.addnote:
                if (circle != null) {
                    PostLauncher.startPostActivity(this, String.valueOf(circle.getId()), 2, 0);
                }
                break;
            // Request code 100 makes onActivityResult read back an updated Circle from the
            // settings screen.
            case R.id.rightButton: {
                if (circle == null) break;
                Intent intent = new Intent(this, SchoolClubSettingActivity.class);
                intent.putExtra("circle", circle);
                startActivityForResult(intent, 100);
                break;
            }
            default:
                break;
        }
    }

    /**
     * Sends a join request for circleId with the current user id and session key. A loading dialog
     * shows on start and is dismissed on both failure and success. On status "1" the join button
     * is hidden, settings are shown, and reloadAll fetches the new detail, which runs showClubInfo
     * again with the updated belong code. Any other status toasts the server's message.
     */
    private void applyToJoinClub() {
        ApiClient.getInstance().joinCircle(MCRPStudentApplication.getCurrentUserId(), MCRPStudentApplication.getInstance().getSessionKey(), circleId,
                new com.lidroid.xutils.http.callback.RequestCallBack<String>() {
                    @Override
                    public void onStart() {
                        super.onStart();
                        LoadingDialog.show(SchoolClubDetailActivity.this, "正在提交...");
                    }

                    @Override
                    public void onFailure(com.lidroid.xutils.exception.HttpException error, String msg) {
                        LogUtils.i("ExceptionCode : " + error.getExceptionCode() + "; msg : " + msg);
                        LoadingDialog.dismissDialog();
                        ToastUtil.showDefaultToast(SchoolClubDetailActivity.this, "操作失败，请重试...", Toast.LENGTH_SHORT);
                    }

                    @Override
                    public void onSuccess(com.lidroid.xutils.http.ResponseInfo<String> responseInfo) {
                        LogUtils.i(responseInfo.result);
                        LoadingDialog.dismissDialog();
                        if (responseInfo != null && !TextUtils.isEmpty(responseInfo.result)) {
                            JsonStatus jsonStatus = JSON.parseObject(responseInfo.result, JsonStatus.class);
                            // Status is compared as the string "1", not as a number.
                            if (jsonStatus != null && jsonStatus.getStatus().equals("1")) {
                                ToastUtil.showDefaultToast(SchoolClubDetailActivity.this, "您的申请已提交，正在审核中!", Toast.LENGTH_SHORT);
                                joinButton.setVisibility(View.GONE);
                                rightButton.setVisibility(View.VISIBLE);
                                reloadAll();
                            } else {
                                ToastUtil.showDefaultToast(SchoolClubDetailActivity.this, jsonStatus.getMessage(), Toast.LENGTH_SHORT);
                            }
                        }
                    }
                });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every branch requires RESULT_OK, so cancelled child screens change nothing. Code 10
        // reloads notices from page 1 plus club detail, but not members.
        if (resultCode == Activity.RESULT_OK && requestCode == 10) {
            resetNoticesAndReload();
            loadClubDetail();
        } else if (resultCode == Activity.RESULT_OK && requestCode == 200) {
            reloadAll();
        } else if (resultCode == Activity.RESULT_OK && requestCode == 100) {
            if (data != null) {
                circle = (Circle) data.getExtras().getSerializable("Circle_Key");
                if (circle != null && circle.getBelong() != 3) {
                    showClubInfo();
                } else {
                    reloadAll();
                }
            }
        } else if (resultCode == Activity.RESULT_OK && requestCode == 300) {
            if (data != null) {
                // Finds the notice with the same id and copies its comment count, praise flag and
                // praise count, stopping at the first match. With no match the list is unchanged
                // but the adapter is still refreshed.
                CricleNotice mCricleNotice = (CricleNotice) data.getExtras().getSerializable("Notice_Key");
                if (mCricleNotice != null && noticeList != null) {
                    Iterator<CricleNotice> notices = noticeList.iterator();
                    while (notices.hasNext()) {
                        CricleNotice cricleNotice = notices.next();
                        if (mCricleNotice.getId() == cricleNotice.getId()) {
                            cricleNotice.setCommsum(mCricleNotice.getCommsum());
                            cricleNotice.setFlagpraise(mCricleNotice.getFlagpraise());
                            cricleNotice.setPraisesum(mCricleNotice.getPraisesum());
                            break;
                        }
                    }
                    if (adapter != null) {
                        adapter.setNotices(noticeList);
                        adapter.notifyDataSetChanged();
                    }
                }
            }
        } else if (resultCode == Activity.RESULT_OK && requestCode == 1001) { // 新建的投票
            // Hands the Theme returned by the vote-theme screen to PostLauncher.publishVote.
            PostLauncher.publishVote(this, (Theme) data.getSerializableExtra("Vote_Theme"));
        }
    }

    private void showClubInfo() {
        if (circle != null) {
            // The club default drawable is both the placeholder and the fallback. The listener
            // below also uses it when loading completes with a null bitmap or fails, wrapped in
            // RoundedBitmapDrawable to keep the rounded look.
            ImageLoader.getInstance().displayImage(circle.getIcon(), clubIconView, ImageOptions.roundedOptions(R.drawable.image_club_clubdefault, true), new com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener(){
                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                    super.onLoadingComplete(imageUri,view,loadedImage);
                    if(loadedImage == null){
                        Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.image_club_clubdefault);
                        clubIconView.setImageDrawable(new RoundedBitmapDrawable(bitmap));
                    }
                }
                @Override
                public void onLoadingFailed(String imageUri, View view, com.nostra13.universalimageloader.core.assist.FailReason failReason) {
                    super.onLoadingFailed(imageUri,view,failReason);
                    Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.image_club_clubdefault);
                    clubIconView.setImageDrawable(new RoundedBitmapDrawable(bitmap));
                }
            });
            // The member count is taken from the circle's checkpass value.
            clubSizeView.setText(String.valueOf(circle.getCheckpass()));
            clubNameView.setText(circle.getName());
            if (adapter != null) {
                adapter.setBelong(circle.getBelong());
            }
            clubNoticeView.setText(circle.getNotice());
            if (circle.getBelong() == 3 || circle.getBelong() == -1) {
                rightButton.setVisibility(View.INVISIBLE);
                if (circle.getBelong() == 3) {
                    joinButton.setText("加入社团");
                } else {
                    joinButton.setText("待审核");
                }
                joinButton.setVisibility(View.VISIBLE);
                rightButton.setVisibility(View.INVISIBLE);
                addNoteView.setVisibility(View.GONE);
            } else {
                addNoteView.setVisibility(View.VISIBLE);
                rightButton.setVisibility(View.VISIBLE);
                joinButton.setVisibility(View.GONE);
            }
            if (circle.getJoinstatus() == 0) {
                joinButton.setVisibility(View.GONE);
            }
            if(circle.getBelong()==2||circle.getBelong()==1||circle.getBelong()==0){
                joinButton.setText("进入群聊");
                joinButton.setVisibility(View.VISIBLE);
            }
            if (circle.getBelong() == 2 || circle.getBelong() == 1) {
                publishActView.setVisibility(View.VISIBLE);
            } else {
                publishActView.setVisibility(View.GONE);
            }
            // Appending "" turns the numeric notice count into text for setText.
            replyNumView.setText(circle.getNoticecount() + "");
        } else {
            loadClubDetail();
        }
    }

    /**
     * Fetches the club by circleId behind a loading dialog. On failure a dialog offers a retry,
     * which sends a fresh request, or on cancel closes the screen. Status "1" replaces circle and
     * redraws the header. Status "2" shows the server's message, and confirming it deletes the
     * cached Circle row with this id from the user database before closing. The dialog is
     * dismissed at the end of onSuccess whichever branch ran.
     */
    private void loadClubDetail() {
        memberRequest = ApiClient.getInstance().getCircleDetail(MCRPStudentApplication.getCurrentUserId(), MCRPStudentApplication.getInstance().getSessionKey(),
                circleId, new com.lidroid.xutils.http.callback.RequestCallBack<String>() {
                    @Override
                    public void onStart() {
                        super.onStart();
                        LoadingDialog.show(SchoolClubDetailActivity.this, "正在加载...");
                    }

                    @Override
                    public void onFailure(com.lidroid.xutils.exception.HttpException error, String msg) {
                        LoadingDialog.dismissDialog();
                        LogUtils.i("ExceptionCode : " + error.getExceptionCode() + "; msg : " + msg);
                        ActionSheetDialog.showConfirmDialog(SchoolClubDetailActivity.this, null, "社团详情加载失败,确定刷新?", null, null,new ActionSheetDialog.ConfirmListener() {
                            @Override
                            public void onConfirm() {
                                loadClubDetail();
                            }

                            @Override
                            public void onCancel() {
                                finish();
                                MCRPStudentApplication.getInstance().applyRightTransition(SchoolClubDetailActivity.this);
                            }
                        });
                    }

                    @Override
                    public void onSuccess(com.lidroid.xutils.http.ResponseInfo<String> responseInfo) {
                        LogUtils.e(responseInfo.result);
                        if (responseInfo != null && !TextUtils.isEmpty(responseInfo.result)) {
                            JsonCircle jsonCircle = JSON.parseObject(responseInfo.result, JsonCircle.class);
                            if (jsonCircle != null && jsonCircle.getStatus().equals("1")) {
                                Circle mJsonCircle = jsonCircle.getData();
                                if (mJsonCircle != null) {
                                    circle = mJsonCircle;
                                    showClubInfo();
                                }
                            } else if (jsonCircle != null && jsonCircle.getStatus().equals("2")) {
                                ActionSheetDialog.showConfirmDialog(SchoolClubDetailActivity.this, null, jsonCircle.getMessage(), null, null, new ActionSheetDialog.ConfirmListener() {
                                    @Override
                                    public void onConfirm() {
                                        try {
                                            // A DbException is only printed; finish still runs
                                            // afterwards.
                                            Circle mDBCircle = MCRPStudentApplication.getUserDb().findFirst(Selector.from(Circle.class).where("id", "=", circleId));
                                            if (mDBCircle != null) {
                                                MCRPStudentApplication.getUserDb().delete(mDBCircle);
                                            }
                                        } catch (com.lidroid.xutils.exception.DbException e) {
                                            e.printStackTrace();
                                        }
                                        finish();
                                        MCRPStudentApplication.getInstance().applyRightTransition(SchoolClubDetailActivity.this);
                                    }

                                    @Override
                                    public void onCancel() {
                                    }
                                });
                            }
                        }
                        LoadingDialog.dismissDialog();
                    }
                });
    }

    /**
     * Failures are only logged, so the avatar row keeps its previous content. On status "1" the
     * member list is nested twice, as data inside data, before showMemberAvatars draws it.
     */
    private void loadMembers(int page, int number) {
        memberListRequest = ApiClient.getInstance().getCircleUsers(MCRPStudentApplication.getCurrentUserId(), MCRPStudentApplication.getInstance().getSessionKey(),
                circleId, page, number, new com.lidroid.xutils.http.callback.RequestCallBack<String>() {
                    @Override
                    public void onFailure(com.lidroid.xutils.exception.HttpException error, String msg) {
                        LogUtils.i("ExceptionCode : " + error.getExceptionCode() + "; msg : " + msg);
                    }

                    @Override
                    public void onSuccess(com.lidroid.xutils.http.ResponseInfo<String> responseInfo) {
                        LogUtils.i(responseInfo.result);
                        if (responseInfo != null && !TextUtils.isEmpty(responseInfo.result)) {
                            JsonResultCircleUser jsonResultCircleUser = JSON.parseObject(responseInfo.result, JsonResultCircleUser.class);
                            if (jsonResultCircleUser != null && jsonResultCircleUser.getStatus().equals("1")) {
                                JsonResultCircleUserList jsonCircleUserList = jsonResultCircleUser.getData();
                                if (jsonCircleUserList != null) {
                                    ArrayList<CircleUser> mCircleUserList = jsonCircleUserList.getData();
                                    showMemberAvatars(mCircleUserList);
                                }
                            }
                        }
                    }
                });
    }

    /**
     * 加载社团公告列表
     * 
     * @param pageNotice
     * @param numberNotice
     */
    private void loadNotices(final int pageNotice, int numberNotice) {
        // pageNotice is final so the callback knows which page it asked for. That is needed to
        // roll back noticePage and to compare against the page count the server returns.
        noticeRequest = ApiClient.getInstance().getCircleNotices(MCRPStudentApplication.getCurrentUserId(), MCRPStudentApplication.getInstance().getSessionKey(),
                circleId, pageNotice, numberNotice, new com.lidroid.xutils.http.callback.RequestCallBack<String>() {
                    @Override
                    public void onFailure(com.lidroid.xutils.exception.HttpException error, String msg) {
                        LogUtils.i("ExceptionCode : " + error.getExceptionCode() + "; msg : " + msg);
                        stopRefreshAndRollbackPage();
                    }

                    // Shared by the network-failure path and a non-"1" status. Example: page 3
                    // fails, so noticePage becomes 2 and the next pull-up asks for page 3 again. A
                    // failed page 1 leaves noticePage at 1.
                    public void stopRefreshAndRollbackPage() {
                        if (pageNotice > 1) {
                            noticePage = pageNotice - 1;
                        }
                        pullListView.onRefreshComplete();
                    }

                    @Override
                    public void onSuccess(com.lidroid.xutils.http.ResponseInfo<String> responseInfo) {
                        LogUtils.i(responseInfo.result);
                        if (responseInfo != null && !TextUtils.isEmpty(responseInfo.result)) {
                            JsonResultCircleNotice jsonResultCircleNotice = JSON.parseObject(responseInfo.result, JsonResultCircleNotice.class);
                            if (jsonResultCircleNotice != null && jsonResultCircleNotice.getStatus().equals("1")) {
                                JsonCircleNoticeList jsonCircleNoticeList = jsonResultCircleNotice.getData();
                                if (jsonCircleNoticeList != null) {
                                    ArrayList<CricleNotice> mCricleNoticeList = jsonCircleNoticeList.getData();
                                    // An empty page appends nothing but still updates the paging
                                    // state below.
                                    if (mCricleNoticeList != null && mCricleNoticeList.size() > 0) {
                                        noticeList.addAll(mCricleNoticeList);
                                    }
                                    // Example: page 2 of 2 sends message 2 and disables pull-up;
                                    // page 1 of 3 sends message 1 and keeps it enabled. The list
                                    // change is applied by the handler, not here.
                                    noticeCurrentPage = jsonCircleNoticeList.getPage();
                                    noticePageCount = jsonCircleNoticeList.getPagecount();
                                    if (noticeCurrentPage >= noticePageCount) {
                                        handler.sendEmptyMessage(2);
                                    } else {
                                        handler.sendEmptyMessage(1);
                                    }
                                }
                            } else {
                                stopRefreshAndRollbackPage();
                            }
                        }
                    }
                });
    }

    /**
     * Header activity slots, replaced as a whole on each successful load. The slot click listeners
     * read it when clicked, not when they are created.
     */
    List<ActSimpleInfo> activities = new ArrayList<ActSimpleInfo>();

    /**
     * 加载活动列表
     */
    private void loadClubActivities(int page, int number) {
        // Failures and non-"1" statuses leave the list unchanged. The list is cleared only when
        // the response actually contains a data array. The finally block redraws the slots even
        // after the catch returns, so a parse error still leaves the header consistent with
        // whatever the list holds.
        ApiClient.getInstance().getCircleActivities(MCRPStudentApplication.getCurrentUserId(), MCRPStudentApplication.getInstance().getSessionKey(), circleId,
                page, number, new com.lidroid.xutils.http.callback.RequestCallBack<String>() {
                    @Override
                    public void onStart() {
                        super.onStart();
                    }

                    @Override
                    public void onCancelled() {
                        super.onCancelled();
                    }

                    @Override
                    public void onFailure(com.lidroid.xutils.exception.HttpException error, String msg) {
                    }

                    @Override
                    public void onSuccess(com.lidroid.xutils.http.ResponseInfo<String> responseinfo) {
                        LogUtils.i("getCircleActivityList : " + responseinfo.result);
                        if (responseinfo != null && !TextUtils.isEmpty(responseinfo.result)) {
                            try {
                                JsonResultMyClubActInfo jsonResultMyActInfo = JSON.parseObject(responseinfo.result,
                                        JsonResultMyClubActInfo.class);
                                if (jsonResultMyActInfo != null && jsonResultMyActInfo.getStatus().equals("1")) {
                                    JsonMyClubActInfoData jsonMyActInfoData = jsonResultMyActInfo.getData();
                                    if (jsonMyActInfoData != null && jsonMyActInfoData.getData() != null) {
                                        activities.clear();
                                        ArrayList<ActSimpleInfo> jsonMyActInfoList = jsonMyActInfoData.getData();
                                        if (jsonMyActInfoList != null && jsonMyActInfoList.size() > 0) {
                                            activities.addAll(jsonMyActInfoList);
                                        }
                                    }
                                } else if (jsonResultMyActInfo.getStatus().equals("0")) {
                                }
                            } catch (Exception e) {
                                return;
                            } finally {
                                showClubActivities();
                            }
                        }
                    }
                });

    }

    /**
     * An empty list hides the activity block. Otherwise the no-activity text is hidden and slot
     * one is filled; slot two is hidden for one item and filled for two. Creation times are
     * reformatted from "yyyy-MM-dd HH:mm:ss" to "yyyy/MM/dd HH:mm" with a suffix appended.
     */
    private void showClubActivities() {
        Log.e("my_createList", activities.size() + "");
        if (activities.size() == 0) {
            activityListLayout.setVisibility(View.GONE);
        } else {
            noActivityView.setVisibility(View.GONE);
            activityListLayout.setVisibility(View.VISIBLE);
            activityTitle1.setText(activities.get(0).getActname());
            activityTime1.setText(DateUtils.convertFormat(activities.get(0).getCreatetime(), "yyyy-MM-dd HH:mm:ss", "yyyy/MM/dd HH:mm") + " 发布");
            if (activities.size() == 1) {
                activityLayout2.setVisibility(View.GONE);
            } else {
                activityTitle2.setText(activities.get(1).getActname());
                activityTime2.setText(DateUtils.convertFormat(activities.get(1).getCreatetime(), "yyyy-MM-dd HH:mm:ss", "yyyy/MM/dd HH:mm") + " 发布");
            }
            // Each slot opens ActDetailActivity with the id of the activity at its index, read
            // from the list at click time.
            activityLayout1.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(SchoolClubDetailActivity.this, ActDetailActivity.class);
                    intent.putExtra("actid", activities.get(0).getId());
                    startActivity(intent);
                    MCRPStudentApplication.getInstance().applyLeftTransition(SchoolClubDetailActivity.this);
                }
            });

            activityLayout2.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(SchoolClubDetailActivity.this, ActDetailActivity.class);
                    intent.putExtra("actid", activities.get(1).getId());
                    startActivity(intent);
                    MCRPStudentApplication.getInstance().applyLeftTransition(SchoolClubDetailActivity.this);
                }
            });
        }
    }

}
