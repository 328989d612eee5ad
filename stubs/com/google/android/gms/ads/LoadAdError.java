/* Stand-in for the ad service's load error (the real ads SDK is not served here). */
package com.google.android.gms.ads;

public class LoadAdError extends AdError {
    public LoadAdError(String message) {
        super(message);
    }
}
