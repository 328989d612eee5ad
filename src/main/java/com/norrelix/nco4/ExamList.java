/*
 * Lists either full exams or chapter quizzes, picked by the "Subject" extra, and starts the chosen
 * one in ExamPage. onCreate picks a layout, loads an ad banner for non-premium users and wires
 * each row to startExam with its position. startExam blocks non-premium users who are offline or
 * who tap a "-Pro" entry, then asks for Practice or Real mode and hands off to
 * startExamBasedOnMode. That method sends the resource, answer name, title and mode from the
 * matching QPConfig arrays. Each row's tick icon comes from whether its answer file exists, so
 * ticks are refreshed on every resume.
 */
package com.norrelix.nco4;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

public class ExamList extends Activity {

    public String LOG_TAG = "ExamList";
    /**
     * Starts empty and has the extra appended, so a missing "Subject" leaves it empty; any value
     * other than "Exam" then uses the chapter arrays in setImageIcon_and_Text and
     * startExamBasedOnMode.
     */
    public String Subject ="";

    private LinearLayout ll1, ll2, ll3, ll4, ll5, ll6, ll7, ll8, ll10, ll9;
    private ImageView tick1, tick2, tick3, tick4, tick5, tick6, tick7, tick8, tick9, tick10, tick11;
    private ImageButton bBack;
    private LinearLayout lAdv;
    /**
     * Row position of the last tap, kept in a field so the mode dialog's buttons can read it when
     * pressed.
     */
    private int examIndex = 0;
    /**
     * Number of entries read from QPConfig for the current subject; the three arrays below have 15
     * slots, so that count must not exceed 15.
     */
    int listCount = 0;
    String[] testName = new String[15];
    String[] qpName = new String[15];
    String[] ansName = new String[15];

    AdView adView = null;
    AdRequest adRequest;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        final Bundle extras = getIntent().getExtras();
        // Returning here skips setContentView, so no views or listeners exist; onResume checks
        // tick1 for this case.
        if (extras == null) {
            return;
        } else {
            String s = extras.getString("Subject");
            if (s != null)
                Subject += s;
        }

        // Only "Chapter" selects the chapter layout; every other value, including an empty one,
        // uses exam_list.
        if (Utils.stringCompare(Subject, "Chapter"))
            setContentView(R.layout.chapter_quiz);
        else
            setContentView(R.layout.exam_list);

        lAdv = (LinearLayout) findViewById(R.id.ll_advertising);
        // Premium users get the ad area hidden and adView left null, which the pause, resume and
        // destroy handlers test before use.
        if (Options.mIsPremium)
            lAdv.setVisibility(View.GONE);
        else {
            adView = findViewById(R.id.adView);
            adRequest = new AdRequest.Builder().build();
            adView.loadAd(adRequest);
        }

        ll1 = (LinearLayout) findViewById(R.id.ll1);
        ll2 = (LinearLayout) findViewById(R.id.ll2);
        ll3 = (LinearLayout) findViewById(R.id.ll3);
        ll4 = (LinearLayout) findViewById(R.id.ll4);
        ll5 = (LinearLayout) findViewById(R.id.ll5);
        ll6 = (LinearLayout) findViewById(R.id.ll6);
        ll7 = (LinearLayout) findViewById(R.id.ll7);
        ll8 = (LinearLayout) findViewById(R.id.ll8);

        tick1 = (ImageView) findViewById(R.id.bTick1);
        tick2 = (ImageView) findViewById(R.id.bTick2);
        tick3 = (ImageView) findViewById(R.id.bTick3);
        tick4 = (ImageView) findViewById(R.id.bTick4);
        tick5 = (ImageView) findViewById(R.id.bTick5);
        tick6 = (ImageView) findViewById(R.id.bTick6);
        tick7 = (ImageView) findViewById(R.id.bTick7);
        tick8 = (ImageView) findViewById(R.id.bTick8);

        // INVISIBLE rather than GONE, so rows 7 and 8 still take their space in the layout.
        ll7.setVisibility(View.INVISIBLE);
        ll8.setVisibility(View.INVISIBLE);

        // Each row passes its zero-based position, so ll1 opens entry 0 and ll8 entry 7.
        ll1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startExam(0);
            }
        });
        ll2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               startExam(1);
            }
        });
        ll3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               startExam(2);
            }
        });
        ll4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               startExam(3);
            }
        });
        ll5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               startExam(4);
            }
        });
        ll6.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               startExam(5);
            }
        });
        ll7.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               startExam(6);
            }
        });
        ll8.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               startExam(7);
            }
        });
        setImageIcon_and_Text();

    }

    @Override
    public void onDestroy() {
        // adView is non-null only when an ad was loaded in onCreate.
        if (adView != null)
            adView.destroy();
        super.onDestroy();
    }
    @Override
    public void onPause() {
        if (adView != null)
            adView.pause();
        super.onPause();
    }
    @Override
    public void onResume() {
        // Ticks are refreshed on every resume so an answer file written by the finished exam shows
        // as done on return. A screen started with no extras has no ticks to refresh.
        if (tick1 != null)
            setImageIcon_and_Text();
        super.onResume();
        if (adView != null)
            adView.resume();
    }

    /**
     * getFileStreamPath resolves the name in the app's private files directory. The checks run in
     * order, so a finished exam shows the "right" icon even when it is a locked premium one for a
     * free user; otherwise a premium exam gets the pro badge and the rest a plain dot.
     */
    private void setTick(boolean isPremiumExam, String resID, ImageView tick){
        if (getBaseContext().getFileStreamPath(resID).exists())
            tick.setBackgroundResource(R.drawable.right);
        else if (isPremiumExam && !Options.mIsPremium)
            tick.setBackgroundResource(R.drawable.circle_pro);
        else
            tick.setBackgroundResource(R.drawable.bluedot);
    }

    void setImageIcon_and_Text(){
        // The answer name is the resource name plus "ans"; for example, a resource named qp1 gives
        // qp1ans, the same name startExamBasedOnMode sends as AnswerID.
        if(Utils.stringCompare(Subject, "Exam")) {
            listCount =  QPConfig.QP_COUNT;
            /* Retrieve exam titles and answer file names */
            for (int index = 0; index < listCount; index++) {
                testName[index] = QPConfig.QTitle[index].toString();
                ansName[index] = QPConfig.resQP[index].toString() + "ans";
            }
        }
        else {
            listCount =  QPConfig.QP_COUNT_CHAP;
            /* Retrieve exam titles and answer file names */
            for (int index = 0; index < listCount; index++) {
                testName[index] = QPConfig.QTitle_CHAP[index].toString();
                ansName[index] = QPConfig.resQP_CHAP[index].toString() + "ans";
            }
        }

        // Tick n maps to entry n-1 and is set only when listCount reaches it; with a count of 6,
        // tick1 to tick6 are set and the rest keep their layout image. A title containing "-Pro"
        // marks a premium entry.
        if (listCount > 0)
            setTick(testName[0].contains("-Pro"),ansName[0],tick1);
        if (listCount > 1)
            setTick(testName[1].contains("-Pro"),ansName[1],tick2);
        if (listCount > 2)
            setTick(testName[2].contains("-Pro"),ansName[2],tick3);
        if (listCount > 3)
            setTick(testName[3].contains("-Pro"),ansName[3],tick4);
        if (listCount > 4)
            setTick(testName[4].contains("-Pro"),ansName[4],tick5);
        if (listCount > 5)
            setTick(testName[5].contains("-Pro"),ansName[5],tick6);
        if (listCount > 6)
            setTick(testName[6].contains("-Pro"),ansName[6],tick7);
        if (listCount > 7)
            setTick(testName[7].contains("-Pro"),ansName[7],tick8);
        if (listCount > 8)
            setTick(testName[8].contains("-Pro"),ansName[8],tick9);
        if (listCount > 9)
            setTick(testName[9].contains("-Pro"),ansName[9],tick10);
        if (listCount > 10)
            setTick(testName[10].contains("-Pro"),ansName[10],tick11);
    }

    void startExam(int index) {
        examIndex = index;
        //Check Internet and premium member
        if (!Options.mIsPremium) {
            if (!Utils.isNetwork(getApplicationContext())) {
                Utils.showMsgInternet(this, Utils.MSG_INTERNET);
                return;
            }
            else if ((Utils.stringCompare(Subject,"Exam") &&  QPConfig.QTitle[index].contains("-Pro")) ||
                    (Utils.stringCompare(Subject,"Chapter") &&  QPConfig.QTitle_CHAP[index].contains("-Pro"))) {
                Utils.showMsgInternet(this, Utils.MSG_PRO); //Need to Buy Premium
                return;
            }
        }

        // The positive button gives Practice and the negative gives Real; that mode string goes
        // unchanged into the "Mode" extra.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Choose the quiz mode");
        builder.setMessage("Practice mode to learn,\nReal (timed mode) to evaluate")
                .setPositiveButton("Practice", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        startExamBasedOnMode(examIndex,"Practice");
                    }
                })
                .setNegativeButton("Real", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        startExamBasedOnMode(examIndex,"Real");
                    }
                });
        // Create the AlertDialog object and show it
        AlertDialog dialog = builder.create();
        if (dialog != null) {
            dialog.show();
        }
    }
    void startExamBasedOnMode(int index, String mode) {
        // Both branches send the same four extras and differ only in which QPConfig arrays they
        // read, matching the choice made in setImageIcon_and_Text.
        if (Utils.stringCompare(Subject, "Exam")) {
            Intent intent = new Intent(this, ExamPage.class);
            Log.v(LOG_TAG, "startExam " + index + QPConfig.QTitle[index]);
            intent.putExtra("ResourceID", QPConfig.resQP[index].toString());
            intent.putExtra("AnswerID", QPConfig.resQP[index].toString()+"ans");
            intent.putExtra("Title", QPConfig.QTitle[index].toString());
            intent.putExtra("Mode", mode);
            startActivity(intent);
        }
        else {
            Intent intent = new Intent(this, ExamPage.class);
            Log.v(LOG_TAG, "startExam " + index + QPConfig.QTitle_CHAP[index]);
            intent.putExtra("ResourceID", QPConfig.resQP_CHAP[index].toString());
            intent.putExtra("AnswerID", QPConfig.resQP_CHAP[index].toString()+"ans");
            intent.putExtra("Title", QPConfig.QTitle_CHAP[index].toString());
            intent.putExtra("Mode", mode);
            startActivity(intent);
        }
    }
}
