/*
 * Image picker screen. onCreate queries MediaStore for the file paths of all external images,
 * newest first, shows them as ImageItems in a grid, and tracks taps in a local picked list. The
 * limit counts both the images already in Bimp.tempSelectBitmap and the current picks, and the
 * counter label shows that sum. Only the done button copies the picks into the shared list;
 * leaving any other way drops them.
 */
package com.ws.bankgz.photograph.activity;

import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.ws.app.base.activity.CommonActivity;
import com.ws.app.utils.editor.Bimp;
import com.ws.app.utils.editor.ImageItem;
import com.ws.app.utils.editor.PublicWay;
import com.ws.bankgz.R;

import java.util.ArrayList;

/**
 * The device's images (MediaStore's external images, newest first) in a grid. Taps pick and unpick
 * them while the selection stays within PublicWay.getNum(); "完成" adds the picks to
 * Bimp.tempSelectBitmap.
 */
public class AlbumActivity extends CommonActivity {
    /**
     * Every image found, in query order; grid positions index into this list.
     */
    private final ArrayList<ImageItem> images = new ArrayList<ImageItem>();
    /**
     * Picks in tap order, kept apart from the shared list until done, so going back discards them.
     */
    private final ArrayList<ImageItem> picked = new ArrayList<ImageItem>();
    private BaseAdapter adapter;
    private TextView tv_ok;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_album);
        // Only the DATA column, the file path, is requested, so cursor.getString(0) is that path.
        Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.Media.DATA}, null, null,
                MediaStore.Images.Media.DATE_ADDED + " DESC");
        // query can return null, for example when the provider is unavailable; the grid is then
        // empty.
        if (cursor != null) {
            while (cursor.moveToNext()) {
                ImageItem item = new ImageItem();
                item.setImagePath(cursor.getString(0));
                images.add(item);
            }
            cursor.close();
        }
        tv_ok = (TextView) findViewById(R.id.tv_album_ok);
        tv_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Adds the picks in tap order after any earlier selection.
                Bimp.tempSelectBitmap.addAll(picked);
                finish();
            }
        });
        findViewById(R.id.tv_album_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        GridView grid = (GridView) findViewById(R.id.gv_album);
        adapter = new BaseAdapter() {
            public int getCount() {
                return images.size();
            }

            public Object getItem(int position) {
                return images.get(position);
            }

            public long getItemId(int position) {
                return position;
            }

            public View getView(int position, View convertView, ViewGroup parent) {
                if (convertView == null) {
                    convertView = getLayoutInflater().inflate(R.layout.item_published_grida, parent, false);
                }
                ImageItem item = images.get(position);
                ((ImageView) convertView.findViewById(R.id.item_grida_image)).setImageBitmap(item.getBitmap());
                convertView.findViewById(R.id.iv_touming)
                        .setVisibility(picked.contains(item) ? View.VISIBLE : View.GONE);
                return convertView;
            }
        };
        grid.setAdapter(adapter);
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ImageItem item = images.get(position);
                // A tap on a picked image always unpicks it, even when the limit is reached.
                if (picked.contains(item)) {
                    picked.remove(item);
                } else if (Bimp.tempSelectBitmap.size() + picked.size() >= PublicWay.getNum()) {
                    showLong("最多只能选择" + PublicWay.getNum() + "张图片");
                } else {
                    picked.add(item);
                }
                showCount();
            }
        });
        // The first label, for example "完成(0/9)" when nothing is selected yet.
        showCount();
    }

    /**
     * Refreshes the label and redraws the grid, so the overlays match picked.
     */
    private void showCount() {
        tv_ok.setText("完成(" + (Bimp.tempSelectBitmap.size() + picked.size()) + "/" + PublicWay.getNum() + ")");
        adapter.notifyDataSetChanged();
    }
}
