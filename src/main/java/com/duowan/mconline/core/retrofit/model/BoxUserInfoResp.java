/*
 * Holds the decoded answer; the fields have getters but no setters or constructor, so only
 * reflective deserialization fills them, and a field the answer lacks stays 0 or null.
 */
package com.duowan.mconline.core.retrofit.model;

/**
 * The HTTP API's answer to an avatar upload: code and msg, the new avatar's URL, and the time (ms)
 * of the last avatar change.
 */
public class BoxUserInfoResp {
    private int code;
    private String msg;
    private String avatarUrl;
    private long lastUpdateFaceTime;

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public String getAvatarUrl() {
        return avatarUrl;
    }

    public long getLastUpdateFaceTime() {
        return lastUpdateFaceTime;
    }
}
