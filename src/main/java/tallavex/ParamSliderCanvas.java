/*
 * Edits one shared value, volume, from 0 to 100, for whichever effect parameter selected names,
 * and shows it as a bar under a title chosen from selected. The * and # keys, or the alternate
 * left and right keys, step it by 2, and digit keys jump to tens. Select hands the value back as a
 * command string plus derived settings, or opens the colour picker when selected is 5. Both fields
 * are static, so a caller can set them before showing the screen.
 */
package tallavex;

import javax.microedition.lcdui.Graphics;

public class ParamSliderCanvas extends javax.microedition.lcdui.Canvas implements javax.microedition.lcdui.CommandListener {
	static int volume = 50;
	static int selected = 0;

	public ParamSliderCanvas() {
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
		// Only the stepping keys repeat; any other held key is ignored after its first press.
		boolean up = (keyCode == EditorCanvas.altKeyLeft) | (keyCode == '*');
		boolean down = (keyCode == EditorCanvas.altKeyRight) | (keyCode == '#');

		if (up | down) {
			keyPressed(keyCode);
		}
	}

	public void keyPressed(int keyCode) {
		boolean up = (keyCode == EditorCanvas.altKeyLeft) | (keyCode == '*');
		boolean down = (keyCode == EditorCanvas.altKeyRight) | (keyCode == '#');

		boolean back = (keyCode == EditorCanvas.softKeyLeft) | (keyCode == EditorCanvas.keyEnd);
		boolean select = (keyCode == EditorCanvas.softKeyRight) | (keyCode == EditorCanvas.keyFire);

		if (up) {
			// Both steps clamp, so volume stays within 0 to 100.
			volume = volume - 2;
			if (volume < 0) {
				volume = 0;
			}
			repaint();
			serviceRepaints();
		}
		if (down) {
			volume = volume + 2;
			if (volume > 100) {
				volume = 100;
			}
			repaint();
			serviceRepaints();
		}
		if (back) {
			EditorCanvas.needsRepaint = true;
			MIDlet1.display.setCurrent(MIDlet1.menuScreen);
		}
		if (select) {
			EditorCanvas.needsRepaint = true;

			// Indexes 0 to 4 and 6 to 8 each map to a fixed command string.
			if (selected == 0) {
				EditorCanvas.command = "\u0421\u0433\u043b\u0430\u0436\u0438\u0432\u0430\u043d\u0438\u04352";
			}
			if (selected == 1) {
				EditorCanvas.command = "\u0416\u0430\u0440\u04302";
			}
			if (selected == 2) {
				EditorCanvas.command = "\u041a\u043e\u043d\u0442\u0440\u0430\u0441\u04422";
			}
			if (selected == 3) {
				EditorCanvas.command = "\u042f\u0440\u043a\u043e\u0441\u0442\u044c2";
			}
			if (selected == 4) {
				EditorCanvas.command = "\u0413\u0430\u043c\u043c\u04302";
			}
			if (selected == 6) {
				EditorCanvas.command = "\u0417\u0432\u0435\u0437\u0434\u044b2";
			}
			if (selected == 7) {
				EditorCanvas.command = "\u0421\u043f\u0440\u0435\u04392";
			}
			if (selected == 8) {
				EditorCanvas.command = "\u0422\u043e\u043b\u0449\u0438\u043d\u04302";
			}

			// Index 5 sets no command and goes to the colour picker without storing the derived
			// settings.
			if (selected == 5) {
				ColorPicker.needsInit = true;
				MIDlet1.display.setCurrent(new ColorPicker());

			} else {
				// Volume 50 gives thickness 25 and effectStrength 1005 - 500 = 505; volume 100
				// gives 50 and 5.
				EditorCanvas.thicknessSetting = volume / 2;
				EditorCanvas.effectStrength = 1005 - volume * 10;
				MIDlet1.display.setCurrent(MIDlet1.menuScreen);
			}
		}

		// Key codes 48 to 57 are the digits 0 to 9, so pressing 7 sets volume to 70, and 100 is
		// reached only by stepping.
		boolean num = keyCode > 47 & keyCode < 58;
		if (num) {
			volume = (keyCode - 48) * 10;
			repaint();
			serviceRepaints();
		}
	}

	protected void paint(Graphics graphics) {
		String title = "";
		if (selected == 0) {
			title = UiStrings.getString(224);
		}
		if (selected == 1) {
			title = UiStrings.getString(217);
		}
		if (selected == 2) {
			title = UiStrings.getString(49);
		}
		if (selected == 3) {
			title = UiStrings.getString(52);
		}
		if (selected == 4) {
			title = UiStrings.getString(54);
		}
		if (selected == 5) {
			title = UiStrings.getString(335);
		}
		if (selected == 6) {
			title = UiStrings.getString(219);
		}
		if (selected == 7) {
			title = UiStrings.getString(336);
		}
		if (selected == 8) {
			title = UiStrings.getString(337);
		}

		WidgetPainter.drawTitleBarWithIcon(graphics, title, EditorCanvas.titleImage);

		graphics.drawImage(MainMenuCanvas.icons[3], 5, 20, 20);

		// Indexes 2 to 4 and 8 show half the value on a 50 scale; every other index shows the full
		// 0 to 100 value as a percentage.
		if (selected > 1 & selected < 5) {
			WidgetPainter.drawProgressBar(graphics, 5, EditorCanvas.screenHeight / 2, EditorCanvas.screenWidth - 5, EditorCanvas.screenHeight / 2 + 14, 50, (volume) / 2);
			WidgetPainter.drawBoldText(graphics, UiStrings.getString(338), EditorCanvas.screenWidth / 2, 25, 17, 0, 0, 0, true);
		} else if (selected == 8) {
			WidgetPainter.drawProgressValue(graphics, 5, EditorCanvas.screenHeight / 2, EditorCanvas.screenWidth - 5, EditorCanvas.screenHeight / 2 + 14, 50, (volume) / 2);
			WidgetPainter.drawBoldText(graphics, UiStrings.getString(339), EditorCanvas.screenWidth / 2, 25, 17, 0, 0, 0, true);
		} else {
			WidgetPainter.drawProgressPercent(graphics, 5, EditorCanvas.screenHeight / 2, EditorCanvas.screenWidth - 5, EditorCanvas.screenHeight / 2 + 14, 100, volume);
			WidgetPainter.drawBoldText(graphics, UiStrings.getString(338), EditorCanvas.screenWidth / 2, 25, 17, 0, 0, 0, true);
		}

		WidgetPainter.drawSoftKeys(graphics, UiStrings.getString(14), true, UiStrings.getString(15), true);
	}
}
