package com.duowan.zaltalix.core.chain;

/**
 * Posted by continueChain(); advances the chain by one step on the main thread.
 */
final class NextStepRunnable implements Runnable {

    private final StepChain chain;

    private NextStepRunnable(StepChain chain) {
        this.chain = chain;
    }

    public static Runnable create(StepChain chain) {
        return new NextStepRunnable(chain);
    }

    @Override
    public void run() {
        chain.runNext();
    }
}
