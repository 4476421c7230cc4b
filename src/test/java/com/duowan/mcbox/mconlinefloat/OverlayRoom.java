/*
 * Drives a joined room through the app as a player would, for the overlay tests. joinFromLobby
 * first lists only the main process. It then waits for the visitor login and has an OverlayPeer
 * host a room. It polls the lobby connection until the room's info comes back, and fakes Wi-Fi,
 * the installed game and its options file. Then it lets GameJoiner start the overlay and catches
 * that intent. startOverlay must follow, because it binds the float service and builds the
 * activity, and every window lookup (logo, panel, menu, tabs) goes through the overlay field it
 * sets. The static text helpers walk view trees depth-first and skip whatever is not visible.
 */
package com.duowan.mcbox.mconlinefloat;

import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.duowan.mcbox.aidllibrary.aidlservice.McOnlineFloatService;
import com.duowan.mcbox.mconline.support.GameJoiner;
import com.duowan.mcbox.serverapi.NetLogicApi;
import com.duowan.mcbox.serverapi.netgen.GameInfo;
import com.duowan.mcbox.zaltalix.MainActivity;
import com.duowan.mcbox.zaltalix.StandIns;
import com.duowan.zaltalix.core.cache.UserSession;
import com.duowan.zaltalix.core.callback.ConnectManager;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.util.ArrayList;
import java.util.List;

/**
 * A room joined the way a player joins one: a second player (OverlayPeer) hosts it on the
 * stand-in server, the lobby's user joins it from the home screen (GameJoiner), and the overlay
 * activity the lobby starts is built from the lobby's intent, with the float service bound as
 * Android would bind it. The overlay's windows (logo, panel) are the window manager's.
 */
final class OverlayRoom {
    /** The name the lobby's user plays under (the game's options). */
    static final String PLAYER_NAME = "Bob";
    /**
     * The overlay's start is recognised only by this action: while polling, joinFromLobby accepts
     * a started activity only when its action equals this string.
     */
    static final String OVERLAY_ACTION = "com.duowan.mcbox.mconlinefloat.ZaltaLixFloatActivity";

    final OverlayPeer host;
    final GameInfo room;
    final MainActivity home;
    final Intent lobbyIntent;
    /**
     * Null until startOverlay runs, so windows(), logo(), panel(), openPanel() and the menu
     * helpers all need startOverlay to have run first.
     */
    ZaltaLixFloatActivity overlay;
    /**
     * Also set only by startOverlay; close() needs it to drive the activity's later lifecycle
     * steps.
     */
    private org.robolectric.android.controller.ActivityController<ZaltaLixFloatActivity> controller;

    private OverlayRoom(OverlayPeer host, GameInfo room, MainActivity home, Intent lobbyIntent) {
        this.host = host;
        this.room = room;
        this.home = home;
        this.lobbyIntent = lobbyIntent;
    }

    /** Joins a room the peer hosts and starts the overlay; the logo is up when this returns. */
    static OverlayRoom join(long hostUid, String hostName, int gameMode) throws InterruptedException {
        // The order matters: the intent must exist before the overlay can be built from it.
        OverlayRoom r = joinFromLobby(hostUid, hostName, gameMode);
        r.startOverlay();
        return r;
    }

    /**
     * Waits for this test's visitor login, then has the lobby's connection log in again: the
     * connection is a process-wide singleton that an earlier test may have opened for another
     * visitor, which a process of the app never sees.
     */
    static void awaitLobbyLogin() {
        // Polls for up to 20 s; the lobby reconnects only after the session is connectable, so it
        // logs in with this test's visitor.
        StandIns.waitFor("the visitor login", 20000, () -> UserSession.getInstance().isConnectable());
        StandIns.reconnectLobby();
    }

    /** Joins from the lobby up to the intent the lobby starts the overlay with. */
    static OverlayRoom joinFromLobby(long hostUid, String hostName, int gameMode) throws InterruptedException {
        Application app = RuntimeEnvironment.getApplication();
        // Lists only the main process, so the game is not yet seen running; the wait for the
        // overlay's start lists the game's process as well.
        gameProcess(false);
        awaitLobbyLogin();
        OverlayPeer host = OverlayPeer.login(hostUid, hostName);
        // The 5 passed here is the second number of the players page's count, as in the "（2/5）"
        // that OverlayStartTest expects.
        int id = host.hostRoom(hostName + "'s world", 5, gameMode);
        // Single-element arrays let the lambdas write their results back, because captured locals
        // must be effectively final.
        GameInfo[] found = new GameInfo[1];
        StandIns.waitFor("the room's info", 20000, () -> {
            boolean[] answered = new boolean[1];
            // Each poll sends a new query and waits up to 3 s for either callback; an error or a
            // null info makes the outer wait try again until its 20 s run out.
            ConnectManager.queryGameInfo(id, new NetLogicApi.GameInfoCallback() {
                @Override
                public void onGameInfo(GameInfo g) {
                    found[0] = g;
                    answered[0] = true;
                }

                @Override
                public void onError(String e) {
                    answered[0] = true;
                }
            });
            StandIns.await(3000, () -> answered[0]);
            return found[0] != null;
        });
        installGame(app, PLAYER_NAME);

        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The join's result callback is ignored; success is judged only by the overlay intent
        // being started.
        GameJoiner.joinGame(home, found[0], false, ok -> { });
        Intent[] next = new Intent[1];
        StandIns.waitFor("the overlay's start", 20000, () -> {
            // This takes each started intent off the queue, so any started activity other than the
            // overlay is dropped while polling.
            Intent i = shadowOf(app).getNextStartedActivity();
            if (i != null && OVERLAY_ACTION.equals(i.getAction())) {
                next[0] = i;
                // The game's process is listed only once the overlay's intent appears, as when the
                // game launches with it.
                gameProcess(true);
            }
            return next[0] != null;
        });
        return new OverlayRoom(host, found[0], home, next[0]);
    }

    /** On Wi-Fi, with the game installed in the rooms' version, and its options naming the user who plays. */
    static void installGame(Application app, String playerName) {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // An active, connected Wi-Fi network replaces whatever network the shadow had before.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        PackageInfo game = new PackageInfo();
        game.packageName = "com.mojang.minecraftpe";
        // A fixed version string that every room joined in these tests must match.
        game.versionName = "0.14.0";
        game.applicationInfo = new ApplicationInfo();
        game.applicationInfo.packageName = game.packageName;
        shadowOf(app.getPackageManager()).installPackage(game);
        // The options file lives under external storage; its single line is "mp_username:"
        // followed by the name, for example PLAYER_NAME.
        java.io.File options = new java.io.File(android.os.Environment.getExternalStorageDirectory(),
                "games/com.mojang/minecraftpe/options.txt");
        // The result of mkdirs is ignored; if the file can't be written, the writer's IOException
        // comes back as an AssertionError.
        options.getParentFile().mkdirs();
        try (java.io.FileWriter w = new java.io.FileWriter(options)) {
            w.write("mp_username:" + playerName + "\n");
        } catch (java.io.IOException e) {
            throw new AssertionError(e);
        }
    }

    /** The game's process (where the overlay runs) comes up or goes, as the system would list it. */
    static void gameProcess(boolean running) {
        ActivityManager am = (ActivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes = new ArrayList<>();
        ActivityManager.RunningAppProcessInfo main = new ActivityManager.RunningAppProcessInfo();
        main.processName = "com.duowan.mcbox.zaltalix";
        processes.add(main);
        if (running) {
            ActivityManager.RunningAppProcessInfo game = new ActivityManager.RunningAppProcessInfo();
            game.processName = "com.duowan.mcbox.zaltalix.minecraftpe";
            processes.add(game);
        }
        // The whole list is replaced on each call, so passing false removes the game's process
        // again.
        shadowOf(am).setProcesses(processes);
    }

    /** Builds the overlay activity from the lobby's intent and waits for the logo. */
    void startOverlay() {
        Application app = RuntimeEnvironment.getApplication();
        // The service is created directly and its binder registered for this intent, so when the
        // activity binds to the service it gets this instance.
        Intent bind = new Intent(app, McOnlineFloatService.class);
        McOnlineFloatService service = Robolectric.buildService(McOnlineFloatService.class, bind).create().get();
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind, bind.getComponent(), service.onBind(bind));
        // A copy of the lobby's intent keeps its action and extras but is pointed at the overlay
        // class.
        Intent intent = new Intent(lobbyIntent).setClass(app, ZaltaLixFloatActivity.class);
        // setup() runs create, start, resume and makes the activity visible, so the overlay's
        // windows can appear during the waits below.
        controller = Robolectric.buildActivity(ZaltaLixFloatActivity.class, intent).setup();
        overlay = controller.get();
        StandIns.waitFor("the float logo", 10000, () -> logo() != null);
        // The lobby watches the game's process; once it has seen it, the room counts as running.
        StandIns.waitFor("the running game", 10000, () -> com.duowan.mconline.core.GameState.getInstance().isRunning());
    }

    /** The overlay goes, as when the player leaves the game. */
    void close() {
        // Takes the overlay through pause, stop and destroy; without an earlier startOverlay,
        // controller is null and this throws.
        controller.pause().stop().destroy();
    }

    List<View> windows() {
        // The views are copied so callers can iterate while the overlay adds or removes windows.
        ShadowWindowManagerImpl wm = Shadow.extract(overlay.getWindowManager());
        return new ArrayList<>(wm.getViews());
    }

    View logo() {
        for (View v : windows()) {
            // The first match in window order wins; null when no window holds it, as while the
            // panel is open.
            View logo = v.findViewById(R.drawable.float_logo);
            if (logo != null) {
                return logo;
            }
        }
        return null;
    }

    View panel() {
        for (View v : windows()) {
            // Only window roots are compared, unlike logo(), which searches inside each window.
            if (v.getId() == R.layout.main_float_layout) {
                return v;
            }
        }
        return null;
    }

    /** Taps the logo; the panel is up when this returns. */
    View openPanel() {
        // If the logo is not up (for example, the panel is already open), logo() is null and this
        // throws a NullPointerException.
        logo().performClick();
        StandIns.waitFor("the panel", 5000, () -> panel() != null);
        return panel();
    }

    /** Opens the page of the panel's left menu entry with that id (MenuItem ids). */
    void selectMenu(int id) {
        // Rows are found through the adapter rather than the laid-out list, so an entry counts
        // even if the list has made no row for it.
        android.widget.ListView menu = panel().findViewById(R.id.main_left_menu).findViewById(R.id.list_view);
        for (int i = 0; i < menu.getAdapter().getCount(); i++) {
            if (((com.duowan.mcbox.mconlinefloat.model.MenuItem) menu.getAdapter().getItem(i)).getId() == id) {
                // A new row view is built for the matching entry and its item_layer clicked; the
                // click reaches whatever listener that view sets.
                menu.getAdapter().getView(i, null, menu).findViewById(R.id.item_layer).performClick();
                return;
            }
        }
        throw new AssertionError("no menu entry " + id);
    }

    /** Opens the page under that tab title in the players' pager (menu entry 0). */
    void selectTab(int title) {
        // The tab is found by its localized title; withText returns null when it is absent, so a
        // missing tab ends in a NullPointerException.
        withText(panel().findViewById(R.id.play_scrolls_tabs), overlay.getString(title)).performClick();
    }

    /** Lays the window out at a phone's landscape size, so lists make their rows. */
    static void layout(View root) {
        // Exactly 960 x 540; without a measure and layout pass, lists make no rows and their texts
        // would not be found.
        root.measure(View.MeasureSpec.makeMeasureSpec(960, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(540, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 960, 540);
    }

    /** The texts a user sees under view (laid out first), in layout order. */
    static List<String> texts(View view) {
        // The whole root is laid out, not only view, so the parents size the subtree before it is
        // read.
        layout(view.getRootView());
        List<String> out = new ArrayList<>();
        collect(view, out);
        return out;
    }

    private static void collect(View view, List<String> out) {
        // A view that is invisible or gone hides its whole subtree, so nothing under it is
        // collected.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Empty texts are skipped; a TextView that is also a ViewGroup still has its children
        // collected.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }

    /** The visible view under root that shows text (or whose child does), for a tap. */
    static View withText(View root, String text) {
        if (root.getVisibility() != View.VISIBLE) {
            return null;
        }
        // contentEquals compares characters only, so styled text matches its plain string.
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText())) {
            return root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                // Depth-first in child order; the first visible match wins and invisible branches
                // are skipped as a whole.
                View found = withText(((ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
