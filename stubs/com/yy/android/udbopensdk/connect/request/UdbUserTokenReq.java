/*
 * Helper of the stand-ins for the YY UDB open SDK's requests (connect.request; no registry serves the
 * SDK): the account part that UdbLoginReq2 and UdbSendSmsReq2 both send, the account (yyuid or user)
 * and its proof of type userTokenType (password or account info as userToken, OTP, ticket), with the
 * caller's callbackData.
 */
package com.yy.android.udbopensdk.connect.request;

import com.yy.android.udbopensdk.callback.IUdbResult;
import com.yy.android.udbopensdk.entity.OtpCode;

abstract class UdbUserTokenReq extends UdbSocketReq {

    public long yyuid;
    public String user;
    public int userTokenType;
    String userToken;
    private OtpCode otpCode;
    private byte[] ticket;
    String callbackData;

    UdbUserTokenReq(String uri, String ackUri, Class<? extends IUdbResult> ackType) {
        super(uri, ackUri, ackType);
    }

    public void setYYuid(long yyuid) {
        this.yyuid = yyuid;
    }

    public void setUser(String user) {
        this.user = user;
    }

    public void setUserTokenType(int userTokenType) {
        this.userTokenType = userTokenType;
    }

    public void setUserToken(String userToken) {
        this.userToken = userToken;
    }

    public void setUserToken(OtpCode otpCode) {
        this.otpCode = otpCode;
    }

    public void setTicket(byte[] ticket) {
        this.ticket = ticket;
    }

    public void setCallbackData(String callbackData) {
        this.callbackData = callbackData;
    }
}
