/*
 * Stand-in for the player search of the game-logic server (see GameLogicServer, which routes
 * relation.relationHandler.searchUser here; ApiClient.searchUser sends it). It searches the
 * accounts the server knows from logins and profile updates: a keyword of digits matches that box
 * id, and any keyword matches the nicknames that contain it, ignoring case.
 *
 *   {keyword, offset, size} -> {code, accounts:[{boxId, nickName, avatarUrl}], numFound, qtime}
 *
 * numFound counts every match; accounts holds the page from offset on (all of them when size is 0).
 */
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Locale;

final class PlayerSearch {

    private PlayerSearch() {
    }

    static JsonObject search(Collection<GameLogicServer.Account> accounts, JsonObject b) {
        long start = System.currentTimeMillis();
        String keyword = text(b, "keyword").trim();
        JsonObject o = new JsonObject();
        if (keyword.isEmpty()) {
            o.addProperty("code", 500);
            o.addProperty("desc", "请输入搜索关键词");
            return o;
        }
        String lower = keyword.toLowerCase(Locale.ROOT);
        List<GameLogicServer.Account> found = new ArrayList<GameLogicServer.Account>();
        for (GameLogicServer.Account a : accounts) {
            if (String.valueOf(a.uid).equals(keyword) || a.nickName.toLowerCase(Locale.ROOT).contains(lower)) {
                found.add(a);
            }
        }
        int from = Math.min(Math.max(0, (int) number(b, "offset")), found.size());
        int size = (int) number(b, "size");
        int to = size <= 0 ? found.size() : Math.min(from + size, found.size());
        JsonArray page = new JsonArray();
        for (GameLogicServer.Account a : found.subList(from, to)) {
            JsonObject account = new JsonObject();
            account.addProperty("boxId", a.uid);
            account.addProperty("nickName", a.nickName);
            account.addProperty("avatarUrl", a.avatarUrl);
            page.add(account);
        }
        o.addProperty("code", 200);
        o.add("accounts", page);
        o.addProperty("numFound", found.size());
        o.addProperty("qtime", System.currentTimeMillis() - start);
        return o;
    }

    private static String text(JsonObject b, String key) {
        JsonElement e = b.get(key);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    private static long number(JsonObject b, String key) {
        try {
            JsonElement e = b.get(key);
            return e == null || e.isJsonNull() ? 0 : e.getAsLong();
        } catch (RuntimeException ex) {
            return 0;
        }
    }
}
