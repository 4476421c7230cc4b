/*
 * Stand-in for the app's HTTP API host (the service that LoginClient and AnnouncementClient in
 * com.duowan.zaltalix.core.retrofit call; the code names it http://api.example). It listens on
 * 127.0.0.1 and keeps its state from the requests it gets: visitor accounts, login tokens, IM tokens
 * and the announcement the operators set. Plain JDK HTTP server and Gson, no Android classes.
 *
 * Routes (answers are JSON with HTTP 200; "code" is 200 on success, 400 bad input, 401 bad token):
 *   POST /user/visitor   form visitorId      -> {code, uid, token, activate, gameServers:[{ip, port}]}
 *   POST /user/login     form yyuid, token   -> the same, for the UDB account whose login
 *                                               (UdbLoginServer) gave that access token; 401 else
 *   POST /user/imToken   form uid, nickName, avatarUrl -> {code, imtoken}
 *   GET  /user/info      query uid, token    -> {code, result:{userSimple:{userId, nickName, avatarUrl}}}
 *   POST /user/update    form uid, token, nickName, avatarUrl or sex -> {code} (UserUpdateClient)
 *   GET  /announcement                       -> {code, data:{id, msg, version}}, no data when none is set
 *   /report/...                              -> see ReportRoutes
 *   GET  /game/list  query gameMode, gameVer -> {code, games:[...]}: the game-logic stand-in's rooms
 *   /server/owner/...                        -> see ServerOwnerRoutes
 *   /upload, /files/...                      -> see CloudStorage (friend-server maps)
 *   /api/download/...                        -> see AppDownloadRoutes (apps the lobby offers)
 *   GET  /ipinfo, /city                      -> see IpInfoRoutes
 *   game versions and their packages          -> see GameVersionRoutes
 *   /pay/..., /kpay/..., /api/course/...     -> see PayRoutes (the pay service and its provider)
 *   /rank/..., /tinygame/...                  -> see MiniGameRoutes (mini-game boards and maps)
 *   /avatar...                               -> see AvatarRoutes
 *   /api/invite, /api/pub, /api/wob, /wob, /cityjson -> see NetcraftHttp
 *   /mcresource/...                          -> see McResourceRoutes
 *   /xgame/...  (the H5 game portal)          -> see GamePortalRoutes
 *   /voice/, /bs2/, /store/, /pay/, /charm/, /common/mc/online/ -> see OverlayHttpRoutes
 */
package standin;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;

public class ApiServer {

    /** Visitor ids start above this value; UserSession counts a uid above it as a visitor. */
    private static final long VISITOR_ID_BASE = 1000000000L;

    private static class Account {
        final long uid;
        String token;
        String imToken;
        String nickName = "";
        String avatarUrl = "";

        Account(long uid) {
            this.uid = uid;
        }
    }

    private static class Announcement {
        final String id;
        final String msg;
        final int version;

        Announcement(String id, String msg, int version) {
            this.id = id;
            this.msg = msg;
            this.version = version;
        }
    }

    private final Gson gson = new Gson();
    private final SecureRandom random = new SecureRandom();
    private final Map<Long, Account> accounts = new HashMap<>();
    private long lastVisitorId = VISITOR_ID_BASE;
    private String gameHost;
    private int gamePort;
    private Announcement announcement;
    private HttpServer server;
    private final ReportRoutes reports = new ReportRoutes(this);
    private final GameVersionRoutes gameVersions = new GameVersionRoutes();
    private final IpInfoRoutes ipInfo = new IpInfoRoutes();
    /** The pay service: its catalogue, and settle(orderId), which only a test calls. */
    public final PayRoutes pay = new PayRoutes(this);
    private final AvatarRoutes avatars = new AvatarRoutes(this);
    private final NetcraftHttp netcraft = new NetcraftHttp();
    private final McResourceRoutes mcResources = new McResourceRoutes();
    private final GamePortalRoutes gamePortal = new GamePortalRoutes();
    private final OverlayHttpRoutes overlay = new OverlayHttpRoutes(this);
    /** Server owners: certification, applications and changes, with the operators' decisions. */
    public final ServerOwnerRoutes owners = new ServerOwnerRoutes(this);
    private final AppDownloadRoutes appDownloads = new AppDownloadRoutes();
    private GameLogicServer gameServer;
    private UdbLoginServer udbServer;

    public ApiServer() {
    }

    public ApiServer(String gameHost, int gamePort) {
        setGameServer(gameHost, gamePort);
    }

    /**
     * The gate address of the game-logic server, handed out in every login answer.
     */
    public synchronized void setGameServer(String host, int port) {
        this.gameHost = host;
        this.gamePort = port;
    }

    /**
     * Hands out the game-logic stand-in (on 127.0.0.1) as the gate, and tells it about every login,
     * so the token issued here is the one its connector accepts, as the two real services share
     * their accounts.
     */
    public synchronized void linkGameServer(GameLogicServer server, int port) {
        this.gameServer = server;
        setGameServer("127.0.0.1", port);
        server.miniGames.link(this);
        server.tribes.vip = pay::isVip;
    }

    /**
     * The UDB login server whose logins user/login accepts, as the real services share them.
     */
    public synchronized void linkUdbServer(UdbLoginServer server) {
        this.udbServer = server;
    }

    /**
     * Sets the announcement that later fetches answer, replacing the previous one.
     */
    public synchronized void setAnnouncement(String id, String msg, int version) {
        this.announcement = new Announcement(id, msg, version);
    }

    /** Publishes a game version with its package, for the download lists (GameVersionRoutes). */
    public void publishGameVersion(String version, String title, String tip, byte[] apk) {
        gameVersions.publish(version, title, tip, apk);
    }

    /** How many times the package of a published version was downloaded. */
    public int gameDownloadCount(String version) {
        return gameVersions.downloadCount(version);
    }

    /** Publishes a map (base type 1) or skin (2) in the resource catalogue; returns its id. */
    public int publishMcResource(int baseTypeId, String title, String description, String typeName, String author,
                                 String... versions) {
        return mcResources.publish(baseTypeId, title, description, typeName, author, versions);
    }

    /** Publishes the MC tools app's package, which the catalogue's settings link to. */
    public void publishToolsApp(byte[] apk) {
        mcResources.publishToolsApp(apk);
    }

    public int toolsAppDownloadCount() {
        return mcResources.toolsDownloads();
    }

    /** Publishes a package that the game portal's page offers, at /xgame/files/<name>. */
    public void publishPortalPackage(String name, byte[] apk) {
        gamePortal.publishPackage(name, apk);
    }

    /** Publishes an app's package on the download service (AppDownloadRoutes). */
    public void publishApp(String app, byte[] apk) {
        appDownloads.publish(app, apk);
    }

    /** Sets the region and provider that /ipinfo answers for an address. */
    public void setIpLocation(String ip, String region, String provider) {
        ipInfo.setLocation(ip, region, provider);
    }

    /** The Netcraft game's host (invitations, tokens, game packages). */
    public NetcraftHttp netcraft() {
        return netcraft;
    }

    /**
     * Starts listening on 127.0.0.1; port 0 takes a free port. Returns the port.
     */
    public synchronized int start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                dispatch(exchange);
            }
        });
        server.start();
        CloudStorage.setBaseUrl("http://127.0.0.1:" + server.getAddress().getPort());
        return server.getAddress().getPort();
    }

    public synchronized void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
        }
    }

    private void dispatch(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            String method = exchange.getRequestMethod();
            if (path.startsWith("/avatar")) {
                avatars.handle(exchange, "http://127.0.0.1:" + server.getAddress().getPort());
                return;
            }
            if (OverlayHttpRoutes.serves(path, exchange.getRequestURI().getRawQuery())) {
                overlay.serve(exchange);
                return;
            }
            Map<String, String> params = parseParams(exchange.getRequestURI().getRawQuery());
            if (CloudStorage.handle(exchange, path, method, params) || appDownloads.handle(exchange, path, params)) {
                return;
            }
            if ("POST".equals(method)) {
                params.putAll(parseParams(readBody(exchange.getRequestBody())));
            }
            if (pay.handle(exchange, path, method, params)) {
                return;
            }
            if (netcraft.handle(exchange, path, params)) {
                return;
            }
            if (gameServer != null && gameServer.miniGames.handle(exchange, path, params)) {
                return;
            }

            JsonObject answer;
            if (path.equals("/user/visitor") && method.equals("POST")) {
                answer = visitorLogin(params);
            } else if (path.equals("/user/login") && method.equals("POST")) {
                answer = udbLogin(params);
            } else if (path.equals("/user/imToken") && method.equals("POST")) {
                answer = imToken(params);
            } else if (path.equals("/user/info") && method.equals("GET")) {
                answer = userInfo(params);
            } else if (path.equals("/user/update") && method.equals("POST")) {
                answer = updateUser(params);
            } else if (path.equals("/announcement") && method.equals("GET")) {
                answer = announcement();
            } else if (path.startsWith("/server/owner/")) {
                answer = owners.handle(path, method, params);
            } else if (path.startsWith("/report/")) {
                answer = reports.handle(path, method, params);
            } else if (path.equals("/game/list") && method.equals("GET") && gameServer != null) {
                answer = gameServer.httpGameList(params);
            } else if (path.equals("/ipinfo") && method.equals("GET")) {
                answer = ipInfo.ipInfo(exchange);
            } else if (path.equals("/city") && method.equals("GET")) {
                answer = ipInfo.city(exchange);
            } else if (method.equals("GET") && gameVersions.handle(exchange, path)) {
                return;
            } else if (method.equals("GET") && mcResources.handle(exchange, path, params)) {
                return;
            } else if (method.equals("GET") && gamePortal.handle(exchange, path, params)) {
                return;
            } else {
                send(exchange, 404, "{\"code\":404}");
                return;
            }
            send(exchange, 200, gson.toJson(answer));
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(exchange, 500, "{\"code\":500}");
        }
    }

    private synchronized JsonObject visitorLogin(Map<String, String> params) {
        Long visitorId = parseLong(params.get("visitorId"));
        if (visitorId == null) {
            return error(400, "visitorId is not a number");
        }
        // A visitor id from an earlier login keeps its account; one this server has not seen yet
        // (a device that logged in before a restart) gets an account under that id. Anything
        // below the visitor range asks for a new visitor.
        Account account;
        if (visitorId > VISITOR_ID_BASE) {
            account = accounts.get(visitorId);
            if (account == null) {
                account = new Account(visitorId);
                accounts.put(visitorId, account);
                lastVisitorId = Math.max(lastVisitorId, visitorId);
            }
        } else {
            account = new Account(++lastVisitorId);
            accounts.put(account.uid, account);
        }
        return loginAnswer(account);
    }

    /**
     * Logs in the UDB account that a UDB login proved with its access token. The lobby account
     * has the UDB id as its uid (UDB ids are below the visitor range) and is made on the first
     * login, named after the UDB account.
     */
    private synchronized JsonObject udbLogin(Map<String, String> params) {
        Long yyuid = parseLong(params.get("yyuid"));
        if (yyuid == null || udbServer == null || !udbServer.isValidToken(yyuid, params.get("token"))) {
            return error(401, "UDB登录无效");
        }
        Account account = accounts.get(yyuid);
        if (account == null) {
            account = new Account(yyuid);
            account.nickName = udbServer.accountName(yyuid);
            accounts.put(yyuid, account);
        }
        return loginAnswer(account);
    }

    private JsonObject loginAnswer(Account account) {
        // Each login replaces the account's token.
        account.token = newToken();
        if (gameServer != null) {
            gameServer.registerUser(account.uid, account.token, account.nickName, account.avatarUrl);
        }

        JsonObject answer = new JsonObject();
        answer.addProperty("code", 200);
        answer.addProperty("uid", account.uid);
        answer.addProperty("token", account.token);
        answer.addProperty("activate", 1);
        JsonArray servers = new JsonArray();
        if (gameHost != null) {
            JsonObject server = new JsonObject();
            server.addProperty("ip", gameHost);
            server.addProperty("port", gamePort);
            servers.add(server);
        }
        answer.add("gameServers", servers);
        return answer;
    }

    private synchronized JsonObject imToken(Map<String, String> params) {
        Long uid = parseLong(params.get("uid"));
        if (uid == null || uid <= 0) {
            return error(400, "uid is missing");
        }
        // Users who logged in elsewhere are known here from their first IM token request.
        Account account = accounts.get(uid);
        if (account == null) {
            account = new Account(uid);
            accounts.put(uid, account);
        }
        if (params.containsKey("nickName")) {
            account.nickName = params.get("nickName");
        }
        if (params.containsKey("avatarUrl")) {
            account.avatarUrl = params.get("avatarUrl");
        }
        if (account.imToken == null) {
            account.imToken = newToken();
            ImServer.registerToken(account.imToken, String.valueOf(uid));
        }
        JsonObject answer = new JsonObject();
        answer.addProperty("code", 200);
        answer.addProperty("imtoken", account.imToken);
        return answer;
    }

    private synchronized JsonObject userInfo(Map<String, String> params) {
        Long uid = parseLong(params.get("uid"));
        Account account = uid == null ? null : accounts.get(uid);
        String token = params.get("token");
        if (account == null || account.token == null || !account.token.equals(token)) {
            return error(401, "请先登录");
        }
        JsonObject user = new JsonObject();
        user.addProperty("userId", account.uid);
        user.addProperty("nickName", account.nickName);
        user.addProperty("avatarUrl", account.avatarUrl);
        pay.describe(account.uid, user);
        JsonObject result = new JsonObject();
        result.add("userSimple", user);
        JsonObject answer = new JsonObject();
        answer.addProperty("code", 200);
        answer.add("result", result);
        return answer;
    }

    /**
     * Sets the nickname and avatar URL that later user/info answers, and that the game-logic server
     * shows to friends, carry. A parameter that is not sent keeps its value.
     */
    private synchronized JsonObject updateUser(Map<String, String> params) {
        Long uid = parseLong(params.get("uid"));
        Account account = uid == null ? null : accounts.get(uid);
        String token = params.get("token");
        if (account == null || account.token == null || !account.token.equals(token)) {
            return error(401, "请先登录");
        }
        if (params.containsKey("nickName")) {
            account.nickName = params.get("nickName");
        }
        if (params.containsKey("avatarUrl")) {
            account.avatarUrl = params.get("avatarUrl");
        }
        if (gameServer != null) {
            gameServer.registerUser(account.uid, account.token, account.nickName, account.avatarUrl);
            if (params.containsKey("sex")) {
                gameServer.setSex(account.uid, Integer.parseInt(params.get("sex")));
            }
        }
        JsonObject answer = new JsonObject();
        answer.addProperty("code", 200);
        return answer;
    }

    /**
     * Makes an account known, logged in with the given token, as the account service does for a
     * user who logs in with an account (the game-logic server learns it too).
     */
    public synchronized void registerUser(long uid, String token, String nickName, String avatarUrl) {
        Account account = accounts.get(uid);
        if (account == null) {
            account = new Account(uid);
            accounts.put(uid, account);
        }
        account.token = token;
        account.nickName = nickName == null ? "" : nickName;
        account.avatarUrl = avatarUrl == null ? "" : avatarUrl;
        if (gameServer != null) {
            gameServer.registerUser(uid, token, account.nickName, account.avatarUrl);
        }
    }

    /** The avatar an upload gave the user (AvatarRoutes). */
    synchronized void setAvatar(long uid, String url) {
        Account account = accounts.get(uid);
        account.avatarUrl = url;
        if (gameServer != null) {
            gameServer.registerUser(uid, account.token, account.nickName, url);
        }
    }

    /** The overlay's routes (see OverlayHttpRoutes), whose store and accounts tests set up. */
    public OverlayHttpRoutes overlay() {
        return overlay;
    }

    /** The uid whose latest login gave this token, or null. */
    synchronized Long uidOfToken(String token) {
        for (Account account : accounts.values()) {
            if (token != null && token.equals(account.token)) {
                return account.uid;
            }
        }
        return null;
    }

    private synchronized JsonObject announcement() {
        JsonObject answer = new JsonObject();
        answer.addProperty("code", 200);
        if (announcement != null) {
            JsonObject data = new JsonObject();
            data.addProperty("id", announcement.id);
            data.addProperty("msg", announcement.msg);
            data.addProperty("version", announcement.version);
            answer.add("data", data);
        }
        return answer;
    }

    private static JsonObject error(int code, String msg) {
        JsonObject answer = new JsonObject();
        answer.addProperty("code", code);
        answer.addProperty("msg", msg);
        return answer;
    }

    private String newToken() {
        byte[] bytes = new byte[16];
        random.nextBytes(bytes);
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            sb.append(String.format("%02x", b & 0xff));
        }
        return sb.toString();
    }

    private static Long parseLong(String value) {
        if (value == null) {
            return null;
        }
        try {
            return Long.parseLong(value.trim());
        } catch (NumberFormatException e) {
            return null;
        }
    }

    private static Map<String, String> parseParams(String raw) throws UnsupportedEncodingException {
        Map<String, String> params = new HashMap<>();
        if (raw == null || raw.isEmpty()) {
            return params;
        }
        for (String pair : raw.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            params.put(URLDecoder.decode(key, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
        }
        return params;
    }

    private static String readBody(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        for (int n = in.read(buf); n > 0; n = in.read(buf)) {
            out.write(buf, 0, n);
        }
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }

    static void send(HttpExchange exchange, int status, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        OutputStream out = exchange.getResponseBody();
        out.write(bytes);
        out.close();
    }
}
