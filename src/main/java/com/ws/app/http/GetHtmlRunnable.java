/*
 * One request per instance. run does the blocking post on whatever thread executes it, turns the
 * bytes into an Httpbackdata or an error text, and delivers that single result through the
 * handler. Every call goes through Config.resolve and the HttpHeaderTool cookies, so a session one
 * request gets is sent by the next. The what code travels only with handler messages, and
 * callbacks never see it.
 */
package com.ws.app.http;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * POSTs a body on a worker thread and hands the answer to the main thread: to the callback as
 * loadSuccess (status 1) or loadError (any other status, a network or a parse failure), or, with
 * no callback, to the handler as a message whose obj is the Httpbackdata or the error text.
 */
public class GetHtmlRunnable implements Runnable {
    public interface CallBack {
        void loadSuccess(Httpbackdata data);

        void loadError(String error);
    }

    private final String url;
    private final byte[] body;
    private final String contentType;
    private final Handler handler;
    private final CallBack callBack;
    private final int what;

    public GetHtmlRunnable(String url, byte[] body, String contentType, Handler handler, CallBack callBack, int what) {
        this.url = url;
        this.body = body;
        this.contentType = contentType;
        // A handler on the main looper can be made from any thread, so a worker may pass null.
        this.handler = handler != null ? handler : new Handler(Looper.getMainLooper());
        this.callBack = callBack;
        this.what = what;
    }

    @Override
    public void run() {
        Object result;
        try {
            // The body is always decoded as UTF-8, whatever charset the response declares.
            Httpbackdata data = new Httpbackdata(new String(post(Config.resolve(url), body, contentType), "UTF-8"));
            // The server's own message becomes the error text, and a fixed text is used when that
            // message is empty.
            result = data.isSuccess() ? data : (data.getMsg().isEmpty() ? "请求失败" : data.getMsg());
        } catch (IOException e) {
            Logger.e("GetHtmlRunnable", url + " " + e);
            result = "网络连接失败，请稍后重试";
        } catch (RuntimeException e) {
            Logger.e("GetHtmlRunnable", url + " " + e);
            result = "数据解析失败";
        }
        final Object answer = result;
        if (callBack == null) {
            // The message's obj is the answer itself, so CommonActivity's handler can tell success
            // from error by its type.
            handler.sendMessage(Message.obtain(handler, what, answer));
            return;
        }
        // Posting makes the callback run on the handler's thread, normally the main thread.
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (answer instanceof Httpbackdata) {
                    callBack.loadSuccess((Httpbackdata) answer);
                } else {
                    callBack.loadError((String) answer);
                }
            }
        });
    }

    static byte[] post(String address, byte[] body, String contentType) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(address).openConnection();
        try {
            // Connecting may take up to 15 s and each read may wait up to 30 s. A timeout surfaces
            // as an IOException.
            conn.setConnectTimeout(15000);
            conn.setReadTimeout(30000);
            // Cookies must be added before the connection opens, while request headers can still
            // change.
            HttpHeaderTool.addCookies(conn);
            // With a null body no output is written and the method stays GET.
            if (body != null) {
                conn.setRequestMethod("POST");
                conn.setDoOutput(true);
                conn.setRequestProperty("Content-Type", contentType);
                OutputStream out = conn.getOutputStream();
                out.write(body);
                out.close();
            }
            // This call sends the request. Cookies are saved right after, so error responses can
            // also set them.
            int code = conn.getResponseCode();
            HttpHeaderTool.saveCookies(conn);
            if (code >= 400) {
                // Status 400 and above turns into an IOException, so the caller reports it as a
                // network failure.
                throw new IOException("HTTP " + code);
            }
            InputStream in = conn.getInputStream();
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            for (int n; (n = in.read(buf)) > 0; ) {
                bytes.write(buf, 0, n);
            }
            in.close();
            return bytes.toByteArray();
        } finally {
            // Runs on every path, including the thrown error status.
            conn.disconnect();
        }
    }
}
