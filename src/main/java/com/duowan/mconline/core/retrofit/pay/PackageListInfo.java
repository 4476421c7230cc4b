/*
 * Pay response listing purchasable packages. Each static DataBean holds an id, a name and a double
 * price.
 */
package com.duowan.mconline.core.retrofit.pay;

import java.util.List;

import proguard.annotation.Keep;
import proguard.annotation.KeepClassMembers;

@Keep
@KeepClassMembers
public class PackageListInfo extends BasePayRes {

    public List<DataBean> data;

    @Keep
    @KeepClassMembers
    public static class DataBean {

        public int id;
        public String name;
        public double price;
    }
}
