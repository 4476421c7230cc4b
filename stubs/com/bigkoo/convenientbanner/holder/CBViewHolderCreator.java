package com.bigkoo.convenientbanner.holder;

/**
 * Stand-in (ConvenientBanner is not served): makes the holder of one banner page, a
 * {@link com.bigkoo.convenientbanner.b.b_2}.
 */
public interface CBViewHolderCreator<Holder> {
    Holder createHolder();
}
