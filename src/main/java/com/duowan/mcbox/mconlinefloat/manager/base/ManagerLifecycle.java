/*
 * Contract for a mini-game manager: init runs when its game starts, release when it ends.
 */
package com.duowan.mcbox.mconlinefloat.manager.base;

/**
 * A mini-game manager that is set up when its game starts and undone when it ends.
 */
public interface ManagerLifecycle {
    void init();

    void release();
}
