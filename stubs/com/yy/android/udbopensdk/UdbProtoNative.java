/*
 * Stand-in for com.yy.android.udbopensdk.UdbProtoNative of the YY UDB open SDK (no registry serves
 * it; its name says it is native code in the SDK), written from OpenUdbSdk.GetTicketBytes: encodes
 * an access token into the ticket that LoginWithTicket / GetSMSCodeByTicket send back to the login
 * server. Here the ticket is the token's bytes in Base64 (no line wrap), which the server decodes.
 */
package com.yy.android.udbopensdk;

import android.util.Base64;

public class UdbProtoNative {

    public static byte[] toEncodeTicket(byte[] tokenb) {
        return Base64.encode(tokenb, Base64.NO_WRAP);
    }
}
