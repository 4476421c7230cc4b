/*
 * Checks only that DomainServerHolder has a server, which later steps such as ServerStep and
 * SessionStep read without their own null check.
 */
package com.duowan.mcbox.mconline.utils.joingame;

import com.duowan.mconline.core.domain.DomainServerHolder;
import com.duowan.zaltalix.core.chain.ChainStep;

/**
 * Opening a friend server starts with the server the user picked (DomainServerHolder); without
 * one the chain gives up.
 */
public class PrepareStep extends ChainStep {

    @Override
    public void execute() {
        if (DomainServerHolder.getServer() != null) {
            next();
        } else {
            cancel();
        }
    }
}
