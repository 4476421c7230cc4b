package com.duowan.zaltalix.core.im;

import android.util.Log;

import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.UserInfo;

/**
 * Handles the connect result: a bad token leads to a token refresh, success installs the provider
 * and listeners.
 */
final class ImConnectCallback extends RongIMClient.ConnectCallback {
    static UserInfo lookupUserInfo(String userId) {
        return ImManager.buildUserInfo(userId);
    }

    @Override
    public void onTokenIncorrect() {
        Log.d("TAG", "=====> onTokenIncorrect");
        // The refresh leads to another connect, so a token that keeps being rejected repeats the
        // cycle.
        ImManager.refreshImToken();
    }

    @Override
    public void onSuccess(String s) {
        Log.d("TAG", "=====> onSuccess:" + s);
        // User info comes from the friend cache; true asks the library to cache the result.
        RongIM.setUserInfoProvider(UserInfoProvider.getInstance(), true);
        ImManager.registerListeners();
    }

    @Override
    public void onError(RongIMClient.ErrorCode errorCode) {
        // Other connection errors are only logged, with no retry.
        Log.d("TAG", "=====> onError:" + errorCode);
    }
}
