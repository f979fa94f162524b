/*
 * Stand-in for Google Play games services' saved-game metadata change and its builder
 * (SnapshotMetadataChange); a plain local replacement, see README. The callers set no metadata, so a change holds none.
 */
package unnamed;

public final class SnapshotMetadataChange {

    private SnapshotMetadataChange() {
    }

    /** Builder of a change. */
    public static final class Builder {
        /**
         * No setters here, unlike the real builder.
         */
        public SnapshotMetadataChange build() {
            return new SnapshotMetadataChange();
        }
    }
}
