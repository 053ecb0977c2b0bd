/*
 * A drawing view that collects finger strokes into a single Path and repaints it over white on
 * every invalidate. Touch events extend the path. clear resets it. getBitmap renders the current
 * drawing by running draw onto an off-screen canvas. An empty flag records whether any line has
 * been drawn yet.
 */
package com.ws.app.notarization;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * The signature pad: finger strokes draw black lines on white.
 */
public class PaintView extends View {
    private final Path path = new Path();
    private final Paint paint = new Paint();
    /**
     * Turns false only when a move adds a line, so a tap alone still counts as empty; clear sets
     * it back to true.
     */
    private boolean empty = true;

    public PaintView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setAntiAlias(true);
        paint.setColor(Color.BLACK);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setStrokeWidth(8);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawColor(Color.WHITE);
        canvas.drawPath(path, paint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Each touch-down starts a new subpath, so separate strokes are not joined to each
                // other.
                path.moveTo(event.getX(), event.getY());
                break;
            case MotionEvent.ACTION_MOVE:
                path.lineTo(event.getX(), event.getY());
                empty = false;
                break;
            default:
                // Up, cancel and other actions are consumed without a redraw; returning true keeps
                // the rest of the gesture coming to this view.
                return true;
        }
        invalidate();
        return true;
    }

    public void clear() {
        path.reset();
        empty = true;
        invalidate();
    }

    public boolean isEmpty() {
        return empty;
    }

    /** The strokes drawn so far, as a picture the size of the pad. */
    public Bitmap getBitmap() {
        // Needs a laid-out view, because createBitmap throws for a width or height of zero.
        Bitmap bitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
        // draw runs onDraw, so the picture has the white background rather than transparency.
        draw(new Canvas(bitmap));
        return bitmap;
    }
}
