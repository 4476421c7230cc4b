/*
 * Stand-in for the Netcraft game's voice recorder (com.next.netcraft.util.AudioRecorder), a part
 * of the game's library that is not in this checkout. The app turns recording off
 * (NCNativeActivity.audioRecordStart answers false), so nothing ever records: stop has nothing to
 * end and says so.
 */
package com.next.netcraft.util;

public class AudioRecorder {

    public interface Listener {
        void onRecordFinish(String filePath);

        void onRecordProgress(double volume, long timelen);
    }

    private Listener listener;

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    /** True when a recording was ended (and its file handed to the listener). */
    public boolean stop() {
        return false;
    }
}
