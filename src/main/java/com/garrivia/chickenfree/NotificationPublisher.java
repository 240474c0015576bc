/*
 * Broadcast receiver that posts a prebuilt Notification carried in the intent. A missing
 * Notification extra is ignored, and a missing id falls back to 0. Posting under an id already in
 * use replaces that notification.
 */
package com.garrivia.chickenfree;

import android.app.Notification;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import androidx.core.app.NotificationManagerCompat;

/**
 * Posts the Notification in the "notification" extra under the id in "notification-id"
 * (the meal-plan reminders' alarms).
 */
public class NotificationPublisher extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Notification notification = intent.getParcelableExtra("notification");
        if (notification != null) {
            NotificationManagerCompat.from(context).notify(intent.getIntExtra("notification-id", 0), notification);
        }
    }
}
