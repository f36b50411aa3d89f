package com.privetra.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import com.google.gson.Gson;
import com.privetra.common.util.ContextHolder;
import com.privetra.fui.net.StandIn;
import com.privetra.localoger.ViewTracker;
import com.privetra.nettoggle.NetToggleManager;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.TreeMap;

/**
 * ApiClient against a local server that checks SignInterceptor's appKey and sign the way the app's
 * server does: MD5 of the values sorted by name (nested maps likewise) plus the secret, upper-case.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ApiClientTest {

    private static final String KEY = "test-key";
    private static final String SECRET = "test-secret";

    private HttpServer server;
    private String base;
    private final String[] outcome = new String[1];

    @Before
    public void setUp() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ContextHolder.setContext(app);
        ViewTracker.setAppContext(app);
        StandIn.resetNetToggle();
        NetConfig.setProvider(new NetConfigProvider() {
            @Override
            public boolean isConfigured(String key) {
                return false;
            }

            @Override
            public String getAppKey() {
                return KEY;
            }

            @Override
            public String getAppSecret() {
                return SECRET;
            }

            @Override
            public LinkedHashMap<String, String> getCommonParams() {
                LinkedHashMap<String, String> params = new LinkedHashMap<>();
                params.put("device", "d1");
                return params;
            }
        });
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/get", exchange -> {
            Map<String, Object> query = new TreeMap<>();
            for (String pair : exchange.getRequestURI().getRawQuery().split("&")) {
                String[] kv = pair.split("=", 2);
                query.put(URLDecoder.decode(kv[0], "UTF-8"), URLDecoder.decode(kv[1], "UTF-8"));
            }
            boolean ok = KEY.equals(query.get("appKey")) && "d1".equals(query.get("device"))
                    && sign(query).equals(query.get("sign"));
            reply(exchange, ok ? 200 : 403, "{\"code\":0,\"msg\":\"get\"}");
        });
        server.createContext("/post", exchange -> {
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            Map<String, Object> json = new Gson().fromJson(body, Map.class);
            boolean ok = KEY.equals(json.get("appKey")) && "hi".equals(json.get("text"))
                    && ((Map<?, ?>) json.get("commonParam")).get("device").equals("d1")
                    && sign(json).equals(json.get("sign"));
            reply(exchange, ok ? 200 : 403, "{\"code\":0,\"msg\":\"post\"}");
        });
        server.createContext("/fail", exchange -> reply(exchange, 500, "no"));
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    @Test
    public void getAndPostAreSignedForTheServer() throws Exception {
        ApiClient.getAsync(RuntimeEnvironment.getApplication(), base + "/get?text=hi", 1, null, callback());
        waitForOutcome();
        assertEquals("{\"code\":0,\"msg\":\"get\"}", outcome[0]);

        Map<String, String> param = new LinkedHashMap<>();
        param.put("text", "hi");
        assertEquals("{\"code\":0,\"msg\":\"post\"}", ApiClient.doPost(base + "/post", param));
    }

    @Test
    public void failuresReachTheCallerAndCountOnlyWhileOnline() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);
        for (int i = 0; i < 6; i++) {
            ApiClient.getAsync(context, base + "/fail?n=" + i, 1, null, callback());
            waitForOutcome();
            assertTrue(outcome[0], outcome[0].startsWith("error:"));
        }
        assertTrue(NetToggleManager.getInstance().isEnabled());

        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        for (int i = 0; i < 6; i++) {
            ApiClient.getAsync(context, base + "/fail?m=" + i, 1, null, callback());
            waitForOutcome();
        }
        assertFalse(NetToggleManager.getInstance().isEnabled());
    }

    private TextCallback callback() {
        outcome[0] = null;
        return new TextCallback() {
            @Override
            public void onText(String text) {
                outcome[0] = text;
            }

            @Override
            public void onThrowable(Throwable throwable) {
                outcome[0] = "error:" + throwable;
            }
        };
    }

    private void waitForOutcome() throws InterruptedException {
        for (int i = 0; i < 500 && outcome[0] == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private static void reply(HttpExchange exchange, int status, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static String sign(Map<String, Object> params) throws java.io.IOException {
        byte[] md5;
        try {
            md5 = MessageDigest.getInstance("MD5").digest((values(params) + SECRET).getBytes(StandardCharsets.UTF_8));
        } catch (java.security.NoSuchAlgorithmException e) {
            throw new java.io.IOException(e);
        }
        StringBuilder hex = new StringBuilder();
        for (byte b : md5) {
            hex.append(String.format("%02X", b));
        }
        return hex.toString();
    }

    private static String values(Map<?, ?> params) {
        StringBuilder sb = new StringBuilder();
        Object[] keys = params.keySet().toArray();
        Arrays.sort(keys);
        for (Object key : keys) {
            Object value = params.get(key);
            if ("sign".equals(key) || value == null) {
                continue;
            }
            sb.append(value instanceof Map ? values((Map<?, ?>) value) : String.valueOf(value).trim());
        }
        return sb.toString();
    }
}
