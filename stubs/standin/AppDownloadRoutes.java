/*
 * Stand-in for the download service of the apps the lobby offers (the NetcraftApi of
 * com.duowan.mconline.core.retrofit asks it; the app reaches it through the setting
 * lobby.download.url). A run publishes an app's package (ApiServer.publishApp); the service
 * answers where it is and its MD5, and serves it.
 *
 *   GET /api/download/url?app=<name>   -> {md5, download_url} (both empty for an app not published)
 *   GET /api/download/file/<name>.apk  -> the package, or 404
 */
package standin;

import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Map;

final class AppDownloadRoutes {

    private final Map<String, byte[]> apps = new HashMap<String, byte[]>();

    synchronized void publish(String app, byte[] apk) {
        apps.put(app, apk);
    }

    /** Answers the request when the path is one of these routes; false leaves it to the caller. */
    boolean handle(HttpExchange exchange, String path, Map<String, String> params) throws IOException {
        if (path.equals("/api/download/url")) {
            String app = params.get("app");
            byte[] apk;
            synchronized (this) {
                apk = app == null ? null : apps.get(app);
            }
            JsonObject answer = new JsonObject();
            answer.addProperty("md5", apk == null ? "" : md5(apk));
            answer.addProperty("download_url", apk == null ? ""
                    : "http://" + exchange.getRequestHeaders().getFirst("Host") + "/api/download/file/" + app + ".apk");
            send(exchange, 200, "application/json; charset=utf-8", answer.toString().getBytes(StandardCharsets.UTF_8));
            return true;
        }
        if (path.startsWith("/api/download/file/") && path.endsWith(".apk")) {
            String app = path.substring("/api/download/file/".length(), path.length() - ".apk".length());
            byte[] apk;
            synchronized (this) {
                apk = apps.get(app);
            }
            send(exchange, apk == null ? 404 : 200, "application/vnd.android.package-archive",
                    apk == null ? new byte[0] : apk);
            return true;
        }
        return false;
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
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
