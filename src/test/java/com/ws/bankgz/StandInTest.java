/*
 * Base class for Robolectric tests that talk to an in-process ApiServer. Before each test a server
 * starts on a free port, and its base URL goes into the system property named by
 * Config.SERVER_PROPERTY. After each test, pending requests are drained, the loading dialogs
 * closed, the server stopped and the property cleared. awaitRequests and await poll the app's
 * request pool and the main looper, so tests can wait for answers that worker threads post back to
 * the main thread.
 */
package com.ws.bankgz;

import android.os.Looper;

import com.google.gson.JsonObject;
import com.ws.app.http.Config;
import com.ws.app.http.ThreadPoolUtils;
import com.ws.app.utils.dialog.DialogUtil;
import com.ws.stub.ApiServer;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.concurrent.Callable;
import java.util.concurrent.ThreadPoolExecutor;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the stand-in server in-process for each test and points the app's requests at it.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class StandInTest {
    protected ApiServer server;

    @Before
    public void startServer() throws Exception {
        // Port 0 lets the system pick a free port, so tests never clash over a fixed one.
        server = ApiServer.start(0);
        System.setProperty(Config.SERVER_PROPERTY, server.baseUrl());
    }

    /**
     * Lets the requests this test started answer while its screens exist (an answer arriving in
     * the next test would act on screens that are gone), and closes the shared loading dialogs.
     */
    @After
    public void stopServer() throws Exception {
        // Draining comes before server.stop, so no request of this test is still in flight when
        // its server goes away.
        awaitRequests();
        DialogUtil.stopDialog();
        DialogUtil.closeDialog();
        server.stop();
        System.clearProperty(Config.SERVER_PROPERTY);
    }

    /** The stand-in's state, for a test that sets what the server holds. */
    protected JsonObject seed() throws Exception {
        // seed is a private field of ApiServer read by reflection; the returned object is the
        // server's live state, so changing it changes later answers.
        Field field = ApiServer.class.getDeclaredField("seed");
        field.setAccessible(true);
        return (JsonObject) field.get(server);
    }

    /** The app's request threads. */
    public static ThreadPoolExecutor requestPool() throws Exception {
        // POOL is static (hence get(null)), so it is one executor shared by every test in the JVM.
        Field field = ThreadPoolUtils.class.getDeclaredField("POOL");
        field.setAccessible(true);
        return (ThreadPoolExecutor) field.get(null);
    }

    /**
     * Waits until every request sent so far has been answered on the main looper.
     */
    public static void awaitRequests() throws Exception {
        final ThreadPoolExecutor pool = requestPool();
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Both must hold: a task still in the queue is not yet active, so checking active
                // threads alone could pass too early.
                return pool.getActiveCount() == 0 && pool.getQueue().isEmpty();
            }
        });
        // One last idle runs the callbacks the finished threads posted, so answers are applied
        // before the caller goes on.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Runs the main looper until the condition holds (the answers of the worker threads arrive
     * there), failing after ten seconds.
     */
    public static void await(Callable<Boolean> condition) throws Exception {
        // The deadline is wall-clock, 10000 ms from now; idling the looper does not move it.
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            // The 10 ms sleep gives worker threads real time to run between idles.
            Thread.sleep(10);
        }
    }
}
