/*
 * Turns client requests into packets for an NDKWriter and exposes the native networking entry
 * points. The constructor builds one NativeMsgNotify and hands it, with the callback, to the
 * writer, so both share the same notifier. InitConnect starts a background thread that builds the
 * NetConfig from app metadata and a hardware file, calls native initConnect, starts the writer,
 * and then polls until stopNDK sets the stop flag, after which it calls native stopService.
 * Request methods wrap a ServerMessage in an NDKPackage of kind 3, a KMessage in kind 2, or a
 * ControlPackage in kind 1; every int-returning request method returns 0 whatever happens to the
 * packet.
 */
package cn.zenlatra.kmsg.netcall;

import android.app.Service;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import cn.zenlatra.config.SessionHolder;
import cn.zenlatra.kmsg.BaseService;
import cn.zenlatra.kmsg.data.KID;
import cn.zenlatra.kmsg.service.GroupArg;
import cn.zenlatra.kmsg.service.KMessage;
import cn.zenlatra.kmsg.service.RegServiceObject;
import cn.zenlatra.kmsg.service.ServerMessage;
import cn.zenlatra.kmsg.storage.MessgeComeItem;
import cn.zenlatra.kmsg.utils.KMsgUtils;

import java.util.List;
import java.util.Vector;

public class NetAdapter {
	/**
	 * Created once here and filled in by the InitConnect thread just before it is passed to native
	 * initConnect.
	 */
	NetConfig config = new NetConfig();
	NDKWriter writer;
	Service service;
	/**
	 * Set by InitConnect so that later calls do not start a second connection thread.
	 */
	boolean initialized = false;
	/**
	 * Set only by stopNDK; the InitConnect thread checks it once per second and leaves its loop
	 * when it becomes true.
	 */
	boolean stopped = false;
	NativeMsgNotify msgNotify;
	private String dataPath;

	/**
	 * Passes the id straight to the native deleteMsg.
	 */
	public void DeleteMsgById(long msgId) {
		deleteMsg(msgId);
	}

	/**
	 * msgNotify has to exist before the writer is built, because the writer receives it as an
	 * argument.
	 */
	public NetAdapter(NDKCallback callback, BaseService service, String dataPath) {
		msgNotify = new NativeMsgNotify(callback, service);
		writer = new NDKWriter(service, callback, msgNotify);
		this.service = service;
		this.dataPath = dataPath;
	}

	/**
	 * 发送数据采集,选择
	 */
	public int SendDataCollectionRequest_Select(String sendKid, String recvKid, int appid, boolean bzip,
			int encryType, String content) {
		// The second argument to createServerMsgByCmd is 1 here and in the group and collection
		// requests, but 0 in the message-state and group-message requests below.
		ServerMessage message = ServerMessage.createServerMsgByCmd(ServerMessage.CMD_SELECT_DATA_COLLECTION_REQUEST, 1);
		message.setSrcKid(sendKid);
		message.setDesKid(recvKid);
		message.setBzip(bzip);
		message.setEnryptType(encryType);
		message.setMsgBody(content);
		NDKPackage msg = new NDKPackage(3, message, appid);
		// Sets the packet id to the message's UI message id, which ties the outgoing packet to
		// that message.
		msg.setPackageId(message.getUIMsgId());
		writer.sendPacket(msg);
		return 0;
	}
	/**
	 * 发送数据采集，获取信息
	 */
	public int SendDataCollectionRequest_Add(String sendKid, String recvKid, int appid, boolean bzip, int encryType,
			String content) {
		ServerMessage message = ServerMessage.createServerMsgByCmd(ServerMessage.CMD_ADD_DATA_COLLECTION_REQUEST, 1);
		message.setSrcKid(sendKid);
		message.setDesKid(recvKid);
		message.setBzip(bzip);
		message.setEnryptType(encryType);
		message.setMsgBody(content);
		NDKPackage msg = new NDKPackage(3, message, appid);
		msg.setPackageId(message.getUIMsgId());
		writer.sendPacket(msg);
		return 0;
	}
	public int SendAgentRequest(String sendKid, String recvKid, int appid, boolean bzip, int encryType,
			String content) {
		ServerMessage message = ServerMessage.createServerMsgByCmd(ServerMessage.CMD_Agent_REQUEST, 1);
		message.setSrcKid(sendKid);
		message.setDesKid(recvKid);
		message.setBzip(bzip);
		message.setEnryptType(encryType);
		message.setMsgBody(content);
		NDKPackage msg = new NDKPackage(3, message, appid);
		msg.setPackageId(message.getUIMsgId());
		writer.sendPacket(msg);
		return 0;
	}

	public int CreateGroup(String kid, int appid, String groupName) {
		ServerMessage message = ServerMessage.createServerMsgByCmd(ServerMessage.CMD_CreateGroup_REQUEST, 1);
		message.setSrcKid(kid);
		message.setMsgBody(groupName);
		NDKPackage msg = new NDKPackage(3, message, appid);
		msg.setPackageId(message.getUIMsgId());
		writer.sendPacket(msg);
		return 0;
	}

	public int DeleteGroup(String kid, int appid, int groupId) {
		ServerMessage message = ServerMessage.createServerMsgByCmd(ServerMessage.CMD_DeleteGroup_REQUEST, 1);
		message.setSrcKid(kid);
		message.setGroupId(groupId);
		NDKPackage msg = new NDKPackage(3, message, appid);
		msg.setPackageId(message.getUIMsgId());
		writer.sendPacket(msg);
		return 0;
	}

	public int UpdateGroup(String kid, int appid, int groupId, String groupName, String note, String image) {
		ServerMessage message = ServerMessage.createServerMsgByCmd(ServerMessage.CMD_UpdateGroup_REQUEST, 1);
		message.setSrcKid(kid);
		message.setGroupId(groupId);
		message.setMsgBody(groupName);
		// The note goes in the extend field and the image in the url field; the group name goes in
		// the body.
		message.setExtendMsg(note);
		message.setUrl(image);
		NDKPackage msg = new NDKPackage(3, message, appid);
		msg.setPackageId(message.getUIMsgId());
		writer.sendPacket(msg);
		return 0;
	}

	public int AddGroupMember(String kid, int appid, int groupId, long groupCreateMemberId, String content) {
		ServerMessage message = ServerMessage.createServerMsgByCmd(ServerMessage.CMD_AddGroupMember_REQUEST, 1);
		message.setSrcKid(kid);
		message.setGroupId(groupId);
		message.setMsgBody(content);
		// The creator member id is sent as text in the extend field; for example, 42 becomes "42".
		message.setExtendMsg(groupCreateMemberId + "");
		NDKPackage msg = new NDKPackage(3, message, appid);
		msg.setPackageId(message.getUIMsgId());
		writer.sendPacket(msg);
		return 0;
	}

	public int DeleteGroupMember(String kid, int appid, int groupId, String content) {
		ServerMessage message = ServerMessage.createServerMsgByCmd(ServerMessage.CMD_DeleteGroupMember_REQUEST, 1);
		message.setSrcKid(kid);
		message.setGroupId(groupId);
		message.setMsgBody(content);
		NDKPackage msg = new NDKPackage(3, message, appid);
		msg.setPackageId(message.getUIMsgId());
		writer.sendPacket(msg);
		return 0;
	}

	public int GetGroupMember(String kid, int appid, int groupId) {
		ServerMessage message = ServerMessage.createServerMsgByCmd(ServerMessage.CMD_GetGroupMember_REQUEST, 1);
		message.setSrcKid(kid);
		message.setGroupId(groupId);
		NDKPackage msg = new NDKPackage(3, message, appid);
		msg.setPackageId(message.getUIMsgId());
		writer.sendPacket(msg);
		return 0;
	}

	public int ExitGroup(String kid, int appid, int groupId, int memberId) {
		ServerMessage message = ServerMessage.createServerMsgByCmd(ServerMessage.CMD_ExitGroup_REQUEST, 1);
		message.setSrcKid(kid);
		message.setGroupId(groupId);
		// The member id is sent as text in the body; for example, 7 becomes "7".
		message.setMsgBody(memberId + "");
		NDKPackage msg = new NDKPackage(3, message, appid);
		msg.setPackageId(message.getUIMsgId());
		writer.sendPacket(msg);
		return 0;
	}

	public int LogOut(String kid, int appid) {
		ServerMessage message = ServerMessage.createServerMsgByCmd(ServerMessage.CMD_LouOut_REQUEST, 1);
		message.setSrcKid(kid);
		NDKPackage msg = new NDKPackage(3, message, appid);
		msg.setPackageId(message.getUIMsgId());
		writer.sendPacket(msg);
		return 0;
	}

	/**
	 * Control packets use kind 1, carry no app id, and get no package id, unlike the message
	 * requests above.
	 */
	public void CertifyApp(RegServiceObject serviceObject) {
		ControlPackage controlPackage = ControlPackage.createVerifyAppPackage(serviceObject);
		NDKPackage pkg = new NDKPackage(1, controlPackage);
		writer.sendPacket(pkg);
	}

	public void BindDid(String did32) {
		ControlPackage controlPackage = ControlPackage.createBindPackage(did32);
		NDKPackage pkg = new NDKPackage(1, controlPackage);
		writer.sendPacket(pkg);
	}

	public void RegKid(String myKid, String password, int AppId4) {
		ControlPackage controlPackage = ControlPackage.createREGKidPackage(AppId4, myKid, password);
		NDKPackage pkg = new NDKPackage(1, controlPackage);
		writer.sendPacket(pkg);
	}

	/**
	 * Client chat messages use kind 2, while the server-command requests use kind 3.
	 */
	public int sendMsg(KMessage message, int appId4) {
		NDKPackage msg = new NDKPackage(2, message, appId4);
		msg.setPackageId(message.getUIMsgId());
		writer.sendPacket(msg);
		return 0;
	}

	public int sendMessageState(long msgId, int state, int appId4) {
		ServerMessage message = ServerMessage.createServerMsgByCmd(ServerMessage.CMD_MSG_STATE_CHANGE, 0);
		message.setMsgId(msgId);
		message.setStatus(state);
		NDKPackage msg = new NDKPackage(3, message, appId4);
		msg.setPackageId(message.getUIMsgId());
		writer.sendPacket(msg);
		return 0;
	}

	public int recvGroupMsg(String kid, int groupId, long time, int appId4) {
		ServerMessage message = ServerMessage.createServerMsgByCmd(ServerMessage.CMD_GROUP_GET_LEAVE_MSG_REQ, 0);
		message.setSrcKid(kid);
		message.setGroupId(groupId);
		message.setMsgTime(time);
		NDKPackage msg = new NDKPackage(3, message, appId4);
		msg.setPackageId(message.getUIMsgId());
		writer.sendPacket(msg);
		return 0;
	}

	public int getGroupHistoryMsg(String kid, GroupArg arg, int appId4) {
		ServerMessage message = ServerMessage.createServerMsgByCmd(ServerMessage.CMD_NEW_GROUP_GET_LEAVE_MSG_REQ, 0);
		message.setSrcKid(kid);
		// Gets the user id by parsing the kid and writes it into the caller's GroupArg, so the
		// caller's object is changed.
		KID kid2 = new KID(kid);
		arg.setUid(kid2.getUserId());
		message.setGroupArg(arg);
		// The group id is copied from the arg to the message as well as sent inside the arg.
		message.setGroupId(arg.getGroupId());

		NDKPackage msg = new NDKPackage(3, message, appId4);
		msg.setPackageId(message.getUIMsgId());
		writer.sendPacket(msg);
		return 0;
	}

	public int getGroupLeaveMsgCount(GroupArg arg, int appId4) {
		ServerMessage message = ServerMessage.createServerMsgByCmd(ServerMessage.CMD_GROUP_LEAVE_MSG_COUNT_REQ, 0);
		message.setGroupArg(arg);
		NDKPackage msg = new NDKPackage(3, message, appId4);
		msg.setPackageId(message.getUIMsgId());
		writer.sendPacket(msg);
		return 0;
	}

	/**
	 * Sends a message the caller has already built, using the same kind-3 wrapping as the helpers
	 * above.
	 */
	public int sendServerMsg(ServerMessage message, int appId4) {
		NDKPackage msg = new NDKPackage(3, message, appId4);
		msg.setPackageId(message.getUIMsgId());
		writer.sendPacket(msg);
		return 0;
	}

	public void findAppPackageName(int appId4) {
		ControlPackage controlPackage = ControlPackage.createReqAppPackage(appId4);
		NDKPackage pkg = new NDKPackage(1, controlPackage);
		writer.sendPacket(pkg);
	}

	/**
	 * Only tells the native layer the network is up; it returns true regardless of the result.
	 */
	public boolean TryToConnectToService() {
		notifyNetState(true);
		return true;
	}

	public boolean DisconnectToService() {
		notifyNetState(false);
		return true;
	}

	public void dealMsgCome(int appId4, List<MessgeComeItem> value) {
		// Each call starts a new thread, so message-arrival batches are handled off the caller's
		// thread.
		new Thread(new MessageComeThread(appId4, value)).start();
	}

	public void dealUndoNotifyAndState(List<NDKNotifyPackage> datas) {
		msgNotify.dealUndoNotifyAndState(datas);
	}

	public void stopNDK() {
		stopped = true;
	}

	public void InitConnect() {
		// initialized is set on the caller's thread right after start(), so a second call skips
		// this block even while the first thread is still running.
		if (!initialized) {
			new Thread() {
				public void run() {
					try {
						// The hardware identity file is kept under the data directory given to the
						// constructor.
						String hardwarePath = dataPath + "/hardware.sim";
						String appEnv = null;
						boolean bMulti = false;

						// If the lookup fails or the metadata bundle is absent, the exception is
						// caught here, bMulti stays false and appEnv stays null.
						try {
							ApplicationInfo appInfo = service.getApplication().getPackageManager()
									.getApplicationInfo(service.getApplication().getPackageName(), Context.MODE_PRIVATE | PackageManager.GET_META_DATA);
							bMulti = appInfo.metaData.getBoolean("multiconnect");
							if (bMulti)
							{
								// In multi-connect mode the app id from metadata becomes the
								// environment string; for example, 1001 becomes "1001".
								int appid = appInfo.metaData.getInt("appid");
								appEnv = appid + "";
							}
						} catch (Exception e) {
              e.printStackTrace();
            }

						// The value read from the hardware file, which depends on appEnv, is
						// stored as the config's hardware MD5.
						String hardwareMD5 = KMsgUtils.readHardwareFile(hardwarePath, service, appEnv);
						config.setHardwareMD5(hardwareMD5);
						// Times are in milliseconds: 120000 for keep-alive, 30000 for connect and
						// 10000 for requests.
						config.setKeepAliveTime(120 * 1000);
						config.setConnectTimeOut(30 * 1000);
						config.setRequestTimeOut(10 * 1000);
						config.setDataPath(dataPath);
						config.setServerAddress(SessionHolder.current);
						// The native side is initialised with the config and notifier before the
						// writer is started.
						initConnect(config, msgNotify);
						writer.startup();

						// keep the connection alive until stopNDK() is called
						while (stopped == false)
							sleep(1000);

					} catch (Exception e) {

					}

					// Reached after the loop ends or after any exception in the steps above,
					// because the outer catch swallows it; either way the native service is
					// stopped.
					stopService();
				}
			}.start();
			initialized = true;
		}
	}

	public native void initConnect(NetConfig config, NativeMsgNotify readCallback);

	public native long getRegDid();

	public native void notifyNetState(boolean connected);

	public native boolean logout(String kid);

	public native String findPackage(int appId4);

	public native void sendHeartbeat(int appId4);

	public native Vector<KMessage> getGroupLeaveMsg(int groupid, int msgid);

	public native int getGroupLeaveMsgCount(int groupid, int msgid, int[] tableList, int[] numList);

	/**
	 * An overload of the counting call above that returns its result as a GroupArg instead of
	 * filling arrays.
	 */
	public native GroupArg getGroupLeaveMsgCount(int groupid, int msgid);

	public native void deleteMsg(long msgId);

	public native KMessage recvMsg(long id);

	public native boolean stopService();

	/**
	 * Holds the app id and item list so the work can be done off the calling thread by passing
	 * them to msgNotify.dealMsgCome.
	 */
	private class MessageComeThread implements Runnable {

		int appId;
		List<MessgeComeItem> msgIds;

		public MessageComeThread(int appId, List<MessgeComeItem> value) {
			this.appId = appId;
			msgIds = value;
		}

		public void run() {
			msgNotify.dealMsgCome(appId, msgIds);
		}
	}
}
