/*
 * Wraps one bound Android service connection. connect() binds to the service class named in the
 * configuration. onServiceConnected turns the binder into a facade and asks it to create a remote
 * connection, passing the registration object and a listener stub. Outgoing requests forward to
 * that remote connection, most with the current user kid added as sender. Callbacks from the
 * service enter through the stub and go to private handlers that update the connected, connecting
 * and authenticated flags, store group messages, and notify the registered message, connect, push
 * or message-set listeners.
 */
package com.message.net;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import cn.zenlatra.kmsg.data.KID;
import cn.zenlatra.kmsg.service.GroupArg;
import cn.zenlatra.kmsg.service.GroupMsgList;
import cn.zenlatra.kmsg.service.KMessage;
import cn.zenlatra.kmsg.service.RegServiceObject;
import cn.zenlatra.kmsg.service.ServerMessage;
import cn.zenlatra.kmsg.service.aidl.IAppConnectFacade;
import cn.zenlatra.kmsg.service.aidl.IKMsgConnection;
import cn.zenlatra.kmsg.service.aidl.IKMsgConnectionListener;
import cn.zenlatra.kmsg.utils.ZLog;

import com.message.kmsg.ConnectKMsgObject;
import com.message.kmsg.KMsgState;
import com.message.kmsg.push.PushManagerObject;
import com.message.service.IntArray;
import com.message.service.KChatManager;
import com.message.service.KMsgService;
import com.message.service.KMsgSetting;
import com.message.service.aidl.IChatManager;
import com.message.service.aidl.IMsgListener;
import com.message.service.aidl.IPushListener;
import com.message.storage.ChatMessageStorage;
import com.message.uidata.ChatManagerObject;
import com.message.uidata.ConnectMsgListener;

import java.util.Date;
import java.util.Map;
import java.util.Set;
import java.util.Vector;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * State flags are plain fields written both by callers and by binder callbacks; only login,
 * disconnect, loginAnonymously and getChatManagerObject are synchronized.
 */
public class KMsgConnection {

    private static final AtomicInteger instanceCounter = new AtomicInteger(0);
    
    private KMsgService kmsgService;
	
	/**
	 * Registration data handed to createConnection and VerifyApp; supplied by the first
	 * constructor or built from KMsgSetting by the second.
	 */
	private RegServiceObject regServiceObject;	
	
	/**
	 * Set to false once binding succeeds and only read through isUsingCompression.
	 */
	private boolean usingCompression;
	/**
	 * Created lazily by getChatManager and reused afterwards.
	 */
	private IChatManager chatManager;
	
	
	/**
	 * This field and the five below cache the last LoginEnd callback so login can replay it to
	 * connectListener when it is called while already authenticated.
	 */
	private int loginEndType;
    
	private String loginUserId;
	private String loginKid;
	private String loginAuth;
	private String loginType;
	private long loginRuid;
	
	/**
	 * Both references are set in onServiceConnected and nulled in onServiceDisconnected; most
	 * forwarding methods check kmsgConnection for null and do nothing while it is absent.
	 */
	private IAppConnectFacade appConnectFacade;
	private IKMsgConnection kmsgConnection;
	/**
	 * Binder stub given to the service in createConnection; every service callback in this class
	 * arrives through it.
	 */
	private KMsgConnectionListener connectionListener=new KMsgConnectionListener();
	
	 /**
	  * Single listener for most result and state callbacks; it may be null, and every forward
	  * checks it first.
	  */
	 IMsgListener msgListener;	
	 /**
	  * Receives login, auth and KMsg state-change notifications; may be null.
	  */
	 ConnectListener connectListener;

	 /**
	  * Gets the first chance at push messages in dispatchMessage.
	  */
	 private IPushListener pushListener;

	 /**
	  * Created lazily by createPushManagerObject or getPushManagerObject.
	  */
	 PushManagerObject pushManager;
	/**
	 * Supplies the service class name used for the bind intent, plus compression, debug and
	 * user-auth settings.
	 */
	protected final ConnectionConfiguration config  ;

    /**
     * Returned by getConnectionID only while connected; otherwise that method returns null.
     */
    String connectionId=null;
    /**
     * Returned by getUser only while authenticated; loginAnonymously resets it to null.
     */
    private String user = null;
    /**
     * Current user kid used as the sender in outgoing requests; login and disconnect clear it, and
     * LoginEnd or a user-verify-success callback set it.
     */
    private String userKid = null;

    /**
     * Starts true, so isConnected reports true before any binding. onServiceConnected and
     * CONNECT_NET_CONNECT_END set it true; shutdown and handleDisconnectState set it false.
     */
    private boolean connected = true;
    
    private boolean initialized = false;
    
    private boolean serviceBound = false;
    
    /**
     * Set true by STATE_USER_VERIFY_SUCCESS or loginAnonymously. Cleared by both logout methods,
     * shutdown, forced offline, the verify-error states and a logout result that reaches a
     * listener.
     */
    private boolean authenticated = false;

    private boolean disconnecting = false;

    /**
     * True when the setting does not require an authenticated user, or after loginAnonymously.
     */
    private boolean anonymous = false;
    
    /**
     * Copy-on-write lets callbacks iterate while listeners are added or removed without a
     * ConcurrentModificationException; iteration follows insertion order and duplicates are
     * ignored.
     */
    private Set<ConnectMsgListener> messageListeners =
            new CopyOnWriteArraySet<ConnectMsgListener>();
    
    protected ChatManagerObject chatManagerObject=null;
    
    /**
     * Passed to bindService in bindToService.
     */
    public ServiceConnection mConn=new KMsgServiceConnection();
       
    
    /**
     * Set true by notifyConnecting and read by GetKMsgCurrentState.
     */
    boolean connecting=false;

    
    
	/**
	 * Only the second constructor sets this; logout reads the app id from it, not from the appId4
	 * field.
	 */
	KMsgSetting setting;
	/**
	 * Starts from the setting; setAppId4 and updateSetting overwrite it.
	 */
	private int appId4;
	private int connectAppId;
	private boolean pushEnabled;
    /**
     * The first constructor leaves this null, so every use is null-checked.
     */
    ZLog log;
	
    
    /**
     * Android delivers these callbacks after bindService succeeds and again when the service
     * process goes away.
     */
    private class KMsgServiceConnection implements ServiceConnection
	{

		public KMsgServiceConnection() {
			Log.d("KMsgConnection", "LoginBackServiceConnection ");
		}


		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			Log.d("KMsgConnection", "onServiceConnected "+name);
		
			// Converts the raw binder into the facade proxy before any remote call can be made.
			appConnectFacade=IAppConnectFacade.Stub.asInterface(service);
			try {
				// The connection counts as connected only when createConnection returns; on
				// RemoteException kmsgConnection stays null and the flag is unchanged.
				kmsgConnection=appConnectFacade.createConnection(regServiceObject, connectionListener);
				setConnected(true);
			} catch (RemoteException e) {
			}
			
		} 

		@Override
		public void onServiceDisconnected(ComponentName name) {
    
			// Clearing both references turns the null-guarded methods into no-ops; the connected
			// and authenticated flags are left as they were.
			appConnectFacade=null;
			kmsgConnection=null;
			
		}  
		
	}
	
    
    /**
     * Uses a prepared registration object. setting, log, appId4 and connectAppId keep their
     * defaults, and compression is disabled.
     */
    public KMsgConnection(String serviceName,RegServiceObject regObj,KMsgService kmsgService,boolean isDebugEnable) {
		
    	regServiceObject=regObj;
		this.kmsgService=kmsgService;
		
    	config=new ConnectionConfiguration(serviceName);

    	config.setCompressionEnabled(false);
    	config.setDebuggerEnabled(isDebugEnable);
	}
    
    /**
     * Builds the registration from KMsgSetting; sendTime is the current epoch milliseconds at
     * construction and is stored in the registration.
     */
    public KMsgConnection(String serviceName, KMsgSetting setting,String packageName, KMsgService kService,boolean pushEnabled) {
    	
    	this.pushEnabled=pushEnabled;
    	String auth=setting.getAppAuthText();
    	int authVersion=setting.getAuthTextVersion();
    	int appId=setting.getAppId();
    	appId4=setting.getAppId4();
    	connectAppId=setting.getConnectAppId();
    	
    	
    	String packageCRC=setting.getPackageCRC();
    	int commpanyId=setting.getCommpanyId();
    	
    	Date d=new Date();
    	long sendTime= d.getTime();
    	
    	this.setting=setting;

    	
    	regServiceObject=new RegServiceObject(auth, packageName, authVersion, sendTime, commpanyId, appId,connectAppId, packageCRC,setting.getNeedAuthUser(),this.pushEnabled );
    	
    	Log.d("KMsgConnection", "new mRegObj "+regServiceObject.isMsgNeedCheckUser() + setting.getNeedAuthUser());
    	
    	// Notification activity and notification appearance are copied onto the registration
    	// before it is sent to the service.
    	regServiceObject.setNotifyActivity(setting.getNotifyActivity());
    	
    	
    	regServiceObject.setNotifySetting(setting.getNotifyFlags(), setting.getNotifyDefaults(), setting.getSmallIconId(),setting.getNotifyStr(),setting.getRingtone());
    	
    	
    	kmsgService=kService;
    	
        log=ZLog.getDefaultLog(null);
    	
		config=new ConnectionConfiguration(serviceName);
		config.setCompressionEnabled(false);
		config.setDebuggerEnabled(false);
		
		// The third credential is always passed as an empty string.
		config.setUserAuth(setting.getAuthUser(), setting.getUserAuthText(), "");

		
		// anonymous is the inverse of getNeedAuthUser.
		if(setting.getNeedAuthUser())
		{
			anonymous=false;
		}else{
			anonymous=true;
		}
			
	}

	/**
	 * Returns 0 both when there is no remote connection and when the remote call fails.
	 */
	public long getRegDid() {
		if (kmsgConnection != null) {
			try {
				long regdid=kmsgConnection.getRegDid();
				return regdid;
			} catch (RemoteException e) {
			}
		}
		return 0;
	}
	
	/**
	 * This and the request methods below are fire-and-forget. They return nothing, and when the
	 * remote connection is null or throws RemoteException they do nothing.
	 */
	public void getGroupLeaveMsgCount(GroupArg group) {
		if (kmsgConnection != null) {
			try {
				
				 kmsgConnection.getGroupLeaveMsgCount(group);
			} catch (RemoteException e) {
			}
		}
	}

	public void getGroupLeaveMsg(int groupid,long timestamp) {
		if (kmsgConnection != null) {
			try {
				String mykid=getUserKid();
				 // The sender kid comes from getUserKid and is null until a login sets it.
				 kmsgConnection.recvGroupMsg(mykid,groupid, timestamp);
			} catch (RemoteException e) {
			}
		}
	}

	
	public void getGroupHistoryMsg(GroupArg group  ) {
		if (kmsgConnection != null) {
			try {
				String mykid=getUserKid();
				 kmsgConnection.getGroupHistoryMsg(mykid,group);
			} catch (RemoteException e) {
			}
		}
	}
	
	
	/**
	 * Forwards the compression flag, encryption type and content unchanged, prefixed by the
	 * current user kid.
	 */
	public void SendDataCollectionRequest_Select(String recvKid,boolean bzip, int encryType,String content ) {
		if (kmsgConnection != null) {
			try {
				String mykid=getUserKid();
				kmsgConnection.SendDataCollectionRequest_Select(mykid,recvKid,bzip,encryType,content);
			} catch (RemoteException e) {
			}
		}
	}
	public void SendDataCollectionRequest_Add (String recvKid,boolean bzip, int encryType,String content ) {
		if (kmsgConnection != null) {
			try {
				String mykid=getUserKid();
				kmsgConnection.SendDataCollectionRequest_Add(mykid,recvKid,bzip,encryType,content);
			} catch (RemoteException e) {
			}
		}
	}

	public void SendAgentRequest(String recvKid, boolean bzip, int encryType, String content) {
		if (kmsgConnection != null) {
			try {
				String mykid=getUserKid();
				kmsgConnection.SendAgentRequest(mykid,recvKid, bzip, encryType,content);
			} catch (RemoteException e) {
			}
		}
	}
	public void CreateGroup(String content) {
		if (kmsgConnection != null) {
			try {
				String mykid=getUserKid();
				kmsgConnection.CreateGroup(mykid,content );
			} catch (RemoteException e) {
			}
		}
	}
	public void DeleteGroup(int groupid) {
		if (kmsgConnection != null) {
			try {
				String mykid=getUserKid();
				kmsgConnection.DeleteGroup(mykid,groupid);
			} catch (RemoteException e) {
			}
		}
	}

	public void UpdateGroup(int groupid, String groupname,String groupnote,String qrcode) {
		if (kmsgConnection != null) {
			try {
				String mykid=getUserKid();

				kmsgConnection.UpdateGroup(mykid,groupid,groupname ,groupnote,qrcode);
			} catch (RemoteException e) {
			}
		}
	}

	public void AddGroupMember(int groupid,long groupCreateMemberId ,String memberIdList) {
		if (kmsgConnection != null) {
			try {
				String mykid=getUserKid();
				kmsgConnection.AddGroupMember(mykid,groupid,groupCreateMemberId,memberIdList );
			} catch (RemoteException e) {
			}
		}
	}
	
	
	public void DeleteGroupMember(int groupid, String memberIdList) {
		if (kmsgConnection != null) {
			try {
				String mykid=getUserKid();
				kmsgConnection.DeleteGroupMember(mykid,groupid,memberIdList);
			} catch (RemoteException e) {
			}
		}
	}

	public void GetGroupMember(int groupid ) {
		if (kmsgConnection != null) {
			try {
				String mykid=getUserKid();
				kmsgConnection.GetGroupMember(mykid,groupid );
			} catch (RemoteException e) {
			}
		}
	}
	public void ExitGroup(int groupid, int memberId ) {
		if (kmsgConnection != null) {
			try {
				String mykid=getUserKid();
				kmsgConnection.ExitGroup(mykid,groupid,memberId);
			} catch (RemoteException e) {
			}
		}
	}
	/**
	 * Clears authenticated only when the remote call returns normally. logout(kid), by contrast,
	 * clears it before calling and returns the service's answer.
	 */
	public void LogOut() {

		if (kmsgConnection != null) {
			try {
				String mykid=getUserKid();
				kmsgConnection.LogOut(mykid);
				authenticated=false;
			} catch (RemoteException e) {
			}
		}


	}

	
	public void setConnectListener(ConnectListener connectListener) {
		this.connectListener=connectListener;
	}

	/**
	 * Replaces any earlier listener; only one is held at a time.
	 */
	public void setMsgListener(IMsgListener kmsgListener) {
		this.msgListener=kmsgListener;
	}
	public void setPushListener(IPushListener kpushListener) {
		this.pushListener=kpushListener;
	}
	
	/**
	 * Shares the lazy-creation check with getPushManagerObject. Neither method is synchronized, so
	 * concurrent first calls could create two objects.
	 */
	public void createPushManagerObject()
	{
		if(pushManager==null)
		{
			pushManager=new PushManagerObject(this,kmsgService);
		}
	}
	public PushManagerObject getPushManagerObject() {
		
		if(pushManager==null)
		{
			pushManager=new PushManagerObject(this,kmsgService);
		}
		
		return pushManager;
	}
	
	
	// 5: logged in, 4: connecting, 3: connected
	public int GetKMsgCurrentState()
	{
		// authenticated takes priority over connecting. For example, authenticated false and
		// connecting true give 4, and neither flag set gives 3, even before the service is bound.
		if(authenticated)
		{
			return 5;
		}else if(connecting){
			return 4;
		}else 
		{
			return 3;
		}
	}
	
	/**
	 * Changes only the local field; the service is not told.
	 */
	public void setAppId4(int AppId)
	{
		appId4=AppId;
	}
	
	/**
	 * Requires the service to be connected, because kmsgConnection is used without a null check.
	 */
	public void BindUserKid(String userId,String authText){

		try {
			kmsgConnection.BindKid(userId,authText);
		} catch (RemoteException e) {
		}
	}
	

	
	/**
	 * Also called with null, by login and disconnect. Each call writes to ZLog when available and
	 * always to standard output.
	 */
	public void setUserKid(String kid )
	{
		userKid=kid;
		
		KID test = new KID(kid);
		if(log!=null)
		{
			log.writeLog("KMsgConnection", "___________________________________setUserKid "+kid+" "+test.debugString());
		}
		
		System.out.println("___________________________________setUserKid "+kid+" "+test.debugString());
	}
	

	public boolean updateSetting(KMsgSetting setting)
	{
		try
		{
			// appId4 is updated locally even when there is no remote connection. The method
			// returns false in that case and on any exception.
			appId4=setting.getAppId4();
			if(kmsgConnection!=null)
			{
				return kmsgConnection.updateSetting(setting);
			}	
		}catch(Exception e){
			
		}
		return false;
		
	}
	
	/**
	 * True means only that the call reached the service without RemoteException, not that
	 * verification passed.
	 */
	public boolean VerifyApp(){
		
		boolean verified=false;
		if (kmsgConnection != null) {
			try {
				
				kmsgConnection.VerifyApp(regServiceObject);
				verified=true;
			} catch (RemoteException e) {
			}
		}
		
		return verified;
	}
	


	/**
	 * Push messages go first to pushListener; if it returns true, the message listeners never see
	 * them. A RemoteException from pushListener falls through to the listeners.
	 */
	private void dispatchMessage(KMessage kmsg, boolean isPush) {

		
		if(log !=null) {log.writeLog("KMsgConnection", "RecvNewMessag "+kmsg.getMsgId());}
		
		if(isPush && pushListener !=null)
		{
			try {
				boolean end = pushListener.processMessage(null, kmsg);
				if (end) {
					return;
				}
			} catch (RemoteException e) {
			}
			
		}
		
		// Listeners are tried in insertion order and the first to return true stops delivery. With
		// A and B registered, A returning true means B is skipped.
		for (ConnectMsgListener listener : messageListeners) {
			if(log !=null) {log.writeLog("KMsgConnection", "listener "+listener);}
			boolean end = listener.NewMessageCome(kmsg,isPush);
			if (end) {
				break;
			}
		}
		if(log !=null) {log.writeLog("KMsgConnection", "RecvNewMessag "+kmsg.getMsgId()+" end" );}
	}

	/**
	 * Broadcast to every listener, with no early stop.
	 */
	public void AttachUpLoad(int uiid,int version,String UpUrl, String Crypt)
	{
		for (ConnectMsgListener listener : messageListeners) {
			listener.AttachUpLoad(uiid,version,UpUrl, Crypt);
		}
	}
	
	
	/**
	 * Tells every listener which server message id and time belong to a locally created UI message
	 * id.
	 */
	private void bindMsgId(int uiId, long msgId,long time,int groupSubid) {
		
		for (ConnectMsgListener listener : messageListeners) {
			listener.BindMsgId(uiId,msgId,time,groupSubid);
		}

	}

	
	private void notifyMsgStateChange(long msgid,int uiId,int state)
	{
		for (ConnectMsgListener listener : messageListeners) {
			listener.MsgStateChange(msgid,uiId, state);
		}
	}
	
	public void addMessageListener(ConnectMsgListener msgListener) {
		if(log !=null) {log.writeLog("KMsgConnection", "addMessageListener "+msgListener);}
        
        messageListeners.add(msgListener);
	}
	
	public void removeMessageListener(ConnectMsgListener msgListener)
	{
		messageListeners.remove(msgListener);
	}

	/**
	 * Returns null whenever the connected flag is false.
	 */
	public String getConnectionID() {
		if (!isConnected()) {
			return null;
		}
		return connectionId;
	}

	public int getAppId4()
	{
		return appId4;
	}

	public int getConnectAppId()
	{
		return connectAppId;
	}
	
	/**
	 * Every call is logged, and login and disconnect also pass through it, so the output is
	 * frequent.
	 */
	public String getUserKid()
	{
		if(log !=null) {log.writeLog("KMsgConnection", "___________________________________getUserKid "+userKid);}
		
		System.out.println("___________________________________getUserKid "+userKid);
		return userKid;
	}

    public String getUser() {
        if (!isAuthenticated()) {
            return null;
        }
        return user;
    }

	/**
	 * authenticated stays false even when the remote call fails or returns false.
	 */
	public boolean logout(String kid)
	{
		boolean success=false;

		if (kmsgConnection != null) {
	        authenticated=false;
	        
	        try {
				success=kmsgConnection.logout(setting.getAppId4(), kid);
			} catch (RemoteException e) {
			}
		}
		
		return success;
	}

	
    /**
     * Throws IllegalStateException when not connected. A true return means only that the
     * Authenticate request was sent; the outcome arrives later through ConnectStateChange and
     * LoginEnd.
     */
    public synchronized boolean login(String kid, String username, String auth,
			String serverKid,  int loginType) throws KMsgException {

    	if(log !=null)
    	{
	    	log.writeLog("KMsgConnection", "login isConnected()="+isConnected());
	    	log.writeLog("KMsgConnection", "this.mConnection ==null?"+(kmsgConnection==null) );
    	}
		
		if(!isConnected())
		{
			throw new IllegalStateException("Not connected to server.");
		}

        // When already logged in with a cached kid, the earlier LoginEnd and verify success are
        // replayed to connectListener, and a fresh authentication still follows. Without a cached
        // kid the flag is cleared and an exception is thrown.
        if (authenticated) {
        	Log.i("KMsgConnection", "Already logged in to server.-------------");
        	
        	if(loginKid==null)
        	{
		        authenticated=false;
		        throw new IllegalStateException("Already logged in to server.");
        	}
        	
        	setUserKid(loginKid);
        	
    		if(connectListener!=null)
    		{
    			connectListener.LoginEnd(loginEndType, loginUserId,loginKid, loginAuth,this.loginType,loginRuid);
    		}
    		
    		if(connectListener!=null)
    		{
    			connectListener.KMsgStateChange(KMsgState.STATE_USER_VERIFY_SUCCESS);
    			
    		}
        }
        
        String tempKid=null;
        try{
        	// Reads the kid whose chats are currently loaded; failures are printed and leave
        	// tempKid null.
        	tempKid=getChatManager().getUserKid();
        }catch(Exception e)
        {
        	e.printStackTrace();
        }
        
		// The kid is cleared until the service confirms the new login through LoginEnd or
		// STATE_USER_VERIFY_SUCCESS.
		setUserKid(null);
		if (kmsgConnection != null) {
			
	        try{
	        	if(tempKid!=null && !tempKid.equals(""))
	        	{
		        	// Chat data is wiped only when a different, non-empty kid was loaded, so
		        	// logging in again as the same user keeps its chats.
		        	if(!tempKid.equals(kid))
		        	{
		        		getChatManager().clearChats();
		        		
		        		clearChatManager();
		        	}
	        	}
	        }catch(Exception e)
	        {
	        	e.printStackTrace();
	        }
    		
			try {
				kmsgConnection.Authenticate(kid, username, auth, serverKid, loginType);
				
				return true;
			} catch (RemoteException e) {
			}
		}
		return false;
	}
  
  
  
    public boolean isConnected() {
        return connected;
    }

    public boolean isAuthenticated() {
        return authenticated;
    }

    public boolean isAnonymous() {
        return anonymous;
    }



    private void setConnected(boolean connected) {
        this.connected = connected;
    }
    
    /**
     * Any exception from disconnect is swallowed, including one raised when kmsgConnection is
     * null. The method then waits 150 ms before clearing the connected flag.
     */
    protected void shutdown() {
    	if(log !=null) {log.writeLog("KMsgConnection", "___________________________shutdown ");}
    	
        authenticated = false;

        try {
			kmsgConnection.disconnect();
		} catch (Exception e) {
		}
        try {
			Thread.sleep(150);
		} catch (Exception e) {
		}

        setConnected(false);
    }
   
    /**
     * Synchronized lazy creation; the object is reused until the connection object itself is
     * discarded.
     */
    public synchronized  ChatManagerObject getChatManagerObject(){
    	if(chatManagerObject==null){
    		chatManagerObject=new ChatManagerObject(this);
    	}
    	return chatManagerObject;
    }
   
	/**
	 * Clears the data but keeps the same object.
	 */
	public void clearChatManager() {
    	if(chatManagerObject!=null){
    		chatManagerObject.clearData();
    	}	
	}
    
    /**
     * Order matters: shutdown first marks the connection down, then chat data and the user kid are
     * cleared.
     */
    public synchronized void disconnect() {
        shutdown();
        
        clearChatManager();
        setUserKid(null);
        disconnecting = false;
    }

    /**
     * Checks the connected flag, not kmsgConnection, and lets RemoteException propagate, unlike
     * the fire-and-forget methods.
     */
    public void SendMessage(KMessage kmsg) throws RemoteException {
	    if (!isConnected()) {
	        throw new IllegalStateException("Not connected to server.");
	    }
	    if (kmsg == null) {
	        throw new NullPointerException("Message is null.");
	    }
	    
        kmsgConnection.sendMsg(kmsg);
    }
    
	
	public void sendMessageState(long msgid, int stateid) throws RemoteException
	{
		if (!isConnected()) {
			throw new IllegalStateException("Not connected to server.");
		}
		kmsgConnection.sendMessageState(msgid,stateid);
		
	}
	
	public void SendServerMessage(ServerMessage kmsg) throws RemoteException {
	    if (!isConnected()) {
	        throw new IllegalStateException("Not connected to server.");
	    }
	    if (kmsg == null) {
	        throw new NullPointerException("Message is null.");
	    }
        kmsgConnection.SendServerMsg(kmsg);
	}
	
	/**
	 * Marks the connection as connecting and reports STATE_APP_SUCCESS; exceptions from the
	 * listener are printed and swallowed.
	 */
	private void notifyConnecting() {
		try {
			
			connecting=true;
			
			if (connectListener != null) {
				connectListener.KMsgStateChange(KMsgState.STATE_APP_SUCCESS);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	private void notifyConnectState(int state, int contrlCode, String desc) {
		try {
			if (msgListener != null) {
				msgListener.ConnectState(state, contrlCode, desc);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}
	
	/**
	 * Marks the connection both disconnected and logged out.
	 */
	private void handleDisconnectState(int tag) {
		
		setConnected(false);
		authenticated=false;
	}

	/**
	 * Caches every value for replay by login. The kid is applied only when non-null, and
	 * connectListener gets the original arguments.
	 */
	public void LoginEnd(int endType, String userId,String kid, String auth, String type,long ruid)
	{
		this.loginEndType=endType;
		this.loginUserId=userId;
		this.loginKid=kid;
		this.loginAuth=auth;
		this.loginType=type;
		this.loginRuid=ruid;
		
		if (kid != null) {
			setUserKid(kid);
		}
		
		if (connectListener != null) {
			connectListener.LoginEnd(endType, userId,kid, auth,type,ruid);
		}
	}
	
	public void AuthEnd(boolean bSuccess, String kid) {
		
		if (connectListener != null) {
			connectListener.AuthEnd(bSuccess, kid);
		}
	}

	/**
	 * Returns false for a duplicate message id, a null source kid or a failed save. On success it
	 * stores the message and records its UI id on the message.
	 */
	private boolean saveReceivedMessage(KMessage msg) {

		ConnectKMsgObject obj=ConnectKMsgObject.getInstance(null);
		
		ChatMessageStorage store=ChatMessageStorage.getInstance(null);
        if(store!=null)
        {
        	long msgid=msg.getMsgId();
        	int groupid=msg.getGroupId();
        	// The message time is what is passed in the channel position of the duplicate check.
        	long channelid=msg.getMsgTime();	
        	String mykid=obj.getCurrentStoreKid();
        	String msgkid;
        	// The conversation partner is the destination for sent messages and the source for
        	// received ones.
        	if(msg.m_bSendOut)
        	{
        		msgkid=msg.getDesKid();
        	}else 
        	{
        		msgkid=msg.getSrcKid();
        	}
			long id = store.InserMsgIdCome(msgid, mykid, msgkid, groupid, channelid);
			// a non-positive id means the message id was already stored
			if (id <= 0) {
				if (log != null) {
					log.writeLog("KMsgConnection", "msgId is same " + msg.getMsgId());
				}
				return false;
			}
        }
        
		String tokid = msg.getSrcKid();
		
		if(obj != null) {
			obj.isFilterUser();
		}
		
		KID kidEntity = new KID(tokid);
		String mykid=getUserKid();
		KID kidMy = new KID(mykid);
		
		if(log !=null) {log.writeLog("KMsgConnection", "msgId is to "+kidEntity.debugString()+" "+msg.getMsgBody());}
		
		if(tokid ==null )
		{
			return false;
		}
		
		try {
			
			// A message with no destination is treated as addressed to the current user.
			if(msg.getDesKid()==null)
			{
				msg.setDesKid(mykid);
			}
			
			boolean isSend;
			// Only group messages whose source is the current user count as sent; every other
			// message is saved as received.
			if(msg.m_bGroup)
			{
				if(msg.getSrcKid().equals(mykid))
				{
					isSend=true;
				}else{
					isSend=false;
				}
			}else 
			{
				isSend=false;
			}
			
			int uiMsgid=store.saveMessage(msg,isSend,"",30);
			msg.setUIMsgId(uiMsgid);
			
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
		return true;
	}

	
	/**
	 * Stores offline group messages, updates the group unread count, trims older history and then
	 * forwards the data to msgListener.
	 */
	private void handleGroupLeaveMsg(GroupMsgList data,boolean isPush,int unreadCount) {
		
		if(data.getMsgNum() > 0)
		{	
			Vector<KMessage> tempList=data.getMsgList();
			int count=tempList==null ? 0:tempList.size();
			KMessage tempMsg;
			if(count>0)
			{
				// Walks backwards so removing index i does not shift unvisited items. With three
				// messages and a duplicate at 1, index 2 is kept, 1 is removed and 0 is still
				// found at 0.
				for(int i=count-1;i>=0;i--)
				{
					tempMsg=tempList.get(i);
					if(!saveReceivedMessage(tempMsg))
					{
						tempList.remove(i);
					}
				}
			}
		}
		if(data.getMsgList() !=null && data.getMsgList().size() >0) {
			ChatMessageStorage store = ChatMessageStorage.getInstance(null);
			String mykid = getUserKid();
			// The group id comes from the first surviving message, so every message in the list is
			// taken to share one group.
			int oldCount = store.getUnreadCount(mykid, null, data.getMsgList().get(0).getGroupId());
			store.updateGroupUnreadCount(mykid, data.getMsgList().get(0).getGroupId(), data.getMsgList().size()+oldCount);
			
			// If the server reports more unread messages than were delivered, stored group
			// messages older than the last delivered time are deleted. For example, unreadCount 50
			// with 20 delivered gives 30 > 0, which triggers the delete.
			if(unreadCount-data.getMsgList().size()>0) {
				store.deleteGroupMessageLessThanTime(mykid, data.getMsgList().get(0).getGroupId(),data.getMsgList().get(data.getMsgList().size()-1).m_msgTime);
			}
		}
		try {
			if(msgListener !=null)
			{
			msgListener.GroupLeaveMsgIn(data, isPush, unreadCount);
			
			}
		} catch (RemoteException e) {
		}
		
	}

	
	/**
	 * Stores each group's unread count by pairing the two arrays by index; it still forwards to
	 * msgListener afterwards.
	 */
	private void handleGroupUnreadCounts(IntArray groupIds, IntArray groupUnReadCounts) {

		ChatMessageStorage store=ChatMessageStorage.getInstance(null);
		
		if(store!=null)
		{
			String mykid =getUserKid();
			
			Vector<Integer> groupIdVec=groupIds.getIntArray();
			Vector<Integer> groupCountVec=groupUnReadCounts.getIntArray();
			int size=groupIdVec.size();
			
			// Unequal lengths skip every storage update, but the listener is still notified.
			if(size ==groupCountVec.size())
			{
				for(int i=0;i<size;i++)
				{
					Integer tempId=groupIdVec.get(i);
					Integer tempCount=groupCountVec.get(i);
					store.updateGroupUnreadCount(mykid, tempId, tempCount);
				}
			}
		}
		
		try {
			if(msgListener !=null)
			{
					msgListener.GroupLeaveMsgCountIn(groupIds, groupUnReadCounts);
			}
		} catch (RemoteException e) {
		}
	}


	   private void onDataCollectionResult(String recvKid, int result, String note) {

			try {
				if(msgListener !=null)
				{
					msgListener.DataCollectionResultCome(recvKid, result, note);
				}
			} catch (RemoteException e) {
			}
	    }
		
	   private void onDataCollectionClassification(String recvKid, int result, String content) {

			try {
				if(msgListener !=null)
				{
					msgListener.DataCollectionClassificationCome(recvKid, result, content);
				}
			} catch (RemoteException e) {
			}
	    }
	   
       /**
        * The flag is cleared even when no listener is registered.
        */
       private void onForcedOffline(int appId,int uid) {
			authenticated=false;
			
			try {
				if(msgListener !=null)
				{
					msgListener.ForcedOfflineCome(appId,uid);
				}
			} catch (RemoteException e) {
			}
	   }
       
       private void onDelGroupMember(int appId,int groupid,long createUid,long noticeUid) {
			try {
				if(msgListener !=null)
				{
					msgListener.DelGroupMemberCome(appId,groupid,createUid,noticeUid);
				}
			} catch (RemoteException e) {
			}
	   }
       
       private void onLogOutResult(int appId,String kid,int result) {
			try {
				if(msgListener !=null)
				{
					// Unlike onForcedOffline, the flag is cleared only when a listener is present.
					authenticated=false;
					msgListener.LogOutResultCome(appId,kid,result);
				}
			} catch (RemoteException e) {
			}
	   }
       
       private void onAgentRequestResult(int appId,String kid,int state, String resultString) {
			try {
				if(msgListener !=null)
				{
					msgListener.AgentRequestResultCome(appId, kid, state, resultString);
				}
			} catch (RemoteException e) {
			}
	   }
       
       private void onCreateGroupResult(int appId,String kid,int groupId,String resultString) {
			try {
				if(msgListener !=null)
				{
					
					msgListener.CreateGroupResultCome(appId, kid, groupId, resultString);
				}
			} catch (RemoteException e) {
			}
	   }
       
    private void onDeleteGroupResult(int appId,String kid,int state,String resultString) {
			try {
				if(msgListener !=null)
				{
					
					msgListener.DeleteGroupResultCome(appId, kid, state, resultString);
				}
			} catch (RemoteException e) {
			}
	   }
    
    private void onUpdateGroupResult(int appId,String kid,int state,String resultString) {
			try {
				if(msgListener !=null)
				{
					
					msgListener.UpdateGroupResultCome(appId, kid, state, resultString);
				}
			} catch (RemoteException e) {
			}
	   }

    private void onAddGroupMemberResult(int appId,String kid,int state,String resultString) {
			try {
				if(msgListener !=null)
				{
					
					msgListener.AddGroupMemberResultCome(appId, kid, state, resultString);
				}
			} catch (RemoteException e) {
			}
	   }
    
    private void onDeleteGroupMemberResult(int appId,String kid,int state,String resultString) {
			try {
				if(msgListener !=null)
				{
					
					msgListener.DeleteGroupMemberResultCome(appId, kid, state, resultString);
				}
			} catch (RemoteException e) {
			}
	   }
    
    private void onGetGroupMemberResult(int appId,String kid,int state,String resultString) {
			try {
				if(msgListener !=null)
				{
					
					msgListener.GetGroupMemberCome(appId, kid, state, resultString);
				}
			} catch (RemoteException e) {
			}
	   }
    
    private void onExitGroupMemberResult(int appId,String kid,int state,String resultString) {
			try {
				if(msgListener !=null)
				{
					
					msgListener.ExitGroupMemberResultCome(appId, kid, state, resultString);
				}
			} catch (RemoteException e) {
			}
	   }
    
	   private void onDataCollectionData(String recvKid, int result, String content) {

		try {
			if(msgListener !=null)
			{
				msgListener.DataCollectionDataCome(recvKid, result, content);
			}
		} catch (RemoteException e) {
		}
		
    }
	   
	 
		/**
		 * Methods run on binder threads, and each delegates to a handler in the enclosing
		 * connection.
		 */
		private class KMsgConnectionListener extends
				IKMsgConnectionListener.Stub {

			public KMsgConnectionListener() {
			}

			@Override
			public void setMsgId(int uiId, long msgId,long time,int groupSubid) {
				
				bindMsgId(uiId, msgId,time,groupSubid);
			}

			@Override
			public void LoginEnd(int endType, String userId,String kid, String auth, String type,long ruid) {
				KMsgConnection.this.LoginEnd( endType,  userId, kid,  auth, type,ruid);
			}
			
			@Override
			public void AuthEnd(boolean bSuccess,String kid)
			{
				KMsgConnection.this.AuthEnd(bSuccess, kid);
			}

			@Override
			public void MsgStateChange(long msgId,int uiId, int state) {
				KMsgConnection.this.notifyMsgStateChange(msgId,uiId, state);
			}
			@Override
			public void AttachUpLoad(int uiid,int version,String UpUrl, String Crypt) {
				KMsgConnection.this.AttachUpLoad(uiid,version,UpUrl, Crypt);
			}
		
			@Override
			public void NewMessage(KMessage kmsg,boolean bPush) {
				dispatchMessage(kmsg, bPush);
			}

			/**
			 * Intentionally empty; only NewMessage carries message content.
			 */
			@Override
			public void NewMessageCome(int msgId) {
			}

			@Override
			public void GroupLeaveMsgIn(GroupMsgList group, boolean isPush,int unreadCount) {
				handleGroupLeaveMsg(group,isPush,unreadCount);
			}
			
			@Override
			public void GroupLeaveMsgCountIn(IntArray groupIds, IntArray counts) {
				handleGroupUnreadCounts(groupIds, counts);
			}
			
			@Override
			public void DataCollectionResultCome(String recvKid, int result, String note) {
				onDataCollectionResult(recvKid,result,note);
			}
			
			@Override
			public void DataCollectionClassificationCome(String recvKid, int result, String content) {
				onDataCollectionClassification(recvKid,result,content);
			}
			
			@Override
			public void DataCollectionDataCome(String recvKid, int result, String content) {
				onDataCollectionData(recvKid, result,  content);
			}
			
			@Override
			public void KMsgUpgrade(int upgradeType, String url,String UpgradeNotes)
			{
				KMsgConnection.this.KMsgUpgrade(upgradeType, url, UpgradeNotes);
			}
			
			@Override
			public void ConnectStateChange(int state, int param,String paramStr)
			{
				
				if(log !=null) {log.writeLog("KMsgConnection", "_________ConnectStateChange "+state+" "+param+" "+paramStr);}
				
				// The first switch updates local state and connectListener; the second forwards
				// network states to msgListener. CONNECT_NET_CONNECT_END passes through both.
				switch (state) {
				case KMsgState.STATE_APP_SUCCESS:
						// App success is reported only while the connected flag is set.
						if(connected)
						{
							notifyConnecting();
						}
					break;	
					
				case KMsgState.STATE_USER_VERIFY_SUCCESS:
					{
						if(connectListener!=null)
						{
							// connectListener hears of verify success before authenticated is set
							// and the kid is taken from paramStr.
							connectListener.KMsgStateChange(state);
						}
						
						
						authenticated=true;
						setUserKid(paramStr);
					}
					break;

				case KMsgState.CONNECT_NET_CONNECT_END:
					setConnected(true);
					break;
				case KMsgState.CONNECT_ERROR_APP_VERIFY:
					if(connectListener!=null)
					{
						connectListener.KMsgStateChange(state);
					}
					handleDisconnectState(state);
					
					break;
				case KMsgState.CONNECT_ERROR_USER_VERIFY:
					if(connectListener!=null)
					{
						// A user-verify error reaches connectListener as CONNECT_ERROR_NET, not as
						// the original state.
						connectListener.KMsgStateChange(KMsgState.CONNECT_ERROR_NET);
					}
					handleDisconnectState(state);
					break;

					
				default:
					break;
				}
							
				switch (state) {
				
				case KMsgState.CONNECT_NET_DISCONNECT:
				case KMsgState.CONNECT_NET_CONNECT_BEGIN:
				case KMsgState.CONNECT_NET_CONNECT_END:
				case KMsgState.CONNECT_NET_CONNECT_CLOSE:
					notifyConnectState(state,param,paramStr);
					break;
				
				case KMsgState.CONNECT_NET_ERROR:
					// Network errors reach msgListener only after a user has logged in.
					if(authenticated)
					{
						notifyConnectState(state,param,paramStr);
					}
					break;
				}
			}

			/**
			 * These reconnection callbacks are no-ops; connection state changes arrive through
			 * ConnectStateChange.
			 */
			@Override
			public void connectionClosed() {
			}

			@Override
			public void connectionClosedOnError() {
			}

			@Override
			public void reconnectingIn(int seconds) {
			}

			@Override
			public void reconnectionFailed() {
			}

			@Override
			public void reconnectionSuccessful() {
			}

			@Override
			public void connectionFailed(String errorMsg) {
			}

			@Override
			public void ForcedOfflineCome(int appId4,int uid) throws RemoteException { 
				onForcedOffline(appId4,uid);
			}
			
			@Override
			public void DelGroupMemberCome(int appId4,int groupId,long createUid,long noticeUid) { 
				onDelGroupMember(appId4,groupId,createUid,noticeUid);
			}
			
			@Override
			public void LogOutResultCome(int appId4,String kid,int result) throws RemoteException
			{
				onLogOutResult(appId4,kid,result);
			}
			
			@Override
			public void AgentRequestResultCome(int appId4, String kid,int state, String resultString)
					throws RemoteException {
				onAgentRequestResult(appId4,kid,state,resultString);				
			}

			@Override
			public void CreateGroupResultCome(int appId4, String kid,int groupId, String resultString)
					throws RemoteException {
				onCreateGroupResult(appId4,kid,groupId,resultString);	
			}
			
			@Override
			public void DeleteGroupResultCome(int appId4, String kid,int state, String resultString)
					throws RemoteException {
				onDeleteGroupResult(appId4,kid,state,resultString);	
			}
			
			@Override
			public void UpdateGroupResultCome(int appId4, String kid,int state, String resultString)
					throws RemoteException {
				onUpdateGroupResult(appId4,kid,state,resultString);	
			}
			
			@Override
			public void AddGroupMemberResultCome(int appId4, String kid,int state, String resultString)
					throws RemoteException {
				onAddGroupMemberResult(appId4,kid,state,resultString);	
			}
			
			@Override
			public void DeleteGroupMemberResultCome(int appId4, String kid,int state, String resultString)
					throws RemoteException {
				onDeleteGroupMemberResult(appId4,kid,state,resultString);	
			}
			
			@Override
			public void GetGroupMemberCome(int appId4, String kid,int state, String resultString)
					throws RemoteException {
				onGetGroupMemberResult(appId4,kid,state,resultString);	
			}
			
			@Override
			public void ExitGroupMemberResultCome(int appId4, String kid,int state, String resultString)
					throws RemoteException {
				onExitGroupMemberResult(appId4,kid,state,resultString);	
			}
		}
	
		  /**
	     * 通知监听器升级
	     */
	    public void KMsgUpgrade(int upgradeType,String url,String UpgradeNotes)
	    {
	    	// Any exception from the listener is printed and swallowed.
	    	try
	    	{
	    		if (msgListener != null)
	    		{
	    			 msgListener.KMsgUpgrade(upgradeType,url,UpgradeNotes);
	    		  	
	    		}
	    	}
	    	catch (Exception e)
	    	{
	    		e.printStackTrace();
	    	}
	    }

	/**
	 * Not synchronized, unlike getChatManagerObject, which it uses to build the manager.
	 */
	public IChatManager getChatManager() {
		if (chatManager == null) {
			chatManager = new KChatManager(getChatManagerObject(),kmsgService);
		}
		return chatManager;
	}

	private void bindToService() throws KMsgException {

		// Binding is attempted only until one bindService call succeeds; after a false result, the
		// next connect tries again.
		if(serviceBound !=true)
		{
            Intent it = new Intent();
            // An explicit component from the application's context package and the configured
            // class name, so the intent targets exactly one service.
            it.setClassName(kmsgService.getApplicationContext(), config.getServiceName());
        	serviceBound = kmsgService.bindService(it, mConn, Context.BIND_AUTO_CREATE);
		}
		
		if(serviceBound)
		{
			usingCompression=false;
		}
	}
	

	public boolean isUsingCompression() {
		return usingCompression;
	}

	
	/**
	 * Returns right after requesting the bind; the remote connection appears later in
	 * onServiceConnected.
	 */
	public void connect() throws KMsgException {

		bindToService();
    }
 
	/**
	 * Changes only local flags; the service is not contacted.
	 */
	public synchronized void loginAnonymously() throws KMsgException {

        user = null;
        authenticated = true;
        anonymous = true;
        
    }
	
    /**
     * This and the blacklist methods below need a live remote connection; only RemoteException is
     * caught.
     */
    public void setBlackList(Map map) {
		try {
			kmsgConnection.setBlackList(map);
		} catch (RemoteException e) {
		}
    }
	public void clearBlackList() {
		try {
			kmsgConnection.clearBlackList();
		} catch (RemoteException e) {
		}
	}
	public void removeBlackList(String key) {
		try {
			kmsgConnection.removeBlackList(key);
		} catch (RemoteException e) {
		}
	}
	public void addBlackList(String key,long value) {
		try {
			kmsgConnection.addBlackList(key, value);
		} catch (RemoteException e) {
		}
	}

}
