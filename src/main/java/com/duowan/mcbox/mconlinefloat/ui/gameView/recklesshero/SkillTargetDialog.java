/*
 * Offers every player except the local one as the target of a skill. The constructor builds two
 * parallel lists, the players and their nicknames, and hands the names to the dialog as rows. A
 * tap on row i casts the skill on the player at index i, closes the dialog, and reports 1 to the
 * result listener if one is set.
 */
package com.duowan.mcbox.mconlinefloat.ui.gameView.recklesshero;

import android.content.Context;

import com.duowan.mcbox.mconlinefloat.R;
import com.duowan.mcbox.mconlinefloat.common.GameContext;
import com.duowan.mcbox.mconlinefloat.common.PlayerManager;
import com.duowan.mcbox.mconlinefloat.manager.recklesshero.gaming.RDevelopmentGameIntf;
import com.duowan.mcbox.mconlinefloat.ui.gameView.ChoiceDialog;
import com.duowan.mcbox.serverapi.netgen.bean.GamePlayerInfo;

import java.util.ArrayList;
import java.util.List;

import rx.functions.Action1;

/**
 * The other players to cast a skill on; the skill goes to the one tapped, and the result listener
 * hears phase 1 (cast).
 */
public class SkillTargetDialog extends ChoiceDialog {

    private Action1<Integer> resultListener;

    public SkillTargetDialog(Context context, String skillName) {
        super(context, context.getString(R.string.lf_pick_target), new ArrayList<>());
        List<GamePlayerInfo> targets = new ArrayList<>();
        List<String> names = new ArrayList<>();
        // The targets are fixed when the dialog is built, so players who join while it is open are
        // not listed.
        for (GamePlayerInfo p : PlayerManager.getInstance().getPlayers()) {
            // The local player is left out by comparing client ids; targets and names are filled
            // together, so an index into one always matches the other.
            if (!p.clientId.equals(GameContext.localPlayer)) {
                targets.add(p);
                names.add(p.nickName);
            }
        }
        setRows(names);
        onPick(position -> {
            // The cast is sent before the dialog closes and before the listener is called.
            RDevelopmentGameIntf.getInstance().castSkill(skillName, targets.get(position).clientId);
            dismiss();
            if (resultListener != null) {
                resultListener.call(1);
            }
        });
    }

    public void setResultListener(Action1<Integer> listener) {
        this.resultListener = listener;
    }
}
