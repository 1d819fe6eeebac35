/*
 * Carries a message's UI id, a state code and an app id across processes as a Parcelable, with
 * constants for the state codes. writeToParcel and the private Parcel constructor handle the three
 * ints in the same order: uiId, state, appId.
 */
package cn.zenlatra.kmsg.service;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 消息状态
 *
 */

public class KMessageState implements Parcelable{
	/**
	 * The delivery codes step by ten (0x0A, 0x14, …) and stay below the attachment load codes at
	 * 0x0100 and 0x0110, so the two groups do not overlap.
	 */
	public  static final int MSG_RESP = 0x000A;//消息响应
	public  static final int MSG_CLIENT = 0x0014;//消息接收
	public  static final int MSG_APP = 0x001E;//消息应用
	public  static final int MSG_READ = 0x0028;//消息读取
	public  static final int MSG_OFF = 0x0032;//消息离线
	public  static final int MSG_NO_APP = 0x003C; //消息未读(该应用不存在)
	public  static final int MSG_QUEUE_FULL = 0x0046; //消息队列已满
	public static final int MSG_IGNORED = 0x0050; //消息忽略
	
	//状态
	/**
	 * 未加载成功
	 */
	public static final int MSG_UNLOAD_ATTACH = 0x0100;
	public static final int MSG_UNLOAD_SUCCESS = 0x0110;
	
	
	int uiId;
	int	state;
	int appId;
	
	public KMessageState(int uiid, int state, int appid)
	{
		uiId = uiid;
		this.state = state;
		this.appId = appid;
	}
	
	public void setUIID(int uiid){
		uiId = uiid;
	}
	
	public void setState(int state){
		this.state = state;
	}
	
	public void setAppId(int appid){
		appId = appid;
	}
	
	public int getUIID() {
		return uiId;
	}

	public int getState() {
		return state;
	}

	public int getAppId() {
		return appId;
	}
	
	public static final Parcelable.Creator<KMessageState> CREATOR = new Parcelable.Creator<KMessageState>()
	{
		
		@Override
		public KMessageState createFromParcel(Parcel source)
		{
			return new KMessageState(source);
		}

		@Override
		public KMessageState[] newArray(int size)
		{
			return new KMessageState[size];
		}
		
		
	};
	
	
	/**
	 * Private, so parcels are decoded only through CREATOR; the reads must stay in the same order
	 * as writeToParcel.
	 */
	private KMessageState(Parcel in)
	{
		uiId = in.readInt();
		state = in.readInt();
		appId = in.readInt();
	}

	@Override
	public int describeContents()
	{
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags)
	{
		dest.writeInt(uiId);
		dest.writeInt(state);
		dest.writeInt(appId);
	}

}
