/*
 * Checks ListEditorAdapter and AuthorizedContenAdapter by attaching each to a list in a bare
 * activity. The editor writes typed text back into its row maps and fills a type picker from a
 * server list shown in a popup. The content adapter folds a flat row list into groups and children
 * and opens a child's link when it is tapped.
 */
package com.ws.bankgz.adapter;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ws.app.base.config.Global;
import com.ws.bankgz.R;
import com.ws.bankgz.StandInTest;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

/**
 * The two adapters no screen uses, each set on a list in an activity.
 */
public class FormAdaptersTest extends StandInTest {

    /**
     * Builds a row from alternating keys and values; with an odd count, reading the last key's
     * value throws an index error.
     */
    private static HashMap<String, String> row(String... kv) {
        HashMap<String, String> row = new HashMap<String, String>();
        for (int i = 0; i < kv.length; i += 2) {
            row.put(kv[i], kv[i + 1]);
        }
        return row;
    }

    @Test
    public void listEditorKeepsTypedTextAndTheChosenType() throws Exception {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        // Logs in with the host activity as the context before the adapter is made.
        Global.init(host);
        Global.changeLoginUser("1");
        Global.getSpUserUtil().setCredAc("tok-zhangsan-0001");
        ArrayList<HashMap<String, String>> rows = new ArrayList<HashMap<String, String>>(Arrays.asList(
                row("type", "1", "title", "借款人", "word", "请输入借款人姓名"),
                row("type", "2", "title", "业务类型", "word", "请选择业务类型")));
        ListView list = new ListView(host);
        host.setContentView(list);
        final ListEditorAdapter adapter = new ListEditorAdapter(host, rows);
        list.setAdapter(adapter);

        View field = adapter.getView(0, null, list);
        assertEquals("借款人", ((TextView) field.findViewById(R.id.tv_basic)).getText().toString());
        assertEquals("请输入借款人姓名", ((EditText) field.findViewById(R.id.et_basic)).getHint().toString());
        ((EditText) field.findViewById(R.id.et_basic)).setText("李四");
        assertEquals("李四", rows.get(0).get("list_item_inputvalue"));
        assertEquals("李四", ((EditText) adapter.getView(0, null, list).findViewById(R.id.et_basic)).getText().toString());
        ((EditText) field.findViewById(R.id.et_basic)).setText("");
        assertEquals("", rows.get(0).get("list_item_inputvalue"));

        View picker = adapter.getView(1, null, list);
        assertEquals("请选择业务类型", ((TextView) picker.findViewById(R.id.tv_basic_type)).getText().toString());
        // Tapping the type row opens the popup and loads three types. Picking index 2 closes the
        // popup, stores the type name as Global's newbus_id, and shows it in the row.
        picker.findViewById(R.id.ll_basic_item).performClick();
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return adapter.lv_pop.getAdapter() != null && adapter.lv_pop.getAdapter().getCount() == 3;
            }
        });
        adapter.lv_pop.performItemClick(null, 2, 2);
        assertFalse(adapter.WindowP.isShowing());
        assertEquals("个人信用贷款公证", Global.getSpGlobalUtil().getNewbus_id());
        assertEquals("个人信用贷款公证", ((TextView) adapter.getView(1, null, list).findViewById(R.id.tv_basic_type)).getText().toString());
        // opened again, the popup shows the list just loaded
        adapter.getView(1, null, list).findViewById(R.id.ll_basic_item).performClick();
        awaitRequests();
        assertSame(adapter.adapter, ((ListView) adapter.WindowP.getContentView().findViewById(R.id.lv_pop)).getAdapter());
    }

    @Test
    public void authorizedContentGroupsTheFlatListAndChildrenFollowTheirLinks() {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        ExpandableListView list = new ExpandableListView(host);
        host.setContentView(list);
        // The two type-1 rows become the two groups, with the base1 and person1 rows as their
        // children, two each, even though one person1 row comes before its header. The row without
        // id1 is dropped.
        AuthorizedContenAdapter adapter = new AuthorizedContenAdapter(host, Arrays.asList(
                row("id1", "base", "type", "1", "title", "基本信息"),
                row("id1", "base1", "type", "2", "title", "业务名称", "name", "房产抵押贷款公证"),
                row("id1", "person1", "type", "7", "title", "身份核验", "status", "1", "url", "activity://com.ws.bankgz.activity.HomeActivity"),
                row("id1", "base1", "type", "5", "title", "合同", "name", "https://example.com/contract"),
                row("id1", "person", "type", "1", "title", "当事人"),
                row("id1", "person1", "type", "8", "title", "签名", "name", "0", "url", "activity://com.ws.bankgz.activity.HomeActivity"),
                row("title", "no id1, dropped")), list);
        list.setAdapter(adapter);

        assertEquals(2, adapter.getGroupCount());
        assertEquals(2, adapter.getChildrenCount(0));
        assertEquals(2, adapter.getChildrenCount(1));
        // A collapsed group shows the top icon and its v_3 separator; an expanded group shows the
        // down icon and hides v_3.
        View closed = adapter.getGroupView(1, false, null, list);
        assertEquals("当事人", ((TextView) closed.findViewById(R.id.tv_title)).getText().toString());
        assertEquals(R.drawable.top, shadowOf(((ImageView) closed.findViewById(R.id.iv_down)).getDrawable()).getCreatedFromResId());
        assertEquals(View.VISIBLE, closed.findViewById(R.id.v_3).getVisibility());
        View open = adapter.getGroupView(0, true, null, list);
        assertEquals(R.drawable.down, shadowOf(((ImageView) open.findViewById(R.id.iv_down)).getDrawable()).getCreatedFromResId());
        assertEquals(View.GONE, open.findViewById(R.id.v_3).getVisibility());

        // A type-2 child shows its name as the value. The type-5 child opens its name as a web
        // address in a browser intent.
        View name = adapter.getChildView(0, 0, false, null, list);
        assertEquals("房产抵押贷款公证", ((TextView) name.findViewById(R.id.tv_val)).getText().toString());
        assertEquals(View.GONE, name.findViewById(R.id.v_4).getVisibility());
        adapter.getChildView(0, 1, false, null, list).performClick();
        Intent browser = shadowOf(host).getNextStartedActivity();
        assertEquals("https://example.com/contract", browser.getDataString());

        View verified = adapter.getChildView(1, 0, false, null, list);
        assertEquals(View.VISIBLE, verified.findViewById(R.id.iv_name1).getVisibility());
        assertEquals(View.GONE, verified.findViewById(R.id.iv_name2).getVisibility());
        verified.performClick();
        assertEquals("com.ws.bankgz.activity.HomeActivity", shadowOf(host).getNextStartedActivity().getComponent().getClassName());
        View unsigned = adapter.getChildView(1, 1, false, null, list);
        assertEquals(View.VISIBLE, unsigned.findViewById(R.id.tv_name).getVisibility());
        assertEquals(View.GONE, unsigned.findViewById(R.id.iv_name).getVisibility());

        // headers past the four child lists (dividers here) have no children
        AuthorizedContenAdapter dividers = new AuthorizedContenAdapter(host, Arrays.asList(row("id1", "a", "type", "4"),
                row("id1", "b", "type", "4"), row("id1", "c", "type", "4"), row("id1", "d", "type", "4"), row("id1", "e", "type", "4")), list);
        // There are five type-4 headers, and group index 4 has no child list of its own, so its
        // count is zero.
        assertEquals(0, dividers.getChildrenCount(4));
    }
}
