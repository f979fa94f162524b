/*
 * Stand-in for Google Play games services' saved-game results (the open result and its status);
 * a plain local replacement, see README.
 */
package unnamed;

import com.google.android.gms.games.snapshot.Snapshot;

public final class SnapshotResults {

    public static final int STATUS_OK = 0;
    /** This stand-in's code for a saved game or conflict id it does not hold. */
    public static final int STATUS_NOT_FOUND = 4000;
    /** The saved game is in conflict: the result holds both versions and a conflict id. */
    public static final int STATUS_CONFLICT = 4004;

    private SnapshotResults() {
    }

    /** A status: its code is 0 for success. */
    public static final class Status {
        private final int code;

        Status(int code) {
            this.code = code;
        }

        public int getStatusCode() {
            return code;
        }
    }

    /** The result of opening a saved game or resolving its conflict. */
    public static final class OpenSnapshotResult {
        private final Status status;
        private final Snapshot snapshot;
        private final String conflictId;
        private final Snapshot conflictingSnapshot;

        OpenSnapshotResult(int statusCode, Snapshot snapshot, String conflictId, Snapshot conflictingSnapshot) {
            this.status = new Status(statusCode);
            this.snapshot = snapshot;
            this.conflictId = conflictId;
            this.conflictingSnapshot = conflictingSnapshot;
        }

        public Status getStatus() {
            return status;
        }

        /** The saved game opened, or null when none was. */
        public Snapshot getSnapshot() {
            return snapshot;
        }

        /** The conflict id, while in conflict. */
        public String getConflictId() {
            return conflictId;
        }

        /** The other version, while in conflict. */
        public Snapshot getConflictingSnapshot() {
            return conflictingSnapshot;
        }
    }
}
