/*
 * Stand-in for com.yy.android.udbopensdk.connect.request.UdbGetPicReq of the YY UDB open SDK (no
 * registry serves it), written from OpenUdbSdk.refreshIdentifyCode: asks the login server for a new
 * picture code; the answer must carry the same strSeq. Sent as message "UdbGetPicReq", answered by
 * "GetPicCodeAck" (see UdbProtoParser).
 */
package com.yy.android.udbopensdk.connect.request;

import com.yy.android.udbopensdk.entity.GetPicCodeAck;

public class UdbGetPicReq extends UdbSocketReq {

    public String strSeq;
    public int uPicCodeType;
    public long uYyuid;
    public String strExtraData;

    public UdbGetPicReq() {
        super("UdbGetPicReq", "GetPicCodeAck", GetPicCodeAck.class);
    }
}
