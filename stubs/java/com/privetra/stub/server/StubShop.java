// Stand-in for the app's own server: products, VIP entitlement, coupons, WeChat orders, balance and points.
package com.privetra.stub.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import static com.privetra.stub.server.FuiStubServer.DAY;
import static com.privetra.stub.server.FuiStubServer.envelope;
import static com.privetra.stub.server.FuiStubServer.fail;
import static com.privetra.stub.server.FuiStubServer.num;
import static com.privetra.stub.server.FuiStubServer.ok;
import static com.privetra.stub.server.FuiStubServer.str;

/** Billing answers unpaid: an order is paid only through FuiStubServer.markPaid, which a test calls. */
class StubShop {

    static final int NOT_PAID = 7020, NOT_ENOUGH_POINTS = 7501, EARNED_TODAY = 7502;
    private static final long LIFETIME = 100L * 365 * DAY;

    private final FuiStubServer server;
    /** type -> {saleTag, [month, value (fen), point]...}: 1 diamond, 2 gold, 5010 VIP item, then item codes. */
    private final Map<Integer, int[][]> catalog = new LinkedHashMap<>();
    /** uid -> "type/month" -> expiry ms. */
    private final Map<String, Map<String, Long>> plans = new HashMap<>();
    private final Map<String, JsonObject> coupons = new LinkedHashMap<>();
    final Map<String, JsonObject> orders = new LinkedHashMap<>();
    private final Map<String, List<JsonObject>> balances = new HashMap<>();
    private final Map<String, JsonObject> packs = new HashMap<>();
    private final Map<String, Long> earnDays = new HashMap<>();
    private final Map<Integer, Integer> earnRuler = new LinkedHashMap<>();
    final Set<String> admins = new HashSet<>();
    String lastOrderId;
    private int couponStock = 100;
    private long serial = 1;

    StubShop(FuiStubServer server) {
        this.server = server;
        int[][] months = {{1, 600, 300}, {3, 1500, 800}, {12, 4800, 2800}, {2016, 9800, 6000}};
        catalog.put(1, with(1, months, 1));
        catalog.put(2, with(1, months, 2));
        catalog.put(5010, new int[][]{{1}, {1, 300, 150}});
        for (int item : new int[]{51, 1000, 2500}) catalog.put(item, new int[][]{{1 | 4}, {2016, 600, 300}});
        earnRuler.put(1, 10);
        earnRuler.put(2, 5);
        earnRuler.put(3, 5);
    }

    private static int[][] with(int saleTag, int[][] months, int factor) {
        int[][] t = new int[months.length + 1][];
        t[0] = new int[]{saleTag};
        for (int i = 0; i < months.length; i++) t[i + 1] = new int[]{months[i][0], months[i][1] * factor, months[i][2] * factor};
        return t;
    }

    void routes() {
        server.route("POST", "/fui/product", r -> r.caller() == null ? fail(1200, "not logged in") : ok(products(r.caller())));
        server.route("GET", "/fui/privilege/", this::privilege);
        server.route("POST", "/fui/coupon/getbysys", this::systemCoupon);
        server.route("GET", "/fui/coupon/getbyowner", r -> ok(owned(r.caller())));
        server.route("GET", "/fui/coupon/query/", this::queryCoupon);
        server.route("POST", "/fui/coupon/unlock", this::unlock);
        server.route("POST", "/fui/balance/history", r -> {
            String uid = str(r.body, "inviteCode") != null ? str(r.body, "inviteCode") : r.caller();
            return uid == null ? fail(1200, "not logged in") : ok(balances.getOrDefault(uid, new ArrayList<>()));
        });
        server.route("POST", "/fui/pay/wx/unifiedorder", this::createOrder);
        server.route("GET", "/fui/pay/wx/query/", this::queryOrder);
        server.route("GET", "/fui/point/pack", r -> r.caller() == null ? fail(1200, "not logged in") : ok(pack(r.caller())));
        server.route("GET", "/fui/point/earn/", this::earn);
        server.route("POST", "/fui/point/coast", this::exchange);
    }

    // ------------------------------------ products and entitlement ------------------------------------

    private int[] price(int type, int month) {
        int[][] p = catalog.get(type);
        for (int i = 1; p != null && i < p.length; i++) if (p[i][0] == month) return p[i];
        return null;
    }

    /** The catalogue with this user's entitlement: a sub is valid while its plan has not expired. */
    JsonArray products(String uid) {
        long now = System.currentTimeMillis();
        Map<String, Long> mine = plans.getOrDefault(uid, new HashMap<>());
        JsonArray out = new JsonArray();
        for (Map.Entry<Integer, int[][]> e : catalog.entrySet()) {
            JsonObject p = new JsonObject();
            p.addProperty("type", e.getKey());
            p.addProperty("saleTag", e.getValue()[0][0]);
            JsonArray sub = new JsonArray();
            for (int i = 1; i < e.getValue().length; i++) {
                int[] m = e.getValue()[i];
                long expire = mine.getOrDefault(e.getKey() + "/" + m[0], 0L);
                JsonObject s = new JsonObject(), price = new JsonObject();
                price.addProperty("month", m[0]);
                price.addProperty("value", m[1]);
                price.addProperty("point", m[2]);
                s.addProperty("valid", expire > now);
                s.addProperty("expire", expire);
                s.add("price", price);
                sub.add(s);
            }
            p.add("sub", sub);
            out.add(p);
        }
        return out;
    }

    /** Extends the plan from its current end (or now); month 2016 is for life. Returns the new end. */
    private long grant(String uid, int type, int month, long length) {
        Map<String, Long> mine = plans.computeIfAbsent(uid, k -> new HashMap<>());
        long from = Math.max(System.currentTimeMillis(), activeUntil(uid, type));
        long end = from + (month == 2016 ? LIFETIME : length);
        mine.put(type + "/" + month, end);
        return end;
    }

    private long activeUntil(String uid, int type) {
        long max = 0;
        for (Map.Entry<String, Long> e : plans.getOrDefault(uid, new HashMap<>()).entrySet()) {
            if (e.getKey().startsWith(type + "/")) max = Math.max(max, e.getValue());
        }
        return max;
    }

    private boolean active(String uid, int type) {
        return activeUntil(uid, type) > System.currentTimeMillis();
    }

    /** /fui/privilege/2/{days}?target={inviteCode}: an admin grants gold days. */
    private String privilege(FuiStubServer.Req r) {
        if (!admins.contains(r.caller())) return fail(22000, "not an admin");
        String target = r.param("target");
        long days = r.lseg(4);
        if (target == null || days < 1 || server.user(target) == null) return fail(1100, "bad target or days");
        long end = grant(target, (int) r.lseg(3), 1, days * DAY);
        return envelope(0, date(end), end);
    }

    private static String date(long ms) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(ms));
    }

    // ------------------------------------ coupons ------------------------------------

    JsonObject addCoupon(String code, String owner, int type, int money, int productType, int month, long expires) {
        JsonObject c = coupon(code, type, money, productType, month, expires);
        if (owner != null) c.addProperty("owner", owner);
        coupons.put(code, c);
        return c;
    }

    private static JsonObject coupon(String code, int type, int money, int productType, int month, long expires) {
        JsonObject c = new JsonObject();
        c.addProperty("type", type);
        c.addProperty("money", money);
        c.addProperty("productType", productType);
        c.addProperty("month", month);
        c.addProperty("expires", expires);
        c.addProperty("content", money / 100 + "." + money % 100 / 10);
        c.addProperty("status", 0);
        c.addProperty("couponCodeOrInviteCode", code);
        return c;
    }

    private static JsonObject view(JsonObject c) {
        JsonObject v = c.deepCopy();
        v.remove("owner");
        v.remove("lockedBy");
        return v;
    }

    private JsonArray owned(String uid) {
        JsonArray out = new JsonArray();
        for (JsonObject c : coupons.values()) if (uid != null && uid.equals(str(c, "owner"))) out.add(view(c));
        return out;
    }

    /** Type 3 (auto) or 4 (asked at pay): the user's unused one, else a new one while stock lasts (data null = out of stock). */
    private String systemCoupon(FuiStubServer.Req r) {
        String uid = r.caller();
        if (uid == null) return fail(1200, "not logged in");
        int type = (int) num(r.body, "type", -1);
        long now = System.currentTimeMillis();
        JsonArray mine = new JsonArray();
        for (JsonObject c : coupons.values()) {
            if (uid.equals(str(c, "owner")) && num(c, "type", 0) == type && num(c, "status", 0) == 0 && num(c, "expires", 0) > now) mine.add(view(c));
        }
        if (mine.size() > 0) return ok(mine);
        if (couponStock <= 0 || type != 3 && type != 4) return ok(null);
        JsonObject pay = r.body.getAsJsonObject("payInfo");
        int productType = pay == null ? 1 : (int) num(pay, "productType", 1), month = pay == null ? 12 : (int) num(pay, "month", 12);
        int[] price = price(productType, month);
        if (price == null) return fail(1100, "no such product");
        couponStock--;
        JsonArray out = new JsonArray();
        out.add(view(addCoupon("S" + serial++, uid, type, price[1] / 10, productType, month, now + 7 * DAY)));
        return ok(out);
    }

    /**
     * A coupon code (type 0 gets locked to the caller, type 2 grants its plan at once: codes 7010/7013/7014)
     * or an invite code (another user's inviteCode: valid while that user holds a plan).
     */
    private String queryCoupon(FuiStubServer.Req r) {
        String uid = r.caller(), code = r.seg(4);
        if (uid == null) return fail(1200, "not logged in");
        long now = System.currentTimeMillis();
        JsonObject c = coupons.get(code);
        if (c == null) {
            if (code == null || code.equals(uid) || server.user(code) == null) return fail(code != null && code.equals(uid) ? 3030 : 3010, "no coupon");
            if (!active(code, 1) && !active(code, 2)) return fail(3031, "inviter has no plan");
            JsonArray out = new JsonArray();
            out.add(coupon(code, 1, 500, 1, 12, now + DAY));
            return ok(out);
        }
        int type = (int) num(c, "type", 0), status = (int) num(c, "status", 0);
        if (type == 2) {
            if (status == 2) return fail(7014, "used");
            int productType = (int) num(c, "productType", 1);
            if (active(uid, productType)) return fail(7013, "plan in use");
            c.addProperty("status", 2);
            c.addProperty("owner", uid);
            return envelope(7010, date(grant(uid, productType, (int) num(c, "month", 1), num(c, "month", 1) * 30 * DAY)), null);
        }
        if (num(c, "expires", 0) <= now) return fail(3011, "expired");
        String lockedBy = str(c, "lockedBy");
        if (status == 2 || status == 1 && !uid.equals(lockedBy)) return fail(3012, "not available");
        if (type == 0) {
            c.addProperty("status", 1);
            c.addProperty("lockedBy", uid);
        }
        JsonArray out = new JsonArray();
        out.add(view(c));
        return ok(out);
    }

    /** Frees the codes the caller locked; data lists the ones that could not be freed. */
    private String unlock(FuiStubServer.Req r) {
        String uid = r.caller();
        List<String> failed = new ArrayList<>();
        JsonArray codes = r.body.has("coupons") ? r.body.getAsJsonArray("coupons") : new JsonArray();
        for (JsonElement e : codes) {
            JsonObject c = coupons.get(e.getAsString());
            if (c != null && num(c, "status", 0) == 1 && uid != null && uid.equals(str(c, "lockedBy"))) {
                c.addProperty("status", 0);
                c.remove("lockedBy");
            } else {
                failed.add(e.getAsString());
            }
        }
        return failed.isEmpty() ? ok(failed) : envelope(3012, "not unlocked", failed);
    }

    // ------------------------------------ WeChat orders (billing) ------------------------------------

    private String createOrder(FuiStubServer.Req r) {
        String uid = str(r.body, "uid");
        if (uid == null) uid = r.caller();
        if (uid == null) return fail(1200, "not logged in");
        server.userOrNew(uid);
        int type = (int) num(r.body, "productType", 0), month = (int) num(r.body, "month", 0);
        int[][] product = catalog.get(type);
        if (price(type, month) == null || (product[0][0] & 1) == 0 || num(r.body, "totalFee", 0) <= 0) return fail(1100, "bad product or fee");
        String couponId = str(r.body, "couponID");
        if (couponId != null) {
            JsonObject c = coupons.get(couponId);
            if (c == null && server.user(couponId) == null) return fail(3010, "no coupon");
            if (c != null && num(c, "expires", 0) <= System.currentTimeMillis()) return fail(3011, "expired");
            if (c != null && (num(c, "status", 0) == 2 || !uid.equals(str(c, "owner")) && !uid.equals(str(c, "lockedBy")))) return fail(3012, "not available");
        }
        String id = "T" + System.currentTimeMillis() + serial++;
        JsonObject order = r.body.deepCopy();
        order.remove("commonParam");
        order.addProperty("uid", uid);
        order.addProperty("paid", false);
        orders.put(id, order);
        lastOrderId = id;
        Map<String, String> req = new LinkedHashMap<>();
        req.put("appid", "wxstub");
        req.put("partnerid", "stub");
        req.put("prepayid", "wx" + id);
        req.put("package", "Sign=WXPay");
        req.put("noncestr", Long.toHexString(server.random.nextLong()));
        req.put("timestamp", String.valueOf(System.currentTimeMillis() / 1000));
        req.put("sign", FuiStubServer.md5(String.join("&", req.values())));
        req.put("extData", id);
        return ok(FuiStubServer.GSON.toJson(req));
    }

    private String queryOrder(FuiStubServer.Req r) {
        JsonObject order = orders.get(r.seg(5));
        if (order == null) return fail(1100, "no order");
        if (!order.get("paid").getAsBoolean()) return fail(NOT_PAID, "NOTPAY");
        String uid = str(order, "uid");
        JsonObject result = new JsonObject();
        result.add("products", products(uid));
        result.add("coupons", owned(uid));
        return ok(result);
    }

    boolean markPaid(String id) {
        JsonObject order = orders.get(id);
        if (order == null || order.get("paid").getAsBoolean()) return false;
        order.addProperty("paid", true);
        String uid = str(order, "uid");
        int type = (int) num(order, "productType", 0), month = (int) num(order, "month", 0);
        grant(uid, type, month, month * 30 * DAY);
        JsonObject coupon = str(order, "couponID") == null ? null : coupons.get(str(order, "couponID"));
        if (coupon != null) coupon.addProperty("status", 2);
        addBalance(uid, type, month, (int) num(order, "totalFee", 0), 1);
        String inviter = str(order, "inviteID");
        if (inviter != null && !inviter.equals(uid) && server.user(inviter) != null) {
            addBalance(inviter, type, month, (int) num(order, "discount", 0), 2);
        }
        return true;
    }

    /** state 1 = paid, 2 = invite reward; newest first. */
    private void addBalance(String uid, int type, int month, int money, int state) {
        JsonObject b = new JsonObject();
        b.addProperty("id", serial++);
        b.addProperty("time", date(System.currentTimeMillis()));
        b.addProperty("productType", type);
        b.addProperty("month", month);
        b.addProperty("money", money);
        b.addProperty("state", state);
        balances.computeIfAbsent(uid, k -> new ArrayList<>()).add(0, b);
    }

    // ------------------------------------ points ------------------------------------

    private JsonObject pack(String uid) {
        JsonObject p = packs.computeIfAbsent(uid, k -> {
            JsonObject n = new JsonObject();
            n.addProperty("countContinue", 0);
            n.addProperty("lastTime", 0);
            n.addProperty("pointAll", 0);
            n.addProperty("pointEarn", 0);
            return n;
        });
        p.addProperty("serverTime", System.currentTimeMillis());
        p.add("earnRuler", FuiStubServer.GSON.toJsonTree(earnRuler));
        return p;
    }

    /** /fui/point/earn/{method}: 1 clock-in (counts days in a row), 2 share, 3 match; each once a day. */
    private String earn(FuiStubServer.Req r) {
        String uid = r.caller();
        int method = (int) r.lseg(4);
        if (uid == null) return fail(1200, "not logged in");
        if (!earnRuler.containsKey(method)) return fail(1100, "no such method");
        long now = System.currentTimeMillis(), today = now / DAY;
        Long last = earnDays.get(uid + "/" + method);
        if (last != null && last == today) return fail(EARNED_TODAY, "earned today");
        earnDays.put(uid + "/" + method, today);
        JsonObject p = pack(uid);
        int points = earnRuler.get(method);
        if (method == 1) {
            p.addProperty("countContinue", last != null && last == today - 1 ? num(p, "countContinue", 0) + 1 : 1);
            p.addProperty("lastTime", now);
        }
        p.addProperty("pointEarn", points);
        p.addProperty("pointAll", num(p, "pointAll", 0) + points);
        return ok(p);
    }

    private String exchange(FuiStubServer.Req r) {
        String uid = r.caller();
        if (uid == null) return fail(1200, "not logged in");
        int type = (int) num(r.body, "productType", 0), month = (int) num(r.body, "month", 0);
        int[] price = price(type, month);
        if (price == null) return fail(1100, "no such product");
        JsonObject p = pack(uid);
        long old = num(p, "pointAll", 0);
        if (old < price[2]) return fail(NOT_ENOUGH_POINTS, "not enough points");
        p.addProperty("pointAll", old - price[2]);
        grant(uid, type, month, month * 30 * DAY);
        JsonObject result = new JsonObject();
        result.add("points", FuiStubServer.GSON.toJsonTree(new long[]{old, old - price[2]}));
        result.add("products", products(uid));
        return ok(result);
    }
}
