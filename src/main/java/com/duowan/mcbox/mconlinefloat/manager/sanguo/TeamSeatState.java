/*
 * A read-only view of one shared seat table. It pairs each seat's client id with the room player
 * from PlayerManager and the avatar sent with the request. Seat lists, per-kingdom counts and a
 * player's kingdom are all computed from this view.
 */
package com.duowan.mcbox.mconlinefloat.manager.sanguo;

import com.duowan.mcbox.mconlinefloat.common.PlayerManager;
import com.duowan.mcbox.serverapi.netgen.bean.GamePlayerInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * The seats of the three kingdoms as the host shared them last (PlayerTeamMsg), with the room's
 * players in them: what the seat lists and the frame's counts show.
 */
public class TeamSeatState {

    /**
     * One seat in a kingdom's list. The clientId is kept even when that client is not in the room.
     */
    public static class Seat {
        public String clientId;
        /** Null for an empty seat. */
        public GamePlayerInfo player;
        /**
         * Set only together with player, so it is null for an empty seat.
         */
        public String avatarUrl;
    }

    private final List<Seat> wei;
    private final List<Seat> shu;
    private final List<Seat> wu;

    /**
     * The room's players are read once, at construction. A player who enters later appears only in
     * the state built from the next shared table.
     */
    TeamSeatState(PlayerTeamMsg msg) {
        wei = seats(msg.wei);
        shu = seats(msg.shu);
        wu = seats(msg.wu);
    }

    private static List<Seat> seats(List<SelectTeamMsg> team) {
        List<Seat> seats = new ArrayList<>();
        for (SelectTeamMsg m : team) {
            Seat seat = new Seat();
            seat.clientId = m.clientId;
            // A seat whose client is not, or no longer, in the room is kept with a null player and
            // counts as empty.
            if (m.clientId != null && PlayerManager.getInstance().hasPlayer(m.clientId)) {
                seat.player = PlayerManager.getInstance().getPlayer(m.clientId);
                seat.avatarUrl = m.avatarUrl;
            }
            seats.add(seat);
        }
        return seats;
    }

    /** The seats of a kingdom (1 Wei, 2 Shu, 3 Wu). */
    public List<Seat> getSeats(int team) {
        // Any team other than 1 or 2 returns the Wu list, 0 included.
        return team == SanGuoCountryNames.WEI ? wei : team == SanGuoCountryNames.SHU ? shu : wu;
    }

    /** The kingdom of the player's seat, 0 when he has none. */
    public int getTeam(String clientId) {
        // Empty seats are skipped. The first match in the order Wei, Shu, Wu is returned.
        for (int team = SanGuoCountryNames.WEI; team <= SanGuoCountryNames.WU; team++) {
            for (Seat seat : getSeats(team)) {
                if (seat.player != null && seat.player.clientId.equals(clientId)) {
                    return team;
                }
            }
        }
        return 0;
    }

    public int getWeiCount() {
        return count(wei);
    }

    public int getShuCount() {
        return count(shu);
    }

    public int getWuCount() {
        return count(wu);
    }

    /**
     * Counts only seats held by a current room player.
     */
    private static int count(List<Seat> seats) {
        int n = 0;
        for (Seat seat : seats) {
            if (seat.player != null) {
                n++;
            }
        }
        return n;
    }
}
