/*
 * Lets the user mark a rectangle of the map, shown from EditorCanvas.drawBuffer, with a cursor.
 * The first paint copies the cursor and the current selection from EditorCanvas into static
 * fields. After that, key 5 alternates between fixing an anchor corner (selectionPhase 1) and
 * fixing the end corner (phase 0), while paint wraps the cursor and draws the rectangle. Either
 * soft key closes an open selection and calls normalizeSelection to write the result back to
 * EditorCanvas. The left soft key then returns to the menu screen, and the right opens QuickMenu
 * with toolIndex 2.
 */
package tallavex;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;

public class SelectScreen extends Canvas implements CommandListener {

    // * Key handler
    static int altFireKey = -26;
    static int altUpKey = -59;
    static int altDownKey = -60;
    static int altLeftKey = -61;
    static int altRightKey = -62;
    /**
     * Set by keyRepeated and consumed by the next keyPressed, which turns it into a step of 5
     * instead of 1.
     */
    static boolean keyRepeating = false;
    static int moveStep;

    // * Cursor
    static int cursorX;
    static int cursorY;
    /**
     * 0 while no rectangle is being drawn; 1 after the anchor is fixed and before the end is.
     */
    static int selectionPhase;
    static int anchorX;
    static int endX;
    static int anchorY;
    static int endY;
    /**
     * Static and cleared in paint, so the cursor and corners are loaded from EditorCanvas only
     * while it is set.
     */
    static boolean firstPaint = true;
    static boolean showInfo = true;

    public SelectScreen() {
        // * Fullscreen
        try {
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

    public void normalizeSelection() {
        // Swaps the corners so anchor is top-left and end is bottom-right, then stores an
        // inclusive size. For example, anchor 10 and end 3 become 3 and 10, giving width 8.
        if (endX < anchorX) {
            int temp = endX;
            endX = anchorX;
            anchorX = temp;
        }
        if (endY < anchorY) {
            int temp = endY;
            endY = anchorY;
            anchorY = temp;
        }
        EditorCanvas.selectionX = anchorX;
        EditorCanvas.selectionY = anchorY;
        EditorCanvas.selectionWidth = endX - anchorX + 1;
        EditorCanvas.selectionHeight = endY - anchorY + 1;
    }

    // * The method keyRepeated is called when a key is held on the keypad.
    public void keyRepeated(int keyCode) {
        keyRepeating = true;
        keyPressed(keyCode);
    }

    // KEY PRESS HANDLER ################
    public void keyPressed(int keyCode) {

        // The flag is cleared at once, so only the call coming from keyRepeated moves 5 and the
        // next real press moves 1.
        if (keyRepeating) {
            moveStep = 5;
            keyRepeating = false;
        } else {
            moveStep = 1;
        }

        // * Toggle info
        if (keyCode == EditorCanvas.keyEnd) {
            showInfo = !showInfo;
            repaint();
            serviceRepaints();
        }
        // * Right
        if (getGameAction(keyCode) == RIGHT) {
            // Moves are not bounded here; paint wraps the cursor, and serviceRepaints makes it run
            // right away.
            cursorX += moveStep;
            repaint();
            serviceRepaints();
        }
        // * Left
        if (getGameAction(keyCode) == LEFT) {
            cursorX -= moveStep;
            repaint();
            serviceRepaints();
        }
        // * Down
        if (getGameAction(keyCode) == DOWN) {
            cursorY += moveStep;
            repaint();
            serviceRepaints();
        }
        // * Up
        if (getGameAction(keyCode) == UP) {
            cursorY -= moveStep;
            repaint();
            serviceRepaints();
        }

        // * Diagonal 1
        if (keyCode == KEY_NUM1) {
            // Keys 1, 3, 7 and 9 move diagonally toward the matching corner of the keypad layout.
            cursorX -= moveStep;
            cursorY -= moveStep;
            repaint();
            serviceRepaints();
        }
        // * Diagonal 3
        if (keyCode == KEY_NUM3) {
            cursorX += moveStep;
            cursorY -= moveStep;
            repaint();
            serviceRepaints();
        }
        // * Diagonal 7
        if (keyCode == KEY_NUM7) {
            cursorX -= moveStep;
            cursorY += moveStep;
            repaint();
            serviceRepaints();
        }
        // * Diagonal 9
        if (keyCode == KEY_NUM9) {
            cursorX += moveStep;
            cursorY += moveStep;
            repaint();
            serviceRepaints();
        }

        // * Select by 5
        if (keyCode == KEY_NUM5) {

            // * Current screen
            if (selectionPhase == 0) {

                // On the first press the cursor becomes the anchor, and paint starts stretching
                // the rectangle to the live cursor.
                selectionPhase = 1;
                anchorX = cursorX;
                anchorY = cursorY;

                // * Update viewPort
                repaint();
                serviceRepaints();

            } else {

                // The second press fixes the end corner. The corners stay unordered until
                // normalizeSelection runs on exit.
                selectionPhase = 0;
                // * Store end coord
                endX = cursorX;
                endY = cursorY;

                // * Update viewPort
                repaint();
                serviceRepaints();
            }
        }

        // * EXIT OR BACK
        if (keyCode == EditorCanvas.softKeyLeft) {

            // A selection still open on exit is closed at the current cursor, so the rectangle
            // shown at that moment is the one saved.
            if (selectionPhase == 1) {
                endX = cursorX;
                endY = cursorY;
            }

            // * Normalize
            normalizeSelection();

            EditorCanvas.needsRepaint = true;
            MIDlet1.display.setCurrent(MIDlet1.menuScreen);
        }

        // * EXIT OR BACK
        if (keyCode == EditorCanvas.softKeyRight) {

            if (selectionPhase == 1) {
                endX = cursorX;
                endY = cursorY;
            }

            // * Normalize
            normalizeSelection();

            // toolIndex is set before QuickMenu is constructed.
            QuickMenu.toolIndex = 2;
            EditorCanvas.showScreen(new QuickMenu());
        }
    }

    /**
     * Returns the smaller x and smaller y as "x,y": (7,2) and (3,9) give "3,2".
     */
    public String formatMinCorner(int x1, int y1, int x2, int y2) {
        int topLeftX, topLeftY;
        if (x1 <= x2) {
            topLeftX = x1;
            int bottomRightX = x2;
        } else {
            topLeftX = x2;
            int bottomRightX = x1;
        }
        if (y1 <= y2) {
            topLeftY = y1;
            int bottomRightY = y2;
        } else {
            topLeftY = y2;
            int bottomRightY = y1;
        }

        return Integer.toString(topLeftX) + "," + Integer.toString(topLeftY);
    }

    /**
     * Returns the larger x and larger y: (7,2) and (3,9) give "7,9".
     */
    public String formatMaxCorner(int x1, int y1, int x2, int y2) {
        int topLeftX, topLeftY, bottomRightX, bottomRightY;
        if (x1 <= x2) {
            topLeftX = x1;
            bottomRightX = x2;
        } else {
            topLeftX = x2;
            bottomRightX = x1;
        }
        if (y1 <= y2) {
            topLeftY = y1;
            bottomRightY = y2;
        } else {
            topLeftY = y2;
            bottomRightY = y1;
        }

        return Integer.toString(bottomRightX) + "," + Integer.toString(bottomRightY);
    }

    /**
     * Returns the inclusive size "WxH": (7,2) and (3,9) give 7-3+1 by 9-2+1, which is "5x8".
     */
    public String formatSize(int x1, int y1, int x2, int y2) {
        int topLeftX, topLeftY, bottomRightX, bottomRightY, width, height;
        if (x1 <= x2) {
            topLeftX = x1;
            bottomRightX = x2;
        } else {
            topLeftX = x2;
            bottomRightX = x1;
        }
        if (y1 <= y2) {
            topLeftY = y1;
            bottomRightY = y2;
        } else {
            topLeftY = y2;
            bottomRightY = y1;
        }
        width = bottomRightX - topLeftX + 1;
        height = bottomRightY - topLeftY + 1;

        return Integer.toString(width) + "x" + Integer.toString(height);
    }

    public void drawSelectionRect(Graphics g, int x1, int y1, int x2, int y2) {

        // * Figure out top-left and bottom-right corners
        int topLeftX, topLeftY, bottomRightX, bottomRightY, width, height;
        if (x1 <= x2) {
            topLeftX = x1;
            bottomRightX = x2;
        } else {
            topLeftX = x2;
            bottomRightX = x1;
        }
        if (y1 <= y2) {
            topLeftY = y1;
            bottomRightY = y2;
        } else {
            topLeftY = y2;
            bottomRightY = y1;
        }

        // * Yellow border
        g.setColor(255, 255, 0);
        // Map coordinates become screen coordinates by adding the centering offset (screenWidth -
        // mapWidth) / 2. The rectangle starts one pixel before the top-left and is 2 wider than
        // the span, and drawRect covers width + 1 pixels. It therefore lies one pixel outside the
        // selected cells on every side.
        g.drawRect((EditorCanvas.screenWidth - EditorCanvas.mapWidth) / 2 + topLeftX - 1, (EditorCanvas.screenHeight - EditorCanvas.mapHeight) / 2 + topLeftY - 1, bottomRightX - topLeftX + 2, bottomRightY - topLeftY + 2);

        // * Blue dotted border
        g.setColor(0, 0, 255);
        // Stroke style 1 is Graphics.DOTTED, so blue dots over the yellow line give a two-color
        // border. Style 0 (SOLID) is restored afterwards so later drawing is unaffected.
        g.setStrokeStyle(1);
        g.drawRect((EditorCanvas.screenWidth - EditorCanvas.mapWidth) / 2 + topLeftX - 1, (EditorCanvas.screenHeight - EditorCanvas.mapHeight) / 2 + topLeftY - 1, bottomRightX - topLeftX + 2, bottomRightY - topLeftY + 2);
        g.setStrokeStyle(0);
    }

    protected void paint(Graphics g) {

        // * Init cursor
        if (firstPaint) {
            firstPaint = false;
            // EditorCanvas's cursor is relative to its view offset; adding the offset gives map
            // coordinates.
            cursorX = EditorCanvas.offsetX + EditorCanvas.cursorX;
            cursorY = EditorCanvas.offsetY + EditorCanvas.cursorY;
            selectionPhase = 0;
            anchorX = EditorCanvas.selectionX;
            anchorY = EditorCanvas.selectionY;
            // The end corner is rebuilt from the stored size: x 4 and width 10 give endX 13.
            endX = EditorCanvas.selectionWidth + anchorX - 1;
            endY = EditorCanvas.selectionHeight + anchorY - 1;
        }

        // * Torus Cursor
        if (cursorX >= EditorCanvas.mapWidth) {
            cursorX = 0;
        }
        if (cursorY < 0) {
            cursorY = EditorCanvas.mapHeight - 1;
        }
        if (cursorY >= EditorCanvas.mapHeight) {
            cursorY = 0;
        }
        if (cursorX < 0) {
            cursorX = EditorCanvas.mapWidth - 1;
        }

        // * Gray background
        g.setColor(0xc4c4c4);
        g.fillRect(0, 0, EditorCanvas.screenWidth, EditorCanvas.screenHeight);

        // * Blue frame
        g.setColor(160, 160, 255);
        g.drawRoundRect((EditorCanvas.screenWidth - EditorCanvas.mapWidth) / 2 - 1, (EditorCanvas.screenHeight - EditorCanvas.mapHeight) / 2 - 1, EditorCanvas.mapWidth + 1, EditorCanvas.mapHeight + 1, 5, 5);

        // * Clipping
        g.clipRect((EditorCanvas.screenWidth - EditorCanvas.mapWidth) / 2, (EditorCanvas.screenHeight - EditorCanvas.mapHeight) / 2, EditorCanvas.mapWidth, EditorCanvas.mapHeight);

        // * Draw buffer
        g.drawImage(EditorCanvas.drawBuffer, (EditorCanvas.screenWidth - EditorCanvas.mapWidth) / 2, (EditorCanvas.screenHeight - EditorCanvas.mapHeight) / 2, Graphics.TOP | Graphics.LEFT);

        // * Unclip
        g.setClip(0, 0, EditorCanvas.screenWidth, EditorCanvas.screenHeight);

        // Phase 0 shows the stored rectangle and a 1-pixel cursor colored by markerColor of the
        // pixel under it. Phase 1 stretches the rectangle from the anchor to the cursor and draws
        // no separate cursor.
        if (selectionPhase == 0) {

            // * Draw selection
            drawSelectionRect(g, anchorX, anchorY, endX, endY);

            // * 1px cursor
            g.setColor(EditorCanvas.markerColor(EditorCanvas.pixels[cursorX][cursorY]));
            g.fillRect((EditorCanvas.screenWidth - EditorCanvas.mapWidth) / 2 + cursorX, (EditorCanvas.screenHeight - EditorCanvas.mapHeight) / 2 + cursorY, 1, 1);

        } else {

            // * Draw selection
            drawSelectionRect(g, anchorX, anchorY, cursorX, cursorY);
        }

        // keyEnd toggles this block; while it is hidden, the soft key labels are hidden too.
        if (showInfo) {

            // * Select region
            // * Info
            WidgetPainter.drawSmallText(g, UiStrings.getString(232), EditorCanvas.screenWidth / 2, 2, 17, 0, 0, 0, true);

            int pendingX = 0;
            int pendingY = 0;
            // While a selection is open, the corners and size follow the live cursor instead of
            // the stored end.
            if (selectionPhase == 0) {
                pendingX = endX;
                pendingY = endY;
            } else {
                pendingX = cursorX;
                pendingY = cursorY;
            }
            WidgetPainter.drawSmallText(g, formatMinCorner(anchorX, anchorY, pendingX, pendingY), EditorCanvas.screenWidth - 5, 15, 24, 0, 0, 0, true);
            WidgetPainter.drawSmallText(g, formatMaxCorner(anchorX, anchorY, pendingX, pendingY), EditorCanvas.screenWidth - 5, 27, 24, 0, 0, 0, true);
            WidgetPainter.drawSmallText(g, formatSize(anchorX, anchorY, pendingX, pendingY), EditorCanvas.screenWidth - 5, 39, 24, 0, 0, 0, true);

            // * X,Y val
            WidgetPainter.drawSmallText(g, Integer.toString(cursorX) + ":" + Integer.toString(cursorY), EditorCanvas.screenWidth - 5, 51, 24, 0, 0, 0, true);

            // * SOFT-KEYS
            WidgetPainter.drawSoftKeysBold(g, UiStrings.getString(190), true, UiStrings.getString(15), true);
        }
    }
}
