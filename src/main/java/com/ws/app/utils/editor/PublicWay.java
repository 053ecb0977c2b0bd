/*
 * Static state for the picking flow: the list of its open activities and the pick limit, 9 unless
 * code changes num.
 */
package com.ws.app.utils.editor;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * The screens of one picking flow, and how many images may be picked.
 */
public class PublicWay {
    public static List<Activity> activityList = new ArrayList<Activity>();

    public static int num = 9;

    public static int getNum() {
        return num;
    }
}
