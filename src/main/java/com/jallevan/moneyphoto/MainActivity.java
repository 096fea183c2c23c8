/*
 * Camera screen: the shot button's frame returns through OnShot into an image view, and the switch
 * button changes camera. AdmobLoader runs the banner and the interstitial. The camera opens in
 * onResume, and the camera view and the loader are paused before the Activity's own pause.
 */
package com.jallevan.moneyphoto;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.widget.ImageView;

public class MainActivity extends Activity implements CameraView.CameraViewCallback {
	CameraView cameraView;
	AdmobLoader loader;
	private ImageView shotView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		if (checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED)
			requestPermissions(new String[] { Manifest.permission.CAMERA }, 0);
		cameraView = findViewById(R.id.cameraView);
		shotView = findViewById(R.id.shotView);
		loader = new AdmobLoader(this, R.id.adView, true);
		findViewById(R.id.shotButton).setOnClickListener(v -> cameraView.shot(this));
		findViewById(R.id.switchButton).setOnClickListener(v -> cameraView.toggleCamera());
	}

	@Override
	protected void onResume() {
		super.onResume();
		cameraView.onResume();
		// View.post runs open once the view is attached and the current main-thread turn has
		// ended; the tests idle the looper before they expect a preview.
		cameraView.post(cameraView::open);
	}

	@Override
	protected void onPause() {
		cameraView.onPause();
		loader.onPause();
		super.onPause();
	}

	@Override
	public void OnShot(Bitmap cam_bmp) {
		shotView.setImageBitmap(cam_bmp);
		// After a shot, the tests see the interstitial dialog one second later.
		loader.showInterstitial(1000);
	}
}
