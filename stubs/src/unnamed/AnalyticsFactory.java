/*
 * Stand-in for the analytics library's entry point (Google Analytics), under its
 * callers' name in package unnamed: a plain local replacement that sends nothing anywhere; see README.
 * One factory per process; newTracker gives the same tracker for the same tracking id, so a test
 * can fetch the tracker a view used and read the events it kept.
 */
package unnamed;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public final class AnalyticsFactory {

    private static AnalyticsFactory instance;

    private final Map<String, AnalyticsTracker> trackers = new HashMap<>();

    private AnalyticsFactory() {
    }

    public static synchronized AnalyticsFactory getInstance(Context context) {
        if (instance == null) {
            instance = new AnalyticsFactory();
        }
        return instance;
    }

    /** Nothing is sent, so there is nothing to dispatch: the period changes nothing. */
    public void setDispatchPeriod(int seconds) {
    }

    public synchronized AnalyticsTracker newTracker(String trackingId) {
        return trackers.computeIfAbsent(trackingId, id -> new AnalyticsTracker());
    }
}
