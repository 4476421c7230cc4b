/*
 * Response with a code, a message and a nested left count; only code has a getter, and the other
 * fields are read directly.
 */
package com.duowan.zaltalix.core.report.model;

public class RestCount {

    public int code;
    public String msg;
    public DataBean data;

    public int getCode() {
        return code;
    }

    public static class DataBean {
        public int left;
    }
}
