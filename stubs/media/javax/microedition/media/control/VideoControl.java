/*
 * Stand-in for JSR-135's javax.microedition.media.control.VideoControl, which neither the
 * MIDP 2.0 API jar nor MicroEmulator holds. Only the members tallavex.CameraCanvas calls.
 * The camera stand-in's player (stubs/camera) implements it.
 */
package javax.microedition.media.control;

import javax.microedition.media.Control;
import javax.microedition.media.MediaException;

/**
 * In JSR-135 this extends GUIControl instead.
 */
public interface VideoControl extends Control {

    int USE_DIRECT_VIDEO = 1;

    Object initDisplayMode(int mode, Object arg);

    void setDisplayFullScreen(boolean fullScreenMode) throws MediaException;

    void setVisible(boolean visible);

    byte[] getSnapshot(String imageType) throws MediaException;
}
