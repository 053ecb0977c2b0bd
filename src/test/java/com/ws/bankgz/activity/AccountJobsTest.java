/*
 * Drives the account screens against ApiServer: the launcher screen's buttons, login, registration
 * with its verification-code countdown, and password reset. Each test clicks through a screen's
 * checks in the order the screen applies them, filling one more field each time so the next
 * message shows. Server answers come back through the main looper, so tests wait on toasts or on
 * the next started activity. server.lastCode supplies the code the server recorded for a phone.
 */
package com.ws.bankgz.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.InputType;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.ws.app.base.config.Global;
import com.ws.bankgz.R;
import com.ws.bankgz.StandInTest;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.TimeUnit;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Start, log in, register, reset the password, against the stand-in.
 */
public class AccountJobsTest extends StandInTest {

    /**
     * Holds once the latest toast equals text; only the latest toast is compared, so an earlier
     * matching toast does not count.
     */
    private static Callable<Boolean> toast(final String text) {
        return new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return text.equals(ShadowToast.getTextOfLatestToast());
            }
        };
    }

    /**
     * peekNextStartedActivity leaves the intent queued, so a later check can still read it; holds
     * once the next started activity's class name matches type.
     */
    private static Callable<Boolean> started(final Activity activity, final Class<?> type) {
        return new Callable<Boolean>() {
            @Override
            public Boolean call() {
                Intent next = shadowOf(activity).peekNextStartedActivity();
                return next != null && type.getName().equals(next.getComponent().getClassName());
            }
        };
    }

    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    @Test
    public void startShowsNotLoggedInScreenWhoseButtonsOpenLoginAndRegister() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Intent launcher = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // Confirms that the manifest's launcher is NotLoggedActivity, then builds that activity
        // with the same intent.
        assertEquals(NotLoggedActivity.class.getName(), launcher.getComponent().getClassName());
        NotLoggedActivity start = Robolectric.buildActivity(NotLoggedActivity.class, launcher).setup().get();
        start.findViewById(R.id.btn_notlogin).performClick();
        // getNextStartedActivity consumes the intent, so after the second click the next intent
        // read is the register one.
        assertEquals(LoginActivity.class.getName(), shadowOf(start).getNextStartedActivity().getComponent().getClassName());
        start.findViewById(R.id.tv_not_zhuce).performClick();
        assertEquals(RegisteredActivity.class.getName(), shadowOf(start).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void loginRefusesEmptyShowsServerMessageAndStoresTheUser() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.btn_login).performClick();
        // The empty-field check makes no request, so its toast is already there right after the
        // click.
        assertEquals("用户名或密码不能为空", ShadowToast.getTextOfLatestToast());
        // Sleeping and idling, then counting toasts, shows that the empty-field refusal produced
        // no second toast from a late answer.
        Thread.sleep(200);
        ShadowLooper.idleMainLooper();
        assertEquals(1, ShadowToast.shownToastCount());

        type(login, R.id.et_account, "13800000000");
        type(login, R.id.et_password, "wrong");
        login.findViewById(R.id.btn_login).performClick();
        await(toast("密码错误"));
        // A wrong password shows the server's message and must start no screen.
        assertNull(shadowOf(login).peekNextStartedActivity());

        type(login, R.id.et_password, "123456");
        login.findViewById(R.id.btn_login).performClick();
        await(started(login, HomeActivity.class));
        // After a successful login, Global holds the token the server issues for this account.
        assertEquals("tok-zhangsan-0001", Global.getUtoken());

        EditText password = login.findViewById(R.id.et_password);
        // Two clicks on ll_shown toggle the field: after the first, the input type is plain text
        // with the password variation; after the second, it carries the visible-password
        // variation.
        login.findViewById(R.id.ll_shown).performClick();
        assertEquals(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD, password.getInputType());
        login.findViewById(R.id.ll_shown).performClick();
        assertTrue((password.getInputType() & InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD) != 0);
    }

    @Test
    public void registerCountsDownRefusesEachEmptyFieldAndRegistersWithTheSentCode() throws Exception {
        RegisteredActivity register = Robolectric.buildActivity(RegisteredActivity.class).setup().get();
        final TextView title = register.findViewById(R.id.tv_xieyi);
        // Waiting for the agreement title text lets the screen finish its startup work before
        // fields are typed.
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "《用户服务协议》".equals(title.getText().toString());
            }
        });
        final Button code = register.findViewById(R.id.btn_code);
        type(register, R.id.et_phone, "13912345678");
        code.performClick();
        await(toast("验证码请求成功"));
        assertFalse(code.isEnabled());
        // The countdown starts at 59 once the send succeeds. After 58 seconds of looper time the
        // button reads 1 and is still off; one more second restores the original text and enables
        // it.
        assertEquals("重新获取59秒", code.getText().toString());
        ShadowLooper.idleMainLooper(58, TimeUnit.SECONDS);
        assertEquals("重新获取1秒", code.getText().toString());
        assertFalse(code.isEnabled());
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals("获取验证码", code.getText().toString());
        assertTrue(code.isEnabled());

        type(register, R.id.et_phone, "");
        register.findViewById(R.id.btn_registered).performClick();
        assertEquals("手机号不能为空！", ShadowToast.getTextOfLatestToast());
        type(register, R.id.et_phone, "13912345678");
        register.findViewById(R.id.btn_registered).performClick();
        assertEquals("验证码不能为空！", ShadowToast.getTextOfLatestToast());
        // Picks a code certain to differ from the one sent ("111111" if the server sent "000000",
        // otherwise "000000"), which fills the field now and reaches the wrong-code path later.
        type(register, R.id.et_code, "000000".equals(server.lastCode("13912345678")) ? "111111" : "000000");
        register.findViewById(R.id.btn_registered).performClick();
        assertEquals("密码不能为空！", ShadowToast.getTextOfLatestToast());
        type(register, R.id.et_pass, "pw1234");
        ((CheckBox) register.findViewById(R.id.cb_registered)).setChecked(false);
        register.findViewById(R.id.btn_registered).performClick();
        assertEquals("请先同意服务协议！", ShadowToast.getTextOfLatestToast());

        ((CheckBox) register.findViewById(R.id.cb_registered)).setChecked(true);
        register.findViewById(R.id.btn_registered).performClick();
        // With every check passed, the request goes out; the mismatching code must give the
        // server's error and start no screen.
        await(toast("验证码错误"));
        assertNull(shadowOf(register).peekNextStartedActivity());

        // lastCode returns the code the server recorded for this phone, so registration can
        // succeed.
        type(register, R.id.et_code, server.lastCode("13912345678"));
        register.findViewById(R.id.btn_registered).performClick();
        await(started(register, HomeActivity.class));
        // Registration stores a non-empty token before the home screen opens.
        assertFalse(Global.getUtoken().isEmpty());
    }

    @Test
    public void resetPasswordChecksEachFieldAndTheNewPasswordLogsIn() throws Exception {
        ForGetPassWord reset = Robolectric.buildActivity(ForGetPassWord.class).setup().get();
        int submit = R.id.find_btn_login;
        reset.findViewById(submit).performClick();
        assertEquals("请输入手机号", ShadowToast.getTextOfLatestToast());
        // Ten digits fail the format check, and eleven pass it.
        type(reset, R.id.et_phonenum, "1380000000");
        reset.findViewById(submit).performClick();
        assertEquals("输入手机格式不正确", ShadowToast.getTextOfLatestToast());
        type(reset, R.id.et_phonenum, "13800000000");
        reset.findViewById(submit).performClick();
        assertEquals("请输入验证码", ShadowToast.getTextOfLatestToast());
        type(reset, R.id.et_yanzhengma, "000000");
        reset.findViewById(submit).performClick();
        assertEquals("请输入重置密码", ShadowToast.getTextOfLatestToast());
        type(reset, R.id.et_reset_pwd, "newpass");
        reset.findViewById(submit).performClick();
        assertEquals("请输入密码", ShadowToast.getTextOfLatestToast());
        type(reset, R.id.et_sure_pwd, "newpass");

        // With every field filled, the code is requested; the same 59-second countdown runs, here
        // on a TextView, and 59 seconds of looper time enable it again.
        TextView getCode = reset.findViewById(R.id.tv_getyanzhengma);
        getCode.performClick();
        await(toast("验证码请求成功"));
        assertFalse(getCode.isEnabled());
        assertEquals("重新获取59秒", getCode.getText().toString());
        ShadowLooper.idleMainLooper(59, TimeUnit.SECONDS);
        assertTrue(getCode.isEnabled());

        String sent = server.lastCode("13800000000");
        // As in registration, a code that cannot match the sent one must produce the error toast
        // before the real code is tried.
        type(reset, R.id.et_yanzhengma, "000000".equals(sent) ? "111111" : "000000");
        reset.findViewById(submit).performClick();
        await(toast("验证码错误"));
        type(reset, R.id.et_yanzhengma, sent);
        reset.findViewById(submit).performClick();
        await(started(reset, LoginActivity.class));
        // A successful reset opens login and finishes the reset screen.
        assertTrue(reset.isFinishing());

        // A fresh login with the new password reaching home shows that the server stored the new
        // password.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, R.id.et_account, "13800000000");
        type(login, R.id.et_password, "newpass");
        login.findViewById(R.id.btn_login).performClick();
        await(started(login, HomeActivity.class));
    }
}
