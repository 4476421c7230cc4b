/*
 * Holds one match's state in static fields shared by every caller, and moves it between the host
 * and the guests as JSON. The host changes the scores with applyKill(), checks the end with
 * isGameOver() or finishByTimeout(), and sends buildMessage(); guests overwrite their fields with
 * applyMessage(). The changed flag links score updates to syncScores(), which announces a score in
 * chat once per change. The online flags must be refreshed by resetPlayerStatus() and then
 * updatePlayers() before isGameOver() can judge whether a team is empty.
 */
package com.duowan.mcbox.mconlinefloat.ui.gameView.redblue;

import com.duowan.mcbox.mconlinefloat.common.FloatConfig;
import com.duowan.mcbox.mconlinefloat.common.GameContext;
import com.duowan.mcbox.mconlinefloat.common.PlayerManager;
import com.duowan.mcbox.mconlinefloat.ui.gameView.PlayerItem;
import com.duowan.mcbox.serverapi.netgen.bean.GamePlayerInfo;
import com.duowan.mconline.core.jni.NativeChat;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import proguard.annotation.Keep;
import proguard.annotation.KeepClassMembers;

/**
 * The state of a red vs blue match, one per room (0 waiting, 1 teams shown, 2 playing, 3 over):
 * the players and their teams, the teams' kills against the kills to win, the time left. The host
 * keeps it and sends it to the guests as a message (buildMessage, applyMessage). A kill of the
 * other team scores for the killer's team; a team at the kills to win, or with nobody left in the
 * game, ends the match; at the end the host reports the winner and the teams.
 */
public class GameState {

    public static final int RED = 1;
    public static final int BLUE = 2;
    static final int REPORT_TYPE = 12;

    public static List<PlayerItem> playerItems = new ArrayList<>();
    public static int state;
    public static int targetScore;
    /**
     * Set whenever a score changes or is reset; syncScores() clears it after announcing, so each
     * score is posted once.
     */
    public static boolean changed;
    public static int residueSeconds;
    public static int redScore;
    public static int blueScore;
    public static long startTime;
    public static long endTime;

    /** Teams by client id. */
    private static Map<String, Integer> teams = new HashMap<>();
    /**
     * Set as a side effect by isGameOver() and finishByTimeout(), and carried to guests in the
     * message.
     */
    private static int winner;

    /**
     * The annotations keep these field names, so that the JSON keys written by buildMessage() on
     * one side match what applyMessage() reads on the other.
     */
    @Keep
    @KeepClassMembers
    static class Message {
        int state;
        int target;
        int red;
        int blue;
        int residue;
        int winner;
        Map<String, Integer> teams;
    }

    /** Someone of the list has not finished coming in (no nickname yet). */
    public static boolean isPlayerJoining() {
        for (PlayerItem item : playerItems) {
            // A null or empty nickname both count as not yet joined.
            if (item.info.nickName == null || item.info.nickName.isEmpty()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Teams and state are left as they are; changed is raised so that the next syncScores()
     * announces the new 0 : 0.
     */
    public static void reset() {
        redScore = 0;
        blueScore = 0;
        winner = 0;
        changed = true;
    }

    /** The players in turn to red and blue, in a random order. */
    public static void assignTeams() {
        List<PlayerItem> shuffled = new ArrayList<>(playerItems);
        // With five players after the shuffle, indexes 0, 2 and 4 go to red and 1 and 3 to blue,
        // so the teams differ in size by at most one.
        Collections.shuffle(shuffled);
        teams = new HashMap<>();
        for (int i = 0; i < shuffled.size(); i++) {
            teams.put(shuffled.get(i).info.clientId, i % 2 == 0 ? RED : BLUE);
        }
        // Pushes the new teams at once to the items and the room's players.
        syncTeams();
    }

    public static String buildMessage() {
        Message m = new Message();
        m.state = state;
        m.target = targetScore;
        m.red = redScore;
        m.blue = blueScore;
        m.residue = residueSeconds;
        m.winner = winner;
        m.teams = teams;
        return new Gson().toJson(m);
    }

    public static void applyMessage(String text) {
        Message m = new Gson().fromJson(text, Message.class);
        state = m.state;
        targetScore = m.target;
        // Compared with the old scores before they are overwritten; for example, holding 2 : 1 and
        // receiving 3 : 1 sets changed, so the guest also announces the score.
        changed = m.red != redScore || m.blue != blueScore;
        redScore = m.red;
        blueScore = m.blue;
        residueSeconds = m.residue;
        winner = m.winner;
        // A message without teams leaves an empty map rather than null, so getMyTeam() and
        // syncTeams() can still read it; applyMessage() does not itself call syncTeams().
        teams = m.teams == null ? new HashMap<>() : m.teams;
    }

    /** 1 red, 2 blue, -1 in no team. */
    public static int getMyTeam() {
        Integer team = teams.get(GameContext.selfClientId);
        return team == null ? -1 : team;
    }

    /** Everyone counts as gone until the list says who is still in the game. */
    public static void resetPlayerStatus() {
        for (PlayerItem item : playerItems) {
            // Must run before updatePlayers(), which only raises flags and never clears them.
            item.online = false;
        }
    }

    public static void updatePlayers(List<GamePlayerInfo> players) {
        // A null list leaves every flag as it is.
        if (players == null) {
            return;
        }
        for (GamePlayerInfo p : players) {
            for (PlayerItem item : playerItems) {
                if (item.info.clientId.equals(p.clientId)) {
                    item.online = true;
                }
            }
        }
    }

    /** The teams to the players' items and to the room's players. */
    public static void syncTeams() {
        for (PlayerItem item : playerItems) {
            Integer team = teams.get(item.info.clientId);
            // A player missing from the map gets 0, which isGameOver() counts as neither team.
            item.team = team == null ? 0 : team;
        }
        PlayerManager.getInstance().setTeams(teams);
    }

    /** The score, when it changed, in the game's chat. */
    public static void syncScores() {
        if (changed) {
            changed = false;
            NativeChat.sendMessage("§c红队 " + redScore + " : " + blueScore + " 蓝队", false);
        }
    }

    public static void applyKill(int killerTeam, int victimTeam) {
        // A kill within one team, or by a killer with no team (0 or -1), does not score.
        if (killerTeam == victimTeam || killerTeam < RED) {
            return;
        }
        if (killerTeam == RED) {
            redScore++;
        } else {
            blueScore++;
        }
        changed = true;
    }

    /** A team at the kills to win, or a team with nobody left in the game while playing. */
    public static boolean isGameOver() {
        // The target is checked first, and red before blue; with a target of 5 and a score of 5 :
        // 5, red is named the winner.
        if (redScore >= targetScore || blueScore >= targetScore) {
            winner = redScore >= targetScore ? RED : BLUE;
            return true;
        }
        // Only while playing: a team with no online player loses, and if both are empty there is
        // no winner (0).
        if (state == 2) {
            boolean redIn = false;
            boolean blueIn = false;
            for (PlayerItem item : playerItems) {
                redIn |= item.online && item.team == RED;
                blueIn |= item.online && item.team == BLUE;
            }
            if (!redIn || !blueIn) {
                winner = redIn ? RED : blueIn ? BLUE : 0;
                return true;
            }
        }
        return false;
    }

    /** The time is out: the team with more kills wins (none on a tie). */
    public static void finishByTimeout() {
        // For example, 4 : 2 gives red, and 3 : 3 gives 0.
        winner = redScore > blueScore ? RED : blueScore > redScore ? BLUE : 0;
    }

    public static int getWinner() {
        return winner;
    }

    /** The host reports the match (as the game type of the report). */
    public static void reportStatus(int type) {
        Map<String, Object> data = new HashMap<>();
        // With no winner the winner field holds an empty name.
        data.put("winner", winner == RED ? "red" : winner == BLUE ? "blue" : "");
        List<Map<String, Object>> players = new ArrayList<>();
        for (Map.Entry<String, Integer> t : teams.entrySet()) {
            Map<String, Object> p = new HashMap<>();
            p.put("uid", PlayerManager.getInstance().getPlayerId(t.getKey()));
            // Each entry in teams becomes a player with a uid looked up from the client id, and
            // any team other than red is written as blue.
            p.put("camp", t.getValue() == RED ? "red" : "blue");
            players.add(p);
        }
        data.put("players", players);
        Map<String, Object> result = new HashMap<>();
        result.put("start", startTime);
        result.put("end", endTime);
        result.put("type", type);
        result.put("data", data);
        // The JSON has the shape {start, end, type, data: {winner, players: [{uid, camp}]}}, with
        // start and end taken from the static time fields.
        FloatConfig.reportGameResult(new Gson().toJson(result));
    }
}
