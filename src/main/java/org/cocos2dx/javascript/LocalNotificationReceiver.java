/*
 * Turns a broadcast with title, text and type extras into a system notification, but only while
 * the game activity is not visible. Tapping the notification reopens AppActivity, and type serves
 * as the notification id, so a new broadcast with the same type replaces the earlier notification.
 */
package org.cocos2dx.javascript;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Icon;
import android.os.Build;
import android.os.Bundle;

import com.business.board.game.R;

import org.cocos2dx.lib.Cocos2dxHelper;

public class LocalNotificationReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // Without extras there is no title, text or id to show.
        if (context == null || intent == null || intent.getExtras() == null) {
            return;
        }

        final NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // While the game is on screen the broadcast is dropped, not queued for later.
        if(notificationManager != null && !Cocos2dxHelper.isActivityVisible()) {
            Bundle bundle = intent.getExtras();

            String title = bundle.getString("title");
            String text = bundle.getString("text");
            // A missing type reads as 0.
            int type = bundle.getInt("type");

            Notification.Builder builder = new Notification.Builder(context);
            builder.setContentText(text)
                    .setContentTitle(title)
                    .setDefaults(Notification.DEFAULT_ALL);

            builder.setSmallIcon(R.drawable.ic_notif_small);
            // Icon.createWithResource exists only from API 23, so older devices show just the
            // small icon.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                builder.setLargeIcon(Icon.createWithResource(context, R.drawable.ic_notif_big));
            }

            builder.setAutoCancel(true);

            Intent appIntent = new Intent(context, AppActivity.class);
            // CLEAR_TOP together with SINGLE_TOP brings an existing AppActivity to the front
            // instead of stacking a new one.
            appIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);

            // Request code 0 with FLAG_UPDATE_CURRENT makes every notification share one
            // PendingIntent, which is updated in place.
            PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, appIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            builder.setContentIntent(pendingIntent);

            notificationManager.notify(type, builder.getNotification());
        }
    }
}
