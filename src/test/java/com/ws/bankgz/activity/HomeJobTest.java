/*
 * Runs HomeActivity for a logged-in user, waits for its grid to fill, then checks the shown name,
 * the first tile's title and icon, where the first two tiles lead, and both answers of the logout
 * dialog. Global is set up with a user and token before the activity is built, because the screen
 * reads them while it sets up. The later checks on Global.getUtoken read that same shared state.
 */
package com.ws.bankgz.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.ws.app.base.config.Global;
import com.ws.bankgz.R;
import com.ws.bankgz.StandInTest;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The home grid from rz_index/index, its links, and logout.
 */
public class HomeJobTest extends StandInTest {

    @Test
    public void homeFillsTheGridFollowsItsLinksAndLogsOut() throws Exception {
        Global.init(RuntimeEnvironment.getApplication());
        Global.changeLoginUser("1");
        Global.getSpUserUtil().setCredAc("tok-zhangsan-0001");

        final HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        final GridView grid = home.findViewById(R.id.gv_view);
        // The grid fills only after its data arrives, so the test waits until the adapter exists
        // and holds exactly ten tiles instead of reading it right after setup.
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return grid.getAdapter() != null && grid.getAdapter().getCount() == 10;
            }
        });
        assertEquals("张三", ((TextView) home.findViewById(android.R.id.content).findViewWithTag("showname")).getText().toString());
        // Passing null as the recycled view makes the adapter inflate a fresh tile, which is then
        // checked through its tags.
        View first = grid.getAdapter().getView(0, null, grid);
        assertEquals("业务中心", ((TextView) first.findViewWithTag("title")).getText().toString());
        final ImageView icon = first.findViewWithTag("icon");
        // The icon loads after the tile is bound, so its drawable is awaited before the tile is
        // clicked.
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return icon.getDrawable() != null;
            }
        });

        first.performClick();
        assertEquals("com.ws.bankgz.activity.BusinessActivity", shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        // The second tile starts AdminActivity and passes status "0" as an extra.
        grid.getAdapter().getView(1, null, grid).performClick();
        Intent admin = shadowOf(home).getNextStartedActivity();
        assertEquals("com.ws.bankgz.activity.AdminActivity", admin.getComponent().getClassName());
        assertEquals("0", admin.getStringExtra("status"));

        home.findViewById(R.id.tv_tuichu).performClick();
        AlertDialog confirm = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        // Cancelling must leave the token in Global and start no screen. Idling the main looper
        // first lets any posted work run before those checks.
        confirm.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("tok-zhangsan-0001", Global.getUtoken());
        assertNull(shadowOf(home).peekNextStartedActivity());

        home.findViewById(R.id.tv_tuichu).performClick();
        confirm = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        // The count of shown dialogs is taken before confirming, so the check below can prove that
        // confirming shows no further dialog.
        int dialogs = ShadowDialog.getShownDialogs().size();
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("", Global.getUtoken());
        // no reload (and its loading dialog) on the way out
        assertEquals(dialogs, ShadowDialog.getShownDialogs().size());
        // Confirming clears the token to an empty string, opens LoginActivity and finishes the
        // home screen.
        assertEquals(LoginActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        assertTrue(home.isFinishing());
    }

}
