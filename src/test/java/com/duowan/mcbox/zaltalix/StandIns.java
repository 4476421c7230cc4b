/*
 * Test-wide helpers shared by every test class in the JVM. start launches the game-logic, API and
 * login servers once and links them. It then sets system properties so that every address the app
 * and the login SDK use leads to those servers. pauseLobby and reconnectLobby drive the app's
 * ConnectManager and check the result against the game-logic server. waitFor and await poll by
 * running the main looper, and each poll first resets the event bus's main-thread poster if a
 * finished test left it stuck.
 */
package com.duowan.mcbox.zaltalix;

import static org.robolectric.Shadows.shadowOf;

import android.os.Handler;
import android.os.Looper;

import com.duowan.mcbox.pomelo.PomeloClientManager;
import com.duowan.zaltalix.core.cache.UserSession;
import com.duowan.zaltalix.core.callback.ConnectManager;

import com.netease.pomelo.Client;

import org.greenrobot.eventbus.EventBus;

import java.io.IOException;
import java.lang.reflect.Field;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import standin.ApiServer;
import standin.GameLogicServer;
import standin.UdbLoginServer;

/**
 * Starts the stand-in game-logic, HTTP API and UDB login servers on 127.0.0.1 once per test JVM, and points
 * the app's API setting at them. Call start() before the Application is created (@BeforeClass).
 */
public final class StandIns {
    /**
     * The fields are set once by start and kept for the whole JVM; reconnectLobby asks game
     * whether a user is logged in.
     */
    public static GameLogicServer game;
    public static ApiServer api;
    public static UdbLoginServer udb;
    public static int gamePort;

    private StandIns() {
    }

    public static synchronized void start() throws IOException {
        // A non-null game means start already ran; the method is synchronized, so two concurrent
        // callers cannot start the servers twice.
        if (game != null) {
            return;
        }
        game = new GameLogicServer();
        // start(0) lets the system pick a free port and returns it.
        gamePort = game.start(0);
        api = new ApiServer();
        // The API server is told where the game-logic server listens.
        api.linkGameServer(game, gamePort);
        String apiUrl = "http://127.0.0.1:" + api.start(0);
        // Every HTTP address the app reads points at the one API server, each under its own path
        // where one is added.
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
        // So is the BS2 cloud storage that pictures go up to (tribe icons, avatars, server pictures).
        System.setProperty("bs2.upload.url", apiUrl + "/bs2");
        System.setProperty("bs2.download.url", apiUrl + "/bs2/mconlinepicture");
        // The UDB login SDK's server address, so that nothing dials the addresses the code names.
        udb = new UdbLoginServer();
        // The login server also gets a free port; its port and host go into the properties that
        // the login SDK reads.
        System.setProperty("udb.login.port", String.valueOf(udb.start(0)));
        api.linkUdbServer(udb);
        System.setProperty("udb.login.host", "127.0.0.1");
    }

    /**
     * Pauses the app's lobby connection and waits until the app has heard it drop, as it has long
     * before a device resumes it: a resume while the drop is still being handled can leave the
     * connection with no address to dial.
     */
    public static void pauseLobby() {
        int state = PomeloClientManager.getInstance().getState();
        // When the state is neither 2 nor 3, no drop event is awaited, and only isConnected
        // turning false ends the wait.
        boolean open = state == 2 || state == 3;
        AtomicInteger drops = new AtomicInteger();
        // The handler is registered before the pause, so the disconnect event cannot arrive before
        // it is counted.
        int handle = PomeloClientManager.getInstance().addStreamEventHandler((event, route, data) -> {
            if (event == Client.PC_EV_DISCONNECT) {
                drops.incrementAndGet();
            }
        });
        ConnectManager.getInstance().pause();
        try {
            waitFor("the disconnection", 10000, () -> (!open || drops.get() > 0) && !ConnectManager.getInstance().isConnected());
        } finally {
            // The handler is removed in finally, so a timed-out wait does not leave it registered.
            PomeloClientManager.getInstance().removeEventHandler(handle);
        }
    }

    /**
     * Has the app's lobby connection log in again as the session's user, and waits until the
     * game-logic server holds it logged in: a connection that is up may still be the gate's, or
     * not yet past its login, and the server answers requests on it 401.
     */
    public static void reconnectLobby() {
        // The uid is read before the pause, because the checks below need it while the connection
        // is down.
        long uid = UserSession.getInstance().getUserId();
        pauseLobby();
        // Resuming only after the server has dropped the old login means the later isLoggedIn
        // check reflects the new login.
        waitFor("the old login to end", 10000, () -> !game.isLoggedIn(uid));
        ConnectManager.getInstance().resume();
        waitFor("the lobby's login", 20000, () -> ConnectManager.getInstance().isConnected() && game.isLoggedIn(uid));
    }

    /** Runs the main looper until the condition holds, for at most timeoutMs of real time. */
    public static void waitFor(String what, long timeoutMs, BooleanSupplier condition) {
        // The message names what was awaited, so a timeout tells which step hung.
        if (!await(timeoutMs, condition)) {
            throw new AssertionError("timed out waiting for " + what);
        }
    }

    /** Like waitFor, but answers whether the condition came true in time. */
    public static boolean await(long timeoutMs, BooleanSupplier condition) {
        // The bus is reset once per wait, before any polling, so events posted during the wait
        // reach their subscribers.
        unstickEventBus();
        long end = System.currentTimeMillis() + timeoutMs;
        while (true) {
            // Queued main-looper work runs before each check, so a condition that the work makes
            // true is seen in the same pass.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return true;
            }
            // The condition is checked before the deadline, so even a timeout of 0 checks it once.
            if (System.currentTimeMillis() > end) {
                return false;
            }
            try {
                // The 20 ms pause gives the servers and background threads time between polls.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // The interrupt flag is restored before the failure, so callers can still see it.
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
            // Reads the default EventBus's private main-thread poster through reflection.
            Handler poster = (Handler) field(EventBus.class, "mainThreadPoster").get(EventBus.getDefault());
            // The poster's monitor is held while its state is read and reset.
            synchronized (poster) {
                Field active = field(poster.getClass(), "handlerActive");
                // The poster is stuck when it notes a message as queued but none with what 0 is in
                // the looper.
                if ((Boolean) active.get(poster) && !poster.hasMessages(0)) {
                    Object queue = field(poster.getClass(), "queue").get(poster);
                    // Clearing head and tail drops the events it held.
                    field(queue.getClass(), "head").set(queue, null);
                    field(queue.getClass(), "tail").set(queue, null);
                    // With handlerActive false, the next posted event queues a new message.
                    active.set(poster, false);
                }
            }
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * getDeclaredField finds only fields declared on that exact class, so the runtime class of the
     * poster and of its queue is used.
     */
    private static Field field(Class<?> type, String name) throws NoSuchFieldException {
        Field f = type.getDeclaredField(name);
        f.setAccessible(true);
        return f;
    }
}
