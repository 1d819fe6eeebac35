/*
 * Hands incoming notification packages from the producer side to one daemon worker thread, which
 * passes each to the callback in arrival order. readPacket puts into a fair queue bounded at 500
 * and wakes the worker, which blocks in takePacket on the queue's monitor. The constructor only
 * creates the thread, so nothing is dispatched until startup is called. After shutdown the worker
 * still delivers whatever is queued, then empties the queue.
 */
package cn.zenlatra.kmsg.netcall;

import android.os.Handler;
import android.util.Log;

import cn.zenlatra.kmsg.BaseService;
import cn.zenlatra.kmsg.utils.ZLog;

import java.io.IOException;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;

public class NDKReader {
	
	private Thread thread;
	/**
	 * Set by shutdown and read by both the producer and the worker; once true, readPacket drops
	 * new packages and the worker leaves its main loop.
	 */
	private boolean stopped;
	/**
	 * Fair ordering lets blocked producers enter in arrival order; put blocks while all 500 slots
	 * are full.
	 */
	private final BlockingQueue<NDKNotifyPackage> packetQueue = new ArrayBlockingQueue<NDKNotifyPackage>(
			500, true);
	BaseService service = null;
	NDKCallback callback = null;
	ZLog log = ZLog.getDefaultLog(null);
	protected NDKReader(BaseService service,NDKCallback callback){
		this.service = service;
		this.callback = callback;
		this.createThread();
	}
	
	protected void createThread() {
		stopped = false;
		thread = new Thread() {
			public void run() {
				writePackets(this);
			}
		};
		thread.setName("NDK Packet Reader ");
		thread.setDaemon(true);
	}
	
	/**
	 * After shutdown the package is dropped without notice. The notifyAll after a successful put
	 * wakes a worker parked in takePacket; if the put fails or is interrupted, nothing is queued
	 * and no wakeup is sent.
	 */
	public void readPacket(NDKNotifyPackage packet){
		if (!this.stopped) {
			Log.d("NDKReader", "readPacket " + packet.toDebugString());
			if (log != null){
				log.writeLog("NDKReader", "readPacket " + packet.toDebugString());
				log.writeLog("NDKReader", "readPacket put in " + packetQueue.size() + " " + stopped + " ");
			}
			try {
				Log.d("NDKReader", "readPacket put in " + packetQueue.size());
				synchronized (packetQueue) {
					packetQueue.put(packet);
				}
				Log.d("NDKReader", "readPacket put out");
			} catch (InterruptedException ie) {
				ie.printStackTrace();
				return;
			} catch (Exception e) {
				e.printStackTrace();
				return;
			}
			synchronized (packetQueue) {
				packetQueue.notifyAll();
				Log.d("NDKReader", "readPacket notifyAll");
			}
		}
	}
	
	public void startup(){
        thread.start();
	}
	
	/**
	 * Only sets the flag and wakes the worker, without joining or interrupting it, so packages
	 * still queued are delivered by the worker's drain step.
	 */
	public void shutdown() {
        stopped = true;
        synchronized (packetQueue) {
            packetQueue.notifyAll();
            if (log != null){
    			log.writeLog("NDKReader", "queue.notifyAll() shutdown ");
    		}
        }
    }
	
	/**
	 * Returns null only once stopped is set. The flag and emptiness are rechecked while holding
	 * the monitor, and notifyAll needs that same monitor, so a put or shutdown cannot be missed
	 * between check and wait. Interrupts are ignored and polling resumes.
	 */
	private NDKNotifyPackage takePacket() {
        NDKNotifyPackage packet = null;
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
			// The identity check also ends this loop if createThread has since replaced the thread
			// field, so an older worker exits rather than competing with the new one.
			while (!stopped && this.thread == thisThread) {
				NDKNotifyPackage packet = null;
				packet = takePacket();
				if (packet == null) {//已停止
					continue;
				}
				Log.d("NDKReader", "___________writePackets  " + packet.toDebugString());
				if (log != null){
					log.writeLog("NDKReader", "___________writePackets " +packet.toDebugString() );
				}
				if (packet != null) {
					try{
					switch (packet.packageType) {
					case NDKNotifyPackage.PACKAGE_TYPE_NOTIFY:
						if (callback != null){
							callback.NotifyCome(packet.notifyCmd,packet.cmdPackageId,packet.notifyParam,packet.notifyStr,packet.paramStr2);
						}
						break;
					case NDKNotifyPackage.PACKAGE_TYPE_MSG_STATE:
						if (callback != null){
							callback.MessageStateChange(packet.notifyParam,packet.notifyCmd,packet.appId4,packet.cmdPackageId);
						}
					default:
						break;
					}
					// Each package is cleared against the service after dispatch; an exception
					// from the callback or the clear is logged and the loop moves on to the next
					// package.
					packet.clear(service);
					}catch(Exception e){
						if (log != null){
							log.writeLog("NDKReader", "___________writePackets error " +e.toString() );
						}
					}
				}
				if (log != null){
					log.writeLog("NDKReader", "___________writePackets deal " +packet.toDebugString() );
				}
			} // end while
			if (log != null){
				log.writeLog("NDKReader", "___________writePackets out  " +stopped + " " +(this.thread == thisThread)
						+ " " +this.thread + " " +thisThread);
			}
			// Delivers packages still queued once the loop ends, with the same dispatch as above,
			// except that an exception here stops the whole drain.
			NDKNotifyPackage packet = null;
			try {
				while ((!packetQueue.isEmpty())
						&& ((packet = packetQueue.remove()) != null)) {
					if (log != null){
						log.writeLog("NDKReader", "___________writePackets queue.remove " +packet.toDebugString() );
					}
					if (packet != null) {
						switch (packet.packageType) {
						case NDKNotifyPackage.PACKAGE_TYPE_NOTIFY:
							if (callback != null){
								callback.NotifyCome(packet.notifyCmd,packet.cmdPackageId,packet.notifyParam,packet.notifyStr,packet.paramStr2);
							}
							break;
						case NDKNotifyPackage.PACKAGE_TYPE_MSG_STATE:
							if (callback != null){
								callback.MessageStateChange(packet.notifyParam,packet.notifyCmd,packet.appId4,packet.cmdPackageId);
							}
						default:
						
						}
						packet.clear(service);
					}

				}
			} catch (Exception e) {
				e.printStackTrace();
				if (log != null){
					log.writeLog("NDKReader", "___________writePackets error " +e.toString() );
				}
			}
			
			if (log != null){
    			log.writeLog("NDKReader", "___________writePackets end");
    		}

			// Cleanup incoming queue
			packetQueue.clear();

		} catch (IOException ioe) {
			if (log != null){
    			log.writeLog("NDKReader", "___________writePackets error e " +ioe.toString());
    		}
			// Only prepare throws IOException here, so this path skips both loop and drain and
			// sends message 1 to the service's handler when one exists.
			Handler h = service.getHandler();
			if (h != null){
				h.sendEmptyMessage(1);
			}
		}
	}
	
	void prepare() throws IOException {
	}

}
