/*
 * Stand-in for com.yy.android.udbopensdk.connect.request.SMS2LoginReq of the YY UDB open SDK (no
 * registry serves it), written from OpenUdbSdk (loginWithSms, SMSLoginCallBack, accountMemory4): a
 * login with a phone number and the SMS code sent to it (sendSMS4LoginReq), optionally with a
 * picture code. Sent as message "SMS2LoginReq", answered by "SMS2LoginResAck" (see UdbProtoParser).
 */
package com.yy.android.udbopensdk.connect.request;

import com.yy.android.udbopensdk.callback.IUdbResult;
import com.yy.android.udbopensdk.entity.AccountData;
import com.yy.android.udbopensdk.entity.SMS2LoginResAck;

public class SMS2LoginReq extends UdbSocketReq {

    private String mobile;
    private String smscode;
    private String pic_id;
    private String pic_code;
    private String callback_data;

    public SMS2LoginReq() {
        super("SMS2LoginReq", "SMS2LoginResAck", SMS2LoginResAck.class);
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getMobile() {
        return mobile;
    }

    public void setSmscode(String smscode) {
        this.smscode = smscode;
    }

    public void setPic_id(String pic_id) {
        this.pic_id = pic_id;
    }

    public void setPic_code(String pic_code) {
        this.pic_code = pic_code;
    }

    public void setCallback_data(String callback_data) {
        this.callback_data = callback_data;
    }

    /**
     * The account of this phone number, whatever the server's code (OpenUdbSdk saves it only on
     * success).
     */
    @Override
    public Object getAccountData(IUdbResult result) {
        if (!(result instanceof SMS2LoginResAck)) {
            return null;
        }
        SMS2LoginResAck ack = (SMS2LoginResAck) result;
        AccountData data = new AccountData();
        data.accountName = mobile;
        data.mobilePhone = mobile;
        data.last_loginTime = String.valueOf(System.currentTimeMillis());
        data.logmsg = ack.reason;
        data.yyUid = ack.yyuid;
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
        return "SMS2LoginReq [mobile=" + mobile + ", pic_id=" + pic_id + ", callback_data=" + callback_data + "]";
    }
}
