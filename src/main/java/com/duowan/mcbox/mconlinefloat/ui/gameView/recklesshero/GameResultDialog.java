/*
 * Starts as an empty result dialog and fills its rows from each rank event posted to the app's
 * EventBus. A later rank event replaces the rows shown.
 */
package com.duowan.mcbox.mconlinefloat.ui.gameView.recklesshero;

import android.content.Context;

import com.duowan.mcbox.mconlinefloat.R;
import com.duowan.mcbox.mconlinefloat.manager.base.EventBus;
import com.duowan.mcbox.mconlinefloat.manager.recklesshero.gaming.RecklessPlayerRankInfo;
import com.duowan.mcbox.mconlinefloat.ui.gameView.ChoiceDialog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The places of a race that is over, as the host ranked them.
 */
public class GameResultDialog extends ChoiceDialog {

    public GameResultDialog(Context context) {
        super(context, context.getString(R.string.reckless_result_title), Collections.emptyList());
        onClose(() -> { });
        // The subscription is made in the constructor, so only rank events posted after the dialog
        // is built fill it; stream errors are only printed.
        EventBus.getInstance().toObservable(RecklessPlayerRankInfo.class).subscribe(ranks -> {
            List<String> rows = new ArrayList<>();
            for (int i = 0; i < ranks.data.size(); i++) {
                RecklessPlayerRankInfo.DataBean p = ranks.data.get(i);
                // Places start at 1 in list order. The elapsed time is divided by 1000 with
                // integer division, so 61500 shows as 61.
                rows.add(context.getString(R.string.reckless_goal, i + 1, p.nickName, p.elapsedTime / 1000));
            }
            setRows(rows);
        }, Throwable::printStackTrace);
    }
}
