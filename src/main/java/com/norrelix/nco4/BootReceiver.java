/*
 * Reschedules the app's notification through Notifications.scheduleNotification when a broadcast
 * arrives. A RuntimeException from scheduling is logged as a warning and swallowed.
 */
package com.norrelix.nco4;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class BootReceiver extends BroadcastReceiver {
    private static String LOG_TAG = "BootReceiver";

    @Override
    public void onReceive(Context context, Intent intent) {
        try{
            Notifications.scheduleNotification(context);
        }catch(RuntimeException e){
            Log.w(LOG_TAG,"Boot receiver - Probably too big notification, failed");
        }
    }
}
