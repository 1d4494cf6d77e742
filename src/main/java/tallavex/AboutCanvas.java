/*
 * Shows an about screen with two pages of centred text under a title bar, laid out on four rows at
 * fixed fractions of the screen height. The static page field picks which page paint draws.
 * keyPressed either moves from page 0 to page 1 or leaves for the menu screen. Because page is
 * static and never reset here, a later instance starts on whichever page the last one reached.
 */
package tallavex;

import javax.microedition.lcdui.Graphics;

public class AboutCanvas extends javax.microedition.lcdui.Canvas implements javax.microedition.lcdui.CommandListener {
	static int screenWidth, screenHeight, line1Y, line2Y, line3Y, line4Y;
	static int page = 0;

	public AboutCanvas() {
		try {
			// Full-screen mode is requested only on platform type 2; any failure leaves the
			// default layout.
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

	protected void paint(Graphics graphics) {
		WidgetPainter.drawTitleBarWithIcon(graphics, UiStrings.getString(234), UpdateScreen.updateIcon);

		// Rows sit at 8, 13, 18 and 23 thirty-seconds of the height; for a height of 160 that
		// gives 40, 65, 90 and 115.
		line1Y = screenHeight * 8 / 32;
		line2Y = screenHeight * 13 / 32;
		line3Y = screenHeight * 18 / 32;
		line4Y = screenHeight * 23 / 32;

		if (page == 0) {
			WidgetPainter.drawSoftKeys(graphics, "", false, UiStrings.getString(235), true);

			WidgetPainter.drawBoldText(graphics, UiStrings.getString(236), screenWidth / 2, line1Y, 17, 48, 111, 160, true);
			WidgetPainter.drawSmallText(graphics, UiStrings.getString(237), screenWidth / 2, line2Y, 17, 48, 111, 160, true);
			WidgetPainter.drawOutlinedBold(graphics, "R" + Integer.toString(100000) + Integer.toString(200000), screenWidth / 2, line3Y, 17, 0, 0, 0, 255, 0, 0);
			WidgetPainter.drawOutlinedBold(graphics, "Z" + Integer.toString(300000) + Integer.toString(400000), screenWidth / 2, line4Y, 17, 0, 0, 0, 0, 255, 0);
		} else {
			WidgetPainter.drawSoftKeys(graphics, "", false, UiStrings.getString(15), true);

			WidgetPainter.drawBoldText(graphics, UiStrings.getString(238), screenWidth / 2, line1Y, 17, 48, 111, 160, true);
			WidgetPainter.drawSmallText(graphics, UiStrings.getString(239), screenWidth / 2, line2Y, 17, 48, 111, 160, true);

			WidgetPainter.drawOutlinedBold(graphics, "homepage.example", screenWidth / 2, line3Y, 17, 0, 0, 0, 255, 255, 0);
			WidgetPainter.drawOutlinedBold(graphics, "/tallavex.htm", screenWidth / 2, line4Y, 17, 0, 0, 0, 255, 255, 0);
		}
	}

	protected void keyPressed(int keyCode) {
		boolean select = (keyCode == EditorCanvas.softKeyRight) | (keyCode == EditorCanvas.keyFire);

		if (select) {
			// The second page is reachable only when UiStrings.language is 0; with any other
			// language, select on page 0 goes straight back to the menu.
			if (page == 0 & UiStrings.language == 0) {
				page++;
				repaint();
				serviceRepaints();
			} else {
				EditorCanvas.needsRepaint = true;
				MIDlet1.display.setCurrent(MIDlet1.menuScreen);
			}
		}
	}
}
