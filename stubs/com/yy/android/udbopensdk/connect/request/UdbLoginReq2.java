/*
 * Stand-in for com.yy.android.udbopensdk.connect.request.UdbLoginReq2 of the YY UDB open SDK (no
 * registry serves it), written from OpenUdbSdk (LoginWith*, LoginCallBack, accountMemory2): a login
 * by password (userTokenType 1), ticket (2), account info (3), OTP (4) or access token (5), with an
 * optional dynamic token (dynamicTokenType 2 mobile token, 4 hardware token, 8 SMS code, 16 security
 * question). Sent as message "UdbLoginReq2", answered by "LoginAck2" (see UdbProtoParser).
 */
package com.yy.android.udbopensdk.connect.request;

import android.text.TextUtils;

import com.yy.android.udbopensdk.callback.IUdbResult;
import com.yy.android.udbopensdk.entity.AccountData;
import com.yy.android.udbopensdk.entity.DynamicToken;
import com.yy.android.udbopensdk.entity.LoginAck2;

public class UdbLoginReq2 extends UdbUserTokenReq {

    public int dynamicTokenType;
    private String dynamicToken;
    private DynamicToken.LoginSecq loginSecq;
    private String[] jumpAppIds;
    private String[] jumpSessionIds;
    private String picId;
    private String picCode;

    public UdbLoginReq2() {
        super("UdbLoginReq2", "LoginAck2", LoginAck2.class);
    }

    public void setDynamicTokenType(int dynamicTokenType) {
        this.dynamicTokenType = dynamicTokenType;
    }

    public void setDynamicToken(String dynamicToken) {
        this.dynamicToken = dynamicToken;
    }

    public void setDynamicToken(DynamicToken.LoginSecq loginSecq) {
        this.loginSecq = loginSecq;
    }

    public void setJumpAppIds(String[] jumpAppIds) {
        this.jumpAppIds = jumpAppIds;
    }

    public void setJumpSessionIds(String[] jumpSessionIds) {
        this.jumpSessionIds = jumpSessionIds;
    }

    public void setPicId(String picId) {
        this.picId = picId;
    }

    public void setPicCode(String picCode) {
        this.picCode = picCode;
    }

    /**
     * The account this login is for, whatever the server's code (OpenUdbSdk keeps it in memory and
     * saves it only on success): the password is kept for a password login, the login type is the
     * user token type.
     */
    @Override
    public Object getAccountData(IUdbResult result) {
        if (!(result instanceof LoginAck2)) {
            return null;
        }
        LoginAck2 ack = (LoginAck2) result;
        AccountData data = new AccountData();
        data.accountName = user;
        if (TextUtils.isEmpty(data.accountName) && ack.loginData != null) {
            data.accountName = ack.loginData.passport;
        }
        if (userTokenType == 1) {
            data.pwd = userToken;
        }
        data.loginType = userTokenType;
        data.last_loginTime = String.valueOf(System.currentTimeMillis());
        data.logmsg = ack.reason;
        data.yyUid = ack.yyuid > 0 ? ack.yyuid : yyuid;
        if (ack.loginData != null) {
            data.yyid = ack.loginData.yyid;
            data.udbUid = ack.loginData.udbuid;
            data.accessToken = ack.loginData.accessToken;
            data.accountInfo = ack.loginData.accountInfo;
        }
        return data;
    }

    @Override
    public String toString() {
        return "UdbLoginReq2 [yyuid=" + yyuid + ", user=" + user + ", userTokenType=" + userTokenType
                + ", dynamicTokenType=" + dynamicTokenType + ", callbackData=" + callbackData + "]";
    }
}
