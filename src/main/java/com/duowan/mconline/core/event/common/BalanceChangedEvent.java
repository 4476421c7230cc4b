/*
 * Immutable event carrying the new balance value, fixed when the event is built.
 */
package com.duowan.mconline.core.event.common;

/**
 * The user's box-coin balance changed (a charge or a purchase).
 */
public class BalanceChangedEvent {
    public final double balance;

    public BalanceChangedEvent(double balance) {
        this.balance = balance;
    }
}
