// Stand-in for Firebase's RemoteMessage (not served by any registry here):
// reads the notification title and body from the message bundle.
package com.google.firebase.messaging;

import android.os.Bundle;

public class RemoteMessage {

    private final Bundle data;

    public RemoteMessage(Bundle data) {
        this.data = data;
    }

    public Notification getNotification() {
        if (data == null || (!data.containsKey("gcm.notification.title")
                && !data.containsKey("gcm.notification.body"))) {
            return null;
        }
        return new Notification(data.getString("gcm.notification.title"),
                data.getString("gcm.notification.body"));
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
