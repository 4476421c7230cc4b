/*
 * Wraps RongIM client calls on a tribe's group conversation, always with
 * Conversation.ConversationType.GROUP and the tribe id as target. Each method first checks
 * RongIM.getInstance(), so calls made before the IM is set up do nothing, except clearMessages,
 * which still answers its callback. Removals are only logged, while the outcome of clearing
 * messages is passed back to the caller.
 */
package com.duowan.mconline.core.im.helper;

import com.a.a.b_2;

import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import rx.functions.Action1;

/**
 * The IM side of a tribe's chat (its group conversation, target the tribe id): clear its messages,
 * drop it, mark it read on entering. Nothing happens while the IM is not initialised.
 */
public class ImConversationHelper {

    /** Tells onResult whether the messages were cleared (false when the IM is not connected). */
    public static void clearMessages(String tribeId, Action1<Boolean> onResult) {
        // Here the callback is answered synchronously with false, while a connected IM answers
        // later from its own callback, so callers must handle both.
        if (RongIM.getInstance() == null) {
            onResult.call(false);
            return;
        }
        RongIM.getInstance().getRongIMClient().clearMessages(Conversation.ConversationType.GROUP, tribeId,
                new RongIMClient.ResultCallback<Boolean>() {
                    @Override
                    public void onSuccess(Boolean cleared) {
                        onResult.call(cleared);
                    }

                    @Override
                    public void onError(RongIMClient.ErrorCode errorCode) {
                        // Any error code counts as not cleared; the code itself is not passed on.
                        onResult.call(false);
                    }
                });
    }

    public static void clearConversation(String tribeId) {
        if (RongIM.getInstance() == null) {
            return;
        }
        RongIM.getInstance().getRongIMClient().removeConversation(Conversation.ConversationType.GROUP, tribeId,
                new RongIMClient.ResultCallback<Boolean>() {
                    @Override
                    public void onSuccess(Boolean removed) {
                        b_2.a("====> tribe chat %s removed: %s", tribeId, removed);
                    }

                    @Override
                    public void onError(RongIMClient.ErrorCode errorCode) {
                        b_2.b("====> tribe chat %s not removed: %s", tribeId, errorCode.getMessage());
                    }
                });
    }

    public static void clearTribe(String tribeId) {
        // Removes the conversation only; it does not call clearMessages.
        clearConversation(tribeId);
    }

    /** The user opens the tribe's chat: its messages count as read. */
    public static void enterTribe(String tribeId) {
        if (RongIM.getInstance() != null) {
            // Resets the conversation's unread count; no result is returned or logged.
            RongIM.getInstance().getRongIMClient().clearMessagesUnreadStatus(Conversation.ConversationType.GROUP, tribeId);
        }
    }
}
