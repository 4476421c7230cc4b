/*
 * Pay history response: BasePayRes code and message, plus a DataBean holding a total count and a
 * list of ListBean order records. Each record has amount, currency, channel, status, product,
 * business ids, user id and order time.
 */
package com.duowan.mconline.core.retrofit.pay;

import java.util.List;

import proguard.annotation.Keep;
import proguard.annotation.KeepClassMembers;

@Keep
@KeepClassMembers
public class HistoryListInfo extends BasePayRes {

    public DataBean data;

    /**
     * Static nested class, so it can be created without a HistoryListInfo instance; it carries the
     * same keep annotations so its members are not renamed or stripped.
     */
    @Keep
    @KeepClassMembers
    public static class DataBean {

        public int total;
        public List<ListBean> list;

        /**
         * One order record; orderTime is a long, unlike the string time in OrderInfo.
         */
        @Keep
        @KeepClassMembers
        public static class ListBean {

            public int status;
            public double amount;
            public int channelId;
            public long orderTime;
            public String productName;
            public String businessOrderId;
            public int businessId;
            public int currency;
            public String mark;
            public String statusDesc;
            public int uid;
            public String channelName;

        }
    }
}
