/*
 * Follows the home grid's eighth cell into VideoListActivity, which lists a business's videos, and
 * then follows a row into the player. Each row shows a title and points its VideoView at a file
 * under /files/. Tapping a row starts the player with the link, cover image, title and HTML text
 * as extras.
 */
package com.ws.bankgz.activity;

import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.VideoView;

import com.ws.app.base.config.Global;
import com.ws.bankgz.R;
import com.ws.bankgz.StandInTest;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * The video list of a business from gz_yw_list/VideoInfo, opened from the home grid.
 */
public class VideoListJobTest extends StandInTest {

    @Test
    public void homeOpensTheVideoListWhoseRowOpensThePlayer() throws Exception {
        Global.init(RuntimeEnvironment.getApplication());
        Global.changeLoginUser("1");
        Global.getSpUserUtil().setCredAc("tok-zhangsan-0001");
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        final GridView grid = home.findViewById(R.id.gv_view);
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Cell 7 exists only once the grid has more than seven cells, so the wait checks
                // the count before the tap.
                return grid.getAdapter() != null && grid.getAdapter().getCount() > 7;
            }
        });
        grid.getAdapter().getView(7, null, grid).performClick();
        Intent link = shadowOf(home).getNextStartedActivity();

        // The list is built from the intent home started, so it receives whatever extras home put
        // there.
        VideoListActivity list = Robolectric.buildActivity(VideoListActivity.class, link).setup().get();
        final ListView lv = list.findViewById(R.id.lv_video);
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return lv.getAdapter() != null;
            }
        });
        assertEquals(2, lv.getAdapter().getCount());
        View row = lv.getAdapter().getView(1, null, lv);
        assertEquals("视频录制操作指引", ((TextView) row.findViewById(R.id.item_tv_video)).getText().toString());
        // Expected addresses are built from the server's base URL; row 1 is the second video.
        String files = server.baseUrl() + "/files/";
        assertEquals(files + "video_2.mp4", shadowOf((VideoView) row.findViewById(R.id.item_vv_video)).getVideoURIString());

        shadowOf(lv).performItemClick(1);
        Intent play = shadowOf(list).getNextStartedActivity();
        // The player is compared by class name; it is com.ws.bankgz.videoview.VideoView, not
        // android.widget.VideoView.
        assertEquals("com.ws.bankgz.videoview.VideoView", play.getComponent().getClassName());
        assertEquals(files + "video_2.mp4", play.getStringExtra("link"));
        assertEquals(files + "video_cover.png", play.getStringExtra("img"));
        assertEquals("视频录制操作指引", play.getStringExtra("title"));
        assertEquals("<p>请在光线充足处正对镜头，按提示朗读。</p>", play.getStringExtra("text"));
    }
}
