/*
 * Records a video clip of at most MAX_DURATION into the user's video folder and returns the
 * outcome as the result intent's action, with a "filePath" extra. The first tap on the record
 * button starts recording and the second finishes it. The recorder's max-duration event also
 * finishes it. Cancel, or a setup failure, ends with Recording_Cancel and deletes the file.
 * finishWith always stops and releases the recorder and closes the output stream first. onDestroy
 * repeats that cleanup in case the screen closes some other way.
 */
package com.dorbelor.pm.activity;

import android.content.Intent;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.view.SurfaceView;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.pelnodor.mcrp_student.R;
import com.dorbelor.pm.main.MCRPStudentApplication;
import com.dorbelor.pm.util.FileUtils;

import cn.zenlatra.media.ToastUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 拍摄短片(最长 10 秒):点"录制"开始,点"完成"或到时长后返回 action Recording_Finish 和 filePath;
 * "取消"返回 Recording_Cancel
 */
public class RecordVideoActivity extends BaseActivity implements View.OnClickListener, MediaRecorder.OnInfoListener {
    /**
     * 10,000 ms.
     */
    private static final int MAX_DURATION = 10 * 1000;
    private SurfaceView surfaceView;
    private Button recordButton;
    private MediaRecorder recorder;
    private FileOutputStream output;
    private String filePath;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_record_video);
        surfaceView = (SurfaceView) findViewById(R.id.surface_view);
        recordButton = (Button) findViewById(R.id.btn_record);
        recordButton.setOnClickListener(this);
        findViewById(R.id.btn_cancel).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_cancel) {
            finishWith("Recording_Cancel");
        } else if (recorder == null) {
            startRecording();
        } else {
            finishWith("Recording_Finish");
        }
    }

    @Override
    public void onInfo(MediaRecorder mr, int what, int extra) {
        // The recorder raises this once MAX_DURATION is reached, ending the clip as if the user
        // had tapped finish.
        if (what == MediaRecorder.MEDIA_RECORDER_INFO_MAX_DURATION_REACHED) {
            finishWith("Recording_Finish");
        }
    }

    private void startRecording() {
        // The file is named after the current time in milliseconds.
        filePath = FileUtils.getUserVideoDir(MCRPStudentApplication.getCurrentUserId()) + "/" + System.currentTimeMillis() + ".mp4";
        try {
            // The recorder writes through this stream's file descriptor, so the stream stays open
            // until stopRecording closes it after the recorder stops.
            output = new FileOutputStream(filePath);
            recorder = new MediaRecorder();
            recorder.setAudioSource(MediaRecorder.AudioSource.CAMCORDER);
            recorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);
            recorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
            recorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);
            recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
            recorder.setMaxDuration(MAX_DURATION);
            recorder.setOnInfoListener(this);
            recorder.setOutputFile(output.getFD());
            recorder.setPreviewDisplay(surfaceView.getHolder().getSurface());
            recorder.prepare();
            recorder.start();
            recordButton.setText("完成");
        } catch (IOException | RuntimeException e) {
            ToastUtil.showDefaultToast(this, "无法录制视频", Toast.LENGTH_SHORT);
            finishWith("Recording_Cancel");
        }
    }

    private void stopRecording() {
        if (recorder != null) {
            try {
                recorder.stop();
            } catch (RuntimeException e) { // 还没录到数据
            }
            // The recorder is released even when stop threw.
            recorder.release();
            recorder = null;
        }
        try {
            if (output != null) {
                output.close();
            }
        } catch (IOException e) {
        }
        // Clearing both fields makes a second call do nothing, which matters because finishWith
        // and onDestroy both call this.
        output = null;
    }

    private void finishWith(String action) {
        stopRecording();
        // Any action other than finish deletes the file. filePath is null if recording never
        // started.
        if (!"Recording_Finish".equals(action) && filePath != null) {
            new File(filePath).delete();
        }
        // Both outcomes return RESULT_OK, so the caller tells them apart by the intent action.
        // filePath is sent even on cancel.
        setResult(RESULT_OK, new Intent(action).putExtra("filePath", filePath));
        finish();
    }

    @Override
    protected void onDestroy() {
        stopRecording();
        super.onDestroy();
    }
}
