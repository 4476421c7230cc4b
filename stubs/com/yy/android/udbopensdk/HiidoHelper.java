/*
 * Stand-in for com.yy.android.udbopensdk.HiidoHelper of the YY UDB open SDK (no registry serves it),
 * written from OpenUdbSdk (init, refreshIdentifyCode): the SDK's statistics of picture-code refreshes
 * for YY's Hiido analytics. The analytics service gets a plain stand-in: each event is logged.
 */
package com.yy.android.udbopensdk;

import android.content.Context;

import com.yy.android.udbopensdk.callback.IUdbResult;
import com.yy.android.udbopensdk.log.LogUtil;

public enum HiidoHelper {
    INSTANCE;

    private static final String TAG = "HiidoHelper";

    private Context context;

    public void init(Context context) {
        this.context = context;
    }

    public void refreshIdentifySuccess(IUdbResult result, long costMillis) {
        LogUtil.i(TAG, "refreshIdentify success, result = %s, cost = %s ms", result, costMillis);
    }

    public void refreshIdentifyFailure(IUdbResult result, long costMillis, String type, String reason) {
        LogUtil.i(TAG, "refreshIdentify failure, result = %s, cost = %s ms, type = %s, reason = %s",
                result, costMillis, type, reason);
    }
}
