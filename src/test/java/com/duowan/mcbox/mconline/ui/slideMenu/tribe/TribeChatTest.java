/*
 * Drives a two-member tribe chat end to end under Robolectric. Kim logs in, connects to IM,
 * creates a tribe and accepts Lou's application through the notice API, and Lou connects to
 * ImServer with a receiver that records group messages. Lou's group message must show as one
 * unread conversation in the hub's message tab, and tapping it starts MyTribeChatActivity with the
 * tribe id. Kim's reply, sent through the conversation's own input and button, must reach Lou's
 * receiver. The steps depend on order: the IM connection must be up before anything is sent, and
 * the join must be accepted before Lou posts, since sendToGroup has to report success.
 */
package com.duowan.mcbox.mconline.ui.slideMenu.tribe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import com.duowan.mcbox.mconline.R;
import com.duowan.mcbox.mconline.ui.im.MyTribeChatActivity;
import com.duowan.mcbox.serverapi.TribeApi;
import com.duowan.mcbox.serverapi.netgen.bean.tribe.TribeInfo;
import com.duowan.mcbox.zaltalix.Players;
import com.duowan.mcbox.zaltalix.StandIns;
import com.duowan.zaltalix.core.im.ImManager;

import io.rong.imkit.fragment.ConversationListFragment;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.MessageContent;
import io.rong.message.TextMessage;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import standin.ImServer;

/** A tribe's chat over the IM stand-in's groups, opened from the hub's message tab. */
@RunWith(RobolectricTestRunner.class)
public class TribeChatTest {

    /**
     * Runs once for the whole class, before any test, so every test shares the servers started
     * here; an IOException fails the class.
     */
    @BeforeClass
    public static void servers() throws IOException {
        StandIns.start();
    }

    /**
     * Walks the view tree depth-first, checking each view before its children, and appends every
     * instance of type to found, which it also returns so a call can end in get(0). For a layout
     * holding a row with an EditText followed by a second EditText, the row's one is found first,
     * so get(0) is the earliest match in layout order.
     */
    static <T extends View> List<T> all(View root, Class<T> type, List<T> found) {
        if (type.isInstance(root)) {
            found.add(type.cast(root));
        }
        // Only a ViewGroup has children to visit, so a plain View ends the recursion.
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                all(((ViewGroup) root).getChildAt(i), type, found);
            }
        }
        return found;
    }

    @Test
    public void tribeMembersChatAndTheHubOpensTheTribeChat() {
        // The user id that RongIMClient reports must be this box id as a string, which the wait
        // below relies on.
        Tribes.logIn(24301, "Kim");
        ImManager.connectIfNeeded();
        // Group messages sent before the connection is up would not be counted, so the test blocks
        // here for up to ten seconds.
        StandIns.waitFor("the IM connection", 10000, () -> "24301".equals(RongIMClient.getInstance().getCurrentUserId()));
        // try-with-resources closes Lou's player when the test ends, whether it passes or fails.
        try (Players.Other lou = Tribes.other(24302, "Lou")) {
            TribeInfo tribe = Tribes.create("Talkers");
            // The tribe id as a decimal string serves both as the IM group id and as the tribeId
            // extra that the chat intent is expected to carry.
            String groupId = String.valueOf(tribe.getId());
            lou.request("tribe.tribeHandler.applyJoinTribe", "tribeId", tribe.getId());
            // Kim, as creator, reads her tribe notices, and the first one is taken to be Lou's
            // application; the blocking calls make the accept finish before Lou writes.
            String notice = TribeApi.getTribeNotices().toBlocking().first().data.get(0).getId();
            TribeApi.handleNotice(notice, true).toBlocking().first();
            // Holds one "group/from:text" entry per group message that Lou receives; private
            // messages are ignored, and every group message is cast to TextMessage.
            List<String> toLou = new ArrayList<>();
            ImServer.Receiver louIm = new ImServer.Receiver() {
                @Override
                public void receive(String from, MessageContent content) {
                }

                @Override
                public void receiveGroup(String group, String from, MessageContent content) {
                    toLou.add(group + "/" + from + ":" + ((TextMessage) content).getContent());
                }
            };
            // The receiver starts getting group traffic only once it is connected, so connect
            // comes before Kim's reply.
            ImServer.connect("24302", louIm);

            // Lou writes in the tribe chat: the hub's message tab has it, a tap opens the tribe chat.
            assertTrue(ImServer.sendToGroup("24302", groupId, TextMessage.obtain("anyone online?")));
            MyGameHubActivity hub = Robolectric.buildActivity(MyGameHubActivity.class).setup().get();
            // The hub's pager must hold four tabs.
            assertEquals(4, ((ViewPager) hub.findViewById(R.id.pager)).getAdapter().getCount());
            // Found by searching the MessageFragment's child fragments for a
            // ConversationListFragment, whose root view is cast to the list; if none is found it
            // stays null and the next assertion throws.
            ListView conversations = null;
            for (Fragment tab : hub.getSupportFragmentManager().getFragments()) {
                if (tab instanceof MessageFragment) {
                    for (Fragment kit : tab.getChildFragmentManager().getFragments()) {
                        if (kit instanceof ConversationListFragment) {
                            conversations = (ListView) kit.getView();
                        }
                    }
                }
            }
            // The row text ending in "(1)" shows exactly one unread message, namely Lou's.
            assertTrue(conversations.getAdapter().getItem(0).toString().endsWith("(1)"));
            // Clicks position 0 with no view and id 0, which is enough for the list's item-click
            // handling to start the chat.
            conversations.performItemClick(null, 0, 0);
            Intent open = shadowOf(hub).getNextStartedActivity();
            assertEquals(MyTribeChatActivity.class.getName(), open.getComponent().getClassName());
            assertEquals(groupId, open.getStringExtra("tribeId"));

            // Built from the captured intent so that the chat screen gets the tribeId extra.
            MyTribeChatActivity chat = Robolectric.buildActivity(MyTribeChatActivity.class, open).setup().get();
            View conversation = chat.getSupportFragmentManager().findFragmentById(R.id.conversation).getView();
            ListView messages = all(conversation, ListView.class, new ArrayList<>()).get(0);
            assertTrue(messages.getAdapter().getItem(0).toString().endsWith(": anyone online?"));
            // Opening the conversation must clear the unread count that the hub showed as one.
            assertEquals(0, RongIMClient.getInstance().getTotalUnreadCount());

            // The first EditText in the conversation view is taken as the message input.
            all(conversation, EditText.class, new ArrayList<>()).get(0).setText("me, Kim");
            for (Button button : all(conversation, Button.class, new ArrayList<>())) {
                // Every button whose label matches this text is clicked; contentEquals compares
                // against the CharSequence that getText returns.
                if ("发送".contentEquals(button.getText())) {
                    button.performClick();
                }
            }
            // Lou got exactly one group message, from 24301 in this tribe's group, and the list's
            // toString adds the brackets.
            assertEquals("[" + groupId + "/24301:me, Kim]", toLou.toString());
            // Two rows: Lou's message and Kim's reply.
            assertEquals(2, messages.getAdapter().getCount());

            // The tribe button opens the tribe.
            chat.findViewById(R.id.tribe_info_btn).performClick();
            // The tribe button starts TribeDetailActivity for a result, so the intent is read from
            // the for-result queue.
            assertEquals(TribeDetailActivity.class.getName(), shadowOf(chat).getNextStartedActivityForResult().intent.getComponent().getClassName());
            // Lou's receiver is detached before the player is closed, so later tests in the shared
            // server don't feed it.
            ImServer.disconnect("24302", louIm);
        }
    }
}
