/*
 * Single-method callback that JoinGameChain hands to the main thread when the chain cancels.
 */
package com.duowan.mconline.core.chain;

/**
 * Told when a step of a JoinGameChain gave up (after the chain's fallback step ran).
 */
public interface FailureCallback {
    void onFailure();
}
