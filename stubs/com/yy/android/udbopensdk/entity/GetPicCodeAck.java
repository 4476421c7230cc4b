/*
 * Stand-in for com.yy.android.udbopensdk.entity.GetPicCodeAck of the YY UDB open SDK (no registry
 * serves it), written from OpenUdbSdk.refreshIdentifyCode: the answer to UdbGetPicReq, which must
 * echo the request's strSeq.
 */
package com.yy.android.udbopensdk.entity;

import com.yy.android.udbopensdk.callback.IUdbResult;

public class GetPicCodeAck implements IUdbResult {

    public String strSeq;
}
