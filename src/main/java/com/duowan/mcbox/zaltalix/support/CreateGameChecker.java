/*
 * Lets the create screen open only when the player has at least one world. True lets the caller go
 * on; false means a tip has already been shown.
 */
package com.duowan.mcbox.zaltalix.support;

import android.content.Context;

import com.duowan.mcbox.mconline.support.GameJoiner;
import com.duowan.mcbox.zaltalix.R;
import com.duowan.zaltalix.world.WorldLoader;

/**
 * The check before the create screen opens: a room is hosted from one of the player's worlds, so
 * there must be at least one; otherwise a tip says so and the screen stays closed.
 */
public class CreateGameChecker {

    public static boolean check(Context context) {
        if (WorldLoader.getWorldItems(context).isEmpty()) {
            GameJoiner.showTip(context, R.string.no_map_tip);
            return false;
        }
        return true;
    }
}
