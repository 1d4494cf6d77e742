/*
 * Reads and writes the editor's indexed picture as 1-, 8- and 24-bit BMP, WBMP, a fixed 16 by 64
 * one-bit BMP, GIF and a 16 by 16 ICO, and turns any image the platform can decode into palette
 * indices. All work is driven from paint: it calls syncState to copy the editor's arrays and sizes
 * into this class's statics, runs the method chosen by pendingAction, writes size, saveState and
 * paths back to EditorCanvas, and switches to the menu screen. Pixels live in pixelIndices,
 * indexed [x][y], as indices into palette, which holds red, green and blue bytes per entry; both
 * arrays are the editor's own, and loaders end with resetState. Long loops set busy, progressRow
 * and progressMax and call refreshCanvas, whose synchronous repaint draws the progress screen. GIF
 * data goes through a hashed LZW encoder on save and a stack-based LZW decoder on load.
 */
package tallavex;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * A Canvas that draws only a title, an icon, status text and a progress bar while busy; the file
 * work itself runs inside paint. The command listener is registered, but commandAction handles no
 * command.
 */
public class ImageCodecCanvas extends Canvas implements CommandListener {

    /**
     * Set from each GIF image descriptor's packed byte: bit 0x80 means a local colour table
     * follows, and bit 0x40 means the rows are stored interlaced. decodeLzw reads interlaced after
     * decoding to decide whether to call deinterlace.
     */
    static boolean localColorTable;
    static boolean interlaced;
    /**
     * Copies of the EditorCanvas selection taken by syncState; resetView writes the selection on
     * EditorCanvas directly rather than through these.
     */
    static int viewX;
    static int viewY;

    static int scrollX;
    static int scrollY;

    static int pixelRows;
    static int pixelCols;
    /**
     * Used as the column counter of loadFromBytes, so after a load it holds the last column
     * reached.
     */
    static int cursorIndexX;

    /**
     * Static row counter shared by most loaders; after a load it holds the last row reached or the
     * height.
     */
    static int rowIndex;

    static int colorDepth;

    /**
     * Largest picture size the editor accepts, copied from EditorCanvas.canvasWidth and
     * canvasHeight. Each loader checks the file's size against these before writing any pixel.
     */
    static int maxWidth;
    static int maxHeight;
    /**
     * Size of the current picture. Loaders overwrite it from the file header, and paint copies it
     * back to EditorCanvas.mapWidth and mapHeight.
     */
    static int imageWidth;
    static int imageHeight;
    static int selectedTool;
    static int brushSize;
    static int toolMode;
    static int penWidth;
    static int clipboardHeight;
    static int clipboardWidth;
    /**
     * Scratch value with several meanings: bytes per stored row in the 1-bit BMP loader, the whole
     * pixel data size in saveBmp and save24BitBmp, and 256 in loadMonoBitmap, where it scales the
     * flag index.
     */
    static int rowStride;

    /**
     * Total file length, written into header bytes 2 and 3 as low byte and next byte by saveBmp
     * and save24BitBmp.
     */
    static int fileSize;
    /**
     * Picks the BMP flavour: saveBmp writes 1-bit data when it is above 0 and 8-bit data when it
     * is 0. Colour loaders set 0; the 1-bit loaders raise 0 to 1 and keep any other value. It is
     * read from and written back to EditorCanvas.editMode.
     */
    static int saveState;

    static Image previewImage;
    static Image bufferImage;
    /**
     * Image handed to every MessageBox and to the busy title bar; taken from
     * EditorCanvas.titleImage.
     */
    static Image screenImage;

    /**
     * filePath is the file each action reads or writes. savedPath becomes the remembered path
     * after BMP loads, byte-array image loads and BMP or GIF saves, and paint copies it to
     * EditorCanvas.imagePath.
     */
    static String filePath;
    static String savedPath;

    /**
     * One-byte sink for the unused fourth byte of each 8-bit BMP palette entry.
     */
    static byte [] singleByte = new byte [1];;
    /**
     * Sink for the 0..3 padding bytes that end each 8-bit BMP row.
     */
    static byte [] padBytes = new byte [4];;

    /**
     * 350-byte scratch array: it holds the 54- or 62-byte BMP header, then is cleared and reused
     * as the row buffer in 1-bit BMP and WBMP saves. saveMonoBmp puts the 62 header bytes and all
     * 256 pixel bytes in it.
     */
    byte [] headerBuffer = new byte [350];

    /**
     * Stays true until paint takes the pending action. paint clears it before starting, so the
     * nested repaints from refreshCanvas draw only progress and do not start the action again.
     */
    static boolean needsRefresh = true;
    /**
     * Number of the action paint runs on its next call; the mapping is in paint.
     */
    static int pendingAction;

    /**
     * Holds one GIF data sub-block; a sub-block's length byte ranges 0..255, so 256 bytes suffice.
     */
    static byte [] readBuffer = new byte [256];
    /**
     * Length byte of the last sub-block read; 0 marks the block terminator, which ends
     * skipSubBlocks.
     */
    static int lastRead;
    /**
     * Palette index used for the ICO mask and GIF transparency; a value above 255 saves a GIF
     * without a transparent colour.
     */
    static int transparentColor;

    /**
     * Set in paint when a batch run is under way; progressText then shows selectedIndex/frameCount
     * after the busy title.
     */
    static boolean batchMode = false;
    static String progressText = "";


    static byte fillType;
    static byte transparentIndex;
    /**
     * The editor's pixel array, indexed [x][y]; each byte is a palette index, read as 0..255
     * through toUnsigned.
     */
    static byte [][] pixelIndices;
    static byte [][] tempPixels;
    /**
     * Clipboard pixels, indexed [x][y], drawn by rebuildImage.
     */
    static byte [][] pixelColors;
    /**
     * Three bytes per index in red, green, blue order for 256 entries; the BMP and ICO writers
     * reorder them to blue, green, red.
     */
    static byte [] palette;
    /**
     * True while a long loop runs; paint draws the progress screen only while it is set.
     */
    static boolean busy = false;
    static String statusTitle = "";
    static String statusMode = "";
    /**
     * Progress pair shown by drawProgressPercent. Units differ per method: rows for BMP and WBMP,
     * pixels for GIF.
     */
    static int progressRow;
    static int progressMax;

    /**
     * -1 marks an empty hash slot in the LZW encoder and the end of pixels from readPixelCode.
     */
    static final int NONE = -1;
    /**
     * Picture size handed to the GIF encoder; remainingPixels counts down from their product.
     */
    static int frameWidth;
    static int frameHeight;
    static byte [][] encodedPixels;
    /**
     * Minimum LZW code size written before the image data; saveGif sets 8 for its 256-colour
     * palette.
     */
    static int initialCodeSize;
    static int remainingPixels;
    static int pixelsRead;
    static final int VIEW_ROWS = 12;

    /**
     * Two hash table layouts: 10000 slots in 100 rows of 100, or 90000 slots in 300 rows of 300.
     * BUCKETS_LARGE and TABLE_SIZE_SMALL hold the large layout's values.
     */
    static final int SMALL_TABLE_BUCKETS = 100;
    static final int SMALL_TABLE_SIZE = 10000;
    static final int LARGE_TABLE_BUCKETS = 300;
    static final int LARGE_TABLE_SIZE = 90000;
    static final int BUCKETS_LARGE = LARGE_TABLE_BUCKETS;
    static final int TABLE_SIZE_SMALL = LARGE_TABLE_SIZE;

    /**
     * Current hash table layout used by the get and set accessors: tableSize slots spread over
     * bucketCount rows of tableSize / bucketCount ints.
     */
    static int bucketCount = SMALL_TABLE_BUCKETS;
    static int tableSize = SMALL_TABLE_SIZE;
    /**
     * Width in bits of the next LZW code written; nextCodeLimit is the largest code that fits
     * before the width grows.
     */
    static int bitWidth;
    /**
     * GIF codes are at most 12 bits wide, hence at most 4096 codes.
     */
    static int maxBits = 12;
    static int nextCodeLimit;

    static int maxCodes = 4096;
    /**
     * hashCodes holds each slot's combined pixel-and-prefix key, or NONE when empty; hashPrefixes
     * holds the code assigned to that key. encodeImage allocates both and drops them afterwards.
     */
    static int [][] hashCodes;
    static int [][] hashPrefixes;
    static int tableCapacity = tableSize;
    static int nextCode = 0;
    /**
     * Set when a clear code is written, so writeBits resets the code width right after writing it.
     */
    static boolean clearPending = false;

    /**
     * initCodeSize is the first code width, 9 for 8-bit pixels; clearCode and endCode are the two
     * reserved codes just above the pixel values.
     */
    static int initCodeSize;
    static int clearCode;
    static int endCode;
    /**
     * Bits waiting to be written, lowest first; bitCount says how many of them are valid.
     */
    static int bitBuffer = 0;
    static int bitCount = 0;
    /**
     * Entry n has its low n bits set, e.g. entry 3 is 0x0007; writeBits uses it to drop any bits
     * above bitCount.
     */
    static int [] bitMasks = {
            0x0000, 0x0001, 0x0003, 0x0007,0x000F, 0x001F, 0x003F, 0x007F,
            0x00FF, 0x01FF, 0x03FF, 0x07FF,0x0FFF, 0x1FFF, 0x3FFF, 0x7FFF,
            0xFFFF };

    /**
     * Bytes gathered for the current GIF data sub-block; flushOutput writes them after a length
     * byte.
     */
    static int bufferCount;
    static byte [] outBuffer = new byte [0x100];

    /**
     * Turns on full-screen mode only when Platform.getPlatformType() returns 2. Failures from that
     * call and from registering the listener are caught, so construction goes on.
     */
    public ImageCodecCanvas() {
        try {
            if(Platform.getPlatformType() == 2)
                setFullScreenMode(true);
        } catch(Exception e) {}
        try {
            initCommands();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void initCommands() throws Exception {
        setCommandListener(this);
    }

    /**
     * No command is handled here; the listener is set but does nothing.
     */
    public void commandAction(Command c, Displayable d){
    }

    /**
     * Copies the editor's state into this class's statics before each action. The arrays (palette,
     * pixels, tempPixels, clipboard pixels) are assigned by reference, so loaders write straight
     * into the editor's arrays. Scalars are copies and reach the editor again only through the
     * writes at the end of paint or direct writes to EditorCanvas fields.
     */
    static void syncState() {
        viewX = EditorCanvas.selectionX;
        viewY = EditorCanvas.selectionY;
        scrollX = EditorCanvas.selectionWidth;
        scrollY = EditorCanvas.selectionHeight;
        fillType = EditorCanvas.foregroundIndex;
        transparentIndex = EditorCanvas.backgroundIndex;
        colorDepth = EditorCanvas.effectStrength;
        palette = EditorCanvas.palette;
        pixelIndices = EditorCanvas.pixels;
        tempPixels = EditorCanvas.tempPixels;
        pixelColors = EditorCanvas.clipboardPixels;
        maxWidth= EditorCanvas.canvasWidth;
        maxHeight = EditorCanvas.canvasHeight;
        imageWidth = EditorCanvas.mapWidth;
        imageHeight = EditorCanvas.mapHeight;
        selectedTool = EditorCanvas.anchorX;
        brushSize = EditorCanvas.offsetX;
        toolMode = EditorCanvas.anchorY;
        penWidth = EditorCanvas.offsetY;
        previewImage = EditorCanvas.drawBuffer;
        bufferImage = EditorCanvas.snapshotImage;
        clipboardHeight = EditorCanvas.clipboardHeight;
        clipboardWidth = EditorCanvas.clipboardWidth;
        screenImage = EditorCanvas.titleImage;
        saveState = EditorCanvas.editMode;
        filePath = EditorCanvas.resolvedPath;
        savedPath = EditorCanvas.imagePath;
    }

    /**
     * Sets the editor selection to the whole picture: origin 0,0, size imageWidth by imageHeight.
     */
    static void resetView() {
        EditorCanvas.selectionX = 0;
        EditorCanvas.selectionY = 0;
        EditorCanvas.selectionWidth = imageWidth;
        EditorCanvas.selectionHeight = imageHeight;
    }

    /**
     * Maps a signed byte value to 0..255 by adding 256 to negatives: -1 gives 255 and -128 gives
     * 128. Non-negative values pass unchanged, so ints above 255 are not reduced.
     */
    static int toUnsigned(int value) {
        if(value < 0) {
            value += 256;
        }
        return value;
    }

    /**
     * Shows the whole picture when it fits the view cells, otherwise a full view: with
     * viewWidthCells 12, width 8 gives visibleWidth 8 and width 40 gives 12. The loaders repeat
     * the same test inline.
     */
    static void fitViewToImage() {
        if(imageWidth < EditorCanvas.viewWidthCells + 1) {
            EditorCanvas.visibleWidth = imageWidth;
        } else {
            EditorCanvas.visibleWidth = EditorCanvas.viewWidthCells;
        }
        if(imageHeight < EditorCanvas.viewHeightCells + 1) {
            EditorCanvas.visibleHeight = imageHeight;
        } else {
            EditorCanvas.visibleHeight = EditorCanvas.viewHeightCells;
        }
        resetView();
    }

    /**
     * Puts the editor back into its idle state after a picture is loaded: clears tools, pending
     * flags and cursor, fits the view, copies imageWidth and imageHeight into
     * EditorCanvas.mapWidth and mapHeight, and resets the selection. It also empties
     * EditorCanvas.command, which paint restores for a batch run.
     */
    static void resetState() {
        fillType = 0;
        transparentIndex = -1;
        EditorCanvas.strokeStyle = 0;
        EditorCanvas.gridMode = false;
        EditorCanvas.pendingClicks = 0;
        EditorCanvas.command = "";
        EditorCanvas.pendingOpenBm = 0;
        EditorCanvas.pendingImport16x64 = 0;
        EditorCanvas.pendingImportWbmp = 0;
        EditorCanvas.pendingSave = 0;
        EditorCanvas.pendingExportBmp24 = 0;
        EditorCanvas.pendingExport16x64 = 0;
        EditorCanvas.pendingExportWbmp = 0;
        EditorCanvas.keepSelection = false;
        EditorCanvas.pendingSizeChange = false;
        EditorCanvas.previewMode = false;
        EditorCanvas.cursorX = 0;
        EditorCanvas.cursorY = 0;
        EditorCanvas.anchorX = 0;
        EditorCanvas.anchorY = 0;
        EditorCanvas.offsetX = 0;
        EditorCanvas.offsetY = 0;
        EditorCanvas.toolMode = 0;
        EditorCanvas.effectSelection = 0;
        EditorCanvas.selectSelection = 0;
        EditorCanvas.busy = false;
        EditorCanvas.previewMode = false;
        if(imageWidth < EditorCanvas.viewWidthCells + 1) {
            EditorCanvas.visibleWidth = imageWidth;
        } else {
            EditorCanvas.visibleWidth = EditorCanvas.viewWidthCells;
        }
        if(imageHeight < EditorCanvas.viewHeightCells + 1) {
            EditorCanvas.visibleHeight = imageHeight;
        } else {
            EditorCanvas.visibleHeight = EditorCanvas.viewHeightCells;
        }
        EditorCanvas.mapWidth = imageWidth;
        EditorCanvas.mapHeight = imageHeight;
        resetView();
        // The clipboard image is redrawn from its index pixels, so it shows colours from the
        // palette that was just loaded.
        if(EditorCanvas.hasClipboard)
            rebuildImage();
        // resetState already records an undo state, so callers that call saveUndo afterwards
        // store it twice.
        EditorCanvas.saveUndo();
    }

    /**
     * Packs a palette entry into 0xRRGGBB: byte 0 is red times 65536, byte 1 green times 256, byte
     * 2 blue. toUnsigned on the index lets a byte index of -1 read entry 255 at offsets 765..767.
     * A result of 0 is pure black, which the 1-bit and WBMP writers store as a 0 bit.
     */
    static int paletteColor(int index) {
        return toUnsigned(palette[toUnsigned(index) * 3 + 2])
                + toUnsigned(palette[toUnsigned(index) * 3 + 1]) * 256
                + toUnsigned(palette[toUnsigned(index) * 3]) * 65536;
    }

    /**
     * Draws each clipboard pixel as a 1x1 rectangle in its palette colour into a new mutable image
     * of the clipboard size. It first draws EditorCanvas.clockIcons[0] through PlatformImages near
     * the bottom-right corner, and clears busy at the end.
     */
    static void rebuildImage() {
        bufferImage = Image.createImage(clipboardWidth, clipboardHeight);
        Graphics g = bufferImage.getGraphics();
        PlatformImages.renderImage(EditorCanvas.clockIcons[0], EditorCanvas.screenWidth - 23, EditorCanvas.screenHeight - 29);
        for(int y = 0; y < clipboardHeight; y++) {
            for(int x = 0; x < clipboardWidth; x++) {
                g.setColor(paletteColor(pixelColors[x][y]));
                g.fillRect(x, y, 1, 1);
            }
        }
        busy = false;
    }

    /**
     * Repaints synchronously, but only when EditorCanvas.shouldRefresh accepts the current
     * progressRow and progressMax. serviceRepaints makes the nested paint run before the calling
     * loop continues; that paint finds needsRefresh false and busy true and so draws only the
     * progress screen.
     */
    public void refreshCanvas() {
        if(EditorCanvas.shouldRefresh(progressRow, progressMax)) {
            repaint();
            serviceRepaints();
        }
    }

    /**
     * Integer power by repeated multiplication: power(2, 3) starts at 2 and multiplies twice to
     * reach 8, and exponent 0 gives 1. The codecs call it with base 2 and exponents 0..7 to get
     * one bit's mask, highest bit first.
     */
    static int power(int base, int exponent) {
        int result = base;
        if(exponent == 0) {
            result = 1;
        } else {
            for(int step = 0; step < exponent - 1; step++) {
                result *= base;
            }
        }
        return result;
    }

    /**
     * Loads an uncompressed BMP of 1, 8 or 24 bits per pixel. The first pass reads 62 bytes and
     * decodes only 1-bit files. For a valid 8- or 24-bit file the checks raise no message and the
     * file is closed; one of the two blocks below then reopens and decodes it. Sizes come from the
     * single bytes at offsets 18 and 22 and depth from offset 28, so only sizes 1..255 are read.
     */
    public void loadFile() {

        FileFacade fd = new FileFacade();
        // buf is tested again after the first try, so its bytes decide which of the later blocks
        // run. When the file is missing they stay 0 and h stays NONE, so neither later block runs.
        byte buf[] = new byte[62];
        for(int index = 0; index < 62; index++) {
            buf[index] = 0;
        }
        String ErrorMessage = new String("");
        int h = NONE;
        boolean exists = false;
        try {
            if(FileFacade.checkExists(filePath) >= 0)
                exists = true;
        } catch(Exception e) {}
        if(!exists) {
            MessageBox.configure(screenImage, MessageBox.stateError,
                    UiStrings.getString(362),UiStrings.getString(363),UiStrings.getString(364),UiStrings.getString(365),UiStrings.getString(366), UiStrings.getString(367));
        } else try {
            h = FileFacade.openFile(filePath);
            FileFacade.seekTo(h, 0);
            FileFacade.read(h, buf, 0, 62);
            // Offsets 0 and 1 must hold the signature 'B', 'M'.
            if (buf[0] != 'B' | buf[1] != 'M') {
                MessageBox.configure(screenImage, MessageBox.stateError,
                        UiStrings.getString(388),UiStrings.getString(389),UiStrings.getString(390),UiStrings.getString(391),UiStrings.getString(392),UiStrings.getString(393));
            } else if(!(buf[28] == 1 & toUnsigned(buf[18]) <= maxWidth & toUnsigned(buf[22]) <= maxHeight
                    & buf[18] != 0 & buf[22] != 0)) {
                if ((toUnsigned(buf[18]) > maxWidth) | (toUnsigned(buf[22]) > maxHeight)) {
                    MessageBox.configure(screenImage, MessageBox.stateError,
                            UiStrings.getString(370),UiStrings.getString(371),UiStrings.getString(372),UiStrings.getString(373),UiStrings.getString(374) +	Integer.toString(maxWidth) + "\u0445" + Integer.toString(maxHeight), UiStrings.getString(375));
                }
                if (buf[18] == 0 | buf[22] == 0) {
                    MessageBox.configure(screenImage, MessageBox.stateError,
                            UiStrings.getString(376),UiStrings.getString(377),UiStrings.getString(378),UiStrings.getString(379),UiStrings.getString(380),UiStrings.getString(381));
                }
                // Only depths 1, 8 and 24 are accepted; any other value gets the depth message.
                if ((buf[28] != 1) & (buf[28] != 8) & (buf[28] != 24)) {
                    MessageBox.configure(screenImage, MessageBox.stateError,
                            UiStrings.getString(382),UiStrings.getString(383),UiStrings.getString(384),UiStrings.getString(385),UiStrings.getString(386),UiStrings.getString(387));
                }
            } else {
                imageWidth = toUnsigned(buf[18]);
                imageHeight = toUnsigned(buf[22]);
            // Row length is the bytes needed for the bits, rounded up to a multiple of 4: width 20
            // needs 3 bytes, giving 4; width 33 needs 5, giving 8.
            rowStride = 1 + (imageWidth - 1)/8;
            if(rowStride % 4 != 0) {
                rowStride += 4 - rowStride % 4;
            }
            // 32 bytes hold one row of the widest accepted picture: width 255 needs 32 bytes after
            // rounding.
            byte [] rowBuffer = new byte [32];
            EditorCanvas.fillWithBackground();
            PaintCanvas.buildPalette();
            // Pixel data starts at offset 62: a 14-byte file header, a 40-byte info header and two
            // 4-byte colour entries.
            FileFacade.seekTo(h, 62);
            busy = true;
            statusTitle = UiStrings.getString(368);
            statusMode = UiStrings.getString(369);
            progressRow = 0;
            progressMax = imageHeight - 1;
            refreshCanvas();
            // index1 is stored for 0 bits and index2 for 1 bits. Offsets 54..57 are the first
            // colour entry as blue, green, red, reserved; 255, 255, 255, 0 there makes a 0 bit
            // index 255.
            int index1 = 0;
            int index2 = 0;
            // Палитра "белый, затем чёрный" инвертирует значения битов
            if (((buf[54] == -1) & (buf[55] == -1)) & ((buf[56] == -1)
                    & (buf[57] == 0))) {
                index1 = 255;
                index2 = 0;
            } else {
                index1 = 0;
                index2 = 255;
            }
            // BMP rows run bottom-up, so file row 0 lands in picture row imageHeight - 1.
            for (rowIndex = 0; rowIndex < imageHeight; rowIndex++) {
                FileFacade.read(h, rowBuffer, 0, rowStride);
                for (int i = 0; i < imageWidth; i++) {
                    // Bits are taken highest first within each byte: pixel 10 reads byte 1 with
                    // mask power(2, 5) = 32.
                    if ((rowBuffer[i / 8] & power(2, 7 - (i % 8))) == 0) {
                        pixelIndices[i][imageHeight - rowIndex - 1] = (byte)index1;
                    } else {
                        pixelIndices[i][imageHeight - rowIndex - 1] = (byte)index2;
                    }
                }
                progressRow = rowIndex;
                refreshCanvas();
            }
            busy = false;
            if(imageWidth < EditorCanvas.viewWidthCells + 1) {
                EditorCanvas.visibleWidth = imageWidth;
            } else {
                EditorCanvas.visibleWidth = EditorCanvas.viewWidthCells;
            }
            if(imageHeight < EditorCanvas.viewHeightCells + 1) {
                EditorCanvas.visibleHeight = imageHeight;
            } else {
                EditorCanvas.visibleHeight = EditorCanvas.viewHeightCells;
            }
            // A 1-bit load marks the picture for 1-bit saving unless saveState is already above 0.
            if (saveState == 0)
                saveState = 1;
            savedPath = filePath;
            EditorCanvas.needsBufferRefresh = true;
            resetState();
            EditorCanvas.saveUndo();
        }
            // The handle is closed after either outcome of the checks, before the 8- and 24-bit
            // blocks reopen the file.
            FileFacade.closeFile(h);
            busy = false;

        } catch(Exception e) {
            System.out.print(e.getMessage());
            MessageBox.configure(screenImage, MessageBox.stateError,
                    UiStrings.getString(394),UiStrings.getString(395),UiStrings.getString(396),UiStrings.getString(397),UiStrings.getString(398),UiStrings.getString(399));
        }

        // Runs only for an 8-bit file of accepted size whose first open succeeded; it reopens the
        // file and reads the 54-byte header afresh into headerBuffer.
        if ((h >= 0) & (buf[28] == 8) & (toUnsigned(buf[18]) <= maxWidth)   & (toUnsigned(buf[22]) <= maxHeight)   & (buf[18] != 0)  & (buf[22] != 0)) {

            singleByte[0] = 0;
            for(int index = 0; index < 4; index++) {
                padBytes[index] = 0;
            }
            int fh = 0;
            try {
                fh = FileFacade.openFile(filePath);
                FileFacade.read(fh, headerBuffer, 0, 54);
                imageHeight = toUnsigned(headerBuffer[22]);
                imageWidth = toUnsigned(headerBuffer[18]);
                if(imageWidth <= maxWidth & imageHeight <= maxHeight & headerBuffer[28] == 8) {
                    EditorCanvas.fillWithBackground();
                    PaintCanvas.buildPalette();
                    // Reads 256 colour entries of four bytes, stored in the file as blue, green,
                    // red, reserved, into palette as red, green, blue; each reserved byte goes to
                    // singleByte. All 256 are read whatever the header's colour count, so pixel
                    // rows are taken to start at 54 + 1024 = 1078.
                    for(int entry = 0; entry < 256; entry++) {
                        FileFacade.read(fh, palette, 2 + entry * 3, 1);
                        FileFacade.read(fh, palette, 1 + entry * 3, 1);
                        FileFacade.read(fh, palette, entry * 3, 1);
                        FileFacade.read(fh, singleByte, 0, 1);
                    }
                    // Each row is imageWidth index bytes followed by padding to a multiple of 4:
                    // width 30 reads 2 padding bytes.
                    byte [] rowBuffer = new byte [imageWidth];
                    busy = true;
                    statusTitle = UiStrings.getString(400);
                    statusMode = UiStrings.getString(369);
                    progressRow = 0;
                    progressMax = imageHeight - 1;
                    refreshCanvas();
                    for(rowIndex = 0; rowIndex < imageHeight; rowIndex++) {
                        FileFacade.read(fh, rowBuffer, 0, imageWidth);
                        if(imageWidth % 4 != 0) {
                            FileFacade.read(fh, padBytes, 0, 4 - imageWidth % 4);
                        }
                        for(int column = 0; column < imageWidth; column++) {
                            // Index bytes are copied unchanged into the vertically flipped row.
                            pixelIndices[column][imageHeight - rowIndex - 1] = rowBuffer[column];
                        }
                        progressRow = rowIndex;
                        refreshCanvas();
                    }
                    if(imageWidth < EditorCanvas.viewWidthCells + 1) {
                        EditorCanvas.visibleWidth = imageWidth;
                    } else {
                        EditorCanvas.visibleWidth = EditorCanvas.viewWidthCells;
                    }
                    if(imageHeight < EditorCanvas.viewHeightCells + 1) {
                        EditorCanvas.visibleHeight = imageHeight;
                    } else {
                        EditorCanvas.visibleHeight = EditorCanvas.viewHeightCells;
                    }
                }
                FileFacade.closeFile(fh);
                busy = false;
                savedPath = filePath;
                EditorCanvas.needsBufferRefresh = true;
                resetState();
                EditorCanvas.saveUndo();
                // An 8-bit load sets saveState 0, so saveBmp later writes an 8-bit file.
                saveState = 0;
            } catch (Exception e) {
                MessageBox.configure(screenImage, MessageBox.stateError,
                        UiStrings.getString(394),UiStrings.getString(395),UiStrings.getString(396),UiStrings.getString(397),UiStrings.getString(398),UiStrings.getString(399));
            }
        }

        // Same entry test as above, for 24-bit files.
        if ((h >= 0) & (buf[28] == 24) & (toUnsigned(buf[18]) <= maxWidth)   & (toUnsigned(buf[22]) <= maxHeight)   & (buf[18] != 0)  & (buf[22] != 0)) {

            singleByte[0] = 0;
            for(int index = 0; index < 4; index++) {
                padBytes[index] = 0;
            }
            int fh = 0;
            try {
                fh = FileFacade.openFile(filePath);
                FileFacade.read(fh, headerBuffer, 0, 54);
                imageHeight = toUnsigned(headerBuffer[22]);
                imageWidth = toUnsigned(headerBuffer[18]);
                if(imageWidth <= maxWidth & imageHeight <= maxHeight & headerBuffer[28] == 24) {
                    // Row length is three bytes per pixel rounded up to a multiple of 4: width 5
                    // gives 15, which becomes (1 + 15 / 4) * 4 = 16.
                    int stride = imageWidth * 3;
                    if (stride % 4 != 0)
                        stride = (1 + imageWidth * 3 / 4) * 4;

                    byte [] rowBuffer = new byte [stride];
            busy = true;
            // Without a fixed palette the colours are coarsened until at most 256 distinct ones
            // remain. With it, each pixel is mapped through EditorCanvas.quantizeRgbBytes after
            // initStandardPalette.
            if (!EditorCanvas.useFixedPalette) {
                statusTitle = UiStrings.getString(401);
                statusMode = UiStrings.getString(402);
                progressRow = 0;
                progressMax = imageHeight - 1;
                refreshCanvas();
                EditorCanvas.fillWithBackground();
                int idx = 0;

                // Огрубляем цвета с растущим шагом, пока палитра не уложится в 256 цветов
                for (int j = 1; j < 256; j++) {
                    // Pass j floors each channel to a multiple of j, e.g. with j = 3 a red of 200
                    // becomes 198, and builds the palette in order of first appearance. If a 257th
                    // colour appears, flag stops the pass, the file rewinds and j grows by one. At
                    // j = 255 a channel is either 0 or 255, so at most 8 colours remain and the
                    // pass completes.
                    idx = 0;
                    int found = 0;
                    boolean flag = false;
                    for (rowIndex = 0; rowIndex < imageHeight; rowIndex++) {
                        FileFacade.read(fh, rowBuffer, 0, stride);
                        for (int x = 0; x < imageWidth; ++x) {
                            int r = toUnsigned(rowBuffer[2 + x * 3]) / j * j;
                            int g = toUnsigned(rowBuffer[1 + x * 3]) / j * j;
                            int b = toUnsigned(rowBuffer[x * 3]) / j * j;

                            boolean matched = false;
                            // Linear search over the idx colours found so far, comparing red at
                            // offset 0, green at 1 and blue at 2 of each entry.
                            for (int idx_ins = 0; idx_ins < idx; idx_ins++)
                                if ((byte) b == palette[2 + idx_ins * 3]
                                        & (byte) g == palette[1 + idx_ins * 3]
                                        & (byte) r == palette[idx_ins * 3]) {
                                    matched = true;
                                    found = idx_ins;
                                    break;
                                }

                            if (matched == false) {
                                if (idx < 256) {
                                    palette[2 + idx * 3] = (byte) b;
                                    palette[1 + idx * 3] = (byte) g;
                                    palette[idx * 3] = (byte) r;
                                    found = idx;
                                    idx++;
                                } else {
                                    flag = true;
                                }
                            }
                            if (flag == true)
                                break;
                            pixelIndices[x][imageHeight - rowIndex - 1] = (byte) found;
                        }
                        if (flag == true)
                            break;
                        // Shows the pass number as j - 2 out of 254.
                        statusMode = UiStrings.getString(403) + Integer.toString(j - 2) + "/254";
                        progressRow = rowIndex;
                        refreshCanvas();

                    }
                    // Rewinds to the pixel data, read right after the 54-byte header with no
                    // colour table in between.
                    FileFacade.seekTo(fh, 54);
                    if (flag == false)
                        break;
                }
                // Entries past the last colour used are cleared to 0, black.
                for (int x = idx; x < 256; x++) {
                    palette[2 + x * 3] = 0;
                    palette[1 + x * 3] = 0;
                    palette[x * 3] = 0;
                }
            } else {
                statusTitle = UiStrings.getString(401);
                statusMode = UiStrings.getString(369);
                progressRow = 0;
                progressMax = imageHeight - 1;
                refreshCanvas();
                EditorCanvas.fillWithBackground();

                int x = 0;
                EditorCanvas.initStandardPalette();
                for (rowIndex = 0; rowIndex < imageHeight; rowIndex++) {
                    FileFacade.read(fh, rowBuffer, 0, stride);
                    // Bytes are passed as red, green, blue, taken from offsets 2, 1 and 0 of each
                    // 3-byte pixel.
                    for (x = 0; x < imageWidth; x++)
                        pixelIndices[x][imageHeight - rowIndex - 1] =
                                EditorCanvas.quantizeRgbBytes(rowBuffer[2 + x * 3],
                                        rowBuffer[1 + x * 3], rowBuffer[x * 3]);

                    progressRow = rowIndex;
                    refreshCanvas();
                }
            }
            if(imageWidth < EditorCanvas.viewWidthCells + 1) {
                EditorCanvas.visibleWidth = imageWidth;
            } else {
                EditorCanvas.visibleWidth = EditorCanvas.viewWidthCells;
            }
            if(imageHeight < EditorCanvas.viewHeightCells + 1) {
                EditorCanvas.visibleHeight = imageHeight;
            } else {
                EditorCanvas.visibleHeight = EditorCanvas.viewHeightCells;
            }
                 }
                FileFacade.closeFile(fh);
                busy = false;
                savedPath = filePath;
                EditorCanvas.needsBufferRefresh = true;
                resetState();
                EditorCanvas.saveUndo();
                // Like the 8-bit load, this sets saveState 0, so saveBmp later writes an 8-bit
                // file.
                saveState = 0;
            } catch (Exception e) {
                MessageBox.configure(screenImage, MessageBox.stateError,
                        UiStrings.getString(394),UiStrings.getString(395),UiStrings.getString(396),UiStrings.getString(397),UiStrings.getString(398),UiStrings.getString(399));
            }
        }
        busy = false;
    }

    /**
     * Loads a WBMP whose 4-byte header is type 0, fixed header 0, then width and height as single
     * bytes. Rows are top-down and packed 8 pixels per byte, highest bit first, with no padding
     * past the last byte: width 10 reads 2 bytes per row. A 0 bit sets index 0; a 1 bit leaves the
     * value fillWithBackground wrote.
     */
    public void loadWbmp() {

        FileFacade fd = new FileFacade();
        byte buf[] = new byte [62];
        for(int index = 0; index < 62; index++) {
            buf[index] = 0;
        }
        String ErrorMessage = new  String ("");
        boolean exists = false;
        try {
            if(FileFacade.checkExists(filePath) >= 0)
                exists = true;
        } catch(Exception e) {}
        if(!exists) {
            MessageBox.configure(screenImage, MessageBox.stateError,
                    UiStrings.getString(362),UiStrings.getString(363),UiStrings.getString(364),UiStrings.getString(365),UiStrings.getString(366), UiStrings.getString(367));
        } else try {
            int h = FileFacade.openFile(filePath);
            FileFacade.seekTo(h, 0);
            FileFacade.read(h, buf, 0, 4);
            // Accepted only when the first two bytes are 0 and both sizes are nonzero and within
            // the maximum; otherwise each failed part configures its own message.
            if (!((buf[0] == 0) & (buf[1] == 0) & (buf[2] != 0) & (buf[3] != 0) & (toUnsigned(buf[2]) <= maxWidth) & (toUnsigned(buf[3]) <= maxHeight))) {
                if ((toUnsigned(buf[2]) > maxWidth) | (toUnsigned(buf[3]) > maxHeight)) {
                    MessageBox.configure(screenImage, MessageBox.stateError,
                            UiStrings.getString(370),UiStrings.getString(371),UiStrings.getString(372),UiStrings.getString(373),UiStrings.getString(374) + Integer.toString(maxWidth) + "\u0445" + Integer.toString(maxHeight), UiStrings.getString(375));
                }
                if (((buf[0] != 0) | (buf[1] != 0))) {
                    MessageBox.configure(screenImage, MessageBox.stateError,
                            UiStrings.getString(388),UiStrings.getString(389),UiStrings.getString(390),UiStrings.getString(405),UiStrings.getString(392),UiStrings.getString(393));
                }
                if (((buf[2] == 0) | (buf[3] == 0))) {
                    MessageBox.configure(screenImage, MessageBox.stateError,
                            UiStrings.getString(376),UiStrings.getString(377),UiStrings.getString(378),UiStrings.getString(379),UiStrings.getString(380),UiStrings.getString(381));
                }
            } else {
                imageWidth = toUnsigned(buf[2]);
                imageHeight = toUnsigned(buf[3]);
                byte [] rowBuffer = new byte [32];
                EditorCanvas.fillWithBackground();
                PaintCanvas.buildPalette();
                busy = true;
                statusTitle = UiStrings.getString(404);
                statusMode = UiStrings.getString(369);
                progressRow = 0;
                progressMax = imageHeight - 1;
                refreshCanvas();
                FileFacade.seekTo(h, 4);
                for (rowIndex = 0; rowIndex < imageHeight; rowIndex++) {
                    FileFacade.read(h, rowBuffer, 0, 1 + (imageWidth - 1)/8);
                    for (int i = 0; i < imageWidth; i++) {
                        if ((rowBuffer[i / 8] & power(2, 7 - (i % 8))) == 0)
                            pixelIndices[i][rowIndex] = 0;
                    }
                    progressRow = rowIndex;
                    refreshCanvas();
                }
                if(imageWidth < EditorCanvas.viewWidthCells + 1) {
                    EditorCanvas.visibleWidth = imageWidth;
                } else {
                    EditorCanvas.visibleWidth = EditorCanvas.viewWidthCells;
                }
                if(imageHeight < EditorCanvas.viewHeightCells + 1) {
                    EditorCanvas.visibleHeight = imageHeight;
                } else {
                    EditorCanvas.visibleHeight = EditorCanvas.viewHeightCells;
                }
                busy = false;
                if (saveState == 0)
                    saveState = 1;
                // The path goes to EditorCanvas.rawImagePath; savedPath is left as it was.
                EditorCanvas.rawImagePath = filePath;
                EditorCanvas.needsBufferRefresh = true;
                resetState();
                EditorCanvas.saveUndo();
            }
            FileFacade.closeFile(h);
            busy = false;
        } catch(Exception e) {
            MessageBox.configure(screenImage, MessageBox.stateError,
                    UiStrings.getString(394),UiStrings.getString(395),UiStrings.getString(396),UiStrings.getString(397),UiStrings.getString(398),UiStrings.getString(399));
        }
        busy = false;
    }

    /**
     * Loads a 1-bit BMP that must be exactly 16 by 64 and turns it into a 32 by 32 picture. The
     * 256 pixel bytes are unpacked into EditorCanvas.invertFlags in reversed bit order and flipped
     * when the first colour entry is white. Then the two 16 by 32 halves are placed side by side.
     * A true flag sets index 0; a false flag leaves the background value.
     */
    public void loadMonoBitmap() {

        FileFacade fd = new FileFacade();
        String ErrorMessage = "";
        boolean exists = false;
        try {
            if(FileFacade.checkExists(filePath) >= 0)
                exists = true;
        } catch(Exception e) {}
        if(!exists) {
            MessageBox.configure(screenImage, MessageBox.stateError,
                    UiStrings.getString(362),UiStrings.getString(363),UiStrings.getString(364),UiStrings.getString(365),UiStrings.getString(366), UiStrings.getString(367));
        } else try {
            int h = FileFacade.openFile(filePath);
            byte[] buf = new byte[62];
            FileFacade.seekTo(h, 0);
            FileFacade.read(h, buf, 0, 62);
            // Each failed requirement configures its own message, and the handle is closed in this
            // branch.
            if (!((buf[0] == 'B') & (buf[1] == 'M') & (buf[28] == 1)
                    & (buf[18] == 16) & (buf[22] == 64))) {
                if ((buf[0] != 'B') | (buf[1] != 'M')) {
                    MessageBox.configure(screenImage, MessageBox.stateError,
                            UiStrings.getString(388),UiStrings.getString(389),UiStrings.getString(390),UiStrings.getString(391),UiStrings.getString(392),UiStrings.getString(393));
                }
                if ((toUnsigned(buf[18]) != 16) | (toUnsigned(buf[22]) != 64)) {
                    MessageBox.configure(screenImage, MessageBox.stateError,
                            UiStrings.getString(406),UiStrings.getString(407),UiStrings.getString(408),UiStrings.getString(409),UiStrings.getString(410),UiStrings.getString(411));
                }
                if ((buf[18] == 0) | (buf[22] == 0)) {
                    MessageBox.configure(screenImage, MessageBox.stateError,
                            UiStrings.getString(376),UiStrings.getString(377),UiStrings.getString(378),UiStrings.getString(379),UiStrings.getString(380),UiStrings.getString(381));
                }
                if (buf[28] != 1) {
                    MessageBox.configure(screenImage, MessageBox.stateError,
                            UiStrings.getString(412),UiStrings.getString(413),UiStrings.getString(414),UiStrings.getString(415),UiStrings.getString(416),UiStrings.getString(417));
                }
                FileFacade.closeFile(h);
            } else {
                final byte [] bmp = new byte [256];
                FileFacade.seekTo(h, 62);
                // 16 pixels take 2 bytes, padded to 4 per row, and 64 rows give the 256 bytes read
                // from offset 62.
                FileFacade.read(h, bmp, 0, 256);
                rowStride = 256;
                // Flags and picture start clear, so nothing of an earlier import or picture stays.
                for (int x = 0; x < 2048 + 1; x++)
                    EditorCanvas.invertFlags[x] = false;
                EditorCanvas.fillWithBackground();
                PaintCanvas.buildPalette();
                // Bit b of byte x is file bit k = x * 8 + b, and its flag goes to 2047 - k. With
                // 32 bits per stored row, this reverses both the bottom-up row order and the bits
                // within a row: file row 63 - r, column c ends up at flag r * 32 + 31 - c for
                // top-down row r.
                for(int x = 0; x <= 255; x++) {
                    if ((bmp[x] & 128) == 0)
                        EditorCanvas.invertFlags[(rowStride * 8 - 1) - (x * 8 + 0)] = true;
                    if ((bmp[x] & 64) == 0)
                        EditorCanvas.invertFlags[(rowStride * 8 - 1) - (x * 8 + 1)] = true;
                    if ((bmp[x] & 32) == 0)
                        EditorCanvas.invertFlags[(rowStride * 8 - 1) - (x * 8 + 2)] = true;
                    if ((bmp[x] & 16) == 0)
                        EditorCanvas.invertFlags[(rowStride * 8 - 1) - (x * 8 + 3)] = true;
                    if ((bmp[x] & 8) == 0)
                        EditorCanvas.invertFlags[(rowStride * 8 - 1) - (x * 8 + 4)] = true;
                    if ((bmp[x] & 4) == 0)
                        EditorCanvas.invertFlags[(rowStride * 8 - 1) - (x * 8 + 5)] = true;
                    if ((bmp[x] & 2) == 0)
                        EditorCanvas.invertFlags[(rowStride * 8 - 1) - (x * 8 + 6)] = true;
                    if ((bmp[x] & 1) == 0)
                        EditorCanvas.invertFlags[(rowStride * 8 - 1) - (x * 8 + 7)] = true;
                }
                FileFacade.closeFile(h);
                // Offsets 54..61 as 255, 255, 255, 0 then 0, 0, 0, 0 mean white first and black
                // second. In that case all 2049 flags are flipped, so a true flag then marks the 1
                // bits, the pixels using the black second entry.
                if ((buf[54] == -1) & (buf[55] == -1) & (buf[56] == -1)
                        & (buf[57] == 0) & (buf[58] == 0) & (buf[59] == 0)
                        & (buf[60] == 0) & (buf[61] == 0))
                    for (int x = 0; x < 16 * 128 + 1; x++)
                        EditorCanvas.invertFlags[x] = (!EditorCanvas.invertFlags[x]);
                // Картинка 16x64 хранит два столбца 16x32, которые складываются в квадрат 32x32
                for (int x = 16; x < 32; x++) {
                    // Column c of stored rows 0..31 fills picture column c, and stored rows 32..63
                    // fill column c + 16, both at picture row rowIndex.
                    for (rowIndex = 0; rowIndex < 32; rowIndex++) {
                        if (EditorCanvas.invertFlags[rowIndex * 32 + 31 - (x - 16)])
                            pixelIndices[x - 16][rowIndex] = 0;
                        if (EditorCanvas.invertFlags[(rowIndex + 32) * 32 + 31
                                - (x - 16)])
                            pixelIndices[x][rowIndex] = 0;
                    }
                }
                if (saveState == 0)
                    saveState = 1;
                EditorCanvas.iconImagePath = filePath;
                // The picture becomes 32 by 32 whatever its earlier size; the path goes to
                // EditorCanvas.iconImagePath.
                imageHeight = 32;
                imageWidth = 32;
                EditorCanvas.needsBufferRefresh = true;
                resetState();
                EditorCanvas.saveUndo();
            }
        } catch (Exception e) {
            MessageBox.configure(screenImage, MessageBox.stateError, UiStrings.getString(394),UiStrings.getString(395),UiStrings.getString(396),UiStrings.getString(397),UiStrings.getString(398),UiStrings.getString(399));
        }
    }

    /**
     * Writes a BMP of 1 bit per pixel when saveState is above 0 and of 8 bits when it is 0. Both
     * branches fill a 40-byte info header, write rows bottom-up and first delete any existing file
     * at filePath. Width and height are written into one byte each.
     */
    public void saveBmp() {

        FileFacade fd = new FileFacade();
        boolean exists = false;

        for(int index = 0; index < 350; index++) {
            headerBuffer[index] = 0;
        }
        if(saveState > 0) {
            rowStride = 1 + (imageWidth - 1)/8;
            if(rowStride % 4 != 0) {
                rowStride += 4 - rowStride % 4;
            }
            // rowStride now becomes the whole pixel data size: width 20 and height 10 give 4 * 10
            // = 40 bytes. The file size adds the 54 header bytes and two 4-byte colour entries.
            rowStride *= imageHeight;
            fileSize = rowStride + 54 + 8;
            headerBuffer[0] = 'B';
            headerBuffer[1] = 'M';
            // Only the two low bytes of each size field are filled; the other header bytes stay 0
            // from the clearing above.
            headerBuffer[2] = (byte)(fileSize % 256);
            headerBuffer[3] = (byte)(fileSize / 256);
            headerBuffer[10] = 62;
            headerBuffer[14] = 40;
            headerBuffer[18] = (byte)imageWidth;
            headerBuffer[22] = (byte)imageHeight;
            headerBuffer[26] = 1;
            headerBuffer[28] = 1;
            headerBuffer[34] = (byte)(rowStride % 256);
            headerBuffer[35] = (byte)(rowStride / 256);
            // Entry 0 at offsets 54..57 stays 0, 0, 0, 0 (black) and entry 1 at 58..61 becomes
            // 255, 255, 255, 0 (white), so a 1 bit stands for white.
            headerBuffer[58] = (byte)255;
            headerBuffer[59] = (byte)255;
            headerBuffer[60] = (byte)255;
            boolean exists1 = true;
            String FileName ="";
            try {
                if(FileFacade.checkExists(filePath) >= 0)
                    FileFacade.deleteFile(filePath);
                int fh = FileFacade.openFile(filePath);
                // The header must be written before headerBuffer is cleared and reused as the row
                // buffer.
                FileFacade.write(fh, headerBuffer, 0, 62);
                int stride = 1 + (imageWidth - 1)/8;
                if(stride % 4 != 0) {
                    stride += 4 - stride % 4;
                }
                busy = true;
                if(saveState == 1)
                    statusTitle = UiStrings.getString(418);
                if(saveState == 2)
                    statusTitle = UiStrings.getString(419);
                statusMode = UiStrings.getString(420);
                progressRow = 0;
                progressMax = imageHeight - 1;
                refreshCanvas();
                // File row y is picture row imageHeight - y - 1, and any pixel whose colour is not
                // 0x000000 sets its bit. A byte is stored after every 8th pixel and at the last
                // one: with width 10, byte 0 is stored at x = 7 and byte 1 at x = 9, then 4 bytes
                // are written with the 2 padding bytes still 0.
                for(int y = 0; y < imageHeight; y++) {
                    int macro = 0;
                    for(int index = 0; index < 350; index++) {
                        headerBuffer[index] = 0;
                    }
                    for(int x = 0; x < imageWidth; x++) {
                        if(paletteColor(pixelIndices[x][imageHeight - y - 1]) != 0) {
                            macro += power(2, 7 - x % 8);
                        }
                        if(((x + 1) % 8 == 0) | (x == imageWidth - 1)) {
                            headerBuffer[x / 8] = (byte)macro;
                            macro = 0;
                        }
                    }
                    FileFacade.write(fh, headerBuffer, 0, stride);
                    progressRow = y;
                    refreshCanvas();
                }
                busy = false;
                FileFacade.closeFile(fh);
                savedPath = filePath;
            } catch (Exception e) {
                MessageBox.configure(screenImage, MessageBox.stateError,
                        UiStrings.getString(394),UiStrings.getString(395),UiStrings.getString(396),UiStrings.getString(421),UiStrings.getString(398), UiStrings.getString(399));
            }
        }

        if(saveState == 0) {
            // The 8-bit rows are padded to a multiple of 4 bytes, as the stride used for writing
            // below.
            rowStride = (imageWidth + (4 - imageWidth % 4) % 4) * imageHeight;
            // Example: width 30 and height 10 give 32 * 10 = 320 data bytes, so the file is 320 +
            // 54 + 1024 = 1398 bytes.
            fileSize = rowStride + 54 + 1024;
            headerBuffer[0] = 'B';
            headerBuffer[1] = 'M';
            headerBuffer[2] = (byte)(fileSize % 256);
            headerBuffer[3] = (byte)(fileSize / 256);
            // Bytes 10 and 11 give the data offset 54 + 4 * 256 = 1078.
            headerBuffer[10] = 54;
            headerBuffer[11] = 4;
            headerBuffer[14] = 40;
            headerBuffer[18] = (byte)imageWidth;
            headerBuffer[22] = (byte)imageHeight;
            headerBuffer[26] = 1;
            headerBuffer[28] = 8;
            headerBuffer[34] = (byte)(rowStride % 256);
            headerBuffer[35] = (byte)(rowStride / 256);
            String FileName ="";
            singleByte[0] = 0;
            for(int index = 0; index < 4; index++) {
                padBytes[index] = 0;
            }
            int fh = 0;
            try {
                if(FileFacade.checkExists(filePath) >= 0)
                    FileFacade.deleteFile(filePath);
                fh = FileFacade.openFile(filePath);
                FileFacade.write(fh, headerBuffer, 0, 54);
                byte [] rowBuffer = new byte [1024];
                // Palette entries go out as blue, green, red, 0, four bytes each, for all 256
                // indices.
                for(int entry = 0; entry < 256; entry++) {
                    rowBuffer[entry * 4] = palette[2 + entry * 3];
                    rowBuffer[1 + entry * 4] = palette[1 + entry * 3];
                    rowBuffer[2 + entry * 4] = palette[entry * 3];
                    rowBuffer[3 + entry * 4] = 0;
                }
                FileFacade.write(fh, rowBuffer, 0, 1024);
                int stride = imageWidth;
                if(imageWidth % 4 != 0) {
                    stride += 4 - imageWidth % 4;
                }
                busy = true;
                statusTitle = UiStrings.getString(400);
                statusMode = UiStrings.getString(420);
                progressRow = 0;
                progressMax = imageHeight - 1;
                refreshCanvas();
                for(int y = 0; y < imageHeight; y++) {
                    // The row buffer is cleared up to stride so padding bytes are 0; it holds 1024
                    // bytes, so a padded row has to fit in it.
                    for(int x = 0; x < stride; x++) {
                        rowBuffer[x] = 0;
                    }
                    for(int x = 0; x < imageWidth; x++) {
                        rowBuffer[x] = pixelIndices[x][imageHeight - y - 1];
                    }
                    FileFacade.write(fh, rowBuffer, 0, stride);
                    progressRow = y;
                    refreshCanvas();
                }
                busy = false;
                FileFacade.closeFile(fh);
                savedPath = filePath;
            } catch (Exception e) {
                System.out.print(e.getMessage());
                MessageBox.configure(screenImage, MessageBox.stateError,
                        UiStrings.getString(394),UiStrings.getString(395),UiStrings.getString(396),UiStrings.getString(421),UiStrings.getString(398), UiStrings.getString(399));
            }
        }
        busy = false;
    }

    /**
     * Writes each pixel's palette colour as three bytes, blue, green, red, with rows bottom-up and
     * padded to a multiple of 4. Width 5 gives 15 bytes padded to 16, so a 5 by 4 picture has 64
     * data bytes after the 54-byte header. The 1024-byte row buffer holds padded rows up to 341
     * pixels wide.
     */
    public void save24BitBmp() {

        FileFacade fd = new FileFacade();
        boolean exists = false;

        for(int index = 0; index < 350; index++) {
            headerBuffer[index] = 0;
        }
        int stride = imageWidth * 3;
        if (stride % 4 != 0)
            stride = (1 + imageWidth * 3 / 4)*4;
        rowStride = stride * imageHeight;
        fileSize = rowStride + 54;
        headerBuffer[0] = 'B';
        headerBuffer[1] = 'M';
        headerBuffer[2] = (byte)(fileSize % 256);
        headerBuffer[3] = (byte)(fileSize / 256);
        headerBuffer[10] = 54;
        headerBuffer[14] = 40;
        headerBuffer[18] = (byte)imageWidth;
        headerBuffer[22] = (byte)imageHeight;
        headerBuffer[26] = 1;
        headerBuffer[28] = 24;
        headerBuffer[34] = (byte)(rowStride % 256);
        headerBuffer[35] = (byte)(rowStride / 256);
        String FileName ="";
        singleByte[0] = 0;
        for(int index = 0; index < 4; index++) {
            padBytes[index] = 0;
        }
        int fh = 0;
        try {
            if(FileFacade.checkExists(filePath) >= 0)
                FileFacade.deleteFile(filePath);
            fh = FileFacade.openFile(filePath);
            FileFacade.write(fh, headerBuffer, 0, 54);
            byte [] rowBuffer = new byte [1024];
            busy = true;
            statusTitle = UiStrings.getString(401);
            statusMode = UiStrings.getString(420);
            progressRow = 0;
            progressMax = imageHeight - 1;
            refreshCanvas();
            for(int y = 0; y < imageHeight; y++) {
                for(int x = 0; x < 1024; x++) {
                    rowBuffer[x] = 0;
                }
                for(int x = 0; x < imageWidth; x++) {
                    rowBuffer[2+x*3] = palette[toUnsigned(pixelIndices[x][imageHeight - y - 1]) * 3];
                    rowBuffer[1+x*3] = palette[1+toUnsigned(pixelIndices[x][imageHeight - y - 1]) * 3];
                    rowBuffer[x*3] = palette[2+toUnsigned(pixelIndices[x][imageHeight - y - 1]) * 3];
                }
                FileFacade.write(fh, rowBuffer, 0, stride);
                progressRow = y;
                refreshCanvas();
            }
            busy = false;
            FileFacade.closeFile(fh);
            savedPath = filePath;
        } catch (Exception e) {
            MessageBox.configure(screenImage, MessageBox.stateError,
                    UiStrings.getString(394),UiStrings.getString(395),UiStrings.getString(396),UiStrings.getString(421),UiStrings.getString(398), UiStrings.getString(399));
        }
        busy = false;
    }

    /**
     * Writes the top-left 32 by 32 of the picture as a 1-bit BMP of 16 by 64, the inverse of
     * loadMonoBitmap: picture columns 0..15 become stored rows 0..31 and columns 16..31 rows
     * 32..63. The file is 62 header bytes plus 256 pixel bytes, 318 in all, the value bytes 2 and
     * 3 hold as 62 + 1 * 256.
     */
    public void saveMonoBmp() {

        FileFacade fd = new FileFacade();
        boolean exists = false;

        headerBuffer[0] = 'B';
        headerBuffer[1] = 'M';
        headerBuffer[2] = 62;
        headerBuffer[3] = 1;
        headerBuffer[10] = 62;
        headerBuffer[14] = 40;
        headerBuffer[18] = 16;
        headerBuffer[22] = 64;
        headerBuffer[26] = 1;
        headerBuffer[28] = 1;
        headerBuffer[35] = 1;
        headerBuffer[58] = (byte)255;
        headerBuffer[59] = (byte)255;
        headerBuffer[60] = (byte)255;
        // imageHeight is 64 while the bytes are packed, so 4 * 64 = 256 bytes and 4 * 64 * 8 =
        // 2048 flags are covered; it is set back to 32 afterwards.
        imageHeight = 64;
        for(int index = 0; index < 2048 + 1; index++)
            EditorCanvas.invertFlags[index] = false;
        // Квадрат 32x32 раскладывается в два столбца 16x32
        for(int  x = 16; x < 32; x++) {
            for(int  y = 0; y < 32; y++) {
                // A flag is true for pixels whose colour is exactly 0x000000.
                EditorCanvas.invertFlags[y * 32 + 31 - (x - 16)] = (paletteColor(pixelIndices[x - 16][y]) == 0);
                EditorCanvas.invertFlags[(y + 32)* 32 + 31 - (x - 16)] = (paletteColor(pixelIndices[x][y]) == 0);
            }
        }
        // Byte x takes flags 2047 - x * 8 down to 2047 - (x * 8 + 7), highest bit first, the
        // reverse of the load mapping. A false flag, a non-black pixel, gives a 1 bit, which entry
        // 1 colours white.
        for(int x = 0; x <= 4*imageHeight - 1; x++) {
            int macro = 0;
            if(EditorCanvas.invertFlags[(4*imageHeight*8) - 1 - x * 8 + 0] == false)
                macro += 128;
            if(EditorCanvas.invertFlags[(4*imageHeight*8) - 1 - 	(x * 8 + 1)] == false)
                macro += 64;
            if(EditorCanvas.invertFlags[(4*imageHeight*8) - 1 - 	(x * 8 + 2)] == false)
                macro += 32;
            if(EditorCanvas.invertFlags[(4*imageHeight*8) - 1 - 	(x * 8 + 3)] == false)
                macro += 16;
            if(EditorCanvas.invertFlags[(4*imageHeight*8) - 1 - 	(x * 8 + 4)] == false)
                macro += 8;
            if(EditorCanvas.invertFlags[(4*imageHeight*8) - 1 - 	(x * 8 + 5)] == false)
                macro += 4;
            if(EditorCanvas.invertFlags[(4*imageHeight*8) - 1 - 	(x * 8 + 6)] == false)
                macro += 2;
            if(EditorCanvas.invertFlags[(4*imageHeight*8) - 1 - 	(x * 8 + 7)] == false)
                macro += 1;
            // Byte.parseByte accepts only -128..127, so values from 128 up are shifted down by
            // 256: 200 becomes -56, which has the same bit pattern.
            if(macro > 127) {
                macro -= 256;
            }
            headerBuffer[62 + x] = Byte.parseByte(Integer.toString(macro));
        }
        imageHeight = 32;
        boolean exists1 = true;
        String FileName ="";
        try {
            if(FileFacade.checkExists(filePath) >= 0)
                FileFacade.deleteFile(filePath);
            int fh = FileFacade.openFile(filePath);
            FileFacade.write(fh, headerBuffer, 0, 62 + 256);
            FileFacade.closeFile(fh);
            EditorCanvas.iconImagePath = filePath;
        } catch (Exception e) {
            MessageBox.configure(screenImage, MessageBox.stateError,
                    UiStrings.getString(394),UiStrings.getString(395),UiStrings.getString(396),UiStrings.getString(421),UiStrings.getString(398), UiStrings.getString(399));
        }
    }

    /**
     * Writes a 4-byte WBMP header with width and height in single bytes, then top-down rows of 1 +
     * (width - 1) / 8 bytes, so width 10 gives 2 bytes per row. A pixel whose colour is not
     * 0x000000 gives a 1 bit, and headerBuffer is cleared for each row so unused bits are 0. The
     * path goes to EditorCanvas.rawImagePath.
     */
    public void saveWbmp() {

        FileFacade fd = new FileFacade();
        boolean exists = false;
        String FileName = ("");
        try {
            if(FileFacade.checkExists(filePath) >= 0)
                FileFacade.deleteFile(filePath);
            int fh = FileFacade.openFile(filePath);
            headerBuffer[0] = 0;
            headerBuffer[1] = 0;
            headerBuffer[2] = (byte)imageWidth;
            headerBuffer[3] = (byte)imageHeight;
            FileFacade.write(fh, headerBuffer, 0, 4);
            int stride = 1 + (imageWidth - 1)/8;
            busy = true;
            statusTitle = UiStrings.getString(404);
            statusMode = UiStrings.getString(420);
            progressRow = 0;
            progressMax = imageHeight - 1;
            refreshCanvas();
            for(int y = 0; y < imageHeight; y++) {
                int macro = 0;
                for(int index = 0; index < 350; index++) {
                    headerBuffer[index] = 0;
                }
                for(int x = 0; x < imageWidth; x++) {
                    if(paletteColor(pixelIndices[x][y]) != 0) {
                        macro += power(2, 7 - x % 8);
                    }
                    if(((x + 1) % 8 == 0) | (x == imageWidth - 1)) {
                        headerBuffer[x / 8] = (byte)macro;
                        macro = 0;
                    }
                }
                FileFacade.write(fh, headerBuffer, 0, stride);
                progressRow = y;
                refreshCanvas();
            }
            FileFacade.closeFile(fh);
            busy = false;
            EditorCanvas.rawImagePath = filePath;
        } catch (Exception e) {
            MessageBox.configure(screenImage, MessageBox.stateError,
                    UiStrings.getString(394),UiStrings.getString(395),UiStrings.getString(396),UiStrings.getString(421),UiStrings.getString(398), UiStrings.getString(399));
        }
        busy = false;
    }

    /**
     * Loads a GIF: checks the 13-byte header and size, reads the global colour table, then walks
     * the blocks until the trailer, decoding each image block into pixelIndices with decodeLzw.
     * Each image is decoded over the same pixels at the logical screen size, so in a file with
     * several frames the last one read remains.
     */
    public void loadGif() {

        FileFacade fd = new FileFacade();
        String ErrorMessage = "";
        boolean exists = false;
        try {
            if(FileFacade.checkExists(filePath) >= 0)
                exists = true;
        } catch(Exception e) {}
        if(!exists) {
            MessageBox.configure(screenImage, MessageBox.stateError,
                    UiStrings.getString(362),UiStrings.getString(363),UiStrings.getString(364),UiStrings.getString(365),UiStrings.getString(366), UiStrings.getString(367));
        } else try {
            int h = FileFacade.openFile(filePath);
            byte[] buf = new byte[13];
            FileFacade.seekTo(h, 0);
            FileFacade.read(h, buf, 0, 13);
            // Screen width and height are little-endian pairs: bytes 0x40, 0x01 give 320.
            int gifWidth = toUnsigned(buf[6]) + toUnsigned(buf[7]) * 256;
            int gifHeight = toUnsigned(buf[8]) + toUnsigned(buf[9]) * 256;
            // '+' binds before '<<', so this is 2 << (n + 1 - 1) with n the low 3 bits of the
            // packed byte: n = 7 gives 256 entries and n = 0 gives 2.
            final int colorTableSize =	2 << ((buf[10]) & 7) + 1 - 1;  // Глобальная таблица цветов
            final int colorRes = ((buf[10] >> 4) & 7); // Цветовое разрешение
            final int hasTable = (buf[10] & 0x80) >> 7;
            final byte bgIndex = buf[11]; // Индекс цвета фона
            final byte aspect = buf[12];
            // The version digit at offset 4 is not tested, so both 87a and 89a files pass.
            if (buf[0] == 'G' && buf[1] == 'I' && buf[2] == 'F'	&& buf[3] == '8' && buf[5] == 'a'
                    & gifWidth <= maxWidth & gifHeight <= maxHeight) {
                imageWidth = gifWidth;
                imageHeight = gifHeight;
                // A GIF is a colour picture, as the 8-bit and 24-bit BMP are.
                saveState = 0;
                EditorCanvas.fillWithBackground();
                for (int i = 0; i < 256 * 3; i++)
                    palette[i] = 0;
                // Colours are read in file order red, green, blue, matching palette's layout; the
                // palette was cleared first, so entries past the table stay black.
                if (hasTable != 0)
                    for (int i = 0; i < colorTableSize; i++) {
                        FileFacade.read(h, palette, i * 3, 1);
                        FileFacade.read(h, palette, 1 + i * 3, 1);
                        FileFacade.read(h, palette, 2 + i * 3, 1);
                    }
                boolean terminated = false;
                byte type;
                byte[] data = new byte[9];
                byte[] typeArray = new byte[1];
                while (!terminated) {
                    // A failed read is treated as the trailer byte 0x3B, which ends the loop at
                    // the end of the file.
                    if (FileFacade.read(h, typeArray, 0, 1) < 1) {
                        typeArray[0] = 0x3B;
                    }
                    type = typeArray[0];
                    // The file is walked block by block until the trailer, or the end of the file
                    // where a trailer is missing. An unknown introducer byte is skipped as one
                    // byte, and the loop goes on reading.
                    switch (type & 0xff) {

                        case 0x3B: // Конец
                            terminated = true;
                            break;
                        case 0x2C: // Изображение
                            // The 9 bytes after the 0x2C introducer are left, top, width and
                            // height as little-endian pairs, then a packed byte.
                            FileFacade.read(h, data, 0, 9);
                            final int left = toUnsigned(data[0]) + toUnsigned(data[1]) * 256;
                            final int top = toUnsigned(data[2] ) + toUnsigned(data[3] ) * 256;
                            final int frameW = toUnsigned(data[4]) + toUnsigned(data[5]) * 256;
                            final int frameH = toUnsigned(data[6]) + toUnsigned(data[7]) * 256;

                            localColorTable = (data[8] & 0x80) != 0;
                            interlaced = (data[8] & 0x40) != 0;
                            // The local table size follows the same 2 << n rule: n = 3 gives 16
                            // entries. A local table replaces the whole palette after clearing it.
                            final int localSize = 2 << (data[8] & 7);

                            if (localColorTable) {
                                for (int i = 0; i < 256 * 3; i++)
                                    palette[i] = 0;
                                for (int i = 0; i < localSize; i++) {
                                    FileFacade.read(h, palette, i * 3, 1);
                                    FileFacade.read(h, palette, 1 + i * 3, 1);
                                    FileFacade.read(h, palette, 2 + i * 3, 1);
                                }
                            }
                            busy = true;
                            statusTitle = UiStrings.getString(422);
                            statusMode = UiStrings.getString(423);
                            progressRow = 0;
                            // Progress counts pixels here, up to width * height - 1.
                            progressMax = imageHeight * imageWidth - 1;
                            refreshCanvas();

                            // Decoding uses imageWidth and imageHeight from the screen descriptor.
                            decodeLzw(fd, h, imageWidth, imageHeight);
                            break;
                        case 0x21: // Расширение
                            // After 0x21 comes the label byte; 0xF9 selects the graphic control
                            // extension.
                            type = (byte)readByte(fd, h);
                            switch (type & 0xff) {

                                case 0xF9: // Расширение "управление графикой"
                                    // Reads only the first data sub-block; the zero terminator
                                    // after it is read by the next turn of the loop as an unknown
                                    // byte and skipped.
                                    skipBlock(fd, h);
                                    break;

                                default: // остальные расширения пропускаем
                                    skipSubBlocks(fd, h);
                            }
                            break;
                    }
                }
                busy = false;
                if(imageWidth < EditorCanvas.viewWidthCells + 1) {
                    EditorCanvas.visibleWidth = imageWidth;
                } else {
                    EditorCanvas.visibleWidth = EditorCanvas.viewWidthCells;
                }
                if(imageHeight < EditorCanvas.viewHeightCells + 1) {
                    EditorCanvas.visibleHeight = imageHeight;
                } else {
                    EditorCanvas.visibleHeight = EditorCanvas.viewHeightCells;
                }

                EditorCanvas.needsBufferRefresh = true;
                resetState();
                EditorCanvas.saveUndo();
            } else {
                // Each failed test configures its own message.
                if ((gifWidth > maxWidth) | (gifHeight > maxHeight)) {
                    MessageBox.configure(screenImage, MessageBox.stateError,
                            UiStrings.getString(370),UiStrings.getString(371),UiStrings.getString(372),UiStrings.getString(373),UiStrings.getString(374)+ Integer.toString(maxWidth) + "\u0445" + Integer.toString(maxHeight), UiStrings.getString(375));
                }
                if (!((buf[0] == 'G') & (buf[1] == 'I') & (buf[2] == 'F')	& (buf[3] == '8') & (buf[5] == 'a'))) {
                    MessageBox.configure(screenImage, MessageBox.stateError,
                            UiStrings.getString(388),UiStrings.getString(389),UiStrings.getString(390),UiStrings.getString(422),UiStrings.getString(392),UiStrings.getString(393));
                }
                if (((gifWidth == 0) | (gifHeight == 0))) {
                    MessageBox.configure(screenImage, MessageBox.stateError,
                            UiStrings.getString(376),UiStrings.getString(377),UiStrings.getString(378),UiStrings.getString(379),UiStrings.getString(380),UiStrings.getString(381));
                }
            }
            FileFacade.closeFile(h);
            busy = false;
        } catch(Exception e) {
            MessageBox.configure(screenImage, MessageBox.stateError,
                    UiStrings.getString(394),UiStrings.getString(395),UiStrings.getString(396),UiStrings.getString(397),UiStrings.getString(398),UiStrings.getString(399));
        }
    }

    /**
     * Writes a GIF89a file: logical screen descriptor, the full 256-entry palette, an optional
     * graphic control extension with the transparent index, one image descriptor covering the
     * picture, the LZW data from encodeImage, and the trailer.
     */
    public void saveGif(boolean transparent, int Index) {

        FileFacade fd = new FileFacade();
        boolean exists = false;
        String FileName = ("");
        try {
            if(FileFacade.checkExists(filePath) >= 0)
                FileFacade.deleteFile(filePath);
            int h = FileFacade.openFile(filePath);
            FileFacade.write(h, "GIF89a".getBytes(), 0, 6);
            byte[] buf = new byte[8];
            // Sizes are little-endian pairs: width 300 gives 44, 1.
            buf[0] = (byte)(imageWidth % 256);
            buf[1] = (byte)(imageWidth / 256);
            buf[2] = (byte)(imageHeight % 256);
            buf[3] = (byte)(imageHeight / 256);
            // Packed byte 128 + 7 * 16 + 7 = 0xF7: global table present, colour resolution 7 and
            // table size 2 << 7 = 256 entries, matching the 768 palette bytes written below.
            buf[4] = (byte)(128 + 7 * 16 + 7);
            // Byte 5 is the background index, set to the transparent index when there is one and 0
            // otherwise.
            if (transparent)
                buf[5] = (byte)Index;
            else
                buf[5] = 0;
            buf[6] = 0;
            FileFacade.write(h, buf, 0, 7);
            FileFacade.write(h, palette, 0, 256 * 3);
            if (transparent) {
                // Graphic control extension: introducer 0x21, label 0xF9, 4 data bytes, flags 1 so
                // the transparent index is valid, delay 0, the index, then the 0 terminator.
                buf[0] = 0x21;
                buf[1] = (byte)(0xF9);
                buf[2] = 4;
                buf[3] = 1;
                buf[4] = 0;
                buf[5] = 0;
                buf[6] = (byte)(Index);
                buf[7] = 0;
                FileFacade.write(h, buf, 0, 8);
            }
            byte[] data = new byte[10];
            // Image descriptor: 44 is 0x2C, position 0,0, the picture size, and packed 0 for no
            // local table and no interlacing.
            data[0] = 44;
            data[1] = 0;
            data[2] = 0;
            data[3] = 0;
            data[4] = 0;
            data[5] = (byte)(imageWidth % 256);
            data[6] = (byte)(imageWidth / 256);
            data[7] = (byte)(imageHeight % 256);
            data[8] = (byte)(imageHeight / 256);
            data[9] = 0;
            FileFacade.write(h, data, 0, 10);

            frameWidth = imageWidth;
            frameHeight = imageHeight;
            // Minimum code size 8 matches the 256-entry table; the encoder starts with 9-bit
            // codes.
            initialCodeSize = 8;
            encodedPixels = pixelIndices;
            encodeImage(fd, h);
            // 59 is the trailer byte 0x3B.
            data[0] = 59;
            FileFacade.write(h, data, 0, 1);
            FileFacade.closeFile(h);
            busy = false;
            savedPath = filePath;
        } catch (Exception e) {
            MessageBox.configure(screenImage, MessageBox.stateError,
                    UiStrings.getString(394),UiStrings.getString(395),UiStrings.getString(396),UiStrings.getString(421),UiStrings.getString(398), UiStrings.getString(399));
        }
        busy = false;
    }

    /**
     * Adds one byte to the current sub-block and flushes it at 254 bytes, within the 255 that a
     * length byte can state.
     */
    public void writeGifByte(byte curPixel, FileFacade fd, int h) throws Exception {
        outBuffer[bufferCount++] = curPixel;
        if (bufferCount >= 0xfe) {
            flushOutput(fd, h);
        }
    }

    // Сброс хэш-таблицы и запись кода очистки
    public void encodeLzw(FileFacade fd, int h) throws Exception {
        // Called when nextCode has reached maxCodes: every slot is emptied, codes restart at
        // clearCode + 2 and the clear code is written. clearPending makes writeBits return to the
        // initial width right after writing that code.
        clearHashTable(tableCapacity);
        nextCode = clearCode + 2;
        clearPending = true;
        writeBits(clearCode, fd, h);
    }

    /**
     * Marks slots 0..hsize-1 empty with NONE; compressLzw stops probing at the first negative key.
     */
    public void clearHashTable(int hsize) {
        for (int i=0; i<hsize; i++) {
            setHashCode(i, NONE);
        }
    }

    /**
     * Slot i lives at row i % bucketCount, column i / bucketCount: with 100 rows, slot 12345 is
     * [45][123]. All four accessors share this layout.
     */
    public int getHashPrefix(int i) {
        return hashPrefixes[i % bucketCount][i / bucketCount];
    }

    public int getHashCode(int i) {
        return hashCodes[i % bucketCount][i / bucketCount];
    }

    public void setHashPrefix(int i, int value) {
        hashPrefixes[i % bucketCount][i / bucketCount] = value;
    }

    public void setHashCode(int i, int value) {
        hashCodes[i % bucketCount][i / bucketCount] = value;
    }

    /**
     * Writes one byte straight to the file, outside outBuffer, and ignores write errors. It is
     * used for the code-size byte and the final empty sub-block, which lie outside the sub-block
     * stream.
     */
    public void writeByte(int data, FileFacade fd, int h) {
        byte[] bTmp = new byte[1];
        bTmp[0] = (byte)data;
        try {
            FileFacade.write(h, bTmp, 0, 1);
        } catch (Exception e) {
        }
    }

    //################################################
    // процедура сжатия изображения методом LZW и запись в поток
    //################################################

    public void encodeImage(FileFacade fd, int h) throws Exception {
        // Chooses the hash table size, allocates it, writes the minimum code size byte, runs
        // compressLzw over frameWidth * frameHeight pixels and ends the data with an empty
        // sub-block. Screens up to 101 pixels wide get 10000 slots in 100 rows; wider ones get
        // 90000 slots in 300 rows.
        System.gc();
        long freeMemory = Runtime.getRuntime().freeMemory();

        if (EditorCanvas.screenWidth <= 101) {
            tableSize = SMALL_TABLE_SIZE;
            bucketCount = SMALL_TABLE_BUCKETS;
        } else if (EditorCanvas.screenWidth <= 128) {
            tableSize = TABLE_SIZE_SMALL;
            bucketCount = BUCKETS_LARGE;
        }

        else {
            tableSize = TABLE_SIZE_SMALL;

            bucketCount = BUCKETS_LARGE;

        }
        // Unless Platform.vendorName is the reference compared here, a large table that would need
        // more than freeMemory at 4 bytes per slot, 90000 * 4 = 360000 bytes, falls back to the
        // small one.
        if (Platform.vendorName != "-=Siemens=-") {
            if (tableSize == TABLE_SIZE_SMALL & tableSize * 4 > freeMemory) {
                tableSize = TABLE_SIZE_SMALL;
                bucketCount = BUCKETS_LARGE;
            }
            if (tableSize == TABLE_SIZE_SMALL & tableSize * 4 > freeMemory) {
                tableSize = SMALL_TABLE_SIZE;
                bucketCount = SMALL_TABLE_BUCKETS;
            }

        }
        // Each table is bucketCount arrays of tableSize / bucketCount ints, e.g. 300 arrays of
        // 300.
        hashCodes = new int[bucketCount][tableSize / bucketCount];
        hashPrefixes = new int[bucketCount][tableSize / bucketCount];
        tableCapacity = tableSize;
        writeByte(initialCodeSize, fd, h);        // минимальный размер кода LZW

        remainingPixels = frameWidth * frameHeight;                   // количество пикселей
        pixelsRead = 0;                                  // количество обработанных пикселей
        compressLzw(initialCodeSize + 1, fd, h); // Сжатие алгоритмом LZW

        writeByte(0, fd, h);                     // завершающий пустой блок
        // The tables are released after use, and tableCapacity is set to 0.
        hashCodes = null;
        hashPrefixes = null;
        tableCapacity = 0;
        if (EditorCanvas.autoClean) {
            System.gc();
        }
    }
    //################################################
    // сброс остатков в поток
    //################################################

    public void flushOutput(FileFacade fd, int h) throws Exception {
        // Writes the pending sub-block as a length byte followed by its bytes; with nothing
        // pending it writes nothing, so a second call in a row adds no bytes.
        if (bufferCount > 0) {
            writeByte(bufferCount, fd, h);
            FileFacade.write(h, outBuffer, 0, bufferCount);
            bufferCount = 0;
        }
    }
    //################################################
    // процедуры и функции переменной разрядности
    //################################################

    public final int bitMask(int bits){
        // Largest value of a code with the given width: bitMask(9) = 511.
        return (1<<bits)-1;
    }

    /**
     * Returns the next pixel index 0..255 in row-major order, or -1 once all are read. Pixel n
     * comes from column n % imageWidth and row n / imageWidth, so for width 10 pixel 23 is [3][2].
     */
    public int readPixelCode() {
        if (remainingPixels == 0) {
            return -1;
        }
        remainingPixels--;
        pixelsRead++;
        return encodedPixels[(pixelsRead - 1) % imageWidth][(pixelsRead - 1) / imageWidth] & 0xff;
    }

    /**
     * Appends a code of bitWidth bits above the pending bits, lowest first, and writes each full
     * byte. Example: 3 pending bits 101 and the 9-bit code 256 give 0x805 in 12 bits; byte 0x05
     * goes out and 4 bits, 0x8, remain.
     */
    public void writeBits(int bits, FileFacade fd, int h) throws Exception {
        bitBuffer &= bitMasks[bitCount];
        if (bitCount > 0) {
            bitBuffer |= (bits << bitCount);
        } else {
            bitBuffer = bits;
        }
        bitCount += bitWidth;
        while (bitCount >= 8) {
            writeGifByte((byte) (bitBuffer & 0xff), fd, h);
            bitBuffer >>= 8;
            bitCount -= 8;
        }
        // The width change follows the code just written: at width 9 the limit is 511, so once
        // nextCode has reached 512 that code is still written in 9 bits and later ones in 10. At
        // width 12 the limit becomes maxCodes, which nextCode does not pass because compressLzw
        // clears there. After a clear code the width returns to initCodeSize.
        if ((nextCode > nextCodeLimit) || clearPending) {
            if (clearPending) {
                bitWidth = initCodeSize;
                nextCodeLimit=bitMask(bitWidth);
                clearPending = false;
            } else {
                bitWidth++;
                if (bitWidth == maxBits) {
                    nextCodeLimit = maxCodes;
                } else {
                    nextCodeLimit = bitMask(bitWidth);
                }
            }
        }

        // The end code flushes the leftover bits as a last partial byte padded with 0 bits, then
        // the pending sub-block.
        if (bits == endCode) {
            while (bitCount > 0) {
                writeGifByte((byte) (bitBuffer & 0xff), fd, h);
                bitBuffer >>= 8;
                bitCount -= 8;
            }
            flushOutput(fd, h);
        }
    }
    //################################################
    // Сжатие алгоритмом LZW
    //################################################

    public void compressLzw(int initBits, FileFacade fd, int h) throws Exception {
        // Hashed LZW: ent is the code of the longest string matched so far. Each pixel c either
        // extends it through a table hit or causes ent to be written and the pair (ent, c) to get
        // a new code. Codes are added until 4096, then encodeLzw clears the table; the last ent
        // and the end code close the stream.
        int fcode;
        int i;
        int c;
        int ent;
        int disp;
        int hsizeReg;
        int hshift;

        bitBuffer = 0;
        bitCount = 0;
        maxBits = 12;
        maxCodes = 1 << maxBits;
        nextCode = 0;

        busy = true;
        statusTitle = UiStrings.getString(422);
        statusMode = UiStrings.getString(430);
        progressRow = 0;
        progressMax = imageWidth * imageHeight;
        refreshCanvas();


        initCodeSize = initBits;
        clearPending = false;
        bitWidth = initBits;
        nextCodeLimit = bitMask(bitWidth);



        // With initBits 9, clearCode is 256, endCode 257 and the first new code 258.
        clearCode = 1 << (initBits - 1);
        endCode  = clearCode + 1;
        nextCode = clearCode + 2;

        bufferCount = 0;
        ent = readPixelCode();

        hshift = 0;
        // hshift counts how often tableCapacity doubles before reaching 65536, then becomes 8
        // minus that: 10000 doubles 3 times, giving 5, and 90000 gives 8. The hash (c << hshift) ^
        // ent then stays below 8192 or 65536, inside 10000 or 90000 slots.
        for (fcode = tableCapacity; fcode < 65536; fcode *= 2) {
            hshift++;
        }
        hshift = 8 - hshift;
        hsizeReg = tableCapacity;
        clearHashTable(hsizeReg); // очистка хэш-таблицы
        writeBits(clearCode, fd, h);
        outer_loop:
        while ((c = readPixelCode()) != NONE) {
            // Progress is reported once per picture row, when remainingPixels is a multiple of the
            // width.
            if (remainingPixels % imageWidth == 0) {
                progressRow = imageWidth * imageHeight - remainingPixels;
                refreshCanvas();
            }
            // fcode puts the pixel above the 12-bit prefix code, so each (prefix, pixel) pair has
            // its own key: ent 300 and c 7 give 7 * 4096 + 300 = 28972.
            fcode = ( c << maxBits) + ent;
            i = (c << hshift) ^ ent; // xor хэширование

            if (getHashCode(i) == fcode) {
                ent = getHashPrefix(i);
                continue;
            } else if (getHashCode(i) >= 0) { // не пустое
                // On a collision, probing steps back by hsize - i, wrapping below 0, until the key
                // or an empty slot is found; slot 0 steps by 1.
                disp = hsizeReg - i; // вторичное хэширование (по Кнуту)
                if (i == 0) {
                    disp = 1;
                }
                do {
                    if ((i -= disp) < 0) {
                        i += hsizeReg;
                    }
                    if (getHashCode(i) == fcode) {
                        ent = getHashPrefix(i);
                        continue outer_loop;
                    }
                } while (getHashCode(i) >= 0);
            }
            // No match: the string so far is written, the pixel starts the next string, and the
            // pair takes the empty slot i found by probing.
            writeBits(ent, fd, h);
            ent = c;
            if (nextCode < maxCodes) {
                setHashPrefix(i, nextCode++); // код -> хэш-таблица
                setHashCode(i, fcode);
            } else {
                encodeLzw(fd, h); // таблица заполнена, начинаем заново
            }
        }
        writeBits(ent, fd, h);
        writeBits(endCode, fd, h);
    }
    //################################################
    // Чтение пакета данных GIF-файла
    //################################################

    protected int readInto(FileFacade fd, int h) {
        int n;

        // The first byte is the sub-block length, 0..255. The loop reads until that many bytes are
        // in readBuffer, stopping early if read returns -1. lastRead keeps the length for
        // skipSubBlocks.
        lastRead = toUnsigned(readByte(fd,h));
        n = 0;
        if (lastRead > 0) {
            // Read exceptions are caught and the count read so far is returned. readByte gives 0
            // on a failed read, so at the end of the file lastRead is 0 and the sub-block loops
            // stop.
            try {
                while (n < lastRead) {
                    final int count = FileFacade.read(h, readBuffer, n, lastRead - n);
                    if (count == -1) {
                        break;
                    }
                    n += count;
                }
            } catch (Exception e) {
            }
        }
        return n;
    }

    // Восстановление порядка строк чересстрочного GIF
    static void deinterlace() {
        // Copies the decoded rows into tempPixels, then puts file row k in its place: pass 1 rows
        // 0, 8, 16 and on, pass 2 from 4 in steps of 8, pass 3 from 2 in steps of 4, pass 4 from 1
        // in steps of 2. With height 10, file rows 0..9 go to rows 0, 8, 4, 2, 6, 1, 3, 5, 7, 9.
        tempPixels = new byte[pixelIndices.length][pixelIndices[0].length];
        for (int x = 0; x < pixelIndices.length; x++) {
            System.arraycopy(pixelIndices[x], 0, tempPixels[x], 0, pixelIndices[x].length);
        }
        int pass = 1;
        int step = 8;
        int line = 0;
        for (int row = 0; row < imageHeight; row++) {
            int source = row;
            // A pass ends when its line passes the bottom. The switch sets the start line and step
            // of the next pass, and a pass that starts past the bottom too is skipped in turn.
            while (line >= imageHeight) {
                switch (++pass) {
                    case 2:
                        line = 4;
                        break;
                    case 3:
                        line = 2;
                        step = 4;
                        break;
                    case 4:
                        line = 1;
                        step = 2;
                        break;
                    default:
                        break;
                }
            }
            for (int x = 0; x < imageWidth; x++) {
                pixelIndices[x][line] = tempPixels[x][source];
            }
            line += step;
        }
    }

    /**
     * Returns the next byte as 0..255, or 0 when the read fails or hits the end, because the new
     * array starts at 0.
     */
    protected int readByte(FileFacade fd, int h) {
        byte[] b = new byte[1];
        try {
            FileFacade.read(h, b, 0, 1);
        } catch (Exception e) {
        }
        return toUnsigned(b[0]);
    }
    //################################################
    // Декодирование LZW
    //################################################

    protected void decodeLzw(FileFacade fd, int h, int width, int height) {
        // Decodes one image's LZW data into pixelIndices, one pixel per loop turn: when the pixel
        // stack is empty it gathers bits from sub-blocks, reads a code and pushes that code's
        // string in reverse; otherwise it pops the next pixel. A code above the next free one, the
        // end code, a full table or missing data ends decoding. With data size 8: clear 256, end
        // 257, first free code 258, 9-bit codes.
        final int MAX_STACK_SIZE = 4096;
        final int NULL_CODE = -1;
        int in_count = width * height;

        final short[] prefix = new short[MAX_STACK_SIZE];
        final byte[] suffix = new byte[MAX_STACK_SIZE];
        final byte[] pixelStack = new byte[MAX_STACK_SIZE + 1];
        final int dataSize = readByte(fd,h);
        final int clear = 1 << dataSize;
        // Таблица кодов должна вмещать начальные коды
        final boolean tableFits = dataSize < 32 && clear < MAX_STACK_SIZE;
        final int endOfInformation = clear + 1;
        int available = clear + 2;
        int oldCode = NULL_CODE;
        int code_size = dataSize + 1;
        int code_mask = (1 << code_size) - 1;
        int code;

        // Начальные коды соответствуют самим значениям
        for (code = 0; tableFits && code < clear; code++) {
            prefix[code] = 0;
            suffix[code] = (byte)code;
        }

        int first = 0;
        int top = 0;
        int sourceIndex = 0;
        int bi = 0;
        int i = 0;
        int bits = 0;
        int datum = 0;
        while (tableFits && i < in_count) {

            if (i % imageWidth == 0) {
                progressRow = i;
                refreshCanvas();
            }
            if (top == 0) {
                if (bits < code_size) { // Лишних данных нет. Если нужно, считываем новый блок.
                    if (sourceIndex == 0) {
                        sourceIndex = readInto(fd, h);
                        if (sourceIndex <= 0) {
                            break;
                        }
                        bi = 0;
                    }
                    datum += (readBuffer[bi] & 0xff) << bits; // В старших битах - лишние данные
                    bits += 8;
                    bi++;
                    sourceIndex--;
                    continue;
                }

                // Codes are taken from the low bits: with 9-bit codes and datum 0x3A5 in 12 bits,
                // the code is 0x1A5 and 3 bits, 0x1, remain.
                code = datum & code_mask;
                datum >>= code_size;
                bits -= code_size;

                if ((code > available) || (code == endOfInformation)) {
                    break; // Если текущий код ошибочен, прерываемся
                }

                // A clear code resets the width and the next free code; the code after it is
                // treated as the first of a fresh stream.
                if (code == clear) {
                    code_size = dataSize + 1;
                    code_mask = (1 <<  code_size) - 1;             // битовая маска текущего кода
                    available = clear + 2;
                    oldCode = NULL_CODE;
                    continue;
                }

                if (oldCode == NULL_CODE) { // Записываем первый код в буфер
                    pixelStack[top++] = suffix[code];
                    oldCode = code;
                    first = code;
                    continue;
                }

                final int inCode = code;
                if (code == available) { // Добавляем в стек элемент last_pixel и дублируем
                    // последний символ входной строки.
                    pixelStack[top++] = (byte)first;

                            code = oldCode;

                }

                while (code > clear) { // Ищем в таблице цепочку, соответствующую коду, отбирая из нее символы
                    // для стека. Постепенно мы доберемся к корню дерева.
                    pixelStack[top++] = suffix[code];
                    code = prefix[code];
                }
                first = suffix[code] & 0xff;
                // проверяем, что таблица не исчерпана
                if (available >= MAX_STACK_SIZE) {
                    break;
                }

                pixelStack[top++] = (byte)  first;
                prefix[available] = (short) oldCode;
                suffix[available] =  (byte)first;    // Добавляем цепочку в таблицу
                available++;

                // увеличиваем битность кода
                if (((available & code_mask) == 0) && (available < MAX_STACK_SIZE)) {
                    code_size++;
                    // available is a power of two here, so adding it to the mask doubles the code
                    // range: mask 511 plus 512 gives 1023.
                    code_mask += available;
                }
                oldCode = inCode;
            }
            // Each turn emits one pixel from the top of the stack, so the string pushed in reverse
            // comes out in order.
            top--;

            pixelIndices[i % imageWidth][i / imageWidth] = pixelStack[top];
            i++;
        }

        for (; i < in_count; i++) {
            pixelIndices[i % imageWidth][i / imageWidth] = 0; // байты данных повреждены, формируем изображение из того что удалось прочитать
        }
        // The sub-blocks left after the last pixel, up to the empty one, are skipped, unless the
        // empty one has been read already.
        if (lastRead > 0) {
            skipSubBlocks(fd, h);
        }
        if (interlaced) {
            deinterlace();
        }
    }
    //################################################
    // Пропуск подблоков данных до пустого блока
    //################################################

    protected void skipSubBlocks(FileFacade fd, int h) {
        // Reads sub-blocks until one of length 0, the terminator of an extension or of image data.
        do {
            readInto(fd, h);
        } while (lastRead > 0);
    }
    //################################################
    // Пропуск одного блока данных
    //################################################

    protected void skipBlock(FileFacade fd, int h) {
        // Reads just one sub-block and leaves the terminator after it unread.
        readInto(fd, h);
    }

    /**
     * Writes the top-left 16 by 16 pixels as a single-image 8-bit ICO: 6-byte header and 16-byte
     * directory entry, a 40-byte info header, the 1024-byte palette, 256 index bytes bottom-up and
     * a 64-byte AND mask. The directory gives 104 + 5 * 256 = 1384 bytes of image data at offset
     * 22, that is 40 + 1024 + 256 + 64.
     */
    public void saveIco() {
        String FileName = "";
        FileFacade fd = new FileFacade();
        try {
            if(FileFacade.checkExists(filePath) >= 0)
                FileFacade.deleteFile(filePath);
            int fh = FileFacade.openFile(filePath);
            // Заголовок файла значка и описание единственного образа 16x16
            byte [] header = new byte [40];
            for(int index = 0; index < 40; index++) {
                header[index] = 0;
            }
            header[2] = 1;
            header[4] = 1;
            header[6] = 16;
            header[7] = 16;
            header[10] = 1;
            header[12] = 8;
            header[14] = 104;
            header[15] = 5;
            header[18] = 22;
            FileFacade.write(fh, header, 0, 22);
            for(int index = 0; index < 40; index++) {
                header[index] = 0;
            }
            // Info header: size 40, width 16, height 32 for the image plus its mask, 1 plane, 8
            // bits, image size 64 + 256 = 320, and byte 33 making the colours used 256.
            header[0] = 40;
            header[4] = 16;
            header[8] = 32;
            header[12] = 1;
            header[14] = 8;
            header[20] = 64;
            header[21] = 1;
            header[33] = 1;
            FileFacade.write(fh, header, 0, 40);
            byte [] rowBuffer = new byte [1024];
            for(int entry = 0; entry < 256; entry++) {
                rowBuffer[entry * 4] = palette[2 + entry * 3];
                rowBuffer[1 + entry * 4] = palette[1 + entry * 3];
                rowBuffer[2 + entry * 4] = palette[entry * 3];
                rowBuffer[3 + entry * 4] = 0;
            }
            FileFacade.write(fh, rowBuffer, 0, 1024);
            byte [] mask = new byte [64];
            for(int index = 0; index < 64; index++) {
                mask[index] = 0;
            }
            // Пиксели цвета transparentColor становятся прозрачными по маске
            for(int y = 0; y < 16; y++) {
                for(int x = 0; x < 16; x++) {
                    rowBuffer[x + y * 16] = pixelIndices[x][15 - y];
                    if(toUnsigned(pixelIndices[x][15 - y]) == toUnsigned(transparentColor)) {
                        // Mask bits run highest first, 4 bytes per row, and '%' binds before '<<':
                        // x = 0 sets bit 7 of byte 0 and x = 9 sets bit 6 of byte 1. The pixel's
                        // own index is then written as 0.
                        mask[y * 4 + x / 8] = (byte)(mask[y * 4 + x / 8] | 1 << (15 - x) % 8);
                        rowBuffer[x + y * 16] = 0;
                    }
                }
            }
            // Bytes 2 and 3 of each mask row pad 16 pixels to 32 bits and are set to all ones.
            for(int y = 0; y < 16; y++) {
                mask[2 + y * 4] = -1;
                mask[3 + y * 4] = -1;
            }
            FileFacade.write(fh, rowBuffer, 0, 256);
            FileFacade.write(fh, mask, 0, 64);
            FileFacade.closeFile(fh);
            busy = false;
        } catch (Exception e) {
            MessageBox.configure(screenImage, MessageBox.stateError,
                    UiStrings.getString(424),UiStrings.getString(425),UiStrings.getString(426),UiStrings.getString(427),UiStrings.getString(428), UiStrings.getString(429));
        }
    }

    /**
     * Imports any image the platform decodes from data, turned 90 degrees clockwise when
     * EditorCanvas.rotateOnImport is set, clipped to maxWidth by maxHeight, and converts it to
     * palette indices the same way as the 24-bit BMP loader. The editor's undo state is saved
     * before the picture changes.
     */
    static void importImage(byte [] data) {
        Image image = null;
        try {
            image = Image.createImage(data, 0, data.length);
        } catch (Exception e) {
            MessageBox.configure(screenImage, MessageBox.stateError,
                    UiStrings.getString(394),UiStrings.getString(395),UiStrings.getString(396),UiStrings.getString(397),UiStrings.getString(398),UiStrings.getString(399));
            return;
        }
        Image result;
        if (EditorCanvas.rotateOnImport) {
            // Поворот изображения на 90 градусов
            int width = image.getWidth();
            int height = image.getHeight();
            Image source = Image.createImage(width, height);
            source.getGraphics().drawImage(image, 0, 0, Graphics.TOP | Graphics.LEFT);
            int rotatedHeight = width;
            int rotatedWidth = height;
            if (rotatedHeight > maxHeight) {
                rotatedHeight = maxHeight;
            }
            if (rotatedWidth > maxWidth) {
                rotatedWidth = maxWidth;
            }
            result = Image.createImage(rotatedWidth, rotatedHeight);
            Graphics g = result.getGraphics();
            int [] line = new int [width];
            // Source pixel (x, y) goes to (rotatedWidth - y - 1, x): for a 3 by 2 source, (0, 0)
            // lands at (1, 0) and (2, 1) at (0, 2). Only source rows below rotatedWidth and
            // columns below rotatedHeight are read, so clipping drops the rest.
            for (int y = 0; y < rotatedWidth; y++) {
                source.getRGB(line, 0, width, 0, y, width, 1);
                for (int x = 0; x < rotatedHeight; x++) {
                    g.setColor(line[x] & 0xffffff);
                    g.fillRect(rotatedWidth - y - 1, x, 1, 1);
                }
            }
        } else {
            int width = image.getWidth();
            int height = image.getHeight();
            if (width > maxWidth) {
                width = maxWidth;
            }
            if (height > maxHeight) {
                height = maxHeight;
            }
            result = Image.createImage(width, height);
            // A larger image is drawn centred in the clipped area, so equal margins are cut from
            // opposite sides.
            result.getGraphics().drawImage(image, width / 2, height / 2, Graphics.HCENTER | Graphics.VCENTER);
        }
        int width = result.getWidth();
        int height = result.getHeight();
        EditorCanvas.saveUndo();
        if ((result != null) & (width <= maxWidth) & (height <= maxHeight)) {
            imageWidth = width;
            imageHeight = height;
            // When PlatformImages.platform is 3, all pixels are fetched in one getRGB call;
            // otherwise one row at a time into line.
            if (PlatformImages.platform == 3) {
                int [] pixels = new int [width * height];
                result.getRGB(pixels, 0, imageWidth, 0, 0, imageWidth, imageHeight);
                EditorCanvas.fillWithBackground();
                if (!EditorCanvas.useFixedPalette) {
                    int idx = 0;
                    // Same coarsening passes as the 24-bit BMP loader, on each pixel's red, green
                    // and blue bytes; a pass that meets a 257th colour restarts with a larger
                    // step.
                    for (int j = 1; j < 256; j++) {
                        idx = 0;
                        int found = 0;
                        boolean flag = false;
                        for (int y = 0; y < imageHeight; y++) {
                            for (int x = 0; x < imageWidth; x++) {
                                int pixel = pixels[x + y * imageWidth];
                                int r = toUnsigned((byte) ((pixel & 0xff0000) / 65536)) / j * j;
                                int g = toUnsigned((byte) ((pixel & 0xff00) / 256)) / j * j;
                                int b = toUnsigned((byte) (pixel & 0xff)) / j * j;
                                boolean matched = false;
                                for (int idx_ins = 0; idx_ins < idx; idx_ins++) {
                                    if ((byte) b == palette[2 + idx_ins * 3]
                                            & (byte) g == palette[1 + idx_ins * 3]
                                            & (byte) r == palette[idx_ins * 3]) {
                                        matched = true;
                                        found = idx_ins;
                                        break;
                                    }
                                }
                                if (matched == false) {
                                    if (idx < 256) {
                                        palette[2 + idx * 3] = (byte) b;
                                        palette[1 + idx * 3] = (byte) g;
                                        palette[idx * 3] = (byte) r;
                                        found = idx;
                                        idx++;
                                    } else {
                                        flag = true;
                                    }
                                }
                                if (flag == true)
                                    break;
                                pixelIndices[x][y] = (byte) found;
                            }
                            if (flag == true)
                                break;
                        }
                        if (flag == false)
                            break;
                    }
                    for (int x = idx; x < 256; x++) {
                        palette[2 + x * 3] = 0;
                        palette[1 + x * 3] = 0;
                        palette[x * 3] = 0;
                    }
                } else {
                    EditorCanvas.initStandardPalette();
                    for (int y = 0; y < imageHeight; y++) {
                        for (int x = 0; x < imageWidth; x++) {
                            pixelIndices[x][y] = EditorCanvas.quantizeRgbBytes((byte) ((pixels[x + y * imageWidth] & 0xff0000) / 65536),
                                    (byte) ((pixels[x + y * imageWidth] & 0xff00) / 256), (byte) (pixels[x + y * imageWidth] & 0xff));
                        }
                    }
                }
                if(imageWidth < EditorCanvas.viewWidthCells + 1) {
                    EditorCanvas.visibleWidth = imageWidth;
                } else {
                    EditorCanvas.visibleWidth = EditorCanvas.viewWidthCells;
                }
                if(imageHeight < EditorCanvas.viewHeightCells + 1) {
                    EditorCanvas.visibleHeight = imageHeight;
                } else {
                    EditorCanvas.visibleHeight = EditorCanvas.viewHeightCells;
                }
                // The path goes to EditorCanvas.imagePath directly.
                EditorCanvas.imagePath = filePath;
                EditorCanvas.needsBufferRefresh = true;
                resetState();
                EditorCanvas.saveUndo();
            } else {
                int [] line = new int [width];
                EditorCanvas.fillWithBackground();
                if (!EditorCanvas.useFixedPalette) {
                    int idx = 0;
                    for (int j = 1; j < 256; j++) {
                        idx = 0;
                        int found = 0;
                        boolean flag = false;
                        for (int y = 0; y < imageHeight; y++) {
                            result.getRGB(line, 0, imageWidth, 0, y, imageWidth, 1);
                            for (int x = 0; x < imageWidth; x++) {
                                int r = toUnsigned((byte) ((line[x] & 0xff0000) / 65536)) / j * j;
                                int g = toUnsigned((byte) ((line[x] & 0xff00) / 256)) / j * j;
                                int b = toUnsigned((byte) (line[x] & 0xff)) / j * j;
                                boolean matched = false;
                                for (int idx_ins = 0; idx_ins < idx; idx_ins++) {
                                    if ((byte) b == palette[2 + idx_ins * 3]
                                            & (byte) g == palette[1 + idx_ins * 3]
                                            & (byte) r == palette[idx_ins * 3]) {
                                        matched = true;
                                        found = idx_ins;
                                        break;
                                    }
                                }
                                if (matched == false) {
                                    if (idx < 256) {
                                        palette[2 + idx * 3] = (byte) b;
                                        palette[1 + idx * 3] = (byte) g;
                                        palette[idx * 3] = (byte) r;
                                        found = idx;
                                        idx++;
                                    } else {
                                        flag = true;
                                    }
                                }
                                if (flag == true)
                                    break;
                                pixelIndices[x][y] = (byte) found;
                            }
                            if (flag == true)
                                break;
                        }
                        if (flag == false)
                            break;
                    }
                    for (int x = idx; x < 256; x++) {
                        palette[2 + x * 3] = 0;
                        palette[1 + x * 3] = 0;
                        palette[x * 3] = 0;
                    }
                } else {
                    EditorCanvas.initStandardPalette();
                    for (int y = 0; y < imageHeight; y++) {
                        result.getRGB(line, 0, imageWidth, 0, y, imageWidth, 1);
                        for (int x = 0; x < imageWidth; x++) {
                            pixelIndices[x][y] = EditorCanvas.quantizeRgbBytes((byte) ((line[x] & 0xff0000) / 65536),
                                    (byte) ((line[x] & 0xff00) / 256), (byte) (line[x] & 0xff));
                        }
                    }
                }
                if(imageWidth < EditorCanvas.viewWidthCells + 1) {
                    EditorCanvas.visibleWidth = imageWidth;
                } else {
                    EditorCanvas.visibleWidth = EditorCanvas.viewWidthCells;
                }
                if(imageHeight < EditorCanvas.viewHeightCells + 1) {
                    EditorCanvas.visibleHeight = imageHeight;
                } else {
                    EditorCanvas.visibleHeight = EditorCanvas.viewHeightCells;
                }
                EditorCanvas.imagePath = filePath;
                EditorCanvas.needsBufferRefresh = true;
                resetState();
                EditorCanvas.saveUndo();
            }
        } else {
            MessageBox.configure(screenImage, MessageBox.stateError,
                    UiStrings.getString(370),UiStrings.getString(371),UiStrings.getString(372),UiStrings.getString(373),UiStrings.getString(374) + Integer.toString(imageWidth) + "\u0445" + Integer.toString(imageHeight), UiStrings.getString(375));
        }
    }

    /**
     * Like importImage without rotation or clipping: an image larger than maxWidth by maxHeight is
     * refused with the size message. It sets saveState 0 and savedPath, and uses the static
     * rowIndex and cursorIndexX as loop counters, so afterwards they hold the last position
     * reached.
     */
    static void loadFromBytes(byte [] data) {
        Image image = null;
        try {
            image = Image.createImage(data, 0, data.length);
        } catch (Exception e) {
            MessageBox.configure(screenImage, MessageBox.stateError,
                    UiStrings.getString(394),UiStrings.getString(395),UiStrings.getString(396),UiStrings.getString(397),UiStrings.getString(398),UiStrings.getString(399));
            return;
        }
        int width = image.getWidth();
        int height = image.getHeight();
        if ((image != null) & (width <= maxWidth) & (height <= maxHeight)) {
            imageWidth = width;
            imageHeight = height;
            saveState = 0;
            if (PlatformImages.platform == 3) {
                int [] pixels = new int [width * height];
                image.getRGB(pixels, 0, imageWidth, 0, 0, imageWidth, imageHeight);
                EditorCanvas.fillWithBackground();
                if (!EditorCanvas.useFixedPalette) {
                    int idx = 0;
                    for (int j = 1; j < 256; j++) {
                        idx = 0;
                        int found = 0;
                        boolean flag = false;
                        for (rowIndex = 0; rowIndex < imageHeight; rowIndex++) {
                            for (cursorIndexX = 0; cursorIndexX < imageWidth; cursorIndexX++) {
                                int pixel = pixels[cursorIndexX + rowIndex * imageWidth];
                                int r = toUnsigned((byte) ((pixel & 0xff0000) / 65536)) / j * j;
                                int g = toUnsigned((byte) ((pixel & 0xff00) / 256)) / j * j;
                                int b = toUnsigned((byte) (pixel & 0xff)) / j * j;
                                boolean matched = false;
                                for (int idx_ins = 0; idx_ins < idx; idx_ins++) {
                                    if ((byte) b == palette[2 + idx_ins * 3]
                                            & (byte) g == palette[1 + idx_ins * 3]
                                            & (byte) r == palette[idx_ins * 3]) {
                                        matched = true;
                                        found = idx_ins;
                                        break;
                                    }
                                }
                                if (matched == false) {
                                    if (idx < 256) {
                                        palette[2 + idx * 3] = (byte) b;
                                        palette[1 + idx * 3] = (byte) g;
                                        palette[idx * 3] = (byte) r;
                                        found = idx;
                                        idx++;
                                    } else {
                                        flag = true;
                                    }
                                }
                                if (flag == true)
                                    break;
                                pixelIndices[cursorIndexX][rowIndex] = (byte) found;
                            }
                            if (flag == true)
                                break;
                        }
                        if (flag == false)
                            break;
                    }
                    for (cursorIndexX = idx; cursorIndexX < 256; cursorIndexX++) {
                        palette[2 + cursorIndexX * 3] = 0;
                        palette[1 + cursorIndexX * 3] = 0;
                        palette[cursorIndexX * 3] = 0;
                    }
                } else {
                    EditorCanvas.initStandardPalette();
                    for (rowIndex = 0; rowIndex < imageHeight; rowIndex++) {
                        for (cursorIndexX = 0; cursorIndexX < imageWidth; cursorIndexX++) {
                            pixelIndices[cursorIndexX][rowIndex] = EditorCanvas.quantizeRgbBytes(
                                    (byte) ((pixels[cursorIndexX + rowIndex * imageWidth] & 0xff0000) / 65536),
                                    (byte) ((pixels[cursorIndexX + rowIndex * imageWidth] & 0xff00) / 256),
                                    (byte) (pixels[cursorIndexX + rowIndex * imageWidth] & 0xff));
                        }
                    }
                }
                if(imageWidth < EditorCanvas.viewWidthCells + 1) {
                    EditorCanvas.visibleWidth = imageWidth;
                } else {
                    EditorCanvas.visibleWidth = EditorCanvas.viewWidthCells;
                }
                if(imageHeight < EditorCanvas.viewHeightCells + 1) {
                    EditorCanvas.visibleHeight = imageHeight;
                } else {
                    EditorCanvas.visibleHeight = EditorCanvas.viewHeightCells;
                }
                savedPath = filePath;
                EditorCanvas.needsBufferRefresh = true;
                resetState();
                EditorCanvas.saveUndo();
            } else {
                int [] line = new int [width];
                EditorCanvas.fillWithBackground();
                if (!EditorCanvas.useFixedPalette) {
                    int idx = 0;
                    for (int j = 1; j < 256; j++) {
                        idx = 0;
                        int found = 0;
                        boolean flag = false;
                        for (rowIndex = 0; rowIndex < imageHeight; rowIndex++) {
                            image.getRGB(line, 0, imageWidth, 0, rowIndex, imageWidth, 1);
                            for (cursorIndexX = 0; cursorIndexX < imageWidth; cursorIndexX++) {
                                int r = toUnsigned((byte) ((line[cursorIndexX] & 0xff0000) / 65536)) / j * j;
                                int g = toUnsigned((byte) ((line[cursorIndexX] & 0xff00) / 256)) / j * j;
                                int b = toUnsigned((byte) (line[cursorIndexX] & 0xff)) / j * j;
                                boolean matched = false;
                                for (int idx_ins = 0; idx_ins < idx; idx_ins++) {
                                    if ((byte) b == palette[2 + idx_ins * 3]
                                            & (byte) g == palette[1 + idx_ins * 3]
                                            & (byte) r == palette[idx_ins * 3]) {
                                        matched = true;
                                        found = idx_ins;
                                        break;
                                    }
                                }
                                if (matched == false) {
                                    if (idx < 256) {
                                        palette[2 + idx * 3] = (byte) b;
                                        palette[1 + idx * 3] = (byte) g;
                                        palette[idx * 3] = (byte) r;
                                        found = idx;
                                        idx++;
                                    } else {
                                        flag = true;
                                    }
                                }
                                if (flag == true)
                                    break;
                                pixelIndices[cursorIndexX][rowIndex] = (byte) found;
                            }
                            if (flag == true)
                                break;
                        }
                        if (flag == false)
                            break;
                    }
                    for (cursorIndexX = idx; cursorIndexX < 256; cursorIndexX++) {
                        palette[2 + cursorIndexX * 3] = 0;
                        palette[1 + cursorIndexX * 3] = 0;
                        palette[cursorIndexX * 3] = 0;
                    }
                } else {
                    EditorCanvas.initStandardPalette();
                    for (rowIndex = 0; rowIndex < imageHeight; rowIndex++) {
                        image.getRGB(line, 0, imageWidth, 0, rowIndex, imageWidth, 1);
                        for (cursorIndexX = 0; cursorIndexX < imageWidth; cursorIndexX++) {
                            pixelIndices[cursorIndexX][rowIndex] = EditorCanvas.quantizeRgbBytes(
                                    (byte) ((line[cursorIndexX] & 0xff0000) / 65536),
                                    (byte) ((line[cursorIndexX] & 0xff00) / 256),
                                    (byte) (line[cursorIndexX] & 0xff));
                        }
                    }
                }
                if(imageWidth < EditorCanvas.viewWidthCells + 1) {
                    EditorCanvas.visibleWidth = imageWidth;
                } else {
                    EditorCanvas.visibleWidth = EditorCanvas.viewWidthCells;
                }
                if(imageHeight < EditorCanvas.viewHeightCells + 1) {
                    EditorCanvas.visibleHeight = imageHeight;
                } else {
                    EditorCanvas.visibleHeight = EditorCanvas.viewHeightCells;
                }
                savedPath = filePath;
                EditorCanvas.needsBufferRefresh = true;
                resetState();
                EditorCanvas.saveUndo();
            }
        } else {
            MessageBox.configure(screenImage, MessageBox.stateError,
                    UiStrings.getString(370),UiStrings.getString(371),UiStrings.getString(372),UiStrings.getString(373),UiStrings.getString(374) + Integer.toString(imageWidth) + "\u0445" + Integer.toString(imageHeight), UiStrings.getString(375));
        }
    }

    /**
     * Чтение файла в буфер данных
     */
    public void loadFromFile() {
        // Reads the whole file into one array of its length and hands it to loadFromBytes, so the
        // file must fit in memory as a single array.
        FileFacade fd = new FileFacade();
        boolean exists = false;
        try {
            if(FileFacade.checkExists(filePath) >= 0)
                exists = true;
        } catch(Exception e) {}
        if(!exists) {
            MessageBox.configure(screenImage, MessageBox.stateError,
                    UiStrings.getString(362),UiStrings.getString(363),UiStrings.getString(364),UiStrings.getString(365),UiStrings.getString(366), UiStrings.getString(367));
        } else try {

            int h = FileFacade.openFile(filePath);
            int fileLength = FileFacade.fileSize(h);
            byte [] bytes = new byte [fileLength];
            FileFacade.read(h, bytes, 0, fileLength);
            FileFacade.closeFile(h);
            loadFromBytes(bytes);
        } catch(Exception e) {
            System.out.print(e.getMessage());
            MessageBox.configure(screenImage, MessageBox.stateError,
                    UiStrings.getString(394),UiStrings.getString(395),UiStrings.getString(396),UiStrings.getString(397),UiStrings.getString(398),UiStrings.getString(399));
        }
    }

    /**
     * Runs the pending action once, then draws the busy screen while busy is set. The action runs
     * inside paint; its refreshCanvas calls re-enter paint, which skips this block because
     * needsRefresh is already false.
     */
    protected void paint(Graphics g) {

        if (needsRefresh) {
            // Compared by reference, so this matches only when EditorCanvas.command holds the same
            // string instance.
            batchMode = EditorCanvas.command == "BatchCreate";
            if (batchMode)
                progressText = Integer
                        .toString(BatchImportCanvas.selectedIndex)
                        + "/" + Integer.toString(BatchImportCanvas.frameCount);
            else
                progressText = "";

            needsRefresh = false;
            // syncState has to come before the action, so the codecs work on the editor's current
            // arrays and sizes.
            syncState();

            // pendingAction picks the call: 1 BMP, 2 WBMP, 3 16x64 BMP, 8 GIF and 11 platform
            // image loads; 4, 5, 6, 7, 9 and 10 are the BMP, 24-bit BMP, 16x64 BMP, WBMP, GIF and
            // ICO saves.
            try {
                if (pendingAction == 1) {
                    loadFile();
                }
                if (pendingAction == 2) {
                    loadWbmp();
                }
                if (pendingAction == 3) {
                    loadMonoBitmap();
                }
                if (pendingAction == 4) {
                    saveBmp();
                }
                if (pendingAction == 5) {
                    save24BitBmp();
                }
                if (pendingAction == 6) {
                    saveMonoBmp();

                }
                if (pendingAction == 7) {
                    saveWbmp();
                }
                if (pendingAction == 8) {
                    loadGif();
                }
                if (pendingAction == 10) {
                    saveIco();
                }
                if (pendingAction == 11) {
                    loadFromFile();
                }
                if (pendingAction == 9) {
                    // A transparentColor above 255 means no transparent colour. Otherwise that index is
                    // marked transparent in the GIF.
                    if (transparentColor > 255)
                        saveGif(false, 0);
                    else
                        saveGif(true, transparentColor);
                }
                // Writes size, saveState and both paths back to the editor after the action
                // returns.
                EditorCanvas.mapWidth = imageWidth;
                EditorCanvas.mapHeight = imageHeight;
                EditorCanvas.editMode = saveState;
                EditorCanvas.resolvedPath = filePath;
                EditorCanvas.imagePath = savedPath;
            } catch (Exception e) {
                 MessageBox.configure(screenImage, MessageBox.stateError,
                        UiStrings.getString(424),UiStrings.getString(425),UiStrings.getString(426),UiStrings.getString(429), "", "");
            }

            busy = false;
            EditorCanvas.needsRepaint = true;
            // A batch run's command string is put back, since resetState in the loaders set it to
            // the empty string.
            if (batchMode)
                EditorCanvas.command = "BatchCreate";
            if (EditorCanvas.autoClean)
                System.gc();
            // Control returns to the menu screen once the action ends.
            MIDlet1.display.setCurrent(MIDlet1.menuScreen);
        }
        if (busy) {
           WidgetPainter.drawTitleBarWithIcon(g,
                    statusTitle + " " + progressText, screenImage);

            // The icon depends on which status string is set, compared by reference with the
            // string the savers set (420) and the one the BMP and WBMP loaders set (369); any
            // other status gets icons[3].
            if (statusMode == UiStrings.getString(420))
                g.drawImage(MainMenuCanvas.icons[2], 5, 20, 20);
            else if (statusMode == UiStrings.getString(369))
                g.drawImage(MainMenuCanvas.icons[1], 5, 20, 20);
            else
                g.drawImage(MainMenuCanvas.icons[3], 5, 20, 20);
            WidgetPainter.drawBoldText(g, statusMode,
                    EditorCanvas.screenWidth - 3, 35, Graphics.TOP | Graphics.RIGHT, 0, 0, 0, true);
            // The bar spans x 10 to screenWidth - 11 near the bottom and is filled by progressRow
            // out of progressMax.
            WidgetPainter.drawProgressPercent(g, 10, EditorCanvas.screenHeight - 33,
                    EditorCanvas.screenWidth - 11, EditorCanvas.screenHeight - 19,
                    progressMax, progressRow);
        }

    }
}
