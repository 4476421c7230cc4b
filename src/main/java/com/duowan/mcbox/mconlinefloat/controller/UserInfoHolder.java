/*
 * Process-wide singleton caching the current user's id, names, avatar URL and game config.
 * FloatPanelController.syncUserInfo fills it after the service connects. Until then the id is 0
 * and the strings are empty.
 */
package com.duowan.mcbox.mconlinefloat.controller;

import com.duowan.mcbox.serverapi.netgen.GameConfigParams;

public class UserInfoHolder {

    private static UserInfoHolder instance = new UserInfoHolder();

    public static UserInfoHolder getInstance() {
        return instance;
    }

    private long userId = 0L;
    private String nickName = "";
    private String avatarUrl = "";
    private String playerName = "";
    /**
     * Stays null until a sync succeeds, so getConfig callers must handle null.
     */
    private GameConfigParams config = null;

    public GameConfigParams getConfig() {
        return config;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

    public void setConfig(GameConfigParams config) {
        this.config = config;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public void setAvatarUrl(String avatarUrl) {
        this.avatarUrl = avatarUrl;
    }

    public long getUserId() {
        return userId;
    }

    public void setPlayerName(String playerName) {
        this.playerName = playerName;
    }

    public String getNickName() {
        return nickName;
    }

    public String getPlayerName() {
        return playerName;
    }
}
