// STAND-IN for the publisher's platform server (sign-in, profile, push, banners and purchase
// verification), which the platform SDK (com.brareno) calls. It is a sign-in service, so it is not
// rebuilt: a com.sun.net.httpserver on 127.0.0.1 that answers the paths the SDK's jobs call, with
// the envelope the SDK reads ({"result_code","result_msg","payload"}, error_* fields on failure,
// and /composite's answers per req_id). Members, tokens, profiles, push settings and payments are
// kept in memory from what it was sent; nothing is canned. The operator's settings (inspection,
// banners, crack-tool list, expired tokens, a slow answer) are set through its methods.
// The SDK reaches it through its own settings: properties() gives target_server 0 (DEV) and
// develop_env_server_host/port/urlprefix. Every request goes to the log as "METHOD path -> code".
package stubs.server;

import com.brareno.core.model.ErrorCode;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicLong;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PlatformServer {

    private static PlatformServer instance;

    /** Every request as "METHOD path -> result_code". */
    public final List<String> log = Collections.synchronizedList(new ArrayList<String>());

    // operator settings
    public volatile boolean inspectionOpen;
    public volatile String inspectionNotiUrl = "";
    public final List<JsonObject> banners = Collections.synchronizedList(new ArrayList<JsonObject>());
    public final List<String> crackApps = Collections.synchronizedList(new ArrayList<String>());
    /** Milliseconds every answer waits (a slow server). */
    public volatile long delayMillis;

    private final HttpServer server;
    private final Gson gson = new GsonBuilder().serializeNulls().create();
    private final AtomicLong ids = new AtomicLong(100000);

    private final Map<Long, Member> members = new HashMap<Long, Member>();
    private final Map<String, Long> accounts = new HashMap<String, Long>();
    private final Map<String, Long> tokens = new HashMap<String, Long>();
    private final Set<String> expiredTokens = new HashSet<String>();
    private final Map<String, String> oauthCodes = new HashMap<String, String>();
    private final Map<String, Payment> payments = new LinkedHashMap<String, Payment>();
    private final List<String> referrers = new ArrayList<String>();

    static class Member {
        long id;
        String regPath;
        String nickname;
        String email;
        String anonymousYn;
        String profileImgUrl = "";
        String feeling = "";
        String gender;
        long srlCounty;
        long srlDistrict;
        boolean pushAllow = true;
        String pushRegId;
        String pushGroups = "";
        String phone;
        int contacts;
        final Map<String, String> agreements = new HashMap<String, String>();
        final Set<Long> blocked = new HashSet<Long>();
    }

    static class Payment {
        String payId;
        long memberId;
        String store;
        String sku;
        String payload;
        String userPayload;
        String useType = "CONSUMABLE";
        String orderId;
        String state = "ISSUED";
        long time = System.currentTimeMillis();
    }

    /** A failed call: the result code, the message and the error_params. */
    static class Fail extends Exception {
        final ErrorCode code;
        final JsonObject params;

        Fail(ErrorCode code, String message) {
            this(code, message, new JsonObject());
        }

        Fail(ErrorCode code, String message, JsonObject params) {
            super(message);
            this.code = code;
            this.params = params;
        }
    }

    private PlatformServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public static synchronized PlatformServer start() throws IOException {
        if (instance == null) {
            instance = new PlatformServer();
            // The operator's settings: platform.inspection (a notice page's URL) opens the app's
            // inspection with that notice; platform.banner (a keyword) puts up one promotion
            // banner under it, whose picture this server serves.
            if (System.getProperty("platform.inspection") != null) {
                instance.inspectionOpen = true;
                instance.inspectionNotiUrl = System.getProperty("platform.inspection");
            }
            if (System.getProperty("platform.banner") != null) {
                instance.addBanner(1, System.getProperty("platform.banner"), "http://127.0.0.1:" + instance.port() + "/banner/1.png", false);
            }
        }
        return instance;
    }

    public int port() {
        return server.getAddress().getPort();
    }

    /** The SDK properties (setProperties) that point it at this server. */
    public String properties() {
        return "{\"target_server\":0,\"develop_env_server_host\":\"127.0.0.1\",\"develop_env_server_port\":" + port()
                + ",\"develop_env_server_urlprefix\":\"\"}";
    }

    // ------------------------------------------------------------------ operator

    /** The member's tokens stop working: the next call with one answers API_ERR_AUTH_EXPIRED_AUTHTOKEN. */
    public synchronized void expireTokens(long memberId) {
        for (Map.Entry<String, Long> e : tokens.entrySet()) {
            if (e.getValue() == memberId) {
                expiredTokens.add(e.getKey());
            }
        }
    }

    /** A banner as the app's banner list gives it (snake_case fields of AppBanner). */
    public void addBanner(long id, String keyword, String imgUrl, boolean single) {
        JsonObject b = new JsonObject();
        b.addProperty("app_banner_id", id);
        b.addProperty("app_banner_cd", "IMG");
        b.addProperty("keyword", keyword);
        b.addProperty("img_url", imgUrl);
        b.addProperty("link_yn", "N");
        b.addProperty("inner_web_view_yn", "N");
        b.addProperty("single_yn", single ? "Y" : "N");
        b.addProperty("hide_days", 0);
        banners.add(b);
    }

    public synchronized String paymentState(String payId) {
        Payment p = payments.get(payId);
        return p == null ? null : p.state;
    }

    /** The product of an order verified (or finished) for this member; null for any other order. */
    synchronized String verifiedProduct(String memberId, String order) {
        for (Payment pay : payments.values())
            if (order.equals(pay.orderId) && String.valueOf(pay.memberId).equals(memberId) && (pay.state.equals("VERIFIED") || pay.state.equals("FINISHED")))
                return pay.sku;
        return null;
    }

    /** Forgets everything it was sent and the operator's settings. */
    public synchronized void reset() {
        passwords.clear();
        wrongPasswords.clear();
        captchas.clear();
        resetTokens.clear();
        phoneCodes.clear();
        members.clear();
        accounts.clear();
        tokens.clear();
        expiredTokens.clear();
        oauthCodes.clear();
        payments.clear();
        referrers.clear();
        banners.clear();
        crackApps.clear();
        inspectionOpen = false;
        delayMillis = 0;
        log.clear();
    }

    // ------------------------------------------------------------------ HTTP

    private void handle(HttpExchange exchange) throws IOException {
        String method = exchange.getRequestMethod();
        String path = exchange.getRequestURI().getPath();
        Map<String, String> params = new HashMap<String, String>();
        parseForm(exchange.getRequestURI().getRawQuery(), params);
        byte[] body = readAll(exchange.getRequestBody());
        String contentType = String.valueOf(exchange.getRequestHeaders().getFirst("Content-Type"));
        if (contentType.startsWith("multipart/form-data")) {
            parseMultipart(body, contentType.substring(contentType.indexOf("boundary=") + 9), params);
        } else {
            parseForm(new String(body, StandardCharsets.UTF_8), params);
        }
        String token = exchange.getRequestHeaders().getFirst("access_token");
        String appId = exchange.getRequestHeaders().getFirst("app_id");
        if (delayMillis > 0) {
            try {
                Thread.sleep(delayMillis);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        if (screenPage(exchange, method, path, params)) {
            return;
        }
        String answer;
        if (path.startsWith("/eula/6/game")) {
            answer = "<html><body><a id=\"agree\" href=\"brareno://closeview?link=agree&isNight=N\">agree</a></body></html>";
            log.add(method + " " + path + " -> page");
        } else if (path.equals("/composite")) {
            answer = composite(params, token, appId).toString();
        } else {
            answer = call(method, path, params, token, appId).toString();
        }
        byte[] out = answer.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", answer.startsWith("<") ? "text/html" : "application/json");
        exchange.sendResponseHeaders(200, out.length);
        OutputStream os = exchange.getResponseBody();
        os.write(out);
        os.close();
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        byte[] b = new byte[4096];
        int n;
        while ((n = in.read(b)) > 0) {
            buf.write(b, 0, n);
        }
        return buf.toByteArray();
    }

    private static void parseForm(String text, Map<String, String> params) throws IOException {
        if (text == null || text.isEmpty()) {
            return;
        }
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                params.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
    }

    /** Text parts become parameters; a file part's parameter holds its size. */
    private static void parseMultipart(byte[] body, String boundary, Map<String, String> params) {
        String text = new String(body, StandardCharsets.ISO_8859_1);
        for (String part : text.split("--" + Pattern.quote(boundary))) {
            Matcher m = Pattern.compile("name=\"([^\"]*)\"(; filename=\"[^\"]*\")?[^\\r]*\\r\\n(?:[^\\r]+\\r\\n)*\\r\\n(.*)\\r\\n$", Pattern.DOTALL)
                    .matcher(part);
            if (m.find()) {
                params.put(m.group(1), m.group(2) != null ? String.valueOf(m.group(3).length())
                        : new String(m.group(3).getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
            }
        }
    }

    /** One call as the envelope: the payload, or the failure. */
    private JsonObject call(String method, String path, Map<String, String> params, String token, String appId) {
        JsonObject env = new JsonObject();
        try {
            JsonElement payload;
            synchronized (this) {
                payload = route(method, path, params, token, appId);
            }
            env.addProperty("result_code", ErrorCode.API_OK.code);
            env.addProperty("result_msg", "OK");
            env.add("payload", payload == null ? JsonNull.INSTANCE : payload);
            log.add(method + " " + path + " -> " + ErrorCode.API_OK.code);
        } catch (Fail f) {
            env.addProperty("result_code", f.code.code);
            env.addProperty("result_msg", f.code.name());
            env.add("error_params", f.params);
            env.addProperty("error_host", "127.0.0.1");
            env.addProperty("error_timestamp", String.valueOf(System.currentTimeMillis()));
            env.addProperty("error_message", f.getMessage());
            env.addProperty("error_message_detail", f.getMessage());
            log.add(method + " " + path + " -> " + f.code.code);
        }
        return env;
    }

    /** Each item of req (a JSON array of {req_id, req_path, params}) answered under its req_id. */
    private JsonObject composite(Map<String, String> params, String token, String appId) {
        JsonObject answer = new JsonObject();
        String method = params.containsKey("req_method") ? params.get("req_method") : "GET";
        for (JsonElement e : JsonParser.parseString(params.get("req")).getAsJsonArray()) {
            JsonObject item = e.getAsJsonObject();
            Map<String, String> itemParams = new HashMap<String, String>();
            if (item.has("params") && item.get("params").isJsonObject()) {
                for (Map.Entry<String, JsonElement> p : item.getAsJsonObject("params").entrySet()) {
                    itemParams.put(p.getKey(), p.getValue().isJsonNull() ? null : p.getValue().getAsString());
                }
            }
            answer.add(item.get("req_id").getAsString(), call(method, item.get("req_path").getAsString(), itemParams, token, appId));
        }
        log.add("POST /composite -> " + answer.keySet());
        return answer;
    }

    // ------------------------------------------------------------------ routes

    private static final Pattern MEMBER_PATH = Pattern.compile("/members/(@self|\\d+)(/apps)?");

    private JsonElement route(String method, String path, Map<String, String> p, String token, String appId) throws Fail {
        Matcher m;
        switch (path) {
            // static files of the static host
            case "/inspection/status.json": {
                JsonObject o = new JsonObject();
                o.addProperty("open_yn", inspectionOpen ? "Y" : "N");
                o.addProperty("noti_url", inspectionNotiUrl);
                o.add("disable_apps", new JsonArray());
                o.add("non_kill_apps", new JsonArray());
                return o;
            }
            case "/resource/rooting_app.json":
                return gson.toJsonTree(new ArrayList<String>(crackApps));
            // sign-in
            case "/accounts/sns/gpmoauth/authorize": {
                app(appId);
                String account = emptyToNull(p.get("account")) != null ? p.get("account") : "device:" + p.get("udid");
                String code = "oauth-" + UUID.randomUUID();
                oauthCodes.put(code, p.get("provider") + "|" + account);
                JsonObject o = new JsonObject();
                o.addProperty("code", code);
                return o;
            }
            case "/accounts/v2/sns/2/login": {
                app(appId);
                String key = oauthCodes.remove(p.get("provider_access_token"));
                if (key == null) {
                    throw new Fail(ErrorCode.API_ERR_AUTH_SSN_PROVIDER_FAULT, "unknown provider token");
                }
                return login(memberOf(key, p.get("provider").toUpperCase(), "N"), p);
            }
            case "/accounts/v2/sns/1/login/token":
                app(appId);
                return login(member(p.get("access_token")), p);
            case "/accounts/v2/sns/2/auto_login":
            case "/accounts/4/auto_login":
                app(appId);
                return login(member(p.get("access_token")), p);
            case "/accounts/v2/sns/2/login/guest":
            case "/accounts/v3/global/login":
            case "/accounts/v3/global/login_dmq":
                app(appId);
                return login(memberOf("guest|" + p.get("udid"), "GUEST", "Y"), p);
            case "/accounts/v2/sns/2/login/choice": {
                app(appId);
                Member mem = members.get(parseLong(p.get("member_id")));
                if (mem == null) {
                    throw new Fail(ErrorCode.API_ERR_AUTH_MEMBER, "no such member");
                }
                return login(mem, p);
            }
            case "/accounts/v3/global/authorize_pmang_dmq": {
                app(appId);
                JsonObject o = new JsonObject();
                o.addProperty("hasOldMember", accounts.containsKey("PMANG|" + p.get("email")));
                return new com.google.gson.JsonPrimitive(o.toString());
            }
            case "/device/used/4": {
                app(appId);
                boolean used = accounts.containsKey("guest|" + p.get("udid"));
                JsonObject o = new JsonObject();
                o.addProperty("used", used ? "Y" : "N");
                o.addProperty("imei_used", emptyToNull(p.get("imei")) != null ? "Y" : "N");
                o.addProperty("allow_anonymous_register", "Y");
                return o;
            }
            case "/accounts/logout":
            case "/accounts/v2/sns/2/logout":
            case "/accounts/v3/global/logout":
                member(token);
                tokens.remove(token);
                return bool(true);
            case "/accounts/v2/sns/1/unregister":
            case "/accounts/v2/sns/1/revoke":
            case "/accounts/unregister/4/anonymous": {
                Member mem = member(token);
                members.remove(mem.id);
                accounts.values().remove(mem.id);
                tokens.values().removeAll(Collections.singleton(mem.id));
                return bool(true);
            }
            case "/members/pmang/authids": {
                member(token);
                JsonObject o = new JsonObject();
                o.addProperty("token", token);
                o.addProperty("require_adult_auth", false);
                o.add("pmangid_list", new JsonArray());
                o.addProperty("pmangid_limit", false);
                return o;
            }
            // profile
            case "/members/profile/selectAll": {
                Member mem = member(token);
                JsonObject o = new JsonObject();
                o.addProperty("nickname", mem.nickname);
                o.addProperty("gender", mem.gender);
                o.addProperty("profile_img_url", mem.profileImgUrl);
                o.add("area", area(mem));
                return o;
            }
            case "/members/profile/nickname/select":
                return map("nickname", member(token).nickname);
            case "/members/profile/nickname/update":
                member(token).nickname = required(p, "nickname");
                return bool(true);
            case "/members/profile/gender/select":
                return map("gender", member(token).gender);
            case "/members/profile/gender/update": {
                String g = required(p, "gender");
                if (!g.equals("M") && !g.equals("F")) {
                    throw new Fail(ErrorCode.API_ERR_CONDITION, "gender is M or F");
                }
                member(token).gender = g;
                return bool(true);
            }
            case "/members/profile/geo/select":
                return area(member(token));
            case "/members/profile/geo/update": {
                Member mem = member(token);
                mem.srlCounty = parseLong(required(p, "srl_county"));
                mem.srlDistrict = parseLong(required(p, "srl_district"));
                return bool(true);
            }
            case "/members/profile/geo/list": {
                member(token);
                JsonArray list = new JsonArray();
                long parent = parseLong(p.get("parent_srl"));
                for (int i = 1; i <= 3; i++) {
                    JsonObject a = new JsonObject();
                    a.addProperty("srl", parent * 100 + i);
                    a.addProperty("name", "area " + (parent * 100 + i));
                    list.add(a);
                }
                return list;
            }
            case "/members/profile/imgs": {
                app(appId);
                JsonArray list = new JsonArray();
                for (int i = 1; i <= 4; i++) {
                    list.add("http://127.0.0.1:" + port() + "/profile/img/" + i + ".png");
                }
                return list;
            }
            case "/members/profile/img/url":
                member(token).profileImgUrl = required(p, "profile_img_url");
                return bool(true);
            case "/accounts/profile/2/update": {
                Member mem = member(token);
                if (parseLong(p.get("profile_img")) <= 0) {
                    throw new Fail(ErrorCode.API_ERR_CONDITION, "no image");
                }
                mem.profileImgUrl = "http://127.0.0.1:" + port() + "/profile/upload/" + mem.id + "-" + System.nanoTime() + ".png";
                return map("profile_img_url", mem.profileImgUrl);
            }
            case "/accounts/feeling/update":
                member(token).feeling = p.get("feeling");
                return bool(true);
            default:
                break;
        }
        if ((m = Pattern.compile("/accounts/extern/([^/]+)/1/(login|logout|unregister|revoke)").matcher(path)).matches()) {
            if (m.group(2).equals("login")) {
                app(appId);
                Member mem = memberOf(m.group(1) + "|" + required(p, "ext_id"), m.group(1).toUpperCase(), "N");
                if (p.get("nickname") != null) {
                    mem.nickname = p.get("nickname");
                }
                return login(mem, p);
            }
            Member mem = member(token);
            tokens.values().removeAll(Collections.singleton(mem.id));
            if (!m.group(2).equals("logout")) {
                members.remove(mem.id);
            }
            return bool(true);
        }
        if ((m = Pattern.compile("/gcm/(\\d+)/register/2").matcher(path)).matches()) {
            Member mem = member(token);
            mem.pushRegId = required(p, "reg_id");
            JsonObject o = new JsonObject();
            o.addProperty("c2dm_notification_yn", mem.pushAllow);
            return o;
        }
        if ((m = Pattern.compile("/gcm/(\\d+)/setAllow").matcher(path)).matches()) {
            Member mem = member(token);
            mem.pushAllow = "Y".equals(p.get("push_allow_yn"));
            return new com.google.gson.JsonPrimitive(mem.pushAllow ? "Y" : "N");
        }
        if ((m = Pattern.compile("/pushgroup/(\\d+)/(\\d+)").matcher(path)).matches()) {
            app(appId);
            Member mem = member(p.get("access_token"));
            if (mem.id != parseLong(m.group(2))) {
                throw new Fail(ErrorCode.API_ERR_AUTH_MEMBER, "not this member's push groups");
            }
            if (method.equals("POST")) {
                mem.pushGroups = p.get("group_ids") + ":" + p.get("state");
                return new com.google.gson.JsonPrimitive(mem.pushGroups);
            }
            JsonObject o = new JsonObject();
            o.addProperty("member_id", mem.id);
            o.addProperty("push_groups", mem.pushGroups);
            return o;
        }
        // apps, members, banners, policy
        if ((m = Pattern.compile("/apps/(\\d+)/banners").matcher(path)).matches()) {
            app(appId);
            JsonArray list = new JsonArray();
            synchronized (banners) {
                for (JsonObject b : banners) {
                    list.add(b);
                }
            }
            return list;
        }
        if ((m = Pattern.compile("/apps/(\\d+)").matcher(path)).matches()) {
            // the app's own info: the signup screen reads it before anyone is signed in
            JsonObject o = new JsonObject();
            o.addProperty("app_id", parseLong(m.group(1)));
            o.addProperty("app_name", "app " + m.group(1));
            return o;
        }
        if ((m = MEMBER_PATH.matcher(path)).matches()) {
            Member self = member(token);
            Member mem = m.group(1).equals("@self") ? self : members.get(parseLong(m.group(1)));
            if (mem == null) {
                throw new Fail(ErrorCode.API_ERR_AUTH_MEMBER, "no such member");
            }
            if (m.group(2) != null) {
                JsonObject page = new JsonObject();
                JsonArray list = new JsonArray();
                JsonObject app = new JsonObject();
                app.addProperty("app_id", parseLong(appId == null ? "0" : appId));
                list.add(app);
                page.add("list", list);
                page.addProperty("total", list.size());
                page.addProperty("offset", 0);
                page.addProperty("limit", parseLong(p.get("limit")));
                return page;
            }
            JsonObject o = new JsonObject();
            o.addProperty("nickname", mem.nickname);
            o.addProperty("feeling", mem.feeling);
            o.addProperty("profile_img_url", mem.profileImgUrl);
            if (mem.phone != null) {
                JsonObject contact = new JsonObject();
                contact.addProperty("phone_number", mem.phone);
                o.add("contact", contact);
            }
            return o;
        }
        if (path.equals("/accounts/sns/ssotoken")) {
            member(token);
            JsonObject o = new JsonObject();
            o.addProperty("sso_yn", "N");
            o.addProperty("is_able_to_disconnect", true);
            return o;
        }
        if ((m = Pattern.compile("/eula/(\\d+)/agree").matcher(path)).matches()) {
            Member mem = member(token);
            mem.agreements.put("mktg", p.get("agree_mktg_yn"));
            mem.agreements.put("night_mktg", p.get("agree_night_mktg_yn"));
            return bool(true);
        }
        // referrer, invitations, contacts, friends
        switch (path) {
            case "/referrer/save":
                app(appId);
                referrers.add(required(p, "referrer"));
                return new com.google.gson.JsonPrimitive("saved");
            case "/contact/invitations/incoming":
                member(token);
                referrers.add(required(p, "referrer"));
                return new com.google.gson.JsonPrimitive("saved");
            case "/friends/check": {
                // what the dashboard reads: whether contact friends and game friends exist
                Member mem = member(token);
                JsonObject o = new JsonObject();
                o.addProperty("exist_contact_friends", mem.contacts > 0);
                o.addProperty("exist_pp_friends", members.size() > 1);
                return o;
            }
            case "/contact/import": {
                Member mem = member(token);
                JsonArray contacts = JsonParser.parseString(required(p, "contacts")).getAsJsonArray();
                mem.contacts = contacts.size();
                return new com.google.gson.JsonPrimitive(contacts.size());
            }
            case "/contact/friends/listAll":
                return friends(member(token), p);
            case "/members/analytics/referrer/ANDROID":
                referrers.add("tracking:" + p.get("category") + ":" + p.get("action"));
                return bool(true);
            default:
                break;
        }
        if ((m = Pattern.compile("/contact/invitations/(\\d+)/message").matcher(path)).matches()) {
            app(appId);
            JsonObject o = new JsonObject();
            o.addProperty("message", "Play app " + m.group(1) + " with me (" + p.get("type") + ")");
            return o;
        }
        if ((m = Pattern.compile("/contact/invitations/(\\d+)/send/CONTACT").matcher(path)).matches()) {
            member(token);
            JsonObject o = new JsonObject();
            o.addProperty("sent_count", required(p, "receivers").split(",").length);
            return o;
        }
        // purchases
        if ((m = Pattern.compile("/market/v3/sid/([^/]+)/payload").matcher(path)).matches()) {
            Payment pay = newPayment(member(token), "GOOGLEPLAY", m.group(1), "pay-" + ids.incrementAndGet(), p.get("user_payload"));
            JsonObject o = new JsonObject();
            o.addProperty("developer_payload", pay.payload);
            o.addProperty("use_type", pay.useType);
            return o;
        }
        if (path.equals("/market/v3/verify")) {
            Member mem = member(token);
            JsonArray results = new JsonArray();
            for (JsonElement e : JsonParser.parseString(required(p, "orders")).getAsJsonObject().getAsJsonArray("orders")) {
                results.add(verifyGoogle(mem, e.getAsJsonObject()));
            }
            return results;
        }
        if (path.equals("/market/v3/finish")) {
            Member mem = member(token);
            Payment pay = payments.get(required(p, "pay_id"));
            if (pay == null || pay.memberId != mem.id) {
                throw new Fail(ErrorCode.API_ERR_PAY_WRONG_MEMBER, "not this member's payment");
            }
            // An unpaid payment that the client gives up is closed; a verified one is effected.
            pay.state = pay.state.equals("ISSUED") || pay.state.equals("CANCELED") ? "CANCELED" : "FINISHED";
            return bool(true);
        }
        if (path.equals("/pay/paylimit") || path.equals("/pay/ci_paylimit")) {
            member(token);
            JsonObject o = new JsonObject();
            o.addProperty("limit_amount", 500000);
            long spent = 0;
            for (Payment pay : payments.values()) {
                spent += pay.state.equals("ISSUED") ? 0 : 1;
            }
            o.addProperty("remain_amount", 500000 - spent);
            return o;
        }
        if ((m = Pattern.compile("/onestore/sid/([^/]+)/payload").matcher(path)).matches()) {
            Payment pay = newPayment(member(token), "ONESTORE", m.group(1), required(p, "tid"), p.get("user_payload"));
            JsonObject o = new JsonObject();
            o.addProperty("inapp_id", pay.sku);
            o.addProperty("pay_id", pay.payId);
            o.addProperty("pay_dt", String.valueOf(pay.time));
            o.addProperty("payload", pay.payload);
            o.addProperty("use_type", pay.useType);
            return o;
        }
        if ((m = Pattern.compile("/onestore/sid/([^/]+)/verify").matcher(path)).matches()) {
            Member mem = member(token);
            return verifyOnestore(mem, payments.get(required(p, "pay_id")), p.get("txid"), p.get("receipt"));
        }
        if (path.equals("/onestore/verify")) {
            Member mem = member(token);
            JsonArray results = new JsonArray();
            for (JsonElement e : JsonParser.parseString(required(p, "requests")).getAsJsonArray()) {
                Payment pay = payments.get(e.getAsJsonObject().get("pay_id").getAsString());
                results.add(verifyOnestore(mem, pay, pay == null ? null : pay.orderId, null));
            }
            return results;
        }
        JsonElement screens = screenRoute(method, path, p, token, appId);
        if (screens != null) {
            return screens;
        }
        throw new Fail(ErrorCode.API_ERR_UNKNOWN, "no such path: " + method + " " + path);
    }

    // ------------------------------------------------------------------ members and tokens

    private static void app(String appId) throws Fail {
        if (appId == null || appId.isEmpty()) {
            throw new Fail(ErrorCode.API_ERR_CONDITION, "app_id header missing");
        }
    }

    /** The member of a token; an unknown token or none is refused, an expired one too. */
    private Member member(String token) throws Fail {
        if (token == null || !tokens.containsKey(token)) {
            throw new Fail(ErrorCode.API_ERR_AUTH_ACCESS_TOKEN, "unknown access token");
        }
        if (expiredTokens.contains(token)) {
            throw new Fail(ErrorCode.API_ERR_AUTH_EXPIRED_AUTHTOKEN, "access token expired");
        }
        Member mem = members.get(tokens.get(token));
        if (mem == null) {
            throw new Fail(ErrorCode.API_ERR_UNREGISTER_ACCOUNT, "member unregistered");
        }
        return mem;
    }

    /** The member of an account key (provider|account), created on its first login. */
    private Member memberOf(String key, String regPath, String anonymousYn) {
        Long id = accounts.get(key);
        if (id != null && members.containsKey(id)) {
            return members.get(id);
        }
        Member mem = new Member();
        mem.id = ids.incrementAndGet();
        mem.regPath = regPath;
        mem.anonymousYn = anonymousYn;
        mem.nickname = regPath.toLowerCase() + mem.id;
        mem.email = key.contains("@") ? key.substring(key.indexOf('|') + 1) : "";
        members.put(mem.id, mem);
        accounts.put(key, mem.id);
        return mem;
    }

    /** A new token of the member and the login answer (LoginResult). */
    private JsonObject login(Member mem, Map<String, String> p) {
        String token = "tok-" + UUID.randomUUID();
        tokens.put(token, mem.id);
        for (String k : new String[] {"agree_mobile_service_yn", "agree_privacy_yn", "agree_mktg_yn", "agree_night_mktg_yn"}) {
            if (p.containsKey(k)) {
                mem.agreements.put(k, p.get(k));
            }
        }
        JsonObject member = new JsonObject();
        member.addProperty("member_id", mem.id);
        member.addProperty("nickname", mem.nickname);
        member.addProperty("email", mem.email);
        member.addProperty("reg_path", mem.regPath);
        member.addProperty("anonymous_yn", mem.anonymousYn);
        member.addProperty("profile_img_url", mem.profileImgUrl);
        member.addProperty("feeling", mem.feeling);
        JsonObject o = new JsonObject();
        o.addProperty("access_token", token);
        o.add("member", member);
        o.addProperty("require_adult_auth", false);
        o.addProperty("expire_adult_auth", false);
        o.addProperty("adult_auth_yn", "N");
        o.addProperty("req_yn", "N");
        o.addProperty("ci_yn", "N");
        return o;
    }

    private static JsonObject area(Member mem) {
        JsonObject o = new JsonObject();
        o.addProperty("srl_county", mem.srlCounty);
        o.addProperty("srl_district", mem.srlDistrict);
        o.addProperty("district_name", mem.srlDistrict == 0 ? "" : "area " + mem.srlDistrict);
        return o;
    }

    // ------------------------------------------------------------------ payments

    private Payment newPayment(Member mem, String store, String sku, String payId, String userPayload) throws Fail {
        if (payments.containsKey(payId)) {
            throw new Fail(ErrorCode.API_ERR_CONDITION, "pay id in use");
        }
        Payment pay = new Payment();
        pay.payId = payId;
        pay.memberId = mem.id;
        pay.store = store;
        pay.sku = sku;
        pay.payload = "dp-" + UUID.randomUUID();
        pay.userPayload = userPayload;
        payments.put(payId, pay);
        return pay;
    }

    private JsonObject purchaseResult(Payment pay, boolean result, String orderId, String productId) {
        JsonObject o = new JsonObject();
        o.addProperty("result", result);
        o.addProperty("is_effected", pay != null && pay.state.equals("FINISHED"));
        o.addProperty("product_id", productId);
        o.addProperty("order_id", orderId);
        o.addProperty("product_type", pay == null ? null : pay.useType);
        o.addProperty("pay_id", pay == null ? null : pay.payId);
        o.addProperty("developer_payload", pay == null ? null : pay.payload);
        o.addProperty("user_payload", pay == null ? null : pay.userPayload);
        o.addProperty("purchase_token", pay == null ? null : "pt-" + pay.payId);
        o.addProperty("time", pay == null ? 0 : pay.time);
        return o;
    }

    /**
     * A Google Play order is verified when its developer payload is one this server issued to the
     * member for that product and the order says purchased; a finished payment is already effected.
     */
    private JsonObject verifyGoogle(Member mem, JsonObject order) throws Fail {
        JsonObject data = JsonParser.parseString(order.get("signedData").getAsString()).getAsJsonObject();
        String payload = data.has("developerPayload") ? data.get("developerPayload").getAsString() : null;
        String productId = data.get("productId").getAsString();
        Payment pay = null;
        for (Payment candidate : payments.values()) {
            if (candidate.payload.equals(payload) && candidate.store.equals("GOOGLEPLAY")) {
                pay = candidate;
            }
        }
        boolean ok = pay != null && pay.memberId == mem.id && pay.sku.equals(productId)
                && data.has("purchaseState") && data.get("purchaseState").getAsInt() == 0
                && order.has("signature") && !order.get("signature").getAsString().isEmpty();
        if (ok && pay.state.equals("ISSUED")) {
            pay.state = "VERIFIED";
            pay.orderId = data.get("orderId").getAsString();
        }
        JsonObject result = purchaseResult(ok ? pay : null, ok, data.get("orderId").getAsString(), productId);
        result.addProperty("google_purchase_token", data.has("purchaseToken") ? data.get("purchaseToken").getAsString() : null);
        if (ok && pay.state.equals("FINISHED")) {
            result.addProperty("is_effected", true);
        }
        return result;
    }

    /**
     * A ONE store payment is verified when its receipt names the pay id (the tid) and the product;
     * a payment of another member answers wrong_member, one never paid is canceled.
     */
    private JsonObject verifyOnestore(Member mem, Payment pay, String txid, String receipt) throws Fail {
        if (pay == null || !pay.store.equals("ONESTORE")) {
            throw new Fail(ErrorCode.API_ERR_PAY_ONESTORE_VERIFY_ERROR, "no such payment");
        }
        boolean paid = receipt != null ? receipt.contains("\"tid\":\"" + pay.payId + "\"") && receipt.contains("\"" + pay.sku + "\"")
                : !pay.state.equals("ISSUED");
        boolean own = pay.memberId == mem.id;
        if (paid && own && pay.state.equals("ISSUED")) {
            pay.state = "VERIFIED";
            pay.orderId = txid;
        }
        JsonObject result = purchaseResult(pay, paid && own, pay.orderId, pay.sku);
        result.addProperty("inapp_id", pay.sku);
        result.addProperty("is_canceled", !paid && receipt == null);
        result.addProperty("wrong_member", own ? 0 : pay.memberId);
        return result;
    }

    // ------------------------------------------------------------------ small helpers

    private static String required(Map<String, String> p, String key) throws Fail {
        String v = p.get(key);
        if (v == null || v.isEmpty()) {
            throw new Fail(ErrorCode.API_ERR_CONDITION, key + " is required");
        }
        return v;
    }

    private static String emptyToNull(String s) {
        return s == null || s.isEmpty() ? null : s;
    }

    private static long parseLong(String s) {
        try {
            return Long.parseLong(s);
        } catch (RuntimeException e) {
            return 0;
        }
    }

    private static JsonElement bool(boolean b) {
        return new com.google.gson.JsonPrimitive(b);
    }

    private static JsonObject map(String key, String value) {
        JsonObject o = new JsonObject();
        o.addProperty(key, value);
        return o;
    }

    // ------------------------------------------------------------------ the SDK's screens (platform-ui)
    // Publisher accounts (PMANG|email) with a password: login, captcha after WRONG_PASSWORD_LIMIT wrong
    // passwords, signup with the duplicate check, merge of the device's guest into an account and a
    // password reset with the identity check's temporary token. Friends are the other members. The
    // pages of the SDK's web views: identity check (kmc), terms, customer center, captcha picture and
    // the images that the profile and banner lists name.

    static final int WRONG_PASSWORD_LIMIT = 3;
    private final Map<String, String> passwords = new HashMap<String, String>();
    private final Map<String, Integer> wrongPasswords = new HashMap<String, Integer>();
    private final Map<String, String> captchas = new HashMap<String, String>();
    private final Set<String> resetTokens = new HashSet<String>();
    /** The code sent to each phone number for its check, as the phone receives it. */
    public final Map<String, String> phoneCodes = Collections.synchronizedMap(new HashMap<String, String>());

    /** The text of the email's last captcha picture, as the player reads it off the picture. */
    public synchronized String captchaOf(String email) {
        return captchas.get(email);
    }

    private JsonElement screenRoute(String method, String path, Map<String, String> p, String token, String appId) throws Fail {
        Matcher m;
        switch (path) {
            case "/accounts/4/email/check": {
                String email = required(p, "email");
                if (accounts.containsKey("PMANG|" + email)) {
                    throw new Fail(ErrorCode.API_ERR_REQ_DUP_EMAIL, "email in use");
                }
                return new com.google.gson.JsonPrimitive("AVAILABLE");
            }
            case "/accounts/4/register": {
                app(appId);
                String email = required(p, "email");
                if (!email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) {
                    throw new Fail(ErrorCode.API_ERR_REQ_ILLEGAL_EMAIL, "not an email");
                }
                if (accounts.containsKey("PMANG|" + email)) {
                    throw new Fail(ErrorCode.API_ERR_REQ_DUP_EMAIL, "email in use");
                }
                passwords.put(email, required(p, "passwd"));
                Member mem = memberOf("PMANG|" + email, "", "N");
                mem.nickname = email.substring(0, email.indexOf('@'));
                return login(mem, p);
            }
            case "/accounts/3/login":
                app(appId);
                return login(accountMember(required(p, "email"), p.get("passwd"), p.get("udid")), p);
            case "/accounts/captcha_login": {
                app(appId);
                String email = required(p, "email");
                if (!required(p, "captcha").equals(captchas.remove(email))) {
                    throw new Fail(ErrorCode.API_ERR_AUTH_MEMBER, "the characters do not match the picture");
                }
                wrongPasswords.remove(email);
                return login(accountMember(email, p.get("passwd"), p.get("udid")), p);
            }
            case "/accounts/4/merge": {
                app(appId);
                Member guest = member(p.get("access_token"));
                String email = required(p, "email");
                Member account = accountMember(email, p.get("passwd"), null);
                members.remove(account.id);
                guest.anonymousYn = "N";
                guest.regPath = "";
                guest.email = email;
                accounts.put("PMANG|" + email, guest.id);
                return login(guest, p);
            }
            case "/accounts/reset_password": {
                String email = required(p, "email");
                if (!resetTokens.remove(p.get("temp_token")) || !accounts.containsKey("PMANG|" + email)) {
                    throw new Fail(ErrorCode.API_ERR_AUTH_ACCESS_TOKEN, "the identity check has expired");
                }
                passwords.put(email, required(p, "passwd"));
                wrongPasswords.remove(email);
                return bool(true);
            }
            case "/accounts/4/nickname/update": {
                String nickname = required(p, "nickname");
                if (nickname.length() < 2 || nickname.length() > 12) {
                    throw new Fail(ErrorCode.API_ERR_REQ_ILLEGAL_NICKNAME, "2 to 12 characters");
                }
                member(token).nickname = nickname;
                return bool(true);
            }
            case "/contact/phone/register/udid": {
                // step pre sends a code to the phone (phoneCodes, what the phone receives); step confirm checks it
                Member mem = member(token);
                String phone = required(p, "phone_number");
                if ("pre".equals(p.get("step"))) {
                    phoneCodes.put(phone, String.valueOf(100000 + new java.util.Random().nextInt(900000)));
                    return new com.google.gson.JsonPrimitive("sent");
                }
                if (!required(p, "auth_number").equals(phoneCodes.get(phone))) {
                    throw new Fail(ErrorCode.API_ERR_CONDITION, "the number does not match");
                }
                phoneCodes.remove(phone);
                mem.phone = phone;
                return new com.google.gson.JsonPrimitive("registered");
            }
            case "/miscs/areas": {
                JsonArray list = new JsonArray();
                for (int d = 1; d <= 3; d++) {
                    JsonObject o = new JsonObject();
                    o.addProperty("district_srl", d);
                    o.addProperty("district_name", "district " + d);
                    o.addProperty("special_district", d == 3);
                    list.add(o);
                }
                return list;
            }
            default:
                break;
        }
        if ((m = Pattern.compile("/miscs/areas/(\\d+)").matcher(path)).matches()) {
            long d = parseLong(m.group(1));
            JsonArray list = new JsonArray();
            for (int c = 1; c <= 3; c++) {
                JsonObject o = new JsonObject();
                o.addProperty("district_srl", d);
                o.addProperty("district_name", "district " + d);
                o.addProperty("county_srl", d * 100 + c);
                o.addProperty("county_name", "county " + (d * 100 + c));
                list.add(o);
            }
            return list;
        }
        if ((m = Pattern.compile("/contact/friends/(\\d+)/setBlock").matcher(path)).matches()) {
            Member mem = member(token);
            long friend = parseLong(m.group(1));
            if (!members.containsKey(friend) || friend == mem.id) {
                throw new Fail(ErrorCode.API_ERR_AUTH_MEMBER, "no such friend");
            }
            if ("Y".equals(p.get("block_yn"))) {
                mem.blocked.add(friend);
            } else {
                mem.blocked.remove(friend);
            }
            return bool(true);
        }
        return null;
    }

    /**
     * The member of a publisher account whose password matches. Too many wrong passwords ask for the
     * captcha. A device whose guest has not joined an account yet must first merge into it.
     */
    private Member accountMember(String email, String password, String udid) throws Fail {
        Long id = accounts.get("PMANG|" + email);
        if (id == null || !members.containsKey(id)) {
            throw new Fail(ErrorCode.API_ERR_AUTH_MEMBER, "no such account");
        }
        int wrong = wrongPasswords.containsKey(email) ? wrongPasswords.get(email) : 0;
        if (wrong >= WRONG_PASSWORD_LIMIT) {
            throw new Fail(ErrorCode.API_ERR_WRONG_PASSWORD_COUNT_EXCEEDED, "enter the characters of the picture");
        }
        if (!passwords.get(email).equals(password)) {
            wrongPasswords.put(email, wrong + 1);
            throw new Fail(wrong + 1 >= WRONG_PASSWORD_LIMIT ? ErrorCode.API_ERR_WRONG_PASSWORD_COUNT_EXCEEDED
                    : ErrorCode.API_ERR_AUTH_MEMBER, "wrong password");
        }
        wrongPasswords.remove(email);
        Long guestId = udid == null ? null : accounts.get("guest|" + udid);
        Member guest = guestId == null ? null : members.get(guestId);
        if (guest != null && "Y".equals(guest.anonymousYn)) {
            JsonObject params = new JsonObject();
            JsonArray apps = new JsonArray();
            JsonObject app = new JsonObject();
            app.addProperty("app_id", 1);
            app.addProperty("app_name", "app 1");
            apps.add(app);
            params.addProperty("apps", apps.toString());
            params.addProperty("nickname", guest.nickname);
            throw new Fail(ErrorCode.API_ERR_AUTH_ACCOUNT_MERGE_REQUIRE, "merge the guest first", params);
        }
        return members.get(id);
    }

    /** The other members, a page of them, each marked BLIND when the member blocked it. */
    private JsonObject friends(Member mem, Map<String, String> p) {
        List<Member> others = new ArrayList<Member>();
        for (Member other : members.values()) {
            if (other.id != mem.id) {
                others.add(other);
            }
        }
        int offset = (int) parseLong(p.get("offset"));
        int limit = p.containsKey("limit") ? (int) parseLong(p.get("limit")) : others.size();
        JsonArray list = new JsonArray();
        for (Member other : others.subList(Math.min(offset, others.size()), Math.min(offset + limit, others.size()))) {
            JsonObject f = new JsonObject();
            f.addProperty("member_id", other.id);
            f.addProperty("nickname", other.nickname);
            f.addProperty("profile_img_url", other.profileImgUrl);
            f.addProperty("status_cd", mem.blocked.contains(other.id) ? "BLIND" : "OK");
            list.add(f);
        }
        JsonObject page = new JsonObject();
        page.add("list", list);
        page.addProperty("total_count", others.size());
        return page;
    }

    /** The pages and pictures that the SDK's web and image views load; false for any other path. */
    private synchronized boolean screenPage(HttpExchange exchange, String method, String path, Map<String, String> p)
            throws IOException {
        byte[] body;
        String type = "text/html";
        if (path.equals("/kmc/2/adult_auth")) {
            StringBuilder page = new StringBuilder("<html><body><a id=\"ok\" href=\"brareno://closeview?close=true&result=OK&certinfo=cert-"
                    + UUID.randomUUID() + "\">verified</a> <a id=\"cancel\" href=\"brareno://closeview?close=true&result=ERR&error=cancel\">cancel</a>");
            List<String> ids = new ArrayList<String>();
            for (String key : accounts.keySet()) {
                if (key.startsWith("PMANG|")) {
                    ids.add(key.substring(6));
                }
            }
            if (!ids.isEmpty()) {
                String temp = "reset-" + UUID.randomUUID();
                resetTokens.add(temp);
                page.append(" <a id=\"exceeded\" href=\"brareno://closeview?close=true&result=ERR&error=exceeded&pmangIDs=")
                        .append(java.net.URLEncoder.encode(ids.toString(), "UTF-8")).append("&token=").append(temp).append("\">ids</a>");
            }
            body = page.append("</body></html>").toString().getBytes(StandardCharsets.UTF_8);
        } else if (path.equals("/mobile/policies/terms")) {
            body = ("<html><body>Terms of service of app " + p.get("app_id") + ". <a href=\"mailto:help@portal.example\">mail</a>"
                    + " <a id=\"close\" href=\"brareno://closeview?close=true\">close</a></body></html>").getBytes(StandardCharsets.UTF_8);
        } else if (path.equals("/matrix/www/mobile/help")) {
            body = ("<html><body><!-- PPSDK_SUCCESS -->Customer center of app " + p.get("app_id") + " for " + p.get("user_name")
                    + ". <a id=\"close\" href=\"/matrix/www/mobile/help?close=true\">close</a></body></html>").getBytes(StandardCharsets.UTF_8);
        } else if (path.equals("/accounts/captcha") || path.endsWith(".png")) {
            String text = null;
            if (path.equals("/accounts/captcha")) {
                text = String.valueOf(1000 + new java.util.Random().nextInt(9000));
                captchas.put(p.get("email"), text);
            }
            body = picture(text);
            type = "image/png";
        } else {
            return false;
        }
        log.add(method + " " + path + " -> page");
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(200, body.length);
        OutputStream os = exchange.getResponseBody();
        os.write(body);
        os.close();
        return true;
    }

    /** A small PNG: the text in black on white, or a plain grey square. */
    private static byte[] picture(String text) throws IOException {
        java.awt.image.BufferedImage img = new java.awt.image.BufferedImage(120, 40, java.awt.image.BufferedImage.TYPE_INT_RGB);
        java.awt.Graphics2D g = img.createGraphics();
        g.setColor(text == null ? java.awt.Color.GRAY : java.awt.Color.WHITE);
        g.fillRect(0, 0, 120, 40);
        if (text != null) {
            g.setColor(java.awt.Color.BLACK);
            g.setFont(new java.awt.Font(java.awt.Font.MONOSPACED, java.awt.Font.BOLD, 28));
            g.drawString(text, 20, 30);
        }
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        javax.imageio.ImageIO.write(img, "png", out);
        return out.toByteArray();
    }
}
