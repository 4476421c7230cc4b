/*
 * Holds the base war team lists and keeps them in step over the room's MessageBus. register
 * subscribes to side picks and to team lists. On the host, reset sends everyone as waiting. select
 * posts the local pick, but only the host acts on it in onSelect: it balances the sides and sends
 * the new lists. Every device stores the lists it receives in onTeams.
 */
package com.duowan.mcbox.mconlinefloat.manager.basewar.team;

import com.duowan.mcbox.mconlinefloat.common.GameContext;
import com.duowan.mcbox.mconlinefloat.common.PlayerManager;
import com.duowan.mcbox.mconlinefloat.manager.MessageBus;
import com.duowan.mcbox.serverapi.netgen.bean.GamePlayerInfo;

/**
 * The sides of a base war match (1 guard, 2 hunting; 0 still waiting). Each player picks his side
 * (TeamSelectMsg to the host); the host keeps the teams (BaseWarTeamInfo), a side taking at most
 * half the room, and sends them to every player.
 */
public class BaseWarTeamMgr {

    public static final int WAITING = 0;
    public static final int GUARD = 1;
    public static final int HUNTING = 2;

    private static final BaseWarTeamMgr INSTANCE = new BaseWarTeamMgr();

    private BaseWarTeamInfo info = new BaseWarTeamInfo();

    public static BaseWarTeamMgr getInstance() {
        return INSTANCE;
    }

    public void register() {
        MessageBus.getInstance().subscribe(TeamSelectMsg.class, this::onSelect);
        MessageBus.getInstance().subscribe(BaseWarTeamInfo.class, this::onTeams);
    }

    public void unregister() {
        MessageBus.getInstance().unsubscribe(TeamSelectMsg.class);
        MessageBus.getInstance().unsubscribe(BaseWarTeamInfo.class);
    }

    /** The host: a new match, everyone waiting for a side. */
    public void reset() {
        // Built from the current players; info is not touched here, and only onTeams replaces it.
        BaseWarTeamInfo fresh = new BaseWarTeamInfo();
        for (GamePlayerInfo p : PlayerManager.getInstance().getPlayers()) {
            fresh.waiting.add(new BaseWarTeamInfo.TeamUserInfo(p.clientId, p.avatarUrl));
        }
        MessageBus.getInstance().send(fresh);
    }

    /** The local player takes a side. */
    public void select(int team) {
        GamePlayerInfo self = PlayerManager.getInstance().getPlayer(GameContext.selfClientId);
        // A player missing from PlayerManager still picks, with a null avatar.
        MessageBus.getInstance().post(new TeamSelectMsg(GameContext.selfClientId, team, self == null ? null : self.avatarUrl));
    }

    void onSelect(TeamSelectMsg msg) {
        // Only the host decides; picks without a client id are ignored.
        if (!GameContext.isHost() || msg.clientId == null) {
            return;
        }
        // Integer half of the room: with 5 players half is 2, so a side that already has 2 sends
        // the pick to the other side.
        int half = PlayerManager.getInstance().getPlayers().size() / 2;
        // Any value other than HUNTING, WAITING included, counts as GUARD.
        int team = msg.team == HUNTING ? HUNTING : GUARD;
        // The player first leaves whatever list he was in, so a new pick moves him instead of
        // adding him twice, and his old place does not count toward the limit.
        info.deletePlayer(msg.clientId);
        if ((team == GUARD ? info.guard : info.hunting).size() >= half) {
            // The other side is taken without looking at its size; with 1 player half is 0, so a
            // guard pick lands on hunting and a hunting pick on guard.
            team = team == GUARD ? HUNTING : GUARD;
        }
        (team == GUARD ? info.guard : info.hunting).add(new BaseWarTeamInfo.TeamUserInfo(msg.clientId, msg.avatarUrl));
        MessageBus.getInstance().send(info);
    }

    void onTeams(BaseWarTeamInfo teams) {
        // Replaces the lists wholesale with the received object.
        info = teams;
    }

    public BaseWarTeamInfo getTeamInfo() {
        return info;
    }

    /** The side of the player, -1 when he has none. */
    public int getTeam(String clientId) {
        return info.getTeam(clientId);
    }
}
