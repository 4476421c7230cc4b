// Stand-in for the voice SDK's media engine (com.ycloud.live.YCMedia), which no registry serves.
// A plain stand-in: no audio is recorded, sent or played. It keeps what the requests set: the
// audio link (up after a login whose user holds the IProtoMgr signal session, down after a
// logout), the microphone (open/closed), mute and the audio configs, and reports the link and
// microphone changes to its message handlers as the SDK does (201 AudioLinkInfo, 203 MicStateInfo).
package com.ycloud.live;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.zalvinor.outlet.IProtoMgr;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class YCMedia {
    private static final YCMedia INSTANCE = new YCMedia();

    private final List<Handler> handlers = new ArrayList<>();
    private final Map<Integer, Integer> configs = new HashMap<>();
    private boolean initialized;
    private boolean linked;
    private boolean micOpen;
    private boolean audioMuted;
    private boolean loudspeaker;
    private byte[] token;

    public static YCMedia getInstance() {
        return INSTANCE;
    }

    public synchronized void init(Context context, IProtoMgr protoMgr, String logPath) {
        initialized = true;
    }

    public synchronized void unInit() {
        initialized = false;
        linked = false;
        micOpen = false;
        audioMuted = false;
        configs.clear();
        handlers.clear();
    }

    public synchronized void addMsgHandler(Handler handler) {
        if (!handlers.contains(handler)) {
            handlers.add(handler);
        }
    }

    public synchronized void removeMsgHandler(Handler handler) {
        handlers.remove(handler);
    }

    public synchronized void setCameraStatusListener(Object listener) {
    }

    public synchronized void setLoudspeakerStatus(boolean on) {
        loudspeaker = on;
    }

    public synchronized int requestMethod(YCMediaRequest request) {
        if (!initialized) {
            return -1;
        }
        if (request instanceof YCMediaRequest.YCLogin) {
            YCMediaRequest.YCLogin login = (YCMediaRequest.YCLogin) request;
            token = login.token;
            setLinked(login.uid > 0 && login.uid == IProtoMgr.instance().getLoggedInUid()
                    && token != null && token.length > 0);
        } else if (request instanceof YCMediaRequest.YCLogout) {
            setMic(false);
            setLinked(false);
        } else if (request instanceof YCMediaRequest.YCOpenMic) {
            setMic(linked);
        } else if (request instanceof YCMediaRequest.YCCloseMic) {
            setMic(false);
        } else if (request instanceof YCMediaRequest.YCMuteAudio) {
            audioMuted = ((YCMediaRequest.YCMuteAudio) request).mute;
        } else if (request instanceof YCMediaRequest.YCSetConfigs) {
            configs.putAll(((YCMediaRequest.YCSetConfigs) request).configs);
        } else if (request instanceof YCMediaRequest.YCUpdateToken) {
            token = ((YCMediaRequest.YCUpdateToken) request).token;
        }
        return 0;
    }

    private void setLinked(boolean up) {
        linked = up;
        YCMessage.AudioLinkInfo info = new YCMessage.AudioLinkInfo();
        info.state = up ? 1 : 0;
        send(201, info);
    }

    private void setMic(boolean open) {
        if (micOpen != open) {
            micOpen = open;
            YCMessage.MicStateInfo info = new YCMessage.MicStateInfo();
            info.state = open ? 1 : 0;
            send(203, info);
        }
    }

    private void send(int what, Object obj) {
        for (Handler h : handlers) {
            Message.obtain(h, what, obj).sendToTarget();
        }
    }

    public synchronized boolean isLinked() {
        return linked;
    }

    public synchronized boolean isMicOpen() {
        return micOpen;
    }

    public synchronized boolean isAudioMuted() {
        return audioMuted;
    }

    public synchronized Map<Integer, Integer> getConfigs() {
        return new HashMap<>(configs);
    }
}
