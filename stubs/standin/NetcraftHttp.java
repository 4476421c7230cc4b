/*
 * Part of the stand-in for the HTTP hosts (see ApiServer): what the Netcraft mini-game asks of its
 * own host (the code names it http://game.example), and the address lookup its game does (the
 * code names http://pv.sohu.com/cityjson). State comes from the requests and from the operators:
 * the players invited to play (invite), the tokens handed out, and the game packages published
 * (publish; the first one is the stand-in game built into the folder that the system property
 * netcraft.package.dir names, when it is set).
 *
 * Routes:
 *   GET /api/invite/status  query mcboxKey       -> {code: 200 invited, 1402 not invited, 401 no key}
 *   GET /api/pub/genToken   query mcboxKey, gameAb -> {code: 200, data: token}, 401 without a key
 *   GET /api/wob/checkUpdate query versionCode   -> {code: 200, data: GameUpdateInfo of the newest package}
 *   GET /wob/download/<versionCode>              -> the package (a zip with lib/<arch>/*.so), 404 when not published
 *   GET /cityjson                                -> var returnCitySN = {"cip": caller's address, ...};
 */
package standin;

import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class NetcraftHttp {

    private static final class Release {
        final int versionCode;
        final String versionName;
        final boolean force;
        final String content;
        final byte[] file;
        final String date = new SimpleDateFormat("yyyy-MM-dd").format(new Date());

        Release(int versionCode, String versionName, boolean force, String content, byte[] file) {
            this.versionCode = versionCode;
            this.versionName = versionName;
            this.force = force;
            this.content = content;
            this.file = file;
        }
    }

    private final SecureRandom random = new SecureRandom();
    private final Set<String> invited = new HashSet<>();
    private final Map<String, String> tokens = new HashMap<>();
    private final TreeMap<Integer, Release> releases = new TreeMap<>();

    NetcraftHttp() {
        String dir = System.getProperty("netcraft.package.dir");
        if (dir != null && new File(dir).isDirectory()) {
            publish(1, "1.0.0", false, "First release", new File(dir));
        }
    }

    /** Lets the player with this key play (what accepting the invitation does). */
    public synchronized void invite(String mcboxKey) {
        invited.add(mcboxKey);
    }

    /** The token last handed to the player with this key, null when none was. */
    public synchronized String tokenOf(String mcboxKey) {
        return tokens.get(mcboxKey);
    }

    /** Publishes a package holding the native libraries (*.so) of libDir. */
    public synchronized void publish(int versionCode, String versionName, boolean force, String content, File libDir) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            File[] libs = libDir.listFiles((d, name) -> name.endsWith(".so"));
            for (File lib : libs == null ? new File[0] : libs) {
                zip.putNextEntry(new ZipEntry("lib/" + System.getProperty("os.arch") + "/" + lib.getName()));
                zip.write(Files.readAllBytes(lib.toPath()));
                zip.closeEntry();
            }
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        releases.put(versionCode, new Release(versionCode, versionName, force, content, bytes.toByteArray()));
    }

    /** Takes a package down again. */
    public synchronized void withdraw(int versionCode) {
        releases.remove(versionCode);
    }

    /** True when the request was one of these routes and has been answered. */
    boolean handle(HttpExchange exchange, String path, Map<String, String> params) throws IOException {
        String key = params.getOrDefault("mcboxKey", "");
        if (path.equals("/api/invite/status")) {
            json(exchange, code(key.isEmpty() ? 401 : isInvited(key) ? 200 : 1402));
        } else if (path.equals("/api/pub/genToken")) {
            JsonObject answer = code(key.isEmpty() ? 401 : 200);
            if (!key.isEmpty()) {
                answer.addProperty("data", newToken(key));
            }
            json(exchange, answer);
        } else if (path.equals("/api/wob/checkUpdate")) {
            JsonObject answer = code(200);
            answer.add("data", updateInfo(parse(params.get("versionCode")), "http://" + exchange.getRequestHeaders().getFirst("Host")));
            json(exchange, answer);
        } else if (path.startsWith("/wob/download/")) {
            byte[] file = packageOf(parse(path.substring("/wob/download/".length())));
            send(exchange, file == null ? 404 : 200, "application/vnd.android.package-archive", file == null ? new byte[0] : file);
        } else if (path.equals("/cityjson")) {
            // The city id and name are fixed here, where the public service derives them from the
            // caller's location; the address is simply the connection's peer.
            String address = exchange.getRemoteAddress().getAddress().getHostAddress();
            send(exchange, 200, "application/javascript", ("var returnCitySN = {\"cip\": \"" + address
                    + "\", \"cid\": \"00\", \"cname\": \"local\"};").getBytes(StandardCharsets.UTF_8));
        } else {
            return false;
        }
        return true;
    }

    private synchronized boolean isInvited(String key) {
        return invited.contains(key);
    }

    private synchronized String newToken(String key) {
        String token = new BigInteger(64, random).toString(16);
        tokens.put(key, token);
        return token;
    }

    private synchronized byte[] packageOf(int versionCode) {
        Release release = releases.get(versionCode);
        return release == null ? null : release.file;
    }

    /** The newest package; forced when it or any package newer than the caller's is. */
    private synchronized JsonObject updateInfo(int installed, String base) {
        JsonObject info = new JsonObject();
        if (releases.isEmpty() || releases.lastKey() <= installed) {
            info.addProperty("hasNewVersion", false);
            return info;
        }
        Release latest = releases.lastEntry().getValue();
        boolean force = false;
        for (Release r : releases.tailMap(installed, false).values()) {
            force |= r.force;
        }
        info.addProperty("hasNewVersion", true);
        info.addProperty("appName", "netcraft");
        info.addProperty("resName", "netcraft-" + latest.versionCode + ".apk");
        info.addProperty("versionCode", latest.versionCode);
        info.addProperty("userVersion", latest.versionName);
        info.addProperty("updateContent", latest.content);
        info.addProperty("downloadUrl", base + "/wob/download/" + latest.versionCode);
        info.addProperty("size", latest.file.length);
        info.addProperty("md5", md5(latest.file));
        info.addProperty("publishDate", latest.date);
        info.addProperty("forceUpdate", force ? 1 : 0);
        return info;
    }

    private static String md5(byte[] data) {
        try {
            return String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(data)));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static int parse(String text) {
        try {
            return Integer.parseInt(text);
        } catch (RuntimeException e) {
            return 0;
        }
    }

    private static JsonObject code(int code) {
        JsonObject o = new JsonObject();
        o.addProperty("code", code);
        return o;
    }

    private static void json(HttpExchange exchange, JsonObject answer) throws IOException {
        send(exchange, 200, "application/json; charset=utf-8", answer.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
