/*
 * Checks that every question paper and study resource packaged with the app loads and counts the
 * same way in each place. questionLines gives an independent count of a paper's questions from its
 * raw text, and the first test compares it with QParse and with the exam screen's "Q.1/n" counter.
 * The daily-quiz test runs RandomQuiz.randomGenerator and parses the file it saves. The last test
 * opens study resources and turns one page. setUp resets the shared static premium flag and the
 * files directory before each test, so no saved quiz or premium file carries over.
 */
package com.norrelix.nco4;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The papers and study pages in res/raw, read through the app's own parsers. */
@RunWith(RobolectricTestRunner.class)
public class PaperContentTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        // Sets Options.mIsPremium to false and deletes every file in the app's files directory, so
        // a quiz or premium file written by another test cannot change this one.
        Screens.freshFreeUser();
    }

    private int questionLines(String resource) {
        int count = 0;
        for (String line : Utils.readTxtFromResource(context, resource).split("\n")) {
            // matches() must fit the whole line, so "Q12. Which..." counts but " Q12." with a
            // leading space or "Q.12" does not. The later equality with QParse only holds if every
            // question starts this way.
            if (line.matches("Q\\d+\\..*")) count++;
        }
        return count;
    }

    @Test
    public void everyPaperOpensWithAllItsQuestions() {
        // The two arrays run in parallel with titles: set 0 is the full papers and set 1 the
        // chapter papers, and titles[set][i] names papers[set][i].
        String[][] papers = {QPConfig.resQP, QPConfig.resQP_CHAP};
        String[][] titles = {QPConfig.QTitle, QPConfig.QTitle_CHAP};
        for (int set = 0; set < 2; set++) {
            for (int i = 0; i < papers[set].length; i++) {
                String paper = papers[set][i];
                int expected = questionLines(paper);
                // A floor of 3 stops the test passing as 0 == 0 when a resource reads back empty
                // or its questions use another prefix.
                assertTrue(paper, expected >= 3);
                assertEquals(paper, expected, QParse.parseQuestions(Utils.readTxtFromResource(context, paper)));
                ExamPage page = Screens.start(ExamPage.class, Screens.exam(paper, titles[set][i], "Practice"));
                // The screen opens on the first question, so a paper with 20 question lines must
                // show "Q.1/20".
                assertEquals(paper, "Q.1/" + expected, ((TextView) page.findViewById(R.id.qCount)).getText().toString());
            }
        }
    }

    @Test
    public void dailyQuizBuildsTenQuestionsFromThePapers() {
        assertTrue(RandomQuiz.randomGenerator(context));
        String quiz = Utils.readPrivateFile(context, "randomquestions.txt");
        // The first line of the saved quiz must parse as a positive long; text that is not a
        // number makes parseLong throw and fail the test.
        assertTrue(Long.parseLong(quiz.split("\n")[0]) > 0);
        // The whole file, first line included, goes to the parser, which must find exactly
        // QCOUNT_RAND_NEEDED questions.
        assertEquals(RandomQuiz.QCOUNT_RAND_NEEDED, QParse.parseQuestions(quiz));
    }

    @Test
    public void studyResourcesPageThrough() {
        String[] resources = {"ebook_syllabus", "help_page"};
        for (String resource : resources) {
            Intent intent = new Intent(context, StudyPage.class);
            intent.putExtra("ResourceID", resource);
            intent.putExtra("Title", resource);
            StudyPage page = Screens.start(StudyPage.class, intent);
            TextView count = page.findViewById(R.id.pageCount);
            // Drops the 7-character "Page.1/" prefix, so "Page.1/4" leaves "4". If the screen does
            // not open on page 1 in this format, parseInt fails below.
            String total = count.getText().toString().substring("Page.1/".length());
            assertTrue(resource, Integer.parseInt(total) >= 3);
            // One press of next must move to page 2 and leave the total unchanged.
            page.findViewById(R.id.next).performClick();
            assertEquals("Page.2/" + total, count.getText().toString());
            assertTrue(((TextView) page.findViewById(R.id.para)).getText().length() > 0);
        }
    }
}
