/*
 * Stand-in for the ad service's banner view (the real ads SDK is not served here).
 * It shows a plain strip with the word "Ad" and never fetches anything.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

public class AdView extends TextView {
    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setText("Ad");
        setGravity(Gravity.CENTER);
        setTextColor(Color.DKGRAY);
        setBackgroundColor(Color.LTGRAY);
    }

    /**
     * Fetches no ad, unlike the real AdView.
     */
    public void loadAd(AdRequest request) {
        setText("Ad");
    }

    public void pause() {
    }

    public void resume() {
    }

    public void destroy() {
        setText("");
    }
}
