/*
 * A stand-in for the app's JSON web API, which can't be had here. It is a small HTTP server on the
 * JDK's com.sun.net.httpserver, listening on 127.0.0.1, that serves every path app.api.ApiClient
 * calls from the data file beside it (stubs/server/stubserver/data.json) and keeps its changes in
 * memory while it runs. Image URLs in its replies point at itself; it draws a small solid-colour
 * PNG for each. RequestOTP writes the one-time code to System.out instead of sending an SMS.
 * Dates in the data file are "minutes_from_now", counted from when the server loads its data, so
 * past and upcoming stay so whenever it runs. Start it with `main` (port 8080 or args[0]).
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.SecureRandom;
import java.time.Instant;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.stream.Collectors;

import javax.imageio.ImageIO;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ApiStandIn {
    public static final String DEFAULT_DATA = "stubs/server/stubserver/data.json";
    /** Items per page of GetAllNews, GetAllEvents and GetAllBusiness. */
    public static final int PAGE_SIZE = 5;
    private static final DateTimeFormatter DATE_FORMAT = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    private static final List<String> MEMBER_FIELDS =
            List.of("village_name", "phone_no", "full_name", "age", "relation", "address");

    static {
        System.setProperty("java.awt.headless", "true");
    }

    private final int requestedPort;
    private final JSONObject data;
    private final Instant loadedAt = Instant.now().truncatedTo(ChronoUnit.MINUTES);
    private final Map<String, String> otps = new HashMap<>();
    private final Map<Integer, List<String>> replies = new HashMap<>();
    private final Map<String, byte[]> images = new ConcurrentHashMap<>();
    private final SecureRandom random = new SecureRandom();
    private HttpServer server;
    private ExecutorService executor;

    /** Port 0 picks a free port; the data comes from DEFAULT_DATA, relative to the working directory. */
    public ApiStandIn(int port) {
        this(port, DEFAULT_DATA);
    }

    public ApiStandIn(int port, String dataPath) {
        requestedPort = port;
        try {
            data = new JSONObject(new String(Files.readAllBytes(Paths.get(dataPath)), StandardCharsets.UTF_8));
        } catch (IOException | JSONException e) {
            throw new IllegalStateException("Cannot read the stand-in's data file " + dataPath, e);
        }
    }

    public static void main(String[] args) {
        ApiStandIn stand = new ApiStandIn(args.length > 0 ? Integer.parseInt(args[0]) : 8080,
                args.length > 1 ? args[1] : DEFAULT_DATA).start();
        System.out.println("API stand-in listening on " + stand.baseUrl());
    }

    public synchronized ApiStandIn start() {
        try {
            server = HttpServer.create(new InetSocketAddress("127.0.0.1", requestedPort), 0);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        executor = Executors.newCachedThreadPool(task -> {
            Thread thread = new Thread(task, "api-stand-in");
            thread.setDaemon(true);
            return thread;
        });
        server.setExecutor(executor);
        server.createContext("/", this::handle);
        server.start();
        return this;
    }

    public synchronized void stop() {
        if (server != null) {
            server.stop(0);
            executor.shutdownNow();
            server = null;
        }
    }

    public synchronized int port() {
        if (server == null) throw new IllegalStateException("The API stand-in is not started");
        return server.getAddress().getPort();
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + port() + "/";
    }

    /** The code RequestOTP made for this mobile that VerifyOTP has not used yet, or null. */
    public synchronized String otpFor(String mobile) {
        return otps.get(mobile);
    }

    /** The replies ReplyToNews stored for this news item, each as "mobile: reply". */
    public synchronized List<String> repliesTo(int newsId) {
        return new ArrayList<>(replies.getOrDefault(newsId, List.of()));
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath().replaceFirst("^/+", "");
        try {
            if (path.matches("images/[\\w-]+\\.png")) {
                send(exchange, 200, "image/png", image(path.substring(7, path.length() - 4)));
                return;
            }
            Map<String, String> params = params(exchange.getRequestURI().getRawQuery());
            params.putAll(params(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)));
            JSONObject reply = answer(path, params);
            int status = reply == null ? 404 : 200;
            if (reply == null) reply = failure("Unknown path: " + path);
            send(exchange, status, "application/json; charset=utf-8", json(reply));
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(exchange, 500, "application/json; charset=utf-8", json(failure("Server error: " + e)));
        }
    }

    private synchronized JSONObject answer(String path, Map<String, String> p) {
        return switch (path) {
            case "GetAllNews" -> news(p);
            case "GetAllEvents" -> events(p);
            case "GetAllMargdarshakshrio", "GetAllKarobari", "GetAllShubhechchhakshrio", "GetAllDatashri" ->
                    members(list(data.optJSONObject("groups").optJSONArray(path)), "કોઈ સભ્ય નથી");
            case "GetAllYuvaSangathan" -> yuvaSangathan(p);
            case "GetAllVillages" -> obj("success", true, "villages", data.optJSONArray("villages"));
            case "GetAllBusiness" -> businesses(p);
            case "RegisterBusiness" -> registerBusiness(p);
            case "RequestOTP" -> requestOtp(p);
            case "VerifyOTP" -> verifyOtp(p);
            case "UpdateMemberDetail" -> updateMember(p);
            case "ReplyToNews" -> replyToNews(p);
            default -> null;
        };
    }

    private JSONObject news(Map<String, String> p) {
        ZoneId zone = zone(p.get("timezone"));
        List<JSONObject> items = new ArrayList<>();
        for (JSONObject n : sortedByTime(list(data.optJSONArray("news")), false))
            items.add(put(copy(n, "images", "minutes_from_now"),
                    "news_images", imageUrls(n), "added_at", DATE_FORMAT.format(at(n).atZone(zone))));
        return page(items, "news_id", p.get("ids"), "news", "વધુ સમાચાર નથી");
    }

    private JSONObject events(Map<String, String> p) {
        ZoneId zone = zone(p.get("timezone"));
        boolean past = "1".equals(p.get("is_past"));
        Instant now = Instant.now();
        List<JSONObject> items = new ArrayList<>();
        // Upcoming soonest first, past most recent first.
        for (JSONObject e : sortedByTime(list(data.optJSONArray("events")), !past))
            if (at(e).isBefore(now) == past)
                items.add(put(copy(e, "images", "minutes_from_now"),
                        "event_images", imageUrls(e), "event_date", DATE_FORMAT.format(at(e).atZone(zone))));
        return page(items, "event_id", p.get("ids"), "events", past ? "વધુ જૂના કાર્યક્રમ નથી" : "વધુ આગામી કાર્યક્રમ નથી");
    }

    // One row per member, with the village's name and the photo's URL; the first row of each run
    // of one village is a header row.
    private JSONObject members(List<JSONObject> rows, String emptyMessage) {
        JSONArray out = new JSONArray();
        int lastVillage = -1;
        for (JSONObject m : rows) {
            int village = m.optInt("village_id");
            out.put(put(copy(m, "village_id", "image"), "member_village", find("villages", "village_id", village)
                    .optString("village_name"), "member_image", imageUrl(m.optString("image")), "is_header", village != lastVillage));
            lastVillage = village;
        }
        return out.length() == 0 ? failure(emptyMessage) : obj("success", true, "members", out);
    }

    private JSONObject yuvaSangathan(Map<String, String> p) {
        int villageId = intParam(p, "village_id");
        if (find("villages", "village_id", villageId) == null) return failure("આ ગામ મળ્યું નથી");
        List<JSONObject> rows = list(data.optJSONArray("yuva"));
        rows.removeIf(m -> m.optInt("village_id") != villageId);
        return members(rows, "આ ગામના યુવા સંગઠનમાં કોઈ સભ્ય નથી");
    }

    private JSONObject businesses(Map<String, String> p) {
        int typeId = intParam(p, "business_title_id");
        List<JSONObject> items = new ArrayList<>();
        List<JSONObject> all = list(data.optJSONArray("businesses"));
        all.sort(Comparator.comparingInt((JSONObject b) -> b.optInt("business_id")).reversed());
        for (JSONObject b : all)
            if (typeId == 0 || b.optInt("business_title_id") == typeId)
                items.add(put(copy(b), "business_title", find("business_types", "business_title_id",
                        b.optInt("business_title_id")).optString("business_title")));
        JSONObject reply = page(items, "business_id", p.get("ids"), "businesses", "વધુ વ્યવસાય નથી");
        return put(reply, "business_types", data.optJSONArray("business_types"));
    }

    private JSONObject registerBusiness(Map<String, String> p) {
        int typeId = intParam(p, "business_title_id");
        if (find("business_types", "business_title_id", typeId) == null) return failure("વ્યવસાયનો પ્રકાર પસંદ કરો");
        for (String field : List.of("business_name", "owner_name", "contact_no", "address"))
            if (text(p, field).isEmpty()) return failure("જરૂરી વિગત ખૂટે છે: " + field);
        int id = 0;
        for (JSONObject b : list(data.optJSONArray("businesses"))) id = Math.max(id, b.optInt("business_id"));
        data.optJSONArray("businesses").put(obj("business_id", id + 1, "business_title_id", typeId,
                "business_name", text(p, "business_name"), "owner_name", text(p, "owner_name"),
                "business_detail", text(p, "detail"), "phone_no", text(p, "contact_no"),
                "email_id", text(p, "email_id"), "business_address", text(p, "address")));
        return obj("success", true, "message", "તમારો વ્યવસાય નોંધાઈ ગયો છે");
    }

    private JSONObject requestOtp(Map<String, String> p) {
        String mobile = text(p, "mobile_no");
        JSONObject family = find("families", "mobile", mobile);
        if (family == null) return failure("આ મોબાઇલ નંબર નોંધાયેલ નથી");
        String code = String.format("%06d", random.nextInt(1_000_000));
        otps.put(mobile, code);
        System.out.println("OTP for " + mobile + ": " + code);
        return obj("success", true, "member_no", head(family), "message", "OTP મોકલ્યો છે");
    }

    private JSONObject verifyOtp(Map<String, String> p) {
        String mobile = text(p, "mobile_no");
        JSONObject family = find("families", "mobile", mobile);
        if (family == null || intParam(p, "member_no") != head(family) || !text(p, "OTP").equals(otps.get(mobile)))
            return failure("OTP ખોટો છે");
        otps.remove(mobile);
        JSONArray villages = new JSONArray();
        for (JSONObject v : list(data.optJSONArray("villages"))) villages.put(v.optString("village_name"));
        return obj("success", true, "members", family.optJSONArray("members"), "villages", villages,
                "relations", data.optJSONArray("relations"));
    }

    private JSONObject updateMember(Map<String, String> p) {
        int memberNo = intParam(p, "member_no");
        JSONObject member = null;
        for (JSONObject family : list(data.optJSONArray("families")))
            for (JSONObject m : list(family.optJSONArray("members")))
                if (m.optInt("member_no") == memberNo) member = m;
        if (member == null) return failure("આ સભ્ય મળ્યો નથી");
        for (String field : MEMBER_FIELDS)
            if (text(p, field).isEmpty()) return failure("જરૂરી વિગત ખૂટે છે: " + field);
        for (String field : MEMBER_FIELDS) put(member, field, text(p, field));
        return obj("success", true, "message", "સભ્યની વિગત સુધારાઈ ગઈ છે");
    }

    private JSONObject replyToNews(Map<String, String> p) {
        int newsId = intParam(p, "news_id");
        if (find("news", "news_id", newsId) == null) return failure("આ સમાચાર મળ્યા નથી");
        if (text(p, "reply").isEmpty()) return failure("પ્રતિભાવ લખો");
        String reply = text(p, "mobile_number") + ": " + text(p, "reply");
        replies.computeIfAbsent(newsId, id -> new ArrayList<>()).add(reply);
        System.out.println("Reply to news " + newsId + " from " + reply);
        return obj("success", true, "message", "તમારો પ્રતિભાવ મોકલાઈ ગયો છે");
    }

    // A page of at most PAGE_SIZE items whose ids are not in sentIds (comma-joined), with this
    // page's ids and the number of all matching items; success false when none is left.
    private static JSONObject page(List<JSONObject> items, String idKey, String sentIds, String listKey, String emptyMessage) {
        Set<String> sent = new HashSet<>();
        for (String id : (sentIds == null ? "" : sentIds).split(",")) sent.add(id.trim());
        List<JSONObject> rows = items.stream()
                .filter(item -> !sent.contains(String.valueOf(item.optInt(idKey)))).limit(PAGE_SIZE).toList();
        if (rows.isEmpty()) return put(failure(emptyMessage), "total_records", items.size());
        JSONArray out = new JSONArray();
        rows.forEach(out::put);
        String ids = rows.stream().map(item -> String.valueOf(item.optInt(idKey))).collect(Collectors.joining(","));
        return obj("success", true, listKey, out, "total_records", items.size(), "ids", ids);
    }

    private JSONObject find(String listKey, String key, Object value) {
        for (JSONObject item : list(data.optJSONArray(listKey)))
            if (String.valueOf(value).equals(item.optString(key))) return item;
        return null;
    }

    private static int head(JSONObject family) {
        return family.optJSONArray("members").optJSONObject(0).optInt("member_no");
    }

    private Instant at(JSONObject item) {
        return loadedAt.plus(item.optLong("minutes_from_now"), ChronoUnit.MINUTES);
    }

    private List<JSONObject> sortedByTime(List<JSONObject> items, boolean oldestFirst) {
        Comparator<JSONObject> byTime = Comparator.comparing(this::at);
        items.sort(oldestFirst ? byTime : byTime.reversed());
        return items;
    }

    private JSONArray imageUrls(JSONObject item) {
        JSONArray urls = new JSONArray();
        for (String name : strings(item.optJSONArray("images"))) urls.put(imageUrl(name));
        return urls;
    }

    private String imageUrl(String name) {
        return name.isEmpty() ? "" : baseUrl() + "images/" + name + ".png";
    }

    // A 64x48 PNG of one colour chosen by the name, drawn once and kept.
    private byte[] image(String name) {
        return images.computeIfAbsent(name, key -> {
            BufferedImage picture = new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB);
            int rgb = java.awt.Color.HSBtoRGB((key.hashCode() & 0xff) / 255f, 0.45f, 0.85f);
            for (int y = 0; y < 48; y++)
                for (int x = 0; x < 64; x++) picture.setRGB(x, y, rgb);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            try {
                ImageIO.write(picture, "png", out);
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
            return out.toByteArray();
        });
    }

    private static ZoneId zone(String id) {
        try {
            // A '+' in an id such as GMT+05:30 arrives decoded as a space.
            return ZoneId.of(id.replace(' ', '+'));
        } catch (RuntimeException e) {
            return ZoneId.of("UTC");
        }
    }

    private static Map<String, String> params(String raw) {
        Map<String, String> params = new HashMap<>();
        if (raw == null || raw.isEmpty()) return params;
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            params.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8),
                    eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
        return params;
    }

    private static String text(Map<String, String> params, String key) {
        return params.getOrDefault(key, "").trim();
    }

    private static int intParam(Map<String, String> params, String key) {
        try {
            return Integer.parseInt(text(params, key));
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    private static List<JSONObject> list(JSONArray array) {
        List<JSONObject> items = new ArrayList<>();
        for (int i = 0; array != null && i < array.length(); i++) items.add(array.optJSONObject(i));
        return items;
    }

    private static List<String> strings(JSONArray array) {
        List<String> items = new ArrayList<>();
        for (int i = 0; array != null && i < array.length(); i++) items.add(array.optString(i));
        return items;
    }

    private static JSONObject copy(JSONObject source, String... leaveOut) {
        JSONObject copy = new JSONObject();
        for (Iterator<String> keys = source.keys(); keys.hasNext(); ) {
            String key = keys.next();
            if (!Arrays.asList(leaveOut).contains(key)) put(copy, key, source.opt(key));
        }
        return copy;
    }

    private static JSONObject failure(String message) {
        return obj("success", false, "message", message);
    }

    private static JSONObject obj(Object... keysAndValues) {
        return put(new JSONObject(), keysAndValues);
    }

    // Android's org.json declares JSONException as checked; these keys and values never cause it.
    private static JSONObject put(JSONObject object, Object... keysAndValues) {
        try {
            for (int i = 0; i < keysAndValues.length; i += 2) object.put((String) keysAndValues[i], keysAndValues[i + 1]);
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
        return object;
    }

    // Non-ASCII characters go as JSON unicode escapes, so a client reading with a non-UTF-8 default
    // charset (ApiClient names none) still gets the Gujarati text right.
    private static byte[] json(JSONObject reply) {
        StringBuilder out = new StringBuilder();
        for (char c : reply.toString().toCharArray())
            out.append(c < 128 ? String.valueOf(c) : String.format("\\u%04x", (int) c));
        return out.toString().getBytes(StandardCharsets.UTF_8);
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
