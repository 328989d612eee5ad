/*
 * Runs one multiple-choice question paper as an Android screen, in one of three ways chosen from
 * the launch extras: a timed exam, a practice run that reveals each answer as soon as it is
 * picked, or browsing a saved answer file with right and wrong marks. onCreate reads the paper
 * text and parseQuestions fills parallel 1-based arrays for question, options, key, explanation,
 * images, category and passage; the chosen options are kept in answer_answered as option text. The
 * Previous and Next buttons and the numbered strip all go through updateQuestionPage, and in the
 * browsing modes reviewAnswer adds the marks on top. onPause writes the exam state to the private
 * RESUMEEXAM file and onResume reads it back and restarts the countdown from the seconds that were
 * left. processSubmitClick writes the answer file and a score file, then opens the results screen.
 */
package com.norrelix.nco4;

import android.Manifest;
import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.speech.tts.TextToSpeech;
import android.telephony.TelephonyManager;
import android.text.Html;
import android.text.Spanned;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;
import com.google.android.play.core.tasks.OnCompleteListener;
import com.google.android.play.core.tasks.Task;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.text.DateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * Every handler in the class shares the instance fields below. All per-question arrays are indexed
 * from 1 with slot 0 unused, and qCurrent is the number of the question on screen.
 */
public class ExamPage extends Activity {

    /**
     * Compared against the ResourceID extra. On a match the paper is read from private storage
     * rather than from resources, randomQuiz is set, and the resume file is neither saved nor
     * restored.
     */
    public static final String RandomQuizFile = "randomquestions.txt";
    public String LOG_TAG = "ExamPage";
    /**
     * 201, so question numbers 1..200 fit. parseQuestions stops adding questions once its counter
     * reaches this value. rollerBall has exactly this many slots, and the text arrays have one
     * more.
     */
    public int MAX_ALLOWED_Q = 200 + 1;
    private String LOG_QUES_PARSE  = "QuestionPaper";
    /**
     * ReceivedName is the paper's resource or file name. AnswerFileName names the private file
     * that a submit writes and that the Review extra reads back; the score file uses the same name
     * with "R" in front. runtext holds whichever text was read last.
     */
    private String Title, eClass, ReceivedName, AnswerFileName, runtext, qFolderPath;
    private Button bPrevious, bNext;
    private ImageButton bSubmit, bFontSize, bSpeech, bBug, bReport, bHelp, bFav, bShare, bTheme;
    private TextView tTitle, tQuestion, tCategory, tExplanation, tExplanation2, tPara, tQCount, timer,
                     tSubmit, tFont, tBug, tReport, tHelp, tVoice, tTheme, tShare;
    private TextView[] rollerBall = new TextView[MAX_ALLOWED_Q];
    private HorizontalScrollView hrScroll;
    /**
     * qTotal is the number of accepted questions returned by parseQuestions. qAnswered counts
     * answers equal to one of the options and is set by evaluate().
     */
    private int qCurrent, qTotal, qAnswered;
    /**
     * Set when the user leaves on purpose, so that the onPause that follows writes no resume data.
     * onResume clears it again.
     */
    private boolean backPressed = false;
    /**
     * Step counter for the font button, cycling through 0..4. It starts at 1, so the first click
     * enlarges the text.
     */
    private int fontSize = 1;

    // image size 0.. 1.. 2... increasing in size
    private int imageSize = 0;
    private RelativeLayout bMain;
    /**
     * Side length in dp of one numbered box in the strip. It sizes the boxes and is also the step
     * used when scrolling the strip to the current question.
     */
    private final int HOR_SCROLL_BAR_WIDTH = 35;
    private RadioButton rbA, rbB, rbC, rbD, rbE;
    private RadioGroup radioGroup;
    private Spinner sLang;
    /**
     * A "** SPEECH=OFF" header clears bSpeechNeeded while the paper is parsed, which happens
     * before onCreate sets up the voice button. bSpeechEnabled is the user's on/off toggle and
     * starts off.
     */
    private boolean bSpeechEnabled = false, bSpeechNeeded = true;
    /**
     * Exam length in minutes. It starts at 15, a TIME_IN_MINUTES header can set it, and the
     * question-count thresholds in onCreate can then replace it. remainingSeconds starts as this
     * value times 60.
     */
    private int duration = 15;//mins
    /**
     * One slot per question number in each of these arrays, filled by parseQuestions. A slot stays
     * null when the paper has no such line for that question.
     */
    private String[]para = new String [MAX_ALLOWED_Q + 1];
    private String[]explanation = new String [MAX_ALLOWED_Q + 1];
    private String[]explanation2 = new String [MAX_ALLOWED_Q + 1];
    private String[]questions = new String [MAX_ALLOWED_Q + 1];
    private String[] category = new String [MAX_ALLOWED_Q + 1];
    private String[]mediapath = new String [MAX_ALLOWED_Q + 1];
    private String[]mediaExppath = new String [MAX_ALLOWED_Q + 1];
    private String[]answerA = new String [MAX_ALLOWED_Q + 1];
    private String[]answerB = new String [MAX_ALLOWED_Q + 1];
    private String[]answerC = new String [MAX_ALLOWED_Q + 1];
    private String[]answerD = new String [MAX_ALLOWED_Q + 1];
    private String[]answerE = new String [MAX_ALLOWED_Q + 1];
    /**
     * Set only by an E line under question 1. It decides whether option E is shown, spoken and
     * shared, and whether a question needs an E option to be accepted.
     */
    private boolean foundOptionE = false;
    /**
     * Holds the full text of the correct option, not its letter. Because of this, every
     * correctness check compares option texts.
     */
    private String[]answer_actual = new String [MAX_ALLOWED_Q + 1];
    /**
     * Holds the text of the chosen option, or null when the question was never answered. Text
     * rebuilt from a saved file holds the literal "null" for unanswered questions, which is why
     * several checks test for that string.
     */
    private String[]answer_answered = new String [MAX_ALLOWED_Q + 1];
    private RelativeLayout imgHolder, expHolder;
    private LinearLayout llAttended, lAdv;
    public  String bugPath = "";
    public String bugFile  = bugPath + File.separator + "BugFile.txt";
    private String bugString = "";
    private String bugType[] = {"", "", "", "", "", ""};
    private ImageView iBar, iBarTitle;
    /**
     * Both flags can be changed by "** ..." header lines in the paper. after_exam_show_results
     * decides whether a submit goes on to the results screen or just closes.
     */
    public boolean after_exam_show_results = true, after_exam_review_answers = false;
    /**
     * MODE_EXAM is the only mode that accepts answers and saves resume data. MODE_EXAM_SUBMITTED
     * is set after a confirmed submit, and the two review modes disable the options and show
     * marks.
     */
    public int MODE_EXAM = 1, MODE_EXAM_SUBMITTED = 2, MODE_REVIEW_WRONG = 3, MODE_REVIEW_ALL = 4;
    private int mode = MODE_EXAM;
    private boolean practiceQuiz = false, randomQuiz = false;
    /**
     * displayWidth and displayHeight are read once in onCreate and are the basis for the image
     * sizes in setImage. resultsMarks is the count of right answers from the latest evaluate().
     */
    public int displayWidth=0, displayHeight=0, resultsMarks=0;
    /**
     * remainingSeconds is refreshed on every timer tick and saved by saveExamInfo, so a resumed
     * exam continues from it. currentTheme indexes the six background choices (0..5).
     */
    private int remainingSeconds=0, currentTheme=0;
    /**
     * Non-null only while a countdown is running. It is cancelled and cleared in
     * stopCountDownTimer and when a submit is confirmed.
     */
    private CountDownTimer cdTimer;
    TextToSpeech textToSpeech;
    /**
     * Guards processSubmitClick against being entered again while it is building the confirmation
     * dialog.
     */
    boolean submitOngoing = false;

    // Banner ad
    AdView adView = null;
    AdRequest adRequest;

    private int FAV_MAX_ALLOWED = 200;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // The remaining setup depends on the extras of the launching intent. Without extras,
        // onCreate returns before any layout or views are set up.
        Bundle extras = getIntent().getExtras();

        // Resolved before the extras check so the path exists whatever happens next. It is a
        // folder under the app's external files directory.
        bugPath = getBugFilePath(getApplicationContext());

        if (extras == null) {
            return;
        }

        // Only the exact value "Practice" turns on practice mode. Any other value, or a missing
        // one, leaves a normal exam.
        String s = extras.getString("Mode");
        if(s != null) {
            if(Utils.stringCompare(s, "Practice")) {
                practiceQuiz = true;
            }
        }

        // Labels for the single-choice list in bugReport. The index a user picks there selects the
        // label copied into the report text.
        bugType[0] = getResources().getString(R.string.BugType_TypoQ);
        bugType[1] = getResources().getString(R.string.BugType_TypoA);
        bugType[2] = getResources().getString(R.string.BugType_Incomplete);
        bugType[3] = getResources().getString(R.string.BugType_Image);
        bugType[4] = getResources().getString(R.string.BugType_QuesNotClear);
        bugType[5] = getResources().getString(R.string.BugType_WrongAns);

        // The paper name. If it is missing, qTotal stays 0 and the check below ends the activity.
        ReceivedName = extras.getString("ResourceID");
        if (ReceivedName == null) {
        } else {
            Title = extras.getString("Title");
            // The random quiz lives in the app's private storage; every other paper name refers to
            // a text resource. The file name as passed is what decides which reader is used.
            if (Utils.stringCompare(ReceivedName, RandomQuizFile)) {
                // Read from Android private folder
                runtext = Utils.readPrivateFile(getApplicationContext(), ReceivedName);
                randomQuiz = true;
            } else {
                // Read from Android resource
                runtext = Utils.readTxtFromResource(getApplicationContext(), ReceivedName);
            }
            // Parsing runs before any view exists. That ordering lets header lines such as
            // SPEECH=OFF and TIME_IN_MINUTES affect the setup that follows.
            qTotal = parseQuestions(runtext);
            Log.i(LOG_TAG, "Google Play: Questionnaire loaded qTotal = " + qTotal);
            AnswerFileName = extras.getString("AnswerID");

            // With no AnswerID there is no exam to write. A non-empty Review extra then names a
            // saved answer file, and the page opens in MODE_REVIEW_ALL with those answers loaded.
            if (AnswerFileName == null) {
                AnswerFileName = extras.getString("Review");
                if  ((AnswerFileName != null) && (!AnswerFileName.isEmpty())) {

                    Log.v(LOG_TAG, "Review mode: We have to just show the answers");
                    mode = MODE_REVIEW_ALL;

                    // read the answers from file and do the rest of the things
                    runtext = Utils.readPrivateFile(getApplicationContext(), AnswerFileName);
                    // Fills answer_answered before addRollerBalls and reviewAnswer run below, so
                    // the strip colours and the marks reflect the saved answers.
                    parseAnswers(runtext);
                }

            } else {

                // These thresholds run after parsing, so they replace a TIME_IN_MINUTES value
                // whenever qTotal is above 24. For example, 120 questions give 120 minutes, 50
                // give 60, 30 give 30, and 20 keep the header value or the default 15.
                if (qTotal > 100) {
                    duration = 120; //mins
                } else if (qTotal > 80) {
                    duration = 90;
                } else if (qTotal >= 35) {
                    duration = 60;
                } else if (qTotal > 34) {
                    duration = 40;
                } else if (qTotal > 24) {
                    duration = 30;
                }
            }
        }

        // A paper with no accepted question, or a launch without a Title extra, ends the activity
        // with a toast before any layout is inflated.
        if ((qTotal == 0) || (Title == null)) {
            Toast.makeText(getApplicationContext(), "Question paper invalid !", Toast.LENGTH_SHORT).show();
            Log.w(LOG_TAG, "onCreate: Parsing failed, no questions found - Exit " + qTotal);
            finish();
            return;
        }

        if(Title.isEmpty()) {
            Toast.makeText(getApplicationContext(), "Question paper title not available !", Toast.LENGTH_SHORT).show();
            Log.w(LOG_TAG, "onCreate: Parsing failed, no questions found - Exit");
            finish();
            return;
        }

        // The layout is inflated only after the paper is valid. Every findViewById below depends
        // on it.
        setContentView(R.layout.exam_page);

        bMain = (RelativeLayout) findViewById(R.id.main);
        bPrevious = (Button) findViewById(R.id.previous);
        bNext = (Button) findViewById(R.id.next);
        bSubmit = (ImageButton) findViewById(R.id.submit);
        bFontSize = (ImageButton) findViewById(R.id.fontsize);
        bBug = (ImageButton) findViewById(R.id.bBug);
        bReport = (ImageButton) findViewById(R.id.bReport);
        bShare = (ImageButton) findViewById(R.id.bShare);
        bTheme = (ImageButton) findViewById(R.id.bTheme);
        bHelp = (ImageButton) findViewById(R.id.bHelp);
        bFav = (ImageButton) findViewById(R.id.bFav);

        tHelp = (TextView) findViewById(R.id.tHelp);
        tTheme = (TextView) findViewById(R.id.tTheme);
        tVoice = (TextView) findViewById(R.id.tSpeech);
        tShare = (TextView) findViewById(R.id.tShare);
        tBug = (TextView) findViewById(R.id.tBug);
        tFont = (TextView) findViewById(R.id.tFontsize);
        tSubmit = (TextView) findViewById(R.id.tSubmit);
        tReport = (TextView) findViewById(R.id.tReport);

        iBar = (ImageView) findViewById(R.id.bar);
        iBarTitle = (ImageView) findViewById(R.id.barTitle);
        tTitle = (TextView) findViewById(R.id.examTitle);
        tQuestion = (TextView) findViewById(R.id.question);
        tCategory = (TextView) findViewById(R.id.question_category);
        tExplanation = (TextView) findViewById(R.id.explanation);
        tExplanation2 = (TextView) findViewById(R.id.explanation2);
        tPara = (TextView) findViewById(R.id.para);
        tQCount = (TextView) findViewById(R.id.qCount);
        timer = (TextView) findViewById(R.id.chronometer);
        llAttended = (LinearLayout) findViewById(R.id.llAttended);
        hrScroll = (HorizontalScrollView) findViewById(R.id.attended);
        imgHolder = (RelativeLayout) findViewById(R.id.image_view_holder);
        expHolder = (RelativeLayout) findViewById(R.id.image_exp_holder);
        radioGroup = (RadioGroup) findViewById(R.id.radio_group);

        // Builds one numbered box per question. It must run after parsing, because qTotal sets the
        // count, and after parseAnswers, because in the review modes each box is coloured from
        // answer_answered.
        addRollerBalls();

        // The favourites button is always hidden, and its click handler below does nothing.
        bFav.setVisibility(View.GONE);

        bSpeech = (ImageButton) findViewById(R.id.bSpeech);
        // When a header switched speech off, the button and its label take no space. Otherwise the
        // engine is created here and the button stays invisible until the engine reports that it
        // is ready.
        if (!bSpeechNeeded) {
            bSpeech.setVisibility(View.GONE);
            tVoice.setVisibility(View.GONE);

        } else {

            bSpeech.setVisibility(View.INVISIBLE);
            textToSpeech = new TextToSpeech(getApplicationContext(),
                    new TextToSpeech.OnInitListener() {
                        @Override
                        public void onInit(int status) {
                            // Runs later, once the engine has started. Only a successful start
                            // with the language accepted makes the button and label visible; an
                            // error status or an IllegalArgumentException hides both.
                            if (status != TextToSpeech.ERROR) {
                                try {
                                    textToSpeech.setLanguage(new Locale("en", "IN"));
                                    bSpeech.setVisibility(View.VISIBLE);
                                    tVoice.setVisibility(View.VISIBLE);
                                } catch (IllegalArgumentException e) {
                                    // Then the voice is not installed
                                    bSpeech.setVisibility(View.GONE);
                                    tVoice.setVisibility(View.GONE);
                                }
                            } else {
                                bSpeech.setVisibility(View.GONE);
                                tVoice.setVisibility(View.GONE);
                            }
                        }
                    });
        }

        lAdv = (LinearLayout) findViewById(R.id.ll_advertising);

        // Non-premium users get a banner request plus LocalAds. Premium users lose the ad bar, and
        // the question strip is pinned to the bottom of the parent so it takes the freed space.
        if (!Options.mIsPremium) {
            adView = (AdView) findViewById(R.id.adView);
            adRequest = new AdRequest.Builder().build();

            // start loading ads here...
            adView.loadAd(adRequest);

            // Show LOCAL ads too
            LocalAds.initAd(ExamPage.this);
            LocalAds.loadAd(ExamPage.this);

        } else {
            // Remove any advertisement
            lAdv.setVisibility(View.GONE);
            // Lift up to full screen below submit button
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) hrScroll.getLayoutParams();
            params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            hrScroll.setLayoutParams(params);
        }

        rbA = (RadioButton) findViewById(R.id.answerA);
        rbB = (RadioButton) findViewById(R.id.answerB);
        rbC = (RadioButton) findViewById(R.id.answerC);
        rbD = (RadioButton) findViewById(R.id.answerD);
        rbE = (RadioButton) findViewById(R.id.answerE);

        // Only an exam accepts answers and hides the results button. Both browsing modes disable
        // every option and hide submit, so the options serve only as a display.
        if (mode == MODE_EXAM) {
            rbA.setEnabled(true);
            rbB.setEnabled(true);
            rbC.setEnabled(true);
            rbD.setEnabled(true);
            rbE.setEnabled(true);

            bReport.setVisibility(View.GONE);
            tReport.setVisibility(View.GONE);

        } else {
            rbA.setEnabled(false);
            rbB.setEnabled(false);
            rbC.setEnabled(false);
            rbD.setEnabled(false);
            rbE.setEnabled(false);

            bSubmit.setVisibility(View.GONE);
            tSubmit.setVisibility(View.GONE);
        }

        // The screen size in pixels is recorded once here, and setImage derives all its size
        // limits from it.
        DisplayMetrics displaymetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        displayWidth = displaymetrics.widthPixels;
        displayHeight = displaymetrics.heightPixels;
        qCurrent = 1;

        // Default duration
        remainingSeconds = duration * 60;

        // Sets the title text according to the mode. remainingSeconds has just been derived from
        // duration (for example 60 minutes gives 3600 seconds), and onResume may replace it with
        // the saved value.
        updateExamPage();

        // Hide option E if the paper doesn't use it
        if (foundOptionE == false) {
            // Option E is hidden for the whole paper when question 1 had no E line, because
            // foundOptionE is decided only there.
            rbE.setVisibility(View.GONE);
        }

        // Check if it has any para at all, remove it
        boolean gotPara = false;
        // Looks for any passage longer than three characters. If none exists, the passage view is
        // removed for the whole session.
        for(int i=1; i<qTotal; i++) {
            if (para[i] != null) {
                if(para[i].length()>3) {
                    gotPara= true;
                }
            }
        }

        if (gotPara == false) {
            tPara.setVisibility(View.GONE);
        }

        // Draws question 1. The navigation handlers set up below then move between questions
        // through updateQuestionPage or reviewAnswer.
        updateQuestionPage(1);

        // Both the submit button and the timer's expiry dialog lead to processSubmitClick.
        bSubmit.setOnClickListener(new ImageButton.OnClickListener() {

            @Override
            public void onClick(View v) {

                processSubmitClick();

            }
        });

        // Share button on question page
        bShare.setOnClickListener(new ImageButton.OnClickListener() {
            @Override
            public void onClick(View v) {
                shareCurrentQA();
            }
        });

        // Toggles reading aloud. Speaking an empty string with QUEUE_FLUSH drops whatever is
        // queued, which is how switching off stops the current reading; switching on reads the
        // current question at once.
        bSpeech.setOnClickListener(new ImageButton.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (bSpeechEnabled == true) {

                    bSpeechEnabled = false;
                    bSpeech.setImageResource(R.drawable.butt_voice_stop);

                    // stop the previous reading if any
                    speakThis("", TextToSpeech.QUEUE_FLUSH);

                } else {

                    bSpeechEnabled = true;
                    bSpeech.setImageResource(R.drawable.butt_voice);
                    speakQuestion();
                }
            }
        });

        // Opens StudyPage with a fixed resource name and title. This exam page stays on the back
        // stack underneath it.
        bHelp.setOnClickListener(new ImageButton.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intent = new Intent(ExamPage.this, StudyPage.class);
                intent.putExtra("ResourceID", "help_page");
                intent.putExtra("Title", "Info & Help Pages");
                startActivity(intent);
            }
        });

        bFav.setOnClickListener(new ImageButton.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        // Each click advances the background through six choices in the order 0 brown, 1 clouds, 2
        // green, 3 pink, 4 white, 5 back to the first. The texts are set dark first, and only the
        // brown step switches them to light colours.
        bTheme.setOnClickListener(new ImageButton.OnClickListener() {
            @Override
            public void onClick(View v) {

                tQuestion.setTextColor(getResources().getColor(R.color.black));
                rbA.setTextColor(getResources().getColor(R.color.dark_blue));
                rbB.setTextColor(getResources().getColor(R.color.dark_blue));
                rbC.setTextColor(getResources().getColor(R.color.dark_blue));
                rbD.setTextColor(getResources().getColor(R.color.dark_blue));
                rbE.setTextColor(getResources().getColor(R.color.dark_blue));
                tExplanation.setTextColor(getResources().getColor(R.color.black));
                tExplanation2.setTextColor(getResources().getColor(R.color.black));

                if (currentTheme == 0)  {
                    // brown is the second option
                    bMain.setBackgroundResource(R.drawable.exambg_brown1);
                    tTheme.setText("Brown");
                    tQuestion.setTextColor(getResources().getColor(R.color.white));
                    rbA.setTextColor(getResources().getColor(R.color.light_blue));
                    rbB.setTextColor(getResources().getColor(R.color.light_blue));
                    rbC.setTextColor(getResources().getColor(R.color.light_blue));
                    rbD.setTextColor(getResources().getColor(R.color.light_blue));
                    rbE.setTextColor(getResources().getColor(R.color.light_blue));
                    tExplanation.setTextColor(getResources().getColor(R.color.white));
                    tExplanation2.setTextColor(getResources().getColor(R.color.white));
                    currentTheme = 1;
                } else if (currentTheme == 1) {
                    bMain.setBackgroundResource(R.drawable.exambg_clouds);
                    tTheme.setText("Clouds");
                    currentTheme = 2;
                } else if (currentTheme == 2) {
                    bMain.setBackgroundResource(R.drawable.exambg_green);
                    tTheme.setText("Green");
                    currentTheme = 3;
                } else if (currentTheme == 3) {
                    bMain.setBackgroundResource(R.drawable.exambg_pink);
                    tTheme.setText("Pink");
                    currentTheme = 4;
                } else if (currentTheme == 4) {
                    bMain.setBackgroundResource(R.drawable.white);
                    tTheme.setText("White");
                    currentTheme = 5;
                } else if (currentTheme == 5) {
                    // When the cycle wraps around, an exam gets its default background back. The
                    // browsing modes instead get white, their default, labelled "Blue".
                    if (mode != MODE_REVIEW_ALL && mode != MODE_REVIEW_WRONG) {
                        bMain.setBackgroundResource(R.drawable.exam_bg);
                        tTheme.setText("Green 2");
                    } else {
                        tTheme.setText("Blue");
                        bMain.setBackgroundResource(R.drawable.white);
                    }
                    currentTheme = 0;
                }
            }
        });

        // The random quiz uses its own background instead of the theme default. This uses
        // contains, so any paper name containing that file name also matches.
        if ((ReceivedName.contains(RandomQuizFile))) {
            bMain.setBackgroundResource(R.drawable.bg_dailyquiz);
        }

        bReport.setOnClickListener(new ImageButton.OnClickListener() {
            @Override
            public void onClick(View v) {
                showResultsOnScreen();
            }
        });

        bBug.setOnClickListener(new ImageButton.OnClickListener() {
            @Override
            public void onClick(View v) {
                bugReport();
            }
        });

        // Tapping either image cycles the shared imageSize through 0, 1 and 2 and redraws that
        // holder's image. Because the size is shared, the next image drawn in either holder uses
        // the new size.
        imgHolder.setOnClickListener(new RelativeLayout.OnClickListener() {
            @Override
            public void onClick(View v) {

                // toggle image size
                if (imageSize == 0) {
                    imageSize = 1;
                } else if (imageSize == 1) {
                    imageSize = 2;
                } else if (imageSize == 2) {
                    imageSize = 0;
                }
                if (mediapath[qCurrent] != null) {
                    setImage(imgHolder, mediapath[qCurrent]);
                }
            }
        });

        expHolder.setOnClickListener(new RelativeLayout.OnClickListener() {
            @Override
            public void onClick(View v) {

                // toggle image size
                if (imageSize == 0) {
                    imageSize = 1;
                } else if (imageSize == 1) {
                    imageSize = 2;
                } else if (imageSize == 2) {
                    imageSize = 0;
                }
                if (mediaExppath[qCurrent] != null) {
                    setImage(expHolder, mediaExppath[qCurrent]);
                }
            }
        });

        // The current size is read back in pixels from the question view and applied to every text
        // view. Steps 0 to 3 add 2 px and step 4 subtracts 8 px.
        bFontSize.setOnClickListener(new ImageButton.OnClickListener() {
            @Override
            public void onClick(View v) {
                float incSize = tQuestion.getTextSize();

                int inc = 0;
                switch (fontSize) {

                    case 0:
                    case 1:
                        inc = 2;
                        break;
                    case 2:
                        inc = 2;
                        break;
                    case 3:
                        inc = 2;
                        break;
                    case 4:
                        inc = 0;
                        break;
                }

                // Worked cycle from a starting size S at step 1: S+2, S+4, S+6, then S-2 (back to
                // step 0), then S again. Five clicks therefore return to the starting size.
                switch (fontSize) {

                    case 0:
                    case 1:
                    case 2:
                    case 3:
                        incSize = incSize + inc;
                        fontSize = (fontSize + 1);
                        break;

                    case 4: // back to the smallest size
                        incSize = incSize - 8;
                        fontSize = 0;
                        break;
                }
                setCustomFontSize((int) incSize);
            }
        });

        // In MODE_REVIEW_WRONG, Previous jumps to the nearest earlier wrong answer, or stays where
        // it is when there is none. The guard on question 1 keeps the index at 1 or above.
        bPrevious.setOnClickListener(new Button.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (qCurrent <= 1) {
                    return;
                }

                if (mode == MODE_REVIEW_ALL) {
                    qCurrent = qCurrent - 1;
                    reviewAnswer(qCurrent);
                } else if (mode == MODE_REVIEW_WRONG) {
                    qCurrent = findPreviousWrongAnswer(qCurrent);
                    reviewAnswer(qCurrent);
                } else {
                    qCurrent = qCurrent - 1;
                    updateQuestionPage(qCurrent);
                }
            }
        });

        // On the last question, Next only shows a notice, picked by mode, and then returns without
        // moving. On any other question it advances one step, or in MODE_REVIEW_WRONG jumps to the
        // next wrong answer.
        bNext.setOnClickListener(new Button.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (qCurrent == qTotal) {

                    if (mode == MODE_EXAM) {
                        lastQuestionMessage();
                    } else if ((mode == MODE_REVIEW_ALL) || (mode == MODE_REVIEW_WRONG)) {
                        lastReviewMessage();
                    }
                }

                if (qCurrent >= qTotal) {
                    return;
                }

                if (mode == MODE_REVIEW_ALL) {
                    qCurrent = qCurrent + 1;
                    reviewAnswer(qCurrent);
                } else if (mode == MODE_REVIEW_WRONG) {
                    qCurrent = findNextWrongAnswer(qCurrent);
                    reviewAnswer(qCurrent);
                } else {
                    qCurrent = qCurrent + 1;
                    updateQuestionPage(qCurrent);
                }
            }
        });

        // The browsing modes get their own colours and start on question 1 through reviewAnswer,
        // so the first screen already shows the marks and explanations.
        if (mode == MODE_REVIEW_ALL || mode == MODE_REVIEW_WRONG) {
            bMain.setBackgroundResource(R.drawable.white);
            iBar.setBackgroundResource(R.drawable.review_bar1);
            iBarTitle.setBackgroundResource(R.drawable.review_bar2);
            bSubmit.setVisibility(View.GONE);

            qCurrent = 1;
            reviewAnswer(qCurrent);
        }

        if (randomQuiz) {
            bMain.setBackgroundResource(R.drawable.bg_dailyquiz);
        }

        // Setup In-App review
        inAppManager = ReviewManagerFactory.create(this);

    }

    /**
     * Clearing the reference after cancel means the next startCountDownTimer builds a fresh timer,
     * and a second stop does nothing.
     */
    private void stopCountDownTimer() {

        if (cdTimer != null) {

            cdTimer.cancel();
            cdTimer = null;
        }
    }

    /**
     * The parameter is applied as raw pixels (COMPLEX_UNIT_PX), the same unit that getTextSize
     * returns in the font handler. This keeps the stepping consistent.
     */
    private void setCustomFontSize(int sp) {

        tQuestion.setTextSize(TypedValue.COMPLEX_UNIT_PX, sp);
        tPara.setTextSize(TypedValue.COMPLEX_UNIT_PX, sp);

        rbA.setTextSize(TypedValue.COMPLEX_UNIT_PX, sp);
        rbB.setTextSize(TypedValue.COMPLEX_UNIT_PX, sp);
        rbC.setTextSize(TypedValue.COMPLEX_UNIT_PX, sp);
        rbD.setTextSize(TypedValue.COMPLEX_UNIT_PX, sp);
        rbE.setTextSize(TypedValue.COMPLEX_UNIT_PX, sp);
        tExplanation.setTextSize(TypedValue.COMPLEX_UNIT_PX, sp);
        tExplanation2.setTextSize(TypedValue.COMPLEX_UNIT_PX, sp);
    }

    /**
     * Starts counting down from the given seconds, normally remainingSeconds. Practice runs and
     * every mode except MODE_EXAM show no clock, and so does a duration of 0 or above 120 minutes,
     * such as a 150 or 180 minute header.
     */
    private void startCountDownTimer(int seconds) {

        if (practiceQuiz) return;

        if (mode == MODE_EXAM) {

            if ((duration == 0) || (duration > 120 )) {
                // no timer
                if (timer != null) {
                    timer.setVisibility(View.INVISIBLE);
                }
            } else {

                // The timer ticks once per second. Each tick stores the seconds left, so that
                // onPause and saveExamInfo can persist them.
                cdTimer = new CountDownTimer(seconds * 1000, 1000) {

                    public void onTick(long millis) {

                        // For example, 125000 ms left gives 125 seconds, which is 2 minutes and 5
                        // seconds, so the clock shows "02:05".
                        long secondsLeft = millis / 1000;
                        long mins = (secondsLeft / 60);
                        remainingSeconds = (int)secondsLeft;

                        long secs = (secondsLeft % 60);
                        timer.setText(String.format("%02d", mins) + ":" + String.format("%02d", secs));

                        // Time is up
                        if (mins == 0 && secs <= 1) {
                            // Fires once one second or less remains. The expiry dialog is raised
                            // from the tick, so the empty onFinish below has nothing left to do.
                            timer.setText("Over");
                            ShowMessageBox_TimerElapse();
                        }
                    }

                    public void onFinish() {
                    }

                }.start();

                // Shows the full starting time at once, so the clock is not blank before the first
                // tick arrives.
                updateTimer();
            }
        } else {
            // no timer
            if (timer != null) {
                timer.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * Builds the current question, its options and the correct answer as HTML joined with <br>.
     * getNormalString then turns that into plain text with line breaks before it is handed to the
     * share method.
     */
    private void shareCurrentQA() {

        String shareString = "";

        String textq = "Ques. " + questions[qCurrent]
                        +"<br>"
                        + "A. " + answerA[qCurrent]
                        + "<br>"
                        + "B. " + answerB[qCurrent]
                +"<br>"
                + "C. " + answerC[qCurrent]
                        + "<br>"
                        + "D. " + answerD[qCurrent]
                        +"<br>";

        shareString = shareString + textq;

        // E is included only for papers whose first question had an E option. This matches the
        // rule used when showing E.
        if (foundOptionE) {

            String textE = "E. " + answerE[qCurrent]
                    + "<br>";

            shareString = shareString + textE;
        }

        String textActual = "Ans. " + answer_actual[qCurrent]
                +"<br>"
                +"<br>"
                +"Try it out https://play.google.com/store/apps/details?id=" + getResources().getString(R.string.applink);
        shareString = shareString + textActual;

        onClickWhatsApp(getNormalString(shareString).toString());
    }

    /**
     * Sends the text to one specific messaging app by package name. When the question has an
     * image, the image is first written as a JPEG file and attached as a stream.
     */
    public void onClickWhatsApp(String msg) {

        PackageManager pm = getPackageManager();

        // Image sharing
        if ((mediapath[qCurrent] != null) && (!CheckStoragePermissions() )) {
            // An image share needs storage permission. Without it the method returns after
            // CheckStoragePermissions has asked for the permission, and nothing here resumes the
            // share once it is granted; the user must tap share again.
            return;
        }

        try {
            Intent waIntent = new Intent(Intent.ACTION_SEND);
            waIntent.setType("text/plain");

            // This lookup is only an installation check. A missing package throws
            // NameNotFoundException, and control jumps to the catch at the end, which shows a
            // toast.
            pm.getPackageInfo("com.whatsapp", PackageManager.GET_META_DATA);
            //Check if package exists or not. If not then code
            //in catch block will be called

            waIntent.setPackage("com.whatsapp");

            waIntent.putExtra(Intent.EXTRA_TEXT, msg);

            // If image found, get the file path
            String thisTitle = "Share with";
            // The text-only chooser is titled "Share with". When an image is attached, the intent
            // type becomes image/jpeg and the title becomes "Share Image".
            if ((mediapath[qCurrent] != null)) {

                String folderTmp = getWAFilePath(getApplicationContext());
                String filePath = folderTmp + File.separator + "temporary_file.jpg";

                File dir = new File(folderTmp);
                if (!dir.exists()) {
                    Log.v(LOG_TAG, "onClickWhatsApp: Creating temp directory tempDir");
                    dir.mkdir();
                }

                File newFile = new File(dir, filePath);

                // The image name from the paper is resolved as a raw resource. A name that does
                // not resolve (id 0) leaves the share as text only.
                int resId = getResources().getIdentifier(mediapath[qCurrent], "raw", getPackageName());
                if (resId != 0) {
                    InputStream raw = getResources().openRawResource(resId);
                    Bitmap bitmap = BitmapFactory.decodeStream(raw);
                    try { raw.close(); } catch (IOException e) { e.printStackTrace(); }
                    ByteArrayOutputStream stream = new ByteArrayOutputStream();
                    // Re-encodes the image as JPEG at quality 75, whatever its original format, so
                    // the file always matches the image/jpeg type set below.
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 75, stream);
                    byte[] byteArray = stream.toByteArray();

                    File saveFile = new File(filePath);

                    //create a file to write bitmap data
                    if (newFile.exists()) {
                        // Removes an earlier temporary file of the same name, so every share
                        // writes a fresh copy.
                        newFile.delete();
                    }

                    // A failure either to create or to write the file ends the share with a toast
                    // instead of sending an attachment that is missing or partial.
                    try {
                        saveFile.createNewFile();
                        try {
                            try (FileOutputStream fos = new FileOutputStream(saveFile)) {
                                fos.write(byteArray);
                            }
                        } catch (java.io.IOException e) {
                            e.printStackTrace();
                            Toast.makeText(ExamPage.this, "Not able to share image over Whatsapp, some file creation issues on your device !", Toast.LENGTH_SHORT).show();
                            return;
                        }
                    } catch (java.io.IOException e) {
                        e.printStackTrace();
                        Toast.makeText(ExamPage.this, "Not able to share image over Whatsapp, some file creation issues on your device !", Toast.LENGTH_SHORT).show();
                        return;
                    }

                    Uri uri;
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        try {
                            uri = GenericFileProvider.getUriForFile(getApplicationContext(), getApplicationContext().getPackageName() + ".my.package.name.provider", saveFile);
                        } catch (Exception e) {
                            e.printStackTrace();
                            Toast.makeText(ExamPage.this, "Permission issues in sharing the image file over Whatsapp app. Action failed", Toast.LENGTH_SHORT).show();
                            return;
                        }
                    } else {
                        uri = Uri.fromFile(saveFile);
                    }

                    waIntent.setType("image/jpeg");
                    // Grants the receiving app read access to the content URI. Without this flag,
                    // the receiver could not open the attachment.
                    waIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    waIntent.putExtra(Intent.EXTRA_STREAM, uri);

                    thisTitle = "Share Image";
                }
            }

            // A chooser is shown even though the intent is already limited to one package.
            startActivity(Intent.createChooser(waIntent, thisTitle));

        } catch (PackageManager.NameNotFoundException e) {
            Toast.makeText(this, "WhatsApp not Installed", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Stops speech and pauses the banner. During an exam it also stops the timer and saves the
     * resume data, unless the user has just chosen to leave.
     */
    @Override
    public void onPause() {
        if (textToSpeech!=null) {
            textToSpeech.stop();
        }

        if (adView != null) {
            adView.pause();
        }

        super.onPause();

        // Once an exam is submitted, nothing is saved and the timer is left alone, because the
        // submit handler has already cancelled it.
        if (mode != MODE_EXAM_SUBMITTED){
            stopCountDownTimer();
            if (!backPressed) {
                saveExamInfo();
            }
        }

    }

    /**
     * Clears backPressed, restores any saved exam state, notes the start of this visible stretch
     * for usedTime, and restarts the countdown from the seconds that were left.
     */
    @Override
    public void onResume() {
        backPressed = false;
        super.onResume();

        if (adView != null) {
            adView.resume();
        }

        // Must run before startCountDownTimer, because a restore replaces remainingSeconds and
        // qCurrent.
        readExamInfo();
        startTime = System.currentTimeMillis();
        startCountDownTimer(remainingSeconds);
    }

    /**
     * Releases the banner and the speech engine. Both must be released here, or they would keep
     * resources after the screen is gone.
     */
    @Override
    public void onDestroy() {

        if (adView != null) {
            adView.destroy();
        }
        if (textToSpeech!=null) {
            textToSpeech.shutdown();
        }

        super.onDestroy();
    }

    /**
     * Only logs the home key. The key is always passed on to the default handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        if (keyCode == KeyEvent.KEYCODE_HOME) {
            Log.v(LOG_TAG, "onKeyDown; Home button pressed during exam");
        }

        return super.onKeyDown(keyCode, event);
    }

    /**
     * Outside an active exam, Back shows an ad, leaves, and clears the resume file. backPressed
     * then stops the following onPause from writing it again. During an exam it asks for
     * confirmation first.
     */
    @Override
    public void onBackPressed() {

        if ((mode == MODE_REVIEW_ALL) || (mode == MODE_REVIEW_WRONG) || (mode == MODE_EXAM_SUBMITTED) || (qTotal == 0)) {
                LocalAds.showAd(ExamPage.this, true);
                super.onBackPressed();
                deleteExamInfo();
                backPressed = true;

                finish();

        } else {
            showAbortMessage();
        }
    }

    /**
     * Confirmation before leaving a running exam. "Yes" discards the resume data, so the exam will
     * not be restored later.
     */
    public void showAbortMessage() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Abort");

        builder.setMessage("Exit exam without submitting answers ?")
                .setCancelable(false)
                .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {

                        LocalAds.showAd(ExamPage.this, true);
                        // ExamPage.super calls Activity's own back handling and bypasses this
                        // class's onBackPressed override. Without that, the override would simply
                        // show this dialog again.
                        ExamPage.super.onBackPressed();
                        backPressed = true;
                        deleteExamInfo();
                    }
                })
                .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                    }
                });

        builder.show();
    }

    /**
     * Scans forward from q+1 for the first question whose stored answer differs from the key;
     * questions that were never answered (null) are skipped. For example, with q=3, question 4
     * right and question 5 wrong, it returns 5. If none is found, it returns q, so the view stays
     * put.
     */
    public int findNextWrongAnswer(int q) {
        int i = q + 1;

        if (i > qTotal) {
            return q;
        } else {

            while (i <= qTotal) {

                if (answer_answered[i] != null) {
                    if (!Utils.stringCompare(answer_answered[i], answer_actual[i])) {
                        // Wrong answer given
                        return i;
                    }
                }
                i++;
            }
            return q;
        }
    }

    /**
     * Scans backward from q-1 in the same way, returning q when none is found. It returns 0 when q
     * is 1 or less, or above qTotal; reviewAnswer ignores 0.
     */
    public int findPreviousWrongAnswer(int q) {
        int i = q - 1;

        if ((i > 0) && (q <= qTotal)) {

            Log.v(LOG_TAG, "findPreviousWrongAnswer " + q);

            while (i > 0) {

                if (answer_answered[i] != null) {
                    if ((!Utils.stringCompare(answer_answered[i], answer_actual[i])) || answer_answered[i].isEmpty()) {
                        // Wrong answer given
                        return i;
                    }
                }
                i--;
            }
            Log.v(LOG_TAG, "findPreviousWrongAnswer: No previous wrong answer found, returning same " + q);
            return q;
        } else {
            Log.v(LOG_TAG, "FPVA = 0 passed " + q);
            return 0;
        }
    }

    /**
     * Draws question i and then adds marks. The correct option gets a tick icon if the user chose
     * it and a half-tick if not, and a different chosen option gets a cross.
     */
    public void reviewAnswer(int i) {

        if (i <= 0 || i > qTotal) {
            return;
        }

        // The icons are loaded fresh on each call and placed as left drawables, next to the option
        // text.
        Drawable right = ContextCompat.getDrawable(this, R.drawable.right);
        Drawable wrong = ContextCompat.getDrawable(this, R.drawable.wrong);
        Drawable empty = ContextCompat.getDrawable(this, R.drawable.empty);
        Drawable halfright = ContextCompat.getDrawable(this, R.drawable.halfright);

        // Draws the plain question first, because updateQuestionPage hides both explanations and
        // clears the explanation image. The steps below then add them back.
        updateQuestionPage(i);

        if (explanation[qCurrent] !=null) {
            tExplanation.setVisibility(View.VISIBLE);
            tExplanation.setText(getNormalString(explanation[qCurrent]));
        }

        if (explanation2[qCurrent] !=null) {
            tExplanation2.setVisibility(View.VISIBLE);
            tExplanation2.setText(getNormalString(explanation2[qCurrent]));
        }

        if (mediaExppath[qCurrent] != null) {
            setImage(expHolder, mediaExppath[qCurrent]);
        } else {
            setImage(expHolder, null);
        }

        // Gives all five options the blank icon first, so marks left over from the previous
        // question are cleared.
        rbA.setCompoundDrawablesWithIntrinsicBounds(empty, null, null, null);
        rbB.setCompoundDrawablesWithIntrinsicBounds(empty, null, null, null);
        rbC.setCompoundDrawablesWithIntrinsicBounds(empty, null, null, null);
        rbD.setCompoundDrawablesWithIntrinsicBounds(empty, null, null, null);
        rbE.setCompoundDrawablesWithIntrinsicBounds(empty, null, null, null);

        // Finds which option text equals the key. That option is the one that gets the tick or the
        // half-tick.
        if (Utils.stringCompare(answer_actual[i], answerA[i])) {

            if (Utils.stringCompare(answer_actual[i], answer_answered[i])) {
                rbA.setCompoundDrawablesWithIntrinsicBounds(right, null, null, null);
            } else {
                rbA.setCompoundDrawablesWithIntrinsicBounds(halfright, null, null, null);
            }

        } else if (Utils.stringCompare(answer_actual[i], answerB[i])) {

            if (Utils.stringCompare(answer_actual[i], answer_answered[i])) {
                rbB.setCompoundDrawablesWithIntrinsicBounds(right, null, null, null);
            } else {
                rbB.setCompoundDrawablesWithIntrinsicBounds(halfright, null, null, null);
            }
        } else if (Utils.stringCompare(answer_actual[i], answerC[i])) {

            if (Utils.stringCompare(answer_actual[i], answer_answered[i])) {
                rbC.setCompoundDrawablesWithIntrinsicBounds(right, null, null, null);
            } else {
                rbC.setCompoundDrawablesWithIntrinsicBounds(halfright, null, null, null);
            }
        } else if (Utils.stringCompare(answer_actual[i], answerD[i])) {

            if (Utils.stringCompare(answer_actual[i], answer_answered[i])) {
                rbD.setCompoundDrawablesWithIntrinsicBounds(right, null, null, null);
            } else {
                rbD.setCompoundDrawablesWithIntrinsicBounds(halfright, null, null, null);
            }

        } else if (answerE[i] != null) {
            if (Utils.stringCompare(answer_actual[i], answerE[i])) {
                if (Utils.stringCompare(answer_actual[i], answer_answered[i])) {
                    rbE.setCompoundDrawablesWithIntrinsicBounds(right, null, null, null);
                } else {
                    rbE.setCompoundDrawablesWithIntrinsicBounds(halfright, null, null, null);
                }
            }
        }

        // The three returns leave only the tick or half-tick when the user gave no answer, when
        // the answer is the literal "null" from a saved file, or when the answer is exactly the
        // key.
        if (answer_answered[i] == null) {
            return;
        }

        if (answer_answered[i].trim().matches("null")) {
            return;
        }

        if (answer_answered[i].equals(answer_actual[i])) {
            return;
        }

        // Crosses the option whose text matches the user's choice. The choice already differs from
        // the key at this point.
        if (Utils.stringCompare(answer_answered[i], answerA[i])) {
            rbA.setCompoundDrawablesWithIntrinsicBounds(wrong, null, null, null);
        } else if (Utils.stringCompare(answer_answered[i], answerB[i])) {
            rbB.setCompoundDrawablesWithIntrinsicBounds(wrong, null, null, null);
        } else if (Utils.stringCompare(answer_answered[i], answerC[i])) {
            rbC.setCompoundDrawablesWithIntrinsicBounds(wrong, null, null, null);
        } else if (Utils.stringCompare(answer_answered[i], answerD[i])) {
            rbD.setCompoundDrawablesWithIntrinsicBounds(wrong, null, null, null);
        } else if (answerE[i] != null) {
            if (Utils.stringCompare(answer_answered[i], answerE[i])) {
                rbE.setCompoundDrawablesWithIntrinsicBounds(wrong, null, null, null);
            }
        }
    }

    /**
     * Recounts everything from scratch. An answer counts as answered only when it equals one of
     * the question's options, and as right only when it also equals the key, so a stored "null"
     * counts as neither.
     */
    public void evaluate() {

        int answered = 0, right = 0;

        for (int i = 1; i <= qTotal; i++) {

            if (answer_answered[i] != null) {

                if (    Utils.stringCompare(answer_answered[i], answerA[i]) ||
                        Utils.stringCompare(answer_answered[i], answerB[i]) ||
                        Utils.stringCompare(answer_answered[i], answerC[i]) ||
                        Utils.stringCompare(answer_answered[i], answerD[i]) ||
                        ( answerE[i] != null && Utils.stringCompare(answer_answered[i], answerE[i]))) {
                    // Answered question
                    answered++;

                    if (Utils.stringCompare(answer_answered[i], answer_actual[i])) {
                        // Right answer
                        right++;
                    }
                }
            }
        }

        resultsMarks = right;
        qAnswered = answered;

        // Asks for the in-app rating flow only when the score is exactly 10 and no flow is
        // prepared yet. The request completes asynchronously, and processSubmitClick later
        // launches it for scores of 10 or more.
        if ((resultsMarks == 10) && (!inAppReviewSet)) {
            // Show in apps review
            setInAppReview();
        }
    }

    /**
     * Recomputes the counts and then hands title, total, answered, marks and both file names to
     * ShowResults as strings. The local ad is shown after the results screen has been started.
     */
    public void showResultsOnScreen() {

        evaluate();
        Intent intent = new Intent(ExamPage.this, ShowResults.class);
        intent.putExtra("Title", Title);
        intent.putExtra("Total", String.valueOf(qTotal));
        intent.putExtra("Answered", String.valueOf(qAnswered));
        intent.putExtra("Marks", String.valueOf(resultsMarks));
        intent.putExtra("ResourceID", ReceivedName);
        intent.putExtra("AnswerID", AnswerFileName);
        startActivity(intent);

        // Show Ads
        LocalAds.showAd(ExamPage.this, true);
    }

    public void lastQuestionMessage() {

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Last question ..");
        builder.setMessage("You have visited last question. You can submit")
                .setCancelable(false)
                .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                    }
                });
        // Showing the dialog can throw a RuntimeException, for example when the window is no
        // longer valid. Such an error is swallowed, so the notice is simply skipped.
        try {
            AlertDialog alert = builder.create();
            alert.show();
        } catch (RuntimeException e) {

        }
    }

    public void lastReviewMessage() {

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Last question ..");
        builder.setMessage("You have reviewed all question. Press back button and go previous page")
                .setCancelable(false)
                .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                    }
                });

        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * The browsing modes add "(Review)" to the title, so they can be told apart from a live exam.
     */
    public void updateExamPage() {

        if (mode == MODE_REVIEW_WRONG || mode == MODE_REVIEW_ALL) {
            tTitle.setText(Title + "(Review)");
        } else {
            tTitle.setText(Title);
        }
    }

    /**
     * The default form also scrolls the numbered strip. Strip clicks use the two-argument form
     * with false, because the tapped box is already visible.
     */
    private void updateQuestionPage(int Ques) {
        updateQuestionPage(Ques, true);
    }

    public void updateQuestionPage(int Ques, boolean bHScroll) {

        if (Ques == (qTotal + 1)) {
            Toast.makeText(this, "Last question reached, please submit", Toast.LENGTH_SHORT);
            return;
        }
        // Does nothing for an empty paper or a number beyond the last question.
        if ((qTotal <= 0) || (Ques > qTotal) ) return;

        // Shows the position, for example "Q.7/40" for question 7 of 40.
        tQCount.setText("Q." + Ques + "/" + qTotal);

        // A category is shown only when it is longer than four characters. Shorter values hide the
        // category line.
        if ((category[Ques] != null) && (category[Ques]!="") && (category[Ques].length() > 4)) {
            tCategory.setText(category[Ques]);
            tCategory.setVisibility(View.VISIBLE);
        } else {
            tCategory.setVisibility(View.GONE);
        }

        // Show the para text if any
        if ((para[Ques] != null) && (para[Ques]!="") && (para[Ques].length() > 4)) {

            // The passage is shown only if its raw text is longer than four characters and its
            // rendered text longer than eight. Markup that renders to almost nothing is therefore
            // hidden.
            String paraText = getNormalString(para[Ques]).toString();
            if (paraText.length() > 8) {
                tPara.setText(paraText);
                tPara.setVisibility(View.VISIBLE);
            } else {
                tPara.setVisibility(View.GONE);
            }
        } else {
            tPara.setVisibility(View.GONE);
        }

        // Explanations are hidden for every new question. Only reviewAnswer and practice feedback
        // turn them on again.
        tExplanation.setVisibility(View.GONE);
        tExplanation2.setVisibility(View.GONE);

        tQuestion.setText(getNormalString("" + Ques + ". " + questions[Ques]));

        if (mediapath[Ques] != null) {
            setImage(imgHolder, mediapath[Ques]);
        } else {
            setImage(imgHolder, null);
        }

        // For non-premium users who are offline, this shows a message and returns. The options,
        // strip scroll, score and speech for this question are then not refreshed.
        if (!Options.mIsPremium) {

            if (!Utils.isNetwork(getApplicationContext())) {
                Utils.showMsgInternet(this, Utils.MSG_INTERNET);
                return;
            }
        }

        // Hide the expl. picture for latest Question
        setImage(expHolder, null);

        // Options are rendered from HTML. E is set only when the question has one, which means the
        // previous question's E text can remain in a hidden button.
        rbA.setText(getNormalString(answerA[Ques]));
        rbB.setText(getNormalString(answerB[Ques]));
        rbC.setText(getNormalString(answerC[Ques]));
        rbD.setText(getNormalString(answerD[Ques]));

        if (answerE[Ques] != null) {
            rbE.setText(getNormalString(answerE[Ques]));
        }
        rbA.setBackgroundColor(0x70F0F0F);
        rbB.setBackgroundColor(0x70F0F0F);
        rbC.setBackgroundColor(0x70F0F0F);
        rbD.setBackgroundColor(0x70F0F0F);
        rbE.setBackgroundColor(0x70F0F0F);
        // Clears the previous selection before the stored answer, if any, is checked again below.
        radioGroup.clearCheck();

        // display result of earlier attempt if any
        if (practiceQuiz && (answer_answered[Ques] == null)) {

                // In practice mode an unanswered question re-enables the options that
                // showAnswer_and_disableButtons disabled on an earlier question.
                rbA.setEnabled(true);
                rbB.setEnabled(true);
                rbC.setEnabled(true);
                rbD.setEnabled(true);
                rbE.setEnabled(true);
        }

        // Restores the radio selection by matching the stored answer text against each option in
        // order A to E.
        if (answer_answered[Ques] != null) {
            if ((answer_answered[Ques].compareTo(answerA[Ques])) == 0) {
                rbA.setChecked(true);
            } else if ((answer_answered[Ques].compareTo(answerB[Ques])) == 0) {
                rbB.setChecked(true);
            } else if ((answer_answered[Ques].compareTo(answerC[Ques])) == 0) {
                rbC.setChecked(true);
            } else if ((answer_answered[Ques].compareTo(answerD[Ques])) == 0) {
                rbD.setChecked(true);
            } else if ((foundOptionE == true) && (answer_answered[Ques].compareTo(answerE[Ques])) == 0) {
                rbE.setChecked(true);
            }

            // In a practice run, a question already answered shows its feedback and stays locked.
            // One holding the "null" placeholder stays open.
            if (mode == MODE_EXAM && practiceQuiz) {

                if (Utils.stringCompare(answer_answered[Ques], "null")) {
                        rbA.setEnabled(true);
                        rbB.setEnabled(true);
                        rbC.setEnabled(true);
                        rbD.setEnabled(true);
                        rbE.setEnabled(true);
                    } else {
                        showAnswer_and_disableButtons();
                    }
            }
        }

        // Keeps the current box in view once past question 5. For example, at density 2 each box
        // is 70 px, so question 10 scrolls the strip to (10-6)*70 = 280 px.
        if (bHScroll) {
            if (Ques > 5) {
                final float density = Resources.getSystem().getDisplayMetrics().density;
                int deltax = (int) (HOR_SCROLL_BAR_WIDTH * density);
                hrScroll.smoothScrollTo((Ques - 6) * deltax, 0);
            }
        }

        // Practice runs show the running score in the clock view, as right answers over answered
        // questions, for example "Score: 6/8".
        if (practiceQuiz) {
            // show score etc
            updateRollerBalls();
            evaluate();
            timer.setText("Score: " + resultsMarks + "/" + qAnswered);
        }

        // Show LOCAL ads too
        LocalAds.showAd(ExamPage.this, false);

        speakQuestion();
    }

    /**
     * Flushes any reading still in progress and then queues the question and its options as one
     * utterance. E is included only for papers that use it.
     */
    private void speakQuestion() {
        if (bSpeechEnabled) {

            if (textToSpeech == null) {
                return;
            }
            speakThis("", TextToSpeech.QUEUE_FLUSH);

            String voiceQues;
            if (foundOptionE) {
                voiceQues = questions[qCurrent] + ". A. " + answerA[qCurrent] + ". B. " + answerB[qCurrent] + ". C. " + answerC[qCurrent] + ". D. " + answerD[qCurrent] + ". E. " + answerE[qCurrent];
            } else {
                voiceQues = questions[qCurrent] + ". A. " + answerA[qCurrent] + ". B. " + answerB[qCurrent] + ". C. " + answerC[qCurrent] + ". D. " + answerD[qCurrent];
            }

            speakThis(voiceQues, TextToSpeech.QUEUE_ADD);
        }
    }

    /**
     * Replaces a missing image with a fixed 400x80 placeholder, so the holder still shows that an
     * image was expected.
     */
    private void showBrokenImage(RelativeLayout imgHolder) {

        ImageView iv = new ImageView(this);
        iv.setLayoutParams(new RelativeLayout.LayoutParams(400,80));
        iv.setImageResource(R.drawable.image_not_found);
        imgHolder.addView( iv);
    }

    /**
     * Scales the image first up to a minimum width, then down to a maximum width, then down to a
     * maximum height, keeping the aspect ratio at each step. For example, on a 1080x1920 screen at
     * size 0, a 400x300 image becomes 702x526: minimum width 702, maximum 810, maximum height
     * 1152.
     */
    private void setImage(RelativeLayout imgHolder, String resourceId) {

        int minWidth_Normal =   65 * displayWidth / 100;
        int maxWidth_Normal =   75 * displayWidth / 100;
        int maxHeight_Normal =  60 * displayHeight / 100;
        int minWidth_Larger =   75 * displayWidth / 100;
        int maxWidth_Larger =   90 * displayWidth / 100;
        int maxHeight_Larger =  75 * displayHeight / 100;
        int minWidth_MAX =   90 * displayWidth / 100;
        int maxWidth_MAX =   100 * displayWidth / 100;
        int maxHeight_MAX =  85 * displayHeight / 100;

        ImageView iv = new ImageView(this);
        int minWidth, maxWidth, maxHeight;

        // Each holder shows at most one view, so any earlier image is removed first.
        if (imgHolder.getChildCount()>0) {

            // delete the previous image if any
            imgHolder.removeAllViewsInLayout();
        }

        // A null name leaves a 1x1 empty view, which effectively clears the holder without
        // changing its layout.
        if (resourceId == null) {
            iv.setLayoutParams(new RelativeLayout.LayoutParams(1,1));
            iv.setImageBitmap(null);
            imgHolder.addView( iv);
            return;
        } else {
            minWidth =  minWidth_Normal;
            maxWidth =  maxWidth_Normal;
            maxHeight = maxHeight_Normal;
        }
        // imageSize 1 and 2 raise all three limits. This is how the tap-to-enlarge cycle changes
        // the size on screen.
        if (imageSize == 1) {
            minWidth =  minWidth_Larger;
            maxWidth =  maxWidth_Larger;
            maxHeight = maxHeight_Larger;
        }
        if (imageSize == 2) {
            minWidth =  minWidth_MAX;
            maxWidth =  maxWidth_MAX;
            maxHeight = maxHeight_MAX;
        }

        // Image names from the paper, with the extension already removed by the parser, are looked
        // up as raw resources. A name that does not resolve, or data that cannot be decoded, shows
        // the placeholder.
        int resID = getResources().getIdentifier(resourceId, "raw", getPackageName());
        if (resID == 0) {
            showBrokenImage(imgHolder);
            return;
        }

        InputStream raw = getResources().openRawResource(resID);
        Bitmap bitmap = BitmapFactory.decodeStream(raw);
        try { raw.close(); } catch (IOException e) { e.printStackTrace(); }
        if (bitmap == null) {
            Log.w(LOG_TAG, "setImage: Image null, not found !");
            showBrokenImage(imgHolder);
            return;
        }

        int currentWidth = bitmap.getWidth();
        int currentHeight = bitmap.getHeight();

        // Integer arithmetic keeps the ratio approximately. The width is set last in each step, so
        // the height is always computed from the old width.
        if (currentWidth < minWidth) {
            //scale the current pic in ratio
            currentHeight = (minWidth * currentHeight) /currentWidth;
            currentWidth = minWidth;
        }

        if (currentWidth > maxWidth) {
            //adjust only if it is bigger than maximum
            currentHeight = (maxWidth * currentHeight) /currentWidth;
            currentWidth = maxWidth;
        }

        if (currentHeight > maxHeight) {
            //adjust only if it is bigger than maximum
            currentWidth = (maxHeight * currentWidth) /currentHeight;
            currentHeight = maxHeight;
        }

        iv.setLayoutParams(new RelativeLayout.LayoutParams(currentWidth,currentHeight));
        iv.setImageBitmap(bitmap);
        imgHolder.addView( iv);
    }

    /**
     * Records the clicked option's text for the current question, outside MODE_EXAM it does
     * nothing. It then recounts the score and marks the strip box as attended.
     */
    public void onRadioButtonClicked(View view) {

        if (mode != MODE_EXAM) return ;

        // Stops any reading in progress, so the question is not still being read after the user
        // has answered.
        if (bSpeechEnabled) {
            // stop the previous reading if any
            speakThis("", TextToSpeech.QUEUE_FLUSH);
        }

        // Check which radio button was clicked
        switch(view.getId()) {
            case R.id.answerA:
                    answer_answered[qCurrent] = answerA[qCurrent];
                    rbA.setChecked(true);
                break;
            case R.id.answerB:
                answer_answered[qCurrent] = answerB[qCurrent];
                rbB.setChecked(true);
                break;
            case R.id.answerC:
                answer_answered[qCurrent] = answerC[qCurrent];
                rbC.setChecked(true);
                break;
            case R.id.answerD:
                answer_answered[qCurrent] = answerD[qCurrent];
                rbD.setChecked(true);
                break;
            case R.id.answerE:
                answer_answered[qCurrent] = answerE[qCurrent];
                rbE.setChecked(true);
                break;
        }

        evaluate();
        rollerBall[qCurrent].setBackgroundResource(R.drawable.attended_bg);

        // A practice run reveals the answer at once, locks the options, recolours the strip,
        // refreshes the score and speaks "Right" or "Wrong".
        if (practiceQuiz) {

            showAnswer_and_disableButtons();

            updateRollerBalls();
            evaluate();
            timer.setText("Score: " + resultsMarks + "/" + qAnswered);

            if (isRightAnswer(qCurrent)) {
                speakThis("Right", TextToSpeech.QUEUE_FLUSH);
            } else {
                speakThis("Wrong", TextToSpeech.QUEUE_FLUSH);
            }
        }
    }

    /**
     * Right only when the stored text equals one of the options and also equals the key. Null or
     * "null" gives false.
     */
    private boolean isRightAnswer (int question) {

        if (answer_answered[question] != null) {
            if (Utils.stringCompare(answer_answered[question], answerA[question]) ||
                    Utils.stringCompare(answer_answered[question], answerB[question]) ||
                    Utils.stringCompare(answer_answered[question], answerC[question]) ||
                    Utils.stringCompare(answer_answered[question], answerD[question]) ||
                    ( answerE[question] != null && Utils.stringCompare(answer_answered[question], answerE[question]))) {
                // Answered question
            } else {
                return false;
            }
            if (Utils.stringCompare(answer_answered[question], answer_actual[question])) {
                // Right answer
                return true;
            }
        }
        return false;
    }

    /**
     * Paints answers that match the key in the right colour and answers that match another option
     * in the wrong colour. Unanswered questions keep their existing background.
     */
    private void updateRollerBalls() {
        //set color as per answer.. right, wrong or pending

            for (int i=1; i<=qTotal; i++) {
                if (Utils.stringCompare(answer_actual[i], answer_answered[i])) {
                    rollerBall[i].setBackgroundResource(R.drawable.right_bg);
                } else {
                    if (Utils.stringCompare(answer_answered[i], answerA[i]) ||
                            Utils.stringCompare(answer_answered[i], answerB[i]) ||
                            Utils.stringCompare(answer_answered[i], answerC[i]) ||
                            Utils.stringCompare(answer_answered[i], answerD[i]) ||
                            (foundOptionE && (Utils.stringCompare(answer_answered[i], answerE[i])))) {
                        // Answered wrong
                        rollerBall[i].setBackgroundResource(R.drawable.wrong_bg);
                    }
                }
            }
    }

    /**
     * Practice feedback for the current question. It shows the explanations and image, marks a
     * wrong choice with an X and a coloured background, and ticks the correct option: green if
     * chosen, grey if not. It then disables all options.
     */
    public void showAnswer_and_disableButtons() {

        // Practice mode
        // Show right or wrong answer option
        // freeze further answer submission
        if (explanation[qCurrent] !=null) {
            tExplanation.setVisibility(View.VISIBLE);
            tExplanation.setText(getNormalString(explanation[qCurrent]));
        }

        if (explanation2[qCurrent] !=null) {
            tExplanation2.setVisibility(View.VISIBLE);
            tExplanation2.setText(getNormalString(explanation2[qCurrent]));
        }

        if (mediaExppath[qCurrent] != null) {
            setImage(expHolder, mediaExppath[qCurrent]);
        } else {
            setImage(expHolder, null);
        }

        // The marked texts carry HTML font tags and the tick entity, and getNormalString renders
        // them when they are set on the buttons.
        String markedAnswer = "<font color=\"red\">X " + "</font>" + answer_answered[qCurrent];
        String grayActualAnswer = "<font color=\"gray\">&#10004;" + "</font>" + answer_actual[qCurrent];
        String greenActualAnswer = "<font color=\"green\">&#10004;" + "</font>" + answer_actual[qCurrent];

            // Only the chosen option is crossed, and only if it is not the key. A correct choice
            // is handled by the tick step below.
            if (Utils.stringCompare(answer_answered[qCurrent], answerA[qCurrent])) {
                // Check if it is a wrong answer
                if (!Utils.stringCompare(answer_actual[qCurrent], answerA[qCurrent])) {
                      rbA.setBackgroundColor(0x80F40000);
                      rbA.setText(getNormalString(markedAnswer));
                }
            }
            if (Utils.stringCompare(answer_answered[qCurrent], answerB[qCurrent])) {
                // Check if it is a wrong answer
                if (!Utils.stringCompare(answer_actual[qCurrent], answerB[qCurrent])) {
                    rbB.setBackgroundColor(0x80F40000);
                    rbB.setText(getNormalString(markedAnswer));
                }
            }
            if (Utils.stringCompare(answer_answered[qCurrent], answerC[qCurrent])) {
                // Check if it is a wrong answer
                if (!Utils.stringCompare(answer_actual[qCurrent], answerC[qCurrent])) {
                    rbC.setBackgroundColor(0x80F40000);
                    rbC.setText(getNormalString(markedAnswer));
                }
            }
            if (Utils.stringCompare(answer_answered[qCurrent], answerD[qCurrent])) {
                // Check if it is a wrong answer
                if (!Utils.stringCompare(answer_actual[qCurrent], answerD[qCurrent])) {
                    rbD.setBackgroundColor(0x80F40000);
                    rbD.setText(getNormalString(markedAnswer));
                }
            }
            if (Utils.stringCompare(answer_answered[qCurrent], answerE[qCurrent])) {
                // Check if it is a wrong answer
                if (!Utils.stringCompare(answer_actual[qCurrent], answerE[qCurrent])) {
                    rbE.setBackgroundColor(0x80F40000);
                    rbE.setText(getNormalString(markedAnswer));
                }
            }

            // Highlight actual answer
            if (Utils.stringCompare(answer_actual[qCurrent], answerA[qCurrent])) {

                rbA.setBackgroundColor(0x80004F00);
                if (Utils.stringCompare(answer_actual[qCurrent], answer_answered[qCurrent])) {
                    rbA.setText(getNormalString(greenActualAnswer));
                } else {
                    rbA.setText(getNormalString(grayActualAnswer));
                }
            } else if (Utils.stringCompare(answer_actual[qCurrent], answerB[qCurrent])) {

                rbB.setBackgroundColor(0x80004F00);
                if (Utils.stringCompare(answer_actual[qCurrent], answer_answered[qCurrent])) {
                    rbB.setText(getNormalString(greenActualAnswer));
                } else {
                    rbB.setText(getNormalString(grayActualAnswer));
                }
            } else if (Utils.stringCompare(answer_actual[qCurrent], answerC[qCurrent])) {

                rbC.setBackgroundColor(0x80004F00);
                if (Utils.stringCompare(answer_actual[qCurrent], answer_answered[qCurrent])) {
                    rbC.setText(getNormalString(greenActualAnswer));
                } else {
                    rbC.setText(getNormalString(grayActualAnswer));
                }
            } else if (Utils.stringCompare(answer_actual[qCurrent], answerD[qCurrent])) {

                rbD.setBackgroundColor(0x80004F00);
                if (Utils.stringCompare(answer_actual[qCurrent], answer_answered[qCurrent])) {
                    rbD.setText(getNormalString(greenActualAnswer));
                } else {
                    rbD.setText(getNormalString(grayActualAnswer));
                }
            } else if (Utils.stringCompare(answer_actual[qCurrent], answerE[qCurrent])) {

                rbE.setBackgroundColor(0x80004F00);
                if (Utils.stringCompare(answer_actual[qCurrent], answer_answered[qCurrent])) {
                    rbE.setText(getNormalString(greenActualAnswer));
                } else {
                    rbE.setText(getNormalString(grayActualAnswer));
                }
            }

            // Disabling the options is what locks the question in practice mode.
            // updateQuestionPage enables them again only for unanswered questions.
            rbA.setEnabled(false);
            rbB.setEnabled(false);
            rbC.setEnabled(false);
            rbD.setEnabled(false);
            rbE.setEnabled(false);
    }

    /**
     * Restores a saved exam once and then clears the saved data. Random quizzes are never
     * restored, and data saved for a different title is discarded.
     */
    public void readExamInfo() {

        runtext = Utils.readPrivateFile(getApplicationContext(), "RESUMEEXAM");
        if (runtext == null) return;

        if (randomQuiz) { // Do not restore the questions for random quiz
            return;
        }

        String[] runlines = runtext.split("\n");
        if (runlines.length <8) {
            deleteExamInfo();
            return;
        }

        // Compares against the parsed Title, so a resume file left by another paper is deleted
        // instead of being applied.
        if (!Utils.stringCompare(runlines[0].toString().trim(), Title)) {
            deleteExamInfo();
            return;
        }

        // Restores the clock and the position. onResume starts the countdown from this value right
        // after this method returns.
        remainingSeconds = Integer.valueOf(runlines[4]);
        qCurrent = Integer.valueOf(runlines[5]);

        if (Utils.stringCompare(runlines[6].toString(), "MODE_PRACTICE_EXAM")) {
            practiceQuiz = true;
        }

        // Answers are restored only on the exam page, and only for data tagged as an exam or a
        // practice run. The browsing modes keep the answers loaded from the answer file.
        if ((mode == MODE_EXAM) &&
                (Utils.stringCompare(runlines[6].toString(), "MODE_EXAM") || practiceQuiz)) {

            try {
                usedTime = Long.parseLong(runlines[7]);
            } catch(NumberFormatException nfe) {
                System.out.println( nfe.getMessage() );
            }

            // Needs eight header lines plus one per question. For example, a 3-question paper
            // needs at least 11 lines, otherwise no answers are restored.
            if (runlines.length >= qTotal + 8) {

                for (int i = 1; i <= qTotal; i++) {
                    answer_answered[i] = runlines[i + 7].toString();

                    if (answer_answered[i] != null) {
                        if (Utils.stringCompare(answer_answered[i], answerA[i]) ||
                                Utils.stringCompare(answer_answered[i], answerB[i]) ||
                                Utils.stringCompare(answer_answered[i], answerC[i]) ||
                                Utils.stringCompare(answer_answered[i], answerD[i]) ||
                                Utils.stringCompare(answer_answered[i], answerE[i])) {
                            // Answered questions
                            rollerBall[i].setBackgroundResource(R.drawable.attended_bg);
                        }
                    } else {
                        // there can be a blank entry
                        if (Utils.stringCompare(answer_answered[i], "null")) {
                            answer_answered[i] = null;
                        }
                    }
                }
                evaluate();
            }
        }

        // Recolours the strip in practice mode and redraws the restored question before the data
        // is cleared.
        if (practiceQuiz) {
            updateRollerBalls();
        }
        updateQuestionPage(qCurrent);

        // Do not restore again
        deleteExamInfo();
    }

    /**
     * Empties the resume file instead of deleting it. Random quizzes never write this file and are
     * skipped.
     */
    public void deleteExamInfo() {

        if (randomQuiz) {
            return;
        }

        try {
            FileOutputStream outputStreamWriter = openFileOutput("RESUMEEXAM", Context.MODE_PRIVATE);
            OutputStreamWriter writer = new OutputStreamWriter(outputStreamWriter);
            writer.write("");
            writer.flush();
            writer.close();
            outputStreamWriter.close();
        } catch (java.io.IOException e) {
            e.printStackTrace();
            Log.w(LOG_TAG, "deleteExamInfo: Problem saving file");
        }
    }

    /**
     * Writes the resume data in the line order that readExamInfo expects. Unanswered questions are
     * written as "null", so every question keeps exactly one line.
     */
    public void saveExamInfo() {

        // must save exam info, only in EXAM MODE
        if (mode != MODE_EXAM) return;

        if (randomQuiz) { // Do not restore the questions for random quiz
            return;
        }

        String towrite = "";
        towrite = Title + "\n";
        towrite = towrite + ReceivedName + "\n";
        towrite = towrite + AnswerFileName + "\n";
        towrite = towrite + String.valueOf(qTotal) + "\n";
        towrite = towrite + String.valueOf(remainingSeconds) + "\n";
        towrite = towrite + String.valueOf(qCurrent) + "\n";

        if (practiceQuiz) {
            towrite = towrite + "MODE_PRACTICE_EXAM" + "\n";
        } else {
            towrite = towrite + "MODE_EXAM" + "\n";
        }

        // usedTime adds the milliseconds since the last onResume. A pause and resume therefore
        // keeps a running total of time spent on the paper.
        usedTime = usedTime + (System.currentTimeMillis() - startTime);
        towrite = towrite + usedTime + "\n";

        for (int i = 1; i <= qTotal; i++) {

            if (answer_answered[i] != null) {
                towrite = towrite + answer_answered[i] + "\n";
            } else {
                towrite = towrite + "null" + "\n";
            }
        }
        // Replaces any previous resume file, so only the latest pause is kept.
        Utils.savePrivateFile(getApplicationContext(), "RESUMEEXAM", towrite);
    }

    /**
     * Copies answer lines into answer_answered[1..n]. For example, a 40-line file fills slots 1 to
     * 40. A file with 201 or more lines copies nothing but still returns its line count.
     */
    public int parseAnswers(String runtext) {

        String[] runlines = runtext.split("\n");
        if (runlines.length == 0) {
            return 0;
        }

        // parse the answer file
        int number = 1;
        while (number < runlines.length + 1 && runlines.length < MAX_ALLOWED_Q) {

            answer_answered[number] = runlines[number-1];

            number++;
        }

        return runlines.length;
    }

    /**
     * Reads the paper line by line with a small state machine. "Q<n>." starts a question; A to E
     * lines give options; "Ans." or "Key." accepts the question and advances the counter; "Exp.",
     * "Exp2." and "EImg." lines, which follow the key, attach to the question just accepted
     * (quesNO-1). Returns the number of accepted questions.
     */
    public int parseQuestions(String runtext) {
        char[] lineChars;

        if (runtext == null)  {
            Log.w(LOG_TAG, "parseQuestions: Empty runtext1 passed");
            return 0;
        }

        String[] runlines = runtext.split("\n");
        boolean in_ques = false, in_para = false, in_explanation = false, in_explanation2 = false;
        int linect = 0, quesNO = 1;
        String catbuff = "", paraBuff = "";

        // A text with fewer than three lines is treated as empty and yields 0 questions.
        if (runlines.length < 3) {
            Log.w(LOG_TAG, "parseQuestions: Empty runtext2 passed");
            return 0;
        }

        while (linect < runlines.length) {
            lineChars = runlines[linect].toCharArray();

            if (lineChars.length < 3) { // short line: continuation of the current block
                // A line shorter than three characters is joined with <br> to whichever block is
                // open. Explanation blocks belong to the question already accepted, hence the
                // quesNO-1 index.
                if (in_ques == true) {
                    questions[quesNO] = questions[quesNO] + "<br>";
                    questions[quesNO] = questions[quesNO] + runlines[linect];
                } else if (in_para == true) {
                    paraBuff = paraBuff + "<br>";
                    paraBuff = paraBuff + runlines[linect];
                } else if ((in_explanation == true) && (quesNO > 1)) {
                    explanation[quesNO -1] = explanation[quesNO -1] + "<br>";
                    explanation[quesNO -1] = explanation[quesNO -1] + runlines[linect];
                } else if ((in_explanation2 == true) && (quesNO > 1)) {
                    explanation2[quesNO -1] = explanation2[quesNO -1] + "<br>";
                    explanation2[quesNO -1] = explanation2[quesNO -1] + runlines[linect];
                }
            } else if (runlines[linect].regionMatches(0, "** AFTER_EXAM_SHOW_RESULTS=TRUE", 0, 31)) {
                after_exam_show_results = true;
            } else if (runlines[linect].regionMatches(0, "** AFTER_EXAM_SHOW_RESULTS=FALSE", 0, 32)) {
                after_exam_show_results = false;
            } else if (runlines[linect].regionMatches(0, "** SHOW_RESULTS_AFTER_EXAM=TRUE", 0, 31)) {
                after_exam_show_results = true;
            } else if (runlines[linect].regionMatches(0, "** SHOW_RESULTS_AFTER_EXAM=FALSE", 0, 32)) {
                after_exam_show_results = false;

            } else if (runlines[linect].regionMatches(0, "** AFTER_EXAM_REVIEW_ANSWERS=TRUE", 0, 33)) {
                after_exam_review_answers = true;
            } else if (runlines[linect].regionMatches(0, "** AFTER_EXAM_REVIEW_ANSWERS=FALSE", 0, 34)) {
                after_exam_review_answers = false;

            } else if (runlines[linect].regionMatches(0, "** SPEECH=OFF", 0, 12)) {

                // Switches off speech option entirely
                Log.v(LOG_TAG, "parseQuestions: SPEECH=OFF");
                // Turns speech off before the view exists. onCreate then removes the voice button
                // instead of creating the speech engine.
                bSpeechEnabled = false;
                bSpeechNeeded = false;

            } else if (runlines[linect].regionMatches(0, "** TIME_IN_MINUTES=120", 0, 22)) {
                // The three-digit values are matched first. The general form below only handles
                // one or two digits, so "=120" would otherwise leave the duration unchanged.
                duration = 120;
            } else if (runlines[linect].regionMatches(0, "** TIME_IN_MINUTES=150", 0, 22)) {
                duration = 150;
            } else if (runlines[linect].regionMatches(0, "** TIME_IN_MINUTES=180", 0, 22)) {
                duration = 180;
            } else if (runlines[linect].regionMatches(0, "** TIME_IN_MINUTES=", 0, 19)) {
                //1 or 2 digit checking
                String sDuration = runlines[linect].substring(19).trim();
                // The characters are read from fixed positions 19 and 20 of the raw line. For
                // example, "** TIME_IN_MINUTES=45" gives 4*10+5 = 45 minutes, while a value that
                // fails the digit checks leaves the duration unchanged.
                int iTime = sDuration.length();
                switch (iTime) {
                    case 1:
                        if ((lineChars[19] > 47) && (lineChars[19] < 58)) {
                            duration = (lineChars[19] - 48);
                        }
                        break;
                    case 2:
                        if ((lineChars[19] > 47) && (lineChars[19] < 58)) if ((lineChars[20] > 47) && (lineChars[20] < 58)) {
                            duration = (lineChars[19] - 48) * 10 + (lineChars[20] - 48);
                        }
                        break;
                    default:
                        break;
                }

            } else if (runlines[linect].regionMatches(0, "** CAT=", 0, 7)) {
                // The category persists and is copied to every question accepted after it, until
                // the next CAT line.
                catbuff = runlines[linect].substring(7).trim();
            } else if (runlines[linect].regionMatches(0, "** PARA=", 0, 8)) {
                // The passage starts here and collects further lines until another block starts.
                // Like the category, it is copied to each following accepted question.
                paraBuff = runlines[linect].substring(8).trim();
                in_ques = false;
                in_para = true;
                in_explanation = false;
                in_explanation2 = false;
            } else if ((runlines[linect].length() > 5) && (lineChars[0] == 'Q') && (lineChars[1] > 47) && (lineChars[1] < 58)) {
                // Formula for a question.. can be 1, 2 or 3 digit
                int startPoint = 0;
                int paranumInt = 0;

                // The question number after 'Q' may have one, two or three digits, followed by a
                // period or colon. The text is taken after that separator, for example from index
                // 4 for "Q12.". The number itself does not decide the slot, which comes from the
                // running counter.
                if ((lineChars[2] == 46) || (lineChars[2] == 58)) {

                    // It is a 1 digit question no, like Q1.
                    paranumInt = lineChars[1] - 48;
                    startPoint = 3;
                } else if (((lineChars[2] > 47) && (lineChars[2] < 58)) && ((lineChars[3] == 46) || (lineChars[3] == 58))  ) {

                    // It is a 2 digit question no, like Q11.
                    paranumInt = (lineChars[1] - 48) * 10 + (lineChars[2] - 48);
                    startPoint = 4;
                } else if (((lineChars[2] > 47) && (lineChars[2] < 58)) && ((lineChars[3] > 47) && (lineChars[3] < 58)) && ((lineChars[4] == 46) || (lineChars[4] == 58))) {

                    // It is a 3 digit question no, like Q011.
                    paranumInt = (lineChars[1] - 48) * 100 + (lineChars[2] - 48) * 10 + (lineChars[3] - 48);
                    startPoint = 5;
                } else {
                    startPoint = 3;
                }

                // Check for max supported questions allowed: parsing stops once MAX_ALLOWED_Q - 1 are in
                if (quesNO >= MAX_ALLOWED_Q) {
                    // Stops the whole parse, so the paper is cut off at 200 questions and any
                    // lines after this one are ignored.
                    Log.w(LOG_QUES_PARSE, "Total questions exceeded the limit ! - IGNORING more questions beyond " + MAX_ALLOWED_Q);
                    break;
                }

                // A new Q line overwrites the slot of the current counter. A question that was
                // never accepted by a key line is therefore replaced.
                questions[quesNO] = runlines[linect].substring(startPoint).toString();
                in_ques = true;
                in_para = false;
                in_explanation = false;
                in_explanation2 = false;

            } else if (runlines[linect].regionMatches(0, "Img.", 0, 4)) {
                // Single image file is supported
                mediapath[quesNO] = runlines[linect].substring(4).trim().toString();
                // Drops the last four characters as the extension. For example, "fig1.png" becomes
                // "fig1", but a name of five characters or fewer is kept whole.
                int len = mediapath[quesNO].length();

                //trim out the .jpg or .png
                if (len > 5) {
                    mediapath[quesNO] = mediapath[quesNO].substring(0, len - 4).toString();
                }

                in_ques = false;
                in_para = false;
                in_explanation = false;
                in_explanation2 = false;
            } else if (runlines[linect].regionMatches(0, "EImg.", 0, 5)) {
                // Single image file is supported
                mediaExppath[quesNO -1] = runlines[linect].substring(5).trim().toString();
                // Explanation images follow the key line, so they belong to the previous, already
                // accepted question.
                int len = mediaExppath[quesNO -1].length();

                //trim out the .jpg or .png
                if (len > 5) {
                    mediaExppath[quesNO -1] = mediaExppath[quesNO -1].substring(0, len - 4).toString();
                }

                in_ques = false;
                in_para = false;
                in_explanation = false;
                in_explanation2 = false;
            } else if (((lineChars[0] == 'A') || (lineChars[0] == 'a')) && ((lineChars[1] == '.') || (lineChars[1] == ':'))) {
                // An A line closes the question and explanation blocks, so further text lines are
                // not joined to them. The lines for B to E change no flags.
                answerA[quesNO] = runlines[linect].substring(2).trim().toString();
                in_ques = false;
                in_explanation = false;
                in_explanation2 = false;

            } else if (((lineChars[0] == 'B') || (lineChars[0] == 'b')) && ((lineChars[1] == '.') || (lineChars[1] == ':'))) {
                answerB[quesNO] = runlines[linect].substring(2).trim().toString();
            } else if (((lineChars[0] == 'C') || (lineChars[0] == 'c')) && ((lineChars[1] == '.') || (lineChars[1] == ':'))) {
                answerC[quesNO] = runlines[linect].substring(2).trim().toString();
            } else if (((lineChars[0] == 'D') || (lineChars[0] == 'd')) && ((lineChars[1] == '.') || (lineChars[1] == ':'))) {
                answerD[quesNO] = runlines[linect].substring(2).trim().toString();
            } else if (((lineChars[0] == 'E') || (lineChars[0] == 'e')) && ((lineChars[1] == '.') || (lineChars[1] == ':'))) {
                // Option E is enabled only if the first question has it
                if (quesNO == 1) {
                    // Only question 1 decides whether the paper uses option E. An E line under a
                    // later question still stores its text.
                    foundOptionE = true;
                }
                answerE[quesNO] = runlines[linect].substring(2).trim().toString();
            } else if  (runlines[linect].trim().startsWith("Exp.") && (quesNO > 1)) {
                // Explanations follow the key line, so they are stored on the question that was
                // just accepted.
                explanation[quesNO -1] = runlines[linect].substring(4).trim().toString();
                in_ques = false;
                in_para = false;
                in_explanation = true;
                in_explanation2 = false;
            } else if  (runlines[linect].trim().startsWith("Exp2.") && (quesNO > 1)) {
                explanation2[quesNO -1] = runlines[linect].substring(5).trim().toString();
                in_ques = false;
                in_para = false;
                in_explanation = false;
                in_explanation2 = true;
            } else if (runlines[linect].regionMatches(0, "Key.", 0, 4) || (runlines[linect].regionMatches(0, "Ans.", 0, 4))) {

                // A key line is used only when options A to D exist. Otherwise it is logged and
                // the question is not accepted.
                if ((answerA[quesNO] != null) && (answerB[quesNO] != null) && (answerC[quesNO] != null) && (answerD[quesNO] != null)) {
                    // As in QParse: the first option letter standing alone after the prefix.
                    String key = runlines[linect].substring(4).replaceFirst(".*?\\b([A-Ea-e])\\b.*", "$1");

                    // The extracted letter picks which option text becomes the key. For example,
                    // "Ans. (c) because..." gives "c", so the key is option C. If no single letter
                    // stands alone, replaceFirst leaves the text unchanged, and its letters are
                    // tested in the order a, b, c, d, e.
                    if ((key.contains("a")) || (key.contains("A"))) {
                        answer_actual[quesNO] = answerA[quesNO].toString();
                    } else {
                        if ((key.contains("b")) || (key.contains("B"))) {
                            answer_actual[quesNO] = answerB[quesNO].toString();
                        } else {
                            if ((key.contains("c")) || (key.contains("C"))) {
                                answer_actual[quesNO] = answerC[quesNO].toString();
                            } else {
                                if ((key.contains("d")) || (key.contains("D"))) {
                                    answer_actual[quesNO] = answerD[quesNO].toString();
                                } else if (foundOptionE && ((key.contains("e")) || (key.contains("E")))) {
                                    answer_actual[quesNO] = answerE[quesNO];
                                }
                            }
                        }
                    }

                    // A question is accepted only with its text, options A to D, a key, and E when
                    // the paper uses E. Acceptance stamps the current category and passage and
                    // advances the counter; a rejected question keeps the counter, so the next Q
                    // line reuses its slot.
                    if ((questions[quesNO] != null) && (answerA[quesNO] != null) && (answerB[quesNO] != null) && (answerC[quesNO] != null) && (answerD[quesNO] != null) && (answer_actual[quesNO] != null)
                            && (!foundOptionE || (foundOptionE && (answerE[quesNO] != null)))) {
                        category[quesNO] = catbuff.toString();
                        para[quesNO] = paraBuff.toString();
                        quesNO++;
                    } else if (questions[quesNO] != null) {
                        Log.w(LOG_QUES_PARSE, "question : " + questions[quesNO]);
                    } else {
                        Log.w(LOG_QUES_PARSE, "Skipping: QNo " + quesNO + "Null question!");
                    }
                } else {
                    // Invalid question paper file??
                    Log.w(LOG_TAG, "One of the answer is null in Question " + quesNO + " Please check!");
                }

            } else {
                // Any other line continues the open block with a <br> separator. Passage lines
                // must be longer than three characters, and a line outside every block is only
                // logged.
                if (in_ques == true)  {
                    questions[quesNO] = questions[quesNO] + "<br>";
                    questions[quesNO] = questions[quesNO] + runlines[linect];
                } else if (in_para == true)  {
                    if (runlines[linect].length() > 3) {
                        paraBuff = paraBuff + "<br>";
                        paraBuff = paraBuff + runlines[linect];
                    }
                } else if ((in_explanation == true) && (quesNO > 1)) {
                        explanation[quesNO -1] = explanation[quesNO -1] + "<bR>";
                        explanation[quesNO -1] = explanation[quesNO -1] + runlines[linect];
                } else if ((in_explanation2 == true) && (quesNO > 1)) {
                    explanation2[quesNO -1] = explanation2[quesNO -1] + "<bR>";
                    explanation2[quesNO -1] = explanation2[quesNO -1] + runlines[linect];
                } else {
                    Log.w(LOG_QUES_PARSE, "Couldn't parse: " + runlines[linect]);
                }
            }
            linect++;
        }
        // The counter always points at the next free slot, so the accepted count is one less than
        // it.
        return quesNO - 1;
    }

    /**
     * Shown from the timer tick. Its only button makes options A to D unclickable and opens the
     * submit confirmation.
     */
    public void ShowMessageBox_TimerElapse() {

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Time expired");
        builder.setMessage("Please submit your answers")
                .setCancelable(false)
                .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {

                        // Block further answers and submit
                        rbA.setClickable(false);
                        rbB.setClickable(false);
                        rbC.setClickable(false);
                        rbD.setClickable(false);
                        rbE.setClickable(false);

                        processSubmitClick();

                    }
                });

        AlertDialog dlg = builder.create();

        if (dlg != null) {
            dlg.show();
        }
    }

    /**
     * Counts real answers, asks for confirmation, and on "Yes" stops the timer, writes the answer
     * file and the score file, and then either shows the results or closes.
     */
    public void processSubmitClick () {

        if (submitOngoing) {
            return ;
        }
        submitOngoing = true;

        // The resume data is dropped as soon as a submit starts, even if the user then declines at
        // the confirmation.
        deleteExamInfo();

        // Count the answered questions
        int i = 1, sq = 0;
        // Answers that start with "null" are the placeholder for an unanswered question and are
        // not counted. For example, 30 real answers out of 40 shows "30/40".
        while (i <= qTotal) {
            if (answer_answered[i] != null) {
                if (!answer_answered[i].startsWith("null")) {
                    sq++;
                }
            }
            i++;
        }

        Log.v(LOG_TAG, "onClick for submit. Answered = " + sq + " for" + qTotal);

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Submit for evaluation ?");
        builder.setMessage("Questions answered :" + sq + "/" + qTotal)
            .setCancelable(false)
            .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {

                    if (cdTimer != null) {
                        cdTimer.cancel();
                        cdTimer = null;
                    }

                    bSubmit.setVisibility(View.INVISIBLE);
                    rbA.setClickable(false);
                    rbB.setClickable(false);
                    rbC.setClickable(false);
                    rbD.setClickable(false);

                    try {
                        FileOutputStream fos = openFileOutput(AnswerFileName, Context.MODE_PRIVATE);
                        FileOutputStream ros = openFileOutput("R" + AnswerFileName, Context.MODE_PRIVATE);

                        OutputStreamWriter writer = new OutputStreamWriter(fos);
                        OutputStreamWriter rwriter = new OutputStreamWriter(ros);

                        String towrite = "";
                        int i = 1;
                        // Writes one line per question. A null answer turns into the text "null"
                        // through string concatenation, which is the placeholder that the browsing
                        // mode and readExamInfo check for.
                        while (i <= qTotal) {
                            towrite = towrite + answer_answered[i] + "\n";
                            i++;
                        }
                        writer.write(towrite);
                        writer.flush();
                        writer.close();

                        // The score file holds answered, right, total and a date-time line. The
                        // counts come from the latest evaluate(), which runs after every answer
                        // click and after a restore.
                        towrite = String.valueOf(qAnswered) + "\n";
                        towrite = towrite + String.valueOf(resultsMarks) + "\n";
                        towrite = towrite + String.valueOf(qTotal) + "\n";

                        // Launches the rating flow only if setInAppReview's asynchronous request
                        // has already succeeded, which only happens after a score of exactly 10.
                        if ((resultsMarks >= 10) && (inAppReviewSet == true)) {
                            showInAppReview();
                        }

                        // store the date/time too
                        DateFormat df = DateFormat.getDateTimeInstance();
                        // The device's default locale date-time format stamps when the submit took
                        // place.
                        String date;

                        Calendar cal = Calendar.getInstance();
                        date = df.format(cal.getTime());
                        towrite = towrite + date;

                        rwriter.write(towrite);
                        rwriter.flush();
                        rwriter.close();

                        fos.close();
                        ros.close();

                    } catch (java.io.IOException | NullPointerException e) {
                        // A page started with neither AnswerID nor Review has no file name to save to.
                        e.printStackTrace();
                        Toast.makeText(getApplicationContext(), "Problem saving files!", Toast.LENGTH_SHORT).show();
                    }

                    // Leaves the exam page through Activity's back handling and then opens
                    // ShowResults, unless the paper disabled results or has no questions, in which
                    // case it simply finishes.
                    if (after_exam_show_results && (qTotal > 0)) {
                        ExamPage.super.onBackPressed();
                        deleteExamInfo();
                        // Show the results screen immediately
                        showResultsOnScreen();
                    } else {
                        dialog.cancel();
                        finish();
                    }

                    // Set after the handler has done its work. The pause callback runs only after
                    // this handler returns, so onPause sees the submitted mode and writes no
                    // resume data.
                    mode = MODE_EXAM_SUBMITTED;
                }
            })
            .setNegativeButton("No", new DialogInterface.OnClickListener() {
                       public void onClick(DialogInterface dialog, int id) {
                            dialog.cancel();
                       }
            });
        AlertDialog alert = builder.create();
        alert.show();

        submitOngoing = false;
    }

    /**
     * Returns the SIM's country code in upper case.
     */
    private String getCountry() {
        TelephonyManager tm = (TelephonyManager) getApplicationContext().getSystemService(Context.TELEPHONY_SERVICE);
        return tm.getSimCountryIso().toUpperCase();
    }

    /**
     * Renders the paper's HTML fragments, such as <br> and font tags, into styled text. It uses
     * the legacy mode flag on Android N and later and the older one-argument form before that.
     */
    public static Spanned getNormalString(String str){
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N){
            return Html.fromHtml(str, Html.FROM_HTML_MODE_LEGACY);
        }
        else {
            //noinspection deprecation
            return Html.fromHtml(str);
        }
    }

    /**
     * Speaks the text after rendering it from HTML to plain text, so tags are not read aloud. The
     * four-argument form with a null utterance id is used from Lollipop on, and an empty text with
     * QUEUE_FLUSH just stops current speech.
     */
    public void speakThis(String speakText, int queueMode) {

        if (textToSpeech == null) {
            return;
        }

        String voiceQues = getNormalString(speakText).toString();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            textToSpeech.speak(voiceQues, queueMode, null, null);
        } else {
            textToSpeech.speak(voiceQues, queueMode, null);
        }
    }

    /**
     * Adds one square numbered box per question to the strip. The review modes colour each box
     * right or wrong from the loaded answers, and tapping a box jumps to that question.
     */
    public void addRollerBalls() {

        int buttonCount = qTotal;

        for (int i = 1; i < buttonCount + 1; i++) {

            rollerBall[i] = new TextView(this);

            // Converts the 35 dp box size to pixels for this screen. With a density of 2 it gives
            // 70 px, the same step updateQuestionPage uses for scrolling.
            int strip = (int)(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, HOR_SCROLL_BAR_WIDTH, getResources().getDisplayMetrics()));
            ActionBar.LayoutParams lp = new ActionBar.LayoutParams(strip, strip);
            lp.setMargins(1, 0, 1, 0);
            rollerBall[i].setLayoutParams(lp);

            rollerBall[i].setText(String.valueOf(i));
            rollerBall[i].setTextColor(Color.BLACK);
            rollerBall[i].setGravity(Gravity.CENTER);
            rollerBall[i].setBackgroundResource(R.drawable.notattended_bg);

            llAttended.addView(rollerBall[i]);

            if ((mode == MODE_REVIEW_ALL) || (mode == MODE_REVIEW_WRONG)) {
                if (answer_answered[i] != null) {
                    if (Utils.stringCompare(answer_actual[i], answer_answered[i])) {
                        rollerBall[i].setBackgroundResource(R.drawable.right_bg);
                    } else {
                        if (Utils.stringCompare(answer_answered[i], answerA[i]) ||
                                Utils.stringCompare(answer_answered[i], answerB[i]) ||
                                Utils.stringCompare(answer_answered[i], answerC[i]) ||
                                Utils.stringCompare(answer_answered[i], answerD[i]) ||
                                (foundOptionE && (Utils.stringCompare(answer_answered[i], answerE[i])))) {
                            // Answered wrong
                            rollerBall[i].setBackgroundResource(R.drawable.wrong_bg);
                        }
                    }
                }
            }

            // The target question is read back from the box's own label, so every box can share
            // the same handler code.
            rollerBall[i].setOnClickListener(new TextView.OnClickListener() {

                @Override
                public void onClick(View v) {

                    int selectedQ = Integer.valueOf(((TextView) v).getText().toString());
                    qCurrent = selectedQ;

                    // Show the selected question
                    updateQuestionPage(selectedQ, false);

                    if ((mode == MODE_REVIEW_ALL) || (mode == MODE_REVIEW_WRONG)) {
                        reviewAnswer(qCurrent);
                    }
                }
            });
        }

    }

    /**
     * Lets the user pick a problem type; each pick rebuilds the report from the current question,
     * its options and its key. "via E-mail" hands the last built report to an email chooser, but
     * only when Utils.isNetwork reports a connection.
     */
    private void bugReport() {
        AlertDialog.Builder alert = new AlertDialog.Builder(this);

        alert.setTitle("Report a bug in this question");
        alert.setIcon(R.drawable.reportbug);

        // With -1 nothing is preselected. If the user sends before picking, the report text is
        // empty or left over from an earlier pick.
        alert.setSingleChoiceItems(bugType, -1, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                bugString = "";
                if (ReceivedName != null) {
                    bugString = bugString + "Content = " + Title + "\n";
                }

                bugString = bugString + "Bug Type = " + bugType[which] + "\n";
                bugString = bugString + "Q" + qCurrent + ". " + getNormalString(questions[qCurrent]) + "\n";
                bugString = bugString + "A. " + getNormalString(answerA[qCurrent]) + "\n";
                bugString = bugString + "B. " + getNormalString(answerB[qCurrent]) + "\n";
                bugString = bugString + "C. " + getNormalString(answerC[qCurrent]) + "\n";
                bugString = bugString + "D. " + getNormalString(answerD[qCurrent]) + "\n";
                if (answerE[qCurrent] != null) {
                    bugString = bugString + "E. " + getNormalString(answerE[qCurrent]) + "\n";
                }
                    bugString = bugString + "Ans. " + getNormalString(answer_actual[qCurrent]) + "\n";
            }
        });


        alert.setNegativeButton("Cancel",
        new DialogInterface.OnClickListener() {
             public void onClick(DialogInterface dialog, int whichButton) {
             }
        });

        alert.setPositiveButton("via E-mail", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {

                        if (Utils.isNetwork(getApplicationContext())) {
                            Intent emailIntent = new Intent(Intent.ACTION_SEND);
                            emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{"bugs@examapp.example"});
                            emailIntent.putExtra(Intent.EXTRA_SUBJECT, "[Bug] " + getResources().getString(R.string.app_name) + " " + ReceivedName);
                            emailIntent.putExtra(Intent.EXTRA_TEXT, "Hi, " + "\n\n" + "Please review the defect : \n\n Thanks." + bugString);

                            emailIntent.setType("message/rfc822");
                            ExamPage.this.startActivity(Intent.createChooser(emailIntent, "Choose an EMAIL client"));
                        } else {
                            Toast.makeText(getApplicationContext(), "Please enable internet connection", Toast.LENGTH_SHORT).show();
                        }
                    }
                }
        );
        alert.create().show();
    }

    /**
     * Returns true only when write storage permission is already granted. Otherwise it shows a
     * toast telling the user to enable it in settings, or requests it with code 8, and returns
     * false in both cases.
     */
    private boolean CheckStoragePermissions() {

        if (ContextCompat.checkSelfPermission(ExamPage.this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            // Should we show an explanation?
            if (ActivityCompat.shouldShowRequestPermissionRationale(ExamPage.this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {

                Toast.makeText(getApplicationContext(), "Enable storage permission in phone settings for this app and retry", Toast.LENGTH_LONG).show();

            } else {

                ActivityCompat.requestPermissions(ExamPage.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 8);
            }
            return (false);
        }
        return (true);
    }

    /**
     * Folder under the app's external files directory.
     */
    private String getBugFilePath(Context con) {
        return (con.getExternalFilesDir(null).getAbsolutePath() + File.separator + "Norrelix");
    }

    /**
     * Temporary folder under the app's external files directory that holds the JPEG copy of a
     * shared image.
     */
    private String getWAFilePath(Context con) {
        return (con.getExternalFilesDir(null).getAbsolutePath() + File.separator + "_tempWA");
    }

    /**
     * The manager is created at the end of onCreate. The ReviewInfo is filled only when a
     * requestReviewFlow call succeeds.
     */
    ReviewManager inAppManager; // In-app review
    ReviewInfo inAppReviewInfo;
    // Shows the time left until the first tick of the countdown arrives.
    public void updateTimer() {
        timer.setText(String.format("%02d", remainingSeconds / 60) + ":" + String.format("%02d", remainingSeconds % 60));
    }
    Long startTime = 0L, usedTime= 0L;
    /**
     * Becomes true only when an asynchronous review request succeeds. Until then, submits do not
     * launch the flow.
     */
    Boolean inAppReviewSet = false;

    /**
     * Starts the asynchronous request for the rating flow. The listener stores the result and sets
     * or clears inAppReviewSet, so the flow can be launched later from the submit handler.
     */
    void setInAppReview() {
        if (inAppManager == null) {
            return;
        }

        Task<ReviewInfo> review_request = inAppManager.requestReviewFlow();
        review_request.addOnCompleteListener(new OnCompleteListener<ReviewInfo>() {
            @Override
            public void onComplete(Task<ReviewInfo> task) {
                if (task.isSuccessful()) {
                    // We can get the ReviewInfo object
                    inAppReviewInfo =  task.getResult();
                    inAppReviewSet = true;
                } else {
                    // There was some problem
                    inAppReviewSet = false;
                }
            }
        });
    }
    /**
     * Launches the rating flow with the ReviewInfo stored earlier. The completion result is
     * ignored, so the submit goes on regardless of whether the flow was shown.
     */
    void showInAppReview() {

        if (inAppManager == null) {
            return;
        }

        Log.v(LOG_TAG, "showInAppReview: Review requested !");

        Task<Void> flow = inAppManager.launchReviewFlow(ExamPage.this, inAppReviewInfo);
        flow.addOnCompleteListener(new OnCompleteListener<Void>() {
            @Override
            public void onComplete(Task<Void> task) {
            }
       });
    }
}
