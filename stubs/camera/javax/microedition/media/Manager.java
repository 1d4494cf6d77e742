/*
 * Camera stand-in: replaces MicroEmulator's javax.microedition.media.Manager, whose
 * createPlayer(String) returns null for every locator. It stands ahead of MicroEmulator on the
 * run and test class paths and serves the one locator the program opens, "capture://video",
 * with CameraPlayer, a camera that draws its own frames. Only the member the program calls.
 * As a phone asks its user before a program may use the camera, the system property
 * camera.denied=true stands for the answer No: the player is then refused.
 */
package javax.microedition.media;

import java.io.IOException;

public final class Manager {

    private Manager() {
    }

    public static Player createPlayer(String locator) throws IOException, MediaException {
        if (Boolean.getBoolean("camera.denied")) {
            throw new SecurityException("The user refused the camera");
        }
        if ("capture://video".equals(locator)) {
            return new CameraPlayer();
        }
        // Every other locator fails here, unlike JSR-135.
        throw new MediaException("No player for " + locator);
    }
}
