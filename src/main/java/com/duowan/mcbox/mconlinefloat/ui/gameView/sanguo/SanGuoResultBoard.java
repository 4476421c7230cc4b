/*
 * Shows the overlay board for a running round. open() shows the window and registers this object
 * for events. Each SanGuoGameState2 fills in the time left, the last kill and the per-kingdom
 * scores. A SanGuoGameState whose state is "end" unregisters the board and hides it.
 */
package com.duowan.mcbox.mconlinefloat.ui.gameView.sanguo;

import android.content.Context;
import android.widget.TextView;

import com.duowan.mcbox.mconlinefloat.R;
import com.duowan.mcbox.mconlinefloat.manager.sanguo.SanGuoGameState;
import com.duowan.mcbox.mconlinefloat.manager.sanguo.gaming.SanGuoGameState2;
import com.duowan.mcbox.mconlinefloat.ui.gameView.GameOverlayWindow;
import com.duowan.zaltalix.core.probe.EventBusHelper;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/** The board over the game while a round runs: the time left, the last kill, each kingdom's players. */
public class SanGuoResultBoard {

    private final GameOverlayWindow window;

    SanGuoResultBoard(Context context) {
        window = new GameOverlayWindow(context, R.layout.sanguo_game_board);
    }

    void open() {
        window.show();
        EventBusHelper.register(this);
    }

    /**
     * Marked sticky, so a state posted before open() can still be delivered when the board
     * registers.
     */
    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void onEventMainThread(SanGuoGameState2 state) {
        ((TextView) window.getView().findViewById(R.id.time_tv)).setText(
                String.format("%02d:%02d", state.countDown / 60, state.countDown % 60));
        ((TextView) window.getView().findViewById(R.id.last_kill_tv)).setText(state.lastKill);
        ((SanGuoScoreDetail) window.getView().findViewById(R.id.score_detail)).setData(state);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(SanGuoGameState state) {
        // Any other state leaves the board running; only "end" stops it.
        if ("end".equals(state.state)) {
            EventBusHelper.unregister(this);
            window.hide();
        }
    }
}
