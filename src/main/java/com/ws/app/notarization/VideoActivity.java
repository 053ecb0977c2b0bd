/*
 * Camera recording screen. onResume opens the front camera (or the default one) and starts its
 * preview on the SurfaceView. One button starts and stops a MediaRecorder, and a handler tick
 * counts seconds and stops recording at the limit. Stopping uploads the MP4 as the "video" field.
 * A second form post then sends the reply's "paths" and "pre" with the intent's "sqlist_id" and
 * "zy", and its success returns to the caller. onPause releases both recorder and camera, so they
 * are set up again on each resume.
 */
package com.ws.app.notarization;

import android.content.Intent;
import android.hardware.Camera;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.os.Environment;
import android.os.SystemClock;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.ws.app.base.activity.CommonActivity;
import com.ws.app.base.config.Global;
import com.ws.app.http.DefaultCallBack;
import com.ws.app.http.Httpbackdata;
import com.ws.app.http.ThreadPoolUtils;
import com.ws.app.utils.StringUtils;
import com.ws.app.utils.dialog.DialogUtil;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * Records the video of one application: shows "notice" and "msg", records with the camera and
 * microphone until stopped or "maxtime" seconds pass, uploads the file, tells the server the video
 * of "sqlist_id" (mysqlist/SqlistOfVideo with "zy") and returns result 5 with the answer's message
 * as "msgs".
 */
public class VideoActivity extends CommonActivity implements SurfaceHolder.Callback {
    /**
     * Message code of the upload; a failed report also passes it, so both errors are handled
     * alike.
     */
    private static final int UPLOAD = 1;
    private SurfaceView sv_video;
    private TextView tv_time;
    private Button btn_record;
    private Camera camera;
    /**
     * Set when a front camera is opened; chooses the rotation hint written into the recording.
     */
    private boolean front;
    private MediaRecorder recorder;
    private File file;
    /**
     * The limit from "maxtime", in seconds; 0 means no automatic stop and no counting.
     */
    private int maxTime;
    private int seconds;
    /**
     * Uptime when recording started; every tick is scheduled from it rather than from the previous
     * tick, so delays do not add up.
     */
    private long start;

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            // With maxTime 3, ticks at start+1s, +2s and +3s show 1/3, 2/3 and 3/3, and the third
            // one stops recording.
            seconds++;
            tv_time.setText(seconds + "/" + maxTime + "秒");
            if (seconds >= maxTime) {
                stopRecord();
            } else {
                // Scheduling at start + (seconds+1)*1000 keeps tick n at n seconds after start
                // even when one run is late.
                mhandler.postAtTime(this, start + (seconds + 1) * 1000L);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video);
        ((TextView) findViewById(R.id.tv_notice)).setText(getIntent().getStringExtra("notice"));
        ((TextView) findViewById(R.id.tv_msg)).setText(getIntent().getStringExtra("msg"));
        String max = getIntent().getStringExtra("maxtime");
        // Expects "maxtime" as a decimal string; missing or empty means 0.
        maxTime = StringUtils.isEmpty(max) ? 0 : Integer.parseInt(max);
        tv_time = (TextView) findViewById(R.id.tv_time);
        btn_record = (Button) findViewById(R.id.btn_record);
        btn_record.setOnClickListener(this);
        sv_video = (SurfaceView) findViewById(R.id.sv_video);
        sv_video.getHolder().addCallback(this);
        // The same path is reused, so each new recording replaces the previous file.
        file = new File(getExternalFilesDir(Environment.DIRECTORY_MOVIES), "video.mp4");
    }

    @Override
    protected void onResume() {
        super.onResume();
        try {
            camera = openCamera();
            // Rotates the preview 90 degrees for portrait display.
            camera.setDisplayOrientation(90);
            // When the surface already exists, as after a pause, surfaceCreated will not be called
            // again, so the preview is started here instead.
            if (sv_video.getHolder().getSurface().isValid()) {
                surfaceCreated(sv_video.getHolder());
            }
        } catch (RuntimeException e) {
            // If opening fails, camera stays null: surfaceCreated skips the preview and
            // startRecord ends in its catch with a message.
            showLong("无法打开相机");
        }
    }

    /** The front camera when there is one, since the applicant records himself. */
    private Camera openCamera() {
        Camera.CameraInfo info = new Camera.CameraInfo();
        for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
            Camera.getCameraInfo(i, info);
            if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                front = true;
                return Camera.open(i);
            }
        }
        // With no front camera, Camera.open() opens the first back-facing camera and front stays
        // false.
        return Camera.open();
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // Called by the surface and from onResume; with no open camera there is no preview to
        // start.
        if (camera == null) {
            return;
        }
        try {
            camera.setPreviewDisplay(holder);
            camera.startPreview();
        } catch (IOException e) {
            showLong("无法打开相机");
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
    }

    @Override
    public void onClick(View v) {
        // recorder is non-null only while a recording runs, so the single button toggles between
        // start and stop.
        if (recorder == null) {
            startRecord();
        } else {
            stopRecord();
        }
    }

    private void startRecord() {
        try {
            // The camera must be unlocked before MediaRecorder can use it; releaseRecorder locks
            // it again.
            camera.unlock();
            recorder = new MediaRecorder();
            recorder.setCamera(camera);
            // MediaRecorder needs its sources, then the output format, then the encoders and
            // settings, in this order, before prepare.
            recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            recorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);
            recorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
            recorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);
            recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
            recorder.setVideoSize(640, 480);
            recorder.setVideoEncodingBitRate(1024 * 1024);
            // The rotation hint written into the file: 270 for the front camera, 90 otherwise, to
            // go with the 90-degree preview.
            recorder.setOrientationHint(front ? 270 : 90);
            recorder.setPreviewDisplay(sv_video.getHolder().getSurface());
            recorder.setOutputFile(file.getPath());
            recorder.prepare();
            recorder.start();
        } catch (IOException | RuntimeException e) {
            // Releases a half-set-up recorder and relocks the camera; recorder goes back to null,
            // so the next tap tries again.
            releaseRecorder();
            showLong("无法录制视频");
            return;
        }
        // Counting starts only after recorder.start has succeeded.
        seconds = 0;
        start = SystemClock.uptimeMillis();
        tv_time.setText("0/" + maxTime + "秒");
        btn_record.setText("停止录制");
        if (maxTime > 0) {
            // The first tick comes one second after start; without a limit no timer runs, and only
            // the button stops recording.
            mhandler.postAtTime(tick, start + 1000);
        }
    }

    private void stopRecord() {
        // Removes any pending tick, so a manual stop is not followed by a timed one.
        mhandler.removeCallbacks(tick);
        try {
            // When stop throws, the file is not uploaded and the button reads start again.
            recorder.stop();
        } catch (RuntimeException e) {
            // stopped before anything was recorded
            releaseRecorder();
            showLong("录制时间太短，请重新录制");
            return;
        }
        releaseRecorder();
        // Stays disabled until the flow ends in an error, so no new recording can start while the
        // upload runs.
        btn_record.setEnabled(false);
        DialogUtil.showLoadingDialog(this);
        Map<String, String> params = new HashMap<String, String>();
        params.put("mod", "upload");
        params.put("action", "index");
        params.put("u_token", Global.getUtoken());
        ThreadPoolUtils.uploadImg(file, UPLOAD, mhandler, params, "video");
    }

    private void releaseRecorder() {
        if (recorder != null) {
            recorder.release();
            recorder = null;
            // Gives the camera back to this activity after MediaRecorder has used it.
            camera.lock();
        }
        // Runs even when recorder is already null, to reset the button text.
        btn_record.setText("开始录制");
    }

    @Override
    protected void onLoadStrSuccess(Httpbackdata data, int what) {
        // keys and vals pair by index: the uploaded file's "paths" and "pre" are reported for the
        // intent's "sqlist_id", with its "zy".
        String[] keys = new String[]{"mod", "action", "u_token", "id", "path", "pre", "zy"};
        String[] vals = new String[]{"mysqlist", "SqlistOfVideo", Global.getUtoken(), getIntent().getStringExtra("sqlist_id"),
                data.getDataMapValueByKey("paths"), data.getDataMapValueByKey("pre"), getIntent().getStringExtra("zy")};
        ThreadPoolUtils.getStrFromServer("https://notary.example/api.php/", keys, vals, mhandler, new DefaultCallBack() {
            @Override
            public void loadSuccess(Httpbackdata data) {
                // The loading dialog from stopRecord stays up across both requests and closes
                // here.
                DialogUtil.stopDialog();
                setResult(5, new Intent().putExtra("msgs", data.getMsg()));
                finish();
            }

            @Override
            public void loadError(String error) {
                // Sends report errors into the same handling as upload errors.
                onLoadStrError(error, UPLOAD);
            }
        });
    }

    @Override
    protected void onLoadStrError(String msg, int what) {
        // Closes the dialog and re-enables the button, so the user can record and upload again.
        DialogUtil.stopDialog();
        btn_record.setEnabled(true);
        showLong(msg);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // A running recording is released without stop, so that file is neither finished nor
        // uploaded.
        if (recorder != null) {
            mhandler.removeCallbacks(tick);
            releaseRecorder();
        }
        if (camera != null) {
            // Released on every pause and reopened in onResume.
            camera.release();
            camera = null;
        }
    }
}
