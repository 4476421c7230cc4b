/*
 * Keeps the seats of the three kingdoms. Clients post SelectTeamMsg requests; the host applies
 * each one to its PlayerTeamMsg table and sends the whole table to the room. Every client replaces
 * its copy with each table it receives and posts a TeamSeatState built from it. getTeam and
 * getSeated read that derived state.
 */
package com.duowan.mcbox.mconlinefloat.manager.sanguo;

import com.duowan.mcbox.mconlinefloat.common.GameContext;
import com.duowan.mcbox.mconlinefloat.manager.MessageBus;
import com.duowan.zaltalix.core.probe.EventBusHelper;

/**
 * The seats of the three kingdoms. A player asks the host for a seat (SelectTeamMsg; team 0
 * leaves his seat); the host keeps the seats (PlayerTeamMsg: a seat already taken stays its
 * holder's) and shares them with the room after each change. Every player shows the seats he got
 * last (TeamSeatState, a sticky event of the overlay).
 */
public class SanGuoSeatManager {

    private static final SanGuoSeatManager INSTANCE = new SanGuoSeatManager();

    /**
     * On the host this is the table requests are applied to. Every client, the host included,
     * replaces it with each table received in onTeams.
     */
    private PlayerTeamMsg teams = new PlayerTeamMsg();
    /**
     * Always rebuilt from teams, never edited on its own.
     */
    private TeamSeatState state = new TeamSeatState(teams);

    public static SanGuoSeatManager getInstance() {
        return INSTANCE;
    }

    void start() {
        teams = new PlayerTeamMsg();
        // An empty table is posted on start, so the overlay shows free seats before the host's
        // first share arrives.
        state = new TeamSeatState(teams);
        EventBusHelper.postSticky(state);
        MessageBus.getInstance().subscribe(PlayerTeamMsg.class, this::onTeams);
        if (GameContext.isHost()) {
            MessageBus.getInstance().subscribe(SelectTeamMsg.class, this::onSelectTeam);
        }
    }

    void stop() {
        MessageBus.getInstance().unsubscribe(PlayerTeamMsg.class);
        MessageBus.getInstance().unsubscribe(SelectTeamMsg.class);
    }

    /** Asks the host for the seat at position of the kingdom (0: leave the seat held). */
    public void takeSeat(int team, int position) {
        // A missing current user sends a null avatar.
        String avatar = GameContext.currentUser == null ? null : GameContext.currentUser.getAvatarUrl();
        MessageBus.getInstance().post(new SelectTeamMsg(GameContext.clientId, team, position, avatar));
    }

    public int getTeam(String clientId) {
        return state.getTeam(clientId);
    }

    /** The seated players' kingdoms, by client id. */
    public java.util.Map<String, Integer> getSeated() {
        java.util.Map<String, Integer> seated = new java.util.HashMap<>();
        // Walks Wei, Shu and Wu in order and includes only seats whose occupant is a current room
        // player.
        for (int team = SanGuoCountryNames.WEI; team <= SanGuoCountryNames.WU; team++) {
            for (TeamSeatState.Seat seat : state.getSeats(team)) {
                if (seat.player != null) {
                    seated.put(seat.player.clientId, team);
                }
            }
        }
        return seated;
    }

    /** The host shares the seats with the room. */
    void publish() {
        MessageBus.getInstance().send(teams);
    }

    void onSelectTeam(SelectTeamMsg msg) {
        // Which request wins a seat is decided in PlayerTeamMsg.setTeam. The full table is shared
        // after every request, even one that changed nothing.
        teams.setTeam(msg.team, msg.position, msg);
        publish();
    }

    void onTeams(PlayerTeamMsg msg) {
        // Replaces the table and its derived state together, so getTeam and getSeated always agree
        // with the last share.
        teams = msg;
        state = new TeamSeatState(msg);
        EventBusHelper.postSticky(state);
    }
}
