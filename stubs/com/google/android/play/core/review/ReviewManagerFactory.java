/*
 * Stand-in for the app store's review manager factory (the store library with this API is not
 * served here). Without a store no review screen exists: requests complete at once and the
 * review flow completes without showing anything.
 */
package com.google.android.play.core.review;

import android.app.Activity;
import android.content.Context;

import com.google.android.play.core.tasks.Task;

public class ReviewManagerFactory {
    public static ReviewManager create(Context context) {
        return new ReviewManager() {
            @Override
            public Task<ReviewInfo> requestReviewFlow() {
                // Succeeds at once with an empty ticket; the real store call completes later and
                // can fail.
                return new Task<ReviewInfo>(new ReviewInfo(), true);
            }

            @Override
            public Task<Void> launchReviewFlow(Activity activity, ReviewInfo reviewInfo) {
                return new Task<Void>(null, reviewInfo != null);
            }
        };
    }
}
