/*
 * Game list response: a result code and the GameInfo entries, both @Expose fields.
 */
package com.duowan.mcbox.serverapi.netgen;

import com.google.gson.annotations.Expose;

import java.util.ArrayList;
import java.util.List;

public class GameListRsp {

    @Expose
    private int code;

    /**
     * Starts as an empty list, so getGames never returns null unless setGames passes null.
     */
    @Expose
    private List<GameInfo> games = new ArrayList();

    public int getCode() {
        return this.code;
    }

    public List<GameInfo> getGames() {
        return this.games;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public void setGames(List<GameInfo> games) {
        this.games = games;
    }

}
