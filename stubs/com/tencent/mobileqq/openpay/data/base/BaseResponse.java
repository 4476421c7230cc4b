// Stand-in for the QQ Wallet open API (not served): an answer of the QQ app.
package com.tencent.mobileqq.openpay.data.base;

public class BaseResponse {
    public String apiName;
    public int retCode;
    public String retMsg;
}
