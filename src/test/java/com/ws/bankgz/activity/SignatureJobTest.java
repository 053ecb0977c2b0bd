/*
 * Checks the agreement-signing screen (SignatureActivity). It loads an application's agreement
 * into a WebView, asks for confirmation, and hands off to the landscape signing pad in
 * PaintViewActivity. On the pad's result it shows a success dialog and finishes. A second visit
 * must show the agreement as signed with the button disabled, and an unknown application id must
 * bring up the server's message as a toast.
 */
package com.ws.bankgz.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.widget.TextView;

import com.ws.app.base.config.Global;
import com.ws.app.notarization.PaintViewActivity;
import com.ws.app.notarization.SignJobsTest;
import com.ws.bankgz.R;
import com.ws.bankgz.StandInTest;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * An application's agreement signed on the pad.
 */
public class SignatureJobTest extends StandInTest {

    @Before
    public void logIn() {
        Global.init(RuntimeEnvironment.getApplication());
        Global.changeLoginUser("1");
        Global.getSpUserUtil().setCredAc("tok-zhangsan-0001");
    }

    private static SignatureActivity open(String sqlistId) {
        // Opens the screen for an application id with the cross-screen flag set, which the screen
        // passes on to the pad. The main looper is idled briefly so work posted during setup runs
        // before the test reads any views.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SignatureActivity.class)
                .putExtra("sqlist_id", sqlistId).putExtra("_isCrossscreen", "1");
        SignatureActivity sign = Robolectric.buildActivity(SignatureActivity.class, intent).setup().get();
        ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
        return sign;
    }

    /**
     * Wait condition on the signature button's label, which is how the tests tell which state the
     * screen loaded.
     */
    private static Callable<Boolean> button(final Activity sign, final String text) {
        return new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return text.equals(((TextView) sign.findViewById(R.id.btn_signature)).getText().toString());
            }
        };
    }

    @Test
    public void agreementIsSignedOnThePadAndTheButtonTurnsOff() throws Exception {
        SignatureActivity sign = open("3");
        await(button(sign, "签署《借款合同》"));
        TextView button = sign.findViewById(R.id.btn_signature);
        assertTrue(button.isEnabled());
        // The WebView must have loaded the agreement page under /files/.
        assertTrue(shadowOf(sign.<android.webkit.WebView>findViewById(R.id.wb_xiangqing)).getLastLoadedUrl().endsWith("/files/sign_xy_1.html"));

        button.performClick();
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("签字即表示您已阅读并同意《借款合同》的全部条款，确认签字吗？", shadowOf(ask).getMessage().toString());
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Confirming starts the pad; the looper is idled so any start posted by the click has run
        // before the check.
        ShadowLooper.idleMainLooper();
        Intent padIntent = shadowOf(sign).getNextStartedActivity();
        assertEquals(PaintViewActivity.class.getName(), padIntent.getComponent().getClassName());
        assertEquals("1", padIntent.getStringExtra("_isCrossscreen"));
        // SignJobsTest.sign builds the pad from this intent. Its result is handed back with
        // receiveResult, and the screen answers with a support AlertDialog.
        Activity pad = SignJobsTest.sign(padIntent);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, pad.getRequestedOrientation());
        shadowOf(sign).receiveResult(padIntent, shadowOf(pad).getResultCode(), shadowOf(pad).getResultIntent());
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ShadowDialog.getLatestDialog() instanceof android.support.v7.app.AlertDialog;
            }
        });
        android.support.v7.app.AlertDialog done = (android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("签字成功", ((TextView) done.findViewById(android.R.id.message)).getText().toString());
        done.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(sign.isFinishing());

        // Reopening the same application shows the signed label, and the button is disabled.
        SignatureActivity again = open("3");
        await(button(again, "《借款合同》已签字"));
        assertFalse(again.findViewById(R.id.btn_signature).isEnabled());
    }

    @Test
    public void unknownAgreementShowsTheServerMessage() throws Exception {
        open("99");
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "申请不存在".equals(ShadowToast.getTextOfLatestToast());
            }
        });
        // Once the error toast appears, no dialog may be left showing.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }
}
