/*
 * Cleans server pages before they are shown in score-grouped lists. prepare works in place: it
 * removes inactive servers and snaps each remaining score onto the grid the groups use.
 * filterExisting then keeps only the servers of a new page that are not already shown, so a page
 * is normally prepared first and filtered second.
 */
package com.duowan.mcbox.mconline.utils;

import com.duowan.mcbox.serverapi.netgen.bean.ServerSimpleInfo;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Prepares pages of servers for the lists that group them by score.
 */
public class ServerListUtils {

    /**
     * Drops the servers that are no longer valid and puts each score on the 0.1 steps from 0 to
     * 5 that the score groups use (4.26 becomes 4.3, a score above 5 counts as 5).
     */
    public static void prepare(List<ServerSimpleInfo> servers) {
        // Removal goes through the iterator so the list can shrink during the loop without a
        // ConcurrentModificationException.
        Iterator<ServerSimpleInfo> it = servers.iterator();
        while (it.hasNext()) {
            ServerSimpleInfo server = it.next();
            if (!server.isServerActive()) {
                it.remove();
            } else {
                // The score is clamped to 0–5, then rounded to tenths: 4.26 becomes 42.6, rounds
                // to 43, and ends as 4.3. A score of -1 becomes 0.
                server.score = Math.round(Math.max(0f, Math.min(5f, server.score)) * 10) / 10f;
            }
        }
    }

    /**
     * The servers of the page that the list does not hold yet (a server is known by its id).
     */
    public static List<ServerSimpleInfo> filterExisting(List<ServerSimpleInfo> page, List<ServerSimpleInfo> shown) {
        List<ServerSimpleInfo> fresh = new ArrayList<>();
        for (ServerSimpleInfo server : page) {
            // Matching uses ServerSimpleInfo's equals. Checking fresh as well drops repeats within
            // the same page, keeping the first occurrence.
            if (!shown.contains(server) && !fresh.contains(server)) {
                fresh.add(server);
            }
        }
        return fresh;
    }
}
