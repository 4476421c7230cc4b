/*
 * Lists the room's other players as skill targets and passes the tapped player's client id to the
 * listener. The list is taken once, when the dialog is built, so players who join later are not
 * offered.
 */
package com.duowan.mcbox.mconlinefloat.ui.gameView.lordsfight;

import android.content.Context;

import com.duowan.mcbox.mconlinefloat.R;
import com.duowan.mcbox.mconlinefloat.common.GameContext;
import com.duowan.mcbox.mconlinefloat.common.PlayerManager;
import com.duowan.mcbox.mconlinefloat.ui.gameView.ChoiceDialog;
import com.duowan.mcbox.serverapi.netgen.bean.GamePlayerInfo;

import java.util.ArrayList;
import java.util.List;

import rx.functions.Action1;

/**
 * The other players of the room, to aim a skill at one; the one tapped is given by client id.
 */
public class TargetSelectDialog {

    private final ChoiceDialog dialog;
    /**
     * This list runs parallel to the names given to the dialog: the same players in the same
     * order, so a tapped position indexes both.
     */
    private final List<GamePlayerInfo> targets = new ArrayList<>();
    private Action1<String> listener;

    public TargetSelectDialog(Context context) {
        List<String> names = new ArrayList<>();
        for (GamePlayerInfo p : PlayerManager.getInstance().getPlayers()) {
            // The local player is left out by comparing against GameContext.clientId.
            if (!p.clientId.equals(GameContext.clientId)) {
                targets.add(p);
                names.add(p.nickName);
            }
        }
        dialog = new ChoiceDialog(context, context.getString(R.string.lf_pick_target), names);
        // The dialog closes before the listener runs; if no listener is set, the pick only closes
        // it.
        dialog.onPick(position -> {
            dialog.dismiss();
            if (listener != null) {
                listener.call(targets.get(position).clientId);
            }
        });
    }

    public void setOnSelectListener(Action1<String> listener) {
        this.listener = listener;
    }

    public void show() {
        dialog.show();
    }
}
