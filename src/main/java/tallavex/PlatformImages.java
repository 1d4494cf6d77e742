/*
 * Chooses once, in detectPlatform, which pixel helper the image calls are routed to, and keeps
 * that choice in the static platform. Each routing method checks the value and does nothing, or
 * returns 0, when no helper matches, so detectPlatform must run first.
 */
package tallavex;

import javax.microedition.lcdui.Image;

// Identify our platform to access special classes like ExtendedImage etc.
// on Siemens
public class PlatformImages {
	
	static int platform;

	static void detectPlatform() {
		
		platform = 0;
		
		try {
			if (Platform.getPlatformType() == 2) {
				platform = 2;
			if (Platform.vendorName == "-=Siemens=-")
						platform = 3;
				}
		} catch (Exception e1) {
			};
		
		// Siemens ExtendedImage API
		try {
			// Checked last, so when the ExtendedImage class is present, value 1 replaces 2 or 3.
			Class.forName("com.siemens.mp.game.ExtendedImage");
			platform = 1;
		} catch (ClassNotFoundException e) {
		};
	}

	/**
	 * Only helper 1 has a blit; for any other value nothing is drawn.
	 */
	static void renderImage(Image img, int x, int y) {
		if (platform == 1)
			ExtendedImagePixels.blitImage(img, x, y);
	}

	static void prepareImage(Image img) {
		if (platform == 1)
			ExtendedImagePixels.setImage(img);
		if (platform == 2)
			PixelSampler.setSource(img);
		if (platform == 3)
			PixelGrid.setImage(img);
		}

	static int pixelOf(int x, int y) {
		if (platform == 1)
			return (ExtendedImagePixels.getPixel(x, y));
		if (platform == 2)
			return (PixelSampler.sampleBlack(x, y));
		if (platform == 3)
			return (PixelGrid.isPixelBlack(x, y));
		return 0;
	}

	static void applyRgb(int x, int y, int rgb) {
		if (platform == 1)
			ExtendedImagePixels.setPixel(x, y, rgb);
		if (platform == 2)
			PixelSampler.drawDot(x, y, rgb);
		if (platform == 3)
			PixelGrid.drawPixel(x, y, rgb);
	}
}
