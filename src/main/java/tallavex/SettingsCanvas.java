/*
 * Shows a settings screen whose two radio options reflect the static directKeys flag. UP or DOWN
 * flips the flag and repaints; the right soft key or fire returns to the main menu after setting
 * the editor's repaint flag.
 */
package tallavex;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;

public class SettingsCanvas extends Canvas implements CommandListener {
	static boolean directKeys = true;

	public SettingsCanvas() {
		try {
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
		setCommandListener(this);
	}

	public void commandAction(Command cmd, Displayable d) {
	}

	public void keyPressed(int keyCode) {
		// With only two options, either direction simply flips the selection.
		boolean switchCursors = (getGameAction(keyCode) == Canvas.UP) | (getGameAction(keyCode) == Canvas.DOWN);
		if (switchCursors) {
			directKeys = !directKeys;
			repaint();
			serviceRepaints();
		}
		boolean doBack = (keyCode == EditorCanvas.softKeyRight) | (keyCode == EditorCanvas.keyFire);
		if (doBack) {
			EditorCanvas.needsRepaint = true;
			EditorCanvas.showScreen(MIDlet1.menuScreen);
		}
	}

	protected void paint(Graphics g) {
		int menuOffset = 20;
		WidgetPainter.drawTitleBarWithIcon(g, UiStrings.getString(25), EditorCanvas.titleImage);
		g.drawImage(MessageBox.icons[1], 3, 20, 20);
		WidgetPainter.drawBoldText(g, UiStrings.getString(26), EditorCanvas.screenWidth - 2, 20, 24, 0, 0, 0, true);
		// The first radio item is selected when directKeys is true and the second when it is
		// false.
		WidgetPainter.drawRadioItem(g, UiStrings.getString(27), menuOffset, 30 + EditorCanvas.fontHeight,
				(directKeys));
		WidgetPainter.drawRadioItem(g, UiStrings.getString(28), menuOffset, 35 + EditorCanvas.fontHeight * 2,
				(!directKeys));
		WidgetPainter.drawSoftKeys(g, "", true, UiStrings.getString(15), true);
	}
}
