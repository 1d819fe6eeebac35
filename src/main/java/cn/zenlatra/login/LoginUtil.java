/*
 * Drives a login through the ConnectKMsgObject connection and reports the outcome to a Handler the
 * caller supplies. login records the credentials and builds and registers a ConnectListener when
 * none exists. It then goes to connectWithCache when the connection state is 5, or to
 * loginToServer, which connects, verifies the app or sends loginBySection depending on the state.
 * Listener events pass through the internal handler, which shows a toast and calls notifyResult.
 * Any success (what 0) unregisters and nulls the listener, so the next login builds a new one.
 */
package cn.zenlatra.login;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.widget.Toast;

import cn.zenlatra.base.BaseApplication;
import cn.zenlatra.media.ToastUtil;
import cn.zenlatra.kmsg.data.KID;
import cn.zenlatra.kmsg.utils.ZLog;

import com.lidroid.xutils.util.LogUtils;
import com.message.kmsg.ConnectKMsgObject;
import com.message.kmsg.KMsgState;
import com.message.net.ConnectListener;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginUtil {

	private String TAG = "LoginUtil";

	private String account;
	private String password;
	/**
	 * Stored KID for the account, fetched in loginToServer only while empty and cleared by every
	 * notifyResult, so each attempt looks it up again.
	 */
	private String storedKid;
	private String authToken;
	/**
	 * Read from BaseApplication in initConnection; its string form is sent with every
	 * loginBySection call.
	 */
	private KID kid;
	private ConnectKMsgObject kmsgObject;
	private ZLog log;

	private static LoginUtil instance = null;
	private static boolean initialized = false;
	/**
	 * Built with the no-argument Handler constructor, so it posts to the looper of the thread that
	 * constructs LoginUtil; listener callbacks reach the toasts and notifyResult through it.
	 */
	Handler handler;
	/**
	 * Null means no listener is registered, which login uses as the signal to run initConnection.
	 */
	ConnectListener listener;
	/**
	 * Receives what 0 for success, 1 for a server rejection message or 2 for a connection failure,
	 * with the text as obj.
	 */
	private Handler callbackHandler;

	Context context = null;

	public LoginUtil() {
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				// Codes 0 to 4 are internal codes sent by the listener; each maps to a toast and
				// one of the three caller result codes.
				switch (msg.what) {
				case 0:
					String nwMessage  = "网络错误";
					ToastUtil.showDefaultToast(context, nwMessage, Toast.LENGTH_SHORT);
					notifyResult(2, nwMessage);
					break;
				case 1:
					String sessionKey = msg.getData().getString("sessionKey");
					try {
						// If the auth error text is JSON its message field is shown, e.g.
						// {"message":"x"} yields x; otherwise the raw text is passed on.
						JSONObject jsonObject = new JSONObject(sessionKey);
						String message = jsonObject.getString("message");
						ToastUtil.showDefaultToast(context,
								message, Toast.LENGTH_SHORT);
						notifyResult(1, message);
					} catch (JSONException e) {
						e.printStackTrace();
						ToastUtil.showDefaultToast(context, sessionKey, Toast.LENGTH_SHORT);
						notifyResult(1, sessionKey);
					}
					break;

				case 2:
					String userLoginMessage = msg.getData().getString(
							"message");
					ToastUtil.showDefaultToast(context, userLoginMessage, Toast.LENGTH_SHORT);
					notifyResult(1, userLoginMessage);
					break;
				case 3:
					String message = "用户登录超时";
					ToastUtil.showDefaultToast(context, message, Toast.LENGTH_SHORT);
					notifyResult(2, message);
					break;
				case 4:
					String message1 = "app验证失败";
					ToastUtil.showDefaultToast(context, message1, Toast.LENGTH_SHORT);
					notifyResult(2, message1);
					break;
				default:
					break;
				}
			}
		};
	}

	/**
	 * Lazily creates the shared instance; the constructor's Handler throws if the first calling
	 * thread has no Looper.
	 */
	public static LoginUtil getInstance() {
		if (instance == null) {
			instance = new LoginUtil();
		}
		return instance;
	}

	/**
	 * callBackHandler must be non-null, because every outcome is sent to it through notifyResult.
	 */
	public void login(Context context, String account, String password,
			Handler callBackHandler) {
		this.account = account;
		this.password = password;
		this.context = context;
		// Runs only on the first login or after a success; after a failure the old listener stays
		// registered and is reused.
		if(listener == null){
			initConnection();
		}
		BaseApplication.getInstance().setAccount(account);
		BaseApplication.getInstance().setPassword(password);
		BaseApplication.getInstance().getAccount();
		BaseApplication.getInstance().getPassword();
		callbackHandler = callBackHandler;
		if (kmsgObject.GetKMsgCurrentState() == 5) {
			LogUtils.d("Login-onCreate-isServiceRunning = true");
			connectWithCache();
		} else {
			loginToServer();
		}
	}

	private void initConnection() {
		log = ZLog.getDefaultLog(null);
		log.writeLog(TAG, "onCreate-Init");
		kmsgObject = ConnectKMsgObject.getInstance(null);

		if (listener == null) {
			listener = new ConnectListener() {

				@Override
				public void NetStateChange(int state) {
					// Only state 20 is reported, as internal code 0.
					if (state != 18 && state == 20) {
						Message msgMessage = handler.obtainMessage();
						msgMessage.what = 0;
						msgMessage.sendToTarget();
					}
				}

				@Override
				public void LoginEnd(int endType, String userName, String kid,
						String authString, String type, long ruid) {
					LogUtils.i("endType = " + endType + " ,userName = "
							+ userName + " ,kid = " + kid
							+ " , type = " + type);
					// status 1 in the JSON means success and stops listening; any other status
					// forwards the message field as code 2. A parse failure is dropped without
					// notifying the caller.
					if (endType == KMsgState.LOGIN_RETURN_SUCCESS_WITH_SECTION) {
						new KID(kid);
						try {
							JSONObject jsonObject = new JSONObject(authString);
							int status = jsonObject.getInt("status");
							String message = jsonObject.getString("message");
							if (status == 1) {
								kmsgObject
										.RemoveUIConnectListener(listener);
								listener = null;
								notifyResult(0, authString);
							} else {
								final Message msgMessage = handler
										.obtainMessage();
								Bundle bundle = new Bundle();
								bundle.putString("message", message);
								msgMessage.setData(bundle);
								msgMessage.what = 2;
								msgMessage.sendToTarget();
							}
						} catch (Exception e) {

						}
					} else if (endType == KMsgState.LOGIN_RETURN_ERROR_AUTH) {
						final Message msgMessage = handler.obtainMessage();
						Bundle bundle = new Bundle();
						bundle.putString("sessionKey", authString);
						msgMessage.setData(bundle);
						msgMessage.what = 1;
						msgMessage.sendToTarget();
					} else if (endType == KMsgState.LOGIN_RETURN_ERROR_SECTION_TIMEOUT) {
						final Message msgMessage = handler.obtainMessage();
						msgMessage.what = 3;
						msgMessage.sendToTarget();
					}
				}

				@Override
				public void KMsgStateChange(int state) {
					switch (state) {
					case KMsgState.CONNECT_ERROR_NET:
						handler.sendEmptyMessage(0);
						log.writeLog(TAG,
								"KMsgStateChange------------KMsgState.CONNECT_ERROR_NET-------");
						break;
					case KMsgState.CONNECT_ERROR_APP_VERIFY:
						final Message msgMessage = handler.obtainMessage();
						msgMessage.what = 4;
						msgMessage.sendToTarget();
						log.writeLog(
								TAG,
								"KMsgStateChange------------KMsgState.CONNECT_ERROR_APP_VERIFY-------");
						break;
					case KMsgState.CONNECT_ERROR_USER_VERIFY:
						log.writeLog(
								TAG,
								"KMsgStateChange------------KMsgState.CONNECT_ERROR_USER_VERIFY-------");
						break;
					case KMsgState.STATE_USER_VERIFY_SUCCESS:
						log.writeLog(
								"MainActivity",
								"KMsgStateChange------------KMsgState.STATE_USER_VERIFY_SUCCESS-------");
						LogUtils.i("KMsgState.STATE_USER_VERIFY_SUCCESS");
						break;
					case KMsgState.STATE_APP_SUCCESS:
						log.writeLog(
								"MainActivity",
								"KMsgStateChange------------KMsgState.STATE_APP_SUCCESS-------");
						LogUtils.i("KMsgState.STATE_APP_SUCCESS");
						// Sends the login once the connection reports app success, using the
						// storedKid fetched in loginToServer and the application KID.
						kmsgObject.loginBySection(account, storedKid, password,
								kid.toString());
						break;
					default:
						break;
					}
				}

				@Override
				public void KMsgUpgrade(int upgradeType, String url, String UpgradeNotes) {
					LogUtils.i("KMsgUpgrade=" + upgradeType + ",url=" + url);
				}

				@Override
				public void AuthEnd(boolean bSuccess, String kid) {

				}
			};
			kmsgObject.SetUIConnectListener(listener);
		}

		// The same service class name is matched later by isServiceRunning in loginToServer.
		String nameString = ImServiceHolder.getImecServiceClass().getName();
		ConnectKMsgObject.setKmsgService(context, nameString);
		kid = BaseApplication.getInstance().getKid();
		BaseApplication.getInstance().setNotifySettings();
	}

	/**
	 * 登录连接服务器
	 */
	private void loginToServer() {

		log.writeLog(TAG, "LoginServer-----");
		String serviceCls = ImServiceHolder.getImecServiceClass().getName();
		boolean serviceReady = isServiceRunning(context, serviceCls);
		int kmsgStatus = kmsgObject.GetKMsgCurrentState();
		LogUtils.i("LoginServer-----status=" + kmsgStatus);
		// A KID found here is set as the login user, so an authenticated reconnect can use it.
		if (TextUtils.isEmpty(storedKid)) {
			storedKid = kmsgObject.getStoreKid(account);
			if (storedKid != null) {
				KID myKID = new KID(storedKid);
				BaseApplication.getInstance().getKMsgSetting()
						.setLoginUser(myKID.toString(), authToken);
			}
		}
		// If the service is not running or the state is 2, reconnects with user auth required.
		// Otherwise state 5 uses the cache, state 4 sends the login directly and any other state
		// verifies the app first.
		if (!serviceReady
				|| kmsgObject.GetKMsgCurrentState() == 2) {
			log.writeLog(TAG, "isServiceRunning-false");
			BaseApplication.getInstance().getKMsgSetting()
					.setNeedAuthUser(true);
			kmsgObject.connectToServer(BaseApplication.getInstance()
					.getKMsgSetting());
		} else {
			if (kmsgObject.GetKMsgCurrentState() == 5) {
				log.writeLog(TAG, "isServiceRunning-true");
				connectWithCache();
			} else {
				if (kmsgObject.GetKMsgCurrentState() != 4) {
					kmsgObject.VerifyApp();
				} else {
					boolean sendState = kmsgObject.loginBySection(account,
							storedKid, password, kid.toString());
					// A false return means the request was not sent; only a toast is shown and
					// callbackHandler is not notified.
					if(!sendState){
						ToastUtil.showDefaultToast(context, "请求发送失败,请检查网络", Toast.LENGTH_SHORT);
					}
				}
			}
		}
	}

	/**
	 * 判断某个服务是否正在运行的方法
	 * 
	 * @param mContext
	 * @param className
	 *            是包名+服务的类名
	 * @return true代表正在运行，false代表服务没有正在运行
	 */
	public boolean isServiceRunning(Context mContext, String className) {
		boolean isRunning = false;
		ActivityManager activityManager = (ActivityManager) mContext
				.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningServiceInfo> serviceList = activityManager
				.getRunningServices(100);
		if (serviceList.size() <= 0) {
			return false;
		}
		for (int i = 0; i < serviceList.size(); i++) {
			if (serviceList.get(i).service.getClassName().equals(className) == true) {
				isRunning = true;
				break;
			}
		}
		return isRunning;
	}

	/**
	 * @description 缓存数据可用时直接完成登录，否则重新连接服务器
	 */
	private void connectWithCache() {
		if (kmsgObject != null) {
			// A usable cache finishes at once with success and a null payload. Otherwise the
			// stored KID is reloaded and an authenticated connection is started, whose result
			// arrives through the listener.
			if (kmsgObject.userCacheCanUse()) {
				finishLogin();
			} else {
				String kid = kmsgObject.getStoreKid(account);
				if (kid != null) {
					KID myKID = new KID(kid);
					BaseApplication.getInstance().getKMsgSetting()
							.setLoginUser(myKID.toString(), authToken);
				}
				BaseApplication.getInstance().getKMsgSetting()
						.setNeedAuthUser(true);
				kmsgObject.connectToServer(BaseApplication.getInstance()
						.getKMsgSetting());
			}
		}
	}

	private void finishLogin() {
		notifyResult(0, null);
		return;
	}

	public void notifyResult(int what, String authString) {
		LogUtils.i("HandlerCallback-------------------------------");
		// Cleared on every result, so a later login fetches the stored KID again.
		this.storedKid = null;
		if(what == 0){
			kmsgObject.RemoveUIConnectListener(listener);
			listener = null;
		}
		
		// obj is authString, which is null for a login finished from the cache.
		callbackHandler.obtainMessage(what, authString).sendToTarget();
	}

}
