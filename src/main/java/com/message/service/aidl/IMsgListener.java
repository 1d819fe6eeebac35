/*
 * Defines a Binder IPC contract of result callbacks and carries its own marshalling, so one
 * process can call another through it. A process holding a Proxy writes each call's arguments into
 * a Parcel and sends it with a transaction code. The Stub in the receiving process matches that
 * code in onTransact, reads the arguments back in the same order and calls the matching abstract
 * method. For methods returning boolean, the result goes back as an int in the reply Parcel. The
 * Proxy write order, the Stub read order and the TRANSACTION_ codes must stay in step, or
 * arguments arrive shifted or in the wrong method.
 */
package com.message.service.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import cn.zenlatra.kmsg.service.GroupMsgList;

import com.message.service.IntArray;

/**
 * 接收服务发送来的数据包的监听器
 */
public interface IMsgListener
  extends IInterface
{

  /**
   * 注册服务的结果
   */
  public abstract void RegEnd(int appid, String verifycode)
    throws RemoteException;

  /**
   * 获取接入点的状态
   */
  public abstract void ConnectState(int appid, int state, String desc)
    throws RemoteException;
  
  /**
   * Returns nothing, so the reply carries only the exception header. The caller still blocks until
   * the implementation returns, because the Proxy sends this with flags 0.
   */
  public abstract void KMsgUpgrade(int appId4, String url, String UpgradeNotes)
    throws RemoteException;

  /**
   * 获取群离线消息数量的接口
   */
  public abstract boolean GroupLeaveMsgCountIn(IntArray guids,IntArray groupnum)
    throws RemoteException;

  /**
   * 获取群离线消息的接口
   */
  public abstract boolean GroupLeaveMsgIn(GroupMsgList gg, boolean isGroupIn, int appId4)
    throws RemoteException;
  
  /**
   * The three DataCollection callbacks share the (String, int, String) shape and are marshalled
   * the same way. They differ only in transaction code, so a code mix-up would route data to the
   * wrong one without any error.
   */
  public boolean DataCollectionResultCome(String action, int result, String s) throws RemoteException;
  
  public boolean DataCollectionClassificationCome(String action, int result, String s) throws RemoteException;
  
  public boolean DataCollectionDataCome(String action, int result, String s) throws RemoteException;
  
  /**
   * The boolean result does not travel as a boolean: the Stub writes 1 or 0 after the exception
   * header, and the Proxy turns any nonzero int back into true.
   */
  public boolean ForcedOfflineCome(int appId4, int uid) throws RemoteException;
  
  /**
   * The arguments are sent in declaration order: int, String, int, String. The six group callbacks
   * below that share this shape depend on the same order.
   */
  public boolean AgentRequestResultCome(int appId4, String action, int state, String s) throws RemoteException;
  
  /**
   * Unlike its siblings, the third int here is named groupId rather than state, but it is written
   * and read exactly like their state field.
   */
  public boolean CreateGroupResultCome(int appId4, String action, int groupId, String resultString) throws RemoteException;
  public boolean DeleteGroupResultCome(int appId4, String action, int state, String s) throws RemoteException;
  public boolean UpdateGroupResultCome(int appId4, String action, int state, String resultString) throws RemoteException;
  public boolean AddGroupMemberResultCome(int appId4, String action, int state, String resultString) throws RemoteException;
  public boolean DeleteGroupMemberResultCome(int appId4, String action, int state, String resultString) throws RemoteException;
  public boolean GetGroupMemberCome(int appId4, String action, int state, String resultString) throws RemoteException;
  public boolean ExitGroupMemberResultCome(int appId4, String action, int state, String resultString) throws RemoteException;
  /**
   * The only callback that carries two longs. Proxy and Stub must both use writeLong/readLong for
   * the last two arguments, or the 8-byte values would be misread.
   */
  public boolean DelGroupMemberCome(int appId4, int groupId, long createUid, long noticeUid) throws RemoteException;
  
  /**
   * Carries three values (int, String, int) and returns a boolean flag through the reply.
   */
  public boolean LogOutResultCome(int appId4, String action, int result) throws RemoteException;

  
  /**
   * Implemented on the receiving side: a subclass supplies the callback bodies, and this class
   * turns incoming Binder transactions into calls on them.
   */
  public static abstract class Stub
    extends Binder
    implements IMsgListener
  {

    /**
     * Registers this object under the descriptor, so queryLocalInterface in the same process can
     * hand back this instance instead of a Proxy.
     */
    public Stub()
    {
      attachInterface(this, "com.message.service.aidl.IMsgListener");
    }
    
    /**
     * Picks the cheapest way to reach the callbacks behind a binder. In-process, it returns the
     * Stub itself and no Parcel is built. Across processes, it wraps the binder in a Proxy that
     * marshals every call.
     */
    public static IMsgListener asInterface(IBinder obj)
    {
      // A null binder gives a null listener, so callers must check the result before invoking
      // anything on it.
      if (obj == null) {
        return null;
      }
      // queryLocalInterface finds an object only if a Stub in this process attached it under this
      // exact descriptor string.
      IInterface iin = obj.queryLocalInterface("com.message.service.aidl.IMsgListener");
      // Either no local object exists, or it is not an IMsgListener; in both cases the binder is
      // treated as remote.
      if ((iin == null) || (!(iin instanceof IMsgListener))) {
        return new Proxy(obj);
      }
      return (IMsgListener)iin;
    }
    
    /**
     * The Stub is itself the Binder object, so it hands back this.
     */
    public IBinder asBinder()
    {
      return this;
    }
    
    /**
     * Dispatches on the transaction code. Each known code checks the interface token, reads the
     * arguments in the Proxy's write order, calls the implementation and fills the reply.
     * Returning true marks the code as handled.
     */
    public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
      throws RemoteException
    {
      // Declared at method scope but used only by the GroupLeaveMsgIn case. It starts false on
      // every call and becomes true only when the sender wrote a nonzero int.
      boolean flag2=false;
      switch (code)
      {
        // Unknown codes, including system ones such as ping or dump, go to Binder's own handling,
        // which reports whether it handled them.
        default: 
          return super.onTransact(code, data, reply, flags);
        // Every case first calls enforceInterface, which throws if the caller's interface token
        // does not match this descriptor. This stops a parcel meant for another interface from
        // being read as these arguments.
        case TRANSACTION_RegEnd:
          // 注册服务的结果
          data.enforceInterface("com.message.service.aidl.IMsgListener");
          // Reads must happen in the order written: int first, then String. Swapping them would
          // read garbage rather than fail cleanly.
          int a0 = data.readInt();
          String s2 = data.readString();
          RegEnd(
            a0, 
            s2);
          
          // A void callback writes only the no-exception header, which is exactly what
          // Proxy.RegEnd consumes with readException.
          reply.writeNoException();
          
          return true;
        case TRANSACTION_ConnectState:
          // 当前网络状态回调接口
          data.enforceInterface("com.message.service.aidl.IMsgListener");
          int a1 = data.readInt();
          int a2 = data.readInt();
          String s3 =data.readString();
          ConnectState(
            a1,
            a2,
            s3);
          reply.writeNoException();
          return true;
        case TRANSACTION_KMsgUpgrade:
          data.enforceInterface("com.message.service.aidl.IMsgListener");
          int a3 = data.readInt();
          String s = data.readString();
          String s5 =data.readString();
          KMsgUpgrade(
            a3,
            s,
            s5);
          reply.writeNoException();
          return true;
        // Each IntArray arrives behind an int presence marker. Example: a call with (null, arr)
        // sends 0, then 1 followed by arr's fields, so i0 becomes null and i1 is rebuilt.
        case TRANSACTION_GroupLeaveMsgCountIn:
            data.enforceInterface("com.message.service.aidl.IMsgListener");
            IntArray i0;
            // The marker must be read even when the value is absent; skipping it would shift every
            // later read by one int.
            if (data.readInt() != 0) {
              i0 = IntArray.CREATOR.createFromParcel(data);
            } else {
              i0 = null;
            }
            IntArray i1;
            if (data.readInt() != 0) {
              i1 = IntArray.CREATOR.createFromParcel(data);
            } else {
              i1 = null;
            }
            // Either argument may be null here, so the implementation has to handle a missing
            // array.
            boolean t = GroupLeaveMsgCountIn(i0,i1);
            reply.writeNoException();
            reply.writeInt(t?1:0);
            return true;
        // Reads the optional GroupMsgList behind its presence marker, then the boolean (sent as an
        // int) and the trailing int, in that order.
        case TRANSACTION_GroupLeaveMsgIn:
          data.enforceInterface("com.message.service.aidl.IMsgListener");
          GroupMsgList GG;
          if (data.readInt() != 0) {
            GG = GroupMsgList.CREATOR.createFromParcel(data);
          } else {
            GG = null;
          }
          // Any nonzero int counts as true, matching the Proxy, which writes 1 for true and 0 for
          // false.
          if (data.readInt() != 0){
            flag2 = true;
          }
          int aid = data.readInt();
          // The boolean parameter is named isGroupIn in the interface and isPush in the Proxy.
          // Only its position in the parcel links them.
          boolean t2 = GroupLeaveMsgIn(GG,flag2,aid);
          reply.writeNoException();
          reply.writeInt(t2?1:0);
          return true;
          
        // The three DataCollection cases share one layout, String, int, String, and differ only in
        // which method they call.
        case TRANSACTION_DataCollectionResultCome:
            data.enforceInterface("com.message.service.aidl.IMsgListener");
            String p1 = data.readString();
            int p2 = data.readInt();
            String p3 =data.readString();
            boolean b0 = DataCollectionResultCome(
              p1,
              p2,
              p3);
            reply.writeNoException();
            // The result is written after the exception header because the Proxy reads the header
            // first and only then the int.
            reply.writeInt(b0 ? 1 : 0);
            return true;
        case TRANSACTION_DataCollectionClassificationCome:
            data.enforceInterface("com.message.service.aidl.IMsgListener");
            String p4 = data.readString();
            int p5 = data.readInt();
            String p6 =data.readString();
            boolean b1 = DataCollectionClassificationCome(
              p4,
              p5,
              p6);
            reply.writeNoException();
            reply.writeInt(b1 ? 1 : 0);
            return true;
        case TRANSACTION_DataCollectionDataCome:
            data.enforceInterface("com.message.service.aidl.IMsgListener");
            String p7 = data.readString();
            int p8 = data.readInt();
            String p9 =data.readString();
            boolean b2 = DataCollectionDataCome(
              p7,
              p8,
              p9);
            reply.writeNoException();
            reply.writeInt(b2 ? 1 : 0);
            return true;
        // Two ints, no strings. The Proxy names the second one reason while the interface names it
        // uid; only the order matters on the wire.
        case TRANSACTION_ForcedOfflineCome:
            data.enforceInterface("com.message.service.aidl.IMsgListener");
            int p10 = data.readInt();
            int p11 = data.readInt();
            boolean b3 = ForcedOfflineCome(
              p10,
              p11);
            reply.writeNoException();
            reply.writeInt(b3 ? 1 : 0);
            return true;
        // This case and the six group cases below all read the layout int, String, int, String,
        // and each replies with a 1/0 result.
        case TRANSACTION_AgentRequestResultCome:
            data.enforceInterface("com.message.service.aidl.IMsgListener");
            int pa1 = data.readInt();
            String pa2 = data.readString();
            int pa3 = data.readInt();
            String pa4 =data.readString();
            boolean b4 = AgentRequestResultCome(
              pa1,
              pa2,
              pa3,
              pa4);
            reply.writeNoException();
            reply.writeInt(b4 ? 1 : 0);
            return true;
        case TRANSACTION_CreateGroupResultCome:
            data.enforceInterface("com.message.service.aidl.IMsgListener");
            int cga1 = data.readInt();
            String cga2 = data.readString();
            int cga3 = data.readInt();
            String cga4 =data.readString();
            boolean b5 = CreateGroupResultCome(
              cga1,
              cga2,
              cga3,
              cga4);
            reply.writeNoException();
            reply.writeInt(b5 ? 1 : 0);
            return true;
        case TRANSACTION_DeleteGroupResultCome:
            data.enforceInterface("com.message.service.aidl.IMsgListener");
            int dga1 = data.readInt();
            String dga2 = data.readString();
            int dga3 = data.readInt();
            String dga4 =data.readString();
            boolean b6 = DeleteGroupResultCome(
              dga1,
              dga2,
              dga3,
              dga4);
            reply.writeNoException();
            reply.writeInt(b6 ? 1 : 0);
            return true;
        case TRANSACTION_UpdateGroupResultCome:
            data.enforceInterface("com.message.service.aidl.IMsgListener");
            int uga1 = data.readInt();
            String uga2 = data.readString();
            int uga3 = data.readInt();
            String uga4 =data.readString();
            boolean b7 = UpdateGroupResultCome(
              uga1,
              uga2,
              uga3,
              uga4);
            reply.writeNoException();
            reply.writeInt(b7 ? 1 : 0);
            return true;  
        case TRANSACTION_AddGroupMemberResultCome:
            data.enforceInterface("com.message.service.aidl.IMsgListener");
            int aga1 = data.readInt();
            String aga2 = data.readString();
            int aga3 = data.readInt();
            String aga4 =data.readString();
            boolean b8 = AddGroupMemberResultCome(
              aga1,
              aga2,
              aga3,
              aga4);
            reply.writeNoException();
            reply.writeInt(b8 ? 1 : 0);
            return true;  
        case TRANSACTION_DeleteGroupMemberResultCome:
            data.enforceInterface("com.message.service.aidl.IMsgListener");
            int dgm1 = data.readInt();
            String dgm2 = data.readString();
            int dgm3 = data.readInt();
            String dgm4 =data.readString();
            boolean b9 = DeleteGroupMemberResultCome(
              dgm1,
              dgm2,
              dgm3,
              dgm4);
            reply.writeNoException();
            reply.writeInt(b9 ? 1 : 0);
            return true;  
        case TRANSACTION_GetGroupMemberCome:
            data.enforceInterface("com.message.service.aidl.IMsgListener");
            int ggm1 = data.readInt();
            String ggm2 = data.readString();
            int ggm3 = data.readInt();
            String ggm4 =data.readString();
            boolean b10 = GetGroupMemberCome(
              ggm1,
              ggm2,
              ggm3,
              ggm4);
            reply.writeNoException();
            reply.writeInt(b10 ? 1 : 0);
            return true;  
        case TRANSACTION_ExitGroupMemberResultCome:
            data.enforceInterface("com.message.service.aidl.IMsgListener");
            int egm1 = data.readInt();
            String egm2 = data.readString();
            int egm3 = data.readInt();
            String egm4 =data.readString();
            boolean b11 = ExitGroupMemberResultCome(
              egm1,
              egm2,
              egm3,
              egm4);
            reply.writeNoException();
            reply.writeInt(b11 ? 1 : 0);
            return true;     
        // Two ints followed by two longs. readLong must pair with writeLong on the Proxy side,
        // since each long takes 8 bytes.
        case TRANSACTION_DelGroupMemberCome:
            data.enforceInterface("com.message.service.aidl.IMsgListener");
            int egr1 = data.readInt();
            int egr2 = data.readInt();
            long egr3 = data.readLong();
            long egr4 =data.readLong();
            boolean b12 = DelGroupMemberCome(
              egr1,
              egr2,
              egr3,
              egr4);
            reply.writeNoException();
            reply.writeInt(b12 ? 1 : 0);
            return true;
        // Reads int, String, int. There is no fourth value, unlike the group cases above.
        case TRANSACTION_LogOutResultCome:
            data.enforceInterface("com.message.service.aidl.IMsgListener");
            int lo1 = data.readInt();
            String lo2 = data.readString();
            int lo3 = data.readInt();
            boolean b14 = LogOutResultCome(
              lo1,
              lo2,
              lo3);
            reply.writeNoException();
            reply.writeInt(b14 ? 1 : 0);
            return true;
        // The framework's descriptor query. It skips enforceInterface and just answers with the
        // descriptor string, so a client can find out which interface this binder serves.
        case INTERFACE_TRANSACTION: 
            reply.writeString("com.message.service.aidl.IMsgListener");
            return true;
      }
}
    
    /**
     * Transaction codes shared by both sides. The Proxy's RegEnd, ConnectState and KMsgUpgrade
     * send the literals 1, 2 and 3 instead of these names, so renumbering these constants would
     * silently break those three calls.
     */
    static final int TRANSACTION_RegEnd = 1;
    static final int TRANSACTION_ConnectState = 2;
    static final int TRANSACTION_KMsgUpgrade = 3;
    static final int TRANSACTION_GroupLeaveMsgCountIn = 4;
    static final int TRANSACTION_GroupLeaveMsgIn = 5;
    static final int TRANSACTION_DataCollectionResultCome = 6;
    static final int TRANSACTION_DataCollectionClassificationCome = 7;
    static final int TRANSACTION_DataCollectionDataCome = 8; 
    static final int TRANSACTION_ForcedOfflineCome = 9;  
    static final int TRANSACTION_AgentRequestResultCome = 10;
    static final int TRANSACTION_CreateGroupResultCome = 11;
    static final int TRANSACTION_DeleteGroupResultCome = 12;
    static final int TRANSACTION_UpdateGroupResultCome = 13;
    static final int TRANSACTION_AddGroupMemberResultCome = 14;
    static final int TRANSACTION_DeleteGroupMemberResultCome = 15;
    static final int TRANSACTION_GetGroupMemberCome = 16;
    static final int TRANSACTION_ExitGroupMemberResultCome = 17;
    static final int TRANSACTION_DelGroupMemberCome = 18;
    static final int TRANSACTION_LogOutResultCome = 19;  
    
    private static class Proxy
      implements IMsgListener
    {

    	/**
    	 * The binder of the remote Stub. Every transact goes through it, and asBinder exposes it
    	 * so the listener can be passed on or compared.
    	 */
    	private IBinder remote;
        
        Proxy(IBinder binder)
        {
          remote = binder;
      }
        
        public IBinder asBinder()
        {
          return remote;
        }
        
        /**
         * Returns the same descriptor that the Stub attaches and that every call writes as its
         * interface token.
         */
        public String getInterfaceDescriptor()
        {
          return "com.message.service.aidl.IMsgListener";
        }
        
        /**
         * Void call: it writes the token, the int and the String, waits for the reply, and only
         * checks it for an exception.
         */
        public void RegEnd(int state, String error)
          throws RemoteException
        {
          //注册服务的结果
          Parcel _data = Parcel.obtain();
          // Both parcels come from the framework pool and must be recycled exactly once, which the
          // finally block guarantees.
          Parcel _reply = Parcel.obtain();
          try
          {
            // The token must come first, because the Stub's enforceInterface reads it before any
            // argument.
            _data.writeInterfaceToken("com.message.service.aidl.IMsgListener");
            _data.writeInt(state);
            _data.writeString(error);
            // Sends the literal code 1, which must equal TRANSACTION_RegEnd for the Stub to route
            // this to RegEnd.
            this.remote.transact(1, _data, _reply, 0);
            // Rethrows any exception the remote side wrote into the reply header. For a void call
            // this is the only thing read back.
            _reply.readException();
          }
          finally
          {
            // Recycling in finally returns the parcels to the pool even when transact or
            // readException throws.
            _reply.recycle();
            _data.recycle();
          }
        }

        /**
         * Writes int, int, String, matching the Stub's read order for ConnectState.
         */
        public void ConnectState(int app,int param, String s)
          throws RemoteException
        {
          //服务链接接口调用，底层通过此回调方法通知应用连接节点的连接状态所连接的接入点
          Parcel _data = Parcel.obtain();
          Parcel _reply = Parcel.obtain();
          try
          {
            _data.writeInterfaceToken("com.message.service.aidl.IMsgListener");
            _data.writeInt(app);
            _data.writeInt(param);
            _data.writeString(s);
            // Literal code 2, which must match TRANSACTION_ConnectState.
            remote.transact(2, _data, _reply, 0);
            _reply.readException();
          }
          finally
          {
            _reply.recycle();
            _data.recycle();
          }
        }
   
        /**
         * Writes an int and two Strings, in the same order the Stub reads them for this code.
         */
        public void KMsgUpgrade(int appId4,String url, String s) throws RemoteException
        {
          Parcel _data = Parcel.obtain();
          Parcel _reply = Parcel.obtain();
          try
          {
            _data.writeInterfaceToken("com.message.service.aidl.IMsgListener");
            _data.writeInt(appId4);
            _data.writeString(url);
            _data.writeString(s);
            // Literal code 3, which must match TRANSACTION_KMsgUpgrade.
            remote.transact(3, _data, _reply, 0);
            _reply.readException();
          }
          finally
          {
            _reply.recycle();
            _data.recycle();
          }
        }
        
        /**
         * Each IntArray is preceded by a 1 or 0 marker so null can cross the process boundary. The
         * Stub rebuilds an array only when it sees 1.
         */
        public boolean GroupLeaveMsgCountIn(IntArray g0, IntArray g1) throws RemoteException
        {
          Parcel _data = Parcel.obtain();
          Parcel _reply = Parcel.obtain();
          try
          {
            _data.writeInterfaceToken("com.message.service.aidl.IMsgListener");
            if (g0 != null)
          {
        	_data.writeInt(1);
              // Flags 0 asks for plain serialization, with no special handling of a return value.
              g0.writeToParcel(_data, 0);
          }
          else {
        	_data.writeInt(0);
          }
            if (g1 != null)
          {
        	_data.writeInt(1);
              g1.writeToParcel(_data, 0);
          }
          else {
        	_data.writeInt(0);
          }
            
            
            // The reply holds the exception header first and then the int result, so they are read
            // in that order.
            remote.transact(TRANSACTION_GroupLeaveMsgCountIn, _data, _reply, 0);
            _reply.readException();
            // Decodes the 1/0 int the Stub wrote; any nonzero value becomes true.
            return (_reply.readInt() != 0);
          }
          finally
          {
            _reply.recycle();
            _data.recycle();
          }
        }
        
        /**
         * Sends the optional GroupMsgList, then the boolean as an int, then the trailing int. The
         * Stub reads them in exactly this sequence.
         */
        public boolean GroupLeaveMsgIn(GroupMsgList gl, boolean isPush, int appId4) throws RemoteException
        {
          Parcel _data = Parcel.obtain();
          Parcel _reply = Parcel.obtain();
          try
          {
            _data.writeInterfaceToken("com.message.service.aidl.IMsgListener");
            if (gl != null)
            {
          	  _data.writeInt(1);
                gl.writeToParcel(_data, 0);
            }
            else {
          	  _data.writeInt(0);
            }
            // A Parcel boolean is sent as 1 or 0, and the Stub's check for nonzero turns it back.
            _data.writeInt(isPush ? 1 : 0);
            _data.writeInt(appId4);
            
            
            remote.transact(TRANSACTION_GroupLeaveMsgIn, _data, _reply, 0);
            _reply.readException();
            return (_reply.readInt() != 0);
          }
          finally
          {
            _reply.recycle();
            _data.recycle();
          }
        }
        
        /**
         * Like every boolean-returning proxy method here, it reads the exception header before the
         * result, so a remote failure surfaces as an exception rather than a false.
         */
        public boolean DataCollectionResultCome(String action, int result, String json) throws RemoteException
        {
          Parcel _data = Parcel.obtain();
          Parcel _reply = Parcel.obtain();
          try
          {
            _data.writeInterfaceToken("com.message.service.aidl.IMsgListener");
            _data.writeString(action);
            _data.writeInt(result);
            _data.writeString(json);
            remote.transact(TRANSACTION_DataCollectionResultCome, _data, _reply, 0);
            _reply.readException();
            return (_reply.readInt() != 0);
          }
          finally
          {
            _reply.recycle();
            _data.recycle();
          }
        }
        
        /**
         * Identical layout to DataCollectionResultCome; only the transaction code tells the two
         * apart.
         */
        public boolean DataCollectionClassificationCome(String action, int result, String json) throws RemoteException
        {
          Parcel _data = Parcel.obtain();
          Parcel _reply = Parcel.obtain();
          try
          {
            _data.writeInterfaceToken("com.message.service.aidl.IMsgListener");
            _data.writeString(action);
            _data.writeInt(result);
            _data.writeString(json);
            remote.transact(TRANSACTION_DataCollectionClassificationCome, _data, _reply, 0);
            _reply.readException();
            return (_reply.readInt() != 0);
          }
          finally
          {
            _reply.recycle();
            _data.recycle();
          }
        }
        
        /**
         * Same String, int, String layout as the other DataCollection calls, sent under its own
         * code.
         */
        public boolean DataCollectionDataCome(String action, int result, String json) throws RemoteException
        {
          Parcel _data = Parcel.obtain();
          Parcel _reply = Parcel.obtain();
          try
          {
            _data.writeInterfaceToken("com.message.service.aidl.IMsgListener");
            _data.writeString(action);
            _data.writeInt(result);
            _data.writeString(json);
            remote.transact(TRANSACTION_DataCollectionDataCome, _data, _reply, 0);
            _reply.readException();
            return (_reply.readInt() != 0);
          }
          finally
          {
            _reply.recycle();
            _data.recycle();
          }
        }
        
        /**
         * Sends just two ints and reads back the 1/0 result.
         */
        public boolean ForcedOfflineCome(int appId4, int reason) throws RemoteException
        {
          Parcel _data = Parcel.obtain();
          Parcel _reply = Parcel.obtain();
          try
          {
            _data.writeInterfaceToken("com.message.service.aidl.IMsgListener");
            _data.writeInt(appId4);
            _data.writeInt(reason);
            remote.transact(TRANSACTION_ForcedOfflineCome, _data, _reply, 0);
            _reply.readException();
            return (_reply.readInt() != 0);
          }
          finally
          {
            _reply.recycle();
            _data.recycle();
          }
        }
        
        /**
         * Writes int, String, int, String, the layout the Stub expects for this code and for the
         * six group calls below.
         */
        public boolean AgentRequestResultCome(int appId4, String action, int state, String resultString) throws RemoteException
        {
          Parcel _data = Parcel.obtain();
          Parcel _reply = Parcel.obtain();
          try
          {
            _data.writeInterfaceToken("com.message.service.aidl.IMsgListener");
            _data.writeInt(appId4);
            _data.writeString(action);
            _data.writeInt(state);
            _data.writeString(resultString);
            remote.transact(TRANSACTION_AgentRequestResultCome, _data, _reply, 0);
            _reply.readException();
            return (_reply.readInt() != 0);
          }
          finally
          {
            _reply.recycle();
            _data.recycle();
          }
        }
        
        /**
         * The third value is sent with writeInt, just like the state field of the neighbouring
         * group calls.
         */
        public boolean CreateGroupResultCome(int appId4, String action, int groupId, String resultString) throws RemoteException
        {
          Parcel _data = Parcel.obtain();
          Parcel _reply = Parcel.obtain();
          try
          {
            _data.writeInterfaceToken("com.message.service.aidl.IMsgListener");
            _data.writeInt(appId4);
            _data.writeString(action);
            _data.writeInt(groupId);
            _data.writeString(resultString);
            remote.transact(TRANSACTION_CreateGroupResultCome, _data, _reply, 0);
            _reply.readException();
            return (_reply.readInt() != 0);
          }
          finally
          {
            _reply.recycle();
            _data.recycle();
          }
        }
        
        /**
         * Same four-value layout, routed by TRANSACTION_DeleteGroupResultCome.
         */
        public boolean DeleteGroupResultCome(int appId4, String action, int state, String resultString) throws RemoteException
        {
          Parcel _data = Parcel.obtain();
          Parcel _reply = Parcel.obtain();
          try
          {
            _data.writeInterfaceToken("com.message.service.aidl.IMsgListener");
            _data.writeInt(appId4);
            _data.writeString(action);
            _data.writeInt(state);
            _data.writeString(resultString);
            remote.transact(TRANSACTION_DeleteGroupResultCome, _data, _reply, 0);
            _reply.readException();
            return (_reply.readInt() != 0);
          }
          finally
          {
            _reply.recycle();
            _data.recycle();
          }
        }
        
        /**
         * Same four-value layout, routed by TRANSACTION_UpdateGroupResultCome.
         */
        public boolean UpdateGroupResultCome(int appId4, String action, int state, String resultString) throws RemoteException
        {
          Parcel _data = Parcel.obtain();
          Parcel _reply = Parcel.obtain();
          try
          {
            _data.writeInterfaceToken("com.message.service.aidl.IMsgListener");
            _data.writeInt(appId4);
            _data.writeString(action);
            _data.writeInt(state);
            _data.writeString(resultString);
            remote.transact(TRANSACTION_UpdateGroupResultCome, _data, _reply, 0);
            _reply.readException();
            return (_reply.readInt() != 0);
          }
          finally
          {
            _reply.recycle();
            _data.recycle();
          }
        }
        
        /**
         * Same four-value layout, routed by TRANSACTION_AddGroupMemberResultCome.
         */
        public boolean AddGroupMemberResultCome(int appId4, String action, int state, String resultString) throws RemoteException
        {
          Parcel _data = Parcel.obtain();
          Parcel _reply = Parcel.obtain();
          try
          {
            _data.writeInterfaceToken("com.message.service.aidl.IMsgListener");
            _data.writeInt(appId4);
            _data.writeString(action);
            _data.writeInt(state);
            _data.writeString(resultString);
            remote.transact(TRANSACTION_AddGroupMemberResultCome, _data, _reply, 0);
            _reply.readException();
            return (_reply.readInt() != 0);
          }
          finally
          {
            _reply.recycle();
            _data.recycle();
          }
        }
        
        /**
         * Same four-value layout, routed by TRANSACTION_DeleteGroupMemberResultCome.
         */
        public boolean DeleteGroupMemberResultCome(int appId4, String action, int state, String resultString) throws RemoteException
        {
          Parcel _data = Parcel.obtain();
          Parcel _reply = Parcel.obtain();
          try
          {
            _data.writeInterfaceToken("com.message.service.aidl.IMsgListener");
            _data.writeInt(appId4);
            _data.writeString(action);
            _data.writeInt(state);
            _data.writeString(resultString);
            remote.transact(TRANSACTION_DeleteGroupMemberResultCome, _data, _reply, 0);
            _reply.readException();
            return (_reply.readInt() != 0);
          }
          finally
          {
            _reply.recycle();
            _data.recycle();
          }
        }
        
        /**
         * Same four-value layout, routed by TRANSACTION_GetGroupMemberCome.
         */
        public boolean GetGroupMemberCome(int appId4, String action, int state, String resultString) throws RemoteException
        {
          Parcel _data = Parcel.obtain();
          Parcel _reply = Parcel.obtain();
          try
          {
            _data.writeInterfaceToken("com.message.service.aidl.IMsgListener");
            _data.writeInt(appId4);
            _data.writeString(action);
            _data.writeInt(state);
            _data.writeString(resultString);
            remote.transact(TRANSACTION_GetGroupMemberCome, _data, _reply, 0);
            _reply.readException();
            return (_reply.readInt() != 0);
          }
          finally
          {
            _reply.recycle();
            _data.recycle();
          }
        }
        
        /**
         * Same four-value layout, routed by TRANSACTION_ExitGroupMemberResultCome.
         */
        public boolean ExitGroupMemberResultCome(int appId4, String action, int state, String resultString) throws RemoteException
        {
          Parcel _data = Parcel.obtain();
          Parcel _reply = Parcel.obtain();
          try
          {
            _data.writeInterfaceToken("com.message.service.aidl.IMsgListener");
            _data.writeInt(appId4);
            _data.writeString(action);
            _data.writeInt(state);
            _data.writeString(resultString);
            remote.transact(TRANSACTION_ExitGroupMemberResultCome, _data, _reply, 0);
            _reply.readException();
            return (_reply.readInt() != 0);
          }
          finally
          {
            _reply.recycle();
            _data.recycle();
          }
        }
        
        /**
         * Writes two ints and then two longs. The Stub must read two ints and then two longs, or
         * the values would straddle the wrong bytes.
         */
        public boolean DelGroupMemberCome(int appId4, int guid, long pid, long muid) throws RemoteException
        {
          Parcel _data = Parcel.obtain();
          Parcel _reply = Parcel.obtain();
          try
          {
            _data.writeInterfaceToken("com.message.service.aidl.IMsgListener");
            _data.writeInt(appId4);
            _data.writeInt(guid);
            _data.writeLong(pid);
            _data.writeLong(muid);
            remote.transact(TRANSACTION_DelGroupMemberCome, _data, _reply, 0);
            _reply.readException();
            return (_reply.readInt() != 0);
          }
          finally
          {
            _reply.recycle();
            _data.recycle();
          }
        }
        
        /**
         * Three values, int, String, int, sent under code 19. The Stub replies with a 1/0 int that
         * is turned back into the boolean result.
         */
        public boolean LogOutResultCome(int appId4, String action, int ret) throws RemoteException
        {
          Parcel _data = Parcel.obtain();
          Parcel _reply = Parcel.obtain();
          try
          {
            _data.writeInterfaceToken("com.message.service.aidl.IMsgListener");
            _data.writeInt(appId4);
            _data.writeString(action);
            _data.writeInt(ret);
            remote.transact(TRANSACTION_LogOutResultCome, _data, _reply, 0);
            _reply.readException();
            return (_reply.readInt() != 0);
          }
          finally
          {
            _reply.recycle();
            _data.recycle();
          }
        }
    }
}
}
