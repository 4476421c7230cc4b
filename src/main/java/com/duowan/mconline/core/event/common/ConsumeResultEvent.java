/*
 * Immutable record of one purchase attempt, with all four values fixed at construction and never
 * changed afterwards.
 */
package com.duowan.mconline.core.event.common;

/**
 * How spending the balance on an item ended: the item's id (value), the server's code (200 bought,
 * 999 no answer) and message, and the item's name.
 */
public class ConsumeResultEvent {
    public final int value;
    public final int code;
    public final String message;
    public final String productName;

    /**
     * Nothing is checked here: null strings and any code value are kept as given.
     */
    public ConsumeResultEvent(int value, int code, String message, String productName) {
        this.value = value;
        this.code = code;
        this.message = message;
        this.productName = productName;
    }
}
