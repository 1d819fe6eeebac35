/*
 * Turns incoming notifications into NDKNotifyPackage objects and hands each one to a single
 * NDKReader, which the constructor creates with the same service and callback and starts at once.
 * NotifyCome and dealMsgCome store each package through the service before the reader gets it.
 * dealUndoNotifyAndState and MessageStateChange pass packages on without storing them. A partial
 * wake lock is shared across threads by synchronizing on the service object. Heartbeats and
 * network queries are forwarded to the callback, KMsgUtils and BaseService.
 */
package cn.zenlatra.kmsg.netcall;

import android.content.Context;
import android.os.PowerManager;
import android.util.Log;

import cn.zenlatra.kmsg.BaseService;
import cn.zenlatra.kmsg.storage.MessgeComeItem;
import cn.zenlatra.kmsg.utils.KMsgUtils;
import cn.zenlatra.kmsg.utils.ZLog;

import java.util.Hashtable;
import java.util.List;

public class NativeMsgNotify {
	/**
	 * These codes are the notifyCmd values that NotifyCome receives and copies into each package;
	 * only NOTIFY_SEND_MSG_END and NOTIFY_CMD_MSG_COME get special handling in this class.
	 */
	public static final int NOTIFY_CMD_NET_DISCONNECT = 1;
	public static final int NOTIFY_CMD_NET_CONNECT_BEGIN = 2; // 网络状态改变（连接或断开等），具体参数
																// 看 notifyParam
																// 参数

	public static final int NOTIFY_CMD_NET_CONNECT_END = 3; // 网络状态改变（连接或断开等），具体参数
															// 看 notifyParam 参数

	public static final int NOTIFY_CMD_BIND_DID_END = 4; // longkey绑定请求应答，具体参数
															// 看 notifyParam 参数

	public static final int NOTIFY_CMD_INIT_END = 5; // 自动初始化完成事件，具体参数 看
														// notifyParam
														// 参数

	public static final int NOTIFY_CMD_MSG_COME = 6; // 消息到来事件，具体参数 看 notifyParam
														// 参数
	public static final int NOTIFY_CMD_PACKAGE_COME = 7; // 配置信息更新，具体参数 看 notifyParam
															// 参数

	public static final int NOTIFY_CMD_APP_VERIFY_COME = 8; // 应用校验通知,具体参数 看
															// notifyParam
															// 参数
	public static final int NOTIFY_REQ_DID = 9; // 请求did ，具体参数 看 notifyParam 参数
	public static final int NOTIFY_REG_KID_END = 10; // 注册kid变化 ，具体参数 看 notifyParam
														// 参数
	public static final int NOTIFY_SEND_MSG_END = 11; // 发送消息结束变化 ，具体参数 看
														// notifyParam 参数
	public static final int NOTIFY_UPLOAD_RESP_COM = 12; // 上传消息，具体参数 看 notifyParam
															// 参数
	public static final int NOTIFY_LEAVE_MSG_END = 13; // 离线消息到来,具体参数 看 notifyParam 参数
	public static final int NOTIFY_USER_VERIFY_COME = 14; // 用户账户事件,具体参数 看 notifyParam
															// 参数
	public static final int NOTIFY_NET_ERROR = 15; // 服务器返回错误信息,具体参数 看 notifyParam
													// 参数
	public static final int NOTIFY_GROUP_LEAVE_MSG_COUNT_RESP = 16;

	public static final int NOTIFY_GROUP_LEAVE_MSG_COME_RESP = 17;
	public static final int NOTIFY_CMD_FORCED_OFFLINE = 18;// "被其他设备踢下线";

	public static final int NOTIFY_CMD_DATA_COLLECTION = 19;// "采集数据"
	/**
	 * These sub-type values restart at 1, overlapping command codes 1 to 3, so they only mean
	 * something when compared with the field the note below names, not with notifyCmd.
	 */
	public static final int NOTIFY_CMD_DATA_COLLECTION_TypeOverview = 1;// "采集数据TypeOverview"
	public static final int NOTIFY_CMD_DATA_COLLECTION_TypeData = 2;// "采集数据TypeData"
	public static final int NOTIFY_CMD_DATA_COLLECTION_TypeData_According_Condition=3;
	//cmdPackageId 对应type
	//param1 抛上来的param为undecrypt字段
	//param2 抛上去的param为data字段
	public static final int NOTIFY_CMD_ForcedOffline_RESP = 20; // 被其他设备踢下线
	public static final int NOTIFY_CMD_AgentRequestResult_RESP = 21; // 获取推荐好友消息结果返回
	public static final int NOTIFY_CMD_CreateGroupResult_RESP = 22; // 创建群结果返回
	public static final int NOTIFY_CMD_DeleteGroupResult_RESP = 23; // 删除群结果返回
	public static final int NOTIFY_CMD_UpdateGroupResult_RESP = 24; // 更新群结果返回
	public static final int NOTIFY_CMD_AddGroupMemberResult_RESP = 25; // 添加群成员结果返回
	public static final int NOTIFY_CMD_DeleteGroupMemberResult_RESP = 26; // 删除群结果返回
	public static final int NOTIFY_CMD_GetGroupMember_RESP = 27; // 获取群成员列表结果返回
	public static final int NOTIFY_CMD_ExitGroupMemberResult_RESP = 28; // 退出群返回结果
	public static final int NOTIFY_CMD_DataCollectionCome_RESP = 29; // 有数据采集到来,问卷用
	public static final int NOTIFY_CMD_DataCollectionResultCome_RESP = 30; // 服务端返回了数据采集结果
	public static final int NOTIFY_CMD_DelGroupMemberNotice_RESP = 31;// 群主踢人或解散群
	public static final int NOTIFY_CMD_LogOut_RESP = 32;// 注销登陆
	public static final int NOTIFY_NEW_GROUP_LEAVE_MSG_COME_RESP = 33;
	public static final int NOTIFY_NEW_LOGIN_GROUP_LEAVE_MSG_COME_RESP = 34;

	Hashtable<Long, Long> msgIdMap = new Hashtable<Long, Long>();

	NDKCallback callback;
	NDKReader reader;
	BaseService service;
	ZLog log;

	/**
	 * The reader is created and started here, and the notify methods call reader.readPacket
	 * without checking it, so it must exist before any of them runs; the logger, fetched last, may
	 * still be null.
	 */
	public NativeMsgNotify(NDKCallback callback, BaseService service) {
		this.callback = callback;
		this.service = service;

		reader = new NDKReader(service, callback);
		reader.startup();
		log = ZLog.getDefaultLog(null);
	}

	/**
	 * Null means this object holds no lock; it is read and written only inside synchronized
	 * (service) blocks.
	 */
	PowerManager.WakeLock wakeLock = null;

	/**
	 * Reports whether this object still keeps its lock reference, not whether PowerManager
	 * considers the lock held.
	 */
	public boolean isWakeLockAlive() {
		synchronized (service) {
			return wakeLock != null;
		}
	}

	/**
	 * A second call while a lock is held does nothing, so repeated calls never stack acquisitions
	 * and one releaseWakeLock balances any number of them.
	 */
	public void acquireWakeLock() {
		synchronized (service) {
			if (wakeLock == null) {
				PowerManager pm = (PowerManager) service.getSystemService(Context.POWER_SERVICE);
				wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK | PowerManager.ON_AFTER_RELEASE,
						"KMSGBaseService");

				if (wakeLock != null)
					wakeLock.acquire();

				if (log == null) {
					log = ZLog.getDefaultLog(null);
				}

				if (log != null)
					log.writeLog("NativeMsgNotify", "wakeLock +" + wakeLock);
				Log.d("NativeMsgNotify", "wakeLock +" + wakeLock);
			}
		}
	}

	/**
	 * Clearing the field after release lets the next acquireWakeLock create a fresh lock; with no
	 * lock held this only logs.
	 */
	public void releaseWakeLock() {
		synchronized (service) {
			if (log == null) {
				log = ZLog.getDefaultLog(null);
			}

			if (log != null)
				log.writeLog("NativeMsgNotify", "releaseWakeLock +" + wakeLock);

			Log.d("NativeMsgNotify", "releaseWakeLock +" + wakeLock);
			if (wakeLock != null) {
				wakeLock.release();
				wakeLock = null;
			}
		}
	}

	/**
	 * Each notification is persisted with psk.store before the reader sees it; the logger is
	 * fetched again here because getDefaultLog may have returned null earlier.
	 */
	public void NotifyCome(int notifyCmd, int cmdPackageId, long notifyParam, String notifyStr, String paramStr2) {
		if (log == null) {
			log = ZLog.getDefaultLog(null);
		}

		if (log != null)
			log.writeLog("NativeMsgNotify",
					"NativeMsgNotify NotifyCome " + notifyCmd + " notifyStr " + notifyStr + " PackageId = "
							+ cmdPackageId + " " + notifyParam);
		Log.d("NativeMsgNotify",
				"NativeMsgNotify NotifyCome " + notifyCmd + " notifyStr " + notifyStr + " PackageId = " + cmdPackageId
						+ " " + notifyParam + "paramStr2=" + paramStr2);
		NDKNotifyPackage psk = new NDKNotifyPackage(1);
		psk.notifyCmd = notifyCmd;
		// For sent-message results the callback inspects the package first and gets cmdPackageId
		// as a separate argument; cmdPackageId and notifyStr are not copied into the package, and
		// notifyParam is set only after the callback returns.
		if (notifyCmd == NOTIFY_SEND_MSG_END) {
			psk.paramStr2 = paramStr2;
			callback.preDealMsgIdCome(cmdPackageId, psk);
			psk.notifyParam = notifyParam;
		} else {
			psk.cmdPackageId = cmdPackageId;
			psk.notifyParam = notifyParam;
			psk.notifyStr = notifyStr;
			psk.paramStr2 = paramStr2;
		}

		psk.store(service);
		reader.readPacket(psk);
		Log.d("NativeMsgNotify",
				"NativeMsgNotify NotifyCome End " + notifyCmd + " notifyStr " + notifyStr + " PackageId = "
						+ cmdPackageId + " " + notifyParam);
		if (log != null)
			log.writeLog("NativeMsgNotify",
					"NativeMsgNotify NotifyCome End " + notifyCmd + " notifyStr " + notifyStr + " PackageId = "
							+ cmdPackageId + " " + notifyParam);
	}

	/**
	 * Feeds the given packages straight to the reader in list order without calling store on them;
	 * a null list does nothing.
	 */
	public void dealUndoNotifyAndState(List<NDKNotifyPackage> datas) {
		Log.d("NativeMsgNotify", "NativeMsgNotify dealUndoNotifyAndState ");
		if (datas != null) {
			int size = datas.size();
			Log.d("NativeMsgNotify", "NativeMsgNotify dealUndoNotifyAndState size " + size);
			for (int i = 0; i < size; i++) {
				NDKNotifyPackage psk = datas.get(i);
				reader.readPacket(psk);
			}
		}
	}

	/**
	 * Each message item becomes its own MSG_COME package with cmdPackageId 0, the item's msgId as
	 * notifyParam, its kid as notifyStr and its appId as appId4.
	 */
	public void dealMsgCome(int appId4, List<MessgeComeItem> value) {
		Log.d("NativeMsgNotify", "NativeMsgNotify dealMsgCome ");
		if (value != null) {
			int size = value.size();
			for (int i = 0; i < size; i++) {
				MessgeComeItem item = value.get(i);
				NDKNotifyPackage psk = new NDKNotifyPackage(1);
				psk.notifyCmd = NativeMsgNotify.NOTIFY_CMD_MSG_COME;
				psk.cmdPackageId = 0;
				psk.notifyParam = item.msgId;
				psk.notifyStr = item.kid;
				psk.appId4 = item.appId;
				psk.store(service);
				reader.readPacket(psk);
			}
		}
	}

	/**
	 * Unlike NotifyCome, the new state travels in notifyCmd and the UI message id in cmdPackageId,
	 * and the package reaches the reader without being stored.
	 */
	public void MessageStateChange(long msgId, int state, int appid4, int uiMsgId) {
		Log.d("NativeMsgNotify", "MessageStateChange msgId " + msgId + " state " + state + " appId4 = " + appid4
				+ " uiMsgId " + uiMsgId);
		NDKNotifyPackage psk = new NDKNotifyPackage(2);
		psk.notifyCmd = state;
		psk.cmdPackageId = uiMsgId;
		psk.notifyParam = msgId;
		psk.appId4 = appid4;
		reader.readPacket(psk);
	}

	/**
	 * Forwarded only when a callback exists; otherwise the heartbeat is dropped.
	 */
	public void HeartBeatCome(int seg, boolean bSuccess) {
		if (callback != null)
			callback.HeartBeatCome(seg, bSuccess);
	}

	/**
	 * Without a service to query, the connection is assumed up and true is returned.
	 */
	public boolean isNetworkConnected() {
		if (service != null)
			return KMsgUtils.isNetworkConnected(service);
		else
			return true;
	}

	public boolean getIsNetWorkChange() {
		return BaseService.isNetworkChanged();
	}
}
