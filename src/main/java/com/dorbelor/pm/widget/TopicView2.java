/*
 * Shows one circle notice inside an inflated layout: the author's avatar, name, sex icon, post
 * time and title, the praise, comment and attention counts, and either up to six pictures or a
 * video thumbnail. Taps on its parts open the profile, detail, chat, image pager, report or video
 * player screens. Only the two-argument constructor inflates the layout and wires the listeners,
 * and flags such as detail mode and the operations bar must be set before setCricleNotice, because
 * that call stores the notice and binds it right away. Praise, attention and delete requests go
 * through ApiClient. On success their callbacks update the shared notice model and post a message
 * to the handler, which refreshes the views and fires the caller's callbacks. Attention changes
 * are broadcast under the "AttentionUserAction" action, so each view registered on the same
 * context whose notice has that owner updates its label and count.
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
import android.text.Html;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.zenlatra.kmsg.data.KID;
import cn.zenlatra.media.ToastUtil;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.pelnodor.mcrp_student.R;
import com.dorbelor.pm.activity.Chat;
import com.dorbelor.pm.activity.CircleNoticeDetail;
import com.dorbelor.pm.activity.ImagePagerActivity;
import com.dorbelor.pm.activity.MyBasicInfoActivity;
import com.dorbelor.pm.activity.PlayVideoActivity;
import com.dorbelor.pm.activity.ReportActivity;
import com.dorbelor.pm.download.DownloadQueue;
import com.dorbelor.pm.download.DownloadService;
import com.dorbelor.pm.main.MCRPStudentApplication;
import com.dorbelor.pm.models.CricleNotice;
import com.dorbelor.pm.models.JsonStatus;
import com.dorbelor.pm.util.ApiClient;
import com.dorbelor.pm.util.ClipboardUtil;
import com.dorbelor.pm.util.DateUtils;
import com.dorbelor.pm.util.FileTypeUtils;
import com.dorbelor.pm.util.FileUtils;
import com.dorbelor.pm.util.ImageOptions;
import com.dorbelor.pm.util.LoadingDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The view is its own click listener for every child it wires up, and onClick tells the sources
 * apart by object identity.
 */
public class TopicView2 extends LinearLayout implements View.OnClickListener{

    /**
     * Called from the handler only after the server confirms a deletion, with the id of the
     * deleted notice, so the host can drop it from its list.
     */
    public interface DeleteCallBack {
        void onDelete(long noticeId);
    }

    /**
     * Called after a successful praise toggle with the new flag: 1 means praised, 0 means not,
     * following the 1 - flag toggle in togglePraise.
     */
    public interface PraiseCallBack {
        void onPraise(int flagpraise);
    }

    /**
     * Reached through onCommentClick, which the comment button calls only when the view is in
     * detail mode.
     */
    public interface CommentCallBack {
        void onComment();
    }

    /**
     * Used to register the receiver, start activities and show dialogs and toasts. Several click
     * paths cast it to Activity for transitions and startActivityForResult, so those paths need an
     * Activity context.
     */
    Context context;

    LinearLayout topicContentLayout;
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
    ImageView parseImage;

    LinearLayout fromLayout;

    LinearLayout userOperationsLayout;
    LinearLayout sendMsgLayout;
    LinearLayout attentionLayout;
    LinearLayout praiseLayout;
    LinearLayout commentLayout;
    LinearLayout shareLayout;
    LinearLayout moreLayout;

    GridLayout gridLayout;
    /**
     * Registered in the two-argument constructor and kept until unregisterAttentionReceiver is
     * called.
     */
    AttentionReceiver attentionReceiver;

    private DeleteCallBack deleteCallBack;

    private PraiseCallBack praiseCallBack;

    private CommentCallBack commentCallBack;
    /**
     * Receives the comment count as HTML from bindNotice, with only the number coloured.
     */
    private TextView commentCountText;

    /**
     * canCopy, canInvite and canDelete are read only when showNoticeMenu builds its list, so they
     * can be changed at any time before the more button is tapped.
     */
    private boolean canDelete = false;
    private boolean canInvite = false;
    private boolean canCopy = false;
    /**
     * Read only inside bindNotice, so it has to be set before setCricleNotice to affect that bind.
     */
    private boolean showUserOperations = true;
    private boolean showFromLinearLayout = true;
    /**
     * Passed to the profile screen as the "Hide_Name" extra when the avatar is tapped.
     */
    private boolean showNick = false;

    /**
     * This constructor only stores the context. It neither inflates the layout nor looks up views,
     * so every view field stays null.
     */
    public TopicView2(Context context) {
        super(context);
        this.context = context;
    }

    public TopicView2(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        // Inflating with this as the root makes the layout's views children of this LinearLayout,
        // which is what lets the findViewById calls below succeed.
        LayoutInflater li = (LayoutInflater) context.getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);
        li.inflate(R.layout.topic_view2, this);
        topicContentLayout = (LinearLayout) findViewById(R.id.topicContentRelativeLayout);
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
        parseImage = (ImageView) findViewById(R.id.parseImageView);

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
        // A tap on the card itself opens the detail screen. Children with their own listener
        // handle their taps in their own branch of onClick.
        this.setOnClickListener(this);

        gridLayout=(GridLayout)findViewById(R.id.gridlayout);

        attentionReceiver = new AttentionReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("AttentionUserAction");
        // Each instance registers its own receiver on the given context. Each one therefore needs
        // its own unregisterAttentionReceiver call, and calling it on a receiver that is not
        // registered makes Android throw IllegalArgumentException.
        context.registerReceiver(attentionReceiver, intentFilter);
        // These six slots are the only picture views; bindNotice shows at most this many
        // thumbnails.
        pictureViews[0] = (ImageView) findViewById(R.id.imageView1);
        pictureViews[1] = (ImageView) findViewById(R.id.imageView2);
        pictureViews[2] = (ImageView) findViewById(R.id.imageView3);
        pictureViews[3] = (ImageView) findViewById(R.id.imageView4);
        pictureViews[4] = (ImageView) findViewById(R.id.imageView5);
        pictureViews[5] = (ImageView) findViewById(R.id.imageView6);
        commentCountText = (TextView) findViewById(R.id.comment_num);
    }

    public void unregisterAttentionReceiver() {
        context.unregisterReceiver(attentionReceiver);
    }

    private class AttentionReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Only the attention action is acted on, although the filter registered in the
            // constructor admits nothing else.
            boolean b=intent.getAction().equals("AttentionUserAction");
            try {
                if(b) {
                    long userId = intent.getLongExtra("userId", 0);
                    int attentionShe = intent.getIntExtra("attentionShe", 0);
                    int attentionNum = intent.getIntExtra("attentionNum", 0);
                    // If a broadcast arrives before setCricleNotice has run, notice is null. The
                    // resulting exception is caught and logged below.
                    if(userId==notice.getOwnerid()) {
                        notice.setFlagatten(attentionShe);
                        notice.setVerattensum(attentionNum);
                        // Same label and count format as bindNotice and handler case 2, so all
                        // three paths render the attention state identically.
                        attentionSheText.setText(attentionShe==1?"已关注(":"关注TA(");
                        attentionNumText.setText("" + attentionNum);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Sends the new attention state for one user. Every receiver on the context gets it, including
     * this view's own, which simply writes the same values again.
     */
    private void sendAttentionBroadcast(long userId,int attentionShe, int attentionNum) {
        Intent intent = new Intent();
        intent.setAction("AttentionUserAction");
        intent.putExtra("userId", userId);
        intent.putExtra("attentionShe", attentionShe);
        intent.putExtra("attentionNum", attentionNum);
        context.sendBroadcast(intent);
    }

    @Override
    public void onClick(View view) {
        // The branches are matched by reference against the stored fields, so each wired view ends
        // up in exactly one branch.
        if (view == headImage) {
            if (notice != null) {
                Intent intent = new Intent(context, MyBasicInfoActivity.class);
                intent.putExtra("User_Id", notice.getOwnerid());
                intent.putExtra("Hide_Name", showNick);
                context.startActivity(intent);
                MCRPStudentApplication.getInstance().applyLeftTransition((Activity) context);
            }
        }else if (view == this) {
            // In detail mode the card is already shown inside the detail screen, so a tap on it
            // does nothing. Request code 300 lets the host activity react when the detail screen
            // returns.
            if (notice != null && !cricleNoticeDetail) {
                Intent intent = new Intent(context, CircleNoticeDetail.class);
                intent.putExtra("Notice_Id", notice.getId());
                intent.putExtra("click", false);
                ((Activity) context).startActivityForResult(intent, 300);
                MCRPStudentApplication.getInstance().applyLeftTransition((Activity) context);
            }
        }else if (view == fromLayout) {
            // Forwards the tap as a simulated click on the content layout. bindNotice hides
            // fromLayout, so this runs only if something makes it visible again.
            topicContentLayout.performClick();
        }else if (view == fromActText) {

        }else if (view == sendMsgLayout) {
            // Messaging yourself is refused with a toast. bindNotice already hides this button on
            // the user's own notices.
            if (MCRPStudentApplication.getCurrentUserId() != notice.getOwnerid()) {
                Intent intent = new Intent(context,
                        Chat.class);
                intent.putExtra("userName", notice.getName());
                intent.putExtra("groupId", 0);
                // The chat target is passed as the string form of a KID built from the app id, the
                // owner id and a short 0.
                intent.putExtra("kid", new KID(
                        MCRPStudentApplication.getInstance().getAppId(),
                        notice.getOwnerid(), (short) 0).toString());
                context.startActivity(intent);
            } else {
                ToastUtil.showDefaultToast(context, "不能给自己发消息", Toast.LENGTH_SHORT);
            }
        }else if (view == praiseLayout) {
            if (notice != null) {
                togglePraise();
            }
        }else if (view == attentionLayout) {
            if (notice != null) {
                // The same self-check as for messaging; following yourself shows a toast instead
                // of sending a request.
                if(MCRPStudentApplication.getCurrentUserId()==notice.getOwnerid()){
                    ToastUtil.showDefaultToast(context, "不能关注自己", Toast.LENGTH_SHORT);
                }else {
                    toggleAttention(notice.getOwnerid());
                }
            }
        }else if (view == commentLayout) {
            // Outside detail mode this opens the detail screen, without the "click" extra that a
            // card tap adds. Inside detail mode it hands off to the comment callback.
            if (!cricleNoticeDetail) {
                Intent intent = new Intent(context, CircleNoticeDetail.class);
                intent.putExtra("Notice_Id", notice.getId());
                ((Activity) context).startActivityForResult(intent, 300);
                MCRPStudentApplication.getInstance().applyLeftTransition((Activity) context);
            } else {
                onCommentClick();
            }
        }else if (view == shareLayout) {
            if (notice != null) {
                String noticImageUrl = null;
                // The share image is the first comma-separated entry of the content. A notice with
                // empty content leaves it null.
                if(!TextUtils.isEmpty(notice.getContent())){
                    String[] contentList =  notice.getContent().split(",");
                    noticImageUrl = contentList[0];
                }
                JSONObject json = new JSONObject();
                json.put("type", "notice");
                json.put("id", notice.getId());
                json.put("name", notice.getExplain());
                json.put("imageUrl", noticImageUrl);
                // Type 3 marks a video notice, the same test bindNotice uses to pick the video
                // layout.
                if (notice.getType() == 3) {
                    json.put("isvideo", true);
                }else {
                    json.put("isvideo", false);
                }
            }
        }else if (view == moreLayout) {
            // Opens the action sheet for this notice; the entries offered depend on the can*
            // flags.
            showNoticeMenu(notice.getId());
        }
    }


    /**
     * With isHeadImage true the app's rounded head options are used. Otherwise a default-picture
     * placeholder is shown, CENTER_CROP is forced once loading completes, and the default picture
     * is put back when the bitmap is null or loading fails. bindNotice uses the false branch for
     * grid pictures.
     */
    public void loadHeadImage(boolean isHeadImage, final View headImage,String url) {
        if(isHeadImage) {
            ImageLoader.getInstance().displayImage(url, ((ImageView)headImage), MCRPStudentApplication.getInstance().getHeadFilletOptions());
        }else {
            ImageLoader.getInstance().displayImage(url, ((ImageView)headImage),
                    ImageOptions.layoutOptions(R.drawable.image_common_default_pics_bg),
                    new com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener() {
                        @Override
                        public void onLoadingComplete(String imageUri, View arg1,
                                              Bitmap arg2) {
                            ImageView iv =  ((ImageView)headImage);
                            iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
                            if (arg2 != null) {
                                iv.setImageBitmap(arg2);
                            } else {
                                iv.setImageResource(R.drawable.image_common_default_pics_bg);
                            }
                        }

                        @Override
                        public void onLoadingFailed(String imageUri, View arg1,
                                                   com.nostra13.universalimageloader.core.assist.FailReason arg2) {
                            ((ImageView)headImage).setImageResource(R.drawable.image_common_default_pics_bg);
                        }
                    });
        }
    }

    /**
     * The model shared by all paths: the praise and attention callbacks change it in place, and
     * the handler reads it back to refresh the views.
     */
    CricleNotice notice;

    /**
     * Binding happens at once, so a reused view is redrawn straight from the new notice using
     * whatever flags are set at that moment.
     */
    public void setCricleNotice(CricleNotice cricleNotice) {
        notice = cricleNotice;
        bindNotice();
    }

    /**
     * Read when binding, to choose a single-line or multi-line title, and again on card and
     * comment taps to decide between opening the detail screen and staying put.
     */
    boolean cricleNoticeDetail = false;

    public void setCricleNoticeDetail(boolean isCricleNoticeDetail) {
        cricleNoticeDetail = isCricleNoticeDetail;
    }

    public void setDeleteCallBack(DeleteCallBack deleteCallBack) {
        this.deleteCallBack = deleteCallBack;
    }

    public void setPraiseCallBack(PraiseCallBack praiseCallBack) {
        this.praiseCallBack = praiseCallBack;
    }

    public void setCommentCallBack(CommentCallBack commentCallBack) {
        this.commentCallBack = commentCallBack;
    }

    public void setCanDelete(boolean canDelete){
        this.canDelete=canDelete;
    }

    public void setCanInvite(boolean canInvite){
        this.canInvite=canInvite;
    }

    public void setCanCopy(boolean canCopy){
        this.canCopy=canCopy;
    }

    public void setShowUserOperations(boolean showUserOperations){
        this.showUserOperations=showUserOperations;
    }

    public void setShowFromLinearLayout(boolean showFromLinearLayout) {
        this.showFromLinearLayout=showFromLinearLayout;
    }

    /**
     * Changes only the label. The notice model keeps its old count, so a later bind or handler
     * refresh shows the model's value.
     */
    public void setPraisesum(int praisesum) {
        praiseNumText.setText("" + praisesum);
    }

    /**
     * A flag of 1 selects the praised image; any other value selects the unpraised one.
     */
    public void setPraiseBackgroundResource(int flagpraise){
        parseImage.setBackgroundResource(flagpraise==1 ? R.drawable.parse_after : R.drawable.parse_before);
    }

    public void setShowNick(boolean isShowNick){
        showNick=isShowNick;
    }

    List<ImageView> imageViews = new ArrayList<ImageView>();
    @SuppressWarnings("deprecation")
    public void bindNotice() {

        // Chat and follow buttons are hidden on the current user's own notices and shown on
        // everyone else's.
        if (notice.getOwnerid() != MCRPStudentApplication.getCurrentUserId()) {
            sendMsgLayout.setVisibility(VISIBLE);
            attentionLayout.setVisibility(VISIBLE);
        } else {
            sendMsgLayout.setVisibility(GONE);
            attentionLayout.setVisibility(GONE);
        }

        loadHeadImage(true, headImage,notice.getIcon());
        // A nickname that is empty after trimming falls back to the real name, and getNickname
        // must not be null for trim to work. The ellipsis marker appears for names longer than 10
        // characters, so an 11-character name shows it and a 10-character name hides it.
        if (TextUtils.isEmpty(notice.getNickname().trim())) {
            String name = notice.getName();
            nameText.setText(name);
            if (name.length() > 10) {
                this.findViewById(R.id.ellipsis).setVisibility(View.VISIBLE);
            } else {
                this.findViewById(R.id.ellipsis).setVisibility(View.GONE);
            }
        } else {
            String name = notice.getNickname();
            nameText.setText(name);
            if (name.length() > 10) {
                this.findViewById(R.id.ellipsis).setVisibility(View.VISIBLE);
            } else {
                this.findViewById(R.id.ellipsis).setVisibility(View.GONE);
            }
        }

        // Sex 0 picks the female icon and 1 the male icon. Any other value makes the icon
        // INVISIBLE, so it keeps its space in the row.
        if (notice.getSex() == 0) {
            sexImage.setBackgroundResource(R.drawable.ic_member_female);
        } else if (notice.getSex() == 1) {
            sexImage.setBackgroundResource(R.drawable.ic_member_male);
        } else {
            sexImage.setVisibility(INVISIBLE);
        }
        // The stored time "yyyy-MM-dd HH:mm:ss" is reformatted to month/day plus hour and minute,
        // dropping the year and the seconds.
        timeText.setText(DateUtils.convertFormat(notice.getCreatetime(),"yyyy-MM-dd HH:mm:ss","MM/dd HH:mm"));
        attentionSheText.setText(notice.getFlagatten()==1?"已关注(":"关注TA(");
        attentionNumText.setText("" + notice.getVerattensum());

        if (showUserOperations) {
            userOperationsLayout.setVisibility(VISIBLE);
        } else {
            userOperationsLayout.setVisibility(GONE);
        }
        // The source row is always hidden, though its type label and name are still filled in
        // below.
        fromLayout.setVisibility(View.GONE);
        // Status 0, 1 and 2 each pick one of three source labels. Any other status leaves the
        // label that was already on the view.
        if (notice.getStatus() == 0) {
            fromTypeText.setText("来自社团:");
        } else if (notice.getStatus() == 1) {
            fromTypeText.setText("来自活动:");
        } else if (notice.getStatus() == 2) {
            fromTypeText.setText("来自学校:");
        }
        fromActText.setText(notice.getInstname());

        // The list shows a single-line title; the detail screen lets the full title wrap.
        if(cricleNoticeDetail) {
            titleText.setSingleLine(false);
        } else {
            titleText.setSingleLine(true);
        }

        if (TextUtils.isEmpty(notice.getExplain())) {
            titleText.setVisibility(GONE);
        }else {
            titleText.setVisibility(VISIBLE);
        }
        titleText.setText(notice.getExplain());
        praiseNumText.setText("" + notice.getPraisesum());
        // Only the count inside the brackets is coloured, through the font tag that Html.fromHtml
        // reads.
        String str="评论(<font color='#00ACFF'>" + notice.getCommsum() + "</font>)";
        commentCountText.setText(Html.fromHtml(str));
        parseImage.setBackgroundResource(notice.getFlagpraise()==1?R.drawable.parse_after:R.drawable.parse_before);

        // Null content is treated as empty text. Splitting it then gives a one-element array, so
        // the emptiness check below, not the array length, decides whether the grid shows.
        String content=notice.getContent()==null ? "" : notice.getContent();
        String[] contentList =  content.split(",");
        // All six slots are hidden first, so a reused view does not keep pictures from a previous
        // notice.
        for (int i = 0; i < pictureViews.length; i++) {
            pictureViews[i].setVisibility(GONE);
        }
        List<String> list = Arrays.asList(contentList);
        gridLayout.setVisibility(VISIBLE);
        if(!TextUtils.isEmpty(content)) {
            // Type 3 gets the video thumbnail and type 2 the picture grid. Any other type with
            // content hides the grid.
            if (notice.getType() == 3) {
                pictureViews[0].setVisibility(VISIBLE);
                // [0]: thumbnail image, [1]: video file
                final String[] videoUrl = {"drawable://2130838318",""};
                // Entries are sorted into the two slots by FileTypeUtils, and the last matching
                // entry wins in each slot. For "a.jpg,b.mp4" the slots become a.jpg and b.mp4;
                // entries that are neither kind are ignored.
                for (int i = 0; i < contentList.length; i++) {
                    if (FileTypeUtils.isImage(contentList[i])) {
                        videoUrl[0] = contentList[i];
                    }
                    if (FileTypeUtils.isVideo(contentList[i])) {
                        videoUrl[1] = contentList[i];
                    }
                }
                // If no image entry was found, the placeholder drawable URI is still in slot 0 and
                // is shown directly. Otherwise the thumbnail is loaded as a bitmap.
                if (videoUrl[0].startsWith("drawable")) {
                    ImageLoader.getInstance().displayImage(videoUrl[0], pictureViews[0],
                            ImageOptions.layoutOptions(R.drawable.video_bg));
                } else {
                    ImageLoader.getInstance().loadImage(videoUrl[0],
                            ImageOptions.layoutOptions(R.drawable.video_bg),
                            new com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener() {

                                @Override
                                public void onLoadingComplete(String arg0, View arg1,
                                                          Bitmap arg2) {
                                    // The thumbnail becomes the background and video_bg is set as
                                    // the foreground image, so the video overlay is drawn over it.
                                    // The deprecated BitmapDrawable constructor is why bindNotice
                                    // suppresses deprecation warnings.
                                    pictureViews[0].setBackgroundDrawable(new BitmapDrawable(arg2));
                                    pictureViews[0].setImageResource(R.drawable.video_bg);
                                }

                            });
                }
                // A tap downloads the video file, and the download callback opens the player once
                // the file is ready.
                pictureViews[0].setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        downloadVideo(videoUrl[1]);
                    }
                });
            } else {
                if (notice.getType() == 2) {
                    // mImages keeps every entry, even beyond six, so the pager can page through
                    // all of them. With 8 entries, 6 thumbnails are shown and the pager still gets
                    // 8.
                    List<String> listImage = Arrays.asList(contentList);
                    final ArrayList<String> mImages = new ArrayList<String>();
                    mImages.addAll(listImage);
                    int shownCount = Math.min(contentList.length, pictureViews.length);
                    for (int i = 0; i < shownCount; i++) {
                        pictureViews[i].setVisibility(VISIBLE);
                        loadHeadImage(false, pictureViews[i], contentList[i]);
                        // The index is copied into a final local so each listener opens the pager
                        // at its own picture.
                        final int position=i;
                        pictureViews[i].setOnClickListener(new OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                Intent intent = new Intent(context, ImagePagerActivity.class);
                                intent.putStringArrayListExtra("friendinfo_listImage",
                                        mImages);
                                intent.putExtra("friendinfo_listImage_Position", position);
                                context.startActivity(intent);
                            }
                        });
                    }
                } else {
                    gridLayout.setVisibility(GONE);
                }

            }
        }else{
            gridLayout.setVisibility(GONE);
        }
    }

    /**
     * Field initializers run before the constructor body, so this array already exists when the
     * constructor fills its slots.
     */
    ImageView[] pictureViews = new ImageView[6];


    /**
     * Holds the download manager returned by DownloadService, fetched again on every downloadVideo
     * call.
     */
    protected DownloadQueue downloadTask;
    /**
     * Created once per view and reused for every later download. Its user tag holds the target
     * path of the download in progress and is reset to "" on success, cancel or failure.
     */
    protected com.lidroid.xutils.http.callback.RequestCallBack<File> downloadCallback;

    /**
     * The loading dialog opened in onStart is dismissed in onSuccess and onFailure. The user tag
     * is read and cleared in onCancelled, onSuccess and onFailure, so the same file can be
     * requested again afterwards.
     */
    private com.lidroid.xutils.http.callback.RequestCallBack<File> createDownloadCallback(Context context) {
        return new com.lidroid.xutils.http.callback.RequestCallBack<File> () {
            @Override
            public void onStart() {
                super.onStart();
                com.lidroid.xutils.util.LogUtils.e("getDownloadRequestCallBack onStart");
                LoadingDialog.show(context, "正在加载...");
            }

            @Override
            public void onCancelled() {
                super.onCancelled();
                setUserTag("");
            }

            @Override
            public void onLoading(long total, long current, boolean isUploading) {
                com.lidroid.xutils.util.LogUtils.e("getDownloadRequestCallBack onLoading");
                if (isUploading) {
                    com.lidroid.xutils.util.LogUtils.e("upload: " + current + "/" + total);
                } else {
                    // The multiplication is done in long before dividing, so the percentage is not
                    // truncated to 0. Current 50 of total 200 gives 100*50/200 = 25.
                    com.lidroid.xutils.util.LogUtils.e("reply: " + (100L * current / total));
                }
            }

            @Override
            public void onSuccess(com.lidroid.xutils.http.ResponseInfo<File> responseinfo) {
                LoadingDialog.dismissDialog();
                setUserTag("");
                com.lidroid.xutils.util.LogUtils.e(responseinfo.result.toString());
                Intent intent = new Intent(context, PlayVideoActivity.class);
                // The downloaded file's path goes to the player as the "path" extra.
                intent.putExtra("path", responseinfo.result.toString());
                context.startActivity(intent);
            }

            @Override
            public void onFailure(com.lidroid.xutils.exception.HttpException error, String message) {
                com.lidroid.xutils.util.LogUtils.e("error = " + error.getExceptionCode() + " ;message = " + message);
                LoadingDialog.dismissDialog();
                // The tag is read before it is cleared because it is the only record of where the
                // file was being written.
                String path = (String) getUserTag();
                setUserTag("");
                // HTTP 416 means the requested range cannot be satisfied. The file at the tagged
                // path is treated as already complete and is played.
                if (error.getExceptionCode() == 416) {
                    Intent intent = new Intent(context, PlayVideoActivity.class);
                    intent.putExtra("path", path);
                    context.startActivity(intent);
                } else {
                    // Any other failure deletes the partly written file at the target path, if
                    // there is one, and shows a retry toast.
                    if(!TextUtils.isEmpty(path)){
                        File file = new File(path);
                        if(file.exists()){
                            file.delete();
                        }
                    }
                    ToastUtil.showDefaultToast(context, "加载视频失败，请重试！", Toast.LENGTH_SHORT);
                }

            }
        };
    }

    /**
     * The target is the current user's directory plus the file name taken from the URL, so
     * ".../v.mp4" is saved as "<userDir>/v.mp4".
     */
    private void downloadVideo(String videoUrl) {
        try{
            String target = FileUtils.getUserDir(MCRPStudentApplication
                    .getCurrentUserId()) + "/" + FileUtils.getFileName(videoUrl);
            if(downloadCallback==null) {
                downloadCallback = createDownloadCallback(context);
            }else{
                // the same file is already being downloaded
                if(downloadCallback.getUserTag().equals(target)){
                    return;
                }
            }
            downloadCallback.setUserTag(target);
            downloadTask = DownloadService.getDownloadManager(MCRPStudentApplication
                    .getInstance());
            downloadTask.addDownload(videoUrl, FileUtils.getFileName(videoUrl), target, true, false, downloadCallback);
        }
        catch(com.lidroid.xutils.exception.DbException e){
            e.printStackTrace();
        }
    }

    /**
     * Entries are added in the order copy, invite, delete, report, and report is always present.
     * The listener matches entries by label text, not by index, so adding or reordering entries
     * does not shift their actions.
     */
    private void showNoticeMenu(final long noticeid) {
        List<String> list=new ArrayList<String>();
        if(canCopy){
            list.add("复制");
        }
        if(canInvite){
            list.add("邀人参加");
        }
        if(canDelete){
            list.add("删除");
        }
        list.add("举报");
        String[] items = list.toArray(new String[list.size()]);

        ActionSheetDialog.showActionSheet(context, context.getString(R.string.dialog_tips), items,
                new ActionSheetDialog.ActionSheetListener() {
                    @Override
                    public void onItemClick(String result, int which) {
                        if (result.equalsIgnoreCase("复制")) {
                            // Copies the notice's title text, not its content URLs, to the
                            // clipboard.
                            ClipboardUtil.copyText(context, notice.getExplain());
                        } else if (result.equalsIgnoreCase("删除")) {
                            deleteNotice(noticeid);
                        } else if (result.equalsIgnoreCase("举报")) {
                            Intent intent = new Intent(context, ReportActivity.class);
                            intent.putExtra("Report_Type", 1);
                            intent.putExtra("Notice_Id", notice.getId());
                            context.startActivity(intent);
                            MCRPStudentApplication.getInstance().applyLeftTransition((Activity) context);
                        } else if (result.equalsIgnoreCase("邀人参加")) {

                        }
                    }

                    @Override
                    public void onCancel() {

                    }
                });
    }

    /**
     * A Handler built with no Looper argument binds to the thread that creates the view, normally
     * the main thread. The network callbacks post here, and the UI updates run on that thread.
     */
    Handler handler = new Handler() {

        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // Sent by togglePraise after the model has been updated, so the label, the icon
                // and the callback all see the new state.
                case 1: // 点赞
                    praiseNumText.setText("" + notice.getPraisesum());
                    parseImage.setBackgroundResource(notice.getFlagpraise()==1?R.drawable.parse_after:R.drawable.parse_before);
                    if (praiseCallBack != null) {
                        praiseCallBack.onPraise(notice.getFlagpraise());
                    }
                    break;
                // Sent by toggleAttention after the model has been updated. It also broadcasts, so
                // other views of the same owner catch up.
                case 2: // 关注
                    attentionSheText.setText(notice.getFlagatten()==1?"已关注(":"关注TA(");
                    attentionNumText.setText("" + notice.getVerattensum());
                    sendAttentionBroadcast(notice.getOwnerid(),notice.getFlagatten(),notice.getVerattensum());
                    break;
                case 3: // 删除
                    // msg.obj is the Long boxed by obtainMessage(3, noticeid), so toString and
                    // parseLong return the same id.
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
     * Deletes the notice on the server. A "1" status posts message 3 so the delete callback runs.
     * The server's message is toasted either way, and the dialog is dismissed on success, failure
     * and cancel.
     */
    private void deleteNotice(final long noticeid) {
        LoadingDialog.show(context, "正在删除...");
        ApiClient
                .getInstance()
                .deleteCircleNotice(MCRPStudentApplication
                                .getCurrentUserId(),
                        MCRPStudentApplication
                                .getInstance()
                                .getSessionKey(),
                        noticeid,
                        new com.lidroid.xutils.http.callback.RequestCallBack<String>() {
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
                            public void onFailure(
                                    com.lidroid.xutils.exception.HttpException arg0,
                                    String arg1) {
                                com.lidroid.xutils.util.LogUtils.i("ExceptionCode : "
                                        + arg0.getExceptionCode()
                                        + "; msg : "
                                        + arg1);
                                LoadingDialog.dismissDialog();
                            }

                            @Override
                            public void onSuccess(
                                    com.lidroid.xutils.http.ResponseInfo<String> responseinfo) {
                                com.lidroid.xutils.util.LogUtils.i("attention : "
                                        + responseinfo.result);
                                // An empty response skips parsing and only dismisses the dialog.
                                if (responseinfo!=null&&!TextUtils.isEmpty(responseinfo.result)) {
                                    JsonStatus jsonStatus=JSON.parseObject(responseinfo.result, JsonStatus.class);
                                    if(jsonStatus.getStatus().equals("1")){
                                        handler.obtainMessage(3,noticeid).sendToTarget();
                                        ToastUtil.showDefaultToast(context, jsonStatus.getMessage(), Toast.LENGTH_SHORT);
                                    }else{
                                        ToastUtil.showDefaultToast(context, jsonStatus.getMessage(), Toast.LENGTH_SHORT);
                                    }
                                }
                                LoadingDialog.dismissDialog();
                            }
                        });
    }

    /**
     * The target state is 1 - flag, so flag 0 sends a follow (1) and flag 1 sends an unfollow (0).
     * The model changes only after the server confirms.
     */
    private void toggleAttention(long userId) {
        final int isattention = 1 - notice.getFlagatten();
        if(isattention==1){
            LoadingDialog.show(context, "正在关注...");
        }else{
            LoadingDialog.show(context, "正在取消关注...");
        }
        ApiClient
                .getInstance()
                .setAttention(MCRPStudentApplication.getCurrentUserId(),
                        MCRPStudentApplication.getInstance()
                                .getSessionKey(), userId, (long) isattention,
                        new com.lidroid.xutils.http.callback.RequestCallBack<String>() {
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
                            public void onFailure(
                                    com.lidroid.xutils.exception.HttpException arg0,
                                    String arg1) {
                                com.lidroid.xutils.util.LogUtils.i("ExceptionCode : "
                                                + arg0.getExceptionCode()
                                                + "; msg : "
                                                + arg1);
                                LoadingDialog.dismissDialog();
                            }

                            @Override
                            public void onSuccess(
                                    com.lidroid.xutils.http.ResponseInfo<String> responseinfo) {
                                com.lidroid.xutils.util.LogUtils.i("attention : "
                                        + responseinfo.result);
                                if (responseinfo!=null&&!TextUtils.isEmpty(responseinfo.result)) {
                                    JsonStatus jsonStatus=JSON.parseObject(responseinfo.result, JsonStatus.class);
                                    if(jsonStatus.getStatus().equals("1")){
                                        // The local count is adjusted rather than fetched again: 5
                                        // followers become 6 on follow and 4 on unfollow.
                                        notice.setFlagatten(isattention);
                                        notice.setVerattensum(isattention==1 ? notice.getVerattensum()+1
                                                : notice.getVerattensum()-1);
                                        handler.sendEmptyMessage(2);
                                        ToastUtil.showDefaultToast(context, jsonStatus.getMessage(), Toast.LENGTH_SHORT);
                                    }else{
                                        ToastUtil.showDefaultToast(context, jsonStatus.getMessage(), Toast.LENGTH_SHORT);
                                    }
                                }
                                LoadingDialog.dismissDialog();
                            }
                        });
    }

    /**
     * Public, so a host can trigger praise directly. With flag 0 and praisesum 3 it requests 1,
     * and on success the model becomes flag 1 with count 4.
     */
    public void togglePraise() {
        final long noticeid = notice.getId();
        final int flagpraise = 1 - notice.getFlagpraise();
        if (flagpraise == 1) {
            LoadingDialog.show(context, "正在点赞...");
        } else {
            LoadingDialog.show(context, "正在取消点赞...");
        }
        ApiClient
                .getInstance()
                .praiseCircleNotice(MCRPStudentApplication
                                .getCurrentUserId(),
                        MCRPStudentApplication
                                .getInstance()
                                .getSessionKey(),
                        noticeid,
                        flagpraise,
                        new com.lidroid.xutils.http.callback.RequestCallBack<String>() {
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
                            public void onFailure(
                                    com.lidroid.xutils.exception.HttpException arg0,
                                    String arg1) {
                                com.lidroid.xutils.util.LogUtils.i("ExceptionCode : "
                                                + arg0.getExceptionCode()
                                                + "; msg : "
                                                + arg1);
                                LoadingDialog.dismissDialog();
                            }

                            @Override
                            public void onSuccess(
                                    com.lidroid.xutils.http.ResponseInfo<String> responseinfo) {
                                com.lidroid.xutils.util.LogUtils.i("attention : "
                                        + responseinfo.result);
                                if (responseinfo!=null&&!TextUtils.isEmpty(responseinfo.result)) {
                                    JsonStatus jsonStatus=JSON.parseObject(responseinfo.result, JsonStatus.class);
                                    if(jsonStatus.getStatus().equals("1")){
                                        // The model is updated before message 1 is sent, because
                                        // the handler reads the flag and count back from notice.
                                        notice.setFlagpraise(flagpraise);
                                        notice.setPraisesum(flagpraise==1 ? notice.getPraisesum() + 1
                                                : notice.getPraisesum() - 1);
                                        handler.sendEmptyMessage(1);
                                        ToastUtil.showDefaultToast(context, jsonStatus.getMessage(), Toast.LENGTH_SHORT);
                                    }else{
                                        ToastUtil.showDefaultToast(context, jsonStatus.getMessage(), Toast.LENGTH_SHORT);
                                    }
                                }
                                LoadingDialog.dismissDialog();
                            }
                        });
    }

    /**
     * Does nothing when no comment callback has been set.
     */
    public void onCommentClick() {
        if (commentCallBack != null) {
            commentCallBack.onComment();
        }
    }
}
