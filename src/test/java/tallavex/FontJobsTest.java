/*
 * Drives the editor's font jobs through the emulator: unpacking the bundled fonts into the Fonts
 * folder, loading one through the browser, writing text with the text tool, browsing a font's
 * glyphs and falling back to the phone font. Expected ink is rebuilt independently, either by
 * reading the unpacked font file's glyph records in fontInk or by drawing with the MIDP Graphics
 * API, and then compared pixel by pixel with the editor's map. Each test first calls loadFont,
 * which deletes the font files, unpacks them and loads one, so no font state carries over.
 */
package tallavex;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.nio.file.Files;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.TextBox;

import org.junit.Test;
import org.junit.runner.RunWith;

/** The bundled fonts, loading one, the text tool, browsing a font's glyphs. */
@RunWith(Emu.Runner.class)
public class FontJobsTest {

    /**
     * The bundled fonts; loadFont deletes and unpacks all of them and looks for each by name with
     * a .pcf extension.
     */
    static final String[] FONTS = {"tahoma15b", "tahoma8", "tnr10", "arial14"};

    @Test
    public void unpackedFontLoadsAndTheTextToolWritesWithIt() throws Exception {
        loadFont("arial14");
        assertTrue(BitmapFont.fontLoaded);
        for (int i = 0; i < FONTS.length; i++) {
            // Each unpacked .pcf file must hold exactly the bytes of the bundled resource of the
            // same name.
            assertArrayEquals(FONTS[i], resource(FONTS[i]), Files.readAllBytes(fontFile(FONTS[i]).toPath()));
        }
        // unpacking again writes a font file that is there anew
        Files.write(fontFile("tnr10").toPath(), new byte[10]);
        Emu.send("\u0418\u0437\u0432\u043b\u0435\u0447\u044c FP");
        Emu.press(Emu.RIGHT_SOFT);
        assertFalse(EditorCanvas.dialogOpen);
        assertArrayEquals(resource("tnr10"), Files.readAllBytes(fontFile("tnr10").toPath()));
        newPicture();
        pickTextTool();
        Emu.press('5');
        ((TextBox) Emu.current()).setString("Hi \u041c\u0438\u0440");
        Emu.choose(UiStrings.getString(15), Command.OK);
        // The moves place the text's top left at (2, 3); the right soft key stamps it and returns
        // to the menu screen.
        Emu.press(Emu.RIGHT, Emu.RIGHT, Emu.DOWN, Emu.DOWN, Emu.DOWN, Emu.RIGHT_SOFT);
        assertSame(MIDlet1.menuScreen, Emu.current());
        assertInk(fontInk("arial14", "Hi \u041c\u0438\u0440", 2, 3, 1));
    }

    @Test
    public void loadingAFolderShowsTheErrorAndCancelKeepsTheFont() throws Exception {
        loadFont("tnr10");
        Emu.send("\u041e\u0442\u043a\u0440\u044b\u0442\u044c \u0448\u0440\u0438\u0444\u0442");
        // Cancelling the browser keeps the loaded font and opens no dialog.
        Emu.choose(UiStrings.getString(347), Command.CANCEL);
        assertSame(MIDlet1.menuScreen, Emu.current());
        assertFalse(EditorCanvas.dialogOpen);
        assertTrue(BitmapFont.fontLoaded);
        Emu.send("\u041e\u0442\u043a\u0440\u044b\u0442\u044c \u0448\u0440\u0438\u0444\u0442");
        // Entry 348 picks the Fonts folder itself, which is no font: the error dialog appears and
        // the earlier font is unloaded.
        Emu.choose(UiStrings.getString(348), Command.ITEM);
        assertTrue(EditorCanvas.dialogOpen);
        assertSame(UiStrings.getString(138), MessageBox.headerText);
        assertFalse(BitmapFont.fontLoaded);
        Emu.press(Emu.RIGHT_SOFT);
    }

    @Test
    public void theX2FlagDoublesTheText() throws Exception {
        loadFont("tahoma8");
        newPicture();
        pickTextTool();
        Emu.press('5');
        ((TextBox) Emu.current()).setString("x2");
        Emu.choose(UiStrings.getString(15), Command.OK);
        // The '2' key turns on doubling and one RIGHT moves the text to (1, 0), so each font bit
        // becomes a 2x2 block.
        Emu.press('2', Emu.RIGHT, Emu.RIGHT_SOFT);
        assertInk(fontInk("tahoma8", "x2", 1, 0, 2));
    }

    @Test
    public void browseFontStampsTheChosenGlyph() throws Exception {
        loadFont("tahoma15b");
        newPicture();
        Emu.send("\u041e\u0431\u0437\u043e\u0440 \u0448\u0440\u0438\u0444\u0442\u0430");
        assertTrue(Emu.current() instanceof FontBrowserCanvas);
        // Sixteen LEFT presses from the browser's starting glyph leave code 240, which is the
        // letter Ё in CP866.
        for (int i = 0; i < 16; i++) {
            Emu.press(Emu.LEFT);
        }
        assertEquals(240, FontBrowserCanvas.charCode);
        Emu.press(Emu.RIGHT_SOFT);
        assertTrue(Emu.current() instanceof TextEditorCanvas);
        // DOWN places the glyph at (0, 1); the stamp leaves the text tool's string empty.
        Emu.press(Emu.DOWN, Emu.RIGHT_SOFT);
        assertSame(MIDlet1.menuScreen, Emu.current());
        assertInk(fontInk("tahoma15b", "\u0401", 0, 1, 1));
        assertEquals("", TextEditorCanvas.text);
    }

    @Test
    public void withTheFontUnloadedTextUsesThePhoneFontAndBrowseAsksForAFont() throws Exception {
        loadFont("arial14");
        Emu.send("\u0417\u0430\u043a\u0440\u044b\u0442\u044c \u0448\u0440\u0438\u0444\u0442");
        assertFalse(BitmapFont.fontLoaded);
        Emu.send("\u041e\u0431\u0437\u043e\u0440 \u0448\u0440\u0438\u0444\u0442\u0430");
        // With no font loaded, browsing shows a dialog instead of the glyph browser.
        assertTrue(EditorCanvas.dialogOpen);
        assertSame(UiStrings.getString(64), MessageBox.headerText);
        Emu.press(Emu.RIGHT_SOFT);
        newPicture();
        pickTextTool();
        Emu.press('5');
        ((TextBox) Emu.current()).setString("Ab");
        Emu.choose(UiStrings.getString(15), Command.OK);
        // bold, monospace, medium, centred, bottom; then to (60, 30)
        Emu.press('1', '5', '7', '8', '9');
        for (int i = 0; i < 60; i++) {
            Emu.press(Emu.RIGHT);
        }
        for (int i = 0; i < 30; i++) {
            Emu.press(Emu.DOWN);
        }
        Emu.press(Emu.RIGHT_SOFT);
        // The expected picture is drawn by the phone's own font API with the same choices as the
        // keys above, black on a fresh 120x40 image.
        Image expected = Image.createImage(120, 40);
        Graphics g = expected.getGraphics();
        g.setColor(0);
        g.setFont(Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_BOLD, Font.SIZE_MEDIUM));
        g.drawString("Ab", 60, 30, Graphics.HCENTER | Graphics.BOTTOM);
        boolean[][] ink = new boolean[120][40];
        int[] rgb = new int[120 * 40];
        expected.getRGB(rgb, 0, 120, 0, 0, 120, 40);
        int count = 0;
        for (int i = 0; i < rgb.length; i++) {
            ink[i % 120][i / 120] = (rgb[i] & 0xFFFFFF) == 0;
            count += ink[i % 120][i / 120] ? 1 : 0;
        }
        // At least some ink is required, so an empty drawing cannot pass as a match with an empty
        // picture.
        assertTrue(count > 20);
        assertInk(ink);
    }

    /** Options > Unpack FP (yes), then Options > Load font and the given font in the browser. */
    private static void loadFont(String name) throws Exception {
        Emu.openEditor(Emu.LEFT_SOFT);
        for (int i = 0; i < FONTS.length; i++) {
            // Deleting the font files first makes the unpack below write every file anew.
            fontFile(FONTS[i]).delete();
        }
        Emu.send("\u0418\u0437\u0432\u043b\u0435\u0447\u044c FP");
        // The right soft key answers the unpack question with yes.
        Emu.press(Emu.RIGHT_SOFT);
        Emu.send("\u041e\u0442\u043a\u0440\u044b\u0442\u044c \u0448\u0440\u0438\u0444\u0442");
        assertTrue(Emu.current() instanceof FileBrowser);
        assertTrue(FileBrowser.currentPath.endsWith("/Pictures/Fonts/"));
        // The browser opens in the Fonts folder; at most four DOWN presses reach the wanted .pcf
        // entry, one per bundled font.
        for (int i = 0; i < 4 && !(name + ".pcf").equals(
                FileBrowser.fileMenu.labels[WidgetPainter.getImageListSelectedIndex(FileBrowser.fileMenu)]); i++) {
            Emu.press(Emu.DOWN);
        }
        Emu.press(Emu.FIRE);
        assertSame(MIDlet1.menuScreen, Emu.current());
        // Loading ends on the menu screen with a dialog whose header is entry 144, closed here.
        assertSame(UiStrings.getString(144), MessageBox.headerText);
        Emu.press(Emu.RIGHT_SOFT);
        assertFalse(EditorCanvas.dialogOpen);
    }

    /** Options > New BMP/BMX: 120x40, colour; black on white. */
    private static void newPicture() throws Exception {
        Emu.newPicture(120, 40, 0);
        assertEquals(120, EditorCanvas.mapWidth);
        assertEquals(40, EditorCanvas.mapHeight);
    }

    /** The Tools grid (right soft key) from Pen: Text is the last tile. */
    private static void pickTextTool() throws Exception {
        // From the Pen tool, left, down, down in the tool grid reaches the Text tile, which sets
        // toolMode to 14.
        Emu.press(Emu.RIGHT_SOFT, Emu.LEFT, Emu.DOWN, Emu.DOWN, Emu.RIGHT_SOFT);
        assertEquals(14, EditorCanvas.toolMode);
    }

    /** Every pixel of the picture is ink (foreground) exactly where expected, else background. */
    private static void assertInk(boolean[][] ink) {
        for (int y = 0; y < EditorCanvas.mapHeight; y++) {
            for (int x = 0; x < EditorCanvas.mapWidth; x++) {
                // Ink must be the foreground index and every other pixel the background index, so
                // stray pixels anywhere in the picture fail.
                assertEquals(x + "," + y, ink[x][y] ? EditorCanvas.foregroundIndex : EditorCanvas.backgroundIndex,
                        EditorCanvas.pixels[x][y]);
            }
        }
    }

    /**
     * Where the font file's glyphs put ink for the text at (x, y), read from the file as the
     * format says: u16 height; records of code, 0, u16 advance, u16 words per row, rows of u16
     * words, bit 0 leftmost. Cyrillic letters sit at their CP866 codes.
     */
    private static boolean[][] fontInk(String name, String text, int x, int y, int scale) throws Exception {
        byte[] f = Files.readAllBytes(fontFile(name).toPath());
        int height = u16(f, 0);
        int[] record = new int[256];
        // Records start at byte 2 after the height and each spans 6 + 2 * words * height bytes;
        // the table keeps each record's start by its code byte, so 0 means no record.
        for (int pos = 2; pos < f.length - 2; pos += 6 + 2 * u16(f, pos + 4) * height) {
            record[f[pos] & 0xFF] = pos;
        }
        // The font's codes are CP866 bytes, so the text is encoded the same way before the lookup.
        byte[] codes = text.getBytes(Charset.forName("IBM866"));
        boolean[][] ink = new boolean[EditorCanvas.mapWidth][EditorCanvas.mapHeight];
        int count = 0;
        for (int c = 0; c < codes.length; c++) {
            int pos = record[codes[c] & 0xFF];
            // A character without a record fails here instead of drawing nothing.
            assertTrue(text.charAt(c) + " in " + name, pos != 0);
            int words = u16(f, pos + 4);
            for (int row = 0; row < height; row++) {
                for (int bit = 0; bit < 16 * words; bit++) {
                    // Bit b of a row lives in word b / 16 at bit b % 16, bit 0 leftmost.
                    if ((u16(f, pos + 6 + 2 * (row * words + bit / 16)) >> (bit % 16) & 1) != 0) {
                        for (int d = 0; d < scale * scale; d++) {
                            // Each set bit fills a scale x scale block; with scale 2, bit 3 of row
                            // 1 at (1, 0) covers x 7 to 8 and y 2 to 3.
                            int px = x + bit * scale + d % scale;
                            int py = y + row * scale + d / scale;
                            // Ink past the picture's right or bottom edge is dropped, as on the
                            // picture itself.
                            if (px < ink.length && py < ink[0].length) {
                                count += ink[px][py] ? 0 : 1;
                                ink[px][py] = true;
                            }
                        }
                    }
                }
            }
            // The pen moves right by the glyph's advance times scale, not by its bit width.
            x += u16(f, pos + 2) * scale;
        }
        // More than 10 newly inked pixels are required, so a text that draws almost nothing cannot
        // pass.
        assertTrue(count > 10);
        return ink;
    }

    private static int u16(byte[] data, int pos) {
        // Reads a little-endian unsigned 16-bit value, low byte first.
        return (data[pos] & 0xFF) | (data[pos + 1] & 0xFF) << 8;
    }

    private static File fontFile(String name) {
        return new File(Emu.fsRoot, "0:/Pictures/Fonts/" + name + ".pcf");
    }

    private static byte[] resource(String name) throws Exception {
        // The bundled fonts are stored as resources with a .png name; their bytes are compared
        // with the unpacked .pcf files.
        InputStream in = FontJobsTest.class.getResourceAsStream("/tallavex/" + name + ".png");
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        // Copies until read returns no more bytes, so the whole resource ends up in the array.
        for (int n; (n = in.read(buffer)) > 0;) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }
}
