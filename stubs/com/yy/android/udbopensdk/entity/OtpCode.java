/*
 * Stand-in for com.yy.android.udbopensdk.entity.OtpCode of the YY UDB open SDK (no registry serves
 * it). OpenUdbSdk only passes it through to UdbLoginReq2/UdbSendSmsReq2.setUserToken, which send it
 * field by field (JSON); no caller builds one or reads a member of it.
 */
package com.yy.android.udbopensdk.entity;

public class OtpCode {
}
