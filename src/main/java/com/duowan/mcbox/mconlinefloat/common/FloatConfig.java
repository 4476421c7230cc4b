/*
 * Gives the overlay static access to the main process. Every service getter returns the same
 * IFloatService from McboxServiceConnector, and every readiness check comes down to whether the
 * binder is held. isInGame also needs the game core to list players. The reporting methods all
 * lead into reportEvent, which turns each argument into text and sends the array through the
 * binder's setFloatLabels; while unbound it does nothing.
 */
package com.duowan.mcbox.mconlinefloat.common;

import android.os.RemoteException;

import com.duowan.mcbox.aidllibrary.ZaltaLixFloatInterface;
import com.duowan.mconline.core.ipc.IFloatService;

/**
 * The overlay's access to the main process: the float service (getIpcClient and its other names),
 * whether it is bound, and the statistics events, which go to the main process's reporter as
 * [event] or [event, key, value].
 */
public class FloatConfig {

    public static IFloatService getIpcClient() {
        return McboxServiceConnector.getService();
    }

    public static IFloatService getIpcProxy() {
        return getIpcClient();
    }

    public static IFloatService getRemote() {
        return getIpcClient();
    }

    public static IFloatService getGameService() {
        return getIpcClient();
    }

    public static IFloatService getApiService() {
        return getIpcClient();
    }

    public static IFloatService getVoiceEngine() {
        return getIpcClient();
    }

    public static boolean isReady() {
        return McboxServiceConnector.isConnected();
    }

    public static boolean isEnabled() {
        return isReady();
    }

    public static boolean isAvailable() {
        return isReady();
    }

    public static boolean isConnected() {
        return isReady();
    }

    public static boolean isInRoom() {
        return isReady();
    }

    public static boolean isInGame() {
        // Both conditions must hold: the binder is held and the game core lists at least one
        // player.
        return isReady() && GameContext.isInGame();
    }

    /** Whether the user is a visitor; unknown (no service) gives unknownValue. */
    public static boolean isVisitor(boolean unknownValue) {
        // getIpcClient is null while unbound and also when the binder is not this process's
        // FloatBinder, so unknownValue covers both cases.
        IFloatService s = getIpcClient();
        return s == null ? unknownValue : s.isVisitor();
    }

    /** Friend requests are counted for signed-in users. */
    public static boolean isMessageCountEnabled() {
        // With no service the user counts as a visitor (true), so counting stays off until the
        // service answers.
        return !isVisitor(true);
    }

    public static boolean readFlag(boolean defaultValue) {
        // Returns the given default unchanged; no stored setting is read.
        return defaultValue;
    }

    public static void reportGameResult(String resultJson) {
        // While the service is unavailable the result is dropped, not queued.
        IFloatService s = getIpcClient();
        if (s != null) {
            s.reportTinyGameResult(resultJson);
        }
    }

    public static void reportEvent(Object... args) {
        // String.valueOf turns numbers into decimal text and null into "null". For example,
        // ("tiny_game_state", 5, 1, 3) is sent as ["tiny_game_state", "5", "1", "3"].
        String[] event = new String[args.length];
        for (int i = 0; i < args.length; i++) {
            event[i] = String.valueOf(args[i]);
        }
        ZaltaLixFloatInterface s = McboxServiceConnector.getBinder();
        // A RemoteException is printed and the event is lost; callers never see it.
        try {
            if (s != null) {
                s.setFloatLabels(event);
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    public static void reportStat(Object... args) {
        reportEvent(args);
    }

    public static void track(Object... args) {
        reportEvent(args);
    }

    public static void onEvent(Object... args) {
        reportEvent(args);
    }

    public static void trackStat(String event) {
        reportEvent(event);
    }

    public static void trackEvent(String event) {
        reportEvent(event);
    }

    public static void logEvent(String event) {
        reportEvent(event);
    }

    /** The event with two values, reported as [event, first, second]. */
    public static void onEventWithValues(String event, String[] values) {
        // Any number of values is accepted: values {"a", "b"} give [event, "a", "b"], and an empty
        // array reports just [event]. A null array throws NullPointerException.
        Object[] args = new Object[values.length + 1];
        args[0] = event;
        System.arraycopy(values, 0, args, 1, values.length);
        reportEvent(args);
    }
}
