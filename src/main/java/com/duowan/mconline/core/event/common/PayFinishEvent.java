package com.duowan.mconline.core.event.common;

/**
 * A step of a payment is over: the pay loading screen (PayLoadingActivity) closes on it.
 */
public class PayFinishEvent {
}
