/*
 * Response holding a result code and a list of PlayerInfo entries.
 */
package com.duowan.mcbox.serverapi.netgen;

import java.util.ArrayList;
import java.util.List;

public class PlayersRsp {

    private int code;

    private List<PlayerInfo> playersList;

    /**
     * Starts with an empty list, so callers can iterate or add to it at once. setPlayersList may
     * still replace it with null.
     */
    public PlayersRsp() {
        this.code = 0;
        this.playersList = new ArrayList();
    }

    public int getCode() {
        return this.code;
    }

    public List<PlayerInfo> getPlayersList() {
        return this.playersList;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public void setPlayersList(List<PlayerInfo> playersList) {
        this.playersList = playersList;
    }

}
