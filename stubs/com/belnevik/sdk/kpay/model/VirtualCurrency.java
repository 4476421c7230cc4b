// Stand-in for the KPay SDK (not served): the coin a card payment buys, as the card screen names it.
package com.belnevik.sdk.kpay.model;

public enum VirtualCurrency {
    BOXB("盒币");

    private final String name;

    VirtualCurrency(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
