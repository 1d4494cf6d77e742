/*
 * Draws the fixed chrome once, then redraws only what changes. While '*' or '#' is down, its label
 * is redrawn as pressed. When neither is down, it draws the preview of the block at selectedIndex
 * with its 1-based number. keyPressed only sets starHeld or hashHeld and repaints, and keyReleased
 * clears the flag and moves selectedIndex, so the index changes once per release. The right soft
 * key returns to the menu screen.
 */
package tallavex;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;

/**
 * Shows one of the four 16x16 quadrants of drawBuffer: '#' steps forward and '*' steps back, both
 * wrapping within 0..3.
 */
public class Player16x64 extends Canvas implements CommandListener {

    /**
     * 0..3; reset to 0 by each constructor and wrapped in keyReleased.
     */
    static int selectedIndex;
    static int screenWidth;
    static int screenHeight;
    /**
     * Static and cleared in paint after the first draw, so the title, icon, arrows and soft key
     * are drawn only while it is still set.
     */
    static boolean firstPaint = true;
    boolean starHeld;
    boolean hashHeld;

    public Player16x64() {
        try {
            if (Platform.getPlatformType() == 2) {
                // * Fullscreen
                setFullScreenMode(true);
            }
        } catch (Exception e) {
        }

        // * Initialization
        selectedIndex = 0;

        try {
            initListener();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // * Paint
    protected void paint(Graphics g) {

        if (firstPaint) {

            // * TITLE BAR
            WidgetPainter.drawTitleBarWithIcon(g, UiStrings.getString(290), EditorCanvas.titleImage);

            // * Icon
            g.drawImage(EditorCanvas.modeIcons[2], 25, 20, 20);

            // * *
            WidgetPainter.drawCenteredLabel(g, "*", 4, 32, 20, 48, false, false);

            // * #
            WidgetPainter.drawCenteredLabel(g, "#", screenWidth - 21, 32, screenWidth - 5, 48, false, false);

            // * <<
            WidgetPainter.drawBoldText(g, "<<", 12, screenWidth / 2, 17, 0, 0, 0, true);

            // * >>
            WidgetPainter.drawBoldText(g, ">>", screenWidth - 13, screenWidth / 2, 17, 0, 0, 0, true);

            // * Soft right
            WidgetPainter.drawSoftKeys(g, "", true, UiStrings.getString(2), true);

            firstPaint = false;

        }

        // * *
        if (starHeld) {
            // While a key is down, only its label is redrawn in the pressed style and the preview
            // is left as it was.
            WidgetPainter.drawCenteredLabel(g, "*", 4, 32, 20, 48, true, false);
        }

        // * #
        if (hashHeld) {
            WidgetPainter.drawCenteredLabel(g, "#", screenWidth - 21, 32, screenWidth - 5, 48, true, false);
        }

        // * No key held
        if (!starHeld & !hashHeld) {

            // * #
            WidgetPainter.drawCenteredLabel(g, "#", screenWidth - 21, 32, screenWidth - 5, 48, false, false);

            // * *
            WidgetPainter.drawCenteredLabel(g, "*", 4, 32, 20, 48, false, false);

            // * Quadrant preview
            final int x = screenWidth / 2 - 8;
            final int y = 32;
            int sx = 0, sy = 0;
            // The index maps to (column sx, row sy): 0 is (0,0), 1 is (0,1), 2 is (1,0) and 3 is
            // (1,1), so the order runs down the left column, then the right.
            if (selectedIndex == 0) {
                sx = 0;
                sy = 0;
            }
            if (selectedIndex == 1) {
                sx = 0;
                sy = 1;
            }
            if (selectedIndex == 2) {
                sx = 1;
                sy = 0;
            }
            if (selectedIndex == 3) {
                sx = 1;
                sy = 1;
            }
            g.clipRect(x, y, 16, 17);
            // The image is shifted left and up by 16 per column and row so the chosen block lands
            // in the 16x17 clip window; index 2 draws it at x - 16, showing columns 16..31. The
            // extra 1 on y leaves the window's top row for the border.
            g.drawImage(EditorCanvas.drawBuffer, x - sx * 16, y + 1 - sy * 16, Graphics.TOP | Graphics.LEFT);
            // The clip is restored before the border and info are drawn, so they are not cut to
            // the preview window.
            g.setClip(0, 0, screenWidth, screenHeight);
            g.setColor(160, 255, 160);
            // * Draw border
            g.drawRoundRect(x - 1, y, 17, 17, 5, 5);

            // * Info
            g.setColor(0xc4c4c4);
            // The gray fill erases the previous number before the new one is drawn.
            g.fillRect(40, 20, 40, 10);
            WidgetPainter.drawBoldText(g, UiStrings.getString(34) + Integer.toString(selectedIndex + 1), 60, 20, 17, 0, 0, 0, true);
        }
    }

    // * KEY HANDLER
    // * Linstener
    private void initListener() throws Exception {
        setCommandListener(this);
    }

    // * Commands
    public void commandAction(Command command, Displayable displayable) {
    }

    // KEY PRESS HANDLER ################
    public void keyPressed(int keyCode) {

        // * EXIT
        if (keyCode == EditorCanvas.softKeyRight) {
            EditorCanvas.needsRepaint = true;
            MIDlet1.display.setCurrent(MIDlet1.menuScreen);
        }

        // * #
        if (keyCode == Canvas.KEY_POUND) {
            // A press only marks the key as held; the step itself happens on release.
            hashHeld = true;
            repaint();
            serviceRepaints();
        }

        // * *
        if (keyCode == Canvas.KEY_STAR) {
            starHeld = true;
            repaint();
            serviceRepaints();
        }
    }

    public void keyReleased(int keyCode) {

        // * #
        if (keyCode == Canvas.KEY_POUND) {
            selectedIndex++;
            hashHeld = false;
            if (selectedIndex > 3) {
                selectedIndex = 0;
            }
            repaint();
            serviceRepaints();
        }

        // * *
        if (keyCode == Canvas.KEY_STAR) {
            // '*' steps back, wrapping 0 to 3.
            selectedIndex--;
            starHeld = false;
            if (selectedIndex < 0) {
                selectedIndex = 3;
            }
            repaint();
            serviceRepaints();
        }
    }
}
