package com.rz.livetv.Services;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

/**
 * Handles incoming Firebase messages that carry a notification payload.
 */
public class MessagingService extends FirebaseMessagingService {
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        // getNotification returns null for data-only messages, so this line throws on such
        // messages.
        remoteMessage.getNotification().getTitle();
        remoteMessage.getNotification().getBody();
    }
}
