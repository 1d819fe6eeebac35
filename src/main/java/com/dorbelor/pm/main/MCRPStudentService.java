/*
 * Extends KMsgService so that each incoming message, after the base class handles it, also becomes
 * a status-bar notification. sendNotification works out the text from the message type and body,
 * then calls resolveContactName, loadAvatar, buildContentIntent and showNotification in that
 * order. resolveContactName must run before loadAvatar and before the notifyEnabled check, because
 * it stores the matched ContactCache row in cachedContact and sets notifyEnabled as side effects.
 * Titles and avatars come mostly from the ContactCache table of the user database or from fixed
 * drawables, and some cache misses start an ApiClient request whose result is only saved for later
 * messages. showNotification applies the sound and vibration preferences, with a three-second
 * cooldown driven by a Handler.
 */
package com.dorbelor.pm.main;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.RemoteException;
import android.provider.Settings;
import android.text.TextUtils;

import cn.zenlatra.kmsg.data.KID;
import cn.zenlatra.kmsg.service.KMessage;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.pelnodor.mcrp_student.R;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.message.data.HtmlMessage;
import com.message.service.Contact;
import com.message.service.KMsgService;
import com.message.service.aidl.IChat;
import com.message.ui.CardCellItem;
import com.dorbelor.pm.activity.ActDetailActivity;
import com.dorbelor.pm.activity.CancelAct;
import com.dorbelor.pm.activity.Chat;
import com.dorbelor.pm.activity.FriendInfoActivity;
import com.dorbelor.pm.util.ApiClient;
import com.dorbelor.pm.util.ContactDisplayer;
import com.dorbelor.pm.util.EmojiUtils;
import com.dorbelor.pm.util.UrlUtils;
import com.dorbelor.pm.models.ActDetailInfo;
import com.dorbelor.pm.models.ContactCache;
import com.dorbelor.pm.models.Friend;
import com.dorbelor.pm.models.JsonResultFriend;
import com.dorbelor.pm.models.JsonResultTeam;
import com.dorbelor.pm.models.NotificationMsg;

import java.util.ArrayList;

public class MCRPStudentService extends KMsgService {

    /**
     * Whether the current message may be shown. resolveContactName overwrites it on each lookup
     * path, either from the matched cache row's isMsgNotice or from a per-branch default, and
     * sendNotification reads it afterwards.
     */
    boolean notifyEnabled = true;

    /**
     * Runs the base handling first, then builds one notification for the message. The content text
     * is chosen by message type, while title, avatar, tap target and unread count come from the
     * helper methods below.
     */
    @Override
    public void sendNotification(Contact contact, IChat chat, KMessage kmsg) {
        super.sendNotification(contact, chat, kmsg);
        // Message types 14 and 15 get only the base class handling and never produce a
        // notification here.
        if (kmsg.m_Type == 14 || kmsg.m_Type == 15) {
            return;
        }

        String title = null;
        String content = null;
        Bitmap btm = null;
        if (kmsg.m_Type == 1) {
            // The sender's user id, taken from the contact's KID, decides how the body is read.
            // For ids 20201641, 20201642 and 20201643 it is parsed as a NotificationMsg; for all
            // other senders it is used as plain text.
            long userid = new KID(contact.getKID()).getUserId();
            if (userid == 20201642 || userid == 20201641 || userid == 20201643) {
                NotificationMsg nMsg = new NotificationMsg(kmsg.getMsgBody());
                content = nMsg.getContent();
                // For sender 20201642 with NotificationMsg type 8, the friend uid is passed as a
                // decimal string to ContactDisplayer.loadUser. The content text is already set
                // from the message either way.
                if (userid == 20201642 && nMsg.getType() == 8) {
                    ContactDisplayer cd = new ContactDisplayer();
                    String uuid = "" + nMsg.getFriendUid();
                    cd.loadUser(uuid);
                }else if(userid == 20201641 && nMsg.getType() == 5){
                    try {
                        ContactCache cc = MCRPStudentApplication.getUserDb().findFirst(
                                Selector.from(ContactCache.class)
                                        .where("id", "=", nMsg.getActid())
                                        .and("type", "=", 1)
                        );
                        if (cc != null) {
                            cc.setSheflagatten(1);
                            MCRPStudentApplication.getUserDb().update(cc, new String[0]);
                        }
                    } catch (DbException e) {
                        e.printStackTrace();
                    }
                }
            } else {
                // The body is assigned before the emoji replacement, so a failing replacement
                // still leaves the raw body as the content.
                content = kmsg.getMsgBody();
                try {
                    content = EmojiUtils.replaceEmojiText(this,content);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } else if (kmsg.m_Type == 8) {
            // Type 8 messages are parsed as HtmlMessage cards, and the first card's title becomes
            // the text. With no cards, or for any other type, KMessage's description string for
            // the type is used.
            HtmlMessage hm = new HtmlMessage();
            hm.parseKMessage(kmsg);
            ArrayList<CardCellItem> stacks = hm.mStacks;
            if (stacks != null && stacks.size() != 0) {
                content = stacks.get(0).mTitle;
            } else {
                content = KMessage.getMessageTypeDesString(kmsg.getMsgType());
            }
        } else {
            content = KMessage.getMessageTypeDesString(kmsg.getMsgType());
        }
        // The notification id is the group id for group chats and the contact id otherwise. A
        // newer message in the same conversation therefore replaces the earlier notification
        // instead of adding one; for example, group 12 always posts under id 12.
        int id;
        if(contact.getGroupId() > 0){
            id = contact.getGroupId();
        }else{
            id = contact.getID();
        }
        // resolveContactName must run first. It stores the matched row in cachedContact, which is
        // passed on here, and sets notifyEnabled, which is checked below.
        title = resolveContactName(contact);
        btm = loadAvatar(contact,cachedContact);

        PendingIntent intent = buildContentIntent(chat,title,contact.getKID(),kmsg.getMsgBody());
        // Unread count shown on the notification; it stays 0 if the remote chat call throws
        // RemoteException.
        int number = 0;
        try {
            number = chat.getUnreadMessageCount();
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        if (notifyEnabled) {
            // Sound and vibration default to on when the preference keys isVoice and isVibrate
            // were never written.
            SharedPreferences settings = MCRPStudentApplication.getInstance().getPreferences();
            boolean isVoice = settings.getBoolean("isVoice", true);
            boolean isVibrate = settings.getBoolean("isVibrate", true);
            showNotification(isVoice,isVibrate,intent,id,title,content,btm,number);
        }
    }

    /**
     * Finds the title for a contact and sets cachedContact and notifyEnabled as side effects.
     * Group chats look up ContactCache type 2 by group id, user ids above 20000000 look up type 3,
     * and lower ids look up type 1. Where an uncached id triggers a server request, the reply only
     * saves a ContactCache row for later messages, and this call returns a fixed placeholder
     * title. A DbException leaves the title null and both fields as they were.
     */
    private String resolveContactName(Contact contact){
        String title = null;
        try {
            if (contact.getGroupId() > 0) {
                cachedContact = MCRPStudentApplication.getUserDb().findFirst(
                        Selector.from(ContactCache.class)
                                .where("id", "=", contact.getGroupId())
                                .and("type", "=", 2));
                if (cachedContact != null) {
                    title = cachedContact.getName();
                    notifyEnabled = cachedContact.isMsgNotice();
                } else {
                    // An uncached group gets a null title but is still allowed to notify.
                    notifyEnabled = true;
                }
            } else {
                long userid = new KID(contact.getKID()).getUserId();
                if (userid > 20000000) {
                    // These five ids fall back to ContactDisplayer.createSystemContact for a name
                    // when no type-3 row exists, so no server request is made for them.
                    if (userid == 20201630 || userid == 20100001 || userid == 20201642 || userid == 20201641 || userid == 20201643) {
                        cachedContact = MCRPStudentApplication.getUserDb().findFirst(
                                Selector.from(ContactCache.class)
                                        .where("id", "=", userid)
                                        .and("type", "=", 3));
                        if (cachedContact != null) {
                            title = cachedContact.getName();
                            notifyEnabled = cachedContact.isMsgNotice();
                        } else {
                            title = ContactDisplayer.createSystemContact(this, new KID(contact.getKID()).getUserId()).getName();
                            notifyEnabled = true;
                        }
                    } else {
                        cachedContact = MCRPStudentApplication.getUserDb().findFirst(
                                Selector.from(ContactCache.class)
                                        .where("id", "=", userid)
                                        .and("type", "=", 3));
                        if (cachedContact != null) {
                            title = cachedContact.getName();
                            notifyEnabled = cachedContact.isMsgNotice();
                        } else {
                            // Other ids above 20000000 with no cached row trigger getDeptInfo. The
                            // current notification still gets the fixed title below and is allowed
                            // to show.
                            ApiClient.getInstance().getDeptInfo(MCRPStudentApplication
                                            .getCurrentUserId(), MCRPStudentApplication.getInstance().getSessionKey(), userid,
                                    new RequestCallBack<String>() {
                                        @Override
                                        public void onFailure(HttpException httpException, String strMsg) {
                                        }

                                        @Override
                                        public void onSuccess(com.lidroid.xutils.http.ResponseInfo<String> stringResponseInfo) {
                                            if (stringResponseInfo != null && !TextUtils.isEmpty(stringResponseInfo.result)) {
                                                // The reply is mapped into JsonResultTeam. Only
                                                // status "1" with data is cached, and only a
                                                // DbException from the save is caught and printed.
                                                JsonResultTeam jr = com.alibaba.fastjson.JSON.parseObject(stringResponseInfo.result, JsonResultTeam.class);
                                                if (jr.getStatus().equals("1") && jr.getData() != null) {
                                                    try {
                                                        ContactCache cc = new ContactCache(jr.getData());
                                                        MCRPStudentApplication.getUserDb().saveBindingId(cc);
                                                    } catch (DbException e) {
                                                        e.printStackTrace();
                                                    }
                                                }
                                            }
                                        }
                                    });
                            title = "公告信息";
                            notifyEnabled = true;
                        }
                    }
                } else {
                    // User ids up to 20000000 are looked up as type-1 rows keyed by user id.
                    cachedContact = MCRPStudentApplication.getUserDb().findFirst(
                            Selector.from(ContactCache.class)
                                    .where("id", "=", userid)
                                    .and("type", "=", 1));
                    if (cachedContact != null) {
                        title = cachedContact.getName();
                        notifyEnabled = cachedContact.isMsgNotice();
                    } else {
                        // Uncached users trigger getUserSimpleInfo. A reply with status "1" and
                        // data is stored as a ContactCache row, so a later message from the same
                        // user finds both a name and a notice setting.
                        ApiClient.getInstance().getUserSimpleInfo(MCRPStudentApplication.getCurrentUserId(), MCRPStudentApplication.getInstance().getSessionKey(),
                                userid, new RequestCallBack<String>() {
                                    @Override
                                    public void onFailure(HttpException httpException, String strMsg) {
                                    }

                                    @Override
                                    public void onSuccess(com.lidroid.xutils.http.ResponseInfo<String> stringResponseInfo) {
                                        if (stringResponseInfo != null && !TextUtils.isEmpty(stringResponseInfo.result)) {
                                            JsonResultFriend jr = com.alibaba.fastjson.JSON.parseObject(stringResponseInfo.result, JsonResultFriend.class);
                                            if (jr.getStatus().equals("1") && jr.getData() != null) {
                                                try {
                                                    ContactCache cc = new ContactCache(jr.getData());
                                                    MCRPStudentApplication.getUserDb().saveBindingId(cc);
                                                } catch (DbException e) {
                                                    e.printStackTrace();
                                                }
                                            }
                                        }
                                    }
                                }
                        );
                        title = "未知信息";
                        // With notifyEnabled false, the first message from an uncached user
                        // produces no notification. Only later messages, once the cache row is
                        // saved, can show one.
                        notifyEnabled = false;
                    }
                }
            }
        } catch (DbException e) {
            e.printStackTrace();
        }
        return title;
    }

    /**
     * Cache row found by the most recent resolveContactName call, or null when none matched;
     * sendNotification hands it to loadAvatar.
     */
    ContactCache cachedContact;
    /**
     * Picks the large icon. Groups use the cached icon URL, prefixed with the API base URL when it
     * is relative, or else the group drawable. Single contacts use fixed drawables for the listed
     * system ids, the announcement drawable for other ids above 20000000, and otherwise the cached
     * icon or the default head. The specific ids are tested before the above-20000000 check
     * because every one of them exceeds it. ImageLoader.loadImageSync blocks the calling thread
     * while it loads.
     */
    public Bitmap loadAvatar(Contact contact,ContactCache cachedContact) {
        Bitmap btm = null;
        if(contact.getGroupId() > 0){
            if (cachedContact != null && !TextUtils.isEmpty(cachedContact.getIcon())) {
                String imgURL = cachedContact.getIcon();
                if (!UrlUtils.isAbsoluteUrl(imgURL)) {
                    imgURL = ApiClient.getInstance().getBaseUrl() + imgURL;
                }
                btm = ImageLoader.getInstance().loadImageSync(imgURL);
            } else {
                btm = BitmapFactory.decodeResource(getResources(),
                        R.drawable.group);
            }
        }else {
            if (new KID(contact.getKID()).getUserId() == 20201630) {
                //服务号不设置头像
            } else if (new KID(contact.getKID()).getUserId() == 20100001) {
                btm = BitmapFactory.decodeResource(getResources(), R.drawable.ic_news);
            } else if (new KID(contact.getKID()).getUserId() == 20201642) {
                btm = BitmapFactory.decodeResource(getResources(), R.drawable.ic_dynamic);
            } else if (new KID(contact.getKID()).getUserId() == 20201641) {
                btm = BitmapFactory.decodeResource(getResources(), R.drawable.ic_notification);
            } else if (new KID(contact.getKID()).getUserId() == 20201643) {
                btm = BitmapFactory.decodeResource(getResources(), R.drawable.act_dynamic_icon);
            } else if (new KID(contact.getKID()).getUserId() > 20000000) {
                btm = BitmapFactory.decodeResource(getResources(), R.drawable.ic_announcement);
            } else {
                if (cachedContact != null && !TextUtils.isEmpty(cachedContact.getIcon())) {
                    String imgURL = cachedContact.getIcon();
                    // The user's icon string goes to the loader as stored, without the base-URL
                    // prefix applied in the group branch.
                    btm = ImageLoader.getInstance().loadImageSync(imgURL);
                } else {
                    btm = BitmapFactory.decodeResource(getResources(),
                            R.drawable.ic_default_userhead);
                }
            }
        }
        return btm;
    }

    /**
     * Builds the tap target. The message body is parsed as a NotificationMsg for every sender, and
     * for ids 20201641, 20201642 and 20201643 its type picks the activity; types not listed in a
     * switch leave the intent without a target class. All other senders open Chat with the title
     * and the participant.
     */
    public PendingIntent buildContentIntent(IChat chat,String title,String kid,String content) {
        Intent intent = new Intent(Intent.ACTION_MAIN);
        // NEW_TASK lets the activity start from a service context. SINGLE_TOP and REORDER_TO_FRONT
        // reuse an existing instance instead of stacking a new one.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_SINGLE_TOP
                | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        NotificationMsg nm = new NotificationMsg(content);
        long userid = new KID(kid).getUserId();
        if (userid == 20201642) {
            switch (nm.getType()) {
                case 8: {
                    try {
                        // Type 8 opens FriendInfoActivity with the Friend whose ownerid equals the
                        // message's friend uid, serialized under friendinfo_key. With no local
                        // Friend row, the user is loaded through ContactDisplayer and the intent
                        // gets no class.
                        Friend friend = MCRPStudentApplication.getUserDb().findFirst(
                                Selector.from(Friend.class)
                                        .where("ownerid", "=", nm.getFriendUid()));
                        if (friend != null) {
                            intent.setClass(this, FriendInfoActivity.class);
                            Bundle bundle = new Bundle();
                            bundle.putSerializable("friendinfo_key", friend);
                            intent.putExtras(bundle);
                        } else {
                            ContactDisplayer cd = new ContactDisplayer();
                            String b = "" + nm.getFriendUid();
                            cd.loadUser(b);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                }
                case 9:
                case 10:
                case 11:
                case 4:
                case 2:
                case 3: {
                    intent.setClass(this, ActDetailActivity.class);
                    intent.putExtra("actid", nm.getActid());
                    break;
                }
            }
        } else if (userid == 20201641) {
            switch (nm.getType()) {
                case 6:
                case 7: {
                    intent.setClass(this, ActDetailActivity.class);
                    intent.putExtra("actid", nm.getActid());
                    break;
                }
                // Type 21 opens CancelAct and at once deletes the cached ActDetailInfo row for
                // that actid. The deletion happens when the notification is built, not when it is
                // tapped.
                case 21: {
                    intent.setClass(this, CancelAct.class);
                    try {
                        MCRPStudentApplication
                                .getUserDb()
                                .delete(ActDetailInfo.class,
                                        WhereBuilder.b("id", "=",
                                                nm.getActid()));
                    } catch (DbException e) {
                        e.printStackTrace();
                    }
                    break;
                }
                case 15:
                case 16:
                case 17:
                case 12:
                case 18:
                case 19:
                case 8:
                case 9:
                case 10:
                case 13:
                case 11: {
                    intent.setClass(this, ActDetailActivity.class);
                    intent.putExtra("actid", nm.getActid());
                    break;
                }
            }
        } else if(userid == 20201643) {
            switch (nm.getType()){
                case 2:
                case 3:
                case 4:
                case 5:
                case 6:
                case 9:
                case 10:
                case 11:
                case 12:
                case 8:
                case 1: {
                    intent.setClass(this, ActDetailActivity.class);
                    intent.putExtra("actid", nm.getActid());
                    break;
                }
            }
        }
        else {
            // Extras are added only when the remote chat returns a participant. A RemoteException
            // is logged, and the intent still targets Chat without them.
            intent.setClass(this, Chat.class);
            try {
                String user = title;
                Contact user1 = chat.getParticipant();
                if (user1 != null) {
                    intent.putExtra("userName", user);
                    intent.putExtra("contact", user1);
                }
            } catch (RemoteException e) {
                com.lidroid.xutils.util.LogUtils.e(e.getMessage());
            }
        }

        // FLAG_UPDATE_CURRENT replaces the extras of an existing pending intent with the same
        // request code, so a tap opens the newest message's target for that KID.
        PendingIntent contentIntent = PendingIntent.getActivity(this, kid.hashCode(), intent, PendingIntent.FLAG_UPDATE_CURRENT); // 每个会话一个，不互相覆盖
        return contentIntent;
    }

    /**
     * Posts the notification with a green LED blinking one second on and one second off. Sound or
     * vibration follow the two preferences unless a recent notification is still within the
     * cooldown.
     */
    public void showNotification(boolean isVoice,boolean isVibrate, PendingIntent contentIntent,
                                 int id,String title, String content, Bitmap btm,
                                 int number) {
        android.support.v4.app.NotificationCompat.Builder mBuilder = new android.support.v4.app.NotificationCompat.Builder(this);
        mBuilder.setSmallIcon(R.drawable.ic_launcher);
        mBuilder.setTicker(content);
        mBuilder.setNumber(number);
        mBuilder.setLargeIcon(btm);
        mBuilder.setAutoCancel(true);
        // The Notification object is taken from the builder here, and the LED, flags, defaults and
        // sound below are set on it directly.
        Notification notif = mBuilder.getNotification();
        notif.ledARGB =  Color.GREEN;
        notif.ledOnMS = 1000;
        notif.ledOffMS = 1000;
        // Assigning flags replaces whatever the builder set, which is why auto-cancel appears
        // again here together with the lights.
        notif.flags = Notification.FLAG_SHOW_LIGHTS | Notification.FLAG_AUTO_CANCEL;

        // While the cooldown from a recent notification is running, only lights are used, whatever
        // the preferences say.
        if (suppressSound) {
            notif.defaults = Notification.DEFAULT_LIGHTS;
        } else {
            // The two preferences map to DEFAULT_ALL, DEFAULT_SOUND or DEFAULT_VIBRATE, or to
            // lights only when both are off.
            if (isVoice && isVibrate) {
                notif.defaults = Notification.DEFAULT_ALL;
            } else if (isVoice && !isVibrate) {
                notif.defaults = Notification.DEFAULT_SOUND;
            } else if (!isVoice && isVibrate) {
                notif.defaults = Notification.DEFAULT_VIBRATE;
            } else {
                notif.defaults = Notification.DEFAULT_LIGHTS;
            }
        }
        // Every call restarts the timer, and removing the pending message first keeps a single
        // reset queued. For example, with posts at 0 s, 2 s and 4 s, only the first can sound,
        // because the reset moves to 5 s and then to 7 s.
        suppressSound = true;
        cooldownHandler.removeMessages(0);
        cooldownHandler.sendEmptyMessageDelayed(0,cooldownMillis);

        // When sound is part of the defaults, the sound is set explicitly to the system default
        // notification URI.
        if(notif.defaults == Notification.DEFAULT_SOUND || notif.defaults == Notification.DEFAULT_ALL){
            String notiRulePath = Settings.System.DEFAULT_NOTIFICATION_URI.toString();
            notif.sound = Uri.parse(notiRulePath);
        }

        mBuilder.setContentIntent(contentIntent);
        // setLatestEventInfo writes the title, text and tap target onto the already-built
        // Notification.
        notif.setLatestEventInfo(this, title, content, contentIntent);
        NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        mNotificationManager.notify(id, notif);
    }


    /**
     * True while the cooldown runs. It is set by showNotification and cleared only by
     * cooldownHandler.
     */
    boolean suppressSound;

    /**
     * Length of the sound cooldown in milliseconds.
     */
    int cooldownMillis = 3000;

    /**
     * Bound to the looper of the thread that creates the service; its delayed message 0 ends the
     * cooldown.
     */
    Handler cooldownHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            suppressSound = false;
        }
    };

}
