/*
 * A Binder interface through which a client creates a message connection and triggers login,
 * written in the shape of AIDL-generated code. Stub runs in the serving process and dispatches
 * incoming transaction codes to the implementation, while Proxy runs in the client and marshals
 * each call into a transaction. Both sides must agree on the codes (1 createConnection, 2
 * LoginAsync, 3 LoginWithWaitTime) and on the write order. Every call writes the interface token
 * first; createConnection then writes a presence int, the RegServiceObject parcel when present,
 * and the listener binder.
 */
package cn.zenlatra.kmsg.service.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import cn.zenlatra.kmsg.service.RegServiceObject;

/** 
 * RegServiceObject：指定参数请参考RegServiceObject，
 * listen，新连接的消息监听器。
 * 返回值是IKMsgConnection
 */  

public interface IAppConnectFacade extends IInterface {

	/**
	 * AIDL Interface,创建一个连接
	 *    @param regObj 连接的注册信息
	 *    @param listen 连接的消息监听器
	 *    @return connection 对象
	 */  
	public IKMsgConnection createConnection(RegServiceObject regObj, IKMsgConnectionListener listen) throws RemoteException;
	
	//LoginAsync 登陆异步调用
	public void LoginAsync() throws RemoteException;
	//LoginWithWaitTime, 带等待时间的登陆
	public void LoginWithWaitTime(int waitseconds) throws RemoteException;

	public static abstract class Stub extends Binder implements IAppConnectFacade {

		public Stub() {
			// Registering the descriptor lets queryLocalInterface return this object when the
			// caller is in the same process.
			attachInterface(this, "cn.zenlatra.kmsg.service.aidl.IAppConnectFacade");
		}

		/**
		 * A null binder gives null, a local binder is cast and used directly, and any other binder
		 * is wrapped in a Proxy so calls go through transact.
		 */
		public static IAppConnectFacade asInterface(IBinder obj) {
			IAppConnectFacade facade;
			if (obj == null) {
				facade = null;
			} else {
				IInterface iin = obj.queryLocalInterface("cn.zenlatra.kmsg.service.aidl.IAppConnectFacade");
				facade = iin != null && iin instanceof IAppConnectFacade ? (IAppConnectFacade) iin : new Proxy(obj);
			}
			return facade;
		}

		@Override
		public IBinder asBinder() {
			return this;
		}

		@Override
		public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
			boolean handled;
			switch (code) {
				case 1: {
					// enforceInterface checks the token the Proxy wrote first and throws if it
					// names a different interface.
					data.enforceInterface("cn.zenlatra.kmsg.service.aidl.IAppConnectFacade");
					RegServiceObject _arg0;
					// The Proxy writes 1 before a present RegServiceObject and 0 for null, so a 0
					// flag yields null with nothing more to read.
					if (data.readInt() != 0) {
						_arg0 = RegServiceObject.CREATOR.createFromParcel(data);
					} else {
						_arg0 = null;
					}
					// The listener arrives as a raw binder and is turned back into a callable
					// interface, a Proxy when it lives in another process.
					IKMsgConnectionListener _arg1 = IKMsgConnectionListener.Stub.asInterface(data.readStrongBinder());
					IKMsgConnection _result = createConnection(_arg0, _arg1);
					reply.writeNoException();
					// A null connection is sent as a null binder, which the Proxy's asInterface
					// turns back into null.
					reply.writeStrongBinder(_result != null ? _result.asBinder() : null);
					handled = true;
					break;
				}
				case 2:
					data.enforceInterface("cn.zenlatra.kmsg.service.aidl.IAppConnectFacade");
					LoginAsync();
					reply.writeNoException();
					handled = true;
					break;
				case 3: {
					data.enforceInterface("cn.zenlatra.kmsg.service.aidl.IAppConnectFacade");
					int _arg0 = data.readInt();
					LoginWithWaitTime(_arg0);
					reply.writeNoException();
					handled = true;
					break;
				}
				case 1598968902:
					// INTERFACE_TRANSACTION: report the descriptor
					reply.writeString("cn.zenlatra.kmsg.service.aidl.IAppConnectFacade");
					handled = true;
					break;
				default:
					// Codes not handled here go to Binder's default handling.
					handled = super.onTransact(code, data, reply, flags);
					break;
			}
			return handled;
		}

		private static class Proxy implements IAppConnectFacade {
			private IBinder remote;

			Proxy(IBinder remote) {
				this.remote = remote;
			}

			@Override
			public IBinder asBinder() {
				return remote;
			}

			public String getInterfaceDescriptor() {
				return "cn.zenlatra.kmsg.service.aidl.IAppConnectFacade";
			}

			@Override
			public IKMsgConnection createConnection(RegServiceObject regObj, IKMsgConnectionListener listen)
					throws RemoteException {
				// Parcels come from a pool and are recycled in the finally blocks, including when
				// transact or readException throws.
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				IKMsgConnection _result;
				try {
					_data.writeInterfaceToken("cn.zenlatra.kmsg.service.aidl.IAppConnectFacade");
					if (regObj != null) {
						_data.writeInt(1);
						regObj.writeToParcel(_data, 0);
					} else {
						_data.writeInt(0);
					}
					_data.writeStrongBinder(listen != null ? listen.asBinder() : null);
					// Flag 0 makes the call synchronous, so the reply holds the result once
					// transact returns.
					remote.transact(1, _data, _reply, 0);
					// Rethrows an exception the Stub wrote into the reply; writeNoException on the
					// Stub side lets this pass.
					_reply.readException();
					_result = IKMsgConnection.Stub.asInterface(_reply.readStrongBinder());
				} finally {
					_reply.recycle();
					_data.recycle();
				}
				return _result;
			}

			@Override
			public void LoginAsync() throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					_data.writeInterfaceToken("cn.zenlatra.kmsg.service.aidl.IAppConnectFacade");
					remote.transact(2, _data, _reply, 0);
					_reply.readException();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}

			@Override
			public void LoginWithWaitTime(int time) throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					_data.writeInterfaceToken("cn.zenlatra.kmsg.service.aidl.IAppConnectFacade");
					// Must be written after the token, because case 3 reads exactly one int after
					// enforceInterface.
					_data.writeInt(time);
					remote.transact(3, _data, _reply, 0);
					_reply.readException();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}
		}
	}
}
