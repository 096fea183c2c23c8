/*
 * Loads an interstitial ad and a banner ad when constructed, using the same test device ids for
 * both requests, and offers ways to show the interstitial later. The interstitial requests a new
 * ad each time it is closed, so it can be shown again. Two handlers schedule showing: one retries
 * every two seconds until the ad is loaded, the other tries once after a given delay. onPause
 * removes both pending tasks.
 */
package com.jallevan.moneyphoto;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

public class AdmobLoader {
	private Handler adShow = new Handler();
	public InterstitialAd interstitial;
	/**
	 * Posted five seconds after construction when showOnStart is set. It keeps re-posting itself
	 * until the ad is ready, so it stops only when it shows the ad or onPause removes it.
	 */
	private Runnable runAd = new Runnable() {

		public void run() {
			if (interstitial!=null && interstitial.isLoaded()) {
				interstitial.show();
			} else {
				// retry until the interstitial is ready
				adShow.postDelayed(this, 2000);
			}

		}
	};
	private Handler adShowOnce = new Handler();
	/**
	 * Makes a single attempt: if the ad is not loaded when the delay ends, nothing is shown and no
	 * retry is scheduled.
	 */
	private Runnable runAdOnce = new Runnable() {

		public void run() {
			if (interstitial!=null) {
			
			if (interstitial.isLoaded()) {
					
				
				interstitial.show();
			} 
			}

		}
	};
	private static final boolean enabled = true;
	
	@SuppressWarnings("unused")
	public AdmobLoader(Context context, int ad_view_id, boolean showOnStart) {
		if (enabled) {
			interstitial = new InterstitialAd(context);
			interstitial.setAdUnitId(context.getString(R.string.banner_inter));
			AdRequest.Builder adRequestBuilder = new AdRequest.Builder();
			
			String testers[] = context.getResources().getStringArray(
					R.array.testersId);
			for (int i = 0; i < testers.length; i++) {
				adRequestBuilder.addTestDevice(testers[i]);
			}
			final AdRequest adRequest = adRequestBuilder.build();

			interstitial.setAdListener(new AdListener() {
				@Override
				public void onAdLoaded() {
				}

				@Override
				public void onAdClosed() {
					// Reuses the same request after each close, so later show calls have a fresh
					// ad to display.
					interstitial.loadAd(adRequest);
				}
			});
			interstitial.loadAd(adRequest);
			if (showOnStart)
				adShow.postDelayed(runAd, 5000);

			AdView adView = ((Activity) context)
					.findViewById(ad_view_id);

			AdRequest.Builder adRequestBannerBuilder = new AdRequest.Builder();
			for (int i = 0; i < testers.length; i++) {
				adRequestBannerBuilder.addTestDevice(testers[i]);
			}
			AdRequest adRequestBanner = adRequestBannerBuilder.build();
// Any exception from the banner load, including one from a view that was not found, is swallowed
// so the constructor still completes.
try {
	adView.loadAd(adRequestBanner);
} catch (Exception e) {
}
		}

	}

	public void showInterstitial() {
		if (enabled) {
			if (interstitial != null)
				if (interstitial.isLoaded()) {
					interstitial.show();
				}
		}
	}
	public void showInterstitial(int delay) {
		if (enabled) {
			
			adShowOnce.postDelayed(runAdOnce, delay);

		}
	}

	public void onPause() {
		if (enabled) {
			adShow.removeCallbacks(runAd);
			adShowOnce.removeCallbacks(runAdOnce);
		}
	}

}
