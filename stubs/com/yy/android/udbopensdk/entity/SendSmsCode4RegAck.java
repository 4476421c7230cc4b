/*
 * Stand-in for com.yy.android.udbopensdk.entity.SendSmsCode4RegAck of the YY UDB open SDK (no
 * registry serves it), written from OpenUdbSdk.SendRegSMSCallBack: the answer to UdbSendSmsReq4Reg.
 */
package com.yy.android.udbopensdk.entity;

import com.yy.android.udbopensdk.callback.IUdbResult;

public class SendSmsCode4RegAck implements IUdbResult {

    public int resCode;
    public String reason;
    public String strCallBack;
}
