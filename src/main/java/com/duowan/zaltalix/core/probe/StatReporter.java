/*
 * Sends analytics events to the Hiido and Umeng (MobclickAgent) SDKs through static calls. init
 * starts Hiido with the manifest channel and a listener that reads the user id from UserSession.
 * Each report method then builds an event name, plus optionally a label or a String map, and
 * passes them to one or both SDKs. Hiido calls carry the uid from getCurrentUid and at most one
 * label. Umeng calls carry the full map. Event gathers parameters and sends them to both.
 */
package com.duowan.zaltalix.core.probe;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.duowan.zaltalix.core.cache.UserSession;
import com.duowan.zaltalix.core.callback.ApiKeys;
import com.duowan.zaltalix.util.AppContext;
import com.umeng.analytics.MobclickAgent;
import com.yy.hiidostatis.api.HiidoSDK;
import com.yy.hiidostatis.api.OnStatisListener;
import com.yy.hiidostatis.defs.obj.Property;

import java.util.HashMap;
import java.util.Map;

/**
 * 行为统计，负责统计性、行为监测的东西。
 */
public class StatReporter {


    /**
     * 初始化统计。
     *
     * @param application current Application
     */
    public static void init(Application application) {
        // placeholder is empty, so init amounts to initSdk.
        placeholder();
        initSdk(application);
    }

    public static void initSdk(Application application) {
        String channel;
        // Reads the UMENG_CHANNEL meta-data from the manifest. When the key is absent or the
        // package lookup fails, the channel becomes "unknown".
        try {
            ApplicationInfo appInfo = application.getPackageManager()
                    .getApplicationInfo(application.getPackageName(), PackageManager.GET_META_DATA);
            channel = appInfo.metaData.getString("UMENG_CHANNEL");
            if (channel == null) {
                channel = "unknown";
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            channel = "unknown";
        }
        HiidoSDK.Options options = new HiidoSDK.Options();
        options.isLogOn = false;
        options.behaviorSendThreshold = 0;

        HiidoSDK sdk = HiidoSDK.instance();
        sdk.setOptions(options);

        OnStatisListener listener = UidListener.getInstance();
        // Starts Hiido with ApiKeys.HASH_KEY, the app id "zaltalix" and the channel. The listener
        // lets the SDK ask for the current uid later.
        sdk.appStartLaunchWithAppKey(application, ApiKeys.HASH_KEY, "zaltalix", channel, listener);
    }

    public static void reportHostRecreateFailure() {
        MobclickAgent.onEvent(AppContext.getApplication(), "e_host_recreate_game_failure");
    }

    /**
     * Pairs with onResume2. Each Activity should call both so that page time is counted in both
     * SDKs.
     */
    public static void onPause2(Activity activity) {
        HiidoSDK.instance().onPause(activity, HiidoSDK.PageActionReportOption.REPORT_ON_FUTURE_RESUME);
        MobclickAgent.onPause(activity);
    }

    public static void onEvent(String name) {
        // With a null key, Hiido gets the event without a label and Umeng gets the bare event
        // name.
        reportEvent(name, null);
    }

    /**
     * Reports the event with a label, to both SDKs.
     */
    public static void onEvent(String name, String label) {
        HiidoSDK.instance().reportTimesEvent(getCurrentUid(), name, label);
        MobclickAgent.onEvent(AppContext.getApplication(), name, label);
    }

    /**
     * An event with parameters, sent by {@link Event#send()}.
     */
    public static Event event(String name) {
        return new Event(name);
    }

    /**
     * Reports the event with its parameters given as key, value, key, value...; an odd last key
     * is dropped.
     */
    public static void track(String name, String... keyValues) {
        Event event = new Event(name);
        // The i + 1 < length test stops before an unpaired key. For ("a","1","b"), i=0 puts a=1,
        // then i=2 fails 3 < 3 and "b" is skipped.
        for (int i = 0; i + 1 < keyValues.length; i += 2) {
            event.put(keyValues[i], keyValues[i + 1]);
        }
        event.send();
    }

    /**
     * Passes the current uid so Hiido can attribute the page view to the logged-in user.
     */
    public static void onResume2(Activity activity) {
        HiidoSDK.instance().onResume(getCurrentUid(), activity);
        MobclickAgent.onResume(activity);
    }

    public static void placeholder() {
    }

    /** The red-versus-blue leaderboard is opened from the game's intro. */
    public static void onOpenRankList() {
        // Goes through onEvent, so it reaches both SDKs with no label.
        onEvent("t_rb_rank_list");
    }

    /**
     * 上报事件。
     *
     * @param args 一个元素时为事件名; 三个元素时依次为事件名、参数键、参数值
     */
    public static void reportEventArgs(String... args) {
        // Umeng only. Any other argument count, such as 0, 2 or 4, sends nothing.
        if (args.length == 1) {
            MobclickAgent.onEvent(AppContext.getApplication(), args[0]);
        } else if (args.length == 3) {
            String event = args[0];
            String key = args[1];
            String value = args[2];

            Map<String, String> map = new HashMap<>();
            map.put(key, value);
            MobclickAgent.onEvent(AppContext.getApplication(), event, map);
        }
    }

    /**
     * Umeng only. Each bucket includes its lower bound and excludes its upper one, so 10 gives
     * "10-50" and 75 gives "50-100". A failure records the delay under "timeout", so 3000 becomes
     * ">3000".
     */
    public static void reportPingDelay(boolean isSucc, long delay) {
        Map<String, String> map = new HashMap<>();
        if (!isSucc) {
            map.put("timeout", String.format(">%s", delay));
        } else {
            if (delay < 10L)
                map.put("success", "0-10");
            else if (delay < 50L)
                map.put("success", "10-50");
            else if (delay < 100L)
                map.put("success", "50-100");
            else if (delay < 500L)
                map.put("success", "100-500");
            else if (delay < 1000L)
                map.put("success", "500-1000");
            else if (delay < 2000L)
                map.put("success", "1000-2000");
            else if (delay < 3000L)
                map.put("success", "2000-3000");
            else if (delay < 4000L) {
                map.put("success", "3000-4000");
            } else {
                map.put("success", ">4000");
            }
        }
        MobclickAgent.onEvent(AppContext.getApplication(), "a_room_ping_delay", map);
    }

    public static void reportPingError(Context context, boolean isParseError) {
        // Builds a string of the form brand-model/release/ followed by the network type, then
        // passes "device" as the Hiido label.
        String dInfo = String.format("%s/%s", DisplayUtils.getDeviceInfo(context), NetworkUtil.getNetworkType(context));
        Map<String, String> map = new HashMap<>();
        map.put("device", dInfo);
        if (isParseError)
            reportEventWithParams("error_on_parse_ping", "device", map);
        else {
            reportEventWithParams("error_on_ping", "device", map);
        }
    }

    /**
     * Hiido receives only key as its label, while the params map goes only to Umeng.
     */
    public static void reportEventWithParams(String event, String key, Map<String, String> params) {
        HiidoSDK.instance().reportTimesEvent(getCurrentUid(), event, key);
        MobclickAgent.onEvent(AppContext.getApplication(), event, params);
    }

    /**
     * 上报事件。
     *
     * @param event event name, not null
     */
    public static void reportEvent(String event, String key) {
        HiidoSDK.instance().reportTimesEvent(getCurrentUid(), event, key);
        MobclickAgent.onEvent(AppContext.getApplication(), event);
    }

    /**
     * 登录返回统计日志
     */
    public static void reportLoginCode(String key, int code) {
        // Joins key and code with an underscore, so key "pwd" with code -1 is sent as "pwd_-1".
        Map<String, String> map = new HashMap<>();
        map.put("code", String.format("%s_%d", key, code));
        MobclickAgent.onEvent(AppContext.getApplication(), "e_login", map);
    }

    /**
     * 登录返回统计日志
     */
    public static void reportLoginDetail(String key, int code, String message, String stackTrace) {
        Map<String, String> map = new HashMap<>();
        // String.format writes a null message or stack trace as the text "null" instead of
        // failing.
        map.put("code", String.format("%s_%d_%s_%s", key, code, message, stackTrace));
        MobclickAgent.onEvent(AppContext.getApplication(), "e_login", map);
    }

    /**
     * 登录返回统计日志
     */
    public static void reportLoginSet(boolean isSetNickNameSuc, boolean isSetHeadPicSuc, int nickNameSucCode, int headPicSucCode) {
        // Success on both sends only ok=ok. Otherwise each failed step adds its own code, so a map
        // can hold nick, avatar or both.
        Map<String, String> map = new HashMap<>();
        if (isSetNickNameSuc && isSetHeadPicSuc)
            map.put("ok", "ok");
        else {
            if (!isSetNickNameSuc) {
                map.put("nick", String.format("%d", nickNameSucCode));
            }
            if (!isSetHeadPicSuc)
                map.put("avatar", String.format("%d", headPicSucCode));
        }
        MobclickAgent.onEvent(AppContext.getApplication(), "e_login_set", map);
    }

    public static void reportNetError(String netState, String netErrorInfo) {
        Map<String, String> map = new HashMap<>();
        map.put("err", netErrorInfo);
        // The event name is "e_net" directly followed by netState, with no separator, whereas
        // reportNetEvent inserts "_".
        MobclickAgent.onEvent(AppContext.getApplication(), "e_net" + netState, map);
    }

    public static void reportNetEvent(String key) {
        MobclickAgent.onEvent(AppContext.getApplication(), "e_net_" + key);
    }

    /**
     * The thresholds are 60, 300, 600 and 1800 in the caller's unit. For example, 400 falls in the
     * third band: Umeng gets label "5-10" and Hiido gets "time_5_to_10".
     */
    private static void reportDuration(String key, long duration) {
        Map<String, String> params = new HashMap<>();
        if (duration < 60) {
            params.put("label", "0-1");
            reportEventWithParams(key, "time_0_to_1", params);
        } else if (duration < 300) {
            params.put("label", "1-5");
            reportEventWithParams(key, "time_1_to_5", params);
        } else if (duration < 600) {
            params.put("label", "5-10");
            reportEventWithParams(key, "time_5_to_10", params);
        } else if (duration < 1800) {
            params.put("label", "10-30");
            reportEventWithParams(key, "time_10_to_30", params);
        } else {
            params.put("label", ">30");
            reportEventWithParams(key, "time_greater_30", params);
        }
    }

    public static void reportAliveDuration(long duration) {
        reportDuration("game_server_alive", duration);
    }

    public static void reportPomeloRetry() {
        MobclickAgent.onEvent(AppContext.getApplication(), "pomelo_con_retry");
    }

    public static void reportPlayerJoinDuration(long duration) {
        reportDuration("player_joined_alive", duration);
    }

    public static void reportLoggedInPlayer() {
        // Reports only while the session says it is connectable. Otherwise nothing is sent to
        // either SDK.
        if (UserSession.getInstance().isConnectable()) {
            HiidoSDK.instance().reportLogin(UserSession.getInstance().getUserId());
            MobclickAgent.onEvent(AppContext.getApplication(), "logined_player");
        }
    }

    /**
     * Package-private so UidListener can reuse it. Every Hiido call here reads the uid fresh from
     * UserSession.
     */
    static long getCurrentUid() {
        return UserSession.getInstance().getUserId();
    }

    /**
     * Collects parameters in a HashMap, where a repeated key overwrites the earlier value. put and
     * param return this so calls can be chained. Nothing is sent until send or report.
     */
    public static class Event {
        private final String name;
        private final Map<String, String> params = new HashMap<>();

        Event(String name) {
            this.name = name;
        }

        public Event put(String key, String value) {
            params.put(key, value);
            return this;
        }

        public Event param(String key, String value) {
            return put(key, value);
        }

        public void send() {
            // Copies every parameter into a Hiido Property and sends the same map to Umeng. Each
            // call to send reports the event again.
            Property property = new Property();
            for (Map.Entry<String, String> e : params.entrySet()) {
                property.putString(e.getKey(), e.getValue());
            }
            HiidoSDK.instance().reportTimesEvent(getCurrentUid(), name, null, property);
            MobclickAgent.onEvent(AppContext.getApplication(), name, params);
        }

        public void report() {
            send();
        }
    }
}
