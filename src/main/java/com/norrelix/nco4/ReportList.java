/*
 * Lists the results of previously taken question papers, one row per paper that has a usable saved
 * result file, and opens a paper for review when its row is tapped. onCreate fills eight parallel
 * lists through configureListArrays, which scans the full papers and then the chapter papers from
 * QPConfig, and passes them as arrays to ReportSingleQuiz. Each listed paper's title and resource
 * name are also stored at the same index in testName and resName, so a tapped position maps back
 * to its paper. With no results, a single placeholder row is shown and taps on it do nothing.
 */
package com.norrelix.nco4;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import java.util.ArrayList;

//.to show prev test summary
public class ReportList extends Activity {
    public static String LOG_TAG = "ReportList";
    public static final Integer MAX_QUIZ_COUNT = 1000;
    /**
     * Static, yet it indexes the per-instance testName and resName arrays, so onCreate must reset
     * it before the lists are filled.
     */
    public static Integer countQuiz = 0;

    ListView list;

    ArrayList<String> aTest = new ArrayList<String>();
    ArrayList<String> aMarks = new ArrayList<String>();
    ArrayList<String> aAttended = new ArrayList<String>();
    ArrayList<String> aTotal = new ArrayList<String>();
    ArrayList<String> aPercentage = new ArrayList<String>();
    ArrayList<String> aGrade = new ArrayList<String>();
    ArrayList<String> aDate = new ArrayList<String>();
    ArrayList<Integer> aImg = new ArrayList<Integer>();

    /**
     * Stays false when no result file qualified; the placeholder row is then shown and
     * startReportsReview ignores taps.
     */
    public boolean resultsPresent = false;


    /**
     * Indexed by countQuiz in the order rows are added, so entry i matches list position i.
     */
    String testName[] = new String[MAX_QUIZ_COUNT];
    String resName[] = new String[MAX_QUIZ_COUNT];




    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.report_list);
        countQuiz = 0;

        configureListArrays();

        if (!resultsPresent) {
            aTest.add("No quiz taken yet !");
            aImg.add(R.drawable.transcy);
            aMarks.add("");
            aGrade.add("");
            aPercentage.add("NA");
            aAttended.add("");
            aTotal.add("");
            aDate.add("Please try again later");
        }

        // All eight lists have the same length here, because each row or placeholder appends to
        // every one of them.
        String[] tTestName = aTest.toArray(new String[aTest.size()]);
        String[] tMarks = aMarks.toArray(new String[aMarks.size()]);
        String[] tAttended = aAttended.toArray(new String[aAttended.size()]);
        String[] tTotal = aTotal.toArray(new String[aTotal.size()]);
        String[] tPercentage = aPercentage.toArray(new String[aPercentage.size()]);
        String[] tGrade = aGrade.toArray(new String[aGrade.size()]);
        String[] tDate = aDate.toArray(new String[aDate.size()]);
        Integer[] imgid = aImg.toArray(new Integer[aImg.size()]);


        ReportSingleQuiz adapter=new ReportSingleQuiz(this, tTestName, tMarks, tAttended, tTotal, tPercentage, tGrade, tDate, imgid);
        list = (ListView)findViewById(R.id.listResult);
        list.setAdapter(adapter);

        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                        @Override
                                        public void onItemClick(AdapterView<?> parent, final View view,
                                                                int position, long id) {
                                            startReportsReview(position);
                                        }
                                    }
        );

    }


    /**
     * Reads each paper's result file, named "R" + resource name + "ans", and appends a row when
     * the file has at least four lines: attended count, marks, total and date, in that order.
     */
    void configureArraysForSubject (String subjectString, int qpCount, String tName[], String resName[], String logoName[], int logoResource) {
        for (int i = 0; i < qpCount; i++) {
            String record = Utils.readPrivateFile(getApplicationContext(), "R" + resName[i] + "ans");
            if (record == null) {

            } else {
                String eachLine[] = record.split("\n");
                // Missing files and files with fewer than four lines are skipped without a row.
                if (eachLine.length < 4)  {
                } else {
                    aTest.add(tName[i]);
                    aMarks.add(eachLine[1]);
                    aAttended.add("Attended: " + eachLine[0]);
                    aTotal.add(eachLine[2]);

                    // The total is on line three; percentage is marks over total, e.g. 7 of 10
                    // gives 70%, grade B.
                    int total = Integer.parseInt(eachLine[2]);
                    // Marks and total go through Integer.parseInt, so non-numeric text on those
                    // lines throws NumberFormatException.
                    int marksI = Integer.parseInt(eachLine[1]);
                    int percentageI = 0;
                    String percentage = "";
                    // A total of 0 leaves the percentage at 0%, graded NA. Integer division
                    // truncates, so 2 of 3 gives 66%, grade B.
                    if (total > 0)
                        percentageI = (marksI * 100) / total;
                    percentage = percentageI + "%";
                    String grade = "NA";
                    // The thresholds are strict: exactly 85% is an A, and 50% or less stays NA.
                    if (percentageI > 85) grade = "A+";
                    else if (percentageI > 70) grade = "A";
                    else if (percentageI > 60) grade = "B";
                    else if (percentageI > 50) grade = "C";

                    aDate.add(eachLine[3]);
                    aPercentage.add(percentage);
                    aGrade.add(grade);
                    aImg.add(logoResource);
                    testName[countQuiz] = tName[i];
                    this.resName[countQuiz] = resName[i];
                    resultsPresent = true;
                    countQuiz++;

                    Log.v(LOG_TAG, record);
                }
            }
        }
    }

    /**
     * pos is the tapped list row, valid as an index because the rows and the name arrays were
     * filled in step.
     */
    public void startReportsReview(int pos) {
        if ( (resultsPresent == false) ) return;
        if (!Options.mIsPremium) {
            // For non-premium users, papers whose title contains "-Fre" open without a network;
            // all others need a connection.
            if ( !(testName[pos].contains("-Fre")) && !(Utils.isNetwork(ReportList.this)) ) {
                Utils.showMsgInternet(ReportList.this, Utils.MSG_INTERNET);
                return;
            }
        }
        Intent exam = new Intent(ReportList.this, ExamPage.class);
        exam.putExtra("Title", testName[pos]); // sending title to ExamPage
        exam.putExtra("ResourceID", this.resName[pos]);
        // Review carries the resource name with "ans" appended.
        exam.putExtra("Review", this.resName[pos] + "ans");
        if (!Options.mIsPremium) exam.putExtra("ShowAdImmediately", "true");
        startActivity(exam);
    }



    void configureListArrays () {
        // Full papers are scanned before chapter papers, so their rows come first.
        configureArraysForSubject(null, QPConfig.QP_COUNT, QPConfig.QTitle, QPConfig.resQP, null, R.drawable.butt_reports);
        configureArraysForSubject(null, QPConfig.QP_COUNT_CHAP, QPConfig.QTitle_CHAP, QPConfig.resQP_CHAP, null, R.drawable.butt_reports);
    }

}
