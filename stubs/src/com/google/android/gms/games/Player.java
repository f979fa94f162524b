/*
 * Stand-in for Google Play games services' Player; a plain local replacement, see README.
 */
package com.google.android.gms.games;

import android.net.Uri;

/**
 * Player is a final class built directly here, whereas in Play games services Player is an
 * interface.
 */
public final class Player {

    private final String id;
    private final String displayName;
    private final Uri iconUri;

    /** A player; iconUri may be null when the player has no icon. */
    public Player(String id, String displayName, Uri iconUri) {
        this.id = id;
        this.displayName = displayName;
        this.iconUri = iconUri;
    }

    /** The player id. */
    public String getPlayerId() {
        return id;
    }

    /** The display name. */
    public String getDisplayName() {
        return displayName;
    }

    /** The icon's Uri, or null. */
    public Uri getIconImageUri() {
        return iconUri;
    }
}
