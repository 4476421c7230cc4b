/*
 * Plain holder for a create-game reply: a result code, the new game's id and a UDP host and port,
 * with a toString for logging.
 */
package com.duowan.mcbox.serverapi.netgen;

public class CreateGameRsp {
    private int code;
    /**
     * Until set, gameId and udpPort stay 0 and udpIp stays empty; code has no initializer, so it
     * also starts at 0.
     */
    private int gameId = 0;
    private String udpIp = "";
    private int udpPort = 0;

    public int getCode() {
        return code;
    }

    public int getGameId() {
        return gameId;
    }

    public String getUdpIp() {
        return udpIp;
    }

    public int getUdpPort() {
        return udpPort;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public void setGameId(int gameId) {
        this.gameId = gameId;
    }

    public void setUdpIp(String udpIp) {
        this.udpIp = udpIp;
    }

    public void setUdpPort(int udpPort) {
        this.udpPort = udpPort;
    }

    @Override
    public String toString() {
        return "CreateGameRsp{" +
                "code=" + code +
                ", gameId=" + gameId +
                ", udpIp='" + udpIp + '\'' +
                ", udpPort=" + udpPort +
                '}';
    }
}
