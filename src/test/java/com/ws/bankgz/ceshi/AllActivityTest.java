/*
 * Drives AllActivity against the test server in one long test. It checks a first page of five
 * rows, row backgrounds chosen by status, and the swipe parent's pull detection. It then covers a
 * forwarded scroll listener, load-more to seven rows and the end footer, pull-to-refresh back to
 * page zero, reload on resume, and a rejected token that toasts without dropping rows. Each step
 * starts from the list state the one before left, so their order matters.
 */
package com.ws.bankgz.ceshi;

import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;

import com.cylezo.view.WsLoadMoreListView;

import com.ws.app.base.config.Global;
import com.ws.bankgz.R;
import com.ws.bankgz.StandInTest;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

import static com.ws.bankgz.ListScreens.footer;
import static com.ws.bankgz.ListScreens.login;
import static com.ws.bankgz.ListScreens.pagesTo;
import static com.ws.bankgz.ListScreens.pull;
import static com.ws.bankgz.ListScreens.rowCount;
import static com.ws.bankgz.ListScreens.rows;
import static com.ws.bankgz.ListScreens.scrollToEnd;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * The business list pages through rz_yw_list/yw_list; the paging rules it rests on.
 */
public class AllActivityTest extends StandInTest {

    @Test
    public void pagesToTheEndRefreshesFromPageZeroAndKeepsRowsOnError() throws Exception {
        login("tok-zhangsan-0001");
        ActivityController<AllActivity> controller = Robolectric.buildActivity(AllActivity.class).setup();
        final AllActivity all = controller.get();
        assertEquals("业务列表", ((android.widget.TextView) all.findViewById(R.id.wsview_header_center)).getText().toString());
        awaitRequests();
        final ListView list = all.getListView();
        // Five rows is the first page; later load-mores bring the list to seven and no further.
        await(rowCount(list, 5));
        // rows laid out by status: "1" plain, "2" the shaded layout
        assertEquals("1", rows(list).getItem(0).get("status"));
        assertNull(rows(list).getView(0, null, list).getBackground());
        assertNotNull(rows(list).getView(1, null, list).getBackground());

        // a pull whose first move jitters sideways within the touch slop still pulls
        ViewGroup swipe = (ViewGroup) list.getParent();
        swipe.onInterceptTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 100, 100, 0));
        // The first move is 3 px sideways and 1 px down, inside the touch slop, so the parent must
        // not give up the gesture. The next move, 199 px further down, is then intercepted as a
        // pull.
        swipe.onInterceptTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 103, 101, 0));
        assertTrue(swipe.onInterceptTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 103, 300, 0)));
        // Cancel ends this gesture before the list is scrolled, so nothing of it carries into the
        // later steps.
        swipe.onInterceptTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_CANCEL, 103, 300, 0));

        // a scroll listener set on the screen hears the list's scrolling
        final int[] heard = {0};
        all.setOnListViewScrollListener(new WsLoadMoreListView.OnListViewScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                heard[0]++;
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }
        });
        scrollToEnd(list);
        // One scrollToEnd is heard as exactly one state change, so the screen forwards the list's
        // scroll callbacks to the listener set on it.
        assertEquals(1, heard[0]);
        await(rowCount(list, 7));
        assertEquals("委托书公证", rows(list).getItem(6).get("title"));
        // A load-more past seven rows brings nothing new: the footer turns to the end text and the
        // count stays 7.
        scrollToEnd(list);
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "只有这么多啦".equals(footer(list));
            }
        });
        assertEquals(7, rows(list).getCount());

        // Pull refreshes from page 0, so the list falls back to five rows rather than keeping
        // seven.
        pull(list);
        await(rowCount(list, 5));
        scrollToEnd(list);
        await(rowCount(list, 7));
        // coming back reloads page 0 and restarts the count, so load-more asks for page 1 again
        controller.pause().resume();
        // pagesTo is given 5 and 7, the counts expected after the reload and after one load-more.
        pagesTo(list, 5, 7);

        // Storing a token the server does not accept makes the next load-more fail. The toast asks
        // the user to log in and the seven rows already shown stay.
        Global.getSpUserUtil().setCredAc("tok-unknown");
        scrollToEnd(list);
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "请先登录".equals(ShadowToast.getTextOfLatestToast());
            }
        });
        assertEquals(7, rows(list).getCount());

        // The header's left view closes the screen.
        all.findViewById(R.id.wsview_header_left).performClick();
        assertTrue(all.isFinishing());
    }
}
