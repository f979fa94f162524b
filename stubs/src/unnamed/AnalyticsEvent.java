/*
 * Stand-in for the analytics library's event builder (Google Analytics), under its
 * callers' name in package unnamed: a plain local replacement; see README. An event is a map of its
 * category, action, label and value under the keys below; only the parts set are in it.
 */
package unnamed;

import java.util.LinkedHashMap;
import java.util.Map;

public final class AnalyticsEvent {

    /**
     * These are plain keys with no hit-type entry, unlike Google Analytics' event builder, which
     * uses &-prefixed parameter keys and sets the hit type.
     */
    public static final String CATEGORY = "category";
    public static final String ACTION = "action";
    public static final String LABEL = "label";
    public static final String VALUE = "value";

    private AnalyticsEvent() {
    }

    public static final class AnalyticsEventBuilder {

        private final Map<String, String> fields = new LinkedHashMap<>();

        public AnalyticsEventBuilder setCategory(String category) {
            fields.put(CATEGORY, category);
            return this;
        }

        public AnalyticsEventBuilder setAction(String action) {
            fields.put(ACTION, action);
            return this;
        }

        public AnalyticsEventBuilder setLabel(String label) {
            fields.put(LABEL, label);
            return this;
        }

        public AnalyticsEventBuilder setValue(long value) {
            fields.put(VALUE, Long.toString(value));
            return this;
        }

        /** The event as a new map; the builder may go on being used. */
        public Map<String, String> build() {
            return new LinkedHashMap<>(fields);
        }
    }
}
