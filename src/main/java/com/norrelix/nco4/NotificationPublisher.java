/*
 * Handles a broadcast that carries code, title, text and web extras. For codes containing
 * QUIZ_SELF it posts a daily-quiz notification, and for any non-null code it then calls
 * Notifications.scheduleNotification.
 */
package com.norrelix.nco4;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

public class NotificationPublisher extends BroadcastReceiver {

    /**
     * Receives alarm using Broadcasting and creates & posts Local Notification.
     */
    public static String LOG_TAG = "NotificationPublisher";
    public static String NOTIFICATION = "notification";

    @Override
    public void onReceive(Context context, Intent intent) {

        Log.v(LOG_TAG, "onReceive: called, some incoming notification probably alarm triggered ?!");

        Bundle bundle = intent.getExtras();
        String app_code = bundle.getString("code");
        String title = bundle.getString("title");
        String text = bundle.getString("text");
        String web = bundle.getString("web");

        // A missing or empty title falls back to the app name, and the values read are written
        // back into the received intent.
        if(title==null || title.equals(""))
            title=context.getResources().getString(R.string.app_name);
        intent.putExtra("title", title);
        if(text != null)   intent.putExtra("text", text);
        if(app_code != null)   intent.putExtra("code", app_code);
        if(web != null)   intent.putExtra("web", web);
        // With no code it returns before the scheduling call below.
        if(app_code==null) return;
        if(app_code.contains("QUIZ_SELF")) {
            String contentText = context.getResources().getString(R.string.Try10QA);
            Notifications.postNotificationOnTitleBar(app_code, context.getResources().getString(R.string.DailyQuiz), web, text, contentText, context);
        }

        // Reached for every non-null code, whether or not a notification was posted.
        Notifications.scheduleNotification(context);
    }
}
