/*
 * Both fields stay public and writable after construction, and nothing here checks them for null.
 */
package com.duowan.mcbox.mconline.bean;

/**
 * An app store on the device: its package and the name it shows.
 */
public class MarketInfo {
    public String packageName;
    public String name;

    public MarketInfo(String packageName, String name) {
        this.packageName = packageName;
        this.name = name;
    }
}
