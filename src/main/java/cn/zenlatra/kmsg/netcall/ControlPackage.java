/*
 * Builds numbered command packages through static factories. Each factory takes the shared static
 * counter nextPackageId as its id and then raises it by one, so successive factory calls get 1, 2,
 * 3 and so on. A package carries a command code, two string slots and two int slots, and each
 * command fills a different subset of them.
 */
package cn.zenlatra.kmsg.netcall;

import cn.zenlatra.kmsg.service.RegServiceObject;

public class ControlPackage {
	public static final int NDK_CMD_BIND_DID		= 1;
	public static final int NDK_CMD_VERIFY_APP		= 2;
	public static final int NDK_CMD_REQ_KID			= 3;
	public static final int NDK_CMD_GET_APP_PACKAGENAME	= 4;
	
	/**
	 * 发送给NDK的下一个包ID,从1开始
	 */
	static int nextPackageId = 1;
	
	public static ControlPackage createVerifyAppPackage(RegServiceObject obj){
		ControlPackage p = new ControlPackage(NDK_CMD_VERIFY_APP,nextPackageId);
		nextPackageId++;
		//这一组 存储 签名 跟 CRC
		p.setCmdParam1(obj.getSignText());
		p.setCmdParam2(obj.getCRC());
		
		//低10位 放 AppID  高 22位放公司ID
		p.cmdParamValue2 = obj.getSignVersion();
		// Company id is shifted left ten bits and ORed with the app id; for example company 3 and
		// app 5 give (3<<10)|5 = 3072|5 = 3077.
		p.cmdParamValue1 = (obj.getCommpanyId()<<10)|obj.getAppId();
		return p;
	}
	
	public static ControlPackage createBindPackage(String did){
		ControlPackage p = new ControlPackage(NDK_CMD_BIND_DID,nextPackageId);
		nextPackageId++;
		p.setCmdParam1(did);
		return p;
	}
	
	/**
	 * The user id and auth text go in the two string slots, and appId4 goes in the first int slot.
	 */
	public static ControlPackage createREGKidPackage(int appId4,String userid,String authText){
		ControlPackage p = new ControlPackage(NDK_CMD_REQ_KID,nextPackageId);
		nextPackageId++;
		p.setCmdParam1(userid);
		p.setCmdParam2(authText);
		p.cmdParamValue1 = appId4;
		return p;
	}
	
	/**
	 * Only the first int slot is set, so both string slots stay null and the second int slot stays
	 * 0.
	 */
	public static ControlPackage createReqAppPackage(int appId4){
		ControlPackage p = new ControlPackage(NDK_CMD_GET_APP_PACKAGENAME,nextPackageId);
		nextPackageId++;
		p.cmdParamValue1 = appId4;
		return p;
	}
	
	private int cmd;
	
	private int packageId;
	
	private String cmdParam1;
	
	private String cmdParam2;
	
	private int cmdParamValue1;
	
	private int cmdParamValue2;
	
	public int getCmdParamValue1(){
		return cmdParamValue1;
	}
	
	public int getCmdParamValue2(){
		return cmdParamValue2;
	}
	
	/**
	 * Calling this directly does not touch nextPackageId, so the caller chooses the id.
	 */
	public ControlPackage(int cmd,int packageId){
		this.cmd = cmd;
		this.packageId = packageId;
	}
	
	public void setCmd(int cmd) {
		this.cmd = cmd;
	}
	
	public int getCmd() {
		return cmd;
	}

	public int getPackageId() {
		return packageId;
	}

	public void setPackageId(int packageId) {
		this.packageId = packageId;
	}

	public String getCmdParam1() {
		return cmdParam1;
	}

	public String getCmdParam2() {
		return cmdParam2;
	}

	public void setCmdParam1(String cmdParam1) {
		this.cmdParam1 = cmdParam1;
	}

	public void setCmdParam2(String cmdParam2) {
		this.cmdParam2 = cmdParam2;
	}

}
