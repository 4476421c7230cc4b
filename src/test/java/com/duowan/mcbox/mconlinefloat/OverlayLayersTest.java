/*
 * Tests the overlay panel's pages in a room joined through OverlayRoom.join, where room.host is
 * the hosting peer's connection and acts for the other side. Each test opens the panel, picks menu
 * pages by index and tabs by string resource, then checks what the panel's texts, toasts, GameCore
 * snapshots, FriendManager or the peers' received messages show. Tests that call Players.logInApp
 * first run as a signed-in user; the others leave the app user a guest, which changes what the
 * like button and the friend requests page allow. StandIns.start runs once for all tests.
 */
package com.duowan.mcbox.mconlinefloat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;

import com.duowan.mcbox.mconlinefloat.common.GameContext;
import com.duowan.mcbox.serverapi.ServerApi;
import com.duowan.mcbox.zaltalix.Players;
import com.duowan.mcbox.zaltalix.StandIns;
import com.duowan.mconline.core.manager.FriendManager;
import com.duowan.zaltalix.core.cache.UserSession;
import com.google.gson.JsonObject;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.util.List;

import standin.GameCore;

/**
 * The panel's pages in a joined room, as the left menu opens them: the room's chat with the
 * host over the message bus (and as bullet chat in the game), the screenshot the game takes, the
 * room's info with the like a guest may not give, and the portal to the room; a friend request
 * that comes in while in the room, counted on the logo (a guest is told to log in to answer it).
 * A signed-in player likes the host and takes it back, invites a friend who comes online while he
 * plays, and sees the host's friend request come in while his messages page is open and accepts it.
 */
@RunWith(RobolectricTestRunner.class)
public class OverlayLayersTest {

    /**
     * Bus type of a chat line; the host's line is sent with it and Bob's answer is expected to
     * carry it.
     */
    private static final String CHAT_TYPE = "com.duowan.mcbox.mconlinefloat.manager.ChatMsgManager$ChatMsg";

    @BeforeClass
    public static void servers() throws IOException {
        StandIns.start();
    }

    @Test
    public void pagesOfTheRoom() throws Exception {
        // The host has uid 20201 and names his world after Carol, as the room info check below
        // expects.
        OverlayRoom room = OverlayRoom.join(20201, "Carol", 1);
        GameCore.playerJoins("Carol", 20201);
        View panel = room.openPanel();
        // Menu indexes used here: 0 players, 1 chat, 5 screenshot, 7 room info, 8 portal.
        room.selectMenu(0);
        StandIns.waitFor("the players", 5000, () -> OverlayRoom.texts(panel).contains("Carol"));

        // Chat: the host's line shows in the chat page and as bullet chat in the game.
        room.selectMenu(1);
        assertTrue(OverlayRoom.texts(panel).contains(panel.getContext().getString(R.string.no_chat_msg_tip)));
        JsonObject line = new JsonObject();
        line.addProperty("senderId", 20201);
        line.addProperty("receiverId", 0);
        line.addProperty("msg", "hello Bob");
        line.addProperty("time", System.currentTimeMillis());
        // Sent to the app user's id, as the overlay's own bus would deliver it.
        room.host.sendMessage(UserSession.getInstance().getUserId(), CHAT_TYPE, line);
        StandIns.waitFor("the host's line", 5000, () -> OverlayRoom.texts(panel).contains("hello Bob"));
        assertTrue(!OverlayRoom.texts(panel).contains(panel.getContext().getString(R.string.no_chat_msg_tip)));
        // The game's chat shows the sender's name, Carol, resolved from senderId 20201.
        assertEquals("[Carol: hello Bob]", GameCore.snapshot().get("chat"));
        // Bob answers the room; the host gets it.
        View input = panel.findViewById(R.id.player_chat_input_view);
        ((EditText) input.findViewById(R.id.chat_msg_et)).setText("hi Carol");
        input.findViewById(R.id.chat_send_btn).performClick();
        // The host's message list stays empty until Bob's answer comes, so the first entry is that
        // answer.
        StandIns.waitFor("the answer at the host", 5000, () -> !room.host.messages.isEmpty());
        JsonObject got = room.host.messages.get(0);
        assertEquals(CHAT_TYPE, got.get("type").getAsString());
        assertEquals("hi Carol", got.getAsJsonObject("body").get("msg").getAsString());
        assertEquals(0, got.getAsJsonObject("body").get("receiverId").getAsInt());

        // Screenshot: the game writes its screen, the overlay keeps it under the app's images.
        room.selectMenu(5);
        OverlayRoom.withText(panel, panel.getContext().getString(R.string.screen_shot_text)).performClick();
        // Formatting with an empty argument gives the toast's fixed prefix; what follows it in the
        // toast is the saved file's path, checked below to be non-empty.
        String saved = panel.getContext().getString(R.string.screen_shot_saved_tip, "");
        StandIns.waitFor("the screenshot", 5000, () -> ShadowToast.getTextOfLatestToast() != null
                && ShadowToast.getTextOfLatestToast().startsWith(saved));
        assertEquals("1", GameCore.snapshot().get("screenShots"));
        assertTrue(new File(ShadowToast.getTextOfLatestToast().substring(saved.length())).length() > 0);

        // Room info: the room as the server has it; a guest may not like the host.
        room.selectMenu(7);
        List<String> info = OverlayRoom.texts(panel);
        assertTrue(info.toString(), info.contains("Carol's world") && info.contains(panel.getContext().getString(R.string.game_type_text,
                panel.getContext().getString(R.string.game_setting_mode_survival))));
        // As a guest, the like button only brings up the visitor_like_tip toast.
        panel.findViewById(R.id.btn_layer).performClick();
        StandIns.waitFor("the refusal", 5000,
                () -> panel.getContext().getString(R.string.visitor_like_tip).equals(ShadowToast.getTextOfLatestToast()));

        room.selectMenu(8);
        // The portal text is formatted with the world's name and the room id the server gave.
        assertTrue(OverlayRoom.texts(panel).contains(
                panel.getContext().getString(R.string.portal_room_text, "Carol's world", room.room.getId())));
    }

    @Test
    public void likeTheHost() throws Exception {
        // Bob is signed in as uid 20811, so the like is sent instead of refused.
        Players.logInApp(20811, "Bob");
        OverlayRoom room = OverlayRoom.join(20801, "Ida", 1);
        View panel = room.openPanel();
        room.selectMenu(7);
        View like = panel.findViewById(R.id.btn_layer);
        // The button only becomes visible once the room's like state has loaded.
        StandIns.waitFor("the like state", 5000, () -> like.getVisibility() == View.VISIBLE);
        like.performClick();
        // After the like the panel shows the unliked text and a count of 1; after taking it back
        // it shows liked_homeowner_text and 0, both next to gameInfo.likeRank.
        StandIns.waitFor("the like", 5000,
                () -> OverlayRoom.texts(panel).contains(room.overlay.getString(R.string.unliked)));
        assertTrue(OverlayRoom.texts(panel).contains(
                room.overlay.getString(R.string.rank_mesg_text, 1, GameContext.gameInfo.likeRank)));
        // Taking it back, once confirmed.
        like.performClick();
        // The second click asks for confirmation; ok_button2 confirms.
        ShadowDialog.getLatestDialog().findViewById(R.id.ok_button2).performClick();
        StandIns.waitFor("the like taken back", 5000,
                () -> OverlayRoom.texts(panel).contains(room.overlay.getString(R.string.liked_homeowner_text)));
        assertTrue(OverlayRoom.texts(panel).contains(
                room.overlay.getString(R.string.rank_mesg_text, 0, GameContext.gameInfo.likeRank)));
        room.close();
    }

    @Test
    public void inviteAFriendWhoComesOnline() throws Exception {
        Players.logInApp(20821, "Bob");
        // Fay applies while online, Bob's side answers through ServerApi, then Fay disconnects, so
        // the invite tab opens with no friend online.
        OverlayPeer fay = OverlayPeer.login(20822, "Fay");
        JsonObject apply = new JsonObject();
        apply.addProperty("playerId", 20821);
        fay.request("relation.relationHandler.applyFriend", apply);
        ServerApi.handleFriendApply(20822, 1, 0).toBlocking().single();
        fay.close();
        // Waits until the server no longer counts Fay as online, so the first invite list cannot
        // show her.
        StandIns.waitFor("Fay offline", 5000, () -> !StandIns.game.isOnline(20822));
        OverlayRoom room = OverlayRoom.join(20823, "Jo", 1);
        View panel = room.openPanel();
        room.selectMenu(0);
        room.selectTab(R.string.invite_text);
        assertTrue(OverlayRoom.texts(panel).contains(room.overlay.getString(R.string.no_online_friend_tip)));
        // The lobby has Fay offline; she comes online while Bob plays, and he looks again.
        StandIns.waitFor("the friends", 5000, () -> FriendManager.isFriend(20822));
        OverlayPeer online = OverlayPeer.login(20822, "Fay");
        View pages = panel.findViewById(R.id.play_scrolls_views_pager);
        // Each poll switches to the messages tab and back so the invite list loads again, until it
        // lists Fay.
        StandIns.waitFor("Fay to invite", 5000, () -> {
            room.selectTab(R.string.message_text);
            room.selectTab(R.string.invite_text);
            return OverlayRoom.texts(pages).contains("Fay");
        });
        pages.findViewById(R.id.invite_btn).performClick();
        StandIns.waitFor("the invitation", 5000,
                () -> online.pushes.stream().anyMatch(p -> p.startsWith("onInviteGame")));
        room.close();
    }

    @Test
    public void theHostAsksForFriendshipWhileTheMessagesAreOpen() throws Exception {
        Players.logInApp(20831, "Bob");
        OverlayRoom room = OverlayRoom.join(20832, "Kim", 1);
        View panel = room.openPanel();
        room.selectMenu(0);
        room.selectTab(R.string.message_text);
        JsonObject apply = new JsonObject();
        apply.addProperty("playerId", 20831);
        apply.addProperty("playerName", "Kim");
        // The host asks Bob (uid 20831) under the name Kim; the open messages tab is expected to
        // show Kim followed by apply_friend_tip.
        room.host.request("relation.relationHandler.applyFriend", apply);
        String asks = "Kim" + room.overlay.getString(R.string.apply_friend_tip);
        StandIns.waitFor("the host's request", 5000,
                () -> OverlayRoom.texts(panel.findViewById(R.id.play_scrolls_views_pager)).contains(asks));
        // Bob accepts in the panel; the lobby hears of the new friend, whom the invite view lists.
        panel.findViewById(R.id.play_scrolls_views_pager).findViewById(R.id.agree_btn).performClick();
        // Accepting in the panel must reach the lobby's FriendManager before the invite tab can
        // list Kim.
        StandIns.waitFor("Kim among the lobby's friends", 5000, () -> FriendManager.isFriend(20832));
        room.selectTab(R.string.invite_text);
        assertTrue(OverlayRoom.texts(panel.findViewById(R.id.play_scrolls_views_pager)).contains("Kim"));
        room.close();
    }

    @Test
    public void friendRequestInTheRoom() throws Exception {
        OverlayRoom room = OverlayRoom.join(20601, "Gus", 1);
        GameCore.playerJoins("Gus", 20601);
        // The host asks Bob for friendship: the logo counts it; Bob is a guest, so the panel's
        // messages page tells him to log in instead of listing it.
        JsonObject apply = new JsonObject();
        // The request goes to the app user, who is only a guest in this test.
        apply.addProperty("playerId", UserSession.getInstance().getUserId());
        apply.addProperty("playerName", "Gus");
        room.host.request("relation.relationHandler.applyFriend", apply);
        // The logo's badge counts the one pending request.
        StandIns.waitFor("the request on the logo", 5000, () -> OverlayRoom.texts(room.logo().getRootView()).contains("1"));
        View panel = room.openPanel();
        panel.findViewById(R.id.firend_request_btn).performClick();
        List<String> texts = OverlayRoom.texts(panel);
        assertTrue(texts.toString(), texts.contains(panel.getContext().getString(R.string.visitor_friend_tip)));
        // The request list never gets an adapter, since a guest is only told to log in.
        assertTrue(((android.widget.ListView) panel.findViewById(R.id.request_list)).getAdapter() == null);
    }
}
