/*
 * Static helpers with no shared state beyond the IPv4 pattern. Id checks compare against one
 * threshold, and the network and dp calls pass straight to NetworkUtil and DisplayUtils.
 * resolveHost does its lookup on an io scheduler and answers through a Handler message. The rest
 * build market intents, date text, round bitmaps and medal icon addresses. A caller of resolveHost
 * must handle MSG_HOST_RESOLVED in that handler; the reply arrives on the thread of the handler's
 * looper.
 */
package com.duowan.mconline.core.util;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.duowan.mcbox.mconline.support.CircleTransform;
import com.duowan.mcbox.serverapi.netgen.bean.MedalInfo;
import com.duowan.zaltalix.core.probe.DisplayUtils;
import com.duowan.zaltalix.core.probe.NetworkUtil;
import com.duowan.zaltalix.core.probe.SubscriptionUtil;

import java.net.InetAddress;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.regex.Pattern;

/**
 * Small helpers the account, server and profile screens share: visitor ids, server addresses,
 * app-market links, times and images.
 */
public class FriendUtil {
    /**
     * what of the message that resolveHost sends.
     */
    public static final int MSG_HOST_RESOLVED = 1;

    /**
     * Visitor accounts get ids above this; registered users stay below.
     */
    private static final long VISITOR_ID_BASE = 1000000000L;

    private static final Pattern IPV4 = Pattern.compile(
            "((25[0-5]|2[0-4]\\d|1\\d\\d|[1-9]?\\d)\\.){3}(25[0-5]|2[0-4]\\d|1\\d\\d|[1-9]?\\d)");

    public static boolean isVisitor(int userId) {
        // The comparison is strict, so the id equal to VISITOR_ID_BASE itself counts as
        // registered. The int is widened to long, so ids from 1000000001 up to Integer.MAX_VALUE
        // are visitors.
        return userId > VISITOR_ID_BASE;
    }

    /**
     * Visitors may not send friend requests.
     */
    public static boolean isFriendRequestBlocked(int boxId) {
        return isVisitor(boxId);
    }

    public static boolean isNetworkAvailable(Context context) {
        return NetworkUtil.isNetworkConnected(context);
    }

    public static boolean isWifiConnected(Context context) {
        return NetworkUtil.isWifiConnected(context);
    }

    public static int dp2px(Context context, int dp) {
        return DisplayUtils.dpToPx(context, dp);
    }

    /**
     * Looks the host name up off the main thread, then sends the handler a message
     * MSG_HOST_RESOLVED whose obj is the IPv4 address, or null when the name does not resolve.
     */
    public static void resolveHost(String host, Handler handler) {
        SubscriptionUtil.runOnScheduler(rx.schedulers.Schedulers.io(), () -> {
            String address = null;
            // The second check rejects names made only of spaces; then no lookup is made and the
            // message still goes out with a null address.
            if (!TextUtils.isEmpty(host) && !TextUtils.isEmpty(host.trim())) {
                try {
                    // A failed lookup, such as UnknownHostException, is printed and leaves address
                    // null.
                    address = InetAddress.getByName(host.trim()).getHostAddress();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // Sent in every case, so each call gives the handler exactly one reply.
            handler.sendMessage(Message.obtain(handler, MSG_HOST_RESOLVED, address));
        });
    }

    /**
     * A dotted IPv4 address such as 203.0.113.5.
     */
    public static boolean isValidIp(String ip) {
        return ip != null && IPV4.matcher(ip).matches();
    }

    public static boolean isValidAddress(String address) {
        return isValidIp(address);
    }

    /**
     * Opens the app's page in the given market app; false when that market cannot show it.
     */
    public static boolean openMarket(Context context, String marketPackage, String appPackage) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackage));
        intent.setPackage(marketPackage);
        // Lets the call work from a non-activity context such as the application, which needs a
        // new task to start an activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * @param timeMs milliseconds since the epoch
     */
    public static String formatTime(long timeMs) {
        // A new formatter per call, because SimpleDateFormat instances must not be shared across
        // threads; the device's time zone applies, e.g. 0 gives 1970-01-01 00:00 in UTC.
        return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault()).format(new Date(timeMs));
    }

    /**
     * A round copy of the bitmap; the bitmap itself stays as it is.
     */
    public static Bitmap toRoundBitmap(Bitmap bitmap) {
        // getConfig can be null for some bitmaps; ARGB_8888 then gives the copy a pixel format.
        Bitmap.Config config = bitmap.getConfig() != null ? bitmap.getConfig() : Bitmap.Config.ARGB_8888;
        return new CircleTransform(0).transform(bitmap.copy(config, false));
    }

    /**
     * The icon of the level the user reached, level n being the n-th of the medal's levels; the
     * first level's icon when nothing is reached yet.
     */
    public static String getMedalIconUrl(MedalInfo medal) {
        // currentLv 3 picks index 2; a missing achievement or a level of 0 or less picks index 0.
        // A level beyond the list's size throws IndexOutOfBoundsException.
        int index = medal.achievement != null && medal.achievement.currentLv >= 1 ? medal.achievement.currentLv - 1 : 0;
        return medal.getLvs().get(index).getIcon();
    }
}
