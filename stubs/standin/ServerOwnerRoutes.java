/*
 * Stand-in for the server-owner routes of the app's HTTP API (see ApiServer, which hands every
 * path under /server/owner/ here; the Retrofit clients RetrofitApi, CertificationApi,
 * MasterAuthApi, ServerManageApi, ServerModifyApi and UndoServerModifyApi of
 * com.duowan.mconline.core.retrofit call them). It keeps what owners send: their certification
 * and their servers' applications and changes. What the operators decide (certify an owner,
 * approve an application or a change) is a call of a run or a test: approveCertification,
 * approveApplication (the server then goes on the game-logic server's online list), approveChange,
 * refuseChange.
 *
 *   GET  /server/owner/info           uid | token -> {code, message, data:{auth, applylimit, servers}}
 *   GET  /server/owner/certification  token -> {code, data:{host, port, description, contract, imgUrl}}
 *   POST /server/owner/certify        token, host, port, authType, description, contract, nickName, imgUrl
 *   POST /server/owner/apply          token and the server's form -> the application waits for review
 *   POST /server/owner/modify         token, serverId and the form -> the change waits for review
 *   POST /server/owner/undo           token, serverId -> {code, msg, data: the server as it stands}
 *
 * auth: -2 never applied, -1 refused, 0 under review, 1 certified, 2 forbidden. code: 200 done,
 * 401 bad token or unknown user, 404 no such route or server, 501 not allowed now (msg says why).
 */
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class ServerOwnerRoutes {

    static final int APPLY_LIMIT = 3;

    private static final class Owner {
        int auth = -2;
        final Map<String, String> certification = new HashMap<String, String>();
        final List<Application> servers = new ArrayList<Application>();
    }

    private static final class Application {
        final int applyId;
        final long owner;
        int serverId;
        Map<String, String> form;
        Map<String, String> pending;
        /** -1 the last change was refused, 0 under review, 1 as approved. */
        int modifyStatus = 0;
        String reason = "";

        Application(int applyId, long owner, Map<String, String> form) {
            this.applyId = applyId;
            this.owner = owner;
            this.form = form;
        }
    }

    private static final String[] FORM_FIELDS = {"name", "host", "port", "maxPlayer", "gameVer", "description",
            "tagIds", "snapshots", "showIpPort", "oneKeyJoin", "author", "contract", "qq"};

    private final ApiServer server;
    private final Map<Long, Owner> owners = new HashMap<Long, Owner>();
    private final Map<Integer, Application> applications = new HashMap<Integer, Application>();
    private int nextApplyId = 1;

    ServerOwnerRoutes(ApiServer server) {
        this.server = server;
    }

    /** The operators certify the owner (auth 1). */
    public synchronized void approveCertification(long uid) {
        owner(uid).auth = 1;
    }

    /** The operators refuse the owner's certification (auth -1). */
    public synchronized void refuseCertification(long uid) {
        owner(uid).auth = -1;
    }

    /** The id of the owner's latest application, 0 when none. */
    public synchronized int latestApplication(long uid) {
        List<Application> mine = owner(uid).servers;
        return mine.isEmpty() ? 0 : mine.get(mine.size() - 1).applyId;
    }

    /** The operators approve an application: the server goes on that online list. Returns its id. */
    public synchronized int approveApplication(int applyId, ServerRoutes onlineServers) {
        Application a = applications.get(applyId);
        a.serverId = onlineServers.registerOwned(a.owner, a.form, 0);
        a.modifyStatus = 1;
        return a.serverId;
    }

    /** The operators approve the change under review of a server, which the online list then shows. */
    public synchronized void approveChange(int serverId, ServerRoutes onlineServers) {
        Application a = byServer(serverId);
        a.form = a.pending;
        a.pending = null;
        a.modifyStatus = 1;
        onlineServers.registerOwned(a.owner, a.form, serverId);
    }

    public synchronized void refuseChange(int serverId, String reason) {
        Application a = byServer(serverId);
        a.pending = null;
        a.modifyStatus = -1;
        a.reason = reason;
    }

    synchronized JsonObject handle(String path, String method, Map<String, String> params) {
        String route = method + " " + path;
        Long uid = params.containsKey("token") ? server.uidOfToken(params.get("token")) : number(params.get("uid"));
        if (uid == null) {
            return code(401, "请先登录");
        }
        Owner owner = owner(uid);
        switch (route) {
            case "GET /server/owner/info":
                return info(owner);
            case "GET /server/owner/certification":
                JsonObject cert = new JsonObject();
                for (Map.Entry<String, String> e : owner.certification.entrySet()) {
                    cert.addProperty(e.getKey(), e.getValue());
                }
                JsonObject o = code(200, "ok");
                o.add("data", cert);
                return o;
            case "POST /server/owner/certify":
                return certify(owner, params);
            case "POST /server/owner/apply":
                return apply(uid, owner, params);
            case "POST /server/owner/modify":
                return modify(owner, params);
            case "POST /server/owner/undo":
                return undo(owner, params);
            default:
                return code(404, "no such route");
        }
    }

    private JsonObject info(Owner owner) {
        JsonObject data = new JsonObject();
        data.addProperty("auth", owner.auth);
        data.addProperty("applylimit", APPLY_LIMIT);
        JsonArray list = new JsonArray();
        for (Application a : owner.servers) {
            list.add(entity(a));
        }
        data.add("servers", list);
        JsonObject o = code(200, "ok");
        o.add("data", data);
        return o;
    }

    private JsonObject certify(Owner owner, Map<String, String> params) {
        if (owner.auth == 0 || owner.auth == 1 || owner.auth == 2) {
            return code(501, owner.auth == 0 ? "你的认证正在审核中" : "你不能再次申请");
        }
        if (empty(params.get("host")) || empty(params.get("imgUrl"))) {
            return code(400, "请填写服务器地址并添加图片");
        }
        for (String key : new String[]{"host", "port", "description", "contract", "imgUrl"}) {
            owner.certification.put(key, params.get(key));
        }
        owner.auth = 0;
        return code(200, "已提交审核");
    }

    private JsonObject apply(long uid, Owner owner, Map<String, String> params) {
        if (owner.auth != 1) {
            return code(501, "请先认证服主");
        }
        if (owner.servers.size() >= APPLY_LIMIT) {
            return code(501, "不能再申请更多服务器");
        }
        Map<String, String> form = form(params);
        if (empty(form.get("name")) || empty(form.get("host"))) {
            return code(400, "请填写名称和地址");
        }
        Application a = new Application(nextApplyId++, uid, form);
        owner.servers.add(a);
        applications.put(a.applyId, a);
        return code(200, "已提交审核");
    }

    private JsonObject modify(Owner owner, Map<String, String> params) {
        Application a = mine(owner, number(params.get("serverId")));
        if (a == null) {
            return code(404, "服务器不存在");
        }
        if (a.modifyStatus == 0) {
            return code(501, "修改正在审核中");
        }
        a.pending = form(params);
        a.modifyStatus = 0;
        return code(200, "已提交审核");
    }

    private JsonObject undo(Owner owner, Map<String, String> params) {
        Application a = mine(owner, number(params.get("serverId")));
        if (a == null) {
            return code(404, "服务器不存在");
        }
        JsonObject o;
        if (a.modifyStatus != 0) {
            o = code(501, "没有正在审核的修改");
        } else {
            a.pending = null;
            a.modifyStatus = 1;
            o = code(200, "已撤回");
        }
        o.add("data", entity(a));
        return o;
    }

    private static JsonObject entity(Application a) {
        Map<String, String> shown = a.pending != null ? a.pending : a.form;
        JsonObject o = new JsonObject();
        o.addProperty("applyId", a.applyId);
        o.addProperty("serverId", a.serverId);
        o.addProperty("name", shown.get("name"));
        o.addProperty("host", shown.get("host"));
        o.addProperty("port", toInt(shown.get("port")));
        o.addProperty("maxPlayerCnt", toInt(shown.get("maxPlayer")));
        for (String key : new String[]{"gameVer", "tagIds", "description", "author", "contract", "qq", "snapshots"}) {
            o.addProperty(key, shown.get(key));
        }
        o.addProperty("modifyStatus", a.modifyStatus);
        o.addProperty("canSeverUpdate", 0);
        o.addProperty("reason", a.reason);
        return o;
    }

    private Application mine(Owner owner, Long serverId) {
        for (Application a : owner.servers) {
            if (serverId != null && a.serverId != 0 && a.serverId == serverId) {
                return a;
            }
        }
        return null;
    }

    private Application byServer(int serverId) {
        for (Application a : applications.values()) {
            if (a.serverId == serverId) {
                return a;
            }
        }
        throw new IllegalArgumentException("no server " + serverId);
    }

    private Owner owner(long uid) {
        Owner o = owners.get(uid);
        if (o == null) {
            o = new Owner();
            owners.put(uid, o);
        }
        return o;
    }

    private static Map<String, String> form(Map<String, String> params) {
        Map<String, String> form = new HashMap<String, String>();
        for (String key : FORM_FIELDS) {
            form.put(key, params.get(key) == null ? "" : params.get(key));
        }
        return form;
    }

    private static boolean empty(String s) {
        return s == null || s.trim().isEmpty();
    }

    private static int toInt(String s) {
        Long n = number(s);
        return n == null ? 0 : n.intValue();
    }

    private static Long number(String s) {
        try {
            return s == null ? null : Long.valueOf(s.trim());
        } catch (NumberFormatException e) {
            return null;
        }
    }

    private static JsonObject code(int code, String msg) {
        JsonObject o = new JsonObject();
        o.addProperty("code", code);
        o.addProperty("msg", msg);
        o.addProperty("message", msg);
        return o;
    }
}
