/*
 * Hosts FragmentTab in a bare FragmentActivity through hostedTab, which passes the status id as
 * the "id" argument and commits at once. One test starts with an unknown token so the first load
 * fails and the empty view appears. It then switches to a known token, taps the empty view to
 * reload, and checks the row state colour, the end footer and a pull refresh. The other test
 * checks that every reload of page 0, whether from tab visibility or from resume, is followed by
 * page 1.
 */
package com.ws.bankgz.fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.ws.app.base.config.Global;
import com.ws.bankgz.R;
import com.ws.bankgz.StandInTest;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.concurrent.Callable;

import static com.ws.bankgz.ListScreens.footer;
import static com.ws.bankgz.ListScreens.login;
import static com.ws.bankgz.ListScreens.pagesTo;
import static com.ws.bankgz.ListScreens.pull;
import static com.ws.bankgz.ListScreens.rowCount;
import static com.ws.bankgz.ListScreens.rows;
import static com.ws.bankgz.ListScreens.scrollToEnd;
import static org.junit.Assert.assertEquals;

/**
 * FragmentTab, hosted in a plain FragmentActivity; the empty view after an error and its
 * reload.
 */
public class FragmentTabTest extends StandInTest {

    /** The tab of status id, added to the host as the tab screens add it. */
    private static FragmentTab hostedTab(FragmentActivity host, String id) {
        FragmentTab tab = new FragmentTab();
        Bundle args = new Bundle();
        args.putString("id", id);
        tab.setArguments(args);
        // commitNow rather than commit, so the fragment is attached and its view created before
        // hostedTab returns. The tests read the tab's view and list right after.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, tab).commitNow();
        return tab;
    }

    @Test
    public void errorShowsEmptyViewWhoseTapReloadsThenListPagesAndRefreshes() throws Exception {
        login("tok-unknown");
        final FragmentTab tab = hostedTab(Robolectric.buildActivity(FragmentActivity.class).setup().get(), "1");
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Waits for the empty view's text to appear once the request made with the unknown
                // token has failed.
                return tab.getView().findViewById(R.id.wsview_no_data_text) != null;
            }
        });

        // The token is swapped before the tap, so the reload it triggers succeeds.
        Global.getSpUserUtil().setCredAc("tok-zhangsan-0001");
        ((View) tab.getView().findViewById(R.id.wsview_no_data_text).getParent()).performClick();
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                // getListView is null until the reload has put the list in place, so it is checked
                // first. The Callable from rowCount is then evaluated inline.
                return tab.getListView() != null && rowCount(tab.getListView(), 3).call();
            }
        });
        final ListView list = tab.getListView();
        TextView state = (TextView) rows(list).getView(0, null, list).findViewById(R.id.zhy_ywtx);
        assertEquals("待提交", state.getText().toString());
        // Rows of status id "1" show this state text in #E6A23C.
        assertEquals(Color.parseColor("#E6A23C"), state.getCurrentTextColor());

        scrollToEnd(list);
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "只有这么多啦".equals(footer(list));
            }
        });
        // After the end footer, a pull shows the loading footer again yet keeps three rows, so a
        // refresh restarts paging instead of appending to it.
        pull(list);
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "正在加载".equals(footer(list));
            }
        });
        assertEquals(3, rows(list).getCount());
    }

    @Test
    public void everyReloadOfPageZeroRestartsTheCount() throws Exception {
        login("tok-zhangsan-0001");
        ActivityController<FragmentActivity> host = Robolectric.buildActivity(FragmentActivity.class).setup();
        FragmentTab tab = hostedTab(host.get(), "0");
        awaitRequests();
        ListView list = tab.getListView();
        pagesTo(list, 5, 7);
        // shown again as its tab, then coming back to the screen: each time page 1 follows page 0
        tab.setUserVisibleHint(true);
        pagesTo(list, 5, 7);
        host.pause().resume();
        pagesTo(list, 5, 7);
    }
}
