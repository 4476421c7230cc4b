/*
 * Stand-in for the Netcraft game itself: libyworld.so and the engines it runs on (Irrlicht, CEGUI,
 * OpenAL...), which are not rebuilt. The stand-in libyworld.so forwards its entry and the native
 * methods of com.next.netcraft.NCNativeActivity here. The game keeps what the app hands it: the
 * launch values of its activity (hero, player, server, world, token), the device, the channel and
 * every text the player typed; once started it takes its loading screen away, as the real game
 * does when its world is loaded. ask() stands for the game asking the player for text (chat,
 * naming a piece of land), which the real game does when a text field is tapped.
 */
package standin;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.next.netcraft.NCNativeActivity;

import java.util.HashMap;
import java.util.Map;

public final class YWorldGame {
    private static final String[] LAUNCH_VALUES = {"heroid", "uid", "nickname", "host", "port", "worldid", "token"};
    private static final Map<String, String> state = new HashMap<>();
    private static NCNativeActivity activity;

    private YWorldGame() {
    }

    /** What the game was last given under that name, null when nothing was. */
    public static synchronized String get(String name) {
        return state.get(name);
    }

    private static synchronized void put(String name, Object value) {
        state.put(name, String.valueOf(value));
    }

    // ANativeActivity_onCreate
    static void onCreate(Object nativeActivity) {
        NCNativeActivity started = (NCNativeActivity) nativeActivity;
        Intent intent = started.getIntent();
        synchronized (YWorldGame.class) {
            activity = started;
            state.clear();
            for (String name : LAUNCH_VALUES) {
                state.put(name, intent.getStringExtra(name));
            }
        }
        new Handler(Looper.getMainLooper()).post(started::DisPalyFlashView);
    }

    /** The game asks the player for text: type "ime", "emoji" or "land_rename". */
    public static void ask(String type, String hint, String current, int editType) {
        NCNativeActivity shown;
        synchronized (YWorldGame.class) {
            shown = activity;
        }
        shown.runOnUiThread(() -> shown.showDialog(type, hint, current, editType));
    }

    static void saveDeviceInfo(String deviceToken, String deviceModel, String deviceVersion) {
        put("deviceToken", deviceToken);
        put("deviceModel", deviceModel);
        put("deviceVersion", deviceVersion);
    }

    static void setAndroidChannel(String channel) {
        put("channel", channel);
    }

    static void putInputResult(String value) {
        put("input", value);
    }

    static void setInputAction(String action) {
        put("inputAction", action);
    }

    static void saveSoftKeyboardHeight(int height) {
        put("keyboardHeight", height);
    }

    static void putMultlineEditetResult(String value) {
        put("multiLineText", value);
    }

    static void setIsCheatAppRunning(String tool) {
        put("cheatApp", tool);
    }

    static void onScreenOff(int off) {
        put("screenOff", off);
    }

    static void playAudioFinish(String file) {
        put("audioFinished", file);
    }

    static void updateRecordInfo(int volume, int seconds) {
        put("recordVolume", volume);
        put("recordSeconds", seconds);
    }
}
