/*
 * Declares the contract between the overlay and the main process. Methods that take an Action1 and
 * Action2 pair are asynchronous and report through them. The rest answer through their return
 * value, so the caller waits for that answer. Implementations decide which thread the callbacks
 * run on; nothing here fixes it.
 */
package com.duowan.mconline.core.ipc;

import com.duowan.mcbox.serverapi.netgen.FriendListInfo;
import com.duowan.mcbox.serverapi.netgen.QueryIsMyFriendRsp;
import com.duowan.mcbox.serverapi.netgen.bean.tribe.TribesInfo;
import com.duowan.mcbox.serverapi.netgen.rsp.ApplyFriendRsp;
import com.duowan.mcbox.serverapi.netgen.rsp.BaseRsp;
import com.duowan.mcbox.serverapi.netgen.rsp.GamePlayersInfoRsp;
import com.duowan.mcbox.serverapi.netgen.rsp.GetTinyGamesRsp;
import com.duowan.mcbox.serverapi.netgen.rsp.HandleApplyRsp;
import com.duowan.mcbox.serverapi.netgen.rsp.HasLikedRsp;
import com.duowan.mcbox.serverapi.netgen.rsp.LikedHomeOwnerRsq;
import com.duowan.mcbox.serverapi.netgen.rsp.LuckyDogRsp;
import com.duowan.mcbox.serverapi.netgen.rsp.TinyGameSkillsRsp;

import rx.functions.Action1;
import rx.functions.Action2;

/**
 * What the main process does for the in-game overlay (served by ipc.impl.FloatServiceApi): friends,
 * likes, room lock, lucky draw, mini-game data, tribes, voice and kicks. The overlay reaches it
 * through FloatConfig (also named GameIpcClient, IpcProxy, McboxService, VoiceEngine there).
 * Callbacks get the answer (onSuccess) or (code, message) (onError).
 */
public interface IFloatService {

    void inviteFriend(int friendUid, String deviceId, Action1<BaseRsp> onSuccess, Action2<Integer, String> onError);

    void applyFriend(String reason, long boxId, String token, Action1<ApplyFriendRsp> onSuccess,
                     Action2<Integer, String> onError);

    void doFriendApply(int friendUid, int apply, int mcId, Action1<HandleApplyRsp> onSuccess,
                       Action2<Integer, String> onError);

    /**
     * The next four answer directly. isFriends takes all target uids in one string, while
     * isMyFriend checks a single int uid.
     */
    FriendListInfo getFriendList();

    int getFriendOnlineCnt();

    QueryIsMyFriendRsp isFriends(String targetUids);

    boolean isMyFriend(int uid);

    void likeHomeowner(int hostUid, int count, Action1<LikedHomeOwnerRsq> onSuccess, Action2<Integer, String> onError);

    void checkHasLiked(int hostUid, Action1<HasLikedRsp> onSuccess, Action2<Integer, String> onError);

    void lockGame(int lock, int playerId, String ip, Action1<BaseRsp> onSuccess, Action2<Integer, String> onError);

    void luckyDog(String sid, Action1<LuckyDogRsp> onSuccess, Action2<Integer, String> onError);

    void setPrizeContract(String prizeContract, Action1<BaseRsp> onSuccess, Action2<Integer, String> onError);

    void getPlayersInfo(Action1<GamePlayersInfoRsp> onSuccess, Action2<Integer, String> onError);

    /**
     * kickPlayer, disconnectGame and the two onRemote methods return nothing and take no callback,
     * so a caller learns of no failure.
     */
    void kickPlayer(int rId, boolean blockIp);

    void disconnectGame();

    void onRemoteReport(String[] event);

    void onRemoteEvent(String[] args);

    int getUpsDelay();

    boolean isVisitor();

    int getNetDelay();

    /**
     * rememberServerAccount and setMcGamingTime pass state one way, from caller to implementation,
     * with no answer.
     */
    void rememberServerAccount(String newUid, String newToken);

    void setMcGamingTime(long newTime);

    void getTinyGameBean(int gameId, Action1<GetTinyGamesRsp> onSuccess, Action2<Integer, String> onError);

    void getTinyGameSkill(int gameId, Action1<TinyGameSkillsRsp> onSuccess, Action2<Integer, String> onError);

    void reportTinyGameResult(String miniGameId);

    void checkPayTinyGame(int gameId, Action1<GetTinyGamesRsp> onSuccess, Action2<Integer, String> onError);

    /**
     * tribeInvite returns nothing, while applyJoinTribeRemote gives a BaseRsp straight back and
     * getMyTribeInfo a TribesInfo.
     */
    void tribeInvite(long tribeId);

    BaseRsp applyJoinTribeRemote(long tribeId);

    TribesInfo getMyTribeInfo();

    /**
     * setVoiceEnable reports through its boolean. The other voice calls return nothing, except
     * getVoiceCanUseState, which returns an int.
     */
    boolean setVoiceEnable(boolean enable);

    void openCloseMic(boolean openMic, String mc);

    void muteAudio(boolean muted);

    int getVoiceCanUseState();

    void downloadSoZipFile();

    boolean isNetConnected();
}
