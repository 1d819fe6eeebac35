/*
 * Runs the friend-request exchange over a chat connection and mirrors its outcome into the local
 * user database. connect() binds a ChatConnection and then replays stored messages past a saved
 * row id. Live messages and replayed ones both go through dealAddFriendMessage, which hands type
 * 14 requests and type 15 results to the handler. The handler stores requests, sets friendship
 * flags, fetches missing profiles from the server, and raises toasts and broadcasts. Handled
 * requests and results advance the saved row id, and so do outgoing messages that were stored, so
 * a later replay starts after them. connect() must run before the send methods, which use
 * connection and messageStorage.
 */
package com.dorbelor.pm.main;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.RemoteException;
import android.text.TextUtils;
import android.widget.Toast;

import cn.zenlatra.base.ChatConnection;
import cn.zenlatra.kmsg.data.KID;
import cn.zenlatra.kmsg.service.KMessage;
import cn.zenlatra.message.DoneCallback;

import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.util.LogUtils;
import com.message.data.ReturnMessage;
import com.message.data.ReturnMessageJson;
import com.message.kmsg.ConnectKMsgObject;
import com.message.kmsg.KMsgBroadcastReceiver;
import com.message.service.aidl.IChat;
import com.message.service.aidl.IMessageListener;
import com.message.storage.ChatMessageStorage;
import com.dorbelor.pm.util.ApiClient;
import cn.zenlatra.media.ToastUtil;
import com.dorbelor.pm.models.AddFriendRequest;
import com.dorbelor.pm.models.Friend;
import com.dorbelor.pm.models.GroupMember;
import com.dorbelor.pm.models.JsonResultFriend;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 添加好友消息的收发与处理
 */
public class AddFriendManager {
	/**
	 * Application object captured by getInstance, which compares it with the current application
	 * instance to decide whether to rebuild the singleton.
	 */
	private static Context appContext;
	/**
	 * The no-argument Handler constructor binds it to the Looper of the thread that creates the
	 * manager, so listener callbacks and replays post their work to that thread. what 0 carries a
	 * stored request KMessage, what 1 carries a result JSON string, and what 2 carries a display
	 * name for a toast.
	 */
	public Handler handler = new Handler() {

		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			AddFriendRequest mDBAddFriendRequest = null;
			Bundle bundle = msg.getData();
			switch (msg.what) {
			case 0:
				// The key must match the one dealAddFriendMessage uses when it posts what 0.
				KMessage kMessage = (KMessage) bundle
						.getParcelable("returnMessage");
				ReturnMessage returnMessage = ReturnMessage
						.FormatReturnMessage(kMessage);

				// Any parse failure, such as a body without authInfo, drops the whole message
				// after the stack trace is printed.
				try {
					JSONObject jsonObject = new JSONObject(
							returnMessage.getMsgBody());
					long sendUserId = returnMessage.getSendId();
					long receiveUserId = returnMessage.getReceiveId();
					String authInfo = jsonObject.getString("authInfo");
					int type = returnMessage.getOperateType();
					String result = returnMessage.getMsgReturnResult(); // 返回结果

					// 添加好友
					AddFriendRequest addFriendRequest = new AddFriendRequest();
					addFriendRequest.setSendUserId(sendUserId);
					addFriendRequest.setReceiveUserId(receiveUserId);
					addFriendRequest.setAuthInfo(authInfo);
					addFriendRequest.setType(type);
					addFriendRequest.setResult(result);
					addFriendRequest.setOperationId(returnMessage
							.getOperationId());
					addFriendRequest.setMsgId(returnMessage.msgId);

					// "1" is the accept value that sendAddFriendRequest offers. For example,
					// sendId 7 and receiveId 9 store a chat-start message from 9 to 7.
					if (result.equals("1")) {
						sendChatStartMessage(receiveUserId, sendUserId);
					}

					// Upsert keyed on the sender and receiver pair. Reusing the stored _Id makes
					// saveOrUpdate overwrite the earlier row, so repeated requests between the
					// same two users keep one row.
					try {
						mDBAddFriendRequest = MCRPStudentApplication
								.getUserDb()
								.findFirst(Selector.from(AddFriendRequest.class)
										.where("sendUserId", "=", sendUserId)
										.and("receiveUserId", "=", receiveUserId));
						if (mDBAddFriendRequest == null) {
							MCRPStudentApplication.getUserDb().saveOrUpdate(
									addFriendRequest);
						} else {
							addFriendRequest.set_Id(mDBAddFriendRequest.get_Id());
							MCRPStudentApplication.getUserDb().saveOrUpdate(
									addFriendRequest);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}

					// A requester already known locally is updated here and passed to
					// saveFriendInfo. Otherwise the profile is fetched from the server, which
					// reaches saveFriendInfo only on a successful response.
					Friend mDBUserSimpleInfo = null;
					try {
						mDBUserSimpleInfo = MCRPStudentApplication
								.getUserDb()
								.findFirst(Selector.from(Friend.class).where("ownerid", "=",
										sendUserId));
						if (mDBUserSimpleInfo != null) {
							if (result.equals("1")) {
								mDBUserSimpleInfo.setIsFriend(1);
								MCRPStudentApplication.getUserDb().saveOrUpdate(
										mDBUserSimpleInfo);
							}
							saveFriendInfo(mDBUserSimpleInfo, addFriendRequest);
						} else {
							fetchFriendInfo(sendUserId, addFriendRequest);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}

				} catch (Exception e) {
					e.printStackTrace();
				}
				break;

			case 1:
				// JSON text put there by dealAddFriendMessage for type 15 messages whose type
				// field is 1.
				String result = bundle.getString("result");
				try {

					JSONObject jsonObject = new JSONObject(result);
					long sendUserId = jsonObject.getLong("sendId");
					long receiveUserId = jsonObject.getLong("receiveId");
					String msgReturnResult = jsonObject
							.getString("msgReturnResult");

					// For example, with sendId 7, receiveId 9 and current communication id 7, a
					// chat-start message from 7 to 9 is stored, Friend 9 and group members 9 are
					// marked, and the "agreed" toast shows. With current id 9 the other toast
					// shows, and any other id gets no toast.
					if ("1".equals(msgReturnResult)) {
						sendChatStartMessage(sendUserId, receiveUserId);
						markFriendship(sendUserId, receiveUserId);
						if (MCRPStudentApplication.getInstance()
								.getCommunicationId() == sendUserId) {
							ToastUtil.showDefaultToast(
									appContext,
									"对方已经同意添加你为好友",
									Toast.LENGTH_SHORT);
							// 通知清除通知栏
							Intent intent = new Intent("clear_notice");
							appContext.sendBroadcast(intent);
						} else if (MCRPStudentApplication.getInstance()
								.getCommunicationId() == receiveUserId) {
							ToastUtil.showDefaultToast(appContext, "已经成功建立好友关系",
									Toast.LENGTH_SHORT);
							// 通知清除通知栏
							Intent intent = new Intent("clear_notice");
							appContext.sendBroadcast(intent);
						}
					}

					// Sent for every parsed result, accepted or not.
					Intent intent = new Intent("AddFriendResponeAction");
					appContext.sendBroadcast(intent);

				} catch (JSONException e) {
					e.printStackTrace();
				}

				break;

			case 2:
				String name = bundle.getString("name");
				ToastUtil.showDefaultToast(appContext, name + "添加你为好友",
						Toast.LENGTH_SHORT);
				return;

			}
		}

	};
	/**
	 * Taken from getMyKid, reset whenever getInstance rebuilds the instance, and passed by
	 * connect() to the ChatConnection.
	 */
	private static String sessionKey;

	private static AddFriendManager instance = null;

	/**
	 * The key is the store kid plus "lastRowId", so each account keeps its own marker. commit()
	 * writes synchronously.
	 */
	private void setLastRowId(int rowId) {

		String myKid = MCRPStudentApplication.getInstance().getStoreKid();
		MCRPStudentApplication.getInstance().getPreferences().edit()
				.putInt(myKid + "lastRowId", rowId).commit();

	}

	/**
	 * Returns 0 when unset, so the first replay starts from row id 0.
	 */
	private int getLastRowId() {

		String myKid = MCRPStudentApplication.getInstance().getStoreKid();
		return MCRPStudentApplication.getInstance().getPreferences()
				.getInt(myKid + "lastRowId", 0);

	}

	/**
	 * Rebuilds the instance when none exists or the application object has changed, refreshing
	 * appContext and sessionKey. It is synchronized so concurrent callers share one instance.
	 */
	public static synchronized AddFriendManager getInstance() {
		if (instance == null || appContext != MCRPStudentApplication.getInstance()) {
			instance = new AddFriendManager();
			appContext = MCRPStudentApplication.getInstance();
			sessionKey = MCRPStudentApplication.getInstance().getMyKid()
					.toString();
		}
		return instance;
	}

	/**
	 * Created by connect(). The send methods dereference it without a null check.
	 */
	ChatConnection connection;
	private IMessageListener messageListener;
	ChatMessageStorage messageStorage = null;
	/**
	 * Registered in connect() for "KMessageConnectionClosed" and unregistered in release().
	 */
	private final KMsgBroadcastReceiver kmsgReceiver = new KMsgBroadcastReceiver();

	/**
	 * A connection is made only when the user cache is usable, the current user id is positive and
	 * no bound connection exists. The listener is attached and the replay runs inside onDone, so
	 * messages are handled only after the connection completes.
	 */
	public void connect() {
		messageListener = new MessageListener();

		ConnectKMsgObject kmsgObject = MCRPStudentApplication.getInstance()
				.getConnectKMsgObject();

		IntentFilter intentFilter = new IntentFilter();
		intentFilter
				.addAction("KMessageConnectionClosed");
		appContext.registerReceiver(kmsgReceiver, intentFilter); // 实现监听kmsg连接关闭通知

		messageStorage = ChatMessageStorage.getInstance(appContext);

		if (kmsgObject.userCacheCanUse()) {

			long id = MCRPStudentApplication.getInstance().getCurrentUserId();

			if (id > 0) {

				if (connection == null || !connection.isBound()) {
					connection = new ChatConnection(appContext);
					connection.connect(0,
							sessionKey, new DoneCallback() {

								@Override
								public void onDone() {

									try {
										connection
												.setMessageListener(messageListener);
										dealUnreadMessages();
									} catch (Exception e) {
										e.printStackTrace();
									}
								}
							});
				}

			}
		}
	}

	/**
	 * All steps share one try block: if unregistering throws, disconnect and clearing of instance
	 * are skipped and the exception is only printed. The next getInstance call after a full
	 * release builds a fresh manager.
	 */
	public void release() {
		LogUtils.i("---------onDestroy");
		try {
			// unregister listeners
			appContext.unregisterReceiver(kmsgReceiver);

			// disconnect from the service
			connection.disconnect();

			instance = null;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Only processMessage does work: it forwards each incoming message down the same path as the
	 * replay, then returns false.
	 */
	private class MessageListener extends IMessageListener.Stub {
		public MessageListener() {

		}

		public void MsgStateChange(IChat chat, long realMsgId, int msgId, int state) {

		}

		public void BindMsgId(int uiId, long msgId, long time) {
			LogUtils.i(" uiId=" + uiId + ",  msgId=" + msgId + ",  time="
					+ time);

		}

		public void AttachUpLoad(int uiid, int ver, String upUrl, String fileCrypt) {

		}

		public boolean processMessage(IChat chat, KMessage msg)
				throws android.os.RemoteException {

			dealAddFriendMessage(msg);
			return false;
		}
	}

	/**
	 * Each loaded message passes through dealAddFriendMessage, which updates the saved row id, so
	 * the next replay resumes after the last handled request or result. A null list does nothing.
	 */
	public void dealUnreadMessages() {
		int lastRowId = getLastRowId();

		String myKid = MCRPStudentApplication.getInstance().getStoreKid();

		// 保证大于最后一个值，所以不用再加1
		List<KMessage> listKmessage = messageStorage
				.loadMessagesGreaterThanRowId(myKid, lastRowId);
		if (listKmessage != null) {
			for (int i = 0; i < listKmessage.size(); i++) {
				dealAddFriendMessage(listKmessage.get(i));
			}
		}
	}

	/**
	 * Only types 14 and 15 are handled and advance the saved row id. Other types are ignored and
	 * leave the row id unchanged.
	 */
	private void dealAddFriendMessage(KMessage msg) {
		JSONObject jsonObject;
		LogUtils.d("dealAddFriendKmessage--------------" + "msg.m_Type="
				+ msg.m_Type);
		if (msg.m_Type == 14) { // Kmsg编码
			ReturnMessage returnMessage = ReturnMessage
					.FormatReturnMessage(msg);
			if (returnMessage.getOperateType() == 1) {
				Bundle bundle = new Bundle();
				bundle.putParcelable("returnMessage", msg);
				Message message = handler.obtainMessage();
				message.what = 0;
				message.setData(bundle);
				message.sendToTarget();
			}
			// Recorded even when the operate type is not 1, so such messages are not replayed.
			setLastRowId(msg.m_UIMsgId);
		} else if (msg.m_Type == 15) {
			try {
				jsonObject = new JSONObject(msg.getMsgBody());
				int type = jsonObject.getInt("type");
				if (type == 1) {
					Bundle bundle = new Bundle();
					bundle.putString("result", jsonObject.toString());
					Message message = handler.obtainMessage();
					message.what = 1;
					message.setData(bundle);
					message.sendToTarget();
				}

			} catch (JSONException e) {
				e.printStackTrace();
			}

			// Placed after the catch, so a result with a malformed body is still marked as handled
			// and skipped on replay.
			setLastRowId(msg.m_UIMsgId);
		}

	}

	/**
	 * 添加好友，发送添加好友结果到对方
	 * 
	 * @param serverReceiveMsgId
	 *            接收信息的服务器id
	 * @param resultString
	 *            返回结果
	 * @param operationId
	 *            操作id
	 * @param sendUserId
	 *            发送者id
	 * @param receiveUserId
	 *            接受者id
	 */
	public void sendAddFriendResult(long serverReceiveMsgId,
			String resultString, long operationId, long sendUserId,
			long receiveUserId) {

		String returnMsgBody;
		int operateType = 1;
		// An empty result sends nothing and leaves storage untouched.
		if (TextUtils.isEmpty(resultString))
			return;
		KMessage msgToSend = KMessage.createKMsg(15); // 返回结果Kmsg编码
		// Group contacts are addressed by group id, all others by KID.
		if (connection.getContact().getGroupId() != 0)
			msgToSend.setGroupId(connection.getContact().getGroupId());
		else
			msgToSend.setDesKid(connection.getContact().getKID());
		msgToSend.setEnryptType(0);

		returnMsgBody = ReturnMessageJson.CreateReturnMsgResult(
				operationId, resultString, sendUserId, receiveUserId,
				operateType);

		msgToSend.setMsgBody(returnMsgBody);

		// Loads the request being answered. If none is stored, reading m_msgId throws, the outer
		// catch logs it, and nothing is saved or sent.
		try {
			KMessage msg = messageStorage
					.loadMessageByServerMsgid(serverReceiveMsgId);
			String kidStr;
			kidStr = connection.getChatManager().getUserKid();
			msgToSend.setSrcKid(kidStr);
			// Reusing the request's message id ties this reply to it.
			msgToSend.setMsgId(msg.m_msgId);
			int uiid = messageStorage.saveMessage(msgToSend, true, "",
					0);
			// A positive row id from saveMessage gates everything below. The saved row id advances
			// to it, so this outgoing reply is not replayed as incoming.
			if (uiid > 0) {
				setLastRowId(uiid);
				msgToSend.setUIMsgId(uiid);

				// Copies msgReturnResult into the stored request body. A JSON error skips only
				// this update, and the reply is still sent.
				try {
					JSONObject sourceJsonObject = new JSONObject(
							msg.getMsgBody());
					sourceJsonObject.put("msgReturnResult", new JSONObject(
							returnMsgBody).get("msgReturnResult"));
					messageStorage.updateMessageBody(msg.m_UIMsgId,
							sourceJsonObject.toString());
				} catch (JSONException e) {
					e.printStackTrace();
				}

				connection.sendMessage(msgToSend);
				// The ids are swapped, so a request from 7 to 9 answered here stores a chat-start
				// message from 9 to 7, as the handler's what 0 branch does.
				sendChatStartMessage(receiveUserId, sendUserId);
			}

		} catch (Exception e) {
			LogUtils.e(e.getMessage());
			e.printStackTrace();
		}

	}

	/**
	 * Acts only when the current communication id equals one side. The sender side also flags
	 * every GroupMember row of the other user, while the receiver side flags only the Friend row.
	 * A database error stops the remaining updates.
	 */
	public void markFriendship(long sendUserTxId, long receiveUserTxId) {

		if (MCRPStudentApplication.getInstance().getCommunicationId() == sendUserTxId) {
			try {
				Friend mDBUserSimpleInfo = MCRPStudentApplication
						.getUserDb()
						.findFirst(Selector.from(Friend.class).where("ownerid",
								"=", receiveUserTxId));

				if (mDBUserSimpleInfo != null) {
					mDBUserSimpleInfo.setIsFriend(1);
					MCRPStudentApplication.getUserDb().saveOrUpdate(mDBUserSimpleInfo);
				}

				List<GroupMember> mDBGroupMemberList = MCRPStudentApplication
						.getUserDb().findAll(
								Selector.from(GroupMember.class).where("ownerid",
										"=", receiveUserTxId));
				if (mDBGroupMemberList != null) {
					for (GroupMember mDBGroupMember : mDBGroupMemberList) {
						mDBGroupMember.setIsFriend(1);
						MCRPStudentApplication.getUserDb().saveOrUpdate(mDBGroupMember);
					}
				}
			} catch (DbException e) {
				e.printStackTrace();
			}
		} else if (MCRPStudentApplication.getInstance().getCommunicationId() == receiveUserTxId) {
			try {
				Friend mDBUserSimpleInfo = MCRPStudentApplication
						.getUserDb()
						.findFirst(Selector.from(Friend.class).where("ownerid",
								"=", sendUserTxId));
				if (mDBUserSimpleInfo != null) {
					mDBUserSimpleInfo.setIsFriend(1);
					MCRPStudentApplication.getUserDb().saveOrUpdate(mDBUserSimpleInfo);
				}
			} catch (DbException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 发送添加好友请求
	 */
	public void sendAddFriendRequest(long sendUserTxId, long receiveUserTxId,
			String sessionKey, String authInfo) {
		String returnMsgBody;
		JSONObject msgJSONObject = new JSONObject();

		// Nothing is built or sent without a current contact.
		if (connection.getContact() != null) {

			try {
				msgJSONObject = new JSONObject();
				msgJSONObject.put("cmd", "adduser_name"); // 自己定义的cmd
				msgJSONObject.put("authInfo", authInfo);
				// This is the method parameter, which shadows the static field.
				msgJSONObject.put("sessionKey", sessionKey);

			} catch (JSONException e) {
				e.printStackTrace();
			}

			// The arrays pair by index: accept sends "1" and refuse sends "2". The handler treats
			// "1" as acceptance.
			String[] show = { "接受", "拒绝" };
			String[] data = { "1", "2" };
			int operateType = 1;
			returnMsgBody = ReturnMessageJson.CreateReturnMsg(msgJSONObject,
					operateType, show, data, sendUserTxId, receiveUserTxId);

			if (connection.getContact() != null
					&& !TextUtils.isEmpty(returnMsgBody)) {
				// Type 14 is the code dealAddFriendMessage routes to handler what 0. Unlike
				// results, it is always addressed by contact KID.
				KMessage msgToSend = KMessage.createKMsg(14);

				msgToSend.setDesKid(connection.getContact().getKID());
				msgToSend.setEnryptType(0);

				msgToSend.setMsgBody(returnMsgBody);

				try {
					String kidStr;
					kidStr = connection.getChatManager().getUserKid();
					msgToSend.setSrcKid(kidStr);
					int uiid = messageStorage.saveMessage(msgToSend, true, "",
							0);
					// As with results, only a stored message advances the row id and is sent.
					if (uiid > 0) {
						setLastRowId(uiid);
						msgToSend.setUIMsgId(uiid);
						connection.sendMessage(msgToSend);

					}
				} catch (RemoteException e) {
					LogUtils.e(e.getMessage());
					e.printStackTrace();
				}

			}
		}
	}

	/**
	 * 获取好友信息
	 * 
	 * @param userTXId
	 */
	public void fetchFriendInfo(long userTXId,
			final AddFriendRequest addFriendRequest) {

		// The failure callback is empty, so on failure no profile is saved and no toast shows.
		// Success requires status "1" and non-null data.
		ApiClient.getInstance().getUserSimpleInfo(
				MCRPStudentApplication.getCurrentUserId(),
				MCRPStudentApplication.getInstance().getSessionKey(),
				userTXId, new com.lidroid.xutils.http.callback.RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException error, String msg) {
					}

					@Override
					public void onSuccess(com.lidroid.xutils.http.ResponseInfo<String> responseinfo) {
						if (responseinfo != null
								&& !TextUtils.isEmpty(responseinfo.result)) {
							JsonResultFriend jsonResultFriend = com.alibaba.fastjson.JSON
									.parseObject(responseinfo.result,
											JsonResultFriend.class);
							if (jsonResultFriend.getStatus().equals("1")
									&& jsonResultFriend.getData() != null) {
								saveFriendInfo(jsonResultFriend.getData(),
										addFriendRequest);
							}
						}
					}
				});

	}

	private void saveFriendInfo(Friend userSimpleInfo,
			AddFriendRequest addFriendRequest) {

		Friend mDBUserSimpleInfo;
		// The toast (handler what 2) is posted only when the request carries a result.
		if (!TextUtils.isEmpty(addFriendRequest.getResult())) {
			Bundle bundle = new Bundle();
			bundle.putString("name", userSimpleInfo.getName());
			Message message = handler.obtainMessage();
			message.what = 2;
			message.setData(bundle);
			message.sendToTarget();
		}
		// Upsert keyed on ownerid: copying the stored _id makes saveOrUpdate replace the existing
		// row instead of adding one.
		try {
			mDBUserSimpleInfo = MCRPStudentApplication
					.getUserDb()
					.findFirst(Selector.from(Friend.class).where("ownerid",
							"=", userSimpleInfo.getOwnerid()));

			if (mDBUserSimpleInfo != null) {
				userSimpleInfo.set_id(mDBUserSimpleInfo.get_id());
			}
			MCRPStudentApplication.getUserDb().saveOrUpdate(userSimpleInfo);
		} catch (Exception e) {
			e.printStackTrace();
		}

		// Broadcast even when the save failed.
		Intent intent = new Intent("adduser_name");
		appContext.sendBroadcast(intent);
	}

	/**
	 * Builds a type 16 notice whose KIDs come from the app id, the user id and 0, with its own
	 * timestamp as message id. It is only written to local storage and not passed to the
	 * connection, and its row id does not update the saved row id.
	 */
	private void sendChatStartMessage(long sendUserId, long receiveUserId) {

		KMessage msgToSend = KMessage.createKMsg(16);
		msgToSend
				.setDesKid(new KID(MCRPStudentApplication.getInstance()
						.getAppId(), receiveUserId, (short) 0).toString());
		msgToSend.setSrcKid(new KID(MCRPStudentApplication.getInstance()
				.getAppId(), sendUserId, (short) 0).toString());
		msgToSend.setMsgId(msgToSend.m_msgTime);
		msgToSend.setEnryptType(0);
		msgToSend.setMsgBody("我们已经是好友，现在可以开始聊天了");

		messageStorage.saveMessage(msgToSend, true, "",
				0);

	}

}
