/*
 * Groups immutable events of the charge flow. PayLoadingFinished and PayFinished extend
 * PayFinishEvent, so each is also an instance of it.
 */
package com.duowan.mconline.core.event;

import com.duowan.mconline.core.event.common.PayFinishEvent;

/**
 * Events of the charge and pay screens. The two "finished" events close the pay loading screen
 * as PayFinishEvent does.
 */
public class PayEvent {

    /** The account's balance in coins, as the server last answered it. */
    public static class BalanceUpdate {
        /**
         * A double, so fractional coin amounts pass through exactly as the server gave them.
         */
        public final double balance;

        public BalanceUpdate(double balance) {
            this.balance = balance;
        }
    }

    /**
     * No fields; the subtype alone tells which step finished.
     */
    public static class PayLoadingFinished extends PayFinishEvent {
    }

    public static class PayFinished extends PayFinishEvent {
    }

    /** A step of the charge flow that the charge screen counts in its statistics. */
    public static class ChargeAction {
        public final String action;

        public ChargeAction(String action) {
            this.action = action;
        }
    }

    /** An order that charges and buys an item at once has ended: code 200 bought, 500 failed. */
    public static class OrderFinished {
        public final int productId;
        /**
         * Only 200 and 500 are given a meaning here.
         */
        public final int code;
        public final String orderId;

        public OrderFinished(int productId, int code, String orderId) {
            this.productId = productId;
            this.code = code;
            this.orderId = orderId;
        }
    }
}
