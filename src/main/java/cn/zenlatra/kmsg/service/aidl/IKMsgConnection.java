/*
 * Binder contract between an app and the message service. The interface lists the calls,
 * Stub.onTransact unpacks incoming parcels and dispatches them to the implementation, and Proxy
 * packs arguments into parcels for the remote side. Each method has a fixed transaction code from
 * 1 to 33 and an argument order that Stub and Proxy must both follow; changing one side alone
 * misreads every later field. A nullable Parcelable travels as an int presence flag followed by
 * the object, written by writeTyped and read back by the matching case.
 */
package cn.zenlatra.kmsg.service.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;

import cn.zenlatra.kmsg.service.GroupArg;
import cn.zenlatra.kmsg.service.KMessage;
import cn.zenlatra.kmsg.service.RegServiceObject;
import cn.zenlatra.kmsg.service.ServerMessage;

import com.message.service.KMsgSetting;

import java.util.Map;

/**
 * 应用与 kmsg 核心服务之间的连接（由 KMsgConnectionAdapter 实现）
 * 返回 int 的方法：0 成功，<0 失败（参见 ConnectState.SEND_MSG_ERROR_*）
 */
public interface IKMsgConnection extends IInterface {

	/**
	 * Transaction code 1. Codes follow declaration order down to addBlackList at 33, so inserting
	 * a method here means renumbering both the Stub cases and the Proxy calls.
	 */
	public boolean updateSetting(KMsgSetting setting) throws RemoteException;
	public int SendDataCollectionRequest_Select(String sendKid, String recvKid, boolean bzip, int encryType, String content) throws RemoteException;
	public int SendDataCollectionRequest_Add(String sendKid, String recvKid, boolean bzip, int encryType, String content) throws RemoteException;
	public int recvGroupMsg(String kid, int groupId, long time) throws RemoteException;
	public int getGroupHistoryMsg(String kid, GroupArg arg) throws RemoteException;
	public int getGroupLeaveMsgCount(GroupArg arg) throws RemoteException;
	public int SendAgentRequest(String myKid, String recvKid, boolean bzip, int encryType, String content) throws RemoteException;
	public int CreateGroup(String myKid, String content) throws RemoteException;
	public int DeleteGroup(String myKid, int groupId) throws RemoteException;
	public int UpdateGroup(String myKid, int groupId, String groupName, String groupNote, String qrCode) throws RemoteException;
	public int AddGroupMember(String myKid, int groupId, long groupCreateMemberId, String memberIdList) throws RemoteException;
	public int DeleteGroupMember(String myKid, int groupId, String memberIdList) throws RemoteException;
	public int GetGroupMember(String myKid, int groupId) throws RemoteException;
	public int ExitGroup(String myKid, int groupId, int memberId) throws RemoteException;
	/**
	 * LogOut (code 15) and logout (code 29) differ only in case and arguments, and each has its
	 * own transaction code.
	 */
	public int LogOut(String myKid) throws RemoteException;
	public int sendMsg(KMessage msg) throws RemoteException;
	public boolean isAppAuthentificated() throws RemoteException;
	public int SendServerMsg(ServerMessage msg) throws RemoteException;
	public int BindKid(String userId, String authText) throws RemoteException;
	public int Authenticate(String kid, String username, String authText, String serverKid, int loginType) throws RemoteException;
	public void disconnect() throws RemoteException;
	public void VerifyApp(RegServiceObject regObj) throws RemoteException;
	public int NotfiySetting(int flags, int defaults, int smallIconId, String ringtone, String notfiyStr) throws RemoteException;
	public long getRegDid() throws RemoteException;
	public void sendErrorMsg(String err) throws RemoteException;
	/**
	 * The listener crosses as a binder, so the implementation receives an object it can call back
	 * across processes.
	 */
	public void addConnectionListener(IKMsgConnectionListener listen) throws RemoteException;
	public int sendMessageState(long msgId, int state) throws RemoteException;
	public String getErrorMessage() throws RemoteException;
	public boolean logout(int appId4, String kid) throws RemoteException;
	/**
	 * The map is flattened with Parcel.writeMap, so its keys and values must be types that Parcel
	 * can write.
	 */
	public void setBlackList(Map map) throws RemoteException;
	public void clearBlackList() throws RemoteException;
	public void removeBlackList(String kid) throws RemoteException;
	public void addBlackList(String kid, long uid) throws RemoteException;

	/**
	 * Extend this class to serve the calls. The constructor registers the object under the
	 * descriptor, so asInterface in the same process returns it directly.
	 */
	public static abstract class Stub extends Binder implements IKMsgConnection {
		private static final String DESCRIPTOR = "cn.zenlatra.kmsg.service.aidl.IKMsgConnection";

		public Stub() {
			attachInterface(this, DESCRIPTOR);
		}

		/**
		 * A binder from this process resolves to the implementing object itself, which skips
		 * parceling. A remote binder gets a Proxy, and null gives null.
		 */
		public static IKMsgConnection asInterface(IBinder obj) {
			if (obj == null) {
				return null;
			}
			IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
			return iin instanceof IKMsgConnection ? (IKMsgConnection) iin : new Proxy(obj);
		}

		@Override
		public IBinder asBinder() {
			return this;
		}

		/**
		 * Writes 1 and then the object's fields, or only 0 for null. The matching Stub case reads
		 * that int before deciding whether to call CREATOR.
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
			// Codes outside 1 to 33 go to Binder's default handling, so platform-defined codes
			// still get their standard treatment.
			if (code < 1 || code > 33) {
				return super.onTransact(code, data, reply, flags);
			}
			// Throws SecurityException unless the parcel starts with this descriptor, which Proxy
			// writes in obtain.
			data.enforceInterface(DESCRIPTOR);
			switch (code) {
				case 1: {
					// A presence flag of 0 passes null to updateSetting; otherwise a KMsgSetting
					// is rebuilt from the rest of the parcel.
					boolean _result = updateSetting(data.readInt() != 0 ? KMsgSetting.CREATOR.createFromParcel(data) : null);
					reply.writeNoException();
					// Booleans go back as ints, 1 for true and 0 for false, and Proxy treats any
					// nonzero value as true.
					reply.writeInt(_result ? 1 : 0);
					break;
				}
				case 2: {
					// Java evaluates arguments left to right, so these reads take sendKid,
					// recvKid, the zip flag, encryType and content in the same order the Proxy
					// wrote them.
					int _result = SendDataCollectionRequest_Select(data.readString(), data.readString(), data.readInt() != 0, data.readInt(), data.readString());
					reply.writeNoException();
					reply.writeInt(_result);
					break;
				}
				case 3: {
					int _result = SendDataCollectionRequest_Add(data.readString(), data.readString(), data.readInt() != 0, data.readInt(), data.readString());
					reply.writeNoException();
					reply.writeInt(_result);
					break;
				}
				case 4: {
					int _result = recvGroupMsg(data.readString(), data.readInt(), data.readLong());
					reply.writeNoException();
					reply.writeInt(_result);
					break;
				}
				case 5: {
					// kid is read before the presence flag, because the Proxy writes the string
					// first and then calls writeTyped.
					int _result = getGroupHistoryMsg(data.readString(), data.readInt() != 0 ? GroupArg.CREATOR.createFromParcel(data) : null);
					reply.writeNoException();
					reply.writeInt(_result);
					break;
				}
				case 6: {
					int _result = getGroupLeaveMsgCount(data.readInt() != 0 ? GroupArg.CREATOR.createFromParcel(data) : null);
					reply.writeNoException();
					reply.writeInt(_result);
					break;
				}
				case 7: {
					int _result = SendAgentRequest(data.readString(), data.readString(), data.readInt() != 0, data.readInt(), data.readString());
					reply.writeNoException();
					reply.writeInt(_result);
					break;
				}
				case 8: {
					int _result = CreateGroup(data.readString(), data.readString());
					reply.writeNoException();
					reply.writeInt(_result);
					break;
				}
				case 9: {
					int _result = DeleteGroup(data.readString(), data.readInt());
					reply.writeNoException();
					reply.writeInt(_result);
					break;
				}
				case 10: {
					int _result = UpdateGroup(data.readString(), data.readInt(), data.readString(), data.readString(), data.readString());
					reply.writeNoException();
					reply.writeInt(_result);
					break;
				}
				case 11: {
					// The creator member id is read as a long while groupId is an int. Reading one
					// width where the other was written would shift every later field.
					int _result = AddGroupMember(data.readString(), data.readInt(), data.readLong(), data.readString());
					reply.writeNoException();
					reply.writeInt(_result);
					break;
				}
				case 12: {
					int _result = DeleteGroupMember(data.readString(), data.readInt(), data.readString());
					reply.writeNoException();
					reply.writeInt(_result);
					break;
				}
				case 13: {
					int _result = GetGroupMember(data.readString(), data.readInt());
					reply.writeNoException();
					reply.writeInt(_result);
					break;
				}
				case 14: {
					// groupId and memberId are both ints here, unlike the long creator id in
					// AddGroupMember.
					int _result = ExitGroup(data.readString(), data.readInt(), data.readInt());
					reply.writeNoException();
					reply.writeInt(_result);
					break;
				}
				case 15: {
					int _result = LogOut(data.readString());
					reply.writeNoException();
					reply.writeInt(_result);
					break;
				}
				case 16: {
					// When the caller passes null, sendMsg receives null instead of failing during
					// unmarshalling.
					int _result = sendMsg(data.readInt() != 0 ? KMessage.CREATOR.createFromParcel(data) : null);
					reply.writeNoException();
					reply.writeInt(_result);
					break;
				}
				case 17: {
					boolean _result = isAppAuthentificated();
					reply.writeNoException();
					reply.writeInt(_result ? 1 : 0);
					break;
				}
				case 18: {
					int _result = SendServerMsg(data.readInt() != 0 ? ServerMessage.CREATOR.createFromParcel(data) : null);
					reply.writeNoException();
					reply.writeInt(_result);
					break;
				}
				case 19: {
					int _result = BindKid(data.readString(), data.readString());
					reply.writeNoException();
					reply.writeInt(_result);
					break;
				}
				case 20: {
					int _result = Authenticate(data.readString(), data.readString(), data.readString(), data.readString(), data.readInt());
					reply.writeNoException();
					reply.writeInt(_result);
					break;
				}
				// Void methods still write the no-exception header, because the Proxy calls
				// readException on every reply.
				case 21:
					disconnect();
					reply.writeNoException();
					break;
				case 22:
					VerifyApp(data.readInt() != 0 ? RegServiceObject.CREATOR.createFromParcel(data) : null);
					reply.writeNoException();
					break;
				case 23: {
					int _result = NotfiySetting(data.readInt(), data.readInt(), data.readInt(), data.readString(), data.readString());
					reply.writeNoException();
					reply.writeInt(_result);
					break;
				}
				case 24: {
					// The only long result; writeLong must match the readLong in the Proxy's
					// getRegDid.
					long _result = getRegDid();
					reply.writeNoException();
					reply.writeLong(_result);
					break;
				}
				case 25:
					sendErrorMsg(data.readString());
					reply.writeNoException();
					break;
				case 26:
					// A null binder gives a null listener. A binder from the same process yields
					// the caller's own object instead of a Proxy.
					addConnectionListener(IKMsgConnectionListener.Stub.asInterface(data.readStrongBinder()));
					reply.writeNoException();
					break;
				case 27: {
					int _result = sendMessageState(data.readLong(), data.readInt());
					reply.writeNoException();
					reply.writeInt(_result);
					break;
				}
				case 28: {
					// A null result string survives the trip, because readString on the Proxy side
					// returns null.
					String _result = getErrorMessage();
					reply.writeNoException();
					reply.writeString(_result);
					break;
				}
				case 29: {
					boolean _result = logout(data.readInt(), data.readString());
					reply.writeNoException();
					reply.writeInt(_result ? 1 : 0);
					break;
				}
				case 30:
					// readHashMap needs a class loader to rebuild values that are not basic types.
					// The loader of the implementing class is used, so the value classes must be
					// visible to it.
					setBlackList(data.readHashMap(getClass().getClassLoader()));
					reply.writeNoException();
					break;
				case 31:
					clearBlackList();
					reply.writeNoException();
					break;
				case 32:
					removeBlackList(data.readString());
					reply.writeNoException();
					break;
				case 33:
					addBlackList(data.readString(), data.readLong());
					reply.writeNoException();
					break;
			}
			// Every code from 1 to 33 reaches this point and reports the transaction as handled.
			return true;
		}

		/**
		 * Client side of the connection. Each method writes the descriptor, then its arguments in
		 * declaration order, then passes its code to call and reads at most one result.
		 */
		private static class Proxy implements IKMsgConnection {
			private final IBinder remote;

			Proxy(IBinder remote) {
				this.remote = remote;
			}

			@Override
			public IBinder asBinder() {
				return remote;
			}

			/**
			 * Starts every request with the interface token that the Stub's enforceInterface
			 * checks.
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
					// Flags 0 make this a blocking two-way call, so the calling thread waits until
					// the service's method returns.
					remote.transact(code, data, reply, 0);
					// Rethrows any exception the remote side wrote instead of the no-exception
					// header, before a result is read.
					reply.readException();
				} finally {
					// The request parcel goes back to the pool whether or not transact threw, so
					// callers must not use data after call.
					data.recycle();
				}
				return reply;
			}

			@Override
			public boolean updateSetting(KMsgSetting setting) throws RemoteException {
				Parcel data = obtain();
				// Through writeTyped, a null setting is sent as a single 0 flag.
				writeTyped(data, setting);
				Parcel reply = call(1, data);
				// Any nonzero int reads as true, matching the Stub's 1 or 0 encoding.
				boolean _result = reply.readInt() != 0;
				reply.recycle();
				return _result;
			}

			@Override
			public int SendDataCollectionRequest_Select(String sendKid, String recvKid, boolean bzip, int encryType, String content) throws RemoteException {
				Parcel data = obtain();
				data.writeString(sendKid);
				data.writeString(recvKid);
				// The boolean is sent as 1 or 0, and the Stub rebuilds it with readInt() != 0.
				data.writeInt(bzip ? 1 : 0);
				data.writeInt(encryType);
				data.writeString(content);
				Parcel reply = call(2, data);
				int _result = reply.readInt();
				reply.recycle();
				return _result;
			}

			@Override
			public int SendDataCollectionRequest_Add(String sendKid, String recvKid, boolean bzip, int encryType, String content) throws RemoteException {
				Parcel data = obtain();
				data.writeString(sendKid);
				data.writeString(recvKid);
				data.writeInt(bzip ? 1 : 0);
				data.writeInt(encryType);
				data.writeString(content);
				Parcel reply = call(3, data);
				int _result = reply.readInt();
				reply.recycle();
				return _result;
			}

			@Override
			public int recvGroupMsg(String kid, int groupId, long time) throws RemoteException {
				Parcel data = obtain();
				data.writeString(kid);
				data.writeInt(groupId);
				// time is written as a long and the Stub reads it with readLong, so both sides
				// must keep that width.
				data.writeLong(time);
				Parcel reply = call(4, data);
				int _result = reply.readInt();
				reply.recycle();
				return _result;
			}

			@Override
			public int getGroupHistoryMsg(String kid, GroupArg arg) throws RemoteException {
				Parcel data = obtain();
				data.writeString(kid);
				// The string comes before the presence flag, the order that case 5 of the Stub
				// reads back.
				writeTyped(data, arg);
				Parcel reply = call(5, data);
				int _result = reply.readInt();
				reply.recycle();
				return _result;
			}

			@Override
			public int getGroupLeaveMsgCount(GroupArg arg) throws RemoteException {
				Parcel data = obtain();
				writeTyped(data, arg);
				Parcel reply = call(6, data);
				int _result = reply.readInt();
				reply.recycle();
				return _result;
			}

			@Override
			public int SendAgentRequest(String myKid, String recvKid, boolean bzip, int encryType, String content) throws RemoteException {
				Parcel data = obtain();
				data.writeString(myKid);
				data.writeString(recvKid);
				data.writeInt(bzip ? 1 : 0);
				data.writeInt(encryType);
				data.writeString(content);
				Parcel reply = call(7, data);
				int _result = reply.readInt();
				reply.recycle();
				return _result;
			}

			@Override
			public int CreateGroup(String myKid, String content) throws RemoteException {
				Parcel data = obtain();
				data.writeString(myKid);
				data.writeString(content);
				Parcel reply = call(8, data);
				int _result = reply.readInt();
				reply.recycle();
				return _result;
			}

			@Override
			public int DeleteGroup(String myKid, int groupId) throws RemoteException {
				Parcel data = obtain();
				data.writeString(myKid);
				data.writeInt(groupId);
				Parcel reply = call(9, data);
				int _result = reply.readInt();
				reply.recycle();
				return _result;
			}

			@Override
			public int UpdateGroup(String myKid, int groupId, String groupName, String groupNote, String qrCode) throws RemoteException {
				Parcel data = obtain();
				data.writeString(myKid);
				data.writeInt(groupId);
				data.writeString(groupName);
				data.writeString(groupNote);
				data.writeString(qrCode);
				Parcel reply = call(10, data);
				int _result = reply.readInt();
				reply.recycle();
				return _result;
			}

			@Override
			public int AddGroupMember(String myKid, int groupId, long groupCreateMemberId, String memberIdList) throws RemoteException {
				Parcel data = obtain();
				data.writeString(myKid);
				data.writeInt(groupId);
				// The long comes between the int group id and the member list, matching case 11's
				// reads.
				data.writeLong(groupCreateMemberId);
				data.writeString(memberIdList);
				Parcel reply = call(11, data);
				int _result = reply.readInt();
				reply.recycle();
				return _result;
			}

			@Override
			public int DeleteGroupMember(String myKid, int groupId, String memberIdList) throws RemoteException {
				Parcel data = obtain();
				data.writeString(myKid);
				data.writeInt(groupId);
				data.writeString(memberIdList);
				Parcel reply = call(12, data);
				int _result = reply.readInt();
				reply.recycle();
				return _result;
			}

			@Override
			public int GetGroupMember(String myKid, int groupId) throws RemoteException {
				Parcel data = obtain();
				data.writeString(myKid);
				data.writeInt(groupId);
				Parcel reply = call(13, data);
				int _result = reply.readInt();
				reply.recycle();
				return _result;
			}

			@Override
			public int ExitGroup(String myKid, int groupId, int memberId) throws RemoteException {
				Parcel data = obtain();
				data.writeString(myKid);
				data.writeInt(groupId);
				data.writeInt(memberId);
				Parcel reply = call(14, data);
				int _result = reply.readInt();
				reply.recycle();
				return _result;
			}

			@Override
			public int LogOut(String myKid) throws RemoteException {
				Parcel data = obtain();
				data.writeString(myKid);
				Parcel reply = call(15, data);
				int _result = reply.readInt();
				reply.recycle();
				return _result;
			}

			@Override
			public int sendMsg(KMessage msg) throws RemoteException {
				Parcel data = obtain();
				writeTyped(data, msg);
				Parcel reply = call(16, data);
				int _result = reply.readInt();
				reply.recycle();
				return _result;
			}

			@Override
			public boolean isAppAuthentificated() throws RemoteException {
				// With no arguments, the parcel holds only the interface token.
				Parcel data = obtain();
				Parcel reply = call(17, data);
				boolean _result = reply.readInt() != 0;
				reply.recycle();
				return _result;
			}

			@Override
			public int SendServerMsg(ServerMessage msg) throws RemoteException {
				Parcel data = obtain();
				writeTyped(data, msg);
				Parcel reply = call(18, data);
				int _result = reply.readInt();
				reply.recycle();
				return _result;
			}

			@Override
			public int BindKid(String userId, String authText) throws RemoteException {
				Parcel data = obtain();
				data.writeString(userId);
				data.writeString(authText);
				Parcel reply = call(19, data);
				int _result = reply.readInt();
				reply.recycle();
				return _result;
			}

			@Override
			public int Authenticate(String kid, String username, String authText, String serverKid, int loginType) throws RemoteException {
				Parcel data = obtain();
				data.writeString(kid);
				data.writeString(username);
				data.writeString(authText);
				data.writeString(serverKid);
				data.writeInt(loginType);
				Parcel reply = call(20, data);
				int _result = reply.readInt();
				reply.recycle();
				return _result;
			}

			@Override
			public void disconnect() throws RemoteException {
				Parcel data = obtain();
				// The reply holds only the exception header, so it is recycled at once; a remote
				// exception still propagates from call.
				call(21, data).recycle();
			}

			@Override
			public void VerifyApp(RegServiceObject regObj) throws RemoteException {
				Parcel data = obtain();
				writeTyped(data, regObj);
				call(22, data).recycle();
			}

			@Override
			public int NotfiySetting(int flags, int defaults, int smallIconId, String ringtone, String notfiyStr) throws RemoteException {
				Parcel data = obtain();
				data.writeInt(flags);
				data.writeInt(defaults);
				data.writeInt(smallIconId);
				data.writeString(ringtone);
				data.writeString(notfiyStr);
				Parcel reply = call(23, data);
				int _result = reply.readInt();
				reply.recycle();
				return _result;
			}

			@Override
			public long getRegDid() throws RemoteException {
				Parcel data = obtain();
				Parcel reply = call(24, data);
				// Read with readLong because case 24 of the Stub writes the result with writeLong.
				long _result = reply.readLong();
				reply.recycle();
				return _result;
			}

			@Override
			public void sendErrorMsg(String err) throws RemoteException {
				Parcel data = obtain();
				data.writeString(err);
				call(25, data).recycle();
			}

			@Override
			public void addConnectionListener(IKMsgConnectionListener listen) throws RemoteException {
				Parcel data = obtain();
				// A null listener is sent as a null binder and reaches the Stub as null.
				data.writeStrongBinder(listen != null ? listen.asBinder() : null);
				call(26, data).recycle();
			}

			@Override
			public int sendMessageState(long msgId, int state) throws RemoteException {
				Parcel data = obtain();
				data.writeLong(msgId);
				data.writeInt(state);
				Parcel reply = call(27, data);
				int _result = reply.readInt();
				reply.recycle();
				return _result;
			}

			@Override
			public String getErrorMessage() throws RemoteException {
				Parcel data = obtain();
				Parcel reply = call(28, data);
				String _result = reply.readString();
				reply.recycle();
				return _result;
			}

			@Override
			public boolean logout(int appId4, String kid) throws RemoteException {
				Parcel data = obtain();
				data.writeInt(appId4);
				data.writeString(kid);
				Parcel reply = call(29, data);
				boolean _result = reply.readInt() != 0;
				reply.recycle();
				return _result;
			}

			@Override
			public void setBlackList(Map map) throws RemoteException {
				Parcel data = obtain();
				// The Stub reads this with readHashMap, so the service receives a HashMap whatever
				// Map type was passed here.
				data.writeMap(map);
				call(30, data).recycle();
			}

			@Override
			public void clearBlackList() throws RemoteException {
				Parcel data = obtain();
				call(31, data).recycle();
			}

			@Override
			public void removeBlackList(String kid) throws RemoteException {
				Parcel data = obtain();
				data.writeString(kid);
				call(32, data).recycle();
			}

			@Override
			public void addBlackList(String kid, long uid) throws RemoteException {
				Parcel data = obtain();
				data.writeString(kid);
				// kid first, then the long uid, the order case 33 reads them.
				data.writeLong(uid);
				call(33, data).recycle();
			}
		}
	}
}
