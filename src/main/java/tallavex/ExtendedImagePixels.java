/*
 * Wraps the Siemens ExtendedImage API: blitImage draws any image straight to the screen, while
 * getPixel and setPixel work on the image last given to setImage, which must be called first.
 */
package tallavex;

public class ExtendedImagePixels {
	static com.siemens.mp.game.ExtendedImage extImage;

	static void blitImage(javax.microedition.lcdui.Image image, int x, int y)
	{
		com.siemens.mp.game.ExtendedImage ei = new com.siemens.mp.game.ExtendedImage(image);
		ei.blitToScreen(x, y);
	}

	static int getPixel(int x, int y)
	{
		return extImage.getPixel(x, y);
	}

	static void setPixel(int x, int y, int color)
	{
		extImage.setPixel(x, y, (byte) color);
	}

	static void setImage(javax.microedition.lcdui.Image image)
	{
		extImage = new com.siemens.mp.game.ExtendedImage(image); // new instance for reuse
	}
}
