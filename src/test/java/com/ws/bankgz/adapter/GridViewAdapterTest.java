/*
 * Builds two rows whose "img" points at files on the inherited test server, sets them through
 * GridViewAdapter on a GridView in a bare activity, and checks the adapter count and that each
 * laid-out cell's image view ends up holding a drawable.
 */
package com.ws.bankgz.adapter;

import android.app.Activity;
import android.widget.GridView;
import android.widget.ImageView;

import com.ws.bankgz.R;
import com.ws.bankgz.StandInTest;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;

/**
 * GridViewAdapter shows the image at each row's "img"; no screen uses it, so it is set on
 * a GridView of a plain activity.
 */
public class GridViewAdapterTest extends StandInTest {

    @Test
    public void gridShowsTheImageOfEachRow() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        final GridView grid = new GridView(activity);
        activity.setContentView(grid);
        ArrayList<HashMap<String, String>> rows = new ArrayList<HashMap<String, String>>();
        for (String name : new String[]{"fujian_1.png", "fujian_2.png"}) {
            HashMap<String, String> row = new HashMap<String, String>();
            // Each URL is built on the inherited server's base, so the images are fetched from its
            // /files/ path.
            row.put("img", server.baseUrl() + "/files/" + name);
            rows.add(row);
        }
        grid.setAdapter(new GridViewAdapter(activity, rows));
        assertEquals(2, grid.getAdapter().getCount());
        // The images load asynchronously, so the condition is handed to await and retried until
        // both children exist and both item_grida_image views hold a drawable. Checked once right
        // after setAdapter, it would find no children or empty images.
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return grid.getChildCount() == 2
                        && ((ImageView) grid.getChildAt(0).findViewById(R.id.item_grida_image)).getDrawable() != null
                        && ((ImageView) grid.getChildAt(1).findViewById(R.id.item_grida_image)).getDrawable() != null;
            }
        });
    }
}
