/*
 * Holds a dialog's texts, icon and state in static fields and draws them onto a Graphics passed in
 * by another screen; the canvas's own paint draws nothing. configure fills the fields and sets
 * EditorCanvas.dialogOpen. draw lays out five right-aligned text rows, a state icon and
 * state-dependent soft keys, so configure must run before draw.
 */
package tallavex;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

// Dialog box
public class MessageBox extends Canvas implements CommandListener {

	/**
	 * Dialog outcome, compared with resultCancel (0) and resultOk (1). No method here writes it.
	 */
	static int result = 0;
	static int resultCancel = 0;
	static int resultOk = 1;

	/**
	 * The four dialog states. Each value is also the index draw uses into icons, so mode must stay
	 * between 0 and 3.
	 */
	static int stateEmpty = 0;
	static int stateReady = 1;
	static int stateError = 2;
	static int stateDone = 3;

	static String titleText;
	static String subtitleText;
	static String versionText;
	static String footerText;
	static String hintText;
	static String headerText;

	static int row1Y;
	static int row2Y;
	static int row3Y;
	static int row4Y;
	static int row5Y;
	static Image[] icons = new Image[4];
	static Image iconImage;
	static int zoomLevel;
	static int mode;

	static Displayable currentDialog;

	public MessageBox() {
		try {
			initCommands();
		} catch (Exception e1) {
			e1.printStackTrace();
		}
	}

	private void initCommands() throws Exception {
		setCommandListener(this);
	}

	public void commandAction(Command c, Displayable d) {
	}

	/**
	 * This canvas draws nothing itself. The dialog is drawn by calling draw() with another
	 * screen's Graphics.
	 */
	protected void paint(Graphics g) {
	}

	// Dialog view
	static void draw(Graphics g) {
		// Rows start at y = 17 and step by the font height. Example: a fontHeight of 12 gives rows
		// at 17, 29, 41, 53 and 65.
		row1Y = 17;
		row2Y = 17 + EditorCanvas.fontHeight;
		row3Y = 17 + EditorCanvas.fontHeight * 2;
		row4Y = 17 + EditorCanvas.fontHeight * 3;
		row5Y = 17 + EditorCanvas.fontHeight * 4;
		WidgetPainter.drawTitleBarWithIcon(g, headerText,
				iconImage);
		g.drawImage(icons[mode], 4, 19, (Graphics.TOP | Graphics.LEFT));
		WidgetPainter.drawSmallText(g, titleText,
				EditorCanvas.screenWidth - 4, row1Y, Graphics.TOP
						| Graphics.RIGHT, 0, 0, 0, true);
		WidgetPainter.drawSmallText(g, subtitleText,
				EditorCanvas.screenWidth - 4, row2Y, Graphics.TOP
						| Graphics.RIGHT, 0, 0, 0, true);
		WidgetPainter.drawSmallText(g, versionText,
				EditorCanvas.screenWidth - 4, row3Y, Graphics.TOP
						| Graphics.RIGHT, 0, 0, 0, true);
		WidgetPainter.drawSmallText(g, footerText,
				EditorCanvas.screenWidth - 4, row4Y, Graphics.TOP
						| Graphics.RIGHT, 0, 0, 0, true);
		WidgetPainter.drawSmallText(g, hintText,
				EditorCanvas.screenWidth - 4, row5Y, Graphics.TOP
						| Graphics.RIGHT, 0, 0, 0, true);
		// Only the ready state shows two soft keys. Error, done and empty show just the right key
		// with string 15, and any other mode draws no soft keys.
		if (mode == stateError) {
			WidgetPainter.drawSoftKeys(g, "", false, UiStrings
					.getString(15), true);
		}
		if (mode == stateDone) {
			WidgetPainter.drawSoftKeys(g, "", false, UiStrings
					.getString(15), true);
		}
		if (mode == stateReady) {
			WidgetPainter.drawSoftKeys(g, UiStrings.getString(195), true,
					UiStrings.getString(194), true);
		}
		if (mode == stateEmpty) {
			WidgetPainter.drawSoftKeys(g, "", false, UiStrings
					.getString(15), true);
		}
	}

	/**
	 * The parameters are stored in a shifted order: url1 becomes the first row, url2 the second,
	 * about the third, hint1 and hint2 the last two, and title the bar caption.
	 */
	static void configure(Image titleIcon, int mode, String title,
			String url1, String url2, String about, String hint1, String hint2) {
		titleText = url1;
		subtitleText = url2;
		versionText = about;
		footerText = hint1;
		hintText = hint2;
		headerText = title;
		iconImage = titleIcon;
		// Qualified because the parameter mode hides the static field.
		MessageBox.mode = mode;
		EditorCanvas.dialogOpen = true;
	}

}
