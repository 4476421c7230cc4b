/*
 * Stand-in for the config of the map and skin resource service (McResourceApi.getConfig), on the
 * HTTP stand-in (ApiServer hands these paths here). It keeps the tools app that the operators
 * publish, whose package the config's share part links:
 *
 *   GET /mcresource/config         {Share:{Title, Description, BoxUrl, Image}}, the share part only
 *                                  once a tools app is published ({} before)
 *   GET /mcresource/files/<file>   the published package, or the byte range asked for; 404 else
 */
package standin;

import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

public final class McConfigRoutes {
    private String title;
    private String description;
    private String fileName;
    private byte[] apk;
    private int downloads;

    /** Publishes the tools app's package under that file name, replacing the one before. */
    public synchronized void publishToolsApp(String title, String description, String fileName, byte[] apk) {
        this.title = title;
        this.description = description;
        this.fileName = fileName;
        this.apk = apk;
    }

    /** How many times the whole package, or its part up to the end, was fetched. */
    public synchronized int downloadCount() {
        return downloads;
    }

    boolean handle(HttpExchange exchange, String path) throws IOException {
        if (path.equals("/mcresource/config")) {
            JsonObject config = new JsonObject();
            synchronized (this) {
                if (apk != null) {
                    JsonObject share = new JsonObject();
                    share.addProperty("Title", title);
                    share.addProperty("Description", description);
                    share.addProperty("BoxUrl", "http://" + exchange.getRequestHeaders().getFirst("Host")
                            + "/mcresource/files/" + fileName);
                    config.add("Share", share);
                }
            }
            send(exchange, 200, "application/json", config.toString().getBytes(StandardCharsets.UTF_8));
            return true;
        }
        if (path.startsWith("/mcresource/files/")) {
            byte[] body;
            synchronized (this) {
                body = apk != null && path.equals("/mcresource/files/" + fileName) ? apk : null;
            }
            if (body == null) {
                send(exchange, 404, "text/plain", new byte[0]);
                return true;
            }
            String range = exchange.getRequestHeaders().getFirst("Range");
            int first = 0;
            int last = body.length - 1;
            if (range != null && range.startsWith("bytes=")) {
                String[] bounds = range.substring("bytes=".length()).split("-", -1);
                first = Integer.parseInt(bounds[0].trim());
                if (!bounds[1].trim().isEmpty()) {
                    last = Math.min(last, Integer.parseInt(bounds[1].trim()));
                }
                exchange.getResponseHeaders().set("Content-Range", "bytes " + first + "-" + last + "/" + body.length);
            }
            if (last == body.length - 1) {
                synchronized (this) {
                    downloads++;
                }
            }
            send(exchange, range == null ? 200 : 206, "application/vnd.android.package-archive",
                    Arrays.copyOfRange(body, first, last + 1));
            return true;
        }
        return false;
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }
}
