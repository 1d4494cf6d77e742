package tallavex;

import java.io.IOException;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

/**
 * Start-up screen that loads all resources, detects vendor quirks,
 * and opens the main menu when a soft key is pressed.
 *
 * <p>This canvas is responsible for:
 * <ul>
 *   <li>Loading all image resources on the first paint cycle</li>
 *   <li>Detecting the platform type (MIDP 1.0 vs 2.0) and adjusting layout</li>
 *   <li>Detecting the phone vendor (Motorola, Sony Ericsson, Nokia) and
 *       configuring key codes accordingly</li>
 *   <li>Showing a progress bar with {@code loadStep}/{@code loadProgress}</li>
 *   <li>Switching to {@link MainMenuCanvas} after a language soft key is pressed</li>
 * </ul>
 *
 * @see MIDlet1
 * @see MainMenuCanvas
 */
public class Platform extends Canvas {

    /** Initialized to 1; not read by this class. */
    static int fileApi = 1;

    /** Cached platform type: 1 = MIDP 1.0, 2 = MIDP 2.0. */
    static int platformType = 0;
    /** Guard flag preventing repeated probing. */
    static int platformProbed = 0;

    // -- Loading progress --------------------------------------------------

    /** Total number of resource-loading steps (divisor for the progress bar). */
    static int loadProgress = 0;
    /** Current step counter incremented after each resource loads. */
    static int loadStep = 0;

    // -- Helpers -----------------------------------------------------------

    /** Loop index for the splash border lines. */
    static int assetIndex;
    /** Value of {@link WidgetPainter#getFontHeight()}, captured during initLayout. */
    static int halfHeight;
    /** Not read by this class. */
    static int rootCursor;
    /** Not read by this class. */
    static boolean defaultFlag = false;

    // -- Screen dimensions captured during initLayout ----------------------

    static int screenWidth;
    static int screenHeight;

    // -- Visual elements ---------------------------------------------------

    /** Image shown on the splash screen. */
    static Image splashImage;
    /** Vertical position of the striped header band. */
    static int headerLineY;
    static int frameY1;
    static int frameY2;
    static int frameY3;

    /** RMS store handle. */
    static RecordStore settingsStore = null;

    /** Detected vendor label, shown in the title bar. */
    static String vendorName = "-=Siemens=-";
    
    // -- Canvas lifecycle flags --------------------------------------------

    /** True on the first call to {@code paint()}; triggers one-time initialization. */
    boolean firstPaint = true;
    /** True once loading is finished and the soft keys are active. */
    boolean menuReady = false;

    /**
     * Constructs the Platform canvas.
     *
     */
    public Platform() {
        try {
           
	        // Must equal the number of loadStep++ calls in loadImages (4 help, 3 clock, 8 file, 6
	        // menu, 2 title/palette, 3 mode and 7 tool images, 33 in all). Adding an image means
	        // raising this, or the bar stops short of full.
	        loadProgress = 33;
	
	        loadStep = 0;
	        firstPaint = true;                       // first call
	        menuReady = false;			// menu screen ready for painting?
	        // Full-screen mode is set before the first paint, so the getWidth() and getHeight()
	        // read in initLayout give the full-screen size.
	        initFullScreen();
	        serviceRepaints();             // redraw screen
	        initHook();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Enables full-screen mode on MIDP 2.0 platforms.  
     * In MIDP 1.0 this is a no-op.
     *
     */
    public void initFullScreen() {
        try {
            // Spacer class exists only on MIDP 2.0
            if( getPlatformType() == 2) {
                setFullScreenMode(true);
            }
        } catch( Exception e ) {
            
        }
    }

    // -- Layout initialization ----------------------------------------------

    /**
     * Computes canvas dimensions based on the current screen size,
     * detects the vendor, configures key codes, and pushes layout values
     * into other canvas classes.
     *
     */
    public void initLayout() {
        halfHeight = WidgetPainter.getFontHeight();
        
        // detectVendor must run first: the vendorName checks below read the label it sets.
        detectVendor();
        
        // Both probes must come before their reads below. FileFacade.fileApi picks the path suffix
        // and PlatformImages.platform gates the picture sizing.
        FileFacade.detectFileApi();
        PlatformImages.detectPlatform();
        
        screenWidth = getWidth();
        screenHeight = getHeight();

        //  picture size follows the screen, padded up to a multiple of 8
        if( PlatformImages.platform == 2 ) {                
            // On other platforms canvasWidth and canvasHeight keep the values they already hold,
            // and initBuffers sizes its arrays from them.
            EditorCanvas.canvasWidth  = screenWidth;
            EditorCanvas.canvasHeight = screenHeight;

	        if( EditorCanvas.canvasWidth % 8 == 0 ) {
	            EditorCanvas.paddedWidth = EditorCanvas.canvasWidth;
	        }
	        else {
	            // Rounds up to the next multiple of 8, e.g. 175 -> 176, while 176 stays 176.
	            EditorCanvas.paddedWidth = (EditorCanvas.canvasWidth / 8 + 1) * 8;
	        }
	        if( EditorCanvas.canvasHeight % 8 == 0 ) {
	            EditorCanvas.paddedHeight = EditorCanvas.canvasHeight;
	        }
	        else {
	            EditorCanvas.paddedHeight = (EditorCanvas.canvasHeight / 8 +1) * 8;
	        }
        }

        // screens larger than 101x80 use the half-scale view
        EditorCanvas.halfScale = (screenHeight > 80) & (screenWidth > 101);

        // E.g. 176x208 is half-scale: (176-49)/2 = 63 wide and (208-22)/2 = 93 high. 101x80 is
        // not, since both sides must be strictly larger: 26*2 = 52 wide and 29*2 = 58 high.
        EditorCanvas.viewWidthCells =  (screenWidth - 49) / 2;
        EditorCanvas.visibleWidth = (screenWidth - 49) / 2;

        if( !EditorCanvas.halfScale ) {
            EditorCanvas.viewWidthCells *= 2;
            EditorCanvas.visibleWidth *= 2;
        }

        EditorCanvas.viewHeightCells = (screenHeight - 22) / 2;
        EditorCanvas.visibleHeight = (screenHeight - 22) / 2;

        if( !EditorCanvas.halfScale ) {
            EditorCanvas.viewHeightCells *= 2;
            EditorCanvas.visibleHeight *= 2;
        }

        // Sony Ericsson root is "c:"
        if( vendorName == "-=Sony Ericsson=-" )
            FileFacade.rootPath = "c:";
        // The Sony Ericsson root is already applied here. Motorola's root is set after, so its
        // path always gets "/" whatever fileApi is.
        FileBrowser.currentPath = FileFacade.rootPath;

        // file API 2 needs a trailing "/"
        if( FileFacade.fileApi == 2 ) {
            FileBrowser.currentPath = FileFacade.rootPath + "/";
        } 

        // Motorola root is "a"
        if( vendorName == "-=Motorola=-" )
        {
            // vendorName is compared by reference. This matches because detectVendor assigns the
            // same literal, and equal string literals are one interned object.
            FileFacade.rootPath = "a";
            FileBrowser.currentPath = FileFacade.rootPath + "/";
        }
            
        // Each screen keeps its own copy of the sizes. This method is rerun from keyPressed, so
        // new values must reach all of them.
        EditorCanvas.fontHeight = halfHeight;
        EditorCanvas.screenWidth = screenWidth;
        EditorCanvas.screenHeight = screenHeight;
        // A rerun discards any clipboard state.
        EditorCanvas.hasClipboard = false;

        WidgetPainter.screenWidth = screenWidth;
        WidgetPainter.screenHeight = screenHeight;

        BmxPlayer.canvasWidth = screenWidth;
        BmxPlayer.canvasHeight = screenHeight;

        Player16x64.screenWidth = screenWidth;
        Player16x64.screenHeight = screenHeight;
        
        QuickMenu.screenWidth = screenWidth;
        QuickMenu.screenHeight = screenHeight;
        QuickMenu.selected = 0;
        AboutCanvas.screenWidth = screenWidth;
        AboutCanvas.screenHeight = screenHeight;
        TextEditorCanvas.typedText = true;
        FileIO.mode = 0;
        FileIO.secondaryMode = 0;

        // init Palette Canvas
        PaletteCanvas.usedColors = new boolean[256];
    }

    // -- RMS settings persistence -------------------------------------------

    /**
     * Loads persisted settings from the RMS store.
     *
     * <p>Values are stored as individual single-byte records:
     * <ul>
     *   <li>Record 1 -- {@link UiStrings#language}</li>
     *   <li>Record 2 -- {@link EditorCanvas#simpleQuantize}</li>
     *   <li>Record 3 -- {@link EditorCanvas#useFixedPalette}</li>
     *   <li>Record 4 -- {@link SettingsCanvas#directKeys}</li>
     *   <li>Record 5 -- {@link EditorCanvas#autoClean}</li>
     * </ul>
     *
     */
    public void loadSettings() {
        try {
            // createIfNecessary is false, so before anything has been saved the open throws
            // RecordStoreNotFoundException. That is a RecordStoreException, caught below, and
            // every setting keeps its current value.
            settingsStore = RecordStore.openRecordStore( "pcdata", false );

            // RMS record IDs start at 1, and each record here holds a single byte.
            UiStrings.language = settingsStore.getRecord(1)[0];

            // Each flag is true only when its byte is exactly 1.
            EditorCanvas.simpleQuantize = settingsStore.getRecord(2)[0] == 1;
            EditorCanvas.useFixedPalette = settingsStore.getRecord(3)[0] == 1;
            SettingsCanvas.directKeys = settingsStore.getRecord(4)[0] == 1;
            EditorCanvas.autoClean = settingsStore.getRecord(5)[0] == 1;
            settingsStore.closeRecordStore();
        } catch (RecordStoreException rses) {

        }
    }

    /**
     * Returns the platform type, probing it on the first call by looking
     * for {@code javax.microedition.lcdui.Spacer}.
     *
     * @return 1 = MIDP 1.0, 2 = MIDP 2.0
     */
    static int getPlatformType() {
        // Probed once; later calls return the cached type.
        if( platformProbed == 0 ) { // if not detected
            platformProbed = 1;
            platformType = 1;

            // Spacer is a MIDP 2.0 class
            boolean cancelled = false;
            try {
                // Class.forName throws ClassNotFoundException when the class is absent, leaving
                // the type at 1.
                Class.forName("javax.microedition.lcdui.Spacer"); 
                cancelled = true;
            } catch (Exception e) {
            }
            if( cancelled ) platformType = 2;
        }
        return platformType;
    }

    /**
     * Hook method called during construction.
     *
     * @throws Exception if initialization fails
     */
    private void initHook()
        throws Exception {
    }

    /**
     * Repaints immediately unless the half-scale view is in use.
     *
     */
    public void repaintIfSmall() {
        // With the half-scale view no intermediate repaint happens, so the bar is drawn only when
        // loading ends.
        if( !EditorCanvas.halfScale ) {
            repaint(); serviceRepaints(); 
        }
    }

    // -- Resource loading ---------------------------------------------------

    /**
     * Loads all image assets, advancing the loading progress bar.
     *
     * <p>Unless the half-scale view is in use, the screen is repainted
     * after each image is loaded so the user sees incremental progress.
     *
     */
    public void loadImages() {
        
        repaintIfSmall();
        // One try covers every image: the first failed load skips all later ones, while menuReady
        // is still set after the catch.
        try {
            MessageBox.icons[0] = Image.createImage("/tallavex/msg1.png"); loadStep++; repaintIfSmall();      
            MessageBox.icons[1] = Image.createImage("/tallavex/msg2.png");  loadStep++; repaintIfSmall(); 
            MessageBox.icons[2] = Image.createImage("/tallavex/msg3.png"); loadStep++; repaintIfSmall(); 
            MessageBox.icons[3] = Image.createImage("/tallavex/msg4.png"); loadStep++; repaintIfSmall(); 
            
            // MIDP 1.0 gets the plain clock set and MIDP 2.0 the "n" set. Both add three steps, so
            // the total stays 33.
            if( getPlatformType() == 1 ) {
                EditorCanvas.clockIcons[0] = Image.createImage("/tallavex/clock.png"); loadStep++; repaintIfSmall(); 
                EditorCanvas.clockIcons[1] = Image.createImage("/tallavex/clock2.png"); loadStep++; repaintIfSmall(); 
                EditorCanvas.clockIcons[2] = Image.createImage("/tallavex/clock3.png"); loadStep++; repaintIfSmall();
            } else {
                EditorCanvas.clockIcons[0] = Image.createImage("/tallavex/clockn.png"); loadStep++; repaintIfSmall(); 
                EditorCanvas.clockIcons[1] = Image.createImage("/tallavex/clockn2.png"); loadStep++; repaintIfSmall(); 
                EditorCanvas.clockIcons[2] = Image.createImage("/tallavex/clockn3.png"); loadStep++; repaintIfSmall();
            }
            
            FileBrowser.images[0] = Image.createImage("/tallavex/folder.png"); loadStep++; repaintIfSmall(); 
            FileBrowser.images[1] = Image.createImage("/tallavex/unkfile.png");  loadStep++; repaintIfSmall(); 
            FileBrowser.images[2] = Image.createImage("/tallavex/bmpfile.png"); loadStep++; repaintIfSmall(); 
            FileBrowser.images[3] = Image.createImage("/tallavex/bmxfile.png"); loadStep++; repaintIfSmall();
            FileBrowser.images[4] = Image.createImage("/tallavex/wbmpfile.png"); loadStep++; repaintIfSmall();
            FileBrowser.images[5] = Image.createImage("/tallavex/giffile.png"); loadStep++; repaintIfSmall();
            FileBrowser.images[6] = Image.createImage("/tallavex/disk.png"); loadStep++; repaintIfSmall();
            FileBrowser.images[7] = Image.createImage("/tallavex/pcffile.png"); loadStep++; repaintIfSmall();

            MainMenuCanvas.icons[0] = Image.createImage("/tallavex/newfile.png"); loadStep++; repaintIfSmall(); 
            MainMenuCanvas.icons[1] = Image.createImage("/tallavex/openfile.png");  loadStep++; repaintIfSmall(); 
            MainMenuCanvas.icons[2] = Image.createImage("/tallavex/savefile.png"); loadStep++; repaintIfSmall(); 
            MainMenuCanvas.icons[3] = Image.createImage("/tallavex/procfile.png"); loadStep++; repaintIfSmall();
            MainMenuCanvas.rightArrow = Image.createImage("/tallavex/arr.png"); loadStep++; repaintIfSmall(); 
            MainMenuCanvas.leftArrow = Image.createImage("/tallavex/arl.png"); loadStep++; repaintIfSmall();

	        EditorCanvas.titleImage = Image.createImage("/tallavex/icon.png"); loadStep++; repaintIfSmall();
            PaletteCanvas.paletteIcon = Image.createImage("/tallavex/kraski.png"); loadStep++; repaintIfSmall();
            
            EditorCanvas.modeIcons[0] = Image.createImage("/tallavex/bmp.png"); loadStep++; repaintIfSmall(); 
            EditorCanvas.modeIcons[1] = Image.createImage("/tallavex/bmpbw.png"); loadStep++; repaintIfSmall(); 
            EditorCanvas.modeIcons[2] = Image.createImage("/tallavex/bmx.png"); loadStep++; repaintIfSmall();

            EditorCanvas.toolIconSheet[0] = Image.createImage("/tallavex/toolz.png"); loadStep++; repaintIfSmall();
            EditorCanvas.effectIcons[0] = Image.createImage("/tallavex/unieffs.png"); loadStep++; repaintIfSmall();
            EditorCanvas.selectIcons[0] = Image.createImage("/tallavex/selects.png"); loadStep++; repaintIfSmall();
            UpdateScreen.updateIcon = Image.createImage("/tallavex/updicon.png"); loadStep++; repaintIfSmall();
            QuickMenu.toolIcons[0] = Image.createImage("/tallavex/tools.png"); loadStep++; repaintIfSmall();
            QuickMenu.toolIcons[1] = Image.createImage("/tallavex/unieff.png"); loadStep++; repaintIfSmall();
            QuickMenu.toolIcons[2] = Image.createImage("/tallavex/sela.png"); loadStep++; repaintIfSmall();
        } catch (Exception cx) {
                cx.printStackTrace();
        }
        // Set even after a failed load, so the soft keys still respond.
        menuReady = true;
        repaint(); serviceRepaints(); 
    }

    // -- Vendor key configuration -------------------------------------------
    
    /**
     * Detects the phone vendor at runtime using vendor-specific Java APIs
     * and system properties.
     *
     * <p>Detection sequence:
     * <ol>
     *   <li>Check system property {@code IMEI} (Motorola)</li>
     *   <li>Check for {@code com.motorola.multimedia.Vibrator} class</li>
     *   <li>Check system property {@code com.sonyericsson.imei}</li>
     *   <li>Check Nokia system properties {@code com.nokia.mid.imei},
     *       {@code com.nokia.IMEI}, {@code phone.imei}</li>
     * </ol>
     *
     * <p>For each vendor, the appropriate key codes ({@link EditorCanvas#keyFire},
     * {@link EditorCanvas#altKeyDown}, {@link EditorCanvas#altKeyLeft},
     * {@link EditorCanvas#altKeyRight}, {@link EditorCanvas#keyEnd},
     * {@link EditorCanvas#keyCall}, {@link EditorCanvas#softKeyRight},
     * {@link EditorCanvas#softKeyLeft}, {@link EditorCanvas#altKeyUp})
     * are configured, and {@link #vendorName} is set to the vendor label.
     *
     */
    public void detectVendor() {
        // Motorola exposes an IMEI system property
        try {
            // System.getProperty returns null for an unknown key. The equals call then throws
            // NullPointerException, caught below, and this vendor is skipped.
            String tmpStr = System.getProperty("IMEI");
            if( !tmpStr.equals("") ) {
                // The two Motorola branches set identical key codes and label.
                EditorCanvas.keyFire = -20;
                EditorCanvas.altKeyUp = -1;
                EditorCanvas.altKeyDown = -6;
                EditorCanvas.altKeyLeft = -2;
                EditorCanvas.altKeyRight = -5;
                EditorCanvas.keyEnd = -11;
                EditorCanvas.keyCall = -10;
                EditorCanvas.softKeyLeft = -21;
                EditorCanvas.softKeyRight = -22;
                vendorName = "-=Motorola=-";
            }
        } catch (Exception e1) {
        }
        
        // The checks run in this order and each match overwrites the keys and label. Nokia
        // therefore wins over Sony Ericsson, and Sony Ericsson over Motorola.
        try {
//          Motorola ?
            Class.forName("com.motorola.multimedia.Vibrator");
            // its Motorola device
            EditorCanvas.keyFire = -20;
            EditorCanvas.altKeyUp = -1;
            EditorCanvas.altKeyDown = -6;
            EditorCanvas.altKeyLeft = -2;
            EditorCanvas.altKeyRight = -5;
            EditorCanvas.keyEnd = -11;
            EditorCanvas.keyCall = -10;
            EditorCanvas.softKeyLeft = -21;
            EditorCanvas.softKeyRight = -22;
            vendorName = "-=Motorola=-";
        } catch (Exception e1) {
        }

        // SonyEricsson ?
        try {
            // SonyEricsson have systemproperty with IMEI
            String tmpStr = System.getProperty(
                "com.sonyericsson.imei"
            );

            if( !tmpStr.equals("") ) {
                // its SonyErricsson device
                EditorCanvas.keyFire = -5;
                EditorCanvas.altKeyUp = -1;
                EditorCanvas.altKeyDown = -2;
                EditorCanvas.altKeyLeft = -3;
                EditorCanvas.altKeyRight = -4;
                EditorCanvas.keyEnd = -8;
                EditorCanvas.keyCall = -11;
                EditorCanvas.softKeyLeft = -6;
                EditorCanvas.softKeyRight = -7;
                vendorName = "-=Sony Ericsson=-";
            }
        } catch (Exception e1) {
        }

        // Nokia ?
        try {
            // Nokia have systemproperty with IMEI
            String tmpStr = System.getProperty("com.nokia.mid.imei");
            String tmpStr2 = System.getProperty("com.nokia.IMEI");
            String tmpStr3 = System.getProperty("phone.imei");
            // | evaluates every operand, so all three properties must exist. One null throws and
            // skips the Nokia branch even if another holds a value.
            if( !tmpStr.equals("") | !tmpStr2.equals("") | !tmpStr3.equals("") ) {
                // its Nokia device
                EditorCanvas.keyFire = -5;
                EditorCanvas.altKeyUp = -1;
                EditorCanvas.altKeyDown = -2;
                EditorCanvas.altKeyLeft = -3;
                EditorCanvas.altKeyRight = -4;
                EditorCanvas.keyEnd = -11;
                EditorCanvas.keyCall = -10;
                EditorCanvas.softKeyLeft = -6;
                EditorCanvas.softKeyRight = -7;
                vendorName = "-=Nokia=-";
            }
        } catch (Exception e1) {
        }
    }
    
    
    
    
    // -- Splash screen rendering --------------------------------------------

    /**
     * Draws the boot splash: title bar, shaded side borders,
     * the striped blue header band, the splash image and the version title.
     *
     * @param g the Graphics context to draw into
     *
     */
    public void drawSplash(Graphics g) {
        // The title is the vendor label plus the MIDP level, e.g. "-=Nokia=-MIDP2".
        WidgetPainter.drawTitleBar(g, vendorName + "MIDP" + Integer.toString(getPlatformType()) );
        
        // 3-pixel shaded side borders
        for( assetIndex = 0; assetIndex < 3; assetIndex++ ) {
            // Greys 255, 235 and 215 from the outer line inward.
            g.setColor(255 - assetIndex*20, 255 - assetIndex*20, 255 - assetIndex*20);
            g.drawLine(2 + assetIndex, 16, 2 + assetIndex, screenHeight - 2);
            g.drawLine(screenWidth - 3 - assetIndex, 16, screenWidth - 3 - assetIndex, screenHeight - 2);
        }
        
        // Blue lines
        g.setColor(0, 0, 255);
        // The band is 13 rows, headerLineY to headerLineY + 12. Rows 1, 4-5 and 9-11 are blue;
        // rows 0, 2-3, 6-8 and 12 are light blue.
        g.drawLine(2, headerLineY + 1, screenWidth - 2, headerLineY + 1);
        g.drawLine(2, headerLineY + 4, screenWidth - 2, headerLineY + 4);
        g.drawLine(2, headerLineY + 5, screenWidth - 2, headerLineY + 5);
        g.drawLine(2, headerLineY + 9, screenWidth - 2, headerLineY + 9);
        g.drawLine(2, headerLineY + 10, screenWidth - 2, headerLineY + 10);
        g.drawLine(2, headerLineY + 11, screenWidth - 2, headerLineY + 11);

        // Light-blue lines
        g.setColor(128, 128, 255);
        g.drawLine(2, headerLineY, screenWidth - 2, headerLineY);
        g.drawLine(2, headerLineY + 2, screenWidth - 2, headerLineY + 2);
        g.drawLine(2, headerLineY + 3, screenWidth - 2, headerLineY + 3);
        g.drawLine(2, headerLineY + 6, screenWidth - 2, headerLineY + 6);
        g.drawLine(2, headerLineY + 7, screenWidth - 2, headerLineY + 7);
        g.drawLine(2, headerLineY + 8, screenWidth - 2, headerLineY + 8);
        g.drawLine(2, headerLineY + 12, screenWidth - 2, headerLineY + 12);
        
        // Anchor 3 is HCENTER | VCENTER, so the image is centred on this point.
        g.drawImage(splashImage, screenWidth / 4 - 2, (screenHeight+headerLineY) / 2, 3 );

        // The title sits above the band by (screenHeight - 80) / 12. E.g. at 208 high, headerLineY
        // is 52 and the offset 10, so y = 42.
        WidgetPainter.drawOutlinedLargeBold(g, "TallaVex " + UpdateScreen.version,
                screenWidth / 2, headerLineY - (screenHeight-80)/12,
                Graphics.HCENTER | Graphics.TOP,
                48, 111, 160, 96, 222, 255);
    }
    
    
    // -- Main paint loop ----------------------------------------------------

    /**
     * Main paint method.  On the first call: initializes layout, settings,
     * loads the splash image, and renders the splash + progress bar.
     * On subsequent calls: draws the progress bar or soft-key labels.
     *
     * @param g the Graphics context to draw into
     */
    protected void paint(Graphics g) {
        
        if( firstPaint ) {
            // Cleared before the heavy work, so a repaint requested while loading does not rerun
            // it.
            firstPaint = false; // only once
            // initLayout must come first because it sets screenHeight, used below. loadSettings
            // then sets the language that getString(1) reads.
            initLayout();
            loadSettings();
            
            try {
                splashImage = Image.createImage("/tallavex/krski.png");
            } catch (IOException e2) {
            }

	        // E.g. at 208 high: 52, 91, 117 and 143.
	        headerLineY = screenHeight * 4 / 16;
	        frameY1 = screenHeight * 7 / 16;
	        frameY2 = screenHeight * 9 / 16;
	        frameY3 = screenHeight * 11 / 16;
	
	        drawSplash(g);
	    
	        // fileApi 0 means no file system: show the notice, skip image loading and offer only
	        // exit.
	        if( FileFacade.fileApi > 0 ) {
	            WidgetPainter.drawOutlinedBold(g, UiStrings.getString(1),
	                    screenWidth - 4, frameY1,
	                    Graphics.RIGHT | Graphics.TOP,
	                    255, 128, 0, 128, 64, 0);
	            
	            WidgetPainter.drawOutlinedBold(g, "contact@mail.example",
	                    screenWidth - 4, frameY2,
	                    Graphics.RIGHT | Graphics.TOP,
	                    48, 111, 160, 96, 222, 255);
                
	            WidgetPainter.drawSmallText(g, "26.08.2006",
	                    screenWidth - 4, frameY3 , Graphics.RIGHT | Graphics.TOP,
	                    64, 64, 64, false);

	            // menuReady stays false until loading ends, so each repaint it requests draws the
	            // progress branch below.
	            loadImages();
            } else {
                WidgetPainter.drawOutlinedBold(g, "No filesystem",
                        screenWidth - 4, frameY1,
                        Graphics.RIGHT | Graphics.TOP,
                        255, 0, 0, 0, 0, 0);
                
                WidgetPainter.drawOutlinedBold(g, "Нет файловой",
                        screenWidth - 4, frameY2,
                        Graphics.RIGHT | Graphics.TOP,
                        255, 0, 0, 0, 0, 0);
                
                WidgetPainter.drawOutlinedBold(g, "системы",
                        screenWidth - 4, frameY3,
                        Graphics.RIGHT | Graphics.TOP,
                        255, 0, 0, 0, 0, 0);
                menuReady = true;
            }
        }

//      If menu should be painting, paint it
        if( menuReady ) {
            // Runs on every paint once loading is done.
            EditorCanvas.resetState();
            if( FileFacade.fileApi > 0 )
                WidgetPainter.drawSoftKeys(g, "English", true, "Русский", true);
            else
                WidgetPainter.drawSoftKeys(g, "Exit", true, "Выход", true);
        } else {
//          Progress bar on bottom of screen
            
            WidgetPainter.drawProgressPercent(g,
                    10, screenHeight - 13,
                    screenWidth - 11, screenHeight - 1,
                    loadProgress, loadStep );
        }
        
    }

    // -- Buffer initialization ----------------------------------------------

    /**
     * Allocates all pixel buffers, builds the palette, creates the
     * preview image (filled white) and the draw buffer (filled with
     * palette colour 255), then fills the draw buffer with the background.
     *
     */
    public void initBuffers() {
        // Arrays are indexed [x][y] and sized from canvasWidth and canvasHeight, which initLayout
        // sets only on platform 2.
        EditorCanvas.pixels = new byte[EditorCanvas.canvasWidth][EditorCanvas.canvasHeight];
        EditorCanvas.undoPixels = new byte[EditorCanvas.canvasWidth][EditorCanvas.canvasHeight];
        EditorCanvas.clipboardPixels = new byte[EditorCanvas.canvasWidth][EditorCanvas.canvasHeight];        
        // The palette must exist before paletteColor(255) below.
        PaintCanvas.buildPalette();

        // Padded to a multiple of 8. Only the canvas area is filled, but a new mutable image
        // starts all white, so the padding is white too.
        EditorCanvas.previewImage = Image.createImage(EditorCanvas.paddedWidth, EditorCanvas.paddedHeight);
        Graphics pg = EditorCanvas.previewImage.getGraphics();

            pg.setColor(255, 255, 255);
            pg.fillRect(0, 0, EditorCanvas.canvasWidth, EditorCanvas.canvasHeight);

        EditorCanvas.drawBuffer = Image.createImage(EditorCanvas.canvasWidth, EditorCanvas.canvasHeight);
        Graphics pg2 = EditorCanvas.drawBuffer.getGraphics();

        pg2.setColor(EditorCanvas.paletteColor(255));
        pg2.fillRect(0, 0, EditorCanvas.canvasWidth, EditorCanvas.canvasHeight);
        EditorCanvas.fillWithBackground();
        EditorCanvas.command = "";
        // initLayout has just set the visible area to the whole view; fit it to the picture again
        EditorCanvas.resetState();
    }
    
    
    // -- Input handling -----------------------------------------------------

    /**
     * Handles key presses.  Right soft key ({@link EditorCanvas#softKeyRight})
     * sets the language to Russian ({@link UiStrings#language} = 0),
     * re-initializes layout and buffers when {@link PlatformImages#platform}
     * is 2, and opens the main menu.
     * Left soft key ({@link EditorCanvas#softKeyLeft})
     * sets the language to English ({@link UiStrings#language} = 1)
     * and does the same.  Without a file system both keys exit.
     *
     * @param keyCode the key code of the pressed key
     */
    public void keyPressed(int keyCode) {
        // The chosen soft key overrides the language loaded from RMS. On platform 2, layout and
        // buffers are rebuilt to match the current screen size.
        if( menuReady & (keyCode == EditorCanvas.softKeyRight)) {
            if( FileFacade.fileApi > 0 ) {
                UiStrings.language = 0; // Russian
                if( PlatformImages.platform == 2 ) {
					initLayout();
					initBuffers();
                }
                MIDlet1.display.setCurrent(new MainMenuCanvas());
            } else {
                MIDlet1.exitApp();
            }
        }

        // == binds tighter than &, so this is the same test as the parenthesised one above.
        if( menuReady & keyCode == EditorCanvas.softKeyLeft) {
            if( FileFacade.fileApi > 0 ) {
                UiStrings.language = 1; // English
                if( PlatformImages.platform == 2 ) {
		            initLayout();
					initBuffers();
                }
                MIDlet1.display.setCurrent(new MainMenuCanvas());
            } else {
                MIDlet1.exitApp();
            }
        }
    }

}
