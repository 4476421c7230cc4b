/*
 * Stand-in for com.yy.android.udbopensdk.connect.request.UdbSendSmsReq2 of the YY UDB open SDK (no
 * registry serves it), written from OpenUdbSdk (GetSMSCodeBy*, SendSMSCallBack): asks the login
 * server to send an SMS code to an account, proven by password (userTokenType 1), ticket (2),
 * account info (3) or OTP (4). Sent as message "UdbSendSmsReq2", answered by "SendSmsCodeAck2"
 * (see UdbProtoParser).
 */
package com.yy.android.udbopensdk.connect.request;

import com.yy.android.udbopensdk.callback.IUdbResult;
import com.yy.android.udbopensdk.connect.ISocketParams;
import com.yy.android.udbopensdk.entity.OtpCode;
import com.yy.android.udbopensdk.entity.SendSmsCodeAck2;
import com.yy.android.udbopensdk.parser.UdbProtoParser;

public class UdbSendSmsReq2 implements ISocketParams {

    private static final String URI = "UdbSendSmsReq2";
    private static final String ACK_URI = "SendSmsCodeAck2";

    public long yyuid;
    public String user;
    public int userTokenType;
    private String userToken;
    private OtpCode otpCode;
    private byte[] ticket;
    private String callbackData;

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
        return proto.to(SendSmsCodeAck2.class);
    }

    @Override
    public Object getAccountData(IUdbResult result) {
        return null;
    }
}
