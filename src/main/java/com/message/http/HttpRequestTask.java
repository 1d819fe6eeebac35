/*
 * Runs one HttpRequest on an AsyncTask. In the background it builds the action through the
 * request, passing itself as the upload progress listener, executes it, stores the response on the
 * request, and reads the whole body into memory while it publishes download percentages. Upload
 * progress comes in through setTotalSize and setProgress from the multipart entity and is
 * published on the same channel. onProgressUpdate forwards both kinds with the isDownload flag,
 * and onPostExecute hands the bytes or null to setResult. CancelRequest aborts the action and
 * stops further progress callbacks.
 */
package com.message.http;

import android.os.AsyncTask;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.impl.client.DefaultHttpClient;

class HttpRequestTask extends AsyncTask<String, Integer, byte[]>
		implements ProgressMultipartEntity.UploadProgressListener {
	private HttpRequest mHttpRequest;

	private long totalUploadSize;
	private long totalDownloadSize;

	/**
	 * False while the request body is written, true once a response arrives, so one progress
	 * channel can report both phases.
	 */
	private boolean isDownload;
	/**
	 * Kept as a field so that CancelRequest, called from another thread, can abort it.
	 */
	HttpRequestBase action;
	HttpClient httpclient;

	public HttpRequestTask(HttpRequest httpRequest) {
		isDownload = false;
		mHttpRequest = httpRequest;
		isStop = false;
	}

	@Override
	protected void onPreExecute() {

	}

	@Override
	protected byte[] doInBackground(String... url) {
		HttpRequest httpRequest = mHttpRequest;
		httpclient = new DefaultHttpClient();
		action = httpRequest.buildRequestAction(this);
		HttpResponse hresponse;
		HttpEntity entity;
		try {
			hresponse = httpclient.execute(action);
			httpRequest.setResponse(hresponse);
			entity = hresponse.getEntity();
			totalDownloadSize = entity.getContentLength();
			int downloadedSize = 0;
			isDownload = true;

			if (entity != null) {
				InputStream stream = entity.getContent();
				// Reads in chunks of 1 MiB and gathers the whole body in memory.
				byte[] buf = new byte[1024 * 1024];

				ByteArrayOutputStream fos = new ByteArrayOutputStream();

				int numBytesRead;
				do {
					numBytesRead = stream.read(buf);
					if (numBytesRead > 0) {
						fos.write(buf, 0, numBytesRead);
						downloadedSize += numBytesRead;
						// For example, 300 KB read of 1200 KB gives 0.25 × 100 = 25.
						int progress = (int) ((float) downloadedSize
								/ totalDownloadSize * 100);
						this.publishProgress(progress);
					}
				} while (numBytesRead > 0);
				fos.flush();
				fos.close();
				stream.close();
				httpclient.getConnectionManager().shutdown();
				return fos.toByteArray();
			} else {
				return null;
			}
		} catch (ClientProtocolException e) {
			e.printStackTrace();
			return null;
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}

	}

	/**
	 * Set by CancelRequest; it only silences progress callbacks, and onPostExecute still delivers
	 * the result.
	 */
	boolean isStop = false;

	@Override
	protected void onProgressUpdate(Integer... progress) {
		if (!isStop) {
			mHttpRequest.onProgressUpdate(isDownload, progress[0]);
			Log.i("Ui", "updating:" + progress[0]);
		}
	}

	@Override
	protected void onPostExecute(byte[] responseData) {
		mHttpRequest.setResult(responseData);
	}

	@Override
	public void setProgress(long completedBytes) {
		// For example, 512 bytes sent of 2048 gives 25; this runs on the background thread that
		// writes the entity.
		int progress = (int) ((float) completedBytes / totalUploadSize * 100);
		Log.i("Upload", String.valueOf(completedBytes) + ":"
				+ String.valueOf(totalUploadSize) + "("
				+ String.valueOf(progress) + ")");
		publishProgress(progress);
	}

	@Override
	public void setTotalSize(long totalSize) {
		totalUploadSize = totalSize;
	}

	public void CancelRequest() {
		// Before doInBackground has built the action there is nothing to abort, and isStop stays
		// false.
		if (action != null) 
		{
			action.abort();
			isStop = true;
		}
	}

}
