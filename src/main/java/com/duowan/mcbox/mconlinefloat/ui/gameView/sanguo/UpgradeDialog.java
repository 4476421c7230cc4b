/*
 * A soldier-upgrade dialog that passes the picked corps name to GamingManager. It keeps itself in
 * a static reference until it is released.
 */
package com.duowan.mcbox.mconlinefloat.ui.gameView.sanguo;

import android.content.Context;

import com.duowan.mcbox.mconlinefloat.manager.sanguo.gaming.GamingManager;

/** The upgrade of a soldier: the corps at the player's levels; the one tapped goes a level up. */
class UpgradeDialog extends SelectDialog {

    /**
     * Holds the last dialog constructed. release clears it only if it still points to that dialog,
     * so an older dialog's release leaves a newer one in place.
     */
    static UpgradeDialog currentUpgrade;

    UpgradeDialog(Context context) {
        super(context);
        currentUpgrade = this;
        setTitleText("强化兵种");
    }

    @Override
    void pick(String name) {
        GamingManager.getInstance().upgradeSoldier(name);
    }

    @Override
    void release() {
        dismiss();
        if (currentUpgrade == this) {
            currentUpgrade = null;
        }
    }
}
