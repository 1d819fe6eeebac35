/*
 * Records microphone audio into the file at path as AMR narrow-band. start builds and starts a
 * MediaRecorder, stop ends and releases it, and getAmplitude reads the peak level in between. The
 * recorder field is non-null only from a successful start until the next stop.
 */
package cn.zenlatra.kmsg.utils;

import android.media.MediaRecorder;

import java.io.IOException;

/**
 * 语音消息录音（AMR）
 */
public class AudioRecorder {
	private final String path;
	private MediaRecorder recorder;

	public AudioRecorder(String path) {
		this.path = path;
	}

	public void start() throws IOException {
		recorder = new MediaRecorder();
		try {
			recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
			recorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
			recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
			recorder.setOutputFile(path);
			recorder.prepare();
			recorder.start();
		} catch (IOException | RuntimeException e) {
			// On any setup failure the half-built recorder is released and cleared so that stop
			// and getAmplitude see no recorder, then the error is rethrown.
			recorder.release();
			recorder = null;
			throw e;
		}
	}

	public void stop() throws IOException {
		if (recorder != null) {
			try {
				recorder.stop();
			} catch (RuntimeException e) {
				throw new IOException(e);
			} finally {
				recorder.release();
				recorder = null;
			}
		}
	}

	/**
	 * Returns 0 when no recording is running.
	 */
	public double getAmplitude() {
		return recorder != null ? recorder.getMaxAmplitude() : 0;
	}
}
