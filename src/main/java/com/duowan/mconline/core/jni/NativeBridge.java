/*
 * Thin wrappers over McGameAgent.callNative for screenshots and the voice library's ready notice.
 * Screenshots always go to one fixed path, and share chains takeScreenShot with the screenshot
 * helper.
 */
package com.duowan.mconline.core.jni;

import android.os.Handler;
import android.os.Looper;

import com.duowan.mconline.core.util.FileUtils;
import com.duowan.zaltalix.core.McGameAgent;

import java.io.File;

/**
 * Calls into the game core (through McGameAgent's native call) for the overlay: screenshots and
 * the voice library's load notice.
 */
public class NativeBridge {

    /** Where the game core writes the last screenshot. */
    public static File getScreenShotFile() {
        return new File(new File(FileUtils.getAppDir(), "screenshot"), "last.png");
    }

    /**
     * Has the game write its screen (without the game's controls when hideGui) to
     * getScreenShotFile(), then runs done on the main thread.
     */
    public static void takeScreenShot(boolean hideGui, Runnable done) {
        File file = getScreenShotFile();
        // The screenshot folder is created first, so the core has somewhere to write.
        file.getParentFile().mkdirs();
        McGameAgent.getInstance().callNative("takeScreenShot", hideGui, file.getAbsolutePath());
        // done is queued on the main thread right after callNative returns. It does not watch the
        // file, so it relies on the core having written it by then.
        new Handler(Looper.getMainLooper()).post(done);
    }

    /**
     * Takes a screenshot of the game (without its controls when hideGui) with the overlay's last
     * captured picture (ScreenshotUtil) in its corner, keeps it, and offers it to the app given
     * (its package), or to any app that takes pictures when none is given.
     */
    public static void share(boolean hideGui, String target) {
        // The handler runs on the main thread, because takeScreenShot posts it there.
        takeScreenShot(hideGui, () -> com.duowan.mcbox.mconlinefloat.core.ScreenShotHelper.handleScreenShot("share", true,
                com.duowan.mcbox.mconlinefloat.manager.ScreenshotUtil.getLast(), true, target));
    }

    /** The voice library's main frame is loaded: the game may use the microphone now. */
    public static void onMainFrameLoaded() {
        McGameAgent.getInstance().callNative("onMainFrameLoaded");
    }
}
