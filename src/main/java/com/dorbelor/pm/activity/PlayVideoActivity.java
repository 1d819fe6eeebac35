/*
 * Plays one video named by the launching intent's "path" extra in a VideoView with playback
 * controls, and closes the screen once playback ends.
 */
package com.dorbelor.pm.activity;

import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.widget.MediaController;
import android.widget.VideoView;

import com.pelnodor.mcrp_student.R;

import java.io.File;

public class PlayVideoActivity extends BaseActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.play_video);

		VideoView videoView = (VideoView) findViewById(R.id.videoView1);
		videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				// Ending the activity on completion means the screen never stays on a finished
				// video.
				finish();
			}
		});

		Intent intent = getIntent();
		String path = null;
		Bundle bundle = intent.getExtras();
		if (bundle != null) {
			path = bundle.getString("path");
		}
		// With no extras or no "path" key, nothing is loaded and the view stays empty.
		if (path != null) {
			if (path.startsWith("http")) {
				videoView.setVideoPath(path);

			} else {
				File mp4File = new File(path);
				Uri uri = Uri.fromFile(mp4File);
				videoView.setVideoURI(uri);
			}
			MediaController mediaController = new MediaController(this);
			videoView.setMediaController(mediaController);
			videoView.start();

		}
	}
}
