/*
 * Binder callback interface with one method on transaction code 1. A client implements the Stub
 * and registers it through IChatManager.addChatCreationListener, and the server then calls it
 * through the Proxy. The new chat arrives as a binder followed by the locally flag as an int. The
 * Proxy, call helper and null handling follow the same rules as the other two interfaces.
 */
package com.message.service.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * 会话创建的监听器
 */
public interface IChatManagerListener extends IInterface {

	public void chatCreated(IChat chat, boolean locally) throws RemoteException;

	public static abstract class Stub extends Binder implements IChatManagerListener {
		/**
		 * Checked on every chatCreated call, so the listener and the manager must use the same
		 * string.
		 */
		private static final String DESCRIPTOR = "com.message.service.aidl.IChatManagerListener";

		public Stub() {
			attachInterface(this, DESCRIPTOR);
		}

		/**
		 * Returns the local listener when it lives in this process, so a same-process callback
		 * skips parcelling.
		 */
		public static IChatManagerListener asInterface(IBinder obj) {
			if (obj == null) {
				return null;
			}
			IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
			return iin instanceof IChatManagerListener ? (IChatManagerListener) iin : new Proxy(obj);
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
			// Only code 1 is handled; any other code goes to Binder's default handling.
			if (code < 1 || code > 1) {
				return super.onTransact(code, data, reply, flags);
			}
			data.enforceInterface(DESCRIPTOR);
			switch (code) {
				case 1:
					// The chat binder is read before the locally int, matching the Proxy's write
					// order. A null binder yields a null chat.
					chatCreated(IChat.Stub.asInterface(data.readStrongBinder()), data.readInt() != 0);
					reply.writeNoException();
					break;
			}
			return true;
		}

		private static class Proxy implements IChatManagerListener {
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
					// Not one-way, so the server's thread blocks until the listener's process
					// returns from chatCreated.
					remote.transact(code, data, reply, 0);
					reply.readException();
				} finally {
					data.recycle();
				}
				return reply;
			}

			@Override
			public void chatCreated(IChat chat, boolean locally) throws RemoteException {
				Parcel data = obtain();
				data.writeStrongBinder(chat != null ? chat.asBinder() : null);
				// The flag goes after the binder; any change here must also change the order in
				// onTransact.
				data.writeInt(locally ? 1 : 0);
				call(1, data).recycle();
			}
		}
	}
}
