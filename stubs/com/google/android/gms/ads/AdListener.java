// Stand-in for Google Mobile Ads' listener (the ad service is not rebuilt here): both calls do nothing unless overridden.
package com.google.android.gms.ads;

public class AdListener {
	public void onAdLoaded() {
	}

	public void onAdClosed() {
	}
}
