/*
 * Reports push messages and push connection state to a listener across Binder. processMessage
 * sends an IChat binder plus a flagged KMessage and returns the listener's boolean; ConnectState
 * sends a state, a type and a description string. IKMsgFacade.createPushConnect hands such a
 * listener to the service, whose onTransact wraps it with this Stub.asInterface.
 */
package com.message.service.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;

import cn.zenlatra.kmsg.service.KMessage;

/**
 * 推送消息的监听器（由 PushConnectObject 实现）
 */
public interface IPushListener extends IInterface {

	public boolean processMessage(IChat chat, KMessage message) throws RemoteException;
	public void ConnectState(int state, int type, String desc) throws RemoteException;

	public static abstract class Stub extends Binder implements IPushListener {
		private static final String DESCRIPTOR = "com.message.service.aidl.IPushListener";

		public Stub() {
			attachInterface(this, DESCRIPTOR);
		}

		public static IPushListener asInterface(IBinder obj) {
			if (obj == null) {
				return null;
			}
			IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
			return iin instanceof IPushListener ? (IPushListener) iin : new Proxy(obj);
		}

		@Override
		public IBinder asBinder() {
			return this;
		}

		/**
		 * Presence flag before the message: 0 alone for null, or 1 and then its fields.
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
			if (code < 1 || code > 2) {
				return super.onTransact(code, data, reply, flags);
			}
			data.enforceInterface(DESCRIPTOR);
			switch (code) {
				case 1: {
					// Reads the chat binder, then the presence flag, then a KMessage only when the
					// flag is non-zero; a zero flag yields null.
					boolean _result = processMessage(IChat.Stub.asInterface(data.readStrongBinder()), data.readInt() != 0 ? KMessage.CREATOR.createFromParcel(data) : null);
					reply.writeNoException();
					reply.writeInt(_result ? 1 : 0);
					break;
				}
				case 2:
					// state and type are read as ints before desc, mirroring ConnectState's Proxy.
					ConnectState(data.readInt(), data.readInt(), data.readString());
					reply.writeNoException();
					break;
			}
			return true;
		}

		private static class Proxy implements IPushListener {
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
			public boolean processMessage(IChat chat, KMessage message) throws RemoteException {
				Parcel data = obtain();
				data.writeStrongBinder(chat != null ? chat.asBinder() : null);
				writeTyped(data, message);
				Parcel reply = call(1, data);
				// 1 from the listener maps to true.
				boolean _result = reply.readInt() != 0;
				reply.recycle();
				return _result;
			}

			@Override
			public void ConnectState(int state, int type, String desc) throws RemoteException {
				Parcel data = obtain();
				data.writeInt(state);
				data.writeInt(type);
				data.writeString(desc);
				call(2, data).recycle();
			}
		}
	}
}
