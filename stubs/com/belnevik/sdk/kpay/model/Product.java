// Stand-in for the KPay SDK (not served): what the SDK's cashier screen sells: a name, a price in
// yuan and the ids of the channels it may be paid through (null: any).
package com.belnevik.sdk.kpay.model;

import java.io.Serializable;
import java.util.List;

public class Product implements Serializable {
    private final String name;
    private final float price;
    private final List<String> payChannels;

    public Product(String name, float price, List<String> payChannels) {
        this.name = name;
        this.price = price;
        this.payChannels = payChannels;
    }

    public String getName() {
        return name;
    }

    public float getPrice() {
        return price;
    }

    public List<String> getPayChannels() {
        return payChannels;
    }
}
