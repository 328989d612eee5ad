/*
 * Takes incoming Firebase Cloud Messaging messages and passes their fields to
 * Notifications.postNotificationOnTitleBar; new registration tokens are only logged.
 */
package com.norrelix.nco4;

import android.util.Log;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

public class FBaseMessagingService extends FirebaseMessagingService {
    private static final String LOG_TAG = "FBMessagingService";
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage){
        // getNotification() is null for data-only messages; they show the app name and their text.
        RemoteMessage.Notification notification = remoteMessage.getNotification();
        String msgBody = notification != null ? notification.getBody() : remoteMessage.getData().get("text");
        String msgTitle = notification != null ? notification.getTitle() : "";
        String msgCode = remoteMessage.getData().get("code");
        String msgWeb = remoteMessage.getData().get("web");
        // Reads the same "text" key that supplies the body of data-only messages.
        String msgReq2Update = remoteMessage.getData().get("text");

        // Values are passed as code, title, web, update text, body and then the service as
        // context; missing data keys arrive as null.
        Notifications.postNotificationOnTitleBar(msgCode, msgTitle, msgWeb, msgReq2Update, msgBody, this);
    }
    @Override
    public void onNewToken(String token) {
        super.onNewToken(token);
        Log.i(LOG_TAG, "TokenID is " + token);
    }
}
