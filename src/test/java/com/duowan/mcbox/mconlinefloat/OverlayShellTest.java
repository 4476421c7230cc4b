package com.duowan.mcbox.mconlinefloat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;

import com.duowan.mcbox.mconline.ui.SearchGameRoomActivity;
import com.duowan.mcbox.pomelo.PomeloClientManager;
import com.duowan.mcbox.mconlinefloat.R;
import com.duowan.mcbox.zaltalix.StandIns;
import com.duowan.zaltalix.core.cache.UserSession;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;

@RunWith(RobolectricTestRunner.class)
public class OverlayShellTest {

    @BeforeClass
    public static void servers() throws IOException {
        StandIns.start();
    }

    @Test
    public void joinStartsOverlay() throws Exception {
        StandIns.waitFor("login", 20000, () -> PomeloClientManager.getInstance().isConnected() && UserSession.getInstance().getUserId() > 0);
        OverlayPeer host = OverlayPeer.login(20001, "Alice");
        int room = host.hostRoom("Alice's world", 5, 1);
        com.duowan.mcbox.serverapi.netgen.GameInfo[] found = new com.duowan.mcbox.serverapi.netgen.GameInfo[1];
        long end = System.currentTimeMillis() + 20000;
        while (found[0] == null && System.currentTimeMillis() < end) {
            boolean[] answered = new boolean[1];
            com.duowan.zaltalix.core.callback.ConnectManager.queryGameInfo(room, new com.duowan.mcbox.serverapi.NetLogicApi.GameInfoCallback() {
                @Override public void onGameInfo(com.duowan.mcbox.serverapi.netgen.GameInfo g) { found[0] = g; answered[0] = true; }
                @Override public void onError(String e) { answered[0] = true; }
            });
            StandIns.await(3000, () -> answered[0]);
            if (found[0] == null) StandIns.await(300, () -> false);
        }
        assertNotNull(found[0]);
        android.net.ConnectivityManager cm = (android.net.ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(android.content.Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(org.robolectric.shadows.ShadowNetworkInfo.newInstance(android.net.NetworkInfo.DetailedState.CONNECTED,
                android.net.ConnectivityManager.TYPE_WIFI, 0, true, android.net.NetworkInfo.State.CONNECTED));
        android.content.pm.PackageInfo pi = new android.content.pm.PackageInfo();
        pi.packageName = "com.mojang.minecraftpe"; pi.versionName = found[0].getGameVer() == null ? "0.14.0" : found[0].getGameVer();
        pi.applicationInfo = new android.content.pm.ApplicationInfo(); pi.applicationInfo.packageName = pi.packageName;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(pi);
        System.out.println("version " + pi.versionName);
        com.duowan.mcbox.zaltalix.MainActivity home = Robolectric.buildActivity(com.duowan.mcbox.zaltalix.MainActivity.class).setup().get();
        com.duowan.mcbox.mconline.support.GameJoiner.joinGame(home, found[0], false, ok -> System.out.println("join result " + ok));
        Intent[] next = new Intent[1];
        StandIns.waitFor("overlay start", 20000, () -> {
            next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            Intent h = shadowOf(home).getNextStartedActivity();
            if (h != null) System.out.println("home started: " + h);
            android.app.Dialog d = org.robolectric.shadows.ShadowDialog.getLatestDialog();
            if (next[0] != null) System.out.println("started: " + next[0]);
            return next[0] != null && "com.duowan.mcbox.mconlinefloat.ZaltaLixFloatActivity".equals(next[0].getAction());
        });
        assertNotNull(next[0]);
        android.content.Intent si = new android.content.Intent(RuntimeEnvironment.getApplication(), com.duowan.mcbox.aidllibrary.aidlservice.McOnlineFloatService.class);
        com.duowan.mcbox.aidllibrary.aidlservice.McOnlineFloatService svc = Robolectric.buildService(com.duowan.mcbox.aidllibrary.aidlservice.McOnlineFloatService.class, si).create().get();
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(si, si.getComponent(), svc.onBind(si));
        next[0].setClass(RuntimeEnvironment.getApplication(), ZaltaLixFloatActivity.class);
        ZaltaLixFloatActivity overlay = Robolectric.buildActivity(ZaltaLixFloatActivity.class, next[0]).setup().get();
        android.view.WindowManager wm = overlay.getWindowManager();
        StandIns.waitFor("logo", 10000, () -> !((org.robolectric.shadows.ShadowWindowManagerImpl) org.robolectric.shadow.api.Shadow.extract(wm)).getViews().isEmpty());
        java.util.List<android.view.View> views = ((org.robolectric.shadows.ShadowWindowManagerImpl) org.robolectric.shadow.api.Shadow.extract(wm)).getViews();
        for (android.view.View v : views) { System.out.println("window " + v); dump(v); }
        overlay.findViewById(0);
        views.get(views.size() - 1).findViewById(R.drawable.float_logo).performClick();
        StandIns.await(2000, () -> false);
        for (android.view.View v : ((org.robolectric.shadows.ShadowWindowManagerImpl) org.robolectric.shadow.api.Shadow.extract(wm)).getViews()) { System.out.println("window " + v); dump(v); }
    }

    static void dump(android.view.View v) {
        if (v instanceof android.widget.TextView && v.getVisibility() == android.view.View.VISIBLE) System.out.println("  text: " + ((android.widget.TextView) v).getText());
        if (v instanceof android.view.ViewGroup) for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) dump(((android.view.ViewGroup) v).getChildAt(i));
    }
}
