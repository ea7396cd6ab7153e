package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Stand-in for Firebase's messaging service: each start, as the SDK makes for a message, calls
 * onMessageReceived with a RemoteMessage made from the start Intent's extras.
 */
public class FirebaseMessagingService extends Service {
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Every start, even with no extras, delivers a message here, unlike Firebase.
        onMessageReceived(new RemoteMessage(intent == null ? null : intent.getExtras()));
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    public void onMessageReceived(RemoteMessage remoteMessage) {
    }
}
