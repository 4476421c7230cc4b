/*
 * Stand-in for the IP-info route of the app's HTTP API (see ApiServer, which hands the path here;
 * IpInfoClient calls it for the speed test's result):
 *
 *   GET /ipinfo   -> {ip, region, provider}
 *
 * ip is the address the request came from; region and provider are those the operators set for
 * that address, or "" when none is set.
 */
package standin;

import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;

import java.util.HashMap;
import java.util.Map;

final class IpInfoRoutes {

    private final Map<String, String[]> locations = new HashMap<>();

    /** Sets where an address is and which provider serves it. */
    synchronized void setLocation(String ip, String region, String provider) {
        locations.put(ip, new String[]{region, provider});
    }

    synchronized JsonObject ipInfo(HttpExchange exchange) {
        String ip = exchange.getRemoteAddress().getAddress().getHostAddress();
        String[] location = locations.getOrDefault(ip, new String[]{"", ""});
        JsonObject answer = new JsonObject();
        answer.addProperty("ip", ip);
        answer.addProperty("region", location[0]);
        answer.addProperty("provider", location[1]);
        return answer;
    }
}
