/*
 * Stand-in for com.yy.android.udbopensdk.entity.LoginAck2 of the YY UDB open SDK (no registry serves
 * it), written from OpenUdbSdk.LoginCallBack/accountMemory2 and UdbLoginReq2: the login server's
 * answer to UdbLoginReq2, filled from the "LoginAck2" message (see UdbProtoParser).
 */
package com.yy.android.udbopensdk.entity;

import com.yy.android.udbopensdk.callback.IUdbResult;

public class LoginAck2 implements IUdbResult {

    /** 0 on success; other values as in SMS2LoginResAck (2 = needs a dynamic token, ...) */
    public int resCode;
    public String reason;
    public long yyuid;
    public String callbackData;
    public LoginDataAck loginData;

    public static class LoginDataAck {
        public long yyid;
        public long udbuid;
        public String passport;
        public String accessToken;
        public String accountInfo;
    }

    @Override
    public String toString() {
        return "LoginAck2 [resCode=" + resCode + ", reason=" + reason + ", yyuid=" + yyuid
                + ", callbackData=" + callbackData + ", accessToken_length="
                + (loginData == null || loginData.accessToken == null ? 0 : loginData.accessToken.length()) + "]";
    }
}
