/*
 * Stand-in for com.yy.android.udbopensdk.entity.TransferAccount of the YY UDB open SDK (no registry
 * serves it), written from CommonUtils.encryptAccount/decryptAccount: one account as apps hand it to
 * each other, every value encrypted to text with EncryptUtils.
 */
package com.yy.android.udbopensdk.entity;

import java.io.Serializable;

public class TransferAccount implements Serializable {

    private static final long serialVersionUID = 1L;

    public String pwd;
    public String name;
    public String lastLoginTime;
    public String lastLoginType;
    public String logMsg;
    public String loginType;
    public String accountInfo;
    public String yyUid;
    public String yyId;
    public String udbUid;
    public String mobilePhone;
    public String accessToken;

    public String getPwd() {
        return pwd;
    }

    public String getName() {
        return name;
    }

    public String getLastLoginTime() {
        return lastLoginTime;
    }

    public String getLastLoginType() {
        return lastLoginType;
    }

    public String getLogMsg() {
        return logMsg;
    }

    public String getLoginType() {
        return loginType;
    }

    public String getAccountInfo() {
        return accountInfo;
    }

    public String getYyUid() {
        return yyUid;
    }

    public String getYyId() {
        return yyId;
    }

    public String getUdbUid() {
        return udbUid;
    }

    public String getMobilePhone() {
        return mobilePhone;
    }

    public String getAccessToken() {
        return accessToken;
    }
}
