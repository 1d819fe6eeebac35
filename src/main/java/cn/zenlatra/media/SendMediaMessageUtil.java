/*
 * Sends a chat message that carries a file, in two stages, through an IChat service. send() turns
 * the KMessage into an upload-request ServerMessage, computing an MD5 hex digest and byte size of
 * the attachment unless the body already holds a 32-character value, and registers the inner
 * listener before sending. The service replies through AttachUpLoad, and a positive ver starts an
 * HTTP POST of the attachment. On status 200 the response text becomes the message body, and the
 * message is stored and sent. The KMessageListener hears start, progress, success and failure, and
 * the chat listener is detached once the upload is refused, fails or completes.
 */
package cn.zenlatra.media;

import android.os.RemoteException;

import cn.zenlatra.kmsg.service.KMessage;
import cn.zenlatra.kmsg.service.ServerMessage;
import cn.zenlatra.message.KMessageListener;

import com.lidroid.xutils.util.LogUtils;
import com.message.http.HttpRequest;
import com.message.http.HttpRequestListener;
import com.message.service.aidl.IChat;
import com.message.service.aidl.IMessageListener;
import com.message.storage.ChatMessageStorage;
import com.message.util.tools.StringUtils;

import java.io.File;
import java.io.FileInputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class SendMediaMessageUtil {
	public String tag = "SendMediaMessageUtil";
	private IChat chat = null;
	public ChatMessageStorage storage = null;
	/**
	 * Set true once the upload request has gone out and reset on HTTP 200. In send() it only
	 * suppresses onMessageSent on the null-message path.
	 */
	public boolean sent = false;
	/**
	 * Single instance that send() registers with the chat service and every exit path removes by
	 * the same reference, so it must not be reassigned in between.
	 */
	public IMessageListener listener = new ChatMessageListener();
	KMessageListener mediaListener;
	KMessage message;
	HttpRequest request;

	private class ChatMessageListener extends IMessageListener.Stub {
		public ChatMessageListener() {

		}

		@Override
		public boolean processMessage(IChat chat, KMessage msg)
				throws RemoteException {
			msg.getSrcKid();
			LogUtils.i("processMessage-------------------");

			return true;
		}

		@Override
		public void MsgStateChange(IChat chat, long realMsgId, int msgId,
				int state) {
			LogUtils.i("--MsgStateChange-----------------state=" + state);
		}

		@Override
		public void BindMsgId(int uiId, long msgId, long time) {
			LogUtils.i("BindMsgId--------------uiId=" + uiId + "-----msgId="
					+ msgId);

		}

		@Override
		public void AttachUpLoad(int uiid, int ver, String upUrl, String fileCrypt) {
			LogUtils.i("AttachUpLoad---kMessage.getUIMsgId()="
					+ message.getUIMsgId());
			LogUtils.i("AttachUpLoad---upUrl=" + upUrl + "---ver=" + ver
					+ ",uiid=" + uiid);
			// Only replies whose uiid matches this message act. A ver of zero or less ends the
			// flow: the listener hears onMessageRead and the chat listener is detached, so later
			// replies are ignored.
			if (ver <= 0 && message.getUIMsgId() == uiid) {
				if (mediaListener != null) {
					mediaListener.onMessageRead(message);
				}
				try {
					chat.removeMessageListener(listener);
				} catch (RemoteException e) {
					e.printStackTrace();
				}
			} else if (ver > 0) {
				// A positive ver for this message starts the HTTP upload, passing ver and
				// fileCrypt on as the posted "ver" and "verify" fields.
				if (message.getUIMsgId() == uiid) {					
					startUpload(ver,upUrl,fileCrypt);
				}
			}
		}

	}
	
	

	public SendMediaMessageUtil(IChat mChat, KMessage kMessage,
			KMessageListener sendMediaMessageListener) {
		this.chat = mChat;
		this.mediaListener = sendMediaMessageListener;
		this.message = kMessage;
		this.sent = false;
		storage = ChatMessageStorage.getInstance(null);

	}
	
	 public void send() {
	        try{
	            ServerMessage serverMessage;
	            if (this.message != null) {
	                serverMessage = this.prepareMessage(this.message);
	                // A null result means there is no attachment path, or the file is missing or
	                // unreadable. This is reported as onMessageRead and nothing is registered or
	                // sent.
	                if (serverMessage == null) {
	                    if (mediaListener != null) {
	                        mediaListener.onMessageRead(message);
	                    }
	                    return;
	                }
	                if (this.chat != null) {
	                    // Registered before the request goes out, so the AttachUpLoad reply that
	                    // drives the upload has a receiver.
	                    this.chat.addMessageListener(this.listener);
	                    // The upload request is sent only for a positive file size.
	                    if(serverMessage.getFileSize() > 0){ 	                     
	                        this.chat.sendServerMsg(serverMessage);
	                    }
	                    if (mediaListener != null) {
	    					mediaListener.onMessage(message);
	    				}
	                    this.sent = true;
	                }
	            } else {
	                // With no message only onMessageSent can fire, and only while no request has
	                // been sent.
	                if (mediaListener != null && !this.sent) {
	                	mediaListener.onMessageSent(message);
	                }
	            }
          
	        } catch (RemoteException e) {
	            e.printStackTrace();
	        }
	    }
	 
	 public ServerMessage buildFileMessage(String filename,int msgType){
		 File photo = new File(filename);
		 ServerMessage retMessage;
	      // A missing file yields null, which prepareMessage passes back and send() reports as a
	      // failure.
	      if (!photo.exists()) { 
	    	  
	    	  // File not found
	          retMessage = null;
	      }else{
	    	  try {
				retMessage = ServerMessage.createServerMsgByCmd(ServerMessage.CMD_UPLOAD_FILE_REQ, msgType);
				retMessage.setCmd(ServerMessage.CMD_UPLOAD_FILE_REQ);
				MessageDigest digester = MessageDigest.getInstance("MD5");
				FileInputStream fin = new FileInputStream(photo);
	            byte[] bytes = new byte[8192];
	            int byteCount;
	            int totalCount = 0;
	            
	            // Reads 8192-byte chunks until read returns -1, feeding the MD5 digester and
	            // summing the length. For example, a 20000-byte file is read as 8192, 8192 and
	            // 3616.
	            while ((byteCount = fin.read(bytes)) > 0)
	            {
	                totalCount += byteCount;
	                digester.update(bytes, 0, byteCount);
	            }
	            
	            if (byteCount > 0)
	            {
	                totalCount += byteCount;
	            }
	            byte[] digest = digester.digest();
	            fin.close();
				// Hex form of the 16-byte MD5 digest, 32 characters at two per byte. This matches
				// the length prepareMessage takes as an already-computed hash.
				String CRC = StringUtils.encodeHex(digest);
				System.out.print(CRC);
	            retMessage.setMsgBody(CRC);	           
	            retMessage.setAttachPath(filename);
	            retMessage.setFileSize(totalCount);
	            return retMessage;
			} catch (NoSuchAlgorithmException e) {
				// should never happen
				e.printStackTrace();
				// A missing MD5 provider is rethrown unchecked rather than turned into null, so it
				// escapes send(), which catches only RemoteException.
				throw new RuntimeException("Huh, MD5 should be supported?", e);
			}catch (Exception e) {
				e.printStackTrace();
				retMessage = null;
			}
	      }
		 return retMessage;
	 }

	public ServerMessage prepareMessage(KMessage kMessage) {
		int msgType = kMessage.getMsgType();
		ServerMessage retMessage = null;
		String mdata = kMessage.getMsgBody();
		// The body counts as an existing hash only when it is exactly 32 characters. Null, empty
		// or any other length makes the attachment get hashed here.
		if (mdata == null || mdata.equals("") || mdata.length() != 32) {
			// 文件未处理，需要计算MD5
			String filename = kMessage.getAttachPath();
			if(filename != null && !filename.equals("")){
				retMessage =  buildFileMessage(filename,msgType);
			}	
			if(retMessage != null){
				// Writing the digest and size back onto the KMessage means a later prepareMessage
				// call takes the 32-character branch and skips hashing.
				kMessage.setMsgBody(retMessage.getMsgBody());
				kMessage.setFileSize(retMessage.getFileSize());
				retMessage.setDesKid(kMessage.getDesKid());
				retMessage.setMsgTime(kMessage.getMsgTime());
				retMessage.setSrcKid(kMessage.getSrcKid());
				retMessage.setUIMsgId(kMessage.getUIMsgId());
				retMessage.setExtendMsg(kMessage.getExtendMsg());
			}
		}else{
			// Reuses the stored hash and copies addressing, time, UI id and extension fields from
			// the KMessage, as the other branch does.
			retMessage = ServerMessage.createServerMsgByCmd(ServerMessage.CMD_UPLOAD_FILE_REQ, msgType);
			retMessage.setCmd(ServerMessage.CMD_UPLOAD_FILE_REQ);
			retMessage.setMsgBody(mdata);
			retMessage.setAttachPath(kMessage.getAttachPath());
			retMessage.setFileSize(kMessage.getFileSize());
			retMessage.setDesKid(kMessage.getDesKid());
			retMessage.setMsgTime(kMessage.getMsgTime());
			retMessage.setSrcKid(kMessage.getSrcKid());
			retMessage.setUIMsgId(kMessage.getUIMsgId());
			retMessage.setExtendMsg(kMessage.getExtendMsg());			
			// A recorded size of 0 makes the file be read again only to count its bytes. If the
			// path cannot be opened or read, the whole result becomes null.
			if(kMessage.getFileSize() == 0)
			{
				try {
					FileInputStream fin = new FileInputStream(kMessage.getAttachPath());
					byte[] bytes = new byte[8192];
		            int byteCount;
		            int totalCount = 0;
		            
		            while ((byteCount = fin.read(bytes)) > 0)
		            {
		                totalCount += byteCount;
		            }
		            
		            if (byteCount > 0)
		            {
		                totalCount += byteCount;
		            }        
		            retMessage.setFileSize(totalCount);   		            
	                fin.close();
				} catch (Exception e) {
					e.printStackTrace();
					retMessage = null;
				}   
			}			
		}
		return retMessage;	
	}
	
	public void startUpload(int ver, String upUrl, String fileCrypt) {
		if (this.message != null) {
			UploadTask uploadTask = new UploadTask(upUrl, this.message,
					fileCrypt, ver);

			// 在当前线程执行，upload() 内部另起线程发送请求
			Thread uploadThread = new Thread(uploadTask);
			uploadThread.run();
		}
	}

	
	public void upload(KMessage msg,int ver, String upUrl, String fileCrypt) {
		if (upUrl != null && !upUrl.equals("") && !upUrl.startsWith("http://")) {
			upUrl = "http://" + upUrl;
		}		
		// Kept in a field so cancel() can reach it. A later upload replaces it.
		request = new HttpRequest(upUrl,
				HttpRequest.HttpMethod.POST);
		request.setPostValue("ver", String.valueOf(ver));
		request.setPostValue("verify", fileCrypt);
		request.setFile("attach", msg.getAttachPath());
		
		UploadRequestListener helper = new UploadRequestListener(msg);
		request.setListener(helper);
		
		(new Thread(new Runnable() {
			public void run() {
				request.asyncRequest();
			}
		})).start();
	}
	
	public void cancel() {
		if(request != null){
			request.CancelRequest();
		}
	}

	public class UploadRequestListener implements HttpRequestListener {
		private KMessage message;
		
		public UploadRequestListener(KMessage aMessage) {
			this.message = aMessage;
		}

		@Override
		public void onRequestProgress(HttpRequest httpRequest,
				boolean isDownload, int progress) {
			// Progress values outside 0 to 100 are dropped.
			if (progress >= 0 && progress <= 100) {
				if (mediaListener != null) {
					mediaListener.onMessageIndexed(message, progress);
				}

			}
		}

		@Override
		public void onRequestFinshed(HttpRequest request) {
			int retCode = request.getStatusCode();
			String retStr = request.getResponseString();
			LogUtils.i("retCode=" + retCode);
			LogUtils.i("retStr=" + retStr);
			// On 200, onMessageSent fires before the response text replaces the body (which held
			// the hash). Then saveAndSend stores the message and delivers it.
			if (retCode == 200) {
				LogUtils.i("HttpUploadProgressHelper-onRequestProgress-success=");
				sent = false;
				if (mediaListener != null) {
					mediaListener.onMessageSent(message);
				}
				message.setMsgBody(retStr);
				saveAndSend(message);				
			} else {
				if (mediaListener != null) {
					mediaListener.onMessageRead(message);
				}
				try {
					chat.removeMessageListener(listener);
					
				} catch (RemoteException e) {
					e.printStackTrace();
				}
			}			
		}

		@Override
		public void onRequestFailed(HttpRequest request) {
			if (mediaListener != null) {
				mediaListener.onMessageRead(message);
			}
			try {
				chat.removeMessageListener(listener);
				
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}

	}
	public void saveAndSend(KMessage msgToSend) {
		try {
			// The message is persisted before it is handed to the chat service.
			storage.updataMessage(msgToSend, true, "", 272);
			if (this.chat != null) {
				this.chat.sendMessage(msgToSend);
				// Detaching after sending ends this object's part in the exchange.
				this.chat.removeMessageListener(this.listener);
			}
		} catch (RemoteException e) {
			// A RemoteException here is only logged, and the KMessageListener gets no failure
			// call.
			LogUtils.e(e.getMessage());
		}
	}

	/**
	 * Carries the upload arguments so startUpload can run upload() as a Runnable.
	 */
	public class UploadTask implements Runnable {
		private KMessage message;
		private String url;
		private String cryptKey;
		private int version;

		public UploadTask(String url, KMessage msg, String crypt, int ver) {
			this.url = url;
			this.message = msg;
			this.cryptKey = crypt;
			this.version = ver;
		}

		@Override
		public void run() {
			upload(this.message,this.version,this.url,this.cryptKey);
		}
	}
}
