package com.duowan.zaltalix.core.chain;

/**
 * Posted by ChainStep.jumpTo() so the named jump runs later on the main thread, not inside the
 * calling step.
 */
final class NamedJumpRunnable implements Runnable {

    private final StepChain chain;

    private final String name;

    private NamedJumpRunnable(StepChain chain, String name) {
        this.chain = chain;
        this.name = name;
    }

    public static Runnable create(StepChain chain, String name) {
        return new NamedJumpRunnable(chain, name);
    }

    @Override
    public void run() {
        chain.runNamed(name);
    }
}
