/*
 * Stand-in for Firebase Cloud Messaging's FirebaseMessagingService. Firebase Cloud Messaging is a
 * push service whose SDK needs Google Play services and the publisher's project keys, so this is a
 * plain stand-in with only the members the app calls: a Service whose message and token callbacks
 * do nothing until a subclass overrides them. A test hands a message in by calling
 * onMessageReceived directly.
 */
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseMessagingService extends Service {

    /**
     * Called with each message delivered to this app. Does nothing by default.
     */
    public void onMessageReceived(RemoteMessage remoteMessage) {
    }

    /**
     * Called when a new registration token is issued for this app. Does nothing by default.
     */
    public void onNewToken(String token) {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
