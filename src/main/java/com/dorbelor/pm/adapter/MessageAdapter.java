/*
 * Renders a chat conversation as list rows: each message type gets its own layout, and each built
 * row is kept in viewCache under the message's mUIId, or its msgId when mUIId is 0, so getView
 * hands back the same View for a message every time. Binding a row also starts work: outgoing
 * media waiting in uploadRequests are uploaded on worker threads, incoming audio and video are
 * downloaded into per-user folders, and showing or tapping an incoming one-to-one message reports
 * status 40 to chatService. Worker callbacks post their view updates through deleteHandler, which
 * also carries signals to the owning screen (what 0 or 1 on entering select mode, 2 with
 * selectIndex after a direct delete, 3 from a notification redirect). Long-press and resend menus
 * drive the static multi-select state shared by every instance. One MediaPlayer only measures clip
 * lengths and a second plays one clip at a time.
 */
package com.dorbelor.pm.adapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.MediaPlayer.OnPreparedListener;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.RemoteException;
import android.text.SpannableString;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import cn.zenlatra.kmsg.data.KID;
import cn.zenlatra.kmsg.service.KMessage;
import cn.zenlatra.message.KMessageListener;
import cn.zenlatra.media.Base64ImageUtil;
import cn.zenlatra.media.FileDownloader;
import cn.zenlatra.media.GeoCodeHelper;
import cn.zenlatra.media.ImageBackgroundLoader;
import cn.zenlatra.media.SendMediaMessageUtil;
import cn.zenlatra.media.VideoDownloader;

import com.pelnodor.mcrp_student.R;
import com.message.data.AudioMessage;
import com.message.data.BaseMessage;
import com.message.data.HtmlMessage;
import com.message.data.ImageMessage;
import com.message.data.MapMessage;
import com.message.data.NewFriendNoteMessage;
import com.message.data.ReturnMessage;
import com.message.data.ReturnMessageJson;
import com.message.data.TextMessage;
import com.message.data.VideoMessage;
import com.message.service.Contact;
import com.message.service.aidl.IChat;
import com.message.service.aidl.IChatManager;
import com.message.storage.ChatMessageStorage;
import com.message.ui.CardCellItem;
import com.message.util.tools.LocationCoordinate2D;
import com.dorbelor.pm.activity.MediaZoom;
import com.dorbelor.pm.activity.MyBasicInfoActivity;
import com.dorbelor.pm.activity.PlayVideoActivity;
import com.dorbelor.pm.activity.WebViewActivity;
import com.dorbelor.pm.util.ApiClient;
import com.dorbelor.pm.util.ClipboardUtil;
import com.dorbelor.pm.util.ContactDisplayer;
import com.dorbelor.pm.util.EmojiUtils;
import com.dorbelor.pm.util.FileUtils;
import cn.zenlatra.media.ImageEncoder;
import com.dorbelor.pm.util.MessageNotifier;
import com.dorbelor.pm.util.RelativeTimeFormatter;
import com.dorbelor.pm.util.UrlUtils;
import com.dorbelor.pm.main.MCRPStudentApplication;
import com.dorbelor.pm.models.ContactCache;
import com.dorbelor.pm.models.NotificationMsg;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class MessageAdapter extends BaseAdapter {

	/**
	 * Cast to Activity in the constructor, so it must be an Activity; it is also used to start
	 * activities, build dialogs and read colors and system services.
	 */
	private Context mContext;
	/**
	 * The peer of this conversation; its KID user id picks the notification layouts and menus, and
	 * its group id decides whether replies go to a group or to one KID.
	 */
	private Contact contact;
	/**
	 * Remote chat interface; every call can throw RemoteException, which the code catches and logs
	 * so the UI keeps going.
	 */
	private IChat chatService;
	private ChatMessageStorage messageStorage;
	/**
	 * The caller's list, held by reference; the adapter removes entries from it in place when a
	 * message is cancelled or deleted.
	 */
	private List<BaseMessage> messages;
	/**
	 * Outgoing media waiting to be uploaded, keyed by mUIId; each entry is removed the first time
	 * its row is bound, so an upload is started only once per entry.
	 */
	private Hashtable<Integer, KMessage> uploadRequests;
	/**
	 * Overwritten with chatManager.getUserKid() each time a reply is sent.
	 */
	private String kid;
	private IChatManager chatManager;
	private LayoutInflater inflater;

	/**
	 * Static, so the flag is shared by every adapter instance; while true, rows show the selection
	 * icon and taps toggle selection instead of opening media or menus.
	 */
	public static boolean multiSelectMode = false;
	/**
	 * Set of selected messages keyed and valued by mUIId; cleared on entering and leaving select
	 * mode.
	 */
	public static Hashtable<Integer, Integer> selectedIds = new Hashtable<Integer, Integer>();

	private ImageBackgroundLoader imageDisplayUtil;

	/**
	 * Rows kept for the adapter's lifetime, keyed by the mUIId string, or the msgId string when
	 * mUIId is 0; only clearCache empties it, and ListView's recycled views are not reused.
	 */
	private HashMap<String, View> viewCache = new HashMap<String, View>();// 存放不同的view
	/**
	 * Upload helpers by mUIId, filled from worker threads once each upload begins; the video
	 * cancel button looks them up here.
	 */
	private HashMap<Integer, SendMediaMessageUtil> sendUtils = new HashMap<Integer, SendMediaMessageUtil>();
	/**
	 * Video download helpers by mUIId, read by the cancel button on incoming video rows.
	 */
	private HashMap<Integer, VideoDownloader> downloadUtils = new HashMap<Integer, VideoDownloader>();
	private HashMap<Integer, FileDownloader> audioDownloadUtils = new HashMap<Integer, FileDownloader>();
	/**
	 * Drawables keyed by sender KID string for avatars and by "lat_lng" for map images; clearCache
	 * recycles their bitmaps.
	 */
	private HashMap<String, Drawable> drawableCache = new HashMap<String, Drawable>();// 图片缓存
	/**
	 * ImageViews waiting for the same drawable key; when a load completes, every view queued under
	 * that key gets the drawable and the list is emptied.
	 */
	private HashMap<String, List<ImageView>> pendingImageViews = new HashMap<String, List<ImageView>>();

	/**
	 * Static set of mUIIds, filled when a notification row is tapped while the isAutodetele
	 * preference is on.
	 */
	public static Hashtable<Integer, Integer> autoDeleteIds = new Hashtable<Integer, Integer>();// 自动删除的消息列表
	/**
	 * Number of selected messages, shown in selectCountView as "选中N个" (N selected).
	 */
	private int selectedCount;
	private TextView selectCountView;
	private int removedCount = 0;
	/**
	 * Scratch key rewritten by buildMessageView, getView, enterSelectMode and exitSelectMode; its
	 * value is only meaningful right after it is set.
	 */
	private String currentKey = null;
	/**
	 * Used only to read clip lengths: setDataSource, prepare, getDuration, then reset so it is
	 * idle again for the next file.
	 */
	private MediaPlayer durationPlayer = null;
	/**
	 * Single player for voice clips, so starting one clip means the previous one must be stopped
	 * and reset first.
	 */
	private MediaPlayer playbackPlayer = null;
	/**
	 * Holder whose clip was most recently prepared; the audio click compares against it to tell
	 * "tap the same row" from "switch clips".
	 */
	private AudioHolder currentPlayingHolder = null;// 当前正在播放的音频
	/**
	 * Handler from the owning screen; worker callbacks post to it to reach that handler's thread,
	 * and the adapter also sends it numbered signals.
	 */
	private Handler deleteHandler;

	/**
	 * Takes shared objects from the chat screen; the context must be an Activity because the
	 * inflater is taken from it.
	 */
	public MessageAdapter(Context context, Contact contact, IChat chatService,
			IChatManager chatManager, ChatMessageStorage messageStorage,
			List<BaseMessage> messages, String kid,
			Hashtable<Integer, KMessage> uploadRequests, Handler handler,
			TextView selectCountView) {
		this.mContext = context;
		this.contact = contact;
		this.chatService = chatService;
		this.chatManager = chatManager;
		this.messageStorage = messageStorage;
		this.messages = messages;
		this.kid = kid;
		this.uploadRequests = uploadRequests;
		this.deleteHandler = handler;
		this.selectCountView = selectCountView;

		selectedCount = 0;

		imageDisplayUtil = new ImageBackgroundLoader();

		viewCache.clear();
		drawableCache.clear();
		pendingImageViews.clear();

		inflater = ((Activity) context).getLayoutInflater();

		// Both players are created here and reused for the adapter's lifetime rather than once per
		// clip.
		durationPlayer = new MediaPlayer();
		playbackPlayer = new MediaPlayer();
	}

	@Override
	public int getViewTypeCount() {
		// ListView requires every getItemViewType value to be below this count, so
		// BaseMessage.getAllTypeCount must exceed the largest type used (16).
		return BaseMessage.getAllTypeCount();
	}

	@Override
	public int getItemViewType(int position) {
		// Returns the raw message type; an empty or null list reports type 0.
		return messages != null && messages.size() > 0 ? messages.get(position).type
				: 0;
	}

	@Override
	public int getCount() {
		return messages != null && messages.size() > 0 ? messages.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return messages != null && messages.size() > 0 ? messages.get(position)
				: null;
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids shift when messages are removed from the list.
		return position;
	}

	/**
	 * Builds or refreshes the row for one position: picks or reuses a layout by message type,
	 * binds content and listeners, then applies selection state, avatar and send status. A cached
	 * row is rebound in place; a miss inflates and caches a new one (type 16 is inflated each time
	 * and never cached). Positions past the list end, and types not handled below, return the
	 * given convertView as is.
	 */
	public View buildMessageView(final int position, View convertView) {
		if (position < messages.size()) {

			final BaseMessage msg = messages.get(position);
			// Unsent messages may still have msgId 0, so the local mUIId is preferred as the cache
			// key whenever it is set.
			if (msg.mUIId != 0) {
				currentKey = String.valueOf(msg.mUIId);
			} else {
				currentKey = String.valueOf(msg.msgId);
			}
			/* view存在,则复用 */
			View view = viewCache.get(currentKey);
			// The switch keys on the numeric type; each case needs a matching layout, holder and
			// message subclass, and a cast fails if the type and class disagree.
			int msgType = msg.type;
			switch (msgType) {
			case 1: {
				TextHolder holder;
				if (view == null) {
					// Layout is chosen from the conversation contact's user id, not the sender's,
					// and only when the row is first built; the existing comments mark
					// 20201641/20201642 as notification messages and 20201643 as activity
					// notifications.
					long msgUserId = new KID(contact.getKID()).getUserId();
					if (msgUserId == 20201642L || msgUserId == 20201641L) {// 通知类消息
						convertView = inflater.inflate(
								R.layout.receiver_notification_msg_layout, null);
					} else if (msgUserId == 20201643L) {// 活动通知
						convertView = inflater
								.inflate(
										R.layout.receiver_act_notification_msg_layout,
										null);
					} else if (msg.bSendOut == true) {
						convertView = inflater.inflate(
								R.layout.send_textmsg_layout, null);
					} else {
						convertView = inflater.inflate(
								R.layout.receiver_textmsg_layout, null);
					}
					holder = new TextHolder();
					holder.timeView = (TextView) convertView
							.findViewById(R.id.formclient_row_date);
					holder.contentView = (TextView) convertView
							.findViewById(R.id.textmsg_formclient_row_msg);
					holder.bgLayout = (LinearLayout) convertView
							.findViewById(R.id.msg_bg);
					holder.statusView = (TextView) convertView
							.findViewById(R.id.status);
					holder.offlineLimitLayout = (LinearLayout) convertView
							.findViewById(R.id.offline_message_limit);
					// The holder is stored as the tag so a cached row can be rebound without
					// repeating findViewById; the status code further down reads it back as a
					// MessageHolder.
					convertView.setTag(holder);
					viewCache.put(currentKey, convertView);
				} else {
					convertView = viewCache.get(currentKey);
					holder = (TextHolder) convertView.getTag();
				}

				/* 设置消息内容 */
				if (msg instanceof TextMessage) {
					com.lidroid.xutils.util.LogUtils.i("msg.msgId=" + msg.msgId + ",msg.status="
							+ msg.status);
					// Incoming one-to-one messages are reported as status 40 as soon as they are
					// bound; the local status is set first, so later rebinds skip the call, and a
					// RemoteException still leaves it at 40.
					if (msg.bSendOut == false) {
						if (msg.status != 40
								&& msg.groupId == 0) {
							try {
								msg.status = 40;
								chatService.sendMessageState(msg.msgId,
										40);
							} catch (RemoteException e) {
								e.printStackTrace();
							}
						}
					}
					final TextMessage textMessage = (TextMessage) msg;
					long msgUserId = new KID(contact.getKID()).getUserId();
					// For notification contacts the text is parsed by NotificationMsg and only its
					// content is shown; other texts go through EmojiUtils, and if that throws, a
					// reused row keeps its old text.
					if (msgUserId == 20201642L || msgUserId == 20201641L
							|| msgUserId == 20201643L) {
						NotificationMsg notificationMsg = new NotificationMsg(
								textMessage.text);
						holder.contentView.setText(notificationMsg.getContent());
						FontSizeManager.getInstance().applyFontSize(
								holder.contentView);
					} else {
						try {
							SpannableString spannableString = EmojiUtils
									.buildEmojiSpannable(mContext,
											textMessage.text);
							holder.contentView.setText(spannableString);
							FontSizeManager.getInstance().applyFontSize(
									holder.contentView);
						} catch (Exception e) {
							e.printStackTrace();
						}

					}

					// The listener is installed on every text row but only acts for notification
					// contacts: it may record the message in autoDeleteIds, then hands the text to
					// MessageNotifier, whose redirect callback sends what 3 to the owner.
					holder.bgLayout.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							long msgUserId = new KID(contact.getKID())
									.getUserId();
							if (msgUserId == 20201641 || msgUserId == 20201642
									|| msgUserId == 20201643) {
								NotificationMsg msg = new NotificationMsg(
										textMessage.text);
								SharedPreferences prefs = MCRPStudentApplication
										.getInstance().getPreferences();
								boolean isAuto = prefs.getBoolean(
										"isAutodetele", false);
								if (isAuto) {
									autoDeleteIds.put(textMessage.mUIId,
											textMessage.mUIId);
								}
								try {
									MessageNotifier notificationMsgUtil = new MessageNotifier();
									notificationMsgUtil
											.setCallBack(new MessageNotifier.RedirectCallBack() {
												@Override
												public void onRedirect() {
													deleteHandler
															.sendEmptyMessage(3);
												}
											});
									notificationMsgUtil.sendMessage(mContext,
											MessageAdapter.this.contact
													.getKID(),
											textMessage.text);
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						}
					});

					/* 设置消息时间 */
					convertView.setOnClickListener(null);
					// Clearing the row listener first drops any select-mode or resend listener
					// left from an earlier bind; updateSelectState and the status code may install
					// new ones afterwards.
					if (textMessage.showTime) {
						// Activity notifications (20201643) never show a time, even when showTime
						// is set.
						if (msgUserId == 20201643) {// 活动通知不显示时间
							holder.timeView.setVisibility(View.GONE);
						} else {
							holder.timeView.setVisibility(View.VISIBLE);
							RelativeTimeFormatter timerUtil = new RelativeTimeFormatter(
									textMessage.time);
							holder.timeView.setText(timerUtil.format());
						}
					} else {
						holder.timeView.setVisibility(View.GONE);
					}
				}
			}
				break;

			case 2: {
				ImageHolder holder;
				if (view == null) {
					if (msg.bSendOut == true) {
						convertView = inflater.inflate(
								R.layout.send_imagemsg_layout, null);
					} else {
						convertView = inflater.inflate(
								R.layout.receiver_imagemsg_layout, null);
					}
					holder = new ImageHolder();
					holder.timeView = (TextView) convertView
							.findViewById(R.id.formclient_row_date);
					holder.imageView = (ImageView) convertView
							.findViewById(R.id.formclient_row_msg);
					holder.bgLayout = (LinearLayout) convertView
							.findViewById(R.id.msg_bg);
					holder.progressView = (TextView) convertView
							.findViewById(R.id.progress);
					holder.statusView = (TextView) convertView
							.findViewById(R.id.status);
					holder.offlineLimitLayout = (LinearLayout) convertView
							.findViewById(R.id.offline_message_limit);
					convertView.setTag(holder);
					// Image rows are stored under the mUIId string directly rather than
					// currentKey.
					viewCache.put(String.valueOf(msg.mUIId), convertView);
				} else {
					convertView = viewCache.get(currentKey);
					holder = (ImageHolder) convertView.getTag();
				}

				/* 设置消息内容 */
				final ImageMessage imageMessage = (ImageMessage) msg;
				// thumbData holds either an absolute URL, loaded asynchronously by ImageLoader, or
				// a base64 image decoded here on the calling thread.
				String imageString = imageMessage.thumbData;
				if (!TextUtils.isEmpty(imageString)) {
					if (UrlUtils.isAbsoluteUrl(imageString)) {
						com.nostra13.universalimageloader.core.ImageLoader.getInstance()
								.displayImage(imageString,
										holder.imageView,
										MCRPStudentApplication.getInstance()
												.getHeadBgOptions(),
										new com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener() {

											// On success the placeholder background is cleared and
											// the loaded bitmap is shown; a failure leaves the
											// placeholder in place.
											@Override
											public void onLoadingComplete(String imageUri,
													View view, Bitmap loadedImage) {
												BitmapDrawable drawable = new BitmapDrawable(
														loadedImage);
												((ImageView) view)
														.setBackgroundDrawable(null);
												((ImageView) view)
														.setImageDrawable(drawable);
											}

											@Override
											public void onLoadingFailed(String imageUri,
													View view,
													com.nostra13.universalimageloader.core.assist.FailReason failReason) {
											}

										});
					} else {
						Base64ImageUtil imageBase64Util = new Base64ImageUtil();
						Bitmap bmp = imageBase64Util.base64ToBitmap(imageString);
						/* 设置宽高 */
						double scale = (bmp.getHeight() / 200.0);
						// Scaled to a fixed 200px height with width kept in proportion: a 400x300
						// bitmap gives scale 1.5 and width (int)266.67 = 266.
						int width = (int) (bmp.getWidth() / scale);
						LayoutParams sp_params = holder.imageView
								.getLayoutParams();
						sp_params.width = width;
						sp_params.height = 200;
						holder.imageView.setLayoutParams(sp_params);
						// The percentage overlay may be absent from the layout; when present it
						// gets the same size so it covers the image.
						if (holder.progressView != null) {
							holder.progressView.setLayoutParams(sp_params);
						}
						Drawable drawable = new BitmapDrawable(bmp);
						holder.imageView.setBackgroundDrawable(null);
						holder.imageView.setImageDrawable(drawable);
					}
				} else {
					// An outgoing image without thumbData is encoded from its local file once, and
					// the result is stored back so later binds take the base64 path; an incoming
					// image without thumbData shows nothing new.
					if (msg.bSendOut == true) {
						imageString = new ImageEncoder()
								.encodeFile(imageMessage.fileName);
						imageMessage.thumbData = imageString;
						Base64ImageUtil imageBase64Util = new Base64ImageUtil();
						Bitmap bmp = imageBase64Util.base64ToBitmap(imageString);
						/* 设置宽高 */
						double scale = (bmp.getHeight() / 200.0);
						int width = (int) (bmp.getWidth() / scale);
						LayoutParams sp_params = holder.imageView
								.getLayoutParams();
						sp_params.width = width;
						sp_params.height = 200;
						holder.imageView.setLayoutParams(sp_params);
						if (holder.progressView != null) {
							holder.progressView.setLayoutParams(sp_params);
						}
						Drawable drawable = new BitmapDrawable(bmp);
						holder.imageView.setBackgroundDrawable(null);
						holder.imageView.setImageBitmap(bmp);
					}
				}

				/* 发送消息 */
				if (msg.bSendOut == true && msg.status == 0) {
					// Starts an upload only for an unsent outgoing image with a queued request;
					// the entry is removed before the thread starts, so rebinding cannot start a
					// second upload.
					if (uploadRequests != null) {
						final KMessage kMessage = uploadRequests.get(msg.mUIId);
						uploadRequests.remove(msg.mUIId);
						if (kMessage != null) {
							holder.progressView.setVisibility(View.VISIBLE);

							final SendMediaListener mySendMediaMessageListener = new SendMediaListener(
									holder.progressView);
							new Thread(new Runnable() {
								@Override
								public void run() {
									SendMediaMessageUtil sendMediaMessageUtil = new SendMediaMessageUtil(
											chatService, kMessage,
											mySendMediaMessageListener);
									sendUtils.put(msg.mUIId,
											sendMediaMessageUtil);
									sendMediaMessageUtil.send();
								}
							}).start();
						}
					}
				}

				// Opens MediaZoom with msg_type 2: outgoing passes the basename as url, the local
				// path and send_type 2; incoming passes mUrl and send_type 1 and first reports
				// status 40.
				holder.bgLayout.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(mContext, MediaZoom.class);
						intent.putExtra("msg_type", 2);
						intent.putExtra("thumbData", imageMessage.thumbData);
						if (msg.bSendOut) {
							intent.putExtra("url", imageMessage.basename);
							intent.putExtra("localPath", imageMessage.fileName);
							intent.putExtra("send_type", 2);
						} else {
							intent.putExtra("url", imageMessage.mUrl);
							intent.putExtra("send_type", 1);
							if (msg.status != 40
									&& msg.groupId == 0) {
								try {
									msg.status = 40;
									chatService
											.sendMessageState(
													msg.msgId,
													40);
								} catch (RemoteException e) {
									e.printStackTrace();
								}
							}
						}
						mContext.startActivity(intent);
					}
				});

				/* 设置消息时间 */
				convertView.setOnClickListener(null);
				if (imageMessage.showTime) {
					holder.timeView.setVisibility(View.VISIBLE);
					RelativeTimeFormatter timerUtil = new RelativeTimeFormatter(
							imageMessage.time);
					holder.timeView.setText(timerUtil.format());
				} else {
					holder.timeView.setVisibility(View.GONE);
				}
			}
				break;

			case 4: {
				VideoHolder holder;
				if (view == null) {
					if (msg.bSendOut == true) {
						convertView = inflater.inflate(
								R.layout.send_videomsg_layout, null);
					} else {
						convertView = inflater.inflate(
								R.layout.receiver_videomsg_layout, null);
					}
					holder = new VideoHolder();
					holder.timeView = (TextView) convertView
							.findViewById(R.id.formclient_row_date);
					holder.thumbView = (ImageView) convertView
							.findViewById(R.id.formclient_row_msg);
					holder.bgLayout = (LinearLayout) convertView
							.findViewById(R.id.msg_bg);
					holder.downloadBar = (ProgressBar) convertView
							.findViewById(R.id.down_pb);
					holder.tableRow = (TableRow) convertView
							.findViewById(R.id.tableRow1);
					holder.playButton = (ImageView) convertView
							.findViewById(R.id.imageView1);
					holder.statusView = (TextView) convertView
							.findViewById(R.id.status);
					holder.offlineLimitLayout = (LinearLayout) convertView
							.findViewById(R.id.offline_message_limit);
					convertView.setTag(holder);
					viewCache.put(currentKey, convertView);
				} else {
					convertView = viewCache.get(currentKey);
					holder = (VideoHolder) convertView.getTag();
				}

				/* 设置消息内容 */
				final VideoMessage videoMessage = (VideoMessage) msg;
				// A URL thumbnail becomes the row background once loaded, with the movie icon
				// drawn on top; a base64 thumbnail becomes the background at once.
				String imageString = videoMessage.thumbData;
				if (!TextUtils.isEmpty(imageString)) {
					if (UrlUtils.isAbsoluteUrl(imageString)) {
						com.nostra13.universalimageloader.core.ImageLoader
								.getInstance()
								.displayImage(imageString,
										holder.thumbView,
										MCRPStudentApplication.getInstance()
												.getHeadBgOptions(),
										new com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener() {

											@Override
											public void onLoadingComplete(String imageUri,
													View view, Bitmap loadedImage) {
												BitmapDrawable drawable = new BitmapDrawable(
														loadedImage);
												((ImageView) view)
														.setBackgroundDrawable(drawable);
												((ImageView) view)
														.setImageResource(R.drawable.scan_detail_movie_icon);
											}

											@Override
											public void onLoadingFailed(String imageUri,
													View view,
													com.nostra13.universalimageloader.core.assist.FailReason failReason) {
												((ImageView) view)
														.setImageResource(R.drawable.scan_detail_movie_icon);
											}

										});
					} else {
						Base64ImageUtil imageBase64Util = new Base64ImageUtil();
						Bitmap bmp = imageBase64Util.base64ToBitmap(imageString);
						BitmapDrawable background = new BitmapDrawable(bmp);
						holder.thumbView.setBackgroundDrawable(background);
					}
				}
				// The movie icon is always set as the foreground image, whether or not a thumbnail
				// exists.
				holder.thumbView.setImageResource(R.drawable.scan_detail_movie_icon);

				/* 发送消息 */
				if (msg.bSendOut == true && msg.status == 0) {
					// Same one-time upload as images, but progress goes to the download bar inside
					// tableRow.
					if (uploadRequests != null) {
						final KMessage kMessage = uploadRequests.get(msg.mUIId);
						uploadRequests.remove(msg.mUIId);
						if (kMessage != null) {
							holder.tableRow.setVisibility(View.VISIBLE);

							final SendMediaListener mySendMediaMessageListener = new SendMediaListener(
									holder.downloadBar, holder.tableRow);
							new Thread(new Runnable() {
								@Override
								public void run() {
									SendMediaMessageUtil sendMediaMessageUtil = new SendMediaMessageUtil(
											chatService, kMessage,
											mySendMediaMessageListener);
									sendUtils.put(msg.mUIId,
											sendMediaMessageUtil);
									sendMediaMessageUtil.send();
								}
							}).start();
						}
					}
				}

				final TableRow tableRow1 = holder.tableRow;
				// The play button acts as a cancel control while a transfer runs; with no upload
				// or download helper in the maps for this mUIId, a tap does nothing.
				holder.playButton.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						if (msg.bSendOut) {
							SendMediaMessageUtil sendMediaMessageUtil = sendUtils
									.get(msg.mUIId);
							if (sendMediaMessageUtil != null) {
								// cancel send media message task
								sendMediaMessageUtil.cancel();
								tableRow1.setVisibility(View.GONE);
								// Cancelling an outgoing video also removes the message from the
								// list, its cached row and its stored copy via chatService, then
								// refreshes the list.
								messages.remove(msg);
								removedCount--;
								try {
									viewCache.remove(msg.mUIId != 0 ? String
											.valueOf(msg.mUIId) : String
											.valueOf(msg.msgId));
									chatService.deleteMsg(msg.mUIId);
								} catch (Exception e) {
									e.printStackTrace();
								}
								notifyDataSetChanged();
							}
						} else {
							VideoDownloader downloadVideoMessageUtil = downloadUtils
									.get(msg.mUIId);
							if (downloadVideoMessageUtil != null) {
								// cancel download video message task
								downloadVideoMessageUtil.cancel();
								tableRow1.setVisibility(View.GONE);
							}
						}

					}
				});

				final ProgressBar down_pb = holder.downloadBar;
				// Outgoing videos play from their local file; incoming ones report status 40 and
				// then start a download on every tap.
				holder.bgLayout.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						if (msg.bSendOut) {
							String fileName = videoMessage.fileName;
							Intent intent = new Intent(mContext,
									PlayVideoActivity.class);
							intent.putExtra("path", fileName);
							mContext.startActivity(intent);
						} else {
							if (msg.status != 40
									&& msg.groupId == 0) {
								try {
									msg.status = 40;
									chatService
											.sendMessageState(
													msg.msgId,
													40);
								} catch (RemoteException e) {
									e.printStackTrace();
								}
							}
							String url = videoMessage.mUrl;
							final String path = FileUtils.getUserVideoDir(MCRPStudentApplication
									.getCurrentUserId())
									+ "/";
							String[] fileNameList = url.split("-");
							String fileName = new File(
									fileNameList[fileNameList.length - 1]).getName();
							if (fileName.indexOf(".mp4") < 0) {
								fileName = fileName + ".mp4";
							}
							final VideoDownloadListener myDownloadVideoListener = new VideoDownloadListener(
									down_pb, path + fileName, tableRow1);
							final String url_final = url;
							new Thread(new Runnable() {
								@Override
								public void run() {
									// prepare and loop give the worker thread its own message loop
									// for the downloader; loop() blocks, so it must be the last
									// call in run().
									Looper.prepare();
									String[] fileNameList = url_final.split("-");
									String fileName = new File(
											fileNameList[fileNameList.length - 1]).getName();
									if (fileName.indexOf(".mp4") < 0)
										fileName = fileName + ".mp4";
									VideoDownloader downloadVideoMessageUtil = new VideoDownloader(
											mContext, url_final, path,
											fileName, myDownloadVideoListener);
									downloadUtils.put(msg.mUIId,
											downloadVideoMessageUtil);
									downloadVideoMessageUtil.start();
									Looper.loop();
								}
							}).start();
						}
					}
				});

				/* 设置消息时间 */
				convertView.setOnClickListener(null);
				if (videoMessage.showTime) {
					holder.timeView.setVisibility(View.VISIBLE);
					RelativeTimeFormatter timerUtil = new RelativeTimeFormatter(
							videoMessage.time);
					holder.timeView.setText(timerUtil.format());
				} else {
					holder.timeView.setVisibility(View.GONE);
				}
			}
				break;

			case 5: {
				MapHolder holder;
				if (view == null) {
					if (msg.bSendOut == true) {
						convertView = inflater.inflate(
								R.layout.send_mapmsg_layout, null);
					} else {
						convertView = inflater.inflate(
								R.layout.receiver_mapmsg_layout, null);
					}
					holder = new MapHolder();
					holder.timeView = (TextView) convertView
							.findViewById(R.id.formclient_row_date);
					holder.imageView = (ImageView) convertView
							.findViewById(R.id.formclient_row_msg);
					holder.bgLayout = (LinearLayout) convertView
							.findViewById(R.id.msg_bg);
					holder.statusView = (TextView) convertView
							.findViewById(R.id.status);
					holder.addressView = (TextView) convertView
							.findViewById(R.id.address);
					holder.offlineLimitLayout = (LinearLayout) convertView
							.findViewById(R.id.offline_message_limit);
					convertView.setTag(holder);
					viewCache.put(currentKey, convertView);
				} else {
					convertView = viewCache.get(currentKey);
					holder = (MapHolder) convertView.getTag();
				}

				/* 设置消息内容 */
				MapMessage mapMessage = (MapMessage) msg;
				// The static map URL and the address line both come from GeoCodeHelper for the
				// same coordinates.
				final LocationCoordinate2D loc = mapMessage.coordinate;
				GeoCodeHelper mapUtil = new GeoCodeHelper();
				String mapurlString = mapUtil.getStaticMapUrl(mContext,
						loc.latitude, loc.longitude);
				TextView textView = (TextView) convertView
						.findViewById(R.id.address);
				mapUtil.showAddress(mapMessage.coordinate.latitude,
						mapMessage.coordinate.longitude, textView);

				// Map images are cached by the coordinates joined as text; latitude 31.2 and
				// longitude 121.5 give the key "31.2_121.5".
				final Drawable drawable = drawableCache.get(loc.latitude + "_"
						+ loc.longitude);
				if (drawable != null) {
					holder.imageView.setBackgroundDrawable(drawable);
				} else {
					// On a miss this view is queued under the key and a load starts; each miss
					// starts its own load, and whichever finishes applies its drawable to every
					// view still queued.
					List<ImageView> list = pendingImageViews.get(loc.latitude
							+ "_" + loc.longitude);
					if (list == null) {
						list = new ArrayList<ImageView>();
						list.add(holder.imageView);
						pendingImageViews.put(loc.latitude + "_"
								+ loc.longitude, list);
					} else {
						list.add(holder.imageView);
					}
					com.nostra13.universalimageloader.core.ImageLoader.getInstance().displayImage(mapurlString,
							holder.imageView, new com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener() {

								@Override
								public void onLoadingStarted(String imageUri,
										View view) {
									super.onLoadingStarted(imageUri, view);
								}

								@Override
								public void onLoadingComplete(String imageUri,
										View view, Bitmap loadedImage) {
									BitmapDrawable drawable = new BitmapDrawable(
											loadedImage);
									drawableCache.put(
											loc.latitude + "_" + loc.longitude,
											drawable);
									List<ImageView> list = pendingImageViews
											.get(loc.latitude + "_"
													+ loc.longitude);
									if (list != null) {
										com.lidroid.xutils.util.LogUtils.d("list=" + list.size());
										// The list is walked from the end so each view can be
										// removed as it is served, leaving it empty for later
										// misses.
										for (int i = list.size() - 1; i >= 0; i--) {
											list.get(i).setBackgroundDrawable(
													drawable);
											list.get(i).setImageBitmap(null);
											list.remove(i);
										}
									}
								}

								@Override
								public void onLoadingFailed(String imageUri,
										View view,
										com.nostra13.universalimageloader.core.assist.FailReason failReason) {
								}
							});
				}

				// Reports status 40 for incoming maps, then opens MediaZoom with msg_type 5 and
				// the coordinates.
				holder.bgLayout.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						if (!msg.bSendOut) {
							if (msg.status != 40
									&& msg.groupId == 0) {
								try {
									msg.status = 40;
									chatService
											.sendMessageState(
													msg.msgId,
													40);
								} catch (RemoteException e) {
									e.printStackTrace();
								}
							}
						}
						Intent intent = new Intent(mContext, MediaZoom.class);
						intent.putExtra("msg_type", 5);
						intent.putExtra("lat", loc.latitude);
						intent.putExtra("lng", loc.longitude);
						mContext.startActivity(intent);
					}
				});

				/* 设置消息时间 */
				convertView.setOnClickListener(null);
				if (mapMessage.showTime) {
					holder.timeView.setVisibility(View.VISIBLE);
					RelativeTimeFormatter timerUtil = new RelativeTimeFormatter(
							mapMessage.time);
					holder.timeView.setText(timerUtil.format());
				} else {
					holder.timeView.setVisibility(View.GONE);
				}
			}
				break;
			case 3: {
				AudioHolder holder;
				if (view == null) {
					if (msg.bSendOut == true) {
						convertView = inflater.inflate(
								R.layout.send_audiomsg_layout, null);
					} else {
						convertView = inflater.inflate(
								R.layout.receiver_audiomsg_layout, null);
					}
					holder = new AudioHolder();
					holder.timeView = (TextView) convertView
							.findViewById(R.id.formclient_row_date);
					holder.contentView = (TextView) convertView
							.findViewById(R.id.formclient_row_msg);
					holder.bgLayout = (LinearLayout) convertView
							.findViewById(R.id.msg_bg);
					holder.audioTimeView = (TextView) convertView
							.findViewById(R.id.audioTime);
					holder.statusView = (TextView) convertView
							.findViewById(R.id.status);
					holder.offlineLimitLayout = (LinearLayout) convertView
							.findViewById(R.id.offline_message_limit);
					convertView.setTag(holder);
					viewCache.put(currentKey, convertView);
				} else {
					convertView = viewCache.get(currentKey);
					holder = (AudioHolder) convertView.getTag();
				}

				/* 设置消息内容 */
				final AudioMessage audioMessage = (AudioMessage) msg;
				final String fileName = audioMessage.fileName;
				// A fresh handler is made on each bind and replaces the holder's old one; it
				// drives the playing animation on contentView in the send or receive style.
				holder.voiceHandler = new VoicePlayHandler(
						holder.contentView, msg.bSendOut);
				if (msg.bSendOut == false) {
					holder.contentView
							.setBackgroundResource(R.drawable.chatfrom_voice_playing);
					// Incoming clips are stored as the URL text after its last '-', with ".amr"
					// added if missing; "...-voice01" becomes "voice01.amr" in the user's media
					// directory.
					String urlStr = audioMessage.mUrl;
					String[] fileNameList = urlStr.split("-");
					String fileName1 = new File(
							fileNameList[fileNameList.length - 1]).getName();
					if (fileName1 != null)
						if (fileName1.indexOf(".amr") < 0)
							fileName1 = fileName1 + ".amr";
					String path = FileUtils
							.getMediaDir(MCRPStudentApplication.getCurrentUserId())
							+ "/" + fileName1;
					if (path != null) {
						try {
							File file = new File(path);
							// A downloaded clip shows its length in whole seconds, truncated, with
							// 0 raised to 1: 2700 ms shows 2″ and 400 ms shows 1″.
							if (file.exists()) {
								FileInputStream fis = new FileInputStream(file);
								durationPlayer.setDataSource(fis.getFD());
								durationPlayer.prepare();
								int musicTime = durationPlayer.getDuration() / 1000;
								if (musicTime == 0)
									musicTime = 1;
								holder.audioTimeView.setText(musicTime + "″");
								durationPlayer.reset();
							} else {
								// 没有下载的显示
								ProgressBar loadingImage = (ProgressBar) convertView
										.findViewById(R.id.loadingBar);
								// A missing clip shows the spinner and downloads on a worker
								// thread; the handler is created here on the calling thread, so
								// its results come back on that thread.
								loadingImage.setVisibility(View.VISIBLE);
								final AudioLoadHandler myDownLoadAudioHandler = new AudioLoadHandler(
										convertView);
								new Thread(new Runnable() {
									@Override
									public void run() {
										Looper.prepare();
										String path = FileUtils
												.getMediaDir(MCRPStudentApplication
														.getCurrentUserId()) + "/";
										String urlStr2 = audioMessage.mUrl;
										String[] fileNameList = urlStr2.split("-");
										String fileName = new File(
												fileNameList[fileNameList.length - 1]).getName();
										if (fileName.indexOf(".amr") < 0)
											fileName = fileName + ".amr";
										FileDownloader audioDownloader = new FileDownloader(
												mContext, urlStr2, path,
												fileName, myDownLoadAudioHandler);
										audioDownloader.start();
										Looper.loop();
									}
								}).start();
							}

						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				} else {
					// Outgoing clips read their length from the local path; the upload start sits
					// inside the same try, so if the file cannot be opened or prepared no upload
					// starts from here.
					String path = fileName;
					try {
						File file = new File(path);
						FileInputStream fis = new FileInputStream(file);
						durationPlayer.setDataSource(fis.getFD());
						durationPlayer.prepare();
						int musicTime = durationPlayer.getDuration() / 1000;
						if (musicTime == 0)
							musicTime = 1;
						holder.audioTimeView.setText(musicTime + "″");
						holder.contentView
								.setBackgroundResource(R.drawable.chatto_voice_playing);
						durationPlayer.reset();

						/* 发送消息 */
						if (uploadRequests != null) {
							// Unlike images and videos, this upload does not check for status 0;
							// any queued request for this mUIId is consumed and sent without
							// progress views.
							final KMessage kMessage = uploadRequests
									.get(msg.mUIId);
							uploadRequests.remove(msg.mUIId);
							if (kMessage != null) {

								new Thread(new Runnable() {
									@Override
									public void run() {
										SendMediaListener mySendMediaMessageListener = new SendMediaListener();
										SendMediaMessageUtil sendMediaMessageUtil = new SendMediaMessageUtil(
												chatService, kMessage,
												mySendMediaMessageListener);
										sendUtils.put(msg.mUIId,
												sendMediaMessageUtil);
										sendMediaMessageUtil.send();

									}
								}).start();

							}
						}

					} catch (Exception e) {
						e.printStackTrace();
					}
				}

				final TextView formclient_row_msg = holder.contentView;
				final AudioHolder audioHolder = holder;
				holder.bgLayout.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View arg0) {
						try {
							if (msg.bSendOut == false) {
								if (msg.status != 40
										&& msg.groupId == 0) {
									try {
										msg.status = 40;
										chatService
												.sendMessageState(
														msg.msgId,
														40);
									} catch (RemoteException e) {
										e.printStackTrace();
									}
								}
							}

							com.lidroid.xutils.util.LogUtils.i("player.isPlaying()="
									+ playbackPlayer.isPlaying());
							// Tapping while a clip plays stops it; a different row then starts its
							// own clip, while the row that was playing just stays stopped, so the
							// same row toggles.
							if (playbackPlayer.isPlaying()) {
								stopPlayback();
								if (currentPlayingHolder != audioHolder) {
									startPlayback(msg, fileName, audioMessage,
											audioHolder, formclient_row_msg);
								}
							} else {
								startPlayback(msg, fileName, audioMessage,
										audioHolder, formclient_row_msg);
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});

				/* 设置消息时间 */
				convertView.setOnClickListener(null);
				if (audioMessage.showTime) {
					holder.timeView.setVisibility(View.VISIBLE);
					RelativeTimeFormatter timerUtil = new RelativeTimeFormatter(
							audioMessage.time);
					holder.timeView.setText(timerUtil.format());
				} else {
					holder.timeView.setVisibility(View.GONE);
				}
			}
				break;

			case 8: {
				if (msg instanceof HtmlMessage) {
					final HtmlMessage htmlMessage = (HtmlMessage) msg;
					// mType 1 is a single main card, 0 a list card, 2 an app item; any other mType
					// returns the given convertView unbound.
					if (htmlMessage.mType == 1) {// 主卡片
						if (view == null) {
							convertView = inflater.inflate(
									R.layout.html_maincard, null);
							viewCache.put(currentKey, convertView);
						} else {
							convertView = viewCache.get(currentKey);
						}

						TextView formclient_row_date = (TextView) convertView
								.findViewById(R.id.formclient_row_date);
						TextView title = (TextView) convertView
								.findViewById(R.id.title);
						ImageView imageView1 = (ImageView) convertView
								.findViewById(R.id.imageView1);
						TextView description = (TextView) convertView
								.findViewById(R.id.description);
						LinearLayout msg_bg = (LinearLayout) convertView
								.findViewById(R.id.msg_bg);
						ArrayList<CardCellItem> mStacks = htmlMessage.mStacks;
						// Only the first stack item is shown; with no items, the card keeps
						// whatever a previous bind left and its time is not updated.
						if (mStacks != null && mStacks.size() != 0) {
							final CardCellItem cardCellItem0 = mStacks.get(0);
							title.setText(cardCellItem0.mTitle);
							imageDisplayUtil.loadBackground(
									cardCellItem0.getImageUrl(), imageView1,
									R.drawable.ic_empty, false);
							description.setText(cardCellItem0.mDes);

							msg_bg.setOnClickListener(new OnClickListener() {

								@Override
								public void onClick(View v) {
									if (msg.status != 40
											&& msg.groupId == 0) {
										try {
											msg.status = 40;
											chatService
													.sendMessageState(
															msg.msgId,
															40);
										} catch (RemoteException e) {
											e.printStackTrace();
										}
									}

									com.lidroid.xutils.util.LogUtils.i(cardCellItem0.mUrl);
									// openUrl opens absolute URLs in WebViewActivity and passes
									// anything else to MessageNotifier.
									openUrl(cardCellItem0.mUrl);

								}
							});

							/* 设置消息时间 */
							if (htmlMessage.showTime) {
								formclient_row_date.setVisibility(View.VISIBLE);
								RelativeTimeFormatter timerUtil = new RelativeTimeFormatter(
										htmlMessage.time);
								formclient_row_date.setText(timerUtil.format());
							} else {
								formclient_row_date.setVisibility(View.GONE);
							}

						}
					} else if (htmlMessage.mType == 0) {
						// List card: the first item forms the header, with its image as the
						// background of relativeLayout1.
						if (view == null) {
							convertView = inflater.inflate(
									R.layout.html_listitem, null);
							viewCache.put(currentKey, convertView);
						} else {
							convertView = viewCache.get(currentKey);
						}

						TextView formclient_row_date = (TextView) convertView
								.findViewById(R.id.formclient_row_date);
						RelativeLayout relativeLayout1 = (RelativeLayout) convertView
								.findViewById(R.id.relativeLayout1);
						TextView title = (TextView) convertView
								.findViewById(R.id.title);
						ArrayList<CardCellItem> mStacks = htmlMessage.mStacks;
						if (mStacks != null && mStacks.size() != 0) {
							final CardCellItem cardCellItem0 = mStacks.get(0);
							title.setText(cardCellItem0.mTitle);
							imageDisplayUtil.loadBackground(
									cardCellItem0.getImageUrl(),
									relativeLayout1, R.drawable.ic_empty,
									false);
							// Alpha 90 of 255 makes the title background partly transparent so the
							// header image shows through.
							title.getBackground().setAlpha(90);

							relativeLayout1.setOnClickListener(new OnClickListener() {

								@Override
								public void onClick(View v) {
									if (msg.status != 40
											&& msg.groupId == 0) {
										try {
											msg.status = 40;
											chatService
													.sendMessageState(
															msg.msgId,
															40);
										} catch (RemoteException e) {
											e.printStackTrace();
										}
									}

									com.lidroid.xutils.util.LogUtils.i(cardCellItem0.mUrl);
									openUrl(cardCellItem0.mUrl);

								}
							});

							LinearLayout linearLayout1 = (LinearLayout) convertView
									.findViewById(R.id.linearLayout1);
							// Cleared before adding so a rebind of a cached row does not repeat
							// the sub-items; each item from index 1 on opens its own URL.
							linearLayout1.removeAllViews();
							for (int i = 1; i < mStacks.size(); i++) {
								LinearLayout item = (LinearLayout) inflater
										.inflate(R.layout.html_listitem2, null);
								TextView item_title = (TextView) item
										.findViewById(R.id.title);
								ImageView item_imageView1 = (ImageView) item
										.findViewById(R.id.imageView1);
								final CardCellItem cardCellItemi = mStacks
										.get(i);
								item_title.setText(cardCellItemi.mTitle);
								imageDisplayUtil.loadBackground(
										cardCellItemi.getImageUrl(),
										item_imageView1, R.drawable.ic_empty,
										false);
								item.setOnClickListener(new OnClickListener() {

									@Override
									public void onClick(View v) {
										if (msg.status != 40
												&& msg.groupId == 0) {
											try {
												msg.status = 40;
												chatService
														.sendMessageState(
																msg.msgId,
																40);
											} catch (RemoteException e) {
												e.printStackTrace();
											}
										}

										com.lidroid.xutils.util.LogUtils.i(cardCellItemi.mUrl);
										openUrl(cardCellItemi.mUrl);

									}
								});
								linearLayout1.addView(item);
							}

							/* 设置消息时间 */
							if (htmlMessage.showTime) {
								formclient_row_date.setVisibility(View.VISIBLE);
								RelativeTimeFormatter timerUtil = new RelativeTimeFormatter(
										htmlMessage.time);
								formclient_row_date.setText(timerUtil.format());
							} else {
								formclient_row_date.setVisibility(View.GONE);
							}

						}
					} else if (htmlMessage.mType == 2) {// app item
						// App-item cards of mType 2 are only inflated and cached here; nothing is
						// bound into them.
						if (view == null) {
							convertView = inflater.inflate(
									R.layout.html_appitem, null);
							viewCache.put(currentKey, convertView);
						} else {
							convertView = viewCache.get(currentKey);
						}
					}
				}
			}
				break;
			case 10: {
				if (msg instanceof HtmlMessage) {
					final HtmlMessage htmlMessage = (HtmlMessage) msg;
					if (view == null) {
						convertView = inflater.inflate(R.layout.html_appitem,
								null);
						viewCache.put(currentKey, convertView);
					} else {
						convertView = viewCache.get(currentKey);
					}

					TextView formclient_row_date = (TextView) convertView
							.findViewById(R.id.formclient_row_date);
					TextView name = (TextView) convertView
							.findViewById(R.id.name);
					TextView version = (TextView) convertView
							.findViewById(R.id.version);
					TextView description = (TextView) convertView
							.findViewById(R.id.description);
					ImageView imageView1 = (ImageView) convertView
							.findViewById(R.id.imageView1);
					Button button1 = (Button) convertView
							.findViewById(R.id.button1);
					ArrayList<CardCellItem> mStacks = htmlMessage.mStacks;
					if (mStacks != null && mStacks.size() != 0) {
						final CardCellItem cardCellItem0 = mStacks.get(0);
						name.setText(cardCellItem0.mTitle);
						version.setText(cardCellItem0.mVersion);
						description.setText(cardCellItem0.mDes);

						imageDisplayUtil.loadBackground(
								cardCellItem0.getImageUrl(), imageView1,
								R.drawable.ic_empty, false);
						// The install button opens mUrl with ACTION_VIEW directly, without
						// openUrl's absolute-URL check.
						button1.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View v) {
								if (msg.status != 40
										&& msg.groupId == 0) {
									try {
										msg.status = 40;
										chatService.sendMessageState(msg.msgId,
												40);
									} catch (RemoteException e) {
										e.printStackTrace();
									}
								}

								com.lidroid.xutils.util.LogUtils.i(cardCellItem0.mUrl);
								Uri uri = Uri.parse(cardCellItem0.mUrl);
								final Intent intent = new Intent(
										Intent.ACTION_VIEW, uri);
								mContext.startActivity(intent);
							}
						});

						/* 设置消息时间 */
						if (htmlMessage.showTime) {
							formclient_row_date.setVisibility(View.VISIBLE);
							RelativeTimeFormatter timerUtil = new RelativeTimeFormatter(
									htmlMessage.time);
							formclient_row_date.setText(timerUtil.format());
						} else {
							formclient_row_date.setVisibility(View.GONE);
						}

					}

				}
			}
				break;

			case 16: {

				NewFriendNoteMessage newFriendNoteMessage = (NewFriendNoteMessage) msg;
				// Friend notes are inflated fresh on each call and never cached, so getView
				// rebuilds them every time.
				convertView = inflater.inflate(R.layout.newfriend_text_layout,
						null);
				// 设置文本内容
				TextView formclient_row_date = (TextView) convertView
						.findViewById(R.id.formclient_row_date);
				TextView formclient_row_msg = (TextView) convertView
						.findViewById(R.id.formclient_row_msg);
				final String strBody = newFriendNoteMessage.getMsgBody();
				formclient_row_msg.setText(strBody);

				// 设置消息时间
				if (newFriendNoteMessage.showTime) {
					formclient_row_date.setVisibility(View.VISIBLE);
					RelativeTimeFormatter timerUtil = new RelativeTimeFormatter(
							newFriendNoteMessage.time);
					formclient_row_date.setText(timerUtil.format());
				} else {
					formclient_row_date.setVisibility(View.GONE);
				}
			}
				break;
			case 14: {
				// Reply-choice rows compute their own key with the same mUIId/msgId rule and reuse
				// the audio layouts and holder; offlineLimitLayout is not looked up for them.
				String id;
				if (msg.mUIId != 0) {
					id = String.valueOf(msg.mUIId);
				} else {
					id = String.valueOf(msg.msgId);
				}
				AudioHolder holder;
				if (viewCache.get(id) == null) {
					if (msg.bSendOut == true) {
						convertView = inflater.inflate(
								R.layout.send_audiomsg_layout, null);
					} else {
						convertView = inflater.inflate(
								R.layout.receiver_audiomsg_layout, null);
					}
					holder = new AudioHolder();
					holder.timeView = (TextView) convertView
							.findViewById(R.id.formclient_row_date);
					holder.contentView = (TextView) convertView
							.findViewById(R.id.formclient_row_msg);
					holder.bgLayout = (LinearLayout) convertView
							.findViewById(R.id.msg_bg);
					holder.audioTimeView = (TextView) convertView
							.findViewById(R.id.audioTime);
					holder.statusView = (TextView) convertView
							.findViewById(R.id.status);
					convertView.setTag(holder);
					viewCache.put(id, convertView);
				} else {
					convertView = viewCache.get(id);
					holder = (AudioHolder) convertView.getTag();
				}

				/* 设置消息内容 */
				if (msg instanceof ReturnMessage) {
					com.lidroid.xutils.util.LogUtils.i("msg.msgId=" + msg.msgId + ",msg.status="
							+ msg.status);

					final ReturnMessage returnMessage = ReturnMessage
							.FormatReturnMessage(msg);

					try {
						String msgbodyString = returnMessage.getMsgBody();
						String msgReturnResult = returnMessage
								.getMsgReturnResult();
						String showString = null;
						// Shows the body plus the label whose option data equals the stored
						// result: data ["a","b"], labels ["Yes","No"] and result "b" show
						// "body,No"; an empty or unmatched result shows the body alone.
						if (msgReturnResult.equals("") == false) {
							int msgReturnOptionSize = returnMessage
									.getMsgReturnOptionData().size();
							for (int i = 0; i < msgReturnOptionSize; i++) {
								if (((String) returnMessage
										.getMsgReturnOptionData().get(i))
										.equals(msgReturnResult)) {
									showString = (String) returnMessage
											.getMsgReturnOptionShow().get(i);
									break;
								}
							}
						}

						if (showString == null) {
							holder.contentView.setText(msgbodyString);
						} else {
							holder.contentView.setText(msgbodyString + ","
									+ showString);
						}

						// Only incoming replies are tappable; the dialog lists the labels with
						// index 0 preselected, and any exception while building it is dropped
						// silently.
						if (returnMessage.bSendOut == false) {
							holder.contentView
									.setOnClickListener(new OnClickListener() {
										@Override
										public void onClick(View arg0) {
											try {
												String[] show = new String[returnMessage
														.getMsgReturnOptionShow()
														.size()];
												final String[] data = new String[returnMessage
														.getMsgReturnOptionData()
														.size()];
												for (int i = 0; i < returnMessage
														.getMsgReturnOptionShow()
														.size(); i++) {
													show[i] = (String) returnMessage
															.getMsgReturnOptionShow()
															.get(i);
													data[i] = (String) returnMessage
															.getMsgReturnOptionData()
															.get(i);
												}
												new AlertDialog.Builder(
														mContext)
														.setTitle(
																returnMessage
																		.getMsgBody())
														.setIcon(
																android.R.drawable.ic_dialog_info)
														.setSingleChoiceItems(
																show,
																0,
																new DialogInterface.OnClickListener() {
																	@Override
																	public void onClick(
																			DialogInterface dialog,
																			int which) {
																		// A choice is acted on only while the message is
																		// one-to-one and not yet at status 40; otherwise it
																		// only logs "已经回复" (already replied).
																		if (msg.status != 40
																				&& msg.groupId == 0) {
																			String selectString = data[which];
																			com.lidroid.xutils.util.LogUtils.i("selectString="
																					+ selectString);
																			KID from = new KID(
																					returnMessage.from);
																			KID to = new KID(
																					returnMessage.to);
																			int type = returnMessage
																					.getOperateType();
																			long sendUserId = returnMessage
																					.getSendId();
																			long receiveUserId = returnMessage
																					.getReceiveId();
																			long operationId = returnMessage
																					.getOperationId();
																			// The reply JSON carries the operation id, the
																			// chosen option's data, both user ids and the
																			// operate type; sendReturnMessage saves and sends it
																			// and writes the result back into this message.
																			String resultString = ReturnMessageJson
																					.CreateReturnMsgResult(
																							operationId,
																							selectString,
																							sendUserId,
																							receiveUserId,
																							type);
																			sendReturnMessage(
																					resultString,
																					(ReturnMessage) msg);

																			if (msg.bSendOut == false) {
																				if (msg.status != 40
																						&& msg.groupId == 0) {
																					try {
																						msg.status = 40;
																						chatService
																								.sendMessageState(
																										msg.msgId,
																										40);
																					} catch (RemoteException e) {
																						e.printStackTrace();
																					}
																				}
																			}
																		} else {
																			com.lidroid.xutils.util.LogUtils.i("已经回复");
																		}
																		dialog.dismiss();
																	}
																})
														.setNegativeButton("取消",
																null).show();
											} catch (Exception e) {
											}
										}
									});
						}

					} catch (Exception e) {
						e.printStackTrace();
					}

					// 设置消息时间
					if (returnMessage.showTime) {
						holder.timeView.setVisibility(View.VISIBLE);
						RelativeTimeFormatter timerUtil = new RelativeTimeFormatter(
								returnMessage.time);
						holder.timeView.setText(timerUtil.format());
					} else {
						holder.timeView.setVisibility(View.GONE);
					}
				}
			}
				break;
			default:
				break;
			}
			// Runs for every type; updateSelectState itself ignores types outside 1, 2, 3, 4, 5, 8
			// and 10 and a null view.
			updateSelectState(convertView, msg);

			int msgTypeResult = msgType;
			// Avatar, name and send status are handled only for the five bubble types, whose
			// layouts are expected to contain chatheader, loadingBar and errormsg.
			if (msgTypeResult == 1 || msgTypeResult == 2
					|| msgTypeResult == 4 || msgTypeResult == 5
					|| msgTypeResult == 3) {
				// 设置头像
				final ImageView chatheader = (ImageView) convertView
						.findViewById(R.id.chatheader);
				// Reset to the default head each bind so a reused row never shows the previous
				// sender's avatar.
				chatheader
						.setImageResource(R.drawable.image_common_head_bg);
				TextView contact_name = (TextView) convertView
						.findViewById(R.id.contact_name);
				if (contact_name != null) {
					if (msg.groupId > 0) {
						contact_name.setVisibility(View.VISIBLE);
					} else {
						contact_name.setVisibility(View.GONE);
					}
				}
				Drawable userheadImage = null;
				long msgFromId = new KID(msg.from).getUserId();

				// The avatar cache is consulted only for incoming messages from non-notification
				// senders; outgoing rows always take the lookup path below.
				if (msg.bSendOut == false && msgFromId != 20201641
						&& msgFromId != 20201642 && msgFromId != 20201643) {
					userheadImage = drawableCache.get(msg.from);
				}

				// On a cache hit only the name is fetched from the local ContactCache table (type
				// 1 rows keyed by user id); a database error leaves the name empty.
				if (userheadImage != null) {
					chatheader.setBackgroundDrawable(userheadImage);
					String contact_nameText = "";
					try {
						ContactCache contactCache = MCRPStudentApplication
								.getUserDb()
								.findFirst(com.lidroid.xutils.db.sqlite.Selector.from(ContactCache.class)
										.where("id",
												"=",
												new KID(msg.from).getUserId())
										.and("type", "=", 1));
						if (contactCache != null) {
							contact_nameText = contactCache.getName();
						}
					} catch (com.lidroid.xutils.exception.DbException e) {
						e.printStackTrace();
					}
					if (contact_name != null) {
						contact_name.setText(contact_nameText);
					}
				} else if (msg.bSendOut == true
						|| new KID(msg.from).getUserId() != 20201630L) {
					// Branch order decides the avatar: 20100001 incoming gets the news icon,
					// 20201641/20201642/20201643 are drawn by MessageNotifier, other incoming ids
					// above 20000000 get the announcement icon, and everything else is looked up
					// by contact; an incoming 20201630 with no cached avatar skips all of this and
					// keeps the default head.
					if (msg.bSendOut == false
							&& new KID(msg.from).getUserId() == 20100001L) {
						chatheader.setBackgroundResource(R.drawable.ic_news);
					} else if (new KID(msg.from).getUserId() == 20201642L) {
						// These senders are read as TextMessage, since MessageNotifier draws the
						// avatar from the notification text.
						TextMessage textMessage = (TextMessage) msg;
						try {
							MessageNotifier notificationMsgUtil = new MessageNotifier();
							notificationMsgUtil.showHeadImage(mContext,
									msg.from, textMessage.text, chatheader,
									drawableCache, pendingImageViews);
						} catch (Exception e) {
							e.printStackTrace();
						}
					} else if (new KID(msg.from).getUserId() == 20201641L) {
						TextMessage textMessage = (TextMessage) msg;
						try {
							MessageNotifier notificationMsgUtil = new MessageNotifier();
							notificationMsgUtil.showHeadImage(mContext,
									msg.from, textMessage.text, chatheader,
									drawableCache, pendingImageViews);
						} catch (Exception e) {
							e.printStackTrace();
						}
					} else if (new KID(msg.from).getUserId() == 20201643L) {// 活动通知
						TextMessage textMessage = (TextMessage) msg;
						try {
							MessageNotifier notificationMsgUtil = new MessageNotifier();
							notificationMsgUtil.showHeadImage(mContext,
									msg.from, textMessage.text, chatheader,
									drawableCache, pendingImageViews);
						} catch (Exception e) {
							e.printStackTrace();
						}
					} else if (msg.bSendOut == false
							&& new KID(msg.from).getUserId() > 20000000) {
						chatheader
								.setBackgroundResource(R.drawable.ic_announcement);
					} else {
						chatheader
								.setBackgroundResource(R.drawable.image_common_head_bg);
						String userImage = null;
						String contact_nameText = "";
						try {
							ContactCache contactCache = MCRPStudentApplication
									.getUserDb()
									.findFirst(com.lidroid.xutils.db.sqlite.Selector.from(ContactCache.class)
											.where("id",
													"=",
													new KID(msg.from)
															.getUserId())
											.and("type", "=", 1));
							if (contactCache != null) {
								userImage = contactCache.getIcon();
								contact_nameText = contactCache.getName();
							}
						} catch (com.lidroid.xutils.exception.DbException e) {
							e.printStackTrace();
						}
						if (contact_name != null) {
							contact_name.setText(contact_nameText);
						}
						// A stored icon path is loaded and shared with every row waiting on the
						// same sender; relative paths are prefixed with ApiClient.getBaseUrl().
						if (!TextUtils.isEmpty(userImage)) {
							List<ImageView> list = pendingImageViews
									.get(msg.from);
							if (list == null) {
								List<ImageView> list1 = new ArrayList<ImageView>();
								list1.add(chatheader);
								pendingImageViews.put(msg.from, list1);
							} else {
								list.add(chatheader);
							}
							com.lidroid.xutils.util.LogUtils.d("loadImage=====");
							String imgURL = userImage;
							if (!UrlUtils.isAbsoluteUrl(imgURL)) {
								imgURL = ApiClient.getBaseUrl() + imgURL;
							}
							com.nostra13.universalimageloader.core.ImageLoader
									.getInstance()
									.displayImage(imgURL,
											chatheader,
											MCRPStudentApplication
													.getInstance()
													.getHeadBgOptions(),
											new com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener() {
												@Override
												public void onLoadingComplete(String imageUri,
														View view,
														Bitmap loadedImage) {
													BitmapDrawable drawable = new BitmapDrawable(
															loadedImage);
													drawableCache.put(msg.from,
															drawable);
													List<ImageView> list = pendingImageViews
															.get(msg.from);
													if (list != null) {
														com.lidroid.xutils.util.LogUtils.d("list="
																+ list.size());
														for (int i = list
																.size() - 1; i >= 0; i--) {
															list.get(i)
																	.setBackgroundDrawable(
																			drawable);
															list.get(i)
																	.setImageBitmap(
																			null);
															list.remove(i);
														}
													}
												}

												@Override
												public void onLoadingFailed(String imageUri,
														View view,
														com.nostra13.universalimageloader.core.assist.FailReason failReason) {
												}
											});
						} else {
							// Without a stored icon, ContactDisplayer fills the avatar, and for
							// incoming messages also the name, taking the group id into account.
							if (msg.bSendOut == true) {
								ContactDisplayer kidGetUserInfoUtil = new ContactDisplayer();
								kidGetUserInfoUtil.bindIcon(msg.from,
										chatheader);
							} else {
								ContactDisplayer kidGetUserInfoUtil = new ContactDisplayer();
								kidGetUserInfoUtil.bindIconAndName(msg.from,
										msg.groupId, chatheader, contact_name);
							}
						}

					}
				}

				// The avatar opens the sender's profile only outside select mode and only for
				// sender ids below 20000000.
				if (multiSelectMode == false && msgFromId < 20000000) {
					chatheader.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							long userId = new KID(msg.from).getUserId();

							Intent intent = new Intent(mContext,
									MyBasicInfoActivity.class);
							intent.putExtra("User_Id", userId);
							mContext.startActivity(intent);
						}
					});
				}
			}

			if (msgTypeResult == 1 || msgTypeResult == 2
					|| msgTypeResult == 4 || msgTypeResult == 5
					|| msgTypeResult == 3) {
				// update status
				try {
					// Send status is shown only for outgoing messages; every holder extends
					// MessageHolder, so the cast works for all five bubble types.
					if (msg.bSendOut == true && msg.groupId == 0) {

						MessageHolder holder = (MessageHolder) convertView
								.getTag();
						ProgressBar loadingImage = (ProgressBar) convertView
								.findViewById(R.id.loadingBar);
						ImageView errormsg = (ImageView) convertView
								.findViewById(R.id.errormsg);
						if (msg.status == 0) {
							// Status 0 with msgId still 0 means the server has not answered yet,
							// so only the spinner shows; once msgId is set, the row gets the
							// resend menu.
							if (msg.msgId == 0) {// 还没有返回OK
								holder.statusView.setVisibility(View.GONE);
								errormsg.setVisibility(View.GONE);
								loadingImage.setVisibility(View.VISIBLE);
							} else {
								bindItemClick(msg, convertView, position);
							}
						} else if (msg.status == 10
								|| msg.status == 50
								|| msg.status == 20
								|| msg.status == 30) {

							// Statuses 10, 20, 30 and 50 all show "已发送" (sent) in the success
							// color.
							holder.statusView.setVisibility(View.VISIBLE);
							loadingImage.setVisibility(View.GONE);
							errormsg.setVisibility(View.GONE);
							holder.statusView.setTextColor(mContext
									.getResources().getColor(
											R.color.send_success_state_text));
							holder.statusView.setText("已发送");
						} else if (msg.status == 40) {
							// Status 40 shows "已读" (read), which only one-to-one messages can
							// reach.
							holder.statusView.setVisibility(View.VISIBLE);
							loadingImage.setVisibility(View.GONE);
							errormsg.setVisibility(View.GONE);
							holder.statusView.setTextColor(mContext
									.getResources().getColor(
											R.color.read_state_text));
							holder.statusView.setText("已读");
						} else if (msg.status == 70) {
							// Status 70 shows the error icon plus the offline-limit notice, and
							// the row offers a resend.
							holder.statusView.setVisibility(View.GONE);
							loadingImage.setVisibility(View.GONE);
							errormsg.setVisibility(View.VISIBLE);
							holder.offlineLimitLayout.setVisibility(View.VISIBLE);
							bindItemClick(msg, convertView, position);
						} else {
							// Any other status counts as failed: error icon and resend menu.
							holder.statusView.setVisibility(View.GONE);
							loadingImage.setVisibility(View.GONE);
							errormsg.setVisibility(View.VISIBLE);
							bindItemClick(msg, convertView, position);
						}
					} else if (msg.bSendOut == true && msg.groupId > 0) {
						MessageHolder holder = (MessageHolder) convertView
								.getTag();
						ProgressBar loadingImage = (ProgressBar) convertView
								.findViewById(R.id.loadingBar);
						ImageView errormsg = (ImageView) convertView
								.findViewById(R.id.errormsg);
						// Group sends follow the same rules, except that 80 also counts as sent
						// and there is no read state, so 40 falls through to the failed branch.
						if (msg.status == 0) {
							if (msg.msgId == 0) {
								holder.statusView.setVisibility(View.GONE);
								errormsg.setVisibility(View.GONE);
								loadingImage.setVisibility(View.VISIBLE);
							} else {
								bindItemClick(msg, convertView, position);
							}
						} else if (msg.status == 10
								|| msg.status == 50
								|| msg.status == 20
								|| msg.status == 30
								|| msg.status == 80) {
							holder.statusView.setVisibility(View.VISIBLE);
							loadingImage.setVisibility(View.GONE);
							errormsg.setVisibility(View.GONE);
							holder.statusView.setTextColor(mContext
									.getResources().getColor(
											R.color.send_success_state_text));
							holder.statusView.setText("已发送");
						} else if (msg.status == 70) {
							holder.statusView.setVisibility(View.GONE);
							loadingImage.setVisibility(View.GONE);
							errormsg.setVisibility(View.VISIBLE);
							holder.offlineLimitLayout.setVisibility(View.VISIBLE);
							bindItemClick(msg, convertView, position);
						} else {
							holder.statusView.setVisibility(View.GONE);
							loadingImage.setVisibility(View.GONE);
							errormsg.setVisibility(View.VISIBLE);
							bindItemClick(msg, convertView, position);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

		}

		return convertView;
	}

	/**
	 * Absolute URLs open in WebViewActivity; anything else is handed to MessageNotifier with the
	 * contact's KID, the same path a tapped notification takes.
	 */
	private void openUrl(String url) {
		if (UrlUtils.isAbsoluteUrl(url)) {
			Intent intent = new Intent(mContext, WebViewActivity.class);
			intent.putExtra("url", url);
			mContext.startActivity(intent);
		} else {
			try {
				MessageNotifier notificationMsgUtil = new MessageNotifier();
				notificationMsgUtil.sendMessage(mContext, contact.getKID(), url);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Rebinds a cached row in place so changes show without a new View; for an uncached message
	 * the new row is cached but not returned here.
	 */
	public void updateMessageView(final int position) {
		buildMessageView(position, null);
	}

	/**
	 * A cached row is returned as is, without rebinding, so notifyDataSetChanged alone does not
	 * refresh bound content; the binding runs only on a cache miss or through updateMessageView
	 * and exitSelectMode.
	 */
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		View view = convertView;
		// Past the end of the list, ListView's own convertView is returned unchanged.
		if (position < messages.size()) {

			final BaseMessage msg = messages.get(position);
			if (msg.mUIId != 0) {
				currentKey = String.valueOf(msg.mUIId);
			} else {
				currentKey = String.valueOf(msg.msgId);
			}
			/* view存在,则复用 */
			view = viewCache.get(currentKey);
			if (view == null) {
				view = buildMessageView(position, convertView);
			}
		}
		return view;
	}

	/**
	 * Toggles one mUIId in the static selection, swaps its icon and rewrites the count label; the
	 * count goes up and down with each toggle.
	 */
	private void toggleSelection(int msgId, ImageView image_delete) {
		Object uiid = MessageAdapter.selectedIds.get(msgId);
		if (uiid == null) {
			image_delete.setBackgroundResource(R.drawable.btn_select);
			MessageAdapter.selectedIds.put(msgId, msgId);
			selectedCount++;
			selectCountView.setText("选中" + selectedCount + "个");
		} else {
			image_delete.setBackgroundResource(R.drawable.btn_unselect);
			MessageAdapter.selectedIds.remove(msgId);
			selectedCount--;
			selectCountView.setText("选中" + selectedCount + "个");
		}
	}

	/**
	 * Outside select mode, the avatar, the bubble and the whole row all open the resend menu; in
	 * select mode nothing is bound, so updateSelectState's toggle listeners stay.
	 */
	private void bindItemClick(final BaseMessage msg, final View convertView,
			final int position) {
		ProgressBar loadingImage = (ProgressBar) convertView
				.findViewById(R.id.loadingBar);
		TextView statueTextView = (TextView) convertView
				.findViewById(R.id.status);
		ImageView errormsg = (ImageView) convertView
				.findViewById(R.id.errormsg);

		// msgId -1 and -2 mark failed sends (SendMediaListener sets -2 when an upload fails), so
		// both show only the error icon.
		if (msg.msgId == -1) {
			statueTextView.setVisibility(View.GONE);
			loadingImage.setVisibility(View.GONE);
			errormsg.setVisibility(View.VISIBLE);
		} else if (msg.msgId == -2) {
			statueTextView.setVisibility(View.GONE);
			loadingImage.setVisibility(View.GONE);
			errormsg.setVisibility(View.VISIBLE);
		}

		if (MessageAdapter.multiSelectMode == false) {
			LinearLayout msg_bg = (LinearLayout) convertView
					.findViewById(R.id.msg_bg);
			final ImageView chatheader = (ImageView) convertView
					.findViewById(R.id.chatheader);
			chatheader.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View arg0) {
					showResendMenu(msg, convertView, position);
				}
			});
			msg_bg.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View arg0) {
					showResendMenu(msg, convertView, position);
				}
			});
			convertView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View arg0) {
					showResendMenu(msg, convertView, position);
				}
			});
		}
	}

	/**
	 * Sends a type-15 reply for a reply-choice message and writes the chosen result into the
	 * original; an empty textString does nothing.
	 */
	private void sendReturnMessage(String textString, ReturnMessage msg) {
		if (!"".equals(textString)) {// 消息不为空
			KMessage msgToSend = KMessage
					.createKMsg(15);
			// Group conversations address the group id; one-to-one ones address the contact's KID.
			if (contact.getGroupId() != 0) {
				// 群组消息
				msgToSend.setGroupId(contact.getGroupId());
			} else {
				msgToSend.setDesKid(contact.getKID());
			}
			msgToSend
					.setEnryptType(0);
			msgToSend.setMsgBody(textString);
			try {
				kid = chatManager.getUserKid();
				msgToSend.setSrcKid(kid);
				// The reply reuses the original message's msgId, linking the answer to the
				// question.
				msgToSend.setMsgId(msg.msgId);
				int uiid = messageStorage.saveMessage(msgToSend, true, "", 0);
				// Nothing is sent unless storage returns a positive local id, which becomes the
				// reply's mUIId.
				if (uiid > 0) {
					msgToSend.setUIMsgId(uiid);
					try {
						// msgReturnResult from the reply is copied into the original body, in
						// memory and in storage, so later binds show the chosen label; a JSON
						// error skips this but the reply is still sent.
						JSONObject sourceJsonObject = new JSONObject(
								msg.getMsgBody());
						JSONObject result = new JSONObject(textString);
						sourceJsonObject.put("msgReturnResult",
								result.get("msgReturnResult"));
						msg.setMsgText(sourceJsonObject.toString());
						messageStorage.updateMessageBody(msg.mUIId,
								sourceJsonObject.toString());
					} catch (JSONException e) {
						e.printStackTrace();
					}
					chatService.sendMessage(msgToSend);
					notifyDataSetChanged();
				}
			} catch (RemoteException e) {
				com.lidroid.xutils.util.LogUtils.e(e.getMessage());
				e.printStackTrace();
			}
		}
	}

	/**
	 * Builds the long-press menu for one message; the position of each label is the index the
	 * matching handler switches on, so arrays and handler cases must stay in the same order.
	 */
	private void showItemMenu(BaseMessage msg, final ImageView image_delete) {
		AlertDialog beta1Dialog = new AlertDialog.Builder(mContext).create();
		// The dialog is shown first and its window content replaced afterwards, so the custom
		// layout takes the place of the default alert layout.
		beta1Dialog.show();
		Window window = beta1Dialog.getWindow();
		String[] mItemsString = null;
		if (msg.type == 1) {
			long msgUserId = new KID(contact.getKID()).getUserId();
			// Notification contacts get a delete-only menu, so their index 0 means delete;
			// handleTextMenuClick relies on this.
			if (msgUserId == 20201642L || msgUserId == 20201641L
					|| msgUserId == 20201643L) {
				mItemsString = deleteOnlyItems;
			} else {
				mItemsString = textMenuItems;
			}
		} else if (msg.type == 2
				|| msg.type == 4) {
			mItemsString = deleteOnlyItems;
		} else if (msg.type == 3) {
			SharedPreferences prefs = MCRPStudentApplication.getInstance()
					.getPreferences();
			// The audio label offers the mode not currently in use: with isHandset on it offers
			// the speaker, otherwise the earpiece.
			boolean isReceiverModel = prefs.getBoolean("isHandset", false);
			if (isReceiverModel) {
				mItemsString = speakerMenuItems;
			} else {
				mItemsString = audioMenuItems;
			}
		} else if (msg.type == 5) {
			mItemsString = mapMenuItems;
		} else if (msg.type == 8
				|| msg.type == 10) {
			mItemsString = cardMenuItems;
		}

		View view = inflater.inflate(R.layout.dialog_msg_operation, null);
		LinearLayout items = (LinearLayout) view.findViewById(R.id.items);
		// Only types 1, 2, 3, 4, 5, 8 and 10 reach this method through updateSelectState; each has
		// an array set above.
		for (int i = 0; i < mItemsString.length; i++) {
			View item = inflater
					.inflate(R.layout.dialog_msg_operation_item, null);
			TextView textView = (TextView) item.findViewById(R.id.msgoperation);
			textView.setText(mItemsString[i]);
			item.setOnClickListener(new MenuClickListener(beta1Dialog, i, msg,
					image_delete));
			items.addView(item);
		}

		window.setContentView(view);
		LinearLayout cancel = (LinearLayout) window
				.findViewById(R.id.edit_cancel_btn);
		cancel.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				beta1Dialog.cancel();
			}
		});
	}

	/**
	 * Failed outgoing rows get a one-item "重发" (resend) menu handled by ResendClickListener with
	 * the row and position.
	 */
	private void showResendMenu(BaseMessage msg, View convertView, int position) {
		AlertDialog beta1Dialog = new AlertDialog.Builder(mContext).create();
		beta1Dialog.show();
		Window window = beta1Dialog.getWindow();
		String[] mItemsString = resendMenuItems;

		View view = inflater.inflate(R.layout.dialog_msg_operation, null);
		LinearLayout items = (LinearLayout) view.findViewById(R.id.items);
		for (int i = 0; i < mItemsString.length; i++) {
			View item = inflater
					.inflate(R.layout.dialog_msg_operation_item, null);
			TextView textView = (TextView) item.findViewById(R.id.msgoperation);
			textView.setText(mItemsString[i]);
			item.setOnClickListener(new ResendClickListener(beta1Dialog, i,
					msg, convertView, position));
			items.addView(item);
		}

		window.setContentView(view);
		LinearLayout cancel = (LinearLayout) window
				.findViewById(R.id.edit_cancel_btn);
		cancel.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				beta1Dialog.cancel();
			}
		});
	}

	// ---------------------------------------HOLDERS------------------------------
	private class MessageHolder {
		/**
		 * Fields common to every bubble holder; the send-status code reads them after casting any
		 * holder to this class.
		 */
		TextView statusView;
		LinearLayout bgLayout;
		LinearLayout offlineLimitLayout;
		TextView timeView;
	}

	private class ImageHolder extends MessageHolder {
		ImageView imageView;
		TextView progressView;
	}

	private class TextHolder extends MessageHolder {
		TextView contentView;
	}

	private class MapHolder extends MessageHolder {
		TextView addressView;
		ImageView imageView;
	}

	/**
	 * voiceHandler is replaced on every bind, so the latest handler always animates the row's
	 * current view.
	 */
	private class AudioHolder extends MessageHolder {
		TextView audioTimeView;
		TextView contentView;
		Handler voiceHandler;

	}

	private class VideoHolder extends MessageHolder {
		/**
		 * tableRow holds the transfer progress UI and is shown only while an upload or download
		 * runs.
		 */
		TableRow tableRow;
		ImageView playButton;
		ImageView thumbView;
		ProgressBar downloadBar;
	}

	// -------------------------DOWNLOAD AUDIO-------------------------------------
	class AudioLoadHandler extends Handler {
		/**
		 * The row whose spinner and length label are updated when the download reports back; rows
		 * are cached per message, so it still belongs to the same clip.
		 */
		View itemView;

		public AudioLoadHandler(View view) {
			itemView = view;
		}

		@Override
		public void handleMessage(Message msg) {
			// what 0 with a "path" in its data means the clip is saved: the spinner is hidden and
			// the length is measured with the shared durationPlayer; what 1 only hides the
			// spinner.
			switch (msg.what) {
			case 0: {
				Bundle bundle = msg.getData();
				if (bundle != null) {
					String path = bundle.getString("path");
					if (path != null) {
						itemView.setVisibility(View.VISIBLE);
						TextView audioTime = (TextView) itemView
								.findViewById(R.id.audioTime);
						((ProgressBar) itemView.findViewById(R.id.loadingBar))
								.setVisibility(View.GONE);
						try {
							File file = new File(path);
							FileInputStream fis = new FileInputStream(file);
							durationPlayer.setDataSource(fis.getFD());
							durationPlayer.prepare();
							int musicTime = durationPlayer.getDuration() / 1000;
							// Same rounding as at bind time: whole seconds, truncated, never shown
							// as 0.
							if (musicTime == 0)
								musicTime = 1;
							audioTime.setText(musicTime + "″");
							durationPlayer.reset();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
			}
				break;
			case 1:
				((ProgressBar) itemView.findViewById(R.id.loadingBar))
						.setVisibility(View.GONE);
				break;
			}
		}
	}

	// -------------------------SEND MEDIA-----------------------------------------

	class SendMediaListener implements KMessageListener {

		/**
		 * Each constructor fills only the views for its media: the image percentage text, the
		 * video bar and row, or none for audio; callbacks check for null before touching them.
		 */
		ProgressBar progressBar;// 视频
		TableRow tableRow;
		TextView progressText;// 图片
		String videoPath; // 视频名称

		public SendMediaListener(ProgressBar progressBar, TableRow tableRow) {
			this.progressBar = progressBar;
			this.tableRow = tableRow;
		}

		public SendMediaListener(TextView progressText) {
			this.progressText = progressText;
		}

		public SendMediaListener() {
		}

		@Override
		public void onMessage(final KMessage msgToSend) {
			// Callbacks may arrive on the worker thread that called send(), so view changes are
			// posted to deleteHandler's thread.
			deleteHandler.post(new Runnable() {
				@Override
				public void run() {
					if (msgToSend.m_Type == 2) {
						if (progressText != null) {
							progressText.setVisibility(View.VISIBLE);
						}
					} else if (msgToSend.m_Type == 4) {
						if (tableRow != null) {
							tableRow.setVisibility(View.VISIBLE);
						}
					}
				}
			});
		}

		@Override
		public void onMessageIndexed(final KMessage msgToSend, final int progress) {
			// A progress of 0 is ignored, so the indicator first appears with the first nonzero
			// percentage.
			if (progress == 0) {
				return;
			}
			deleteHandler.post(new Runnable() {
				public void run() {
					if (msgToSend.m_Type == 2) {
						if (progressText != null) {
							if (progressText.getVisibility() == View.GONE) {
								progressText.setVisibility(View.VISIBLE);
							}
							// Images show the percentage as text, e.g. "37%"; videos move the bar
							// to the same value.
							progressText.setText(progress + "%");
						}
						com.lidroid.xutils.util.LogUtils.i("handleMessage-case 1-index=" + progress);
					} else if (msgToSend.m_Type == 4) {
						if (tableRow != null) {
							if (tableRow.getVisibility() == View.GONE) {
								tableRow.setVisibility(View.VISIBLE);
							}
							progressBar.setProgress(progress);
						}
						com.lidroid.xutils.util.LogUtils.i("handleMessage-case 1-index=" + progress);
					}
				}
			});
		}

		@Override
		public void onMessageSent(final KMessage msgToSend) {
			// For outgoing sends, audio refreshes the list, images reset the text to "0%" and hide
			// it, and videos reset and hide the bar.
			if (msgToSend.m_bSendOut) {
				final int m_UIMsgId = msgToSend.m_UIMsgId;
				deleteHandler.post(new Runnable() {
					@Override
					public void run() {
						if (msgToSend.m_Type == 3) {
							notifyDataSetChanged();
						} else if (msgToSend.m_Type == 2) {
							if (progressText != null) {
								progressText.setText("0%");
								progressText.setVisibility(View.GONE);
							}
							com.lidroid.xutils.util.LogUtils.i("handleMessage-case 4");
						} else if (msgToSend.m_Type == 4) {
							if (tableRow != null) {
								progressBar.setProgress(0);
								tableRow.setVisibility(View.GONE);
							}
							com.lidroid.xutils.util.LogUtils.i("handleMessage-case 4");
						}
					}
				});
			} else {
				// For a message that is not outgoing, a finished video opens the player with
				// videoPath.
				if (msgToSend.m_Type == 4) {
					Intent intent = new Intent(mContext, PlayVideoActivity.class);
					intent.putExtra("path", videoPath);
					mContext.startActivity(intent);
				}
			}
		}

		@Override
		public void onMessageRead(final KMessage msgToSend) {
			deleteHandler.post(new Runnable() {
				@Override
				public void run() {
					// Used as the failure callback: a failed outgoing send marks its message msgId
					// -2, which bindItemClick and the resend menu treat as a failed upload.
					if (msgToSend.m_bSendOut) {
						for (int i = 0; i < messages.size(); i++) {
							if (msgToSend.m_UIMsgId == messages.get(i).mUIId) {
								messages.get(i).msgId = -2;
							}
						}
					} else {
						// Per the existing comment this is a failed download, so the progress row
						// is hidden.
						if (msgToSend.m_Type == 4) {
							// 下载失败
							tableRow.setVisibility(View.GONE);
						}
					}
					notifyDataSetChanged();
				}
			});
		}
	}

	// -------------------------DOWNLOAD VIDEO-------------------------------------

	class VideoDownloadListener implements KMessageListener {
		/**
		 * Reports one incoming video download into its row's bar and opens the player when the
		 * file is saved.
		 */
		ProgressBar progressBar;
		String videoPath;
		TableRow tableRow;

		public VideoDownloadListener(ProgressBar progressBar, String fileName,
				TableRow tableRow1) {
			this.progressBar = progressBar;
			this.videoPath = fileName;
			this.tableRow = tableRow1;
		}

		@Override
		public void onMessage(KMessage msgToSend) {
			deleteHandler.post(new Runnable() {
				@Override
				public void run() {
					tableRow.setVisibility(View.VISIBLE);
					com.lidroid.xutils.util.LogUtils.i("handleMessage-case 2,progressBar.hashCode()="
							+ progressBar.hashCode());
				}
			});
		}

		@Override
		public void onMessageIndexed(KMessage msgToSend, final int progress) {
			if (progress == 0) {
				return;
			}
			deleteHandler.post(new Runnable() {
				@Override
				public void run() {
					if (tableRow.getVisibility() == View.GONE) {
						tableRow.setVisibility(View.VISIBLE);
					}
					progressBar.setProgress(progress);
					com.lidroid.xutils.util.LogUtils.i("handleMessage-case 1-index=" + progress
							+ ",progressBar.hashCode()=" + progressBar.hashCode());
				}
			});
		}

		@Override
		public void onMessageSent(KMessage msgToSend) {
			// On completion the downloaded file opens in PlayVideoActivity and the progress row is
			// hidden.
			deleteHandler.post(new Runnable() {
				@Override
				public void run() {
					Intent intent = new Intent(mContext, PlayVideoActivity.class);
					intent.putExtra("path", videoPath);
					mContext.startActivity(intent);
					if (tableRow.getVisibility() == View.VISIBLE) {
						tableRow.setVisibility(View.GONE);
					}
				}
			});
		}

		@Override
		public void onMessageRead(KMessage msgToSend) {
			// Treated as a failure: shows "文件下载失败" (file download failed), hides the row and
			// refreshes the list.
			deleteHandler.post(new Runnable() {
				@Override
				public void run() {
					Toast.makeText(mContext, "文件下载失败", Toast.LENGTH_SHORT)
							.show();
					tableRow.setVisibility(View.GONE);
					notifyDataSetChanged();
				}
			});
		}
	}

	/**
	 * Recycles only BitmapDrawable bitmaps not already recycled; drawing a recycled bitmap throws,
	 * so no shown view may still use it.
	 */
	private void recycleDrawable(Drawable drawable) {
		try {
			if (drawable != null && drawable != null) {
				if (drawable instanceof BitmapDrawable) {
					BitmapDrawable bitmapDrawable = (BitmapDrawable) drawable;
					Bitmap bitmap = bitmapDrawable.getBitmap();
					if (bitmap != null && !bitmap.isRecycled()) {
						bitmap.recycle();
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Drives one voice row: what 1 routes audio, what 0 runs the playing animation, and what 2
	 * stops it.
	 */
	class VoicePlayHandler extends Handler {
		boolean isSendOut = false;
		TextView voiceView;

		public VoicePlayHandler(TextView formclient_row_msg, boolean bSendOut) {
			voiceView = formclient_row_msg;
			isSendOut = bSendOut;
		}

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// With isHandset set, audio goes to the earpiece via MODE_IN_CALL with the speaker
			// off; otherwise MODE_NORMAL with the speaker on.
			case 1:
				SharedPreferences prefs = MCRPStudentApplication.getInstance()
						.getPreferences();
				boolean isReceiverModel = prefs.getBoolean("isHandset", false);
				AudioManager am = (AudioManager) mContext
						.getSystemService(Context.AUDIO_SERVICE);
				if (isReceiverModel) {
					if (am.getMode() != AudioManager.MODE_IN_CALL) {
						am.setMode(AudioManager.MODE_IN_CALL);
					}
					if (am.isSpeakerphoneOn()) {
						am.setSpeakerphoneOn(false);
					}
				} else {
					if (am.getMode() != AudioManager.MODE_NORMAL) {
						am.setMode(AudioManager.MODE_NORMAL);
					}
					if (!am.isSpeakerphoneOn()) {
						am.setSpeakerphoneOn(true);
					}
				}
				break;
			// Dropping queued what-0 messages ends the animation loop, and the row is left on its
			// f3 frame.
			case 2:
				removeMessages(0);
				if (isSendOut == false) {
					voiceView.setBackgroundResource(R.drawable.chatfrom_voice_playing_f3);
				} else {
					voiceView.setBackgroundResource(R.drawable.chatto_voice_playing_f3);
				}
				break;
			// Each what-0 message draws one frame and queues the next 200 ms later: a start with
			// no data shows f1 and queues id 1, then id 1 shows f2, id 2 shows f3, id 3 shows f1,
			// repeating every 600 ms.
			case 0:
				Bundle bundle = msg.getData();
				// sendEmptyMessage carries an empty data bundle, so size 0 marks the first frame
				// of a run.
				if (bundle.size() != 0) {
					int id = bundle.getInt("id", 0);
					if (id == 1) {
						if (isSendOut == false) {
							voiceView.setBackgroundResource(R.drawable.chatfrom_voice_playing_f2);
						} else {
							voiceView.setBackgroundResource(R.drawable.chatto_voice_playing_f2);
						}
						Message msg1 = this.obtainMessage();
						Bundle bundle1 = new Bundle();
						bundle1.putInt("id", 2);
						msg1.setData(bundle1);
						this.sendMessageDelayed(msg1, 200);
					} else if (id == 2) {
						if (isSendOut == false) {
							voiceView.setBackgroundResource(R.drawable.chatfrom_voice_playing_f3);
						} else {
							voiceView.setBackgroundResource(R.drawable.chatto_voice_playing_f3);
						}
						Message msg1 = this.obtainMessage();
						Bundle bundle1 = new Bundle();
						bundle1.putInt("id", 3);
						msg1.setData(bundle1);
						this.sendMessageDelayed(msg1, 200);
					} else if (id == 3) {
						if (isSendOut == false) {
							voiceView.setBackgroundResource(R.drawable.chatfrom_voice_playing_f1);
						} else {
							voiceView.setBackgroundResource(R.drawable.chatto_voice_playing_f1);
						}
						Message msg1 = this.obtainMessage();
						Bundle bundle1 = new Bundle();
						bundle1.putInt("id", 1);
						msg1.setData(bundle1);
						this.sendMessageDelayed(msg1, 200);
					}

				} else {
					if (isSendOut == false) {
						voiceView.setBackgroundResource(R.drawable.chatfrom_voice_playing_f1);
					} else {
						voiceView.setBackgroundResource(R.drawable.chatto_voice_playing_f1);
					}
					Message msg1 = this.obtainMessage();
					Bundle bundle1 = new Bundle();
					bundle1.putInt("id", 1);
					msg1.setData(bundle1);
					this.sendMessageDelayed(msg1, 200);
				}

				break;
			default:
				break;
			}
		}
	}

	/**
	 * Stops and resets the shared player so it is idle for the next clip; a failure to stop is
	 * logged and the reset is skipped with it.
	 */
	public void stopPlayback() {
		try {
			playbackPlayer.stop();
			playbackPlayer.reset();
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Only the last-prepared row's animation is stopped, since only one clip plays at a time.
		if (currentPlayingHolder != null) {
			currentPlayingHolder.voiceHandler.sendEmptyMessage(2);
		}
	}

	/**
	 * Loads a clip into the shared player and starts it once prepared; the player must be idle,
	 * which stopPlayback and the completion listener make sure of.
	 */
	private void startPlayback(final BaseMessage msg, String fileName,
			final AudioMessage audioMessage, final AudioHolder holder,
			final TextView formclient_row_msg) {
		try {
			if (msg.bSendOut) {
				String path = fileName;
				File file = new File(path);
				FileInputStream fis = new FileInputStream(file);
				playbackPlayer.setDataSource(fis.getFD());
			} else {
				// Incoming clips use the same name rule as at bind time: text after the last '-',
				// ".amr" added, in the user's media directory.
				String[] fileNameList = audioMessage.mUrl.split("-");
				String fileName1 = new File(
						fileNameList[fileNameList.length - 1]).getName();
				if (fileName1 != null)
					if (fileName1.indexOf(".amr") < 0)
						fileName1 = fileName1 + ".amr";
				String path = FileUtils.getMediaDir(MCRPStudentApplication
						.getCurrentUserId()) + "/" + fileName1;
				File file = new File(path);
				FileInputStream fis = new FileInputStream(file);
				playbackPlayer
						.setDataSource(fis.getFD());
			}
			// Listeners are set again on each play, replacing those from the previous clip so the
			// callbacks reach this row.
			playbackPlayer
					.setOnCompletionListener(new OnCompletionListener() {
						@Override
						public void onCompletion(MediaPlayer arg0) {
							if (msg.bSendOut) {
								formclient_row_msg
										.setBackgroundResource(R.drawable.chatto_voice_playing);
							} else {
								formclient_row_msg
										.setBackgroundResource(R.drawable.chatfrom_voice_playing);
							}
							// On completion the static icon returns, the animation stops, the
							// player is reset for reuse and the speaker is turned back on.
							holder.voiceHandler.removeMessages(0);
							playbackPlayer.reset();
							AudioManager am = (AudioManager) mContext
									.getSystemService(Context.AUDIO_SERVICE);
							if (am.isSpeakerphoneOn() == false) {
								am.setSpeakerphoneOn(true);
							}
						}
					});
			// Playback, audio routing, the animation and currentPlayingHolder all start from the
			// prepared listener rather than right after prepare().
			playbackPlayer
					.setOnPreparedListener(new OnPreparedListener() {
						@Override
						public void onPrepared(MediaPlayer arg0) {
							playbackPlayer.start(); // 播放
							// 切换听筒/扬声器
							holder.voiceHandler
									.sendEmptyMessage(1);
							holder.voiceHandler.sendEmptyMessage(0);
							currentPlayingHolder = holder;
						}
					});
			// prepare() runs synchronously; a missing file or any other error is swallowed
			// silently, so nothing plays.
			playbackPlayer
					.prepare();
		} catch (Exception e) {
		}
	}

	public void clearCache() {
		// Recycles every cached avatar and map bitmap before the maps are cleared; afterwards
		// every row is rebuilt on its next getView.
		for (String key : drawableCache.keySet()) {
			Drawable drawable = drawableCache.get(key);
			recycleDrawable(drawable);
		}
		viewCache.clear();
		drawableCache.clear();
		pendingImageViews.clear();
		// Only a hint to the runtime; the recycle calls above are what free the bitmap memory.
		System.gc();
	}

	private class MenuClickListener implements OnClickListener {
		/**
		 * index is the position of the tapped label in the array showItemMenu chose for this
		 * message type.
		 */
		AlertDialog dialog;
		int index;
		BaseMessage msg;
		ImageView imageDelete;

		public MenuClickListener(AlertDialog beta1Dialog, int i,
				BaseMessage msg, ImageView image_delete) {
			this.dialog = beta1Dialog;
			this.index = i;
			this.msg = msg;
			this.imageDelete = image_delete;
		}

		@Override
		public void onClick(View arg0) {
			// Dispatches by message type to the handler that matches the array showItemMenu used.
			if (msg.type == 1) {
				TextMessage textMessage = (TextMessage) msg;
				handleTextMenuClick(dialog, index, textMessage, imageDelete);
			} else if (msg.type == 2
					|| msg.type == 4) {
				handleCommonMenuClick(dialog, index, msg, imageDelete);
			} else if (msg.type == 3) {
				handleAudioMenuClick(dialog, index, msg, imageDelete);
			} else if (msg.type == 5) {
				handleMapMenuClick(dialog, index, msg, imageDelete);
			} else if (msg.type == 8
					|| msg.type == 10) {
				handleDeleteMenuClick(dialog, index, msg, imageDelete);
			}
		}
	}

	private class ResendClickListener implements OnClickListener {
		AlertDialog dialog;
		int index;
		BaseMessage msg;
		View itemView;
		int position;

		public ResendClickListener(AlertDialog beta1Dialog, int i,
				BaseMessage msg, View convertView, int pos) {
			this.dialog = beta1Dialog;
			this.index = i;
			this.msg = msg;
			this.itemView = convertView;
			this.position = pos;
		}

		@Override
		public void onClick(View arg0) {
			// Text and map messages are rebuilt as KMessage and sent again directly; the row flips
			// from error to spinner at once.
			if (msg.type == 1
					|| msg.type == 5) {
				KMessage kMessage;
				if (msg.type == 1) {
					final TextMessage textMessage = (TextMessage) msg;
					kMessage = textMessage.buildSendMessage();
				} else {
					MapMessage mapMessage = (MapMessage) msg;
					kMessage = mapMessage.buildSendMessage();
				}
				try {
					chatService.sendMessage(kMessage);
				} catch (RemoteException e) {
					e.printStackTrace();
				}
				ProgressBar loadingImage = (ProgressBar) itemView
						.findViewById(R.id.loadingBar);
				ImageView errormsg = (ImageView) itemView.findViewById(R.id.errormsg);
				errormsg.setVisibility(View.GONE);
				loadingImage.setVisibility(View.VISIBLE);
				dialog.dismiss();
			} else if (msg.type == 2
					|| msg.type == 4
					|| msg.type == 3) {
				// Media resends are chosen by msgId before status: -1 resends the built message,
				// -2 reruns the upload, 0 restarts a pending upload, and only then does status 70
				// resend directly.
				ProgressBar loadingImage = (ProgressBar) itemView
						.findViewById(R.id.loadingBar);
				ImageView errormsg = (ImageView) itemView.findViewById(R.id.errormsg);
				final KMessage kMessage = msg.buildSendMessage();
				if (msg.msgId == -1) {
					try {
						chatService.sendMessage(kMessage);
					} catch (RemoteException e) {
						e.printStackTrace();
					}
					errormsg.setVisibility(View.GONE);
					loadingImage.setVisibility(View.VISIBLE);
				} else if (msg.msgId == -2) {
					// A -2 upload restarts on a new thread with a listener matching the media:
					// percentage text for images, no views for audio and video.
					if (kMessage != null) {
						SendMediaListener mySendMediaMessageListener = null;
						if (msg.type == 2) {
							TextView progress = (TextView) itemView
									.findViewById(R.id.progress);
							errormsg.setVisibility(View.GONE);
							progress.setVisibility(View.VISIBLE);
							mySendMediaMessageListener = new SendMediaListener(
									progress);
						} else if (msg.type == 3) {
							errormsg.setVisibility(View.GONE);
							loadingImage.setVisibility(View.VISIBLE);
							mySendMediaMessageListener = new SendMediaListener();
						} else if (msg.type == 4) {
							TableRow tableRow1 = (TableRow) itemView
									.findViewById(R.id.tableRow1);
							errormsg.setVisibility(View.GONE);
							loadingImage.setVisibility(View.VISIBLE);
							tableRow1.setVisibility(View.GONE);
							mySendMediaMessageListener = new SendMediaListener();
						}
						final SendMediaListener mySendMediaMessageListener1 = mySendMediaMessageListener;
						new Thread(new Runnable() {
							@Override
							public void run() {
								SendMediaMessageUtil sendMediaMessageUtil = new SendMediaMessageUtil(
										chatService, kMessage,
										mySendMediaMessageListener1);
								sendUtils.put(msg.mUIId, sendMediaMessageUtil);
								sendMediaMessageUtil.send();
							}
						}).start();
					}

				} else if (msg.msgId == 0) {// 还没有返回消息
					// A pending upload is restarted only when the adapter has an uploadRequests
					// table at all; audio gets no listener.
					if (uploadRequests != null) {
						if (msg.type == 2
								|| msg.type == 4) {
							if (kMessage != null) {
								SendMediaListener mySendMediaMessageListener;
								if (msg.type == 2) {
									TextView progress = (TextView) itemView
											.findViewById(R.id.progress);
									progress.setVisibility(View.VISIBLE);
									mySendMediaMessageListener = new SendMediaListener(
											progress);
								} else {
									ProgressBar down_pb = (ProgressBar) itemView
											.findViewById(R.id.down_pb);
									TableRow tableRow1 = (TableRow) itemView
											.findViewById(R.id.tableRow1);
									mySendMediaMessageListener = new SendMediaListener(
											down_pb, tableRow1);
								}
								final SendMediaListener mySendMediaMessageListener1 = mySendMediaMessageListener;
								new Thread(new Runnable() {
									@Override
									public void run() {
										SendMediaMessageUtil sendMediaMessageUtil = new SendMediaMessageUtil(
												chatService, kMessage,
												mySendMediaMessageListener1);
										sendUtils.put(msg.mUIId,
												sendMediaMessageUtil);
										sendMediaMessageUtil.send();
									}
								}).start();
							}
						} else if (msg.type == 3) {
							final TextView view = (TextView) itemView
									.findViewById(R.id.formclient_row_msg);
							if (kMessage != null) {
								new Thread(new Runnable() {
									@Override
									public void run() {
										SendMediaMessageUtil sendMediaMessageUtil = new SendMediaMessageUtil(
												chatService, kMessage, null);
										sendUtils.put(msg.mUIId,
												sendMediaMessageUtil);
										sendMediaMessageUtil.send();
									}
								}).start();
							}

						}
						errormsg.setVisibility(View.GONE);
						loadingImage.setVisibility(View.VISIBLE);
					}
				} else if (msg.status == 70) {// 限制
					// A status-70 message whose msgId is none of -1, -2 or 0 is sent again
					// directly.
					try {
						chatService.sendMessage(kMessage);
					} catch (RemoteException e) {
						e.printStackTrace();
					}
					errormsg.setVisibility(View.GONE);
					loadingImage.setVisibility(View.VISIBLE);
				}

				// The dialog closes whichever branch ran, including when no branch matched.
				dialog.dismiss();

			}
		}
	}

	private void handleTextMenuClick(AlertDialog beta1Dialog, int i,
			final TextMessage textMessage, ImageView image_delete) {
		switch (i) {
		case 0:// 复制
			// For notification contacts index 0 is the only item, "删除" (delete): 20201641/20201642
			// redirect to the normal delete case, while 20201643 deletes at once.
			final long msgUserId = new KID(contact.getKID()).getUserId();
			if (msgUserId == 20201642L || msgUserId == 20201641L) {
				handleTextMenuClick(beta1Dialog, 2, textMessage, image_delete);
			} else if (msgUserId == 20201643L) {
				try {
					chatService.deleteMsg(textMessage.mUIId);
				} catch (Exception e) {
					e.printStackTrace();
				}
				// After a direct delete, selectIndex is the index now at the removed slot, or the
				// new last index when the last message went: removing t=4 of 5 gives 3, removing
				// t=1 gives 1, and removing the only message gives -1.
				int selectIndex = 0;
				int length = messages.size();
				for (int t = 0; t < length; t++) {
					if (messages.get(t).mUIId == textMessage.mUIId) {
						messages.remove(t);
						if (t < messages.size()) {
							selectIndex = t;
						} else {
							selectIndex = messages.size() - 1;
						}
						break;
					}
				}
				// what 2 tells the owner a message was removed, carrying selectIndex.
				notifyDataSetChanged();
				// 通知主界面
				Message message = deleteHandler.obtainMessage();
				message.what = 2;
				message.getData().putInt("selectIndex", selectIndex);
				message.sendToTarget();
			} else {
				// Other contacts get a plain copy of the message text.
				ClipboardUtil.copyText(mContext, textMessage.text);
			}
			break;
		case 1:// 转发
			// Forward starts select mode with this message preselected; the set is cleared just
			// before, so the lookup is always null and the message is always added, leaving a
			// count of 1.
			if (!multiSelectMode) {
				multiSelectMode = true;
				selectedIds.clear();
				selectedCount = 0;
				Object uiid = selectedIds.get(textMessage.mUIId);
				if (uiid == null) {
					image_delete.setBackgroundResource(R.drawable.btn_select);
					selectedIds.put(textMessage.mUIId, textMessage.mUIId);
					selectedCount++;
					selectCountView.setText("选中" + selectedCount + "个");
				}
				// This icon is replaced by enterSelectMode, which redraws every cached row from
				// selectedIds, this one included.
				image_delete.setBackgroundResource(R.drawable.btn_unselect);
				enterSelectMode(0);
			}
			break;
		case 2:// 删除
			// Delete enters select mode the same way but reports mode 1 to the owner.
			if (!multiSelectMode) {
				multiSelectMode = true;
				selectedIds.clear();
				selectedCount = 0;
				Object uiid = selectedIds.get(textMessage.mUIId);
				if (uiid == null) {
					image_delete.setBackgroundResource(R.drawable.btn_select);
					selectedIds.put(textMessage.mUIId, textMessage.mUIId);
					selectedCount++;
					selectCountView.setText("选中" + selectedCount + "个");
				}
				image_delete.setBackgroundResource(R.drawable.btn_unselect);
				enterSelectMode(1);
			}
			break;
		}
		beta1Dialog.cancel();
	}

	public void enterSelectMode(int mode) {
		// Only modes 0 (forward) and 1 (delete) are accepted; other values change nothing.
		if (mode == 0 || mode == 1) {
			multiSelectMode = true;
			// Only cached rows are updated now; rows built later read the static flag when they
			// are bound.
			for (final BaseMessage msg : messages) {
				if (msg.mUIId != 0) {
					currentKey = String.valueOf(msg.mUIId);
				} else {
					currentKey = String.valueOf(msg.msgId);
				}
				View convertView = viewCache.get(currentKey);
				updateSelectState(convertView, msg);
			}
			// The owner receives the mode as the message's what, telling it which action bar to
			// show.
			deleteHandler.sendEmptyMessage(mode);
		}
	}

	public void exitSelectMode(boolean bRefresh) {
		// Clears the selection and rebuilds every message's row so normal listeners (menus,
		// resend, media) are installed again; rows not yet cached are built and cached here.
		multiSelectMode = false;
		MessageAdapter.selectedIds.clear();
		for (int i = 0; i < messages.size(); i++) {
			BaseMessage msg = messages.get(i);
			if (msg.mUIId != 0) {
				currentKey = String.valueOf(msg.mUIId);
			} else {
				currentKey = String.valueOf(msg.msgId);
			}
			View convertView = viewCache.get(currentKey);
			buildMessageView(i, convertView);
		}
	}

	private void updateSelectState(View convertView, final BaseMessage msg) {
		// Applies to bubble and card types only, and needs a built row; a null row from a cache
		// miss is skipped.
		if (convertView != null
				&& msg != null
				&& (msg.type == 1
						|| msg.type == 2
						|| msg.type == 4
						|| msg.type == 5
						|| msg.type == 3
						|| msg.type == 8 || msg.type == 10)) {

			final ImageView image_delete = (ImageView) convertView
					.findViewById(R.id.image_delete);

			// In select mode the icon mirrors selectedIds, and taps on the row, the avatar (when
			// present) and the bubble toggle selection.
			if (multiSelectMode == true) {// 多选
				image_delete.setVisibility(View.VISIBLE);
				Object uiid = MessageAdapter.selectedIds.get(msg.mUIId);
				if (uiid == null) {
					image_delete
							.setBackgroundResource(R.drawable.btn_unselect);
				} else {
					image_delete.setBackgroundResource(R.drawable.btn_select);
				}
				convertView.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						toggleSelection(msg.mUIId, image_delete);
					}
				});
				LinearLayout msg_bg = (LinearLayout) convertView
						.findViewById(R.id.msg_bg);
				ImageView chatheader = (ImageView) convertView
						.findViewById(R.id.chatheader);
				if (chatheader != null) {
					chatheader.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View arg0) {
							toggleSelection(msg.mUIId, image_delete);
						}
					});
				}
				// The long-press listener returns false, so long presses are reported as not
				// consumed while selecting.
				msg_bg.setOnLongClickListener(new OnLongClickListener() {
					@Override
					public boolean onLongClick(View arg0) {
						return false;
					}
				});
				msg_bg.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View arg0) {
						toggleSelection(msg.mUIId, image_delete);
					}
				});
			} else {
				// Outside select mode the icon is hidden and a long press on the bubble opens the
				// item menu for the message type.
				image_delete.setVisibility(View.GONE);
				LinearLayout msg_bg = (LinearLayout) convertView
						.findViewById(R.id.msg_bg);
				msg_bg.setOnLongClickListener(new OnLongClickListener() {
					@Override
					public boolean onLongClick(View v) {
						long userId = new KID(contact.getKID()).getUserId();
						AlertDialog.Builder builder = new AlertDialog.Builder(
								mContext);
						String contactName = ContactDisplayer
								.getContactName(mContext, contact.getKID(),
										contact.getGroupId());
						builder.setTitle(contactName);

						if (msg.type == 1) {
							showItemMenu(msg, image_delete);
						} else if (msg.type == 2
								|| msg.type == 4) {
							showItemMenu(msg, image_delete);
						} else if (msg.type == 3) {
							showItemMenu(msg, image_delete);
						} else if (msg.type == 5) {
							showItemMenu(msg, image_delete);
						} else if (msg.type == 8
								|| msg.type == 10) {
							showItemMenu(msg, image_delete);
						}
						// Returns false, so the long press is reported as not consumed even after
						// the menu opens.
						return false;
					}
				});
			}
		}
	}

	private void handleCommonMenuClick(AlertDialog beta1Dialog, int i,
			BaseMessage msg, ImageView image_delete) {
		switch (i) {
		case 0:// 删除
			// Images and videos offer only delete, at index 0, which enters select mode with this
			// message preselected.
			if (!multiSelectMode) {
				multiSelectMode = true;
				selectedIds.clear();
				selectedCount = 0;
				Object uiid = selectedIds.get(msg.mUIId);
				if (uiid == null) {
					image_delete.setBackgroundResource(R.drawable.btn_select);
					selectedIds.put(msg.mUIId, msg.mUIId);
					selectedCount++;
					selectCountView.setText("选中" + selectedCount + "个");
				}
				image_delete.setBackgroundResource(R.drawable.btn_unselect);
				enterSelectMode(1);
			}
			break;
		}
		beta1Dialog.cancel();
	}

	private void handleAudioMenuClick(AlertDialog beta1Dialog, int i, BaseMessage msg,
			ImageView image_delete) {
		switch (i) {
		case 0:// 切换听筒/扬声器模式
			SharedPreferences prefs = MCRPStudentApplication.getInstance()
					.getPreferences();
			// The flag is inverted and committed at once; VoicePlayHandler reads it on the next
			// playback and showItemMenu reads it for the next label.
			boolean isReceiverModel = prefs.getBoolean("isHandset", false);
			Editor editor = prefs.edit();
			editor.putBoolean("isHandset", !isReceiverModel).commit();
			break;
		case 1:// 删除
			// Index 1 is delete, after the mode toggle at index 0.
			if (!multiSelectMode) {
				multiSelectMode = true;
				selectedIds.clear();
				selectedCount = 0;
				Object uiid = selectedIds.get(msg.mUIId);
				if (uiid == null) {
					image_delete.setBackgroundResource(R.drawable.btn_select);
					selectedIds.put(msg.mUIId, msg.mUIId);
					selectedCount++;
					selectCountView.setText("选中" + selectedCount + "个");
				}
				image_delete.setBackgroundResource(R.drawable.btn_unselect);
				enterSelectMode(1);
			}
			break;
		}
		beta1Dialog.cancel();
	}

	private void handleMapMenuClick(AlertDialog beta1Dialog, int i,
			BaseMessage msg, ImageView image_delete) {
		switch (i) {
		// Index 0 forwards (mode 0) and index 1 deletes (mode 1), matching mapMenuItems.
		case 0:// 转发
			if (!multiSelectMode) {
				multiSelectMode = true;
				selectedIds.clear();
				selectedCount = 0;
				Object uiid = selectedIds.get(msg.mUIId);
				if (uiid == null) {
					image_delete.setBackgroundResource(R.drawable.btn_select);
					selectedIds.put(msg.mUIId, msg.mUIId);
					selectedCount++;
					selectCountView.setText("选中" + selectedCount + "个");
				}
				image_delete.setBackgroundResource(R.drawable.btn_unselect);
				enterSelectMode(0);
			}
			break;
		case 1:// 删除
			if (!multiSelectMode) {
				multiSelectMode = true;
				selectedIds.clear();
				selectedCount = 0;
				Object uiid = selectedIds.get(msg.mUIId);
				if (uiid == null) {
					image_delete.setBackgroundResource(R.drawable.btn_select);
					selectedIds.put(msg.mUIId, msg.mUIId);
					selectedCount++;
					selectCountView.setText("选中" + selectedCount + "个");
				}
				image_delete.setBackgroundResource(R.drawable.btn_unselect);
				enterSelectMode(1);
			}
			break;
		}
		beta1Dialog.cancel();
	}

	private void handleDeleteMenuClick(AlertDialog beta1Dialog, int i,
			BaseMessage msg, ImageView image_delete) {
		switch (i) {
		// Cards offer only delete, at index 0.
		case 0:// 删除
			if (!multiSelectMode) {
				multiSelectMode = true;
				selectedIds.clear();
				selectedCount = 0;
				Object uiid = selectedIds.get(msg.mUIId);
				if (uiid == null) {
					image_delete.setBackgroundResource(R.drawable.btn_select);
					selectedIds.put(msg.mUIId, msg.mUIId);
					selectedCount++;
					selectCountView.setText("选中" + selectedCount + "个");
				}
				image_delete.setBackgroundResource(R.drawable.btn_unselect);
				enterSelectMode(1);
			}
			break;
		}
		beta1Dialog.cancel();
	}

	/**
	 * Labels read copy, forward, delete, earpiece mode, speaker mode and resend; each label's
	 * position is the index its handler switches on.
	 */
	private final String[] textMenuItems = new String[] { "复制", "转发", "删除" };
	private final String[] audioMenuItems = new String[] { "使用听筒模式", "删除" };
	private final String[] speakerMenuItems = new String[] { "使用扬声器模式", "删除" };
	private final String[] deleteOnlyItems = new String[] { "删除" };
	private final String[] mapMenuItems = new String[] { "转发", "删除" };
	private final String[] cardMenuItems = new String[] { "删除" };
	private final String[] resendMenuItems = new String[] { "重发" };
}
