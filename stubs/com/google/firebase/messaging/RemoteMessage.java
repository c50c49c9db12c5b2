// Stand-in for Firebase Messaging's RemoteMessage, built by the sender from the extras of a
// MESSAGING_EVENT intent: "from" (sender), "messageId", "notification.title" and
// "notification.body" (a notification when either is given); every other extra is data.
package com.google.firebase.messaging;

import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

public class RemoteMessage {
    private final Bundle extras;
    private final Map<String, String> data = new HashMap<>();

    public RemoteMessage(Bundle extras) {
        this.extras = extras;
        for (String key : extras.keySet())
            if (!key.equals("from") && !key.equals("messageId") && !key.startsWith("notification."))
                data.put(key, String.valueOf(extras.get(key)));
    }

    public String getFrom() {
        return extras.getString("from");
    }

    public String getMessageId() {
        return extras.getString("messageId");
    }

    public Map<String, String> getData() {
        return data;
    }

    public Notification getNotification() {
        if (!extras.containsKey("notification.title") && !extras.containsKey("notification.body"))
            return null;
        return new Notification(extras.getString("notification.title"), extras.getString("notification.body"));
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
