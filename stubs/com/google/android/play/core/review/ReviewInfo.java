/* Stand-in for the app store's review ticket (the store library with this API is not served here). */
package com.google.android.play.core.review;

public class ReviewInfo {
}
