/*
 * Holds the room's assassin phase in a BehaviorSubject that changes only when a StateMsg arrives
 * through the room EventBus. setState never sets the local value itself: the host posts a message,
 * and each registered player applies it in onEventMainThread. A non-host's setState does nothing,
 * and register must be called for any change to reach this object.
 */
package com.duowan.mcbox.mconlinefloat.manager.assassin;

import com.duowan.mcbox.mconlinefloat.common.GameContext;
import com.duowan.mcbox.mconlinefloat.manager.base.EventBus;

import org.greenrobot.eventbus.Subscribe;

import proguard.annotation.Keep;
import proguard.annotation.KeepClassMembers;
import rx.Observable;
import rx.subjects.BehaviorSubject;

/**
 * The state of an assassin room ("idle", "ready" while roles are taken, "gaming", "over"), which
 * the host sets and every player follows (the room's EventBus).
 */
public class AssassinGameState {

    public static final String IDLE = "idle";
    public static final String READY = "ready";
    public static final String GAMING = "gaming";
    public static final String OVER = "over";

    private static final AssassinGameState INSTANCE = new AssassinGameState();

    /**
     * Starts as IDLE; new subscribers get the current value first, then each change.
     */
    private final BehaviorSubject<String> state = BehaviorSubject.create(IDLE);

    public static AssassinGameState getInstance() {
        return INSTANCE;
    }

    @Keep
    @KeepClassMembers
    static class StateMsg {
        /**
         * Kept from shrinking so that the field name "state" survives in the message.
         */
        String state;

        StateMsg(String state) {
            this.state = state;
        }
    }

    public void register() {
        EventBus.getInstance().register(this, StateMsg.class);
    }

    public void unregister() {
        EventBus.getInstance().unregister(this, StateMsg.class);
    }

    /** The host moves the room on. */
    public void setState(String next) {
        // Only the host's call posts anything; elsewhere it is ignored.
        if (GameContext.isHost()) {
            EventBus.getInstance().post(new StateMsg(next));
        }
    }

    public String getState() {
        return state.getValue();
    }

    /** The state now and each one after. */
    public Observable<String> getStateObservable() {
        return state;
    }

    /**
     * Because it is sticky, registering also delivers the latest StateMsg already posted, so a
     * late registration catches up.
     */
    @Subscribe(sticky = true)
    public void onEventMainThread(StateMsg msg) {
        // A repeat of the current state is not emitted again, so observers see each change once.
        if (!msg.state.equals(state.getValue())) {
            state.onNext(msg.state);
        }
    }
}
