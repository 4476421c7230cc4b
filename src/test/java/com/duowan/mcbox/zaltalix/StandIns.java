package com.duowan.mcbox.zaltalix;

import static org.robolectric.Shadows.shadowOf;

import android.os.Handler;
import android.os.Looper;

import org.greenrobot.eventbus.EventBus;

import java.io.IOException;
import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import standin.ApiServer;
import standin.GameLogicServer;
import standin.UdbLoginServer;

/**
 * Starts the stand-in game-logic, HTTP API and UDB login servers on 127.0.0.1 once per test JVM, and points
 * the app's API setting at them. Call start() before the Application is created (@BeforeClass).
 */
public final class StandIns {
    public static GameLogicServer game;
    public static ApiServer api;
    public static UdbLoginServer udb;
    public static int gamePort;

    private StandIns() {
    }

    public static synchronized void start() throws IOException {
        if (game != null) {
            return;
        }
        game = new GameLogicServer();
        gamePort = game.start(0);
        api = new ApiServer();
        api.linkGameServer(game, gamePort);
        String apiUrl = "http://127.0.0.1:" + api.start(0);
        System.setProperty("lobby.api.url", apiUrl);
        // The web pages the app names (help and portal hosts) are asked of the same server.
        System.setProperty("lobby.web.url", apiUrl);
        // The Netcraft game's host and its game's address lookup are on the same stand-in.
        System.setProperty("netcraft.api.url", apiUrl);
        System.setProperty("ip.lookup.url", apiUrl + "/cityjson");
        // The cloud storage that friend-server maps go to is on the same server (CloudStorage).
        System.setProperty("lobby.upload.url", apiUrl);
        // So is the download service of the apps the lobby offers (AppDownloadRoutes).
        System.setProperty("lobby.download.url", apiUrl);
        // The UDB login SDK's server address, so that nothing dials the addresses the code names.
        udb = new UdbLoginServer();
        System.setProperty("udb.login.port", String.valueOf(udb.start(0)));
        api.linkUdbServer(udb);
        System.setProperty("udb.login.host", "127.0.0.1");
    }

    /** Runs the main looper until the condition holds, for at most timeoutMs of real time. */
    public static void waitFor(String what, long timeoutMs, BooleanSupplier condition) {
        if (!await(timeoutMs, condition)) {
            throw new AssertionError("timed out waiting for " + what);
        }
    }

    /** Like waitFor, but answers whether the condition came true in time. */
    public static boolean await(long timeoutMs, BooleanSupplier condition) {
        unstickEventBus();
        long end = System.currentTimeMillis() + timeoutMs;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return true;
            }
            if (System.currentTimeMillis() > end) {
                return false;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                throw new AssertionError(e);
            }
        }
    }

    /**
     * Robolectric clears the main looper between tests, but the app's event bus (one for the
     * whole test JVM) stays. It hands the events posted off the main thread to the main looper in
     * one message and notes that the message is queued; when a test ended before it ran, the note
     * stays, and no such event reaches a subscriber again. Then the events it holds are dropped,
     * as their message was, and it queues a message for the next one again.
     */
    private static void unstickEventBus() {
        try {
            Handler poster = (Handler) field(EventBus.class, "mainThreadPoster").get(EventBus.getDefault());
            synchronized (poster) {
                Field active = field(poster.getClass(), "handlerActive");
                if ((Boolean) active.get(poster) && !poster.hasMessages(0)) {
                    Object queue = field(poster.getClass(), "queue").get(poster);
                    field(queue.getClass(), "head").set(queue, null);
                    field(queue.getClass(), "tail").set(queue, null);
                    active.set(poster, false);
                }
            }
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    private static Field field(Class<?> type, String name) throws NoSuchFieldException {
        Field f = type.getDeclaredField(name);
        f.setAccessible(true);
        return f;
    }
}
