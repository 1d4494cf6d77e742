package tallavex;

import java.io.IOException;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.control.VideoControl;

/**
 * Live camera preview canvas using the MMAPI Player and VideoControl.
 *
 * <p>Creates a {@code capture://video} player, initializes the video
 * display mode to {@link VideoControl#USE_DIRECT_VIDEO}, and starts
 * streaming.  Pressing the capture key or the 5 key takes a snapshot
 * via {@link VideoControl#getSnapshot(String)} and passes the
 * bytes to {@link ImageCodecCanvas#importImage(byte[])} for decoding.
 *
 * <p>Pressing the left soft key returns to {@link MIDlet1#menuScreen}.
 *
 * @see ImageCodecCanvas
 */
public class CameraCanvas extends Canvas implements CommandListener {

    /** Set to true; not read by this class. */
    static boolean cameraEnabled = true;

    /** VideoControl for displaying camera output and capturing snapshots. */
    static VideoControl videoControl;

    /** MMAPI player for the camera source. */
    static Player player;

    /**
     * Constructs the CameraCanvas: enables fullscreen mode on
     * MIDP 2.0, creates a capture://video player, initializes the direct-video
     * display, and registers the command listener.
     *
     * <p>The MediaException and IOException catches are intentionally
     * empty: a camera that cannot be had leaves videoControl null, and
     * the editor then shows its no-camera message instead of this canvas.
     */
    public CameraCanvas() {
        // setFullScreenMode exists only on MIDP 2.0.
        try {
            if( Platform.getPlatformType() == 2) {
                setFullScreenMode(true);
            }
        } catch( Exception e ) {

        }
        try {
            try {
	            // The player must be realized before getControl can return the VideoControl.
	            // initDisplayMode must run before paint() calls setDisplayFullScreen and
	            // setVisible.
	            videoControl = null;
	            player = Manager.createPlayer("capture://video");
	            // Set the player to the Realized state
	            player.realize();
	            videoControl = (VideoControl)player.getControl("VideoControl");
	        
	            // Initialize the video display
	            videoControl.initDisplayMode(VideoControl.USE_DIRECT_VIDEO,this);
	        } catch (MediaException e) {
	        } catch (IOException e) {
	        }
        
            initListener();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Registers this canvas as its own command listener.
     *
     * @throws Exception if initialization fails
     */
    private void initListener()
        throws Exception {
        setCommandListener(this);
    }

    /**
     * Empty -- camera has no command handling.
     *
     */
    public void commandAction(Command c, Displayable display) {
    }

    /**
     * Handles key presses.  The capture key ({@link EditorCanvas#keyFire})
     * and the numeric 5 key ({@code '5'}) trigger a snapshot capture:
     * <ol>
     *   <li>Captures a video frame via {@link VideoControl#getSnapshot(String)}.</li>
     *   <li>Passes the raw snapshot bytes to
     *       {@link ImageCodecCanvas#importImage(byte[])}.</li>
     *   <li>Closes the player and hides the video control.</li>
     *   <li>Returns to the main menu.</li>
     * </ol>
     * The left soft key ({@link EditorCanvas#softKeyLeft}) returns to the
     * main menu without capturing.
     *
     * @param keyCode the key code of the pressed key
     */
    public void keyPressed(int keyCode) {

        // '5' is char code 53, the standard KEY_NUM5 code.
        if( keyCode == '5' | keyCode == EditorCanvas.keyFire) {
            try {
	            // null requests the platform's default snapshot encoding.
	            byte[] raw = videoControl.getSnapshot(null);
                ImageCodecCanvas.syncState();
                ImageCodecCanvas.importImage(raw);
            } catch (Exception e) {
                System.out.println(e.getMessage());
            }
            
            // Closing releases the camera. A closed player cannot restart, so a new CameraCanvas
            // is needed to shoot again.
            player.close();
            
            videoControl.setVisible(false);
            EditorCanvas.needsRepaint = true;
            MIDlet1.display.setCurrent(MIDlet1.menuScreen);
        }
        if( keyCode == EditorCanvas.softKeyLeft ) { 
            // Left soft key releases the camera and returns back to mainmenu
            player.close();
            EditorCanvas.needsRepaint = true;
            MIDlet1.display.setCurrent(MIDlet1.menuScreen);
        }
    }
    

    // -- Paint --------------------------------------------------------------

    /**
     * Switches the video control to fullscreen display and starts the
     * player.  Called on each repaint.
     *
     */
    protected void paint(Graphics g) {
	    // paint() runs on every repaint, so these calls repeat. start on a player that is already
	    // started returns at once.
	    try {
	        // Make the video fullscreen
	        videoControl.setDisplayFullScreen(true);
	    } catch (MediaException me) {
	    }
	    // This must be set to make the video visible
	    videoControl.setVisible(true);
	    
	    // Start the player.
	    try {
	        player.start();
	    } catch (Exception e) {
	    }
    }

}
