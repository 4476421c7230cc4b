/*
 * Stand-in for com.yy.android.udbopensdk.connect.request.UdbRegister4PhoneReq of the YY UDB open SDK
 * (no registry serves it), written from OpenUdbSdk (registerByPhone, RegisterCallBack,
 * accountMemory_reg): registers a phone number with a password and the SMS code sent for it
 * (UdbSendSmsReq4Reg). Sent as message "UdbRegister4PhoneReq", answered by "Register4PhoneAck" (see
 * UdbProtoParser).
 */
package com.yy.android.udbopensdk.connect.request;

import com.yy.android.udbopensdk.callback.IUdbResult;
import com.yy.android.udbopensdk.connect.ISocketParams;
import com.yy.android.udbopensdk.entity.AccountData;
import com.yy.android.udbopensdk.entity.Register4PhoneAck;
import com.yy.android.udbopensdk.parser.UdbProtoParser;

public class UdbRegister4PhoneReq implements ISocketParams {

    private static final String URI = "UdbRegister4PhoneReq";
    private static final String ACK_URI = "Register4PhoneAck";

    private String phone;
    private String strPwd;
    private String strSmsCode;
    private String callbackData;

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getPhone() {
        return phone;
    }

    public void setStrPwd(String strPwd) {
        this.strPwd = strPwd;
    }

    public void setStrSmsCode(String strSmsCode) {
        this.strSmsCode = strSmsCode;
    }

    public void setCallbackData(String callbackData) {
        this.callbackData = callbackData;
    }

    @Override
    public String toString4RepeatChecking() {
        return UdbProtoParser.toRepeatKey(URI, this);
    }

    @Override
    public byte[] getReqByteData() {
        return UdbProtoParser.toReqBytes(URI, this);
    }

    @Override
    public UdbProtoParser.TransMsgAck parseResultAck(byte[] data) {
        return UdbProtoParser.parseTransMsgAck(data);
    }

    @Override
    public UdbProtoParser.UdbProto parseResultData(UdbProtoParser.TransMsgAck ack) {
        return UdbProtoParser.parseUdbProto(ack, ACK_URI);
    }

    @Override
    public IUdbResult transResultData(UdbProtoParser.UdbProto proto) {
        return proto.to(Register4PhoneAck.class);
    }

    /**
     * The registered account: the phone number with its password, so that it can log in by
     * password (login type 1).
     */
    @Override
    public Object getAccountData(IUdbResult result) {
        if (!(result instanceof Register4PhoneAck)) {
            return null;
        }
        Register4PhoneAck ack = (Register4PhoneAck) result;
        AccountData data = new AccountData();
        data.accountName = phone;
        data.pwd = strPwd;
        data.loginType = 1;
        data.mobilePhone = phone;
        data.last_loginTime = String.valueOf(System.currentTimeMillis());
        data.logmsg = ack.reason;
        data.yyUid = ack.yyuid;
        return data;
    }
}
