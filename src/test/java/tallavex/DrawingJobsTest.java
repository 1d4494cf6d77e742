/*
 * Drives the editor's drawing tools with key presses on 32x32 pictures and reads the results
 * straight from EditorCanvas.pixels. The helpers turn intent into keys: grid and tool walk the 5x3
 * pickers from the entry they open on, moveTo steps the cursor with the digit keys, at presses 5
 * at each point, select sets a selection on the SelectScreen, and commands runs an item of the
 * Commands menu. Each test starts with newPicture, which also resets thickness and stroke style,
 * because those statics outlive a picture. row checks a run of cells, writing '#' for black and
 * '.' for white.
 */
package tallavex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;

/** The drawing jobs: tools, fills, shapes, line style, spray, colours, palette, undo. */
@RunWith(Emu.Runner.class)
public class DrawingJobsTest {

    /**
     * Palette indices as signed bytes: 0 is black, -1 (index 255) is white, and 23 is the red
     * entry, which is checked later as 0xEE0000.
     */
    static final byte BLACK = 0, WHITE = -1, RED = 23;
    /**
     * Positions in the tool grid, row-major in rows of five: 0-4 top, 5-9 middle, 10-13 bottom.
     */
    static final int PEN = 0, BRUSH = 1, INVERTOR = 2, FILL = 3, FILL2 = 4, LINE = 5, CIRCLE = 6, FILL_CIRCLE = 7,
            CIRCLE2 = 8, FILL_CIRCLE2 = 9, FRAME = 10, FILL_FRAME = 11, POLYLINE = 12, TRIANGLE = 13;

    /** Options › New BMP/BMX, 32x32, the given picture type; the line settings back to solid, 1. */
    private static void newPicture(int type) throws Exception {
        Emu.newPicture(32, 32, type);
        // Thickness and style are statics shared between tests, so each test starts from weight 1
        // and style 0.
        EditorCanvas.thickness = 1;
        EditorCanvas.strokeStyle = 0;
    }

    /** Opens a 5x3 grid with its key and picks entry n, starting from the entry it opens on. */
    private static void grid(int key, int from, int n) throws Exception {
        Emu.press(key);
        // Downward moves, wrapping in 3 rows. Going from entry 12 to entry 3 gives (0 - 2 + 3) % 3
        // = 1 press, which wraps from the bottom row to the top.
        for (int i = (n / 5 - from / 5 + 3) % 3; i > 0; i--) {
            Emu.press(Emu.DOWN);
        }
        // Rightward moves, wrapping in 5 columns. From 12 to 3 this gives (3 - 2 + 5) % 5 = 1
        // press.
        for (int i = (n % 5 - from % 5 + 5) % 5; i > 0; i--) {
            Emu.press(Emu.RIGHT);
        }
        Emu.press(Emu.RIGHT_SOFT);
    }

    private static void tool(int n) throws Exception {
        // The tool grid opens on the current toolMode, so the moves are counted from it.
        grid(Emu.RIGHT_SOFT, EditorCanvas.toolMode, n);
    }

    /** Moves the editor's cursor with the digit keys. */
    private static void moveTo(int x, int y) throws Exception {
        // The cell under the cursor is the screen cursor plus the scroll offset. 6 and 4 step
        // right and left, 8 and 2 step down and up, one cell at a time.
        while (EditorCanvas.cursorX + EditorCanvas.offsetX != x) {
            Emu.press(EditorCanvas.cursorX + EditorCanvas.offsetX < x ? '6' : '4');
        }
        while (EditorCanvas.cursorY + EditorCanvas.offsetY != y) {
            Emu.press(EditorCanvas.cursorY + EditorCanvas.offsetY < y ? '8' : '2');
        }
    }

    /** Presses 5 at each point in turn. */
    private static void at(int... xy) throws Exception {
        for (int i = 0; i < xy.length; i += 2) {
            moveTo(xy[i], xy[i + 1]);
            // 5 is the key that acts: it paints, or it fixes one point of a shape.
            Emu.press('5');
        }
    }

    /** Select › Select: 5 at both corners with the joystick, then back to the editor. */
    private static void select(int x1, int y1, int x2, int y2) throws Exception {
        // Entry 0 of the '#' grid is Select; the grid opens on the last selection entry.
        grid('#', EditorCanvas.selectSelection, 0);
        int[] corner = {x1, y1, x2, y2};
        for (int i = 0; i < 4; i += 2) {
            while (SelectScreen.cursorX != corner[i]) {
                Emu.press(SelectScreen.cursorX < corner[i] ? Emu.RIGHT : Emu.LEFT);
            }
            while (SelectScreen.cursorY != corner[i + 1]) {
                Emu.press(SelectScreen.cursorY < corner[i + 1] ? Emu.DOWN : Emu.UP);
            }
            // The first pass fixes one corner and the second pass fixes the other.
            Emu.press('5');
        }
        Emu.press(Emu.LEFT_SOFT);
    }

    /** Commands menu (RIGHT), item n. */
    private static void commands(int n) throws Exception {
        // RIGHT opens the Commands menu, each DOWN moves down one item, and the right soft key
        // runs the item.
        Emu.press(Emu.RIGHT);
        for (int i = 0; i < n; i++) {
            Emu.press(Emu.DOWN);
        }
        Emu.press(Emu.RIGHT_SOFT);
    }

    private static byte px(int x, int y) {
        return EditorCanvas.pixels[x][y];
    }

    /** Asserts the cells of a row, one character per cell from x: '#' black, '.' white. */
    private static void row(int x, int y, String cells) {
        StringBuffer seen = new StringBuffer();
        for (int i = 0; i < cells.length(); i++) {
            // Any other colour shows as '?', so a failure prints a readable row.
            seen.append(px(x + i, y) == BLACK ? '#' : px(x + i, y) == WHITE ? '.' : '?');
        }
        assertEquals("row " + y + " from " + x, cells, seen.toString());
    }

    @Test
    public void penPaintsTheCellAndTheBrushATrailWhileThePenIsDown() throws Exception {
        newPicture(0);
        tool(PEN);
        at(5, 5);
        moveTo(7, 5);
        // The pen painted only (5,5); moving on to (7,5) painted nothing more.
        row(4, 5, ".#..");
        moveTo(0, 0);
        tool(BRUSH);
        // Choosing the brush does not paint the cell under the cursor.
        row(0, 0, ".");
        moveTo(3, 0);
        // While the brush is down, each cell it passes is painted, the start cell (0,0) included.
        row(0, 0, "###");
        // 5 lifts the brush, so the move down leaves (3,1) white.
        Emu.press('5');
        moveTo(3, 2);
        row(3, 1, ".");
        // 5 puts the brush down again, and the move paints (3,2) to (5,2).
        Emu.press('5');
        moveTo(6, 2);
        row(3, 2, "###");
    }

    @Test
    public void invertorInvertsEachCellTheCursorLeaves() throws Exception {
        newPicture(0);
        // (4,2) is painted black with whichever tool is chosen, so the invertor later has a black
        // cell to flip.
        at(4, 2);
        moveTo(1, 2);
        tool(INVERTOR);
        moveTo(7, 2);
        // Cells 1 to 6 were left and are inverted; (4,2) turns white and (7,2), still under the
        // cursor, is untouched.
        row(0, 2, ".###.##.");
        // UP undoes here: it takes back the last inversion, at (6,2), and does not invert (7,2).
        Emu.press(Emu.UP);
        row(0, 2, ".###.#..");
    }

    @Test
    public void fillFillsTheCellsColourInsideTheSelectionOnly() throws Exception {
        newPicture(0);
        tool(FRAME);
        at(2, 2, 12, 10);
        select(0, 0, 15, 15);
        tool(FILL);
        // (20,20) lies outside the selection, so the fill does nothing there.
        at(20, 20);
        row(19, 20, "...");
        // Inside the frame the white interior fills; together with the black frame, row 6 is black
        // from x 2 to 12.
        at(6, 6);
        row(2, 6, "###########.");
        // Outside the frame the fill spreads through the white cells but stops at the selection's
        // edge, x 15 and y 15, as the following rows show.
        at(14, 14);
        row(12, 14, "####.");
        row(14, 16, "..");
        row(16, 5, ".");
        row(0, 0, "################.");
    }

    @Test
    public void fill2FillsEverythingUpToTheBackgroundColour() throws Exception {
        newPicture(0);
        tool(FRAME);
        at(2, 2, 12, 10);
        // palette: cursor A (foreground) to entry 23, then cursor B (background) to entry 0
        Emu.press(Emu.LEFT_SOFT, '8', '6', '6', '6', '6', '6', '6', '6', Emu.FIRE, '8', '6', Emu.RIGHT_SOFT);
        assertEquals(RED, EditorCanvas.foregroundIndex);
        assertEquals(BLACK, EditorCanvas.backgroundIndex);
        tool(PEN);
        at(6, 6);
        moveTo(8, 8);
        // DOWN picks the white under (8,8) as the foreground colour.
        Emu.press(Emu.DOWN);
        assertEquals(WHITE, EditorCanvas.foregroundIndex);
        tool(FILL2);
        // (2,2) is a frame cell in the background colour, so filling from it changes nothing and
        // the red dot survives.
        at(2, 2);
        assertEquals(RED, px(6, 6));
        // From inside, the fill paints every non-background cell it reaches with the foreground
        // white, the red dot included, and stops at the black frame.
        at(8, 8);
        row(1, 6, ".#.........#.");
        row(3, 3, ".........");
    }

    @Test
    public void lineFrameAndFilledFrameTakeTwoPresses() throws Exception {
        newPicture(0);
        tool(LINE);
        at(2, 2);
        // One press only starts the line; the count shows one click is held.
        assertEquals(1, EditorCanvas.pendingClicks);
        row(2, 2, ".");
        // The second press draws from (2,2) to (10,6), one cell per column, with y rising half a
        // cell per column.
        at(10, 6);
        row(2, 2, "#..");
        row(4, 4, ".##.");
        row(9, 6, "##");
        tool(FRAME);
        // Corners may come in either order: (20,8) then (12,2) frames x 12..20 and y 2..8.
        at(20, 8, 12, 2);
        row(11, 2, ".#########.");
        row(11, 5, ".#.......#.");
        tool(FILL_FRAME);
        // The filled frame is solid over x 22..30 and y 10..14; rows 9 and 15 stay white.
        at(30, 14, 22, 10);
        for (int y = 9; y < 16; y++) {
            row(21, y, y == 9 || y == 15 ? "..........." : ".#########.");
        }
    }

    @Test
    public void ellipsesByBoxAndByCentre() throws Exception {
        newPicture(0);
        tool(CIRCLE);
        // By box: the corners (2,2) and (10,6) bound the ellipse, which reaches x 2 and 10 on row
        // 4 and spans 4..8 on rows 2 and 6.
        at(2, 2, 10, 6);
        row(1, 4, ".#.......#.");
        row(2, 2, "..#####..");
        row(2, 6, "..#####..");
        tool(CIRCLE2);
        // By centre: (20,8) is the centre and (24,11) sets radii of 4 and 3. The ellipse therefore
        // reaches x 16 and 24 on row 8, and y 5 and 11 on column 20.
        at(20, 8, 24, 11);
        row(15, 8, ".#.......#.");
        row(20, 5, "#");
        row(20, 11, "#");
        row(20, 4, ".");
        // filled: the inside is full, the box's corners and the cells past it stay white
        tool(FILL_CIRCLE);
        at(2, 14, 12, 22);
        row(4, 18, "#######");
        row(1, 14, "..");
        row(7, 23, ".");
        row(13, 18, ".");
        tool(FILL_CIRCLE2);
        // The centre is (20,24) with radius 4 both ways; the row through the centre is filled from
        // 17 to 23, and (25,24) and the corner (16,20) stay white.
        at(20, 24, 24, 28);
        row(17, 24, "#######");
        row(16, 20, ".");
        row(25, 24, ".");
    }

    @Test
    public void polylineGoesOnUntilAbandonedAndTriangleTakesThreePresses() throws Exception {
        newPicture(0);
        tool(POLYLINE);
        at(2, 2, 10, 2, 10, 8);
        row(1, 2, ".#########.");
        row(10, 8, "#");
        // After the third point the polyline still holds one click, ready for the next segment.
        assertEquals(1, EditorCanvas.pendingClicks);
        // These two keys abandon the polyline and clear the pending click.
        Emu.press(Emu.RIGHT_SOFT, Emu.LEFT_SOFT);
        assertEquals(0, EditorCanvas.pendingClicks);
        tool(TRIANGLE);
        // Two corners of the triangle draw nothing yet.
        at(14, 4, 24, 14);
        row(14, 14, "...........");
        at(14, 14);
        // The third press closes the triangle: the base runs from 14 to 24, and on row 9 the left
        // side is at 14 and the slanted side is at 19, halfway from (14,4) to (24,14).
        row(13, 14, ".###########.");
        row(13, 9, ".#....#.");
    }

    @Test
    public void shapesAreClippedToTheSelection() throws Exception {
        newPicture(0);
        select(4, 4, 12, 12);
        tool(LINE);
        at(0, 8, 20, 8);
        // A line from x 0 to 20 keeps only x 4..12, the selection's columns.
        row(2, 8, "..#########..");
    }

    @Test
    public void greenKeyAndLineTypeToggleTheStyleAndLineWeightWidensLines() throws Exception {
        newPicture(0);
        // The call key switches the stroke style, and the Line type command (item 2) switches it
        // back.
        Emu.press(Emu.CALL);
        assertEquals(1, EditorCanvas.strokeStyle);
        commands(2);
        assertEquals(0, EditorCanvas.strokeStyle);
        commands(3);
        Emu.press('#', '#', Emu.RIGHT_SOFT);
        assertEquals(3, EditorCanvas.thickness);
        tool(LINE);
        at(4, 10, 20, 10);
        // With weight 3 the horizontal line covers rows 8 to 12 at x 12, two rows on each side of
        // row 10.
        for (int y = 7; y < 14; y++) {
            row(12, y, y == 7 || y == 13 ? "." : "#");
        }
        // a weight of 0 is taken as 1
        commands(3);
        Emu.press('0', Emu.RIGHT_SOFT);
        assertEquals(1, EditorCanvas.thickness);
    }

    @Test
    public void sprayPaintsTheSelectionAtTheChosenDensity() throws Exception {
        newPicture(0);
        select(4, 4, 12, 12);
        commands(5);
        // The left soft key cancels the spray, so the selection stays white.
        Emu.press('9', '#', '#', '#', '#', '#', Emu.LEFT_SOFT);
        row(3, 4, ".........");
        commands(5);
        // Confirming sprays every cell of the selection, x and y 4..12, and nothing beyond it.
        Emu.press(Emu.RIGHT_SOFT);
        for (int y = 3; y < 14; y++) {
            row(3, y, y == 3 || y == 13 ? "..........." : ".#########.");
        }
        // UP undoes that spray, so the run at density 0 starts on white again.
        Emu.press(Emu.UP);
        commands(5);
        Emu.press('0', Emu.RIGHT_SOFT);
        row(4, 8, ".........");
    }

    @Test
    public void downPicksTheColourUnderTheCursorAndLeftSwapsColours() throws Exception {
        newPicture(0);
        // (2,2) is now black, giving a second colour to pick.
        at(2, 2);
        moveTo(6, 6);
        Emu.press(Emu.DOWN);
        assertEquals(WHITE, EditorCanvas.foregroundIndex);
        moveTo(2, 2);
        Emu.press(Emu.DOWN);
        assertEquals(BLACK, EditorCanvas.foregroundIndex);
        // the cell already has the foreground colour: background and cell colour trade places
        Emu.press(Emu.DOWN);
        assertEquals(WHITE, EditorCanvas.foregroundIndex);
        assertEquals(BLACK, EditorCanvas.backgroundIndex);
        // LEFT swaps foreground and background.
        Emu.press(Emu.LEFT);
        assertEquals(BLACK, EditorCanvas.foregroundIndex);
        assertEquals(WHITE, EditorCanvas.backgroundIndex);
        // a 32x32 mono picture: LEFT opens the 16x64 menu, the left soft key flips the foreground
        newPicture(1);
        // On this mono picture LEFT opens a menu at level 3 instead of swapping colours.
        Emu.press(Emu.LEFT);
        assertTrue(Emu.current() instanceof MenuCanvas);
        assertEquals(3, MenuCanvas.menuLevel);
        Emu.press(Emu.LEFT_SOFT, Emu.LEFT_SOFT);
        assertEquals(WHITE, EditorCanvas.foregroundIndex);
        assertTrue(Emu.current() instanceof EditorCanvas);
    }

    @Test
    public void paletteChoosesColoursMarksTheUsedOnesAndEditsAnEntry() throws Exception {
        newPicture(0);
        at(1, 1);
        Emu.press(Emu.LEFT_SOFT);
        assertTrue(Emu.current() instanceof PaletteCanvas);
        Emu.press(Emu.RIGHT);
        // After at(1,1) the picture holds black and white, so only those two entries are marked as
        // used.
        assertTrue(PaletteCanvas.usedColors[0] && PaletteCanvas.usedColors[255]);
        assertFalse(PaletteCanvas.usedColors[RED]);
        // cursor A to 23, then B (fire switches) from 255 to 239, and edit B's entry: red + 11
        Emu.press('8', '6', '6', '6', '6', '6', '6', '6', Emu.FIRE, '2', Emu.LEFT_SOFT);
        assertTrue(Emu.current() instanceof PaletteColorEditor);
        // The red of entry 239 is read before the edit so the check can be relative to it.
        int red = EditorCanvas.red(239);
        Emu.press('2', '3', Emu.RIGHT_SOFT);
        assertEquals(red + 11, EditorCanvas.red(239));
        Emu.press(Emu.RIGHT_SOFT);
        assertEquals(RED, EditorCanvas.foregroundIndex);
        assertEquals((byte) 239, EditorCanvas.backgroundIndex);
        // Cancel leaves the entry as it was
        Emu.press(Emu.LEFT_SOFT, Emu.LEFT_SOFT, '2', Emu.LEFT_SOFT);
        assertEquals(0xEE0000, EditorCanvas.paletteColor(RED));
        Emu.press(Emu.RIGHT_SOFT);
    }

    @Test
    public void editingAColourRepaintsTheCopiedPiece() throws Exception {
        newPicture(0);
        at(1, 1);
        // Entry 3 of the '#' grid makes snapshotImage, which is read later at (1,1), where the
        // black dot is.
        grid('#', EditorCanvas.selectSelection, 3);
        Emu.press(Emu.LEFT_SOFT);
        // This edits palette entry 0, black, into 0x0A0000 and confirms both screens.
        Emu.press(Emu.LEFT_SOFT, Emu.LEFT_SOFT, '2', Emu.RIGHT_SOFT, Emu.RIGHT_SOFT);
        assertEquals(0x0A0000, EditorCanvas.paletteColor(BLACK));
        int[] rgb = new int[1];
        EditorCanvas.snapshotImage.getRGB(rgb, 0, 1, 1, 1, 1, 1);
        // The copied image must follow the palette edit, so its pixel at (1,1) reads the new
        // colour.
        assertEquals(0x0A0000, rgb[0] & 0xFFFFFF);
    }

    @Test
    public void upUndoesAndThenRedoes() throws Exception {
        newPicture(0);
        tool(FILL_FRAME);
        at(2, 2, 5, 5);
        // The first UP undoes the filled frame; the second redoes it.
        Emu.press(Emu.UP);
        row(2, 3, "....");
        Emu.press(Emu.UP);
        row(2, 3, "####");
    }
}
