/*
 * Binder interface for one chat session, with a Stub that the serving side extends and a Proxy
 * that remote callers receive. Each method has a fixed transaction code from 1 to 16. The Proxy
 * writes the interface token and arguments in a set order, and onTransact reads them back in that
 * order, calls the implementation, then writes a no-exception header and the result. Nullable
 * parcelables travel as a 0/1 flag, followed by the object when the flag is 1. Both sides must
 * keep codes and argument order in step, or a call reaches the wrong method.
 */
package com.message.service.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;

import cn.zenlatra.kmsg.service.KMessage;
import cn.zenlatra.kmsg.service.ServerMessage;

import com.message.service.Contact;
import com.message.service.IntHash;

import java.util.List;

/**
 * 一个会话（由 KChatAdapter 实现）
 */
public interface IChat extends IInterface {

	public void sendMessage(KMessage message) throws RemoteException;
	public void sendServerMsg(ServerMessage message) throws RemoteException;
	public void sendMessageState(long msgId, int state) throws RemoteException;
	public Contact getParticipant() throws RemoteException;
	public List<KMessage> getMessages() throws RemoteException;
	public void addMessageListener(IMessageListener listener) throws RemoteException;
	public void removeMessageListener(IMessageListener listener) throws RemoteException;
	public void setOpen(boolean isOpen) throws RemoteException;
	public boolean isOpen() throws RemoteException;
	public int getUnreadMessageCount() throws RemoteException;
	public int getGroupId() throws RemoteException;
	public void deleteMsg(int uiid) throws RemoteException;
	public void deleteMsgs(IntHash uiids) throws RemoteException;
	public void clearMsg() throws RemoteException;
	public boolean isLoadedMsgData() throws RemoteException;
	public void loadMsgData(List<KMessage> msgList) throws RemoteException;

	public static abstract class Stub extends Binder implements IChat {
		/**
		 * Serves both as the token checked on each call and as the key for queryLocalInterface, so
		 * it must match on both ends.
		 */
		private static final String DESCRIPTOR = "com.message.service.aidl.IChat";

		public Stub() {
			// Registers this object under the descriptor, so asInterface in the same process
			// returns it directly rather than wrapping it in a Proxy.
			attachInterface(this, DESCRIPTOR);
		}

		/**
		 * Returns null for null, the local object when the binder lives in this process, and
		 * otherwise a new Proxy that marshals every call.
		 */
		public static IChat asInterface(IBinder obj) {
			if (obj == null) {
				return null;
			}
			IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
			return iin instanceof IChat ? (IChat) iin : new Proxy(obj);
		}

		@Override
		public IBinder asBinder() {
			return this;
		}

		/**
		 * Writes 1 then the object, or just 0 for null. Readers check this flag before calling a
		 * CREATOR, as in cases 1, 2 and 13.
		 */
		static void writeTyped(Parcel parcel, Parcelable value) {
			parcel.writeInt(value != null ? 1 : 0);
			if (value != null) {
				value.writeToParcel(parcel, 0);
			}
		}

		@Override
		public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
			// The framework's descriptor query is answered before any token check.
			if (code == INTERFACE_TRANSACTION) {
				reply.writeString(DESCRIPTOR);
				return true;
			}
			// Codes outside 1..16 go to Binder's default handling, which is not given a token
			// check here.
			if (code < 1 || code > 16) {
				return super.onTransact(code, data, reply, flags);
			}
			// Reads and checks the token that the Proxy wrote first, and throws SecurityException
			// if it differs.
			data.enforceInterface(DESCRIPTOR);
			switch (code) {
				case 1:
					// For example, sendMessage(null) on the Proxy writes only 0, so this reads 0
					// and passes null without touching KMessage.CREATOR.
					sendMessage(data.readInt() != 0 ? KMessage.CREATOR.createFromParcel(data) : null);
					reply.writeNoException();
					break;
				case 2:
					sendServerMsg(data.readInt() != 0 ? ServerMessage.CREATOR.createFromParcel(data) : null);
					reply.writeNoException();
					break;
				case 3:
					// Reads the long id first, then the int state, matching the order in which the
					// Proxy writes them.
					sendMessageState(data.readLong(), data.readInt());
					reply.writeNoException();
					break;
				case 4: {
					Contact _result = getParticipant();
					// The no-exception header goes before the result, because the Proxy's
					// readException consumes the header before reading any value.
					reply.writeNoException();
					writeTyped(reply, _result);
					break;
				}
				case 5: {
					List<KMessage> _result = getMessages();
					reply.writeNoException();
					// A null list is written as -1, which createTypedArrayList on the Proxy side
					// turns back into null.
					reply.writeTypedList(_result);
					break;
				}
				case 6:
					// Each call wraps the binder anew, so a listener from another process arrives
					// as a new Proxy every time. Only its asBinder() stays the same between add
					// and remove.
					addMessageListener(IMessageListener.Stub.asInterface(data.readStrongBinder()));
					reply.writeNoException();
					break;
				case 7:
					removeMessageListener(IMessageListener.Stub.asInterface(data.readStrongBinder()));
					reply.writeNoException();
					break;
				case 8:
					setOpen(data.readInt() != 0);
					reply.writeNoException();
					break;
				case 9: {
					boolean _result = isOpen();
					reply.writeNoException();
					reply.writeInt(_result ? 1 : 0);
					break;
				}
				case 10: {
					int _result = getUnreadMessageCount();
					reply.writeNoException();
					reply.writeInt(_result);
					break;
				}
				case 11: {
					int _result = getGroupId();
					reply.writeNoException();
					reply.writeInt(_result);
					break;
				}
				case 12:
					deleteMsg(data.readInt());
					reply.writeNoException();
					break;
				case 13:
					deleteMsgs(data.readInt() != 0 ? IntHash.CREATOR.createFromParcel(data) : null);
					reply.writeNoException();
					break;
				case 14:
					clearMsg();
					reply.writeNoException();
					break;
				case 15: {
					boolean _result = isLoadedMsgData();
					reply.writeNoException();
					reply.writeInt(_result ? 1 : 0);
					break;
				}
				case 16:
					// Yields null when the Proxy sent a null list.
					loadMsgData(data.createTypedArrayList(KMessage.CREATOR));
					reply.writeNoException();
					break;
			}
			// Every code from 1 to 16 reports the call as handled once its reply is written.
			return true;
		}

		private static class Proxy implements IChat {
			private final IBinder remote;

			Proxy(IBinder remote) {
				this.remote = remote;
			}

			@Override
			public IBinder asBinder() {
				return remote;
			}

			/**
			 * Every outgoing parcel starts with the token that enforceInterface checks on the
			 * other side.
			 */
			private Parcel obtain() {
				Parcel data = Parcel.obtain();
				data.writeInterfaceToken(DESCRIPTOR);
				return data;
			}

			// 发起调用；返回的 reply 已读过异常，由调用方回收
			private Parcel call(int code, Parcel data) throws RemoteException {
				// Data is recycled in the finally block whether or not transact or readException
				// throws. On success, the reply's remaining bytes hold the return value.
				Parcel reply = Parcel.obtain();
				try {
					// Flag 0 makes this a blocking two-way call, so the caller waits until the
					// remote onTransact has written its reply.
					remote.transact(code, data, reply, 0);
					// Rethrows here any exception that the remote side recorded in the reply
					// header.
					reply.readException();
				} finally {
					data.recycle();
				}
				return reply;
			}

			@Override
			public void sendMessage(KMessage message) throws RemoteException {
				Parcel data = obtain();
				writeTyped(data, message);
				// Even void calls wait for the reply so that remote exceptions reach the caller.
				// The reply is then recycled at once.
				call(1, data).recycle();
			}

			@Override
			public void sendServerMsg(ServerMessage message) throws RemoteException {
				Parcel data = obtain();
				writeTyped(data, message);
				call(2, data).recycle();
			}

			@Override
			public void sendMessageState(long msgId, int state) throws RemoteException {
				Parcel data = obtain();
				data.writeLong(msgId);
				data.writeInt(state);
				call(3, data).recycle();
			}

			@Override
			public Contact getParticipant() throws RemoteException {
				Parcel data = obtain();
				Parcel reply = call(4, data);
				// Mirrors writeTyped in case 4: a 0 flag yields null without reading a Contact.
				Contact _result = reply.readInt() != 0 ? Contact.CREATOR.createFromParcel(reply) : null;
				reply.recycle();
				return _result;
			}

			@Override
			public List<KMessage> getMessages() throws RemoteException {
				Parcel data = obtain();
				Parcel reply = call(5, data);
				List<KMessage> _result = reply.createTypedArrayList(KMessage.CREATOR);
				reply.recycle();
				return _result;
			}

			@Override
			public void addMessageListener(IMessageListener listener) throws RemoteException {
				Parcel data = obtain();
				// A null listener is sent as a null binder, which the stub's asInterface turns
				// back into null.
				data.writeStrongBinder(listener != null ? listener.asBinder() : null);
				call(6, data).recycle();
			}

			@Override
			public void removeMessageListener(IMessageListener listener) throws RemoteException {
				Parcel data = obtain();
				data.writeStrongBinder(listener != null ? listener.asBinder() : null);
				call(7, data).recycle();
			}

			@Override
			public void setOpen(boolean isOpen) throws RemoteException {
				Parcel data = obtain();
				data.writeInt(isOpen ? 1 : 0);
				call(8, data).recycle();
			}

			@Override
			public boolean isOpen() throws RemoteException {
				Parcel data = obtain();
				Parcel reply = call(9, data);
				boolean _result = reply.readInt() != 0;
				reply.recycle();
				return _result;
			}

			@Override
			public int getUnreadMessageCount() throws RemoteException {
				Parcel data = obtain();
				Parcel reply = call(10, data);
				int _result = reply.readInt();
				reply.recycle();
				return _result;
			}

			@Override
			public int getGroupId() throws RemoteException {
				Parcel data = obtain();
				Parcel reply = call(11, data);
				int _result = reply.readInt();
				reply.recycle();
				return _result;
			}

			@Override
			public void deleteMsg(int uiid) throws RemoteException {
				Parcel data = obtain();
				data.writeInt(uiid);
				call(12, data).recycle();
			}

			@Override
			public void deleteMsgs(IntHash uiids) throws RemoteException {
				Parcel data = obtain();
				writeTyped(data, uiids);
				call(13, data).recycle();
			}

			@Override
			public void clearMsg() throws RemoteException {
				Parcel data = obtain();
				call(14, data).recycle();
			}

			@Override
			public boolean isLoadedMsgData() throws RemoteException {
				Parcel data = obtain();
				Parcel reply = call(15, data);
				boolean _result = reply.readInt() != 0;
				reply.recycle();
				return _result;
			}

			@Override
			public void loadMsgData(List<KMessage> msgList) throws RemoteException {
				Parcel data = obtain();
				// The list is written as a count followed by each element's data, which case 16
				// rebuilds with KMessage.CREATOR.
				data.writeTypedList(msgList);
				call(16, data).recycle();
			}
		}
	}
}
