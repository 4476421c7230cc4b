/*
 * Implements IFloatService through one shared instance whose methods route calls into account,
 * friend, room, tribe, voice and server APIs. Many asynchronous methods start a request and pass
 * its outcome to static helpers, which forward a response to onSuccess or turn a Throwable into an
 * error code and message for onError, skipping a null callback. Several queries are answered from
 * local state such as FriendManager, GameContext, GameState and TribeDatabase instead of the
 * network. The only mutable instance state is mListenerAdded, which stops the download listener
 * from being registered twice; the four delay thresholds are fixed when the instance is built.
 */
package com.duowan.mconline.core.ipc.impl;

import com.duowan.mcbox.serverapi.HostServerApi;
import com.duowan.mcbox.serverapi.ServerApi;
import com.duowan.mcbox.serverapi.ServerApi2;
import com.duowan.mcbox.serverapi.ServerApi3;
import com.duowan.mcbox.serverapi.TinyGameApi;
import com.duowan.mcbox.serverapi.TribeApi;
import com.duowan.mcbox.serverapi.netgen.FriendListInfo;
import com.duowan.mcbox.serverapi.netgen.QueryIsMyFriendRsp;
import com.duowan.mcbox.serverapi.netgen.bean.FriendInfo;
import com.duowan.mcbox.serverapi.netgen.bean.tribe.TribesInfo;
import com.duowan.mcbox.serverapi.netgen.lang.NetErrorException;
import com.duowan.mcbox.serverapi.netgen.rsp.ApplyFriendRsp;
import com.duowan.mcbox.serverapi.netgen.rsp.BaseRsp;
import com.duowan.mcbox.serverapi.netgen.rsp.GamePlayersInfoRsp;
import com.duowan.mcbox.serverapi.netgen.rsp.GetTinyGamesRsp;
import com.duowan.mcbox.serverapi.netgen.rsp.HandleApplyRsp;
import com.duowan.mcbox.serverapi.netgen.rsp.HasLikedRsp;
import com.duowan.mcbox.serverapi.netgen.rsp.LikedHomeOwnerRsq;
import com.duowan.mcbox.serverapi.netgen.rsp.LuckyDogRsp;
import com.duowan.mcbox.serverapi.netgen.rsp.TinyGameSkillsRsp;
import com.duowan.mconline.core.GameState;
import com.duowan.mconline.core.MainEventDispatcher;
import com.duowan.zaltalix.core.McGameAgent;
import com.duowan.mcbox.mconlinefloat.common.GameContext;
import com.duowan.mconline.core.b.ServerInfoHolder;
import com.duowan.mconline.core.util.FriendUtil;
import com.duowan.zaltalix.util.AppContext;
import com.duowan.mcbox.config.OnlineConfig;
import com.duowan.mconline.core.event.VoiceEvents;
import com.duowan.mconline.core.room.RoomManager;
import com.duowan.mconline.core.cache.AppliedListCache;
import com.duowan.mconline.core.db.tribe.TribeDatabase;
import com.duowan.mconline.core.hjyun.HjVoiceManager;
import com.duowan.mconline.core.hjyun.HjySoLoaderManager;
import com.duowan.mconline.core.im.share.ImShareSender;
import com.duowan.mconline.core.j.RetryUtils;
import com.duowan.mconline.core.im.message.MobileGameMessage;
import com.duowan.mconline.core.ipc.IFloatService;
import com.duowan.zaltalix.core.probe.SubscriptionUtil;
import com.duowan.mconline.core.jni.PlayerControl;
import com.duowan.zaltalix.core.model.UserSimple;
import com.duowan.mconline.core.account.AccountManager;
import com.duowan.mconline.core.manager.FriendManager;
import com.duowan.zaltalix.core.probe.EventBusHelper;
import com.duowan.zaltalix.dispatch.Dispatcher;
import com.duowan.zaltalix.core.probe.StatReporter;

import io.realm.Sort;
import io.rong.imlib.model.Conversation;

import java.util.List;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Action2;
import rx.functions.Action3;
import rx.schedulers.Schedulers;

import proguard.annotation.Keep;
import proguard.annotation.KeepClassMembers;

@xiaofei.library.hermes.a.b_2(a = "FloatServiceApi")
@Keep
@KeepClassMembers
public class FloatServiceApi implements IFloatService {

    /**
     * Created eagerly when the class loads, so the OnlineConfig thresholds below are read once at
     * that point and never reread.
     */
    private static FloatServiceApi instance = new FloatServiceApi();
    /**
     * Upper bound for level 0 in getUpsDelay: a measured delay below this value maps to level 0.
     */
    private final int HOST_STATUS_BAD = OnlineConfig.getInstance().getHostBadThreshold();
    private final int HOST_STATUS_NORMAL = OnlineConfig.getInstance().getHostNormalThreshold();
    private final int HOST_STATUS_GOOD = OnlineConfig.getInstance().getHostGoodThreshold();
    /**
     * Once GameContext reports this many TCP errors, getUpsDelay returns level 0 whatever the
     * delay.
     */
    private final int HOST_STATUS_ERROR_LIMIT = OnlineConfig.getInstance().getHostErrorCount();

    /**
     * Set by the first downloadSoZipFile call so later calls on this single instance do not
     * register another listener.
     */
    private boolean mListenerAdded = false;

    @xiaofei.library.hermes.a.c_2
    public static synchronized FloatServiceApi getInstance() {
        return instance;
    }

    @Override
    public void inviteFriend(int friendUid, String deviceId, Action1<BaseRsp> onSuccess, Action2<Integer, String> onError) {
        // The invite carries the room id currently held in GameContext, not one supplied by the
        // caller.
        ServerApi.inviteFriend(friendUid, GameContext.getRoomId(), deviceId, onSuccess, onError);
    }

    @Override
    public void applyFriend(String reason, long phoneNo, String sourceUid, Action1<ApplyFriendRsp> onSuccess, Action2<Integer, String> onError) {
        com.c.a.d_2.c("FloatServiceApi.applyFriend");
        StatReporter.onEvent("apply_friend");
        // No observeOn here, so the callbacks run on whatever thread the ServerApi observable
        // emits on.
        ServerApi.applyFriend(reason, phoneNo, sourceUid).subscribe(
                applyFriendRsp -> onApplyFriendSuccess(onSuccess, applyFriendRsp),
                throwable -> onApplyFriendError(onError, throwable));
    }

    static void onApplyFriendSuccess(Action1 onSuccess, ApplyFriendRsp applyFriendRsp) {
        if (onSuccess != null) {
            onSuccess.call(applyFriendRsp);
        }
    }

    /**
     * A NetErrorException passes its own errorType as the code; any other Throwable is reported as
     * -1 with its message.
     */
    static void onApplyFriendError(Action2 onError, Throwable throwable) {
        if (onError != null) {
            if (throwable instanceof NetErrorException) {
                onError.call(((NetErrorException) throwable).errorType, throwable.getMessage());
            } else {
                onError.call(-1, throwable.getMessage());
            }
        }
    }

    @Override
    public void doFriendApply(int friendUid, int apply, int mcId, Action1<HandleApplyRsp> onSuccess,
            Action2<Integer, String> onError) {
        com.c.a.d_2.c("FloatServiceApi.doFriendApply");
        // Stats treat 0 as a reject and every other value as an accept.
        if (apply == 0) {
            StatReporter.onEvent("reject_friend_applied_ingame");
        } else {
            StatReporter.onEvent("accept_friend_applied_ingame");
        }
        // Unlike applyFriend, results are observed on the Android main thread before the helpers
        // run.
        ServerApi.handleFriendApply(friendUid, apply, mcId).observeOn(AndroidSchedulers.mainThread()).subscribe(
                handleApplyRsp -> onFriendApplySuccess(apply, friendUid, onSuccess, handleApplyRsp),
                throwable -> onFriendApplyError(onError, throwable));
    }

    static void onFriendApplySuccess(int apply, int friendUid, Action1 onSuccess, HandleApplyRsp handleApplyRsp) {
        // Only an apply value of exactly 1 flags the friend list as changed; the applied list
        // cache is released for every value, reject included.
        if (apply == 1) {
            FriendManager.getInstance().setFriendListChanged(true);
        }
        AppliedListCache.getInstance().release();
        if (onSuccess != null) {
            onSuccess.call(handleApplyRsp);
        }
    }

    static void onFriendApplyError(Action2 onError, Throwable throwable) {
        if (onError != null) {
            if (throwable instanceof NetErrorException) {
                onError.call(((NetErrorException) throwable).errorType, throwable.getMessage());
            } else {
                onError.call(-1, throwable.getMessage());
            }
        }
    }

    @Override
    public FriendListInfo getFriendList() {
        // Starts with an empty list, so the result is never null even when no friend qualifies.
        FriendListInfo response = new FriendListInfo();
        response.setData(new java.util.ArrayList<>());
        List<FriendInfo> allFriends = FriendManager.getInstance().getFriends();
        for (int i = 0; i < allFriends.size(); i++) {
            FriendInfo temp = allFriends.get(i);
            // A game value of -1 excludes the friend; only the five copied fields are carried into
            // the returned entity.
            if (temp.getGame() != -1) {
                FriendListInfo.FriendInfoEntity friend = new FriendListInfo.FriendInfoEntity();
                friend.setBoxId(temp.getBoxId());
                friend.setRelationId(temp.getRelationId());
                friend.setNickName(temp.getNickName());
                friend.setAvatarUrl(temp.getAvatarUrl());
                friend.setGame(temp.getGame());
                response.getData().add(friend);
            }
        }
        return response;
    }

    @Override
    public int getFriendOnlineCnt() {
        // Counts with the same game != -1 test as getFriendList, so the result equals the size of
        // that list's data.
        int friendOnlineCnt = 0;
        List<FriendInfo> allFriends = FriendManager.getInstance().getFriends();
        for (FriendInfo temp : allFriends) {
            if (temp.getGame() != -1) {
                friendOnlineCnt++;
            }
        }
        return friendOnlineCnt;
    }


    @Override
    public QueryIsMyFriendRsp isFriends(String targetUids) {
        // Stays null for a caller who is not logged in; only a logged-in caller gets a response
        // object.
        QueryIsMyFriendRsp rsp = null;
        if (!AccountManager.getInstance().isLoggedIn()) {
            return rsp;
        }

        // targetUids is comma-separated; for "12,34" with only 34 a friend, the data list ends up
        // holding just 34.
        String[] uids = org.apache.commons.lang3.StringUtils.split(targetUids, ",");
        rsp = new QueryIsMyFriendRsp();
        rsp.setCode(200);
        for (String id : uids) {
            // Integer.valueOf throws NumberFormatException for an id that is not a decimal
            // integer.
            int uid = Integer.valueOf(id);
            boolean isMyFriend = FriendManager.isFriend(uid);
            if (isMyFriend) {
                rsp.getData().add(uid);
            }
        }

        return rsp;
    }

    @Override
    public boolean isMyFriend(int uid) {
        // Not being logged in is answered as not a friend without consulting FriendManager.
        if (!AccountManager.getInstance().isLoggedIn()) {
            return false;
        }
        return FriendManager.isFriend(uid);
    }

    @Override
    public void likeHomeowner(int hostUid, int count, Action1<LikedHomeOwnerRsq> onSuccess,
            Action2<Integer, String> onError) {
        // The like, liked-check and lock calls below forward their arguments and callbacks
        // straight to ServerApi2.
        ServerApi2.likeHomeowner(hostUid, count, onSuccess, onError);
    }

    @Override
    public void checkHasLiked(int hostUid, Action1<HasLikedRsp> onSuccess, Action2<Integer, String> onError) {
        ServerApi2.checkHasLiked(hostUid, onSuccess, onError);
    }

    @Override
    public void lockGame(int lock, int playerId, String ip, Action1<BaseRsp> onSuccess, Action2<Integer, String> onError) {
        ServerApi2.lockGame(lock, playerId, ip, onSuccess, onError);
    }

    @Override
    public void luckyDog(String sid, Action1<LuckyDogRsp> onSuccess, Action2<Integer, String> onError) {
        // Callbacks run on the thread the luckyDog observable emits on; errors map through
        // onLuckyDogError.
        ServerApi2.luckyDog(sid).subscribe(
                luckyDogRsp -> onLuckyDogSuccess(onSuccess, luckyDogRsp),
                throwable -> onLuckyDogError(onError, throwable));
    }

    static void onLuckyDogSuccess(Action1 onSuccess, LuckyDogRsp luckyDogRsp) {
        if (onSuccess != null) {
            onSuccess.call(luckyDogRsp);
        }
    }

    static void onLuckyDogError(Action2 onError, Throwable throwable) {
        if (onError != null) {
            if (throwable instanceof NetErrorException) {
                onError.call(((NetErrorException) throwable).errorType, throwable.getMessage());
            } else {
                onError.call(-1, throwable.getMessage());
            }
        }
    }

    @Override
    public void setPrizeContract(String prizeContract, Action1<BaseRsp> onSuccess,
            Action2<Integer, String> onError) {
        // Follows the same request pattern as luckyDog, with errors mapped to errorType or -1.
        ServerApi2.setPrizeContract(prizeContract).subscribe(
                baseRsp -> onPrizeContractSuccess(onSuccess, baseRsp),
                throwable -> onPrizeContractError(onError, throwable));
    }

    static void onPrizeContractSuccess(Action1 onSuccess, BaseRsp baseRsp) {
        if (onSuccess != null) {
            onSuccess.call(baseRsp);
        }
    }

    static void onPrizeContractError(Action2 onError, Throwable throwable) {
        if (onError != null) {
            if (throwable instanceof NetErrorException) {
                onError.call(((NetErrorException) throwable).errorType, throwable.getMessage());
            } else {
                onError.call(-1, throwable.getMessage());
            }
        }
    }

    @Override
    public void getPlayersInfo(Action1<GamePlayersInfoRsp> onSuccess, Action2<Integer, String> onError) {
        // A server room asks HostServerApi by the room's sid; any other room asks ServerApi2 by
        // the current game id.
        if (GameContext.isServerRoom()) {
            HostServerApi.getGamePlayers(GameContext.getServerRoom().sid).subscribe(
                    gamePlayersInfoRsp -> onPlayersInfoSuccess(onSuccess, gamePlayersInfoRsp),
                    throwable -> onPlayersInfoError(onError, throwable));
        } else {
            // This path routes success through onPlayersInfoFetched so the players can also be
            // stored locally.
            ServerApi2.getGamePlayers(GameContext.getGameInfo().getGameId(),
                    gamePlayersInfoRsp -> onPlayersInfoFetched(onSuccess, gamePlayersInfoRsp), onError);
        }
    }

    static void onPlayersInfoSuccess(Action1 onSuccess, GamePlayersInfoRsp gamePlayersInfoRsp) {
        if (onSuccess != null) {
            onSuccess.call(gamePlayersInfoRsp);
        }
    }

    static void onPlayersInfoError(Action2 onError, Throwable throwable) {
        if (onError != null) {
            // Every failure on the server-room path is reported as code 500, whatever the
            // Throwable.
            onError.call(500, throwable.getMessage());
        }
    }

    static void onPlayersInfoFetched(Action1 onSuccess, GamePlayersInfoRsp gamePlayersInfoRsp) {
        // Saving is skipped for visitors; otherwise it runs on the io scheduler and its errors are
        // dropped by the empty handler.
        if (!AccountManager.getInstance().isVisitor() && !GameContext.isServerRoom()) {
            SubscriptionUtil.runOnScheduler(Schedulers.io(), () -> savePlayersInfo(gamePlayersInfoRsp), throwable -> {
            });
        }
        // The caller is notified right away, without waiting for the background save to finish.
        onSuccess.call(gamePlayersInfoRsp);
    }

    static void savePlayersInfo(GamePlayersInfoRsp gamePlayersInfoRsp) {
        // The object returned by savePlayers is closed as soon as the players are written.
        RoomManager.getInstance().savePlayers(gamePlayersInfoRsp).close();
    }

    @Override
    public void kickPlayer(int rId, boolean blockIp) {
        // The player is kicked locally first, then the kick is reported to the server for the
        // current room, then the stat event is sent.
        PlayerControl.kickPlayer(rId, blockIp);
        ServerApi2.kickPlayer(GameContext.getRoomId(), rId, blockIp);
        StatReporter.onEvent("kick_out_player");
    }

    @Override
    public void disconnectGame() {
        // Stops the shared game agent; no server call is made here.
        McGameAgent.getInstance().stop();
    }

    @Override
    public void onRemoteReport(String[] event) {
        StatReporter.reportEventArgs(event);
    }

    @Override
    public void onRemoteEvent(String[] args) {
        // Expects a non-empty args array, since args[0] names the event.
        com.c.a.d_2.b("====> remote notify mainThread: %s", args[0]);
        if ("onGameLeave".equals(args[0])) { // the game ended: no longer in a friend server
            // The server room is cleared before dispatch so listeners of onGameLeave already see
            // no server room.
            ServerInfoHolder.setServerRoom(null);
        }
        // Builds the dispatched event from the onEvent tag and the received args.
        String[] event = Dispatcher.join("onEvent", args);
        MainEventDispatcher.getInstance().dispatch(event);
    }

    // -1: no delay measured yet, otherwise a level from 0 to 3
    @Override
    public int getUpsDelay() {
        int tcpDelay = GameContext.getTcpDelay();
        if (tcpDelay == -1) {
            return -1;
        }
        // With thresholds of 100, 200 and 300, a delay of 50 or a TCP error count at the limit
        // gives 0, 150 gives 1, 250 gives 2 and 400 gives 3.
        if ((tcpDelay >= 0 && tcpDelay < HOST_STATUS_BAD) || GameContext.getTcpErrorCount() >= HOST_STATUS_ERROR_LIMIT) {
            return 0;
        } else if (HOST_STATUS_BAD < tcpDelay && tcpDelay <= HOST_STATUS_NORMAL) {
            return 1;
        } else if (HOST_STATUS_NORMAL < tcpDelay && tcpDelay < HOST_STATUS_GOOD) {
            return 2;
        } else {
            // Any delay that fails the three tests above, including one equal to HOST_STATUS_BAD
            // or HOST_STATUS_GOOD, falls through to level 3.
            return 3;
        }
    }

    @Override
    public boolean isVisitor() {
        return AccountManager.getInstance().isVisitor();
    }

    @Override
    public int getNetDelay() {
        // A local game always reports 24; otherwise the GameContext delay is added, so a delay of
        // 50 gives 74.
        int defaultDelay = 24;
        if (!GameState.getInstance().isLocalGame()) {
            defaultDelay += GameContext.getNetDelay();
        }
        return defaultDelay;
    }

    @Override
    public void rememberServerAccount(final String newUid, final String newToken) {
        RetryUtils.retry(new RetryUtils.Task() {
            @Override
            public boolean execute() {
                // The boolean returned by rememberAccount is what RetryUtils acts on; the
                // callbacks only log the outcome.
                return ServerApi3.rememberAccount(ServerInfoHolder.getServerId(), newUid, newToken,
                        rsp -> com.c.a.d_2.b("=======> 成功记录当前账号"),
                        (code, msg) -> com.c.a.d_2.e("======> 记住账号失败，开始重试"));
            }
        }, 1000, 3);
    }

    @Override
    public void setMcGamingTime(long newTime) {
        // Only the first time reported is kept; later calls leave the stored gaming time
        // unchanged.
        if (!GameState.getInstance().hasGamingTime()) {
            GameState.getInstance().setGamingTime(newTime);
        }
        // The stored time is divided by 60000 for the log, so 90000 prints as 1.50 minutes.
        com.c.a.d_2.b("====> [server] server gaming time: %.2f(min)", GameState.getInstance().getGamingTime() / 60000.0f);
    }

    @Override
    public void getTinyGameBean(int gameId, Action1<GetTinyGamesRsp> onSuccess, Action2<Integer, String> onError) {
        // Callbacks run on the emitting thread; errors map to errorType or -1.
        ServerApi2.getTinyGames(gameId).subscribe(
                getTinyGamesRsp -> onTinyGameBeanSuccess(onSuccess, getTinyGamesRsp),
                throwable -> onTinyGameBeanError(onError, throwable));
    }

    static void onTinyGameBeanSuccess(Action1 onSuccess, GetTinyGamesRsp getTinyGamesRsp) {
        if (onSuccess != null) {
            onSuccess.call(getTinyGamesRsp);
        }
    }

    static void onTinyGameBeanError(Action2 onError, Throwable throwable) {
        if (onError != null) {
            if (throwable instanceof NetErrorException) {
                onError.call(((NetErrorException) throwable).errorType, throwable.getMessage());
            } else {
                onError.call(-1, throwable.getMessage());
            }
        }
    }

    @Override
    public void getTinyGameSkill(int gameId, Action1<TinyGameSkillsRsp> onSuccess, Action2<Integer, String> onError) {
        // Same pattern as getTinyGameBean, but the request goes to TinyGameApi for the game's
        // skills.
        TinyGameApi.getTinyGameSkills(gameId).subscribe(
                tinyGameSkillsRsp -> onTinyGameSkillSuccess(onSuccess, tinyGameSkillsRsp),
                throwable -> onTinyGameSkillError(onError, throwable));
    }

    static void onTinyGameSkillSuccess(Action1 onSuccess, TinyGameSkillsRsp tinyGameSkillsRsp) {
        if (onSuccess != null) {
            onSuccess.call(tinyGameSkillsRsp);
        }
    }

    static void onTinyGameSkillError(Action2 onError, Throwable throwable) {
        if (onError != null) {
            if (throwable instanceof NetErrorException) {
                onError.call(((NetErrorException) throwable).errorType, throwable.getMessage());
            } else {
                onError.call(-1, throwable.getMessage());
            }
        }
    }

    @Override
    public void reportTinyGameResult(String mini_game_id) {
        // up to three retries
        ServerApi2.reportTinyGameResult(mini_game_id).retry(3L).subscribe(rsp -> {
        }, throwable -> {
        });
    }

    @Override
    public void checkPayTinyGame(int gameId, Action1<GetTinyGamesRsp> onSuccess, Action2<Integer, String> onError) {
        // Sends the same getTinyGames request as getTinyGameBean; only the helper names differ.
        ServerApi2.getTinyGames(gameId).subscribe(
                getTinyGamesRsp -> onCheckPaySuccess(onSuccess, getTinyGamesRsp),
                throwable -> onCheckPayError(onError, throwable));
    }

    static void onCheckPaySuccess(Action1 onSuccess, GetTinyGamesRsp getTinyGamesRsp) {
        if (onSuccess != null) {
            onSuccess.call(getTinyGamesRsp);
        }
    }

    static void onCheckPayError(Action2 onError, Throwable throwable) {
        if (onError != null) {
            if (throwable instanceof NetErrorException) {
                onError.call(((NetErrorException) throwable).errorType, throwable.getMessage());
            } else {
                onError.call(-1, throwable.getMessage());
            }
        }
    }

    @Override
    public void tribeInvite(long tribeId) {
        // The message is built from the game currently held in GameContext.
        MobileGameMessage mobileGameMessage = MobileGameMessage.newInstance(GameContext.getGameInfo());

        // The tribe id, turned into a string, is the target id of the group conversation; the text
        // shown starts with the sender's name from the message.
        ImShareSender.send(Conversation.ConversationType.GROUP, "" + tribeId,
                mobileGameMessage,
                mobileGameMessage.getUserInfo().getName() + "邀请你联机游戏");

        // Tagged with the float_invite_game label so it can be told apart in stats.
        StatReporter.event("invite_game_in_tribe").put("label", "float_invite_game").send();
    }

    @Override
    public BaseRsp applyJoinTribeRemote(long tribeId) {
        // Visitors and existing members get a code-500 response built locally, with no network
        // request.
        if (AccountManager.getInstance().isVisitor()) {
            return new BaseRsp(500, "申请请求发送失败，请重新登录再试！");
        }

        if (TribeDatabase.isMember(tribeId)) {
            return new BaseRsp(500, "已经是该部落成员!");
        }

        UserSimple account = AccountManager.getInstance().getUserSimple();
        // The request runs on the io scheduler, but toBlocking().first() holds the calling thread
        // until the first response, and a request error is thrown to the caller.
        BaseRsp response = TribeApi
                .applyJoinTribe(tribeId, account.getNickName(), account.getAvatarUrl())
                .subscribeOn(Schedulers.io())
                .toBlocking()
                .first();

        return response;
    }

    @Override
    public TribesInfo getMyTribeInfo() {
        TribeDatabase tribeDb = TribeDatabase.getInstance();
        // Tribes come back sorted by createAt, oldest first, and toList runs before close while
        // the database is still open.
        List tribes = tribeDb.toList(tribeDb.queryTribes().findAllSorted("createAt", Sort.ASCENDING));
        tribeDb.close();
        return new TribesInfo(tribes);
    }

    @Override
    public boolean setVoiceEnable(boolean enable) {
        // Enabling joins on the io scheduler, so true is returned before the join has finished;
        // disabling leaves at once on the calling thread.
        if (enable) {
            SubscriptionUtil.runOnScheduler(Schedulers.io(), FloatServiceApi::joinVoiceRoom);
        } else {
            HjVoiceManager.getInstance().leaveVoiceRoom();
        }
        return true;
    }

    static void joinVoiceRoom() {
        // Each join runs init, then configVoice, then joinVoiceRoom, using the voice account, user
        // id and current room id.
        HjVoiceManager.getInstance().init();
        HjVoiceManager.getInstance().configVoice();
        HjVoiceManager.getInstance().joinVoiceRoom(AccountManager.getInstance().getVoiceAccount(),
                (int) AccountManager.getInstance().getUserId(), GameContext.getRoomId());
    }

    @Override
    public void openCloseMic(boolean openMic, String mc) {
        // Encoded as 1 for an open mic and 0 for a closed one in the report below.
        int isOpen = 0;
        if (openMic) {
            HjVoiceManager.getInstance().openMic();
            isOpen = 1;
        } else {
            HjVoiceManager.getInstance().closeMic();
        }
        // A server room reports through HostServerApi with no callbacks; any other room reports
        // through ServerApi2 with the empty handlers below.
        if (!GameContext.isServerRoom()) {
            ServerApi2.reportMicState(isOpen, GameContext.getRoomId(), mc,
                    baseRsp -> onOpenCloseMicSuccess(baseRsp), (code, msg) -> onOpenCloseMicError(code, msg));
        } else {
            HostServerApi.reportMicState(isOpen, GameContext.getRoomId(), mc);
        }
    }

    /**
     * Both mic report handlers are empty, so the report outcome has no effect here.
     */
    static void onOpenCloseMicSuccess(BaseRsp baseRsp) {
    }

    static void onOpenCloseMicError(Integer code, String msg) {
    }

    @Override
    public void muteAudio(boolean muted) {
        HjVoiceManager.getInstance().muteAudio(muted);
    }

    @Override
    public int getVoiceCanUseState() {
        int soLoaded = 0;
        int soNotLoaded = 1;
        int soDownloading = 2;

        // A loaded library returns 0 before any download state is checked.
        boolean isLoadedSo = HjySoLoaderManager.getInstance().isLoadedSo();
        if (isLoadedSo) {
            return soLoaded;
        }

        // When a download is still needed, 1 is returned even if one is in progress.
        boolean isNeedDownloadSo = HjySoLoaderManager.getInstance().isNeedDownloadSo();
        if (isNeedDownloadSo) {
            return soNotLoaded;
        }
        boolean isDownloadingSo = HjySoLoaderManager.getInstance().isDownloadingSo();
        if (!isDownloadingSo) {
            return soNotLoaded;
        }
        // 2 is returned only when the library is not loaded, no download is needed and one is
        // running.
        return soDownloading;
    }

    @Override
    public void downloadSoZipFile() {
        // The listener is added once per process, since this single instance owns the flag.
        if (!mListenerAdded) {
            mListenerAdded = true;
            HjySoLoaderManager.getInstance().addDownLoadListener(new Action3<HjySoLoaderManager.DLStatus, Long, Long>() {
                @Override
                public void call(HjySoLoaderManager.DLStatus dlStatus, Long progress, Long total) {
                    // Only COMPLETE and ERROR post a SoDownloadEvent, with true and false; other
                    // statuses and the progress values are ignored.
                    if (dlStatus == HjySoLoaderManager.DLStatus.COMPLETE) {
                        EventBusHelper.post(new VoiceEvents.SoDownloadEvent(true));
                    } else if (dlStatus == HjySoLoaderManager.DLStatus.ERROR) {
                        EventBusHelper.post(new VoiceEvents.SoDownloadEvent(false));
                    }
                }
            });
        }
        // The download is started on every call, even when the listener already exists.
        HjySoLoaderManager.getInstance().downloadZipSo();
    }

    @Override
    public boolean isNetConnected() {
        // Checks network availability with the application context, so no activity is needed.
        return FriendUtil.isNetworkAvailable(AppContext.getApplication());
    }
}
