/*
 * Lists the end of a watch fort game in a ChoiceDialog. The title tells playing, victory or
 * defeat. The rows list each player of the stone team and then the wither team, taken from the
 * last TeamScoreEvent, followed by two fixed rows for share and exit. Every setter rebuilds both
 * title and rows through refresh, so the order of the setGameOver and setVictory calls does not
 * change the final result.
 */
package com.duowan.mcbox.mconlinefloat.ui.gameView.watchfort;

import android.content.Context;

import com.duowan.mcbox.mconlinefloat.R;
import com.duowan.mcbox.mconlinefloat.manager.watchfort.gaming.GamingPlayer;
import com.duowan.mcbox.mconlinefloat.manager.watchfort.gaming.TeamScoreEvent;
import com.duowan.mcbox.mconlinefloat.ui.gameView.ChoiceDialog;
import com.duowan.zaltalix.core.probe.EventBusHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The end of a watch fort game, victory or defeat (or the game still on, for an overlay that came
 * in late): the players of both teams with their heroes, kills and deaths; share it or leave.
 */
class WatchFortResultDialog extends ChoiceDialog {

    private final Runnable share;
    private final Runnable exit;
    /**
     * While this is false the title says the game is still on, whatever victory holds.
     */
    private boolean gameOver;
    private boolean victory;

    WatchFortResultDialog(Context context, Runnable share, Runnable exit) {
        super(context, "", Collections.emptyList());
        this.share = share;
        this.exit = exit;
        onPick(this::onRow);
        refresh();
    }

    void setGameOver(boolean gameOver) {
        this.gameOver = gameOver;
        refresh();
    }

    void setVictory(boolean victory) {
        this.victory = victory;
        refresh();
    }

    private void refresh() {
        setTitleText(getContext().getString(!gameOver ? R.string.wf_playing : victory ? R.string.wf_victory : R.string.wf_defeat));
        List<String> rows = new ArrayList<>();
        // Null when no score has been kept yet; then only the share and exit rows are shown.
        TeamScoreEvent score = EventBusHelper.getService(TeamScoreEvent.class);
        if (score != null) {
            List<GamingPlayer> players = new ArrayList<>(score.stonePlayers);
            players.addAll(score.witherPlayers);
            for (GamingPlayer p : players) {
                rows.add(getContext().getString(R.string.wf_result_row, p.name, p.heroName, p.kill, p.dead));
            }
        }
        rows.add(getContext().getString(R.string.wf_share));
        rows.add(getContext().getString(R.string.wf_exit));
        setRows(rows);
    }

    private void onRow(int position) {
        // The action rows are found by counting back from the end, so they stay right however many
        // players are listed: with 6 players the count is 8, share is row 6 and exit is row 7.
        int count = ((android.widget.ListView) findViewById(R.id.choice_list)).getAdapter().getCount();
        if (position == count - 2) {
            share.run();
        } else if (position == count - 1) {
            // Player rows fail both tests, so tapping them does nothing.
            exit.run();
        }
    }
}
