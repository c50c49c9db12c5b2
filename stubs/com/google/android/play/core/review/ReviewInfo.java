// Stand-in for Play In-App Review's ReviewInfo: permission to show one review flow.
package com.google.android.play.core.review;

public final class ReviewInfo {
}
