/*
 * Part of the stand-in for the app's HTTP API (see ApiServer, which hands these paths here): what
 * the in-game overlay and its voice and upload services ask for, kept from the requests.
 *
 *   POST /voice/token           form token, sid               -> {code, audiotoken} (URL-safe Base64)
 *   GET  /bs2/token             query uid, bucket             -> {code, bs2token}
 *   PUT  /bs2/<bucket>/<key>    header Authorization: token   -> {code}  the file is kept
 *   GET  /bs2/<bucket>/<key>                                  -> the file
 *   GET  /common/mc/online/voice_so.hjy                       -> the voice library archive (a zip of
 *                                the library names, empty: the real native libraries are not had)
 *   GET  /store/gifts                                         -> {code, data:[gift]}
 *   GET  /store/products        query token                   -> {code, data:[role skins, owned gifts]}
 *   POST /pay/buyGift           form token, propsId, count, targetUid -> {code, message, data}
 *   POST /pay/consumeProps      form token, propsId, count, targetUid -> {code, message, data}
 *   GET  /charm/value           query uid                     -> {code, data:{charm}}
 *   POST /charm/exchange        form token, productId, count  -> {code, message}
 *
 * The store's gifts and role skins are what the operators put on sale (addGift, addRoleSkin), without
 * pictures (no icon field). Box
 * coins are the pay service's (PayRoutes): unpaid (0) unless a test's own call credits them
 * (credit); a gift bought or given adds its charm to the player it is given to. code: 200 done,
 * 401 unknown token, 402 not enough box coins, 403 not enough charm, 404 no such item or none left.
 */
package standin;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.Base64;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public final class OverlayHttpRoutes {

    static final String[] VOICE_LIBRARIES = {"libmediacodec.so", "libYCloudLive.so", "libmainframe.so",
            "libservice.so", "libsession.so", "libsmartdns.so"};

    private static final class Item {
        final int id;
        final String name;
        final double price;
        final int charm;

        Item(int id, String name, double price, int charm) {
            this.id = id;
            this.name = name;
            this.price = price;
            this.charm = charm;
        }
    }

    private final ApiServer server;
    private final Gson gson = new Gson();
    private final SecureRandom random = new SecureRandom();
    private final Map<Integer, Item> gifts = new LinkedHashMap<>();
    /** Role skins; charm is what they cost in charm. */
    private final Map<Integer, Item> skins = new LinkedHashMap<>();
    private final Map<Long, Integer> charm = new HashMap<>();
    private final Map<Long, Map<Integer, Integer>> ownedGifts = new HashMap<>();
    private final Map<Long, Set<Integer>> ownedSkins = new HashMap<>();
    private final Map<String, String> bs2Tokens = new HashMap<>();
    private final Map<String, byte[]> bs2Files = new HashMap<>();

    OverlayHttpRoutes(ApiServer server) {
        this.server = server;
    }

    /**
     * The store's gifts, and the products a user owns when no category is asked for (the charm
     * store's categories are MiniGameRoutes').
     */
    static boolean serves(String path, String query) {
        if (path.equals("/store/products")) {
            return query == null || !query.contains("categoryId=");
        }
        return path.startsWith("/voice/") || path.startsWith("/bs2/") || path.equals("/store/gifts")
                || path.equals("/pay/buyGift") || path.equals("/pay/consumeProps") || path.startsWith("/charm/") || path.startsWith("/common/mc/online/");
    }

    public synchronized void addGift(int id, String name, double price, int charmValue) {
        gifts.put(id, new Item(id, name, price, charmValue));
    }

    public synchronized void addRoleSkin(int id, String name, int charmPrice) {
        skins.put(id, new Item(id, name, 0, charmPrice));
    }

    /** A test's own call: box coins paid in for user uid. */
    public synchronized void credit(long uid, double amount) {
        server.pay.credit(uid, amount);
    }

    /** Gifts put into a user's bag by the operators. */
    public synchronized void grantGift(long uid, int giftId, int count) {
        bag(uid).merge(giftId, count, Integer::sum);
    }

    public synchronized double balance(long uid) {
        return server.pay.balanceOf(uid);
    }

    public synchronized int charm(long uid) {
        Integer c = charm.get(uid);
        return c == null ? 0 : c;
    }

    /** The file uploaded as bucket/key, or null. */
    public synchronized byte[] bs2File(String bucket, String key) {
        return bs2Files.get(bucket + "/" + key);
    }

    void serve(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String method = exchange.getRequestMethod();
        Map<String, String> params = parse(exchange.getRequestURI().getRawQuery());
        if (path.startsWith("/bs2/") && !path.equals("/bs2/token")) {
            bs2(exchange, method, path.substring("/bs2/".length()));
            return;
        }
        if (path.equals("/common/mc/online/voice_so.hjy")) {
            send(exchange, 200, "application/zip", voiceArchive());
            return;
        }
        if ("POST".equals(method)) {
            params.putAll(parse(new String(read(exchange.getRequestBody()), StandardCharsets.UTF_8)));
        }
        JsonObject answer;
        synchronized (this) {
            answer = route(method + " " + path, params);
        }
        send(exchange, answer == null ? 404 : 200, "application/json; charset=utf-8",
                gson.toJson(answer == null ? code(404, "no route") : answer).getBytes(StandardCharsets.UTF_8));
    }

    private JsonObject route(String route, Map<String, String> p) {
        switch (route) {
            case "POST /voice/token": {
                if (server.uidOfToken(p.get("token")) == null) {
                    return code(401, "请先登录");
                }
                JsonObject o = code(200, null);
                o.addProperty("audiotoken", Base64.getUrlEncoder().encodeToString(randomBytes(16)));
                return o;
            }
            case "GET /bs2/token": {
                String token = Base64.getUrlEncoder().encodeToString(randomBytes(12));
                bs2Tokens.put(token, p.get("bucket"));
                JsonObject o = code(200, null);
                o.addProperty("bs2token", token);
                return o;
            }
            case "GET /store/gifts": {
                JsonArray data = new JsonArray();
                for (Item g : gifts.values()) {
                    JsonObject o = new JsonObject();
                    o.addProperty("id", g.id);
                    o.addProperty("name", g.name);
                    o.addProperty("hebiPrice", g.price);
                    o.addProperty("realHebiPrice", g.price);
                    o.addProperty("charmValue", g.charm);
                    data.add(o);
                }
                return data(data);
            }
            case "GET /store/products":
                return products(server.uidOfToken(p.get("token")));
            case "POST /pay/buyGift":
                return give(p, true);
            case "POST /pay/consumeProps":
                return give(p, false);
            case "GET /charm/value": {
                JsonObject d = new JsonObject();
                d.addProperty("charm", charm(number(p.get("uid"))));
                JsonObject o = code(200, null);
                o.add("data", d);
                return o;
            }
            case "POST /charm/exchange":
                return exchange(server.uidOfToken(p.get("token")), (int) number(p.get("productId")));
            default:
                return null;
        }
    }

    private JsonObject products(Long uid) {
        if (uid == null) {
            return code(401, "请先登录");
        }
        JsonArray data = new JsonArray();
        Set<Integer> own = ownedSkins.getOrDefault(uid, new HashSet<>());
        for (Item s : skins.values()) {
            JsonObject o = new JsonObject();
            o.addProperty("id", s.id);
            o.addProperty("name", s.name);
            o.addProperty("fileUrl", "skin/" + s.id);
            o.addProperty("charmPrice", s.charm);
            o.addProperty("description", s.name);
            o.addProperty("isBuyed", own.contains(s.id));
            data.add(o);
        }
        for (Map.Entry<Integer, Integer> g : bag(uid).entrySet()) {
            JsonObject o = new JsonObject();
            o.addProperty("id", g.getKey());
            o.addProperty("name", gifts.containsKey(g.getKey()) ? gifts.get(g.getKey()).name : "");
            o.addProperty("propsCount", g.getValue());
            data.add(o);
        }
        return data(data);
    }

    /** Buys the gift with box coins (buy) or gives one from the bag, for targetUid. */
    private JsonObject give(Map<String, String> p, boolean buy) {
        Long uid = server.uidOfToken(p.get("token"));
        if (uid == null) {
            return code(401, "请先登录");
        }
        Item gift = gifts.get((int) number(p.get("propsId")));
        int count = (int) Math.max(1, number(p.get("count")));
        if (gift == null) {
            return code(404, "没有这个礼物");
        }
        if (buy) {
            if (!server.pay.take(uid, gift.price * count)) {
                return code(402, "盒币不足");
            }
        } else {
            int left = bag(uid).getOrDefault(gift.id, 0);
            if (left < count) {
                return code(404, "这个礼物已经送完了");
            }
            bag(uid).put(gift.id, left - count);
        }
        long target = number(p.get("targetUid"));
        charm.put(target, charm(target) + gift.charm * count);
        JsonObject o = code(200, null);
        o.addProperty("data", "");
        return o;
    }

    private JsonObject exchange(Long uid, int productId) {
        if (uid == null) {
            return code(401, "请先登录");
        }
        Item skin = skins.get(productId);
        if (skin == null) {
            return code(404, "没有这个皮肤");
        }
        if (charm(uid) < skin.charm) {
            return code(403, "魅力值不足");
        }
        charm.put(uid, charm(uid) - skin.charm);
        ownedSkins.computeIfAbsent(uid, k -> new HashSet<>()).add(productId);
        return code(200, "ok");
    }

    private void bs2(HttpExchange exchange, String method, String name) throws IOException {
        int slash = name.indexOf('/');
        String bucket = slash < 0 ? name : name.substring(0, slash);
        String key = URLDecoder.decode(slash < 0 ? "" : name.substring(slash + 1), "UTF-8");
        if ("PUT".equals(method)) {
            byte[] body = read(exchange.getRequestBody());
            synchronized (this) {
                String token = exchange.getRequestHeaders().getFirst("Authorization");
                if (token == null || !bucket.equals(bs2Tokens.get(token))) {
                    send(exchange, 401, "application/json", "{\"code\":401}".getBytes(StandardCharsets.UTF_8));
                    return;
                }
                bs2Files.put(bucket + "/" + key, body);
            }
            send(exchange, 200, "application/json", "{\"code\":200}".getBytes(StandardCharsets.UTF_8));
        } else {
            byte[] file = bs2File(bucket, key);
            send(exchange, file == null ? 404 : 200, "application/octet-stream", file == null ? new byte[0] : file);
        }
    }

    private static byte[] voiceArchive() throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            for (String lib : VOICE_LIBRARIES) {
                zip.putNextEntry(new ZipEntry(lib));
                zip.closeEntry();
            }
        }
        return bytes.toByteArray();
    }

    private Map<Integer, Integer> bag(long uid) {
        return ownedGifts.computeIfAbsent(uid, k -> new HashMap<>());
    }

    private byte[] randomBytes(int n) {
        byte[] b = new byte[n];
        random.nextBytes(b);
        return b;
    }

    private static JsonObject data(JsonArray data) {
        JsonObject o = code(200, null);
        o.add("data", data);
        return o;
    }

    private static JsonObject code(int code, String message) {
        JsonObject o = new JsonObject();
        o.addProperty("code", code);
        if (message != null) {
            o.addProperty("message", message);
        }
        return o;
    }

    private static long number(String value) {
        try {
            return value == null ? 0 : Long.parseLong(value.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static Map<String, String> parse(String raw) throws UnsupportedEncodingException {
        Map<String, String> params = new HashMap<>();
        if (raw == null || raw.isEmpty()) {
            return params;
        }
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (pair.isEmpty()) {
                continue;
            }
            params.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8"),
                    URLDecoder.decode(eq < 0 ? "" : pair.substring(eq + 1), "UTF-8"));
        }
        return params;
    }

    private static byte[] read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n = in.read(buf); n > 0; n = in.read(buf)) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        if (body.length > 0) {
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        } else {
            exchange.close();
        }
    }
}
