/*
 * Gson fills these private fields from the JSON keys "code" and "msg". A key that is absent leaves
 * 0 or null.
 */
package com.duowan.zaltalix.core.retrofit.model;

/**
 * Common head of the HTTP API's answers: code 200 on success, and a message to show.
 */
public class BaseRes {
    private int code;
    private String msg;

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }
}
