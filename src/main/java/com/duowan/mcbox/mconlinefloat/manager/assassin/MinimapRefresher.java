/*
 * Shows a text minimap in an overlay window and rewrites it from each MinimapData the room
 * EventBus delivers. start registers, resets the text and shows the window. stop only unregisters,
 * so the window keeps its last text, and release hides it. The running flag keeps register and
 * unregister from running twice. Every position except this player's own gets one row.
 */
package com.duowan.mcbox.mconlinefloat.manager.assassin;

import android.content.Context;
import android.widget.TextView;

import com.duowan.mcbox.mconlinefloat.R;
import com.duowan.mcbox.mconlinefloat.common.GameContext;
import com.duowan.mcbox.mconlinefloat.common.PlayerManager;
import com.duowan.mcbox.mconlinefloat.core.MinimapHelper;
import com.duowan.mcbox.mconlinefloat.manager.base.EventBus;
import com.duowan.mcbox.mconlinefloat.ui.gameView.GameOverlayWindow;
import com.duowan.mcbox.mconlinefloat.view.GameFrameWindow;

import org.greenrobot.eventbus.Subscribe;

import java.util.Map;

/**
 * The minimap over the game while the player may see it: where the other players stand, as the
 * host's world tells.
 */
public class MinimapRefresher {

    private final Context context;
    private final GameOverlayWindow window;
    private final TextView text;
    private boolean running;

    public MinimapRefresher(Context context) {
        // The game activity is preferred as the context for the window and the strings; the given
        // context is used only when there is none.
        this.context = GameFrameWindow.getActivity() != null ? GameFrameWindow.getActivity() : context;
        window = new GameOverlayWindow(this.context, R.layout.assassin_minimap_layer);
        text = (TextView) window.getView().findViewById(R.id.assassin_minimap_tv);
    }

    public void start() {
        if (!running) {
            running = true;
            EventBus.getInstance().register(this, MinimapHelper.MinimapData.class);
            // Resets the text to the heading alone until data arrives.
            text.setText(context.getString(R.string.assassin_minimap));
            window.show();
        }
    }

    public void stop() {
        if (running) {
            running = false;
            EventBus.getInstance().unregister(this, MinimapHelper.MinimapData.class);
        }
    }

    public void release() {
        window.hide();
    }

    /**
     * Because it is sticky, registering also hands over the latest data already posted, so the map
     * fills at once.
     */
    @Subscribe(sticky = true)
    public void onEventMainThread(MinimapHelper.MinimapData data) {
        StringBuilder map = new StringBuilder(context.getString(R.string.assassin_minimap));
        for (Map.Entry<String, int[]> p : data.positions.entrySet()) {
            // Keys are client ids; this player's own entry is skipped.
            if (!p.getKey().equals(GameContext.selfClientId)) {
                // Each row holds the player's nickname and the first two values of the array; an
                // entry with key c2 and values [12, -40] adds a row with c2's nickname, 12 and
                // -40.
                map.append('\n').append(context.getString(R.string.assassin_minimap_row,
                        PlayerManager.getInstance().getPlayer(p.getKey()).nickName, p.getValue()[0], p.getValue()[1]));
            }
        }
        text.setText(map.toString());
    }
}
