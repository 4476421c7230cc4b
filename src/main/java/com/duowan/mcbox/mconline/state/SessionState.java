/*
 * Plain bean with getters and setters and no logic. A new entry has level, total and state 0, a
 * null message, and ready false, so it starts out unchosen.
 */
package com.duowan.mcbox.mconline.state;

/**
 * One entry of the room list's map-type filter: its id (the map type the server filters by, 0 for
 * all), its name, the icons shown when it is chosen (total) or not (level), and whether it is the
 * chosen one (ready).
 */
public class SessionState {
    private int level;
    private int total;
    private int state;
    private String message;
    private boolean ready;

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public int getTotal() {
        return total;
    }

    public void setTotal(int total) {
        this.total = total;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public boolean isReady() {
        return ready;
    }

    /**
     * Setting one entry ready leaves every other entry unchanged.
     */
    public void setReady(boolean ready) {
        this.ready = ready;
    }
}
