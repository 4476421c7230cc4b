/*
 * Tracks whether the screen is off in a public static flag, updated from the screen-on and
 * screen-off broadcasts, and posts a ScreenEvent on the event bus for each one. Unlike
 * ConnectivityReceiver, it posts on every broadcast rather than only when the flag changes. Other
 * actions leave the flag untouched.
 */
package com.duowan.mconline.core.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.duowan.zaltalix.core.probe.EventBusHelper;

import org.apache.commons.lang3.StringUtils;

public class ScreenReceiver extends BroadcastReceiver {

    public static class ScreenEvent {
        public boolean screenOff = false;

        /**
         * Package-private, so only code in this package can create these events; other code only
         * receives them.
         */
        ScreenEvent(boolean screenOff) {
            this.screenOff = screenOff;
        }
    }

    /**
     * Public and writable from anywhere. It holds the last screen broadcast seen, and it stays
     * false until the first screen-off arrives.
     */
    public static boolean screenOff = false;

    /**
     * The screen-on and screen-off broadcasts are not received by receivers declared in the
     * manifest, so this receiver has to be registered at runtime with this filter.
     */
    public static void register(Context context) {

        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        filter.addAction(Intent.ACTION_SCREEN_ON);

        ScreenReceiver receiver = new ScreenReceiver();
        context.registerReceiver(receiver, filter);
    }

    @Override
    public void onReceive(Context context, Intent intent) {

        if(StringUtils.equals(intent.getAction(), Intent.ACTION_SCREEN_OFF)) {
            screenOff = true;
            EventBusHelper.post(new ScreenEvent(true));
        } else if(StringUtils.equals(intent.getAction(), Intent.ACTION_SCREEN_ON)) {
            screenOff = false;
            EventBusHelper.post(new ScreenEvent(false));
        }
    }
}
