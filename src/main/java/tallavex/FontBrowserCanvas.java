/*
 * Lets the user step through character codes 32 to 255 of the bitmap font, showing one glyph in a
 * framed box with its code in the title. The static charCode survives between screens, and
 * needsInit resets it to 32 on the next paint. The right soft key hands the shown character to the
 * text editor through a command string and TextEditorCanvas.text.
 */
package tallavex;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public class FontBrowserCanvas extends javax.microedition.lcdui.Canvas implements javax.microedition.lcdui.CommandListener {
	static boolean needsInit = true;
	static int charCode = 32;
	static String currentChar;

	public FontBrowserCanvas() {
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
		if (getGameAction(keyCode) == Canvas.RIGHT) {
			// Held keys jump by 5 and wrap to the other end rather than clamping; 253 plus 5 gives
			// 258, which becomes 32, not 3.
			charCode += 5;
			if (charCode > 255) {
				charCode = 32;
			}
			repaint();
			serviceRepaints();
		}
		if (getGameAction(keyCode) == Canvas.LEFT) {
			charCode -= 5;
			if (charCode < 32) {
				charCode = 255;
			}
			repaint();
			serviceRepaints();
		}
	}

	public void keyPressed(int keyCode) {
		if (getGameAction(keyCode) == Canvas.RIGHT) {
			charCode += 1;
			if (charCode > 255) {
				charCode = 32;
			}
			repaint();
			serviceRepaints();
		}
		if (getGameAction(keyCode) == Canvas.LEFT) {
			charCode -= 1;
			if (charCode < 32) {
				charCode = 255;
			}
			repaint();
			serviceRepaints();
		}

		if (keyCode == EditorCanvas.softKeyLeft) {
			EditorCanvas.needsRepaint = true;
			EditorCanvas.showScreen(MIDlet1.menuScreen);
		}

		if (keyCode == EditorCanvas.softKeyRight) {
			EditorCanvas.needsRepaint = true;
			EditorCanvas.command = "\u041e\u0431\u0437\u043e\u0440 \u0448\u0440\u0438\u0444\u0442\u04302";
			TextEditorCanvas.typedText = false;
			// The substring at charCode - 32 is one character long, the same one paint shows.
			TextEditorCanvas.text = BitmapFont.asciiCp1251Chars.substring(charCode - 32, charCode - 31);
			EditorCanvas.showScreen(MIDlet1.menuScreen);
		}
	}

	protected void paint(Graphics graphics) {
		if (needsInit) {
			needsInit = false;
			charCode = 32;
		}

		currentChar = BitmapFont.asciiCp1251Chars.substring(charCode - 32, charCode - 31);

		WidgetPainter.drawTitleBarWithIcon(graphics, "DOS ASCII " + Integer.toString(charCode), EditorCanvas.titleImage);

		WidgetPainter.drawSoftKeys(graphics, UiStrings.getString(14), true, UiStrings.getString(361), true);

		graphics.setColor(255, 255, 255);
		// The white box is exactly the glyph's measured width by glyphHeight, and the red rounded
		// frame sits one pixel outside it.
		graphics.fillRect(5, 20, BitmapFont.measureText(currentChar, false, false), BitmapFont.glyphHeight);
		graphics.setColor(255, 0, 0);
		graphics.drawRoundRect(4, 19, 1 + BitmapFont.measureText(currentChar, false, false), 1 + BitmapFont.glyphHeight, 5, 5);
		graphics.setColor(0, 0, 0);
		BitmapFont.drawText(graphics, currentChar, 5, 20, false, 0, 0, false, false);
	}
}
