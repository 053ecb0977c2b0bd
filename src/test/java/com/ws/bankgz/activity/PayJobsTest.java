/*
 * Drives the business-submission screen (DatasubActivity) and the pay center (SelectPayActivity)
 * through the server answers, then checks PayUtils and PayResult on their own. Each test logs in
 * as user "1" first. The submission button's label reflects the business's stage, so tests move
 * the business forward with FormJobsTest.call before opening the screen. payCenter chains the
 * submission screen into the pay center by replaying the intent that screen started, and
 * payWithAlipay continues from there to the result dialog. PayTask keeps its answer across tests,
 * so unpaid() resets it after each one.
 */
package com.ws.bankgz.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.unionpay.uppay.PayActivity;
import com.ws.app.base.config.Global;
import com.ws.bankgz.R;
import com.ws.bankgz.StandInTest;
import com.ws.bankgz.utils.PayResult;
import com.ws.bankgz.utils.PayUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.Callable;

import static com.ws.bankgz.activity.FormJobsTest.call;
import static com.ws.bankgz.activity.FormJobsTest.finishing;
import static com.ws.bankgz.activity.FormJobsTest.text;
import static com.ws.bankgz.activity.FormJobsTest.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Data submission, and paying through the pay center.
 */
public class PayJobsTest extends StandInTest {
    /**
     * Every submission screen is opened for business id "1", the only business these tests move
     * through its stages.
     */
    private static final Intent DETAIL = new Intent().putExtra("ywid", "1");

    @Before
    public void logIn() {
        // Global is initialised with the application before the login user and credential are set,
        // so every screen built later in the test sees user "1" and this credential.
        Global.init(RuntimeEnvironment.getApplication());
        Global.changeLoginUser("1");
        Global.getSpUserUtil().setCredAc("tok-zhangsan-0001");
    }

    @After
    public void unpaid() {
        // Without this reset, an answer set by one test, such as the paid answer in
        // aPaidAlipayAnswerSucceedsAndOpensHome, would carry into the next test.
        PayTask.reset();
    }

    private static DatasubActivity submission(String button) throws Exception {
        // The tests tell which stage the screen loaded by its action button label, so the label a
        // caller passes names the stage it expects.
        DatasubActivity screen = Robolectric.buildActivity(DatasubActivity.class, DETAIL).setup().get();
        await(text(screen, R.id.btn_data, button));
        return screen;
    }

    @Test
    public void submissionSubmitsCreatesTheContractAndGoesToPay() throws Exception {
        // A fresh business opens on the submit label, and the fifth list row (index 4) carries the
        // fee with two decimals.
        DatasubActivity screen = submission("提交资料");
        assertEquals("请核对「房产抵押贷款公证」的资料后提交", ((TextView) screen.findViewById(R.id.textView_paomadeng)).getText().toString());
        ListView list = screen.findViewById(R.id.listview);
        assertEquals("业务信息", ((TextView) list.getAdapter().getView(0, null, list).findViewWithTag("title")).getText().toString());
        TextView fee = list.getAdapter().getView(4, null, list).findViewWithTag("val");
        assertEquals("1500.00", fee.getText().toString());
        // Submitting shows a success toast and returns to HomeActivity with clear-task plus
        // new-task flags, so the old back stack is dropped.
        screen.findViewById(R.id.btn_data).performClick();
        await(toast("提交成功"));
        Intent home = shadowOf(screen).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), home.getComponent().getClassName());
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK, home.getFlags());

        // Reopened after submission, the same business offers contract creation; the click turns
        // the label into the pay action, and the toast carries the new contract number.
        screen = submission("生成合同");
        screen.findViewById(R.id.btn_data).performClick();
        await(text(screen, R.id.btn_data, "支付公证费"));
        assertEquals("合同已生成：HT000001", ShadowToast.getTextOfLatestToast());
        screen.findViewById(R.id.btn_data).performClick();
        final DatasubActivity shown = screen;
        // The order is created before the pay center starts, so the test waits for a started
        // activity instead of checking right after the click.
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return shadowOf(shown).peekNextStartedActivity() != null;
            }
        });
        Intent pay = shadowOf(screen).getNextStartedActivity();
        assertEquals(SelectPayActivity.class.getName(), pay.getComponent().getClassName());
        // The order id handed to the pay center must be exactly twelve digits.
        assertTrue(pay.getStringExtra("order_id").matches("\\d{12}"));
    }

    @Test
    public void aContractErrorReloadsAndTheButtonIsGreyUnderReviewAndHiddenWhenCancelled() throws Exception {
        // Moves the business past submission so the screen opens straight on contract creation, as
        // the next line's expected label shows.
        call("yw_sqinfo", "subinfo", "ywid", "1");
        DatasubActivity screen = submission("生成合同");
        assertTrue(screen.findViewById(R.id.btn_data).isEnabled());
        // The contract is created ahead of the click, so the click's own create fails; the screen
        // reloads and still lands on the pay label, and this time the toast has no contract
        // number.
        call("yw_sqinfo", "createContract", "c_no", "HT000001");
        screen.findViewById(R.id.btn_data).performClick();
        await(text(screen, R.id.btn_data, "支付公证费"));
        assertEquals("合同已生成", ShadowToast.getTextOfLatestToast());

        // Under review, the button stays visible but is disabled; after a failed review and a
        // cancellation it is hidden altogether.
        call("gz_yw_list", "tjtoadmin", "ywid", "1");
        Button button = submission("审核中，暂不能提交").findViewById(R.id.btn_data);
        assertEquals(View.VISIBLE, button.getVisibility());
        assertFalse(button.isEnabled());
        call("gz_yw_list", "shfail", "ywid", "1", "mark", "材料不全");
        call("gz_yw_list", "qxyw", "ywid", "1");
        assertEquals(View.GONE, submission("业务已取消").findViewById(R.id.btn_data).getVisibility());
    }

    /** Creates the order from the submission screen and opens the pay center it starts. */
    private static SelectPayActivity payCenter(DatasubActivity[] caller) throws Exception {
        // Puts the business at the pay stage so the submission screen opens on the pay label;
        // caller[0] keeps that screen so tests can later check what it starts once payment ends.
        call("yw_sqinfo", "subinfo", "ywid", "1");
        call("yw_sqinfo", "createContract", "c_no", "HT000001");
        caller[0] = submission("支付公证费");
        caller[0].findViewById(R.id.btn_data).performClick();
        final Activity from = caller[0];
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return shadowOf(from).peekNextStartedActivity() != null;
            }
        });
        // The pay center is built from the exact intent the submission screen started, so it
        // receives the order id; it counts as ready once its list has four rows.
        final SelectPayActivity pay = Robolectric.buildActivity(SelectPayActivity.class,
                shadowOf(from).getNextStartedActivity()).setup().get();
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return pay.getListView() != null && pay.getListView().getAdapter().getCount() == 4;
            }
        });
        return pay;
    }

    private static AlertDialog payWithAlipay(SelectPayActivity pay) throws Exception {
        ListView list = pay.getListView();
        // Row 1 is Alipay; tapping it runs the payment and shows the outcome in an AlertDialog, so
        // the helper waits until one is showing and returns it.
        list.getAdapter().getView(1, null, list).performClick();
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                Dialog latest = ShadowDialog.getLatestDialog();
                return latest instanceof AlertDialog && latest.isShowing();
            }
        });
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    @Test
    public void payCenterListsTheMethodsAndAnUnpaidAlipayAnswerFails() throws Exception {
        // A one-element array lets payCenter hand back the submission screen alongside the pay
        // center it returns.
        DatasubActivity[] caller = new DatasubActivity[1];
        SelectPayActivity pay = payCenter(caller);
        ListView list = pay.getListView();
        // Rows are found by tag: the money row shows the fee with a yuan sign, and the state row
        // shows it as unpaid.
        assertEquals("¥1500.00", ((TextView) list.findViewWithTag("money")).getText().toString());
        assertEquals("待支付", ((TextView) list.findViewWithTag("state")).getText().toString());
        assertEquals("支付宝", ((TextView) list.getAdapter().getView(1, null, list).findViewWithTag("title")).getText().toString());

        // Tapping row 2 leaves the pay center open: once the latest dialog has closed, the
        // activity must not be finishing.
        list.getAdapter().getView(2, null, list).performClick();
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !ShadowDialog.getLatestDialog().isShowing();
            }
        });
        assertFalse(pay.isFinishing());

        // With the answer reset, Alipay reports the payment as not completed; dismissing the
        // dialog finishes the pay center with a failure toast, and the submission screen starts
        // nothing.
        AlertDialog result = payWithAlipay(pay);
        assertEquals("支付未完成", ((TextView) result.findViewById(android.R.id.message)).getText().toString());
        result.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // Idling the main looper runs the work posted by the dialog button before the finishing
        // check.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(pay.isFinishing());
        assertEquals("支付失败", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(caller[0]).getNextStartedActivity());
    }

    @Test
    public void aPaidAlipayAnswerSucceedsAndOpensHome() throws Exception {
        // Set before the pay center opens so the Alipay step reads it; the flow then ends in the
        // success dialog, and the submission screen goes on to HomeActivity.
        PayTask.answer("9000", "");
        DatasubActivity[] caller = new DatasubActivity[1];
        SelectPayActivity pay = payCenter(caller);
        AlertDialog result = payWithAlipay(pay);
        assertEquals("支付成功！", ((TextView) result.findViewById(android.R.id.message)).getText().toString());
        result.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(pay.isFinishing());
        assertEquals("支付成功", ShadowToast.getTextOfLatestToast());
        assertEquals(HomeActivity.class.getName(), shadowOf(caller[0]).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void unionPayAnswersUnpaidAndTheCallerHearsCancel() throws Exception {
        DatasubActivity[] caller = new DatasubActivity[1];
        final SelectPayActivity pay = payCenter(caller);
        ListView list = pay.getListView();
        // Row 3 starts the UnionPay PayActivity. Because that activity is built separately, its
        // result code and intent are copied back to the pay center with receiveResult.
        list.getAdapter().getView(3, null, list).performClick();
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return shadowOf(pay).peekNextStartedActivity() != null;
            }
        });
        Intent sdk = shadowOf(pay).getNextStartedActivity();
        assertEquals(PayActivity.class.getName(), sdk.getComponent().getClassName());
        Activity answer = Robolectric.buildActivity(PayActivity.class, sdk).setup().get();
        shadowOf(pay).receiveResult(sdk, shadowOf(answer).getResultCode(), shadowOf(answer).getResultIntent());
        // The PayActivity built here reports a cancel, which the pay center shows in its dialog
        // and treats as a failure once that dialog is dismissed.
        AlertDialog result = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("用户取消了支付", ((TextView) result.findViewById(android.R.id.message)).getText().toString());
        result.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(pay.isFinishing());
        assertEquals("支付失败", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void onReturnHandsEachOutcomeToItsCallbackOnce() {
        // Records each callback call in order, so a second delivery of the same outcome would show
        // up as an extra entry.
        final List<String> seen = new ArrayList<String>();
        PayUtils.IPayCallback callback = new PayUtils.IPayCallback() {
            @Override
            public void paySuccess(String payResultMsg) {
                seen.add("success " + payResultMsg);
            }

            @Override
            public void payFailure(String payResultMsg) {
                seen.add("failure " + payResultMsg);
            }

            @Override
            public void payCancel(String payResultMsg) {
                seen.add("cancel " + payResultMsg);
            }
        };
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        // Statuses 1, 2 and 3 give success, failure and cancel. Each is delivered twice, yet the
        // expected list has one entry per status, so onReturn reaches the callback at most once
        // per goToPay.
        for (int status = 1; status <= 3; status++) {
            PayUtils.goToPay(host, "202612160001", callback);
            // goToPay starts an activity carrying the given order id.
            assertEquals("202612160001", shadowOf(host).getNextStartedActivity().getStringExtra("order_id"));
            PayUtils.onReturn(status);
            PayUtils.onReturn(status);
        }
        assertEquals("[success 支付成功, failure 支付失败, cancel 支付取消]", seen.toString());
    }

    @Test
    public void payResultReadsTheSdkMap() {
        HashMap<String, String> raw = new HashMap<String, String>();
        raw.put("resultStatus", "6001");
        raw.put("memo", "用户中途取消");
        raw.put("result", "");
        // PayResult takes resultStatus, memo and result straight from the map; built from null, it
        // leaves the status null instead of throwing.
        PayResult result = new PayResult(raw);
        assertEquals("6001", result.getResultStatus());
        assertEquals("用户中途取消", result.getMemo());
        assertEquals("", result.getResult());
        assertNull(new PayResult(null).getResultStatus());
    }
}
