/*
 * Checks each list screen against seeded data after login with a known token: paging on scroll,
 * header rows bound from the reply, which screen a row click opens, error toasts and the empty
 * view, the remark dialog of appended files, and the two tabbed screens built from yw_status. Most
 * tests wait for pending requests with awaitRequests and then await a row count, since lists fill
 * after their replies arrive. The tab helpers find ViewPager pages by the tag a
 * FragmentPagerAdapter gives them. A tab counts as shown only when the pager and the radio strip
 * agree.
 */
package com.ws.bankgz.activity;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.ws.bankgz.R;
import com.ws.bankgz.StandInTest;
import com.ws.bankgz.fragment.FragmentAdmin;
import com.ws.bankgz.fragment.FragmentAuthentication;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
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
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Release list, fund records, business center, notary detail, appended files and
 * the two tab screens, against the stand-in.
 */
public class ListJobsTest extends StandInTest {
    /**
     * Token of the seeded user. Logging in with another value is refused, as the business center
     * test shows.
     */
    private static final String TOKEN = "tok-zhangsan-0001";

    /**
     * Extras are read as name, value pairs, so an odd count throws ArrayIndexOutOfBoundsException
     * on the last name.
     */
    private static Intent intent(Class<?> type, String... extras) {
        Intent in = new Intent(RuntimeEnvironment.getApplication(), type);
        for (int i = 0; i < extras.length; i += 2) {
            in.putExtra(extras[i], extras[i + 1]);
        }
        return in;
    }

    /**
     * Reads the text of the TextView with the given tag inside a row, since the row views are
     * found by tag rather than by id.
     */
    private static String text(android.view.View row, String tag) {
        return ((TextView) row.findViewWithTag(tag)).getText().toString();
    }

    /**
     * The condition holds as soon as the latest toast has the given text. It therefore cannot tell
     * a new toast from an earlier one with the same text.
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
     * The condition holds once the footer text that ListScreens.footer reads from the list equals
     * the given text.
     */
    private static Callable<Boolean> footerSays(final ListView list, final String text) {
        return new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return text.equals(footer(list));
            }
        };
    }

    @Test
    public void releaseListPagesIntoItemRelease() throws Exception {
        login(TOKEN);
        ReleaseActivity screen = Robolectric.buildActivity(ReleaseActivity.class).setup().get();
        awaitRequests();
        ListView list = screen.getListView();
        // The first page gives five rows. Scrolling to the end loads the next page, which adds two
        // more.
        await(rowCount(list, 5));
        assertEquals("房产抵押贷款公证", text(rows(list).getView(0, null, list), "title"));
        scrollToEnd(list);
        await(rowCount(list, 7));
    }

    @Test
    public void fundRecordsPage() throws Exception {
        login(TOKEN);
        ActivityController<JYinfoActivity> controller = Robolectric.buildActivity(JYinfoActivity.class).setup();
        awaitRequests();
        ListView list = controller.get().getListView();
        await(rowCount(list, 5));
        // Amounts are compared as shown text, with sign and two decimals.
        assertEquals("-1200.00", text(rows(list).getView(0, null, list), "money"));
        scrollToEnd(list);
        await(rowCount(list, 6));
        // After pausing and resuming, pagesTo is given the same counts of five and six seen on the
        // first load.
        controller.pause().resume();
        pagesTo(list, 5, 6);
    }

    @Test
    public void businessCenterBindsHeaderOpensRowAndShowsEmptyViewOnError() throws Exception {
        login(TOKEN);
        BusinessActivity center = Robolectric.buildActivity(BusinessActivity.class).setup().get();
        awaitRequests();
        ListView list = center.getListView();
        await(rowCount(list, 4));
        // Position 0 of the list's own adapter is the header with the business total, while
        // rows(list) gives the data rows without it.
        assertEquals("业务总数：4", text(list.getAdapter().getView(0, null, list), "total"));
        // a business awaiting review opens the reviewer's detail, the others the notary detail
        rows(list).getView(0, null, list).performClick();
        Intent next = shadowOf(center).getNextStartedActivity();
        assertEquals(LoanWriteActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("2", next.getStringExtra("ywid"));
        assertEquals("1", next.getStringExtra("is_sh"));
        rows(list).getView(1, null, list).performClick();
        next = shadowOf(center).getNextStartedActivity();
        assertEquals(GongZActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("3", next.getStringExtra("ywid"));

        // With an unknown token the load fails with a login toast, and the screen shows its empty
        // view.
        login("tok-unknown");
        BusinessActivity refused = Robolectric.buildActivity(BusinessActivity.class).setup().get();
        await(toast("请先登录"));
        assertTrue(refused.findViewById(R.id.wsview_no_data_text).isShown());
    }

    @Test
    public void notaryDetailBindsHeaderAndRows() throws Exception {
        login(TOKEN);
        GongZActivity screen = Robolectric.buildActivity(GongZActivity.class, intent(GongZActivity.class, "ywid", "5")).setup().get();
        awaitRequests();
        ListView list = screen.getListView();
        await(rowCount(list, 6));
        assertEquals("房屋买卖合同公证", text(list.getAdapter().getView(0, null, list), "title"));
        assertEquals("待审核", text(rows(list).getView(0, null, list), "val"));
        // An unknown ywid gives a toast instead of rows.
        Robolectric.buildActivity(GongZActivity.class, intent(GongZActivity.class, "ywid", "99")).setup();
        await(toast("业务不存在"));
    }

    @Test
    public void appendedFilesAddRowRefusesEmptyRemarkThenFollowsBtnLink() throws Exception {
        login(TOKEN);
        ActivityController<AdditionalActivity> controller = Robolectric.buildActivity(AdditionalActivity.class,
                intent(AdditionalActivity.class, "ywid", "2")).setup();
        awaitRequests();
        ListView list = controller.get().getListView();
        await(rowCount(list, 2));
        // The header counts the files already appended. Data row 1 is the row whose click opens
        // the remark dialog.
        assertEquals("已追加 1 份", text(list.getAdapter().getView(0, null, list), "count"));

        rows(list).getView(1, null, list).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // An empty remark is refused with a toast and the dialog stays open. A filled one closes
        // the dialog and sends the remark.
        dialog.findViewById(R.id.tv_next).performClick();
        assertEquals("不能为空！", ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isShowing());
        ((EditText) dialog.findViewById(R.id.editText)).setText("补充流水");
        dialog.findViewById(R.id.tv_next).performClick();
        assertFalse(dialog.isShowing());
        final AdditionalActivity screen = controller.get();
        // The upload screen starts only after the reply to the new remark, so the test waits for a
        // started activity before reading its ywid and id.
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return shadowOf(screen).peekNextStartedActivity() != null;
            }
        });
        Intent upload = shadowOf(screen).getNextStartedActivity();
        assertEquals("com.ws.bankgz.activity.UploadDataActivity", upload.getComponent().getClassName());
        assertEquals("2", upload.getStringExtra("ywid"));
        assertEquals("3", upload.getStringExtra("id"));

        // On resume the list reloads and now has three rows, with the new remark second.
        controller.pause().resume();
        await(rowCount(list, 3));
        assertEquals("补充流水", rows(list).getItem(1).get("title"));
    }

    private static ViewPager pager(FragmentActivity tabs) {
        return (ViewPager) tabs.findViewById(R.id.mViewPager);
    }

    private static RadioGroup strip(FragmentActivity tabs) {
        return (RadioGroup) tabs.findViewById(R.id.rg_nav_content);
    }

    /**
     * FragmentPagerAdapter tags each page it adds as android:switcher:<pager id>:<position>, so
     * this finds a page fragment without the adapter. The result is null before that page is made.
     */
    private static android.support.v4.app.Fragment page(FragmentActivity tabs, int position) {
        return tabs.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.mViewPager + ":" + position);
    }

    /**
     * A tab counts as shown only when the pager's current item and the strip's checked button both
     * equal the position, which relies on each radio button having its index as its id. The strip
     * is checked for null before use.
     */
    private static Callable<Boolean> shows(final FragmentActivity tabs, final int position) {
        return new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return strip(tabs) != null && pager(tabs).getCurrentItem() == position
                        && strip(tabs).getCheckedRadioButtonId() == position;
            }
        };
    }

    @Test
    public void adminTabsOpenTheStatusTabSwitchAndPageEachList() throws Exception {
        login(TOKEN);
        final AdminActivity admin = Robolectric.buildActivity(AdminActivity.class,
                intent(AdminActivity.class, "status", "1", "is_sh", "0")).setup().get();
        // Status "1" opens the second tab. The strip has one button per yw_status entry, each
        // labelled with its count.
        await(shows(admin, 1));
        assertEquals(3, strip(admin).getChildCount());
        assertEquals("审核中(1)", ((RadioButton) strip(admin).getChildAt(1)).getText().toString());
        awaitRequests();
        ListView second = ((FragmentAdmin) page(admin, 1)).getListView();
        await(rowCount(second, 1));
        TextView state = (TextView) rows(second).getView(0, null, second).findViewById(R.id.tv_amin);
        assertEquals("审核中", state.getText().toString());
        // The state text of a row under review is coloured #1E6FD9.
        assertEquals(Color.parseColor("#1E6FD9"), state.getCurrentTextColor());

        // Clicking a tab moves the pager, and setting the pager checks the tab, so both directions
        // are tested.
        strip(admin).getChildAt(2).performClick();
        await(shows(admin, 2));
        pager(admin).setCurrentItem(0);
        await(shows(admin, 0));

        // the page's view is made again once the pager has settled on it
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                ListView list = ((FragmentAdmin) page(admin, 0)).getListView();
                return list != null && list.isShown() && rowCount(list, 2).call();
            }
        });
        awaitRequests();
        // The list is fetched again after the wait, because the page's view was remade.
        ListView first = ((FragmentAdmin) page(admin, 0)).getListView();
        scrollToEnd(first);
        // Scrolling past the last of two rows shows the end-of-list footer text. A pull then
        // resets the footer to its loading text while the rows stay at two.
        await(footerSays(first, "只有这么多啦"));
        assertEquals(View.VISIBLE, first.findViewById(R.id.ll_jiazai).getVisibility());
        assertEquals(View.VISIBLE, first.findViewById(R.id.footer_hint_textview).getVisibility());
        pull(first);
        await(footerSays(first, "正在加载"));
        assertEquals(2, rows(first).getCount());
    }

    @Test
    public void authenticationTabsListGzyYwListPerTab() throws Exception {
        login(TOKEN);
        final AuthenticationActivity auth = Robolectric.buildActivity(AuthenticationActivity.class,
                intent(AuthenticationActivity.class, "status", "2")).setup().get();
        // Status "2" opens the third tab, whose list gets two rows of its own. Switching to tab 0
        // then gives that page a list too.
        await(shows(auth, 2));
        assertEquals("已完成(2)", ((RadioButton) strip(auth).getChildAt(2)).getText().toString());
        awaitRequests();
        ListView last = ((FragmentAuthentication) page(auth, 2)).getListView();
        await(rowCount(last, 2));
        assertEquals("经营性贷款公证", rows(last).getItem(0).get("title"));
        strip(auth).getChildAt(0).performClick();
        await(shows(auth, 0));
        assertNotNull(((FragmentAuthentication) page(auth, 0)).getListView());
    }

    @Test
    public void anEmptyTabListShowsNoTabs() throws Exception {
        login(TOKEN);
        // An empty yw_status array must leave both tab strips with no buttons.
        seed().add("yw_status", new JsonArray());
        AdminActivity admin = Robolectric.buildActivity(AdminActivity.class,
                intent(AdminActivity.class, "status", "0", "is_sh", "0")).setup().get();
        AuthenticationActivity auth = Robolectric.buildActivity(AuthenticationActivity.class,
                intent(AuthenticationActivity.class, "status", "0")).setup().get();
        awaitRequests();
        assertEquals(0, strip(admin).getChildCount());
        assertEquals(0, strip(auth).getChildCount());
    }
}
