/*
 * An activity that shows a notification's title, text and link, then turns one button into an
 * action chosen by the prefix of a "code" extra: upgrade, reports, open a link, install an app,
 * or, by default, start the daily quiz. Ads are loaded only for users who are not premium. The
 * static helpers run the other way: getQuizNotification builds a notification whose tap opens
 * Options with title, text, code and web extras. postNotificationOnTitleBar posts that
 * notification at once. scheduleNotification hands it to NotificationPublisher through a repeating
 * alarm set for the next configured quiz time.
 */
package com.norrelix.nco4;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.NotificationCompat;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

// ----------------------------------------------------------------------
public class Notifications extends Activity {

    /**
     * Shared tag for every log call here, including those in the static helpers, which run without
     * an activity instance.
     */
    public static String LOG_TAG = "Notifications";
    /**
     * tDummy and bDummy are reused as the single call to action; processCode sets their text and
     * click handler from the code.
     */
    TextView tTitle, tMessage, tText, tWeb, tDummy;
    Button bDummy;
    private LinearLayout lAdv;

    AdView adView=null;
    AdRequest adRequest;

    /**
     * Holds the "web" extra. The WEB branch uses it as a URL and the APP branch as a package id,
     * and the click handlers read it later.
     */
    public String web = "";

    // ----------------------------------------------------------------------
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.notifications);
        Intent intent = getIntent();


        // These keys match the extras written by getQuizNotification, and the "text" extra is
        // shown as the message body.
        String title=intent.getExtras().getString("title");
        String message=intent.getExtras().getString("text");
        String code=intent.getExtras().getString("code");
        web=intent.getExtras().getString("web");

        tTitle = (TextView) findViewById(R.id.tTitle);
        tMessage = (TextView) findViewById(R.id.tMessage);
        tText = (TextView) findViewById(R.id.tText);
        tWeb = (TextView) findViewById(R.id.tLink);

        tDummy = (TextView) findViewById(R.id.tDummy);
        bDummy = (Button) findViewById(R.id.bDummy);

        lAdv = (LinearLayout) findViewById(R.id.ll_advertising);

        // Non-premium users get the banner and the local ad set up here. Premium users have the
        // whole ad container hidden instead.
        if (!Options.mIsPremium) {
            adView = (AdView) this.findViewById(R.id.adView);
            adRequest = new AdRequest.Builder().build();
            adView.loadAd(adRequest);

            LocalAds.initAd(this);
            LocalAds.loadAd(this);

        }
        else {
            lAdv.setVisibility(View.GONE);
        }

        // A runtime failure while filling the views is only logged, so the activity still opens
        // with whatever was set before it.
        try {
            processCode(code, title, message, web);
        }
        catch (RuntimeException e) { Log.w(LOG_TAG, "processCode : Failed with exception " + e);}
    }

    @Override
    public void onBackPressed() {
        // The local ad is offered before the normal back handling closes the activity.
        LocalAds.showAd(this, false);
        super.onBackPressed();
    }

    // ----------------------------------------------------------------------
    void processCode(String code, String title, String message,  final String web) {

        // Title
        if (title != null) {
            // The title, text and link views are each made visible only when their value is
            // non-null. A null value leaves that view in its layout state.
            tTitle.setVisibility(View.VISIBLE);
            tTitle.setText(title);
            if (code != null)
            Log.v(LOG_TAG, "processCode called with code = " + code + " Title= " + title);
        }

        // Text
        if (message != null) {
            tText.setVisibility(View.VISIBLE);
            tText.setText(message);
        }

        // Web
        if (web != null) {
            tWeb.setVisibility(View.VISIBLE);
            tWeb.setText(web);

        }

        // ----------------------------------------------------------------------
        if ((code != null)&&(!code.startsWith("QUIZ"))) {
            // Codes are matched by prefix in the order PAY, REPORT, WEB, APP, so "PAY_PRO" takes
            // the upgrade path. A non-null code that matches none of these leaves the button with
            // its layout text and no handler. A null code, or one starting with "QUIZ", goes to
            // the quiz branch below.
            if (code.startsWith("PAY")) {

                bDummy.setText(getResources().getString(R.string.UpgradePro));
                tDummy.setText(getResources().getString(R.string.PRO_Benefits));
                bDummy.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View arg0) {
                        Intent intent = new Intent(Notifications.this, Billing.class);
                        startActivity(intent);
                    }

                });

            }
            else if (code.startsWith("REPORT")) {

                // Unlike the other branches, this label and hint are literal English strings
                // rather than string resources.
                bDummy.setText("View Reports");
                tDummy.setText("You can click View reports and access your stored reports");
                bDummy.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View arg0) {
                        Intent intent1 = new Intent(Notifications.this, ReportList.class);
                        startActivity(intent1);
                    }

                });

            }
            else if (code.startsWith("WEB") && web.startsWith("http")) {

                // This branch is taken only when the link starts with "http". Both the link text
                // and the button then open it with ACTION_VIEW, so the system picks the viewer.
                bDummy.setText(getResources().getString(R.string.LW));
                tDummy.setText(getResources().getString(R.string.LaunchWeb));
                bDummy.setCompoundDrawablesWithIntrinsicBounds(R.drawable.logo_weblink, 0, 0, 0);
                tWeb.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View arg0) {
                        Intent intent = new Intent( Intent.ACTION_VIEW);
                        intent.setData(Uri.parse(web));
                        startActivity(intent);
                    }
                });
                bDummy.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View arg0) {
                        Intent intent = new Intent( Intent.ACTION_VIEW);
                        intent.setData(Uri.parse(web));
                        startActivity(intent);
                    }

                });

            }
            else if (code.startsWith("APP")) {


            // For APP codes, web is a package id rather than a URL.
            bDummy.setText(getResources().getString(R.string.Install) +" App");
            tDummy.setText(getResources().getString(R.string.GoPlay));
            bDummy.setCompoundDrawablesWithIntrinsicBounds(R.drawable.logo_androidman, 0, 0, 0);
            bDummy.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View arg0) {
                    // The store is opened only when the package is missing. The market: scheme is
                    // tried first, and the https store page is the fallback when no activity
                    // handles it.
                    if (!Utils.isAppInstalled(getPackageManager(), web)) {
                        try {
                            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + web)));
                        } catch (android.content.ActivityNotFoundException anfe) {
                            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + web)));
                        }
                    }
                    else {
                        Toast.makeText(getApplicationContext(), "App is already installed !", Toast.LENGTH_SHORT).show();
                    }
                }

            });

            }
        }
        // ----------------------------------------------------------------------
        else {
            // Without a title of its own, the quiz branch uses the default "quiz ready" title. A
            // given title, already shown above, is kept.
            if (title==null) {
                tTitle.setText(getResources().getString(R.string.DailyQuizReady));
            }

            // Daily Quiz - set by default
            tDummy.setVisibility(View.VISIBLE);
            tDummy.setText(getResources().getString(R.string.ClickStart));
            bDummy.setText(getResources().getString(R.string.QuickQuiz));
            bDummy.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {

                    // randomGenerator reports whether a quiz could be prepared. If it could, a
                    // non-premium user without network gets the internet message instead of the
                    // quiz. If it could not, a toast says the quiz is not ready.
                    finish();
                    boolean r = RandomQuiz.randomGenerator(getApplicationContext());
                    if (r) {
                        if (!Options.mIsPremium && !Utils.isNetwork(getApplicationContext())) {
                            Utils.showMsgInternet(Notifications.this, Utils.MSG_INTERNET);
                        }
                        else {
                            finish();
                            RandomQuiz.showDailyQuiz(Notifications.this, true);
                        }
                    }
                    else {
                        Toast.makeText(getApplicationContext(), getResources().getString(R.string.QQNotReady), Toast.LENGTH_SHORT).show();
                    }
                }
            });
        }
    }


    // ------------------------------------------------------------------------------------------
    // -- Notification Helper
    // ------------------------------------------------------------------------------------------
    public static Notification getQuizNotification(Context context){
        // Default daily quiz notification: code "QUIZ", no link and no separate text. The Try10QA
        // message is therefore both the notification body and the text shown on open.
        return getQuizNotification(context, "QUIZ", context.getResources().getString(R.string.DailyQuiz) + " !",
                null, null, context.getResources().getString(R.string.Try10QA));
    }

    public static Notification getQuizNotification(Context context, String code, String title, String web, String text, String message){

        // The tap target is Options, not this activity. The extras carry everything the receiving
        // screen needs to rebuild the message.
        Intent intent = new Intent(context, Options.class);

        intent.putExtra("title", title);
        // onCreate here shows "text"; a notification without a text of its own shows its message.
        intent.putExtra("text", text != null ? text : message);
        intent.putExtra("code", code);
        intent.putExtra("web", web);

        // The request code follows the code: notifications of one code share a PendingIntent for
        // Options, FLAG_UPDATE_CURRENT gives it the extras of the latest one, and building the quiz
        // notification leaves those of other codes alone. A message without a code gets 0.
        PendingIntent pIntent = PendingIntent.getActivity(context, code == null ? 0 : code.hashCode(), intent, PendingIntent.FLAG_UPDATE_CURRENT);

        try {

            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            // The channel is created on every build from API 26 on; the platform accepts repeated
            // creation of the same channel id. Older versions have no channels, and the builder
            // ignores the id there.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

                NotificationChannel mChannel = new NotificationChannel(context.getResources().getString(R.string.notification_channel_id), "Default Notification", NotificationManager.IMPORTANCE_HIGH);
                mChannel.setDescription("Channel description");
                mChannel.enableLights(true);
                mChannel.setLightColor(Color.RED);
                notificationManager.createNotificationChannel(mChannel);
            }
            // The app name and the title are joined with no separator, so the title must carry its
            // own leading spacing or punctuation.
            NotificationCompat.Builder builder = new NotificationCompat.Builder(context, context.getResources().getString(R.string.notification_channel_id))
                    .setContentTitle(context.getResources().getString(R.string.app_name) + title)
                    .setContentText(message)
                    .setAutoCancel(true)
                    .setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION))
                    .setContentIntent(pIntent);
            // The accent colour is set only from Lollipop on, where the builder colours the small
            // icon.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                builder.setColor(28454);
            builder.setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.drawable.zolo_daily));
            builder.setSmallIcon(R.drawable.logo_notification_silhoutte);
            builder.setAutoCancel(true);

            Log.v(LOG_TAG, "getNotification : Called for Daily Quiz");
            // Any exception while building returns null instead of throwing, so callers must check
            // the result.
            return builder.build();

        }
        catch (NullPointerException e) { Log.w(LOG_TAG, "getNotification : Nullpointer exception " + e); return null;}
        catch (RuntimeException e) { Log.w(LOG_TAG, "getNotification : Caught Runtime exception " + e); return null;}
        catch (Exception e) { Log.w(LOG_TAG, "getNotification :  Caught exception " + e); return null; }
    }
    // ------------------------------------------------------------------------------------------
    public static void postNotificationOnTitleBar(String code, String title, String web, String text, String message,  Context context) {

        // The argument order differs from getQuizNotification: here the context comes last.
        NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        try {
            // Id 0 means each post replaces the previous one. A null from getQuizNotification
            // leads to an exception, which is caught and logged.
            mNotificationManager.notify(0, getQuizNotification(context, code, title, web, text, message));
        } catch (NullPointerException e) {Log.w(LOG_TAG, "Notification not posted 1!");}
          catch (RuntimeException e) { Log.w(LOG_TAG, "Notification not posted 2!");}
          catch (Exception e) { Log.w(LOG_TAG, "Notification not posted 3" + e); }

    }

    // ------------------------------------------------------------------------------------------
    public static void scheduleNotification(Context cx) {

        // This broadcast carries the prebuilt notification under
        // NotificationPublisher.NOTIFICATION. Its own "code" extra is "QUIZ_SELF", while the
        // notification's tap intent keeps code "QUIZ".
        Intent notificationIntent = new Intent(cx, NotificationPublisher.class);

        notificationIntent.putExtra("code", "QUIZ_SELF");

        Notification n = getQuizNotification(cx);
        if (n == null) {
            return;
        }
        notificationIntent.putExtra(NotificationPublisher.NOTIFICATION, n);

        // Request code 0 with no flags. If no notification or PendingIntent can be had, nothing is
        // scheduled.
        PendingIntent pi = PendingIntent.getBroadcast(cx, 0, notificationIntent, 0);
        if (pi == null) {
            return;
        }
        AlarmManager alarmManager = (AlarmManager) cx.getSystemService(Context.ALARM_SERVICE);


        // -- Get current system time
        Date d = Calendar.getInstance().getTime();
        // The current time is formatted as 24-hour HH:mm:ss and split on colons. Only the hour and
        // minute parts are used, so seconds are ignored.
        String sT = new SimpleDateFormat("HH:mm:ss").format(d);

        // -- Get times from string
        String sNOT1 = cx.getResources().getString(R.string.NOT1);
        String sNOT2 = cx.getResources().getString(R.string.NOT2);
        String sNOT3 = cx.getResources().getString(R.string.NOT3);
        String[] saT = sT.split(":");
        String[] saNOT1 = sNOT1.split(":");
        String[] saNOT2 = sNOT2.split(":");
        String[] saNOT3 = sNOT3.split(":");
        int tT;
        // NOT1 to NOT3 are string resources in "HH:mm" form, converted to minutes since midnight;
        // for example "09:00" gives 540. The if-chain below picks the first time still ahead, so
        // the three must be in ascending order.
        int tNOT1 = Integer.valueOf(saNOT1[0]) * 60 + Integer.valueOf(saNOT1[1]);
        int tNOT2 = Integer.valueOf(saNOT2[0]) * 60 + Integer.valueOf(saNOT2[1]);
        int tNOT3 = Integer.valueOf(saNOT3[0]) * 60 + Integer.valueOf(saNOT3[1]);

        // -- Time elapsed
        long timeElapsed=0;


        // Worked example with 09:00, 13:00 and 19:30 (540, 780, 1170). At 14:20, tT is 860, which
        // is past 540 and 780 but below 1170, so the delay is 310 minutes, or 18,600,000 ms. At
        // 22:00, tT is 1320, so the last branch gives (1440 − 1320) + 540 = 660 minutes, reaching
        // 09:00 the next day.
        tT = Integer.valueOf(saT[0])*60 + Integer.valueOf(saT[1]);
        if (tT < tNOT1) {
            // Multiplying by 1000L makes the result long. Differences are at most 1440 minutes, so
            // values stay well in range.
            timeElapsed = (tNOT1 - tT) * 60 * 1000L;
            Log.v(LOG_TAG, "scheduleNotification: Setting for " + sNOT1);
        }
        else if (tT < tNOT2) {
            timeElapsed = (tNOT2 - tT) * 60 * 1000L;
            Log.v(LOG_TAG, "scheduleNotification: Setting for " + sNOT2);
        }
        else if (tT < tNOT3) {
            timeElapsed = (tNOT3 - tT) * 60 * 1000L;
            Log.v(LOG_TAG, "scheduleNotification: Setting for " + sNOT3);
        }
        else if (tT >= tNOT3) {
            // After the last time, the delay is the rest of today plus the minutes up to NOT1
            // tomorrow.
            timeElapsed = ((24*60 - tT) * 60 * 1000L) + tNOT1*60*1000L;
            Log.v(LOG_TAG, "scheduleNotification: Setting for " + sNOT1);
        }

        // Notify every 13 hours
        long msPerH  = 60 * 60 * 1000L;

        // Cancelling first removes any alarm registered with a matching PendingIntent, so calling
        // this again reschedules rather than stacking alarms. RTC_WAKEUP fires on wall-clock time
        // and wakes the device. Because later repeats come 13 hours apart from the first, they
        // move away from the configured times.
        if (alarmManager != null) {
            alarmManager.cancel(pi);
            alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + timeElapsed, 13*msPerH, pi); // Millisec * Second * Minute
        }
    }
}
// ----------------------------------------------------------------------
