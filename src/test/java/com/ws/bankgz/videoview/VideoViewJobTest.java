/*
 * Opens the VideoView screen with the extras a list row sends (video link, cover image, title and
 * HTML text), all pointing at the test server. The first test checks the shown title and text, the
 * cover loading, the video URI, play on tap and suspend on destroy. The second checks the
 * low-volume warning threshold against the music stream's maximum volume.
 */
package com.ws.bankgz.videoview;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ws.bankgz.R;
import com.ws.bankgz.StandInTest;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVideoView;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * The player shows what the list row sends, plays on tap, and warns of a low volume.
 */
public class VideoViewJobTest extends StandInTest {

    private Intent row() {
        String files = server.baseUrl() + "/files/";
        // text carries HTML, which the screen shows without its tags; the test compares it after
        // trim.
        return new Intent(RuntimeEnvironment.getApplication(), VideoView.class)
                .putExtra("link", files + "video_1.mp4").putExtra("img", files + "video_cover.png")
                .putExtra("title", "抵押贷款公证办理须知").putExtra("text", "<p>办理前请备好身份证。</p>");
    }

    @Test
    public void playerShowsTheVideoOfTheRowAndPlaysIt() throws Exception {
        AudioManager audio = (AudioManager) RuntimeEnvironment.getApplication().getSystemService(Context.AUDIO_SERVICE);
        // The volume is set to maximum first, so the low-volume toast cannot appear and the null
        // toast check below holds.
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC), 0);
        ActivityController<VideoView> c = Robolectric.buildActivity(VideoView.class, row()).setup();
        VideoView player = c.get();
        assertEquals("抵押贷款公证办理须知", ((TextView) player.findViewById(R.id.svv_title)).getText().toString());
        assertEquals("办理前请备好身份证。", ((TextView) player.findViewById(R.id.svv_text)).getText().toString().trim());
        final ImageView cover = player.findViewById(R.id.svv_cover);
        // The cover loads from the server asynchronously, so the check waits for its drawable.
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return cover.getDrawable() != null;
            }
        });
        ShadowVideoView video = shadowOf((android.widget.VideoView) player.findViewById(R.id.svv_video));
        assertEquals(server.baseUrl() + "/files/video_1.mp4", video.getVideoURIString());
        assertNull(ShadowToast.getTextOfLatestToast());

        player.findViewById(R.id.svv_play).performClick();
        // The play tap starts the video and hides the cover.
        assertEquals(ShadowVideoView.START, video.getCurrentVideoState());
        assertEquals(View.GONE, cover.getVisibility());
        c.pause().stop().destroy();
        // Destroying the screen leaves the video suspended.
        assertEquals(ShadowVideoView.SUSPEND, video.getCurrentVideoState());
    }

    @Test
    public void volumeUnderAThirdOfTheMaximumIsWarnedOf() {
        AudioManager audio = (AudioManager) RuntimeEnvironment.getApplication().getSystemService(Context.AUDIO_SERVICE);
        int max = audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        // With a maximum of 15, for example, max / 3 is 5. Volume 5 gets no toast and volume 4
        // does, so the warning is only for volumes below max / 3 in integer division.
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, max / 3, 0);
        Robolectric.buildActivity(VideoView.class, row()).setup();
        assertNull(ShadowToast.getTextOfLatestToast());

        audio.setStreamVolume(AudioManager.STREAM_MUSIC, max / 3 - 1, 0);
        Robolectric.buildActivity(VideoView.class, row()).setup();
        assertEquals("手机音量较小，请提高音量", ShadowToast.getTextOfLatestToast());
    }
}
