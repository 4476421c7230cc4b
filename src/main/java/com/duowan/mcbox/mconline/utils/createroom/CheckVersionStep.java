/*
 * A chain step that checks the running game version before a room is created. For a 0.14 beta it
 * shows a dialog that cannot be dismissed by other means; only its OK button advances the chain.
 * Any other version, or an unknown one, advances at once. The step never stops the chain.
 */
package com.duowan.mcbox.mconline.utils.createroom;

import com.duowan.mcbox.mconline.R;
import com.duowan.mcbox.mconline.ui.BaseActivity;
import com.duowan.mcbox.mconline.ui.popup.MessageDialog;
import com.duowan.zaltalix.core.chain.ChainStep;
import com.duowan.zaltalix.core.probe.LaunchHelper;
import com.mojang.util.LauncherMcVersion;

/**
 * Warns, as the create screen of worlds does, that a beta of game version 0.14 hosts rooms that
 * other versions may not join; the room is created once the warning is read.
 */
public class CheckVersionStep extends ChainStep {
    private final BaseActivity activity;

    public CheckVersionStep(BaseActivity activity) {
        this.activity = activity;
    }

    @Override
    public void execute() {
        LauncherMcVersion version = LaunchHelper.getMcVersion();
        // A null version (game version not known) skips the warning.
        if (version != null && version.getMinor() == 14 && version.getBeta() != 0) {
            MessageDialog dialog = new MessageDialog(activity);
            // The dialog cannot be dismissed with back or an outside tap, so OK is the only way
            // out, and the chain always continues.
            dialog.setCancelable(false);
            dialog.setMode(1)
                    .setTitle(activity.getString(R.string.tip))
                    .setMsg(activity.getString(R.string.create_game_ver_illegal_tip1))
                    .setOkText(activity.getString(R.string.i_konw_text))
                    .setOkListener(this::next)
                    .show();
        } else {
            next();
        }
    }
}
