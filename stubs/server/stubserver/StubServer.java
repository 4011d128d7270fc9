// Stand-in for the app's backend (organizer-api, service and news-server hosts), which can't be had here:
// a small JDK HTTP server that answers the app's calls from data.json.
package stubserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Pattern;

/**
 * Stand-in for the app's backend hosts (config, news, search, user session, favourites, ads).
 * Every answer is worked out from the data file; "{base}" in that file becomes url().
 */
public class StubServer {
    private static final String TAG = "[stub-server] ";
    private static final Pattern MAIL = Pattern.compile("^[^@\\s]+@[^@\\s]+\\.[^@\\s]+$");

    private final HttpServer mServer;
    private final ExecutorService mExecutor;
    private final Path mImages;
    private final JsonObject mData;
    private final Gson mGson = new GsonBuilder().disableHtmlEscaping().create();
    private final SecureRandom mRandom = new SecureRandom();
    /** token -> login, from Login until Logout. */
    private final Map<String, String> mTokens = new ConcurrentHashMap<>();
    /** login -> inforids in the user's clipboard. */
    private final Map<String, Set<String>> mClipboards = new ConcurrentHashMap<>();
    private final List<String> mRequests = Collections.synchronizedList(new ArrayList<String>());

    public static StubServer start(int port, Path dataFile) throws IOException {
        StubServer server = new StubServer(port, dataFile);
        server.mServer.start();
        System.out.println(TAG + "listening on " + server.url());
        return server;
    }

    public static StubServer start(int port) throws IOException {
        return start(port, Paths.get("stubs", "server", "data.json"));
    }

    private StubServer(int port, Path dataFile) throws IOException {
        mServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        mImages = dataFile.toAbsolutePath().getParent().resolve("img");
        String text = new String(Files.readAllBytes(dataFile), StandardCharsets.UTF_8);
        mData = JsonParser.parseString(text.replace("{base}", url())).getAsJsonObject();
        mExecutor = Executors.newCachedThreadPool(r -> {
            Thread thread = new Thread(r, "stub-server");
            thread.setDaemon(true);
            return thread;
        });
        mServer.setExecutor(mExecutor);
        mServer.createContext("/", this::handle);
    }

    public String url() {
        return "http://127.0.0.1:" + mServer.getAddress().getPort();
    }

    public void stop() {
        mServer.stop(0);
        mExecutor.shutdownNow();
    }

    public List<String> requests() {
        synchronized (mRequests) {
            return new ArrayList<>(mRequests);
        }
    }

    private void handle(HttpExchange ex) throws IOException {
        URI uri = ex.getRequestURI();
        String method = ex.getRequestMethod();
        String path = uri.getPath();
        String line = method + " " + path + (uri.getRawQuery() != null ? "?" + uri.getRawQuery() : "");
        mRequests.add(line);
        System.out.println(TAG + line);
        try {
            Map<String, String> p = parse(uri.getRawQuery());
            if ("POST".equals(method)) {
                p.putAll(parse(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)));
            }
            JsonObject pages = mData.has("pages") ? mData.getAsJsonObject("pages") : new JsonObject();
            switch (method + " " + path) {
                case "GET /mobile/GetConfig": json(ex, config()); break;
                case "GET /mobile/GetNews": json(ex, news(p.get("category"))); break;
                case "GET /mobile/GetDocument": document(ex, p.get("docId")); break;
                case "GET /mobile/GetSearch": json(ex, search(p.get("search"), p.get("page"), p.get("order"))); break;
                case "POST /mobile/user/Login": json(ex, login(p.get("login"), p.get("password"), p.get("bg_login"))); break;
                case "POST /mobile/user/Logout": json(ex, logout(p.get("token"))); break;
                case "POST /mobile/user/Info": json(ex, info(p.get("token"), p.get("get_access"))); break;
                case "POST /mobile/user/AccessToDoc": json(ex, accessToDoc(p.get("token"), p.get("inforid"))); break;
                case "POST /mobile/ShareDocument": json(ex, share(p.get("mail_from"), p.get("mail_to"), p.get("inforid"), p.get("title"))); break;
                case "GET /mobile/user/SetClipboard": json(ex, setClipboard(p.get("token"), p.get("inforid"), true)); break;
                case "GET /mobile/user/DelClipboard": json(ex, setClipboard(p.get("token"), p.get("inforid"), false)); break;
                case "GET /mobile/user/GetClipboard": json(ex, clipboard(p.get("token"), p.get("inforid"))); break;
                case "GET /web/doc": document(ex, p.get("id")); break;
                case "GET /web/news": send(ex, 200, "text/html; charset=utf-8", listPage(p.get("category"), p.get("search"))); break;
                default:
                    if ("GET".equals(method) && pages.has(path)) {
                        send(ex, 200, "text/html; charset=utf-8", pages.get(path).getAsString().getBytes(StandardCharsets.UTF_8));
                    } else if ("GET".equals(method) && path.startsWith("/img/") && path.indexOf("..") < 0
                            && Files.isRegularFile(mImages.resolve(path.substring(5)))) {
                        send(ex, 200, "image/png", Files.readAllBytes(mImages.resolve(path.substring(5))));
                    } else {
                        send(ex, 404, "text/plain", ("Not found: " + line).getBytes(StandardCharsets.UTF_8));
                    }
            }
        } catch (Exception e) {
            e.printStackTrace();
            send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        } finally {
            ex.close();
        }
    }

    // ---- news ----

    private JsonObject config() {
        JsonObject config = new JsonObject();
        config.add("app", mData.get("app"));
        config.add("search_order", mData.get("search_order"));
        config.add("categories", mData.get("categories"));
        return config;
    }

    private JsonObject news(String category) {
        JsonObject list = mData.getAsJsonObject("news_list");
        JsonArray documents = new JsonArray();
        for (JsonObject item : newestFirst()) {
            if (category == null || category.equals(str(item, "category"))) {
                documents.add(newsJson(item));
            }
        }
        JsonObject response = new JsonObject();
        JsonObject cat = category == null ? null : find("categories", "id", category);
        response.addProperty("title", cat == null ? str(list, "title") : str(list, "title") + " – " + str(cat, "name"));
        response.addProperty("url", str(list, "url") + (category == null ? "" : "?category=" + category));
        response.addProperty("documents_found", documents.size());
        response.addProperty("page", 0);
        response.add("documents", documents);
        response.addProperty("next_page_exists", false);
        return response;
    }

    private void document(HttpExchange ex, String inforid) throws IOException {
        JsonObject item = inforid == null ? null : find("news", "inforid", inforid);
        if (item == null && inforid != null) {
            // A push names its news by newsid, which the app passes on as docId.
            item = find("news", "newsid", inforid);
        }
        if (item == null) {
            send(ex, 404, "text/plain", ("No document " + inforid).getBytes(StandardCharsets.UTF_8));
        } else if (ex.getRequestURI().getPath().startsWith("/web/")) {
            send(ex, 200, "text/html; charset=utf-8", str(item, "content").getBytes(StandardCharsets.UTF_8));
        } else {
            json(ex, newsJson(item));
        }
    }

    /** Relevance is the number of phrase hits in title, lead and the content's text. */
    private JsonObject search(String phrase, String pageParam, String order) {
        JsonObject settings = mData.getAsJsonObject("search");
        int pageSize = settings.get("page_size").getAsInt();
        int page = pageParam == null ? 0 : Integer.parseInt(pageParam);
        String symbol = order == null ? "r" : order;
        List<JsonObject> found = matching(phrase);
        if ("r".equals(symbol)) {
            Map<JsonObject, Integer> hits = new HashMap<>();
            for (JsonObject item : found) {
                hits.put(item, hits(item, phrase));
            }
            found.sort(Comparator.comparing((JsonObject item) -> -hits.get(item)));
        }
        JsonArray documents = new JsonArray();
        for (int i = page * pageSize; i < Math.min(found.size(), (page + 1) * pageSize); i++) {
            documents.add(newsJson(found.get(i)));
        }
        JsonArray orders = new JsonArray();
        for (JsonElement element : mData.getAsJsonArray("search_order")) {
            JsonObject type = element.getAsJsonObject().deepCopy();
            type.addProperty("selected", symbol.equals(str(type, "symbol")));
            orders.add(type);
        }
        JsonObject response = new JsonObject();
        response.addProperty("title", str(settings, "title"));
        response.addProperty("url", str(settings, "url") + "?search=" + encode(phrase));
        response.addProperty("documents_found", found.size());
        response.addProperty("page", page);
        response.add("documents", documents);
        response.add("order", orders);
        response.addProperty("next_page_exists", (page + 1) * pageSize < found.size());
        response.add("gate2web", settings.get("gate2web"));
        return response;
    }

    /** Items with at least one hit, newest first. */
    private List<JsonObject> matching(String phrase) {
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject item : newestFirst()) {
            if (phrase != null && !phrase.trim().isEmpty() && hits(item, phrase) > 0) {
                found.add(item);
            }
        }
        return found;
    }

    private int hits(JsonObject item, String phrase) {
        String text = (str(item, "title") + " " + str(item, "lead") + " "
                + str(item, "content").replaceAll("<[^>]*>", " ")).toLowerCase();
        String needle = phrase.trim().toLowerCase();
        int count = 0;
        for (int i = text.indexOf(needle); i >= 0; i = text.indexOf(needle, i + needle.length())) {
            count++;
        }
        return count;
    }

    private byte[] listPage(String category, String phrase) {
        StringBuilder html = new StringBuilder("<html><body><h1>")
                .append(str(mData.getAsJsonObject("news_list"), "title")).append("</h1><ul>");
        for (JsonObject item : phrase != null ? matching(phrase) : newestFirst()) {
            if (category == null || category.equals(str(item, "category"))) {
                html.append("<li><a href=\"").append(str(item, "url")).append("\">")
                        .append(str(item, "title")).append("</a> ").append(str(item, "pubdate")).append("</li>");
            }
        }
        return html.append("</ul></body></html>").toString().getBytes(StandardCharsets.UTF_8);
    }

    private List<JsonObject> newestFirst() {
        List<JsonObject> items = new ArrayList<>();
        for (JsonElement element : mData.getAsJsonArray("news")) {
            items.add(element.getAsJsonObject());
        }
        items.sort(Comparator.comparing((JsonObject item) -> str(item, "pubdate")).reversed());
        return items;
    }

    /** The data names a category by id; the reply carries the category object. */
    private JsonObject newsJson(JsonObject item) {
        JsonObject news = item.deepCopy();
        news.remove("category");
        JsonObject category = item.has("category") ? find("categories", "id", str(item, "category")) : null;
        if (category != null) {
            news.add("category", category);
        }
        return news;
    }

    // ---- user ----

    private JsonObject login(String login, String password, String background) {
        JsonObject user = login == null ? null : find("users", "login", login);
        JsonObject response = new JsonObject();
        if (user == null) {
            response.addProperty("status", 3);
            response.addProperty("description", "Unknown login");
        } else if (!str(user, "password").equalsIgnoreCase(password)) {
            response.addProperty("status", 4);
            response.addProperty("description", "Wrong password");
        } else {
            String token = newToken();
            mTokens.put(token, login);
            System.out.println(TAG + "login " + login + (Boolean.parseBoolean(background) ? " (background)" : ""));
            response.addProperty("status", 0);
            response.addProperty("correct_token", token);
        }
        return response;
    }

    private JsonObject logout(String token) {
        return status(token != null && mTokens.remove(token) != null ? 0 : 1);
    }

    private JsonObject info(String token, String getAccess) {
        JsonObject user = userOf(token);
        if (user == null) {
            return status(1);
        }
        JsonObject customer = new JsonObject();
        customer.add("account_id", user.get("account_id"));
        customer.add("login", user.get("login"));
        customer.add("display_name", user.get("display_name"));
        customer.add("email", user.get("email"));
        JsonObject response = status(0);
        response.add("customer", customer);
        if ("1".equals(getAccess) && user.has("access")) {
            response.add("access", user.get("access"));
        }
        return response;
    }

    /** is_logged is the token's state; access comes from a free document or the user's window. */
    private JsonObject accessToDoc(String token, String inforid) {
        JsonObject user = userOf(token);
        JsonObject item = inforid == null ? null : find("news", "inforid", inforid);
        boolean free = item != null && item.has("free") && item.get("free").getAsBoolean();
        boolean window = false;
        if (user != null && user.has("access")) {
            JsonObject access = user.getAsJsonObject("access");
            long now = System.currentTimeMillis() / 1000;
            window = (!access.has("from_timestamp") || access.get("from_timestamp").getAsLong() <= now)
                    && access.has("to_timestamp") && access.get("to_timestamp").getAsLong() > now;
        }
        JsonObject response = status(0);
        response.addProperty("is_logged", user != null);
        response.addProperty("has_access", free || window);
        if (user != null) {
            response.addProperty("autologin_token", newToken());
            response.add("autologin_token_varname", mData.get("autologin_token_varname"));
        }
        return response;
    }

    private JsonObject share(String from, String to, String inforid, String title) {
        if (from == null || !MAIL.matcher(from.trim()).matches()) {
            return status(1);
        }
        if (to == null || !MAIL.matcher(to.trim()).matches()) {
            return status(2);
        }
        if (inforid == null || find("news", "inforid", inforid) == null) {
            return status(4);
        }
        // This stub only prints the share to the console and sends no mail, unlike the real
        // service, which mails the document to the recipient.
        System.out.println(TAG + "mail sent " + from.trim() + " -> " + to.trim() + ": " + title + " (" + inforid + ")");
        return status(0);
    }

    // ---- clipboard ----

    private JsonObject setClipboard(String token, String inforid, boolean add) {
        String login = token == null ? null : mTokens.get(token);
        if (login == null || inforid == null || find("news", "inforid", inforid) == null) {
            return status(1);
        }
        Set<String> clipboard = mClipboards.computeIfAbsent(login, k -> Collections.synchronizedSet(new LinkedHashSet<String>()));
        if (add) {
            clipboard.add(inforid);
        } else {
            clipboard.remove(inforid);
        }
        return status(0);
    }

    private JsonObject clipboard(String token, String inforid) {
        String login = token == null ? null : mTokens.get(token);
        JsonArray documents = new JsonArray();
        if (login != null && mClipboards.containsKey(login)) {
            synchronized (mClipboards.get(login)) {
                for (String id : mClipboards.get(login)) {
                    JsonObject item = find("news", "inforid", id);
                    if (item != null && (inforid == null || inforid.equals(id))) {
                        documents.add(newsJson(item));
                    }
                }
            }
        }
        JsonObject response = new JsonObject();
        response.addProperty("title", "Schowek");
        response.addProperty("documents_found", documents.size());
        response.addProperty("page", 0);
        response.add("documents", documents);
        response.addProperty("next_page_exists", false);
        return response;
    }

    // ---- helpers ----

    private JsonObject userOf(String token) {
        String login = token == null ? null : mTokens.get(token);
        return login == null ? null : find("users", "login", login);
    }

    private JsonObject find(String array, String key, String value) {
        for (JsonElement element : mData.getAsJsonArray(array)) {
            if (value.equalsIgnoreCase(str(element.getAsJsonObject(), key))) {
                return element.getAsJsonObject();
            }
        }
        return null;
    }

    private String newToken() {
        byte[] bytes = new byte[16];
        mRandom.nextBytes(bytes);
        StringBuilder token = new StringBuilder();
        for (byte b : bytes) {
            token.append(String.format("%02x", b));
        }
        return token.toString();
    }

    private static JsonObject status(int status) {
        JsonObject response = new JsonObject();
        response.addProperty("status", status);
        return response;
    }

    private static String str(JsonObject object, String key) {
        JsonElement element = object.get(key);
        return element == null || element.isJsonNull() ? "" : element.getAsString();
    }

    private static String encode(String value) {
        return java.net.URLEncoder.encode(value == null ? "" : value, StandardCharsets.UTF_8);
    }

    private static Map<String, String> parse(String query) {
        Map<String, String> params = new HashMap<>();
        if (query != null && !query.isEmpty()) {
            for (String pair : query.split("&")) {
                int eq = pair.indexOf('=');
                String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
                params.put(key, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return params;
    }

    private void json(HttpExchange ex, JsonObject body) throws IOException {
        send(ex, 200, "application/json; charset=utf-8", mGson.toJson(body).getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }
}
