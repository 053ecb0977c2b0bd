/*
 * Static helpers that list-screen tests use to act as a user. login primes the app's Global state
 * with a user and a credential, and rows unwraps a ListView's header adapter to the screen's own
 * adapter. pagesTo combines StandInTest's waits with scrollToEnd to check that a list shows one
 * page first and loads the rest after a scroll. pull fires the refresh listener directly, and
 * footer reads the loading footer's hint text.
 */
package com.ws.bankgz;

import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.AbsListView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.cylezo.view.adapter.WsViewAdapter;
import com.ws.app.base.config.Global;

import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.concurrent.Callable;

/**
 * What the list-screen tests do as a user: log in, scroll a list to its end, pull it down.
 */
public final class ListScreens {
    private ListScreens() {
    }

    public static void login(String token) {
        Global.init(RuntimeEnvironment.getApplication());
        // Order matters: Global is initialised with the application before the login user is
        // chosen, and the credential is stored for that user afterwards.
        Global.changeLoginUser("1");
        Global.getSpUserUtil().setCredAc(token);
    }

    /** The list's own rows (headers and the loading footer left out). */
    public static WsViewAdapter rows(ListView list) {
        // Null until the screen sets an adapter, so rowCount can poll before data arrives; any
        // adapter other than a HeaderViewListAdapter wrapping a WsViewAdapter throws
        // ClassCastException.
        return list.getAdapter() == null ? null : (WsViewAdapter) ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
    }

    public static Callable<Boolean> rowCount(final ListView list, final int n) {
        return new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return rows(list) != null && rows(list).getCount() == n;
            }
        };
    }

    /** Scrolls until the last position shows, then lets the scroll come to rest. */
    public static void scrollToEnd(ListView list) {
        // Capped at 20 scrolls of 2000 pixels, so a list whose last row never shows cannot loop
        // forever.
        for (int i = 0; i < 20 && list.getLastVisiblePosition() < list.getCount() - 1; i++) {
            list.scrollListBy(2000);
        }
        ((AbsListView.OnScrollListener) list).onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
    }

    /** Once the screen's requests are answered: the first page shows, and scrolling to the end loads the rest. */
    public static void pagesTo(ListView list, int firstPage, int all) throws Exception {
        // Waiting on the request pool first ensures the first page has arrived before rows are
        // counted. For example, pagesTo(list, 10, 15) expects 10 rows, scrolls, then expects 15.
        StandInTest.awaitRequests();
        StandInTest.await(rowCount(list, firstPage));
        scrollToEnd(list);
        StandInTest.await(rowCount(list, all));
    }

    /**
     * Pulls the list down: the spinner's listener (the one the screen's binding set) gets onRefresh.
     * A real drag starts the spinner, but it tells the listener only when its animation ends as it
     * is drawn, which the host does not do.
     */
    public static void pull(ListView list) throws Exception {
        // Reads SwipeRefreshLayout's private mListener by reflection; the list's parent must be
        // that layout, or the cast fails.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(list.getParent())).onRefresh();
    }

    public static String footer(View list) {
        return ((TextView) list.findViewById(R.id.footer_hint_textview)).getText().toString();
    }
}
