/*
 * Builds a quiz of random multiple-choice questions drawn from the bundled question files, saves
 * it as a private text file headed by its creation time in seconds, and opens it in ExamPage.
 * showDailyQuiz checks network access for non-premium users. It then asks newQuizNeeded whether
 * the saved quiz is missing or older than six hours, and if so it calls randomGenerator.
 * randomGenerator pulls single questions through extractQuestion and re-parses the growing text
 * with QParse after each one until ten are accepted.
 */
package com.norrelix.nco4;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.widget.Toast;

import java.util.Random;
import java.util.regex.Pattern;

public class RandomQuiz {
    public static final String LOG_TAG = "RandomQuiz";
    public static final int QCOUNT_RAND_NEEDED = 10;
    /**
     * Measured in seconds, matching the seconds timestamps compared in newQuizNeeded.
     */
    public static long ONE_HOUR = 60 * 60;
    static int questionNumber = 0;

    /**
     * Reads the first line of the saved quiz as epoch seconds. Returns 0 when the file is absent,
     * has fewer than three lines, starts with "Q", has a first line shorter than three characters,
     * or is not a number; newQuizNeeded treats 0 as no quiz.
     */
    public static long getLastTimeStamp (Context context) {
        String txtfile = Utils.readPrivateFile(context, "randomquestions.txt");
        if (txtfile == null) {
            return 0;
        }

        String eachLine[] = txtfile.split("\n");
        if (eachLine.length < 3)  {
            return 0;
        }

        Long prev_secs = Long.valueOf(0);
        if (!(eachLine[0].startsWith("Q"))) {
            if (eachLine[0].length() >= 3) {
                try {
                    prev_secs = Long.valueOf(eachLine[0]);
                } catch (NumberFormatException e) {
                    Log.w(LOG_TAG, "RandomQuiz: Probably previous file is NOT of compatibility format ?!");
                    prev_secs = Long.valueOf(0);
                }
            }
        }
        return prev_secs;
    }

    public static boolean randomGenerator (Context context) {

        // The old file is removed first, so if saving fails getLastTimeStamp later reads 0 and a
        // new quiz is requested.
        context.deleteFile("randomquestions.txt");
        boolean ret = false;
        Random generator = new Random();
        int cat = 0;
        int ticks = 0;
        String quiz = "";
        long seconds =  System.currentTimeMillis() / 1000L;  // 1000 milli = 1 sec
        quiz = seconds + "\n";
        // The loop ends on the count QParse accepts rather than on extracted blocks, because a
        // block can still be rejected during parsing; a null extraction just retries with a fresh
        // random pick.
        while (ticks < QCOUNT_RAND_NEEDED ) {
            cat = generator.nextInt(QPConfig.RandPick.length);
            int file = generator.nextInt(QPConfig.RandPick[cat].length);
            Log.v(LOG_TAG, "Picking from [" + cat + "][" + file + "]" + QPConfig.RandPick[cat][file]);
            String extracted = extractQuestion(context, QPConfig.RandPick[cat][file]);
            if (extracted == null) continue;
            quiz += extracted + "\n\n";
            // The whole accumulated text is re-parsed on each pass, which also overwrites QParse's
            // static arrays; the leading timestamp line matches no prefix and is ignored.
            int parsedQues = QParse.parseQuestions(quiz);
            Log.v(LOG_TAG, "parsedQues = " + parsedQues);
            ticks = parsedQues;
        }
        // Now save the final output to a file for future reference :-)
        if (Utils.savePrivateFile(context, "randomquestions.txt", quiz) == false) {
            Log.w(LOG_TAG, "randomGenerator : File creation error");
            ret = false;
        } else {
            Log.i(LOG_TAG, "randomGenerator : File creation success");
            ret = true;
        }

        return ret;
    }

    /**
     * Picks one random question block from a resource file, or returns null so that the caller
     * tries again.
     */
    private static String extractQuestion (Context context, String file) {
        if (file == null) return null;
        Random generator = new Random();
        String out = Utils.readTxtFromResource(context, file);
        if (out == null) return null;
        // Splitting removes the newline and the Q with its digits; for example, "\nQ12. What is"
        // leaves the token ". What is". The text before the first Q line is a candidate token too.
        String[] tokens = Pattern.compile("\\nQ+\\d*").split(out);  //  Eg. Q8 Q9 Q11 QQ100  OR Q1. QQ1.
        // NOTE :  Q+ means one or more Qs, \\d* means ZERO OR MORE numbers
        if (tokens.length <= 0) return null;
        int qno_qs = generator.nextInt(tokens.length);
        // Passage questions and blocks that contain "SD" anywhere are rejected.
        if (tokens[qno_qs].contains("PARA=") || tokens[qno_qs].contains("SD")) return null;

        // exclude if it is not a multiple choice question
        if ( !((tokens[qno_qs].indexOf("A.") >= 0) && (tokens[qno_qs].indexOf("B.") >= 0) &&
                (tokens[qno_qs].indexOf("C.") >= 0) && (tokens[qno_qs].indexOf("D.") >= 0) &&
                (tokens[qno_qs].indexOf("Ans.") >= 0)) ) {
            return null;
        }

        if (tokens[qno_qs].indexOf("E.") >= 0) {

            return null;    // 5 optioned Q is not ready YET
        }

        // questionNumber is static and never reset, so numbers keep rising across quizzes;
        // parseQuestions ignores the number anyway.
        questionNumber++;
        // For example, with questionNumber now 3, ". What is" becomes "Q3. What is".
        return "Q" + questionNumber + tokens[qno_qs];  // Renumber the question
    }

    public static boolean newQuizNeeded(Context context) {
        long prev_sec = getLastTimeStamp(context);
        long cur_sec =   System.currentTimeMillis() / 1000L;
        Log.v(LOG_TAG, "DailyQuiz: Last SEC=" + prev_sec   + "  Curr SEC=" + cur_sec);
        long leftoverTime = cur_sec - prev_sec;   // Find the time difference
        Log.v(LOG_TAG, "DailyQuiz: Diff=" + leftoverTime);
        // For example, a quiz saved at 1000 with the time now 22700 gives a difference of 21700,
        // which exceeds 6 * 3600 = 21600, so a new quiz is made.
        if (prev_sec == 0  || (leftoverTime) > (6 * ONE_HOUR ) ) {   // if no saved file or old saved file
            Log.v(LOG_TAG, "DailyQuiz: New Quiz Needed");
            return true;
        }
        return false;
    }

    public static void showDailyQuiz (final Context context, boolean skipDateCheck) {
        if (!Options.mIsPremium) {
            if (!(Utils.isNetwork(context))) {
                Utils.showMsgInternet(context, Utils.MSG_INTERNET);
                return;
            }
        }
        // A still recent saved quiz is shown again
        boolean quizIsReady = true;
        // skipDateCheck forces a fresh quiz; quizIsReady becomes false only if the file cannot be
        // saved.
        if (skipDateCheck || newQuizNeeded(context)) {
            quizIsReady = randomGenerator (context);
        }
        if (quizIsReady == true) {
            Intent exam = new Intent(context, ExamPage.class);
            String title = context.getResources().getString(R.string.DailyQuiz) + QCOUNT_RAND_NEEDED + " QA";
            exam.putExtra("Title", title); // sending title to ExamPage
            // ExamPage receives the private file's name, and the same name with "ans" appended for
            // answers.
            exam.putExtra("ResourceID", "randomquestions.txt");
            exam.putExtra("AnswerID", "randomquestions.txtans");
            exam.putExtra("Mode", "Practice");
            context.startActivity(exam);
        } else {
            Toast.makeText(context, context.getResources().getString(R.string.QQNotReady), Toast.LENGTH_SHORT).show();
        }

    }

}
