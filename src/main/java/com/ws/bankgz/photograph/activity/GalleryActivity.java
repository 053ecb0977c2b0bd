/*
 * Shows one image from the shared Bimp.tempSelectBitmap selection at full size, with an "n/total"
 * title. The delete control removes that entry from the shared selection and closes the screen, so
 * the change is visible to any other code that reads Bimp.tempSelectBitmap.
 */
package com.ws.bankgz.photograph.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ws.app.base.activity.CommonActivity;
import com.ws.app.utils.editor.Bimp;
import com.ws.bankgz.R;

/**
 * The picked image at the "ID" extra, full size; "删除" takes it out of the selection.
 */
public class GalleryActivity extends CommonActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gallery);
        // The index defaults to 0 when the extra is missing. It must lie inside the selection,
        // because the get(index) call below has no guard.
        final int index = getIntent().getIntExtra("ID", 0);
        ((TextView) findViewById(R.id.tv_gallery_title)).setText((index + 1) + "/" + Bimp.tempSelectBitmap.size());
        ((ImageView) findViewById(R.id.iv_gallery)).setImageBitmap(Bimp.tempSelectBitmap.get(index).getBitmap());
        findViewById(R.id.tv_gallery_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        findViewById(R.id.tv_gallery_del).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bimp.tempSelectBitmap.remove(index);
                finish();
            }
        });
    }
}
