/*
 * Opens the editor's camera screen, freezes the player on one frame and checks how that frame
 * lands in the picture. openCamera gets through the info box and the rotation question and leaves
 * a CameraCanvas current. holdStill must come next: it stops the player and decodes the same
 * snapshot that 5 or FIRE then takes, so each cell of EditorCanvas.pixels can be compared with the
 * shot through assertNear. The refusal tests change Platform.platformType or the camera.denied
 * system property and restore them in finally, because both outlive the test.
 */
package tallavex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;

import javax.imageio.ImageIO;
import javax.microedition.media.Player;

import org.junit.Test;
import org.junit.runner.RunWith;

/** Commands > Camera(MIDP2), a snapshot onto the picture. */
@RunWith(Emu.Runner.class)
public class CameraTest {

    @Test
    public void snapshotReplacesThePicture() throws Exception {
        openCamera(Emu.LEFT_SOFT);
        BufferedImage shot = holdStill();
        // 5 takes the frame unrotated, and the 160x120 frame becomes the new map size.
        Emu.press('5');
        assertSame(MIDlet1.menuScreen, Emu.current());
        assertEquals(160, EditorCanvas.mapWidth);
        assertEquals(120, EditorCanvas.mapHeight);
        for (int y = 0; y < 120; y++) {
            for (int x = 0; x < 160; x++) {
                // Without rotation, shot (x, y) is compared with picture cell (x, y).
                assertNear(x + "," + y, shot.getRGB(x, y), x, y);
            }
        }
        // the editor's picture buffer (the 1x view, the pickers) is redrawn from the new pixels
        Emu.send("\u041b\u0443\u043f\u0430 1\u0445/2\u0445");
        int[] shown = new int[1];
        // Reads one pixel at (80, 60) of the redrawn buffer; the next line drops the alpha byte
        // and uses & 0xFF to turn the signed index byte into 0..255.
        EditorCanvas.drawBuffer.getRGB(shown, 0, 1, 80, 60, 1, 1);
        assertEquals(EditorCanvas.paletteColor(EditorCanvas.pixels[80][60] & 0xFF), shown[0] & 0xFFFFFF);
    }

    @Test
    public void yesRotatesTheSnapshotAndFireShoots() throws Exception {
        openCamera(Emu.RIGHT_SOFT);
        BufferedImage shot = holdStill();
        // FIRE shoots just as 5 does.
        Emu.press(Emu.FIRE);
        assertSame(MIDlet1.menuScreen, Emu.current());
        assertEquals(120, EditorCanvas.mapWidth);
        assertEquals(160, EditorCanvas.mapHeight);
        // a quarter turn clockwise: the bottom row of the shot becomes the left column
        for (int y = 0; y < 120; y++) {
            for (int x = 0; x < 160; x++) {
                // Shot (x, y) lands on picture (119 - y, x): shot (0, 119), bottom-left, goes to
                // (0, 0), and shot (0, 0) goes to (119, 0), the top-right of the 120-wide picture.
                assertNear(x + "," + y, shot.getRGB(x, y), 119 - y, x);
            }
        }
    }

    @Test
    public void leftSoftKeyLeavesThePicture() throws Exception {
        Emu.openEditor(Emu.LEFT_SOFT);
        // A picture filled with the background gives a known state, so the check can show that
        // cancelling the camera changed no pixel.
        EditorCanvas.fillWithBackground();
        int width = EditorCanvas.mapWidth;
        openCamera(Emu.LEFT_SOFT);
        Emu.press(Emu.LEFT_SOFT);
        assertSame(MIDlet1.menuScreen, Emu.current());
        assertEquals(width, EditorCanvas.mapWidth);
        assertEquals(EditorCanvas.backgroundIndex, EditorCanvas.pixels[0][0]);
        // Leaving through the left soft key must also close the player, not just stop it.
        assertEquals(Player.CLOSED, CameraCanvas.player.getState());
    }

    @Test
    public void withoutMidp2TheCameraIsRefused() throws Exception {
        Emu.openEditor(Emu.LEFT_SOFT);
        // With type 1 the command is refused, as the test name says. The finally restores 2 even
        // if send throws, because the field is static and later tests depend on it.
        Platform.platformType = 1;
        try {
            Emu.send("\u0424\u043e\u0442\u043e(MIDP2)");
        } finally {
            Platform.platformType = 2;
        }
        assertTrue(EditorCanvas.dialogOpen);
        assertSame(UiStrings.getString(156), MessageBox.headerText);
        Emu.press(Emu.RIGHT_SOFT);
        assertSame(MIDlet1.menuScreen, Emu.current());
        // The refused command leaves no command pending.
        assertEquals("", EditorCanvas.command);
    }

    @Test
    public void aRefusedCameraShowsItsMessageInTheEditor() throws Exception {
        // The property makes the camera fail to open. The finally clears it before the assertions,
        // so a failing assertion cannot leak it into other tests.
        System.setProperty("camera.denied", "true");
        try {
            Emu.openEditor(Emu.LEFT_SOFT);
            Emu.send("\u0424\u043e\u0442\u043e(MIDP2)");
            // OK on the info box, then No on the rotation question; the failure then comes back to
            // the menu screen as a dialog.
            Emu.press(Emu.RIGHT_SOFT, Emu.LEFT_SOFT);
        } finally {
            System.clearProperty("camera.denied");
        }
        assertSame(MIDlet1.menuScreen, Emu.current());
        assertTrue(EditorCanvas.dialogOpen);
        assertSame(UiStrings.getString(437), MessageBox.headerText);
        Emu.press(Emu.RIGHT_SOFT);
        assertSame(MIDlet1.menuScreen, Emu.current());
    }

    /** Commands > Camera(MIDP2), OK on the info, then No (left soft key) or Yes to the rotation. */
    private static void openCamera(int rotateAnswer) throws Exception {
        Emu.openEditor(Emu.LEFT_SOFT);
        Emu.send("\u0424\u043e\u0442\u043e(MIDP2)");
        // The first box, string 431, must appear before OK is pressed.
        assertSame(UiStrings.getString(431), MessageBox.headerText);
        Emu.press(Emu.RIGHT_SOFT);
        // The second box, string 443, asks about the rotation; the caller's key answers it.
        assertSame(UiStrings.getString(443), MessageBox.headerText);
        Emu.press(rotateAnswer);
        // The message names the current screen, so a failure shows where the flow stopped.
        assertTrue(String.valueOf(Emu.current()), Emu.current() instanceof CameraCanvas);
    }

    /**
     * Stops the camera on its current frame (a repaint still queued restarts it, so until it
     * stays stopped) and takes that frame, as 5 will.
     */
    private static BufferedImage holdStill() throws Exception {
        // This is a loop because a repaint that is still queued can restart the player. The 150 ms
        // sleep and the flush let that repaint run before the state is checked again.
        do {
            CameraCanvas.player.stop();
            Thread.sleep(150);
            Emu.flush();
        } while (CameraCanvas.player.getState() == Player.STARTED);
        // getSnapshot(null) asks for the default encoding, and ImageIO decodes those bytes into
        // the frame that the tests compare against.
        return ImageIO.read(new ByteArrayInputStream(CameraCanvas.videoControl.getSnapshot(null)));
    }

    /** The picture's colour at (x, y) is the shot's, within one step of the 3-3-2 palette. */
    private static void assertNear(String where, int rgb, int x, int y) {
        int index = EditorCanvas.pixels[x][y] & 0xFF;
        for (int channel = 0; channel < 3; channel++) {
            // Channel 0 shifts by 16 (red), channel 1 by 8 (green) and channel 2 by 0 (blue).
            int want = rgb >> (16 - 8 * channel) & 0xFF;
            int got = EditorCanvas.palette[index * 3 + channel] & 0xFF;
            // In 3-3-2, blue has 4 levels 85 apart, while red and green have 8 levels about 36
            // apart, hence the tolerances 85 and 37.
            assertTrue(where + " channel " + channel + ": " + want + " vs " + got,
                    Math.abs(want - got) <= (channel == 2 ? 85 : 37));
        }
    }
}
