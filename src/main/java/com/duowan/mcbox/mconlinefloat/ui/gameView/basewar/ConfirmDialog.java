/*
 * Asks the player whether to take a found match. Tapping a row records the chosen side with
 * BaseWarTeamMgr and then runs the optional listener. Closing the dialog instead sends a refusal
 * for the room. The dialog is registered with FrameManager when it is built, so a reset can
 * dismiss it before it is ever shown.
 */
package com.duowan.mcbox.mconlinefloat.ui.gameView.basewar;

import android.content.Context;

import com.duowan.mcbox.mconlinefloat.R;
import com.duowan.mcbox.mconlinefloat.common.GameApi;
import com.duowan.mcbox.mconlinefloat.common.GameContext;
import com.duowan.mcbox.mconlinefloat.common.PlayerManager;
import com.duowan.mcbox.mconlinefloat.manager.basewar.team.BaseWarTeamMgr;
import com.duowan.mcbox.mconlinefloat.ui.gameView.ChoiceDialog;

import java.util.Arrays;

/**
 * A match was found: the player takes it with his side (guard or hunting), and the listener runs;
 * or he leaves it, which ends the match for the room.
 */
public class ConfirmDialog {

    public interface Listener {
        void onConfirm();
    }

    private final ChoiceDialog dialog;
    private Listener listener;

    public ConfirmDialog(Context context) {
        dialog = new ChoiceDialog(context, context.getString(R.string.base_war_match_found),
                Arrays.asList(context.getString(R.string.base_war_guard), context.getString(R.string.base_war_hunting)));
        // With cancel turned off, the dialog ends through a pick or the close action. The back key
        // cannot dismiss it silently without either one running.
        dialog.setCancelable(false);
        // The dialog is dismissed before the side is recorded. Any position other than 0 counts as
        // hunting. The listener is read when the pick happens, so setListener may be called any
        // time before then.
        dialog.onPick(position -> {
            dialog.dismiss();
            BaseWarTeamMgr.getInstance().select(position == 0 ? BaseWarTeamMgr.GUARD : BaseWarTeamMgr.HUNTING);
            if (listener != null) {
                listener.onConfirm();
            }
        });
        // The refusal carries the current room id and this player's id, both read when the dialog
        // closes.
        dialog.onClose(() -> GameApi.getInstance().sendAction(GameContext.getRoomId(), GameApi.REFUSE,
                PlayerManager.getInstance().getPlayerId()));
        FrameManager.add(dialog);
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public void show() {
        dialog.show();
    }
}
