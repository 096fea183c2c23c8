/*
 * Shows a live camera preview on a surface and grabs one frame as a bitmap on request. The
 * activity opens a camera in onResume. The preview is then attached to the surface and started by
 * the surface-created callback or by open(), and onPause releases the camera. shot() sets a flag
 * that the next preview frame consumes: that frame is converted from NV21 to JPEG, decoded,
 * turned, mirrored for camera 1, scaled to the view and handed to the callback. toggleCamera
 * switches between cameras 0 and 1 and restarts the preview.
 */
package com.jallevan.moneyphoto;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.ImageFormat;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.YuvImage;
import android.hardware.Camera;
import android.util.AttributeSet;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.RelativeLayout;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

public class CameraView extends SurfaceView implements Camera.PreviewCallback,
		SurfaceHolder.Callback {

	/**
	 * Holds the camera index passed to Camera.open. init sets it to 1 when the device has more
	 * than one camera.
	 */
	private int currentCameraId = 0;
	BitmapFactory.Options options = new BitmapFactory.Options();

	private boolean screenshot = false;
	public Bitmap cam_bmp = null;
	private Camera mCam;
	private SurfaceHolder mCamSH;
	private CameraViewCallback callback = null;
	public CameraView(Context context) {
		super(context);
		init(null, 0);
	}

	public CameraView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(attrs, 0);
	}

	public CameraView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(attrs, defStyle);
	}

	private void init(AttributeSet attrs, int defStyle) {
		if (Camera.getNumberOfCameras() > 1) {

			currentCameraId = 1;
		
		}

		mCamSH = getHolder();
		mCamSH.addCallback(this);
		mCamSH.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		this.setKeepScreenOn(true);

	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

	}

	/**
	 * The size and display rotation are worked out on the first surfaceCreated call only, guarded
	 * by set. Later calls, such as after toggling cameras, reuse them.
	 */
	private int w, h, angle;
	private boolean set = false;

	public void surfaceCreated(SurfaceHolder holder) {
		try {
			if (mCam != null) {
				mCam.setPreviewDisplay(mCamSH);
				mCam.setPreviewCallback(this);
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		if (mCam != null) {
			Camera.Parameters camPars = mCam.getParameters();
			Camera.Size previewSize = camPars.getPreviewSize();

			// Example: a 640x480 preview gives a ratio of 1.333. In portrait with a 720-pixel view
			// width, h = 720 * 1.333 = 960. In landscape with a 1280-pixel width, h = 1280 / 1.333
			// = 960. Portrait multiplies because the 90-degree turn swaps the preview's width and
			// height on screen.
			float ratio = (float) previewSize.width / previewSize.height;

			int viewWidth = this.getWidth();

			if (!set) {
				set = true;
				if (getResources().getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE) {

					angle = 90;
					w = viewWidth;
					h = (int) (w * ratio);

				} else {
					angle = 0;
					w = viewWidth;
					h = (int) (w / ratio);

				}

				RelativeLayout.LayoutParams p = new RelativeLayout.LayoutParams(
						w, h);
				p.topMargin = 0;
				// Set to the current height minus the new height, which is negative when the
				// computed height is larger.
				p.bottomMargin = -(h - this.getHeight());
				this.getHolder().setFixedSize(w, h);
				this.setLayoutParams(p);
				Log.d("eee", "set size " + w + "x" + h);
			}
			mCam.setDisplayOrientation(angle);
			mCam.startPreview();
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {

	}

	private void surfaceCreated() {
		surfaceCreated(mCamSH);

	}

	public void shot(CameraViewCallback c) {
		this.callback = c;
		screenshot = true;

	}

	/**
	 * The current camera is released before the other one is opened. If Camera.open throws, mCam
	 * stays null and the surfaceCreated call below does nothing.
	 */
	public void toggleCamera() {
		if (mCam != null) {
				mCam.setPreviewCallback(null);
				mCam.stopPreview();
				mCam.release();
				mCam = null;
		}

		if (currentCameraId == 0) {

			currentCameraId = 1;
		} else {
			currentCameraId = 0;
		}

			try {
				this.mCam = Camera.open(currentCameraId);

			} catch (Exception e) {
				e.printStackTrace();
			}

		surfaceCreated();

	}

	@Override
	public void onPreviewFrame(byte[] data, Camera camera) {
		if (screenshot) {
			// The flag is cleared first, so each shot call captures only one frame.
			screenshot = false;
			Camera.Parameters parameters = camera.getParameters();
			int width = parameters.getPreviewSize().width;
			int height = parameters.getPreviewSize().height;
			ByteArrayOutputStream outstr = new ByteArrayOutputStream();
			Rect rect = new Rect(0, 0, width, height);
			YuvImage yuvimage = new YuvImage(
					data, ImageFormat.NV21, width, height, null);
			yuvimage.compressToJpeg(rect, 100, outstr);

			options.inPreferredConfig = Bitmap.Config.RGB_565;
			// Only the camera 1 branch passes options, so the RGB_565 preference applies to that
			// decode alone.
			if (currentCameraId==0) {
			cam_bmp = RotateBitmap(BitmapFactory.decodeByteArray(outstr.toByteArray(), 0,
					outstr.size()), angle, false);
			}else{
				// front camera: mirror the image, then turn it as the display is turned
				cam_bmp = RotateBitmap(BitmapFactory.decodeByteArray(
					outstr.toByteArray(), 0, outstr.size(),options), angle,true);	
			}
			// Skipped while the view has no size, which leaves the bitmap at the turned preview
			// size.
			if (this.getWidth()>0 && this.getHeight()>0) {
			cam_bmp = Bitmap.createScaledBitmap(cam_bmp,
					this.getWidth(), this.getHeight(), false);
			}

			if (callback!=null && cam_bmp!=null)callback.OnShot(cam_bmp);
		}
	}

	public static Bitmap RotateBitmap(Bitmap source, float angle, boolean flip) {

		Matrix matrix = new Matrix();

		// The mirror is applied before the turn, so the flip happens across the unrotated image.
		if (flip) {
			matrix.preScale(-1.0f, 1.0f);
		}
		matrix.postRotate(angle);

		return Bitmap.createBitmap(source, 0, 0,

				source.getWidth(), source.getHeight(), matrix, true);

	}

	public interface CameraViewCallback {
		void OnShot(Bitmap cam_bmp);
	}

	public void onPause() {
		if (mCam != null) {
				mCam.setPreviewCallback(null);
				mCam.stopPreview();
				mCam.release();
				mCam = null;
		}
		
	}

	/**
	 * Only opens the camera. The preview starts once surfaceCreated runs, from either the holder
	 * callback or open(). If opening fails, mCam stays null.
	 */
	public void onResume() {
			try {
				this.mCam = Camera.open(currentCameraId);

			} catch (Exception e) {
				e.printStackTrace();
			}
			
	}

	public void open() {
		surfaceCreated();
		
	}
}
