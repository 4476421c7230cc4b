/*
 * Shows a round's result in a dialog that the player cannot cancel. If a SanGuoGameResult can be
 * looked up, the dialog first shows the winning team and its three best players. The winner view's
 * show-all callback then swaps in every kingdom's table and reveals the close button. Closing the
 * dialog dismisses it and runs the caller's listener.
 */
package com.duowan.mcbox.mconlinefloat.ui.gameView.sanguo;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import com.duowan.mcbox.mconlinefloat.R;
import com.duowan.mcbox.mconlinefloat.manager.sanguo.gaming.SanGuoGameResult;
import com.duowan.mcbox.mconlinefloat.manager.sanguo.gaming.SanGuoGameState2;
import com.duowan.zaltalix.core.probe.EventBusHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * A round's end: the winning kingdom with the three best players, then after its countdown every
 * kingdom's table; closing it leads to the next round.
 */
class ResultDialog extends Dialog {

    private Runnable onClose;

    ResultDialog(Context context) {
        super(context);
        View view = LayoutInflater.from(context).inflate(R.layout.sanguo_result_dialog, null);
        FrameLayout container = (FrameLayout) view.findViewById(R.id.result_container);
        View close = view.findViewById(R.id.close_btn);
        // Hidden at first, so the tables are reached before the dialog can be closed;
        // setCancelable(false) means this button is the only way out.
        close.setVisibility(View.GONE);
        close.setOnClickListener(v -> {
            dismiss();
            if (onClose != null) {
                onClose.run();
            }
        });
        SanGuoGameResult result = EventBusHelper.getService(SanGuoGameResult.class);
        if (result != null) {
            SanGuoResultDetailView winner = new SanGuoResultDetailView(context);
            winner.showWinner(result.winnerTeam);
            // A new list is made, so sorting does not touch the result's own lists.
            List<SanGuoGameState2.PlayerResult> all = new ArrayList<>(result.weiScores);
            all.addAll(result.shuScores);
            all.addAll(result.wuScores);
            // Sorts by kills, most first; the sort is stable, so equal kills keep the wei, shu, wu
            // order.
            all.sort((a, b) -> b.killCount - a.killCount);
            // Takes at most three players; with two players, both are shown.
            winner.setPlayerResults(all.subList(0, Math.min(3, all.size())));
            winner.setShowAllEvent(() -> {
                container.removeAllViews();
                SanGuoResultDetailAll tables = new SanGuoResultDetailAll(context);
                tables.setData(result);
                container.addView(tables);
                close.setVisibility(View.VISIBLE);
            });
            container.addView(winner);
        } else {
            // With no result the close button is shown at once, so the dialog cannot be left with
            // no way out.
            close.setVisibility(View.VISIBLE);
        }
        setContentView(view);
        setCancelable(false);
    }

    void setOnCloseListener(Runnable onClose) {
        this.onClose = onClose;
    }
}
