/*
 * Defines the entry interface of the message service and its Binder plumbing. It covers creating
 * the message and push connections from a setting and a listener, login and logout, setting
 * updates, app verification, the blacklist, and handing out the connect, chat and push managers.
 * The three manager getters return binders, which the Proxy wraps with the matching
 * Stub.asInterface, so a client reaches IConnectKMsgFacade, IChatManager and IPush through this
 * one facade. Stub.onTransact decodes codes 1 to 16 in the order the Proxy writes them, and every
 * call blocks until the service returns.
 */
package com.message.service.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;

import com.message.service.KMsgSetting;

import java.util.Map;

/**
 * KMsgService 的接口（由 KMsgFacadeAdapter 实现）
 */
public interface IKMsgFacade extends IInterface {

	public void createConnect(KMsgSetting setting, IMsgListener listener) throws RemoteException;
	public void createPushConnect(KMsgSetting setting, IPushListener listener) throws RemoteException;
	public long getRegDid() throws RemoteException;
	public IPush getPushManager() throws RemoteException;
	public boolean logout(String kid) throws RemoteException;
	public boolean login(String kid, String username, String auth, String serverKid, int loginType) throws RemoteException;
	public boolean updateSetting(KMsgSetting setting) throws RemoteException;
	public boolean VerifyApp() throws RemoteException;
	public IConnectKMsgFacade getConnectManager() throws RemoteException;
	public IChatManager getChatManager() throws RemoteException;
	public void addGetContactListener(IUIContactList listener) throws RemoteException;
	public void disConnect() throws RemoteException;
	public void setBlackList(Map map) throws RemoteException;
	public void clearBlackList() throws RemoteException;
	public void removeBlackList(String kid) throws RemoteException;
	public void addBlackList(String kid, long uid) throws RemoteException;

	/**
	 * Service side; implementations receive decoded arguments, and a null binder or a zero
	 * presence flag reaches them as null.
	 */
	public static abstract class Stub extends Binder implements IKMsgFacade {
		private static final String DESCRIPTOR = "com.message.service.aidl.IKMsgFacade";

		public Stub() {
			attachInterface(this, DESCRIPTOR);
		}

		public static IKMsgFacade asInterface(IBinder obj) {
			if (obj == null) {
				return null;
			}
			IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
			return iin instanceof IKMsgFacade ? (IKMsgFacade) iin : new Proxy(obj);
		}

		@Override
		public IBinder asBinder() {
			return this;
		}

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
			// Codes 1 to 16 each have a case below; other codes, apart from INTERFACE_TRANSACTION,
			// go to Binder's default handling.
			if (code < 1 || code > 16) {
				return super.onTransact(code, data, reply, flags);
			}
			data.enforceInterface(DESCRIPTOR);
			switch (code) {
				case 1:
					// The setting's presence flag and fields are read before the listener binder,
					// the same order createConnect's Proxy writes them; Java's left-to-right
					// argument evaluation keeps that order.
					createConnect(data.readInt() != 0 ? KMsgSetting.CREATOR.createFromParcel(data) : null, IMsgListener.Stub.asInterface(data.readStrongBinder()));
					reply.writeNoException();
					break;
				case 2:
					createPushConnect(data.readInt() != 0 ? KMsgSetting.CREATOR.createFromParcel(data) : null, IPushListener.Stub.asInterface(data.readStrongBinder()));
					reply.writeNoException();
					break;
				case 3: {
					long _result = getRegDid();
					reply.writeNoException();
					reply.writeLong(_result);
					break;
				}
				case 4: {
					IPush _result = getPushManager();
					reply.writeNoException();
					// A manager goes back as its binder; a null manager is sent as a null binder,
					// and the Proxy's asInterface turns it back into null.
					reply.writeStrongBinder(_result != null ? _result.asBinder() : null);
					break;
				}
				case 5: {
					boolean _result = logout(data.readString());
					reply.writeNoException();
					// Booleans travel as ints: 1 for true, 0 for false.
					reply.writeInt(_result ? 1 : 0);
					break;
				}
				case 6: {
					// Four strings, then an int, for kid, username, auth, serverKid and loginType.
					boolean _result = login(data.readString(), data.readString(), data.readString(), data.readString(), data.readInt());
					reply.writeNoException();
					reply.writeInt(_result ? 1 : 0);
					break;
				}
				case 7: {
					boolean _result = updateSetting(data.readInt() != 0 ? KMsgSetting.CREATOR.createFromParcel(data) : null);
					reply.writeNoException();
					reply.writeInt(_result ? 1 : 0);
					break;
				}
				case 8: {
					boolean _result = VerifyApp();
					reply.writeNoException();
					reply.writeInt(_result ? 1 : 0);
					break;
				}
				case 9: {
					IConnectKMsgFacade _result = getConnectManager();
					reply.writeNoException();
					reply.writeStrongBinder(_result != null ? _result.asBinder() : null);
					break;
				}
				case 10: {
					IChatManager _result = getChatManager();
					reply.writeNoException();
					reply.writeStrongBinder(_result != null ? _result.asBinder() : null);
					break;
				}
				case 11:
					addGetContactListener(IUIContactList.Stub.asInterface(data.readStrongBinder()));
					reply.writeNoException();
					break;
				case 12:
					disConnect();
					reply.writeNoException();
					break;
				case 13:
					// readHashMap rebuilds the map sent with writeMap, loading any Parcelable
					// values with the class loader of the concrete Stub subclass; keys and values
					// must be types Parcel can write.
					setBlackList(data.readHashMap(getClass().getClassLoader()));
					reply.writeNoException();
					break;
				case 14:
					clearBlackList();
					reply.writeNoException();
					break;
				case 15:
					removeBlackList(data.readString());
					reply.writeNoException();
					break;
				case 16:
					// kid, then uid, as addBlackList's Proxy writes them.
					addBlackList(data.readString(), data.readLong());
					reply.writeNoException();
					break;
			}
			return true;
		}

		private static class Proxy implements IKMsgFacade {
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
				data.writeInterfaceToken(DESCRIPTOR);
				return data;
			}

			// 发起调用；返回的 reply 已读过异常，由调用方回收
			private Parcel call(int code, Parcel data) throws RemoteException {
				Parcel reply = Parcel.obtain();
				try {
					remote.transact(code, data, reply, 0);
					reply.readException();
				} finally {
					data.recycle();
				}
				return reply;
			}

			@Override
			public void createConnect(KMsgSetting setting, IMsgListener listener) throws RemoteException {
				Parcel data = obtain();
				// writeTyped puts the presence flag and setting fields ahead of the listener
				// binder, matching case 1.
				writeTyped(data, setting);
				data.writeStrongBinder(listener != null ? listener.asBinder() : null);
				call(1, data).recycle();
			}

			@Override
			public void createPushConnect(KMsgSetting setting, IPushListener listener) throws RemoteException {
				Parcel data = obtain();
				writeTyped(data, setting);
				data.writeStrongBinder(listener != null ? listener.asBinder() : null);
				call(2, data).recycle();
			}

			@Override
			public long getRegDid() throws RemoteException {
				Parcel data = obtain();
				Parcel reply = call(3, data);
				long _result = reply.readLong();
				reply.recycle();
				return _result;
			}

			@Override
			public IPush getPushManager() throws RemoteException {
				Parcel data = obtain();
				Parcel reply = call(4, data);
				// Wraps the returned binder; in the same process this yields the service's own
				// IPush object rather than a proxy.
				IPush _result = IPush.Stub.asInterface(reply.readStrongBinder());
				reply.recycle();
				return _result;
			}

			@Override
			public boolean logout(String kid) throws RemoteException {
				Parcel data = obtain();
				data.writeString(kid);
				Parcel reply = call(5, data);
				// The service wrote 1 for true.
				boolean _result = reply.readInt() != 0;
				reply.recycle();
				return _result;
			}

			@Override
			public boolean login(String kid, String username, String auth, String serverKid, int loginType) throws RemoteException {
				Parcel data = obtain();
				data.writeString(kid);
				data.writeString(username);
				data.writeString(auth);
				data.writeString(serverKid);
				data.writeInt(loginType);
				Parcel reply = call(6, data);
				boolean _result = reply.readInt() != 0;
				reply.recycle();
				return _result;
			}

			@Override
			public boolean updateSetting(KMsgSetting setting) throws RemoteException {
				Parcel data = obtain();
				writeTyped(data, setting);
				Parcel reply = call(7, data);
				boolean _result = reply.readInt() != 0;
				reply.recycle();
				return _result;
			}

			@Override
			public boolean VerifyApp() throws RemoteException {
				Parcel data = obtain();
				Parcel reply = call(8, data);
				boolean _result = reply.readInt() != 0;
				reply.recycle();
				return _result;
			}

			@Override
			public IConnectKMsgFacade getConnectManager() throws RemoteException {
				Parcel data = obtain();
				Parcel reply = call(9, data);
				IConnectKMsgFacade _result = IConnectKMsgFacade.Stub.asInterface(reply.readStrongBinder());
				reply.recycle();
				return _result;
			}

			@Override
			public IChatManager getChatManager() throws RemoteException {
				Parcel data = obtain();
				Parcel reply = call(10, data);
				IChatManager _result = IChatManager.Stub.asInterface(reply.readStrongBinder());
				reply.recycle();
				return _result;
			}

			@Override
			public void addGetContactListener(IUIContactList listener) throws RemoteException {
				Parcel data = obtain();
				data.writeStrongBinder(listener != null ? listener.asBinder() : null);
				call(11, data).recycle();
			}

			@Override
			public void disConnect() throws RemoteException {
				Parcel data = obtain();
				call(12, data).recycle();
			}

			@Override
			public void setBlackList(Map map) throws RemoteException {
				Parcel data = obtain();
				// writeMap sends every entry of map, which case 13 reads back with readHashMap.
				data.writeMap(map);
				call(13, data).recycle();
			}

			@Override
			public void clearBlackList() throws RemoteException {
				Parcel data = obtain();
				call(14, data).recycle();
			}

			@Override
			public void removeBlackList(String kid) throws RemoteException {
				Parcel data = obtain();
				data.writeString(kid);
				call(15, data).recycle();
			}

			@Override
			public void addBlackList(String kid, long uid) throws RemoteException {
				Parcel data = obtain();
				data.writeString(kid);
				data.writeLong(uid);
				call(16, data).recycle();
			}
		}
	}
}
