/*
 * Stand-in for com.yy.android.udbopensdk.connect.request.UdbSendSmsReq2 of the YY UDB open SDK (no
 * registry serves it), written from OpenUdbSdk (GetSMSCodeBy*, SendSMSCallBack): asks the login
 * server to send an SMS code to an account, proven by password (userTokenType 1), ticket (2),
 * account info (3) or OTP (4). Sent as message "UdbSendSmsReq2", answered by "SendSmsCodeAck2"
 * (see UdbProtoParser).
 */
package com.yy.android.udbopensdk.connect.request;

import com.yy.android.udbopensdk.entity.SendSmsCodeAck2;

public class UdbSendSmsReq2 extends UdbUserTokenReq {

    public UdbSendSmsReq2() {
        super("UdbSendSmsReq2", "SendSmsCodeAck2", SendSmsCodeAck2.class);
    }
}
