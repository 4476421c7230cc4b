// Stand-in for the YY Hiido statistics SDK (com.yy.hiidostatis.api.HiidoSDK), which no registry
// serves. A plain stand-in with no statistics server: launches, logins, page visits and events are
// recorded in memory (times per event), and logged when the options turn logging on.
package com.yy.hiidostatis.api;

import android.app.Activity;
import android.content.Context;
import android.os.SystemClock;
import android.util.Log;

import com.yy.hiidostatis.defs.obj.Property;

import java.util.HashMap;
import java.util.Map;

public class HiidoSDK {
    private static final String TAG = "HiidoSDK";
    private static final HiidoSDK INSTANCE = new HiidoSDK();

    private Options options = new Options();
    private OnStatisListener statisListener;
    private long loginUid;
    private final Map<String, Integer> eventTimes = new HashMap<>();
    private String currentPage;
    private long pageResumeTime;

    private HiidoSDK() {
    }

    public static HiidoSDK instance() {
        return INSTANCE;
    }

    public synchronized void setOptions(Options options) {
        this.options = options;
    }

    /**
     * @param appKey   the app's key on the statistics server, which the stand-in does not have
     * @param from     the reporting app's name
     * @param listener asked for the current uid whenever a record needs one
     */
    public synchronized void appStartLaunchWithAppKey(Context context, String appKey, String from,
                                                      String channel, OnStatisListener listener) {
        this.statisListener = listener;
        log("launch " + from + " channel=" + channel + " uid=" + currentUid());
    }

    public synchronized void reportLogin(long uid) {
        loginUid = uid;
        log("login uid=" + uid);
    }

    public synchronized void onResume(long uid, Activity activity) {
        currentPage = activity.getClass().getName();
        pageResumeTime = SystemClock.elapsedRealtime();
        log("page resume " + currentPage + " uid=" + uid);
    }

    /**
     * Ends the visit of the page resumed last and records how long it lasted.
     */
    public synchronized void onPause(Activity activity, PageActionReportOption option) {
        String page = activity.getClass().getName();
        if (page.equals(currentPage)) {
            long duration = SystemClock.elapsedRealtime() - pageResumeTime;
            log("page pause " + page + " after " + duration + " ms (" + option + ")");
            currentPage = null;
        }
    }

    /**
     * @param label may be null
     */
    public void reportTimesEvent(long uid, String eventId, String label) {
        reportTimesEvent(uid, eventId, label, null);
    }

    /**
     * Counts one more time for the event (and label, when given).
     */
    public synchronized void reportTimesEvent(long uid, String eventId, String label, Property property) {
        String key = label == null ? eventId : eventId + ":" + label;
        Integer times = eventTimes.get(key);
        eventTimes.put(key, times == null ? 1 : times + 1);
        log("event " + key + " uid=" + uid + (property == null ? "" : " " + property));
    }

    private long currentUid() {
        return statisListener == null ? loginUid : statisListener.getCurrentUid();
    }

    private void log(String message) {
        if (options.isLogOn) {
            Log.d(TAG, message);
        }
    }

    public static class Options {
        public boolean isLogOn = true;
        /** How many behaviour records gather before they are sent. */
        public int behaviorSendThreshold;
        public boolean isOpenCrashMonitor = true;
    }

    /**
     * When the page of an onPause is reported.
     */
    public enum PageActionReportOption {
        REPORT_ON_FUTURE_RESUME
    }
}
