// Stand-in for the voice SDK's native main-frame hook (com.zalvinor.jni.MainFramePatcher), which no
// registry serves: the callback runs once the signal layer (IProtoMgr) is initialised, where the
// native main frame would report that it has loaded.
package com.zalvinor.jni;

public class MainFramePatcher {
    public static Runnable callback;
}
