package com.duowan.zaltalix.core.im;

import io.rong.imkit.RongIM;
import io.rong.imlib.model.UserInfo;

/**
 * A single instance answers user info lookups for the IM library from the friend cache.
 */
final class UserInfoProvider implements RongIM.UserInfoProvider {
    private static final UserInfoProvider instance = new UserInfoProvider();
    private UserInfoProvider() {}
    public static RongIM.UserInfoProvider getInstance() {
        return instance;
    }
    @Override
    public UserInfo getUserInfo(String s) {
        // Always returns a UserInfo, falling back to the user id for users who are not friends.
        return ImConnectCallback.lookupUserInfo(s);
    }
}
