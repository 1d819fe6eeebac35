/*
 * Holds one chat message as a Parcelable value so it can cross process boundaries, together with
 * the constants for message types, action types and encryption types. New outgoing messages come
 * from createKMsg, which stamps a per-process UI id and a send time; callers then fill fields
 * through setters. Recipients are kept either as the single m_DesKid1 or as the m_toKids list, and
 * getToNum and getToKids choose between them. writeToParcel and the Parcel constructor must keep
 * exactly the same field order, including the group fields that appear only when the group flag is
 * set.
 */
package cn.zenlatra.kmsg.service;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Date;
import java.util.Vector;

/**
 * 聊天消息的结构
 * 
 */
public class KMessage implements Parcelable
{
	// Message Extras
	public final static String EXTRA_FROM = "from"; // from
	public final static String EXTRA_TO = "to"; // to
	public final static String EXTRA_MSG = "msg"; // msg
	public final static String EXTRA_FILENAME = "filename";
	public final static String EXTRA_URL = "url";
	public final static String EXTRA_MSGID = "msgid";
	public final static String EXTRA_ENCRYPT_TYPE = "typeDesString";
	public final static String EXTRA_TYPE = "type";
	public final static String EXTRA_TIME = "time";
	public final static String EXTRA_THUMB = "thumbData"; // thumbData
	

	// 消息类型
	public final static int MSG_TYPE_UNKNOW = -1;
	public final static int MSG_TYPE_TEXT = 1; // 文本
	public final static int MSG_TYPE_IMAGE = 2; // 图片
	public final static int MSG_TYPE_AUDIO = 3; // 语音
	public final static int MSG_TYPE_VIDEO = 4; // 视频
	public final static int MSG_TYPE_MAP = 5; // 地图
	public final static int MSG_TYPE_PHONEBOOK = 6; // 电话本
	public final static int MSG_TYPE_KMSGCONTACT = 7; // 通信录
	public final static int MSG_TYPE_HTML = 8; // 网页
	public final static int MSG_TYPE_HTMLLIST = 9; // 网页
	public final static int MSG_TYPE_APP = 10; // APP消息
	public final static int MSG_TYPE_CETIFYCATE = 11; // 证书
	public final static int MSG_TYPE_KEY = 12; // 钥匙 公钥
	public final static int MSG_TYPE_TEACHER = 13; // 教师消息
	public final static int MSG_TYPE_RETURN = 14; // 老师返回发送
	public final static int MSG_TYPE_RETURN_RESULT = 15; // 老师返回发送
	public final static int MSG_TYPE_New_FRIEND_NOTE = 16; // 添加好友时备注信息
	public final static int MSG_TYPE_USER_DEFINE = 0x7F; // 用户自定义
	
	// action
	public final static int MSG_ACTION_TYPE_NORMAL = 0; // 普通
	public final static int MSG_ACTION_TYPE_SIGN = 0x0200; // 签到
	public final static int MSG_ACTION_TYPE_BACK = 0x0100; // 反馈
	public final static int MSG_ACTION_TYPE_BACK_SIGN = 0x0300; // 反馈签名后的内容
	
	// encrypt type
	public final static int MSG_ENCRYPT_NORMAL = 0; // 不加密
	public final static int MSG_ENCRYPT_DES = 1; // DES加密
	public final static int MSG_ENCRYPT_AES = 2; // AES加密
	public final static int MSG_ENCRYPT_RSA = 3; // rsa加密
	
	/**
	 * Shared by every createKMsg call in the process; it starts at 1, and each call takes the
	 * current value and then adds one, so the first three messages get UI ids 1, 2 and 3.
	 */
	private static int nextUiMsgId = 1;//内部消息id
	//groupId service内部使用 
	public boolean m_bGroup;
	public int m_nGroupId;//组id
	public int m_nSubmsgId;
	/*****************************message field***************************************/
	public int m_Type;
	public int m_EnryptType;
	public int m_ActionType;
	public long m_msgId;
	public boolean m_bSendOut;
	public int m_UIMsgId;
	public int m_status;
	public String m_SrcKid;
	public String m_DesKid1;
	public String m_Msg;
	public long m_msgTime;
	public String m_Url;
	public String m_ExtendMsg;
	public String m_attachpath;
	public int m_attachFileSize;
	/**
	 * Null means the message has the single recipient in m_DesKid1; once addToKid or setKids
	 * creates the list, the methods here only clear it and never set it back to null.
	 */
	public Vector<String> m_toKids;
	// 消息版本
	public int ver;
	// 消息证书
	public String cert;
	// 是否压缩
	public boolean bzip;
	// 是否置顶
	public boolean isTop;
	// 获取加密信息个数
	public int verInfoReqCount;
	// 发送加密
	public int verInfoRespCount;
	// 获取加密信息
	public VerInfoReq verInfoReqArray[] = new VerInfoReq[5];
	// 发送加密信息
	public VerInfoResp verInfoRespArray[] = new VerInfoResp[5];
	/**
	 * Raw extra bytes set and read through setExtends and getExtends; writeToParcel does not write
	 * them, so a message rebuilt from a parcel has this null.
	 */
	private byte []extendsData;
	
	public int getGroupId()
	{
		return m_nGroupId;
	}
	
	/**
	 * Sets the group flag from the id: any id above zero marks a group message, so setGroupId(7)
	 * gives true, while setGroupId(0) or a negative id gives false.
	 */
	public void setGroupId( int id)
	{
		m_nGroupId = id;
		if( m_nGroupId >0){
			m_bGroup = true;
		}else{
			m_bGroup = false;
		}
	}
	
	public int getSubmsgId()
	{
		return m_nSubmsgId;
	}
	
	public void setSubmsgId(int m_nSubmsgId)
	{
		this.m_nSubmsgId = m_nSubmsgId;
	}
	
	public boolean isGroupMsg(){
		return m_bGroup;
	}
	
	public void setIsGroup(boolean b){
		m_bGroup = b;
	}
	
	/**
	 * With no list it counts the single m_DesKid1 as 1, but a list that exists and is empty gives
	 * 0, for example after setKids(null) on a message that once had a list.
	 */
	public int getToNum(){
		return (null == m_toKids) ? 1:m_toKids.size();
	}
	
	/**
	 * Returns a fresh array: either the list contents copied in order, or a one-element array
	 * holding m_DesKid1 when no list exists; an empty list yields a zero-length array.
	 */
	public String[] getToKids(){
		String retStr[];
		if( m_toKids != null ){
			retStr = new String[m_toKids.size()];
			m_toKids.copyInto(retStr);
		}else{
			retStr = new String[1];
			retStr[0] = m_DesKid1;
		}
		return retStr;
	}
	
	/**
	 * Creates the list lazily on the first add and keeps duplicates; once the list exists,
	 * getToKids stops falling back to m_DesKid1.
	 */
	public void addToKid(String kid){
		if( null == m_toKids ){
			m_toKids = new Vector<String>();
		}
		m_toKids.add(kid);
	}
	
	public void clearToKid(){
		if( m_toKids != null ){
			m_toKids.clear();
		}
	}
	
	public void setSendOut( boolean b ){
		m_bSendOut = b;
	}
	
	public boolean isSendOut(){
		return m_bSendOut;
	}
	
	/**
	 * Copies the given elements into this message's own list rather than keeping the caller's
	 * vector; null empties an existing list but leaves it allocated.
	 */
	public void setKids(Vector<String> kids){
		if( kids != null ){
			if( null == m_toKids ){
				m_toKids = new Vector<String>();
			}else{
				m_toKids.clear();
			}
			m_toKids.addAll( kids);
		}else if( m_toKids != null ){
			m_toKids.clear();
		}
	}
	
	public void setStatus( int status ){
		m_status = status;
	}
	
	public int getStatus(){
		return m_status;
	}
	
	public String getAttachPath(){
		return m_attachpath;
	}
	
	public void setAttachPath(String path){
		m_attachpath = path;
	}
	
	public void  setMsgTime( long time ){
		m_msgTime = time;
	}
	
	public long getMsgTime(){
		return m_msgTime;
	}
	
	/**
	 * 创建消息
	 * 
	 * @param msgType
	 * @return
	 */
	public static KMessage createKMsg(int msgType) {
		// The two-int constructor fills source, destination and body with empty strings and zeroes
		// the server id, so callers set recipients and content afterwards.
		KMessage kmsg = new KMessage(msgType, nextUiMsgId);
		nextUiMsgId++;
		Date now = new Date();
		// Date.getTime() gives milliseconds, and multiplying by 1000 stores microseconds, so 1,500
		// ms becomes 1,500,000; code comparing m_msgTime with millisecond clocks has to divide by
		// 1000.
		kmsg.setMsgTime(now.getTime() * 1000);
		return kmsg;
	}
	
	public void setUIMsgId( int id ){
		m_UIMsgId = id;
	}
	
	public int getUIMsgId(){
		return m_UIMsgId;
	}
	
	public int getActionType(){
		return m_ActionType;
	}
	
	public int getEnryptType(){
		return m_EnryptType;
	}
	
	public void setEnryptType(int type_){
		m_EnryptType = type_;
	}
	
	public void setActionType( int type ){
		m_ActionType = type;
	}
	
	public void setUrl( String url ){
		m_Url = url;
	}
	
	public String getUrl(){
		return m_Url;
	}
	
	public String getExtendMsg(){
		return m_ExtendMsg;
	}
	
	public void setExtendMsg( String s ){
		m_ExtendMsg = s;
	}
	
	/**
	 * 获取消息类型
	 * 
	 * @return
	 */
	public int getMsgType() {
		return m_Type;
	}
	
	public void setMsgType( int type ){
		m_Type = type;
	}
	
	/**
	 * 获取消息id
	 * 
	 * @return
	 */
	public long getMsgId() {
		return m_msgId;
	}

	public void setMsgId(long mid) {
		m_msgId = mid;
	}

	/**
	 * 获取消息来源
	 * 
	 * @return
	 */
	public String getFrom() {
		return getSrcKid();
	}
	
	/**
	 * 获取消息来源
	 * 
	 * @return
	 */
	public String getSrcKid() {
		return m_SrcKid;
	}

	public void setSrcKid(String mid) {
		m_SrcKid = mid;
	}

	public String getDesKid() {
		return m_DesKid1;
	}

	public void setDesKid(String mid) {
		m_DesKid1 = mid;
	}

	/**
	 * 获取消息内容
	 * 
	 * @return
	 */
	public String getMsgBody() {
		return m_Msg;
	}
	
	public void setFileSize( int size ){
		m_attachFileSize = size;
	}
	
	public int getFileSize(){
		return m_attachFileSize;
	}
	public void setMsgBody(String mid) {
		m_Msg = mid;
	}
	
	public void setExtends( byte[] data ){
		extendsData = data;
	}
	
	public byte[] getExtends(){
		return extendsData;
	}

	/**
	 * Lets Android rebuild KMessage objects from a parcel through the Parcel constructor; newArray
	 * only allocates an array of nulls.
	 */
	public static final Parcelable.Creator<KMessage> CREATOR = new Parcelable.Creator<KMessage>()
	{

		@Override
		public KMessage createFromParcel(Parcel source)
		{
			return new KMessage(source);
		}

		@Override
		public KMessage[] newArray(int size)
		{
			return new KMessage[size];
		}
		
	};
	
	@Override
	public int describeContents()
	{
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags)
	{
		// The group flag goes first as one byte because the reader needs it to know whether the
		// two group ints follow.
		dest.writeByte((byte) (m_bGroup ? 1 : 0));
		if( m_bGroup ){
			dest.writeInt(m_nGroupId);
			dest.writeInt(m_nSubmsgId);
		}
		dest.writeInt(m_Type);
		dest.writeInt(m_EnryptType);
		dest.writeInt(m_ActionType);
		dest.writeLong(m_msgId);
		dest.writeByte( (byte)(m_bSendOut ? 1:0));
		dest.writeInt(m_UIMsgId);
		dest.writeInt(m_status);
		dest.writeString(m_SrcKid);
		dest.writeString(m_DesKid1);
		dest.writeString(m_Msg);
		dest.writeLong(m_msgTime);
		dest.writeString(m_Url);
		dest.writeString(m_ExtendMsg);
		dest.writeString(m_attachpath);
		// A null list is written as count 0, and the reader calls addToKid only for a positive
		// count, so both a null list and an empty list arrive as null; getToNum then reports 1
		// where it reported 0 for the empty list.
		if( m_toKids == null){
			dest.writeInt(0);
		}else{
			int toKidNum = m_toKids.size();
			dest.writeInt(toKidNum);
			for(int i = 0;i<toKidNum;i++){
				dest.writeString(m_toKids.get(i));
			}
		}
		dest.writeInt(ver);
		dest.writeString(cert);
		dest.writeByte((byte) (bzip ? 1 : 0));
		dest.writeByte((byte) (isTop ? 1 : 0));
		// Writes verInfoReqCount entries from the array, so the count must not exceed the array
		// length and those first slots must be filled; the same holds for the response block
		// below.
		dest.writeInt(verInfoReqCount);
		for(int i = 0;i < verInfoReqCount;i++){
			VerInfoReq vi = verInfoReqArray[i];
			dest.writeString(vi.encryType);
			dest.writeInt(vi.ver);
		}
		dest.writeInt(verInfoRespCount);
		for(int i = 0;i < verInfoRespCount;i++){
			VerInfoResp vi = verInfoRespArray[i];
			dest.writeString(vi.encryType);
			dest.writeInt(vi.ver);
			dest.writeString(vi.cert);
		}
	}
	
	/**
	 * Reads fields in exactly the order writeToParcel wrote them, so a field added on one side
	 * must go at the same position on the other. Fields not read here, such as m_attachFileSize
	 * and the extra bytes, keep their defaults.
	 */
	public KMessage(Parcel in)
	{
		m_bGroup = (in.readByte() !=0); 
		if( m_bGroup ){
			m_nGroupId = in.readInt();
			m_nSubmsgId = in.readInt();
		}
		m_Type = in.readInt();
		m_EnryptType = in.readInt();
		m_ActionType = in.readInt();
		m_msgId = in.readLong();
		m_bSendOut = ( in.readByte() != 0 );
		m_UIMsgId = in.readInt();
		m_status = in.readInt();
		m_SrcKid = in.readString();
		m_DesKid1 = in.readString();
		m_Msg = in.readString();
		m_msgTime = in.readLong();
		m_Url = in.readString();
		m_ExtendMsg = in.readString();
		m_attachpath = in.readString();
		// Goes through addToKid, so the list is created only if at least one recipient was
		// written.
		int toKidNum = in.readInt();
		for( int i = 0; i< toKidNum; i++){
			addToKid(in.readString());
		}
		ver = in.readInt();
		cert = in.readString();
		bzip = in.readByte() != 0;
		isTop = in.readByte() != 0;
		
		// Clamps the stored count into 0 to the array length (5 from the field initializer), e.g.
		// 3 stays 3, 9 becomes 5 and -2 becomes 0, so the loop never indexes past the array.
		verInfoReqCount = Math.max(0, Math.min(in.readInt(), verInfoReqArray.length));
		for(int i = 0; i< verInfoReqCount; i++){
			VerInfoReq vi = new VerInfoReq();
			vi.encryType = in.readString();
			vi.ver = in.readInt();
			verInfoReqArray[i] = vi;
		}
		
		// Same clamp as the request block; each response entry also carries a certificate string,
		// read third.
		verInfoRespCount = Math.max(0, Math.min(in.readInt(), verInfoRespArray.length));
		for(int i = 0; i< verInfoRespCount; i++){
			VerInfoResp vi = new VerInfoResp();
			vi.encryType = in.readString();
			vi.ver = in.readInt();
			vi.cert = in.readString();
			verInfoRespArray[i] = vi;
		}
	}

	public void setVer(int ver) {
		this.ver = ver;
	}

	public int getVer() {
		return ver;
	}

	public void setCert(String cert) {
		this.cert = cert;
	}

	public String getCert() {
		return cert;
	}

	public void setVerInfoReqCount(int verInfoReqCount) {
		this.verInfoReqCount = verInfoReqCount;
	}

	public int getVerInfoReqCount() {
		return verInfoReqCount;
	}

	public void setVerInfoRespCount(int verInfoRespCount) {
		this.verInfoRespCount = verInfoRespCount;
	}

	public int getVerInfoRespCount() {
		return verInfoRespCount;
	}

	public void setVerInfoReqArray(VerInfoReq verInfoReqArray[]) {
		this.verInfoReqArray = verInfoReqArray;
	}

	public VerInfoReq[] getVerInfoReqArray() {
		return verInfoReqArray;
	}

	public void setVerInfoRespArray(VerInfoResp verInfoRespArray[]) {
		this.verInfoRespArray = verInfoRespArray;
	}

	public VerInfoResp[] getVerInfoRespArray() {
		return verInfoRespArray;
	}

	/**
	 * Non-static inner class, so each instance needs an enclosing KMessage, as when the Parcel
	 * constructor creates one; encryType is a string even though the encryption constants above
	 * are ints.
	 */
	public class VerInfoReq {
		// 加密类型
		/**
		 * 0=非加密
		 * 1=DES
		 * 2=AES
		 * 3=RSA
		 */
		public String encryType;
		// 最新版本
		public int ver;
	}

	/**
	 * Like VerInfoReq with a certificate string added; in a parcel its fields go in the order
	 * encryType, ver, cert.
	 */
	public class VerInfoResp {
		// 加密类型
		/**
		 * 0=非加密
		 * 1=DES
		 * 2=AES
		 * 3=RSA
		 */
		public String encryType;
		// 最新版本
		public int ver;
		// 证书
		public String cert;
	}

	public void setBzip(boolean bzip) {
		this.bzip = bzip;
	}

	public boolean getBzip() {
		return bzip;
	}

	public boolean isTop() {
		return isTop;
	}

	public void setTop(boolean isTop) {
		this.isTop = isTop;
	}

	/**
	 * Shortcut that leaves source, destination and body as empty strings rather than null.
	 */
	public KMessage(int msgType, int uiMsgId)
	{
		this(msgType, uiMsgId, "", "", "");
	}
	public KMessage(int msgType, int uiMsgId, String from, String to)
	{
		this(msgType,uiMsgId, from, to, "");
	}
	public KMessage(int msgType, int uiMsgId,String to)
	{
		this(msgType, uiMsgId, "", to, "");
	}
	/**
	 * Main constructor for new messages: URL and extended text become empty strings, action is
	 * normal, encryption is off, and server id and time are 0; group, status and attachment fields
	 * keep Java defaults.
	 */
	public KMessage(int msgType, int uiMsgId,String from, String to, String msgStr)
	{
		verInfoReqArray = new VerInfoReq[5];
		verInfoRespArray = new VerInfoResp[5];
		m_Type = msgType;
		m_SrcKid = from;
		m_DesKid1 = to;
		m_Msg = msgStr;
		m_Url = "";
		m_ExtendMsg = "";
		m_ActionType = MSG_ACTION_TYPE_NORMAL;
		m_EnryptType = MSG_ENCRYPT_NORMAL;
		m_msgId = 0;
		m_msgTime = 0;
		m_UIMsgId = uiMsgId;
		m_bSendOut = false;
	}

	/**
	 * Builds a message with every core field given by the caller, including the UI id; the
	 * send-out flag keeps its default of false.
	 */
	public KMessage(int msgType, int uiMsgId,String from, String to, String msgStr, String url, String extendmsg, int actionType, int encryptType,long msgid, long msgTime)
	{
		verInfoReqArray = new VerInfoReq[5];
		verInfoRespArray = new VerInfoResp[5];
		m_Type = msgType;
		m_SrcKid = from;
		m_DesKid1 = to;
		m_Msg = msgStr;
		m_Url = url;
		m_ExtendMsg = extendmsg;
		m_ActionType = actionType;
		m_EnryptType = encryptType;
		m_msgId = msgid;
		m_msgTime = msgTime;
		m_UIMsgId = uiMsgId;
	}
	
	/**
	 * 得到消息类型的描述文字
	 * @param type
	 * @return
	 */
	public static String getMessageTypeDesString(int type){
		// Returns a bracketed label for media and system types; both HTML types share a label, as
		// do the certificate and key types. Text, unknown, return, friend-note, user-defined and
		// any other code fall through and return null, so callers must handle null.
		String msg = null;
		switch(type){
		case MSG_TYPE_IMAGE:
			msg =  "[图片]";
			break;
		case MSG_TYPE_AUDIO:
			msg = "[语音]";
			break;
		case MSG_TYPE_VIDEO:
			msg = "[视频]";
			break;
		case MSG_TYPE_MAP:
			msg = "[位置]";
			break;
		case MSG_TYPE_PHONEBOOK:
			msg = "[电话本]";
			break;
		case MSG_TYPE_KMSGCONTACT:
			msg = "[通信录]";
			break;
		case MSG_TYPE_HTML:
			msg = "[网页]";
			break;
		case MSG_TYPE_HTMLLIST:
			msg = "[网页]";
			break;
		case MSG_TYPE_APP:
			msg = "[应用]";
			break;
		case MSG_TYPE_CETIFYCATE:
			msg = "[系统]";
			break;
		case MSG_TYPE_KEY:
			msg = "[系统]";
			break;
		case MSG_TYPE_TEACHER:
			msg = "[教师]";
			break;
		}
		return msg;
	}
}
