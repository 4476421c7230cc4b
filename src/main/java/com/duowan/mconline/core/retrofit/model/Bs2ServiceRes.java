/*
 * Read-only answer bean filled by reflective deserialization; an absent bs2token stays null and an
 * absent code stays 0.
 */
package com.duowan.mconline.core.retrofit.model;

/**
 * The HTTP API's answer to a BS2 upload token request.
 */
public class Bs2ServiceRes {
    private int code;
    private String bs2token;

    public int getCode() {
        return code;
    }

    public String getBs2token() {
        return bs2token;
    }
}
