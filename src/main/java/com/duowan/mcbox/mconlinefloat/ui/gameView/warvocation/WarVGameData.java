/*
 * Holds one room's war-of-vocations state in static fields shared by the whole package. The host
 * turns players and state into JSON with buildState, and guests apply it with parseState, which
 * also rebuilds the kill-feed fields the JSON leaves out. Vocation messages arrive through
 * parseEvent. Each roster update must call prepareUpdate before updatePlayers, because only listed
 * players are marked online again, and isGameOver then counts them. onGameStart resets the
 * per-match records, recordKill updates counts and last-kill fields, and reportResult sends one
 * report per player.
 */
package com.duowan.mcbox.mconlinefloat.ui.gameView.warvocation;

import android.content.Context;

import com.duowan.mcbox.mconlinefloat.common.FloatConfig;
import com.duowan.mcbox.mconlinefloat.common.GameContext;
import com.duowan.mcbox.mconlinefloat.manager.BgMusicManager;
import com.duowan.mcbox.serverapi.netgen.bean.GamePlayerInfo;
import com.duowan.zaltalix.core.model.wov.Vocation;
import com.google.gson.Gson;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import proguard.annotation.Keep;
import proguard.annotation.KeepClassMembers;

/**
 * The state of a war of vocations, one per room (0 waiting, 1 loading, 2 picking vocations,
 * 3 playing, 4 over): the players with their kills and deaths and vocations, the time left. The
 * host keeps it and sends it to the guests (buildState, parseState); a kill counts for the killer
 * and goes to the kill feed. The match is over when a player has the kills to win, or when fewer
 * than two players are left in it; then the host reports each player's kills and vocation.
 */
public class WarVGameData {

    static final int STAGE_PLAYING = 3;

    /**
     * Read and written by every static method here. Players are always matched by getId, except
     * killerIndex, which is a list position.
     */
    public static List<WarVPlayerData> players = new ArrayList<>();
    public static int state;
    public static int residueTime;
    public static long startTime;
    public static long endTime;
    /** The local player's vocation in this match. */
    public static Vocation vocation;
    /** Whether the user has the game's privilege (paid or VIP). */
    public static boolean privilege;
    /** The vocations players took this match, by uid. */
    public static Map<Integer, String> sessionRecords = new HashMap<>();

    /**
     * False until the first counted kill of a match. init and onGameStart clear it.
     */
    private static boolean firstBlood;

    /**
     * Field names are the JSON keys shared by buildState and parseState. The keep annotations stop
     * ProGuard from renaming them when it shrinks names.
     */
    @Keep
    @KeepClassMembers
    static class PlayerState {
        int id;
        int kill;
        int dead;
        String vocation;
        int killerId;
        String killerName;
        int killerIndex;
        int killType;
        long killTime;
        boolean online;
    }

    @Keep
    @KeepClassMembers
    static class State {
        int state;
        int residue;
        List<PlayerState> players;
    }

    /**
     * Only the local vocation and the kill flag are reset; players and sessionRecords stay as they
     * are.
     */
    public static void init(Context context) {
        vocation = null;
        firstBlood = false;
    }

    /** Someone of the list has not finished coming in (no nickname yet). */
    public static boolean isPlayerEntering() {
        for (WarVPlayerData p : players) {
            // A null or empty nickname counts as still entering. An empty list returns false.
            if (p.info.nickName == null || p.info.nickName.isEmpty()) {
                return true;
            }
        }
        return false;
    }

    public static void resetPlayers() {
        for (WarVPlayerData p : players) {
            p.killCount = 0;
            p.deadCount = 0;
            // online goes back to true, otherwise players left offline by the last roster update
            // would count toward ending the match in isGameOver.
            p.online = true;
            // Clears the pending-kill markers, so parseState rebuilds no old kill for these
            // players.
            p.resetKillMessage();
        }
    }

    public static void onGameStart() {
        // sessionRecords starts empty each match and is refilled by parseEvent.
        sessionRecords.clear();
        firstBlood = false;
        vocation = null;
    }

    public static void onLoading() {
        BgMusicManager.getInstance().setMode(1);
    }

    public static void onPlaying() {
        BgMusicManager.getInstance().setMode(2);
    }

    public static String buildState() {
        State s = new State();
        s.state = state;
        s.residue = residueTime;
        s.players = new ArrayList<>();
        for (WarVPlayerData p : players) {
            PlayerState ps = new PlayerState();
            ps.id = p.getId();
            ps.kill = p.killCount;
            ps.dead = p.deadCount;
            ps.vocation = p.vocationName;
            ps.killerId = p.killerId;
            ps.killerName = p.killerName;
            ps.killerIndex = p.killerIndex;
            ps.killType = p.killType;
            ps.killTime = p.killTime;
            ps.online = p.online;
            s.players.add(ps);
        }
        // Gson leaves null fields such as killerName out of the text by default, so the receiver
        // reads them back as null.
        return new Gson().toJson(s);
    }

    /** The host's state, taken over by this device. */
    public static void parseState(String text) {
        State s = new Gson().fromJson(text, State.class);
        state = s.state;
        residueTime = s.residue;
        // A state without a player list still updates state and residueTime.
        if (s.players == null) {
            return;
        }
        // Entries are matched by id. Ids missing from the local list are ignored, and local
        // players missing from the text keep their values.
        for (PlayerState ps : s.players) {
            for (WarVPlayerData p : players) {
                if (p.getId() == ps.id) {
                    p.killCount = ps.kill;
                    p.deadCount = ps.dead;
                    // A missing vocation becomes an empty string, matching the field's default.
                    p.vocationName = ps.vocation == null ? "" : ps.vocation;
                    p.killerId = ps.killerId;
                    p.killerName = ps.killerName;
                    p.killerIndex = ps.killerIndex;
                    p.killType = ps.killType;
                    p.killTime = ps.killTime;
                    p.online = ps.online;
                }
            }
        }
        // The kill feed's killed name and both vocations are not sent; they follow from the
        // players' own data, as recordKill sets them on the host.
        for (WarVPlayerData p : players) {
            // Only a player with a pending kill (killerIndex set and killType nonzero) gets the
            // derived fields. For example, player 7 killed by player 4 gets killedId 7, his own
            // nickname and vocation, and player 4's vocation as the killer's.
            if (p.killerIndex != -1 && p.killType != 0) {
                p.killedId = p.getId();
                p.killedName = p.getNickName();
                p.killedVocation = p.vocationName;
                // Stays empty when the killer's id is no longer in the list.
                p.killerVocation = "";
                for (WarVPlayerData k : players) {
                    if (k.getId() == p.killerId) {
                        p.killerVocation = k.vocationName;
                    }
                }
            }
        }
    }

    /** A player's vocation ({"uid", "roleName"}), as he sent it. */
    public static void parseEvent(String text) {
        try {
            JSONObject o = new JSONObject(text);
            int uid = o.getInt("uid");
            String role = o.getString("roleName");
            // A later message for the same uid replaces the earlier one.
            sessionRecords.put(uid, role);
            for (WarVPlayerData p : players) {
                if (p.getId() == uid) {
                    p.vocationName = role;
                }
            }
        } catch (JSONException e) {
            // Bad JSON or a missing key is only printed. Because getString throws before the put,
            // no record or vocation changes.
            e.printStackTrace();
        }
    }

    public static WarVPlayerData getMyData() {
        int i = indexOfMe();
        // Null when this user is not in the list or his own info is not known yet.
        return i < 0 ? null : players.get(i);
    }

    public static int indexOfMe() {
        for (int i = 0; i < players.size(); i++) {
            // Returns the first match. With no own info every index fails, and the result is -1.
            if (GameContext.myInfo != null && players.get(i).getId() == GameContext.myInfo.getUserId()) {
                return i;
            }
        }
        return -1;
    }

    /** Everyone counts as gone until the list says who is still in the game. */
    public static void prepareUpdate() {
        for (WarVPlayerData p : players) {
            p.online = false;
        }
    }

    /**
     * Call this after prepareUpdate. It only sets online to true, so players absent from the list
     * stay offline. A null list changes nothing.
     */
    public static void updatePlayers(List<GamePlayerInfo> list) {
        if (list == null) {
            return;
        }
        for (GamePlayerInfo g : list) {
            for (WarVPlayerData p : players) {
                if (p.getId() == g.id) {
                    p.online = true;
                }
            }
        }
    }

    public static boolean isGameOver() {
        int online = 0;
        for (WarVPlayerData p : players) {
            // The kill target is checked first. With targetScore 10, a player at 10 kills ends the
            // game even if everyone is online.
            if (p.killCount >= GameContext.targetScore) {
                return true;
            }
            online += p.online ? 1 : 0;
        }
        // Otherwise, fewer than two players online ends it, for example three players with only
        // one online. An empty list ends it as well.
        return online < 2;
    }

    public static void recordKill(int killerId, int killedId) {
        WarVPlayerData killer = null;
        int killerIndex = -1;
        WarVPlayerData killed = null;
        // Both ids are found in one pass, and killerIndex records the killer's list position.
        for (int i = 0; i < players.size(); i++) {
            if (players.get(i).getId() == killerId) {
                killer = players.get(i);
                killerIndex = i;
            }
            if (players.get(i).getId() == killedId) {
                killed = players.get(i);
            }
        }
        // An unknown victim changes nothing.
        if (killed == null) {
            return;
        }
        killed.deadCount++;
        // A kill by oneself, or by an id not in the list, only adds a death. It leaves no kill, no
        // feed data and no first-blood change.
        if (killer != null && killer != killed) {
            killer.killCount++;
            killed.killerId = killer.getId();
            killed.killerName = killer.getNickName();
            killed.killerVocation = killer.vocationName;
            killed.killedId = killed.getId();
            killed.killedName = killed.getNickName();
            killed.killedVocation = killed.vocationName;
            killed.killerIndex = killerIndex;
            // firstBlood turns true right after, so the match's first counted kill gets type 2 and
            // every later one gets type 1.
            killed.killType = firstBlood ? 1 : 2;
            // Wall-clock time of the kill, sent to guests in the state text.
            killed.killTime = System.currentTimeMillis();
            firstBlood = true;
        }
    }

    /** The host's report: one per player, his kills, deaths and vocation. */
    public static void reportResult(int type) {
        // One JSON report per player, each sent separately through FloatConfig. type is passed
        // through unchanged.
        for (WarVPlayerData p : players) {
            WarVGameReportData report = new WarVGameReportData();
            report.type = type;
            report.uid = p.getId();
            report.mapId = GameContext.mapId;
            // A player who took no vocation reports an empty name.
            report.curRoleName = p.vocationName;
            WarVGameReportData.DataBean data = new WarVGameReportData.DataBean();
            data.roleName = p.vocationName;
            data.kill = p.killCount;
            data.dead = p.deadCount;
            // Each report covers one vocation counted once, with the whole match's kills and
            // deaths.
            data.roleTimes = 1;
            report.data = new ArrayList<>();
            report.data.add(data);
            FloatConfig.reportGameResult(new Gson().toJson(report));
        }
    }
}
