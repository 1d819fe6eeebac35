/*
 * Declares the events reported back to the caller: notifications with command, package id and
 * parameters, message state changes, packages written out, heartbeats with card status, and three
 * error callbacks that hand back the failed NDKPackage with its notify values.
 */
package cn.zenlatra.kmsg.netcall;

public interface NDKCallback {
	
	public void NotifyCome(int cmd,int packageId,long notifyParam,String notifyStr,String paramStr2);
	
	public void MessageStateChange(long msgId,int state,int appId4,int uiMsgId);
	
	public void MessageWriteToNDK(NDKPackage msg);
	
	public void preDealMsgIdCome(int msgId,NDKNotifyPackage ndkNotify);
	
	public void HeartBeatCome(int cardType,boolean validCard);
	
	public void NdkSendCMDErrorCome(int notifyCmd,NDKPackage ndkNotify,long notifyParam,String notifyStr,String paramStr2);

	public void NdkSendMessageErrorCome(int notifyCmd,NDKPackage ndkNotify,long notifyParam,String notifyStr,String paramStr2);
	
	public void NdkSendServerMessageErrorCome(int notifyCmd,NDKPackage ndkNotify,long notifyParam,String notifyStr,String paramStr2);

}
