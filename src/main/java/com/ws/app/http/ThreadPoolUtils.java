/*
 * Runs HTTP requests on a shared pool of four worker threads. It handles form posts built from
 * key/value arrays or from a prebuilt query, multipart file uploads, and image downloads into an
 * ImageView. Each body is encoded to UTF-8 bytes on the caller's thread. It is then handed to a
 * GetHtmlRunnable together with its content type, the Handler, the callback and a message code.
 * Image downloads post their bitmap back to the main looper themselves.
 */
package com.ws.app.http;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs every request to the server on a worker thread.
 */
public class ThreadPoolUtils {
    /**
     * At most four requests run at once; later ones wait in the pool's unbounded queue.
     */
    private static final ExecutorService POOL = Executors.newFixedThreadPool(4);
    private static final String FORM = "application/x-www-form-urlencoded; charset=UTF-8";

    /**
     * POSTs keys=vals form-encoded; the callback runs on the main thread.
     */
    public static void getStrFromServer(String url, String[] keys, String[] vals, Handler handler, GetHtmlRunnable.CallBack callBack) {
        StringBuilder query = new StringBuilder();
        try {
            // keys and vals are read by index, so vals must be at least as long as keys; a null
            // value is sent empty. For example, {a,b} and {1,null} give "&a=1&b=".
            for (int i = 0; i < keys.length; i++) {
                query.append('&').append(URLEncoder.encode(keys[i], "UTF-8")).append('=')
                        .append(URLEncoder.encode(vals[i] == null ? "" : vals[i], "UTF-8"));
            }
        } catch (UnsupportedEncodingException e) {
            // UTF-8 is a standard charset on every Java platform, so this branch is not expected
            // to run.
            throw new IllegalStateException(e);
        }
        getHtmlFromServer(url, query.toString(), handler, callBack);
    }

    /**
     * POSTs an already built "&k=v…" string.
     */
    public static void getHtmlFromServer(String url, String query, Handler handler, GetHtmlRunnable.CallBack callBack) {
        // Drops the single leading '&' that getStrFromServer puts before the first pair, so
        // "&a=1&b=" is sent as "a=1&b=".
        String body = query.startsWith("&") ? query.substring(1) : query;
        // Form posts pass message code 0; uploads instead pass the caller's code and a null
        // callback.
        POOL.execute(new GetHtmlRunnable(url, bytes(body), FORM, handler, callBack, 0));
    }

    /**
     * POSTs the file as multipart field {@code field} with the params; the answer reaches the
     * handler as message {@code what}.
     */
    public static void uploadImg(File file, int what, Handler handler, Map<String, String> params, String field) {
        // A fresh random boundary for each upload keeps it from appearing by chance inside the
        // file bytes.
        String boundary = "----ws" + UUID.randomUUID().toString().replace("-", "");
        // The whole multipart body, file included, is built in memory before sending, so memory
        // use grows with the file size.
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            for (Map.Entry<String, String> p : params.entrySet()) {
                // Each param becomes its own form-data part ahead of the file part; a null value
                // is sent as an empty part.
                out.write(bytes("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + p.getKey()
                        + "\"\r\n\r\n" + (p.getValue() == null ? "" : p.getValue()) + "\r\n"));
            }
            out.write(bytes("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + field
                    + "\"; filename=\"" + file.getName() + "\"\r\nContent-Type: application/octet-stream\r\n\r\n"));
            InputStream in = new FileInputStream(file);
            byte[] buf = new byte[8192];
            // Copies the file in 8 KB chunks until read returns -1 at end of file.
            for (int n; (n = in.read(buf)) > 0; ) {
                out.write(buf, 0, n);
            }
            in.close();
            // The closing boundary ends with "--" to mark the end of the body.
            out.write(bytes("\r\n--" + boundary + "--\r\n"));
        } catch (IOException e) {
            // On a read failure the handler gets message what carrying the error text, and no
            // request is sent.
            handler.sendMessage(handler.obtainMessage(what, "文件读取失败"));
            return;
        }
        // Uploads always go to UPLOAD_URL, with the caller's what and no callback.
        POOL.execute(new GetHtmlRunnable(UPLOAD_URL, out.toByteArray(),
                "multipart/form-data; boundary=" + boundary, handler, null, what));
    }

    /** Where uploads go; the server setting applies to it as to every request. */
    static final String UPLOAD_URL = "https://api.example/api.php/";

    /**
     * Loads the bitmap at url into the ImageView and shows the view (a screen may keep it hidden
     * until its image has come); a failure leaves the view as it was.
     */
    public static void getImgFromServer(final String url, final ImageView imageView) {
        // A null or empty url does nothing, so the view keeps its image and visibility.
        if (url == null || url.isEmpty()) {
            return;
        }
        POOL.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // Downloads on the worker thread with no body and no content type, after
                    // passing url through Config.resolve.
                    byte[] data = GetHtmlRunnable.post(Config.resolve(url), null, null);
                    final Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
                    // decodeByteArray returns null for bytes that are not an image; that case
                    // leaves the view untouched, like a failed download.
                    if (bitmap != null) {
                        // Views may only be changed on the main thread, so the update is posted to
                        // the main looper.
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                imageView.setImageBitmap(bitmap);
                                imageView.setVisibility(View.VISIBLE);
                            }
                        });
                    }
                } catch (IOException e) {
                    // Only IOException is caught here; it is logged together with the url.
                    Logger.e("getImgFromServer", url + " " + e);
                }
            }
        });
    }

    private static byte[] bytes(String s) {
        try {
            return s.getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }
}
