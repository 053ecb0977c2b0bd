/*
 * Tests the album picker, the gallery of picked images and the server attachment viewer. The album
 * and gallery tests share the static Bimp.tempSelectBitmap list as the picks. setUp clears that
 * list and registers three PNG paths with DeviceMedia before every test, so the counts and indexes
 * below refer to those three images. The album tests check toggling and the nine-pick limit, the
 * gallery test follows a delete back to the upload screen's grid, and the viewer test opens at a
 * given position and pages through three remote images.
 */
package com.ws.bankgz.photograph.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.support.v4.view.ViewPager;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.ws.app.base.config.Global;
import com.ws.app.utils.editor.Bimp;
import com.ws.app.utils.editor.ImageItem;
import com.ws.bankgz.DeviceMedia;
import com.ws.bankgz.R;
import com.ws.bankgz.StandInTest;
import com.ws.bankgz.activity.UploadDataActivity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The album, the picked image and the server attachment screens.
 */
public class PhotoScreensTest extends StandInTest {

    @Before
    public void setUp() throws Exception {
        // Global is set up and user 1 logged in with a token before any screen starts, so screens
        // that read the login state find one.
        Global.init(RuntimeEnvironment.getApplication());
        Global.changeLoginUser("1");
        Global.getSpUserUtil().setCredAc("tok-zhangsan-0001");
        // tempSelectBitmap is static and outlives each test, so it is cleared first; otherwise one
        // test's picks would shift another's counts.
        Bimp.tempSelectBitmap.clear();
        DeviceMedia.install();
        for (int i = 0; i < 3; i++) {
            // Each path from DeviceMedia.png is added to DeviceMedia.images, so images.get(i) is
            // IMG_i.png for i from 0 to 2.
            DeviceMedia.images.add(DeviceMedia.png(new File(Environment.getExternalStorageDirectory(), "IMG_" + i + ".png")).getPath());
        }
    }

    /**
     * Wraps a path in an ImageItem, the form picks take in tempSelectBitmap.
     */
    private static ImageItem picked(String path) {
        ImageItem item = new ImageItem();
        item.setImagePath(path);
        return item;
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void albumShowsTheDeviceImagesAndReturnsThePicks() {
        AlbumActivity album = Robolectric.buildActivity(AlbumActivity.class).setup().get();
        GridView grid = album.findViewById(R.id.gv_album);
        assertEquals(3, grid.getAdapter().getCount());
        // The clicks on 0, 2, 2 and 2 select 0, then select 2, unselect it and select it again.
        // Two picks remain, in the order 0 then 2.
        for (int position : new int[]{0, 2, 2, 2}) {
            grid.performItemClick(null, position, position);
        }
        assertEquals("完成(2/9)", text(album, R.id.tv_album_ok));
        // The picks reach tempSelectBitmap on the done tap, and the album then finishes.
        album.findViewById(R.id.tv_album_ok).performClick();
        assertEquals(2, Bimp.tempSelectBitmap.size());
        assertEquals(DeviceMedia.images.get(2), Bimp.tempSelectBitmap.get(1).getImagePath());
        assertTrue(album.isFinishing());
    }

    @Test
    public void albumPicksNoMoreThanTheLimit() {
        // Eight picks already made leave room for one. The first click makes 9/9 and the second is
        // refused with the limit toast.
        for (int i = 0; i < 8; i++) {
            Bimp.tempSelectBitmap.add(picked(DeviceMedia.images.get(0)));
        }
        AlbumActivity album = Robolectric.buildActivity(AlbumActivity.class).setup().get();
        GridView grid = album.findViewById(R.id.gv_album);
        grid.performItemClick(null, 0, 0);
        grid.performItemClick(null, 1, 1);
        assertEquals("最多只能选择9张图片", ShadowToast.getTextOfLatestToast());
        assertEquals("完成(9/9)", text(album, R.id.tv_album_ok));
        album.findViewById(R.id.tv_album_ok).performClick();
        // 9 is the 8 prefilled plus the 1 accepted; the refused click added nothing.
        assertEquals(9, Bimp.tempSelectBitmap.size());
    }

    @Test
    public void galleryShowsThePickAndDeleteLeavesTheGridOneFewer() throws Exception {
        Intent extras = new Intent().putExtra("ywid", "1").putExtra("id", "1");
        ActivityController<UploadDataActivity> controller = Robolectric.buildActivity(UploadDataActivity.class, extras).setup();
        UploadDataActivity page = controller.get();
        // The picks are added after the upload screen's setup, and it is the later restart that
        // brings its grid up to date.
        Bimp.tempSelectBitmap.add(picked(DeviceMedia.images.get(0)));
        Bimp.tempSelectBitmap.add(picked(DeviceMedia.images.get(1)));
        final GridView picks = page.findViewById(R.id.noScrollgridview);
        // Tapping position 1 of the picks grid starts GalleryActivity. Its intent is taken from
        // the shadow and used to build the gallery.
        picks.performItemClick(null, 1, 1);
        GalleryActivity gallery = Robolectric.buildActivity(GalleryActivity.class,
                shadowOf(page).getNextStartedActivity()).setup().get();
        // The title is position plus one over the number of picks: position 1 of 2 gives 2/2.
        assertEquals("2/2", text(gallery, R.id.tv_gallery_title));
        assertNotNull(((ImageView) gallery.findViewById(R.id.iv_gallery)).getDrawable());
        // Delete removes the shown pick, the second, and closes the gallery, which leaves
        // images[0] at index 0.
        gallery.findViewById(R.id.tv_gallery_del).performClick();
        assertTrue(gallery.isFinishing());
        assertEquals(DeviceMedia.images.get(0), Bimp.tempSelectBitmap.get(0).getImagePath());
        // Going back to the upload screen through stop, restart and resume redraws its grid. With
        // one pick left, the grid is expected to hold 2 entries.
        controller.pause().stop().restart().resume();
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return picks.getChildCount() == 2;
            }
        });
        assertEquals(2, picks.getAdapter().getCount());
    }

    @Test
    public void serverAttachmentOpensAtTheTappedOneAndMovesToTheOthers() throws Exception {
        ArrayList<HashMap<String, String>> list = new ArrayList<HashMap<String, String>>();
        for (String name : new String[]{"fujian_1.png", "fujian_2.png", "avatar.png"}) {
            HashMap<String, String> row = new HashMap<String, String>();
            row.put("img", server.baseUrl() + "/files/" + name);
            list.add(row);
        }
        // The position extra is the string "1". The viewer opens on page 1, titled 2/3, which is
        // page plus one over three rows.
        Intent intent = new Intent().putExtra("arrayList", list).putExtra("position", "1");
        GVActivity viewer = Robolectric.buildActivity(GVActivity.class, intent).setup().get();
        final ViewPager pager = viewer.findViewById(R.id.vp_gv);
        assertEquals(1, pager.getCurrentItem());
        assertEquals("2/3", text(viewer, R.id.tv_gv_title));
        // The images load from the server asynchronously. With current item 1 and ViewPager's
        // default offscreen limit of one, pages 0 to 2 are all created, so three children must
        // each hold a drawable.
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                for (int i = 0; i < pager.getChildCount(); i++) {
                    if (((ImageView) pager.getChildAt(i)).getDrawable() == null) {
                        return false;
                    }
                }
                return pager.getChildCount() == 3;
            }
        });
        // Moving to page 2 updates the title to 3/3.
        pager.setCurrentItem(2);
        assertEquals("3/3", text(viewer, R.id.tv_gv_title));
    }
}
