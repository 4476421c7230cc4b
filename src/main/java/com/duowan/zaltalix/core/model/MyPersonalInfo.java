package com.duowan.zaltalix.core.model;

/**
 * The logged-in user as the in-game overlay shows them: box id, nickname, avatar and the player
 * name used inside the game.
 */
public class MyPersonalInfo {
    private long userId;
    private String nickName;
    private String avatarUrl;
    private String playerName;

    public void setUserId(long userId) {
        this.userId = userId;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public void setAvatarUrl(String avatarUrl) {
        this.avatarUrl = avatarUrl;
    }

    public void setPlayerName(String playerName) {
        this.playerName = playerName;
    }
}
