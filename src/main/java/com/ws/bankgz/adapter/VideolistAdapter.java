/*
 * Binds a list of string maps to list rows. Each row shows the map's "title" in a text view and
 * gives its "link", parsed as a URI, to a video view. getView inflates a new row view on every
 * call and stores a holder of its child views as the row's tag. A separate helper opens a video
 * URL with MediaMetadataRetriever and returns its frame at time zero as a bitmap.
 */
package com.ws.bankgz.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.VideoView;

import com.ws.bankgz.R;

import java.util.HashMap;
import java.util.List;

public class VideolistAdapter extends BaseAdapter {
    private final Context mContext;
    private final List<HashMap<String, String>> mList;

    public Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
        }
    };
    MediaMetadataRetriever mmr = new MediaMetadataRetriever();

    /**
     * Keeps the caller's list itself, not a copy. getCount, getItem and getView all read from it,
     * so any change the caller makes to that list shows up on the next redraw.
     */
    public VideolistAdapter(Context context, List<HashMap<String, String>> list) {
        this.mContext = context;
        this.mList = list;
    }


    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public HashMap<String, String> getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row position doubles as its id, so ids are not stable if the list is reordered.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // With a null parent, the row root's layout parameters are not resolved against the list,
        // so the root's own width and height attributes are not applied.
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_video, null);
        ViewHolder viewholder = new ViewHolder();
        viewholder.item_vv_video = (VideoView) view.findViewById(R.id.item_vv_video);
        viewholder.item_tv_video = (TextView) view.findViewById(R.id.item_tv_video);
        viewholder.item_iv_video1 = (ImageView) view.findViewById(R.id.item_iv_video1);
        viewholder.item_iv_video = (ImageView) view.findViewById(R.id.item_iv_video);
        view.setTag(viewholder);
        final HashMap<String, String> hashMap = mList.get(position);
        viewholder.item_tv_video.setText(hashMap.get("title"));

        // Every item map needs a "link" entry here. This only sets the video source, and nothing
        // in this adapter starts playback.
        viewholder.item_vv_video.setVideoURI(Uri.parse(hashMap.get("link")));
        return view;
    }

    class ViewHolder {
        VideoView item_vv_video;
        ImageView item_iv_video1;
        ImageView item_iv_video;
        TextView item_tv_video;
        RelativeLayout item_rl_video;

    }

    /**
     * Opens the URL with an empty header map and asks for the frame at 0 microseconds. If
     * setDataSource rejects the URL with IllegalArgumentException, the stack trace is printed and
     * null is returned.
     */
    private Bitmap createVideoThumbnail(String url) {
        Bitmap bitmap = null;
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(url, new HashMap());
            bitmap = retriever.getFrameAtTime(0);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } finally {
            // Release sits in finally so the retriever is freed on both success and failure. A
            // failure while releasing is only printed, so an extracted bitmap is still returned.
            try {
                retriever.release();
            } catch (RuntimeException | java.io.IOException ex) { // release() declares IOException from API 29
                ex.printStackTrace();
            }
        }
        return bitmap;
    }
}
