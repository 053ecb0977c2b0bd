/*
 * Shows a list of videos for one business id and opens a player for the tapped row. onCreate reads
 * the "ywid" extra and finds the list view. onResume then runs initData, so the list is fetched
 * again each time the screen comes back to the front. initData posts the request behind a loading
 * dialog. On success it builds a VideolistAdapter from the returned rows and installs it; on error
 * it closes the dialog and shows the message.
 */
package com.ws.bankgz.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.ws.app.base.activity.CommonActivity;
import com.ws.app.base.config.Global;
import com.ws.app.http.DefaultCallBack;
import com.ws.app.http.Httpbackdata;
import com.ws.app.http.ThreadPoolUtils;
import com.ws.app.utils.dialog.DialogUtil;
import com.ws.bankgz.R;
import com.ws.bankgz.adapter.VideolistAdapter;
import com.ws.bankgz.videoview.VideoView;

public class VideoListActivity extends CommonActivity {

    /**
     * Stays null when the intent has no "ywid" extra; in that case null is the last entry of the
     * vals array sent with the request.
     */
    private String ywids;
    private ListView lv_video;
    private VideolistAdapter videolistAdapter;

    @Override
    protected void onCreate(@Nullable final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_listvideo);
        if (getIntent().hasExtra("ywid")) {
            ywids = getIntent().getStringExtra("ywid");
        }
        // lv_video must be found here, before onResume starts initData, because both load
        // callbacks write into it.
        initViews();
    }

    //初始化view
    private void initViews() {
        lv_video = findViewById(R.id.lv_video);

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Loading here rather than in onCreate reloads the rows on every return to this screen,
        // for example after the player closes, and each load replaces the adapter.
        initData();
    }

    private void initData() {
        DialogUtil.showLoadingDialog(this);
        // keys and vals are parallel arrays matched by index: index 0 pairs "mod" with
        // "gz_yw_list", and index 3 pairs "ywid" with ywids.
        String[] keys = new String[]{"mod", "action", "u_token", "ywid"};
        String[] vals = new String[]{"gz_yw_list", "VideoInfo", Global.getUtoken(), ywids};
        ThreadPoolUtils.getStrFromServer("https://service.example/api.php/", keys, vals, mhandler, new DefaultCallBack() {
            @Override
            public void loadSuccess(Httpbackdata data) {
                // Both callbacks close the loading dialog first, so it is dismissed whichever way
                // the request ends.
                DialogUtil.stopDialog2();
                // A new adapter is built on each load instead of refreshing the old one, so
                // getItem in the click listener reads the rows of the latest response.
                videolistAdapter = new VideolistAdapter(VideoListActivity.this, data.getDataListArray());
                lv_video.setAdapter(videolistAdapter);
                // Clicks are wired only after a successful load. Each click passes the row's link,
                // text, img and title values to the player.
                lv_video.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                        //跳转播放页面
                        startActivity(new Intent(VideoListActivity.this, VideoView.class)
                                .putExtra("link", videolistAdapter.getItem(i).get("link"))
                                .putExtra("text", videolistAdapter.getItem(i).get("text"))
                                .putExtra("img", videolistAdapter.getItem(i).get("img"))
                                .putExtra("title", videolistAdapter.getItem(i).get("title")));
                    }
                });
            }

            @Override
            public void loadError(String error) {
                DialogUtil.stopDialog2();
                showLong(error);
            }
        });
    }
}
