/*
 * Holds the listeners of the screens, each one once by equals, and calls them all when a subclass
 * calls notifyChanged.
 */
package com.duowan.mconline.core.manager;

import java.util.ArrayList;
import java.util.List;

/**
 * Tells the screens that show the servers the user joined when that list changes.
 */
public class JoinedServerNotifier {

    public interface Listener {
        void onJoinedServersChanged();
    }

    private final List<Listener> listeners = new ArrayList<>();

    public void addListener(Listener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeListener(Listener listener) {
        listeners.remove(listener);
    }

    protected void notifyChanged() {
        // Iterates over a copy, so a listener may add or remove listeners from inside its callback
        // without breaking the loop.
        for (Listener listener : new ArrayList<>(listeners)) {
            listener.onJoinedServersChanged();
        }
    }
}
