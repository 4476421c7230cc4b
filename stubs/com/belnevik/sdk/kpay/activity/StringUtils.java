// Stand-in for the KPay SDK (not served): its text helper.
package com.belnevik.sdk.kpay.activity;

final class StringUtils {
    private StringUtils() {
    }

    /** The whole number the text holds, or 0 when it holds none. */
    static int toInt(String text) {
        try {
            return Integer.parseInt(text.trim());
        } catch (NumberFormatException | NullPointerException e) {
            return 0;
        }
    }
}
