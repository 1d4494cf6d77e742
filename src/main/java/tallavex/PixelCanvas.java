/*
 * Shows the drawing buffer at 1:1 in the middle of the screen, with a one-pixel cursor the user
 * moves to read the value of the pixel under it. Static fields hold the cursor, the picked value
 * and cached sizes. needsInit must be set before the canvas is shown, so that paint resets the
 * cursor and reloads the sizes from EditorCanvas. keyPressed forces a paint after each move, and
 * paint wraps the cursor back onto the grid, so indices are in range by the next key. The right
 * soft key leaves with a command chosen by pickMode.
 */
package tallavex;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;

public class PixelCanvas extends Canvas implements CommandListener {

	/**
	 * Set by keyRepeated and cleared by the next keyPressed, which then moves 5 pixels instead of
	 * 1.
	 */
	static boolean repeating = false;
	static int step;
	static int cursorX;
	static int cursorY;
	static int gridWidth;
	static int gridHeight;
	static int lineHeight;
	static int canvasWidth;
	static int canvasHeight;

	/**
	 * Chooses the command sent on exit: values 1 and 2 each set their own, and any other value
	 * leaves EditorCanvas.command unchanged.
	 */
	static int pickMode;
	/**
	 * Value read at the cursor by key 5. The value 300 means nothing has been picked yet, and it
	 * hides the number and swatch.
	 */
	static int pickedColor;
	static boolean needsInit;

	static boolean showOverlay = true;
	/**
	 * While true, every key is ignored and paint shows only splashTitle and splashText.
	 */
	static boolean showSplash = false;
	static String splashTitle;
	static String splashText;

	public PixelCanvas() {
		try {
			if (Platform.getPlatformType() == 2) {
				setFullScreenMode(true);
			}
		} catch (Exception e) {
		}
		;
		try {
			initCommands();
		} catch (Exception e1) {
			e1.printStackTrace();
		}
	}

	private void initCommands() throws Exception {
		setCommandListener(this);
	}

	public void keyRepeated(int keyCode) {
		// flag the repeat
		repeating = true;
		// process as normal key
		keyPressed(keyCode);
	}

	public void keyPressed(int keyCode) {
		if (showSplash) {
			return;
		}

		if (repeating) {
			// Example: holding LEFT from x = 2 goes to -3 on the first repeat; paint then wraps -3
			// to gridWidth - 1.
			step = 5;
			repeating = false;
		} else { // normal key
			step = 1;
		}

		// End toggles the hint lines, picked value and soft keys. The buffer and cursor are drawn
		// either way.
		if (keyCode == EditorCanvas.keyEnd) {
			showOverlay = !showOverlay;
			repaint();
			serviceRepaints();
		}

		if (getGameAction(keyCode) == ((PixelCanvas.RIGHT))) {
			cursorX = cursorX + step;
			repaint();
			serviceRepaints();
		}

		if (getGameAction(keyCode) == ((PixelCanvas.LEFT))) {
			cursorX = cursorX - step;
			repaint();
			serviceRepaints();
		}

		if (getGameAction(keyCode) == ((PixelCanvas.DOWN))) {
			cursorY = cursorY + step;
			repaint();
			serviceRepaints();
		}

		if (getGameAction(keyCode) == ((PixelCanvas.UP))) {
			cursorY = cursorY - step;
			repaint();
			serviceRepaints();
		}

		//for diagonal movement
		if (keyCode == Canvas.KEY_NUM1) {
			// Keys 1, 3, 7 and 9 move both axes by step. A corner move past the edge wraps each
			// axis on its own.
			cursorX = cursorX - step;
			cursorY = cursorY - step;
			repaint();
			serviceRepaints();
		}
		if (keyCode == Canvas.KEY_NUM3) {
			cursorX = cursorX + step;
			cursorY = cursorY - step;
			repaint();
			serviceRepaints();
		}
		if (keyCode == Canvas.KEY_NUM7) {
			cursorX = cursorX - step;
			cursorY = cursorY + step;
			repaint();
			serviceRepaints();
		}
		if (keyCode == Canvas.KEY_NUM9) {
			cursorX = cursorX + step;
			cursorY = cursorY + step;
			repaint();
			serviceRepaints();
		}
		//for color picking
		if (keyCode == Canvas.KEY_NUM5) {
			// Indexes the grid directly, which relies on the previous move's serviceRepaints
			// having let paint wrap the cursor into range.
			pickedColor = EditorCanvas.pixels[cursorX][cursorY];
			repaint();
			serviceRepaints();
		}

		// Exit clears the splash flag, sets a command for pickMode 1 or 2, and returns to the menu
		// screen with needsRepaint set.
		if (keyCode == EditorCanvas.softKeyRight) {
			showSplash = false;
			if (pickMode == 1) {
				EditorCanvas.command = "\u0413\u0440\u0430\u0434\u0438\u0435\u043d\u04424";
			}
			;
			if (pickMode == 2) {
				EditorCanvas.command = "\u041c\u043e\u0437\u0430\u0438\u043a\u04303";
			}
			;
			EditorCanvas.needsRepaint = true;
			Display.getDisplay(MIDlet1.instance).setCurrent(MIDlet1.menuScreen);
		}

	}

	public void commandAction(Command c, Displayable d) {
	
	}

	protected void paint(Graphics g) {
		//show help
		if (showSplash) {
			WidgetPainter.drawTitleBarWithIcon(g, splashTitle,
					EditorCanvas.titleImage);
			g.drawImage(MainMenuCanvas.icons[3], 5, 20, 20);
			WidgetPainter.drawBoldText(g, splashText, canvasWidth - 3, 35, 24,
					0, 0, 0, true);
			return;
		}

		// init coords
		if (needsInit) {
			needsInit = false;
			cursorX = 0;
			cursorY = 0;
			// Marks that nothing is picked yet, so the overlay skips the value until 5 is pressed.
			pickedColor = 300;
			gridWidth = EditorCanvas.mapWidth;
			gridHeight = EditorCanvas.mapHeight;
			canvasWidth = EditorCanvas.screenWidth;
			canvasHeight = EditorCanvas.screenHeight;
			lineHeight = EditorCanvas.fontHeight;
		}
		;

		//check out of bounds
		if (cursorX >= (gridWidth)) {
			// Wrapping jumps to the opposite edge instead of carrying the overshoot: with
			// gridWidth 32, x = 35 becomes 0 and x = -3 becomes 31.
			cursorX = 0;
		}
		;
		if (cursorY < 0) {
			cursorY = gridHeight - 1;
		}
		;
		if (cursorY >= gridHeight) {
			cursorY = 0;
		}
		;
		if (cursorX < 0) {
			cursorX = gridWidth - 1;
		}
		;

		// draw frame
		g.setColor(196, 196, 196);
		// background
		g.fillRect(0, 0, canvasWidth, canvasHeight);
		g.setColor(160, 160, 255);
		// The grid is centered. Example: a 128-pixel-wide screen with a 32-pixel grid starts the
		// grid at x = 48, and the rounded frame one pixel outside it spans 47 to 80.
		g.drawRoundRect((canvasWidth - gridWidth) / 2 - 1,
				(canvasHeight - gridHeight) / 2 - 1, gridWidth + 1,
				gridHeight + 1, 5, 5);

		// clip and draw the buffer
		g.clipRect((canvasWidth - gridWidth) / 2, (canvasHeight - gridHeight)
				/ 2, gridWidth, gridHeight);
		g.drawImage(EditorCanvas.drawBuffer, (canvasWidth - gridWidth) / 2,
				(canvasHeight - gridHeight) / 2, (Graphics.TOP | Graphics.LEFT));
		// The clip is reset to the full screen so the marker and overlay can draw outside the grid
		// area.
		g.setClip(0, 0, EditorCanvas.screenWidth, EditorCanvas.screenHeight);

		// draw pixel-selection
		g.setColor(EditorCanvas.markerColor(EditorCanvas.pixels[cursorX][cursorY]));
		// The marker is a single pixel at the cursor, colored by markerColor from the value of the
		// pixel under it.
		g.fillRect((canvasWidth - gridWidth) / 2 + cursorX,
				(canvasHeight - gridHeight) / 2 + cursorY, 1, 1);

		// overlay
		if (showOverlay) {
			// draw utilities
			WidgetPainter.drawSmallText(g, UiStrings.getString(32),
					canvasWidth / 2, 5, Graphics.TOP | Graphics.HCENTER,
					0, 0, 0, true);
			WidgetPainter.drawSmallText(g, UiStrings.getString(33),
					canvasWidth / 2, 5 + lineHeight, Graphics.TOP
							| Graphics.HCENTER, 0, 0, 0, true);
			WidgetPainter.drawSmallText(g, UiStrings.getString(31),
					canvasWidth / 2, 5 + lineHeight * 2, Graphics.TOP
							| Graphics.HCENTER, 0, 0, 0, true);

			// draw picked color value
			if (pickedColor != 300) {
				// Shows the value passed through unsigned, then a 10-pixel swatch in its palette
				// color on the row below the three hint lines.
				WidgetPainter.drawSmallText(g, Integer
						.toString(EditorCanvas.unsigned(pickedColor)), 5, 5
						+ lineHeight * 3, Graphics.TOP | Graphics.LEFT,
						0, 0, 0, true);
				g.setColor(EditorCanvas.paletteColor(pickedColor));
				g.fillRect(canvasWidth - 15, 5 + lineHeight * 3, 10, lineHeight);
				// The swatch outline is drawn twice, solid yellow then dotted blue, so the gaps in
				// the dotted line show yellow. The stroke is then set back to SOLID for later
				// drawing.
				g.setColor(255, 255, 0);
				g.drawRect(canvasWidth - 15, 5 + lineHeight * 3, 10, lineHeight);
				g.setColor(0, 0, 255);
				g.setStrokeStyle(Graphics.DOTTED);
				g.drawRect(canvasWidth - 15, 5 + lineHeight * 3, 10, lineHeight);
				g.setStrokeStyle(Graphics.SOLID);
			}

			// draw softkeys
			WidgetPainter.drawSoftKeysBold(g, "", true, UiStrings
					.getString(15), true);
		}
	}

}
