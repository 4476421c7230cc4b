// Stand-in for the QQ Wallet open API (com.tencent.mobileqq.openpay, not served): hears the QQ
// app's answer that handleIntent reads from a callback intent.
package com.tencent.mobileqq.openpay.api;

import com.tencent.mobileqq.openpay.data.base.BaseResponse;

public interface IOpenApiListener {
    void onOpenResponse(BaseResponse response);
}
