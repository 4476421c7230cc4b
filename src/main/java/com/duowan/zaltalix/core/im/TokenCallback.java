package com.duowan.zaltalix.core.im;

import com.duowan.zaltalix.core.retrofit.model.IMTokenInfo;

/**
 * Receives the new-token response and passes it on to ImManager.
 */
final class TokenCallback implements rx.functions.Action1 {
    private static final TokenCallback instance = new TokenCallback();
    private TokenCallback() {}
    public static rx.functions.Action1 getInstance() {
        return instance;
    }

    @Override
    public void call(Object o) {
        // This cast fails if the call does not deliver an IMTokenInfo.
        IMTokenInfo imTokenInfo = (IMTokenInfo) o;
        ImManager.handleToken(imTokenInfo);
    }
}
