// Stand-in for the QQ Wallet open API (not served).
package com.tencent.mobileqq.openpay.api;

import android.content.Intent;

public interface IOpenApi {
    /**
     * Reads the QQ app's answer from the intent it called back with and hands it to the listener
     * (null when the intent holds none). Answers whether the intent held one.
     */
    boolean handleIntent(Intent intent, IOpenApiListener listener);
}
