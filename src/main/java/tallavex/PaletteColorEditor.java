package tallavex;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;

/**
 * Screen for adjusting a single palette entry's red, green, and blue values.
 *
 * Keys 1 and 3 lower and raise red by one, 4 and 6 green, 7 and 9 blue;
 * keys 2, 5 and 8 add ten to red, green and blue. Values wrap around at
 * 0 and 255. The left soft key returns to {@link PaletteCanvas} without
 * changes; the right soft key stores the colour in the palette first.
 */
public class PaletteColorEditor
    extends Canvas
    implements CommandListener {
    /**
     * Per instance, so every new editor reloads the palette entry on its first paint. Leftover
     * static values from an earlier editor are then overwritten.
     */
    boolean needsInit;
    /**
     * Selects the RGB triple at index*3 to index*3+2; for example, index 4 uses bytes 12, 13 and
     * 14. It must be set before the first paint, because the entry is loaded there and not in the
     * constructor.
     */
    static int index;
    static int red;
    static int green;
    static int blue;
    static int origRed;
    static int origGreen;
    static int origBlue;
    public PaletteColorEditor () {
        needsInit = true;
        try {
            // Full screen is used only on platform type 2. Any failure is ignored, so the canvas
            // stays usable in normal mode.
            if (Platform.getPlatformType () == 2) {
                setFullScreenMode (true);
            }
        }
        catch (Exception e) { }
        try {
            initCommands();
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Registers this canvas as its own command listener.
     */
    private void initCommands() throws Exception {
        setCommandListener(this);
    }
    /**
     * No commands are added; keys are handled in {@link #keyPressed}.
     * 
     * @param  command
     *             The Command that occurred.
     * @param  displayable
     *             The Displayable that was acting when the command occurred.
     */
    public void commandAction(Command command, Displayable displayable) {
    }
    /**
     * A held key repeats the same step as a single press.
     */
    public void keyRepeated(int keyCode) {
        keyPressed(keyCode);
    }
    /**
     * Handles key input for the colour editor.
     * 
     * @param  keyCode
     *             The key code of the physical key pressed.
     */
    public void keyPressed(int keyCode) {
        // Leaves without writing the palette. The statics may still hold the edited values, but
        // the next editor reloads them on its first paint.
        if (keyCode == EditorCanvas.softKeyLeft) {
            EditorCanvas.showScreen (new PaletteCanvas());
        }
        if (keyCode == EditorCanvas.softKeyRight) {
            // The byte cast stores values above 127 as negatives; for example, 200 is stored as
            // -56. The load in paint passes each byte through EditorCanvas.unsigned.
            EditorCanvas.palette[index * 3] = ((byte) red);
            EditorCanvas.palette[(index * 3) + 1] = ((byte) green);
            EditorCanvas.palette[(index * 3) + 2] = ((byte) blue);
            //if the colour was changed, rebuild the preview and mark the palette as changed
            if (( (origRed != red) | (origGreen != green) | (origBlue != blue) )) {
                if (EditorCanvas.hasClipboard) {
                    EditorCanvas.rebuildClipboardImage();
                }
                EditorCanvas.needsBufferRefresh = true;
            }
            // The palette screen is redrawn even when the colour did not change.
            PaletteCanvas.needsRedraw = true;
            EditorCanvas.showScreen (new PaletteCanvas());
        }
        if (keyCode == Canvas.KEY_NUM2) {
            // Steps of ten wrap modulo 256: 250 + 10 = 260 becomes 4, not 0. Single steps instead
            // jump straight to the other end, so 255 + 1 becomes 0.
            red = red + 10;
            if (red > 255) {
                red -= 256;
            }
            repaint();
            serviceRepaints();
        }
        if (keyCode == Canvas.KEY_NUM5) {
            green = green + 10;
            if (green > 255) {
                green -= 256;
            }
            repaint();
            serviceRepaints();
        }
        if (keyCode == Canvas.KEY_NUM8) {
            blue = blue + 10;
            if (blue > 255) {
                blue -= 256;
            }
            repaint();
            serviceRepaints();
        }
        if (keyCode == Canvas.KEY_NUM3) {
            red = red + 1;
            if (red > 255) {
                red = 0;
            }
            repaint();
            serviceRepaints();
        }
        if (keyCode == Canvas.KEY_NUM1) {
            red = red - 1;
            if (red < 0) {
                red = 255;
            }
            repaint();
            serviceRepaints();
        }
        if (keyCode == Canvas.KEY_NUM6) {
            green = green + 1;
            if (green > 255) {
                green = 0;
            }
            repaint();
            serviceRepaints();
        }
        if (keyCode == Canvas.KEY_NUM4) {
            green = green - 1;
            if (green < 0) {
                green = 255;
            }
            repaint();
            serviceRepaints();
        }
        if (keyCode == Canvas.KEY_NUM9) {
            blue = blue + 1;
            if (blue > 255) {
                blue = 0;
            }
            repaint();
            serviceRepaints();
        }
        if (keyCode == Canvas.KEY_NUM7) {
            blue = blue - 1;
            if (blue < 0) {
                blue = 255;
            }
            repaint();
            serviceRepaints();
        }
    }
    /**
     * Loads the palette entry on the first call, then draws the colour
     * swatch and the component values.
     * 
     * @param  g
     *             The Graphics context for painting.
     */
    protected void paint(Graphics g) {
        if (needsInit) {
            //first entry to this method, initialize everything
            needsInit = false;
            // origRed, origGreen and origBlue record the loaded colour for the change check made
            // when the colour is stored.
            red = EditorCanvas.unsigned(EditorCanvas.palette[(index * 3)]);
            green = EditorCanvas.unsigned(EditorCanvas.palette[(index * 3) + 1]);
            blue = EditorCanvas.unsigned(EditorCanvas.palette[(index * 3) + 2]);
            origRed = red;
            origGreen = green;
            origBlue = blue;
        }
        
        /*display*/
        WidgetPainter.drawTitleBarWithIcon(g, UiStrings.getString(345), PaletteCanvas.paletteIcon);
        g.setColor(255, 0, 0);
        // The frame starts one pixel left of and above the swatch and is one pixel larger. With a
        // 128-pixel-wide screen, the swatch is 59 wide and the frame spans 61.
        g.drawRoundRect(4, 16, 1 + (EditorCanvas.screenWidth / 2 - 5), 1 + (EditorCanvas.screenHeight - 35), 5, 5);
        g.setColor(red, green, blue);
        g.fillRect(5, 17, (EditorCanvas.screenWidth / 2 - 5), (EditorCanvas.screenHeight - 35));
        // Values are drawn in the right half of the screen, starting at x = screenWidth / 2 + 5,
        // in rows 20 pixels apart.
        WidgetPainter.drawSmallText(g, "R: ".concat(String.valueOf(String.valueOf(Integer.toString(red)))), 5 + (EditorCanvas.screenWidth / 2), 17, 20, 0, 0, 0, true);
        WidgetPainter.drawSmallText(g, "G: ".concat(String.valueOf(String.valueOf(Integer.toString(green)))), 5 + (EditorCanvas.screenWidth / 2), 37, 20, 0, 0, 0, true);
        WidgetPainter.drawSmallText(g, "B: ".concat(String.valueOf(String.valueOf(Integer.toString(blue)))), 5 + (EditorCanvas.screenWidth / 2), 57, 20, 0, 0, 0, true);
        WidgetPainter.drawSoftKeys(g, UiStrings.getString(190), true, UiStrings.getString(15), true);
    }
}
