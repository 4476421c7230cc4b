/*
 * Wraps a shared Pomelo client manager in static helpers for a game-lobby backend: push listeners,
 * request/response calls and one-way notifications. Each add*Listener method wraps a listener in a
 * StreamPushHandler that reacts only to certain push method names, parses the body with org.json
 * or Gson, and registers it through addPushHandler, returning the id that call gives back. Each
 * request method builds a JSONObject of parameters, sends it on a route from RouteNames, and
 * treats a response whose "code" is 200 as success. Failures reach the callback's onError as a
 * string: "code_N" for other server codes, "json_err" for an unreadable response, "json_err2" when
 * building parameters throws, "net_err" when request returns -1, or the Pomelo rc description from
 * describeRcCode. The only shared state is serverHost and serverPort, which queryServerAddress
 * writes.
 */
package com.duowan.mcbox.serverapi;

import android.util.Log;

import com.a.a.b_2;
import com.duowan.mcbox.pomelo.PomeloClientManager;
import com.duowan.mcbox.pomelo.PomeloClientManager.NoOpNotifyHandler;
import com.duowan.mcbox.pomelo.PomeloClientManager.RequestResponseHandler;
import com.duowan.mcbox.pomelo.PomeloClientManager.StreamPushHandler;
import com.duowan.mcbox.serverapi.route.RouteNames;
import com.duowan.mcbox.serverapi.netgen.AnnouncementInfo;
import com.duowan.mcbox.serverapi.netgen.AppliedListInfo;
import com.duowan.mcbox.serverapi.netgen.ClaimerInfo;
import com.duowan.mcbox.serverapi.netgen.CreateGameRsp;
import com.duowan.mcbox.serverapi.netgen.FastGameInfo;
import com.duowan.mcbox.serverapi.netgen.FriendInvitedPushInfo;
import com.duowan.mcbox.serverapi.netgen.FriendListInfo;
import com.duowan.mcbox.serverapi.netgen.GameConfigParams;
import com.duowan.mcbox.serverapi.netgen.GameInfo;
import com.duowan.mcbox.serverapi.netgen.GameListRsp;
import com.duowan.mcbox.serverapi.netgen.GamePlayersInfo;
import com.duowan.mcbox.serverapi.netgen.QueryGameByUidRsp;
import com.duowan.mcbox.serverapi.netgen.QueryIsMyFriendRsp;
import com.duowan.zaltalix.util.StatsReporter;
import com.google.gson.Gson;
import com.netease.pomelo.Client;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;

import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * All members are static, so callers never create an instance; the handlers and callbacks they
 * pass are the only per-call state, apart from the two address fields.
 */
public class NetLogicApi {
    /**
     * Written only by queryServerAddress after a code-200 reply, just before its callback runs;
     * until then it keeps its initial value.
     */
    public static String serverHost = "";
    /**
     * Set together with serverHost in queryServerAddress; any code may read it, but nothing here
     * resets it.
     */
    public static int serverPort = 0;

    /**
     * Registers a handler that ignores every push except "onPingUpdated"; the listener is called
     * directly on whichever thread invokes onStringMessage.
     */
    public static int addPingListener(final PingListener listener) {
        StreamPushHandler pingHandler = new StreamPushHandler() {
            @Override
            public void onStringMessage(String method, String msgBody) {
                if (method.equals("onPingUpdated")) {
                    try {
                        // Both "gameId" and "ping" must be present; getInt throws JSONException
                        // when either is missing or not numeric, and then the listener is not
                        // called. Example: {"gameId":7,"ping":35} calls onPingUpdated(7, 35).
                        JSONObject msg = new JSONObject(msgBody);
                        int gameId = msg.getInt("gameId");
                        int pingfill;
                        pingfill = msg.getInt("ping");

                        listener.onPingUpdated(gameId, pingfill);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        };
        // Every add*Listener method returns the value from addPushHandler unchanged, so callers
        // can keep it to refer to the handler later.
        int pingHandlerId = PomeloClientManager.getInstance().addPushHandler(pingHandler);
        return pingHandlerId;
    }

    /**
     * Same pattern as addPingListener but for "onPlayerNumUpdated"; a body such as
     * {"gameId":7,"playerNum":3} calls onPlayerNumUpdated(7, 3).
     */
    public static int addPlayerNumListener(final PlayerNumListener listener) {
        StreamPushHandler pingHandler = new StreamPushHandler() {
            @Override
            public void onStringMessage(String method, String msgBody) {
                if (method.equals("onPlayerNumUpdated")) {
                    try {
                        JSONObject msg = new JSONObject(msgBody);
                        int gameId = msg.getInt("gameId");
                        int playerNum = msg.getInt("playerNum");
                        // Reached only when both keys parsed; a malformed body is printed and
                        // dropped, and the listener hears nothing.
                        listener.onPlayerNumUpdated(gameId, playerNum);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        };
        int pingHandlerId = PomeloClientManager.getInstance().addPushHandler(pingHandler);
        return pingHandlerId;
    }

    /**
     * Only the method name matters for "onKicked"; the message body is never read, so any payload,
     * even an empty one, triggers onKicked.
     */
    public static int addKickedListener(final KickedListener listener) {
        StreamPushHandler httpHandler = new StreamPushHandler() {
            @Override
            public void onStringMessage(String method, String msgBody) {
                if (method.equals("onKicked")) {
                    listener.onKicked();
                }
            }
        };
        int httpHandlerId = PomeloClientManager.getInstance().addPushHandler(httpHandler);
        return httpHandlerId;
    }

    /**
     * Gson maps the whole "onSysMsg" body onto AnnouncementInfo; no JSONException path exists
     * here, and Gson's parse exceptions are unchecked, so they are not caught in this handler.
     */
    public static int addAnnouncementListener(final AnnouncementListener listener) {
        StreamPushHandler httpHandler = new StreamPushHandler() {
            @Override
            public void onStringMessage(String method, String msgBody) {
                if (method.equals("onSysMsg")) {
                    AnnouncementInfo info = new Gson().fromJson(msgBody, AnnouncementInfo.class);
                    listener.onAnnouncement(info);
                }
            }
        };
        int httpHandlerId = PomeloClientManager.getInstance().addPushHandler(httpHandler);
        return httpHandlerId;
    }

    /**
     * Handles "onApplyFriend" by mapping the body onto ClaimerInfo with Gson and passing it
     * straight to the listener.
     */
    public static int addApplyFriendListener(final ApplyFriendListener listener) {
        StreamPushHandler httpHandler = new StreamPushHandler() {
            @Override
            public void onStringMessage(String method, String msgBody) {
                if (method.equals("onApplyFriend")) {
                    ClaimerInfo info = new Gson().fromJson(msgBody, ClaimerInfo.class);
                    b_2.a("====> ClaimerInfo: " + info);
                    listener.onApplyFriend(info);
                }
            }
        };
        int httpHandlerId = PomeloClientManager.getInstance().addPushHandler(httpHandler);
        return httpHandlerId;
    }

    /**
     * For "onDeleteFriend" only "friendId" is read; a body such as {"friendId":42} calls
     * onFriendDeleted(42).
     */
    public static int addDeleteFriendListener(final DeleteFriendListener listener) {
        StreamPushHandler httpHandler = new StreamPushHandler() {
            @Override
            public void onStringMessage(String method, String msgBody) {
                if (method.equals("onDeleteFriend")) {
                    try {
                        JSONObject jb = new JSONObject(msgBody);
                        int friendId = jb.getInt("friendId");
                        listener.onFriendDeleted(friendId);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        };
        int httpHandlerId = PomeloClientManager.getInstance().addPushHandler(httpHandler);
        return httpHandlerId;
    }

    /**
     * Handles two push names: "onFriendInGame" needs both "friendId" and "gameId", while
     * "onFriendOutGame" needs only "friendId".
     */
    public static int addFriendInGameListener(final FriendInGameListener listener) {
        StreamPushHandler httpHandler = new StreamPushHandler() {
            @Override
            public void onStringMessage(String method, String msgBody) {
                if (method.equals("onFriendInGame")) {
                    b_2.a("====> Friend Join in or out");
                    try {
                        JSONObject jb = new JSONObject(msgBody);
                        int friendId = jb.getInt("friendId");
                        int gameId = jb.getInt("gameId");
                        // Argument order here is gameId first, then friendId;
                        // FriendStatusListener.onFriendJoinedGame takes the same two values in the
                        // opposite order.
                        listener.onFriendInGame(gameId, friendId);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else if (method.equals("onFriendOutGame")) {
                    try {
                        JSONObject jb = new JSONObject(msgBody);
                        int friendId = jb.getInt("friendId");
                        listener.onFriendOutGame(friendId);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        };
        int httpHandlerId = PomeloClientManager.getInstance().addPushHandler(httpHandler);
        return httpHandlerId;
    }

    /**
     * Handles "onInviteGame" pushes by mapping the body onto FriendInvitedPushInfo.
     */
    public static int addGameInviteListener(final GameInviteListener listener) {
        StreamPushHandler httpHandler = new StreamPushHandler() {
            @Override
            public void onStringMessage(String method, String msgBody) {
                if (method.equals("onInviteGame")) {
                    b_2.a("====> Friend Game in or out");
                    // Parsing runs on the thread that calls onStringMessage; only the listener
                    // call is moved, through Observable.just(1), whose emitted value is ignored
                    // and serves just to schedule the work.
                    FriendInvitedPushInfo info = new Gson().fromJson(msgBody, FriendInvitedPushInfo.class);
                    b_2.a("====> Friend invited info: " + info);
                    // deliver the invite on the main thread
                    Observable.just(1)
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(ignored -> listener.onGameInvite(info));

                }
            }
        };
        // Unlike the other listeners, the handler id goes back without a local variable; the
        // result is the same.
        return PomeloClientManager.getInstance().addPushHandler(httpHandler);
    }

    /**
     * Routes four push names to four listener methods; "onFriendInGame" and "onFriendOutGame" are
     * the same names addFriendInGameListener reacts to, so both kinds of listener can hear the
     * same push.
     */
    public static int addFriendStatusListener(final FriendStatusListener listener) {
        StreamPushHandler httpHandler = new StreamPushHandler() {
            @Override
            public void onStringMessage(String method, String msgBody) {
                if (method.equals("onFriendOnline")) {
                    try {
                        JSONObject jb = new JSONObject(msgBody);
                        int friendId = jb.getInt("friendId");
                        // Each branch parses the body on its own, so a bad body for one push name
                        // cannot affect the others.
                        listener.onFriendOnline(friendId);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else if (method.equals("onFriendOffline")) {
                    try {
                        JSONObject jb = new JSONObject(msgBody);
                        int friendId = jb.getInt("friendId");
                        listener.onFriendOffline(friendId);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else if (method.equals("onFriendInGame")) {
                    try {
                        JSONObject jb = new JSONObject(msgBody);
                        int friendId = jb.getInt("friendId");
                        int gameId = jb.getInt("gameId");
                        // friendId comes first here, while FriendInGameListener.onFriendInGame
                        // receives gameId first for the same push.
                        listener.onFriendJoinedGame(friendId, gameId);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else if (method.equals("onFriendOutGame")) {
                    try {
                        JSONObject jb = new JSONObject(msgBody);
                        int friendId = jb.getInt("friendId");
                        // Leaving a game carries only "friendId"; no game id is read for this
                        // branch.
                        listener.onFriendLeftGame(friendId);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        };
        int httpHandlerId = PomeloClientManager.getInstance().addPushHandler(httpHandler);
        return httpHandlerId;
    }

    /**
     * Overrides onBinaryMessage instead of onStringMessage, because "onGameData" pushes carry raw
     * bytes; the array goes to the listener as received.
     */
    public static int addGameDataListener(final GameDataListener listener) {
        StreamPushHandler httpHandler = new StreamPushHandler() {
            @Override
            public void onBinaryMessage(String method, byte[] msg) {
                if (method.equals("onGameData")) {
                    listener.onGameData(msg);
                }
            }
        };
        int httpHandlerId = PomeloClientManager.getInstance().addPushHandler(httpHandler);
        return httpHandlerId;
    }

    /**
     * Reads only "gameId" from the push body; the method-name check uses the literal string
     * exactly as written.
     */
    public static int addGameDestroyedListener(final GameDestroyedListener listener) {
        StreamPushHandler pyramahHandler = new StreamPushHandler() {
            @Override
            public void onStringMessage(String method, String msgBody) {
                if (method.equals("onGameDestoryed")) {
                    try {
                        JSONObject jb = new JSONObject(msgBody);
                        int gameId = jb.getInt("gameId");
                        listener.onGameDestroyed(gameId);
                    } catch (JSONException e) {
                        // Unlike the other listeners, this one also logs the parse failure under
                        // the "NetLogicApi" tag before printing the trace.
                        Log.e("NetLogicApi", "Error on addGameDestoryListener: " + e.getMessage());
                        e.printStackTrace();
                    }

                }
            }
        };
        int pyramahHandlerId = PomeloClientManager.getInstance().addPushHandler(pyramahHandler);
        return pyramahHandlerId;
    }

    /**
     * Turns a non-200 server code into a string that cannot be confused with the fixed error
     * strings; for example 404 becomes "code_404".
     */
    public static String formatErrorCode(int code) {
        return String.format("code_%d", code);
    }

    /**
     * Fire-and-forget: notify sends gameId and ups with a handler that ignores rc, so the caller
     * never learns whether the report arrived.
     */
    public static void reportGameUps(int gameId, int ups) {
        JSONObject jb = new JSONObject();
        try {
            jb.put("gameId", gameId);
            jb.put("ups", ups);
            PomeloClientManager.getInstance().notify(RouteNames.gameHostStatusRoute, jb.toString(), 10, new NoOpNotifyHandler() {
                @Override
                public void handle(int rc) {
                }
            });
        } catch (JSONException e) {
            // Only the put calls can throw here; the failure is printed and nothing is sent.
            e.printStackTrace();
        }
    }


    /**
     * Sends relationId and accept on the friend-apply route and reports the outcome through
     * RelationCallback.
     */
    public static void acceptFriendApply(final int relationId, final int accept, final RelationCallback callback) {
        JSONObject jb = new JSONObject();
        int result = -1;
        try {
            jb.put("relationId", relationId);
            jb.put("accept", accept);

            // request returns an id; the code below treats -1 as the failure value and any other
            // value as a request in flight.
            result = PomeloClientManager.getInstance().request(RouteNames.handleFriendApplyRoute, jb.toString(), 10, new RequestResponseHandler() {
                @Override
                public void onStringResponse(int rc, String responseBody) {
                    try {
                        JSONObject res = new JSONObject(responseBody);
                        int code = res.getInt("code");
                        if (code == 200) {
                            // The callback echoes the relationId and accept that were passed in,
                            // not values read from the response.
                            callback.onRelationResult(relationId, accept);
                        } else {
                            callback.onError(formatErrorCode(res.getInt("code")));
                        }
                    } catch (JSONException e) {
                        // Reached when the body is not a JSON object or has no numeric "code".
                        callback.onError("json_err");
                        e.printStackTrace();
                    }
                }

                @Override
                public void onErrorResponse(int rc, byte[] responseBody) {
                    // Transport-level failures arrive here with a Pomelo rc, which describeRcCode
                    // turns into text.
                    callback.onError(NetLogicApi.describeRcCode(rc));
                }
            });
        } catch (JSONException e) {
            // Only building the request object can throw here; "json_err2" separates this from
            // "json_err", which means an unreadable response.
            callback.onError("json_err2");
            e.printStackTrace();
        }
        // A -1 result, whether from request or left at its initial value, is reported as
        // "net_err".
        if (result == -1) {
            callback.onError("net_err");
        }
    }

    /**
     * Same route as acceptFriendApply but also sends creatorId as "friendId" and may receive a
     * game id in the reply.
     */
    public static void acceptFriendApplyWithGame(final int relationId, final int accept, final int creatorId, final FriendApplyAcceptedCallback callback) {
        JSONObject jb = new JSONObject();
        int result = -1;
        try {
            jb.put("relationId", relationId);
            jb.put("accept", accept);
            jb.put("friendId", creatorId);

            result = PomeloClientManager.getInstance().request(RouteNames.handleFriendApplyRoute, jb.toString(), 10, new RequestResponseHandler() {
                @Override
                public void onStringResponse(int rc, String responseBody) {
                    b_2.a("handle friend apply: %s", responseBody);
                    try {
                        JSONObject res = new JSONObject(responseBody);
                        int code = res.getInt("code");
                        if (code == 200) {
                            // "game" is optional: {"code":200} yields game 0, while
                            // {"code":200,"game":55} yields 55.
                            int game = res.has("game") ? res.getInt("game") : 0;
                            callback.onFriendApplyAccepted(relationId, accept, game);
                        } else {
                            callback.onError(formatErrorCode(res.getInt("code")));
                        }
                    } catch (JSONException e) {
                        callback.onError("json_err");
                        e.printStackTrace();
                    }
                }

                @Override
                public void onErrorResponse(int rc, byte[] responseBody) {
                    callback.onError(NetLogicApi.describeRcCode(rc));
                }
            });
        } catch (JSONException e) {
            callback.onError("json_err2");
            e.printStackTrace();
        }
        if (result == -1) {
            callback.onError("net_err");
        }
    }

    /**
     * Pages the friend list: offset and pagesize go out as "offset" and "size", with type sent as
     * is.
     */
    public static void queryFriendList(int offset, int pagesize, int type, final FriendListCallback callback) {
        JSONObject jb = new JSONObject();
        int result = -1;
        try {
            jb.put("offset", offset);
            jb.put("size", pagesize);
            jb.put("type", type);
            result = PomeloClientManager.getInstance().request(RouteNames.friendListRoute, jb.toString(), 10, new RequestResponseHandler() {
                @Override
                public void onStringResponse(int rc, String responseBody) {
                    // Gson maps the whole reply onto FriendListInfo, and its code decides success;
                    // for example code 403 gives onError("code_403").
                    FriendListInfo info = new Gson().fromJson(responseBody, FriendListInfo.class);
                    if (info.getCode() != 200) {
                        callback.onError(formatErrorCode(info.getCode()));
                    } else {
                        callback.onFriendList(info);
                    }
                }

                @Override
                public void onErrorResponse(int rc, byte[] responseBody) {
                    b_2.b("onError--------> " + rc);
                    callback.onError(NetLogicApi.describeRcCode(rc));
                }
            });
        } catch (JSONException e) {
            callback.onError("json_err2");
            e.printStackTrace();
        }
        if (result == -1) {
            callback.onError("net_err");
        }
    }

    /**
     * Sends relationId and friendId on the delete route; success carries no data, only onSuccess.
     */
    public static void deleteFriendRelation(final int relationId, final int friendId, final SuccessCallback callback) {
        JSONObject jb = new JSONObject();
        int result = -1;
        try {
            jb.put("relationId", relationId);
            jb.put("friendId", friendId);

            result = PomeloClientManager.getInstance().request(RouteNames.deleteFriendRoute, jb.toString(), 10, new RequestResponseHandler() {
                @Override
                public void onStringResponse(int rc, String responseBody) {
                    try {
                        // This jb is a new local holding the response and shadows the request
                        // object of the same name in the enclosing method.
                        JSONObject jb = new JSONObject(responseBody);
                        int code = jb.getInt("code");
                        if (code == 200) {
                            callback.onSuccess();
                        } else {
                            callback.onError(formatErrorCode(jb.getInt("code")));
                        }
                    } catch (JSONException e) {
                        callback.onError("json_err");
                        e.printStackTrace();
                    }
                }

                @Override
                public void onErrorResponse(int rc, byte[] responseBody) {
                    callback.onError(NetLogicApi.describeRcCode(rc));
                }
            });
        } catch (JSONException e) {
            callback.onError("json_err2");
            e.printStackTrace();
        }
        if (result == -1) {
            callback.onError("net_err");
        }
    }

    /**
     * Sends friendId, gameId and selfName; the reply's code goes to the caller whatever its value.
     */
    public static void inviteFriendToGame(final int friendId, final int gameId, final String selfName, final ResultCodeCallback callback) {
        JSONObject jb = new JSONObject();
        int result = -1;
        try {
            jb.put("friendId", friendId);
            jb.put("gameId", gameId);
            jb.put("selfName", selfName);

            result = PomeloClientManager.getInstance().request(RouteNames.inviteFriendRoute, jb.toString(), 10, new RequestResponseHandler() {
                @Override
                public void onStringResponse(int rc, String responseBody) {
                    try {
                        JSONObject jb = new JSONObject(responseBody);
                        // No 200 check here: {"code":500} calls onResultCode(500), so the caller
                        // decides what each code means.
                        callback.onResultCode(jb.getInt("code"));
                    } catch (JSONException e) {
                        callback.onError("json_err");
                        e.printStackTrace();
                    }
                }

                @Override
                public void onErrorResponse(int rc, byte[] responseBody) {
                    callback.onError(NetLogicApi.describeRcCode(rc));
                }
            });
        } catch (JSONException e) {
            callback.onError("json_err2");
            e.printStackTrace();
        }
        if (result == -1) {
            callback.onError("net_err");
        }
    }

    /**
     * Looks up one game by id; the reply is read as FastGameInfo, and only its embedded GameInfo
     * is passed on.
     */
    public static void queryGameInfo(int gameId, final GameInfoCallback callback) {
        JSONObject jb = new JSONObject();
        int result = -1;
        try {
            jb.put("gameId", gameId);
            result = PomeloClientManager.getInstance().request(RouteNames.queryGameByIdRoute, jb.toString(), 10, new RequestResponseHandler() {
                @Override
                public void onStringResponse(int rc, String responseBody) {
                    FastGameInfo info = new Gson().fromJson(responseBody, FastGameInfo.class);
                    if (info.getCode() != 200) {
                        callback.onError(formatErrorCode(info.getCode()));
                    } else {
                        // Callers receive info.getGame(), not the wrapper, so the response code
                        // never reaches them on success.
                        callback.onGameInfo(info.getGame());
                    }
                }

                @Override
                public void onErrorResponse(int rc, byte[] responseBody) {
                    callback.onError(NetLogicApi.describeRcCode(rc));
                }
            });
        } catch (JSONException e) {
            callback.onError("json_err2");
            e.printStackTrace();
        }
        if (result == -1) {
            callback.onError("net_err");
        }
    }

    /**
     * Requests the player list of one game and passes the whole GamePlayersInfo on when its code
     * is 200.
     */
    public static void queryGamePlayers(int gameId, final GamePlayersCallback callback) {
        JSONObject jb = new JSONObject();
        int result = -1;
        try {
            jb.put("gameId", gameId);
            result = PomeloClientManager.getInstance().request(RouteNames.playerListRoute, jb.toString(), 10, new RequestResponseHandler() {
                @Override
                public void onStringResponse(int rc, String responseBody) {
                    GamePlayersInfo info = new Gson().fromJson(responseBody, GamePlayersInfo.class);
                    if (info.getCode() != 200) {
                        callback.onError(formatErrorCode(info.getCode()));
                    } else {
                        callback.onGamePlayers(info);
                    }
                }

                @Override
                public void onErrorResponse(int rc, byte[] responseBody) {
                    callback.onError(NetLogicApi.describeRcCode(rc));
                }
            });
        } catch (JSONException e) {
            callback.onError("json_err2");
            e.printStackTrace();
        }
        if (result == -1) {
            callback.onError("net_err");
        }
    }

    /**
     * Parameters are renamed on the wire: mode goes out as "gameMode", pos as "offset" and count
     * as "size"; each outcome is also sent to StatsReporter with a "1_" prefix for success or "2_"
     * for failure.
     */
    public static void queryGameList(int mode, String gameVer, int pos, int count, int appVerCode, int refresh, final GameListCallback callback) {
        JSONObject jb = new JSONObject();
        int result = -1;
        try {
            jb.put("gameMode", mode);
            jb.put("gameVer", gameVer);
            jb.put("offset", pos);
            jb.put("size", count);
            jb.put("appVerCode", appVerCode);
            jb.put("refresh", refresh);
            result = PomeloClientManager.getInstance().request(RouteNames.gameListRoute, jb.toString(), 10, new RequestResponseHandler() {
                @Override
                public void onStringResponse(int rc, String responseBody) {
                    GameListRsp info = new Gson().fromJson(responseBody, GameListRsp.class);
                    if (info.getCode() != 200) {
                        callback.onError(formatErrorCode(info.getCode()));
                        // On a server error the callback runs before the stats report, for example
                        // "2_code:500"; on success the order is reversed.
                        StatsReporter.reportGetGameList("2_code:" + info.getCode());
                    } else {
                        StatsReporter.reportGetGameList("1_ok");
                        callback.onGameList(info);
                    }
                }

                @Override
                public void onErrorResponse(int rc, byte[] responseBody) {
                    // The stats label uses Client.rcToStr directly, which gives the same text
                    // describeRcCode passes to the callback.
                    StatsReporter.reportGetGameList("2_pomelo:" + Client.rcToStr(rc));
                    callback.onError(NetLogicApi.describeRcCode(rc));
                }
            });
        } catch (JSONException e) {
            // Labels such as "2_jsonParams" and "2_result(-1)" let the stats tell a
            // parameter-building failure from a request that returned -1.
            StatsReporter.reportGetGameList("2_jsonParams");
            callback.onError("json_err2");
            e.printStackTrace();
        }
        if (result == -1) {
            StatsReporter.reportGetGameList("2_result(-1)");
            callback.onError("net_err");
        }
    }

    /**
     * Asks the join route whether a game can be joined and reports five flags; every outcome is
     * also recorded through reportPlayerJoinGame.
     */
    public static void checkGameAvailability(int gameId, String gameVer, final GameStatusCallback callback) {
        JSONObject jb = new JSONObject();
        int result = -1;
        try {
            jb.put("gameId", gameId);
            jb.put("gameVer", gameVer);
            result = PomeloClientManager.getInstance().request(RouteNames.joinGameRoute, jb.toString(), 10, new RequestResponseHandler() {
                @Override
                public void onStringResponse(int rc, String responseBody) {
                    try {
                        JSONObject jb = new JSONObject(responseBody);
                        int code = jb.getInt("code");
                        if (code == 200) {
                            // available, online and deny are required, so a 200 reply missing any
                            // of them ends in "json_err".
                            boolean available = jb.getBoolean("available");
                            boolean online = jb.getBoolean("online");
                            boolean deny = jb.getBoolean("deny");
                            // full and match are optional:
                            // {"code":200,"available":true,"online":true,"deny":false} gives full
                            // false from optBoolean's default and match true from the default
                            // given.
                            boolean full = jb.optBoolean("full");
                            boolean match = jb.optBoolean("match", true);
                            callback.onGameStatus(available, online, deny, full, match);
                            // The success stat is recorded only after onGameStatus returns.
                            StatsReporter.reportPlayerJoinGame("1_ok");
                        } else {
                            callback.onError(formatErrorCode(jb.getInt("code")));
                            StatsReporter.reportPlayerJoinGame("2_code:" + jb.getInt("code"));
                        }
                    } catch (JSONException e) {
                        // "2_jsonResult" marks a reply that could not be read, in contrast to
                        // "2_jsonParams" for request-building failures below.
                        StatsReporter.reportPlayerJoinGame("2_jsonResult");
                        callback.onError("json_err");
                        e.printStackTrace();
                    }

                }

                @Override
                public void onErrorResponse(int rc, byte[] responseBody) {
                    StatsReporter.reportPlayerJoinGame(String.format("2_pomelo:%s", Client.rcToStr(rc)));
                    callback.onError(NetLogicApi.describeRcCode(rc));
                }
            });
        } catch (JSONException e) {
            StatsReporter.reportPlayerJoinGame("2_jsonParams");
            callback.onError("json_err2");
            e.printStackTrace();
        }
        if (result == -1) {
            StatsReporter.reportPlayerJoinGame("2_result(-1)");
            callback.onError("net_err");
        }
    }

    /**
     * Notifies the server that a player entered; gameId 0 means there is no game, and the call
     * returns without sending anything.
     */
    public static void reportPlayerJoin(int gameId, long playerId, String playerName, String verCode) {
        if (gameId == 0) {
            return;
        }

        JSONObject jb = new JSONObject();
        try {
            jb.put("gameId", gameId);
            jb.put("playerId", playerId);
            // Name and version share one field joined by a comma: playerName "foo" with verCode
            // "12" goes out as "foo,12".
            jb.put("playerName", playerName + "," + verCode);
            PomeloClientManager.getInstance().notify(RouteNames.playerInRoute, jb.toString(), 10, new NoOpNotifyHandler() {
                @Override
                public void handle(int rc) {
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * Same gameId 0 guard as reportPlayerJoin, but playerId is an int here rather than a long.
     */
    public static void reportPlayerLeave(int gameId, int playerId) {
        if (gameId == 0) {
            return;
        }

        JSONObject jb = new JSONObject();
        try {
            jb.put("gameId", gameId);
            jb.put("playerId", playerId);
            PomeloClientManager.getInstance().notify(RouteNames.playerOutRoute, jb.toString(), 10, new NoOpNotifyHandler() {
                @Override
                public void handle(int rc) {
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Unlike the join and leave reports, this has no gameId guard and sends on the kick-player
     * route.
     */
    public static void reportPlayerExit(int gameId, int playerId) {
        JSONObject jb = new JSONObject();
        try {
            jb.put("gameId", gameId);
            jb.put("playerId", playerId);
            PomeloClientManager.getInstance().notify(RouteNames.kickPlayerRoute, jb.toString(), 10, new NoOpNotifyHandler() {
                @Override
                public void handle(int rc) {
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Asks for the entry server of a player, sent as "uid"; on success the host and port are
     * stored in the static fields before the callback runs.
     */
    public static void queryServerAddress(long playerId, final ServerAddressCallback callback) {
        JSONObject jb = new JSONObject();
        int result = -1;
        try {
            jb.put("uid", playerId);
            result = PomeloClientManager.getInstance().request(RouteNames.queryEntryRoute, jb.toString(), 10, new RequestResponseHandler() {
                @Override
                public void onStringResponse(int rc, String responseBody) {
                    try {
                        JSONObject jb = new JSONObject(responseBody);
                        if (jb.getInt("code") == 200) {
                            // host is stored before port is read, so a reply without a valid
                            // "port" leaves serverHost updated and serverPort unchanged, and the
                            // callback gets "json_err".
                            serverHost = jb.getString("host");
                            serverPort = jb.getInt("port");
                            callback.onServerAddress(serverHost, serverPort);
                        } else {
                            callback.onError(formatErrorCode(jb.getInt("code")));
                        }
                    } catch (JSONException e) {
                        callback.onError("json_err");
                        e.printStackTrace();
                    }
                }

                @Override
                public void onErrorResponse(int rc, byte[] responseBody) {
                    callback.onError(NetLogicApi.describeRcCode(rc));
                }
            });
        } catch (JSONException e) {
            callback.onError("json_err2");
            e.printStackTrace();
        }
        if (result == -1) {
            callback.onError("net_err");
        }
    }

    /**
     * Sends playerId and playerName on the route shown; a non-200 server code goes to onErrorCode
     * as an int, while transport and parse failures go to onError as strings.
     */
    public static void registerPlayer(long playerId, String playerName, final ErrorCodeCallback callback) {
        JSONObject jb = new JSONObject();
        int result = -1;
        try {
            jb.put("playerId", playerId);
            jb.put("playerName", playerName);
            result = PomeloClientManager.getInstance().request(RouteNames.applyFriendRoute, jb.toString(), 10, new RequestResponseHandler() {
                @Override
                public void onStringResponse(int rc, String responseBody) {
                    try {
                        JSONObject jb = new JSONObject(responseBody);
                        int code = jb.getInt("code");

                        if (code == 200) {
                            callback.onSuccess();
                        } else {
                            callback.onErrorCode(code);
                        }
                    } catch (JSONException e) {
                        callback.onError("json_err");
                        e.printStackTrace();
                    }
                }

                @Override
                public void onErrorResponse(int rc, byte[] responseBody) {
                    callback.onError(NetLogicApi.describeRcCode(rc));
                }
            });
        } catch (JSONException e) {
            callback.onError("json_err2");
            e.printStackTrace();
        }
        if (result == -1) {
            callback.onError("net_err");
        }
    }

    /**
     * The parameter object stays empty, so "{}" is sent; with no put calls nothing can throw
     * JSONException, which is why there is no try block.
     */
    public static void queryAppliedList(final AppliedListCallback callback) {
        JSONObject jb = new JSONObject();
        int result = PomeloClientManager.getInstance().request(RouteNames.applyListRoute, jb.toString(), 10, new RequestResponseHandler() {
            @Override
            public void onStringResponse(int rc, String responseBody) {
                AppliedListInfo info = new Gson().fromJson(responseBody, AppliedListInfo.class);
                if (info.getCode() != 200) {
                    callback.onError(formatErrorCode(info.getCode()));
                } else {
                    callback.onAppliedList(info);
                }
            }

            @Override
            public void onErrorResponse(int rc, byte[] responseBody) {
                b_2.a("onError--------> " + rc);
                callback.onError(NetLogicApi.describeRcCode(rc));
            }
        });
        if (result == -1) {
            callback.onError("net_err");
        }
    }

    /**
     * Copies every GameConfigParams field into the request; some keys differ from the getters,
     * such as getVersionCode sent as "matchVer" and getAppVersionCode as "appVerCode".
     */
    public static void createGame(GameConfigParams params, final CreateGameCallback callback) {
        JSONObject jb = new JSONObject();
        int result = -1;
        try {
            jb.put("gameId", params.getGameId());
            jb.put("name", params.getName());
            jb.put("creatorName", params.getCreatorName());
            jb.put("gameVer", params.getGameVer());
            jb.put("maxPlayers", params.getMaxPlayers());
            jb.put("password", params.getPassword());
            jb.put("gameMap", params.getGameMap());
            jb.put("mapSize", params.getMapSize());
            jb.put("password", params.getPassword());
            jb.put("gameMode", params.getGameMode());
            jb.put("creatorIcon", params.getCreatorIcon());
            jb.put("description", params.getDescription());
            jb.put("matchVer", params.getVersionCode());
            jb.put("available", params.getAvailable());
            jb.put("ups", params.getUps());
            jb.put("appVerCode", params.getAppVersionCode());
            jb.put("udpIp", params.getUdpIp());
            jb.put("udpPort", params.getUdpPort());
            result = PomeloClientManager.getInstance().request(RouteNames.gameCreatedRoute, jb.toString(), 10, new RequestResponseHandler() {
                @Override
                public void onStringResponse(int rc, String responseBody) {
                    CreateGameRsp rsp = new Gson().fromJson(responseBody, CreateGameRsp.class);
                    b_2.a("====> create game rsp: %s", rsp);
                    // Success needs both code 200 and a positive game id; a reply with code 200
                    // and gameId 0 goes to onError("code_200").
                    if (rsp.getCode() == 200 && rsp.getGameId() > 0) {
                        callback.onGameCreated(rsp.getGameId(), rsp.getUdpIp(), rsp.getUdpPort());
                    } else {
                        callback.onError(formatErrorCode(rsp.getCode()));
                    }
                }

                @Override
                public void onErrorResponse(int rc, byte[] responseBody) {
                    callback.onError(NetLogicApi.describeRcCode(rc));
                }
            });
        } catch (JSONException e) {
            callback.onError("json_err2");
            e.printStackTrace();
        }
        if (result == -1) {
            callback.onError("net_err");
        }
    }

    /**
     * Sends the token, with mode under the key "ver"; a code-200 reply calls onAuthenticated,
     * which carries no data.
     */
    public static void authenticate(String token, int mode, final AuthCallback callback) {
        JSONObject jb = new JSONObject();
        int result = -1;
        try {
            jb.put("token", token);
            jb.put("ver", mode);
            result = PomeloClientManager.getInstance().request(RouteNames.entryRoute, jb.toString(), 10, new RequestResponseHandler() {
                @Override
                public void onStringResponse(int rc, String responseBody) {
                    try {
                        JSONObject jb = new JSONObject(responseBody);
                        if (jb.getInt("code") == 200) {
                            callback.onAuthenticated();
                        } else {
                            callback.onError(formatErrorCode(jb.getInt("code")));
                        }
                    } catch (JSONException e) {
                        callback.onError("json_err");
                        e.printStackTrace();
                    }

                }

                @Override
                public void onErrorResponse(int rc, byte[] responseBody) {
                    callback.onError(NetLogicApi.describeRcCode(rc));
                }
            });
        } catch (JSONException e) {
            callback.onError("json_err2");
            e.printStackTrace();
        }
        if (result == -1) {
            callback.onError("net_err");
        }
    }

    /**
     * A null or empty uids string returns at once, and in that case the callback is never called,
     * neither success nor error.
     */
    public static void queryGamesByUid(String uids, final GamesByUidCallback callback) {
        if (StringUtils.isEmpty(uids)) {
            return;
        }
        JSONObject jb = new JSONObject();
        int result = -1;
        try {
            jb.put("creatorIds", uids);
            result = PomeloClientManager.getInstance().request(RouteNames.gameByCreatorIdsRoute, jb.toString(), 10, new RequestResponseHandler() {
                @Override
                public void onStringResponse(int rc, String responseBody) {
                    try {
                        QueryGameByUidRsp rsp = new Gson().fromJson(responseBody, QueryGameByUidRsp.class);
                        if (rsp.getCode() == 200) {
                            callback.onGamesByUid(rsp);
                        } else {
                            callback.onError(formatErrorCode(rsp.getCode()));
                        }
                    } catch (Exception e) {
                        callback.onError("json_err");
                    }
                }

                @Override
                public void onErrorResponse(int rc, byte[] responseBody) {
                    callback.onError(NetLogicApi.describeRcCode(rc));
                }
            });
        } catch (JSONException e) {
            callback.onError("json_err2");
            e.printStackTrace();
        }
        if (result == -1) {
            callback.onError("net_err");
        }
    }

    /**
     * Sends content on the ping route and passes the start time, not an elapsed value, to the
     * callback; a reply at 1530 for a start at 1500 lets the callee compute 30 ms itself.
     */
    public static void measureEchoTime(String content, final EchoTimeCallback callback) {
        JSONObject jb = new JSONObject();
        int result = -1;
        try {
            jb.put("data", content);
            // Captured just before request in a final local so the anonymous handler can read it
            // when the reply comes.
            final long startTime = System.currentTimeMillis();
            result = PomeloClientManager.getInstance().request(RouteNames.pingRoute, jb.toString(), 10, new RequestResponseHandler() {
                @Override
                public void onStringResponse(int rc, String responseBody) {
                    // An empty or null reply produces no callback at all, neither onEchoTime nor
                    // onError.
                    if (!StringUtils.isEmpty(responseBody)) {
                        callback.onEchoTime(startTime);
                    }
                }

                @Override
                public void onErrorResponse(int rc, byte[] responseBody) {
                    callback.onError(NetLogicApi.describeRcCode(rc));
                }
            });
        } catch (JSONException e) {
            callback.onError("json_err2");
            e.printStackTrace();
        }
        if (result == -1) {
            callback.onError("net_err");
        }
    }

    /**
     * Sends matchVer as a string and passes the whole FastGameInfo on when its code is 200.
     */
    public static void queryFastGame(String matchVer, final FastGameCallback callback) {
        JSONObject jb = new JSONObject();
        int result = -1;
        try {
            jb.put("matchVer", matchVer);
            result = PomeloClientManager.getInstance().request(RouteNames.fastJoinRoute, jb.toString(), 10, new RequestResponseHandler() {
                @Override
                public void onStringResponse(int rc, String responseBody) {
                    FastGameInfo info = new Gson().fromJson(responseBody, FastGameInfo.class);
                    if (info.getCode() != 200) {
                        callback.onError(formatErrorCode(info.getCode()));
                    } else {
                        callback.onFastGame(info);
                    }
                }

                @Override
                public void onErrorResponse(int rc, byte[] responseBody) {
                    callback.onError(NetLogicApi.describeRcCode(rc));
                }
            });
        } catch (JSONException e) {
            callback.onError("json_err2");
            e.printStackTrace();
        }
        if (result == -1) {
            callback.onError("net_err");
        }
    }

    /**
     * uids is sent unchanged as "playerIds", so the caller must format the list itself.
     */
    public static void queryIsMyFriend(String uids, final QueryIsMyFriendCallback callback) {
        JSONObject jb = new JSONObject();
        int result = -1;
        try {
            jb.put("playerIds", uids);
            result = PomeloClientManager.getInstance().request(RouteNames.isFriendRoute, jb.toString(), 10, new RequestResponseHandler() {
                @Override
                public void onStringResponse(int rc, String responseBody) {
                    QueryIsMyFriendRsp rsp = new Gson().fromJson(responseBody, QueryIsMyFriendRsp.class);
                    if (rsp.getCode() == 200) {
                        callback.onFriendCheck(rsp);
                    } else {
                        callback.onError(formatErrorCode(rsp.getCode()));
                    }
                }

                @Override
                public void onErrorResponse(int rc, byte[] responseBody) {
                    callback.onError(NetLogicApi.describeRcCode(rc));
                }
            });
        } catch (JSONException e) {
            callback.onError("json_err2");
            e.printStackTrace();
        }
        if (result == -1) {
            callback.onError("net_err");
        }
    }

    /**
     * Same "playerIds" key as queryIsMyFriend but on the friends-info route; results come back
     * through FriendListCallback, just as from queryFriendList.
     */
    public static void queryFriendsInfo(String uids, final FriendListCallback callback) {
        JSONObject jb = new JSONObject();
        int result = -1;
        try {
            jb.put("playerIds", uids);
            result = PomeloClientManager.getInstance().request(RouteNames.friendsInfoRoute, jb.toString(), 10, new RequestResponseHandler() {
                @Override
                public void onStringResponse(int rc, String responseBody) {
                    FriendListInfo info = new Gson().fromJson(responseBody, FriendListInfo.class);
                    if (info.getCode() != 200) {
                        callback.onError(formatErrorCode(info.getCode()));
                    } else {
                        callback.onFriendList(info);
                    }
                }

                @Override
                public void onErrorResponse(int rc, byte[] responseBody) {
                    b_2.b("onError--------> " + rc);
                    callback.onError(NetLogicApi.describeRcCode(rc));
                }
            });
        } catch (JSONException e) {
            callback.onError("json_err2");
            e.printStackTrace();
        }
        if (result == -1) {
            callback.onError("net_err");
        }
    }

    /**
     * An empty list returns with no callback; otherwise ids are joined with commas, so [12, 34]
     * goes out as "12,34".
     */
    public static void queryGamesByIds(List<Integer> gameIds, final GameListCallback callback) {
        if (gameIds.size() == 0) {
            return;
        }
        String idString = StringUtils.join(gameIds, ",");
        JSONObject jb = new JSONObject();
        int result = -1;
        try {
            jb.put("gameIds", idString);
            result = PomeloClientManager.getInstance().request(RouteNames.gameListByIdsRoute, jb.toString(), 10, new RequestResponseHandler() {
                @Override
                public void onStringResponse(int rc, String responseBody) {
                    GameListRsp rsp = new Gson().fromJson(responseBody, GameListRsp.class);
                    if (rsp.getCode() == 200) {
                        callback.onGameList(rsp);
                    } else {
                        callback.onError(formatErrorCode(rsp.getCode()));
                    }
                }

                @Override
                public void onErrorResponse(int rc, byte[] responseBody) {
                    callback.onError(NetLogicApi.describeRcCode(rc));
                }
            });
        } catch (JSONException e) {
            callback.onError("json_err2");
            e.printStackTrace();
        }
        if (result == -1) {
            callback.onError("net_err");
        }
    }

    /**
     * Sends raw bytes through requestStream on a literal route string; both response handlers are
     * empty, and the returned value is not checked, so failures are silent.
     */
    public static void sendGameData(byte[] data) {
        PomeloClientManager.getInstance().requestStream("connector.entryHandler.gameDataTransfer", data, 10, new RequestResponseHandler() {
            @Override
            public void onBinaryResponse(int rc, byte[] responseBody) {
            }

            @Override
            public void onErrorResponse(int rc, byte[] responseBody) {
            }
        });
    }

    /**
     * Every request method sends its transport-level rc through here, so changing this text
     * changes the error strings callers receive.
     */
    public static String describeRcCode(int rc) {
        return Client.rcToStr(rc);
    }

    /**
     * Skips zero and negative game ids; it uses the same route as reportGameUps but with the
     * lowercase keys "gameid" and "errcnt".
     */
    public static void reportGameError(int gameId, int errCnt) {
        if (gameId <= 0) {
            return;
        }

        JSONObject jb = new JSONObject();
        try {
            jb.put("gameid", gameId);
            jb.put("errcnt", errCnt);
            PomeloClientManager.getInstance().notify(RouteNames.gameHostStatusRoute, jb.toString(), 10, new NoOpNotifyHandler() {
                @Override
                public void handle(int rc) {
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends gameId on the game-destroyed route; its handler only logs a debug line when rc
     * arrives, whatever its value.
     */
    public static void notifyQuitGame(int gameId) {
        JSONObject jb = new JSONObject();
        try {
            jb.put("gameId", gameId);
            PomeloClientManager.getInstance().notify(RouteNames.gameDestroyedRoute, jb.toString(), 10, new NoOpNotifyHandler() {
                @Override
                public void handle(int rc) {
                    Log.d("NetLogicApi", "quitMcServer notify callback");
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Hands the id straight to removeEventHandler; nothing here checks that the id is valid.
     */
    public static void cancelRequest(int requestId) {
        PomeloClientManager.getInstance().removeEventHandler(requestId);
    }

    /**
     * Fire-and-forget player count report with no gameId guard; rc is ignored.
     */
    public static void reportPlayerNum(int gameId, int playerNum) {
        JSONObject jb = new JSONObject();
        try {
            jb.put("gameId", gameId);
            jb.put("playerNum", playerNum);
            PomeloClientManager.getInstance().notify(RouteNames.updatePlayerNumRoute, jb.toString(), 10, new NoOpNotifyHandler() {
                @Override
                public void handle(int rc) {
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Base of every request callback: msg is one of "code_N", "json_err", "json_err2", "net_err"
     * or a Pomelo rc description.
     */
    public interface ErrorCallback {
        void onError(String msg);
    }

    /**
     * Receives the relationId and accept values the caller passed to acceptFriendApply.
     */
    public interface RelationCallback extends ErrorCallback {
        void onRelationResult(int relationId, int accept);
    }

    /**
     * gameId is 0 when the reply has no "game" key.
     */
    public interface FriendApplyAcceptedCallback extends ErrorCallback {
        void onFriendApplyAccepted(int relationId, int accept, int gameId);
    }

    /**
     * Extends SuccessCallback, so implementers provide onSuccess, onErrorCode for non-200 server
     * codes, and onError for the other failures.
     */
    public interface ErrorCodeCallback extends SuccessCallback {
        void onErrorCode(int code);
    }

    /**
     * Used where a code-200 reply carries no data.
     */
    public interface SuccessCallback extends ErrorCallback {
        void onSuccess();
    }

    public interface GameInfoCallback extends ErrorCallback {
        void onGameInfo(GameInfo info);
    }

    public interface GamePlayersCallback extends ErrorCallback {
        void onGamePlayers(GamePlayersInfo info);
    }

    public interface GameListCallback extends ErrorCallback {
        void onGameList(GameListRsp info);
    }

    public interface GameStatusCallback extends ErrorCallback {
        /**
         * Flags arrive in reply order; full defaults to false and match to true when the reply
         * leaves them out.
         */
        void onGameStatus(boolean available, boolean online, boolean deny, boolean full, boolean match);
    }

    public interface AuthCallback extends ErrorCallback {
        void onAuthenticated();
    }

    /**
     * Called only when the reply has code 200 and a positive game id.
     */
    public interface CreateGameCallback extends ErrorCallback {
        void onGameCreated(int gameId, String udpIp, int udpPort);
    }

    /**
     * The same host and port are already stored in serverHost and serverPort when this runs.
     */
    public interface ServerAddressCallback extends ErrorCallback {
        void onServerAddress(String host, int port);
    }

    public interface AppliedListCallback extends ErrorCallback {
        void onAppliedList(AppliedListInfo info);
    }

    /**
     * startTime is the epoch millisecond value taken before sending, so the implementer subtracts
     * it from the current time.
     */
    public interface EchoTimeCallback extends ErrorCallback {
        void onEchoTime(long startTime);
    }

    public interface GamesByUidCallback extends ErrorCallback {
        void onGamesByUid(QueryGameByUidRsp info);
    }

    public interface FastGameCallback extends ErrorCallback {
        void onFastGame(FastGameInfo info);
    }

    public interface QueryIsMyFriendCallback extends ErrorCallback {
        void onFriendCheck(QueryIsMyFriendRsp info);
    }

    public interface FriendListCallback extends ErrorCallback {
        void onFriendList(FriendListInfo info);
    }

    /**
     * Receives the raw server code, including non-200 values.
     */
    public interface ResultCodeCallback extends ErrorCallback {
        void onResultCode(int code);
    }

    /**
     * Push listeners do not extend ErrorCallback, so a malformed push is never reported to them.
     */
    public interface PingListener {
        void onPingUpdated(int gameid, int ping);
    }

    public interface PlayerNumListener {
        void onPlayerNumUpdated(int gameid, int playerNum);
    }

    public interface KickedListener {
        void onKicked();
    }

    public interface AnnouncementListener {
        void onAnnouncement(AnnouncementInfo info);
    }

    public interface GameDataListener {
        void onGameData(byte[] data);
    }

    public interface ApplyFriendListener {
        void onApplyFriend(ClaimerInfo info);
    }

    public interface DeleteFriendListener {
        void onFriendDeleted(int friendId);
    }

    /**
     * gameid comes before fid in onFriendInGame; onFriendOutGame carries only fid.
     */
    public interface FriendInGameListener {
        void onFriendInGame(int gameid, int fid);

        void onFriendOutGame(int fid);
    }

    public interface GameInviteListener {
        void onGameInvite(FriendInvitedPushInfo info);
    }

    public interface GameDestroyedListener {
        void onGameDestroyed(int gameid);
    }

    /**
     * onFriendJoinedGame takes fid first, in the opposite order to
     * FriendInGameListener.onFriendInGame for the same push.
     */
    public interface FriendStatusListener {
        void onFriendOnline(int fid);

        void onFriendJoinedGame(int fid, int gameId);

        void onFriendOffline(int fid);

        void onFriendLeftGame(int fid);
    }
}
