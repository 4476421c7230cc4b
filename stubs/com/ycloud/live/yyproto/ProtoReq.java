// Stand-in for the voice SDK's signal requests (com.ycloud.live.yyproto.ProtoReq), which no
// registry serves. getBytes() gives the form IProtoMgr.sendRequest reads: the request type, then
// its fields.
package com.ycloud.live.yyproto;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;

public class ProtoReq {
    public static final int LOGIN_BY_UID = 1;
    public static final int LOGOUT = 2;

    public static class LoginByUidReq {
        private final int uid;
        private final String token;

        public LoginByUidReq(int uid, String token) {
            this.uid = uid;
            this.token = token;
        }

        public byte[] getBytes() {
            byte[] t = token.getBytes(StandardCharsets.UTF_8);
            return ByteBuffer.allocate(8 + t.length).putInt(LOGIN_BY_UID).putInt(uid).put(t).array();
        }
    }

    public static class LoginoutReq {
        public byte[] getBytes() {
            return ByteBuffer.allocate(4).putInt(LOGOUT).array();
        }
    }
}
