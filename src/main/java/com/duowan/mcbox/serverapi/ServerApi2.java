/*
 * Adds more game-logic routes on top of ServerApi.call: leaderboards, mini-game prices and
 * results, medals, host likes, room control and friend-server management. Methods returning an
 * Observable are cold and send only when subscribed. The void methods taking onSuccess and onError
 * use the callback form, which sends at once and calls back on the main thread. The rank requests
 * are generic, so the caller chooses the response class that Gson fills. Several methods are plain
 * aliases of these under other names.
 */
package com.duowan.mcbox.serverapi;

import com.duowan.mcbox.serverapi.netgen.rsp.BaseRsp;
import com.duowan.mcbox.serverapi.netgen.rsp.FriendServerUserRsp;
import com.duowan.mcbox.serverapi.netgen.rsp.GamePlayersInfoRsp;
import com.duowan.mcbox.serverapi.netgen.rsp.GetTinyGamesRsp;
import com.duowan.mcbox.serverapi.netgen.rsp.HasLikedRsp;
import com.duowan.mcbox.serverapi.netgen.rsp.LikedHomeOwnerRsq;
import com.duowan.mcbox.serverapi.netgen.rsp.MedalAchievementRsp;
import com.duowan.mcbox.serverapi.netgen.rsp.MedalRsp;
import com.duowan.mcbox.serverapi.netgen.rsp.LuckyDogRsp;
import com.duowan.mcbox.serverapi.netgen.rsp.ReachAchievementRsp;
import com.duowan.mcbox.serverapi.params.ParamsBuilder;
import com.duowan.mcbox.serverapi.route.RouteNames;

import rx.Observable;
import rx.functions.Action1;
import rx.functions.Action2;

/**
 * Requests to the game-logic server for rooms in play, likes, mini-games, their leaderboards
 * and friend servers; the same rules as ServerApi (a code other than 200 ends the stream with a
 * NetErrorException).
 */
public class ServerApi2 {

    // rank.rankHandler.rankList: one page of mini-game type's leaderboard; rankType picks the
    // board (week, month...), offset is the number of rows already loaded
    public static <T extends BaseRsp> Observable<T> request(Class<T> rspClass, int type, int rankType, int offset, int size) {
        // Paging example: with size 20 and 40 rows already shown, offset 40 asks for the third
        // page. type is the mini-game's room mode, such as GameFrameWindow.RED_BLUE (12).
        return ServerApi.call("rank.rankHandler.rankList", new ParamsBuilder().put("type", type)
                .put("rankType", rankType).put("offset", offset).put("size", size), rspClass);
    }

    // rank.rankHandler.myRank: the user's own row on that board
    public static <T extends BaseRsp> Observable<T> request(Class<T> rspClass, int type, int rankType) {
        // The overloads differ only by number of arguments: five reach rankList, three myRank and
        // two campRank. Dropping offset and size therefore changes the route.
        return ServerApi.call("rank.rankHandler.myRank", new ParamsBuilder().put("type", type)
                .put("rankType", rankType), rspClass);
    }

    // rank.rankHandler.campRank: the score of each camp of a team mini-game
    public static <T extends BaseRsp> Observable<T> request(Class<T> rspClass, int type) {
        // Only type is sent, so this board has no rankType choice.
        return ServerApi.call("rank.rankHandler.campRank", new ParamsBuilder().put("type", type), rspClass);
    }

    public static <T extends BaseRsp> Observable<T> fetchRankList(Class<T> rspClass, int type, int rankType, int offset, int size) {
        // fetchRankList, queryPage and requestRank all send the same five-argument rankList
        // request under other names.
        return request(rspClass, type, rankType, offset, size);
    }

    public static <T extends BaseRsp> Observable<T> queryPage(Class<T> rspClass, int type, int rankType, int offset, int size) {
        return request(rspClass, type, rankType, offset, size);
    }

    public static <T extends BaseRsp> Observable<T> requestRank(Class<T> rspClass, int type, int rankType, int offset, int size) {
        return request(rspClass, type, rankType, offset, size);
    }

    public static <T extends BaseRsp> Observable<T> fetchMyRank(Class<T> rspClass, int type, int rankType) {
        // fetchMyRank, query and requestMyRank all send the same myRank request unchanged.
        return request(rspClass, type, rankType);
    }

    public static <T extends BaseRsp> Observable<T> query(Class<T> rspClass, int type, int rankType) {
        return request(rspClass, type, rankType);
    }

    public static <T extends BaseRsp> Observable<T> requestMyRank(Class<T> rspClass, int type, int rankType) {
        return request(rspClass, type, rankType);
    }

    // lobby.miniGameHandler.getTinyGame: price and the user's privilege for a mini-game
    public static Observable<GetTinyGamesRsp> getTinyGame(int gameId) {
        return ServerApi.call("lobby.miniGameHandler.getTinyGame", new ParamsBuilder().put("gameId", gameId),
                GetTinyGamesRsp.class);
    }

    public static Observable<GetTinyGamesRsp> getTinyGames(int gameId) {
        // getTinyGames sends the same single-game request as getTinyGame.
        return getTinyGame(gameId);
    }

    // lobby.miniGameHandler.reportTinyGameResult
    public static Observable<BaseRsp> reportTinyGameResult(String miniGameId) {
        // miniGameId is sent as a string, unlike the int gameId of getTinyGame.
        return ServerApi.call("lobby.miniGameHandler.reportTinyGameResult",
                new ParamsBuilder().put("miniGameId", miniGameId), BaseRsp.class);
    }

    // user.userHandler.getAchievements: the medals there are (name, texts, type, levels)
    public static Observable<MedalRsp> getMedals() {
        return ServerApi.call("user.userHandler.getAchievements", new ParamsBuilder(), MedalRsp.class);
    }

    // user.userHandler.getUserAchievements: a user's progress on each medal (level, points)
    public static Observable<MedalAchievementRsp> getUserAchievements(long boxId) {
        return ServerApi.call("user.userHandler.getUserAchievements", new ParamsBuilder().put("boxId", boxId),
                MedalAchievementRsp.class);
    }

    // user.userHandler.reachAchievement: activates the medal id the user has earned
    public static Observable<ReachAchievementRsp> reachAchievement(int id) {
        return ServerApi.call("user.userHandler.reachAchievement", new ParamsBuilder().put("id", id),
                ReachAchievementRsp.class);
    }

    // user.userHandler.getLikedHomeOwner: the likes a room host has, and the share of users with fewer
    public static Observable<LikedHomeOwnerRsq> getLikedHomeOwner(int boxId) {
        return ServerApi.call("user.userHandler.getLikedHomeOwner", new ParamsBuilder().put("boxId", boxId),
                LikedHomeOwnerRsq.class);
    }

    // user.userHandler.likeHomeowner: gives the host count likes
    public static void likeHomeowner(int hostUid, int count, Action1<LikedHomeOwnerRsq> onSuccess,
                                     Action2<Integer, String> onError) {
        // hostUid goes under the key boxId. onSuccess receives a LikedHomeOwnerRsq, the same
        // response type getLikedHomeOwner returns.
        ServerApi.call("user.userHandler.likeHomeowner", new ParamsBuilder().put("boxId", hostUid).put("count", count),
                LikedHomeOwnerRsq.class, onSuccess, onError);
    }

    // user.userHandler.checkHasLiked: whether the user has liked the host
    public static void checkHasLiked(int hostUid, Action1<HasLikedRsp> onSuccess, Action2<Integer, String> onError) {
        // Callback form: the check goes out at once, and its answer reaches onSuccess on the main
        // thread.
        ServerApi.call("user.userHandler.checkHasLiked", new ParamsBuilder().put("boxId", hostUid),
                HasLikedRsp.class, onSuccess, onError);
    }

    // lobby.lobbyHandler.playerList
    public static void getGamePlayers(int gameId, Action1<GamePlayersInfoRsp> onSuccess, Action2<Integer, String> onError) {
        // Answers with GamePlayersInfoRsp, the type HostServerApi.getGamePlayers uses, but names a
        // room by gameId on the lobby route.
        ServerApi.call(RouteNames.playerListRoute, new ParamsBuilder().put("gameId", gameId),
                GamePlayersInfoRsp.class, onSuccess, onError);
    }

    // lobby.lobbyHandler.kickPlayer: sent at once; its answer is not reported
    public static void kickPlayer(int roomId, int playerId, boolean blockIp) {
        // With null callbacks the kick is sent at once, and neither its success nor its failure
        // reaches the caller. blockIp goes as a boolean.
        ServerApi.call(RouteNames.kickPlayerRoute, new ParamsBuilder().put("gameId", roomId)
                .put("playerId", playerId).put("blockIp", blockIp), BaseRsp.class, null, null);
    }

    // lobby.lobbyHandler.lockGame: the host locks (1) or opens (0) the room
    public static void lockGame(int lock, int playerId, String ip, Action1<BaseRsp> onSuccess,
                                Action2<Integer, String> onError) {
        // The player id and the caller's IP are sent with the lock value. The answer goes to the
        // callbacks on the main thread.
        ServerApi.call("lobby.lobbyHandler.lockGame", new ParamsBuilder().put("lock", lock)
                .put("playerId", playerId).put("ip", ip), BaseRsp.class, onSuccess, onError);
    }

    // lobby.lobbyHandler.setPrizeContract
    public static Observable<BaseRsp> setPrizeContract(String prizeContract) {
        return ServerApi.call("lobby.lobbyHandler.setPrizeContract",
                new ParamsBuilder().put("prizeContract", prizeContract), BaseRsp.class);
    }

    // lobby.lobbyHandler.reportMicState: the player's microphone in the room, 1 open, 0 closed
    public static void reportMicState(int isOpen, int roomId, String mc, Action1<BaseRsp> onSuccess,
                                      Action2<Integer, String> onError) {
        // The room counterpart of HostServerApi.reportMicState: it uses the same micStatus and mc
        // keys, but gameId instead of sid, and it reports through callbacks.
        ServerApi.call("lobby.lobbyHandler.reportMicState", new ParamsBuilder().put("micStatus", isOpen)
                .put("gameId", roomId).put("mc", mc), BaseRsp.class, onSuccess, onError);
    }

    // domain.domainHandler.inviteFriends: boxIds comma-separated
    public static Observable<BaseRsp> inviteFriends(int serverId, String boxIds) {
        // The caller joins the ids itself, e.g. "1001,1002". serverId goes under the key sid.
        return ServerApi.call("domain.domainHandler.inviteFriends", new ParamsBuilder().put("sid", serverId)
                .put("boxIds", boxIds), BaseRsp.class);
    }

    // domain.domainHandler.deleteDomainServer
    public static Observable<BaseRsp> deleteDomainServer(int sid) {
        return ServerApi.call("domain.domainHandler.deleteDomainServer", new ParamsBuilder().put("sid", sid),
                BaseRsp.class);
    }

    // domain.domainHandler.luckyDog: draws a lucky player among those in server sid
    public static Observable<LuckyDogRsp> luckyDog(String sid) {
        // sid is taken as a String here and sent as given.
        return ServerApi.call("domain.domainHandler.luckyDog", new ParamsBuilder().put("sid", sid), LuckyDogRsp.class);
    }

    // domain.domainHandler.getServerPlayers: the members of a friend server
    public static Observable<FriendServerUserRsp> getServerPlayers(int sid) {
        // Answers with FriendServerUserRsp, a different response type from HostServerApi's
        // GamePlayersInfoRsp list of the players in a server.
        return ServerApi.call("domain.domainHandler.getServerPlayers", new ParamsBuilder().put("sid", sid),
                FriendServerUserRsp.class);
    }
}
