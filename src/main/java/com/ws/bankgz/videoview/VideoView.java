/*
 * Plays a video from the launching intent's extras, passing its text, title, image and link to the
 * custom video view, and warns with a toast when media volume is low.
 */
package com.ws.bankgz.videoview;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.media.AudioManager;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.widget.Toast;

import com.ws.bankgz.R;

public class VideoView extends Activity {

	private AudioManager audioManager = null;
	private SimpleVideoView video;
	private String videoPath;
	

	@SuppressLint("NewApi")
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_videoview);
		video = (SimpleVideoView) findViewById(R.id.video);
		// The text extra is parsed as HTML and then flattened to a plain string, so markup tags
		// are stripped.
		video.settext(String.valueOf(Html.fromHtml(getIntent().getStringExtra("text"))));
		video.settv_center(getIntent().getStringExtra("title"));
		video.setimag(getIntent().getStringExtra("img"));
		videoPath = getIntent().getStringExtra("link");
		MediaMetadataRetriever media = new MediaMetadataRetriever();
		video.setVideoUri(Uri.parse(videoPath));
		audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		int max = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		int current = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
		// Integer division sets the threshold: with max 15 it is 5, so volumes 0 to 4 show the
		// warning.
		if (current < max / 3) {
			Toast.makeText(VideoView.this, "手机音量较小，请提高音量", Toast.LENGTH_LONG)
					.show();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Suspends the video view that was set up in onCreate.
		video.suspend();
	}
}
