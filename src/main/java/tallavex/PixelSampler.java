/*
 * Reads and writes single black-or-white pixels of one image, set through setSource, which must be
 * called before sampling or drawing.
 */
package tallavex;

public class PixelSampler {
	static javax.microedition.lcdui.Image image;
	static int[] pixelBuffer;
	static int width, height;

	// 1 for a black pixel, 0 otherwise
	static int sampleBlack(int x, int y)
	{
		// Each call makes a new one-element buffer; masking with 0xFFFFFF ignores alpha, so only
		// pure black RGB counts.
		pixelBuffer = new int[1];
		image.getRGB(pixelBuffer, 0, 1, x, y, 1, 1);
		return (pixelBuffer[0] & 0xFFFFFF) == 0 ? 1 : 0;
	}

	// color 1 paints black, 0 paints white
	static void drawDot(int x, int y, int color)
	{
		javax.microedition.lcdui.Graphics g = image.getGraphics();
		g.setColor(255 - color * 255, 255 - color * 255, 255 - color * 255);
		g.fillRect(x, y, 1, 1);
	}

	static void setSource(javax.microedition.lcdui.Image imageS)
	{
		image = imageS;
		width = image.getWidth();
		height = image.getHeight();
	}
}
