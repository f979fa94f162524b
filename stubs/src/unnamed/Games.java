/*
 * Stand-in for Google Play games services' entry point (Games: its API and scope, sign-out, the
 * current player, leaderboards and saved games); a plain local replacement, see README. Everything lives in memory for the life of the process:
 * the local player, the other players a test makes known, saved games by name, and the best
 * score submitted to each leaderboard.
 */
package unnamed;

import android.content.Intent;

import com.google.android.gms.games.Player;
import com.google.android.gms.games.snapshot.Snapshot;

import java.util.HashMap;
import java.util.Map;

public final class Games {

    /** The games API, added to a client with GoogleApiClient.Builder.addApi. */
    public static final GoogleApiClient.Api API = new GoogleApiClient.Api("games");
    /** The games scope, added to a client with GoogleApiClient.Builder.addScope. */
    public static final GoogleApiClient.Scope SCOPE_GAMES = new GoogleApiClient.Scope("games");

    /** The action of the Intent that opens the leaderboards screen. */
    public static final String ACTION_SHOW_LEADERBOARDS = "unnamed.Games.SHOW_LEADERBOARDS";

    private static final Player DEFAULT_PLAYER = new Player("local_player", "Player", null);

    private static Player localPlayer = DEFAULT_PLAYER;
    private static final Map<String, Player> knownPlayers = new HashMap<>();
    private static final Map<String, byte[]> snapshots = new HashMap<>();
    private static final Map<String, Conflict> conflicts = new HashMap<>();
    private static final Map<String, Integer> bestScores = new HashMap<>();
    private static int conflictCount;

    private Games() {
    }

    /** Signs the player out of games on this client. */
    public static void signOut(GoogleApiClient client) {
        client.signOut();
    }

    /** Test hook: the player the next connect signs in (default id "local_player", name "Player"). */
    public static synchronized void setLocalPlayer(Player player) {
        localPlayer = player;
        knownPlayers.put(player.getPlayerId(), player);
    }

    /** Test hook: makes a player known to PlayerLookup.loadPlayer, e.g. a level's creator. */
    public static synchronized void addKnownPlayer(Player player) {
        knownPlayers.put(player.getPlayerId(), player);
    }

    /**
     * Test hook: the saved game of this name is in conflict with one holding conflictingData.
     * Each open of it reports STATUS_CONFLICT until Snapshots.resolveConflict resolves it.
     */
    public static synchronized void setSnapshotConflict(String name, byte[] conflictingData) {
        conflictCount++;
        conflicts.put(name, new Conflict("conflict_" + conflictCount, conflictingData.clone()));
    }

    /** Test hook: the bytes saved under this name, or null when there is no such saved game. */
    public static synchronized byte[] getSnapshotData(String name) {
        byte[] data = snapshots.get(name);
        return data == null ? null : data.clone();
    }

    /** Test hook: the best score submitted to this leaderboard, or null when none was. */
    public static synchronized Integer getBestScore(String leaderboardId) {
        return bestScores.get(leaderboardId);
    }

    /** Test hook: forgets all players, saved games, conflicts, scores and a pending connect failure. */
    public static synchronized void reset() {
        localPlayer = DEFAULT_PLAYER;
        knownPlayers.clear();
        snapshots.clear();
        conflicts.clear();
        bestScores.clear();
        GoogleApiClient.clearConnectFailure();
    }

    static synchronized Player signIn() {
        knownPlayers.put(localPlayer.getPlayerId(), localPlayer);
        return localPlayer;
    }

    static synchronized Player findPlayer(String playerId) {
        return knownPlayers.get(playerId);
    }

    private static Player requireSignedIn(GoogleApiClient client) {
        if (!client.hasApi(API)) {
            throw new IllegalStateException("The games API was not added to this client");
        }
        Player player = client.player();
        if (player == null) {
            throw new IllegalStateException("The client is not connected or no player is signed in");
        }
        return player;
    }

    /** Players. */
    public static final class Players {
        private Players() {
        }

        /** The signed-in player. */
        public static Player getCurrentPlayer(GoogleApiClient client) {
            return requireSignedIn(client);
        }
    }

    /** Leaderboards. */
    public static final class Leaderboards {
        private Leaderboards() {
        }

        /** The Intent that opens the leaderboards screen. */
        public static Intent getAllLeaderboardsIntent(GoogleApiClient client) {
            requireSignedIn(client);
            // The stub returns an Intent with only a local action, whereas Play games services
            // gives an Intent that opens its own leaderboards screen.
            return new Intent(ACTION_SHOW_LEADERBOARDS);
        }

        /** Submits a score; the leaderboard keeps the best one. */
        public static void submitScore(GoogleApiClient client, String leaderboardId, int score) {
            requireSignedIn(client);
            synchronized (Games.class) {
                Integer best = bestScores.get(leaderboardId);
                // A higher score always wins here, whereas a Play games leaderboard can be set so
                // that a smaller score is better.
                if (best == null || score > best) {
                    bestScores.put(leaderboardId, score);
                }
            }
        }
    }

    /** Saved games. */
    public static final class Snapshots {
        private Snapshots() {
        }

        /**
         * Opens the saved game of this name; with create, a missing one is made empty. Gives
         * STATUS_NOT_FOUND for a missing one otherwise, and STATUS_CONFLICT while it is in conflict.
         */
        public static PendingResult<SnapshotResults.OpenSnapshotResult> open(GoogleApiClient client, String name, boolean create) {
            requireSignedIn(client);
            synchronized (Games.class) {
                byte[] data = snapshots.get(name);
                if (data == null) {
                    if (!create) {
                        return new PendingResult<>(new SnapshotResults.OpenSnapshotResult(SnapshotResults.STATUS_NOT_FOUND, null, null, null));
                    }
                    data = new byte[0];
                    snapshots.put(name, data);
                }
                Conflict conflict = conflicts.get(name);
                if (conflict != null) {
                    return new PendingResult<>(new SnapshotResults.OpenSnapshotResult(SnapshotResults.STATUS_CONFLICT, new Snapshot(name, data),
                                                        conflict.id, new Snapshot(name, conflict.data)));
                }
                return new PendingResult<>(new SnapshotResults.OpenSnapshotResult(SnapshotResults.STATUS_OK, new Snapshot(name, data), null, null));
            }
        }

        /**
         * Resolves a conflict by keeping the given snapshot's bytes, and closes it. Gives the saved
         * game opened again, or STATUS_NOT_FOUND when no conflict has this id.
         */
        public static PendingResult<SnapshotResults.OpenSnapshotResult> resolveConflict(GoogleApiClient client, String conflictId, Snapshot snapshot) {
            requireSignedIn(client);
            synchronized (Games.class) {
                for (Map.Entry<String, Conflict> entry : conflicts.entrySet()) {
                    if (entry.getValue().id.equals(conflictId)) {
                        String name = entry.getKey();
                        byte[] data = snapshot.getSnapshotContents().readFully();
                        snapshot.getSnapshotContents().close();
                        conflicts.remove(name);
                        snapshots.put(name, data);
                        return new PendingResult<>(new SnapshotResults.OpenSnapshotResult(SnapshotResults.STATUS_OK, new Snapshot(name, data), null, null));
                    }
                }
                return new PendingResult<>(new SnapshotResults.OpenSnapshotResult(SnapshotResults.STATUS_NOT_FOUND, null, null, null));
            }
        }

        /** Saves the snapshot's bytes under its name and closes it. */
        public static PendingResult<SnapshotResults.Status> commitAndClose(GoogleApiClient client, Snapshot snapshot, SnapshotMetadataChange change) {
            requireSignedIn(client);
            synchronized (Games.class) {
                // The metadata change is ignored, whereas Play games services stores it with the
                // saved game, for example its description and played time.
                byte[] data = snapshot.getSnapshotContents().readFully();
                snapshot.getSnapshotContents().close();
                snapshots.put(snapshot.getName(), data);
                return new PendingResult<>(new SnapshotResults.Status(SnapshotResults.STATUS_OK));
            }
        }
    }

    private static final class Conflict {
        final String id;
        final byte[] data;

        Conflict(String id, byte[] data) {
            this.id = id;
            this.data = data;
        }
    }
}
