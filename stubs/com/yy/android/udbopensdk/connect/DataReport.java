/*
 * Stand-in for com.yy.android.udbopensdk.connect.DataReport of the YY UDB open SDK (no registry
 * serves it), written from OpenUdbSdk, SocketConnect and AccountFactory: the SDK's reports of each
 * request (timings, who, result) and of each login. The reporting service gets a plain stand-in:
 * each report is logged (no token or password content, only the token's length).
 */
package com.yy.android.udbopensdk.connect;

import com.yy.android.udbopensdk.log.LogUtil;

public class DataReport {

    private static final String TAG = "DataReport";

    /**
     * @param event     request or step name
     * @param linked    time the caller's request began
     * @param start     time this step began
     * @param end       time this step ended
     * @param yyuid     user's yyuid ("" when unknown)
     * @param user      account name or phone ("" when none)
     * @param tokenType login token type ("" or "-1" when none)
     * @param dynType   dynamic token type ("" or "-1" when none)
     * @param result    result code, or "success"/"failed"
     * @param reason    server's or socket's reason text
     * @param ip        login server address used
     */
    public static void Report_new(String event, long linked, long start, long end, String yyuid, String user,
            String tokenType, String dynType, String result, String reason, String ip) {
        LogUtil.i(TAG, "%s: total = %s ms, step = %s ms, yyuid = %s, user = %s, tokenType = %s, dynType = %s,"
                + " result = %s, reason = %s, ip = %s", event, end - linked, end - start, yyuid, user, tokenType,
                dynType, result, reason, ip);
    }

    public static void loginReport(String event, String user, String yyuid, byte[] accessToken, String result,
            String request, String ack) {
        LogUtil.i(TAG, "%s: user = %s, yyuid = %s, token_length = %s, result = %s, request = %s, ack = %s",
                event, user, yyuid, accessToken == null ? 0 : accessToken.length, result, request, ack);
    }
}
