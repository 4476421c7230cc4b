/*
 * Builds the end-of-match dialog. The title names the winning side and both kill totals, and there
 * is one row per player, guard side first. All values are read from BaseWarGamingMgr and
 * BaseWarTeamMgr once, at construction, so the dialog does not change afterwards.
 */
package com.duowan.mcbox.mconlinefloat.ui.gameView.basewar;

import android.content.Context;

import com.duowan.mcbox.mconlinefloat.R;
import com.duowan.mcbox.mconlinefloat.manager.basewar.gaming.BaseWarGamingMgr;
import com.duowan.mcbox.mconlinefloat.manager.basewar.team.BaseWarTeamInfo;
import com.duowan.mcbox.mconlinefloat.manager.basewar.team.BaseWarTeamMgr;
import com.duowan.mcbox.mconlinefloat.ui.gameView.ChoiceDialog;
import com.duowan.mcbox.mconlinefloat.common.PlayerManager;
import com.duowan.mcbox.serverapi.netgen.bean.GamePlayerInfo;

import java.util.ArrayList;
import java.util.List;

/** The end of a base war match: the winning side, and each player's side, kills and deaths. */
public class ResultDialog {

    private final ChoiceDialog dialog;

    public ResultDialog(Context context) {
        BaseWarGamingMgr mgr = BaseWarGamingMgr.getInstance();
        // Any winner other than hunting is shown as guard.
        String title = context.getString(R.string.base_war_result_title, context.getString(
                mgr.getWinnerTeam() == BaseWarTeamMgr.HUNTING ? R.string.base_war_hunting : R.string.base_war_guard),
                mgr.getGuardKills(), mgr.getHuntingKills());
        List<String> rows = new ArrayList<>();
        BaseWarTeamInfo teams = BaseWarTeamMgr.getInstance().getTeamInfo();
        for (int side : new int[]{BaseWarTeamMgr.GUARD, BaseWarTeamMgr.HUNTING}) {
            // Players are listed in team-info order within each side; no sort is applied.
            for (BaseWarTeamInfo.TeamUserInfo u : side == BaseWarTeamMgr.GUARD ? teams.guard : teams.hunting) {
                GamePlayerInfo p = PlayerManager.getInstance().getPlayer(u.clientId);
                // The two values k[0] and k[1] fill the last two places of the row, after the name
                // and the side label.
                int[] k = mgr.getKills(u.clientId);
                // Unknown players fall back to their client id, as in the start dialog.
                rows.add(context.getString(R.string.base_war_result_row, p == null ? u.clientId : p.nickName,
                        context.getString(side == BaseWarTeamMgr.GUARD ? R.string.base_war_guard : R.string.base_war_hunting), k[0], k[1]));
            }
        }
        dialog = new ChoiceDialog(context, title, rows);
        // Closing triggers no game action of its own.
        dialog.onClose(() -> { });
    }

    public void show() {
        dialog.show();
    }
}
