/*
 * Stand-in for com.yy.android.udbopensdk.utils.LoginHelper of the YY UDB open SDK (no registry
 * serves it), written from OpenUdbSdk.ExchangeTicket/ExchangeTicketByte and the nonce/time keepers
 * in SharedPreferencesHelper (getC_nonce, getS_time, both kept per yyuid). Builds the token another
 * app takes to sign the user in: UTF-8 JSON
 * {"yyuid":..,"appid":"<tagappid>","cnonce":..,"stime":"..","sign":"<hex HmacSHA1>"}, where sign is
 * HmacSHA1 over "yyuid|appid|cnonce|stime" keyed with the account's access token.
 */
package com.yy.android.udbopensdk.utils;

import com.google.gson.JsonObject;
import com.yy.android.sdkServices.SharedPreferencesHelper;
import com.yy.android.tools.ErrorCode;
import com.yy.android.udbopensdk.OpenUdbSdk;
import com.yy.android.udbopensdk.entity.AccountData;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class LoginHelper {

    /**
     * @param accountCount how many accounts the caller has stored (not needed to build the token)
     */
    public static byte[] instanceJumpTokenByte(int accountCount, AccountData data, long yyuid, String tagappid)
            throws UdbException {
        if (data == null || StringsUtils.isEmpty(data.getAccessToken())) {
            throw new UdbException(ErrorCode.get(-110));
        }
        String uid = String.valueOf(yyuid);
        long cnonce = SharedPreferencesHelper.getC_nonce(OpenUdbSdk.INSTANCE.getContext(), uid);
        String stime = SharedPreferencesHelper.getS_time(OpenUdbSdk.INSTANCE.getContext(), uid);
        try {
            Mac mac = Mac.getInstance("HmacSHA1");
            mac.init(new SecretKeySpec(data.getAccessToken().getBytes("UTF-8"), "HmacSHA1"));
            byte[] sign = mac.doFinal((uid + "|" + tagappid + "|" + cnonce + "|" + stime).getBytes("UTF-8"));
            JsonObject token = new JsonObject();
            token.addProperty("yyuid", yyuid);
            token.addProperty("appid", tagappid);
            token.addProperty("cnonce", cnonce);
            token.addProperty("stime", stime);
            token.addProperty("sign", CommonUtils.bytes2HexString(sign));
            return token.toString().getBytes("UTF-8");
        } catch (Exception e) {
            throw new UdbException(e.toString());
        }
    }
}
