/*
 * Shows the final standings of a war of vocations in a dialog. It copies WarVGameData.players,
 * sorts the copy by kills and formats one row per player with name, vocation, kills and deaths.
 * The share and close buttons call the given callbacks. The dialog never dismisses itself, so
 * closing is left to the close callback.
 */
package com.duowan.mcbox.mconlinefloat.ui.gameView.warvocation;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.duowan.mcbox.mconlinefloat.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The end of a war of vocations: the players by kills; share it (a picture of the game) or close.
 */
class WarVResultDialog extends Dialog {

    WarVResultDialog(Context context, Runnable close, Runnable share) {
        super(context);
        View view = LayoutInflater.from(context).inflate(R.layout.warv_result_dialog, null);
        // Sorting a copy leaves the order of the shared player list untouched.
        List<WarVPlayerData> ranked = new ArrayList<>(WarVGameData.players);
        // b minus a puts the highest kills first: players with 5, 2 and 7 kills come out as 7, 5,
        // 2. Collections.sort is stable, so ties keep their list order.
        Collections.sort(ranked, (a, b) -> b.killCount - a.killCount);
        List<String> rows = new ArrayList<>();
        for (WarVPlayerData p : ranked) {
            rows.add(context.getString(R.string.warv_player_row, p.getNickName(), p.vocationName, p.killCount, p.deadCount));
        }
        ((ListView) view.findViewById(R.id.warv_result_list)).setAdapter(
                new ArrayAdapter<>(context, R.layout.game_choice_item, R.id.choice_name_tv, rows));
        view.findViewById(R.id.warv_share_btn).setOnClickListener(v -> share.run());
        view.findViewById(R.id.warv_close_btn).setOnClickListener(v -> close.run());
        setContentView(view);
    }
}
