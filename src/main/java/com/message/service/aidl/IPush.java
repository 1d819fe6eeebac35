/*
 * Sends a message's state, keyed by its id, to the push manager over Binder in a single
 * synchronous call with code 1. Stub decodes it on the manager's side, and Proxy encodes it on the
 * caller's side.
 */
package com.message.service.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * 推送管理（由 PushManagerObject 实现）
 */
public interface IPush extends IInterface {

	public void sendMessageState(long msgId, int state) throws RemoteException;

	public static abstract class Stub extends Binder implements IPush {
		private static final String DESCRIPTOR = "com.message.service.aidl.IPush";

		public Stub() {
			attachInterface(this, DESCRIPTOR);
		}

		public static IPush asInterface(IBinder obj) {
			if (obj == null) {
				return null;
			}
			IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
			return iin instanceof IPush ? (IPush) iin : new Proxy(obj);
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
			// The range test reduces to code != 1, so only sendMessageState is decoded here and
			// all other codes go to Binder's default handling.
			if (code < 1 || code > 1) {
				return super.onTransact(code, data, reply, flags);
			}
			data.enforceInterface(DESCRIPTOR);
			switch (code) {
				case 1:
					// msgId is read as a long and state as an int, the order sendMessageState's
					// Proxy writes them.
					sendMessageState(data.readLong(), data.readInt());
					reply.writeNoException();
					break;
			}
			return true;
		}

		private static class Proxy implements IPush {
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
					// Blocks until the push manager's sendMessageState returns.
					remote.transact(code, data, reply, 0);
					reply.readException();
				} finally {
					data.recycle();
				}
				return reply;
			}

			@Override
			public void sendMessageState(long msgId, int state) throws RemoteException {
				Parcel data = obtain();
				data.writeLong(msgId);
				data.writeInt(state);
				call(1, data).recycle();
			}
		}
	}
}
