package com.duowan.zaltalix.core.im;

import android.content.Context;
import android.net.Uri;

import com.a.a.b_2;
import com.duowan.mcbox.serverapi.netgen.FriendListInfo;
import com.duowan.mconline.core.cache.FriendCache;
import com.duowan.zaltalix.core.cache.UserSession;
import com.duowan.zaltalix.core.model.UserSimple;
import com.duowan.zaltalix.core.retrofit.LoginClient;
import com.duowan.zaltalix.core.retrofit.model.IMTokenInfo;
import com.duowan.zaltalix.util.AppContext;

import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.UserInfo;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

public class ImManager {


    public static void init() {
        // Failures during init are only printed, so later calls have to cope with the IM client
        // being absent.
        try {
            RongIM.init(AppContext.getApplication());
            registerReceiveListener();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    public static void startPrivateChat2(Context context, String targetId, String title) {
        // Does nothing if the IM library has no instance.
        if (RongIM.getInstance() != null) {
            RongIM.getInstance().startPrivateChat(context, targetId, title);
        }
    }

    /**
     * Does nothing while no client is available; results are only logged.
     */
    public static void removeConversation2(final String targetId) {
        if (isConnected()) {
            RongIM.getInstance().getRongIMClient().removeConversation(Conversation.ConversationType.PRIVATE,
                    targetId, new RongIMClient.ResultCallback() {
                        @Override
                        public void onSuccess(Object o) {
                            b_2.a("=====> remove private chat success: %s %s", targetId, ((Boolean) o).toString());
                        }

                        @Override
                        public void onError(RongIMClient.ErrorCode errorCode) {
                            b_2.b("=====> remove private chat error: %s", errorCode.getMessage());
                        }
                    });
        }
    }

    /**
     * When no client is available the callback is never invoked.
     */
    public static void clearMessages2(String targetId, RongIMClient.ResultCallback<Boolean> callback) {
        if (isConnected()) {
            RongIM.getInstance().getRongIMClient().clearMessages(Conversation.ConversationType.PRIVATE,
                    targetId, callback);
        }
    }

    public static void logout2() {

        if (isConnected()) {
            RongIM.getInstance().getRongIMClient().logout();
        }
    }

    static void handleToken(IMTokenInfo imTokenInfo) {
        // Tokens arrive with a code; any code other than 200 is dropped without a retry.
        if (imTokenInfo.getCode() == 200) {
            b_2.a("====> new IM token: %s", imTokenInfo.getImtoken());
            UserSession.getInstance().setImToken(imTokenInfo.getImtoken());
            connectIfNeeded();
        }
    }

    public static void refreshUserInfo(String userId) {
        UserInfo userInfo = buildUserInfo(userId);
        RongIM.getInstance().refreshUserInfoCache(userInfo);
    }

    public static void connectIfNeeded() {
        // A logged-in user without a token asks for one first; handleToken connects with it.
        if (!UserSession.getInstance().isImDisabled() && StringUtils.isEmpty(UserSession.getInstance().getImToken())
                && UserSession.getInstance().getUserInfo() != null) {
            refreshImToken();
            return;
        }
        // Stops early when IM is disabled or there is no token.
        if (UserSession.getInstance().isImDisabled() || StringUtils.isEmpty(UserSession.getInstance().getImToken())) {
            return;
        }
        if (!isConnected()) {
            connect();
        } else {
            int status = getConnectionStatus();
            // 0 and 1 are the connected and connecting states
            if (status != 0 && status != 1) {
                connect();
            }
        }
    }

    public static int getConnectionStatus() {
        // -1 means no client is available.
        int status = -1;
        if (isConnected()) {
            status = RongIM.getInstance().getRongIMClient().getCurrentConnectionStatus().getValue();
        }
        return status;
    }

    static UserInfo buildUserInfo(String userId) {
        FriendListInfo.FriendInfoEntity friend = FriendCache.getInstance().getFriendInfo(userId);
        if (friend != null) {
            return new UserInfo(userId, friend.getNickName(), Uri.parse(friend.getAvatarUrl()));
        } else {
            // Users missing from the friend cache show their id as the name, with a fixed logo.
            return new UserInfo(userId, userId, Uri.parse("http://app.example/image/logo.png"));
        }
    }

    public static void registerReceiveListener() {
        RongIM.setOnReceiveMessageListener(new ReceiveMessageListener());
    }


    /**
     * Returns null both when no client is available and when there are no conversations, never an
     * empty list.
     */
    public static List<String> getConversationIds() {
        b_2.a("=======> selfId:%d", UserSession.getInstance().getUserId());
        if (isConnected()) {
            List<Conversation> conversationList = RongIM.getInstance().getRongIMClient().getConversationList(Conversation.ConversationType.PRIVATE);
            List<String> ids = null;
            if (conversationList != null && conversationList.size() > 0) {
                ids = new ArrayList<>();
                for (Conversation conversation : conversationList) {
                    b_2.a("=======> targetId:%s   senderId:%s", conversation.getTargetId(), conversation.getSenderUserId());
                    ids.add(conversation.getTargetId());
                }
            }
            return ids;
        }
        return null;
    }

    /**
     * Called only after a successful connect, from ImConnectCallback.
     */
    static void registerListeners() {
        if (RongIM.getInstance() != null) {
            RongIM.getInstance().setSendMessageListener(new SendMessageListener());
            RongIM.getInstance().setOnReceiveUnreadCountChangedListener(new UnreadCountListener());
        }
    }

    private static void connect() {
        b_2.a("====> IM connecting...");
        RongIM.connect(UserSession.getInstance().getImToken(), new ImConnectCallback());
    }

    /**
     * Asks for a new token; on success handleToken() stores it and connects again.
     */
    static void refreshImToken() {
        UserSimple userSimple = UserSession.getInstance().getUserInfo();
        LoginClient.getImToken(userSimple.getUserId(), userSimple.getNickName(), userSimple.getAvatarUrl())
                .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(TokenCallback.getInstance(), ErrorCallback.getInstance());
    }


    /**
     * Only checks that a client instance exists, not the actual connection status.
     */
    private static boolean isConnected() {
        return RongIM.getInstance() != null && RongIM.getInstance().getRongIMClient() != null;
    }
}
