/*
 * Stand-in for com.yy.android.udbopensdk.entity.SendSmsCodeAck2 of the YY UDB open SDK (no registry
 * serves it), written from OpenUdbSdk.SendSMSCallBack: the answer to UdbSendSmsReq2.
 */
package com.yy.android.udbopensdk.entity;

import com.yy.android.udbopensdk.callback.IUdbResult;

public class SendSmsCodeAck2 implements IUdbResult {

    public int resCode;
    public String reason;
}
