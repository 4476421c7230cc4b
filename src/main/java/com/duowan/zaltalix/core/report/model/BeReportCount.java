/*
 * Response with a code, a message and a nested total count under data.
 */
package com.duowan.zaltalix.core.report.model;

public class BeReportCount {

    public int code;
    public String msg;
    public DataBean data;

    public static class DataBean {

        public int total;
    }
}
