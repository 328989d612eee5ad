/*
 * Drives the exam screens through real clicks under Robolectric: the Options menu opens ExamList,
 * a mode dialog starts ExamPage, and submitting leads to ShowResults, with Review, ReportList and
 * resume-after-pause covered as well. Screens pass state through private files. These are the
 * per-paper answer files (one line per question, "null" when unanswered), the R-prefixed records
 * (answered, marks, total, date) and RESUMEEXAM, and tests both seed and read them back. The
 * helpers turn drawables into the resource ids they were built from, so assertions name R.drawable
 * images. Native graphics mode lets the pie chart render to real pixels.
 */
package com.norrelix.nco4;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static com.norrelix.nco4.Screens.dialog;
import static com.norrelix.nco4.Screens.text;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import org.achartengine.GraphicalView;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

/** The exam list, real and practice exams, results, review, reports and resume. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ExamFlowTest {
    /**
     * The application context, used for strings and for the private files that every screen reads
     * and writes.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        // Each test starts from the state Screens.freshFreeUser sets up, so files and flags
        // written by an earlier test do not change the result.
        Screens.freshFreeUser();
    }

    private static String title(AlertDialog d) {
        return shadowOf(d).getTitle().toString();
    }

    /**
     * Compares images by the resource id the drawable came from rather than by pixels, so a check
     * such as bluedot against right stays exact.
     */
    private static int resId(Drawable d) {
        return shadowOf(d).getCreatedFromResId();
    }

    private static int leftMark(android.app.Activity a, int option) {
        // Compound drawables come in left, top, right, bottom order, so index 0 is the mark the
        // review screen puts beside an option.
        return resId(((RadioButton) a.findViewById(option)).getCompoundDrawables()[0]);
    }

    private static int cell(android.app.Activity a, int question) {
        // Question numbers are 1-based and the llAttended strip is 0-based, so question 3 reads
        // child 2.
        View cell = ((LinearLayout) a.findViewById(R.id.llAttended)).getChildAt(question - 1);
        return resId(cell.getBackground());
    }

    /**
     * Goes through the menu row rather than starting ExamList directly, because a bare intent
     * gives a list with no paper rows (see the last check of the first test).
     */
    private ExamList openExamList() {
        Options options = Screens.start(Options.class, new Intent(context, Options.class));
        options.findViewById(R.id.lQuiz1).performClick();
        return Screens.follow(options, ExamList.class);
    }

    private ExamPage startFirstPaper(String mode) {
        ExamList list = openExamList();
        list.findViewById(R.id.ll1).performClick();
        AlertDialog modes = dialog();
        assertEquals("Choose the quiz mode", title(modes));
        // Any mode other than "Practice" presses the negative button, which is Real.
        Screens.press(modes, mode.equals("Practice") ? AlertDialog.BUTTON_POSITIVE : AlertDialog.BUTTON_NEGATIVE);
        return Screens.follow(list, ExamPage.class);
    }

    @Test
    public void examListMarksPapersAndLocksProForFreeUser() {
        // With an answer file for the second paper only, the three ticks show the three states:
        // not taken (bluedot), finished (right) and locked for free users (circle_pro).
        Utils.savePrivateFile(context, "questions2ans", "CPU\n");
        ExamList list = openExamList();
        assertEquals(R.drawable.bluedot, resId(list.findViewById(R.id.bTick1).getBackground()));
        assertEquals(R.drawable.right, resId(list.findViewById(R.id.bTick2).getBackground()));
        assertEquals(R.drawable.circle_pro, resId(list.findViewById(R.id.bTick3).getBackground()));

        // A locked paper only shows the upgrade dialog; no activity is started.
        list.findViewById(R.id.ll3).performClick();
        assertEquals(context.getString(R.string.UpgradePro), title(dialog()));
        assertNull(shadowOf(list).getNextStartedActivity());

        list.findViewById(R.id.ll1).performClick();
        AlertDialog modes = dialog();
        assertEquals("Choose the quiz mode", title(modes));
        assertEquals("Practice", modes.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
        assertEquals("Real", modes.getButton(AlertDialog.BUTTON_NEGATIVE).getText().toString());

        // Without the extras the menu supplies, the list has no row for the first paper.
        ExamList blank = Screens.start(ExamList.class, new Intent(context, ExamList.class));
        assertNull(blank.findViewById(R.id.ll1));
    }

    @Test
    public void realExamIsTimedAndSubmitWritesFilesAndOpensResults() {
        ExamPage page = startFirstPaper("Real");
        assertEquals("NCO-Test1", text(page, R.id.examTitle));
        assertTrue(text(page, R.id.question).contains("called its brain"));
        assertEquals("CPU", text(page, R.id.answerB));
        // After two seconds the countdown reads 14 minutes and some seconds, and two seconds later
        // it is lower. A plain string comparison works here because both values are zero-padded
        // mm:ss of the same width.
        ShadowLooper.idleMainLooper(2, java.util.concurrent.TimeUnit.SECONDS);
        String clock = text(page, R.id.chronometer);
        assertTrue(clock, clock.matches("14:\\d\\d"));
        ShadowLooper.idleMainLooper(2, java.util.concurrent.TimeUnit.SECONDS);
        assertTrue(text(page, R.id.chronometer).compareTo(clock) < 0);

        // In real mode a cell records only whether a question was answered, not whether the answer
        // was right.
        page.findViewById(R.id.answerB).performClick();          // right
        assertEquals(R.drawable.attended_bg, cell(page, 1));
        page.findViewById(R.id.next).performClick();
        // This answers question 2 while question 3 is still untouched, so its cell stays
        // notattended_bg.
        page.findViewById(R.id.answerA).performClick();          // wrong
        assertEquals(R.drawable.notattended_bg, cell(page, 3));

        page.findViewById(R.id.submit).performClick();
        AlertDialog submit = dialog();
        // Two of the six questions were answered before submitting.
        assertEquals("Questions answered :2/6", shadowOf(submit).getMessage().toString());
        Screens.press(submit, AlertDialog.BUTTON_POSITIVE);

        // The answer file keeps the option text per question, with the literal "null" for
        // questions left blank.
        String[] answers = Utils.readPrivateFile(context, "questions1ans").split("\n");
        assertEquals("CPU", answers[0]);
        assertEquals("Printer", answers[1]);
        assertEquals("null", answers[2]);
        String[] record = Utils.readPrivateFile(context, "Rquestions1ans").split("\n");
        // Record lines: 2 answered, 1 right (only CPU matched its key), 6 questions in total.
        assertEquals("2", record[0]);
        assertEquals("1", record[1]);
        assertEquals("6", record[2]);
        // Submitting closes the exam page, so Back does not return to a finished paper.
        assertTrue(page.isFinishing());

        ShowResults results = Screens.follow(page, ShowResults.class);
        assertEquals("6", text(results, R.id.tR1));
        assertEquals("1", text(results, R.id.tR2));
    }

    @Test
    public void examWithoutAnswerFileReportsTheSaveProblemOnSubmit() {
        Intent intent = Screens.exam("questions1", "NCO-Test1", "Real");
        // Without AnswerID the answers cannot be saved; submit reports this in a toast but still
        // opens the results, with 1 mark for the correct CPU answer.
        intent.removeExtra("AnswerID");
        ExamPage page = Screens.start(ExamPage.class, intent);
        page.findViewById(R.id.answerB).performClick();
        page.findViewById(R.id.submit).performClick();
        Screens.press(dialog(), AlertDialog.BUTTON_POSITIVE);
        assertEquals("Problem saving files!", ShadowToast.getTextOfLatestToast());
        assertEquals("1", Screens.follow(page, ShowResults.class).getIntent().getStringExtra("Marks"));
    }

    @Test
    public void practiceGradesEachAnswerAtOnce() {
        ExamPage page = startFirstPaper("Practice");
        // A wrong choice grades at once. The chosen option gets an "X", the key gets a check mark,
        // the explanation appears and the other options are locked.
        page.findViewById(R.id.answerA).performClick();          // wrong, key is B
        assertTrue(text(page, R.id.answerA).startsWith("X"));
        assertTrue(text(page, R.id.answerB).startsWith("\u2714"));
        assertEquals(View.VISIBLE, page.findViewById(R.id.explanation).getVisibility());
        assertTrue(text(page, R.id.explanation).contains("brain of the computer"));
        assertFalse(page.findViewById(R.id.answerC).isEnabled());
        assertEquals(R.drawable.wrong_bg, cell(page, 1));
        // In practice mode the chronometer shows right/answered instead of time: 0 right out of 1
        // answered.
        assertEquals("Score: 0/1", text(page, R.id.chronometer));

        page.findViewById(R.id.next).performClick();
        page.findViewById(R.id.answerC).performClick();          // right
        assertEquals(R.drawable.right_bg, cell(page, 2));
        assertEquals("Score: 1/2", text(page, R.id.chronometer));
    }

    @Test
    public void resultsShowCountsPercentagesAndPieAndOpenReview() {
        // The answer file is only used by the review screen opened at the end; the counts on the
        // results screen come from the intent extras.
        Utils.savePrivateFile(context, "questions1ans", "CPU\nPrinter\nnull\nnull\nnull\nnull\n");
        Intent intent = new Intent(context, ShowResults.class);
        intent.putExtra("Title", "NCO-Test1");
        intent.putExtra("Total", "20");
        intent.putExtra("Answered", "15");
        intent.putExtra("Marks", "12");
        intent.putExtra("ResourceID", "questions1");
        intent.putExtra("AnswerID", "questions1ans");
        ShowResults results = Screens.start(ShowResults.class, intent);
        assertEquals("NCO-Test1", text(results, R.id.tQuizTitle));
        assertEquals("12", text(results, R.id.tR2));
        // Worked numbers: 12 right of 20 is 60%, 15 answered minus 12 right leaves 3 wrong (15%),
        // and 20 minus 15 leaves 5 unanswered (25%).
        assertEquals("60%", text(results, R.id.tE2));
        assertEquals("3", text(results, R.id.tR3));
        assertEquals("15%", text(results, R.id.tE3));
        assertEquals("5", text(results, R.id.tR4));
        assertEquals("25%", text(results, R.id.tE4));

        View pie = ((ViewGroup) results.findViewById(R.id.pichart)).getChildAt(0);
        assertTrue(pie instanceof GraphicalView);
        // The chart is measured, laid out and drawn by hand at 300 by 300 so its pixels can be
        // read back from a bitmap.
        pie.measure(View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY));
        pie.layout(0, 0, 300, 300);
        Bitmap bitmap = Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888);
        pie.draw(new Canvas(bitmap));
        int red = 0;
        // Samples every fifth pixel each way, 60 by 60 = 3600 points, and counts exact Color.RED
        // matches. More than ten such points means the wrong-answer slice was drawn.
        for (int x = 0; x < 300; x += 5) {
            for (int y = 0; y < 300; y += 5) {
                if (bitmap.getPixel(x, y) == Color.RED) red++;
            }
        }
        assertTrue("wrong-answer slice drawn", red > 10);

        results.findViewById(R.id.bReview).performClick();
        ExamPage review = Screens.follow(results, ExamPage.class);
        // Review opens the same ExamPage with "(Review)" added to the paper title.
        assertEquals("NCO-Test1(Review)", text(review, R.id.examTitle));
    }

    @Test
    public void reviewListsFinishedPapersAndMarksOptions() {
        // Paper 1 has answers saved and paper 2 does not, so the review list shows only the first
        // row.
        Utils.savePrivateFile(context, "questions1ans", "Keyboard\nMonitor\nnull\nnull\nnull\nnull\n");
        Options options = Screens.start(Options.class, new Intent(context, Options.class));
        options.findViewById(R.id.lReview).performClick();
        Review list = Screens.follow(options, Review.class);
        assertEquals(View.VISIBLE, list.findViewById(R.id.lExam1).getVisibility());
        assertEquals("NCO-Test1", text(list, R.id.tExam1));
        assertEquals(View.INVISIBLE, list.findViewById(R.id.lExam2).getVisibility());

        list.findViewById(R.id.lExam1).performClick();
        ExamPage review = Screens.follow(list, ExamPage.class);
        // Review marks each option: the wrong choice (Keyboard) gets wrong, the missed key (CPU)
        // gets halfright and an option neither chosen nor keyed gets empty.
        assertEquals(R.drawable.wrong, leftMark(review, R.id.answerC));      // chose Keyboard
        assertEquals(R.drawable.halfright, leftMark(review, R.id.answerB));  // key CPU missed
        assertEquals(R.drawable.empty, leftMark(review, R.id.answerA));
        review.findViewById(R.id.next).performClick();
        assertEquals(R.drawable.right, leftMark(review, R.id.answerC));      // Monitor
        // Review is read-only, so the submit button is gone.
        assertEquals(View.GONE, review.findViewById(R.id.submit).getVisibility());
    }

    @Test
    public void reportsListFinishedPapersOrSayNoneTaken() {
        ReportList empty = Screens.start(ReportList.class, new Intent(context, ReportList.class));
        ListView rows = empty.findViewById(R.id.listResult);
        // With no record files, the list holds one placeholder row instead of being empty.
        assertEquals(1, rows.getAdapter().getCount());
        View row = rows.getAdapter().getView(0, null, rows);
        assertEquals("No quiz taken yet !", ((TextView) row.findViewById(R.id.tTestName)).getText().toString());

        // Record lines: 6 answered, 5 right, 6 in total, then the date shown as text. 5 of 6 is
        // 83%, which falls in band A.
        Utils.savePrivateFile(context, "Rquestions2ans", "6\n5\n6\n12-Dec-2026 10:00");
        Options options = Screens.start(Options.class, new Intent(context, Options.class));
        options.findViewById(R.id.lReports).performClick();
        ReportList reports = Screens.follow(options, ReportList.class);
        rows = reports.findViewById(R.id.listResult);
        assertEquals(1, rows.getAdapter().getCount());
        row = rows.getAdapter().getView(0, null, rows);
        assertEquals("NCO-Test2", ((TextView) row.findViewById(R.id.tTestName)).getText().toString());
        assertEquals("5", ((TextView) row.findViewById(R.id.tMarks)).getText().toString());
        assertEquals("Attended: 6", ((TextView) row.findViewById(R.id.tAttended)).getText().toString());
        assertEquals("83%", ((TextView) row.findViewById(R.id.tPercentage)).getText().toString());
        assertEquals("A", ((TextView) row.findViewById(R.id.tGrade)).getText().toString());
        assertEquals("12-Dec-2026 10:00", ((TextView) row.findViewById(R.id.tDate)).getText().toString());

        // Called directly for the first row; the review intent names the answer file in its
        // "Review" extra.
        reports.startReportsReview(0);
        Intent review = Screens.nextIntent(reports);
        assertEquals("questions2ans", review.getStringExtra("Review"));
    }

    @Test
    public void gradeBandsAreStrict() {
        // Each mark is out of 100. The results show the bands are strict: 86 is A+ but 85 is A, 61
        // is B, 51 is C and 50 gets NA.
        String[] marks = {"86", "85", "61", "51", "50"};
        String[] grades = {"A+", "A", "B", "C", "NA"};
        for (int i = 0; i < marks.length; i++) {
            Utils.savePrivateFile(context, "R" + QPConfig.resQP[i] + "ans", "100\n" + marks[i] + "\n100\nday");
        }
        ReportList reports = Screens.start(ReportList.class, new Intent(context, ReportList.class));
        ListView rows = reports.findViewById(R.id.listResult);
        for (int i = 0; i < grades.length; i++) {
            // Rows are read in the order of QPConfig.resQP, the same order used to write the
            // records.
            View row = rows.getAdapter().getView(i, null, rows);
            assertEquals(marks[i], grades[i], ((TextView) row.findViewById(R.id.tGrade)).getText().toString());
        }
    }

    @Test
    public void pausedExamCanBeResumedOrCancelledFromTheMenu() {
        ActivityController<ExamPage> controller =
                Robolectric.buildActivity(ExamPage.class, Screens.exam("questions1", "NCO-Test1", "Real")).setup();
        ExamPage page = controller.get();
        page.findViewById(R.id.answerB).performClick();
        page.findViewById(R.id.next).performClick();
        page.findViewById(R.id.next).performClick();
        // After answering question 1 and moving to question 3, pausing writes RESUMEEXAM, which
        // starts with title, paper, answer file and question count.
        controller.pause();
        String saved = Utils.readPrivateFile(context, "RESUMEEXAM");
        assertTrue(saved.startsWith("NCO-Test1\nquestions1\nquestions1ans\n6\n"));
        // The eighth line holds elapsed milliseconds, which stay under a minute here, rather than
        // the time left on the clock.
        long usedMillis = Long.parseLong(saved.split("\n")[7]);
        assertTrue("time spent, not the clock: " + usedMillis, usedMillis >= 0 && usedMillis < 60000);

        Options options = Screens.start(Options.class, new Intent(context, Options.class));
        // Opening the menu while RESUMEEXAM exists asks whether to resume.
        AlertDialog resume = dialog();
        assertEquals("Resume your previous Quiz/Exam ?", title(resume));
        Screens.press(resume, AlertDialog.BUTTON_POSITIVE);
        ExamPage resumed = Screens.follow(options, ExamPage.class);
        // The resumed page returns to question 3 and keeps question 1's cell and its checked
        // option.
        assertEquals("Q.3/6", text(resumed, R.id.qCount));
        assertEquals(R.drawable.attended_bg, cell(resumed, 1));
        resumed.findViewById(R.id.previous).performClick();
        resumed.findViewById(R.id.previous).performClick();
        assertTrue(((RadioButton) resumed.findViewById(R.id.answerB)).isChecked());
        resumed.findViewById(R.id.submit).performClick();
        Screens.press(dialog(), AlertDialog.BUTTON_POSITIVE);
        String[] record = Utils.readPrivateFile(context, "Rquestions1ans").split("\n");
        // Only question 1 was answered, and correctly, so the record shows 1 answered and 1 right.
        assertEquals("1", record[0]);
        assertEquals("1", record[1]);

        // The saved state is written back so the prompt appears again; declining it deletes
        // RESUMEEXAM.
        Utils.savePrivateFile(context, "RESUMEEXAM", saved);
        Screens.start(Options.class, new Intent(context, Options.class));
        Screens.press(dialog(), AlertDialog.BUTTON_NEGATIVE);
        assertFalse(new File(context.getFilesDir(), "RESUMEEXAM").exists());
    }
}
