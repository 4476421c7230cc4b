// Stand-in for the voice SDK's media requests (com.ycloud.live.YCMediaRequest), which no registry
// serves: the values of each request that YCMedia.requestMethod acts on.
package com.ycloud.live;

import java.util.HashMap;
import java.util.Map;

public class YCMediaRequest {

    public static class YCLogin extends YCMediaRequest {
        final int appKey;
        final int sid;
        final int uid;
        final byte[] token;

        public YCLogin(int appKey, int sid, int uid, byte[] token) {
            this.appKey = appKey;
            this.sid = sid;
            this.uid = uid;
            this.token = token;
        }
    }

    public static class YCLogout extends YCMediaRequest {
    }

    public static class YCOpenMic extends YCMediaRequest {
    }

    public static class YCCloseMic extends YCMediaRequest {
    }

    public static class YCMuteAudio extends YCMediaRequest {
        final boolean mute;

        public YCMuteAudio(boolean mute) {
            this.mute = mute;
        }
    }

    public static class YCSetConfigs extends YCMediaRequest {
        final int appKey;
        final Map<Integer, Integer> configs;

        public YCSetConfigs(int appKey, Map<Integer, Integer> configs) {
            this.appKey = appKey;
            this.configs = new HashMap<>(configs);
        }
    }

    public static class YCUpdateToken extends YCMediaRequest {
        final byte[] token;

        public YCUpdateToken(byte[] token) {
            this.token = token;
        }
    }
}
