/*
 * Pay response for one order: BasePayRes code and message, plus a DataBean with the order id, a
 * string order time, channel, status, integer price and product.
 */
package com.duowan.mconline.core.retrofit.pay;

import proguard.annotation.Keep;
import proguard.annotation.KeepClassMembers;

@Keep
@KeepClassMembers
public class OrderInfo extends BasePayRes {

    public DataBean data;

    @Keep
    @KeepClassMembers
    public static class DataBean {

        public String orderTime;
        public String orderId;
        public String channelName;
        public int status;
        public int hebiPrice;
        public String product;

    }
}
