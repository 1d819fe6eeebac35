/*
 * Renders one circle notice as a card: an author header, follow and like counters, the notice
 * text, and either an image grid or a video tile, plus buttons for messaging, following, liking,
 * commenting and a "more" menu. Callers set the flags and callbacks, then pass a notice to
 * setCricleNotice, which stores it and fills the views through bindNotice. Follow, like and delete
 * requests go through ApiClient. Their success callbacks change the shared notice object and post
 * numbered messages to the handler, which redraws the views and calls the registered callbacks.
 * Follow changes are also broadcast under "AttentionUserAction", so other attached cards for the
 * same author update their label and count.
 */
package com.dorbelor.pm.widget;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Message;
import android.widget.GridLayout;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.zenlatra.media.ToastUtil;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.pelnodor.mcrp_student.R;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.dorbelor.pm.activity.Chat;
import com.dorbelor.pm.activity.ImagePagerActivity;
import com.dorbelor.pm.activity.PlayVideoActivity;
import com.dorbelor.pm.activity.ReportActivity;
import com.dorbelor.pm.download.DownloadService;
import com.dorbelor.pm.main.MCRPStudentApplication;
import com.dorbelor.pm.models.CricleNotice;
import com.dorbelor.pm.models.JsonStatus;
import com.dorbelor.pm.util.ApiClient;
import com.dorbelor.pm.util.ClipboardUtil;
import com.dorbelor.pm.util.DateUtils;
import com.dorbelor.pm.util.FileTypeUtils;
import com.dorbelor.pm.util.FileUtils;
import com.dorbelor.pm.util.LoadingDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * One onClick serves every clickable child and the card itself, and picks the branch by comparing
 * the clicked view's identity.
 */
public class TopicView extends LinearLayout implements OnClickListener {
    /**
     * All three callbacks stay null until a setter runs; each use checks for null first, so a card
     * without them still works and simply reports nothing.
     */
    private DeleteCallBack deleteCallBack;
    private PraiseCallBack praiseCallBack;
    private CommentCallBack commentCallBack;

    /**
     * These permission flags are read only when the "more" menu is built, so changing them takes
     * effect at the next menu tap without rebinding.
     */
    private boolean canDelete = false;
    private boolean canInvite = false;

    private boolean canCopy = false;

    /**
     * Read only inside bindNotice, so setShowUserOperations must be called before setCricleNotice
     * to affect the current notice.
     */
    private boolean showUserOperations = true;

    private boolean showFromLayout = true;

    /**
     * Passed as "Hide_Name" to the profile screen when the avatar is tapped.
     */
    private boolean hideName = false;

    List<ImageView> imageList = new ArrayList<ImageView>();
    /**
     * The six fixed image slots of the grid, filled by the attribute constructor in layout order;
     * bindNotice shows a prefix of them for image notices and only slot 0 for video notices.
     */
    ImageView[] imageViews = new ImageView[6];

    /**
     * True when the card sits on the detail screen: card taps then do nothing, comment taps go to
     * the comment callback instead of opening the detail screen, and the title may wrap.
     */
    boolean isCricleNoticeDetail = false;

    /**
     * Constructor used for XML layouts: it inflates topic_view into this card, keeps references to
     * every child, routes their clicks to onClick, and creates the follow receiver that is
     * registered once the card is attached.
     */
    public TopicView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        this.context = context;
        LayoutInflater mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mInflater.inflate(R.layout.topic_view, this);
        contentLayout = (LinearLayout) findViewById(R.id.topicContentRelativeLayout);
        headImage = (ImageView) findViewById(R.id.headImage);
        nameText = (TextView) findViewById(R.id.nameTextView);
        timeText = (TextView) findViewById(R.id.timeTextView);
        sexImage = (ImageView) findViewById(R.id.sexImageView);
        attentionSheText = (TextView) findViewById(R.id.attentionShe);
        attentionNumText = (TextView) findViewById(R.id.attentionNum);
        titleText = (TextView) findViewById(R.id.titleTextView);
        fromTypeText = (TextView) findViewById(R.id.fromTypeTextView);
        fromActText = (TextView) findViewById(R.id.fromActTextView);
        praiseNumText = (TextView) findViewById(R.id.praiseNumTextView);
        commentNumText = (TextView) findViewById(R.id.commentNumTextView);
        praiseImage = (ImageView) findViewById(R.id.parseImageView);
        fromLayout = (LinearLayout) findViewById(R.id.fromLinearLayout);
        userOperationsLayout = (LinearLayout) findViewById(R.id.userOperationsLinearLayout);
        sendMsgLayout = (LinearLayout) findViewById(R.id.sendMsgLinearLayout);
        attentionLayout = (LinearLayout) findViewById(R.id.attentionLinearLayout);
        praiseLayout = (LinearLayout) findViewById(R.id.praiseLinearLayout);
        commentLayout = (LinearLayout) findViewById(R.id.commentLinearLayout);
        shareLayout = (LinearLayout) findViewById(R.id.shareLinearLayout);
        moreLayout = (LinearLayout) findViewById(R.id.moreLinearLayout);

        headImage.setOnClickListener(this);
        fromActText.setOnClickListener(this);
        fromLayout.setOnClickListener(this);
        sendMsgLayout.setOnClickListener(this);
        attentionLayout.setOnClickListener(this);
        praiseLayout.setOnClickListener(this);
        commentLayout.setOnClickListener(this);
        shareLayout.setOnClickListener(this);
        moreLayout.setOnClickListener(this);
        // Listening on the card itself makes a tap anywhere outside the child controls open the
        // notice detail.
        this.setOnClickListener(this);

        imageGrid = (GridLayout) findViewById(R.id.gridlayout);

        // The receiver is created only here, so only cards built from XML take part in the
        // follow-sync broadcast.
        attentionReceiver = new AttentionReceiver();

        // Slot index i later displays the i-th comma-separated entry of the notice content.
        imageViews[0] = (ImageView) findViewById(R.id.imageView1);
        imageViews[1] = (ImageView) findViewById(R.id.imageView2);
        imageViews[2] = (ImageView) findViewById(R.id.imageView3);
        imageViews[3] = (ImageView) findViewById(R.id.imageView4);
        imageViews[4] = (ImageView) findViewById(R.id.imageView5);
        imageViews[5] = (ImageView) findViewById(R.id.imageView6);
    }

    /**
     * Only the context is set here: no layout is inflated and no receiver is created, so the
     * attach and detach hooks skip registration.
     */
    public TopicView(Context context) {
        super(context);
        this.context = context;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Registration is tied to attachment and undone in onDetachedFromWindow, so each card
        // listens only while it is on screen and the receiver is not left registered on the
        // context.
        if (attentionReceiver != null) {
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction("AttentionUserAction");
            context.registerReceiver(attentionReceiver, intentFilter);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Unregisters before the superclass detaches, which pairs exactly with the registration
        // made in onAttachedToWindow.
        if (attentionReceiver != null) {
            context.unregisterReceiver(attentionReceiver);
        }
        super.onDetachedFromWindow();
    }

    /**
     * Sent after a successful follow or unfollow. Receivers, this card's own included, copy the
     * flag and count onto any card whose notice has the same owner id.
     */
    private void sendAttentionBroadcast(long userId, int attentionShe, int attentionNum) {
        Intent intent = new Intent();
        intent.setAction("AttentionUserAction");
        intent.putExtra("userId", userId);
        intent.putExtra("attentionShe", attentionShe);
        intent.putExtra("attentionNum", attentionNum);
        context.sendBroadcast(intent);
    }

    Context context;

    @Override
    public void onClick(View v) {
        if (v == headImage) {
            if (notice != null) {
                Intent intent = new Intent(context, com.dorbelor.pm.activity.MyBasicInfoActivity.class);
                intent.putExtra("User_Id", notice.getOwnerid());
                intent.putExtra("Hide_Name", hideName);
                context.startActivity(intent);
                // The cast requires the hosting context to be an Activity; the same holds for
                // every other transition and startActivityForResult call in this class.
                MCRPStudentApplication.getInstance().applyLeftTransition((Activity) context);
            }
        } else if (v == this) {
            // On the detail screen a card tap is ignored so the detail does not open itself again.
            if (notice != null && !isCricleNoticeDetail) {
                Intent intent = new Intent(context, com.dorbelor.pm.activity.CircleNoticeDetail.class);
                intent.putExtra("Notice_Id", notice.getId());
                // The card-tap path sends "click" as false, while the comment button path further
                // down omits the extra.
                intent.putExtra("click", false);
                ((Activity) context).startActivityForResult(intent, 300);
                MCRPStudentApplication.getInstance().applyLeftTransition((Activity) context);
            }
        } else if (v == fromLayout) {
            // Tapping the source row is forwarded to whatever click handling the content layout
            // has; this class attaches none to it.
            contentLayout.performClick();
        } else if (v == fromActText) {
            // the source label has no action of its own
        } else if (v == sendMsgLayout) {
            // Chatting is refused when the current user owns the notice, and a toast is shown
            // instead.
            if (MCRPStudentApplication.getCurrentUserId() != notice.getOwnerid()) {
                Intent intent = new Intent(context, Chat.class);
                intent.putExtra("userName", notice.getName());
                intent.putExtra("groupId", 0);
                // The chat target is passed as the string form of a key built from the app id, the
                // owner's user id and a zero short.
                intent.putExtra("kid", new cn.zenlatra.kmsg.data.KID(MCRPStudentApplication.getInstance().getAppId(), notice.getOwnerid(), (short) 0).toString());
                context.startActivity(intent);
            } else {
                ToastUtil.showDefaultToast(context, "不能给自己发消息", Toast.LENGTH_SHORT);
            }
        } else if (v == praiseLayout) {
            if (notice != null) {
                // praiseNotice toggles the like on the server; the views change only after the
                // server reports success.
                praiseNotice();
            }
        } else if (v == attentionLayout) {
            if (notice != null) {
                // A user cannot follow themselves, so the request is sent only for other authors.
                if (MCRPStudentApplication.getCurrentUserId() == notice.getOwnerid()) {
                    ToastUtil.showDefaultToast(context, "不能关注自己", Toast.LENGTH_SHORT);
                } else {
                    attentionUser(notice.getOwnerid());
                }
            }
        } else if (v == commentLayout) {
            // In the list the comment button opens the detail screen, and on the detail screen it
            // hands off to the comment callback.
            if (!isCricleNoticeDetail) {
                Intent intent = new Intent(context, com.dorbelor.pm.activity.CircleNoticeDetail.class);
                intent.putExtra("Notice_Id", notice.getId());
                ((Activity) context).startActivityForResult(intent, 300);
                MCRPStudentApplication.getInstance().applyLeftTransition((Activity) context);
            } else {
                notifyComment();
            }
        } else if (v == shareLayout) {
            if (notice != null) {
                String noticImageUrl = null;
                if (!TextUtils.isEmpty(notice.getContent())) {
                    String[] contentList = notice.getContent().split(",");
                    noticImageUrl = contentList[0];
                }
                JSONObject data = new JSONObject();
                data.put("type", "notice");
                data.put("id", notice.getId());
                data.put("name", notice.getExplain());
                data.put("imageUrl", noticImageUrl);
                if (notice.getType() == 3) {
                    data.put("isvideo", true);
                } else {
                    data.put("isvideo", false);
                }
            }
        } else if (v == moreLayout) {
            // The dialog receives the notice id for deletion, while copy and report read the
            // notice field again when the item is chosen.
            showMoreDialog(notice.getId());
        }
    }

    /**
     * Lets the detail screen react to the comment button, for example to focus its own input; it
     * does nothing when no callback is set.
     */
    public void notifyComment() {
        if (commentCallBack != null) {
            commentCallBack.onCommentClick();
        }
    }

    /**
     * Avatars use the application's rounded head options. Any other image uses the grid
     * placeholder options, and the listener sets the loaded bitmap, or the placeholder when the
     * bitmap is null or loading fails.
     */
    public void loadHeadImage(boolean isHeadImage, final View headImage, String url) {
        if (isHeadImage) {
            ImageLoader.getInstance().displayImage(url, (ImageView) headImage, MCRPStudentApplication.getInstance().getHeadFilletOptions());
        } else {
            ImageLoader.getInstance().displayImage(url, (ImageView) headImage, com.dorbelor.pm.util.ImageOptions.layoutOptions(R.drawable.image_common_default_pics_bg), new com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener() {
                @Override
                public void onLoadingComplete(String arg0, View arg1, Bitmap arg2) {
                    ImageView iv = (ImageView) headImage;
                    // The loader may finish without a bitmap, so the placeholder is set explicitly
                    // instead of leaving an earlier image in a reused view.
                    if (arg2 != null) {
                        iv.setImageBitmap(arg2);
                    } else {
                        iv.setImageResource(R.drawable.image_common_default_pics_bg);
                    }
                }

                @Override
                public void onLoadingFailed(String arg0, View arg1, com.nostra13.universalimageloader.core.assist.FailReason arg2) {
                    ImageView iv = (ImageView) headImage;
                    iv.setImageResource(R.drawable.image_common_default_pics_bg);
                }
            });
        }
    }

    CricleNotice notice;

    /**
     * Entry point for showing a notice: the reference is kept so later clicks, network callbacks
     * and the handler can change it and redraw from it.
     */
    public void setCricleNotice(CricleNotice cricleNotice) {
        notice = cricleNotice;
        bindNotice();
    }

    /**
     * Must be set before setCricleNotice, because bindNotice reads it to choose single-line or
     * wrapped titles.
     */
    public void setCricleNoticeDetail(boolean isCricleNoticeDetail) {
        this.isCricleNoticeDetail = isCricleNoticeDetail;
    }

    LinearLayout contentLayout;
    ImageView headImage;
    TextView nameText;
    TextView timeText;
    ImageView sexImage;
    TextView attentionSheText;
    TextView attentionNumText;
    TextView titleText;
    TextView fromTypeText;
    TextView fromActText;
    TextView praiseNumText;
    TextView commentNumText;
    ImageView praiseImage;
    LinearLayout fromLayout;
    LinearLayout userOperationsLayout;

    LinearLayout sendMsgLayout;
    LinearLayout attentionLayout;
    LinearLayout praiseLayout;
    LinearLayout commentLayout;
    LinearLayout shareLayout;
    LinearLayout moreLayout;

    GridLayout imageGrid;

    public void setDeleteCallBack(DeleteCallBack deleteCallBack) {
        this.deleteCallBack = deleteCallBack;
    }

    public void setPraiseCallBack(PraiseCallBack praiseCallBack) {
        this.praiseCallBack = praiseCallBack;
    }

    public void setCommentCallBack(CommentCallBack commentCallBack) {
        this.commentCallBack = commentCallBack;
    }

    public void setCanDelete(boolean canDelete) {
        this.canDelete = canDelete;
    }

    public void setCanInvite(boolean canInvite) {
        this.canInvite = canInvite;
    }

    public void setCanCopy(boolean canCopy) {
        this.canCopy = canCopy;
    }

    public void setShowUserOperations(boolean showUserOperations) {
        this.showUserOperations = showUserOperations;
    }

    public void setShowFromLinearLayout(boolean showFromLinearLayout) {
        this.showFromLayout = showFromLinearLayout;
    }

    /**
     * Changes only the visible count and leaves notice untouched, so a later bindNotice shows the
     * notice's stored value again.
     */
    public void setPraisesum(int praisesum) {
        praiseNumText.setText("" + praisesum);
    }

    /**
     * A flag of 1 shows the liked drawable; any other value shows the unliked one.
     */
    public void setPraiseBackgroundResource(int flagpraise) {
        praiseImage.setBackgroundResource(flagpraise == 1 ? R.drawable.parse_after : R.drawable.parse_before);
    }

    /**
     * The argument is stored as hideName unchanged and forwarded to the profile screen.
     */
    public void setShowNick(boolean isShowNick) {
        this.hideName = isShowNick;
    }

    /**
     * Fills every view from notice and resets the per-notice state (hidden slots, grid visibility,
     * click handlers), so the same card can be bound to a different notice.
     */
    public void bindNotice() {
        // Messaging and following are offered only on other users' notices.
        if (notice.getOwnerid() != MCRPStudentApplication.getCurrentUserId()) {
            sendMsgLayout.setVisibility(VISIBLE);
            attentionLayout.setVisibility(VISIBLE);
        } else {
            sendMsgLayout.setVisibility(GONE);
            attentionLayout.setVisibility(GONE);
        }

        loadHeadImage(true, headImage, notice.getIcon());
        String name;
        // The nickname wins unless it is empty after trimming; the trimmed check does not change
        // the displayed value, so a padded nickname is shown as is.
        if (TextUtils.isEmpty(notice.getNickname().trim())) {
            name = notice.getName();
            nameText.setText(name);
        } else {
            name = notice.getNickname();
            nameText.setText(name);
        }
        // Longer names show a separate ellipsis view: a 12-character name turns it on, and a
        // 10-character one hides it.
        if (name.length() > 10) {
            findViewById(R.id.ellipsis).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.ellipsis).setVisibility(View.GONE);
        }
        // Sex 0 uses the female icon, 1 the male icon, and any other value hides the icon while
        // keeping its space.
        if (notice.getSex() == 0) {
            sexImage.setBackgroundResource(R.drawable.ic_member_female);
        } else if (notice.getSex() == 1) {
            sexImage.setBackgroundResource(R.drawable.ic_member_male);
        } else {
            sexImage.setVisibility(View.INVISIBLE);
        }
        // The creation time is reparsed from the full timestamp pattern into month/day plus hours
        // and minutes.
        timeText.setText(DateUtils.convertFormat(notice.getCreatetime(), "yyyy-MM-dd HH:mm:ss", "MM/dd HH:mm"));
        // The label ends with an opening parenthesis, and the follower count is set separately in
        // attentionNumText.
        attentionSheText.setText(notice.getFlagatten() == 1 ? "已关注(" : "关注TA(");
        attentionNumText.setText("" + notice.getVerattensum());

        if (showUserOperations) {
            userOperationsLayout.setVisibility(View.VISIBLE);
        } else {
            userOperationsLayout.setVisibility(View.GONE);
        }
        fromLayout.setVisibility(View.GONE);
        // Status 0, 1 or 2 picks the source prefix; any other status leaves the prefix from a
        // previous binding in place.
        if(notice.getStatus()==0){
            fromTypeText.setText("来自社团:");
        }else if(notice.getStatus()==1){
            fromTypeText.setText("来自活动:");
        } else if(notice.getStatus()==2){
            fromTypeText.setText("来自学校:");
        }
        fromActText.setText(notice.getInstname());
        // List cards keep the title to one line, while the detail card lets it wrap.
        if (isCricleNoticeDetail) {
            titleText.setSingleLine(false);
        } else {
            titleText.setSingleLine(true);
        }
        if (TextUtils.isEmpty(notice.getExplain())) {
        	titleText.setVisibility(View.GONE);
        } else {
        	titleText.setVisibility(View.VISIBLE);
        }
        titleText.setText(notice.getExplain());
        praiseNumText.setText("" + notice.getPraisesum());
        commentNumText.setText("" + notice.getCommsum());
        praiseImage.setBackgroundResource(notice.getFlagpraise() == 1 ? R.drawable.parse_after : R.drawable.parse_before);
        String content = notice.getContent();
        // A null content becomes an empty array, so the later steps see no entries instead of
        // failing on split.
        String[] contentList = content == null ? new String[0] : content.split(",");

        // Every slot is hidden first, so a rebind with fewer images does not leave stale slots
        // visible.
        for (int i = 0; i < imageViews.length; i++) {
            imageViews[i].setVisibility(View.GONE);
        }

        List<String> list = Arrays.asList(contentList);
        // The grid is shown by default and hidden again below when there is no content or the type
        // is neither 2 nor 3.
        imageGrid.setVisibility(View.VISIBLE);
        if (!TextUtils.isEmpty(content)) {
            // Type 3 is drawn as a single video tile in slot 0, type 2 as an image grid, and any
            // other type hides the grid.
            if (notice.getType() == 3) {
                imageViews[0].setVisibility(View.VISIBLE);
                // Index 0 holds the cover URI and starts as the bundled video placeholder; index 1
                // holds the video URL and starts empty. The array is final so the click listener
                // below can read it.
                final String[] videoUrl = new String[]{"drawable://" + R.drawable.video_bg, ""};
                // For content "c.jpg,v.mp4", if FileTypeUtils classes the entries as image and
                // video, the cover becomes c.jpg and the video becomes v.mp4; with several matches
                // the last one wins.
                for (int i = 0; i < contentList.length; i++) {
                    if (FileTypeUtils.isImage(contentList[i])) {
                        videoUrl[0] = contentList[i];
                    }
                    if (FileTypeUtils.isVideo(contentList[i])) {
                        videoUrl[1] = contentList[i];
                    }
                }
                // With no cover found, the placeholder drawable is shown directly.
                if (videoUrl[0].startsWith("drawable")) {
                    ImageLoader.getInstance().displayImage(videoUrl[0], imageViews[0], com.dorbelor.pm.util.ImageOptions.layoutOptions(R.drawable.video_bg));
                } else {
                    // A real cover is loaded separately and set as the slot's background, with the
                    // video placeholder drawn on top as the foreground image.
                    ImageLoader.getInstance().loadImage(videoUrl[0], com.dorbelor.pm.util.ImageOptions.layoutOptions(R.drawable.video_bg),
                            new com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener() {
                                @Override
                                public void onLoadingComplete(String arg0, View arg1, Bitmap arg2) {
                                    imageViews[0].setBackgroundDrawable(new BitmapDrawable(arg2));
                                    imageViews[0].setImageResource(R.drawable.video_bg);
                                }
                            });
                }
                // The tap downloads the video URL chosen above and plays it when the download
                // ends.
                imageViews[0].setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        downloadVideo(videoUrl[1]);
                    }
                });
            } else if (notice.getType() == 2) {
                // A copy of all entries is passed to the pager, so any slot opens the full
                // gallery.
                List<String> mList = Arrays.asList(contentList);
                final ArrayList<String> mImages = new ArrayList<String>();
                mImages.addAll(mList);
                // Entry i goes to slot i. For "a.jpg,b.jpg" slots 0 and 1 are shown, and tapping
                // slot 1 opens the pager at position 1.
                for (int i = 0; i < contentList.length; i++) {
                    imageViews[i].setVisibility(View.VISIBLE);
                    imageViews[i].setScaleType(ScaleType.CENTER_CROP);
                    loadHeadImage(false, imageViews[i], contentList[i]);
                    // The loop index is copied into a final local so each listener keeps its own
                    // position.
                    final int position = i;
                    imageViews[i].setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(context, ImagePagerActivity.class);
                            intent.putStringArrayListExtra("friendinfo_listImage", mImages);
                            intent.putExtra("friendinfo_listImage_Position", position);
                            context.startActivity(intent);
                        }
                    });
                }
            } else {
                imageGrid.setVisibility(View.GONE);
            }
        } else {
            imageGrid.setVisibility(View.GONE);
        }
    }

    /**
     * The download manager comes from DownloadService on each download. The callback is created
     * once and reused, and its user tag holds the target path of the download in progress.
     */
    protected com.dorbelor.pm.download.DownloadQueue downloader;
    protected RequestCallBack<File> downloadCallBack;

    private RequestCallBack<File> createDownloadCallBack(final Context context) {
        return new RequestCallBack<File>() {
            @Override
            public void onStart() {
                super.onStart();
                com.lidroid.xutils.util.LogUtils.e("getDownloadRequestCallBack onStart");
                // The loading dialog stays up until success or failure dismisses it.
                LoadingDialog.show(TopicView.this.context, "正在加载...");
            }

            @Override
            public void onCancelled() {
                super.onCancelled();
                // Clearing the tag lets the same video be requested again after a cancel.
                setUserTag("");
            }

            @Override
            public void onLoading(long total, long current, boolean isUploading) {
                com.lidroid.xutils.util.LogUtils.e("getDownloadRequestCallBack onLoading");
                if (isUploading) {
                    com.lidroid.xutils.util.LogUtils.e("upload: " + current + "/" + total);
                } else {
                    // Progress is logged as a whole percentage: 512 of 2048 bytes logs 25.
                    com.lidroid.xutils.util.LogUtils.e("reply: " + (100 * current / total));
                }
            }

            @Override
            public void onSuccess(com.lidroid.xutils.http.ResponseInfo<File> responseinfo) {
                LoadingDialog.dismissDialog();
                // The tag is cleared before playback so a later tap on the same video starts a new
                // download.
                setUserTag("");
                com.lidroid.xutils.util.LogUtils.e((responseinfo.result.toString()));
                Intent intent = new Intent(TopicView.this.context, PlayVideoActivity.class);
                intent.putExtra("path", responseinfo.result.toString());
                TopicView.this.context.startActivity(intent);
            }

            @Override
            public void onFailure(com.lidroid.xutils.exception.HttpException error, String message) {
                com.lidroid.xutils.util.LogUtils.e("error = " + error.getExceptionCode() + " ;message = " + message);
                LoadingDialog.dismissDialog();
                // The tag is read before clearing, because it holds the local path used below.
                String path = (String) getUserTag();
                setUserTag("");
                // For exception code 416 the file at the tagged path is played. Any other failure
                // deletes the partial file, if it exists, and shows a retry toast.
                if (error.getExceptionCode() == 416) {
                    Intent intent = new Intent(TopicView.this.context, PlayVideoActivity.class);
                    intent.putExtra("path", path);
                    TopicView.this.context.startActivity(intent);
                } else {
                    if (!TextUtils.isEmpty(path)) {
                        File file = new File(path);
                        if (file.exists()) {
                            file.delete();
                        }
                    }
                    ToastUtil.showDefaultToast(TopicView.this.context, "加载视频失败，请重试！", Toast.LENGTH_SHORT);
                }
            }
        };
    }

    /**
     * The target path is the user's video directory plus the URL's file name, for example
     * "/dir/v.mp4" for a URL ending in "v.mp4".
     */
    private void downloadVideo(String videoUrl) {
        try {
            String saveDir = FileUtils.getUserVideoDir(MCRPStudentApplication.getCurrentUserId());
            String target = saveDir + "/" + FileUtils.getFileName(videoUrl);
            // The callback is created lazily and then shared by all downloads from this card.
            if (downloadCallBack == null) {
                downloadCallBack = createDownloadCallBack(context);
            } else if (downloadCallBack.getUserTag().equals(target)) {
                return;
            }
            // The tag must hold the target before the download starts, because the failure handler
            // reads it to play or delete the file.
            downloadCallBack.setUserTag(target);
            downloader = DownloadService.getDownloadManager(MCRPStudentApplication.getInstance());
            // Database errors from the download manager are caught and only printed, so a tap that
            // fails this way does nothing visible.
            downloader.addDownload(videoUrl, FileUtils.getFileName(videoUrl), target, true, false, downloadCallBack);
        } catch (com.lidroid.xutils.exception.DbException e) {
            e.printStackTrace();
        }
    }

    /**
     * Optional items are added in the order copy, invite, delete, and report is always last.
     */
    private void showMoreDialog(final long noticeid) {
        ArrayList<String> list = new ArrayList<String>();
        if (canCopy) {
            list.add("复制");
        }
        if (canInvite) {
            list.add("邀人参加");
        }
        if (canDelete) {
            list.add("删除");
        }
        list.add("举报");
        String[] items = list.toArray(new String[list.size()]);
        ActionSheetDialog.showActionSheet(context, context.getString(R.string.dialog_tips), items, new ActionSheetDialog.ActionSheetListener() {
            @Override
            public void onItemClick(String item, int position) {
                // Items are matched by their label, not their position, so reordering the list
                // does not change what each choice does.
                if (item.equalsIgnoreCase("复制")) {
                    ClipboardUtil.copyText(context, notice.getExplain());
                } else if (item.equalsIgnoreCase("邀人参加")) {
                    return;
                } else if (item.equalsIgnoreCase("删除")) {
                    deleteNotice(noticeid);
                } else if (item.equalsIgnoreCase("举报")) {
                    Intent intent = new Intent(context, ReportActivity.class);
                    intent.putExtra("Report_Type", 1);
                    intent.putExtra("Notice_Id", notice.getId());
                    context.startActivity(intent);
                    MCRPStudentApplication.getInstance().applyLeftTransition((Activity) context);
                }
            }

            @Override
            public void onCancel() {
            }
        });
    }

    /**
     * Shows a blocking dialog, asks the server to delete the notice and, on status "1", posts
     * message 3 with the id so the handler can tell the delete callback; the server's message is
     * shown as a toast either way.
     */
    private void deleteNotice(final long noticeid) {
        LoadingDialog.show(context, "正在删除...");
        ApiClient.getInstance().deleteCircleNotice(MCRPStudentApplication.getCurrentUserId(), MCRPStudentApplication.getInstance().getSessionKey(), noticeid, new RequestCallBack<String>() {
            @Override
            public void onStart() {
                super.onStart();
            }

            @Override
            public void onCancelled() {
                super.onCancelled();
                LoadingDialog.dismissDialog();
            }

            @Override
            public void onFailure(com.lidroid.xutils.exception.HttpException error, String msg) {
                com.lidroid.xutils.util.LogUtils.i("ExceptionCode : " + error.getExceptionCode() + "; msg : " + msg);
                LoadingDialog.dismissDialog();

            }

            @Override
            public void onSuccess(com.lidroid.xutils.http.ResponseInfo<String> responseinfo) {
                com.lidroid.xutils.util.LogUtils.i("attention : " + responseinfo.result);
                // An empty response body shows no toast and only dismisses the dialog below.
                if (responseinfo != null && !TextUtils.isEmpty(responseinfo.result)) {
                    JsonStatus jsonStatus = JSON.parseObject(responseinfo.result, JsonStatus.class);
                    if (jsonStatus.getStatus().equals("1")) {
                        // The id travels as the message object and is read back from its string
                        // form in the handler.
                        handler.obtainMessage(3, noticeid).sendToTarget();
                        ToastUtil.showDefaultToast(context, jsonStatus.getMessage(), Toast.LENGTH_SHORT);
                    } else {
                        ToastUtil.showDefaultToast(context, jsonStatus.getMessage(), Toast.LENGTH_SHORT);
                    }
                }
                LoadingDialog.dismissDialog();
            }
        });
    }

    private void attentionUser(final long userId) {
        // The request asks for the opposite of the current follow flag: flag 0 sends 1 (follow)
        // and flag 1 sends 0 (unfollow).
        int isattention = 1 - notice.getFlagatten();
        if (isattention == 1) {
            LoadingDialog.show(context, "正在关注...");
        } else {
            LoadingDialog.show(context, "正在取消关注...");
        }

        ApiClient.getInstance().setAttention(MCRPStudentApplication.getCurrentUserId(), MCRPStudentApplication.getInstance().getSessionKey(), userId, isattention, new RequestCallBack<String>() {
            @Override
            public void onStart() {
                super.onStart();
            }

            @Override
            public void onCancelled() {
                super.onCancelled();
                LoadingDialog.dismissDialog();
            }

            @Override
            public void onFailure(com.lidroid.xutils.exception.HttpException error, String msg) {
                com.lidroid.xutils.util.LogUtils.i("ExceptionCode : " + error.getExceptionCode() + "; msg : " + msg);
                LoadingDialog.dismissDialog();

            }

            @Override
            public void onSuccess(com.lidroid.xutils.http.ResponseInfo<String> responseinfo) {
                com.lidroid.xutils.util.LogUtils.i("attention : " + responseinfo.result);
                if (responseinfo != null && !TextUtils.isEmpty(responseinfo.result)) {
                    JsonStatus jsonStatus = JSON.parseObject(responseinfo.result, JsonStatus.class);
                    if (jsonStatus.getStatus().equals("1")) {
                        // The notice is changed only after the server confirms. The count moves by
                        // one, so 5 followers become 6 on follow or 4 on unfollow.
                        notice.setFlagatten(isattention);
                        notice.setVerattensum(isattention == 1 ? notice.getVerattensum() + 1 : notice.getVerattensum() - 1);
                        // Message 2 redraws the follow views on the handler's thread and then
                        // broadcasts the new state to the other cards.
                        handler.sendEmptyMessage(2);
                        ToastUtil.showDefaultToast(context, jsonStatus.getMessage(), Toast.LENGTH_SHORT);
                    } else {
                        ToastUtil.showDefaultToast(context, jsonStatus.getMessage(), Toast.LENGTH_SHORT);
                    }
                }
                LoadingDialog.dismissDialog();
            }
        });
    }

    public void praiseNotice() {
        final long noticeid = notice.getId();
        // Same toggle as following: a liked notice (1) sends 0 to remove the like, and an unliked
        // one sends 1.
        final int flagpraise = 1 - notice.getFlagpraise();
        if (flagpraise == 1) {
            LoadingDialog.show(context, "正在点赞...");
        } else {
            LoadingDialog.show(context, "正在取消点赞...");
        }
        ApiClient.getInstance().praiseCircleNotice(MCRPStudentApplication.getCurrentUserId(), MCRPStudentApplication.getInstance().getSessionKey(), noticeid, flagpraise, new RequestCallBack<String>() {
            @Override
            public void onStart() {
                super.onStart();
            }

            @Override
            public void onCancelled() {
                super.onCancelled();
                LoadingDialog.dismissDialog();
            }

            @Override
            public void onFailure(com.lidroid.xutils.exception.HttpException error, String msg) {
                com.lidroid.xutils.util.LogUtils.i("ExceptionCode : " + error.getExceptionCode() + "; msg : " + msg);
                LoadingDialog.dismissDialog();

            }

            @Override
            public void onSuccess(com.lidroid.xutils.http.ResponseInfo<String> responseinfo) {
                com.lidroid.xutils.util.LogUtils.i("attention : " + responseinfo.result);
                if (responseinfo != null && !TextUtils.isEmpty(responseinfo.result)) {
                    JsonStatus jsonStatus = JSON.parseObject(responseinfo.result, JsonStatus.class);
                    if (jsonStatus.getStatus().equals("1")) {
                        notice.setFlagpraise(flagpraise);
                        // The like total is changed locally by one instead of being fetched again:
                        // 3 likes become 4 on like, or 2 on removal.
                        notice.setPraisesum(flagpraise == 1 ? notice.getPraisesum() + 1 : notice.getPraisesum() - 1);
                        handler.sendEmptyMessage(1);
                        ToastUtil.showDefaultToast(context, jsonStatus.getMessage(), Toast.LENGTH_SHORT);
                    } else {
                        ToastUtil.showDefaultToast(context, jsonStatus.getMessage(), Toast.LENGTH_SHORT);
                    }
                }
                LoadingDialog.dismissDialog();
            }
        });
    }

    /**
     * The handler is bound to the looper of the thread that builds the card. Network callbacks
     * post to it so view changes and outside callbacks run there; "what" 1 means a like changed, 2
     * a follow changed, 3 a delete succeeded.
     */
    Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    praiseNumText.setText("" + notice.getPraisesum());
                    praiseImage.setBackgroundResource(notice.getFlagpraise() == 1 ? R.drawable.parse_after : R.drawable.parse_before);
                    if (praiseCallBack != null) {
                        praiseCallBack.onPraiseChanged(notice.getFlagpraise());
                    }
                    break;
                case 2:
                    attentionSheText.setText(notice.getFlagatten() == 1 ? "已关注(" : "关注TA(");
                    attentionNumText.setText("" + notice.getVerattensum());
                    sendAttentionBroadcast(notice.getOwnerid(), notice.getFlagatten(), notice.getVerattensum());
                    break;
                case 3:
                    // The notice id sent by deleteNotice is parsed back from the message object.
                    long noticeid = Long.parseLong(msg.obj.toString());
                    if (deleteCallBack != null) {
                        deleteCallBack.onDelete(noticeid);
                    }
                    break;
                default:
                    break;
            }
        }

    };

    /**
     * Implemented by the hosting screen to remove the deleted notice from its own data.
     */
    public interface DeleteCallBack {
        public void onDelete(long noticeid);
    }

    /**
     * Receives the new like flag after a confirmed like or unlike, 1 meaning liked.
     */
    public interface PraiseCallBack {
        public void onPraiseChanged(int flagPraise);
    }

    public interface CommentCallBack {
        public void onCommentClick();
    }

    AttentionReceiver attentionReceiver;

    /**
     * Keeps this card in step with follow changes made on any other card: a missing user id reads
     * as 0, and exceptions are printed, not rethrown.
     */
    private class AttentionReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            boolean equals = intent.getAction().equals("AttentionUserAction");
            try {
                if (equals) {
                    long userId = intent.getLongExtra("userId", 0);
                    int attentionShe = intent.getIntExtra("attentionShe", 0);
                    int attentionNum = intent.getIntExtra("attentionNum", 0);
                    //判断动态是否为该条通知的用户操作的结果
                    if (userId == notice.getOwnerid()) {
                        // The notice is updated as well as the labels, so a later rebind or toggle
                        // starts from the broadcast state.
                        notice.setFlagatten(attentionShe);
                        notice.setVerattensum(attentionNum);
                        attentionSheText.setText(attentionShe == 1 ? "已关注(" : "关注TA(");
                        attentionNumText.setText("" + attentionNum);
                    }

                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
