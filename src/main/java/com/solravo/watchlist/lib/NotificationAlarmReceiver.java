/*
 * Posts one notification for each stored item flagged for notification when it receives the app's
 * notification action or the device finishes booting. It loads items from the shared DbManager and
 * creates the notification channel on Android O and later. It then builds one auto-cancelling
 * notification per item whose notification value is 1, titled with the item's name. Tapping any of
 * them opens MainActivity.
 */
package com.solravo.watchlist.lib;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import com.solravo.watchlist.MainActivity;
import com.solravo.watchlist.R;
import com.solravo.watchlist.database.DbManager;
import com.solravo.watchlist.database.WatchItem;

import java.util.ArrayList;

public class NotificationAlarmReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        // The app action is matched ignoring case, the boot action exactly; an intent without an
        // action makes getAction return null and this line throw.
        if (intent.getAction().equalsIgnoreCase(MainActivity.NOTIFICATION_ACTION) ||
                intent.getAction().equals(Intent.ACTION_BOOT_COMPLETED)) {
            DbManager db = DbManager.getDatabase(context);
            ArrayList<WatchItem> watchItems = db.getAllNotificationItems();
            Intent notificationIntent = new Intent(context, MainActivity.class);
            // Every notification opens MainActivity through this same pending intent.
            PendingIntent pendingIntent = PendingIntent.getActivity(context,
                    MainActivity.NOTIFICATION_SERVICE_REQUEST_CODE, notificationIntent, 0);

            // Channels exist only from API 26; on older versions NotificationCompat ignores the
            // channel id passed to the builder.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                NotificationChannel channel = new NotificationChannel(MainActivity.NOTIFICATION_CHANNEL_ID,
                        "Notification Service Channel", NotificationManager.IMPORTANCE_DEFAULT);
                NotificationManager manager = context.getSystemService(NotificationManager.class);
                manager.createNotificationChannel(channel);
            }

            for (WatchItem watchItem : watchItems) {
                // Items from getAllNotificationItems are filtered again here, so only those with
                // notification set to 1 produce a notification.
                if (watchItem.getNotification() == 1) {
                    Notification notification = new NotificationCompat.Builder(context, MainActivity.NOTIFICATION_CHANNEL_ID)
                            .setSmallIcon(R.drawable.ic_logo_notification)
                            .setContentTitle(watchItem.getName())
                            .setPriority(Notification.PRIORITY_MAX)
                            .setContentIntent(pendingIntent)
                            .setAutoCancel(true)
                            .build();

                    NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                    // Each item's id is its notification's id, so each due item keeps its own.
                    notificationManager.notify(watchItem.getId(), notification);
                }
            }
        }
    }
}
