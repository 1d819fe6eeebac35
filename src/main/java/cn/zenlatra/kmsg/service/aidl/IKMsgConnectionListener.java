/*
 * Binder contract for callbacks from the message service to an app. The service side calls Proxy
 * methods, and Stub.onTransact in the app's process unpacks each parcel and invokes the listener
 * implementation. All 31 methods return void, so replies carry only the exception header, yet
 * every call is still a blocking two-way transaction. Each method has a fixed code from 1 to 31 in
 * declaration order and an argument order both sides must share; a nullable Parcelable travels
 * behind an int presence flag.
 */
package cn.zenlatra.kmsg.service.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;

import cn.zenlatra.kmsg.service.GroupMsgList;
import cn.zenlatra.kmsg.service.KMessage;

import com.message.service.IntArray;

/**
 * kmsg 核心服务回调应用连接的监听器（由 KMsgConnection.KMsgConnectionListener 实现）
 */
public interface IKMsgConnectionListener extends IInterface {

	/**
	 * Code 1. The Stub reads int, long, long, int, so the two longs must stay between the two
	 * ints.
	 */
	public void setMsgId(int uiId, long msgId, long time, int groupSubid) throws RemoteException;
	/**
	 * Four strings travel between the int endType and the long ruid, and a null string arrives as
	 * null.
	 */
	public void LoginEnd(int endType, String userId, String kid, String auth, String type, long ruid) throws RemoteException;
	public void AuthEnd(boolean success, String kid) throws RemoteException;
	public void MsgStateChange(long msgId, int uiId, int state) throws RemoteException;
	public void AttachUpLoad(int uiid, int version, String upUrl, String crypt) throws RemoteException;
	public void NewMessage(KMessage kmsg, boolean push) throws RemoteException;
	public void NewMessageCome(int msgId) throws RemoteException;
	public void GroupLeaveMsgIn(GroupMsgList group, boolean isPush, int unreadCount) throws RemoteException;
	public void GroupLeaveMsgCountIn(IntArray groupIds, IntArray counts) throws RemoteException;
	public void DataCollectionResultCome(String recvKid, int result, String note) throws RemoteException;
	public void DataCollectionClassificationCome(String recvKid, int result, String content) throws RemoteException;
	public void DataCollectionDataCome(String recvKid, int result, String content) throws RemoteException;
	public void KMsgUpgrade(int upgradeType, String url, String upgradeNotes) throws RemoteException;
	public void ConnectStateChange(int state, int param, String paramStr) throws RemoteException;
	public void connectionClosed() throws RemoteException;
	public void connectionClosedOnError() throws RemoteException;
	public void reconnectingIn(int seconds) throws RemoteException;
	public void reconnectionFailed() throws RemoteException;
	public void reconnectionSuccessful() throws RemoteException;
	public void connectionFailed(String errorMsg) throws RemoteException;
	/**
	 * The user id here is an int, while DelGroupMemberCome sends its user ids as longs; the two
	 * encodings are not interchangeable.
	 */
	public void ForcedOfflineCome(int appId4, int uid) throws RemoteException;
	public void DelGroupMemberCome(int appId4, int groupId, long createUid, long noticeUid) throws RemoteException;
	public void LogOutResultCome(int appId4, String kid, int result) throws RemoteException;
	public void AgentRequestResultCome(int appId4, String kid, int state, String resultString) throws RemoteException;
	public void CreateGroupResultCome(int appId4, String kid, int groupId, String resultString) throws RemoteException;
	public void DeleteGroupResultCome(int appId4, String kid, int state, String resultString) throws RemoteException;
	public void UpdateGroupResultCome(int appId4, String kid, int state, String resultString) throws RemoteException;
	public void AddGroupMemberResultCome(int appId4, String kid, int state, String resultString) throws RemoteException;
	public void DeleteGroupMemberResultCome(int appId4, String kid, int state, String resultString) throws RemoteException;
	public void GetGroupMemberCome(int appId4, String kid, int state, String resultString) throws RemoteException;
	public void ExitGroupMemberResultCome(int appId4, String kid, int state, String resultString) throws RemoteException;

	/**
	 * Extend this in the app to receive callbacks. The constructor registers the object under the
	 * descriptor, so in-process lookups find it directly.
	 */
	public static abstract class Stub extends Binder implements IKMsgConnectionListener {
		private static final String DESCRIPTOR = "cn.zenlatra.kmsg.service.aidl.IKMsgConnectionListener";

		public Stub() {
			attachInterface(this, DESCRIPTOR);
		}

		/**
		 * Returns the local object for an in-process binder, a Proxy for a remote one, and null
		 * for null.
		 */
		public static IKMsgConnectionListener asInterface(IBinder obj) {
			if (obj == null) {
				return null;
			}
			IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
			return iin instanceof IKMsgConnectionListener ? (IKMsgConnectionListener) iin : new Proxy(obj);
		}

		@Override
		public IBinder asBinder() {
			return this;
		}

		/**
		 * Writes a nullable Parcelable as a flag followed by its body. The cases below read the
		 * flag first, and only on nonzero call CREATOR.
		 */
		static void writeTyped(Parcel parcel, Parcelable value) {
			parcel.writeInt(value != null ? 1 : 0);
			if (value != null) {
				value.writeToParcel(parcel, 0);
			}
		}

		@Override
		public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
			if (code == INTERFACE_TRANSACTION) {
				reply.writeString(DESCRIPTOR);
				return true;
			}
			// Codes outside 1 to 31 fall back to Binder's default handling.
			if (code < 1 || code > 31) {
				return super.onTransact(code, data, reply, flags);
			}
			// Rejects any parcel whose leading token is not this descriptor.
			data.enforceInterface(DESCRIPTOR);
			switch (code) {
				case 1:
					// Argument evaluation runs left to right, so the reads follow the int, long,
					// long, int order that the Proxy wrote.
					setMsgId(data.readInt(), data.readLong(), data.readLong(), data.readInt());
					reply.writeNoException();
					break;
				case 2:
					LoginEnd(data.readInt(), data.readString(), data.readString(), data.readString(), data.readString(), data.readLong());
					reply.writeNoException();
					break;
				case 3:
					// The success flag is rebuilt from an int, where any nonzero value means true.
					AuthEnd(data.readInt() != 0, data.readString());
					reply.writeNoException();
					break;
				case 4:
					MsgStateChange(data.readLong(), data.readInt(), data.readInt());
					reply.writeNoException();
					break;
				case 5:
					AttachUpLoad(data.readInt(), data.readInt(), data.readString(), data.readString());
					reply.writeNoException();
					break;
				case 6:
					// The message's flag and body come first and the push flag after them, so
					// KMessage must read back exactly what its writeToParcel wrote or push is
					// misread.
					NewMessage(data.readInt() != 0 ? KMessage.CREATOR.createFromParcel(data) : null, data.readInt() != 0);
					reply.writeNoException();
					break;
				case 7:
					NewMessageCome(data.readInt());
					reply.writeNoException();
					break;
				case 8:
					// The parcel holds the group's flag and body, then the push int, then the
					// unread count.
					GroupLeaveMsgIn(data.readInt() != 0 ? GroupMsgList.CREATOR.createFromParcel(data) : null, data.readInt() != 0, data.readInt());
					reply.writeNoException();
					break;
				case 9:
					// Each IntArray has its own presence flag, so either may be null on its own.
					// groupIds is read completely before the flag of counts.
					GroupLeaveMsgCountIn(data.readInt() != 0 ? IntArray.CREATOR.createFromParcel(data) : null, data.readInt() != 0 ? IntArray.CREATOR.createFromParcel(data) : null);
					reply.writeNoException();
					break;
				case 10:
					DataCollectionResultCome(data.readString(), data.readInt(), data.readString());
					reply.writeNoException();
					break;
				case 11:
					DataCollectionClassificationCome(data.readString(), data.readInt(), data.readString());
					reply.writeNoException();
					break;
				case 12:
					DataCollectionDataCome(data.readString(), data.readInt(), data.readString());
					reply.writeNoException();
					break;
				case 13:
					KMsgUpgrade(data.readInt(), data.readString(), data.readString());
					reply.writeNoException();
					break;
				case 14:
					ConnectStateChange(data.readInt(), data.readInt(), data.readString());
					reply.writeNoException();
					break;
				case 15:
					connectionClosed();
					reply.writeNoException();
					break;
				case 16:
					connectionClosedOnError();
					reply.writeNoException();
					break;
				case 17:
					reconnectingIn(data.readInt());
					reply.writeNoException();
					break;
				case 18:
					reconnectionFailed();
					reply.writeNoException();
					break;
				case 19:
					reconnectionSuccessful();
					reply.writeNoException();
					break;
				case 20:
					connectionFailed(data.readString());
					reply.writeNoException();
					break;
				case 21:
					ForcedOfflineCome(data.readInt(), data.readInt());
					reply.writeNoException();
					break;
				case 22:
					// app id and group id are ints and the two user ids are longs, the same order
					// DelGroupMemberCome writes them in the Proxy.
					DelGroupMemberCome(data.readInt(), data.readInt(), data.readLong(), data.readLong());
					reply.writeNoException();
					break;
				case 23:
					LogOutResultCome(data.readInt(), data.readString(), data.readInt());
					reply.writeNoException();
					break;
				case 24:
					// Cases 24 to 31 all read int, string, int, string, matching the shared
					// parameter layout of the result callbacks.
					AgentRequestResultCome(data.readInt(), data.readString(), data.readInt(), data.readString());
					reply.writeNoException();
					break;
				case 25:
					CreateGroupResultCome(data.readInt(), data.readString(), data.readInt(), data.readString());
					reply.writeNoException();
					break;
				case 26:
					DeleteGroupResultCome(data.readInt(), data.readString(), data.readInt(), data.readString());
					reply.writeNoException();
					break;
				case 27:
					UpdateGroupResultCome(data.readInt(), data.readString(), data.readInt(), data.readString());
					reply.writeNoException();
					break;
				case 28:
					AddGroupMemberResultCome(data.readInt(), data.readString(), data.readInt(), data.readString());
					reply.writeNoException();
					break;
				case 29:
					DeleteGroupMemberResultCome(data.readInt(), data.readString(), data.readInt(), data.readString());
					reply.writeNoException();
					break;
				case 30:
					GetGroupMemberCome(data.readInt(), data.readString(), data.readInt(), data.readString());
					reply.writeNoException();
					break;
				case 31:
					ExitGroupMemberResultCome(data.readInt(), data.readString(), data.readInt(), data.readString());
					reply.writeNoException();
					break;
			}
			// Reached for every code from 1 to 31; the void callbacks have nothing to write but
			// the header.
			return true;
		}

		/**
		 * Used on the calling side to reach the app's listener. Each method is a blocking
		 * transaction, so a slow handler in the app holds the calling thread until it returns.
		 */
		private static class Proxy implements IKMsgConnectionListener {
			private final IBinder remote;

			Proxy(IBinder remote) {
				this.remote = remote;
			}

			@Override
			public IBinder asBinder() {
				return remote;
			}

			/**
			 * Starts every callback parcel with the token that the Stub's enforceInterface checks.
			 */
			private Parcel obtain() {
				Parcel data = Parcel.obtain();
				data.writeInterfaceToken(DESCRIPTOR);
				return data;
			}

			// 发起调用；返回的 reply 已读过异常，由调用方回收
			private Parcel call(int code, Parcel data) throws RemoteException {
				Parcel reply = Parcel.obtain();
				try {
					// Flags 0 instead of a one-way call: the caller waits for the app's handler
					// and gets back any exception it reported.
					remote.transact(code, data, reply, 0);
					// Rethrows an exception the app side wrote instead of the no-exception header.
					reply.readException();
				} finally {
					// The request parcel is recycled even if transact throws, so it must not be
					// used after call.
					data.recycle();
				}
				return reply;
			}

			@Override
			public void setMsgId(int uiId, long msgId, long time, int groupSubid) throws RemoteException {
				Parcel data = obtain();
				data.writeInt(uiId);
				data.writeLong(msgId);
				data.writeLong(time);
				data.writeInt(groupSubid);
				// A void callback still gets a reply so that a remote exception can be rethrown;
				// the reply is recycled right away.
				call(1, data).recycle();
			}

			@Override
			public void LoginEnd(int endType, String userId, String kid, String auth, String type, long ruid) throws RemoteException {
				Parcel data = obtain();
				data.writeInt(endType);
				data.writeString(userId);
				data.writeString(kid);
				data.writeString(auth);
				data.writeString(type);
				data.writeLong(ruid);
				call(2, data).recycle();
			}

			@Override
			public void AuthEnd(boolean success, String kid) throws RemoteException {
				Parcel data = obtain();
				// Sent as 1 or 0; the Stub treats any nonzero value as true.
				data.writeInt(success ? 1 : 0);
				data.writeString(kid);
				call(3, data).recycle();
			}

			@Override
			public void MsgStateChange(long msgId, int uiId, int state) throws RemoteException {
				Parcel data = obtain();
				data.writeLong(msgId);
				data.writeInt(uiId);
				data.writeInt(state);
				call(4, data).recycle();
			}

			@Override
			public void AttachUpLoad(int uiid, int version, String upUrl, String crypt) throws RemoteException {
				Parcel data = obtain();
				data.writeInt(uiid);
				data.writeInt(version);
				data.writeString(upUrl);
				data.writeString(crypt);
				call(5, data).recycle();
			}

			@Override
			public void NewMessage(KMessage kmsg, boolean push) throws RemoteException {
				Parcel data = obtain();
				writeTyped(data, kmsg);
				// The push flag is written after writeTyped, which is where case 6 of the Stub
				// expects it.
				data.writeInt(push ? 1 : 0);
				call(6, data).recycle();
			}

			@Override
			public void NewMessageCome(int msgId) throws RemoteException {
				Parcel data = obtain();
				data.writeInt(msgId);
				call(7, data).recycle();
			}

			@Override
			public void GroupLeaveMsgIn(GroupMsgList group, boolean isPush, int unreadCount) throws RemoteException {
				Parcel data = obtain();
				writeTyped(data, group);
				data.writeInt(isPush ? 1 : 0);
				// Written after the push flag, the order case 8 reads back.
				data.writeInt(unreadCount);
				call(8, data).recycle();
			}

			@Override
			public void GroupLeaveMsgCountIn(IntArray groupIds, IntArray counts) throws RemoteException {
				Parcel data = obtain();
				writeTyped(data, groupIds);
				// The second presence flag follows the whole first array, so both arrays are
				// written even when one is null.
				writeTyped(data, counts);
				call(9, data).recycle();
			}

			@Override
			public void DataCollectionResultCome(String recvKid, int result, String note) throws RemoteException {
				Parcel data = obtain();
				data.writeString(recvKid);
				data.writeInt(result);
				data.writeString(note);
				call(10, data).recycle();
			}

			@Override
			public void DataCollectionClassificationCome(String recvKid, int result, String content) throws RemoteException {
				Parcel data = obtain();
				data.writeString(recvKid);
				data.writeInt(result);
				data.writeString(content);
				call(11, data).recycle();
			}

			@Override
			public void DataCollectionDataCome(String recvKid, int result, String content) throws RemoteException {
				Parcel data = obtain();
				data.writeString(recvKid);
				data.writeInt(result);
				data.writeString(content);
				call(12, data).recycle();
			}

			@Override
			public void KMsgUpgrade(int upgradeType, String url, String upgradeNotes) throws RemoteException {
				Parcel data = obtain();
				data.writeInt(upgradeType);
				data.writeString(url);
				data.writeString(upgradeNotes);
				call(13, data).recycle();
			}

			@Override
			public void ConnectStateChange(int state, int param, String paramStr) throws RemoteException {
				Parcel data = obtain();
				data.writeInt(state);
				data.writeInt(param);
				data.writeString(paramStr);
				call(14, data).recycle();
			}

			@Override
			public void connectionClosed() throws RemoteException {
				Parcel data = obtain();
				// A callback with no arguments sends only the interface token.
				call(15, data).recycle();
			}

			@Override
			public void connectionClosedOnError() throws RemoteException {
				Parcel data = obtain();
				call(16, data).recycle();
			}

			@Override
			public void reconnectingIn(int seconds) throws RemoteException {
				Parcel data = obtain();
				// The only argument is the delay in seconds, sent as one int.
				data.writeInt(seconds);
				call(17, data).recycle();
			}

			@Override
			public void reconnectionFailed() throws RemoteException {
				Parcel data = obtain();
				call(18, data).recycle();
			}

			@Override
			public void reconnectionSuccessful() throws RemoteException {
				Parcel data = obtain();
				call(19, data).recycle();
			}

			@Override
			public void connectionFailed(String errorMsg) throws RemoteException {
				Parcel data = obtain();
				data.writeString(errorMsg);
				call(20, data).recycle();
			}

			@Override
			public void ForcedOfflineCome(int appId4, int uid) throws RemoteException {
				Parcel data = obtain();
				data.writeInt(appId4);
				// uid goes out as an int, matching the int read in case 21.
				data.writeInt(uid);
				call(21, data).recycle();
			}

			@Override
			public void DelGroupMemberCome(int appId4, int groupId, long createUid, long noticeUid) throws RemoteException {
				Parcel data = obtain();
				data.writeInt(appId4);
				data.writeInt(groupId);
				// Both user ids go out as longs, matching the readLong calls in case 22.
				data.writeLong(createUid);
				data.writeLong(noticeUid);
				call(22, data).recycle();
			}

			@Override
			public void LogOutResultCome(int appId4, String kid, int result) throws RemoteException {
				Parcel data = obtain();
				data.writeInt(appId4);
				data.writeString(kid);
				// The result int comes after the kid string, the order case 23 reads.
				data.writeInt(result);
				call(23, data).recycle();
			}

			@Override
			public void AgentRequestResultCome(int appId4, String kid, int state, String resultString) throws RemoteException {
				Parcel data = obtain();
				data.writeInt(appId4);
				data.writeString(kid);
				data.writeInt(state);
				data.writeString(resultString);
				call(24, data).recycle();
			}

			@Override
			public void CreateGroupResultCome(int appId4, String kid, int groupId, String resultString) throws RemoteException {
				Parcel data = obtain();
				data.writeInt(appId4);
				data.writeString(kid);
				data.writeInt(groupId);
				data.writeString(resultString);
				call(25, data).recycle();
			}

			@Override
			public void DeleteGroupResultCome(int appId4, String kid, int state, String resultString) throws RemoteException {
				Parcel data = obtain();
				data.writeInt(appId4);
				data.writeString(kid);
				data.writeInt(state);
				data.writeString(resultString);
				call(26, data).recycle();
			}

			@Override
			public void UpdateGroupResultCome(int appId4, String kid, int state, String resultString) throws RemoteException {
				Parcel data = obtain();
				data.writeInt(appId4);
				data.writeString(kid);
				data.writeInt(state);
				data.writeString(resultString);
				call(27, data).recycle();
			}

			@Override
			public void AddGroupMemberResultCome(int appId4, String kid, int state, String resultString) throws RemoteException {
				Parcel data = obtain();
				data.writeInt(appId4);
				data.writeString(kid);
				data.writeInt(state);
				data.writeString(resultString);
				call(28, data).recycle();
			}

			@Override
			public void DeleteGroupMemberResultCome(int appId4, String kid, int state, String resultString) throws RemoteException {
				Parcel data = obtain();
				data.writeInt(appId4);
				data.writeString(kid);
				data.writeInt(state);
				data.writeString(resultString);
				call(29, data).recycle();
			}

			@Override
			public void GetGroupMemberCome(int appId4, String kid, int state, String resultString) throws RemoteException {
				Parcel data = obtain();
				data.writeInt(appId4);
				data.writeString(kid);
				data.writeInt(state);
				data.writeString(resultString);
				call(30, data).recycle();
			}

			@Override
			public void ExitGroupMemberResultCome(int appId4, String kid, int state, String resultString) throws RemoteException {
				Parcel data = obtain();
				data.writeInt(appId4);
				data.writeString(kid);
				data.writeInt(state);
				data.writeString(resultString);
				// Same int, string, int, string layout as codes 24 to 30, under code 31.
				call(31, data).recycle();
			}
		}
	}
}
