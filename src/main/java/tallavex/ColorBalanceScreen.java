/*
 * Lets the user set three channel values, each from 0 to 100, and pick the active channel with the
 * up and down keys. keyPressed changes the static channelValues and activeChannel, then forces an
 * immediate repaint. paint draws one label and one progress bar per channel, with the active label
 * darker. Exit and select both return to MIDlet1.menuScreen, but only select also stores a command
 * string, and the adjusted values stay in the static array either way.
 */
package tallavex;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;

public class ColorBalanceScreen extends Canvas implements CommandListener {

    /**
     * Red, green and blue values in the range 0..100, indexed by activeChannel. They are static,
     * so they keep their values when a new instance of this screen is created.
     */
    static int[] channelValues = new int[] {
        50, 50, 50
    };
    /**
     * Index of the channel being edited, kept within 0..2 by wrapping in keyPressed.
     */
    static int activeChannel = 0;

    public ColorBalanceScreen() {
        // * Fullscreen
        try {
            // Full-screen mode is requested only on platform type 2. Any exception from the check
            // or the call is ignored, so the screen still opens.
            if (Platform.getPlatformType() == 2) {
                setFullScreenMode(true);
            }
        } catch (Exception e) {
        }

        // * Initialization
        try {
            initListener();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // * KEY HANDLER
    // Linstener
    private void initListener() throws Exception {
        setCommandListener(this);
    }

    // * Commands
    public void commandAction(Command command, Displayable displayable) {
    }

    // * The method keyRepeated is called when a key is held on the keypad.
    public void keyRepeated(int keyCode) {
        // Only the decrease and increase keys repeat. Holding one keeps stepping the value by 2,
        // while channel switching, exit and select fire once per press.
        if (keyCode == EditorCanvas.altKeyLeft | keyCode == Canvas.KEY_STAR | keyCode == EditorCanvas.altKeyRight | keyCode == Canvas.KEY_POUND) {
            keyPressed(keyCode);
        }
    }

    // KEY PRESS HANDLER ################

    public void keyPressed(int keyCode) {
        // * Decrease / *
        if (keyCode == EditorCanvas.altKeyLeft | keyCode == Canvas.KEY_STAR) {
            // Each step is 2 and the result is clamped, so a decrease from 1 gives 0 rather than
            // -1.
            channelValues[activeChannel] = channelValues[activeChannel] - 2;
            if (channelValues[activeChannel] < 0) {
                channelValues[activeChannel] = 0;
            }
            repaint();
            serviceRepaints();
        }
        // * Increase / #
        if (keyCode == EditorCanvas.altKeyRight | keyCode == Canvas.KEY_POUND) {
            channelValues[activeChannel] = channelValues[activeChannel] + 2;
            if (channelValues[activeChannel] > 100) {
                channelValues[activeChannel] = 100;
            }
            repaint();
            serviceRepaints();
        }
        // * Previous channel
        if (keyCode == EditorCanvas.altKeyUp) {
            activeChannel--;
            if (activeChannel < 0) {
                activeChannel = 2;
            }
            repaint();
            serviceRepaints();
        }
        // * Next channel
        if (keyCode == EditorCanvas.altKeyDown) {
            activeChannel++;
            if (activeChannel > 2) {
                activeChannel = 0;
            }
            repaint();
            serviceRepaints();
        }
        // * EXIT
        if (keyCode == EditorCanvas.softKeyLeft | keyCode == EditorCanvas.keyEnd) {
            // needsRepaint is set before the switch so the menu screen redraws when shown again.
            EditorCanvas.needsRepaint = true;
            MIDlet1.display.setCurrent(MIDlet1.menuScreen);
        }
        // * SELECT
        if (keyCode == EditorCanvas.softKeyRight | keyCode == EditorCanvas.keyFire) {
            EditorCanvas.needsRepaint = true;
            // Unlike exit, select also stores this fixed string in EditorCanvas.command before
            // switching to the menu screen.
            EditorCanvas.command = "\u0426\u0432\u0435\u04422";
            MIDlet1.display.setCurrent(MIDlet1.menuScreen);
        }
        // * Number keys
        if (keyCode > 47 & keyCode < 58) {
            // Key codes 48..57 are the digit keys '0'..'9', so a digit sets the value to ten times
            // itself: '7' gives 70. Digits reach at most 90, so 100 needs the increase key.
            channelValues[activeChannel] = (keyCode - 48) * 10;
            repaint();
            serviceRepaints();
        }
    }

    // * Paint
    protected void paint(Graphics g) {

        String color = "";

        // * TITLE BAR
        WidgetPainter.drawTitleBarWithIcon(g, UiStrings.getString(53), EditorCanvas.titleImage);

        // * Icon
        g.drawImage(MainMenuCanvas.icons[3], 5, 20, 20);

        int rTone = 127;
        int gTone = 127;
        int bTone = 127;
        // The active channel's label is drawn in black (0) and the others in gray (127).
        if (activeChannel == 0) {
            rTone = 0;
        }
        if (activeChannel == 1) {
            gTone = 0;
        }
        if (activeChannel == 2) {
            bTone = 0;
        }
        WidgetPainter.drawBoldText(g, "R:", 5, EditorCanvas.screenHeight / 2 - 19, 20, rTone, rTone, rTone, true);
        WidgetPainter.drawBoldText(g, "G:", 5, EditorCanvas.screenHeight / 2 - 19 + 15, 20, gTone, gTone, gTone, true);
        WidgetPainter.drawBoldText(g, "B:", 5, EditorCanvas.screenHeight / 2 - 19 + 15 + 15, 20, bTone, bTone, bTone, true);

        // * Color
        WidgetPainter.drawProgressBar(g, 20, EditorCanvas.screenHeight / 2 - 21, EditorCanvas.screenWidth - 5, EditorCanvas.screenHeight / 2 - 21 + 14, 50, channelValues[0] / 2);
        // Each bar, like the one above it, has a maximum of 50 and shows the value halved: 100
        // fills it, and the starting 50 shows 25 of 50.
        WidgetPainter.drawProgressBar(g, 20, EditorCanvas.screenHeight / 2 - 21 + 15, EditorCanvas.screenWidth - 5, EditorCanvas.screenHeight / 2 - 21 + 14 + 15, 50, channelValues[1] / 2);
        WidgetPainter.drawProgressBar(g, 20, EditorCanvas.screenHeight / 2 - 21 + 15 + 15, EditorCanvas.screenWidth - 5, EditorCanvas.screenHeight / 2 - 21 + 14 + 15 + 15, 50, channelValues[2] / 2);

        // * SOFT-KEYS
        WidgetPainter.drawSoftKeys(g, UiStrings.getString(14), true, UiStrings.getString(15), true);
    }
}
