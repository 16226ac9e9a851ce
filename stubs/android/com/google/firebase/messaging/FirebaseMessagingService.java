package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for Firebase Cloud Messaging's FirebaseMessagingService of the support-library era
 * (not served in a form that fits the support library). A Service: a host delivers a data message
 * by starting it with the message's data as string extras; the message reaches onMessageReceived
 * on a worker thread, as FCM's does. A new token is delivered by starting it with action NEW_TOKEN
 * and the token as extra "token": it reaches onNewToken on a worker thread.
 */
public class FirebaseMessagingService extends Service {
    public static final String ACTION_NEW_TOKEN = "com.google.firebase.messaging.NEW_TOKEN";

    public void onMessageReceived(RemoteMessage remoteMessage) {
    }

    public void onNewToken(String token) {
    }

    @Override
    public int onStartCommand(Intent intent, int flags, final int startId) {
        final String token = intent != null && ACTION_NEW_TOKEN.equals(intent.getAction()) ? intent.getStringExtra("token") : null;
        Bundle extras = intent != null && token == null ? intent.getExtras() : null;
        final Map<String, String> data = new HashMap<String, String>();
        if (extras != null)
            for (String key : extras.keySet())
                data.put(key, String.valueOf(extras.get(key)));
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (token != null)
                    onNewToken(token);
                else
                    onMessageReceived(new RemoteMessage(data));
                stopSelf(startId);
            }
        }).start();
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
