package com.cyrilix.androidapp;

import com.google.firebase.messaging.RemoteMessage;

import io.invertase.firebase.messaging.RNFirebaseMessagingService;
import io.karte.android.tracker.Tracker;
import io.karte.android.tracker.firebase.MessageHandler;

/**
 * Custom Firebase messaging receiver and token exchanger class
 */
public class MyRNFirebaseMessagingService extends RNFirebaseMessagingService {
    /**
     * * Called if the Firebase messaging Token is updated.
     * * @param token Registered Token.
     */
    @Override
    public void onNewToken(String token) {
        // The base class still gets the new token first, then the same token goes to the tracker.
        super.onNewToken(token);
        // trackFcmTokenメソッドでFCMトークンを送信ください。
        Tracker.getInstance(this, "YOUR_KARTE_APP_KEY").trackFcmToken(token);
    }

    /**
     * * Called when data message comes.
     *
     * @param message Received {@link RemoteMessage} object
     */
    @Override
    public void onMessageReceived(RemoteMessage message) {
        // A message that MessageHandler does not handle goes on to the base class, which hands it
        // to the app.
        if (!MessageHandler.handleMessage(this, message)) {
            super.onMessageReceived(message);
        }
    }
}
