/*
 * Downloads a file by HTTP GET to savePath+fileName unless that file already exists, then checks
 * its MD5 against the file name minus its extension. The KMessageListener is always given null:
 * onMessage at start, onMessageIndexed for progress, onMessageSent when the file exists or passes
 * the check, and onMessageRead on failure. A failed check deletes the file and downloads again.
 * The downloading flag stops start() from issuing a second request while one is running.
 */
package cn.zenlatra.media;

import android.content.Context;

import com.lidroid.xutils.util.LogUtils;
import com.message.http.HttpRequest;
import com.message.http.HttpRequestListener;

import java.io.File;
import java.io.FileOutputStream;

import cn.zenlatra.message.KMessageListener;

public class VideoDownloader {
	public String tag = "VideoDownloader";
	public Context context = null;
	public KMessageListener listener = null;
	String url = null;
	String savePath = null;
	String fileName = null;
	boolean downloading = false;
	HttpRequest request;
	/**
	 * Incremented once per request thread. A failed check retries while it is 3 or less and gives
	 * up beyond that.
	 */
	int retryCount = 0;
	
	public VideoDownloader(Context context,String urlStr, String path, String fileName, KMessageListener sendMediaMessageListener){
		this.context = context;
		this.url = urlStr;
		this.savePath = path;
		this.fileName = fileName;
		this.listener = sendMediaMessageListener;
		this.retryCount = 0;
	}
	
	public void start(){
		try
		{
			// The path is built by plain concatenation, so savePath must end with a separator.
			File file = new File(savePath+fileName);
			if (file.exists()){
				listener.onMessageSent(null);			
			}else{
				if(!downloading){
					downloading = true;
					listener.onMessage(null);
					sendRequest(url);
				}	
			}			
		}catch(Exception e)
		{
			e.printStackTrace();
		}		
	}
	
	private void sendRequest(String upUrl) {
		if (upUrl != null && !upUrl.equals("") && !upUrl.startsWith("http://")) {
			upUrl = "http://" + upUrl;
		}
		request = new HttpRequest(upUrl, HttpRequest.HttpMethod.GET);

		DownloadRequestListener helper = new DownloadRequestListener();
		request.setListener(helper);

		(new Thread(new Runnable() {
			public void run() {
				
				request.asyncRequest();				
				retryCount++;

			}
		})).start();
	}
	
	private void writeFile(String fileName, byte[] data) {
		try {
			File file = new File(fileName);
			FileOutputStream fos = new FileOutputStream(file);
			fos.write(data);
			fos.close();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}
	
	private class DownloadRequestListener implements HttpRequestListener {

		@Override
		public void onRequestFinshed(HttpRequest request) {
			int retCode = request.getStatusCode();
			String retStr = request.getResponseString();
			LogUtils.i("retCode=" + retCode);
			LogUtils.i("retStr=" + retStr);
			if (retCode == 200) {
				byte[] respondData = request.getResponseData();
				
				writeFile(savePath + fileName, respondData);

				// 文件名（去掉扩展名）即文件的MD5
				FileUtil fileUtil = new FileUtil();
				// fileName must contain a dot, e.g. "abc123.mp4" gives "abc123". Without a dot
				// lastIndexOf returns -1 and substring throws.
				String md5 = fileName.substring(0, fileName.lastIndexOf('.'));
				boolean result = fileUtil.verifyMd5(savePath + fileName, md5);
				if(result){
					listener.onMessageSent(null);
				}else if(retryCount>3){
					File file = new File(savePath+fileName);
					file.delete();
					downloading = false;
					listener.onMessageRead(null);
				}else{
					// 校验失败，删除后重新下载
					File file = new File(savePath+fileName);
					file.delete();
					downloading = false;
					// The flag is cleared and the file deleted first, so start() passes both its
					// exists check and its guard and issues a fresh request.
					start();
				}				
			}else{
				downloading = false;
				listener.onMessageRead(null);
			}
		}

		@Override
		public void onRequestFailed(HttpRequest request) {
			// Reports only while the flag is still set, so a request stopped by cancel(), which
			// clears it first, stays silent.
			if (downloading) {
				downloading = false;
				listener.onMessageRead(null);
			}
		}

		@Override
		public void onRequestProgress(HttpRequest httpRequest,
				boolean isDownload, int progress) {

			if (progress >= 0 && progress <= 100) {
				listener.onMessageIndexed(null, progress);
			}
		}

	}
	
	public void cancel() {
		if(request != null){
			this.downloading = false;
			request.CancelRequest();
		}
	}
}
