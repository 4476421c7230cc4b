package com.duowan.zaltalix.core.chain;

import rx.Subscription;

/**
 * A step must be attached to a chain before any of these methods is called, or chain is null.
 */
public abstract class ChainStep {

    StepChain chain;

    public abstract void execute();

    public void attach(StepChain chain) {
        this.chain = chain;
    }

    public void subscribe(Subscription subscription) {
        chain.subscribe(subscription);
    }

    /**
     * The jump is posted to the main thread, so it happens after execute() returns.
     */
    public void jumpTo(String name) {
        chain.postJump(name);
    }

    public void next() {
        chain.continueChain();
    }

    public void cancel() {
        chain.cancel();
    }

    /**
     * Unsubscribing also finishes the chain and runs its end step.
     */
    public void abort() {
        chain.unsubscribe();
    }
}
