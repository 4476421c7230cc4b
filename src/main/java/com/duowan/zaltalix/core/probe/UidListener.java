/*
 * Single shared OnStatisListener given to Hiido at startup. It answers each uid query by asking
 * StatReporter, so a changed login is picked up.
 */
package com.duowan.zaltalix.core.probe;

import com.yy.hiidostatis.api.OnStatisListener;

final class UidListener implements OnStatisListener {
    private static final UidListener INSTANCE = new UidListener();

    private UidListener() {
    }

    public static OnStatisListener getInstance() {
        return INSTANCE;
    }

    @Override
    public long getCurrentUid() {
        return StatReporter.getCurrentUid();
    }
}
