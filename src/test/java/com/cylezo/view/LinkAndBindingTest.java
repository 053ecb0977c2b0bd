/*
 * Tests link following and view binding against a Host activity whose public methods are named by
 * string in links and rows. Each test calls Global.parseUrlShow, clicks WsViewAdapter rows or runs
 * WsViewTools.renderView. It then checks which activity was started or what the named method
 * received, reading Host's fields right after each call.
 */
package com.cylezo.view;

import android.content.Intent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cylezo.view.adapter.WsViewAdapter;
import com.ws.app.base.activity.CommonActivity;
import com.ws.app.base.config.Global;
import com.ws.bankgz.StandInTest;
import com.ws.bankgz.activity.LoginActivity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

/**
 * The link forms of Global.parseUrlShow, the adapter's row clicks and binding by tag.
 */
public class LinkAndBindingTest extends StandInTest {

    /**
     * pick takes only the argument map, while pickRow also takes the tapped view. The two
     * signatures let the tests tell the two call shapes apart.
     */
    public static class Host extends CommonActivity {
        HashMap<String, String> got;
        View gotView;

        public void pick(HashMap<String, String> args) {
            got = args;
        }

        public void pickRow(View view, HashMap<String, String> row) {
            gotView = view;
            got = row;
        }
    }

    private Host host;

    @Before
    public void startHost() {
        host = Robolectric.buildActivity(Host.class).setup().get();
    }

    /**
     * Arguments come in key, value pairs, so the count must be even.
     */
    private static HashMap<String, String> map(String... keysAndValues) {
        HashMap<String, String> m = new HashMap<String, String>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            m.put(keysAndValues[i], keysAndValues[i + 1]);
        }
        return m;
    }

    @Test
    public void parseUrlShowFollowsEachLinkForm() {
        // An empty link starts nothing. peek is used so the started-activity queue is left
        // untouched.
        Global.parseUrlShow("", host);
        assertNull(shadowOf(host).peekNextStartedActivity());

        Global.parseUrlShow("https://example.com/a", host);
        Intent browser = shadowOf(host).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("https://example.com/a", browser.getDataString());

        // Query parameters become percent-decoded string extras on an intent for the named class.
        Global.parseUrlShow("activity://com.ws.bankgz.activity.LoginActivity?ywid=7&name=%E5%BC%A0", host);
        Intent screen = shadowOf(host).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), screen.getComponent().getClassName());
        assertEquals("7", screen.getStringExtra("ywid"));
        assertEquals("张", screen.getStringExtra("name"));

        // A function link calls the host method of that name, passing the query as a map.
        Global.parseUrlShow("function://pick?c_no=C-1", host);
        assertEquals(map("c_no", "C-1"), host.got);
    }

    @Test
    public void rowTapCallsItsFunctionWithOrWithoutTheViewElseFollowsItsUrl() {
        ArrayList<HashMap<String, String>> rows = new ArrayList<HashMap<String, String>>();
        rows.add(map("function", "pickRow", "id", "1"));
        rows.add(map("function", "pick", "id", "2"));
        rows.add(map("url", "activity://com.ws.bankgz.activity.LoginActivity", "id", "3"));
        WsViewAdapter adapter = new WsViewAdapter(host, android.R.layout.simple_list_item_1, rows);
        FrameLayout parent = new FrameLayout(host);

        // The first row names pickRow, so the click passes the row's own view along with the row.
        View first = adapter.getView(0, null, parent);
        first.performClick();
        assertSame(first, host.gotView);
        assertEquals("1", host.got.get("id"));

        // Resetting the field ensures a leftover view from the first click cannot make the next
        // check pass.
        host.gotView = null;
        adapter.getView(1, null, parent).performClick();
        assertNull(host.gotView);
        assertEquals("2", host.got.get("id"));

        // A row with a url and no function follows the link, just as parseUrlShow would.
        adapter.getView(2, null, parent).performClick();
        assertEquals(LoginActivity.class.getName(), shadowOf(host).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void renderViewBindsTextAndImageByTagAndHandsIWsViewsTheData() throws Exception {
        LinearLayout root = new LinearLayout(host);
        TextView title = new TextView(host);
        title.setTag("title");
        TextView other = new TextView(host);
        other.setTag("missing");
        other.setText("kept");
        final ImageView icon = new ImageView(host);
        icon.setTag("icon");
        root.addView(title);
        root.addView(other);
        root.addView(icon);

        // Views are matched to map keys by tag. The title gets its text and the icon loads from
        // the server URL. The view tagged "missing" has no key in the map, so it keeps its text.
        WsViewTools.renderView(host, root, map("title", "业务中心", "icon", server.baseUrl() + "/files/icon_business.png"));
        assertEquals("业务中心", title.getText().toString());
        assertEquals("kept", other.getText().toString());
        // The image arrives asynchronously, so the test polls until the drawable is set.
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return icon.getDrawable() != null;
            }
        });
    }
}
