/*
 * Runs the team pick. listen hooks EventBus for PlayerTeamInfo and MessageBus for
 * WatchFortPlayerSelectTeam requests. reset opens the pick and, on the host, creates the teams.
 * onSelect moves the asking player to a seat or to idle and posts the teams. saveTeams gives the
 * final teams to PlayerManager keyed by client id, and endTeamSelect closes the pick.
 */
package com.duowan.mcbox.mconlinefloat.manager.watchfort.team;

import com.duowan.mcbox.mconlinefloat.common.GameContext;
import com.duowan.mcbox.mconlinefloat.common.PlayerManager;
import com.duowan.mcbox.mconlinefloat.manager.MessageBus;
import com.duowan.mcbox.mconlinefloat.manager.base.EventBus;
import com.duowan.mcbox.serverapi.netgen.bean.GamePlayerInfo;

import org.greenrobot.eventbus.Subscribe;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import rx.Observable;

/**
 * The teams of a watch fort room: each player asks the host for a seat in the stone team (1) or
 * the wither team (2); the host keeps the seats (PlayerTeamInfo, players by user id) and shares
 * them with the room until the team pick ends.
 */
public class TeamMgr {

    private static final TeamMgr INSTANCE = new TeamMgr();

    /**
     * Only the host has these teams. Empty seats are null entries, so the team lists keep their
     * size as players move.
     */
    private PlayerTeamInfo teams;
    private boolean selecting;
    private boolean listening;

    public static TeamMgr getInstance() {
        INSTANCE.listen();
        return INSTANCE;
    }

    private synchronized void listen() {
        if (!listening) {
            listening = true;
            EventBus.getInstance().register(this, PlayerTeamInfo.class);
            MessageBus.getInstance().subscribe(WatchFortPlayerSelectTeam.class, this::onSelect);
        }
    }

    /** A new team pick: the host shares empty teams. */
    public synchronized void reset() {
        // selecting is set on every device, but only the host has teams, so only the host's
        // onSelect acts.
        selecting = true;
        if (GameContext.isHost()) {
            teams = new PlayerTeamInfo();
            EventBus.getInstance().post(teams);
        }
    }

    /** The teams as the host shares them (the last ones, or the next). */
    public Observable<PlayerTeamInfo> getTeamInfo() {
        return EventBus.getInstance().toObservable(PlayerTeamInfo.class);
    }

    /** The local player asks for a seat in a team (1 stone, 2 wither, 0 none). */
    public void selectTeam(int team) {
        GamePlayerInfo me = PlayerManager.getInstance().getPlayer(PlayerManager.getInstance().getSelfId());
        // Position -1 asks for no particular seat, so onSelect takes the first empty one.
        MessageBus.getInstance().post(new WatchFortPlayerSelectTeam(GameContext.myUserId, me.avatarUrl, team, -1));
    }

    /** The host seats a player in the team he asked for, the seat he asked for when it is free. */
    synchronized void onSelect(WatchFortPlayerSelectTeam pick) {
        if (!selecting || teams == null || pick.player == null || pick.player.clientId == null) {
            return;
        }
        // The player is first removed from idle and from any seat he held, matched by equals, so a
        // switch leaves no copy behind.
        teams.idleTeam.remove(pick.player);
        leave(teams.stoneTeam, pick.player);
        leave(teams.witherTeam, pick.player);
        List<SelectTeamPlayer> team = pick.team == 1 ? teams.stoneTeam : pick.team == 2 ? teams.witherTeam : null;
        int seat = -1;
        if (team != null) {
            // Example: with stone seats [X, null, Y, null], position 2 (taken) or -1 gives
            // indexOf(null) = 1, and position 3 gives 3.
            seat = pick.position >= 0 && pick.position < team.size() && team.get(pick.position) == null
                    ? pick.position : team.indexOf(null);
        }
        // Team 0, an unknown team or a full team all end in idle.
        if (seat >= 0) {
            team.set(seat, pick.player);
        } else {
            teams.idleTeam.add(pick.player);
        }
        EventBus.getInstance().post(teams);
    }

    private static void leave(List<SelectTeamPlayer> team, SelectTeamPlayer player) {
        int i = team.indexOf(player);
        if (i >= 0) {
            // Setting the seat to null rather than removing it keeps the other players in their
            // seats.
            team.set(i, null);
        }
    }

    /** The host keeps the teams for the room's players (PlayerManager, by client id). */
    public synchronized void saveTeams() {
        if (teams == null) {
            return;
        }
        Map<String, Integer> byClient = new HashMap<>();
        put(byClient, teams.stoneTeam, 1);
        put(byClient, teams.witherTeam, 2);
        PlayerManager.getInstance().setTeams(byClient);
    }

    private static void put(Map<String, Integer> byClient, List<SelectTeamPlayer> team, int number) {
        for (SelectTeamPlayer p : team) {
            if (p != null) {
                // The seat's clientId is parsed to look up the room player, and that player's own
                // clientId becomes the key. Empty seats are skipped, and idle players get no
                // entry.
                byClient.put(PlayerManager.getInstance().getPlayer(Integer.parseInt(p.clientId)).clientId, number);
            }
        }
    }

    /** No more seats change. */
    public synchronized void endTeamSelect() {
        selecting = false;
    }

    @Subscribe(sticky = true)
    public void onEventMainThread(PlayerTeamInfo info) {
    }
}
