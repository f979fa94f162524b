/*
 * Stand-in for Google Play services' ConnectionResult (a failed connect and its resolution); a
 * plain local replacement, see README.
 */
package com.google.android.gms.common;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.IntentSender;

public final class ConnectionResult {

    private final int errorCode;
    private final Intent resolution;

    /** A failure; resolution is the Intent that resolves it, or null when none can. */
    public ConnectionResult(int errorCode, Intent resolution) {
        this.errorCode = errorCode;
        this.resolution = resolution;
    }

    /** True when the failure has a resolution. */
    public boolean hasResolution() {
        return resolution != null;
    }

    /** Starts the resolution for a result to requestCode; does nothing without one. */
    public void startResolutionForResult(Activity activity, int requestCode) throws IntentSender.SendIntentException {
        if (resolution == null) {
            return;
        }
        try {
            // The stub starts the stored Intent directly with startActivityForResult, whereas Play
            // services holds a PendingIntent and sends it with startIntentSenderForResult.
            activity.startActivityForResult(resolution, requestCode);
        } catch (ActivityNotFoundException e) {
            throw new IntentSender.SendIntentException(e);
        }
    }

    @Override
    public String toString() {
        return "ConnectionResult{errorCode=" + errorCode + ", resolution=" + resolution + "}";
    }
}
