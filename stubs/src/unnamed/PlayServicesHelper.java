/*
 * Stand-in for Google Play services' availability check (GoogleApiAvailability); a plain local
 * replacement, see README. The stand-in services are always present.
 */
package unnamed;

import android.content.Context;

public final class PlayServicesHelper {

    public static final int SUCCESS = 0;

    private static final PlayServicesHelper INSTANCE = new PlayServicesHelper();

    private PlayServicesHelper() {
    }

    public static PlayServicesHelper getInstance() {
        return INSTANCE;
    }

    /** SUCCESS (0): the services are available. */
    public int checkAvailability(Context context) {
        // Always SUCCESS; the real check can report missing services.
        return SUCCESS;
    }
}
