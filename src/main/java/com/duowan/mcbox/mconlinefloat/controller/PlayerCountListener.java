package com.duowan.mcbox.mconlinefloat.controller;

import com.duowan.mcbox.mconlinefloat.controller.event.PlayerCountEvent;
import com.duowan.zaltalix.core.probe.EventBusHelper;
import com.duowan.zaltalix.dispatch.Dispatcher;
import com.duowan.zaltalix.dispatch.Handler2;

import java.util.concurrent.TimeUnit;

import d.b_2;
import d.h_2;

/**
 * A process-wide dispatcher. Player-list changes are debounced before being reported to the
 * service and posted on the event bus.
 */
public class PlayerCountListener extends Dispatcher {

    private static PlayerCountListener instance = new PlayerCountListener();

    public static PlayerCountListener getInstance() {
        return instance;
    }

    private PlayerCountListener() {
        register(new Handler2("onPlayerListChanged", 1) {
            h_2<? super Integer> subscriber = null;

            private void reportCount(Integer count) {
                IpcBridge.reportEvent(name, String.valueOf(count));

                EventBusHelper.post(new PlayerCountEvent(count));
                com.a.a.b_2.b("playerCount = %d", count);
            }

            @Override
            public void handle(String[] args) {
                // Only the first argument is read, so a call with an empty args array throws.
                int playerCount = org.a.a.b.b.a_2.a(args[0]);

                // the stream is built on the first update; later counts are pushed into it
                if (subscriber == null) {
                    b_2.a(new b_2.b_3<Integer>() {
                        @Override
                        public void call(h_2<? super Integer> param) {
                            subscriber = param;
                        }
                    })
                        .c(100, TimeUnit.MILLISECONDS)
                        .a(count -> reportCount((Integer) count));
                }
                // Relies on the create callback having run synchronously during subscription,
                // which sets subscriber before this call.
                subscriber.a(playerCount);
            }
        });
    }
}
