/*
 * Robolectric tests that start the Firebase token and messaging services and the
 * local-notification receiver directly, then check the JavaScript strings in js() and the
 * notifications on the NotificationManager shadow. The third test pauses and resumes AppTest's
 * controller to show that posting happens only while the app is hidden.
 */
package org.cocos2dx.javascript;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.business.board.game.R;

import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.util.ReflectionHelpers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class PushNotificationTest extends AppTest {
    @Test
    public void tokenRefreshReachesJs() throws Exception {
        // The expected call embeds FCM.getToken(), read after the service ran, so the service must
        // report that same token.
        Robolectric.buildService(BankruptFirebaseInstanceIDService.class, new Intent("com.google.firebase.INSTANCE_ID_EVENT")).create().startCommand(0, 1);
        assertEquals(Collections.singletonList("var userManager = require('UserManager').default;userManager.getInstance().onTokenRefresh('" + FCM.getToken() + "');"), js());
    }

    @Test
    public void dataMessageReachesJsAsAnObjectAndAnEmptyOneDoesNot() throws Exception {
        // The apostrophe must reach the game unescaped, which holds because the values sit in an
        // object literal, not in a quoted string.
        Intent message = new Intent("com.google.firebase.MESSAGING_EVENT").putExtra("room", "42").putExtra("from_name", "O'Neil");
        Robolectric.buildService(BankruptFirebaseMessagingService.class, message).create().startCommand(0, 1);
        // A second start with no extras must add no call.
        Robolectric.buildService(BankruptFirebaseMessagingService.class, new Intent("com.google.firebase.MESSAGING_EVENT")).create().startCommand(0, 2);
        List<String> js = js();
        assertEquals(1, js.size());
        String prefix = "var socialManager = require('SocialManager').default;socialManager.i().onPNInvite({";
        // Each pair is checked with contains, so the order of keys in the object does not matter.
        assertTrue(js.get(0), js.get(0).startsWith(prefix) && js.get(0).endsWith("});"));
        assertTrue(js.get(0), js.get(0).contains("\"room\":\"42\"") && js.get(0).contains("\"from_name\":\"O'Neil\""));
    }

    @Test
    public void localNotificationIsPostedWithItsIconOnlyWhileTheAppIsNotVisible() {
        Intent reminder = new Intent().putExtra("title", "Bonus").putExtra("text", "Your gold is ready").putExtra("type", 3);
        NotificationManager manager = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        new LocalNotificationReceiver().onReceive(activity, reminder);
        // The activity is still resumed, so nothing may be posted.
        assertEquals(0, shadowOf(manager).size());

        controller.pause();
        new LocalNotificationReceiver().onReceive(activity, new Intent());
        assertEquals(0, shadowOf(manager).size());
        new LocalNotificationReceiver().onReceive(activity, reminder);
        int sdk = Build.VERSION.SDK_INT;
        // SDK_INT is forced to API 22 for one call so that path is covered too; finally restores
        // it so later tests see the real value.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", Build.VERSION_CODES.LOLLIPOP_MR1);
        try {
            // Type 4 gives a second notification instead of replacing the first, since
            // getNotification finds them by that number.
            new LocalNotificationReceiver().onReceive(activity, new Intent(reminder).putExtra("type", 4));
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        }
        // Both notifications stay posted after resume.
        controller.resume();
        assertEquals(2, shadowOf(manager).size());
        assertEquals(R.drawable.ic_notif_small, shadowOf(manager).getNotification(4).getSmallIcon().getResId());
        Notification notification = shadowOf(manager).getNotification(3);
        assertEquals("Bonus", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Your gold is ready", notification.extras.getString(Notification.EXTRA_TEXT));
        assertEquals(R.drawable.ic_notif_small, notification.getSmallIcon().getResId());
        PendingIntent open = notification.contentIntent;
        assertEquals(AppActivity.class.getName(), shadowOf(open).getSavedIntent().getComponent().getClassName());
    }
}
