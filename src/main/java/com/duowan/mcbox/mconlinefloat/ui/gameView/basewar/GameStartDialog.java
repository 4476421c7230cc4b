/*
 * Builds a dialog that lists the two sides when a match starts, one row per side, guard first. The
 * rows come from BaseWarTeamMgr's team info. Each name comes from PlayerManager, and the raw
 * client id is used when the player is not known.
 */
package com.duowan.mcbox.mconlinefloat.ui.gameView.basewar;

import android.content.Context;

import com.duowan.mcbox.mconlinefloat.R;
import com.duowan.mcbox.mconlinefloat.manager.basewar.team.BaseWarTeamInfo;
import com.duowan.mcbox.mconlinefloat.manager.basewar.team.BaseWarTeamMgr;
import com.duowan.mcbox.mconlinefloat.ui.gameView.ChoiceDialog;
import com.duowan.mcbox.mconlinefloat.common.PlayerManager;
import com.duowan.mcbox.serverapi.netgen.bean.GamePlayerInfo;

import java.util.ArrayList;
import java.util.List;

/** The match begins: who is on each side. */
public class GameStartDialog {

    private final ChoiceDialog dialog;

    public GameStartDialog(Context context) {
        List<String> rows = new ArrayList<>();
        BaseWarTeamInfo teams = BaseWarTeamMgr.getInstance().getTeamInfo();
        // The loop is fixed to two rows, in guard then hunting order, whatever the team info
        // holds.
        for (int side : new int[]{BaseWarTeamMgr.GUARD, BaseWarTeamMgr.HUNTING}) {
            List<String> names = new ArrayList<>();
            for (BaseWarTeamInfo.TeamUserInfo u : side == BaseWarTeamMgr.GUARD ? teams.guard : teams.hunting) {
                GamePlayerInfo p = PlayerManager.getInstance().getPlayer(u.clientId);
                // An unknown player falls back to the client id, so every member still has an
                // entry.
                names.add(p == null ? u.clientId : p.nickName);
            }
            // A row reads like "label: p1, p2". A side with no members still gets a row, with
            // nothing after the colon.
            rows.add(context.getString(side == BaseWarTeamMgr.GUARD ? R.string.base_war_guard : R.string.base_war_hunting)
                    + ": " + android.text.TextUtils.join(", ", names));
        }
        dialog = new ChoiceDialog(context, context.getString(R.string.base_war_begin), rows);
        // Closing triggers no game action of its own.
        dialog.onClose(() -> { });
    }

    public void show() {
        dialog.show();
    }
}
