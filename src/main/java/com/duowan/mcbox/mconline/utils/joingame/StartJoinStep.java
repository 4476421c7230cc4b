/*
 * Reports the "0_create" stat before anything else and always hands on, so every attempt is
 * counted even if a later step cancels the chain.
 */
package com.duowan.mcbox.mconline.utils.joingame;

import com.duowan.zaltalix.core.chain.ChainStep;
import com.duowan.zaltalix.util.StatsReporter;

/**
 * First step of the chain that creates a mini-game room and starts its game: counts the start of
 * a room creation, as the create screen of worlds does.
 */
public class StartJoinStep extends ChainStep {
    @Override
    public void execute() {
        StatsReporter.reportHostCreateGame("0_create");
        next();
    }
}
