/*
 * Lists the map's corps at the player's level whenever the dialog is shown, and selects the one
 * tapped. Each show() rebuilds two parallel lists, the corps names and the row texts, so row i
 * always selects corps i. A dialog of exactly this class records itself in the static current
 * field, which the kingdom panel opens, and release() clears that field only if it still points
 * here.
 */
package com.duowan.mcbox.mconlinefloat.ui.gameView.sanguo;

import android.content.Context;

import com.duowan.mcbox.mconlinefloat.manager.sanguo.gaming.GamingManager;
import com.duowan.mcbox.mconlinefloat.manager.sanguo.gaming.PlayerSoldier;
import com.duowan.mcbox.mconlinefloat.ui.gameView.ChoiceDialog;
import com.duowan.zaltalix.core.retrofit.model.tinygame.sanguo.TKCorps;

import java.util.ArrayList;
import java.util.List;

/** The choice of a soldier: the map's corps, each at the player's level of it. */
class SelectDialog extends ChoiceDialog {

    /** The one the frame holds, which the kingdom panel opens. */
    static SelectDialog current;

    protected final List<String> corps = new ArrayList<>();

    SelectDialog(Context context) {
        super(context, "选择兵种", new ArrayList<>());
        // Subclasses do not replace current.
        if (getClass() == SelectDialog.class) {
            current = this;
        }
        onPick(i -> {
            dismiss();
            // Dismisses before pick(), which subclasses may override to change what a tap does.
            pick(corps.get(i));
        });
    }

    void pick(String name) {
        GamingManager.getInstance().selectSoldier(name);
    }

    @Override
    public void show() {
        // Rebuilt on every show, so the levels are current; with no kingdom or no soldier the list
        // is empty.
        corps.clear();
        List<String> rows = new ArrayList<>();
        PlayerSoldier mine = GamingManager.getInstance().getMySoldier();
        if (GamingManager.getInstance().getKingdom() != null && mine != null) {
            for (TKCorps c : GamingManager.getInstance().getKingdom().mCorpses) {
                PlayerSoldier.SoldierLevelInfo level = mine.soliderLevels.get(c.mName);
                corps.add(c.mName);
                // A corps with no level info shows as Lv1/1; otherwise the row reads like "name
                // Lv2/5".
                rows.add(c.mName + " Lv" + (level == null ? 1 : level.currentLevel) + "/" + (level == null ? 1 : level.maxLevel));
            }
        }
        setRows(rows);
        super.show();
    }

    void release() {
        dismiss();
        if (current == this) {
            current = null;
        }
    }
}
