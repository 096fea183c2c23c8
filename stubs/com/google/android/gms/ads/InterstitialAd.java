// Stand-in for Google Mobile Ads' interstitial (the ad service is not rebuilt here): loadAd completes on
// the main thread's next turn; show opens a plain placeholder dialog, whose dismissal calls onAdClosed.
package com.google.android.gms.ads;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class InterstitialAd {
	private final Context context;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private AdListener listener = new AdListener();
	private String adUnitId;
	private boolean loaded;

	public InterstitialAd(Context context) {
		this.context = context;
	}

	public void setAdUnitId(String adUnitId) {
		this.adUnitId = adUnitId;
	}

	public void setAdListener(AdListener listener) {
		this.listener = listener;
	}

	/**
	 * The request is ignored here and loading always succeeds, whereas the real InterstitialAd
	 * fetches an ad and can fail to load.
	 */
	public void loadAd(AdRequest request) {
		handler.post(() -> {
			loaded = true;
			listener.onAdLoaded();
		});
	}

	public boolean isLoaded() {
		return loaded;
	}

	public void show() {
		if (!loaded)
			return;
		loaded = false;
		new AlertDialog.Builder(context).setMessage("Ad " + adUnitId)
				.setOnDismissListener(d -> listener.onAdClosed()).show();
	}
}
