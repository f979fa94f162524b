/*
 * Stand-in for Google Play games services' player look-up (Players.loadPlayer and its
 * LoadPlayersResult); a plain local replacement, see README. It finds the players Games knows: the
 * signed-in local player and those a test adds.
 */
package unnamed;

import com.google.android.gms.games.Player;

import java.util.Collections;
import java.util.List;

public final class PlayerLookup {

    public static final int STATUS_OK = 0;
    /** The client is missing, not connected, or has no player signed in. */
    public static final int STATUS_SIGN_IN_REQUIRED = 4;
    /** This stand-in's code for a player id it does not know. */
    public static final int STATUS_NOT_FOUND = 4000;

    PlayerLookup() {
    }

    /** Looks the player up; the result goes to the listener on the main thread. */
    public PendingResult<LoadResult> loadPlayer(GoogleApiClient client, String playerId) {
        // A missing or unconnected client yields a STATUS_SIGN_IN_REQUIRED result here, whereas
        // the real call throws IllegalStateException when the client is not connected.
        if (client == null || !client.hasApi(Games.API) || client.player() == null) {
            return new PendingResult<>(new LoadResult(STATUS_SIGN_IN_REQUIRED, Collections.emptyList()));
        }
        Player player = Games.findPlayer(playerId);
        if (player == null) {
            return new PendingResult<>(new LoadResult(STATUS_NOT_FOUND, Collections.emptyList()));
        }
        return new PendingResult<>(new LoadResult(STATUS_OK, Collections.singletonList(player)));
    }

    /** A look-up's status and the players found. */
    public static final class LoadResult {
        private final Status status;
        private final List<Player> players;

        LoadResult(int statusCode, List<Player> players) {
            this.status = new Status(statusCode);
            this.players = players;
        }

        public Status getStatus() {
            return status;
        }

        public List<Player> getPlayers() {
            return players;
        }
    }

    /** A status: 0 for success. */
    public static final class Status {
        private final int statusCode;

        Status(int statusCode) {
            this.statusCode = statusCode;
        }

        public int getStatusCode() {
            return statusCode;
        }
    }
}
