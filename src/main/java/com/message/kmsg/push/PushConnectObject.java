/*
 * Connects an Android app to a message service over Binder and relays push traffic from it.
 * getInstance builds one shared object, which reads the key, keyVersion and appid meta-data from
 * the manifest. StartPush binds the service with the static intent, and the connection callback
 * then registers this object as push listener and fills in serviceFacade, pushManager and facade.
 * Until that callback runs, these three fields are null, so calls that need them return defaults
 * or do nothing. Incoming messages go to the registered PushMessageListeners, and the current
 * account's KID is kept in the default shared preferences.
 */
package com.message.kmsg.push;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.IBinder;
import android.os.RemoteException;
import android.preference.PreferenceManager;
import android.util.Log;

import cn.zenlatra.kmsg.data.KID;
import cn.zenlatra.kmsg.service.KMessage;
import cn.zenlatra.kmsg.utils.ZLog;

import com.message.kmsg.KMsgConnectListener;
import com.message.service.KMsgService;
import com.message.service.KMsgSetting;
import com.message.service.aidl.IChat;
import com.message.service.aidl.IConnectKMsgFacade;
import com.message.service.aidl.IKMsgFacade;
import com.message.service.aidl.IPush;
import com.message.service.aidl.IPushListener;

import java.util.ArrayList;

public class PushConnectObject extends IPushListener.Stub {
	public static final String USE_CURRENT_ACCOUNT_KEY = "CurrentUser";

	/**
	 * Shared by all instances: the static block sets the action, and each constructor overwrites
	 * the explicit target class with the current application's context.
	 */
	public static Intent KMSG_SERVICE_INTENT = new Intent();

	/**
	 * Held by getInstance, which does no synchronization.
	 */
	static PushConnectObject instance = null;

	KMsgConnectListener connectListener;
	IConnectKMsgFacade facade;
	IPush pushManager;
	KMsgSetting setting;
	IKMsgFacade serviceFacade;

	Application app;
	PushConnectListenerObject listenerObject;
	/**
	 * Set to true as soon as bindService has been called, whatever that call returned;
	 * activityOnDestroy and disconnectToServer clear it.
	 */
	private boolean bound;	
	private int keyVersion;

	static {
		KMSG_SERVICE_INTENT.setAction("com.message.service.KMsgService");
	}

	public static void setKmsgService(String address) {
	}

	public static Intent getKmsgServiceIntent() {
		return KMSG_SERVICE_INTENT;
	}

	/**
	 * Stores the credentials so the no-argument StartPush can replay them, then updates the
	 * existing setting object or creates one. Returns true even when the service is already bound,
	 * where bindKMsgService returns false and that result is ignored.
	 */
	public boolean StartPush(String appAuthText, int ver, int appid4) {
		this.appAuthText = appAuthText;
		keyVersion = ver;
		this.appId4 = appid4;

		if (setting == null)
			setting = new KMsgSetting(appAuthText, ver, appid4);
		else {
			setting.setSettingItem(appAuthText, ver, appid4);

		}

		bindKMsgService(setting);

		return true;
		
	}
	
	/**
	 * Does nothing while appAuthText is null, for example when the manifest had no "key" meta-data
	 * and StartPush has never been called with arguments.
	 */
	public void StartPush() {
		if (this.appAuthText != null) {
			StartPush(appAuthText, keyVersion, appId4);
		}
	}


	public void StopPush() {
		disconnectToServer();
	}

	public void SetNotifySetting(int NotfiyFlags,int NotfiyDefaults,int smallIconId,String ring)
	{
		// Creates a placeholder setting with empty auth text and zero ids; a later StartPush with
		// arguments updates this same object through setSettingItem.
		if (setting == null)
		{
			setting = new KMsgSetting("",0, 0);
			
			
		}
		setting.setNotifySetting(NotfiyFlags,NotfiyDefaults,smallIconId,"",ring);
		
		applySetting(setting);
		return;
		
	}
	

	public PushConnectObject(Application myapp) {
		app = myapp;

		KMSG_SERVICE_INTENT.setClass(app.getApplicationContext(), KMsgService.class);
		this.preferences = PreferenceManager.getDefaultSharedPreferences(myapp);

		listenerObject = new PushConnectListenerObject(this);

		logger = ZLog.getDefaultLog(app);
		// Any exception is caught here, including a null metaData when the manifest has no
		// meta-data; fields assigned before the failure keep their values.
		try {
			ApplicationInfo info = app.getPackageManager()
					.getApplicationInfo(app.getPackageName(),
							PackageManager.GET_META_DATA);

			String key = info.metaData.getString("key");
			appAuthText = key;
			keyVersion = info.metaData.getInt("keyVersion");
			appId4 = info.metaData.getInt("appid");
		}catch (Exception e) {
			e.printStackTrace();
		}
		

	}

	ArrayList<PushMessageListener> pushMessageListeners = new ArrayList<PushMessageListener>();

	public void SetPushMsgListener(PushMessageListener l) {
		// Compares by identity (==), so the same object is never added twice, though an equal but
		// distinct one can be.
		int len = pushMessageListeners.size();
		for (int i = 0; i < len; ++i) {
			PushMessageListener obj = pushMessageListeners.get(i);
			if (obj == l)
				return;
		}

		pushMessageListeners.add(l);
	}

	public void RemovePushMsgListener(PushMessageListener l) {
		if (l != null)
			pushMessageListeners.remove(l);
	}

	/**
	 * Lookup takes two steps: CurrentUser holds an account name, and that name is the key of the
	 * stored KID string. For example, CurrentUser = "__push__user__" leads to the KID stored under
	 * "__push__user__".
	 */
	private String getCurrentKid() {
		

		String s = preferences.getString(USE_CURRENT_ACCOUNT_KEY, null);
		String result = null;
		
		if (s != null) {
			result = preferences.getString(s, null);			
			KID mykid = new KID(result);
			Log.d("ConnectKMsgObject", "Login User = " + mykid.debugString());
			if (logger != null) {
				logger.writeLog("ConnectKMsgObject", "Login User = "
						+ mykid.debugString());
			}
		}

		return result;
	}

	static ZLog logger;
	
	/**
	 * When no account is stored, asks the service for its registration device id. A non-zero id
	 * builds a KID from appId4, the id and 0, stores it as "__push__user__" and makes that the
	 * current account, so later calls read it from preferences. Returns null if the service is not
	 * connected, the id is 0 or the remote call throws.
	 */
	public String GetPushKid() {
		String rs = null;
		
		rs = getCurrentKid();

		if (rs == null) {
			if (this.serviceFacade != null) {
				try {
					long did = serviceFacade.getRegDid();
					if (did != 0) {
						KID pushkid = new KID(appId4, did,(short) 0);
						rs = pushkid.toString();
						if (logger != null) {
							logger.writeLog("ConnectKMsgObject", "getpushkid = " + pushkid.debugString());
						}
						
						{
							Editor ed = preferences.edit();
							KID mykid = new KID(rs);
							ed.putString("__push__user__", rs);
							ed.putString(USE_CURRENT_ACCOUNT_KEY, "__push__user__");
							ed.commit();
						}
					}
				} catch (RemoteException e) {
				}
			}
		}

		return rs;
	}
	
	private String appAuthText;
	private int appId4;

	private SharedPreferences preferences;

	/**
	 * A null kid is logged and ignored; otherwise kid is parsed into a KID and back, stored under
	 * userid, and userid becomes the current account.
	 */
	public void BindKidCome(final String userid, String kid) {
		 if (kid != null) {
			 KID mykid = new KID(kid);
			 Log.d("ConnectKMsgObject", "Login BindKidCome = " + mykid.debugString());
			 if (logger != null) {
					logger.writeLog("ConnectKMsgObject", "Login BindKidCome = " + mykid.debugString());
				}
		 } else {
			 Log.d("ConnectKMsgObject", " BindKidCome error " + userid);
			 return;
		 }
		 
		 Editor ed = preferences.edit();
		 KID k= new KID(kid);
		 ed.putString(userid, k.toString());
		 ed.putString(USE_CURRENT_ACCOUNT_KEY, userid);
		 ed.commit();
	}
	
	/**
	 * Like BindKidCome, but stores kid exactly as given, without parsing it through KID.
	 */
	public void SaveBindKid(final String userid, String kid) {
		Editor ed = preferences.edit();
		ed.putString(userid, kid);
		ed.putString(USE_CURRENT_ACCOUNT_KEY, userid);
		ed.commit();
	}

	public void AuthEnd(boolean bSuccess, String kid) {
	}

	public void KMsgStateChange(final int state) {
	}


	public void BindKid(final String loginAccound, String image) {
		try {			
			// Uses the connect manager obtained in onServiceConnected; a RemoteException is
			// swallowed.
			facade.BindUserKid(loginAccound, image);
		} catch (RemoteException e) {
		}
	}

	public static PushConnectObject getInstance(Application app) {
		if (PushConnectObject.instance == null) {
			if (app == null) {
				return null;
			}
			PushConnectObject.instance = new PushConnectObject(app);
		}
		return PushConnectObject.instance;
	}
	
	public int GetKMsgCurrentState() {
		// Stays 2 when the service is not bound, the connect manager is not yet set, or the remote
		// call throws.
		int r = 2;
		if (this.bound) {
			if (this.facade != null) {
				try {
					r = this.facade.GetKMsgCurrentState();
				} catch (RemoteException e) {
				}
			}
		}
		return r;
	}
	

	@Override
	public boolean processMessage(IChat chat, KMessage message) {

		// Listeners are tried in the order they were added; the first to return true consumes the
		// message and later ones are not called.
		int len = pushMessageListeners.size();
		for (int i = 0; i < len; ++i) {
			PushMessageListener obj = pushMessageListeners.get(i);
			if (obj.MessageReceived(message))
				return true;
		}

		return false;

	}

	@Override
	public void ConnectState(int state, int type, String err) {
		switch (state) {
		// In state 4, with no stored account, binds the placeholder account "__push__".
		case 4:

			String kid = this.getCurrentKid();
			if (kid == null) {
				BindKid("__push__", "__push__");
			}
			break;
		default:
			break;
		}
	}

	public void sendMsgState(long msgid, int state) {
		// Does nothing before the service connection has supplied the push manager.
		if (pushManager != null) {
			try {
				pushManager.sendMessageState(msgid, state);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}

	}

	public void RegEnd(int state, String errString) {
		
	}
	/**
	 * Only unbinds; unlike disconnectToServer it does not stop the service. Both methods lock on
	 * this.
	 */
	public void activityOnDestroy() {
		synchronized (this) {

			if (bound) {
				app.unbindService(serviceConnection);
				bound = false;
			}
		}
	}

	private boolean serviceStarted = false;
	
	public void disconnectToServer() {
		synchronized (this) {

			// Each flag is cleared after use, so repeated calls do nothing.
			if (bound) {
				app.unbindService(serviceConnection);
				bound = false;
			}
			if (serviceStarted) {
				app.stopService(KMSG_SERVICE_INTENT);
				serviceStarted = false;
			}
		}

	}

	public void SetMsgConnectListener(KMsgConnectListener connectListener) {
		this.connectListener = connectListener;
	}

	public boolean logout()
	{
		boolean r = true;
		// Reads the field once into a local, so onServiceDisconnected clearing it cannot change
		// the object used below.
		IKMsgFacade f = this.serviceFacade;
		if (f == null)
			return false;
		try {
			r = f.logout(null);
		} catch (RemoteException e) {
			r = false;
		}
		
		return r;
	}
	
	
	

	public boolean login(String account, String paswd)
	{
		return false;
	}

	
	public boolean userCacheCanUse() {
		// Also true for the placeholder setting created by SetNotifySetting.
		return (setting!=null);
	}

	public boolean setNotifySetting(boolean bVibrate, String notifyString,
			String ringtone) {

		return false;
	}

	private boolean bindKMsgService(KMsgSetting mysetting) {
		boolean r = true;
		// Returns false without binding again; only the first bind stores mysetting, and
		// onServiceConnected sends that setting to the service.
		if (bound)
			return false;

		this.setting = mysetting;

		if (!bound) {
			 boolean ret = this.app.bindService(KMSG_SERVICE_INTENT,serviceConnection, Context.BIND_AUTO_CREATE);
			 Log.d("ConnectKMsgObject", "Bind com.message.service.KMsgService = " + ret);
			bound = true;
		}

		// The filter is built but no receiver is registered with it
		final IntentFilter intentFilter = new IntentFilter(
				"KMessageConnectionClosed");
		intentFilter.addAction("KMessageConnectBegin");
		intentFilter.addAction("KMessageConnectEnd");
		intentFilter.addAction("KMessageDisconnect");

		return r;
	}

	private void applySetting(KMsgSetting mset) {		
	}
	
	/**
	 * One connection object is reused, so unbindService receives the same instance that
	 * bindService was given.
	 */
	private final ServiceConnection serviceConnection = new KMsgRegServiceConnection();

	private final class KMsgRegServiceConnection implements ServiceConnection {
		public KMsgRegServiceConnection() {
		}

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			serviceFacade = IKMsgFacade.Stub.asInterface(service);
			try {
				// Registers this object as push listener before fetching the managers; if any call
				// throws, the later fields keep their previous values.
				serviceFacade.createPushConnect(setting, PushConnectObject.this);
				
				pushManager = serviceFacade.getPushManager();
				facade = serviceFacade.getConnectManager();				
				facade.addMessageListener(listenerObject);
			} catch (RemoteException e) {
				Log.e("ConnectKMsgObject", e.getMessage());
			}
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			// Only serviceFacade is cleared; pushManager, facade and bound keep their values.
			serviceFacade = null;
		}

	}

}
