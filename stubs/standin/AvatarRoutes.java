/*
 * Part of the stand-in for the app's HTTP API (see ApiServer, which hands every path under
 * /avatar here; UserApi in com.duowan.mconline.core.retrofit calls it): avatar pictures. An upload
 * is kept and served back; it becomes the user's avatarUrl, as if the user had sent it through
 * /user/update. A user may change the avatar once in 7 days.
 *
 *   POST /avatar?token=..   body: the JPEG -> {code, msg, avatarUrl, lastUpdateFaceTime}
 *   GET  /avatar/{uid}/{n}.jpg            -> the picture
 *
 * code: 200 done, 400 empty picture, 401 unknown token, 501 changed too recently (with
 * lastUpdateFaceTime, the time of the last change in ms).
 */
package standin;

import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

final class AvatarRoutes {

    static final long CHANGE_INTERVAL_MS = TimeUnit.DAYS.toMillis(7);

    private final ApiServer server;
    private final Map<Long, List<byte[]>> pictures = new HashMap<>();
    private final Map<Long, Long> lastChange = new HashMap<>();

    AvatarRoutes(ApiServer server) {
        this.server = server;
    }

    void handle(HttpExchange exchange, String baseUrl) throws IOException {
        String path = exchange.getRequestURI().getPath();
        if ("POST".equals(exchange.getRequestMethod()) && path.equals("/avatar")) {
            String query = exchange.getRequestURI().getQuery();
            String token = query != null && query.startsWith("token=") ? query.substring("token=".length()) : null;
            byte[] jpeg = read(exchange.getRequestBody());
            ApiServer.send(exchange, 200, upload(token, jpeg, baseUrl).toString());
            return;
        }
        byte[] picture = path.matches("/avatar/[0-9]+/[0-9]+\\.jpg") ? picture(path) : null;
        if (picture == null) {
            ApiServer.send(exchange, 404, "{\"code\":404}");
            return;
        }
        exchange.getResponseHeaders().set("Content-Type", "image/jpeg");
        exchange.sendResponseHeaders(200, picture.length);
        OutputStream out = exchange.getResponseBody();
        out.write(picture);
        out.close();
    }

    private synchronized JsonObject upload(String token, byte[] jpeg, String baseUrl) {
        JsonObject answer = new JsonObject();
        Long uid = server.uidOfToken(token);
        if (uid == null) {
            answer.addProperty("code", 401);
            answer.addProperty("msg", "请重新登录");
            return answer;
        }
        if (jpeg.length == 0) {
            answer.addProperty("code", 400);
            answer.addProperty("msg", "图片为空");
            return answer;
        }
        long now = System.currentTimeMillis();
        Long last = lastChange.get(uid);
        if (last != null && now - last < CHANGE_INTERVAL_MS) {
            answer.addProperty("code", 501);
            answer.addProperty("msg", "最近修改过头像");
            answer.addProperty("lastUpdateFaceTime", last);
            return answer;
        }
        List<byte[]> mine = pictures.get(uid);
        if (mine == null) {
            mine = new ArrayList<>();
            pictures.put(uid, mine);
        }
        mine.add(jpeg);
        lastChange.put(uid, now);
        String url = baseUrl + "/avatar/" + uid + "/" + mine.size() + ".jpg";
        server.setAvatar(uid, url);
        answer.addProperty("code", 200);
        answer.addProperty("avatarUrl", url);
        answer.addProperty("lastUpdateFaceTime", now);
        return answer;
    }

    private synchronized byte[] picture(String path) {
        String[] parts = path.split("/");
        List<byte[]> mine = pictures.get(Long.parseLong(parts[2]));
        int n = Integer.parseInt(parts[3].substring(0, parts[3].length() - ".jpg".length()));
        return mine == null || n < 1 || n > mine.size() ? null : mine.get(n - 1);
    }

    private static byte[] read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n = in.read(buf); n > 0; n = in.read(buf)) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }
}
