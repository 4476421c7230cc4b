/*
 * Keeps one bus whose subscribers register per event class and receive events on the main thread
 * through reflection. The first register for a class hooks deliver into MessageBus, and the last
 * unregister unhooks it. deliver records each event in that class's BehaviorSubject before queuing
 * it for a snapshot of the subscribers, and sticky delivery, peek and toObservable all read that
 * record.
 */
package com.duowan.mcbox.mconlinefloat.manager.base;

import android.os.Handler;
import android.os.Looper;

import com.duowan.mcbox.mconlinefloat.manager.MessageBus;

import org.greenrobot.eventbus.Subscribe;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import rx.Observable;
import rx.subjects.BehaviorSubject;

/**
 * The room's shared event bus, for the events of one class at a time: a subscriber registers for
 * a class and gets, on the main thread, each event of that class in its @Subscribe method that
 * takes it. An event posted here reaches the subscribers of every player of the room: it is
 * delivered here and sent to the other players over the MessageBus, whose handler for the class is
 * this bus while someone here is registered for it. The last event of each class is kept: a
 * sticky @Subscribe method gets it when registering, and toObservable gives it (or the next one).
 */
public class EventBus {

    private static final EventBus INSTANCE = new EventBus();

    /**
     * Keyed by the exact runtime class, so an event of a subclass is looked up under its own
     * class, never its parent's.
     */
    private final Map<Class<?>, List<Object>> subscribers = new HashMap<>();
    /**
     * One subject per class holds the last event; an entry is made on the first post or
     * toObservable, even with no subscriber.
     */
    private final Map<Class<?>, BehaviorSubject<Object>> last = new HashMap<>();
    private final Handler main = new Handler(Looper.getMainLooper());

    public static EventBus getInstance() {
        return INSTANCE;
    }

    public synchronized <T> void register(Object subscriber, Class<T> eventClass) {
        List<Object> list = subscribers.get(eventClass);
        if (list == null) {
            list = new ArrayList<>();
            subscribers.put(eventClass, list);
            // Only the first subscriber of a class hooks MessageBus, so each event from another
            // player reaches deliver once, not once per subscriber.
            MessageBus.getInstance().subscribe(eventClass, this::deliver);
        }
        // Registering the same subscriber again does nothing: it neither duplicates deliveries nor
        // gets the kept event again.
        if (!list.contains(subscriber)) {
            list.add(subscriber);
            BehaviorSubject<Object> kept = last.get(eventClass);
            if (kept != null && kept.hasValue()) {
                Object event = kept.getValue();
                // The kept event goes only to sticky methods, and it is posted to the main looper
                // rather than run inline under the lock.
                main.post(() -> dispatch(subscriber, event, true));
            }
        }
    }

    public synchronized void unregister(Object subscriber, Class<?> eventClass) {
        List<Object> list = subscribers.get(eventClass);
        if (list != null) {
            list.remove(subscriber);
            if (list.isEmpty()) {
                // Dropping the empty list lets the next register hook MessageBus again.
                subscribers.remove(eventClass);
                MessageBus.getInstance().unsubscribe(eventClass);
            }
        }
    }

    /** To this player's subscribers and to the other players of the room. */
    public void post(Object event) {
        deliver(event);
        MessageBus.getInstance().sendToOthers(event);
    }

    /** The last event of the class, or the next one when none came yet; then the stream ends. */
    @SuppressWarnings("unchecked")
    public synchronized <T> Observable<T> toObservable(Class<T> eventClass) {
        // take(1) ends the stream after one value: a kept event is emitted at once, otherwise the
        // first one delivered later.
        return (Observable<T>) kept(eventClass).take(1);
    }

    /** The last event of the class, or null when none came. */
    public synchronized <T> T peek(Class<T> eventClass) {
        BehaviorSubject<Object> s = last.get(eventClass);
        return s == null || !s.hasValue() ? null : eventClass.cast(s.getValue());
    }

    /** Forgets the kept events (a new game starts). */
    public synchronized void reset() {
        last.clear();
    }

    private synchronized BehaviorSubject<Object> kept(Class<?> eventClass) {
        BehaviorSubject<Object> s = last.get(eventClass);
        if (s == null) {
            s = BehaviorSubject.create();
            last.put(eventClass, s);
        }
        return s;
    }

    private void deliver(Object event) {
        List<Object> targets;
        synchronized (this) {
            List<Object> list = subscribers.get(event.getClass());
            // The list is copied under the lock, so register and unregister may run while the
            // dispatches are still queued.
            targets = list == null ? new ArrayList<>() : new ArrayList<>(list);
        }
        kept(event.getClass()).onNext(event);
        for (Object subscriber : targets) {
            main.post(() -> dispatch(subscriber, event, false));
        }
    }

    private static void dispatch(Object subscriber, Object event, boolean stickyOnly) {
        for (Class<?> c = subscriber.getClass(); c != null && c != Object.class; c = c.getSuperclass()) {
            for (Method m : c.getDeclaredMethods()) {
                Subscribe s = m.getAnnotation(Subscribe.class);
                if (s != null && (!stickyOnly || s.sticky()) && m.getParameterTypes().length == 1
                        && m.getParameterTypes()[0] == event.getClass()) {
                    invoke(m, subscriber, event);
                    return;
                }
            }
        }
    }

    private static void invoke(Method m, Object subscriber, Object event) {
        try {
            m.setAccessible(true);
            m.invoke(subscriber, event);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        } catch (InvocationTargetException e) {
            // The handler's own exception is unwrapped and rethrown, so it escapes on the main
            // thread instead of being lost.
            throw new IllegalStateException(e.getCause());
        }
    }
}
