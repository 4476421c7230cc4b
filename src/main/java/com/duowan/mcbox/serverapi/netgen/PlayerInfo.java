/*
 * Plain bean for one player: result code, game id, box id and avatar URL.
 */
package com.duowan.mcbox.serverapi.netgen;

public class PlayerInfo {

    private int code;

    private int gameid;

    private int boxId;

    private String avatarUrl;

    /**
     * Sets the numbers to 0, the same as Java's defaults, and avatarUrl to "", so getAvatarUrl
     * returns an empty string instead of null on a fresh object.
     */
    public PlayerInfo() {
        this.code = 0;
        this.gameid = 0;
        this.boxId = 0;
        this.avatarUrl = "";
    }

    public String getAvatarUrl() {
        return this.avatarUrl;
    }

    public int getBoxId() {
        return this.boxId;
    }

    public int getCode() {
        return this.code;
    }

    public int getGameid() {
        return this.gameid;
    }

    public void setAvatarUrl(String avatarUrl) {
        this.avatarUrl = avatarUrl;
    }

    public void setBoxId(int boxId) {
        this.boxId = boxId;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public void setGameid(int gameid) {
        this.gameid = gameid;
    }
}
