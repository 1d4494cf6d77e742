/*
 * Checks the Select grid, the QuickMenu opened with #, by firing its items on a 32x32 colour
 * picture whose cell x,y starts as (x * 8 + y) & 255, so moved or changed cells can be traced to
 * their source. Tests set the selection with area, which writes EditorCanvas's selection fields
 * directly, fire an item with grid, then drive the paste, colour and option screens with keys.
 * Results are read through at and compared with px, and assertUnchanged checks that cells beside
 * the affected area kept their starting values. Clipboard and selection live in static
 * EditorCanvas fields, so a copy comes before each paste or tile.
 */
package tallavex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.File;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.TextBox;

import org.junit.Test;
import org.junit.runner.RunWith;

/** The Select grid (#), its selection, clipboard, paste, tile, mirror, rotate and invert. */
@RunWith(Emu.Runner.class)
public class SelectionJobsTest {

    /**
     * Item indices in the Select grid, five to a row, so ROTATE at 14 is row 2, column 4.
     */
    static final int SELECT = 0, DESELECT = 1, CUT = 2, COPY = 3, PASTE = 4, CLEAR = 5, FILL = 6, PAL_INVERT = 7,
            INVERT = 8, SUPER_PASTE = 9, SHIFT = 10, DUPLICATE = 11, TILE = 12, MIRROR = 13, ROTATE = 14;

    /** A new 32x32 colour picture (Options > New BMP/BMX, OK, OK) whose cell x,y holds x * 8 + y. */
    private static void picture() throws Exception {
        // Emu.newPicture makes the 32x32 type-0 picture, and pattern then overwrites every cell.
        Emu.newPicture(32, 32, 0);
        assertEquals(32, EditorCanvas.mapWidth);
        pattern();
    }

    private static void pattern() {
        for (int x = 0; x < 32; x++) {
            for (int y = 0; y < 32; y++) {
                EditorCanvas.pixels[x][y] = (byte) px(x, y);
            }
        }
    }

    /** The value the picture starts with at x,y. */
    private static int px(int x, int y) {
        // Values repeat: 0,8 and 1,0 both give 8, and 31,31 gives 279 & 255 = 23, so checks
        // compare positions, not unique values.
        return (x * 8 + y) & 255;
    }

    private static int at(int x, int y) {
        // Cells are signed bytes; the mask turns the byte -1 into 255 for comparison with px.
        return EditorCanvas.pixels[x][y] & 255;
    }

    private static void area(int x, int y, int width, int height) {
        // Writes the selection directly, bypassing the Select screen.
        EditorCanvas.selectionX = x;
        EditorCanvas.selectionY = y;
        EditorCanvas.selectionWidth = width;
        EditorCanvas.selectionHeight = height;
    }

    /** Opens the Select grid with # (unless it is shown), steps to the item with the joystick and fires it. */
    private static void grid(int item) throws Exception {
        if (!(Emu.current() instanceof QuickMenu)) {
            Emu.press('#');
        }
        // The # grid must be the selection tool, QuickMenu tool index 2.
        assertEquals(2, QuickMenu.toolIndex);
        // DOWN until the row, item / 5, matches, then RIGHT until the item does; ROTATE, for
        // example, is row 2, column 4.
        while (QuickMenu.selected / 5 != item / 5) {
            Emu.press(Emu.DOWN);
        }
        while (QuickMenu.selected != item) {
            Emu.press(Emu.RIGHT);
        }
        Emu.press(Emu.FIRE);
    }

    private static void assertUnchanged(int x, int y, int width, int height) {
        for (int i = x; i < x + width; i++) {
            for (int j = y; j < y + height; j++) {
                assertEquals(i + "," + j, px(i, j), at(i, j));
            }
        }
    }

    /** The dialog shown is the one titled with string n; OK closes it. */
    private static void assertDialog(int n) throws Exception {
        assertTrue(EditorCanvas.dialogOpen);
        // assertSame checks that it is the very string UiStrings returns for n, not merely equal
        // text.
        assertSame(UiStrings.getString(n), MessageBox.headerText);
        Emu.press(Emu.RIGHT_SOFT);
        assertFalse(EditorCanvas.dialogOpen);
    }

    @Test
    public void selectStartsAtTheEditorCursorAndTakesTheCornersInEitherOrder() throws Exception {
        picture();
        // Five 6s and three 8s move the editor cursor to 5,3, where the Select screen then starts.
        Emu.press('6', '6', '6', '6', '6', '8', '8', '8');
        grid(SELECT);
        assertTrue(Emu.current() instanceof SelectScreen);
        assertEquals(5, SelectScreen.cursorX);
        assertEquals(3, SelectScreen.cursorY);
        // 5 at 5,3, then 5 at 2,1; OK goes back to the grid with the selection 2,1 .. 5,3
        Emu.press('5', Emu.LEFT, Emu.LEFT, Emu.LEFT, Emu.UP, Emu.UP, '5', Emu.RIGHT_SOFT);
        assertTrue(Emu.current() instanceof QuickMenu);
        // Corners 5,3 and 2,1 give width 5 - 2 + 1 = 4 and height 3 - 1 + 1 = 3.
        assertEquals(2, EditorCanvas.selectionX);
        assertEquals(1, EditorCanvas.selectionY);
        assertEquals(4, EditorCanvas.selectionWidth);
        assertEquals(3, EditorCanvas.selectionHeight);
    }

    @Test
    public void deselectSelectsTheWholePicture() throws Exception {
        picture();
        area(3, 4, 2, 2);
        grid(DESELECT);
        assertTrue(Emu.current() instanceof QuickMenu);
        assertEquals(0, EditorCanvas.selectionX);
        assertEquals(0, EditorCanvas.selectionY);
        assertEquals(32, EditorCanvas.selectionWidth);
        assertEquals(32, EditorCanvas.selectionHeight);
    }

    @Test
    public void copyThenPastePutsThePieceWhereThePasteScreenPlacedIt() throws Exception {
        picture();
        area(1, 2, 3, 2);
        grid(COPY);
        assertTrue(Emu.current() instanceof QuickMenu);
        assertEquals(3, EditorCanvas.clipboardWidth);
        assertEquals(2, EditorCanvas.clipboardHeight);
        // Clipboard cell 2,1 is picture cell 1 + 2, 2 + 1.
        assertEquals(px(3, 3), EditorCanvas.clipboardPixels[2][1] & 255);
        grid(PASTE);
        assertTrue(Emu.current() instanceof PasteScreen);
        // the piece starts at the selection, 1,2; it goes to 5,7
        Emu.press('6', '6', '6', '6', '8', '8', '8', '8', '8', Emu.RIGHT_SOFT);
        for (int x = 0; x < 3; x++) {
            for (int y = 0; y < 2; y++) {
                assertEquals(px(1 + x, 2 + y), at(5 + x, 7 + y));
            }
        }
        // The source stays, and column 8, just right of the pasted 3-wide piece, is untouched.
        assertUnchanged(1, 2, 3, 2);
        assertUnchanged(8, 7, 1, 2);
    }

    @Test
    public void copyAfterAGifExportLeavesThePicture() throws Exception {
        picture();
        // The export needs the folder to exist under the emulator's file root.
        new File(Emu.fsRoot, "0:/Pictures").mkdirs();
        // Starts the GIF export from the menu; the path is typed into the text box, confirmed with
        // the OK command labelled by string 15, and the colour picker that follows is closed.
        Emu.send("\u042d\u043a\u0441\u043f\u043e\u0440\u0442 GIF");
        ((TextBox) Emu.current()).setString("0:/Pictures/s.gif");
        Emu.choose(UiStrings.getString(15), Command.OK);
        assertTrue(Emu.current() instanceof ColorPicker);
        Emu.press(Emu.RIGHT_SOFT);
        area(4, 4, 3, 3);
        grid(COPY);
        // After the export, copying must still read the picture's own cells and leave them as they
        // were; clipboard 2,2 is cell 6,6.
        assertUnchanged(0, 0, 32, 32);
        assertEquals(px(6, 6), EditorCanvas.clipboardPixels[2][2] & 255);
    }

    @Test
    public void pasteOffTheEdgeKeepsTheVisiblePart() throws Exception {
        picture();
        area(0, 0, 3, 3);
        grid(COPY);
        grid(PASTE);
        // Two presses of 1 move the piece two cells up and left, so only its bottom-right cell,
        // px(2,2), lands on 0,0 and the rest falls outside the picture.
        Emu.press('1', '1', Emu.RIGHT_SOFT);
        assertEquals(px(2, 2), at(0, 0));
        assertUnchanged(1, 0, 2, 1);
        assertUnchanged(0, 1, 1, 2);
    }

    @Test
    public void cutClearAndFillTheSelection() throws Exception {
        picture();
        area(2, 2, 2, 3);
        grid(CUT);
        // Cut fills the clipboard as copy does: clipboard 1,2 is cell 3,4.
        assertEquals(px(3, 4), EditorCanvas.clipboardPixels[1][2] & 255);
        area(6, 0, 2, 2);
        grid(FILL);
        area(10, 0, 1, 3);
        grid(CLEAR);
        // Cut and clear leave 255, fill leaves 0; column 4 and columns 8 to 9 between the areas
        // keep their values.
        for (int y = 0; y < 3; y++) {
            assertEquals(255, at(2, 2 + y));
            assertEquals(255, at(3, 2 + y));
            assertEquals(255, at(10, y));
        }
        assertEquals(0, at(6, 0));
        assertEquals(0, at(7, 1));
        assertUnchanged(4, 2, 1, 3);
        assertUnchanged(8, 0, 2, 3);
    }

    @Test
    public void duplicateKeepsTheOriginalAndShiftMovesIt() throws Exception {
        picture();
        area(0, 0, 2, 2);
        grid(DUPLICATE);
        // The copy goes two cells right, to 2,0, and the original stays.
        Emu.press('6', '6', Emu.RIGHT_SOFT);
        assertUnchanged(0, 0, 2, 2);
        assertEquals(px(0, 0), at(2, 0));
        assertEquals(px(1, 1), at(3, 1));
        // A fresh picture for the shift check.
        picture();
        area(4, 4, 2, 2);
        grid(SHIFT);
        // Shift moves the piece down one and leaves 255 in row 4, which the moved piece no longer
        // covers.
        Emu.press('8', Emu.RIGHT_SOFT);
        assertEquals(255, at(4, 4));
        assertEquals(255, at(5, 4));
        assertEquals(px(4, 4), at(4, 5));
        assertEquals(px(5, 5), at(5, 6));
    }

    @Test
    public void specialPasteStampsAtThePastePositionAndSkipsTheTransparentColour() throws Exception {
        picture();
        area(0, 0, 3, 3);
        grid(COPY);
        grid(SUPER_PASTE);
        assertTrue(Emu.current() instanceof PasteScreen);
        // Ten presses of 9 move the piece from 0,0 down and right to 10,10.
        Emu.press('9', '9', '9', '9', '9', '9', '9', '9', '9', '9', Emu.RIGHT_SOFT);
        // no standard palette: straight to the transparent colour; 5 picks cell 1,1
        assertTrue(Emu.current() instanceof ColorPicker);
        Emu.press(Emu.RIGHT, Emu.DOWN, '5', Emu.RIGHT_SOFT);
        for (int x = 0; x < 3; x++) {
            for (int y = 0; y < 3; y++) {
                // Only the piece's cell 1,1, the picked one, is skipped, so the picture's own
                // value stays there.
                assertEquals(x + "," + y, x == 1 && y == 1 ? px(11, 11) : px(x, y), at(10 + x, 10 + y));
            }
        }
        assertUnchanged(0, 0, 3, 3);
    }

    @Test
    public void specialPasteBlendsWithTheUniPalette() throws Exception {
        picture();
        Emu.send("Uni-Палитра");
        // The picture is switched to the Uni palette, whose indices are red, green and blue packed
        // 3-3-2.
        assertTrue(EditorCanvas.isStandardPalette());
        for (int x = 0; x < 32; x++) {
            for (int y = 0; y < 32; y++) {
                EditorCanvas.pixels[x][y] = (byte) 255;
            }
        }
        EditorCanvas.pixels[0][0] = 0;
        EditorCanvas.pixels[1][0] = (byte) 224;
        area(0, 0, 2, 1);
        grid(COPY);
        grid(SUPER_PASTE);
        // Two presses of 8 move the piece down to row 2, over white cells.
        Emu.press('8', '8', Emu.RIGHT_SOFT);
        assertTrue(Emu.current() instanceof ParamSliderCanvas);
        // 50 % of the white below is kept; no transparent colour picked
        Emu.press('5', Emu.RIGHT_SOFT, Emu.RIGHT_SOFT);
        // A 3-3-2 index is red * 32 + green * 4 + blue: 109 = 3 * 32 + 3 * 4 + 1 and 237 = 7 * 32
        // + 3 * 4 + 1.
        assertEquals(109, at(0, 2)); // 127,127,127 in 3-3-2
        assertEquals(237, at(1, 2)); // 254,127,127
        assertEquals(255, at(2, 2));
        // The source cell keeps 0; the paste writes only at the new place.
        assertEquals(0, at(0, 0));
    }

    @Test
    public void tileRepeatsTheClipboardOverTheSelection() throws Exception {
        picture();
        area(0, 0, 2, 2);
        grid(COPY);
        area(10, 10, 5, 3);
        grid(TILE);
        // Tile first asks how to tile; the first choice covers the whole area.
        assertTrue(Emu.current() instanceof OptionsCanvas);
        Emu.press(Emu.RIGHT_SOFT);
        for (int x = 0; x < 5; x++) {
            for (int y = 0; y < 3; y++) {
                // Offsets in the area wrap by the 2x2 clipboard size, so 14,12 gets px(0,0).
                assertEquals(px(x % 2, y % 2), at(10 + x, 10 + y));
            }
        }
        assertUnchanged(15, 10, 1, 3);
    }

    @Test
    public void tileOverOneColourReplacesOnlyThatColour() throws Exception {
        picture();
        area(0, 0, 2, 2);
        grid(COPY);
        // Two cells in the area are set to 7; the area's other cells hold 180 to 205, so none of
        // them matches.
        EditorCanvas.pixels[21][20] = 7;
        EditorCanvas.pixels[23][21] = 7;
        area(20, 20, 4, 2);
        grid(TILE);
        // the second choice, then pick colour 7 at 0,7
        Emu.press(Emu.DOWN, Emu.RIGHT_SOFT);
        assertTrue(Emu.current() instanceof PixelCanvas);
        Emu.press(Emu.DOWN, Emu.DOWN, Emu.DOWN, Emu.DOWN, Emu.DOWN, Emu.DOWN, Emu.DOWN, '5', Emu.RIGHT_SOFT);
        // A matching cell takes the tile value for its offset in the area: 21,20 is offset 1,0,
        // and 23,21 is offset 3,1, which wraps to 1,1.
        assertEquals(px(1, 0), at(21, 20));
        assertEquals(px(1, 1), at(23, 21));
        assertUnchanged(20, 20, 1, 2);
        assertUnchanged(22, 20, 1, 2);
        // Picking the colour at 0,7 reads the picture without changing it.
        assertEquals(7, at(0, 7));
    }

    @Test
    public void mirrorFlipsTheSelectionLeftRightThenUpDown() throws Exception {
        picture();
        area(1, 1, 3, 2);
        grid(MIRROR);
        // The first choice flips left-right: column 1 takes column 3, and the middle column 2
        // stays.
        Emu.press(Emu.RIGHT_SOFT);
        assertEquals(px(3, 1), at(1, 1));
        assertEquals(px(2, 1), at(2, 1));
        assertEquals(px(1, 2), at(3, 2));
        grid(MIRROR);
        // The second choice flips up-down; after both flips, cell x,y holds px(4 - x, 3 - y) in
        // the area.
        Emu.press(Emu.DOWN, Emu.RIGHT_SOFT);
        for (int x = 1; x < 4; x++) {
            for (int y = 1; y < 3; y++) {
                assertEquals(px(4 - x, 3 - y), at(x, y));
            }
        }
        assertUnchanged(0, 0, 5, 1);
    }

    @Test
    public void rotateTurnsASquareSelectionClockwiseAndBack() throws Exception {
        picture();
        area(2, 2, 3, 3);
        grid(ROTATE);
        Emu.press(Emu.RIGHT_SOFT);
        // Clockwise: area cell i,j takes the old cell j, 2 - i, so the old top-left 2,2 ends at
        // the top-right, 4,2.
        for (int i = 0; i < 3; i++) {
            for (int j = 0; j < 3; j++) {
                assertEquals(px(2 + j, 4 - i), at(2 + i, 2 + j));
            }
        }
        grid(ROTATE);
        // The second choice turns the area back, so the whole 8x8 corner matches the start.
        Emu.press(Emu.DOWN, Emu.RIGHT_SOFT);
        assertUnchanged(0, 0, 8, 8);
    }

    @Test
    public void invertTheWholePaletteThenTheSelectionInTheUniPalette() throws Exception {
        picture();
        // 768 bytes, three for each of 256 indices.
        byte[] before = (byte[]) EditorCanvas.palette.clone();
        grid(PAL_INVERT);
        for (int i = 0; i < 768; i++) {
            assertEquals(255 - (before[i] & 255), EditorCanvas.palette[i] & 255);
        }
        // Palette inversion changes colours only; the cell indices stay.
        assertUnchanged(0, 0, 32, 32);
        Emu.send("Uni-Палитра");
        pattern();
        area(1, 1, 2, 2);
        grid(INVERT);
        // 255 - index flips every bit, so in the Uni palette each 3-3-2 channel is inverted.
        assertEquals(255 - px(1, 1), at(1, 1));
        assertEquals(255 - px(2, 2), at(2, 2));
        assertUnchanged(0, 0, 3, 1);
        assertUnchanged(3, 1, 1, 2);
    }

    @Test
    public void refusalsShowTheirDialogAndLeaveThePicture() throws Exception {
        picture();
        // Without a clipboard, paste and special paste refuse with string 109 and tile with string
        // 115.
        EditorCanvas.hasClipboard = false;
        grid(PASTE);
        assertDialog(109);
        grid(SUPER_PASTE);
        assertDialog(109);
        grid(TILE);
        assertDialog(115);
        // The selection is 3x2, not square, and rotate refuses with string 76; invert refuses with
        // string 82 on this picture.
        area(0, 0, 3, 2);
        grid(ROTATE);
        assertDialog(76);
        grid(INVERT);
        assertDialog(82);
        assertUnchanged(0, 0, 32, 32);
    }
}
