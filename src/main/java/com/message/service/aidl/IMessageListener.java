/*
 * Lets the service pass one conversation's events to a client-side listener over Binder: incoming
 * messages, message state changes, the binding of a UI id to a server message id, and attachment
 * upload details. processMessage is the only call with a result: a boolean the listener returns
 * for the message. The other calls are synchronous notifications. processMessage and
 * MsgStateChange both send the related IChat as a binder, so the receiver gets an IChat it can
 * call.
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
 * 一个会话的消息监听器
 */
public interface IMessageListener extends IInterface {

	public boolean processMessage(IChat chat, KMessage message) throws RemoteException;
	public void MsgStateChange(IChat chat, long realMsgId, int uiId, int state) throws RemoteException;
	public void BindMsgId(int uiId, long msgId, long time) throws RemoteException;
	public void AttachUpLoad(int uiid, int version, String upUrl, String crypt) throws RemoteException;

	public static abstract class Stub extends Binder implements IMessageListener {
		private static final String DESCRIPTOR = "com.message.service.aidl.IMessageListener";

		public Stub() {
			attachInterface(this, DESCRIPTOR);
		}

		public static IMessageListener asInterface(IBinder obj) {
			if (obj == null) {
				return null;
			}
			IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
			return iin instanceof IMessageListener ? (IMessageListener) iin : new Proxy(obj);
		}

		@Override
		public IBinder asBinder() {
			return this;
		}

		/**
		 * Presence flag 0 alone for a null message, or 1 followed by its fields, read back in case
		 * 1.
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
			if (code < 1 || code > 4) {
				return super.onTransact(code, data, reply, flags);
			}
			data.enforceInterface(DESCRIPTOR);
			switch (code) {
				case 1: {
					// Reads the chat binder first, then the message's presence flag, and builds a
					// KMessage only when that flag is non-zero.
					boolean _result = processMessage(IChat.Stub.asInterface(data.readStrongBinder()), data.readInt() != 0 ? KMessage.CREATOR.createFromParcel(data) : null);
					reply.writeNoException();
					reply.writeInt(_result ? 1 : 0);
					break;
				}
				case 2:
					// After the chat binder come realMsgId as a long, then uiId and state as ints.
					MsgStateChange(IChat.Stub.asInterface(data.readStrongBinder()), data.readLong(), data.readInt(), data.readInt());
					reply.writeNoException();
					break;
				case 3:
					// uiId, msgId and time arrive as int, long, long in that order.
					BindMsgId(data.readInt(), data.readLong(), data.readLong());
					reply.writeNoException();
					break;
				case 4:
					// uiid and version are read as ints before upUrl and crypt, the order
					// AttachUpLoad's Proxy writes them.
					AttachUpLoad(data.readInt(), data.readInt(), data.readString(), data.readString());
					reply.writeNoException();
					break;
			}
			return true;
		}

		private static class Proxy implements IMessageListener {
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
				// A null chat goes as a null binder and a null message as flag 0, so both arrive
				// as null.
				data.writeStrongBinder(chat != null ? chat.asBinder() : null);
				writeTyped(data, message);
				Parcel reply = call(1, data);
				// The listener's boolean comes back as 1 or 0.
				boolean _result = reply.readInt() != 0;
				reply.recycle();
				return _result;
			}

			@Override
			public void MsgStateChange(IChat chat, long realMsgId, int uiId, int state) throws RemoteException {
				Parcel data = obtain();
				data.writeStrongBinder(chat != null ? chat.asBinder() : null);
				data.writeLong(realMsgId);
				data.writeInt(uiId);
				data.writeInt(state);
				call(2, data).recycle();
			}

			@Override
			public void BindMsgId(int uiId, long msgId, long time) throws RemoteException {
				Parcel data = obtain();
				data.writeInt(uiId);
				data.writeLong(msgId);
				data.writeLong(time);
				call(3, data).recycle();
			}

			@Override
			public void AttachUpLoad(int uiid, int version, String upUrl, String crypt) throws RemoteException {
				Parcel data = obtain();
				data.writeInt(uiid);
				data.writeInt(version);
				data.writeString(upUrl);
				data.writeString(crypt);
				call(4, data).recycle();
			}
		}
	}
}
