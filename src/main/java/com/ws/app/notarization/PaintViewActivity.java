/*
 * Signature screen: the user draws on the PaintView, then clears it or saves it. Saving writes the
 * drawing as a PNG into the cache directory and uploads it as the "picture" field, together with
 * the mod, action and token params. The reply is handled in onLoadStrSuccess or onLoadStrError,
 * and both close the loading dialog that save opened.
 */
package com.ws.app.notarization;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;

import com.ws.app.base.activity.CommonActivity;
import com.ws.app.base.config.Global;
import com.ws.app.http.Httpbackdata;
import com.ws.app.http.ThreadPoolUtils;
import com.ws.app.utils.dialog.DialogUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * 签名板: draws the signature, uploads it as a PNG and returns result 20 with the server's
 * "path" and "pre" of the picture.
 */
public class PaintViewActivity extends CommonActivity {
    private PaintView paint_view;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Landscape only when the caller passes "_isCrossscreen" as the string "1"; any other
        // value, or none, keeps the default orientation.
        if ("1".equals(getIntent().getStringExtra("_isCrossscreen"))) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);//横屏
        }
        setContentView(R.layout.activity_paint_view);
    }

    @Override
    protected void initView() {
        super.initView();
        paint_view = (PaintView) findViewById(R.id.paint_view);
        findViewById(R.id.btn_clear).setOnClickListener(this);
        findViewById(R.id.btn_save).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.btn_clear:
                paint_view.clear();
                break;
            case R.id.btn_save:
                // A tap without a move leaves the pad empty, so saving is refused.
                if (paint_view.isEmpty()) {
                    showLong("请先签名");
                    break;
                }
                save();
                break;
        }
    }

    private void save() {
        // The timestamp gives each save its own file in the cache directory.
        File file = new File(getCacheDir(), "sign_" + System.currentTimeMillis() + ".png");
        try {
            FileOutputStream out = new FileOutputStream(file);
            // PNG is lossless, so the quality value 100 has no effect.
            paint_view.getBitmap().compress(Bitmap.CompressFormat.PNG, 100, out);
            out.close();
        } catch (IOException e) {
            // On a write failure nothing is uploaded and the screen stays open.
            showLong("签名保存失败");
            return;
        }
        DialogUtil.showLoadingDialog(this);
        Map<String, String> params = new HashMap<String, String>();
        params.put("mod", "upload");
        params.put("action", "index");
        params.put("u_token", Global.getUtoken());
        ThreadPoolUtils.uploadImg(file, 1, mhandler, params, "picture");
    }

    @Override
    protected void onLoadStrSuccess(Httpbackdata data, int what) {
        super.onLoadStrSuccess(data, what);
        DialogUtil.stopDialog();
        Intent intent = new Intent();
        // Takes the reply's "paths" value, from data or else the top level, and returns it as the
        // extra "path"; a missing value becomes "".
        intent.putExtra("path", data.getDataMapValueByKey("paths"));
        intent.putExtra("pre", data.getDataMapValueByKey("pre"));
        // Only the success path sets a result; the error path leaves the caller with none.
        setResult(20, intent);
        finish();
    }

    @Override
    protected void onLoadStrError(String msg, int what) {
        super.onLoadStrError(msg, what);
        DialogUtil.stopDialog();
        // The screen stays open with the drawing intact, so the user can try saving again.
        showLong(msg);
    }
}
