/*
 * Watches global layout passes on the activity's decor view and subtracts the bottom of the
 * visible frame from the screen height to infer the keyboard height. onCreate registers the
 * watcher and must run once the window exists; onDestory removes it. The listener is called only
 * when the inferred height changes.
 */
package com.ws.bankgz.bean;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;

/**
 * Tells its listener when the soft keyboard opens or closes, from the change of the window's
 * visible height.
 */
public class KeyBoardHelper {
    public interface OnKeyBoardStatusChangeListener {
        void OnKeyBoardPop(int keyBoardheight);

        void OnKeyBoardClose(int oldKeyBoardheight);
    }

    private final Activity activity;
    private OnKeyBoardStatusChangeListener listener;
    /**
     * Screen height in pixels, read once in onCreate.
     */
    private int screenHeight;
    /**
     * The last reported keyboard height, 0 while closed; used to skip unchanged layouts and to
     * pass the old height on close.
     */
    private int keyBoardHeight;

    public KeyBoardHelper(Activity activity) {
        this.activity = activity;
    }

    private final ViewTreeObserver.OnGlobalLayoutListener layoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
        @Override
        public void onGlobalLayout() {
            Rect visible = new Rect();
            decor().getWindowVisibleDisplayFrame(visible);
            // a bar at the bottom also hides a little; a keyboard takes more than a quarter
            int height = screenHeight - visible.bottom;
            // Heights up to a quarter of the screen count as 0. On a 2000 px screen, a 120 px bar
            // gives 0 and a 700 px keyboard gives 700.
            height = height > screenHeight / 4 ? height : 0;
            // Without a listener keyBoardHeight is not updated either. A change while open, such
            // as 700 to 800, calls OnKeyBoardPop again.
            if (listener == null || height == keyBoardHeight) {
                return;
            }
            if (height > 0) {
                listener.OnKeyBoardPop(height);
            } else {
                listener.OnKeyBoardClose(keyBoardHeight);
            }
            keyBoardHeight = height;
        }
    };

    private View decor() {
        return activity.getWindow().getDecorView();
    }

    public void onCreate() {
        screenHeight = activity.getResources().getDisplayMetrics().heightPixels;
        decor().getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
    }

    public void onDestory() {
        decor().getViewTreeObserver().removeOnGlobalLayoutListener(layoutListener);
    }

    public void setOnKeyBoardStatusChangeListener(OnKeyBoardStatusChangeListener listener) {
        this.listener = listener;
    }
}
