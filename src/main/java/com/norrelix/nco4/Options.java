/*
 * Serves as the app's home menu. onCreate wires each menu row to open another screen, a promotion
 * dialog, a share chooser or a rating prompt, then forwards notification extras, schedules
 * notifications and enables the boot receiver. Every onResume first chooses the premium or basic
 * layout, then offers to resume an unfinished exam recorded in the private file RESUMEEXAM, then
 * sets the daily-quiz icon. The static mIsPremium flag is written by configurePremium and
 * configureBasic and read by checkOngoingExam, so that call order matters. Store links try a
 * market: URI first and fall back to the https page when no app handles it.
 */
package com.norrelix.nco4;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.RequestConfiguration;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

public class Options extends Activity {
    public String LOG_TAG = "OptionsPage";
    /**
     * Gives the capacity of both static arrays below, so each holds 20 slots that start as null.
     */
    final static int MAX_FILE_COUNT = 20;
    final static String[] LocalExamFolderPaths = new String[MAX_FILE_COUNT];
    final static String[] LocalExamTitles = new String[MAX_FILE_COUNT];
    /**
     * Static, so the value outlives this activity instance within the process; once true,
     * checkForPremiumUI stops consulting the premium file.
     */
    static boolean mIsPremium;
    /**
     * Stays null until configureBasic runs, which is why onPause, onDestroy and onResume check it
     * before use.
     */
    AdView adView = null;
    AdRequest adRequest;
    /**
     * These five fields are filled by checkOngoingExam from RESUMEEXAM and read later, when the
     * user presses Resume in its dialog.
     */
    private String quizTitle = "";
    private String quizAnsFile = "";
    private String quizQuesFile = "";
    private String quizMode = "";
    private String quizTimeSpent = "";
    /**
     * Each promoted app has a dialog title, a package name used for the install check and store
     * link, and a drawable.
     */
    final String mTitle_ieo = "IEO 4 App";
    final String promo_link_ieo = "com.norrelix.ieo4";
    final int mImage_ieo = R.drawable.ieo4;
    final String mTitle_nso = "NSO 4 App";
    final String promo_link_nso = "com.norrelix.nso4";
    final int mImage_nso = R.drawable.nso4;
    final String mTitle_imo = "IMO 4 App";
    final String promo_link_imo = "com.norrelix.imo4";
    final int mImage_imo = R.drawable.imo4;
    private LinearLayout lDaily, lQuiz1, lQuiz2, lQuiz3, lPromo1, lPromo2, lPromo3, lPromo4, lReview, lShare, lReports, lSyllabus, lRateUs, lMoreApps,lBuy, lAdv;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.options);

        Billing.getPurchaseDetails(this);

        // Each id must exist in R.layout.options; a missing one yields null here and a
        // NullPointerException when its listener is set below.
        lDaily = (LinearLayout) findViewById(R.id.lDaily);
        lQuiz1 = (LinearLayout) findViewById(R.id.lQuiz1);
        lQuiz2 = (LinearLayout) findViewById(R.id.lQuiz2);
        lQuiz3 = (LinearLayout) findViewById(R.id.lQuiz3);
        lPromo1 = (LinearLayout) findViewById(R.id.lPromo1);
        lPromo2 = (LinearLayout) findViewById(R.id.lPromo2);
        lPromo3 = (LinearLayout) findViewById(R.id.lPromo3);
        lPromo4 = (LinearLayout) findViewById(R.id.lPromo4);
        lReview = (LinearLayout) findViewById(R.id.lReview);
        lReports = (LinearLayout) findViewById(R.id.lReports);
        lSyllabus = (LinearLayout) findViewById(R.id.lSyllabus);
        lShare = (LinearLayout) findViewById(R.id.lMessage);
        lRateUs = (LinearLayout) findViewById(R.id.lRate);
        lMoreApps = (LinearLayout) findViewById(R.id.lMoreApps);
        lBuy = (LinearLayout) findViewById(R.id.lBuy);
        lAdv = (LinearLayout) findViewById(R.id.ll_advertising);

        lDaily.setOnClickListener (new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RandomQuiz.showDailyQuiz(Options.this,false);
            }
        });

        // The chapter row is hidden but still wired; the "Subject" extra is what tells ExamList
        // whether to list chapters or full exams.
        lQuiz2.setVisibility(View.GONE);
        lQuiz2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Options.this, ExamList.class);
                intent.putExtra("Subject", "Chapter");
                startActivity(intent);
            }
        });

        lQuiz1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Options.this, ExamList.class);
                intent.putExtra("Subject", "Exam");
                startActivity(intent);
            }
        });
        
        // Promo rows 1 to 3 use dedicated dialogs (NSO, IMO, IEO); row 4 uses the generic
        // showLaunchApp with a logo and a description.
        lPromo1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showLaunch_nso(Options.this);
            }
        });
        lPromo2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showLaunch_imo(Options.this);
            }
        });
        lPromo3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showLaunch_ieo(Options.this);
            }
        });
        lPromo4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When the package is missing, the dialog title becomes the description string
                // passed last; when installed, it reads "Open NCERT 4 Solutions App".
                showLaunchApp(R.drawable.logo_ncert4, "com.sanaedutech.ncert4", "NCERT 4 Solutions App", " NCERT/CBSE Class 4 app Solutions");                    }
            });

        lSyllabus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // StudyPage receives the resource name to display and the screen title as extras.
                Intent intent = new Intent(Options.this, StudyPage.class);
                intent.putExtra("ResourceID", "ebook_syllabus");
                intent.putExtra("Title", "NCO Syllabus");
                startActivity(intent);
            }
        });
        lRateUs.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                feedbackReview();
            }
        });
        lReview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Options.this, Review.class);
                startActivity(intent);
            }
        });
        lReports.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Options.this, ReportList.class);
                startActivity(intent);
            }
        });
        lMoreApps.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Options.this,ListApps.class);
                startActivity(intent);
            }
        });
        lShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is not cancelable, so only its two buttons close it; Yes builds a
                // plain-text share whose body ends with the store URL for the package name in
                // R.string.applink.
                AlertDialog.Builder builder = new AlertDialog.Builder(Options.this);
                builder.setTitle("Spread the goodness !");
                builder.setMessage("Inform your friends about this app ..")
                        .setCancelable(false)
                        .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                Intent i = new Intent(android.content.Intent.ACTION_SEND);
                                i.setType("text/plain");
                                i.putExtra(android.content.Intent.EXTRA_SUBJECT, getResources().getString(R.string.app_name) + "  from Bright Path Studios");
                                i.putExtra(android.content.Intent.EXTRA_TEXT, "I have come across this " + getResources().getString(R.string.app_name) + " app and it is good. Try it out https://play.google.com/store/apps/details?id=" + getResources().getString(R.string.applink));
                                // The chooser lets the user pick any app that accepts ACTION_SEND
                                // text/plain.
                                startActivity(Intent.createChooser(i, "Share via"));
                            }
                        })
                        .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                            }
                        });
                AlertDialog alert = builder.create();
                alert.show();
            }
        });

        lBuy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Options.this, Billing.class);
                startActivity(intent);
            }
        });
        // Check for notification data
        Bundle extras = getIntent().getExtras();
        // A launch from a notification carries a "code" extra; all extras are forwarded unchanged
        // so Notifications sees the same payload, while this menu stays underneath it.
        if (extras != null) {
            if (extras.getString("code") != null) {
                Intent intent = new Intent(this, Notifications.class);
                intent.putExtras(extras);
                startActivity(intent);
            }
        }
        // Runs on every onCreate; a RuntimeException is only logged so the menu still opens when
        // scheduling fails.
        try {
            Notifications.scheduleNotification(this.getApplicationContext());
        } catch (RuntimeException e){
            Log.e(LOG_TAG,"scheduleNotification: Not possible, throwing exception");
        }
        ComponentName receiver = new ComponentName(this, BootReceiver.class);
        PackageManager pm = this.getPackageManager();
        // Enabling the BootReceiver component lets it receive broadcasts; DONT_KILL_APP keeps the
        // running process alive while the component state changes.
        pm.setComponentEnabledSetting(receiver, PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);

        //---------------Marquee---------------------
        TextView tvMarquee = (TextView) findViewById(R.id.tMarqueeText);
        // Scrolling needs all four steps: single line, MARQUEE ellipsizing and the selected state,
        // without which the text stays still; the repeat limit stops it after five passes.
        tvMarquee.setText(getResources().getString(R.string.marquee_promo));
        tvMarquee.setEllipsize(TextUtils.TruncateAt.MARQUEE);
        tvMarquee.setSingleLine(true);
        tvMarquee.setMarqueeRepeatLimit(5);
        tvMarquee.setSelected(true);
        //---------------End marquee---------------------

    }

    /**
     * If the package is not installed, its store page opens (market: first, https if no handler);
     * otherwise it is launched, and a toast appears when it has no launch intent.
     */
    private void launchApp(String promo_link) {
        if(!isAppInstalled(promo_link)) {
            try {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + promo_link));
                startActivity(intent);
            } catch (android.content.ActivityNotFoundException anfe) {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + promo_link));
                startActivity(intent);
            }
        } else {
            if(!openApp(this,promo_link))
                Toast.makeText(getApplicationContext(),"Try reinstalling Current-affairs app",Toast.LENGTH_SHORT).show();
        }
    }
    /**
     * getLaunchIntentForPackage returns null when the package has no launcher entry, which is
     * reported as false; NEW_TASK is set because the context may be an application context rather
     * than an activity.
     */
    public static boolean openApp(Context context, String packageName) {
        Intent i = context.getPackageManager().getLaunchIntentForPackage(packageName);
        if (i == null) {
            return false;
        }
        i.addCategory(Intent.CATEGORY_LAUNCHER);
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(i);
        return true;
    }
    /**
     * getPackageInfo throws NameNotFoundException for an absent package, so reaching the next line
     * means it is installed.
     */
    private boolean isAppInstalled(String packageName) {
        PackageManager pm = getPackageManager();
        boolean installed = false;
        try {
            pm.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
            installed = true;
        } catch (PackageManager.NameNotFoundException e) {
            installed = false;
        }
        return installed;
    }

    /**
     * Hides the ad container and buy row; adView is not created here.
     */
    private void configurePremium() {
        mIsPremium = true;
        lAdv.setVisibility(View.GONE);
        lBuy.setVisibility(View.GONE);
    }

    /**
     * Runs on every onResume in basic mode, so the SDK is initialized and a fresh banner request
     * is loaded each time the screen returns.
     */
    private void configureBasic() {
        mIsPremium = false;
        adView = (AdView) findViewById(R.id.adView);
        //----------Advertisement -----------------------
        MobileAds.initialize(getApplicationContext());
        // Requests from the listed test devices get test ads instead of live ones; the second id
        // comes from a string resource.
        List<String> testDeviceIds = new ArrayList<String>();
        testDeviceIds.add("B3EEABB8EE11C2BE770B684D95219ECB");
        testDeviceIds.add(getResources().getString(R.string.test_device));
        RequestConfiguration requestConfiguration
                = new RequestConfiguration.Builder()
                .setTestDeviceIds(testDeviceIds)
                .build();
        MobileAds.setRequestConfiguration(requestConfiguration);
        adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);
        //----------end-of-Advertisement -----------------------
    }

    public void checkOngoingExam() {
        String content = readLocalFile("RESUMEEXAM");
        // A missing file gives null; a read error gives "", which splits into one element and
        // fails the length check below.
        if (content == null) {
            return;
        }
        // readLocalFile ends each line with "\n", and split drops trailing empty strings, so a
        // file of eight lines gives exactly eight entries.
        String contentList[] = content.split("\n");
        if (contentList.length < 8) {
            return;
        }
        quizTitle = contentList[0].toString().trim();
        quizQuesFile = contentList[1].toString().trim();
        quizAnsFile = contentList[2].toString().trim();
        quizMode = contentList[6].toString().trim();
        quizTimeSpent = contentList[7].toString().trim();

        // Basic users must be online to resume, since the exam screen shows ads; this relies on
        // checkForPremiumUI having set mIsPremium earlier in onResume.
        if (!mIsPremium) { // Check for internet only for non-premium users
            if (!Utils.isNetwork(getApplicationContext())) {
                Utils.showMsgInternet(this, Utils.MSG_RESUME_QUIZ);
                return;
            }
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // The two exam modes get the resume-exam title; any other mode, including an empty one, is
        // treated as an answer review.
        if (Utils.stringCompare(quizMode, "MODE_EXAM") || Utils.stringCompare(quizMode, "MODE_PRACTICE_EXAM")) {
            builder.setTitle("Resume your previous Quiz/Exam ?");
        } else {
            builder.setTitle("Resume your previous answer review ?");
        }
        builder.setMessage(quizTitle)
                .setCancelable(false)
                .setPositiveButton("Resume", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        Intent intent = new Intent(Options.this, ExamPage.class);
                        intent.putExtra("Title", quizTitle);
                        intent.putExtra("ResourceID", quizQuesFile);
                        intent.putExtra("TimeSpent", quizTimeSpent);

                        // Extras by mode: MODE_EXAM gets both AnswerID and Review, because the
                        // else below also fires for it; MODE_PRACTICE_EXAM gets AnswerID plus
                        // Mode=Practice; any other mode gets only Review, all set to the answer
                        // resource.
                        if (Utils.stringCompare(quizMode, "MODE_EXAM")) {
                            intent.putExtra("AnswerID", quizAnsFile);
                        }
                        if (Utils.stringCompare(quizMode, "MODE_PRACTICE_EXAM")) {
                            intent.putExtra("AnswerID", quizAnsFile);
                            intent.putExtra("Mode", "Practice");
                        } else {
                            intent.putExtra("Review", quizAnsFile);
                        }
                        // Resuming leaves RESUMEEXAM in place; only Cancel removes it.
                        startActivity(intent);
                        dialog.cancel();
                    }
                })
                .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int arg1) {
                        dialog.cancel();
                        // Deleting the file stops the prompt from appearing on the next onResume.
                        File file = new File(getFilesDir(), "RESUMEEXAM");
                        Log.v(LOG_TAG, "readExamInfo: Old file deleted");
                        file.delete();
                    }

                });
        AlertDialog dialog = builder.create();
        if (dialog != null) {
            dialog.show();
        }
    }

    @Override
    public void onDestroy() {
        // The banner is released before super.onDestroy; in premium mode adView may be null.
        if (adView != null) {
            adView.destroy();
        }
        super.onDestroy();
    }

    @Override
    public void onPause() {
        // Pausing the banner stops ad refresh while the screen is hidden.
        if (adView != null) {
            adView.pause();
        }
        super.onPause();
    }

    private void checkForPremiumUI() {
        // The premium file is checked only while the flag is false; a true flag skips it.
        if (mIsPremium || ActivateKey.checkPremiumFile(this)) {
            configurePremium();
        } else {
            configureBasic();
        }
    }
    @Override
    public void onResume() {
        // Must precede checkOngoingExam, which reads mIsPremium to decide whether a network check
        // is needed.
        checkForPremiumUI();
        super.onResume();
        checkOngoingExam();
        // adView was just set by configureBasic in basic mode, so this resumes the newly loaded
        // banner.
        if (adView != null) {
            adView.resume();
        }
        ImageView ivDaily = (ImageView) findViewById(R.id.bDaily);
        // The daily-quiz icon switches to its "new" variant whenever RandomQuiz reports that a new
        // quiz is due.
        if (RandomQuiz.newQuizNeeded(this)) {
            ivDaily.setBackgroundResource(R.drawable.logo_parnew);
        } else {
            ivDaily.setBackgroundResource(R.drawable.logo_par);
        }
    }

    /**
     * Returns null if the private file does not exist, "" if reading throws, and otherwise every
     * line with a trailing "\n", e.g. a file "A\nB" yields "A\nB\n".
     */
    private String readLocalFile(String filepath) {
        if (!getBaseContext().getFileStreamPath(filepath).exists()) {
            return null;
        }
        // try-with-resources closes the reader on both the normal and the exception path.
        try (BufferedReader br = new BufferedReader(new InputStreamReader(openFileInput(filepath)))) {
            String line;
            StringBuffer buffer = new StringBuffer();
            while ((line = br.readLine()) != null) {
                buffer.append(line + "\n");
            }
            return buffer.toString();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Same market-then-https fallback as the share link, using the app's own package name from
     * R.string.applink.
     */
    private void feedbackReview() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Encourage our developer team !");
        builder.setMessage("Encourage us by rating five stars in Google Play")
                .setPositiveButton("Yes, rate 5 stars", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        final String appPackageName = getResources().getString(R.string.applink);
                        try {
                            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
                        } catch (android.content.ActivityNotFoundException anfe) {
                            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
                        }
                    }
                })
                .setNegativeButton("Not now, later", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // User cancelled the dialog
                    }
                });
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    void CheckGPSPermissions() {
        // Requests the permission only when it is not granted and no rationale is pending; request
        // code 8 identifies this request in the permission result callback.
        if ((ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) || (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.ACCESS_COARSE_LOCATION))) {
            // Already granted, or a rationale should be shown first
        } else {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_COARSE_LOCATION}, 8);
        }
    }

    void simulateRandomQuiz(){
        // A false result means no quiz was generated, so the user gets a toast instead of an exam
        // screen.
        boolean randomed = RandomQuiz.randomGenerator(getApplicationContext());
        if (randomed){
            Intent intent = new Intent(Options.this, ExamPage.class);
            // Opens the generated files in practice mode, with the answer resource named after the
            // question file plus "ans".
            intent.putExtra("Title", "Quick Quiz 10 QA");
            intent.putExtra("ResourceID", "randomquestions.txt");
            intent.putExtra("AnswerID", "randomquestions.txtans");
            intent.putExtra("Mode", "Practice");
            startActivity(intent);
        } else {
            Toast.makeText(getApplicationContext(),"Quick quiz not ready yet, try later", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Both branches replace the title set at the start with one matching the install state; the
     * dialog can be dismissed by back or by an outside tap.
     */
    private void showLaunch_ieo(Context mContext) {

        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setCancelable(true);
        builder.setTitle(mTitle_ieo);
        // When installed, the positive button launches the app; otherwise it opens its store page
        // with the usual https fallback.
        if(Utils.isAppInstalled(getPackageManager(),promo_link_ieo)) {
            builder.setTitle("Open IEO 4 App");
            builder.setPositiveButton("Launch IEO 4 App", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    if(!Utils.openApp(getApplicationContext(),promo_link_ieo)) {
                        Toast.makeText(getApplicationContext(), "Try reinstalling IEO 4 App", Toast.LENGTH_SHORT).show();
                    }
                    dialog.dismiss();
                }
            });
        } else {
            builder.setTitle("Install English Olympiad");
            builder.setPositiveButton("Install Now", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    try {
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id="+promo_link_ieo)));
                    } catch (android.content.ActivityNotFoundException anfe) {
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id="+promo_link_ieo)));
                    }
                    dialog.dismiss();
                }
            });
        }
        final AlertDialog alert = builder.create();
        alert.show();
    }
    /**
     * Same flow as showLaunch_ieo, applied to the NSO package and titles.
     */
    private void showLaunch_nso(Context mContext) {

        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setCancelable(true);
        builder.setTitle(mTitle_nso);
        if(Utils.isAppInstalled(getPackageManager(),promo_link_nso)) {
            builder.setTitle("Open NSO 4 App");
            builder.setPositiveButton("Launch NSO 4 App", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    if(!Utils.openApp(getApplicationContext(),promo_link_nso)) {
                        Toast.makeText(getApplicationContext(), "Try reinstalling NSO 4 App", Toast.LENGTH_SHORT).show();
                    }
                    dialog.dismiss();
                }
            });
        } else {
            builder.setTitle("Install Science Olympiad");
            builder.setPositiveButton("Install Now", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    try {
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id="+promo_link_nso)));
                    } catch (android.content.ActivityNotFoundException anfe) {
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id="+promo_link_nso)));
                    }
                    dialog.dismiss();
                }
            });
        }
        final AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Same flow as showLaunch_ieo, applied to the IMO package and titles.
     */
    private void showLaunch_imo(Context mContext) {

        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setCancelable(true);
        builder.setTitle(mTitle_imo);
        if(Utils.isAppInstalled(getPackageManager(),promo_link_imo)) {
            builder.setTitle("Open IMO 4 App");
            builder.setPositiveButton("Launch IMO 4 App", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    if(!Utils.openApp(getApplicationContext(),promo_link_imo)) {
                        Toast.makeText(getApplicationContext(), "Try reinstalling IMO 4 App", Toast.LENGTH_SHORT).show();
                    }
                    dialog.dismiss();
                }
            });
        } else {
            builder.setTitle("Install Mathematics Olympiad");
            builder.setPositiveButton("Install Now", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    try {
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id="+promo_link_imo)));
                    } catch (android.content.ActivityNotFoundException anfe) {
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id="+promo_link_imo)));
                    }
                    dialog.dismiss();
                }
            });
        }
        final AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * An empty mTitle skips the first title, but the later branch titles still apply: "Open " +
     * mTitle when installed, else the description string.
     */
    private void showLaunchApp (int LogoID, final String promo_link, final String mTitle, final String description) {

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setCancelable(true);
        builder.setIcon(LogoID);
        if (mTitle.length() > 0) {
            builder.setTitle(mTitle);
        }
        if (Utils.isAppInstalled(getPackageManager(), promo_link)) {
            builder.setTitle("Open " + mTitle);
            builder.setPositiveButton("Open " + mTitle, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    // Options.this is passed so the launch starts from this activity's context; a
                    // false result shows a reinstall toast naming the app.
                    if (!Utils.openApp(Options.this, promo_link)) {
                        Toast.makeText(Options.this, "Try reinstalling " + mTitle, Toast.LENGTH_SHORT).show();
                    }
                    dialog.dismiss();
                }
            });
        } else {
            builder.setTitle(description);
            builder.setPositiveButton("Install Now ", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    try {
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + promo_link)));
                    } catch (android.content.ActivityNotFoundException anfe) {
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + promo_link)));
                    }
                    dialog.dismiss();
                }
            });
        }
        final AlertDialog alert = builder.create();
        alert.show();
    }
}
