/*
 * Runs the pre-game ready countdown and then moves the game into the gaming state. On the host,
 * startCountdown emits once a second and posts a TimerMsg with the remaining seconds through the
 * project EventBus. onEventMainThread relays each value into remainingSecondsSubject for
 * subscribers. When the countdown completes, AssassinGameState is set to "gaming"; if
 * cancelCountdown stops it earlier, the state is left unchanged.
 */
package com.duowan.mcbox.mconlinefloat.manager.assassin;

import com.duowan.mcbox.mconlinefloat.common.GameContext;
import com.duowan.mcbox.mconlinefloat.manager.base.EventBus;
import com.duowan.zaltalix.core.probe.EventBusHelper;

import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import proguard.annotation.Keep;
import proguard.annotation.KeepClassMembers;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action0;
import rx.functions.Action1;
import rx.subjects.PublishSubject;

public class AssassinReadyTimer {
    private static AssassinReadyTimer instance = new AssassinReadyTimer();

    /**
     * Subscribers see only values emitted after they subscribe; the last value is not replayed.
     */
    private PublishSubject<Integer> remainingSecondsSubject = PublishSubject.create();
    private Subscription countdownSubscription;

    public static AssassinReadyTimer getInstance(){
        return instance;
    }

    public PublishSubject<Integer> getRemainingSecondsObservable(){
        return remainingSecondsSubject;
    }

    public void register(){
        EventBusHelper.register(this);
        EventBus.getInstance().register(this,TimerMsg.class);
    }

    public void unregister(){
        EventBus.getInstance().unregister(this, TimerMsg.class);
        EventBusHelper.unregister(this);
    }

    public void startCountdown(final int seconds){
        // Only the host drives the countdown. Other devices just relay the TimerMsg events they
        // receive.
        if(!GameContext.isHost()) return;
        // interval(0, 1s) emits 0 at once, so take(seconds + 1) yields seconds + 1 ticks. For
        // example, 5 posts 5,4,3,2,1,0 and completes about 5 seconds after the start.
        countdownSubscription = Observable.interval(0,1, TimeUnit.SECONDS)
                .take(seconds + 1).observeOn(AndroidSchedulers.mainThread())
                .doOnCompleted(new Action0() {
                    @Override
                    public void call() {
                        //准备结束
                        AssassinGameState.getInstance().setState("gaming");
                    }
                })
                .subscribe(new Action1<Long>() {
                               @Override
                               public void call(Long aLong) {
                                   EventBus.getInstance().post(new TimerMsg(
                                           (int) (seconds - aLong)));
                               }
                           }
                );
    }

    public void cancelCountdown(){
        // Does nothing when no countdown was started or it has already completed.
        if(countdownSubscription != null && !countdownSubscription.isUnsubscribed()){
            countdownSubscription.unsubscribe();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(TimerMsg timerMsg){
        remainingSecondsSubject.onNext(timerMsg.timer);
    }

    @Keep
    @KeepClassMembers
    static class TimerMsg{
        int timer;

        TimerMsg(int timer) {
            this.timer = timer;
        }
    }
}
