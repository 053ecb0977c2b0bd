/*
 * Runs the nested Launch test through JUnit, prints each failure's trace, and exits with 0 on
 * success or 1 otherwise. Launch asks the package manager for the launcher intent and builds that
 * activity under Robolectric. It then gives background work half a second and drains the main
 * looper. Finally it walks the window's view tree depth-first and prints every visible text.
 */
package com.ws.bankgz;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/**
 * Starts the app as its host does: Robolectric launches the launcher activity against the server
 * the ws.server property names and prints the texts on its screen. Run with mvn exec:exec@app.
 */
public class AppHost {
    public static void main(String[] args) {
        // Running through JUnitCore, rather than calling launch directly, lets
        // RobolectricTestRunner set up the Android environment that the test needs.
        Result result = JUnitCore.runClasses(Launch.class);
        for (Failure failure : result.getFailures()) {
            System.out.println(failure.getTrace());
        }
        // The exit code carries the outcome to the calling build step: it is 0 only when no test
        // failed.
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @RunWith(RobolectricTestRunner.class)
    public static class Launch {
        @Test
        public void launch() throws Exception {
            Context context = RuntimeEnvironment.getApplication();
            Intent launcher = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
            Class<? extends Activity> type = Class.forName(launcher.getComponent().getClassName()).asSubclass(Activity.class);
            Activity activity = Robolectric.buildActivity(type, launcher).setup().get();
            // The sleep gives request threads started during setup time to answer; the idle then
            // runs the callbacks they posted to the main looper, so their results are on screen
            // before printing.
            Thread.sleep(500);
            ShadowLooper.idleMainLooper();
            System.out.println("== " + type.getName() + " (server " + System.getProperty("ws.server") + ")");
            print(activity.getWindow().getDecorView());
        }

        /**
         * A view that is not VISIBLE is skipped together with all its children, because the return
         * comes before the recursion into a ViewGroup.
         */
        static void print(View view) {
            if (view.getVisibility() != View.VISIBLE) {
                return;
            }
            if (view instanceof TextView) {
                TextView text = (TextView) view;
                // Set text wins; an empty EditText falls back to its hint in brackets, so hint
                // "Phone" prints "[Phone]"; any other view with no text prints nothing.
                String shown = text.getText().length() > 0 ? text.getText().toString()
                        : text instanceof EditText && text.getHint() != null ? "[" + text.getHint() + "]" : "";
                if (!shown.isEmpty()) {
                    System.out.println(shown);
                }
            }
            if (view instanceof ViewGroup) {
                for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                    print(((ViewGroup) view).getChildAt(i));
                }
            }
        }
    }
}
