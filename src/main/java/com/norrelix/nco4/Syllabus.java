/*
 * Shows the syllabus as a bundled HTML page in a web view, with a banner ad strip for non-premium
 * users, and passes the activity's pause, resume and destroy events on to that ad.
 */
package com.norrelix.nco4;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.LinearLayout;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

public class Syllabus extends Activity
{
    public String LOG_TAG = "Syllabus";
    private WebView wView;
    AdView adView = null; //adv
    AdRequest adRequest;
    LinearLayout lAdv;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.syllabus);
        wView=(WebView)findViewById(R.id.webView);

        lAdv= (LinearLayout)findViewById(R.id.ll_advertising);            //linear layout advertising
        // Premium users get the ad strip hidden, and adView stays null, so the lifecycle methods
        // below do nothing for them.
        if(Options.mIsPremium) { lAdv.setVisibility(View.GONE); }
        else {
            adView = (AdView) findViewById(R.id.adView);
            adRequest = new AdRequest.Builder().build();
            adView.loadAd(adRequest);
        }

        // The android_res scheme loads the raw resource syllabus.html straight from the app
        // package.
        wView.loadUrl("file:///android_res/raw/syllabus.html");
    }

    //adv
    @Override
    public void onDestroy(){
        if (adView != null) adView.destroy();
        super.onDestroy();
    }

    @Override
    public void onPause(){
        if (adView!=null) adView.pause();
        super.onPause();
    }

    @Override
    public void onResume(){
        super.onResume();
        if (adView!=null) adView.resume();
    }
}
