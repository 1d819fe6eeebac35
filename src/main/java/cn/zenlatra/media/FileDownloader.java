/*
 * Downloads one file from a URL to savePath + fileName and reports the outcome to the caller's
 * Handler: message `what = 0` with a "path" bundle entry means the file is ready, and `what = 1`
 * means the request failed or returned a non-200 status. start() reports an existing file at once.
 * Otherwise it posts an async GET through the handler. After a 200 response, the listener writes
 * the bytes and checks their MD5 against the name before its extension. On a mismatch it deletes
 * the file and calls start() again while retryCount allows.
 */
package cn.zenlatra.media;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.message.http.HttpRequest;
import com.message.http.HttpRequestListener;

import java.io.File;
import java.io.FileOutputStream;
import java.net.URL;

public class FileDownloader {
	private URL serverUrl = null;
	public Context context = null;
	String urlString = null;
	/**
	 * Joined to fileName by plain string concatenation, so it must end with a path separator.
	 */
	String savePath = null;
	String fileName = null;
	/**
	 * Counts requests actually launched; it rises inside the posted runnable and is only reset by
	 * the constructor.
	 */
	int retryCount = 0;
	public Handler handler;
	HttpRequest request;

	public FileDownloader(Context context, String urlStr, String path,
			String fileName, Handler myHandler) {
		this.context = context;
		this.urlString = urlStr;
		this.savePath = path;
		this.fileName = fileName;
		handler = myHandler;
		retryCount = 0;
	}

	public void start() {
		try {

			File file = new File(savePath + fileName);
			// An existing file is reported as ready with no download and no MD5 check.
			if (file.exists()) {
				Message magMessage = handler.obtainMessage();
				magMessage.what = 0;
				Bundle bundle = new Bundle();
				bundle.putString("path", savePath + fileName);
				magMessage.setData(bundle);
				magMessage.sendToTarget();
			} else {
				// With a null or empty URL nothing is sent to the handler, so the caller receives
				// no message at all.
				if (urlString != null && !urlString.equals("")) {
					startRequest(urlString);
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}



	private void startRequest(String upUrl) {
		String url = upUrl;
		if (url != null && !url.equals("") && !url.startsWith("http://")) {
			url = "http://" + url;
		}
		request = new HttpRequest(url, HttpRequest.HttpMethod.GET);
		DownloadRequestListener helper = new DownloadRequestListener();
		request.setListener(helper);
		// Posting runs asyncRequest and the counter increment on the handler's looper thread.
		handler.post(new Runnable() {

			@Override
			public void run() {
				request.asyncRequest();
				retryCount++;
			}
		});
	}

	private class DownloadRequestListener implements HttpRequestListener {

		@Override
		public void onRequestFailed(HttpRequest request) {
			handler.sendEmptyMessage(1);
		}

		@Override
		public void onRequestFinshed(HttpRequest request) {
			int retCode = request.getStatusCode();
			request.getResponseString();
			if (retCode == 200) {
				byte[] respondData = request.getResponseData();
				saveToFile(savePath + fileName, respondData);
				FileUtil fileUtil = new FileUtil();
				// The file name without its extension is the expected MD5
				String md5 = fileName.substring(0, fileName.lastIndexOf('.'));
				// fileName must contain a dot; "abc123.apk" yields "abc123" as the expected hash.
				boolean result = fileUtil.verifyMd5(savePath + fileName, md5);
				// Trace: the first request sets retryCount to 1, and mismatches restart at 1, 2
				// and 3. After the fourth request the count is 4, so this branch reports what = 0
				// even if the hash still differs.
				if (!result && retryCount <= 3) {
					File file = new File(savePath + fileName);
					file.delete();
					// The file was just deleted, so start() skips the early return and issues a
					// fresh request.
					start();
				} else {
					Message magMessage = handler.obtainMessage();
					magMessage.what = 0;
					Bundle bundle = new Bundle();
					bundle.putString("path", savePath + fileName);
					magMessage.setData(bundle);
					magMessage.sendToTarget();
				}
			} else {
				handler.sendEmptyMessage(1);
			}

		}

		@Override
		public void onRequestProgress(HttpRequest request, boolean isDownload,
				int position) {

		}

	}

	private void saveToFile(String path, byte[] content) {
		try {
			// Write failures are only printed, and the MD5 check then runs on whatever is on disk.
			FileOutputStream fos = new FileOutputStream(path);
			fos.write(content);
			fos.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
