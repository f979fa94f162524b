/*
 * Stand-in for Firebase's push message: a plain local replacement, built by tests; see README.
 * A message holds a data map (never null, possibly empty) and, optionally, a notification with a
 * title and a body.
 */
package com.google.firebase.messaging;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

public final class RemoteMessage {

    private final Map<String, String> data;
    private final Notification notification;

    /** Test hook: a data message without a notification (getNotification() gives null). */
    public RemoteMessage(Map<String, String> data) {
        this(data, null);
    }

    /** Test hook: a message with the given data and a notification of this title and body. */
    public RemoteMessage(Map<String, String> data, String title, String body) {
        this(data, new Notification(title, body));
    }

    private RemoteMessage(Map<String, String> data, Notification notification) {
        this.data = data == null
                ? Collections.emptyMap()
                : Collections.unmodifiableMap(new LinkedHashMap<>(data));
        this.notification = notification;
    }

    /** The data payload. */
    public Map<String, String> getData() {
        return data;
    }

    /** The notification, or null for a data-only message. */
    public Notification getNotification() {
        return notification;
    }

    /** The notification part of a message. */
    public static final class Notification {

        private final String title;
        private final String body;

        private Notification(String title, String body) {
            this.title = title;
            this.body = body;
        }

        /** The body text. */
        public String getBody() {
            return body;
        }

        /** The title. */
        public String getTitle() {
            return title;
        }
    }
}
