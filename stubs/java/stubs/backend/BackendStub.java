package stubs.backend;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.SecureRandom;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the app's backend (the live-gw, live-liveapi, live-cptapi, live-play, shop, wx,
 * liveapi and zhibo-api hosts), which can't be had here.
 *
 * <p>It serves the endpoints that the start, login, home and Mine screens and the version check
 * call, routed on the path alone (the client's {@code backend.url} setting sends every host here).
 * Its data lives in a store seeded from {@code seed.json} beside this file: sites keyed by zbid (site
 * info, bottom menus, templates, products, Mine menu and data, ...), users keyed by phone (cookie,
 * follow info, focus, message settings, Mine data by room), the app's basic setting and latest
 * versions, share codes and the valid invite codes. Every reply is built from that store and the
 * request's parameters (query, form or JSON body) and wrapped in the envelope the client reads:
 * {@code {"isok":true,"code":0,"msg":"","dataObj":...,"data":...}}; a refused request gets
 * {@code isok:false} with a non-zero code, an unknown path HTTP 404. Saves (focus, agent binding,
 * message settings, joining, sent login codes) change what later reads return.
 *
 * <p>Run: {@code java stubs.backend.BackendStub [port] [seed.json]}; port 0 picks a free port. It
 * prints the URL to pass as {@code -Dbackend.url=...}.
 */
public final class BackendStub {

    private static final Gson GSON = new GsonBuilder().serializeNulls().create();
    /** The H5 host the app names for the room pages, the domainUrl of the accounts made here. */
    private static final String H5_HOST = "https://wx.livehost.example/";

    private final HttpServer server;
    private final JsonObject store;
    /** Login codes sent, by phone. */
    private final Map<String, String> sentCodes = new ConcurrentHashMap<>();
    private final SecureRandom random = new SecureRandom();

    public BackendStub(int port, JsonObject seed) throws IOException {
        this.store = seed.deepCopy();
        this.server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        this.server.createContext("/", this::handle);
    }

    /** Starts a stand-in on [port] (0 = a free port) seeded from the default seed file. */
    public static BackendStub start(int port) throws IOException {
        BackendStub stub = new BackendStub(port, loadSeed(null));
        stub.server.start();
        return stub;
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 0;
        BackendStub stub = new BackendStub(port, loadSeed(args.length > 1 ? args[1] : null));
        stub.server.start();
        System.out.println(stub.url());
    }

    /** The base URL of this server, e.g. http://127.0.0.1:40123 */
    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    /** The last login code sent to [phone], or null. */
    public String sentCode(String phone) {
        return sentCodes.get(phone);
    }

    /** Reads the seed: the given file, else seed.json on the class path beside this class, else the source copy. */
    static JsonObject loadSeed(String file) throws IOException {
        if (file != null) {
            return parse(Files.newBufferedReader(Paths.get(file), StandardCharsets.UTF_8));
        }
        InputStream in = BackendStub.class.getResourceAsStream("seed.json");
        if (in != null) {
            return parse(new InputStreamReader(in, StandardCharsets.UTF_8));
        }
        Path source = Paths.get("stubs/java/stubs/backend/seed.json");
        return parse(Files.newBufferedReader(source, StandardCharsets.UTF_8));
    }

    private static JsonObject parse(Reader reader) throws IOException {
        try (Reader r = reader) {
            return JsonParser.parseReader(r).getAsJsonObject();
        }
    }

    // ---------------------------------------------------------------------------------------
    // HTTP

    /** A refused request: the envelope carries isok false and this code and message. */
    private static final class Refused extends Exception {
        final int code;

        Refused(int code, String msg) {
            super(msg);
            this.code = code;
        }
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            Map<String, String> params = params(exchange);
            String path = exchange.getRequestURI().getPath();
            JsonElement payload;
            try {
                payload = route(path, params, exchange);
            } catch (Refused refused) {
                JsonObject body = new JsonObject();
                body.addProperty("isok", false);
                body.addProperty("code", refused.code);
                body.addProperty("msg", refused.getMessage());
                send(exchange, 200, body);
                return;
            }
            if (payload == null) {
                JsonObject body = new JsonObject();
                body.addProperty("isok", false);
                body.addProperty("code", 404);
                body.addProperty("msg", "no such endpoint: " + path);
                send(exchange, 404, body);
                return;
            }
            JsonObject body = new JsonObject();
            body.addProperty("isok", true);
            body.addProperty("code", 0);
            body.addProperty("msg", "");
            body.add("dataObj", payload);
            body.add("data", payload);
            send(exchange, 200, body);
        } catch (RuntimeException e) {
            JsonObject body = new JsonObject();
            body.addProperty("isok", false);
            body.addProperty("code", 500);
            body.addProperty("msg", String.valueOf(e));
            send(exchange, 500, body);
        }
    }

    private static void send(HttpExchange exchange, int status, JsonObject body) throws IOException {
        byte[] bytes = GSON.toJson(body).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** Query, form and JSON body parameters in one map. */
    private static Map<String, String> params(HttpExchange exchange) throws IOException {
        Map<String, String> params = new LinkedHashMap<>();
        decodeForm(exchange.getRequestURI().getRawQuery(), params);
        byte[] raw = exchange.getRequestBody().readAllBytes();
        if (raw.length > 0) {
            String body = new String(raw, StandardCharsets.UTF_8);
            String type = String.valueOf(exchange.getRequestHeaders().getFirst("Content-Type"));
            if (type.contains("json") || body.trim().startsWith("{")) {
                JsonElement json = JsonParser.parseString(body);
                if (json.isJsonObject()) {
                    for (Map.Entry<String, JsonElement> e : json.getAsJsonObject().entrySet()) {
                        JsonElement v = e.getValue();
                        params.put(e.getKey(), v.isJsonPrimitive() ? v.getAsString() : v.toString());
                    }
                }
            } else {
                decodeForm(body, params);
            }
        }
        return params;
    }

    private static void decodeForm(String raw, Map<String, String> into) {
        if (raw == null || raw.isEmpty()) return;
        for (String pair : raw.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            into.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
    }

    // ---------------------------------------------------------------------------------------
    // Routes

    private JsonElement route(String path, Map<String, String> p, HttpExchange exchange) throws Refused {
        synchronized (store) {
            switch (path) {
                // Login and start
                case "/VNLive/SendNormalUserLoginVerifiyCode":
                case "/VNLive/SendAccountVerifiyCodeV3":
                    return sendCode(p);
                case "/VNLive/NormalUserLoginByPhone":
                case "/VNLive/NormalUserLoginByPhoneV2":
                    return loginByPhone(p);
                case "/VNLive/NormalUserLoginByWeiXin":
                    return wechatLogin(p);
                case "/VNLive/WechatAuth":
                    return wechatAuth(p, exchange);
                case "/VNLive/BindAccountPhoneV3":
                    return bindAccountPhone(p, exchange);
                case "/VNLive/AccountChanged":
                    return cookieOf(requireUser(p, exchange));
                case "/generic/open/appSetting/getAppBasicSetting":
                    return obj(store, "appBasicSetting");
                case "/health/v1/h5/jdt/user/join":
                    return joinJdt(p, exchange);
                case "/health/v1/h5/jdt/user/hasInviteRelation":
                    return new JsonPrimitive(userOrGuest(p, exchange).has("inviteCode"));
                case "/v1/app-msg-setting/view":
                    return msgSetting(p, exchange);
                case "/v1/app-msg-setting/save":
                    return saveMsgSetting(p, exchange);
                case "/VNLive/IsAppMallOpen":
                    return obj(site(p), "shopSwitch");
                case "/VNLive/GetDomain":
                    return value(site(p), "domain");
                case "/VNLive/getRecentWatchedLiveRooms":
                    return arr(userOrGuest(p, exchange), "recentRooms");
                case "/VNLive/GetTopicViewingHistory":
                    return page(arr(userOrGuest(p, exchange), "history"), p);
                case "/VNLive/AppMatchLink":
                    return matchLink(p);
                // Home
                case "/generic/v1/wx/indexTemplate/bottomnaviga":
                    return new JsonPrimitive(sites().has(zbid(p)));
                case "/generic/v1/wx/indexTemplate/bottomnaviga_info":
                    return obj(site(p), "bottomMenus");
                case "/generic/v1/wx/indexTemplate/get_bottomnaviga_setting":
                    return obj(site(p), "bottomNavSetting");
                case "/generic/v1/wx/indexTemplate/get_inusetemplate":
                    return inuseTemplate(p);
                case "/generic/v1/wx/indexTemplate/get_use_indextemplate_data":
                case "/generic/v1/wx/indexTemplate/get_use_indextemplate_data_pv":
                    return obj(site(p), "templateData");
                case "/api/v1/wx/indextemplate/get_siteinfomodule_data":
                    return siteModule(p, exchange);
                case "/api/v1/siteinfo/get_site_attribute_value_cache":
                    return siteAttribute(p);
                case "/api/live/get_site_info":
                    return obj(site(p), "siteInfo");
                case "/home/api/Generalize/SiteInfoById":
                    return obj(site(p), "siteInfoById");
                case "/home/api/Generalize/Generalizerule":
                    return obj(site(p), "generalizeRule");
                case "/shop/v3/H5/shop/product/getStoreSetting":
                    return obj(site(p), "storeSetting");
                case "/shop/v3/H5/shop/product/getMainPageProductIds":
                    return arr(site(p), "mainPageProductIds");
                case "/api/v2/product/getproductlistbyindex":
                    return arr(site(p), "products");
                case "/health/v1/h5/livePage/getShowTpIds":
                    return arr(site(p), "showTpIds");
                case "/health/v1/h5/livePage/getCategoryVisibleTpIds":
                    return arr(site(p), "categoryVisibleTpIds");
                case "/health/v1/h5/livePage/getAgentAllTp":
                    return arr(site(p), "agentTopics");
                case "/api/v1/wx/topic/get_topic_category":
                    return arr(site(p), "categories");
                case "/integral/v1/h5/activity/getMainIntegralActivityList":
                    return arr(site(p), "pointsMall");
                case "/integral/v1/h5/basic/getIntegralBasic":
                    return obj(site(p), "integralBasic");
                case "/integral/v1/h5/activity/checkIntegralActivity":
                    return checkIntegralActivity(p);
                case "/health/v1/h5/customer/getFollowInfo":
                    return followInfo(p, exchange);
                case "/health/v1/h5/customer/bindAgent":
                    return bindAgent(p, exchange);
                case "/health/v1/h5/agent/scanAppCode":
                    return scanAppCode(p, exchange);
                case "/api/v1/wx/indextemplate/get_user_info":
                    return nativeUserInfo(p, exchange);
                case "/liveajax/savefocus":
                    return saveFocus(p, exchange);
                case "/marketing/wx/v1/public/private_domain/drainage/detail":
                    return obj(site(p), "privateDomainTraffic");
                // Mine page, share codes and the version check
                case "/api/UserOrder/GetOrderListCount":
                    return mine("getOrderListCount", p, exchange);
                case "/VNLive/CommandRecognize":
                    return shareCode(p);
                case "/upgrade_version":
                    return value(obj(store, "appVersions"), require(p, "packageName"));
                default:
                    return path.startsWith("/mine/") ? mine(path.substring(6), p, exchange) : null;
            }
        }
    }

    // --- login -------------------------------------------------------------------------------

    private JsonElement sendCode(Map<String, String> p) throws Refused {
        String phone = require(p, "phone");
        String code = String.format("%06d", random.nextInt(1_000_000));
        sentCodes.put(phone, code);
        System.out.println("login code for " + phone + ": " + code);
        return new JsonPrimitive("");
    }

    private JsonElement loginByPhone(Map<String, String> p) throws Refused {
        String phone = checkedPhone(p);
        JsonObject users = obj(store, "users");
        // A phone first seen gets a new account.
        if (!users.has(phone)) users.add(phone, newAccount("用户" + phone.substring(Math.max(0, phone.length() - 4))));
        return cookieOf(users.getAsJsonObject(phone));
    }

    /** The phone of the request, once the code sent to it is checked (a code is taken once). */
    private String checkedPhone(Map<String, String> p) throws Refused {
        String phone = require(p, "phone");
        if (!require(p, "code").equals(sentCodes.get(phone))) {
            throw new Refused(1, "验证码错误");
        }
        sentCodes.remove(phone);
        return phone;
    }

    private JsonObject newAccount(String nickname) {
        JsonObject user = new JsonObject();
        JsonObject cookie = new JsonObject();
        String id = UUID.randomUUID().toString().replace("-", "");
        cookie.addProperty("id", obj(store, "users").size() + 1);
        cookie.addProperty("key", "zbvz_userid");
        cookie.addProperty("unionid", "u" + id.substring(0, 16));
        cookie.addProperty("nickname", nickname);
        cookie.addProperty("headimgurl", "");
        cookie.addProperty("authorization", "t" + id);
        cookie.addProperty("encryId", "e" + id.substring(16));
        cookie.addProperty("allowMultiAccount", false);
        cookie.addProperty("needWechatAuth", false);
        cookie.addProperty("domainUrl", H5_HOST);
        user.add("cookie", cookie);
        user.addProperty("newUser", true);
        return user;
    }

    /**
     * A WeChat login: the auth code stands for a WeChat user of the seed ({@code wechatUsers}). The
     * account with his unionid gets its cookie, with hasAccount true once a phone is on it. A WeChat
     * user seen for the first time gets his account made now (kept as "wx:" + unionid until
     * {@link #bindAccountPhone} puts a phone on it), and its cookie with hasAccount false.
     */
    private JsonElement wechatLogin(Map<String, String> p) throws Refused {
        JsonObject wechat = wechatUser(p);
        JsonObject users = obj(store, "users");
        String wxKey = "wx:" + string(wechat, "unionid");
        Map.Entry<String, JsonElement> known = accountOf(wechat);
        if (known != null) {
            JsonObject cookie = cookieOf(known.getValue().getAsJsonObject()).deepCopy();
            cookie.addProperty("hasAccount", !known.getKey().equals(wxKey));
            return cookie;
        }
        JsonObject user = newAccount(string(wechat, "nickname"));
        for (String key : new String[]{"openid", "unionid", "headimgurl"}) user.getAsJsonObject("cookie").add(key, wechat.get(key));
        users.add(wxKey, user);
        JsonObject answer = user.getAsJsonObject("cookie").deepCopy();
        answer.addProperty("hasAccount", false);
        return answer;
    }

    /**
     * WeChat authorization of the logged-in account: the auth code's WeChat user is put on it and
     * it asks no more; its cookie comes back with needChangeUserInfo true. A WeChat user already on
     * another account is refused.
     */
    private JsonElement wechatAuth(Map<String, String> p, HttpExchange exchange) throws Refused {
        JsonObject user = user(p, exchange);
        if (user == null) throw new Refused(401, "微信登录已失效");
        JsonObject wechat = wechatUser(p);
        Map.Entry<String, JsonElement> known = accountOf(wechat);
        if (known != null && known.getValue() != user) throw new Refused(1, "该微信已绑定其他账号");
        JsonObject cookie = user.getAsJsonObject("cookie");
        for (String key : new String[]{"openid", "unionid", "nickname", "headimgurl"}) cookie.add(key, wechat.get(key));
        cookie.addProperty("needWechatAuth", false);
        JsonObject answer = cookie.deepCopy();
        answer.addProperty("needChangeUserInfo", true);
        return answer;
    }

    /** The seed's WeChat user ({@code wechatUsers}) that the request's auth code stands for. */
    private JsonObject wechatUser(Map<String, String> p) throws Refused {
        JsonObject wechatUsers = obj(store, "wechatUsers");
        String code = require(p, "code");
        if (!wechatUsers.has(code)) throw new Refused(40029, "微信授权码无效");
        return wechatUsers.getAsJsonObject(code);
    }

    /** The account (key and user) that carries {@code wechat}'s unionid, or null. */
    private Map.Entry<String, JsonElement> accountOf(JsonObject wechat) {
        for (Map.Entry<String, JsonElement> e : obj(store, "users").entrySet()) {
            if (string(wechat, "unionid").equals(string(cookieOf(e.getValue().getAsJsonObject()), "unionid"))) return e;
        }
        return null;
    }

    /**
     * Puts the phone, checked with the code sent to it, on the account made at the WeChat login
     * whose token the request carries; both logins then reach that account. A phone that already
     * has an account of its own is refused (the two accounts are not merged): that user logs in
     * with the phone.
     */
    private JsonElement bindAccountPhone(Map<String, String> p, HttpExchange exchange) throws Refused {
        JsonObject users = obj(store, "users");
        JsonObject user = user(p, exchange);
        String wxKey = user == null ? "" : "wx:" + string(user.getAsJsonObject("cookie"), "unionid");
        if (user == null || users.get(wxKey) != user) throw new Refused(401, "微信登录已失效");
        String phone = checkedPhone(p);
        if (users.has(phone)) throw new Refused(1, "该手机号已注册，请使用手机号登录");
        users.remove(wxKey);
        users.add(phone, user);
        return new JsonPrimitive(true);
    }

    private static JsonObject cookieOf(JsonObject user) {
        return user.getAsJsonObject("cookie");
    }

    private JsonElement joinJdt(Map<String, String> p, HttpExchange exchange) throws Refused {
        JsonObject user = requireUser(p, exchange);
        String inviteCode = p.getOrDefault("inviteCode", p.getOrDefault("code", ""));
        boolean valid = false;
        for (JsonElement c : arr(store, "inviteCodes")) {
            if (c.getAsString().equals(inviteCode)) valid = true;
        }
        if (valid) user.addProperty("inviteCode", inviteCode);
        JsonObject result = new JsonObject();
        result.addProperty("success", valid);
        return result;
    }

    private JsonElement msgSetting(Map<String, String> p, HttpExchange exchange) {
        JsonObject user = userOrGuest(p, exchange);
        if (!user.has("msgSetting")) {
            JsonObject setting = new JsonObject();
            setting.addProperty("appid", p.getOrDefault("appid", ""));
            setting.addProperty("liveStreamAlertEnable", false);
            setting.add("liveSubscribe", new JsonArray());
            user.add("msgSetting", setting);
        }
        return user.get("msgSetting");
    }

    private JsonElement saveMsgSetting(Map<String, String> p, HttpExchange exchange) {
        JsonObject user = userOrGuest(p, exchange);
        JsonObject setting = msgSetting(p, exchange).getAsJsonObject();
        for (Map.Entry<String, String> e : p.entrySet()) {
            String v = e.getValue();
            if (v.startsWith("[") || v.startsWith("{")) {
                setting.add(e.getKey(), JsonParser.parseString(v));
            } else if (v.equals("true") || v.equals("false")) {
                setting.addProperty(e.getKey(), Boolean.parseBoolean(v));
            } else if (isSettingKey(e.getKey())) {
                setting.addProperty(e.getKey(), v);
            }
        }
        user.add("msgSetting", setting);
        return setting;
    }

    /** The common request parameters are not part of a saved setting. */
    private static boolean isSettingKey(String key) {
        switch (key) {
            case "uid": case "deviceType": case "versionCode": case "timestamp": case "sign": case "platform":
                return false;
            default:
                return true;
        }
    }

    private JsonElement matchLink(Map<String, String> p) throws Refused {
        String link = require(p, "link");
        JsonObject links = obj(store, "matchLinks");
        if (!links.has(link)) throw new Refused(1, "口令无效");
        return links.get(link);
    }

    // --- home --------------------------------------------------------------------------------

    private JsonElement inuseTemplate(Map<String, String> p) throws Refused {
        JsonObject template = obj(site(p), "inuseTemplate").deepCopy();
        // tempJson goes out as a JSON string, the form the home page parses.
        JsonElement tempJson = template.get("tempJson");
        if (tempJson != null && !tempJson.isJsonPrimitive()) {
            template.addProperty("tempJson", tempJson.toString());
        }
        return template;
    }

    private JsonElement siteAttribute(Map<String, String> p) throws Refused {
        String type = require(p, "type");
        JsonObject attributes = obj(site(p), "siteAttributes");
        JsonObject result = new JsonObject();
        JsonElement value = attributes.get(type);
        result.add("attrval", value == null ? JsonNull.INSTANCE
                : value.isJsonPrimitive() ? value : new JsonPrimitive(value.toString()));
        return result;
    }

    private JsonElement checkIntegralActivity(Map<String, String> p) throws Refused {
        String id = require(p, "id");
        for (JsonElement activity : arr(site(p), "pointsMall")) {
            JsonElement activityId = activity.getAsJsonObject().get("id");
            if (activityId != null && activityId.getAsString().equals(id)) return new JsonPrimitive(true);
        }
        throw new Refused(1, "活动不存在");
    }

    private JsonElement followInfo(Map<String, String> p, HttpExchange exchange) throws Refused {
        String zbid = zbid(p);
        JsonObject user = userOrGuest(p, exchange);
        JsonObject follows = user.has("follow") ? user.getAsJsonObject("follow") : new JsonObject();
        if (follows.has(zbid)) return follows.get(zbid);
        return obj(site(p), "followInfo");
    }

    private JsonElement bindAgent(Map<String, String> p, HttpExchange exchange) throws Refused {
        bindToAgent(p, exchange, "followId", "推广员不存在");
        return new JsonPrimitive(true);
    }

    /** Binds the user to the site's agent whose scan code is the posted path. */
    private JsonElement scanAppCode(Map<String, String> p, HttpExchange exchange) throws Refused {
        bindToAgent(p, exchange, "path", "推广码无效");
        return new JsonObject();
    }

    /** Makes the site's agent whose {@code key} is the posted one the asking user's agent in the room. */
    private void bindToAgent(Map<String, String> p, HttpExchange exchange, String key, String unknown) throws Refused {
        JsonObject user = requireUser(p, exchange);
        String value = require(p, key);
        for (JsonElement a : arr(site(p), "agents")) {
            JsonElement v = a.getAsJsonObject().get(key);
            if (v != null && v.getAsString().equals(value)) {
                if (!user.has("follow")) user.add("follow", new JsonObject());
                user.getAsJsonObject("follow").add(zbid(p), a.deepCopy());
                return;
            }
        }
        throw new Refused(1, unknown);
    }

    private JsonElement nativeUserInfo(Map<String, String> p, HttpExchange exchange) throws Refused {
        String liveId = require(p, "liveId");
        JsonObject user = userOrGuest(p, exchange);
        JsonObject info = new JsonObject();
        JsonObject focus = user.has("focus") ? user.getAsJsonObject("focus") : new JsonObject();
        info.addProperty("isFocus", focus.has(liveId) && focus.get(liveId).getAsBoolean());
        info.addProperty("roleId", user.has("roleId") ? user.get("roleId").getAsInt() : 0);
        if (sites().has(liveId)) info.add("settings", sites().getAsJsonObject(liveId).get("mineSettings"));
        return info;
    }

    private JsonElement saveFocus(Map<String, String> p, HttpExchange exchange) throws Refused {
        JsonObject user = requireUser(p, exchange);
        String liveId = require(p, "liveid");
        // The app sends cancleFlag 1 to follow (the user does not follow yet), 0 to stop following.
        boolean focused = "1".equals(p.get("cancleFlag"));
        if (!user.has("focus")) user.add("focus", new JsonObject());
        user.getAsJsonObject("focus").addProperty(liveId, focused);
        return new JsonPrimitive(focused);
    }

    /** The room's module data, with the asking user's cookie (id, nickname, avatar) as userInfo. */
    private JsonElement siteModule(Map<String, String> p, HttpExchange exchange) throws Refused {
        JsonObject module = obj(site(p), "siteModule").deepCopy();
        JsonObject user = user(p, exchange);
        if (user != null) module.add("userInfo", cookieOf(user));
        return module;
    }

    /** A call of MineManager ({@code method}): the user's data in the room ("mine" by zbid), else the room's. */
    private JsonElement mine(String method, Map<String, String> p, HttpExchange exchange) throws Refused {
        JsonObject room = obj(site(p), "mine");
        JsonObject user = userOrGuest(p, exchange);
        JsonObject own = user.has("mine") ? user.getAsJsonObject("mine").getAsJsonObject(zbid(p)) : null;
        return own != null && own.has(method) ? own.get(method) : room.get(method);
    }

    /** The topic of the share code that the copied text ("url") holds. */
    private JsonElement shareCode(Map<String, String> p) throws Refused {
        String text = require(p, "url");
        for (Map.Entry<String, JsonElement> e : obj(store, "shareCodes").entrySet()) {
            if (text.contains(e.getKey())) return e.getValue();
        }
        throw new Refused(1, "口令无效");
    }

    // --- store access ------------------------------------------------------------------------

    private JsonObject sites() {
        return obj(store, "sites");
    }

    /** The zbid asked, under any of the spellings the client uses. */
    private static String zbid(Map<String, String> p) {
        for (String key : new String[]{"zbid", "zbId", "ZbId", "liveId", "liveid", "id"}) {
            String v = p.get(key);
            if (v != null && !v.isEmpty()) return v;
        }
        return "";
    }

    private JsonObject site(Map<String, String> p) throws Refused {
        String zbid = zbid(p);
        JsonObject sites = sites();
        if (!sites.has(zbid)) throw new Refused(404, "直播间不存在: " + zbid);
        return sites.getAsJsonObject(zbid);
    }

    /** The user the request names through its token header or its uid / cookieVal parameter. */
    private JsonObject user(Map<String, String> p, HttpExchange exchange) {
        String auth = exchange.getRequestHeaders().getFirst("Authorization");
        String token = auth != null && auth.startsWith("Bearer ") ? auth.substring(7).trim() : null;
        for (Map.Entry<String, JsonElement> e : obj(store, "users").entrySet()) {
            JsonObject user = e.getValue().getAsJsonObject();
            JsonObject cookie = user.getAsJsonObject("cookie");
            String authorization = string(cookie, "authorization");
            String unionid = string(cookie, "unionid");
            String encryId = string(cookie, "encryId");
            if (token != null && token.equals(authorization)) return user;
            String uid = p.get("uid");
            if (uid != null && !uid.isEmpty() && uid.equals(unionid)) return user;
            String cookieVal = p.get("cookieVal");
            if (cookieVal != null && !cookieVal.isEmpty()
                    && (cookieVal.equals(authorization) || cookieVal.equals(encryId))) return user;
        }
        return null;
    }

    private JsonObject requireUser(Map<String, String> p, HttpExchange exchange) throws Refused {
        JsonObject user = user(p, exchange);
        if (user == null) throw new Refused(401, "请先登录");
        return user;
    }

    /** A request from no known user reads and writes the guest's state. */
    private JsonObject userOrGuest(Map<String, String> p, HttpExchange exchange) {
        JsonObject user = user(p, exchange);
        if (user != null) return user;
        if (!store.has("guest")) store.add("guest", new JsonObject());
        return store.getAsJsonObject("guest");
    }

    private static JsonElement page(JsonArray all, Map<String, String> p) {
        int index = Integer.parseInt(p.getOrDefault("pageindex", "1"));
        int size = Integer.parseInt(p.getOrDefault("pagesize", String.valueOf(Math.max(1, all.size()))));
        JsonArray page = new JsonArray();
        for (int i = (index - 1) * size; i < Math.min(all.size(), index * size); i++) page.add(all.get(i));
        return page;
    }

    private static JsonObject obj(JsonObject parent, String key) {
        if (!parent.has(key) || !parent.get(key).isJsonObject()) parent.add(key, new JsonObject());
        return parent.getAsJsonObject(key);
    }

    private static JsonElement value(JsonObject parent, String key) {
        JsonElement v = parent.get(key);
        return v == null ? JsonNull.INSTANCE : v;
    }

    private static JsonArray arr(JsonObject parent, String key) {
        if (!parent.has(key) || !parent.get(key).isJsonArray()) parent.add(key, new JsonArray());
        return parent.getAsJsonArray(key);
    }

    private static String string(JsonObject o, String key) {
        JsonElement v = o == null ? null : o.get(key);
        return v == null || v.isJsonNull() ? null : v.getAsString();
    }

    private static String require(Map<String, String> p, String key) throws Refused {
        String v = p.get(key);
        if (v == null || v.isEmpty()) throw new Refused(400, "缺少参数: " + key);
        return v;
    }
}
