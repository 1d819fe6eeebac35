/*
 * Defines a Binder interface with no methods of its own, so an object of this type can cross
 * processes and be identified by its descriptor, but no calls travel over it. Stub is the local
 * side and Proxy wraps a remote binder.
 */
package cn.zenlatra.kmsg.service.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * 应用连接的监听器（AppConnectFacade 只用作 RemoteCallbackList 的类型，没有方法）
 */
public interface IAppConnectionListener extends IInterface {


	public static abstract class Stub extends Binder implements IAppConnectionListener {
		private static final String DESCRIPTOR = "cn.zenlatra.kmsg.service.aidl.IAppConnectionListener";

		public Stub() {
			attachInterface(this, DESCRIPTOR);
		}

		/**
		 * Gives back the local object when the binder lives in this process, otherwise wraps it in
		 * a Proxy; a null binder gives null.
		 */
		public static IAppConnectionListener asInterface(IBinder obj) {
			if (obj == null) {
				return null;
			}
			IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
			return iin instanceof IAppConnectionListener ? (IAppConnectionListener) iin : new Proxy(obj);
		}

		@Override
		public IBinder asBinder() {
			return this;
		}

		@Override
		public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
			// Only the descriptor query is answered here; any other code goes to Binder's default
			// handling, since there is nothing to dispatch.
			if (code == INTERFACE_TRANSACTION) {
				reply.writeString(DESCRIPTOR);
				return true;
			}
			return super.onTransact(code, data, reply, flags);
		}

		private static class Proxy implements IAppConnectionListener {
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
