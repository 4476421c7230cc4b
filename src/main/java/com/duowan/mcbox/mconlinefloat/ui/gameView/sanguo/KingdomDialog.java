/*
 * Shows the local player's soldier for a round, with its skills listed, in a dialog. The caller
 * must call setKingdom() before setSoldier(), which looks the soldier up in that kingdom. The
 * upgrade and change buttons open dialogs held in static fields, and the close button runs the
 * caller's close listener. A tap on a skill asks the gaming manager to cast it, and a refusal
 * shows a cooldown tip.
 */
package com.duowan.mcbox.mconlinefloat.ui.gameView.sanguo;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.duowan.mcbox.mconlinefloat.R;
import com.duowan.mcbox.mconlinefloat.manager.sanguo.gaming.GamingManager;
import com.duowan.zaltalix.core.retrofit.model.tinygame.sanguo.TKSoldier;
import com.duowan.zaltalix.core.retrofit.model.tinygame.sanguo.ThreeKingdom;

import java.util.ArrayList;
import java.util.List;

/**
 * The local player's soldier in a round: its name and level, its skills to cast, and the ways to
 * upgrade it or take another soldier.
 */
class KingdomDialog extends Dialog {

    private final View view;
    private Runnable onClose;
    private ThreeKingdom kingdom;

    KingdomDialog(Context context) {
        super(context);
        view = LayoutInflater.from(context).inflate(R.layout.sanguo_kingdom_dialog, null);
        view.findViewById(R.id.upgrade_btn).setOnClickListener(v -> {
            // The upgrade and select dialogs are held in static fields elsewhere; while they are
            // null these buttons do nothing.
            if (UpgradeDialog.currentUpgrade != null) {
                UpgradeDialog.currentUpgrade.show();
            }
        });
        view.findViewById(R.id.change_btn).setOnClickListener(v -> {
            if (SelectDialog.current != null) {
                SelectDialog.current.show();
            }
        });
        view.findViewById(R.id.close_btn).setOnClickListener(v -> {
            // Dismisses first, then runs the listener, so the listener sees the dialog already
            // closed.
            dismiss();
            if (onClose != null) {
                onClose.run();
            }
        });
        setContentView(view);
    }

    void setOnCloseListener(Runnable onClose) {
        this.onClose = onClose;
    }

    void open() {
        show();
    }

    void release() {
        dismiss();
    }

    void setKingdom(ThreeKingdom kingdom) {
        this.kingdom = kingdom;
    }

    /** The soldier shown, with its skills; a tap casts one. */
    void setSoldier(int level, String soldierName) {
        ((TextView) view.findViewById(R.id.soldier_tv)).setText(soldierName + " Lv" + level);
        // Blocks the calling thread until the lookup emits or completes; with no match,
        // firstOrDefault(null) yields null. This throws if kingdom has not been set yet.
        TKSoldier soldier = kingdom.getSoldier(soldierName, level).firstOrDefault(null).toBlocking().first();
        // A missing soldier or skill list gives an empty list instead of null, so the adapter and
        // click handler always have a list.
        List<String> skills = soldier == null || soldier.mSkills == null ? new ArrayList<>() : soldier.mSkills;
        ListView list = (ListView) view.findViewById(R.id.skill_list);
        list.setAdapter(new ArrayAdapter<>(getContext(), R.layout.game_choice_item, R.id.choice_name_tv, skills));
        list.setOnItemClickListener((parent, v, position, id) -> {
            // castSkill() returning false (for example, while the skill is cooling down) shows the
            // sg_skill_cooling text as a tip.
            if (!GamingManager.getInstance().castSkill(skills.get(position))) {
                TipHelper.show(getContext(), getContext().getString(R.string.sg_skill_cooling));
            }
        });
    }
}
