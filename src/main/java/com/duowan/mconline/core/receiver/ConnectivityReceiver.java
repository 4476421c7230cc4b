/*
 * Listens for system connectivity broadcasts and keeps a static connected flag for the process. It
 * posts a ConnectivityEvent on the event bus only when that flag changes. The flag turns on as
 * soon as Wi-Fi or mobile reports connected. It turns off only when both are absent or
 * DISCONNECTED, so in-between states such as connecting leave it as it was.
 */
package com.duowan.mconline.core.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.duowan.zaltalix.core.probe.EventBusHelper;

import org.apache.commons.lang3.StringUtils;

public class ConnectivityReceiver extends BroadcastReceiver {

    public static class ConnectivityEvent {
        public boolean connected = false;

        public ConnectivityEvent(boolean connected) {
            this.connected = connected;
        }
    }

    /**
     * Starts false, so after register the first broadcast showing any connection posts a connected
     * event.
     */
    private static boolean connected = false;

    /**
     * Each call registers a new receiver instance, but all instances share the one static flag.
     */
    public static void register(Context context) {
        IntentFilter filter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        ConnectivityReceiver receiver = new ConnectivityReceiver();
        context.registerReceiver(receiver, filter);
    }

    public static boolean isConnected() {
        return connected;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        if (StringUtils.equals(intent.getAction(), ConnectivityManager.CONNECTIVITY_ACTION)) {
            ConnectivityManager manager =
                    (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo wifi = manager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            NetworkInfo mobile = manager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);

            boolean wifiConnected = wifi != null && wifi.isConnected();
            boolean mobileConnected = mobile != null && mobile.isConnected();
            // The transition check keeps repeated broadcasts from posting duplicate events. A
            // second "connected" broadcast while already connected falls to the else branch and
            // changes nothing.
            if (!connected && (wifiConnected || mobileConnected)) {
                connected = true;
                EventBusHelper.post(new ConnectivityEvent(true));
            } else {
                // A null NetworkInfo counts as disconnected for that network type.
                boolean disconnectWifi = wifi == null || wifi.getState() == NetworkInfo.State.DISCONNECTED;
                boolean disconnectMobile = mobile == null || mobile.getState() == NetworkInfo.State.DISCONNECTED;
                if (connected && disconnectWifi && disconnectMobile) {
                    connected = false;
                    EventBusHelper.post(new ConnectivityEvent(false));
                }
            }
        }
    }
}
