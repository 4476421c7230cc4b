/*
 * Stand-in for com.yy.android.udbopensdk.connect.request.UdbSendSmsReq4Reg of the YY UDB open SDK (no
 * registry serves it), written from OpenUdbSdk (registerGetSMSCode, SendRegSMSCallBack): asks the
 * login server to send a registration SMS code to a phone number. Sent as message
 * "UdbSendSmsReq4Reg", answered by "SendSmsCode4RegAck" (see UdbProtoParser).
 */
package com.yy.android.udbopensdk.connect.request;

import com.yy.android.udbopensdk.entity.SendSmsCode4RegAck;

public class UdbSendSmsReq4Reg extends UdbSocketReq {

    private String phone;

    public UdbSendSmsReq4Reg() {
        super("UdbSendSmsReq4Reg", "SendSmsCode4RegAck", SendSmsCode4RegAck.class);
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getPhone() {
        return phone;
    }
}
