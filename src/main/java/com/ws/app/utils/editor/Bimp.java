/*
 * Static state that holds the picked images across screens for as long as the process lives, until
 * some code clears it.
 */
package com.ws.app.utils.editor;

import java.util.ArrayList;

/**
 * The images picked and not yet uploaded, shared by the upload page and the picking screens.
 */
public class Bimp {
    /** How far the upload page's grid has caught up with the selection. */
    public static int max = 0;

    /**
     * AlbumActivity appends to it, and its size counts toward PublicWay.getNum().
     */
    public static ArrayList<ImageItem> tempSelectBitmap = new ArrayList<ImageItem>();
}
