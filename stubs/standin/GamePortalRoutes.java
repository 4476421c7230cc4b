/*
 * Stand-in for the H5 game portal's service routes (the portal the xgame SDK's GameWebActivity
 * shows; its host is the system property xgame.portal.url, pointed at ApiServer, which hands these
 * paths here) and for the mirror that serves the packages its page offers. It keeps the share
 * page it gave each player session and the packages the operators publish.
 *
 *   GET /xgame/shareUrl?session=S  -> {code:200, url:"m/share.html?id=N"}: the same page for the
 *                                     same session, a new one for a new session; 400 without one
 *   GET /xgame/files/<name>        -> a published package, or the byte range asked for (206);
 *                                     404 when there is none
 */
package standin;

import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

final class GamePortalRoutes {

    private final Map<String, Integer> sharePages = new HashMap<>();
    private final Map<String, byte[]> packages = new HashMap<>();

    synchronized void publishPackage(String name, byte[] apk) {
        packages.put(name, apk);
    }

    /** Answers the request when the path is one of these routes; false leaves it to the caller. */
    boolean handle(HttpExchange exchange, String path, Map<String, String> params) throws IOException {
        if (path.equals("/xgame/shareUrl")) {
            JsonObject answer = new JsonObject();
            String session = params.get("session");
            if (session == null || session.trim().isEmpty()) {
                answer.addProperty("code", 400);
            } else {
                int page;
                synchronized (this) {
                    page = sharePages.computeIfAbsent(session, s -> sharePages.size() + 1);
                }
                answer.addProperty("code", 200);
                answer.addProperty("url", "m/share.html?id=" + page);
            }
            send(exchange, 200, "application/json; charset=utf-8", answer.toString().getBytes(StandardCharsets.UTF_8));
        } else if (path.startsWith("/xgame/files/")) {
            byte[] apk;
            synchronized (this) {
                apk = packages.get(path.substring("/xgame/files/".length()));
            }
            if (apk == null) {
                send(exchange, 404, "text/plain", new byte[0]);
                return true;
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
                exchange.getResponseHeaders().set("Content-Range", "bytes " + first + "-" + last + "/" + apk.length);
            }
            send(exchange, range == null ? 200 : 206, "application/vnd.android.package-archive",
                    Arrays.copyOfRange(apk, first, last + 1));
        } else {
            return false;
        }
        return true;
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }
}
