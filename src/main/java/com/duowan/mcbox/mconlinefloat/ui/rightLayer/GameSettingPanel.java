/*
 * Wraps a NormalPlayerSettingPage as its view. refreshState enables or disables the whole page
 * depending on whether FloatConfig reports the player in the game world.
 */
package com.duowan.mcbox.mconlinefloat.ui.rightLayer;

import android.content.Context;
import android.view.View;

import com.duowan.mcbox.mconlinefloat.common.FloatConfig;

/**
 * The game settings page of the panel (the player's settings, NormalPlayerSettingPage); its
 * switches work only while the player is in the game world.
 */
public class GameSettingPanel {

    public final View view;

    public GameSettingPanel(Context context) {
        view = new NormalPlayerSettingPage(context);
    }

    public void show() {
        view.setVisibility(View.VISIBLE);
    }

    public void refreshState() {
        setEnabled(view, FloatConfig.isInGame());
    }

    /**
     * Walks the view tree depth-first so that every nested control gets the same enabled state as
     * the page.
     */
    private static void setEnabled(View v, boolean enabled) {
        v.setEnabled(enabled);
        if (v instanceof android.view.ViewGroup) {
            android.view.ViewGroup g = (android.view.ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                setEnabled(g.getChildAt(i), enabled);
            }
        }
    }
}
