/*
 * Stand-in for com.yy.android.udbopensdk.connect.ConnectorUtils of the YY UDB open SDK (no registry
 * serves it), written from SocketThread: the key exchange that opens every connection. SocketThread
 * sends getExchangeKeyReq() (plain), reads the plain reply and hands it to doExchangeKey, which gives
 * the cipher for the rest of the connection (see UdbProtoParser for the messages):
 * request "ExchangeKeyReq" with no data; reply "ExchangeKeyRes" with data {"key":"<Base64>"}. A key
 * makes both directions RC4 (EncryptCipher) from then on; no key, or an empty one, leaves them plain.
 */
package com.yy.android.udbopensdk.connect;

import android.util.Base64;

import com.google.gson.JsonElement;
import com.yy.android.udbopensdk.parser.UdbProtoParser;
import com.yy.android.udbopensdk.utils.EncryptCipher;

public class ConnectorUtils {

    public static final String EXCHANGE_KEY_REQ = "ExchangeKeyReq";
    public static final String EXCHANGE_KEY_RES = "ExchangeKeyRes";

    public static class ExchangeKeyResult {
        public EncryptCipher cipher;
        public ConnectReporter.ConnectErr err = ConnectReporter.ConnectErr.UNKNOWN;
    }

    public byte[] getExchangeKeyReq() {
        return UdbProtoParser.toReqBytes(EXCHANGE_KEY_REQ, null);
    }

    /**
     * Returns null when the reply is not an exchange-key message.
     */
    public ExchangeKeyResult doExchangeKey(byte[] data) {
        UdbProtoParser.TransMsgAck ack = UdbProtoParser.parseTransMsgAck(data);
        if (ack == null || !EXCHANGE_KEY_RES.equals(ack.uri)) {
            return null;
        }
        ExchangeKeyResult result = new ExchangeKeyResult();
        if (ack.result != UdbProtoParser.TransMsgAck.Result.SUCCESS) {
            result.err = ConnectReporter.ConnectErr.EXCHANGE_KEY_REFUSED;
            return result;
        }
        JsonElement key = ack.data == null ? null : ack.data.get("key");
        if (key != null && !key.isJsonNull() && key.getAsString().length() > 0) {
            result.cipher = new EncryptCipher(Base64.decode(key.getAsString(), Base64.DEFAULT));
        }
        return result;
    }
}
