/*
 * Binder interface for the chat manager, using transaction codes 1 to 12 and the same Stub/Proxy
 * layout as IChat. Chats and listeners cross processes as binders rather than copies, so both
 * sides keep working with the one live object held by its owner. Contacts and contact lists are
 * parcelled by value. Arguments are written and read in matching order, and each reply starts with
 * a no-exception header before any result.
 */
package com.message.service.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;

import com.message.service.Contact;

import java.util.List;

/**
 * 会话管理（由 KChatManager 实现）
 */
public interface IChatManager extends IInterface {

	public Contact getContact(String kid, int groupId) throws RemoteException;
	public String getUserKid() throws RemoteException;
	/**
	 * The listener is passed along with the contact in a single call, so one transaction carries
	 * both.
	 */
	public IChat createChat(Contact contact, IMessageListener listener) throws RemoteException;
	public IChat getChat(Contact contact) throws RemoteException;
	public void destroyChat(IChat chat) throws RemoteException;
	public void deleteChatNotification(IChat chat) throws RemoteException;
	public void addMessageListener(IMessageListener listener) throws RemoteException;
	public void removeMessageListener(IMessageListener listener) throws RemoteException;
	public void addChatCreationListener(IChatManagerListener listener) throws RemoteException;
	public void removeChatCreationListener(IChatManagerListener listener) throws RemoteException;
	public void clearChats() throws RemoteException;
	public List<Contact> getOpenedChatList() throws RemoteException;

	public static abstract class Stub extends Binder implements IChatManager {
		/**
		 * Must equal the token the Proxy writes, or enforceInterface rejects the call.
		 */
		private static final String DESCRIPTOR = "com.message.service.aidl.IChatManager";

		public Stub() {
			attachInterface(this, DESCRIPTOR);
		}

		/**
		 * Gives the local manager when called in its own process, and a Proxy around the binder
		 * otherwise.
		 */
		public static IChatManager asInterface(IBinder obj) {
			if (obj == null) {
				return null;
			}
			IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
			return iin instanceof IChatManager ? (IChatManager) iin : new Proxy(obj);
		}

		@Override
		public IBinder asBinder() {
			return this;
		}

		/**
		 * Same encoding as IChat.Stub.writeTyped: an int flag, then the object only when it is
		 * non-null.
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
			// Only codes 1..12 belong to this interface; anything else goes to Binder's default
			// handling.
			if (code < 1 || code > 12) {
				return super.onTransact(code, data, reply, flags);
			}
			data.enforceInterface(DESCRIPTOR);
			switch (code) {
				case 1: {
					// Java evaluates arguments left to right, so the kid string is read before the
					// group id int, matching getContact's write order.
					Contact _result = getContact(data.readString(), data.readInt());
					reply.writeNoException();
					writeTyped(reply, _result);
					break;
				}
				case 2: {
					String _result = getUserKid();
					reply.writeNoException();
					reply.writeString(_result);
					break;
				}
				case 3: {
					// The Contact flag and object come before the listener binder. Swapping the
					// order on either side would misread the parcel.
					IChat _result = createChat(data.readInt() != 0 ? Contact.CREATOR.createFromParcel(data) : null, IMessageListener.Stub.asInterface(data.readStrongBinder()));
					reply.writeNoException();
					// The chat is returned as its binder, so the caller gets a handle to the
					// server's session rather than a copy. A null chat is sent as a null binder.
					reply.writeStrongBinder(_result != null ? _result.asBinder() : null);
					break;
				}
				case 4: {
					IChat _result = getChat(data.readInt() != 0 ? Contact.CREATOR.createFromParcel(data) : null);
					reply.writeNoException();
					reply.writeStrongBinder(_result != null ? _result.asBinder() : null);
					break;
				}
				case 5:
					// A chat binder that this process handed out comes back through asInterface as
					// the same local object, not as a Proxy.
					destroyChat(IChat.Stub.asInterface(data.readStrongBinder()));
					reply.writeNoException();
					break;
				case 6:
					deleteChatNotification(IChat.Stub.asInterface(data.readStrongBinder()));
					reply.writeNoException();
					break;
				case 7:
					addMessageListener(IMessageListener.Stub.asInterface(data.readStrongBinder()));
					reply.writeNoException();
					break;
				case 8:
					removeMessageListener(IMessageListener.Stub.asInterface(data.readStrongBinder()));
					reply.writeNoException();
					break;
				case 9:
					addChatCreationListener(IChatManagerListener.Stub.asInterface(data.readStrongBinder()));
					reply.writeNoException();
					break;
				case 10:
					removeChatCreationListener(IChatManagerListener.Stub.asInterface(data.readStrongBinder()));
					reply.writeNoException();
					break;
				case 11:
					clearChats();
					reply.writeNoException();
					break;
				case 12: {
					// Each Contact is written by value. Changes the caller makes to the returned
					// list do not reach the server.
					List<Contact> _result = getOpenedChatList();
					reply.writeNoException();
					reply.writeTypedList(_result);
					break;
				}
			}
			return true;
		}

		private static class Proxy implements IChatManager {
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
			public Contact getContact(String kid, int groupId) throws RemoteException {
				Parcel data = obtain();
				data.writeString(kid);
				data.writeInt(groupId);
				// The reply is read only after call returns, which has already rethrown any remote
				// exception.
				Parcel reply = call(1, data);
				Contact _result = reply.readInt() != 0 ? Contact.CREATOR.createFromParcel(reply) : null;
				reply.recycle();
				return _result;
			}

			@Override
			public String getUserKid() throws RemoteException {
				Parcel data = obtain();
				Parcel reply = call(2, data);
				String _result = reply.readString();
				reply.recycle();
				return _result;
			}

			@Override
			public IChat createChat(Contact contact, IMessageListener listener) throws RemoteException {
				Parcel data = obtain();
				writeTyped(data, contact);
				data.writeStrongBinder(listener != null ? listener.asBinder() : null);
				Parcel reply = call(3, data);
				// Wraps the returned binder: a Proxy when the manager is remote, or the chat
				// object itself when it is in this process.
				IChat _result = IChat.Stub.asInterface(reply.readStrongBinder());
				reply.recycle();
				return _result;
			}

			@Override
			public IChat getChat(Contact contact) throws RemoteException {
				Parcel data = obtain();
				writeTyped(data, contact);
				Parcel reply = call(4, data);
				IChat _result = IChat.Stub.asInterface(reply.readStrongBinder());
				reply.recycle();
				return _result;
			}

			@Override
			public void destroyChat(IChat chat) throws RemoteException {
				Parcel data = obtain();
				// The chat goes back as the binder it was received as, which lets the server match
				// it to its own session.
				data.writeStrongBinder(chat != null ? chat.asBinder() : null);
				call(5, data).recycle();
			}

			@Override
			public void deleteChatNotification(IChat chat) throws RemoteException {
				Parcel data = obtain();
				data.writeStrongBinder(chat != null ? chat.asBinder() : null);
				call(6, data).recycle();
			}

			@Override
			public void addMessageListener(IMessageListener listener) throws RemoteException {
				Parcel data = obtain();
				data.writeStrongBinder(listener != null ? listener.asBinder() : null);
				call(7, data).recycle();
			}

			@Override
			public void removeMessageListener(IMessageListener listener) throws RemoteException {
				Parcel data = obtain();
				data.writeStrongBinder(listener != null ? listener.asBinder() : null);
				call(8, data).recycle();
			}

			@Override
			public void addChatCreationListener(IChatManagerListener listener) throws RemoteException {
				Parcel data = obtain();
				data.writeStrongBinder(listener != null ? listener.asBinder() : null);
				call(9, data).recycle();
			}

			@Override
			public void removeChatCreationListener(IChatManagerListener listener) throws RemoteException {
				Parcel data = obtain();
				data.writeStrongBinder(listener != null ? listener.asBinder() : null);
				call(10, data).recycle();
			}

			@Override
			public void clearChats() throws RemoteException {
				Parcel data = obtain();
				call(11, data).recycle();
			}

			@Override
			public List<Contact> getOpenedChatList() throws RemoteException {
				Parcel data = obtain();
				Parcel reply = call(12, data);
				// Returns null when the server sent a null list.
				List<Contact> _result = reply.createTypedArrayList(Contact.CREATOR);
				reply.recycle();
				return _result;
			}
		}
	}
}
