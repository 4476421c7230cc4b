/*
 * Builds the step chain that takes the user from a room entry into its game, and holds two small
 * view helpers used around joining. join and the two-argument joinGame both end in the full
 * joinGame, with the start tip shown and a null callback. The chain is built fresh on each call,
 * so a join keeps no state between calls. Steps run in the order they are added, so moving one
 * changes what has been checked before it runs.
 */
package com.duowan.mcbox.mconline.support;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.duowan.mcbox.mconline.R;
import com.duowan.mcbox.mconline.game.enter.ConfirmedGameAction;
import com.duowan.mcbox.mconline.game.enter.JoinRoomAction;
import com.duowan.mcbox.mconline.game.enter.StartGameAction;
import com.duowan.mcbox.mconline.ui.BaseActivity;
import com.duowan.mcbox.mconline.ui.popup.MessageDialog;
import com.duowan.mcbox.serverapi.netgen.GameInfo;
import com.duowan.mcbox.zaltalix.game.enter.CallbackRoomStep;
import com.duowan.mcbox.zaltalix.game.enter.GameInstallCheckStep;
import com.duowan.mcbox.zaltalix.game.enter.LoginCheckStep;
import com.duowan.mcbox.zaltalix.game.enter.PasswordRoomStep;
import com.duowan.mcbox.zaltalix.game.enter.RoomJoinStep;
import com.duowan.mcbox.zaltalix.game.enter.RoomStateCheckStep;
import com.duowan.mcbox.zaltalix.game.enter.WifiCheckStep;
import com.duowan.mconline.core.RoomGameController;
import com.duowan.zaltalix.core.chain.ChainStep;
import com.duowan.zaltalix.core.chain.StepChain;

/**
 * Joins a room: one step chain per join, tied to the activity it starts from, so leaving that
 * screen stops a join that is still running.
 */
public class GameJoiner {

    /**
     * Told true once the room is confirmed and stored as the current game, false when the join is
     * cancelled on the way.
     */
    public interface JoinResultCallback {
        void onResult(boolean success);
    }

    /**
     * Same as joinGame(activity, gameInfo), for callers that use the shorter name.
     */
    public static void join(BaseActivity activity, GameInfo gameInfo) {
        joinGame(activity, gameInfo);
    }

    public static void joinGame(BaseActivity activity, GameInfo gameInfo) {
        // The start tip is shown and the callback is null, so whoever starts the join is not told
        // the result.
        joinGame(activity, gameInfo, true, null);
    }

    /**
     * Local checks come first, cheapest first: login, wifi, game installed, the room as listed
     * (still there, not full), then the password. Then the network ones: the ping to the host, and
     * with the start tip up, the server's word on the room (host online and in game, not kicked,
     * not full, same game version). Only then is the room stored and reported, and its game
     * started. Any step that gives up cancels the chain, which runs the start step (a failed
     * result to the callback); every end, good or bad, runs the end step, which takes the loading
     * tip down.
     *
     * @param showTip false when the caller already shows its own loading tip; the chain then
     *                takes that one down instead of showing the start tip
     */
    public static void joinGame(BaseActivity activity, GameInfo gameInfo, boolean showTip, JoinResultCallback callback) {
        StepChain chain = StepChain.create()
                .add(new LoginCheckStep(activity))
                .add(new WifiCheckStep(activity, gameInfo))
                .add(new GameInstallCheckStep(activity))
                .add(new RoomStateCheckStep(activity, gameInfo))
                .add(new PasswordRoomStep(activity, gameInfo))
                .add(new RoomJoinStep(activity, gameInfo))
                .add(new StartGameAction(activity, gameInfo, showTip))
                .add(new JoinRoomAction(activity, gameInfo))
                .add(new ConfirmedGameAction(activity, gameInfo, callback))
                .add(new RoomStartStep())
                .setStartStep(new CallbackRoomStep(activity, gameInfo, callback))
                .setEndStep(new StartGameAction(activity, gameInfo, false));
        // Registered before the chain starts, so the activity holds it from the first step on.
        activity.addSubscription(chain);
        chain.restart();
    }

    /**
     * A tip with a single confirm button.
     */
    public static void showTip(Context context, int msgResId) {
        new MessageDialog(context).setMode(1)
                .setMsg(context.getString(msgResId))
                .setOkText(context.getString(R.string.confirm_txt))
                .show();
    }

    /**
     * A count badge: shows the number when there is one, hides the view otherwise.
     */
    public static void updateTip(TextView tipText, int count) {
        // Zero or a negative count hides the badge; GONE also frees its place in the layout. For
        // example, 3 shows "3" and 0 hides it.
        if (count > 0) {
            tipText.setText(String.valueOf(count));
            tipText.setVisibility(View.VISIBLE);
        } else {
            tipText.setVisibility(View.GONE);
        }
    }

    /**
     * Last step: starts the joined room's game from the current game that ConfirmedGameAction
     * stored; RoomGameController runs the local server for the host and opens the overlay once any
     * running game has stopped.
     */
    static final class RoomStartStep extends ChainStep {
        @Override
        public void execute() {
            RoomGameController.getInstance().start();
            // next is called as soon as start returns, without waiting for the game, so the chain
            // goes on to its end step.
            next();
        }
    }
}
