/*
 * A getter-only, two-level holder: a code, and a result whose only content is the UserSimple.
 * Check code before reading result, which may be null.
 */
package com.duowan.zaltalix.core.model;

/**
 * Answer to the logged-in user info request. Only a code of 200 carries a result.
 */
public class BoxUserInfoResp {

    private int code;
    private ResultEntity result;

    public int getCode() {
        return code;
    }

    public ResultEntity getResult() {
        return result;
    }

    public static class ResultEntity {
        private UserSimple userSimple;

        public UserSimple getUserSimple() {
            return userSimple;
        }
    }
}
