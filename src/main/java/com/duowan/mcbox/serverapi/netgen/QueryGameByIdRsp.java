/*
 * Response for a game lookup: an int code and a GameInfo, each behind a getter and setter pair.
 * @Expose marks both fields for Gson setups that skip unannotated fields.
 */
package com.duowan.mcbox.serverapi.netgen;

import com.duowan.mcbox.serverapi.netgen.bean.GameInfo;
import com.google.gson.annotations.Expose;

public class QueryGameByIdRsp {
    @Expose
    private int code;

    @Expose
    private GameInfo game;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public GameInfo getGame() {
        return game;
    }

    public void setGame(GameInfo game) {
        this.game = game;
    }

}
