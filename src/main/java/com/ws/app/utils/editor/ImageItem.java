/*
 * A picked image: a file path plus a bitmap that getBitmap decodes from the path on first use and
 * then caches.
 */
package com.ws.app.utils.editor;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/**
 * A picked image: its file path and the bitmap shown for it, decoded from the file on first use
 * when none was set.
 */
public class ImageItem {
    /** Longest side, in pixels, of a bitmap decoded here. */
    private static final int MAX_SIDE = 1000;

    private String imagePath;
    private Bitmap bitmap;

    public String getImagePath() {
        return imagePath;
    }

    public void setImagePath(String imagePath) {
        this.imagePath = imagePath;
    }

    public Bitmap getBitmap() {
        if (bitmap == null && imagePath != null) {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            // The first pass reads only the size into outWidth and outHeight, without allocating
            // pixels.
            BitmapFactory.decodeFile(imagePath, options);
            options.inSampleSize = 1;
            // Doubles the sample size until both sides fit within MAX_SIDE. A 4000x3000 photo
            // tries 1, 2, then 4, and decodes at 1000x750.
            while (options.outWidth / options.inSampleSize > MAX_SIDE
                    || options.outHeight / options.inSampleSize > MAX_SIDE) {
                options.inSampleSize *= 2;
            }
            options.inJustDecodeBounds = false;
            // The result is cached. If the file cannot be decoded, bitmap stays null and the next
            // call tries again.
            bitmap = BitmapFactory.decodeFile(imagePath, options);
        }
        return bitmap;
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }
}
