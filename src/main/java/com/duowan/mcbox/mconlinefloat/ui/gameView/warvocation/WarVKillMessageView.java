/*
 * Keeps the last three kill lines in memory and draws them into a GameOverlayWindow. addMessage
 * only queues a line, showMessages writes the joined lines and shows the window, and release
 * empties the lines and hides it.
 */
package com.duowan.mcbox.mconlinefloat.ui.gameView.warvocation;

import android.content.Context;
import android.widget.TextView;

import com.duowan.mcbox.mconlinefloat.R;
import com.duowan.mcbox.mconlinefloat.ui.gameView.GameOverlayWindow;

import java.util.ArrayList;
import java.util.List;

/**
 * The kill feed over the game: the last kills, who killed whom with which vocations.
 */
class WarVKillMessageView {

    static final int SHOWN = 3;

    private final Context context;
    private final GameOverlayWindow window;
    private final TextView text;
    private final List<String> lines = new ArrayList<>();

    WarVKillMessageView(Context context) {
        this.context = context;
        window = new GameOverlayWindow(context, R.layout.warv_kill_feed);
        text = (TextView) window.getView().findViewById(R.id.warv_kill_feed_tv);
    }

    void addMessage(WarVPlayerData killed) {
        // Type 2 uses the first-blood text and any other type the normal kill text. Both take
        // killer name, killer vocation, victim name and victim vocation, in that order.
        lines.add(context.getString(killed.killType == 2 ? R.string.warv_first_blood : R.string.warv_kill,
                killed.killerName, killed.killerVocation, killed.killedName, killed.killedVocation));
        // The oldest lines are dropped first; a fourth kill drops the first one.
        while (lines.size() > SHOWN) {
            lines.remove(0);
        }
    }

    void showMessages() {
        // With no lines, the window is left as it is.
        if (lines.isEmpty()) {
            return;
        }
        text.setText(android.text.TextUtils.join("\n", lines));
        window.show();
    }

    void release() {
        lines.clear();
        window.hide();
    }
}
