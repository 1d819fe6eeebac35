/*
 * Wraps a bound Android messaging service in one process-wide object. It binds through a single
 * static intent, and when the connection callback delivers the service's AIDL facade it creates a
 * connection with the stored setting, passes itself as the callback, and registers a helper
 * listener with the connect manager. Outgoing requests go through the facade or the connect
 * manager; most are skipped when the manager is null, and remote errors are swallowed. Incoming
 * callbacks fan out to typed listener lists. Each user's kid, login type and the current-account
 * name persist in default shared preferences, while auth tokens and ruids live only in memory. A
 * setting must be stored through connectToServer or Reconnect before the bind completes.
 */
package com.message.kmsg;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.os.IBinder;
import android.os.RemoteException;
import android.preference.PreferenceManager;
import android.util.Log;

import cn.zenlatra.kmsg.data.KID;
import cn.zenlatra.kmsg.service.GroupArg;
import cn.zenlatra.kmsg.service.GroupMsgList;
import cn.zenlatra.kmsg.utils.ZLog;

import com.message.net.AgentRequestListener;
import com.message.net.ConnectListener;
import com.message.net.DataCollectionListener;
import com.message.net.ForcedOfflineListener;
import com.message.net.GroupManagerListener;
import com.message.net.GroupMsgListener;
import com.message.net.LogOutListener;
import com.message.service.IntArray;
import com.message.service.KMsgSetting;
import com.message.service.aidl.IConnectKMsgFacade;
import com.message.service.aidl.IKMsgFacade;
import com.message.service.aidl.IMsgListener;
import com.message.uidata.UpgradeInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Vector;

/**
 * Being an AIDL listener implementation, the instance itself is handed to the service in
 * createConnect, and the overridden methods below run when the service calls back.
 */
public class ConnectKMsgObject extends IMsgListener.Stub {

	/**
	 * One static intent shared by every instance. Bind, start and stop all use it, so a later
	 * setKmsgService call redirects all of them.
	 */
	public static Intent KMSG_SERVICE_INTENT = new Intent();

	static {
		KMSG_SERVICE_INTENT.setAction("com.message.service.KMsgService");
	}

	/**
	 * Set to true right after bindService is called, whatever bindService returned. Only
	 * activityOnDestroy, disconnectToServer and RegEnd type 1 set it back to false.
	 */
	private boolean serviceBound;
	Application application;
	/**
	 * Assigned in onServiceConnected and nulled in onServiceDisconnected. Methods that call it
	 * without a null check need the service to be connected first.
	 */
	IKMsgFacade kmsgFacade;
	/**
	 * Fetched from the facade after each createConnect. It is never cleared here, so it can
	 * outlive a service disconnect; GetKMsgCurrentState and the request senders test it for null.
	 */
	IConnectKMsgFacade connectFacade;
	/**
	 * The single listener that RegEnd reports AppConnectEnd to, separate from the connectListeners
	 * list.
	 */
	KMsgConnectListener connectListener;
	public static final String USE_CURRENT_ACCOUNT_KEY = "CurrentUser";
	/**
	 * Created once in the constructor and registered with the connect manager every time a
	 * connection is created.
	 */
	ConnectListenerObject connectListenerObject;
	KMsgSetting setting;
	private SharedPreferences preferences;
	/**
	 * Static, and reassigned by every constructor call, so it always belongs to the most recently
	 * built instance.
	 */
	static ZLog logger;
	/**
	 * The add methods reject duplicates by identity. Dispatch loops read the size once and then
	 * index, so a listener must not remove itself while being called back.
	 */
	ArrayList<ConnectListener> connectListeners = new ArrayList<ConnectListener>();
	ArrayList<GroupMsgListener> groupMsgListeners = new ArrayList<GroupMsgListener>();
	ArrayList<DataCollectionListener> dataCollectionListeners = new ArrayList<DataCollectionListener>();
	ArrayList<AgentRequestListener> agentRequestListeners = new ArrayList<AgentRequestListener>();
	ArrayList<GroupManagerListener> groupManagerListeners = new ArrayList<GroupManagerListener>();
	ArrayList<ForcedOfflineListener> forcedOfflineListeners = new ArrayList<ForcedOfflineListener>();
	ArrayList<LogOutListener> logOutListeners = new ArrayList<LogOutListener>();

	/**
	 * The keys are the user name plus "_auth" or "_ruid". LoginEnd type 3 is the only writer, and
	 * nothing is persisted, so both maps start empty for every new instance.
	 */
	HashMap<String, String> authMap = new HashMap<String, String>();
	HashMap<String, Long> ruidMap = new HashMap<String, Long>();

	/**
	 * Set by RegEnd type 1 after startService, and cleared by disconnectToServer after
	 * stopService.
	 */
	boolean serviceStarted = false;
	boolean needReset = true;

	/**
	 * Returns false when no setting exists; otherwise returns its needAuthUser flag, which the
	 * five-argument login sets to true before reconnecting.
	 */
	public boolean isFilterUser() {
		if (this.setting == null) {
			return false;
		}
		return this.setting.getNeedAuthUser();
	}

	public void SetMsgConnectListener(KMsgConnectListener connectListener) {
		this.connectListener = connectListener;
	}

	/**
	 * The second argument is used as the component class name within the given context's package.
	 * A null leaves the intent with its action only.
	 */
	public static void setKmsgService(Context context, String pkgname) {

		if (pkgname != null) {

			ConnectKMsgObject.KMSG_SERVICE_INTENT.setClassName(context, pkgname);
		}
	}

	public boolean setNotifySetting(boolean bShowText, String customClassName, String customResName) {

		return false;
	}

	public static Intent getKmsgServiceIntent() {

		return KMSG_SERVICE_INTENT;
	}

	/**
	 * Returns false and changes nothing when already marked bound. Otherwise it stores the setting
	 * for onServiceConnected and returns true, even if bindService failed.
	 */
	public boolean connectToServer(KMsgSetting setting) {

		boolean ret = false;
		if (serviceBound) {

			return false;
		}
		this.setting = setting;
		if (!serviceBound) {

			ret = application.bindService(KMSG_SERVICE_INTENT, serviceConnection, Context.BIND_AUTO_CREATE);
			Log.d("ConnectKMsgObject", "Bind com.message.service.KMsgService = " + ret);
			serviceBound = true;
		}

		IntentFilter reg = new IntentFilter("KMessageConnectionClosed");
		reg.addAction("KMessageConnectBegin");
		reg.addAction("KMessageConnectEnd");
		reg.addAction("KMessageDisconnect");

		return true;
	}

	public boolean userCacheCanUse() {
		if (setting == null) {

			return false;
		}
		return true;
	}

	public void VerifyApp() {
		try {
			this.kmsgFacade.VerifyApp();
		}
		catch (RemoteException e) {
			e.printStackTrace();
		}
	}

	/**
	 * A null argument reuses the stored setting, and the method returns false only when neither
	 * exists. If bound with a live facade, it creates the connection again directly and
	 * re-registers the helper; if bound with a null facade or not bound at all, it binds.
	 */
	public boolean Reconnect(KMsgSetting setting) {
		boolean ret = false;

		System.out.println("Reconnect " + setting + " " + this.setting);
		if (setting == null) {

			if (this.setting == null) {

				return false;
			}
		}
		else {
			this.setting = setting;
		}

		if (serviceBound) {

			if (kmsgFacade == null) {

				ret = application.bindService(KMSG_SERVICE_INTENT, serviceConnection, Context.BIND_AUTO_CREATE);
				Log.d("ConnectKMsgObject", "Bind com.message.service.KMsgService = " + ret);
				serviceBound = true;
			}
			else {
				try {
					this.kmsgFacade.createConnect(this.setting, this);
					this.connectFacade = kmsgFacade.getConnectManager();
					System.out.println("Reconnect " + setting + " " + this.connectFacade);
					this.connectFacade.addMessageListener(connectListenerObject);
				}
				catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		else {
			ret = application.bindService(KMSG_SERVICE_INTENT, serviceConnection, Context.BIND_AUTO_CREATE);
			Log.d("ConnectKMsgObject", "Bind com.message.service.KMsgService = " + ret);
			serviceBound = true;
		}

		return true;
	}

	/**
	 * Adopts the new setting locally only when the service accepted it. Returns false when there
	 * is no facade or the call throws a RemoteException.
	 */
	public boolean undateSetting(KMsgSetting setting) {
		if (this.kmsgFacade != null) {

			try {
				boolean ret = kmsgFacade.updateSetting(setting);
				if (ret) {

					this.setting = setting;
				}
				return ret;
			}
			catch (RemoteException e) {
			}
		}
		return false;
	}

	public void setSetting(KMsgSetting setting) {

	}

	public KMsgSetting getSetting() {

		return this.setting;
	}

	/**
	 * Takes the state from GetKMsgCurrentState, which gives 2 when no connect manager exists.
	 * State 5 does nothing. State 4 calls the four-argument login with a null kid and pass as the
	 * auth. Any other state drops an existing binding and reconnects, with needAuthUser forced to
	 * true on the given setting, which must then be non-null. The result is false in every case.
	 */
	public boolean login(String name, String pass, String verifyServerID, KMsgSetting setting) {

		int status = GetKMsgCurrentState();
		if (status != 5) {

			if (status == 4) {

				// Argument order matters here: name goes in as userName and pass goes in as auth.
				login(name, null, pass, verifyServerID);
			}
			else {

				if (this.serviceBound) {

					disconnectToServer();
				}
				setting.setNeedAuthUser(true);
				connectToServer(setting);
			}
		}
		return false;
	}

	/**
	 * Identical to the four-argument login except for the final argument passed to the service, 1
	 * here instead of 0. Requires a connected facade, and returns false on a RemoteException.
	 */
	public boolean loginBySection(String userName, String kid, String auth, String verifyServerID) {
		boolean ret = false;
		try {
			ret = this.kmsgFacade.login(kid, userName, auth, verifyServerID, 1);
		}
		catch (RemoteException e) {

		}
		return ret;
	}

	/**
	 * Resolves a kid and an auth token for the name, then logs in with loginBySection. If the name
	 * matches the current account (ignoring case), both values must exist or it returns false. For
	 * a different name with a stored kid, the auth must exist, and the name is committed as
	 * current before the login runs, even if the login fails. A name with no stored kid still logs
	 * in, with both values null. Any exception yields false unless ret was already set.
	 */
	public boolean loginWithStoreSection(String name) {
		boolean ret = false;
		try {
			String kid = null;
			String auth = null;

			String storeUser = preferences.getString(USE_CURRENT_ACCOUNT_KEY, null);
			if (storeUser != null) {
				// Example: current "alice" and name "ALICE" match, so the kid is read under key
				// "alice" and the auth under "alice_auth", using the stored spelling rather than
				// the argument's.
				if (name.equalsIgnoreCase(storeUser)) {
					kid = preferences.getString(storeUser, null);
					auth = authMap.get(storeUser + "_auth");
					if (kid != null && auth != null) {
						KID tmpKID = new KID(kid);
						Log.d("ConnectKMsgObject", "Login User = " + tmpKID.debugString());
						if (logger != null) {

							logger.writeLog("ConnectKMsgObject", "Login User = " + tmpKID.debugString());
						}
					}
					else {

						return false;
					}
				}
				else {
					kid = preferences.getString(name, null);
					if (kid != null) {
						auth = authMap.get(name + "_auth");
						if (auth != null) {

							SharedPreferences.Editor editor = preferences.edit();
							editor.putString(USE_CURRENT_ACCOUNT_KEY, name);
							editor.commit();
						}
						else {

							return false;
						}
					}
				}
				ret = loginBySection(name, kid, auth, null);
			}
			else {
				kid = preferences.getString(name, null);
				if (kid != null) {
					auth = authMap.get(name + "_auth");
					if (auth != null) {

						SharedPreferences.Editor editor = preferences.edit();
						editor.putString(USE_CURRENT_ACCOUNT_KEY, name);
						editor.commit();
					}
					else {

						return false;
					}
				}
				ret = loginBySection(name, kid, auth, null);
			}

		}
		catch (Exception e) {

		}
		return ret;
	}

	public boolean login(String userName, String kid, String auth, String verifyServerID) {
		boolean ret = false;
		try {
			ret = this.kmsgFacade.login(kid, userName, auth, verifyServerID, 0);
		}
		catch (RemoteException e) {

		}
		return ret;
	}

	/**
	 * Returns 2 when not bound, when there is no connect manager, or when the remote call fails.
	 */
	public int GetKMsgCurrentState() {

		int state = 2;
		if (this.serviceBound && this.connectFacade != null) {
			try {
				state = this.connectFacade.GetKMsgCurrentState();
			}
			catch (RemoteException e) {

			}
		}
		return state;
	}

	/**
	 * Returns the kid stored under the current account name, or null when no current account is
	 * recorded. It has no side effects on the preferences.
	 */
	public String getCurrentStoreKid() {
		String storeUser = preferences.getString(USE_CURRENT_ACCOUNT_KEY, null);
		String kid = null;
		if (storeUser != null) {

			kid = preferences.getString(storeUser, null);
			KID tmpKID = new KID(kid);
			Log.d("ConnectKMsgObject", "Login User = " + tmpKID.debugString());
			if (logger != null) {

				logger.writeLog("ConnectKMsgObject", "Login User = " + tmpKID.debugString());
			}
		}
		return kid;
	}

	/**
	 * Looks up the kid for the name, and makes the name the current account when it differs from
	 * the stored one and has a kid. A kid whose parsed user id is zero or negative is returned as
	 * null. Example: a stored kid parsing to user id 0 yields null.
	 */
	public String getStoreKid(String name) {

		String storeUser = preferences.getString(USE_CURRENT_ACCOUNT_KEY, null);
		String kid = null;
		if (storeUser != null) {

			if (name.equalsIgnoreCase(storeUser)) {

				kid = preferences.getString(storeUser, null);
				KID tmpKID = new KID(kid);
				Log.d("ConnectKMsgObject", "Login User = " + tmpKID.debugString());
				if (logger != null) {

					logger.writeLog("ConnectKMsgObject", "Login User = " + tmpKID.debugString());
				}
			}
			else {
				kid = preferences.getString(name, null);
				if (kid != null) {

					SharedPreferences.Editor editor = preferences.edit();
					editor.putString(USE_CURRENT_ACCOUNT_KEY, name);
					editor.commit();
				}
			}
		}
		else {
			kid = preferences.getString(name, null);
			if (kid != null) {

				SharedPreferences.Editor editor = preferences.edit();
				editor.putString(USE_CURRENT_ACCOUNT_KEY, name);
				editor.commit();
			}
		}
		if (kid != null) {
			KID tmpKID = new KID(kid);
			if (tmpKID.getUserId() <= 0) {
				kid = null;
			}
		}
		return kid;
	}

	/**
	 * Parses the result of getStoreKid, so it carries the same current-account switch.
	 */
	public long getCommunicationId(String userName) {

		String kid = getStoreKid(userName);
		KID k = new KID(kid);
		return k.getUserId();
	}

	public long getCurrentCommunicationId() {

		String kid = getCurrentStoreKid();
		KID k = new KID(kid);
		return k.getUserId();
	}

	/**
	 * Returns -1 when no ruid is held. The containsKey check avoids unboxing a missing value. A
	 * ruid stored as -1 is treated as absent and does not switch the current account.
	 */
	public long getRuid(String name) {

		String storeUser = preferences.getString(USE_CURRENT_ACCOUNT_KEY, null);
		long ruid = -1;
		if (storeUser != null) {

			if (name.equalsIgnoreCase(storeUser)) {
				// This log prints the ruid under the label "auth".
				ruid = ruidMap.containsKey(storeUser + "_ruid") ? ruidMap.get(storeUser + "_ruid").longValue() : -1;

				Log.d("ConnectKMsgObject", "auth = " + ruid);
				if (logger != null) {

					logger.writeLog("ConnectKMsgObject", "ruid = " + ruid);
				}
			}
			else {
				ruid = ruidMap.containsKey(name + "_ruid") ? ruidMap.get(name + "_ruid").longValue() : -1;
				if (ruid != -1) {
					SharedPreferences.Editor editor = preferences.edit();
					editor.putString(USE_CURRENT_ACCOUNT_KEY, name);
					editor.commit();
				}
			}
		}
		else {
			ruid = ruidMap.containsKey(name + "_ruid") ? ruidMap.get(name + "_ruid").longValue() : -1;
			if (ruid != -1) {

				SharedPreferences.Editor editor = preferences.edit();
				editor.putString(USE_CURRENT_ACCOUNT_KEY, name);
				editor.commit();
			}
		}
		return ruid;
	}

	/**
	 * The token comes only from authMap, so it is null for every name until LoginEnd type 3 has
	 * run in this instance. A different name with a token becomes the current account.
	 */
	public String getAuth(String name) {

		String storeUser = preferences.getString(USE_CURRENT_ACCOUNT_KEY, null);
		String auth = null;
		if (storeUser != null) {

			if (name.equalsIgnoreCase(storeUser)) {
				auth = authMap.get(storeUser + "_auth");

				// only whether a token exists is logged, never the token itself
				Log.d("ConnectKMsgObject", "auth present = " + (auth != null));
				if (logger != null) {

					logger.writeLog("ConnectKMsgObject", "auth present = " + (auth != null));
				}
			}
			else {
				auth = authMap.get(name + "_auth");
				if (auth != null) {

					SharedPreferences.Editor editor = preferences.edit();
					editor.putString(USE_CURRENT_ACCOUNT_KEY, name);
					editor.commit();
				}
			}
		}
		else {
			auth = authMap.get(name + "_auth");
			if (auth != null) {

				SharedPreferences.Editor editor = preferences.edit();
				editor.putString(USE_CURRENT_ACCOUNT_KEY, name);
				editor.commit();
			}
		}
		return auth;
	}

	/**
	 * Reads the preference "<name>_type", which LoginEnd type 3 writes when a login type is given.
	 * A different name with a stored type becomes the current account.
	 */
	public String getStoreType(String name) {

		String storeUser = preferences.getString(USE_CURRENT_ACCOUNT_KEY, null);
		String type = null;
		if (storeUser != null) {

			if (name.equalsIgnoreCase(storeUser)) {
				type = preferences.getString(storeUser + "_type", null);

				Log.d("ConnectKMsgObject", "type = " + type);
				if (logger != null) {

					logger.writeLog("ConnectKMsgObject", "type = " + type);
				}
			}
			else {
				type = preferences.getString(name + "_type", null);
				if (type != null) {

					SharedPreferences.Editor editor = preferences.edit();
					editor.putString(USE_CURRENT_ACCOUNT_KEY, name);
					editor.commit();
				}
			}
		}
		else {
			type = preferences.getString(name + "_type", null);
			if (type != null) {

				SharedPreferences.Editor editor = preferences.edit();
				editor.putString(USE_CURRENT_ACCOUNT_KEY, name);
				editor.commit();
			}
		}
		return type;
	}

	/**
	 * Type 4 only forwards the call to the connect listeners and returns without storing anything.
	 * Type 1 saves the kid and the current name. Type 3 also keeps the token, the ruid and the
	 * login type. Every path except type 4 then runs the common block and notifies all listeners.
	 * Example: LoginEnd(3, "bob", k, "t", "x", 42) stores bob=k, bob_type=x and current=bob in
	 * preferences, bob_auth=t and bob_ruid=42 in memory, rewrites bob and current again, and
	 * finally calls each listener.
	 */
	public void LoginEnd(int type, String name, String kid, String pass, String loginType, long ruid) {
		if (type == 1) {

			if (kid != null) {

				KID tmpKID = new KID(kid);
				Log.d("ConnectKMsgObject", "Login BindKidCome = " + tmpKID.debugString());
				if (logger != null) {

					logger.writeLog("ConnectKMsgObject", "Login BindKidCome = " + tmpKID.debugString());
				}
				SharedPreferences.Editor editor = preferences.edit();
				KID x = new KID(kid);
				// Stores the string form of a KID parsed from the kid, not the raw text.
				editor.putString(name, x.toString());

				editor.putString(USE_CURRENT_ACCOUNT_KEY, name);
				editor.commit();
			}

		}
		else if (type == 3) {

			if (kid != null) {

				KID tmpKID = new KID(kid);
				Log.d("ConnectKMsgObject", "Login BindKidCome = " + tmpKID.debugString());
				if (logger != null) {

					logger.writeLog("ConnectKMsgObject", "Login BindKidCome = " + tmpKID.debugString());
				}
				SharedPreferences.Editor editor = preferences.edit();
				KID x = new KID(kid);
				editor.putString(name, x.toString());
				// A null pass keeps any token already held for this name, but the ruid is always
				// overwritten.
				if (pass != null)
					authMap.put(name + "_auth", pass);
				ruidMap.put(name + "_ruid", Long.valueOf(ruid));

				if (loginType != null) {
					editor.putString(name + "_type", loginType);
				}
				editor.putString(USE_CURRENT_ACCOUNT_KEY, name);

				editor.commit();
			}
		}
		else if (type == 4) {

			int nSize = connectListeners.size();

			for (int i = 0; i < nSize; i++) {

				ConnectListener obj = (ConnectListener) connectListeners.get(i);
				obj.LoginEnd(type, name, kid, pass, loginType, ruid);
			}
			return;
		}
		else if (type == 4) {

			int nSize = connectListeners.size();

			for (int i = 0; i < nSize; i++) {

				ConnectListener obj = (ConnectListener) connectListeners.get(i);
				obj.LoginEnd(type, name, kid, pass, loginType, ruid);
			}
		}
		// Runs for types 1 and 3 as well, so they write the kid and current name a second time.
		if (kid != null) {

			KID tmpKID = new KID(kid);
			Log.d("ConnectKMsgObject", "Login BindKidCome = " + tmpKID.debugString());
			if (logger != null) {

				logger.writeLog("ConnectKMsgObject", "Login BindKidCome = " + tmpKID.debugString());
			}
			SharedPreferences.Editor editor = preferences.edit();
			KID x = new KID(kid);
			editor.putString(name, x.toString());

			editor.putString(USE_CURRENT_ACCOUNT_KEY, name);

			editor.commit();
		}

		int nSize = connectListeners.size();

		for (int i = 0; i < nSize; i++) {

			ConnectListener obj = (ConnectListener) connectListeners.get(i);
			obj.LoginEnd(type, name, kid, pass, loginType, ruid);
		}

	}

	/**
	 * Stores the kid text as given, unlike LoginEnd, which stores the string form of a parsed KID.
	 */
	public void SaveBindKid(String name, String kid) {

		SharedPreferences.Editor editor = preferences.edit();
		editor.putString(name, kid);

		editor.putString(USE_CURRENT_ACCOUNT_KEY, name);
		editor.commit();
	}

	public void AuthEnd(boolean auto, String reason) {

		int nSize = connectListeners.size();

		for (int i = 0; i < nSize; i++) {

			ConnectListener obj = (ConnectListener) connectListeners.get(i);
			obj.AuthEnd(auto, reason);
		}
	}

	public void KMsgStateChange(int state) {

		int nSize = connectListeners.size();

		for (int i = 0; i < nSize; i++) {

			ConnectListener obj = (ConnectListener) connectListeners.get(i);
			obj.KMsgStateChange(state);
		}
	}

	/**
	 * Filled from the first KMsgUpgrade callback only. Later upgrades still reach the listeners
	 * but do not replace it.
	 */
	UpgradeInfo upgradeInfo;

	@Override
	public void KMsgUpgrade(int type, String url, String reason) {
		if (this.upgradeInfo == null) {

			upgradeInfo = new UpgradeInfo();
			upgradeInfo.setUpgradeType(type);
			upgradeInfo.setUrl(url);
			upgradeInfo.setUpgradeNotes(reason);
		}
		int nSize = connectListeners.size();

		for (int i = 0; i < nSize; i++) {

			ConnectListener obj = (ConnectListener) connectListeners.get(i);
			obj.KMsgUpgrade(type, url, reason);
		}
	}

	public UpgradeInfo getUpgradeInfo() {

		return this.upgradeInfo;
	}

	/**
	 * Calls the connect manager without a null check, so a connection must already have been
	 * created.
	 */
	public void BindKid(String kid, String appAID) {
		try {
			this.connectFacade.BindUserKid(kid, appAID);
		}
		catch (RemoteException e) {

		}
	}

	/**
	 * Skips a listener already present by identity. Removal uses ArrayList.remove, which matches
	 * by equals and takes out the first match.
	 */
	public void SetUIConnectListener(ConnectListener connectListener2) {

		int nSize = connectListeners.size();
		for (int i = 0; i < nSize; i++) {
			ConnectListener obj = (ConnectListener) connectListeners.get(i);
			if (obj == connectListener2) {

				return;
			}
		}
		connectListeners.add(connectListener2);
	}

	public void RemoveUIConnectListener(ConnectListener connectListener2) {

		connectListeners.remove(connectListener2);
	}

	public void setBlackList(HashMap<String, Long> blackList) {
		try {
			this.kmsgFacade.setBlackList(blackList);
		}
		catch (RemoteException e) {

		}
	}

	public void clearBlackList() {
		try {
			this.kmsgFacade.clearBlackList();
		}
		catch (RemoteException e) {

		}
	}

	public void removeBlackList(String key) {
		try {
			this.kmsgFacade.removeBlackList(key);
		}
		catch (RemoteException e) {

		}
	}

	/**
	 * The key sent is the decimal text of the id, so id 42 is added as key "42" with value 42.
	 */
	public void addBlackList(long id) {
		try {
			this.kmsgFacade.addBlackList("" + id, id);
		}
		catch (RemoteException e) {

			e.printStackTrace();
		}
	}

	/**
	 * Each id is a separate remote call. A RemoteException on one id is printed and the loop moves
	 * on to the next.
	 */
	public void addBlackList(long[] ids) {

		for (int i = 0; i < ids.length; i++) {
			try {
				this.kmsgFacade.addBlackList("" + ids[i], ids[i]);
			}
			catch (RemoteException e) {

				e.printStackTrace();
			}
		}
	}

	/**
	 * Replaced only by getInstance. The constructor merely logs it.
	 */
	static ConnectKMsgObject defaultInstance = null;

	/**
	 * Reads default shared preferences and the default log from the given application. The
	 * constructor neither binds nor registers itself as the default instance.
	 */
	public ConnectKMsgObject(Application app) {
		this.application = app;
		preferences = PreferenceManager.getDefaultSharedPreferences(app);
		connectListenerObject = new ConnectListenerObject(this);
		logger = ZLog.getDefaultLog(app);

		if (logger != null) {

			if (app != null) {

				logger.writeLog("ConnectKMsgObject", "ConnectKMsgObject-ConnectKMsgObject,app=" + app.hashCode());
			}
			else {

				logger.writeLog("ConnectKMsgObject", "ConnectKMsgObject-ConnectKMsgObject,app=null");
			}

			if (ConnectKMsgObject.defaultInstance != null) {

				logger.writeLog("ConnectKMsgObject", "ConnectKMsgObject-ConnectKMsgObject,mDefaultKMsgObject=" + ConnectKMsgObject.defaultInstance.hashCode());
			}
			else {

				logger.writeLog("ConnectKMsgObject", "ConnectKMsgObject-ConnectKMsgObject,mDefaultKMsgObject=null");
			}
		}
	}

	/**
	 * Builds a new instance when none exists or when a different non-null Application is passed. A
	 * null app returns the existing instance, or null if there is none. A replaced instance keeps
	 * its binding, and it still shares the static intent.
	 */
	public static ConnectKMsgObject getInstance(Application app) {
		if (defaultInstance == null || app != null && app != defaultInstance.application) {
			if (app == null) {

				return null;
			}
			defaultInstance = new ConnectKMsgObject(app);
			if (logger != null) {

				logger.writeLog("ConnectKMsgObject", "ConnectKMsgObject-getInstance,app=" + app.hashCode() + ",mDefaultKMsgObject=" + defaultInstance.hashCode());
			}
		}
		return defaultInstance;
	}

	/**
	 * Links the bind to the facade. On connect it converts the binder, creates the connection with
	 * the stored setting and this object as callback, then fetches the connect manager and
	 * registers the helper listener.
	 */
	private final class KMsgRegServiceConnection implements ServiceConnection {

		public KMsgRegServiceConnection() {

		}

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {

			logger.writeLog("ConnectKMsgObject", "KMsgRegServiceConnection-onServiceConnected ");
			kmsgFacade = IKMsgFacade.Stub.asInterface(service);
			try {
				kmsgFacade.createConnect(setting, ConnectKMsgObject.this);
				connectFacade = kmsgFacade.getConnectManager();
				connectFacade.addMessageListener(connectListenerObject);
			}
			catch (RemoteException e) {
				Log.e("ConnectKMsgObject", e.getMessage());
			}
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {

			// Only the facade is cleared, which is what makes Reconnect rebind instead of reusing
			// a stale facade.
			kmsgFacade = null;
		}
	}

	/**
	 * One connection object for the whole lifetime of the instance, because unbindService must
	 * receive the same object that bindService was given.
	 */
	private final ServiceConnection serviceConnection = new KMsgRegServiceConnection();

	/**
	 * Unbinds but does not stop a service started by RegEnd. It uses the same lock as
	 * disconnectToServer and RegEnd.
	 */
	public void activityOnDestroy() {

		synchronized (this) {
			if (serviceBound) {

				application.unbindService(serviceConnection);
				this.serviceBound = false;
			}
		}

	}

	/**
	 * Unbinds and also stops the service when this instance started it, resetting both flags under
	 * the lock.
	 */
	public void disconnectToServer() {

		synchronized (this) {
			if (serviceBound) {
				application.unbindService(serviceConnection);
				this.serviceBound = false;
			}

			if (serviceStarted) {

				this.application.stopService(KMSG_SERVICE_INTENT);
				this.serviceStarted = false;
			}
		}
	}

	/**
	 * Does nothing without a connect manager, and swallows a RemoteException.
	 */
	public void LogOut() {
		try {
			if (this.connectFacade != null) {


				this.connectFacade.LogOut();
			}
		}
		catch (RemoteException e) {

		}
	}

	/**
	 * Returns true whenever at least one listener is registered, whatever that listener answers,
	 * and false when the list is empty.
	 */
	@Override
	public boolean ForcedOfflineCome(int notifyCode, int code) {

		int nSize = forcedOfflineListeners.size();
		if (logger != null) {
			logger.writeLog("ConnectKMsgObject", "ForcedOfflineCome,nsize=" + nSize + ",appid=" + notifyCode + ",uid=" + code);
		}
		for (int i = 0; i < nSize; i++) {

			ForcedOfflineListener obj = (ForcedOfflineListener) this.forcedOfflineListeners.get(i);
			if (obj.ForcedOfflineCome(notifyCode, code)) {
			}
			// only the first registered listener is notified
			return true;
		}
		return false;
	}

	/**
	 * Dispatched to the forced-offline listeners, not the group manager listeners.
	 */
	@Override
	public boolean DelGroupMemberCome(int notifyCode, int groupid, long memberId, long originator) {

		int nSize = forcedOfflineListeners.size();
		for (int i = 0; i < nSize; i++) {

			ForcedOfflineListener obj = (ForcedOfflineListener) this.forcedOfflineListeners.get(i);
			if (obj.DelGroupMemberCome(notifyCode, groupid, memberId, originator)) {
			}
			// only the first registered listener is notified
			return true;
		}
		return false;
	}

	/**
	 * Removes from the end so the remaining indices stay valid; the list ends up empty.
	 */
	public void removeAllForcedOfflineListener() {
		int nSize = forcedOfflineListeners.size();
		for (int i = nSize - 1; i >= 0; i--) {

			forcedOfflineListeners.remove(forcedOfflineListeners.get(i));
		}

	}

	public void removeDataCollectionListener(DataCollectionListener listener) {

		dataCollectionListeners.remove(listener);
	}

	public void removeGroupMsgListener(GroupMsgListener listener) {

		groupMsgListeners.remove(listener);
	}

	public void removeForcedOfflineListener(ForcedOfflineListener listener) {

		this.forcedOfflineListeners.remove(listener);
	}

	public void addLogOutListener(LogOutListener listener) {
		int nSize = logOutListeners.size();
		for (int i = 0; i < nSize; i++) {
			LogOutListener obj = this.logOutListeners.get(i);
			if (obj == listener) {
				return;
			}
		}
		this.logOutListeners.add(listener);
	}

	public void removeLogOutListener(LogOutListener listener) {

		this.logOutListeners.remove(listener);
	}

	public void addForcedOfflineListener(ForcedOfflineListener listener) {
		int nSize = this.forcedOfflineListeners.size();

		for (int i = 0; i < nSize; i++) {
			ForcedOfflineListener obj = (ForcedOfflineListener) this.forcedOfflineListeners.get(i);
			if (obj == listener) {
				return;
			}
		}
		this.forcedOfflineListeners.add(listener);
	}

	public void addGroupManagerListener(GroupManagerListener listener) {
		int nSize = this.groupManagerListeners.size();
		for (int i = 0; i < nSize; i++) {
			GroupManagerListener obj = (GroupManagerListener) this.groupManagerListeners.get(i);
			if (obj == listener) {
				return;
			}
		}
		this.groupManagerListeners.add(listener);
	}

	public void removeGroupManagerListener(GroupManagerListener listener) {

		this.groupManagerListeners.remove(listener);
	}

	public void removeAllGroupManagerListener() {
		int nSize = groupManagerListeners.size();
		for (int i = nSize - 1; i >= 0; i--) {

			groupManagerListeners.remove(groupManagerListeners.get(i));
		}

	}

	public void addAgentRequestListener(AgentRequestListener listener) {
		int nSize = this.agentRequestListeners.size();
		for (int i = 0; i < nSize; i++) {
			AgentRequestListener obj = (AgentRequestListener) this.agentRequestListeners.get(i);
			if (obj == listener) {
				return;
			}
		}
		this.agentRequestListeners.add(listener);
	}

	public void removeAgentRequestListener(AgentRequestListener listener) {

		this.agentRequestListeners.remove(listener);
	}

	public void removeAllAgentRequestListener() {
		int nSize = agentRequestListeners.size();
		for (int i = nSize - 1; i >= 0; i--) {

			agentRequestListeners.remove(agentRequestListeners.get(i));
		}

	}

	public void addDataCollectionListener(DataCollectionListener listener) {
		int nSize = dataCollectionListeners.size();
		for (int i = 0; i < nSize; i++) {
			DataCollectionListener obj = (DataCollectionListener) dataCollectionListeners.get(i);
			if (obj == listener) {
				return;
			}
		}
		dataCollectionListeners.add(listener);
	}

	public void removeAllDataCollectionListener() {
		int nSize = dataCollectionListeners.size();
		for (int i = nSize - 1; i >= 0; i--) {

			dataCollectionListeners.remove(dataCollectionListeners.get(i));
		}
	}

	/**
	 * The only add method here that ignores a null listener.
	 */
	public void addGroupMsgListener(GroupMsgListener listener) {
		if (listener != null) {

			int nSize = groupMsgListeners.size();
			for (int i = 0; i < nSize; i++) {
				GroupMsgListener obj = (GroupMsgListener) groupMsgListeners.get(i);
				if (obj == listener) {
					return;
				}
			}
			groupMsgListeners.add(listener);
		}
	}

	/**
	 * Stops at the first listener that returns true and reports true. Returns false when none does
	 * or the list is empty. The other data collection callbacks and agent request callbacks follow
	 * the same rule.
	 */
	@Override
	public boolean DataCollectionClassificationCome(String recvKid, int notifyCode, String returnResult) {
		int nSize = dataCollectionListeners.size();
		for (int i = 0; i < nSize; i++) {
			DataCollectionListener obj = (DataCollectionListener) dataCollectionListeners.get(i);
			if (obj.DataCollectionClassificationCome(recvKid, notifyCode, returnResult)) {

				return true;
			}

		}
		return false;
	}

	@Override
	public boolean AgentRequestResultCome(int notifyCode, String recvkid, int code, String returnResult) {
		int nSize = agentRequestListeners.size();
		for (int i = 0; i < nSize; i++) {
			AgentRequestListener obj = (AgentRequestListener) agentRequestListeners.get(i);
			if (obj.AgentRequestResultCome(notifyCode, recvkid, code, returnResult)) {

				return true;
			}

		}
		return false;
	}

	@Override
	public boolean DataCollectionDataCome(String recvKid, int notifyCode, String returnResult) {
		int nSize = dataCollectionListeners.size();
		for (int i = 0; i < nSize; i++) {
			DataCollectionListener obj = (DataCollectionListener) dataCollectionListeners.get(i);
			if (obj.DataCollectionDataCome(recvKid, notifyCode, returnResult)) {

				return true;
			}

		}
		return false;
	}

	@Override
	public boolean DataCollectionResultCome(String recvKid, int notifyCode, String returnResult) {

		int nSize = dataCollectionListeners.size();
		for (int i = 0; i < nSize; i++) {
			DataCollectionListener obj = (DataCollectionListener) dataCollectionListeners.get(i);
			if (obj.DataCollectionResultCome(recvKid, notifyCode, returnResult)) {

				return true;
			}

		}
		return false;
	}

	/**
	 * Unlike the data collection dispatch, this returns true after calling the first listener
	 * regardless of its answer. Every group manager and log-out callback below works the same way.
	 */
	@Override
	public boolean CreateGroupResultCome(int notifyCode, String recvkid, int code, String returnResult) {

		int nSize = groupManagerListeners.size();
		for (int i = 0; i < nSize; i++) {
			GroupManagerListener obj = (GroupManagerListener) groupManagerListeners.get(i);
			if (obj.CreateGroupResultCome(notifyCode, recvkid, code, returnResult)) {
			}
			// only the first registered listener is notified
			return true;
		}
		return false;
	}

	@Override
	public boolean DeleteGroupResultCome(int notifyCode, String recvkid, int code, String returnResult) {

		int nSize = groupManagerListeners.size();
		for (int i = 0; i < nSize; i++) {
			GroupManagerListener obj = (GroupManagerListener) groupManagerListeners.get(i);
			if (obj.DeleteGroupResultCome(notifyCode, recvkid, code, returnResult)) {
			}
			// only the first registered listener is notified
			return true;
		}
		return false;
	}

	@Override
	public boolean UpdateGroupResultCome(int notifyCode, String recvkid, int code, String returnResult) {

		int nSize = groupManagerListeners.size();
		for (int i = 0; i < nSize; i++) {
			GroupManagerListener obj = (GroupManagerListener) groupManagerListeners.get(i);
			if (obj.UpdateGroupResultCome(notifyCode, recvkid, code, returnResult)) {
			}
			// only the first registered listener is notified
			return true;
		}
		return false;
	}

	@Override
	public boolean AddGroupMemberResultCome(int notifyCode, String recvkid, int code, String returnResult) {

		int nSize = groupManagerListeners.size();
		for (int i = 0; i < nSize; i++) {
			GroupManagerListener obj = (GroupManagerListener) groupManagerListeners.get(i);
			if (obj.AddGroupMemberResultCome(notifyCode, recvkid, code, returnResult)) {
			}
			// only the first registered listener is notified
			return true;
		}
		return false;
	}

	@Override
	public boolean DeleteGroupMemberResultCome(int notifyCode, String recvkid, int code, String returnResult) {

		int nSize = groupManagerListeners.size();
		for (int i = 0; i < nSize; i++) {
			GroupManagerListener obj = (GroupManagerListener) groupManagerListeners.get(i);
			if (obj.DeleteGroupMemberResultCome(notifyCode, recvkid, code, returnResult)) {
			}
			// only the first registered listener is notified
			return true;
		}
		return false;
	}

	@Override
	public boolean GetGroupMemberCome(int notifyCode, String recvkid, int code, String returnResult) {

		int nSize = groupManagerListeners.size();
		for (int i = 0; i < nSize; i++) {
			GroupManagerListener obj = (GroupManagerListener) groupManagerListeners.get(i);
			if (obj.GetGroupMemberCome(notifyCode, recvkid, code, returnResult)) {
			}
			// only the first registered listener is notified
			return true;
		}
		return false;
	}

	@Override
	public boolean ExitGroupMemberResultCome(int notifyCode, String recvkid, int code, String returnResult) {

		int nSize = groupManagerListeners.size();
		for (int i = 0; i < nSize; i++) {
			GroupManagerListener obj = (GroupManagerListener) groupManagerListeners.get(i);
			if (obj.ExitGroupMemberResultCome(notifyCode, recvkid, code, returnResult)) {
			}
			// only the first registered listener is notified
			return true;
		}
		return false;
	}

	@Override
	public boolean LogOutResultCome(int notifyCode, String recvkid, int code) {

		int nSize = logOutListeners.size();
		for (int i = 0; i < nSize; i++) {
			LogOutListener obj = (LogOutListener) logOutListeners.get(i);
			if (obj.LogOutResultCome(notifyCode, recvkid, code)) {
			}
			// only the first registered listener is notified
			return true;
		}
		return false;
	}

	/**
	 * Every request sender from here down silently does nothing when there is no connect manager,
	 * and swallows a RemoteException, so the caller gets no signal of failure.
	 */
	public void SendDataCollectionRequest_Add(String name, boolean ret, int type, String bytes) {
		try {
			if (this.connectFacade != null) {
				this.connectFacade.SendDataCollectionRequest_Add(name, ret, type, bytes);
			}
		}
		catch (RemoteException e) {

		}
	}

	public void SendDataCollectionRequest_Select(String name, boolean ret, int type, String bytes) {
		try {
			if (this.connectFacade != null) {

				this.connectFacade.SendDataCollectionRequest_Select(name, ret, type, bytes);
			}
		}
		catch (RemoteException e) {

		}
	}

	public void SendAgentRequest(String name, boolean ret, int type, String bytes) {
		try {
			if (this.connectFacade != null) {
				this.connectFacade.SendAgentRequest(name, ret, type, bytes);
			}
		}
		catch (RemoteException e) {

		}
	}

	public void CreateGroup(String xml) {
		try {
			if (this.connectFacade != null) {
				this.connectFacade.CreateGroup(xml);
			}
		}
		catch (RemoteException e) {

		}
	}

	public void DeleteGroup(int groupid) {
		try {
			if (this.connectFacade != null) {
				this.connectFacade.DeleteGroup(groupid);
			}
		}
		catch (RemoteException e) {

		}
	}

	public void UpdateGroup(int groupid, String groupname, String grouptype, String xml) {
		try {
			if (this.connectFacade != null) {
				this.connectFacade.UpdateGroup(groupid, groupname, grouptype, xml);
			}
		}
		catch (RemoteException e) {

		}
	}

	public void AddGroupMember(int groupid, long memberId, String xml) {
		try {
			if (this.connectFacade != null) {
				this.connectFacade.AddGroupMember(groupid, memberId, xml);
			}
		}
		catch (RemoteException e) {

		}
	}

	public void DeleteGroupMember(int groupid, String xml) {
		try {
			if (this.connectFacade != null) {
				this.connectFacade.DeleteGroupMember(groupid, xml);
			}
		}
		catch (RemoteException e) {

		}
	}

	public void GetGroupMember(int groupid) {
		try {
			if (this.connectFacade != null) {
				this.connectFacade.GetGroupMember(groupid);
			}
		}
		catch (RemoteException e) {

		}
	}

	public void ExitGroup(int groupid, int type) {
		try {
			if (this.connectFacade != null) {
				this.connectFacade.ExitGroup(groupid, type);
			}
		}
		catch (RemoteException e) {

		}
	}

	public void getGroupLeaveMsg(int groupid, long timely) {
		try {
			if (this.connectFacade != null) {
				this.connectFacade.getGroupLeaveMsg(groupid, timely);
			}
		}
		catch (RemoteException e) {

		}
	}

	/**
	 * Type 0 requests a single subid, type 1 a start/end range, and type 2 the list form used by
	 * the array overload.
	 */
	public void getGroupHistoryMsg(int groupid, int subid) {
		try {
			if (this.connectFacade != null) {
				GroupArg arg = new GroupArg();
				arg.setType(0);
				arg.setGroupId(groupid);
				arg.setSubid(subid);
				this.connectFacade.getGroupHistoryMsg(arg);
			}
		}
		catch (RemoteException e) {

		}
	}

	public void getGroupHistoryMsg(int groupid, int startsubid, int endsubid) {
		try {
			if (this.connectFacade != null) {
				GroupArg arg = new GroupArg();
				arg.setType(1);
				arg.setGroupId(groupid);
				arg.setStartsubid(startsubid);
				arg.setEndsubid(endsubid);
				this.connectFacade.getGroupHistoryMsg(arg);
			}
		}
		catch (RemoteException e) {

		}
	}

	/**
	 * Copies the array into a Vector for GroupArg. subids must be non-null, because only
	 * RemoteException is caught.
	 */
	public void getGroupHistoryMsg(int groupid, int[] subids) {
		try {
			if (this.connectFacade != null) {
				Vector<Integer> subs = new Vector<Integer>();
				int n = subids.length;

				for (int i = 0; i < n; i++) {
					subs.add(subids[i]);
				}

				GroupArg arg = new GroupArg(subs);
				arg.setType(2);
				arg.setGroupId(groupid);
				this.connectFacade.getGroupHistoryMsg(arg);
			}
		}
		catch (RemoteException e) {

		}
	}

	/**
	 * Sends both vectors together in one GroupArg, with no type set.
	 */
	public void getGroupLeaveMsgCount(Vector<Integer> groupids, Vector<Long> times) {
		try {
			if (this.connectFacade != null) {
				GroupArg arg = new GroupArg(groupids);
				arg.setTimes(times);
				this.connectFacade.getGroupLeaveMsgCount(arg);
			}
		}
		catch (RemoteException e) {

		}
	}

	@Override
	public boolean GroupLeaveMsgIn(GroupMsgList arg, boolean bFresh, int count) {
		int nSize = groupMsgListeners.size();
		for (int i = 0; i < nSize; i++) {
			GroupMsgListener obj = (GroupMsgListener) groupMsgListeners.get(i);
			// Null entries are skipped. The first listener that returns true ends the dispatch
			// with true.
			if (obj != null && obj.GroupLeaveMsgIn(arg, bFresh, count)) {

				return true;
			}
		}
		return false;
	}

	@Override
	public boolean GroupLeaveMsgCountIn(IntArray groupids, IntArray count) {

		return false;
	}

	/**
	 * States 4, 5, 6, 7, 8, 16, 17, 18 and 20 are forwarded to every connect listener as
	 * NetStateChange with the state only, dropping reason and message. Any other state is ignored.
	 */
	@Override
	public void ConnectState(int state, int reason, String message) {
		int nSize = this.connectListeners.size();
		switch (state) {

		case 4:
			for (int i = 0; i < nSize; i++) {
				ConnectListener obj = (ConnectListener) connectListeners.get(i);
				obj.NetStateChange(state);
			}

			break;
		case 5:
			for (int i = 0; i < nSize; i++) {
				ConnectListener obj = (ConnectListener) connectListeners.get(i);
				obj.NetStateChange(state);
			}

			break;
		case 6:
			for (int i = 0; i < nSize; i++) {
				ConnectListener obj = (ConnectListener) connectListeners.get(i);
				obj.NetStateChange(state);
			}

			break;
		case 7:
			for (int i = 0; i < nSize; i++) {
				ConnectListener obj = (ConnectListener) connectListeners.get(i);
				obj.NetStateChange(state);
			}

			break;
		case 8:
			for (int i = 0; i < nSize; i++) {
				ConnectListener obj = (ConnectListener) connectListeners.get(i);
				obj.NetStateChange(state);
			}

			break;
		case 16:
			for (int i = 0; i < nSize; i++) {
				ConnectListener obj = (ConnectListener) connectListeners.get(i);
				obj.NetStateChange(state);
			}

			break;
		case 17:
			for (int i = 0; i < nSize; i++) {
				ConnectListener obj = (ConnectListener) connectListeners.get(i);
				obj.NetStateChange(state);
			}

			break;
		case 18:
			for (int i = 0; i < nSize; i++) {
				ConnectListener obj = (ConnectListener) connectListeners.get(i);
				obj.NetStateChange(state);
			}

			break;
		case 20:
			for (int i = 0; i < nSize; i++) {
				ConnectListener obj = (ConnectListener) connectListeners.get(i);
				obj.NetStateChange(state);
			}

			break;

		default:
			break;
		}
	}

	/**
	 * Type 1 starts the service once and then unbinds, so the service keeps running while this
	 * instance is marked unbound; a later connectToServer or Reconnect binds again. Type 8 sets
	 * needReset. Every type is then reported to the single connectListener outside the lock, so
	 * that callback runs without holding it.
	 */
	@Override
	public void RegEnd(int type, String reason) {

		synchronized (this) {
			if (type == 1) {

				if (this.serviceStarted == false) {
					this.application.startService(KMSG_SERVICE_INTENT);
					this.serviceStarted = true;
				}
				if (this.serviceBound) {
					this.application.unbindService(serviceConnection);
					this.serviceBound = false;
				}
			}
			else if (type == 8) {

				needReset = true;
			}
		}
		if (connectListener != null) {

			this.connectListener.AppConnectEnd(type, reason);
		}

	}

}
