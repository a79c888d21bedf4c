// Stand-in for Firebase Cloud Messaging's FirebaseMessagingService (the real library is not
// available here): the Service an app extends to hear about new registration tokens and pushed
// messages. Nothing connects to Firebase here, so these are only called by whoever drives the
// service (a test); the default implementations log what they are handed under the tag
// "FirebaseMessaging".
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

public class FirebaseMessagingService extends Service {
    private static final String TAG = "FirebaseMessaging";

    public FirebaseMessagingService() {
    }

    /** Called with the new registration token of this app instance. */
    public void onNewToken(String token) {
        Log.i(TAG, "onNewToken " + token);
    }

    /** Called for each message pushed to this app. */
    public void onMessageReceived(RemoteMessage message) {
        Log.i(TAG, "onMessageReceived " + message);
    }

    /** Called when the server dropped messages that were waiting for this app. */
    public void onDeletedMessages() {
        Log.i(TAG, "onDeletedMessages");
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
