/*
 * Response holding a result code and GameInfo entries, with a toString that prints both.
 */
package com.duowan.mcbox.serverapi.netgen;

import java.util.List;

public class QueryGameByUidRsp {

    private int code;

    /**
     * Has no initializer, unlike GameListRsp, so it is null until set.
     */
    private List<GameInfo> games;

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

    @Override
    public String toString() {
        return "QueryGameByUidRsp{code=" + this.code + ", games=" + this.games + '}';
    }
}
