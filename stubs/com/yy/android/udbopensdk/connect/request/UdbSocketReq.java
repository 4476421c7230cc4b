/*
 * Helper of the stand-ins for the YY UDB open SDK's requests (connect.request; no registry serves the
 * SDK): the ISocketParams work that every request does the same way, for the message named uri that
 * the server answers with the message named ackUri, read into ackType (see UdbProtoParser). The
 * request's own fields are its body; these three are transient, so they are not sent.
 */
package com.yy.android.udbopensdk.connect.request;

import com.yy.android.udbopensdk.callback.IUdbResult;
import com.yy.android.udbopensdk.connect.ISocketParams;
import com.yy.android.udbopensdk.parser.UdbProtoParser;

abstract class UdbSocketReq implements ISocketParams {

    private final transient String uri;
    private final transient String ackUri;
    private final transient Class<? extends IUdbResult> ackType;

    UdbSocketReq(String uri, String ackUri, Class<? extends IUdbResult> ackType) {
        this.uri = uri;
        this.ackUri = ackUri;
        this.ackType = ackType;
    }

    @Override
    public String toString4RepeatChecking() {
        return UdbProtoParser.toRepeatKey(uri, this);
    }

    @Override
    public byte[] getReqByteData() {
        return UdbProtoParser.toReqBytes(uri, this);
    }

    @Override
    public UdbProtoParser.TransMsgAck parseResultAck(byte[] data) {
        return UdbProtoParser.parseTransMsgAck(data);
    }

    @Override
    public UdbProtoParser.UdbProto parseResultData(UdbProtoParser.TransMsgAck ack) {
        return UdbProtoParser.parseUdbProto(ack, ackUri);
    }

    @Override
    public IUdbResult transResultData(UdbProtoParser.UdbProto proto) {
        return proto.to(ackType);
    }

    /**
     * No account for a request that signs none in; the login and register requests give theirs.
     */
    @Override
    public Object getAccountData(IUdbResult result) {
        return null;
    }
}
