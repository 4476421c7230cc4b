/*
 * Process-wide Dispatcher whose constructor registers an "onPlayerListChanged" handler.
 * FloatPanelController adds game enter/leave handlers to the same instance. Player counts are
 * debounced and then reported to the service and the EventBus.
 */
package com.duowan.mcbox.mconlinefloat.controller;

import com.duowan.mcbox.mconlinefloat.controller.event.PlayerCountEvent;
import com.duowan.zaltalix.core.probe.EventBusHelper;
import com.duowan.zaltalix.dispatch.Dispatcher;
import com.duowan.zaltalix.dispatch.Handler2;

import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.Subscriber;

public class PlayerCountListener extends Dispatcher {

    private static PlayerCountListener instance = new PlayerCountListener();

    public static PlayerCountListener getInstance() {
        return instance;
    }

    private PlayerCountListener() {
        register(new Handler2("onPlayerListChanged", 1) {
            Subscriber<? super Integer> subscriber = null;

            private void reportCount(Integer count) {
                IpcBridge.reportEvent(name, String.valueOf(count));

                EventBusHelper.post(new PlayerCountEvent(count));
                com.a.a.b_2.b("playerCount = %d", count);
            }

            @Override
            public void handle(String[] args) {
                // NumberUtils.toInt returns 0 for null or non-numeric text, while an empty args
                // array throws.
                int playerCount = org.apache.commons.lang3.math.NumberUtils.toInt(args[0]);

                // the stream is built on the first update; later counts are pushed into it
                if (subscriber == null) {
                    // In RxJava 1, create's OnSubscribe runs synchronously inside subscribe(), so
                    // subscriber is set before onNext below. debounce waits out 100 ms of quiet:
                    // counts 3, 4 and 5 sent within that window report only 5. The report runs on
                    // RxJava's computation scheduler.
                    Observable.create(new Observable.OnSubscribe<Integer>() {
                        @Override
                        public void call(Subscriber<? super Integer> param) {
                            subscriber = param;
                        }
                    })
                        .debounce(100, TimeUnit.MILLISECONDS)
                        .subscribe(count -> reportCount((Integer) count));
                }
                subscriber.onNext(playerCount);
            }
        });
    }
}
