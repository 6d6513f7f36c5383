package com.valdator.bangladeshnews.util;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.ContextCompat;

import com.valdator.bangladeshnews.R;
import com.valdator.bangladeshnews.activity.MainActivity;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * This Singleton helper class creates the app's notification channels (Android O and above)
 * and builds the background sync notification.
 */
public class NotificationHelper {

    /**
     * The lint suppression is acceptable because only the application context is stored, never an
     * Activity.
     */
    @SuppressLint("StaticFieldLeak")
    private static volatile NotificationHelper instance;
    // The application's context
    private final Context appContext;
    // The app's NotificationManager instance, used to manage and publish notifications
    private NotificationManager notificationManager;
    // Unique IDs for notifications
    private static final AtomicInteger notificationIds = new AtomicInteger(1);
    // Unique IDs for PendingIntents
    private static final AtomicInteger pendingIntentRequestCodes = new AtomicInteger(1);

    /**
     * Private Constructor (part of Singleton pattern)
     */
    private NotificationHelper(Context context) {
        // Store application's context for later usage
        appContext = context != null ? context.getApplicationContext() : null;

        // Make sure, the corresponding notification channels get created (Android O and above)
        createNotificationChannels();
    }

    /**
     * Returns the Singleton instance of {@link NotificationHelper}.
     * @param context Android's context
     * @return Single instance of {@link NotificationHelper}
     */
    public static NotificationHelper getInstance(Context context) {
        // Double-checked locking relies on the volatile field. Only the first caller's context is
        // used; later contexts are ignored.
        if (instance == null) {
            synchronized (NotificationHelper.class) {
                if (instance == null) {
                    instance = new NotificationHelper(context);
                }
            }
        }
        return instance;
    }

    /**
     * Creates the news and the general notifications channels.
     * This feature requires Android O or above!
     */
    public void createNotificationChannels() {
        // With a null context, appContext is null and no channels are created.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && appContext != null) {
            // News notifications
            NotificationChannel channel = new NotificationChannel("com.valdator.bangladeshnews.CHANNEL_ID_NEWS",
                    appContext.getString(R.string.channel_name_news), NotificationManager.IMPORTANCE_DEFAULT);
            // Basic channel configuration
            channel.enableLights(true);
            // Channel settings cannot be changed after the first creation. Later edits here won't
            // reach existing installs; only the name is updated.
            channel.enableVibration(false);
            channel.setLightColor(Color.GREEN);
            channel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
            // Register this notification channel with the system
            getNotificationManager().createNotificationChannel(channel);

            // General notifications
            NotificationChannel notificationChannel = new NotificationChannel("com.valdator.bangladeshnews.CHANNEL_ID_NOTIFICATIONS",
                    appContext.getString(R.string.channel_name_notifications), NotificationManager.IMPORTANCE_DEFAULT);
            // Basic channel configuration
            notificationChannel.enableLights(true);
            notificationChannel.enableVibration(false);
            notificationChannel.setLightColor(Color.GREEN);
            notificationChannel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
            // Register this notification channel with the system
            getNotificationManager().createNotificationChannel(notificationChannel);
        }
    }

    /**
     * Returns instance of {@link NotificationManager}
     */
    private NotificationManager getNotificationManager() {
        if (notificationManager == null) {
            notificationManager = (NotificationManager) appContext.getSystemService(Context.NOTIFICATION_SERVICE);
        }
        return notificationManager;
    }

    /**
     * Builds and returns a background sync notification using specified app context.
     * @param  context The app's context used to build the intents.
     * @return notification The background sync notification.
     */
    public static Notification buildBackgroundSyncNotification(Context context) {
        // Create a pending intent to open the main activity when the notification is clicked
        Intent notificationIntent = new Intent(context, MainActivity.class);
        // A fresh request code per call keeps each PendingIntent distinct, so FLAG_UPDATE_CURRENT
        // doesn't overwrite an earlier one. Codes restart per process, and the first one returned
        // is 2.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, nextPendingIntentRequestCode(), notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        // Build notification to display
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(context, "com.valdator.bangladeshnews.CHANNEL_ID_NOTIFICATIONS")
                .setContentText(context.getString(R.string.background_task_sync_news_notification_message))
                .setSmallIcon(R.drawable.notification_icon)
                .setContentIntent(pendingIntent)
                .setColor(ContextCompat.getColor(context, R.color.notification_accent))
                .setPriority(Notification.PRIORITY_HIGH);

        // Show separate title in case of pre-Nougat versions
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            notificationBuilder.setContentTitle(context.getString(R.string.app_name));
        }

        // On O and above the channel id must match one created by createNotificationChannels.
        // getInstance therefore has to run before the notification is posted.
        return notificationBuilder.build();
    }

    /**
     * Returns a new incremented unique request code for a PendingIntent.
     * @return A new int that is different from any returned previously.
     */
    @SuppressWarnings("SameParameterValue")
    private static int nextPendingIntentRequestCode() {
        return pendingIntentRequestCodes.incrementAndGet();
    }
}
