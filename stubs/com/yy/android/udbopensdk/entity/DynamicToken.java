/*
 * Stand-in for com.yy.android.udbopensdk.entity.DynamicToken of the YY UDB open SDK (no registry
 * serves it). OpenUdbSdk only passes a LoginSecq (security question answer) through to
 * UdbLoginReq2.setDynamicToken, which sends it field by field (JSON); no caller builds one or reads
 * a member of it.
 */
package com.yy.android.udbopensdk.entity;

public class DynamicToken {

    public static class LoginSecq {
    }
}
