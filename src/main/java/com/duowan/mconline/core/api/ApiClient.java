package com.duowan.mconline.core.api;

import com.duowan.mcbox.serverapi.NetLogicApi;
import com.duowan.zaltalix.core.callback.ConnectManager;

import rx.Subscription;

/**
 * Friend requests and pushes of the game-logic server (relation.relationHandler.*) for the
 * screens. Each call returns the Subscription the screen keeps with addSubscription: answers and
 * pushes reach the callback on the main thread until it is unsubscribed, and unsubscribing a
 * listener also removes it from the client.
 */
public class ApiClient {

    /**
     * offset counts the friends already loaded and size is the page length; type goes to the
     * server as it is.
     */
    public static Subscription fetchFriendList(int offset, int size, int type, NetLogicApi.FriendListCallback callback) {
        return ConnectManager.queryFriendList(offset, size, type, callback);
    }

    public static Subscription fetchAppliedList(NetLogicApi.AppliedListCallback callback) {
        return ConnectManager.queryAppliedList(callback);
    }

    /**
     * accept is 1 to accept the application and 0 to reject it; friendId is the applicant's box id.
     * On success the callback also gets the room the new friend is playing in, or 0.
     */
    public static Subscription replyFriendApply(int relationId, int accept, int friendId, NetLogicApi.FriendApplyAcceptedCallback callback) {
        return ConnectManager.acceptFriendApplyWithGame(relationId, accept, friendId, callback);
    }

    public static Subscription deleteFriend(int relationId, int friendId, NetLogicApi.SuccessCallback callback) {
        return ConnectManager.deleteFriendRelation(relationId, friendId, callback);
    }

    /**
     * Pushed when somebody applies to be the user's friend.
     */
    public static Subscription listenFriendApplied(final NetLogicApi.ApplyFriendListener listener) {
        final ConnectManager.ConnectSubscriber subscription = ConnectManager.newSubscription(null);
        subscription.setCode(NetLogicApi.addApplyFriendListener(info -> subscription.onNext(() -> listener.onApplyFriend(info))));
        return subscription;
    }

    /**
     * Pushed when a friend comes online, goes offline, joins a room or leaves it.
     */
    public static Subscription listenFriendNotice(NetLogicApi.FriendStatusListener listener) {
        return ConnectManager.addFriendStatusListener(listener);
    }
}
