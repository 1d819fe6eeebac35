/*
 * Bundles signature, company and app ids, connection id and time, package name, a crc string, two
 * flags and notification settings into one Parcelable. writeToParcel and the private Parcel
 * constructor share one field order. The notification text, ringtone and activity are handled by
 * neither parcel method, so they stay in the local object and arrive null on the other side.
 * getAppId4 packs the company and app ids into one int.
 */
package cn.zenlatra.kmsg.service;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

/**
 * 服务注册信息
 */

public class RegServiceObject implements Parcelable{
	
	public static final Parcelable.Creator<RegServiceObject> CREATOR = new Parcelable.Creator<RegServiceObject>(){
		@Override
		public RegServiceObject createFromParcel(Parcel source) {
			return new RegServiceObject(source);
		}

		@Override
		public RegServiceObject[] newArray(int size) {
			return new RegServiceObject[size];
		}
	};
	
	private String signText; // 签名文字
	private int signVersion; // 签名版本
	private int commpanyId; // 公司id
	private int appId; // 应用id
	private int connectAppId; // 应用连接id
	private long connectTime; // 连接时间
	private String packageName;
	private String crc;
	private boolean msgNeedCheckUser; // 消息是否需要用户校验
	private boolean usePushLib;
	
	private int notifyFlags;
	private int notifyDefaults;
	private String notifyStr;
	private String ringtone;
	private String notifyActivity;
	private int smallIconId;
	/**
	 * Builds a multi-line dump with one name:value pair per line for logging; smallIconId is left
	 * out.
	 */
	@Override
	public String toString(){
		StringBuffer sBuf = new StringBuffer();
		sBuf.append("mSignText:" + signText + "\n");  
		sBuf.append("mPackageName:" + packageName + "\n");
		sBuf.append("mCRC:" + crc + "\n");       
		sBuf.append("mSignVersion:" + signVersion + "\n");
		sBuf.append("mConnectTime:" + connectTime + "\n");
		sBuf.append("mAppId:" + appId + "\n");
		sBuf.append("connectAppId:" + connectAppId + "\n");
		sBuf.append("mbMsgNeedCheckUser:" + msgNeedCheckUser + "\n");  
		sBuf.append("mbPushLib:" +usePushLib+"\n");
		sBuf.append("mCommpanyId:" + commpanyId + "\n");
		sBuf.append("NotfiyFlags:" + notifyFlags + "\n");
		sBuf.append("NotfiyDefaults:" + notifyDefaults + "\n");
		sBuf.append("notifyStr:" + notifyStr + "\n");
		sBuf.append("activity:" + notifyActivity + "\n");
		sBuf.append("ringtone:" + ringtone + "\n");
		return sBuf.toString();
	}
	
	/**
	 * Reads in the order writeToParcel writes: four ints and a long, then three strings, then
	 * booleans stored as ints where any non-zero value means true, then the notification ints.
	 */
	private RegServiceObject(Parcel in){
		signVersion = in.readInt();
		commpanyId = in.readInt();
		appId = in.readInt();
		connectAppId = in.readInt();
		connectTime = in.readLong();
		signText = in.readString();
		packageName = in.readString();
		crc = in.readString();
		msgNeedCheckUser = in.readInt() == 0 ? false : true;
		usePushLib = in.readInt() == 0 ? false : true;
		notifyFlags = in.readInt();
		notifyDefaults = in.readInt();
		smallIconId = in.readInt();
		Log.d("RegServiceObject","RegServiceObject = "+msgNeedCheckUser + " push"+usePushLib);
	}
	
	public void setNotifyActivity( String activity ){
		notifyActivity = activity;
	}
	
	/**
	 * Sets the notification values in one call; of these, only flags, defaults and smallIconId
	 * survive a parcel round trip.
	 */
	public void setNotifySetting( int flags, int defaults, int smallIconId,String notifyStr, String ringtone){
		notifyFlags = flags;
		notifyDefaults = defaults;
		this.notifyStr = notifyStr;
		this.ringtone = ringtone;
		this.smallIconId = smallIconId;
	}
	
	public int getSmallIconId(){
		return smallIconId;
	}
	
	public int getNotifyFlags(){
		return notifyFlags;
	}
	
	public int getNotifyDefaults(){
		return notifyDefaults;
	}
	
	public String getNotifyStr(){
		return notifyStr;
	}
	
	public String getRingtone(){
		return ringtone;
	}
	
	public String getNotifyActivity(){
		return notifyActivity;
	}
	
	public void setMsgNeedCheckUser( boolean chk ){
		msgNeedCheckUser = chk;
	}
	
	public boolean isMsgNeedCheckUser(){
		return msgNeedCheckUser;
	}
	
	public void setUsePushLib( boolean push ){
		usePushLib = push;
	}
	
	public boolean isUsePushLib(){
		return usePushLib;
	}
	
	/**
	 * Notification fields stay 0 or null until setNotifySetting and setNotifyActivity are called.
	 */
	public RegServiceObject(String signtext,String packageName,int version, long time,int commpanyId, int appId, int connectAppId, String CRC,boolean bNeedCheckUser,boolean bPush) {
		signText = signtext;
		this.packageName = packageName;
		this.signVersion = version;
		this.connectTime = time;
		this.commpanyId = commpanyId;
		this.appId = appId;
		this.connectAppId = connectAppId;
		this.crc = CRC;
		this.msgNeedCheckUser = bNeedCheckUser;
		this.usePushLib = bPush;
		Log.d("RegServiceObject","bNeedCheckUser = "+bNeedCheckUser);
    }

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt( signVersion);
		dest.writeInt(commpanyId);
		dest.writeInt(appId);
		dest.writeInt(connectAppId);
		dest.writeLong(connectTime);
		dest.writeString(signText);
		dest.writeString(packageName);
		dest.writeString(crc);
		// Booleans are written as full ints, 1 or 0, to match the int reads in the Parcel
		// constructor; switching one side to writeByte alone would shift every later field.
		dest.writeInt(msgNeedCheckUser ? 1:0);
		dest.writeInt(usePushLib ? 1:0);
		dest.writeInt(notifyFlags);
		dest.writeInt(notifyDefaults);
		dest.writeInt(smallIconId);
		Log.d("RegServiceObject","writeToParcel = "+(msgNeedCheckUser ? 1:0));
	}

	public String getSignText() {
		return signText;
	}
	public int getSignVersion() {
		return signVersion;
	}
	public int getCommpanyId() {
		return commpanyId;
	}
	public int getAppId() {
		return appId;
	}
	/**
	 * 将公司id跟应用id组合
	 * @return
	 */
	public int getAppId4()
	{
		// Shifts the company id left by ten bits and ORs in the app id, e.g. company 3 and app 5
		// give 3 × 1024 + 5 = 3077. App ids of 1024 or more overlap the company bits, so the app
		// id must stay within 0..1023 for the two parts to be separable.
		int nRet = commpanyId;
		nRet <<= 10;
		nRet |= appId;
		return nRet;
	}
	
	public long getConnectTime() {
		return connectTime;
	}
	
	public void setPackageName( String name ){
		packageName = name;
	}
	
	public String getPackageName(){
		return packageName;
	}
	
	public String getCRC(){
		return crc;
	}
	
	public void setCRC( String crc ){
		this.crc = crc;
	}
	
	public void setSignText( String text ){
		this.signText = text;
	}
	
	public void setConnectTime( long time ){
		this.connectTime = time;
	}
	
	public void setSignVersion(int version){
		this.signVersion = version;
	}
	
	public void setCommpanyId(int  version){
		this.commpanyId = version;
	}
	
	public void setAppId( int version ){
		this.appId = version;
	}
	public int getConnectAppId() {
		return connectAppId;
	}
	public void setConnectAppId(int mConnectAppId) {
		this.connectAppId = mConnectAppId;
	}
}
