/*
 * Holds process-wide session flags in one singleton created at class load, shared by the host and
 * room controllers, which set and read them from their lifecycle and event handlers.
 */
package com.duowan.mconline.core;

public class GameState {
    private static GameState instance = new GameState();
    private long startTime = 0;
    private boolean running;
    private boolean connected;
    /**
     * HostGameController.start sets this true and RoomGameController.start sets it false, so it
     * records which role the last started session took.
     */
    private boolean stopping = false;
    private int playerLimit;
    /** The time played that a server room reports, in ms; 0 until the first report. */
    private long gamingTime;

    private GameState() {
    }

    public static GameState getInstance() {
        return instance;
    }

    public long getStartTime() {
        return startTime;
    }

    public void setPlayerLimit(int playerLimit) {
        this.playerLimit = playerLimit;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public void setRunning(boolean running) {
        this.running = running;
    }

    public void setConnected(boolean connected) {
        this.connected = connected;
    }

    public boolean isRunning() {
        return running;
    }

    public void setStopping(boolean stopping) {
        this.stopping = stopping;
    }

    public boolean isConnected() {
        return connected;
    }

    public boolean isStopping() {
        return stopping;
    }

    /**
     * True after a room start and false after a host start, since it is the inverse of the
     * stopping flag.
     */
    public boolean isIdle() {
        return !isStopping();
    }

    public int getPlayerLimit() {
        return playerLimit;
    }

    /**
     * A game on this device's own world (the host plays locally, as isStopping says).
     */
    public boolean isLocalGame() {
        return stopping;
    }

    /**
     * The test is strictly greater than zero, so a zero or negative time counts as not yet
     * reported.
     */
    public boolean hasGamingTime() {
        return gamingTime > 0;
    }

    public void setGamingTime(long gamingTime) {
        this.gamingTime = gamingTime;
    }

    public long getGamingTime() {
        return gamingTime;
    }
}
