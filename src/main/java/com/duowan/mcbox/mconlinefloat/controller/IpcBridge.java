/*
 * Static holder for the float service proxy, set by FloatPanelController once connected.
 * reportEvent joins an event name with its parameters via Dispatcher.join and passes the array to
 * removeFloatLabels. While no proxy is set, calls do nothing, and a RemoteException is only
 * printed.
 */
package com.duowan.mcbox.mconlinefloat.controller;

import android.os.RemoteException;

import com.duowan.mcbox.aidllibrary.ZaltaLixFloatInterface;
import com.duowan.zaltalix.dispatch.Dispatcher;

public class IpcBridge {

    private static ZaltaLixFloatInterface service;

    public static ZaltaLixFloatInterface getService() {
        return service;
    }

    public static void setService(ZaltaLixFloatInterface value) {
        service = value;
    }

    public static void reportEvent(String name, String... params) {
        String[] values = Dispatcher.join(name, params);
        sendToService(values);
    }

    public static void sendToService(String[] values) {
        try {
            if (service != null) {
                service.removeFloatLabels(values);
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }
}
