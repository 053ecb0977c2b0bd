/*
 * Opens IdentityTxActivity for business "1" and checks the personnel form built from seeded data:
 * row labels, hints and input types, the ID recognition row that starts an OCR order, and the
 * submit button. Submitting disables the button until the reply comes. A missing phone number is
 * refused with a toast, while a full form finishes the screen and opens UploadInfoActivity.
 * Reopening must show the sent values, which proves they were stored and read back. A second test
 * puts a row of another type first and checks that each field's hint view reacts only to its own
 * field.
 */
package com.ws.bankgz.activity;

import android.content.Intent;
import android.text.InputType;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.authreal.api.AuthBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.ws.app.base.config.Global;
import com.ws.bankgz.R;
import com.ws.bankgz.StandInTest;
import com.ws.bankgz.ud.UploadInfoActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The personnel form of a business, its ID OCR row and its submit.
 */
public class IdentityTxJobTest extends StandInTest {

    /**
     * Builds the form with ywid "1" and waits until ll_basic holds exactly five rows, since the
     * rows are added only after the form data arrives. Callers index rows 0 to 4 on that basis.
     */
    private IdentityTxActivity open() throws Exception {
        Intent link = new Intent(RuntimeEnvironment.getApplication(), IdentityTxActivity.class).putExtra("ywid", "1");
        IdentityTxActivity form = Robolectric.buildActivity(IdentityTxActivity.class, link).setup().get();
        final LinearLayout rows = form.findViewById(R.id.ll_basic);
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return rows.getChildCount() == 5;
            }
        });
        return form;
    }

    /**
     * Returns the EditText of a row, found by the row's position among ll_basic's children.
     */
    private static EditText field(IdentityTxActivity form, int row) {
        return ((LinearLayout) form.findViewById(R.id.ll_basic)).getChildAt(row).findViewById(R.id.et_basic);
    }

    @Test
    public void formShowsRowsStartsOcrSubmitsPackedValuesAndReloadsThem() throws Exception {
        Global.init(RuntimeEnvironment.getApplication());
        Global.changeLoginUser("1");
        Global.getSpUserUtil().setCredAc("tok-zhangsan-0001");

        IdentityTxActivity form = open();
        LinearLayout rows = form.findViewById(R.id.ll_basic);
        assertEquals("姓名", ((TextView) rows.getChildAt(0).findViewById(R.id.tv_basic)).getText().toString());
        assertEquals("请输入姓名", ((TextView) rows.getChildAt(0).findViewById(R.id.tv)).getHint().toString());
        // The third row is the phone field, so it takes the phone input type.
        assertEquals(InputType.TYPE_CLASS_PHONE, field(form, 2).getInputType());
        assertEquals("身份证识别", ((TextView) rows.getChildAt(4).findViewById(R.id.tv_basic3)).getText().toString());
        // Tapping the recognition icon starts an order through AuthBuilder. The awaited order id
        // shows that the expected order was made.
        rows.getChildAt(4).findViewById(R.id.iv_basic3).performClick();
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "OD1001-renzheng-0-1".equals(AuthBuilder.lastOrderId());
            }
        });

        final Button submit = form.findViewById(R.id.btn_basic);
        assertEquals("提交", submit.getText().toString());
        field(form, 0).setText("李四");
        field(form, 1).setText("11010119900101123X");
        // The button is disabled at once on click and enabled again when the reply arrives, which
        // blocks a second submit while one is in flight. Here the re-enable marks the refused
        // reply.
        submit.performClick();
        assertFalse(submit.isEnabled());
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return submit.isEnabled();
            }
        });
        // With name and ID filled but the phone empty, the submit is refused with a toast and the
        // form stays open.
        assertEquals("手机号不能为空", ShadowToast.getTextOfLatestToast());
        assertFalse(form.isFinishing());

        field(form, 2).setText("13900000000");
        submit.performClick();
        final IdentityTxActivity sent = form;
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return sent.isFinishing();
            }
        });
        // After a successful submit, the form starts UploadInfoActivity with tag "renyuan" and
        // extid "1", the business id passed in.
        Intent next = shadowOf(form).getNextStartedActivity();
        assertEquals(UploadInfoActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("renyuan", next.getStringExtra("tag"));
        assertEquals("1", next.getStringExtra("extid"));

        // A fresh form fetches the stored values. A filled field's hint view then has no hint, and
        // the button starts enabled.
        form = open();
        assertEquals("李四", field(form, 0).getText().toString());
        assertEquals("11010119900101123X", field(form, 1).getText().toString());
        assertEquals("13900000000", field(form, 2).getText().toString());
        assertNull(((TextView) form.<LinearLayout>findViewById(R.id.ll_basic).getChildAt(0).findViewById(R.id.tv)).getHint());
        assertTrue(form.findViewById(R.id.btn_basic).isEnabled());
    }

    @Test
    public void rowsOfOtherTypesLeaveEachFieldItsOwnHint() throws Exception {
        Global.init(RuntimeEnvironment.getApplication());
        Global.changeLoginUser("1");
        Global.getSpUserUtil().setCredAc("tok-zhangsan-0001");
        // Builds a new form array with a type "2" row first and the seeded rows after it. It is
        // put back under renyuan_form before open() so that the form reads it.
        JsonObject other = new JsonObject();
        other.addProperty("type", "2");
        JsonArray form = new JsonArray();
        form.add(other);
        form.addAll(seed().getAsJsonArray("renyuan_form"));
        seed().add("renyuan_form", form);

        // Typing into row 2 hides only that row's tv, while row 1's stays visible, so each field
        // keeps its own hint view even with the other-type row ahead of them.
        LinearLayout rows = open().findViewById(R.id.ll_basic);
        ((EditText) rows.getChildAt(2).findViewById(R.id.et_basic)).setText("13900000000");
        assertEquals(View.GONE, rows.getChildAt(2).findViewById(R.id.tv).getVisibility());
        assertEquals(View.VISIBLE, rows.getChildAt(1).findViewById(R.id.tv).getVisibility());
    }
}
