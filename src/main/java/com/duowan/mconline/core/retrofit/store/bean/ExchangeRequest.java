/*
 * Plain holder whose public fields the caller sets; StoreApi.exchange sends its id, feeType,
 * duration and charmPrice.
 */
package com.duowan.mconline.core.retrofit.store.bean;

/** A good of the charm store to exchange charm for: its id, name, fee type, days and price. */
public class ExchangeRequest {
    public int id;
    public String name;
    public int feeType;
    /** Days a timed good lasts. */
    public int duration;
    public int charmPrice;
}
