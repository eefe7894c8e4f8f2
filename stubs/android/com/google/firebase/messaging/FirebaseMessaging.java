/*
 * Stand-in for Firebase Cloud Messaging's FirebaseMessaging. Firebase Cloud Messaging is a push
 * service whose SDK needs Google Play services and the publisher's project keys, so this is a
 * plain stand-in with only the members the app calls: the topic subscription, which here is only
 * recorded in subscribedTopics (the real call returns a Task, which the app does not read).
 */
package com.google.firebase.messaging;

import java.util.LinkedHashSet;
import java.util.Set;

public class FirebaseMessaging {

    /**
     * Every topic subscribed to so far in this process.
     */
    public static final Set<String> subscribedTopics = new LinkedHashSet<String>();

    private static final FirebaseMessaging instance = new FirebaseMessaging();

    private FirebaseMessaging() {
    }

    public static FirebaseMessaging getInstance() {
        return instance;
    }

    public void subscribeToTopic(String topic) {
        subscribedTopics.add(topic);
    }
}
