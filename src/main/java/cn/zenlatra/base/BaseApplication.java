/*
 * Application subclass that, on start, sets up map and image helpers, caches the preferences,
 * opens the messaging connection with its listeners, runs the initExtras hook and registers a
 * receiver for the "CheckLoginReceiver" action. Account, password, app id, connection settings and
 * message storage are each created or loaded on first use and then cached in fields. A matching
 * broadcast calls reLogin, which sets reLoginPending and either reconnects, logs in by section or
 * verifies the app, depending on the connection state. KMsgConnectListener finishes a pending
 * re-login when the state reaches STATE_APP_SUCCESS, and both listeners forward events to empty
 * overridable hooks.
 */
package cn.zenlatra.base;

import android.app.Application;
import android.app.Notification;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.preference.PreferenceManager;

import cn.zenlatra.R;
import cn.zenlatra.login.ImServiceHolder;
import cn.zenlatra.login.LoginUtil;
import cn.zenlatra.media.PasswordStore;
import cn.zenlatra.media.ImageConfigs;
import cn.zenlatra.media.MapSdkInitializer;
import cn.zenlatra.kmsg.data.KID;
import cn.zenlatra.kmsg.utils.ZLog;

import com.lidroid.xutils.util.LogUtils;
import com.message.kmsg.ConnectKMsgObject;
import com.message.kmsg.KMsgState;
import com.message.net.ConnectListener;
import com.message.net.ForcedOfflineListener;
import com.message.service.KMsgSetting;
import com.message.storage.ChatMessageStorage;

public class BaseApplication extends Application {	
	
	/**
	 * Read only when getKMsgSetting first builds the settings, so a change made after that first
	 * call has no effect.
	 */
	public static int defaultAppId = -1;
	
	private static BaseApplication instance;
    /**
     * onCreate assigns instance to the running application, so after startup this returns that
     * object.
     */
    public static synchronized BaseApplication getInstance() {
    	if (instance == null) {
    		instance = new BaseApplication();
    	}
		return instance;
	}
	
	private ZLog zLog;
	/**
	 * Static, so it is shared by every instance; it is filled by the first getPreferences call.
	 */
	private static SharedPreferences preferences;
	private ChatMessageStorage chatMessageStorage;
	private ConnectKMsgObject kmsgObject;
	private KMsgSetting kmsgSetting;
	private ForcedOfflineListener forcedOfflineListener;
	private ConnectListener connectListener;
	private int appId = 0;
	String account;
	String password;
	LoginCheckReceiver checkLoginReceiver;
	/**
	 * Set by reLogin and cleared by KMsgConnectListener right after it calls loginBySection.
	 */
	boolean reLoginPending = false;	//断线重连标志
	
	@Override
	public void onCreate() {	
		super.onCreate();
		// Assigned before the rest of setup so that code running during onCreate can reach this
		// object through getInstance.
		instance = this;
		
		MapSdkInitializer.init(this);
		ImageConfigs.init(this);
		
		LogUtils.i("onCreate");
		
		// Called early because setNotifySettings reads the static field directly, not through the
		// getter, and would see null otherwise.
		getPreferences();
		zLog = ZLog.getDefaultLog(this);
		zLog.writeLog("BaseApplication"," BaseApplication onCreate");
		
		// The first call here also attaches the forced-offline and connect listeners to the
		// connection.
		kmsgObject = getConnectKMsgObject();
		
		ImageConfigs.init(getApplicationContext());
		initExtras();
		
        checkLoginReceiver = new LoginCheckReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("CheckLoginReceiver");
        // The filter matches only on the action, so any broadcast with that action triggers
        // reLogin.
        registerReceiver(checkLoginReceiver, intentFilter);
	}
	
	public int getAppId() {
		// A result of 0, which getInt returns when the key is absent, is not cached, so the
		// meta-data is read again on the next call.
		if (appId == 0) {
			try {
				ApplicationInfo appInfo = ImServiceHolder.getApplication().getPackageManager()
						.getApplicationInfo(ImServiceHolder.getApplication().getPackageName(), PackageManager.GET_META_DATA);
				appId = appInfo.metaData.getInt("ZENLATRA_APPID");
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}
		}
		return appId;
	}
	
	public String getAccount() {
		if (account == null) {
			// The fallback is the current field, which is null here, so this returns null when no
			// account has been stored.
			account = getPreferences().getString("userinfo_account", account);
		}
		return account;
	}
	
	public void setAccount(String account) {		
		this.account = account;
		// commit writes synchronously, so the value is on disk before this returns.
		getPreferences().edit().putString("userinfo_account", account).commit();
	}
	
	public String getPassword() {
		if (password == null) {
			// The password is stored per account, so it is looked up under whatever getAccount
			// returns at this moment.
			password = PasswordStore.getPassword(ImServiceHolder.getApplication(), getAccount());
		}
		return password;
	}
	
	public void setPassword(String password) {
		this.password = password;
		// Saved under the current account, so a new account must be set before its password.
		PasswordStore.savePassword(ImServiceHolder.getApplication(), getAccount(), password);
	}

	public void reLogin() {

		LogUtils.d("reLogin-------------------");
		// Nothing happens while the connection exists and its user cache is still usable.
		if(kmsgObject == null || kmsgObject.userCacheCanUse() == false) {
			LogUtils.d("reLogin-------------------start");
			
			reLoginPending = true;
			
			//重新登陆
			account = getAccount();
			password = getPassword();
			ConnectKMsgObject connectKMsgObject = getConnectKMsgObject();
			String nameString = ImServiceHolder.getImecServiceClass().getName();
			ConnectKMsgObject.setKmsgService(BaseApplication.this,nameString);
			// Built from the app id with a zero id and zero short, as getKid always does.
			KID verifyKid = getKid();
			setNotifySettings();
			String serviceName = ImServiceHolder.getImecServiceClass().getName();
			boolean isRunning = LoginUtil.getInstance().isServiceRunning(getApplicationContext(), serviceName);				
			int status = connectKMsgObject.GetKMsgCurrentState();
			LogUtils.i("LoginServer-----status="+status);

			//获取帐号对应的Kid
			String userKid = connectKMsgObject.getStoreKid(account);
			if (userKid != null) {
				KID myKid = new KID(userKid);
				// Only when a kid is stored for this account is it made the login user; the second
				// argument is null.
				getKMsgSetting().setLoginUser(myKid.toString(), null);
			}
			// Service stopped or state 2: authenticate and reconnect, and the pending login is
			// finished by KMsgStateChange. State 5 does nothing, state 4 logs in by section at
			// once, and any other state calls VerifyApp.
			if (isRunning == false || connectKMsgObject.GetKMsgCurrentState() == 2) {//如果网络断开连接
				getKMsgSetting().setNeedAuthUser(true);
				connectKMsgObject.connectToServer(getKMsgSetting());				
				LogUtils.i("reLogin.connectKMsgObject="+connectKMsgObject.hashCode());
			}
			else {
				if (connectKMsgObject.GetKMsgCurrentState() == 5) {
					
				}
				//断开连接之后发现已经重连上但是没登陆，就再来一次
				else if (connectKMsgObject.GetKMsgCurrentState() == 4) {
					connectKMsgObject.loginBySection(this.account, userKid, password, verifyKid.toString());
				}
				else {
					connectKMsgObject.VerifyApp();
				}
			}
			
		}
	}
	
	public KMsgSetting getKMsgSetting() {
		if (kmsgSetting == null) {
			// Built once; the app id and defaultAppId values current at this first call are kept
			// for the life of the object.
			kmsgSetting = new KMsgSetting("Iwen2eL3xC5ux8K1p35xraxgU8rmNXBH0PilEv1jc2JIZU91U86nvoJehverGy4kcHunHZiqxZDR8gmC6lcTc1" +
					"MEtkuXSTtO6OW0tKW1X9rPP1+4TbKnI5Cob2W5aHN6b8nfAHwiHM5VXQp0Rn99I65ci2RE8pmlsRDhXcqMO+k=", 1386313557, getAppId(), defaultAppId);
		}
		return kmsgSetting;
	}
	
	/**
	 * Empty hook that onCreate calls after the connection is set up and before the receiver is
	 * registered.
	 */
	public void initExtras(){
		
	}
	
	@Override
	public void onTerminate() {		
		super.onTerminate();		
		ConnectKMsgObject kmsgObject = getConnectKMsgObject();
		// Connection closes on termination.
		kmsgObject.disconnectToServer();
		ZLog.getDefaultLog(this).writeLog("BaseApplication", " BaseApplication onCreate");
	}
	
	public SharedPreferences getPreferences() {
		if(preferences == null) {
			preferences = PreferenceManager.getDefaultSharedPreferences(this);
		}
		
		return preferences;
	}
	
	public ConnectKMsgObject getConnectKMsgObject(){
		if (kmsgObject == null) {
			// The first call obtains the shared connection; the null checks attach each listener
			// at most once.
			kmsgObject = ConnectKMsgObject.getInstance(this);
			if (forcedOfflineListener == null) {
				forcedOfflineListener = new ForcedOfflineHandler();
				kmsgObject.addForcedOfflineListener(forcedOfflineListener);
			}
			if (connectListener == null) {
				connectListener = new KMsgConnectListener();
				kmsgObject.SetUIConnectListener(connectListener);
			}			
		}
		LogUtils.d("BaseApplication-getConnectKMsgObject = " + kmsgObject.hashCode());
		return kmsgObject;
	}
	
	public ChatMessageStorage getChatMessageStorage(){
		if(chatMessageStorage == null){
			chatMessageStorage = ChatMessageStorage.getInstance(this);
		} 
		return chatMessageStorage;
	}
	
	public KID getKid() {
		// Same app id with zero id parts on each call; used as the verification kid when logging
		// in by section.
		return new KID(getAppId(),0L,(short)0);
	}
	
	public void setNotifySettings() {
		// Both flags default to true when never stored.
		boolean isVoice = preferences.getBoolean("isVoice", true);
		boolean isVibrate = preferences.getBoolean("isVibrate", true);
		
		int defaults = 0;
        // Both on gives vibrate | sound, only voice gives sound, only vibrate gives vibrate, and
        // neither leaves defaults at 0.
        if(isVoice && isVibrate){
        	defaults =  Notification.DEFAULT_VIBRATE | Notification.DEFAULT_SOUND;
        } else if(isVoice && isVibrate == false){
        	defaults |=  Notification.DEFAULT_SOUND;
        } else if(isVoice == false && isVibrate){
        	defaults |=  Notification.DEFAULT_VIBRATE;
        }
        
        int notfiyFlgas = Notification.FLAG_AUTO_CANCEL;
        int smallIconId = R.drawable.ic_launcher;
        String notifyString = "有新消息到达";
        String ringtone = android.provider.Settings.System.DEFAULT_NOTIFICATION_URI.toString();

        // Stored in the shared settings object, so the effect is seen by whatever later reads
        // those settings.
        getKMsgSetting().setNotifySetting(notfiyFlgas, defaults, smallIconId, notifyString, ringtone);
	}

	/**
	 * Hooks below are empty and called from the inner listeners; subclasses override them to
	 * react.
	 */
	public void onForcedOffline() {
		
	}
	
	public void onDelGroupMember(int appId, int groupId, long createUid, long noticeUid) {
		
	}
	
	public void onLoginEnd(String uName, String kid, String auth, String auth2, long sectionid) {
		
	}
	
	public void onNetConnected() {
		
	}
	
	class KMsgConnectListener implements ConnectListener {
		public void NetStateChange(int bStateCode) {
			// Code 20 calls onNetConnected; every other code is ignored.
			if (bStateCode == 20) {
				onNetConnected();
			}		
		}
		
		public void LoginEnd(int endType,String userId,String kid,String auth,String type,long ruid) {

			// Only end type 3 is forwarded to onLoginEnd.
			if(endType == 3) {
				onLoginEnd(userId, kid, auth, type, ruid);
			}	
		}
		
		// 重连成功后，如需重新登录则按分区登录
		public void KMsgStateChange(int state) {					
			switch(state) {
				case KMsgState.STATE_APP_SUCCESS:
					// Uses the account and password fields that reLogin loaded; the flag is
					// cleared so a later success state does not log in again.
					if (reLoginPending) {	
						String userKid = kmsgObject.getStoreKid(account);						
						kmsgObject.loginBySection(account, userKid, password, getKid().toString());
						reLoginPending = false;
					}
					break;
			}
		}
		
		public void AuthEnd(boolean bSuc,String sWord) {
			
		}
		
		public void KMsgUpgrade(int type,String url,String UpgradeNotes) {
				
		}
	}
	
	class ForcedOfflineHandler implements ForcedOfflineListener {
		
		/**
		 * 帐号被强制下线
		 */
		public boolean ForcedOfflineCome(int appId4,int uid) {	
			
			LogUtils.e("强制下线");
			onForcedOffline();
			// Both handlers always return false after running their hook.
			return false;
		}
		
		public boolean DelGroupMemberCome(int appId4,int groupId, long createUid,long noticeUid) {		
			onDelGroupMember(appId4, groupId, createUid, noticeUid);
			return false;
		}
		
	}
	
    private class LoginCheckReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
    		// Guard on the action, so only the registered action starts a re-login.
    		if ("CheckLoginReceiver".equals(intent.getAction())) {
    			reLogin();
    		}
        }
    }
	
}
