/*
 * Stand-in for Google Play games services' saved-game metadata change and its builder
 * (SnapshotMetadataChange), under the obfuscated names the callers use; a plain local
 * replacement, see README. The callers set no metadata, so a change holds none.
 */
package unnamed;

public final class vo {

    private vo() {
    }

    /** Builder of a change. */
    public static final class a {
        public vo a() {
            return new vo();
        }
    }
}
