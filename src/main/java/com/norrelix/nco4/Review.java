/*
 * Lists the quizzes the user has already finished, so their saved answers can be reviewed.
 * setImageIcon_and_Text scans the question-paper configuration for a saved answer file for each
 * paper. It fills the parallel testName, qpName and ansName arrays in order, and showLayout then
 * reveals one fixed row per entry found. Tapping row n calls startReview(n), which opens ExamPage
 * with that entry's title, resource and answer-file name, and non-premium users must be online
 * first. Ads load only for non-premium users and follow the activity's pause, resume and destroy.
 */
package com.norrelix.nco4;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.io.File;

public class Review  extends Activity {
	public String LOG_TAG="Review";
	/**
	 * Parallel arrays indexed by row position: slot k of testName, qpName and ansName describes
	 * the same finished paper, and setImageIcon_and_Text fills them densely from slot 0.
	 */
	String[] testName = new String[15];
	String[] qpName = new String[15];
	String[] ansName = new String[15];
	Spinner sCategory;
	/**
	 * Selects which configuration set setImageIcon_and_Text scans; it starts as "Exam", and since
	 * the spinner is hidden in onCreate, that is the set listed on entry.
	 */
	String Subject = "Exam";
	private ImageButton  bBack;
	private TextView tNotice,tName; 
	private TextView e1;
	private TextView e2;
	private TextView e3;
	private TextView e4;
	private TextView e5;
	private TextView e6;
	private TextView e7;
	private TextView e8;
	private TextView e9;
	private TextView e10;

	private LinearLayout 
	l1,
	l2,
	l3,
	l4,
	l5,
	l6,
	l7,
	l8,
	l9,
	l10,
	lAdv;

	/**
	 * Number of filled slots in the parallel arrays after the last scan, and so how many rows
	 * showLayout reveals.
	 */
	private int reviewCount = 0; 
	
	AdView adView = null;
	AdRequest adRequest;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.review);

		
		sCategory = (Spinner) findViewById(R.id.sCategory);
		e1 = (TextView) findViewById(R.id.tExam1);
		e2 = (TextView) findViewById(R.id.tExam2);
		e3 = (TextView) findViewById(R.id.tExam3);
		e4 = (TextView) findViewById(R.id.tExam4);
		e5 = (TextView) findViewById(R.id.tExam5);
		e6 = (TextView) findViewById(R.id.tExam6);
		e7 = (TextView) findViewById(R.id.tExam7);
		e8 = (TextView) findViewById(R.id.tExam8);

		l1 = (LinearLayout) findViewById(R.id.lExam1);
		l2 = (LinearLayout) findViewById(R.id.lExam2);
		l3 = (LinearLayout) findViewById(R.id.lExam3);
		l4 = (LinearLayout) findViewById(R.id.lExam4);
		l5 = (LinearLayout) findViewById(R.id.lExam5);
		l6 = (LinearLayout) findViewById(R.id.lExam6);
		l7 = (LinearLayout) findViewById(R.id.lExam7);
		l8 = (LinearLayout) findViewById(R.id.lExam8);
		
		bBack = (ImageButton) findViewById(R.id.bBack);
		tName = (TextView) findViewById(R.id.studentName);
		
		tNotice = (TextView) findViewById(R.id.tNotice);
		
		// The spinner is hidden, so the list is built here with the default subject rather than
		// waiting for a selection.
		sCategory.setVisibility(View.GONE);
		setImageIcon_and_Text();

		lAdv = (LinearLayout) findViewById(R.id.ll_advertising);
		// Premium users get no ad container; otherwise an ad is loaded, and adView stays null for
		// premium users, which the lifecycle methods below check before touching it.
		if (Options.mIsPremium) {
			lAdv.setVisibility(View.GONE);
		}
		else {
			adView = (AdView) findViewById(R.id.adView);
			adRequest = new AdRequest.Builder().build();
			adView.loadAd(adRequest);
		}



		bBack.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});

		sCategory
		.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			public void onItemSelected(AdapterView<?> arg0, View arg1,
					int position, long arg3) {
				// Position 0 picks chapters and position 1 picks exams; any other position keeps
				// the current subject, and the list is rebuilt either way.
				if (position == 0) {
					Subject = "Chapter";
				}
				if (position == 1) {
					Subject = "Exam";

				}
				setImageIcon_and_Text();
			}

			public void onNothingSelected(AdapterView<?> arg0) {

			}
		});

		
		/// LIST ITEMS
		
		l1.setOnClickListener(new View.OnClickListener() {
			// Each row maps to a fixed array slot, from l1 as slot 0 up to l8 as slot 7.
			public void onClick(View v) {
				startReview(0);
			}
		});
		l2.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				startReview(1);
			}
		});

		l3.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				startReview(2);
			}
		});
		l4.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				startReview(3);
			}
		});

		l5.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				startReview(4);
			}
		});
		l6.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				startReview(5);
			}
		});

		l7.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				startReview(6);
			}
		});
		l8.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				startReview(7);
			}
		});
		////////////////////////
		
		tName.setText("Review your answers");
	} //// END OF onCreate...........................................................
	
	/**
	 * Builds the ExamPage intent from the given slot; the "Review" extra carries the answer-file
	 * name, e.g. "qp1ans" for resource "qp1". For a non-premium user with no active network,
	 * isNetwork shows a dialog and the activity is not started.
	 */
	public void startReview(int index) {
		Intent i = new Intent(this, ExamPage.class);
		i.putExtra("Title",testName[index]);
		i.putExtra("ResourceID", qpName[index]);
		i.putExtra("Review", ansName[index]);
		
		if (!Options.mIsPremium) {
			if (!isNetwork()) return;
		}
	    startActivity(i);
	}

	@Override
	public void onDestroy() {
		if (adView != null) {
			adView.destroy();
		}
		super.onDestroy();
	}

	@Override
	public void onPause() {
		if (adView != null) {
			adView.pause();
		}
		super.onPause();
	}

	@Override
	public void onResume() {
		// The title text is reset on every resume as well as in onCreate.
		tName.setText("Review your answers");
		super.onResume();
		if (adView != null) {
			adView.resume();
		}
	}

	/**
	 * Looks up the name in the app's private files directory through getFileStreamPath; only
	 * whether the file exists matters, not its contents.
	 */
	private boolean isFile(String filepath) {
		File file = getBaseContext().getFileStreamPath(filepath);
		if (file.exists() == false) {
			return false;
		}
		return true;
	}
	/**
	 * Hides all eight rows first, so a shorter rescan leaves no stale rows visible, then shows
	 * rows 1 to reviewCount with their titles. With reviewCount 3, l1 to l3 show and l4 to l8 stay
	 * invisible; a count above 8 still shows only eight rows.
	 */
	void showLayout(int reviewCount) {
		l8.setVisibility(View.INVISIBLE);
		l7.setVisibility(View.INVISIBLE);
		l6.setVisibility(View.INVISIBLE);
		l5.setVisibility(View.INVISIBLE);
		l4.setVisibility(View.INVISIBLE);
		l3.setVisibility(View.INVISIBLE);
		l2.setVisibility(View.INVISIBLE);
		l1.setVisibility(View.INVISIBLE);
		
		if (reviewCount > 0) {
			l1.setVisibility(View.VISIBLE);
			e1.setText(testName[0]);
		}
		if (reviewCount > 1) {
			l2.setVisibility(View.VISIBLE);
			e2.setText(testName[1]);
		}
		if (reviewCount > 2) {
			l3.setVisibility(View.VISIBLE);
			e3.setText(testName[2]);
		}
		if (reviewCount > 3) {
			l4.setVisibility(View.VISIBLE);
			e4.setText(testName[3]);
		}
		if (reviewCount > 4) {
			l5.setVisibility(View.VISIBLE);
			e5.setText(testName[4]);
		}
		if (reviewCount > 5) {
			l6.setVisibility(View.VISIBLE);
			e6.setText(testName[5]);
		}
		if (reviewCount > 6) {
			l7.setVisibility(View.VISIBLE);
			e7.setText(testName[6]);
		}
		if (reviewCount > 7) {
			l8.setVisibility(View.VISIBLE);
			e8.setText(testName[7]);
		}
	}
	
	/**
	 * No active network, or one that is not connected, counts as offline; the explanatory dialog
	 * is shown before returning false, so callers only need to abort.
	 */
	private boolean isNetwork() {
		ConnectivityManager cm = (ConnectivityManager) 
				getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo ni = cm.getActiveNetworkInfo();
		if (ni == null || !ni.isConnected()) {
			showMsgInternet();
			return false;
		}
		return true;
	}
	/**
	 * Cancelable notice whose Ok button does nothing beyond closing the dialog.
	 */
	private void showMsgInternet() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("Internet connection required for FREE version");
		builder.setMessage("Upgrading PRO version, full content gets downloaded once and app shall work without internet connection")
		.setCancelable(true)
		.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
			}
		});
		AlertDialog alertDialog = builder.create();
		alertDialog.show();
	}
	void setImageIcon_and_Text() {
		if (Utils.stringCompare(Subject, "Exam")) {
			// Each scan restarts at slot 0 and skips papers with no saved "ans" file, so the
			// filled slots stay contiguous. If only papers 1 and 4 have answer files, they land in
			// slots 0 and 1 and reviewCount becomes 2.
			reviewCount = 0;
			for (int index = 0; index < QPConfig.QP_COUNT; index ++) {
				if (isFile(QPConfig.resQP[index] + "ans")) {
					testName[reviewCount] = QPConfig.QTitle[index].toString();	
					qpName[reviewCount] = QPConfig.resQP[index].toString();
					ansName[reviewCount] = QPConfig.resQP[index].toString()+"ans";
					reviewCount ++;
				}
			}		
		}
		// Same scan over the chapter configuration; if Subject matches neither value, reviewCount
		// and the arrays keep what the previous scan left.
		if (Utils.stringCompare(Subject, "Chapter")) {
			reviewCount = 0;
			for (int index = 0; index < QPConfig.QP_COUNT_CHAP; index ++) {
				if (isFile(QPConfig.resQP_CHAP[index] + "ans")) {
					testName[reviewCount] = QPConfig.QTitle_CHAP[index].toString();	
					qpName[reviewCount] = QPConfig.resQP_CHAP[index].toString();
					ansName[reviewCount] = QPConfig.resQP_CHAP[index].toString()+"ans";
					reviewCount ++;
				}
			}
		}
		
		// The notice tells the user to finish a quiz when nothing was found, and to pick from the
		// list otherwise.
		if (reviewCount == 0) { 
			tNotice.setText("Finish a quiz of this category and visit");
		}
		else {
			tNotice.setText("Scroll the list below and choose");
		}
		showLayout(reviewCount);
    }	
	

}
