/*
 * Covers the daily quiz and the ways it is offered. These are the menu's daily row, the repeating
 * alarm and its NotificationPublisher, the boot receiver that sets the alarm again and Firebase
 * push messages. Tapping a notification is simulated by sending its saved intent to Options, which
 * passes it on to the Notifications screen. Each code on that screen (QUIZ, REPORT, PAY, WEB, APP)
 * sets the button label and the screen it opens. The alarm and notification managers are the
 * shadowed system services, so scheduled alarms and posted notifications can be counted.
 */
package com.norrelix.nco4;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static com.norrelix.nco4.Screens.text;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.widget.Button;
import android.widget.ImageView;

import com.google.firebase.messaging.RemoteMessage;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** The daily quiz, notification screen, daily alarm and push messages. */
@RunWith(RobolectricTestRunner.class)
public class NotificationsTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private AlarmManager alarms;
    private NotificationManager notifications;

    @Before
    public void setUp() {
        Screens.freshFreeUser();
        alarms = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        notifications = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    private ShadowAlarmManager.ScheduledAlarm onlyAlarm() {
        // Exactly one alarm must be scheduled, so setting the alarm again replaces it instead of
        // adding a second one.
        List<ShadowAlarmManager.ScheduledAlarm> scheduled = shadowOf(alarms).getScheduledAlarms();
        assertEquals(1, scheduled.size());
        return scheduled.get(0);
    }

    private Notification posted() {
        // Exactly one notification must be posted, so a second push replaces the first.
        List<Notification> all = shadowOf(notifications).getAllNotifications();
        assertEquals(1, all.size());
        return all.get(0);
    }

    /** Taps the notification: its intent opens Options, which forwards it to Notifications. */
    private Notifications tap(Notification notification) {
        // The saved intent inside the notification's PendingIntent is what Android would send when
        // the user taps it.
        Intent intent = shadowOf(notification.contentIntent).getSavedIntent();
        Options options = Screens.start(Options.class, intent);
        return Screens.follow(options, Notifications.class);
    }

    @Test
    public void dailyQuizIsBuiltOpenedInPracticeAndReusedWithinSixHours() {
        Options options = Screens.start(Options.class, new Intent(context, Options.class));
        options.findViewById(R.id.lDaily).performClick();
        // The daily row writes a 10-question paper to randomquestions.txt and opens it in practice
        // mode, so the score starts at 0/0.
        String quiz = Utils.readPrivateFile(context, "randomquestions.txt");
        assertEquals(10, QParse.parseQuestions(quiz));
        ExamPage page = Screens.follow(options, ExamPage.class);
        assertEquals("Daily Quiz 10 QA", text(page, R.id.examTitle));
        assertEquals("Q.1/10", text(page, R.id.qCount));
        assertEquals("Score: 0/0", text(page, R.id.chronometer));

        Options again = Screens.start(Options.class, new Intent(context, Options.class));
        ImageView daily = again.findViewById(R.id.bDaily);
        // Once today's quiz exists the icon changes from logo_parnew to logo_par, and opening it
        // again right away reuses the same file.
        assertEquals(R.drawable.logo_par, shadowOf(daily.getBackground()).getCreatedFromResId());
        again.findViewById(R.id.lDaily).performClick();
        assertEquals(quiz, Utils.readPrivateFile(context, "randomquestions.txt"));
    }

    @Test
    public void alarmIsSetForNextSlotAndPostsTheDailyQuiz() {
        Screens.start(Options.class, new Intent(context, Options.class));
        ShadowAlarmManager.ScheduledAlarm alarm = onlyAlarm();
        // The alarm repeats every 13 hours.
        assertEquals(13 * 60 * 60 * 1000L, alarm.getIntervalMs());
        Calendar now = Calendar.getInstance();
        int minute = now.get(Calendar.HOUR_OF_DAY) * 60 + now.get(Calendar.MINUTE);
        // The next slot is the first of 8:00, 13:00 and 18:30 still ahead today, otherwise 8:00
        // tomorrow. For example, at 14:00 (minute 840) the slot is 18:30 (minute 1110), a delay of
        // 270 minutes, checked to within 2 minutes.
        int next = 24 * 60 + 8 * 60;
        for (int slot : new int[]{8 * 60, 13 * 60, 18 * 60 + 30}) {
            if (slot > minute) { next = slot; break; }
        }
        long delay = alarm.getTriggerAtMs() - System.currentTimeMillis();
        assertTrue("delay " + delay, Math.abs(delay - (next - minute) * 60000L) < 2 * 60000L);

        Intent fired = shadowOf(alarm.operation).getSavedIntent();
        assertEquals(NotificationPublisher.class.getName(), fired.getComponent().getClassName());
        // The alarm is cancelled first so the following single-alarm check proves the publisher
        // scheduled the next one itself.
        alarms.cancel(alarm.operation);
        new NotificationPublisher().onReceive(context, fired);
        Notification notification = posted();
        assertTrue(notification.extras.getString(Notification.EXTRA_TITLE).contains("Daily Quiz"));
        assertEquals(context.getString(R.string.Try10QA), notification.extras.getString(Notification.EXTRA_TEXT));
        onlyAlarm();

        Notifications screen = tap(notification);
        assertEquals(context.getString(R.string.Try10QA), text(screen, R.id.tText));
        assertEquals(context.getString(R.string.QuickQuiz), text(screen, R.id.bDummy));

        alarms.cancel(alarm.operation);
        // After a reboot the receiver sets the daily alarm again.
        new BootReceiver().onReceive(context, new Intent(Intent.ACTION_BOOT_COMPLETED));
        onlyAlarm();
    }

    @Test
    public void pushMessagePostsItsNotificationAndLeadsToItsAction() {
        Map<String, String> data = new HashMap<String, String>();
        data.put("code", "REPORT");
        data.put("text", "Your weekly scores are in");
        Robolectric.setupService(FBaseMessagingService.class)
                .onMessageReceived(new RemoteMessage("Reports ready", "See how you did", data));
        Notification notification = posted();
        assertTrue(notification.extras.getString(Notification.EXTRA_TITLE).contains("Reports ready"));
        assertEquals("See how you did", notification.extras.getString(Notification.EXTRA_TEXT));
        // Options is opened before the tap, so the forwarding works even when the app is already
        // running.
        Screens.start(Options.class, new Intent(context, Options.class));   // app opened before the tap

        Notifications screen = tap(notification);
        // The screen takes its title from the notification and its text from the data "text"
        // entry, and REPORT labels the button "View Reports".
        assertEquals("Reports ready", text(screen, R.id.tTitle));
        assertEquals("Your weekly scores are in", text(screen, R.id.tText));
        assertEquals("View Reports", text(screen, R.id.bDummy));
        screen.findViewById(R.id.bDummy).performClick();
        Screens.follow(screen, ReportList.class);

        // With no title or body, the notification falls back to the app name and the data "text"
        // entry.
        Robolectric.setupService(FBaseMessagingService.class).onMessageReceived(new RemoteMessage(null, null, data));
        notification = posted();
        assertEquals(context.getString(R.string.app_name), notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Your weekly scores are in", notification.extras.getString(Notification.EXTRA_TEXT));
    }

    private Notifications screen(String code, String web) {
        // The code doubles as the title; "web" carries the URL for WEB or the package name for
        // APP.
        Intent intent = new Intent(context, Notifications.class);
        intent.putExtra("code", code);
        intent.putExtra("title", code);
        intent.putExtra("web", web);
        return Screens.start(Notifications.class, intent);
    }

    @Test
    public void notificationScreenSetsButtonAndActionForEachCode() {
        Notifications pay = screen("PAY", null);
        assertEquals(context.getString(R.string.UpgradePro), text(pay, R.id.bDummy));
        pay.findViewById(R.id.bDummy).performClick();
        // PAY leads to the upgrade screen.
        Screens.follow(pay, Billing.class);

        Notifications web = screen("WEB", "https://example.org/nco");
        assertEquals(context.getString(R.string.LW), text(web, R.id.bDummy));
        web.findViewById(R.id.bDummy).performClick();
        Intent view = Screens.nextIntent(web);
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("https://example.org/nco", view.getDataString());

        Notifications app = screen("APP", "com.norrelix.nso4");
        assertTrue(text(app, R.id.bDummy).startsWith(context.getString(R.string.Install)));
        app.findViewById(R.id.bDummy).performClick();
        // APP opens the store details page for the given package.
        assertTrue(Screens.nextIntent(app).getDataString().endsWith("details?id=com.norrelix.nso4"));

        Notifications quiz = screen("QUIZ", null);
        Button start = quiz.findViewById(R.id.bDummy);
        assertEquals(context.getString(R.string.QuickQuiz), start.getText().toString());
        start.performClick();
        // QUIZ builds a fresh daily paper, opens it and closes the notification screen.
        assertTrue(quiz.isFinishing());
        ExamPage page = Screens.follow(quiz, ExamPage.class);
        assertNotNull(page.findViewById(R.id.qCount));
        assertNotEquals("", Utils.readPrivateFile(context, "randomquestions.txt"));
    }
}
