/*
 * Carries one public flag, fixed when the event is built, to whoever receives the refresh.
 */
package com.duowan.mcbox.mconline.support.event;

/**
 * Posted when something a room list shows about a room has changed (its ping timeout mark), so
 * the lists redraw.
 */
public class GameRefreshEvent {

    public boolean changed;

    public GameRefreshEvent(boolean changed) {
        this.changed = changed;
    }
}
