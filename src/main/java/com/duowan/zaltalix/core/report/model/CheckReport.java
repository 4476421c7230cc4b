/*
 * Response with a code, a message and a nested checked flag under data.
 */
package com.duowan.zaltalix.core.report.model;

public class CheckReport {

    public int code;
    public String msg;
    public DataBean data;

    public static class DataBean {
        public boolean checked;
    }
}
