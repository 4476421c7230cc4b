// Stand-in for the voice SDK's media notices (com.ycloud.live.YCMessage), which no registry
// serves; YCMedia sends them to its message handlers (what: 201 link, 202 speaker, 203 mic,
// 204 volume, 300 inner command).
package com.ycloud.live;

public class YCMessage {

    public static class AudioLinkInfo {
        public int state;
    }

    public static class AudioSpeakerInfo {
        public int uid;
        public int state;
    }

    public static class MicStateInfo {
        public int state;
    }

    public static class AudioVolumeInfo {
        public int uid;
        public int volume;
    }

    public static class MediaInnerCommandInfo {
    }
}
