package tallavex;

public class PixelGrid {
	static javax.microedition.lcdui.Image image;
	static int[] pixels;
	static int width, height;

	// 1 for a black pixel, 0 otherwise
	static int isPixelBlack(int x, int y)
	{
		// Only the low 24 RGB bits are tested, so alpha is ignored and any pure black pixel counts
		// as blank regardless of transparency.
		return (pixels[x + y * width] & 0xFFFFFF) == 0 ? 1 : 0;
	}

	// color 1 paints black, 0 paints white
	static void drawPixel(int x, int y, int color)
	{
		javax.microedition.lcdui.Graphics g = image.getGraphics();
		g.setColor(255 - color * 255, 255 - color * 255, 255 - color * 255);
		g.fillRect(x, y, 1, 1);
		// Keeps the cached array in step with the image: color 1 stores 0 (black), color 0 stores
		// 16777215 (white).
		pixels[x + y * width] = 16777215 * (1 - color);
	}

	static void setImage(javax.microedition.lcdui.Image imageS)
	{
		image = imageS;
		width = image.getWidth();
		height = image.getHeight();
		try {
			// The previous array is let go first, so its memory can serve the new one; if
			// allocation still fails, pixels is left empty rather than holding another image.
			pixels = null;
			pixels = new int[width * height];
			image.getRGB(pixels, 0, width, 0, 0, width, height);
		} catch (OutOfMemoryError e) {
		}
	}
}
