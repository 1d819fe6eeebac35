/*
 * Keeps the connection record of one registered app. The identity fields are copied from a
 * RegServiceObject at construction. Callers set the certification flags, receive type, login kid
 * and connection adapter later. isMessageCerified and isCanSend combine those values to gate
 * messaging, and BindMsgId passes message-id bindings on to the adapter once one is attached.
 */
package cn.zenlatra.kmsg.data;

import cn.zenlatra.kmsg.service.ConnectState;
import cn.zenlatra.kmsg.service.KMsgConnectionAdapter;
import cn.zenlatra.kmsg.service.RegServiceObject;
import cn.zenlatra.kmsg.storage.AppDescItem;

/**
 * 核心服务中一个应用（appId4）的连接状态：应用验证、用户登录、接收方式
 */
public class AppConnectItem {
	public int mAppId4;
	public int mConnectAppId;
	public AppDescItem mAppDesc;
	public String mPackageString;
	public int mVersion;
	public String mKid;
	private KMsgConnectionAdapter adapter;
	private int msgReciveType;
	private boolean certified;
	private boolean userCertified;

	public AppConnectItem(RegServiceObject obj) {
		mAppId4 = obj.getAppId4();
		mConnectAppId = obj.getConnectAppId();
		mPackageString = obj.getPackageName();
		// The description reuses this record's app id and package name, and takes the notify
		// activity from the registration object.
		mAppDesc = new AppDescItem(mAppId4, 0, mPackageString, obj.getNotifyActivity());
	}

	public KMsgConnectionAdapter getAdapter() {
		return adapter;
	}

	public void setAdapter(KMsgConnectionAdapter adapter) {
		this.adapter = adapter;
	}

	public int getMsgReciveType() {
		return msgReciveType;
	}

	public void setMsgReciveType(int type) {
		msgReciveType = type;
	}

	public boolean isCertified() {
		return certified;
	}

	public void setCertified(boolean certified) {
		this.certified = certified;
	}

	// 能否收发消息：应用已验证，需要用户验证的应用还要已登录
	public boolean isMessageCerified() {
		// Example: certified true, receive type USER and userCertified false gives false. With any
		// other receive type the user flag is ignored and the result is true.
		return certified && (msgReciveType != ConnectState.MSG_RECIEVE_TYPE_USER || userCertified);
	}

	public boolean isUserCertifid() {
		return userCertified;
	}

	public void setUserCertify(boolean certified) {
		userCertified = certified;
	}

	public void setLogin(String kid, String auth) {
		mKid = kid;
	}

	// 消息是否发给当前登录的用户（userId 为 0 的是系统消息）
	public boolean isCanSend(KID kid) {
		// mKid is null until setLogin runs, so before login only userId 0 passes. After login the
		// stored string is parsed again on each call and compared by user id alone, ignoring app
		// id and extend.
		return kid.getUserId() == 0 || (mKid != null && new KID(mKid).getUserId() == kid.getUserId());
	}

	public void BindMsgId(int uiId, long msgId, long time, int groupSubid) {
		// With no adapter attached, the binding is dropped without error.
		if (adapter != null) {
			adapter.bindMsgId(uiId, msgId, time, groupSubid);
		}
	}
}
