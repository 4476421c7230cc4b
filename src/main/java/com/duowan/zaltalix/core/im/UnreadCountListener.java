package com.duowan.zaltalix.core.im;

import com.a.a.b_2;
import com.duowan.zaltalix.core.probe.EventBusHelper;

import io.rong.imkit.RongIM;

/**
 * Forwards the IM library's unread count to the event bus without changing it.
 */
public class UnreadCountListener implements RongIM.OnReceiveUnreadCountChangedListener {
    @Override
    public void onMessageIncreased(int i) {
        b_2.a("====> MyReceiveUnreadListener unread number: %d", i);
        EventBusHelper.post(new UnreadEvent(i));
    }

    public static class UnreadEvent {
        private int count = 0;

        UnreadEvent(int count) {
            this.count = count;
        }
    }
}
