/*
 * Edits a width and a height, each kept between 1 and EditorCanvas.canvasWidth or canvasHeight,
 * using digit entry, step keys and up/down field switching. The caller sets the static mode before
 * constructing, and the constructor picks the title and starting sizes from it. On select, the
 * clamped sizes stay in widthValue and heightValue and EditorCanvas.pendingSizeChange is set. Mode
 * 1 then continues to PictureTypeScreen, while modes 2 and 3 return to the menu screen. paint
 * draws both fields with the active one darker.
 */
package tallavex;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public class GridSizeCanvas extends Canvas {

    static boolean initialized = true;
    static int widthValue;
    static int heightValue;
    static int activeField;
    static int labelColor;
    /**
     * Limit below which a typed height digit is appended rather than starting a new number; set in
     * the constructor from canvasHeight.
     */
    static int maxValue;
    /**
     * 1, 2 or 3, read by the constructor and on select. Any other value leaves the title and sizes
     * as they were, and select then only clamps.
     */
    static int mode;
    static int lastMode;
    static int lastSize;
    static String title = "";

    public GridSizeCanvas() {
        try {
            if (Platform.getPlatformType() == 2) {
                // * Fullscreen
                setFullScreenMode(true);
            }
        } catch (Exception e) {
        }

        // * Initialization
        try {
            loadSettings();
            // Mode 1 starts at 32x32; modes 2 and 3 start from the current map size.
            if (mode == 1) {
                title = UiStrings.getString(16);
                widthValue = 32;
                heightValue = 32;
            }
            if (mode == 2) {
                title = UiStrings.getString(17);
                widthValue = EditorCanvas.mapWidth;
                heightValue = EditorCanvas.mapHeight;
            }
            if (mode == 3) {
                title = UiStrings.getString(18);
                widthValue = EditorCanvas.mapWidth;
                heightValue = EditorCanvas.mapHeight;
            }
            activeField = 0;
            // * Digit limit for height entry
            if (EditorCanvas.canvasHeight > 10) {
                // With canvasHeight 11..100 the limit is 10, and above 100 it is 100. At 10 or
                // below, neither branch runs and maxValue keeps its previous value (0 on first
                // use), so each digit replaces the height.
                maxValue = 10;
            }
            if (EditorCanvas.canvasHeight > 100) {
                maxValue = 100;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void loadSettings() throws Exception {
    }

    public void keyRepeated(int keyCode) {
        // Every key repeats here, including exit and select, not only the value keys.
        keyPressed(keyCode);
    }

    public void keyPressed(int keyCode) {

        // * EXIT
        if (keyCode == EditorCanvas.softKeyLeft | keyCode == EditorCanvas.keyEnd) {
            EditorCanvas.needsRepaint = true;
            MIDlet1.display.setCurrent(MIDlet1.menuScreen);
        }

        // * SELECT
        if (keyCode == EditorCanvas.softKeyRight | keyCode == EditorCanvas.keyFire) {
            // * Check values
            if (widthValue < 1) {
                widthValue = 1;
            }
            if (widthValue > EditorCanvas.canvasWidth) {
                widthValue = EditorCanvas.canvasWidth;
            }
            if (heightValue < 1) {
                heightValue = 1;
            }
            if (heightValue > EditorCanvas.canvasHeight) {
                heightValue = EditorCanvas.canvasHeight;
            }
            // The clamp above matters mainly for starting values no key has touched, such as 32x32
            // on a canvas narrower than 32.
            if (mode == 1) {
                EditorCanvas.pendingSizeChange = true;
                EditorCanvas.showScreen(new PictureTypeScreen());
            }
            if (mode == 2) {
                EditorCanvas.pendingSizeChange = true;
                MIDlet1.display.setCurrent(MIDlet1.menuScreen);
            }
            if (mode == 3) {
                EditorCanvas.pendingSizeChange = true;
                MIDlet1.display.setCurrent(MIDlet1.menuScreen);
            }
        }

        // * Number value (digits - 0...9)
        if (keyCode > 47 & keyCode < 58) {
            // Digit handling excludes the game-action branch below, so a digit key that the device
            // also maps to a direction does not also step or switch the field.
            if (activeField == 0) {
                // The width rolls over at 100, or at 10 on a canvas at most 100 wide, as maxValue
                // does for the height.
                if (widthValue < (EditorCanvas.canvasWidth > 100 ? 100 : 10)) {
                    // A digit is appended while the value is under the limit; otherwise it starts
                    // a new number. On a 176-wide canvas, width 32 plus '5' gives 325, which is
                    // clamped below to 176. A following '3' then restarts at 3, since 176 is not
                    // under 100.
                    widthValue = widthValue * 10 + keyCode - 48;
                } else {
                    widthValue = keyCode - 48;
                }
            } else {
                if (heightValue < maxValue) {
                    heightValue = heightValue * 10 + keyCode - 48;
                } else {
                    heightValue = keyCode - 48;
                }
            }
            // * Check values
            if (widthValue < 1) {
                // Clamping follows every digit, so '0' typed over a single-digit restart yields 1,
                // and an over-long entry becomes the canvas size.
                widthValue = 1;
            }
            if (widthValue > EditorCanvas.canvasWidth) {
                widthValue = EditorCanvas.canvasWidth;
            }
            if (heightValue < 1) {
                heightValue = 1;
            }
            if (heightValue > EditorCanvas.canvasHeight) {
                heightValue = EditorCanvas.canvasHeight;
            }
            // * Update viewPort
            repaint();
            serviceRepaints();
        } else {
            // * UP and DOWN - switch between width and height
            if (getGameAction(keyCode) == UP | getGameAction(keyCode) == DOWN) {
                // abs(field - 1) turns 0 into 1 and 1 into 0.
                activeField = Math.abs(activeField - 1);
                repaint();
                serviceRepaints();
            }

            // * RIGHT or # (Increase value)
            if (getGameAction(keyCode) == RIGHT | keyCode == KEY_POUND) {
                if (activeField == 0) {
                    widthValue++;
                    if (widthValue > EditorCanvas.canvasWidth) {
                        // Stepping past the canvas size wraps to 1, and stepping below 1 wraps to
                        // the canvas size, so step keys never leave 1..size.
                        widthValue = 1;
                    }
                    // * Update viewPort
                    repaint();
                    serviceRepaints();
                } else {
                    heightValue++;
                    if (heightValue > EditorCanvas.canvasHeight) {
                        heightValue = 1;
                    }
                    // * Update viewPort
                    repaint();
                    serviceRepaints();
                }
            }

            // * LEFT or * (Decrease value)
            if (getGameAction(keyCode) == LEFT | keyCode == KEY_STAR) {
                if (activeField == 0) {
                    widthValue--;
                    if (widthValue < 1) {
                        widthValue = EditorCanvas.canvasWidth;
                    }
                    // * Update viewPort
                    repaint();
                    serviceRepaints();
                } else {
                    heightValue--;
                    if (heightValue < 1) {
                        heightValue = EditorCanvas.canvasHeight;
                    }
                    // * Update viewPort
                    repaint();
                    serviceRepaints();
                }
            }
        }
    }

    // * Paint
    protected void paint(Graphics g) {

        WidgetPainter.drawTitleBarWithIcon(g, title, EditorCanvas.titleImage);

        // * ICON
        g.drawImage(MainMenuCanvas.icons[0], 5, 20, 20);

        // * Width:
        // * Active param
        if (activeField == 0) {
            // labelColor is shared scratch for both fields: 0 (black) for the active one, 128
            // (gray) for the other.
            labelColor = 0;
        } else {
            labelColor = 128;
        }
        // Anchor 24 is Graphics.TOP | Graphics.RIGHT, so labels and values are right-aligned 4
        // pixels from the screen edge.
        WidgetPainter.drawBoldText(g, UiStrings.getString(19), EditorCanvas.screenWidth - 4,
            17, 24, labelColor, labelColor, labelColor,
            activeField == 0);

        // The value is shown with its limit in parentheses, such as 32(176).
        WidgetPainter.drawSmallText(g, Integer.toString(widthValue) + "(" + Integer.toString(EditorCanvas.canvasWidth) + ")", EditorCanvas.screenWidth - 4,
            17 + EditorCanvas.fontHeight, 24, labelColor, labelColor, labelColor,
            activeField == 0);

        // * Height:
        // * Active param
        if (activeField == 1) {
            labelColor = 0;
        } else {
            labelColor = 128;
        }
        WidgetPainter.drawBoldText(g, UiStrings.getString(20), EditorCanvas.screenWidth - 4,
            17 + EditorCanvas.fontHeight * 2, 24, labelColor, labelColor, labelColor,
            activeField == 1);

        WidgetPainter.drawSmallText(g, Integer.toString(heightValue) + "(" + Integer.toString(EditorCanvas.canvasHeight) + ")", EditorCanvas.screenWidth - 4,
            17 + EditorCanvas.fontHeight * 3, 24, labelColor, labelColor, labelColor,
            activeField == 1);

        // * SOFT-KEYS
        WidgetPainter.drawSoftKeys(g, UiStrings.getString(14), true, UiStrings.getString(15), true);
    }
}
