// Stand-in for the app's own server (the host FuiApi calls): a small in-memory HTTP server for tests and tries.
package com.privetra.stub.server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.function.Function;
import java.util.function.ToLongFunction;

/**
 * Serves every FuiApi endpoint from memory, plus the Qiniu form upload (POST / with token, key, file)
 * and GET /files/{key} for the stored bytes. Replies use the Result envelope {code,msg,data}; lists
 * are {data,nextCursor} pages (first cursor Long.MAX_VALUE, nextCursor 0 = no more).
 * The caller is named by the common param "uid" (the user's inviteCode), else by the uid fields of
 * the request entity. With an app secret given, every request must carry SignInterceptor's
 * appKey/sign (code 2510 otherwise).
 */
public class FuiStubServer {

    static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
    static final int PAGE = 20;
    static final long DAY = 24L * 3600 * 1000;

    private final int port;
    private final String appKey;
    private final String appSecret;
    private HttpServer http;
    private final List<Object[]> routes = new ArrayList<>();
    final Random random = new Random();
    final Map<String, JsonObject> users = new LinkedHashMap<>();
    private final Map<String, String> devices = new HashMap<>();
    private final Map<String, String> smsCodes = new HashMap<>();
    private final Map<Long, JsonObject> fcs = new LinkedHashMap<>();
    private final List<JsonObject> logs = new ArrayList<>();
    private final JsonArray notices = new JsonArray();
    private JsonObject version = new JsonObject();
    private long nextUid = 10001;
    final StubShop shop = new StubShop(this);
    final StubSocial social = new StubSocial(this);

    /** Remote config bits served by /fui/config (AuditTag, UploadLogTag, ToggleTag) and the block code. */
    public volatile long audit, log, toggle;
    public volatile int blockCode;

    /** Port 0 picks a free one; a null secret turns the signature check off. */
    public FuiStubServer(int port, String appKey, String appSecret) {
        this.port = port;
        this.appKey = appKey;
        this.appSecret = appSecret;
        route("GET", "/fui/config", r -> ok(config()));
        route("POST", "/fui/users/puts", this::putUser);
        route("POST", "/fui/user/update", this::updateUser);
        route("GET", "/fui/users/query/", r -> user(r.seg(4)) == null ? fail(1100, "no user") : ok(view(r.seg(4), r.caller())));
        route("GET", "/fui/version", r -> ok(version));
        route("GET", "/fui/message", r -> ok(notices));
        route("GET", "/fui/check/relogin/", this::relogin);
        route("GET", "/fui/qiniu/sms/sends", r -> sms(r.param("phone")));
        route("GET", "/fui/user/sms/", r -> sms(r.path.substring(r.path.lastIndexOf('/') + 1)));
        route("POST", "/fui/log", r -> { logs.add(r.body); return ok(logs.size()); });
        route("POST", "/fui/fc/upsert", this::upsertFc);
        route("GET", "/fui/fc/query/", r -> fcs.containsKey(r.lseg(4)) ? ok(fcs.get(r.lseg(4))) : fail(1100, "no fc"));
        shop.routes();
        social.routes();
    }

    public FuiStubServer(int port) {
        this(port, null, null);
    }

    /** Port from the system property fui.stub.port (0 when unset). */
    public FuiStubServer() {
        this(Integer.getInteger("fui.stub.port", 0));
    }

    public synchronized FuiStubServer start() throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext("/", this::handle);
        http.start();
        return this;
    }

    public synchronized void stop() {
        if (http != null) http.stop(0);
        http = null;
    }

    public int getPort() {
        return http.getAddress().getPort();
    }

    /** The host to hand FuiApi, e.g. http://127.0.0.1:8089 (no trailing slash). */
    public String getUrl() {
        return "http://127.0.0.1:" + getPort();
    }

    // ------------------------------------ test hooks ------------------------------------

    /** Billing: only a test may mark an order paid; the entitlement follows. False for an unknown or paid order. */
    public synchronized boolean markPaid(String outTradeNo) {
        return shop.markPaid(outTradeNo);
    }

    public synchronized String getLastOrderId() {
        return shop.lastOrderId;
    }

    /** A copy of the order as the app placed it (totalFee, productType, month, couponID, ...), or null. */
    public synchronized JsonObject getOrder(String outTradeNo) {
        JsonObject order = shop.orders.get(outTradeNo);
        return order == null ? null : order.deepCopy();
    }

    /** Admins may grant VIP days through /fui/privilege. */
    public synchronized void addAdmin(String uid) {
        shop.admins.add(uid);
    }

    /** A redeemable code: type 0 lockable, 2 privilege (grants productType for month at once), 3/4 system. */
    public synchronized void addCoupon(String code, int type, int money, int productType, int month, long expires) {
        shop.addCoupon(code, null, type, money, productType, month, expires);
    }

    public synchronized void addNotice(String content, String jumpUrl, int frequency) {
        JsonObject n = new JsonObject();
        n.addProperty("content", content);
        n.addProperty("jumpUrl", jumpUrl);
        n.addProperty("frequency", frequency);
        notices.add(n);
    }

    /** The release /fui/version offers; state 1 forces it. */
    public synchronized void setVersion(String name, int state, List<String> urls, List<String> features) {
        version = new JsonObject();
        version.addProperty("name", name);
        version.addProperty("state", state);
        version.add("urls", GSON.toJsonTree(urls));
        version.add("features", GSON.toJsonTree(features));
    }

    public synchronized List<JsonObject> getLogs() {
        return new ArrayList<>(logs);
    }

    /** A file the server hands out at /files/{key}, e.g. a release APK. */
    public synchronized void putFile(String key, byte[] bytes) {
        social.files.put(key, bytes);
    }

    /** Bytes stored by the upload endpoint under the key, or null. */
    public synchronized byte[] getUpload(String key) {
        return social.files.get(key);
    }

    /** Stores an image and a status of uid with it, as the upload callback would; returns the status id. */
    public synchronized long addStatus(String uid, String title, byte[] image) {
        userOrNew(uid);
        return social.addStatus(uid, title, image);
    }

    // ------------------------------------ users, config and small endpoints ------------------------------------

    JsonObject user(String uid) {
        return uid == null ? null : users.get(uid);
    }

    /** Users come into being when first named. */
    JsonObject userOrNew(String uid) {
        JsonObject u = users.get(uid);
        if (u == null) {
            u = new JsonObject();
            u.addProperty("inviteCode", uid);
            users.put(uid, u);
        }
        return u;
    }

    /** The user as the viewer sees it: counts and relationship computed now. */
    JsonObject view(String uid, String viewer) {
        JsonObject v = userOrNew(uid).deepCopy();
        v.addProperty("relationship", social.relationship(viewer, uid));
        social.addCounts(uid, v);
        return v;
    }

    private JsonObject config() {
        JsonObject c = new JsonObject();
        c.addProperty("time", System.currentTimeMillis());
        c.addProperty("audit", audit);
        c.addProperty("log", log);
        c.addProperty("toggle", toggle);
        c.addProperty("blockCode", blockCode);
        return c;
    }

    private String putUser(Req r) {
        JsonObject b = r.body.deepCopy();
        for (String k : new String[]{"commonParam", "appKey", "sign"}) b.remove(k);
        String uid = str(b, "inviteCode");
        if (uid == null) uid = bySource(str(b, "sourceID"), str(b, "unionID"));
        if (uid == null) {
            while (users.containsKey(String.valueOf(nextUid))) nextUid++;
            uid = String.valueOf(nextUid);
        }
        JsonObject u = userOrNew(uid);
        for (Map.Entry<String, JsonElement> e : b.entrySet()) u.add(e.getKey(), e.getValue());
        u.addProperty("inviteCode", uid);
        String device = r.param("deviceId");
        if (device != null) devices.put(uid, device);
        return ok(view(uid, uid));
    }

    private String updateUser(Req r) {
        String uid = str(r.body, "inviteCode");
        if (uid == null) uid = r.caller();
        if (uid == null) return fail(1200, "not logged in");
        JsonObject u = userOrNew(uid);
        for (String k : new String[]{"nickName", "describe", "phone", "audioDescribe", "avatar"}) {
            if (r.body.has(k)) u.add(k, r.body.get(k));
        }
        return ok(view(uid, uid));
    }

    String bySource(String sourceId, String unionId) {
        for (Map.Entry<String, JsonObject> e : users.entrySet()) {
            if (sourceId != null && sourceId.equals(str(e.getValue(), "sourceID"))) return e.getKey();
            if (unionId != null && unionId.equals(str(e.getValue(), "unionID"))) return e.getKey();
        }
        return null;
    }

    /** 4000 when the account signed in (users/puts) from another device since. */
    private String relogin(Req r) {
        String account = r.seg(4);
        String uid = users.containsKey(account) ? account : bySource(account, account);
        String last = uid == null ? null : devices.get(uid);
        String device = r.param("deviceId");
        if (last != null && device != null && !last.equals(device)) return fail(4000, "signed in elsewhere");
        return ok(null);
    }

    /** The code goes back in data: the app compares it itself. */
    private String sms(String phone) {
        if (phone == null || phone.isEmpty()) return fail(1100, "no phone");
        String code = String.format("%06d", random.nextInt(1000000));
        smsCodes.put(phone, code);
        return ok(code);
    }

    private String upsertFc(Req r) {
        long id = r.body.has("id") ? r.body.get("id").getAsLong() : 0;
        if (id < 1) return fail(1100, "no id");
        JsonObject old = fcs.get(id);
        if (old != null && (old.get("state").getAsInt() == 3 || old.get("state").getAsInt() == 4)) {
            return fail(1100, "read only");
        }
        JsonObject fc = new JsonObject();
        fc.addProperty("id", id);
        fc.addProperty("state", r.body.has("state") ? r.body.get("state").getAsInt() : 1);
        fc.addProperty("content", str(r.body, "content"));
        fc.addProperty("advice", old == null ? null : str(old, "advice"));
        fc.addProperty("score", r.body.has("score") ? r.body.get("score").getAsInt() : 0);
        fc.addProperty("createTime", old == null ? System.currentTimeMillis() : old.get("createTime").getAsLong());
        fcs.put(id, fc);
        return ok(fc);
    }

    // ------------------------------------ shared helpers ------------------------------------

    static String ok(Object data) {
        return envelope(0, "", data);
    }

    static String fail(int code, String msg) {
        return envelope(code, msg, null);
    }

    static String envelope(int code, String msg, Object data) {
        JsonObject o = new JsonObject();
        o.addProperty("code", code);
        o.addProperty("msg", msg);
        o.add("data", data instanceof JsonElement ? (JsonElement) data : GSON.toJsonTree(data));
        return o.toString();
    }

    /** One page of a list sorted by descending id: items below the cursor; nextCursor is the last id, 0 at the end. */
    static <T> JsonObject pageById(List<T> desc, ToLongFunction<T> id, long cursor, Function<T, JsonElement> view) {
        List<T> out = new ArrayList<>();
        boolean more = false;
        for (T t : desc) {
            if (id.applyAsLong(t) >= cursor && cursor != 0) continue;
            if (out.size() == PAGE) { more = true; break; }
            out.add(t);
        }
        return page(out, more ? id.applyAsLong(out.get(out.size() - 1)) : 0, view);
    }

    /** One page of an ordered list read by position: the cursor is the next offset (Long.MAX_VALUE = start). */
    static <T> JsonObject pageByOffset(List<T> all, long cursor, Function<T, JsonElement> view) {
        int from = cursor == Long.MAX_VALUE || cursor < 0 || cursor > all.size() ? 0 : (int) cursor;
        int to = Math.min(all.size(), from + PAGE);
        return page(all.subList(from, to), to < all.size() ? to : 0, view);
    }

    static <T> JsonObject page(List<T> items, long next, Function<T, JsonElement> view) {
        JsonArray a = new JsonArray();
        for (T t : items) a.add(view.apply(t));
        JsonObject o = new JsonObject();
        o.add("data", a);
        o.addProperty("nextCursor", next);
        return o;
    }

    static String str(JsonObject o, String k) {
        JsonElement e = o == null ? null : o.get(k);
        if (e == null || e.isJsonNull() || !e.isJsonPrimitive()) return null;
        String s = e.getAsString();
        return s.isEmpty() ? null : s;
    }

    static long num(JsonObject o, String k, long def) {
        JsonElement e = o == null ? null : o.get(k);
        try {
            return e == null || e.isJsonNull() ? def : e.getAsLong();
        } catch (RuntimeException ex) {
            return def;
        }
    }

    void route(String method, String path, Function<Req, String> handler) {
        routes.add(new Object[]{method, path, handler});
    }

    // ------------------------------------ transport ------------------------------------

    @SuppressWarnings("unchecked")
    private void handle(HttpExchange ex) throws IOException {
        int status = 200;
        String type = "application/json; charset=utf-8";
        byte[] out;
        try {
            Req r = new Req(ex, readAll(ex.getRequestBody()));
            Object[] hit = null;
            for (Object[] rt : routes) {
                String p = (String) rt[1];
                boolean match = rt[0].equals(r.method) && (r.path.equals(p) || p.endsWith("/") && r.path.startsWith(p));
                if (match && (hit == null || p.length() > ((String) hit[1]).length())) hit = rt;
            }
            synchronized (this) {
                if ("POST".equals(r.method) && "/".equals(r.path)) {
                    Object[] res = social.upload(r);
                    ex.getResponseHeaders().set("X-Reqid", Long.toHexString(random.nextLong()));
                    status = (Integer) res[0];
                    out = ((String) res[1]).getBytes(StandardCharsets.UTF_8);
                } else if ("GET".equals(r.method) && r.path.startsWith("/files/") && social.files.containsKey(r.path.substring(7))) {
                    out = social.files.get(r.path.substring(7));
                    type = "application/octet-stream";
                } else if (hit == null) {
                    status = 404;
                    out = "{}".getBytes(StandardCharsets.UTF_8);
                } else {
                    String body = signed(r) ? ((Function<Req, String>) hit[2]).apply(r) : fail(2510, "sign error");
                    out = body.getBytes(StandardCharsets.UTF_8);
                }
            }
        } catch (RuntimeException e) {
            status = 500;
            out = String.valueOf(e).getBytes(StandardCharsets.UTF_8);
        }
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, out.length == 0 ? -1 : out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream bo = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) bo.write(buf, 0, n);
        return bo.toByteArray();
    }

    /** SignInterceptor's rule: upper-hex MD5 of the values sorted by key (maps likewise, sign and empty values left out) + secret. */
    private boolean signed(Req r) {
        if (appSecret == null) return true;
        if (!"GET".equals(r.method)) {
            return appKey.equals(str(r.body, "appKey")) && md5(canon(r.body) + appSecret).equals(str(r.body, "sign"));
        }
        // The GET sign covers the query between the first and second '?', as the app splits it.
        String[] parts = r.rawUri.split("\\?");
        Map<String, String> first = parts.length > 1 ? query(parts[1]) : new HashMap<>();
        String sign = r.query.get("sign");
        if (sign == null && r.rawUri.contains("&sign=")) sign = r.rawUri.substring(r.rawUri.lastIndexOf("&sign=") + 6);
        JsonObject m = new JsonObject();
        first.forEach(m::addProperty);
        return (parts.length < 2 || appKey.equals(first.get("appKey"))) && md5(canon(m) + appSecret).equals(sign);
    }

    private static String canon(JsonObject o) {
        String[] keys = o.keySet().toArray(new String[0]);
        Arrays.sort(keys);
        StringBuilder sb = new StringBuilder();
        for (String k : keys) {
            JsonElement v = o.get(k);
            if ("sign".equals(k) || v == null || v.isJsonNull()) continue;
            String s = v.isJsonObject() ? canon(v.getAsJsonObject()) : v.isJsonArray() ? listText(v.getAsJsonArray()) : v.getAsString().trim();
            sb.append(s);
        }
        return sb.toString();
    }

    /** Arrays as the app's parsed List prints them: [a, b]. */
    private static String listText(JsonArray a) {
        List<String> l = new ArrayList<>();
        for (JsonElement e : a) l.add(e.isJsonPrimitive() ? e.getAsString() : e.toString());
        return l.toString();
    }

    static String md5(String s) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8))) sb.append(String.format("%02X", b));
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    static Map<String, String> query(String q) {
        Map<String, String> m = new LinkedHashMap<>();
        if (q == null) return m;
        for (String kv : q.split("&")) {
            if (kv.isEmpty()) continue;
            String[] p = kv.split("=", 2);
            try {
                m.putIfAbsent(URLDecoder.decode(p[0], "UTF-8"), p.length > 1 ? URLDecoder.decode(p[1], "UTF-8") : "");
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }
        return m;
    }

    /** One request: path, query, JSON body (POST) and the commonParam the app adds. */
    final class Req {
        final String method, path, rawUri, contentType;
        final String[] segs;
        final Map<String, String> query;
        final byte[] raw;
        final JsonObject body;

        Req(HttpExchange ex, byte[] raw) {
            method = ex.getRequestMethod();
            rawUri = ex.getRequestURI().getRawPath() + (ex.getRequestURI().getRawQuery() == null ? "" : "?" + ex.getRequestURI().getRawQuery());
            String p = ex.getRequestURI().getPath();
            // Without common params the app appends "&appKey=..&sign=.." straight onto the path.
            int amp = p.indexOf('&');
            query = query(ex.getRequestURI().getRawQuery());
            if (amp >= 0) {
                query.putAll(query(p.substring(amp + 1)));
                p = p.substring(0, amp);
            }
            path = p;
            segs = p.split("/");
            contentType = ex.getRequestHeaders().getFirst("Content-Type");
            this.raw = raw;
            JsonElement b = null;
            if (contentType != null && contentType.startsWith("application/json") && raw.length > 0) {
                b = JsonParser.parseString(new String(raw, StandardCharsets.UTF_8));
            }
            body = b != null && b.isJsonObject() ? b.getAsJsonObject() : new JsonObject();
        }

        String seg(int i) {
            return i < segs.length ? segs[i] : null;
        }

        long lseg(int i) {
            try {
                return Long.parseLong(seg(i));
            } catch (RuntimeException e) {
                return -1;
            }
        }

        /** A request parameter: query string first, then the common params. */
        String param(String k) {
            String v = query.get(k);
            return v != null && !v.isEmpty() ? v : str(body.getAsJsonObject("commonParam"), k);
        }

        /** The calling user's uid, or null when the request names none. */
        String caller() {
            String uid = param("uid");
            for (String k : new String[]{"uid", "fromUID", "muid"}) {
                if (uid == null) uid = str(body, k);
            }
            if (uid == null) uid = bySource(str(body, "userSourceID"), str(body, "unionID"));
            if (uid != null) userOrNew(uid);
            return uid;
        }
    }

    /** Starts the stand-in for tries: args[0] = port (default: property fui.stub.port, else 8089), args[1..2] = appKey, appSecret. */
    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : Integer.getInteger("fui.stub.port", 8089);
        FuiStubServer s = new FuiStubServer(port, args.length > 2 ? args[1] : null, args.length > 2 ? args[2] : null).start();
        System.out.println("Fui stand-in server at " + s.getUrl() + " (Ctrl-C stops it)");
        Thread.currentThread().join();
    }
}
