package com.norrelix.nco4;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;

/** Test helper: starts screens the way the app does and follows the intents they send. */
class Screens {
    /** A new free user: no premium, no saved files. */
    static void freshFreeUser() {
        // mIsPremium is static, so it is cleared here as well as the files.
        Options.mIsPremium = false;
        File dir = RuntimeEnvironment.getApplication().getFilesDir();
        File[] files = dir.listFiles();
        // listFiles gives null if the folder is missing or cannot be read.
        if (files != null) {
            for (File f : files) {
                // Only plain files and empty folders are removed; delete does nothing to a folder
                // with content.
                f.delete();
            }
        }
    }

    static <T extends Activity> T start(Class<T> screen, Intent intent) {
        // setup() takes the screen through create, start and resume; idling then runs posted work
        // before any assertion.
        T activity = Robolectric.buildActivity(screen, intent).setup().get();
        ShadowLooper.idleMainLooper();
        return activity;
    }

    /** Takes the activity that `from` started last, checks its class and starts it. */
    static <T extends Activity> T follow(Activity from, Class<T> screen) {
        Intent next = nextIntent(from);
        // Fails when the started screen is of another class than expected.
        assertEquals(screen.getName(), next.getComponent().getClassName());
        return start(screen, next);
    }

    static String text(Activity activity, int id) {
        return ((android.widget.TextView) activity.findViewById(id)).getText().toString();
    }

    static android.app.AlertDialog dialog() {
        return (android.app.AlertDialog) org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog();
    }

    /** Presses a dialog button and lets the main looper run its handler. */
    static void press(android.app.AlertDialog dialog, int which) {
        dialog.getButton(which).performClick();
        ShadowLooper.idleMainLooper();
    }

    static Intent nextIntent(Activity from) {
        ShadowLooper.idleMainLooper();
        // Falls back to the application's record when the activity itself started nothing.
        Intent next = shadowOf(from).getNextStartedActivity();
        if (next == null) {
            next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        }
        assertNotNull("no activity was started", next);
        return next;
    }

    static Intent exam(String resource, String title, String mode) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ExamPage.class);
        intent.putExtra("ResourceID", resource);
        // The answer resource is the question resource plus "ans", e.g. questions1 gives
        // questions1ans.
        intent.putExtra("AnswerID", resource + "ans");
        intent.putExtra("Title", title);
        intent.putExtra("Mode", mode);
        return intent;
    }
}
