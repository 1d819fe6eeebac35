/*
 * Wraps one HTTP exchange: the caller gives a URL and method, adds text fields and file fields,
 * sets a listener, then calls asyncRequest, which hands this object to an HttpRequestTask. That
 * task calls back into buildRequestAction to get a GET, a URL-encoded POST or a multipart POST. It
 * then stores the response through setResponse and the body through setResult, which tells the
 * listener. Progress from the task comes back through onProgressUpdate. The response accessors
 * only have data once the task has called setResponse and setResult.
 */
package com.message.http;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HTTP;

public class HttpRequest {
	public static enum HttpMethod {
		GET, POST
	}

	private String mUrl;
	/**
	 * The constructor always overwrites this default; a null method passed in stays null here, and
	 * buildRequestAction then treats it as POST.
	 */
	private HttpMethod mMethod = HttpMethod.GET;
	/**
	 * Field name to text value, created on the first setPostValue; a repeated key replaces the
	 * earlier value.
	 */
	private HashMap<String, String> postFields;
	/**
	 * Field name to local file path, created on the first setFile; whether this holds any entry
	 * decides between form-encoded and multipart POST.
	 */
	private HashMap<String, String> postFileFields;
	private String mAttachFileName;
	private HttpRequestListener mListener;
	private HttpResponse mResponse;
	/**
	 * Holds the whole body in memory, or null when the task failed.
	 */
	private byte[] mResponseData;

	public HttpRequest(String url, HttpMethod method) {

		mUrl = url;
		mMethod = method;
	}

	public void setUploadFileName(String name) {
		mAttachFileName = name;
	}

	public void setListener(HttpRequestListener listener) {
		mListener = listener;
	}

	public void setPostValue(String key, String value) {
		if (postFields == null)
			postFields = new HashMap<String, String>();
		postFields.put(key, value);
	}

	public void setFile(String key, String filename) {
		if (postFileFields == null)
			postFileFields = new HashMap<String, String>();
		postFileFields.put(key, filename);
	}

	/**
	 * Holds the task of the latest asyncRequest so that CancelRequest can reach it; a second
	 * asyncRequest replaces it.
	 */
	HttpRequestTask tmp;

	public void asyncRequest() {
		System.out.println(toString());
		tmp = new HttpRequestTask(this);
		tmp.execute((String[]) null);
	}

	/**
	 * Called by the task from its progress callback; isDownload tells whether the percentage
	 * counts request upload or response download.
	 */
	public void onProgressUpdate(boolean isDownload, int progress) {
		if (mListener != null) {
			mListener.onRequestProgress(this, isDownload, progress);
		}
	}

	private HttpGet buildGetAction() {
		HttpGet httpget = new HttpGet(mUrl);
		return httpget;
	}

	/**
	 * Parameter order in the body follows HashMap iteration, not the order of setPostValue calls;
	 * if the UTF-8 entity cannot be built, the POST is returned with no body.
	 */
	private HttpPost buildEncodedUrlFormPostAction() {
		List<NameValuePair> listParams = new ArrayList<NameValuePair>();
		if (postFields != null) {
			for (String name : postFields.keySet()) {
				listParams.add(new BasicNameValuePair(name, postFields
						.get(name)));
			}
		}

		HttpPost httppost = new HttpPost(mUrl);
		try {
			final UrlEncodedFormEntity entity = new UrlEncodedFormEntity(
					listParams, HTTP.UTF_8);
			httppost.setEntity(entity);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		return httppost;
	}

	/**
	 * Text fields become StringBody parts, and file fields become parts named after the file's
	 * base name with type application/octet-stream.
	 */
	private HttpPost buildMultipartPostAction(
			ProgressMultipartEntity.UploadProgressListener uploadProgressListener) {
		ProgressMultipartEntity reqEntity = new ProgressMultipartEntity(
				HttpMultipartMode.BROWSER_COMPATIBLE, uploadProgressListener);

		try {
			if (postFields != null) {
				for (String name : postFields.keySet()) {
					reqEntity.addPart(name, new StringBody(postFields.get(name)));
				}
			}
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		if (postFileFields != null) {
			for (String name : postFileFields.keySet()) {
				final String path = postFileFields.get(name);
				if (path == null || path.equals("")) {
					File file;
					file = new File(postFileFields.get(name));
					reqEntity.addPart(name, new FileBody(file));

				} else {
					File file = new File(path);
					String fileNameString = file.getName();

					FileBody fBody = new FileBody(file, fileNameString,
							"application/octet-stream", null);
					reqEntity.addPart(name, fBody);
				}
			}
		}

		// This runs after every part is added, so the listener's total is the full body length
		// that the upload percentages are divided by.
		if (uploadProgressListener != null)
			uploadProgressListener.setTotalSize(reqEntity.getContentLength());

		HttpPost httppost = new HttpPost(mUrl);
		httppost.setEntity(reqEntity);
		return httppost;
	}

	/**
	 * For example, a POST with only setPostValue("a", "1") is sent form-encoded; adding
	 * setFile("f", path) switches it to multipart carrying both fields.
	 */
	public HttpRequestBase buildRequestAction(
			ProgressMultipartEntity.UploadProgressListener uploadProgressListener) {
		if (mMethod == HttpMethod.GET) {
			return buildGetAction();
		} else {
			if (postFileFields == null || postFileFields.size() == 0) {
				return buildEncodedUrlFormPostAction();
			} else {
				return buildMultipartPostAction(uploadProgressListener);
			}
		}
	}

	public void setResponse(HttpResponse response) {
		mResponse = response;
	}

	/**
	 * Only null counts as failure: an empty array still reaches onRequestFinshed.
	 */
	public void setResult(byte[] data) {
                mResponseData = data;
                if(mListener!=null){
                    if(null==data){
                        mListener.onRequestFailed(this);
                    }else{
                        mListener.onRequestFinshed(this);
                    }
                }
	}

	/**
	 * Requires setResponse to have been called; the task sets it before it reads the body.
	 */
	public int getStatusCode() {
		return mResponse.getStatusLine().getStatusCode();
	}

	/**
	 * Matches the name without regard to case and returns the first match, or null when none
	 * matches.
	 */
	public String getHeader(String name) {
		Header[] responseHeaders = mResponse.getAllHeaders();
		for (Header header : responseHeaders) {
			if (header.getName().equalsIgnoreCase(name)) {
				return header.getValue();
			}
		}
		return null;
	}

	/**
	 * If the charset name is not supported, it returns an empty string instead of throwing.
	 */
	public String getResponseString(String charset) {
		String str = "";
		try {
			str = new String((byte[]) mResponseData, charset);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return str;
	}

	public String getResponseString() {
		return getResponseString("UTF-8");
	}

	public byte[] getResponseData() {
		return mResponseData;
	}

	/**
	 * Returns the same text whatever caused the failure.
	 */
	public String getError() {
		return "unknown error";
	}

	/**
	 * Does nothing if asyncRequest was never called.
	 */
	public void CancelRequest() {
		if (tmp != null) {
			tmp.CancelRequest();
		}
	}
}
