/*
 * Plain data holder that pairs a token string with an integer code; code is 0 until it is set.
 */
package com.duowan.zaltalix.core.retrofit.model;

public class IMTokenInfo {

    private String imtoken;
    private int code;

    public int getCode() {
        return code;
    }

    public String getImtoken() {
        return imtoken;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public void setImtoken(String imtoken) {
        this.imtoken = imtoken;
    }
}
