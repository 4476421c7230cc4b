// Stand-in for the KPay SDK (not served): the app's coin that a card payment buys.
package com.belnevik.sdk.kpay.model;

public enum CoinType {
    BOXB
}
