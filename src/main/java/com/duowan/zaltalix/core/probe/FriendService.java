/*
 * Singleton bridge between the in-game floating UI and the online services. It sends friend,
 * invite and player requests through NetLogicApi and forwards each asynchronous result to the
 * single FriendListener set by setListener. It also exposes game, session and connection-quality
 * values read from GameState and UserSession. Each listener call checks for null, so results that
 * arrive while no listener is set are dropped.
 */
package com.duowan.zaltalix.core.probe;

import com.duowan.mcbox.config.OnlineConfig;
import com.duowan.mcbox.serverapi.NetLogicApi;
import com.duowan.mcbox.serverapi.netgen.AppliedListInfo;
import com.duowan.mcbox.serverapi.netgen.ClaimerInfo;
import com.duowan.mcbox.serverapi.netgen.FriendListInfo;
import com.duowan.mcbox.serverapi.netgen.GameConfigParams;
import com.duowan.mcbox.serverapi.netgen.GamePlayersInfo;
import com.duowan.mcbox.serverapi.netgen.QueryIsMyFriendRsp;
import com.duowan.zaltalix.core.CoreDispatcher;
import com.duowan.mconline.core.GameState;
import com.duowan.mconline.core.HostGameController;
import com.duowan.mconline.core.RoomGameController;
import com.duowan.mconline.core.cache.AppliedListCache;
import com.duowan.mconline.core.manager.FriendManager;
import com.duowan.zaltalix.core.cache.UserSession;
import com.duowan.zaltalix.core.friend.FriendListener;
import com.duowan.zaltalix.core.model.MyPersonalInfo;
import com.duowan.zaltalix.core.model.UserSimple;
import com.duowan.zaltalix.util.StatsReporter;
import com.duowan.zaltalix.dispatch.Dispatcher;

public class FriendService {
    private static FriendService instance = new FriendService();
    /**
     * Holds one listener; setListener replaces it, and setting null silences every callback.
     */
    private FriendListener listener = null;

    /**
     * Remembers whether the float is greyed out, so repeated hide requests notify the listener
     * only once.
     */
    private boolean floatHidden = false;

    /**
     * Thresholds are read from OnlineConfig once, when the singleton is built; later config
     * changes are not seen.
     */
    private final int badThreshold = OnlineConfig.getInstance().getHostBadThreshold();
    private final int normalThreshold = OnlineConfig.getInstance().getHostNormalThreshold();
    private final int goodThreshold = OnlineConfig.getInstance().getHostGoodThreshold();
    private final int errorCount = OnlineConfig.getInstance().getHostErrorCount();

    private FriendService() {
    }

    public static FriendService getInstance() {
        return instance;
    }

    public void kickPlayer(int playerId) {
        HostGameController.getInstance().kickPlayer(playerId);
    }

    public void queryFriendList(int source, int page, int limit) {
        // Reports "0_all" on every request, then "1_ok" or "2_error(mc):" plus the error text on
        // the outcome.
        StatsReporter.reportGetFriendList("0_all");
        NetLogicApi.queryFriendList(source, page, limit, new NetLogicApi.FriendListCallback() {
            @Override
            public void onFriendList(FriendListInfo info) {
                StatsReporter.reportGetFriendList("1_ok");
                if (listener != null)
                    listener.onFriendList(true, info);
            }

            @Override
            public void onError(String err) {
                StatsReporter.reportGetFriendList("2_error(mc):" + err);
                // A failed request is passed on as (false, null).
                if (listener != null)
                    listener.onFriendList(false, (FriendListInfo) null);
            }
        });
    }

    public void queryAppliedList() {
        NetLogicApi.queryAppliedList(new NetLogicApi.AppliedListCallback() {
            @Override
            public void onAppliedList(AppliedListInfo info) {
                if (listener != null) {
                    listener.onApplied(true, info);
                }
            }

            @Override
            public void onError(String error) {
                if (listener != null) {
                    listener.onApplied(false, (AppliedListInfo) null);
                }
            }
        });
    }

    public void handleFriendApply(int userId, int applyId) {
        // An applyId of 0 is counted as a rejection and any other value as an acceptance; the same
        // test decides the friend-list refresh below.
        if (applyId == 0)
            StatReporter.onEvent("reject_friend_applied_ingame");
        else
            StatReporter.onEvent("accept_friend_applied_ingame");

        // The cached applied list is released before the request is sent, whatever its outcome.
        AppliedListCache.getInstance().release();
        NetLogicApi.acceptFriendApply(userId, applyId, new NetLogicApi.RelationCallback() {
            @Override
            public void onRelationResult(int userId, int operation) {
                // An accept changes the lobby's friend list, as FloatServiceApi's own accept does.
                if (applyId != 0)
                    FriendManager.getInstance().setFriendListChanged(true);
                // The listener gets the userId and operation from the server's reply, which shadow
                // the method's arguments.
                if (listener != null)
                    listener.onRange(true, userId, operation);
            }

            @Override
            public void onError(String err) {
                // A transport error is signalled as (false, -1, -1).
                if (listener != null)
                    listener.onRange(false, -1, -1);
            }
        });
    }

    public void inviteFriend(int userId, int serverId, String inviteMsg) {
        StatReporter.onEvent("invite_friend_join_game");
        NetLogicApi.inviteFriendToGame(userId, serverId, inviteMsg, new NetLogicApi.ResultCodeCallback() {
            @Override
            public void onResultCode(int resultCode) {
                if (listener != null)
                    listener.onPage(true, resultCode);
            }

            @Override
            public void onError(String err) {
                // A transport error is reported as code 500, next to the server's own result codes
                // on success.
                if (listener != null)
                    listener.onPage(false, 500);
            }
        });
    }

    public void applyFriend(long userId, String inviteMsg) {
        StatReporter.onEvent("apply_friend");
        NetLogicApi.registerPlayer(userId, inviteMsg, new NetLogicApi.ErrorCodeCallback() {
            @Override
            public void onSuccess() {
                // onCount receives 0 on success, the server's error code on rejection, and -1 on a
                // transport error.
                if (listener != null)
                    listener.onCount(0);
            }

            @Override
            public void onErrorCode(int errCode) {
                if (listener != null)
                    listener.onCount(errCode);
            }

            @Override
            public void onError(String error) {
                if (listener != null)
                    listener.onCount(-1);
            }
        });
    }

    public void onClaimer(ClaimerInfo claimerInfo) {
        // Claimer notices are ignored while the game is not running.
        if (!GameState.getInstance().isRunning())
            return;
        if (listener != null)
            listener.onClaimer(claimerInfo);
    }

    public void setListener(FriendListener listener) {
        this.listener = listener;
    }

    public interface GamePlayersCallback {
        void onGamePlayers(GamePlayersInfo info);

        void onError();
    }

    public void queryGamePlayers(GamePlayersCallback callback) {
        // The game id comes from the zaltalix GameState info, a different class from the imported
        // GameState used elsewhere here.
        NetLogicApi.queryGamePlayers(com.duowan.zaltalix.core.state.GameState.getInfo().getId(), new NetLogicApi.GamePlayersCallback() {
            @Override
            public void onGamePlayers(GamePlayersInfo info) {
                callback.onGamePlayers(info);
            }

            @Override
            public void onError(String err) {
                // The error text is discarded; the caller only learns that the request failed.
                callback.onError();
            }
        });
    }

    public void queryIsMyFriend(String uid) {
        NetLogicApi.queryIsMyFriend(uid, new NetLogicApi.QueryIsMyFriendCallback() {
            @Override
            public void onFriendCheck(QueryIsMyFriendRsp friendCheck) {
                if (listener != null)
                    listener.onFriendQuery(true, friendCheck);
            }

            @Override
            public void onError(String error) {
                if (listener != null)
                    listener.onFriendQuery(false, (QueryIsMyFriendRsp) null);
            }
        });
    }

    public void setFloatVisible(boolean visible) {
        // Without a listener nothing happens, and floatHidden stays unchanged.
        if (listener == null)
            return;
        // Only the first hide calls onRefresh, while every show calls onEmpty and resets the flag.
        // For example, hide, hide, show gives one onRefresh and one onEmpty.
        if (!visible && !floatHidden) {
            floatHidden = true;
            com.a.a.b_2.a("======> 置灰悬浮框");
            listener.onRefresh();
        } else if (visible) {
            floatHidden = false;
            com.a.a.b_2.a("======> 恢复悬浮框");
            listener.onEmpty();
        }
    }

    public void reportEvent(String[] args) {
        StatReporter.reportEventArgs(args);
    }

    public void setLoading(boolean visible) {
        if (listener != null) {
            listener.onLoading(visible);
        }
    }

    public void dispatchRemote(String[] params) {
        // params needs at least one element, since params[0] is read for the log line.
        com.a.a.b_2.a("====> remote notify mainThread: %s", params[0]);
        String[] dispatched = Dispatcher.join("onEvent", params);
        CoreDispatcher.getInstance().dispatchQuietly(dispatched);
    }

    public boolean isStopping() {
        return GameState.getInstance().isStopping();
    }

    public boolean isConnected() {
        return GameState.getInstance().isConnected();
    }

    public int getPlayerLimit() {
        return GameState.getInstance().getPlayerLimit();
    }

    public boolean isVisitor() {
        return UserSession.getInstance().isVisitor();
    }

    public int getOwnerId() {
        return isStopping() ? GameState.getInstance().getPlayerLimit() : com.duowan.zaltalix.core.state.GameState.getInfo().getCreatorId();
    }

    public MyPersonalInfo getMyInfo() {
        MyPersonalInfo myPersonal = new MyPersonalInfo();
        UserSimple userInfo = UserSession.getInstance().getUserInfo();
        // UserSession must already hold a user, because its fields are read without a null check.
        myPersonal.setUserId(userInfo.getUserId());
        myPersonal.setNickName(userInfo.getNickName());
        myPersonal.setAvatarUrl(userInfo.getAvatarUrl());
        myPersonal.setPlayerName(LaunchHelper.getMpUsername());
        return myPersonal;
    }

    public int getPingValue() {
        int pingVal = (int) UserSession.getInstance().getRetentionHours();
        // Starts from the retention hours and adds the game info's ping unless the game is
        // stopping; 24 hours and a ping of 80 give 104.
        return GameState.getInstance().isStopping() ? pingVal : pingVal + com.duowan.zaltalix.core.state.GameState.getInfo().getPing();
    }

    public int getUpsLevel() {
        int ups = com.duowan.zaltalix.core.state.GameState.getInfo().getUps();
        // Returns -1 when ups is -1. It returns 0 when ups is in [0, bad) or the error count has
        // reached its limit, 1 in (bad, normal], 2 in (normal, good), and 3 otherwise. With
        // thresholds 10, 20 and 30, ups 5 gives 0, 15 gives 1, 25 gives 2 and 40 gives 3.
        return ups != -1 ? ((ups >= 0 && ups < badThreshold) || com.duowan.zaltalix.core.state.GameState.getInfo().getErrcnt() >= errorCount ? 0 :
                (badThreshold < ups && ups <= normalThreshold ? 1 : (
                        normalThreshold < ups && ups < goodThreshold ? 2 :
                                3))) : -1;
    }

    public GameConfigParams getConfig() {
        return com.duowan.zaltalix.core.state.GameState.config;
    }

    public void refreshRoom() {
        // Works only while the game is running and not stopping, and reports its own info before
        // notifying onStart.
        if (GameState.getInstance().isStopping())
            return;
        if (!GameState.getInstance().isRunning())
            return;
        RoomGameController.getInstance().reportSelfInfo();
        if (listener != null)
            listener.onStart();
    }

    public void finish() {
        if (listener != null) {
            listener.onFinish();
        }
    }
}
