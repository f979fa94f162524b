/*
 * Stand-in for Firebase's messaging service: a plain local replacement that receives nothing
 * from any Firebase server; see README. A test builds a RemoteMessage, starts the subclass and
 * calls onMessageReceived itself.
 */
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseMessagingService extends Service {

    /** Called for each message that arrives; the base does nothing. */
    public void onMessageReceived(RemoteMessage message) {
    }

    /** The service is started by intent only; nothing binds to it. */
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
