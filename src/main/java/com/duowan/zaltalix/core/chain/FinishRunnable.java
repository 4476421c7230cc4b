package com.duowan.zaltalix.core.chain;

/**
 * Posted once per run by notifyFinished(); unsubscribes and runs the end step.
 */
final class FinishRunnable implements Runnable {

    private final StepChain chain;

    private FinishRunnable(StepChain chain) {
        this.chain = chain;
    }

    public static Runnable create(StepChain chain) {
        return new FinishRunnable(chain);
    }

    @Override
    public void run() {
        chain.finishChain();
    }
}
