package com.duowan.mcbox.mconline.bean;

/**
 * An app store installed on the device, which can open an app's store page.
 */
public class MarketApp {
    public final String packageName;

    public MarketApp(String packageName) {
        this.packageName = packageName;
    }
}
