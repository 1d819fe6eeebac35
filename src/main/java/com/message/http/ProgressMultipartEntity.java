/*
 * Wraps the multipart entity so that, when a listener is given, bytes written to the output stream
 * are counted and the running total is passed to setProgress after each write. With no listener,
 * writing goes straight to the parent class. setTotalSize is declared on the listener but is not
 * called in this class.
 */
package com.message.http;

import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * 上传附件用的 multipart 实体，写出时报告已写的字节数
 */
public class ProgressMultipartEntity extends MultipartEntity {

	public interface UploadProgressListener {
		public void setProgress(long completedBytes);

		public void setTotalSize(long totalSize);
	}

	private final UploadProgressListener listener;

	public ProgressMultipartEntity(HttpMultipartMode mode, UploadProgressListener listener) {
		super(mode);
		this.listener = listener;
	}

	@Override
	public void writeTo(OutputStream outStream) throws IOException {
		if (listener == null) {
			super.writeTo(outStream);
			return;
		}
		// The counter lives in the anonymous stream, so it starts at zero on each writeTo call. It
		// grows only after the underlying write returns, so the reported total excludes a write
		// that threw.
		super.writeTo(new FilterOutputStream(outStream) {
			private long written;

			// Overriding the array form matters because FilterOutputStream's default sends each
			// byte through write(int), which would mean one call and one progress report per byte.
			@Override
			public void write(byte[] b, int off, int len) throws IOException {
				out.write(b, off, len);
				written += len;
				listener.setProgress(written);
			}

			@Override
			public void write(int b) throws IOException {
				out.write(b);
				listener.setProgress(++written);
			}
		});
	}
}
