package com.quatalia.farmxtension.data.remote.worker;

import android.content.Context;

import androidx.core.app.NotificationChannelCompat;
import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.quatalia.farmxtension.R;

/**
 * Notifications of the sync workers.
 */
public class WorkerUtils {

    public static final String CHANNEL_SYNC = "sync";

    /**
     * Tells the user that the server refused some surveys: the server's message, and the uids
     * of the refused events. One notification per set of events (a new failure of the same set
     * replaces it).
     */
    public static void syncFailedNotification(Context context, String csvEventUids, String message) {
        NotificationManagerCompat manager = NotificationManagerCompat.from(context);
        manager.createNotificationChannel(new NotificationChannelCompat.Builder(CHANNEL_SYNC,
                NotificationManagerCompat.IMPORTANCE_DEFAULT)
                .setName(context.getString(R.string.sync_notification_channel))
                .setDescription(context.getString(R.string.sync_notification_channel_description))
                .build());
        String events = context.getString(R.string.sync_failed_events, csvEventUids);
        NotificationCompat.Builder notification = new NotificationCompat.Builder(context, CHANNEL_SYNC)
                .setSmallIcon(android.R.drawable.stat_notify_error)
                .setContentTitle(context.getString(R.string.sync_failed_title))
                .setContentText(message)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(message + "\n" + events))
                .setPriority(NotificationCompat.PRIORITY_DEFAULT)
                .setAutoCancel(true);
        try {
            manager.notify(CHANNEL_SYNC, csvEventUids.hashCode(), notification.build());
        } catch (SecurityException e) {
            // notifications not allowed (Android 13+ without POST_NOTIFICATIONS): the states and
            // state details in the database still tell of the failure
            e.printStackTrace();
        }
    }
}
