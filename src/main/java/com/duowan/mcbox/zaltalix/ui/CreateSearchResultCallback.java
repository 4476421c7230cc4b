/*
 * Adapts GameJoiner's join result callback to a CreateSearchActivity.getJoinedAction. The boolean
 * success reported by onJoinResult is passed unchanged to finishOnSuccess, so the wrapped action
 * decides what true or false leads to.
 */
package com.duowan.mcbox.zaltalix.ui;

import com.duowan.mcbox.mconline.support.GameJoiner;

final class CreateSearchResultCallback implements GameJoiner.JoinResultCallback {

    private final CreateSearchActivity.getJoinedAction callback;

    private CreateSearchResultCallback(CreateSearchActivity.getJoinedAction callback) {
        this.callback = callback;
    }

    public static GameJoiner.JoinResultCallback create(CreateSearchActivity.getJoinedAction callback) {
        return new CreateSearchResultCallback(callback);
    }

    @Override
    public void onJoinResult(boolean success) {
        callback.finishOnSuccess(success);
    }
}
