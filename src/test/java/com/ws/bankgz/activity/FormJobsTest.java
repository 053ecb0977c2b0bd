/*
 * Drives the business screens against ApiServer, logged in before each test with a fixed token.
 * The helpers build conditions for StandInTest.await, open a LoanWriteActivity detail and wait for
 * its title, and confirm the latest alert dialog. call sends requests straight through the app's
 * ThreadPoolUtils client, so a test can move a business between server states or read its
 * top_title without a screen. The tests follow a business through creation, review, activation and
 * notary submission with its two-second polling, plus the data form, authorization and
 * notarization screens. ywid "1" is reused across tests, so each test relies on the new server
 * started for it.
 */
package com.ws.bankgz.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.ws.app.base.config.Global;
import com.ws.app.http.GetHtmlRunnable;
import com.ws.app.http.Httpbackdata;
import com.ws.app.http.ThreadPoolUtils;
import com.ws.bankgz.R;
import com.ws.bankgz.StandInTest;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * New business, data form, business detail, authorization, notarization.
 */
public class FormJobsTest extends StandInTest {

    @Before
    public void logIn() {
        Global.init(RuntimeEnvironment.getApplication());
        Global.changeLoginUser("1");
        Global.getSpUserUtil().setCredAc("tok-zhangsan-0001");
    }

    static Callable<Boolean> toast(final String text) {
        return new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return text.equals(ShadowToast.getTextOfLatestToast());
            }
        };
    }

    static Callable<Boolean> text(final Activity activity, final int id, final String text) {
        return new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return text.equals(((TextView) activity.findViewById(id)).getText().toString());
            }
        };
    }

    static Callable<Boolean> finishing(final Activity activity) {
        return new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return activity.isFinishing();
            }
        };
    }

    /**
     * Counts the adapter as the list returns it, unlike ListScreens.rows, which unwraps the header
     * wrapper.
     */
    static Callable<Boolean> rows(final ListView list, final int count) {
        return new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return list.getAdapter() != null && list.getAdapter().getCount() == count;
            }
        };
    }

    /** Sends mod/action with the pairs through the app's client, as a screen would, and waits for the answer's data. */
    static HashMap<String, String> call(String mod, String action, String... pairs) throws Exception {
        // Three fixed keys come first, then one per key-value pair, so pairs must have an even
        // length. For example, call("m", "a", "ywid", "1", "is_edit", "0") gives 5 keys: mod,
        // action, u_token, ywid, is_edit.
        String[] keys = new String[pairs.length / 2 + 3];
        String[] vals = new String[keys.length];
        keys[0] = "mod"; vals[0] = mod;
        keys[1] = "action"; vals[1] = action;
        keys[2] = "u_token"; vals[2] = Global.getUtoken();
        for (int i = 0; i < pairs.length; i += 2) {
            keys[3 + i / 2] = pairs[i];
            vals[3 + i / 2] = pairs[i + 1];
        }
        // A one-element array lets the anonymous callback, which can only capture final locals,
        // hand back the answer; null means not answered yet.
        final Object[] answer = new Object[1];
        ThreadPoolUtils.getStrFromServer("https://api.example/api.php/", keys, vals, null, new GetHtmlRunnable.CallBack() {
            @Override
            public void loadSuccess(Httpbackdata data) {
                answer[0] = data.getDataMap();
            }

            @Override
            public void loadError(String error) {
                // An error string also ends the wait; the assertion below then fails with that
                // string as its message.
                answer[0] = error;
            }
        });
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return answer[0] != null;
            }
        });
        assertTrue(String.valueOf(answer[0]), answer[0] instanceof HashMap);
        return (HashMap<String, String>) answer[0];
    }

    static String topOf(String ywid) throws Exception {
        // Reads the detail as the owner in view mode (is_edit 0, is_sh 0) and returns top_title,
        // the status the detail screen shows as its title.
        return call("gz_yw_list", "detail", "ywid", ywid, "is_edit", "0", "is_sh", "0").get("top_title");
    }

    private static LoanWriteActivity detail(String ywid, String isSh, String top) throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LoanWriteActivity.class)
                .putExtra("ywid", ywid).putExtra("is_sh", isSh);
        LoanWriteActivity screen = Robolectric.buildActivity(LoanWriteActivity.class, intent).setup().get();
        // Waiting for the expected title ensures the detail request has been answered before the
        // test touches rows or buttons, and it fails if the business is in another state.
        await(text(screen, R.id.tv_top_title, top));
        return screen;
    }

    private static void confirm() {
        ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void newBusinessFormPacksTheValuesCreatesTheBusinessAndFollowsItsLink() throws Exception {
        final BasicActivity form = Robolectric.buildActivity(BasicActivity.class).setup().get();
        final LinearLayout rows = form.findViewById(R.id.ll_basic);
        // Waiting for the submit button's text lets the screen finish building its rows before
        // they are counted.
        await(text(form, R.id.btn_basic, "提交"));
        assertEquals(4, rows.getChildCount());
        assertEquals("请输入借款人姓名", ((TextView) rows.getChildAt(0).findViewById(R.id.tv)).getHint().toString());
        // Row 1 accepts decimal numbers and row 2 phone input, taken from the input types the form
        // sets per row.
        assertEquals(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL,
                ((EditText) rows.getChildAt(1).findViewById(R.id.et_basic)).getInputType());
        assertEquals(InputType.TYPE_CLASS_PHONE, ((EditText) rows.getChildAt(2).findViewById(R.id.et_basic)).getInputType());

        Button submit = form.findViewById(R.id.btn_basic);
        submit.performClick();
        // The button is off from the click until the refusal arrives, then on again, so the check
        // is answered asynchronously.
        assertFalse(submit.isEnabled());
        await(toast("请填写借款人"));
        assertTrue(submit.isEnabled());

        ((EditText) rows.getChildAt(0).findViewById(R.id.et_basic)).setText("李四");
        // Typing into the first row hides that row's tv view, which held the hint.
        assertEquals(View.GONE, rows.getChildAt(0).findViewById(R.id.tv).getVisibility());
        ((EditText) rows.getChildAt(1).findViewById(R.id.et_basic)).setText("300000");
        ((EditText) rows.getChildAt(2).findViewById(R.id.et_basic)).setText("13900000000");
        // The fourth row opens the pop-up list lv_pop, which gets 3 entries; picking position 1
        // sets the type text and closes the window WindowP.
        rows.getChildAt(3).findViewById(R.id.ll_basic_item).performClick();
        await(rows(form.lv_pop, 3));
        form.lv_pop.performItemClick(null, 1, 1);
        assertEquals("汽车消费贷款公证", ((TextView) form.findViewById(R.id.tv_basic_type)).getText().toString());
        assertFalse(form.WindowP.isShowing());

        submit.performClick();
        // Creation finishes the form and opens the new business's detail with is_sh "0" and the
        // new ywid, whose title must be the pending-submission status.
        await(finishing(form));
        Intent next = shadowOf(form).getNextStartedActivity();
        assertEquals(LoanWriteActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("0", next.getStringExtra("is_sh"));
        LoanWriteActivity created = detail(next.getStringExtra("ywid"), "0", "待提交");
        ListView list = created.findViewById(R.id.listview);
        assertEquals("汽车消费贷款公证", ((TextView) created.findViewById(android.R.id.content).findViewWithTag("title")).getText().toString());
        // Row 2 of the detail holds the amount typed into the second form row, showing that the
        // form's values reached the create request.
        View amount = list.getAdapter().getView(2, null, list);
        assertEquals("贷款金额", ((TextView) amount.findViewWithTag("title")).getText().toString());
        assertEquals("300000", ((TextView) amount.findViewWithTag("val")).getText().toString());
    }

    @Test
    public void dataFormShowsStoredValuesKeepsTheTextOnErrorAndSaves() throws Exception {
        DataWriteActivity form = Robolectric.buildActivity(DataWriteActivity.class).setup().get();
        // The phone field comes filled from stored data; waiting for it means the load has
        // finished before fields are edited.
        await(text(form, R.id.et_dianhua, "13800000000"));
        ((EditText) form.findViewById(R.id.et_youxiang)).setText("not-an-email");
        form.findViewById(R.id.tv_right2).performClick();
        await(toast("邮箱格式不正确"));
        // A rejected email keeps the screen open and keeps the typed text.
        assertFalse(form.isFinishing());
        assertEquals("not-an-email", ((EditText) form.findViewById(R.id.et_youxiang)).getText().toString());

        ((EditText) form.findViewById(R.id.et_youxiang)).setText("lisi@example.com");
        ((EditText) form.findViewById(R.id.et_dizhi)).setText("人民路1号");
        form.findViewById(R.id.tv_right2).performClick();
        await(toast("保存成功"));
        assertTrue(form.isFinishing());

        // A second form shows the saved address and email, so the save reached the server and is
        // read back on load.
        DataWriteActivity again = Robolectric.buildActivity(DataWriteActivity.class).setup().get();
        await(text(again, R.id.et_dizhi, "人民路1号"));
        assertEquals("lisi@example.com", ((EditText) again.findViewById(R.id.et_youxiang)).getText().toString());
    }

    @Test
    public void detailShowsItsRowsEditsAndCancelsAfterConfirming() throws Exception {
        final LoanWriteActivity screen = detail("1", "0", "待提交");
        assertEquals("提交审核", ((Button) screen.findViewById(R.id.btn_data)).getText().toString());
        assertEquals("取消业务", ((Button) screen.findViewById(R.id.btn_data_no)).getText().toString());
        ListView list = screen.findViewById(R.id.listview);
        // In view mode, row 1's val view is not an EditText; after tv_right, the list must show an
        // EditText there, that is, edit mode.
        assertFalse(list.getAdapter().getView(1, null, list).findViewWithTag("val") instanceof EditText);

        screen.findViewById(R.id.tv_right).performClick();
        final ListView edit = screen.findViewById(R.id.listview);
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return edit.getAdapter().getView(1, null, edit).findViewWithTag("val") instanceof EditText;
            }
        });

        screen.findViewById(R.id.btn_data_no).performClick();
        // Cancelling needs the confirmation first; only after confirm does the screen finish and
        // the server report the cancelled status.
        confirm();
        await(finishing(screen));
        assertEquals("已取消", topOf("1"));
    }

    @Test
    public void reviewerRefusesAnEmptyReasonFailsWithOneAndPassesOn() throws Exception {
        // tjtoadmin puts business 1 up for review, so the reviewer view (is_sh 1) opens with the
        // awaiting-review title.
        call("gz_yw_list", "tjtoadmin", "ywid", "1");
        LoanWriteActivity review = detail("1", "1", "待审核");
        review.findViewById(R.id.btn_data_no).performClick();
        Dialog reason = ShadowAlertDialog.getLatestAlertDialog();
        // An empty reason is refused with a toast, and the reason dialog stays open for another
        // try.
        reason.findViewById(R.id.tv_next).performClick();
        assertEquals("不能为空！", ShadowToast.getTextOfLatestToast());
        assertTrue(reason.isShowing());
        ((EditText) reason.findViewById(R.id.editText)).setText("材料不全");
        reason.findViewById(R.id.tv_next).performClick();
        await(finishing(review));
        LoanWriteActivity owner = detail("1", "0", "审核不通过");
        // The owner's detail then shows the refused state, with the reason prefixed in tv_top_txt.
        assertEquals("原因：材料不全", ((TextView) owner.findViewById(R.id.tv_top_txt)).getText().toString());

        // The states follow in order: the owner resubmits, and the reviewer passes it to the user.
        // The owner then activates it, and the reviewer submits it to the notary, after which
        // btn_data is hidden.
        owner.findViewById(R.id.btn_data).performClick();
        await(toast("已提交审核"));
        assertEquals(BusinessActivity.class.getName(), shadowOf(owner).getNextStartedActivity().getComponent().getClassName());
        review = detail("1", "1", "待审核");
        review.findViewById(R.id.btn_data).performClick();
        await(toast("审核通过，已转交用户"));
        assertTrue(review.isFinishing());
        assertEquals(BusinessActivity.class.getName(), shadowOf(review).getNextStartedActivity().getComponent().getClassName());

        owner = detail("1", "0", "待激活");
        owner.findViewById(R.id.btn_data).performClick();
        await(text(owner, R.id.tv_top_title, "已激活"));
        assertEquals("业务已激活", ShadowToast.getTextOfLatestToast());
        review = detail("1", "1", "已激活");
        review.findViewById(R.id.btn_data).performClick();
        await(text(review, R.id.tv_top_title, "已提交公证"));
        assertEquals("已提交公证", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, review.findViewById(R.id.btn_data).getVisibility());
    }

    /**
     * Runs the same three server steps the review test performs on screen (submit for review, pass
     * to the user, activate), leaving the business in the activated state.
     */
    private static void activate(String ywid) throws Exception {
        call("gz_yw_list", "tjtoadmin", "ywid", ywid);
        call("gz_yw_list", "tjtousers", "ywid", ywid);
        call("gz_yw_list", "activity", "ywid", ywid);
    }

    @Test
    public void notarySubmissionPollsEveryTwoSecondsUntilTheCodeIsNoLongerTwo() throws Exception {
        activate("1");
        final LoanWriteActivity screen = detail("1", "0", "已激活");
        final Button submit = screen.findViewById(R.id.btn_data);
        submit.performClick();
        confirm();
        // The submit button stays off while polling runs; the waiting dialog's message appears and
        // the server reports the processing status.
        assertFalse(submit.isEnabled());
        final Dialog waiting = ShadowDialog.getLatestDialog();
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "公证处处理中，请稍候…".equals(((TextView) waiting.findViewById(R.id.tv_msg)).getText().toString());
            }
        });
        assertEquals("公证处理中", topOf("1"));
        // Each round moves looper time two seconds to fire the next poll, sleeps so the worker
        // thread can answer, then idles to deliver it; there are at most 5 rounds, ending early
        // once the dialog closes.
        for (int poll = 0; poll < 5 && waiting.isShowing(); poll++) {
            ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
            Thread.sleep(300);
            shadowOf(Looper.getMainLooper()).idle();
        }
        await(text(screen, R.id.tv_top_title, "已提交公证"));
        assertFalse(waiting.isShowing());
        // When polling ends, the dialog is gone, the button is on again and the success toast
        // shows.
        assertTrue(submit.isEnabled());
        assertEquals("提交公证成功", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void backAndTheLeftArrowStopThePolling() throws Exception {
        activate("1");
        LoanWriteActivity screen = detail("1", "0", "已激活");
        screen.findViewById(R.id.btn_data).performClick();
        confirm();
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                return "公证处理中".equals(topOf("1"));
            }
        });
        // Back finishes the screen; after ten more seconds of looper time the server still reports
        // processing, with no screen left to poll.
        screen.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(screen.isFinishing());
        ShadowLooper.idleMainLooper(10, TimeUnit.SECONDS);
        Thread.sleep(300);
        assertEquals("公证处理中", topOf("1"));

        // coming back to a waiting business starts polling at once; the left arrow stops it
        screen = detail("1", "0", "公证处理中");
        // Opening a business already in processing starts polling at once, so the left arrow must
        // finish the screen and leave the status unchanged.
        screen.findViewById(R.id.iv_left).performClick();
        assertTrue(screen.isFinishing());
        ShadowLooper.idleMainLooper(10, TimeUnit.SECONDS);
        Thread.sleep(300);
        assertEquals("公证处理中", topOf("1"));

        // and so does back on the waiting dialog
        activate("6");
        screen = detail("6", "0", "已激活");
        screen.findViewById(R.id.btn_data).performClick();
        confirm();
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                return "公证处理中".equals(topOf("6"));
            }
        });
        // Back sent to the waiting dialog also finishes the screen; business 6 is used, so
        // business 1's processing state from earlier in this test does not interfere.
        ShadowDialog.getLatestDialog().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(screen.isFinishing());
        ShadowLooper.idleMainLooper(10, TimeUnit.SECONDS);
        Thread.sleep(300);
        assertEquals("公证处理中", topOf("6"));
    }

    /**
     * Each round moves looper time two seconds, which fires the next scheduled poll, then waits
     * until every request has been answered.
     */
    private static void pollTwoSecondsApart(int polls) throws Exception {
        for (int poll = 0; poll < polls; poll++) {
            ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
            awaitRequests();
        }
    }

    @Test
    public void pollsAnsweredLateAndAWaitAfterTheEndKeepPolling() throws Exception {
        activate("4");
        ActivityController<LoanWriteActivity> controller = Robolectric.buildActivity(LoanWriteActivity.class,
                new Intent().putExtra("ywid", "4").putExtra("is_sh", "0")).setup();
        LoanWriteActivity screen = controller.get();
        await(text(screen, R.id.tv_top_title, "已激活"));
        screen.findViewById(R.id.btn_data).performClick();
        confirm();
        awaitRequests();
        // One poll runs to completion first.
        pollTwoSecondsApart(1);
        // the next two polls go out before either is answered: the last one and one after it
        final CountDownLatch hold = new CountDownLatch(1);
        // Four tasks blocked on the latch go into the request pool first, so polls fired during
        // the next four seconds of looper time cannot be answered before hold.countDown(); the
        // title must still reach the submitted status once they are.
        for (int i = 0; i < 4; i++) {
            requestPool().execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        hold.await();
                    } catch (InterruptedException e) {
                        throw new RuntimeException(e);
                    }
                }
            });
        }
        ShadowLooper.idleMainLooper(4, TimeUnit.SECONDS);
        hold.countDown();
        await(text(screen, R.id.tv_top_title, "已提交公证"));
        awaitRequests();

        // the server waits again when the screen comes back: polling starts again
        for (JsonElement b : seed().getAsJsonArray("business")) {
            // Setting business 4's status and poll count in the live seed puts the server back
            // into the waiting state without any request.
            if ("4".equals(b.getAsJsonObject().get("id").getAsString())) {
                b.getAsJsonObject().addProperty("status", "5");
                b.getAsJsonObject().addProperty("polls", 0);
            }
        }
        // Pausing and resuming the same activity makes the screen reload; the processing title
        // returns, and after two polls the title is the submitted status again.
        controller.pause().resume();
        await(text(screen, R.id.tv_top_title, "公证处理中"));
        pollTwoSecondsApart(2);
        await(text(screen, R.id.tv_top_title, "已提交公证"));
    }

    @Test
    public void authorizationAgreesOnceAndShowsItWhenComingBack() throws Exception {
        ActivityController<AuthorizedContentActivity> controller = Robolectric.buildActivity(AuthorizedContentActivity.class,
                new Intent().putExtra("ywid", "1")).setup();
        final AuthorizedContentActivity screen = controller.get();
        Dialog spinner = ShadowDialog.getLatestDialog();
        final ListView list = screen.findViewById(R.id.listview);
        await(rows(list, 3));
        // The spinner dialog shown during setup has closed by the time the three rows arrive.
        assertFalse(spinner.isShowing());
        Button agree = screen.findViewById(R.id.btn_data);
        assertEquals("同意授权", agree.getText().toString());
        assertTrue(agree.isEnabled());
        // Clicking row 2 starts an ACTION_VIEW intent.
        list.performItemClick(null, 2, 2);
        assertEquals(Intent.ACTION_VIEW, shadowOf(screen).getNextStartedActivity().getAction());

        agree.performClick();
        // The confirmation message names the business type before the agreement is sent.
        assertEquals("本人同意授权公证处查询、核实「房产抵押贷款公证」的相关信息。",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        confirm();
        await(toast("提交成功"));
        assertEquals("已授权", agree.getText().toString());
        assertFalse(agree.isEnabled());

        // Running the lifecycle from pause through stop, restart, start and resume reloads the
        // screen; row 1 then shows the authorized state, and the button stays off.
        controller.pause().stop().restart().start().resume();
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                View state = list.getAdapter().getView(1, null, list);
                return "已授权".equals(((TextView) state.findViewWithTag("val")).getText().toString());
            }
        });
        assertFalse(agree.isEnabled());
    }

    @Test
    public void notarizationShowsHeadRowsAndSubmitsThenOpensHome() throws Exception {
        Intent intent = new Intent().putExtra("ywid", "1");
        NotarizationActivity screen = Robolectric.buildActivity(NotarizationActivity.class, intent).setup().get();
        await(text(screen, R.id.tv_center, "公证信息"));
        // The head title joins two values from the answer with two spaces between them.
        assertEquals("张三  房产抵押贷款公证", ((TextView) screen.findViewById(R.id.tv_head_title)).getText().toString());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.ll_head_right_link).getVisibility());
        // The right link opens a screen that carries the same ywid.
        screen.findViewById(R.id.ll_head_right_link).performClick();
        assertEquals("1", shadowOf(screen).getNextStartedActivity().getStringExtra("ywid"));
        ListView list = screen.findViewById(R.id.listview);
        // Row 0 opens SignatureActivity with the applicant-signature title in its extras.
        list.performItemClick(null, 0, 0);
        Intent sign = shadowOf(screen).getNextStartedActivity();
        assertEquals("com.ws.bankgz.activity.SignatureActivity", sign.getComponent().getClassName());
        assertEquals("申请人签字", sign.getStringExtra("title"));

        Button submit = screen.findViewById(R.id.btn_data_s);
        assertEquals(View.VISIBLE, submit.getVisibility());
        assertEquals("提交公证材料", submit.getText().toString());
        submit.performClick();
        final NotarizationActivity shown = screen;
        // Waits until any activity has started, then expects home with NEW_TASK and CLEAR_TASK,
        // which together clear the existing task.
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return shadowOf(shown).peekNextStartedActivity() != null;
            }
        });
        Intent home = shadowOf(screen).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), home.getComponent().getClassName());
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, home.getFlags());

        // Opening the same business again shows the submitted message and hides the submit button.
        screen = Robolectric.buildActivity(NotarizationActivity.class, intent).setup().get();
        await(text(screen, R.id.tv_title_s, "材料已提交，等待公证处审核"));
        assertEquals(View.GONE, screen.findViewById(R.id.btn_data_s).getVisibility());
    }
}
