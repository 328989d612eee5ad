/*
 * Drives the app's secondary screens with Robolectric and checks what each one shows and which
 * intents it sends. It covers paging and font size in StudyPage, the Syllabus web page, the
 * ListApps category spinner and store links, menu and results dialogs, and the exam page's bug
 * report, share, theme, speech and image-size controls. chosen unwraps share chooser intents.
 * installApp makes a package visible to the package manager, which changes the promo dialog and
 * the share button. setUp starts each test as a fresh free user with an empty files directory.
 */
package com.norrelix.nco4;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static com.norrelix.nco4.Screens.dialog;
import static com.norrelix.nco4.Screens.text;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.speech.tts.TextToSpeech;
import android.view.View;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

/** Study pages, syllabus, more apps, menu dialogs and the question tools. */
@RunWith(RobolectricTestRunner.class)
public class ToolsTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        Screens.freshFreeUser();
    }

    private Options menu() {
        return Screens.start(Options.class, new Intent(context, Options.class));
    }

    /**
     * Asserts that the intent is a chooser and returns the intent wrapped in EXTRA_INTENT, which
     * carries the real action, text and type.
     */
    private static Intent chosen(Intent chooser) {
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        return chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    }

    /**
     * Registers a PackageInfo holding only a package name with Robolectric's package manager, so
     * the app can find the package. It declares no activities.
     */
    private static void installApp(String packageName) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
    }

    @Test
    public void studyPagesTurnBySeekBarAndButtonsAndChangeFontSize() {
        Options options = menu();
        options.findViewById(R.id.lSyllabus).performClick();
        StudyPage page = Screens.follow(options, StudyPage.class);
        assertEquals("NCO Syllabus", text(page, R.id.examTitle));
        // The syllabus resource has four pages, and the first heading belongs to section 1.
        assertEquals("Page.1/4", text(page, R.id.pageCount));
        assertEquals("Section 1: Logical Reasoning", text(page, R.id.heading));
        page.findViewById(R.id.next).performClick();
        assertEquals("Page.2/4", text(page, R.id.pageCount));
        page.findViewById(R.id.previous).performClick();
        assertEquals("Page.1/4", text(page, R.id.pageCount));

        SeekBar seek = page.findViewById(R.id.sSeekBar);
        // The listener is taken from the shadow so that start and stop of a drag can be called
        // directly, since setProgress alone does not report tracking touches.
        SeekBar.OnSeekBarChangeListener drag = shadowOf(seek).getOnSeekBarChangeListener();
        drag.onStartTrackingTouch(seek);
        seek.setProgress(75);
        drag.onStopTrackingTouch(seek);
        // After a drag that stops at progress 75, the screen must show page 3 of 4 and that page's
        // section heading.
        assertEquals("Page.3/4", text(page, R.id.pageCount));
        assertEquals("Section 3: Achievers Section", text(page, R.id.heading));

        TextView para = page.findViewById(R.id.para);
        float size = para.getTextSize();
        page.findViewById(R.id.fontsize).performClick();
        // getTextSize is in pixels, so each press must add 2 px. The delta absorbs float rounding.
        assertEquals(size + 2, para.getTextSize(), 0.01);

        // A "Real" mode exam has a help button that opens StudyPage with the help pages.
        ExamPage exam = Screens.start(ExamPage.class, Screens.exam("questions1", "NCO-Test1", "Real"));
        exam.findViewById(R.id.bHelp).performClick();
        StudyPage help = Screens.follow(exam, StudyPage.class);
        assertEquals("Info & Help Pages", text(help, R.id.examTitle));

        // An unknown resource name must give the "Pages not found" toast and finish the screen.
        Intent missing = new Intent(context, StudyPage.class);
        missing.putExtra("ResourceID", "no_such_pages");
        missing.putExtra("Title", "Missing");
        StudyPage none = Screens.start(StudyPage.class, missing);
        assertEquals("Pages not found", ShadowToast.getTextOfLatestToast());
        assertTrue(none.isFinishing());
    }

    @Test
    public void syllabusActivityIsRegisteredAndLoadsTheRawPage() throws Exception {
        // getActivityInfo throws NameNotFoundException if Syllabus is not in the manifest, so this
        // call alone checks that it is registered.
        context.getPackageManager().getActivityInfo(new ComponentName(context, Syllabus.class), 0);
        Syllabus syllabus = Screens.start(Syllabus.class, new Intent(context, Syllabus.class));
        assertEquals("file:///android_res/raw/syllabus.html",
                shadowOf((android.webkit.WebView) syllabus.findViewById(R.id.webView)).getLastLoadedUrl());
    }

    @Test
    public void moreAppsSpinnerSwapsTheListAndATapOpensTheStore() {
        Options options = menu();
        options.findViewById(R.id.lMoreApps).performClick();
        ListApps apps = Screens.follow(options, ListApps.class);
        // titles and logos are parallel by spinner position. The titles are static arrays and the
        // logos are fields of the started activity.
        String[][] titles = {ListApps.AppTitle_SCH, ListApps.AppTitle_SCI, ListApps.AppTitle_WORLD, ListApps.AppTitle_EBOOK,
                ListApps.AppTitle_IND, ListApps.AppTitle_EXAMS, ListApps.AppTitle_MLANG, ListApps.AppTitle_TRAVEL};
        Integer[][] logos = {apps.AppLogo_SCH, apps.AppLogo_SCI, apps.AppLogo_WORLD, apps.AppLogo_EBOOK,
                apps.AppLogo_IND, apps.AppLogo_EXAMS, apps.AppLogo_MLANG, apps.AppLogo_TRAVEL};
        Spinner spinner = apps.findViewById(R.id.sCategory);
        ListView list = apps.findViewById(R.id.list);
        assertEquals(8, spinner.getCount());
        // Selection starts at 0, so walking down from 7 changes it on every step and the selection
        // listener runs each time. Selecting 0 first would not change anything.
        for (int position = 7; position >= 0; position--) {
            spinner.setSelection(position);
            // Lets the selection callback and the adapter swap run before the row count is read.
            ShadowLooper.idleMainLooper();
            assertEquals(titles[position].length, list.getAdapter().getCount());
            for (int row = 0; row < titles[position].length; row++) {
                // Passing a null convertView makes the adapter build a new row, so each row is
                // checked on its own.
                View view = list.getAdapter().getView(row, null, list);
                assertEquals(titles[position][row], ((TextView) view.findViewById(R.id.txt)).getText().toString());
                assertEquals((int) logos[position][row], shadowOf(((android.widget.ImageView)
                        view.findViewById(R.id.img)).getDrawable()).getCreatedFromResId());
            }
        }
        // The loop ends on position 0, so the list holds the first category and row 3 must link to
        // AppLink_SCH[3].
        list.performItemClick(null, 3, 3);
        Intent store = Screens.nextIntent(apps);
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=" + ListApps.AppLink_SCH[3], store.getDataString());
    }

    @Test
    public void menuDialogsShowAndSendTheirIntents() {
        Options options = menu();
        // rows, titles and links are parallel. The fourth title starts with a space and is
        // compared exactly.
        int[] rows = {R.id.lPromo1, R.id.lPromo2, R.id.lPromo3, R.id.lPromo4};
        String[] titles = {"Install Science Olympiad", "Install Mathematics Olympiad", "Install English Olympiad",
                " NCERT/CBSE Class 4 app Solutions"};
        String[] links = {"com.norrelix.nso4", "com.norrelix.imo4", "com.norrelix.ieo4", "com.sanaedutech.ncert4"};
        for (int i = 0; i < rows.length; i++) {
            options.findViewById(rows[i]).performClick();
            assertEquals(titles[i], shadowOf(dialog()).getTitle().toString());
            Screens.press(dialog(), AlertDialog.BUTTON_POSITIVE);
            // No promo package is installed yet, so each positive button must open that package's
            // store page.
            assertEquals("market://details?id=" + links[i], Screens.nextIntent(options).getDataString());
        }

        // Once nso4 is installed, the same row shows an "Open" dialog. Its positive button gives
        // the reinstall toast instead of a store intent.
        installApp("com.norrelix.nso4");
        options.findViewById(R.id.lPromo1).performClick();
        assertEquals("Open NSO 4 App", shadowOf(dialog()).getTitle().toString());
        Screens.press(dialog(), AlertDialog.BUTTON_POSITIVE);
        assertEquals("Try reinstalling NSO 4 App", ShadowToast.getTextOfLatestToast());

        // The tell-a-friend row sends ACTION_SEND through a chooser, and its text ends with this
        // app's store id.
        options.findViewById(R.id.lMessage).performClick();
        Screens.press(dialog(), AlertDialog.BUTTON_POSITIVE);
        Intent share = chosen(Screens.nextIntent(options));
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith("details?id=com.norrelix.nco4"));

        options.findViewById(R.id.lRate).performClick();
        Screens.press(dialog(), AlertDialog.BUTTON_POSITIVE);
        assertEquals("market://details?id=com.norrelix.nco4", Screens.nextIntent(options).getDataString());

        // ShowResults takes its totals as string extras, not integers.
        Intent results = new Intent(context, ShowResults.class);
        results.putExtra("Title", "NCO-Test1");
        results.putExtra("Total", "6");
        results.putExtra("Answered", "6");
        results.putExtra("Marks", "6");
        ShowResults shown = Screens.start(ShowResults.class, results);
        shown.findViewById(R.id.bEncourage).performClick();
        assertEquals("Encourage our developer team !", shadowOf(dialog()).getTitle().toString());
        Screens.press(dialog(), AlertDialog.BUTTON_POSITIVE);
        assertEquals("market://details?id=com.norrelix.nco4", Screens.nextIntent(shown).getDataString());
    }

    @Test
    public void bugReportAndShareSendTheQuestion() {
        ExamPage page = Screens.start(ExamPage.class, Screens.exam("questions1", "NCO-Test1", "Real"));
        page.findViewById(R.id.bBug).performClick();
        AlertDialog bug = dialog();
        // Clicks item 5 of the dialog's list, passing 5 as both position and id. The body check
        // below shows that this item is the wrong-answer-key type.
        bug.getListView().performItemClick(null, 5, 5);
        Screens.press(bug, AlertDialog.BUTTON_POSITIVE);
        Intent mail = chosen(Screens.nextIntent(page));
        assertEquals("[Bug] NCO 4 App questions1", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        String body = mail.getStringExtra(Intent.EXTRA_TEXT);
        // The mail body must carry the bug type, the first question's text and its answer.
        assertTrue(body, body.contains("Bug Type = Wrong answer key") && body.contains("called its brain")
                && body.contains("Ans. CPU"));

        page.findViewById(R.id.bShare).performClick();
        // Without the package installed, the share button only toasts and sends nothing.
        assertEquals("WhatsApp not Installed", ShadowToast.getTextOfLatestToast());

        installApp("com.whatsapp");
        page.findViewById(R.id.bShare).performClick();
        Intent text = chosen(Screens.nextIntent(page));
        // Once the package is installed, the text share is addressed to it and starts with the
        // question.
        assertEquals("com.whatsapp", text.getPackage());
        assertTrue(text.getStringExtra(Intent.EXTRA_TEXT).startsWith("Ques. Which part"));

        page.findViewById(R.id.next).performClick();          // question 2 has a picture
        // Question 2 has a picture, which is shared as an image. The storage permission is granted
        // before that share is pressed.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        page.findViewById(R.id.bShare).performClick();
        Intent image = chosen(Screens.nextIntent(page));
        assertEquals("image/jpeg", image.getType());
        // The image goes out as a content URI from the app's provider authority, not as a file
        // path.
        android.net.Uri uri = image.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content", uri.getScheme());
        assertEquals("com.norrelix.nco4.my.package.name.provider", uri.getAuthority());
        // A non-empty temp file under the external files directory shows that the picture was
        // written before it was shared.
        assertTrue(new File(context.getExternalFilesDir(null), "_tempWA/temporary_file.jpg").length() > 0);
    }

    @Test
    public void themeFontSpeechAndImageSizeCycle() {
        ExamPage page = Screens.start(ExamPage.class, Screens.exam("questions1", "NCO-Test1", "Real"));
        // Each theme press moves one step: first Brown with its background drawable, then Clouds.
        page.findViewById(R.id.bTheme).performClick();
        assertEquals("Brown", text(page, R.id.tTheme));
        assertEquals(R.drawable.exambg_brown1, shadowOf(page.findViewById(R.id.main).getBackground()).getCreatedFromResId());
        page.findViewById(R.id.bTheme).performClick();
        assertEquals("Clouds", text(page, R.id.tTheme));

        TextView question = page.findViewById(R.id.question);
        float size = question.getTextSize();
        page.findViewById(R.id.fontsize).performClick();
        assertEquals(size + 2, question.getTextSize(), 0.01);

        // Speech setup is completed by calling the init listener with SUCCESS. The speech button
        // is checked for visibility only after that call.
        shadowOf(page.textToSpeech).getOnInitListener().onInit(TextToSpeech.SUCCESS);
        assertEquals(View.VISIBLE, page.findViewById(R.id.bSpeech).getVisibility());
        page.findViewById(R.id.bSpeech).performClick();
        assertTrue(shadowOf(page.textToSpeech).getLastSpokenText().contains("called its brain"));
        page.findViewById(R.id.bSpeech).performClick();
        // A second press must leave an empty string as the last spoken text.
        assertEquals("", shadowOf(page.textToSpeech).getLastSpokenText());

        page.findViewById(R.id.next).performClick();          // question 2 has a picture
        RelativeLayout holder = page.findViewById(R.id.image_view_holder);
        int width = context.getResources().getDisplayMetrics().widthPixels;
        // The picture starts at 65% of the screen width, and each tap cycles 75, 90, then back to
        // 65. With a 320-pixel screen the widths are 208, 240, 288, 208, using integer division.
        int[] percents = {75, 90, 65};
        assertEquals(65 * width / 100, holder.getChildAt(0).getLayoutParams().width);
        for (int percent : percents) {
            holder.performClick();
            assertEquals(percent * width / 100, holder.getChildAt(0).getLayoutParams().width);
        }
    }
}
