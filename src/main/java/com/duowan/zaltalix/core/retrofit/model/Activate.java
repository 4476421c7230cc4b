/*
 * An answer model that Gson fills, holding only the server's result code.
 */
package com.duowan.zaltalix.core.retrofit.model;

/**
 * Answer to an account update: code 200 when the server took the new nickname and avatar.
 */
public class Activate {

    private int code;

    public int getCode() {
        return code;
    }
}
