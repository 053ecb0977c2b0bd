/*
 * Tests ThreadPoolUtils.getStrFromServer from end to end. Key/value pairs are posted, and the
 * answer ends in the callback's loadSuccess or loadError, whose arguments the tests inspect.
 * Config.resolve, driven by the Config.SERVER_PROPERTY system property, decides which host a
 * request actually reaches.
 */
package com.ws.app.http;

import com.ws.bankgz.StandInTest;

import org.junit.Test;

import java.net.ServerSocket;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

/**
 * How an answer reaches loadSuccess or loadError, and the server setting.
 */
public class ServerAnswerTest extends StandInTest {
    private Httpbackdata success;
    private String error;

    private void post(String url, String... keysAndValues) throws Exception {
        // Pairs are split into parallel key and value arrays. Because of the integer division, a
        // trailing unpaired key is dropped.
        String[] keys = new String[keysAndValues.length / 2];
        String[] vals = new String[keys.length];
        for (int i = 0; i < keys.length; i++) {
            keys[i] = keysAndValues[2 * i];
            vals[i] = keysAndValues[2 * i + 1];
        }
        // Both results are cleared first, so await waits for this call's answer and not for an
        // earlier one.
        success = null;
        error = null;
        ThreadPoolUtils.getStrFromServer(url, keys, vals, null, new GetHtmlRunnable.CallBack() {
            @Override
            public void loadSuccess(Httpbackdata data) {
                success = data;
            }

            @Override
            public void loadError(String e) {
                error = e;
            }
        });
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return success != null || error != null;
            }
        });
    }

    @Test
    public void statusOneGivesTheDataStatusZeroGivesTheServersMessage() throws Exception {
        post("https://api.example/api.php/", "mod", "login", "action", "login", "phone", "13800000000", "pass", "123456");
        assertNull(error);
        assertEquals("张三", success.getDataMap().get("showname"));
        // A missing key reads as an empty string, not null.
        assertEquals("", success.getDataMapValueByKey("no_such_key"));

        // A wrong password reaches loadError with the server's own message, and loadSuccess is
        // never called.
        post("https://api.example/api.php/", "mod", "login", "action", "login", "phone", "13800000000", "pass", "bad");
        assertNull(success);
        assertEquals("密码错误", error);
    }

    @Test
    public void anAnswerThatIsNoJsonOrNoServerReachesLoadError() throws Exception {
        post("https://api.example/agreement.html", "mod", "register", "action", "index");
        assertEquals("数据解析失败", error);

        // Binding port 0 picks a free port. Closing it again leaves nothing listening there, so
        // the connection is refused.
        ServerSocket free = new ServerSocket(0);
        int closed = free.getLocalPort();
        free.close();
        System.setProperty(Config.SERVER_PROPERTY, "http://127.0.0.1:" + closed);
        post("https://api.example/api.php/", "mod", "register", "action", "index");
        assertEquals("网络连接失败，请稍后重试", error);
    }

    @Test
    public void theSettingReplacesSchemeHostAndPortOnlyWhenSet() {
        System.setProperty(Config.SERVER_PROPERTY, "http://127.0.0.1:8080");
        // The scheme, host and port are replaced, while the path and query are kept.
        assertEquals("http://127.0.0.1:8080/api.php/?a=1", Config.resolve("https://api.service.example/api.php/?a=1"));
        // With the property cleared, the URL passes through unchanged.
        System.clearProperty(Config.SERVER_PROPERTY);
        assertEquals("https://api.service.example/api.php/", Config.resolve("https://api.service.example/api.php/"));
    }
}
