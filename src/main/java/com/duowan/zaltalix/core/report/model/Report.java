/*
 * Response with a code and a message, whose data is an untyped Object that the caller must inspect
 * or cast.
 */
package com.duowan.zaltalix.core.report.model;

public class Report {

    public int code;
    public String msg;
    public Object data;
}
