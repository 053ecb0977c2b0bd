/*
 * A HorizontalScrollView that, on every scroll, shows or hides optional left and right arrow
 * images depending on whether content lies beyond each edge. setSomeParam must be called first,
 * with the content view and an Activity that supplies the screen width. Until then, scrolling only
 * moves the content.
 */
package com.ws.bankgz.view;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;

/**
 * The tab strip's scroll view: shows the left and right arrows, where given, while there is more
 * strip to scroll to on that side.
 */
public class SyncHorizontalScrollView extends HorizontalScrollView {
    private View view;
    private ImageView leftImage;
    private ImageView rightImage;
    private int windowWidth = 0;

    public SyncHorizontalScrollView(Context context) {
        super(context);
    }

    public SyncHorizontalScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * @param view the view holding the strip, measured against the screen width
     */
    public void setSomeParam(View view, ImageView leftImage, ImageView rightImage, Activity context) {
        this.view = view;
        this.leftImage = leftImage;
        this.rightImage = rightImage;
        DisplayMetrics dm = new DisplayMetrics();
        context.getWindowManager().getDefaultDisplay().getMetrics(dm);
        // The screen width, not this view's own width, is the visible extent that the right arrow
        // is measured against.
        windowWidth = dm.widthPixels;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (view == null) {
            return;
        }
        if (leftImage != null) {
            leftImage.setVisibility(l > 0 ? View.VISIBLE : View.GONE);
        }
        if (rightImage != null) {
            // The right arrow shows while the content past the scroll offset is wider than the
            // screen. For example, with width 1500, screen 1080 and l 300, 1200 > 1080, so it is
            // shown; at l 420 the value is exactly 1080, so it is hidden.
            rightImage.setVisibility(view.getWidth() - l > windowWidth ? View.VISIBLE : View.GONE);
        }
    }
}
