package com.velvirix.gadhadataluka.firebase;

import com.google.firebase.messaging.FirebaseMessagingService;

public class FCMIdService extends FirebaseMessagingService {

    /**
     * Overrides b only to call the superclass. It adds no behaviour.
     */
    @Override
    public void b(String s) {
        super.b(s);
    }

}
