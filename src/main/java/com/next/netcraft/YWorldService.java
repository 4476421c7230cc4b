/*
 * Background service that listens for screen on/off broadcasts while it exists and passes
 * screen-off events to NCNativeActivity.onScreenOff. The receiver is registered in onCreate and
 * removed in onDestroy or onUnbind. A null check lets both removal paths run safely in either
 * order.
 */
package com.next.netcraft;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;
import android.util.Log;

public class YWorldService extends Service {
    private ScreenStateReceiver screenReceiver;
    
    /**
     * 注册屏幕状态更改动态广播接收器
     */
    private void registerScreenReceiver() {
        // Registers only once; the field doubles as the "registered" flag.
        if (screenReceiver == null) {
            //只在第一次创建广播接收器
            screenReceiver = new ScreenStateReceiver();
            IntentFilter localIntentFilter = new IntentFilter();
            localIntentFilter.addAction(Intent.ACTION_SCREEN_OFF);
            localIntentFilter.addAction(Intent.ACTION_SCREEN_ON);
            registerReceiver(screenReceiver, localIntentFilter);
        }
    }
    
    /**
     * 注销屏幕状态更改广播接收器
     */
    private void unregisterScreenReceiver() {
        // Clearing the field after unregistering prevents a second unregisterReceiver call, which
        // throws for a receiver that is not registered.
        if (screenReceiver != null) {
            unregisterReceiver(screenReceiver);
            screenReceiver = null;
        }
    }
    
    @Override
    public IBinder onBind(Intent arg0) {
        // Returning null means clients cannot bind to this service.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        registerScreenReceiver();
    }
    
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        super.onStartCommand(intent, flags, startId);
        // START_STICKY asks the system to restart the service after it is killed; onCreate then
        // registers the receiver again.
        return Service.START_STICKY;
    }
    
    @Override
    public void onDestroy() {
        Log.d("NetCraft", "NetCraft onDestroy Server!");
        unregisterScreenReceiver();
        super.onDestroy();
    }
    
    @Override
    public boolean onUnbind(Intent intent) {
        Log.d("NetCraft", "NetCraft onUnbind Server!");
        // Unbinding also removes the receiver, even though the service may keep running.
        unregisterScreenReceiver();
        return super.onUnbind(intent);
    }

    /**
     * 屏幕状态更改广播接收器，接收ACTION_SCREEN_ON、ACTION_SCREEN_OFF广播，
     * 屏幕关闭时通知NCNativeActivity
     */
    public class ScreenStateReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            Log.d("NetCraft", "action:" + action);
            // Only screen-off triggers an action; screen-on is logged above and otherwise ignored.
            if (action.equals(Intent.ACTION_SCREEN_OFF)) {
                Log.d("NetCraft", "YY world ACTION_SCREEN_OFF");
                try {
                    // Catches Throwable, so errors as well as exceptions from this call are only
                    // logged and never escape onReceive.
                    NCNativeActivity.onScreenOff(1);    //通知屏幕已关闭
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            } else if (action.equals(Intent.ACTION_SCREEN_ON)) {
            }
        }
    }
}
