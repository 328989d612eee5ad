/*
 * Shows the score of a finished quiz as counts, percentages and a pie chart, with buttons to go
 * back, rate the app or reopen the quiz in review mode. onCreate reads the intent extras through
 * parseReceivedInfoUpdateTexts, which sets the counts and the text fields. Only if that succeeds
 * does it build the chart with getPieChart from the same counts and attach the button listeners.
 * The review button passes the title, resource and answer-file name on to ExamPage under the same
 * extra keys Review uses. Ads appear only for non-premium users.
 */
package com.norrelix.nco4;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Point;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import org.achartengine.ChartFactory;
import org.achartengine.GraphicalView;
import org.achartengine.model.CategorySeries;
import org.achartengine.renderer.DefaultRenderer;
import org.achartengine.renderer.SimpleSeriesRenderer;

public class ShowResults extends Activity {
	public String LOG_TAG="ShowResults";
	TextView 
	tTotal,
	tTotalPer,
	tMarks,
	tMarksPer, 
	tWrong,
	tWrongPer,
	tNA,
	tNAPer,
	tTitle = null;
	/**
	 * Starts at 1 but is overwritten from the extras before any percentage is computed.
	 */
	int qTotal =1;
	int qAnswered=0;
	int qMarks=0;
	String Title = "QuizTitle";

	/**
	 * Held as a field and configured in getPieChart, and each call there appends three more series
	 * renderers to it.
	 */
	private DefaultRenderer mRenderer = new DefaultRenderer();
	LinearLayout lPieChart;


	AdView adView = null;
	AdRequest adRequest;
	LinearLayout lAdv;

	private Button  
	bGoBack,
	bEncourage,
	bReview;

	
	String sTotal ="";
	String sAnswered= "";
	String sMarks ="";
	String ResourceID = "";
	String AnswerID = "";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.quiz_results);

		lAdv = (LinearLayout) findViewById(R.id.ll_advertising);
		if (Options.mIsPremium) {
			lAdv.setVisibility(View.GONE);
		}
		else {
			adRequest = new AdRequest.Builder().build();
			// Look up the AdView as a resource and load a request.
			adView = (AdView) findViewById(R.id.adView);
			adView.loadAd(adRequest);
		}


		tTitle =  (TextView) findViewById(R.id.tQuizTitle);
		tTotal = (TextView) findViewById(R.id.tR1);
		tTotalPer = (TextView) findViewById(R.id.tE1);
		tMarks = (TextView) findViewById(R.id.tR2);
		tMarksPer = (TextView) findViewById(R.id.tE2);
		tWrong = (TextView) findViewById(R.id.tR3);
		tWrongPer = (TextView) findViewById(R.id.tE3);
		tNA = (TextView) findViewById(R.id.tR4);
		tNAPer = (TextView) findViewById(R.id.tE4);

		bGoBack = (Button) findViewById(R.id.bGoBack);
		bEncourage= (Button) findViewById(R.id.bEncourage);
		bReview = (Button) findViewById(R.id.bReview);

		// With no extras, incomplete data or a zero total, onCreate returns early: texts keep
		// their layout defaults, no chart is added and none of the three buttons gets a listener.
		Bundle extras = getIntent().getExtras();
		if (extras == null) {  return; }

		if (!parseReceivedInfoUpdateTexts(extras)) return;

		//PIE CHART STARTS ...........................
		lPieChart = (LinearLayout) findViewById(R.id.pichart);
		lPieChart.addView(getPieChart(), new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		// END PIE CHART  
		bGoBack.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		
		bEncourage.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				feedbackReview();

			}
		});

		bReview.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The results screen finishes first, so leaving ExamPage does not come back here;
				// AnswerID is forwarded under the "Review" key.
				finish();

				// Start correct page  by explicit intent
				Intent i = new Intent(ShowResults.this, ExamPage.class);
				i.putExtra("Title",Title);
				i.putExtra("ResourceID", ResourceID);
				i.putExtra("Review", AnswerID);
				startActivity(i);
			}
		});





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
		super.onResume();
		if (adView != null) {
			adView.resume();
		}

	}
	
	/**
	 * Returns false when Title, Total, Answered or Marks is missing or Total is zero; ResourceID
	 * and AnswerID may stay null. A non-numeric count makes Integer.valueOf throw
	 * NumberFormatException, which is not caught here.
	 */
	private boolean parseReceivedInfoUpdateTexts(Bundle extras) {
		Title = extras.getString("Title");
		sTotal = extras.getString("Total");
		sAnswered = extras.getString("Answered");
		sMarks =  extras.getString("Marks");
		ResourceID = extras.getString("ResourceID");
		AnswerID = extras.getString("AnswerID");

		if (Title == null || sTotal == null || sAnswered == null || sMarks == null) {
			Log.w(LOG_TAG,"parseReceived : Error - some null value passed");
			return false;
		}

		qTotal = Integer.valueOf(sTotal);
		qAnswered = Integer.valueOf(sAnswered);
		qMarks = Integer.valueOf(sMarks);
		// Wrong is answered minus correct and unanswered is total minus answered; a total of 10
		// with 8 answered and 5 marks gives 3 wrong and 2 unanswered.
		int qWrong = qAnswered - qMarks; 
		int qNA = qTotal - qAnswered;
		// This check has to come before the percentage divisions below.
		if (qTotal == 0) { 
			Log.w(LOG_TAG,"parseReceived : qTotal is zero!");
			return false;
		}

		///////////// Start updating texts ///////


		tTitle.setText(Title);
		tTotal.setText(sTotal);
		tMarks.setText(sMarks);
		tWrong.setText(String.valueOf(qWrong));
		tNA.setText(String.valueOf(qNA));


		// Integer division truncates: a total of 7 with 5 marks gives 500/7, shown as 71%, so the
		// three percentages can add up to less than 100.
		tMarksPer.setText(String.valueOf(qMarks*100/qTotal)+"%");
		tWrongPer.setText(String.valueOf(qWrong*100/qTotal)+"%");
		tNAPer.setText(String.valueOf(qNA*100/qTotal)+"%");


		return true;
	}
	public GraphicalView getPieChart() {

		// Slice colors follow slice order: correct, wrong, unanswered.
		int[] pieColors = new int[3];

		int lightGreen = Color.rgb(300,255, 300);
		pieColors[0] = lightGreen;
		pieColors[1] = Color.RED;
		pieColors[2] = Color.GRAY;



		// Result data values.
		// These slices use the same formulas as the wrong and unanswered counts in
		// parseReceivedInfoUpdateTexts, so the chart matches the text.
		int[] values = new int[3];
		values[0] = qMarks;
		values[1] = qAnswered - qMarks;
		values[2] = qTotal - qAnswered;

		// names
		String sCorrect =  "Correct" ,
				sWrong = "Wrong", 	
				sNA = "No Ans";

		String valuesStr[] = new String[3]; 
		valuesStr[0] = sCorrect;
		valuesStr[1] = sWrong;
		valuesStr[2] = sNA;



		// The pie chart visualizes correct, wrong and unanswered questions.
		CategorySeries resultSeries = new CategorySeries("Category");

		// Text size grows with the screen width.
		Display display = getWindowManager().getDefaultDisplay();
	    Point size = new Point();
		int textSize	=	18;	   
		// Display.getSize needs API 13, so older devices, and screens up to 480 px wide, keep size
		// 18. Wider screens step up: 600 px gives 22, 1080 gives 26 and anything above 1920 gives
		// 30.
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2)
		{
			display.getSize(size);
			int width = size.x;
			if (width>480) {
				if (width<= 720 ) 
					textSize = 22; 
				else if (width <= 1920)
					textSize = 26;
				else
					textSize = 30;
			}
		}			   

		mRenderer.setApplyBackgroundColor(true);
		mRenderer.setChartTitleTextSize(textSize);
		// Panning and zoom buttons are turned off, so the chart stays fixed inside its layout.
		mRenderer.setPanEnabled(false);

		mRenderer.setLabelsTextSize(textSize);
		mRenderer.setLegendTextSize(textSize);

		int margin[] = {10,10,10,10};
		mRenderer.setMargins(margin);
		mRenderer.setZoomButtonsVisible(false);
		mRenderer.setStartAngle(0);



		// Iterate through the result values and add them as slices in the pie chart.
		for (int i =0; i < 3 ; i++) {
			// Each slice label carries its count, e.g. "Correct 5"; the color index (itemCount -
			// 1) % 3 equals i here, because one item is added per iteration.
			resultSeries.add( valuesStr[i] + " " + values[i], values[i]);
			SimpleSeriesRenderer renderer = new SimpleSeriesRenderer();
			renderer.setColor(pieColors[(resultSeries.getItemCount() - 1) % 3]);
			mRenderer.addSeriesRenderer(renderer);
		}

		// Instantiating a GraphicalView using the ChartFactory can get the pie chart view. GraphicalView is used to draw charts on the screen.
		return  ChartFactory.getPieChartView(this, resultSeries, mRenderer);  
	}
	
	/**
	 * Asks the user to rate the app. The positive button opens the store app's listing for the
	 * package id in R.string.applink, and falls back to the web store page for the same id when no
	 * activity handles the market URI. The negative button only dismisses the dialog.
	 */
	private void feedbackReview() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("Encourage our developer team !")
		.setMessage("Encourage us by rating five stars in Google Play")
		.setPositiveButton("Yes, rate 5 stars", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				String str = ShowResults.this.getResources().getString(R.string.applink);
				try {
					Intent intent = new Intent(Intent.ACTION_VIEW, Uri
							.parse("market://details?id=" + str));
					startActivity(intent);
				} catch (ActivityNotFoundException anfe) {
					Intent intent = new Intent(Intent.ACTION_VIEW, Uri
							.parse("https://play.google.com/store/apps/details?id="
									+ str));
					startActivity(intent);
				}

			}
		})
		.setNegativeButton("Not now, later", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
			}
		});
		AlertDialog alertDialog = builder.create();
		alertDialog.show();
	}
		
}
