/*
 * Read access to a player's id, client id, name, nickname and VIP state.
 */
package com.duowan.mcbox.serverapi.netgen.bean;

public interface IPlayerInfo {
    int getId();

    String getClientId();

    String getName();

    String getNickName();

    boolean isVip();
}
