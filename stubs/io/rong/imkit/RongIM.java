// Stand-in for the RongCloud IM kit entry point (io.rong.imkit.RongIM), which no registry serves.
// A plain front of the stand-in RongIMClient: the providers and listeners that are set are
// stored, and a private chat opens the app's own conversation screen, whose kit fragments
// (io.rong.imkit.fragment) read them.
package io.rong.imkit;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import io.rong.imkit.widget.provider.InputProvider;

import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;
import io.rong.imlib.model.UserInfo;

import java.util.HashMap;
import java.util.Map;

public class RongIM {
    private static RongIM instance;
    private static UserInfoProvider userInfoProvider;
    private static boolean cacheUserInfo;
    private static ConversationBehaviorListener conversationBehaviorListener;
    private static ConversationListBehaviorListener conversationListBehaviorListener;
    private final Map<String, Conversation.ConversationNotificationStatus> notificationStatus = new HashMap<>();
    private static final Map<Conversation.ConversationType, InputProvider.ExtendProvider[]> extensionProviders = new HashMap<>();

    private final Map<String, UserInfo> userInfoCache = new HashMap<>();
    private OnSendMessageListener sendMessageListener;

    private RongIM() {
    }

    public static void init(Context context) {
        RongIMClient.init(context);
        RongContext.init(context);
        instance = new RongIM();
    }

    /**
     * Null until init has run.
     */
    public static RongIM getInstance() {
        return instance;
    }

    public static void connect(String token, RongIMClient.ConnectCallback callback) {
        RongIMClient.connect(token, callback);
    }

    public static void setOnReceiveMessageListener(RongIMClient.OnReceiveMessageListener listener) {
        RongIMClient.setOnReceiveMessageListener(listener);
    }

    /**
     * @param isCacheUserInfo whether answers of the provider are kept in the user info cache
     */
    public static void setUserInfoProvider(UserInfoProvider provider, boolean isCacheUserInfo) {
        userInfoProvider = provider;
        cacheUserInfo = isCacheUserInfo;
    }

    public static void setConversationBehaviorListener(ConversationBehaviorListener listener) {
        conversationBehaviorListener = listener;
    }

    /** The listener the conversation list tells of clicks on its rows first, or null. */
    public static void setConversationListBehaviorListener(ConversationListBehaviorListener listener) {
        conversationListBehaviorListener = listener;
    }

    public static ConversationListBehaviorListener getConversationListBehaviorListener() {
        return conversationListBehaviorListener;
    }

    /** Whether new messages of the conversation notify (the default) or not; kept per conversation. */
    public void getConversationNotificationStatus(Conversation.ConversationType type, String targetId,
                                                  RongIMClient.ResultCallback<Conversation.ConversationNotificationStatus> callback) {
        Conversation.ConversationNotificationStatus status = notificationStatus.get(type.getName() + ":" + targetId);
        callback.onSuccess(status == null ? Conversation.ConversationNotificationStatus.NOTIFY : status);
    }

    public void setConversationNotificationStatus(Conversation.ConversationType type, String targetId,
                                                  Conversation.ConversationNotificationStatus status,
                                                  RongIMClient.ResultCallback<Conversation.ConversationNotificationStatus> callback) {
        if (getRongIMClient().getCurrentConnectionStatus() != RongIMClient.ConnectionStatus.CONNECTED) {
            callback.onError(RongIMClient.ErrorCode.NOT_CONNECTED);
            return;
        }
        notificationStatus.put(type.getName() + ":" + targetId, status);
        callback.onSuccess(status);
    }

    /**
     * The listener the conversation screen tells of clicks on messages and portraits, or null.
     */
    public static ConversationBehaviorListener getConversationBehaviorListener() {
        return conversationBehaviorListener;
    }

    /**
     * The extensions (picture, camera...) that the input bar of every conversation of the type
     * offers; they replace those set before.
     */
    public static void resetInputExtensionProvider(Conversation.ConversationType type, InputProvider.ExtendProvider[] providers) {
        extensionProviders.put(type, providers);
    }

    public static InputProvider.ExtendProvider[] getInputExtensionProviders(Conversation.ConversationType type) {
        InputProvider.ExtendProvider[] providers = extensionProviders.get(type);
        return providers == null ? new InputProvider.ExtendProvider[0] : providers;
    }

    /**
     * A user as the kit shows them: from the cache, else from the provider (kept in the cache when
     * asked to), else the bare id.
     */
    public UserInfo getUserInfo(String userId) {
        UserInfo info = userInfoCache.get(userId);
        if (info == null && userInfoProvider != null) {
            info = userInfoProvider.getUserInfo(userId);
            if (info != null && cacheUserInfo) {
                userInfoCache.put(userId, info);
            }
        }
        return info != null ? info : new UserInfo(userId, userId, null);
    }

    /**
     * Opens the conversation screen through the URI
     * rong://{package}/conversation/private?targetId={targetId}&title={title}.
     */
    public void startPrivateChat(Context context, String targetId, String title) {
        startConversation(context, Conversation.ConversationType.PRIVATE, targetId, title);
    }

    /**
     * Opens the conversation screen of any type, through the same URI with the type's name.
     */
    public void startConversation(Context context, Conversation.ConversationType type, String targetId, String title) {
        Uri uri = Uri.parse("rong://" + context.getApplicationInfo().packageName).buildUpon()
                .appendPath("conversation")
                .appendPath(type.getName())
                .appendQueryParameter("targetId", targetId)
                .appendQueryParameter("title", title)
                .build();
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        intent.setPackage(context.getPackageName());
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /**
     * Sends through the client; the send listener sees the message before it goes and once it is
     * sent. There is no push service, so pushContent is not used.
     */
    public void sendMessage(Conversation.ConversationType type, String targetId, MessageContent content,
                            String pushContent, RongIMClient.ResultCallback<Message> callback) {
        if (sendMessageListener != null) {
            content = sendMessageListener.onSend(new Message(null, content, Message.SentStatus.SENDING)).getContent();
        }
        Message message = getRongIMClient().sendMessage(type, targetId, content);
        if (message.getSentStatus() != Message.SentStatus.SENT) {
            callback.onError(RongIMClient.ErrorCode.NOT_CONNECTED);
            return;
        }
        if (sendMessageListener != null) {
            sendMessageListener.onSent(message, null);
        }
        callback.onSuccess(message);
    }

    public RongIMClient getRongIMClient() {
        return RongIMClient.getInstance();
    }

    public void refreshUserInfoCache(UserInfo userInfo) {
        userInfoCache.put(userInfo.getUserId(), userInfo);
    }

    public void setSendMessageListener(OnSendMessageListener listener) {
        this.sendMessageListener = listener;
    }

    public void setOnReceiveUnreadCountChangedListener(OnReceiveUnreadCountChangedListener listener) {
        getRongIMClient().setUnreadCountListener(listener);
    }

    public interface ConversationBehaviorListener {
        boolean onUserPortraitClick(Context context, Conversation.ConversationType type, UserInfo userInfo);

        boolean onUserPortraitLongClick(Context context, Conversation.ConversationType type, UserInfo userInfo);

        /**
         * @return true when the click is handled and the kit does nothing more
         */
        boolean onMessageClick(Context context, View view, Message message);

        boolean onMessageLinkClick(Context context, String link);

        boolean onMessageLongClick(Context context, View view, Message message);
    }

    public interface ConversationListBehaviorListener {
        boolean onConversationPortraitClick(Context context, Conversation.ConversationType type, String targetId);

        boolean onConversationPortraitLongClick(Context context, Conversation.ConversationType type, String targetId);

        boolean onConversationLongClick(Context context, View view, io.rong.imkit.model.UIConversation conversation);

        /**
         * @return true when the click is handled and the list opens nothing itself
         */
        boolean onConversationClick(Context context, View view, io.rong.imkit.model.UIConversation conversation);
    }

    public interface UserInfoProvider {
        UserInfo getUserInfo(String userId);
    }

    public interface OnSendMessageListener {
        /**
         * Sees every message before it is sent and returns the message to send.
         */
        Message onSend(Message message);

        /**
         * @param errorCode null when the message was sent
         */
        boolean onSent(Message message, SentMessageErrorCode errorCode);
    }

    public interface OnReceiveUnreadCountChangedListener {
        /**
         * @param count the total unread count after the change
         */
        void onMessageIncreased(int count);
    }

    public enum SentMessageErrorCode {
        NOT_IN_GROUP("not in the group"),
        NOT_IN_CHATROOM("not in the chat room"),
        NOT_IN_DISCUSSION("not in the discussion"),
        REJECTED_BY_BLACKLIST("rejected by the receiver's blacklist");

        private final String message;

        SentMessageErrorCode(String message) {
            this.message = message;
        }

        public String getMessage() {
            return message;
        }
    }
}
