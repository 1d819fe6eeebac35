/*
 * Connects a client's binder interface to the shared network layer, and carries network events
 * back to the client. Each outgoing request first checks that adaptee and appItem exist and that
 * appItem holds the needed certification flag. It then forwards the request to NetAdapter tagged
 * with combinedId, so every request from this connection carries the same app identity. Incoming
 * events go the other way: the public non-override methods send each event to every registered
 * IKMsgConnectionListener through one RemoteCallbackList broadcast. NewMessageCome also filters by
 * receive type, sender permission and blacklist before delivering. The certification flags on
 * appItem are the shared state that gates traffic in both directions.
 */
package cn.zenlatra.kmsg.service;

import android.content.Intent;
import android.os.RemoteCallbackList;
import android.os.RemoteException;
import android.util.Log;

import cn.zenlatra.kmsg.BaseService;
import cn.zenlatra.kmsg.data.AppConnectItem;
import cn.zenlatra.kmsg.data.KID;
import cn.zenlatra.kmsg.netcall.NetAdapter;
import cn.zenlatra.kmsg.service.aidl.IKMsgConnection;
import cn.zenlatra.kmsg.service.aidl.IKMsgConnectionListener;
import cn.zenlatra.kmsg.utils.ZLog;

import com.message.service.IntArray;
import com.message.service.KMsgSetting;

import java.util.HashMap;
import java.util.Map;

/**
 * Stub implementation of IKMsgConnection tied to one registration. Its ids are fixed in the
 * constructor and never change afterwards, so each forwarding call reuses the same combinedId.
 */
public class KMsgConnectionAdapter extends IKMsgConnection.Stub {
	/**
	 * Holds the remote listener binders. Each fan-out must pair beginBroadcast with
	 * finishBroadcast, and RemoteCallbackList forbids nesting broadcasts on one list. A listener
	 * callback must therefore not lead back into another broadcast method of this object on the
	 * same thread.
	 */
	private final RemoteCallbackList<IKMsgConnectionListener> listeners = new RemoteCallbackList<IKMsgConnectionListener>();
	private final BaseService service;
	private String errorMessage;
	/**
	 * Keys are strings and values are user ids, but only the keys are read, by isBlackUser. That
	 * lookup uses the decimal form of a user id, so an entry blocks a sender only when its key is
	 * exactly that decimal string.
	 */
	HashMap<String, Long> blackList = new HashMap<String, Long>();
	private int appId;
	private int companyId;
	/**
	 * Passed to NetAdapter by every forwarding method except BindKid, which sends appItem.mAppId4
	 * instead.
	 */
	int combinedId;
	
	/**
	 * Supplies the two gates used below. isMessageCerified guards messaging and group calls.
	 * isCertified guards server-message, binding, authentication, notification and message-state
	 * calls. It also supplies the receive type and sender permission that NewMessageCome consults.
	 */
	AppConnectItem appItem;
	/**
	 * Taken from the service once, at construction. Every forwarding method tests it for null and
	 * returns -1 instead of calling through.
	 */
	private final NetAdapter adaptee;
	RegServiceObject regObj;
	/**
	 * Obtained from ZLog's default with a null argument, and tested for null before most writes.
	 */
	ZLog log;

	public KMsgConnectionAdapter(RegServiceObject regObj,BaseService service,AppConnectItem appItem) {
		appId = regObj.getAppId();
		companyId = regObj.getCommpanyId();
		// company id in the upper bits, app id in the lower 10 bits
		combinedId = (companyId<<10)|appId;
		this.appItem=appItem;
		log = ZLog.getDefaultLog(null);
		this.adaptee = service.getNetAdapter();
		this.regObj=regObj;
		this.service = service;
	}
	

	@Override
	public boolean updateSetting(KMsgSetting setting) {
		// Hands this connection to the service together with the setting, and returns whatever
		// boolean the service reports.
		return service.applyAppSetting(this, setting);
	}

	@Override
	public int SendDataCollectionRequest_Select(String sendKid, String recvKid,
			boolean bzip, int encryType, String content) {
		// Guard pattern shared by the messaging and group methods. A return of -1 means there is
		// no NetAdapter or no app item. SEND_MSG_ERROR_NOT_VERIFY means appItem is not
		// message-certified. Only when both checks pass is NetAdapter's own result returned,
		// unchanged.
		if (adaptee == null || appItem == null)
			return -1;
		if (appItem.isMessageCerified() == false)
			return ConnectState.SEND_MSG_ERROR_NOT_VERIFY;
		// combinedId is inserted between the two kids and the compression and encryption options.
		// The caller's arguments are otherwise passed through untouched.
		return adaptee.SendDataCollectionRequest_Select(sendKid, recvKid,
				combinedId, bzip, encryType, content);
	}

	@Override
	public int SendDataCollectionRequest_Add(String sendKid, String recvKid,
			boolean bzip, int encryType, String content) {
		if (adaptee == null || appItem == null)
			return -1;
		if (appItem.isMessageCerified() == false)
			return ConnectState.SEND_MSG_ERROR_NOT_VERIFY;
		// Same guards and argument order as the select request; only the NetAdapter entry point
		// differs.
		return adaptee.SendDataCollectionRequest_Add(sendKid, recvKid,
				combinedId, bzip, encryType, content);
	}

	@Override
	public int recvGroupMsg(String kid, int GroupId, long time) {
		if (adaptee == null || appItem == null)
			return -1;
		if (appItem.isMessageCerified() == false)
			return ConnectState.SEND_MSG_ERROR_NOT_VERIFY;
		// The time argument is forwarded as given. combinedId goes last here, after the group id
		// and time.
		return adaptee.recvGroupMsg(kid, GroupId, time, combinedId);
	}

	@Override
	public int getGroupHistoryMsg(String kid, GroupArg arg) {
		if (adaptee == null || appItem == null)
			return -1;
		if (appItem.isMessageCerified() == false)
			return ConnectState.SEND_MSG_ERROR_NOT_VERIFY;
		// The GroupArg object is passed straight to NetAdapter, with combinedId appended last.
		return adaptee.getGroupHistoryMsg(kid, arg, combinedId);
	}

	@Override
	public int getGroupLeaveMsgCount(GroupArg arg) {
		if (adaptee == null || appItem == null)
			return -1;
		if (appItem.isMessageCerified() == false)
			return ConnectState.SEND_MSG_ERROR_NOT_VERIFY;
		// Takes no kid, unlike the history request; only the GroupArg and combinedId are
		// forwarded.
		return adaptee.getGroupLeaveMsgCount(arg, combinedId);
	}

	@Override
	public int SendAgentRequest(String myKid, String recvKid, boolean bzip,
			int encryType, String content) {
		if (adaptee == null || appItem == null)
			return -1;
		if (appItem.isMessageCerified() == false)
			return ConnectState.SEND_MSG_ERROR_NOT_VERIFY;
		// combinedId sits right after the two kids, the same layout as the data-collection
		// requests.
		return adaptee.SendAgentRequest(myKid, recvKid, combinedId, bzip,
				encryType, content);
	}

	@Override
	public int CreateGroup(String myKid, String content) {
		if (adaptee == null || appItem == null)
			return -1;
		if (appItem.isMessageCerified() == false)
			return ConnectState.SEND_MSG_ERROR_NOT_VERIFY;
		// The group operations from here on put combinedId directly after myKid, followed by their
		// own arguments.
		return adaptee.CreateGroup(myKid, combinedId, content);
	}

	@Override
	public int DeleteGroup(String myKid, int groupId) {
		if (adaptee == null || appItem == null)
			return -1;
		if (appItem.isMessageCerified() == false)
			return ConnectState.SEND_MSG_ERROR_NOT_VERIFY;
		return adaptee.DeleteGroup(myKid, combinedId, groupId);
	}

	@Override
	public int UpdateGroup(String myKid, int groupId, String groupName,
			String groupNote, String qrCode) {
		if (adaptee == null || appItem == null)
			return -1;
		if (appItem.isMessageCerified() == false)
			return ConnectState.SEND_MSG_ERROR_NOT_VERIFY;
		return adaptee.UpdateGroup(myKid, combinedId, groupId, groupName,
				groupNote, qrCode);
	}

	@Override
	public int AddGroupMember(String myKid, int groupId,
			long groupCreateMemberId, String memberIdList) {
		if (adaptee == null || appItem == null)
			return -1;
		if (appItem.isMessageCerified() == false)
			return ConnectState.SEND_MSG_ERROR_NOT_VERIFY;
		// groupCreateMemberId and the member id list string go through unparsed; any format rules
		// for the list live in NetAdapter.
		return adaptee.AddGroupMember(myKid, combinedId, groupId,
				groupCreateMemberId, memberIdList);
	}

	@Override
	public int DeleteGroupMember(String myKid, int groupId, String memberIdList) {
		if (adaptee == null || appItem == null)
			return -1;
		if (appItem.isMessageCerified() == false)
			return ConnectState.SEND_MSG_ERROR_NOT_VERIFY;
		return adaptee.DeleteGroupMember(myKid, combinedId, groupId,
				memberIdList);
	}

	@Override
	public int GetGroupMember(String myKid, int groupId) {
		if (adaptee == null || appItem == null)
			return -1;
		if (appItem.isMessageCerified() == false)
			return ConnectState.SEND_MSG_ERROR_NOT_VERIFY;
		// Only the kid, combinedId and group id are sent. The member list itself comes back later
		// through GetGroupMemberCome.
		return adaptee.GetGroupMember(myKid, combinedId, groupId);
	}

	@Override
	public int ExitGroup(String myKid, int groupId, int memberId) {
		if (adaptee == null || appItem == null)
			return -1;
		if (appItem.isMessageCerified() == false)
			return ConnectState.SEND_MSG_ERROR_NOT_VERIFY;
		return adaptee.ExitGroup(myKid, combinedId, groupId, memberId);
	}

	@Override
	public int LogOut(String myKid) {
		if (adaptee == null || appItem == null)
			return -1;
		if (appItem.isMessageCerified() == false)
			return ConnectState.SEND_MSG_ERROR_NOT_VERIFY;
		// The user flag is cleared before the logout request is sent. appItem is therefore no
		// longer user-certified even when NetAdapter reports a failure.
		appItem.setUserCertify(false);
		return adaptee.LogOut(myKid, combinedId);
	}

	@Override
	public int sendMsg(KMessage msg) {
		if (adaptee == null || appItem == null)
			return -1;
		if (appItem.isMessageCerified() == false)
			return ConnectState.SEND_MSG_ERROR_NOT_VERIFY;

		// The message object is forwarded as is; only combinedId is added to identify the sending
		// app.
		return adaptee.sendMsg(msg,combinedId);
	}

	@Override
	public boolean isAppAuthentificated() {
		// Reads the app-level flag directly, without the null guard the forwarding methods use, so
		// appItem must have been supplied to the constructor.
		return appItem.isCertified();
	}

	@Override
	public int SendServerMsg(ServerMessage msg) {
		if (adaptee == null || appItem == null)
			return -1;
		// Gated on isCertified rather than isMessageCerified. Server messages can therefore go out
		// before message certification has been granted.
		if (appItem.isCertified() == false)
			return ConnectState.SEND_MSG_ERROR_NOT_VERIFY;

		return adaptee.sendServerMsg(msg,combinedId);
	}

	@Override
	public int BindKid(String UserId,String authText) {
		if (adaptee == null || appItem == null)
			return -1;
		if (appItem.isCertified() == false)
			return ConnectState.SEND_MSG_ERROR_NOT_VERIFY;
		// Registration uses the app id stored on appItem, not combinedId.
		int AppId =appItem.mAppId4;
		adaptee.RegKid(UserId, authText, AppId);
		// Whatever RegKid produces is not examined; 0 is returned once the request has been
		// issued.
		return 0;
	}

	@Override
	public int Authenticate(String kid,String username, String authText,String serverKid,int loginType) {
		if (adaptee == null || appItem == null){
			if(log!=null)log.writeLog("KMsgConnectionAdapter", "mAdaptee!=null&&mAppItem!=null ==false");
			return -1;
		}
		
		if(log!=null)log.writeLog("KMsgConnectionAdapter", "mAdaptee!=null&&mAppItem!=null");
		if (appItem.isCertified() == false){
			if(log!=null)log.writeLog("KMsgConnectionAdapter", "return ConnectState.SEND_MSG_ERROR_NOT_VERIFY");
			return ConnectState.SEND_MSG_ERROR_NOT_VERIFY;
		}
		if(log!=null)log.writeLog("KMsgConnectionAdapter", "mAppItem.isCertified()");
		// Builds a user verification request with 0 as the second argument. The kid becomes the
		// source, serverKid the destination, username the body, authText the extended field and
		// loginType the action type.
		ServerMessage msg =ServerMessage.createServerMsgByCmd(ServerMessage.CMD_USER_VERIFY_REQ, 0);
		msg.setSrcKid(kid);
		msg.setDesKid(serverKid);
		msg.setMsgBody(username);
		msg.setExtendMsg(authText);
		msg.setActionType(loginType);
		// The kid and authText are recorded on appItem before sending, so they stay stored even if
		// sendServerMsg returns an error.
		appItem.setLogin(kid,authText);
		
		
		return adaptee.sendServerMsg(msg,combinedId);
	}

	@Override
	public void disconnect() {
	}

	@Override
	public void VerifyApp(RegServiceObject regObj) {
		if (adaptee == null || appItem == null)
			return;
		// Passes the regObj given in this call to the service, not the one stored at construction.
		// Nothing is sent when adaptee or appItem is missing.
		service.certifyApp(regObj);
	}

	@Override
	public int NotfiySetting(int flags, int defaults, int smallIconId,String ringtone, String notfiyStr) {
		if (adaptee == null || appItem == null)
			return -1;
		if (appItem.isCertified() == false)
			return ConnectState.SEND_MSG_ERROR_NOT_VERIFY;
		// Passes appItem itself rather than its ids, so the service applies the notification
		// settings to that item directly.
		return service.updateAppNotifySetting(appItem, flags, defaults, smallIconId, ringtone, notfiyStr);
	}

	@Override
	public long getRegDid() {
		// Returns 0 when there is no service, otherwise whatever id the service reports.
		return service!=null?service.getRegDid():0;
	}

	@Override
	public void sendErrorMsg(String err) {
	    // Receivers must filter on this exact action string and read the text from the "message"
	    // extra.
	    Intent intent = new Intent("KMessageConnectionClosed");
	    intent.putExtra("message", err);
	    service.sendBroadcast(intent);
	}

	@Override
	public void addConnectionListener(IKMsgConnectionListener listen)
			throws RemoteException {
		// A null listener is ignored instead of being passed to register.
		if (listen != null) {
			listeners.register(listen);
		}
	}

	/**
	 * Contract shared by the boolean broadcast methods below. The result is true unless at least
	 * one listener threw RemoteException. With no listeners the loop does not run and true is
	 * returned. One failing listener does not stop delivery to the rest.
	 */
	public boolean AttachUpLoad(int uiid,int version,String UpUrl,String Crypt){
		boolean isNotify=true;
		// n is the number of live listeners captured for this broadcast. getBroadcastItem is only
		// valid for indexes below it, until finishBroadcast is called.
		final int n =this.listeners.beginBroadcast();
		try{
			for (int i=0;i<n;i++)
			{
				IKMsgConnectionListener listen =this.listeners.getBroadcastItem(i);
				if (listen!=null)
				{
					try{
						listen.AttachUpLoad(uiid, version, UpUrl, Crypt);
					}catch (RemoteException e){
						// The RemoteCallbackList will take care of removing
						// the dead listeners.
						Log.w("KMsgConnectionAdapter",
								"Error while triggering remote connection listeners",
								e);
						isNotify=false;
					}
				}
			}
		}catch (final Exception e){
			e.printStackTrace();
		}
		// Runs after the try block, so the broadcast is released even when an unexpected exception
		// ends the loop early. Without it, later beginBroadcast calls on the list would fail.
		this.listeners.finishBroadcast();
		return isNotify;
		
	}
	/**
	 * Same fan-out as AttachUpLoad, carrying the message id, the caller's ui id and the new state.
	 */
	public boolean MsgStateChange(long msgId,int uiId,int state){
		boolean isNotify=true;
		final int n =this.listeners.beginBroadcast();
		try{
			for (int i=0;i<n;i++)
			{
				IKMsgConnectionListener listen =this.listeners.getBroadcastItem(i);
				if (listen!=null)
				{
					try{
						listen.MsgStateChange(msgId, uiId, state);
					}catch (RemoteException e){
						// The RemoteCallbackList will take care of removing
						// the dead listeners.
						Log.w("KMsgConnectionAdapter",
								"Error while triggering remote connection listeners",
								e);
						isNotify=false;
					}
				}
			}
		}catch (final Exception e){
			e.printStackTrace();
		}
		this.listeners.finishBroadcast();
		return isNotify;
	}
	@Override
	public int sendMessageState(long msgId,int state) {
		if (adaptee == null || appItem == null)
			return -1;
		if (appItem.isCertified() == false)
			return ConnectState.SEND_MSG_ERROR_NOT_VERIFY;
		// Gated on the app-level flag like SendServerMsg; the message id and state are forwarded
		// with combinedId.
		return adaptee.sendMessageState(msgId,state,combinedId);
	}

	/**
	 * Returns nothing, so a listener that throws RemoteException is only logged and the caller
	 * gets no signal of the failure.
	 */
	public void LoginEnd(int loginType,String userName,String loginKid,String loginStr,String SessionKey,long LoginId) {
		final int n =this.listeners.beginBroadcast();
		try{
			for (int i=0;i<n;i++)
			{
				IKMsgConnectionListener listen =this.listeners.getBroadcastItem(i);
				if (listen!=null)
				{
					try{
						listen.LoginEnd(loginType, userName, loginKid, loginStr, SessionKey, LoginId);
					}catch (RemoteException e){
						// The RemoteCallbackList will take care of removing
						// the dead listeners.
						Log.w("KMsgConnectionAdapter",
								"Error while triggering remote connection listeners",
								e);
					}
				}
			}
		}catch (final Exception e){
			e.printStackTrace();
		}
		this.listeners.finishBroadcast();
	}
	
	/**
	 * The same GroupMsgList instance is handed to every listener in turn, along with the group
	 * flag and leave count.
	 */
	public boolean GroupLeaveMsgIn(GroupMsgList list,boolean isGroup,int LeaveCount){
		
		boolean isNotify=true;
		final int n =this.listeners.beginBroadcast();
		try{
			for (int i=0;i<n;i++)
			{
				IKMsgConnectionListener listen =this.listeners.getBroadcastItem(i);
				if (listen!=null)
				{
					try{
						listen.GroupLeaveMsgIn(list, isGroup, LeaveCount);
					}catch (RemoteException e){
						// The RemoteCallbackList will take care of removing
						// the dead listeners.
						Log.w("KMsgConnectionAdapter",
								"Error while triggering remote connection listeners",
								e);
						isNotify=false;
					}
				}
			}
		}catch (final Exception e){
			e.printStackTrace();
		}
		this.listeners.finishBroadcast();
		return isNotify;
	}
	public boolean GroupLeaveMsgCountIn(int[] groupKidArray,int[] groupMsgCountArray){
		boolean isNotify=true;
		final int n =this.listeners.beginBroadcast();
		try{
			for (int i=0;i<n;i++)
			{
				IKMsgConnectionListener listen =this.listeners.getBroadcastItem(i);
				if (listen!=null)
				{
					try{
						// A fresh pair of IntArray wrappers is built for each listener inside the
						// loop, so no wrapper object is shared between listener calls.
						IntArray garray =new IntArray(groupKidArray);
						IntArray marray =new IntArray(groupMsgCountArray);
						listen.GroupLeaveMsgCountIn(garray, marray);
					}catch (RemoteException e){
						// The RemoteCallbackList will take care of removing
						// the dead listeners.
						Log.w("KMsgConnectionAdapter",
								"Error while triggering remote connection listeners",
								e);
						isNotify=false;
					}
					
				}
			}
		}catch (final Exception e){
			e.printStackTrace();
		}
		this.listeners.finishBroadcast();
		return isNotify;
	}
	@Override
	public String getErrorMessage() {
		return errorMessage;
	}
	
	

	public boolean isConnectToServer() {
		return false;
	}
	
	/**
	 * Sends the receiver kid, the md5 length and the md5 code to every listener unchanged.
	 */
	public boolean DataCollectionResultCome(String recvKid,int md5length,String md5Code){
		boolean isNotify=true;
		final int n =this.listeners.beginBroadcast();
		try{
			for (int i=0;i<n;i++)
			{
				IKMsgConnectionListener listen =this.listeners.getBroadcastItem(i);
				if (listen!=null)
				{
					try{
						listen.DataCollectionResultCome(recvKid, md5length, md5Code);
					}catch (RemoteException e){
						// The RemoteCallbackList will take care of removing
						// the dead listeners.
						Log.w("KMsgConnectionAdapter",
								"Error while triggering remote connection listeners",
								e);
						isNotify=false;
					}
					
				}
			}
		}catch (final Exception e){
			e.printStackTrace();
		}
		this.listeners.finishBroadcast();
		return isNotify;
	}
	/**
	 * Same fan-out shape; class1 and the user name are passed through as received.
	 */
	public boolean DataCollectionClassificationCome(String recvKid,int class1,String userName){
		boolean isNotify=true;
		final int n =this.listeners.beginBroadcast();
		try{
			for (int i=0;i<n;i++)
			{
				IKMsgConnectionListener listen =this.listeners.getBroadcastItem(i);
				if (listen!=null)
				{
					try{
						listen.DataCollectionClassificationCome(recvKid, class1, userName);
					}catch (RemoteException e){
						// The RemoteCallbackList will take care of removing
						// the dead listeners.
						Log.w("KMsgConnectionAdapter",
								"Error while triggering remote connection listeners",
								e);
						isNotify=false;
					}
					
				}
			}
		}catch (final Exception e){
			e.printStackTrace();
		}
		this.listeners.finishBroadcast();
		return isNotify;
		
	}
	public boolean DataCollectionDataCome(String recvKid,int class1,String data){
		boolean isNotify=true;
		final int n =this.listeners.beginBroadcast();
		try{
			for (int i=0;i<n;i++)
			{
				IKMsgConnectionListener listen =this.listeners.getBroadcastItem(i);
				if (listen!=null)
				{
					try{
						listen.DataCollectionDataCome(recvKid, class1, data);
					}catch (RemoteException e){
						// The RemoteCallbackList will take care of removing
						// the dead listeners.
						Log.w("KMsgConnectionAdapter",
								"Error while triggering remote connection listeners",
								e);
						isNotify=false;
					}
					
				}
			}
		}catch (final Exception e){
			e.printStackTrace();
		}
		this.listeners.finishBroadcast();
		return isNotify;
	}
	public boolean ForcedOfflineCome(int appId4, int uid){
		boolean isNotify=true;
		final int n =this.listeners.beginBroadcast();
		// Logs the listener count before delivery, which shows whether anyone will receive the
		// forced-offline event.
		if (log!=null) log.writeLog("KMsgConnectionAdapter", "ForcedOfflineCome,n="+n+",appid="+appId4+",uid="+uid);

		try{
			for (int i=0;i<n;i++)
			{
				IKMsgConnectionListener listen =this.listeners.getBroadcastItem(i);
				if (listen!=null)
				{
					try{
						listen.ForcedOfflineCome(appId4, uid);
					}catch (RemoteException e){
						// The RemoteCallbackList will take care of removing
						// the dead listeners.
						Log.w("KMsgConnectionAdapter",
								"Error while triggering remote connection listeners",
								e);
						isNotify=false;
					}
					
				}
			}
		}catch (final Exception e){
			e.printStackTrace();
		}
		this.listeners.finishBroadcast();
		return isNotify;
	}
	/**
	 * Passes the app id, kid and result code to every listener; the return value follows the
	 * AttachUpLoad contract.
	 */
	public boolean LogOutResultCome(int appId4, String kid, int result){
		boolean isNotify=true;
		final int n =this.listeners.beginBroadcast();
		try{
			for (int i=0;i<n;i++)
			{
				IKMsgConnectionListener listen =this.listeners.getBroadcastItem(i);
				if (listen!=null)
				{
					try{
						listen.LogOutResultCome(appId4, kid, result);
					}catch (RemoteException e){
						// The RemoteCallbackList will take care of removing
						// the dead listeners.
						Log.w("KMsgConnectionAdapter",
								"Error while triggering remote connection listeners",
								e);
						isNotify=false;
					}
				}
			}
		}catch (final Exception e){
			e.printStackTrace();
		}
		this.listeners.finishBroadcast();
		return isNotify;
	}
	/**
	 * Carries the group id plus the two user ids, both kept as longs, to every listener.
	 */
	public boolean DelGroupMemberCome(int appId4, int groupId,long createUid, long noticeUid){
		boolean isNotify=true;
		final int n =this.listeners.beginBroadcast();
		try{
			for (int i=0;i<n;i++)
			{
				IKMsgConnectionListener listen =this.listeners.getBroadcastItem(i);
				if (listen!=null)
				{
					try{
						listen.DelGroupMemberCome(appId4, groupId, createUid, noticeUid);
					}catch (RemoteException e){
						// The RemoteCallbackList will take care of removing
						// the dead listeners.
						Log.w("KMsgConnectionAdapter",
								"Error while triggering remote connection listeners",
								e);
						isNotify=false;
					}
					
				}
			}
		}catch (final Exception e){
			e.printStackTrace();
		}
		this.listeners.finishBroadcast();
		return isNotify;
	}
	/**
	 * Apart from where beginBroadcast is called, the loop and the return value work like the other
	 * result callbacks.
	 */
	public boolean AgentRequestResultCome(int appId4, String kid,int state,String resultString){ 
		boolean isNotify=true;
		try{
			final int n =this.listeners.beginBroadcast();
			for (int i=0;i<n;i++)
			{
				IKMsgConnectionListener listen =this.listeners.getBroadcastItem(i);
				
				if (listen!=null)
				{
					try{
						listen.AgentRequestResultCome(appId4, kid, state, resultString);
					}catch (RemoteException e){
						// The RemoteCallbackList will take care of removing
						// the dead listeners.
						Log.w("KMsgConnectionAdapter",
								"Error while triggering remote connection listeners",
								e);
						isNotify=false;
					}
				}
			}
		}catch (final Exception e){
			e.printStackTrace();
		}
		this.listeners.finishBroadcast();
		return isNotify;
	}
	/**
	 * Forwards the new group id and the result string together to each listener.
	 */
	public boolean CreateGroupResultCome(int appId4, String kid,int groupId,String resultString){
		boolean isNotify=true;
		final int n =this.listeners.beginBroadcast();
		try{
			for (int i=0;i<n;i++)
			{
				IKMsgConnectionListener listen =this.listeners.getBroadcastItem(i);
				
				if (listen!=null)
				{
					try{
						listen.CreateGroupResultCome(appId4, kid, groupId, resultString);
					}catch (RemoteException e){
						// The RemoteCallbackList will take care of removing
						// the dead listeners.
						Log.w("KMsgConnectionAdapter",
								"Error while triggering remote connection listeners",
								e);
						isNotify=false;
					}
				}
			}
		}catch (final Exception e){
			e.printStackTrace();
		}
		this.listeners.finishBroadcast();
		return isNotify;
	}
	public boolean DeleteGroupResultCome(int appId4, String kid,int state, String resultString){
		boolean isNotify=true;
		final int n =this.listeners.beginBroadcast();
		try{
			for (int i=0;i<n;i++)
			{
				IKMsgConnectionListener listen =this.listeners.getBroadcastItem(i);
				if (listen!=null)
				{
					try{
						listen.DeleteGroupResultCome(appId4, kid, state, resultString);
					}catch (RemoteException e){
						// The RemoteCallbackList will take care of removing
						// the dead listeners.
						Log.w("KMsgConnectionAdapter",
								"Error while triggering remote connection listeners",
								e);
						isNotify=false;
					}
				}
			}
		}catch (final Exception e){
			e.printStackTrace();
		}
		this.listeners.finishBroadcast();
		return isNotify;
	}
	public boolean UpdateGroupResultCome(int appId4, String kid,int state, String resultString){
		boolean isNotify=true;
		final int n =this.listeners.beginBroadcast();
		try{
			for (int i=0;i<n;i++)
			{
				IKMsgConnectionListener listen =this.listeners.getBroadcastItem(i);
				if (listen!=null)
				{
					try{
						listen.UpdateGroupResultCome(appId4, kid, state, resultString);
					}catch (RemoteException e){
						// The RemoteCallbackList will take care of removing
						// the dead listeners.
						Log.w("KMsgConnectionAdapter",
								"Error while triggering remote connection listeners",
								e);
						isNotify=false;
					}
				}
			}
		}catch (final Exception e){
			e.printStackTrace();
		}
		this.listeners.finishBroadcast();
		return isNotify;
	}
	public boolean AddGroupMemberResultCome(int appId4, String kid,int state, String resultString){
		boolean isNotify=true;
		final int n =this.listeners.beginBroadcast();
		try{
			for (int i=0;i<n;i++)
			{
				IKMsgConnectionListener listen =this.listeners.getBroadcastItem(i);
				if (listen!=null)
				{
					try{
						listen.AddGroupMemberResultCome(appId4, kid, state, resultString);
					}catch (RemoteException e){
						// The RemoteCallbackList will take care of removing
						// the dead listeners.
						Log.w("KMsgConnectionAdapter",
								"Error while triggering remote connection listeners",
								e);
						isNotify=false;
					}
				}
			}
		}catch (final Exception e){
			e.printStackTrace();
		}
		this.listeners.finishBroadcast();
		return isNotify;
	}
	public boolean DeleteGroupMemberResultCome(int appId4, String kid,int state, String resultString){
		boolean isNotify=true;
		final int n =this.listeners.beginBroadcast();
		try{
			for (int i=0;i<n;i++)
			{
				IKMsgConnectionListener listen =this.listeners.getBroadcastItem(i);
				if (listen!=null)
				{
					try{
						listen.DeleteGroupMemberResultCome(appId4, kid, state, resultString);
					}catch (RemoteException e){
						// The RemoteCallbackList will take care of removing
						// the dead listeners.
						Log.w("KMsgConnectionAdapter",
								"Error while triggering remote connection listeners",
								e);
						isNotify=false;
					}
				}
			}
		}catch (final Exception e){
			e.printStackTrace();
		}
		this.listeners.finishBroadcast();
		return isNotify;
	}
	/**
	 * Delivers the member query result that GetGroupMember's request leads to, in the usual kid,
	 * state and text form.
	 */
	public boolean GetGroupMemberCome(int appId4, String kid,int state, String resultString){
		boolean isNotify=true;
		final int n =this.listeners.beginBroadcast();
		try{
			for (int i=0;i<n;i++)
			{
				IKMsgConnectionListener listen =this.listeners.getBroadcastItem(i);
				if (listen!=null)
				{
					try{
						listen.GetGroupMemberCome(appId4, kid, state, resultString);
					}catch (RemoteException e){
						// The RemoteCallbackList will take care of removing
						// the dead listeners.
						Log.w("KMsgConnectionAdapter",
								"Error while triggering remote connection listeners",
								e);
						isNotify=false;
					}
				}
			}
		}catch (final Exception e){
			e.printStackTrace();
		}
		this.listeners.finishBroadcast();
		return isNotify;
	}
	public boolean ExitGroupMemberResultCome(int appId4, String kid,int state, String resultString){
		boolean isNotify=true;
		final int n =this.listeners.beginBroadcast();
		try{
			for (int i=0;i<n;i++)
			{
				IKMsgConnectionListener listen =this.listeners.getBroadcastItem(i);
				if (listen!=null)
				{
					try{
						listen.ExitGroupMemberResultCome(appId4, kid, state, resultString);
					}catch (RemoteException e){
						// The RemoteCallbackList will take care of removing
						// the dead listeners.
						Log.w("KMsgConnectionAdapter",
								"Error while triggering remote connection listeners",
								e);
						isNotify=false;
					}
				}
			}
		}catch (final Exception e){
			e.printStackTrace();
		}
		this.listeners.finishBroadcast();
		return isNotify;
	}
	/**
	 * kmgs is dereferenced for logging before beginBroadcast. A null message therefore fails
	 * before any broadcast is opened, and none is left unfinished.
	 */
	public boolean NewMessage(KMessage kmgs, boolean isPush) {
		boolean isNotify = true;
		if (log != null)
			log.writeLog("KMsgConnectionAdapter",
					"NewMessage " + kmgs.getMsgId());
		Log.d("KMsgConnectionAdapter", "NewMessage " + kmgs.getMsgId());
		final int n = this.listeners.beginBroadcast();
		try {
			for (int i = 0; i < n; i++) {
				IKMsgConnectionListener listen = this.listeners
						.getBroadcastItem(i);
				if (listen != null) {
					try {
						if (log != null)
							log.writeLog("KMsgConnectionAdapter",
									"listener " + listen);
						Log.d("KMsgConnectionAdapter", "listener " + listen);
						// isPush is forwarded unchanged; NewMessageCome sets it to true only for
						// the push receive type.
						listen.NewMessage(kmgs, isPush);
					} catch (RemoteException e) {

						Log.w("KMsgConnectionAdapter",
								"Error while triggering remote connection listeners",
								e);
						isNotify = false;
					}
				}
			}
		} catch (final Exception e) {
			e.printStackTrace();
		}
		this.listeners.finishBroadcast();
		return isNotify;
	}
	@Override
	public boolean logout(int appId4, String kid) {
		return service != null ? service.logoutApp(this, appId4, kid) : false;
	}
	/**
	 * Decides whether a message id announced by the network layer reaches this app's listeners. It
	 * returns false when nothing was delivered and true when delivery succeeded. It also returns
	 * true when a blacklisted sender's message was deliberately dropped.
	 */
	public boolean NewMessageCome(long msgID, KID srcKid) {
		// Starts at false, so the cases with no appItem, no message certification, an unknown
		// receive type, a missing message or a disallowed sender all return false.
		boolean isNotify = false;
		if (log != null) {
			log.writeLog("KMsgConnectionAdapter", "NewMessageCome " + msgID
					+ " msgkid=" + srcKid.debugString()
					+ " mAppItem.mKid=" + this.appItem.mKid);
		}
		if (this.appItem != null) {
			if (log != null)
				log.writeLog(
						"KMsgConnectionAdapter",
						"NewMessageCome isMessageCerified "
								+ this.appItem.isMessageCerified() + " "
								+ this.appItem.getMsgReciveType());
			if (this.appItem.isMessageCerified()) {
				// ALL delivers every message that can be fetched. USER delivers only from senders
				// that appItem allows and that are not blacklisted. PUSH delivers with the push
				// flag set. Any other receive type delivers nothing.
				switch (this.appItem.getMsgReciveType()) {
				case ConnectState.MSG_RECIEVE_TYPE_ALL: {
					// recvMsg turns the id into a full message; a null result means the id is
					// unknown, and the switch exits with isNotify still false.
					KMessage kmsg = adaptee.recvMsg(msgID);
					if (kmsg == null) {
						if (log != null)
							log.writeLog("KMsgConnectionAdapter",
									"MssageId Can't find" + msgID);
						break;
					}
					Log.d("KMsgConnectionAdapter", "kmsg time = "
							+ kmsg.m_msgTime);
					if (log != null)
						log.writeLog("KMsgConnectionAdapter",
								"MSG_RECIEVE_TYPE_ALL kmsg time = "
										+ kmsg.m_msgTime + " " + kmsg.getSrcKid()
										+ " " + kmsg.getDesKid() + " "
										+ kmsg.getMsgBody());
					isNotify=NewMessage(kmsg,false);
					
				}
					break;
				case ConnectState.MSG_RECIEVE_TYPE_USER: {
					if (log != null)
						log.writeLog(
								"KMsgConnectionAdapter",
								"NewMessageCome this.mAppItem.isCanSend(kid) "
										+ this.appItem.isCanSend(srcKid));
					// The sender permission is checked against the srcKid argument before
					// fetching, so a disallowed sender never causes a recvMsg call.
					if (this.appItem.isCanSend(srcKid) == false) {
						break;
					}
					KMessage kmsg = adaptee.recvMsg(msgID);
					if (kmsg == null) {
						if (log != null)
							log.writeLog("KMsgConnectionAdapter",
									"MssageId Can't find" + msgID);
						break;
					}
					if (log != null)
						log.writeLog("KMsgConnectionAdapter",
								"MSG_RECIEVE_TYPE_USER kmsg time = "
										+ kmsg.m_msgTime + " " + kmsg.getSrcKid()
										+ " " + kmsg.getDesKid() + " "
										+ kmsg.getMsgBody());
					// The blacklist check uses the user id parsed from the fetched message's own
					// source kid, not from the srcKid argument.
					long kid = new KID(kmsg.getSrcKid()).getUserId();
					if (this.isBlackUser(kid) == true) {
						log.writeLog("KMsgConnectionAdapter", "NewMessageCome isBlack "
								+ msgID);
						// A blacklisted message is reported as handled (true) even though no
						// listener receives it.
						isNotify=true;
						break;
					}
					isNotify=NewMessage(kmsg,false);
				}
					break;
				case ConnectState.MSG_RECIEVE_TYPE_PUSH: {
					KMessage kmsg = adaptee.recvMsg(msgID);
					if (kmsg == null) {
						if (log != null)
							log.writeLog("KMsgConnectionAdapter",
									"MssageId Can't find" + msgID);
						break;
					}
					Log.d("KMsgConnectionAdapter", "kmsg time = "
							+ kmsg.m_msgTime);
					if (log != null)
						log.writeLog("KMsgConnectionAdapter",
								"MSG_RECIEVE_TYPE_PUSH kmsg time = "
										+ kmsg.m_msgTime + " " + kmsg.getSrcKid()
										+ " " + kmsg.getDesKid() + " "
										+ kmsg.getMsgBody());
					// The only branch that marks delivery as push.
					isNotify=NewMessage(kmsg,true);
					break;
				}
				}
			}
		}
		return isNotify;
	}
	/**
	 * Calls each listener's setMsgId, linking the caller's ui id to the assigned message id, time
	 * and group sub-id.
	 */
	public boolean bindMsgId(int uiId, long msgId, long time, int groupSubid){
		boolean isNotify=true;
		final int n =this.listeners.beginBroadcast();
		try{
			for (int i=0;i<n;i++)
			{
				IKMsgConnectionListener listen =this.listeners.getBroadcastItem(i);
				if (listen!=null)
				{
					try{
						listen.setMsgId(uiId, msgId, time, groupSubid);
					}catch (RemoteException e){
						// The RemoteCallbackList will take care of removing
						// the dead listeners.
						Log.w("KMsgConnectionAdapter",
								"Error while triggering remote connection listeners",
								e);
						isNotify=false;
					}
				}
			}
		}catch (final Exception e){
			e.printStackTrace();
		}
		this.listeners.finishBroadcast();
		return isNotify;
	}
	/**
	 * Returns nothing, like LoginEnd. Listener failures are logged and the remaining listeners
	 * still receive the state change.
	 */
	public void ConnectStateChange(int state, int upgradeType, String upgradeUrl){
		final int n =this.listeners.beginBroadcast();
		try{
			for (int i=0;i<n;i++)
			{
				IKMsgConnectionListener listen =this.listeners.getBroadcastItem(i);
				if (listen!=null)
				{
					try{
						listen.ConnectStateChange(state, upgradeType, upgradeUrl);
					}catch (RemoteException e){
						// The RemoteCallbackList will take care of removing
						// the dead listeners.
						Log.w("KMsgConnectionAdapter",
								"Error while triggering remote connection listeners",
								e);
					}
				}
			}
		}catch (final Exception e){
			e.printStackTrace();
		}
		this.listeners.finishBroadcast();
	}
	/**
	 * The upgrade type, URL and notes pass to every listener unchanged. There is no return value,
	 * so listener failures are only logged.
	 */
	public void KMsgUpgrade(int upgradeType, String upgradeUrl, String notes){
		final int n =this.listeners.beginBroadcast();
		try{
			for (int i=0;i<n;i++)
			{
				IKMsgConnectionListener listen =this.listeners.getBroadcastItem(i);
				if (listen!=null)
				{
					try{
						listen.KMsgUpgrade(upgradeType, upgradeUrl, notes);
					}catch (RemoteException e){
						// The RemoteCallbackList will take care of removing
						// the dead listeners.
						Log.w("KMsgConnectionAdapter",
								"Error while triggering remote connection listeners",
								e);
					}
				}
			}
		}catch (final Exception e){
			e.printStackTrace();
		}
		this.listeners.finishBroadcast();
	}
	@Override
	public void setBlackList(Map map) {
		// The current map is emptied first, so the old contents are lost even if the cast on the
		// next line throws.
		blackList.clear();
		// Adopts the caller's map instead of copying it. A map that is not a HashMap at runtime
		// causes a ClassCastException. Later add and remove calls change this adopted map.
		blackList=(HashMap)map;
	}

	@Override
	public void clearBlackList() {
		blackList.clear();
	}

	@Override
	public void removeBlackList(String kid) {
		// Removes by the kid key; a key that is not present leaves the map unchanged.
		blackList.remove(kid);
	}

	@Override
	public void addBlackList(String kid, long uid) {
		// A second call with the same kid replaces the stored uid rather than adding another
		// entry.
		blackList.put(kid, uid);
	}
	private boolean isBlackUser(long uid)
	{
		// For example, uid 42 is looked up under the key "42". Only the presence of a value
		// matters, not what it is.
		return blackList.get(""+uid)!=null;
	}
}
