/*
 * Stand-in for the analytics library's tracker (Google Analytics), under its callers'
 * name in package unnamed: a plain local replacement that sends nothing anywhere; see README. The
 * events sent are kept in memory, in order, for tests to read.
 */
package unnamed;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class AnalyticsTracker {

    private final List<Map<String, String>> sentEvents = new ArrayList<>();

    AnalyticsTracker() {
    }

    /** Nothing is reported, so the switch changes nothing. */
    public void enableExceptionReporting(boolean enable) {
    }

    /** No advertising id is read, so the switch changes nothing. */
    public void enableAdvertisingIdCollection(boolean enable) {
    }

    /** No screen is tracked by itself, so the switch changes nothing. */
    public void enableAutoActivityTracking(boolean enable) {
    }

    /** Keeps a copy of the event; nothing leaves the device. */
    public synchronized void send(Map<String, String> event) {
        sentEvents.add(new LinkedHashMap<>(event));
    }

    /** Test hook: the events sent so far, oldest first (a copy). */
    public synchronized List<Map<String, String>> getSentEventsForTest() {
        return new ArrayList<>(sentEvents);
    }

    /** Test hook: forgets the events sent so far. */
    public synchronized void clearSentEventsForTest() {
        sentEvents.clear();
    }
}
