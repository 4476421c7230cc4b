/*
 * Stand-in for the map and skin catalogue of the app's HTTP API (see ApiServer, which hands these
 * paths here; McResourceApi in com.duowan.mconline.core.retrofit calls them) and for the mirror
 * that serves the MC tools app's package. It keeps what the operators publish: resources (maps
 * are base type 1, skins 2) with their category, game versions, description and author, and the
 * tools app's package, whose downloads it counts.
 *
 *   GET /mcresource/config              -> {Share:{Title, Description, BoxUrl, Image},
 *                                           versionsCount:[{baseTypeId, versionsCount}]}: BoxUrl is
 *                                           the tools app's package on this server; a type's count
 *                                           is how many game versions its resources name
 *   GET /mcresource/list?baseTypeId=N   -> {allData:[{timestamp:"yyyy-MM-dd", dataItems:[resource...]}]},
 *                                           by publishing day, newest first
 *   GET /mcresource/detail?id=N         -> {result:{resources:resource}}; 404 for an unknown id
 *   GET /mcresource/files/mctools.apk   -> the tools app's package (404 before it is published)
 *
 * A resource is {id, title, briefDesc, description, baseTypeId, ext1, coverImage, mcType:{typeName},
 * ratingScore, statDl:{totalCount}, statStore:{totalCount}, versions:[{attributeId, attributeName,
 * baseTypeId}], userSimple:{nickName, avatarUrl null} (when it has an author)}; a detail also has its
 * gallery, resourcesImages:[] (no pictures are kept).
 */
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

final class McResourceRoutes {

    static final String TOOLS_APK = "mctools.apk";

    private static final class Resource {
        final int id;
        final int baseTypeId;
        final String title;
        final String description;
        final String typeName;
        final String author;
        final List<String> versions;
        final LocalDate day = LocalDate.now();

        Resource(int id, int baseTypeId, String title, String description, String typeName, String author,
                 List<String> versions) {
            this.id = id;
            this.baseTypeId = baseTypeId;
            this.title = title;
            this.description = description;
            this.typeName = typeName;
            this.author = author;
            this.versions = versions;
        }
    }

    private final Map<Integer, Resource> resources = new LinkedHashMap<>();
    /** Every game version a resource names, in the order they first came, for their ids. */
    private final List<String> versionNames = new ArrayList<>();
    private int lastId;
    private byte[] toolsApk;
    private int toolsDownloads;

    synchronized int publish(int baseTypeId, String title, String description, String typeName, String author,
                             String... versions) {
        for (String v : versions) {
            if (!versionNames.contains(v)) {
                versionNames.add(v);
            }
        }
        Resource r = new Resource(++lastId, baseTypeId, title, description, typeName, author, Arrays.asList(versions));
        resources.put(r.id, r);
        return r.id;
    }

    synchronized void publishToolsApp(byte[] apk) {
        toolsApk = apk;
    }

    synchronized int toolsDownloads() {
        return toolsDownloads;
    }

    /** Answers the request when the path is one of these routes; false leaves it to the caller. */
    boolean handle(HttpExchange exchange, String path, Map<String, String> params) throws IOException {
        if (path.equals("/mcresource/config")) {
            sendJson(exchange, 200, config("http://" + exchange.getRequestHeaders().getFirst("Host")));
        } else if (path.equals("/mcresource/list")) {
            sendJson(exchange, 200, list(number(params.get("baseTypeId"))));
        } else if (path.equals("/mcresource/detail")) {
            JsonObject resource = detail(number(params.get("id")));
            if (resource != null) {
                resource.add("resourcesImages", new JsonArray());
            }
            if (resource == null) {
                sendJson(exchange, 404, new JsonObject());
            } else {
                JsonObject result = new JsonObject();
                result.add("resources", resource);
                JsonObject answer = new JsonObject();
                answer.add("result", result);
                sendJson(exchange, 200, answer);
            }
        } else if (path.equals("/mcresource/files/" + TOOLS_APK)) {
            servePackage(exchange);
        } else {
            return false;
        }
        return true;
    }

    /**
     * Sends the tools app's package, or the part that a "Range: bytes=first-[last]" header asks for
     * (206). A download is counted when the package, or its part up to the end, is sent.
     */
    private void servePackage(HttpExchange exchange) throws IOException {
        byte[] apk;
        synchronized (this) {
            apk = toolsApk;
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
                toolsDownloads++;
            }
        }
        if (range != null) {
            exchange.getResponseHeaders().set("Content-Range", "bytes " + first + "-" + last + "/" + apk.length);
        }
        send(exchange, range == null ? 200 : 206, "application/vnd.android.package-archive",
                Arrays.copyOfRange(apk, first, last + 1));
    }

    private synchronized JsonObject config(String base) {
        JsonObject share = new JsonObject();
        share.addProperty("Title", "MC tools");
        share.addProperty("Description", "Maps and skins for the game");
        share.addProperty("BoxUrl", base + "/mcresource/files/" + TOOLS_APK);
        share.addProperty("Image", "");
        JsonArray counts = new JsonArray();
        for (int type = 1; type <= 2; type++) {
            Set<String> named = new LinkedHashSet<>();
            for (Resource r : resources.values()) {
                if (r.baseTypeId == type) {
                    named.addAll(r.versions);
                }
            }
            JsonObject count = new JsonObject();
            count.addProperty("baseTypeId", type);
            count.addProperty("versionsCount", named.size());
            counts.add(count);
        }
        JsonObject config = new JsonObject();
        config.add("Share", share);
        config.add("versionsCount", counts);
        return config;
    }

    private synchronized JsonObject list(long baseTypeId) {
        Map<LocalDate, JsonArray> days = new LinkedHashMap<>();
        List<Resource> newestFirst = new ArrayList<>(resources.values());
        java.util.Collections.reverse(newestFirst);
        for (Resource r : newestFirst) {
            if (r.baseTypeId == baseTypeId) {
                days.computeIfAbsent(r.day, d -> new JsonArray()).add(json(r));
            }
        }
        JsonArray all = new JsonArray();
        for (Map.Entry<LocalDate, JsonArray> day : days.entrySet()) {
            JsonObject data = new JsonObject();
            data.addProperty("timestamp", day.getKey().toString());
            data.add("dataItems", day.getValue());
            all.add(data);
        }
        JsonObject answer = new JsonObject();
        answer.add("allData", all);
        return answer;
    }

    private synchronized JsonObject detail(long id) {
        Resource r = resources.get((int) id);
        return r == null ? null : json(r);
    }

    private JsonObject json(Resource r) {
        JsonObject o = new JsonObject();
        o.addProperty("id", r.id);
        o.addProperty("title", r.title);
        o.addProperty("briefDesc", r.description.split("\r\n")[0]);
        o.addProperty("description", r.description);
        o.addProperty("baseTypeId", r.baseTypeId);
        o.addProperty("ext1", "0");
        o.addProperty("coverImage", "");
        o.addProperty("ratingScore", 0);
        JsonObject type = new JsonObject();
        type.addProperty("typeName", r.typeName);
        o.add("mcType", type);
        JsonObject none = new JsonObject();
        none.addProperty("totalCount", 0);
        o.add("statDl", none);
        o.add("statStore", none);
        JsonArray versions = new JsonArray();
        for (String v : r.versions) {
            JsonObject version = new JsonObject();
            version.addProperty("attributeId", versionNames.indexOf(v) + 1);
            version.addProperty("attributeName", v);
            version.addProperty("baseTypeId", r.baseTypeId);
            versions.add(version);
        }
        o.add("versions", versions);
        if (r.author != null) {
            JsonObject author = new JsonObject();
            author.addProperty("nickName", r.author);
            author.add("avatarUrl", JsonNull.INSTANCE);
            o.add("userSimple", author);
        }
        return o;
    }

    private static long number(String value) {
        try {
            return value == null ? 0 : Long.parseLong(value.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static void sendJson(HttpExchange exchange, int status, JsonObject body) throws IOException {
        send(exchange, status, "application/json; charset=utf-8", body.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }
}
