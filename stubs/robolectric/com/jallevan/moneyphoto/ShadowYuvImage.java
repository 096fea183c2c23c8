// Stand-in for Android's YuvImage JPEG encoder, which Robolectric does not shadow: compressToJpeg turns
// the given rectangle of the NV21 frame into RGB and writes a real JPEG with javax.imageio.
package com.jallevan.moneyphoto;

import android.graphics.Rect;
import android.graphics.YuvImage;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.OutputStream;

import javax.imageio.ImageIO;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

/**
 * Unlike Android's YuvImage, compressToJpeg here ignores the quality, reads every frame as NV21
 * and never checks the rectangle or quality, where Android throws.
 */
@Implements(YuvImage.class)
public class ShadowYuvImage {
	@RealObject
	private YuvImage real;

	@Implementation
	protected boolean compressToJpeg(Rect rect, int quality, OutputStream stream) {
		byte[] yuv = real.getYuvData();
		int width = real.getWidth(), frame = width * real.getHeight();
		BufferedImage image = new BufferedImage(rect.width(), rect.height(), BufferedImage.TYPE_INT_RGB);
		for (int y = 0; y < rect.height(); y++) {
			for (int x = 0; x < rect.width(); x++) {
				int sx = rect.left + x, sy = rect.top + y;
				int chroma = frame + sy / 2 * width + (sx & ~1);
				float lum = yuv[sy * width + sx] & 0xff;
				int v = (yuv[chroma] & 0xff) - 128, u = (yuv[chroma + 1] & 0xff) - 128;
				image.setRGB(x, y, clamp(lum + 1.402f * v) << 16
						| clamp(lum - 0.344f * u - 0.714f * v) << 8 | clamp(lum + 1.772f * u));
			}
		}
		try {
			return ImageIO.write(image, "jpeg", stream);
		} catch (IOException e) {
			return false;
		}
	}

	private static int clamp(float value) {
		return Math.max(0, Math.min(255, Math.round(value)));
	}
}
