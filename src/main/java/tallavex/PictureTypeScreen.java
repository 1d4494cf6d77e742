/*
 * Offers three radio options that choose EditorCanvas.editMode. The first paint lays out the rows,
 * draws the fixed parts and loads selected from editMode. keyPressed moves the choice with
 * wrap-around, then either leaves without change or applies it, converting the picture and
 * resetting colours when the mode changes.
 */
package tallavex;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;

public class PictureTypeScreen extends Canvas implements CommandListener 
{
static int row1Y;
static int row2Y;
static int row3Y;
/**
 * Static, so it is shared between instances, but each new screen reloads it from editMode on its
 * first paint.
 */
static int selected;
boolean firstPaint = true;
boolean firstOption;
boolean secondOption;
boolean thirdOption;

public PictureTypeScreen()
{
super();
try{if(Platform.getPlatformType()==2){setFullScreenMode(true);}}catch(Exception ex){};
try{ initListener();} catch (Exception ex){ex.printStackTrace();}
}

private void initListener() throws Exception
  {
setCommandListener(this);
}

protected void paint(Graphics g)
      {
        // Title, labels and soft keys are drawn only once; later paints redraw just the three
        // buttons over them.
        if (firstPaint)
        {
          firstPaint = false;
          // Rows split the height below a 20-pixel title, less 15 pixels, into thirds: with a
          // 160-pixel screen, 125 gives rows at 20, 61 and 103.
          row1Y = 20 + (EditorCanvas.screenHeight - 35) * 0 / 3;
          row2Y = 20 + (EditorCanvas.screenHeight - 35) * 1 / 3;
          row3Y = 20 + (EditorCanvas.screenHeight - 35) * 2 / 3;
          WidgetPainter.drawTitleBarWithIcon(g, UiStrings.getString(21), EditorCanvas.titleImage);
          WidgetPainter.drawRadioItem(g, UiStrings.getString(22), 3, row1Y, false);
          WidgetPainter.drawRadioItem(g, UiStrings.getString(23), 3, row2Y, false);
          WidgetPainter.drawRadioItem(g, UiStrings.getString(24), 3, row3Y, false);
          WidgetPainter.drawSoftKeys(g, UiStrings.getString(14), true, UiStrings.getString(15), true);
          selected = EditorCanvas.editMode;
        }
        firstOption = false;
        secondOption = false;
        thirdOption = false;
        if (selected == 0) firstOption = true;
        if (selected == 1) secondOption = true;
        if (selected == 2) thirdOption = true;
        WidgetPainter.drawRadioButton(g, 3, row1Y, firstOption);
        WidgetPainter.drawRadioButton(g, 3, row2Y, secondOption);
        WidgetPainter.drawRadioButton(g, 3, row3Y, thirdOption);
      }



  public void commandAction(Command command, Displayable displayable)
{

}

public void keyPressed(int keyCode)
  {
        if (getGameAction(keyCode) == Canvas.UP)
        {
         // UP from the first row wraps to the third, and DOWN from the third wraps to the first.
         selected--;
         if (selected < 0)
         selected = 2;
         repaint();
         serviceRepaints();
        }
        if (getGameAction(keyCode) == Canvas.DOWN)
        {
         selected++;
         if (selected > 2)
         selected = 0;
         repaint();
         serviceRepaints();
        }
     // Leaving by the left soft key, LEFT or the end key discards the choice.
     if (keyCode==EditorCanvas.softKeyLeft | getGameAction(keyCode) == Canvas.LEFT | keyCode==EditorCanvas.keyEnd)
        {
          EditorCanvas.needsRepaint = true;
          MIDlet1.display.setCurrent(MIDlet1.menuScreen);
        }
     if (keyCode==EditorCanvas.softKeyRight | getGameAction(keyCode) == Canvas.RIGHT | keyCode==EditorCanvas.keyFire)
        {
          EditorCanvas.needsRepaint = true;
           // Read before editMode is overwritten: going from mode 0 to any other mode dithers the
           // picture to mono first.
           if (EditorCanvas.editMode == 0 & selected > 0)
            EditorCanvas.ditherToMono();
           // A changed mode rebuilds the palette, sets foreground index 0 and background -1, and
           // flags overlay and buffer refresh; keeping the same mode skips all of this.
           if (EditorCanvas.editMode != selected)
            {
              PaintCanvas.buildPalette();
               EditorCanvas.foregroundIndex = 0;
               EditorCanvas.backgroundIndex = -1;
               EditorCanvas.needsOverlay = true;
               EditorCanvas.needsBufferRefresh = true;
            }
          EditorCanvas.editMode = selected;
          // Mode 0 also turns grid mode off.
          if (EditorCanvas.editMode == 0) EditorCanvas.gridMode = false;
          MIDlet1.display.setCurrent(MIDlet1.menuScreen);
        }
  }
}
