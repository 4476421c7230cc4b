/*
 * Shows or removes a single notification under one fixed id. A second show replaces the one
 * already shown, and cancel removes whichever is up. show wraps the caller's intent in a
 * PendingIntent that starts it in a new task. On API 26 and above it first registers a
 * high-importance channel, named with the notification's title, because the builder needs that
 * channel id.
 */
package com.duowan.mcbox.mconline.wobupdate;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.duowan.zaltalix.util.AppContext;

/**
 * The one notification of the Netcraft room screen: a match was found while the player was away;
 * tapping it opens the intent given (the room screen, which then starts the game).
 */
public class WobNotifier {
    private static final int NOTIFICATION_ID = 0x30b;
    private static final String CHANNEL_ID = "wob";

    public static void show(int icon, String title, String content, Intent intent) {
        Context context = AppContext.getApplication();
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // The start comes through the application context rather than an activity, so a new task
        // is needed. The flag is added to the caller's own Intent object.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Request code 0 with FLAG_UPDATE_CURRENT means every show reuses one PendingIntent, whose
        // extras are replaced by this intent's.
        PendingIntent pending = PendingIntent.getActivity(context, 0, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        Notification.Builder builder;
        if (Build.VERSION.SDK_INT >= 26) {
            // Runs on every show, so the channel exists before the builder refers to CHANNEL_ID.
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, title, NotificationManager.IMPORTANCE_HIGH));
            builder = new Notification.Builder(context, CHANNEL_ID);
        } else {
            builder = new Notification.Builder(context);
        }
        // Auto-cancel removes the notification once the user taps it.
        builder.setSmallIcon(icon)
                .setContentTitle(title)
                .setContentText(content)
                .setContentIntent(pending)
                .setAutoCancel(true);
        manager.notify(NOTIFICATION_ID, builder.build());
    }

    public static void cancel() {
        Context context = AppContext.getApplication();
        ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).cancel(NOTIFICATION_ID);
    }
}
