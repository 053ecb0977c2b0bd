/*
 * Runs the video step of a notarization application: onCreate reads the "zy" extra, asks for
 * camera, audio and storage permissions and sets up one button whose role depends on the "status"
 * extra. Each onResume asks the server for the application's title and for the msg, notice and
 * maxtime texts, with the action chosen by zy. A click with status "1" fetches the recorded
 * video's URL and opens it in an outside player. Any other status opens VideoActivity with the
 * stored texts, and result code 5 from it shows a dialog that finishes this screen with result 3.
 */
package com.ws.app.notarization;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.ws.app.base.activity.CommonActivity;
import com.ws.app.base.config.Global;
import com.ws.app.http.DefaultCallBack;
import com.ws.app.http.Httpbackdata;
import com.ws.app.http.Logger;
import com.ws.app.http.ThreadPoolUtils;
import com.ws.app.utils.dialog.DialogUtil;
import com.yanzhenjie.permission.AndPermission;
import com.yanzhenjie.permission.PermissionNo;
import com.yanzhenjie.permission.PermissionYes;

import java.util.List;

public class VideoRecording extends CommonActivity {
    private static final int REQUEST_EXTERNAL_STORAGE = 1;
    /**
     * Request code for VideoActivity; onActivityResult compares against it so that only that
     * screen's result code 5 opens the dialog.
     */
    private int REQUESTCODE = 1;
    private Button bnt_video;
    /**
     * Default "0" means record mode. The label only tests for "0", but onClick only tests for "1",
     * so a value such as "2" gets the second label and still opens VideoActivity.
     */
    private String status = "0";
    private String sqlist_id;
    private TextView tv_title;
    private String msg;
    private String notice;
    private String maxTime;
    private String orderid;
    private String type;
    private String action;
    /**
     * "1" selects the getElseLookXy action in getContents and any other value selects
     * getQzOfLookXy; the value is also forwarded to VideoActivity.
     */
    private String zy = "0";
    private Button ceshi_bu;

    /**
     * 需申请的权限
     */
    private static String[] PERMISSIONS_STORAGE = {
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.CAMERA
    };

    /**
     * Passed to ThreadPoolUtils with every request; it adds nothing to the base Handler, because
     * results arrive through the DefaultCallBack methods.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
        }
    };

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_recording);
        if (getIntent().hasExtra("zy")) {
            zy = getIntent().getStringExtra("zy");
        }
        // Permissions are requested before the views are set up; the outcome is delivered to
        // getYes or getNo through request code 100.
        findPermission();
        initViews();

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, including the return from VideoActivity or from the settings
        // screen, so title, msg, notice and maxTime are fetched again each time.
        getContents();
    }

    public void findPermission() {
        // Request code 100 links this request to the @PermissionYes(100) and @PermissionNo(100)
        // handlers below; callback(this) is where AndPermission looks for them.
        AndPermission.with(this)
                .requestCode(100)
                .permission(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                .callback(this)
                .send();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @PermissionYes(100)
    private void getYes(List<String> grantedPermissions) {
    }

    /**
     * Does something only when a denied permission can no longer be asked for by the system
     * dialog; then it shows a toast and the library's settings dialog. A plain denial leaves the
     * screen unchanged.
     */
    @PermissionNo(100)
    private void getNo(List<String> deniedPermissions) {
        Logger.e("zzzzzzzzzzzzzzzzzzzzz","eeeeeeeeeeeeeeeee");
        if (AndPermission.hasAlwaysDeniedPermission(this, deniedPermissions)) {
            showLong("请设置权限");
            Logger.e("zzzzzzzzzzzzzzzzzzzzz","rrrrrrrrrrrrrrrrrrrr");
            AndPermission.defaultSettingDialog(this, 1).show();
        }
    }


    /**
     * Uses the action getContents picked for zy, and the sqlist_id field.
     */
    private void getContent() {
        DialogUtil.showLoadingDialog(VideoRecording.this);
        String[] keys = new String[]{"mod", "action", "u_token", "id"};
        // Same four keys as getContents, but the id comes from the sqlist_id field copied in
        // initViews, and action is whatever the last getContents call chose from zy.
        String[] vals = new String[]{"mysqlist", action, Global.getUtoken(), sqlist_id};
        String url = "https://notary.example/api.php/";
        ThreadPoolUtils.getStrFromServer(url, keys, vals, mHandler, new DefaultCallBack() {
            @Override
            public void loadSuccess(Httpbackdata data) {
                DialogUtil.stopDialog();
                renderView(data.getDataMap());
                // The "url" value goes into an ACTION_VIEW intent typed video/mp4, so the system
                // picks an installed video player to show it.
                Uri uri = Uri.parse(data.getDataMapValueByKey("url"));//调用系统自带的播放器
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setDataAndType(uri, "video/mp4");
                startActivity(intent);
            }

            @Override
            public void loadError(String error) {
                DialogUtil.stopDialog();
                showLong(error);
            }
        });
    }

    public void getContents() {
        if (zy.equals("1")) {
            action = "getElseLookXy";
        } else {
            action = "getQzOfLookXy";
        }

        String[] keys = new String[]{"mod", "action", "u_token", "id"};
        // Reads sqlist_id straight from the intent, so this works the same whether or not
        // initViews has copied it yet.
        String[] vals = new String[]{"mysqlist", action, Global.getUtoken(), getIntent().getStringExtra("sqlist_id")};
        String url = "https://notary.example/api.php/";
        ThreadPoolUtils.getStrFromServer(url, keys, vals, mHandler, new DefaultCallBack() {
            @Override
            public void loadSuccess(Httpbackdata data) {
                msg = data.getDataMapValueByKey("msg");
                notice = data.getDataMapValueByKey("notice");
                maxTime = data.getDataMapValueByKey("maxtime");
                String sq_sub = data.getDataMapValueByKey("sq_sub");
                // Only the title is shown; msg, notice and maxTime are kept for onClick, which
                // leaves them null in the VideoActivity extras if the click comes before this
                // callback.
                tv_title.setText(sq_sub);
            }

            @Override
            public void loadError(String error) {
                showLong(error);
            }
        });
    }

    private void initViews() {
        tv_title = (TextView) findViewById(R.id.tv_title);

        if (getIntent().hasExtra("status")) {
            status = getIntent().getStringExtra("status");
        }
        if (getIntent().hasExtra("sqlist_id")) {
            sqlist_id = getIntent().getStringExtra("sqlist_id");
        }

        bnt_video = (Button) findViewById(R.id.bnt_video);
        bnt_video.setOnClickListener(this);
        // Exactly "0" gives the record label; any other status, including null from an empty
        // extra, gives the view label.
        if ("0".equals(status))
            bnt_video.setText("录制视频");
        else
            bnt_video.setText("查看视频");
    }

    /**
     * 判断权限
     */
    public void verifyStoragePermissions() {
        try {
            // Checks CAMERA alone, yet a missing CAMERA grant requests all three entries of
            // PERMISSIONS_STORAGE under code 1.
            int permission = ActivityCompat.checkSelfPermission(this, Manifest.permission.CAMERA);
            if (permission != PackageManager.PERMISSION_GRANTED) {
                // 没有相机权限，去申请权限，会弹出对话框
                showLong("须开区权限，才可录制视频");
                ActivityCompat.requestPermissions(this, PERMISSIONS_STORAGE, REQUEST_EXTERNAL_STORAGE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.bnt_video:
                // Status "1" means a video already exists and is played; every other value goes to
                // the recording screen.
                if (status.equals("1")) {
                    getContent();
                } else {
                    Intent intent = new Intent();
                    intent.setClass(VideoRecording.this, VideoActivity.class);
                    intent.putExtra("status", status);
                    intent.putExtra("sqlist_id", sqlist_id);
                    intent.putExtra("notice", notice);
                    intent.putExtra("msg", msg);
                    intent.putExtra("maxtime", maxTime);
                    intent.putExtra("zy", zy);
                    startActivityForResult(intent, REQUESTCODE);
                }
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Only result code 5 from VideoActivity shows the dialog; other results leave the screen
        // open, and onResume refreshes the texts.
        if (requestCode == REQUESTCODE && resultCode == 5) {
            String msgs = intent.getStringExtra("msgs");
            showdialog(msgs);
        }
    }

    public void showdialog(String msgs) {
        AlertDialog.Builder dialog = new AlertDialog.Builder(VideoRecording.this);
        dialog.setTitle("提示");
        dialog.setMessage(msgs);
        dialog.setInverseBackgroundForced(true);
        dialog.setNegativeButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Copies the caller's "step" extra into "_step" on the launching intent and
                // returns it with result code 3, so the caller can tell which step finished.
                Intent intent = getIntent().putExtra("_step", getIntent().getStringExtra("step"));
                setResult(3, intent);
                finish();
            }
        });
        AlertDialog ad = dialog.create();
        ad.show();
    }
}
