/*
 * The last chain step of mini-game room creation. It sets the world, starts hosting through
 * HostGameController, returns the room id when the screen was opened from a chat, and finishes the
 * screen. It needs GameState's current game info, which CreateRoomStep sets on success, so it must
 * follow that step.
 */
package com.duowan.mcbox.mconline.utils.createroom;

import android.app.Activity;
import android.content.Intent;

import com.duowan.groundhog.mctools.archive.WorldItem;
import com.duowan.mcbox.mconline.bean.MaxPlayerBean;
import com.duowan.mcbox.mconline.ui.BaseActivity;
import com.duowan.mconline.core.HostGameController;
import com.duowan.zaltalix.core.chain.ChainStep;
import com.duowan.zaltalix.core.state.GameState;

/**
 * Last step of a mini-game room's creation: hosts the created room's world, as the share screen
 * does for a room of a world (the host's game starts with its overlay), and closes the create
 * screen; a chat that opened the screen gets the new room's id back as the result.
 */
public class LaunchGameStep extends ChainStep {
    private final BaseActivity activity;
    private final WorldItem world;
    private final boolean fromChat;

    /**
     * @param playerLimit the limit chosen on the screen (null for the default one); the room
     *                    already carries it (RoomConfig.maxPlayers)
     */
    public LaunchGameStep(BaseActivity activity, WorldItem world, MaxPlayerBean playerLimit, boolean fromChat) {
        this.activity = activity;
        this.world = world;
        this.fromChat = fromChat;
    }

    @Override
    public void execute() {
        // Set again here, so the hosted world is this step's world whatever GameState held before.
        GameState.world = world;
        HostGameController.getInstance().start();
        if (fromChat) {
            // Needs GameState.getInfo() to be non-null, which holds only after CreateRoomStep's
            // success callback.
            activity.setResult(Activity.RESULT_OK, new Intent().putExtra("gameId", GameState.getInfo().getId()));
        }
        // The screen is finished before next(), so steps after this one run with the activity
        // already finishing.
        activity.finish();
        next();
    }
}
