/*
 * Response whose data holds a list of name and value string pairs; duplicate names are not merged,
 * so any lookup has to choose which entry wins.
 */
package com.duowan.zaltalix.core.retrofit.model;

import java.util.List;

public class OnlineConfig {

    public int code;
    public String msg;
    public DataBean data;

    public static class DataBean {
        public List<OnlineParamBean> onlineParam;

        public static class OnlineParamBean {
            public String name;
            public String value;
        }
    }
}
