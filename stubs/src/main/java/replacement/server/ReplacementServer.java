/*
 * Stand-in for the plugin's own server (not the real one): a small loopback HTTP server that answers every
 * net.Api call from its data file replacement/server/data.json and keeps what it receives in memory.
 * Requests are POSTs with a JSON body; appId, channel, deviceId, xyAccount, gameAccount come in the query.
 * Replies are {"code", "msg", "data"}; code 0 is success. Orders stay unpaid unless markOrderPaid is called.
 * Tests and the example use start()/baseUrl()/received()/stop().
 */
package replacement.server;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ReplacementServer {
    private static final Gson GSON = new Gson();

    private final HttpServer http;
    private final ExecutorService executor;
    private final JsonObject data;
    private final Random random = new Random();
    private final Map<String, List<JsonObject>> received = new HashMap<>();
    private final Map<String, JsonObject> orders = new HashMap<>();
    private final Map<String, Integer> cloudSessions = new HashMap<>();
    private final Map<String, Integer> gold = new HashMap<>();
    private final Map<String, Integer> adViews = new HashMap<>();
    private final Map<String, Long> playSeconds = new HashMap<>();
    private final Map<String, Long> usedSeconds = new HashMap<>();
    private final Map<String, Long> onlineSince = new HashMap<>();
    private int orderSeq;

    private ReplacementServer() throws IOException {
        try (InputStream in = ReplacementServer.class.getResourceAsStream("/replacement/server/data.json")) {
            data = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        }
        for (Map.Entry<String, JsonElement> e : data.getAsJsonObject("goldAccounts").entrySet()) {
            gold.put(e.getKey(), e.getValue().getAsJsonObject().get("gcoin").getAsInt());
        }
        for (Map.Entry<String, JsonElement> e : data.getAsJsonObject("minorAccounts").entrySet()) {
            usedSeconds.put(e.getKey(), e.getValue().getAsJsonObject().get("usedSeconds").getAsLong());
        }
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        executor = Executors.newFixedThreadPool(2);
        http.setExecutor(executor);
        http.createContext("/", this::handle);
        http.start();
    }

    public static ReplacementServer start() {
        try {
            return new ReplacementServer();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public String baseUrl() {
        return "http://" + http.getAddress().getAddress().getHostAddress() + ":" + http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
        executor.shutdownNow();
    }

    /** Every report stored under kind: behavior, watch, show, playDuration, loginState, survey. */
    public synchronized List<JsonObject> received(String kind) {
        List<JsonObject> list = received.get(kind);
        return list == null ? new ArrayList<JsonObject>() : new ArrayList<>(list);
    }

    /** Only a test's own call pays an order. */
    public synchronized void markOrderPaid(String orderNo) {
        JsonObject order = orders.get(orderNo);
        if (order != null) {
            order.addProperty("orderStatus", 1);
        }
    }

    private void handle(HttpExchange ex) throws IOException {
        int status = 200;
        String reply;
        try {
            Map<String, String> q = query(ex.getRequestURI().getRawQuery());
            JsonObject body = readBody(ex);
            synchronized (this) {
                reply = GSON.toJson(route(ex.getRequestURI().getPath(), q, body));
            }
        } catch (NotFound e) {
            status = 404;
            reply = "{}";
        } catch (Exception e) {
            status = 500;
            reply = "{}";
        }
        byte[] bytes = reply.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    private JsonObject route(String path, Map<String, String> q, JsonObject body) {
        String account = q.get("xyAccount");
        switch (path) {
            case "/online/params": {
                JsonObject params = data.getAsJsonObject("onlineParams");
                String channel = q.get("channel");
                return ok(params.has(channel) ? params.get(channel) : params.get("*"));
            }
            case "/word/check":
                return ok(checkWord(str(body, "word")));
            case "/behavior/report":
                return store("behavior", q, body);
            case "/cloud/show":
                return store("show", q, body);
            case "/video/stat":
                return store("watch", q, body);
            case "/play/duration": {
                String key = account.isEmpty() ? q.get("deviceId") : account;
                Long sum = playSeconds.get(key);
                playSeconds.put(key, (sum == null ? 0 : sum) + body.get("seconds").getAsLong());
                return store("playDuration", q, body);
            }
            case "/cloud/device":
                return cloudDevice(str(body, "cloudDeviceId"));
            case "/login/state":
                store("loginState", q, body);
                return ok(loginState(account, body.get("loginState").getAsInt()));
            case "/gold/center":
                return goldCenter(account);
            case "/gold/tv-duration":
                return tvDurationReward(account.isEmpty() ? q.get("deviceId") : account);
            case "/ad/list":
                return adList(account);
            case "/ad/rewards":
                return adReward(account, str(body, "adId"));
            case "/survey/questions":
                return ok(surveyQuestions(body.get("questionnaireType").getAsInt()));
            case "/survey/submit":
                return store("survey", q, body);
            case "/video/albums":
                return albumPage(body.get("page").getAsInt(), body.get("seed"));
            case "/video/album": {
                JsonObject album = album(str(body, "albumId"));
                return album == null ? error(404, "album not found") : ok(albumView(album));
            }
            case "/video/diversities": {
                JsonObject album = album(str(body, "albumId"));
                return album == null ? error(404, "album not found") : ok(episodes(album));
            }
            case "/mall/products":
                return ok(data.get("products"));
            case "/mall/order/create":
                return createOrder(account, body.get("productId").getAsLong());
            case "/mall/order/query": {
                JsonObject order = orders.get(str(body, "orderNo"));
                return order == null ? error(404, "order not found") : ok(order);
            }
            default:
                throw new NotFound();
        }
    }

    private JsonObject checkWord(String word) {
        String text = word == null ? "" : word.replaceAll("\\s+", "").toLowerCase(Locale.ROOT);
        int contains = 0;
        for (JsonElement w : data.getAsJsonArray("sensitiveWords")) {
            if (text.contains(w.getAsString().toLowerCase(Locale.ROOT))) {
                contains = 1;
            }
        }
        JsonObject r = new JsonObject();
        r.addProperty("isContainsSw", contains);
        return r;
    }

    private JsonObject cloudDevice(String cloudDeviceId) {
        if (cloudDeviceId == null || cloudDeviceId.isEmpty()) {
            return error(400, "no cloud device id");
        }
        Integer n = cloudSessions.get(cloudDeviceId);
        n = n == null ? 1 : n + 1;
        cloudSessions.put(cloudDeviceId, n);
        JsonObject r = new JsonObject();
        r.addProperty("sn", String.valueOf(n));
        return ok(r);
    }

    /** 1 normal; minors: 2 outside allowed hours, 3 no time left, 4 with the seconds left. */
    private JsonObject loginState(String account, int state) {
        JsonObject minor = data.getAsJsonObject("minorAccounts").getAsJsonObject(account);
        JsonObject r = new JsonObject();
        if (minor == null) {
            r.addProperty("userLoginStatus", 1);
            r.addProperty("remainPlayTime", 0);
            r.addProperty("message", "");
            return r;
        }
        long now = System.currentTimeMillis() / 1000;
        Long since = onlineSince.get(account);
        if (since != null) {
            usedSeconds.put(account, usedSeconds.get(account) + now - since);
        }
        if (state == 3) {
            onlineSince.remove(account);
        } else {
            onlineSince.put(account, now);
        }
        JsonArray hours = minor.getAsJsonArray("allowedHours");
        int from = hours.get(0).getAsInt();
        int to = hours.get(1).getAsInt();
        int hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
        long remain = Math.max(0, minor.get("dailySeconds").getAsLong() - usedSeconds.get(account));
        if (hour < from || hour >= to) {
            r.addProperty("userLoginStatus", 2);
            r.addProperty("message", "<p>未成年人仅可在 " + from + ":00-" + to + ":00 进行游戏</p>");
        } else if (remain == 0) {
            r.addProperty("userLoginStatus", 3);
            r.addProperty("message", "<p>您今日的游戏时间已用完</p>");
        } else {
            r.addProperty("userLoginStatus", 4);
            r.addProperty("message", "<p>您今日还可游戏 " + remain / 60 + " 分钟</p>");
        }
        r.addProperty("remainPlayTime", remain);
        return r;
    }

    private JsonObject goldCenter(String account) {
        if (account.isEmpty()) {
            return error(401, "not logged in");
        }
        JsonObject acc = data.getAsJsonObject("goldAccounts").getAsJsonObject(account);
        int balance = gold.containsKey(account) ? gold.get(account) : 0;
        int locked = acc == null ? 0 : acc.get("lockedGcoin").getAsInt();
        // 只能兑换到分
        double ycoin = Math.floor(Math.max(0, balance - locked) * 100 / data.get("goldPerYcoin").getAsDouble()) / 100;
        JsonObject r = new JsonObject();
        r.addProperty("gcoinBalance", String.valueOf(balance));
        r.addProperty("convertibleYcoin", String.valueOf(ycoin));
        return ok(r);
    }

    private JsonObject tvDurationReward(String key) {
        Long seconds = playSeconds.get(key);
        long minutes = (seconds == null ? 0 : seconds) / 60;
        int reward = 0;
        int next = 0;
        for (JsonElement e : data.getAsJsonArray("tvDurationTiers")) {
            JsonObject tier = e.getAsJsonObject();
            if (minutes >= tier.get("minutes").getAsInt()) {
                reward = tier.get("gold").getAsInt();
            } else if (next == 0) {
                next = tier.get("minutes").getAsInt();
            }
        }
        JsonObject r = new JsonObject();
        r.addProperty("playMinutes", minutes);
        r.addProperty("rewardGold", reward);
        r.addProperty("nextTierMinutes", next);
        return ok(r);
    }

    private JsonObject adList(String account) {
        JsonArray ads = new JsonArray();
        for (JsonElement e : data.getAsJsonArray("videoAds")) {
            JsonObject ad = e.getAsJsonObject().deepCopy();
            Integer seen = adViews.get(account + "/" + ad.get("adId").getAsString());
            ad.addProperty("remaining", ad.get("dailyLimit").getAsInt() - (seen == null ? 0 : seen));
            ads.add(ad);
        }
        JsonObject r = new JsonObject();
        r.add("ads", ads);
        return ok(r);
    }

    private JsonObject adReward(String account, String adId) {
        if (account.isEmpty()) {
            return error(401, "not logged in");
        }
        for (JsonElement e : data.getAsJsonArray("videoAds")) {
            JsonObject ad = e.getAsJsonObject();
            if (!ad.get("adId").getAsString().equals(adId)) {
                continue;
            }
            String key = account + "/" + adId;
            int seen = adViews.containsKey(key) ? adViews.get(key) : 0;
            if (seen >= ad.get("dailyLimit").getAsInt()) {
                return error(409, "daily limit reached");
            }
            adViews.put(key, seen + 1);
            int balance = (gold.containsKey(account) ? gold.get(account) : 0) + ad.get("gold").getAsInt();
            gold.put(account, balance);
            JsonObject r = new JsonObject();
            r.addProperty("adId", adId);
            r.addProperty("gold", ad.get("gold").getAsInt());
            r.addProperty("gcoinBalance", balance);
            return ok(r);
        }
        return error(404, "ad not found");
    }

    private JsonArray surveyQuestions(int type) {
        JsonArray r = new JsonArray();
        for (JsonElement e : data.getAsJsonArray("surveyQuestions")) {
            if (e.getAsJsonObject().get("questionnaireType").getAsInt() == type) {
                r.add(e);
            }
        }
        return r;
    }

    /** Page 1 (or no seed) draws a new seed; the seed fixes the album order for the later pages. */
    private JsonObject albumPage(int page, JsonElement seedEl) {
        long seed = seedEl == null || seedEl.isJsonNull() ? 0 : seedEl.getAsLong();
        if (page <= 1 || seed == 0) {
            seed = 1 + (random.nextLong() & Long.MAX_VALUE >> 1);
        }
        List<JsonObject> albums = new ArrayList<>();
        for (JsonElement e : data.getAsJsonArray("albums")) {
            albums.add(e.getAsJsonObject());
        }
        Collections.shuffle(albums, new Random(seed));
        int size = data.get("albumPageSize").getAsInt();
        JsonArray records = new JsonArray();
        for (int i = (Math.max(page, 1) - 1) * size; i < Math.min(albums.size(), Math.max(page, 1) * size); i++) {
            records.add(albumView(albums.get(i)));
        }
        JsonObject r = new JsonObject();
        r.add("records", records);
        r.addProperty("seed", seed);
        r.addProperty("pages", (albums.size() + size - 1) / size);
        r.addProperty("current", Math.max(page, 1));
        return ok(r);
    }

    private JsonObject album(String albumId) {
        for (JsonElement e : data.getAsJsonArray("albums")) {
            if (e.getAsJsonObject().get("albumId").getAsString().equals(albumId)) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    private JsonObject albumView(JsonObject album) {
        JsonObject r = new JsonObject();
        for (String k : new String[]{"albumId", "albumName", "albumDesc", "coverVerticalImg"}) {
            r.add(k, album.get(k));
        }
        r.add("firstDiversity", episodes(album).get(0));
        return r;
    }

    private JsonArray episodes(JsonObject album) {
        long albumId = album.get("albumId").getAsLong();
        JsonArray r = new JsonArray();
        for (int seq = 1; seq <= album.get("episodes").getAsInt(); seq++) {
            JsonObject v = new JsonObject();
            v.addProperty("id", albumId * 100 + seq + "");
            v.addProperty("videoId", "v" + albumId + "-" + seq);
            v.addProperty("diversityName", "第" + seq + "集");
            v.addProperty("seqNum", seq);
            v.addProperty("albumId", albumId);
            v.add("albumName", album.get("albumName"));
            v.add("albumDesc", album.get("albumDesc"));
            v.add("coverVerticalImg", album.get("coverVerticalImg"));
            v.add("videoDirection", album.get("videoDirection"));
            v.addProperty("videoUrl", "media/" + albumId + "/" + seq + ".mp4");
            v.addProperty("totalDuration", album.get("episodeSeconds").getAsLong() * 1000);
            r.add(v);
        }
        return r;
    }

    private JsonObject createOrder(String account, long productId) {
        for (JsonElement e : data.getAsJsonArray("products")) {
            JsonObject p = e.getAsJsonObject();
            if (p.get("id").getAsLong() != productId) {
                continue;
            }
            JsonObject order = new JsonObject();
            order.addProperty("orderNo", String.format(Locale.ROOT, "M%tY%<tm%<td%05d", new Date(), ++orderSeq));
            order.addProperty("productId", productId);
            order.add("productName", p.get("name"));
            order.add("payPrice", p.get("price"));
            order.addProperty("orderStatus", 0);
            order.addProperty("createTime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ROOT).format(new Date()));
            order.addProperty("xyAccount", account);
            orders.put(order.get("orderNo").getAsString(), order);
            return ok(order);
        }
        return error(404, "product not found");
    }

    /** Keeps the body with the query's common fields added (the body's own fields win). */
    private JsonObject store(String kind, Map<String, String> q, JsonObject body) {
        JsonObject r = body.deepCopy();
        for (Map.Entry<String, String> e : q.entrySet()) {
            if (!r.has(e.getKey())) {
                r.addProperty(e.getKey(), e.getValue());
            }
        }
        if (!received.containsKey(kind)) {
            received.put(kind, new ArrayList<JsonObject>());
        }
        received.get(kind).add(r);
        JsonObject d = new JsonObject();
        d.addProperty("received", received.get(kind).size());
        return ok(d);
    }

    private static JsonObject ok(JsonElement data) {
        JsonObject r = new JsonObject();
        r.addProperty("code", 0);
        r.addProperty("msg", "ok");
        r.add("data", data);
        return r;
    }

    private static JsonObject error(int code, String msg) {
        JsonObject r = new JsonObject();
        r.addProperty("code", code);
        r.addProperty("msg", msg);
        return r;
    }

    private static String str(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    private static Map<String, String> query(String raw) throws IOException {
        Map<String, String> q = new HashMap<>();
        q.put("xyAccount", "");
        q.put("deviceId", "");
        if (raw != null) {
            for (String pair : raw.split("&")) {
                int i = pair.indexOf('=');
                if (i > 0) {
                    q.put(pair.substring(0, i), URLDecoder.decode(pair.substring(i + 1), "UTF-8"));
                }
            }
        }
        return q;
    }

    private static JsonObject readBody(HttpExchange ex) throws IOException {
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        try (InputStream in = ex.getRequestBody()) {
            byte[] b = new byte[4096];
            int n;
            while ((n = in.read(b)) > 0) {
                buf.write(b, 0, n);
            }
        }
        String s = new String(buf.toByteArray(), StandardCharsets.UTF_8);
        return s.trim().isEmpty() ? new JsonObject() : JsonParser.parseString(s).getAsJsonObject();
    }

    private static class NotFound extends RuntimeException {
    }
}
