/*
 * Stand-in for Firebase Messaging's RemoteMessage (Firebase is not served here): a message read
 * from a Bundle. "from" is the sender, "gcm.notification.body" the body of a notification
 * message; the other keys are the data payload.
 */
package com.google.firebase.messaging;

import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

public class RemoteMessage {
    private static final String NOTIFICATION_BODY = "gcm.notification.body";
    private final Bundle bundle;

    public RemoteMessage(Bundle bundle) {
        this.bundle = bundle == null ? new Bundle() : bundle;
    }

    public String getFrom() {
        return bundle.getString("from");
    }

    public Map<String, String> getData() {
        Map<String, String> data = new HashMap<>();
        for (String key : bundle.keySet()) {
            // Unlike Firebase, this keeps keys such as collapse_key and message_type in the data,
            // and turns non-string values, even null, into text.
            if (!key.equals("from") && !key.startsWith("gcm.") && !key.startsWith("google.")) {
                data.put(key, String.valueOf(bundle.get(key)));
            }
        }
        return data;
    }

    public Notification getNotification() {
        return bundle.containsKey(NOTIFICATION_BODY) ? new Notification(bundle.getString(NOTIFICATION_BODY)) : null;
    }

    public static class Notification {
        private final String body;

        Notification(String body) {
            this.body = body;
        }

        public String getBody() {
            return body;
        }
    }
}
