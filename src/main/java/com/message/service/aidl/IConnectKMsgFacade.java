/*
 * Carries calls for connection state, login, group management, agent and data-collection requests,
 * and listener registration across a Binder boundary. A client gets an IConnectKMsgFacade from
 * Stub.asInterface. In the same process that is the implementing Stub itself; otherwise it is a
 * Proxy that writes each method's arguments into a Parcel under a fixed transaction code. The
 * remote Stub.onTransact checks the interface token, reads the arguments back in the same order,
 * calls the implementation, and writes an exception header plus any result. Every call is
 * synchronous, and only GetKMsgCurrentState returns data; the other calls return once the
 * implementation has returned.
 */
package com.message.service.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;

import cn.zenlatra.kmsg.service.GroupArg;

/**
 * 连接管理（由 KConnectManager 实现）
 */
public interface IConnectKMsgFacade extends IInterface {

	public int GetKMsgCurrentState() throws RemoteException;
	public void BindUserKid(String userId, String authText) throws RemoteException;
	public void UserLogin(String kid, String authText) throws RemoteException;
	public void UserLogoff() throws RemoteException;
	public void LogOut() throws RemoteException;
	public void getGroupLeaveMsg(int groupId, long timestamp) throws RemoteException;
	public void getGroupLeaveMsgCount(GroupArg arg) throws RemoteException;
	public void getGroupHistoryMsg(GroupArg arg) throws RemoteException;
	public void CreateGroup(String content) throws RemoteException;
	public void DeleteGroup(int groupId) throws RemoteException;
	public void UpdateGroup(int groupId, String groupName, String groupNote, String qrCode) throws RemoteException;
	public void AddGroupMember(int groupId, long groupCreateMemberId, String memberIdList) throws RemoteException;
	public void DeleteGroupMember(int groupId, String memberIdList) throws RemoteException;
	public void GetGroupMember(int groupId) throws RemoteException;
	public void ExitGroup(int groupId, int memberId) throws RemoteException;
	public void SendAgentRequest(String recvKid, boolean bzip, int encryType, String content) throws RemoteException;
	public void SendDataCollectionRequest_Add(String recvKid, boolean bzip, int encryType, String content) throws RemoteException;
	public void SendDataCollectionRequest_Select(String recvKid, boolean bzip, int encryType, String content) throws RemoteException;
	public void addMessageListener(IConnectListener listener) throws RemoteException;
	public void removeMessageListener(IConnectListener listener) throws RemoteException;

	/**
	 * Server half: a concrete subclass implements the methods and is handed out as an IBinder, and
	 * onTransact turns each incoming transaction code back into one of those method calls.
	 */
	public static abstract class Stub extends Binder implements IConnectKMsgFacade {
		/**
		 * Interface token: Proxy writes it at the head of each request, onTransact requires it,
		 * and it is the answer to INTERFACE_TRANSACTION, so both processes must use the same
		 * string.
		 */
		private static final String DESCRIPTOR = "com.message.service.aidl.IConnectKMsgFacade";

		public Stub() {
			// Registering under DESCRIPTOR lets queryLocalInterface in the same process find this
			// object, so local callers skip marshalling entirely.
			attachInterface(this, DESCRIPTOR);
		}

		/**
		 * Returns null for a null binder, the local object itself when the binder lives in this
		 * process under DESCRIPTOR, and otherwise a new Proxy, so two calls for the same remote
		 * binder give two distinct Proxy objects.
		 */
		public static IConnectKMsgFacade asInterface(IBinder obj) {
			if (obj == null) {
				return null;
			}
			IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
			return iin instanceof IConnectKMsgFacade ? (IConnectKMsgFacade) iin : new Proxy(obj);
		}

		@Override
		public IBinder asBinder() {
			return this;
		}

		/**
		 * Writes a presence flag before a Parcelable: 0 alone for null, or 1 followed by the
		 * object's fields. onTransact reads the flag first and calls CREATOR only when it is
		 * non-zero, so a null GroupArg arrives as null.
		 */
		static void writeTyped(Parcel parcel, Parcelable value) {
			parcel.writeInt(value != null ? 1 : 0);
			if (value != null) {
				value.writeToParcel(parcel, 0);
			}
		}

		@Override
		public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
			// INTERFACE_TRANSACTION is answered before the range test because its code lies
			// outside 1..20.
			if (code == INTERFACE_TRANSACTION) {
				reply.writeString(DESCRIPTOR);
				return true;
			}
			// Codes outside 1..20 go to Binder's default handling; inside the range the switch has
			// a case for every value, so return true is reached only after a matching case has
			// run.
			if (code < 1 || code > 20) {
				return super.onTransact(code, data, reply, flags);
			}
			// Throws if the request does not start with this DESCRIPTOR, so a parcel built for
			// another interface never reaches the readers below.
			data.enforceInterface(DESCRIPTOR);
			// Each case reads arguments in exactly the order the matching Proxy method writes
			// them; swapping two reads of the same type would pass wrong values silently rather
			// than fail.
			switch (code) {
				case 1: {
					int _result = GetKMsgCurrentState();
					// The no-exception header has to precede the result, because Proxy.call reads
					// the header before GetKMsgCurrentState reads the int.
					reply.writeNoException();
					reply.writeInt(_result);
					break;
				}
				case 2:
					BindUserKid(data.readString(), data.readString());
					reply.writeNoException();
					break;
				case 3:
					UserLogin(data.readString(), data.readString());
					reply.writeNoException();
					break;
				case 4:
					UserLogoff();
					reply.writeNoException();
					break;
				case 5:
					LogOut();
					reply.writeNoException();
					break;
				case 6:
					getGroupLeaveMsg(data.readInt(), data.readLong());
					reply.writeNoException();
					break;
				case 7:
					// Reads the presence flag written by writeTyped; a zero flag means no GroupArg
					// bytes follow.
					getGroupLeaveMsgCount(data.readInt() != 0 ? GroupArg.CREATOR.createFromParcel(data) : null);
					reply.writeNoException();
					break;
				case 8:
					getGroupHistoryMsg(data.readInt() != 0 ? GroupArg.CREATOR.createFromParcel(data) : null);
					reply.writeNoException();
					break;
				case 9:
					CreateGroup(data.readString());
					reply.writeNoException();
					break;
				case 10:
					DeleteGroup(data.readInt());
					reply.writeNoException();
					break;
				case 11:
					// Java evaluates these reads left to right, which gives the int followed by
					// groupName, groupNote and qrCode, the order UpdateGroup's Proxy writes them.
					UpdateGroup(data.readInt(), data.readString(), data.readString(), data.readString());
					reply.writeNoException();
					break;
				case 12:
					// groupId is read as an int and groupCreateMemberId as a long; a width
					// mismatch with the Proxy would shift every later field.
					AddGroupMember(data.readInt(), data.readLong(), data.readString());
					reply.writeNoException();
					break;
				case 13:
					DeleteGroupMember(data.readInt(), data.readString());
					reply.writeNoException();
					break;
				case 14:
					GetGroupMember(data.readInt());
					reply.writeNoException();
					break;
				case 15:
					ExitGroup(data.readInt(), data.readInt());
					reply.writeNoException();
					break;
				case 16:
					// The boolean travels as an int, and any non-zero value reads back as true.
					// For SendAgentRequest(k, true, 2, s) the parcel after the token holds k, 1,
					// 2, s.
					SendAgentRequest(data.readString(), data.readInt() != 0, data.readInt(), data.readString());
					reply.writeNoException();
					break;
				case 17:
					SendDataCollectionRequest_Add(data.readString(), data.readInt() != 0, data.readInt(), data.readString());
					reply.writeNoException();
					break;
				case 18:
					SendDataCollectionRequest_Select(data.readString(), data.readInt() != 0, data.readInt(), data.readString());
					reply.writeNoException();
					break;
				case 19:
					// A null binder yields a null listener, so the implementation receives null. A
					// remote listener arrives wrapped in a fresh proxy, so the objects passed to
					// add and later remove for the same listener are not the same wrapper.
					addMessageListener(IConnectListener.Stub.asInterface(data.readStrongBinder()));
					reply.writeNoException();
					break;
				case 20:
					removeMessageListener(IConnectListener.Stub.asInterface(data.readStrongBinder()));
					reply.writeNoException();
					break;
			}
			return true;
		}

		/**
		 * Client half, used when the facade lives in another process. Every method builds a
		 * request with obtain, fills it, and sends it through call with the transaction code its
		 * Stub case expects.
		 */
		private static class Proxy implements IConnectKMsgFacade {
			/**
			 * Binder of the remote Stub; asBinder hands it back so the proxy itself can be written
			 * into a parcel.
			 */
			private final IBinder remote;

			Proxy(IBinder remote) {
				this.remote = remote;
			}

			@Override
			public IBinder asBinder() {
				return remote;
			}

			private Parcel obtain() {
				Parcel data = Parcel.obtain();
				// The remote enforceInterface checks this token before reading any argument.
				data.writeInterfaceToken(DESCRIPTOR);
				return data;
			}

			// 发起调用；返回的 reply 已读过异常，由调用方回收
			private Parcel call(int code, Parcel data) throws RemoteException {
				Parcel reply = Parcel.obtain();
				try {
					// Flags 0 makes the call two-way: the thread blocks until the remote
					// onTransact returns and reply holds its output.
					remote.transact(code, data, reply, 0);
					// Rethrows an exception reported by the remote side, so a failure in the
					// implementation surfaces here as that exception.
					reply.readException();
				} finally {
					// data is recycled here even when the call fails, so callers must not touch
					// their request parcel after call.
					data.recycle();
				}
				return reply;
			}

			@Override
			public int GetKMsgCurrentState() throws RemoteException {
				Parcel data = obtain();
				Parcel reply = call(1, data);
				// After call has consumed the header, only the state int is left to read.
				int _result = reply.readInt();
				reply.recycle();
				return _result;
			}

			@Override
			public void BindUserKid(String userId, String authText) throws RemoteException {
				Parcel data = obtain();
				// userId then authText must match the two readString calls in case 2.
				data.writeString(userId);
				data.writeString(authText);
				call(2, data).recycle();
			}

			@Override
			public void UserLogin(String kid, String authText) throws RemoteException {
				Parcel data = obtain();
				data.writeString(kid);
				data.writeString(authText);
				call(3, data).recycle();
			}

			@Override
			public void UserLogoff() throws RemoteException {
				Parcel data = obtain();
				call(4, data).recycle();
			}

			@Override
			public void LogOut() throws RemoteException {
				Parcel data = obtain();
				call(5, data).recycle();
			}

			@Override
			public void getGroupLeaveMsg(int groupId, long timestamp) throws RemoteException {
				Parcel data = obtain();
				data.writeInt(groupId);
				data.writeLong(timestamp);
				call(6, data).recycle();
			}

			@Override
			public void getGroupLeaveMsgCount(GroupArg arg) throws RemoteException {
				Parcel data = obtain();
				// Sends flag 0 when arg is null, so the remote getGroupLeaveMsgCount receives
				// null.
				writeTyped(data, arg);
				call(7, data).recycle();
			}

			@Override
			public void getGroupHistoryMsg(GroupArg arg) throws RemoteException {
				Parcel data = obtain();
				writeTyped(data, arg);
				call(8, data).recycle();
			}

			@Override
			public void CreateGroup(String content) throws RemoteException {
				Parcel data = obtain();
				data.writeString(content);
				call(9, data).recycle();
			}

			@Override
			public void DeleteGroup(int groupId) throws RemoteException {
				Parcel data = obtain();
				data.writeInt(groupId);
				call(10, data).recycle();
			}

			@Override
			public void UpdateGroup(int groupId, String groupName, String groupNote, String qrCode) throws RemoteException {
				Parcel data = obtain();
				data.writeInt(groupId);
				data.writeString(groupName);
				data.writeString(groupNote);
				data.writeString(qrCode);
				call(11, data).recycle();
			}

			@Override
			public void AddGroupMember(int groupId, long groupCreateMemberId, String memberIdList) throws RemoteException {
				Parcel data = obtain();
				data.writeInt(groupId);
				data.writeLong(groupCreateMemberId);
				data.writeString(memberIdList);
				call(12, data).recycle();
			}

			@Override
			public void DeleteGroupMember(int groupId, String memberIdList) throws RemoteException {
				Parcel data = obtain();
				data.writeInt(groupId);
				data.writeString(memberIdList);
				call(13, data).recycle();
			}

			@Override
			public void GetGroupMember(int groupId) throws RemoteException {
				Parcel data = obtain();
				data.writeInt(groupId);
				call(14, data).recycle();
			}

			@Override
			public void ExitGroup(int groupId, int memberId) throws RemoteException {
				Parcel data = obtain();
				data.writeInt(groupId);
				data.writeInt(memberId);
				call(15, data).recycle();
			}

			@Override
			public void SendAgentRequest(String recvKid, boolean bzip, int encryType, String content) throws RemoteException {
				Parcel data = obtain();
				data.writeString(recvKid);
				// bzip is encoded as 1 or 0 for the data.readInt() != 0 in case 16.
				data.writeInt(bzip ? 1 : 0);
				data.writeInt(encryType);
				data.writeString(content);
				call(16, data).recycle();
			}

			@Override
			public void SendDataCollectionRequest_Add(String recvKid, boolean bzip, int encryType, String content) throws RemoteException {
				Parcel data = obtain();
				data.writeString(recvKid);
				data.writeInt(bzip ? 1 : 0);
				data.writeInt(encryType);
				data.writeString(content);
				call(17, data).recycle();
			}

			@Override
			public void SendDataCollectionRequest_Select(String recvKid, boolean bzip, int encryType, String content) throws RemoteException {
				Parcel data = obtain();
				data.writeString(recvKid);
				data.writeInt(bzip ? 1 : 0);
				data.writeInt(encryType);
				data.writeString(content);
				call(18, data).recycle();
			}

			@Override
			public void addMessageListener(IConnectListener listener) throws RemoteException {
				Parcel data = obtain();
				// A null listener is sent as a null binder rather than failing here.
				data.writeStrongBinder(listener != null ? listener.asBinder() : null);
				call(19, data).recycle();
			}

			@Override
			public void removeMessageListener(IConnectListener listener) throws RemoteException {
				Parcel data = obtain();
				data.writeStrongBinder(listener != null ? listener.asBinder() : null);
				call(20, data).recycle();
			}
		}
	}
}
