package com.duowan.zaltalix.core.chain;

import com.duowan.zaltalix.core.probe.SubscriptionUtil;

import rx.Subscription;

import java.util.ArrayList;
import java.util.Map;
import java.util.TreeMap;

/**
 * Runs steps in sequence; each step calls next() to advance, and every advance is posted to the
 * main thread.
 */
public class StepChain implements Subscription {

    private ArrayList<ChainStep> steps = new ArrayList<>();

    private Map<String, ChainStep> namedSteps = null;

    private ChainStep startStep = null;
    /**
     * -1 means no step has run yet, so the first runNext() lands on index 0.
     */
    private int index = -1;

    private rx.subscriptions.CompositeSubscription subscription = null;

    private ChainStep endStep = null;

    private boolean finished = false;

    private boolean cancelled = false;

    public static StepChain create() {
        return new StepChain();
    }

    void runNamed(String name) {
        jumpTo(name);
    }

    /**
     * Runs the start step and then marks the chain finished, which posts finishChain() and so the
     * end step.
     */
    final void startChain() {
        if (startStep != null)
            startStep.execute();
        notifyFinished();
    }

    /**
     * Cancels the subscriptions before the end step runs, so the end step sees an
     * already-unsubscribed chain.
     */
    final void finishChain() {
        unsubscribe();
        if (endStep != null) {
            endStep.execute();
        }
    }

    final void runNext() {
        // Once the index passes the last step, the chain finishes instead of throwing.
        index++;
        if (index < steps.size())
            steps.get(index).execute();
        else {
            notifyFinished();
        }
    }

    public StepChain add(ChainStep step) {
        // A step must be attached before it runs, because its next() and jumpTo() go through this
        // chain.
        step.attach(this);
        steps.add(step);
        return this;
    }

    public StepChain jumpTo(String name) {
        if (isUnsubscribed()) {
            com.a.a.b_2.b("unsubscribed");
            return this;
        }
        // Clearing finished lets a chain that already ended run again from the named step.
        finished = false;
        // Throws when the name was never registered through addNamed().
        if (namedSteps == null || !namedSteps.containsKey(name))
            throw new RuntimeException("name error");
        // indexOf finds the first matching entry, so a step added twice resumes at its first
        // position.
        index = steps.indexOf(namedSteps.get(name));
        steps.get(index).execute();
        return this;
    }

    public StepChain addNamed(String name, ChainStep step) {
        if (namedSteps == null)
            namedSteps = new TreeMap<>();
        // A duplicate name replaces the earlier step for jumps, but both entries stay in the step
        // list.
        namedSteps.put(name, step);
        return add(step);
    }

    /**
     * @param subscription to handle
     */
    protected void subscribe(Subscription subscription) {
        // The composite is created lazily, so isUnsubscribed() reports false until something is subscribed.
        if (this.subscription == null) {
            this.subscription = new rx.subscriptions.CompositeSubscription();
        }
        this.subscription.add(subscription);
    }

    public StepChain restart() {
        if (isUnsubscribed()) {
            com.a.a.b_2.b("unsubscribed");
            return this;
        }
        finished = false;
        // Resetting to -1 makes the posted runNext() start again from the first step.
        index = -1;
        continueChain();
        return this;
    }

    protected StepChain postJump(String name) {
        SubscriptionUtil.runOnMain(NamedJumpRunnable.create(this, name));
        return this;
    }

    public StepChain setStartStep(ChainStep startStep) {
        startStep.attach(this);
        this.startStep = startStep;
        return this;
    }

    public StepChain setEndStep(ChainStep endStep) {
        endStep.attach(this);
        this.endStep = endStep;
        return this;
    }

    @Override
    public void unsubscribe() {
        // Also marks the chain finished, so the end step runs after an unsubscribe.
        SubscriptionUtil.cancelSubscription(subscription);
        notifyFinished();
    }

    @Override
    public boolean isUnsubscribed() {
        return subscription != null && subscription.isUnsubscribed();
    }

    protected void continueChain() {
        // Steps that call next() after a finish, cancel or unsubscribe are ignored, with only a
        // log line.
        if (finished || cancelled || isUnsubscribed()) {
            com.a.a.b_2.b("unsubscribed %b %b %b", finished, cancelled, isUnsubscribed());
            return;
        }
        SubscriptionUtil.runOnMain(NextStepRunnable.create(this));
    }

    protected void notifyFinished() {
        // The finished guard makes sure finishChain(), and with it the end step, is posted once
        // per run.
        if (!finished) {
            finished = true;
            SubscriptionUtil.runOnMain(FinishRunnable.create(this));
        }
    }

    protected void cancel() {
        // Cancelling blocks any further next() calls and posts the start step, which then finishes
        // the chain.
        cancelled = true;
        SubscriptionUtil.runOnMain(StartRunnable.create(this));
    }
}
