// Stand-in for the app's own server: the social feed (statuses, likes, follows, comments, private messages),
// templates, the upload token, and the stand-in for Qiniu's form upload that creates statuses and avatars.
package com.privetra.stub.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import static com.privetra.stub.server.FuiStubServer.DAY;
import static com.privetra.stub.server.FuiStubServer.fail;
import static com.privetra.stub.server.FuiStubServer.num;
import static com.privetra.stub.server.FuiStubServer.ok;
import static com.privetra.stub.server.FuiStubServer.pageById;
import static com.privetra.stub.server.FuiStubServer.pageByOffset;
import static com.privetra.stub.server.FuiStubServer.str;

class StubSocial {

    private final FuiStubServer server;
    /** Statuses by id: id, time, title, category, uid (author), medias. */
    private final Map<Long, JsonObject> statuses = new HashMap<>();
    /** Likes, comments and private messages: id, time, from, to, read, plus their own fields. */
    private final List<JsonObject> likes = new ArrayList<>(), comments = new ArrayList<>(), pms = new ArrayList<>();
    private final Set<String> follows = new LinkedHashSet<>();
    private final Map<Long, Map<String, Integer>> ranks = new HashMap<>();
    final Map<String, byte[]> files = new LinkedHashMap<>();
    private final byte[] uploadKey = Long.toHexString(System.nanoTime()).getBytes(StandardCharsets.UTF_8);
    private long seq = System.currentTimeMillis();

    StubSocial(FuiStubServer server) {
        this.server = server;
    }

    void routes() {
        server.route("POST", "/fui/social/status/main", this::main);
        server.route("POST", "/fui/social/status/search", this::search);
        server.route("POST", "/fui/social/status/profile", this::profile);
        server.route("POST", "/fui/social/status/message", this::byMessage);
        server.route("GET", "/fui/social/status/delete/", this::delete);
        server.route("GET", "/fui/social/status/rank/", this::rank);
        server.route("POST", "/fui/social/like", this::like);
        server.route("POST", "/fui/social/relation", this::relation);
        server.route("POST", "/fui/social/users", this::users);
        server.route("POST", "/fui/social/comment/create", this::comment);
        server.route("POST", "/fui/social/pm/create", this::pm);
        server.route("POST", "/fui/social/message/get", this::messages);
        server.route("GET", "/fui/social/message/unread/", r -> ok(new long[]{
                count(likes, r.seg(5), false), count(comments, r.seg(5), false), count(pms, r.seg(5), false)}));
        server.route("GET", "/fui/templates/rec", r -> ok(templates()));
        server.route("GET", "/fui/qiniu/token", r -> ok(token()));
    }

    // ------------------------------------ users and relations ------------------------------------

    /** 1 self, 10 none, 11 viewer follows, 12 follows the viewer, 13 both. */
    int relationship(String viewer, String uid) {
        if (viewer == null) return 10;
        if (viewer.equals(uid)) return 1;
        boolean out = follows.contains(viewer + ">" + uid), in = follows.contains(uid + ">" + viewer);
        return out && in ? 13 : out ? 11 : in ? 12 : 10;
    }

    void addCounts(String uid, JsonObject v) {
        v.addProperty("likedCount", likes.stream().filter(l -> uid.equals(str(l, "to"))).count());
        v.addProperty("statusCount", statuses.values().stream().filter(s -> uid.equals(str(s, "uid"))).count());
        v.addProperty("followerCount", follows.stream().filter(f -> f.endsWith(">" + uid)).count());
        v.addProperty("followingCount", follows.stream().filter(f -> f.startsWith(uid + ">")).count());
    }

    /** RelationParam {toUID, fromUID, type}: 1 follow, 2 unfollow, 12 drop that user's follow of me; data = the new relationship. */
    private String relation(FuiStubServer.Req r) {
        String me = r.caller(), other = str(r.body, "toUID");
        if (me == null) return fail(1200, "not logged in");
        if (other == null || other.equals(me)) return fail(1100, "bad user");
        server.userOrNew(other);
        int code = (int) num(r.body, "type", 0);
        if (code == 1) follows.add(me + ">" + other);
        else if (code == 2) follows.remove(me + ">" + other);
        else if (code == 12) follows.remove(other + ">" + me);
        else return fail(1100, "bad code");
        return ok(relationship(me, other));
    }

    /** UserParam {type, cursor, key, subType, fromUID}: 1 likers of status subType, 2 followers, 3 following, 4 search (subType 1 name, 2 describe). */
    private String users(FuiStubServer.Req r) {
        String viewer = r.param("uid"), of = str(r.body, "fromUID");
        if (of == null) of = viewer;
        long type = num(r.body, "type", 0), sub = num(r.body, "subType", 0);
        String key = str(r.body, "key");
        final String who = of;
        List<String> found;
        if (type == 1) {
            found = likes.stream().filter(l -> num(l, "sid", 0) == sub).map(l -> str(l, "from")).collect(Collectors.toList());
        } else if (type == 2 || type == 3) {
            if (who == null) return fail(1200, "not logged in");
            found = follows.stream().map(f -> f.split(">")).filter(f -> f[type == 2 ? 1 : 0].equals(who))
                    .map(f -> f[type == 2 ? 0 : 1]).collect(Collectors.toList());
        } else if (type == 4 && key != null) {
            found = server.users.entrySet().stream().filter(e -> (sub & 1) != 0 && contains(str(e.getValue(), "nickName"), key)
                    || (sub & 2) != 0 && contains(str(e.getValue(), "describe"), key)).map(Map.Entry::getKey).collect(Collectors.toList());
        } else {
            return fail(1100, "bad type");
        }
        java.util.Collections.reverse(found);
        return ok(pageByOffset(found, num(r.body, "cursor", Long.MAX_VALUE), u -> server.view(u, viewer)));
    }

    private static boolean contains(String text, String key) {
        return text != null && text.contains(key);
    }

    // ------------------------------------ statuses ------------------------------------

    private JsonObject statusView(JsonObject s, String viewer, boolean allComments) {
        long id = num(s, "id", 0);
        JsonObject v = new JsonObject();
        v.addProperty("id", id);
        v.addProperty("time", num(s, "time", 0));
        v.addProperty("title", str(s, "title"));
        v.add("medias", s.get("medias"));
        v.addProperty("likeCount", likes.stream().filter(l -> num(l, "sid", 0) == id).count());
        v.addProperty("iLike", viewer != null && likes.stream().anyMatch(l -> num(l, "sid", 0) == id && viewer.equals(str(l, "from"))));
        v.add("author", server.view(str(s, "uid"), viewer));
        List<JsonObject> mine = newestFirst(comments, c -> num(c, "rootID", 0) == id);
        v.addProperty("commentCount", mine.size());
        JsonArray cs = new JsonArray();
        for (JsonObject c : allComments ? mine : mine.subList(0, Math.min(2, mine.size()))) cs.add(commentView(c, viewer));
        v.add("comments", cs);
        return v;
    }

    private List<JsonObject> newestFirst(Iterable<JsonObject> items, Predicate<JsonObject> keep) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject o : items) if (keep.test(o)) out.add(o);
        out.sort(Comparator.comparingLong((JsonObject o) -> num(o, "id", 0)).reversed());
        return out;
    }

    private String statusPage(FuiStubServer.Req r, Predicate<JsonObject> keep) {
        String viewer = str(r.body, "muid");
        if (viewer == null) viewer = r.param("uid");
        final String v = viewer;
        List<JsonObject> list = newestFirst(statuses.values(), s -> s.getAsJsonArray("medias").size() > 0 && keep.test(s));
        return ok(pageById(list, s -> num(s, "id", 0), num(r.body, "cursor", Long.MAX_VALUE), s -> statusView(s, v, false)));
    }

    /** StatusParamMain {type 1 time / 2 hot / 3 followed authors, category mask, subType 1 = last day only, cursor, muid}. */
    private String main(FuiStubServer.Req r) {
        long type = num(r.body, "type", 1), category = num(r.body, "category", 0);
        String me = str(r.body, "muid");
        boolean fresh = num(r.body, "subType", 0) == 1;
        long since = System.currentTimeMillis() - DAY;
        Predicate<JsonObject> keep = s -> category == 0 || num(s, "category", 0) == 0 || (num(s, "category", 0) & category) != 0;
        if (fresh) keep = keep.and(s -> num(s, "time", 0) > since);
        if (type == 3) keep = keep.and(s -> me != null && follows.contains(me + ">" + str(s, "uid")));
        if (type != 2) return statusPage(r, keep);
        Predicate<JsonObject> k = keep;
        List<JsonObject> hot = newestFirst(statuses.values(), s -> s.getAsJsonArray("medias").size() > 0 && k.test(s));
        hot.sort(Comparator.comparingDouble(this::heat).reversed());
        return ok(pageByOffset(hot, num(r.body, "cursor", Long.MAX_VALUE), s -> statusView(s, me, false)));
    }

    private double heat(JsonObject s) {
        long id = num(s, "id", 0);
        Map<String, Integer> rs = ranks.getOrDefault(id, new HashMap<>());
        double rank = rs.values().stream().mapToInt(Integer::intValue).average().orElse(0);
        return 2 * likes.stream().filter(l -> num(l, "sid", 0) == id).count() + comments.stream().filter(c -> num(c, "rootID", 0) == id).count() + rank;
    }

    /** StatusParamSearch {type: 4 title, 8 comments, 16 last week, 32 last month; key}. */
    private String search(FuiStubServer.Req r) {
        long type = num(r.body, "type", 4);
        String key = str(r.body, "key");
        long now = System.currentTimeMillis();
        long since = (type & 16) != 0 ? now - 7 * DAY : (type & 32) != 0 ? now - 30 * DAY : 0;
        return statusPage(r, s -> num(s, "time", 0) >= since && (key == null
                || (type & 4) != 0 && contains(str(s, "title"), key)
                || (type & 8) != 0 && comments.stream().anyMatch(c -> num(c, "rootID", 0) == num(s, "id", 0) && contains(str(c, "content"), key))));
    }

    /** StatusParamProfile {type: 1 mine, 2 I commented, 3 I liked, 11 the user tuid's}. */
    private String profile(FuiStubServer.Req r) {
        long type = num(r.body, "type", 1);
        String me = str(r.body, "muid"), who = type == 11 ? str(r.body, "tuid") : me;
        if (who == null) return fail(type == 11 ? 1100 : 1200, "no user");
        if (type == 1 || type == 11) return statusPage(r, s -> who.equals(str(s, "uid")));
        if (type == 2) return statusPage(r, s -> comments.stream().anyMatch(c -> num(c, "rootID", 0) == num(s, "id", 0) && who.equals(str(c, "from"))));
        if (type == 3) return statusPage(r, s -> likes.stream().anyMatch(l -> num(l, "sid", 0) == num(s, "id", 0) && who.equals(str(l, "from"))));
        return fail(1100, "bad type");
    }

    /** StatusParamMessage {subType, cursor}: 30 the status holding comment cursor-1 (all comments), 31 status cursor-1. */
    private String byMessage(FuiStubServer.Req r) {
        long sub = num(r.body, "subType", 0), id = num(r.body, "cursor", 0) - 1;
        String viewer = r.param("uid");
        if (viewer == null) viewer = str(r.body, "muid");
        JsonObject s = null;
        if (sub == 31) s = statuses.get(id);
        if (sub == 30) {
            for (JsonObject c : comments) if (num(c, "id", 0) == id) s = statuses.get(num(c, "rootID", 0));
        }
        if (sub != 30 && sub != 31) return fail(1100, "bad subType");
        List<JsonObject> one = new ArrayList<>();
        if (s != null) one.add(s);
        final String v = viewer;
        return ok(FuiStubServer.page(one, 0, x -> statusView(x, v, sub == 30)));
    }

    private String delete(FuiStubServer.Req r) {
        long id = r.lseg(5);
        JsonObject s = statuses.get(id);
        String me = r.caller();
        if (s == null) return fail(1100, "no status");
        if (me == null || !me.equals(str(s, "uid")) && !server.shop.admins.contains(me)) return fail(22000, "not the author");
        statuses.remove(id);
        likes.removeIf(l -> num(l, "sid", 0) == id);
        comments.removeIf(c -> num(c, "rootID", 0) == id);
        return ok(String.valueOf(id));
    }

    /** rank/{statusId}/{rank}: one score per user; msg and data give the average. */
    private String rank(FuiStubServer.Req r) {
        long id = r.lseg(5), rank = r.lseg(6);
        String me = r.caller();
        if (me == null) return fail(1200, "not logged in");
        if (!statuses.containsKey(id) || rank < 1 || rank > 100) return fail(1100, "bad status or rank");
        Map<String, Integer> rs = ranks.computeIfAbsent(id, k -> new HashMap<>());
        rs.put(me, (int) rank);
        double avg = rs.values().stream().mapToInt(Integer::intValue).average().orElse(0);
        return FuiStubServer.envelope(0, String.format("%.1f", avg), avg);
    }

    // ------------------------------------ likes, comments, private messages ------------------------------------

    private JsonObject record(String from, String to) {
        JsonObject o = new JsonObject();
        o.addProperty("time", System.currentTimeMillis());
        o.addProperty("from", from);
        o.addProperty("to", to);
        o.addProperty("read", from.equals(to));
        return o;
    }

    /** LikeParam {targetID, toUID, fromUID}: the same call likes and unlikes; data 1 = done. */
    private String like(FuiStubServer.Req r) {
        String me = r.caller();
        long sid = num(r.body, "targetID", 0);
        JsonObject s = statuses.get(sid);
        if (me == null) return fail(1200, "not logged in");
        if (s == null) return fail(1100, "no status");
        if (!likes.removeIf(l -> num(l, "sid", 0) == sid && me.equals(str(l, "from")))) {
            JsonObject l = record(me, str(s, "uid"));
            l.addProperty("id", ++seq);
            l.addProperty("sid", sid);
            likes.add(l);
        }
        return ok(1);
    }

    /** CreateComment {id, rootID (status), targetID, targetType 1 on the status / 2 reply, toUID, content, fromUID}; data = the id. */
    private String comment(FuiStubServer.Req r) {
        String me = r.caller(), content = str(r.body, "content");
        long root = num(r.body, "rootID", 0), id = num(r.body, "id", 0);
        if (me == null) return fail(1200, "not logged in");
        if (!statuses.containsKey(root)) return fail(1100, "no status");
        if (content == null || content.trim().isEmpty()) return fail(2300, "empty text");
        String to = str(r.body, "toUID");
        JsonObject c = record(me, to == null ? str(statuses.get(root), "uid") : to);
        c.addProperty("id", id > 0 ? id : ++seq);
        c.addProperty("rootID", root);
        c.addProperty("targetID", num(r.body, "targetID", root));
        c.addProperty("targetType", num(r.body, "targetType", 1));
        c.addProperty("content", content);
        comments.add(c);
        long cid = num(c, "id", 0);
        return ok(cid <= Integer.MAX_VALUE ? (int) cid : 1);
    }

    /** CreatePM {id, fromUID, toUID, content}; data = the id. */
    private String pm(FuiStubServer.Req r) {
        String me = r.caller(), to = str(r.body, "toUID"), content = str(r.body, "content");
        if (me == null) return fail(1200, "not logged in");
        if (to == null || content == null) return fail(1100, "no receiver or text");
        server.userOrNew(to);
        JsonObject m = record(me, to);
        long id = num(r.body, "id", 0);
        m.addProperty("id", id > 0 ? id : ++seq);
        m.addProperty("content", content);
        pms.add(m);
        return ok(num(m, "id", 0));
    }

    private long count(List<JsonObject> items, String uid, boolean read) {
        return items.stream().filter(o -> uid != null && uid.equals(str(o, "to")) && o.get("read").getAsBoolean() == read).count();
    }

    /** SimpleMessage fields: id, time, state (1 unread, 2 read), fromUID, toUID (numbers), content. */
    private JsonObject messageView(JsonObject o) {
        JsonObject v = new JsonObject();
        v.addProperty("id", num(o, "id", 0));
        v.addProperty("time", num(o, "time", 0));
        v.addProperty("state", o.get("read").getAsBoolean() ? 2 : 1);
        v.addProperty("fromUID", num(o, "from", 0));
        v.addProperty("toUID", num(o, "to", 0));
        v.addProperty("content", str(o, "content"));
        return v;
    }

    private JsonObject commentView(JsonObject c, String viewer) {
        JsonObject v = messageView(c);
        JsonObject s = statuses.get(num(c, "rootID", 0));
        v.addProperty("rootID", num(c, "rootID", 0));
        v.addProperty("targetID", num(c, "targetID", 0));
        v.addProperty("targetType", num(c, "targetType", 1));
        v.add("author", server.view(str(c, "from"), viewer));
        if (num(c, "targetType", 1) == 2) v.add("receiver", server.view(str(c, "to"), viewer));
        for (JsonElement m : s == null ? new JsonArray() : s.getAsJsonArray("medias")) {
            if (num(m.getAsJsonObject(), "type", 0) == 1) v.addProperty("cover", str(m.getAsJsonObject(), "url"));
        }
        return v;
    }

    private JsonObject dialogView(JsonObject last, String me) {
        String other = me.equals(str(last, "from")) ? str(last, "to") : str(last, "from");
        JsonObject v = messageView(last);
        v.addProperty("unReadCount", pms.stream().filter(p -> me.equals(str(p, "to")) && other.equals(str(p, "from")) && !p.get("read").getAsBoolean()).count());
        v.add("author", server.view(str(last, "from"), me));
        v.add("receiver", server.view(str(last, "to"), me));
        return v;
    }

    private boolean between(JsonObject p, String a, String b) {
        return a.equals(str(p, "from")) && b.equals(str(p, "to")) || b.equals(str(p, "from")) && a.equals(str(p, "to"));
    }

    /**
     * SocialMessageParam {type, cursor, uid, sid, ids, targetUID}: 60 comments to me, 61 comments of status sid,
     * 62 likes on my statuses, 70 my dialogs (latest message each), 71 dialogs with the users in ids,
     * 75 a dialog with targetUID page by page, 74 its messages newer than the cursor. Reading marks them read.
     */
    private String messages(FuiStubServer.Req r) {
        String me = str(r.body, "uid");
        if (me == null) me = r.param("uid");
        if (me == null) return fail(1200, "not logged in");
        final String uid = me, other = str(r.body, "targetUID");
        long type = num(r.body, "type", 0), cursor = num(r.body, "cursor", Long.MAX_VALUE);
        JsonObject page;
        List<JsonObject> shown = new ArrayList<>();
        if (type == 60 || type == 61) {
            long sid = num(r.body, "sid", 0);
            List<JsonObject> list = newestFirst(comments, c -> type == 61 ? num(c, "rootID", 0) == sid : uid.equals(str(c, "to")) && !uid.equals(str(c, "from")));
            page = pageById(list, c -> num(c, "id", 0), cursor, c -> { shown.add(c); return commentView(c, uid); });
        } else if (type == 62) {
            List<JsonObject> list = newestFirst(likes, l -> uid.equals(str(l, "to")) && !uid.equals(str(l, "from")));
            page = pageById(list, l -> num(l, "id", 0), cursor, l -> { shown.add(l); return likeView(l, uid); });
        } else if (type == 70 || type == 71) {
            Map<String, JsonObject> last = new LinkedHashMap<>();
            for (JsonObject p : newestFirst(pms, p -> uid.equals(str(p, "from")) || uid.equals(str(p, "to")))) {
                last.putIfAbsent(uid.equals(str(p, "from")) ? str(p, "to") : str(p, "from"), p);
            }
            if (type == 71) {
                Set<String> wanted = new LinkedHashSet<>();
                for (JsonElement e : r.body.has("ids") ? r.body.getAsJsonArray("ids") : new JsonArray()) wanted.add(e.getAsString());
                last.keySet().retainAll(wanted);
            }
            List<JsonObject> list = new ArrayList<>(last.values());
            page = type == 71 ? FuiStubServer.page(list, 0, p -> dialogView(p, uid))
                    : pageById(list, p -> num(p, "id", 0), cursor, p -> dialogView(p, uid));
        } else if ((type == 74 || type == 75) && other != null) {
            List<JsonObject> list = newestFirst(pms, p -> between(p, uid, other));
            if (type == 74) {
                list.removeIf(p -> num(p, "id", 0) <= cursor);
                java.util.Collections.reverse(list);
                page = FuiStubServer.page(list, list.isEmpty() ? cursor : num(list.get(list.size() - 1), "id", 0), p -> { shown.add(p); return messageView(p); });
            } else {
                page = pageById(list, p -> num(p, "id", 0), cursor, p -> { shown.add(p); return messageView(p); });
            }
        } else {
            return fail(1100, "bad type");
        }
        for (JsonObject o : shown) if (uid.equals(str(o, "to"))) o.addProperty("read", true);
        return ok(page);
    }

    /** A like in the message list, shaped as a comment on the status. */
    private JsonObject likeView(JsonObject l, String viewer) {
        JsonObject c = l.deepCopy();
        c.addProperty("rootID", num(l, "sid", 0));
        c.addProperty("targetID", num(l, "sid", 0));
        c.addProperty("targetType", 1);
        return commentView(c, viewer);
    }

    /** Image media of statuses made with the app's tools, most liked first. */
    private JsonArray templates() {
        List<JsonObject> list = newestFirst(statuses.values(), s -> true);
        list.sort(Comparator.comparingDouble(this::heat).reversed());
        JsonArray out = new JsonArray();
        for (JsonObject s : list) {
            for (JsonElement e : s.getAsJsonArray("medias")) {
                JsonObject m = e.getAsJsonObject();
                if (num(m, "type", 0) != 1 || str(m, "frame") == null && str(m, "matte") == null && str(m, "background") == null && str(m, "savingSize") == null) continue;
                if (out.size() == FuiStubServer.PAGE) return out;
                JsonObject t = new JsonObject();
                t.addProperty("pid", (int) (num(m, "id", 0) % Integer.MAX_VALUE));
                for (String k : new String[]{"url", "width", "height", "frame", "matte", "background", "sticker", "signature"}) t.add(k, m.get(k));
                t.add("saving_size", m.get("savingSize"));
                out.add(t);
            }
        }
        return out;
    }

    // ------------------------------------ Qiniu upload ------------------------------------

    /** A Qiniu-shaped upload token (accessKey:sign:policy, policy with scope and deadline) for one hour. */
    private String token() {
        String policy = "{\"scope\":\"fui\",\"deadline\":" + (System.currentTimeMillis() / 1000 + 3600) + "}";
        String encoded = b64(policy.getBytes(StandardCharsets.UTF_8));
        return "stub:" + hmac(encoded) + ":" + encoded;
    }

    private String hmac(String data) {
        try {
            Mac mac = Mac.getInstance("HmacSHA1");
            mac.init(new SecretKeySpec(uploadKey, "HmacSHA1"));
            return b64(mac.doFinal(data.getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static String b64(byte[] b) {
        return Base64.getUrlEncoder().encodeToString(b);
    }

    private boolean tokenValid(String token) {
        String[] p = token == null ? new String[0] : token.split(":");
        if (p.length != 3 || !hmac(p[2]).equals(p[1])) return false;
        Matcher m = Pattern.compile("\"deadline\":(\\d+)").matcher(new String(Base64.getUrlDecoder().decode(p[2]), StandardCharsets.UTF_8));
        return m.find() && Long.parseLong(m.group(1)) > System.currentTimeMillis() / 1000;
    }

    /**
     * The form upload (multipart: token, key, crc32, x:* params, file). Stores the bytes under the key, then with x:uid does
     * what the app's server does on the upload callback for x:type 1 avatar, 2 status image, 3 status voice, 4 profile voice.
     * Returns {HTTP status, body}.
     */
    Object[] upload(FuiStubServer.Req r) {
        Map<String, String> f = new HashMap<>();
        byte[] file = multipart(r, f);
        if (!tokenValid(f.get("token"))) return new Object[]{401, "{\"error\":\"bad token\"}"};
        String key = f.get("key"), uid = f.get("x:uid");
        if (file == null || key == null) return new Object[]{400, "{\"error\":\"no file or key\"}"};
        int type = (int) parse(f.get("x:type"));
        files.put(key, file);
        String url = server.getUrl() + "/files/" + key;
        JsonObject res = new JsonObject();
        res.addProperty("code", 0);
        res.addProperty("key", key);
        res.addProperty("hash", etag(file));
        // Without a user or a known x:type the file is only stored, as a plain form upload.
        if (uid == null || type < 1 || type > 4) return new Object[]{200, res.toString()};
        JsonObject user = server.userOrNew(uid);
        if (type == 1) {
            int changed = 0;
            for (String[] k : new String[][]{{"x:nickname", "nickName"}, {"x:describe", "describe"}, {"x:phone", "phone"}}) {
                String v = unescape(f.get(k[0]));
                if (v != null && !v.isEmpty() && !v.equals(str(user, k[1]))) {
                    user.addProperty(k[1], v);
                    changed++;
                }
            }
            user.addProperty("avatar", url);
            res.addProperty("effect", String.valueOf(changed));
            res.addProperty("avatar", url);
        } else if (type == 4) {
            user.addProperty("audioDescribe", url);
            res.addProperty("audioDescribe", url);
        } else {
            long sid = parse(f.get("x:sid"));
            JsonObject s = statuses.computeIfAbsent(sid, k -> {
                JsonObject n = new JsonObject();
                n.addProperty("id", sid);
                n.addProperty("uid", uid);
                n.add("medias", new JsonArray());
                return n;
            });
            s.addProperty("time", System.currentTimeMillis());
            JsonObject m = new JsonObject();
            m.addProperty("id", parse(f.get("x:mid")));
            m.addProperty("targetID", sid);
            m.addProperty("type", type == 2 ? 1 : 2);
            m.addProperty("url", url);
            m.addProperty("duration", parse(f.get("x:duration")));
            if (type == 2) {
                s.addProperty("title", unescape(f.get("x:title")));
                s.addProperty("category", parse(f.get("x:category")));
                m.addProperty("width", parse(f.get("x:width")));
                m.addProperty("height", parse(f.get("x:height")));
                for (String k : new String[]{"frame", "matte", "background", "sticker", "signature"}) m.addProperty(k, f.get("x:" + k));
                m.addProperty("savingSize", f.get("x:sSize"));
            }
            s.getAsJsonArray("medias").add(m);
        }
        return new Object[]{200, res.toString()};
    }

    long addStatus(String uid, String title, byte[] image) {
        long sid = ++seq;
        String key = uid + "/s" + sid + "/1/m" + (sid + 1);
        files.put(key, image);
        JsonObject s = new JsonObject(), m = new JsonObject();
        s.addProperty("id", sid);
        s.addProperty("uid", uid);
        s.addProperty("time", System.currentTimeMillis());
        s.addProperty("title", title);
        m.addProperty("id", sid + 1);
        m.addProperty("targetID", sid);
        m.addProperty("type", 1);
        m.addProperty("url", server.getUrl() + "/files/" + key);
        JsonArray medias = new JsonArray();
        medias.add(m);
        s.add("medias", medias);
        statuses.put(sid, s);
        seq++;
        return sid;
    }

    private static long parse(String s) {
        try {
            return s == null ? 0 : Long.parseLong(s.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** The app sends text as \\uXXXX escapes (TextWidthUtils.toUnicodeEscape). */
    private static String unescape(String s) {
        if (s == null) return null;
        Matcher m = Pattern.compile("\\\\u([0-9a-fA-F]{1,4})").matcher(s);
        StringBuffer sb = new StringBuffer();
        while (m.find()) m.appendReplacement(sb, Matcher.quoteReplacement(String.valueOf((char) Integer.parseInt(m.group(1), 16))));
        return m.appendTail(sb).toString();
    }

    /** Qiniu's etag: SHA-1 of the 4 MB blocks, prefixed 0x16 (one block) or 0x96 (SHA-1 of the block hashes). */
    private static String etag(byte[] data) {
        try {
            int block = 4 << 20;
            if (data.length <= block) {
                return b64(concat((byte) 0x16, MessageDigest.getInstance("SHA-1").digest(data)));
            }
            MessageDigest all = MessageDigest.getInstance("SHA-1");
            for (int i = 0; i < data.length; i += block) {
                MessageDigest one = MessageDigest.getInstance("SHA-1");
                one.update(data, i, Math.min(block, data.length - i));
                all.update(one.digest());
            }
            return b64(concat((byte) 0x96, all.digest()));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static byte[] concat(byte first, byte[] rest) {
        byte[] b = new byte[rest.length + 1];
        b[0] = first;
        System.arraycopy(rest, 0, b, 1, rest.length);
        return b;
    }

    /** Reads a multipart/form-data body: text parts into fields, the "file" part returned. */
    private static byte[] multipart(FuiStubServer.Req r, Map<String, String> fields) {
        Matcher bm = Pattern.compile("boundary=\"?([^\";]+)").matcher(r.contentType == null ? "" : r.contentType);
        if (!bm.find()) return null;
        String body = new String(r.raw, StandardCharsets.ISO_8859_1), sep = "--" + bm.group(1);
        byte[] file = null;
        for (String part : body.split(Pattern.quote(sep))) {
            int head = part.indexOf("\r\n\r\n");
            Matcher nm = Pattern.compile("name=\"([^\"]*)\"").matcher(head < 0 ? "" : part.substring(0, head));
            if (!nm.find()) continue;
            String value = part.substring(head + 4, part.endsWith("\r\n") ? part.length() - 2 : part.length());
            byte[] bytes = value.getBytes(StandardCharsets.ISO_8859_1);
            if ("file".equals(nm.group(1))) file = bytes;
            else fields.put(nm.group(1), new String(bytes, StandardCharsets.UTF_8));
        }
        return file;
    }
}
