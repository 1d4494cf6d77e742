/*
 * Shows a menu of nine entries one at a time, each with an icon, a label and arrows on both sides.
 * Left and right move selectedIndex through 0..maxIndex and wrap at both ends, and paint reads
 * that index to choose the icon and the label. Fire or the right soft key turns the selection into
 * static state on EditorCanvas and other classes (editMode, command, format choice) and then
 * switches the display. END or the left soft key leaves with that state reset. All state is
 * static, so the selection carries over to a new instance.
 */
package tallavex;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class MainMenuCanvas extends Canvas {

	/**
	 * Maps each selection 0..8 to a slot of icons; its length must stay maxIndex + 1, or paint
	 * indexes past its end.
	 */
	static int[] iconIndexMap = 	{ 0,1,1,1,1,    1,3,3,3 };
	static int selectedIndex = 0;
	static int maxIndex = 8;
	static Image[] icons = new Image[4];
    static Image rightArrow;
    static Image leftArrow;
    static boolean firstRun = true;

	public MainMenuCanvas() {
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
	}

	public void keyPressed(int keyCode) {

		if (getGameAction(keyCode) == Canvas.LEFT) {
			// Stepping left from 0 wraps to maxIndex, so 0 becomes 8; serviceRepaints shows the
			// new entry before the handler returns.
			selectedIndex--;
			if (selectedIndex < 0)
				selectedIndex = maxIndex;
			repaint();
			serviceRepaints();

		}

		if (getGameAction(keyCode) == Canvas.RIGHT) {
			selectedIndex++;
			if (selectedIndex > maxIndex)
				selectedIndex = 0;
			repaint();
			serviceRepaints();
		}

		// The END key leaves as the left soft key does.
		if (keyCode == tallavex.EditorCanvas.keyEnd | keyCode == tallavex.EditorCanvas.softKeyLeft) {
			// Clears the pending command and path, so the menu screen does not act on a choice
			// left over from an earlier visit.
			tallavex.EditorCanvas.editMode = 0;
			tallavex.EditorCanvas.command = "";
			tallavex.FileBrowser.pendingPath = "";
			tallavex.MenuCanvas.formatChoice = "BMP";
			MIDlet1.display.setCurrent(tallavex.MIDlet1.menuScreen);
		}

		if (keyCode == tallavex.EditorCanvas.keyFire | keyCode == tallavex.EditorCanvas.softKeyRight) {
			// Entry 0 is the only one that opens a new GridSizeCanvas, in mode 1, instead of the
			// menu screen.
			if (selectedIndex == 0) {
				tallavex.GridSizeCanvas.mode = 1;
				tallavex.MIDlet1.display.setCurrent(new GridSizeCanvas());
			}

			// Runs for every selection, entry 0 included, after that entry's screen switch.
			tallavex.FileBrowser.pendingPath = "";
			if (selectedIndex == 1) {
				tallavex.EditorCanvas.editMode = 0;
				tallavex.EditorCanvas.command = "Открыть BM";
				tallavex.MenuCanvas.formatChoice = "BMP";
				MIDlet1.display.setCurrent(tallavex.MIDlet1.menuScreen);
			}

			if (selectedIndex == 2) {
				tallavex.EditorCanvas.editMode = 0;
				tallavex.EditorCanvas.command = "Импорт хз";
				tallavex.MIDlet1.display.setCurrent(tallavex.MIDlet1.menuScreen);
			}

			if (selectedIndex == 4) {
				tallavex.EditorCanvas.editMode = 0;
				tallavex.EditorCanvas.command = "Импорт WBMP";
				tallavex.MIDlet1.display.setCurrent(tallavex.MIDlet1.menuScreen);
			}

			if (selectedIndex == 5) {
				// Entry 5 is the only one that sets editMode 2; the others set 0.
				tallavex.EditorCanvas.editMode = 2;
				tallavex.EditorCanvas.command = "Импорт 16\u044564";
				tallavex.MIDlet1.display.setCurrent(tallavex.MIDlet1.menuScreen);
			}

			if (selectedIndex == 6) {
				tallavex.EditorCanvas.editMode = 0;
				tallavex.EditorCanvas.command = "Видео-GIF";
				tallavex.MIDlet1.display.setCurrent(tallavex.MIDlet1.menuScreen);
			}

			if (selectedIndex == 7) {
				tallavex.EditorCanvas.editMode = 0;
				tallavex.EditorCanvas.command = "Разбор GIF";
				tallavex.MIDlet1.display.setCurrent(tallavex.MIDlet1.menuScreen);
			}

			if (selectedIndex == 8) {
				tallavex.EditorCanvas.editMode = 0;
				tallavex.EditorCanvas.command = "BMPs->GIFs";
				tallavex.MIDlet1.display.setCurrent(tallavex.MIDlet1.menuScreen);
			}

			if (selectedIndex == 3) {
				tallavex.EditorCanvas.editMode = 0;
				tallavex.EditorCanvas.command = "Импорт GIF";
				tallavex.MIDlet1.display.setCurrent(tallavex.MIDlet1.menuScreen);
			}
		}

	}

	protected void paint(Graphics g) {
		WidgetPainter
				.drawTitleBarWithIcon(g, UiStrings.getString(13), tallavex.EditorCanvas.titleImage);

		// The icon and both arrows share the line at half height minus 5, and the label sits 15
		// pixels below it.
		g.drawImage(icons[iconIndexMap[selectedIndex]],
				EditorCanvas.screenWidth / 2,
				EditorCanvas.screenHeight / 2 - 5, Graphics.HCENTER | Graphics.VCENTER);
		g.drawImage(leftArrow, 5, EditorCanvas.screenHeight / 2 - 5, Graphics.LEFT
				| Graphics.VCENTER);
		g.drawImage(rightArrow, EditorCanvas.screenWidth - 5, EditorCanvas.screenHeight / 2 - 5,
				Graphics.RIGHT | Graphics.VCENTER);
		
		// Labels are consecutive strings starting at 4, so entry 8 shows string 12.
		WidgetPainter.drawOutlinedBold(g, UiStrings.getString(4 + selectedIndex), EditorCanvas.screenWidth / 2,
				EditorCanvas.screenHeight / 2 +10, Graphics.HCENTER
						| Graphics.TOP, 0x30, 0x6F, 0xA0, 0x60, 0xDE, 0xFF);

		WidgetPainter.drawSoftKeys(g, UiStrings.getString(14), true, UiStrings.getString(15), true);

	}

}
