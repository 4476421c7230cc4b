/*
 * Shows the final assassin ranking as the rows of a choice dialog that is built once and reused.
 */
package com.duowan.mcbox.mconlinefloat.manager.assassin;

import android.content.Context;

import com.duowan.mcbox.mconlinefloat.R;
import com.duowan.mcbox.mconlinefloat.ui.gameView.ChoiceDialog;
import com.duowan.mcbox.mconlinefloat.view.GameFrameWindow;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The end of an assassin game: the players by kills, with their best combo.
 */
public class ResultDialog {

    private final ChoiceDialog dialog;
    private final Context context;

    public ResultDialog(Context context) {
        // The game activity is preferred as context; the given one is used only when there is
        // none.
        this.context = GameFrameWindow.getActivity() != null ? GameFrameWindow.getActivity() : context;
        // The dialog is built with no rows; each show fills them in.
        dialog = new ChoiceDialog(this.context, this.context.getString(R.string.assassin_result_title), Collections.emptyList());
        dialog.onClose(() -> { });
    }

    public void show(List<AssassinPlayerStats> ranking) {
        List<String> rows = new ArrayList<>();
        for (AssassinPlayerStats s : ranking) {
            // Each row passes rank, nickname, kills and best combo to the string resource, in that
            // order. The rank is lastRank, so the list should come from getRanking.
            rows.add(context.getString(R.string.assassin_result_row, s.lastRank, s.info.nickName, s.killed, s.maxComboKill));
        }
        dialog.setRows(rows);
        dialog.show();
    }
}
