/*
 * Stand-in for Google Play games services' saved game (Snapshot and its SnapshotContents); a
 * plain local replacement, see README. A snapshot holds its own copy of the bytes until it is
 * committed or used to resolve a conflict, which closes it.
 */
package com.google.android.gms.games.snapshot;

/**
 * Snapshot is a class built from bytes here, whereas in Play games services Snapshot and
 * SnapshotContents are interfaces.
 */
public final class Snapshot {

    private final String name;
    private final Contents contents;

    public Snapshot(String name, byte[] data) {
        this.name = name;
        this.contents = new Contents(data.clone());
    }

    /** The name the saved game is kept under. */
    public String getName() {
        return name;
    }

    public Contents getSnapshotContents() {
        return contents;
    }

    /** A snapshot's bytes. */
    public static final class Contents {
        private byte[] data;
        private boolean closed;

        Contents(byte[] data) {
            this.data = data;
        }

        /** Reads the bytes. */
        public synchronized byte[] readFully() {
            requireOpen();
            return data.clone();
        }

        /** Replaces the bytes. */
        public synchronized boolean writeBytes(byte[] bytes) {
            requireOpen();
            data = bytes.clone();
            return true;
        }

        /** Closes the contents; reading or writing afterwards throws. */
        public synchronized void close() {
            closed = true;
        }

        private void requireOpen() {
            if (closed) {
                throw new IllegalStateException("The snapshot's contents were already committed or closed");
            }
        }
    }
}
