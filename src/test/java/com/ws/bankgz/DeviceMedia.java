package com.ws.bankgz;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;

import org.robolectric.Robolectric;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * The device's media store as a test sets it up: the image files it lists (DATA column) and its
 * answer to the file scan that an image-capture intent with a file:// output asks for.
 */
public class DeviceMedia extends ContentProvider {
    /**
     * Static, so shared by every provider instance and every test; install clears it, so paths
     * must be added after install.
     */
    public static final List<String> images = new ArrayList<String>();

    public static void install() {
        images.clear();
        // Registering under MediaStore.AUTHORITY routes the app's media store queries and calls to
        // this provider.
        Robolectric.buildContentProvider(DeviceMedia.class).create(MediaStore.AUTHORITY);
    }

    /** A small PNG written where a camera or the device's storage would put it. */
    public static File png(File file) throws IOException {
        FileOutputStream out = new FileOutputStream(file);
        // An 8x8 ARGB bitmap compressed as PNG at quality 100 gives a small, decodable image file.
        Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        return file;
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
        // Projection, selection, args and order are ignored: every query returns all listed paths
        // in the order they were added, and an empty list gives an empty cursor.
        MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.Images.Media.DATA});
        for (String path : images) {
            cursor.addRow(new Object[]{path});
        }
        return cursor;
    }

    /** A scanned file (arg: its path) keeps its file:// address. */
    @Override
    public Bundle call(String method, String arg, Bundle extras) {
        Bundle out = new Bundle();
        // The method name is ignored; a null arg makes new File throw NullPointerException.
        out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
        return out;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        return 0;
    }
}
