/*
 * Stand-in for com.yy.android.udbopensdk.entity.JumpCode of the YY UDB open SDK (no registry serves
 * it), written from OpenUdbSdk.ExchangeTicket/ExchangeTicketByte: the token for jumping to another
 * app (LoginHelper.instanceJumpTokenByte), that app's id, or the message of why it failed.
 */
package com.yy.android.udbopensdk.entity;

import com.yy.android.udbopensdk.callback.IUdbResult;

public class JumpCode implements IUdbResult {

    public byte[] otps;
    public String tagappid;
    public String msg;

    public void setOtps(byte[] otps) {
        this.otps = otps;
    }

    public void setTagappid(String tagappid) {
        this.tagappid = tagappid;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }
}
