// Replacement for the app's REST backend (a stand-in server for tests and local runs): the in-memory
// store and the rules behind every endpoint, seeded from seed.json and the static tag tables.
package stubserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;

import javax.imageio.ImageIO;

class Store {
    static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
    static final int PAGE = 20;
    static final long HOUR = 3600000L;
    static final long TOKEN_LIFE = 30 * 24 * HOUR;
    static final double MATCH = 2;          // a category in common, or stage and place
    static final int SMS_FREE = 5;          // sms requests per phone and hour before a captcha is asked
    static final List<String> HIDDEN = Arrays.asList("password", "pushId", "bot", "views");
    static final Random RND = new Random();

    static class ApiError extends RuntimeException {
        final int status;
        final JsonObject body;

        ApiError(int status, int code, String desc) {
            super(desc);
            this.status = status;
            body = o("errorCode", code, "errorDesc", desc);
        }
    }

    static class Bin {
        final String type;
        final byte[] data;

        Bin(String type, byte[] data) {
            this.type = type;
            this.data = data;
        }
    }

    final Map<Long, JsonObject> tags = new LinkedHashMap<Long, JsonObject>();
    final Map<Long, JsonObject> users = new LinkedHashMap<Long, JsonObject>();
    final Map<Long, JsonObject> startups = new LinkedHashMap<Long, JsonObject>();
    final Map<Long, JsonObject> prefers = new HashMap<Long, JsonObject>();
    final Map<Long, JsonObject> drafts = new HashMap<Long, JsonObject>();
    final List<JsonObject> roles = new ArrayList<JsonObject>();
    final List<JsonObject> accounts = new ArrayList<JsonObject>();
    final List<JsonObject> succeeds = new ArrayList<JsonObject>();
    final List<JsonObject> topics = new ArrayList<JsonObject>();
    final List<JsonObject> releases = new ArrayList<JsonObject>();
    final List<JsonObject> notes = new ArrayList<JsonObject>();
    final List<JsonObject> applications = new ArrayList<JsonObject>();
    final List<JsonObject> intros = new ArrayList<JsonObject>();
    final List<JsonObject> messages = new ArrayList<JsonObject>();
    final List<Map<String, Object>> feedbacks = new ArrayList<Map<String, Object>>();
    final Set<String> follows = new LinkedHashSet<String>();     // "userId|Type|entityId"
    final Set<String> friends = new HashSet<String>();           // "smallerId|biggerId"
    final Set<String> viewers = new LinkedHashSet<String>();     // "userId|Type|entityId", latest view last
    final Map<Long, Set<String>> books = new HashMap<Long, Set<String>>();  // userId -> phones of the uploaded address book
    final Map<String, long[]> tokens = new HashMap<String, long[]>();   // token -> {userId, expireAt}
    final Map<String, JsonObject> sms = new HashMap<String, JsonObject>();  // trId -> sent code
    final Map<String, long[]> smsCounts = new HashMap<String, long[]>();    // phone -> {count, since}
    final Map<String, String> lastSms = new HashMap<String, String>();
    final Map<String, String> captchas = new HashMap<String, String>();
    final Map<String, JsonObject> wxUsers = new HashMap<String, JsonObject>(); // WeChat user -> identity
    final Map<String, String> wxPending = new HashMap<String, String>();       // trId -> WeChat code
    final Map<Long, String> imSecrets = new HashMap<Long, String>();
    final Map<String, Bin> files = new HashMap<String, Bin>();
    final Set<String> uploadKeys = new HashSet<String>();
    long nextId = 100000;
    String base = "";                    // "http://" + the Host of the request being handled
    long seq;

    Store() {
        for (JsonElement c : parse(resource("static/conf_markets.json")).getAsJsonArray()) {
            JsonObject cat = c.getAsJsonObject().deepCopy();
            for (JsonElement m : cat.getAsJsonArray("children")) addTag(m.getAsJsonObject());
            cat.remove("children");
            addTag(cat);
        }
        for (JsonElement t : parse(resource("static/prefer_locs.json")).getAsJsonArray()) addTag(t.getAsJsonObject());
        JsonObject seed = parse(resource("seed.json")).getAsJsonObject();
        for (JsonObject u : objs(seed.getAsJsonArray("users"))) {
            JsonElement prefer = u.remove("prefer");
            if (prefer != null) prefers.put(id(u), prefer.getAsJsonObject());
            users.put(id(u), expand(u));
            if (u.has("phone")) accounts.add(account("Mobile", s(u, "phone"), id(u)));
        }
        for (JsonObject s : objs(seed.getAsJsonArray("startups"))) startups.put(id(s), expand(s));
        for (JsonObject r : objs(seed.getAsJsonArray("roles"))) {
            r.addProperty("audit", "Accepted");
            r.addProperty("memberAudit", "Accepted");
            roles.add(r);
        }
        for (JsonElement f : seed.getAsJsonArray("follows")) follows.add(f.getAsString());
        succeeds.addAll(objs(seed.getAsJsonArray("succeeds")));
        topics.addAll(objs(seed.getAsJsonArray("topics")));
        for (JsonObject r : objs(seed.getAsJsonArray("releases"))) {
            releases.add(r);
            files.put("release-" + s(r, "ver") + ".apk", new Bin("application/vnd.android.package-archive",
                    ("release " + s(r, "ver")).getBytes(StandardCharsets.UTF_8)));
        }
    }

    // ---------------------------------------------------------------- routing

    synchronized Object handle(StubServer.Req r) throws IOException {
        Long me = r.token == null ? null : session(r.token);   // null for an unknown token; need() answers 20104
        base = "http://" + r.host;
        if (r.is("GET", "/static/([\\w.]+)")) {
            byte[] b = resource("static/" + r.g(1));
            if (b == null) throw new ApiError(404, 20404, "文件不存在");
            return new Bin("application/json; charset=utf-8", b);
        }
        if (r.is("GET", "/captcha/(\\w+)")) return new Bin("image/png", png(120, 44, captchas.get(r.g(1))));
        if (r.is("GET", "/img/(.+)")) return new Bin("image/png", png(64, 64, null));
        if (r.is("PUT|POST", "/storage/files/(.+)")) {
            if (!uploadKeys.contains(r.g(1))) throw new ApiError(404, 20404, "上传地址无效");
            files.put(r.g(1), new Bin(r.contentType == null ? "application/octet-stream" : r.contentType, r.body));
            return new JsonObject();
        }
        if (r.is("GET", "/storage/files/(.+)")) return file(r.g(1));
        if (r.is("GET", "/resources/startups/(\\d+)/media/(\\d+)(@!\\w+)?")) return mediaImage(r);
        // IM relay (its own token, see /im/token)
        if (r.is("GET", "/im/connect")) return o("userId", String.valueOf(relayUser(r)));
        if (r.is("POST", "/im/send")) return relaySend(r);
        if (r.is("GET", "/im/pull")) return relayPull(r);
        // accounts and sessions
        if (r.is("POST", "/sms/request")) return smsRequest(r);
        if (r.is("POST", "/sms/validate")) {
            JsonObject rec = checkSms(r);
            rec.addProperty("validated", true);
            if (me != null) bindPhone(r, me, s(rec, "phone"));
            return new JsonObject();
        }
        if (r.is("POST", "/register")) return register(r);
        if (r.is("POST", "/login")) return passwordLogin(r);
        if (r.is("POST", "/sms/login")) {
            JsonObject acc = account("Mobile", s(checkSms(r), "phone"));
            if (acc == null) throw new ApiError(400, 20501, "该手机号尚未注册");
            sms.remove(r.str("trId"));
            return login(l(acc, "userId"), r);
        }
        if (r.is("POST", "/wxapp/login")) return wxLogin(r);
        if (r.is("POST", "/wxapp/register")) return wxRegister(r);
        if (r.is("POST", "/wxapp/bind")) return wxBind(r, need(me));
        if (r.is("POST", "/push/bind")) {
            users.get(need(me)).addProperty("pushId", r.str("pushId"));
            return new JsonObject();
        }
        if (r.is("GET|POST", "/logout")) {
            need(me);
            tokens.remove(r.token);
            return new JsonObject();
        }
        if (r.is("GET", "/accounts")) {
            JsonArray a = new JsonArray();
            for (JsonObject acc : accounts) if (l(acc, "userId") == need(me)) a.add(acc);
            return o("data", a);
        }
        if (r.is("GET", "/me")) return user(users.get(need(me)), me, true);
        if (r.is("PUT|POST", "/me")) return putMe(r, need(me));
        if (r.is("GET", "/me/prefer")) return myPrefer(need(me));
        if (r.is("PUT|POST", "/me/prefer")) return putPrefer(r, need(me));
        if (r.is("GET", "/contacts")) return contacts(need(me));
        if (r.is("POST", "/contacts")) return postContacts(r, need(me));
        // users, follows, requests
        if (r.is("GET", "/users/(\\d+)")) {
            JsonObject u = found(users.get(Long.parseLong(r.g(1))));
            if (me == null || me != id(u)) viewed(u, "User", me);
            return user(u, me, true);
        }
        if (r.is("GET", "/users/(\\d+)/followings")) return followings(r, Long.parseLong(r.g(1)), r.str("type"), me);
        if (r.is("GET", "/my/followings/(user|startup)")) {
            return followings(r, need(me), "user".equals(r.g(1)) ? "User" : "Startup", me);
        }
        if (r.is("GET", "/(user|startup)s/(\\d+)/intros")) return intros(r, "user".equals(r.g(1)), Long.parseLong(r.g(2)), me);
        if (r.is("GET", "/(user|startup)s/(\\d+)/(follower|viewer)s")) return entityUsers(r, me);
        if (r.is("GET|POST", "/investors_list/(\\w+)")) return investors(r, r.g(1), me);
        if (r.is("GET|POST", "/investors/matched")) return investors(r, "Matched", need(me));
        if (r.is("GET|POST", "/search/match")) return searchMatch(r, me);
        if (r.is("GET|POST", "/search/users")) return searchUsers(r, me);
        if (r.is("POST", "/follows")) {
            follows.add(need(me) + "|" + entity(r.must("entityType"), num(r.must("entityId"))) + "|" + num(r.must("entityId")));
            return new JsonObject();
        }
        if (r.is("DELETE", "/follows(?:/(\\w+)/(\\d+))?")) {
            String type = r.g(1) != null ? r.g(1) : r.must("entityType");
            String id = r.g(2) != null ? r.g(2) : r.must("entityId");
            follows.remove(need(me) + "|" + type + "|" + num(id));
            return new JsonObject();
        }
        if (r.is("GET|POST", "/relationships")) return relationships(r, me);
        if (r.is("POST", "/hellos")) {
            JsonObject to = found(users.get(num(r.must("userId"))));
            if (id(to) == need(me)) throw new ApiError(400, 20001, "不能向自己发起约谈");
            notify("HelloApply", id(to), me, null, "约谈请求", r.str("message"));
            return new JsonObject();
        }
        if (r.is("POST", "/intros")) return requestStartup(r, need(me), "IntroApply", "约谈请求");
        if (r.is("POST", "/plan_applies")) return requestStartup(r, need(me), "PlanApply", "项目查阅请求");
        if (r.is("POST", "/refers/startup")) {
            JsonObject to = found(users.get(num(r.must("investor"))));
            JsonObject s = found(startups.get(num(r.must("startupId"))));
            notify("StartupRefered", id(to), need(me), id(s), s(users.get(me), "name") + "向你提交了一个项目", r.str("note"));
            return new JsonObject();
        }
        if (r.is("GET|POST", "/notifications")) return notifications(r, need(me));
        if (r.is("POST|PUT", "/notifications/(\\d+)/audit")) return audit(r, need(me));
        if (r.is("POST|PUT", "/notifications/(\\d+)/contact")) {
            JsonObject n = myNote(r, need(me));
            n.addProperty("read", true);
            friends.add(pair(me, l(n, "userId")));
            return new JsonObject();
        }
        // startups
        if (r.is("GET", "/op_startups")) {
            JsonArray a = new JsonArray();
            for (long id : opStartups(need(me))) a.add(startup(startups.get(id), me, true));
            // No startup: no list (the app takes a present list to hold at least one).
            return a.size() == 0 ? new JsonObject() : o("data", a);
        }
        if (r.is("GET", "/startups/(\\d+)")) {
            JsonObject s = found(startups.get(Long.parseLong(r.g(1))));
            if (me == null || !opStartups(me).contains(id(s))) viewed(s, "Startup", me);
            return startup(s, me, true);
        }
        if (r.is("PUT|POST", "/startups/(\\d+)")) return putStartup(r, myStartup(r, me));
        if (r.is("POST", "/startups/(\\d+)/raising")) return postRaising(r, myStartup(r, me));
        if (r.is("PUT", "/startups/(\\d+)/raising")) return putRaising(r, myStartup(r, me));
        if (r.is("DELETE", "/startups/(\\d+)/raising")) {
            JsonObject s = myStartup(r, me);
            s.remove("raising");
            s.addProperty("fundState", "None");
            return new JsonObject();
        }
        if (r.is("GET", "/startups/(\\d+)/raisings/(\\w+)/records")) return records(r, me);
        if (r.is("POST", "/commitments")) return commit(r, need(me));
        if (r.is("GET", "/my/lastCommitment")) {
            JsonObject rec = myRecord(raising(r), need(me));
            return rec == null ? new JsonObject() : fundRecord(rec, me);
        }
        if (r.is("POST", "/startups/(\\d+)/media")) return postMedia(r, myStartup(r, me));
        if (r.is("PUT", "/startups/(\\d+)/media")) return orderMedia(r, myStartup(r, me));
        if (r.is("DELETE", "/startups/(\\d+)/media/(\\d+)")) {
            JsonObject s = myStartup(r, me);
            for (String k : new String[]{"productMedia", "planMedia", "tracMedia"}) {
                if (!s.has(k)) continue;
                for (Iterator<JsonElement> it = s.getAsJsonArray(k).iterator(); it.hasNext(); ) {
                    if (id(it.next().getAsJsonObject()) == Long.parseLong(r.g(2))) it.remove();
                }
            }
            return new JsonObject();
        }
        if (r.is("GET", "/startups/(\\d+)/members")) {
            found(startups.get(Long.parseLong(r.g(1))));
            JsonArray a = new JsonArray();
            for (JsonObject ro : rolesOf(Long.parseLong(r.g(1)))) if (ro.has("userId")) a.add(user(l(ro, "userId"), me));
            return o("data", a);
        }
        if (r.is("POST", "/startups/(\\d+)/members(?:/invite)?")) return postMember(r, myStartup(r, me), me);
        if (r.is("PUT|POST", "/roles/(\\d+)")) {
            JsonObject ro = myRole(r, me);
            for (String k : new String[]{"title", "desc"}) if (r.str(k) != null) ro.addProperty(k, r.str(k));
            return new JsonObject();
        }
        if (r.is("DELETE", "/roles/(\\d+)")) {
            roles.remove(myRole(r, me));
            return new JsonObject();
        }
        if (r.is("GET|POST", "/startups_list/(\\w+)")) return startupsList(r, r.g(1), me);
        if (r.is("GET|POST", "/succeeds")) return succeedsList(r, me);
        if (r.is("GET|POST", "/vcfirms")) return orgs(r, "VCFirm", null, me);
        if (r.is("GET|POST", "/vcfirms/matched")) return orgs(r, "VCFirm", myProfile(need(me)), me);
        if (r.is("GET|POST", "/incubators")) return orgs(r, "Incubator", null, me);
        if (r.is("GET|POST", "/camps/matched")) return campsMatched(r, me);
        if (r.is("POST", "/camps/applications")) return apply(r, need(me));
        if (r.is("GET", "/camps/applications")) return myApplications(r, need(me));
        if (r.is("GET", "/camps/applications/draft")) {
            JsonObject d = drafts.get(need(me));
            return d == null ? new JsonObject() : d;
        }
        if (r.is("PUT|POST", "/camps/applications/draft")) return putDraft(r, need(me));
        // misc
        if (r.is("GET", "/stats/discovery")) return discovery(me);
        if (r.is("GET", "/topics")) return list(topics, "data");
        if (r.is("GET|POST", "/check_update")) return checkUpdate(r);
        if (r.is("POST", "/feedback")) {
            Map<String, Object> f = new LinkedHashMap<String, Object>();
            f.put("content", r.must("content"));
            f.put("contact", r.str("contact"));
            f.put("userId", me);
            f.put("time", now());
            feedbacks.add(f);
            return new JsonObject();
        }
        if (r.is("POST", "/storage/request")) return storageRequest(r, me);
        if (r.is("POST", "/videos/convert/mobile")) {
            return o("url", "@base@/videos/mobile?url=" + URLEncoder.encode(r.must("url"), "UTF-8") + "&autoplay=" + "true".equals(r.str("autoplay"))
                    + (r.str("width") == null ? "" : "&width=" + num(r.str("width"))) + (r.str("height") == null ? "" : "&height=" + num(r.str("height"))));
        }
        if (r.is("GET", "/videos/mobile")) return videoPage(r);
        if (r.is("GET", "/im/token")) {
            long uid = need(me);
            // One connection per user: a new secret refuses the older one's pull.
            String secret = hex(12);
            imSecrets.put(uid, secret);
            return o("token", secret + "@http://" + r.host + "/im");
        }
        if (r.is("GET|POST", "/im/hello")) {
            relay(189, need(me), "RC:TxtMsg", o("content", "你好，" + s(users.get(me), "name") + "！我是小秘书，有问题随时可以在这里问我。"));
            return new JsonObject();
        }
        throw new ApiError(404, 20404, "接口不存在: " + r.method + " " + r.path);
    }

    // ---------------------------------------------------------------- accounts

    Long session(String token) {
        long[] t = tokens.get(token);
        if (t == null || t[1] < now() || !users.containsKey(t[0])) {
            tokens.remove(token);
            return null;
        }
        return t[0];
    }

    static long need(Long me) {
        if (me == null) throw new ApiError(401, 20104, "登录已经失效，请重新登录");
        return me;
    }

    JsonObject login(long uid, StubServer.Req r) {
        String token = hex(16);
        long expireAt = now() + TOKEN_LIFE;
        tokens.put(token, new long[]{uid, expireAt});
        if (r.str("pushId") != null) users.get(uid).addProperty("pushId", r.str("pushId"));
        return o("token", token, "userId", uid, "expireAt", expireAt, "deviceValid", true);
    }

    Object smsRequest(StubServer.Req r) {
        String phone = r.must("phone"), type = r.str("type");
        if (!phone.matches("1\\d{10}")) throw new ApiError(400, 20001, "请输入正确的手机号码");
        if ("Register".equals(type) && account("Mobile", phone) != null) {
            throw new ApiError(400, 20501, "该手机号已注册，请直接登录");
        }
        if ("Login".equals(type) && account("Mobile", phone) == null) throw new ApiError(400, 20501, "该手机号尚未注册");
        long[] c = smsCounts.get(phone);
        if (c == null || c[1] < now() - HOUR) smsCounts.put(phone, c = new long[]{0, now()});
        String key = r.str("captchaKey");
        if (key != null) {
            String code = captchas.get(key);
            if (code == null || !code.equalsIgnoreCase(r.str("captchaCode"))) throw new ApiError(400, 20005, "图形验证码错误");
            captchas.remove(key);
            c[0] = 0;
            c[1] = now();
        } else if (c[0] >= SMS_FREE) {
            key = hex(8);
            captchas.put(key, String.valueOf(1000 + RND.nextInt(9000)));
            ApiError e = new ApiError(400, 20012, "请求过于频繁，请输入图形验证码");
            e.body.addProperty("captchaKey", key);
            throw e;
        }
        c[0]++;
        String code = String.valueOf(100000 + RND.nextInt(900000)), trId = "tr" + hex(8);
        sms.put(trId, o("phone", phone, "code", code, "type", type, "time", now()));
        lastSms.put(phone, code);
        System.out.println("SMS to " + phone + ": " + code);
        return o("trId", trId);
    }

    JsonObject checkSms(StubServer.Req r) {
        JsonObject rec = sms.get(r.must("trId"));
        if (rec == null || l(rec, "time") < now() - HOUR / 6) throw new ApiError(400, 20006, "验证码已失效，请重新获取");
        if (!s(rec, "code").equals(r.str("smsCode"))) throw new ApiError(400, 20007, "短信验证码错误");
        return rec;
    }

    Object register(StubServer.Req r) {
        String phone = s(checkSms(r), "phone");
        if (account("Mobile", phone) != null) throw new ApiError(400, 20501, "该手机号已注册，请直接登录");
        JsonObject u = newUser(r.must("name"), r.str("photo"));
        u.addProperty("phone", phone);
        u.addProperty("password", r.must("password"));
        if (r.str("email") != null) u.addProperty("email", r.str("email"));
        accounts.add(account("Mobile", phone, id(u)));
        sms.remove(r.str("trId"));
        return login(id(u), r);
    }

    JsonObject newUser(String name, String photo) {
        JsonObject u = o("id", ++nextId, "name", name, "photo", photo, "level", 0, "createdAt", now());
        users.put(id(u), u);
        return u;
    }

    Object passwordLogin(StubServer.Req r) {
        String name = r.must("account");
        JsonObject acc = account("Mobile", name);
        JsonObject u = acc == null ? null : users.get(l(acc, "userId"));
        for (JsonObject x : users.values()) if (u == null && name.equals(s(x, "email"))) u = x;
        if (u == null || !r.must("password").equals(s(u, "password"))) throw new ApiError(400, 20101, "账号或密码错误");
        return login(id(u), r);
    }

    /** A WeChat code is "<user>.<nonce>" (the WeChat stand-in): every code of one user gives the same identity. */
    JsonObject wxIdentity(String code) {
        code = code.indexOf('.') > 0 ? code.substring(0, code.indexOf('.')) : code;
        JsonObject w = wxUsers.get(code);
        if (w == null) {
            int n = wxUsers.size() + 1;
            w = o("openid", "wx" + hex(8), "unionid", "un" + hex(8), "nickname", "微信用户" + n, "sex", 1,
                    "headimgurl", "@base@/img/wx" + n + ".png", "province", "北京", "city", "北京", "country", "中国");
            wxUsers.put(code, w);
        }
        return w;
    }

    Object wxLogin(StubServer.Req r) {
        JsonObject w = wxIdentity(r.must("code"));
        JsonObject acc = account("WxApp", s(w, "openid"));
        if (acc != null) return login(l(acc, "userId"), r);
        String trId = "wx" + hex(8);
        wxPending.put(trId, r.str("code"));
        return o("trId", trId, "wechatUser", w);
    }

    JsonObject pendingWx(StubServer.Req r) {
        String code = r.str("trId") != null ? wxPending.get(r.str("trId")) : r.must("code");
        if (code == null) throw new ApiError(400, 20006, "微信授权已失效，请重新登录");
        return wxIdentity(code);
    }

    Object wxRegister(StubServer.Req r) {
        JsonObject w = pendingWx(r);
        JsonObject acc = account("WxApp", s(w, "openid"));
        long uid = acc != null ? l(acc, "userId") : id(newUser(s(w, "nickname"), s(w, "headimgurl")));
        if (acc == null) accounts.add(account("WxApp", s(w, "openid"), uid));
        wxPending.remove(r.str("trId"));
        return login(uid, r);
    }

    Object wxBind(StubServer.Req r, long me) {
        JsonObject w = pendingWx(r);
        JsonObject acc = account("WxApp", s(w, "openid"));
        if (acc != null && l(acc, "userId") != me) throw new ApiError(400, 20501, "该微信已绑定其他账号");
        for (JsonObject a : accounts) {
            if (l(a, "userId") == me && "WxApp".equals(s(a, "type"))) throw new ApiError(400, 20501, "已绑定其他微信");
        }
        if (acc == null) accounts.add(account("WxApp", s(w, "openid"), me));
        if (r.str("trId") != null) wxPending.remove(r.str("trId"));
        return new JsonObject();
    }

    JsonObject account(String type, String name) {
        for (JsonObject a : accounts) if (type.equals(s(a, "type")) && name.equals(s(a, "account"))) return a;
        return null;
    }

    /** A validated SMS while logged in binds (or changes) the account's mobile phone. */
    void bindPhone(StubServer.Req r, long me, String phone) {
        JsonObject acc = account("Mobile", phone);
        if (acc != null && l(acc, "userId") != me) throw new ApiError(400, 20501, "该手机号已绑定其他账号");
        for (Iterator<JsonObject> it = accounts.iterator(); it.hasNext(); ) {
            JsonObject a = it.next();
            if (l(a, "userId") == me && "Mobile".equals(s(a, "type"))) it.remove();
        }
        accounts.add(account("Mobile", phone, me));
        users.get(me).addProperty("phone", phone);
        sms.remove(r.str("trId"));
    }

    static JsonObject account(String type, String name, long uid) {
        return o("type", type, "account", name, "userId", uid, "countryCode", "0086", "enabled", true, "verified", true);
    }

    Object putMe(StubServer.Req r, long me) {
        JsonObject u = users.get(me);
        for (String k : new String[]{"name", "gender", "photo", "cover", "description", "intro", "address", "linkedin",
                "weibo", "wechat", "concept", "achievement", "backClause", "idCardNo", "idCardPic", "nameCardPic"}) {
            if (r.str(k) != null) u.addProperty(k, r.str(k));
        }
        if (r.str("homePage") != null) u.addProperty("homepage", r.str("homePage"));
        if (r.str("maxInvetAmount") != null) u.add("maxInvestAmount", numEl(r.str("maxInvetAmount")));
        for (String k : new String[]{"minInvestAmount", "dealsYr", "minCommission", "maxCommission", "minBackAmount"}) {
            if (r.str(k) != null) u.add(k, numEl(r.str(k)));
        }
        if (r.str("residence") != null) u.add("residence", tag(num(r.str("residence"))));
        if (r.str("company") != null || r.str("title") != null) {
            if (!u.has("currentRole")) u.add("currentRole", o("role", "Employee", "current", true, "startup", o("id", 0, "model", "Startup")));
            JsonObject role = u.getAsJsonObject("currentRole");
            if (r.str("company") != null) role.getAsJsonObject("startup").addProperty("name", r.str("company"));
            if (r.str("title") != null) role.addProperty("title", r.str("title"));
        }
        return new JsonObject();
    }

    JsonObject prefer(long uid) {
        JsonObject p = prefers.get(uid);
        if (p == null) prefers.put(uid, p = o("cates", new JsonArray(), "locs", new JsonArray(), "stages", new JsonArray(), "minAmount", 0, "maxAmount", 0));
        return p;
    }

    /** The prefer with the ids of what the user follows, asked to meet and said hello to, as comma separated text. */
    JsonObject myPrefer(long uid) {
        JsonObject p = prefer(uid).deepCopy();
        String[] ids = {"", "", "", ""};  // followInvestors, followStartups, intros, helloInvestors
        for (String f : follows) {
            String[] x = f.split("\\|");
            if (Long.parseLong(x[0]) == uid) ids["User".equals(x[1]) ? 0 : 1] += "," + x[2];
        }
        for (JsonObject i : intros) if (l(i, "userId") == uid) ids[2] += "," + l(i, "startupId");
        for (JsonObject n : notes) if ("HelloApply".equals(s(n, "type")) && l(n, "userId") == uid) ids[3] += "," + l(n, "ownerId");
        String[] keys = {"followInvestors", "followStartups", "intros", "helloInvestors"};
        for (int i = 0; i < 4; i++) p.addProperty(keys[i], ids[i].replaceFirst("^,", ""));
        return p;
    }

    Object putPrefer(StubServer.Req r, long me) {
        JsonObject p = prefer(me);
        for (String k : new String[]{"cates", "locs", "stages"}) {
            if (!r.has(k)) continue;
            JsonArray a = new JsonArray();
            for (String v : r.list(k)) a.add("stages".equals(k) ? new JsonPrimitive(v) : new JsonPrimitive(num(v)));
            p.add(k, a);
        }
        for (String k : new String[]{"minAmount", "maxAmount"}) if (r.str(k) != null) p.add(k, numEl(r.str(k)));
        for (String k : new String[]{"hides", "extra"}) if (r.str(k) != null) p.addProperty(k, r.str(k));
        return new JsonObject();
    }

    Object contacts(long me) {
        List<JsonObject> l = new ArrayList<JsonObject>();
        for (JsonObject u : users.values()) {
            if (!friend(me, id(u))) continue;
            l.add(o("id", id(u), "name", s(u, "name"), "photo", s(u, "photo"), "intro", s(u, "intro"), "achievement", s(u, "achievement"),
                    "founder", l(u, "founder"), "leader", b(u, "leader"), "level", l(u, "level"), "isFriend", true));
        }
        return list(l, "data");
    }

    /** Stores the uploaded address book; rank 1 = most app users in the book among the users in it. */
    Object postContacts(StubServer.Req r, long me) {
        Set<String> book = new HashSet<String>();
        JsonElement a = r.json == null ? null : r.json.get("contacts");
        for (JsonObject c : objs(a != null && a.isJsonArray() ? a.getAsJsonArray() : null)) {
            book.add(s(c, "phone") == null ? "" : s(c, "phone").replaceAll("\\D", "").replaceFirst("^(00)?86(?=1\\d{10}$)", ""));
        }
        books.put(me, book);
        Set<Long> mine = inBook(me);
        int rank = 1;
        for (long f : mine) if (inBook(f).size() > mine.size()) rank++;
        return o("count", mine.size(), "rank", rank, "brag", !mine.isEmpty() && rank <= 3);
    }

    /** Users whose mobile phone is in the address book uid uploaded. */
    Set<Long> inBook(long uid) {
        Set<Long> l = new LinkedHashSet<Long>();
        Set<String> book = books.get(uid);
        for (JsonObject a : accounts) {
            if (book != null && "Mobile".equals(s(a, "type")) && book.contains(s(a, "account")) && l(a, "userId") != uid) l.add(l(a, "userId"));
        }
        return l;
    }

    // ---------------------------------------------------------------- users, follows, requests

    JsonObject user(long id, Long me) {
        JsonObject u = users.get(id);
        return u == null ? null : user(u, me, false);
    }

    JsonObject user(JsonObject u, Long me, boolean full) {
        long id = id(u);
        JsonObject x = u.deepCopy();
        for (String k : HIDDEN) x.remove(k);
        if (me == null || me != id) {
            x.remove("phone");
            x.remove("email");
        }
        x.addProperty("model", "User");
        // The current role names its startup as a summary the app can open (a VC firm's page for an investor).
        JsonElement cr = x.get("currentRole");
        if (cr instanceof JsonObject && ((JsonObject) cr).get("startup") instanceof JsonObject) {
            JsonObject st = startups.get(l(((JsonObject) cr).getAsJsonObject("startup"), "id"));
            if (st != null) ((JsonObject) cr).add("startup", startup(st, me, false));
        }
        int sent = 0;
        for (JsonObject i : intros) if (l(i, "userId") == id) sent++;
        x.add("statistic", o("view", l(u, "views"), "follower", followers("User", id), "following", following(id, ""),
                "followUser", following(id, "User|"), "followStartup", following(id, "Startup|"), "intro", sent));
        if (me != null && me != id) {
            x.addProperty("relation", friend(me, id) ? "Friend" : follows.contains(me + "|User|" + id) ? "Following" : null);
        }
        if (full) {
            JsonArray a = new JsonArray();
            for (JsonObject ro : roles) if (ro.has("userId") && l(ro, "userId") == id) a.add(role(ro, me, true));
            x.add("roles", a);
        }
        return x;
    }

    int followers(String type, long id) {
        int n = 0;
        for (String f : follows) if (f.endsWith("|" + type + "|" + id)) n++;
        return n;
    }

    int following(long uid, String type) {
        int n = 0;
        for (String f : follows) if (f.startsWith(uid + "|" + type)) n++;
        return n;
    }

    boolean connected(long me, long uid) {
        return friends.contains(pair(me, uid)) || follows.contains(me + "|User|" + uid) || follows.contains(uid + "|User|" + me)
                || inBook(me).contains(uid) || inBook(uid).contains(me);
    }

    String entity(String type, long id) {
        if (!("User".equals(type) ? users : startups).containsKey(id)) throw new ApiError(404, 20404, "关注对象不存在");
        return type;
    }

    Object followings(StubServer.Req r, long uid, String type, Long me) {
        String t = "User".equals(type) ? "User" : "Startup";
        List<JsonElement> l = new ArrayList<JsonElement>();
        for (String f : follows) {
            String[] p = f.split("\\|");
            if (Long.parseLong(p[0]) != uid || !t.equals(p[1])) continue;
            long id = Long.parseLong(p[2]);
            if ("User".equals(t) && users.containsKey(id)) l.add(user(id, me));
            if ("Startup".equals(t) && startups.containsKey(id)) l.add(startup(startups.get(id), me, false));
        }
        Collections.reverse(l);
        return page(r, l);
    }

    Object relationships(StubServer.Req r, Long me) {
        long uid = r.str("userId") != null ? num(r.str("userId")) : need(me);
        String type = r.must("entityType");
        JsonArray a = new JsonArray();
        for (String id : r.list("entityIds")) {
            if (follows.contains(uid + "|" + type + "|" + num(id))) {
                a.add(o("userId", uid, "entityType", type, "entityId", num(id), "relation", "Following"));
            }
        }
        return o("data", a);
    }

    /** Intro records of a user (one per startup) or of a startup (one per investor), newest first. */
    Object intros(StubServer.Req r, boolean ofUser, long id, Long me) {
        found((ofUser ? users : startups).get(id));
        String key = ofUser ? "userId" : "startupId", other = ofUser ? "startupId" : "userId";
        Map<Long, JsonObject> by = new LinkedHashMap<Long, JsonObject>();
        for (int i = intros.size() - 1; i >= 0; i--) {
            JsonObject in = intros.get(i);
            if (l(in, key) != id) continue;
            JsonObject rec = by.get(l(in, other));
            if (rec == null) {
                by.put(l(in, other), o("note", s(in, "note"), "time", l(in, "time"), "times", 1, ofUser ? "startup" : "investor",
                        ofUser ? startup(startups.get(l(in, "startupId")), me, false) : user(l(in, "userId"), me)));
            } else {
                rec.addProperty("times", l(rec, "times") + 1);
            }
        }
        return page(r, new ArrayList<JsonElement>(by.values()));
    }

    void viewed(JsonObject e, String type, Long me) {
        e.addProperty("views", l(e, "views") + 1);
        if (me == null) return;
        viewers.remove(me + "|" + type + "|" + id(e));
        viewers.add(me + "|" + type + "|" + id(e));
    }

    /** Followers or viewers of a user or startup, latest first. */
    Object entityUsers(StubServer.Req r, Long me) {
        String type = "user".equals(r.g(1)) ? "User" : "Startup";
        long id = id(found(("User".equals(type) ? users : startups).get(Long.parseLong(r.g(2)))));
        List<JsonElement> l = new ArrayList<JsonElement>();
        for (String f : "follower".equals(r.g(3)) ? follows : viewers) {
            String[] p = f.split("\\|");
            if (p[1].equals(type) && Long.parseLong(p[2]) == id && users.containsKey(Long.parseLong(p[0]))) l.add(user(Long.parseLong(p[0]), me));
        }
        Collections.reverse(l);
        return page(r, l);
    }

    Object requestStartup(StubServer.Req r, long me, String type, String title) {
        JsonObject s = found(startups.get(num(r.must("startupId"))));
        List<Long> ops = operators(id(s));
        ops.remove(me);
        if (ops.isEmpty()) throw new ApiError(400, 20001, "没有找到项目管理员");
        for (long op : ops) notify(type, op, me, id(s), title, r.str("note"));
        if ("IntroApply".equals(type)) intros.add(o("userId", me, "startupId", id(s), "note", r.str("note"), "time", now()));
        return new JsonObject();
    }

    /** Creates the notification the receiver sees in /notifications and relays the matching chat card. */
    JsonObject notify(String type, long to, Long from, Long startupId, String title, String message) {
        long id = ++nextId;
        JsonObject n = o("id", id, "type", type, "relId", String.valueOf(startupId != null ? startupId : from), "title", title,
                "message", message, "time", now(), "read", false, "ownerId", to, "userId", from, "startupId", startupId);
        notes.add(n);
        String extra = "{\"ntfId\":" + id + "}";
        if ("HelloApply".equals(type) || "IntroApply".equals(type) || "PlanApply".equals(type)) {
            String tag = "HelloApply".equals(type) ? "hello" : "IntroApply".equals(type) ? "intro" : "planApply";
            relay(from, to, "evc:request/" + tag, o("title", title, "desc", message, "reqId", id, "actTitle", "接受", "extra", extra));
        } else if ("StartupRefered".equals(type)) {
            JsonObject s = startups.get(startupId);
            relay(from, to, "evc:request/refer", o("title", title, "desc", message, "reqId", id, "actTitle", "立即约谈", "extra", extra,
                    "thumb", s(s, "logo"), "subtitle", s(s, "name"), "subdesc", s(s, "concept")));
        } else if ("AcceptTalk".equals(type) || "PlanAudit".equals(type)) {
            // the app shows these as a notice line in the chat with the sender (NotifyService.buildMsgBody)
            relay(from, to, "RC:InfoNtf", o("message", title, "extra", extra));
        } else {
            relay(0, to, "evc:system/notification", o("extra", extra, "notification", note(n, to)));
        }
        return n;
    }

    JsonObject note(JsonObject n, long me) {
        JsonObject x = n.deepCopy();
        x.remove("ownerId");
        x.remove("userId");
        x.remove("startupId");
        x.add("owner", user(l(n, "ownerId"), me));
        if (n.has("userId") && !n.get("userId").isJsonNull()) x.add("user", user(l(n, "userId"), me));
        if (n.has("startupId") && !n.get("startupId").isJsonNull()) x.add("startup", startup(startups.get(l(n, "startupId")), me, false));
        x.add("props", new JsonArray());
        return x;
    }

    Object notifications(StubServer.Req r, long me) {
        long since = r.str("since") == null ? 0 : num(r.str("since"));
        List<JsonElement> l = new ArrayList<JsonElement>();
        for (int i = notes.size() - 1; i >= 0; i--) {
            JsonObject n = notes.get(i);
            if (l(n, "ownerId") == me && l(n, "time") > since) l.add(note(n, me));
        }
        return page(r, l);
    }

    JsonObject myNote(StubServer.Req r, long me) {
        for (JsonObject n : notes) if (id(n) == Long.parseLong(r.g(1)) && l(n, "ownerId") == me) return n;
        throw new ApiError(404, 20404, "通知不存在");
    }

    Object audit(StubServer.Req r, long me) {
        JsonObject n = myNote(r, me);
        String audit = r.must("audit"), type = s(n, "type"), name = s(users.get(me), "name");
        String result = "Accepted".equals(audit) ? "已接受" : "Rejected".equals(audit) ? "已拒绝" : "Cancelled".equals(audit) ? "已取消" : "待处理";
        n.addProperty("result", result);
        n.addProperty("read", true);
        long from = l(n, "userId");
        Long sid = n.get("startupId").isJsonNull() ? null : l(n, "startupId");
        if ("Accepted".equals(audit) && "PlanApply".equals(type)) {
            notify("PlanAudit", from, me, sid, name + "同意了你的项目查阅请求", r.str("note"));
        } else if ("Accepted".equals(audit) && from != 0 && !friends.contains(pair(me, from))) {
            friends.add(pair(me, from));
            notify("AcceptTalk", from, me, sid, name + "接受了你的约谈请求", r.str("note"));
            relay(me, from, "evc:notification/contact", o("operation", "accepted", "message", name + "已添加你为联系人",
                    "userId", String.valueOf(me), "friendId", String.valueOf(from), "extra", ""));
        }
        return o("result", result);
    }

    Object investors(StubServer.Req r, String listId, Long me) {
        List<Set<String>> want = reqProfile(r, "cates", "fundStages", "locations");
        List<Set<String>> mine = "Matched".equals(listId) || "Recommended".equals(listId) && me != null ? myProfile(me) : null;
        boolean conn = "1".equals(r.str("connected")) || "Connected".equals(listId) || "Relation".equals(listId);
        Map<JsonObject, Double> key = new IdentityHashMap<JsonObject, Double>();
        List<JsonObject> l = new ArrayList<JsonObject>();
        for (JsonObject u : users.values()) {
            long id = id(u);
            if (l(u, "level") <= 0 || b(u, "bot") || !fits(profile(u), want)) continue;
            if (r.str("level") != null && l(u, "level") < num(r.str("level"))) continue;
            if (conn && (me == null || !connected(me, id)) || "Following".equals(listId) && !follows.contains(me + "|User|" + id)) continue;
            double score = mine == null ? 0 : score(profile(u), mine);
            if (mine != null && score < MATCH) continue;
            key.put(u, "Hot".equals(listId) ? hot(u, "User") : mine != null ? score : (double) l(u, "createdAt"));
            l.add(u);
        }
        sort(l, key);
        List<JsonElement> out = new ArrayList<JsonElement>();
        for (JsonObject u : l) out.add(user(u, me, false));
        return page(r, out);
    }

    Object searchMatch(StubServer.Req r, Long me) {
        String kw = r.str("keyword");
        JsonArray a = new JsonArray();
        if (kw != null && kw.trim().length() > 0) {
            kw = kw.trim();
            if (!"false".equals(r.str("includeUsers"))) {
                for (JsonObject u : users.values()) {
                    if (!b(u, "bot") && (s(u, "name").contains(kw) || kw.equals(s(u, "phone")))) a.add(user(u, me, false));
                }
            }
            if ("true".equals(r.str("includeStartups"))) {
                for (JsonObject s : startups.values()) if (s(s, "name").contains(kw)) a.add(startup(s, me, false));
            }
            if ("true".equals(r.str("includeTags"))) {
                for (JsonObject t : tags.values()) if (s(t, "name").contains(kw)) a.add(t);
            }
        }
        return o("count", a.size(), "data", a);
    }

    Object searchUsers(StubServer.Req r, Long me) {
        String kw = r.str("keyword") == null ? "" : r.str("keyword").trim();
        List<JsonElement> l = new ArrayList<JsonElement>();
        for (JsonObject u : users.values()) {
            JsonObject role = u.getAsJsonObject("currentRole");
            String company = role == null ? null : s(role.getAsJsonObject("startup"), "name");
            if (!b(u, "bot") && l(u, "level") > 0 && (s(u, "name").contains(kw) || company != null && company.contains(kw))) l.add(user(u, me, false));
        }
        return page(r, l);
    }

    // ---------------------------------------------------------------- startups

    JsonObject startup(JsonObject s, Long me, boolean full) {
        long id = id(s);
        JsonObject x = s.deepCopy();
        x.remove("views");
        x.addProperty("model", "Startup");
        int introsTo = 0;
        for (JsonObject i : intros) if (l(i, "startupId") == id) introsTo++;
        x.add("statistic", o("view", l(s, "views"), "follower", followers("Startup", id), "intro", introsTo));
        if (x.has("raising")) x.getAsJsonObject("raising").remove("records");
        if (!levelOpen(s, "pfund", me)) x.remove("raising");
        if (!planOpen(s, me)) x.add("planMedia", new JsonArray());
        if (x.has("camp")) x.getAsJsonObject("camp").addProperty("applied", me != null && applied(me, id));
        if (me != null) x.addProperty("relation", follows.contains(me + "|Startup|" + id) ? "Following" : null);
        List<JsonObject> rs = rolesOf(id);
        x.addProperty("memberCount", rs.size());
        x.add("operatorIds", GSON.toJsonTree(operators(id)));
        if (full) {
            JsonArray members = new JsonArray(), founders = new JsonArray();
            for (JsonObject ro : rs) {
                JsonObject o = role(ro, me, false);
                members.add(o);
                if ("Founder".equals(s(ro, "role")) || "CoFounder".equals(s(ro, "role"))) founders.add(o);
            }
            x.add("members", members);
            x.add("founders", founders);
        }
        return x;
    }

    /** Whether the startup's permission {@code key} admits the viewer: his level (0 for a guest) reaches it, or he runs the startup. */
    boolean levelOpen(JsonObject s, String key, Long me) {
        return (me == null ? 0 : l(users.get(me), "level")) >= l(s, key) || operators(id(s)).contains(me);
    }

    /** The business plan: open to all (pbp 0), to investors of level pbp or more, or (pbp 9) to whom a founder granted it. */
    boolean planOpen(JsonObject s, Long me) {
        if (levelOpen(s, "pbp", me)) return true;
        if (me == null || l(s, "pbp") != 9) return false;
        for (JsonObject n : notes) if ("PlanAudit".equals(s(n, "type")) && l(n, "ownerId") == me && l(n, "startupId") == id(s)) return true;
        return false;
    }

    JsonObject role(JsonObject ro, Long me, boolean withStartup) {
        JsonObject x = o("id", id(ro), "role", s(ro, "role"), "title", s(ro, "title"), "desc", s(ro, "desc"), "current", true,
                "audit", s(ro, "audit"), "memberAudit", s(ro, "memberAudit"));
        x.add("member", ro.has("userId") ? user(l(ro, "userId"), me) : o("model", "User", "name", s(ro, "userName")));
        if (withStartup) x.add("startup", startup(startups.get(l(ro, "startupId")), me, false));
        return x;
    }

    List<JsonObject> rolesOf(long sid) {
        List<JsonObject> l = new ArrayList<JsonObject>();
        for (JsonObject ro : roles) if (l(ro, "startupId") == sid) l.add(ro);
        return l;
    }

    List<Long> operators(long sid) {
        List<Long> l = new ArrayList<Long>();
        for (JsonObject ro : rolesOf(sid)) {
            String role = s(ro, "role");
            if (ro.has("userId") && ("Founder".equals(role) || "CoFounder".equals(role))) l.add(l(ro, "userId"));
        }
        return l;
    }

    List<Long> opStartups(long uid) {
        List<Long> l = new ArrayList<Long>();
        for (JsonObject ro : roles) {
            long sid = l(ro, "startupId");
            if (!l.contains(sid) && operators(sid).contains(uid)) l.add(sid);
        }
        return l;
    }

    JsonObject myStartup(StubServer.Req r, Long me) {
        JsonObject s = found(startups.get(Long.parseLong(r.g(1))));
        if (!operators(id(s)).contains(need(me))) throw new ApiError(403, 20403, "没有权限修改此项目");
        return s;
    }

    JsonObject myRole(StubServer.Req r, Long me) {
        for (JsonObject ro : roles) {
            if (id(ro) != Long.parseLong(r.g(1))) continue;
            if (!operators(l(ro, "startupId")).contains(need(me))) throw new ApiError(403, 20403, "没有权限修改此成员");
            return ro;
        }
        throw new ApiError(404, 20404, "成员不存在");
    }

    Object putStartup(StubServer.Req r, JsonObject s) {
        for (String k : new String[]{"logo", "concept", "product", "fundStage", "stage"}) if (r.str(k) != null) s.addProperty(k, r.str(k));
        for (String k : new String[]{"pbp", "pfund"}) if (r.str(k) != null) s.add(k, numEl(r.str(k)));
        if (r.str("residence") != null) s.add("residence", city(r.str("residence")));
        if (r.str("category") != null) setTags(s, "Category", Collections.singletonList(r.str("category")));
        if (r.has("markets")) setTags(s, "Market", r.list("markets"));
        return new JsonObject();
    }

    void setTags(JsonObject s, String type, List<String> ids) {
        JsonArray a = new JsonArray();
        for (String id : ids) a.add(tag(num(id)));
        if (s.has("tags")) for (JsonElement t : s.getAsJsonArray("tags")) if (!type.equals(s(t.getAsJsonObject(), "type"))) a.add(t);
        s.add("tags", a);
    }

    Object postRaising(StubServer.Req r, JsonObject s) {
        JsonObject ra = o("raisingId", "R" + (++nextId), "amount", num(r.must("amount")), "stage", r.str("fundStage"),
                "purpose", r.str("purpose"), "status", "Valid", "state", "Funding", "audit", "Pending", "raised", 0, "investors", 0,
                "previousAmount", 0, "createdAt", now(), "records", new JsonArray());
        if (r.str("level") != null) ra.add("level", numEl(r.str("level")));
        if (r.str("fundStage") != null) s.addProperty("fundStage", r.str("fundStage"));
        if (r.str("pfund") != null) s.add("pfund", numEl(r.str("pfund")));
        s.addProperty("fundState", "Funding");
        s.add("raising", ra);
        JsonObject x = ra.deepCopy();
        x.remove("records");
        return x;
    }

    Object putRaising(StubServer.Req r, JsonObject s) {
        JsonObject ra = s.getAsJsonObject("raising");
        if (ra == null) throw new ApiError(404, 20404, "项目没有进行中的融资");
        for (String k : new String[]{"amount", "level"}) if (r.str(k) != null) ra.add(k, numEl(r.str(k)));
        if (r.str("purpose") != null) ra.addProperty("purpose", r.str("purpose"));
        if (r.str("pfund") != null) s.add("pfund", numEl(r.str("pfund")));
        return new JsonObject();
    }

    Object records(StubServer.Req r, Long me) {
        JsonObject s = found(startups.get(Long.parseLong(r.g(1))));
        JsonObject ra = s.getAsJsonObject("raising");
        if (ra == null || !r.g(2).equals(s(ra, "raisingId"))) throw new ApiError(404, 20404, "融资不存在");
        JsonObject x = ra.deepCopy();
        JsonArray a = new JsonArray();
        for (JsonObject rec : objs(ra.getAsJsonArray("records"))) a.add(fundRecord(rec, me));
        x.add("records", a);
        return x;
    }

    JsonObject fundRecord(JsonObject rec, Long me) {
        JsonObject x = rec.deepCopy();
        x.add("user", user(l(rec, "userId"), me));
        x.remove("userId");
        return x;
    }

    /** The raising named by startupId (and raisingId when given), or null. */
    JsonObject raising(StubServer.Req r) {
        JsonObject ra = found(startups.get(num(r.must("startupId")))).getAsJsonObject("raising");
        return ra != null && (r.str("raisingId") == null || r.str("raisingId").equals(s(ra, "raisingId"))) ? ra : null;
    }

    JsonObject myRecord(JsonObject ra, long me) {
        JsonObject last = null;
        for (JsonObject rec : objs(ra == null ? null : ra.getAsJsonArray("records"))) if (l(rec, "userId") == me) last = rec;
        return last;
    }

    /** A commitment to a valid raising: adjusts my pending or rejected record, else adds a new pending one. */
    Object commit(StubServer.Req r, long me) {
        JsonObject ra = raising(r), rec = myRecord(ra, me);
        if (ra == null || !"Valid".equals(s(ra, "status"))) throw new ApiError(404, 20404, "融资不存在");
        if (operators(num(r.must("startupId"))).contains(me)) throw new ApiError(400, 20001, "不能投资自己的项目");
        if (num(r.must("amount")) <= 0) throw new ApiError(400, 20001, "请填写投资金额");
        if (rec == null || l(rec, "status") != 0 && l(rec, "status") != -2) {
            ra.getAsJsonArray("records").add(rec = o("id", ++nextId, "userId", me, "createdAt", now()));
        }
        rec.addProperty("status", 0);
        rec.add("amount", numEl(r.str("amount")));
        rec.add("share", numEl(r.must("share")));
        for (String k : new String[]{"note", "clause"}) rec.addProperty(k, r.str(k));
        for (String k : new String[]{"acceptAny", "leader"}) rec.addProperty(k, "true".equals(r.str(k)));
        rec.addProperty("updatedAt", now());
        Set<Long> investors = new HashSet<Long>();
        for (JsonObject x : objs(ra.getAsJsonArray("records"))) if (l(x, "status") >= 0) investors.add(l(x, "userId"));
        ra.addProperty("investors", investors.size());
        return new JsonObject();
    }

    Object postMedia(StubServer.Req r, JsonObject s) {
        String scope = r.str("mediaScope") == null ? "ProductMedia" : r.str("mediaScope");
        String k = Character.toLowerCase(scope.charAt(0)) + scope.substring(1);
        if (!Arrays.asList("productMedia", "planMedia", "tracMedia").contains(k)) throw new ApiError(400, 20001, "不支持的媒体类型");
        if (!s.has(k)) s.add(k, new JsonArray());
        JsonArray a = s.getAsJsonArray(k);
        JsonObject m = o("id", ++nextId, "startupId", id(s), "type", r.str("mediaType") == null ? "Photo" : r.str("mediaType"),
                "scope", scope, "link", r.must("link"), "seq", a.size() + 1, "cover", a.size() == 0, "createdAt", now(), "updatedAt", now());
        a.add(m);
        return m;
    }

    Object orderMedia(StubServer.Req r, JsonObject s) {
        JsonArray data = r.json == null ? null : r.json.getAsJsonArray("data");
        if (data == null) throw new ApiError(400, 20001, "缺少排序数据");
        for (String k : new String[]{"productMedia", "planMedia", "tracMedia"}) {
            if (!s.has(k)) continue;
            List<JsonObject> l = objs(s.getAsJsonArray(k));
            Map<JsonObject, Double> key = new IdentityHashMap<JsonObject, Double>();
            for (JsonObject m : l) {
                for (JsonObject d : objs(data)) {
                    if (id(d) != id(m)) continue;
                    if (d.has("seq")) m.add("seq", d.get("seq"));
                    m.addProperty("cover", b(d, "cover"));
                    m.addProperty("updatedAt", now());
                }
                key.put(m, -(double) l(m, "seq"));
            }
            sort(l, key);
            s.add(k, GSON.toJsonTree(l));
        }
        return new JsonObject();
    }

    Object postMember(StubServer.Req r, JsonObject s, Long me) {
        JsonObject ro = o("id", ++nextId, "startupId", id(s), "role", "Employee", "title", r.str("title"), "desc", r.str("desc"),
                "audit", "Accepted", "memberAudit", "Pending");
        if (r.str("userId") != null) {
            long uid = id(found(users.get(num(r.str("userId")))));
            for (JsonObject x : rolesOf(id(s))) if (x.has("userId") && l(x, "userId") == uid) throw new ApiError(400, 20001, "该用户已是项目成员");
            ro.addProperty("userId", uid);
            notify("StartupAdmin", uid, me, id(s), s(users.get(me), "name") + "将你添加为" + s(s, "name") + "的成员", r.str("title"));
        } else {
            ro.addProperty("userName", r.must("userName"));
            ro.addProperty("email", r.str("email"));
        }
        roles.add(ro);
        return role(ro, me, false);
    }

    Object startupsList(StubServer.Req r, String listId, Long me) {
        List<Set<String>> want = reqProfile(r, "cates", "fundStages", "residences");
        List<Set<String>> prefer = me == null ? null : preferProfile(me);
        List<Long> mine = me == null ? new ArrayList<Long>() : opStartups(me);
        double[] geo = geo(r.str("geo"));
        long since = r.str("since") == null ? 0 : num(r.str("since"));
        Map<JsonObject, Double> key = new IdentityHashMap<JsonObject, Double>();
        List<JsonObject> l = new ArrayList<JsonObject>();
        for (JsonObject s : startups.values()) {
            long id = id(s);
            if (!"Startup".equals(s(s, "type")) || b(s, "hidden") || !fits(profile(s), want)) continue;
            boolean keep = true;
            if ("Finance".equals(listId) || "Funding".equals(listId)) {
                keep = s.has("raising") && "Valid".equals(s(s.getAsJsonObject("raising"), "status"));
            } else if ("Connected".equals(listId)) {
                keep = false;
                for (long op : operators(id)) keep |= me != null && op != me && connected(me, op);
            } else if ("Following".equals(listId)) {
                keep = follows.contains(me + "|Startup|" + id);
            } else if ("Created".equals(listId)) {
                keep = mine.contains(id);
            } else if ("Succeed".equals(listId)) {
                keep = succeed(id) != null;
            } else if ("New".equals(listId)) {
                keep = l(s, "createdAt") > since;
            } else if ("Recommended".equals(listId) && prefer != null && !(prefer.get(0).isEmpty() && prefer.get(1).isEmpty() && prefer.get(2).isEmpty())) {
                keep = score(profile(s), prefer) >= MATCH;
            }
            if (!keep) continue;
            l.add(s);
            key.put(s, "Hot".equals(listId) ? hot(s, "Startup") : "Nearby".equals(listId) && geo != null ? -dist(s, geo) : (double) l(s, "createdAt"));
        }
        sort(l, key);
        List<JsonElement> out = new ArrayList<JsonElement>();
        for (JsonObject s : l) out.add(startup(s, me, false));
        return page(r, out);
    }

    JsonObject succeed(long sid) {
        for (JsonObject c : succeeds) if (l(c, "startupId") == sid) return c;
        return null;
    }

    Object succeedsList(StubServer.Req r, Long me) {
        List<Set<String>> want = reqProfile(r, "cates", "fundStages", "residences");
        List<JsonElement> l = new ArrayList<JsonElement>();
        for (int i = succeeds.size() - 1; i >= 0; i--) {
            JsonObject c = succeeds.get(i).deepCopy(), s = startups.get(l(c, "startupId"));
            if (s == null || !fits(profile(s), want)) continue;
            c.add("startup", startup(s, me, false));
            l.add(c);
        }
        return page(r, l);
    }

    /** VC firms and incubators: filters, camp flags, distance from a point, or a match against my project. */
    Object orgs(StubServer.Req r, String type, List<Set<String>> match, Long me) {
        List<Set<String>> want = reqProfile(r, "cates", "fundStages", "residence", "residences", "locations");
        double[] geo = geo(r.str("geo"));
        double distance = r.str("distance") == null ? -1 : Double.parseDouble(r.str("distance"));
        Map<JsonObject, Double> key = new IdentityHashMap<JsonObject, Double>();
        List<JsonObject> l = new ArrayList<JsonObject>();
        for (JsonObject s : startups.values()) {
            if (!type.equals(s(s, "type")) || !fits(profile(s), want) || !campFits(r, s)) continue;
            double d = geo == null ? 0 : dist(s, geo), score = match == null ? 0 : score(profile(s), match);
            if (distance > 0 && d > distance || match != null && score < MATCH) continue;
            key.put(s, match != null ? score : geo != null ? -d : (double) l(s, "createdAt"));
            l.add(s);
        }
        sort(l, key);
        List<JsonElement> out = new ArrayList<JsonElement>();
        for (JsonObject s : l) out.add(startup(s, me, false));
        return page(r, out);
    }

    boolean campFits(StubServer.Req r, JsonObject s) {
        for (String k : new String[]{"free", "invest", "open", "coop"}) {
            List<String> v = r.list(k);
            if ((v.contains("1") || v.contains("true")) && (!s.has("camp") || l(s.getAsJsonObject("camp"), k) != 1)) return false;
        }
        return true;
    }

    Object campsMatched(StubServer.Req r, Long me) {
        JsonObject d = drafts.get(me);
        String city = r.str("residence") != null && r.str("residence").length() > 0 ? r.str("residence") : s(d, "residence");
        List<Set<String>> want = profile(d == null ? new JsonObject() : o("tags", d.has("cate") ? Collections.singletonList(s(d, "cate")) : null,
                "fundStage", s(d, "fundStage")));
        want.set(2, new HashSet<String>());
        if (city != null) want.get(2).add(city.endsWith("市") ? city.substring(0, city.length() - 1) : city);
        Map<JsonObject, Double> key = new IdentityHashMap<JsonObject, Double>();
        List<JsonObject> l = new ArrayList<JsonObject>();
        for (JsonObject s : startups.values()) {
            if (!"Incubator".equals(s(s, "type")) || !s.has("camp") || !fits(profile(s), Arrays.asList(null, null, want.get(2)))) continue;
            key.put(s, score(profile(s), want));
            l.add(s);
        }
        if (l.isEmpty()) throw new ApiError(404, 20005, "暂无匹配孵化器");
        sort(l, key);
        List<JsonElement> out = new ArrayList<JsonElement>();
        for (JsonObject s : l) out.add(startup(s, me, false));
        return page(r, out);
    }

    boolean applied(long me, long campId) {
        for (JsonObject a : applications) if (l(a, "userId") == me && l(a, "campId") == campId) return true;
        return false;
    }

    Object apply(StubServer.Req r, long me) {
        int n = 0;
        for (String v : new LinkedHashSet<String>(r.list("campIds"))) {
            JsonObject s = startups.get(num(v));
            if (s == null || !s.has("camp") || applied(me, id(s))) continue;
            applications.add(o("id", ++nextId, "userId", me, "campId", id(s), "note", r.str("note"), "status", -3, "createdAt", now()));
            n++;
        }
        if (n == 0 && r.list("campIds").isEmpty()) throw new ApiError(400, 20001, "请选择孵化器");
        return new JsonObject();
    }

    Object myApplications(StubServer.Req r, long me) {
        List<JsonElement> l = new ArrayList<JsonElement>();
        for (int i = applications.size() - 1; i >= 0; i--) {
            JsonObject a = applications.get(i);
            if (l(a, "userId") != me) continue;
            l.add(o("id", id(a), "note", s(a, "note"), "status", l(a, "status"), "createdAt", l(a, "createdAt"),
                    "camp", startup(startups.get(l(a, "campId")), me, false)));
        }
        return page(r, l);
    }

    Object putDraft(StubServer.Req r, long me) {
        JsonObject d = drafts.get(me);
        if (d == null) d = new JsonObject();
        for (String k : new String[]{"name", "desc", "residence", "title", "fundStage"}) if (r.str(k) != null) d.addProperty(k, r.str(k));
        for (String k : new String[]{"cate", "enroll", "startupId"}) if (r.str(k) != null) d.add(k, numEl(r.str(k)));
        if (s(d, "name") == null) throw new ApiError(400, 20001, "请填写项目名称");
        JsonObject s = d.has("startupId") ? startups.get(l(d, "startupId")) : null;
        if (s != null && !operators(id(s)).contains(me)) throw new ApiError(403, 20403, "没有权限修改此项目");
        if (s == null) {
            s = o("id", ++nextId, "type", "Startup", "createdAt", now(), "tags", new JsonArray(), "productMedia", new JsonArray(),
                    "planMedia", new JsonArray(), "tracMedia", new JsonArray());
            startups.put(id(s), s);
            roles.add(o("id", ++nextId, "startupId", id(s), "userId", me, "role", "Founder", "title", s(d, "title"),
                    "audit", "Accepted", "memberAudit", "Accepted"));
            d.addProperty("startupId", id(s));
        }
        s.addProperty("name", s(d, "name"));
        if (s(d, "desc") != null) s.addProperty("concept", s(d, "desc"));
        if (s(d, "fundStage") != null) s.addProperty("fundStage", s(d, "fundStage"));
        if (s(d, "residence") != null) s.add("residence", city(s(d, "residence")));
        if (d.has("cate")) setTags(s, "Category", Collections.singletonList(s(d, "cate")));
        drafts.put(me, d);
        return new JsonObject();
    }

    // ---------------------------------------------------------------- misc

    Object discovery(Long me) {
        int prefer = 0, cases = succeeds.size(), vcfirms = 0, incubators = 0, investors = 0, connected = 0, connStartups = 0, company = 0, college = 0;
        List<Set<String>> p = me == null ? null : preferProfile(me);
        for (JsonObject s : startups.values()) {
            String type = s(s, "type");
            if ("VCFirm".equals(type)) vcfirms++;
            if ("Incubator".equals(type)) incubators++;
            if ("Company".equals(type)) company++;
            if (!"Startup".equals(type)) continue;
            if (p != null && score(profile(s), p) >= MATCH) prefer++;
            for (JsonElement t : s.has("tags") ? s.getAsJsonArray("tags") : new JsonArray()) {
                if ("College".equals(s(t.getAsJsonObject(), "type"))) college++;
            }
            boolean c = false;
            for (long op : operators(id(s))) c |= me != null && op != me && connected(me, op);
            if (c) connStartups++;
        }
        for (JsonObject u : users.values()) {
            if (l(u, "level") <= 0 || b(u, "bot")) continue;
            investors++;
            if (me != null && me != id(u) && connected(me, id(u))) connected++;
        }
        JsonObject act = parse(resource("static/activities.json")).getAsJsonObject();
        int activities = act.getAsJsonObject("financing").getAsJsonArray("banner").size();
        JsonArray a = new JsonArray();
        Object[] kv = {"startups_prefer", prefer, "cases", cases, "users_connected", connected, "vcfirms", vcfirms, "incubator", incubators,
                "activities", activities, "startups_connected", connStartups, "investors", investors, "startups_company", company,
                "startups_college", college};
        for (int i = 0; i < kv.length; i += 2) a.add(o("key", kv[i], "count", kv[i + 1], "quiet", 0));
        return a;
    }

    Object checkUpdate(StubServer.Req r) {
        String v = r.str("v") == null ? "" : r.str("v");
        JsonObject best = null;
        for (JsonObject rel : releases) {
            if (s(rel, "ver").compareTo(v) > 0 && (best == null || s(rel, "ver").compareTo(s(best, "ver")) > 0)) best = rel;
        }
        return best == null ? new JsonObject() : best;
    }

    Object storageRequest(StubServer.Req r, Long me) {
        if (me == null && r.str("trId") == null) need(me);
        if (me == null) checkSms(r);
        String type = r.str("contentType") == null ? "" : r.str("contentType");
        String key = "f" + (++nextId) + (type.contains("png") ? ".png" : type.contains("jpeg") || type.contains("jpg") ? ".jpg"
                : type.contains("amr") ? ".amr" : type.contains("mp4") ? ".mp4" : "");
        uploadKeys.add(key);
        String url = "@base@/storage/files/" + key;
        return o("uploadUrl", url, "fetchUrl", url);
    }

    /** The mobile player page: a <video> for a video file, else the page in an <iframe>, sized as asked. */
    Bin videoPage(StubServer.Req r) {
        String url = r.must("url"), src = url.replace("&", "&amp;").replace("\"", "&quot;").replace("<", "&lt;");
        String size = " width=\"" + (r.str("width") == null ? "100%" : String.valueOf(num(r.str("width")))) + "\" height=\""
                + (r.str("height") == null ? "100%" : String.valueOf(num(r.str("height")))) + "\"";
        boolean auto = "true".equals(r.str("autoplay"));
        String tag = url.matches("(?i)[^?#]*\\.(mp4|m3u8|webm|3gp)([?#].*)?")
                ? "<video src=\"" + src + "\"" + size + " controls playsinline" + (auto ? " autoplay" : "") + "></video>"
                : "<iframe src=\"" + src + "\"" + size + " frameborder=\"0\" allowfullscreen" + (auto ? " allow=\"autoplay\"" : "") + "></iframe>";
        return new Bin("text/html; charset=utf-8", ("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><meta name=\"viewport\" "
                + "content=\"width=device-width,initial-scale=1\"><style>body{margin:0;background:#000}</style></head><body>" + tag
                + "</body></html>").getBytes(StandardCharsets.UTF_8));
    }

    Bin file(String key) {
        Bin b = files.get(key);
        if (b == null) throw new ApiError(404, 20404, "文件不存在");
        return b;
    }

    Object mediaImage(StubServer.Req r) throws IOException {
        JsonObject s = found(startups.get(Long.parseLong(r.g(1))));
        for (String k : new String[]{"productMedia", "planMedia", "tracMedia"}) {
            for (JsonObject m : s.has(k) ? objs(s.getAsJsonArray(k)) : new ArrayList<JsonObject>()) {
                if (id(m) != Long.parseLong(r.g(2))) continue;
                String link = s(m, "link");
                int at = link == null ? -1 : link.indexOf("/storage/files/");
                if (at >= 0 && files.containsKey(link.substring(at + 15))) return files.get(link.substring(at + 15));
                return new Bin("image/png", png(64, 64, null));
            }
        }
        throw new ApiError(404, 20404, "图片不存在");
    }

    // ---------------------------------------------------------------- IM relay

    long relayUser(StubServer.Req r) {
        for (Map.Entry<Long, String> e : imSecrets.entrySet()) if (e.getValue().equals(r.str("token"))) return e.getKey();
        throw new ApiError(401, 31004, "token incorrect");
    }

    JsonObject relay(long from, long to, String objectName, JsonObject content) {
        return relay(String.valueOf(from), String.valueOf(to), "PRIVATE", objectName,
                Base64.getEncoder().encodeToString(content.toString().replace("@base@", base).getBytes(StandardCharsets.UTF_8)));
    }

    JsonObject relay(String from, String to, String type, String objectName, String content) {
        JsonObject m = o("seq", ++seq, "messageUId", "M" + seq + "-" + hex(4), "senderUserId", from, "targetId", to,
                "conversationType", type, "objectName", objectName, "content", content, "sentTime", now());
        messages.add(m);
        return m;
    }

    Object relaySend(StubServer.Req r) {
        long from = relayUser(r);
        JsonObject m = relay(String.valueOf(from), r.must("targetId"), r.str("conversationType") == null ? "PRIVATE" : r.str("conversationType"),
                r.must("objectName"), r.must("content"));
        return o("messageUId", s(m, "messageUId"), "sentTime", l(m, "sentTime"));
    }

    Object relayPull(StubServer.Req r) {
        String uid = String.valueOf(relayUser(r));
        long since = r.str("since") == null ? 0 : num(r.str("since"));
        JsonArray a = new JsonArray();
        for (JsonObject m : messages) if (l(m, "seq") > since && uid.equals(s(m, "targetId"))) a.add(m);
        return o("seq", Math.max(seq, since), "data", a);
    }

    // ---------------------------------------------------------------- matching helpers

    /** Categories (tag ids), fund stages and places (tag ids and city names) that describe an entity. */
    List<Set<String>> profile(JsonObject e) {
        List<Set<String>> p = Arrays.<Set<String>>asList(new HashSet<String>(), new HashSet<String>(), new HashSet<String>());
        for (JsonElement t : e.has("tags") && e.get("tags").isJsonArray() ? e.getAsJsonArray("tags") : new JsonArray()) {
            p.get(0).add(t.isJsonObject() ? s(t.getAsJsonObject(), "id") : t.getAsString());
        }
        if (s(e, "fundStage") != null) p.get(1).add(s(e, "fundStage"));
        place(p.get(2), e.get("residence"));
        if (e.has("addrs")) for (JsonObject a : objs(e.getAsJsonArray("addrs"))) place(p.get(2), a.get("residence"));
        if (users.get(id(e)) == e && prefers.containsKey(id(e))) {
            List<Set<String>> q = preferProfile(id(e));
            for (int i = 0; i < 3; i++) p.get(i).addAll(q.get(i));
        }
        return p;
    }

    List<Set<String>> preferProfile(long uid) {
        JsonObject pref = prefer(uid);
        List<Set<String>> p = Arrays.<Set<String>>asList(new HashSet<String>(), new HashSet<String>(), new HashSet<String>());
        for (JsonElement c : pref.getAsJsonArray("cates")) p.get(0).add(c.getAsString());
        for (JsonElement c : pref.getAsJsonArray("stages")) p.get(1).add(c.getAsString());
        for (JsonElement c : pref.getAsJsonArray("locs")) place(p.get(2), c);
        return p;
    }

    /** My project (the one the match form last sent, else my first operated startup), else my preferences. */
    List<Set<String>> myProfile(long me) {
        JsonObject d = drafts.get(me);
        if (d != null) return profile(startups.get(l(d, "startupId")));
        List<Long> mine = opStartups(me);
        if (!mine.isEmpty()) return profile(startups.get(mine.get(0)));
        return preferProfile(me);
    }

    List<Set<String>> reqProfile(StubServer.Req r, String cates, String stages, String... places) {
        List<Set<String>> p = Arrays.<Set<String>>asList(new HashSet<String>(r.list(cates)), new HashSet<String>(r.list(stages)), new HashSet<String>());
        for (String k : places) p.get(2).addAll(r.list(k));
        return p;
    }

    void place(Set<String> set, JsonElement e) {
        if (e == null || e.isJsonNull()) return;
        JsonObject t = e.isJsonObject() ? e.getAsJsonObject() : tags.get(e.getAsLong());
        if (t == null) return;
        set.add(s(t, "id"));
        set.add(s(t, "name"));
    }

    static boolean fits(List<Set<String>> have, List<Set<String>> want) {
        for (int i = 0; i < 3; i++) {
            if (want.get(i) != null && !want.get(i).isEmpty() && Collections.disjoint(have.get(i), want.get(i))) return false;
        }
        return true;
    }

    static double score(List<Set<String>> have, List<Set<String>> want) {
        double n = 0;
        for (int i = 0; i < 3; i++) if (!Collections.disjoint(have.get(i), want.get(i))) n += i == 0 ? 2 : 1;
        return n;
    }

    double hot(JsonObject e, String type) {
        return l(e, "views") + 5.0 * followers(type, id(e));
    }

    static double[] geo(String s) {
        if (s == null || !s.contains(",")) return null;
        String[] p = s.split(",");
        return new double[]{Double.parseDouble(p[0].trim()), Double.parseDouble(p[1].trim())};
    }

    /** Metres from a point to the nearest address of an entity. */
    static double dist(JsonObject e, double[] p) {
        double best = Double.MAX_VALUE;
        for (JsonObject a : e.has("addrs") ? objs(e.getAsJsonArray("addrs")) : new ArrayList<JsonObject>()) {
            double[] q = geo(s(a, "geo"));
            if (q == null) continue;
            double dLat = Math.toRadians(q[0] - p[0]), dLng = Math.toRadians(q[1] - p[1]);
            double h = Math.pow(Math.sin(dLat / 2), 2) + Math.cos(Math.toRadians(p[0])) * Math.cos(Math.toRadians(q[0])) * Math.pow(Math.sin(dLng / 2), 2);
            best = Math.min(best, 2 * 6371000 * Math.asin(Math.sqrt(h)));
        }
        return best;
    }

    /** Sorts by key, highest first; equal keys keep their order. */
    static void sort(List<JsonObject> l, final Map<JsonObject, Double> key) {
        Collections.sort(l, new Comparator<JsonObject>() {
            @Override
            public int compare(JsonObject a, JsonObject b) {
                return Double.compare(key.get(b), key.get(a));
            }
        });
    }

    static JsonObject page(StubServer.Req r, List<JsonElement> l) {
        int page = r.str("page") == null ? 1 : (int) Math.max(1, num(r.str("page")));
        JsonArray a = new JsonArray();
        for (int i = (page - 1) * PAGE; i < l.size() && i < page * PAGE; i++) a.add(l.get(i));
        return o("count", l.size(), "data", a);
    }

    static JsonObject list(Collection<JsonObject> l, String key) {
        return o("count", l.size(), key, GSON.toJsonTree(l));
    }

    // ---------------------------------------------------------------- data helpers

    void addTag(JsonObject t) {
        tags.put(id(t), t);
    }

    JsonObject tag(long id) {
        JsonObject t = tags.get(id);
        if (t == null) throw new ApiError(400, 20001, "未知的标签: " + id);
        return t.deepCopy();
    }

    /** The location tag of a city name, made on first use. */
    JsonObject city(String name) {
        String n = name.endsWith("市") ? name.substring(0, name.length() - 1) : name;
        for (JsonObject t : tags.values()) if ("Location".equals(s(t, "type")) && n.equals(s(t, "name"))) return t.deepCopy();
        JsonObject t = o("id", ++nextId, "name", n, "type", "Location");
        addTag(t);
        return t.deepCopy();
    }

    JsonObject expand(JsonObject x) {
        if (x.has("residence") && x.get("residence").isJsonPrimitive()) x.add("residence", tag(x.get("residence").getAsLong()));
        if (x.has("tags")) {
            JsonArray a = new JsonArray();
            for (JsonElement t : x.getAsJsonArray("tags")) a.add(t.isJsonPrimitive() ? tag(t.getAsLong()) : t);
            x.add("tags", a);
        }
        if (x.has("addrs")) for (JsonObject a : objs(x.getAsJsonArray("addrs"))) expand(a);
        return x;
    }

    static JsonObject found(JsonObject x) {
        if (x == null) throw new ApiError(404, 20404, "内容不存在");
        return x;
    }

    static String pair(long a, long b) {
        return Math.min(a, b) + "|" + Math.max(a, b);
    }

    /** Friends by an accepted request; the assistant (189) is every user's friend. */
    boolean friend(long a, long b) {
        return friends.contains(pair(a, b)) || a != b && (a == 189 || b == 189);
    }

    static List<JsonObject> objs(JsonArray a) {
        List<JsonObject> l = new ArrayList<JsonObject>();
        if (a != null) for (JsonElement e : a) l.add(e.getAsJsonObject());
        return l;
    }

    static JsonObject o(Object... kv) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < kv.length; i += 2) o.add((String) kv[i], kv[i + 1] instanceof JsonElement ? (JsonElement) kv[i + 1]
                : kv[i + 1] == null ? JsonNull.INSTANCE : GSON.toJsonTree(kv[i + 1]));
        return o;
    }

    static String s(JsonObject o, String k) {
        JsonElement e = o == null ? null : o.get(k);
        return e == null || e.isJsonNull() ? null : e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    static long l(JsonObject o, String k) {
        JsonElement e = o == null ? null : o.get(k);
        return e == null || e.isJsonNull() ? 0 : e.getAsLong();
    }

    static boolean b(JsonObject o, String k) {
        JsonElement e = o == null ? null : o.get(k);
        return e != null && e.isJsonPrimitive() && ("true".equals(e.getAsString()) || "1".equals(e.getAsString()));
    }

    static long id(JsonObject o) {
        return l(o, "id");
    }

    static long num(String v) {
        try {
            return v.contains(".") ? (long) Double.parseDouble(v) : Long.parseLong(v.trim());
        } catch (NumberFormatException e) {
            throw new ApiError(400, 20001, "参数格式错误: " + v);
        }
    }

    static JsonPrimitive numEl(String v) {
        try {
            return v.contains(".") ? new JsonPrimitive(Double.parseDouble(v)) : new JsonPrimitive(Long.parseLong(v.trim()));
        } catch (NumberFormatException e) {
            throw new ApiError(400, 20001, "参数格式错误: " + v);
        }
    }

    static long now() {
        return System.currentTimeMillis();
    }

    static String hex(int bytes) {
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < bytes; i++) b.append(String.format("%02x", RND.nextInt(256)));
        return b.toString();
    }

    static JsonElement parse(byte[] b) {
        return JsonParser.parseString(new String(b, StandardCharsets.UTF_8));
    }

    static byte[] resource(String name) {
        try (InputStream in = Store.class.getResourceAsStream("/stubserver/" + name)) {
            if (in == null || name.contains("..")) return null;
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
            return out.toByteArray();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** A solid placeholder PNG, or a captcha image showing the code when text is given. */
    static byte[] png(int w, int h, String text) throws IOException {
        BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(text == null ? new Color(0x9E9E9E) : new Color(0xF2F2F2));
        g.fillRect(0, 0, w, h);
        if (text != null) {
            g.setColor(new Color(0x202020));
            g.setFont(new Font(Font.MONOSPACED, Font.BOLD, h * 2 / 3));
            g.drawString(text, w / 8, h * 3 / 4);
        }
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return out.toByteArray();
    }
}
