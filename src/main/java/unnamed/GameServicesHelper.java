package unnamed;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.google.android.gms.games.snapshot.Snapshot;
import com.meldarex.loop.GameActivity;
import com.meldarex.loop.R;

/**
 * Links GameActivity to apiClient: keeps sign-in state and queued UI actions, and starts snapshot
 * loads and saves. attach must run before any other call. After detach, activity and apiClient are
 * null.
 */
public class GameServicesHelper {

    GameActivity activity;
    /**
     * True while a resolution started by ConnectionFailedHandler is running. It is cleared in
     * onActivityResult, or when starting the resolution throws.
     */
    boolean resolvingError = false;
    /**
     * Set only when the user asks to sign in. ConnectionFailedHandler tries a resolution only
     * while this is true; otherwise it shows the network error toast.
     */
    boolean signInRequested = false;
    private boolean snapshotOpenPending = false;

    /**
     * Callers set these before sign-in. processPendingActions consumes at most one of them per
     * call.
     */
    public boolean pendingShowAchievements = false, pendingDarkLeaderboard = false, pendingLightLeaderboard = false,
                   pendingShowLeaderboards = false;
    lw apiClient;

    public void attach(GameActivity activity) {
        this.activity = activity;
        buildApiClient();
    }

    /**
     * Calls apiClient.e() only when the saved preference says the last session ended connected.
     */
    public void connectIfEnabled() {
        if (AppPreferences.getInstance(activity).isApiConnected()) {
            apiClient.e();
        }
    }

    /**
     * LoadSnapshotTask checks helper.activity before applying a loaded level, so clearing it here
     * stops late results from reaching the UI.
     */
    public void detach() {
        activity = null;
        apiClient.g();
        apiClient = null;
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 1) {
            // The saved flag is cleared whatever the outcome. Only the a(Bundle) callback sets it
            // true again.
            AppPreferences.getInstance(activity).setApiConnected(false);
            // When the result is not OK, signInRequested drops. If the e() below fails again, the
            // user gets the error toast rather than another resolution.
            if (resultCode != Activity.RESULT_OK) {
                signInRequested = false;
            }
            resolvingError = false;
            apiClient.e();
        }
    }

    public String getPlayerId() {
        return si.o.a(apiClient).c();
    }

    private void buildApiClient() {
        // a(Bundle) is the only place the saved connected flag becomes true.
        lw.b connectionCallbacks = new lw.b() {
            @Override
            public void a(Bundle connectionHint) {
                signInRequested = false;
                AppPreferences.getInstance(activity).setApiConnected(true);
                onSignedIn();
            }

            @Override
            public void a(int cause) {}
        };
        lw.c connectionFailedListener = ConnectionFailedHandler.create(this);

        lw.a builder = new lw.a(activity).a(connectionCallbacks)
                                         .a(connectionFailedListener)
                                         .a(si.c)
                                         .a(si.b);
        builder = builder.a(po.f).a(po.c);
        apiClient = builder.b();
    }

    private void onSignedIn() {
        if ((apiClient != null) && apiClient.i()) {
            // LIGHT loads first. If the notification flag is set, this call consumes it and
            // refreshes the display, and DARK still loads its snapshot.
            loadSnapshot(GameMode.LIGHT);
            loadSnapshot(GameMode.DARK);
            loadHighScore(si.o.a(apiClient).b());
            processPendingActions();
        }
    }

    private void loadHighScore(String playerName) {
        new UserLoginTask(activity, playerName, getPlayerId(), GameActivity.versionCode, GameActivity.simCountry) {

            @Override
            public void onTaskCompleted(String result) {
                try {
                    // A non-numeric reply throws here and leaves the stored user id unchanged.
                    int userId = Integer.parseInt(result);
                    AppPreferences.getInstance(activity).setUserId(userId);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }.execute();
    }

    /**
     * Does nothing unless apiClient is non-null and apiClient.i() is true. Each mode is saved by
     * its own background task.
     */
    public void submitScores(int lightScore, int darkScore) {
        if ((apiClient != null) && apiClient.i()) {
            saveSnapshotScore(GameMode.LIGHT, lightScore);
            saveSnapshotScore(GameMode.DARK, darkScore);
        }
    }

    private void saveSnapshotScore(GameMode mode, int score) {
        new SaveSnapshotTask(this, mode, score).execute();
    }

    public void toggleSignIn() {
        if (apiClient != null) {
            if (!apiClient.i()) {
                signInRequested = true;
                apiClient.e();
            } else {
                // Sign-out path: the saved flag is cleared and queued actions still run.
                si.b(apiClient);
                apiClient.h();
                apiClient.g();
                AppPreferences.getInstance(activity).setApiConnected(false);
                processPendingActions();
            }
        }
    }

    /**
     * One-shot: when the notification flag is set, it is cleared and the local display is
     * refreshed instead of loading a snapshot.
     */
    private void loadSnapshot(GameMode mode) {
        if (AppPreferences.getInstance(activity).isLevelsUpdatedUsingNotification()) {
            AppPreferences.getInstance(activity).setLevelsUpdatedUsingNotification(false);
            LevelManager.getInstance(activity).refreshLevelDisplay(activity);
        } else {
            new LoadSnapshotTask(this, mode).execute();
        }
    }

    public void showSnapshots() {
        snapshotOpenPending = false;
        // If apiClient.i() is false, the open is kept in snapshotOpenPending and replayed by
        // processPendingActions after sign-in.
        if (!apiClient.i()) {
            signInRequested = true;
            apiClient.e();
            snapshotOpenPending = true;
        } else {
            Intent leaderboardsIntent = si.j.a(activity.getProgressManager().getApiClient());
            // This request code differs from 1, so onActivityResult does not treat its result as a
            // sign-in result.
            activity.startActivityForResult(leaderboardsIntent, 98765698);
        }
    }

    public void submitLeaderboardScore(GameMode mode, int score) {
        if ((apiClient != null) && apiClient.i()) {
            if (mode == GameMode.LIGHT) {
                si.j.a(getApiClient(), activity.getString(R.string.leaderboard_id), score);
            } else {
                si.j.a(getApiClient(), activity.getString(R.string.leaderboard_darkmode_id), score);
            }
        }
    }

    /**
     * Reports the saved preference rather than asking apiClient, so it can differ from
     * apiClient.i().
     */
    public boolean isSignedIn() {
        return AppPreferences.getInstance(activity).isApiConnected();
    }

    public lw getApiClient() {
        return apiClient;
    }

    /**
     * Returns the snapshot to use. Returns null on any other status code, on an exception, or when
     * apiClient is unusable. Each call counts as one attempt, and a conflict seen on the fourth
     * attempt is not retried.
     */
    Snapshot resolveSnapshot(vr.c result, int attemptCount) {
        try {
            if ((apiClient != null) && apiClient.i()) {
                attemptCount++;
                int statusCode = result.b().e();
                if (statusCode == 0) {
                    return result.c();
                } else if (statusCode == 4002) {
                    return result.c();
                } else if (statusCode == 4004) {
                    // conflicting snapshots: keep the one with the higher stored level
                    Snapshot snapshot = result.c();
                    Snapshot conflictingSnapshot = result.e();
                    int currentLevel = IntByteConverter.fromBytes(snapshot.c().d());
                    int snapshotLevel = IntByteConverter.fromBytes(conflictingSnapshot.c().d());
                    // Ties keep the current snapshot: levels 12 and 12 pick snapshot, while 12 and
                    // 15 pick conflictingSnapshot.
                    Snapshot resolvedSnapshot = snapshotLevel <= currentLevel ? snapshot : conflictingSnapshot;
                    vr.c snapshotResult = (vr.c) si.s.a(apiClient, result.d(), resolvedSnapshot).a();
                    if (attemptCount <= 3) {
                        return resolveSnapshot(snapshotResult, attemptCount);
                    }
                }
            }
        } catch (Exception e) {
            // Failures are reported through SaveProgressErrorTask with the
            // "processSnapshotOpenResult" prefix, and the caller gets null.
            new SaveProgressErrorTask(activity, AppPreferences.getInstance(activity).getUserId(),
                                      "processSnapshotOpenResult" + e.getMessage()) {
                @Override
                public void onTaskCompleted(String result) {}
            }.execute();
        }
        return null;
    }

    /**
     * Runs after sign-in and after sign-out. Only the first set flag, in the order below, is acted
     * on; the rest stay set for a later call.
     */
    private void processPendingActions() {
        activity.showHint();
        if (snapshotOpenPending) {
            snapshotOpenPending = false;
            showSnapshots();
        } else if (pendingShowAchievements) {
            pendingShowAchievements = false;
            activity.showLevelBuilder();
        } else if (pendingLightLeaderboard) {
            pendingLightLeaderboard = false;
            activity.showGlobalLevels(true);
        } else if (pendingDarkLeaderboard) {
            pendingDarkLeaderboard = false;
            activity.showGlobalLevels(false);
        } else if (pendingShowLeaderboards) {
            pendingShowLeaderboards = false;
            activity.showMyLevels();
        }
    }
}
