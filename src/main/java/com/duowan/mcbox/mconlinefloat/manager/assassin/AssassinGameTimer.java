/*
 * Runs the host-side game countdown and announces when it ends. startTimer ticks once a second on
 * an RxJava interval, on the host only. When the interval completes, doOnCompleted calls
 * notifyFinished, which emits true on finishedSubject for anyone subscribed through
 * getFinishedSubject. GameTimer events that arrive are relayed into elapsedSeconds. cancelTimer or
 * unregister stops a running countdown before completion, and then finishedSubject does not fire.
 */
package com.duowan.mcbox.mconlinefloat.manager.assassin;

import android.support.annotation.Keep;

import com.duowan.mcbox.mconlinefloat.common.GameContext;
import com.duowan.mcbox.mconlinefloat.manager.base.EventBus;
import com.duowan.zaltalix.core.probe.EventBusHelper;

import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import proguard.annotation.KeepClassMembers;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action0;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.subjects.PublishSubject;

public class AssassinGameTimer {
    /**
     * Receives the value of each GameTimer event passed to onEventMainThread.
     */
    private PublishSubject<Long> elapsedSeconds = PublishSubject.create();
    /**
     * Subscribers only see emissions made after they subscribe, so subscribe before the countdown
     * can complete.
     */
    private PublishSubject<Boolean> finishedSubject = PublishSubject.create();
    private Subscription timerSubscription;

    private static AssassinGameTimer instance = new AssassinGameTimer();

    public static AssassinGameTimer getInstance(){
        return instance;
    }

    public PublishSubject<Boolean> getFinishedSubject() {
        return finishedSubject;
    }

    public void register(){
        EventBusHelper.register(this);
        EventBus.getInstance().register(this,GameTimer.class);
    }

    // Counts down from the given seconds; the finished subject fires once the countdown completes.
    public void startTimer(long seconds){
        // Non-host devices never start a countdown, so their finishedSubject never fires from this
        // method.
        if(!GameContext.isHost()) return;
        // take(seconds + 1) is needed because interval(0, ...) emits 0 at once. For seconds = 3 it
        // emits 0,1,2,3, which map to 3,2,1,0, and the stream completes about 3 seconds after the
        // start.
        timerSubscription = Observable.interval(0, 1, TimeUnit.SECONDS)
                .take((int)seconds + 1)
                .map(RemainingSeconds.create(seconds))
                .observeOn(AndroidSchedulers.mainThread())
                .doOnCompleted(TimerSubscriber.create(this))
                .subscribe(new Action1<Long>() {
                    @Override
                    public void call(Long elapsedSeconds) {}
                });
    }

    public void cancelTimer(){
        // Does nothing when no countdown was started or it has already completed.
        if(timerSubscription != null && !timerSubscription.isUnsubscribed()){
            timerSubscription.unsubscribe();
        }
    }

    public void unregister(){
        EventBusHelper.unregister(this);
        EventBus.getInstance().unregister(this,GameTimer.class);
        if(timerSubscription != null && !timerSubscription.isUnsubscribed()){
            timerSubscription.unsubscribe();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(GameTimer gameTimer){
        elapsedSeconds.onNext(gameTimer.timer);
    }

    @Keep
    @KeepClassMembers
    static class GameTimer {
        long timer;

        GameTimer(long timer) {
            this.timer = timer;
        }
    }

    private static class RemainingSeconds{

        static Func1<Long, Long> create(final long seconds) {
            return new Func1<Long, Long>() {
                @Override
                public Long call(Long elapsedSeconds) {
                    // Turns elapsed ticks into remaining seconds. For example, seconds = 10 and
                    // tick 4 give 6.
                    return seconds - elapsedSeconds;
                }
            };
        }
    }

    private static class TimerSubscriber{

        /**
         * The returned Action0 runs from doOnCompleted. Because observeOn comes before it in the
         * chain, it runs on the Android main thread.
         */
        static Action0 create(final AssassinGameTimer assassinGameTimer) {
            return new Action0() {
                @Override
                public void call() {
                    assassinGameTimer.notifyFinished();
                }
            };
        }
    }

    void notifyFinished(){
        // Emits true once for each countdown that completes.
        finishedSubject.onNext(true);
    }
}
