/*
 * Shows a snapshot image centred on screen, lets the user move a one-pixel cursor over it, and
 * picks the value stored at that spot in EditorCanvas.clipboardPixels. All state is static, so it
 * survives between instances. Paint reloads the sizes from EditorCanvas and resets the cursor only
 * when needsInit is set, and on every call it wraps the cursor that keyPressed moved. The right
 * soft key then routes the pick: into ImageCodecCanvas.transparentColor when a GIF or ICO export
 * flag is set, or else through saveUndo to PaintCanvas or the menu.
 */
package tallavex;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;

public class ColorPicker extends Canvas implements CommandListener 
{
static int cursorX;
static int cursorY;
/**
 * Holds 300 until the centre key picks a pixel; paint shows the value and swatch only when it
 * differs from 300.
 */
static int selectedValue;
/**
 * Checked and cleared on the next paint, which then resets the cursor, clears the pick and copies
 * the grid, screen and row sizes from EditorCanvas.
 */
static boolean needsInit;
static boolean showHelp = true;
  static int gridWidth;
  static int gridHeight;
  static int rowHeight;
  static int screenWidth;
  static int screenHeight;
  static String message;
  static String title;
  /**
   * While true, paint draws only the message screen and keyPressed ignores every key.
   */
  static boolean showMessage;

  public ColorPicker()
{
super();
// Full-screen mode is used only when Platform reports type 2; any exception keeps the default
// layout.
try{if(Platform.getPlatformType()==2){setFullScreenMode(true);}}catch(Exception ex){};
try{ initListener();} catch (Exception ex){ex.printStackTrace();}
}

private void initListener() throws Exception
  {
setCommandListener(this);
}
protected void paint(Graphics g)
  {
    if (showMessage)
      {
        // The message, icon and title are drawn without clearing the screen, and the return skips
        // the grid entirely.
        WidgetPainter.drawTitleBarWithIcon(g, message, EditorCanvas.titleImage);
        g.drawImage(MainMenuCanvas.icons[3], 5, 20, g.TOP | g.LEFT);
        WidgetPainter.drawBoldText(g, title, screenWidth - 3, 35, g.TOP | g.RIGHT, 0, 0, 0, true);
        return;
      }
    if (needsInit)
      {
        needsInit = false;
        cursorX = 0;
        cursorY = 0;
        selectedValue = 300;
        gridWidth = EditorCanvas.clipboardWidth;
        gridHeight = EditorCanvas.clipboardHeight;
        screenWidth = EditorCanvas.screenWidth;
        screenHeight = EditorCanvas.screenHeight;
        rowHeight = EditorCanvas.fontHeight;
      }
    // Wrapping is done here, not in keyPressed; each move calls serviceRepaints, so the cursor is
    // back in range before the next key reads clipboardPixels. A move past an edge jumps to the
    // opposite edge, not by the overshoot: with gridWidth 64, cursorX 62 plus a repeat step of 5
    // gives 67, which becomes 0.
    if (cursorX >= gridWidth)
      cursorX = 0;
    if (cursorY < 0)
      cursorY = gridHeight - 1;
    if (cursorY >= gridHeight)
      cursorY = 0;
    if (cursorX < 0)
      cursorX = gridWidth - 1;
    g.setColor(196, 196, 196);
    g.fillRect(0, 0, screenWidth, screenHeight);
    g.setColor(160, 160, 255);
    // The grid is centred: with a 128-wide screen and a 64-wide grid the left edge is (128 - 64) /
    // 2 = 32, and the frame starts one pixel outside at 31 and is 65 wide.
    g.drawRoundRect((screenWidth - gridWidth) / 2 - 1, (screenHeight - gridHeight) / 2 - 1, gridWidth + 1, gridHeight + 1, 5, 5);
    // Clipping to the grid keeps a snapshot larger than the grid from spilling over the frame; the
    // clip is widened back to the whole screen right after.
    g.clipRect((screenWidth - gridWidth) / 2, (screenHeight - gridHeight) / 2, gridWidth, gridHeight);
    g.drawImage(EditorCanvas.snapshotImage, (screenWidth - gridWidth) / 2, (screenHeight - gridHeight) / 2, g.TOP | g.LEFT);
    g.setClip(0, 0, EditorCanvas.screenWidth, EditorCanvas.screenHeight);
    // The cursor is a single pixel, coloured by markerColor of the value under it.
    g.setColor(EditorCanvas.markerColor(EditorCanvas.clipboardPixels[cursorX][cursorY]));
    g.fillRect((screenWidth - gridWidth) / 2 + cursorX, (screenHeight - gridHeight) / 2 + cursorY, 1, 1);
    if (showHelp)
      {
        WidgetPainter.drawSmallText(g, UiStrings.getString(29), screenWidth / 2, 5, g.TOP | g.HCENTER, 0, 0, 0, true);
        WidgetPainter.drawSmallText(g, UiStrings.getString(30), screenWidth / 2, 5 + rowHeight, g.TOP | g.HCENTER, 0, 0, 0, true);
        WidgetPainter.drawSmallText(g, UiStrings.getString(31), screenWidth / 2, 5 + rowHeight * 2, g.TOP | g.HCENTER, 0, 0, 0, true);
        // The fourth text row shows the picked value through EditorCanvas.unsigned, plus a
        // 10-pixel swatch in its palette colour at the right edge.
        if (selectedValue != 300)
          {
            WidgetPainter.drawSmallText(g, Integer.toString(EditorCanvas.unsigned(selectedValue)), 5, 5 + rowHeight * 3, g.TOP | g.LEFT, 0, 0, 0, true);
            g.setColor(EditorCanvas.paletteColor(selectedValue));
            g.fillRect(screenWidth - 15, 5 + rowHeight * 3, 10, rowHeight);
            // The swatch outline is drawn twice, solid yellow and then dotted blue on top, and
            // setStrokeStyle(0) restores solid lines for later drawing.
            g.setColor(255, 255, 0);
            g.drawRect(screenWidth - 15, 5 + rowHeight * 3, 10, rowHeight);
            g.setColor(0, 0, 255);
            g.setStrokeStyle(g.DOTTED);
            g.drawRect(screenWidth - 15, 5 + rowHeight * 3, 10, rowHeight);
            g.setStrokeStyle(0);
          }
        WidgetPainter.drawSoftKeysBold(g, "", true, UiStrings.getString(15), true);
      }
  }


   static boolean repeating = false;
  static int step;


   /**
    * Marks the key as a repeat so keyPressed moves five pixels instead of one; keyPressed clears
    * the flag again.
    */
   public void keyRepeated(int keyCode)
                {
        repeating = true;
        keyPressed(keyCode);
        }

   public void keyPressed(int keyCode)
  {
    if (showMessage)
        return;
    if (repeating)
      {
        step = 5;
        repeating = false;
      }
    else step = 1;
    // The end key toggles the help text, the swatch and the soft-key label together.
    if (keyCode == EditorCanvas.keyEnd)
      {
        showHelp = !showHelp;
        repaint();
        serviceRepaints();
      }
    if (getGameAction(keyCode) == RIGHT)
      {
        cursorX += step;
        repaint();
        serviceRepaints();
      }
    if (getGameAction(keyCode) == LEFT)
      {
        cursorX -= step;
        repaint();
        serviceRepaints();
      }
    if (getGameAction(keyCode) == DOWN)
      {
        cursorY += step;
        repaint();
        serviceRepaints();
      }
    if (getGameAction(keyCode) == UP)
      {
        cursorY -= step;
        repaint();
        serviceRepaints();
      }
    // Number keys 1, 3, 7 and 9 move diagonally by the same step.
    if (keyCode == KEY_NUM1)
      {
        cursorX -= step;
        cursorY -= step;
        repaint();
        serviceRepaints();
      }
    if (keyCode == KEY_NUM3)
      {
        cursorX += step;
        cursorY -= step;
        repaint();
        serviceRepaints();
      }
    if (keyCode == KEY_NUM7)
      {
        cursorX -= step;
        cursorY += step;
        repaint();
        serviceRepaints();
      }
    if (keyCode == KEY_NUM9)
      {
        cursorX += step;
        cursorY += step;
        repaint();
        serviceRepaints();
      }
if (keyCode == KEY_NUM5)
      {
            // Reads the value at the cursor; the cursor indexes clipboardPixels as [x][y].
            selectedValue = EditorCanvas.clipboardPixels[cursorX][cursorY];
          repaint();
          serviceRepaints();
          }
    if (keyCode == EditorCanvas.softKeyRight)
      {
        // When picking for an image or a tool, the value goes back through
        // ImageCodecCanvas.transparentColor and the menu, and no undo state is saved.
        if (EditorCanvas.pickingForGif)
          {
            EditorCanvas.pickingForGif = false;
            EditorCanvas.pendingExportGif = 2;
            EditorCanvas.needsRepaint = true;
            ImageCodecCanvas.transparentColor = selectedValue;
            MIDlet1.display.setCurrent(MIDlet1.menuScreen);
            return;
          }
        if (EditorCanvas.pickingForIco)
          {
            EditorCanvas.pickingForIco = false;
            EditorCanvas.pendingExportIco = 2;
            EditorCanvas.needsRepaint = true;
            ImageCodecCanvas.transparentColor = selectedValue;
            MIDlet1.display.setCurrent(MIDlet1.menuScreen);
            return;
          }
          // On the ordinary path the undo state is saved before leaving, the message flag is
          // cleared and the editor is marked for repaint.
          EditorCanvas.saveUndo();
        showMessage = false;
        EditorCanvas.needsRepaint = true;
        // Any volume other than 100 opens a new PaintCanvas with action 1; exactly 100 returns
        // straight to the menu.
        if (ParamSliderCanvas.volume != 100)
          {
            PaintCanvas.action = 1;
            PaintCanvas.needsRedraw = true;
            EditorCanvas.showScreen(new PaintCanvas());
          }
        else Display.getDisplay(MIDlet1.instance).setCurrent(MIDlet1.menuScreen);
      }
  }


  public void commandAction(Command command, Displayable displayable)
{
}
}
