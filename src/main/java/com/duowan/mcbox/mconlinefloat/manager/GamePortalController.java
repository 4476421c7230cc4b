/*
 * Fills the given container with the portal page and refreshes its room text on each show. The
 * page is inflated once and reused until reset empties the container; the next show then inflates
 * it again.
 */
package com.duowan.mcbox.mconlinefloat.manager;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.duowan.mcbox.mconlinefloat.R;
import com.duowan.mcbox.mconlinefloat.common.GameContext;

/**
 * The panel's portal page: where the room came from and how to get back to the lobby.
 */
public class GamePortalController {

    private final ViewGroup layout;
    private View content;

    public GamePortalController(ViewGroup layout) {
        this.layout = layout;
    }

    public void reset() {
        layout.removeAllViews();
        content = null;
    }

    public void show() {
        if (content == null) {
            // attachToRoot is false so that the view is added exactly once, by the next line.
            content = LayoutInflater.from(layout.getContext()).inflate(R.layout.game_portal_layer, layout, false);
            layout.addView(content);
        }
        // The room line is rewritten on every show, so it follows the current game info's name and
        // id.
        TextView room = (TextView) content.findViewById(R.id.portal_room_tv);
        room.setText(layout.getContext().getString(R.string.portal_room_text, GameContext.getGameInfo().name,
                GameContext.getGameInfo().getGameId()));
    }
}
