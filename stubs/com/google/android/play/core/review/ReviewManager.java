// Stand-in for Play In-App Review's ReviewManager; the Play Store cannot be reached here. The
// review flow is granted and launched; as with the store, it never tells whether a review was
// written, only that the flow finished.
package com.google.android.play.core.review;

import android.app.Activity;

import com.google.android.play.core.tasks.Task;

public class ReviewManager {

    public Task<ReviewInfo> requestReviewFlow() {
        return new Task<>(new ReviewInfo(), null);
    }

    public Task<Void> launchReviewFlow(Activity activity, ReviewInfo reviewInfo) {
        return new Task<>(null, null);
    }
}
