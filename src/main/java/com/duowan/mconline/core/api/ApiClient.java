/*
 * Offers two kinds of calls. The request calls send a route and built parameters through
 * ApiErrorParser and split the replies by code. The list, reply and delete calls and the
 * friend-status listener pass straight through to ConnectManager, while deleteFriends chains
 * ServerApi calls itself. disconnect pairs with setExitListener: a listener set before the posted
 * check runs hears once whether the connection is down. The exit listener is the only instance
 * state; everything else is static.
 */
package com.duowan.mconline.core.api;

import android.os.Handler;
import android.os.Looper;

import com.duowan.mcbox.serverapi.ApiErrorParser;
import com.duowan.mcbox.serverapi.NetLogicApi;
import com.duowan.mcbox.serverapi.ServerApi;
import com.duowan.mcbox.serverapi.netgen.rsp.ApplyFriendRsp;
import com.duowan.mcbox.serverapi.netgen.rsp.BaseRsp;
import com.duowan.mcbox.serverapi.netgen.rsp.GetUserDetailRsp;
import com.duowan.mcbox.serverapi.netgen.rsp.LikedHomeOwnerRsq;
import com.duowan.mcbox.serverapi.netgen.rsp.SearchUserRsp;
import com.duowan.mcbox.serverapi.params.ParamsBuilder;
import com.duowan.zaltalix.core.callback.ConnectManager;

import java.util.List;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Action2;

/**
 * Friend requests and pushes of the game-logic server (relation.relationHandler.*) for the
 * screens. Each call returns the Subscription the screen keeps with addSubscription: answers and
 * pushes reach the callback on the main thread until it is unsubscribed, and unsubscribing a
 * listener also removes it from the client. The calls that take an onSuccess and an onError hand
 * a reply with code 200 to onSuccess, and any other code, or a transport failure with the
 * client's code, to onError.
 */
public class ApiClient {

    private static final ApiClient instance = new ApiClient();

    /**
     * Cleared as soon as it is notified, so each listener hears at most one outcome.
     */
    private ExitListener exitListener = null;

    public static ApiClient getInstance() {
        return instance;
    }

    /**
     * Leaves the game-logic server and stays away until ConnectManager resumes. The exit
     * listener hears the outcome on the main thread, after the calls that follow this one.
     */
    public void disconnect() {
        ConnectManager.getInstance().pause();
        // Posting defers the check to a later turn of the main thread, so a listener set right
        // after disconnect on the main thread still hears the outcome.
        new Handler(Looper.getMainLooper()).post(this::notifyExit);
    }

    private void notifyExit() {
        // Taken and cleared before the call, so a listener that sets a new one from its own
        // callback is not overwritten here.
        ExitListener listener = exitListener;
        exitListener = null;
        if (listener == null) {
            return;
        }
        // Still being connected counts as a failure to leave; not being connected counts as
        // success.
        if (ConnectManager.getInstance().isConnected()) {
            listener.onFailure();
        } else {
            listener.onSuccess();
        }
    }

    public void setExitListener(ExitListener listener) {
        this.exitListener = listener;
    }

    public interface ExitListener {
        void onSuccess();

        void onFailure();
    }

    /**
     * Searches players by box id or nickname, a page of 10 at a time; offset counts the players
     * already shown.
     */
    public static Subscription searchUser(String keyword, int offset, Action1<SearchUserRsp> onSuccess, Action2<Integer, String> onError) {
        // Pages hold 10 players: offset 0 fetches the first ten players, and offset 20 fetches the
        // 21st to the 30th.
        return request("relation.relationHandler.searchUser",
                new ParamsBuilder().put("keyword", keyword).put("offset", offset).put("size", 10).build(),
                SearchUserRsp.class, onSuccess, onError);
    }

    /**
     * Asks the player boxId to become the user's friend; isFriend in the answer tells that they
     * already are. The token of the session goes along with the request.
     */
    public static Subscription applyFriend(long boxId, String token, Action1<ApplyFriendRsp> onSuccess, Action2<Integer, String> onError) {
        return request("relation.relationHandler.applyFriend",
                new ParamsBuilder().put("playerId", boxId).put("token", token).build(),
                ApplyFriendRsp.class, onSuccess, onError);
    }

    /** The same application, also telling the server the applicant's avatar. */
    public static Subscription applyFriend(String avatarUrl, long boxId, String token, Action1<ApplyFriendRsp> onSuccess, Action2<Integer, String> onError) {
        // Same route as the plain application, with avatarUrl added to the parameters.
        return request("relation.relationHandler.applyFriend",
                new ParamsBuilder().put("playerId", boxId).put("avatarUrl", avatarUrl).put("token", token).build(),
                ApplyFriendRsp.class, onSuccess, onError);
    }

    /** The profile (baseInfo) and game record (playerData) of a user; see ServerApi.getUserDetail. */
    public static Subscription requestUserDetail(long boxId, int type, Action1<GetUserDetailRsp> onSuccess, Action2<Integer, String> onError) {
        return request("user.userHandler.getUserDetail", new ParamsBuilder().put("boxId", boxId).put("type", type).build(),
                GetUserDetailRsp.class, onSuccess, onError);
    }

    /** The likes a user got as a room host, and the share of users with fewer; see ServerApi2. */
    public static Subscription requestUserLiked(int boxId, Action1<LikedHomeOwnerRsq> onSuccess, Action2<Integer, String> onError) {
        return request("user.userHandler.getLikedHomeOwner", new ParamsBuilder().put("boxId", boxId).build(),
                LikedHomeOwnerRsq.class, onSuccess, onError);
    }

    private static <T extends BaseRsp> Subscription request(String route, String params, Class<T> rspClass,
                                                            Action1<T> onSuccess, Action2<Integer, String> onError) {
        // Replies move to the main thread before they are split, so both callbacks may touch
        // views.
        return ApiErrorParser.request(route, params, rspClass)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(rsp -> {
                    // A reply with any other code still counts as an answer from the server: its
                    // code and desc go to onError without an exception.
                    if (rsp.code == 200) {
                        onSuccess.call(rsp);
                    } else {
                        onError.call(rsp.code, rsp.desc);
                    }
                }, e -> onError.call(ApiErrorParser.getErrorCode(e), e.getMessage()));
    }

    /**
     * offset counts the friends already loaded and size is the page length; type goes to the
     * server as it is.
     */
    public static Subscription fetchFriendList(int offset, int size, int type, NetLogicApi.FriendListCallback callback) {
        // For example, offset 40 with size 20 asks for the third page of twenty.
        return ConnectManager.queryFriendList(offset, size, type, callback);
    }

    /**
     * Each of these pass-throughs returns ConnectManager's Subscription, so unsubscribing it stops
     * the callback.
     */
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
     * Deletes several friends, each by its relation and box id (the lists go in step); onSuccess
     * hears the last answer once all are deleted, onError the first failure.
     */
    public static Subscription deleteFriends(List<Integer> relationIds, List<Integer> boxIds,
                                             Action1<BaseRsp> onSuccess, Action2<Integer, String> onError) {
        // Deletes one pair after another in list order. concatMap waits for each deletion before
        // starting the next, so the first failure stops the rest, and pairs already deleted stay
        // deleted. last() keeps only the final reply; with empty lists it has nothing to emit and
        // fails, which reaches onError. boxIds must be at least as long as relationIds.
        return Observable.range(0, relationIds.size())
                .concatMap(i -> ServerApi.deleteFriend(relationIds.get(i), boxIds.get(i)))
                .last()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(onSuccess::call, e -> onError.call(ApiErrorParser.getErrorCode(e), e.getMessage()));
    }

    /** Whether the connection to the game-logic server is up. */
    public boolean isConnected() {
        return ConnectManager.getInstance().isConnected();
    }

    /**
     * Pushed when somebody applies to be the user's friend.
     */
    public static Subscription listenFriendApplied(final NetLogicApi.ApplyFriendListener listener) {
        // The subscription is created with null before the listener is added, so the push handler
        // can refer to it. Each push is handed to it as an action that calls the listener.
        final ConnectManager.ConnectSubscriber subscription = ConnectManager.newSubscription(null);
        // setCode keeps what addApplyFriendListener returned on the subscription, which is what
        // lets unsubscribing remove the listener.
        subscription.setCode(NetLogicApi.addApplyFriendListener(info -> subscription.onNext(() -> listener.onApplyFriend(info))));
        return subscription;
    }

    /**
     * Pushed when a friend comes online, goes offline, joins a room or leaves it.
     */
    public static Subscription listenFriendNotice(NetLogicApi.FriendStatusListener listener) {
        // Unlike the friend-application listener, this subscription is built entirely by
        // ConnectManager.
        return ConnectManager.addFriendStatusListener(listener);
    }
}
