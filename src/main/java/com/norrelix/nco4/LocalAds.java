/*
 * Holds one interstitial ad for the whole app in static fields and decides when to show it. initAd
 * must run first: it starts the Mobile Ads SDK and stores the ad unit id, a reusable AdRequest and
 * the Context used by later loads. showAd shows the held ad only after enough time has passed, or
 * starts a load when no ad is held. loadAd fills the held ad, and its callbacks reload after each
 * show unless last-ad mode is on. When Options.mIsPremium is true, both showing and loading return
 * at once.
 */
package com.norrelix.nco4;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

public class LocalAds {
    public static String LOG_TAG = "LocalAds";

    /** The interstitial ad. */
    public static InterstitialAd mInterstitialAd;
    public static AdRequest adRequest;
    public static String interstitial_AD_ID;
    /**
     * Milliseconds at which the last ad finished loading, set in onAdLoaded; showAd measures the
     * gap from load time, not from the last show.
     */
    public static long adInterstitialShownTime;
    /**
     * Minimum gap in seconds; showAd multiplies it by 1000 to compare with milliseconds.
     */
    public static long INTERSTITIAL_GAP=120;
    public static Context thisContext;
    /**
     * True while a load is pending, so showAd does not start a second one; cleared on load success
     * and on failure.
     */
    public static boolean AD_LOADING_IN_PROGRESS;
    /**
     * Once a final show sets this, the show callbacks stop reloading; only initAd clears it.
     */
    public static boolean LAST_ADD;

    public static void initAd(Context context) {
        MobileAds.initialize(context, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {
            }
        });

        interstitial_AD_ID = context.getResources().getString(R.string.interstitialAd);
        adRequest = new AdRequest.Builder().build();
        mInterstitialAd = null;
        adInterstitialShownTime = 0;
        thisContext=context;
        AD_LOADING_IN_PROGRESS = false;
        LAST_ADD =false;
    }

    public static void showAd(Activity activity, boolean show_last) {
        if (Options.mIsPremium) {
            return;
        }
        // A final show ignores the time gap and never starts a load; with no ad ready it does
        // nothing.
        if (show_last) {
            if (mInterstitialAd != null) {
                LAST_ADD = true;
                mInterstitialAd.show(activity);
            }
            return;
        }
        if (mInterstitialAd != null) {
            // Example: with the ad loaded at time T, a call at T+90 s gives 90000, not above
            // 120000, so nothing shows; a call at T+150 s shows the ad.
            if (System.currentTimeMillis() - adInterstitialShownTime > (INTERSTITIAL_GAP*1000)) {
                mInterstitialAd.show(activity);
            } else
                Log.d("TAG", "Not a right time to show interstitial");
        } else {
            // With no ad held, a load starts with the Context stored by initAd, not with this
            // activity; the new ad can only be shown on a later call.
            if (!AD_LOADING_IN_PROGRESS) {
                loadAd(thisContext);
                Log.d("TAG", "The interstitial ad wasn't ready yet.");
            }
        }
    }
    public static void loadAd(final Context context) {
        if (Options.mIsPremium) return;
        AD_LOADING_IN_PROGRESS = true;
        InterstitialAd.load(context,interstitial_AD_ID, adRequest,
                new InterstitialAdLoadCallback() {
                    @Override
                    public void onAdLoaded(InterstitialAd interstitialAd) {
                                mInterstitialAd = interstitialAd;
                        Log.i(LOG_TAG, "Interstitial Ad successfully loaded");
                        AD_LOADING_IN_PROGRESS = false;
                        adInterstitialShownTime=System.currentTimeMillis();
                        mInterstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                            @Override
                            public void onAdDismissedFullScreenContent() {
                                // Called when fullscreen content is dismissed.
                                Log.d("TAG", "The ad was dismissed.");
                            }

                            @Override
                            public void onAdFailedToShowFullScreenContent(AdError adError) {
                                // Called when fullscreen content failed to show.
                                Log.d("TAG", "The ad failed to show.");
                                // The reference is kept here, but a new load starts and its result
                                // replaces it.
                                if(!LAST_ADD)
                                    loadAd(context);
                            }

                            @Override
                            public void onAdShowedFullScreenContent() {
                                // Called when fullscreen content is shown.
                                // Clear the reference so the same ad is not shown a second time.
                                mInterstitialAd = null;
                                Log.d("TAG", "The ad was shown.");
                                // A new load starts right after each show, except after a final
                                // show.
                                if(!LAST_ADD) {
                                        loadAd(context);
                                }
                            }
                        });
                    }

                    @Override
                    public void onAdFailedToLoad(LoadAdError loadAdError) {
                        // Handle the error
                        Log.i(LOG_TAG, loadAdError.getMessage());
                        // No retry is made here; the next showAd that finds no ad held starts the
                        // next load.
                        AD_LOADING_IN_PROGRESS = false;
                        mInterstitialAd = null;
                    }
                });
    }

}
