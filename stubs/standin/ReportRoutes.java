/*
 * Stand-in for the report routes of the app's HTTP API (see ApiServer, which hands every path
 * under /report/ here; ReportRequests in com.duowan.mconline.core.report.api calls them). It keeps
 * the reports it is sent: who reported whom, why and on which day. A user may file 3 reports a
 * day and report each player once.
 *
 *   POST /report/submit         form token, content, targetId -> {code, msg, data:{left}}
 *   GET  /report/restCount      query uid                     -> {code, data:{left}}
 *   GET  /report/check          query uid, targetId           -> {code, data:{checked}}
 *   GET  /report/beReportCount  query targetId                -> {code, data:{total}}
 *
 * code: 200 done, 400 bad input, 401 unknown token, 403 no reports left today, 404 no such route,
 * 409 this player was reported already.
 */
package standin;

import com.google.gson.JsonObject;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

final class ReportRoutes {

    static final int REPORTS_PER_DAY = 3;

    private static final class Filed {
        final long reporter;
        final long target;
        final String content;
        final LocalDate day;

        Filed(long reporter, long target, String content, LocalDate day) {
            this.reporter = reporter;
            this.target = target;
            this.content = content;
            this.day = day;
        }
    }

    private final ApiServer server;
    private final List<Filed> reports = new ArrayList<Filed>();

    ReportRoutes(ApiServer server) {
        this.server = server;
    }

    synchronized JsonObject handle(String path, String method, Map<String, String> params) {
        switch (method + " " + path) {
            case "POST /report/submit":
                return submit(server.uidOfToken(params.get("token")), number(params.get("targetId")), params.get("content"));
            case "GET /report/restCount":
                return data("left", left(number(params.get("uid"))));
            case "GET /report/check":
                return data("checked", reported(number(params.get("uid")), number(params.get("targetId"))));
            case "GET /report/beReportCount":
                long target = number(params.get("targetId"));
                int total = 0;
                for (Filed r : reports) {
                    if (r.target == target) {
                        total++;
                    }
                }
                return data("total", total);
            default:
                return code(404, "no such route");
        }
    }

    private JsonObject submit(Long reporter, long target, String content) {
        if (reporter == null) {
            return code(401, "请先登录");
        }
        if (target <= 0 || target == reporter || content == null || content.trim().isEmpty()) {
            return code(400, "举报无效");
        }
        if (left(reporter) <= 0) {
            return code(403, "今天的举报次数已用完");
        }
        if (reported(reporter, target)) {
            return code(409, "已经举报过了");
        }
        reports.add(new Filed(reporter, target, content, LocalDate.now()));
        return data("left", left(reporter));
    }

    private int left(long reporter) {
        int today = 0;
        for (Filed r : reports) {
            if (r.reporter == reporter && r.day.equals(LocalDate.now())) {
                today++;
            }
        }
        return Math.max(0, REPORTS_PER_DAY - today);
    }

    private boolean reported(long reporter, long target) {
        for (Filed r : reports) {
            if (r.reporter == reporter && r.target == target) {
                return true;
            }
        }
        return false;
    }

    private static JsonObject data(String key, Object value) {
        JsonObject data = new JsonObject();
        if (value instanceof Boolean) {
            data.addProperty(key, (Boolean) value);
        } else {
            data.addProperty(key, (Number) value);
        }
        JsonObject o = code(200, "ok");
        o.add("data", data);
        return o;
    }

    private static JsonObject code(int code, String msg) {
        JsonObject o = new JsonObject();
        o.addProperty("code", code);
        o.addProperty("msg", msg);
        return o;
    }

    private static long number(String value) {
        try {
            return value == null ? 0 : Long.parseLong(value.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
