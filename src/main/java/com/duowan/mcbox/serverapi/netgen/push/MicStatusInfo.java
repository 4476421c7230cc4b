/*
 * Push payload pairing a playerId with an int micStatus.
 */
package com.duowan.mcbox.serverapi.netgen.push;

public class MicStatusInfo {
    public int playerId;
    public int micStatus;
}
