/*
 * Stand-in for the game-version routes of the app's HTTP API (see ApiServer, which hands these
 * paths here) and for the download mirrors that serve the game's packages. It keeps the versions
 * the operators publish, each with its package, and answers the two lists the app reads:
 *
 *   GET /api/m/mc/v4/mcbox-config/mc-download-online  the list McDownloadClient reads, in the
 *        protocol's encoding: the JSON {versions:[entry...]} XOR-ed byte by byte, from its last
 *        byte back, with the app's API key (ApiKeyProvider), then Base64;
 *   GET /mcbox/mc-download       the list McboxServerClient reads, plain JSON {code, urls:[entry...]};
 *   GET /downloads/<file>        a published package, or the byte range asked for (404 when there is
 *        none); each fetch that reaches the package's end counts as a download.
 *
 * An entry is {version, MC_DL_URL_TITLE, MC_DL_URL_TIP, MC_DL_URL, MC_DL_URL_MD5, MC_DL_URL_42,
 * MC_DL_URL_42_MD5}: the package address on this server (the same package for both Android levels)
 * and its MD5, in publishing order.
 */
package standin;

import com.duowan.zaltalix.core.retrofit.download.ApiKeyProvider;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

final class GameVersionRoutes {

    private static final class Version {
        final String version;
        final String title;
        final String tip;
        final String fileName;
        final byte[] apk;
        final String md5;

        Version(String version, String title, String tip, byte[] apk) {
            this.version = version;
            this.title = title;
            this.tip = tip;
            this.fileName = "mcpe-" + version + ".apk";
            this.apk = apk;
            this.md5 = md5(apk);
        }
    }

    private final Map<String, Version> versions = new LinkedHashMap<>();
    private final Map<String, Integer> downloads = new HashMap<>();

    /** Publishes a version with its package; publishing a version again replaces it. */
    synchronized void publish(String version, String title, String tip, byte[] apk) {
        versions.put(version, new Version(version, title, tip, apk));
    }

    synchronized int downloadCount(String version) {
        Version v = versions.get(version);
        Integer count = v == null ? null : downloads.get(v.fileName);
        return count == null ? 0 : count;
    }

    /** Answers the request when the path is one of these routes; false leaves it to the caller. */
    boolean handle(HttpExchange exchange, String path) throws IOException {
        if (path.equals("/api/m/mc/v4/mcbox-config/mc-download-online")) {
            JsonObject list = new JsonObject();
            list.add("versions", entries(exchange));
            byte[] body = encode(list.toString().getBytes(StandardCharsets.UTF_8), ApiKeyProvider.getKey().getBytes());
            send(exchange, 200, "text/plain", Base64.getEncoder().encode(body));
        } else if (path.equals("/mcbox/mc-download")) {
            JsonObject answer = new JsonObject();
            answer.addProperty("code", 200);
            answer.add("urls", entries(exchange));
            send(exchange, 200, "application/json; charset=utf-8", answer.toString().getBytes(StandardCharsets.UTF_8));
        } else if (path.startsWith("/downloads/")) {
            servePackage(exchange, path.substring("/downloads/".length()));
        } else {
            return false;
        }
        return true;
    }

    private synchronized JsonArray entries(HttpExchange exchange) {
        String base = "http://" + exchange.getRequestHeaders().getFirst("Host") + "/downloads/";
        JsonArray list = new JsonArray();
        for (Version v : versions.values()) {
            JsonObject entry = new JsonObject();
            entry.addProperty("version", v.version);
            entry.addProperty("MC_DL_URL_TITLE", v.title);
            entry.addProperty("MC_DL_URL_TIP", v.tip);
            entry.addProperty("MC_DL_URL", base + v.fileName);
            entry.addProperty("MC_DL_URL_MD5", v.md5);
            entry.addProperty("MC_DL_URL_42", base + v.fileName);
            entry.addProperty("MC_DL_URL_42_MD5", v.md5);
            list.add(entry);
        }
        return list;
    }

    /**
     * Sends the package, or the part that a "Range: bytes=first-[last]" header asks for (206). A
     * download is counted when the whole package, or its part up to the end, is sent.
     */
    private void servePackage(HttpExchange exchange, String fileName) throws IOException {
        byte[] apk = null;
        synchronized (this) {
            for (Version v : versions.values()) {
                if (v.fileName.equals(fileName)) {
                    apk = v.apk;
                }
            }
        }
        if (apk == null) {
            send(exchange, 404, "text/plain", new byte[0]);
            return;
        }
        String range = exchange.getRequestHeaders().getFirst("Range");
        int first = 0;
        int last = apk.length - 1;
        if (range != null && range.startsWith("bytes=")) {
            String[] bounds = range.substring("bytes=".length()).split("-", -1);
            first = Integer.parseInt(bounds[0].trim());
            if (!bounds[1].trim().isEmpty()) {
                last = Math.min(last, Integer.parseInt(bounds[1].trim()));
            }
        }
        if (last == apk.length - 1) {
            synchronized (this) {
                downloads.merge(fileName, 1, Integer::sum);
            }
        }
        byte[] part = java.util.Arrays.copyOfRange(apk, first, last + 1);
        if (range != null) {
            exchange.getResponseHeaders().set("Content-Range", "bytes " + first + "-" + last + "/" + apk.length);
        }
        send(exchange, range == null ? 200 : 206, "application/vnd.android.package-archive", part);
    }

    /** The list's encoding: each byte XOR-ed with the key, the key starting at the last byte. */
    private static byte[] encode(byte[] plain, byte[] key) {
        byte[] out = new byte[plain.length];
        int j = 0;
        for (int i = plain.length - 1; i >= 0; --i) {
            out[i] = (byte) (plain[i] ^ key[j]);
            j = (j + 1) % key.length;
        }
        return out;
    }

    private static String md5(byte[] data) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(data)) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }
}
