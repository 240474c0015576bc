/*
 * Keeps all recorded state in memory on one static instance, so reset() is all that separates
 * tests; write requests are accepted without checks and answered with the fixed OK body.
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for the app's server, which cannot be had here. A local HTTP server on 127.0.0.1 that the
 * app's HTTP clients use as their proxy (BaseValues, setting "recipes.server"). It answers by the
 * query parameters alone. Recipes and servings come from the app's seed (src/main/res/raw/recipes.json);
 * comments, attributes and topic chips from stubs/server-data.json. What it records can be read back.
 */
public class AppServer implements HttpHandler {
    private static AppServer instance;
    private static final String OK = "{\"status\": true}";
    private static final Pattern QUANTITY = Pattern.compile("^(\\d+)\\s+(\\d+)/(\\d+)|^(\\d+)/(\\d+)|^(\\d+)(?:\\.(\\d+))?");

    private final List<Map<String, String>> requests = new CopyOnWriteArrayList<>();
    public final Set<String> follows = ConcurrentHashMap.newKeySet();                  // The followed categories, by dbname.
    public final Map<String, String> favourites = new ConcurrentHashMap<>();           // Each short code's favstatus, "0" or "1".
    public final Map<String, List<String>> collections = new ConcurrentHashMap<>();    // Each short code's collection names.
    public final List<Map<String, String>> mealPlans = new CopyOnWriteArrayList<>();   // The query parameters of each plan.
    public final List<Map<String, String>> shoppingListChanges = new CopyOnWriteArrayList<>(); // The code, ingredient and added flag of each change.

    /** Starts the server once, on the port of the "recipes.server" setting (default 18765). */
    public static synchronized AppServer ensureStarted() {
        if (instance == null) {
            String setting = System.getProperty("recipes.server", "127.0.0.1:18765");
            int port = Integer.parseInt(setting.substring(setting.lastIndexOf(':') + 1));
            try {
                HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
                instance = new AppServer();
                server.createContext("/", instance);
                server.start();
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }
        return instance;
    }

    /** The decoded query parameters of every request so far, in order. */
    public List<Map<String, String>> requests() {
        return requests;
    }

    public void reset() {
        requests.clear();
        follows.clear();
        favourites.clear();
        collections.clear();
        mealPlans.clear();
        shoppingListChanges.clear();
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        // The path and the method are ignored; a key without = gets an empty value, and a repeated
        // key keeps its last value.
        Map<String, String> q = new LinkedHashMap<>();
        String raw = exchange.getRequestURI().getRawQuery();
        if (raw != null)
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                if (!pair.isEmpty())
                    q.put(decode(eq < 0 ? pair : pair.substring(0, eq)), eq < 0 ? "" : decode(pair.substring(eq + 1)));
            }
        // Each request is recorded before it is answered, so failed and unknown requests also
        // appear in requests().
        requests.add(q);
        int status = HttpURLConnection.HTTP_OK;
        String body;
        try {
            body = answer(q);
            if (body == null) {
                status = HttpURLConnection.HTTP_NOT_FOUND;
                body = "{\"error\": \"unknown request or recipe\"}";
            }
        } catch (Exception e) {
            status = HttpURLConnection.HTTP_BAD_REQUEST;
            body = "{\"error\": " + JSONObject.quote(String.valueOf(e)) + "}";
        }
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        exchange.getResponseBody().write(bytes);
        exchange.close();
    }

    private String answer(Map<String, String> q) throws Exception {
        String type = q.get("type"), page = q.get("page"), code = q.get("code");
        // The rules are tried in this order and the first one whose keys are all present wins, so
        // a request that carries several sets of keys takes the earlier rule.
        if (has(q, "followCat", "category", "follow")) {
            if (Boolean.parseBoolean(q.get("follow")))
                follows.add(q.get("category"));
            else
                follows.remove(q.get("category"));
            return OK;
        }
        if (has(q, "shoppinglist", "code", "ingredient", "added")) {
            shoppingListChanges.add(q);
            return OK;
        }
        if (has(q, "mealplanner", "event", "eventdate", "eventtime", "code")) {
            mealPlans.add(q);
            return OK;
        }
        if (has(q, "adjust", "code"))
            return rescale(code, Integer.parseInt(q.get("adjust")));
        if ("setFavourite".equals(type) && has(q, "page", "favstatus")) {
            favourites.put(page, q.get("favstatus"));
            return OK;
        }
        if ("attr".equals(type) && page != null) {
            JSONObject attr = data().getJSONObject("attributes").optJSONObject(page);
            return attr == null ? "{}" : new JSONObject().put("attr", attr).toString();
        }
        if ("onboard".equals(type) && "home".equals(page))
            return new JSONObject().put("home", new JSONObject().put("topChips", data().getJSONArray("topChips"))).toString();
        if ("json".equals(type) && code != null) {
            JSONArray comments = data().getJSONObject("comments").optJSONArray(code);
            comments = comments == null ? new JSONArray() : comments;
            return new JSONObject().put("count", String.valueOf(comments.length())).put("comments", comments).toString();
        }
        if (has(q, "code", "added_time", "collections")) {
            String names = q.get("collections");
            collections.put(code, names.isEmpty() ? List.of() : Arrays.asList(names.split(",")));
            return OK;
        }
        return null;
    }

    /** The recipe's seed ingredients rescaled from its seed servings to adjust servings; null when no such recipe. */
    private String rescale(String code, int adjust) throws Exception {
        if (adjust <= 0)
            throw new IllegalArgumentException("adjust must be positive");
        // The seed file, like server-data.json, is read from the working directory on every
        // request, so edits to it show without a restart.
        JSONArray recipes = new JSONObject(read("src/main/res/raw/recipes.json")).getJSONArray("recipes");
        for (int i = 0; i < recipes.length(); i++) {
            JSONObject recipe = recipes.getJSONObject(i);
            if (!recipe.getString("shortCode").equals(code))
                continue;
            long servings = Long.parseLong(recipe.getString("servings").trim());
            JSONArray lines = recipe.getJSONArray("ingredients");
            StringBuilder out = new StringBuilder();
            for (int j = 0; j < lines.length(); j++)
                out.append(j > 0 ? "\n" : "").append(scale(lines.getString(j), adjust, servings));
            return new JSONObject().put("ingredients", out.toString()).toString();
        }
        return null;
    }

    /** Multiplies a line's leading quantity (2, 1.5, 1/2 or 1 1/2) by mul/div; other lines stay. */
    private static String scale(String line, long mul, long div) {
        Matcher m = QUANTITY.matcher(line);
        if (!m.find())
            return line;
        long num, den;
        if (m.group(1) != null) {
            den = Long.parseLong(m.group(3));
            num = Long.parseLong(m.group(1)) * den + Long.parseLong(m.group(2));
        } else if (m.group(4) != null) {
            num = Long.parseLong(m.group(4));
            den = Long.parseLong(m.group(5));
        } else {
            String fraction = m.group(7) == null ? "" : m.group(7);
            num = Long.parseLong(m.group(6) + fraction);
            den = (long) Math.pow(10, fraction.length());
        }
        if (den == 0)
            return line;
        num *= mul;
        den *= div;
        long g = gcd(num, den);
        num /= g;
        den /= g;
        String quantity;
        if (den == 1)
            quantity = String.valueOf(num);
        else if (den <= 8)
            quantity = (num >= den ? num / den + " " : "") + num % den + "/" + den;
        else
            quantity = BigDecimal.valueOf(num).divide(BigDecimal.valueOf(den), 2, RoundingMode.HALF_UP).stripTrailingZeros().toPlainString();
        return quantity + line.substring(m.end());
    }

    private static long gcd(long a, long b) {
        return b == 0 ? Math.max(a, 1) : gcd(b, a % b);
    }

    private static boolean has(Map<String, String> q, String... keys) {
        for (String key : keys)
            if (!q.containsKey(key))
                return false;
        return true;
    }

    private static JSONObject data() throws Exception {
        return new JSONObject(read("stubs/server-data.json"));
    }

    private static String read(String path) throws IOException {
        return new String(Files.readAllBytes(Paths.get(path)), StandardCharsets.UTF_8);
    }

    private static String decode(String s) {
        return URLDecoder.decode(s, StandardCharsets.UTF_8);
    }
}
