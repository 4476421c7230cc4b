/*
 * Stand-in for com.yy.android.udbopensdk.entity.SendSMS4LoginResAck of the YY UDB open SDK (no
 * registry serves it), written from OpenUdbSdk.SendSMS4LoginCallBack: the answer to sendSMS4LoginReq.
 */
package com.yy.android.udbopensdk.entity;

import com.yy.android.udbopensdk.callback.IUdbResult;

public class SendSMS4LoginResAck implements IUdbResult {

    public int resCode;
    public String reason;
}
