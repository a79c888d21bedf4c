// Stand-in for Play Core's ReviewInfo (the real library is not available here): the ticket that
// ReviewManager.requestReviewFlow hands out and launchReviewFlow takes back. It carries nothing.
package com.google.android.play.core.review;

public final class ReviewInfo {
    ReviewInfo() {
    }
}
