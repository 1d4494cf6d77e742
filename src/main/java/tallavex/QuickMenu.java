/*
 * Full-screen picker that shows 15 icons in a 5-by-3 grid for one of three groups, chosen by
 * toolIndex, and writes the highlighted cell back into EditorCanvas. The first paint lays out the
 * grid from screenWidth and screenHeight, draws the icons and takes the editor's current choice as
 * the start. Later paints only redraw the title and move the highlight frame. Arrows and the
 * digits 1, 3, 7 and 9 move with wrap-around. Fire, '5' or the right soft key commit the choice
 * and return to MIDlet1.menuScreen.
 */
package tallavex;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class QuickMenu extends Canvas implements CommandListener {

static int screenWidth;
static int screenHeight;
static int cellWidth;
static int cellHeight;
static int gridX;
static int gridY;
/**
 * Highlighted cell 0..14 in row-major order: the column is selected % 5 and the row is selected /
 * 5.
 */
static int selected;
/**
 * This is the cell whose frame is on screen; paint erases it before drawing the new one.
 */
static int lastSelected;
static int loopIndex;
/**
 * Group index 0..2. It picks the icon sheet and the names row, and on commit it picks the target:
 * 0 writes EditorCanvas.toolMode, 1 effectSelection and 2 selectSelection.
 */
static int toolIndex;
/**
 * Indexed as [UiStrings.language][toolIndex][selected]; every inner row must keep exactly 15
 * names, one per grid cell, in the same order as the command strings in keyPressed.
 */
String[][][] toolNames = {
	{
		{"Карандаш","Кисть","Инвертор","Заливка","Заливка 2","Линия","Эллипс","Круг","Эллипс 2","Круг 2","Рамка","Кывадрат","Полилиния","Треугольник","Текст"},
		{"Uni-палитра","Сглаживание","Огранка","Градиент","Жара","Контраст","Яркость","Цвет","Гамма","Звезды","Сканлайн 2x","3D","Обрисовка","Тень","Свечение"},
		{"Выделить","Снять выд-ние","Вырезать","Копировать","Вставить","Очистить","Закрасить","Обратить всё","Обратить","Спецвставка","Сдвиг","Дубликат","Мозаика","Отразить","Повернуть"}
	},
	{
		{"Pen","Brush","Invertor","Fill","Fill 2","Line","Circle","Fill circle","Circle 2","Fill circle 2","Frame","Fill frame","Polyline","Triangle","Text"},
		{"Uni-palette","Blur","Bevel","Gradient","Hot air","Contrast","Brightness","Color","Gamma","Stars","Scanline 2x","3D","Stroke","Shadow","Glow"},
		{"Select","Deselect","Cut","Copy","Paste","Clear sel","Fill sel","PalInvert","Invert","SuperPaste","Shift","Duplicate","Tile","Mirror","Rotate"}
	}
};
boolean firstPaint;
/**
 * Title-bar icon per group, indexed by toolIndex. This class never assigns it.
 */
static Image[] toolIcons = new Image[3];

public void commandAction(Command _cmd, Displayable _disp) {
}

public QuickMenu() {
	firstPaint = true;
	try {
		if (Platform.getPlatformType() == 2) this.setFullScreenMode(true);
	} catch (Exception e) {
	}
	try {
		initListener();
	} catch (Exception e) {
		e.printStackTrace();
	}
}

private void initListener() throws Exception {
	this.setCommandListener(this);
}

protected void paint(Graphics g) {
	if (firstPaint) {
		firstPaint = false;
		WidgetPainter.drawTitleBarWithIcon(g, "", toolIcons[toolIndex]);
		WidgetPainter.drawSoftKeys(g, UiStrings.getString(190), true, UiStrings.getString(240), true);
		// Example on a 132x176 screen: cellWidth 127/5 = 25, cellHeight 148/3 = 49, gridX 13 +
		// 32/8 = 17, gridY 24 + 96/5 = 43. gridX and gridY are the centres of the first 16-pixel
		// icon, hence the -8 offsets.
		cellWidth = (screenWidth - 5) / 5;
		cellHeight = (screenHeight - 28) / 3;
		gridX = 13 + (screenWidth - 100) / 8;
		gridY = 24 + (screenHeight - 80) / 5;
		if (toolIndex == 0) {
			loopIndex = 0;
			while (loopIndex < 15) {
				// The sheet is drawn shifted so that clip x minus image x equals 16 * (i % 5), and
				// likewise 16 * (i / 5) vertically. Only the 16x16 tile for cell i shows, so each
				// sheet must hold its icons in the same 5x3 order.
				g.clipRect(gridX - 8 + cellWidth * (loopIndex % 5), gridY - 8 + cellHeight * (loopIndex / 5), 16, 16);
				g.drawImage(EditorCanvas.toolIconSheet[0],
					gridX - 8 + (cellWidth - 16) * (loopIndex % 5),
					gridY - 8 + (cellHeight - 16) * (loopIndex / 5), Graphics.TOP | Graphics.LEFT
				);
				// clipRect only narrows the current clip. Without resetting it to the full screen,
				// every later cell would be clipped away.
				g.setClip(0, 0, screenWidth, screenHeight);
				loopIndex++;
			}
			// The highlight starts on the editor's current tool, so reopening the menu shows the
			// last choice.
			selected = EditorCanvas.toolMode;
		}
		if (toolIndex == 1) {
			loopIndex = 0;
			while (loopIndex < 15) {
				g.clipRect(gridX - 8 + cellWidth * (loopIndex % 5), gridY - 8 + cellHeight * (loopIndex / 5), 16, 16);
				g.drawImage(EditorCanvas.effectIcons[0],
					gridX - 8 + (cellWidth - 16) * (loopIndex % 5),
					gridY - 8 + (cellHeight - 16) * (loopIndex / 5), Graphics.TOP | Graphics.LEFT);
				g.setClip(0, 0, screenWidth, screenHeight);
				loopIndex++;
			}
			selected = EditorCanvas.effectSelection;
		}
		if (toolIndex == 2) {
			loopIndex = 0;
			while (loopIndex < 15) {
				g.clipRect(gridX - 8 + cellWidth * (loopIndex % 5), gridY - 8 + cellHeight * (loopIndex / 5), 16, 16);
				g.drawImage(EditorCanvas.selectIcons[0],
					gridX - 8 + (cellWidth - 16) * (loopIndex % 5),
					gridY - 8 + (cellHeight - 16) * (loopIndex / 5), Graphics.TOP | Graphics.LEFT
				);
				g.setClip(0, 0, screenWidth, screenHeight);
				loopIndex++;
			}
			selected = EditorCanvas.selectSelection;
		}
		// Matching the two makes the first erase land where the new frame is drawn.
		lastSelected = selected;
	}
	WidgetPainter.drawTitleBarIconNoBorder(g, toolNames[UiStrings.language][toolIndex][selected], toolIcons[toolIndex]);
	// erase the previous selection frame, then draw the current one
	g.setColor(196, 196, 196);
	// The frame is 17x17, starting one pixel up and left of the icon. For example, selected 7
	// (column 2, row 1) with the layout above gives x = 17 - 9 + 50 = 58 and y = 43 - 9 + 49 = 83.
	g.drawRoundRect(gridX - 8 - 1 + lastSelected % 5 * cellWidth,
		gridY - 8 - 1 + lastSelected / 5 * cellHeight,
		16 + 1, 16 + 1, 5, 5);
	lastSelected = selected;
	g.setColor(255, 128, 60);
	g.drawRoundRect(gridX - 8 - 1 + lastSelected % 5 * cellWidth,
		gridY - 8 - 1 + lastSelected / 5 * cellHeight,
		16 + 1, 16 + 1, 5, 5);
}

/**
 * Wraps within the row: 4 becomes 0 and 14 becomes 10, since landing on a multiple of 5 means
 * leaving the row.
 */
public void moveRight() {
	selected++;
	if (selected % 5 == 0) selected -= 5;
}

/**
 * From column 0 it jumps to column 4 of the same row, e.g. 10 to 14.
 */
public void moveLeft() {
	if (selected % 5 == 0) selected += 5 - 1;
	else
	selected--;
}

/**
 * Wraps vertically, e.g. 2 - 5 = -3 becomes 12; moveDown turns 12 + 5 = 17 into 2.
 */
public void moveUp() {
	selected -= 5;
	if (selected < 0) selected += 15;
}

public void moveDown() {
	selected += 5;
	if (selected > 14) selected -= 15;
}

public void keyPressed(int keyCode) {
	// The left soft key or the end key leaves without changing any editor selection.
	boolean _isClearKey = keyCode == EditorCanvas.softKeyLeft;
	boolean _isMenuKey = keyCode == EditorCanvas.keyEnd;
	if (_isClearKey | _isMenuKey) {
		EditorCanvas.needsRepaint = true;
		MIDlet1.display.setCurrent(MIDlet1.menuScreen);
	}
	boolean _isFireKey = keyCode == EditorCanvas.keyFire;
	boolean _is5Key = keyCode == '5';
	boolean _isOkKey = keyCode == EditorCanvas.softKeyRight;
	if (_isFireKey | _is5Key | _isOkKey) {
		if (toolIndex == 0) {
			// Group 0 sets no command string; along with the mode it clears pendingClicks and
			// raises brushDown and keepSelection.
			EditorCanvas.toolMode = selected;
			EditorCanvas.pendingClicks = 0;
			EditorCanvas.brushDown = true;
			EditorCanvas.keepSelection = true;
		}
		if (toolIndex == 1) {
			EditorCanvas.effectSelection = selected;
			// Command strings are fixed Russian text for every UiStrings.language; only the
			// on-screen names follow the language.
			if (selected == 0) EditorCanvas.command = "Uni-Палитра";
			if (selected == 1) EditorCanvas.command = "Сглаживание";
			if (selected == 2) EditorCanvas.command = "Огранка";
			if (selected == 3) EditorCanvas.command = "Градиент";
			if (selected == 4) EditorCanvas.command = "Жара";
			if (selected == 5) EditorCanvas.command = "Контраст";
			if (selected == 6) EditorCanvas.command = "Яркость";
			if (selected == 7) EditorCanvas.command = "Цвет";
			if (selected == 8) EditorCanvas.command = "Гамма";
			if (selected == 9) EditorCanvas.command = "Звезды";
			if (selected == 10) EditorCanvas.command = "Сканлайн";
			if (selected == 11)
				EditorCanvas.command = "3D";
			if (selected == 12) EditorCanvas.command = "Обрисовка";
			if (selected == 13) EditorCanvas.command = "Тень";
			if (selected == 14) EditorCanvas.command = "Свечение";
		}
		if (toolIndex == 2) {
			EditorCanvas.selectSelection = selected;
			if (selected == 0) EditorCanvas.command = "Выделить";
			if (selected == 1) EditorCanvas.command = "C\u043d\u044f\u0442\u044c \u0432\u044b\u0434-\u0435";
			if (selected == 2) EditorCanvas.command = "Вырезать";
			if (selected == 3) EditorCanvas.command = "Копировать";
			if (selected == 4) EditorCanvas.command = "Вставить";
			if (selected == 5) EditorCanvas.command = "Очистить";
			if (selected == 6) EditorCanvas.command = "Закрасить";
			if (selected == 7) EditorCanvas.command = "Обратить всё";
			if (selected == 8) EditorCanvas.command = "Обратить";
			if (selected == 9) EditorCanvas.command = "Спецвставка";
			if (selected == 10) EditorCanvas.command = "Сдвиг";
			if (selected == 11) EditorCanvas.command = "Дубликат";
			if (selected == 12) EditorCanvas.command = "Мозаика";
			if (selected == 13) EditorCanvas.command = "Отразить";
			if (selected == 14) EditorCanvas.command = "Повернуть";
		}
		EditorCanvas.needsRepaint = true;
		MIDlet1.display.setCurrent(MIDlet1.menuScreen);
	}
	if (this.getGameAction(keyCode) == Canvas.RIGHT) {
		moveRight();
		this.repaint();
		// serviceRepaints makes the moved frame appear before keyPressed returns.
		this.serviceRepaints();
	}
	if (this.getGameAction(keyCode) == Canvas.LEFT) {
		moveLeft();
		this.repaint();
		this.serviceRepaints();
	}
	if (this.getGameAction(keyCode) == Canvas.UP) {
		moveUp();
		this.repaint();
		this.serviceRepaints();
	}
	if (this.getGameAction(keyCode) == Canvas.DOWN) {
		moveDown();
		this.repaint();
		this.serviceRepaints();
	}
	// '*' in group 1 and '#' in group 2 issue an extra command that has no grid cell.
	boolean _isEffectsTool = toolIndex == 1;
	boolean _isStarKey = keyCode == '*';
	if (_isEffectsTool & _isStarKey) {
		EditorCanvas.command = "Широкий экран";
		EditorCanvas.needsRepaint = true;
		MIDlet1.display.setCurrent(MIDlet1.menuScreen);
	}
	boolean _isSelectTool = toolIndex == 2;
	boolean _isHashKey = keyCode == '#';
	if (_isSelectTool & _isHashKey) {
		EditorCanvas.command = "Центровка";
		EditorCanvas.needsRepaint = true;
		MIDlet1.display.setCurrent(MIDlet1.menuScreen);
	}
	// Each diagonal key makes two moves, each wrapping on its own: '1' from cell 0 goes up to 10,
	// then left to 14.
	if (keyCode == '1') {
		moveUp();
		moveLeft();
		this.repaint();
		this.serviceRepaints();
	}
	if (keyCode == '3') {
		moveUp();
		moveRight();
		this.repaint();
		this.serviceRepaints();
	}
	if (keyCode == '7') {
		moveDown();
		moveLeft();
		this.repaint();
		this.serviceRepaints();
	}
	if (keyCode == '9') {
		moveDown();
		moveRight();
		this.repaint();
		this.serviceRepaints();
	}
}
}
