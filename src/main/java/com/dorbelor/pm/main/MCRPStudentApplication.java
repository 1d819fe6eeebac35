/*
 * Application singleton that holds the logged-in student's session state and exposes it to the
 * rest of the app: session key, user and school ids, dcode, server time and student-ID login
 * details. Most values sit in a field backed by a preferences entry: setters write both, and
 * getters read the preference only while the field still holds its "unset" value (-1, empty or
 * null). onLoginEnd fills this state from the login payload, while clearSession, logout and
 * onForcedOffline empty it and drop the cached per-user and shared DbUtils handles. It also
 * receives location fixes, polls the newest school notice into EventBus, and keeps search history
 * and user info in the per-user database.
 */
package com.dorbelor.pm.main;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import de.greenrobot.event.EventBus;

import cn.zenlatra.base.BaseApplication;
import cn.zenlatra.login.ImServiceHolder;
import cn.zenlatra.media.FileHelper;
import cn.zenlatra.media.LocationHelper;
import cn.zenlatra.media.MediaManager;
import cn.zenlatra.media.PreferenceHelper;
import cn.zenlatra.kmsg.data.KID;

import com.alibaba.fastjson.JSON;
import com.baidu.location.BDLocation;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.pelnodor.mcrp_student.R;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.util.LogUtils;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.dorbelor.pm.util.ApiClient;
import com.dorbelor.pm.util.AppInitializer;
import com.dorbelor.pm.util.ImageOptions;
import com.dorbelor.pm.util.TaskRunner;
import com.dorbelor.pm.models.Group;
import com.dorbelor.pm.models.JsonResultSchoolMessage;
import com.dorbelor.pm.models.NewUserInfo;
import com.dorbelor.pm.models.OauthPlatformInfo;
import com.dorbelor.pm.models.SchoolMessage;
import com.dorbelor.pm.models.SearchRecord;
import com.dorbelor.pm.service.NoticeService;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONObject;

public class MCRPStudentApplication extends BaseApplication{

	/**
	 * Opened lazily by getUserDb against the current user's id; it stays bound to that file until
	 * resetDbs nulls it.
	 */
	private static DbUtils userDbManager;

	private static DbUtils appDbManager;

	/**
	 * Empty means not yet known; getStoreKid then asks the message connection for its current
	 * store kid.
	 */
	private String storeKid;// 存储id

	/**
	 * Static so the static getCurrentUserId and getUserDb can read it; -1 means "load from
	 * preferences on next read".
	 */
	private static long cachedUserId = -1;// 当前个人用户的userId

	private static long cachedSchoolUserId = -1;// 当前用户对应的学校userId

	/**
	 * Set only from onLoginEnd; getMyKid uses it only when it is positive.
	 */
	private long ruid;// 登录返回的ruid

	/**
	 * Read and cleared only by LocationListener; while true, the next non-null fix is stored
	 * whatever its location type.
	 */
	private boolean locationPending = false;
	public LocationListener locationListener = new LocationListener();

	private NewUserInfo userInfo;

	private static MCRPStudentApplication instance; // 单例

	/**
	 * Set true by onLoginEnd on a successful login and false by onNetConnected.
	 */
	private boolean connected = false;

	private boolean onceLogin = false;

	/**
	 * Empty string is the "not loaded" marker checked by getSessionKey.
	 */
	private String sessionKey = "";

	/**
	 * -1 makes getCommunicationId fetch the value from the message connection on first use.
	 */
	private long communicationId = -1;

	private String studentIdAccount; // 学号登录时的学号
	private String studentIdPwd; // 学号登录时的密码
	private String dcode; // 学号登录时所对应的dcode
	private long schoolId = -1;// 用户所属学校的ID

	private String schoolName; // 学生用户的学校
	/**
	 * Unlike the other profile fields this one is kept only in memory, so it is empty again after
	 * a restart until the next login.
	 */
	private String subjectName = ""; // 学生用户的学科

	private String httpServerApi = "";

	public String getHttpServerApi() {
		// An empty result is not cached as a value, so the config is read again on every call
		// until it yields a non-empty string.
		if (TextUtils.isEmpty(httpServerApi)) {
			httpServerApi = AppInitializer.getConfigValue("Http_Server_API");
		}
		return httpServerApi;
	}

	/**
	 * 请求初始化信息,获取schoolId , userId , serverTime
	 */
	public void requestInitInfo() {
		// Uses the cached user id and session key, so it only makes sense after onLoginEnd or a
		// restored session.
		ApiClient.getInstance().getInitInfo(getCurrentUserId(), getSessionKey(), new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException arg0, String arg1) {
				LogUtils.e("getinitInfo失败");
			}

			@Override
			public void onSuccess(ResponseInfo<String> arg0) {
				LogUtils.e(arg0.result);
				try {
					JSONObject object = new JSONObject(arg0.result);
					int status = object.getInt("status");
					// Any status other than 1 leaves the stored values untouched; a missing field
					// throws inside the try and is only printed.
					if (status == 1) {
						JSONObject jsonObject = object.getJSONObject("data");
						long schoolId = jsonObject.getLong("schoolId");
						long userId = jsonObject.getLong("userId");
						String serverTime = jsonObject.getString("serverTime");
						setSchoolId(schoolId);
						// setSchoolUserId ignores -1, so a server userId of -1 keeps the previous
						// school user id.
						setSchoolUserId(userId);
						setServerTime(serverTime);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

		});
	}

	/**
	 * 请求最近一次通知接口
	 */
	public void requestRecentNotices() {
		// Stored per user id; -1 is treated below as "no notice seen yet".
		final int recentId = PreferenceHelper.getInt(this.getApplicationContext(), "recent_notice_id" + getCurrentUserId());
		ApiClient.getInstance().getMessageList(getCurrentUserId(), MCRPStudentApplication.getInstance().getSessionKey(),
				MCRPStudentApplication.getInstance().getSchoolId(), 1, 1, new RequestCallBack<String>() {

					@Override
					public void onSuccess(ResponseInfo<String> arg0) {
						LogUtils.i(arg0.result);
						try {
							final JsonResultSchoolMessage jsonResult = JSON.parseObject(arg0.result,
									JsonResultSchoolMessage.class);
							jsonResult.getData().getTotal();
							if (jsonResult.getStatus().equals("1")) {
								// Only the first entry of the returned list is examined.
								List<SchoolMessage> temp = jsonResult.getData().getList();
								if (temp != null && temp.size() > 0) {
									final SchoolMessage msg = temp.get(0);
									int id = temp.get(0).getId();
									// Example: stored id 40 and first id 42 set the new-notice
									// flag, store 42 and post both events; a later call that sees
									// 42 again takes the else branch.
									if (recentId == -1 || id > recentId) {
										PreferenceHelper.putBoolean(MCRPStudentApplication.this.getApplicationContext(),
												"is_new_notice" + MCRPStudentApplication.getCurrentUserId(), true);
										PreferenceHelper.putInt(MCRPStudentApplication.this.getApplicationContext(),
												"recent_notice_id" + MCRPStudentApplication.getCurrentUserId(), id);
										// Posting goes through TaskRunner rather than straight
										// from the HTTP callback.
										TaskRunner.execute(new Runnable() {

											@Override
											public void run() {
												EventBus.getDefault().post(msg);
												EventBus.getDefault().post("newnotice");
											}
										});
									} else {
										TaskRunner.execute(new Runnable() {

											@Override
											public void run() {
												EventBus.getDefault().post(msg);
												// The "newnotice" event is repeated only while the
												// per-user flag set above is still true.
												if (PreferenceHelper.getBoolean(MCRPStudentApplication.this
														.getApplicationContext(), "is_new_notice"
														+ MCRPStudentApplication.getCurrentUserId()))
													EventBus.getDefault().post("newnotice");
											}
										});
									}
								}
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(HttpException arg0, String arg1) {
						LogUtils.e(arg1);
					}
				});
	}

	private String serverTime = ""; // 服务器时间

	public String getServerTime() {
		if (TextUtils.isEmpty(serverTime)) {
			// Falls back to the last time saved by setServerTime; stays empty if none was ever
			// saved.
			serverTime = getPreferences().getString("serverTime", serverTime);
		}
		return serverTime;
	}

	public void setServerTime(String serverTime) {
		// Written to preferences before the field, so getServerTime returns it even after a
		// restart.
		getPreferences().edit().putString("serverTime", serverTime).commit();
		this.serverTime = serverTime;
	}

	public void setSchoolId(long schoolId) {
		getPreferences().edit().putLong("schoolId", schoolId).commit();
		this.schoolId = schoolId;
	}

	public long getSchoolId() {
		// With nothing stored the school id defaults to 1, not -1, so after the first read the
		// field is no longer -1 and preferences are not consulted again.
		if (schoolId == -1)
			schoolId = getPreferences().getLong("schoolId", 1);
		return schoolId;
	}

	/**
	 * Only read through getPendingCount.
	 */
	private int pendingCount = 0;

	/**
	 * 网络出错时的回调函数
	 */
	@Override
	public void onNetConnected() {
		super.onNetConnected();
		// The flag stays false until onLoginEnd sets it back; receivers of "NetWorkErrorAction"
		// get no extras.
		setConnected(false);
		Intent intent = new Intent();
		intent.setAction("NetWorkErrorAction");
		sendBroadcast(intent);
	}

	/**
	 * Resets the in-memory markers so every lazy getter reloads, and removes the matching
	 * preference entries so the reload finds nothing.
	 */
	public void clearSession() {
		this.sessionKey = "";
		this.communicationId = -1;
		// The static id is reset too, so the static getters also see the session as gone.
		this.cachedUserId = -1;
		this.userInfo = null;
		this.schoolId = -1;
		getPreferences().edit().remove("userinfo_sessionKey").remove("userinfo_id")
				.remove("schoolId").commit();
		// Each non-empty stored student-ID credential is passed to FileHelper.clear; the
		// preferences holding them are kept.
		if (!TextUtils.isEmpty(getStudentIdPwd()))
			FileHelper.clear(getApplicationContext(), getStudentIdPwd());
		if (!TextUtils.isEmpty(getStudentIdAccount()))
			FileHelper.clear(getApplicationContext(), getStudentIdAccount());
	}

	@Override
	public void onCreate() {
		// AppInitializer runs before the base class starts; getHttpServerApi later reads its
		// config values.
		AppInitializer.initialize(this);
		super.onCreate();
		LocationHelper.setLocationCallback(locationListener);
		// getUserDb and getAppDb pass this static field to DbUtils, so they need onCreate to have
		// run.
		instance = this;
		ImServiceHolder.init(this,MCRPStudentService.class);
	}

	/**
	 * 获取全局实例化对象
	 */
	public synchronized static MCRPStudentApplication getInstance() {
		if (instance == null) {
			// Only reached before onCreate has set the instance.
			instance = new MCRPStudentApplication();
		}
		return instance;
	}

	/**
	 * 每个用户的db
	 */
	public static DbUtils getUserDb() {
		if (userDbManager == null) {
			// The file is named after the user id, e.g. user 1024 opens "1024.db" with schema
			// version 6.
			userDbManager = DbUtils.create(
					instance,
					MCRPStudentApplication.getCurrentUserId() + ".db", 6, null);
			userDbManager.configAllowTransaction(true);
			userDbManager.configDebug(true);
		}
		return userDbManager;
	}

	/**
	 * 公共db
	 */
	public static DbUtils getAppDb() {
		if (appDbManager == null) {
			// Shared across users; logout clears OAuth platform rows from it.
			appDbManager = DbUtils.create(
					instance, "app.db", 6, null);
			appDbManager.configAllowTransaction(true);
			appDbManager.configDebug(true);
		}
		return appDbManager;
	}

	public static void resetDbs() {
		// Handles are only dropped, so the next getUserDb or getAppDb call opens a fresh one using
		// the user id at that moment.
		if (userDbManager != null) {
			userDbManager = null;
		}

		if (appDbManager != null) {
			appDbManager = null;
		}
	}
	/**
	 * 定位响应处理类
	 * 
	 */
	public class LocationListener implements LocationHelper.LocationCallback {

		@Override
		public void onLocation(BDLocation location) {
			// Null fixes are ignored in both modes.
			if (location != null) {
				if (locationPending) {
					// Cleared first so only one fix is taken in this mode; later fixes go through
					// the type check below.
					locationPending = false;
					getPreferences()
							.edit()
							.putString("location_lat",
									"" + location.getLatitude()).commit();
					getPreferences()
							.edit()
							.putString("location_lng",
									"" + location.getLongitude()).commit();
					getPreferences()
							.edit()
							.putString("location_province",
									location.getProvince()).commit();
					getPreferences()
							.edit()
							.putString("location_city", location.getCity())
							.commit();
				} else {
					// Without a pending request only GPS and network fixes are stored; other fix
					// types are dropped.
					if (location.getLocType() == BDLocation.TypeGpsLocation
							|| location.getLocType() == BDLocation.TypeNetWorkLocation) {

						getPreferences()
								.edit()
								.putString("location_lat",
										"" + location.getLatitude()).commit();
						getPreferences()
								.edit()
								.putString("location_lng",
										"" + location.getLongitude()).commit();
						getPreferences()
								.edit()
								.putString("location_province",
										location.getProvince()).commit();
						getPreferences()
								.edit()
								.putString("location_city", location.getCity())
								.commit();

						LogUtils.e("BaseApplication-ption.getScanSpan()="
								+ LocationHelper.getClientOption().getScanSpan());
						// 定位成功后把扫描间隔放宽到一分钟
						if (LocationHelper.getClientOption().getScanSpan() == -1 ||
								LocationHelper.getClientOption().getScanSpan() == 5000) {
							LocationHelper.getClientOption().setScanSpan(60 * 1000);
						}
					}
				}
			}
		}
	}

	public void applyLeftTransition(Activity context) {
		context.overridePendingTransition(R.anim.push_left_in,
				R.anim.push_left_out);
	}

	public void applyRightTransition(Activity context) {
		context.overridePendingTransition(R.anim.push_right_in,
				R.anim.push_right_out);
	}

	public void setRuid(long ruid) {
		this.ruid = ruid;
	}

	/**
	 * Reloaded from preferences whenever empty, so clearing the field alone is not enough to end a
	 * session.
	 */
	public String getSessionKey() {
		if (TextUtils.isEmpty(sessionKey)) {
			sessionKey = getPreferences().getString("userinfo_sessionKey",
					sessionKey);
		}
		return sessionKey;
	}

	public void setSessionKey(String sessionKey) {
		// Field and preferences are both updated so a restart restores the same key.
		LogUtils.e("当前的用户的sessionKey已更新");
		this.sessionKey = sessionKey;
		getPreferences().edit().putString("userinfo_sessionKey", sessionKey)
				.commit();
	}

	public String getStoreKid() {
		if (TextUtils.isEmpty(storeKid)) {
			// Once filled the value is cached; it changes only through setStoreKid.
			storeKid = getConnectKMsgObject().getCurrentStoreKid();
		}
		return this.storeKid;
	}

	public void setStoreKid(String userKid) {
		this.storeKid = userKid;
	}

	public int getPendingCount() {
		return pendingCount;
	}

	public long getCommunicationId() {
		if (this.communicationId == -1) {
			this.communicationId = getConnectKMsgObject()
					.getCurrentCommunicationId();
		}
		return this.communicationId;
	}

	/**
	 * 获取当前userId
	 */
	public static long getCurrentUserId() {
		// With nothing stored the default is the current -1, so callers get -1 for "no user".
		if (cachedUserId == -1) {
			cachedUserId = MCRPStudentApplication.getInstance()
					.getPreferences().getLong("userinfo_id", cachedUserId);
		}

		return cachedUserId;
	}

	/**
	 * 设置当前用户Id
	 */
	public void setUserId(long userId) {
		// A value of -1 is ignored and the previous id stays, so this cannot be used to clear the
		// user.
		if (userId != -1) {
			cachedUserId = userId;
			MCRPStudentApplication.getInstance().getPreferences().edit()
					.putLong("userinfo_id", cachedUserId).commit();
		}
	}

	public static long getSchoolUserId() {
		if (cachedSchoolUserId == -1) {
			// Same lazy scheme as getCurrentUserId, but under its own preference key.
			cachedSchoolUserId = MCRPStudentApplication.getInstance()
					.getPreferences().getLong("School_User_Id", cachedSchoolUserId);
		}
		return cachedSchoolUserId;
	}

	public void setSchoolUserId(long userId) {
		if (userId != -1) {
			cachedSchoolUserId = userId;
			MCRPStudentApplication.getInstance().getPreferences().edit()
					.putLong("School_User_Id", cachedSchoolUserId).commit();
		}
	}

	/**
	 * 获取学生端的appId
	 */
	public int getStudentAppId() {
		// Parsed from the connection's store kid on every call; nothing is cached.
		KID kid = new KID(getConnectKMsgObject().getCurrentStoreKid());
		return kid.getAppId4();
	}

	/**
	 * 获取当前连接状态
	 */
	public boolean isConnected() {
		return this.connected;
	}

	public void setConnected(boolean isConnected) {
		this.connected = isConnected;
	}

	public boolean isOnceLogin() {
		return this.onceLogin;
	}

	public void setOnceLogin(boolean isOnceLogin) {
		this.onceLogin = isOnceLogin;
	}

	public KID getMyKid() {
		// A ruid of zero or less, for example before login, yields a KID with uid 0.
		if (this.ruid > 0) {
			return new KID(getAppId(), ruid, (short) 0);
		} else {
			return new KID(getAppId(), 0, (short) 0);
		}
	}

	public DisplayImageOptions getHeadBgOptions() {
		return ImageOptions.roundedOptions(R.drawable.image_common_head_bg,
				false);
	}

	public DisplayImageOptions getHeadFilletOptions() {
		return ImageOptions.roundedOptions(R.drawable.image_common_head_fillet,
				true);
	}

	public DisplayImageOptions getDefaultPicOptions() {

		return ImageOptions
				.layoutOptions(R.drawable.image_common_default_pics_bg);

	}

	/**
	 * 保存搜索关键字
	 * 
	 * @param searchKey
	 *            关键字
	 */
	public void saveSearchKey(String searchKey) {
		try {
			// Every stored record is loaded and scanned linearly; the history is not capped in
			// size.
			List<SearchRecord> searchSecordList = getUserDb().findAll(
					Selector.from(SearchRecord.class));
			if (searchSecordList == null || searchSecordList.size() == 0) {
				SearchRecord searchSecord = new SearchRecord();
				searchSecord.setSearchKey(searchKey);
				getUserDb().save(searchSecord);
			} else {
				int i;
				for (i = 0; i < searchSecordList.size(); i++) {
					// searchKey must be non-null once records exist, since equals is called on it.
					if (searchKey.equals(searchSecordList.get(i).getSearchKey())) {
						break;
					}
				}
				// The loop ran to the end without a match, so the key is new; an existing key is
				// not saved twice.
				if (i == searchSecordList.size()) {
					SearchRecord searchSecord = new SearchRecord();
					searchSecord.setSearchKey(searchKey);
					getUserDb().save(searchSecord);
				}
			}

		} catch (DbException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 获得个人基本信息
	 */
	public NewUserInfo getUserInfo() {
		if (userInfo == null) {
			try {
				// Matches the stored row by the current user id in the "ownerid" column.
				userInfo = getUserDb().findFirst(
						Selector.from(NewUserInfo.class).where("ownerid", "=",
								getCurrentUserId()));
			} catch (DbException e) {
				e.printStackTrace();
			}

			if (userInfo == null) {
				// A blank object is cached when no row exists, so callers never get null and later
				// calls return the same object until saveUserInfo or clearSession replaces it.
				userInfo = new NewUserInfo();
			}
		}

		return userInfo;
	}

	public void setUserInfo(NewUserInfo newUserInfo) {
		// Null is ignored, keeping the current user info.
		if (newUserInfo != null) {
			saveUserInfo(newUserInfo);
		}
	}

	public void saveUserInfo(NewUserInfo mNewUserInfo) {
		try {
			NewUserInfo mDBNewUserInfo = getUserDb().findFirst(
					Selector.from(NewUserInfo.class).where("ownerId", "=",
							mNewUserInfo.getOwnerid()));
			if (mDBNewUserInfo == null) {
				getUserDb().save(mNewUserInfo);
			} else {
				// Copying the existing row's _id makes saveOrUpdate overwrite that row instead of
				// adding a second row for the same owner.
				mNewUserInfo.set_id(mDBNewUserInfo.get_id());
				getUserDb().saveOrUpdate(mNewUserInfo);
			}
		} catch (DbException e) {
			e.printStackTrace();
		}
		// The cache is replaced even when the database write failed.
		userInfo = mNewUserInfo;
	}

	/**
	 * 重写父类中的 -- 当用户设备的登录用户被强制下线时功能的处理:包括数据库
	 */
	@Override
	public void onForcedOffline() {
		super.onForcedOffline();
		Intent intent = new Intent();
		// Receivers are told before the databases and session are dropped.
		intent.setAction("StudentForcedOfflineCome");
		sendBroadcast(intent);
		// Handles go first, then the session, so the next getUserDb reopens under whatever user id
		// is set afterwards.
		resetDbs();
		clearSession();
	}

	/**
	 * 当群组被删除处理的功能
	 * 
	 * @param appId
	 *            服务器端为这个组分配的appId
	 * @param groupId
	 *            群组的id
	 * @param groupMaster
	 *            组长的uid
	 * @param deletedUid
	 *            被删除的群员的uid
	 */
	@Override
	public void onDelGroupMember(int appId, int groupId, long groupMaster,
			long deletedUid) {
		super.onDelGroupMember(appId, groupId, groupMaster, deletedUid);
		Group group = null;
		try {
			// The group row is read before deletion so its name can still be sent in the broadcast
			// below.
			group = getUserDb().findFirst(
					Selector.from(Group.class).where("id", "=", groupId));
			if (group != null) {
				getUserDb().delete(group);
			}
		} catch (DbException e) {
			e.printStackTrace();
		}
		// 关闭聊天界面的广播
		Intent intent1 = new Intent();
		intent1.setAction("CloseChatAction");
		intent1.putExtra("groupId", groupId);
		sendBroadcast(intent1);

		// 群成员被删除的广播
		Intent intent = new Intent();
		// If no stored group matched, the broadcast is sent without a "groupName" extra.
		if (group != null) {
			intent.putExtra("groupName", group.getName());
		}
		intent.setAction("DelGroupMemberCome");
		sendBroadcast(intent);
	}

	/**
	 * 当用户登录成功之后进行的一些操作 主要功能： 1.刷新用户的session信息，和生存KID信息
	 */
	@Override
	public void onLoginEnd(String account, String kid, String payload,
			String type, long ruid) {
		super.onLoginEnd(account, kid, payload, type, ruid);
		KID tKid = new KID(kid);
		try {
			JSONObject json = new JSONObject(payload);
			int status = json.getInt("status");
			String message = json.optString("message");
			JSONObject authJson = json.getJSONObject("data");
			// getLong and getString throw when "ownerid" or "session" is missing, so nothing below
			// is stored in that case.
			long userId = authJson.getLong("ownerid");
			String session = authJson.getString("session");
			String dcode = authJson.optString("dcode");
			int fromType = authJson.optInt("fromtype");
			String schoolName = authJson.optString("schoolName");
			String subjectName = authJson.optString("subjectName");
			// fromtype is saved whenever present, even if the status is not 1.
			if (authJson.has("fromtype"))
				getPreferences().edit().putInt("fromtype", fromType).commit();
			// Only status 1 updates the session; the store kid, key, user id, dcode and ruid are
			// set before "ConnectedAction" is broadcast so receivers see the new values.
			if (status == 1) {
				setStoreKid(kid);
				setSessionKey(session);
				setUserId(userId);
				setDcode(dcode);
				setRuid(ruid);
				setConnected(true);
				setSchoolName(schoolName);
				setSubjectName(
						subjectName);
				Intent intentSchool = new Intent();
				intentSchool.setAction("ConnectedAction");
				sendBroadcast(intentSchool);
			}

		} catch (Exception s) {
			s.printStackTrace();
		}

	}

	/**
	 * 清空用户信息,且重置db
	 * 
	 * @param isCleanData
	 *            是否同时清除第三方登录信息
	 */
	public void logout(boolean isCleanData) {
		// Background notices stop first so none arrive for the user being logged out.
		stopService(new Intent(getApplicationContext(), NoticeService.class));
		if (isCleanData) {
			// Third-party login data is removed only on request: both the preference and every
			// OauthPlatformInfo row in the shared database.
			getPreferences().edit().remove("OauthPlatform").commit();
			try {
				getAppDb().deleteAll(OauthPlatformInfo.class);
			} catch (DbException e) {
				e.printStackTrace();
			}
		}
		// The message connection logs out before local state goes, while getConnectKMsgObject
		// still refers to this session.
		getConnectKMsgObject().LogOut();
		clearSession();
		// clearSession removed "userinfo_id", so until setUserId runs again getUserDb would open
		// "-1.db".
		MCRPStudentApplication.resetDbs();
		MediaManager.getInstance().stop();
		AddFriendManager.getInstance().release();
	}

	public String getDcode() {
		if (TextUtils.isEmpty(dcode)) {
			// The "" default means a missing entry reads again on each call.
			dcode = getPreferences().getString("userinfo_dcode", "");
		}
		return dcode;
	}

	public void setDcode(String dcode) {
		getPreferences().edit().putString("userinfo_dcode", dcode).commit();
		this.dcode = dcode;
	}

	public String getSchoolName() {
		// Null, not empty, is the "not loaded" marker here, so a stored empty name is cached and
		// not read again.
		if (schoolName == null) {
			schoolName = getPreferences().getString("School_Name", "");
		}
		return schoolName;
	}

	public void setSchoolName(String schoolName) {
		this.schoolName = schoolName;
		getPreferences().edit().putString("School_Name", schoolName).commit();
	}

	public String getStudentIdAccount() {
		// Read once when null; clearSession does not reset this field.
		if (studentIdAccount == null) {
			studentIdAccount = getPreferences().getString(
					"Student_Id_Account", "");
		}
		return studentIdAccount;
	}

	public void setStudentIdAccount(String studentIdAccount) {
		this.studentIdAccount = studentIdAccount;
		getPreferences().edit()
				.putString("Student_Id_Account", studentIdAccount).commit();
	}

	public String getStudentIdPwd() {
		// Same null-based lazy load as the account; the value is kept in preferences in plain
		// form.
		if (studentIdPwd == null) {
			studentIdPwd = getPreferences().getString("Student_Id_Pwd", "");
		}
		return studentIdPwd;
	}

	public void setStudentIdPwd(String studentIdPwd) {
		this.studentIdPwd = studentIdPwd;
		getPreferences().edit().putString("Student_Id_Pwd", studentIdPwd)
				.commit();
	}

	public String getSubjectName() {
		return subjectName;
	}

	public void setSubjectName(String subjectName) {
		this.subjectName = subjectName;
	}

	public String chatBackgroundKey(long ownerId, String contactKid,
			long contactGroupId) {
		// Example: owner 7, contact "k", group 3 gives "ChatBackground_7_k_3".
		return "ChatBackground_" + ownerId + "_" + contactKid + "_"
				+ contactGroupId;
	}

	public String chatBackgroundKeyPrefix(long ownerId) {
		return "ChatBackground_" + ownerId;
	}

	public String chatBackgroundPublicKey(long ownerId) {
		// Names the preference entry that holds the set of per-contact keys for one owner.
		return "ChatBackgroundIsPublic_" + ownerId;
	}

	/**
	 * 保存聊天背景的key到Preference当中去
	 * 
	 * @param ownerId
	 * @param contactKid
	 * @param contactGroupId
	 */
	public void saveChatBackgroundKey(long ownerId, String contactKid,
			int contactGroupId) {
		// A missing set starts empty; the int group id is widened to long when the key is built.
		Set<String> chatBackgroundKeys = PreferenceHelper.getStringSet(
				getPreferences(), chatBackgroundPublicKey(ownerId), null);
		if (chatBackgroundKeys == null) {
			chatBackgroundKeys = new HashSet<String>();
		}
		// Adding an existing key leaves the set unchanged, so repeated calls store it once.
		chatBackgroundKeys.add(chatBackgroundKey(ownerId, contactKid,
				contactGroupId));
		PreferenceHelper
				.putStringSet(getPreferences().edit(),
						chatBackgroundPublicKey(ownerId), chatBackgroundKeys)
				.commit();
	}
}
