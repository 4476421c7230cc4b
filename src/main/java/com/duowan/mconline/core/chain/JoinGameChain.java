/*
 * Wraps StepChain in a fluent builder: addStep appends steps, addFallbackStep passes its step to
 * setStartStep, and start calls restart to run the chain. Each builder method returns the same
 * chain so calls can be strung together. When StepChain cancels, the overridden cancel lets the
 * base class finish its own handling first and then hands the failure callback to the main thread.
 */
package com.duowan.mconline.core.chain;

import com.duowan.zaltalix.core.chain.ChainStep;
import com.duowan.zaltalix.core.chain.StepChain;
import com.duowan.zaltalix.core.probe.SubscriptionUtil;

/**
 * A StepChain built step by step: the steps run in order; a step that cancels runs the fallback
 * step and then the failure callback.
 */
public class JoinGameChain extends StepChain {
    private FailureCallback failureCallback;

    public static JoinGameChain create() {
        return new JoinGameChain();
    }

    public JoinGameChain addStep(ChainStep step) {
        add(step);
        return this;
    }

    public JoinGameChain addFallbackStep(ChainStep step) {
        setStartStep(step);
        return this;
    }

    public JoinGameChain setFailureCallback(FailureCallback callback) {
        failureCallback = callback;
        return this;
    }

    public JoinGameChain start() {
        restart();
        return this;
    }

    @Override
    protected void cancel() {
        // The base cancel runs first, so the chain's own cancel handling is done before the
        // callback is told.
        super.cancel();
        // With no callback set, cancel only does the base handling.
        if (failureCallback != null) {
            SubscriptionUtil.runOnMain(failureCallback::onFailure);
        }
    }
}
