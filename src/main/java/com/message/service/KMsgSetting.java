/*
 * Parcelable bundle of the settings an app uses to connect: app signature text and version, packed
 * app id, optional connect app id, login user and notification options. Values travel between
 * processes through writeToParcel and the private Parcel constructor, which must handle the same
 * fields in the same order. Getters derive the app id and company id from appId4.
 */
package com.message.service;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 应用连接 kmsg 服务的设置：应用签名、appId4（公司 id 左移 10 位 | 应用 id）、登录用户、通知设置
 */
public class KMsgSetting implements Parcelable {
	private String appAuthText;
	private int authTextVersion;
	private int appId4;
	private int connectAppId;
	/**
	 * These string fields default to empty. authUser and userAuthText stay null until setLoginUser
	 * is called.
	 */
	private String packageCRC = "";
	private boolean needAuthUser;
	private String authUser;
	private String userAuthText;
	private String notifyActivity = "";
	private int notifyFlags;
	private int notifyDefaults;
	private int smallIconId;
	private String notifyStr = "";
	private String ringtone = "";

	/**
	 * Same as the four-argument form with connectAppId set to 0.
	 */
	public KMsgSetting(String appAuthText, int authTextVersion, int appId4) {
		this(appAuthText, authTextVersion, appId4, 0);
	}

	public KMsgSetting(String appAuthText, int authTextVersion, int appId4, int connectAppId) {
		setSettingItem(appAuthText, authTextVersion, appId4);
		this.connectAppId = connectAppId;
	}

	/**
	 * Fields are read in exactly the order writeToParcel writes them. Adding or moving a field
	 * means changing both methods at the same position, or every later field is misread.
	 */
	private KMsgSetting(Parcel in) {
		appAuthText = in.readString();
		authTextVersion = in.readInt();
		appId4 = in.readInt();
		connectAppId = in.readInt();
		packageCRC = in.readString();
		// The boolean travels as an int, where any nonzero value reads as true.
		needAuthUser = in.readInt() != 0;
		authUser = in.readString();
		userAuthText = in.readString();
		notifyActivity = in.readString();
		notifyFlags = in.readInt();
		notifyDefaults = in.readInt();
		smallIconId = in.readInt();
		notifyStr = in.readString();
		ringtone = in.readString();
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(appAuthText);
		dest.writeInt(authTextVersion);
		dest.writeInt(appId4);
		dest.writeInt(connectAppId);
		dest.writeString(packageCRC);
		dest.writeInt(needAuthUser ? 1 : 0);
		dest.writeString(authUser);
		dest.writeString(userAuthText);
		dest.writeString(notifyActivity);
		dest.writeInt(notifyFlags);
		dest.writeInt(notifyDefaults);
		dest.writeInt(smallIconId);
		dest.writeString(notifyStr);
		dest.writeString(ringtone);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * Parcel readers such as the Stub classes use this creator to rebuild a setting from a parcel.
	 */
	public static final Parcelable.Creator<KMsgSetting> CREATOR = new Parcelable.Creator<KMsgSetting>() {
		@Override
		public KMsgSetting createFromParcel(Parcel source) {
			return new KMsgSetting(source);
		}

		@Override
		public KMsgSetting[] newArray(int size) {
			return new KMsgSetting[size];
		}
	};

	/**
	 * Only these three fields change. connectAppId, the login user and the notification settings
	 * keep their values.
	 */
	public void setSettingItem(String appAuthText, int authTextVersion, int appId4) {
		this.appAuthText = appAuthText;
		this.authTextVersion = authTextVersion;
		this.appId4 = appId4;
	}

	public String getAppAuthText() {
		return appAuthText;
	}

	public int getAuthTextVersion() {
		return authTextVersion;
	}

	public int getAppId4() {
		return appId4;
	}

	public int getAppId() {
		// Low 10 bits. For example, appId4 = (5 << 10) | 7 = 5127, and 5127 & 0x3FF = 7.
		return appId4 & 0x3FF;
	}

	public int getCommpanyId() {
		// Arithmetic shift, so for the same 5127, 5127 >> 10 = 5. A negative appId4 gives a
		// negative company id.
		return appId4 >> 10;
	}

	public int getConnectAppId() {
		return connectAppId;
	}

	public String getPackageCRC() {
		return packageCRC;
	}

	public boolean getNeedAuthUser() {
		return needAuthUser;
	}

	public void setNeedAuthUser(boolean need) {
		needAuthUser = need;
	}

	/**
	 * The kid is stored as authUser, paired with its auth text.
	 */
	public void setLoginUser(String kid, String auth) {
		authUser = kid;
		userAuthText = auth;
	}

	public String getAuthUser() {
		return authUser;
	}

	public String getUserAuthText() {
		return userAuthText;
	}

	public void setNotifySetting(int flags, int defaults, int smallIconId, String notifyStr, String ringtone) {
		notifyFlags = flags;
		notifyDefaults = defaults;
		this.smallIconId = smallIconId;
		this.notifyStr = notifyStr;
		this.ringtone = ringtone;
	}

	public String getNotifyActivity() {
		return notifyActivity;
	}

	public int getNotifyFlags() {
		return notifyFlags;
	}

	public int getNotifyDefaults() {
		return notifyDefaults;
	}

	public int getSmallIconId() {
		return smallIconId;
	}

	public String getNotifyStr() {
		return notifyStr;
	}

	public String getRingtone() {
		return ringtone;
	}
}
