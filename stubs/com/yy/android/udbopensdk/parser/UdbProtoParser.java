/*
 * Stand-in for com.yy.android.udbopensdk.parser.UdbProtoParser of the YY UDB open SDK (no registry
 * serves it), written from SocketThread and the requests in connect.request. The SDK's protocol with
 * the login server is not served, so this stand-in has its own, kept simple:
 *
 * Frame (SocketThread): 4-byte little-endian payload length, then the payload. One connection carries
 * two exchanges: the key exchange (plain, see ConnectorUtils), then one request and its reply
 * (whole frames RC4-ciphered if the key exchange gave a key), then the client closes.
 *
 * Payload: UTF-8 JSON.
 *   request  {"uri":"<request class name>","appId":"<UdbConfig appId>","data":{<request fields>}}
 *   reply    {"uri":"<ack class name>","result":"SUCCESS|INVALID_PARAM|TIMEOUT|UNKNOWN","data":{<ack fields>}}
 * Field names are the Java field names of the request and ack classes (Gson), byte[] as a JSON array
 * of signed bytes. A reply other than SUCCESS needs no data; an unknown result counts as UNKNOWN.
 */
package com.yy.android.udbopensdk.parser;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.yy.android.udbopensdk.UdbConfig;

import java.nio.charset.Charset;

public class UdbProtoParser {

    private static final Gson GSON = new Gson();
    private static final Charset UTF8 = Charset.forName("UTF-8");

    /**
     * The envelope of a reply: which message it is and how the server handled the request.
     */
    public static class TransMsgAck {

        public enum Result {
            SUCCESS, INVALID_PARAM, TIMEOUT, UNKNOWN
        }

        public String uri;
        public Result result;
        public JsonObject data;
    }

    /**
     * The body of a successful reply, before it is turned into its ack class.
     */
    public static class UdbProto {

        public String uri;
        public JsonObject data;

        /**
         * Returns null when the body does not fit the ack class.
         */
        public <T> T to(Class<T> type) {
            try {
                return GSON.fromJson(data, type);
            } catch (JsonParseException e) {
                return null;
            }
        }
    }

    public static byte[] toReqBytes(String uri, Object body) {
        JsonObject msg = new JsonObject();
        msg.addProperty("uri", uri);
        msg.addProperty("appId", UdbConfig.INSTANCE.getAppId());
        msg.add("data", body == null ? new JsonObject() : GSON.toJsonTree(body));
        return msg.toString().getBytes(UTF8);
    }

    /**
     * The same text for two requests of one kind with the same fields.
     */
    public static String toRepeatKey(String uri, Object body) {
        return uri + GSON.toJson(body);
    }

    /**
     * Returns null when the bytes are not a reply envelope.
     */
    public static TransMsgAck parseTransMsgAck(byte[] data) {
        if (data == null) {
            return null;
        }
        TransMsgAck ack;
        try {
            ack = GSON.fromJson(new String(data, UTF8), TransMsgAck.class);
        } catch (JsonParseException e) {
            return null;
        }
        if (ack == null || ack.uri == null) {
            return null;
        }
        if (ack.result == null) {
            ack.result = TransMsgAck.Result.UNKNOWN;
        }
        return ack;
    }

    /**
     * Returns null unless the reply is the message named uri and carries data.
     */
    public static UdbProto parseUdbProto(TransMsgAck ack, String uri) {
        if (ack == null || ack.data == null || !uri.equals(ack.uri)) {
            return null;
        }
        UdbProto proto = new UdbProto();
        proto.uri = ack.uri;
        proto.data = ack.data;
        return proto;
    }
}
