/*
 * Stand-in for com.yy.android.udbopensdk.connect.request.UdbSendSmsReq4Reg of the YY UDB open SDK (no
 * registry serves it), written from OpenUdbSdk (registerGetSMSCode, SendRegSMSCallBack): asks the
 * login server to send a registration SMS code to a phone number. Sent as message
 * "UdbSendSmsReq4Reg", answered by "SendSmsCode4RegAck" (see UdbProtoParser).
 */
package com.yy.android.udbopensdk.connect.request;

import com.yy.android.udbopensdk.callback.IUdbResult;
import com.yy.android.udbopensdk.connect.ISocketParams;
import com.yy.android.udbopensdk.entity.SendSmsCode4RegAck;
import com.yy.android.udbopensdk.parser.UdbProtoParser;

public class UdbSendSmsReq4Reg implements ISocketParams {

    private static final String URI = "UdbSendSmsReq4Reg";
    private static final String ACK_URI = "SendSmsCode4RegAck";

    private String phone;

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getPhone() {
        return phone;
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
        return proto.to(SendSmsCode4RegAck.class);
    }

    @Override
    public Object getAccountData(IUdbResult result) {
        return null;
    }
}
