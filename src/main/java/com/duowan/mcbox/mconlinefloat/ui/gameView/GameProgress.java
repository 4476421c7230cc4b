/*
 * Shows a race overlay that starts with a race-on text, which is then replaced by a growing list
 * of goal lines, one per GoalInfo event received between start and stop.
 */
package com.duowan.mcbox.mconlinefloat.ui.gameView;

import android.content.Context;
import android.widget.TextView;

import com.duowan.mcbox.mconlinefloat.R;
import com.duowan.mcbox.mconlinefloat.common.PlayerManager;
import com.duowan.mcbox.mconlinefloat.manager.base.EventBus;
import com.duowan.mcbox.mconlinefloat.manager.recklesshero.gaming.GoalInfo;

import org.greenrobot.eventbus.Subscribe;

/**
 * The race's progress over the game: who reached the goal, in which place and time.
 */
public class GameProgress {

    private final Context context;
    private final GameOverlayWindow window;
    private final TextView text;
    private final StringBuilder goals = new StringBuilder();

    public GameProgress(Context context) {
        this.context = context;
        window = new GameOverlayWindow(context, R.layout.game_progress_layer);
        text = (TextView) window.getView().findViewById(R.id.game_progress_tv);
    }

    public void start() {
        // Clears the lines of a previous race, so each start begins empty.
        goals.setLength(0);
        text.setText(context.getString(R.string.reckless_race_on));
        window.show();
        EventBus.getInstance().register(this, GoalInfo.class);
    }

    public void stop() {
        // Unregisters before hiding, so no goal event arrives once the race view is gone.
        EventBus.getInstance().unregister(this, GoalInfo.class);
        window.hide();
    }

    @Subscribe
    public void onEventMainThread(GoalInfo goal) {
        // The first line has no leading newline and later lines get one each; the name is looked
        // up by clientId and the time shown is elapsedTime divided by 1000.
        goals.append(goals.length() == 0 ? "" : "\n").append(context.getString(R.string.reckless_goal, goal.rank,
                PlayerManager.getInstance().getPlayer(goal.clientId).nickName, goal.elapsedTime / 1000));
        text.setText(goals.toString());
    }
}
