/*
 * Places a line of text over a copy of the drawing and lets the user style and move it before it
 * is stamped. The first paint after init sets defaults and copies EditorCanvas.drawBuffer into
 * textBuffer; for typed text it also opens a TextBox, whose OK stores the string in text and
 * returns to the screen that was current before the box opened. keyPressed changes static style,
 * alignment and position fields, and paint redraws the snapshot and the text from them, clipped to
 * the editor's selection. Both soft keys hand control back to the menu screen, and the right one
 * also raises EditorCanvas.pendingTextStamp.
 */
package tallavex;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;

public class TextEditorCanvas extends Canvas implements CommandListener {

	/**
	 * Set by keyRepeated and consumed by the next keyPressed, which then moves the text 5 pixels
	 * instead of 1.
	 */
	static boolean repeatKey = false;
	static int keyStep;
	/**
	 * Extra pixels between glyphs of the bitmap font, changed by keys 3 to 6 only while
	 * BitmapFont.fontLoaded; the values can go negative.
	 */
	static int letterSpacingX = 0;
	static int letterSpacingY = 0;

	/**
	 * Makes the next paint reset the defaults and rebuild textBuffer.
	 */
	static boolean needsInit = true;
	/**
	 * Raised by key 0 for typed text; the next paint reopens the TextBox with the current text.
	 */
	static boolean reopenBox = false;
	static boolean helpVisible = true;
	static Image textBuffer;
	/**
	 * Text position relative to boxX and boxY, that is, in map coordinates.
	 */
	static int textX;
	static int textY;
	static int hAlign;
	static int vAlign;
	static int fontFace;
	static int fontStyle;
	static int fontSize;
	static int tempColor;
	static int alignOffsetX;
	static int alignOffsetY;
	static int lineHeight;
	/**
	 * Top-left corner of the map snapshot, centred on the screen.
	 */
	static int boxX;
	static int boxY;
	static boolean boldOn;
	static boolean italicOn;
	static boolean underlineOn;
	static boolean wrapEnabled = false;
	/**
	 * True when the text comes from the TextBox and not from a picked glyph; it is also passed to
	 * BitmapFont.
	 */
	static boolean typedText;
	static String text = "";
	private TextBox textBox;
	String label;
	/**
	 * Screen to return to when the TextBox is confirmed, read just before the box is shown.
	 */
	Displayable previousScreen;

	public TextEditorCanvas() {

		try {
			if (Platform.getPlatformType() == 2)
				setFullScreenMode(true);
		} catch (Exception e) {
		}
		try {
			init();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void init() throws Exception {

		// The fields are static, so setting this on each new instance is what makes a new canvas
		// start from the defaults.
		needsInit = true;
		setCommandListener(this);

	}

	public void commandAction(Command c, Displayable s) {

		if (c.getCommandType() == Command.OK) {
			text = textBox.getString();
			// Returns with the edited string, which the next paint draws.
			tallavex.EditorCanvas.showScreen(previousScreen);
		}
		if (c.getCommandType() == Command.CANCEL) {
			// Cancel drops the text and goes straight to the menu screen, not back to the screen
			// that was current before the box.
			text = "";
			tallavex.EditorCanvas.needsRepaint = true;
			tallavex.EditorCanvas.showScreen(tallavex.MIDlet1.menuScreen);
		}
	}

	public void keyRepeated(int key) {
		// Sets the flag first so the shared handler uses the larger step.
		repeatKey = true;
		this.keyPressed(key);
	}

	public void keyPressed(int key) {
		if (key == tallavex.EditorCanvas.keyEnd) {
			// END only toggles the help overlay; the handler then carries on and recomputes
			// fontStyle from flags this key leaves unchanged.
			helpVisible = !helpVisible;
			repaint();
			serviceRepaints();
		}

		if (key == tallavex.EditorCanvas.softKeyLeft | key == tallavex.EditorCanvas.softKeyRight) {

			if (key == tallavex.EditorCanvas.softKeyLeft) {
				// The left soft key leaves without stamping; marking typedText true means a paint
				// after the next init takes the TextBox path.
				tallavex.TextEditorCanvas.typedText = true;
				tallavex.EditorCanvas.needsRepaint = true;
				tallavex.EditorCanvas.showScreen(tallavex.MIDlet1.menuScreen);
			}

			if (key == tallavex.EditorCanvas.softKeyRight) {
				// The flag is handed on before being forced to true, so EditorCanvas.typedText
				// receives the value it had before this press.
				tallavex.EditorCanvas.typedText = tallavex.TextEditorCanvas.typedText;
				tallavex.TextEditorCanvas.typedText = true;
				tallavex.EditorCanvas.needsRepaint = true;
				tallavex.EditorCanvas.pendingTextStamp = true;
				tallavex.EditorCanvas.showScreen(tallavex.MIDlet1.menuScreen);
			}

			// Soft keys skip the style and movement code below.
			return;
		}

		// fontStyle is rebuilt from the flags on every press; the style constants are distinct
		// bits, so adding them equals OR-ing them, e.g. bold plus italic gives 1 + 2 = 3.
		fontStyle = Font.STYLE_PLAIN;
		if (key == Canvas.KEY_NUM1)
			boldOn = !boldOn;
		if (key == Canvas.KEY_NUM2)
			italicOn = !italicOn;
		if (boldOn)
			fontStyle = fontStyle + Font.STYLE_BOLD;
		if (italicOn)
			fontStyle = fontStyle + Font.STYLE_ITALIC;

		// Keys 3 to 6 set underline and typeface for system fonts but letter spacing for the
		// bitmap font, so underlineOn is not added while the bitmap font is loaded.
		if (!tallavex.BitmapFont.fontLoaded) {

			if (key == Canvas.KEY_NUM3)
				underlineOn = !underlineOn;
			if (underlineOn)
				fontStyle = fontStyle + Font.STYLE_UNDERLINED;
			if (key == Canvas.KEY_NUM4)
				fontFace = Font.FACE_SYSTEM;
			if (key == Canvas.KEY_NUM5)
				fontFace = Font.FACE_MONOSPACE;
			if (key == Canvas.KEY_NUM6)
				fontFace = Font.FACE_PROPORTIONAL;

		} else {

			if (key == Canvas.KEY_NUM6) {
				letterSpacingY++;
			}
			if (key == Canvas.KEY_NUM4) {
				letterSpacingX--;
			}
			if (key == Canvas.KEY_NUM5) {
				letterSpacingX++;
			}
			if (key == Canvas.KEY_NUM3) {
				letterSpacingY--;
			}

		}

		// Cycles small, then medium, then large, then back to small.
		if (key == Canvas.KEY_NUM7) {
			if (fontSize == Font.SIZE_LARGE)
				fontSize = Font.SIZE_SMALL;
			else if (fontSize == Font.SIZE_SMALL)
				fontSize = Font.SIZE_MEDIUM;
			else if (fontSize == Font.SIZE_MEDIUM)
				fontSize = Font.SIZE_LARGE;
		}

		if (repeatKey) {
			keyStep = 5;
			repeatKey = false;
		} else {
			keyStep = 1;
		}

		// Keys 2, 8, 4 and 6 are excluded here because they also report UP, DOWN, LEFT and RIGHT
		// on many keypads, and in this canvas they change style and alignment.
		if (!(key == Canvas.KEY_NUM2) & getGameAction(key) == Canvas.UP)
			textY -= keyStep;

		if (!(key == Canvas.KEY_NUM8) & getGameAction(key) == Canvas.DOWN)
			textY += keyStep;

		// & binds tighter than |, so * moves left and # moves right whatever getGameAction
		// reports.
		if (!(key == Canvas.KEY_NUM4) & getGameAction(key) == Canvas.LEFT
				| key == Canvas.KEY_STAR)
			textX -= keyStep;

		if (!(key == Canvas.KEY_NUM6) & getGameAction(key) == Canvas.RIGHT
				| key == Canvas.KEY_POUND)
			textX += keyStep;

		// Cycles LEFT, HCENTER, RIGHT; the HCENTER test must run before the LEFT test, or LEFT
		// would become HCENTER and then RIGHT in a single press.
		if (key == Canvas.KEY_NUM8) {
			if (hAlign == Graphics.RIGHT)
				hAlign = Graphics.LEFT;
			else {
				if (hAlign == Graphics.HCENTER)
					hAlign = Graphics.RIGHT;
				if (hAlign == Graphics.LEFT)
					hAlign = Graphics.HCENTER;
			}
		}

		if (key == Canvas.KEY_NUM9) {
			if (vAlign == Graphics.TOP)
				vAlign = Graphics.BOTTOM;
			else
				vAlign = Graphics.TOP;
		}

		// Only typed text can be edited again; for a picked glyph, key 0 just repaints.
		if (key == Canvas.KEY_NUM0 & typedText)
			reopenBox = true;

		repaint();
		serviceRepaints();

	}

	protected void paint(Graphics g) {

		// Reached only for a picked glyph. It clears needsInit, so the branch below runs only for
		// the first paint of typed text, and that is where the TextBox opens.
		if (!typedText & needsInit) {

			needsInit = false;

			lineHeight = WidgetPainter.getFontHeight();

			// Starts the text at the editor's anchor plus its offset, in map coordinates.
			textX = EditorCanvas.anchorX + tallavex.EditorCanvas.offsetX;
			textY = EditorCanvas.anchorY + tallavex.EditorCanvas.offsetY;

			hAlign = Graphics.LEFT;
			vAlign = Graphics.TOP;
			fontFace = Font.FACE_SYSTEM;
			fontStyle = Font.STYLE_PLAIN;
			fontSize = Font.SIZE_SMALL;
			boldOn = false;
			italicOn = false;
			underlineOn = false;

			// Centres the map on the screen, e.g. a screen 240 wide and a map 128 wide give boxX
			// 56; paint adds this to every map coordinate.
			boxX = (EditorCanvas.screenWidth - EditorCanvas.mapWidth) / 2;
			boxY = (EditorCanvas.screenHeight - EditorCanvas.mapHeight) / 2;

			// textBuffer is a snapshot of the drawing, so the text drawn over it never touches
			// drawBuffer.
			textBuffer = Image.createImage(EditorCanvas.mapWidth, EditorCanvas.mapHeight);
			textBuffer.getGraphics().drawImage(EditorCanvas.drawBuffer, 0, 0,
					Graphics.LEFT | Graphics.TOP);
		}

		if (needsInit) {
			needsInit = false;

			lineHeight = WidgetPainter.getFontHeight();

			textX = EditorCanvas.anchorX + tallavex.EditorCanvas.offsetX;
			textY = EditorCanvas.anchorY + tallavex.EditorCanvas.offsetY;

			hAlign = Graphics.LEFT;
			vAlign = Graphics.TOP;
			fontFace = Font.FACE_SYSTEM;
			fontStyle = Font.STYLE_PLAIN;
			fontSize = Font.SIZE_SMALL;
			boldOn = false;
			italicOn = false;
			underlineOn = false;

			boxX = (EditorCanvas.screenWidth - EditorCanvas.mapWidth) / 2;
			boxY = (EditorCanvas.screenHeight - EditorCanvas.mapHeight) / 2;

			textBuffer = Image.createImage(EditorCanvas.mapWidth, EditorCanvas.mapHeight);
			textBuffer.getGraphics().drawImage(EditorCanvas.drawBuffer, 0, 0,
					Graphics.LEFT | Graphics.TOP);

			// Opens the editor for typed text, capped at 255 characters; commandAction handles its
			// OK and Cancel.
			textBox = new TextBox(
					UiStrings.getString(291),
							text, 255, TextField.ANY);
			textBox.addCommand(new Command(UiStrings
					.getString(15), Command.OK, 1));
			textBox.addCommand(new Command(UiStrings
					.getString(14), Command.CANCEL, 2));
			textBox.setCommandListener(this);
			// Read before the switch, so it names the screen that was current then, not the box.
			previousScreen = Display.getDisplay(tallavex.MIDlet1.instance).getCurrent();
			tallavex.EditorCanvas.showScreen(textBox);
		} else {
			// Done inside paint, so the box opens with the text as it stands after the key press;
			// drawing continues below.
			if (reopenBox) {
				reopenBox = false;

				textBox = new TextBox(
						UiStrings
								.getString(291),
								text, 255, TextField.ANY);
				textBox.addCommand(new Command(UiStrings
						.getString(15), Command.OK, 1));
				textBox.addCommand(new Command(UiStrings
						.getString(14), Command.CANCEL, 2));
				textBox.setCommandListener(this);
				previousScreen = Display.getDisplay(tallavex.MIDlet1.instance).getCurrent();
				tallavex.EditorCanvas.showScreen(textBox);
			}

			// Grey backdrop around the snapshot of the map.
			g.setColor(0xC4C4C4);
			g.fillRect(0, 0, EditorCanvas.screenWidth, EditorCanvas.screenHeight);

			g.drawImage(textBuffer, boxX, boxY, Graphics.LEFT | Graphics.TOP);

			g.setColor(tallavex.EditorCanvas.paletteColor(EditorCanvas.foregroundIndex));
			g.setFont(Font.getFont(fontFace, fontStyle, fontSize));
			// Limits the text to the selection rectangle in screen coordinates; the clip is reset
			// before the border and help are drawn.
			g.clipRect(boxX + EditorCanvas.selectionX, boxY + EditorCanvas.selectionY,
					EditorCanvas.selectionWidth, EditorCanvas.selectionHeight);
			if (!tallavex.BitmapFont.fontLoaded)
				g.drawString(text, boxX + textX, boxY + textY, hAlign | vAlign);
			else {

				alignOffsetX = 0;
				alignOffsetY = 0;

				// bitmap font draws from the top-left corner, so shift the start point by hand
				if (hAlign == Graphics.HCENTER)
					alignOffsetX = -1
							* (tallavex.BitmapFont.measureText(text,
									((fontStyle & Font.STYLE_BOLD) != 0),
									typedText) + (text.length() - 1)
									* letterSpacingX) / 2;
				// The full width is measured as for HCENTER, e.g. a measure of 40 with five
				// characters and spacing 2 gives 40 + 4 * 2 = 48, so RIGHT shifts by -48 where
				// HCENTER shifts by -24.
				if (hAlign == Graphics.RIGHT)
					alignOffsetX = -1
							* (tallavex.BitmapFont.measureText(text,
									((fontStyle & Font.STYLE_BOLD) != 0),
									typedText) + (text.length() - 1)
									* letterSpacingX);
				// Bottom alignment lifts the text by one glyph height and ignores letterSpacingY.
				if (vAlign == Graphics.BOTTOM)
					alignOffsetY = -1
							* tallavex.BitmapFont.glyphHeight;

				tallavex.BitmapFont.drawText(g, text, boxX + textX + alignOffsetX, boxY
						+ textY + alignOffsetY,
						((fontStyle & Font.STYLE_BOLD) != 0), letterSpacingX,
						letterSpacingY, italicOn, typedText);
			}

			g.setClip(0, 0, EditorCanvas.screenWidth, EditorCanvas.screenHeight);
			g.setColor(0xa0a0ff);
			// Border drawn one pixel outside the map snapshot.
			g.drawRoundRect(boxX - 1, boxY - 1, EditorCanvas.mapWidth + 1, EditorCanvas.mapHeight + 1, 5, 5);
			// The overlay toggled by END shows a prompt, the position readout and indicators for
			// the current settings.
			if (helpVisible) {

				if (typedText)
					WidgetPainter.drawSmallText(g, UiStrings.getString(291),
									(EditorCanvas.screenWidth) / 2, 2,
									Graphics.HCENTER | Graphics.TOP, 0, 0, 0,
									true);
				else
					WidgetPainter.drawSmallText(
							g,
							UiStrings
									.getString(292),
							(EditorCanvas.screenWidth) / 2, 2,
							Graphics.HCENTER | Graphics.TOP, 0, 0, 0, true);

				WidgetPainter.drawSmallText(g, Integer.toString(textX) + ";"
						+ Integer.toString(textY), EditorCanvas.screenWidth - 5,
						2 + 15, Graphics.RIGHT | Graphics.TOP, 0, 0, 0, true);

				if (!tallavex.BitmapFont.fontLoaded) {

					// Each indicator is drawn black when its setting is on and grey (0x80) when it
					// is off.
					tempColor = underlineOn ? 0x00 : 0x80;

					WidgetPainter.drawSmallText(
									g,
									UiStrings
											.getString(293),
									(EditorCanvas.screenWidth) - 10, 2 + 15 + lineHeight,
									Graphics.HCENTER | Graphics.TOP, tempColor,
									tempColor, tempColor, underlineOn);

					tempColor = italicOn ? 0x00 : 0x80;

					WidgetPainter.drawSmallText(
							g,
							UiStrings.getString(294),
							(EditorCanvas.screenWidth) - 20, 2 + 15 + lineHeight,
							Graphics.HCENTER | Graphics.TOP, tempColor,
							tempColor, tempColor, italicOn);

				} else {

					// With the bitmap font, the slot at width - 10 shows italicOn under the label
					// x2 instead of the underline indicator.
					tempColor = italicOn ? 0x00 : 0x80;
					WidgetPainter
							.drawSmallText(g, "x2", (EditorCanvas.screenWidth) - 10, 2
									+ 15 + lineHeight, Graphics.HCENTER
									| Graphics.TOP, tempColor, tempColor,
									tempColor, italicOn);

				}

				tempColor = boldOn ? 0x00 : 0x80;

				WidgetPainter.drawSmallText(
						g,
						UiStrings
								.getString(295),
						(EditorCanvas.screenWidth) - 30, 2 + 15 + lineHeight,
						Graphics.HCENTER | Graphics.TOP,
						tempColor, tempColor, tempColor, boldOn);

				// Row 2 shows the typeface for system fonts or both spacing values for the bitmap
				// font; row 3, the size, appears only for system fonts.
				if (!tallavex.BitmapFont.fontLoaded) {
					if (fontFace == Font.FACE_SYSTEM)
						label = UiStrings.getString(296);
					if (fontFace == Font.FACE_MONOSPACE)
						label = UiStrings.getString(297);
					if (fontFace == Font.FACE_PROPORTIONAL)
						label = UiStrings.getString(298);
					WidgetPainter.drawSmallText(g, label,
							EditorCanvas.screenWidth - 5, 2 + 15 + lineHeight * 2,
							Graphics.RIGHT | Graphics.TOP, 0, 0, 0, true);
				} else

					WidgetPainter.drawSmallText(g,
							Integer.toString(letterSpacingX) + " "
									+ Integer.toString(letterSpacingY),
							EditorCanvas.screenWidth - 5, 2 + 15 + lineHeight * 2,
							Graphics.RIGHT | Graphics.TOP, 0, 0, 0, true);

				if (!tallavex.BitmapFont.fontLoaded) {
					if (fontSize == Font.SIZE_SMALL)
						label = UiStrings.getString(299);
					if (fontSize == Font.SIZE_LARGE)
						label = UiStrings.getString(301);
					if (fontSize == Font.SIZE_MEDIUM)
						label = UiStrings.getString(300);
					WidgetPainter.drawSmallText(g, label,
							EditorCanvas.screenWidth - 5, 2 + 15 + lineHeight * 3,
							Graphics.RIGHT | Graphics.TOP, 0, 0, 0, true);

				}

				// Joins one horizontal and one vertical string, e.g. RIGHT with BOTTOM gives
				// string 304 followed by 306.
				label = "";
				if (hAlign == Graphics.LEFT)
					label = label + UiStrings.getString(302);
				if (hAlign == Graphics.RIGHT)
					label = label + UiStrings.getString(304);
				if (hAlign == Graphics.HCENTER)
					label = label + UiStrings.getString(303);
				if (vAlign == Graphics.TOP)
					label = label + UiStrings.getString(305);
				if (vAlign == Graphics.BOTTOM)
					label = label + UiStrings.getString(306);

				WidgetPainter.drawSmallText(g, label, EditorCanvas.screenWidth - 5, 2 + 15
						+ lineHeight * 4, Graphics.RIGHT | Graphics.TOP, 0, 0, 0,
						true);

				// Soft key labels reuse strings 14 and 15, the same pair as the TextBox commands.
				WidgetPainter.drawSoftKeysBold(g, UiStrings
						.getString(14), true, UiStrings
						.getString(15), true);

			}
		}
	}

}
