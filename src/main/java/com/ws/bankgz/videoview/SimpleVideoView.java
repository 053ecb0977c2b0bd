/*
 * A compound view that inflates simple_video_view into itself and wires together a title, a cover
 * image, a play button, a VideoView and a description. The setters fill each part, and setVideoUri
 * must supply a source before play is pressed. Pressing play hides the cover and the button and
 * starts playback. When the video ends, only the play button comes back; the cover stays hidden.
 */
package com.ws.bankgz.videoview;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ws.app.http.ThreadPoolUtils;
import com.ws.bankgz.R;

/**
 * The player of activity_videoview: a title bar, the video under its cover picture with a play
 * control, and the description below.
 */
public class SimpleVideoView extends LinearLayout implements View.OnClickListener, MediaPlayer.OnCompletionListener {
    private final TextView tv_center;
    private final android.widget.VideoView videoView;
    private final ImageView imag;
    private final Button play;
    private final TextView text;

    public SimpleVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        // The inflated children are attached to this layout itself, which is why the findViewById
        // calls below can find them.
        LayoutInflater.from(context).inflate(R.layout.simple_video_view, this);
        tv_center = (TextView) findViewById(R.id.svv_title);
        videoView = (android.widget.VideoView) findViewById(R.id.svv_video);
        imag = (ImageView) findViewById(R.id.svv_cover);
        play = (Button) findViewById(R.id.svv_play);
        text = (TextView) findViewById(R.id.svv_text);
        play.setOnClickListener(this);
        videoView.setOnCompletionListener(this);
    }

    public void settv_center(String title) {
        tv_center.setText(title);
    }

    public void settext(String description) {
        text.setText(description);
    }

    /** Loads the cover picture from its URL. */
    public void setimag(String url) {
        ThreadPoolUtils.getImgFromServer(url, imag);
    }

    public void setVideoUri(Uri uri) {
        videoView.setVideoURI(uri);
    }

    /** Play hides the cover and the control and starts the video. */
    @Override
    public void onClick(View v) {
        imag.setVisibility(GONE);
        play.setVisibility(GONE);
        videoView.start();
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        // Only the play control is shown again; the cover stays gone.
        play.setVisibility(VISIBLE);
    }

    public void suspend() {
        // Passes straight through to VideoView.suspend, which releases the media player.
        videoView.suspend();
    }
}
