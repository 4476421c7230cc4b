/*
 * Shows row 2: the local player's side, the gold and the number of goods bought. The text is
 * redrawn on every gold emission.
 */
package com.duowan.mcbox.mconlinefloat.ui.gameView.basewar;

import android.content.Context;

import com.duowan.mcbox.mconlinefloat.R;
import com.duowan.mcbox.mconlinefloat.common.GameContext;
import com.duowan.mcbox.mconlinefloat.manager.basewar.gaming.PlayerShopManager;
import com.duowan.mcbox.mconlinefloat.manager.basewar.team.BaseWarTeamMgr;
import com.duowan.mcbox.mconlinefloat.manager.strengthenstore.StrengthenStoreManager;

/** The local player's side, gold and goods bought in the match. */
public class ResourceView extends BaseWarView {

    public ResourceView(Context context) {
        super(context, 2);
    }

    public void show() {
        subscriptions.add(StrengthenStoreManager.getInstance().observeGold().subscribe(gold -> {
            // The team is read again on each emission, so a later side change shows at the next
            // gold update. Any team other than hunting, including an unknown one, shows as guard.
            int team = BaseWarTeamMgr.getInstance().getTeam(GameContext.selfClientId);
            text.setText(context.getString(R.string.base_war_resource,
                    context.getString(team == BaseWarTeamMgr.HUNTING ? R.string.base_war_hunting : R.string.base_war_guard), gold,
                    PlayerShopManager.getInstance().getItems().size() + PlayerShopManager.getInstance().getWeaponEnchants().size()));
        }));
        showWindow();
    }
}
