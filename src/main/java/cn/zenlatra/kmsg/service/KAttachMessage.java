/*
 * Describes one attached message in a form that can pass through a Parcel: its type, encryption
 * and action codes, ids, sender and receiver kids, body, URL and extra text. The constructors fill
 * each string field with an empty value unless one is supplied, and start with the normal action,
 * encryption 0 and msgId 0. writeToParcel and the private Parcel constructor must list the fields
 * in the same order: five ints, then five strings.
 */
package cn.zenlatra.kmsg.service;

import android.os.Parcel;
import android.os.Parcelable;

public class KAttachMessage implements Parcelable {
	
	// 加密类型
	public static final int MSG_ENCRYPT_NORMAL = 0;
	public static final int MSG_ENCRYPT_DES = 1;
	public static final int MSG_ENCRYPT_AES = 2;
	public static final int MSG_ENCRYPT_RSA = 3;	
	
	/**
	 * Content kinds kept in msgType.
	 */
	public static final int MSG_TYPE_TEXT = 1;
	public static final int MSG_TYPE_IMAGE = 2;
	public static final int MSG_TYPE_AUDIO = 3;
	public static final int MSG_TYPE_VIDEO = 4;
	public static final int MSG_TYPE_MAP = 5;	
	public static final int MSG_TYPE_PHONEBOOK = 6;
	public static final int MSG_TYPE_KMSGCONTACT = 7;
	public static final int MSG_TYPE_HTML = 8;
	public static final int MSG_TYPE_HTMLLIST = 9;
	public static final int MSG_TYPE_APP = 10;  // 要安装的程序包，后缀为.apk
	public static final int MSG_TYPE_CETIFYCATE = 11;  // 证书
	
	public static final int MSG_TYPE_KEY = 12;  // 消息体为公钥密钥串，用于交换密钥
			
	/**
	 * Action codes use the second byte; BACK_SIGN 0x0300 equals BACK 0x0100 OR SIGN 0x0200.
	 */
	public static final int MSG_ACTION_TYPE_NORMAL = 0x0000;  // 普通消息
	public static final int MSG_ACTION_TYPE_BACK = 0x0100;  // 反馈消息裸数据
	public static final int MSG_ACTION_TYPE_SIGN = 0x0200;  // 签名消息
	public static final int MSG_ACTION_TYPE_BACK_SIGN = 0x0300;  // 反馈签名消息
	private int actionType;
	
	private int encryptType;
	private int msgType;	// 消息的类型
	private int msgId;		// 消息ID
	private int uiMsgId;		// 消息ID
	private String srcKid;	// 用户名uid-子id  帐号格式  usrName子id
	private String desKid;	// 用户名uid-子id             usrName子id
	private String msgBody;	// 单独中的字符串消息
	private String url;		// 服务器中存放图片、视频、音频的URL
	private String extendMsg;
	private byte[] extendBytes;
	
	public void setUIMsgId(int uiMsgId){
		this.uiMsgId = uiMsgId;
	}	
	public int getUIMsgId(){
		return uiMsgId;
	}	
	public int getActionType(){
		return actionType;
	}
	public int getEnryptType(){
		return encryptType;
	}
	public void setEnryptType(int type){
		encryptType = type;
	}
	
	public void setActionType(int type){
		 actionType = type;
	}

	public void setUrl(String url) {
		this.url = url;
	}
	public String getUrl() {
		return url;
	}
	public String getExtendMsg() {
		return extendMsg;
	}
	public void setExtendMsg(String s) {
		this.extendMsg = s;
	}
	public int getMsgType() {
		return msgType;
	}
	public void setMsgType(int type) {
		this.msgType = type;
	}
	public int getMsgId() {
		return msgId;
	}
	public void setMsgId(int mid) {
		this.msgId = mid;
	}
	public String getSrcKid() {
		return srcKid;
	}
	public void setSrcKid(String mid) {
		this.srcKid = mid;
	}
	public String getDesKid() {
		return desKid;
	}
	public void setDesKid(String mid) {
		this.desKid = mid;
	}
	public String getMsgBody() {
		return msgBody;
	}	
	public void setMsgBody(String mid) {
		this.msgBody = mid;
	}
	/**
	 * extendBytes is held only in this object and is not part of the parcel layout, so a copy made
	 * by CREATOR has it null.
	 */
	public void setExtends(byte[] data){
		this.extendBytes = data;
	}
	public byte[] getExtends(){
		return this.extendBytes;
	}
	
	/**
	 * Reads the fields in exactly the order writeToParcel writes them, so a change to one needs
	 * the same change in the other.
	 */
	private KAttachMessage(Parcel in) {
		msgType = in.readInt();
		encryptType = in.readInt();
		actionType = in.readInt();
		msgId = in.readInt();
		uiMsgId = in.readInt();
		srcKid = in.readString();
		desKid = in.readString();
    msgBody = in.readString();
    url = in.readString();
    extendMsg = in.readString();
	}

	/**
	 * Starts with an empty sender, body, URL and extra text, so these getters return empty strings
	 * rather than null.
	 */
	public KAttachMessage(int type,int uiMsgId,String to) {
		this.msgType = type;
		srcKid = "";
		desKid = to;
		this.msgBody = "";
		url= "";
		extendMsg= "";
		actionType = KAttachMessage.MSG_ACTION_TYPE_NORMAL;
		encryptType = 0;
		msgId = 0;
		this.uiMsgId = uiMsgId;
	}
	
	/**
	 * Delegates with an empty receiver.
	 */
	public KAttachMessage(int type,int uiMsgId) {
		this(type,uiMsgId,"");
	}	
	
	/**
	 * Delegates with an empty body; from and to are stored as given, null included.
	 */
	public KAttachMessage(int type,int uiMsgId,String from,String to) {
		this(type,uiMsgId,from,to,"");
	}	
	
	public KAttachMessage(int type,int uiMsgId,String from,String to,String msg) {
		this.msgType = type;
		this.srcKid = from;
		this.desKid = to;
		this.msgBody = msg;
		url= "";
		extendMsg= "";
		actionType = KAttachMessage.MSG_ACTION_TYPE_NORMAL;
		encryptType = 0;
		msgId = 0;
		this.uiMsgId = uiMsgId;
	}

	public int describeContents() {
		return 0;
	}

	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(msgType);
		dest.writeInt(encryptType);
		dest.writeInt(actionType);
		dest.writeInt(msgId);
		dest.writeInt(uiMsgId);
		// writeString accepts null, so a null kid or body is read back as null.
		dest.writeString(srcKid);
		dest.writeString(desKid);
		dest.writeString(msgBody);
		dest.writeString(url);
		dest.writeString(extendMsg);
	}	
	
	/**
	 * Lets Android rebuild instances from a Parcel through the private constructor.
	 */
	public static final Parcelable.Creator<KAttachMessage> CREATOR = new Parcelable.Creator<KAttachMessage>() {
		public KAttachMessage createFromParcel(Parcel source) {
		  return new KAttachMessage(source);
		}

		public KAttachMessage[] newArray(int size) {
			return new KAttachMessage[size];
		}
	};
}
