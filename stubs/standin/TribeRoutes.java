/*
 * Part of the stand-in for the game-logic server (see GameLogicServer): the tribe handler, as
 * serverapi.TribeApi, TribeServerApi and ServerApi call it. Everything comes from the requests:
 * tribes from createTribe, members from applications and invitations answered, roles from
 * setMemberIdentity, notices from what the members do. Each tribe is also a group of the IM
 * stand-in (ImServer), whose members follow the tribe's.
 *
 *   getCreateTribeInfo               -> leftDay 0, createdNum, maxCreateNum (MAX_VIP for VIP, else 1)
 *   createTribe name, icon, description, typeIds, tagIds, city -> group (403 no tribe left)
 *   getTribeBaseInfo tribeId          -> group, bindServer null ; getTribeMembers tribeId -> data
 *   getMyTribes                       -> data (the user's tribes) ; searchTribes keyword, offset -> numFound, tribes
 *   applyJoinTribe tribeId, nickName, avatarUrl: a notice (type 1) to the owner and managers
 *   inviteFriends tribeId, boxIds, nickName, avatarUrl: a notice (type 2) to each one invited
 *   handleNotice id, accept 1|0       : an application (by the owner or a manager) or an invitation
 *                                       (by the one invited); accepted, the user joins; the applicant
 *                                       is told (type 3, status 1 joined, 2 refused)
 *   removeMember tribeId, boxId       : owner: anyone but the owner; manager: plain members; notice type 4
 *   setMemberIdentity tribeId, boxId, identity 0 makes a manager, 1 a plain member again (owner only)
 *   modifyTribe tribeId, name, icon, description, typeIds, tagIds, city (owner or manager)
 *   quitTribe tribeId (not the owner) ; dismissTribe tribeId (owner): notice type 5 to the members
 *   getTribeNotices                   -> data (the user's notices, newest first)
 *   reportTribe tribeId, reason, detail: kept (reports())
 * Identities: 0 owner, 1 member, 2 manager. Each notice is pushed to its receiver as
 * onTribeNotice {data: notice}. 404: no such tribe or notice; 403: not allowed.
 */
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.function.LongPredicate;

public class TribeRoutes {

    static final int MAX_VIP = 5;
    static final int MAX_PLAIN = 1;

    private static final class Tribe {
        final long id;
        final long owner;
        String name;
        String icon;
        String description;
        String typeIds;
        String tagIds;
        String city;
        short status;
        final Map<Long, Integer> members = new LinkedHashMap<Long, Integer>();

        Tribe(long id, long owner) {
            this.id = id;
            this.owner = owner;
        }
    }

    private final GameLogicServer server;
    private final Map<Long, Tribe> tribes = new LinkedHashMap<Long, Tribe>();
    private final List<JsonObject> notices = new ArrayList<JsonObject>();
    private final List<String> reports = new ArrayList<String>();
    private long nextId = 80001;
    private int nextNotice = 1;
    /** Whether an account is a VIP; the pay service (ApiServer) answers it. */
    public LongPredicate vip = uid -> false;

    TribeRoutes(GameLogicServer server) {
        this.server = server;
    }

    /** The reports sent, "tribeId:reason:detail" each. */
    public synchronized List<String> reports() {
        return new ArrayList<String>(reports);
    }

    /** A member's identity in the tribe, -1 when not a member (or no such tribe). */
    public synchronized int identityOf(long tribeId, long uid) {
        Tribe t = tribes.get(tribeId);
        Integer identity = t == null ? null : t.members.get(uid);
        return identity == null ? -1 : identity;
    }

    synchronized JsonObject route(long uid, String route, JsonObject b) {
        if (uid == 0) {
            return GameLogicServer.code(401, "请先登录");
        }
        switch (route) {
            case "tribe.tribeHandler.getCreateTribeInfo":
                JsonObject info = GameLogicServer.code(200, null);
                info.addProperty("leftDay", 0);
                info.addProperty("createdNum", owned(uid));
                info.addProperty("maxCreateNum", vip.test(uid) ? MAX_VIP : MAX_PLAIN);
                return info;
            case "tribe.tribeHandler.createTribe":
                return create(uid, b);
            case "tribe.tribeHandler.getMyTribes":
                JsonArray mine = new JsonArray();
                for (Tribe t : tribes.values()) {
                    if (t.members.containsKey(uid)) {
                        mine.add(group(t));
                    }
                }
                return withData(mine);
            case "tribe.tribeHandler.searchTribes":
                return search(str(b, "keyword"), GameLogicServer.num(b, "offset"));
            case "tribe.tribeHandler.getTribeNotices":
                JsonArray data = new JsonArray();
                for (int i = notices.size() - 1; i >= 0; i--) {
                    if (notices.get(i).get("toBoxId").getAsLong() == uid) {
                        data.add(notices.get(i));
                    }
                }
                return withData(data);
            case "tribe.tribeHandler.handleNotice":
                return handle(uid, GameLogicServer.num(b, "id"), GameLogicServer.num(b, "accept") == 1);
            default:
                break;
        }
        Tribe t = tribes.get(GameLogicServer.numLong(b, "tribeId"));
        if (t == null) {
            return GameLogicServer.code(404, "部落不存在");
        }
        Integer mine = t.members.get(uid);
        switch (route) {
            case "tribe.tribeHandler.getTribeBaseInfo":
                JsonObject base = GameLogicServer.code(200, null);
                base.add("group", group(t));
                return base;
            case "tribe.tribeHandler.getTribeMembers":
                JsonArray members = new JsonArray();
                for (Map.Entry<Long, Integer> m : t.members.entrySet()) {
                    members.add(member(m.getKey(), m.getValue()));
                }
                return withData(members);
            case "tribe.tribeHandler.reportTribe":
                reports.add(t.id + ":" + str(b, "reason") + ":" + str(b, "detail"));
                return GameLogicServer.code(200, null);
            case "tribe.tribeHandler.applyJoinTribe":
                if (mine != null) {
                    return GameLogicServer.code(409, "已经是该部落成员");
                }
                for (Map.Entry<Long, Integer> m : t.members.entrySet()) {
                    if (m.getValue() != 1) {
                        notice(1, uid, m.getKey(), t, account(uid).avatarUrl, nameOf(uid) + "申请加入部落");
                    }
                }
                return GameLogicServer.code(200, null);
            default:
                break;
        }
        if (mine == null) {
            return GameLogicServer.code(403, "不是该部落成员");
        }
        switch (route) {
            case "tribe.tribeHandler.inviteFriends":
                for (long friend : GameLogicServer.idsOf(b, "boxIds")) {
                    if (!t.members.containsKey(friend)) {
                        notice(2, uid, friend, t, t.icon, nameOf(uid) + "邀请你加入部落");
                    }
                }
                return GameLogicServer.code(200, null);
            case "tribe.tribeHandler.quitTribe":
                if (mine == 0) {
                    return GameLogicServer.code(403, "酋长不能退出部落，只能解散部落");
                }
                leave(t, uid);
                notice(6, uid, t.owner, t, account(uid).avatarUrl, nameOf(uid) + "退出了部落");
                return GameLogicServer.code(200, null);
            case "tribe.tribeHandler.removeMember":
                long boxId = GameLogicServer.numLong(b, "boxId");
                Integer other = t.members.get(boxId);
                if (other == null) {
                    return GameLogicServer.code(404, "不是该部落成员");
                }
                if (mine == 1 || other == 0 || (mine == 2 && other != 1)) {
                    return GameLogicServer.code(403, "无权移除该成员");
                }
                leave(t, boxId);
                notice(4, uid, boxId, t, t.icon, "你已被移出部落");
                return GameLogicServer.code(200, null);
            case "tribe.tribeHandler.modifyTribe":
                if (mine == 1) {
                    return GameLogicServer.code(403, "只有酋长或长老才能操作");
                }
                fill(t, b);
                return GameLogicServer.code(200, null);
            default:
                break;
        }
        if (mine != 0) {
            return GameLogicServer.code(403, "只有酋长才能操作");
        }
        switch (route) {
            case "tribe.tribeHandler.setMemberIdentity":
                long target = GameLogicServer.numLong(b, "boxId");
                Integer was = t.members.get(target);
                if (was == null || was == 0) {
                    return GameLogicServer.code(404, "成员不存在");
                }
                t.members.put(target, GameLogicServer.num(b, "identity") == 0 ? 2 : 1);
                return GameLogicServer.code(200, null);
            case "tribe.tribeHandler.dismissTribe":
                tribes.remove(t.id);
                for (long member : new ArrayList<Long>(t.members.keySet())) {
                    ImServer.leaveGroup(String.valueOf(t.id), String.valueOf(member));
                    if (member != uid) {
                        notice(5, uid, member, t, t.icon, "部落已解散");
                    }
                }
                return GameLogicServer.code(200, null);
            default:
                return GameLogicServer.code(500, "no handler for route " + route);
        }
    }

    private JsonObject create(long uid, JsonObject b) {
        if (owned(uid) >= (vip.test(uid) ? MAX_VIP : MAX_PLAIN)) {
            return GameLogicServer.code(403, "创建部落数量已达上限");
        }
        if (str(b, "name").trim().isEmpty()) {
            return GameLogicServer.code(400, "部落名称不能为空");
        }
        Tribe t = new Tribe(nextId++, uid);
        fill(t, b);
        tribes.put(t.id, t);
        join(t, uid, 0);
        JsonObject o = GameLogicServer.code(200, null);
        o.add("group", group(t));
        return o;
    }

    private JsonObject search(String keyword, int offset) {
        List<Tribe> found = new ArrayList<Tribe>();
        String key = keyword.trim().toLowerCase(Locale.ROOT);
        for (Tribe t : tribes.values()) {
            if (!key.isEmpty() && (t.name.toLowerCase(Locale.ROOT).contains(key) || String.valueOf(t.id).equals(key))) {
                found.add(t);
            }
        }
        JsonArray page = new JsonArray();
        for (int i = Math.max(0, offset); i < found.size() && i < offset + 10; i++) {
            page.add(group(found.get(i)));
        }
        JsonObject o = GameLogicServer.code(200, null);
        o.addProperty("numFound", found.size());
        o.add("tribes", page);
        return o;
    }

    private JsonObject handle(long uid, int id, boolean accept) {
        JsonObject n = null;
        for (JsonObject candidate : notices) {
            if (candidate.get("id").getAsString().equals(String.valueOf(id))) {
                n = candidate;
            }
        }
        if (n == null || n.get("toBoxId").getAsLong() != uid || (n.get("type").getAsInt() != 1 && n.get("type").getAsInt() != 2)) {
            return GameLogicServer.code(404, "通知不存在");
        }
        Tribe t = tribes.get(n.get("groupId").getAsLong());
        if (t == null) {
            return GameLogicServer.code(404, "部落不存在");
        }
        long applicant = n.get("fromBoxId").getAsLong();
        long joiner = n.get("type").getAsInt() == 1 ? applicant : uid;
        if (n.get("status").getAsInt() != 0 || t.members.containsKey(joiner)) {
            return GameLogicServer.code(409, "已经处理过了");
        }
        if (n.get("type").getAsInt() == 1) {
            Integer mine = t.members.get(uid);
            if (mine == null || mine == 1) {
                return GameLogicServer.code(403, "只有酋长或长老才能操作");
            }
        }
        // Every copy of an application (one to each manager) is settled at once.
        for (JsonObject other : notices) {
            if (other.get("type").getAsInt() == n.get("type").getAsInt() && other.get("groupId").getAsLong() == t.id
                    && other.get("fromBoxId").getAsLong() == applicant && other.get("status").getAsInt() == 0) {
                other.addProperty("status", accept ? 1 : 2);
                other.addProperty("operatorId", uid);
            }
        }
        if (accept) {
            join(t, joiner, 1);
        }
        if (n.get("type").getAsInt() == 1) {
            notice(3, accept ? 1 : 2, uid, applicant, t, t.icon, accept ? "你已加入部落" : "你的申请未通过");
        }
        return GameLogicServer.code(200, null);
    }

    private void fill(Tribe t, JsonObject b) {
        t.name = str(b, "name");
        t.icon = str(b, "icon");
        t.description = str(b, "description");
        t.typeIds = str(b, "typeIds");
        t.tagIds = str(b, "tagIds");
        t.city = str(b, "city");
    }

    private void join(Tribe t, long uid, int identity) {
        t.members.put(uid, identity);
        ImServer.joinGroup(String.valueOf(t.id), String.valueOf(uid));
    }

    private void leave(Tribe t, long uid) {
        t.members.remove(uid);
        ImServer.leaveGroup(String.valueOf(t.id), String.valueOf(uid));
    }

    private int owned(long uid) {
        int n = 0;
        for (Tribe t : tribes.values()) {
            n += t.owner == uid ? 1 : 0;
        }
        return n;
    }

    private JsonObject notice(int type, long from, long to, Tribe t, String imgUrl, String msg) {
        return notice(type, 0, from, to, t, imgUrl, msg);
    }

    private JsonObject notice(int type, int status, long from, long to, Tribe t, String imgUrl, String msg) {
        JsonObject n = new JsonObject();
        n.addProperty("id", String.valueOf(nextNotice++));
        n.addProperty("fromBoxId", from);
        n.addProperty("toBoxId", to);
        n.addProperty("groupId", t.id);
        n.addProperty("type", type);
        n.addProperty("status", status);
        n.addProperty("operatorId", 0);
        JsonObject push = new JsonObject();
        push.addProperty("imgUrl", imgUrl == null ? "" : imgUrl);
        push.addProperty("name", t.name);
        push.addProperty("msg", msg);
        n.addProperty("pushData", push.toString());
        notices.add(n);
        JsonObject body = new JsonObject();
        body.add("data", n);
        server.pushToUser(to, "onTribeNotice", body);
        return n;
    }

    private JsonObject group(Tribe t) {
        JsonObject o = new JsonObject();
        o.addProperty("id", t.id);
        o.addProperty("name", t.name);
        o.addProperty("icon", t.icon);
        o.addProperty("description", t.description);
        o.addProperty("ownerId", t.owner);
        o.addProperty("ownerName", nameOf(t.owner));
        o.addProperty("typeIds", t.typeIds);
        o.addProperty("tagIds", t.tagIds);
        o.addProperty("province", "");
        o.addProperty("city", t.city);
        o.addProperty("memberTotal", t.members.size());
        o.addProperty("status", t.status);
        o.addProperty("limitTotal", 500);
        o.addProperty("category", 0);
        return o;
    }

    private JsonObject member(long uid, int identity) {
        JsonObject o = new JsonObject();
        GameLogicServer.Account a = account(uid);
        o.addProperty("boxId", uid);
        o.addProperty("identity", identity);
        o.addProperty("nickName", a.nickName);
        o.addProperty("sex", a.sex);
        o.addProperty("avatarUrl", a.avatarUrl);
        o.addProperty("status", 0);
        return o;
    }

    private GameLogicServer.Account account(long uid) {
        GameLogicServer.Account a = server.accounts.get(uid);
        return a == null ? new GameLogicServer.Account(uid) : a;
    }

    private String nameOf(long uid) {
        return account(uid).nickName;
    }

    private static JsonObject withData(JsonArray data) {
        JsonObject o = GameLogicServer.code(200, null);
        o.add("data", data);
        o.addProperty("lastSyncTime", System.currentTimeMillis());
        return o;
    }

    private static String str(JsonObject b, String key) {
        JsonElement e = b.get(key);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }
}
