/*
 * Stand-in for Firebase's RemoteMessage: a delivered push message read from the extras of the
 * intent that delivers it. Extras "notification.title" and "notification.body" make up its
 * notification payload (present when either is there); every other string extra is its data.
 */
package com.google.firebase.messaging;

import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

public class RemoteMessage {
    private final Map<String, String> data = new HashMap<>();
    private Notification notification;

    public RemoteMessage(Bundle extras) {
        for (String key : extras.keySet()) {
            if (!key.startsWith("notification.") && extras.get(key) instanceof String) {
                data.put(key, extras.getString(key));
            }
        }
        if (extras.containsKey("notification.title") || extras.containsKey("notification.body")) {
            notification = new Notification(extras.getString("notification.title"), extras.getString("notification.body"));
        }
    }

    public Map<String, String> getData() {
        return data;
    }

    public Notification getNotification() {
        return notification;
    }

    public static class Notification {
        private final String title;
        private final String body;

        Notification(String title, String body) {
            this.title = title;
            this.body = body;
        }

        public String getTitle() {
            return title;
        }

        public String getBody() {
            return body;
        }
    }
}
