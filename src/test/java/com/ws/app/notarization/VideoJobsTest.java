/*
 * Tests the video step. VideoRecording loads an application's step from the server, asks for
 * permissions and opens VideoActivity with the notice, the text to read, the time limit and the
 * party. VideoActivity records until it is stopped or reaches the limit, uploads the file and
 * returns the server's message. VideoRecording shows that message, then closes with its step.
 * deviceWrites puts known bytes into the recorder's file, and played fetches them back to prove
 * the upload round trip. Each test starts logged in as user "1".
 */
package com.ws.app.notarization;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.widget.Button;
import android.widget.TextView;

import com.ws.app.base.config.Global;
import com.ws.bankgz.StandInTest;
import com.yanzhenjie.permission.PermissionActivity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.net.URL;
import java.util.Arrays;
import java.util.Scanner;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The video step (VideoRecording) and the recording screen (VideoActivity).
 */
public class VideoJobsTest extends StandInTest {

    @Before
    public void logIn() {
        Global.init(RuntimeEnvironment.getApplication());
        Global.changeLoginUser("1");
        Global.getSpUserUtil().setCredAc("tok-zhangsan-0001");
    }

    /** The step screen as the step list's link starts it, its permission request taken off. */
    private static VideoRecording step(String id, String status, String zy) {
        // The link carries the application id, its status and step 4. zy is added only when given;
        // when it is left out, the recorder receives "0", as the first test shows.
        Intent link = new Intent(RuntimeEnvironment.getApplication(), VideoRecording.class)
                .putExtra("sqlist_id", id).putExtra("status", status).putExtra("step", "4");
        if (zy != null) {
            link.putExtra("zy", zy);
        }
        VideoRecording step = Robolectric.buildActivity(VideoRecording.class, link).setup().get();
        // The permission request is the first activity started. Taking it off the queue lets later
        // getNextStartedActivity calls see what the step itself starts.
        assertEquals(PermissionActivity.class.getName(), shadowOf(step).getNextStartedActivity().getComponent().getClassName());
        return step;
    }

    /**
     * A polling condition that becomes true once the view shows exactly the given text.
     */
    private static Callable<Boolean> text(final TextView view, final String text) {
        return new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return text.equals(view.getText().toString());
            }
        };
    }

    private static VideoActivity record(Intent intent) {
        VideoActivity rec = Robolectric.buildActivity(VideoActivity.class, intent).setup().get();
        // One click starts recording, and the button then reads 停止録制; a second click stops it.
        rec.findViewById(R.id.btn_record).performClick();
        assertEquals("停止录制", ((Button) rec.findViewById(R.id.btn_record)).getText().toString());
        return rec;
    }

    /** What the camera and microphone would have written into the recorder's file. */
    private static void deviceWrites(VideoActivity rec, byte[] video) throws Exception {
        // The bytes written here are later read back through the player and compared, which ties
        // this file to what gets uploaded.
        FileOutputStream out = new FileOutputStream(new File(rec.getExternalFilesDir(Environment.DIRECTORY_MOVIES), "video.mp4"));
        out.write(video);
        out.close();
    }

    @Test
    public void videoStepOpensTheRecorderAndItsResultClosesTheStep() throws Exception {
        VideoRecording step = step("1", "0", null);
        // The title comes from the server for application 1, so the test waits for it before using
        // the button.
        await(text((TextView) step.findViewById(R.id.tv_title), "房产抵押贷款公证申请"));
        Button button = step.findViewById(R.id.bnt_video);
        // With status "0" the button offers to record, while status "1" offers to view the video.
        assertEquals("录制视频", button.getText().toString());

        button.performClick();
        Intent rec = shadowOf(step).getNextStartedActivity();
        assertEquals(VideoActivity.class.getName(), rec.getComponent().getClassName());
        // The notice, the text and the 30 second limit come from the server's step data. zy was
        // not in the link and is passed on as "0".
        assertEquals("请在光线充足处正对镜头，点击开始录制后朗读下方文字。", rec.getStringExtra("notice"));
        assertEquals("本人张三，自愿办理房产抵押贷款公证，所填资料真实有效。", rec.getStringExtra("msg"));
        assertEquals("30", rec.getStringExtra("maxtime"));
        assertEquals("1", rec.getStringExtra("sqlist_id"));
        assertEquals("0", rec.getStringExtra("zy"));

        // Result code 5 with a "msgs" extra is what VideoActivity returns after an upload, as the
        // next test shows.
        shadowOf(step).receiveResult(rec, 5, new Intent().putExtra("msgs", "视频提交成功"));
        android.support.v7.app.AlertDialog dialog = (android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("视频提交成功", ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(step.isFinishing());
        // Closing the dialog finishes the step with code 3 and echoes the step extra back as
        // "_step".
        assertEquals(3, shadowOf(step).getResultCode());
        assertEquals("4", shadowOf(step).getResultIntent().getStringExtra("_step"));
    }

    @Test
    public void recorderRecordsUntilStoppedUploadsAndReturnsTheServersMessage() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VideoActivity.class).putExtra("sqlist_id", "1")
                .putExtra("notice", "请正对镜头").putExtra("msg", "本人自愿办理").putExtra("maxtime", "30").putExtra("zy", "0");
        final VideoActivity rec = record(intent);
        assertEquals("请正对镜头", ((TextView) rec.findViewById(R.id.tv_notice)).getText().toString());
        assertEquals("本人自愿办理", ((TextView) rec.findViewById(R.id.tv_msg)).getText().toString());
        deviceWrites(rec, "recorded".getBytes("UTF-8"));
        // Five seconds of main-looper time move the counter forward. It is shown as elapsed
        // seconds over the limit.
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
        assertEquals("5/30秒", ((TextView) rec.findViewById(R.id.tv_time)).getText().toString());

        // The second click stops recording and starts the upload. The result carries the server's
        // message, so the activity finishes only after the server answers.
        rec.findViewById(R.id.btn_record).performClick();
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return rec.isFinishing();
            }
        });
        assertEquals(5, shadowOf(rec).getResultCode());
        assertEquals("视频提交成功", shadowOf(rec).getResultIntent().getStringExtra("msgs"));
    }

    @Test
    public void recordingStopsAtTheLimitAndTheStepThenPlaysIt() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VideoActivity.class)
                .putExtra("sqlist_id", "1").putExtra("maxtime", "3").putExtra("zy", "0");
        final VideoActivity rec = record(intent);
        deviceWrites(rec, "three seconds".getBytes("UTF-8"));
        // Reaching the 3 second limit stops recording on its own and disables the record button.
        // The recorder then uploads and finishes without a second click.
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        assertFalse(rec.findViewById(R.id.btn_record).isEnabled());
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return rec.isFinishing();
            }
        });

        // Status "1" marks the video as recorded, so the same application now offers to view it.
        // played must return the bytes just written.
        VideoRecording step = step("1", "1", null);
        assertEquals("查看视频", ((Button) step.findViewById(R.id.bnt_video)).getText().toString());
        assertEquals("three seconds", played(step));
    }

    /** 查看视频 on a step: the player it opens, and what the video it plays holds. */
    private static String played(VideoRecording step) throws Exception {
        step.findViewById(R.id.bnt_video).performClick();
        Intent play = null;
        // Polls for up to 10 s, running main-looper tasks on each pass, until the step has started
        // the player.
        for (long end = System.currentTimeMillis() + 10000; play == null && System.currentTimeMillis() < end; Thread.sleep(10)) {
            ShadowLooper.idleMainLooper();
            play = shadowOf(step).getNextStartedActivity();
        }
        assertEquals(Intent.ACTION_VIEW, play.getAction());
        assertEquals("video/mp4", play.getType());
        // The \A delimiter matches only at the start of input, so next() returns the whole stream
        // as one string.
        return new Scanner(new URL(play.getData().toString()).openStream(), "UTF-8").useDelimiter("\\A").next();
    }

    @Test
    public void zyOneReadsTheOtherPartysStepAndSendsItsVideo() throws Exception {
        // zy "1" reads the other party's step for application 2, which has its own title and a 20
        // second limit, and passes zy on to the recorder.
        VideoRecording step = step("2", "0", "1");
        await(text((TextView) step.findViewById(R.id.tv_title), "共同借款人视频确认"));
        step.findViewById(R.id.bnt_video).performClick();
        Intent intent = shadowOf(step).getNextStartedActivity();
        assertEquals("20", intent.getStringExtra("maxtime"));
        assertEquals("1", intent.getStringExtra("zy"));
        final VideoActivity rec = record(intent);
        deviceWrites(rec, "other".getBytes("UTF-8"));
        rec.findViewById(R.id.btn_record).performClick();
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return rec.isFinishing();
            }
        });
        assertEquals(5, shadowOf(rec).getResultCode());
        // Viewing the step again with zy "1" plays this party's upload, "other".
        assertEquals("other", played(step("2", "1", "1")));

        // The same application with zy "0" has no step for this party, and the server's answer
        // appears as a toast.
        step("2", "0", "0");
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "申请不存在".equals(ShadowToast.getTextOfLatestToast());
            }
        });
    }

    /** A fresh step screen's permission request answered "denied" for all. */
    private static VideoRecording denyAll() {
        Intent link = new Intent(RuntimeEnvironment.getApplication(), VideoRecording.class).putExtra("sqlist_id", "1").putExtra("status", "0");
        VideoRecording step = Robolectric.buildActivity(VideoRecording.class, link).setup().get();
        Intent ask = shadowOf(step).getNextStartedActivity();
        String[] asked = ask.getStringArrayExtra("KEY_INPUT_PERMISSIONS");
        // All three permissions are asked for together, in this order, in a single request.
        assertEquals(Arrays.asList(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE), Arrays.asList(asked));
        PermissionActivity system = Robolectric.buildActivity(PermissionActivity.class, ask).setup().get();
        int d = PackageManager.PERMISSION_DENIED;
        // Answers the request directly, with code 1 and every permission denied.
        system.onRequestPermissionsResult(1, asked, new int[]{d, d, d});
        return step;
    }

    @Test
    public void permissionsAreAskedOnStartAndAPermanentDenialShowsTheSettingsDialog() {
        // While every permission may still show a rationale, a denial is not permanent, so no
        // dialog appears.
        for (String permission : new String[]{Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE}) {
            shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setShouldShowRequestPermissionRationale(permission, true);
        }
        denyAll();
        assertNull(ShadowDialog.getLatestDialog());

        // With the camera's rationale switched off, its denial counts as permanent, and a toast
        // and a settings dialog follow.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.CAMERA, false);
        VideoRecording step = denyAll();
        assertEquals("请设置权限", ShadowToast.getTextOfLatestToast());
        Dialog settings = ShadowDialog.getLatestDialog();
        // The positive button of this dialog opens the app's details page in the system settings.
        assertTrue(settings.isShowing());
        ((AlertDialog) settings).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS, shadowOf(step).getNextStartedActivity().getAction());
    }
}
