/*
 * Sends base war actions as fire-and-forget requests through ApiErrorParser. Each call builds the
 * gameId, action and playerId params and adds winner only when one is given. The response body is
 * ignored and a failure is only logged, so callers get back neither a result nor an error.
 */
package com.duowan.mcbox.mconlinefloat.common;

import com.duowan.mcbox.serverapi.ApiErrorParser;
import com.duowan.mcbox.serverapi.netgen.rsp.BaseRsp;
import com.duowan.mcbox.serverapi.params.ParamsBuilder;

/**
 * The room's requests to the game-logic server for a base war match
 * (lobby.baseWarHandler.gameAction {gameId, action, playerId}): the host asks for the match
 * (START), each player takes it (CONFIRM) or leaves it (REFUSE), the host ends it (END, with the
 * winning side). The server answers through its onBaseWarState push (GameRequestManager).
 */
public class GameApi {

    public static final int START = 1;
    public static final int CONFIRM = 2;
    public static final int REFUSE = 3;
    public static final int END = 4;

    private static final GameApi INSTANCE = new GameApi();

    public static GameApi getInstance() {
        return INSTANCE;
    }

    public void sendAction(int gameId, int code, int playerId) {
        // Overload for actions that carry no winner; the winner param is left out of the request.
        sendAction(gameId, code, playerId, null);
    }

    /** The action, with the winning side when the host ends the match. */
    public void sendAction(int gameId, int code, int playerId, String winner) {
        ParamsBuilder params = new ParamsBuilder().put("gameId", gameId).put("action", code).put("playerId", playerId);
        if (winner != null) {
            params.put("winner", winner);
        }
        // The subscription discards the BaseRsp and logs a failure together with its action code;
        // nothing retries a failed action.
        ApiErrorParser.request("lobby.baseWarHandler.gameAction", params.build(), BaseRsp.class)
                .subscribe(rsp -> { }, e -> com.c.a.d_2.e("====> base war action " + code + " failed: " + e));
    }
}
