/*
 * Sets up tribes, players and friendships for the tribe tests, acting either through the app's
 * logged-in session (ServerApi, TribeApi, TribeHelper) or through another player's Players.Other
 * session, which sends handler requests directly. Every player these helpers register also gets an
 * avatar. Helpers that wait for pushes, such as join and befriend, send the other side's request
 * first, so the awaited notice is sure to come.
 */
package com.duowan.mcbox.mconline.ui.slideMenu.tribe;

import com.duowan.mcbox.serverapi.ServerApi;
import com.duowan.mcbox.serverapi.netgen.bean.tribe.TribeInfo;
import com.duowan.mcbox.zaltalix.Players;
import com.duowan.mcbox.zaltalix.StandIns;
import com.duowan.mconline.core.account.AccountManager;
import com.duowan.mconline.core.manager.FriendManager;
import com.duowan.mconline.core.tribe.TribeHelper;
import com.google.gson.JsonObject;

import org.robolectric.RuntimeEnvironment;

/** Tribes and friendships made for a test, through the app's session or another player's. */
final class Tribes {
    private Tribes() {
    }

    /** The app logs in as a player; the player has an avatar, as the profile screens show it. */
    static void logIn(long uid, String nickName) {
        // Logs the app in first, then registers the same uid with the game server, adding a token
        // and an avatar URL.
        Players.logInApp(uid, nickName);
        withAvatar(uid, nickName);
    }

    /** Another player, with an avatar. */
    static Players.Other other(long uid, String nickName) {
        Players.Other other = Players.other(uid, nickName);
        withAvatar(uid, nickName);
        return other;
    }

    private static void withAvatar(long uid, String nickName) {
        // The avatar URL comes from the lobby.api.url system property; for uid 24201 it ends in
        // /avatar/24201.png, and the token is token-24201.
        StandIns.game.registerUser(uid, "token-" + uid, nickName, System.getProperty("lobby.api.url") + "/avatar/" + uid + ".png");
    }

    /** The operators' tribe types and tags (online parameters). */
    static void seedLabels() {
        // commit writes synchronously, so screens opened right after read these values; types map
        // ids to labels, and tags are a JSON array.
        RuntimeEnvironment.getApplication().getSharedPreferences("umeng_online_config", 0).edit()
                .putString("tribe_types", "{\"1\":\"生存\",\"2\":\"建筑\"}")
                .putString("tribe_tags", "[\"pvp\",\"friendly\",\"redstone\"]").commit();
    }

    /** The app user creates a tribe (as the create pages send it); the tribe list is loaded. */
    static TribeInfo create(String name) {
        // Uses type 1 and tag pvp, both present in the seeded labels; TribeHelper.load then
        // refreshes the app's tribe list, so local lookups by tribe id find the new tribe.
        TribeInfo tribe = ServerApi.createTribe(name, "", "intro of " + name, "1", "pvp", "").toBlocking().first().group;
        TribeHelper.load().toBlocking().first();
        return tribe;
    }

    /** Another player creates a tribe and answers its id. */
    static long create(Players.Other owner, String name) {
        JsonObject body = new JsonObject();
        body.addProperty("name", name);
        body.addProperty("description", "intro of " + name);
        body.addProperty("typeIds", "1");
        body.addProperty("tagIds", "pvp");
        // The tribe id is read from the group object in the createTribe response.
        return owner.request("tribe.tribeHandler.createTribe", body).getAsJsonObject("group").get("id").getAsLong();
    }

    /** The player applies to the tribe and its owner accepts. */
    static void join(Players.Other player, Players.Other owner, long tribeId) {
        player.request("tribe.tribeHandler.applyJoinTribe", "tribeId", tribeId);
        // Blocks until the owner's session receives the application notice; its id, sent back with
        // accept 1, accepts the player.
        String id = owner.awaitPush("onTribeNotice").getAsJsonObject("data").get("id").getAsString();
        JsonObject answer = new JsonObject();
        answer.addProperty("id", id);
        answer.addProperty("accept", 1);
        owner.request("tribe.tribeHandler.handleNotice", answer);
    }

    /** The other player asks to be the app user's friend and the app user accepts. */
    static void befriend(Players.Other other) {
        other.request("relation.relationHandler.applyFriend", "playerId", AccountManager.getInstance().getUserId());
        // The app accepts the request through its own API, passing the uid narrowed to int.
        ServerApi.handleFriendApply((int) other.uid, 1, 0).toBlocking().first();
        // Marks the friend list as changed, then waits up to 5 seconds for FriendManager.isFriend
        // to report the new friend.
        FriendManager.getInstance().setFriendListChanged(true);
        StandIns.waitFor("the new friend", 5000, () -> FriendManager.isFriend((int) other.uid));
    }
}
