/*
 * Checks the rules that decide which questions a paper holds and how answers are scored: how key
 * lines are read, what option E on the first question demands, the 200-question cap, scoring of
 * answers restored from RESUMEEXAM and the free-user network check. Papers are written to private
 * files and opened in practice mode, where the chronometer's "Score: right/answered" shows how
 * each answer was graded. Parsing is checked both through ExamPage and through
 * QParse.parseQuestions, which return the same counts.
 */
package com.norrelix.nco4;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The rules exams rest on: answer keys, option E, evaluation and the network check. */
@RunWith(RobolectricTestRunner.class)
public class ExamRulesTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        Screens.freshFreeUser();
    }

    private static String score(ExamPage page) {
        // In practice mode this view holds the running score, not a time.
        return ((TextView) page.findViewById(R.id.chronometer)).getText().toString();
    }

    @Test
    public void answerKeyNeedsAllFourOptionsAndTakesTheLetterAfterItsPrefix() {
        // Q1's "Ans. A" comes before options C and D and is not used, while "Key. (c)" after all
        // four options is, so C scores. Q2's key is a lowercase letter and Q3's is "(b)" followed
        // by text. Q4 has no D and no key and is dropped, which leaves 3 questions.
        String paper = "Q1. First?\nA. one\nB. two\nAns. A\nC. three\nD. four\nKey. (c)\n"
                + "Q2. Second?\nA. red\nB. green\nC. blue\nD. pink\nAns. d\n"
                + "Q3. Third?\nA. whole\nB. half\nC. third\nD. none\nAns. (b) a half\n"
                + "Q4. Unkeyed?\nA. x\nB. y\nC. z\n";
        Utils.savePrivateFile(context, ExamPage.RandomQuizFile, paper);
        ExamPage page = Screens.start(ExamPage.class, Screens.exam(ExamPage.RandomQuizFile, "Keys", "Practice"));
        assertEquals("Q.1/3", ((TextView) page.findViewById(R.id.qCount)).getText().toString());
        page.findViewById(R.id.answerC).performClick();
        assertEquals("Score: 1/1", score(page));
        page.findViewById(R.id.next).performClick();
        page.findViewById(R.id.answerD).performClick();
        assertEquals("Score: 2/2", score(page));
        page.findViewById(R.id.next).performClick();
        page.findViewById(R.id.answerB).performClick();
        assertEquals("Score: 3/3", score(page));

        String q = "A. 1\nB. 2\nC. 3\nD. 4\n";
        // The fourth block is keyed (e) without an option E, so only 3 of the 4 blocks count.
        assertEquals(3, QParse.parseQuestions("Q1. Area?\n" + q + "Ans. (c) area\nQ2. Sides?\n" + q + "Ans. d\nQ3. Days?\n" + q
                + "Ans. B\nQ4. No E?\n" + q + "Ans. (e)\n"));
    }

    @Test
    public void optionEOnTheFirstQuestionIsRequiredOfEveryQuestion() {
        String q = "A. a\nB. b\nC. c\nD. d\n";
        // When question 1 has an option E, a later question without one is dropped, giving 2. When
        // question 1 has none, an extra E on another question does no harm, giving 3.
        String withE = "Q1. one\n" + q + "E. e\nAns. E\nQ2. two\n" + q + "Ans. A\nQ3. three\n" + q + "E. e\nAns. B\n";
        // The activity is only built, not created, which is enough to call its parser.
        assertEquals(2, Robolectric.buildActivity(ExamPage.class).get().parseQuestions(withE));
        String withoutE = "Q1. one\n" + q + "Ans. A\nQ2. two\n" + q + "E. e\nAns. B\nQ3. three\n" + q + "Ans. C\n";
        assertEquals(3, Robolectric.buildActivity(ExamPage.class).get().parseQuestions(withoutE));
        assertEquals(2, QParse.parseQuestions(withE));
        assertEquals(3, QParse.parseQuestions(withoutE));
    }

    @Test
    public void paperBeyondTheQuestionLimitIsCut() {
        StringBuilder paper = new StringBuilder();
        // 202 well-formed questions, of which the page keeps the first 200.
        for (int i = 1; i <= 202; i++) {
            paper.append("Q").append(i).append(". Question ").append(i).append("?\nA. a\nB. b\nC. c\nD. d\nAns. A\n");
        }
        Utils.savePrivateFile(context, ExamPage.RandomQuizFile, paper.toString());
        ExamPage page = Screens.start(ExamPage.class, Screens.exam(ExamPage.RandomQuizFile, "Long", "Practice"));
        assertEquals("Q.1/200", ((TextView) page.findViewById(R.id.qCount)).getText().toString());
    }

    @Test
    public void evaluateCountsOnlyOptionsAsAnsweredAndKeysAsRight() {
        // Answers after the header lines are restored when the page opens. "null" and text
        // matching no option do not count as answered, which leaves CPU, Printer and Mouse. Two of
        // those match their keys, so the score is 2/3.
        Utils.savePrivateFile(context, "RESUMEEXAM", "NCO-Test1\nquestions1\nquestions1ans\n6\n900\n1\n"
                + "MODE_PRACTICE_EXAM\n0\nCPU\nPrinter\nnull\nnot an option\nnull\nMouse\n");
        ExamPage page = Screens.start(ExamPage.class, Screens.exam("questions1", "NCO-Test1", "Practice"));
        assertEquals("Score: 2/3", score(page));
    }

    @Test
    public void freeUserWithoutNetworkGetsTheInternetMessage() {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // No active network and the default network reported inactive.
        shadowOf(cm).setActiveNetworkInfo(null);
        shadowOf(cm).setDefaultNetworkActive(false);

        Intent intent = new Intent(context, ExamList.class);
        // The "Subject" extra gives a list with paper rows without going through the menu.
        intent.putExtra("Subject", "Exam");
        ExamList list = Screens.start(ExamList.class, intent);
        list.findViewById(R.id.ll1).performClick();
        AlertDialog message = Screens.dialog();
        assertEquals(context.getString(R.string.InternetRequired), shadowOf(message).getTitle().toString());
        assertEquals(context.getString(R.string.MSG_ProWorksWithoutNet), shadowOf(message).getMessage().toString());
        // A free user offline gets the message and no exam starts.
        assertNull(shadowOf(list).getNextStartedActivity());

        // A saved exam is not resumed offline either; the menu shows the Pro-resume message
        // instead of the resume prompt.
        Utils.savePrivateFile(context, "RESUMEEXAM", "NCO-Test1\nquestions1\nquestions1ans\n6\n900\n1\nMODE_EXAM\n0\n");
        Screens.start(Options.class, new Intent(context, Options.class));
        message = Screens.dialog();
        assertEquals(context.getString(R.string.MSG_ProResume), shadowOf(message).getMessage().toString());
    }
}
