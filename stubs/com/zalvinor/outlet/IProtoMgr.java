// Stand-in for the voice SDK's signal connection (com.zalvinor.outlet.IProtoMgr), which no
// registry serves. A plain stand-in: no voice server is reached. Once initialised it takes the
// requests of ProtoReq: a login with a user id and a non-empty token is answered, as the signal
// server would, with a login result of 200 (401 otherwise) to every handler watcher; a logout
// ends the session. Before init, requests are refused (-1).
package com.zalvinor.outlet;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.hjc.SDKParam.SDKParam;
import com.ycloud.live.yyproto.ProtoEvent;
import com.ycloud.live.yyproto.ProtoReq;
import com.zalvinor.jni.MainFramePatcher;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

public class IProtoMgr {
    private static final IProtoMgr INSTANCE = new IProtoMgr();

    private final List<Handler> watchers = new ArrayList<>();
    private SDKParam.AppInfo appInfo;
    private int loggedInUid;

    public static IProtoMgr instance() {
        return INSTANCE;
    }

    public synchronized void init(Context context, SDKParam.AppInfo info, Object options) {
        appInfo = info;
        if (MainFramePatcher.callback != null) {
            MainFramePatcher.callback.run();
        }
    }

    public synchronized void deInit() {
        appInfo = null;
        loggedInUid = 0;
    }

    public synchronized void addHandlerWatcher(Handler handler) {
        if (!watchers.contains(handler)) {
            watchers.add(handler);
        }
    }

    public synchronized void removeHandlerWatcher(Handler handler) {
        watchers.remove(handler);
    }

    /** The user id of the signal session, 0 when none. */
    public synchronized int getLoggedInUid() {
        return loggedInUid;
    }

    public synchronized int sendRequest(byte[] request) {
        if (appInfo == null) {
            return -1;
        }
        ByteBuffer b = ByteBuffer.wrap(request);
        int type = b.getInt();
        if (type == ProtoReq.LOGIN_BY_UID) {
            int uid = b.getInt();
            byte[] t = new byte[b.remaining()];
            b.get(t);
            boolean ok = uid > 0 && new String(t, StandardCharsets.UTF_8).trim().length() > 0;
            loggedInUid = ok ? uid : 0;
            byte[] event = ProtoEvent.ProtoEvtLoginRes.marshal(ok ? 200 : 401);
            for (Handler h : watchers) {
                Message.obtain(h, 1, event).sendToTarget();
            }
        } else if (type == ProtoReq.LOGOUT) {
            loggedInUid = 0;
        }
        return 0;
    }
}
