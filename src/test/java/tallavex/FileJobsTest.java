/*
 * Drives the picture editor through the emulator's keys, commands and text boxes to open, import,
 * save and export pictures and to use the file browser, then checks the editor's pixel map, its
 * message dialogs and the files written under the emulated file system root. Pictures go in and
 * come out through ImageIO, drawn by the mono, indexed and rgb generators so that every check can
 * recompute the expected pixel from its coordinates. The editor, its dialog and browser keep
 * static state between tests, which the Before method resets. Most jobs follow one call order:
 * send the menu command, fill the path box, then choose OK.
 */
package tallavex;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.awt.image.BufferedImage;
import java.awt.image.IndexColorModel;
import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import javax.imageio.ImageIO;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextBox;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

/** Open, import, save and export pictures, and the file browser. */
@RunWith(Emu.Runner.class)
public class FileJobsTest {

    /**
     * Folder under the emulated root where every test picture is written and read; the editor's
     * path boxes take it with the file name appended.
     */
    static final String DIR = "0:/Pictures/";
    /**
     * Six colours used by rgb for every picture and by indexed for small palettes; indexed only
     * works with up to six entries here unless n is 256.
     */
    static final int[] COLORS = {0xFF0000, 0x00FF00, 0x0000FF, 0xFFFF00, 0x000000, 0xFFFFFF};

    /**
     * The editor's fields are static, so each test first closes any dialog left open, turns the
     * fixed palette back on, clears the browser's pending path and makes sure the Pictures folder
     * exists.
     */
    @Before
    public void editor() throws Exception {
        Emu.openEditor(Emu.LEFT_SOFT);
        if (EditorCanvas.dialogOpen) {
            Emu.press(Emu.RIGHT_SOFT);
        }
        EditorCanvas.useFixedPalette = true;
        FileBrowser.pendingPath = "";
        new File(Emu.fsRoot, DIR).mkdirs();
    }

    @Test
    public void openBmpOfEachDepthByTheMenus() throws Exception {
        // editMode starts at 0, so the switch to 1 after opening the two-colour BMP shows that
        // opening sets the mode from the file's depth.
        EditorCanvas.editMode = 0;
        put("m.bmp", mono(20, 10), "bmp");
        open("m.bmp");
        assertEquals(1, EditorCanvas.editMode);
        assertMono(20, 10);

        put("c.bmp", indexed(10, 7, 256), "bmp");
        open("c.bmp");
        assertEquals(0, EditorCanvas.editMode);
        assertIndexed(10, 7, 256);

        put("t.bmp", rgb(13, 9), "bmp");
        open("t.bmp");
        assertColors(13, 9);
    }

    @Test
    public void open24BitBmpWithAnAdaptivePalette() throws Exception {
        put("a.bmp", rgb(13, 9), "bmp");
        EditorCanvas.useFixedPalette = false;
        // With the fixed palette off, the colour palette is built from the 24-bit picture; the
        // picture has six colours, and the next check expects palette entry 6 to hold 0.
        run("\u041e\u0442\u043a\u0440\u044b\u0442\u044c BM", "a.bmp");
        assertColors(13, 9);
        assertEquals(0, EditorCanvas.paletteColor(6));
    }

    @Test
    public void openAndImportRefuseWhatTheyCannotRead() throws Exception {
        // None of these names exists yet, so the first open fails; each failure must raise its own
        // dialog and leave the editor usable for the next step.
        run("\u041e\u0442\u043a\u0440\u044b\u0442\u044c BM", "none.bmp");
        assertDialog(362);
        Files.write(file("text.bmp").toPath(), "no picture here, only some text in a file....".getBytes());
        run("\u041e\u0442\u043a\u0440\u044b\u0442\u044c BM", "text.bmp");
        assertDialog(388);
        put("w.bmp", mono(200, 8), "bmp");
        run("\u041e\u0442\u043a\u0440\u044b\u0442\u044c BM", "w.bmp");
        assertDialog(370);
        // The WBMP and GIF imports also set MessageBox.versionText to their own string-table entry
        // before showing the shared dialog.
        run("\u0418\u043c\u043f\u043e\u0440\u0442 WBMP", "w.bmp");
        assertSame(UiStrings.getString(405), MessageBox.versionText);
        assertDialog(388);
        run("\u0418\u043c\u043f\u043e\u0440\u0442 GIF", "text.bmp");
        assertSame(UiStrings.getString(422), MessageBox.versionText);
        assertDialog(388);
    }

    @Test
    public void importWbmp() throws Exception {
        EditorCanvas.editMode = 0;
        put("w.wbmp", mono(12, 5), "wbmp");
        run("\u0418\u043c\u043f\u043e\u0440\u0442 WBMP", "w.wbmp");
        assertEquals(1, EditorCanvas.editMode);
        assertMono(12, 5);
    }

    @Test
    public void import16x64AsA32x32Picture() throws Exception {
        put("c.bmp", indexed(10, 7, 256), "bmp");
        run("\u041e\u0442\u043a\u0440\u044b\u0442\u044c BM", "c.bmp");
        EditorCanvas.editMode = 2;
        // Pass 0 imports the pattern as drawn, and pass 1 inverts every strip pixel, so each
        // position is checked once as white and once as black.
        for (int pass = 0; pass < 2; pass++) {
            BufferedImage strip = mono(16, 64);
            if (pass == 1) {
                for (int x = 0; x < 16; x++) {
                    for (int y = 0; y < 64; y++) {
                        strip.setRGB(x, y, ~strip.getRGB(x, y));
                    }
                }
            }
            put("s.bmp", strip, "bmp");
            run("\u0418\u043c\u043f\u043e\u0440\u0442 16\u044564", "s.bmp");
            assertEquals(32, EditorCanvas.mapWidth);
            assertEquals(32, EditorCanvas.mapHeight);
            for (int x = 0; x < 32; x++) {
                for (int y = 0; y < 32; y++) {
                    // The strip's upper 16x32 half becomes the picture's left half and its lower
                    // half the right half; for example picture (20, 3) comes from strip (4, 35),
                    // since 20 / 16 = 1 adds 32 rows.
                    int want = strip.getRGB(x % 16, y + 32 * (x / 16)) & 0xFFFFFF;
                    assertEquals(x + "," + y, want, EditorCanvas.paletteColor(EditorCanvas.pixels[x][y]));
                }
            }
        }
        // A 20x10 picture is not 16x64, so the import is refused with a dialog.
        put("m.bmp", mono(20, 10), "bmp");
        run("\u0418\u043c\u043f\u043e\u0440\u0442 16\u044564", "m.bmp");
        assertDialog(406);
    }

    /** ImageIO writes interlaced GIFs; the editor's own GIF export (below) is not interlaced. */
    @Test
    public void importGif87aAnd89a() throws Exception {
        EditorCanvas.editMode = 1;
        put("g.gif", indexed(20, 12, 6), "gif");
        run("\u0418\u043c\u043f\u043e\u0440\u0442 GIF", "g.gif");
        assertEquals(0, EditorCanvas.editMode);
        assertIndexed(20, 12, 6);
        put("g.gif", indexed(9, 11, 6), "gif");
        byte[] gif = Files.readAllBytes(file("g.gif").toPath());
        // Byte 4 of a GIF header is the '9' of "GIF89a"; writing '7' turns the same data into a
        // GIF87a file.
        gif[4] = '7';
        Files.write(file("g87.gif").toPath(), gif);
        run("\u0418\u043c\u043f\u043e\u0440\u0442 GIF", "g87.gif");
        assertIndexed(9, 11, 6);
        // cut off before its trailer, the GIF ends at the end of the file
        put("g.gif", indexed(7, 5, 6), "gif");
        gif = Files.readAllBytes(file("g.gif").toPath());
        // Dropping the last byte removes the GIF's trailer byte, so the import has to stop at end
        // of file rather than on the trailer.
        Files.write(file("cut.gif").toPath(), Arrays.copyOf(gif, gif.length - 1));
        run("\u0418\u043c\u043f\u043e\u0440\u0442 GIF", "cut.gif");
        assertIndexed(7, 5, 6);
    }

    @Test
    public void importAnyFormatThePhoneDecodes() throws Exception {
        EditorCanvas.editMode = 1;
        put("p.png", rgb(8, 6), "png");
        // A PNG goes through the phone's own image decoding and comes back as a colour picture,
        // switching editMode from 1 to 0.
        run("\u0418\u043c\u043f\u043e\u0440\u0442 \u0445\u0437", "p.png");
        assertEquals(0, EditorCanvas.editMode);
        assertColors(8, 6);
    }

    @Test
    public void saveColourBmpAndBlackAndWhiteBmx() throws Exception {
        put("c.bmp", indexed(12, 7, 256), "bmp");
        run("\u041e\u0442\u043a\u0440\u044b\u0442\u044c BM", "c.bmp");
        run("\u0421\u043e\u0445\u0440\u0430\u043d\u0438\u0442\u044c BM", "c2.bmp");
        BufferedImage saved = ImageIO.read(file("c2.bmp"));
        // The 256-colour picture must be saved with 8 bits per pixel, and the two-colour one below
        // with 1 bit.
        assertEquals(8, saved.getColorModel().getPixelSize());
        assertFileSize("c2.bmp");
        assertSamePicture(indexed(12, 7, 256), saved);
        run("\u041e\u0442\u043a\u0440\u044b\u0442\u044c BM", "c2.bmp");
        assertIndexed(12, 7, 256);

        // The picture is still open in colour, and editMode is set to 2 before a two-colour file
        // with a .bmx name is opened; the mode must stay 2 through the open.
        EditorCanvas.editMode = 2;
        put("m.bmx", mono(20, 12), "bmp");
        run("\u041e\u0442\u043a\u0440\u044b\u0442\u044c BM", "m.bmx");
        assertEquals(2, EditorCanvas.editMode);
        run("\u0421\u043e\u0445\u0440\u0430\u043d\u0438\u0442\u044c BM", "m2.bmx");
        saved = ImageIO.read(file("m2.bmx"));
        assertEquals(1, saved.getColorModel().getPixelSize());
        assertFileSize("m2.bmx");
        assertSamePicture(mono(20, 12), saved);
        run("\u041e\u0442\u043a\u0440\u044b\u0442\u044c BM", "m2.bmx");
        assertMono(20, 12);
    }

    @Test
    public void aFailedSaveLeavesLaterSavesWorking() throws Exception {
        put("c.bmp", indexed(12, 7, 256), "bmp");
        run("\u041e\u0442\u043a\u0440\u044b\u0442\u044c BM", "c.bmp");
        // Clearing the writer repeats the state before any save, so the failure below happens on
        // the first write.
        FileIO.writer = null; // as on a fresh start: nothing written yet
        Emu.send("\u0421\u043e\u0445\u0440\u0430\u043d\u0438\u0442\u044c BM");
        ((TextBox) Emu.current()).setString("0:/nodir/x.bmp");
        Emu.choose(UiStrings.getString(15), Command.OK);
        // The folder nodir does not exist, so the save ends in a dialog; the next save must then
        // still write y.bmp without raising one.
        assertDialog(394);
        run("\u0421\u043e\u0445\u0440\u0430\u043d\u0438\u0442\u044c BM", "y.bmp");
        assertFalse(EditorCanvas.dialogOpen);
        assertSamePicture(indexed(12, 7, 256), ImageIO.read(file("y.bmp")));
    }

    @Test
    public void exportBmp24() throws Exception {
        put("c.bmp", indexed(10, 7, 256), "bmp");
        run("\u041e\u0442\u043a\u0440\u044b\u0442\u044c BM", "c.bmp");
        run("\u042d\u043a\u0441\u043f\u043e\u0440\u0442 BMP24", "e.bmp");
        BufferedImage saved = ImageIO.read(file("e.bmp"));
        // The export writes 24 bits per pixel whatever the picture's palette, and the pixels must
        // still match the source colours.
        assertEquals(24, saved.getColorModel().getPixelSize());
        assertFileSize("e.bmp");
        assertSamePicture(indexed(10, 7, 256), saved);
    }

    @Test
    public void exportWbmpOnlyInBlackAndWhite() throws Exception {
        put("m.bmp", mono(20, 10), "bmp");
        run("\u041e\u0442\u043a\u0440\u044b\u0442\u044c BM", "m.bmp");
        run("\u042d\u043a\u0441\u043f\u043e\u0440\u0442 WBMP", "e.wbmp");
        assertSamePicture(mono(20, 10), ImageIO.read(file("e.wbmp")));
        run("\u0418\u043c\u043f\u043e\u0440\u0442 WBMP", "e.wbmp");
        assertMono(20, 10);

        // In colour mode the WBMP export is refused: the dialog carries its own footer string
        // besides the header that assertDialog checks.
        EditorCanvas.editMode = 0;
        Emu.send("\u042d\u043a\u0441\u043f\u043e\u0440\u0442 WBMP");
        assertSame(UiStrings.getString(163), MessageBox.footerText);
        assertDialog(156);
    }

    @Test
    public void exportGifWithAPickedTransparentColour() throws Exception {
        put("c.bmp", indexed(10, 7, 256), "bmp");
        run("\u041e\u0442\u043a\u0440\u044b\u0442\u044c BM", "c.bmp");
        run("\u042d\u043a\u0441\u043f\u043e\u0440\u0442 GIF", "e.gif");
        assertTrue(Emu.current() instanceof ColorPicker);
        BufferedImage screen = Emu.screen();
        // The colour picker draws the picture centred on the screen; pixel (3, 4) has index 3 * 17
        // + 4 * 5 + 3 = 74, so it must show rgb8(74) = 0xB24EB5.
        int left = (screen.getWidth() - 10) / 2, top = (screen.getHeight() - 7) / 2;
        assertEquals(rgb8(index8(3, 4)), screen.getRGB(left + 3, top + 4) & 0xFFFFFF);
        // The moves and the '5' key pick pixel (2, 1) as the transparent colour, and the right
        // soft key writes the file; the byte checks below expect that pixel's index.
        Emu.press(Emu.RIGHT, Emu.RIGHT, Emu.DOWN, '5', Emu.RIGHT_SOFT);
        byte[] gif = Files.readAllBytes(file("e.gif").toPath());
        // A GIF has a 13-byte header and screen descriptor, and a full global colour table of 256
        // entries takes 768 bytes, so the graphic control extension starts right after them.
        int gce = 13 + 768;
        assertEquals(0x21, gif[gce] & 0xFF);
        // Byte 6 of the graphic control extension is the transparent index, here index8(2, 1) = 34
        // + 5 + 3 = 42.
        assertEquals(index8(2, 1), gif[gce + 6] & 0xFF);
        BufferedImage saved = ImageIO.read(file("e.gif"));
        assertSamePicture(indexed(10, 7, 256), saved);
        // Only pixel (2, 1) gets alpha 0; pixel (3, 1) has another index and stays opaque, while
        // assertSamePicture ignores alpha.
        assertEquals(0, saved.getRGB(2, 1) >>> 24);
        assertEquals(255, saved.getRGB(3, 1) >>> 24);
        run("\u0418\u043c\u043f\u043e\u0440\u0442 GIF", "e.gif");
        assertIndexed(10, 7, 256);
    }

    @Test
    public void exportIco16x16WithItsMask() throws Exception {
        put("m.bmp", mono(16, 16), "bmp");
        run("\u041e\u0442\u043a\u0440\u044b\u0442\u044c BM", "m.bmp");
        Emu.send("\u042d\u043a\u0441\u043f\u043e\u0440\u0442 ICO");
        // The ICO path box is prefilled with the open picture's path, with its extension swapped
        // for .ico.
        assertEquals(DIR + "m.ico", ((TextBox) Emu.current()).getString());
        ((TextBox) Emu.current()).setString(DIR + "e.ico");
        Emu.choose(UiStrings.getString(15), Command.OK);
        Emu.press('5', Emu.RIGHT_SOFT);
        byte[] ico = Files.readAllBytes(file("e.ico").toPath());
        // 22 bytes of icon directory, then 1384 bytes of image: a 40-byte header, 1024 bytes for
        // 256 palette entries, 256 bytes for one byte per pixel and 64 bytes of mask, 4 per row.
        assertEquals(22 + 1384, ico.length);
        BufferedImage picture = mono(16, 16);
        for (int y = 0; y < 16; y++) {
            for (int x = 0; x < 16; x++) {
                // Rows are stored bottom-up, so file row y holds picture row 15 - y.
                boolean white = (picture.getRGB(x, 15 - y) & 0xFFFFFF) != 0;
                // Mask bits run from the high bit of each byte, 32 bits per 16-pixel row; pixel x
                // = 9 of row 2 is bit 0x40 of byte 2 * 4 + 1.
                boolean masked = (ico[22 + 40 + 1024 + 256 + y * 4 + x / 8] & (0x80 >> x % 8)) != 0;
                assertEquals(x + "," + y, white, masked);
                // Where the mask is set the pixel byte must be 0; for black pixels the AND with 0
                // makes the check always pass.
                assertEquals(0, ico[22 + 40 + 1024 + y * 16 + x] & (white ? 0xFF : 0));
            }
        }

        // A 20x10 picture is refused for ICO export with a dialog.
        put("m.bmp", mono(20, 10), "bmp");
        run("\u041e\u0442\u043a\u0440\u044b\u0442\u044c BM", "m.bmp");
        Emu.send("\u042d\u043a\u0441\u043f\u043e\u0440\u0442 ICO");
        assertDialog(165);
    }

    @Test
    public void export32x32As16x64() throws Exception {
        put("q.bmp", mono(32, 32), "bmp");
        run("\u041e\u0442\u043a\u0440\u044b\u0442\u044c BM", "q.bmp");
        // These key presses start the 16x64 export from the editor and leave its path box current.
        Emu.press(Emu.LEFT, Emu.FIRE);
        ((TextBox) Emu.current()).setString(DIR + "s.bmp");
        Emu.choose(UiStrings.getString(15), Command.OK);
        BufferedImage strip = ImageIO.read(file("s.bmp"));
        BufferedImage square = mono(32, 32);
        for (int x = 0; x < 32; x++) {
            for (int y = 0; y < 32; y++) {
                // The inverse of the 16x64 import: picture column x >= 16 lands in the strip's
                // lower half, for example (20, 3) at (4, 35).
                assertEquals(square.getRGB(x, y), strip.getRGB(x % 16, y + 32 * (x / 16)));
            }
        }
        run("\u0418\u043c\u043f\u043e\u0440\u0442 16\u044564", "s.bmp");
        assertMono(32, 32);
    }

    @Test
    public void browserPicksDrivesFoldersAndFilesForThePathBox() throws Exception {
        put("m.bmp", mono(16, 16), "bmp");
        run("\u041e\u0442\u043a\u0440\u044b\u0442\u044c BM", "m.bmp");
        Emu.send("\u042d\u043a\u0441\u043f\u043e\u0440\u0442 ICO");
        // The HELP command on the path box opens the browser; the ITEM command with entry 352
        // lists the drives, the first being "0:/".
        Emu.choose(UiStrings.getString(196), Command.HELP);
        Emu.choose(UiStrings.getString(352), Command.ITEM);
        assertEquals("0:/", FileBrowser.fileMenu.labels[0]);
        pick("0:/");
        pick("Pictures");
        assertEquals("0:/Pictures/", FileBrowser.currentPath);
        pick("m.bmp");
        // Picking a file returns to the path box the browser was opened from, with the file's full
        // path filled in.
        assertTrue(Emu.current() instanceof ExportIcoBox);
        assertEquals(DIR + "m.bmp", ((TextBox) Emu.current()).getString());

        Emu.choose(UiStrings.getString(196), Command.HELP);
        // Entry 348 puts the browser's current folder into the path box instead of a file.
        Emu.choose(UiStrings.getString(348), Command.ITEM);
        assertEquals(DIR, ((TextBox) Emu.current()).getString());
        Emu.choose(UiStrings.getString(196), Command.HELP);
        // LEFT moves up one folder level, here from the Pictures folder to the drive "0:".
        Emu.press(Emu.LEFT);
        assertEquals("0:", FileBrowser.currentPath);
        // Cancelling the browser returns to the box but leaves its string empty; BACK then closes
        // the box.
        Emu.choose(UiStrings.getString(347), Command.CANCEL);
        assertTrue(Emu.current() instanceof ExportIcoBox);
        assertEquals("", ((TextBox) Emu.current()).getString());
        Emu.choose(UiStrings.getString(14), Command.BACK);
    }

    @Test
    public void browserMakesRenamesAndDeletesAFolder() throws Exception {
        Emu.send("\u041e\u0442\u043a\u0440\u044b\u0442\u044c BM");
        Emu.choose(UiStrings.getString(196), Command.HELP);
        FileBrowser browser = (FileBrowser) Emu.current();
        Emu.choose(UiStrings.getString(352), Command.ITEM);
        pick("0:/");
        pick("Pictures");
        // Entry 349 asks for a folder name and entry 359 creates it; the browser must come back as
        // the same object.
        Emu.choose(UiStrings.getString(349), Command.ITEM);
        ((TextBox) Emu.current()).setString("new");
        Emu.choose(UiStrings.getString(359), Command.OK);
        assertTrue(file("new").isDirectory());
        assertSame(browser, Emu.current());

        select("new");
        // Entry 351 renames the selected folder: its box is prefilled with the old name, and entry
        // 357 confirms.
        Emu.choose(UiStrings.getString(351), Command.ITEM);
        assertEquals("new", ((TextBox) Emu.current()).getString());
        ((TextBox) Emu.current()).setString("old");
        Emu.choose(UiStrings.getString(357), Command.OK);
        assertFalse(file("new").exists());
        assertTrue(file("old").isDirectory());

        select("old");
        Emu.choose(UiStrings.getString(350), Command.ITEM);
        // The first delete is cancelled with entry 355 and must keep the folder; the second is
        // confirmed with entry 356 after its question form names the folder.
        Emu.choose(UiStrings.getString(355), Command.CANCEL);
        assertTrue(file("old").isDirectory());
        select("old");
        Emu.choose(UiStrings.getString(350), Command.ITEM);
        assertEquals("Delete old?", ((StringItem) ((Form) Emu.current()).get(0)).getText());
        Emu.choose(UiStrings.getString(356), Command.OK);
        assertFalse(file("old").exists());
        assertSame(browser, Emu.current());
        Emu.choose(UiStrings.getString(347), Command.CANCEL);
        Emu.choose(UiStrings.getString(14), Command.BACK);
    }

    // --- helpers ---

    private static File file(String name) {
        // Every name lives in the Pictures folder under the emulated root.
        return new File(Emu.fsRoot, DIR + name);
    }

    private static void put(String name, BufferedImage image, String format) throws Exception {
        // ImageIO.write returns false when it has no writer for the format, so a missing writer
        // fails the test here rather than later.
        assertTrue(ImageIO.write(image, format, file(name)));
    }

    /** Sends the job's command as its menu does, types the path into its box and presses OK. */
    private static void run(String command, String name) throws Exception {
        // The command is sent straight to the editor, as its menu entry would send it, so the box
        // it opens is current.
        Emu.send(command);
        ((TextBox) Emu.current()).setString(DIR + name);
        Emu.choose(UiStrings.getString(15), Command.OK);
    }

    /** Options > Open... > BMP, then the path box. */
    private static void open(String name) throws Exception {
        // The same job reached through the menu keys instead of a sent command, so both ways are
        // covered.
        Emu.press('0', Emu.DOWN, Emu.DOWN, Emu.FIRE, Emu.FIRE);
        ((TextBox) Emu.current()).setString(DIR + name);
        Emu.choose(UiStrings.getString(15), Command.OK);
    }

    /** Moves the browser's cursor down to the entry. */
    private static void select(String label) throws Exception {
        // Checks the label before each press and stops after as many presses as there are entries,
        // so a missing label ends the loop and fails the assertion below.
        for (int i = 0; i < FileBrowser.fileMenu.labels.length
                && !label.equals(FileBrowser.fileMenu.labels[WidgetPainter.getImageListSelectedIndex(FileBrowser.fileMenu)]); i++) {
            Emu.press(Emu.DOWN);
        }
        assertEquals(label, FileBrowser.fileMenu.labels[WidgetPainter.getImageListSelectedIndex(FileBrowser.fileMenu)]);
    }

    /** Opens the browser's entry with the joystick. */
    private static void pick(String label) throws Exception {
        select(label);
        Emu.press(Emu.FIRE);
    }

    /**
     * Checks that a dialog is open with the given string-table entry as its header, then closes it
     * with the right soft key so the test can go on.
     */
    private static void assertDialog(int line) throws Exception {
        assertTrue(EditorCanvas.dialogOpen);
        assertSame(UiStrings.getString(line), MessageBox.headerText);
        Emu.press(Emu.RIGHT_SOFT);
        assertFalse(EditorCanvas.dialogOpen);
    }

    static boolean white(int x, int y) {
        // The pattern for two-colour pictures: the diagonal, row 0, column 0, and every point
        // where x + 2y is a multiple of 5; for example (1, 2) and (3, 1) are white, (2, 1) is
        // black.
        return x == y || x == 0 || y == 0 || (x + 2 * y) % 5 == 0;
    }

    static BufferedImage mono(int w, int h) {
        // A one-bit binary image holds only black and white, so each pixel is set to exactly 0 or
        // 0xFFFFFF.
        BufferedImage image = new BufferedImage(w, h, BufferedImage.TYPE_BYTE_BINARY);
        for (int x = 0; x < w; x++) {
            for (int y = 0; y < h; y++) {
                image.setRGB(x, y, white(x, y) ? 0xFFFFFF : 0);
            }
        }
        return image;
    }

    static int index8(int x, int y) {
        // The palette index for each pixel of a 256-colour picture; for example (3, 4) gives 74.
        return (x * 17 + y * 5 + 3) % 256;
    }

    static int rgb8(int i) {
        // The palette colour for index i, with each channel spread differently; for example 74
        // gives red 178, green 78, blue 181.
        return (i * 37 % 256) << 16 | (i * 91 % 256) << 8 | (255 - i);
    }

    /** A picture of n colours from a palette of n entries. */
    static BufferedImage indexed(int w, int h, int n) {
        byte[] r = new byte[n], g = new byte[n], b = new byte[n];
        for (int i = 0; i < n; i++) {
            // A 256-entry palette is filled from rgb8; smaller palettes take the first n entries
            // of COLORS.
            int c = n == 256 ? rgb8(i) : COLORS[i];
            r[i] = (byte) (c >> 16);
            g[i] = (byte) (c >> 8);
            b[i] = (byte) c;
        }
        BufferedImage image = new BufferedImage(w, h, BufferedImage.TYPE_BYTE_INDEXED,
                new IndexColorModel(8, n, r, g, b));
        for (int x = 0; x < w; x++) {
            for (int y = 0; y < h; y++) {
                // Small palettes cycle diagonally, so pixel (4, 3) with n = 6 uses index 1.
                image.getRaster().setSample(x, y, 0, n == 256 ? index8(x, y) : (x + y) % n);
            }
        }
        return image;
    }

    static BufferedImage rgb(int w, int h) {
        // A 24-bit picture whose colour changes every two columns and every row; for example (5,
        // 2) takes COLORS[4], black.
        BufferedImage image = new BufferedImage(w, h, BufferedImage.TYPE_3BYTE_BGR);
        for (int x = 0; x < w; x++) {
            for (int y = 0; y < h; y++) {
                image.setRGB(x, y, COLORS[(x / 2 + y) % 6]);
            }
        }
        return image;
    }

    private static void assertMono(int w, int h) {
        assertEquals(w, EditorCanvas.mapWidth);
        assertEquals(h, EditorCanvas.mapHeight);
        for (int x = 0; x < w; x++) {
            for (int y = 0; y < h; y++) {
                // In two-colour pictures the editor stores white as the byte value 255 and black
                // as 0, not as palette colours.
                assertEquals(x + "," + y, white(x, y) ? 255 : 0, EditorCanvas.pixels[x][y] & 0xFF);
            }
        }
    }

    private static void assertColors(int w, int h) {
        assertEquals(w, EditorCanvas.mapWidth);
        assertEquals(h, EditorCanvas.mapHeight);
        for (int x = 0; x < w; x++) {
            for (int y = 0; y < h; y++) {
                // Colour pictures are compared by the RGB of each pixel's palette entry, so a
                // palette in another order still passes.
                assertEquals(x + "," + y, COLORS[(x / 2 + y) % 6], EditorCanvas.paletteColor(EditorCanvas.pixels[x][y]));
            }
        }
    }

    /** The picture is indexed(w, h, n). */
    private static void assertIndexed(int w, int h, int n) {
        assertEquals(w, EditorCanvas.mapWidth);
        assertEquals(h, EditorCanvas.mapHeight);
        for (int x = 0; x < w; x++) {
            for (int y = 0; y < h; y++) {
                // Same formulas as indexed: rgb8 of index8 for 256 colours, otherwise the diagonal
                // cycle through COLORS.
                int expected = n == 256 ? rgb8(index8(x, y)) : COLORS[(x + y) % n];
                assertEquals(x + "," + y, expected, EditorCanvas.paletteColor(EditorCanvas.pixels[x][y]));
            }
        }
    }

    /** The BMP header's file size and data size agree with the file. */
    private static void assertFileSize(String name) throws Exception {
        byte[] bmp = Files.readAllBytes(file(name).toPath());
        // Bytes 10 and 11 hold the offset of the pixel data; only the low 16 bits of each header
        // field are read, which covers the small test files.
        int offset = (bmp[10] & 0xFF) + (bmp[11] & 0xFF) * 256;
        // Bytes 2 and 3 hold the file size, and bytes 34 and 35 the size of the pixel data, which
        // must be everything after the offset.
        assertEquals(bmp.length, (bmp[2] & 0xFF) + (bmp[3] & 0xFF) * 256);
        assertEquals(bmp.length - offset, (bmp[34] & 0xFF) + (bmp[35] & 0xFF) * 256);
    }

    private static void assertSamePicture(BufferedImage expected, BufferedImage actual) {
        assertEquals(expected.getWidth(), actual.getWidth());
        assertEquals(expected.getHeight(), actual.getHeight());
        int[] want = expected.getRGB(0, 0, expected.getWidth(), expected.getHeight(), null, 0, expected.getWidth());
        int[] got = actual.getRGB(0, 0, actual.getWidth(), actual.getHeight(), null, 0, actual.getWidth());
        for (int i = 0; i < want.length; i++) {
            // Alpha is masked off on both sides, so transparency is ignored and only RGB is
            // compared.
            want[i] &= 0xFFFFFF;
            got[i] &= 0xFFFFFF;
        }
        assertArrayEquals(want, got);
    }
}
