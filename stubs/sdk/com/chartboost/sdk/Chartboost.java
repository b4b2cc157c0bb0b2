// Stand-in for the Chartboost ad SDK: shows no ad; an interstitial is only a flag that back closes.
package com.chartboost.sdk;

import android.app.Activity;

public class Chartboost {
	private static final Chartboost sShared = new Chartboost();
	private boolean mInterstitialOpen;

	public static Chartboost sharedChartboost() {
		return sShared;
	}

	public void onCreate(Activity activity, String appId, String appSignature, Object delegate) {
	}

	public void onStart(Activity activity) {
	}

	public void onStop(Activity activity) {
	}

	public void onDestroy(Activity activity) {
	}

	public void showInterstitial() {
		mInterstitialOpen = true;
	}

	/** Closes an open interstitial and answers true; false when none is open. */
	public boolean onBackPressed() {
		boolean wasOpen = mInterstitialOpen;
		mInterstitialOpen = false;
		return wasOpen;
	}
}
