// Stand-in for the voice SDK's signal events (com.ycloud.live.yyproto.ProtoEvent), which no
// registry serves: the event type, and for a login answer (type 1) its result code.
package com.ycloud.live.yyproto;

import java.nio.ByteBuffer;

public class ProtoEvent {
    public static final int LOGIN_RES = 1;

    public static class ProtoEventBase {
        public int eventType;

        public void unmarshal(byte[] data) {
            eventType = ByteBuffer.wrap(data).getInt();
        }
    }

    public static class ProtoEvtLoginRes extends ProtoEventBase {
        public int res;

        @Override
        public void unmarshal(byte[] data) {
            ByteBuffer b = ByteBuffer.wrap(data);
            eventType = b.getInt();
            res = b.getInt();
        }

        public static byte[] marshal(int res) {
            return ByteBuffer.allocate(8).putInt(LOGIN_RES).putInt(res).array();
        }
    }
}
