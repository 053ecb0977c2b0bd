/*
 * Tests the signing flow. WebActivity shows a page for an order step and sends the user to the
 * PaintViewActivity signature pad. The pad uploads its saved picture, and its result lets the page
 * close with its step. Each test starts logged in as user "1" with a token. The public static sign
 * helper repeats the draw-and-save sequence so the tests can reuse it.
 */
package com.ws.app.notarization;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.SystemClock;
import android.support.v7.app.AlertDialog;
import android.view.MotionEvent;
import android.widget.Button;
import android.widget.TextView;

import com.ws.app.base.config.Global;
import com.ws.bankgz.StandInTest;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.URL;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * A web page signed for an order, and the signature pad.
 */
public class SignJobsTest extends StandInTest {

    @Before
    public void logIn() {
        Global.init(RuntimeEnvironment.getApplication());
        Global.changeLoginUser("1");
        Global.getSpUserUtil().setCredAc("tok-zhangsan-0001");
    }

    /**
     * A condition for await that becomes true once the activity has called finish.
     */
    private static Callable<Boolean> finishing(final Activity activity) {
        return new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return activity.isFinishing();
            }
        };
    }

    private static void stroke(PaintView pad, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        // Each event uses the current uptime as both down time and event time, at the given view
        // coordinates and with no meta state.
        pad.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
    }

    /** Signs on the pad the intent opens and saves; returns the pad once it has finished. */
    public static Activity sign(Intent padIntent) throws Exception {
        Activity pad = Robolectric.buildActivity(PaintViewActivity.class, padIntent).setup().get();
        PaintView view = pad.findViewById(R.id.paint_view);
        // A down, a move and an up draw one line, so the pad is not empty when save is pressed.
        stroke(view, MotionEvent.ACTION_DOWN, 10, 10);
        stroke(view, MotionEvent.ACTION_MOVE, 60, 40);
        stroke(view, MotionEvent.ACTION_UP, 60, 40);
        pad.findViewById(R.id.btn_save).performClick();
        // Finishing can follow the save's background work, so the helper polls rather than
        // checking at once.
        await(finishing(pad));
        return pad;
    }

    private WebActivity openPage() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WebActivity.class)
                .putExtra("orderid", "1").putExtra("type", "1").putExtra("step", "4");
        final WebActivity page = Robolectric.buildActivity(WebActivity.class, intent).setup().get();
        // Posted work runs for 200 ms before polling starts. The button text only grows past two
        // characters once the page state has loaded, as with "去签字".
        ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ((Button) page.findViewById(R.id.btn_web)).getText().length() > 2;
            }
        });
        return page;
    }

    @Test
    public void webPageIsSignedOnThePadAndReturnsItsStep() throws Exception {
        WebActivity page = openPage();
        Button button = page.findViewById(R.id.btn_web);
        assertEquals("去签字", button.getText().toString());
        assertEquals("公证申请表", ((TextView) page.findViewById(android.R.id.content).findViewWithTag("title")).getText().toString());
        // Type "1" loads sign_type_1.html into the web view.
        assertTrue(shadowOf(page.<android.webkit.WebView>findViewById(R.id.webview)).getLastLoadedUrl().endsWith("/files/sign_type_1.html"));

        button.performClick();
        Intent padIntent = shadowOf(page).getNextStartedActivity();
        assertEquals(PaintViewActivity.class.getName(), padIntent.getComponent().getClassName());
        Activity pad = sign(padIntent);
        // Hands the pad's result code and intent back to the page, as if the pad had returned
        // normally.
        shadowOf(page).receiveResult(padIntent, shadowOf(pad).getResultCode(), shadowOf(pad).getResultIntent());
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing();
            }
        });
        AlertDialog done = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("签字成功", ((TextView) done.findViewById(android.R.id.message)).getText().toString());
        // Dismissing the success dialog closes the page with result code 3, echoing the step extra
        // "4" back as "_step".
        done.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(3, shadowOf(page).getResultCode());
        assertEquals("4", shadowOf(page).getResultIntent().getStringExtra("_step"));
        assertTrue(page.isFinishing());

        // Reopening the same order shows the signature as already recorded: the button reads 已签字
        // and is disabled.
        button = openPage().findViewById(R.id.btn_web);
        assertEquals("已签字", button.getText().toString());
        assertFalse(button.isEnabled());
    }

    @Test
    public void padDrawsClearsRefusesAnEmptySaveAndUploadsThePicture() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PaintViewActivity.class).putExtra("_isCrossscreen", "1");
        Activity pad = Robolectric.buildActivity(PaintViewActivity.class, intent).setup().get();
        // Setting "_isCrossscreen" to "1" locks the pad to landscape.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, pad.getRequestedOrientation());
        PaintView view = pad.findViewById(R.id.paint_view);
        pad.findViewById(R.id.btn_save).performClick();
        // Saving an untouched pad is refused with a toast.
        assertEquals("请先签名", ShadowToast.getTextOfLatestToast());

        stroke(view, MotionEvent.ACTION_DOWN, 10, 10);
        stroke(view, MotionEvent.ACTION_MOVE, 60, 40);
        assertFalse(view.isEmpty());
        pad.findViewById(R.id.btn_clear).performClick();
        assertTrue(view.isEmpty());
        // The reset ensures the next assertion sees the toast from the second save, not the one
        // from the first.
        ShadowToast.reset();
        pad.findViewById(R.id.btn_save).performClick();
        assertEquals("请先签名", ShadowToast.getTextOfLatestToast());
        assertFalse(pad.isFinishing());

        pad = sign(intent);
        // A saved pad finishes with result code 20. "pre" holds the server base and "path" the
        // uploaded file; joined together, they fetch the file back.
        assertEquals(20, shadowOf(pad).getResultCode());
        Intent result = shadowOf(pad).getResultIntent();
        assertEquals(server.baseUrl(), result.getStringExtra("pre"));
        InputStream in = new URL(result.getStringExtra("pre") + result.getStringExtra("path")).openStream();
        byte[] head = new byte[4];
        assertEquals(4, in.read(head));
        in.close();
        // A PNG file starts with one byte followed by the letters PNG, so bytes 1 to 3 are
        // compared.
        assertEquals("PNG", new String(head, 1, 3, "US-ASCII"));
    }
}
