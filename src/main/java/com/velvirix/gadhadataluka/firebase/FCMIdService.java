package com.velvirix.gadhadataluka.firebase;

import com.google.firebase.messaging.FirebaseMessagingService;

public class FCMIdService extends FirebaseMessagingService {

    /**
     * Overrides onNewToken only to call the superclass. It adds no behaviour.
     */
    @Override
    public void onNewToken(String s) {
        super.onNewToken(s);
    }

}
