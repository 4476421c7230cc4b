/*
 * Bridges the app's account and friend data to the RongIM client. It builds UserInfo for the
 * logged-in user and for friends, pushes friend names into RongIM's user cache, sends message
 * contents and removes the conversations of deleted friends. send and syncFriendData fetch
 * RongIM.getInstance() each time and return quietly while it is null, so calls made before IM
 * setup are dropped, not queued. Box ids are turned into strings, because the IM keys users by
 * text ids.
 */
package com.duowan.mconline.core.im.share;

import android.net.Uri;

import com.a.a.b_2;
import com.duowan.mcbox.serverapi.netgen.bean.FriendInfo;
import com.duowan.mconline.core.account.AccountManager;
import com.duowan.zaltalix.core.im.ImManager;
import com.duowan.zaltalix.core.model.UserSimple;

import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;
import io.rong.imlib.model.UserInfo;

import java.util.List;

import org.apache.commons.lang3.StringUtils;

/**
 * What the app shares through the IM (RongIM): messages it sends on the user's behalf (a game
 * invitation into a tribe's group), the user's own IM identity that custom messages carry, the
 * friends' names and avatars for the conversation rows, and the conversations that go away with a
 * friend.
 */
public class ImShareSender {

    /**
     * Null until the IM has been initialised.
     */
    public static RongIM getRongIM() {
        return RongIM.getInstance();
    }

    /**
     * The logged-in user as the IM shows them; the id is the box id.
     */
    public static UserInfo getSelfUserInfo() {
        UserSimple user = AccountManager.getInstance().getUser();
        String userId = String.valueOf(AccountManager.getInstance().getUserId());
        // Without a loaded profile, the id doubles as the display name and no avatar is set, so
        // the IM still gets a usable user.
        if (user == null) {
            return new UserInfo(userId, userId, null);
        }
        return new UserInfo(userId, user.getNickName(), portrait(user.getAvatarUrl()));
    }

    /**
     * A friend as the IM shows them: the remark given to the friend, else the nickname.
     */
    public static UserInfo toUserInfo(FriendInfo friend) {
        // A null or empty remark falls back to the nickname, so a remark the user set always wins.
        String name = StringUtils.isEmpty(friend.getRemark()) ? friend.getNickName() : friend.getRemark();
        return new UserInfo(String.valueOf(friend.getBoxId()), name, portrait(friend.getAvatarUrl()));
    }

    private static Uri portrait(String avatarUrl) {
        // Null or empty URLs give a null Uri instead of a parsed "".
        return StringUtils.isEmpty(avatarUrl) ? null : Uri.parse(avatarUrl);
    }

    /**
     * Refreshes the names and avatars that the conversation rows show for these friends.
     */
    public static void syncFriendData(List<FriendInfo> friends) {
        RongIM rongIM = RongIM.getInstance();
        // A null list is allowed and does nothing; each friend refreshes the cached entry under
        // their box id.
        if (rongIM == null || friends == null) {
            return;
        }
        for (FriendInfo friend : friends) {
            rongIM.refreshUserInfoCache(toUserInfo(friend));
        }
    }

    /**
     * Sends a message into a conversation; pushContent is the text a notification shows for it.
     * The outcome is only logged.
     */
    public static void send(Conversation.ConversationType type, String targetId, MessageContent content, String pushContent) {
        RongIM rongIM = RongIM.getInstance();
        if (rongIM == null) {
            // Without an IM the message is dropped and nothing is logged.
            return;
        }
        rongIM.sendMessage(type, targetId, content, pushContent, new RongIMClient.ResultCallback<Message>() {
            @Override
            public void onSuccess(Message message) {
                b_2.a("====> IM share sent to %s", targetId);
            }

            @Override
            public void onError(RongIMClient.ErrorCode errorCode) {
                b_2.b("====> IM share to %s failed: %s", targetId, errorCode.getMessage());
            }
        });
    }

    /** What a tap on a row of the conversation list does (MyGameHubActivity opens tribe chats). */
    public static void setConversationListBehaviorListener(RongIM.ConversationListBehaviorListener listener) {
        RongIM.setConversationListBehaviorListener(listener);
    }

    /**
     * Drops the private conversation with a friend who was deleted.
     */
    public static void onFriendRemoved(String boxId) {
        ImManager.removeConversation2(boxId);
    }

    public static void notifyFriendsDeleted(List<Integer> boxIds) {
        for (Integer boxId : boxIds) {
            // Each id goes through onFriendRemoved one at a time; the list itself must not be
            // null.
            onFriendRemoved(String.valueOf(boxId));
        }
    }
}
