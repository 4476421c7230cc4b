/*
 * Stand-in for com.yy.android.udbopensdk.entity.Register4PhoneAck of the YY UDB open SDK (no
 * registry serves it), written from OpenUdbSdk.RegisterCallBack/accountMemory_reg: the answer to
 * UdbRegister4PhoneReq.
 */
package com.yy.android.udbopensdk.entity;

import com.yy.android.udbopensdk.callback.IUdbResult;

public class Register4PhoneAck implements IUdbResult {

    /** 0 when the phone number was registered */
    public int resCode;
    public String reason;
    public long yyuid;
    public String strSeq;
}
