/*
 * Renders the top section of an activity detail screen from one ActDetailInfo and turns taps on it
 * into server requests, screen launches and broadcasts. bindActDetail first derives an integer
 * action code from ownership, activity status, enrolment and review fields, then a switch sets
 * labels, colours and visibility for that code, and finally refreshViews fills text, images and
 * the organiser block. onClick routes by view id and, for the four operation buttons, by their
 * current label text, so the labels chosen in bindActDetail decide which request a tap sends. Each
 * request shows LoadingDialog and, when the server returns status "1", mutates the shared
 * actDetailInfo and then redraws, either inline or by posting to handler. The host supplies
 * optional outside views through setters and must call unregisterAttentionReceiver to undo the
 * registration made in the two-argument constructor.
 */
package com.dorbelor.pm.widget;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.zenlatra.kmsg.data.KID;

import com.alibaba.fastjson.JSONObject;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.pelnodor.mcrp_student.R;
import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.dorbelor.pm.activity.ActInfoActivity;
import com.dorbelor.pm.activity.Chat;
import com.dorbelor.pm.activity.CommentGetActivity;
import com.dorbelor.pm.activity.CommentSendActivity;
import com.dorbelor.pm.activity.MemberListActivity;
import com.dorbelor.pm.activity.MyBasicInfoActivity;
import com.dorbelor.pm.util.QrCodeUtils;
import com.dorbelor.pm.util.ApiClient;
import cn.zenlatra.media.ToastUtil;
import com.dorbelor.pm.util.DateUtils;
import com.dorbelor.pm.util.ImageOptions;
import com.dorbelor.pm.util.LoadingDialog;
import com.dorbelor.pm.main.MCRPStudentApplication;
import com.dorbelor.pm.main.MCRPStudentMainActivity;
import com.dorbelor.pm.models.ActDetailInfo;
import com.dorbelor.pm.models.ActMember;
import com.dorbelor.pm.models.ActSimpleInfo;
import com.dorbelor.pm.models.JsonStatus;
import com.zxing.activity.CaptureActivity;

import java.util.ArrayList;
import java.util.List;

public class ActDetailFirstView extends LinearLayout implements View.OnClickListener {

    /**
     * Status label and icon picked by the action switch in bindActDetail; refreshViews hands both
     * to the normal-member view, so the switch must run before refreshViews for them to be
     * current.
     */
    private String statusText;
    private int statusIcon;
    LinearLayout titleLayout;
    /**
     * parseImageView toggles the praise flag and focusImageView toggles the activity follow flag;
     * their listeners are attached in refreshViews rather than in the constructor, so they stay
     * inert until the first bind.
     */
    ImageView parseImageView;
    ImageView focusImageView;
    TextView actStatusText;
    TextView actTitleText;
    ImageView actIcon;
    private LinearLayout detailLayout;
    private TextView actDetailText;
    TextView attentionCountText;
    TextView praiseCountText;
    TextView actTimeText;
    TextView actPlaceText;
    /**
     * Opens the member list screen; its listener is set in the constructor and the click branch
     * checks actDetailInfo for null, so a tap before binding does nothing.
     */
    TextView showMoreText;
    LinearLayout checkoutLayout;
    ImageView checkoutImage;
    LinearLayout operationLayout;
    /**
     * All four operation buttons share one click branch that dispatches on the button text, so
     * changing a label in bindActDetail also changes the request or screen that button triggers.
     */
    Button operationButton1;
    Button operationButton2;
    Button operationButton3;
    Button operationButton4;
    TextView separatorLine1;
    TextView separatorLine2;
    //橘活动
    LinearLayout jujuActLayout;
    /**
     * Organiser block with head image, name, sex icon, message and follow controls;
     * resetJujuLayout makes it visible and refreshViews hides it again for the activity's own user
     * owner.
     */
    LinearLayout captainInfoLayout;
    LinearLayout captainUnderLine;
    ImageView headImage;
    TextView nameText;
    ImageView sexImage;
    LinearLayout sendMsgLayout;
    LinearLayout attentionLayout;
    TextView attentionSheText;
    TextView attentionNumText;
    TextView memberCountText;
    LinearLayout groupChatLayout;
    LinearLayout memberLayout;
    TextView commentNumText;
    /**
     * Listens for follow broadcasts from any view; created and registered in the two-argument
     * constructor and released only through unregisterAttentionReceiver.
     */
    AttentionReceiver attentionReceiver;
    //成员ImageView控件
    ImageView memberIcons[] = new ImageView[5];
    /**
     * Cast to Activity for startActivityForResult, finish, setResult and transitions, so the view
     * must be inflated with an Activity context or those paths throw ClassCastException.
     */
    Context context;
    /**
     * rightButton, applyButton and the invite views belong to the host screen and stay null until
     * their setters run; bindActDetail null-checks them before each use.
     */
    View rightButton;
    Button applyButton;
    LinearLayout inviteFriendsLinearLayout;
    TextView inviteFriendsTextView;
    ImageView inviteFriendsImageView;
    /**
     * Single shared model read by every click handler and mutated in place by the network
     * callbacks, so local state and screen can drift from the server until the next bind.
     */
    ActDetailInfo actDetailInfo;
    /**
     * Last value handed to setnoticeCount; only stored here, the label itself is rendered from the
     * argument.
     */
    int noticeCount;
    /**
     * Display state code; bindActDetail assigns 0, 1, 2 and 5 to 16, and a value with no matching
     * case in the switch leaves all views as they were.
     */
    private int action;
    /**
     * Same list object last given to showMembers; joinAsMember and removeSelfFromMembers edit it
     * in place, so the caller's list changes too.
     */
    List<ActMember> memberList;
    Dialog dialog = null;

    /**
     * Stores the context only: no layout is inflated, no child view is looked up and no receiver
     * is registered, so every view field stays null with this constructor.
     */
    public ActDetailFirstView(Context context) {
        super(context);
        this.context = context;
    }

    /**
     * Used when the view is declared in XML: inflates the item layout into this container, caches
     * the child views, attaches the listeners that do not depend on data, and registers the follow
     * receiver.
     */
    public ActDetailFirstView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Passing this as the root attaches the inflated hierarchy as children of this layout,
        // which is what lets the plain findViewById calls below find them.
        inflater.inflate(R.layout.act_detail_item0, this);

        titleLayout = (LinearLayout) findViewById(R.id.titleLinearLayout);
        parseImageView = (ImageView) findViewById(R.id.parseImageView);
        focusImageView = (ImageView) findViewById(R.id.focusImageView);

        actStatusText = (TextView) findViewById(R.id.act_status);
        actTitleText = (TextView) findViewById(R.id.act_title);
        actIcon = (ImageView) findViewById(R.id.act_icon2);

        detailLayout = (LinearLayout) findViewById(R.id.ll_act_detail2);
        actDetailText = (TextView) findViewById(R.id.act_detail);

        attentionCountText = (TextView) findViewById(R.id.attention_num);
        praiseCountText = (TextView) findViewById(R.id.praise_num);
        actTimeText = (TextView) findViewById(R.id.act_time);
        actPlaceText = (TextView) findViewById(R.id.act_place);
        showMoreText = (TextView) findViewById(R.id.show_more);
        checkoutLayout = (LinearLayout) findViewById(R.id.act_checkoutLinearLayout);
        checkoutImage = (ImageView) findViewById(R.id.act_checkoutImageView);
        operationLayout = (LinearLayout) findViewById(R.id.operationLinearLayout);
        operationButton1 = (Button) findViewById(R.id.operationButton1);
        operationButton2 = (Button) findViewById(R.id.operationButton2);
        operationButton3 = (Button) findViewById(R.id.operationButton3);
        operationButton4 = (Button) findViewById(R.id.operationButton4);

        separatorLine1 = (TextView) findViewById(R.id.separatorLine1);
        separatorLine2 = (TextView) findViewById(R.id.separatorLine2);

        jujuActLayout = (LinearLayout) findViewById(R.id.jujuActLinearLayout);
        captainInfoLayout = (LinearLayout) findViewById(R.id.captainInfoLinearLayout);
        captainUnderLine = (LinearLayout) findViewById(R.id.captainInfoUnderLine);
        headImage = (ImageView) findViewById(R.id.headImage);
        nameText = (TextView) findViewById(R.id.nameTextView);
        sexImage = (ImageView) findViewById(R.id.sex_Image);
        sendMsgLayout = (LinearLayout) findViewById(R.id.sendMsgLinearLayout);
        attentionLayout = (LinearLayout) findViewById(R.id.attentionLinearLayout);
        attentionSheText = (TextView) findViewById(R.id.attentionShe);
        attentionNumText = (TextView) findViewById(R.id.attentionNum);
        memberCountText = (TextView) findViewById(R.id.act_member_count);
        groupChatLayout = (LinearLayout) findViewById(R.id.group_chat);
        memberLayout = (LinearLayout) findViewById(R.id.memberLinearLayout);
        // Slots are filled in display order; showMembers uses the same index for the array and the
        // member list, so slot 0 shows the first member.
        memberIcons[0] = (ImageView) findViewById(R.id.memberIcon1);
        memberIcons[1] = (ImageView) findViewById(R.id.memberIcon2);
        memberIcons[2] = (ImageView) findViewById(R.id.memberIcon3);
        memberIcons[3] = (ImageView) findViewById(R.id.memberIcon4);
        memberIcons[4] = (ImageView) findViewById(R.id.memberIcon5);
        commentNumText = (TextView) findViewById(R.id.commentnum);

        // Only views usable before data arrives get listeners here; the praise, follow, head,
        // message, attention and group-chat views are wired in refreshViews.
        titleLayout.setOnClickListener(this);
        detailLayout.setOnClickListener(this);
        checkoutLayout.setOnClickListener(this);
        operationButton1.setOnClickListener(this);
        operationButton2.setOnClickListener(this);
        operationButton3.setOnClickListener(this);
        operationButton4.setOnClickListener(this);
        showMoreText.setOnClickListener(this);

        //注册关注用户广播接收器
        attentionReceiver = new AttentionReceiver();
        // Filter and broadcast share the literal action string, so renaming it in one place
        // silently stops sendAttentionBroadcast from reaching the receiver.
        IntentFilter filter = new IntentFilter();
        filter.addAction("AttentionUserAction");
        // Registration is tied to this context; unregisterAttentionReceiver must use the same one,
        // and until it runs the context keeps a reference to this receiver and its view.
        context.registerReceiver(attentionReceiver, filter);
    }

    /**
     * Broadcasts a user's new follow flag and follower count app-wide; every registered
     * AttentionReceiver, this view's own included, gets it and applies it only when userId matches
     * its activity's userownerid.
     */
    private void sendAttentionBroadcast(long userId, int attentionShe, int attentionNum) {
        Intent intent = new Intent();
        intent.setAction("AttentionUserAction");
        intent.putExtra("userId", userId);
        intent.putExtra("attentionShe", attentionShe);
        intent.putExtra("attentionNum", attentionNum);
        context.sendBroadcast(intent);
    }

    /**
     * Undoes the constructor's registration; the platform throws IllegalArgumentException if the
     * receiver is not registered, so call it once per view built with the two-argument
     * constructor.
     */
    public void unregisterAttentionReceiver() {
        context.unregisterReceiver(attentionReceiver);
    }

    /**
     * Dispatch for every view whose listener is this object; ids without a case fall through the
     * switch and the tap is ignored.
     */
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.titleLinearLayout: {
                if (actDetailInfo != null) {

                }
                break;
            }
            case R.id.ll_act_detail2: {
                if (actDetailInfo != null) {
                    // The whole model travels as an intent extra, which compiles only because
                    // ActDetailInfo is Serializable or Parcelable; the info screen works on its
                    // own copy.
                    Intent intent1 = new Intent(context, ActInfoActivity.class);
                    intent1.putExtra("actDetailInfo", actDetailInfo);
                    context.startActivity(intent1);
                    MCRPStudentApplication.getInstance().applyLeftTransition((Activity) context);
                }
                break;
            }
            case R.id.parseImageView: {
                // Praise and activity follow act only when vstatus is 1; other values drop the
                // tap. No null check is needed here because the listener is attached in
                // refreshViews, after actDetailInfo is set.
                if (actDetailInfo.getVstatus() == 1) {
                    togglePraise();
                }
                break;
            }
            case R.id.focusImageView: {
                if (actDetailInfo.getVstatus() == 1) {
                    toggleFocus();
                }
                break;
            }
            case R.id.act_checkoutLinearLayout: {
                // Sends the flipped localclose flag, 1 minus the current value: 0 becomes 1 and 1
                // becomes 0. The model changes only once the server accepts, in setLocationCheck.
                setLocationCheck(actDetailInfo.getId(), 1 - actDetailInfo.getLocalclose());
                break;
            }
            case R.id.operationButton1:
            case R.id.operationButton2:
            case R.id.operationButton3:
            case R.id.operationButton4: {
                if (actDetailInfo != null) {
                    final Button btn = (Button) v;
                    // Exact string comparison against the labels bindActDetail writes, so each
                    // literal here must match those texts character for character, and a button
                    // whose label matches none does nothing.
                    if (btn.getText().toString().equals("签到扫码")) {
                        // Starts the QR scanner from the host activity with request code 2; a view
                        // cannot receive activity results, so the scan comes back to the host's
                        // onActivityResult, and checkIn is public for that use.
                        Intent intent2 = new Intent(context, CaptureActivity.class);
                        ((Activity) context).startActivityForResult(intent2, 2);
                    } else if (btn.getText().toString().equals("签退扫码")) {
                        // Same scanner under request code 3, which keeps check-out scans apart
                        // from check-in scans coming back to the host; checkOut takes the scanned
                        // text.
                        Intent intent2 = new Intent(context, CaptureActivity.class);
                        ((Activity) context).startActivityForResult(intent2, 3);
                    } else if (btn.getText().toString().equals("启动活动")) {
                        // Start and end requests act on the current activity id and, when they
                        // succeed, rebind the whole view through handler.
                        startAct(actDetailInfo.getId());
                    } else if (btn.getText().toString().equals("结束活动")) {
                        endAct(actDetailInfo.getId());
                    } else if (btn.getText().toString().equals("评分")) {
                        // The rating screen receives the activity id and the literal source name
                        // as extras so it can tell which screen opened it.
                        Intent intent2 = new Intent(context, CommentSendActivity.class);
                        intent2.putExtra("actid", actDetailInfo.getId());
                        intent2.putExtra("sourceActivity", "ActDetailActivity");
                        context.startActivity(intent2);
                        MCRPStudentApplication.getInstance().applyLeftTransition((Activity) context);
                    } else if (btn.getText().toString().equals("查看评分")) {
                        // Average score passed to the rating list; it stays 0 when scoreusernum is
                        // 0, so the division never runs with a zero divisor.
                        double score = 0;
                        if (actDetailInfo.getScoreusernum() != 0) {
                            score = actDetailInfo.getTotalscore() / actDetailInfo.getScoreusernum();
                        }
                        Intent intent2 = new Intent(context, CommentGetActivity.class);
                        intent2.putExtra("actid", actDetailInfo.getId());
                        intent2.putExtra("score", score);
                        context.startActivity(intent2);
                        MCRPStudentApplication.getInstance().applyLeftTransition((Activity) context);
                    } else if (btn.getText().toString().equals("取消活动")) {
                        // Cancelling deletes the activity on the server and, when that succeeds,
                        // closes the host screen.
                        cancelAct(actDetailInfo.getId());
                    } else if (btn.getText().toString().equals("邀请朋友")) {
                        prepareShare();
                    } else if (btn.getText().toString().equals("报名")) {
                        // 报名 and 取消报名 route to signUp and cancelSignUp; both re-check the model
                        // rather than trusting the label.
                        signUp();
                    } else if (btn.getText().toString().equals("取消报名")) {
                        cancelSignUp(actDetailInfo.getId());
                    } else if (btn.getText().toString().equals("签到")) {

                    } else if (btn.getText().toString().equals("签退")) {
                        if (actDetailInfo.getLocalclose() == 1) {

                        }
                    } else if (btn.getText().toString().equals("分享")) {
                        final JSONObject json = new JSONObject();
                        json.fluentPut("type", "act");
                        json.fluentPut("id", actDetailInfo.getId());
                        json.fluentPut("name", actDetailInfo.getActname());
                        json.fluentPut("imageUrl", actDetailInfo.getActpic());
                        json.fluentPut("description", actDetailInfo.getActdetails());
                        json.fluentPut("acttype", actDetailInfo.getActtype());
                    }
                }
                break;
            }
            case R.id.sendMsgLinearLayout: {
                Intent intent = new Intent(context, Chat.class);
                // One-to-one chat: groupId 0 and a KID built from the application id and the
                // activity's userownerid identify the peer, and the KID travels as its string
                // form.
                intent.putExtra("userName", actDetailInfo.getUsername());
                intent.putExtra("groupId", 0);
                KID kid = new KID(MCRPStudentApplication.getInstance().getAppId(), actDetailInfo.getUserownerid(), (short) 0);
                intent.putExtra("kid", kid.toString());
                context.startActivity(intent);
                MCRPStudentApplication.getInstance().applyLeftTransition((Activity) context);
                break;
            }
            case R.id.attentionLinearLayout: {
                // Follows or unfollows the activity's user owner; the id is the same one
                // AttentionReceiver compares incoming broadcasts against.
                toggleAttention(actDetailInfo.getUserownerid());
                break;
            }
            case R.id.group_chat: {
                // A group id of 0 or below cannot open a chat, so a toast is shown instead of
                // starting the chat screen.
                if (actDetailInfo.getGroupid() > 0) {
                    Intent intent = new Intent(context, Chat.class);
                    intent.putExtra("ActivityGroup", true);
                    intent.putExtra("userName", actDetailInfo.getActname());
                    intent.putExtra("groupId", actDetailInfo.getGroupid());
                    // Group chat passes the ActivityGroup flag plus the activity name as the title
                    // and the group id, instead of a KID.
                    context.startActivity(intent);
                    MCRPStudentApplication.getInstance().applyLeftTransition((Activity) context);
                } else {
                    Toast.makeText(context, "群组不存在", Toast.LENGTH_SHORT).show();
                }
                break;
            }
            case R.id.show_more: {
                if (actDetailInfo != null) {
                    // Opens the member list with the full model plus two fixed integer extras that
                    // the list screen reads.
                    Intent intent1 = new Intent(context, MemberListActivity.class);
                    intent1.putExtra("actDetailInfo", actDetailInfo);
                    intent1.putExtra("MemberList_Index", 1);
                    intent1.putExtra("type", 1);
                    context.startActivity(intent1);
                    MCRPStudentApplication.getInstance().applyLeftTransition((Activity) context);
                }
                break;
            }
        }
    }

    /**
     * 加入活动后，成为成员
     */
    private void joinAsMember() {
        // Adds the current user locally only when regcheckstatus is 0, the same test enrollAct
        // uses for immediate approval; for any other value enrollAct shows the pending state and
        // nothing is added here.
        if (actDetailInfo.getRegcheckstatus() == 0) {
            ActMember actMember = new ActMember();
            // The new member is built from the logged-in user's icon and id, the two fields
            // showMembers needs to draw and link an avatar.
            actMember.setIcon(MCRPStudentApplication.getInstance().getUserInfo().getIcon());
            actMember.setOwnerid(MCRPStudentApplication.getCurrentUserId());
            // memberList is null when showMembers has never run; a new list is created so the add
            // below cannot throw.
            if (memberList == null) {
                memberList = new ArrayList();
            }
            memberList.add(actMember);
            // Redraws avatars at once; with five or more members already listed, the new entry
            // lands past the last slot and no new avatar appears.
            showMembers(memberList);
            // Keeps the local checkpass count in step with the added member; removeSelfFromMembers
            // subtracts the same 1.
            actDetailInfo.setCheckpass(actDetailInfo.getCheckpass() + 1);
            // Runs after the screen update, and any exception is swallowed, so a failed save
            // leaves the avatar shown without a stored row in the local database.
            try {
                actMember.setActId(actDetailInfo.getId());
                actMember.setUsername(MCRPStudentApplication.getInstance().getUserInfo().getName());
                actMember.setName(MCRPStudentApplication.getInstance().getUserInfo().getName());
                actMember.setSex(MCRPStudentApplication.getInstance().getUserInfo().getSex());
                // saveOrUpdate inserts the row or replaces one with the same key, so a repeated
                // join does not fail on a duplicate.
                MCRPStudentApplication.getUserDb().saveOrUpdate(actMember);
            } catch (Exception e) {
            }
        }
    }

    /**
     * 退出活动，从成员中移除
     */
    private void removeSelfFromMembers() {
        // Removes only the first entry whose ownerid equals the current user; the break stops the
        // loop, so the index shift caused by remove is never read.
        if (memberList != null) {
            for (int i = 0; i < memberList.size(); i++) {
                if (memberList.get(i).getOwnerid() == MCRPStudentApplication.getCurrentUserId()) {
                    memberList.remove(i);
                    break;
                }
            }
            showMembers(memberList);
            // Mirrors the increment in joinAsMember so the local approved count matches the list.
            actDetailInfo.setCheckpass(actDetailInfo.getCheckpass() - 1);
        }
        // The local delete runs even when memberList is null and matches both ownerid and actId,
        // so the user's rows for other activities are kept.
        try {
            MCRPStudentApplication.getUserDb().delete(ActMember.class,
                    WhereBuilder.b("ownerid", "=", MCRPStudentApplication.getCurrentUserId()).and("actId", "=", actDetailInfo.getId()));
        } catch (Exception e) {
        }
    }

    /**
     * Stores list as memberList and redraws up to five avatars from it; a null list throws at
     * list.size(). Example: with 3 members, slots 0 to 2 become visible and the loop breaks at i =
     * 3, leaving slots 3 and 4 gone.
     */
    public void showMembers(List<ActMember> list) {
        memberList = list;
        //所有成员图片先设为不可见
        for (int i = 0; i < memberIcons.length; i++) {
            // Hiding every slot first clears avatars left from a longer previous list before the
            // loop reveals only the ones still needed.
            memberIcons[i].setVisibility(View.GONE);
        }
        for (int i = 0; i < memberIcons.length; i++) {
            // list.size() >= i + 1 means the list has an entry at index i; the first index without
            // one ends the loop.
            if (list.size() >= i + 1) {
                final ImageView imageView = memberIcons[i];
                // CENTER_CROP fills the round slot and crops the overflow instead of leaving bands
                // around a non-square icon.
                imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                final ActMember actMember = list.get(i);
                imageView.setVisibility(View.VISIBLE);
                // A null entry still shows an empty visible slot, and an empty icon string loads
                // nothing, so the view keeps whatever image it last held.
                if (actMember != null) {
                    if (!TextUtils.isEmpty(actMember.getIcon())) {
                        ImageLoader.getInstance().displayImage(actMember.getIcon(), imageView, MCRPStudentApplication.getInstance().getHeadFilletOptions());
                    }
                }

                // Each avatar opens that member's profile by ownerid; actMember is final so the
                // anonymous listener can capture it.
                imageView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(context, MyBasicInfoActivity.class);
                        intent.putExtra("User_Id", actMember.getOwnerid());
                        context.startActivity(intent);
                        MCRPStudentApplication.getInstance().applyLeftTransition((Activity) context);
                    }
                });
            } else {
                break;
            }
        }
    }

    /**
     * Does nothing when actstatus is 2. With no httpurl it enrols through the server immediately;
     * with one it asks for confirmation and then hands the URL to whichever app handles
     * ACTION_VIEW, and no server enrolment is sent.
     */
    public void signUp() {
        if (actDetailInfo.getActstatus() != 2) {
            if (TextUtils.isEmpty(actDetailInfo.getHttpurl())) {
                // Both extra arguments are null on this path; enrollAct reads only the activity id
                // from its parameters.
                enrollAct(actDetailInfo.getId(), null, null);
            } else {
                // Cancelling the dialog leaves everything unchanged; only onConfirm acts.
                ActionSheetDialog.showConfirmDialog(context, null, "这是第三方活动，是否立即前往该平台报名？", null, null, new ActionSheetDialog.ConfirmListener() {
                    @Override
                    public void onConfirm() {
                        Intent intent = new Intent();
                        intent.setAction("android.intent.action.VIEW");
                        // The external URL comes straight from the model's httpurl with no
                        // rewriting.
                        Uri content_url = Uri.parse(actDetailInfo.getHttpurl());
                        intent.setData(content_url);
                        context.startActivity(intent);
                    }

                    @Override
                    public void onCancel() {

                    }
                });
            }
        }
    }

    public void prepareShare() {
        final JSONObject json = new JSONObject();
        json.fluentPut("id", actDetailInfo.getId());
        json.fluentPut("name", actDetailInfo.getActname());
        json.fluentPut("imageUrl", actDetailInfo.getActpic());
        json.fluentPut("description", actDetailInfo.getActdetails());
        json.fluentPut("acttype", actDetailInfo.getActtype());
    }


    /**
     * bindActDetail overwrites action whenever one of its branches matches, so a value set here
     * survives only for field combinations that no branch covers.
     */
    public void setAction(int action) {
        this.action = action;
    }

    /**
     * Host-owned view; bindActDetail shows it for most states and makes it INVISIBLE for states 9,
     * 10, 15 and 16, which keeps its space in the host layout.
     */
    public void setRightButton(View rightButton) {
        this.rightButton = rightButton;
    }

    /**
     * Host-owned button mirroring the state; bindActDetail checks it for null, but the success
     * paths of enrollAct and cancelSignUp use it directly, so it must be set before either request
     * can complete.
     */
    public void setApplyButton(Button applyButton) {
        this.applyButton = applyButton;
    }

    /**
     * The three views are used together under a null check on the layout alone, so they should be
     * supplied as a set.
     */
    public void setInviteFriendsViews(LinearLayout inviteFriendsLinearLayout, TextView inviteFriendsTextView, ImageView inviteFriendsImageView) {
        this.inviteFriendsLinearLayout = inviteFriendsLinearLayout;
        this.inviteFriendsTextView = inviteFriendsTextView;
        this.inviteFriendsImageView = inviteFriendsImageView;
    }

    /**
     * Enrol-or-leave toggle for callers outside the click handler: the owner is skipped, enter 0
     * signs up, enter 1 cancels, and any other value does nothing.
     */
    public void handleEnrollment() {
        if (actDetailInfo.getOwnerid() != MCRPStudentApplication.getInstance().getCurrentUserId()) {
            if (actDetailInfo.getEnter() == 0) {
                signUp();
            } else if (actDetailInfo.getEnter() == 1) {
                cancelSignUp(actDetailInfo.getId());
            }
        }
    }

    public void share() {
        prepareShare();
    }

    /**
     * Html.fromHtml turns the font tag into a styled span so only the number is coloured; for
     * example, 3 renders as the label, an opening bracket, a coloured 3 and a closing bracket.
     */
    public void setnoticeCount(int count) {
        this.noticeCount = count;
        String comment = "评论(<font color='#00ACFF'>" + count + "</font>)";
        commentNumText.setText(Html.fromHtml(comment));
    }

    /**
     * Derives action from the model, configures the views for it, then calls refreshViews. Owner
     * path: actstatus 0 maps vstatus -1, 0, 1 to 15, 16, 14; actstatus 1 maps vstatus 0 to 16, -1
     * to 15 and anything else to 12; actstatus 2 gives 13. Example: a non-owner with enter 1,
     * actstatus 1 and reg_pass_status 2 gets 9.
     */
    public void bindActDetail(ActDetailInfo actDetail) {
        actDetailInfo = actDetail;
        // Ownership here compares ownerid with the current user, while refreshViews picks the
        // organiser block by userownerid.
        if (actDetailInfo.getOwnerid() == MCRPStudentApplication.getInstance().getCurrentUserId()) {
            if (actDetailInfo.getActstatus() == 0) { //未开始
                if (actDetailInfo.getVstatus() == -1) {
                    action = 15;
                } else if (actDetailInfo.getVstatus() == 0) {
                    action = 16;
                } else if (actDetailInfo.getVstatus() == 1) {
                    action = 14;
                }
            } else if (actDetailInfo.getActstatus() == 1) { //进行中
                if (actDetailInfo.getVstatus() == 0) {
                    action = 16;     //待审核
                } else if (actDetailInfo.getVstatus() == -1) {
                    action = 15;      //不通过
                } else {
                    action = 12;
                }
            } else if (actDetailInfo.getActstatus() == 2) { //活动结束
                action = 13;
            }
        } else {
            // Non-owner path: enter 0 gives 2, 0 or 1 for actstatus 0, 1 or 2; enter 1 splits
            // further on reg_pass_status, and any other enter value leaves action unchanged.
            if (actDetailInfo.getEnter() == 0) {//未报名
                if (actDetailInfo.getActstatus() == 0) {//未开始
                    action = 2;
                } else if (actDetailInfo.getActstatus() == 1) {//进行中
                    action = 0;
                } else if (actDetailInfo.getActstatus() == 2) {//已结束
                    action = 1;
                }
            } else if (actDetailInfo.getEnter() == 1) {//已经报名
                if (actDetailInfo.getActstatus() == 0) {//未开始
                    if (actDetailInfo.getReg_pass_status() == 0) {//待审核
                        action = 7;
                    } else if (actDetailInfo.getReg_pass_status() == -1) {//未通过
                        action = 6;
                    } else if (actDetailInfo.getReg_pass_status() == 1) {//已通过
                        action = 5;
                    } else if (actDetailInfo.getReg_pass_status() == 2) {
                        action = 7;
                    }
                } else if (actDetailInfo.getActstatus() == 1) {//进行中
                    if (actDetailInfo.getReg_pass_status() == 0) {//待审核
                        action = 9;
                    } else if (actDetailInfo.getReg_pass_status() == -1) {//未通过
                        action = 10;
                    } else if (actDetailInfo.getReg_pass_status() == 2) {
                        action = 9;
                    } else if (actDetailInfo.getReg_pass_status() == 1) {//已通过
                        action = 8;
                    }
                } else if (actDetailInfo.getActstatus() == 2) {//已结束
                    action = 11;
                }
            }
        }

        // Each case sets the status label and icon, the operation buttons' visibility, texts and
        // colours, the host apply button, the group-chat row and, for ended states, the invite
        // views. Cases repeat the same blocks, so a change to one state's look usually has to be
        // repeated in every case that shares it.
        switch (action) {
            case 0://未报名，进行中
                if (rightButton != null) {
                    rightButton.setVisibility(View.VISIBLE);
                }
                statusText = "进行中";
                statusIcon = R.drawable.ic_activity_status_doing;
                // actStatusText shows the same status text stored in statusText for the
                // normal-member view.
                actStatusText.setText("进行中");
                checkoutLayout.setVisibility(View.GONE);
                operationLayout.setVisibility(View.VISIBLE);
                operationButton1.setVisibility(View.GONE);
                operationButton2.setVisibility(View.VISIBLE);
                operationButton3.setVisibility(View.VISIBLE);
                operationButton4.setVisibility(View.VISIBLE);
                // These labels are the keys onClick compares against, so 分享, 报名 and 邀请朋友 select
                // the share branch, signUp and prepareShare.
                operationButton2.setText("分享");
                operationButton3.setText("报名");
                operationButton4.setText("邀请朋友");
                operationButton2.setTextColor(getResources().getColor(R.color.act_operating_button_green));
                operationButton3.setTextColor(getResources().getColor(R.color.act_operating_button_red));
                operationButton4.setTextColor(getResources().getColor(R.color.act_operating_button_green));
                if (applyButton != null) {
                    applyButton.setText("我要报名");
                    applyButton.setTextColor(Color.WHITE);
                    // Enabled because this state accepts enrolment; the ended and pending states
                    // below disable it.
                    applyButton.setEnabled(true);
                    applyButton.setBackgroundColor(getResources().getColor(R.color.get_code));
                }
                // Group chat is offered only to enrolled, approved or ended participants (states
                // 5, 8, 9, 11) and stays hidden here.
                groupChatLayout.setVisibility(View.GONE);
                //橘活动
                if (!TextUtils.isEmpty(actDetailInfo.getHttpurl())) {
                    // A non-empty httpurl marks an external activity: resetJujuLayout shows only
                    // the organiser block, and the invite button and its separator are hidden.
                    resetJujuLayout();
                    separatorLine1.setVisibility(View.GONE);
                    operationButton4.setVisibility(View.GONE);
                }
                break;

            case 1://未报名，已结束
                if (rightButton != null) {
                    rightButton.setVisibility(View.VISIBLE);
                }
                statusText = "已结束";
                statusIcon = R.drawable.ic_activity_status_over;
                actStatusText.setText("已结束");
                checkoutLayout.setVisibility(View.GONE);
                // Ended and not enrolled: the whole operation row is hidden, so no button label
                // applies in this state.
                operationLayout.setVisibility(View.GONE);
                groupChatLayout.setVisibility(View.GONE);
                //橘活动
                if (!TextUtils.isEmpty(actDetailInfo.getHttpurl())) {
                    resetJujuLayout();
                }
                if (applyButton != null) {
                    applyButton.setEnabled(false);
                    applyButton.setText("已结束");
                    applyButton.setTextColor(Color.WHITE);
                    applyButton.setBackgroundColor(getResources().getColor(R.color.act_finish));
                }

                // Action 1 comes from actstatus 2, so on that path the check reduces to whether
                // the host supplied the invite views.
                if (actDetailInfo.getActstatus() == 2 && inviteFriendsLinearLayout != null) {//已结束
                    inviteFriendsLinearLayout.setEnabled(false);
                    inviteFriendsLinearLayout.setBackgroundColor(getResources().getColor(R.color.act_finish));
                    inviteFriendsTextView.setTextColor(getResources().getColor(R.color.white));
                    // Greys out the invite entry and swaps in the un-invite icon; only the layout
                    // is null-checked, so the text and image views must come with it.
                    inviteFriendsImageView.setImageResource(R.drawable.ic_act_uninvite_friends);
                }
                break;

            // Same look as state 0 except for the status text and icon, since both allow
            // enrolment.
            case 2://未报名，未开始
                if (rightButton != null) {
                    rightButton.setVisibility(View.VISIBLE);
                }
                statusText = "未开始";
                statusIcon = R.drawable.ic_activity_status_pending;
                actStatusText.setText("未开始");
                checkoutLayout.setVisibility(View.GONE);
                operationLayout.setVisibility(View.VISIBLE);
                operationButton1.setVisibility(View.GONE);
                operationButton2.setVisibility(View.VISIBLE);
                operationButton3.setVisibility(View.VISIBLE);
                operationButton4.setVisibility(View.VISIBLE);
                operationButton2.setText("分享");
                operationButton3.setText("报名");
                operationButton4.setText("邀请朋友");
                operationButton2.setTextColor(getResources().getColor(R.color.act_operating_button_green));
                operationButton3.setTextColor(getResources().getColor(R.color.act_operating_button_red));
                operationButton4.setTextColor(getResources().getColor(R.color.act_operating_button_green));
                if (applyButton != null) {
                    applyButton.setText("我要报名");
                    applyButton.setTextColor(Color.WHITE);
                    applyButton.setEnabled(true);
                    applyButton.setBackgroundColor(getResources().getColor(R.color.get_code));
                }
                groupChatLayout.setVisibility(View.GONE);
                //橘活动
                if (!TextUtils.isEmpty(actDetailInfo.getHttpurl())) {
                    resetJujuLayout();
                    separatorLine1.setVisibility(View.GONE);
                    operationButton4.setVisibility(View.GONE);
                }
                break;

            // Approved before start: button 3 reads 取消报名, so onClick sends it to cancelSignUp, and
            // the host button offers the same.
            case 5://报名已通过，未开始
                if (rightButton != null) {
                    rightButton.setVisibility(View.VISIBLE);
                }
                statusText = "未开始";
                statusIcon = R.drawable.ic_activity_status_pending;
                actStatusText.setText("未开始");
                checkoutLayout.setVisibility(View.GONE);
                operationLayout.setVisibility(View.VISIBLE);
                operationButton1.setVisibility(View.GONE);
                operationButton2.setVisibility(View.VISIBLE);
                operationButton3.setVisibility(View.VISIBLE);
                operationButton4.setVisibility(View.VISIBLE);
                operationButton2.setText("分享");
                operationButton3.setText("取消报名");
                operationButton4.setText("邀请朋友");
                operationButton2.setTextColor(getResources().getColor(R.color.act_operating_button_green));
                operationButton3.setTextColor(getResources().getColor(R.color.default_gray));
                operationButton4.setTextColor(getResources().getColor(R.color.act_operating_button_green));
                if (applyButton != null) {
                    applyButton.setText("取消报名");
                    applyButton.setTextColor(getResources().getColor(R.color.get_code));
                    applyButton.setEnabled(true);
                    applyButton.setBackgroundColor(getResources().getColor(R.color.cancel_registration));
                }
                // Approved members get the group-chat entry.
                groupChatLayout.setVisibility(View.VISIBLE);
                //橘活动
                if (!TextUtils.isEmpty(actDetailInfo.getHttpurl())) {
                    resetJujuLayout();
                    separatorLine1.setVisibility(View.GONE);
                    operationButton4.setVisibility(View.GONE);
                }
                break;

            // Not-passed state offers 报名 again, so a tap on button 3 goes back through signUp.
            case 6://报名未通过，未开始
                if (rightButton != null) {
                    rightButton.setVisibility(View.VISIBLE);
                }
                statusText = "不通过";
                actStatusText.setText("不通过");
                statusIcon = R.drawable.ic_activity_status_pending;
                checkoutLayout.setVisibility(View.GONE);
                operationLayout.setVisibility(View.VISIBLE);
                operationButton1.setVisibility(View.GONE);
                operationButton2.setVisibility(View.VISIBLE);
                operationButton3.setVisibility(View.VISIBLE);
                operationButton4.setVisibility(View.VISIBLE);
                operationButton2.setText("分享");
                operationButton3.setText("报名");
                operationButton4.setText("邀请朋友");
                operationButton2.setTextColor(getResources().getColor(R.color.act_operating_button_green));
                operationButton3.setTextColor(getResources().getColor(R.color.act_operating_button_red));
                operationButton4.setTextColor(getResources().getColor(R.color.act_operating_button_green));
                if (applyButton != null) {
                    applyButton.setText("我要报名");
                    applyButton.setTextColor(Color.WHITE);
                    applyButton.setEnabled(true);
                    applyButton.setBackgroundColor(getResources().getColor(R.color.get_code));
                }
                groupChatLayout.setVisibility(View.GONE);
                if (actDetailInfo.getActstatus() == 2) {//已结束
                    operationLayout.setVisibility(View.GONE);
                    if (applyButton != null) {
                        applyButton.setEnabled(false);
                        applyButton.setText("已结束");
                        applyButton.setTextColor(Color.WHITE);
                        applyButton.setBackgroundColor(getResources().getColor(R.color.act_finish));
                    }

                    if (actDetailInfo.getActstatus() == 2 && inviteFriendsLinearLayout != null) {//已结束
                        inviteFriendsLinearLayout.setEnabled(false);
                        inviteFriendsLinearLayout.setBackgroundColor(getResources().getColor(R.color.act_finish));
                        inviteFriendsTextView.setTextColor(getResources().getColor(R.color.white));
                        inviteFriendsImageView.setImageResource(R.drawable.ic_act_uninvite_friends);
                    }
                }
                //橘活动
                if (!TextUtils.isEmpty(actDetailInfo.getHttpurl())) {
                    resetJujuLayout();
                    separatorLine1.setVisibility(View.GONE);
                    operationButton4.setVisibility(View.GONE);
                }
                break;

            // Pending review: button 4 is hidden and 邀请朋友 moves onto button 3; onClick routes by
            // text, so the invite still works from the other button.
            case 7://报名待审核，未开始
                if (rightButton != null) {
                    rightButton.setVisibility(View.VISIBLE);
                }
                statusText = "未开始";
                actStatusText.setText("未开始");
                statusIcon = R.drawable.ic_activity_status_pending;
                checkoutLayout.setVisibility(View.GONE);
                operationLayout.setVisibility(View.VISIBLE);
                operationButton1.setVisibility(View.GONE);
                operationButton2.setVisibility(View.VISIBLE);
                operationButton3.setVisibility(View.VISIBLE);
                operationButton4.setVisibility(View.GONE);
                operationButton2.setText("分享");
                operationButton3.setText("邀请朋友");
                operationButton2.setTextColor(getResources().getColor(R.color.act_operating_button_green));
                operationButton3.setTextColor(getResources().getColor(R.color.act_operating_button_green));
                groupChatLayout.setVisibility(View.GONE);
                if (applyButton != null) {
                    // Disabled while the review is pending, so the host button cannot send a
                    // second enrolment.
                    applyButton.setText("待审核");
                    applyButton.setTextColor(Color.WHITE);
                    applyButton.setEnabled(false);
                    applyButton.setBackgroundColor(getResources().getColor(R.color.act_finish));
                }

                if (actDetailInfo.getActstatus() == 2) {//已结束
                    operationLayout.setVisibility(View.GONE);
                    if (applyButton != null) {
                        applyButton.setEnabled(false);
                        applyButton.setText("已结束");
                        applyButton.setTextColor(Color.WHITE);
                        applyButton.setBackgroundColor(getResources().getColor(R.color.act_finish));
                    }

                    if (actDetailInfo.getActstatus() == 2 && inviteFriendsLinearLayout != null) {//已结束
                        inviteFriendsLinearLayout.setEnabled(false);
                        inviteFriendsLinearLayout.setBackgroundColor(getResources().getColor(R.color.act_finish));
                        inviteFriendsTextView.setTextColor(getResources().getColor(R.color.white));
                        inviteFriendsImageView.setImageResource(R.drawable.ic_act_uninvite_friends);
                    }
                }
                //橘活动
                if (!TextUtils.isEmpty(actDetailInfo.getHttpurl())) {
                    resetJujuLayout();
                    separatorLine1.setVisibility(View.GONE);
                    operationButton4.setVisibility(View.GONE);
                }
                break;

            // Approved and in progress: same buttons as state 5 with the in-progress icon and
            // text.
            case 8://报名已通过，进行中
                if (rightButton != null) {
                    rightButton.setVisibility(View.VISIBLE);
                }
                statusText = "进行中";
                statusIcon = R.drawable.ic_activity_status_doing;
                actStatusText.setText("进行中");
                checkoutLayout.setVisibility(View.GONE);
                operationLayout.setVisibility(View.VISIBLE);
                operationButton1.setVisibility(View.GONE);
                operationButton2.setVisibility(View.VISIBLE);
                operationButton3.setVisibility(View.VISIBLE);
                operationButton4.setVisibility(View.VISIBLE);
                operationButton2.setText("分享");
                operationButton3.setText("取消报名");
                operationButton4.setText("邀请朋友");
                operationButton2.setTextColor(getResources().getColor(R.color.act_operating_button_green));
                operationButton3.setTextColor(getResources().getColor(R.color.default_gray));
                operationButton4.setTextColor(getResources().getColor(R.color.act_operating_button_green));
                if (applyButton != null) {
                    applyButton.setText("取消报名");
                    applyButton.setTextColor(getResources().getColor(R.color.get_code));
                    applyButton.setEnabled(true);
                    applyButton.setBackgroundColor(getResources().getColor(R.color.cancel_registration));
                }
                groupChatLayout.setVisibility(View.VISIBLE);
                //橘活动
                if (!TextUtils.isEmpty(actDetailInfo.getHttpurl())) {
                    resetJujuLayout();
                    separatorLine1.setVisibility(View.GONE);
                    operationButton4.setVisibility(View.GONE);
                }
                break;

            // Pending while in progress: the host button is disabled, but button 3 still offers
            // 取消报名.
            case 9://报名待审核，进行中
                if (rightButton != null) {
                    rightButton.setVisibility(View.INVISIBLE);
                }
                statusText = "进行中";
                statusIcon = R.drawable.ic_activity_status_doing;
                actStatusText.setText("进行中");
                checkoutLayout.setVisibility(View.GONE);
                operationButton1.setVisibility(View.GONE);
                operationButton2.setVisibility(View.VISIBLE);
                operationButton3.setVisibility(View.VISIBLE);
                operationButton4.setVisibility(View.VISIBLE);
                operationButton2.setText("分享");
                operationButton3.setText("取消报名");
                operationButton4.setText("邀请朋友");
                operationButton2.setTextColor(getResources().getColor(R.color.act_operating_button_green));
                operationButton3.setTextColor(getResources().getColor(R.color.default_gray));
                operationButton4.setTextColor(getResources().getColor(R.color.act_operating_button_green));
                if (applyButton != null) {
                    applyButton.setEnabled(false);
                    applyButton.setText("待审核");
                    applyButton.setTextColor(Color.WHITE);
                    applyButton.setBackgroundColor(getResources().getColor(R.color.act_finish));
                }
                groupChatLayout.setVisibility(View.VISIBLE);
                //橘活动
                if (!TextUtils.isEmpty(actDetailInfo.getHttpurl())) {
                    resetJujuLayout();
                    separatorLine1.setVisibility(View.GONE);
                    operationButton4.setVisibility(View.GONE);
                }
                break;

            // Rejected while in progress: button 3 offers 报名 again and the host button stays
            // enabled while showing 不通过.
            case 10://报名未通过，进行中
                if (rightButton != null) {
                    rightButton.setVisibility(View.INVISIBLE);
                }
                statusText = "不通过";
                actStatusText.setText("不通过");
                statusIcon = R.drawable.ic_activity_status_pending;
                checkoutLayout.setVisibility(View.GONE);
                operationLayout.setVisibility(View.VISIBLE);
                operationButton1.setVisibility(View.GONE);
                operationButton2.setVisibility(View.VISIBLE);
                operationButton3.setVisibility(View.VISIBLE);
                operationButton4.setVisibility(View.VISIBLE);
                operationButton2.setText("分享");
                operationButton3.setText("报名");
                operationButton4.setText("邀请朋友");
                operationButton2.setTextColor(getResources().getColor(R.color.act_operating_button_green));
                operationButton3.setTextColor(getResources().getColor(R.color.act_operating_button_red));
                operationButton4.setTextColor(getResources().getColor(R.color.act_operating_button_green));
                if (applyButton != null) {
                    applyButton.setText("不通过");
                    applyButton.setTextColor(Color.WHITE);
                    applyButton.setEnabled(true);
                    applyButton.setBackgroundColor(getResources().getColor(R.color.get_code));
                }
                groupChatLayout.setVisibility(View.GONE);
                if (actDetailInfo.getActstatus() == 2) {//已结束
                    operationLayout.setVisibility(View.GONE);
                    if (applyButton != null) {
                        applyButton.setEnabled(false);
                        applyButton.setText("已结束");
                        applyButton.setTextColor(Color.WHITE);
                        applyButton.setBackgroundColor(getResources().getColor(R.color.act_finish));
                    }

                    if (actDetailInfo.getActstatus() == 2 && inviteFriendsLinearLayout != null) {//已结束
                        inviteFriendsLinearLayout.setEnabled(false);
                        inviteFriendsLinearLayout.setBackgroundColor(getResources().getColor(R.color.act_finish));
                        inviteFriendsTextView.setTextColor(getResources().getColor(R.color.white));
                        inviteFriendsImageView.setImageResource(R.drawable.ic_act_uninvite_friends);
                    }
                }
                //橘活动
                if (!TextUtils.isEmpty(actDetailInfo.getHttpurl())) {
                    resetJujuLayout();
                    separatorLine1.setVisibility(View.GONE);
                    operationButton4.setVisibility(View.GONE);
                }
                break;

            // Enrolled and ended: the row turns into rating controls, with 评分 opening
            // CommentSendActivity and 查看评分 opening CommentGetActivity with the computed average.
            case 11://已报名，已结束
                if (rightButton != null) {
                    rightButton.setVisibility(View.VISIBLE);
                }
                statusText = "已结束";
                statusIcon = R.drawable.ic_activity_status_over;
                actStatusText.setText("已结束");
                checkoutLayout.setVisibility(View.GONE);
                operationLayout.setVisibility(View.VISIBLE);
                operationButton1.setVisibility(View.GONE);
                operationButton2.setVisibility(View.VISIBLE);
                operationButton3.setVisibility(View.VISIBLE);
                operationButton4.setVisibility(View.GONE);
                operationButton2.setText("评分");
                operationButton3.setText("查看评分");
                // flagscore 1 greys out and disables 评分. Nothing in this class re-enables
                // operationButton2, so after that it stays disabled across later binds of this
                // view.
                if (actDetailInfo.getFlagscore() == 1) {
                    operationButton2.setTextColor(getResources().getColor(R.color.default_gray));
                    operationButton2.setEnabled(false);
                } else {
                    operationButton2.setTextColor(getResources().getColor(R.color.act_operating_button_green));
                }
                operationButton3.setTextColor(getResources().getColor(R.color.act_operating_button_green));
                groupChatLayout.setVisibility(View.VISIBLE);
                //橘活动
                if (!TextUtils.isEmpty(actDetailInfo.getHttpurl())) {
                    resetJujuLayout();
                    separatorLine1.setVisibility(View.GONE);
                    operationButton4.setVisibility(View.GONE);
                }
                // Ended activities always disable the host button, whatever the enrolment state.
                if (applyButton != null) {
                    applyButton.setEnabled(false);
                    applyButton.setText("已结束");
                    applyButton.setTextColor(Color.WHITE);
                    applyButton.setBackgroundColor(getResources().getColor(R.color.act_finish));
                }

                if (actDetailInfo.getActstatus() == 2 && inviteFriendsLinearLayout != null) {//已结束
                    inviteFriendsLinearLayout.setEnabled(false);
                    inviteFriendsLinearLayout.setBackgroundColor(getResources().getColor(R.color.act_finish));
                    inviteFriendsTextView.setTextColor(getResources().getColor(R.color.white));
                    inviteFriendsImageView.setImageResource(R.drawable.ic_act_uninvite_friends);
                }
                break;

            // Owner states 12 to 16 never check httpurl, so the owner does not get the
            // external-activity layout.
            case 12://发起人，进行中
                statusText = "进行中";
                statusIcon = R.drawable.ic_activity_status_doing;
                actStatusText.setText("进行中");
                checkoutLayout.setVisibility(View.GONE);
                operationLayout.setVisibility(View.VISIBLE);
                operationButton1.setVisibility(View.GONE);
                operationButton2.setVisibility(View.VISIBLE);
                operationButton3.setVisibility(View.VISIBLE);
                operationButton4.setVisibility(View.GONE);
                operationButton2.setText("分享");
                operationButton3.setText("邀请朋友");
                operationButton2.setTextColor(getResources().getColor(R.color.act_operating_button_green));
                operationButton3.setTextColor(getResources().getColor(R.color.act_operating_button_green));
                if (applyButton != null) {
                    applyButton.setEnabled(false);
                    // For the owner the host button only displays the status: disabled and
                    // labelled with it.
                    applyButton.setText("进行中");
                    applyButton.setTextColor(Color.WHITE);
                    applyButton.setBackgroundColor(getResources().getColor(R.color.act_status_on_going));
                }
                if (rightButton != null) {
                    rightButton.setVisibility(View.VISIBLE);
                }
                break;

            // Owner and ended: the same rating buttons as state 11.
            case 13://发起人，已结束
                statusText = "已结束";
                statusIcon = R.drawable.ic_activity_status_over;
                actStatusText.setText("已结束");
                checkoutLayout.setVisibility(View.GONE);
                operationLayout.setVisibility(View.VISIBLE);
                operationButton1.setVisibility(View.GONE);
                operationButton2.setVisibility(View.VISIBLE);
                operationButton3.setVisibility(View.VISIBLE);
                operationButton4.setVisibility(View.GONE);
                operationButton2.setText("评分");
                operationButton3.setText("查看评分");
                if (actDetailInfo.getFlagscore() == 1) {
                    operationButton2.setTextColor(getResources().getColor(R.color.default_gray));
                    operationButton2.setEnabled(false);
                } else {
                    operationButton2.setTextColor(getResources().getColor(R.color.act_operating_button_green));
                }
                if (applyButton != null) {
                    applyButton.setEnabled(false);
                    applyButton.setText("已结束");
                    applyButton.setTextColor(Color.WHITE);
                    applyButton.setBackgroundColor(getResources().getColor(R.color.act_finish));
                }

                if (actDetailInfo.getActstatus() == 2 && inviteFriendsLinearLayout != null) {//已结束
                    inviteFriendsLinearLayout.setEnabled(false);
                    inviteFriendsLinearLayout.setBackgroundColor(getResources().getColor(R.color.act_finish));
                    inviteFriendsTextView.setTextColor(getResources().getColor(R.color.white));
                    inviteFriendsImageView.setImageResource(R.drawable.ic_act_uninvite_friends);
                }
                if (rightButton != null) {
                    rightButton.setVisibility(View.VISIBLE);
                }
                break;

            // Owner before start: share and invite only; the host button is disabled and shows the
            // status.
            case 14://发起人，未开始
                statusText = "未开始";
                statusIcon = R.drawable.ic_activity_status_pending;
                actStatusText.setText("未开始");
                checkoutLayout.setVisibility(View.GONE);
                operationLayout.setVisibility(View.VISIBLE);
                operationButton1.setVisibility(View.GONE);
                operationButton2.setVisibility(View.VISIBLE);
                operationButton3.setVisibility(View.VISIBLE);
                operationButton4.setVisibility(View.GONE);
                operationButton2.setText("分享");
                operationButton3.setText("邀请朋友");
                operationButton2.setTextColor(getResources().getColor(R.color.act_operating_button_green));
                operationButton3.setTextColor(getResources().getColor(R.color.act_operating_button_green));
                if (applyButton != null) {
                    applyButton.setEnabled(false);
                    applyButton.setText("未开始");
                    applyButton.setTextColor(Color.WHITE);
                    applyButton.setBackgroundColor(getResources().getColor(R.color.act_status_no_start));
                }
                if (rightButton != null) {
                    rightButton.setVisibility(View.VISIBLE);
                }
                break;

            // Owner states 15 and 16 use their own images instead of the status drawables the
            // other cases use, and hide the operation row and group chat.
            case 15://发起人，审核不通过
                statusText = "不通过";
                actStatusText.setText("不通过");
                statusIcon = R.drawable.image_activity_fail;
                checkoutLayout.setVisibility(View.GONE);
                operationLayout.setVisibility(View.GONE);
                groupChatLayout.setVisibility(View.GONE);
                if (applyButton != null) {
                    applyButton.setEnabled(false);
                    applyButton.setText("不通过");
                    applyButton.setTextColor(Color.WHITE);
                    applyButton.setBackgroundColor(getResources().getColor(R.color.act_status_audit_no_pass));
                }
                if (rightButton != null) {
                    rightButton.setVisibility(View.INVISIBLE);
                }
                break;

            // Owner pending review: the host button is disabled and rightButton is made INVISIBLE.
            case 16://发起人，待审核
                statusText = "待审核";
                actStatusText.setText("待审核");
                statusIcon = R.drawable.image_activity_waiting;
                checkoutLayout.setVisibility(View.GONE);
                operationLayout.setVisibility(View.GONE);
                groupChatLayout.setVisibility(View.GONE);
                if (rightButton != null) {
                    rightButton.setVisibility(View.INVISIBLE);
                }
                if (applyButton != null) {
                    applyButton.setEnabled(false);
                    applyButton.setText("待审核");
                    applyButton.setTextColor(Color.WHITE);
                    applyButton.setBackgroundColor(getResources().getColor(R.color.act_status_wait_audit));
                }
                if (rightButton != null) {
                    rightButton.setVisibility(View.INVISIBLE);
                }
                break;
        }
        operationLayout.setVisibility(View.GONE);

        // refreshViews runs last because it passes statusText and statusIcon, set by the switch
        // above, on to the normal-member view.
        refreshViews();
    }

    /**
     * Fills data-bound views from actDetailInfo, so it must run after the model is set; it also
     * attaches the listeners for praise, follow, head image, message, attention and group chat,
     * which makes those taps work only after the first bind.
     */
    public void refreshViews() {
        actTitleText.setText(actDetailInfo.getActname());
        // Appending an empty string turns the count into text; passing an int to setText would be
        // treated as a string resource id.
        attentionCountText.setText(actDetailInfo.getAttensum() + "");
        praiseCountText.setText(actDetailInfo.getPraisesum() + "");

        // flagpraise 1 selects the after image and any other value the before image; togglePraise
        // applies the same rule after a change.
        if (actDetailInfo.getFlagpraise() == 1) {
            parseImageView.setBackgroundResource(R.drawable.act_detail_parse_after);
        } else {
            parseImageView.setBackgroundResource(R.drawable.act_detail_parse_before);
        }

        if (actDetailInfo.getFlagactatten() == 1) {
            focusImageView.setBackgroundResource(R.drawable.act_detail_focus_on_after);
        } else {
            focusImageView.setBackgroundResource(R.drawable.act_detail_focus_on_before);
        }

        // Any failure in this block, including a null or too-short start time, is caught and
        // printed, and actTimeText keeps its previous text.
        try {
            //yyyy-MM-dd HH:mm:ss 转为 yyyy/MM/dd HH:mm
            String time = actDetailInfo.getActstarttime().trim().replaceFirst("-", "年").replaceFirst("-", "月").substring(5, 16);
            String times[] = time.split(" ");
            // Both ends are converted from yyyy-MM-dd HH:mm:ss to yyyy/MM/dd HH:mm and joined with
            // a hyphen, which drops the seconds.
            actTimeText.setText(DateUtils.convertFormat(actDetailInfo.getActstarttime().trim(), "yyyy-MM-dd HH:mm:ss", "yyyy/MM/dd HH:mm") + "-"
                    + DateUtils.convertFormat(actDetailInfo.getActendtime().trim(), "yyyy-MM-dd HH:mm:ss", "yyyy/MM/dd HH:mm"));
        } catch (Exception e) {
            e.printStackTrace();
        }


        actPlaceText.setText(actDetailInfo.getActplace());
        // localclose 0 shows the unchecked box and any other value the checked one;
        // setLocationCheck rebinds after a change so this image follows.
        checkoutImage.setBackgroundResource(actDetailInfo.getLocalclose() == 0 ? R.drawable.uncheck : R.drawable.check);
        actDetailText.setText(actDetailInfo.getActdetails());

        sexImage = (ImageView) findViewById(R.id.sex_Image);
        sendMsgLayout = (LinearLayout) findViewById(R.id.sendMsgLinearLayout);
        attentionLayout = (LinearLayout) findViewById(R.id.attentionLinearLayout);
        attentionSheText = (TextView) findViewById(R.id.attentionShe);
        attentionNumText = (TextView) findViewById(R.id.attentionNum);
        // The organiser block and its underline are hidden when the current user is the activity's
        // user owner, since the owner needs no follow or message controls for themself.
        if (actDetailInfo.getUserownerid() == MCRPStudentApplication.getCurrentUserId()) {
            captainInfoLayout.setVisibility(GONE);
            captainUnderLine.setVisibility(GONE);
        } else {
            // The layout must contain this id; findViewById returns null otherwise and the next
            // line throws.
            ActDetailFirstView_NormalMember actDetailFirstView_NormalMember = (ActDetailFirstView_NormalMember) findViewById(R.id.actDetailFirstView_NormalMember);
            // The normal-member view takes over the display for everyone else, so the operation
            // row, the detail row and the organiser block are hidden below.
            actDetailFirstView_NormalMember.setActData(actDetailInfo, statusText, statusIcon);
            actDetailFirstView_NormalMember.setVisibility(View.VISIBLE);
            operationLayout.setVisibility(View.GONE);
            detailLayout.setVisibility(View.GONE);
            captainInfoLayout.setVisibility(GONE);
        }
        nameText.setText(actDetailInfo.getUsername());
        // usersex 0 and 1 pick an icon, and any other value makes the icon INVISIBLE, which keeps
        // its space in the row.
        if (actDetailInfo.getUsersex() == 0) {
            sexImage.setBackgroundResource(R.drawable.ic_member_female);
        } else if (actDetailInfo.getUsersex() == 1) {
            sexImage.setBackgroundResource(R.drawable.ic_member_male);
        } else {
            sexImage.setVisibility(View.INVISIBLE);
        }
        // Attached on every bind; setting the same listener again just replaces it.
        headImage.setOnClickListener(this);
        parseImageView.setOnClickListener(this);
        focusImageView.setOnClickListener(this);
        sendMsgLayout.setOnClickListener(this);
        attentionLayout.setOnClickListener(this);
        if (actDetailInfo.getFlagatten() == 1) {
            attentionSheText.setTextColor(getResources().getColor(R.color.has_atten));
            attentionNumText.setTextColor(getResources().getColor(R.color.has_atten));
        } else {
            attentionSheText.setTextColor(getResources().getColor(R.color.blue));
            attentionNumText.setTextColor(getResources().getColor(R.color.blue));
        }
        // attentionNumText carries the closing bracket that pairs with the one at the end of this
        // label, so the two views read as one bracketed count.
        attentionSheText.setText(actDetailInfo.getFlagatten() == 1 ? "已关注(" : "关注TA(");
        attentionNumText.setText(actDetailInfo.getUserattensum() + ")");
        groupChatLayout.setOnClickListener(this);

        if (!TextUtils.isEmpty(actDetailInfo.getActpic())) {
            // Only the first entry of a comma-separated picture list is shown.
            String actPic = actDetailInfo.getActpic().split(",")[0];
            // Success with a bitmap shows it cropped; a null bitmap or a load failure falls back
            // to the bundled default, so the slot is never left empty after a load.
            ImageLoader.getInstance().displayImage(actPic, actIcon, ImageOptions.defaultOptions(), new SimpleImageLoadingListener() {
                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                    actIcon.setScaleType(ImageView.ScaleType.CENTER_CROP);
                    if (loadedImage != null) {
                        actIcon.setImageBitmap(loadedImage);
                    } else {
                        loadDefaultActImage();
                    }
                }

                @Override
                public void onLoadingFailed(String imageUri, View view, com.nostra13.universalimageloader.core.assist.FailReason failReason) {
                    loadDefaultActImage();
                }
            });
        } else {
            loadDefaultActImage();
        }

        // An empty usericon loads nothing, so headImage keeps whatever it showed before.
        if (!TextUtils.isEmpty(actDetailInfo.getUsericon())) {
            ImageLoader.getInstance().displayImage(actDetailInfo.getUsericon(), headImage, MCRPStudentApplication.getInstance().getHeadBgOptions());
        }
    }

    private void loadDefaultActImage() {
        // Synchronous load from assets, decoded to fit a 400 by 400 target, so the decode runs on
        // whichever thread calls this method.
        Bitmap bitmap = ImageLoader.getInstance().loadImageSync("assets://ic_act_default_big.png", new com.nostra13.universalimageloader.core.assist.ImageSize(400, 400));
        actIcon.setScaleType(ImageView.ScaleType.CENTER_CROP);
        actIcon.setImageBitmap(bitmap);
    }

    /**
     * Public so the host can forward a scanned code: the raw text is reduced by parseQrContent and
     * sent with the user id and session key. Success and rejection both toast the server message
     * and change no local state.
     */
    public void checkOut(long actid,String dimencodestr) {
        String vnum = QrCodeUtils.parseQrContent(dimencodestr);
        // The dialog opens before the request is queued, and the cancel, failure and success
        // callbacks all close it.
        LoadingDialog.show(context, "正在签退...");
        ApiClient.getInstance().signOutActivity(MCRPStudentApplication.getCurrentUserId(), MCRPStudentApplication.getInstance().getSessionKey(),
                actid,
                vnum,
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
                    public void onFailure(com.lidroid.xutils.exception.HttpException error, String msg) {
                        // Failures are only logged; no toast tells the user the request failed.
                        com.lidroid.xutils.util.LogUtils.i("ExceptionCode : " + error.getExceptionCode() + "; msg : " + msg);
                        LoadingDialog.dismissDialog();
                    }

                    @Override
                    public void onSuccess(com.lidroid.xutils.http.ResponseInfo<String> responseInfo) {
                        com.lidroid.xutils.util.LogUtils.i("enterAct : " + responseInfo.result);
                        // A null or empty body skips parsing and the toast, but the dialog is
                        // still closed below.
                        if (responseInfo != null && !TextUtils.isEmpty(responseInfo.result)) {
                            JsonStatus jsonStatus = com.alibaba.fastjson.JSON.parseObject(responseInfo.result, JsonStatus.class);
                            if (jsonStatus.getStatus().equals("1")) {
                                // Both branches toast the server's message; status "1" is the
                                // success value the other methods act on.
                                ToastUtil.showDefaultToast(context, jsonStatus.getMessage(), Toast.LENGTH_SHORT);
                            } else {
                                ToastUtil.showDefaultToast(context, jsonStatus.getMessage(), Toast.LENGTH_SHORT);
                            }
                        }
                        LoadingDialog.dismissDialog();
                    }
                }
        );
    }

    /**
     * Check-in counterpart of checkOut with the same flow; only the API call and dialog text
     * differ.
     */
    public void checkIn(long actid,String dimencodestr) {
        String vnum = QrCodeUtils.parseQrContent(dimencodestr);
        LoadingDialog.show(context, "正在签到...");
        // Sends the parsed code as vnum with the user id, session key and activity id.
        ApiClient.getInstance().signInActivity(MCRPStudentApplication.getCurrentUserId(), MCRPStudentApplication.getInstance().getSessionKey(),
                actid,
                vnum,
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
                    public void onFailure(com.lidroid.xutils.exception.HttpException error, String msg) {
                        com.lidroid.xutils.util.LogUtils.i("ExceptionCode : " + error.getExceptionCode() + "; msg : " + msg);
                        LoadingDialog.dismissDialog();
                    }

                    @Override
                    public void onSuccess(com.lidroid.xutils.http.ResponseInfo<String> responseInfo) {
                        com.lidroid.xutils.util.LogUtils.i("enterAct : " + responseInfo.result);
                        if (responseInfo != null && !TextUtils.isEmpty(responseInfo.result)) {
                            JsonStatus jsonStatus = com.alibaba.fastjson.JSON.parseObject(responseInfo.result, JsonStatus.class);
                            if (jsonStatus.getStatus().equals("1")) {
                                ToastUtil.showDefaultToast(context, jsonStatus.getMessage(), Toast.LENGTH_SHORT);
                            } else {
                                ToastUtil.showDefaultToast(context, jsonStatus.getMessage(), Toast.LENGTH_SHORT);
                            }
                        }
                        // Closing here covers both the parsed and the empty-body outcomes.
                        LoadingDialog.dismissDialog();
                    }
                }
        );
    }


    /**
     * Sends the enrolment request. Button 3 is disabled first so a second tap cannot start another
     * request, and the cancel, failure and success callbacks each re-enable it.
     */
    private void enrollAct(final long actid, String fillcontent, final Dialog dialog) {
        operationButton3.setEnabled(false);
        ApiClient.getInstance().enterActivity(MCRPStudentApplication.getCurrentUserId(), MCRPStudentApplication.getInstance().getSessionKey(),
                actid,
                "",
                new com.lidroid.xutils.http.callback.RequestCallBack<String>() {
                    @Override
                    public void onStart() {
                        super.onStart();
                        // The dialog opens in onStart, when the request is about to run, rather
                        // than before the call as in checkIn.
                        LoadingDialog.show(context, "正在报名...");
                    }

                    @Override
                    public void onCancelled() {
                        super.onCancelled();
                        LoadingDialog.dismissDialog();
                        operationButton3.setEnabled(true);
                    }

                    @Override
                    public void onFailure(com.lidroid.xutils.exception.HttpException error, String msg) {
                        com.lidroid.xutils.util.LogUtils.i("ExceptionCode : " + error.getExceptionCode() + "; msg : " + msg);
                        LoadingDialog.dismissDialog();
                        operationButton3.setEnabled(true);
                    }

                    @Override
                    public void onSuccess(com.lidroid.xutils.http.ResponseInfo<String> responseInfo) {
                        com.lidroid.xutils.util.LogUtils.i("enterAct : " + responseInfo.result);
                        if (responseInfo != null && !TextUtils.isEmpty(responseInfo.result)) {
                            JsonStatus jsonStatus = com.alibaba.fastjson.JSON.parseObject(responseInfo.result, JsonStatus.class);
                            if (jsonStatus.getStatus().equals("1")) {
                                ToastUtil.showDefaultToast(context, jsonStatus.getMessage(), Toast.LENGTH_SHORT);
                                // On success enter becomes 1 locally. With regcheckstatus 0 the
                                // enrolment counts as approved: reg_pass_status is set to 1 and
                                // the host button offers cancelling; otherwise the button is
                                // disabled and shows pending review.
                                actDetailInfo.setEnter(1);
                                if (actDetailInfo.getRegcheckstatus() == 0) {
                                    actDetailInfo.setReg_pass_status(1);
                                    applyButton.setText("取消报名");
                                    applyButton.setTextColor(getResources().getColor(R.color.get_code));
                                    applyButton.setEnabled(true);
                                    applyButton.setBackgroundColor(getResources().getColor(R.color.cancel_registration));
                                } else {
                                    applyButton.setEnabled(false);
                                    applyButton.setText("待审核");
                                    applyButton.setTextColor(Color.WHITE);
                                    applyButton.setBackgroundColor(getResources().getColor(R.color.act_finish));
                                }
                                // Only immediate approvals add the user to the member list and the
                                // local database.
                                if (actDetailInfo.getRegcheckstatus() == 0) {
                                    //更新本地数据库
                                    joinAsMember();
                                }
                                // NewJoinActAction is broadcast with no extras, for any receiver
                                // that tracks the user's enrolments.
                                Intent intent = new Intent();
                                intent.setAction("NewJoinActAction");
                                context.sendBroadcast(intent);
                            } else {
                                ToastUtil.showDefaultToast(context, jsonStatus.getMessage(), Toast.LENGTH_SHORT);
                            }
                        }
                        LoadingDialog.dismissDialog();
                        // Re-enabled after the dialog closes, on success as well as on rejection.
                        operationButton3.setEnabled(true);
                    }
                }
        );
    }


    /**
     * On success sets actstatus to 1 and rebinds through the handler so the screen moves to the
     * in-progress state, then broadcasts NewCreateActAction.
     */
    private void startAct(final long actid) {
        ApiClient.getInstance().startActivity(MCRPStudentApplication.getCurrentUserId(), MCRPStudentApplication.getInstance().getSessionKey(),
                actid,
                new com.lidroid.xutils.http.callback.RequestCallBack<String>() {
                    @Override
                    public void onStart() {
                        super.onStart();
                        LoadingDialog.show(context, "正在启动活动...");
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
                    public void onSuccess(com.lidroid.xutils.http.ResponseInfo<String> responseInfo) {
                        com.lidroid.xutils.util.LogUtils.i("enterAct : " + responseInfo.result);
                        if (responseInfo != null && !TextUtils.isEmpty(responseInfo.result)) {
                            JsonStatus jsonStatus = com.alibaba.fastjson.JSON.parseObject(responseInfo.result, JsonStatus.class);
                            if (jsonStatus.getStatus().equals("1")) {
                                ToastUtil.showDefaultToast(context, jsonStatus.getMessage(), Toast.LENGTH_SHORT);
                                actDetailInfo.setActstatus(1);
                                // Message 0 makes handleMessage call bindActDetail with the
                                // updated model on the handler's thread.
                                handler.sendEmptyMessage(0);
                                Intent intent = new Intent();
                                intent.setAction("NewCreateActAction");
                                context.sendBroadcast(intent);
                            } else {
                                ToastUtil.showDefaultToast(context, jsonStatus.getMessage(), Toast.LENGTH_SHORT);
                            }
                        }
                        LoadingDialog.dismissDialog();
                    }
                }
        );

    }

    /**
     * End counterpart of startAct: on success actstatus becomes 2, and the rebind lands the owner
     * in state 13.
     */
    private void endAct(final long actid) {
        ApiClient.getInstance().endActivity(MCRPStudentApplication.getCurrentUserId(), MCRPStudentApplication.getInstance().getSessionKey(),
                actid,
                new com.lidroid.xutils.http.callback.RequestCallBack<String>() {
                    @Override
                    public void onStart() {
                        super.onStart();
                        LoadingDialog.show(context, "正在结束活动...");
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
                    public void onSuccess(com.lidroid.xutils.http.ResponseInfo<String> responseInfo) {
                        com.lidroid.xutils.util.LogUtils.i("enterAct : " + responseInfo.result);
                        if (responseInfo != null && !TextUtils.isEmpty(responseInfo.result)) {
                            JsonStatus jsonStatus = com.alibaba.fastjson.JSON.parseObject(responseInfo.result, JsonStatus.class);
                            if (jsonStatus.getStatus().equals("1")) {
                                ToastUtil.showDefaultToast(context, jsonStatus.getMessage(), Toast.LENGTH_SHORT);
                                actDetailInfo.setActstatus(2);
                                handler.sendEmptyMessage(0);
                                Intent intent = new Intent();
                                intent.setAction("NewCreateActAction");
                                // The same NewCreateActAction as start and cancel, so receivers
                                // learn only that the user's created activities changed.
                                context.sendBroadcast(intent);
                            } else {
                                ToastUtil.showDefaultToast(context, jsonStatus.getMessage(), Toast.LENGTH_SHORT);
                            }
                        }
                        LoadingDialog.dismissDialog();
                    }
                }
        );

    }

    /**
     * Created in a field initializer with the no-argument constructor, so it runs on the looper of
     * the thread that builds the view. Message 0 rebinds, 1 opens the main screen flagged to drop
     * this activity and finishes the host, and 2 redraws the organiser follow state and broadcasts
     * it.
     */
    Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    bindActDetail(actDetailInfo);
                    break;
                case 1: {
                    // The main screen gets deleteAct and the activity id as extras so it can
                    // remove the entry.
                    Intent intent = new Intent(context, MCRPStudentMainActivity.class);
                    intent.putExtra("deleteAct", true);
                    intent.putExtra("actid", actDetailInfo.getId());
                    context.startActivity(intent);
                    ((Activity) context).finish();
                    MCRPStudentApplication.getInstance().applyRightTransition((Activity) context);
                    break;
                }
                case 2: {
                    // Same colour and text rule as refreshViews and AttentionReceiver, applied
                    // after toggleAttention changes the flag.
                    if (actDetailInfo.getFlagatten() == 1) {
                        attentionSheText.setTextColor(getResources().getColor(R.color.has_atten));
                        attentionNumText.setTextColor(getResources().getColor(R.color.has_atten));
                    } else {
                        attentionSheText.setTextColor(getResources().getColor(R.color.blue));
                        attentionNumText.setTextColor(getResources().getColor(R.color.blue));
                    }
                    attentionSheText.setText(actDetailInfo.getFlagatten() == 1 ? "已关注(" : "关注TA(");
                    attentionNumText.setText(actDetailInfo.getUserattensum() + "");
                    // Broadcasts the new flag and count with ownerid as the user id; receivers act
                    // on it only when that id equals their activity's userownerid.
                    sendAttentionBroadcast(actDetailInfo.getOwnerid(), actDetailInfo.getFlagatten(), actDetailInfo.getUserattensum());
                    break;
                }
                default:
                    break;
            }
        }
    };

    /**
     * Deletes the activity on the server. On success it removes the cached rows locally, posts
     * message 1, broadcasts NewCreateActAction, and finishes the host with RESULT_OK itself.
     * Database errors are printed and do not stop the rest of the success path.
     */
    private void cancelAct(final long actid) {
        ApiClient.getInstance().deleteActivity(MCRPStudentApplication.getCurrentUserId(), MCRPStudentApplication.getInstance().getSessionKey(),
                actid,
                new com.lidroid.xutils.http.callback.RequestCallBack<String>() {
                    @Override
                    public void onStart() {
                        super.onStart();
                        LoadingDialog.show(context, "正在取消活动...");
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
                    public void onSuccess(com.lidroid.xutils.http.ResponseInfo<String> responseInfo) {
                        com.lidroid.xutils.util.LogUtils.i("enterAct : " + responseInfo.result);
                        if (responseInfo != null && !TextUtils.isEmpty(responseInfo.result)) {
                            JsonStatus jsonStatus = com.alibaba.fastjson.JSON.parseObject(responseInfo.result, JsonStatus.class);
                            if (jsonStatus.getStatus().equals("1")) {
                                ToastUtil.showDefaultToast(context, jsonStatus.getMessage(), Toast.LENGTH_SHORT);
                                try {
                                    // Removes this user's cached list entry of type 1 for the
                                    // activity, then the detail row by id alone.
                                    MCRPStudentApplication.getUserDb().delete(ActSimpleInfo.class,
                                            WhereBuilder.b("ownerid", "=", MCRPStudentApplication.getCurrentUserId())
                                                    .and("type", "=", 1)
                                                    .and("id", "=", actid));

                                    MCRPStudentApplication.getUserDb().delete(ActDetailInfo.class, WhereBuilder.b("id", "=", actid));
                                } catch (com.lidroid.xutils.exception.DbException b) {
                                    b.printStackTrace();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                // Message 1 is handled later on the handler's thread, after the
                                // setResult and finish calls below have already run in this
                                // callback.
                                handler.sendEmptyMessage(1);
                                Intent intent = new Intent();
                                intent.setAction("NewCreateActAction");
                                context.sendBroadcast(intent);

                                // The result carries Del_Type and Act_Id so the screen that
                                // started this one for a result can tell which activity was
                                // deleted.
                                Intent result = new Intent();
                                result.putExtra("Del_Type", "Del_Act");
                                result.putExtra("Act_Id", actid);
                                ((Activity) context).setResult(Activity.RESULT_OK, result);
                                ((Activity) context).finish();
                                MCRPStudentApplication.getInstance().applyRightTransition((Activity) context);
                            } else {
                                ToastUtil.showDefaultToast(context, jsonStatus.getMessage(), Toast.LENGTH_SHORT);
                            }
                        }
                        LoadingDialog.dismissDialog();
                    }
                }
        );

    }

    /**
     * Leaves the activity on the server; button 3 is disabled for the duration, as in enrollAct.
     * On success the model is reset to not enrolled with reg_pass_status 0, the host button offers
     * enrolment again, the user is removed from members and the local database, and
     * NewJoinActAction is broadcast.
     */
    private void cancelSignUp(final long actid) {
        operationButton3.setEnabled(false);
        ApiClient.getInstance().exitActivity(MCRPStudentApplication.getCurrentUserId(), MCRPStudentApplication.getInstance().getSessionKey(),
                actid,
                new com.lidroid.xutils.http.callback.RequestCallBack<String>() {
                    @Override
                    public void onStart() {
                        super.onStart();
                        LoadingDialog.show(context, "正在取消报名...");
                    }

                    @Override
                    public void onCancelled() {
                        super.onCancelled();
                        LoadingDialog.dismissDialog();
                        operationButton3.setEnabled(true);
                    }

                    @Override
                    public void onFailure(com.lidroid.xutils.exception.HttpException error, String msg) {
                        com.lidroid.xutils.util.LogUtils.i("ExceptionCode : " + error.getExceptionCode() + "; msg : " + msg);
                        LoadingDialog.dismissDialog();
                        operationButton3.setEnabled(true);
                    }

                    @Override
                    public void onSuccess(com.lidroid.xutils.http.ResponseInfo<String> responseInfo) {
                        com.lidroid.xutils.util.LogUtils.i("enterAct : " + responseInfo.result);
                        if (responseInfo != null && !TextUtils.isEmpty(responseInfo.result)) {
                            JsonStatus jsonStatus = com.alibaba.fastjson.JSON.parseObject(responseInfo.result, JsonStatus.class);
                            if (jsonStatus.getStatus().equals("1")) {
                                ToastUtil.showDefaultToast(context, jsonStatus.getMessage(), Toast.LENGTH_SHORT);
                                // The view is not rebound here, so the operation buttons keep
                                // their labels until the next bindActDetail.
                                actDetailInfo.setEnter(0);
                                actDetailInfo.setReg_pass_status(0);
                                applyButton.setText("我要报名");
                                applyButton.setTextColor(Color.WHITE);
                                applyButton.setEnabled(true);
                                applyButton.setBackgroundColor(getResources().getColor(R.color.get_code));
                                //更新本地数据库
                                removeSelfFromMembers();
                                Intent intent = new Intent();
                                intent.setAction("NewJoinActAction");
                                context.sendBroadcast(intent);
                            } else {
                                ToastUtil.showDefaultToast(context, jsonStatus.getMessage(), Toast.LENGTH_SHORT);
                            }
                        }
                        LoadingDialog.dismissDialog();
                        operationButton3.setEnabled(true);
                    }
                }
        );
    }

    /**
     * check is the new localclose value, and onStart picks the dialog text from it. On success the
     * flag is stored and the whole view rebinds, so the checkbox image follows.
     */
    private void setLocationCheck(final long actid, final int check) {
        ApiClient.getInstance().setActivityLocal(MCRPStudentApplication.getCurrentUserId(), MCRPStudentApplication.getInstance().getSessionKey(),
                actid,
                check,
                new com.lidroid.xutils.http.callback.RequestCallBack<String>() {
                    @Override
                    public void onStart() {
                        super.onStart();
                        if (check == 1) {
                            LoadingDialog.show(context, "正在启动位置签退...");
                        } else {
                            LoadingDialog.show(context, "正在取消位置签退...");
                        }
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
                    public void onSuccess(com.lidroid.xutils.http.ResponseInfo<String> responseInfo) {
                        com.lidroid.xutils.util.LogUtils.i("enterAct : " + responseInfo.result);
                        if (responseInfo != null && !TextUtils.isEmpty(responseInfo.result)) {
                            JsonStatus jsonStatus = com.alibaba.fastjson.JSON.parseObject(responseInfo.result, JsonStatus.class);
                            if (jsonStatus.getStatus().equals("1")) {
                                ToastUtil.showDefaultToast(context, jsonStatus.getMessage(), Toast.LENGTH_SHORT);
                                // Stored only once the server accepts, so a rejected change leaves
                                // the checkbox as it was.
                                actDetailInfo.setLocalclose(check);
                                handler.sendEmptyMessage(0);
                            } else {
                                ToastUtil.showDefaultToast(context, jsonStatus.getMessage(), Toast.LENGTH_SHORT);
                            }
                        }
                        LoadingDialog.dismissDialog();
                    }
                }
        );
    }


    /**
     * Target state is 1 minus flagatten, so 0 becomes 1 and 1 becomes 0. The dialog opens before
     * the request. On success the flag and follower count change locally, for example 8 followers
     * become 9 on a follow, and message 2 redraws and broadcasts.
     */
    private void toggleAttention(final long userId) {
        final int isattention = 1 - actDetailInfo.getFlagatten();
        if (isattention == 1) {
            LoadingDialog.show(context, "正在关注...");
        } else {
            LoadingDialog.show(context, "正在取消关注...");
        }
        ApiClient.getInstance().setAttention(MCRPStudentApplication.getCurrentUserId(), MCRPStudentApplication.getInstance().getSessionKey(),
                userId,
                isattention,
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
                    public void onFailure(com.lidroid.xutils.exception.HttpException error, String msg) {
                        com.lidroid.xutils.util.LogUtils.i("ExceptionCode : " + error.getExceptionCode() + "; msg : " + msg);
                        LoadingDialog.dismissDialog();
                    }

                    @Override
                    public void onSuccess(com.lidroid.xutils.http.ResponseInfo<String> responseInfo) {
                        com.lidroid.xutils.util.LogUtils.i("attention : " + responseInfo.result);
                        if (responseInfo != null && !TextUtils.isEmpty(responseInfo.result)) {
                            JsonStatus jsonStatus = com.alibaba.fastjson.JSON.parseObject(responseInfo.result, JsonStatus.class);
                            if (jsonStatus.getStatus().equals("1")) {
                                actDetailInfo.setFlagatten(isattention);
                                // Adjusts the count locally by one instead of reloading it from
                                // the server.
                                actDetailInfo.setUserattensum(isattention == 1 ? actDetailInfo.getUserattensum() + 1 : actDetailInfo.getUserattensum() - 1);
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

    /**
     * Same toggle pattern on flagpraise and praisesum, but the views are updated inline on success
     * rather than through the handler. A rejection toasts only when status is "0"; other statuses
     * close the dialog without a message.
     */
    private void togglePraise() {
        final int flag = 1 - actDetailInfo.getFlagpraise();
        if (flag == 1) {
            LoadingDialog.show(context, "正在点赞...");
        } else {
            LoadingDialog.show(context, "正在取消点赞...");
        }
        ApiClient.getInstance().praiseActivity(actDetailInfo.getId(), MCRPStudentApplication.getCurrentUserId(), MCRPStudentApplication.getInstance().getSessionKey(),
                flag,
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
                    public void onFailure(com.lidroid.xutils.exception.HttpException error, String msg) {
                        com.lidroid.xutils.util.LogUtils.i("ExceptionCode : " + error.getExceptionCode() + "; msg : " + msg);
                        LoadingDialog.dismissDialog();
                    }

                    @Override
                    public void onSuccess(com.lidroid.xutils.http.ResponseInfo<String> responseInfo) {
                        com.lidroid.xutils.util.LogUtils.i("attention : " + responseInfo.result);
                        if (responseInfo != null && !TextUtils.isEmpty(responseInfo.result)) {
                            JsonStatus jsonStatus = com.alibaba.fastjson.JSON.parseObject(responseInfo.result, JsonStatus.class);
                            if (jsonStatus.getStatus().equals("1")) {
                                actDetailInfo.setFlagpraise(flag);
                                if (flag == 1) {
                                    // Example: 5 praises become 6 on a praise and go back to 5 on
                                    // withdrawal.
                                    actDetailInfo.setPraisesum(actDetailInfo.getPraisesum() + 1);
                                } else {
                                    actDetailInfo.setPraisesum(actDetailInfo.getPraisesum() - 1);
                                }
                                if (actDetailInfo.getFlagpraise() == 1) {
                                    parseImageView.setBackgroundResource(R.drawable.act_detail_parse_after);
                                } else {
                                    parseImageView.setBackgroundResource(R.drawable.act_detail_parse_before);
                                }
                                praiseCountText.setText(actDetailInfo.getPraisesum() + "");
                                ToastUtil.showDefaultToast(context, jsonStatus.getMessage(), Toast.LENGTH_SHORT);
                            } else {
                                if (jsonStatus.getStatus().equals("0")) {
                                    ToastUtil.showDefaultToast(context, jsonStatus.getMessage(), Toast.LENGTH_SHORT);
                                }
                            }
                        }
                        LoadingDialog.dismissDialog();
                    }
                });
    }

    //关注
    private void toggleFocus() {
        // Activity follow toggle over flagactatten and attensum, the counts shown at the top by
        // refreshViews; it has the same inline update and silent handling of statuses other than
        // "0".
        final int flag = 1 - actDetailInfo.getFlagactatten();
        if (flag == 1) {
            LoadingDialog.show(context, "正在关注...");
        } else {
            LoadingDialog.show(context, "正在取消关注...");
        }
        ApiClient.getInstance().followActivity(actDetailInfo.getId(), MCRPStudentApplication.getCurrentUserId(), MCRPStudentApplication.getInstance().getSessionKey(),
                flag,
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
                    public void onFailure(com.lidroid.xutils.exception.HttpException error, String msg) {
                        com.lidroid.xutils.util.LogUtils.i("ExceptionCode : " + error.getExceptionCode() + "; msg : " + msg);
                        LoadingDialog.dismissDialog();
                    }

                    @Override
                    public void onSuccess(com.lidroid.xutils.http.ResponseInfo<String> responseInfo) {
                        com.lidroid.xutils.util.LogUtils.i("attention : " + responseInfo.result);
                        if (responseInfo != null && !TextUtils.isEmpty(responseInfo.result)) {
                            JsonStatus jsonStatus = com.alibaba.fastjson.JSON.parseObject(responseInfo.result, JsonStatus.class);
                            if (jsonStatus.getStatus().equals("1")) {
                                actDetailInfo.setFlagactatten(flag);
                                if (flag == 1) {
                                    actDetailInfo.setAttensum(actDetailInfo.getAttensum() + 1);
                                } else {
                                    actDetailInfo.setAttensum(actDetailInfo.getAttensum() - 1);
                                }
                                if (actDetailInfo.getFlagactatten() == 1) {
                                    focusImageView.setBackgroundResource(R.drawable.act_detail_focus_on_after);
                                } else {
                                    focusImageView.setBackgroundResource(R.drawable.act_detail_focus_on_before);
                                }
                                // Only the count and icon are refreshed; the rest of the view is
                                // not rebound.
                                attentionCountText.setText(actDetailInfo.getAttensum() + "");
                                ToastUtil.showDefaultToast(context, jsonStatus.getMessage(), Toast.LENGTH_SHORT);
                            } else {
                                if (jsonStatus.getStatus().equals("0")) {
                                    ToastUtil.showDefaultToast(context, jsonStatus.getMessage(), Toast.LENGTH_SHORT);
                                }
                            }
                        }
                        LoadingDialog.dismissDialog();
                    }
                });
    }

    /**
     * Lets the host hide the operation row without rebinding.
     */
    public void hideOperations() {
        operationLayout.setVisibility(View.GONE);
    }

    /**
     * Shows the external-activity container but hides each of its direct children, then shows the
     * organiser block; because of this order, the organiser block stays visible even if it is one
     * of those children.
     */
    private void resetJujuLayout() {
        jujuActLayout.setVisibility(View.VISIBLE);
        for (int i = 0; i < jujuActLayout.getChildCount(); i++) {
            jujuActLayout.getChildAt(i).setVisibility(View.GONE);
        }
        captainInfoLayout.setVisibility(View.VISIBLE);

    }

    /**
     * Keeps the organiser follow display in sync with broadcasts from any view. Intents about
     * other users return early, and missing extras default to 0. The try block also catches the
     * NullPointerException raised when a broadcast arrives before bindActDetail has set
     * actDetailInfo.
     */
    private class AttentionReceiver extends BroadcastReceiver {
        public void onReceive(Context context, Intent intent) {
            // The registered filter admits only this action, so for intents delivered through that
            // registration the check is always true.
            boolean isAttention = intent.getAction().equals("AttentionUserAction");
            try {
                if (isAttention) {
                    long userId = intent.getLongExtra("userId", 0);
                    // Compares with userownerid, the id this view's attention tap sends to the
                    // server.
                    if (userId != actDetailInfo.getUserownerid()) {
                        return;
                    }
                    int attentionShe = intent.getIntExtra("attentionShe", 0);
                    int attentionNum = intent.getIntExtra("attentionNum", 0);
                    // The broadcast values overwrite the model directly, so the last broadcast
                    // received wins over any earlier local change.
                    actDetailInfo.setFlagatten(attentionShe);
                    actDetailInfo.setUserattensum(attentionNum);
                    if (actDetailInfo.getFlagatten() == 1) {
                        attentionSheText.setTextColor(getResources().getColor(R.color.has_atten));
                        attentionNumText.setTextColor(getResources().getColor(R.color.has_atten));
                    } else {
                        attentionSheText.setTextColor(getResources().getColor(R.color.blue));
                        attentionNumText.setTextColor(getResources().getColor(R.color.blue));
                    }
                    attentionSheText.setText(actDetailInfo.getFlagatten() == 1 ? "已关注(" : "关注TA(");
                    // The closing bracket is appended here, matching refreshViews.
                    attentionNumText.setText(actDetailInfo.getUserattensum() + ")");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
