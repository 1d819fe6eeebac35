/*
 * Holds one app's registration (app id, version, package and activity names) together with its
 * notification settings, which map to the apptable columns. Values come from the constructor,
 * setPackage and setNotifySetting, and the getters read them back.
 */
package cn.zenlatra.kmsg.storage;

/**
 * 应用描述项，用于配置每个应用的信息
 * 包括注册ID name, 版本号
 * notify配置，包括defaults, flags, smallIconId, notifystr，ringtone
 */
public class AppDescItem {
	
	private int appId;
	private int version;
	private String activityName;
	private String packageName;

	private int notifyDefaults;
	private int notifyFlags;
	private String notifyStr;
	private String ringtone;
	private int smallIconId;

	
	/**
	 * Flags come before defaults in this parameter list, so callers must keep that order or the
	 * two values are swapped.
	 */
	public void setNotifySetting(int NotifyFlags, int NotifyDefaults, int smallIconId,
			String ringone, String notifyStr) {
		this.notifyDefaults = NotifyDefaults;
		this.notifyFlags = NotifyFlags;
		this.ringtone = ringone;
		this.notifyStr = notifyStr;
		this.smallIconId = smallIconId;
	}

	/**
	 * Overwrites the package, activity and version set by the constructor; appId is left
	 * unchanged.
	 */
	public void setPackage(String pName, String aName, int ver) {
		this.packageName = pName;
		this.activityName = aName;
		this.version = ver;
	}
	
	public int getSmallIconId() {
		return smallIconId;
	}

	public int getNotifyDefaults() {
		return notifyDefaults;
	}

	public int getNotifyFlags() {
		return notifyFlags;
	}

	public String getNotifyStr() {
		return notifyStr;
	}

	public String getRingtone() {
		return ringtone;
	}

	
	public AppDescItem(int appid, int ver, String packageName, String activityName) {
		this.appId = appid;
		this.version = ver;
		this.packageName = packageName;
		this.activityName = activityName;
	}

	public int getAppId() {
		return appId;
	}

	public int getVersion() {
		return version;
	}

	public String getPackageName() {
		return packageName;
	}


	public String getNotfiyActivityName() {
		// When no activity is set, the name is derived from the package: "com.example" gives
		// "com.example.kmsg.NoftifyActivity".
		if(activityName==null || activityName.equals("")){
			return packageName+".kmsg.NoftifyActivity";
		}
		return activityName;
	}
}
