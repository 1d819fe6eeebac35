/*
 * Wraps one item to be written out. mCmd says whether it carries a ControlPackage, a KMessage or a
 * ServerMessage. Each constructor fills only the matching field and leaves the other two null.
 * packageId and ndkRetId start at 0 and are set later through setters.
 */
package cn.zenlatra.kmsg.netcall;

import cn.zenlatra.kmsg.service.KMessage;
import cn.zenlatra.kmsg.service.ServerMessage;

public class NDKPackage {
	
	/**
	 *  要写入缓冲区中的内容是ndk通讯命令
	 */
	public static final int CMD_CMD_MSG = 1;
	
	/**
	 * 要写入缓冲区中的内容是message
	 */
	public static final int CMD_SEND_MSG = 2;
	
	/**
	 * 服务器消息
	 */
	public static final int CMD_SERVER_MSG = 3;
	
	/**
	 * 缓冲区中的数据类型
	 */
	public int mCmd;
	
	private int appId4;
	
	private ControlPackage controlPackage;
	
	private KMessage msg;
	
	/**
	 * 服务器消息
	 */
	private ServerMessage serverMsg;
	
	private int packageId;
	
	private int ndkRetId;
	
	public int getAppId4(){
		return appId4;
	}
	
	public NDKPackage(int cmd,KMessage msg,int appId4){
		mCmd = cmd;
		this.msg = msg;
		this.appId4 = appId4;
	}
	
	/**
	 * Control packages carry no app id, so getAppId4 returns 0 for them.
	 */
	public NDKPackage(int cmd,ControlPackage msg){
		mCmd = cmd;
		controlPackage = msg;
	}
	
	public NDKPackage(int cmd,ServerMessage msg,int appId4){
		mCmd = cmd;
		serverMsg = msg;
		this.appId4 = appId4;
	}
	
	public void setPackageId(int pid){
		packageId = pid;
	}
	
	public void setNdkRetId(int rid){
		ndkRetId = rid;
	}
	
	public int getPackageId(){
		return packageId;
	}
	
	public int getNdkRetId(){
		return ndkRetId;
	}
	
	/**
	 * The setters can replace a payload after construction without changing mCmd.
	 */
	public void setServerMsg(ServerMessage msg){
		serverMsg = msg;
	}
	
	public ServerMessage getServerMsg() {
		return serverMsg;
	}

	public void setControlPackage(ControlPackage p){
		controlPackage = p;
	}
	
	public ControlPackage getControlPackage(){
		return controlPackage;
	}
	
	public KMessage getMsg() {
		return msg;
	}

	public void setMessage(KMessage msg){
		this.msg = msg;
	}
}
