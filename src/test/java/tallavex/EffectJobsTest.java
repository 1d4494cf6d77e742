/*
 * Tests the image effects on small pictures written straight into EditorCanvas.pixels. Each test
 * sends an effect's command text or presses its keys, then compares cells with indices from q, the
 * 3-3-2 quantization the effects use. Most effects need the standard (Uni) palette, so uniPicture
 * converts a fresh picture with the same command that the Effects grid sends. The last tests show
 * that without that palette, or with a bad size or selection, a command only opens a dialog and
 * leaves the pixels alone. effect and ok press the given keys, confirm with the right soft key and
 * require the menu screen to be current again.
 */
package tallavex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;

/** The effect jobs: the Effects grid (*) and Commands › Colorswitch. */
@RunWith(Emu.Runner.class)
public class EffectJobsTest {

    /**
     * Indices in the 3-3-2 palette: 0 is black, 3 is full blue, 224 is full red (q(255, 0, 0)),
     * and 255 is white.
     */
    static final int BLACK = 0, BLUE = 3, RED = 224, WHITE = 255;

    /** A new white picture through Options › New (default palette, FG black, BG white). */
    private static void picture(int width, int height) throws Exception {
        Emu.newPicture(width, height, 0);
        assertSame(MIDlet1.menuScreen, Emu.current());
        assertEquals(width, EditorCanvas.mapWidth);
    }

    /** A new white picture converted to the Uni palette by the command the Effects grid sends. */
    private static void uniPicture(int width, int height) throws Exception {
        picture(width, height);
        Emu.send("Uni-Палитра");
        // The conversion must leave the palette standard, or every later effect would only show
        // its dialog.
        assertTrue(EditorCanvas.isStandardPalette());
    }

    private static void fill(int x, int y, int width, int height, int index) {
        for (int i = x; i < x + width; i++) {
            for (int j = y; j < y + height; j++) {
                // Writes indices directly without any editor call; the cast keeps values above 127
                // as their byte pattern.
                EditorCanvas.pixels[i][j] = (byte) index;
            }
        }
    }

    private static int at(int x, int y) {
        // & 255 reads the signed byte back as 0..255 so it matches the int constants.
        return EditorCanvas.pixels[x][y] & 255;
    }

    /** The Uni (3-3-2) index of a colour, as the effects quantize it. */
    private static int q(int r, int g, int b) {
        // Three bits each for red and green and two for blue. For example, q(136, 136, 136) = 4*32
        // + 4*4 + 2 = 146.
        return r / 32 * 32 + g / 32 * 4 + b / 64;
    }

    /** Sends an effect's command, then OK on its option or slider screen after the keys. */
    private static void effect(String command, int... keys) throws Exception {
        Emu.send(command);
        ok(keys);
    }

    private static void ok(int... keys) throws Exception {
        Emu.press(keys);
        Emu.press(Emu.RIGHT_SOFT);
        assertSame(MIDlet1.menuScreen, Emu.current());
    }

    @Test
    public void uniPaletteRemapsEveryPixelThroughItsOldColour() throws Exception {
        picture(4, 4);
        assertFalse(EditorCanvas.isStandardPalette());
        fill(0, 0, 1, 4, 24);  // (255,0,0) in the default palette
        fill(1, 0, 1, 4, 8);   // grey 136
        fill(2, 0, 1, 4, 0);
        Emu.press('*');  // the Effects grid, Uni-palette is its first cell
        // With five cells a row, an index above 4 lies below the first row, so UP comes first and
        // LEFT then reaches cell 0.
        while (QuickMenu.selected != 0) {
            Emu.press(QuickMenu.selected > 4 ? Emu.UP : Emu.LEFT);
        }
        Emu.press(Emu.FIRE);
        assertTrue(EditorCanvas.isStandardPalette());
        // Default entry 24 was (255,0,0) and becomes Uni red 224; grey 136 becomes q(136,136,136);
        // column 3, never filled, stays white.
        assertEquals(RED, at(0, 3));
        assertEquals(q(136, 136, 136), at(1, 0));
        assertEquals(BLACK, at(2, 2));
        assertEquals(WHITE, at(3, 1));
    }

    @Test
    public void contrastBrightnessAndGammaSlidersSetTheirFactor() throws Exception {
        uniPicture(2, 1);
        fill(0, 0, 1, 1, BLACK);
        effect("Контраст", '2');  // factor 20: each channel 2/5 of its distance from 127
        // White is 128 above 127, and 2/5 of that is 51, giving 178; black is 127 below, and 127 -
        // 127*2/5 in integers gives 77.
        assertEquals(q(178, 178, 178), at(1, 0));
        assertEquals(q(77, 77, 77), at(0, 0));
        uniPicture(2, 1);
        fill(0, 0, 1, 1, BLACK);
        effect("Яркость", '7');  // factor 70: red and blue +40, green +20
        assertEquals(q(40, 20, 40), at(0, 0));
        // White is already at the top and stays white.
        assertEquals(WHITE, at(1, 0));
        uniPicture(2, 1);
        effect("Гамма", '3');  // factor 30: every channel times 3/5
        // 255 * 3/5 = 153 for the white cell.
        assertEquals(q(153, 153, 153), at(0, 0));
    }

    @Test
    public void colourBalanceScalesEachChannel() throws Exception {
        uniPicture(3, 3);
        EditorCanvas.selectionWidth = 2;
        Emu.send("Цвет");
        assertTrue(Emu.current() instanceof ColorBalanceScreen);
        // The channel cursor may start elsewhere, so DOWN is pressed until red is active.
        while (ColorBalanceScreen.activeChannel != 0) {
            Emu.press(Emu.DOWN);
        }
        ok('0', Emu.DOWN, '5', Emu.DOWN, '2');  // R 0, G 50, B 20
        // Each channel is scaled by its value over 50: red 255*0/50 = 0, green 255*50/50 = 255,
        // blue 255*20/50 = 102. Column 2 lies outside the 2-wide selection and stays white.
        assertEquals(q(0, 255, 102), at(1, 2));
        assertEquals(WHITE, at(2, 2));
    }

    @Test
    public void blurAveragesTheNeighboursBySliderStrength() throws Exception {
        uniPicture(5, 5);
        fill(2, 2, 1, 1, BLACK);
        effect("Сглаживание", '9', '#', '#', '#', '#', '#');  // 100: the pixel itself weighs 0
        assertEquals(WHITE, at(2, 2));
        // At full strength a cell takes the mean of its four side neighbours. (2,1) has one black
        // among them, giving 255*3/4 = 191, and diagonal (1,1) touches none and stays white; the
        // black cell itself becomes white.
        assertEquals(q(191, 191, 191), at(2, 1));
        assertEquals(q(191, 191, 191), at(3, 2));
        assertEquals(WHITE, at(1, 1));
    }

    @Test
    public void gradientRunsFromForegroundToBackground() throws Exception {
        uniPicture(8, 2);
        effect("Градиент", Emu.RIGHT_SOFT);  // left - right, then the whole selection
        for (int x = 0; x < 8; x++) {
            // Black foreground at x 0 to white background at x 7; x 3, for example, gives 255*3/7
            // = 109.
            int v = 255 * x / 7;
            assertEquals(q(v, v, v), at(x, 0));
            assertEquals(q(v, v, v), at(x, 1));
        }
        // top - bottom, only the colour picked on the next screen
        uniPicture(3, 8);
        fill(1, 0, 1, 8, RED);
        Emu.send("Градиент");
        // The first DOWN chooses top - bottom and the second chooses only the colour picked on the
        // pixel screen.
        Emu.press(Emu.DOWN, Emu.RIGHT_SOFT, Emu.DOWN, Emu.RIGHT_SOFT);
        assertTrue(Emu.current() instanceof PixelCanvas);
        // RIGHT moves onto the red column and 5 picks its colour, so only column 1 is graded.
        ok(Emu.RIGHT, '5');
        for (int y = 0; y < 8; y++) {
            int v = 255 * y / 7;
            assertEquals(q(v, v, v), at(1, y));
            assertEquals(WHITE, at(0, y));
            assertEquals(WHITE, at(2, y));
        }
    }

    @Test
    public void bevelThreeDAndGlowShadeTheEdges() throws Exception {
        uniPicture(6, 6);
        fill(0, 0, 6, 6, q(145, 145, 170));
        effect("Огранка");  // raised: top rows lighter, bottom rows darker
        assertEquals(q(217, 217, 255), at(2, 0));
        assertEquals(WHITE, at(2, 1));
        assertEquals(q(96, 96, 113), at(2, 4));
        assertEquals(q(72, 72, 85), at(2, 5));
        assertEquals(q(72, 72, 85), at(5, 2));
        // An inner cell keeps its colour; the right column darkens like the bottom row.
        assertEquals(q(145, 145, 170), at(3, 3));
        // 3D, raised: the FG block is lit on the top/left, darkened on the bottom/right
        uniPicture(10, 10);
        fill(4, 4, 2, 2, RED);
        EditorCanvas.foregroundIndex = (byte) RED;
        effect("3D");
        assertEquals(q(255, 127, 127), at(4, 4));
        assertEquals(q(255, 127, 127), at(5, 4));
        assertEquals(q(170, 72, 56), at(4, 5));
        assertEquals(q(121, 0, 0), at(5, 5));
        assertEquals(WHITE, at(3, 4));
        // glow, wide: 1:1 next to the block, 2:1 toward the old colour one dot further
        uniPicture(10, 10);
        fill(4, 4, 2, 2, RED);
        EditorCanvas.foregroundIndex = (byte) RED;
        // DOWN chooses the wide glow.
        effect("Свечение", Emu.DOWN);
        assertEquals(q(255, 127, 127), at(3, 4));
        assertEquals(q(255, 127, 127), at(5, 6));
        assertEquals(q(255, 170, 170), at(2, 5));
        assertEquals(q(255, 170, 170), at(4, 7));
        assertEquals(RED, at(4, 4));
        assertEquals(WHITE, at(3, 3));
    }

    @Test
    public void strokeOutlinesAndShadowFollowsTheOffsetPicked() throws Exception {
        uniPicture(8, 8);
        fill(3, 3, 2, 2, RED);
        EditorCanvas.foregroundIndex = (byte) RED;
        EditorCanvas.backgroundIndex = (byte) BLACK;
        Emu.send("Обрисовка");
        // Only cells sharing a side with the block are painted in the background black; diagonal
        // (2,2) stays white.
        assertEquals(BLACK, at(2, 3));
        assertEquals(BLACK, at(5, 4));
        assertEquals(BLACK, at(4, 2));
        assertEquals(BLACK, at(3, 5));
        assertEquals(WHITE, at(2, 2));
        assertEquals(RED, at(3, 3));
        // shadow: one step right of where the screen stands, half as bright
        uniPicture(12, 12);
        fill(3, 3, 2, 2, RED);
        EditorCanvas.foregroundIndex = (byte) RED;
        Emu.send("Тень");
        assertTrue(Emu.current() instanceof ShadowScreen);
        Emu.press('6');
        // The offset is read back from the screen rather than assumed, so the check holds from any
        // starting offset.
        int dx = ShadowScreen.offsetX, dy = ShadowScreen.offsetY;
        Emu.press(Emu.RIGHT_SOFT);
        for (int x = 0; x < 12; x++) {
            for (int y = 0; y < 12; y++) {
                boolean block = x >= 3 && x < 5 && y >= 3 && y < 5;
                boolean shade = x - dx >= 3 && x - dx < 5 && y - dy >= 3 && y - dy < 5;
                // Block cells keep red, cells of the block moved by (dx, dy) become
                // q(127,127,127), half of white, and all others stay white. Where the two overlap,
                // the block wins.
                assertEquals(x + "," + y, block ? RED : shade ? q(127, 127, 127) : WHITE, at(x, y));
            }
        }
    }

    @Test
    public void hotAirShiftsRowsAndStarsSprinkleTheForeground() throws Exception {
        uniPicture(16, 4);
        fill(8, 0, 1, 4, RED);
        effect("Жара", '1');  // 10: rows 1 and 3 shift by 2 each way
        assertEquals(RED, at(8, 0));
        assertEquals(RED, at(6, 1));
        assertEquals(WHITE, at(8, 1));
        assertEquals(RED, at(8, 2));
        assertEquals(RED, at(10, 3));
        // stars at 100 hit about half the dots, all inside the selection
        uniPicture(16, 16);
        EditorCanvas.foregroundIndex = (byte) RED;
        EditorCanvas.selectionWidth = 12;
        EditorCanvas.selectionHeight = 12;
        effect("Звезды", '9', '#', '#', '#', '#', '#');
        int tinted = 0;
        for (int x = 0; x < 16; x++) {
            for (int y = 0; y < 16; y++) {
                if (x >= 12 || y >= 12) {
                    assertEquals(WHITE, at(x, y));
                } else if (at(x, y) != WHITE) {
                    // A tinted dot leans toward the red foreground, so its red is at least its
                    // green.
                    assertTrue(EditorCanvas.red(at(x, y)) >= EditorCanvas.green(at(x, y)));
                    tinted++;
                }
            }
        }
        // A loose lower bound against the 144 selected cells, well under the half the comment
        // expects.
        assertTrue(String.valueOf(tinted), tinted > 20);
    }

    @Test
    public void scanlineDoublesThePictureAndDarkensTheOddRows() throws Exception {
        uniPicture(4, 3);
        fill(1, 0, 1, 3, RED);
        effect("Сканлайн");
        assertEquals(8, EditorCanvas.mapWidth);
        assertEquals(6, EditorCanvas.mapHeight);
        // The selection doubles with the picture.
        assertEquals(8, EditorCanvas.selectionWidth);
        for (int y = 0; y < 6; y += 2) {
            assertEquals(RED, at(2, y));
            assertEquals(RED, at(3, y));
            assertEquals(WHITE, at(4, y));
            // Each odd row is the row above at half: red 255 gives q(127,0,0) and white gives grey
            // 127.
            assertEquals(q(127, 0, 0), at(3, y + 1));
            assertEquals(q(127, 127, 127), at(0, y + 1));
        }
        // Blended (the toggle flipped): an odd row is (the row + the row two down) / 3, and the
        // last one is the row at half, whatever lies below the picture
        uniPicture(4, 3);
        // Row 3 lies below the 3-row picture; filling it black checks that the last blended row
        // ignores it.
        fill(0, 3, 4, 1, BLACK);
        effect("Сканлайн", Emu.DOWN);
        // Between two white rows, (255 + 255) / 3 = 170.
        assertEquals(q(170, 170, 170), at(0, 3));
        assertEquals(q(127, 127, 127), at(0, 5));
    }

    @Test
    public void colourSwitchPaintsTheForegroundWithTheBackgroundInTheSelection() throws Exception {
        uniPicture(6, 6);
        fill(1, 1, 1, 1, RED);
        fill(4, 4, 1, 1, RED);
        EditorCanvas.foregroundIndex = (byte) RED;
        EditorCanvas.backgroundIndex = (byte) BLUE;
        EditorCanvas.selectionWidth = 3;
        EditorCanvas.selectionHeight = 3;
        Emu.press(Emu.RIGHT);
        assertTrue(Emu.current() instanceof MenuCanvas);
        // Four DOWNs from the top of the Commands menu reach Colorswitch.
        Emu.press(Emu.DOWN, Emu.DOWN, Emu.DOWN, Emu.DOWN, Emu.RIGHT_SOFT);
        assertEquals(BLUE, at(1, 1));
        // (4,4) lies outside the 3x3 selection and keeps its red.
        assertEquals(RED, at(4, 4));
        assertEquals(WHITE, at(2, 2));
    }

    @Test
    public void effectsOutsideTheUniPaletteOnlyShowTheDialog() throws Exception {
        String[] commands = {"Сглаживание", "Огранка", "Градиент", "Жара", "Контраст", "Яркость", "Цвет",
            "Цвет2", "Гамма", "Звезды", "Сканлайн", "3D", "Тень", "Свечение"};
        for (int i = 0; i < commands.length; i++) {
            // Each command gets a fresh default-palette picture with a 2x2 block of entry 24,
            // which must come through unchanged.
            picture(4, 4);
            fill(1, 1, 2, 2, 24);
            Emu.send(commands[i]);
            assertSame(commands[i], MIDlet1.menuScreen, Emu.current());
            assertTrue(commands[i], EditorCanvas.dialogOpen);
            assertSame(commands[i], UiStrings.getString(82), MessageBox.headerText);
            Emu.press(Emu.RIGHT_SOFT);
            assertFalse(EditorCanvas.dialogOpen);
            assertEquals(24, at(1, 1));
            assertEquals(WHITE, at(0, 0));
        }
    }

    @Test
    public void badInputShowsItsDialogAndChangesNothing() throws Exception {
        uniPicture(100, 100);
        // Converting a picture already on the Uni palette is refused with string 100.
        Emu.send("Uni-Палитра");
        assertSame(UiStrings.getString(100), MessageBox.headerText);
        Emu.press(Emu.RIGHT_SOFT);
        Emu.send("Сканлайн");  // 200 x 200 would not fit
        assertSame(UiStrings.getString(94), MessageBox.headerText);
        Emu.press(Emu.RIGHT_SOFT);
        // The refused doubling leaves the map at 100 wide.
        assertEquals(100, EditorCanvas.mapWidth);
        // With a selection one column wide, the bevel is refused with string 88.
        EditorCanvas.selectionWidth = 1;
        Emu.send("Огранка");
        assertSame(UiStrings.getString(88), MessageBox.headerText);
        Emu.press(Emu.RIGHT_SOFT);
        EditorCanvas.foregroundIndex = (byte) WHITE;
        EditorCanvas.backgroundIndex = (byte) WHITE;
        fill(0, 0, 100, 100, WHITE);
        // With foreground and background both white over an all-white picture, Цветозамена is
        // refused with string 184.
        Emu.send("Цветозамена");
        assertSame(UiStrings.getString(184), MessageBox.headerText);
        Emu.press(Emu.RIGHT_SOFT);
        assertFalse(EditorCanvas.dialogOpen);
        assertSame(MIDlet1.menuScreen, Emu.current());
        assertEquals(WHITE, at(0, 0));
    }
}
