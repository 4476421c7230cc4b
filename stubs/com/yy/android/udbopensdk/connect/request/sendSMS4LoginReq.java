/*
 * Stand-in for com.yy.android.udbopensdk.connect.request.sendSMS4LoginReq of the YY UDB open SDK (no
 * registry serves it), written from OpenUdbSdk (sendSMS4Login, SendSMS4LoginCallBack): asks the login
 * server to send an SMS login code to a phone number. Sent as message "sendSMS4LoginReq", answered by
 * "SendSMS4LoginResAck" (see UdbProtoParser).
 */
package com.yy.android.udbopensdk.connect.request;

import com.yy.android.udbopensdk.entity.SendSMS4LoginResAck;

public class sendSMS4LoginReq extends UdbSocketReq {

    private String mobile;
    private String callback_data;

    public sendSMS4LoginReq() {
        super("sendSMS4LoginReq", "SendSMS4LoginResAck", SendSMS4LoginResAck.class);
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getMobile() {
        return mobile;
    }

    public void setCallback_data(String callback_data) {
        this.callback_data = callback_data;
    }
}
