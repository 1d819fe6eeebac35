/*
 * Delivers login results, authentication results, state changes and upgrade notices from the
 * service side to a registered listener over Binder. The listener's owner extends Stub and passes
 * it to IConnectKMsgFacade.addMessageListener, whose onTransact wraps the received binder with
 * this Stub.asInterface. That gives a Proxy when the listener lives in another process. The Proxy
 * sends transaction codes 1 to 4 synchronously and waits for each callback to finish.
 */
package com.message.service.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * 连接状态的监听器
 */
public interface IConnectListener extends IInterface {

	public void LoginEnd(int endType, String userId, String kid, String auth, String type, long ruid) throws RemoteException;
	public void AuthEnd(boolean success, String kid) throws RemoteException;
	public void KMsgStateChange(int state) throws RemoteException;
	public void KMsgUpgrade(int upgradeType, String url, String upgradeNotes) throws RemoteException;

	public static abstract class Stub extends Binder implements IConnectListener {
		private static final String DESCRIPTOR = "com.message.service.aidl.IConnectListener";

		public Stub() {
			attachInterface(this, DESCRIPTOR);
		}

		public static IConnectListener asInterface(IBinder obj) {
			if (obj == null) {
				return null;
			}
			IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
			return iin instanceof IConnectListener ? (IConnectListener) iin : new Proxy(obj);
		}

		@Override
		public IBinder asBinder() {
			return this;
		}

		@Override
		public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
			if (code == INTERFACE_TRANSACTION) {
				reply.writeString(DESCRIPTOR);
				return true;
			}
			// Only codes 1 to 4 are decoded here; anything else except INTERFACE_TRANSACTION goes
			// to Binder's default handling.
			if (code < 1 || code > 4) {
				return super.onTransact(code, data, reply, flags);
			}
			data.enforceInterface(DESCRIPTOR);
			switch (code) {
				case 1:
					// Arguments come out in the order LoginEnd's Proxy writes them: an int, four
					// strings, then a long, kept by Java's left-to-right argument evaluation.
					LoginEnd(data.readInt(), data.readString(), data.readString(), data.readString(), data.readString(), data.readLong());
					reply.writeNoException();
					break;
				case 2:
					// success arrives as 1 or 0 and is turned back into a boolean.
					AuthEnd(data.readInt() != 0, data.readString());
					reply.writeNoException();
					break;
				case 3:
					KMsgStateChange(data.readInt());
					reply.writeNoException();
					break;
				case 4:
					KMsgUpgrade(data.readInt(), data.readString(), data.readString());
					reply.writeNoException();
					break;
			}
			return true;
		}

		private static class Proxy implements IConnectListener {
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
					// Because the call is two-way, the thread that invokes a callback blocks until
					// the listener's method returns.
					remote.transact(code, data, reply, 0);
					reply.readException();
				} finally {
					data.recycle();
				}
				return reply;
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
				call(1, data).recycle();
			}

			@Override
			public void AuthEnd(boolean success, String kid) throws RemoteException {
				Parcel data = obtain();
				// true is written as 1 and false as 0, matching the readInt() != 0 in case 2.
				data.writeInt(success ? 1 : 0);
				data.writeString(kid);
				call(2, data).recycle();
			}

			@Override
			public void KMsgStateChange(int state) throws RemoteException {
				Parcel data = obtain();
				data.writeInt(state);
				call(3, data).recycle();
			}

			@Override
			public void KMsgUpgrade(int upgradeType, String url, String upgradeNotes) throws RemoteException {
				Parcel data = obtain();
				data.writeInt(upgradeType);
				data.writeString(url);
				data.writeString(upgradeNotes);
				call(4, data).recycle();
			}
		}
	}
}
