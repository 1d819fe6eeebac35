/*
 * Sends outgoing commands, client messages and server messages from one daemon thread, passing
 * each to a native send method and reporting the outcome to the callback. sendPacket enqueues into
 * a fair queue bounded at 500 and wakes the worker, which waits in takePacket on the queue's
 * monitor. Each package is handled under a lock on this writer and stamps lastWriteTime. Call
 * startup after construction. After shutdown, queued packages are still sent before the queue is
 * emptied. An IOException from prepare instead sends message 1 to the service's handler.
 */
package cn.zenlatra.kmsg.netcall;

import android.os.Handler;
import android.util.Log;

import cn.zenlatra.kmsg.BaseService;
import cn.zenlatra.kmsg.service.KMessage;
import cn.zenlatra.kmsg.service.ServerMessage;
import cn.zenlatra.kmsg.utils.ZLog;

import java.io.IOException;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;

public class NDKWriter {
	
	private Thread thread;
	private boolean stopped;
	/**
	 * Starts at construction time and is updated under the writer's lock after every handled
	 * package, whatever its command.
	 */
	private long lastWriteTime = System.currentTimeMillis();
	private final BlockingQueue<NDKPackage> packetQueue = new ArrayBlockingQueue<NDKPackage>(
			500, true);
	
	/**
	 * Passed unchanged to every native send call.
	 */
	NativeMsgNotify nativeNotify = null;
	BaseService service = null;
	NDKCallback callback = null;
	ZLog log = ZLog.getDefaultLog(null);
	
	
	protected NDKWriter(BaseService service,NDKCallback callback,NativeMsgNotify notifyObj){
		this.service = service;
		this.callback = callback;
		this.nativeNotify = notifyObj;
		
		this.createThread();
	}
	
	protected void createThread() {
		stopped = false;
		thread = new Thread() {
			public void run() {
				writePackets(this);
			}
		};
		thread.setName("NDK Packet Writer ");
		thread.setDaemon(true);
	}
	
	/**
	 * Unlike the reader, put runs outside the monitor and only the wakeup takes it. Packages
	 * offered after shutdown are discarded without notice, and an interrupted put drops the
	 * package.
	 */
	public void sendPacket(NDKPackage packet){
		if (!this.stopped) {
			Log.d("NDKWriter", "sendPacket type " + packet.mCmd);
			try {
				packetQueue.put(packet);
			} catch (InterruptedException ie) {
				ie.printStackTrace();
				return;
			}
			synchronized (packetQueue) {
				packetQueue.notifyAll();
			}
		}
	}
	
	public void startup(){
        thread.start();
	}
	
	/**
	 * Does not interrupt a native send in progress; the worker sees the flag after its current
	 * package, then sends what remains queued.
	 */
	public void shutdown() {
        stopped = true;
        synchronized (packetQueue) {
            packetQueue.notifyAll();
        }
    }
	
	/**
	 * Null comes back only after shutdown; checking the flag and emptiness under the monitor,
	 * matched by notifyAll under the same monitor, keeps a wakeup from being lost between check
	 * and wait.
	 */
	private NDKPackage takePacket() {
        NDKPackage packet = null;
        while (!stopped
                && ((packet = packetQueue.poll()) == null)) {
            try {
                synchronized (packetQueue) {
                    if (!stopped && packetQueue.isEmpty()) {
                        packetQueue.wait();
                    }
                }
            }
            catch (InterruptedException e) { }
        }
        return packet;
    }
	
	private void writePackets(Thread thisThread) {
		try {
			prepare();
			
			while (!stopped && this.thread == thisThread) {
				NDKPackage packet = null;
				packet =  takePacket();
				if (packet != null) {
					// Holding this writer's lock keeps one package's callback, native send and
					// timestamp together against other code synchronized on this object.
					synchronized (this) {
						Log.d("NDKWriter", "writePackets type " + packet.mCmd);
						switch (packet.mCmd) {
						case NDKPackage.CMD_CMD_MSG:{
							ControlPackage cPackage = packet.getControlPackage();
							if (cPackage != null){
								if (callback != null){
									// For commands the id is known before sending, so the callback
									// hears of the package first with that id, and the native
									// result is only compared against it afterwards.
									packet.setNdkRetId(cPackage.getPackageId());
									callback.MessageWriteToNDK(packet);//先通知上层，再发送
								}
								int pId = this.sendCmd(cPackage, nativeNotify);
								if (log != null){
									log.writeLog("NDKWriter", "Write PackateId  " + cPackage.getCmd() 
											+ " pid="+pId + " "
											+ cPackage.getCmdParam1() + " "
											+ cPackage.getCmdParam2() + " "
											+ cPackage.getCmdParamValue1() + " "
											+ cPackage.getCmdParamValue2());
								}
								// A mismatch is only logged: a result of 7 against id 5 records
								// both values and processing continues.
								if (pId != cPackage.getPackageId()) {
									if (log != null) {
										log.writeLog("NDKWriter",
												"Write PackateId error "
														+ cPackage.getCmd()
														+ " pid=" + pId
														+ " cPID="
														+ cPackage
																.getPackageId());
									}
									Log.e("NDKWriter", "Write PackateId error "
											+ cPackage.getCmd()
											+ " pid=" + pId
											+ " cPID="
											+ cPackage.getPackageId());
								}
								// Any negative native result counts as a failed send, and the
								// error callback gets the command code and -1.
								if (pId < 0){
									int notifyCmd = packet.getControlPackage().getCmd();
									callback.NdkSendCMDErrorCome(notifyCmd,packet,-1, null, null);
								}
							}
							break;
						}
						case NDKPackage.CMD_SEND_MSG:{
							KMessage msg = packet.getMsg();
							if (msg != null){
								if (log != null){
									log.writeLog("NDKWriter", "Write SendMessage from:" + msg.getSrcKid() 
											+ " to:" + msg.getDesKid() 
											+"\ncontent:" + msg.getMsgBody());
								}
								
								// Client messages get their id only from the native call, so the
								// send comes first. A result of 12 becomes the package's return id
								// and is reported as written, while a negative result reports an
								// error keyed by the message type.
								int ret = this.sendMsg(msg, nativeNotify);
								
								if (callback != null){
									if (ret >= 0){
										packet.setNdkRetId(ret);
										callback.MessageWriteToNDK(packet);
									}else{
										int notifyCmd = packet.getMsg().m_Type;
										callback.NdkSendMessageErrorCome(notifyCmd,packet,-1, null, null);
									}
								}
							}
							
							break;
						}
						case NDKPackage.CMD_SERVER_MSG:
							
							ServerMessage sMsg = packet.getServerMsg();
							if (sMsg != null) {
								if (log != null) {
									log.writeLog("NDKWriter",
											"Write ServerMessage cmd="
													+ sMsg.getCmd() + " from:"
													+ sMsg.getSrcKid()
													+ " to:" + sMsg.getDesKid()
													+ "\ncontent:"
													+ sMsg.getMsgBody());
								}
								if (callback != null) {
									// As with commands, the server message's own id is reported
									// before the native send and checked against its result
									// afterwards.
									packet.setNdkRetId(sMsg.getPackageId());
									callback.MessageWriteToNDK(packet);//先通知上层，再发送
								}
								int pId = this.sendServerMsg(sMsg,
										nativeNotify);
								if (pId != sMsg.getPackageId()) {
									if (log != null) {
										log.writeLog("NDKWriter",
												"Write Server PackateId error "
														+ sMsg.getCmd()
														+ " pid=" + pId
														+ " cPID="
														+ sMsg.getPackageId());
									}
									Log.e("NDKWriter", "Write Server PackateId error "
											+ sMsg.getCmd()
											+ " pid=" + pId
											+ " cPID="
											+ sMsg.getPackageId());
								}
								if (pId < 0){
									int notifyCmd = packet.getServerMsg().getCmd();
									callback.NdkSendServerMessageErrorCome(notifyCmd,packet,-1, null, null);
								}
							}

							break;
						default:

						} // end switch
						lastWriteTime = System.currentTimeMillis();
					} // end synchronized
				} // end if
			} // end while
			
			// Drain after shutdown. Unlike the main loop, every kind is sent first, and then the
			// callback gets the native result as id, or an error. Nothing here is logged, and an
			// exception ends the drain.
			NDKPackage packet = null;
			try {
				while ((!packetQueue.isEmpty())
						&& ((packet = packetQueue.remove()) != null)) {
					if (packet != null) {
						synchronized (this) {
							switch (packet.mCmd) {
							case NDKPackage.CMD_CMD_MSG:{
								ControlPackage cPackage = packet.getControlPackage();
								if (cPackage != null){
									int pId = this.sendCmd(cPackage, nativeNotify);
									if (callback != null){
										if (pId >= 0){
											packet.setNdkRetId(pId);
											callback.MessageWriteToNDK(packet);
										}else{
											int notifyCmd = packet.getControlPackage().getCmd();
											callback.NdkSendCMDErrorCome(notifyCmd,packet,-1, null, null);
										}
									}
								}
								break;
							}
							case NDKPackage.CMD_SEND_MSG:
								KMessage msg = packet.getMsg();
								if (msg != null) {
									
									int ret = this.sendMsg(msg, nativeNotify);
									if (callback != null) {
										if (ret >= 0) {
											packet.setNdkRetId(ret);
											callback.MessageWriteToNDK(packet);
										}else{
											int notifyCmd = packet.getMsg().m_Type;
											callback.NdkSendMessageErrorCome(notifyCmd,packet,-1, null, null);
										}
									}
								}

								break;
							case NDKPackage.CMD_SERVER_MSG:
								ServerMessage sMsg = packet.getServerMsg();
								if (sMsg != null) {
									int ret = this.sendServerMsg(sMsg,
											nativeNotify);
									
									if (callback != null) {
										if (ret >= 0) {
											packet.setNdkRetId(ret);
											callback.MessageWriteToNDK(packet);
										}else{
											int notifyCmd = packet.getServerMsg().getCmd();
											callback.NdkSendServerMessageErrorCome(notifyCmd,packet,-1, null, null);
										}
									}
								}

								break;
							default:
								
							}
							lastWriteTime = System.currentTimeMillis();
						}
					}
				}

			} catch (Exception e) {
				e.printStackTrace();
			}

			// Cleanup outgoing queue
			packetQueue.clear();

		} catch (IOException ioe) {
			Handler h = service.getHandler();
			if (h != null){
				h.sendEmptyMessage(1);
			}
		}
	}
	
	void prepare() throws IOException {
	}

	/**
	 * Each native send returns an int that this class treats as failed when negative and as the
	 * package's return id otherwise.
	 */
	public  native int sendServerMsg(ServerMessage msg,NativeMsgNotify notify);
	
	public  native int sendCmd(ControlPackage cmd,NativeMsgNotify notify);

	public  native int sendMsg(KMessage msg,NativeMsgNotify notify);
	
	public  native int sendDataCollectionRequest(int companyId,
            int gameId,
            long bankId,long cardId,int cardType,boolean isCard,
            int appVersion,String deviceId);
}
