/*
 * Android service that owns at most one KMsgConnection to the kmsg core service and hands its
 * binder to clients. A client first calls initConnect or pushInitConnect. On the first call these
 * create the connection and its KConnectManager; later calls reuse them with the new setting. The
 * other methods forward to that shared connection and return false, 0 or null, or do nothing,
 * while no connection exists. onDestroy disconnects before the service is torn down.
 */
package com.message.service;

import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import cn.zenlatra.kmsg.BaseService;
import cn.zenlatra.kmsg.service.KMessage;

import com.message.net.KMsgConnection;
import com.message.net.KMsgException;
import com.message.service.aidl.IChat;
import com.message.service.aidl.IChatManager;
import com.message.service.aidl.IConnectKMsgFacade;
import com.message.service.aidl.IMsgListener;
import com.message.service.aidl.IPush;
import com.message.service.aidl.IPushListener;
import com.message.service.aidl.IUIContactList;

import java.util.Map;

/**
 * 应用的消息服务（action "com.message.service.KMsgService"），Binder 为 KMsgFacadeAdapter。
 * 持有到 kmsg 核心服务（cn.zenlatra.kmsg.BaseService）的 KMsgConnection 及其连接、会话、推送管理。
 */
public class KMsgService extends Service {
	/**
	 * Stays null until the first connect, which is why every forwarding method checks it before
	 * use.
	 */
	private KMsgConnection connection;
	private KConnectManager connectManager;
	private NotificationManager notificationManager;
	/**
	 * Built at field initialisation, so each bind receives the same binder object.
	 */
	private final IBinder binder = new KMsgFacadeAdapter(this);

	@Override
	public void onCreate() {
		super.onCreate();
		notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
	}

	@Override
	public IBinder onBind(Intent intent) {
		return binder;
	}

	@Override
	public void onDestroy() {
		disConnect();
		super.onDestroy();
	}

	/**
	 * The push flag takes effect only when the connection is created. A later call with a
	 * different flag keeps the original connection and replaces only its setting.
	 */
	private void connect(KMsgSetting setting, boolean push) {
		if (connection == null) {
			connection = new KMsgConnection(BaseService.class.getName(), setting, getPackageName(), this, push);
			connectManager = new KConnectManager(this, connection);
			connection.getChatManager();
		} else {
			connection.updateSetting(setting);
		}
		// A failed connect is only logged. Callers of initConnect and pushInitConnect get no
		// signal that it failed.
		try {
			connection.connect();
		} catch (KMsgException e) {
			Log.e("KMsgService", "connect " + e.getMessage());
		}
	}

	public void initConnect(KMsgSetting setting, IMsgListener listener) {
		connect(setting, false);
		// This runs after connect, which guarantees the connection exists. If connect threw before
		// creating it, this line would throw instead.
		connection.setMsgListener(listener);
	}

	public void pushInitConnect(KMsgSetting setting, IPushListener listener) {
		connect(setting, true);
		connection.setPushListener(listener);
		connection.createPushManagerObject();
	}

	public boolean login(String kid, String username, String auth, String serverKid, int loginType) {
		try {
			// Returns false both when no connection exists and when the connection throws
			// KMsgException. In that case the message is logged first.
			return connection != null && connection.login(kid, username, auth, serverKid, loginType);
		} catch (KMsgException e) {
			Log.e("KMsgService", "login " + e.getMessage());
			return false;
		}
	}

	public boolean logout(String kid) {
		return connection != null && connection.logout(kid);
	}

	public boolean updateSetting(KMsgSetting setting) {
		return connection != null && connection.updateSetting(setting);
	}

	public boolean VerifyApp() {
		return connection != null && connection.VerifyApp();
	}

	public long getRegDid() {
		return connection != null ? connection.getRegDid() : 0;
	}

	public IConnectKMsgFacade getConnectManager() {
		return connectManager;
	}

	public IChatManager getChatManager() {
		return connection != null ? connection.getChatManager() : null;
	}

	public IPush getPushManager() {
		return connection != null ? connection.getPushManagerObject() : null;
	}

	// IUIContactList 没有回调方法，这里无事可做
	public void addGetContactListener(IUIContactList listener) {
	}

	/**
	 * The connection object is kept after disconnecting, so a later connect reuses it through
	 * updateSetting rather than building a new one.
	 */
	public void disConnect() {
		if (connection != null) {
			connection.disconnect();
		}
	}

	public void setBlackList(Map map) {
		if (connection != null) {
			connection.setBlackList(map);
		}
	}

	public void clearBlackList() {
		if (connection != null) {
			connection.clearBlackList();
		}
	}

	public void removeBlackList(String kid) {
		if (connection != null) {
			connection.removeBlackList(kid);
		}
	}

	public void addBlackList(String kid, long uid) {
		if (connection != null) {
			connection.addBlackList(kid, uid);
		}
	}

	// 服务里没有联系人表，通知由 KChatManager 用会话的 Contact
	public Contact findContactByKid(String kid) {
		return null;
	}

	public void deleteNotification(int id) {
		// notificationManager is assigned in onCreate, so this must only run after the service has
		// been created.
		notificationManager.cancel(id);
	}

	// 会话未打开时收到消息；子类显示通知
	public void sendNotification(Contact from, IChat chat, KMessage msg) {
	}

	// 推送消息到达；子类可覆盖
	public void notifyNewMessage(KMessage msg) {
	}
}
