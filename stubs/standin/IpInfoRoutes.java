/*
 * Stand-in for the IP-info route of the app's HTTP API (see ApiServer, which hands the path here;
 * IpInfoClient calls it for the speed test's result):
 *
 *   GET /ipinfo   -> {ip, region, provider}
 *   GET /city     -> {code 0, data {city, region}} (CityApi: the tribe's city); code 1 when unknown
 *
 * ip is the address the request came from; region and provider are those the operators set for
 * that address, or "" when none is set. The city of an address is its region.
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

    synchronized JsonObject city(HttpExchange exchange) {
        String[] location = locations.get(exchange.getRemoteAddress().getAddress().getHostAddress());
        JsonObject answer = new JsonObject();
        answer.addProperty("code", location == null || location[0].isEmpty() ? 1 : 0);
        JsonObject data = new JsonObject();
        data.addProperty("city", location == null ? "" : location[0]);
        data.addProperty("region", location == null ? "" : location[0]);
        answer.add("data", data);
        return answer;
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
