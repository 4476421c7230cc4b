/*
 * A dialog that lists lords fight roles by name. The caller sets the title through setType and the
 * rows through setRoles. The tapped role is passed to LFRoleMgr.refreshRole, and then the dialog
 * closes.
 */
package com.duowan.mcbox.mconlinefloat.ui.gameView.lordsfight;

import android.content.Context;

import com.duowan.mcbox.mconlinefloat.R;
import com.duowan.mcbox.mconlinefloat.manager.lordsfight.identity.manager.LFRoleMgr;
import com.duowan.mcbox.mconlinefloat.ui.gameView.ChoiceDialog;
import com.duowan.zaltalix.core.retrofit.model.tinygame.lordsfight.LFRole;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The roles of a lords fight to take one of; the one tapped is the player's (LFRoleMgr).
 * The type tells why it shows: 0 at the start of the fight, else to change the role.
 */
public class LFRoleDialog extends ChoiceDialog {

    public LFRoleDialog(Context context) {
        super(context, "", Collections.emptyList());
    }

    public void setType(int type) {
        // Only type 0 picks the start title; every other value, negative ones included, shows the
        // change title.
        setTitleText(getContext().getString(type == 0 ? R.string.lf_pick_role : R.string.lf_change_role));
    }

    /**
     * Calling this again replaces the rows and the pick handler, so the last role list given is
     * the one a tap indexes.
     */
    public void setRoles(List<LFRole> roles) {
        List<String> names = new ArrayList<>();
        // Names are added in list order, so a tapped row position is also the index into roles.
        for (LFRole r : roles) {
            names.add(r.mName);
        }
        setRows(names);
        onPick(position -> {
            LFRoleMgr.getInstance().refreshRole(roles.get(position));
            dismiss();
        });
    }
}
