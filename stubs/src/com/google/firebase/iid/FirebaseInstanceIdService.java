/*
 * Stand-in for Firebase's instance-id service: a plain local replacement that talks to no
 * Firebase server; see README. Nothing calls onTokenRefresh by itself: a test that changes the
 * token (FirebaseInstanceId.setTokenForTest) starts the subclass and calls it.
 */
package com.google.firebase.iid;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseInstanceIdService extends Service {

    /** Called when the instance token changes; the base does nothing. */
    public void onTokenRefresh() {
    }

    /** The service is started by intent only; nothing binds to it. */
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
