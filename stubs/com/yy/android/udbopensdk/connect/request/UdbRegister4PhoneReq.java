/*
 * Stand-in for com.yy.android.udbopensdk.connect.request.UdbRegister4PhoneReq of the YY UDB open SDK
 * (no registry serves it), written from OpenUdbSdk (registerByPhone, RegisterCallBack,
 * accountMemory_reg): registers a phone number with a password and the SMS code sent for it
 * (UdbSendSmsReq4Reg). Sent as message "UdbRegister4PhoneReq", answered by "Register4PhoneAck" (see
 * UdbProtoParser).
 */
package com.yy.android.udbopensdk.connect.request;

import com.yy.android.udbopensdk.callback.IUdbResult;
import com.yy.android.udbopensdk.entity.AccountData;
import com.yy.android.udbopensdk.entity.Register4PhoneAck;

public class UdbRegister4PhoneReq extends UdbSocketReq {

    private String phone;
    private String strPwd;
    private String strSmsCode;
    private String callbackData;

    public UdbRegister4PhoneReq() {
        super("UdbRegister4PhoneReq", "Register4PhoneAck", Register4PhoneAck.class);
    }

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
