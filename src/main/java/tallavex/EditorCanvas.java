/*
 * Holds a palette-based pixel editor for a MIDP phone: all of its state lives in static fields,
 * and it draws and edits on one full-screen Canvas. The picture is stored as palette indices in
 * pixels[x][y] and mirrored into the off-screen drawBuffer image, which paint copies to the
 * screen; palette holds 256 RGB triples. A string left in command, or a pending flag, is acted on
 * by the next paint, which either runs an edit, opens another screen through showScreen, or
 * configures a MessageBox. Edits call saveUndo first so that undo can swap the previous picture
 * back. Shapes and text are drawn into previewImage and stamped onto the picture through
 * applyMask.
 */
package tallavex;

import java.io.IOException;
import java.io.InputStream;
import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

public class EditorCanvas extends Canvas implements CommandListener {
    /**
     * Set from the answer to the camera confirmation dialog in keyPressed, just before the camera
     * screen is requested.
     */
    static boolean rotateOnImport;
    /**
     * Copied into thickness by the line-thickness command, which raises it to at least 1.
     */
    static int thicknessSetting = 0;
    static int spareInt;
    static int defaultDepth = 3;
    static int spareLimit;
    /**
     * Shape line width in cells. Above 1, shapes are stamped through applyThickMask instead of
     * applyMask.
     */
    static int thickness = 1;
    /**
     * Graphics of previewImage. Shape and text drawing writes into it before the result is stamped
     * onto the picture.
     */
    static Graphics activeGraphics;
    /**
     * Passed to Graphics.setStrokeStyle, so 0 is SOLID and 1 is DOTTED. The keyCall key and a menu
     * command toggle between the two.
     */
    static int strokeStyle;
    /**
     * Raw key codes compared with keyCode in keyPressed. When SettingsCanvas.directKeys is off,
     * altKeyUp to altKeyRight are swapped with the digit keys 2, 8, 4 and 6, and keyFire becomes
     * digit 5.
     */
    static int keyFire = -26;
    static int altKeyUp = -59;
    static int altKeyDown = -60;
    static int altKeyLeft = -61;
    static int altKeyRight = -62;
    /**
     * keyEnd cancels a ready-state dialog, enters preview mode or leaves it. keyCall toggles
     * strokeStyle. The two soft keys answer dialogs, or open the palette and the quick menu.
     */
    static int keyEnd = -12;
    static int keyCall = -11;
    static int softKeyLeft = -1;
    static int softKeyRight = -4;
    /**
     * Tell the colour picker, opened for a GIF or ICO export, which of the two exports it serves.
     */
    static boolean pickingForGif = false;
    static boolean pickingForIco = false;
    /**
     * When set, showScreen runs System.gc before each screen change. It is saved as the fifth
     * settings record on exit.
     */
    static boolean autoClean = true;
    /**
     * Passed to BitmapFont.drawText by renderText. When it is false, that render clears
     * TextEditorCanvas.text; renderText then sets it back to true.
     */
    static boolean typedText = true;
    /**
     * Flipped on each BatchCreate pass, so the passes alternate between writing a GIF and opening
     * the next BMP.
     */
    static boolean batchMode = false;
    /**
     * Copy of the picture taken by the comparator command. Preview mode shows it centred in place
     * of the live picture while showCompare is on.
     */
    static Image compareImage = Image.createImage(1, 1);
    static boolean showCompare = false;
    /**
     * Full-screen view hides the side panel, moves the coordinates into the title bar and widens
     * the window to nearly the screen width.
     */
    static boolean fullScreenView = false;
    static Random random = new Random();
    /**
     * Scratch image, padded to a multiple of 8 in each direction. Shapes and text are drawn on it
     * in black over white, and applyMask and applyThickMask read it back to find which cells to
     * paint.
     */
    static Image previewImage;
    /**
     * Requests a full redraw of the title, picture and status icons on the next editing paint.
     * paint clears it once it has drawn them.
     */
    static boolean needsRepaint;
    static boolean resetPending;
    /**
     * Set while a new picture size is waiting. GridSizeCanvas.mode decides whether paint then
     * creates a new image, resizes the canvas or scales the picture.
     */
    static boolean pendingSizeChange;
    static boolean spareFlag;
    static boolean extraFlag;
    static boolean verticalScan;
    /**
     * On a 32x32 picture it splits the view into four 16x16 quarters drawn with a 3-pixel gap. For
     * editMode 2 it also switches the frame readout and hides the frame ticks.
     */
    static boolean gridMode;
    /**
     * When true the grid is drawn zoomed, each cell as a 2x2 block, and viewWidthCells and
     * viewHeightCells are halved to match.
     */
    static boolean halfScale;
    /**
     * Makes drawCanvas rebuild drawBuffer from pixels before drawing. This is needed after the
     * palette or the whole picture changes without drawBuffer being updated.
     */
    static boolean needsBufferRefresh;
    /**
     * While true, paint draws the MessageBox instead of dispatching commands, and keyPressed
     * handles only the dialog keys.
     */
    static boolean dialogOpen;
    static boolean initFlag;
    /**
     * A text stamp waiting for the next editing paint, which runs renderText.
     */
    static boolean pendingTextStamp;
    /**
     * Takes the values 0, 1 or 2. Mode 2 is labelled BMX and treats the picture as four frames
     * stacked vertically. Any value above 0 makes the left soft key flip the foreground between
     * indices 0 and 255.
     */
    static int editMode;
    static int savedEditMode;
    /**
     * Absolute picture coordinates of the first and second shape points. Unlike cursorX, they
     * already include offsetX and offsetY.
     */
    static int markX;
    static int markY;
    static int endX;
    static int endY;
    static int spareIndex;
    static int spareCounter;
    static int fontHeight;
    static int savedMapWidth;
    static int savedMapHeight;
    /**
     * Number of shape points placed so far: 0 or 1 for the two-point tools, up to 2 for the
     * triangle. paint and drawCursor mark each placed point.
     */
    static int pendingClicks;
    /**
     * Cells moved per key press: 5 while a key repeats with a tool that does not paint on
     * movement, otherwise 1.
     */
    static int keyStep;
    /**
     * Extra 3-pixel shift for cells in the right or lower half of a grid-mode 32x32 picture. It
     * matches the gap drawCanvas leaves between the quarters.
     */
    int markerDX;
    int markerDY;
    /**
     * Pen state of the brush tool (toolMode 1). While the pen is down, drawCursor paints each cell
     * the cursor leaves with the foreground.
     */
    static boolean brushDown;
    /**
     * While true, drawCursor neither paints nor inverts the cell the cursor left. keyPressed sets
     * it when the next move may scroll the view and before opening a quick menu.
     */
    static boolean keepSelection;
    /**
     * Set by paint while the editor is showing. Branches that open another screen clear it, so the
     * cursor and scrollbars are not drawn over the change.
     */
    static boolean isEditing;
    static boolean keyRepeating = false;
    /**
     * While true, paint shows the progress screen instead of the editor and keyPressed ignores
     * every key.
     */
    static boolean busy = false;
    /**
     * Chooses whether mosaic and gradient act on every cell of the selection or only on cells of
     * PixelCanvas.pickedColor.
     */
    static boolean wholeSelection;
    static boolean spareFlag0;
    /**
     * Title, text and counters of the progress screen. paint's busy branch draws them, and
     * refreshProgress repaints at intervals.
     */
    static String progressTitle = "";
    static String progressText = "";
    static int progressStep = 0;
    static int progressTotal = 0;
    /**
     * Slider value read by contrast, brightness and gamma through factor = (1005 - effectStrength)
     * / 10. An effectStrength of 505 gives factor 50, which leaves the channels unchanged in all
     * three before quantizing.
     */
    static int effectStrength;
    /**
     * Preview mode shows only the picture, centred on grey, and sends keys to the preview branch
     * at the end of keyPressed.
     */
    static boolean previewMode = false;
    static boolean previewClosed = false;
    /**
     * Asks paint to redraw only the tool icon, selection marker, pen mark, stroke sample and
     * colour swatches, without a full redraw.
     */
    static boolean needsOverlay = false;
    /**
     * Flood or boundary fill deferred to the next full paint, which draws a clock frame and then
     * calls PaintCanvas.
     */
    static boolean pendingFloodFill = false;
    static boolean pendingBoundaryFill = false;
    /**
     * Flags that toggleInvertFlags negates, entries 0 through 2048.
     */
    static boolean[] invertFlags = new boolean[2050];
    static Image titleImage;
    /**
     * Three clock frames passed to PlatformImages.renderImage at the bottom-right corner during
     * long redraws.
     */
    static Image[] clockIcons = new Image[3];
    static Image[] modeIcons = new Image[3];
    /**
     * A single sheet of 16x16 tool icons, five per row. paint clips it to one icon chosen by
     * toolMode.
     */
    static Image[] toolIconSheet = new Image[1];
    static Image[] effectIcons = new Image[1];
    static Image[] selectIcons = new Image[1];
    /**
     * Palette indices of the drawing and background colours. As signed bytes, -1 stands for index
     * 255, so the defaults are indices 0 and 255.
     */
    static byte foregroundIndex;
    static byte backgroundIndex;
    /**
     * canvasWidth and canvasHeight equal the screen size and bound every pixel array, so no
     * picture can be larger than the screen. The padded values round each up to a multiple of 8.
     */
    static int canvasWidth;
    static int paddedWidth;
    static int canvasHeight;
    static int paddedHeight;
    /**
     * Picture as palette indices in column-major order, pixels[x][y]. Only the top-left mapWidth
     * by mapHeight part belongs to the current picture.
     */
    static byte[][] pixels;
    /**
     * Scratch array reallocated by undo, paste, rotate, scaleImage and applyThickMask; its shape
     * differs with each use.
     */
    static byte[][] tempPixels;
    /**
     * Copy of the picture written by saveUndo, which undo swaps with pixels.
     */
    static byte[][] undoPixels;
    /**
     * Cells of the last copied selection, from (0, 0) up to clipboardWidth by clipboardHeight. For
     * a GIF or ICO export, paint points it at pixels itself.
     */
    static byte[][] clipboardPixels;
    static boolean hasClipboard;
    static int clipboardWidth;
    static int clipboardHeight;
    /**
     * Image of the clipboard in palette colours, handed to PasteScreen. rebuildClipboardImage
     * redraws it after a palette change.
     */
    static Image snapshotImage;
    /**
     * 256 entries of three bytes each, red, green and blue, one entry per palette index. The bytes
     * are signed, so every read goes through unsigned.
     */
    static byte[] palette = new byte[768];
    static byte[] tempPalette;
    /**
     * Palette copy taken by saveUndo and swapped back by undo.
     */
    static byte[] paletteBackup = new byte[768];
    static byte[] oneByteBuffer = new byte[1];
    static byte[] scratchBytes = new byte[4];
    /**
     * Off-screen image with one pixel per picture cell, kept in step with pixels. drawCanvas
     * copies it to the screen at 1:1 scale.
     */
    static Image drawBuffer;
    /**
     * When true, quantizing truncates each channel to the 3-3-2 levels. When false, ditherColor
     * chooses between two neighbouring levels at random.
     */
    static boolean simpleQuantize = true;
    static boolean useFixedPalette = true;
    /**
     * Screen position of the top-left cell of the picture window.
     */
    static int gridOriginX = 4;
    static int gridOriginY = 18;
    /**
     * Cursor position relative to the visible window. The picture cell under it is (cursorX +
     * offsetX, cursorY + offsetY).
     */
    static int cursorX;
    static int cursorY;
    /**
     * Window-relative cell where the cursor was last drawn. drawCursor restores its colour there,
     * and the brush and invert tools paint it.
     */
    static int anchorX;
    static int anchorY;
    /**
     * Scroll position: the picture cell shown at the top-left of the window.
     */
    static int offsetX;
    static int offsetY;
    /**
     * Request flags for file operations. A flag set to 1 makes the next editing paint clear it and
     * open ImageCodecCanvas with that flag's action number; the GIF and ICO export flags also
     * accept 2.
     */
    static int pendingSave;
    static int pendingExportBmp24;
    static int pendingOpenBm;
    static int pendingImport16x64;
    static int pendingImportWbmp;
    static int pendingImportGif;
    static int pendingImportImage;
    /**
     * Selected tool, as handled in keyPressed: 0 sets one cell, 1 is the brush, 2 inverts each
     * cell the cursor leaves, 3 and 4 are fills, 5 to 12 are two-point shapes, 13 is the triangle
     * and 14 is text.
     */
    static int toolMode;
    static int effectSelection;
    static int selectSelection;
    static int unusedLimit;
    /**
     * Sizes for the monochrome BMP header. rowBytes is the row length, at least 4, and fileSize
     * adds the 62 header bytes to the pixel data size.
     */
    static int imageDataSize;
    static int fileSize;
    static int rowBytes;
    /**
     * Picture cell where the top-left of the clipboard was last pasted. It may be negative or lie
     * past the picture edge.
     */
    static int pasteX;
    static int pasteY;
    static int pendingExport16x64;
    static int pendingExportWbmp;
    static int pendingExportGif;
    static int pendingExportIco;
    /**
     * Loop counters kept as static fields and shared by several methods. Each loop resets them at
     * its start.
     */
    static int loopCol;
    static int loopRow;
    /**
     * Name of the command waiting for the next paint, or the empty string. Every test compares it
     * with ==, so it must hold the very interned literal, not an equal string built at run time.
     */
    static String command;
    /**
     * Low bytes of imageDataSize and fileSize, written into bmpHeader.
     */
    static byte imageSizeByte;
    static byte fileSizeByte;
    /**
     * Current picture size in cells, at most canvasWidth by canvasHeight.
     */
    static int mapHeight = 16;
    static int mapWidth = 16;
    /**
     * viewWidthCells and viewHeightCells give the window size in cells. visibleWidth and
     * visibleHeight are that size capped at the picture size.
     */
    static int viewWidthCells;
    static int viewHeightCells;
    static int visibleWidth;
    static int visibleHeight;
    /**
     * Selection rectangle in picture cells. Most edits touch only this area, and selectAll resets
     * it to the whole picture.
     */
    static int selectionX;
    static int selectionY;
    static int selectionWidth;
    static int selectionHeight;
    /**
     * Selection stored by saveUndo and swapped back by undo, together with the picture size and
     * edit mode.
     */
    static int savedSelectionX;
    static int savedSelectionY;
    static int savedSelectionWidth;
    static int savedSelectionHeight;
    byte spareByte;
    /**
     * Canvas size read once in the constructor. Screens 101 pixels wide or less get progress
     * repaints and cannot zoom in grid mode.
     */
    static int screenWidth;
    static int screenHeight;
    static int spareValue;
    /**
     * Path built by the batch command for ImageCodecCanvas to read or write.
     */
    static String resolvedPath;
    static String imagePath = "";
    static String rawImagePath = "";
    static String iconImagePath = "";
    static String titleText = "";
    /**
     * Header of a 1-bit BMP. The constructor builds it for the default 16x16 picture.
     */
    static byte[] bmpHeader = new byte[350];
    /**
     * Cursor fill colours in drawCanvas, chosen by the value under the cursor. Both sets default
     * to pure red.
     */
    int fgRed = 255;
    int fgGreen = 0;
    int fgBlue = 0;
    int bgRed = 255;
    int bgGreen = 0;
    int bgBlue = 0;
    /**
     * Set from the system clock in the constructor.
     */
    static int seed;

    /**
     * Sets fresh editor state, sizes every pixel array to the canvas, builds the BMP header and
     * creates the off-screen images. Any exception in the body is printed and swallowed, so a
     * failed start leaves a partly initialised editor.
     */
    public EditorCanvas() {
        try {
            // Full-screen mode is requested only on platform type 2. A failure there is ignored,
            // so the constructor still goes on.
            if (Platform.getPlatformType() == 2) {
                setFullScreenMode(true);
            }
        } catch (Exception e1) {}
        try {
            strokeStyle = 0;
            fontHeight = WidgetPainter.getFontHeight();
            seed = (int) (1 + System.currentTimeMillis() * 2);
            initFlag = false;
            editMode = 0;
            foregroundIndex = 0;
            backgroundIndex = -1;
            gridMode = false;
            pendingClicks = 0;
            command = "";
            pendingOpenBm = 0;
            pendingImport16x64 = 0;
            pendingImportWbmp = 0;
            pendingImportGif = 0;
            pendingImportImage = 0;
            pendingSave = 0;
            pendingExportBmp24 = 0;
            pendingExport16x64 = 0;
            pendingExportWbmp = 0;
            pendingExportIco = 0;
            pendingExportGif = 0;
            pendingSizeChange = false;
            dialogOpen = false;
            needsRepaint = true;
            cursorX = 0;
            cursorY = 0;
            anchorX = 0;
            anchorY = 0;
            offsetX = 0;
            offsetY = 0;
            toolMode = 0;
            effectSelection = 0;
            selectSelection = 0;
            resetPending = false;
            unusedLimit = 180;
            // BMP rows are padded to a multiple of 4 bytes, so a row of fewer than 32 one-bit
            // cells still takes 4 bytes. With the default 16x16 picture, rowBytes is 16 / 8 = 2,
            // raised to 4; imageDataSize is then 64 and fileSize 126.
            rowBytes = mapWidth / 8;
            if (rowBytes < 4) {
                rowBytes = 4;
            }
            imageDataSize = rowBytes * mapHeight;
            fileSize = imageDataSize + 62;
            // header bytes are signed, so wrap values above 127
            if (fileSize > 127) {
                fileSize -= 256;
            }
            // Byte.parseByte accepts only -128..127. After the wrap, a size of 200 becomes -56,
            // the byte with the same bits as 200.
            fileSizeByte = Byte.parseByte(Integer.toString(fileSize));
            if (imageDataSize > 127) {
                imageDataSize -= 256;
            }
            imageSizeByte = Byte.parseByte(Integer.toString(imageDataSize));
            screenWidth = getWidth();
            screenHeight = getHeight();
            canvasWidth = screenWidth;
            canvasHeight = screenHeight;
            // Rounds up to the next multiple of 8; for example, 132 becomes 136. previewImage is
            // created with these padded sizes.
            if (canvasWidth % 8 == 0) {
                paddedWidth = canvasWidth;
            } else {
                paddedWidth = (canvasWidth / 8 + 1) * 8;
            }
            if (canvasHeight % 8 == 0) {
                paddedHeight = canvasHeight;
            } else {
                paddedHeight = (canvasHeight / 8 + 1) * 8;
            }
            // All three arrays are screen-sized, so later resizing and scaling never reallocate
            // them.
            pixels = new byte[canvasWidth][canvasHeight];
            undoPixels = new byte[canvasWidth][canvasHeight];
            clipboardPixels = new byte[canvasWidth][canvasHeight];
            selectionX = 0;
            selectionY = 0;
            selectionWidth = mapWidth;
            selectionHeight = mapHeight;
            selectAll();
            // Clears all 350 bytes so that every header field not set below, including the high
            // bytes of each size, is zero.
            for (int index = 0; index < 350; index++) {
                bmpHeader[index] = 0;
            }
            // monochrome BMP header
            bmpHeader[0] = 66;
            bmpHeader[1] = 77;
            bmpHeader[2] = fileSizeByte;
            // Fields follow the BMP layout: 2 holds the file size, 10 the pixel-data offset 62, 14
            // the info-header length 40, 18 and 22 the width and height, 26 the plane count, 28
            // the bit depth 1 and 34 the image size.
            bmpHeader[10] = 62;
            bmpHeader[14] = 40;
            bmpHeader[18] = (byte) mapWidth;
            bmpHeader[22] = (byte) mapHeight;
            bmpHeader[26] = 1;
            bmpHeader[28] = 1;
            bmpHeader[34] = imageSizeByte;
            // The two-entry colour table starts at offset 54. Entry 0 stays black, and entry 1 at
            // 58 to 60 is white; 54 + 8 gives the pixel-data offset of 62.
            bmpHeader[58] = -1;
            bmpHeader[59] = -1;
            bmpHeader[60] = -1;
            // Runs last because every image it creates is sized from the canvas fields computed
            // above.
            initBuffers();
        } catch (Exception e1) {
            e1.printStackTrace();
        }
    }

    /**
     * Copies picture, palette, size, selection and edit mode into the single undo slot,
     * overwriting the previous copy. Callers run it before each change. It copies every
     * screen-sized column, not only the picture area.
     */
    static void saveUndo() {
        int index = 0;
        savedEditMode = editMode;
        savedMapWidth = mapWidth;
        savedMapHeight = mapHeight;
        savedSelectionX = selectionX;
        savedSelectionY = selectionY;
        savedSelectionWidth = selectionWidth;
        savedSelectionHeight = selectionHeight;
        System.arraycopy(palette, 0, paletteBackup, 0, palette.length);
        for (int x = 0; x < pixels.length; x++) {
            System.arraycopy(pixels[x], 0, undoPixels[x], 0, pixels[x].length);
        }
    }

    /**
     * Swaps, rather than restores, each saved value with the current one, so a second undo redoes
     * the change. The window size is then recomputed from the restored picture size, and the
     * picture and palette are swapped through freshly allocated temporaries. Callers set
     * needsBufferRefresh so that drawBuffer is rebuilt.
     */
    static void undo() {
        int width = mapWidth;
        mapWidth = savedMapWidth;
        savedMapWidth = width;
        int height = mapHeight;
        mapHeight = savedMapHeight;
        savedMapHeight = height;
        int selWidth = selectionWidth;
        selectionWidth = savedSelectionWidth;
        savedSelectionWidth = selWidth;
        int selHeight = selectionHeight;
        selectionHeight = savedSelectionHeight;
        savedSelectionHeight = selHeight;
        int selX = selectionX;
        selectionX = savedSelectionX;
        savedSelectionX = selX;
        int selY = selectionY;
        selectionY = savedSelectionY;
        savedSelectionY = selY;
        int mode = editMode;
        editMode = savedEditMode;
        savedEditMode = mode;
        // The window is capped to the picture: with 60 window cells, a 32-wide picture shows 32
        // columns and a 100-wide one shows 60.
        if (mapWidth < viewWidthCells + 1) {
            visibleWidth = mapWidth;
        } else {
            visibleWidth = viewWidthCells;
        }
        if (mapHeight < viewHeightCells + 1) {
            visibleHeight = mapHeight;
        } else {
            visibleHeight = viewHeightCells;
        }
        tempPixels = new byte[pixels.length][pixels[0].length];
        for (int x = 0; x < pixels.length; x++) {
            System.arraycopy(pixels[x], 0, tempPixels[x], 0, pixels[x].length);
            System.arraycopy(undoPixels[x], 0, pixels[x], 0, undoPixels[x].length);
            System.arraycopy(tempPixels[x], 0, undoPixels[x], 0, tempPixels[x].length);
        }
        tempPalette = new byte[768];
        System.arraycopy(palette, 0, tempPalette, 0, palette.length);
        System.arraycopy(paletteBackup, 0, palette, 0, paletteBackup.length);
        System.arraycopy(tempPalette, 0, paletteBackup, 0, tempPalette.length);
    }

    /**
     * Returns tools, requests and view to their defaults while keeping the picture, palette and
     * size. The final saveUndo makes the undo slot equal to this state, so an undo right
     * afterwards changes nothing.
     */
    static void resetState() {
        foregroundIndex = 0;
        backgroundIndex = -1;
        strokeStyle = 0;
        gridMode = false;
        pendingClicks = 0;
        command = "";
        pendingOpenBm = 0;
        pendingImport16x64 = 0;
        pendingImportWbmp = 0;
        pendingImportGif = 0;
        pendingImportImage = 0;
        pendingSave = 0;
        pendingExportBmp24 = 0;
        pendingExport16x64 = 0;
        pendingExportIco = 0;
        pendingExportWbmp = 0;
        pendingExportGif = 0;
        keepSelection = false;
        pendingSizeChange = false;
        previewMode = false;
        previewClosed = false;
        cursorX = 0;
        cursorY = 0;
        anchorX = 0;
        anchorY = 0;
        offsetX = 0;
        offsetY = 0;
        toolMode = 0;
        effectSelection = 0;
        selectSelection = 0;
        busy = false;
        if (mapWidth < viewWidthCells + 1) {
            visibleWidth = mapWidth;
        } else {
            visibleWidth = viewWidthCells;
        }
        if (mapHeight < viewHeightCells + 1) {
            visibleHeight = mapHeight;
        } else {
            visibleHeight = viewHeightCells;
        }
        selectAll();
        // The clipboard image is redrawn because the palette may differ from the one it was drawn
        // with.
        if (hasClipboard) {
            rebuildClipboardImage();
        }
        saveUndo();
    }

    /**
     * Redraws snapshotImage cell by cell from clipboardPixels in the current palette, so the paste
     * preview matches the picture colours. It passes the first clock frame to renderImage first
     * and clears busy at the end.
     */
    static void rebuildClipboardImage() {
        snapshotImage = Image.createImage(clipboardWidth, clipboardHeight);
        Graphics graphics = snapshotImage.getGraphics();
        PlatformImages.renderImage(clockIcons[0], screenWidth - 23, screenHeight - 29);
        for (int y = 0; y < clipboardHeight; y++) {
            for (int x = 0; x < clipboardWidth; x++) {
                graphics.setColor(paletteColor(clipboardPixels[x][y]));
                graphics.fillRect(x, y, 1, 1);
            }
        }
        busy = false;
    }

    static void selectAll() {
        selectionX = 0;
        selectionY = 0;
        selectionWidth = mapWidth;
        selectionHeight = mapHeight;
    }

    /**
     * Prefixes a bare file name with a folder under FileFacade.rootPath, but only when
     * Platform.vendorName is the very object of the literal shown, the name is not empty and it
     * has no ":/" at index 1. The folder is /Pictures/ for editMode 0 and 1 and /Animations/ for
     * editMode 2. For example, "a.bmp" in editMode 0 becomes rootPath + "/Pictures/a.bmp". Any
     * other name is returned unchanged.
     */
    static String resolvePath(String name) {
        String result = "";
        String path = name;
        if (((Platform.vendorName == "-=Siemens=-" ? 1 : 0) & (!path.equals("") ? 1 : 0)) != 0
                && !path.startsWith(":/", 1)) {
            if (editMode < 2) {
                path = String.valueOf(String.valueOf(new StringBuffer(String.valueOf(String.valueOf(FileFacade.rootPath)))
                        .append("/Pictures/").append(path)));
            }
            if (editMode == 2) {
                path = String.valueOf(String.valueOf(new StringBuffer(String.valueOf(String.valueOf(FileFacade.rootPath)))
                        .append("/Animations/").append(path)));
            }
        }
        return path;
    }

    /**
     * Reduces the picture to indices 0 and -1 (255) by brightness. Below 100 gives 0, 156 and
     * above gives 255, and the band between is split by a pattern. For an even mapWidth the test
     * reduces to x % 2 == y % 2, a checkerboard: brightness 140 gives 0 at (0, 0) and 255 at (1,
     * 0). drawBuffer is not touched.
     */
    static void ditherToMono() {
        saveUndo();
        for (int x = 0; x < mapWidth; x++) {
            for (int y = 0; y < mapHeight; y++) {
                int level = brightness(pixels[x][y]);
                int band = 28;
                if (level < 128 - band) {
                    pixels[x][y] = 0;
                } else if (((level < 128 + band ? 1 : 0)
                        & ((y * mapWidth + x) % 2 == (y * mapWidth + x) / mapWidth % 2 ? 1 : 0)) != 0) {
                    pixels[x][y] = 0;
                } else {
                    pixels[x][y] = -1;
                }
            }
        }
    }

    /**
     * Packs the channels as 0xRRGGBB, the form Graphics.setColor(int) takes; rgb(255, 0, 0) is
     * 0xFF0000.
     */
    static int rgb(int red, int green, int blue) {
        return blue + green * 256 + red * 65536;
    }

    /**
     * Maps a signed byte value to 0..255, for example -1 to 255. Values already in 0..255 pass
     * through unchanged.
     */
    static int unsigned(int value) {
        if (value < 0) {
            value += 256;
        }
        return value;
    }

    /**
     * Looks up a signed or unsigned index in palette and returns its 0xRRGGBB colour; index -1
     * reads entry 255.
     */
    static int paletteColor(int index) {
        return unsigned(palette[unsigned(index) * 3 + 2]) + unsigned(palette[unsigned(index) * 3 + 1]) * 256
                + unsigned(palette[unsigned(index) * 3]) * 65536;
    }

    /**
     * Same lookup with each channel replaced by 255 minus its value, so a white entry gives
     * 0x000000.
     */
    static int invertedPaletteColor(int index) {
        return 255 - unsigned(palette[unsigned(index) * 3 + 2]) + (255 - unsigned(palette[unsigned(index) * 3 + 1])) * 256
                + (255 - unsigned(palette[unsigned(index) * 3])) * 65536;
    }

    /**
     * Contrast colour for a shape-point marker: cyan on a reddish cell (red above 127, green and
     * blue below 128) and red on any other cell, so the marker stays visible.
     */
    static int markerColor(int index) {
        int shade = 0;
        int color;
        if (((unsigned(palette[unsigned(index) * 3]) > 127 ? 1 : 0)
                & (unsigned(palette[unsigned(index) * 3 + 1]) < 128 ? 1 : 0)
                & (unsigned(palette[unsigned(index) * 3 + 2]) < 128 ? 1 : 0)) != 0) {
            color = rgb(0, 255, 255);
        } else {
            color = rgb(255, 0, 0);
        }
        return color;
    }

    /**
     * Same rule as markerColor, used for the cursor cell in drawCursor.
     */
    static int cursorColor(int index) {
        int shade = 0;
        int color;
        if (((unsigned(palette[unsigned(index) * 3]) > 127 ? 1 : 0)
                & (unsigned(palette[unsigned(index) * 3 + 1]) < 128 ? 1 : 0)
                & (unsigned(palette[unsigned(index) * 3 + 2]) < 128 ? 1 : 0)) != 0) {
            color = rgb(0, 255, 255);
        } else {
            color = rgb(255, 0, 0);
        }
        return color;
    }

    /**
     * Mean of the three channels of a palette entry, from 0 to 255. Integer division rounds down,
     * so (255, 255, 0) gives 170.
     */
    static int brightness(int index) {
        int entry = unsigned(index);
        return (unsigned(palette[entry * 3]) + unsigned(palette[entry * 3 + 1]) + unsigned(palette[entry * 3 + 2])) / 3;
    }

    /**
     * Has PaintCanvas build the palette, clears previewImage to white, fills drawBuffer with
     * palette entry 255 and the picture with the background, and registers this canvas as its own
     * command listener.
     */
    private void initBuffers() throws Exception {
        PaintCanvas.buildPalette();
        previewImage = Image.createImage(paddedWidth, paddedHeight);
        Graphics graphics = previewImage.getGraphics();
        graphics.setColor(255, 255, 255);
        graphics.fillRect(0, 0, canvasWidth, canvasHeight);
        drawBuffer = Image.createImage(canvasWidth, canvasHeight);
        Graphics bufferGraphics = drawBuffer.getGraphics();
        bufferGraphics.setColor(paletteColor(255));
        bufferGraphics.fillRect(0, 0, canvasWidth, canvasHeight);
        fillWithBackground();
        command = "";
        setCommandListener(this);
    }

    /**
     * Commands are not handled here; actions arrive through the command field and through key
     * codes.
     */
    public void commandAction(Command command, Displayable displayable) {}

    /**
     * Sets every cell of the screen-sized array, not only the picture, to backgroundIndex. It
     * paints only the current mapWidth by mapHeight area of drawBuffer in that colour.
     */
    static void fillWithBackground() {
        for (int x = 0; x < canvasWidth; x++) {
            for (int y = 0; y < canvasHeight; y++) {
                pixels[x][y] = backgroundIndex;
            }
        }
        Graphics graphics = drawBuffer.getGraphics();
        graphics.setColor(paletteColor(backgroundIndex));
        graphics.fillRect(0, 0, mapWidth, mapHeight);
    }

    /**
     * Same as fillWithBackground, using the foreground index.
     */
    static void fillWithForeground() {
        for (int x = 0; x < canvasWidth; x++) {
            for (int y = 0; y < canvasHeight; y++) {
                pixels[x][y] = foregroundIndex;
            }
        }
        Graphics graphics = drawBuffer.getGraphics();
        graphics.setColor(paletteColor(foregroundIndex));
        graphics.fillRect(0, 0, mapWidth, mapHeight);
    }

    /**
     * Inverts every channel of every entry. (byte) (255 - b) on a signed byte gives 255 minus its
     * unsigned value, so 0 becomes 255 (-1) and -1 becomes 0. The picture indices stay the same,
     * so drawBuffer must be rebuilt afterwards.
     */
    public void invertPalette() {
        for (int index = 0; index < 768; index++) {
            palette[index] = (byte) (255 - palette[index]);
        }
    }

    /**
     * Negates invertFlags entries 0 through 2048.
     */
    public void toggleInvertFlags() {
        for (int index = 0; index < 2049; index++) {
            invertFlags[index] = !invertFlags[index];
        }
    }

    /**
     * Incremental cursor update used between full redraws. It lets the brush and invert tools act
     * on the cell the cursor left, restores that cell's colour, draws the new cursor cell, redraws
     * the placed shape points and finally the coordinate readout. Anchor and cursor are
     * window-relative while markX and endX are absolute, which is why the offset is subtracted
     * only for the markers.
     */
    public void drawCursor(Graphics graphics) {
        int prevX = anchorX;
        int prevY = anchorY;
        if (!keepSelection) {
            // Only a cell the cursor has left: a second paint at the same place (a phone that
            // paints twice per key) would invert it back.
            if (toolMode == 2 & (anchorX != cursorX | anchorY != cursorY)) {
                saveUndo();
                // Inverting the index maps 0 to 255 and back, and fillBufferRect keeps drawBuffer
                // in step. Each cell saves undo on its own, so an undo reverts only the last cell.
                pixels[anchorX + offsetX][anchorY + offsetY] = (byte) (255 - pixels[anchorX + offsetX][anchorY + offsetY]);
                fillBufferRect(anchorX + offsetX, anchorY + offsetY, pixels[anchorX + offsetX][anchorY + offsetY], 1, 1);
            }
            if (toolMode == 1 & brushDown) {
                saveUndo();
                pixels[anchorX + offsetX][anchorY + offsetY] = foregroundIndex;
                fillBufferRect(anchorX + offsetX, anchorY + offsetY, pixels[anchorX + offsetX][anchorY + offsetY], 1, 1);
            }
        }
        // In grid mode a 32x32 picture is drawn as quarters with a 3-pixel gap, so a cell at
        // coordinate 16 or above shifts 3 pixels into its quarter.
        if (mapHeight == 32 & mapWidth == 32 & gridMode) {
            if (prevX < 16) {
                markerDX = 0;
            } else {
                markerDX = 3;
            }
            if (prevY < 16) {
                markerDY = 0;
            } else {
                markerDY = 3;
            }
        } else {
            markerDX = 0;
            markerDY = 0;
        }
        int x = anchorX + offsetX;
        int y = anchorY + offsetY;
        // Restores the previous cursor cell to its picture colour before the cursor is drawn at
        // its new place.
        graphics.setColor(paletteColor(pixels[x][y]));
        if (!halfScale) {
            graphics.fillRect(gridOriginX + markerDX + prevX, gridOriginY + markerDY + prevY, 1, 1);
            graphics.setColor(cursorColor(pixels[cursorX + offsetX][cursorY + offsetY]));
            if (mapHeight == 32 & mapWidth == 32 & gridMode) {
                if (cursorX < 16) {
                    markerDX = 0;
                } else {
                    markerDX = 3;
                }
                if (cursorY < 16) {
                    markerDY = 0;
                } else {
                    markerDY = 3;
                }
            } else {
                markerDX = 0;
                markerDY = 0;
            }
            graphics.fillRect(gridOriginX + markerDX + cursorX, gridOriginY + markerDY + cursorY, 1, 1);
            // Clips to the window so that a marker scrolled out of view is not drawn over the
            // frame or the side panel.
            graphics.clipRect(gridOriginX, gridOriginY, visibleWidth + markerDX, visibleHeight + markerDY);
            // Each placed shape point is redrawn in a contrasting colour. Its absolute position
            // becomes a screen position by subtracting the scroll offset.
            if (pendingClicks > 0) {
                markerDX = 0;
                markerDY = 0;
                if (gridMode) {
                    if (markX > 15) {
                        markerDX = 3;
                    }
                    if (markY > 15) {
                        markerDY = 3;
                    }
                }
                graphics.setColor(markerColor(pixels[markX][markY]));
                graphics.fillRect(gridOriginX + markX + markerDX - offsetX, gridOriginY + markY + markerDY - offsetY, 1, 1);
                if (pendingClicks == 2) {
                    markerDX = 0;
                    markerDY = 0;
                    if (gridMode) {
                        if (endX > 15) {
                            markerDX = 3;
                        }
                        if (endY > 15) {
                            markerDY = 3;
                        }
                    }
                    graphics.setColor(markerColor(pixels[endX][endY]));
                    graphics.fillRect(gridOriginX + endX + markerDX - offsetX, gridOriginY + endY + markerDY - offsetY, 1, 1);
                }
            }
            graphics.setClip(0, 0, screenWidth, screenHeight);
        } else {
            // Zoomed branch: the same steps with every cell drawn as a 2x2 block, so cell
            // positions and offsets are doubled.
            graphics.fillRect(gridOriginX + prevX * 2 + markerDX, gridOriginY + prevY * 2 + markerDY, 2, 2);
            graphics.setColor(cursorColor(pixels[cursorX + offsetX][cursorY + offsetY]));
            if (mapHeight == 32 & mapWidth == 32 & gridMode) {
                if (cursorX < 16) {
                    markerDX = 0;
                } else {
                    markerDX = 3;
                }
                if (cursorY < 16) {
                    markerDY = 0;
                } else {
                    markerDY = 3;
                }
            } else {
                markerDX = 0;
                markerDY = 0;
            }
            graphics.fillRect(gridOriginX + cursorX * 2 + markerDX, gridOriginY + cursorY * 2 + markerDY, 2, 2);
            graphics.clipRect(gridOriginX, gridOriginY, markerDX + visibleWidth * 2, markerDY + visibleHeight * 2);
            if (pendingClicks > 0) {
                markerDX = 0;
                markerDY = 0;
                if (gridMode) {
                    if (markX > 15) {
                        markerDX = 3;
                    }
                    if (markY > 15) {
                        markerDY = 3;
                    }
                }
                graphics.setColor(markerColor(pixels[markX][markY]));
                graphics.fillRect(gridOriginX + markX * 2 + markerDX - offsetX * 2,
                        gridOriginY + markY * 2 + markerDY - offsetY * 2, 2, 2);
                if (pendingClicks == 2) {
                    markerDX = 0;
                    markerDY = 0;
                    if (gridMode) {
                        if (endX > 15) {
                            markerDX = 3;
                        }
                        if (endY > 15) {
                            markerDY = 3;
                        }
                    }
                    graphics.setColor(markerColor(pixels[endX][endY]));
                    graphics.fillRect(gridOriginX + endX * 2 + markerDX - offsetX * 2,
                            gridOriginY + endY * 2 + markerDY - offsetY * 2, 2, 2);
                }
            }
            graphics.setClip(0, 0, screenWidth, screenHeight);
        }
        // Side panel: the coordinate readout, plus the frame number under the cursor for editMode
        // 2. Text anchor 24 is TOP | RIGHT.
        if (!fullScreenView) {
            graphics.setColor(196, 196, 196);
            graphics.fillRect(screenWidth - 43, screenHeight - 19 - fontHeight, 41, fontHeight + 1);
            WidgetPainter.drawSmallText(graphics,
                    String.valueOf(String.valueOf(new StringBuffer(String.valueOf(String.valueOf(Integer.toString(cursorX
                    + offsetX)))).append("x").append(Integer.toString(cursorY + offsetY)))), screenWidth - 3,
                    screenHeight - 19 - fontHeight, 24, 0, 0, 0, true);
            // Frame number for editMode 2. Without grid mode the picture holds four frames stacked
            // vertically: with mapHeight 64, row 40 gives 1 + 4 * 40 / 64 = 3. In grid mode the
            // quarters are numbered down each column first: cursor (20, 5) gives 20 / 16 * 2 + 5 /
            // 16 + 1 = 3.
            if (editMode == 2) {
                graphics.setColor(196, 196, 196);
                graphics.fillRect(screenWidth - 43, gridOriginY + 1 + fontHeight * 2, 41, fontHeight + 1);
                if (!gridMode) {
                    WidgetPainter.drawSmallText(graphics,
                            String.valueOf(String.valueOf(UiStrings.getString(34)))
                            .concat(String.valueOf(String.valueOf(Integer.toString(1 + 4 * (cursorY + offsetY) / mapHeight)))),
                            screenWidth - 3, gridOriginY + 1 + fontHeight * 2, 24, 0, 0, 0, true);
                } else {
                    WidgetPainter.drawSmallText(graphics,
                            String.valueOf(String.valueOf(UiStrings.getString(34)))
                            .concat(String.valueOf(String.valueOf(Integer.toString(cursorX / 16 * 2 + cursorY / 16 + 1)))),
                            screenWidth - 3, gridOriginY + 1 + fontHeight * 2, 24, 0, 0, 0, true);
                }
            }
        } else {
            // In full-screen view the coordinates go into the title bar, with the foreground and
            // background swatches at its right end.
            WidgetPainter.drawTitleBarIconNoBorder(graphics,
                    String.valueOf(String.valueOf(new StringBuffer(String.valueOf(String.valueOf(Integer.toString(cursorX
                    + offsetX)))).append("x").append(Integer.toString(cursorY + offsetY)))), titleImage);
            graphics.setColor(paletteColor(foregroundIndex));
            graphics.fillRect(screenWidth - 37, 6, 15, 7);
            graphics.setColor(160, 160, 255);
            graphics.drawRoundRect(screenWidth - 38, 5, 16, 8, 5, 5);
            graphics.setColor(paletteColor(backgroundIndex));
            graphics.fillRect(screenWidth - 19, 6, 15, 7);
            graphics.setColor(160, 160, 255);
            graphics.drawRoundRect(screenWidth - 20, 5, 16, 8, 5, 5);
        }
    }

    /**
     * Repaints drawBuffer from pixels one cell at a time. At row 0, a third of the height and two
     * thirds it passes the next of the three clock frames to PlatformImages.renderImage.
     */
    public void redrawBuffer() {
        Graphics graphics = drawBuffer.getGraphics();
        for (int y = 0; y < mapHeight; y++) {
            for (int x = 0; x < mapWidth; x++) {
                graphics.setColor(unsigned(palette[unsigned(pixels[x][y]) * 3]), unsigned(palette[unsigned(pixels[x][y]) * 3 + 1]),
                        unsigned(palette[unsigned(pixels[x][y]) * 3 + 2]));
                graphics.fillRect(x, y, 1, 1);
            }
            if (y == 0) {
                PlatformImages.renderImage(clockIcons[0], screenWidth - 23, screenHeight - 29);
            }
            if (y == mapHeight / 3) {
                PlatformImages.renderImage(clockIcons[1], screenWidth - 23, screenHeight - 29);
            }
            if (y == 2 * mapHeight / 3) {
                PlatformImages.renderImage(clockIcons[2], screenWidth - 23, screenHeight - 29);
            }
        }
    }

    /**
     * Paints a width by height block of drawBuffer in the colour of index. It keeps drawBuffer in
     * step after a few cells of pixels change.
     */
    static void fillBufferRect(int x, int y, byte index, int width, int height) {
        Graphics graphics = drawBuffer.getGraphics();
        graphics.setColor(unsigned(palette[unsigned(index) * 3]), unsigned(palette[unsigned(index) * 3 + 1]),
                unsigned(palette[unsigned(index) * 3 + 2]));
        graphics.fillRect(x, y, width, height);
    }

    /**
     * Stamps what was drawn on previewImage onto the picture. After PlatformImages.prepareImage
     * reads the image, each selection cell where pixelOf returns nonzero gets foregroundIndex, in
     * pixels and in drawBuffer. Cells outside the selection never change, so the selection clips
     * shapes and text.
     */
    static void applyMask() {
        PlatformImages.prepareImage(previewImage);
        Graphics graphics = drawBuffer.getGraphics();
        int color = paletteColor(foregroundIndex);
        for (int y = selectionY; y < selectionY + selectionHeight; y++) {
            for (int x = selectionX; x < selectionX + selectionWidth; x++) {
                if (PlatformImages.pixelOf(x, y) != 0) {
                    pixels[x][y] = foregroundIndex;
                    graphics.setColor(color);
                    graphics.fillRect(x, y, 1, 1);
                }
            }
        }
    }

    /**
     * Draws a width by height block of cells, starting at picture cell (fromX, fromY), as 2x2
     * squares placed at (left, top). It reads pixels directly and is used for the zoomed view.
     */
    public void drawZoomed(Graphics graphics, int left, int top, int width, int height, int fromX, int fromY) {
        for (int x = 0; x < width; x++) {
            for (int y = 0; y < height; y++) {
                graphics.setColor(paletteColor(pixels[x + fromX][y + fromY]));
                graphics.fillRect(left + x * 2, top + y * 2, 2, 2);
            }
        }
    }

    /**
     * Full redraw of the picture area and the side panel. At 1:1 it copies drawBuffer, shifted by
     * the scroll offset, into the clipped window; zoomed, it draws the cells through drawZoomed; a
     * grid-mode 32x32 picture is drawn as four quarters. It then adds point markers, the format
     * label and size, frame ticks for animations, and the cursor cell, rebuilding drawBuffer first
     * when needsBufferRefresh is set.
     */
    public void drawCanvas(Graphics graphics) {
        if (!halfScale) {
            // Ordinary view: one scrolled window onto the picture.
            if (!(mapHeight == 32 & mapWidth == 32 & gridMode)) {
                if (needsBufferRefresh) {
                    PlatformImages.renderImage(clockIcons[0], screenWidth - 23, screenHeight - 29);
                    redrawBuffer();
                    needsBufferRefresh = false;
                }
                if (fullScreenView) {
                    // In full-screen view, the corner where the clock frames appear is cleared to
                    // grey.
                    graphics.setColor(196, 196, 196);
                    graphics.fillRect(screenWidth - 23, screenHeight - 29, 17, 27);
                }
                graphics.clipRect(gridOriginX, gridOriginY, visibleWidth, visibleHeight);
                // Drawing at minus the offset puts picture cell (offsetX, offsetY) at the window
                // origin, and the clip hides everything else. Anchor 20 is TOP | LEFT.
                graphics.drawImage(drawBuffer, gridOriginX - offsetX, gridOriginY - offsetY, 20);
                graphics.setClip(0, 0, screenWidth, screenHeight);
                graphics.setColor(160, 160, 255);
                graphics.drawRoundRect(gridOriginX - 1, gridOriginY - 1, visibleWidth + 1, visibleHeight + 1, 5, 5);
            }
            if (mapHeight == 32 & mapWidth == 32 & gridMode) {
                if (needsBufferRefresh) {
                    PlatformImages.renderImage(clockIcons[0], screenWidth - 23, screenHeight - 29);
                    redrawBuffer();
                    needsBufferRefresh = false;
                }
                if (fullScreenView) {
                    graphics.setColor(196, 196, 196);
                    graphics.fillRect(screenWidth - 23, screenHeight - 29, 17, 27);
                }
                // four 16x16 quarters drawn with a 3 pixel gap
                graphics.clipRect(gridOriginX, gridOriginY, 16, 16);
                graphics.drawImage(drawBuffer, gridOriginX, gridOriginY, 20);
                graphics.setClip(0, 0, screenWidth, screenHeight);
                // Each quarter is drawn by clipping to its screen square and shifting the whole
                // buffer. Drawing the buffer at +3, +3 with the clip at +19, +19 puts cell (16,
                // 16) at origin + 19, so cell (20, 20) lands at origin + 23.
                graphics.clipRect(gridOriginX + 19, gridOriginY + 19, 16, 16);
                graphics.drawImage(drawBuffer, gridOriginX + 3, gridOriginY + 3, 20);
                graphics.setClip(0, 0, screenWidth, screenHeight);
                graphics.clipRect(gridOriginX + 19, gridOriginY, 16, 16);
                graphics.drawImage(drawBuffer, gridOriginX + 3, gridOriginY, 20);
                graphics.setClip(0, 0, screenWidth, screenHeight);
                graphics.clipRect(gridOriginX, gridOriginY + 19, 16, 16);
                graphics.drawImage(drawBuffer, gridOriginX, gridOriginY + 3, 20);
                graphics.setClip(0, 0, screenWidth, screenHeight);
                graphics.setColor(160, 160, 255);
                graphics.drawRoundRect(gridOriginX - 1, gridOriginY - 1, 17, 17, 5, 5);
                graphics.drawRoundRect(gridOriginX + 19 - 1, gridOriginY - 1, 17, 17, 5, 5);
                graphics.drawRoundRect(gridOriginX - 1, gridOriginY + 19 - 1, 17, 17, 5, 5);
                graphics.drawRoundRect(gridOriginX + 19 - 1, gridOriginY + 19 - 1, 17, 17, 5, 5);
            }
            // Markers are clipped to the window, so points scrolled out of view are not drawn.
            graphics.clipRect(gridOriginX, gridOriginY, visibleWidth, visibleHeight);
            if (pendingClicks > 0) {
                markerDX = 0;
                markerDY = 0;
                if (gridMode) {
                    if (markX > 15) {
                        markerDX = 3;
                    }
                    if (markY > 15) {
                        markerDY = 3;
                    }
                }
                graphics.setColor(markerColor(pixels[markX][markY]));
                graphics.fillRect(gridOriginX + markX + markerDX - offsetX, gridOriginY + markY + markerDY - offsetY, 1, 1);
                if (pendingClicks == 2) {
                    markerDX = 0;
                    markerDY = 0;
                    if (gridMode) {
                        if (endX > 15) {
                            markerDX = 3;
                        }
                        if (endY > 15) {
                            markerDY = 3;
                        }
                    }
                    graphics.setColor(markerColor(pixels[endX][endY]));
                    graphics.fillRect(gridOriginX + endX + markerDX - offsetX, gridOriginY + endY + markerDY - offsetY, 1, 1);
                }
            }
            graphics.setClip(0, 0, screenWidth, screenHeight);
            // Side panel: the mode icon, the BMX or BMP label, and the picture size below it.
            if (!fullScreenView) {
                graphics.drawImage(modeIcons[editMode], screenWidth - 41, gridOriginY, 20);
                if (editMode == 2) {
                    WidgetPainter.drawBoldText(graphics, "BMX", screenWidth - 7, gridOriginY + 1, 24, 0, 0, 0, true);
                } else {
                    WidgetPainter.drawBoldText(graphics, "BMP", screenWidth - 7, gridOriginY + 1, 24, 0, 0, 0, true);
                }
                WidgetPainter.drawSmallText(graphics,
                        String.valueOf(String.valueOf(new StringBuffer(String.valueOf(String.valueOf(Integer.toString(mapWidth))))
                        .append("x").append(Integer.toString(mapHeight)))), screenWidth - 3, gridOriginY + 1 + fontHeight, 24,
                        0, 0, 0, true);
            }
            if (((editMode == 2 ? 1 : 0) & (!gridMode ? 1 : 0)) != 0) {
                // frame separators for animations
                graphics.clipRect(gridOriginX - 1, gridOriginY - 1, visibleWidth + 2, visibleHeight + 2);
                graphics.setColor(0, 0, 0);
                // Ticks on both sides of the window mark the last row of each of the four frames.
                // With mapHeight 64 they sit on rows 15, 31, 47 and 63, moved up by the scroll
                // offset.
                graphics.fillRect(gridOriginX + visibleWidth, gridOriginY - 1 + mapHeight / 4 - offsetY, 1, 1);
                graphics.fillRect(gridOriginX + visibleWidth, gridOriginY - 1 + mapHeight / 4 * 2 - offsetY, 1, 1);
                graphics.fillRect(gridOriginX + visibleWidth, gridOriginY - 1 + mapHeight / 4 * 3 - offsetY, 1, 1);
                graphics.fillRect(gridOriginX + visibleWidth, gridOriginY - 1 + mapHeight / 4 * 4 - offsetY, 1, 1);
                graphics.fillRect(gridOriginX - 1, gridOriginY - 1 + mapHeight / 4 - offsetY, 1, 1);
                graphics.fillRect(gridOriginX - 1, gridOriginY - 1 + mapHeight / 4 * 2 - offsetY, 1, 1);
                graphics.fillRect(gridOriginX - 1, gridOriginY - 1 + mapHeight / 4 * 3 - offsetY, 1, 1);
                graphics.fillRect(gridOriginX - 1, gridOriginY - 1 + mapHeight / 4 * 4 - offsetY, 1, 1);
                // For 32x32 animations, extra ticks above and below the picture mark its middle
                // column.
                if (((mapHeight == 32 ? 1 : 0) & (mapWidth == 32 ? 1 : 0)) != 0) {
                    graphics.fillRect(gridOriginX + mapWidth / 2, gridOriginY - 1, 1, 1);
                    graphics.fillRect(gridOriginX + mapWidth / 2, gridOriginY + mapHeight, 1, 1);
                }
                graphics.setClip(0, 0, screenWidth, screenHeight);
            }
            // The cursor colour is chosen by the value under the cursor; with the default fields
            // both choices are red.
            if (pixels[cursorX][cursorY] != 0) {
                graphics.setColor(fgRed, fgGreen, fgBlue);
            } else {
                graphics.setColor(bgRed, bgGreen, bgBlue);
            }
            // The cursor cell is placed by the same quarter-gap rule as the markers.
            if (mapHeight == 32 & mapWidth == 32 & gridMode) {
                if (cursorX < 16) {
                    markerDX = 0;
                } else {
                    markerDX = 3;
                }
                if (cursorY < 16) {
                    markerDY = 0;
                } else {
                    markerDY = 3;
                }
            } else {
                markerDX = 0;
                markerDY = 0;
            }
            graphics.fillRect(gridOriginX + markerDX + cursorX, gridOriginY + markerDY + cursorY, 1, 1);
        } else {
            // Zoomed view: the same layout, with every cell a 2x2 block read straight from pixels
            // rather than from drawBuffer.
            if (!(mapHeight == 32 & mapWidth == 32 & gridMode)) {
                if (needsBufferRefresh) {
                    PlatformImages.renderImage(clockIcons[0], screenWidth - 23, screenHeight - 29);
                    redrawBuffer();
                    needsBufferRefresh = false;
                }
                if (fullScreenView) {
                    graphics.setColor(196, 196, 196);
                    graphics.fillRect(screenWidth - 23, screenHeight - 29, 17, 27);
                }
                graphics.clipRect(gridOriginX, gridOriginY, visibleWidth * 2, visibleHeight * 2);
                drawZoomed(graphics, gridOriginX, gridOriginY, visibleWidth, visibleHeight, offsetX, offsetY);
                graphics.setClip(0, 0, screenWidth, screenHeight);
                graphics.setColor(160, 160, 255);
                graphics.drawRoundRect(gridOriginX - 1, gridOriginY - 1, visibleWidth * 2 + 1, visibleHeight * 2 + 1, 5, 5);
            }
            if (mapHeight == 32 & mapWidth == 32 & gridMode) {
                if (needsBufferRefresh) {
                    PlatformImages.renderImage(clockIcons[0], screenWidth - 23, screenHeight - 29);
                    redrawBuffer();
                    needsBufferRefresh = false;
                }
                if (fullScreenView) {
                    graphics.setColor(196, 196, 196);
                    graphics.fillRect(screenWidth - 23, screenHeight - 29, 17, 27);
                }
                // Quarters are drawn at a 35-pixel pitch: 32 pixels of zoomed cells plus the
                // 3-pixel gap.
                drawZoomed(graphics, gridOriginX, gridOriginY, 16, 16, 0, 0);
                drawZoomed(graphics, gridOriginX + 3 + 32, gridOriginY + 3 + 32, 16, 16, 16, 16);
                drawZoomed(graphics, gridOriginX + 3 + 32, gridOriginY, 16, 16, 16, 0);
                drawZoomed(graphics, gridOriginX, gridOriginY + 3 + 32, 16, 16, 0, 16);
                graphics.setColor(160, 160, 255);
                graphics.drawRoundRect(gridOriginX - 1, gridOriginY - 1, 33, 33, 5, 5);
                graphics.drawRoundRect(gridOriginX + 35 - 1, gridOriginY - 1, 33, 33, 5, 5);
                graphics.drawRoundRect(gridOriginX - 1, gridOriginY + 35 - 1, 33, 33, 5, 5);
                graphics.drawRoundRect(gridOriginX + 35 - 1, gridOriginY + 35 - 1, 33, 33, 5, 5);
            }
            if (pendingClicks > 0) {
                markerDX = 0;
                markerDY = 0;
                if (gridMode) {
                    if (markX > 15) {
                        markerDX = 3;
                    }
                    if (markY > 15) {
                        markerDY = 3;
                    }
                }
                graphics.clipRect(gridOriginX, gridOriginY, markerDX + visibleWidth * 2, markerDY + visibleHeight * 2);
                graphics.setColor(markerColor(pixels[markX][markY]));
                graphics.fillRect(gridOriginX + markX * 2 + markerDX - offsetX * 2,
                        gridOriginY + markY * 2 + markerDY - offsetY * 2, 2, 2);
                graphics.setClip(0, 0, screenWidth, screenHeight);
                if (pendingClicks == 2) {
                    markerDX = 0;
                    markerDY = 0;
                    if (gridMode) {
                        if (endX > 15) {
                            markerDX = 3;
                        }
                        if (endY > 15) {
                            markerDY = 3;
                        }
                    }
                    graphics.clipRect(gridOriginX, gridOriginY, markerDX + visibleWidth * 2, markerDY + visibleHeight * 2);
                    graphics.setColor(markerColor(pixels[endX][endY]));
                    graphics.fillRect(gridOriginX + endX * 2 + markerDX - offsetX * 2,
                            gridOriginY + endY * 2 + markerDY - offsetY * 2, 2, 2);
                }
            }
            graphics.setClip(0, 0, screenWidth, screenHeight);
            if (!fullScreenView) {
                graphics.drawImage(modeIcons[editMode], screenWidth - 41, gridOriginY, 20);
                if (editMode == 2) {
                    WidgetPainter.drawBoldText(graphics, "BMX", screenWidth - 7, gridOriginY + 1, 24, 0, 0, 0, true);
                } else {
                    WidgetPainter.drawBoldText(graphics, "BMP", screenWidth - 7, gridOriginY + 1, 24, 0, 0, 0, true);
                }
                WidgetPainter.drawSmallText(graphics,
                        String.valueOf(String.valueOf(new StringBuffer(String.valueOf(String.valueOf(Integer.toString(mapWidth))))
                        .append("x").append(Integer.toString(mapHeight)))), screenWidth - 3, gridOriginY + 1 + fontHeight, 24,
                        0, 0, 0, true);
            }
            if (((editMode == 2 ? 1 : 0) & (!gridMode ? 1 : 0)) != 0) {
                graphics.clipRect(gridOriginX - 1, gridOriginY - 1, visibleWidth * 2 + 2, visibleHeight * 2 + 2);
                graphics.setColor(0, 0, 0);
                // Frame ticks at doubled positions. Each frame is mapHeight / 4 rows drawn 2
                // pixels high, so the boundaries fall every mapHeight / 2 pixels.
                graphics.fillRect(gridOriginX + visibleWidth * 2, gridOriginY - 1 + mapHeight / 2 - offsetY * 2, 1, 1);
                graphics.fillRect(gridOriginX + visibleWidth * 2, gridOriginY - 1 + mapHeight / 2 * 2 - offsetY * 2, 1, 1);
                graphics.fillRect(gridOriginX + visibleWidth * 2, gridOriginY - 1 + mapHeight / 2 * 3 - offsetY * 2, 1, 1);
                graphics.fillRect(gridOriginX + visibleWidth * 2, gridOriginY - 1 + mapHeight / 2 * 4 - offsetY * 2, 1, 1);
                graphics.fillRect(gridOriginX - 1, gridOriginY - 1 + mapHeight / 2 - offsetY * 2, 1, 1);
                graphics.fillRect(gridOriginX - 1, gridOriginY - 1 + mapHeight / 2 * 2 - offsetY * 2, 1, 1);
                graphics.fillRect(gridOriginX - 1, gridOriginY - 1 + mapHeight / 2 * 3 - offsetY * 2, 1, 1);
                graphics.fillRect(gridOriginX - 1, gridOriginY - 1 + mapHeight / 2 * 4 - offsetY * 2, 1, 1);
                if (((mapHeight == 32 ? 1 : 0) & (mapWidth == 32 ? 1 : 0)) != 0) {
                    graphics.fillRect(gridOriginX + mapWidth, gridOriginY - 1, 1, 1);
                    graphics.fillRect(gridOriginX + mapWidth, gridOriginY + mapHeight * 2, 1, 1);
                }
                graphics.setClip(0, 0, screenWidth, screenHeight);
            }
            if (pixels[cursorX][cursorY] == 0) {
                graphics.setColor(fgRed, fgGreen, fgBlue);
            } else {
                graphics.setColor(bgRed, bgGreen, bgBlue);
            }
            if (mapHeight == 32 & mapWidth == 32 & gridMode) {
                if (cursorX < 16) {
                    markerDX = 0;
                } else {
                    markerDX = 3;
                }
                if (cursorY < 16) {
                    markerDY = 0;
                } else {
                    markerDY = 3;
                }
            } else {
                markerDX = 0;
                markerDY = 0;
            }
            graphics.clipRect(gridOriginX, gridOriginY, markerDX + visibleWidth * 2, markerDY + visibleHeight * 2);
            graphics.fillRect(gridOriginX + cursorX * 2 + markerDX, gridOriginY + cursorY * 2 + markerDY, 2, 2);
            graphics.setClip(0, 0, screenWidth, screenHeight);
        }
    }

    /**
     * Draws TextEditorCanvas.text in black on a cleared previewImage, with the system font when no
     * bitmap font is loaded and with BitmapFont otherwise. It then stamps the text onto the
     * selection in the foreground colour through applyMask, saving undo first. hAlign | vAlign
     * form the anchor passed to drawString.
     */
    public void renderText() {
        saveUndo();
        activeGraphics = previewImage.getGraphics();
        activeGraphics.setColor(255, 255, 255);
        activeGraphics.fillRect(0, 0, previewImage.getWidth(), previewImage.getHeight());
        activeGraphics.setColor(0, 0, 0);
        if (!BitmapFont.fontLoaded) {
            activeGraphics.setFont(Font.getFont(TextEditorCanvas.fontFace, TextEditorCanvas.fontStyle, TextEditorCanvas.fontSize));
            activeGraphics.drawString(TextEditorCanvas.text, TextEditorCanvas.textX, TextEditorCanvas.textY,
                    TextEditorCanvas.hAlign | TextEditorCanvas.vAlign);
        } else {
            BitmapFont.drawText(activeGraphics, TextEditorCanvas.text, TextEditorCanvas.textX + TextEditorCanvas.alignOffsetX,
                    TextEditorCanvas.textY + TextEditorCanvas.alignOffsetY, (TextEditorCanvas.fontStyle & 1) != 0, TextEditorCanvas.letterSpacingX,
                    TextEditorCanvas.letterSpacingY, TextEditorCanvas.italicOn, typedText);
            // A false typedText makes this call clear the text, and the flag is set back to true
            // for later calls.
            if (!typedText) {
                TextEditorCanvas.text = "";
            }
            typedText = true;
        }
        applyMask();
    }

    /**
     * Starts a blank picture of the size chosen in GridSizeCanvas: a fresh palette, default
     * colours, a background fill, and cursor and scroll at the origin. It ends with resetState,
     * whose saveUndo makes the blank picture the undo state.
     */
    public void newImage() {
        pendingClicks = 0;
        PaintCanvas.buildPalette();
        foregroundIndex = 0;
        backgroundIndex = -1;
        fillWithBackground();
        cursorX = 0;
        cursorY = 0;
        anchorX = 0;
        anchorY = 0;
        offsetX = 0;
        offsetY = 0;
        toolMode = 0;
        resetPending = false;
        unusedLimit = 180;
        mapWidth = GridSizeCanvas.widthValue;
        mapHeight = GridSizeCanvas.heightValue;
        if (mapWidth < viewWidthCells + 1) {
            visibleWidth = mapWidth;
        } else {
            visibleWidth = viewWidthCells;
        }
        if (mapHeight < viewHeightCells + 1) {
            visibleHeight = mapHeight;
        } else {
            visibleHeight = viewHeightCells;
        }
        Graphics graphics = drawBuffer.getGraphics();
        graphics.setColor(255, 255, 255);
        graphics.fillRect(0, 0, mapWidth, mapHeight);
        resetState();
    }

    /**
     * Integer power by repeated multiplication. power(2, 3) starts at 2 and multiplies twice,
     * giving 8; exponent 0 gives 1. A negative exponent returns base, and large results overflow
     * int without warning.
     */
    static int power(int base, int exponent) {
        int result = base;
        if (exponent == 0) {
            result = 1;
        } else {
            for (int step = 0; step < exponent - 1; step++) {
                result *= base;
            }
        }
        return result;
    }

    static void initStandardPalette() {
        // 3-3-2 bit RGB palette
        for (int index = 0; index < 256; index++) {
            // Index bits are rrrgggbb: red is index / 32 and green index % 32 / 4, each 0..7, and
            // blue is index % 4, 0..3. Levels are spread over 0..255 (7 * 3643 / 100 = 255 and 3 *
            // 85 = 255), so index 0 is black and index 255 white.
            int red = index / 32;
            int green = index % 32 / 4;
            int blue = index % 4;
            palette[index * 3] = (byte) (red * 3643 / 100);
            palette[1 + index * 3] = (byte) (green * 3643 / 100);
            palette[2 + index * 3] = (byte) (blue * 85);
        }
    }

    /**
     * Maps a colour to an index of the standard 3-3-2 palette. The truncating form keeps the top
     * 3, 3 and 2 bits: (200, 100, 50) gives 6 * 32 + 3 * 4 + 0 = 204, and (255, 255, 255) gives
     * 255. The index only matches the colour while palette is the standard one, which is why the
     * effect commands check isStandardPalette first.
     */
    static byte quantizeColor(int red, int green, int blue) {
        int shade = 0;
        byte index;
        if (!simpleQuantize) {
            index = ditherColor(red, green, blue);
        } else {
            int r = unsigned(red);
            int g = unsigned(green);
            int b = unsigned(blue);
            index = (byte) (r / 32 * 32 + g / 32 * 4 + b / 64);
        }
        return index;
    }

    /**
     * Optionally runs System.gc, depending on autoClean, before making displayable the current
     * screen.
     */
    static void showScreen(Displayable displayable) {
        if (autoClean) {
            System.gc();
        }
        MIDlet1.display.setCurrent(displayable);
    }

    /**
     * Rotates the selection a quarter turn into tempPixels, then copies it back in place. The copy
     * back indexes tempPixels by the selection's own width and height, so it needs a square
     * selection, and the rotate command refuses any other shape. OptionsCanvas.toggleState picks
     * the direction. Callers save undo and redraw the selection.
     */
    public void rotate() {
        busy = true;
        progressTitle = UiStrings.getString(35);
        progressText = UiStrings.getString(36);
        progressStep = 0;
        progressTotal = selectionWidth - 1;
        refreshProgress();
        tempPixels = new byte[selectionWidth][selectionHeight];
        boolean clockwise = OptionsCanvas.toggleState;
        for (int x = selectionX; x < selectionX + selectionWidth; x++) {
            for (int y = selectionY; y < selectionY + selectionHeight; y++) {
                // Clockwise: in a 3x3 selection at the origin, cell (0, 0) goes to (2, 0), from
                // top-left to top-right. Otherwise (0, 0) goes to (0, 2), the bottom-left.
                if (clockwise) {
                    tempPixels[selectionWidth - (y - selectionY) - 1][x - selectionX] = pixels[x][y];
                } else {
                    tempPixels[y - selectionY][selectionHeight - (x - selectionX) - 1] = pixels[x][y];
                }
            }
            progressStep = x - selectionX;
            refreshProgress();
        }
        progressTitle = UiStrings.getString(35);
        progressText = UiStrings.getString(37);
        progressStep = 0;
        progressTotal = selectionWidth - 1;
        for (int x = selectionX; x < selectionX + selectionWidth; x++) {
            for (int y = selectionY; y < selectionY + selectionHeight; y++) {
                pixels[x][y] = tempPixels[x - selectionX][y - selectionY];
            }
            progressStep = x - selectionX;
            refreshProgress();
        }
        busy = false;
    }

    /**
     * Mirrors the selection left to right by swapping columns in pairs. Column x pairs with 2 *
     * selectionX + selectionWidth - 1 - x: with selectionX 2 and width 5, columns 2 and 6 swap,
     * then 3 and 5, and the middle column 4 stays. drawBuffer is not touched, so callers redraw
     * the selection.
     */
    public void flipHorizontal() {
        busy = true;
        progressTitle = UiStrings.getString(38);
        progressText = UiStrings.getString(39);
        progressStep = 0;
        progressTotal = selectionWidth / 2 - 1;
        refreshProgress();
        for (int x = selectionX; x < selectionX + selectionWidth / 2; x++) {
            for (int y = selectionY; y < selectionY + selectionHeight; y++) {
                byte value = pixels[x][y];
                pixels[x][y] = pixels[2 * selectionX + selectionWidth - 1 - x][y];
                pixels[2 * selectionX + selectionWidth - 1 - x][y] = value;
            }
            progressStep = x - selectionX;
            refreshProgress();
        }
        busy = false;
    }

    /**
     * Same pairing as flipHorizontal applied to rows: with selectionY 0 and height 4, rows 0 and 3
     * swap, then rows 1 and 2.
     */
    public void flipVertical() {
        busy = true;
        progressTitle = UiStrings.getString(38);
        progressText = UiStrings.getString(39);
        progressStep = 0;
        progressTotal = selectionHeight / 2 - 1;
        refreshProgress();
        for (int y = selectionY; y < selectionY + selectionHeight / 2; y++) {
            for (int x = selectionX; x < selectionX + selectionWidth; x++) {
                byte value = pixels[x][y];
                pixels[x][y] = pixels[x][2 * selectionY + selectionHeight - 1 - y];
                pixels[x][2 * selectionY + selectionHeight - 1 - y] = value;
            }
            progressStep = y - selectionY;
            refreshProgress();
        }
        busy = false;
    }

    /**
     * Changes the picture size without scaling. Cells inside the new size but outside the old one
     * become backgroundIndex; cells inside both keep their values. Shrinking only lowers mapWidth
     * and mapHeight and leaves the cut-off cells in the array. Window, selection, cursor and
     * scroll are reset.
     */
    public void resizeCanvas() {
        saveUndo();
        Graphics graphics = drawBuffer.getGraphics();
        graphics.setColor(paletteColor(backgroundIndex));
        busy = true;
        progressTitle = UiStrings.getString(40);
        progressText = UiStrings.getString(41);
        progressStep = 0;
        progressTotal = GridSizeCanvas.heightValue - 1;
        refreshProgress();
        for (int y = 0; y < GridSizeCanvas.heightValue; y++) {
            for (int x = 0; x < GridSizeCanvas.widthValue; x++) {
                // Only new cells are filled: growing 16x16 to 16x20 fills rows 16 to 19.
                if (((x >= mapWidth ? 1 : 0) | (y >= mapHeight ? 1 : 0)) != 0) {
                    pixels[x][y] = backgroundIndex;
                    graphics.fillRect(x, y, 1, 1);
                }
            }
            progressStep = y;
            refreshProgress();
        }
        busy = false;
        mapWidth = GridSizeCanvas.widthValue;
        mapHeight = GridSizeCanvas.heightValue;
        if (mapWidth < viewWidthCells + 1) {
            visibleWidth = mapWidth;
        } else {
            visibleWidth = viewWidthCells;
        }
        if (mapHeight < viewHeightCells + 1) {
            visibleHeight = mapHeight;
        } else {
            visibleHeight = viewHeightCells;
        }
        needsRepaint = true;
        selectionX = 0;
        selectionY = 0;
        selectionWidth = mapWidth;
        selectionHeight = mapHeight;
        cursorX = 0;
        cursorY = 0;
        anchorX = 0;
        anchorY = 0;
        offsetX = 0;
        offsetY = 0;
    }

    /**
     * Nearest-neighbour scaling to the size set in GridSizeCanvas. The result is written into a
     * screen-sized temporary, drawn into drawBuffer at the same time, and then copied over pixels.
     */
    public void scaleImage() {
        saveUndo();
        Graphics graphics = drawBuffer.getGraphics();
        busy = true;
        progressTitle = UiStrings.getString(42);
        progressText = UiStrings.getString(41);
        progressStep = 0;
        progressTotal = GridSizeCanvas.heightValue - 1;
        refreshProgress();
        tempPixels = new byte[canvasWidth][canvasHeight];
        for (int y = 0; y < GridSizeCanvas.heightValue; y++) {
            for (int x = 0; x < GridSizeCanvas.widthValue; x++) {
                // The source cell is ((x + 1) * oldWidth - 1) / newWidth, the last source cell
                // that target cell covers. Doubling from 16 to 32, x 0 and 1 read 0, x 2 reads (3
                // * 16 - 1) / 32 = 1, and x 31 reads 15. Halving from 32 to 16, x 0 reads 1 and x
                // 15 reads 31.
                int sourceX = (x + 1) * mapWidth;
                int sourceY = (y + 1) * mapHeight;
                byte value = pixels[(sourceX - 1) / GridSizeCanvas.widthValue][(sourceY - 1) / GridSizeCanvas.heightValue];
                tempPixels[x][y] = value;
                graphics.setColor(paletteColor(value));
                graphics.fillRect(x, y, 1, 1);
            }
            progressStep = y;
            refreshProgress();
        }
        busy = false;
        int origin = 0;
        for (int x = 0; x < canvasWidth; x++) {
            System.arraycopy(tempPixels[x], 0, pixels[x], 0, canvasHeight);
        }
        mapWidth = GridSizeCanvas.widthValue;
        mapHeight = GridSizeCanvas.heightValue;
        if (mapWidth < viewWidthCells + 1) {
            visibleWidth = mapWidth;
        } else {
            visibleWidth = viewWidthCells;
        }
        if (mapHeight < viewHeightCells + 1) {
            visibleHeight = mapHeight;
        } else {
            visibleHeight = viewHeightCells;
        }
        needsRepaint = true;
        selectionX = 0;
        selectionY = 0;
        selectionWidth = mapWidth;
        selectionHeight = mapHeight;
        cursorX = 0;
        cursorY = 0;
        anchorX = 0;
        anchorY = 0;
        offsetX = 0;
        offsetY = 0;
    }

    /**
     * Scrolls so the cursor's picture cell sits in the middle of the window, then clamps the
     * scroll to the picture and moves the cursor instead. With a 40-cell window, a 100-wide
     * picture and cell 90, offsetX first becomes 70 with cursorX 20. Because 70 is past 100 - 40 =
     * 60, cursorX becomes 30 and offsetX 60, still cell 90. The anchor follows the cursor.
     */
    static void centerView() {
        if (mapWidth < viewWidthCells + 1) {
            visibleWidth = mapWidth;
        } else {
            visibleWidth = viewWidthCells;
        }
        if (mapHeight < viewHeightCells + 1) {
            visibleHeight = mapHeight;
        } else {
            visibleHeight = viewHeightCells;
        }
        int absoluteX = offsetX + cursorX;
        int absoluteY = offsetY + cursorY;
        offsetX = absoluteX - viewWidthCells / 2;
        offsetY = absoluteY - viewHeightCells / 2;
        cursorX = viewWidthCells / 2;
        cursorY = viewHeightCells / 2;
        anchorX = cursorX;
        anchorY = cursorY;
        if (offsetX < 0) {
            cursorX += offsetX;
            offsetX = 0;
            anchorX = cursorX;
        }
        if (offsetY < 0) {
            cursorY += offsetY;
            offsetY = 0;
            anchorY = cursorY;
        }
        if (offsetX > mapWidth - visibleWidth) {
            cursorX = cursorX + offsetX - mapWidth + visibleWidth;
            offsetX = mapWidth - visibleWidth;
            anchorX = cursorX;
        }
        if (offsetY > mapHeight - visibleHeight) {
            cursorY = cursorY + offsetY - mapHeight + visibleHeight;
            offsetY = mapHeight - visibleHeight;
            anchorY = cursorY;
        }
    }

    /**
     * True when every entry equals what initStandardPalette writes; the loop stops at the first
     * mismatch.
     */
    static boolean isStandardPalette() {
        boolean standard = true;
        for (int index = 0; ((index < 256 ? 1 : 0) & (standard ? 1 : 0)) != 0; index++) {
            int red = index / 32;
            int green = index % 32 / 4;
            int blue = index % 4;
            if (((palette[index * 3] != (byte) (red * 3643 / 100) ? 1 : 0)
                    | (palette[1 + index * 3] != (byte) (green * 3643 / 100) ? 1 : 0)
                    | (palette[2 + index * 3] != (byte) (blue * 85) ? 1 : 0)) != 0) {
                standard = false;
            }
        }
        return standard;
    }

    /**
     * Copies the selection into clipboardPixels from (0, 0) and draws it into a new snapshotImage
     * of the selection size. It does not save undo; the cut and move commands save it before
     * calling.
     */
    public void copySelection() {
        // The clipboard gets its own array again; the GIF and ICO pickers share pixels with it.
        clipboardPixels = new byte[canvasWidth][canvasHeight];
        snapshotImage = Image.createImage(selectionWidth, selectionHeight);
        clipboardWidth = selectionWidth;
        clipboardHeight = selectionHeight;
        hasClipboard = true;
        Graphics graphics = snapshotImage.getGraphics();
        busy = true;
        progressTitle = UiStrings.getString(43);
        progressStep = 0;
        progressTotal = selectionHeight - 1;
        refreshProgress();
        for (int y = selectionY; y < selectionY + selectionHeight; y++) {
            for (int x = selectionX; x < selectionX + selectionWidth; x++) {
                clipboardPixels[x - selectionX][y - selectionY] = pixels[x][y];
                graphics.setColor(paletteColor(pixels[x][y]));
                graphics.fillRect(x - selectionX, y - selectionY, 1, 1);
            }
            progressStep = y - selectionY;
            refreshProgress();
        }
        busy = false;
    }

    /**
     * Writes the clipboard with its top-left at picture cell (x, y), skipping clipboard cells that
     * fall outside the picture. Offsets can be negative: with x at -2, clipboard columns 0 and 1
     * are dropped. The clipboard is first laid over a copy of the picture, and the covered cells
     * are then copied back and drawn into drawBuffer.
     */
    public void paste(int x, int y) {
        int origin = 0;
        int scale = 1;
        Graphics graphics = drawBuffer.getGraphics();
        pasteX = x;
        pasteY = y;
        tempPixels = new byte[pixels.length][pixels[0].length];
        for (int column = 0; column < mapWidth; column++) {
            for (int row = 0; row < mapHeight; row++) {
                tempPixels[column][row] = pixels[column][row];
            }
        }
        // Only clipboard cells that land inside mapWidth by mapHeight are written.
        for (int row = 0; row < clipboardHeight; row++) {
            for (int column = 0; column < clipboardWidth; column++) {
                if (((column + pasteX > -1 ? 1 : 0) & (column + pasteX < mapWidth ? 1 : 0) & (row + pasteY > -1 ? 1 : 0)
                        & (row + pasteY < mapHeight ? 1 : 0)) != 0) {
                    tempPixels[column + pasteX][row + pasteY] = clipboardPixels[column][row];
                }
            }
        }
        busy = true;
        progressTitle = UiStrings.getString(43);
        progressText = UiStrings.getString(44);
        progressStep = 0;
        progressTotal = clipboardHeight - 1;
        refreshProgress();
        for (int row = 0; row < clipboardHeight; row++) {
            for (int column = 0; column < clipboardWidth; column++) {
                if (((column + pasteX > -1 ? 1 : 0) & (column + pasteX < mapWidth ? 1 : 0) & (row + pasteY > -1 ? 1 : 0)
                        & (row + pasteY < mapHeight ? 1 : 0)) != 0) {
                    byte value = tempPixels[column + pasteX][row + pasteY];
                    pixels[column + pasteX][row + pasteY] = value;
                    graphics.setColor(paletteColor(value));
                    graphics.fillRect(column + pasteX, row + pasteY, 1, 1);
                }
            }
            progressStep = row;
            refreshProgress();
        }
        busy = false;
    }

    /**
     * Replaces each selected index i with 255 - i. In the standard palette 255 - i mirrors every
     * level to (7 - r, 7 - g, 3 - b), so the colours invert: index 204, levels (6, 3, 0), becomes
     * 51, levels (1, 4, 3).
     */
    public void invertSelection() {
        Graphics graphics = drawBuffer.getGraphics();
        busy = true;
        progressTitle = UiStrings.getString(45);
        progressText = UiStrings.getString(46);
        progressStep = 0;
        progressTotal = selectionHeight - 1;
        refreshProgress();
        loopRow = selectionY;
        while (loopRow < selectionY + selectionHeight) {
            loopCol = selectionX;
            while (loopCol < selectionX + selectionWidth) {
                pixels[loopCol][loopRow] = (byte) (255 - unsigned(pixels[loopCol][loopRow]));
                graphics.setColor(paletteColor(pixels[loopCol][loopRow]));
                graphics.fillRect(loopCol, loopRow, 1, 1);
                loopCol++;
            }
            progressStep = loopRow - selectionY;
            refreshProgress();
            loopRow++;
        }
        busy = false;
    }

    /**
     * Sets every selected cell to index and paints the same rectangle of drawBuffer in one call.
     */
    public void fillSelection(byte index) {
        loopRow = selectionY;
        while (loopRow < selectionY + selectionHeight) {
            loopCol = selectionX;
            while (loopCol < selectionX + selectionWidth) {
                pixels[loopCol][loopRow] = index;
                loopCol++;
            }
            loopRow++;
        }
        Graphics graphics = drawBuffer.getGraphics();
        graphics.setColor(paletteColor(index));
        graphics.fillRect(selectionX, selectionY, selectionWidth, selectionHeight);
    }

    /**
     * Tiles the clipboard across the selection, anchored at the selection's corner and repeating
     * by modulo. With a 4x4 clipboard, the cell 5 right and 9 down from the corner takes clipboard
     * cell (1, 1). clipboardWidth and clipboardHeight must be above 0.
     */
    public void applyMosaic() {
        Graphics graphics = drawBuffer.getGraphics();
        busy = true;
        progressTitle = UiStrings.getString(47);
        progressText = UiStrings.getString(48);
        progressStep = 0;
        progressTotal = selectionHeight - 1;
        refreshProgress();
        loopRow = selectionY;
        while (loopRow < selectionY + selectionHeight) {
            loopCol = selectionX;
            while (loopCol < selectionX + selectionWidth) {
                // & binds tighter than |. This reads wholeSelection OR (cell equals
                // PixelCanvas.pickedColor): either every cell is replaced or only cells of the
                // chosen colour.
                if (wholeSelection | !wholeSelection & pixels[loopCol][loopRow] == PixelCanvas.pickedColor) {
                    pixels[loopCol][loopRow] = clipboardPixels[(loopCol - selectionX) % clipboardWidth][(loopRow - selectionY)
                            % clipboardHeight];
                    graphics.setColor(paletteColor(pixels[loopCol][loopRow]));
                    graphics.fillRect(loopCol, loopRow, 1, 1);
                }
                loopCol++;
            }
            progressStep = loopRow - selectionY;
            refreshProgress();
            loopRow++;
        }
        busy = false;
    }

    /**
     * Clamps to 0..255 and returns the value as a signed byte, so 300 gives -1 and 200 gives -56.
     * quantizeColor turns these back into 0..255 with unsigned.
     */
    public byte clampByte(int value) {
        int clamped = value;
        if (clamped < 0) {
            clamped = 0;
        }
        if (clamped > 255) {
            clamped = 255;
        }
        return (byte) clamped;
    }

    /**
     * Shows a single-step progress screen. busy is set only around refreshProgress, which repaints
     * only on small screens, so on screens wider than 101 pixels nothing appears.
     */
    public void showProgress(String title, String text) {
        busy = true;
        progressTitle = title;
        progressText = text;
        progressStep = 0;
        progressTotal = 1;
        refreshProgress();
        busy = false;
    }

    /**
     * Repaints the selection area of drawBuffer from pixels with progress, after effects that
     * change only pixels. It clears busy at the end, which also finishes the effects that leave
     * busy set.
     */
    public void redrawSelection(String title, String text) {
        busy = true;
        progressTitle = title;
        progressText = text;
        progressStep = 0;
        progressTotal = selectionHeight - 1;
        refreshProgress();
        Graphics graphics = drawBuffer.getGraphics();
        loopRow = selectionY;
        while (loopRow < selectionY + selectionHeight) {
            loopCol = selectionX;
            while (loopCol < selectionX + selectionWidth) {
                graphics.setColor(paletteColor(pixels[loopCol][loopRow]));
                graphics.fillRect(loopCol, loopRow, 1, 1);
                loopCol++;
            }
            progressStep = loopRow - selectionY;
            refreshProgress();
            loopRow++;
        }
        busy = false;
    }

    /**
     * Same as redrawSelection for the whole picture.
     */
    public void redrawAll(String title, String text) {
        busy = true;
        progressTitle = title;
        progressText = text;
        progressStep = 0;
        progressTotal = mapHeight - 1;
        refreshProgress();
        Graphics graphics = drawBuffer.getGraphics();
        loopRow = 0;
        while (loopRow < mapHeight) {
            loopCol = 0;
            while (loopCol < mapWidth) {
                graphics.setColor(paletteColor(pixels[loopCol][loopRow]));
                graphics.fillRect(loopCol, loopRow, 1, 1);
                loopCol++;
            }
            progressStep = loopRow;
            refreshProgress();
            loopRow++;
        }
        busy = false;
    }

    /**
     * Unsigned channel values of a palette entry; the index may be signed.
     */
    static int red(int index) {
        return unsigned(palette[unsigned(index) * 3]);
    }

    static int green(int index) {
        return unsigned(palette[unsigned(index) * 3 + 1]);
    }

    static int blue(int index) {
        return unsigned(palette[unsigned(index) * 3 + 2]);
    }

    /**
     * Pushes each selected colour away from 127 by factor / 50 and quantizes the result. With
     * effectStrength 5 the factor is 100, so a red of 200 becomes 127 + 73 * 100 / 50 = 273,
     * clamped to 255. redrawSelection then updates drawBuffer.
     */
    public void applyContrast() {
        busy = true;
        progressTitle = UiStrings.getString(49);
        progressText = UiStrings.getString(50);
        progressStep = 0;
        progressTotal = selectionHeight - 1;
        refreshProgress();
        int factor = (1005 - effectStrength) / 10;
        loopRow = 0;
        while (loopRow < selectionHeight) {
            loopCol = 0;
            while (loopCol < selectionWidth) {
                pixels[loopCol + selectionX][loopRow + selectionY] = quantizeColor(
                        clampByte(127 + (red(pixels[loopCol + selectionX][loopRow + selectionY]) - 127) * factor / 50),
                        clampByte(127 + (green(pixels[loopCol + selectionX][loopRow + selectionY]) - 127) * factor / 50),
                        clampByte(127 + (blue(pixels[loopCol + selectionX][loopRow + selectionY]) - 127) * factor / 50));
                loopCol++;
            }
            progressStep = loopRow;
            refreshProgress();
            loopRow++;
        }
        busy = false;
        redrawSelection(UiStrings.getString(49), UiStrings.getString(51));
    }

    /**
     * Adds (factor - 50) * 2 to red and blue and factor - 50 to green, then quantizes; factor 60
     * adds 20, 10 and 20. busy stays set until redrawSelection clears it.
     */
    public void applyBrightness() {
        busy = true;
        progressTitle = UiStrings.getString(52);
        progressText = UiStrings.getString(50);
        progressStep = 0;
        progressTotal = selectionHeight - 1;
        refreshProgress();
        int factor = (1005 - effectStrength) / 10;
        loopRow = 0;
        while (loopRow < selectionHeight) {
            loopCol = 0;
            while (loopCol < selectionWidth) {
                pixels[loopCol + selectionX][loopRow + selectionY] = quantizeColor(
                        clampByte(red(pixels[loopCol + selectionX][loopRow + selectionY]) + (factor - 50) * 2),
                        clampByte(green(pixels[loopCol + selectionX][loopRow + selectionY]) + (factor - 50)),
                        clampByte(blue(pixels[loopCol + selectionX][loopRow + selectionY]) + (factor - 50) * 2));
                loopCol++;
            }
            progressStep = loopRow;
            refreshProgress();
            loopRow++;
        }
        redrawSelection(UiStrings.getString(52), UiStrings.getString(51));
    }

    /**
     * Scales each channel by its own slider value over 50, read from
     * ColorBalanceScreen.channelValues. A value of 50 leaves the channel as it is, and 100 doubles
     * it before clamping.
     */
    public void applyColorBalance() {
        busy = true;
        progressTitle = UiStrings.getString(53);
        progressText = UiStrings.getString(50);
        progressStep = 0;
        progressTotal = selectionHeight - 1;
        refreshProgress();
        int redLevel = ColorBalanceScreen.channelValues[0];
        int greenLevel = ColorBalanceScreen.channelValues[1];
        int blueLevel = ColorBalanceScreen.channelValues[2];
        loopRow = 0;
        while (loopRow < selectionHeight) {
            loopCol = 0;
            while (loopCol < selectionWidth) {
                pixels[loopCol + selectionX][loopRow + selectionY] = quantizeColor(
                        clampByte(red(pixels[loopCol + selectionX][loopRow + selectionY]) * redLevel / 50),
                        clampByte(green(pixels[loopCol + selectionX][loopRow + selectionY]) * greenLevel / 50),
                        clampByte(blue(pixels[loopCol + selectionX][loopRow + selectionY]) * blueLevel / 50));
                loopCol++;
            }
            progressStep = loopRow;
            refreshProgress();
            loopRow++;
        }
        redrawSelection(UiStrings.getString(53), UiStrings.getString(51));
    }

    /**
     * Multiplies all three channels by factor / 50, a linear scale: factor 75 turns (100, 100,
     * 100) into (150, 150, 150) before quantizing.
     */
    public void applyGamma() {
        busy = true;
        progressTitle = UiStrings.getString(54);
        progressText = UiStrings.getString(50);
        progressStep = 0;
        progressTotal = selectionHeight - 1;
        refreshProgress();
        int factor = (1005 - effectStrength) / 10;
        loopRow = 0;
        while (loopRow < selectionHeight) {
            loopCol = 0;
            while (loopCol < selectionWidth) {
                pixels[loopCol + selectionX][loopRow + selectionY] = quantizeColor(
                        clampByte(red(pixels[loopCol + selectionX][loopRow + selectionY]) * factor / 50),
                        clampByte(green(pixels[loopCol + selectionX][loopRow + selectionY]) * factor / 50),
                        clampByte(blue(pixels[loopCol + selectionX][loopRow + selectionY]) * factor / 50));
                loopCol++;
            }
            progressStep = loopRow;
            refreshProgress();
            loopRow++;
        }
        redrawSelection(UiStrings.getString(54), UiStrings.getString(51));
    }

    /**
     * Averages the given colour with palette entry index channel by channel and returns the
     * nearest standard index, sign-extended from byte to int. White with a black entry gives (127,
     * 127, 127), which truncates to index 109.
     */
    public int blendWithColor(int red, int green, int blue, int index) {
        return quantizeColor((red + unsigned(palette[unsigned(index) * 3])) / 2,
                (green + unsigned(palette[1 + unsigned(index) * 3])) / 2,
                (blue + unsigned(palette[2 + unsigned(index) * 3])) / 2);
    }

    /**
     * Averages the colours of two palette entries and quantizes the mid colour.
     */
    public int blendColors(int first, int second) {
        return quantizeColor((unsigned(palette[unsigned(second) * 3]) + unsigned(palette[unsigned(first) * 3])) / 2,
                (unsigned(palette[1 + unsigned(second) * 3]) + unsigned(palette[1 + unsigned(first) * 3])) / 2,
                (unsigned(palette[2 + unsigned(second) * 3]) + unsigned(palette[2 + unsigned(first) * 3])) / 2);
    }

    /**
     * True for screens 101 pixels wide or less; the result depends only on screenWidth.
     */
    static boolean isSmallScreen(int step) {
        return screenWidth <= 101;
    }

    /**
     * Progress repaints happen only on small screens and only at steps divisible by 5, which keeps
     * serviceRepaints calls rare. The result does not depend on total.
     */
    static boolean shouldRefresh(int step, int total) {
        return step % 5 == 0 & isSmallScreen(step);
    }

    /**
     * serviceRepaints makes the repaint finish before the calling loop continues.
     */
    public void refreshProgress() {
        if (shouldRefresh(progressStep, progressTotal)) {
            repaint();
            serviceRepaints();
        }
    }

    /**
     * Draws a red X with darker edges over the tool icon square; paint draws it while the brush
     * pen is up.
     */
    public void drawPenUpMark(Graphics graphics) {
        graphics.setColor(255, 0, 0);
        graphics.drawLine(screenWidth - 7 - 16, screenHeight - 19, screenWidth - 8, screenHeight - 4);
        graphics.drawLine(screenWidth - 8, screenHeight - 19, screenWidth - 7 - 16, screenHeight - 4);
        graphics.setColor(127, 0, 0);
        graphics.drawLine(screenWidth - 7 - 16 + 1, screenHeight - 19, screenWidth - 8, screenHeight - 4 - 1);
        graphics.drawLine(screenWidth - 7 - 16, screenHeight - 19 + 1, screenWidth - 8 - 1, screenHeight - 4);
        graphics.drawLine(screenWidth - 8 - 1, screenHeight - 19, screenWidth - 7 - 16, screenHeight - 4 - 1);
        graphics.drawLine(screenWidth - 8, screenHeight - 19 + 1, screenWidth - 7 - 16 + 1, screenHeight - 4);
    }

    /**
     * Replaces everything from the last dot in FileBrowser.pendingPath with extension, or appends
     * the extension when the path has no dot. For example, "pic.gif" with ".bmp" becomes
     * "pic.bmp".
     */
    static void setExtension(String extension) {
        if (FileBrowser.pendingPath.lastIndexOf(".".charAt(0)) != -1) {
            FileBrowser.pendingPath = String.valueOf(String.valueOf(FileBrowser.pendingPath.substring(0,
                    FileBrowser.pendingPath.lastIndexOf(".".charAt(0))))).concat(String.valueOf(String.valueOf(extension)));
        } else {
            FileBrowser.pendingPath = String.valueOf(String.valueOf(FileBrowser.pendingPath))
                    .concat(String.valueOf(String.valueOf(extension)));
        }
    }

    /**
     * Same as quantizeColor for byte channels, which unsigned first turns into 0..255.
     */
    static byte quantizeRgbBytes(byte red, byte green, byte blue) {
        int shade = 0;
        byte index;
        if (!simpleQuantize) {
            index = ditherColor(red, green, blue);
        } else {
            int r = unsigned(red);
            int g = unsigned(green);
            int b = unsigned(blue);
            index = (byte) (r / 32 * 32 + g / 32 * 4 + b / 64);
        }
        return index;
    }

    /**
     * Random dithering to the 3-3-2 palette. Each channel gets a base level (0..7 for red and
     * green, 0..3 for blue) and a neighbour one level toward the input, then moves to the
     * neighbour with a chance that grows with the distance from the base level. A channel of 0 or
     * 255 sits exactly on a level and never moves.
     */
    static byte ditherColor(int red, int green, int blue) {
        int r = unsigned(red);
        int g = unsigned(green);
        int b = unsigned(blue);
        int redLevel = r * 7 / 255;
        int greenLevel = g * 7 / 255;
        int blueLevel = b / 85;
        int redNeighbor = 0;
        int greenNeighbor = 0;
        int blueNeighbor = 0;
        // The neighbour is one level up when the value is past the base level's exact value, one
        // down when it is short of it, and the same when equal, then kept within range.
        if (r > redLevel * 255 / 7) {
            redNeighbor = redLevel + 1;
        }
        if (r < redLevel * 255 / 7) {
            redNeighbor = redLevel - 1;
        }
        if (r == redLevel * 255 / 7) {
            redNeighbor = redLevel;
        }
        if (redNeighbor > 7) {
            redNeighbor = 7;
        }
        if (redNeighbor < 0) {
            redNeighbor = 0;
        }
        if (g > greenLevel * 255 / 7) {
            greenNeighbor = greenLevel + 1;
        }
        if (g < greenLevel * 255 / 7) {
            greenNeighbor = greenLevel - 1;
        }
        if (g == greenLevel * 255 / 7) {
            greenNeighbor = greenLevel;
        }
        if (greenNeighbor > 7) {
            greenNeighbor = 7;
        }
        if (greenNeighbor < 0) {
            greenNeighbor = 0;
        }
        if (b > blueLevel * 85) {
            blueNeighbor = blueLevel + 1;
        }
        if (b < blueLevel * 85) {
            blueNeighbor = blueLevel - 1;
        }
        if (b == blueLevel * 85) {
            blueNeighbor = blueLevel;
        }
        if (blueNeighbor > 3) {
            blueNeighbor = 3;
        }
        if (blueNeighbor < 0) {
            blueNeighbor = 0;
        }
        // random dithering between the two nearest levels
        if (((redLevel != redNeighbor ? 1 : 0) & (Math.abs(random.nextInt() % 36) < r - redLevel * 36 ? 1 : 0)) != 0) {
            // Red 100 has level 2, whose exact value 72 is below it, so the neighbour is 3. It is
            // taken when abs(nextInt() % 36) is below 100 - 72 = 28, about 28 times in 36. For
            // blue, 200 has level 2 (170) and moves when the draw is below 30 of 85.
            redLevel = redNeighbor;
        }
        if (((greenLevel != greenNeighbor ? 1 : 0) & (Math.abs(random.nextInt() % 36) < g - greenLevel * 36 ? 1 : 0)) != 0) {
            greenLevel = greenNeighbor;
        }
        if (((blueLevel != blueNeighbor ? 1 : 0) & (Math.abs(random.nextInt() % 85) < b - blueLevel * 85 ? 1 : 0)) != 0) {
            blueLevel = blueNeighbor;
        }
        return (byte) (redLevel * 32 + greenLevel * 4 + blueLevel);
    }

    /**
     * Scatters the foreground over the selection. Each cell is painted independently, in pixels
     * and in drawBuffer, with the chance set by ParamSliderCanvas.volume. A new Random is created
     * on each call.
     */
    static void spray() {
        Graphics graphics = drawBuffer.getGraphics();
        int origin = 0;
        int scale = 1;
        graphics.setColor(paletteColor(foregroundIndex));
        Random sprayRandom = new Random();
        loopCol = selectionX;
        while (loopCol < selectionX + selectionWidth) {
            loopRow = selectionY;
            while (loopRow < selectionY + selectionHeight) {
                // The remainder lies in -99..99, so its absolute value lies in 0..99.
                // ParamSliderCanvas.volume is the fill percentage: 0 paints nothing and 100 paints every
                // cell.
                if (Math.abs(sprayRandom.nextInt() % 100) < ParamSliderCanvas.volume) {
                    pixels[loopCol][loopRow] = foregroundIndex;
                    graphics.fillRect(loopCol, loopRow, 1, 1);
                }
                loopRow++;
            }
            loopCol++;
        }
    }

    /**
     * True only when both MMAPI classes, VideoControl and Player, can be loaded; otherwise
     * Class.forName throws and the exception is swallowed.
     */
    static boolean hasCameraSupport() {
        boolean supported = false;
        try {
            Class.forName("javax.microedition.media.control.VideoControl");
            try {
                Class.forName("javax.microedition.media.Player");
                supported = true;
            } catch (Exception e1) {}
        } catch (Exception e1) {}
        return supported;
    }

    /**
     * Draws one of three screens. Preview mode shows the picture centred on grey, or the
     * comparator image; while busy, the progress screen is shown. Otherwise paint is the editor's
     * dispatcher: it runs deferred work, draws the dialog or acts on command, scrolls when the
     * cursor has left the window, and redraws what the flags ask for. Most edits started from
     * menus therefore happen inside paint.
     */
    protected void paint(Graphics graphics) {
        if (previewMode) {
            if (!showCompare) {
                graphics.setColor(196, 196, 196);
                graphics.fillRect(0, 0, screenWidth, screenHeight);
                // The clip limits drawing to the picture size, because drawBuffer is screen-sized
                // and may hold cells beyond the picture.
                graphics.clipRect((screenWidth - mapWidth) / 2, (screenHeight - mapHeight) / 2, mapWidth, mapHeight);
                graphics.drawImage(drawBuffer, (screenWidth - mapWidth) / 2, (screenHeight - mapHeight) / 2, 20);
            } else {
                graphics.setColor(64, 64, 64);
                graphics.fillRect(0, 0, screenWidth, screenHeight);
                // Anchor 3 is HCENTER | VCENTER, so the comparator image is centred on the screen.
                graphics.drawImage(compareImage, screenWidth / 2, screenHeight / 2, 3);
            }
            graphics.setClip(0, 0, screenWidth, screenHeight);
        } else if (busy) {
            WidgetPainter.drawTitleBarWithIcon(graphics, progressTitle, titleImage);
            // Compared by reference, so progressText has to be the very string that UiStrings.getString
            // returned.
            if (progressText == UiStrings.getString(55)) {
                graphics.drawImage(MainMenuCanvas.icons[2], 5, 20, 20);
            } else if (progressText == UiStrings.getString(56)) {
                graphics.drawImage(MainMenuCanvas.icons[1], 5, 20, 20);
            } else {
                graphics.drawImage(MainMenuCanvas.icons[3], 5, 20, 20);
            }
            WidgetPainter.drawBoldText(graphics, progressText, screenWidth - 3, 35, 24, 0, 0, 0, true);
            if (progressText != UiStrings.getString(57)) {
                WidgetPainter.drawProgressBar(graphics, 10, screenHeight - 33, screenWidth - 11, screenHeight - 19,
                        progressTotal, progressStep);
            }
        } else {
            // Set before the deferred work; each branch that opens another screen clears it again.
            isEditing = true;
            if (pendingTextStamp) {
                pendingTextStamp = false;
                needsRepaint = true;
                renderText();
            }
            // GridSizeCanvas.mode selects what the pending size applies to: 1 starts a new image, 2
            // resizes the canvas, 3 scales the picture.
            if (pendingSizeChange & GridSizeCanvas.mode == 1) {
                pendingSizeChange = false;
                needsRepaint = true;
                newImage();
            }
            if (pendingSizeChange & GridSizeCanvas.mode == 2) {
                pendingSizeChange = false;
                needsRepaint = true;
                resizeCanvas();
            }
            if (pendingSizeChange & GridSizeCanvas.mode == 3) {
                pendingSizeChange = false;
                needsRepaint = true;
                scaleImage();
            }
            // Each pending flag opens an ImageCodecCanvas with its own action number. Clearing the flag
            // first stops the dialog from opening again.
            if (pendingOpenBm == 1) {
                pendingOpenBm = 0;
                previewMode = false;
                previewClosed = false;
                busy = false;
                isEditing = false;
                needsRepaint = false;
                ImageCodecCanvas.needsRefresh = true;
                ImageCodecCanvas.pendingAction = 1;
                MIDlet1.display.setCurrent(new ImageCodecCanvas());
            }
            if (pendingImport16x64 == 1) {
                pendingImport16x64 = 0;
                previewMode = false;
                previewClosed = false;
                busy = false;
                isEditing = false;
                needsRepaint = false;
                ImageCodecCanvas.needsRefresh = true;
                ImageCodecCanvas.pendingAction = 3;
                MIDlet1.display.setCurrent(new ImageCodecCanvas());
            }
            if (pendingImportWbmp == 1) {
                pendingImportWbmp = 0;
                previewMode = false;
                previewClosed = false;
                busy = false;
                isEditing = false;
                needsRepaint = false;
                ImageCodecCanvas.needsRefresh = true;
                ImageCodecCanvas.pendingAction = 2;
                MIDlet1.display.setCurrent(new ImageCodecCanvas());
            }
            if (pendingImportGif == 1) {
                pendingImportGif = 0;
                previewMode = false;
                previewClosed = false;
                busy = false;
                isEditing = false;
                needsRepaint = false;
                ImageCodecCanvas.needsRefresh = true;
                ImageCodecCanvas.pendingAction = 8;
                MIDlet1.display.setCurrent(new ImageCodecCanvas());
            }
            if (pendingImportImage == 1) {
                pendingImportImage = 0;
                previewMode = false;
                previewClosed = false;
                busy = false;
                isEditing = false;
                needsRepaint = false;
                ImageCodecCanvas.needsRefresh = true;
                ImageCodecCanvas.pendingAction = 11;
                MIDlet1.display.setCurrent(new ImageCodecCanvas());
            }
            if (pendingSave == 1) {
                pendingSave = 0;
                previewMode = false;
                previewClosed = false;
                busy = false;
                isEditing = false;
                needsRepaint = false;
                ImageCodecCanvas.needsRefresh = true;
                ImageCodecCanvas.pendingAction = 4;
                MIDlet1.display.setCurrent(new ImageCodecCanvas());
            }
            if (pendingExportBmp24 == 1) {
                pendingExportBmp24 = 0;
                previewMode = false;
                previewClosed = false;
                busy = false;
                isEditing = false;
                needsRepaint = false;
                ImageCodecCanvas.needsRefresh = true;
                ImageCodecCanvas.pendingAction = 5;
                MIDlet1.display.setCurrent(new ImageCodecCanvas());
            }
            if (pendingExport16x64 == 1) {
                pendingExport16x64 = 0;
                previewMode = false;
                previewClosed = false;
                busy = false;
                isEditing = false;
                needsRepaint = false;
                ImageCodecCanvas.needsRefresh = true;
                ImageCodecCanvas.pendingAction = 6;
                MIDlet1.display.setCurrent(new ImageCodecCanvas());
            }
            if (pendingExportWbmp == 1) {
                pendingExportWbmp = 0;
                previewMode = false;
                previewClosed = false;
                busy = false;
                isEditing = false;
                needsRepaint = false;
                ImageCodecCanvas.needsRefresh = true;
                ImageCodecCanvas.pendingAction = 7;
                MIDlet1.display.setCurrent(new ImageCodecCanvas());
            }
            // Request value 2 goes straight to the codec screen with action 9, while value 1 first
            // opens the colour picker. Each branch clears the flag, so one pass handles only one
            // of them.
            if (pendingExportGif == 2) {
                pendingExportGif = 0;
                ImageCodecCanvas.needsRefresh = true;
                ImageCodecCanvas.pendingAction = 9;
                MIDlet1.display.setCurrent(new ImageCodecCanvas());
            }
            if (pendingExportGif == 1) {
                pendingExportGif = 0;
                previewMode = false;
                previewClosed = false;
                busy = false;
                isEditing = false;
                needsRepaint = false;
                pickingForGif = true;
                ColorPicker.selectedValue = 300;
                ColorPicker.needsInit = true;
                // For the picker, the clipboard fields point at the live picture and drawBuffer
                // instead of copies. hasClipboard is cleared, so the paste and mosaic commands
                // refuse to run until a new copy is made.
                snapshotImage = drawBuffer;
                clipboardWidth = mapWidth;
                clipboardHeight = mapHeight;
                clipboardPixels = pixels;
                hasClipboard = false;
                showScreen(new ColorPicker());
            }
            if (pendingExportIco == 2) {
                pendingExportIco = 0;
                ImageCodecCanvas.needsRefresh = true;
                ImageCodecCanvas.pendingAction = 10;
                MIDlet1.display.setCurrent(new ImageCodecCanvas());
            }
            if (pendingExportIco == 1) {
                pendingExportIco = 0;
                previewMode = false;
                previewClosed = false;
                busy = false;
                isEditing = false;
                needsRepaint = false;
                pickingForIco = true;
                ColorPicker.selectedValue = 300;
                ColorPicker.needsInit = true;
                snapshotImage = drawBuffer;
                clipboardWidth = mapWidth;
                clipboardHeight = mapHeight;
                clipboardPixels = pixels;
                hasClipboard = false;
                showScreen(new ColorPicker());
            }
            // The deferred work is done; the normal editor frame follows.
            busy = false;
            if (dialogOpen) {
                MessageBox.draw(graphics);
            } else {
                // Command dispatch. The tests are separate ifs, so a branch that sets command to
                // another literal is seen by later tests in the same pass but not by earlier ones.
                // All three repaint flags are cleared first so each branch decides what to redraw.
                if (command != "") {
                    needsRepaint = false;
                    needsOverlay = false;
                    needsBufferRefresh = false;
                    if (command == "\u041d\u0430\u0437\u0430\u0434") {
                        command = "";
                        needsRepaint = true;
                    }
                    // Batch conversion driver. command stays BatchCreate, so each later paint of
                    // this canvas runs the next step. When the toggle leaves batchMode true, it
                    // writes folderPath + separator + N + ".gif" with codec action 9; when it
                    // leaves it false, it advances N and opens N.bmp with action 1. With N at 3,
                    // the passes write 3.gif and then open 4.bmp.
                    if (command == "BatchCreate") {
                        batchMode = !batchMode;
                        if (!batchMode) {
                            BatchImportCanvas.selectedIndex++;
                        }
                        // Finishes once the index passes frameCount.
                        if (BatchImportCanvas.selectedIndex > BatchImportCanvas.frameCount) {
                            command = "";
                            isEditing = false;
                            needsRepaint = false;
                            resetState();
                            MessageBox.configure(titleImage, MessageBox.stateEmpty, UiStrings.getString(58), UiStrings.getString(59), UiStrings.getString(60),
                                    UiStrings.getString(61), UiStrings.getString(62), UiStrings.getString(63));
                        } else {
                            isEditing = false;
                            needsRepaint = false;
                            if (!batchMode) {
                                resolvedPath = String.valueOf(String.valueOf(new StringBuffer(String.valueOf(String.valueOf(
                                        BatchImportCanvas.folderPath))).append(BatchImportCanvas.pathSeparator)
                                        .append(Integer.toString(BatchImportCanvas.selectedIndex)).append(".bmp")));
                                previewMode = false;
                                previewClosed = false;
                                busy = false;
                                isEditing = false;
                                needsRepaint = false;
                                ImageCodecCanvas.needsRefresh = true;
                                ImageCodecCanvas.pendingAction = 1;
                                MIDlet1.display.setCurrent(new ImageCodecCanvas());
                            } else {
                                resolvedPath = String.valueOf(String.valueOf(new StringBuffer(String.valueOf(String.valueOf(
                                        BatchImportCanvas.folderPath))).append(BatchImportCanvas.pathSeparator)
                                        .append(Integer.toString(BatchImportCanvas.selectedIndex)).append(".gif")));
                                ImageCodecCanvas.transparentColor = 300;
                                ImageCodecCanvas.needsRefresh = true;
                                ImageCodecCanvas.pendingAction = 9;
                                MIDlet1.display.setCurrent(new ImageCodecCanvas());
                            }
                        }
                    }
                    // Recentres the window on the cursor.
                    if (command == "\u0426\u0435\u043d\u0442\u0440\u043e\u0432\u043a\u0430") {
                        command = "";
                        centerView();
                        needsRepaint = true;
                    }
                    // Toggles full-screen view. Zoom is turned off first, so the window is
                    // recomputed at 1:1 from the screen size. On a 176 by 208 screen the normal
                    // window is (176 - 49) / 2 * 2 = 126 by (208 - 22) / 2 * 2 = 186 cells, and
                    // the full-screen one is (176 - 8) / 2 * 2 = 168 wide. centerView then caps
                    // the window and clamps the scroll.
                    if (command == "\u0428\u0438\u0440\u043e\u043a\u0438\u0439 \u044d\u043a\u0440\u0430\u043d") {
                        command = "";
                        fullScreenView = !fullScreenView;
                        if (halfScale) {
                            halfScale = false;
                            viewWidthCells *= 2;
                            viewHeightCells *= 2;
                            centerView();
                        }
                        if (!fullScreenView) {
                            viewWidthCells = (screenWidth - 49) / 2;
                            visibleWidth = (screenWidth - 49) / 2;
                            if (!halfScale) {
                                viewWidthCells *= 2;
                                visibleWidth *= 2;
                            }
                            viewHeightCells = (screenHeight - 22) / 2;
                            visibleHeight = (screenHeight - 22) / 2;
                            if (!halfScale) {
                                viewHeightCells *= 2;
                                visibleHeight *= 2;
                            }
                        } else {
                            viewWidthCells = (screenWidth - 8) / 2 * 2;
                            visibleWidth = viewWidthCells;
                            viewHeightCells = (screenHeight - 22) / 2 * 2;
                            visibleHeight = viewHeightCells;
                        }
                        centerView();
                        needsRepaint = true;
                        repaint();
                        serviceRepaints();
                    }
                    // On a 32x32 picture in editMode 1 or 2 this opens the menu at level 3.
                    // Otherwise it swaps the foreground and background colours, like the LEFT game
                    // action in keyPressed.
                    if (command == "\u0412\u043b\u0435\u0432\u043e (MC60)") {
                        command = "";
                        if (((mapHeight == 32 ? 1 : 0) & (mapWidth == 32 ? 1 : 0) & (editMode > 0 ? 1 : 0)) != 0) {
                            isEditing = false;
                            needsRepaint = false;
                            MenuCanvas.menuLevel = 3;
                            showScreen(new MenuCanvas());
                        } else {
                            byte previous = foregroundIndex;
                            foregroundIndex = backgroundIndex;
                            backgroundIndex = previous;
                            needsOverlay = true;
                            needsRepaint = true;
                        }
                    }
                    // Opens the menu at level 2.
                    if (command == "\u0412\u043f\u0440\u0430\u0432\u043e (MC60)") {
                        command = "";
                        MenuCanvas.menuLevel = 2;
                        isEditing = false;
                        needsRepaint = false;
                        showScreen(new MenuCanvas());
                    }
                    // Toggles strokeStyle between 0 and 1.
                    if (command == "\u0422\u0438\u043f \u043b\u0438\u043d\u0438\u0438") {
                        command = "";
                        isEditing = true;
                        needsRepaint = true;
                        if (strokeStyle == 0) {
                            strokeStyle = 1;
                        } else {
                            strokeStyle = 0;
                        }
                    }
                    // Toggles preview and draws the centred picture straight away, during this
                    // same paint.
                    if (command == "\u041f\u0440\u0435\u0434\u043f\u0440\u043e\u0441\u043c\u043e\u0442\u0440") {
                        command = "";
                        previewMode = !previewMode;
                        showCompare = false;
                        isEditing = false;
                        needsRepaint = false;
                        graphics.setColor(196, 196, 196);
                        graphics.fillRect(0, 0, screenWidth, screenHeight);
                        graphics.clipRect((screenWidth - mapWidth) / 2, (screenHeight - mapHeight) / 2, mapWidth, mapHeight);
                        graphics.drawImage(drawBuffer, (screenWidth - mapWidth) / 2, (screenHeight - mapHeight) / 2, 20);
                        graphics.setClip(0, 0, screenWidth, screenHeight);
                    }
                    // Fourth step of the camera chain. The camera screen is shown only if its
                    // constructor left CameraCanvas.videoControl set; otherwise an error box
                    // appears.
                    if (command == "\u0424\u043e\u0442\u043e(MIDP2)4") {
                        command = "";
                        isEditing = false;
                        needsRepaint = false;
                        CameraCanvas camera = new CameraCanvas();
                        if (CameraCanvas.videoControl != null) {
                            showScreen(camera);
                        } else {
                            MessageBox.configure(titleImage, MessageBox.stateEmpty, UiStrings.getString(437), UiStrings.getString(438), UiStrings.getString(439),
                                    UiStrings.getString(440), UiStrings.getString(441), UiStrings.getString(442));
                        }
                    }
                    // Second step: after the first dialog closes, it asks for a confirmation in
                    // the ready state. keyPressed stores the answer before setting the fourth
                    // step.
                    if (command == "\u0424\u043e\u0442\u043e(MIDP2)2") {
                        command = "\u0424\u043e\u0442\u043e(MIDP2)3";
                        isEditing = false;
                        needsRepaint = false;
                        MessageBox.configure(titleImage, MessageBox.stateReady, UiStrings.getString(443), UiStrings.getString(444), UiStrings.getString(445),
                                UiStrings.getString(446), UiStrings.getString(447), UiStrings.getString(448));
                    }
                    // First step: the camera is offered only on platform type 2 with both MMAPI
                    // classes present. The second-step value set here is tested above this block,
                    // so it waits for the paint after the dialog closes.
                    if (command == "\u0424\u043e\u0442\u043e(MIDP2)") {
                        command = "";
                        isEditing = false;
                        needsRepaint = false;
                        if (Platform.getPlatformType() == 2) {
                            if (hasCameraSupport()) {
                                command = "\u0424\u043e\u0442\u043e(MIDP2)2";
                                MessageBox.configure(titleImage, MessageBox.stateEmpty, UiStrings.getString(431), UiStrings.getString(432), UiStrings.getString(433),
                                        UiStrings.getString(434), UiStrings.getString(435), UiStrings.getString(436));
                            } else {
                                MessageBox.configure(titleImage, MessageBox.stateEmpty, UiStrings.getString(437), UiStrings.getString(438), UiStrings.getString(439),
                                        UiStrings.getString(440), UiStrings.getString(441), UiStrings.getString(442));
                            }
                        } else {
                            MessageBox.configure(titleImage, MessageBox.stateEmpty, UiStrings.getString(156), UiStrings.getString(157), UiStrings.getString(158),
                                    UiStrings.getString(159), UiStrings.getString(160), UiStrings.getString(161));
                        }
                    }
                    // The font browser needs a loaded bitmap font; otherwise a message box is
                    // shown instead.
                    if (command == "\u041e\u0431\u0437\u043e\u0440 \u0448\u0440\u0438\u0444\u0442\u0430") {
                        command = "";
                        isEditing = false;
                        needsRepaint = false;
                        if (!BitmapFont.fontLoaded) {
                            MessageBox.configure(titleImage, MessageBox.stateEmpty, UiStrings.getString(64), UiStrings.getString(65), UiStrings.getString(66),
                                    UiStrings.getString(67), UiStrings.getString(68), UiStrings.getString(69));
                        } else {
                            showScreen(new FontBrowserCanvas());
                        }
                    }
                    if (command == "\u041e\u0431\u0437\u043e\u0440 \u0448\u0440\u0438\u0444\u0442\u04302") {
                        command = "";
                        isEditing = false;
                        needsRepaint = false;
                        showScreen(new TextEditorCanvas());
                    }
                    // command is kept so keyPressed can act on the answer to the exit dialog.
                    if (command == "\u0412\u044b\u0445\u043e\u0434 \u0438\u0437 \u043f\u0440\u043e\u0433\u0438") {
                        isEditing = false;
                        needsRepaint = false;
                        MessageBox.configure(titleImage, MessageBox.stateReady, UiStrings.getString(70), UiStrings.getString(71), UiStrings.getString(72),
                                UiStrings.getString(73), UiStrings.getString(74), UiStrings.getString(75));
                    }
                    // Inverts the whole palette rather than the indices, so every colour flips at
                    // once; drawBuffer is rebuilt on the next draw.
                    if (command == "\u041e\u0431\u0440\u0430\u0442\u0438\u0442\u044c \u0432\u0441\u0451") {
                        saveUndo();
                        invertPalette();
                        command = "";
                        needsBufferRefresh = true;
                        needsRepaint = true;
                    }
                    // Opens OptionsCanvas at option 7 with the toggle preset to true.
                    if (command == "\u041e\u0442\u0440\u0430\u0437\u0438\u0442\u044c") {
                        command = "";
                        isEditing = false;
                        needsRepaint = false;
                        OptionsCanvas.toggleState = true;
                        OptionsCanvas.optionIndex = 7;
                        showScreen(new OptionsCanvas());
                    }
                    // Rotation needs a square selection because rotate writes back in place; other
                    // shapes get an error box.
                    if (command == "\u041f\u043e\u0432\u0435\u0440\u043d\u0443\u0442\u044c") {
                        command = "";
                        isEditing = false;
                        needsRepaint = false;
                        if (selectionWidth != selectionHeight) {
                            MessageBox.configure(titleImage, MessageBox.stateError, UiStrings.getString(76), UiStrings.getString(77), UiStrings.getString(78),
                                    UiStrings.getString(79), UiStrings.getString(80), UiStrings.getString(81));
                        } else {
                            OptionsCanvas.toggleState = true;
                            OptionsCanvas.optionIndex = 8;
                            showScreen(new OptionsCanvas());
                        }
                    }
                    // Performs the rotation after saving undo, then repaints the selection in
                    // drawBuffer.
                    if (command == "\u041f\u043e\u0432\u0435\u0440\u043d\u0443\u0442\u044c2") {
                        command = "";
                        saveUndo();
                        rotate();
                        redrawSelection(UiStrings.getString(35), UiStrings.getString(51));
                        needsRepaint = true;
                    }
                    // Saves undo, mirrors the selection with flipHorizontal and repaints it; the
                    // next command does the same with flipVertical.
                    if (command == "\u041e\u0442\u0440\u0430\u0437\u0438\u0442\u044c \u041b-\u041f") {
                        saveUndo();
                        flipHorizontal();
                        command = "";
                        redrawSelection(UiStrings.getString(38), UiStrings.getString(51));
                        needsRepaint = true;
                    }
                    if (command == "\u041e\u0442\u0440\u0430\u0437\u0438\u0442\u044c \u0412-\u041d") {
                        saveUndo();
                        flipVertical();
                        command = "";
                        redrawSelection(UiStrings.getString(38), UiStrings.getString(51));
                        needsRepaint = true;
                    }
                    // Opens the size screen in mode 1, whose result later makes paint call
                    // newImage.
                    if (command == "\u041d\u043e\u0432\u044b\u0439 BMP/BMX") {
                        command = "";
                        isEditing = false;
                        needsRepaint = false;
                        GridSizeCanvas.mode = 1;
                        showScreen(new GridSizeCanvas());
                    }
                    // Sprays with the volume chosen on the slider screen, after saving undo.
                    if (command == "\u0421\u043f\u0440\u0435\u04392") {
                        command = "";
                        needsRepaint = true;
                        saveUndo();
                        spray();
                    }
                    // Opens the slider at entry 7, whose volume spray reads.
                    if (command == "\u0421\u043f\u0440\u0435\u0439") {
                        command = "";
                        isEditing = false;
                        needsRepaint = false;
                        ParamSliderCanvas.selected = 7;
                        showScreen(new ParamSliderCanvas());
                    }
                    // Effects that quantize through 3-3-2 indices refuse to run on a non-standard
                    // palette. The same check and error text guard most of the effect commands
                    // below.
                    if (command == "\u0421\u0433\u043b\u0430\u0436\u0438\u0432\u0430\u043d\u0438\u0435") {
                        command = "";
                        isEditing = false;
                        needsRepaint = false;
                        if (!isStandardPalette()) {
                            MessageBox.configure(titleImage, MessageBox.stateError, UiStrings.getString(82), UiStrings.getString(83), UiStrings.getString(84),
                                    UiStrings.getString(85), UiStrings.getString(86), UiStrings.getString(87));
                        } else {
                            ParamSliderCanvas.selected = 0;
                            showScreen(new ParamSliderCanvas());
                        }
                    }
                    // Opens the slider at entry 8 with the volume preset to twice the current
                    // thickness.
                    if (command == "\u0422\u043e\u043b\u0449\u0438\u043d\u0430 \u043b\u0438\u043d\u0438\u0439") {
                        command = "";
                        isEditing = false;
                        needsRepaint = false;
                        ParamSliderCanvas.selected = 8;
                        ParamSliderCanvas.volume = thickness * 2;
                        showScreen(new ParamSliderCanvas());
                    }
                    // Takes the chosen thickness, never below 1.
                    if (command == "\u0422\u043e\u043b\u0449\u0438\u043d\u04302") {
                        command = "";
                        isEditing = true;
                        needsRepaint = true;
                        thickness = thicknessSetting;
                        if (thickness < 1) {
                            thickness = 1;
                        }
                    }
                    // Second steps of several effects save undo and hand the work to PaintCanvas
                    // with their own action number.
                    if (command == "\u0421\u0433\u043b\u0430\u0436\u0438\u0432\u0430\u043d\u0438\u04352") {
                        command = "";
                        saveUndo();
                        PaintCanvas.action = 2;
                        PaintCanvas.needsRedraw = true;
                        isEditing = false;
                        needsRepaint = false;
                        showScreen(new PaintCanvas());
                    }
                    // Besides the palette check, this effect refuses a selection only one cell
                    // wide or high.
                    if (command == "\u041e\u0433\u0440\u0430\u043d\u043a\u0430") {
                        command = "";
                        isEditing = false;
                        needsRepaint = false;
                        if (!isStandardPalette()) {
                            MessageBox.configure(titleImage, MessageBox.stateError, UiStrings.getString(82), UiStrings.getString(83), UiStrings.getString(84),
                                    UiStrings.getString(85), UiStrings.getString(86), UiStrings.getString(87));
                        } else if (((selectionWidth == 1 ? 1 : 0) | (selectionHeight == 1 ? 1 : 0)) != 0) {
                            MessageBox.configure(titleImage, MessageBox.stateError, UiStrings.getString(88), UiStrings.getString(89), UiStrings.getString(90),
                                    UiStrings.getString(91), UiStrings.getString(92), UiStrings.getString(93));
                        } else {
                            OptionsCanvas.toggleState = true;
                            OptionsCanvas.optionIndex = 0;
                            showScreen(new OptionsCanvas());
                        }
                    }
                    if (command == "\u041e\u0433\u0440\u0430\u043d\u043a\u04302") {
                        command = "";
                        saveUndo();
                        PaintCanvas.action = 3;
                        PaintCanvas.needsRedraw = true;
                        isEditing = false;
                        needsRepaint = false;
                        showScreen(new PaintCanvas());
                    }
                    // Opens the quantize option with its current value preset.
                    if (command == "\u0410\u0434\u0430\u043f\u0442\u0430\u0446\u0438\u044f") {
                        command = "";
                        isEditing = false;
                        needsRepaint = false;
                        OptionsCanvas.toggleState = simpleQuantize;
                        OptionsCanvas.optionIndex = 5;
                        showScreen(new OptionsCanvas());
                    }
                    if (command == "\u041f\u043e\u0434\u0431\u043e\u0440 \u0446\u0432\u0435\u0442\u0430") {
                        command = "";
                        isEditing = false;
                        needsRepaint = false;
                        OptionsCanvas.toggleState = useFixedPalette;
                        OptionsCanvas.optionIndex = 10;
                        showScreen(new OptionsCanvas());
                    }
                    if (command == "\u0413\u0440\u0430\u0434\u0438\u0435\u043d\u0442") {
                        command = "";
                        isEditing = false;
                        needsRepaint = false;
                        if (!isStandardPalette()) {
                            MessageBox.configure(titleImage, MessageBox.stateError, UiStrings.getString(82), UiStrings.getString(83), UiStrings.getString(84),
                                    UiStrings.getString(85), UiStrings.getString(86), UiStrings.getString(87));
                        } else {
                            OptionsCanvas.toggleState = true;
                            OptionsCanvas.optionIndex = 1;
                            showScreen(new OptionsCanvas());
                        }
                    }
                    if (command == "\u0413\u0440\u0430\u0434\u0438\u0435\u043d\u04422") {
                        command = "";
                        isEditing = false;
                        needsRepaint = false;
                        OptionsCanvas.toggleState = true;
                        OptionsCanvas.optionIndex = 6;
                        showScreen(new OptionsCanvas());
                    }
                    // A gradient over the whole selection goes to PaintCanvas at once; otherwise
                    // PixelCanvas opens first, in pick mode 1.
                    if (command == "\u0413\u0440\u0430\u0434\u0438\u0435\u043d\u04423") {
                        command = "";
                        isEditing = false;
                        needsRepaint = false;
                        if (wholeSelection) {
                            saveUndo();
                            PaintCanvas.action = 4;
                            PaintCanvas.needsRedraw = true;
                            needsRepaint = false;
                            showScreen(new PaintCanvas());
                        } else {
                            PixelCanvas.needsInit = true;
                            PixelCanvas.showSplash = false;
                            PixelCanvas.pickMode = 1;
                            showScreen(new PixelCanvas());
                        }
                    }
                    if (command == "\u0413\u0440\u0430\u0434\u0438\u0435\u043d\u04424") {
                        command = "";
                        saveUndo();
                        PaintCanvas.action = 4;
                        PaintCanvas.needsRedraw = true;
                        isEditing = false;
                        needsRepaint = false;
                        showScreen(new PaintCanvas());
                    }
                    if (command == "\u0416\u0430\u0440\u0430") {
                        command = "";
                        isEditing = false;
                        needsRepaint = false;
                        if (!isStandardPalette()) {
                            MessageBox.configure(titleImage, MessageBox.stateError, UiStrings.getString(82), UiStrings.getString(83), UiStrings.getString(84),
                                    UiStrings.getString(85), UiStrings.getString(86), UiStrings.getString(87));
                        } else {
                            ParamSliderCanvas.selected = 1;
                            showScreen(new ParamSliderCanvas());
                        }
                    }
                    if (command == "\u0416\u0430\u0440\u04302") {
                        command = "";
                        saveUndo();
                        PaintCanvas.action = 5;
                        PaintCanvas.needsRedraw = true;
                        isEditing = false;
                        needsRepaint = false;
                        showScreen(new PaintCanvas());
                    }
                    if (command == "\u041a\u043e\u043d\u0442\u0440\u0430\u0441\u0442") {
                        command = "";
                        isEditing = false;
                        needsRepaint = false;
                        if (!isStandardPalette()) {
                            MessageBox.configure(titleImage, MessageBox.stateError, UiStrings.getString(82), UiStrings.getString(83), UiStrings.getString(84),
                                    UiStrings.getString(85), UiStrings.getString(86), UiStrings.getString(87));
                        } else {
                            ParamSliderCanvas.selected = 2;
                            showScreen(new ParamSliderCanvas());
                        }
                    }
                    // Runs applyContrast on the selection after saving undo.
                    if (command == "\u041a\u043e\u043d\u0442\u0440\u0430\u0441\u04422") {
                        command = "";
                        saveUndo();
                        applyContrast();
                        needsRepaint = true;
                    }
                    if (command == "\u042f\u0440\u043a\u043e\u0441\u0442\u044c") {
                        command = "";
                        isEditing = false;
                        needsRepaint = false;
                        if (!isStandardPalette()) {
                            MessageBox.configure(titleImage, MessageBox.stateError, UiStrings.getString(82), UiStrings.getString(83), UiStrings.getString(84),
                                    UiStrings.getString(85), UiStrings.getString(86), UiStrings.getString(87));
                        } else {
                            ParamSliderCanvas.selected = 3;
                            showScreen(new ParamSliderCanvas());
                        }
                    }
                    if (command == "\u042f\u0440\u043a\u043e\u0441\u0442\u044c2") {
                        command = "";
                        saveUndo();
                        applyBrightness();
                        needsRepaint = true;
                    }
                    // The colour balance screen opens with all three sliders at 50, the neutral
                    // value for applyColorBalance.
                    if (command == "\u0426\u0432\u0435\u0442") {
                        command = "";
                        isEditing = false;
                        needsRepaint = false;
                        if (!isStandardPalette()) {
                            MessageBox.configure(titleImage, MessageBox.stateError, UiStrings.getString(82), UiStrings.getString(83), UiStrings.getString(84),
                                    UiStrings.getString(85), UiStrings.getString(86), UiStrings.getString(87));
                        } else {
                            ColorBalanceScreen.channelValues[0] = 50;
                            ColorBalanceScreen.channelValues[1] = 50;
                            ColorBalanceScreen.channelValues[2] = 50;
                            showScreen(new ColorBalanceScreen());
                        }
                    }
                    // Checks the palette again before the balance is applied.
                    if (command == "\u0426\u0432\u0435\u04422") {
                        command = "";
                        if (!isStandardPalette()) {
                            isEditing = false;
                            needsRepaint = false;
                            MessageBox.configure(titleImage, MessageBox.stateError, UiStrings.getString(82), UiStrings.getString(83), UiStrings.getString(84),
                                    UiStrings.getString(85), UiStrings.getString(86), UiStrings.getString(87));
                        } else {
                            saveUndo();
                            applyColorBalance();
                            needsRepaint = true;
                        }
                    }
                    if (command == "\u0413\u0430\u043c\u043c\u0430") {
                        command = "";
                        isEditing = false;
                        needsRepaint = false;
                        if (!isStandardPalette()) {
                            MessageBox.configure(titleImage, MessageBox.stateError, UiStrings.getString(82), UiStrings.getString(83), UiStrings.getString(84),
                                    UiStrings.getString(85), UiStrings.getString(86), UiStrings.getString(87));
                        } else {
                            ParamSliderCanvas.selected = 4;
                            showScreen(new ParamSliderCanvas());
                        }
                    }
                    if (command == "\u0413\u0430\u043c\u043c\u04302") {
                        command = "";
                        saveUndo();
                        applyGamma();
                        needsRepaint = true;
                    }
                    if (command == "\u0417\u0432\u0435\u0437\u0434\u044b") {
                        command = "";
                        if (!isStandardPalette()) {
                            isEditing = false;
                            needsRepaint = false;
                            MessageBox.configure(titleImage, MessageBox.stateError, UiStrings.getString(82), UiStrings.getString(83), UiStrings.getString(84),
                                    UiStrings.getString(85), UiStrings.getString(86), UiStrings.getString(87));
                        } else {
                            ParamSliderCanvas.selected = 6;
                            showScreen(new ParamSliderCanvas());
                        }
                    }
                    if (command == "\u0417\u0432\u0435\u0437\u0434\u044b2") {
                        command = "";
                        saveUndo();
                        PaintCanvas.action = 6;
                        PaintCanvas.needsRedraw = true;
                        isEditing = false;
                        needsRepaint = false;
                        showScreen(new PaintCanvas());
                    }
                    // This effect also needs room for twice the picture size within the
                    // screen-sized arrays.
                    if (command == "\u0421\u043a\u0430\u043d\u043b\u0430\u0439\u043d") {
                        command = "";
                        isEditing = false;
                        needsRepaint = false;
                        if (!isStandardPalette()) {
                            MessageBox.configure(titleImage, MessageBox.stateError, UiStrings.getString(82), UiStrings.getString(83), UiStrings.getString(84),
                                    UiStrings.getString(85), UiStrings.getString(86), UiStrings.getString(87));
                        } else if (((mapWidth * 2 > canvasWidth ? 1 : 0) | (mapHeight * 2 > canvasHeight ? 1 : 0)) != 0) {
                            MessageBox.configure(titleImage, MessageBox.stateError, UiStrings.getString(94), UiStrings.getString(95), UiStrings.getString(96),
                                    UiStrings.getString(97), UiStrings.getString(98), UiStrings.getString(99));
                        } else {
                            OptionsCanvas.toggleState = true;
                            OptionsCanvas.optionIndex = 4;
                            showScreen(new OptionsCanvas());
                        }
                    }
                    if (command == "\u0421\u043a\u0430\u043d\u043b\u0430\u0439\u043d2") {
                        command = "";
                        saveUndo();
                        PaintCanvas.action = 7;
                        PaintCanvas.needsRedraw = true;
                        isEditing = false;
                        needsRepaint = false;
                        showScreen(new PaintCanvas());
                    }
                    if (command == "3D") {
                        command = "";
                        isEditing = false;
                        needsRepaint = false;
                        if (!isStandardPalette()) {
                            MessageBox.configure(titleImage, MessageBox.stateError, UiStrings.getString(82), UiStrings.getString(83), UiStrings.getString(84),
                                    UiStrings.getString(85), UiStrings.getString(86), UiStrings.getString(87));
                        } else {
                            OptionsCanvas.toggleState = true;
                            OptionsCanvas.optionIndex = 3;
                            showScreen(new OptionsCanvas());
                        }
                    }
                    if (command == "3D2") {
                        command = "";
                        saveUndo();
                        PaintCanvas.action = 8;
                        PaintCanvas.needsRedraw = true;
                        isEditing = false;
                        needsRepaint = false;
                        showScreen(new PaintCanvas());
                    }
                    if (command == "\u041e\u0431\u0440\u0438\u0441\u043e\u0432\u043a\u0430") {
                        command = "";
                        saveUndo();
                        PaintCanvas.action = 9;
                        PaintCanvas.needsRedraw = true;
                        isEditing = false;
                        needsRepaint = false;
                        showScreen(new PaintCanvas());
                    }
                    if (command == "\u0422\u0435\u043d\u044c") {
                        command = "";
                        isEditing = false;
                        needsRepaint = false;
                        if (!isStandardPalette()) {
                            MessageBox.configure(titleImage, MessageBox.stateError, UiStrings.getString(82), UiStrings.getString(83), UiStrings.getString(84),
                                    UiStrings.getString(85), UiStrings.getString(86), UiStrings.getString(87));
                        } else {
                            showScreen(new ShadowScreen());
                        }
                    }
                    if (command == "\u0422\u0435\u043d\u044c2") {
                        command = "";
                        saveUndo();
                        PaintCanvas.action = 10;
                        PaintCanvas.needsRedraw = true;
                        isEditing = false;
                        needsRepaint = false;
                        showScreen(new PaintCanvas());
                    }
                    if (command == "\u0421\u0432\u0435\u0447\u0435\u043d\u0438\u0435") {
                        command = "";
                        isEditing = false;
                        needsRepaint = false;
                        if (!isStandardPalette()) {
                            MessageBox.configure(titleImage, MessageBox.stateError, UiStrings.getString(82), UiStrings.getString(83), UiStrings.getString(84),
                                    UiStrings.getString(85), UiStrings.getString(86), UiStrings.getString(87));
                        } else {
                            OptionsCanvas.toggleState = true;
                            OptionsCanvas.optionIndex = 2;
                            showScreen(new OptionsCanvas());
                        }
                    }
                    if (command == "\u0421\u0432\u0435\u0447\u0435\u043d\u0438\u04352") {
                        command = "";
                        saveUndo();
                        PaintCanvas.action = 11;
                        PaintCanvas.needsRedraw = true;
                        isEditing = false;
                        needsRepaint = false;
                        showScreen(new PaintCanvas());
                    }
                    // Converts the picture to the standard palette, and refuses when the palette
                    // already is standard. Every cell is mapped through quantizeRgbBytes using the
                    // old palette before the palette is replaced, so these two steps must stay in
                    // this order.
                    if (command == "Uni-\u041f\u0430\u043b\u0438\u0442\u0440\u0430") {
                        command = "";
                        if (isStandardPalette()) {
                            isEditing = false;
                            needsRepaint = false;
                            MessageBox.configure(titleImage, MessageBox.stateEmpty, UiStrings.getString(100), UiStrings.getString(101), UiStrings.getString(102),
                                    UiStrings.getString(103), UiStrings.getString(104), UiStrings.getString(105));
                        } else {
                            // convert the picture to the standard palette
                            saveUndo();
                            busy = true;
                            progressTitle = UiStrings.getString(106);
                            progressText = UiStrings.getString(48);
                            progressStep = 0;
                            progressTotal = mapHeight - 1;
                            refreshProgress();
                            loopRow = 0;
                            while (loopRow < mapHeight) {
                                loopCol = 0;
                                while (loopCol < mapWidth) {
                                    pixels[loopCol][loopRow] = quantizeRgbBytes(palette[3 * unsigned(pixels[loopCol][loopRow])],
                                            palette[1 + 3 * unsigned(pixels[loopCol][loopRow])],
                                            palette[2 + 3 * unsigned(pixels[loopCol][loopRow])]);
                                    loopCol++;
                                }
                                progressStep = loopRow;
                                refreshProgress();
                                loopRow++;
                            }
                            // The palette is replaced only after every cell has been read; the
                            // clipboard image is then redrawn in the new colours.
                            initStandardPalette();
                            if (hasClipboard) {
                                rebuildClipboardImage();
                            }
                            needsBufferRefresh = true;
                            needsRepaint = true;
                            busy = false;
                        }
                    }
                    // Canvas size (mode 2 keeps cells) and raster size (mode 3 scales) share the
                    // size screen.
                    if (command == "\u0420\u0430\u0437\u043c\u0435\u0440 \u0445\u043e\u043b\u0441\u0442\u0430") {
                        command = "";
                        isEditing = false;
                        needsRepaint = false;
                        GridSizeCanvas.mode = 2;
                        showScreen(new GridSizeCanvas());
                    }
                    if (command == "\u0420\u0430\u0437\u043c\u0435\u0440 \u0440\u0430\u0441\u0442\u0440\u0430") {
                        command = "";
                        isEditing = false;
                        needsRepaint = false;
                        GridSizeCanvas.mode = 3;
                        showScreen(new GridSizeCanvas());
                    }
                    // Opens SelectScreen to choose a new selection.
                    if (command == "\u0412\u044b\u0434\u0435\u043b\u0438\u0442\u044c") {
                        command = "";
                        isEditing = false;
                        needsRepaint = false;
                        SelectScreen.firstPaint = true;
                        showScreen(new SelectScreen());
                    }
                    // Resets the selection to the whole picture and opens the quick menu with
                    // toolIndex 2.
                    if (command == "C\u043d\u044f\u0442\u044c \u0432\u044b\u0434-\u0435") {
                        command = "";
                        selectionX = 0;
                        selectionY = 0;
                        selectionWidth = mapWidth;
                        selectionHeight = mapHeight;
                        isEditing = false;
                        needsRepaint = false;
                        QuickMenu.toolIndex = 2;
                        showScreen(new QuickMenu());
                    }
                    // Copies the selection to the clipboard; nothing on the picture changes.
                    if (command == "\u041a\u043e\u043f\u0438\u0440\u043e\u0432\u0430\u0442\u044c") {
                        command = "";
                        progressText = UiStrings.getString(107);
                        copySelection();
                        isEditing = false;
                        needsRepaint = false;
                        QuickMenu.toolIndex = 2;
                        showScreen(new QuickMenu());
                    }
                    // Cut: copies the selection, then fills it with the background after saving
                    // undo.
                    if (command == "\u0412\u044b\u0440\u0435\u0437\u0430\u0442\u044c") {
                        saveUndo();
                        command = "";
                        progressText = UiStrings.getString(108);
                        copySelection();
                        fillSelection(backgroundIndex);
                        needsRepaint = true;
                    }
                    // Fills the selection with the background here and with the foreground in the
                    // next command.
                    if (command == "\u041e\u0447\u0438\u0441\u0442\u0438\u0442\u044c") {
                        saveUndo();
                        command = "";
                        fillSelection(backgroundIndex);
                        needsRepaint = true;
                    }
                    if (command == "\u0417\u0430\u043a\u0440\u0430\u0441\u0438\u0442\u044c") {
                        saveUndo();
                        command = "";
                        fillSelection(foregroundIndex);
                        needsRepaint = true;
                    }
                    // Index inversion is refused only in editMode 0 with a non-standard palette;
                    // in the other modes, 255 - i swaps indices 0 and 255.
                    if (command == "\u041e\u0431\u0440\u0430\u0442\u0438\u0442\u044c") {
                        command = "";
                        if (((editMode == 0 ? 1 : 0) & (!isStandardPalette() ? 1 : 0)) != 0) {
                            isEditing = false;
                            needsRepaint = false;
                            MessageBox.configure(titleImage, MessageBox.stateError, UiStrings.getString(82), UiStrings.getString(83), UiStrings.getString(84),
                                    UiStrings.getString(85), UiStrings.getString(86), UiStrings.getString(87));
                        } else {
                            saveUndo();
                            invertSelection();
                            needsRepaint = true;
                        }
                    }
                    // Opens PasteScreen in mode 1 over the live picture, or refuses when there is
                    // no clipboard.
                    if (command == "\u0421\u043f\u0435\u0446\u0432\u0441\u0442\u0430\u0432\u043a\u0430") {
                        command = "";
                        isEditing = false;
                        needsRepaint = false;
                        if (!hasClipboard) {
                            MessageBox.configure(titleImage, MessageBox.stateError, UiStrings.getString(109), UiStrings.getString(110), UiStrings.getString(111),
                                    UiStrings.getString(112), UiStrings.getString(113), UiStrings.getString(114));
                        } else {
                            isEditing = false;
                            needsRepaint = false;
                            PasteScreen.mode = 1;
                            PasteScreen.firstPaint = true;
                            PasteScreen.canvasImage = drawBuffer;
                            PasteScreen.clipImage = snapshotImage;
                            showScreen(new PasteScreen());
                        }
                    }
                    // Move: cuts the selection, then places it with PasteScreen in mode 2. Undo is
                    // saved before the cut, so undo restores the original.
                    if (command == "\u0421\u0434\u0432\u0438\u0433") {
                        saveUndo();
                        command = "";
                        isEditing = false;
                        needsRepaint = false;
                        progressText = UiStrings.getString(108);
                        copySelection();
                        fillSelection(backgroundIndex);
                        isEditing = false;
                        needsRepaint = false;
                        PasteScreen.mode = 2;
                        PasteScreen.firstPaint = true;
                        PasteScreen.canvasImage = drawBuffer;
                        PasteScreen.clipImage = snapshotImage;
                        showScreen(new PasteScreen());
                    }
                    // Duplicate: copies the selection, then places it with PasteScreen in mode 0
                    // without clearing the source.
                    if (command == "\u0414\u0443\u0431\u043b\u0438\u043a\u0430\u0442") {
                        command = "";
                        isEditing = false;
                        needsRepaint = false;
                        progressText = UiStrings.getString(107);
                        copySelection();
                        isEditing = false;
                        needsRepaint = false;
                        PasteScreen.mode = 0;
                        PasteScreen.firstPaint = true;
                        PasteScreen.canvasImage = drawBuffer;
                        PasteScreen.clipImage = snapshotImage;
                        showScreen(new PasteScreen());
                    }
                    // Mosaic needs a clipboard to tile.
                    if (command == "\u041c\u043e\u0437\u0430\u0438\u043a\u0430") {
                        command = "";
                        isEditing = false;
                        needsRepaint = false;
                        if (!hasClipboard) {
                            MessageBox.configure(titleImage, MessageBox.stateError, UiStrings.getString(115), UiStrings.getString(116), UiStrings.getString(117),
                                    UiStrings.getString(118), UiStrings.getString(119), UiStrings.getString(120));
                        } else {
                            OptionsCanvas.toggleState = true;
                            OptionsCanvas.optionIndex = 9;
                            showScreen(new OptionsCanvas());
                        }
                    }
                    // With wholeSelection every cell is tiled at once; otherwise PixelCanvas opens
                    // first, in pick mode 2.
                    if (command == "\u041c\u043e\u0437\u0430\u0438\u043a\u04302") {
                        command = "";
                        if (wholeSelection) {
                            saveUndo();
                            applyMosaic();
                            needsRepaint = true;
                            isEditing = true;
                        } else {
                            isEditing = false;
                            needsRepaint = false;
                            PixelCanvas.needsInit = true;
                            PixelCanvas.showSplash = false;
                            PixelCanvas.pickMode = 2;
                            showScreen(new PixelCanvas());
                        }
                    }
                    if (command == "\u041c\u043e\u0437\u0430\u0438\u043a\u04303") {
                        command = "";
                        saveUndo();
                        applyMosaic();
                        needsRepaint = true;
                        isEditing = true;
                    }
                    if (command == "\u0412\u0441\u0442\u0430\u0432\u0438\u0442\u044c") {
                        command = "";
                        isEditing = false;
                        needsRepaint = false;
                        if (!hasClipboard) {
                            MessageBox.configure(titleImage, MessageBox.stateError, UiStrings.getString(109), UiStrings.getString(110), UiStrings.getString(111),
                                    UiStrings.getString(112), UiStrings.getString(113), UiStrings.getString(114));
                        } else {
                            isEditing = false;
                            needsRepaint = false;
                            PasteScreen.mode = 0;
                            PasteScreen.firstPaint = true;
                            PasteScreen.canvasImage = drawBuffer;
                            PasteScreen.clipImage = snapshotImage;
                            showScreen(new PasteScreen());
                        }
                    }
                    // Pastes at the offset chosen on PasteScreen after saving undo. The next
                    // command pastes without saving, leaving the undo slot as it was.
                    if (command == "\u0412\u0441\u0442\u0430\u0432\u0438\u0442\u044c2") {
                        saveUndo();
                        command = "";
                        paste(PasteScreen.offsetX, PasteScreen.offsetY);
                        needsRepaint = true;
                    }
                    if (command == "\u0412\u0441\u0442\u0430\u0432\u0438\u0442\u044c3") {
                        command = "";
                        paste(PasteScreen.offsetX, PasteScreen.offsetY);
                        needsRepaint = true;
                    }
                    if (command == "\u0427\u0435\u043c \u0440\u0438\u0441\u0443\u0435\u043c...") {
                        command = "";
                        isEditing = false;
                        needsRepaint = false;
                        showScreen(new SettingsCanvas());
                    }
                    // Shows free memory before and after System.gc in a dialog.
                    if (command == "\u0427\u0438\u0441\u0442\u043a\u0430 \u043f\u0430\u043c\u044f\u0442\u0438") {
                        command = "";
                        isEditing = false;
                        needsRepaint = false;
                        long freeBefore = Runtime.getRuntime().freeMemory();
                        System.gc();
                        long freeAfter = Runtime.getRuntime().freeMemory();
                        MessageBox.configure(titleImage, MessageBox.stateEmpty, UiStrings.getString(121), UiStrings.getString(122),
                                String.valueOf(String.valueOf(Long.toString(freeBefore)))
                                .concat(String.valueOf(String.valueOf(UiStrings.getString(123)))), UiStrings.getString(124),
                                String.valueOf(String.valueOf(Long.toString(freeAfter)))
                                .concat(String.valueOf(String.valueOf(UiStrings.getString(123)))), UiStrings.getString(125));
                    }
                    if (command == "\u0422\u0438\u043f \u0440\u0438\u0441\u0443\u043d\u043a\u0430") {
                        command = "";
                        isEditing = false;
                        needsRepaint = false;
                        showScreen(new PictureTypeScreen());
                    }
                    // command is kept so keyPressed can toggle autoClean when the dialog is
                    // confirmed.
                    if (command == "\u0410\u0432\u0442\u043e\u0447\u0438\u0441\u0442\u043a\u0430") {
                        isEditing = false;
                        needsRepaint = false;
                        String state;
                        if (autoClean) {
                            state = UiStrings.getString(126);
                        } else {
                            state = UiStrings.getString(127);
                        }
                        MessageBox.configure(titleImage, MessageBox.stateReady, UiStrings.getString(128), UiStrings.getString(129), state, "",
                                UiStrings.getString(130), UiStrings.getString(131));
                    }
                    // command is kept so keyPressed can extract the fonts when the dialog is
                    // confirmed.
                    if (command == "\u0418\u0437\u0432\u043b\u0435\u0447\u044c FP") {
                        isEditing = false;
                        needsRepaint = false;
                        MessageBox.configure(titleImage, MessageBox.stateReady, UiStrings.getString(132), UiStrings.getString(133), UiStrings.getString(134),
                                UiStrings.getString(135), UiStrings.getString(136), UiStrings.getString(137));
                    }
                    // Flips UiStrings.language between 0 and 1.
                    if (command == "To English") {
                        command = "";
                        UiStrings.language = 1 - UiStrings.language;
                        isEditing = true;
                        needsRepaint = true;
                    }
                    if (command == "\u041f\u043b\u0435\u0435\u0440 BMX") {
                        command = "";
                        BmxPlayer.firstPaint = true;
                        isEditing = false;
                        needsRepaint = false;
                        showScreen(new BmxPlayer());
                    }
                    if (command == "\u041e\u0431\u043d\u043e\u0432\u043b\u0435\u043d\u0438\u0435") {
                        command = "";
                        isEditing = false;
                        needsRepaint = false;
                        showScreen(new UpdateScreen());
                    }
                    // Creates the Pictures and Pictures/Fonts folders, ignoring any failure, then
                    // opens the file browser in the fonts folder.
                    if (command == "\u041e\u0442\u043a\u0440\u044b\u0442\u044c \u0448\u0440\u0438\u0444\u0442") {
                        command = "";
                        isEditing = false;
                        needsRepaint = false;
                        try {
                            new FileFacade();
                            FileFacade.makeDirectory(String.valueOf(String.valueOf(FileFacade.rootPath)).concat("/Pictures"));
                        } catch (Exception e1) {}
                        try {
                            new FileFacade();
                            FileFacade.makeDirectory(String.valueOf(String.valueOf(FileFacade.rootPath)).concat("/Pictures/Fonts"));
                        } catch (Exception e1) {}
                        FileBrowser.nextScreen = 13;
                        FileBrowser.currentPath = String.valueOf(String.valueOf(FileFacade.rootPath)).concat("/Pictures/Fonts/");
                        showScreen(new FileBrowser());
                    }
                    if (command == "\u0417\u0430\u043a\u0440\u044b\u0442\u044c \u0448\u0440\u0438\u0444\u0442") {
                        command = "";
                        needsRepaint = true;
                        BitmapFont.fontLoaded = false;
                    }
                    // Loads the font picked in the browser after dropping a trailing slash, and
                    // the fontLoaded flag then chooses the message. An empty path only repaints.
                    if (command == "\u0412\u044b\u0431\u0440\u0430\u043b\u0438 \u0448\u0440\u0438\u0444\u0442") {
                        command = "";
                        if (!FileBrowser.pendingPath.equals("")) {
                            if (FileBrowser.pendingPath.endsWith("/")) {
                                FileBrowser.pendingPath = FileBrowser.pendingPath.substring(0,
                                        FileBrowser.pendingPath.length() - 1);
                            }
                            BitmapFont.fontLoaded = false;
                            BitmapFont.loadFont(FileBrowser.pendingPath);
                            FileBrowser.pendingPath = "";
                            if (!BitmapFont.fontLoaded) {
                                MessageBox.configure(titleImage, MessageBox.stateError, UiStrings.getString(138), UiStrings.getString(139),
                                        UiStrings.getString(140), UiStrings.getString(141), UiStrings.getString(142), UiStrings.getString(143));
                            } else {
                                MessageBox.configure(titleImage, MessageBox.stateEmpty, UiStrings.getString(144), UiStrings.getString(145),
                                        UiStrings.getString(146), UiStrings.getString(147), UiStrings.getString(148), UiStrings.getString(149));
                            }
                        } else {
                            needsRepaint = true;
                        }
                    }
                    // Sets the extension of the pending path from the format chosen in MenuCanvas
                    // before the open box is shown. formatChoice is compared with ==, so it must
                    // hold the same literal.
                    if (command == "\u041e\u0442\u043a\u0440\u044b\u0442\u044c BM") {
                        command = "";
                        if (MenuCanvas.formatChoice == "BMP") {
                            setExtension(".bmp");
                        }
                        if (MenuCanvas.formatChoice == "BMX") {
                            setExtension(".bmx");
                        }
                        isEditing = false;
                        needsRepaint = false;
                        showScreen(new OpenBmBox());
                    }
                    if (command == "\u0421\u043e\u0445\u0440\u0430\u043d\u0438\u0442\u044c BM") {
                        command = "";
                        isEditing = false;
                        needsRepaint = false;
                        if (MenuCanvas.formatChoice == "BMP") {
                            setExtension(".bmp");
                        }
                        if (MenuCanvas.formatChoice == "BMX") {
                            setExtension(".bmx");
                        }
                        showScreen(new SaveBmBox());
                    }
                    if (command == "\u042d\u043a\u0441\u043f\u043e\u0440\u0442") {
                        command = "";
                        isEditing = false;
                        needsRepaint = false;
                        showScreen(new Export16x64Box());
                    }
                    if (command == "\u041f\u043b\u0435\u0435\u0440 16x64") {
                        command = "";
                        Player16x64.firstPaint = true;
                        isEditing = false;
                        needsRepaint = false;
                        showScreen(new Player16x64());
                    }
                    // Graphics of drawBuffer and a scale of 1 for the frame-copy commands below,
                    // which write to pixels and drawBuffer together.
                    Graphics bufferGraphics = drawBuffer.getGraphics();
                    int origin = 0;
                    int scale = 1;
                    // With mapHeight 64, rows 0 to 15 overwrite rows 16 to 31, 32 to 47 and 48 to
                    // 63.
                    if (command == "\u041a\u043e\u043f\u0438\u044f") {
                        saveUndo();
                        command = "";
                        // copy the first quarter of the frames into the other three
                        loopCol = 0;
                        while (loopCol < mapWidth) {
                            loopRow = 0;
                            while (loopRow < mapHeight / 4) {
                                pixels[loopCol][loopRow + mapHeight / 4] = pixels[loopCol][loopRow];
                                pixels[loopCol][loopRow + 2 * mapHeight / 4] = pixels[loopCol][loopRow];
                                pixels[loopCol][loopRow + 3 * mapHeight / 4] = pixels[loopCol][loopRow];
                                bufferGraphics.setColor(paletteColor(pixels[loopCol][loopRow]));
                                bufferGraphics.fillRect(loopCol * scale, (loopRow + mapHeight / 4) * scale, scale, scale);
                                bufferGraphics.fillRect(loopCol * scale, (loopRow + 2 * mapHeight / 4) * scale, scale, scale);
                                bufferGraphics.fillRect(loopCol * scale, (loopRow + 3 * mapHeight / 4) * scale, scale, scale);
                                loopRow++;
                            }
                            loopCol++;
                        }
                        needsRepaint = true;
                    }
                    // Zoom toggle. Zooming in halves the window in cells because each cell takes
                    // 2x2 pixels. It is refused in grid mode on screens 101 pixels wide or less.
                    // centerView keeps the cursor's cell in view after the change.
                    if (command == "\u041b\u0443\u043f\u0430 1\u0445/2\u0445") {
                        command = "";
                        int changed = 0;
                        if (!halfScale) {
                            if (!gridMode | gridMode & screenWidth > 101) {
                                halfScale = true;
                                viewWidthCells /= 2;
                                viewHeightCells /= 2;
                                changed = 1;
                            } else {
                                isEditing = false;
                                needsRepaint = false;
                                MessageBox.configure(titleImage, MessageBox.stateError, UiStrings.getString(150), UiStrings.getString(151),
                                        UiStrings.getString(152), UiStrings.getString(153), UiStrings.getString(154), UiStrings.getString(155));
                            }
                        } else {
                            halfScale = false;
                            viewWidthCells *= 2;
                            viewHeightCells *= 2;
                            changed = 1;
                        }
                        if (changed != 0) {
                            centerView();
                        }
                        needsRepaint = true;
                    }
                    // Copies the top-left 16x16 quarter over the other three quarters of a 32x32
                    // picture.
                    if (command == "\u041a\u043e\u043f\u0438\u044f 16\u044564") {
                        saveUndo();
                        command = "";
                        loopCol = 0;
                        while (loopCol < 16) {
                            loopRow = 0;
                            while (loopRow < 16) {
                                pixels[loopCol][loopRow + 16] = pixels[loopCol][loopRow];
                                pixels[loopCol + 16][loopRow] = pixels[loopCol][loopRow];
                                pixels[loopCol + 16][loopRow + 16] = pixels[loopCol][loopRow];
                                bufferGraphics.setColor(paletteColor(pixels[loopCol][loopRow]));
                                bufferGraphics.fillRect(loopCol * scale, (loopRow + 16) * scale, scale, scale);
                                bufferGraphics.fillRect((loopCol + 16) * scale, loopRow * scale, scale, scale);
                                bufferGraphics.fillRect((loopCol + 16) * scale, (loopRow + 16) * scale, scale, scale);
                                loopRow++;
                            }
                            loopCol++;
                        }
                        needsRepaint = true;
                    }
                    // Opens MenuCanvas at level 5; the next command opens it at level 6.
                    if (command == "\u041e\u0442\u043a\u0440\u044b\u0442\u044c...") {
                        isEditing = false;
                        needsRepaint = false;
                        MenuCanvas.menuLevel = 5;
                        showScreen(new MenuCanvas());
                    }
                    if (command == "\u0421\u043e\u0445\u0440\u0430\u043d\u0438\u0442\u044c...") {
                        isEditing = false;
                        needsRepaint = false;
                        MenuCanvas.menuLevel = 6;
                        showScreen(new MenuCanvas());
                    }
                    if (command == "\u0418\u043c\u043f\u043e\u0440\u0442 16\u044564") {
                        command = "";
                        isEditing = false;
                        needsRepaint = false;
                        showScreen(new Import16x64Box());
                    }
                    if (command == "\u0418\u043c\u043f\u043e\u0440\u0442 WBMP") {
                        command = "";
                        isEditing = false;
                        needsRepaint = false;
                        setExtension(".wbmp");
                        showScreen(new ImportWbmpBox());
                    }
                    if (command == "\u0418\u043c\u043f\u043e\u0440\u0442 GIF") {
                        command = "";
                        isEditing = false;
                        needsRepaint = false;
                        setExtension(".gif");
                        showScreen(new ImportGifBox());
                    }
                    // Importing other image types is offered only on platform type 2.
                    if (command == "\u0418\u043c\u043f\u043e\u0440\u0442 \u0445\u0437") {
                        command = "";
                        isEditing = false;
                        needsRepaint = false;
                        if (Platform.getPlatformType() == 2) {
                            showScreen(new ImportImageBox());
                        } else {
                            MessageBox.configure(titleImage, MessageBox.stateEmpty, UiStrings.getString(156), UiStrings.getString(157), UiStrings.getString(158),
                                    UiStrings.getString(159), UiStrings.getString(160), UiStrings.getString(161));
                        }
                    }
                    // WBMP export is allowed only in editMode 1 or 2.
                    if (command == "\u042d\u043a\u0441\u043f\u043e\u0440\u0442 WBMP") {
                        command = "";
                        if (editMode > 0) {
                            isEditing = false;
                            needsRepaint = false;
                            setExtension(".wbmp");
                            showScreen(new ExportWbmpBox());
                        } else {
                            isEditing = false;
                            needsRepaint = false;
                            MessageBox.configure(titleImage, MessageBox.stateEmpty, UiStrings.getString(156), UiStrings.getString(157), UiStrings.getString(158),
                                    UiStrings.getString(162), UiStrings.getString(163), UiStrings.getString(164));
                        }
                    }
                    if (command == "\u042d\u043a\u0441\u043f\u043e\u0440\u0442 BMP24") {
                        command = "";
                        isEditing = false;
                        needsRepaint = false;
                        setExtension(".bmp");
                        showScreen(new ExportBmp24Box());
                    }
                    if (command == "\u042d\u043a\u0441\u043f\u043e\u0440\u0442 GIF") {
                        command = "";
                        isEditing = false;
                        needsRepaint = false;
                        setExtension(".gif");
                        showScreen(new ExportGifBox());
                    }
                    // ICO export is allowed only for a 16x16 picture.
                    if (command == "\u042d\u043a\u0441\u043f\u043e\u0440\u0442 ICO") {
                        if (((mapWidth != 16 ? 1 : 0) | (mapHeight != 16 ? 1 : 0)) != 0) {
                            command = "";
                            isEditing = false;
                            needsRepaint = false;
                            MessageBox.configure(titleImage, MessageBox.stateEmpty, UiStrings.getString(165), UiStrings.getString(157), UiStrings.getString(158),
                                    UiStrings.getString(162), UiStrings.getString(166), UiStrings.getString(167));
                        } else {
                            command = "";
                            isEditing = false;
                            needsRepaint = false;
                            setExtension(".ico");
                            showScreen(new ExportIcoBox());
                        }
                    }
                    if (command == "\u0412\u0438\u0434\u0435\u043e-GIF2") {
                        command = "";
                        isEditing = false;
                        needsRepaint = false;
                        FrameEditorCanvas.basePath = "";
                        FrameEditorCanvas.state = 0;
                        showScreen(new FrameEditorCanvas());
                    }
                    // Two-step entry: the second-step literal set here is tested above this block,
                    // so it runs on the paint after the dialog closes.
                    if (command == "\u0412\u0438\u0434\u0435\u043e-GIF") {
                        isEditing = false;
                        needsRepaint = false;
                        command = "\u0412\u0438\u0434\u0435\u043e-GIF2";
                        MessageBox.configure(titleImage, MessageBox.stateEmpty, UiStrings.getString(168), UiStrings.getString(169), UiStrings.getString(170),
                                UiStrings.getString(171), UiStrings.getString(172), UiStrings.getString(173));
                    }
                    if (command == "BMPs->GIFs2") {
                        command = "";
                        isEditing = false;
                        needsRepaint = false;
                        BatchImportCanvas.folderPath = "";
                        BatchImportCanvas.state = 0;
                        showScreen(new BatchImportCanvas());
                    }
                    // Same two-step pattern for the batch tool and, below, for splitting a GIF.
                    if (command == "BMPs->GIFs") {
                        isEditing = false;
                        needsRepaint = false;
                        command = "BMPs->GIFs2";
                        MessageBox.configure(titleImage, MessageBox.stateEmpty, UiStrings.getString(168), UiStrings.getString(169), UiStrings.getString(170),
                                UiStrings.getString(171), UiStrings.getString(174), UiStrings.getString(175));
                    }
                    if (command == "\u0420\u0430\u0437\u0431\u043e\u0440 GIF2") {
                        command = "";
                        isEditing = false;
                        needsRepaint = false;
                        ConvertScreen.stage = 0;
                        showScreen(new ConvertScreen());
                    }
                    if (command == "\u0420\u0430\u0437\u0431\u043e\u0440 GIF") {
                        isEditing = false;
                        needsRepaint = false;
                        command = "\u0420\u0430\u0437\u0431\u043e\u0440 GIF2";
                        MessageBox.configure(titleImage, MessageBox.stateEmpty, UiStrings.getString(168), UiStrings.getString(169), UiStrings.getString(176),
                                UiStrings.getString(177), "", "");
                    }
                    if (command == "\u041f\u043e\u0434\u0434\u0435\u0440\u0436\u043a\u0430") {
                        command = "";
                        isEditing = false;
                        needsRepaint = false;
                        AboutCanvas.page = 0;
                        showScreen(new AboutCanvas());
                    }
                    if (command == "\u041f\u043e\u043c\u043e\u0449\u044c") {
                        command = "";
                        isEditing = false;
                        needsRepaint = false;
                        showScreen(new HelpScreen());
                    }
                    // Toggles grid mode. On a screen 101 pixels wide or less grid mode cannot stay
                    // zoomed, so zoom is turned off, the window doubled back and the cursor and
                    // anchor pulled inside the new window.
                    if (command == "\u0420\u0430\u0437\u0431\u0438\u0442\u044c") {
                        command = "";
                        needsRepaint = true;
                        gridMode = !gridMode;
                        if (gridMode & screenWidth <= 101 & halfScale) {
                            halfScale = false;
                            viewWidthCells *= 2;
                            viewHeightCells *= 2;
                            if (mapWidth < viewWidthCells + 1) {
                                visibleWidth = mapWidth;
                            } else {
                                visibleWidth = viewWidthCells;
                            }
                            if (mapHeight < viewHeightCells + 1) {
                                visibleHeight = mapHeight;
                            } else {
                                visibleHeight = viewHeightCells;
                            }
                            if (cursorX >= visibleWidth) {
                                cursorX = visibleWidth - 1;
                            }
                            if (anchorX >= visibleWidth) {
                                anchorX = visibleWidth - 1;
                            }
                            if (cursorY >= visibleHeight) {
                                cursorY = visibleHeight - 1;
                            }
                            if (anchorY >= visibleHeight) {
                                anchorY = visibleHeight - 1;
                            }
                            isEditing = false;
                            needsRepaint = false;
                        }
                    }
                    // Captures the current picture as the comparator image that preview mode shows
                    // after 5 is pressed.
                    if (command == "\u0412 \u043a\u043e\u043c\u043f\u0430\u0440\u0430\u0442\u043e\u0440") {
                        command = "";
                        isEditing = false;
                        needsRepaint = false;
                        compareImage = Image.createImage(mapWidth, mapHeight);
                        compareImage.getGraphics().drawImage(drawBuffer, 0, 0, 20);
                        MessageBox.configure(titleImage, MessageBox.stateEmpty, UiStrings.getString(178), UiStrings.getString(179), UiStrings.getString(180),
                                UiStrings.getString(181), UiStrings.getString(182), UiStrings.getString(183));
                    }
                    // Colour replacement needs different foreground and background colours.
                    if (command == "\u0426\u0432\u0435\u0442\u043e\u0437\u0430\u043c\u0435\u043d\u0430") {
                        command = "";
                        if (foregroundIndex != backgroundIndex) {
                            saveUndo();
                            PaintCanvas.action = 12;
                            PaintCanvas.needsRedraw = true;
                            isEditing = false;
                            needsRepaint = false;
                            showScreen(new PaintCanvas());
                        } else {
                            isEditing = false;
                            needsRepaint = false;
                            MessageBox.configure(titleImage, MessageBox.stateEmpty, UiStrings.getString(184), UiStrings.getString(185), UiStrings.getString(186),
                                    UiStrings.getString(187), UiStrings.getString(188), UiStrings.getString(189));
                        }
                    }
                }
                // scroll the view when the cursor leaves it, wrapping at the picture edges
                if (cursorX < 0) {
                    // Past the left edge of the picture the cursor wraps to the right end: with a
                    // 40-cell window on a 100-wide picture and offsetX 0, cursorX -1 becomes 39
                    // with offsetX 60, cell 99. Otherwise the window scrolls so the cursor sits in
                    // its first column.
                    if (offsetX + cursorX < 0) {
                        cursorX = visibleWidth - 1;
                        offsetX = mapWidth - cursorX - 1;
                    } else {
                        offsetX += cursorX;
                        cursorX = 0;
                        anchorX = 0;
                    }
                    needsRepaint = true;
                }
                // Past the right end of the picture the cursor wraps to cell 0 and the scroll
                // resets. With offsetX 60 and a 40-cell window, cursorX 40 would be cell 100 of a
                // 100-wide picture, so it wraps.
                if (cursorX > visibleWidth - 1) {
                    if (cursorX > mapWidth - 1 - offsetX) {
                        cursorX = 0;
                        offsetX = 0;
                    } else {
                        offsetX = offsetX + cursorX - (visibleWidth - 1);
                        cursorX = visibleWidth - 1;
                        anchorX = visibleWidth - 1;
                    }
                    needsRepaint = true;
                }
                // Same rules vertically.
                if (cursorY < 0) {
                    if (offsetY + cursorY < 0) {
                        cursorY = visibleHeight - 1;
                        offsetY = mapHeight - cursorY - 1;
                    } else {
                        offsetY += cursorY;
                        cursorY = 0;
                        anchorY = 0;
                    }
                    needsRepaint = true;
                }
                if (cursorY > visibleHeight - 1) {
                    if (cursorY > mapHeight - 1 - offsetY) {
                        cursorY = 0;
                        offsetY = 0;
                    } else {
                        offsetY = offsetY + cursorY - (visibleHeight - 1);
                        cursorY = visibleHeight - 1;
                        anchorY = visibleHeight - 1;
                    }
                    needsRepaint = true;
                }
                // Full redraw: the title, any deferred fill, the picture, and then the side-panel
                // icons unless an overlay-only redraw follows.
                if (needsRepaint) {
                    WidgetPainter.drawTitleBarWithIcon(graphics, "TallaVex ".concat(String.valueOf(String.valueOf(UpdateScreen.version))),
                            titleImage);
                    needsRepaint = false;
                    // Deferred fills run here, after the title and a clock frame are drawn.
                    if (pendingFloodFill) {
                        PlatformImages.renderImage(clockIcons[0], screenWidth - 23, screenHeight - 29);
                        pendingFloodFill = false;
                        PaintCanvas.floodFill();
                    }
                    if (pendingBoundaryFill) {
                        PlatformImages.renderImage(clockIcons[0], screenWidth - 23, screenHeight - 29);
                        pendingBoundaryFill = false;
                        PaintCanvas.boundaryFill();
                    }
                    drawCanvas(graphics);
                    if (!needsOverlay) {
                        if (!fullScreenView) {
                            graphics.clipRect(screenWidth - 7 - 16, screenHeight - 19, 16, 16);
                            // toolIconSheet[0] is a sheet of 16x16 icons, five per row, and the clip
                            // shows one of them. Example: toolMode 7 shifts the sheet 32 left and
                            // 16 up.
                            graphics.drawImage(toolIconSheet[0], screenWidth - 7 - 16 - 16 * (toolMode % 5),
                                    screenHeight - 19 - 16 * (toolMode / 5), 20);
                            graphics.setClip(0, 0, screenWidth, screenHeight);
                            // Selection indicator: when the selection is not the whole picture, a
                            // dotted square around the tool icon is green while the cursor is
                            // inside the selection and red outside.
                            if (((selectionX != 0 ? 1 : 0) | (selectionY != 0 ? 1 : 0) | (selectionWidth != mapWidth ? 1 : 0)
                                    | (selectionHeight != mapHeight ? 1 : 0)) != 0) {
                                graphics.setStrokeStyle(1);
                                if (((cursorX + offsetX >= selectionX ? 1 : 0) & (cursorY + offsetY >= selectionY ? 1 : 0)
                                        & (cursorX + offsetX < selectionX + selectionWidth ? 1 : 0)
                                        & (cursorY + offsetY < selectionY + selectionHeight ? 1 : 0)) != 0) {
                                    graphics.setColor(0, 196, 0);
                                } else {
                                    graphics.setColor(196, 0, 0);
                                }
                                graphics.drawRect(screenWidth - 7 - 16, screenHeight - 19, 15, 15);
                                graphics.setStrokeStyle(0);
                            }
                            if (((toolMode == 1 ? 1 : 0) & (!brushDown ? 1 : 0)) != 0) {
                                drawPenUpMark(graphics);
                            }
                            // Sample of the current stroke style as a short vertical line.
                            graphics.setColor(160, 160, 255);
                            graphics.fillRect(screenWidth - 6, screenHeight - 19, 3, 17);
                            graphics.setColor(0, 0, 0);
                            graphics.setStrokeStyle(strokeStyle);
                            graphics.drawLine(screenWidth - 5, screenHeight - 18, screenWidth - 5, screenHeight - 4);
                            graphics.setStrokeStyle(0);
                        }
                        drawColorSwatches(graphics);
                    }
                }
                // The cursor, scrollbars and, outside full-screen view, the selection and pen
                // marks are drawn on every editing paint.
                if (isEditing) {
                    drawCursor(graphics);
                    // A scrollbar appears only when the picture is larger than the window in that
                    // direction.
                    if (mapWidth > viewWidthCells) {
                        if (!halfScale) {
                            WidgetPainter.drawHorizontalScrollbar(graphics, gridOriginX - 1, gridOriginY + visibleHeight + 1,
                                    gridOriginX + visibleWidth, gridOriginY + visibleHeight + 2, mapWidth, offsetX + cursorX,
                                    visibleWidth, mapWidth);
                        } else {
                            WidgetPainter.drawHorizontalScrollbar(graphics, gridOriginX - 1, gridOriginY + 1 + visibleHeight * 2,
                                    gridOriginX + visibleWidth * 2, gridOriginY + 2 + visibleHeight * 2, mapWidth,
                                    offsetX + cursorX, visibleWidth, mapWidth);
                        }
                    }
                    if (mapHeight > viewHeightCells) {
                        if (!halfScale) {
                            WidgetPainter.drawVerticalScrollbar(graphics, gridOriginX + visibleWidth + 2, gridOriginY - 1,
                                    gridOriginX + visibleWidth + 3, gridOriginY + visibleHeight, mapHeight, offsetY + cursorY,
                                    visibleHeight, mapHeight);
                        } else {
                            WidgetPainter.drawVerticalScrollbar(graphics, gridOriginX + 2 + visibleWidth * 2, gridOriginY - 1,
                                    gridOriginX + 3 + visibleWidth * 2, gridOriginY + visibleHeight * 2, mapHeight,
                                    offsetY + cursorY, visibleHeight, mapHeight);
                        }
                    }
                    if (!fullScreenView) {
                        if (((selectionX != 0 ? 1 : 0) | (selectionY != 0 ? 1 : 0) | (selectionWidth != mapWidth ? 1 : 0)
                                | (selectionHeight != mapHeight ? 1 : 0)) != 0) {
                            graphics.setStrokeStyle(1);
                            if (((cursorX + offsetX >= selectionX ? 1 : 0) & (cursorY + offsetY >= selectionY ? 1 : 0)
                                    & (cursorX + offsetX < selectionX + selectionWidth ? 1 : 0)
                                    & (cursorY + offsetY < selectionY + selectionHeight ? 1 : 0)) != 0) {
                                graphics.setColor(0, 196, 0);
                            } else {
                                graphics.setColor(196, 0, 0);
                            }
                            graphics.drawRect(screenWidth - 7 - 16, screenHeight - 19, 15, 15);
                            graphics.setStrokeStyle(0);
                        }
                        if (((toolMode == 1 ? 1 : 0) & (!brushDown ? 1 : 0)) != 0) {
                            drawPenUpMark(graphics);
                        }
                    }
                }
                // Overlay-only redraw of the status icons and swatches after a key changed a
                // colour or a tool.
                if (needsOverlay) {
                    needsOverlay = false;
                    if (!fullScreenView) {
                        graphics.clipRect(screenWidth - 7 - 16, screenHeight - 19, 16, 16);
                        graphics.drawImage(toolIconSheet[0], screenWidth - 7 - 16 - 16 * (toolMode % 5),
                                screenHeight - 19 - 16 * (toolMode / 5), 20);
                        graphics.setClip(0, 0, screenWidth, screenHeight);
                        if (((selectionX != 0 ? 1 : 0) | (selectionY != 0 ? 1 : 0) | (selectionWidth != mapWidth ? 1 : 0)
                                | (selectionHeight != mapHeight ? 1 : 0)) != 0) {
                            graphics.setStrokeStyle(1);
                            if (((cursorX + offsetX >= selectionX ? 1 : 0) & (cursorY + offsetY >= selectionY ? 1 : 0)
                                    & (cursorX + offsetX < selectionX + selectionWidth ? 1 : 0)
                                    & (cursorY + offsetY < selectionY + selectionHeight ? 1 : 0)) != 0) {
                                graphics.setColor(0, 196, 0);
                            } else {
                                graphics.setColor(196, 0, 0);
                            }
                            graphics.drawRect(screenWidth - 7 - 16, screenHeight - 19, 15, 15);
                            graphics.setStrokeStyle(0);
                        }
                        if (((toolMode == 1 ? 1 : 0) & (!brushDown ? 1 : 0)) != 0) {
                            drawPenUpMark(graphics);
                        }
                        graphics.setColor(160, 160, 255);
                        graphics.fillRect(screenWidth - 6, screenHeight - 19, 3, 17);
                        graphics.setColor(0, 0, 0);
                        graphics.setStrokeStyle(strokeStyle);
                        graphics.drawLine(screenWidth - 5, screenHeight - 18, screenWidth - 5, screenHeight - 4);
                        graphics.setStrokeStyle(0);
                    }
                    drawColorSwatches(graphics);
                } else {
                    // The anchor follows the cursor on paints without an overlay, so the next
                    // drawCursor restores this cell.
                    anchorX = cursorX;
                    anchorY = cursorY;
                }
                // While a dialog is open, paint keeps requesting another paint.
                if (dialogOpen) {
                    repaint();
                    serviceRepaints();
                }
            }
        }
    }

    /**
     * Draws foreground above background as two small rounded swatches in the side panel; nothing
     * is drawn in full-screen view.
     */
    public void drawColorSwatches(Graphics graphics) {
        if (!fullScreenView) {
            graphics.setColor(paletteColor(foregroundIndex));
            graphics.fillRect(screenWidth - 40, screenHeight - 16, 15, 6);
            graphics.setColor(160, 160, 255);
            graphics.drawRoundRect(screenWidth - 41, screenHeight - 17, 16, 7, 5, 5);
            graphics.setColor(paletteColor(backgroundIndex));
            graphics.fillRect(screenWidth - 40, screenHeight - 9, 15, 6);
            graphics.setColor(160, 160, 255);
            graphics.drawRoundRect(screenWidth - 41, screenHeight - 10, 16, 7, 5, 5);
        }
    }

    /**
     * True on the first or last row or column of the window, where one more step may scroll the
     * view.
     */
    public boolean isCursorAtEdge() {
        return cursorX == viewWidthCells - 1 | cursorX == 0 | cursorY == viewHeightCells - 1 | cursorY == 0;
    }

    /**
     * True once a move has taken the cursor outside the visible window, before paint scrolls it
     * back.
     */
    public boolean isCursorOutside() {
        return cursorX >= visibleWidth | cursorX < 0 | cursorY >= visibleHeight | cursorY < 0;
    }

    /**
     * Marks the press as a repeat so keyPressed can move 5 cells at a time.
     */
    public void keyRepeated(int keyCode) {
        keyRepeating = true;
        keyPressed(keyCode);
    }

    /**
     * Copies a bundled PNG resource from /tallavex/ into rootPath/Pictures/Fonts, under the same
     * name with a .pcf extension, in chunks of up to 768 bytes. tempPalette serves as the copy
     * buffer, so its earlier contents are lost. An IOException shows an error dialog.
     */
    public void extractFont(String name) {
        new FileFacade();
        InputStream resourceAsStream = name.getClass()
                .getResourceAsStream(String.valueOf(String.valueOf(new StringBuffer("/tallavex/").append(name)
                .append(".png"))));
        try {
            int handle = FileFacade.openFile(String.valueOf(String.valueOf(new StringBuffer(String.valueOf(String.valueOf(
                    FileFacade.rootPath))).append("/Pictures/Fonts/").append(name).append(".pcf"))));
            tempPalette = new byte[768];
            // read returns -1 at the end of the stream, which ends the loop; each chunk writes
            // only the bytes actually read.
            for (int read = resourceAsStream.read(tempPalette); read > 0; read = resourceAsStream.read(tempPalette)) {
                FileFacade.write(handle, tempPalette, 0, read);
            }
            FileFacade.closeFile(handle);
            resourceAsStream.close();
        } catch (IOException e1) {
            MessageBox.configure(titleImage, MessageBox.stateError, UiStrings.getString(394), UiStrings.getString(395), UiStrings.getString(396),
                    UiStrings.getString(421), UiStrings.getString(398), UiStrings.getString(399));
        }
    }

    /**
     * Works like applyMask, but first grows the drawn mask inside the selection in thickness - 1
     * passes. A one-cell line drawn with thickness 3 ends up 5 cells wide. tempPixels starts as a
     * copy of the mask, so drawn cells stay set.
     */
    public void applyThickMask() {
        PlatformImages.prepareImage(previewImage);
        tempPixels = new byte[selectionWidth][selectionHeight];
        for (int y = 0; y < selectionHeight; y++) {
            for (int x = 0; x < selectionWidth; x++) {
                tempPixels[x][y] = (byte) PlatformImages.pixelOf(selectionX + x, selectionY + y);
            }
        }
        // grow the mask by one pixel per extra thickness step
        for (int pass = 0; pass < thickness - 1; pass++) {
            // Reads PlatformImages and writes tempPixels, so cells added in this pass do not spread
            // again until the next pass. Both the horizontal and the vertical scan read the state
            // from the start of the pass, so each pass grows a plus shape.
            for (int y = 0; y < selectionHeight; y++) {
                // x runs from 1 to width - 2, so every neighbour index stays inside tempPixels; a
                // drawn cell in the first or last column does not spread along its row.
                for (int x = 1; x < selectionWidth - 1; x++) {
                    if (((PlatformImages.pixelOf(selectionX + x, selectionY + y) == 1 ? 1 : 0)
                            & (PlatformImages.pixelOf(selectionX + x - 1, selectionY + y) != 1 ? 1 : 0)) != 0) {
                        tempPixels[x - 1][y] = 1;
                    }
                    if (((PlatformImages.pixelOf(selectionX + x, selectionY + y) == 1 ? 1 : 0)
                            & (PlatformImages.pixelOf(selectionX + x + 1, selectionY + y) != 1 ? 1 : 0)) != 0) {
                        tempPixels[x + 1][y] = 1;
                    }
                }
            }
            for (int x = 0; x < selectionWidth; x++) {
                for (int y = 1; y < selectionHeight - 1; y++) {
                    if (((PlatformImages.pixelOf(selectionX + x, selectionY + y) == 1 ? 1 : 0)
                            & (PlatformImages.pixelOf(selectionX + x, selectionY + y - 1) != 1 ? 1 : 0)) != 0) {
                        tempPixels[x][y - 1] = 1;
                    }
                    if (((PlatformImages.pixelOf(selectionX + x, selectionY + y) == 1 ? 1 : 0)
                            & (PlatformImages.pixelOf(selectionX + x, selectionY + y + 1) != 1 ? 1 : 0)) != 0) {
                        tempPixels[x][y + 1] = 1;
                    }
                }
            }
            // The grown mask is written back through applyRgb, so the next pass and the final
            // stamp read it.
            for (int y = 0; y < selectionHeight; y++) {
                for (int x = 0; x < selectionWidth; x++) {
                    PlatformImages.applyRgb(selectionX + x, selectionY + y, tempPixels[x][y]);
                }
            }
        }
        Graphics graphics = drawBuffer.getGraphics();
        int color = paletteColor(foregroundIndex);
        for (int y = selectionY; y < selectionY + selectionHeight; y++) {
            for (int x = selectionX; x < selectionX + selectionWidth; x++) {
                if (PlatformImages.pixelOf(x, y) != 0) {
                    pixels[x][y] = foregroundIndex;
                    graphics.setColor(color);
                    graphics.fillRect(x, y, 1, 1);
                }
            }
        }
    }

    /**
     * Handles keys only while not previewing and not busy; the final branch covers preview mode.
     * With a dialog open, the soft keys, End and fire answer it, and the stored command acts on
     * the answer. Otherwise keys move the cursor, apply the tool, pick colours, undo or open
     * menus, and most handlers end with repaint and serviceRepaints so the change is drawn at
     * once.
     */
    public void keyPressed(int keyCode) {
        if (((!previewMode ? 1 : 0) & (!busy ? 1 : 0)) != 0) {
            if (dialogOpen) {
                // Cancel (left soft key or End) is accepted only in the ready state; OK (right
                // soft key or fire) closes any dialog.
                if ((((keyCode == softKeyLeft ? 1 : 0) | (keyCode == keyEnd ? 1 : 0))
                        & (MessageBox.mode == MessageBox.stateReady ? 1 : 0)) != 0) {
                    MessageBox.result = MessageBox.resultCancel;
                    dialogOpen = false;
                }
                if (((keyCode == softKeyRight ? 1 : 0) | (keyCode == keyFire ? 1 : 0)) != 0) {
                    MessageBox.result = MessageBox.resultOk;
                    dialogOpen = false;
                }
                // The command actions run only when one of these keys has just closed the dialog.
                if ((((keyCode == softKeyLeft ? 1 : 0) | (keyCode == keyEnd ? 1 : 0))
                        & (MessageBox.mode == MessageBox.stateReady ? 1 : 0)
                        | ((keyCode == softKeyRight ? 1 : 0) | (keyCode == keyFire ? 1 : 0))) != 0) {
                    if (command == "\u0412\u044b\u0445\u043e\u0434 \u0438\u0437 \u043f\u0440\u043e\u0433\u0438") {
                        command = "";
                        if (MessageBox.result == MessageBox.resultOk) {
                            Object previous = null;
                            // store the settings before exiting
                            try {
                                // The store is deleted and rebuilt so the five records always get
                                // ids 1..5 in this order: language, simpleQuantize,
                                // useFixedPalette, directKeys, autoClean. Deleting a store that
                                // does not exist throws, and that is ignored.
                                RecordStore.deleteRecordStore("pcdata");
                            } catch (RecordStoreException e1) {}
                            try {
                                RecordStore store = RecordStore.openRecordStore("pcdata", true);
                                // Each record is a single byte: the first holds the language
                                // number, and the others hold 1 for true or 0 for false.
                                byte[] record = new byte[1];
                                record[0] = (byte) UiStrings.language;
                                store.addRecord(record, 0, 1);
                                if (simpleQuantize) {
                                    record[0] = 1;
                                } else {
                                    record[0] = 0;
                                }
                                store.addRecord(record, 0, 1);
                                if (useFixedPalette) {
                                    record[0] = 1;
                                } else {
                                    record[0] = 0;
                                }
                                store.addRecord(record, 0, 1);
                                if (SettingsCanvas.directKeys) {
                                    record[0] = 1;
                                } else {
                                    record[0] = 0;
                                }
                                store.addRecord(record, 0, 1);
                                if (autoClean) {
                                    record[0] = 1;
                                } else {
                                    record[0] = 0;
                                }
                                store.addRecord(record, 0, 1);
                                store.closeRecordStore();
                            } catch (RecordStoreException e1) {}
                            // The app exits even when saving fails, because the exceptions are
                            // swallowed above.
                            MIDlet1.exitApp();
                        }
                    }
                    if (command == "\u0410\u0432\u0442\u043e\u0447\u0438\u0441\u0442\u043a\u0430") {
                        command = "";
                        if (MessageBox.result == MessageBox.resultOk) {
                            autoClean = !autoClean;
                        }
                    }
                    // Writes the four bundled fonts into Pictures/Fonts after creating the
                    // folders, ignoring any folder failure.
                    if (command == "\u0418\u0437\u0432\u043b\u0435\u0447\u044c FP") {
                        command = "";
                        if (MessageBox.result == MessageBox.resultOk) {
                            try {
                                new FileFacade();
                                FileFacade.makeDirectory(String.valueOf(String.valueOf(FileFacade.rootPath)).concat("/Pictures"));
                            } catch (Exception e1) {}
                            try {
                                new FileFacade();
                                FileFacade.makeDirectory(String.valueOf(String.valueOf(FileFacade.rootPath))
                                        .concat("/Pictures/Fonts"));
                            } catch (Exception e1) {}
                            extractFont("tahoma15b");
                            extractFont("tahoma8");
                            extractFont("tnr10");
                            extractFont("arial14");
                        }
                    }
                    if (((command == "\u0424\u043e\u0442\u043e(MIDP2)3" ? 1 : 0)
                            & (MessageBox.mode == MessageBox.stateReady ? 1 : 0)) != 0) {
                        // Last step of the camera chain: the confirmation answer is kept in
                        // rotateOnImport, and the next paint opens the camera screen through the
                        // step-4 command.
                        command = "\u0424\u043e\u0442\u043e(MIDP2)4";
                        rotateOnImport = MessageBox.result == MessageBox.resultOk;
                    }
                    // Full redraw after the dialog; paint then acts on any command the answer left
                    // behind.
                    needsRepaint = true;
                    repaint();
                    serviceRepaints();
                }
            } else {
                // Repeat presses move 5 cells for tools that do not paint while moving: toolMode
                // 0, any tool from 3 up, and the brush with its pen up. The brush with its pen
                // down and the invert tool move 1, so no cell is skipped.
                if (keyRepeating & (toolMode < 1 | toolMode > 2 | toolMode == 1 & !brushDown)) {
                    keyStep = 5;
                    keyRepeating = false;
                } else {
                    keyStep = 1;
                    keyRepeating = false;
                }
                if (!SettingsCanvas.directKeys) {
                    // map the joystick onto the digit keys
                    if (keyCode == Canvas.KEY_NUM2) {
                        keyCode = altKeyUp;
                    } else if (keyCode == altKeyUp) {
                        keyCode = Canvas.KEY_NUM2;
                    }
                    if (keyCode == Canvas.KEY_NUM8) {
                        keyCode = altKeyDown;
                    } else if (keyCode == altKeyDown) {
                        keyCode = Canvas.KEY_NUM8;
                    }
                    if (keyCode == Canvas.KEY_NUM4) {
                        keyCode = altKeyLeft;
                    } else if (keyCode == altKeyLeft) {
                        keyCode = Canvas.KEY_NUM4;
                    }
                    if (keyCode == Canvas.KEY_NUM6) {
                        keyCode = altKeyRight;
                    } else if (keyCode == altKeyRight) {
                        keyCode = Canvas.KEY_NUM6;
                    }
                    if (keyCode == keyFire) {
                        keyCode = Canvas.KEY_NUM5;
                    }
                }
                // Digit 1 moves diagonally up and left; digits 2, 3, 4, 6, 7, 8 and 9 move in the
                // matching keypad directions with the same preparation.
                if (keyCode == Canvas.KEY_NUM1) {
                    keepSelection = false;
                    // When the cursor is already outside the window, paint has to scroll. With the
                    // brush down, the current cell is painted first by drawing with the anchor on
                    // the cursor, before the move.
                    if (isCursorOutside()) {
                        if (toolMode == 1 & brushDown) {
                            anchorX = cursorX;
                            anchorY = cursorY;
                            isEditing = true;
                            repaint();
                            serviceRepaints();
                        }
                        needsRepaint = true;
                    }
                    // At the window edge the next move may scroll the view, which changes the cell
                    // the window-relative anchor refers to. The brush therefore paints the current
                    // cell now, and keepSelection stops drawCursor from painting again on the
                    // repaint after the move.
                    if (isCursorAtEdge() & toolMode == 1 & brushDown) {
                        anchorX = cursorX;
                        anchorY = cursorY;
                        isEditing = true;
                        repaint();
                        serviceRepaints();
                        keepSelection = true;
                    }
                    cursorX -= keyStep;
                    cursorY -= keyStep;
                    repaint();
                    serviceRepaints();
                }
                if (keyCode == Canvas.KEY_NUM2) {
                    keepSelection = false;
                    if (isCursorOutside()) {
                        if (toolMode == 1 & brushDown) {
                            anchorX = cursorX;
                            anchorY = cursorY;
                            isEditing = true;
                            repaint();
                            serviceRepaints();
                        }
                        needsRepaint = true;
                    }
                    if (isCursorAtEdge() & toolMode == 1 & brushDown) {
                        anchorX = cursorX;
                        anchorY = cursorY;
                        isEditing = true;
                        repaint();
                        serviceRepaints();
                        keepSelection = true;
                    }
                    cursorY -= keyStep;
                    repaint();
                    serviceRepaints();
                }
                if (keyCode == Canvas.KEY_NUM3) {
                    keepSelection = false;
                    if (isCursorOutside()) {
                        if (toolMode == 1 & brushDown) {
                            anchorX = cursorX;
                            anchorY = cursorY;
                            isEditing = true;
                            repaint();
                            serviceRepaints();
                        }
                        needsRepaint = true;
                    }
                    if (isCursorAtEdge() & toolMode == 1 & brushDown) {
                        anchorX = cursorX;
                        anchorY = cursorY;
                        isEditing = true;
                        repaint();
                        serviceRepaints();
                        keepSelection = true;
                    }
                    cursorX += keyStep;
                    cursorY -= keyStep;
                    repaint();
                    serviceRepaints();
                }
                if (keyCode == Canvas.KEY_NUM4) {
                    keepSelection = false;
                    if (isCursorOutside()) {
                        if (toolMode == 1 & brushDown) {
                            anchorX = cursorX;
                            anchorY = cursorY;
                            isEditing = true;
                            repaint();
                            serviceRepaints();
                        }
                        needsRepaint = true;
                    }
                    if (isCursorAtEdge() & toolMode == 1 & brushDown) {
                        anchorX = cursorX;
                        anchorY = cursorY;
                        isEditing = true;
                        repaint();
                        serviceRepaints();
                        keepSelection = true;
                    }
                    cursorX -= keyStep;
                    repaint();
                    serviceRepaints();
                }
                if (keyCode == Canvas.KEY_NUM6) {
                    keepSelection = false;
                    if (isCursorOutside()) {
                        if (toolMode == 1 & brushDown) {
                            anchorX = cursorX;
                            anchorY = cursorY;
                            isEditing = true;
                            repaint();
                            serviceRepaints();
                        }
                        needsRepaint = true;
                    }
                    if (isCursorAtEdge() & toolMode == 1 & brushDown) {
                        anchorX = cursorX;
                        anchorY = cursorY;
                        isEditing = true;
                        repaint();
                        serviceRepaints();
                        keepSelection = true;
                    }
                    cursorX += keyStep;
                    repaint();
                    serviceRepaints();
                }
                if (keyCode == Canvas.KEY_NUM7) {
                    keepSelection = false;
                    if (isCursorOutside()) {
                        if (toolMode == 1 & brushDown) {
                            anchorX = cursorX;
                            anchorY = cursorY;
                            isEditing = true;
                            repaint();
                            serviceRepaints();
                        }
                        needsRepaint = true;
                    }
                    if (isCursorAtEdge() & toolMode == 1 & brushDown) {
                        anchorX = cursorX;
                        anchorY = cursorY;
                        isEditing = true;
                        repaint();
                        serviceRepaints();
                        keepSelection = true;
                    }
                    cursorX -= keyStep;
                    cursorY += keyStep;
                    repaint();
                    serviceRepaints();
                }
                if (keyCode == Canvas.KEY_NUM8) {
                    keepSelection = false;
                    if (isCursorOutside()) {
                        if (toolMode == 1 & brushDown) {
                            anchorX = cursorX;
                            anchorY = cursorY;
                            isEditing = true;
                            repaint();
                            serviceRepaints();
                        }
                        needsRepaint = true;
                    }
                    if (isCursorAtEdge() & toolMode == 1 & brushDown) {
                        anchorX = cursorX;
                        anchorY = cursorY;
                        isEditing = true;
                        repaint();
                        serviceRepaints();
                        keepSelection = true;
                    }
                    cursorY += keyStep;
                    repaint();
                    serviceRepaints();
                }
                if (keyCode == Canvas.KEY_NUM9) {
                    keepSelection = false;
                    if (isCursorOutside()) {
                        if (toolMode == 1 & brushDown) {
                            anchorX = cursorX;
                            anchorY = cursorY;
                            isEditing = true;
                            repaint();
                            serviceRepaints();
                        }
                        needsRepaint = true;
                    }
                    if (isCursorAtEdge() & toolMode == 1 & brushDown) {
                        anchorX = cursorX;
                        anchorY = cursorY;
                        isEditing = true;
                        repaint();
                        serviceRepaints();
                        keepSelection = true;
                    }
                    cursorX += keyStep;
                    cursorY += keyStep;
                    repaint();
                    serviceRepaints();
                }
                // Fire, or digit 5 once the keys are remapped, applies the tool at the cursor.
                if (keyCode == Canvas.KEY_NUM5) {
                    needsOverlay = true;
                    // Tools 0 to 2 save undo. The single-cell tool paints at once, the brush
                    // toggles its pen, and the invert tool acts only as the cursor moves.
                    if (toolMode < 3) {
                        saveUndo();
                        if (toolMode == 1) {
                            brushDown = !brushDown;
                        }
                        if (toolMode == 0) {
                            pixels[cursorX + offsetX][cursorY + offsetY] = foregroundIndex;
                            fillBufferRect(cursorX + offsetX, cursorY + offsetY, pixels[cursorX + offsetX][cursorY + offsetY], 1, 1);
                        }
                    }
                    // Tools 5 to 12 take two presses. The first records the start cell; the second
                    // draws the shape in black on the cleared previewImage and stamps it through
                    // the mask.
                    if (((toolMode > 4 ? 1 : 0) & (toolMode < 13 ? 1 : 0)) != 0) {
                        // shape tools: the second press draws the shape
                        if (pendingClicks == 1) {
                            saveUndo();
                            pendingClicks = 0;
                            // The end point is the anchor, the cell where the cursor was last
                            // drawn, converted to picture coordinates.
                            endX = anchorX + offsetX;
                            endY = anchorY + offsetY;
                            activeGraphics = previewImage.getGraphics();
                            activeGraphics.setColor(255, 255, 255);
                            activeGraphics.fillRect(0, 0, previewImage.getWidth(), previewImage.getHeight());
                            activeGraphics.setColor(0, 0, 0);
                            if (toolMode == 5) {
                                activeGraphics.setStrokeStyle(strokeStyle);
                                activeGraphics.drawLine(markX, markY, endX, endY);
                            }
                            if (toolMode == 6) {
                                // Sorting the corners gives drawArc a non-negative width and
                                // height.
                                if (endX < markX) {
                                    int swap = markX;
                                    markX = endX;
                                    endX = swap;
                                }
                                if (endY < markY) {
                                    int swap = markY;
                                    markY = endY;
                                    endY = swap;
                                }
                                activeGraphics.setStrokeStyle(strokeStyle);
                                activeGraphics.drawArc(markX, markY, endX - markX, endY - markY, 0, 360);
                            }
                            // Filled shapes grow the far corner by one cell so both clicked cells
                            // are covered, because fillArc and fillRect exclude the right and
                            // bottom edges. With markX 5 and endX 2, markX becomes 6, and after
                            // the swap the span runs from 2 to 6, width 4, covering cells 2 to 5.
                            if (toolMode == 7) {
                                if (endX >= markX) {
                                    endX++;
                                }
                                if (endY >= markY) {
                                    endY++;
                                }
                                if (endX < markX) {
                                    markX++;
                                    int swap = markX;
                                    markX = endX;
                                    endX = swap;
                                }
                                if (endY < markY) {
                                    markY++;
                                    int swap = markY;
                                    markY = endY;
                                    endY = swap;
                                }
                                activeGraphics.fillArc(markX, markY, endX - markX, endY - markY, 0, 360);
                            }
                            // Ellipse outline centred on the first point, with the second point
                            // giving the radii.
                            if (toolMode == 8) {
                                activeGraphics.setStrokeStyle(strokeStyle);
                                activeGraphics.drawArc(markX - Math.abs(endX - markX), markY - Math.abs(endY - markY),
                                        2 * Math.abs(endX - markX), 2 * Math.abs(endY - markY), 0, 360);
                            }
                            // Filled centred ellipse, one cell wider and taller so both extreme
                            // cells are included.
                            if (toolMode == 9) {
                                activeGraphics.fillArc(markX - Math.abs(endX - markX), markY - Math.abs(endY - markY),
                                        2 * Math.abs(endX - markX) + 1, 2 * Math.abs(endY - markY) + 1, 0, 360);
                                // When the vertical radius exceeds markY and markY is above 0, row
                                // markY - 1 of previewImage is scanned outward from markX. right
                                // ends one column before the furthest marked column at or right of
                                // markX, and left starts one after the furthest at or left of
                                // markX; they default to the picture edges. The band above markY
                                // between them is then filled.
                                if (((Math.abs(endY - markY) > markY ? 1 : 0) & (markY > 0 ? 1 : 0)) != 0) {
                                    int left = -1;
                                    int right = -1;
                                    PlatformImages.prepareImage(previewImage);
                                    for (int column = markX; column < mapWidth; column++) {
                                        if (PlatformImages.pixelOf(column, markY - 1) != 0) {
                                            right = column - 1;
                                        }
                                    }
                                    if (right == -1) {
                                        right = mapWidth - 1;
                                    }
                                    for (int column = markX; column > -1; column--) {
                                        if (PlatformImages.pixelOf(column, markY - 1) != 0) {
                                            left = column + 1;
                                        }
                                    }
                                    if (left == -1) {
                                        left = 0;
                                    }
                                    activeGraphics.fillRect(left, 0, right - left, markY);
                                }
                            }
                            if (toolMode == 10) {
                                if (endX < markX) {
                                    int swap = markX;
                                    markX = endX;
                                    endX = swap;
                                }
                                if (endY < markY) {
                                    int swap = markY;
                                    markY = endY;
                                    endY = swap;
                                }
                                activeGraphics.setStrokeStyle(strokeStyle);
                                activeGraphics.drawRect(markX, markY, endX - markX, endY - markY);
                            }
                            if (toolMode == 11) {
                                if (endX >= markX) {
                                    endX++;
                                }
                                if (endY >= markY) {
                                    endY++;
                                }
                                if (endX < markX) {
                                    markX++;
                                    int swap = markX;
                                    markX = endX;
                                    endX = swap;
                                }
                                if (endY < markY) {
                                    markY++;
                                    int swap = markY;
                                    markY = endY;
                                    endY = swap;
                                }
                                activeGraphics.fillRect(markX, markY, endX - markX, endY - markY);
                            }
                            // Polyline: the segment is drawn, and its end becomes the next start,
                            // leaving one point pending.
                            if (toolMode == 12) {
                                activeGraphics.setStrokeStyle(strokeStyle);
                                activeGraphics.drawLine(markX, markY, endX, endY);
                                pendingClicks = 1;
                                markX = anchorX + offsetX;
                                markY = anchorY + offsetY;
                            }
                            activeGraphics.setStrokeStyle(0);
                            // With thickness above 1 the shape is stamped through applyThickMask,
                            // which also widens the lines.
                            if (thickness > 1) {
                                applyThickMask();
                            } else {
                                applyMask();
                            }
                            needsRepaint = true;
                        } else if (pendingClicks == 0) {
                            pendingClicks = 1;
                            markX = anchorX + offsetX;
                            markY = anchorY + offsetY;
                            needsOverlay = true;
                        }
                    }
                    if (toolMode == 13) {
                        // triangle: three presses
                        if (pendingClicks == 0) {
                            pendingClicks = 1;
                            markX = anchorX + offsetX;
                            markY = anchorY + offsetY;
                            needsOverlay = true;
                        } else if (pendingClicks == 1) {
                            pendingClicks = 2;
                            endX = anchorX + offsetX;
                            endY = anchorY + offsetY;
                            needsOverlay = true;
                        } else if (pendingClicks == 2) {
                            // Third press: the current anchor is the third corner; the three sides
                            // are drawn and stamped like the two-point shapes.
                            saveUndo();
                            pendingClicks = 0;
                            activeGraphics = previewImage.getGraphics();
                            activeGraphics.setColor(255, 255, 255);
                            activeGraphics.fillRect(0, 0, previewImage.getWidth(), previewImage.getHeight());
                            activeGraphics.setColor(0, 0, 0);
                            activeGraphics.setStrokeStyle(strokeStyle);
                            activeGraphics.drawLine(markX, markY, endX, endY);
                            activeGraphics.drawLine(anchorX + offsetX, anchorY + offsetY, endX, endY);
                            activeGraphics.drawLine(anchorX + offsetX, anchorY + offsetY, markX, markY);
                            if (thickness > 1) {
                                applyThickMask();
                            } else {
                                applyMask();
                            }
                            needsRepaint = true;
                        }
                    }
                    // Fills only set a flag; the next full paint runs them.
                    if (toolMode == 3) {
                        saveUndo();
                        pendingFloodFill = true;
                        needsRepaint = true;
                    }
                    if (toolMode == 4) {
                        saveUndo();
                        pendingBoundaryFill = true;
                        needsRepaint = true;
                    }
                    if (toolMode == 14) {
                        isEditing = false;
                        needsRepaint = false;
                        showScreen(new TextEditorCanvas());
                    }
                    repaint();
                    serviceRepaints();
                }
                // In editMode 1 or 2 the left soft key flips the foreground between indices 0 and
                // 255, since (byte) (255 - 0) is -1 and (byte) (255 - (-1)) is 0. In editMode 0 it
                // opens the palette with both colours preset.
                if (keyCode == softKeyLeft) {
                    if (editMode > 0) {
                        foregroundIndex = (byte) (255 - foregroundIndex);
                        needsOverlay = true;
                        repaint();
                        serviceRepaints();
                    } else {
                        PaletteCanvas.cursorA = unsigned(foregroundIndex);
                        PaletteCanvas.cursorB = unsigned(backgroundIndex);
                        showScreen(new PaletteCanvas());
                    }
                }
                if (keyCode == keyCall) {
                    if (strokeStyle == 0) {
                        strokeStyle = 1;
                    } else {
                        strokeStyle = 0;
                    }
                    needsOverlay = true;
                    repaint();
                    serviceRepaints();
                }
                // Game actions are tested only for keys other than the matching digit, so a phone
                // that reports digit 6 as RIGHT still moves the cursor instead of opening the
                // menu.
                if (((getGameAction(keyCode) == Canvas.RIGHT ? 1 : 0) & (keyCode != Canvas.KEY_NUM6 ? 1 : 0)) != 0) {
                    MenuCanvas.menuLevel = 2;
                    needsRepaint = true;
                    showScreen(new MenuCanvas());
                }
                if (((getGameAction(keyCode) == Canvas.LEFT ? 1 : 0) & (keyCode != Canvas.KEY_NUM4 ? 1 : 0)) != 0) {
                    if (((mapHeight == 32 ? 1 : 0) & (mapWidth == 32 ? 1 : 0) & (editMode > 0 ? 1 : 0)) != 0) {
                        MenuCanvas.menuLevel = 3;
                        needsRepaint = true;
                        showScreen(new MenuCanvas());
                    } else {
                        byte previous = foregroundIndex;
                        foregroundIndex = backgroundIndex;
                        backgroundIndex = previous;
                        needsOverlay = true;
                        repaint();
                        serviceRepaints();
                    }
                }
                if (((getGameAction(keyCode) == Canvas.DOWN ? 1 : 0) & (keyCode != Canvas.KEY_NUM8 ? 1 : 0)) != 0) {
                    // pick the colour under the cursor
                    if (foregroundIndex != pixels[cursorX + offsetX][cursorY + offsetY]) {
                        foregroundIndex = pixels[cursorX + offsetX][cursorY + offsetY];
                    } else {
                        // A second press on a cell already in the foreground colour moves that
                        // colour to the background: with foreground 5 on a cell of 5, the old
                        // background becomes the foreground and 5 the background.
                        foregroundIndex = backgroundIndex;
                        backgroundIndex = pixels[cursorX + offsetX][cursorY + offsetY];
                    }
                    needsOverlay = true;
                    repaint();
                    serviceRepaints();
                }
                if (((getGameAction(keyCode) == Canvas.UP ? 1 : 0) & (keyCode != Canvas.KEY_NUM2 ? 1 : 0)) != 0) {
                    // Undo swaps with the saved state, so pressing UP again redoes the change.
                    undo();
                    needsBufferRefresh = true;
                    needsRepaint = true;
                    repaint();
                    serviceRepaints();
                }
                if (keyCode == Canvas.KEY_NUM0) {
                    MenuCanvas.menuLevel = 1;
                    needsRepaint = true;
                    showScreen(new MenuCanvas());
                }
                // End toggles preview; in preview mode, End or # leaves it.
                if (keyCode == keyEnd) {
                    previewMode = !previewMode;
                    showCompare = false;
                    needsRepaint = true;
                    repaint();
                    serviceRepaints();
                }
                // The right soft key drops a half-placed shape and opens the quick menu with
                // toolIndex 0.
                if (keyCode == softKeyRight) {
                    if (pendingClicks != 0) {
                        pendingClicks = 0;
                    }
                    keepSelection = true;
                    QuickMenu.toolIndex = 0;
                    showScreen(new QuickMenu());
                }
                if (((keyCode == Canvas.KEY_STAR ? 1 : 0) & (editMode == 0 ? 1 : 0)) != 0) {
                    keepSelection = true;
                    QuickMenu.toolIndex = 1;
                    showScreen(new QuickMenu());
                }
                if (keyCode == Canvas.KEY_POUND) {
                    keepSelection = true;
                    QuickMenu.toolIndex = 2;
                    showScreen(new QuickMenu());
                }
            }
        } else {
            // In preview mode, 5 switches between the picture and the comparator image.
            if (((!busy ? 1 : 0) & (keyCode == Canvas.KEY_NUM5 ? 1 : 0)) != 0) {
                showCompare = !showCompare;
                repaint();
                serviceRepaints();
            }
            if (((!busy ? 1 : 0) & ((keyCode == keyEnd ? 1 : 0) | (keyCode == Canvas.KEY_POUND ? 1 : 0))) != 0) {
                previewMode = !previewMode;
                previewClosed = false;
                needsRepaint = true;
                repaint();
                serviceRepaints();
            }
        }
    }
}
