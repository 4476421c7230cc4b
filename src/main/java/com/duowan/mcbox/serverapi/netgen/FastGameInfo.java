/*
 * Pairs a result code with one GameInfo; game stays null and code stays 0 until set.
 */
package com.duowan.mcbox.serverapi.netgen;

public class FastGameInfo {
    private int code = 0;
    private GameInfo game = null;

    public int getCode() {
        return code;
    }

    public GameInfo getGame() {
        return game;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public void setGame(GameInfo game) {
        this.game = game;
    }
}
