/*
 * Shows a list of server images in a ViewPager, one full-size ImageView per page, and keeps an
 * "n/total" title in step with the current page. The list arrives once, in onCreate, as the
 * serializable "arrayList" extra. The adapter and the page listener both close over that same
 * list, so its size must not change while the screen is open. The "position" extra chooses the
 * first page shown.
 */
package com.ws.bankgz.photograph.activity;

import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ws.app.base.activity.CommonActivity;
import com.ws.app.http.ThreadPoolUtils;
import com.ws.bankgz.R;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The server's attachments ("arrayList" extra, each row's "img"), full size, one a page, opened
 * at the "position" extra.
 */
public class GVActivity extends CommonActivity {

    @Override
    @SuppressWarnings("unchecked")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gv);
        // The cast is unchecked, so nothing here verifies the extra's type. Each row is read only
        // through its "img" key when its page is built.
        final ArrayList<HashMap<String, String>> list =
                (ArrayList<HashMap<String, String>>) getIntent().getSerializableExtra("arrayList");
        final TextView title = (TextView) findViewById(R.id.tv_gv_title);
        findViewById(R.id.tv_gv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        ViewPager pager = (ViewPager) findViewById(R.id.vp_gv);
        pager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return list.size();
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }

            // Pages are built on demand and removed again in destroyItem, so only the pages the
            // pager keeps nearby hold an ImageView. Each newly built page starts its own image
            // download.
            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                ImageView iv = new ImageView(GVActivity.this);
                ThreadPoolUtils.getImgFromServer(list.get(position).get("img"), iv);
                container.addView(iv);
                return iv;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }
        });
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // The title is 1-based, so page index 0 of 5 reads "1/5".
                title.setText((position + 1) + "/" + list.size());
            }
        });
        // The extra is a decimal string, not an int, and parseInt throws on anything else. When
        // position is 0 the pager is already on that page and no selection event fires, so the
        // title is set directly below.
        int position = Integer.parseInt(getIntent().getStringExtra("position"));
        pager.setCurrentItem(position);
        title.setText((position + 1) + "/" + list.size());
    }
}
