// Stand-in for the KPay SDK (not served): the currency of an order; its ordinal is sent.
package com.belnevik.sdk.kpay.model;

public enum CurrencyType {
    RMB
}
