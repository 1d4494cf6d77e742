/*
 * Runs the editor's image effects on the shared pixel grid and shows a progress screen while they
 * work. Each effect first calls loadState, which copies the selection, colours, palette and array
 * references out of EditorCanvas into statics. The effect then changes pixels, often through a
 * scratch copy, and some effects also paint changed cells straight into the drawing buffer image.
 * paint drives the work: when needsRedraw is set it runs the effect chosen by action, follows some
 * effects with redrawArea, writes the canvas size back and returns to the menu. While busy is set,
 * paint draws only a title, an icon, a subtitle and a progress bar. Colour helpers turn palette
 * indices into RGB through a 256-entry, three-byte table, and quantize turns RGB back into an
 * index.
 */
package tallavex;

import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class PaintCanvas
extends Canvas
implements CommandListener {
    /**
     * Selection rectangle, copied from EditorCanvas by loadState. areaX and areaWidth run along
     * the first pixels index, which is also the x given to fillRect; areaY and areaHeight run
     * along the second.
     */
    static int areaX;
    static int areaY;
    static int areaWidth;
    static int areaHeight;
    /**
     * Brightness multipliers for applyEdgeShading, used as value*n/4 or value*4/n. The options
     * toggle picks 8 and 6, or 2 and 3.
     */
    static int shadeHigh;
    static int shadeLow;
    /**
     * Loop cursors shared by every effect. Despite the names, rowIndex walks the first (x) index
     * and colIndex the second (y). Every effect sets them again before each loop, so no value
     * carries over between effects.
     */
    static int rowIndex;
    static int colIndex;
    /**
     * Effect strength copied from EditorCanvas. smearColumns turns it into a shift. blur
     * overwrites it in place with its kernel total, and it stays that way until the next
     * loadState.
     */
    static int strength;
    /**
     * Taken from EditorCanvas.canvasWidth and canvasHeight. They size the scratch arrays of blur
     * and resample, and those methods copy that many rows of that length back into pixels.
     */
    static int gridRows;
    static int gridCols;
    /**
     * Current image size in cells, from EditorCanvas.mapWidth and mapHeight. Neighbour and target
     * bounds are checked against it. resize replaces it, and paint writes it back to the editor.
     */
    static int canvasWidth;
    static int canvasHeight;
    /**
     * The cell the fills start from is (pointerX + offsetX, pointerY + offsetY).
     */
    static int pointerX;
    static int offsetX;
    static int pointerY;
    static int offsetY;
    /**
     * Size of the mask image that floodFill and boundaryFill create.
     */
    static int imageWidth;
    static int imageHeight;
    /**
     * Brush extent. pasteBrush reads brushPixels[i][j] with i below tileCols and j below tileRows,
     * so tileCols bounds the first index and tileRows the second.
     */
    static int tileRows;
    static int tileCols;
    /**
     * Drawing buffer. Effects that paint their own changes write single cells here; the others
     * leave it to redrawArea.
     */
    static Image canvasImage;
    /**
     * Foreground and background palette indices. Most effects act on cells equal to fillColor.
     * edgeColor serves as outline colour, gradient end, replacement colour and fill boundary.
     */
    static byte fillColor;
    static byte edgeColor;
    /**
     * After loadState these name the same array objects as EditorCanvas.pixels and
     * clipboardPixels, so writing here changes the editor's image. Indexed as [x][y].
     */
    static byte[][] pixels;
    /**
     * Work copy, reallocated by each effect that uses one. Results are computed from the unchanged
     * pixels and copied back only at the end.
     */
    static byte[][] scratch;
    static byte[][] brushPixels;
    /**
     * Three bytes per index in red, green, blue order, 768 in all. Values above 127 are stored as
     * negative bytes and read through unsign.
     */
    static byte[] palette;
    /**
     * When true, the next paint runs the effect chosen by action. It starts true.
     */
    static boolean needsRedraw = true;
    /**
     * Effect code from 1 to 12, checked in paint. Any other value runs no effect but still returns
     * to the menu.
     */
    static int action;
    /**
     * While true, paint draws the progress screen.
     */
    static boolean busy = false;
    static String title = "";
    static String subtitle = "";
    /**
     * progress counts up to progressMax within each phase of an effect. Both values go to
     * EditorCanvas.shouldRefresh and to the progress bar.
     */
    static int progress = 0;
    static int progressMax = 0;

    /**
     * Both setup steps are wrapped in their own try blocks, so building the canvas never throws
     * from them.
     */
    public PaintCanvas() {
        try {
            // Full-screen mode is requested only on MIDP 2.0. Any failure is ignored and
            // the canvas keeps its normal mode.
            if (Platform.getPlatformType() == 2) {
                setFullScreenMode(true);
            }
        }
        catch (Exception error) {
             // empty catch block
        }
        // An exception here is printed and dropped, and the canvas is still returned.
        try {
            this.initCommands();
        }
        catch (Exception error) {
            error.printStackTrace();
        }
    }

    private void initCommands()
    throws Exception {
        // Registers this canvas as its own listener; commandAction ignores every command.
        this.setCommandListener(this);
    }

    /**
     * Empty: commands sent to this canvas have no effect.
     */
    @Override
    public void commandAction(Command command, Displayable displayable) {
    }

    // Maps an RGB triple to a 3-3-2 palette index, dithered unless the fixed palette is in use.
    static byte quantize(int red, int green, int blue) {
        // The fixed mapping keeps the top three bits of red and green and the top two of blue. Red
        // 200, green 100, blue 50 gives 6*32 + 3*4 + 0 = 204. unsign first turns a byte such as
        // -56 back into 200, so inputs are expected in -128..255.
        return !EditorCanvas.simpleQuantize ? PaintCanvas.quantizeDithered(red, green, blue) : (byte)(PaintCanvas.unsign(red) / 32 * 32 + PaintCanvas.unsign(green) / 32 * 4 + PaintCanvas.unsign(blue) / 64);
    }

    /**
     * For each channel, picks a lower level (ri and gi on 0..7, bi on 0..3) and a neighbouring
     * level. It then moves to the neighbour at random, with a chance that grows the further the
     * value lies above the lower level. Repeated calls on one colour can return different indices,
     * which spreads an in-between shade over nearby levels.
     */
    static byte quantizeDithered(int red, int green, int blue) {
        int r2 = PaintCanvas.unsign(red);
        int g2 = PaintCanvas.unsign(green);
        int b2 = PaintCanvas.unsign(blue);
        // Lower levels. Red and green steps are about 36 wide (255/7); blue steps are 85 wide. For
        // red 100, ri = 700/255 = 2.
        int ri = r2 * 7 / 255;
        int gi = g2 * 7 / 255;
        int bi = b2 / 85;
        int rn = 0;
        int gn = 0;
        int bn = 0;
        // rn is one level up when the value lies above level ri's value ri*255/7, one down when
        // below, and ri when equal. For red 100, 2*255/7 = 72, so rn = 3.
        if (r2 > ri * 255 / 7) {
            rn = ri + 1;
        }
        if (r2 < ri * 255 / 7) {
            rn = ri - 1;
        }
        if (r2 == ri * 255 / 7) {
            rn = ri;
        }
        // The clamp keeps rn within 0..7, the range of a three-bit field.
        if (rn > 7) {
            rn = 7;
        }
        if (rn < 0) {
            rn = 0;
        }
        // Green repeats the red steps with the same 255/7 levels.
        if (g2 > gi * 255 / 7) {
            gn = gi + 1;
        }
        if (g2 < gi * 255 / 7) {
            gn = gi - 1;
        }
        if (g2 == gi * 255 / 7) {
            gn = gi;
        }
        if (gn > 7) {
            gn = 7;
        }
        if (gn < 0) {
            gn = 0;
        }
        // Blue has four levels 85 apart, and its neighbour is clamped to 0..3 to fit the two-bit
        // field.
        if (b2 > bi * 85) {
            bn = bi + 1;
        }
        if (b2 < bi * 85) {
            bn = bi - 1;
        }
        if (b2 == bi * 85) {
            bn = bi;
        }
        if (bn > 3) {
            bn = 3;
        }
        if (bn < 0) {
            bn = 0;
        }
        // The & does not short-circuit, so every call draws a random number for each channel, even
        // when rn equals ri. For red 100, |random % 36| lies in 0..35 and must be below 100 - 2*36
        // = 28. The switch to level 3 happens for 28 of the 36 remainders.
        if (((ri != rn ? 1 : 0) & (Math.abs(EditorCanvas.random.nextInt() % 36) < r2 - ri * 36 ? 1 : 0)) != 0) {
            ri = rn;
        }
        if (((gi != gn ? 1 : 0) & (Math.abs(EditorCanvas.random.nextInt() % 36) < g2 - gi * 36 ? 1 : 0)) != 0) {
            gi = gn;
        }
        // Blue uses a window of 85. Blue 100 has bi 1 and bn 2, and switches when the remainder is
        // below 100 - 85 = 15.
        if (((bi != bn ? 1 : 0) & (Math.abs(EditorCanvas.random.nextInt() % 85) < b2 - bi * 85 ? 1 : 0)) != 0) {
            bi = bn;
        }
        // Red lands in the top three bits, green in the next three, blue in the low two.
        return (byte)(ri * 32 + gi * 4 + bi);
    }

    /**
     * Effects call this first because they work from these statics rather than from EditorCanvas.
     * Primitive values are copies, so changes made to them, such as blur's strength or resize's
     * offsets, stay in this class unless something writes them back.
     */
    static void loadState() {
        areaX = EditorCanvas.selectionX;
        areaY = EditorCanvas.selectionY;
        areaWidth = EditorCanvas.selectionWidth;
        areaHeight = EditorCanvas.selectionHeight;
        fillColor = EditorCanvas.foregroundIndex;
        edgeColor = EditorCanvas.backgroundIndex;
        strength = EditorCanvas.effectStrength;
        // palette and EditorCanvas.palette are the same array after this; colorOf and pickTint read it
        // directly and see the same data.
        palette = EditorCanvas.palette;
        // Array and image references, not copies: pixels, brushPixels and canvasImage name the
        // same objects as their EditorCanvas fields.
        pixels = EditorCanvas.pixels;
        brushPixels = EditorCanvas.clipboardPixels;
        // gridRows and gridCols take EditorCanvas.canvasWidth and canvasHeight, while canvasWidth
        // and canvasHeight take mapWidth and mapHeight.
        gridRows = EditorCanvas.canvasWidth;
        gridCols = EditorCanvas.canvasHeight;
        canvasWidth = EditorCanvas.mapWidth;
        canvasHeight = EditorCanvas.mapHeight;
        pointerX = EditorCanvas.anchorX;
        offsetX = EditorCanvas.offsetX;
        pointerY = EditorCanvas.anchorY;
        offsetY = EditorCanvas.offsetY;
        imageWidth = EditorCanvas.paddedWidth;
        imageHeight = EditorCanvas.paddedHeight;
        canvasImage = EditorCanvas.drawBuffer;
        tileRows = EditorCanvas.clipboardHeight;
        tileCols = EditorCanvas.clipboardWidth;
    }

    /**
     * Packs 0..255 channels as 0xRRGGBB, the form Graphics.setColor(int) takes. (255, 0, 0) gives
     * 16711680.
     */
    static int packRgb(int red, int green, int blue) {
        return blue + green * 256 + red * 65536;
    }

    // Fills the 256-entry RGB palette: a grey ramp followed by colour ramps, last entry white.
    static void buildPalette() {
        int i2;
        // Needed so palette points at EditorCanvas.palette before it is written.
        PaintCanvas.loadState();
        // Clears all 768 bytes. Indices 208..254 are written by no loop below, so they stay black.
        for (i2 = 0; i2 < 768; ++i2) {
            PaintCanvas.palette[i2] = 0;
        }
        // Indices 0..15 form a grey ramp in steps of 17, from 0 up to 15 + 15*16 = 255.
        for (i2 = 0; i2 < 16; ++i2) {
            byte v = (byte)(i2 + i2 * 16);
            PaintCanvas.palette[i2 * 3] = v;
            PaintCanvas.palette[i2 * 3 + 1] = v;
            PaintCanvas.palette[i2 * 3 + 2] = v;
        }
        // Twelve 16-entry blocks start at byte 48 (index 16), one every 48 bytes. The first eight
        // entries of each block rise from black, with v1 = i*34 reaching 238 and v2 = i*17 at half
        // that.
        for (i2 = 0; i2 < 8; ++i2) {
            byte v1 = (byte)(i2 * 34);
            byte v2 = (byte)(i2 * 17);
            PaintCanvas.palette[48 + i2 * 3] = v1;
            PaintCanvas.palette[96 + i2 * 3 + 1] = v1;
            PaintCanvas.palette[144 + i2 * 3 + 2] = v1;
            PaintCanvas.palette[192 + i2 * 3] = v1;
            PaintCanvas.palette[192 + i2 * 3 + 1] = v1;
            PaintCanvas.palette[240 + i2 * 3] = v1;
            PaintCanvas.palette[240 + i2 * 3 + 2] = v1;
            PaintCanvas.palette[288 + i2 * 3 + 1] = v1;
            PaintCanvas.palette[288 + i2 * 3 + 2] = v1;
            // Blocks from byte 336 on pair one channel at v1 with another at half strength (v2).
            PaintCanvas.palette[336 + i2 * 3] = v1;
            PaintCanvas.palette[336 + i2 * 3 + 1] = v2;
            PaintCanvas.palette[384 + i2 * 3] = v2;
            PaintCanvas.palette[384 + i2 * 3 + 1] = v1;
            PaintCanvas.palette[432 + i2 * 3 + 1] = v2;
            PaintCanvas.palette[432 + i2 * 3 + 2] = v1;
            PaintCanvas.palette[480 + i2 * 3 + 1] = v1;
            PaintCanvas.palette[480 + i2 * 3 + 2] = v2;
            PaintCanvas.palette[528 + i2 * 3] = v2;
            PaintCanvas.palette[528 + i2 * 3 + 2] = v1;
            PaintCanvas.palette[576 + i2 * 3] = v1;
            PaintCanvas.palette[576 + i2 * 3 + 2] = v2;
        }
        // The last eight entries of each block run from the block's full hue toward white. -1
        // stores 255, v1 climbs from 0 to 255, and v2 from 127 to 127 + 7*128/7 = 255.
        for (i2 = 8; i2 < 16; ++i2) {
            byte v1 = (byte)((i2 - 8) * 255 / 7);
            byte v2 = (byte)(127 + (i2 - 8) * 128 / 7);
            PaintCanvas.palette[48 + i2 * 3] = -1;
            PaintCanvas.palette[48 + i2 * 3 + 1] = v1;
            PaintCanvas.palette[48 + i2 * 3 + 2] = v1;
            PaintCanvas.palette[96 + i2 * 3] = v1;
            PaintCanvas.palette[96 + i2 * 3 + 1] = -1;
            PaintCanvas.palette[96 + i2 * 3 + 2] = v1;
            PaintCanvas.palette[144 + i2 * 3] = v1;
            PaintCanvas.palette[144 + i2 * 3 + 1] = v1;
            PaintCanvas.palette[144 + i2 * 3 + 2] = -1;
            PaintCanvas.palette[192 + i2 * 3] = -1;
            PaintCanvas.palette[192 + i2 * 3 + 1] = -1;
            PaintCanvas.palette[192 + i2 * 3 + 2] = v1;
            PaintCanvas.palette[240 + i2 * 3] = -1;
            PaintCanvas.palette[240 + i2 * 3 + 1] = v1;
            PaintCanvas.palette[240 + i2 * 3 + 2] = -1;
            PaintCanvas.palette[288 + i2 * 3] = v1;
            PaintCanvas.palette[288 + i2 * 3 + 1] = -1;
            PaintCanvas.palette[288 + i2 * 3 + 2] = -1;
            PaintCanvas.palette[336 + i2 * 3] = -1;
            PaintCanvas.palette[336 + i2 * 3 + 1] = v2;
            PaintCanvas.palette[336 + i2 * 3 + 2] = v1;
            PaintCanvas.palette[384 + i2 * 3] = v2;
            PaintCanvas.palette[384 + i2 * 3 + 1] = -1;
            PaintCanvas.palette[384 + i2 * 3 + 2] = v1;
            PaintCanvas.palette[432 + i2 * 3] = v1;
            PaintCanvas.palette[432 + i2 * 3 + 1] = v2;
            PaintCanvas.palette[432 + i2 * 3 + 2] = -1;
            PaintCanvas.palette[480 + i2 * 3] = v1;
            PaintCanvas.palette[480 + i2 * 3 + 1] = -1;
            PaintCanvas.palette[480 + i2 * 3 + 2] = v2;
            PaintCanvas.palette[528 + i2 * 3] = v2;
            PaintCanvas.palette[528 + i2 * 3 + 1] = v1;
            PaintCanvas.palette[528 + i2 * 3 + 2] = -1;
            PaintCanvas.palette[576 + i2 * 3] = -1;
            PaintCanvas.palette[576 + i2 * 3 + 1] = v1;
            PaintCanvas.palette[576 + i2 * 3 + 2] = v2;
        }
        PaintCanvas.palette[765] = -1;
        PaintCanvas.palette[766] = -1;
        PaintCanvas.palette[767] = -1;
    }

    /**
     * Turns a signed byte value back into 0..255: -1 becomes 255 and -128 becomes 128.
     * Non-negative values pass through unchanged.
     */
    static int unsign(int value) {
        if (value < 0) {
            value += 256;
        }
        return value;
    }

    /**
     * Reads EditorCanvas.palette, the array loadState also puts in palette, and packs the entry as
     * 0xRRGGBB. Index -1 is read as 255, the last entry.
     */
    static int colorOf(int index) {
        return PaintCanvas.unsign(EditorCanvas.palette[PaintCanvas.unsign(index) * 3 + 2]) + PaintCanvas.unsign(EditorCanvas.palette[PaintCanvas.unsign(index) * 3 + 1]) * 256 + PaintCanvas.unsign(EditorCanvas.palette[PaintCanvas.unsign(index) * 3]) * 65536;
    }

    /**
     * Returns cyan when the entry is mostly red (red above 127, green and blue below 128), and red
     * for any other entry.
     */
    static int pickTint(int index) {
        int lightTint;
        int i2 = 0;
        if (((PaintCanvas.unsign(EditorCanvas.palette[PaintCanvas.unsign(index) * 3]) > 127 ? 1 : 0) & (PaintCanvas.unsign(EditorCanvas.palette[PaintCanvas.unsign(index) * 3 + 1]) < 128 ? 1 : 0) & (PaintCanvas.unsign(EditorCanvas.palette[PaintCanvas.unsign(index) * 3 + 2]) < 128 ? 1 : 0)) != 0) {
            lightTint = PaintCanvas.packRgb(0, 255, 255);
        } else {
            int darkTint = PaintCanvas.packRgb(255, 0, 0);
            lightTint = darkTint;
        }
        return lightTint;
    }

    /**
     * Same test and same two results as pickTint.
     */
    static int pickMarkColor(int index) {
        int lightRed;
        int i2 = 0;
        if (((PaintCanvas.unsign(EditorCanvas.palette[PaintCanvas.unsign(index) * 3]) > 127 ? 1 : 0) & (PaintCanvas.unsign(EditorCanvas.palette[PaintCanvas.unsign(index) * 3 + 1]) < 128 ? 1 : 0) & (PaintCanvas.unsign(EditorCanvas.palette[PaintCanvas.unsign(index) * 3 + 2]) < 128 ? 1 : 0)) != 0) {
            lightRed = PaintCanvas.packRgb(0, 255, 255);
        } else {
            int darkRed = PaintCanvas.packRgb(255, 0, 0);
            lightRed = darkRed;
        }
        return lightRed;
    }

    /**
     * Integer mean of the three channels; (255, 0, 0) gives 85.
     */
    static int brightness(int index) {
        int v = PaintCanvas.unsign(index);
        return (PaintCanvas.unsign(EditorCanvas.palette[v * 3]) + PaintCanvas.unsign(EditorCanvas.palette[v * 3 + 1]) + PaintCanvas.unsign(EditorCanvas.palette[v * 3 + 2])) / 3;
    }

    /**
     * Clamps to 0..255 before the cast. For example, 300 becomes 255 and is stored as -1, which
     * quantize's unsign turns back into 255.
     */
    static byte clampByte(int value) {
        int v = value;
        if (v < 0) {
            v = 0;
        }
        if (v > 255) {
            v = 255;
        }
        return (byte)v;
    }

    /**
     * These read the palette field, which is null until loadState or buildPalette has run.
     */
    static int redOf(int index) {
        return PaintCanvas.unsign(PaintCanvas.palette[PaintCanvas.unsign(index) * 3]);
    }

    static int greenOf(int index) {
        return PaintCanvas.unsign(PaintCanvas.palette[PaintCanvas.unsign(index) * 3 + 1]);
    }

    static int blueOf(int index) {
        return PaintCanvas.unsign(PaintCanvas.palette[PaintCanvas.unsign(index) * 3 + 2]);
    }

    /**
     * Averages the given RGB with the entry's colour and requantizes. White over black gives 127
     * per channel, which the fixed mapping turns into 96 + 12 + 1 = 109.
     */
    static int blendHalf(int r1, int g1, int b1, int index) {
        return PaintCanvas.quantize((r1 + PaintCanvas.unsign(PaintCanvas.palette[PaintCanvas.unsign(index) * 3])) / 2, (g1 + PaintCanvas.unsign(PaintCanvas.palette[1 + PaintCanvas.unsign(index) * 3])) / 2, (b1 + PaintCanvas.unsign(PaintCanvas.palette[2 + PaintCanvas.unsign(index) * 3])) / 2);
    }

    /**
     * Weights the entry twice against the given RGB, (r1 + 2*entry)/3 per channel, so the given
     * colour contributes one third.
     */
    static int blendTwoThirds(int r1, int g1, int b1, int index) {
        return PaintCanvas.quantize((r1 + 2 * PaintCanvas.unsign(PaintCanvas.palette[PaintCanvas.unsign(index) * 3])) / 3, (g1 + 2 * PaintCanvas.unsign(PaintCanvas.palette[1 + PaintCanvas.unsign(index) * 3])) / 3, (b1 + 2 * PaintCanvas.unsign(PaintCanvas.palette[2 + PaintCanvas.unsign(index) * 3])) / 3);
    }

    /**
     * Even mix of two entries; swapping the indices does not change the sum.
     */
    static int blendEven(int index1, int index2) {
        return PaintCanvas.quantize((PaintCanvas.unsign(PaintCanvas.palette[PaintCanvas.unsign(index2) * 3]) + PaintCanvas.unsign(PaintCanvas.palette[PaintCanvas.unsign(index1) * 3])) / 2, (PaintCanvas.unsign(PaintCanvas.palette[1 + PaintCanvas.unsign(index2) * 3]) + PaintCanvas.unsign(PaintCanvas.palette[1 + PaintCanvas.unsign(index1) * 3])) / 2, (PaintCanvas.unsign(PaintCanvas.palette[2 + PaintCanvas.unsign(index2) * 3]) + PaintCanvas.unsign(PaintCanvas.palette[2 + PaintCanvas.unsign(index1) * 3])) / 2);
    }

    /**
     * index2 counts twice: (index1 + 2*index2)/3 per channel.
     */
    static int blendWeighted(int index1, int index2) {
        return PaintCanvas.quantize((2 * PaintCanvas.unsign(PaintCanvas.palette[PaintCanvas.unsign(index2) * 3]) + PaintCanvas.unsign(PaintCanvas.palette[PaintCanvas.unsign(index1) * 3])) / 3, (2 * PaintCanvas.unsign(PaintCanvas.palette[1 + PaintCanvas.unsign(index2) * 3]) + PaintCanvas.unsign(PaintCanvas.palette[1 + PaintCanvas.unsign(index1) * 3])) / 3, (2 * PaintCanvas.unsign(PaintCanvas.palette[2 + PaintCanvas.unsign(index2) * 3]) + PaintCanvas.unsign(PaintCanvas.palette[2 + PaintCanvas.unsign(index1) * 3])) / 3);
    }

    /**
     * Shades a two-cell border in place. The outer and inner top row and left column are scaled by
     * shadeLow/4 and shadeHigh/4. The bottom row and right column use 4/shadeHigh, and the inner
     * bottom row and inner right column use 4/shadeLow. Each result is clamped and requantized. At
     * least two cells each way are expected, since areaX + 1 and areaY + 1 are written without
     * checks.
     */
    public void applyEdgeShading() {
        PaintCanvas.loadState();
        title = UiStrings.getString(214);
        subtitle = UiStrings.getString(215);
        progress = 0;
        // Progress covers the row pass (areaWidth - 1 steps) and then the column pass, ending at
        // areaWidth - 1 + areaHeight - 1.
        progressMax = areaWidth - 1 + areaHeight - 1;
        this.refresh();
        // With the toggle on, top and left get x1.5 and x2, and bottom and right get x0.5 and
        // about x0.67. With it off the factors are x0.75, x0.5, x2 and about x1.33. For red 200
        // with shadeLow 3: 200*3/4 = 150. With shadeLow 6: 1200/4 = 300, which clamps to 255.
        if (OptionsCanvas.toggleState) {
            shadeHigh = 8;
            shadeLow = 6;
        } else {
            shadeHigh = 2;
            shadeLow = 3;
        }
        rowIndex = areaX;
        while (rowIndex < areaX + areaWidth) {
            PaintCanvas.pixels[rowIndex][areaY] = PaintCanvas.quantize(PaintCanvas.clampByte(PaintCanvas.unsign(PaintCanvas.palette[3 * PaintCanvas.unsign(PaintCanvas.pixels[rowIndex][areaY])]) * shadeLow / 4), PaintCanvas.clampByte(PaintCanvas.unsign(PaintCanvas.palette[3 * PaintCanvas.unsign(PaintCanvas.pixels[rowIndex][areaY]) + 1]) * shadeLow / 4), PaintCanvas.clampByte(PaintCanvas.unsign(PaintCanvas.palette[3 * PaintCanvas.unsign(PaintCanvas.pixels[rowIndex][areaY]) + 2]) * shadeLow / 4));
            // The bottom row skips its two corner cells; the column pass shades them.
            if (((rowIndex > areaX ? 1 : 0) & (rowIndex < areaX + areaWidth - 1 ? 1 : 0)) != 0) {
                PaintCanvas.pixels[rowIndex][areaY + areaHeight - 1] = PaintCanvas.quantize(PaintCanvas.clampByte(PaintCanvas.unsign(PaintCanvas.palette[3 * PaintCanvas.unsign(PaintCanvas.pixels[rowIndex][areaY + areaHeight - 1])]) * 4 / shadeHigh), PaintCanvas.clampByte(PaintCanvas.unsign(PaintCanvas.palette[3 * PaintCanvas.unsign(PaintCanvas.pixels[rowIndex][areaY + areaHeight - 1]) + 1]) * 4 / shadeHigh), PaintCanvas.clampByte(PaintCanvas.unsign(PaintCanvas.palette[3 * PaintCanvas.unsign(PaintCanvas.pixels[rowIndex][areaY + areaHeight - 1]) + 2]) * 4 / shadeHigh));
            }
            if (rowIndex > areaX) {
                PaintCanvas.pixels[rowIndex][areaY + 1] = PaintCanvas.quantize(PaintCanvas.clampByte(PaintCanvas.unsign(PaintCanvas.palette[3 * PaintCanvas.unsign(PaintCanvas.pixels[rowIndex][areaY + 1])]) * shadeHigh / 4), PaintCanvas.clampByte(PaintCanvas.unsign(PaintCanvas.palette[3 * PaintCanvas.unsign(PaintCanvas.pixels[rowIndex][areaY + 1]) + 1]) * shadeHigh / 4), PaintCanvas.clampByte(PaintCanvas.unsign(PaintCanvas.palette[3 * PaintCanvas.unsign(PaintCanvas.pixels[rowIndex][areaY + 1]) + 2]) * shadeHigh / 4));
            }
            // The inner bottom row starts two cells in and stops before the right edge.
            if (((rowIndex > areaX + 1 ? 1 : 0) & (rowIndex < areaX + areaWidth - 1 ? 1 : 0)) != 0) {
                PaintCanvas.pixels[rowIndex][areaY + areaHeight - 2] = PaintCanvas.quantize(PaintCanvas.clampByte(PaintCanvas.unsign(PaintCanvas.palette[3 * PaintCanvas.unsign(PaintCanvas.pixels[rowIndex][areaY + areaHeight - 2])]) * 4 / shadeLow), PaintCanvas.clampByte(PaintCanvas.unsign(PaintCanvas.palette[3 * PaintCanvas.unsign(PaintCanvas.pixels[rowIndex][areaY + areaHeight - 2]) + 1]) * 4 / shadeLow), PaintCanvas.clampByte(PaintCanvas.unsign(PaintCanvas.palette[3 * PaintCanvas.unsign(PaintCanvas.pixels[rowIndex][areaY + areaHeight - 2]) + 2]) * 4 / shadeLow));
            }
            progress = rowIndex - areaX;
            this.refresh();
            ++rowIndex;
        }
        // Starts one line down because the row pass already shaded the top-left cell.
        colIndex = areaY + 1;
        while (colIndex < areaY + areaHeight) {
            PaintCanvas.pixels[areaX][colIndex] = PaintCanvas.quantize(PaintCanvas.clampByte(PaintCanvas.unsign(PaintCanvas.palette[3 * PaintCanvas.unsign(PaintCanvas.pixels[areaX][colIndex])]) * shadeLow / 4), PaintCanvas.clampByte(PaintCanvas.unsign(PaintCanvas.palette[3 * PaintCanvas.unsign(PaintCanvas.pixels[areaX][colIndex]) + 1]) * shadeLow / 4), PaintCanvas.clampByte(PaintCanvas.unsign(PaintCanvas.palette[3 * PaintCanvas.unsign(PaintCanvas.pixels[areaX][colIndex]) + 2]) * shadeLow / 4));
            PaintCanvas.pixels[areaX + 1][colIndex] = PaintCanvas.quantize(PaintCanvas.clampByte(PaintCanvas.unsign(PaintCanvas.palette[3 * PaintCanvas.unsign(PaintCanvas.pixels[areaX + 1][colIndex])]) * shadeHigh / 4), PaintCanvas.clampByte(PaintCanvas.unsign(PaintCanvas.palette[3 * PaintCanvas.unsign(PaintCanvas.pixels[areaX + 1][colIndex]) + 1]) * shadeHigh / 4), PaintCanvas.clampByte(PaintCanvas.unsign(PaintCanvas.palette[3 * PaintCanvas.unsign(PaintCanvas.pixels[areaX + 1][colIndex]) + 2]) * shadeHigh / 4));
            PaintCanvas.pixels[areaX + areaWidth - 1][colIndex] = PaintCanvas.quantize(PaintCanvas.clampByte(PaintCanvas.unsign(PaintCanvas.palette[3 * PaintCanvas.unsign(PaintCanvas.pixels[areaX + areaWidth - 1][colIndex])]) * 4 / shadeHigh), PaintCanvas.clampByte(PaintCanvas.unsign(PaintCanvas.palette[3 * PaintCanvas.unsign(PaintCanvas.pixels[areaX + areaWidth - 1][colIndex]) + 1]) * 4 / shadeHigh), PaintCanvas.clampByte(PaintCanvas.unsign(PaintCanvas.palette[3 * PaintCanvas.unsign(PaintCanvas.pixels[areaX + areaWidth - 1][colIndex]) + 2]) * 4 / shadeHigh));
            // The inner right column starts at areaY + 2, below the inner top row.
            if (colIndex > areaY + 1) {
                PaintCanvas.pixels[areaX + areaWidth - 2][colIndex] = PaintCanvas.quantize(PaintCanvas.clampByte(PaintCanvas.unsign(PaintCanvas.palette[3 * PaintCanvas.unsign(PaintCanvas.pixels[areaX + areaWidth - 2][colIndex])]) * 4 / shadeLow), PaintCanvas.clampByte(PaintCanvas.unsign(PaintCanvas.palette[3 * PaintCanvas.unsign(PaintCanvas.pixels[areaX + areaWidth - 2][colIndex]) + 1]) * 4 / shadeLow), PaintCanvas.clampByte(PaintCanvas.unsign(PaintCanvas.palette[3 * PaintCanvas.unsign(PaintCanvas.pixels[areaX + areaWidth - 2][colIndex]) + 2]) * 4 / shadeLow));
            }
            progress = areaWidth - 1 + colIndex - areaY;
            this.refresh();
            ++colIndex;
        }
    }

    /**
     * Paints a linear blend from fillColor to edgeColor across the selection. The blend runs along
     * the first index when EditorCanvas.verticalScan is set and along the second otherwise. Each
     * step goes back into an index through EditorCanvas.quantizeRgbBytes.
     */
    public void applyGradient() {
        PaintCanvas.loadState();
        title = UiStrings.getString(216);
        subtitle = UiStrings.getString(215);
        progress = 0;
        if (EditorCanvas.verticalScan) {
            // Progress counts the lines of the chosen axis.
            progressMax = areaWidth - 1;
        } else {
            progressMax = areaHeight - 1;
        }
        this.refresh();
        // Both end colours are read once, before the loops, so painting cells does not change
        // them.
        int r1 = PaintCanvas.unsign(PaintCanvas.palette[PaintCanvas.unsign(fillColor) * 3]);
        int g1 = PaintCanvas.unsign(PaintCanvas.palette[PaintCanvas.unsign(fillColor) * 3 + 1]);
        int b1 = PaintCanvas.unsign(PaintCanvas.palette[PaintCanvas.unsign(fillColor) * 3 + 2]);
        int r2 = PaintCanvas.unsign(PaintCanvas.palette[PaintCanvas.unsign(edgeColor) * 3]);
        int g2 = PaintCanvas.unsign(PaintCanvas.palette[PaintCanvas.unsign(edgeColor) * 3 + 1]);
        int b2 = PaintCanvas.unsign(PaintCanvas.palette[PaintCanvas.unsign(edgeColor) * 3 + 2]);
        boolean wholeSelection = EditorCanvas.wholeSelection;
        if (EditorCanvas.verticalScan) {
            // The divisor is areaWidth - 1, so a selection one cell wide along this axis throws
            // ArithmeticException. Worked example: width 5 and red 0 to 255 give, at offset 2, 0 +
            // 255*2/4 = 127.
            for (int dy = areaX; dy < areaX + areaWidth; ++dy) {
                for (int dx = areaY; dx < areaY + areaHeight; ++dx) {
                    // With the whole selection on, every pixel is painted. With it off, only pixels equal to
                    // the picked colour are painted.
                    if (!(wholeSelection | !wholeSelection & PaintCanvas.pixels[dy][dx] == PixelCanvas.pickedColor)) continue;
                    // The byte cast keeps the low eight bits, so 128..255 arrive as negative
                    // bytes.
                    PaintCanvas.pixels[dy][dx] = EditorCanvas.quantizeRgbBytes((byte)(r1 + (r2 - r1) * (dy - areaX) / (areaWidth - 1)), (byte)(g1 + (g2 - g1) * (dy - areaX) / (areaWidth - 1)), (byte)(b1 + (b2 - b1) * (dy - areaX) / (areaWidth - 1)));
                }
                progress = dy - areaX;
                this.refresh();
            }
        } else {
            // Same blend, using the second index as the position and areaHeight - 1 as the
            // divisor.
            for (int dx = areaY; dx < areaY + areaHeight; ++dx) {
                for (int dy = areaX; dy < areaX + areaWidth; ++dy) {
                    if (!(wholeSelection | !wholeSelection & PaintCanvas.pixels[dy][dx] == PixelCanvas.pickedColor)) continue;
                    PaintCanvas.pixels[dy][dx] = EditorCanvas.quantizeRgbBytes((byte)(r1 + (r2 - r1) * (dx - areaY) / (areaHeight - 1)), (byte)(g1 + (g2 - g1) * (dx - areaY) / (areaHeight - 1)), (byte)(b1 + (b2 - b1) * (dx - areaY) / (areaHeight - 1)));
                }
                progress = dx - areaY;
                this.refresh();
            }
        }
    }

    /**
     * Shifts every fourth line sideways inside a scratch copy of the selection, then copies the
     * result back. Lines whose second index is 1 mod 4 move toward lower indices, and lines at 3
     * mod 4 toward higher ones; all other lines stay as they were.
     */
    public void smearColumns() {
        PaintCanvas.loadState();
        title = UiStrings.getString(217);
        subtitle = UiStrings.getString(215);
        progress = 0;
        progressMax = areaHeight - 1;
        this.refresh();
        // scratch is relative to the selection: scratch[0][0] holds pixels[areaX][areaY].
        scratch = new byte[areaWidth][areaHeight];
        colIndex = 0;
        while (colIndex < areaHeight) {
            rowIndex = 0;
            while (rowIndex < areaWidth) {
                scratch[rowIndex][colIndex] = PaintCanvas.pixels[rowIndex + areaX][colIndex + areaY];
                ++rowIndex;
            }
            ++colIndex;
        }
        // A larger strength gives a smaller shift: 5 gives 20, 505 gives 10 and 1005 gives 0.
        int shift = (1005 - strength) / 50;
        colIndex = 0;
        while (colIndex < areaHeight) {
            // Walks upward while reading shift cells ahead, so each read sees a value not yet
            // overwritten. Cells within shift of the end repeat the last cell.
            if (colIndex % 4 == 1) {
                rowIndex = 0;
                while (rowIndex < areaWidth) {
                    if (rowIndex + shift > areaWidth - 1) {
                        scratch[rowIndex][colIndex] = scratch[areaWidth - 1][colIndex];
                    } else {
                        scratch[rowIndex][colIndex] = scratch[rowIndex + shift][colIndex];
                    }
                    ++rowIndex;
                }
            }
            // Walks down so that the cell read shift places back is still unmodified. Cells near
            // the start repeat cell 0.
            if (colIndex % 4 == 3) {
                rowIndex = areaWidth - 1;
                while (rowIndex > -1) {
                    if (rowIndex - shift < 0) {
                        scratch[rowIndex][colIndex] = scratch[0][colIndex];
                    } else {
                        scratch[rowIndex][colIndex] = scratch[rowIndex - shift][colIndex];
                    }
                    --rowIndex;
                }
            }
            progress = colIndex;
            this.refresh();
            ++colIndex;
        }
        // Second phase, with its own subtitle and progress count, writes scratch back into pixels.
        title = UiStrings.getString(217);
        subtitle = UiStrings.getString(218);
        progress = 0;
        progressMax = areaHeight - 1;
        this.refresh();
        colIndex = 0;
        while (colIndex < areaHeight) {
            rowIndex = 0;
            while (rowIndex < areaWidth) {
                PaintCanvas.pixels[rowIndex + areaX][colIndex + areaY] = scratch[rowIndex][colIndex];
                ++rowIndex;
            }
            progress = colIndex;
            this.refresh();
            ++colIndex;
        }
    }

    /**
     * Spatters fillColor over the selection at random and paints each changed cell into
     * canvasImage at once. For each cell at least two in from the edge, a value in 0..10 + 2*size
     * picks a pattern, and values above 10 leave the cell alone. Size 0 therefore touches every
     * cell, while size 5 acts on 11 of 21 outcomes.
     */
    public void sprinkle(int size) {
        PaintCanvas.loadState();
        // A new generator for each call. Math.abs of a remainder keeps the pick in 0..n-1.
        Random random = new Random();
        title = UiStrings.getString(219);
        subtitle = UiStrings.getString(215);
        progress = 0;
        progressMax = areaHeight - 5;
        this.refresh();
        Graphics graphics = canvasImage.getGraphics();
        // Starting two cells in, and stopping two before the end, keeps the patterns that reach
        // two cells out inside the selection.
        colIndex = 2;
        while (colIndex < areaHeight - 2) {
            rowIndex = 2;
            while (rowIndex < areaWidth - 2) {
                int abs = Math.abs(random.nextInt() % (11 + size * 2));
                // Five values give the cell alone a one-third share of fillColor.
                if (((abs == 0 ? 1 : 0) | (abs == 1 ? 1 : 0) | (abs == 3 ? 1 : 0) | (abs == 8 ? 1 : 0) | (abs == 10 ? 1 : 0)) != 0) {
                    PaintCanvas.pixels[rowIndex + areaX][colIndex + areaY] = (byte)PaintCanvas.blendTwoThirds(PaintCanvas.redOf(fillColor), PaintCanvas.greenOf(fillColor), PaintCanvas.blueOf(fillColor), PaintCanvas.pixels[rowIndex + areaX][colIndex + areaY]);
                    graphics.setColor(PaintCanvas.colorOf(PaintCanvas.pixels[rowIndex + areaX][colIndex + areaY]));
                    graphics.fillRect(rowIndex + areaX, colIndex + areaY, 1, 1);
                }
                // Two values: half fill at the centre and one third on the four side neighbours.
                if (((abs == 2 ? 1 : 0) | (abs == 5 ? 1 : 0)) != 0) {
                    PaintCanvas.pixels[rowIndex + areaX][colIndex + areaY] = (byte)PaintCanvas.blendHalf(PaintCanvas.redOf(fillColor), PaintCanvas.greenOf(fillColor), PaintCanvas.blueOf(fillColor), PaintCanvas.pixels[rowIndex + areaX][colIndex + areaY]);
                    PaintCanvas.pixels[rowIndex + areaX + 1][colIndex + areaY] = (byte)PaintCanvas.blendTwoThirds(PaintCanvas.redOf(fillColor), PaintCanvas.greenOf(fillColor), PaintCanvas.blueOf(fillColor), PaintCanvas.pixels[rowIndex + areaX + 1][colIndex + areaY]);
                    PaintCanvas.pixels[rowIndex + areaX - 1][colIndex + areaY] = (byte)PaintCanvas.blendTwoThirds(PaintCanvas.redOf(fillColor), PaintCanvas.greenOf(fillColor), PaintCanvas.blueOf(fillColor), PaintCanvas.pixels[rowIndex + areaX - 1][colIndex + areaY]);
                    PaintCanvas.pixels[rowIndex + areaX][colIndex + areaY + 1] = (byte)PaintCanvas.blendTwoThirds(PaintCanvas.redOf(fillColor), PaintCanvas.greenOf(fillColor), PaintCanvas.blueOf(fillColor), PaintCanvas.pixels[rowIndex + areaX][colIndex + areaY + 1]);
                    PaintCanvas.pixels[rowIndex + areaX][colIndex + areaY - 1] = (byte)PaintCanvas.blendTwoThirds(PaintCanvas.redOf(fillColor), PaintCanvas.greenOf(fillColor), PaintCanvas.blueOf(fillColor), PaintCanvas.pixels[rowIndex + areaX][colIndex + areaY - 1]);
                    graphics.setColor(PaintCanvas.colorOf(PaintCanvas.pixels[rowIndex + areaX][colIndex + areaY]));
                    graphics.fillRect(rowIndex + areaX, colIndex + areaY, 1, 1);
                    graphics.setColor(PaintCanvas.colorOf(PaintCanvas.pixels[rowIndex + areaX + 1][colIndex + areaY]));
                    graphics.fillRect(rowIndex + areaX + 1, colIndex + areaY, 1, 1);
                    graphics.setColor(PaintCanvas.colorOf(PaintCanvas.pixels[rowIndex + areaX - 1][colIndex + areaY]));
                    graphics.fillRect(rowIndex + areaX - 1, colIndex + areaY, 1, 1);
                    graphics.setColor(PaintCanvas.colorOf(PaintCanvas.pixels[rowIndex + areaX][colIndex + areaY + 1]));
                    graphics.fillRect(rowIndex + areaX, colIndex + areaY + 1, 1, 1);
                    graphics.setColor(PaintCanvas.colorOf(PaintCanvas.pixels[rowIndex + areaX][colIndex + areaY - 1]));
                    graphics.fillRect(rowIndex + areaX, colIndex + areaY - 1, 1, 1);
                }
                // Two values: half fill at the centre and one third on the four diagonal
                // neighbours.
                if (((abs == 6 ? 1 : 0) | (abs == 7 ? 1 : 0)) != 0) {
                    PaintCanvas.pixels[rowIndex + areaX][colIndex + areaY] = (byte)PaintCanvas.blendHalf(PaintCanvas.redOf(fillColor), PaintCanvas.greenOf(fillColor), PaintCanvas.blueOf(fillColor), PaintCanvas.pixels[rowIndex + areaX][colIndex + areaY]);
                    PaintCanvas.pixels[rowIndex + areaX + 1][colIndex + areaY + 1] = (byte)PaintCanvas.blendTwoThirds(PaintCanvas.redOf(fillColor), PaintCanvas.greenOf(fillColor), PaintCanvas.blueOf(fillColor), PaintCanvas.pixels[rowIndex + areaX + 1][colIndex + areaY + 1]);
                    PaintCanvas.pixels[rowIndex + areaX - 1][colIndex + areaY - 1] = (byte)PaintCanvas.blendTwoThirds(PaintCanvas.redOf(fillColor), PaintCanvas.greenOf(fillColor), PaintCanvas.blueOf(fillColor), PaintCanvas.pixels[rowIndex + areaX - 1][colIndex + areaY - 1]);
                    PaintCanvas.pixels[rowIndex + areaX - 1][colIndex + areaY + 1] = (byte)PaintCanvas.blendTwoThirds(PaintCanvas.redOf(fillColor), PaintCanvas.greenOf(fillColor), PaintCanvas.blueOf(fillColor), PaintCanvas.pixels[rowIndex + areaX - 1][colIndex + areaY + 1]);
                    PaintCanvas.pixels[rowIndex + areaX + 1][colIndex + areaY - 1] = (byte)PaintCanvas.blendTwoThirds(PaintCanvas.redOf(fillColor), PaintCanvas.greenOf(fillColor), PaintCanvas.blueOf(fillColor), PaintCanvas.pixels[rowIndex + areaX + 1][colIndex + areaY - 1]);
                    graphics.setColor(PaintCanvas.colorOf(PaintCanvas.pixels[rowIndex + areaX][colIndex + areaY]));
                    graphics.fillRect(rowIndex + areaX, colIndex + areaY, 1, 1);
                    graphics.setColor(PaintCanvas.colorOf(PaintCanvas.pixels[rowIndex + areaX + 1][colIndex + areaY + 1]));
                    graphics.fillRect(rowIndex + areaX + 1, colIndex + areaY + 1, 1, 1);
                    graphics.setColor(PaintCanvas.colorOf(PaintCanvas.pixels[rowIndex + areaX - 1][colIndex + areaY - 1]));
                    graphics.fillRect(rowIndex + areaX - 1, colIndex + areaY - 1, 1, 1);
                    graphics.setColor(PaintCanvas.colorOf(PaintCanvas.pixels[rowIndex + areaX - 1][colIndex + areaY + 1]));
                    graphics.fillRect(rowIndex + areaX - 1, colIndex + areaY + 1, 1, 1);
                    graphics.setColor(PaintCanvas.colorOf(PaintCanvas.pixels[rowIndex + areaX + 1][colIndex + areaY - 1]));
                    graphics.fillRect(rowIndex + areaX + 1, colIndex + areaY - 1, 1, 1);
                }
                // Full fill at the centre, half on the side neighbours, and one third two cells
                // out along both axes.
                if (abs == 4) {
                    PaintCanvas.pixels[rowIndex + areaX][colIndex + areaY] = fillColor;
                    PaintCanvas.pixels[rowIndex + areaX + 1][colIndex + areaY] = (byte)PaintCanvas.blendHalf(PaintCanvas.redOf(fillColor), PaintCanvas.greenOf(fillColor), PaintCanvas.blueOf(fillColor), PaintCanvas.pixels[rowIndex + areaX + 1][colIndex + areaY]);
                    PaintCanvas.pixels[rowIndex + areaX - 1][colIndex + areaY] = (byte)PaintCanvas.blendHalf(PaintCanvas.redOf(fillColor), PaintCanvas.greenOf(fillColor), PaintCanvas.blueOf(fillColor), PaintCanvas.pixels[rowIndex + areaX - 1][colIndex + areaY]);
                    PaintCanvas.pixels[rowIndex + areaX][colIndex + areaY + 1] = (byte)PaintCanvas.blendHalf(PaintCanvas.redOf(fillColor), PaintCanvas.greenOf(fillColor), PaintCanvas.blueOf(fillColor), PaintCanvas.pixels[rowIndex + areaX][colIndex + areaY + 1]);
                    PaintCanvas.pixels[rowIndex + areaX][colIndex + areaY - 1] = (byte)PaintCanvas.blendHalf(PaintCanvas.redOf(fillColor), PaintCanvas.greenOf(fillColor), PaintCanvas.blueOf(fillColor), PaintCanvas.pixels[rowIndex + areaX][colIndex + areaY - 1]);
                    PaintCanvas.pixels[rowIndex + areaX + 2][colIndex + areaY] = (byte)PaintCanvas.blendTwoThirds(PaintCanvas.redOf(fillColor), PaintCanvas.greenOf(fillColor), PaintCanvas.blueOf(fillColor), PaintCanvas.pixels[rowIndex + areaX + 2][colIndex + areaY]);
                    PaintCanvas.pixels[rowIndex + areaX - 2][colIndex + areaY] = (byte)PaintCanvas.blendTwoThirds(PaintCanvas.redOf(fillColor), PaintCanvas.greenOf(fillColor), PaintCanvas.blueOf(fillColor), PaintCanvas.pixels[rowIndex + areaX - 2][colIndex + areaY]);
                    PaintCanvas.pixels[rowIndex + areaX][colIndex + areaY + 2] = (byte)PaintCanvas.blendTwoThirds(PaintCanvas.redOf(fillColor), PaintCanvas.greenOf(fillColor), PaintCanvas.blueOf(fillColor), PaintCanvas.pixels[rowIndex + areaX][colIndex + areaY + 2]);
                    PaintCanvas.pixels[rowIndex + areaX][colIndex + areaY - 2] = (byte)PaintCanvas.blendTwoThirds(PaintCanvas.redOf(fillColor), PaintCanvas.greenOf(fillColor), PaintCanvas.blueOf(fillColor), PaintCanvas.pixels[rowIndex + areaX][colIndex + areaY - 2]);
                    graphics.setColor(PaintCanvas.colorOf(PaintCanvas.pixels[rowIndex + areaX][colIndex + areaY]));
                    graphics.fillRect(rowIndex + areaX, colIndex + areaY, 1, 1);
                    graphics.setColor(PaintCanvas.colorOf(PaintCanvas.pixels[rowIndex + areaX + 1][colIndex + areaY]));
                    graphics.fillRect(rowIndex + areaX + 1, colIndex + areaY, 1, 1);
                    graphics.setColor(PaintCanvas.colorOf(PaintCanvas.pixels[rowIndex + areaX - 1][colIndex + areaY]));
                    graphics.fillRect(rowIndex + areaX - 1, colIndex + areaY, 1, 1);
                    graphics.setColor(PaintCanvas.colorOf(PaintCanvas.pixels[rowIndex + areaX][colIndex + areaY + 1]));
                    graphics.fillRect(rowIndex + areaX, colIndex + areaY + 1, 1, 1);
                    graphics.setColor(PaintCanvas.colorOf(PaintCanvas.pixels[rowIndex + areaX][colIndex + areaY - 1]));
                    graphics.fillRect(rowIndex + areaX, colIndex + areaY - 1, 1, 1);
                    graphics.setColor(PaintCanvas.colorOf(PaintCanvas.pixels[rowIndex + areaX + 2][colIndex + areaY]));
                    graphics.fillRect(rowIndex + areaX + 2, colIndex + areaY, 1, 1);
                    graphics.setColor(PaintCanvas.colorOf(PaintCanvas.pixels[rowIndex + areaX - 2][colIndex + areaY]));
                    graphics.fillRect(rowIndex + areaX - 2, colIndex + areaY, 1, 1);
                    graphics.setColor(PaintCanvas.colorOf(PaintCanvas.pixels[rowIndex + areaX][colIndex + areaY + 2]));
                    graphics.fillRect(rowIndex + areaX, colIndex + areaY + 2, 1, 1);
                    graphics.setColor(PaintCanvas.colorOf(PaintCanvas.pixels[rowIndex + areaX][colIndex + areaY - 2]));
                    graphics.fillRect(rowIndex + areaX, colIndex + areaY - 2, 1, 1);
                }
                // Full fill at the centre, half on the diagonals, and one third two cells out
                // along them.
                if (abs == 9) {
                    PaintCanvas.pixels[rowIndex + areaX][colIndex + areaY] = fillColor;
                    PaintCanvas.pixels[rowIndex + areaX + 1][colIndex + areaY + 1] = (byte)PaintCanvas.blendHalf(PaintCanvas.redOf(fillColor), PaintCanvas.greenOf(fillColor), PaintCanvas.blueOf(fillColor), PaintCanvas.pixels[rowIndex + areaX + 1][colIndex + areaY + 1]);
                    PaintCanvas.pixels[rowIndex + areaX - 1][colIndex + areaY - 1] = (byte)PaintCanvas.blendHalf(PaintCanvas.redOf(fillColor), PaintCanvas.greenOf(fillColor), PaintCanvas.blueOf(fillColor), PaintCanvas.pixels[rowIndex + areaX - 1][colIndex + areaY - 1]);
                    PaintCanvas.pixels[rowIndex + areaX - 1][colIndex + areaY + 1] = (byte)PaintCanvas.blendHalf(PaintCanvas.redOf(fillColor), PaintCanvas.greenOf(fillColor), PaintCanvas.blueOf(fillColor), PaintCanvas.pixels[rowIndex + areaX - 1][colIndex + areaY + 1]);
                    PaintCanvas.pixels[rowIndex + areaX + 1][colIndex + areaY - 1] = (byte)PaintCanvas.blendHalf(PaintCanvas.redOf(fillColor), PaintCanvas.greenOf(fillColor), PaintCanvas.blueOf(fillColor), PaintCanvas.pixels[rowIndex + areaX + 1][colIndex + areaY - 1]);
                    PaintCanvas.pixels[rowIndex + areaX + 2][colIndex + areaY + 2] = (byte)PaintCanvas.blendTwoThirds(PaintCanvas.redOf(fillColor), PaintCanvas.greenOf(fillColor), PaintCanvas.blueOf(fillColor), PaintCanvas.pixels[rowIndex + areaX + 2][colIndex + areaY + 2]);
                    PaintCanvas.pixels[rowIndex + areaX - 2][colIndex + areaY - 2] = (byte)PaintCanvas.blendTwoThirds(PaintCanvas.redOf(fillColor), PaintCanvas.greenOf(fillColor), PaintCanvas.blueOf(fillColor), PaintCanvas.pixels[rowIndex + areaX - 2][colIndex + areaY - 2]);
                    PaintCanvas.pixels[rowIndex + areaX - 2][colIndex + areaY + 2] = (byte)PaintCanvas.blendTwoThirds(PaintCanvas.redOf(fillColor), PaintCanvas.greenOf(fillColor), PaintCanvas.blueOf(fillColor), PaintCanvas.pixels[rowIndex + areaX - 2][colIndex + areaY + 2]);
                    PaintCanvas.pixels[rowIndex + areaX + 2][colIndex + areaY - 2] = (byte)PaintCanvas.blendTwoThirds(PaintCanvas.redOf(fillColor), PaintCanvas.greenOf(fillColor), PaintCanvas.blueOf(fillColor), PaintCanvas.pixels[rowIndex + areaX + 2][colIndex + areaY - 2]);
                    graphics.setColor(PaintCanvas.colorOf(PaintCanvas.pixels[rowIndex + areaX][colIndex + areaY]));
                    graphics.fillRect(rowIndex + areaX, colIndex + areaY, 1, 1);
                    graphics.setColor(PaintCanvas.colorOf(PaintCanvas.pixels[rowIndex + areaX + 1][colIndex + areaY + 1]));
                    graphics.fillRect(rowIndex + areaX + 1, colIndex + areaY + 1, 1, 1);
                    graphics.setColor(PaintCanvas.colorOf(PaintCanvas.pixels[rowIndex + areaX - 1][colIndex + areaY - 1]));
                    graphics.fillRect(rowIndex + areaX - 1, colIndex + areaY - 1, 1, 1);
                    graphics.setColor(PaintCanvas.colorOf(PaintCanvas.pixels[rowIndex + areaX - 1][colIndex + areaY + 1]));
                    graphics.fillRect(rowIndex + areaX - 1, colIndex + areaY + 1, 1, 1);
                    graphics.setColor(PaintCanvas.colorOf(PaintCanvas.pixels[rowIndex + areaX + 1][colIndex + areaY - 1]));
                    graphics.fillRect(rowIndex + areaX + 1, colIndex + areaY - 1, 1, 1);
                    graphics.setColor(PaintCanvas.colorOf(PaintCanvas.pixels[rowIndex + areaX + 2][colIndex + areaY + 2]));
                    graphics.fillRect(rowIndex + areaX + 2, colIndex + areaY + 2, 1, 1);
                    graphics.setColor(PaintCanvas.colorOf(PaintCanvas.pixels[rowIndex + areaX - 2][colIndex + areaY - 2]));
                    graphics.fillRect(rowIndex + areaX - 2, colIndex + areaY - 2, 1, 1);
                    graphics.setColor(PaintCanvas.colorOf(PaintCanvas.pixels[rowIndex + areaX - 2][colIndex + areaY + 2]));
                    graphics.fillRect(rowIndex + areaX - 2, colIndex + areaY + 2, 1, 1);
                    graphics.setColor(PaintCanvas.colorOf(PaintCanvas.pixels[rowIndex + areaX + 2][colIndex + areaY - 2]));
                    graphics.fillRect(rowIndex + areaX + 2, colIndex + areaY - 2, 1, 1);
                }
                ++rowIndex;
            }
            // progress runs from 0 to areaHeight - 5, matching progressMax.
            progress = colIndex - 2;
            this.refresh();
            ++colIndex;
        }
    }

    /**
     * Gives fillColor cells a lit side and a shaded side. Where the neighbour against dir is not
     * fillColor, the cell becomes half white over fillColor. Where the neighbour along dir is not
     * fillColor, the cell's scratch value is darkened to two thirds. The toggle sets dir and so
     * flips which side is lit.
     */
    public void drawHighlight() {
        PaintCanvas.loadState();
        title = UiStrings.getString(220);
        subtitle = UiStrings.getString(215);
        progress = 0;
        progressMax = areaHeight - 1 + areaWidth - 1;
        this.refresh();
        scratch = new byte[areaWidth][areaHeight];
        int dir = OptionsCanvas.toggleState ? 1 : -1;
        colIndex = 0;
        while (colIndex < areaHeight) {
            rowIndex = 0;
            while (rowIndex < areaWidth) {
                scratch[rowIndex][colIndex] = PaintCanvas.pixels[rowIndex + areaX][colIndex + areaY];
                ++rowIndex;
            }
            ++colIndex;
        }
        colIndex = 0;
        while (colIndex < areaHeight) {
            // Tests read pixels and writes go to scratch, so no change feeds a later test. The
            // pass skips the first and last cell of each line to keep the x - 1 and x + 1 reads
            // inside the selection.
            rowIndex = 1;
            while (rowIndex < areaWidth - 1) {
                if (((PaintCanvas.pixels[rowIndex + areaX][colIndex + areaY] == fillColor ? 1 : 0) & (PaintCanvas.pixels[areaX + rowIndex - dir][colIndex + areaY] != fillColor ? 1 : 0)) != 0) {
                    scratch[rowIndex][colIndex] = (byte)PaintCanvas.blendHalf(255, 255, 255, fillColor);
                }
                // Darkens whatever scratch holds by that point, so a cell open on both sides ends
                // as the lightened colour at two thirds. A channel of 255 becomes 170.
                if (((PaintCanvas.pixels[rowIndex + areaX][colIndex + areaY] == fillColor ? 1 : 0) & (PaintCanvas.pixels[areaX + rowIndex + dir][colIndex + areaY] != fillColor ? 1 : 0)) != 0) {
                    scratch[rowIndex][colIndex] = PaintCanvas.quantize(PaintCanvas.clampByte(PaintCanvas.redOf(scratch[rowIndex][colIndex]) * 2 / 3), PaintCanvas.clampByte(PaintCanvas.greenOf(scratch[rowIndex][colIndex]) * 2 / 3), PaintCanvas.clampByte(PaintCanvas.blueOf(scratch[rowIndex][colIndex]) * 2 / 3));
                }
                ++rowIndex;
            }
            progress = colIndex;
            this.refresh();
            ++colIndex;
        }
        // The vertical pass repeats the tests along the second index, on top of the horizontal
        // results.
        rowIndex = 0;
        while (rowIndex < areaWidth) {
            colIndex = 1;
            while (colIndex < areaHeight - 1) {
                if (((PaintCanvas.pixels[rowIndex + areaX][colIndex + areaY] == fillColor ? 1 : 0) & (PaintCanvas.pixels[areaX + rowIndex][colIndex + areaY - dir] != fillColor ? 1 : 0)) != 0) {
                    scratch[rowIndex][colIndex] = (byte)PaintCanvas.blendHalf(255, 255, 255, fillColor);
                }
                if (((PaintCanvas.pixels[rowIndex + areaX][colIndex + areaY] == fillColor ? 1 : 0) & (PaintCanvas.pixels[areaX + rowIndex][colIndex + areaY + dir] != fillColor ? 1 : 0)) != 0) {
                    scratch[rowIndex][colIndex] = PaintCanvas.quantize(PaintCanvas.clampByte(PaintCanvas.redOf(scratch[rowIndex][colIndex]) * 2 / 3), PaintCanvas.clampByte(PaintCanvas.greenOf(scratch[rowIndex][colIndex]) * 2 / 3), PaintCanvas.clampByte(PaintCanvas.blueOf(scratch[rowIndex][colIndex]) * 2 / 3));
                }
                ++colIndex;
            }
            // Progress continues from the first pass and ends at areaHeight - 1 + areaWidth - 1.
            progress = areaHeight - 1 + rowIndex;
            this.refresh();
            ++rowIndex;
        }
        // pixels is left unchanged until both passes finish.
        colIndex = 0;
        while (colIndex < areaHeight) {
            rowIndex = 0;
            while (rowIndex < areaWidth) {
                PaintCanvas.pixels[rowIndex + areaX][colIndex + areaY] = scratch[rowIndex][colIndex];
                ++rowIndex;
            }
            ++colIndex;
        }
    }

    /**
     * Draws a one-cell outline in edgeColor around fillColor regions, on the neighbouring outside
     * cell rather than on the region itself. Tests read the original pixels and writes go to
     * scratch, so new outline cells never count as region cells.
     */
    public void drawOutline() {
        PaintCanvas.loadState();
        scratch = new byte[areaWidth][areaHeight];
        title = UiStrings.getString(221);
        subtitle = UiStrings.getString(215);
        progress = 0;
        progressMax = areaWidth - 1 + areaHeight - 1;
        this.refresh();
        colIndex = 0;
        while (colIndex < areaHeight) {
            rowIndex = 0;
            while (rowIndex < areaWidth) {
                scratch[rowIndex][colIndex] = PaintCanvas.pixels[rowIndex + areaX][colIndex + areaY];
                ++rowIndex;
            }
            ++colIndex;
        }
        colIndex = 0;
        while (colIndex < areaHeight) {
            rowIndex = 1;
            // Starting at 1 and stopping before areaWidth - 1 keeps the rowIndex - 1 and rowIndex
            // + 1 writes inside scratch.
            while (rowIndex < areaWidth - 1) {
                if (((PaintCanvas.pixels[rowIndex + areaX][colIndex + areaY] == fillColor ? 1 : 0) & (PaintCanvas.pixels[areaX + rowIndex - 1][colIndex + areaY] != fillColor ? 1 : 0)) != 0) {
                    scratch[rowIndex - 1][colIndex] = edgeColor;
                }
                if (((PaintCanvas.pixels[rowIndex + areaX][colIndex + areaY] == fillColor ? 1 : 0) & (PaintCanvas.pixels[areaX + rowIndex + 1][colIndex + areaY] != fillColor ? 1 : 0)) != 0) {
                    scratch[rowIndex + 1][colIndex] = edgeColor;
                }
                ++rowIndex;
            }
            progress = colIndex;
            this.refresh();
            ++colIndex;
        }
        // The vertical pass marks the cells above and below region edges in the same way.
        rowIndex = 0;
        while (rowIndex < areaWidth) {
            colIndex = 1;
            while (colIndex < areaHeight - 1) {
                if (((PaintCanvas.pixels[rowIndex + areaX][colIndex + areaY] == fillColor ? 1 : 0) & (PaintCanvas.pixels[areaX + rowIndex][colIndex + areaY - 1] != fillColor ? 1 : 0)) != 0) {
                    scratch[rowIndex][colIndex - 1] = edgeColor;
                }
                if (((PaintCanvas.pixels[rowIndex + areaX][colIndex + areaY] == fillColor ? 1 : 0) & (PaintCanvas.pixels[areaX + rowIndex][colIndex + areaY + 1] != fillColor ? 1 : 0)) != 0) {
                    scratch[rowIndex][colIndex + 1] = edgeColor;
                }
                ++colIndex;
            }
            progress = areaHeight - 1 + rowIndex;
            this.refresh();
            ++rowIndex;
        }
        colIndex = 0;
        while (colIndex < areaHeight) {
            rowIndex = 0;
            while (rowIndex < areaWidth) {
                PaintCanvas.pixels[rowIndex + areaX][colIndex + areaY] = scratch[rowIndex][colIndex];
                ++rowIndex;
            }
            ++colIndex;
        }
    }

    /**
     * For each fillColor cell, darkens the cell offset by (dx, dy) when that cell lies on the
     * canvas and is not fillColor. The shadow may fall outside the selection but never off the
     * canvas. Each target has exactly one source, so no cell is darkened twice in one run; changes
     * go into pixels and canvasImage directly.
     */
    public void drawShadow(int dx, int dy) {
        PaintCanvas.loadState();
        title = UiStrings.getString(222);
        subtitle = UiStrings.getString(215);
        progress = 0;
        progressMax = areaHeight - 1;
        this.refresh();
        Graphics graphics = canvasImage.getGraphics();
        colIndex = 0;
        while (colIndex < areaHeight) {
            rowIndex = 0;
            while (rowIndex < areaWidth) {
                // The && stops the target read when the bounds test fails, because the inner &
                // forms evaluate all their operands. Example: with dx 2 and dy 2, cell (5, 5)
                // checks (7, 7).
                if (((rowIndex + areaX + dx < canvasWidth ? 1 : 0) & (rowIndex + areaX + dx > -1 ? 1 : 0) & (colIndex + areaY + dy < canvasHeight ? 1 : 0) & (colIndex + areaY + dy > -1 ? 1 : 0)) != 0 && ((PaintCanvas.pixels[rowIndex + areaX][colIndex + areaY] == fillColor ? 1 : 0) & (PaintCanvas.pixels[areaX + rowIndex + dx][colIndex + areaY + dy] != fillColor ? 1 : 0)) != 0) {
                    // Halfway to black: a channel of 200 becomes 100 before requantizing.
                    PaintCanvas.pixels[rowIndex + areaX + dx][colIndex + areaY + dy] = (byte)PaintCanvas.blendHalf(0, 0, 0, PaintCanvas.pixels[areaX + rowIndex + dx][colIndex + areaY + dy]);
                    graphics.setColor(PaintCanvas.colorOf(PaintCanvas.pixels[rowIndex + areaX + dx][colIndex + areaY + dy]));
                    graphics.fillRect(rowIndex + areaX + dx, colIndex + areaY + dy, 1, 1);
                }
                ++rowIndex;
            }
            progress = colIndex;
            this.refresh();
            ++colIndex;
        }
    }

    /**
     * Softens the border of fillColor regions by replacing outside neighbours with mixes. With the
     * toggle on, only the adjacent cell changes, to an even mix. With it off, the cell two away
     * also gets blendWeighted of the region cell and the adjacent cell, which counts the adjacent
     * colour twice. Tests read pixels and writes go to scratch.
     */
    public void blendEdges() {
        PaintCanvas.loadState();
        scratch = new byte[areaWidth][areaHeight];
        canvasImage.getGraphics();
        title = UiStrings.getString(223);
        subtitle = UiStrings.getString(215);
        progress = 0;
        progressMax = areaHeight - 1 + areaWidth - 1;
        this.refresh();
        colIndex = 0;
        while (colIndex < areaHeight) {
            rowIndex = 0;
            while (rowIndex < areaWidth) {
                scratch[rowIndex][colIndex] = PaintCanvas.pixels[rowIndex + areaX][colIndex + areaY];
                ++rowIndex;
            }
            ++colIndex;
        }
        colIndex = 0;
        while (colIndex < areaHeight) {
            // Starting at 2 and stopping at areaWidth - 2 keeps the reads and writes two cells
            // away inside the selection.
            rowIndex = 2;
            while (rowIndex < areaWidth - 2) {
                if (OptionsCanvas.toggleState) {
                    if (((PaintCanvas.pixels[rowIndex + areaX][colIndex + areaY] == fillColor ? 1 : 0) & (PaintCanvas.pixels[areaX + rowIndex - 1][colIndex + areaY] != fillColor ? 1 : 0)) != 0) {
                        scratch[rowIndex - 1][colIndex] = (byte)PaintCanvas.blendEven(PaintCanvas.pixels[rowIndex + areaX][colIndex + areaY], PaintCanvas.pixels[areaX + rowIndex - 1][colIndex + areaY]);
                    }
                    if (((PaintCanvas.pixels[rowIndex + areaX][colIndex + areaY] == fillColor ? 1 : 0) & (PaintCanvas.pixels[areaX + rowIndex + 1][colIndex + areaY] != fillColor ? 1 : 0)) != 0) {
                        scratch[rowIndex + 1][colIndex] = (byte)PaintCanvas.blendEven(PaintCanvas.pixels[rowIndex + areaX][colIndex + areaY], PaintCanvas.pixels[areaX + rowIndex + 1][colIndex + areaY]);
                    }
                } else {
                    if (((PaintCanvas.pixels[rowIndex + areaX][colIndex + areaY] == fillColor ? 1 : 0) & (PaintCanvas.pixels[areaX + rowIndex - 1][colIndex + areaY] != fillColor ? 1 : 0)) != 0) {
                        scratch[rowIndex - 1][colIndex] = (byte)PaintCanvas.blendEven(PaintCanvas.pixels[rowIndex + areaX][colIndex + areaY], PaintCanvas.pixels[areaX + rowIndex - 1][colIndex + areaY]);
                    }
                    // On the lower side the cell two away changes only when both it and the
                    // adjacent cell lie outside the region.
                    if (((PaintCanvas.pixels[rowIndex + areaX][colIndex + areaY] == fillColor ? 1 : 0) & (PaintCanvas.pixels[areaX + rowIndex - 2][colIndex + areaY] != fillColor ? 1 : 0) & (PaintCanvas.pixels[areaX + rowIndex - 1][colIndex + areaY] != fillColor ? 1 : 0)) != 0) {
                        scratch[rowIndex - 2][colIndex] = (byte)PaintCanvas.blendWeighted(PaintCanvas.pixels[rowIndex + areaX][colIndex + areaY], PaintCanvas.pixels[areaX + rowIndex - 1][colIndex + areaY]);
                    }
                    if (((PaintCanvas.pixels[rowIndex + areaX][colIndex + areaY] == fillColor ? 1 : 0) & (PaintCanvas.pixels[areaX + rowIndex + 1][colIndex + areaY] != fillColor ? 1 : 0)) != 0) {
                        scratch[rowIndex + 1][colIndex] = (byte)PaintCanvas.blendEven(PaintCanvas.pixels[rowIndex + areaX][colIndex + areaY], PaintCanvas.pixels[areaX + rowIndex + 1][colIndex + areaY]);
                    }
                    // On the higher side only the cell two away is tested. Its new value still
                    // mixes with the adjacent cell's colour, not with its own.
                    if (((PaintCanvas.pixels[rowIndex + areaX][colIndex + areaY] == fillColor ? 1 : 0) & (PaintCanvas.pixels[areaX + rowIndex + 2][colIndex + areaY] != fillColor ? 1 : 0)) != 0) {
                        scratch[rowIndex + 2][colIndex] = (byte)PaintCanvas.blendWeighted(PaintCanvas.pixels[rowIndex + areaX][colIndex + areaY], PaintCanvas.pixels[areaX + rowIndex + 1][colIndex + areaY]);
                    }
                }
                ++rowIndex;
            }
            progress = colIndex;
            this.refresh();
            ++colIndex;
        }
        // The vertical pass applies the same rules along the second index, writing into the same
        // scratch.
        rowIndex = 0;
        while (rowIndex < areaWidth) {
            colIndex = 2;
            while (colIndex < areaHeight - 2) {
                if (OptionsCanvas.toggleState) {
                    if (((PaintCanvas.pixels[rowIndex + areaX][colIndex + areaY] == fillColor ? 1 : 0) & (PaintCanvas.pixels[areaX + rowIndex][colIndex + areaY - 1] != fillColor ? 1 : 0)) != 0) {
                        scratch[rowIndex][colIndex - 1] = (byte)PaintCanvas.blendEven(PaintCanvas.pixels[rowIndex + areaX][colIndex + areaY], PaintCanvas.pixels[areaX + rowIndex][colIndex + areaY - 1]);
                    }
                    if (((PaintCanvas.pixels[rowIndex + areaX][colIndex + areaY] == fillColor ? 1 : 0) & (PaintCanvas.pixels[areaX + rowIndex][colIndex + areaY + 1] != fillColor ? 1 : 0)) != 0) {
                        scratch[rowIndex][colIndex + 1] = (byte)PaintCanvas.blendEven(PaintCanvas.pixels[rowIndex + areaX][colIndex + areaY], PaintCanvas.pixels[areaX + rowIndex][colIndex + areaY + 1]);
                    }
                } else {
                    if (((PaintCanvas.pixels[rowIndex + areaX][colIndex + areaY] == fillColor ? 1 : 0) & (PaintCanvas.pixels[areaX + rowIndex][colIndex + areaY - 1] != fillColor ? 1 : 0)) != 0) {
                        scratch[rowIndex][colIndex - 1] = (byte)PaintCanvas.blendEven(PaintCanvas.pixels[rowIndex + areaX][colIndex + areaY], PaintCanvas.pixels[areaX + rowIndex][colIndex + areaY - 1]);
                    }
                    if (((PaintCanvas.pixels[rowIndex + areaX][colIndex + areaY] == fillColor ? 1 : 0) & (PaintCanvas.pixels[areaX + rowIndex][colIndex + areaY - 2] != fillColor ? 1 : 0) & (PaintCanvas.pixels[areaX + rowIndex][colIndex + areaY - 1] != fillColor ? 1 : 0)) != 0) {
                        scratch[rowIndex][colIndex - 2] = (byte)PaintCanvas.blendWeighted(PaintCanvas.pixels[rowIndex + areaX][colIndex + areaY], PaintCanvas.pixels[areaX + rowIndex][colIndex + areaY - 1]);
                    }
                    if (((PaintCanvas.pixels[rowIndex + areaX][colIndex + areaY] == fillColor ? 1 : 0) & (PaintCanvas.pixels[areaX + rowIndex][colIndex + areaY + 1] != fillColor ? 1 : 0)) != 0) {
                        scratch[rowIndex][colIndex + 1] = (byte)PaintCanvas.blendEven(PaintCanvas.pixels[rowIndex + areaX][colIndex + areaY], PaintCanvas.pixels[areaX + rowIndex][colIndex + areaY + 1]);
                    }
                    if (((PaintCanvas.pixels[rowIndex + areaX][colIndex + areaY] == fillColor ? 1 : 0) & (PaintCanvas.pixels[areaX + rowIndex][colIndex + areaY + 2] != fillColor ? 1 : 0)) != 0) {
                        scratch[rowIndex][colIndex + 2] = (byte)PaintCanvas.blendWeighted(PaintCanvas.pixels[rowIndex + areaX][colIndex + areaY], PaintCanvas.pixels[areaX + rowIndex][colIndex + areaY + 1]);
                    }
                }
                ++colIndex;
            }
            progress = areaHeight - 1 + rowIndex;
            this.refresh();
            ++rowIndex;
        }
        colIndex = 0;
        while (colIndex < areaHeight) {
            rowIndex = 0;
            while (rowIndex < areaWidth) {
                PaintCanvas.pixels[rowIndex + areaX][colIndex + areaY] = scratch[rowIndex][colIndex];
                ++rowIndex;
            }
            ++colIndex;
        }
    }

    /**
     * Blurs the selection with a weighted average of four neighbours. Neighbours are read from the
     * unchanged pixels and results go into scratch. scratch is first filled from the whole canvas
     * so that cells outside the selection survive the full copy back.
     */
    public void blur() {
        PaintCanvas.loadState();
        title = UiStrings.getString(224);
        subtitle = UiStrings.getString(215);
        progress = 0;
        progressMax = areaHeight - 1;
        this.refresh();
        scratch = new byte[gridRows][gridCols];
        // strength becomes the kernel total: 5 gives 4, 505 gives 9, 1005 gives 14. Because
        // integer division truncates toward zero, every strength from 0 to 104 gives 4.
        strength = 4 + (strength - 5) / 100;
        colIndex = 0;
        while (colIndex < canvasHeight) {
            rowIndex = 0;
            while (rowIndex < canvasWidth) {
                scratch[rowIndex][colIndex] = PaintCanvas.pixels[rowIndex][colIndex];
                ++rowIndex;
            }
            ++colIndex;
        }
        colIndex = areaY;
        while (colIndex < areaY + areaHeight) {
            rowIndex = areaX;
            while (rowIndex < areaX + areaWidth) {
                int curB;
                int curG;
                int curR;
                int sumB;
                int sumG;
                int sumR = sumG = sumB = 0;
                int count = 0;
                // Only neighbours inside the selection count, so edge cells average over fewer of
                // them.
                if (colIndex > areaY) {
                    sumR += PaintCanvas.unsign(PaintCanvas.palette[3 * PaintCanvas.unsign(PaintCanvas.pixels[rowIndex][colIndex - 1])]);
                    sumG += PaintCanvas.unsign(PaintCanvas.palette[1 + 3 * PaintCanvas.unsign(PaintCanvas.pixels[rowIndex][colIndex - 1])]);
                    sumB += PaintCanvas.unsign(PaintCanvas.palette[2 + 3 * PaintCanvas.unsign(PaintCanvas.pixels[rowIndex][colIndex - 1])]);
                    ++count;
                }
                if (colIndex < areaY + areaHeight - 1) {
                    sumR += PaintCanvas.unsign(PaintCanvas.palette[3 * PaintCanvas.unsign(PaintCanvas.pixels[rowIndex][colIndex + 1])]);
                    sumG += PaintCanvas.unsign(PaintCanvas.palette[1 + 3 * PaintCanvas.unsign(PaintCanvas.pixels[rowIndex][colIndex + 1])]);
                    sumB += PaintCanvas.unsign(PaintCanvas.palette[2 + 3 * PaintCanvas.unsign(PaintCanvas.pixels[rowIndex][colIndex + 1])]);
                    ++count;
                }
                if (rowIndex > areaX) {
                    sumR += PaintCanvas.unsign(PaintCanvas.palette[3 * PaintCanvas.unsign(PaintCanvas.pixels[rowIndex - 1][colIndex])]);
                    sumG += PaintCanvas.unsign(PaintCanvas.palette[1 + 3 * PaintCanvas.unsign(PaintCanvas.pixels[rowIndex - 1][colIndex])]);
                    sumB += PaintCanvas.unsign(PaintCanvas.palette[2 + 3 * PaintCanvas.unsign(PaintCanvas.pixels[rowIndex - 1][colIndex])]);
                    ++count;
                }
                if (rowIndex < areaX + areaWidth - 1) {
                    sumR += PaintCanvas.unsign(PaintCanvas.palette[3 * PaintCanvas.unsign(PaintCanvas.pixels[rowIndex + 1][colIndex])]);
                    sumG += PaintCanvas.unsign(PaintCanvas.palette[1 + 3 * PaintCanvas.unsign(PaintCanvas.pixels[rowIndex + 1][colIndex])]);
                    sumB += PaintCanvas.unsign(PaintCanvas.palette[2 + 3 * PaintCanvas.unsign(PaintCanvas.pixels[rowIndex + 1][colIndex])]);
                    ++count;
                }
                // The centre takes whatever weight the neighbours leave, so the total stays at
                // strength. With strength 4, an interior cell gets the plain mean of its four
                // neighbours. With strength 9, a centre of 100 and neighbours summing to 800 give
                // (5*100 + 800)/9 = 144. At a corner, where count is 2, the centre weight is
                // strength - 2.
                int outR = (strength - count) * (curR = PaintCanvas.unsign(PaintCanvas.palette[3 * PaintCanvas.unsign(PaintCanvas.pixels[rowIndex][colIndex])])) + sumR;
                int outG = (strength - count) * (curG = PaintCanvas.unsign(PaintCanvas.palette[1 + 3 * PaintCanvas.unsign(PaintCanvas.pixels[rowIndex][colIndex])])) + sumG;
                int outB = (strength - count) * (curB = PaintCanvas.unsign(PaintCanvas.palette[2 + 3 * PaintCanvas.unsign(PaintCanvas.pixels[rowIndex][colIndex])])) + sumB;
                PaintCanvas.scratch[rowIndex][colIndex] = PaintCanvas.quantize(outR /= strength, outG /= strength, outB /= strength);
                ++rowIndex;
            }
            progress = colIndex - areaY;
            this.refresh();
            ++colIndex;
        }
        // Copies every row of scratch, not only the selection, which is why scratch was filled
        // from the canvas first.
        rowIndex = 0;
        while (rowIndex < gridRows) {
            System.arraycopy(scratch[rowIndex], 0, PaintCanvas.pixels[rowIndex], 0, gridCols);
            ++rowIndex;
        }
    }

    // Fills the region of the picked pixel's colour; a mask image marks the visited pixels.
    static void floodFill() {
        PaintCanvas.loadState();
        Image image = Image.createImage(imageWidth, imageHeight);
        Graphics graphics = image.getGraphics();
        // Cells outside the selection start as marked, so the fill does not spread onto them.
        graphics.setColor(0, 0, 0);
        graphics.fillRect(0, 0, image.getWidth(), image.getHeight());
        graphics.setColor(255, 255, 255);
        graphics.fillRect(areaX, areaY, areaWidth, areaHeight);
        PlatformImages.prepareImage(image);
        // again records whether a sweep marked any cell. The loop ends after a forward sweep that
        // marks none.
        int again = 1;
        // target is the picked cell's colour. Only cells of exactly this index, linked through
        // side neighbours, are filled.
        byte target = pixels[pointerX + offsetX][pointerY + offsetY];
        int newRgb = PaintCanvas.colorOf(fillColor);
        Graphics canvasGraphics = canvasImage.getGraphics();
        // Nothing is filled when the picked cell already has fillColor or lies outside the
        // selection.
        if (((target != fillColor ? 1 : 0) & (pointerX + offsetX >= areaX ? 1 : 0) & (pointerY + offsetY >= areaY ? 1 : 0) & (pointerX + offsetX < areaX + areaWidth ? 1 : 0) & (pointerY + offsetY < areaY + areaHeight ? 1 : 0)) != 0) {
            pixels[pointerX + offsetX][pointerY + offsetY] = fillColor;
            canvasGraphics.setColor(newRgb);
            // The seed is marked 1 in the mask and painted at once. Every other filled cell
            // reaches canvasImage only in the final loop.
            PlatformImages.applyRgb(pointerX + offsetX, pointerY + offsetY, 1);
            canvasGraphics.fillRect(pointerX + offsetX, pointerY + offsetY, 1, 1);
            while (again != 0) {
                int col;
                int row;
                again = 0;
                // Forward sweep: each marked cell in the selection marks and recolours every
                // unmarked side neighbour of colour target. The canvas-edge tests guard the array
                // indices, and the mask holds the fill inside the selection. A cell marked early
                // in the sweep can spread again later in the same sweep, so the fill runs quickly
                // down and right.
                for (col = areaY; col < areaY + areaHeight; ++col) {
                    for (row = areaX; row < areaX + areaWidth; ++row) {
                        if (!(PlatformImages.pixelOf(row, col) > 0)) continue;
                        if (row > 0 && ((PlatformImages.pixelOf(row - 1, col) == 0 ? 1 : 0) & (pixels[row - 1][col] == target ? 1 : 0)) != 0) {
                            PlatformImages.applyRgb(row - 1, col, 1);
                            pixels[row - 1][col] = fillColor;
                            again = 1;
                        }
                        if (row < canvasWidth - 1 && ((PlatformImages.pixelOf(row + 1, col) == 0 ? 1 : 0) & (pixels[row + 1][col] == target ? 1 : 0)) != 0) {
                            PlatformImages.applyRgb(row + 1, col, 1);
                            pixels[row + 1][col] = fillColor;
                            again = 1;
                        }
                        if (col > 0 && ((PlatformImages.pixelOf(row, col - 1) == 0 ? 1 : 0) & (pixels[row][col - 1] == target ? 1 : 0)) != 0) {
                            pixels[row][col - 1] = fillColor;
                            PlatformImages.applyRgb(row, col - 1, 1);
                            again = 1;
                        }
                        if (col < canvasHeight - 1 && ((PlatformImages.pixelOf(row, col + 1) == 0 ? 1 : 0) & (pixels[row][col + 1] == target ? 1 : 0)) != 0) {
                            pixels[row][col + 1] = fillColor;
                            PlatformImages.applyRgb(row, col + 1, 1);
                            again = 1;
                        }
                    }
                }
                // This continue goes back to the while test. When the forward sweep changed
                // nothing, the loop ends without a backward sweep.
                if (again == 0) continue;
                // The backward sweep starts from the far corner, so the fill also travels quickly
                // up and left.
                for (col = areaY + areaHeight - 1; col > areaY - 1; --col) {
                    for (row = areaX + areaWidth - 1; row > areaX - 1; --row) {
                        if (!(PlatformImages.pixelOf(row, col) > 0)) continue;
                        if (row > 0 && ((PlatformImages.pixelOf(row - 1, col) == 0 ? 1 : 0) & (pixels[row - 1][col] == target ? 1 : 0)) != 0) {
                            PlatformImages.applyRgb(row - 1, col, 1);
                            pixels[row - 1][col] = fillColor;
                            again = 1;
                        }
                        if (row < canvasWidth - 1 && ((PlatformImages.pixelOf(row + 1, col) == 0 ? 1 : 0) & (pixels[row + 1][col] == target ? 1 : 0)) != 0) {
                            PlatformImages.applyRgb(row + 1, col, 1);
                            pixels[row + 1][col] = fillColor;
                            again = 1;
                        }
                        if (col > 0 && ((PlatformImages.pixelOf(row, col - 1) == 0 ? 1 : 0) & (pixels[row][col - 1] == target ? 1 : 0)) != 0) {
                            pixels[row][col - 1] = fillColor;
                            PlatformImages.applyRgb(row, col - 1, 1);
                            again = 1;
                        }
                        if (col < canvasHeight - 1 && ((PlatformImages.pixelOf(row, col + 1) == 0 ? 1 : 0) & (pixels[row][col + 1] == target ? 1 : 0)) != 0) {
                            pixels[row][col + 1] = fillColor;
                            PlatformImages.applyRgb(row, col + 1, 1);
                            again = 1;
                        }
                    }
                }
            }
            // canvasGraphics still holds newRgb from the seed step, so every cell marked 1 is
            // painted in the fill colour.
            for (int col = areaY; col < areaY + areaHeight; ++col) {
                for (int row = areaX; row < areaX + areaWidth; ++row) {
                    if (PlatformImages.pixelOf(row, col) != 1) continue;
                    canvasGraphics.fillRect(row, col, 1, 1);
                }
            }
        }
    }

    // Fills outward from the picked pixel until pixels of the edge colour are reached.
    static void boundaryFill() {
        PaintCanvas.loadState();
        Image image = Image.createImage(imageWidth, imageHeight);
        Graphics graphics = image.getGraphics();
        // Cells outside the selection start as marked, so the fill does not spread onto them.
        graphics.setColor(0, 0, 0);
        graphics.fillRect(0, 0, image.getWidth(), image.getHeight());
        graphics.setColor(255, 255, 255);
        graphics.fillRect(areaX, areaY, areaWidth, areaHeight);
        PlatformImages.prepareImage(image);
        int again = 1;
        // The fill spreads through any cell whose index differs from edge, including cells that
        // already have fillColor.
        byte edge = edgeColor;
        Graphics canvasGraphics = canvasImage.getGraphics();
        // Set once, because the seed and the final loop both paint in this colour.
        canvasGraphics.setColor(PaintCanvas.colorOf(fillColor));
        // Nothing is filled when the picked cell has the edge colour or lies outside the
        // selection.
        if (((pixels[pointerX + offsetX][pointerY + offsetY] != edge ? 1 : 0) & (pointerX + offsetX >= areaX ? 1 : 0) & (pointerY + offsetY >= areaY ? 1 : 0) & (pointerX + offsetX < areaX + areaWidth ? 1 : 0) & (pointerY + offsetY < areaY + areaHeight ? 1 : 0)) != 0) {
            PlatformImages.applyRgb(pointerX + offsetX, pointerY + offsetY, 1);
            pixels[pointerX + offsetX][pointerY + offsetY] = fillColor;
            canvasGraphics.fillRect(pointerX + offsetX, pointerY + offsetY, 1, 1);
            // Uses the same alternating forward and backward sweeps as floodFill. The test "equal
            // to target" becomes "not equal to edge".
            while (again != 0) {
                int col;
                int row;
                again = 0;
                for (col = areaY; col < areaY + areaHeight; ++col) {
                    for (row = areaX; row < areaX + areaWidth; ++row) {
                        if (!(PlatformImages.pixelOf(row, col) > 0)) continue;
                        if (row > 0 && ((PlatformImages.pixelOf(row - 1, col) == 0 ? 1 : 0) & (pixels[row - 1][col] != edge ? 1 : 0)) != 0) {
                            PlatformImages.applyRgb(row - 1, col, 1);
                            pixels[row - 1][col] = fillColor;
                            again = 1;
                        }
                        if (row < canvasWidth - 1 && ((PlatformImages.pixelOf(row + 1, col) == 0 ? 1 : 0) & (pixels[row + 1][col] != edge ? 1 : 0)) != 0) {
                            PlatformImages.applyRgb(row + 1, col, 1);
                            pixels[row + 1][col] = fillColor;
                            again = 1;
                        }
                        if (col > 0 && ((PlatformImages.pixelOf(row, col - 1) == 0 ? 1 : 0) & (pixels[row][col - 1] != edge ? 1 : 0)) != 0) {
                            pixels[row][col - 1] = fillColor;
                            PlatformImages.applyRgb(row, col - 1, 1);
                            again = 1;
                        }
                        if (col < canvasHeight - 1 && ((PlatformImages.pixelOf(row, col + 1) == 0 ? 1 : 0) & (pixels[row][col + 1] != edge ? 1 : 0)) != 0) {
                            pixels[row][col + 1] = fillColor;
                            PlatformImages.applyRgb(row, col + 1, 1);
                            again = 1;
                        }
                    }
                }
                // When the forward sweep marked nothing, this continue ends the loop.
                if (again == 0) continue;
                for (col = areaY + areaHeight - 1; col > areaY - 1; --col) {
                    for (row = areaX + areaWidth - 1; row > areaX - 1; --row) {
                        if (!(PlatformImages.pixelOf(row, col) > 0)) continue;
                        if (row > 0 && ((PlatformImages.pixelOf(row - 1, col) == 0 ? 1 : 0) & (pixels[row - 1][col] != edge ? 1 : 0)) != 0) {
                            PlatformImages.applyRgb(row - 1, col, 1);
                            pixels[row - 1][col] = fillColor;
                            again = 1;
                        }
                        if (row < canvasWidth - 1 && ((PlatformImages.pixelOf(row + 1, col) == 0 ? 1 : 0) & (pixels[row + 1][col] != edge ? 1 : 0)) != 0) {
                            PlatformImages.applyRgb(row + 1, col, 1);
                            pixels[row + 1][col] = fillColor;
                            again = 1;
                        }
                        if (col > 0 && ((PlatformImages.pixelOf(row, col - 1) == 0 ? 1 : 0) & (pixels[row][col - 1] != edge ? 1 : 0)) != 0) {
                            pixels[row][col - 1] = fillColor;
                            PlatformImages.applyRgb(row, col - 1, 1);
                            again = 1;
                        }
                        if (col < canvasHeight - 1 && ((PlatformImages.pixelOf(row, col + 1) == 0 ? 1 : 0) & (pixels[row][col + 1] != edge ? 1 : 0)) != 0) {
                            pixels[row][col + 1] = fillColor;
                            PlatformImages.applyRgb(row, col + 1, 1);
                            again = 1;
                        }
                    }
                }
            }
            // Marked cells are painted with the fillColor set before the seed.
            for (int col = areaY; col < areaY + areaHeight; ++col) {
                for (int row = areaX; row < areaX + areaWidth; ++row) {
                    if (PlatformImages.pixelOf(row, col) != 1) continue;
                    canvasGraphics.fillRect(row, col, 1, 1);
                }
            }
        }
    }

    /**
     * Stamps brushPixels onto the canvas with its top-left corner at (offX, offY). Cells off the
     * canvas, and cells whose brush index equals ColorPicker.selectedValue, are skipped. amount 0
     * copies the brush; otherwise each channel becomes canvas*amount/100 + brush*(100 -
     * amount)/100, so larger amounts keep more of the canvas. The result is built in a full
     * scratch copy, then written back and painted over the brush footprint only.
     */
    public void pasteBrush(int offX, int offY, int amount) {
        PaintCanvas.loadState();
        title = UiStrings.getString(225);
        subtitle = UiStrings.getString(215);
        progress = 0;
        progressMax = tileRows - 1;
        this.refresh();
        // Both sides are compared through unsign, so a transparent value of 255 matches a stored
        // byte of -1.
        int transparent = ColorPicker.selectedValue;
        int tileRow = 1;
        Graphics graphics = canvasImage.getGraphics();
        int baseX = offX;
        int baseY = offY;
        // scratch is sized like pixels and filled over the canvas area, so blends read the current
        // canvas colour of each target.
        PaintCanvas.scratch = new byte[pixels.length][pixels[0].length];
        for (int i2 = 0; i2 < canvasWidth; ++i2) {
            for (int j2 = 0; j2 < canvasHeight; ++j2) {
                PaintCanvas.scratch[i2][j2] = pixels[i2][j2];
            }
        }
        if (amount == 0) {
            for (int j2 = 0; j2 < tileRows; ++j2) {
                for (int i2 = 0; i2 < tileCols; ++i2) {
                    // Skips the cell when any bound fails or the brush cell is transparent.
                    if (((i2 + baseX > -1 ? 1 : 0) & (i2 + baseX < canvasWidth ? 1 : 0) & (j2 + baseY > -1 ? 1 : 0) & (j2 + baseY < canvasHeight ? 1 : 0)) == 0 || PaintCanvas.unsign(brushPixels[i2][j2]) == PaintCanvas.unsign(transparent)) continue;
                    PaintCanvas.scratch[i2 + baseX][j2 + baseY] = brushPixels[i2][j2];
                }
                progress = j2;
                this.refresh();
            }
        } else {
            for (int j2 = 0; j2 < tileRows; ++j2) {
                for (int i2 = 0; i2 < tileCols; ++i2) {
                    if (((i2 + baseX > -1 ? 1 : 0) & (i2 + baseX < canvasWidth ? 1 : 0) & (j2 + baseY > -1 ? 1 : 0) & (j2 + baseY < canvasHeight ? 1 : 0)) == 0 || PaintCanvas.unsign(brushPixels[i2][j2]) == PaintCanvas.unsign(transparent)) continue;
                    // Worked example: amount 25, canvas red 200 and brush red 40 give 200*25/100 +
                    // 40*75/100 = 50 + 30 = 80.
                    PaintCanvas.scratch[i2 + baseX][j2 + baseY] = PaintCanvas.quantize(PaintCanvas.redOf(PaintCanvas.scratch[i2 + baseX][j2 + baseY]) * amount / 100 + PaintCanvas.redOf(brushPixels[i2][j2]) * (100 - amount) / 100, PaintCanvas.greenOf(PaintCanvas.scratch[i2 + baseX][j2 + baseY]) * amount / 100 + PaintCanvas.greenOf(brushPixels[i2][j2]) * (100 - amount) / 100, PaintCanvas.blueOf(PaintCanvas.scratch[i2 + baseX][j2 + baseY]) * amount / 100 + PaintCanvas.blueOf(brushPixels[i2][j2]) * (100 - amount) / 100);
                }
                progress = j2;
                this.refresh();
            }
        }
        // Second phase: every in-bounds footprint cell is copied from scratch and painted,
        // transparent ones included. Those still hold their old canvas value.
        title = UiStrings.getString(225);
        subtitle = UiStrings.getString(226);
        progress = 0;
        progressMax = tileRows - 1;
        this.refresh();
        for (int j2 = 0; j2 < tileRows; ++j2) {
            for (int i2 = 0; i2 < tileCols; ++i2) {
                if (((i2 + baseX > -1 ? 1 : 0) & (i2 + baseX < canvasWidth ? 1 : 0) & (j2 + baseY > -1 ? 1 : 0) & (j2 + baseY < canvasHeight ? 1 : 0)) == 0) continue;
                byte pixel = PaintCanvas.scratch[i2 + baseX][j2 + baseY];
                PaintCanvas.pixels[i2 + baseX][j2 + baseY] = pixel;
                graphics.setColor(PaintCanvas.colorOf(pixel));
                graphics.fillRect(i2 + baseX, j2 + baseY, 1, 1);
            }
            progress = j2;
            this.refresh();
        }
    }

    /**
     * Turns every fillColor cell in the selection into edgeColor and paints each one into
     * canvasImage. The paint colour is set once because every changed cell gets the same colour.
     */
    public void replaceColor() {
        PaintCanvas.loadState();
        title = UiStrings.getString(227);
        subtitle = UiStrings.getString(215);
        progress = 0;
        progressMax = areaWidth - 1;
        this.refresh();
        Graphics graphics = canvasImage.getGraphics();
        int i1 = 0;
        int i2 = 1;
        graphics.setColor(PaintCanvas.colorOf(edgeColor));
        rowIndex = areaX;
        while (rowIndex < areaX + areaWidth) {
            colIndex = areaY;
            while (colIndex < areaY + areaHeight) {
                if (PaintCanvas.pixels[rowIndex][colIndex] == fillColor) {
                    PaintCanvas.pixels[rowIndex][colIndex] = edgeColor;
                    graphics.fillRect(rowIndex, colIndex, 1, 1);
                }
                ++colIndex;
            }
            // Progress counts along the first index.
            progress = rowIndex - areaX;
            this.refresh();
            ++rowIndex;
        }
    }

    /**
     * Sets the editor's selection to the whole canvas, using this class's canvasWidth and
     * canvasHeight. resize calls it after updating those, so the selection matches the new size.
     */
    static void selectAll() {
        EditorCanvas.selectionX = 0;
        EditorCanvas.selectionY = 0;
        EditorCanvas.selectionWidth = PaintCanvas.canvasWidth;
        EditorCanvas.selectionHeight = PaintCanvas.canvasHeight;
    }

    /**
     * Rebuilds the image at twice its width and height through resample. It then fits the visible
     * window and, if the cursor now lies outside the canvas, recentres.
     */
    public void resize() {
        PaintCanvas.loadState();
        // resample reads its target size from GridSizeCanvas.widthValue and heightValue. Doubling
        // keeps the height even, which resample's two-line steps need.
        GridSizeCanvas.widthValue = canvasWidth * 2;
        GridSizeCanvas.heightValue = canvasHeight * 2;
        // canvasWidth and canvasHeight still hold the old size here. resample uses them as the
        // source size, so they are updated only afterwards.
        this.resample();
        canvasWidth = GridSizeCanvas.widthValue;
        canvasHeight = GridSizeCanvas.heightValue;
        // The whole width is shown when the canvas is at most viewWidthCells wide. With 32 view
        // cells, a canvas 20 wide gives a visible width of 20, and one 64 wide gives 32.
        if (canvasWidth < EditorCanvas.viewWidthCells + 1) {
            EditorCanvas.visibleWidth = canvasWidth;
        } else {
            EditorCanvas.visibleWidth = EditorCanvas.viewWidthCells;
        }
        if (canvasHeight < EditorCanvas.viewHeightCells + 1) {
            EditorCanvas.visibleHeight = canvasHeight;
        } else {
            EditorCanvas.visibleHeight = EditorCanvas.viewHeightCells;
        }
        needsRedraw = true;
        PaintCanvas.selectAll();
        // moved is computed before the clamps below, from EditorCanvas.offsetX and offsetY.
        // loadState copied those same values into PaintCanvas.offsetX and offsetY, so both sets of
        // tests start from equal offsets.
        int moved = (EditorCanvas.cursorX + EditorCanvas.offsetX > canvasWidth - 1 ? 1 : 0) | (EditorCanvas.cursorY + EditorCanvas.offsetY > canvasHeight - 1 ? 1 : 0);
        if (EditorCanvas.cursorX + PaintCanvas.offsetX > canvasWidth - 1) {
            // Pulls the offset back so that cursor plus offset is the last column. A cursor at 10
            // on a canvas 64 wide gives an offset of 53.
            PaintCanvas.offsetX = canvasWidth - 1 - EditorCanvas.cursorX;
        }
        if (EditorCanvas.cursorY + PaintCanvas.offsetY > canvasHeight - 1) {
            PaintCanvas.offsetY = canvasHeight - 1 - EditorCanvas.cursorY;
        }
        // Recentres only when the cursor lay outside the canvas before the clamps.
        if (moved != 0) {
            EditorCanvas.centerView();
        }
    }

    /**
     * Scales pixels from canvasWidth x canvasHeight to GridSizeCanvas.widthValue x heightValue by
     * nearest-neighbour sampling. It fills the target two lines at a time and paints each cell
     * into canvasImage. The source for target x is ((x + 1)*oldWidth - 1)/newWidth; old 4 and new
     * 8 map x = 0..7 to 0, 0, 1, 1, 2, 2, 3, 3.
     */
    public void resample() {
        title = UiStrings.getString(228);
        subtitle = UiStrings.getString(215);
        progress = 0;
        progressMax = GridSizeCanvas.heightValue - 1;
        this.refresh();
        int i1 = 0;
        int i2 = 0;
        // The target is larger than the source, so it is built in scratch: writing into pixels
        // directly would overwrite source cells before they are read. scratch starts all zero, so
        // cells beyond the new size become index 0 in the copy back.
        scratch = new byte[gridRows][gridCols];
        Graphics graphics = canvasImage.getGraphics();
        boolean verticalMode = OptionsCanvas.toggleState;
        colIndex = 0;
        while (colIndex < GridSizeCanvas.heightValue) {
            rowIndex = 0;
            while (rowIndex < GridSizeCanvas.widthValue) {
                int i3 = (rowIndex + 1) * canvasWidth;
                int i4 = (colIndex + 1) * canvasHeight;
                byte b1 = pixels[(i3 - 1) / GridSizeCanvas.widthValue][(i4 - 1) / GridSizeCanvas.heightValue];
                scratch[rowIndex][colIndex] = b1;
                graphics.setColor(PaintCanvas.colorOf(b1));
                graphics.fillRect(rowIndex, colIndex, 1, 1);
                // With the toggle on, every odd line is its even line at half brightness. With it
                // off, only the last pair does that, and each other odd line mixes its even line
                // with the source of the next even line.
                if (verticalMode | !verticalMode & colIndex + 2 >= GridSizeCanvas.heightValue | !verticalMode & rowIndex > GridSizeCanvas.widthValue) {
                    scratch[rowIndex][colIndex + 1] = PaintCanvas.quantize(PaintCanvas.redOf(b1) / 2, PaintCanvas.greenOf(b1) / 2, PaintCanvas.blueOf(b1) / 2);
                    graphics.setColor(PaintCanvas.colorOf(scratch[rowIndex][colIndex + 1]));
                    graphics.fillRect(rowIndex, colIndex + 1, 1, 1);
                } else {
                    int i5 = (rowIndex + 1) * canvasWidth;
                    // (colIndex + 3)*canvasHeight is the source formula for target line colIndex +
                    // 2, so b2 is the cell that the next even line copies.
                    int i6 = (colIndex + 3) * canvasHeight;
                    byte b2 = pixels[(i5 - 1) / GridSizeCanvas.widthValue][(i6 - 1) / GridSizeCanvas.heightValue];
                    // The sum is divided by three, not two, so equal inputs come out darker: 150
                    // and 150 give 100.
                    scratch[rowIndex][colIndex + 1] = PaintCanvas.quantize((PaintCanvas.redOf(b2) + PaintCanvas.redOf(b1)) / 3, (PaintCanvas.greenOf(b2) + PaintCanvas.greenOf(b1)) / 3, (PaintCanvas.blueOf(b2) + PaintCanvas.blueOf(b1)) / 3);
                    graphics.setColor(PaintCanvas.colorOf(scratch[rowIndex][colIndex + 1]));
                    graphics.fillRect(rowIndex, colIndex + 1, 1, 1);
                }
                ++rowIndex;
            }
            progress = colIndex;
            this.refresh();
            // Steps two lines at a time and also writes colIndex + 1, so heightValue must be even
            // or the arrays one line larger.
            colIndex += 2;
        }
        int i3 = 0;
        // Copies whole rows of scratch back over pixels.
        for (int i4 = 0; i4 < gridRows; ++i4) {
            System.arraycopy(scratch[i4], 0, pixels[i4], 0, gridCols);
        }
    }

    /**
     * EditorCanvas.shouldRefresh decides from progress and progressMax whether to redraw. When it
     * allows one, serviceRepaints handles the repaint before returning, so the progress screen
     * updates while an effect is still running on this thread.
     */
    public void refresh() {
        if (!EditorCanvas.shouldRefresh(progress, progressMax)) {
            return;
        }
        this.repaint();
        this.serviceRepaints();
    }

    /**
     * Repaints every selection cell from pixels into canvasImage under its own title and progress
     * count. paint calls it after effects that change only pixels.
     */
    public void redrawArea(String newTitle, String newSubtitle) {
        PaintCanvas.loadState();
        busy = true;
        title = newTitle;
        subtitle = newSubtitle;
        progress = 0;
        progressMax = areaHeight - 1;
        this.refresh();
        Graphics graphics = canvasImage.getGraphics();
        colIndex = areaY;
        while (colIndex < areaY + areaHeight) {
            rowIndex = areaX;
            while (rowIndex < areaX + areaWidth) {
                graphics.setColor(PaintCanvas.colorOf(PaintCanvas.pixels[rowIndex][colIndex]));
                graphics.fillRect(rowIndex, colIndex, 1, 1);
                ++rowIndex;
            }
            progress = colIndex - areaY;
            this.refresh();
            ++colIndex;
        }
        busy = false;
    }

    @Override
    protected void paint(Graphics graphics) {
        // The effect runs inside paint. needsRedraw is cleared first, so the paints that refresh
        // forces during the effect draw only the progress screen below.
        if (needsRedraw) {
            needsRedraw = false;
            busy = true;
            // Actions 1, 6, 7, 10 and 12 paint their own cells into canvasImage; the other actions
            // are followed by redrawArea.
            if (action == 1) {
                this.pasteBrush(PasteScreen.offsetX, PasteScreen.offsetY, ParamSliderCanvas.volume);
            }
            if (action == 2) {
                this.blur();
                this.redrawArea(UiStrings.getString(224), UiStrings.getString(229));
            }
            if (action == 3) {
                this.applyEdgeShading();
                this.redrawArea(UiStrings.getString(214), UiStrings.getString(229));
            }
            if (action == 4) {
                this.applyGradient();
                this.redrawArea(UiStrings.getString(216), UiStrings.getString(229));
            }
            if (action == 5) {
                this.smearColumns();
                this.redrawArea(UiStrings.getString(217), UiStrings.getString(229));
            }
            if (action == 6) {
                this.sprinkle(EditorCanvas.effectStrength);
            }
            if (action == 7) {
                this.resize();
            }
            if (action == 8) {
                this.drawHighlight();
                this.redrawArea(UiStrings.getString(220), UiStrings.getString(226));
            }
            if (action == 9) {
                this.drawOutline();
                this.redrawArea(UiStrings.getString(221), UiStrings.getString(226));
            }
            if (action == 10) {
                this.drawShadow(ShadowScreen.offsetX, ShadowScreen.offsetY);
            }
            if (action == 11) {
                this.blendEdges();
                this.redrawArea(UiStrings.getString(223), UiStrings.getString(226));
            }
            if (action == 12) {
                this.replaceColor();
            }
            // Written back so that a size change from resize reaches the editor. For the other
            // actions the values are unchanged.
            EditorCanvas.mapWidth = canvasWidth;
            EditorCanvas.mapHeight = canvasHeight;
            busy = false;
            EditorCanvas.needsRepaint = true;
            EditorCanvas.command = "";
            // After any run, including one with an unknown action, control returns to the menu
            // screen.
            MIDlet1.display.setCurrent(MIDlet1.menuScreen);
        }
        if (busy) {
            WidgetPainter.drawTitleBarWithIcon(graphics, title, EditorCanvas.titleImage);
            // == compares String references, so these two icons appear only when subtitle holds
            // the very objects that getString returned.
            if (subtitle == UiStrings.getString(230)) {
                graphics.drawImage(MainMenuCanvas.icons[2], 5, 20, 20);
            } else if (subtitle == UiStrings.getString(231)) {
                graphics.drawImage(MainMenuCanvas.icons[1], 5, 20, 20);
            } else {
                graphics.drawImage(MainMenuCanvas.icons[3], 5, 20, 20);
            }
            WidgetPainter.drawBoldText(graphics, subtitle, EditorCanvas.screenWidth - 3, 35, 24, 0, 0, 0, true);
            // The bar shows progress against progressMax for the current phase.
            WidgetPainter.drawProgressPercent(graphics, 10, EditorCanvas.screenHeight - 33, EditorCanvas.screenWidth - 11, EditorCanvas.screenHeight - 19, progressMax, progress);
        }
    }
}
