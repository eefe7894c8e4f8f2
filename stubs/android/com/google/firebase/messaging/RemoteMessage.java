/*
 * Stand-in for Firebase Cloud Messaging's RemoteMessage. Firebase Cloud Messaging is a push
 * service whose SDK needs Google Play services and the publisher's project keys, so this is a
 * plain stand-in with only the members the app calls: the message's data payload. As in the real
 * class, a message is built from a Bundle; its string entries are the data.
 */
package com.google.firebase.messaging;

import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

public class RemoteMessage {

    private final Map<String, String> data = new HashMap<String, String>();

    public RemoteMessage(Bundle bundle) {
        for (String key : bundle.keySet()) {
            Object value = bundle.get(key);
            if (value instanceof String) {
                data.put(key, (String) value);
            }
        }
    }

    /**
     * The data payload, key to value.
     */
    public Map<String, String> getData() {
        return data;
    }
}
