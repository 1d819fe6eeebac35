/*
 * Models a message that carries a file attachment. parseKMessage copies the URL, attachment path
 * and base name out of a KMessage, and buildSendMessage writes the same fields back into a new
 * one. File paths for the data and thumbnail are chosen by whether a sender is set. downloadFile
 * fetches the attachment asynchronously, and its listener writes the response bytes to fileName
 * unless the reply is plain text.
 */
package com.message.data;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;

import cn.zenlatra.kmsg.service.KMessage;

import com.message.http.HttpRequest;
import com.message.http.HttpRequestListener;
import com.message.util.tools.AttachedFileHelper;
import com.message.util.tools.UIHelper;

import java.io.FileOutputStream;

public class AttachedMessage extends BaseMessage {

	public boolean isNetworking;
	public int networkProgress;
	public String mUrl;
	
	public String fileName;
	public String basename;
	

	public String getDataFile(Context context) {
		// A null sender is treated as an outgoing message, so the path comes from the send-out
		// builder. The false flag marks the data file, as opposed to the thumbnail.
		if (from == null) {
			return AttachedFileHelper.buildSendOutFileName(context, basename,
					getDataExtension(), false);
		} else {
			return AttachedFileHelper.buildReceiveFileName(context, basename,
					getDataExtension(), false);
		}
	}

	public String getDataExtension() {
		// Here the extension is null, with an assertion when assertions are enabled.
		assert false;
		return null;
	}

	public String getThumbExtension() {
		assert false;
		return null;
	}

	public String getThumbFile(Context context) {
		if (from == null) {
			return AttachedFileHelper.buildSendOutFileName(context, basename,
					getThumbExtension(), true);
		} else {
			return AttachedFileHelper.buildReceiveFileName(context, basename,
					getThumbExtension(), true);
		}
	}
	

	public Bitmap getThumbBitmap(Context context) {
		return UIHelper.getBitmapFromFile(context, getThumbFile(context));
	}

	@Override
	public void parseKMessage(KMessage message) {
		fillFromKMessage(message);

		mUrl = message.getUrl();
		fileName = message.getAttachPath();
		basename = message.getMsgBody();
	}
	
	/**
	 * Returns the URL, while the base name travels in the KMessage body, as parseKMessage and
	 * buildSendMessage show.
	 */
	public String getMsgBody() {
		return mUrl;
	}
	
	public KMessage buildSendMessage(int type) {
		KMessage message;
		// For an outgoing message the KMessage is addressed to `to` with `from` as source.
		// Otherwise the two are swapped, so the remote party is still the one addressed.
		if(bSendOut) {
			message = new KMessage(type, mUIId, to);
			message.setSrcKid(from);
		} else {
			message = new KMessage(type, mUIId, from);
			message.setSrcKid(to);
		}
		message.setGroupId(groupId);
		message.setMsgId(msgId);
		message.setStatus(status);
		message.setSendOut(bSendOut);
		message.setMsgTime(time.getTime());
		
		message.setMsgBody(basename);
		message.setAttachPath(fileName);
		
		message.setUrl(mUrl);

		return message;
	}
	
	/**
	 * Returns false on any exception. The stream is set to null after a successful close so the
	 * finally block does not close it a second time.
	 */
	boolean writeFile(String name, byte[] data) {
		FileOutputStream fo = null;
		try {
			fo = new FileOutputStream(name);
			fo.write(data);
			fo.close();
			fo = null;
		} 
		catch(Exception ex) {
			ex.printStackTrace();
			return false;
		}
		finally {
			if (fo != null) {
				try {
					fo.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		return true;
	}
	
	public void downloadFile() {
		// No separator is inserted, so mUrl must already end where "filename=" can follow
		// directly.
		String url = mUrl + "filename=" + basename;
		Log.d("AttachedMessage", "AttachedMessage downloadFile " + mUrl);
		
        HttpRequest request = new HttpRequest(url, HttpRequest.HttpMethod.GET);
    	HttpDownloadProgressHelper helper = new HttpDownloadProgressHelper(this);
        request.setListener(helper);
        request.asyncRequest();
	}
	
	/**
	 * Bridges HTTP callbacks back to the owning message. Only completion does any work, while
	 * failure and progress are just logged.
	 */
	class HttpDownloadProgressHelper implements HttpRequestListener {
		AttachedMessage message;
		
		public HttpDownloadProgressHelper(AttachedMessage message) {
			this.message = message;
		}

		@Override
		public void onRequestFinshed(HttpRequest request) {
			onDownloadFinished(request, message);
			
		}

		@Override
		public void onRequestFailed(HttpRequest request) {
			Log.d("AttachedMessage", "AttachedMessage onRequestFailed " + mUrl);
		}

		@Override
		public void onRequestProgress(HttpRequest httpRequest, boolean isDownload,
				int progress) {
			Log.d("AttachedMessage", "AttachedMessage onRequestProgress progress " + progress);
			
		}
		
		
	}
	
	public void onDownloadFinished(HttpRequest request, AttachedMessage msg) {
		String respType = request.getHeader("Content-Type");
		// A text/plain reply is taken as not being file content, and nothing is written.
		if(!respType.equalsIgnoreCase("text/plain")) {
			Log.d("AttachedMessage", "AttachedMessage downloadFile finish" + mUrl);
			// Writes to fileName, the attachment path from the KMessage, not to getDataFile's
			// path. The write result is ignored.
			writeFile(fileName, request.getResponseData());
		}
	}

}
