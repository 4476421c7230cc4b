/*
 * Role handling hooks: start, pass the chosen career with sendRole, then stop.
 */
package com.duowan.mcbox.mconlinefloat.manager.lordsfight.identity.manager;

/**
 * The roles' side of a lords fight on one device (host or guest).
 */
public interface LFRoleStrategy {
    void start();

    void sendRole(String career);

    void stop();
}
