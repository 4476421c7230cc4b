package com.duowan.mcbox.serverapi.netgen;

import java.util.ArrayList;
import java.util.List;

/**
 * Reply to the player-list query of a room: the answer code and the players in the room.
 */
public class GamePlayersInfo {
    private int code = 0;
    private List<Player> players = new ArrayList<>();

    public int getCode() {
        return code;
    }

    public List<Player> getPlayers() {
        return players;
    }

    public static class Player {
        private int id;
        private String name;

        public int getId() {
            return id;
        }

        public String getName() {
            return name;
        }
    }
}
