/*
 * Shows one lost-or-found notice with its comments. onCreate reads the notice id, the owner id and
 * the notice kind from the Intent, builds a list header for the notice and a paged comment list,
 * then calls loadDetail. loadDetail fetches the notice, its comment total and the first comment
 * page in one request. The owner's profile from the returned users is copied into lostFind before
 * bindHeadData fills the header, and each comment gets its author's profile. Pulling down resets
 * everything and pulling up appends the next page through loadComments. The owner gets a menu to
 * edit, mark as claimed or delete, and callbacks post codes to handler to end the pull animation.
 */
package com.dorbelor.pm.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.GridLayout;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.pelnodor.mcrp_student.R;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.dorbelor.pm.common.AppCache;
import com.dorbelor.pm.adapter.LostFindCommentAdapter;
import com.dorbelor.pm.util.ApiClient;
import cn.zenlatra.media.ToastUtil;
import com.dorbelor.pm.util.KeyboardUtils;
import com.dorbelor.pm.util.ActTypeFormatter;
import com.dorbelor.pm.util.DateUtils;
import com.dorbelor.pm.util.ImageOptions;
import com.dorbelor.pm.util.ImagePaths;
import com.dorbelor.pm.util.LoadingDialog;
import com.dorbelor.pm.main.MCRPStudentApplication;
import com.dorbelor.pm.models.CommentUser;
import com.dorbelor.pm.models.JsonLostFindAndCommetData;
import com.dorbelor.pm.models.JsonLostFindComentByPageData;
import com.dorbelor.pm.models.JsonResultLostFindAndCommet;
import com.dorbelor.pm.models.JsonResultLostFindComentByPage;
import com.dorbelor.pm.models.JsonStatus;
import com.dorbelor.pm.models.LostFind;
import com.dorbelor.pm.models.LostFindComent;
import com.dorbelor.pm.widget.MorePopupWindow;

import java.util.ArrayList;
import java.util.List;

/**
 * 失物招领详情页面
 */
public class LostFindDetailActivity extends BaseActivity implements OnClickListener {

    private PullToRefreshListView refreshListView;
    private Button moreButton;

    private MorePopupWindow popupMenu;
    private LostFindCommentAdapter adapter;

    private ImageView headIcon, genderIcon;
    private TextView nameText, ellipsisText, dateText, timeText, statusText, titleText, contentText, commentNumText;
    private GridLayout imageGrid;
    private EditText commentInput;
    private Button commentButton;

    /**
     * Notice being shown. It is null until the first loadDetail succeeds and is replaced on every
     * reload; fillOwnerInfo and markAsFound change it in place.
     */
    private LostFind lostFind;

    /**
     * Backing list handed to the adapter in onCreate. It is only cleared and appended to, never
     * replaced, so the adapter keeps seeing the same list object.
     */
    private ArrayList<LostFindComent> comments = new ArrayList<LostFindComent>();
    /**
     * Profiles of comment authors gathered across loaded pages. It is cleared and filled at the
     * same points as comments.
     */
    private ArrayList<CommentUser> commentUsers = new ArrayList<CommentUser>();

    /**
     * Both are read from the Intent, with 0 when an extra is missing. lostFindId keys every
     * request; ownerSchoolUserId decides whether the More button shows and which returned user is
     * the owner.
     */
    private long lostFindId, ownerSchoolUserId;
    /**
     * 1-based page most recently requested. loadDetail always brings page 1, a pull-up advances
     * this, and a failed page load steps it back.
     */
    private int currentPage = 1;
    private int pageSize = 10;

    /**
     * Created as a field initialiser while the activity is constructed on the main thread, so
     * messages from network callbacks are handled on the UI thread. Code 0 only ends the pull
     * animation, 1 also redraws the comment list, and 2 tells the user every comment is loaded.
     */
    public Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    refreshListView.onRefreshComplete();
                    break;
                case 1:
                    refreshListView.onRefreshComplete();
                    adapter.notifyDataSetChanged();
                    break;
                case 2:
                    ToastUtil.showDefaultToast(LostFindDetailActivity.this, "已加载完全部数据", Toast.LENGTH_SHORT);
                    refreshListView.onRefreshComplete();
                    break;
                default:
                    break;
            }
        }
    };

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lost_notice_detail);
        Intent mIntent = getIntent();
        if (mIntent != null) {
            // The keys must match those used by the screen that starts this one; a missing extra
            // leaves 0.
            lostFindId = mIntent.getLongExtra("Lost_Find_Id", 0);
            ownerSchoolUserId = mIntent.getLongExtra("School_User_Id", 0);
            // Kind 0 is a lost notice and 1 or 2 is a found notice; any other value keeps the
            // layout's default title.
            int type = mIntent.getIntExtra("Lost_Find_Item_Status", 0);
            if (type == 0) {
                TextView title = (TextView) findViewById(R.id.topbar_title);
                title.setText("失物详情");
            } else if (type == 1 || type == 2) {
                TextView title = (TextView) findViewById(R.id.topbar_title);
                title.setText("招领详情");
            }
        }
        findViewById(R.id.leftButton).setOnClickListener(this);

        long schoolUserId = MCRPStudentApplication.getInstance().getSchoolUserId();
        // The More menu is offered only when the signed-in school user id equals the owner's. For
        // everyone else moreButton stays null and R.id.rightButton gets no click listener.
        if (schoolUserId == ownerSchoolUserId) {
            moreButton = (Button) findViewById(R.id.rightButton);
            moreButton.setVisibility(View.VISIBLE);
            // Clears the existing background before applying the more icon as the new one.
            moreButton.setBackgroundDrawable(null);
            moreButton.setBackgroundResource(R.drawable.ic_inout_more);
            moreButton.setText("更多");
            moreButton.setOnClickListener(this);
        }
        refreshListView = (PullToRefreshListView) findViewById(R.id.listview_notice_detail);
        refreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
            }
        });
        // OnRefreshListener2 splits the two pull directions: pulling down starts over from page 1,
        // and pulling up appends the next page.
        refreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase refreshView) {
                // commentInput is assigned further down in onCreate. That order is fine because
                // this callback runs only after a user pull.
                commentInput.setText("");
                currentPage = 1;
                commentUsers.clear();
                comments.clear();
                // Redraws right after clearing, so the list drops the old rows while the reload is
                // in flight.
                adapter.notifyDataSetChanged();
                loadDetail();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase refreshView) {
                // Advanced before the request. loadComments rolls it back if the page fails, e.g.
                // 2 becomes 3 and returns to 2.
                currentPage++;
                loadComments(currentPage);
            }
        });
        commentInput = (EditText) findViewById(R.id.edtTxt_input);
        commentButton = (Button) findViewById(R.id.btn_comment);

        ListView mListView = refreshListView.getRefreshableView();
        // Pauses image loading while the list scrolls or flings and resumes it when scrolling
        // stops.
        mListView.setOnScrollListener(new PauseOnScrollListener(ImageLoader.getInstance(), true, true));

        // The header is added before setAdapter because older ListView versions reject headers
        // added after an adapter is set.
        addHeadView(mListView);
        adapter = new LostFindCommentAdapter(this, comments);
        mListView.setAdapter(adapter);
        commentButton.setOnClickListener(this);
        loadDetail();
    }

    /**
     * 添加ListView头视图
     */
    public void addHeadView(ListView mListView) {
        // Inflated with a null parent because ListView supplies the layout params for header rows.
        // The views found here are kept in fields so bindHeadData can refill them after each
        // reload.
        View headView = getLayoutInflater().inflate(R.layout.activity_lost_notice_detail_listview_headview, null);
        headIcon = (ImageView) headView.findViewById(R.id.iv_head_icon);
        nameText = (TextView) headView.findViewById(R.id.tv_name);
        ellipsisText = (TextView) headView.findViewById(R.id.tv_ellipsis);
        genderIcon = (ImageView) headView.findViewById(R.id.iv_gender);
        dateText = (TextView) headView.findViewById(R.id.tv_date);
        timeText = (TextView) headView.findViewById(R.id.tv_time);
        statusText = (TextView) headView.findViewById(R.id.tv_status);

        titleText = (TextView) headView.findViewById(R.id.tv_title);
        contentText = (TextView) headView.findViewById(R.id.tv_content);
        imageGrid = (GridLayout) headView.findViewById(R.id.gridlayout);
        commentNumText = (TextView) headView.findViewById(R.id.tv_comment_num);

        // The header becomes the list's first row, so it scrolls together with the comments.
        mListView.addHeaderView(headView);
    }

    /**
     * 绑定头视图数据
     */
    public void bindHeadData(int commentTotal) {
        // Reads the owner's icon, names, sex and user id, which fillOwnerInfo copies into
        // lostFind. This method must therefore run after lostFind is set and after fillOwnerInfo.
        ImageLoader.getInstance().displayImage(lostFind.getIcon(), headIcon, MCRPStudentApplication.getInstance().getHeadFilletOptions());
        headIcon.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(LostFindDetailActivity.this, MyBasicInfoActivity.class);
                // Opens the owner's profile by user id, not by school user id.
                intent.putExtra("User_Id", lostFind.getOwnerid());
                startActivity(intent);
                MCRPStudentApplication.getInstance().applyLeftTransition(LostFindDetailActivity.this);
            }
        });
        // A nickname that still has text after trimming wins over the real name. More than 10
        // trimmed characters shows the ellipsis marker: 12 characters shows it and 8 hides it.
        // Without a nickname the real name shows, and the ellipsis view keeps whatever visibility
        // it had.
        if (!TextUtils.isEmpty(lostFind.getNickName().trim())) {
            nameText.setText(lostFind.getNickName());
            if (lostFind.getNickName().trim().length() > 10) {
                ellipsisText.setVisibility(View.VISIBLE);
            } else {
                ellipsisText.setVisibility(View.GONE);
            }
        } else {
            nameText.setText(lostFind.getName());
        }
        // Sex 0 is female and 1 is male; other values leave the icon unchanged.
        if (lostFind.getSex() == 0) {
            genderIcon.setImageResource(R.drawable.ic_member_female);
        } else if (lostFind.getSex() == 1) {
            genderIcon.setImageResource(R.drawable.ic_member_male);
        }

        dateText.setText(DateUtils.formatDate(lostFind.getCreateTime()));
        timeText.setText(DateUtils.formatTime(lostFind.getCreateTime()));

        // Status 0 (lost notice) shows no badge. Status 1 shows the red unclaimed label, and
        // status 2 overwrites it with the gray claimed label.
        if (lostFind.getItemStatu() == 0) {
            statusText.setVisibility(View.GONE);
        } else {
            statusText.setVisibility(View.VISIBLE);
            statusText.setText("待领");
            statusText.setTextColor(getResources().getColor(R.color.red));

            if (lostFind.getItemStatu() == 2) {
                statusText.setText("已领");
                statusText.setTextColor(getResources().getColor(R.color.gray));
            }
        }
        titleText.setText(lostFind.getTitle());

        if (!TextUtils.isEmpty(lostFind.getContent())) {
            contentText.setVisibility(View.VISIBLE);
            contentText.setText(lostFind.getContent());
        } else {
            contentText.setVisibility(View.GONE);
        }

        List<ImageView> actImageList = new ArrayList<ImageView>();
        // Takes the six image slots and keeps only the non-empty paths. Three filled slots give a
        // list of three with positions 0 to 2, whichever slots they came from.
        final ArrayList<String> imgPathList = (ArrayList<String>) ImagePaths.collectNonEmptyPaths(lostFind
                .getImgPath1(), lostFind.getImgPath2(), lostFind.getImgPath3(), lostFind.getImgPath4(), lostFind
                .getImgPath5(), lostFind.getImgPath6());
        if (imgPathList != null && imgPathList.size() > 0) {
            imageGrid.setVisibility(View.VISIBLE);
            for (int i = 0; i < imgPathList.size(); i++) {
                // Copied into a final local so that each click listener opens the pager at its own
                // image.
                final int imgpos = i;
                final ImageView iv = new ImageView(LostFindDetailActivity.this);
                // The default background drawable serves as the loading placeholder and also as
                // the fallback when loading fails or yields no bitmap.
                ImageLoader.getInstance().displayImage(imgPathList.get(i), iv,ImageOptions.layoutOptions(R.drawable.image_common_default_pics_bg), new SimpleImageLoadingListener(){
                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                        iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
                        if(loadedImage != null) {
                            iv.setImageBitmap(loadedImage);
                        }else{
                            iv.setBackgroundResource(R.drawable.image_common_default_pics_bg);
                        }
                    }

                    @Override
                    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                        iv.setBackgroundResource(R.drawable.image_common_default_pics_bg);
                    }
                });

                iv.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(LostFindDetailActivity.this, ImagePagerActivity.class);
                        // The pager receives the whole list plus the tapped index, so it can show
                        // every image of the notice starting from the one tapped.
                        intent.putStringArrayListExtra("friendinfo_listImage", imgPathList);
                        intent.putExtra("friendinfo_listImage_Position", imgpos);
                        startActivity(intent);
                    }
                });
                actImageList.add(iv);
            }

            // Lays the built image views into imageGrid; when there are no paths the grid is
            // hidden instead.
            ActTypeFormatter.addImagesToGrid(imageGrid, actImageList);
        } else {
            imageGrid.setVisibility(View.GONE);
        }
        // Shows the server's total comment count, not the number of comments loaded so far.
        commentNumText.setText(commentTotal + "");
    }

    /**
     * 弹出更多操作菜单
     */
    private void showMorePopup(View v) {
        // A new popup is built on each tap of More, so its rows reflect lostFind's status at that
        // moment.
        popupMenu = new MorePopupWindow(this);
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View contentView = inflater.inflate(R.layout.dialog_popup_more_notice_detail, null);
        TextView editText = (TextView) contentView.findViewById(R.id.tv_edit_notice);
        editText.setText(R.string.edit_notice);
        TextView markText = (TextView) contentView.findViewById(R.id.tv_mark);
        markText.setText(R.string.mark_as_found);
        TextView deleteText = (TextView) contentView.findViewById(R.id.tv_delete_notice);
        deleteText.setText(R.string.delete);

        contentView.findViewById(R.id.ll_edit_notice).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                popupMenu.dismiss();
                //编辑招领
                Intent intent = new Intent(LostFindDetailActivity.this, PostLostFindActivity.class);
                intent.putExtra("Edit_Lost_Find", true);
                intent.putExtra("Lost_Find_Key", lostFind);
                // Status 0 opens the editor as a lost notice and 1 or 2 as a found notice. Request
                // code 1 returns to onActivityResult, which reloads the detail on RESULT_OK.
                intent.putExtra("Post_LostFind_Type", lostFind.getItemStatu() == 0 ? 0 : 1); // 0 挂失，1 招领
                startActivityForResult(intent, 1);
                MCRPStudentApplication.getInstance().applyLeftTransition(LostFindDetailActivity.this);
            }
        });

        // Marking as claimed is offered only for an unclaimed found notice (status 1). Lost
        // notices and already claimed ones hide the row.
        if (lostFind.getItemStatu() == 2 || lostFind.getItemStatu() == 0) {
            contentView.findViewById(R.id.ll_mark).setVisibility(View.GONE);
        } else {
            contentView.findViewById(R.id.ll_mark).setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    //标记为已领
                    markAsFound();
                    popupMenu.dismiss();
                }
            });
        }

        contentView.findViewById(R.id.ll_delete_notice).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                popupMenu.dismiss();
                deleteLostFind();
            }
        });
        popupMenu.setContentView(contentView);
        popupMenu.toggle(v);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.leftButton:
                // Leaves with the right-slide transition, the counterpart of the left-slide used
                // when this screen opens other screens.
                finish();
                MCRPStudentApplication.getInstance().applyRightTransition(this);
                break;
            case R.id.btn_comment:
                // Only an empty string is rejected; input made only of spaces is still sent.
                String commentContent = commentInput.getText().toString();
                if (TextUtils.isEmpty(commentContent)) {
                    Toast.makeText(this, "请输入评论后再发送", Toast.LENGTH_SHORT).show();
                    return;
                }
                KeyboardUtils.hideSoftInput(this);
                postComment(commentContent);
                break;
            case R.id.rightButton:
                // The menu needs the loaded notice, so taps before the first successful load do
                // nothing.
                if (lostFind != null) {
                    showMorePopup(moreButton);
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any request that returns RESULT_OK triggers the reset. The lists are cleared without an
        // immediate redraw; message 1 sent after the reload redraws them.
        if (resultCode == RESULT_OK) { // 编辑完成，重新获取详情
            currentPage = 1;
            commentUsers.clear();
            comments.clear();
            loadDetail();
        }
    }

    /**
     * 填充失物招领发布者的信息
     */
    public void fillOwnerInfo(ArrayList<CommentUser> users) {
        // Copies the first user whose school user id matches the owner into lostFind. With no
        // match, or no users at all, lostFind keeps the values the server put in it.
        if (users != null && users.size() > 0) {
            for (int i = 0; i < users.size(); i++) {
                CommentUser mCommentUser = users.get(i);
                if (mCommentUser.getSchoolUserId() == ownerSchoolUserId) {
                    lostFind.setIcon(mCommentUser.getIcon());
                    lostFind.setNickName(mCommentUser.getNickName());
                    lostFind.setName(mCommentUser.getName());
                    lostFind.setOwnerid(mCommentUser.getUserId());
                    lostFind.setSex(mCommentUser.getSex());
                    break;
                }
            }
        }
    }

    /**
     * 填充评论者的用户信息
     */
    public void fillCommentUsers(ArrayList<CommentUser> users, ArrayList<LostFindComent> list) {
        // Matches authors by school user id with a nested scan of users × comments, so 5 users and
        // 10 comments take 50 comparisons. Every comment by the same author gets that profile.
        // Users without a comment in the page are skipped, and comments whose author isn't listed
        // keep their own fields.
        for (int i = 0; i < users.size(); i++) {
            CommentUser mCommentUser = users.get(i);
            for (int j = 0; j < list.size(); j++) {
                if (mCommentUser.getSchoolUserId() == list.get(j).getSchoolUserId()) {
                    list.get(j).setIcon(mCommentUser.getIcon());
                    list.get(j).setNickName(mCommentUser.getNickName());
                    list.get(j).setName(mCommentUser.getName());
                    list.get(j).setSex(mCommentUser.getSex());
                    list.get(j).setOwnerid(mCommentUser.getUserId());
                }
            }
        }
    }

    /**
     * 获取失物招领详情及第一页评论
     */
    public void loadDetail() {
        // Requests the notice together with the first pageSize comments, their authors and the
        // comment total.
        ApiClient.getInstance().getLostFindAndComments(
                MCRPStudentApplication.getCurrentUserId(),
                MCRPStudentApplication.getInstance().getSessionKey(),
                MCRPStudentApplication.getInstance().getPendingCount(), lostFindId, pageSize,
                new RequestCallBack<String>() {

                    @Override
                    public void onStart() {
                        super.onStart();
                        // The loading dialog stays up until the response is handled; onFailure and
                        // onSuccess both dismiss it.
                        LoadingDialog.show(LostFindDetailActivity.this, "正在获取失物招领详情列表...");
                    }

                    @Override
                    public void onFailure(HttpException error, String msg) {
                        com.lidroid.xutils.util.LogUtils.e(msg);
                        LoadingDialog.dismissDialog();
                        onDetailLoadFailed();
                    }

                    public void onDetailLoadFailed() {
                        handler.sendEmptyMessage(0);
                    }

                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        com.lidroid.xutils.util.LogUtils.i(responseInfo.result);
                        if (responseInfo != null && !TextUtils.isEmpty(responseInfo.toString())) {
                            JsonResultLostFindAndCommet mJsonResultLostFindAndCommet = JSON.parseObject(responseInfo.result, JsonResultLostFindAndCommet.class);
                            // Status "1" marks success. Any other status with a parsed body shows
                            // the server message and ends the pull animation.
                            if (mJsonResultLostFindAndCommet != null && mJsonResultLostFindAndCommet.getStatus().equals("1")) {
                                JsonLostFindAndCommetData mJsonLostFindAndCommetData = mJsonResultLostFindAndCommet.getData();
                                if (mJsonLostFindAndCommetData != null) {
                                    ArrayList<CommentUser> users = mJsonLostFindAndCommetData.getUsers();
                                    // Each reload replaces lostFind with a fresh object from the
                                    // server, so local changes such as markAsFound's give way to
                                    // server data.
                                    lostFind = mJsonLostFindAndCommetData.getLostFind();
                                    int total = mJsonLostFindAndCommetData.getTotal();
                                    // Order matters here: the owner's profile must be in lostFind
                                    // before bindHeadData reads it.
                                    fillOwnerInfo(users);
                                    bindHeadData(total);

                                    ArrayList<LostFindComent> list = mJsonLostFindAndCommetData.getComents();
                                    // Authors and comments are appended only when both lists came
                                    // back. Otherwise the header still updates and the comment
                                    // list stays empty.
                                    if (users != null && list != null) {
                                        fillCommentUsers(users, list);
                                        commentUsers.addAll(users);
                                        comments.addAll(list);
                                    }
                                    // Redraws the list and ends the pull animation through
                                    // handler.
                                    handler.sendEmptyMessage(1);
                                } else {
                                    onDetailLoadFailed();
                                }
                            } else if (mJsonResultLostFindAndCommet != null) {
                                ToastUtil.showDefaultToast(LostFindDetailActivity.this, mJsonResultLostFindAndCommet.getMessage(), Toast.LENGTH_SHORT);
                                onDetailLoadFailed();
                            }
                        }
                        LoadingDialog.dismissDialog();
                    }
                });
    }

    /**
     * 评论
     */
    public void postComment(String commentContent) {
        ApiClient.getInstance().addLostFindComment(
                MCRPStudentApplication.getCurrentUserId(),
                MCRPStudentApplication.getInstance().getSessionKey(),
                MCRPStudentApplication.getInstance().getPendingCount(), commentContent, lostFindId,
                new RequestCallBack<String>() {

                    @Override
                    public void onStart() {
                        super.onStart();
                        LoadingDialog.show(LostFindDetailActivity.this, "评论中，请稍候...");
                    }

                    @Override
                    public void onFailure(HttpException error, String msg) {
                        com.lidroid.xutils.util.LogUtils.e(msg);
                        LoadingDialog.dismissDialog();
                    }

                    public void onCommentFailed() {
                        handler.sendEmptyMessage(0);
                    }

                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        com.lidroid.xutils.util.LogUtils.i(responseInfo.result);
                        if (responseInfo != null && !TextUtils.isEmpty(responseInfo.toString())) {
                            JsonStatus mJsonStatus = JSON.parseObject(responseInfo.result, JsonStatus.class);
                            if (mJsonStatus != null && mJsonStatus.getStatus().equals("1")) {
                                // On success the screen starts over from page 1 through
                                // loadDetail. The new comment and the updated total therefore come
                                // from the server rather than being inserted locally.
                                commentInput.setText("");
                                currentPage = 1;
                                commentUsers.clear();
                                comments.clear();
                                loadDetail();
                            } else if (mJsonStatus != null) {
                                ToastUtil.showDefaultToast(LostFindDetailActivity.this, mJsonStatus.getMessage(), Toast.LENGTH_SHORT);
                                onCommentFailed();
                            }
                        }
                        LoadingDialog.dismissDialog();
                    }
                });
    }

    /**
     * 分页加载评论
     */
    public void loadComments(final int pageNo) {
        // pageNo is final because the callback reads it to roll currentPage back on failure.
        ApiClient.getInstance().getLostFindComments(
                MCRPStudentApplication.getCurrentUserId(),
                MCRPStudentApplication.getInstance().getSessionKey(),
                MCRPStudentApplication.getInstance().getPendingCount(), lostFindId, pageNo, pageSize,
                new RequestCallBack<String>() {

                    @Override
                    public void onStart() {
                        super.onStart();
                        LoadingDialog.show(LostFindDetailActivity.this, "正在加载评论...");
                    }

                    @Override
                    public void onFailure(HttpException error, String msg) {
                        com.lidroid.xutils.util.LogUtils.e(msg);
                        LoadingDialog.dismissDialog();
                        onPageLoadFailed();
                    }

                    public void onPageLoadFailed() {
                        // Steps back only past page 1: a failed page 3 sets currentPage to 2, so
                        // the next pull-up asks for page 3 again, while page 1 stays 1.
                        if (pageNo > 1) {
                            currentPage = pageNo - 1;
                        }

                        handler.sendEmptyMessage(0);
                    }

                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        com.lidroid.xutils.util.LogUtils.i(responseInfo.result);
                        if (responseInfo != null && !TextUtils.isEmpty(responseInfo.toString())) {
                            JsonResultLostFindComentByPage mJsonResultLostFindComentByPage = JSON.parseObject(
                                    responseInfo.result, JsonResultLostFindComentByPage.class);
                            if (mJsonResultLostFindComentByPage != null
                                    && mJsonResultLostFindComentByPage.getStatus().equals("1")) {
                                JsonLostFindComentByPageData mJsonLostFindComentByPageData = mJsonResultLostFindComentByPage.getData();
                                if (mJsonLostFindComentByPageData != null) {
                                    ArrayList<CommentUser> users = mJsonLostFindComentByPageData.getUsers();
                                    ArrayList<LostFindComent> list = mJsonLostFindComentByPageData.getList();
                                    int total = mJsonLostFindComentByPageData.getTotal();
                                    // New authors and comments are appended after the ones already
                                    // loaded, and the list is redrawn.
                                    if (users != null && list != null) {
                                        fillCommentUsers(users, list);
                                        commentUsers.addAll(users);
                                        comments.addAll(list);
                                        handler.sendEmptyMessage(1);
                                    }
                                    // Compares the loaded count with the server total. With 23
                                    // comments and pageSize 10, pages 1 to 3 bring the count to
                                    // 10, 20 and 23, and only the third matches and shows the
                                    // all-loaded toast. The same page can send both message 1 and
                                    // message 2.
                                    if (comments.size() == total) {
                                        handler.sendEmptyMessage(2);
                                    }
                                } else {
                                    onPageLoadFailed();
                                }
                            } else if (mJsonResultLostFindComentByPage != null) {
                                ToastUtil.showDefaultToast(LostFindDetailActivity.this, mJsonResultLostFindComentByPage
                                        .getMessage(), Toast.LENGTH_SHORT);
                                onPageLoadFailed();
                            }
                        }
                        LoadingDialog.dismissDialog();
                    }
                });
    }

    /**
     * 更改失物招领状态标记为已领
     */
    public void markAsFound() {
        // Sends status 2 (claimed) for the loaded notice's id. lostFind is set here because the
        // More menu opens only once it is non-null.
        ApiClient.getInstance().updateLostFindStatus(
                MCRPStudentApplication.getCurrentUserId(),
                MCRPStudentApplication.getInstance().getSessionKey(),
                MCRPStudentApplication.getInstance().getPendingCount(), lostFind.getId(), 2,
                new RequestCallBack<String>() {

                    @Override
                    public void onStart() {
                        super.onStart();
                        LoadingDialog.show(LostFindDetailActivity.this, "正在更新失物招领详情...");
                    }

                    @Override
                    public void onFailure(HttpException error, String msg) {
                        com.lidroid.xutils.util.LogUtils.e(msg);
                        LoadingDialog.dismissDialog();
                    }

                    public void onMarkFailed() {
                        handler.sendEmptyMessage(0);
                    }

                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        com.lidroid.xutils.util.LogUtils.i(responseInfo.result);
                        if (responseInfo != null && !TextUtils.isEmpty(responseInfo.toString())) {
                            JsonStatus mJsonStatus = JSON.parseObject(responseInfo.result, JsonStatus.class);
                            if (mJsonStatus != null && mJsonStatus.getStatus().equals("1")) {
                                // Updates the local copy and the badge directly instead of
                                // reloading the detail. It then records the changed notice and its
                                // id in the static AppCache fields.
                                lostFind.setItemStatu(2);
                                statusText.setText("已领");
                                statusText.setTextColor(getResources().getColor(R.color.gray));
                                AppCache.updatedLostFindId = lostFind.getId();
                                AppCache.updatedLostFind = lostFind;
                            } else if (mJsonStatus != null) {
                                ToastUtil.showDefaultToast(LostFindDetailActivity.this, mJsonStatus.getMessage(), Toast.LENGTH_SHORT);
                                onMarkFailed();
                            }
                        }
                        LoadingDialog.dismissDialog();
                    }
                });
    }

    /**
     * 删除失物招领
     */
    public void deleteLostFind() {
        // Deletes the notice by the id of the loaded lostFind.
        ApiClient.getInstance().deleteLostFind(
                MCRPStudentApplication.getCurrentUserId(),
                MCRPStudentApplication.getInstance().getSessionKey(),
                MCRPStudentApplication.getInstance().getPendingCount(), lostFind.getId(),
                new RequestCallBack<String>() {

                    @Override
                    public void onStart() {
                        super.onStart();
                        LoadingDialog.show(LostFindDetailActivity.this, "正在删除失物招领详情...");
                    }

                    @Override
                    public void onFailure(HttpException error, String msg) {
                        com.lidroid.xutils.util.LogUtils.e(msg);
                        LoadingDialog.dismissDialog();
                    }

                    public void onDeleteFailed() {
                        handler.sendEmptyMessage(0);
                    }

                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        com.lidroid.xutils.util.LogUtils.i(responseInfo.result);
                        if (responseInfo != null && !TextUtils.isEmpty(responseInfo.toString())) {
                            JsonStatus mJsonStatus = JSON.parseObject(responseInfo.result, JsonStatus.class);
                            if (mJsonStatus != null && mJsonStatus.getStatus().equals("1")) {
                                // Hands RESULT_OK back with the delete marker and the deleted id,
                                // then closes this screen with the right-slide transition.
                                Intent intent = new Intent();
                                intent.putExtra("Del_Type", "Del_Lost_Find");
                                intent.putExtra("Lost_Find_Id", lostFind.getId());
                                setResult(Activity.RESULT_OK, intent);
                                finish();
                                MCRPStudentApplication.getInstance().applyRightTransition(LostFindDetailActivity.this);
                            } else if (mJsonStatus != null) {
                                ToastUtil.showDefaultToast(LostFindDetailActivity.this, mJsonStatus.getMessage(), Toast.LENGTH_SHORT);
                                onDeleteFailed();
                            }
                        }
                        LoadingDialog.dismissDialog();
                    }
                });
    }

}
