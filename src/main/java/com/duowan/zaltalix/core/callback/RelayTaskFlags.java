/*
 * Binds a game status callback to five booleans so ConnectManager$16.notifyGameStatus can be
 * called with them later by running the task.
 */
package com.duowan.zaltalix.core.callback;

import com.duowan.mcbox.serverapi.NetLogicApi;

final class RelayTaskFlags implements Runnable {
    private final NetLogicApi.GameStatusCallback target;
    private final boolean flagA;
    private final boolean flagB;
    private final boolean flagC;
    private final boolean flagD;
    private final boolean flagE;

    private RelayTaskFlags(final NetLogicApi.GameStatusCallback target, final boolean flagA, final boolean flagB, final boolean flagC, final boolean flagD, final boolean flagE) {
        this.target = target;
        this.flagA = flagA;
        this.flagB = flagB;
        this.flagC = flagC;
        this.flagD = flagD;
        this.flagE = flagE;
    }

    /**
     * The flags are positional: they reach notifyGameStatus in exactly the order passed here, so
     * callers must keep the argument order of create and the notify method aligned.
     */
    public static Runnable create(final NetLogicApi.GameStatusCallback target, final boolean flagA, final boolean flagB, final boolean flagC, final boolean flagD, final boolean flagE) {
        return new RelayTaskFlags(target, flagA, flagB, flagC, flagD, flagE);
    }

    @Override
    public void run() {
        ConnectManager$16.notifyGameStatus(target, flagA, flagB, flagC, flagD, flagE);
    }
}
