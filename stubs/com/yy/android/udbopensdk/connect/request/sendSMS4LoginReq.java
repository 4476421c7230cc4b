/*
 * Stand-in for com.yy.android.udbopensdk.connect.request.sendSMS4LoginReq of the YY UDB open SDK (no
 * registry serves it), written from OpenUdbSdk (sendSMS4Login, SendSMS4LoginCallBack): asks the login
 * server to send an SMS login code to a phone number. Sent as message "sendSMS4LoginReq", answered by
 * "SendSMS4LoginResAck" (see UdbProtoParser).
 */
package com.yy.android.udbopensdk.connect.request;

import com.yy.android.udbopensdk.callback.IUdbResult;
import com.yy.android.udbopensdk.connect.ISocketParams;
import com.yy.android.udbopensdk.entity.SendSMS4LoginResAck;
import com.yy.android.udbopensdk.parser.UdbProtoParser;

public class sendSMS4LoginReq implements ISocketParams {

    private static final String URI = "sendSMS4LoginReq";
    private static final String ACK_URI = "SendSMS4LoginResAck";

    private String mobile;
    private String callback_data;

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getMobile() {
        return mobile;
    }

    public void setCallback_data(String callback_data) {
        this.callback_data = callback_data;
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
        return proto.to(SendSMS4LoginResAck.class);
    }

    @Override
    public Object getAccountData(IUdbResult result) {
        return null;
    }
}
