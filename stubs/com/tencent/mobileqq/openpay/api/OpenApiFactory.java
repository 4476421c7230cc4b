// Stand-in for the QQ Wallet open API (com.tencent.mobileqq.openpay, not served). The QQ app is
// not on this machine, so only a callback intent that someone else builds (a test, as the QQ app
// would) carries an answer. The answer's extras are the PayResponse fields under "qqwallet_"
// names: apiName, serialNumber, retCode (0 paid, -1 cancelled, other failed), retMsg,
// transactionId, payTime, totalFee, spData, callbackUrl, payChannel ("wechat" when WeChat paid).
package com.tencent.mobileqq.openpay.api;

import android.content.Context;
import android.content.Intent;

import com.tencent.mobileqq.openpay.data.pay.PayResponse;

public final class OpenApiFactory {
    private OpenApiFactory() {
    }

    public static IOpenApi getInstance(Context context, final String appId) {
        return new IOpenApi() {
            @Override
            public boolean handleIntent(Intent intent, IOpenApiListener listener) {
                if (intent == null || !intent.hasExtra("qqwallet_retCode")) {
                    listener.onOpenResponse(null);
                    return false;
                }
                PayResponse response = new PayResponse();
                response.apiName = intent.getStringExtra("qqwallet_apiName");
                response.serialNumber = intent.getStringExtra("qqwallet_serialNumber");
                response.retCode = intent.getIntExtra("qqwallet_retCode", -1);
                response.retMsg = intent.getStringExtra("qqwallet_retMsg");
                response.transactionId = intent.getStringExtra("qqwallet_transactionId");
                response.payTime = intent.getStringExtra("qqwallet_payTime");
                response.totalFee = intent.getStringExtra("qqwallet_totalFee");
                response.spData = intent.getStringExtra("qqwallet_spData");
                response.callbackUrl = intent.getStringExtra("qqwallet_callbackUrl");
                response.payChannel = intent.getStringExtra("qqwallet_payChannel");
                listener.onOpenResponse(response);
                return true;
            }
        };
    }
}
