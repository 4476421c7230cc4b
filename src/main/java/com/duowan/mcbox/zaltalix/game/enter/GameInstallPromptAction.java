/*
 * Listener that holds the context of the install prompt; on the OK event it calls
 * GameInstallCheckStep.onInstallConfirmed, which starts DownloadGameActivity from that context.
 */
package com.duowan.mcbox.zaltalix.game.enter;

import android.content.Context;

import com.duowan.mcbox.mconline.listener.Listener;

final class GameInstallPromptAction implements Listener {
    private final Context context;

    private GameInstallPromptAction(Context context){
        this.context = context;
    }

    @Override
    public void onEvent() {
        GameInstallCheckStep.onInstallConfirmed(context);
    }

    public static Listener of(Context context){
        return new GameInstallPromptAction(context);
    }
}
