/*
 * Mirrors a response with a code, a message and three lists of tip strings in data.
 */
package com.duowan.zaltalix.core.model;

import java.util.List;

public class TipsInfo {

    public int code;
    public DataBean data;
    public String msg;

    /**
     * Each list stays null when its key is absent.
     */
    public static class DataBean {
        public List<String> base;
        public List<String> friend;
        public List<String> server;
    }
}
