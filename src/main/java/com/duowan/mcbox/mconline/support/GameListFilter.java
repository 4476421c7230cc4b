/*
 * Passes that a room list runs on a server reply before showing it. The in-place passes remove
 * entries through the list's Iterator, so the list they get must support remove. The pick methods
 * split one list into three disjoint buckets through the shared isFull test. sort and arrange only
 * reorder entries.
 */
package com.duowan.mcbox.mconline.support;

import com.duowan.mcbox.serverapi.netgen.GameInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * The passes the room lists run over the games a server reply brings: the lobby list, the search
 * result and the recent lists. Methods that return void work on the list in place; the others
 * return a new list and leave their argument as it was.
 */
public class GameListFilter {

    /**
     * Makes the game versions of the rooms comparable with the installed game, whose full version
     * is "major.minor.patch.beta" with no prefix (LaunchHelper.getFullVersionString), and drops
     * the rooms that are left with no version.
     * <p>
     * What "v" is: every caller passes "v", the letter a version may be written with ("v0.14.1.0").
     * It is the prefix taken off the front of each room's game version: right after this pass the
     * lobby compares getGameVer() with the installed full version using equals, and the room row
     * shows "v" + the formatted version, so a version kept as "v0.14.1.0" would never match and
     * would show as "vv0.14.1". A room whose version is empty (or only the prefix) cannot be
     * matched to any game version, so it is removed; this is how the one search result can go.
     */
    public static void filter(List<GameInfo> list, String prefix) {
        // Iterator.remove lets entries go during the loop without a
        // ConcurrentModificationException.
        Iterator<GameInfo> iterator = list.iterator();
        while (iterator.hasNext()) {
            GameInfo info = iterator.next();
            // Null entries are left in place here; removeInvalid is the pass that drops them.
            if (info == null) {
                continue;
            }
            // A null version counts as empty, so that room is removed below.
            String version = info.getGameVer() == null ? "" : info.getGameVer().trim();
            if (prefix != null && prefix.length() > 0 && version.regionMatches(true, 0, prefix, 0, prefix.length())) {
                version = version.substring(prefix.length()).trim();
            }
            // For example, a version of just "v" is left as "" and its room is dropped.
            if (version.length() == 0) {
                iterator.remove();
            } else {
                info.setGameVer(version);
            }
        }
    }

    /**
     * Drops entries that are not rooms at all: null entries, and rooms with no id or no creator,
     * which cannot be joined or matched against pushes.
     */
    public static void removeInvalid(List<GameInfo> list) {
        Iterator<GameInfo> iterator = list.iterator();
        while (iterator.hasNext()) {
            GameInfo info = iterator.next();
            // The null test comes first, so getId is never called on null; an id or creator of 0
            // or less counts as missing.
            if (info == null || info.getId() <= 0 || info.getCreatorId() <= 0) {
                iterator.remove();
            }
        }
    }

    /**
     * Drops rooms that are no longer open (not active): their host has closed them.
     */
    public static void removeUnavailable(List<GameInfo> list) {
        Iterator<GameInfo> iterator = list.iterator();
        while (iterator.hasNext()) {
            if (!iterator.next().isActive()) {
                iterator.remove();
            }
        }
    }

    /**
     * Keeps only the first room of each id.
     */
    public static void removeRepeated(List<GameInfo> list) {
        Set<Integer> ids = new HashSet<Integer>();
        Iterator<GameInfo> iterator = list.iterator();
        while (iterator.hasNext()) {
            // add returns false for an id already seen, so the later copies go: ids 5, 7, 5 become
            // 5, 7.
            if (!ids.add(iterator.next().getId())) {
                iterator.remove();
            }
        }
    }

    /**
     * The rooms of fetched whose id is not among existing, in fetched's order.
     */
    public static List<GameInfo> excludeExisting(List<GameInfo> fetched, List<GameInfo> existing) {
        // The ids of existing are gathered first so that each fetched room costs one hash lookup.
        // Repeats within fetched are all kept: fetched 1, 2, 3 with existing 2 gives 1, 3.
        Set<Integer> ids = new HashSet<Integer>();
        for (GameInfo info : existing) {
            ids.add(info.getId());
        }
        List<GameInfo> result = new ArrayList<GameInfo>();
        for (GameInfo info : fetched) {
            if (!ids.contains(info.getId())) {
                result.add(info);
            }
        }
        return result;
    }

    /**
     * The three pick methods split a list into buckets by how full a room is; every room falls in
     * exactly one. Idle: the host is alone (nobody has joined yet).
     */
    public static List<GameInfo> pickIdle(List<GameInfo> list) {
        List<GameInfo> result = new ArrayList<GameInfo>();
        for (GameInfo info : list) {
            // Fullness is tested first, so a room with one place and one player counts as waiting,
            // not idle.
            if (!isFull(info) && info.getCurPlayers() <= 1) {
                result.add(info);
            }
        }
        return result;
    }

    /**
     * Newly joined: players have joined the host and there are places left.
     */
    public static List<GameInfo> pickNewlyJoined(List<GameInfo> list) {
        List<GameInfo> result = new ArrayList<GameInfo>();
        for (GameInfo info : list) {
            // Together with pickIdle, this splits the rooms that are not full at one player.
            if (!isFull(info) && info.getCurPlayers() > 1) {
                result.add(info);
            }
        }
        return result;
    }

    /**
     * Waiting: the room is full, so a newcomer waits for a place.
     */
    public static List<GameInfo> pickWaiting(List<GameInfo> list) {
        List<GameInfo> result = new ArrayList<GameInfo>();
        for (GameInfo info : list) {
            if (isFull(info)) {
                result.add(info);
            }
        }
        return result;
    }

    private static boolean isFull(GameInfo info) {
        // A count above the maximum still counts as full, and a maximum of 0 makes every room
        // full.
        return info.getCurPlayers() >= info.getMaxPlayers();
    }

    /**
     * Best connection first: a higher ups value is better (as the row's delay colour reads it),
     * and an unknown value (-1) sorts last. Equal values keep their order.
     */
    public static void sort(List<GameInfo> list) {
        Collections.sort(list, new Comparator<GameInfo>() {
            @Override
            public int compare(GameInfo lhs, GameInfo rhs) {
                // A larger lhs returns -1, so it comes first; ups 3, -1, 7 become 7, 3, -1.
                // Collections.sort is stable, so equal values keep their order.
                return rhs.getUps() < lhs.getUps() ? -1 : (rhs.getUps() == lhs.getUps() ? 0 : 1);
            }
        });
    }

    /**
     * The rooms anyone can enter come before the rooms with a password, each group keeping the
     * order it had.
     */
    public static List<GameInfo> arrange(List<GameInfo> list) {
        List<GameInfo> open = new ArrayList<GameInfo>();
        List<GameInfo> locked = new ArrayList<GameInfo>();
        for (GameInfo info : list) {
            // A null or empty password counts as open; open A, locked B, open C become A, C, B.
            if (info.getPassword() == null || info.getPassword().length() == 0) {
                open.add(info);
            } else {
                locked.add(info);
            }
        }
        // The open list itself is returned with the locked rooms added after it.
        open.addAll(locked);
        return open;
    }
}
