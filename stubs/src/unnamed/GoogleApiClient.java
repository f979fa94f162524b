/*
 * Stand-in for Google Play services' API client (GoogleApiClient and its Builder, connection
 * callbacks and failure listener); a plain local
 * replacement, see README. Connecting signs in the local player of this process (see Games) and
 * reports to the callbacks on the main thread, as the real client does.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.games.Player;

import java.util.ArrayList;
import java.util.List;

public final class GoogleApiClient {

    /** The action of the Intent a failed connect's ConnectionResult starts to resolve it. */
    public static final String ACTION_SIGN_IN = "unnamed.GoogleApiClient.SIGN_IN";
    /** Error code of a failure with a resolution: the user must sign in. */
    public static final int SIGN_IN_REQUIRED = 4;
    /** Error code of a failure without a resolution. */
    public static final int NETWORK_ERROR = 7;

    /** Set by failNextConnect: the result the next connect() reports instead of connecting. */
    private static ConnectionResult nextConnectFailure;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final List<ConnectionCallbacks> callbacks;
    private final List<OnConnectionFailedListener> failureListeners;
    private final List<Api> apis;
    private volatile boolean connecting;
    private volatile boolean connected;
    private volatile Player player;

    private GoogleApiClient(Builder builder) {
        callbacks = new ArrayList<>(builder.callbacks);
        failureListeners = new ArrayList<>(builder.failureListeners);
        apis = new ArrayList<>(builder.apis);
    }

    /**
     * Test hook: the next connect() of any client fails, reporting a ConnectionResult to the failure
     * listeners. With a resolution (error SIGN_IN_REQUIRED), starting it opens an Intent with
     * action ACTION_SIGN_IN; without one the error is NETWORK_ERROR.
     */
    public static synchronized void failNextConnect(boolean withResolution) {
        nextConnectFailure = withResolution
                ? new ConnectionResult(SIGN_IN_REQUIRED, new Intent(ACTION_SIGN_IN))
                : new ConnectionResult(NETWORK_ERROR, null);
    }

    static synchronized void clearConnectFailure() {
        nextConnectFailure = null;
    }

    private static synchronized ConnectionResult takeConnectFailure() {
        ConnectionResult failure = nextConnectFailure;
        nextConnectFailure = null;
        return failure;
    }

    /** Connects: does nothing while connected or connecting; the outcome is posted to the main thread. */
    public void connect() {
        if (connected || connecting) {
            return;
        }
        connecting = true;
        final ConnectionResult failure = takeConnectFailure();
        mainHandler.post(() -> {
            if (!connecting) {
                // disconnect() ran before the outcome arrived.
                return;
            }
            connecting = false;
            if (failure != null) {
                for (OnConnectionFailedListener listener : failureListeners) {
                    listener.onConnectionFailed(failure);
                }
            } else {
                player = Games.signIn();
                connected = true;
                // Only onConnected is ever called here, never onConnectionSuspended, which the
                // real client calls when its service connection drops.
                for (ConnectionCallbacks callback : callbacks) {
                    callback.onConnected(null);
                }
            }
        });
    }

    /** Disconnects; no callback is called. */
    public void disconnect() {
        connecting = false;
        connected = false;
        player = null;
    }

    /** Forgets the account signed in on this client; it stays connected until disconnect(). */
    public void clearDefaultAccount() {
        player = null;
    }

    /** True while connected. */
    public boolean isConnected() {
        return connected;
    }

    boolean hasApi(Api api) {
        return apis.contains(api);
    }

    /** The signed-in player, or null when signed out or not connected. */
    Player player() {
        return connected ? player : null;
    }

    void signOut() {
        player = null;
    }

    /** Builder of a client. */
    public static final class Builder {
        final List<ConnectionCallbacks> callbacks = new ArrayList<>();
        final List<OnConnectionFailedListener> failureListeners = new ArrayList<>();
        final List<Api> apis = new ArrayList<>();
        final List<Scope> scopes = new ArrayList<>();

        /**
         * The context is ignored here, whereas the real Builder keeps it to connect with.
         */
        public Builder(Context context) {
        }

        public Builder addConnectionCallbacks(ConnectionCallbacks connectionCallbacks) {
            callbacks.add(connectionCallbacks);
            return this;
        }

        public Builder addOnConnectionFailedListener(OnConnectionFailedListener failureListener) {
            failureListeners.add(failureListener);
            return this;
        }

        public Builder addApi(Api api) {
            apis.add(api);
            return this;
        }

        /**
         * Scopes are stored but the client never reads them, while the real client asks for them
         * at sign-in.
         */
        public Builder addScope(Scope scope) {
            scopes.add(scope);
            return this;
        }

        /**
         * Builds even when no API was added; the real build() throws IllegalArgumentException in
         * that case.
         */
        public GoogleApiClient build() {
            return new GoogleApiClient(this);
        }
    }

    /** Connection callbacks, called on the main thread. */
    public interface ConnectionCallbacks {
        /** Connected; the hint is null. */
        void onConnected(Bundle connectionHint);

        /** The connection was suspended. */
        void onConnectionSuspended(int cause);
    }

    /** Called on the main thread when a connect fails. */
    public interface OnConnectionFailedListener {
        void onConnectionFailed(ConnectionResult result);
    }

    /** A service a client may use (the constants Games.API and Drive.API). */
    public static final class Api {
        private final String name;

        public Api(String name) {
            this.name = name;
        }

        @Override
        public String toString() {
            return name;
        }
    }

    /** An access scope a client asks for (the constants Games.SCOPE_GAMES and Drive.SCOPE_APPFOLDER). */
    public static final class Scope {
        private final String uri;

        public Scope(String uri) {
            this.uri = uri;
        }

        @Override
        public String toString() {
            return uri;
        }
    }
}
