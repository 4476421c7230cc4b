/*
 * Forwards a usage event and its label to the analytics library with the given context; the
 * arguments are not checked.
 */
package duowan.com.xgamesdk.util;

import android.content.Context;

import com.umeng.analytics.MobclickAgent;

/**
 * The portal's usage events, sent to the app's analytics with a readable label.
 */
public class DataReport {

    public static void onEvent(Context context, String eventId, String label) {
        MobclickAgent.onEvent(context, eventId, label);
    }
}
