/*
 * Robolectric tests drive MainActivity through shadow cameras and the ad stubs, checking the
 * preview, camera switching, the captured shot and ad timing. Each test first calls start, which
 * runs the posted camera open, and shot feeds the synthetic frame through the preview callback.
 * Time moves only through wait, and interstitials show up as dialogs through ShadowDialog.
 */
package com.jallevan.moneyphoto;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.hardware.Camera;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.time.Duration;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
	private ActivityController<MainActivity> controller;

	/**
	 * With 0 no CameraInfo is registered, yet a previewing camera is still found; with 2 the
	 * activity starts on id 1.
	 */
	private MainActivity start(int cameras) {
		for (int i = 0; i < cameras; i++)
			ShadowCamera.addCameraInfo(i, new Camera.CameraInfo());
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
		controller = Robolectric.buildActivity(MainActivity.class).setup();
		shadowOf(getMainLooper()).idle();
		return controller.get();
	}

	private static Camera camera(MainActivity activity) {
		// Reads CameraView's private mCam by reflection, so renaming that field breaks every test
		// that reaches the camera.
		return ReflectionHelpers.getField(activity.cameraView, "mCam");
	}

	private static void wait(int millis) {
		shadowOf(getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	/** A frame bright in its top half and dark in its bottom half, with neutral colour. */
	private static byte[] frame() {
		// NV21 at 640x480 is 307200 luma bytes followed by 153600 interleaved chroma bytes,
		// 640*480*3/2 = 460800 in all; chroma 128 decodes to zero colour difference.
		byte[] frame = new byte[640 * 480 * 3 / 2];
		Arrays.fill(frame, 0, 640 * 240, (byte) 235);
		Arrays.fill(frame, 640 * 240, 640 * 480, (byte) 16);
		Arrays.fill(frame, 640 * 480, frame.length, (byte) 128);
		return frame;
	}

	private static Bitmap shot(MainActivity activity) {
		activity.findViewById(R.id.shotButton).performClick();
		shadowOf(camera(activity)).invokePreviewCallback(frame());
		Drawable drawable = ((ImageView) activity.findViewById(R.id.shotView)).getDrawable();
		return ((BitmapDrawable) drawable).getBitmap();
	}

	@Test
	public void startPreviewsAtThePreviewRatioAndPauseReleases() {
		MainActivity activity = start(0);
		ShadowCamera camera = shadowOf(camera(activity));
		assertSame(activity.cameraView.getHolder(), camera.getPreviewDisplay());
		assertTrue(camera.isPreviewing());
		assertEquals(90, camera.getDisplayOrientation());
		ViewGroup.LayoutParams size = activity.cameraView.getLayoutParams();
		assertTrue(size.width > 0);
		// Integer maths gives a height of width times 4/3, for example 720 wide gives 960, which
		// is the 640x480 ratio turned upright.
		assertEquals(size.width * 4 / 3, size.height);
		controller.pause();
		assertTrue(camera.isReleased());
	}

	@Test
	public void switchReleasesAndPreviewsTheOtherCameraStartingOnTheMirroredOneWithTwo() {
		MainActivity activity = start(2);
		assertEquals(1, ShadowCamera.getLastOpenedCameraId());
		float[] values = new float[9];
		shadowOf(shadowOf(shot(activity)).getCreatedFromBitmap()).getCreatedFromMatrix().getValues(values);
		// These row-major Matrix values map (x, y) to (-y, -x), a quarter turn combined with a
		// mirror, and they are read from the bitmap the shot was scaled from.
		assertArrayEquals(new float[] {0, -1, 0, -1, 0, 0, 0, 0, 1}, values, 1e-6f);
		Camera front = camera(activity);
		activity.findViewById(R.id.switchButton).performClick();
		assertTrue(shadowOf(front).isReleased());
		assertEquals(0, ShadowCamera.getLastOpenedCameraId());
		assertTrue(shadowOf(camera(activity)).isPreviewing());
		assertEquals(90, shadowOf(camera(activity)).getDisplayOrientation());
	}

	@Test
	public void shotGivesTheNextFrameOnceAtTheViewSizeThenTheInterstitial() {
		MainActivity activity = start(0);
		Bitmap shot = shot(activity);
		assertEquals(activity.cameraView.getWidth(), shot.getWidth());
		assertEquals(activity.cameraView.getHeight(), shot.getHeight());
		// The shot is scaled from turned, which is rotated from decoded; turned being 480 wide
		// shows that the 640x480 frame was stood upright.
		Bitmap turned = shadowOf(shot).getCreatedFromBitmap();
		assertEquals(480, turned.getWidth());
		Bitmap decoded = shadowOf(turned).getCreatedFromBitmap();
		// Through ShadowYuvImage, luma 235 with neutral chroma gives red of about 235 in the top
		// half, and luma 16 gives about 16 in the bottom half.
		assertTrue(Color.red(decoded.getPixel(320, 120)) > 200);
		assertTrue(Color.red(decoded.getPixel(320, 360)) < 50);
		Drawable drawable = ((ImageView) activity.findViewById(R.id.shotView)).getDrawable();
		shadowOf(camera(activity)).invokePreviewCallback(frame());
		assertSame(drawable, ((ImageView) activity.findViewById(R.id.shotView)).getDrawable());
		assertNull(ShadowDialog.getLatestDialog());
		wait(1000);
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void startLoadsTheBannerAndShowsTheInterstitialAfterFiveSeconds() {
		MainActivity activity = start(0);
		assertTrue(activity.findViewById(R.id.adView).getBackground() instanceof ColorDrawable);
		wait(4900);
		assertNull(ShadowDialog.getLatestDialog());
		wait(100);
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void startRetriesEveryTwoSecondsUntilLoadedAndClosingLoadsTheNext() {
		MainActivity activity = start(0);
		// The ad loaded at start is shown by hand, so the show due at 5 s finds nothing loaded and
		// has to retry.
		activity.loader.interstitial.show();
		Dialog first = ShadowDialog.getLatestDialog();
		wait(5000);
		first.dismiss();
		// Dismissing runs onAdClosed and a new load begins; idling lets the stub's posted load
		// finish without showing the ad.
		shadowOf(getMainLooper()).idle();
		assertTrue(activity.loader.interstitial.isLoaded());
		assertSame(first, ShadowDialog.getLatestDialog());
		// The retry set at 5 s fires at 7 s, shows the new ad and uses it up.
		wait(2000);
		assertNotSame(first, ShadowDialog.getLatestDialog());
		assertFalse(activity.loader.interstitial.isLoaded());
	}

	@Test
	public void showInterstitialShowsAtOnceOrChecksOnceAfterTheDelayUntilPaused() {
		MainActivity activity = start(0);
		activity.loader.showInterstitial();
		Dialog first = ShadowDialog.getLatestDialog();
		assertTrue(first.isShowing());
		activity.loader.showInterstitial(1000);
		wait(1000);
		first.dismiss();
		// This wait ends at 4.5 s, before the 5 s start-time show, so an unchanged dialog proves
		// the 1 s check ran once and did not retry.
		wait(3500);
		assertTrue(activity.loader.interstitial.isLoaded());
		assertSame(first, ShadowDialog.getLatestDialog());
		activity.loader.showInterstitial(1000);
		// Pausing has to cancel both the pending 1 s check and the start-time show, since nothing
		// appears during the next 10 s.
		controller.pause();
		wait(10000);
		assertSame(first, ShadowDialog.getLatestDialog());
	}
}
