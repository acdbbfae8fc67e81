/*
 * Stand-in for Firebase Messaging's topic client (Firebase is not served here, and topics live on
 * a Google server): a subscription is granted at once.
 */
package com.google.firebase.messaging;

import com.google.android.gms.tasks.Task;

public class FirebaseMessaging {
    private static final FirebaseMessaging instance = new FirebaseMessaging();

    public static FirebaseMessaging getInstance() {
        return instance;
    }

    /**
     * The topic is ignored here, while Firebase throws IllegalArgumentException for a malformed
     * topic name.
     */
    public Task<Void> subscribeToTopic(String topic) {
        return new Task<>(true);
    }
}
