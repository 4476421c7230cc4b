/*
 * Stand-in for com.yy.android.udbopensdk.connect.request.UdbGetPicReq of the YY UDB open SDK (no
 * registry serves it), written from OpenUdbSdk.refreshIdentifyCode: asks the login server for a new
 * picture code; the answer must carry the same strSeq. Sent as message "UdbGetPicReq", answered by
 * "GetPicCodeAck" (see UdbProtoParser).
 */
package com.yy.android.udbopensdk.connect.request;

import com.yy.android.udbopensdk.callback.IUdbResult;
import com.yy.android.udbopensdk.connect.ISocketParams;
import com.yy.android.udbopensdk.entity.GetPicCodeAck;
import com.yy.android.udbopensdk.parser.UdbProtoParser;

public class UdbGetPicReq implements ISocketParams {

    private static final String URI = "UdbGetPicReq";
    private static final String ACK_URI = "GetPicCodeAck";

    public String strSeq;
    public int uPicCodeType;
    public long uYyuid;
    public String strExtraData;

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
        return proto.to(GetPicCodeAck.class);
    }

    @Override
    public Object getAccountData(IUdbResult result) {
        return null;
    }
}
