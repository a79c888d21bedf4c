// Stand-in for Play Core's ReviewManagerFactory (the real library is not available here): makes a
// ReviewManager for a store with no review dialog to show. requestReviewFlow succeeds with a
// ReviewInfo, launchReviewFlow completes without showing anything; both are logged under the tag
// "PlayReview", and their task listeners run on the main looper.
package com.google.android.play.core.review;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.google.android.play.core.tasks.Task;

public final class ReviewManagerFactory {
    private static final String TAG = "PlayReview";

    private ReviewManagerFactory() {
    }

    public static ReviewManager create(Context context) {
        Log.i(TAG, "create context=" + context);
        return new ReviewManager() {
            @Override
            public Task<ReviewInfo> requestReviewFlow() {
                Log.i(TAG, "requestReviewFlow");
                return Task.forResult(new ReviewInfo());
            }

            @Override
            public Task<Void> launchReviewFlow(Activity activity, ReviewInfo reviewInfo) {
                Log.i(TAG, "launchReviewFlow activity=" + activity + " reviewInfo=" + reviewInfo);
                return Task.forResult(null);
            }
        };
    }
}
