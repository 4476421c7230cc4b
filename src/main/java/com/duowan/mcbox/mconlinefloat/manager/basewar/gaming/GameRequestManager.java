/*
 * Turns onBaseWarState pushes from the Pomelo client into match state on the main thread. listen
 * registers a single push handler, and the stored handle keeps a second call from adding another;
 * release removes it. Each matching push is parsed on the push thread, then onState runs on the
 * main looper. There it drops pushes for other rooms, publishes the match id to the request
 * subject and posts the sticky GameEvent plus the begin or failed event. BaseWarManager is told
 * last. getRequest hands out the latest match id once.
 */
package com.duowan.mcbox.mconlinefloat.manager.basewar.gaming;

import com.duowan.mcbox.mconlinefloat.common.GameContext;
import com.duowan.mcbox.mconlinefloat.manager.basewar.BaseWarManager;
import com.duowan.mcbox.pomelo.PomeloClientManager;
import com.duowan.zaltalix.core.probe.EventBusHelper;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import android.os.Handler;
import android.os.Looper;

import rx.Observable;
import rx.subjects.BehaviorSubject;

/**
 * The room's match as the server tells it (the onBaseWarState push {gameId, matchId, state,
 * message, winner}): found, begin, failed, end. Each state goes to BaseWarManager on the main
 * thread, and is posted (GameEvent; GameStartEvent on begin, StartResultEvent on failure).
 */
public class GameRequestManager {

    private static final GameRequestManager INSTANCE = new GameRequestManager();

    private final Handler main = new Handler(Looper.getMainLooper());
    /**
     * Starts at 0 so getRequest emits even before any push; each accepted push replaces it with
     * that push's matchId.
     */
    private final BehaviorSubject<Integer> request = BehaviorSubject.create(0);
    /**
     * Id of the registered push handler, -1 while none; listen and release are synchronized so
     * they never see it half-changed.
     */
    private int handle = -1;

    public static GameRequestManager getInstance() {
        return INSTANCE;
    }

    public synchronized void listen() {
        if (handle >= 0) {
            return;
        }
        handle = PomeloClientManager.getInstance().addPushHandler(new PomeloClientManager.StreamPushHandler() {
            @Override
            public void onStringMessage(String event, String message) {
                if ("onBaseWarState".equals(event)) {
                    // Parsed on the push thread; only the parsed object crosses to the main
                    // thread.
                    JsonObject push = new JsonParser().parse(message).getAsJsonObject();
                    main.post(() -> onState(push));
                }
            }
        });
    }

    public synchronized void release() {
        if (handle >= 0) {
            PomeloClientManager.getInstance().removeEventHandler(handle);
            handle = -1;
        }
    }

    void onState(JsonObject push) {
        // Pushes for another room are dropped before anything changes; a push without gameId
        // throws here, because get returns null.
        if (push.get("gameId").getAsInt() != GameContext.getRoomId()) {
            return;
        }
        int matchId = push.get("matchId").getAsInt();
        String state = push.get("state").getAsString();
        request.onNext(matchId);
        // Sticky, so a subscriber that registers later still gets the last state; the begin and
        // failed events below are not sticky.
        EventBusHelper.postSticky(new GameEvent(matchId, state));
        if ("begin".equals(state)) {
            EventBusHelper.post(new GameStartEvent(matchId));
        } else if ("failed".equals(state)) {
            EventBusHelper.post(new StartResultEvent(matchId, push.get("message").getAsString()));
        }
        // Runs only after every event for this state has been posted.
        BaseWarManager.getInstance().onMatchState(state);
    }

    /** The id of the room's current match (0 before the first), once. */
    public Observable<Integer> getRequest() {
        // first() takes the BehaviorSubject's current value and completes, so a subscriber sees
        // the latest id and never a later one.
        return request.first();
    }
}
