/*
 * Binds McOnlineFloatService with BIND_AUTO_CREATE and keeps the resulting interface in one static
 * field. On connection it first loads GameContext, then stores the interface, then runs the
 * caller's callback, so the callback sees a filled context and isConnected returning true. A
 * disconnect clears the field, after which every getter reports unbound.
 */
package com.duowan.mcbox.mconlinefloat.common;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;

import com.duowan.mcbox.aidllibrary.ZaltaLixFloatInterface;
import com.duowan.mcbox.aidllibrary.aidlservice.McOnlineFloatService;
import com.duowan.mconline.core.ipc.IFloatService;

/**
 * The overlay's link to the main process's float service: binds it, loads GameContext from it and
 * then runs what waits for it. getService gives the service's FloatServiceApi where the binder is
 * of this process (the newer panels' calls); it is null while unbound.
 */
public class McboxServiceConnector {

    private static ZaltaLixFloatInterface service;

    public static void connect(Context context, Runnable onConnected) {
        context.bindService(new Intent(context, McOnlineFloatService.class), new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder binder) {
                // asInterface wraps the binder; getService later checks whether the result is this
                // process's FloatBinder.
                ZaltaLixFloatInterface s = ZaltaLixFloatInterface.ZaltaLixFloatStub.asInterface(binder);
                try {
                    // A remote failure during load is only printed. The service is still stored
                    // and onConnected still runs, with GameContext partly filled.
                    GameContext.load(s);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
                // Assigned after load, so isConnected does not turn true while the context is
                // still being filled.
                service = s;
                onConnected.run();
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                // When the service comes back, Android calls onServiceConnected on this same
                // connection again, which reloads the context and runs the callback a second time.
                service = null;
            }
        }, Context.BIND_AUTO_CREATE);
    }

    public static boolean isConnected() {
        return service != null;
    }

    public static IFloatService getService() {
        // Only a same-process binder is a FloatBinder. A proxy to another process gives null, so
        // callers of getIpcClient treat cross-process binding as having no service.
        return service instanceof McOnlineFloatService.FloatBinder
                ? ((McOnlineFloatService.FloatBinder) service).getFloatService() : null;
    }

    /** The float service's binder interface, null while unbound. */
    public static ZaltaLixFloatInterface getBinder() {
        return service;
    }
}
