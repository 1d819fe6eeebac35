/*
 * Routes callbacks from the native messaging layer into the BaseService. MessageWriteToNDK records
 * each outgoing package in one of three Hashtables, keyed by its native return id. Later
 * notifications look that package up by id, forward its app id and message data to a matching
 * service method, and most handlers then remove the entry. NotifyCome dispatches on the numeric
 * notify command to private handlers. The Ndk...ErrorCome callbacks turn some failed sends into
 * synthetic results and push them through those same handlers, so the service gets failures by the
 * same route as replies. Every handler logs to Android's Log, and also to the ZLog file log when
 * one is available.
 */
package cn.zenlatra.kmsg.netcall;

import android.util.Log;

import cn.zenlatra.kmsg.BaseService;
import cn.zenlatra.kmsg.data.KID;
import cn.zenlatra.kmsg.service.KMessage;
import cn.zenlatra.kmsg.service.ServerMessage;
import cn.zenlatra.kmsg.utils.ZLog;

import java.util.Hashtable;

public class MessageProgress implements NDKCallback {

	BaseService service;
	/**
	 * May stay null if getDefaultLog returns null; NotifyCome retries the lookup on each call, and
	 * most handlers test for null before writing.
	 */
	ZLog log;

	public MessageProgress(BaseService service) {
		this.service = service;
		log=ZLog.getDefaultLog(null);
	}

	/**
	 * Control packages keyed by native return id; filled from MessageWriteToNDK for command 1 and
	 * consumed by notify command 8 or a command-2 send error.
	 */
	Hashtable<Integer, ControlPackage> controlPackages = new Hashtable<Integer, ControlPackage>();

	/**
	 * Ids of zero or below are not stored, so such a package can never be matched by
	 * dealControlResponse; a second put under the same id replaces the first package.
	 */
	public void setSendControlPackage(int pId, ControlPackage cPackage) {
		synchronized (controlPackages) {
			if (pId > 0) {
				controlPackages.put(pId, cPackage);
			}
		}
	}

	// 心跳
	@Override
	public void HeartBeatCome(int seg, boolean bSuccess) {
		// Heart beat results are forwarded unchanged, with no logging or lookup.
		service.onHeartBeat(seg, bSuccess);
	}

	// =8
	private void dealControlResponse(int cmdPackageId, long notifyParam,
			String notifyStr) {
		// Looks up the control package for cmdPackageId, passes notifyParam narrowed to int as the
		// certify result together with that package, then removes the entry so a repeated response
		// for the same id does nothing; the map lock is held across the service call.
		if (cmdPackageId > 0) {
			synchronized (controlPackages) {
				ControlPackage cPackage = controlPackages.get(cmdPackageId);
				if (cPackage != null) {
					service.dealCertifyResult((int) notifyParam, notifyStr,
							cPackage);
					controlPackages.remove(cmdPackageId);
				}
			}
		}
	}

	// =6
	private void dealMessageCome(long notifyParam, String notifyStr) {
		// notifyParam carries the message id here and is passed on as a long without narrowing.
		if(log!=null){
			log.writeLog("MessageProgress", "Message Come msgId = " + notifyParam);
		}
		Log.d("MessageProgress", "Message Come msgId = " + notifyParam);
		service.dealMsgCome(notifyParam, notifyStr);
	}

	// =4
	private void dealBindDid(long notifyParam, String notifyStr) {
		// Only a value of exactly 0 counts as failure; any other value, negatives included, is
		// reported as a successful registration.
		if (notifyParam == 0) {// 错误情况
			if(log!=null){
				log.writeLog("MessageProgress", "Bind DID Error  " + notifyStr);
			}
			Log.d("MessageProgress", "Bind DID Error  " + notifyStr);
			service.onRegistered(false, notifyStr);
		} else {
			if(log!=null){
				log.writeLog("MessageProgress", "Bind DID Success " + notifyStr);
			}
			Log.d("MessageProgress", "Bind DID Success " + notifyStr);
			service.onRegistered(true, notifyStr);
		}
	}

	// =3
	private void dealConnectEnd(int notifyParam, String notifyStr) {
		// NotifyCome has already narrowed notifyParam to int; zero or negative is reported with
		// the first flag true, positive with it false, and the value itself is passed on in both
		// cases.
		if (notifyParam <= 0) {// 错误情况
			if(log!=null){
				log.writeLog("MessageProgress", "dealConnectEnd Error  " + notifyStr);
			}
			Log.d("MessageProgress", "dealConnectEnd Error  " + notifyStr);
			service.dealUpgradeResult(true, false, notifyParam, notifyStr);
		} else {
			if(log!=null){
				log.writeLog("MessageProgress", "dealConnectEnd Success " + notifyStr);
			}
			Log.d("MessageProgress", "dealConnectEnd Success " + notifyStr);
			service.dealUpgradeResult(false, false, notifyParam, notifyStr);
		}
	}

	// =15
	public void dealNetError(long notifyParam, String notifyStr) {
		// Public so other code can raise a network error directly; the long parameter is truncated
		// to int for notifyError.
		if(log!=null){
			log.writeLog("MessageProgress", "dealNetError Error  " + notifyStr);
		}
		Log.d("MessageProgress", "dealNetError Error  " + notifyStr);
		service.notifyError((int) notifyParam, notifyStr);
	}

	// =5
	private void dealBindInit(long notifyParam, String notifyStr) {
		// Bind init results are only logged; nothing is forwarded to the service for either
		// outcome.
		if (notifyParam == 0) {// 错误情况
			if(log!=null){
				log.writeLog("MessageProgress", "Bind Init Error  " + notifyStr);
			}
			Log.d("MessageProgress", "Bind Init Error  " + notifyStr);
		} else {
			if(log!=null){
				log.writeLog("MessageProgress", "Bind Init Success " + notifyStr);
			}
			Log.d("MessageProgress", "Bind Init Success " + notifyStr);
		}
	}

	// =7
	private void dealPackageName(int packageId, long notifyParam,
			String notifyStr) {
		// notifyParam is logged as the app id, and updateAppPackage runs whether it is zero or
		// not, so the service also sees failed lookups.
		if (notifyParam == 0) {// 错误情况
			if(log!=null){
				log.writeLog("MessageProgress", "Get PackageName  Error  " + notifyStr
						+ " PackageId = " + packageId + " appid = " + notifyParam);
			}
			Log.d("MessageProgress", "Get PackageName  Error  " + notifyStr
					+ " PackageId = " + packageId + " appid = " + notifyParam);
		} else {
			if(log!=null){
				log.writeLog("MessageProgress", "Get PackageName  Success " + notifyStr
						+ " PackageId = " + packageId + " appid = " + notifyParam);
			}
			Log.d("MessageProgress", "Get PackageName  Success " + notifyStr
					+ " PackageId = " + packageId + " appid = " + notifyParam);
		}
		service.updateAppPackage(packageId, notifyParam, notifyStr);
	}

	// =9
	private void dealEmptyNotify() {

	}

	/**
	 * Message packages for command 2, keyed by native return id; read and removed by
	 * preDealMsgIdCome.
	 */
	Hashtable<Integer, NDKPackage> msgPackages = new Hashtable<Integer, NDKPackage>();
	/**
	 * Server packages for command 3, keyed by package id; read by the server-result handlers and
	 * by the server send-error path.
	 */
	Hashtable<Integer, NDKPackage> serverPackages = new Hashtable<Integer, NDKPackage>();

	/**
	 * Rewrites notify in place from the stored message. cmdPackageId becomes the message's UI
	 * message id, and notifyStr becomes its appId4 as decimal text. That is the shape
	 * dealMsgIdCome parses, with the package id first and the app id in the error string. When no
	 * package is stored under packageId, notify is left as it was.
	 */
	@Override
	public void preDealMsgIdCome(int packageId, NDKNotifyPackage notify) {// ndkInteger retId
		log.writeLog("MessageProgress", "____________________packageId=" + packageId);
		NDKPackage p = null;
		synchronized (msgPackages) {
			p = msgPackages.get(packageId);
		}

		if (p != null) {
			KMessage kmsg = p.getMsg();
			notify.cmdPackageId = kmsg.getUIMsgId();
			notify.notifyStr = "" + p.getAppId4();
			log.writeLog("MessageProgress", "____________________cmdPackageId="+kmsg.getUIMsgId());
			log.writeLog("MessageProgress", "____________________notifyStr="+p.getAppId4());
			
			synchronized (msgPackages) {
				// Removed after copying, so each stored message fills at most one notification.
				msgPackages.remove(packageId);
			}
		}else{
			log.writeLog("MessageProgress", "____________________p==null=");
		}
	}

	// =11
	public void dealMsgIdCome(int packageId, long msgid, String error,
			String timestr) {
		// Zero or negative package ids are only logged. A send error for a message whose UI id is
		// 0 or below ends here too.
		if (packageId <= 0) {
			if(log!=null){
				log.writeLog("MessageProgress", "Get dealMsgIdCome  Error " + error
					+ " PackageId = " + packageId + " msgid = " + msgid);
			}
			Log.d("MessageProgress", "Get dealMsgIdCome  Error " + error
					+ " PackageId = " + packageId + " msgid = " + msgid);
			return;
		} else {

			// The error argument holds appId4 as decimal text on this path; text that is not a
			// number makes parseInt throw NumberFormatException out of the method.
			int appId4 = Integer.parseInt(error);
			long time = 0;
			int groupSubid = 0;
			// timestr "12345,7" gives time 12345 and groupSubid 7. "12345" gives time 12345 and
			// groupSubid 0. null leaves both at 0. Only the first two comma fields are read.
			if (timestr != null) {
				if (timestr.contains(",")) {
					String[] timestrArray = timestr.split(",");
					time = Long.parseLong(timestrArray[0]);
					groupSubid = Integer.parseInt(timestrArray[1]);
				} else {
					time = Long.parseLong(timestr);
				}
			}

			// packageId is the UI message id here, so the service binds the server msgid to the
			// local message it identifies; send errors arrive with msgid -1.
			service.bindMsgId(packageId, msgid, appId4, time, groupSubid);
		}
	}
	// =12
	private void dealUpLoadResp(int packageId, int version, String UpUrl,
			String Crypt) {

		// Resolves the package id to the stored server message and forwards its appId4 and UI
		// message id with the upload version, URL and crypt string. The send-error path arrives
		// with version 0 and null strings. An unknown id is logged and ignored.
		NDKPackage p;
		synchronized (serverPackages) {
			p = serverPackages.get(packageId);
		}
		if(log!=null){
			log.writeLog("MessageProgress", "dealUpLoadRespCome " + p
					+ " PackageId = " + packageId + " msgid = " + Crypt);
		}
		Log.d("MessageProgress", "dealUpLoadRespCome " + p + " PackageId = "
				+ packageId + " msgid = " + Crypt);
		if (p != null) {
			ServerMessage kmsg = p.getServerMsg();
			service.dealUpLoadResp(p.getAppId4(), kmsg.getUIMsgId(), version,
					UpUrl, Crypt);
			synchronized (serverPackages) {
				serverPackages.remove(packageId);
			}
		}
	}

	/**
	 * Unlike most handlers, this passes the raw packageId to the service alongside the stored app
	 * id and the count.
	 */
	private void dealGroupLeaveMsgCount(int packageId, int groupcount) {

		NDKPackage p;
		synchronized (serverPackages) {
			p = serverPackages.get(packageId);
		}
		if(log!=null){
			log.writeLog("MessageProgress", "dealGroupLeaveMsgCount " + p
					+ " PackageId = " + packageId + " count = " + groupcount);
		}
		Log.d("MessageProgress", "dealGroupLeaveMsgCount " + p + " PackageId = "
				+ packageId + " count = " + groupcount);
		if (p != null) {
			p.getServerMsg();
			service.dealGroupLeaveMsgCount(p.getAppId4(), packageId, groupcount);
			synchronized (serverPackages) {
				serverPackages.remove(packageId);
			}
		}
	}

	// = 17
	private void dealGroupLeaveMsgCome(int packageId, int groupid, boolean isNew) {

		// The groupid argument is only logged; the group id sent to the service comes from the
		// stored server message. isNew is true for command 33 and false for 17, and the last two
		// arguments are fixed at false and 0.
		NDKPackage p;
		synchronized (serverPackages) {
			p = serverPackages.get(packageId);
		}
		if(log!=null){
			log.writeLog("MessageProgress", "dealGroupLeaveMsgCome " + p
					+ " PackageId = " + packageId + " groupid = " + groupid);
		}
		Log.d("MessageProgress", "dealGroupLeaveMsgCome " + p + " PackageId = "
				+ packageId + " groupid = " + groupid);
		if (p != null) {
			ServerMessage kmsg = p.getServerMsg();
			service.dealGroupLeaveMsg(isNew, p.getAppId4(), kmsg.getGroupId(),
					packageId,false, 0);
			synchronized (serverPackages) {
				serverPackages.remove(packageId);
			}
		}
	}
	//= 34
	private void dealGroupLeaveMsgComeNew(int packageId, int groupid,
			int unreadCount, String kid) {
		
		// Needs no stored package: the app id is taken from the kid string through KID. The
		// service call is marked new, with the flag true and the unread count parsed by
		// NotifyCome.
		if(log!=null){
			log.writeLog("MessageProgress", "dealGroupLeaveMsgCome_New PackageId = "
					+ packageId + " groupid = " + groupid + " kid = " + kid);
			
		}
		
	   KID sendKid=new KID(kid);
	   
	   if(log!=null){
			log.writeLog("MessageProgress", "dealGroupLeaveMsgCome_New appid=" +sendKid.getAppId4());
		}
		Log.d("MessageProgress",
				"dealGroupLeaveMsgCome_New PackageId = " + packageId
						+ " groupid = " + groupid + " appId = "
						+ sendKid.getAppId4());
		service.dealGroupLeaveMsg(true, sendKid.getAppId4(), groupid, packageId,true, unreadCount);
		
		
	}
	// = 13
	private void dealUnreadCount(int msgCount) {

		// Zero or negative counts are dropped; only positive counts reach onMsgCount.
		if (msgCount > 0) {
			service.onMsgCount(msgCount);
		}
	}

	/**
	 * Forwards uid, the stored message body, the returned JSON and the type string under the
	 * stored app id. The send-error path supplies uid -1, an empty JSON string and type "1".
	 */
	private void dealLevelUserVerify(int packageId, long uid,
			String returnJson, String type) {

		if(log!=null){
			log.writeLog("MessageProgress", "dealLeveUserVerifyCome " + packageId + " "
					+ uid + " " + returnJson);
		}
		Log.d("MessageProgress", "dealLeveUserVerifyCome " + packageId + " "
				+ uid + " " + returnJson);
		NDKPackage p;
		synchronized (serverPackages) {
			p = serverPackages.get(packageId);
		}
		if(log!=null){
			log.writeLog("MessageProgress", "dealLeveUserVerifyCome " + p);
		}
		Log.d("MessageProgress", "dealLeveUserVerifyCome " + p);

		if (p != null) {
			service.dealLoginResult(p.getAppId4(), uid, p.getServerMsg()
					.getMsgBody(), returnJson, type);
			synchronized (serverPackages) {
			}
		}

	}

	/**
	 * Forwards the stored message's destination kid with the result code and note.
	 */
	private void dealDataCollectionResult(int packageId, int result, String note) {
		NDKPackage p;
		synchronized (serverPackages) {
			p = serverPackages.get(packageId);
		}
		if(log!=null){
			log.writeLog("MessageProgress", "dealDataCollectionResultCome " + p
					+ " PackageId = " + packageId + " result = " + result);
		}
		Log.d("MessageProgress", "dealDataCollectionResultCome " + p
				+ " PackageId = " + packageId + " result = " + result);
		if (p != null) {
			p.getServerMsg();
			service.dealDataCollectionResult(p.getAppId4(), p.getServerMsg()
					.getDesKid(), result, note);
			synchronized (serverPackages) {
				serverPackages.remove(packageId);
			}
		}
	}

	/**
	 * Unlike dealDataCollectionResult, this also passes the stored ServerMessage object itself to
	 * the service.
	 */
	private void dealDataCollectionData(int packageId, int result, String content) {
		NDKPackage p;
		synchronized (serverPackages) {
			p = serverPackages.get(packageId);
		}
		if(log!=null){
			log.writeLog("MessageProgress", "dealDataCollectionDataCome " + p + " PackageId = "
					+ packageId + " content = " + content);
		}
		
		Log.d("MessageProgress", "dealDataCollectionDataCome " + p + " PackageId = "
				+ packageId + " content = " + content);
		if (p != null) {
			ServerMessage kmsg = p.getServerMsg();
			service.dealDataCollection(kmsg, p.getAppId4(), p.getServerMsg()
					.getDesKid(), result, content);
			synchronized (serverPackages) {
				serverPackages.remove(packageId);
			}
		}
	}

	/**
	 * A null or non-numeric appidString falls back to app id 0 instead of throwing; packageId is
	 * only logged.
	 */
	private void dealForcedOffline(int packageId, int uid, String appidString) {
		int appid = 0;
		try {
			appid = Integer.parseInt(appidString);
		} catch (Exception e) {
			appid = 0;
		}

		if(log!=null){
			log.writeLog("MessageProgress", "dealForcedOfflineCome   PackageId = "
					+ packageId + " uid = " + uid + " appid=" + appid);
		}
		Log.d("MessageProgress", "dealForcedOfflineCome   PackageId = "
				+ packageId + " uid = " + uid + " appid=" + appid);

		service.dealForcedOffline(appid, uid);
	}

	/**
	 * Each string is parsed on its own, and a failure sets only that value to 0. The log shows the
	 * raw strings, so a parse failure can be told apart from a real 0.
	 */
	private void dealDelGroupMember(int packageId, long createUid,
			String groupIdString, String noticeUidString) {
		int groupId = 0;
		long noticeUid = 0;
		try {
			groupId = Integer.parseInt(groupIdString);
		} catch (Exception e) {
			groupId = 0;
		}
		try {
			noticeUid = Long.parseLong(noticeUidString);
		} catch (Exception e) {
			noticeUid = 0;
		}

		if(log!=null){
			log.writeLog("MessageProgress", "dealDelGroupMemberCome   PackageId = "
						+ packageId + " createUid = " + createUid
						+ " groupId=" + groupIdString + " noticeUid="
						+ noticeUidString);
		}
		Log.d("MessageProgress", "dealDelGroupMemberCome   PackageId = "
				+ packageId + " createUid = " + createUid + " groupId="
				+ groupIdString + " noticeUid=" + noticeUidString);

		service.dealDelGroupMember(packageId, groupId, createUid, noticeUid);
	}

	// 注销结果
	// notifyCmd=32
	private void dealLogOutResult(int packageId, int result) {
		// result arrives after NotifyCome's 0/1 remapping for command 32; the stored message's
		// source kid identifies who logged out.
		NDKPackage p;
		synchronized (serverPackages) {
			p = serverPackages.get(packageId);
		}
		if(log!=null){
			log.writeLog("MessageProgress", "dealLogOutResultCome " + p
					+ ", PackageId = " + packageId + ", result = " + result);
		}
		Log.d("MessageProgress", "dealLogOutResultCome " + p
				+ ", PackageId = " + packageId + ", result = " + result);
		if (p != null) {
			p.getServerMsg();
			service.dealLogOutResult(p.getAppId4(), p.getServerMsg()
					.getSrcKid(), result);
			synchronized (serverPackages) {
				serverPackages.remove(packageId);
			}
		}
	}

	// notifyCmd=21
	private void dealAgentRequestResult(int packageId, int result,
			String errorString) {
		// Uses the stored message's destination kid, where the group handlers below use the source
		// kid.
		NDKPackage p;
		synchronized (serverPackages) {
			p = serverPackages.get(packageId);
		}
		if(log!=null){
			log.writeLog("MessageProgress", "AgentRequestResultCome " + p
					+ ", PackageId = " + packageId + ", result = " + result
					+ ", errorString=" + errorString);
		}
		Log.d("MessageProgress", "AgentRequestResultCome " + p + ", PackageId = "
				+ packageId + ", result = " + result + ", errorString="
				+ errorString);
		if (p != null) {
			p.getServerMsg();
			service.dealAgentRequestResult(p.getAppId4(), p.getServerMsg()
					.getDesKid(), result, errorString);
			synchronized (serverPackages) {
				serverPackages.remove(packageId);
			}
		}
	}

	// notifyCmd=22
	private void dealCreateGroupResult(int packageId, int groupId,
			String errorString) {
		// The int forwarded here is named groupId rather than a result code; the send-error path
		// passes 1 with the text "0".
		NDKPackage p;
		synchronized (serverPackages) {
			p = serverPackages.get(packageId);
		}
		if(log!=null){
			log.writeLog("MessageProgress", "CreateGroupResultCome " + p
					+ ", PackageId = " + packageId + ", groupId = " + groupId
					+ ", errorString=" + errorString);
		}
		Log.d("MessageProgress", "CreateGroupResultCome " + p + ", PackageId = "
				+ packageId + ", groupId = " + groupId + ", errorString="
				+ errorString);
		if (p != null) {
			p.getServerMsg();
			service.dealCreateGroupResult(p.getAppId4(), p.getServerMsg()
					.getSrcKid(), groupId, errorString);
			synchronized (serverPackages) {
				serverPackages.remove(packageId);
			}
		}
	}

	// notifyCmd=23
	private void dealDeleteGroupResult(int packageId, int result,
			String errorString) {
		NDKPackage p;
		synchronized (serverPackages) {
			p = serverPackages.get(packageId);
		}
		if(log!=null){
			log.writeLog("MessageProgress", "DeleteGroupResultCome " + p
					+ ", PackageId = " + packageId + ", result = " + result
					+ ", errorString=" + errorString);
		}
		Log.d("MessageProgress", "DeleteGroupResultCome " + p + ", PackageId = "
				+ packageId + ", result = " + result + ", errorString="
				+ errorString);
		if (p != null) {
			p.getServerMsg();
			service.dealDeleteGroupResult(p.getAppId4(), p.getServerMsg()
					.getSrcKid(), result, errorString);
			synchronized (serverPackages) {
				serverPackages.remove(packageId);
			}
		}
	}

	// notifyCmd=24
	private void dealUpdateGroupResult(int packageId, int result,
			String errorString) {
		NDKPackage p;
		synchronized (serverPackages) {
			p = serverPackages.get(packageId);
		}
		if(log!=null){
			log.writeLog("MessageProgress", "UpdateGroupResultCome " + p
					+ ", PackageId = " + packageId + ", result = " + result
					+ ", errorString=" + errorString);
		}
		Log.d("MessageProgress", "UpdateGroupResultCome " + p + ", PackageId = "
				+ packageId + ", result = " + result + ", errorString="
				+ errorString);
		if (p != null) {
			p.getServerMsg();
			service.dealUpdateGroupResult(p.getAppId4(), p.getServerMsg()
					.getSrcKid(), result, errorString);
			synchronized (serverPackages) {
				serverPackages.remove(packageId);
			}
		}
	}

	// notifyCmd=25
	private void dealAddGroupMemberResult(int packageId, int result,
			String errorString) {
		NDKPackage p;
		synchronized (serverPackages) {
			p = serverPackages.get(packageId);
		}
		if(log!=null){
			log.writeLog("MessageProgress", "AddGroupMemberResultCome " + p
					+ ", PackageId = " + packageId + ", result = " + result
					+ ", errorString=" + errorString);
		}
		Log.d("MessageProgress", "AddGroupMemberResultCome " + p
				+ ", PackageId = " + packageId + ", result = " + result
				+ ", errorString=" + errorString);
		if (p != null) {
			ServerMessage kmsg = p.getServerMsg();
			// With result 0 and a stored group id of 42, s is "42"; with any other result, the
			// error text is passed instead.
			String s = result == 0 ? "" + kmsg.getGroupId() : errorString;
			service.dealAddGroupMemberResult(p.getAppId4(), p.getServerMsg()
					.getSrcKid(), result, s);
			synchronized (serverPackages) {
				serverPackages.remove(packageId);
			}
		}
	}

	// notifyCmd=26
	private void dealDeleteGroupMemberResult(int packageId, int result,
			String errorString) {
		NDKPackage p;
		synchronized (serverPackages) {
			p = serverPackages.get(packageId);
		}
		if(log!=null){
			log.writeLog("MessageProgress", "DeleteGroupMemberResultCome " + p
					+ ", PackageId = " + packageId + ", result = " + result
					+ ", errorString=" + errorString);
		}
		Log.d("MessageProgress", "DeleteGroupMemberResultCome " + p
				+ ", PackageId = " + packageId + ", result = " + result
				+ ", errorString=" + errorString);
		if (p != null) {
			p.getServerMsg();
			service.dealDeleteGroupMemberResult(p.getAppId4(), p.getServerMsg()
					.getSrcKid(), result, errorString);
			synchronized (serverPackages) {
				serverPackages.remove(packageId);
			}
		}
	}

	// notifyCmd=27
	private void dealGetGroupMemberResult(int packageId, int result,
			String errorString) {
		NDKPackage p;
		synchronized (serverPackages) {
			p = serverPackages.get(packageId);
		}
		if(log!=null){
			log.writeLog("MessageProgress", "GetGroupMemberCome " + p + ", PackageId = "
					+ packageId + ", result = " + result + ", errorString="
					+ errorString);
		}
		Log.d("MessageProgress", "GetGroupMemberCome " + p + ", PackageId = "
				+ packageId + ", result = " + result + ", errorString="
				+ errorString);
		if (p != null) {
			p.getServerMsg();
			service.dealGetGroupMember(p.getAppId4(), p.getServerMsg()
					.getSrcKid(), result, errorString);
			synchronized (serverPackages) {
				serverPackages.remove(packageId);
			}
		}
	}

	// notifyCmd=28
	private void dealExitGroupMemberResult(int packageId, int result,
			String errorString) {
		NDKPackage p;
		synchronized (serverPackages) {
			p = serverPackages.get(packageId);
		}
		if(log!=null){
			log.writeLog("MessageProgress", "ExitGroupMemberResultCome " + p
					+ ", PackageId = " + packageId + ", result = " + result
					+ ", errorString=" + errorString);
		}
		Log.d("MessageProgress", "ExitGroupMemberResultCome " + p
				+ ", PackageId = " + packageId + ", result = " + result
				+ ", errorString=" + errorString);
		if (p != null) {
			p.getServerMsg();
			service.dealExitGroupMemberResult(p.getAppId4(), p.getServerMsg()
					.getSrcKid(), result, errorString);
			synchronized (serverPackages) {
				serverPackages.remove(packageId);
			}
		}
	}

	/**
	 * Only command 2 that carries a control package is acted on. Any other command, or a command 2
	 * without a control package, is only logged.
	 */
	@Override
	public void NdkSendCMDErrorCome(int notifyCmd, NDKPackage p,
			long notifyParam, String notifyStr, String paramStr2) {
		if(log!=null){
			log.writeLog("MessageProgress", "NdkSendCMDErrorCome=" + notifyCmd + ","
					+ p + "," + notifyParam + "," + notifyStr + ","
					+ paramStr2);
		}
		switch (notifyCmd) {
		case 2:
			if (p != null && p.getControlPackage() != null) {
				// Replays a control response with certify result -1 and a null string;
				// dealControlResponse also removes the registration so the package is not matched
				// again.
				int cmdPackageId = p.getControlPackage().getPackageId();
				long Verify = -1;
				String packageName = null;
			
				this.dealControlResponse(cmdPackageId, Verify, packageName);
			}
			break;
		}
	}

	@Override
	public void NdkSendMessageErrorCome(int notifyCmd, NDKPackage p,
			long notifyParam, String notifyStr, String paramStr2) {
		// For these commands, each failed message becomes a dealMsgIdCome call with msgid -1, the
		// app id as text and no time. For example, UI id 9 with app id 3 becomes bindMsgId(9, -1,
		// 3, 0, 0).
		switch (notifyCmd) {
		case 1:// 写入错误
		case 2:
		case 3:
		case 4:
		case 5:
		case 14:
		case 15:
			if (p != null && p.getMsg() != null) {
				int packageId = p.getMsg().m_UIMsgId;
				long msgid = -1;
				
				int appid = p.getAppId4();

				this.dealMsgIdCome(packageId, msgid, "" + appid, null);
			}else{
				// A failure with no package or no message is only logged.
				log.writeLog("MessageProgress", p==null?"p=null":"p!=null");
                
			}
			break;
		}
	}

	@Override
	public void NdkSendServerMessageErrorCome(int notifyCmd, NDKPackage p,
			long notifyParam, String notifyStr, String paramStr2) {
		// Each case reads the package id from the failed server message and calls the matching
		// result handler with result 1, mostly with "-1" as text. These calls do not pass through
		// NotifyCome's remapping. Commands not listed are ignored.
		switch (notifyCmd) {
		case 112:
			if (p != null && p.getServerMsg() != null) {
				int packageId = p.getServerMsg().getPackageId();
				long uid = -1;
				String returnJson = "";
				String type = "1";

				this.dealLevelUserVerify(packageId, uid, returnJson, type);
			}

			break;
		case 114:// UploadResponse
			this.dealUpLoadResp(p.getServerMsg().getPackageId(), 0, null, null);

			break;
		case 121:// DcollectionResult
			this.dealDataCollectionResult(p.getServerMsg().getPackageId(), 1,
					"-1");
			break;
		case 128:// DcollectionData
			this.dealDataCollectionData(p.getServerMsg().getPackageId(), 1,
					"-1");
			break;
		case 129:// AgentRequest
			this.dealAgentRequestResult(p.getServerMsg().getPackageId(), 1,
					"-1");
			break;
		case 130:// CreateGroup
			this.dealCreateGroupResult(p.getServerMsg().getPackageId(), 1, "0");;
			break;
		case 131:// DeleteGroup
			this.dealDeleteGroupResult(p.getServerMsg().getPackageId(), 1,
					"-1");
			break;
		case 132:// UpdateGroup
			this.dealUpdateGroupResult(p.getServerMsg().getPackageId(), 1,
					"-1");
			break;
		case 133:// AddGroupMember
			this.dealAddGroupMemberResult(p.getServerMsg().getPackageId(), 1,
					"-1");
			break;
		case 134:// GetGroupMember
			this.dealGetGroupMemberResult(p.getServerMsg().getPackageId(), 1,
					"-1");
			break;
		case 136:// ExitGroupMember
			this.dealExitGroupMemberResult(p.getServerMsg().getPackageId(), 1,
					"-1");
			break;
		}
	}

	@Override
	public void NotifyCome(int notifyCmd, int cmdPackageId, long notifyParam,
			String notifyStr, String paramStr2) {
		// For commands 21 to 30 and 32, notifyParam is remapped so handlers see 0 when the native
		// side sent 1, and 1 for anything else; for example 1 becomes 0, while 0 or 5 becomes 1.
		if ((notifyCmd >= 21 && notifyCmd <= 30) || notifyCmd == 32) {
			if (notifyParam == 1) {
				notifyParam = 0;
			} else {
				notifyParam = 1;
			}
		}
		// The log is looked up again here because the constructor may have received null.
		if(log==null){
			log=ZLog.getDefaultLog(null);
		}
		if(log!=null){
			log.writeLog("MessageProgress", "MessageProgress NotifyCome "
					+ notifyCmd + " notifyStr " + notifyStr + " PackageId = "
					+ cmdPackageId + " " + notifyParam);
		}
		Log.d("MessageProgress", "MessageProgress NotifyCome "
				+ notifyCmd + " notifyStr " + notifyStr + " PackageId = "
				+ cmdPackageId + " " + notifyParam);

		// Commands not listed here, such as 10, 18 or 19, fall through without any effect.
		switch (notifyCmd) {
		case 5: 
			dealBindInit( notifyParam,
					notifyStr);
			break;
		case 4:
			dealBindDid(notifyParam, notifyStr);
			break;
		case 3:
			dealConnectEnd((int) notifyParam, notifyStr);
			break;
		case 6:
			dealMessageCome(notifyParam, notifyStr);
			break;
		case 8:
			dealControlResponse(cmdPackageId, notifyParam, notifyStr);
			break;
		case 7:
			dealPackageName(cmdPackageId, notifyParam, notifyStr);
			break;
		case 11:
			dealMsgIdCome(cmdPackageId, notifyParam, notifyStr, paramStr2);
			break;
		case 12:
			dealUpLoadResp(cmdPackageId, (int) notifyParam, notifyStr,
					paramStr2);
			break;
		case 16:
			dealGroupLeaveMsgCount(cmdPackageId, (int) notifyParam);
			break;
		case 33:
			dealGroupLeaveMsgCome(cmdPackageId, (int) notifyParam,true);
			break;
		case 17:
			dealGroupLeaveMsgCome(cmdPackageId, (int) notifyParam,false);
			break;
		case 13:
			dealUnreadCount((int) notifyParam);
			break;
		// Command 9 is consumed with no effect.
		case 9:
			dealEmptyNotify();
			break;
		case 14:
			dealLevelUserVerify(cmdPackageId, notifyParam, notifyStr, paramStr2);
			break;
		case 15:
			dealNetError(notifyParam, notifyStr);
			break;
		case 20:
			dealForcedOffline(cmdPackageId, (int) notifyParam, notifyStr);
			break;
		case 29:
			dealDataCollectionData(cmdPackageId, (int) notifyParam, notifyStr);
			break;
		case 30:
			dealDataCollectionResult(cmdPackageId, (int) notifyParam, notifyStr);
			break;

		case 31:
			dealDelGroupMember(cmdPackageId, notifyParam, notifyStr, paramStr2);
			break;

		case 32:
			dealLogOutResult(cmdPackageId, (int) notifyParam);
			break;
		case 21:
			dealAgentRequestResult(cmdPackageId, (int) notifyParam, notifyStr);
			break;
		case 22:
			dealCreateGroupResult(cmdPackageId, (int) notifyParam, notifyStr);
			break;
		case 23:
			dealDeleteGroupResult(cmdPackageId, (int) notifyParam, notifyStr);
			break;
		case 24:
			dealUpdateGroupResult(cmdPackageId, (int) notifyParam, notifyStr);
			break;
		case 25:
			dealAddGroupMemberResult(cmdPackageId, (int) notifyParam, notifyStr);
			break;
		case 26:
			dealDeleteGroupMemberResult(cmdPackageId, (int) notifyParam,
					notifyStr);
			break;
		case 27:
			dealGetGroupMemberResult(cmdPackageId, (int) notifyParam, notifyStr);
			break;
		case 28:
			dealExitGroupMemberResult(cmdPackageId, (int) notifyParam,
					notifyStr);
			break;
		case 34:// 发出有组未读消息
			// notifyStr holds the unread count as text for command 34; a non-numeric value throws
			// NumberFormatException from NotifyCome.
			int unReadCount=Integer.parseInt(notifyStr);
			dealGroupLeaveMsgComeNew(cmdPackageId, (int) notifyParam,unReadCount,paramStr2);
			break;
		
		}
	}

	@Override
	public void MessageStateChange(long msgId, int state, int appId4, int uiMsgId) {
		if(log!=null){
			log.writeLog("MessageProgress", "MessageStateChange msgId " + msgId + " state "
					+ state + " appId4 = " + appId4 + " uiMsgId " + uiMsgId);
		}
		Log.d("MessageProgress", "MessageStateChange msgId " + msgId + " state "
				+ state + " appId4 = " + appId4 + " uiMsgId " + uiMsgId);
		// State changes are forwarded with both the server msgId and the local UI message id, so
		// the service can match either.
		service.updateMsgState(msgId, state, appId4, uiMsgId);
	}

	@Override
	public void MessageWriteToNDK(NDKPackage p) {
		// Stores the package under its native return id so later notifications can find it.
		// Command 1 goes to controlPackages only when the id is positive, 2 goes to msgPackages
		// and 3 to serverPackages. Other commands are not stored.
		switch (p.mCmd) {
		case 1:
			setSendControlPackage(p.getNdkRetId(), p.getControlPackage());
			break;
		case 2:
			synchronized (msgPackages) {
				msgPackages.put(p.getNdkRetId(), p);
			}

			break;

		case 3:
			synchronized (serverPackages) {
				serverPackages.put(p.getNdkRetId(), p);
			}
			break;

		}
	}

}
