// Stand-in for the Play Store's in-app review client: what a requested review flow hands on.
package com.google.android.play.core.review;

public final class ReviewInfo {
}
