/*
 * Keeps the current server in one static field for the whole process, without locking, and derives
 * its id from it.
 */
package com.duowan.mconline.core.b;

import com.duowan.mcbox.serverapi.netgen.rsp.GetMyDomainServersRsp;

/**
 * The server (online or friend server) whose game the player is in, while in it; null in a lobby
 * room.
 */
public class ServerInfoHolder {

    private static GetMyDomainServersRsp.DataBean serverRoom;

    public static void setServerRoom(GetMyDomainServersRsp.DataBean room) {
        // Passing null returns to the lobby state, and getServerId then answers 0.
        serverRoom = room;
    }

    public static GetMyDomainServersRsp.DataBean getServerRoom() {
        return serverRoom;
    }

    /** The server's id, 0 when not in a server. */
    public static int getServerId() {
        return serverRoom == null ? 0 : serverRoom.sid;
    }
}
