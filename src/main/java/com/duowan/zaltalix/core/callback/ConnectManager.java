/*
 * Singleton that keeps the connection to the online game server alive and turns callbacks from
 * NetLogicApi into results on the Android main thread. The connection runs in two stages, each
 * driven by a ConnectionHandler registered with the shared pomelo client. The gate handler asks
 * the gate for a server address, then hands control to the server handler, which authenticates the
 * session token and restarts from the gate after repeated failures. currentHandler picks which
 * handler reacts to client events, and paused, host and port are shared by both. Each request or
 * listener method wraps its callback in a ConnectSubscriber, so the caller's callback runs later
 * on the main thread.
 */
package com.duowan.zaltalix.core.callback;

import com.duowan.mconline.core.auth.AuthEvents;
import com.duowan.mconline.core.tribe.TribeHelper;
import com.duowan.mcbox.pomelo.PomeloClientManager;
import com.duowan.mcbox.serverapi.NetLogicApi;
import com.duowan.mcbox.serverapi.netgen.AnnouncementInfo;
import com.duowan.mcbox.serverapi.netgen.AppliedListInfo;
import com.duowan.mcbox.serverapi.netgen.ClaimerInfo;
import com.duowan.mcbox.serverapi.netgen.FastGameInfo;
import com.duowan.mcbox.serverapi.netgen.FriendListInfo;
import com.duowan.mcbox.serverapi.netgen.GameConfigParams;
import com.duowan.mcbox.serverapi.netgen.GameInfo;
import com.duowan.mcbox.serverapi.netgen.GameListRsp;
import com.duowan.mcbox.serverapi.netgen.QueryGameByUidRsp;
import com.duowan.zaltalix.core.McGameAgent;
import com.duowan.mconline.core.cache.AppliedListCache;
import com.duowan.zaltalix.core.cache.UserSession;
import com.duowan.zaltalix.core.state.GameState;
import com.duowan.zaltalix.core.probe.EventBusHelper;
import com.duowan.zaltalix.core.probe.FriendService;
import com.duowan.zaltalix.core.probe.NetworkUtil;
import com.duowan.zaltalix.core.probe.StatReporter;
import com.duowan.mconline.core.receiver.ConnectivityReceiver;
import com.duowan.mconline.core.receiver.ScreenReceiver;
import com.duowan.zaltalix.core.retrofit.LoginClient;
import com.duowan.zaltalix.core.retrofit.model.LoginOnlineResponse;
import com.duowan.zaltalix.util.AppContext;
import com.duowan.zaltalix.util.StatsReporter;
import com.netease.pomelo.Client;

import rx.Subscriber;
import rx.Subscription;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.List;

/**
 * Manages the network connection to the online game server.
 */
public class ConnectManager {
    /**
     * Built eagerly. The constructor registers the instance with the event bus, so
     * onEventMainThread gets connectivity events from the start. Instance field initialisers,
     * including both handlers, run before that constructor body.
     */
    private static ConnectManager instance = new ConnectManager();

    private ConnectManager(){
        EventBusHelper.register(this);
    }

    public static ConnectManager getInstance() {
        return instance;
    }

    /**
     * Carries the game id that the global game-destroyed listener set up in startServices() posts
     * through postValue().
     */
    public static class ValueEvent {
        public int value = 0;
        public ValueEvent(int value) {
            this.value = value;
        }
    }


    /**
     * Used by both visitor and account login. On code 200 the session takes the response first,
     * then resume() clears paused and connects, and only then is the callback told of success. Any
     * other code leaves the session and the connection untouched.
     */
    private void onVisitorLogin(LoginCallback callback, LoginOnlineResponse body) {
        // Only a 200 response counts as success. Any other code calls onFailure.
        if (body.getCode() == 200) {
            com.a.a.b_2.a("===============> login by visitor");
            UserSession.getInstance().handleLogin(body);
            resume();
            callback.onSuccess();
        } else {
            callback.onFailure();
        }
    }

    /**
     * A failed visitor request logs the session out before reporting failure, unlike the account
     * login path.
     */
    private static void handleLoginError(LoginCallback callback, Throwable t) {
        UserSession.getInstance().logout();
        callback.onFailure();
    }

    /**
     * Bridges a NetLogicApi callback to the Rx stream built in newSubscription(). onNext pushes a
     * Runnable that RunnableRunner later runs on the main thread. onError converts the server
     * message into an exception on that stream.
     */
    public static class ConnectSubscriber extends  AbstractSubscription {
        public Subscriber<? super Runnable> delegate = null;
        public void onNext(Runnable value) {
            if (null != delegate) {
                delegate.onNext(value);
            }
        }

        /**
         * Calls connectToServer() before reporting, so every failed request also tries to bring
         * the connection back. That call does nothing while paused, while the session is not
         * connectable, or while the client is already in state 2 or 3.
         */
        public void onError(String message) {
            ConnectManager.getInstance().connectToServer();
            if (null != delegate) {
                delegate.onError(new RuntimeException(message));
            }
        }
    }

    /**
     * Measures a round trip in whole milliseconds with the system ping command. Returns -1 when
     * the session is not connectable, when no output line contains "time=", or when an exception
     * occurs.
     */
    public static int pingHost(String host) {
        int result = -1;
        if (UserSession.getInstance().isConnectable()) {
            try {
                // Sends one packet and waits at most 6 seconds for the reply.
                Process process = Runtime.getRuntime().exec(new String[]{"ping", "-c", "1", "-W", "6", String.valueOf(host)});
                BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
                for (String line = reader.readLine(); line != null; line = reader.readLine()) {
                    if (line.length() > 0 && line.contains("time=")) {
                        // For a line ending in "time=23.4 ms", time becomes "23.4 ms". The
                        // substring before "ms" is "23.4 ", which is parsed as a float and
                        // truncated, so the method returns 23.
                        String time = line.substring(line.indexOf("time=") + 5);
                        // NumberUtils.toFloat returns 0 for text it cannot parse, so a malformed
                        // value gives 0, not -1. A line with "time=" but no "ms" makes indexOf
                        // return -1, and the substring call throws into the general catch below.
                        return (int) org.apache.commons.lang3.math.NumberUtils.toFloat(time.substring(0, time.indexOf("ms")));
                    }
                }
                return result;
            } catch (IOException e) {
                StatReporter.reportPingError(AppContext.getApplication(), false);
                e.printStackTrace();
            } catch (Exception e) {
                StatReporter.reportPingError(AppContext.getApplication(), true);
                e.printStackTrace();
            }
        }
        return result;
    }

    public static ConnectSubscriber newSubscription(final NetLogicApi.ErrorCallback callback) {
        final ConnectSubscriber root = new ConnectSubscriber();
        // Each subscription wraps one source whose emitter is kept in delegate. Values passed to
        // onNext are delivered on the main-thread scheduler and run by
        // RunnableRunner. An error is passed to the callback's onError through notifyError.
        root.addSubscription(rx.Observable.create(new rx.Observable.OnSubscribe<Runnable>() {
            @Override
            public void call(Subscriber<? super Runnable> subscriber) {
                // subscribe() at the end of this chain runs call() at once, so delegate is already
                // set when root is returned. ConnectSubscriber.onNext still checks for null.
                root.delegate = subscriber;
            }
        }).observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(RunnableRunner.getInstance(), t -> notifyError(callback, t)));
        return root;
    }

    /**
     * Every request wrapper below follows the same pattern. It creates a ConnectSubscriber tied to
     * the caller's callback, starts the NetLogicApi call with an inner callback, and returns the
     * subscriber so the caller can unsubscribe. The inner callback only queues a Runnable, so the
     * caller's callback runs on the main thread, not on the thread that delivered the reply.
     */
    public static Subscription acceptFriendApplyWithGame(final int uid, final int friendId, final int gameId, final NetLogicApi.FriendApplyAcceptedCallback callback) {
        final ConnectSubscriber subscription = newSubscription(callback);
        NetLogicApi.acceptFriendApplyWithGame(uid, friendId, gameId, new NetLogicApi.FriendApplyAcceptedCallback() {
            @Override
            public void onFriendApplyAccepted(int uid, int friendId, int gameId) {
                // The lambda captures the reply's values. The caller's callback gets them only
                // when RunnableRunner runs the Runnable on the main thread.
                subscription.onNext(() -> callback.onFriendApplyAccepted(uid, friendId, gameId));
            }

            @Override
            public void onError(String message) {
                // Besides reaching callback.onError through notifyError, this also calls
                // connectToServer() again.
                subscription.onError(message);
            }
        });
        return subscription;
    }

    public static Subscription queryFriendList(final int uid, final int offset, final int limit, final NetLogicApi.FriendListCallback callback) {
        final ConnectSubscriber subscription = newSubscription(callback);
        NetLogicApi.queryFriendList(uid, offset, limit, new NetLogicApi.FriendListCallback() {
            @Override
            public void onFriendList(FriendListInfo friendInfo) {
                subscription.onNext(() -> callback.onFriendList(friendInfo));
            }

            @Override
            public void onError(String message) {
                subscription.onError(message);
            }
        });
        return subscription;
    }

    public static Subscription deleteFriendRelation(final int uid, final int friendId, final NetLogicApi.SuccessCallback callback) {
        final ConnectSubscriber subscription = newSubscription(callback);
        NetLogicApi.deleteFriendRelation(uid, friendId, new NetLogicApi.SuccessCallback() {
            @Override
            public void onSuccess() {
                subscription.onNext(callback::onSuccess);
            }

            @Override
            public void onError(String message) {
                subscription.onError(message);
            }
        });
        return subscription;
    }

    public static Subscription queryGameInfo(final int gameId, final NetLogicApi.GameInfoCallback callback) {
        final ConnectSubscriber subscription = newSubscription(callback);
        NetLogicApi.queryGameInfo(gameId, new NetLogicApi.GameInfoCallback() {
            @Override
            public void onGameInfo(GameInfo gameInfo) {
                subscription.onNext(() -> callback.onGameInfo(gameInfo));
            }

            @Override
            public void onError(String message) {
                subscription.onError(message);
            }
        });
        return subscription;
    }

    public static Subscription queryGameList(final int gameComponentId, final String typeIds, final int offset, final int limit, final int onlyForFriend, int pageId, final NetLogicApi.GameListCallback callback) {
        final ConnectSubscriber subscription = newSubscription(callback);
        NetLogicApi.queryGameList(gameComponentId, typeIds, offset, limit, onlyForFriend, pageId, new NetLogicApi.GameListCallback() {
            @Override
            public void onGameList(GameListRsp gameListRsp) {
                subscription.onNext(() -> callback.onGameList(gameListRsp));
            }

            @Override
            public void onError(String message) {
                subscription.onError(message);
            }
        });
        return subscription;
    }

    /**
     * The join statistic, plus a separate visitor event for visitor sessions, is reported when the
     * check starts, before any reply, so it counts attempts whatever the outcome.
     */
    public static Subscription checkGameAvailability(final int gameId, String type, final NetLogicApi.GameStatusCallback callback) {
        final ConnectSubscriber subscription = newSubscription(callback);
        StatsReporter.reportPlayerJoinGame("0_join");
        if (UserSession.getInstance().isVisitor()) {
            StatReporter.onEvent("a_visitor_join_game");
        }
        NetLogicApi.checkGameAvailability(gameId, type, new NetLogicApi.GameStatusCallback() {
            @Override
            public void onGameStatus(boolean available, boolean popular, boolean hasProtection, boolean friendInGame, boolean my) {
                subscription.onNext(() -> callback.onGameStatus(available, popular, hasProtection, friendInGame, my));
            }

            @Override
            public void onError(String message) {
                subscription.onError(message);
            }
        });
        return subscription;
    }

    /**
     * Listener wrappers use a subscription with no error callback. They store the code returned by
     * the NetLogicApi registration, and unsubscribe() later hands that code to ServerCodeConsumer.
     * Each update is queued as a Runnable for the main thread, like request results.
     */
    public static Subscription addPingListener(NetLogicApi.PingListener pingListener) {
        final ConnectSubscriber subscription = newRequestSubscription();
        // The lambda runs each time the ping changes, so one subscription can deliver many
        // Runnables until it is unsubscribed.
        subscription.setCode(NetLogicApi.addPingListener((ping, state) -> postPingUpdated(subscription, pingListener, ping, state)));
        return subscription;
    }

    public static Subscription addPlayerNumListener(NetLogicApi.PlayerNumListener listener) {
        final ConnectSubscriber subscription = newRequestSubscription();
        subscription.setCode(NetLogicApi.addPlayerNumListener((playerNum, maxPlayer) -> postPlayerNumUpdated(subscription, listener, playerNum, maxPlayer)));
        return subscription;
    }

    public static Subscription queryAppliedList(final NetLogicApi.AppliedListCallback callback) {
        final ConnectSubscriber subscription = newSubscription(callback);
        NetLogicApi.queryAppliedList(new NetLogicApi.AppliedListCallback() {
            @Override
            public void onAppliedList(AppliedListInfo appliedList) {
                subscription.onNext(() -> callback.onAppliedList(appliedList));
            }

            @Override
            public void onError(String message) {
                subscription.onError(message);
            }
        });
        return subscription;
    }

    public static Subscription addAnnouncementListener(NetLogicApi.AnnouncementListener listener) {
        final ConnectSubscriber subscription = newRequestSubscription();
        subscription.setCode(NetLogicApi.addAnnouncementListener(announcement -> postAnnouncement(subscription, listener, announcement)));
        return subscription;
    }

    /**
     * An anonymous class is needed here because the listener has two callbacks, and each is
     * forwarded to the main thread on its own.
     */
    public static Subscription addFriendInGameListener(final NetLogicApi.FriendInGameListener listener) {
        final ConnectSubscriber subscription = newRequestSubscription();
        subscription.setCode(NetLogicApi.addFriendInGameListener(new NetLogicApi.FriendInGameListener() {
            @Override
            public void onFriendOutGame(int uid) {
                subscription.onNext(() -> listener.onFriendOutGame(uid));
            }

            @Override
            public void onFriendInGame(int uid, int gameId) {
                subscription.onNext(() -> listener.onFriendInGame(uid, gameId));
            }
        }));
        return subscription;
    }

    public static Subscription addFriendStatusListener(final NetLogicApi.FriendStatusListener listener) {
        final ConnectSubscriber subscription = newRequestSubscription();
        subscription.setCode(NetLogicApi.addFriendStatusListener(new NetLogicApi.FriendStatusListener() {
            @Override
            public void onFriendOnline(int uid) {
                subscription.onNext(() -> listener.onFriendOnline(uid));
            }

            @Override
            public void onFriendJoinedGame(int uid, int gameId) {
                subscription.onNext(() -> listener.onFriendJoinedGame(uid, gameId));
            }

            @Override
            public void onFriendOffline(int uid) {
                subscription.onNext(() -> listener.onFriendOffline(uid));
            }

            @Override
            public void onFriendLeftGame(int uid) {
                subscription.onNext(() -> listener.onFriendLeftGame(uid));
            }
        }));
        return subscription;
    }

    public static Subscription addGameDataListener(NetLogicApi.GameDataListener listener) {
        final ConnectSubscriber subscription = newRequestSubscription();
        subscription.setCode(NetLogicApi.addGameDataListener(data -> postGameData(subscription, listener, data)));
        return subscription;
    }

    public static Subscription addGameDestroyedListener(NetLogicApi.GameDestroyedListener listener) {
        final ConnectSubscriber subscription = newRequestSubscription();
        subscription.setCode(NetLogicApi.addGameDestroyedListener(gameId -> postGameDestroyed(subscription, listener, gameId)));
        return subscription;
    }

    /**
     * Before the caller hears of the new game, the reply's game id, UDP address and port are
     * written into the caller's params object, available is set to 1, and that same object is
     * stored as GameState.config.
     */
    public static Subscription createGame(final GameConfigParams params, final NetLogicApi.CreateGameCallback callback) {
        final ConnectSubscriber subscription = newSubscription(callback);
        NetLogicApi.createGame(params, new NetLogicApi.CreateGameCallback() {
            @Override
            public void onGameCreated(int gameId, String udpIp, int udpPort) {
                params.setGameId(gameId);
                params.setAvailable(1);
                params.setUdpIp(udpIp);
                params.setUdpPort(udpPort);
                // Set on the reply's thread before the Runnable is queued, so GameState.config
                // already holds the new game when callback.onGameCreated runs on the main thread.
                GameState.config = params;
                subscription.onNext(() -> callback.onGameCreated(gameId, udpIp, udpPort));
            }

            @Override
            public void onError(String message) {
                subscription.onError(message);
            }
        });
        return subscription;
    }

    public static Subscription queryGamesByUid(final String userId, final NetLogicApi.GamesByUidCallback callback) {
        final ConnectSubscriber subscription = newSubscription(callback);
        NetLogicApi.queryGamesByUid(userId, new NetLogicApi.GamesByUidCallback() {
            @Override
            public void onGamesByUid(QueryGameByUidRsp content) {
                subscription.onNext(() -> callback.onGamesByUid(content));
            }

            @Override
            public void onError(String message) {
                subscription.onError(message);
            }
        });
        return subscription;
    }

    public static Subscription queryFastGame(final String userId, final NetLogicApi.FastGameCallback callback) {
        final ConnectSubscriber subscription = newSubscription(callback);
        NetLogicApi.queryFastGame(userId, new NetLogicApi.FastGameCallback() {
            @Override
            public void onFastGame(FastGameInfo content) {
                subscription.onNext(() -> callback.onFastGame(content));
            }

            @Override
            public void onError(String message) {
                subscription.onError(message);
            }
        });
        return subscription;
    }

    public static Subscription queryFriendsInfo(final String userId, final NetLogicApi.FriendListCallback callback) {
        final ConnectSubscriber subscription = newSubscription(callback);
        NetLogicApi.queryFriendsInfo(userId, new NetLogicApi.FriendListCallback() {
            @Override
            public void onFriendList(FriendListInfo content) {
                subscription.onNext(() -> callback.onFriendList(content));
            }

            @Override
            public void onError(String message) {
                subscription.onError(message);
            }
        });
        return subscription;
    }

    public static Subscription queryGamesByIds(final List<Integer> ids, final NetLogicApi.GameListCallback callback) {
        final ConnectSubscriber subscription = newSubscription(callback);
        NetLogicApi.queryGamesByIds(ids, new NetLogicApi.GameListCallback() {
            @Override
            public void onGameList(GameListRsp content) {
                subscription.onNext(() -> callback.onGameList(content));
            }

            @Override
            public void onError(String message) {
                subscription.onError(message);
            }
        });
        return subscription;
    }

    /**
     * Forwards a destroyed game's id to event-bus subscribers of ValueEvent. It is only called
     * from the listener registered in startServices().
     */
    private static void postValue(int value) {
        EventBusHelper.post(new ValueEvent(value));
    }

    private static void notifyPingUpdated(NetLogicApi.PingListener listener, int ping, int state) {
        listener.onPingUpdated(ping, state);
    }

    /**
     * Each post helper captures the listener and the values in a Runnable, and its notify partner
     * makes the real call once that Runnable runs on the main thread.
     */
    private static void postPingUpdated(final ConnectSubscriber subscription, final NetLogicApi.PingListener listener, final int ping, final int state) {
        subscription.onNext(() -> notifyPingUpdated(listener, ping, state));
    }

    private static void notifyPlayerNumUpdated(NetLogicApi.PlayerNumListener listener, int playerNum, int maxPlayer) {
        listener.onPlayerNumUpdated(playerNum, maxPlayer);
    }

    private static void postPlayerNumUpdated(final ConnectSubscriber subscription, final NetLogicApi.PlayerNumListener listener, final int playerNum, final int maxPlayer) {
        subscription.onNext(() -> notifyPlayerNumUpdated(listener, playerNum, maxPlayer));
    }

    /**
     * Listener subscriptions are built with a null callback, so errors on their streams are
     * dropped here.
     */
    private static void notifyError(NetLogicApi.ErrorCallback callback, Throwable t) {
        if (null != callback) {
            callback.onError(t.getMessage());
        }
    }

    private static void notifyAnnouncement(NetLogicApi.AnnouncementListener listener, AnnouncementInfo announcement) {
        listener.onAnnouncement(announcement);
    }

    private static void postAnnouncement(final ConnectSubscriber subscription, final NetLogicApi.AnnouncementListener listener, final AnnouncementInfo announcement) {
        subscription.onNext(() -> notifyAnnouncement(listener, announcement));
    }

    private static void notifyGameData(NetLogicApi.GameDataListener listener, byte[] data) {
        listener.onGameData(data);
    }

    private static void postGameData(final ConnectSubscriber subscription, final NetLogicApi.GameDataListener listener, final byte[] data) {
        subscription.onNext(() -> notifyGameData(listener, data));
    }

    private static void notifyGameDestroyed(NetLogicApi.GameDestroyedListener listener, int gameId) {
        listener.onGameDestroyed(gameId);
    }

    private static void postGameDestroyed(final ConnectSubscriber subscription, final NetLogicApi.GameDestroyedListener listener, final int gameId) {
        subscription.onNext(() -> notifyGameDestroyed(listener, gameId));
    }

    /**
     * The applied-list cache's retain() is called before FriendService receives the claimer.
     */
    private static void notifyApplyFriend(ClaimerInfo info) {
        AppliedListCache.getInstance().retain();
        FriendService.getInstance().onClaimer(info);
    }

    /**
     * Posted with true once the server handler authenticates, and with false by notifyDisconnect()
     * after the first connection error following a login.
     */
    public static class LoginStateEvent {
        public boolean visible;
        LoginStateEvent(boolean visible) {
            this.visible = visible;
        }
    }

    /**
     * Only called by the server handler, at most once per authenticated session because of the
     * disconnectHandled guard.
     */
    final void notifyDisconnect() {
        EventBusHelper.post(new LoginStateEvent(false));
    }

    /**
     * Subscription whose inner subscriptions are created on first use, plus an optional integer
     * code that is released once on unsubscribe.
     */
    public static class AbstractSubscription implements Subscription {
        protected rx.subscriptions.CompositeSubscription subscriptions = null;
        /**
         * -1 means no code is held. Request subscriptions keep -1, and listener subscriptions
         * store the registration code.
         */
        protected int code = -1;

        public void setCode(int code) {
            this.code = code;
        }

        /**
         * Until the first call, subscriptions is null and isUnsubscribed() reports true.
         */
        public void addSubscription(Subscription subscription) {
            if (null == subscriptions) {
                subscriptions = new rx.subscriptions.CompositeSubscription();
            }
            subscriptions.add(subscription);
        }

        public int getCode() {
            return code;
        }

        @Override
        public void unsubscribe() {
            // unsubscribe() does nothing on an already unsubscribed instance. Otherwise the stored
            // server code, if any, is handed to ServerCodeConsumer on a new thread, then reset to
            // -1 so it is not handed over twice.
            if (!isUnsubscribed()) {
                if (code != -1) {
                    rx.Observable.just(code)
                            .observeOn(rx.schedulers.Schedulers.newThread())
                            .subscribe(ServerCodeConsumer.getInstance());
                    // For a ConnectionHandler, which adds itself to its own composite, the
                    // composite's unsubscribe calls back into this method. Because code is already
                    // -1 at that point, the overridden isUnsubscribed() returns true and the
                    // nested call does nothing.
                    code = -1;
                }
                // subscriptions is non-null here, because isUnsubscribed() returns true when it is
                // null and the outer check skips that case.
                subscriptions.unsubscribe();
            }
        }

        @Override
        public boolean isUnsubscribed() {
            return null == subscriptions || subscriptions.isUnsubscribed();
        }
    }

    /**
     * No error callback, so errors on these listener streams are dropped.
     */
    private static ConnectSubscriber newRequestSubscription() {
        return newSubscription(null);
    }

    /**
     * The kicked listener set up in startServices() calls this, and the only effect is hiding the
     * FriendService float.
     */
    static void refreshEventBus() {
        FriendService.getInstance().setFloatVisible(false);
    }

    public static interface LoginCallback {
        void onSuccess();
        void onFailure();
    }

    /**
     * Server address that connectToServer() uses when the gate handler is not current. It is
     * filled in by the gate reply or by setServer().
     */
    public String host;
    public int port;
    /**
     * Stops repeated connection errors from posting more than one disconnect event.
     * onAuthenticated() clears it again.
     */
    boolean disconnectHandled = false;
    /**
     * While true, connectToServer() does nothing and both retry loops reset their counters and
     * stop. Only resume() clears it.
     */
    boolean paused = false;

    /**
     * Receives every pomelo client event once registered. Both handlers can be registered at the
     * same time, and each ignores events unless it is currentHandler.
     */
    public abstract class ConnectionHandler extends AbstractSubscription implements Client.StreamEventHandler {
        public ConnectionHandler() {
            // Puts the handler into its own composite, so subscriptions is never null for handlers
            // and the base unsubscribe() can always reach it.
            addSubscription(this);
        }

        @Override
        public boolean isUnsubscribed() {
            // For handlers, unsubscribed means not registered with the pomelo client, that is, no
            // code held.
            return getCode() == -1;
        }

        public void reconnect() {
            // A handler registers with the pomelo client only once. A code of -1 means not yet
            // registered, and the code returned on registration is kept for release in unsubscribe().
            if (currentHandler != this) {
                currentHandler = this;
                if (getCode() == -1) {
                    setCode(PomeloClientManager.getInstance().addStreamEventHandler(this));
                }
            }
            // Runs even when this handler was already current, so calling reconnect() again just
            // tries to connect again.
            connectToServer();
        }
    }
    
    /**
     * First stage. It connects to the gate address held by the session, asks for the server
     * address, and then passes control to serverHandler.
     */
    final ConnectionHandler gateHandler = new ConnectionHandler() {
        int retryCount = 0;

        // Gives up on the sixth call in a row without a reply: calls 1 to 5 send a query, and call
        // 6 reports gate_retry_err, resets the count to 0 and disconnects. A success also resets
        // the count.
        void retryGate() {
            if (paused) {
                retryCount = 0;
                return;
            }
            if (++retryCount > 5) {
                StatReporter.reportNetEvent("gate_retry_err");
                retryCount = 0;
                stopAgent();
            } else {
                // Asks the gate for the server address of the current user id. The reply may come
                // on a thread other than the main one.
                NetLogicApi.queryServerAddress(UserSession.getInstance().getUserId(), new NetLogicApi.ServerAddressCallback() {
                    @Override
                    public void onServerAddress(String host, int port) {
                        StatReporter.reportNetEvent("gate_suc");
                        retryCount = 0;
                        ConnectManager.this.host = host;
                        ConnectManager.this.port = port;
                        com.a.a.b_2.a("GateMode onSuccess");
                        // After storing the address, the gate connection is dropped. What happens
                        // next depends on the events the client delivers to this handler.
                        stopAgent();
                    }

                    @Override
                    public void onError(String message) {
                        StatReporter.reportNetError("gate_fail", message);
                        com.a.a.b_2.a("GateMode onFailure");
                        // A failed query is retried only while the client still reports a
                        // connection. Otherwise the handler waits for the next client event.
                        if (PomeloClientManager.getInstance().isConnected()) {
                            retryGate();
                        }
                    }
                });
            }
        }

        // event is a pomelo client event code
        @Override
        public void handle(int event, String route, byte[] data) {
            // Both handlers receive every event, and only the current one acts on it.
            if (this != currentHandler) return;
            switch (event) {
                // Unless paused, serverHandler becomes current and connects to the stored host and
                // port.
                case 4:
                    com.a.a.b_2.a("connecting Connector server");
                    if (!paused) serverHandler.reconnect();
                    break;
                // These three events all start a new connection attempt to the gate, since the
                // gate handler is still current.
                case 2:
                case 3:
                case 6:
                    com.a.a.b_2.a("Gate error " + Client.evToStr(event));
                    connectToServer();
                    break;
                // Starts or continues the gate query loop in retryGate().
                case 1:
                    retryGate();
                    break;
                case 8:
                    connectToServer();
                    break;
            }
        }
    };

    /**
     * Second stage. It connects to the address from the gate, authenticates the session token and
     * reports the login, and falls back to the gate after too many failures.
     */
    final ConnectionHandler serverHandler = new ConnectionHandler() {
        int retryCount = 0;

        // Set when the server stage gives up. The next event 4 then goes back through the gate
        // instead of reconnecting to the same server address.
        private boolean reconnectPending = false;

        void retryServer() {
            com.a.a.b_2.b("entryConnector");
            if (paused) {
                retryCount = 0;
                return;
            }
            // Same limit as the gate: the sixth call in a row gives up, disconnects and marks the
            // next event 4 to restart from the gate.
            if (++retryCount > 5) {
                StatReporter.reportNetEvent("server_retry_err");
                retryCount = 0;
                stopAgent();
                reconnectPending = true;
            } else {
                NetLogicApi.authenticate(UserSession.getInstance().getPomeloToken(), NetworkUtil.getNetworkType(AppContext.getApplication()), new NetLogicApi.AuthCallback() {
                    @Override
                    public void onAuthenticated() {
                        StatReporter.reportNetEvent("server_suc");
                        retryCount = 0;
                        // Clearing the flag here lets the next connection error post one more
                        // LoginStateEvent(false).
                        disconnectHandled = false;
                        EventBusHelper.post(new LoginStateEvent(true));
                        // The tribe screens hear that the user is in; the server's tribe notices come from now on.
                        EventBusHelper.post(new AuthEvents.LoginResultEvent(true));
                        TribeHelper.listen();
                        com.a.a.b_2.a("entryConnector onSuccess");
                    }

                    @Override
                    public void onError(String message) {
                        StatReporter.reportNetError("server_fail", message);
                        com.a.a.b_2.a("entryConnector onFailure");
                        // A connected client just retries authentication, which counts toward the
                        // limit. A lost connection goes back through connectToServer() without
                        // counting.
                        if (PomeloClientManager.getInstance().isConnected()) {
                            retryServer();
                        } else {
                            connectToServer();
                        }
                    }
                });
            }
        }

        // event is a pomelo client event code
        @Override
        public void handle(int event, String route, byte[] data) {
            if (this != currentHandler) return;
            switch (event) {
                case 4:
                    com.a.a.b_2.a("====> disconnected");
                    // While paused nothing happens, so pause() can disconnect without a reconnect
                    // following. Otherwise the handler either returns to the gate or reconnects to
                    // the stored server.
                    if (!paused) {
                        if (reconnectPending) {
                            reconnectPending = false;
                            gateHandler.reconnect();
                        } else {
                            connectToServer();
                        }
                    }
                    break;
                case 2:
                case 3:
                case 6:
                    com.a.a.b_2.a("====> server connect error " + Client.evToStr(event));
                    // Only the first error since the last authentication posts
                    // LoginStateEvent(false) and records the in-game statistic. Later errors skip
                    // straight to reconnecting.
                    if (!disconnectHandled) {
                        disconnectHandled = true;
                        notifyDisconnect();
                        // The statistic is only recorded while a game session reports connected,
                        // and isStopping() decides whether it is counted as a host or a player
                        // disconnect.
                        if (com.duowan.mconline.core.GameState.getInstance().isConnected()) {
                            if (com.duowan.mconline.core.GameState.getInstance().isStopping()) {
                                StatReporter.onEvent("d_host_disconnect_in_gaming");
                            } else {
                                com.a.a.b_2.a("====> player disconnect");
                                StatReporter.onEvent("d_player_disconnect_in_gaming");
                            }
                        }
                    }
                    // Runs for every error, handled or not. It does nothing while paused or while
                    // the session is not connectable.
                    connectToServer();
                    break;
                case 1:
                    retryServer();
                    break;
                // reconnect retries exceeded
                case 8:
                    com.a.a.b_2.a("====> PC_EV_RECONNECT_EXCEED_MAX_RETRY");
                    if (paused) {
                        // do nothing
                    } else {
                        // With no network this does nothing, and onEventMainThread calls
                        // connectToServer() once connectivity returns. With a network it
                        // disconnects and sets reconnectPending, so the next event 4 restarts from
                        // the gate.
                        if (ConnectivityReceiver.isConnected()) {
                            StatReporter.reportPomeloRetry();
                            stopAgent();
                            reconnectPending = true;
                        }
                    }
                    break;
            }
        }
    };

    /**
     * Null until the first reconnect(). With null, connectToServer() takes the non-gate branch and
     * connects to host and port.
     */
    ConnectionHandler currentHandler = null;

    /**
     * Visitor login is requested only while the session is not connectable. When it is connectable
     * the callback fails at once and null is returned, so callers must handle a null Subscription.
     */
    public Subscription visitorLogin(LoginCallback loginCallback) {
        if (!UserSession.getInstance().isConnectable()) {
            com.a.a.b_2.a("=====================> visitor login to Server");
            return LoginClient.getVisitor(UserSession.getInstance().getVisitorUserId())
                    .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                    .subscribe(response -> onVisitorLogin(loginCallback, response), t -> handleLoginError(loginCallback, t));
        } else {
            loginCallback.onFailure();
            return null;
        }
    }

    /**
     * Logs in the account that a UDB login proved (its UDB id and access token) through the
     * lobby's login route. On success the session becomes that account's and the connection is
     * made again as that account; on failure the session and connection stay as they were.
     */
    public Subscription login(long yyuid, String udbToken, LoginCallback loginCallback) {
        return LoginClient.login(yyuid, udbToken)
                .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(response -> onAccountLogin(loginCallback, response), t -> loginCallback.onFailure());
    }

    /**
     * The 200 check in onVisitorLogin repeats the one here, so only the success path reaches it.
     */
    private void onAccountLogin(LoginCallback callback, LoginOnlineResponse body) {
        if (body.getCode() == 200) {
            // pause() drops the current connection and makes the gate handler current without
            // connecting, because paused is set. resume() inside onVisitorLogin then connects to
            // the gate with the new session.
            pause();
            onVisitorLogin(callback, body);
        } else {
            callback.onFailure();
        }
    }

    /**
     * Nothing happens when both host and port are unchanged. StringUtils.equals also treats two
     * null hosts as equal.
     */
    public void setServer(String newHost, int newPort) {
        if (!org.apache.commons.lang3.StringUtils.equals(newHost, host) || newPort != port) {
            host = newHost;
            port = newPort;
            // serverHandler becomes current before the disconnect, so events that follow
            // stopAgent() are handled by serverHandler, which reconnects through connectToServer()
            // to the new address.
            serverHandler.reconnect();
            stopAgent();
        }
    }

    /**
     * Starts the game agent with id 0, registers the connectivity and screen receivers, starts the
     * gate stage and adds three global listeners. The codes those listener registrations return
     * are not kept, so these listeners are never released here.
     */
    public void startServices() {
        McGameAgent.getInstance().startGame(0);
        ConnectivityReceiver.register(AppContext.getApplication());
        ScreenReceiver.register(AppContext.getApplication());
        gateHandler.reconnect();
        NetLogicApi.addKickedListener(() -> refreshEventBus());
        NetLogicApi.addApplyFriendListener(info -> notifyApplyFriend(info));
        NetLogicApi.addGameDestroyedListener(gameId -> postValue(gameId));
    }

    /**
     * Reconnects through whichever handler is current, so after pause() that is the gate.
     */
    public void resume() {
        paused = false;
        connectToServer();
    }

    /**
     * paused is set before gateHandler.reconnect(), so reconnect() only makes the gate handler
     * current. Its connectToServer() call returns false without connecting.
     */
    public void pause() {
        paused = true;
        stopAgent();
        gateHandler.reconnect();
    }

    /**
     * Reports only that the manager is not paused, not that a connection exists.
     */
    public boolean isStarted() {
        return !paused;
    }

    /**
     * State 3 is the only state this treats as connected.
     */
    public boolean isConnected() {
        return PomeloClientManager.getInstance().getState() == 3;
    }

    public void stopAgent() {
        PomeloClientManager.getInstance().disconnect();
    }

    /**
     * Returns true whenever the session is connectable and not paused, even if no connect is
     * issued because the client is already in state 2 or 3. It returns false otherwise.
     */
    public boolean connectToServer() {
        if (UserSession.getInstance().isConnectable() && !paused) {
            int state = PomeloClientManager.getInstance().getState();
            if (state != 2 && state != 3) {
                // Connecting to the gate also restarts the game agent with the user id cast to
                // int. Connecting to the server does not.
                if (currentHandler == gateHandler) {
                    McGameAgent.getInstance().startGame((int)UserSession.getInstance().getUserId());
                    PomeloClientManager.getInstance().connect(UserSession.getInstance().getGateHost(), UserSession.getInstance().getGatePort());
                } else {
                    PomeloClientManager.getInstance().connect(host, port);
                }
            }
            return true;
        }
        return false;
    }

    /**
     * Unlike resume(), this also restarts the game agent with the current user id before
     * reconnecting.
     */
    public void restart() {
        McGameAgent.getInstance().startGame((int)UserSession.getInstance().getUserId());
        resume();
    }

    /**
     * Delivered on the main thread because the constructor registered this instance. Only a
     * connected event acts: it tries to reconnect, and loss events are ignored.
     */
    @org.greenrobot.eventbus.Subscribe(threadMode = org.greenrobot.eventbus.ThreadMode.MAIN)
    public void onEventMainThread(ConnectivityReceiver.ConnectivityEvent e) {
        if (e.connected) {
            connectToServer();
        }
    }
}
