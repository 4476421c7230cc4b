// Stand-in for the Netcraft game's screen keeper (com.next.netcraft.util.KeepScreenUtil), a part of
// the game's library that is not in this checkout: keeps the screen on for a while, then lets it
// sleep again.
package com.next.netcraft.util;

import android.os.Handler;
import android.os.Looper;
import android.view.Window;
import android.view.WindowManager;

public class KeepScreenUtil {
    private final Window window;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable release = this::stop;

    public KeepScreenUtil(Window window) {
        this.window = window;
    }

    public void start(long durationMs) {
        handler.removeCallbacks(release);
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        handler.postDelayed(release, durationMs);
    }

    public void stop() {
        handler.removeCallbacks(release);
        window.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }
}
