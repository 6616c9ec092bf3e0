// Stand-in for Google Mobile Ads com.google.android.gms.ads.InterstitialAd: no ad is ever filled.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.Log;

public class InterstitialAd {
	public InterstitialAd(Context context) {
	}

	public void setAdUnitId(String adUnitId) {
	}

	/**
	 * The listener is never called; Google's is told of loads and closes.
	 */
	public void setAdListener(AdListener listener) {
	}

	public void loadAd(AdRequest request) {
		Log.d("Ads", "No fill for interstitial");
	}

	public boolean isLoaded() {
		return false;
	}

	public void show() {
		Log.d("Ads", "Interstitial not loaded, not shown");
	}
}
