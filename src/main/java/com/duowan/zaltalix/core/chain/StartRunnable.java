package com.duowan.zaltalix.core.chain;

/**
 * Posted by cancel(); runs the start step and then finishes the chain.
 */
final class StartRunnable implements Runnable {

    private final StepChain chain;

    private StartRunnable(StepChain chain) {
        this.chain = chain;
    }

    public static Runnable create(StepChain chain) {
        return new StartRunnable(chain);
    }

    @Override
    public void run() {
        chain.startChain();
    }
}
