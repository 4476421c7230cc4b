/*
 * Pushed message text with an int type; two type constants are declared here.
 */
package com.duowan.mcbox.serverapi.netgen.push;

public class CommonMsgInfo {
    public static final int EXTRA_PRODUCT_MESSAGE = 1;
    public static final int GIFT_NOTICE_MESSAGE = 2;

    public int type;
    public String message;
}
