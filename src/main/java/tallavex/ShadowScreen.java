/*
 * Lets the user move a shadow offset with the keypad and see it on a sample square, keeping it in
 * the static offsetX and offsetY. Each key press changes the offset by one pixel and repaints at
 * once. paint draws the background, the shifted grey square and the white square over it, plus
 * optional help and the current numbers. Both soft keys return to the menu, and the right one also
 * sets EditorCanvas.command.
 */
package tallavex;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;

/**
 * Sets the shadow offset: a grey square is drawn shifted by the current offset behind a fixed
 * white square of the same size.
 */
public class ShadowScreen extends Canvas implements CommandListener {
  /**
   * Static, so only the first paint in the program's run sets the defaults; later instances keep
   * the last offsets and help state.
   */
  static boolean firstPaint = true;
  static boolean showHelp;
  static int offsetX;
  static int offsetY;
  
  public ShadowScreen() {
    try {
      // platform type 2 supports full-screen canvases
      if (Platform.getPlatformType() == 2) setFullScreenMode(true);
    } catch (Exception ex) {}

    try {
      initCommands();
    } catch (Exception ex) {
      ex.printStackTrace();
    }
  }

  private void initCommands() throws Exception {
    this.setCommandListener(this);
  }

  public void commandAction(Command c, Displayable s) {
  }

  /**
   * Holding a key repeats the step, so the square keeps moving by one pixel per repeat.
   */
  public void keyRepeated(int keyCode) {
    keyPressed(keyCode);
  }
  
  /**
   * The keypad works as a direction pad: 2 and 8 move up and down, 4 and 6 left and right, and 1,
   * 3, 7 and 9 diagonally; the offset has no bounds.
   */
  public void keyPressed(int keyCode) {
    if (keyCode == Canvas.KEY_NUM1) {
      offsetX = offsetX - 1;
      offsetY = offsetY - 1;
      repaint();
      // serviceRepaints makes the new offset show before the handler returns.
      serviceRepaints();
    }
    if (keyCode == Canvas.KEY_NUM2) {
      offsetY = offsetY - 1;
      repaint();
      serviceRepaints();
    }
    if (keyCode == Canvas.KEY_NUM3) {
      offsetX = offsetX + 1;
      offsetY = offsetY - 1;
      repaint();
      serviceRepaints();
    }
    if (keyCode == Canvas.KEY_NUM4) {
      offsetX = offsetX - 1;
      repaint();
      serviceRepaints();
    }
    if (keyCode == Canvas.KEY_NUM6) {
      offsetX = offsetX + 1;
      repaint();
      serviceRepaints();
    }
    if (keyCode == Canvas.KEY_NUM7) {
      offsetX = offsetX - 1;
      offsetY = offsetY + 1;
      repaint();
      serviceRepaints();
    }
    if (keyCode == Canvas.KEY_NUM8) {
      offsetY = offsetY + 1;
      repaint();
      serviceRepaints();
    }
    if (keyCode == Canvas.KEY_NUM9) {
      offsetX = offsetX + 1;
      offsetY = offsetY + 1;
      repaint();
      serviceRepaints();
    }    
    // The End key toggles the help text and values, leaving only the squares on screen.
    if (keyCode == EditorCanvas.keyEnd) {
      showHelp = !showHelp;
      repaint();
      serviceRepaints();
    }
    // Left soft key returns without setting a command; the offsets stay in the static fields.
    if (keyCode == EditorCanvas.softKeyLeft) {
      EditorCanvas.needsRepaint = true;

      MIDlet1.display.setCurrent(MIDlet1.menuScreen);
    }
    if (keyCode == EditorCanvas.softKeyRight) {
      // Right soft key stores a fixed command string in EditorCanvas.command, then returns to the
      // menu.
      EditorCanvas.command = "\u0422\u0435\u043d\u044c2";
      EditorCanvas.needsRepaint = true;

      Display.getDisplay(MIDlet1.instance).setCurrent(MIDlet1.menuScreen);
    }
  }

  protected void paint(Graphics g) {
    if (firstPaint) {
      offsetX = 1;
      offsetY = 1;
      showHelp = true;
      firstPaint = false;
    }
    g.setColor(196, 196, 196);
    g.fillRect(0, 0, EditorCanvas.screenWidth, EditorCanvas.screenHeight);
    g.setColor(128, 128, 128);
    // The grey square is drawn first and the white one over it, so only the shifted edge shows: on
    // 240x320 with offset (1,1), grey starts at (91,131) and white at (90,130), leaving a
    // one-pixel strip to the right and below.
    g.fillRect(offsetX + EditorCanvas.screenWidth / 2 - 30, offsetY + EditorCanvas.screenHeight / 2 - 30, 60, 60);
    g.setColor(255, 255, 255);
    g.fillRect(EditorCanvas.screenWidth / 2 - 30, EditorCanvas.screenHeight / 2 - 30, 60, 60);
    if (showHelp) {
      WidgetPainter.drawSoftKeysBold(g, UiStrings.getString(190), true, UiStrings.getString(15), true);
      WidgetPainter.drawSmallText(g, UiStrings.getString(233), EditorCanvas.screenWidth / 2, 2, Graphics.HCENTER | Graphics.TOP, 0, 0, 0, true);
      // Offsets are drawn right-aligned 4 pixels from the edge, one font height apart.
      WidgetPainter.drawSmallText(g, UiStrings.getString(192) + Integer.toString(offsetX), EditorCanvas.screenWidth - 4, 20, Graphics.RIGHT | Graphics.TOP, 0, 0, 0, true);
      WidgetPainter.drawSmallText(g, UiStrings.getString(193) + Integer.toString(offsetY), EditorCanvas.screenWidth - 4, 20 + EditorCanvas.fontHeight, Graphics.RIGHT | Graphics.TOP, 0, 0, 0, true);
    }
  }
}
