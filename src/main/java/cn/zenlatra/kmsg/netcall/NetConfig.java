/*
 * Holds connection settings as plain get/set properties with no checks, so callers can set any
 * value, including null strings or negative numbers.
 */
package cn.zenlatra.kmsg.netcall;

public class NetConfig {
	private String hardwareMD5; //硬件认证加密串
	private String serverAddress; //应用服务器地址
	private String dataPath;
	
	/**
	 * Defaults are products: 1000 * 15 gives 15000 here, and the two timeouts below are each 1000
	 * * 30000, which is 30,000,000; every getter returns the stored number unchanged.
	 */
	private int keepAliveTime = 1000 * 15; //定义心跳频率
	private int connectTimeOut = 1000 * 30000; /** 首次连接超过时间 */
	private int requestTimeOut = 1000 * 30000; /** 请求连接超过时间 */
	
	public void setHardwareMD5(String hardwareMD5) {
		this.hardwareMD5 = hardwareMD5;
	}
	public String getHardwareMD5() {
		return hardwareMD5;
	}
	public void setServerAddress(String serverAddress) {
		this.serverAddress = serverAddress;
	}
	public String getServerAddress() {
		return serverAddress;
	}
	
	public String getDataPath() {
		return dataPath;
	}
	public void setDataPath(String dataPath) {
		this.dataPath = dataPath;
	}
	public int getKeepAliveTime() {
		return keepAliveTime;
	}
	public int getConnectTimeOut() {
		return connectTimeOut;
	}
	public void setKeepAliveTime(int keepAliveTime) {
		this.keepAliveTime = keepAliveTime;
	}
	public void setConnectTimeOut(int connectTimeOut) {
		this.connectTimeOut = connectTimeOut;
	}
	public int getRequestTimeOut() {
		return requestTimeOut;
	}
	public void setRequestTimeOut(int requestTimeOut) {
		this.requestTimeOut = requestTimeOut;
	}
	
}
