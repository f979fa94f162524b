/*
 * Wraps the Play Games client that handles sign-in, per-mode cloud saves of the level, and
 * leaderboards. attach builds the client, and connectIfEnabled reconnects it only if the last
 * session ended connected. ConnectionFailedHandler and onActivityResult drive the sign-in
 * resolution loop through the shared resolvingError and signInRequested flags. A successful
 * connect loads both modes' snapshots, registers the player with the game server, and replays at
 * most one deferred action. Snapshot reads and writes run in LoadSnapshotTask and
 * SaveSnapshotTask, which call resolveSnapshot on a background thread.
 */
package unnamed;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.google.android.gms.games.snapshot.Snapshot;
import com.meldarex.loop.GameActivity;
import com.meldarex.loop.R;

public class GameServicesHelper {

    /**
     * The helper and its listeners and tasks in this package read this field directly; it is null
     * before attach and after detach.
     */
    GameActivity activity;
    /**
     * True while a resolution activity is on screen; cleared in onActivityResult, or when the
     * resolution intent cannot be sent.
     */
    boolean resolvingError = false;
    /**
     * Set only by user-started sign-ins (toggleSignIn, showLeaderboards). It is cleared on connect
     * or on a cancelled resolution, and only while it is true does a failure offer a resolution.
     */
    boolean signInRequested = false;
    private boolean leaderboardsPending = false;

    /**
     * Other classes set these before asking to sign in. processPendingActions takes only the first
     * one set, in the order builder, top 5, global, my levels, and leaves the rest for a later
     * sign-in change.
     */
    public boolean pendingLevelBuilder = false, pendingGlobalLevels = false, pendingTop5Levels = false,
                   pendingMyLevels = false;
    /**
     * Null until attach and after detach; showLeaderboards and getPlayerName use it without a null
     * check, so call them only while attached.
     */
    GoogleApiClient apiClient;

    /**
     * Must run before any other method, because buildApiClient passes activity to the client
     * builder.
     */
    public void attach(GameActivity activity) {
        this.activity = activity;
        buildApiClient();
    }

    /**
     * Calls apiClient.connect() only when the saved preference says the last session ended connected.
     */
    public void connectIfEnabled() {
        if (AppPreferences.getInstance(activity).isApiConnected()) {
            apiClient.connect();
        }
    }

    /**
     * Disconnects and drops both references. Calling attach again builds a brand-new client.
     */
    public void detach() {
        activity = null;
        apiClient.disconnect();
        apiClient = null;
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Code 1 is the one ConnectionFailedHandler passes to startResolutionForResult. Other
        // results, such as the leaderboard screen's, are ignored here.
        if (requestCode == 1) {
            // The saved flag is cleared whatever the outcome. Only the onConnected callback sets it
            // true again.
            AppPreferences.getInstance(activity).setApiConnected(false);
            // When the result is not OK, signInRequested drops. If the connect() below fails again, the
            // user gets the error toast rather than another resolution.
            if (resultCode != Activity.RESULT_OK) {
                signInRequested = false;
            }
            resolvingError = false;
            apiClient.connect();
        }
    }

    public String getPlayerName() {
        // Needs a connected client, because it reads the current player directly from the Games
        // API.
        return Games.Players.getCurrentPlayer(apiClient).getDisplayName();
    }

    private void buildApiClient() {
        // onConnected is the only place the saved connected flag becomes true.
        GoogleApiClient.ConnectionCallbacks connectionCallbacks = new GoogleApiClient.ConnectionCallbacks() {
            @Override
            public void onConnected(Bundle connectionHint) {
                signInRequested = false;
                AppPreferences.getInstance(activity).setApiConnected(true);
                onSignedIn();
            }

            @Override
            public void onConnectionSuspended(int cause) {}
        };
        GoogleApiClient.OnConnectionFailedListener connectionFailedListener = ConnectionFailedHandler.create(this);

        // The client asks for Games access and Drive app-folder access together, so one sign-in
        // covers both.
        GoogleApiClient.Builder builder = new GoogleApiClient.Builder(activity).addConnectionCallbacks(connectionCallbacks)
                                         .addOnConnectionFailedListener(connectionFailedListener)
                                         .addApi(Games.API)
                                         .addScope(Games.SCOPE_GAMES);
        builder = builder.addApi(Drive.API).addScope(Drive.SCOPE_APPFOLDER);
        apiClient = builder.build();
    }

    private void onSignedIn() {
        if ((apiClient != null) && apiClient.isConnected()) {
            // Each mode loads in its own background task, so the two may finish in either order.
            loadSnapshot(GameMode.LIGHT);
            loadSnapshot(GameMode.DARK);
            // Registering the player runs alongside the snapshot loads and does not wait for them.
            logInPlayer(Games.Players.getCurrentPlayer(apiClient).getPlayerId());
            processPendingActions();
        }
    }

    private void logInPlayer(String playerId) {
        new UserLoginTask(activity, playerId, getPlayerName(), GameActivity.versionCode, GameActivity.simCountry) {

            @Override
            public void onTaskCompleted(String result) {
                try {
                    // A response that is not a plain integer is caught below, and the stored user
                    // id stays as it was.
                    int userId = Integer.parseInt(result);
                    AppPreferences.getInstance(activity).setUserId(userId);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }.execute();
    }

    /**
     * Does nothing unless apiClient is non-null and apiClient.isConnected() is true. Each mode is saved by
     * its own background task.
     */
    public void submitScores(int lightScore, int darkScore) {
        if ((apiClient != null) && apiClient.isConnected()) {
            saveSnapshotScore(GameMode.LIGHT, lightScore);
            saveSnapshotScore(GameMode.DARK, darkScore);
        }
    }

    private void saveSnapshotScore(GameMode mode, int score) {
        new SaveSnapshotTask(this, mode, score).execute();
    }

    /**
     * Connecting marks the sign-in as user-requested, so a failure can show the resolution flow.
     * Signing out clears the default account and the saved flag, then runs processPendingActions
     * to refresh the UI.
     */
    public void toggleSignIn() {
        if (apiClient != null) {
            if (!apiClient.isConnected()) {
                signInRequested = true;
                apiClient.connect();
            } else {
                Games.signOut(apiClient);
                apiClient.clearDefaultAccount();
                apiClient.disconnect();
                AppPreferences.getInstance(activity).setApiConnected(false);
                processPendingActions();
            }
        }
    }

    private void loadSnapshot(GameMode mode) {
        // If levels were updated from a notification, one cloud load is replaced by a display
        // refresh and the flag is reset. In onSignedIn this means LIGHT is skipped once and DARK
        // still loads from its snapshot.
        if (AppPreferences.getInstance(activity).isLevelsUpdatedUsingNotification()) {
            AppPreferences.getInstance(activity).setLevelsUpdatedUsingNotification(false);
            LevelManager.getInstance(activity).refreshLevelDisplay(activity);
        } else {
            new LoadSnapshotTask(this, mode).execute();
        }
    }

    public void showLeaderboards() {
        leaderboardsPending = false;
        // If apiClient.isConnected() is false, the open is kept in leaderboardsPending and replayed by
        // processPendingActions after sign-in.
        if (!apiClient.isConnected()) {
            signInRequested = true;
            apiClient.connect();
            leaderboardsPending = true;
        } else {
            Intent leaderboardsIntent = Games.Leaderboards.getAllLeaderboardsIntent(activity.getProgressManager().getApiClient());
            activity.startActivityForResult(leaderboardsIntent, 98765698);
        }
    }

    /**
     * LIGHT posts to leaderboard_id; every other mode posts to the dark-mode leaderboard.
     */
    public void submitLeaderboardScore(GameMode mode, int score) {
        if ((apiClient != null) && apiClient.isConnected()) {
            if (mode == GameMode.LIGHT) {
                Games.Leaderboards.submitScore(getApiClient(), activity.getString(R.string.leaderboard_id), score);
            } else {
                Games.Leaderboards.submitScore(getApiClient(), activity.getString(R.string.leaderboard_darkmode_id), score);
            }
        }
    }

    /**
     * Reports the saved preference rather than asking apiClient, so it can differ from
     * apiClient.isConnected().
     */
    public boolean isSignedIn() {
        return AppPreferences.getInstance(activity).isApiConnected();
    }

    public GoogleApiClient getApiClient() {
        return apiClient;
    }

    /**
     * Blocks on await, so it must run off the UI thread. attemptCount starts at 0 and grows by one
     * per call. A status of STATUS_OK or 4002 returns the snapshot at once. Each conflict round
     * resolves and recurses while the count is at most 3, so a call from 0 resolves four times and
     * then returns null. Any other status, a disconnected client, or an exception also returns
     * null.
     */
    Snapshot resolveSnapshot(SnapshotResults.OpenSnapshotResult result, int attemptCount) {
        try {
            if ((apiClient != null) && apiClient.isConnected()) {
                attemptCount++;
                int statusCode = result.getStatus().getStatusCode();
                if (statusCode == SnapshotResults.STATUS_OK) {
                    return result.getSnapshot();
                } else if (statusCode == 4002) {
                    return result.getSnapshot();
                } else if (statusCode == SnapshotResults.STATUS_CONFLICT) {
                    // conflicting snapshots: keep the one with the higher stored level
                    Snapshot snapshot = result.getSnapshot();
                    Snapshot conflictingSnapshot = result.getConflictingSnapshot();
                    // Both versions hold a single int level, decoded from their full contents.
                    int currentLevel = IntByteConverter.fromBytes(snapshot.getSnapshotContents().readFully());
                    int snapshotLevel = IntByteConverter.fromBytes(conflictingSnapshot.getSnapshotContents().readFully());
                    // Ties keep the current snapshot: 12 vs 12 keeps it, while a conflicting 15
                    // against a current 12 wins.
                    Snapshot resolvedSnapshot = snapshotLevel <= currentLevel ? snapshot : conflictingSnapshot;
                    SnapshotResults.OpenSnapshotResult snapshotResult = Games.Snapshots.resolveConflict(apiClient, result.getConflictId(), resolvedSnapshot).await();
                    if (attemptCount <= 3) {
                        return resolveSnapshot(snapshotResult, attemptCount);
                    }
                }
            }
        } catch (Exception e) {
            // Errors are reported to the server with the method tag prepended, and the server's
            // reply is ignored.
            new SaveProgressErrorTask(activity, AppPreferences.getInstance(activity).getUserId(),
                                      "processSnapshotOpenResult" + e.getMessage()) {
                @Override
                public void onTaskCompleted(String result) {}
            }.execute();
        }
        return null;
    }

    /**
     * Always notifies the activity of the sign-in change first, then runs at most one pending
     * action. A replayed showLeaderboards sets its flag again and reconnects if the client is
     * still disconnected.
     */
    private void processPendingActions() {
        activity.onSignInChanged();
        if (leaderboardsPending) {
            leaderboardsPending = false;
            showLeaderboards();
        } else if (pendingLevelBuilder) {
            pendingLevelBuilder = false;
            activity.showLevelBuilder();
        } else if (pendingTop5Levels) {
            pendingTop5Levels = false;
            activity.showGlobalLevels(true);
        } else if (pendingGlobalLevels) {
            pendingGlobalLevels = false;
            activity.showGlobalLevels(false);
        } else if (pendingMyLevels) {
            pendingMyLevels = false;
            activity.showMyLevels();
        }
    }
}
