// Stand-in for the Naver cafe API server that the cafe SDK (com.naver.glink) calls: a
// com.sun.net.httpserver on 127.0.0.1, answering from the menus and articles in CafeServer.json.
// Paths may carry the logged-in (/glink/v1), open (/glink_open/v1) or prefixed-host (/glink)
// prefix. The profile needs the logged-in prefix and a bearer token that is not refused (tests
// refuse tokens through expire and refuseAll; the setting cafe.token.seconds, a system property,
// refuses each token that many seconds after the server first saw it). Errors are answers with an
// "error" object; code 401 is a refused login. Every request goes to the log as
// "METHOD uri auth=... -> status".
package stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CafeServer {
    private static final Pattern PATH = Pattern.compile("^/glink(_open/v1|/v1)?(/.*)$");

    private static CafeServer instance;

    public final List<String> log = Collections.synchronizedList(new ArrayList<String>());
    public final Set<String> expiredTokens = Collections.synchronizedSet(new HashSet<String>());
    public volatile boolean refuseAll;
    private final Map<String, Long> firstSeen = new java.util.concurrent.ConcurrentHashMap<>();

    private final HttpServer server;
    private final JsonObject data;

    private CafeServer() throws IOException {
        // Menus, articles and the member come from a local JSON file read once when the server
        // starts, unlike the real cafe API, which answers with the live cafe's content; edits to
        // the file after start are not seen.
        data = JsonParser.parseString(new String(Files.readAllBytes(Paths.get("stubs/servers/stubs/server/CafeServer.json")),
                StandardCharsets.UTF_8)).getAsJsonObject();
        // Port 0 lets the system pick a free port on the loopback address, unlike the real cafe
        // API, which is reached over the network at its own host; url() reports the chosen port.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public static synchronized CafeServer start() throws IOException {
        if (instance == null) {
            instance = new CafeServer();
        }
        return instance;
    }

    /** The host to give the app as its glink.host setting. */
    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    /** A copy of the log lines from the given index on. */
    public List<String> logSince(int from) {
        synchronized (log) {
            return new ArrayList<>(log.subList(from, log.size()));
        }
    }

    public void expire(String token) {
        expiredTokens.add(token);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String auth = exchange.getRequestHeaders().getFirst("Authorization");
        if (auth != null && auth.startsWith("bearer ")) {
            firstSeen.putIfAbsent(auth.substring(7), System.currentTimeMillis());
        }
        JsonObject answer;
        int status = 200;
        Matcher matcher = PATH.matcher(exchange.getRequestURI().getPath());
        if (!matcher.matches()) {
            status = 404;
            answer = error(404, "no such path");
        } else {
            answer = route(matcher.group(2), "/v1".equals(matcher.group(1)), auth, query(exchange.getRequestURI().getRawQuery()));
        }
        byte[] body = answer.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
        log.add(exchange.getRequestMethod() + " " + exchange.getRequestURI() + " auth=" + auth + " -> "
                + (answer.has("error") ? answer.getAsJsonObject("error").get("code").getAsInt() : status));
    }

    private JsonObject route(String path, boolean loggedIn, String auth, Map<String, String> query) {
        JsonObject cafe = data.getAsJsonObject("cafe");
        if (!cafe.get("cafeId").getAsString().equals(query.get("cafeId"))) {
            return error(404, "no such cafe");
        }
        if (path.equals("/cafe")) {
            JsonObject answer = cafe.deepCopy();
            answer.addProperty("hasNewNoticeArticle", hasNew("notice"));
            answer.addProperty("hasNewEventArticle", hasNew("event"));
            return answer;
        }
        if (path.equals("/menus")) {
            JsonObject answer = new JsonObject();
            answer.add("menus", data.getAsJsonArray("menus"));
            return answer;
        }
        if (path.equals("/articles") || path.equals("/search")) {
            return articles(query.get("menuType"), query.get("menuId"), query.get("query"));
        }
        if (path.startsWith("/articles/")) {
            for (JsonElement article : data.getAsJsonArray("articles")) {
                if (path.equals("/articles/" + article.getAsJsonObject().get("articleId").getAsString())) {
                    JsonObject answer = new JsonObject();
                    answer.add("article", article);
                    return answer;
                }
            }
            return error(404, "no such article");
        }
        if (path.equals("/profile")) {
            String token = auth != null && auth.startsWith("bearer ") ? auth.substring(7) : "";
            if (!loggedIn || token.isEmpty() || refuseAll || expiredTokens.contains(token) || outlived(token)) {
                return error(401, "login required");
            }
            String nickname = data.getAsJsonObject("member").get("nickname").getAsString();
            JsonObject answer = articlesWhere(null, null, null, nickname);
            answer.addProperty("nickname", nickname);
            return answer;
        }
        return error(404, "no such path");
    }

    /** Whether the token is older than the cafe.token.seconds setting allows (never when unset). */
    private boolean outlived(String token) {
        String lifetime = System.getProperty("cafe.token.seconds");
        return lifetime != null && System.currentTimeMillis() - firstSeen.get(token) > Double.parseDouble(lifetime) * 1000;
    }

    private boolean hasNew(String menuType) {
        for (JsonElement article : articlesWhere(menuType, null, null, null).getAsJsonArray("articles")) {
            if (article.getAsJsonObject().get("new").getAsBoolean()) {
                return true;
            }
        }
        return false;
    }

    /** The articles of a menu type or a menu (all when neither is given), newest first. */
    private JsonObject articles(String menuType, String menuId, String words) {
        JsonObject answer = articlesWhere(menuType, menuId, words, null);
        for (JsonElement menu : data.getAsJsonArray("menus")) {
            if (menu.getAsJsonObject().get("menuId").getAsString().equals(menuId)) {
                answer.add("menu", menu);
            }
        }
        return answer;
    }

    private JsonObject articlesWhere(String menuType, String menuId, String words, String writer) {
        Map<String, String> menuTypes = new HashMap<>();
        for (JsonElement menu : data.getAsJsonArray("menus")) {
            menuTypes.put(menu.getAsJsonObject().get("menuId").getAsString(), menu.getAsJsonObject().get("type").getAsString());
        }
        List<JsonObject> found = new ArrayList<>();
        for (JsonElement element : data.getAsJsonArray("articles")) {
            JsonObject article = element.getAsJsonObject();
            String articleMenu = article.get("menuId").getAsString();
            String text = (article.get("subject").getAsString() + " " + article.get("content").getAsString()).toLowerCase();
            if ((menuType == null || menuType.equals(menuTypes.get(articleMenu)))
                    && (menuId == null || menuId.equals(articleMenu))
                    && (words == null || text.contains(words.toLowerCase()))
                    && (writer == null || writer.equals(article.get("writer").getAsString()))) {
                found.add(article);
            }
        }
        found.sort((a, b) -> b.get("articleId").getAsInt() - a.get("articleId").getAsInt());
        JsonArray articles = new JsonArray();
        found.forEach(articles::add);
        JsonObject answer = new JsonObject();
        answer.add("articles", articles);
        return answer;
    }

    private static JsonObject error(int code, String message) {
        JsonObject error = new JsonObject();
        error.addProperty("code", code);
        error.addProperty("message", message);
        JsonObject answer = new JsonObject();
        answer.add("error", error);
        return answer;
    }

    private static Map<String, String> query(String rawQuery) {
        Map<String, String> query = new HashMap<>();
        if (rawQuery != null) {
            for (String pair : rawQuery.split("&")) {
                String[] parts = pair.split("=", 2);
                query.put(URLDecoder.decode(parts[0], StandardCharsets.UTF_8),
                        parts.length > 1 ? URLDecoder.decode(parts[1], StandardCharsets.UTF_8) : "");
            }
        }
        return query;
    }
}
