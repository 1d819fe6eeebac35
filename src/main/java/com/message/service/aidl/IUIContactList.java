/*
 * Binder plumbing for a callback type that declares no methods, so only its identity crosses
 * processes. Stub registers itself under DESCRIPTOR, asInterface turns an IBinder back into an
 * IUIContactList, and onTransact answers only the interface query, passing every other code to
 * Binder.
 */
package com.message.service.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * 界面联系人列表的回调（KMsgFacadeAdapter.addGetContactListener 的参数类型，没有方法）
 */
public interface IUIContactList extends IInterface {


	public static abstract class Stub extends Binder implements IUIContactList {
		private static final String DESCRIPTOR = "com.message.service.aidl.IUIContactList";

		public Stub() {
			attachInterface(this, DESCRIPTOR);
		}

		public static IUIContactList asInterface(IBinder obj) {
			if (obj == null) {
				return null;
			}
			IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
			// A binder from the same process yields the local Stub itself; one from another
			// process is wrapped in a Proxy.
			return iin instanceof IUIContactList ? (IUIContactList) iin : new Proxy(obj);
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
			return super.onTransact(code, data, reply, flags);
		}

		private static class Proxy implements IUIContactList {
			private final IBinder remote;

			Proxy(IBinder remote) {
				this.remote = remote;
			}

			@Override
			public IBinder asBinder() {
				return remote;
			}
		}
	}
}
