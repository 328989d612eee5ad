/* Stand-in for the ad service's initialisation status (the real ads SDK is not served here). */
package com.google.android.gms.ads.initialization;

public interface InitializationStatus {
}
