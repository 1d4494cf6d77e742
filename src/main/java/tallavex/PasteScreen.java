/*
 * Lets the user slide the clipboard image over a copy of the canvas before pasting, with the
 * canvas centred on screen and clipped so only the overlap shows. Offsets are kept relative to the
 * canvas corner; they are seeded from the editor's selection on the first paint and clamped on
 * every paint. The right soft key finishes by setting a paste command for mode 0 or 2, while mode
 * 1 goes on to choose a colour first.
 */
package tallavex;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class PasteScreen extends javax.microedition.lcdui.Canvas implements javax.microedition.lcdui.CommandListener {
	static int softKeyLeft = -26;
	static int softKeyRight = -59;
	static int softKeyUp = -60;
	static int softKeyDown = -61;
	static int softKeyFire = -62;
	static boolean firstPaint = true;
	static boolean repeating = false;
	static int stepSize;
	static boolean showHelp = true;
	static Image canvasImage;
	static Image clipImage;
	static int offsetX, offsetY, originX, originY, widthPx, heightPx, maxLeft, maxTop;
	static int mode;

	public PasteScreen() {
		try {
			if (Platform.getPlatformType() == 2) {
				setFullScreenMode(true);
			}
		} catch (Exception e) {
			// Do nothing
		}

		try {
			setupListener();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void setupListener()
			throws Exception {
		setCommandListener(this);
	}

	public void commandAction(
			javax.microedition.lcdui.Command command,
			javax.microedition.lcdui.Displayable displayable) {
	}

	public void keyRepeated(int keyCode) {
		// The flag tells keyPressed this call came from a held key, and keyPressed clears it at
		// once.
		repeating = true;
		keyPressed(keyCode);
	}

	public void keyPressed(int keyCode) {
		if (repeating) {
			// Held keys move 5 pixels, single presses 1.
			stepSize = 5;
			repeating = false;
		} else {
			stepSize = 1;
		}

		// Keys 1 to 9 around 5 move in the eight directions of the keypad layout, with 1 moving
		// up-left and 9 down-right.
		if (keyCode == '1') {
			offsetX = offsetX - stepSize;
			offsetY = offsetY - stepSize;
			repaint();
			serviceRepaints();
		}
		if (keyCode == '2') {
			offsetY = offsetY - stepSize;
			repaint();
			serviceRepaints();
		}
		if (keyCode == '3') {
			offsetX = offsetX + stepSize;
			offsetY = offsetY - stepSize;
			repaint();
			serviceRepaints();
		}
		if (keyCode == '4') {
			offsetX = offsetX - stepSize;
			repaint();
			serviceRepaints();
		}
		if (keyCode == '6') {
			offsetX = offsetX + stepSize;
			repaint();
			serviceRepaints();
		}
		if (keyCode == '7') {
			offsetX = offsetX - stepSize;
			offsetY = offsetY + stepSize;
			repaint();
			serviceRepaints();
		}
		if (keyCode == '8') {
			offsetY = offsetY + stepSize;
			repaint();
			serviceRepaints();
		}
		if (keyCode == '9') {
			offsetX = offsetX + stepSize;
			offsetY = offsetY + stepSize;
			repaint();
			serviceRepaints();
		}

		if (keyCode == EditorCanvas.keyEnd) {
			showHelp = !showHelp;
			repaint();
			serviceRepaints();
		}

		if (keyCode == EditorCanvas.softKeyLeft) {
			EditorCanvas.needsRepaint = true;
			MIDlet1.display.setCurrent(MIDlet1.menuScreen);
		}

		if (keyCode == EditorCanvas.softKeyRight) {
			if (mode == 0) {
				EditorCanvas.command = "\u0412\u0441\u0442\u0430\u0432\u0438\u0442\u044c2";
			}
			if (mode == 2) {
				EditorCanvas.command = "\u0412\u0441\u0442\u0430\u0432\u0438\u0442\u044c3";
			}
			if (mode != 1) {
				EditorCanvas.needsRepaint = true;
				MIDlet1.display.setCurrent(MIDlet1.menuScreen);
			}
			if (mode == 1) {
				// With a standard palette the slider opens at index 5, whose select leads on to
				// the colour picker; otherwise the picker opens at once.
				ParamSliderCanvas.volume = 0;

				if (EditorCanvas.isStandardPalette()) {
					ParamSliderCanvas.selected = 5;
					EditorCanvas.showScreen(new ParamSliderCanvas());

				} else {
					ColorPicker.needsInit = true;
					javax.microedition.lcdui.Display.getDisplay(MIDlet1.instance).setCurrent(new ColorPicker());
				}
			}
		}
	}

	protected void paint(Graphics graphics) {
		if (firstPaint) {
			firstPaint = false;
			showHelp = true;
			offsetX = EditorCanvas.selectionX;
			offsetY = EditorCanvas.selectionY;
			widthPx = EditorCanvas.mapWidth;
			heightPx = EditorCanvas.mapHeight;
			maxLeft = EditorCanvas.clipboardWidth;
			maxTop = EditorCanvas.clipboardHeight;
			// The canvas is centred: a 132-wide screen and a 100-wide canvas give originX = 16.
			originX = (EditorCanvas.screenWidth - widthPx) / 2;
			originY = (EditorCanvas.screenHeight - heightPx) / 2;
		}

		// Clamping lets the clip slide fully off either edge but no further: offsetX stays between
		// -clipboardWidth and mapWidth, and offsetY likewise.
		if (offsetX > widthPx) {
			offsetX = widthPx;
		}
		if (offsetX < -maxLeft) {
			offsetX = -maxLeft;
		}
		if (offsetY > heightPx) {
			offsetY = heightPx;
		}
		if (offsetY < -maxTop) {
			offsetY = -maxTop;
		}

		graphics.setColor(196, 196, 196);
		graphics.fillRect(0, 0, EditorCanvas.screenWidth, EditorCanvas.screenHeight);

		// Drawing is clipped to the canvas area so the clip image cannot spill onto the grey
		// border; the full-screen clip is restored before the frame and help text.
		graphics.clipRect(originX, originY, widthPx, heightPx);
		graphics.drawImage(canvasImage, originX, originY, Graphics.LEFT | Graphics.TOP);
		graphics.drawImage(clipImage, originX + offsetX, originY + offsetY, Graphics.LEFT | Graphics.TOP);
		graphics.setClip(0, 0, EditorCanvas.screenWidth, EditorCanvas.screenHeight);

		graphics.setColor(160, 160, 255);
		graphics.drawRoundRect(originX - 1, originY - 1, widthPx + 1, heightPx + 1, 5, 5);

		if (showHelp) {
			WidgetPainter.drawSoftKeysBold(graphics, UiStrings.getString(190), true, UiStrings.getString(15), true);

			WidgetPainter.drawSmallText(graphics, UiStrings.getString(191), EditorCanvas.screenWidth / 2, 2, 17, 0, 0, 0, true);

			// Anchor 24 is RIGHT|TOP, so the offset readouts are right-aligned 4 pixels from the
			// screen edge.
			WidgetPainter.drawSmallText(graphics, UiStrings.getString(192) + Integer.toString(offsetX), EditorCanvas.screenWidth - 4, 20, 24, 0, 0, 0, true);
			WidgetPainter.drawSmallText(graphics, UiStrings.getString(193) + Integer.toString(offsetY), EditorCanvas.screenWidth - 4, 20 + EditorCanvas.fontHeight, 24, 0, 0, 0, true);
		}
	}
}
