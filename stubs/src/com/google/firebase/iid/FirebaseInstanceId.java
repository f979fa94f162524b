/*
 * Stand-in for Firebase's instance id (the holder of the push token): a plain local replacement
 * that talks to no Firebase server; see README. The token starts as a generated local value; a
 * test may replace it with setTokenForTest.
 */
package com.google.firebase.iid;

import java.util.UUID;

public final class FirebaseInstanceId {

    private static final FirebaseInstanceId INSTANCE = new FirebaseInstanceId();

    private static String token = newLocalToken();

    private FirebaseInstanceId() {
    }

    /** The one instance of this app. */
    public static FirebaseInstanceId getInstance() {
        return INSTANCE;
    }

    /** The current token. */
    public String getToken() {
        synchronized (FirebaseInstanceId.class) {
            // The token is never null here, unlike Firebase, whose getToken gives null until a
            // token has been fetched.
            return token;
        }
    }

    /** Test hook: replaces the current token (null gives a fresh generated one). */
    public static void setTokenForTest(String newToken) {
        synchronized (FirebaseInstanceId.class) {
            token = newToken != null ? newToken : newLocalToken();
        }
    }

    private static String newLocalToken() {
        return "local-token-" + UUID.randomUUID();
    }
}
