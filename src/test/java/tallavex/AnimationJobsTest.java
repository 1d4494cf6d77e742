/*
 * Drives three editor jobs through the emulator and checks the files they write: joining numbered
 * GIFs into an animation, splitting an animation into numbered GIFs, and converting numbered BMPs
 * to GIFs. Inputs are built byte by byte by gif() or written with ImageIO into a freshly emptied
 * folder under the emulator's file root. openBrowser() starts each job and leaves the file browser
 * on that folder. Results are checked twice: describe() walks the written GIF's blocks to report
 * sizes, loop count, delays, disposal and transparency, and assertFrame() decodes a frame with the
 * JDK reader and compares every pixel. dialog() reads and closes the message the editor shows at
 * the end.
 */
package tallavex;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.awt.image.BufferedImage;
import java.awt.image.IndexColorModel;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Arrays;

import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.stream.ImageInputStream;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

/** Video-GIF, Unpack aniGIF and BMPs->GIFs; the GIFs written are read from their bytes and with the JDK. */
@RunWith(Emu.Runner.class)
public class AnimationJobsTest {

    /**
     * Four-colour palettes as 0xRRGGBB; four entries match the colour-table size field 1 that
     * gif() writes.
     */
    static final int[] WARM = {0xFF0000, 0xFFFF00, 0xFFFFFF, 0x000000};
    static final int[] COLD = {0x0000FF, 0x00FF00, 0x00FFFF, 0x808080};
    /**
     * Colour indices for the 24 pixels of a 6x4 frame in row order, so pixel i sits at x = i % 6,
     * y = i / 6.
     */
    static final byte[] A = {0, 1, 2, 3, 0, 1, 2, 3, 3, 3, 3, 3, 2, 1, 0, 0, 1, 2, 0, 1, 2, 3, 0, 1};
    static final byte[] B = {3, 2, 1, 0, 3, 3, 0, 0, 1, 1, 2, 2, 3, 0, 3, 0, 1, 2, 1, 2, 0, 0, 0, 0};

    @Before
    public void openEditor() throws Exception {
        Emu.openEditor(Emu.LEFT_SOFT);
    }

    @Test
    public void videoGifJoinsTheFramesWithTheirDelaysIntoALoopingAnimGif() throws Exception {
        File dir = folder("v24");
        write(new File(dir, "1.gif"), gif(WARM, null, null, -1, A));
        write(new File(dir, "2.GIF"), gif(COLD, null, null, -1, B));
        // a frame with only a local colour table, as Unpack aniGIF writes them
        write(new File(dir, "3.gif"), gif(null, new int[][] {COLD}, new int[] {7}, 1, A));
        openBrowser("\u0412\u0438\u0434\u0435\u043e-GIF", "0:/v24/");
        Emu.press(Emu.FIRE);
        // The folder holds three numbered GIFs, so the editor lists three frames, each starting at
        // 100 ms.
        assertTrue(Emu.current() instanceof FrameEditorCanvas);
        assertArrayEquals(new String[] {"X 1.gif:100 ms", "X 2.gif:100 ms", "X 3.gif:100 ms"},
                FrameEditorCanvas.frameLabels);

        Emu.press(Emu.RIGHT);
        // 1234 ms ends up as 1230 ms here and 123cs in the file, so the delay is kept in
        // hundredths of a second and the last digit is dropped.
        FrameEditorCanvas.delayBox.setString("1234");
        Emu.choose(UiStrings.getString(262), Command.ITEM);
        Emu.press(Emu.DOWN, Canvas.KEY_NUM5);
        FrameEditorCanvas.delayBox.setString("250");
        Emu.choose(UiStrings.getString(15), Command.OK);
        // an emptied box is no delay
        Emu.press(Emu.DOWN, Canvas.KEY_NUM5);
        FrameEditorCanvas.delayBox.setString("");
        Emu.choose(UiStrings.getString(15), Command.OK);
        Emu.press(Emu.LEFT);
        assertArrayEquals(new String[] {"1.gif:1230 ms", "2.gif:250 ms", "3.gif:0 ms"},
                FrameEditorCanvas.frameLabels);
        // The right soft key writes anim.gif into the same folder.
        Emu.press(Emu.RIGHT_SOFT);

        assertEquals(UiStrings.getString(276), dialog());
        assertTrue(new File(dir, "2.gif").isFile());
        File anim = new File(dir, "anim.gif");
        // The loop 0 block is added to the output, and the third input's transparent index 1
        // survives while its 7cs delay is replaced by the edited 0.
        assertEquals("6x4 loop 0 | 6x4 123cs disposal 0 | 6x4 25cs disposal 0 | 6x4 0cs disposal 0 t=1", describe(anim));
        assertFrame(anim, 0, WARM, A, -1);
        assertFrame(anim, 1, COLD, B, -1);
        // The third frame takes its source's local COLD table, and index 1 stays see-through.
        assertFrame(anim, 2, COLD, A, 1);
    }

    @Test
    public void unpackWritesEachFrameBesideTheAnimation() throws Exception {
        File dir = folder("u25");
        // the first frame's graphic control comes before the NETSCAPE2.0 block, as ImageMagick
        // writes it; the third frame has none
        write(new File(dir, "a.gif"), gif(WARM, new int[][] {null, COLD, null}, new int[] {20, 50, -1}, 0, A, B, B));
        openBrowser("\u0420\u0430\u0437\u0431\u043e\u0440 GIF", "0:/u25/");
        Emu.press(Emu.FIRE);

        // The job returns straight to the editor with no dialog open.
        assertSame(MIDlet1.menuScreen, Emu.current());
        assertFalse(EditorCanvas.dialogOpen);
        // Single-frame outputs carry no loop block; each keeps its own graphic control, and frame
        // 0's transparent index 0 stays set.
        assertEquals("6x4 | 6x4 20cs disposal 0 t=0", describe(new File(dir, "1.gif")));
        assertEquals("6x4 | 6x4 50cs disposal 0", describe(new File(dir, "2.gif")));
        assertEquals("6x4 | 6x4", describe(new File(dir, "3.gif")));
        assertFrame(new File(dir, "1.gif"), 0, WARM, A, 0);
        // Frame 1 had only a local COLD table, while frames 0 and 2 take the global WARM one.
        assertFrame(new File(dir, "2.gif"), 0, COLD, B, -1);
        assertFrame(new File(dir, "3.gif"), 0, WARM, B, -1);

        // cut off before its trailer, the animation ends at the end of the file
        byte[] cut = Files.readAllBytes(new File(dir, "a.gif").toPath());
        dir = folder("u25cut");
        write(new File(dir, "a.gif"), Arrays.copyOf(cut, cut.length - 1));
        openBrowser("\u0420\u0430\u0437\u0431\u043e\u0440 GIF", "0:/u25cut/");
        Emu.press(Emu.FIRE);
        assertSame(MIDlet1.menuScreen, Emu.current());
        assertFrame(new File(dir, "3.gif"), 0, WARM, B, -1);
        // Only three frames come out of the cut file.
        assertFalse(new File(dir, "4.gif").exists());
    }

    @Test
    public void bmpsToGifsConvertsEveryNumberedBmp() throws Exception {
        File dir = folder("b26");
        // One BMP is 8-bit indexed and the others 24-bit RGB whose pixels are WARM[B[i]], so both
        // kinds must come out with WARM colours.
        BufferedImage indexed = new BufferedImage(6, 4, BufferedImage.TYPE_BYTE_INDEXED, palette(WARM));
        BufferedImage rgb = new BufferedImage(6, 4, BufferedImage.TYPE_3BYTE_BGR);
        for (int i = 0; i < A.length; i++) {
            indexed.getRaster().setSample(i % 6, i / 6, 0, A[i]);
            rgb.setRGB(i % 6, i / 6, WARM[B[i]]);
        }
        ImageIO.write(indexed, "bmp", new File(dir, "1.BMP"));
        ImageIO.write(rgb, "bmp", new File(dir, "2.bmp"));
        ImageIO.write(rgb, "bmp", new File(dir, "4.bmp"));
        openBrowser("BMPs->GIFs", "0:/b26/");
        Emu.press(Emu.FIRE);
        assertTrue(Emu.current() instanceof BatchImportCanvas);
        // Only 1 and 2 count: with no 3.bmp, 4.bmp is left out.
        assertEquals(2, BatchImportCanvas.frameCount);
        assertTrue(new File(dir, "1.bmp").isFile());

        Emu.press(Emu.RIGHT_SOFT);
        // Waits up to 100 polls of 50 ms, about 5 s, flushing the emulator each time, until
        // EditorCanvas.command is the same object as the literal "".
        for (int i = 0; i < 100 && EditorCanvas.command != ""; i++) {
            Thread.sleep(50);
            Emu.flush();
        }
        assertEquals(UiStrings.getString(58), dialog());
        assertEquals("6x4 | 6x4", describe(new File(dir, "1.gif")));
        assertFrame(new File(dir, "1.gif"), 0, WARM, A, -1);
        assertFrame(new File(dir, "2.gif"), 0, WARM, B, -1);
        assertFalse(new File(dir, "4.gif").exists());
    }

    @Test
    public void eachJobOpensTheBrowserAgainAndACancelShowsItsDialog() throws Exception {
        String[] jobs = {"\u0412\u0438\u0434\u0435\u043e-GIF", "\u0420\u0430\u0437\u0431\u043e\u0440 GIF", "BMPs->GIFs"};
        // Dialog title numbers for each job, in the order of jobs.
        int[] titles = {241, 201, 241};
        // i / 2 runs each job twice in a row, so the second run shows the browser opens again
        // after a cancel.
        for (int i = 0; i < 6; i++) {
            openBrowser(jobs[i / 2], "0:/");
            Emu.choose(UiStrings.getString(347), Command.CANCEL);
            assertEquals(jobs[i / 2], UiStrings.getString(titles[i / 2]), dialog());
        }
    }

    @Test
    public void foldersWithoutUsableFramesShowTheirDialogs() throws Exception {
        File dir = folder("sizes");
        write(new File(dir, "1.gif"), gif(WARM, null, null, -1, A));
        byte[] wide = gif(WARM, null, null, -1, A);
        // Byte 6 is the low byte of the screen width, so 2.gif claims 7x4 while 1.gif is 6x4.
        wide[6] = 7;
        write(new File(dir, "2.gif"), wide);
        openBrowser("\u0412\u0438\u0434\u0435\u043e-GIF", "0:/sizes/");
        Emu.press(Emu.FIRE);
        assertEquals(UiStrings.getString(264), dialog());

        dir = folder("notgif");
        write(new File(dir, "1.gif"), gif(WARM, null, null, -1, A));
        // Not a GIF; the message's subtitle names this file.
        write(new File(dir, "2.gif"), "BM not a GIF".getBytes("US-ASCII"));
        openBrowser("\u0412\u0438\u0434\u0435\u043e-GIF", "0:/notgif/");
        Emu.press(Emu.FIRE);
        assertEquals("2.gif", MessageBox.subtitleText);
        assertEquals(UiStrings.getString(270), dialog());

        dir = folder("gap");
        // There is no 1.* file here, so both jobs show the same dialog even though 2.gif and 2.bmp
        // exist.
        write(new File(dir, "2.gif"), gif(WARM, null, null, -1, A));
        write(new File(dir, "2.bmp"), new byte[1]);
        openBrowser("\u0412\u0438\u0434\u0435\u043e-GIF", "0:/gap/");
        Emu.press(Emu.FIRE);
        assertEquals(UiStrings.getString(247), dialog());
        openBrowser("BMPs->GIFs", "0:/gap/");
        Emu.press(Emu.FIRE);
        assertEquals(UiStrings.getString(247), dialog());
    }

    /** Sends the job's command as the Options menu does and closes its hint: the browser lists path. */
    private static void openBrowser(String command, String path) throws Exception {
        // Reopens the editor so this helper can be called several times in one test.
        Emu.openEditor(Emu.LEFT_SOFT);
        // Set before the command so the browser opens on this folder.
        FileBrowser.currentPath = path;
        Emu.send(command);
        // The command first shows a hint, which fire closes.
        assertTrue(EditorCanvas.dialogOpen);
        Emu.press(Emu.FIRE);
        assertTrue(String.valueOf(Emu.current()), Emu.current() instanceof FileBrowser);
    }

    /** The title of the dialog shown in the editor, which is then closed with fire. */
    private static String dialog() throws InterruptedException {
        assertSame(MIDlet1.menuScreen, Emu.current());
        assertTrue(EditorCanvas.dialogOpen);
        // Read before fire closes the box.
        String title = MessageBox.headerText;
        Emu.press(Emu.FIRE);
        return title;
    }

    private static File folder(String name) {
        // App paths under 0:/ map to folders below Emu.fsRoot; leftover files are deleted so each
        // run starts empty.
        File dir = new File(Emu.fsRoot, "0:/" + name);
        File[] old = dir.listFiles();
        for (int i = 0; old != null && i < old.length; i++) {
            old[i].delete();
        }
        dir.mkdirs();
        return dir;
    }

    private static void write(File file, byte[] bytes) throws IOException {
        FileOutputStream out = new FileOutputStream(file);
        out.write(bytes);
        out.close();
    }

    private static IndexColorModel palette(int[] rgb) {
        // Only the first four entries are set and the rest stay black; the byte casts keep the low
        // 8 bits, so 0xFFFF00 gives r=0xFF, g=0xFF, b=0.
        byte[] r = new byte[256], g = new byte[256], b = new byte[256];
        for (int i = 0; i < 4; i++) {
            r[i] = (byte) (rgb[i] >> 16);
            g[i] = (byte) (rgb[i] >> 8);
            b[i] = (byte) rgb[i];
        }
        return new IndexColorModel(8, 256, r, g, b);
    }

    /**
     * A 6x4 GIF89a with one frame per entry of px (colour indices 0-3). global: the header's
     * colour table or null; local[i]: frame i's own table or null; delay[i]: the frame's delay
     * in 1/100 s for a graphic control extension, none if negative or delay is null; frame 0's
     * extension makes transparent (if >= 0) transparent. With more than one frame a NETSCAPE2.0
     * loop block follows the first frame's graphic control.
     */
    private static byte[] gif(int[] global, int[][] local, int[] delay, int transparent, byte[]... px) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write("GIF89a".getBytes(), 0, 6);
        // Logical screen: width 6 and height 4 as little-endian u16, then flags 0x81, meaning a
        // global table with size field 1, that is 2 << 1 = 4 entries (12 bytes), then background
        // and aspect 0.
        out.write(new byte[] {6, 0, 4, 0, (byte) (global == null ? 0 : 0x81), 0, 0}, 0, 7);
        table(out, global);
        for (int f = 0; f < px.length; f++) {
            if (delay != null && delay[f] >= 0) {
                int t = f == 0 && transparent >= 0 ? 1 : 0;
                // Graphic control: block size 4, a packed byte holding only the transparency flag
                // (disposal 0), the delay as a single byte so it must be below 256, the
                // transparent index, and a terminator.
                out.write(new byte[] {0x21, (byte) 0xF9, 4, (byte) t, (byte) delay[f], 0, (byte) (t == 1 ? transparent : 0), 0}, 0, 8);
            }
            if (f == 0 && px.length > 1) {
                // Application extension NETSCAPE2.0 with sub-block size 3, id 1 and loop count 0,
                // which means loop forever, then a terminator.
                out.write(new byte[] {0x21, (byte) 0xFF, 11}, 0, 3);
                out.write("NETSCAPE2.0".getBytes(), 0, 11);
                out.write(new byte[] {3, 1, 0, 0, 0}, 0, 5);
            }
            int[] own = local == null ? null : local[f];
            // Image descriptor at 0,0 sized 6x4; 0x81 again marks a 4-entry local table.
            out.write(new byte[] {0x2C, 0, 0, 0, 0, 6, 0, 4, 0, (byte) (own == null ? 0 : 0x81)}, 0, 10);
            table(out, own);
            // LZW with code size 2 and a clear code before every two pixels, so all codes are 3 bits
            out.write(2);
            ByteArrayOutputStream data = new ByteArrayOutputStream();
            int bits = 0, n = 0;
            for (int i = 0; i <= px[f].length; i++) {
                // Clear code 4 goes before each even pixel and end code 5 after the last; after a
                // clear, a pair adds only table entry 6, so the reader never widens past 3 bits.
                int[] codes = i == px[f].length ? new int[] {5} : i % 2 == 0 ? new int[] {4, px[f][i]} : new int[] {px[f][i]};
                for (int k = 0; k < codes.length; k++, n += 3) {
                    // Codes are packed LSB first: for pixels 0,1 the codes 4, 0 and 1 sit at bits
                    // 0, 3 and 6, giving byte 0x44 with one bit pending.
                    bits |= codes[k] << n;
                }
                for (; n >= 8; n -= 8, bits >>= 8) {
                    data.write(bits);
                }
            }
            // Flushes the last partial byte: 24 pixels give 12 × 3 + 1 = 37 codes, 111 bits, so 13
            // full bytes plus this one, 14 in all, which fits the one sub-block whose length is
            // written next.
            data.write(bits);
            out.write(data.size());
            out.write(data.toByteArray(), 0, data.size());
            out.write(0);
        }
        out.write(0x3B);
        return out.toByteArray();
    }

    private static void table(ByteArrayOutputStream out, int[] rgb) {
        // Writes nothing for null; otherwise exactly four RGB triples, matching size field 1, and
        // write(int) keeps the low byte of each shift.
        for (int i = 0; rgb != null && i < 4; i++) {
            out.write(rgb[i] >> 16);
            out.write(rgb[i] >> 8);
            out.write(rgb[i]);
        }
    }

    private static ImageReader reader(File file) throws IOException {
        ImageInputStream in = ImageIO.createImageInputStream(file);
        // Takes the first GIF reader ImageIO offers.
        ImageReader reader = ImageIO.getImageReadersByFormatName("gif").next();
        reader.setInput(in);
        return reader;
    }

    /**
     * "WxH loop N | WxH Dcs disposal M t=I | ...", read from the bytes: the screen size, the
     * NETSCAPE2.0 loop count, then each frame's size and, if a graphic control extension comes
     * before it, its delay, disposal method and transparent index.
     */
    private static String describe(File file) throws IOException {
        byte[] b = Files.readAllBytes(file.toPath());
        StringBuilder s = new StringBuilder(u16(b, 6) + "x" + u16(b, 8));
        String control = "";
        // p starts after the 13-byte header and screen descriptor plus any global table and sits
        // on a block introducer; the loop ends at the 0x3B trailer.
        for (int p = 13 + tableSize(b[10]); b[p] != 0x3B; p++) {
            if (b[p] == 0x2C) {
                s.append(" | " + u16(b, p + 5) + "x" + u16(b, p + 7) + control);
                control = "";
                // Skips the 10-byte descriptor, any local table and the LZW code-size byte,
                // landing on the first sub-block length.
                p += 11 + tableSize(b[p + 9]);
            } else {
                if (b[p + 1] == (byte) 0xF9) {
                    // For label 0xF9, p+3 is the packed byte, with disposal in bits 2-4 and the
                    // transparency flag in bit 0; p+4 is the delay and p+6 the transparent index.
                    // The text is held until the next image descriptor.
                    control = " " + u16(b, p + 4) + "cs disposal " + (b[p + 3] >> 2 & 7)
                            + ((b[p + 3] & 1) != 0 ? " t=" + b[p + 6] : "");
                } else if (new String(b, p + 3, 11, "US-ASCII").equals("NETSCAPE2.0")) {
                    // The loop count follows the 11-byte id, the sub-block size 3 and the id byte
                    // 1, at p+16.
                    s.append(" loop " + u16(b, p + 16));
                }
                // Steps over introducer and label onto the first sub-block length byte: the 4 of a
                // graphic control or the 11 of an application block.
                p += 2;
            }
            // Each length byte b[p] skips b[p] + 1 bytes until the zero terminator; the outer p++
            // then moves past it.
            for (; b[p] != 0; p += (b[p] & 255) + 1) {
                // skips the sub-blocks
            }
        }
        return s.toString();
    }

    private static int u16(byte[] b, int at) {
        // Little-endian, as GIF stores it: bytes 6, 0 give 6.
        return (b[at] & 255) + 256 * (b[at + 1] & 255);
    }

    private static int tableSize(byte flags) {
        // Table size comes from the low three flag bits, so 0x81 gives 3 × (2 << 1) = 12 bytes;
        // there is no table when bit 7 is clear.
        return (flags & 0x80) != 0 ? 3 * (2 << (flags & 7)) : 0;
    }

    /** Frame's pixels are the colours colours[px[i]]; index transparent (if >= 0) is see-through. */
    private static void assertFrame(File file, int frame, int[] colours, byte[] px, int transparent) throws IOException {
        BufferedImage image = reader(file).read(frame);
        for (int i = 0; i < px.length; i++) {
            int argb = image.getRGB(i % 6, i / 6);
            String at = file.getName() + "[" + frame + "] pixel " + i;
            // With transparent -1 no index matches, since px holds 0-3; see-through pixels are
            // checked by alpha 0 only, and all others must be opaque with the exact colour.
            if (px[i] == transparent) {
                assertEquals(at, 0, argb >>> 24);
            } else {
                assertEquals(at, 0xFF000000 | colours[px[i]], argb);
            }
        }
    }
}
