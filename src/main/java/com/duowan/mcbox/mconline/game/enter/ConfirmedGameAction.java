/*
 * Records the confirmed game as the current game state and in the recent-games cache, reports
 * success to an optional callback, then calls next().
 */
package com.duowan.mcbox.mconline.game.enter;

import com.duowan.mconline.core.cache.RecentGameCache;
import com.duowan.mcbox.mconline.support.GameJoiner;
import com.duowan.mcbox.mconline.ui.BaseActivity;
import com.duowan.mcbox.serverapi.netgen.GameInfo;
import com.duowan.mcbox.zaltalix.game.enter.RoomStep;
import com.duowan.zaltalix.core.state.GameState;

/**
 * Chain of Responsibility - step that stores the joined game and reports success to the callback.
 */
public class ConfirmedGameAction extends RoomStep {
    private GameJoiner.JoinResultCallback callback;

    public ConfirmedGameAction(BaseActivity activity, GameInfo gameInfo, GameJoiner.JoinResultCallback callback) {
        super(activity, gameInfo);
        this.callback = callback;
    }

    @Override
    public void execute() {
        // State and cache are written before the callback fires, so a listener reacting to success
        // already sees this game recorded.
        GameState.setInfo(this.gameInfo);
        RecentGameCache.getInstance().add(this.gameInfo);

        // The callback may be null; next() still runs either way.
        if (this.callback != null) {
            this.callback.onResult(true);
        }
		next();
    }
}
