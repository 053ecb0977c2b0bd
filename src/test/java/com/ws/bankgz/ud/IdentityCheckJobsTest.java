/*
 * Walks UploadInfoActivity, opened with tag and extid extras, through its ID-check states. Each
 * state is read from the state text, the action button label and the resource the state image was
 * made from. AuthBuilder.answerNext supplies the result the next action tap gets back. readIdCard
 * drives recognition and the details screen, and passFace reaches review, where a task stays
 * scheduled on the main looper that polling() detects. The tests cover the pass path, failed
 * recognition and face check, back and close stopping the poll, a retried upload, and the details
 * and manual-entry screens with their result codes 2 and 3.
 */
package com.ws.bankgz.ud;

import android.content.Intent;
import android.view.KeyEvent;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.authreal.api.AuthBuilder;
import com.google.gson.Gson;
import com.ws.app.http.Config;
import com.ws.app.base.config.Global;
import com.ws.bankgz.R;
import com.ws.bankgz.StandInTest;
import com.ws.bankgz.bean.UDIDResult;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The ID check through its states, the ID details and the manual entry.
 */
public class IdentityCheckJobsTest extends StandInTest {
    /**
     * A recognition result with ret_code 000000 and the name, number, address and validity fields
     * that the details screen shows and returns.
     */
    private static final String RECOGNIZED = "{\"ret_code\":\"000000\",\"ret_msg\":\"ok\",\"id_name\":\"张三\","
            + "\"id_no\":\"110101199001011234\",\"addr_card\":\"北京市东城区\",\"branch_issued\":\"东城分局\","
            + "\"date_birthday\":\"1990.01.01\",\"flag_sex\":\"男\",\"start_card\":\"2015.01.01-2035.01.01\","
            + "\"state_id\":\"汉\",\"url_frontcard\":\"http://img/f.jpg\",\"url_backcard\":\"http://img/b.jpg\"}";

    @Before
    public void logIn() {
        // Every test starts logged in as user 1 with a token the server accepts, so the screen's
        // requests succeed unless a test changes the server.
        Global.init(RuntimeEnvironment.getApplication());
        Global.changeLoginUser("1");
        Global.getSpUserUtil().setCredAc("tok-zhangsan-0001");
    }

    /**
     * Kept so a test can drive the lifecycle of the screen open() built, as the close test does
     * when it destroys it.
     */
    private ActivityController<UploadInfoActivity> controller;

    /** Opened as the home link opens it. */
    private UploadInfoActivity open() {
        Intent link = new Intent(RuntimeEnvironment.getApplication(), UploadInfoActivity.class)
                .putExtra("tag", "1").putExtra("extid", "1");
        controller = Robolectric.buildActivity(UploadInfoActivity.class, link).setup();
        return controller.get();
    }

    /**
     * await covers only the state text. The button label and the image are asserted once the text
     * matches, so they must already have changed with it. The image is compared by the resource id
     * its background was created from.
     */
    private static void awaitState(final UploadInfoActivity check, final String msg, String button, int image) throws Exception {
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return msg.equals(((TextView) check.findViewById(R.id.tv_state)).getText().toString());
            }
        });
        assertEquals(button, ((Button) check.findViewById(R.id.bt_action)).getText().toString());
        ImageView state = check.findViewById(R.id.iv_state);
        assertEquals(image, shadowOf(state.getBackground()).getCreatedFromResId());
    }

    private static boolean polling() {
        // A non-zero next task time means a delayed task waits on the main looper, which these
        // tests read as the poll still running; zero means nothing is scheduled.
        return !ShadowLooper.shadowMainLooper().getNextScheduledTaskTime().isZero();
    }

    /** Recognizes the ID card, confirms the details and waits for the face check state. */
    private static void readIdCard(UploadInfoActivity check) throws Exception {
        AuthBuilder.answerNext(RECOGNIZED);
        check.findViewById(R.id.bt_action).performClick();
        // The recognized answer makes the screen start IdentityDetailsActivity for a result. Its
        // intent is taken from the shadow, and the details screen's result is handed back through
        // receiveResult.
        ShadowActivity.IntentForResult details = shadowOf(check).getNextStartedActivityForResult();
        assertEquals(IdentityDetailsActivity.class.getName(), details.intent.getComponent().getClassName());
        IdentityDetailsActivity screen = Robolectric.buildActivity(IdentityDetailsActivity.class, details.intent).setup().get();
        screen.findViewById(R.id.btn_submit).performClick();
        shadowOf(check).receiveResult(details.intent, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
        // Advancing the main looper by 500 ms runs the work posted after the result before the
        // state is checked.
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
        awaitState(check, "身份证已识别，请进行人脸识别", "人脸识别", R.mipmap.renlian_yz);
    }

    private static void passFace(UploadInfoActivity check) throws Exception {
        AuthBuilder.answerNext("{\"ret_code\":\"000000\",\"result_auth\":\"T\"}");
        check.findViewById(R.id.bt_action).performClick();
        // The button is disabled right after the tap, while the upload is under way.
        assertFalse(check.findViewById(R.id.bt_action).isEnabled());
        awaitState(check, "人脸识别已完成，认证结果审核中", "返回", R.mipmap.yzing);
        // Reaching review leaves a task scheduled on the main looper.
        assertTrue(polling());
    }

    @Test
    public void idCheckGoesFromOcrThroughFaceCheckAndReviewToPassed() throws Exception {
        UploadInfoActivity check = open();
        awaitState(check, "请拍摄身份证人像面进行识别", "身份证识别", R.mipmap.id_yz);
        readIdCard(check);
        passFace(check);

        // Two seconds of looper time let the poll run. It reports the check passed, and after that
        // no task stays scheduled.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        awaitState(check, "身份认证已通过", "完成", R.mipmap.yz_pass);
        assertFalse(polling());
        check.findViewById(R.id.bt_action).performClick();
        assertTrue(check.isFinishing());
    }

    @Test
    public void unrecognizedStaysFailedFaceLeadsToNewOrderAndEntryByHand() throws Exception {
        UploadInfoActivity check = open();
        awaitState(check, "请拍摄身份证人像面进行识别", "身份证识别", R.mipmap.id_yz);
        // With no answer queued, the first tap starts no activity and the screen stays at the
        // first prompt, which is where readIdCard begins.
        check.findViewById(R.id.bt_action).performClick();
        assertNull(shadowOf(check).getNextStartedActivity());
        readIdCard(check);

        // readIdCard used up the queued answer, so this face tap gets none and ends in the failed
        // face state.
        check.findViewById(R.id.bt_action).performClick();
        awaitState(check, "人脸识别未通过", "重新认证", R.mipmap.id_check_nopass);
        // Retry moves to the manual-entry state and starts IdentityInputActivity.
        check.findViewById(R.id.bt_action).performClick();
        awaitState(check, "请输入姓名和身份证号", "输入身份信息", R.mipmap.id_yz);
        Intent input = shadowOf(check).getNextStartedActivity();
        assertEquals(IdentityInputActivity.class.getName(), input.getComponent().getClassName());

        // Result code 3 with mIdName and mIdNo is what the manual-entry screen returns. It brings
        // the check back to the face state.
        shadowOf(check).receiveResult(input, 3, new Intent().putExtra("mIdName", "李四").putExtra("mIdNo", "11010119900101123X"));
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
        awaitState(check, "身份证已识别，请进行人脸识别", "人脸识别", R.mipmap.renlian_yz);
        AuthBuilder.answerNext(null);
        check.findViewById(R.id.bt_action).performClick();
        // The order id is read after the second face attempt, so it belongs to the order started
        // after the failed one.
        assertEquals("OD1001-1-1-2", AuthBuilder.lastOrderId());
    }

    @Test
    public void backStopsThePolling() throws Exception {
        UploadInfoActivity check = open();
        awaitState(check, "请拍摄身份证人像面进行识别", "身份证识别", R.mipmap.id_yz);
        readIdCard(check);
        passFace(check);

        // Back during review finishes the screen and leaves no poll scheduled.
        check.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(check.isFinishing());
        assertFalse(polling());
    }

    @Test
    public void aFailedFaceUploadCanBeRetriedAndClosingStopsThePolling() throws Exception {
        UploadInfoActivity check = open();
        awaitState(check, "请拍摄身份证人像面进行识别", "身份证识别", R.mipmap.id_yz);
        readIdCard(check);
        System.setProperty(Config.SERVER_PROPERTY, "http://127.0.0.1:1");
        AuthBuilder.answerNext("{\"ret_code\":\"000000\",\"result_auth\":\"T\"}");
        check.findViewById(R.id.bt_action).performClick();
        awaitRequests();
        assertTrue(check.findViewById(R.id.bt_action).isEnabled());
        assertEquals("人脸识别", ((Button) check.findViewById(R.id.bt_action)).getText().toString());

        // With the server restored, the retried passFace reaches review.
        System.setProperty(Config.SERVER_PROPERTY, server.baseUrl());
        passFace(check);
        check.findViewById(R.id.bt_action).performClick();
        assertTrue(check.isFinishing());
        // Destroying the finished screen and draining the looper must leave no poll behind.
        controller.pause().stop().destroy();
        ShadowLooper.idleMainLooper();
        assertFalse(polling());
    }

    @Test
    public void detailsShowRecognizedFieldsAndReturnEditsWithResult2() {
        // The extra is the RECOGNIZED JSON parsed into UDIDResult by Gson, in the form the
        // recognition step passes to this screen.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), IdentityDetailsActivity.class)
                .putExtra("udidResult", new Gson().fromJson(RECOGNIZED, UDIDResult.class));
        IdentityDetailsActivity details = Robolectric.buildActivity(IdentityDetailsActivity.class, intent).setup().get();
        assertEquals("张三", ((EditText) details.findViewById(R.id.et_name)).getText().toString());
        assertEquals("北京市东城区", ((EditText) details.findViewById(R.id.et_address)).getText().toString());
        assertEquals("2015.01.01-2035.01.01", ((EditText) details.findViewById(R.id.et_effective)).getText().toString());
        ((EditText) details.findViewById(R.id.et_name)).setText("张叁");
        details.findViewById(R.id.btn_submit).performClick();

        // Result code 2 carries the edited UDIDResult as mUdidResult. The changed name comes back,
        // and the untouched number keeps its recognized value.
        assertEquals(2, shadowOf(details).getResultCode());
        UDIDResult edited = (UDIDResult) shadowOf(details).getResultIntent().getSerializableExtra("mUdidResult");
        assertEquals("张叁", edited.getId_name());
        assertEquals("110101199001011234", edited.getId_no());
        assertTrue(details.isFinishing());
    }

    @Test
    public void manualEntryReturnsNameAndNumberWithResult3AndArrowCloses() {
        IdentityInputActivity input = Robolectric.buildActivity(IdentityInputActivity.class).setup().get();
        ((EditText) input.findViewById(R.id.et_fullname)).setText("李四");
        ((EditText) input.findViewById(R.id.et_number)).setText("11010119900101123X");
        input.findViewById(R.id.btn_nextstep).performClick();
        assertEquals(3, shadowOf(input).getResultCode());
        assertEquals("李四", shadowOf(input).getResultIntent().getStringExtra("mIdName"));
        assertEquals("11010119900101123X", shadowOf(input).getResultIntent().getStringExtra("mIdNo"));
        assertTrue(input.isFinishing());

        // A fresh instance shows that ll_finish alone closes the screen.
        IdentityInputActivity closed = Robolectric.buildActivity(IdentityInputActivity.class).setup().get();
        closed.findViewById(R.id.ll_finish).performClick();
        assertTrue(closed.isFinishing());
    }
}
