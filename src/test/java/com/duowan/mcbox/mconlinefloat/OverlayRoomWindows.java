/*
 * Lists the views the window manager holds for one activity, copied so a caller can iterate while
 * windows come and go, the same lookup OverlayRoom.windows() does.
 */
package com.duowan.mcbox.mconlinefloat;

import android.app.Activity;
import android.view.View;

import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.util.ArrayList;
import java.util.List;

/** The windows an overlay activity shows over the game. */
final class OverlayRoomWindows {
    private final Activity activity;

    OverlayRoomWindows(Activity activity) {
        this.activity = activity;
    }

    List<View> all() {
        ShadowWindowManagerImpl wm = Shadow.extract(activity.getWindowManager());
        return new ArrayList<>(wm.getViews());
    }
}
