/*
 * Keeps the route strings the client uses for server requests and pushes, each in
 * server.handler.method form. Gate routes find an entry point, and connector routes handle entry,
 * ping and test. Lobby routes manage games and players, and relation routes manage friends and
 * invites.
 */
package com.duowan.mcbox.serverapi.route;

/**
 * The fields are public static but not final, so any code can reassign a route at run time and
 * later readers see the new value.
 */
public final class RouteNames {

    public static String queryEntryRoute = "gate.gateHandler.queryEntry";
    public static String entryRoute = "connector.entryHandler.entry";
    public static String gameCreatedRoute = "lobby.lobbyHandler.gameCreated";
    public static String gameListRoute = "lobby.lobbyHandler.gameList";
    public static String joinGameRoute = "lobby.lobbyHandler.joinGame";
    public static String leaveGameRoute = "lobby.lobbyHandler.leaveGame";
    public static String gameDestroyedRoute = "lobby.lobbyHandler.gameDestoryed";
    public static String updatePlayerNumRoute = "lobby.lobbyHandler.updatePlayerNum";
    public static String queryGameByIdRoute = "lobby.lobbyHandler.queryGameById";
    public static String applyGameIdRoute = "lobby.lobbyHandler.applyGameId";
    /**
     * ping and test use the connector handler like entry, not the lobby.
     */
    public static String pingRoute = "connector.entryHandler.ping";
    public static String fastJoinRoute = "lobby.lobbyHandler.fastJoin";
    public static String loadGamePlayerBatchRoute = "lobby.lobbyHandler.loadGamePlayerBatch";
    public static String enterGameRoute = "lobby.lobbyHandler.enterGame";
    public static String gameHostStatusRoute = "lobby.lobbyHandler.gameHostStatus";
    public static String playerInRoute = "lobby.lobbyHandler.playerIn";
    public static String playerOutRoute = "lobby.lobbyHandler.playerOut";
    public static String playerListRoute = "lobby.lobbyHandler.playerList";
    public static String kickPlayerRoute = "lobby.lobbyHandler.kickPlayer";
    public static String testRoute = "connector.entryHandler.test";
    /**
     * The routes from here on share the relation.relationHandler prefix, apart from two lobby
     * lookups, one by ids and one by creator ids.
     */
    public static String applyFriendRoute = "relation.relationHandler.applyFriend";
    public static String applyListRoute = "relation.relationHandler.applyList";
    public static String friendListRoute = "relation.relationHandler.friendList";
    public static String friendsInfoRoute = "relation.relationHandler.friendsInfo";
    public static String gameListByIdsRoute = "lobby.lobbyHandler.gameListByIds";
    public static String handleFriendApplyRoute = "relation.relationHandler.handleFriendApply";
    public static String deleteFriendRoute = "relation.relationHandler.deleteFriend";
    public static String friendOnlineNoGameRoute = "relation.relationHandler.friendOnlineNoGame";
    public static String isFriendRoute = "relation.relationHandler.isFriend";
    public static String gameByCreatorIdsRoute = "lobby.lobbyHandler.gameByCreatorIds";
    public static String inviteFriendRoute="relation.relationHandler.inviteFriend";

}
