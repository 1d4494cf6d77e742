/*
 * Drives the paint program through emulator key presses to check several picture jobs: making and
 * sizing a new picture, converting it when its type changes, resizing its canvas and raster, the
 * frame players and frame copy, zoom, full-screen view and preview. Tests reach the editor through
 * Emu.openEditor or the private newPicture helper. They open menus with menu(level, index), which
 * presses the level key, steps down and confirms with a right-soft press and release sent
 * separately. Checks read the static fields of EditorCanvas and the other screens, and in places
 * the painted pixels from Emu.screen(), so they rely on state those classes share.
 */
package tallavex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.microemu.MIDletBridge;

/** New picture, picture type, sizes, frame tools, view and preview. */
@RunWith(Emu.Runner.class)
public class PictureJobsTest {

    /**
     * Mono cell values as signed bytes: -1 is the byte 0xFF, so assertions compare them with
     * EditorCanvas.pixels without masking.
     */
    static final byte WHITE = -1, BLACK = 0;

    @Test
    public void newPictureFromTheStartMenu() throws Exception {
        Emu.openEditor(Emu.LEFT_SOFT);
        // A stray value left in the old picture; the all-white loop below shows that the new
        // picture replaces it.
        EditorCanvas.pixels[3][3] = 7;
        // A fresh main menu with its first item selected, so the right soft key leads to the size
        // screen.
        MainMenuCanvas.selectedIndex = 0;
        MIDlet1.display.setCurrent(new MainMenuCanvas());
        Emu.press(Emu.RIGHT_SOFT);
        assertTrue(String.valueOf(Emu.current()), Emu.current() instanceof GridSizeCanvas);
        // 32 -> 324, clamped to the canvas; then 4, 40; the height 32 -> 322 -> 220; 2, 24
        Emu.press('4', '4', '0', Emu.DOWN, '2', '2', '4', Emu.RIGHT_SOFT);
        assertTrue(String.valueOf(Emu.current()), Emu.current() instanceof PictureTypeScreen);
        pickType(2);
        assertEquals(40, EditorCanvas.mapWidth);
        assertEquals(24, EditorCanvas.mapHeight);
        assertEquals(2, EditorCanvas.editMode);
        for (int x = 0; x < 40; x++) {
            for (int y = 0; y < 24; y++) {
                assertEquals(WHITE, EditorCanvas.pixels[x][y]);
            }
        }
        // The painted grid must agree with the cells: six pixels right of and below the grid
        // origin is white.
        assertEquals(0xFFFFFF, Emu.screen().getRGB(EditorCanvas.gridOriginX + 6, EditorCanvas.gridOriginY + 6) & 0xFFFFFF);
    }

    @Test
    public void newPictureBackKeepsThePictureAndTheSizeStaysOnTheCanvas() throws Exception {
        newPicture(20, 10, 0);
        // Options item 1 opens the size screen; typing 5 and leaving with the left soft key must
        // not apply it, so the width stays 20.
        menu(1, 1);
        Emu.press('5', Emu.LEFT_SOFT);
        assertTrue(Emu.current() instanceof EditorCanvas);
        assertEquals(20, EditorCanvas.mapWidth);
        menu(1, 1);
        // 32 -> 329, clamped to the canvas width; the height 32 -> 320 -> 220, then 0 -> at least 1
        Emu.press('9', Emu.DOWN, '0', '0');
        assertEquals(EditorCanvas.canvasWidth, GridSizeCanvas.widthValue);
        assertEquals(1, GridSizeCanvas.heightValue);
        // LEFT steps the height down from 1 and wraps to the canvas height; the two RIGHT presses
        // below wrap it to 1 and then 2.
        Emu.press(Emu.LEFT);
        assertEquals(EditorCanvas.canvasHeight, GridSizeCanvas.heightValue);
        Emu.press(Emu.RIGHT, Emu.RIGHT, Emu.FIRE);
        pickType(0);
        assertEquals(EditorCanvas.canvasWidth, EditorCanvas.mapWidth);
        assertEquals(2, EditorCanvas.mapHeight);

        // on a screen 64 wide the width takes two digits: 32 -> 1 -> 16
        int width = EditorCanvas.canvasWidth;
        // A narrower canvas for this one entry; the finally block restores the static width, which
        // later tests share.
        EditorCanvas.canvasWidth = 64;
        try {
            menu(1, 1);
            Emu.press('1', '6');
        } finally {
            EditorCanvas.canvasWidth = width;
        }
        assertEquals(16, GridSizeCanvas.widthValue);
        // Leaves the size screen with the back key, as at the start of the test.
        Emu.press(Emu.LEFT_SOFT);
    }

    @Test
    public void leavingColourModeDithersToMono() throws Exception {
        newPicture(16, 16, 0);
        draw(0, 0, (byte) 5); // grey 85: black
        draw(1, 0, (byte) 10); // grey 170: white
        for (int x = 0; x < 16; x++) {
            draw(x, 2, (byte) 7); // grey 119: every other cell
        }
        // Options item 10, then the second choice, switches the edit mode from 0 to 1.
        menu(1, 10);
        Emu.press(Emu.DOWN, Emu.RIGHT_SOFT);
        assertEquals(1, EditorCanvas.editMode);
        assertEquals(BLACK, EditorCanvas.pixels[0][0]);
        assertEquals(WHITE, EditorCanvas.pixels[1][0]);
        // Grey 119 lies between 85, which went black, and 170, which went white, and is dithered
        // to alternating cells starting black at x 0; the untouched row 9 stays white.
        for (int x = 0; x < 16; x++) {
            assertEquals(x % 2 == 0 ? BLACK : WHITE, EditorCanvas.pixels[x][2]);
            assertEquals(WHITE, EditorCanvas.pixels[x][9]);
        }
    }

    @Test
    public void canvasSizeCropsAndExtendsWithTheBackground() throws Exception {
        newPicture(16, 16, 0);
        // Background colour 20 is what the added cells must take.
        EditorCanvas.backgroundIndex = 20;
        draw(3, 3, (byte) 7);
        draw(3, 12, (byte) 9);
        menu(2, 8);
        assertEquals(16, GridSizeCanvas.widthValue);
        // width 16 -> 162 -> 2 -> 24, height 16 -> 161 -> 1 -> 10
        Emu.press('2', '2', '4', Emu.DOWN, '1', '1', '0', Emu.RIGHT_SOFT);
        assertEquals(24, EditorCanvas.mapWidth);
        assertEquals(10, EditorCanvas.mapHeight);
        // Kept cells keep their values: 15,9 lay inside the old picture and stays white, while the
        // new columns 16 to 23 hold 20.
        assertEquals(7, EditorCanvas.pixels[3][3]);
        assertEquals(WHITE, EditorCanvas.pixels[15][9]);
        assertEquals(20, EditorCanvas.pixels[16][0]);
        assertEquals(20, EditorCanvas.pixels[23][9]);
        // Growing the height back to 16 does not bring row 12 back: the crop dropped the 9 drawn
        // there, and the added rows take 20.
        menu(2, 8);
        Emu.press(Emu.DOWN, '1', '1', '6', Emu.FIRE);
        assertEquals(16, EditorCanvas.mapHeight);
        assertEquals(20, EditorCanvas.pixels[3][12]);
    }

    @Test
    public void rasterSizeScalesByNearestNeighbour() throws Exception {
        newPicture(4, 2, 0);
        for (int x = 0; x < 4; x++) {
            for (int y = 0; y < 2; y++) {
                // Cell x,y holds 1 + x + 4y, a distinct value from 1 to 8, so every source cell
                // can be traced after scaling.
                draw(x, y, (byte) (1 + x + 4 * y));
            }
        }
        menu(2, 9);
        // width 4 -> 48 -> 488 (176) -> 8, height 2 -> 24 -> 244 (220) -> 4
        Emu.press('8', '8', '8', Emu.DOWN, '4', '4', '4', Emu.RIGHT_SOFT);
        assertEquals(8, EditorCanvas.mapWidth);
        assertEquals(4, EditorCanvas.mapHeight);
        for (int x = 0; x < 8; x++) {
            for (int y = 0; y < 4; y++) {
                // Doubling both sides maps output x,y to source x/2,y/2; for example 5,3 reads 2,1
                // and gets 1 + 2 + 4 = 7.
                assertEquals(1 + x / 2 + 4 * (y / 2), EditorCanvas.pixels[x][y]);
            }
        }
        menu(2, 9);
        // width 8 -> 83 -> 833 (176) -> 3, height 4 -> 41 -> 411 (220) -> 1
        Emu.press('3', '3', '3', Emu.DOWN, '1', '1', '1', Emu.FIRE);
        // In the 8x4 picture cell c,r holds 1 + c/2 + 4(r/2), so column 2, row 3 gives 1 + 1 + 4 =
        // 6, and column 7, row 3 gives 1 + 3 + 4 = 8.
        assertEquals(3, EditorCanvas.mapWidth);
        assertEquals(1, EditorCanvas.mapHeight);
        assertEquals(6, EditorCanvas.pixels[0][0]); // column (1 * 8 - 1) / 3 = 2, row (1 * 4 - 1) / 1 = 3
        assertEquals(8, EditorCanvas.pixels[2][0]); // column 7, row 3
    }

    @Test
    public void bmxPlayerShowsEachFrameAndFrameCopyFillsFramesTwoToFour() throws Exception {
        // An 8x16 type-2 picture holds four frames of four rows each, stacked downwards; row 5 is
        // row 1 of frame two.
        newPicture(8, 16, 2);
        draw(1, 0, BLACK);
        draw(6, 3, BLACK);
        draw(2, 5, BLACK); // frame 2, row 1
        menu(2, 7);
        assertTrue(String.valueOf(Emu.current()), Emu.current() instanceof BmxPlayer);
        // The player centres the 8-wide frame; for this 16-row picture top works out to 40 - 2 + 1
        // = 39.
        int left = EditorCanvas.screenWidth / 2 - 4;
        int top = 40 - 16 / 8 + 1;
        assertEquals(0, Emu.screen().getRGB(left + 1, top) & 0xFFFFFF);
        // # turns to the next frame: cell 2,5 now shows at row 1, and 1,0 of frame one is gone.
        Emu.press('#');
        assertEquals(1, BmxPlayer.pageIndex);
        assertEquals(0, Emu.screen().getRGB(left + 2, top + 1) & 0xFFFFFF);
        assertEquals(0xFFFFFF, Emu.screen().getRGB(left + 1, top) & 0xFFFFFF);
        // Two * presses from frame 1 reach frame 3, so * steps back and wraps past frame 0.
        Emu.press('*', '*');
        assertEquals(3, BmxPlayer.pageIndex);
        Emu.press(Emu.RIGHT_SOFT);
        assertTrue(Emu.current() instanceof EditorCanvas);
        menu(2, 6);
        // Frame copy makes frames two to four equal to frame one: 6,3 reappears at 6,15, and the
        // cell drawn at 2,5 in frame two is overwritten white.
        for (int frame = 1; frame < 4; frame++) {
            for (int x = 0; x < 8; x++) {
                for (int y = 0; y < 4; y++) {
                    assertEquals(EditorCanvas.pixels[x][y], EditorCanvas.pixels[x][y + 4 * frame]);
                }
            }
        }
        assertEquals(BLACK, EditorCanvas.pixels[6][15]);
        assertEquals(WHITE, EditorCanvas.pixels[2][5]);
    }

    @Test
    public void quadrantPlayerCopy16x64AndExplode() throws Exception {
        // A 32x32 type-1 picture, whose 16x16 quadrants the 16x64 menu treats as frames.
        newPicture(32, 32, 1);
        draw(1, 2, BLACK);
        draw(20, 3, BLACK); // top-right quadrant
        menu(3, 2);
        assertTrue(String.valueOf(Emu.current()), Emu.current() instanceof Player16x64);
        Emu.press('#', '#'); // frames go down the left column, then the right one
        assertEquals(2, Player16x64.selectedIndex);
        // Frame 2 is the top-right quadrant, so 20,3 shows at 4,3 inside the 16-wide frame, and
        // the 1,2 drawn in the top-left is white there.
        int left = EditorCanvas.screenWidth / 2 - 8;
        assertEquals(0, Emu.screen().getRGB(left + 4, 33 + 3) & 0xFFFFFF);
        assertEquals(0xFFFFFF, Emu.screen().getRGB(left + 1, 33 + 2) & 0xFFFFFF);
        Emu.press(Emu.RIGHT_SOFT);
        assertTrue(Emu.current() instanceof EditorCanvas);
        // Item 1 copies the top-left quadrant into the other three: 1,2 reappears at 17,2, 1,18
        // and 17,18, and 20,3 is overwritten.
        menu(3, 1);
        assertEquals(BLACK, EditorCanvas.pixels[17][2]);
        assertEquals(BLACK, EditorCanvas.pixels[1][18]);
        assertEquals(BLACK, EditorCanvas.pixels[17][18]);
        assertEquals(WHITE, EditorCanvas.pixels[20][3]);
        // Item 3 toggles gridMode, so a second press turns it off again.
        menu(3, 3);
        assertTrue(EditorCanvas.gridMode);
        menu(3, 3);
        assertFalse(EditorCanvas.gridMode);
    }

    @Test
    public void leftSwapsTheColoursWhereThe16x64MenuDoesNotApply() throws Exception {
        newPicture(32, 32, 0);
        // In a type-0 picture LEFT opens no menu; it swaps the colours, leaving foreground white
        // and background black.
        Emu.press(Emu.LEFT);
        assertTrue(Emu.current() instanceof EditorCanvas);
        assertEquals(WHITE, EditorCanvas.foregroundIndex);
        assertEquals(BLACK, EditorCanvas.backgroundIndex);
        // A 16x32 type-1 picture also keeps LEFT in the editor, unlike the 32x32 one above, where
        // LEFT opened the 16x64 menu.
        newPicture(16, 32, 1);
        Emu.press(Emu.LEFT);
        assertTrue(Emu.current() instanceof EditorCanvas);
        assertEquals(WHITE, EditorCanvas.foregroundIndex);
    }

    @Test
    public void zoomWideScreenAndCentring() throws Exception {
        newPicture(150, 200, 0);
        // The zoom state before the toggle is read rather than assumed, and the expectations are
        // written relative to it.
        boolean zoomed = EditorCanvas.halfScale;
        int cells = EditorCanvas.viewWidthCells;
        // Commands item 0 toggles zoom, doubling or halving the number of visible cells.
        menu(2, 0);
        assertEquals(!zoomed, EditorCanvas.halfScale);
        assertEquals(zoomed ? cells * 2 : cells / 2, EditorCanvas.viewWidthCells);
        // Item 13 is full-screen view, which drops zoom; its width is the screen width less 8,
        // rounded down to an even number, e.g. 84 cells on a 176-pixel screen.
        menu(2, 13);
        assertTrue(EditorCanvas.fullScreenView);
        assertFalse(EditorCanvas.halfScale);
        assertEquals((EditorCanvas.screenWidth - 8) / 2 * 2, EditorCanvas.viewWidthCells);
        Emu.press('*', '*'); // the Effects grid, then * again
        assertFalse(EditorCanvas.fullScreenView);
        int view = EditorCanvas.viewWidthCells;
        // Leaving full screen gives the narrower view, the width less 49 rounded down to even,
        // e.g. 126 on 176 pixels.
        assertEquals((EditorCanvas.screenWidth - 49) / 2 * 2, view);
        // The cursor is at absolute column 70 with the view at 0; passing through the Select grid
        // recentres on it, so a 126-cell view gets offset 7 and cursor 63, still column 70.
        EditorCanvas.offsetX = 0;
        EditorCanvas.cursorX = 70;
        EditorCanvas.anchorX = 70;
        Emu.press('#', '#'); // the Select grid, then # again
        assertEquals(70 - view / 2, EditorCanvas.offsetX);
        assertEquals(view / 2, EditorCanvas.cursorX);
    }

    @Test
    public void zoomIsRefusedInSplitViewOnANarrowScreen() throws Exception {
        newPicture(32, 32, 1);
        // Starts unzoomed, whatever earlier tests left.
        if (EditorCanvas.halfScale) {
            menu(2, 0);
        }
        // Turns on the 16x64 grid view, giving the split view.
        menu(3, 3);
        int width = EditorCanvas.screenWidth;
        // At 101 pixels wide, zoom in split view is refused with a dialog, which the right soft
        // key closes; the finally block restores the static width.
        EditorCanvas.screenWidth = 101;
        try {
            menu(2, 0);
            assertTrue(EditorCanvas.dialogOpen);
            assertFalse(EditorCanvas.halfScale);
            Emu.press(Emu.RIGHT_SOFT);
            assertFalse(EditorCanvas.dialogOpen);
        } finally {
            EditorCanvas.screenWidth = width;
        }
        // At the real screen width the same item zooms.
        menu(2, 0);
        assertTrue(EditorCanvas.halfScale);
    }

    @Test
    public void previewShowsThePictureAndFiveTheComparator() throws Exception {
        newPicture(20, 10, 0);
        draw(5, 5, BLACK);
        // Commands item 1 shows a dialog; the picture at this moment, black at 5,5, is what 5
        // later shows for comparison.
        menu(2, 1);
        assertTrue(EditorCanvas.dialogOpen);
        Emu.press(Emu.RIGHT_SOFT);
        draw(5, 5, WHITE);
        draw(6, 5, BLACK);
        // Preview centres the 20x10 picture, one pixel per cell.
        int left = (EditorCanvas.screenWidth - 20) / 2, top = (EditorCanvas.screenHeight - 10) / 2;
        Emu.press(Emu.END);
        assertTrue(EditorCanvas.previewMode);
        assertEquals(0, Emu.screen().getRGB(left + 6, top + 5) & 0xFFFFFF);
        assertEquals(0xFFFFFF, Emu.screen().getRGB(left + 5, top + 5) & 0xFFFFFF);
        // 5 switches to the picture kept at the dialog, with 5,5 black and 6,5 white.
        Emu.press('5');
        assertEquals(0, Emu.screen().getRGB(left + 5, top + 5) & 0xFFFFFF);
        assertEquals(0xFFFFFF, Emu.screen().getRGB(left + 6, top + 5) & 0xFFFFFF);
        Emu.press(Emu.END);
        assertFalse(EditorCanvas.previewMode);
        // Item 15 opens the preview too, and # closes it.
        menu(2, 15);
        assertTrue(EditorCanvas.previewMode);
        assertEquals(0, Emu.screen().getRGB(left + 6, top + 5) & 0xFFFFFF);
        Emu.press('#');
        assertFalse(EditorCanvas.previewMode);
    }

    /** A new picture through Options > New BMP/BMX, sized by the size screen's own fields. */
    private static void newPicture(int width, int height, int type) throws Exception {
        // A preview left on by an earlier test is switched off before the menu key is pressed.
        Emu.openEditor(Emu.LEFT_SOFT);
        EditorCanvas.previewMode = false;
        menu(1, 1);
        // The size fields are set directly rather than typed; FIRE then confirms them.
        GridSizeCanvas.widthValue = width;
        GridSizeCanvas.heightValue = height;
        Emu.press(Emu.FIRE);
        pickType(type);
    }

    /** Moves the picture-type screen's radio button from the current mode to type and confirms. */
    private static void pickType(int type) throws InterruptedException {
        // DOWN moves the radio button forward with wrap, so the count is (type - editMode + 3) %
        // 3; from mode 2 to type 0 it is (0 - 2 + 3) % 3 = 1. The + 3 keeps the left operand
        // non-negative.
        for (int i = (type - EditorCanvas.editMode + 3) % 3; i > 0; i--) {
            Emu.press(Emu.DOWN);
        }
        Emu.press(Emu.FIRE);
    }

    /**
     * Opens Options (1), Commands (2) or the 16x64 menu (3) and picks item index with OK, whose
     * release comes, as a user's does, after the screen it opens is shown.
     */
    private static void menu(int level, int index) throws InterruptedException {
        Emu.press(level == 1 ? '0' : level == 2 ? Emu.RIGHT : Emu.LEFT);
        // Fails with the name of the current screen when the key opened no menu.
        assertTrue(String.valueOf(Emu.current()), Emu.current() instanceof MenuCanvas);
        for (int i = 0; i < index; i++) {
            Emu.press(Emu.DOWN);
        }
        // Press and release go straight to the display with a flush after each, so the release is
        // handled by the screen the press opened.
        MIDletBridge.getMIDletAccess(Emu.midlet).getDisplayAccess().keyPressed(Emu.RIGHT_SOFT);
        Emu.flush();
        MIDletBridge.getMIDletAccess(Emu.midlet).getDisplayAccess().keyReleased(Emu.RIGHT_SOFT);
        Emu.flush();
    }

    /** Sets one cell and its colour in the drawing buffer, as the drawing tools do. */
    private static void draw(int x, int y, byte index) {
        // Both the cell array and the drawn buffer change, so cell values and painted pixels agree
        // in the screen checks.
        EditorCanvas.pixels[x][y] = index;
        EditorCanvas.fillBufferRect(x, y, index, 1, 1);
    }
}
