/*
 * Adapts the dialog cancel callback to a RoomJoinStep: when the dialog it is registered on is
 * cancelled, onJoinCancelled cancels that step's chain.
 */
package com.duowan.mcbox.zaltalix.game.enter;

import android.content.DialogInterface;

final class JoinCancelListener implements DialogInterface.OnCancelListener{
    private final RoomJoinStep joinStep;

    private JoinCancelListener(RoomJoinStep joinStep){
        this.joinStep = joinStep;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        this.joinStep.onJoinCancelled(dialog);
    }


    public static DialogInterface.OnCancelListener of(RoomJoinStep joinStep){
        return new JoinCancelListener(joinStep);
    }
}
