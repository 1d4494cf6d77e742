/*
 * Shows the 256-entry palette as a 16 by 16 grid with two cursors, A and B, and the keys move only
 * the active one at a time. keyPressed updates the static cursor and mark fields, then repaints.
 * paint draws the whole grid only when needsRedraw is set; otherwise it just redraws outlines,
 * drawing grey frames over each cursor's previous cell. Confirming copies A to the editor's
 * foreground index and B to its background index, while the left soft key opens the colour editor
 * for the active cursor.
 */
package tallavex;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class PaletteCanvas extends Canvas implements CommandListener {
	static boolean needsRedraw;
	static int scanX;
	static int scanY;
	static int gridOriginX;
	/**
	 * Palette index 0..255 of cursor A, laid out as row * 16 + column; the move methods wrap it so
	 * it stays in range.
	 */
	static int cursorA;
	/**
	 * Cell cursor A occupied before its last move; paint outlines it in grey so the old red frame
	 * is covered without a full redraw.
	 */
	static int markA;
	static int cursorB;
	static int markB;
	static int lastKey;
	static boolean firstCursorActive;
	static String statusText = "";
	/**
	 * Per-index flags of colours present in the image, filled in paint; must have at least 256
	 * entries before markUsedColors is turned on.
	 */
	static boolean[] usedColors;
	static boolean markUsedColors = false;
	static Image paletteIcon;

	public PaletteCanvas() {
		try {
			// Full-screen mode is requested only when the platform type is 2; any failure leaves
			// the default mode.
			if (Platform.getPlatformType() == 2)
				setFullScreenMode(true);
		} catch (Exception ex) {
		}
		try {
			initListeners();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	private void initListeners() throws Exception {
		needsRedraw = true;
		setCommandListener(this);
	}

	public void commandAction(Command cmd, Displayable d) {
	}

	/**
	 * Wraps within the row: at column 15 the index goes back 15 to column 0, so 31 becomes 16
	 * rather than 32.
	 */
	public void moveCursorRight() {
		if (firstCursorActive) {
			if ((cursorA + 1) % 16 == 0)
				cursorA -= 15;
			else
				cursorA++;
		} else if ((cursorB + 1) % 16 == 0)
			cursorB -= 15;
		else
			cursorB++;
	}

	/**
	 * At column 0 the index jumps 15 forward to column 15 of the same row, e.g. 16 becomes 31.
	 */
	public void moveCursorLeft() {
		if (firstCursorActive) {
			if (cursorA % 16 == 0)
				cursorA += 15;
			else
				cursorA--;
		} else if (cursorB % 16 == 0)
			cursorB += 15;
		else
			cursorB--;
	}

	/**
	 * Moving past the last row wraps to the top in the same column: 250 + 16 = 266, minus 256
	 * gives 10.
	 */
	public void moveCursorDown() {
		if (firstCursorActive) {
			cursorA += 16;
			if (cursorA > 255)
				cursorA -= 256;
		} else {
			cursorB += 16;
			if (cursorB > 255)
				cursorB -= 256;
		}
	}

	/**
	 * Moving above row 0 wraps to the bottom row: 5 - 16 = -11, plus 256 gives 245.
	 */
	public void moveCursorUp() {
		if (firstCursorActive) {
			cursorA -= 16;
			if (cursorA < 0)
				cursorA += 256;
		} else {
			cursorB -= 16;
			if (cursorB < 0)
				cursorB += 256;
		}
	}

	/**
	 * Records the active cursor's cell before it moves so paint can cover the old outline; the
	 * inactive cursor's mark keeps its value.
	 */
	public void saveMarks() {
		if (firstCursorActive)
			markA = cursorA;
		else
			markB = cursorB;
	}

	/**
	 * Repeats get the same handling, so holding a direction key keeps stepping the cursor.
	 */
	public void keyRepeated(int keyCode) {
		keyPressed(keyCode);
	}

	public void keyPressed(int keyCode) {

		lastKey = keyCode;
		// toggle marking of the colors used in the image
		if (keyCode == EditorCanvas.altKeyRight) {
			markUsedColors = !markUsedColors;
			needsRedraw = true;
			repaint();
			serviceRepaints();
		}
		// key 2 also maps to UP, so it is excluded from the UP switch
		boolean switchCursors = (keyCode == EditorCanvas.keyFire)
				| ((getGameAction(keyCode) == Canvas.UP) & (keyCode != Canvas.KEY_NUM2));
		if (switchCursors)

			firstCursorActive = !firstCursorActive;

		// Diagonal keys save the mark once, before both steps, so the grey outline lands on the
		// starting cell rather than the intermediate one.
		if (keyCode == Canvas.KEY_NUM1) {
			saveMarks();
			moveCursorLeft();
			moveCursorUp();
		}
		if (keyCode == Canvas.KEY_NUM7) {
			saveMarks();
			moveCursorLeft();
			moveCursorDown();
		}
		if (keyCode == Canvas.KEY_NUM3) {
			saveMarks();
			moveCursorRight();
			moveCursorUp();
		}
		if (keyCode == Canvas.KEY_NUM9) {
			saveMarks();
			moveCursorRight();
			moveCursorDown();
		}
		if (keyCode == Canvas.KEY_NUM6) {
			saveMarks();
			moveCursorRight();
		}
		if (keyCode == Canvas.KEY_NUM4) {
			saveMarks();
			moveCursorLeft();
		}
		if (keyCode == Canvas.KEY_NUM8) {
			saveMarks();
			moveCursorDown();
		}
		if (keyCode == Canvas.KEY_NUM2) {
			saveMarks();
			moveCursorUp();
		}
		// Opens the per-colour editor on whichever cursor is active.
		if (keyCode == EditorCanvas.softKeyLeft) {
			if (firstCursorActive)
				PaletteColorEditor.index = cursorA;
			else
				PaletteColorEditor.index = cursorB;
			EditorCanvas.showScreen(new PaletteColorEditor());
		}
		// Indices above 127 become negative bytes, e.g. 200 is stored as -56; the editor's repaint
		// flag is set before switching back to the menu.
		if ((keyCode == EditorCanvas.softKeyRight) | (keyCode == Canvas.KEY_NUM5)) {
			EditorCanvas.foregroundIndex = (byte) cursorA;
			EditorCanvas.backgroundIndex = (byte) cursorB;
			EditorCanvas.needsRepaint = true;
			EditorCanvas.showScreen(MIDlet1.menuScreen);
		}
		repaint();
		serviceRepaints();
	}

	/**
	 * Builds a six-digit uppercase RRGGBB string from the three components returned for c, padding
	 * each to two digits, so a red of 10 gives 0A.
	 */
	static String toHexColor(int c) {
		String r = Integer.toHexString(EditorCanvas.red(c)).toUpperCase();
		String g = Integer.toHexString(EditorCanvas.green(c)).toUpperCase();
		String b = Integer.toHexString(EditorCanvas.blue(c)).toUpperCase();
		if (r.length() == 1)
			r = "0" + r;
		if (g.length() == 1)
			g = "0" + g;
		if (b.length() == 1)
			b = "0" + b;
		return r + g + b;
	}

	protected void paint(Graphics g) {

		// A full redraw also resets the active cursor to A and aligns both marks with the cursors,
		// so no stale grey outline is drawn.
		if (needsRedraw) {
			needsRedraw = false;
			firstCursorActive = true;
			WidgetPainter.drawTitleBarWithIcon(g, UiStrings.getString(197), PaletteCanvas.paletteIcon);
			// Cell width is (screenWidth - 5) / 16 and the grid is centred: with a 176-pixel
			// screen cells are 10 wide and the origin is (176 - 160 + 1) / 2 = 8.
			gridOriginX = (EditorCanvas.screenWidth - 5) / 16;
			gridOriginX = (EditorCanvas.screenWidth - gridOriginX * 16 + 1) / 2;
			markA = cursorA;
			markB = cursorB;
			// The used-colour bar is a third of (cell height - 1), at least 1; a 208-pixel screen
			// gives cells of 178 / 16 = 11 and a bar of 3.
			int markHeight = (((EditorCanvas.screenHeight - 30) / 16) - 1) / 3;
			if (markHeight < 1)
				markHeight = 1;
			// Each image pixel's unsigned palette index flags that entry as used; the table is
			// cleared first so colours no longer present lose their mark.
			if (markUsedColors) {
				for (scanX = 0; scanX < 256; scanX++) {
					usedColors[scanX] = false;
				}
				for (scanY = 0; scanY < EditorCanvas.mapHeight; scanY++) {
					for (scanX = 0; scanX < EditorCanvas.mapWidth; scanX++) {
						usedColors[EditorCanvas.unsigned(EditorCanvas.pixels[scanX][scanY])] = true;
					}
				}
			}
			for (scanY = 0; scanY < 16; scanY++) {
				for (scanX = 0; scanX < 16; scanX++) {
					g.setColor(EditorCanvas.paletteColor(scanY * 16 + scanX));
					g.fillRect(gridOriginX + ((EditorCanvas.screenWidth - 5) / 16) * scanX,
							17 + scanY * ((EditorCanvas.screenHeight - 30) / 16),
							(EditorCanvas.screenWidth - 5) / 16 - 1, (EditorCanvas.screenHeight - 30) / 16 - 1);
					// Used colours get a grey bar at the top of the cell with black one-pixel ends
					// on each side.
					if ((markUsedColors) & (usedColors[scanY * 16 + scanX])) {
						g.setColor(196, 196, 196);
						g.fillRect(gridOriginX + ((EditorCanvas.screenWidth - 5) / 16) * scanX,
								17 + scanY * ((EditorCanvas.screenHeight - 30) / 16),
								(EditorCanvas.screenWidth - 5) / 16 - 1, markHeight);
						g.setColor(0, 0, 0);
						// left bracket
						g.fillRect(gridOriginX + ((EditorCanvas.screenWidth - 5) / 16) * scanX,
								17 + scanY * ((EditorCanvas.screenHeight - 30) / 16), 1, markHeight);
						// right bracket
						g.fillRect(
								gridOriginX + ((EditorCanvas.screenWidth - 5) / 16) * scanX
										+ (EditorCanvas.screenWidth - 5) / 16 - 2,
								17 + scanY * ((EditorCanvas.screenHeight - 30) / 16), 1, markHeight);
					}
				}
			}
		}
		// The caption shows the active cursor's decimal index followed by the hex string for that
		// index.
		String strCursorCaption = "";
		if (firstCursorActive == true)
			strCursorCaption = Integer.toString(cursorA) + " " + toHexColor(cursorA);
		else
			strCursorCaption = Integer.toString(cursorB) + " " + toHexColor(cursorB);
		WidgetPainter.drawTitleBarIconNoBorder(g, strCursorCaption, PaletteCanvas.paletteIcon);
		if (firstCursorActive)
			statusText = UiStrings.getString(198);
		else
			statusText = UiStrings.getString(199);
		WidgetPainter.drawSoftKeysThree(g, UiStrings.getString(200), true, statusText, true, UiStrings
				.getString(15), true);
		// Grey frames over the previous cells go first so the red and blue cursor frames drawn
		// after them stay on top.
		g.setColor(196, 196, 196);
		g.drawRect(gridOriginX - 1 + ((EditorCanvas.screenWidth - 5) / 16) * (markA % 16),
				16 + ((EditorCanvas.screenHeight - 30) / 16) * (markA / 16), (EditorCanvas.screenWidth - 5) / 16,
				(EditorCanvas.screenHeight - 30) / 16);
		g.drawRect(gridOriginX - 1 + ((EditorCanvas.screenWidth - 5) / 16) * (markB % 16),
				16 + ((EditorCanvas.screenHeight - 30) / 16) * (markB / 16), (EditorCanvas.screenWidth - 5) / 16,
				(EditorCanvas.screenHeight - 30) / 16);
		g.setColor(255, 0, 0);
		g.drawRect(gridOriginX - 1 + ((EditorCanvas.screenWidth - 5) / 16) * (cursorA % 16),
				16 + ((EditorCanvas.screenHeight - 30) / 16) * (cursorA / 16), (EditorCanvas.screenWidth - 5) / 16,
				(EditorCanvas.screenHeight - 30) / 16);
		// If cursor A and B are on the same square, make the other use dots
		if (cursorA == cursorB)
			g.setStrokeStyle(1);
		g.setColor(0, 0, 255);
		g.drawRect(gridOriginX - 1 + ((EditorCanvas.screenWidth - 5) / 16) * (cursorB % 16),
				16 + ((EditorCanvas.screenHeight - 30) / 16) * (cursorB / 16), (EditorCanvas.screenWidth - 5) / 16,
				(EditorCanvas.screenHeight - 30) / 16);

		// Restore outline line style
		g.setStrokeStyle(0);
	}
}
