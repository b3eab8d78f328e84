/*
 * Exercises RequestManager.requestByConfigKey against a throwaway HttpServer on a free local port
 * that records the last request's line, token and sign headers and body, and answers with whatever
 * reply holds. Each test sets reply, issues a request by config key and pumps Robolectric's main
 * looper until the Recorder reports success or failure; the asserts then check URL building,
 * common parameters, signing, envelope decoding and error mapping.
 */
package com.mimevan.androidbase.base.network;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.mimevan.androidbase.base.config.RunConstant;
import com.mimevan.androidbase.base.entity.HttpErrorInfo;
import com.mimevan.androidbase.core.request.BaseRequester;
import com.mimevan.androidbase.util.PreferenceUtil;
import com.mimevan.androidbase.util.SignUtils;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.Map;
import java.util.TreeMap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** RequestManager.requestByConfigKey against a local HTTP server. */
@RunWith(RobolectricTestRunner.class)
public class RequestManagerTest {

    private HttpServer server;
    /**
     * Written by the server's handler thread and read by the test thread, hence volatile; reply
     * must be set before a request reaches the handler.
     */
    private volatile String reply; // body the server answers with
    private volatile String seenLine, seenToken, seenSign, seenBody; // last request

    @Before
    public void startServer() throws IOException {
        // Port 0 lets the OS choose a free port, and baseUrl is then pointed at that port for the
        // code under test.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                seenLine = exchange.getRequestMethod() + " " + exchange.getRequestURI();
                seenToken = exchange.getRequestHeaders().getFirst("token");
                seenSign = exchange.getRequestHeaders().getFirst("sign");
                seenBody = new String(readAll(exchange.getRequestBody()), "UTF-8");
                byte[] out = reply.getBytes("UTF-8");
                exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
                exchange.sendResponseHeaders(200, out.length);
                OutputStream os = exchange.getResponseBody();
                os.write(out);
                os.close();
            }
        });
        server.start();
        RunConstant.baseUrl = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    @Test
    public void buildsUrlFillsParamsAndSigns() throws Exception {
        // The stored token is expected back as the token request header.
        PreferenceUtil.putString("token", "tk1");

        // GET: {id} is taken out of the params into the path, the rest (with the common ones) go to the query
        reply = "{\"code\":\"0\",\"msg\":\"\",\"data\":{\"title\":\"t\",\"content\":\"c\"}}";
        TreeMap<String, Object> params = new TreeMap<String, Object>();
        params.put("id", "12");
        params.put("lang", "zh");
        Recorder r = request("获取指定cms明细", params);
        assertTrue(r.data != null && r.finished);
        // seenLine is passed as the assert message so a failure shows the actual request line.
        assertTrue(seenLine, seenLine.startsWith("GET /cms/article/12?"));
        assertTrue(seenLine, seenLine.contains("lang=zh") && seenLine.contains("platform=android"));
        assertFalse(seenLine, seenLine.contains("id=12"));
        assertEquals("tk1", seenToken);

        // POST: JSON body with the common params, signed over the body's values; data without a class becomes a map
        reply = "{\"code\":\"0\",\"data\":{\"money\":\"9.5\",\"printNumPage\":\"3\"}}";
        r = request("余额", new TreeMap<String, Object>());
        assertEquals("POST /user/balance", seenLine);
        TreeMap<String, Object> body = new Gson().fromJson(seenBody, new TypeToken<TreeMap<String, Object>>() {}.getType());
        assertEquals("android", body.get("platform"));
        // The sign header must equal SignUtils.signMap over the body exactly as the server
        // received it, parsed into a key-sorted TreeMap.
        assertEquals(SignUtils.signMap(body), seenSign);
        // With no target class the data object arrives as a map, and money stays the string "9.5"
        // as sent.
        assertEquals("9.5", ((Map) r.data).get("money"));

        // no params of its own: the common ones are still sent
        seenBody = null;
        request("余额", null);
        assertTrue(seenBody, seenBody.contains("\"platform\":\"android\""));
    }

    @Test
    public void envelopeErrorsReachTheCaller() throws Exception {
        // A failing code with a msg is handed to the caller unchanged as the error's code and
        // message.
        reply = "{\"code\":\"401\",\"msg\":\"登录已过期\"}";
        HttpErrorInfo e = request("余额", new TreeMap<String, Object>()).error;
        assertEquals("401", e.getCode());
        assertEquals("登录已过期", e.getMsg());

        // Without a msg the caller gets the generic network message.
        reply = "{\"code\":\"500\"}";
        e = request("余额", new TreeMap<String, Object>()).error;
        assertEquals("网络不给力，请稍后再试！", e.getMsg());

        // A body that is not JSON still ends in onResponsFailed with the generic message, and
        // onResponsFinished is still called.
        reply = "<html>bad gateway</html>";
        Recorder r = request("余额", new TreeMap<String, Object>());
        assertNull(r.data);
        assertEquals("网络不给力，请稍后再试！", r.error.getMsg());
        assertTrue(r.finished);
    }

    @Test
    public void unknownKeyFailsWithoutRequest() {
        Recorder r = new Recorder();
        RequestManager.getInstance().requestByConfigKey(r, 7, "没有这个接口", new TreeMap(), null);
        assertEquals("配置信息错误，请检查", r.error.getMsg());
        // Fields start null for each test instance, so a null seenLine proves no request reached
        // the server.
        assertNull(seenLine);
    }

    /**
     * Waits up to 10 seconds, idling the main looper every 10 ms until the Recorder reports
     * success or failure, and fails the test if it never does.
     */
    private Recorder request(String key, TreeMap params) throws InterruptedException {
        Recorder r = new Recorder();
        RequestManager.getInstance().requestByConfigKey(r, 1, key, params, null);
        long end = System.currentTimeMillis() + 10000;
        while (!r.done && System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper(); // Volley delivers on the main looper
            Thread.sleep(10);
        }
        assertTrue("no answer for " + key, r.done);
        return r;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        for (int n; (n = in.read(buf)) != -1; ) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    /**
     * done is set only by success or failure; finished records the separate finish callback, which
     * the tests check on their own.
     */
    private static class Recorder implements BaseRequester {
        Object data;
        HttpErrorInfo error;
        boolean finished, done;

        @Override
        public void onResponsFailed(int requestcode, HttpErrorInfo error) {
            this.error = error;
            done = true;
        }

        @Override
        public void onResponsFinished(int requestcode) {
            finished = true;
        }

        @Override
        public void onResponsSuccess(int requestcode, Object data) {
            this.data = data;
            done = true;
        }
    }
}
