package com.duowan.zaltalix.core.im;

import com.duowan.zaltalix.core.probe.EventBusHelper;

import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Message;

/**
 * Counts every incoming message as unread and announces it on the event bus.
 */
public class ReceiveMessageListener implements RongIMClient.OnReceiveMessageListener {
    @Override
    public boolean onReceived(Message message, int i) {
        UnreadMessageManager.getInstance().recordIncoming(message);
        EventBusHelper.post(new ReceiveEvent(true));
        // Returning false leaves the message to the IM library's default handling.
        return false;
    }

    public static class ReceiveEvent{
        private boolean fromSelf=false;

        public ReceiveEvent(boolean fromSelf) {
            this.fromSelf = fromSelf;
        }
    }

}
