/*
 * Robolectric tests of private chat, with ImServer delivering what other players send and receive.
 * Each test logs the app in as its own player and connects IM, then drives the conversation list,
 * the private chat screen and the picture viewer as a user would. They check the unread count
 * rising with a message and clearing when the chat opens, a reply reaching the other player's
 * receiver, a message to an offline player held until that player connects, a message type that is
 * neither stored nor counted, and a tapped picture opening full size. Screens that one screen
 * starts are built by the test from the recorded intent.
 */
package com.duowan.mcbox.zaltalix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import com.duowan.mcbox.mconline.R;
import com.duowan.mcbox.mconline.ui.slideMenu.MyFriendsActivity;
import com.duowan.mcbox.zaltalix.ui.im.MyPrivateChatActivity;
import com.duowan.zaltalix.core.im.ImManager;
import com.duowan.zaltalix.core.im.UnreadMessageManager;

import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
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

/** Private chat over the IM stand-in, with another player sending and receiving. */
@RunWith(RobolectricTestRunner.class)
public class PrivateChatTest {

    @BeforeClass
    public static void servers() throws IOException {
        StandIns.start();
    }

    /**
     * Waits up to 10 s until the IM client's current user is this uid, so that later sends reach
     * this player.
     */
    static void connectIm(long uid) {
        ImManager.connectIfNeeded();
        StandIns.waitFor("the IM connection", 10000, () -> String.valueOf(uid).equals(RongIMClient.getInstance().getCurrentUserId()));
    }

    /**
     * Depth-first and in child order, the root first; returns the first view of the type, or null
     * when there is none.
     */
    static <T extends View> T find(View root, Class<T> type) {
        if (type.isInstance(root)) {
            return type.cast(root);
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                T found = find(((ViewGroup) root).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void aMessageFromAnotherPlayerIsUnreadUntilTheChatOpensAndTheReplyReachesThem() {
        Players.logInApp(23001, "Mia");
        connectIm(23001);
        List<String> toNoah = new ArrayList<>();
        // Records each message for Noah as "from:text"; the cast assumes only text messages reach
        // him.
        ImServer.Receiver noah = (from, content) -> toNoah.add(from + ":" + ((TextMessage) content).getContent());
        ImServer.connect("23002", noah);

        // true means it was delivered at once, because 23001 is connected; the second test gets
        // false for a player who is not.
        assertTrue(ImServer.send("23002", "23001", TextMessage.obtain("hello Mia")));
        assertTrue(UnreadMessageManager.getInstance().isUnread());
        // One message in one conversation, and not yet read.
        assertEquals(1, RongIMClient.getInstance().getTotalUnreadCount());

        // The conversations page opens first while a message is unread.
        MyFriendsActivity friends = Robolectric.buildActivity(MyFriendsActivity.class).setup().get();
        // The condition is never met, so this only lets the 500 ms pass before the pager is read.
        StandIns.await(500, () -> false);
        assertEquals(0, ((android.support.v4.view.ViewPager) friends.findViewById(R.id.slide_item_my_friend_content_pagers)).getCurrentItem());
        View page = null;
        // The fragment list holds other pages too; only the conversation list's view is kept, and
        // it is itself the ListView.
        for (android.support.v4.app.Fragment fragment : friends.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof io.rong.imkit.fragment.ConversationListFragment) {
                page = fragment.getView();
            }
        }
        ListView conversations = (ListView) page;
        // The "(1)" at the end of the row's text is the conversation's unread count.
        assertTrue(conversations.getAdapter().getItem(0).toString().endsWith("(1)"));
        conversations.performItemClick(conversations.getChildAt(0), 0, 0);
        // The kit starts the chat with an intent that Robolectric records but does not run.
        Intent chatIntent = shadowOf(friends).getNextStartedActivity();
        // The IM kit opens it by its URI, which the manifest routes to the private chat screen.
        assertEquals(MyPrivateChatActivity.class.getName(),
                friends.getPackageManager().resolveActivity(chatIntent, 0).activityInfo.name);

        MyPrivateChatActivity chat = Robolectric.buildActivity(MyPrivateChatActivity.class, chatIntent).setup().get();
        View conversation = chat.getSupportFragmentManager().findFragmentById(com.duowan.mcbox.zaltalix.R.id.conversation).getView();
        ListView messages = find(conversation, ListView.class);
        // The chat shows the sender's id and the text; opening it clears the unread count checked
        // next.
        assertEquals("23002: hello Mia", messages.getAdapter().getItem(0));
        assertEquals(0, RongIMClient.getInstance().getTotalUnreadCount());

        find(conversation, EditText.class).setText("hi Noah");
        Button send = null;
        // The send button is found by its label among the touchable views; if several match, the
        // last one is used.
        for (View v : conversation.getTouchables()) {
            if (v instanceof Button && "发送".contentEquals(((Button) v).getText())) {
                send = (Button) v;
            }
        }
        send.performClick();
        // The reply reaches Noah's receiver before performClick returns, with no waiting.
        assertEquals("[23001:hi Noah]", toNoah.toString());
        // The received message and the reply.
        assertEquals(2, messages.getAdapter().getCount());
        // Taken off so that later messages to 23002 do not reach this test's list.
        ImServer.disconnect("23002", noah);
    }

    @Test
    public void messagesToAnOfflinePlayerWaitAndOnlyCountedTypesCount() {
        Players.logInApp(23011, "Nell");
        connectIm(23011);
        List<String> got = new ArrayList<>();
        // 23012 is not connected, so the send is not delivered and returns false.
        assertEquals(false, ImServer.send("23011", "23012", TextMessage.obtain("are you there?")));
        ImServer.Receiver receiver = (from, content) -> got.add(from);
        ImServer.connect("23012", receiver);
        // The held message is delivered when 23012 connects; the receiver records only the sender.
        assertEquals("[23011]", got.toString());
        ImServer.disconnect("23012", receiver);

        // Sent while 23012 is disconnected from ImServer; a message of this type is still
        // delivered to 23011, the connected player.
        ImServer.send("23012", "23011", new Silent());
        assertEquals(0, RongIMClient.getInstance().getTotalUnreadCount());
        // The Silent message is neither counted as unread nor kept in the conversation's messages.
        assertEquals(0, RongIMClient.getInstance().getLatestMessages(Conversation.ConversationType.PRIVATE, "23012", 10).size());
    }

    @Test
    public void aPictureInTheChatOpensFullSize() throws IOException {
        Players.logInApp(23021, "Olga");
        connectIm(23021);
        // An empty temporary file is enough; the test only checks that the tapped message passes
        // on its URI.
        java.io.File picture = java.io.File.createTempFile("chat", ".jpg");
        android.net.Uri uri = android.net.Uri.fromFile(picture);
        ImServer.send("23022", "23021", io.rong.message.ImageMessage.obtain(uri, uri));
        // Started from the application context, so the started intent is read from the
        // application's shadow rather than an activity's.
        io.rong.imkit.RongIM.getInstance().startPrivateChat(org.robolectric.RuntimeEnvironment.getApplication(), "23022", "Pete");
        Intent open = shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getNextStartedActivity();
        MyPrivateChatActivity chat = Robolectric.buildActivity(MyPrivateChatActivity.class, open).setup().get();
        ListView messages = find(chat.getSupportFragmentManager().findFragmentById(com.duowan.mcbox.zaltalix.R.id.conversation).getView(), ListView.class);
        // Row 0 is the picture message sent above; tapping it starts the viewer with the picture's
        // URI as the "photo" extra.
        messages.performItemClick(messages.getChildAt(0), 0, 0);
        Intent photo = shadowOf(chat).getNextStartedActivity();
        assertEquals(uri, photo.getParcelableExtra("photo"));
        com.duowan.mcbox.zaltalix.ui.im.PhotoActivity viewer = Robolectric.buildActivity(
                com.duowan.mcbox.zaltalix.ui.im.PhotoActivity.class, photo).setup().get();
        viewer.findViewById(com.duowan.mcbox.zaltalix.R.id.back_btn).performClick();
        assertTrue(viewer.isFinishing());
    }

    /** A message type that is neither kept nor counted (a typing notice, say). */
    @io.rong.imlib.MessageTag(value = "test:silent", flag = io.rong.imlib.MessageTag.NONE)
    static final class Silent extends MessageContent {
        @Override
        public byte[] encode() {
            // Nothing to encode: the type carries no content.
            return new byte[0];
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(android.os.Parcel dest, int flags) {
        }
    }
}
