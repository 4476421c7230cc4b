/*
 * Stand-in for the cloud storage that friend-server maps go to (the service QiniuUploader uploads
 * to): a file is accepted under a key only with the token the game-logic server issued for that
 * key, and is then served at baseUrl/files/<key>. The HTTP side lives on the API stand-in
 * (ApiServer hands POST /upload and GET /files/ here); the game-logic stand-in issues the tokens
 * (DomainRoutes). One store for the process, as the service is one.
 *
 *   POST /upload?key=&token=   the body is the file -> {code}: 200 kept, 403 the token is not the key's
 *   GET  /files/<key>          the file, or 404
 */
package standin;

import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Map;

public final class CloudStorage {

    private static final Map<String, String> tokens = new HashMap<String, String>();
    private static final Map<String, byte[]> files = new HashMap<String, byte[]>();
    private static String baseUrl = "";

    private CloudStorage() {
    }

    static synchronized void setBaseUrl(String url) {
        baseUrl = url;
    }

    static synchronized void issue(String key, String token) {
        tokens.put(key, token);
    }

    public static synchronized boolean has(String key) {
        return files.containsKey(key);
    }

    /** The stored file, for checks from outside. */
    public static synchronized byte[] get(String key) {
        return files.get(key);
    }

    static synchronized String url(String key) {
        return baseUrl + "/files/" + key;
    }

    /** Answers the request when it is one of the storage's; false when it is not. */
    static boolean handle(HttpExchange exchange, String path, String method, Map<String, String> query)
            throws IOException {
        if (path.equals("/upload") && method.equals("POST")) {
            byte[] body = read(exchange.getRequestBody());
            boolean kept;
            synchronized (CloudStorage.class) {
                String key = query.get("key");
                kept = key != null && query.get("token") != null && query.get("token").equals(tokens.get(key));
                if (kept) {
                    files.put(key, body);
                    tokens.remove(key);
                }
            }
            send(exchange, kept ? 200 : 403, ("{\"code\":" + (kept ? 200 : 403) + "}").getBytes("UTF-8"));
            return true;
        }
        if (path.startsWith("/files/") && method.equals("GET")) {
            byte[] file = get(path.substring("/files/".length()));
            send(exchange, file == null ? 404 : 200, file == null ? new byte[0] : file);
            return true;
        }
        return false;
    }

    private static byte[] read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[16384];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    private static void send(HttpExchange exchange, int status, byte[] body) throws IOException {
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
