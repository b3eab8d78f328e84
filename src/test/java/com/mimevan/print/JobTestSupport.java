/*
 * Test helpers that start the in-process PrintServer once per JVM and point both app base URLs at
 * it, pump Robolectric's main looper until a condition holds, sign a phone in through the same
 * captcha, SMS and login endpoints the app uses, upload a file through the app's HTTP helper and
 * make raw HTTP calls. signIn, upload and call all go through server(), so any of them can be the
 * first use.
 */
package com.mimevan.print;

import android.os.Looper;

import com.google.gson.Gson;
import com.loopj.android.http.RequestParams;
import com.mimevan.androidbase.base.config.RunConstant;
import com.mimevan.androidbase.base.network.AsyncHttpHelper;
import com.mimevan.androidbase.util.PreferenceUtil;

import org.json.JSONObject;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.Scanner;
import java.util.UUID;
import java.util.function.BooleanSupplier;

import printserver.PrintServer;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** Shared by the job tests: the server replacement in-process, waiting on the main looper, a signed-in user. */
public final class JobTestSupport {

    /**
     * Static, so one server is reused by every test in the same JVM.
     */
    private static PrintServer server;

    private JobTestSupport() {
    }

    /** Starts the server replacement once and points the app's setting at it. */
    public static PrintServer server() throws Exception {
        if (server == null) {
            server = PrintServer.start(0);
        }
        // Reassigned on every call, so a test that changed RunConstant meanwhile is pointed back
        // at the server.
        RunConstant.baseUrl = server.baseUrl();
        RunConstant.pdfConvertUrl = server.baseUrl();
        return server;
    }

    /** Runs the main looper until the condition holds (network answers arrive on it). */
    public static void idleUntil(BooleanSupplier condition) throws InterruptedException {
        // Gives up after 15 seconds, checking the condition after each idle pass and sleeping 20
        // ms between passes.
        long end = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            Thread.sleep(20);
        }
        fail("timed out waiting on the main looper");
    }

    /** Signs a phone in on the server (captcha, SMS code, login) and stores the session as the app does. */
    @SuppressWarnings("unchecked")
    public static Map<String, Object> signIn(String phone) throws Exception {
        server();
        // A random 32-hex-character id ties the captcha request to the code read back from the
        // server.
        String uid = UUID.randomUUID().toString().replace("-", "");
        call("GET", "common/getCaptchaImg?uid=" + uid, null);
        Map<String, Object> p = new HashMap<>();
        p.put("mobile", phone);
        // PrintServer returns the captcha and SMS codes directly, so no image or message has to be
        // read.
        p.put("imgCode", PrintServer.captchaCode(uid));
        p.put("captchaToken", uid);
        call("POST", "common/sendSms", p);
        p.clear();
        p.put("mobile", phone);
        p.put("smsCode", PrintServer.lastSmsCode(phone));
        // Expects the login answer as data holding token and user with id and name; Gson reads
        // numbers as doubles, so id goes through Number.longValue.
        Map<String, Object> data = (Map<String, Object>) new Gson().fromJson(call("POST", "user/login", p), Map.class).get("data");
        Map<String, Object> user = (Map<String, Object>) data.get("user");
        // Stores the preference keys a session uses, with LOGINTYPE set to the mobileweb source
        // code.
        PreferenceUtil.putString("userId", String.valueOf(((Number) user.get("id")).longValue()));
        PreferenceUtil.putString("token", (String) data.get("token"));
        PreferenceUtil.putString("phone", phone);
        PreferenceUtil.putString("userName", (String) user.get("name"));
        PreferenceUtil.putString("LOGINTYPE", "mobileweb");
        return data;
    }

    /** Uploads a file as the app does (AsyncHttpHelper.post to file/upload); answers the server's "file" object. */
    public static JSONObject upload(File file) throws Exception {
        server();
        RequestParams params = new RequestParams();
        params.put("file", file);
        params.put("loaclId", "1");
        // A one-element array lets the anonymous callback hand the answer to the test thread; only
        // success fills it, so a failed upload ends in the idleUntil timeout.
        JSONObject[] answer = new JSONObject[1];
        AsyncHttpHelper.post(RunConstant.pdfConvertUrl + "file/upload", params, new AsyncHttpHelper.JsonCallback() {
            @Override
            public void onJsonSuccess(JSONObject json) {
                answer[0] = json;
            }
        });
        idleUntil(() -> answer[0] != null);
        return answer[0].getJSONObject("data").getJSONObject("file");
    }

    /** One plain call to the server replacement; answers the body. */
    public static String call(String method, String path, Map<String, Object> body) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(server().baseUrl() + path).openConnection();
        c.setRequestMethod(method);
        String token = PreferenceUtil.getString("token", null);
        // Any stored token is sent as the token header, so calls after signIn act as that user.
        if (token != null) {
            c.setRequestProperty("token", token);
        }
        if (body != null) {
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "application/json");
            try (OutputStream out = c.getOutputStream()) {
                out.write(new Gson().toJson(body).getBytes(StandardCharsets.UTF_8));
            }
        }
        // The \A delimiter makes the Scanner return the whole body as one token; an empty body
        // gives an empty string.
        try (InputStream in = c.getInputStream(); Scanner s = new Scanner(in, "UTF-8").useDelimiter("\\A")) {
            return s.hasNext() ? s.next() : "";
        }
    }
}
