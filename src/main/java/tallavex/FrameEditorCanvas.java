/*
 * Turns a folder of numbered single-frame GIFs into one looping animation named anim.gif. The
 * static state field is shared by paint, keyPressed and commandAction. Painting in state 0 opens
 * the file browser. Once a folder is chosen, state 1 lists it, counts the consecutive frames
 * 1.gif, 2.gif and so on, makes their names lower case, and checks each file's signature and
 * screen size against the first frame. The frame list then shows each frame's delay and mark,
 * which the delay box and number keys edit in parallel static arrays. Confirming copies each
 * frame's header, colour tables, control blocks and image data into anim.gif, rewriting delay and
 * disposal method on the way.
 */
package tallavex;

import java.io.IOException;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;

/**
 * Screen for assembling an animated GIF from a set of single-frame GIFs.
 * Given a folder of GIFs named 1.gif, 2.gif, 3.gif, ..., it writes them
 * out as one animation, anim.gif, in the same folder.
 *
 * The screen runs a small state machine (static {@code state} drives paint):
 *   0 — open the file browser to pick the folder
 *   1 — process the folder: count and rename the frames, check that they
 *       are GIF files of equal size
 *   2 — draw the title and soft keys, then go on to 3
 *   3 — list of frames with their delays; marked frames ("X") get the
 *       "restore to background" disposal method
 *   4 — anim.gif is being written
 *   6 — processing the folder failed
 */
public class FrameEditorCanvas
    extends Canvas
    implements CommandListener {
    /**
     * State is static, so it outlives any one canvas instance; 0 means no folder has been chosen
     * yet.
     */
    static int state = 0;
    static String basePath = "";
    /**
     * Holds the folder listing during processing; the initial 1000-slot array is replaced by an
     * empty one and then by the listing itself.
     */
    static String[] fileNames = new String[1000];
    /**
     * frameLabels, frameSelected and frameDelays are parallel arrays of length frameCount, indexed
     * by frame number minus one; they are allocated only once at least one frame is found.
     */
    static String[] frameLabels;
    static boolean[] frameSelected;
    /**
     * Delays are kept in milliseconds as multiples of ten; writing divides by ten to get the
     * hundredths of a second that GIF uses.
     */
    static int[] frameDelays;
    /**
     * Number of consecutive frames counted from 1.gif upward.
     */
    static int frameCount = 0;
    static FileFacade fileStore = new FileFacade();
    /**
     * List cursor shared with WidgetPainter; its posX and posY are saved and restored around each
     * initList so that a rebuild keeps the scroll position.
     */
    static Cursor listState = new Cursor();
    static TextBox delayBox;
    /**
     * The displayable that was current when the frame list was first built; the delay box returns
     * here.
     */
    static Displayable returnScreen;
    /**
     * Set to "/" when basePath ends in a colon and left empty otherwise, so that basePath +
     * pathSuffix + name joins into one path.
     */
    static String pathSuffix;
    /**
     * Static so that the error handler can name the frame being copied when an IOException stops
     * the build.
     */
    static int currentFrame;
    public FrameEditorCanvas () {
        try {
            // Full screen mode is requested only for platform type 2; any exception is ignored and
            // the canvas stays in normal mode.
            if (Platform.getPlatformType () == 2) {
                setFullScreenMode (true);
            }
        }
        catch (Exception e) { }
        try {
            initCommands();
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Registers this canvas as its own command listener.
     */
    private void initCommands() throws Exception {
        setCommandListener(this);
    }
    /**
     * Handles the commands of the delay entry box.
     * 
     * @param  command
     *             The Command that occurred.
     * @param  displayable
     *             The Displayable that was acting when the command occurred.
     */
    public void commandAction(Command command, Displayable displayable) {
        // The delay box's OK command, created in keyPressed with string 15 as its label, sets the
        // delay of the highlighted frame only.
        if (command.getLabel() == UiStrings.getString(15)) {
            //apply the entered delay to the selected frame
            int newDelay;
            // An empty box (or a lone minus sign) counts as no delay.
            try {
                // Text that is not a number, such as an empty box, falls back to zero instead of
                // aborting.
                newDelay = Integer.parseInt(delayBox.getString());
            }
            catch (NumberFormatException e) {
                newDelay = 0;
            }
            // Clamps to the range 0 to 655350, so the value divided by ten still fits the 16-bit
            // GIF delay field (655350 / 10 = 65535).
            if (newDelay > 655350) {
                newDelay = 655350;
            }
            if (newDelay < 0) {
                newDelay = 0;
            }
            // Rounds down to a multiple of ten, e.g. 1234 becomes 1230, which is later written
            // exactly as 123 hundredths.
            newDelay = newDelay / 10;
            newDelay = newDelay * 10;
            frameDelays[WidgetPainter.getListSelectedIndex(listState)] = newDelay;
            String selected = "";
            if (frameSelected[WidgetPainter.getListSelectedIndex(listState)]) {
                selected = "X ";
            }
            // Rebuilds the label as mark, name, delay and unit suffix, e.g. "X 3.gif:120" followed
            // by string 288 for a marked third frame with a delay of 120.
            frameLabels[WidgetPainter.getListSelectedIndex(listState)] = ((((((selected.concat(String.valueOf(String.valueOf(Integer.toString(WidgetPainter.getListSelectedIndex(listState) + 1)))))).concat(".gif:")).concat(String.valueOf(String.valueOf(Integer.toString(frameDelays[WidgetPainter.getListSelectedIndex(listState)]))))).concat(UiStrings.getString(288))));
            int ox = listState.posX;
            int oy = listState.posY;
            // initList rebuilds the list with (screenHeight - 30) / 12 visible rows, e.g. 24 rows
            // for a height of 320; the cursor position saved above is then put back.
            WidgetPainter.initList (listState, FrameEditorCanvas.frameLabels, (EditorCanvas.screenHeight - 30) / 12);
            listState.posX = ox;
            listState.posY = oy;
            // State 2 makes the next paint redraw the title bar and soft keys before the list,
            // because the delay box covered them.
            state = 2;
            EditorCanvas.showScreen(returnScreen);
        }
        // The delay box's second command applies the same clamped and rounded value to every
        // frame.
        if (command.getLabel() == UiStrings.getString(262)) {
            //apply the entered delay to every frame
            int t;
            try {
                t = Integer.parseInt(delayBox.getString());
            }
            catch (NumberFormatException e) {
                t = 0;
            }
            if (t > 655350) {
                t = 655350;
            }
            if (t < 0) {
                t = 0;
            }
            t = t / 10;
            t = t * 10;
            int i = 0;
            // Every label is rebuilt, so the list shows the new common delay beside each frame's
            // existing mark.
            for (; i < frameCount; i++) {
                frameDelays[i] = t;
                String selected = "";
                if (frameSelected[i]) {
                    selected = "X ";
                }
                frameLabels[i] = ((((((selected.concat(String.valueOf(String.valueOf(Integer.toString(i + 1)))))).concat(".gif:")).concat(String.valueOf(String.valueOf(Integer.toString(frameDelays[i]))))).concat(UiStrings.getString(288))));
            }
            int ox = listState.posX;
            int oy = listState.posY;
            WidgetPainter.initList (listState, FrameEditorCanvas.frameLabels, (EditorCanvas.screenHeight - 30) / 12);
            listState.posX = ox;
            listState.posY = oy;
            state = 2;
            EditorCanvas.showScreen(returnScreen);
        }
    }
    /**
     * Drives the state machine described in the class documentation.
     * 
     * @param  g
     *             The Graphics context for painting.
     */
    protected void paint(Graphics g) {
        // Folder processing runs inside paint, on the first repaint after the file browser hands
        // control back.
        if (state == 1) {
            // An empty pendingPath means no folder was chosen, so an error box is set up and
            // control returns to the menu.
            if (FileBrowser.pendingPath.equals("")) {
                MessageBox.configure (EditorCanvas.titleImage, MessageBox.stateError, UiStrings.getString(241), UiStrings.getString(242), UiStrings.getString(243), UiStrings.getString(244), UiStrings.getString(263), UiStrings.getString(246));
                EditorCanvas.needsRepaint = true;
                EditorCanvas.showScreen(MIDlet1.menuScreen);
            }
            else {
                pathSuffix = "";
                // The folder comes from the browser's current path; a doubled trailing slash is
                // cut down to one.
                basePath = FileBrowser.currentPath;
                if (basePath.endsWith("//")) {
                    basePath = basePath.substring(0, basePath.length() - 1);
                }
                // A path ending in a colon needs a separator before any file name is appended.
                if (basePath.endsWith(":")) {
                    pathSuffix = "/";
                }
                try {
                    //erase any old list
                    fileNames = new String[0];
                    // The list is reset to an empty array first, so that a failed listing does not
                    // leave an earlier folder's entries on screen.
                    WidgetPainter.initList (FrameEditorCanvas.listState, fileNames, (EditorCanvas.screenHeight - 30) / 12);
                    
                    fileNames = FileFacade.listDir(basePath);
                    // A null listing gets the same error message as a folder with no frames.
                    if (fileNames != null) {
                        int j;
                        //count the consecutive frames 1.gif, 2.gif, ... and rename e.g. 1.GIF to 1.gif
                        frameCount = -1;
                        boolean redo = true;
                        while (redo) {
                            frameCount++;
                            redo = false;
                            
                            j = 0;
                            while (j < fileNames.length) {
                                if (fileNames[j].toUpperCase().equals((Integer.toString(frameCount + 1)).concat(".GIF"))) {
                                    try {
                                        // A name that differs only in case is renamed to the
                                        // lower-case .gif form used by the later open calls; a
                                        // failed rename is ignored and counting goes on.
                                        if (!fileNames[j].equals((Integer.toString(frameCount + 1)).concat(".gif"))) {
                                            FileFacade.rename(basePath + pathSuffix + fileNames[j], basePath + pathSuffix + Integer.toString(frameCount + 1) + ".gif");
                                        }
                                    }
                                    catch(IOException ie) { }
                                    
                                    redo = true;
                                    // Scanning stops at the first match, so each pass matches at
                                    // most one file.
                                    break;
                                }
                                j++;
                            }
                        }
                        // A frameCount of zero means 1.gif was absent.
                        if (frameCount > 0) {
                            frameLabels = new String[frameCount];
                            frameDelays = new int[frameCount];
                            frameSelected = new boolean[frameCount];
                            boolean sizesVary = false;
                            int sizeX = 0;
                            int sizeY = 0;
                            int cnt = 0;
                            int k = 0;
                            byte[] fhead = new byte[12];
                            while (k < frameCount) {
                                // Every frame starts with a delay of 100 and marked, so by default
                                // all frames restore to background.
                                frameDelays[k] = 100;
                                frameSelected[k] = true;
                                frameLabels[k] = (((((("X ".concat(String.valueOf(String.valueOf(Integer.toString(k + 1)))))).concat(".gif:")).concat(String.valueOf(String.valueOf(Integer.toString(frameDelays[k]))))).concat(UiStrings.getString(288))));
                                // Only the first 12 bytes of each frame are read: the six-byte
                                // signature and version, plus the logical screen width and height.
                                int handle = FileFacade.openFile(basePath + pathSuffix + Integer.toString(k + 1) + ".gif");
                                FileFacade.read(handle, fhead, 0, 12);
                                FileFacade.closeFile(handle);
                                // A file whose first four bytes are not "GIF8" ends the check; cnt
                                // holds its 1-based number, so a cnt of 3 names 3.gif in the
                                // error.
                                if ((((fhead[0] != "G".getBytes()[0]) | (fhead[1] != "I".getBytes()[0])) | (fhead[2] != "F".getBytes()[0])) | (fhead[3] != "8".getBytes()[0])) {
                                    cnt = k + 1;
                                    break;
                                }
                                else {
                                    if (k == 0) {
                                        // Width and height are little-endian 16-bit values at
                                        // bytes 6–7 and 8–9, e.g. bytes 64 and 1 give 64 + 256 =
                                        // 320.
                                        sizeX = fhead[6] + (fhead[7] * 256);
                                        sizeY = fhead[8] + (fhead[9] * 256);
                                    }
                                    else {
                                        // Every later frame must match the first frame's screen
                                        // size; the first mismatch ends the loop.
                                        if ((sizeX != (fhead[6] + (fhead[7] * 256))) | (sizeY != (fhead[8] + (fhead[9] * 256)))) {
                                            sizesVary = true;
                                            break;
                                        }
                                    }
                                }
                                k++;
                            }
                            
                            // At most one of sizesVary and cnt gets set, because either one ends
                            // the loop.
                            if (sizesVary) {
                                MessageBox.configure (EditorCanvas.titleImage, MessageBox.stateError, UiStrings.getString(264), UiStrings.getString(265), UiStrings.getString(266), UiStrings.getString(267), UiStrings.getString(268), UiStrings.getString(269));
                                EditorCanvas.needsRepaint = true;
                                EditorCanvas.showScreen(MIDlet1.menuScreen);
                            }
                            else {
                                if (cnt > 0) {
                                    MessageBox.configure (EditorCanvas.titleImage, MessageBox.stateError, UiStrings.getString(270), UiStrings.getString(271), (Integer.toString(cnt)).concat(".gif"), UiStrings.getString(272), UiStrings.getString(273), UiStrings.getString(274));
                                    EditorCanvas.needsRepaint = true;
                                    EditorCanvas.showScreen(MIDlet1.menuScreen);
                                }
                                else {
                                    // The displayable current during processing is kept so the
                                    // delay box can return to it.
                                    returnScreen = Display.getDisplay (MIDlet1.instance).getCurrent();
                                    // Moving to state 2 lets this same paint call go on below to
                                    // draw the title, soft keys and list.
                                    state = 2;
                                    WidgetPainter.initList (FrameEditorCanvas.listState, frameLabels, (EditorCanvas.screenHeight - 30) / 12);
                                }
                            }
                        }
                        else {
                            MessageBox.configure (EditorCanvas.titleImage, MessageBox.stateError, UiStrings.getString(247), UiStrings.getString(248), UiStrings.getString(249), UiStrings.getString(250), UiStrings.getString(251), UiStrings.getString(252));
                            EditorCanvas.needsRepaint = true;
                            EditorCanvas.showScreen(MIDlet1.menuScreen);
                        }
                    }
                    else {
                        MessageBox.configure (EditorCanvas.titleImage, MessageBox.stateError, UiStrings.getString(247), UiStrings.getString(248), UiStrings.getString(249), UiStrings.getString(250), UiStrings.getString(251), UiStrings.getString(252));
                        EditorCanvas.needsRepaint = true;
                        EditorCanvas.showScreen(MIDlet1.menuScreen);
                    }
                }
                catch(Exception e) {
                    // Any exception while listing, renaming or reading headers leaves state 6;
                    // paint draws nothing for that state.
                    state = 6;
                    MessageBox.configure (EditorCanvas.titleImage, MessageBox.stateError, UiStrings.getString(253), UiStrings.getString(254), UiStrings.getString(255), UiStrings.getString(256), UiStrings.getString(257), UiStrings.getString(258));
                    EditorCanvas.needsRepaint = true;
                    EditorCanvas.showScreen(MIDlet1.menuScreen);
                }
            }
        }
        if (state == 2) {
            // The title shows the frame count between strings 259 and 260.
            WidgetPainter.drawTitleBarWithIcon(g, UiStrings.getString(259).concat(String.valueOf(String.valueOf(Integer.toString(frameCount)))).concat(UiStrings.getString(260)), EditorCanvas.titleImage);
            WidgetPainter.drawSoftKeys(g, UiStrings.getString(14), true, UiStrings.getString(15), true);
            // After one full redraw, later paints in state 3 draw only the list.
            state = 3;
        }
        if (state == 3) {
            WidgetPainter.drawList(g, FrameEditorCanvas.listState);
        }
        if (state == 4) {
            // State 4 shows a centred notice while anim.gif is being written.
            WidgetPainter.drawOutlinedBold(g, UiStrings.getString(275), EditorCanvas.screenWidth / 2, EditorCanvas.screenHeight / 2, 17, 0xFF, 0, 0, 0, 0, 0);
        }
        if (state == 0) {
            // State is set to 1 before the browser opens, so the next paint of this canvas
            // processes the chosen folder; nextScreen is set to 10 for the browser.
            state = 1;
            FileBrowser.nextScreen = 10;
            EditorCanvas.showScreen(new FileBrowser());
        }
    }
    /**
     * Handles key input for the frame assembler.
     * List navigation in state 3 is handled by {@link WidgetPainter}.
     * 
     * @param  keyCode
     *             The key code of the physical key pressed.
     */
    public void keyPressed(int keyCode) {
        if (state == 3) {
            // Keys move the list only in state 3, and a repaint is forced only when handleListKey
            // reports a change.
            if (WidgetPainter.handleListKey(listState, getGameAction(keyCode))) {
                repaint();
                serviceRepaints();
            }
        }
        // The left soft key or the end key leaves without writing anything.
        if ((keyCode == EditorCanvas.softKeyLeft) | (keyCode == EditorCanvas.keyEnd)) {
            EditorCanvas.needsRepaint = true;
            EditorCanvas.showScreen(MIDlet1.menuScreen);
        }
        if ((keyCode == EditorCanvas.softKeyRight) | (keyCode == EditorCanvas.keyFire)) {
            //build animation file
            state = 4;
            repaint();
            serviceRepaints();
            
            int cnt = 0;
            
            int fcIn = 0;
            int fcOut = 0;
            try {
                // Any existing anim.gif is deleted so the output starts empty.
                if (FileFacade.checkExists(basePath + pathSuffix + "anim.gif") >= 0) {
                    FileFacade.deleteFile(basePath + pathSuffix + "anim.gif");
                }
                fcOut = FileFacade.openSecondaryFile(basePath + pathSuffix + "anim.gif");
                // buff is reused for the 13-byte header, the NETSCAPE block, the control extension
                // and the image descriptor; tt2 holds one data sub-block of up to 255 bytes; tt3
                // holds one length byte.
                byte[] buff = new byte[13];
                int ncolor = 0;
                // 768 bytes fit the largest colour table: 256 entries of three bytes each.
                byte[] colt = new byte[768];
                byte[] coltL = new byte[768];
                byte[] tt = new byte[13];
                int ixpos = 0;
                byte[] tt2 = new byte[256];
                byte[] tt3 = new byte[1];
                int slen = 0;
                currentFrame = 0;
                while (currentFrame < frameCount) {
                    fcIn = FileFacade.openFile(basePath + pathSuffix + Integer.toString(currentFrame + 1) + ".gif");
                    //read the header and the colour table
                    ixpos = 0;
                    int deplist = 0;
                    // The 13 bytes are the signature and version plus the logical screen
                    // descriptor; the packed byte at offset 10 holds the global table flag and the
                    // table size.
                    FileFacade.read(fcIn, buff, 0, 13);
                    
                    deplist = buff[ixpos + 10] & 7;
                    // The table has 2 << n entries, e.g. n = 7 gives 256 entries and 768 bytes; a
                    // cleared bit 128 means there is no global table.
                    ncolor = 2 << deplist;
                    if ((buff[10] & 128) == 0) {
                        ncolor = 0;
                    }
                    FileFacade.read(fcIn, colt, 0, ncolor * 3);
                    
                    //first frame only: write the header, global colour table and looping extension
                    if (currentFrame == 0) {
                        // write out data
                        FileFacade.writeSecondary(fcOut, buff, 0, 13);
                        
                        // Only the first frame's header and global table go into the output; slen
                        // and coltL keep that table for comparison with later frames.
                        FileFacade.writeSecondary(fcOut, colt, 0, ncolor * 3);
                        
                        slen = ncolor;
                        System.arraycopy(colt, 0, coltL, 0, slen * 3);
                        
                        ixpos = 0;
                        // Application extension introducer 0x21, label 0xFF and block size 11,
                        // followed by the NETSCAPE2.0 identifier.
                        buff[ixpos] = 33;
                        buff[ixpos + 1] = -1;
                        buff[ixpos + 2] = 11;
                        FileFacade.writeSecondary(fcOut, buff, 0, 3);
                        
                        FileFacade.writeSecondary(fcOut, "NETSCAPE2.0".getBytes(), 0, "NETSCAPE2.0".length());
                        ixpos = 0;
                        // A 3-byte sub-block holding id 1 and a little-endian loop count of 0,
                        // then a zero terminator; a loop count of zero repeats the animation
                        // forever.
                        buff[ixpos] = 3;
                        buff[ixpos + 1] = 1;
                        buff[ixpos + 2] = 0;
                        buff[ixpos + 3] = 0;
                        buff[ixpos + 4] = 0;
                        FileFacade.writeSecondary(fcOut, buff, 0, 5);
                        
                    }
                    //check for graphics control
                    FileFacade.read(fcIn, tt, 0, 2);
                    // Extensions other than graphic control (0x21 then 0xF9, which is -7 as a
                    // signed byte) are skipped, not copied.
                    while (((tt[0] == 33) & (tt[1] != -7))) {
                        //other extension block, skip it
                        FileFacade.read(fcIn, tt3, 0, 1);
                        // Sub-block sizes are unsigned bytes, so negative values are shifted up by
                        // 256, e.g. -1 becomes 255; a size of zero ends the chain.
                        cnt = tt3[0];
                        if (cnt < 0) {
                            cnt = 256 + cnt;
                        }
                        while (cnt > 0) {
                            FileFacade.read(fcIn, tt2, 0, cnt);
                            FileFacade.read(fcIn, tt3, 0, 1);
                            cnt = tt3[0];
                            if (cnt < 0) {
                                cnt = 256 + cnt;
                            }
                        }
                        FileFacade.read(fcIn, tt, 0, 2);
                    }
                    // An existing graphic control extension is copied with its transparency
                    // settings kept, but its delay and disposal method overwritten.
                    if ((tt[0] == 33) & (tt[1] == -7)) {
                        //write out graphic control with delays
                        ixpos = 0;
                        FileFacade.writeSecondary(fcOut, tt, ixpos, 2);
                        
                        // The six bytes are block size, packed field, two delay bytes, transparent
                        // index and terminator.
                        FileFacade.read(fcIn, buff, 0, 6);
                        // The delay is written as little-endian hundredths of a second, e.g. 3000
                        // ms gives 300, written as the bytes 44 and 1.
                        buff[2] = ((byte) (((frameDelays[currentFrame]) / 10) % 256));
                        buff[3] = ((byte) (((frameDelays[currentFrame]) / 10) / 256));
                        // Mask 227 clears bits 2–4, the disposal method; OR 8 sets method 2
                        // (restore to background) for marked frames, while unmarked frames get
                        // method 0.
                        if (frameSelected[currentFrame]) {
                            buff[1] = (byte) ((buff[1] & 227) | 8);
                        }
                        else {
                            buff[1] = (byte) (buff[1] & 227);
                        }
                        FileFacade.writeSecondary(fcOut, buff, 0, 6);
                        
                        // Reads the two bytes after the extension for the separator search below.
                        FileFacade.read(fcIn, tt, 0, 2);
                    }
                    else {
                        //there is no block for transparency or animation delay, need to create it
                        buff[0] = 33;
                        buff[1] = -7;
                        buff[2] = 4;
                        buff[3] = 0;
                        if (frameSelected[currentFrame]) {
                            buff[3] = 8;
                        }
                        buff[4] = ((byte) (((frameDelays[currentFrame]) / 10) % 256));
                        buff[5] = ((byte) (((frameDelays[currentFrame]) / 10) / 256));
                        buff[6] = 0;
                        buff[7] = 0;
                        FileFacade.writeSecondary(fcOut, buff, 0, 8);
                    }
                    //check if the colour table is the same as the first frame's
                    int colorN = 1;
                    // colorN stays 1 only when this frame's global table has the same entry count
                    // and bytes as the first frame's; the frame can then use the output's global
                    // table.
                    if (ncolor != slen) {
                        colorN = 0;
                    }
                    else {
                        int i = 0;
                        for (; i < (slen * 3); i++) {
                            if ((colt[i]) != (coltL[i])) {
                                colorN = 0;
                            }
                        }
                    }
                    // skip ahead to the image separator (0x2C)
                    while (tt[0] != (44)) {
                        //other block, skip it
                        FileFacade.read(fcIn, tt3, 0, 1);
                        // Until the image separator 0x2C appears, each block's sub-blocks are
                        // skipped using their length bytes, then two more bytes are read.
                        cnt = tt3[0];
                        if (cnt < 0) {
                            cnt = 256 + cnt;
                        }
                        while (cnt > 0) {
                            FileFacade.read(fcIn, tt2, 0, cnt);
                            FileFacade.read(fcIn, tt3, 0, 1);
                            cnt = tt3[0];
                            if (cnt < 0) {
                                cnt = 256 + cnt;
                            }
                        }
                        FileFacade.read(fcIn, tt, 0, 2);
                    }
                    // tt already holds the separator and the first byte of the left position, so
                    // the 8 bytes read next are the rest of the descriptor, with the packed field
                    // at buff[7].
                    if (tt[0] == (44)) {
                        //write out the image descriptor, flagging a local colour table if needed
                        FileFacade.read(fcIn, buff, 0, 8);
                        // A local table in the source frame is read and always written out.
                        if ((buff[7] & 128) != 0) {
                            //the frame's own colour table replaces the global one
                            deplist = buff[7] & 7;
                            ncolor = 2 << deplist;
                            FileFacade.read(fcIn, colt, 0, ncolor * 3);
                            colorN = 0;
                        }
                        if (colorN != 0) {
                            // Mask 120 keeps the interlace, sort and reserved bits and clears the
                            // local table flag and size bits, so the frame uses the global table.
                            buff[7] = (byte) (buff[7] & 120);
                        }
                        else {
                            // Otherwise the local table flag is set with size bits deplist, taken
                            // from the frame's own local table or else from its header; the table
                            // in colt is written right after the descriptor.
                            buff[7] = (byte) ((buff[7] & 120) | ((byte) 128 | (deplist)));
                        }
                        FileFacade.writeSecondary(fcOut, tt, 0, 2);
                        FileFacade.writeSecondary(fcOut, buff, 0, 8);
                        
                    }
                    //write out the local colour table if it differs from the first frame's
                    if (colorN == 0) {
                        FileFacade.writeSecondary(fcOut, colt, 0, ncolor * 3);
                    }
                    //copy the LZW code size and the image data sub-blocks
                    FileFacade.read(fcIn, tt3, 0, 1);
                    FileFacade.writeSecondary(fcOut, tt3, 0, 1);
                    FileFacade.read(fcIn, tt3, 0, 1);
                    FileFacade.writeSecondary(fcOut, tt3, 0, 1);
                    cnt = tt3[0];
                    if (cnt < 0) {
                        cnt = 256 + cnt;
                    }
                    // Image data sub-blocks are copied byte for byte until the zero-length
                    // terminator, which is written as well.
                    while (cnt > 0) {
                        FileFacade.read(fcIn, tt2, 0, cnt);
                        FileFacade.writeSecondary(fcOut, tt2, 0, cnt);
                        FileFacade.read(fcIn, tt3, 0, 1);
                        FileFacade.writeSecondary(fcOut, tt3, 0, 1);
                        cnt = tt3[0];
                        if (cnt < 0) {
                            cnt = 256 + cnt;
                        }
                    }
                    System.gc();
                    FileFacade.closeFile(fcIn);
                    
                    currentFrame = currentFrame + 1;
                }
                // 0x3B is the GIF trailer, which ends the file after the last frame.
                tt[0] = 59;
                FileFacade.writeSecondary(fcOut, tt, 0, 1);
                
                FileFacade.closeSecondaryFile(fcOut);
                MessageBox.configure (EditorCanvas.titleImage, MessageBox.stateDone, UiStrings.getString(276), UiStrings.getString(277), UiStrings.getString(278), UiStrings.getString(279), UiStrings.getString(280), UiStrings.getString(281));
            }
            catch(IOException e) {
                // On an IOException both handles are closed, any error while closing is ignored,
                // and the message names the frame being processed, e.g. 4.gif when currentFrame is
                // 3.
                System.out.print(e.getMessage());
                try {
                    FileFacade.closeFile(fcIn);
                    FileFacade.closeSecondaryFile(fcOut);
                    System.gc();
                }
                catch(IOException fe) { }
                MessageBox.configure (EditorCanvas.titleImage, MessageBox.stateError, UiStrings.getString(282), UiStrings.getString(283), UiStrings.getString(284), UiStrings.getString(285), (Integer.toString(currentFrame + 1)).concat(".gif"), UiStrings.getString(286));
            }
            // Whether the build worked or failed, control returns to the menu.
            EditorCanvas.needsRepaint = true;
            EditorCanvas.showScreen(MIDlet1.menuScreen);
        }
        if ((keyCode == EditorCanvas.altKeyRight) | (keyCode == Canvas.KEY_NUM5)) {
            //change timing of a frame
            delayBox = new TextBox(UiStrings.getString(287), "", 255, TextField.NUMERIC);
            delayBox.addCommand(new Command(UiStrings.getString(15), Command.OK, 1));
            delayBox.addCommand(new Command(UiStrings.getString(262), Command.ITEM, 2));
            delayBox.setString (Integer.toString(frameDelays[WidgetPainter.getListSelectedIndex(listState)]));
            
            delayBox.setCommandListener (this);
            EditorCanvas.showScreen(delayBox);
        }
        if ((keyCode == EditorCanvas.altKeyLeft) | (keyCode == Canvas.KEY_NUM4)) {
            //toggle select/deselect
            for (int i = 0; i < frameCount; i++) {
                frameSelected[i] = !frameSelected[i];
                String selected = "";
                if (frameSelected[i]) {
                    selected = "X ";
                }
                frameLabels[i] = ((((((selected.concat(String.valueOf(String.valueOf(Integer.toString(i + 1)))))).concat(".gif:")).concat(String.valueOf(String.valueOf(Integer.toString(frameDelays[i]))))).concat(UiStrings.getString(288))));
            }
            int ox = listState.posX;
            int oy = listState.posY;
            WidgetPainter.initList (listState, frameLabels, (EditorCanvas.screenHeight - 30) / 12);
            listState.posX = ox;
            listState.posY = oy;
            // State 2, together with the forced repaint, redraws the title, the soft keys and the
            // updated list.
            state = 2;
            repaint();
            serviceRepaints();
        }
    }
}
